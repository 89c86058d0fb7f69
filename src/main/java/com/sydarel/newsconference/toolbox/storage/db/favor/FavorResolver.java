/*
 * Stores and reads saved News items through a ContentResolver, using only the favor provider URIs.
 * Writes flatten a News into ContentValues and read the outcome back from the provider: the value
 * query parameter of the returned URI for inserts, and the affected-row count for deletes. Reads
 * fetch a page or an existence check from URIs extended with "page" or "exists", then rebuild News
 * objects by column position and derive each display mode from the stored type and URLs. Favor
 * holds the table name, column names and DDL strings, and the provider imports its table name.
 */
package com.sydarel.newsconference.toolbox.storage.db.favor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.db.AppMatcher;

import java.util.ArrayList;
import java.util.List;

public class FavorResolver {
    /**
     * A single instance, created lazily under the class lock by newHelper.
     */
    private static FavorResolver mHelper;
    private FavorResolver(){}
    public static FavorResolver newHelper(){
        if (mHelper==null){
            synchronized (FavorResolver.class){
                if (mHelper==null){
                    mHelper=new FavorResolver();
                }
            }
        }
        return mHelper;
    }

    public boolean insert(ContentResolver resolver,News news){
        ContentValues values=getContentValues(news);
        Uri uri=resolver.insert(AppMatcher.BASE_FAVOR_URI, values);
        String result= uri!=null?uri.getQueryParameter("value"):null;
        // A missing URI or value counts as 0, and a failed insert reports -1, so both cases return
        // false.
        long res= TextUtils.isEmpty(result)?0L:Long.parseLong(result);
        return res>0;
    }


    public boolean delete(ContentResolver resolver,String commentId){
        // Removes every row whose newsId equals the given id, so duplicate rows for one item go
        // together.
        int result=resolver.delete(AppMatcher.BASE_FAVOR_URI,Favor.NEWS_ID+"=?",new String[]{commentId});
        return result>0;
    }

    public List<News> getPage(ContentResolver resolver,int page,int pageSize){
        // Pages are 1-based; page 0 or below returns null, not an empty list.
        if (page<1) return null;
        Uri uri=AppMatcher.BASE_FAVOR_URI.buildUpon().appendPath("page").build();
        Cursor cursor=resolver.query(uri, null, null, new String[]{""+page,""+pageSize}, null);
        return cursorToList(cursor);
    }


    public boolean exists(ContentResolver resolver,String newsId){
        if (TextUtils.isEmpty(newsId))return false;
        Uri uri=AppMatcher.BASE_FAVOR_URI.buildUpon().appendPath("exists").build();
        Cursor cursor=resolver.query(uri,null,null,new String[]{newsId},null);
        boolean result=false;
        if (cursor!=null){
            // Any row at all means the newsId is stored.
            result=cursor.moveToNext();
            if (!cursor.isClosed())cursor.close();
        }
        return result;
    }

    @NonNull
    private ContentValues getContentValues(News news) {
        // The primary video URL wins and falls back to the uploaded one when empty; the image
        // likewise prefers the small image over the full one.
        String videoUrl = news.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) videoUrl = news.getUploadVideoUrl();
        String imageUrl = news.getImgSmall();
        if (TextUtils.isEmpty(imageUrl)) imageUrl = news.getImageUrl();
        ContentValues values = new ContentValues();
        values.put(Favor.NEWS_ID, news.getCmsContentId());
        values.put(Favor.URL_VIDEO, videoUrl);
        values.put(Favor.URL_IMAGE, imageUrl);
        values.put(Favor.TITLE, news.getTitle());
        values.put(Favor.TIME, news.getDate());
        values.put(Favor.SUMMARY, news.getSummary());
        values.put(Favor.APP_TITLE, news.getCmsColumnName());
        // The gxbArticleId column receives the current language flag, "CN" or "EN", not an article
        // id.
        values.put(Favor.ARTICLE_ID, Storage.isLanguageCN() ? "CN" : "EN");
        values.put(Favor.TYPE,news.getType());
        values.put(Favor.PAGE_URL,news.getPageUrl());
        return values;
    }

    private ArrayList<News> cursorToList(Cursor cursor){
        ArrayList<News> list=new ArrayList<>();
        // A null cursor from the provider gives an empty list.
        if (null==cursor)return list;
        while (cursor.moveToNext()){
            list.add(parseCursor(cursor));
        }
        if (cursor.isClosed())return list;
        cursor.close();
        return list;
    }

    private News parseCursor(Cursor cursor){
        // Indices follow the column order of the provider's paged select, with newsId first and
        // pageUrl tenth; a cursor with any other projection would misread fields.
        String newsId = cursor.getString(0);
        String url_video = cursor.getString(1);
        String url_image = cursor.getString(2);
        String title = cursor.getString(3);
        String time = cursor.getString(4);
        String summary = cursor.getString(5);
        String app_title = cursor.getString(6);
        String articleId=cursor.getString(7);
        String type=cursor.getString(8);
        String pageUrl=cursor.getString(9);
        News news = new News();
        news.setCmsContentId(newsId);
        news.setImageUrl(url_image);
        news.setVideoUrl(url_video);
        news.setTitle(title);
        news.setDate(time);
        news.setSummary(summary);
        news.setCmsColumnName(app_title);
        news.setArticleId(articleId);
        news.setType(type);
        news.setPageUrl(pageUrl);
        // Runs after every setter. The stored type fills the type parameter (its "audio" tag); no
        // display mode is stored, so mType is null.
        news.setMode(getType(url_video,url_image,type,null,news));
        return news;
    }

    // Display mode: 41 audio, 21 video, 11 image, 14 otherwise
    private int getType(String url_video,String url_image,String type,String mType,News news){
        // A non-empty mType keeps the mode already set on the News. For example, type "video" with
        // an empty video URL and a set image URL gives 11.
        if (!TextUtils.isEmpty(mType)){
            return news.getDisplayMode();
        }
        if (!TextUtils.isEmpty(type)&&"audio".equals(type)){
            return 41;
        }
        return !TextUtils.isEmpty(url_video)?21:(!TextUtils.isEmpty(url_image)?11:14);
    }

    public interface Favor{
        String TBL_NAME="collection";
        String NEWS_ID="newsId";
        String _ID="_id";
        String URL_VIDEO="video_url";
        String URL_IMAGE="image_url";
        String TIME="time";
        String APP_TITLE="app_title";
        String ARTICLE_ID="gxbArticleId";
        String TITLE="title";
        String SUMMARY="summary";
        String TYPE="type";
        String PAGE_URL="pageUrl";
        String TBL_CREATE="CREATE TABLE IF NOT EXISTS "+TBL_NAME+" (_id integer primary key autoincrement, newsId varchar(100), video_url varchar(100), image_url varchar(100), title varchar(100), time varchar(100), gxbArticleId varchar(100), summary text, app_title varchar(100), type varchar(100), pageUrl varchar(100))";
        /**
         * TBL_CREATE already includes pageUrl, so this ALTER applies only to a collection table
         * that was created without that column.
         */
        String TBL_UPDATE_PAGE_URL="ALTER TABLE "+TBL_NAME+" ADD "+PAGE_URL+" varchar(100)";
    }

}
