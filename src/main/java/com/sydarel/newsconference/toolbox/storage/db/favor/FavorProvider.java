/*
 * Exposes the collection table as a content provider over the writable database opened in
 * onCreate. query routes by getType: "page" runs a newest-first paged select, "exists" looks up
 * rows by newsId, and any other non-empty type queries collection with the caller's own arguments.
 * insert, delete and update notify observers on the request URI extended with the operation name
 * and a value parameter holding the row id or affected count, which FavorResolver parses.
 */
package com.sydarel.newsconference.toolbox.storage.db.favor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydarel.newsconference.toolbox.storage.db.AppMatcher;
import com.sydarel.newsconference.toolbox.storage.db.AppSQLite;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import static com.sydarel.newsconference.toolbox.storage.db.favor.FavorResolver.Favor;

@NBSInstrumented
public class FavorProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase= new AppSQLite(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, @Nullable String[] selectionArgs,String sortOrder) {
        int limit=10;
        int page=0;
        // With no matcher code and no path segment the type is empty, so the cursor is null.
        String type=getType(uri);
        if (TextUtils.isEmpty(type)){
            return null;
        }
        switch (type){
            case "page":
                if (selectionArgs==null){
                    return null;
                }
                try {
                    // The arguments are the page, then the size; on a parse failure the defaults,
                    // page 0 and size 10, stay for whatever was not yet assigned.
                    page=Integer.parseInt(selectionArgs[0]);
                    limit=Integer.parseInt(selectionArgs[1]);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                return doPageQuery(page, limit);
            case "exists":
                return doExists(selectionArgs);
            default:
                return mDatabase.query(Favor.TBL_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Codes 1 and 2 map directly; otherwise a trailing segment that FavorResolver appends,
        // such as "exists", becomes the type.
        switch (AppMatcher.URI_MATCHER.match(uri)){
            case 1:
                return Favor.TBL_NAME;
            case 2:
                return "page";
            default:
                return uri.getLastPathSegment();
        }
    }


    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long value=mDatabase.insert(Favor.TBL_NAME, null, contentValues);
        // insert yields the new row id, or -1 on failure; the returned URI is the only way to hand
        // it back to the caller.
        Uri result=uri.buildUpon().appendPath("insert").appendQueryParameter("value", ""+value).build();
        if (getContext()!=null){
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int value=mDatabase.delete(Favor.TBL_NAME,selection,selectionArgs);
        Uri result=uri.buildUpon().appendPath("delete").appendQueryParameter("value", ""+value).build();
        if (getContext()!=null){
            getContext().getContentResolver().notifyChange(result, null);
        }
        return value;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        int value=0;
        // Any URI with a non-empty type updates the table of that name; otherwise value stays 0,
        // yet observers are still notified.
        String table=getType(uri);
        if (!TextUtils.isEmpty(table)){
            value=mDatabase.update(table, contentValues, selection, selectionArgs);
        }
        Uri result=uri.buildUpon().appendPath("update").appendQueryParameter("value", ""+value).build();
        if (getContext()!=null){
            getContext().getContentResolver().notifyChange(result, null);
        }
        return value;
    }

    private Cursor doGetAll(){
        return mDatabase.rawQuery("select newsId,video_url,image_url,title,time,summary,app_title,gxbArticleId,type,pageUrl from collection", null);
    }

    private Cursor doPageQuery(int page,int pageSize){
        // Page 3 of size 10 gives "limit 20, 10", which is rows 21 to 30 counting from the highest
        // _id; the column order must match the positional reads in FavorResolver.parseCursor.
        String sql="select newsId,video_url,image_url,title,time,summary,app_title,gxbArticleId,type,pageUrl " +
                "from collection " +
                "order by _id desc limit " +
                ((page-1)*pageSize)+", "+pageSize;
        return mDatabase.rawQuery(sql, null);
    }

    private Cursor doExists(String[] selectionArgs){
        // selectionArgs[0] binds the newsId; any returned row means that id is stored.
        String sql="select newsId from collection where newsId=?";
        return mDatabase.rawQuery(sql, selectionArgs);
    }

}
