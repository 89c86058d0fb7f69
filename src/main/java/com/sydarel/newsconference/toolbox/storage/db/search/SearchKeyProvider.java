/*
 * Content provider for saved search keys in the search table, built on the AppSQLite database.
 * Queries support only two types, resolved by getType: "exists" returns _id rows for an exact key,
 * and "all" returns every key, newest first; any other type yields null. Inserts and deletes
 * notify observers on the request URI extended with the operation name and a value parameter,
 * while update never writes and always returns 0.
 */
package com.sydarel.newsconference.toolbox.storage.db.search;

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

import static com.sydarel.newsconference.toolbox.storage.db.search.SearchKeyResolver.SearchKey;

@NBSInstrumented
public class SearchKeyProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase=new AppSQLite(getContext()).getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String type=getType(uri);
        // A URI with no matcher code and no path segment has no type and gets a null cursor.
        if (TextUtils.isEmpty(type))return null;
        switch (type){
            case "exists":
                return doExists(selectionArgs);
            case "all":
                return getAll();
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Codes 257 and 258 map directly; otherwise the trailing segment that SearchKeyResolver
        // appends, "exists" or "all", selects the branch.
        switch (AppMatcher.URI_MATCHER.match(uri)){
            case 257:
                return "exists";
            case 258:
                return "all";
            default:
                return uri.getLastPathSegment();
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        long value=mDatabase.insert(SearchKey.TBL_NAME, null, contentValues);
        Uri result=uri.buildUpon().appendPath("insert").appendQueryParameter("value", ""+value).build();
        if (getContext()!=null){
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // A null selection, as sent by SearchKeyResolver.clear, deletes every row.
        int value=mDatabase.delete(SearchKey.TBL_NAME,selection,selectionArgs);
        Uri result=uri.buildUpon().appendPath("delete").appendQueryParameter("value", ""+value).build();
        if (getContext()!=null){
            getContext().getContentResolver().notifyChange(result, null);
        }
        return value;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    private Cursor getAll(){
        // Only the key column is returned, ordered by descending _id so the most recently inserted
        // key comes first.
        return mDatabase.query(SearchKey.TBL_NAME, new String[]{SearchKey.SEARCH_KEY}, null, null, null, null, SearchKey._ID+" DESC");
    }

    private Cursor doExists(String[] selectionArgs){
        // selectionArgs[0] must hold the key; each duplicate of that key yields its own row.
        return mDatabase.query(SearchKey.TBL_NAME,new String[]{SearchKey._ID},SearchKey.SEARCH_KEY+"=?",selectionArgs,null,null,null);
    }

}
