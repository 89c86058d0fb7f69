package com.sydarel.newsconference.newhttp;

import com.galdeza.libs.user.model.ErrorMessage;
import com.galdeza.libs.user.model.TokenEntity;
import com.galdeza.libs.util.data.network.Callback;
import com.sydarel.lib.http.HttpFactory;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.ClazzTypeAllResponse;
import com.sydarel.newsconference.newhttp.bean.FilterResponse;
import com.sydarel.newsconference.newhttp.bean.HomeResponse;
import com.sydarel.newsconference.newhttp.bean.HotResponse;
import com.sydarel.newsconference.newhttp.bean.ImageObjResponse;
import com.sydarel.newsconference.newhttp.bean.VersionInfo;
import com.sydarel.newsconference.newhttp.bean.VoiceResponse;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.UserService;

import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.response.base.Listener;

import java.io.File;

/**
 * Version H's calls to its news API (GET, replies parsed into the newhttp/bean shapes by the
 * com.sydarel.lib HTTP library), and its account calls, handed on to {@link HttpHelper}'s. A call
 * whose reply may be wanted offline keeps the reply in CacheFile under the key it returns.
 */
public class NewsApi {

    private static final String HOST = "api.pressroom.example";

    /**
     * GETs path with the parameter pairs (name, value ...; a null value is left out) and hands the
     * reply, parsed into clazz, to the listener. Returns the request's key: the address on the
     * API's own host, under which a kept reply is found.
     */
    private static String get(String path, Class<?> clazz, Response.Listener listener, boolean keep, Object... pairs) {
        String address = "http://" + HOST + "/" + path;
        Params.Builder params = Params.newBuilder().url(HttpHelper.url(address));
        StringBuilder key = new StringBuilder(address);
        for (int i = 0; i < pairs.length; i += 2) {
            params.add((String) pairs[i], pairs[i + 1]);
            key.append(i == 0 ? "?" : "&").append(pairs[i]).append("=").append(pairs[i + 1]);
        }
        HttpFactory.create().doGet(params.build(), new Response(clazz, listener, keep ? key.toString() : null));
        return key.toString();
    }

    // start-up

    public static void getSplashImage(Response.Listener<ImageObjResponse> listener) {
        get("splash", ImageObjResponse.class, listener, false);
    }

    public static void checkVersion(Response.Listener<VersionInfo> listener) {
        get("version", VersionInfo.class, listener, false);
    }

    public static void getVersionInfo(Response.Listener<VersionInfo> listener) {
        checkVersion(listener);
    }

    /** The default channels and all the others. */
    public static String getAllClazzTypes(Response.Listener<ClazzTypeAllResponse> listener) {
        return get("channels", ClazzTypeAllResponse.class, listener, true);
    }

    // lists: a page of a channel (by its url), pages counted from 1

    public static void getClazzList(Response.Listener<ClazzResponse> listener, String url, int page, int pageSize) {
        get("list", ClazzResponse.class, listener, false, "url", url, "page", page, "pageSize", pageSize);
    }

    public static void request(Response.Listener<ClazzResponse> listener, String url, int page, int pageSize) {
        getClazzList(listener, url, page, pageSize);
    }

    public static void requestColumnList(Response.Listener<ClazzResponse> listener, String url, int page, int pageSize) {
        getClazzList(listener, url, page, pageSize);
    }

    public static void requestClazzList(Response.Listener<ClazzResponse> listener, String url, int page, int pageSize) {
        getClazzList(listener, url, page, pageSize);
    }

    public static void getNewsList(Response.Listener<ClazzResponse> listener, String url, int page, int pageSize) {
        getClazzList(listener, url, page, pageSize);
    }

    /** A channel's page with its headline banner (on page 1). */
    public static String getHot(Response.Listener<HotResponse> listener, String url, int page, int pageSize) {
        return get("hot", HotResponse.class, listener, true, "url", url, "page", page, "pageSize", pageSize);
    }

    /** The home overview: a few items of each section. */
    public static String getHome(Response.Listener<HomeResponse> listener) {
        return get("home", HomeResponse.class, listener, true);
    }

    /** The items of the same column as the item. */
    public static void requestClazz(Response.Listener<ClazzResponse> listener, String cmsContentId) {
        get("related", ClazzResponse.class, listener, false, "id", cmsContentId);
    }

    /** A voice page's blocks (recommended, English), by the page's id and type. */
    public static void requestIndex(String pageUUID, String pageType, Response.Listener<VoiceResponse> listener) {
        get("index", VoiceResponse.class, listener, false, "pageUUID", pageUUID, "pageType", pageType);
    }

    public static void requestLike(Response.Listener<BaseResponse> listener, String cmsContentId, String uid) {
        get("like", BaseResponse.class, listener, false, "id", cmsContentId, "uid", uid);
    }

    // the live and documents

    public static void requestLiveInfo(String version, Response.Listener<LiveInfo> listener) {
        get("live", LiveInfo.class, listener, false, "version", version);
    }

    /** An item's document, by its content id. */
    public static void getDocInfo(Response.Listener<DocInfo> listener, String id) {
        get("doc", DocInfo.class, listener, false, "id", id);
    }

    /** The live's document (its notice). */
    public static void requestDocument(Response.Listener<DocInfo> listener) {
        getDocInfo(listener, null);
    }

    public static void requestDocInfo(Response.Listener<DocInfo> listener) {
        getDocInfo(listener, null);
    }

    // search

    public static void getFilters(Response.Listener<FilterResponse> listener) {
        get("filters", FilterResponse.class, listener, false);
    }

    /** Items matching the keyword, within the time (a year's title) and the conference (a channel url). */
    public static void filterNews(Response.Listener<ClazzResponse> listener, String keywords, String time, String conference, int page) {
        get("filter", ClazzResponse.class, listener, false, "keywords", keywords, "time", time, "conference", conference, "page", page);
    }

    // the account: the account service's calls (HttpHelper's), answered to a com.sydarel.lib listener

    private static <T> Listener<T> account(final Response.Listener<T> listener) {
        return new Listener<T>() {
            @Override
            public void onResponse(boolean isCache, T response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(msg);
            }
        };
    }

    /**
     * A sign-in's reply: the user is also the main version's signed-in user (UserService), by whose
     * uid HttpHelper's profile calls go.
     */
    private static Listener<User> signIn(final Response.Listener<User> listener) {
        return account(new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                UserService.getInstance().setUser(user);
                listener.onResponse(user);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public static void login(String account, String password, Response.Listener<User> listener) {
        HttpHelper.login(account, password, signIn(listener));
    }

    /** The stored account's sign-in at start-up. */
    public static void loginWithOpenId(String openId, String password, Response.Listener<User> listener) {
        login(openId, password, listener);
    }

    /** Sign-in through a platform (1 Weibo, 2 QQ, 3 WeChat) with its user's open id and profile. */
    public static void thirdPartyLogin(int type, String openId, String nickname, String gender, String location, String avatar, Response.Listener<User> listener) {
        HttpHelper.loginElse(type, openId, nickname, gender, location, avatar, signIn(listener));
    }

    public static void platformLogin(int type, String openId, String nickname, String gender, String location, String avatar, Response.Listener<User> listener) {
        thirdPartyLogin(type, openId, nickname, gender, location, avatar, listener);
    }

    /** Sets one field of the user's profile ("nickName" ...); the reply's message. */
    public static void updateUserField(Response.Listener<String> listener, String field, String value) {
        HttpHelper.updateUserInfo(field, value, account(listener));
    }

    /** Uploads the avatar; the callback gets 0 and the reply (a TokenEntity), or -1 and the reason. */
    public static void uploadAvatar(final Callback callback, File file) {
        HttpHelper.updateAvatar(file, new Listener<TokenEntity>() {
            @Override
            public void onResponse(boolean isCache, TokenEntity response) {
                callback.onState(0, response.getErrorMessage(), response);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onState(-1, msg, null);
            }
        });
    }

    /** Sends the code (made on the device) to the phone by text message; the reply's code and message. */
    public static void sendVerificationCode(final Response.Listener<User> listener, String type, String phone, String code) {
        // the reply carries only the code and message: read as such (Gson can't read a User, whose
        // fields repeat its parent's names)
        get("sms", ErrorMessage.class, new Response.Listener<ErrorMessage>() {
            @Override
            public void onResponse(ErrorMessage reply) {
                User user = new User();
                user.setErrorCode(reply.getErrorCode());
                user.setErrorMessage(reply.getErrorMessage());
                listener.onResponse(user);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        }, false, "type", type, "phone", phone, "code", code);
    }

    /** Has the account service send a code to the phone (type 1: one not bound yet). */
    public static void requestPhoneCode(Response.Listener<String> listener, int type, String phone) {
        HttpHelper.getCode(type, phone, account(listener));
    }

    public static void bindPhone(String phone, String code, Response.Listener<String> listener) {
        HttpHelper.updatePhone(phone, code, account(listener));
    }
}
