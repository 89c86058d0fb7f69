/*
 * Calls the search provider through a ContentResolver to add, remove, clear, check and list saved
 * search keys. It turns the provider's results into booleans or a list of strings.
 */
package com.sydarel.newsconference.toolbox.storage.db.search;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sydarel.newsconference.toolbox.storage.db.AppMatcher;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyResolver {
    /**
     * A single instance, created lazily under the class lock.
     */
    private static SearchKeyResolver mHelper;

    private SearchKeyResolver() {
    }

    public static SearchKeyResolver newHelper() {
        if (mHelper == null) {
            synchronized (SearchKeyResolver.class) {
                if (mHelper == null) {
                    mHelper = new SearchKeyResolver();
                }
            }
        }
        return mHelper;
    }

    public boolean insert(@NonNull ContentResolver resolver, @NonNull String key) {
        ContentValues values = new ContentValues();
        values.put(SearchKey.SEARCH_KEY, key);
        // Inserting does not check for an equal key already stored; exists answers that
        // separately.
        Uri uri = resolver.insert(AppMatcher.BASE_SEARCH_URI, values);
        String result = uri != null ? uri.getQueryParameter("value") : null;
        // The provider returns the new row id, or -1 on failure, in the value parameter; a missing
        // URI or value counts as 0, so only a positive id gives true.
        long res = TextUtils.isEmpty(result) ? 0L : Long.parseLong(result);
        return res > 0;
    }


    public boolean delete(@NonNull ContentResolver resolver, @NonNull String key) {
        int result = resolver.delete(AppMatcher.BASE_SEARCH_URI, SearchKey.SEARCH_KEY + "=?", new String[]{key});
        return result > 0;
    }

    public boolean clear(@NonNull ContentResolver resolver){
        // A null selection deletes every stored key; the result is false when the table was
        // already empty.
        int result=resolver.delete(AppMatcher.BASE_SEARCH_URI,null,null);
        return result>0;
    }

    public boolean exists(@NonNull ContentResolver resolver,@NonNull String key){
        Uri uri=AppMatcher.BASE_SEARCH_URI.buildUpon().appendPath("exists").build();
        Cursor cursor=resolver.query(uri,null,null,new String[]{key},null);
        boolean result=false;
        if (cursor!=null){
            // True when at least one row holds exactly this key.
            result=cursor.moveToNext();
            if (!cursor.isClosed()) cursor.close();
        }
        return result;
    }

    @Nullable
    public List<String> getAll(@NonNull ContentResolver resolver){
        Uri uri=AppMatcher.BASE_SEARCH_URI.buildUpon().appendPath("all").build();
        // Keys come back newest first because the provider sorts by descending _id; a null cursor
        // gives an empty list rather than null.
        Cursor cursor=resolver.query(uri,null,null,null,null);
        List<String> result=new ArrayList<>();
        if (cursor!=null){
            while (cursor.moveToNext()){
                result.add(cursor.getString(0));
            }
            if (!cursor.isClosed()) cursor.close();
        }
        return result;
    }

    public interface SearchKey {
        String TBL_NAME = "search";
        String SEARCH_KEY = "key";
        String _ID = "_id";
        String TBL_CREATE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + _ID + " integer primary key autoincrement, " + SEARCH_KEY + " varchar(100))";
    }


}
