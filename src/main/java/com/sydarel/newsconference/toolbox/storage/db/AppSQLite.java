/*
 * Opens the local news database and creates its collection table of saved news items and its
 * search table of search keys. SQLiteOpenHelper calls onCreate for a new database and onUpgrade
 * when the stored version is lower than VERSION.
 */
package com.sydarel.newsconference.toolbox.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，如发现修改，请修改版本
 */
public class AppSQLite extends SQLiteOpenHelper {

	private static final String SQ_NAME = "news";

	/**
	 * Raising this number is what triggers onUpgrade on existing installs.
	 */
	private static final int VERSION = 0x05;

	public AppSQLite(Context context){
		super(context, SQ_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 收藏表
		db.execSQL("CREATE TABLE IF NOT EXISTS collection (" +
				"_id integer primary key autoincrement, " +
				"newsId varchar(100), " +
				"video_url varchar(100), " +
				"image_url varchar(100), " +
				"title varchar(100), " +
				"time varchar(100), " +
				"gxbArticleId varchar(100), " +
				"summary text, " +
				"app_title varchar(100), " +
				"type varchar(100), " +
				"pageUrl varchar(100)" +
				")");

		db.execSQL("CREATE TABLE IF NOT EXISTS search (" +
				"_id integer primary key autoincrement, " +
				"key varchar(100)" +
				")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 旧版本的收藏表缺少pageUrl列
		if (oldVersion < 5 && newVersion == 5) {
			db.execSQL("ALTER TABLE collection ADD pageUrl varchar(100)");
		}

	}
}
