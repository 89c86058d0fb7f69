/*
 * Keeps app settings and the signed-in user in one SharedPreferences file named after the package.
 * initialize must run before any other method, because every accessor reads the static PREFERENCES
 * field and throws a NullPointerException while it is unset. Each setter writes through commit and
 * returns its success flag. Getters fall back to a default when a key is absent. The user record
 * is stored as a fastjson string.
 */
package com.sydarel.newsconference.toolbox.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sydarel.newsconference.bean.User;

import java.util.Locale;

/**
 * 本地存储类，需要在App初始化时，调用Storage.initialize
 */
public class Storage {

	// 配置存储区，存储在SharedPreferences中
	private static SharedPreferences PREFERENCES;

	/**
	 * App初始化时调用此方法
	 * @param context 一般传入Application对象，不可传入空对象
	 */
	public static void initialize(Context context) {
		PREFERENCES = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	// 文件保存的key
	private enum Key {
		User("appUser"),
		Language("language"),
		TextSizePos("textSizePos"),
		UserName("userName"),
		Password("password"),
		SignInType("signInType"),
		Token("token");
		public String name;
		Key(String name) {
			this.name = name;
		}
	}


	public static String getLanguage(){
		return PREFERENCES.getString(Key.Language.name, null);
	}

	public static boolean setLanguage(String language){
		return PREFERENCES.edit().putString(Key.Language.name, language).commit();
	}

	/**
	 * True only when the stored code equals the Chinese language code, so an unset language gives
	 * false.
	 */
	public static boolean isLanguageCN(){
		return Locale.CHINESE.getLanguage().equals(getLanguage());
	}

	public static boolean toggleLanguage(){

		Locale locale;
		// Switches Chinese to English, and anything else, including an unset language, to Chinese,
		// then stores the new code.
		if (isLanguageCN()) {
			locale = Locale.ENGLISH;
		}else {
			locale = Locale.CHINESE;
		}

		return setLanguage(locale.getLanguage());
	}

	/**
	 * 获取文字大小位置（详情页文字大小选择位置）
	 * @return pos
	 */
	public static int getTextSizePos(){
		// Position 1 is returned until a position has been stored.
		return PREFERENCES.getInt(Key.TextSizePos.name, 1);
	}

	public static boolean setTextSizePos(int textSizePos){
		return PREFERENCES.edit().putInt(Key.TextSizePos.name, textSizePos).commit();
	}


	// UserName
	public static boolean setUsername(String username){
		return PREFERENCES.edit().putString(Key.UserName.name, username).commit();
	}

	public static String getUsername(){
		return PREFERENCES.getString(Key.UserName.name, null);
	}

	// Password
	public static boolean setPassword(String password){
		return PREFERENCES.edit().putString(Key.Password.name, password).commit();
	}

	public static String getPassword(){
		return PREFERENCES.getString(Key.Password.name, null);
	}



	// 保存走
	public static boolean saveUser(User user) {

		// A null user is not written and gives false. A serialization or write exception is logged
		// and also gives false.
		if (user == null)
			return false;

		try {
			// 直接JSONify
			String userString = JSON.toJSONString(user);
			return PREFERENCES.edit().putString(Key.User.name, userString).commit();
		} catch (Exception e) {
			Log.e(Storage.class.getSimpleName(), "UserDB", e);
		}
		return false;
	}

	// 删除走
	public static boolean removeUser() {
		try {
			return PREFERENCES.edit().remove(Key.User.name).commit();
		} catch (Exception e) {
			Log.e(Storage.class.getSimpleName(), "UserDB", e);
		}
		return false;
	}

	// 取数据走
	public static User loadUser() {

		try {
			// Gives null when no user is stored or when the stored JSON cannot be parsed into a
			// User.
			String json = PREFERENCES.getString(Key.User.name, null);
			if (json != null) {
				return JSON.parseObject(json, User.class);
			}
		} catch (Exception e) {
			Log.e(Storage.class.getSimpleName(), "UserDB", e);
		}

		return null;
	}

	// 登录方式
	public static boolean setSignInType(int type){
		return PREFERENCES.edit().putInt(Key.SignInType.name, type).commit();
	}

	public static int getSignInType(){
		// 0 is returned until a sign-in type has been stored.
		return PREFERENCES.getInt(Key.SignInType.name, 0);
	}

	// 账号服务的会话令牌
	public static boolean setToken(String token){
		return PREFERENCES.edit().putString(Key.Token.name, token).commit();
	}

	public static String getToken(){
		return PREFERENCES.getString(Key.Token.name, null);
	}

}
