package com.sydarel.newsconference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdeza.libs.util.Config;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.bean.VoicePreferences;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;

import java.util.List;

/**
 * Version H's settings store. The values the main version keeps too (text size, the stored account,
 * its password and sign-in type) are the same values, kept by {@link Storage}; the others live in
 * this store's own preferences: notifications, the guide, the channel lists, the voice playlist and
 * the share image.
 */
public class TextSizeSettings {

    private static final String NAME = "text_size_settings";
    private static final String KEY_NOTIFY = "notify";
    private static final String KEY_GUIDE = "showGuide";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_USER_TYPES = "userTypes";
    private static final String KEY_MORE_TYPES = "moreTypes";
    private static final String KEY_VOICE = "voicePlaylist";
    private static final String KEY_SHARE_IMAGE = "shareImage";

    private static final Gson GSON = new Gson();

    private static SharedPreferences store() {
        return Config.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Opens the store early, so its file is read before the screens ask for it. */
    public static void init() {
        store();
    }

    // text size: an index into R.array.text_size
    public static int getTextSizeIndex() {
        return Storage.getTextSizePos();
    }

    public static boolean setTextSizeIndex(int index) {
        return Storage.setTextSizePos(index);
    }

    public static boolean isNotifyEnabled() {
        return store().getBoolean(KEY_NOTIFY, true);
    }

    public static boolean setNotifyEnabled(boolean enabled) {
        return store().edit().putBoolean(KEY_NOTIFY, enabled).commit();
    }

    // the guide over the home screen: shown until it is tapped away
    public static boolean isGuideNeeded() {
        return store().getBoolean(KEY_GUIDE, true);
    }

    public static boolean isFirstLaunch() {
        return isGuideNeeded();
    }

    public static boolean needShowGuide() {
        return isGuideNeeded();
    }

    public static boolean setShowGuide(boolean show) {
        return store().edit().putBoolean(KEY_GUIDE, show).commit();
    }

    // the stored sign-in: 1 Weibo, 2 QQ, 3 WeChat, -1 the account below, 0 none
    public static int getLoginType() {
        return Storage.getSignInType();
    }

    public static boolean saveLoginType(int type) {
        return Storage.setSignInType(type);
    }

    public static int getLoginPlatform() {
        return getLoginType();
    }

    public static boolean setLoginPlatform(int type) {
        return saveLoginType(type);
    }

    /** The stored account, by which the start-up signs in again. */
    public static String getOpenId() {
        return Storage.getUsername();
    }

    /** The stored account's password. */
    public static String getNickName() {
        return Storage.getPassword();
    }

    public static boolean saveAccount(String account) {
        return Storage.setUsername(account);
    }

    public static boolean savePassword(String password) {
        return Storage.setPassword(password);
    }

    /**
     * Replaces the stored account, whose password goes with it; "" forgets it (log out: the main
     * version's signed-in user too), so the start-up signs in no one.
     */
    public static boolean saveUser(String account) {
        if (account.isEmpty()) {
            UserService.logout();
        }
        return saveAccount(account) && savePassword("");
    }

    public static boolean saveMobile(String mobile) {
        return store().edit().putString(KEY_MOBILE, mobile).commit();
    }

    // the channels: the user's (the doc tab's pages) and the others on offer; null until first saved
    public static List<ClazzType> getUserTypes() {
        return types(KEY_USER_TYPES);
    }

    public static List<ClazzType> getMoreTypes() {
        return types(KEY_MORE_TYPES);
    }

    public static boolean saveUserTypes(List<ClazzType> types) {
        return store().edit().putString(KEY_USER_TYPES, GSON.toJson(types)).commit();
    }

    public static boolean saveMoreTypes(List<ClazzType> types) {
        return store().edit().putString(KEY_MORE_TYPES, GSON.toJson(types)).commit();
    }

    private static List<ClazzType> types(String key) {
        String json = store().getString(key, null);
        return json == null ? null : GSON.<List<ClazzType>>fromJson(json, new TypeToken<List<ClazzType>>() {
        }.getType());
    }

    /** The voice tab's playlist, the track playing and the page the list was loaded to. */
    public static boolean saveVoicePlaylist(List<News> playlist, int position, int page) {
        return store().edit().putString(KEY_VOICE, GSON.toJson(new VoicePreferences(playlist, position, page))).commit();
    }

    /** Keeps an image (the live's cover) as the one shared when an item has none. */
    public static boolean cacheImage(String url) {
        return store().edit().putString(KEY_SHARE_IMAGE, url).commit();
    }

    public static String getShareImageUrl() {
        return store().getString(KEY_SHARE_IMAGE, null);
    }
}
