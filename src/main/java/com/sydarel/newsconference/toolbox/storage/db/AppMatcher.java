/*
 * Defines the content URIs for the local collection and search data, plus a shared UriMatcher that
 * maps their paths to numeric codes. The static block registers the paths once when the class
 * loads, so a provider can switch on URI_MATCHER.match.
 */
package com.sydarel.newsconference.toolbox.storage.db;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * 保存在本地的数据库的URI模板
 *
 */
public class AppMatcher {

	public static Uri BASE_FAVOR_URI = Uri.parse("content://com.sydarel.newsconference.collection");
	public static Uri BASE_SEARCH_URI = Uri.parse("content://com.sydarel.newsconference.search");

	// ContentProvider的URI模板
	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	// URI动作
	public interface Action {
		String BASE = "base";
		String PAGE = "page";
		String EXISTS = "exists";
		String ALL = "all";
		String UPDATE = "update";
		String DELETE = "delete";
		String INSERT = "insert";
	}

	// Uri匹配码
	public interface Code {
		int FAVOR_BASE = 1;
		int FAVOR_PAGE = 2;
		int FAVOR_EXISTS = 3;
		/**
		 * Search codes sit in the 0x100 range (256 to 258), so they never collide with the
		 * collection codes 1 to 3.
		 */
		int SEARCH_ALL = 0x102;
		int SEARCH_BASE = 0x100;
		int SEARCH_EXISTS = 0x101;
	}

	// Value的键
	public interface Key {
		String VALUE = "value";
	}


	static {
		// The page path under the collection authority matches FAVOR_PAGE (2). Collection
		// registers no all path and search registers no page path, so those URIs give NO_MATCH
		// (-1).
		URI_MATCHER.addURI(BASE_FAVOR_URI.getAuthority(), Action.BASE, Code.FAVOR_BASE);
		URI_MATCHER.addURI(BASE_FAVOR_URI.getAuthority(), Action.PAGE, Code.FAVOR_PAGE);
		URI_MATCHER.addURI(BASE_FAVOR_URI.getAuthority(), Action.EXISTS, Code.FAVOR_EXISTS);

		URI_MATCHER.addURI(BASE_SEARCH_URI.getAuthority(), Action.BASE, Code.SEARCH_BASE);
		URI_MATCHER.addURI(BASE_SEARCH_URI.getAuthority(), Action.EXISTS, Code.SEARCH_EXISTS);
		URI_MATCHER.addURI(BASE_SEARCH_URI.getAuthority(), Action.ALL, Code.SEARCH_ALL);

	}

}
