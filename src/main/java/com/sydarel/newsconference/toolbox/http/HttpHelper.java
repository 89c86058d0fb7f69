package com.sydarel.newsconference.toolbox.http;

import com.alibaba.fastjson.JSON;
import com.galdeza.libs.user.api.UserApi;
import com.galdeza.libs.user.model.ErrorMessage;
import com.galdeza.libs.user.model.TokenEntity;
import com.galdeza.libs.user.model.UserData;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.entity.LiveArticle;
import com.sydarel.newsconference.entity.LiveInfo;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.NewsContent;
import com.sydarel.newsconference.entity.VersionInfo;
import com.sydarel.newsconference.entity.http.req.FilterRequestEntity;
import com.sydarel.newsconference.entity.http.resp.AudioResponseEntity;
import com.sydarel.newsconference.entity.http.resp.ColumnAllResponseEntity;
import com.sydarel.newsconference.entity.http.resp.FilterTypeResponseEntity;
import com.sydarel.newsconference.entity.http.resp.FiltersResponseEntity;
import com.sydarel.newsconference.entity.http.resp.ImageObjResponseEntity;
import com.sydarel.newsconference.entity.http.resp.NewsResponseEntity;
import com.sydarel.newsconference.entity.http.resp.NewsSingleResponseEntity;
import com.sydarel.newsconference.entity.http.resp.SubjectResponseEntity;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;

import org.lorvidor.library.http.MlHttp;
import org.lorvidor.library.http.core.Error;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.Response;
import org.lorvidor.library.http.core.response.AbstractJsonResponse;
import org.lorvidor.library.http.core.response.JsonArrayResponse;
import org.lorvidor.library.http.core.response.SimpleJsonResponse;
import org.lorvidor.library.http.core.response.StringResponse;
import org.lorvidor.library.http.core.response.base.Listener;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The app's calls to its news API, over MlHttp (replies are JSON, parsed into the entity classes), and
 * its account calls, handed on to the account library's UserApi.
 */
public class HttpHelper {

    /** The platform id the account service knows the app by. */
    private static final String CLIENT_PLAT = "a";

    private static final String HOST = "api.newsroom.example";

    /**
     * The API address of a path. The setting "newsconference.server" (a system property) points every
     * host the app names at another server, keeping the host as the first path segment.
     */
    public static String url(String url) {
        String server = System.getProperty("newsconference.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        return server + "/" + (start < 0 ? url : url.substring(start + 3));
    }

    private static Params.Builder api(String path) {
        return Params.newBuilder().url(url("http://" + HOST + "/" + path));
    }

    private static void get(Params.Builder params, Response response) {
        MlHttp.get().doGet(params.build(), response);
    }

    /** A page of items parsed from a NewsResponseEntity and handed on as its list. */
    private static Response newsList(Listener<List<News>> listener) {
        return new AbstractJsonResponse<NewsResponseEntity, List<News>>(NewsResponseEntity.class, listener) {
            @Override
            protected List<News> parseResponse(NewsResponseEntity entity) {
                return entity.getData();
            }
        };
    }

    public static void getLauncherBackground(Listener<ImageObjResponseEntity> listener) {
        get(api("launcher"), new SimpleJsonResponse<>(ImageObjResponseEntity.class, listener));
    }

    public static void version(Listener<VersionInfo> listener) {
        get(api("version"), new SimpleJsonResponse<>(VersionInfo.class, listener));
    }

    public static void getColumns(Listener<ColumnAllResponseEntity> listener) {
        get(api("columns"), new SimpleJsonResponse<>(ColumnAllResponseEntity.class, listener));
    }

    /** A column's page with its banner block. */
    public static void getProgramsWithBanner(String url, int page, Listener<NewsResponseEntity> listener) {
        get(api("programs").add("url", url).add("page", page), new SimpleJsonResponse<>(NewsResponseEntity.class, listener));
    }

    public static void getPrograms(String url, int page, Listener<List<News>> listener) {
        get(api("programs").add("url", url).add("page", page), newsList(listener));
    }

    public static void getSingleNews(String id, Listener<News> listener) {
        get(api("program").add("id", id), new AbstractJsonResponse<NewsSingleResponseEntity, News>(NewsSingleResponseEntity.class, listener) {
            @Override
            protected News parseResponse(NewsSingleResponseEntity entity) {
                return entity.getData();
            }
        });
    }

    public static void getNewsContent(String id, Listener<NewsContent> listener) {
        get(api("content").add("id", id), new SimpleJsonResponse<>(NewsContent.class, listener));
    }

    public static void getRelated(String id, Listener<List<News>> listener) {
        get(api("related").add("id", id), newsList(listener));
    }

    public static void getSubject(String id, Listener<SubjectResponseEntity> listener) {
        get(api("subject").add("id", id), new SimpleJsonResponse<>(SubjectResponseEntity.class, listener));
    }

    public static void getLiveInfo(String version, Listener<LiveInfo> listener) {
        get(api("live").add("version", version), new SimpleJsonResponse<>(LiveInfo.class, listener));
    }

    /** "1" when the live has text updates. */
    public static void isLiveSupport(Listener<String> listener) {
        get(api("liveSupport"), new StringResponse(listener));
    }

    public static void getLiveArticle(Listener<List<LiveArticle>> listener) {
        get(api("liveArticles"), new JsonArrayResponse<LiveArticle>(LiveArticle.class, listener));
    }

    /** The text updates of a past live, by its article id. */
    public static void getLiveArticleById(String id, Listener<List<LiveArticle>> listener) {
        get(api("liveArticles").add("id", id), new JsonArrayResponse<LiveArticle>(LiveArticle.class, listener));
    }

    public static void getAudioTops(String albumId, String pageType, Listener<AudioResponseEntity> listener) {
        get(api("audioTops").add("albumId", albumId).add("pageType", pageType), new SimpleJsonResponse<>(AudioResponseEntity.class, listener));
    }

    public static void getFilters(Listener<FiltersResponseEntity> listener) {
        get(api("filters"), new SimpleJsonResponse<>(FiltersResponseEntity.class, listener));
    }

    /** Keyword search within a year (a time filter's title) and an object (a column url). */
    public static void filterSearch(String keywords, String year, String object, int page, Listener<List<News>> listener) {
        get(api("search").add("keywords", keywords).add("year", year).add("object", object).add("page", page), newsList(listener));
    }

    /** The names of a filter list: 2 departments, 3 spokesmen. */
    public static void getFilterList(int type, Listener<FilterTypeResponseEntity> listener) {
        get(api("filterList").add("type", type), new SimpleJsonResponse<>(FilterTypeResponseEntity.class, listener));
    }

    /** The media names of an area. */
    public static void getMediaFilterList(int mediaArea, Listener<FilterTypeResponseEntity> listener) {
        get(api("mediaFilterList").add("mediaArea", mediaArea), new SimpleJsonResponse<>(FilterTypeResponseEntity.class, listener));
    }

    /** The items matching the request's choices, at the given page. */
    public static void searchFilter(FilterRequestEntity request, int page, Listener<List<News>> listener) {
        request.setPage(page);
        Params.Builder params = api("searchFilter");
        for (Map.Entry<String, Object> field : JSON.parseObject(JSON.toJSONString(request)).entrySet()) {
            params.add(field.getKey(), field.getValue());
        }
        MlHttp.get().doPost(params.build(), newsList(listener));
    }

    /**
     * An account reply handed on to a Listener: error code "0" gives result(reply), another code the
     * reply's message with that code, a failed call -1.
     */
    private abstract static class AccountCallback<T extends ErrorMessage, R> extends GenericsCallback<T> {
        private final Listener<R> mListener;

        AccountCallback(Listener<R> listener) {
            mListener = listener;
        }

        protected abstract R result(T reply);

        @Override
        public void onError(Call call, Exception e) {
            mListener.onError(-1, String.valueOf(e.getMessage()));
        }

        @Override
        public void onResponse(T reply, Exception e) {
            if (reply == null) {
                mListener.onError(Error.PARSE.code, Error.PARSE.message);
            } else if ("0".equals(reply.getErrorCode())) {
                mListener.onResponse(false, result(reply));
            } else {
                int code;
                try {
                    code = Integer.parseInt(reply.getErrorCode());
                } catch (NumberFormatException parse) {
                    code = Error.PARSE.code;
                }
                mListener.onError(code, reply.getErrorMessage());
            }
        }
    }

    /**
     * A signed-in user: the session token is kept for the calls that need it, the password for
     * ChangedActivity's old-password check, and the sign-in type (0 account, 1-3 the third-party
     * platform) for signing out of that platform.
     */
    private static AccountCallback<UserData, User> userCallback(final String password, final int signInType, Listener<User> listener) {
        return new AccountCallback<UserData, User>(listener) {
            @Override
            protected User result(UserData reply) {
                Storage.setToken(reply.getData().getToken());
                Storage.setPassword(password);
                Storage.setSignInType(signInType);
                return new User(reply);
            }
        };
    }

    /** A done update: its message. */
    private static AccountCallback<ErrorMessage, String> messageCallback(Listener<String> listener) {
        return new AccountCallback<ErrorMessage, String>(listener) {
            @Override
            protected String result(ErrorMessage reply) {
                return reply.getErrorMessage();
            }
        };
    }

    private static String uuid() {
        return android.provider.Settings.Secure.getString(com.galdeza.libs.util.Config.getContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static void login(String account, String password, Listener<User> listener) {
        UserApi.loginIn(account, password, uuid(), App.APP_ID, CLIENT_PLAT, userCallback(password, 0, listener));
    }

    /** Sign-in through a third-party platform (1 Weibo, 2 QQ, 3 WeChat) with its user's open id and profile. */
    public static void loginElse(int type, String openId, String nickname, String gender, String location, String avatar, Listener<User> listener) {
        UserApi.loginThirdParty(type, openId, nickname, gender, location, avatar, uuid(), App.APP_ID, CLIENT_PLAT, userCallback(null, type, listener));
    }

    public static void register(String account, String password, String code, Listener<User> listener) {
        UserApi.register(account, password, code, "", uuid(), App.APP_ID, CLIENT_PLAT, userCallback(password, 0, listener));
    }

    /** Sends a verify code to a phone or e-mail: type 1 for one not registered yet, else for a registered one. */
    public static void getCode(int type, String account, Listener<String> listener) {
        if (type == 1) {
            UserApi.sendVerifyCodeForUnRegistered(account, CLIENT_PLAT, messageCallback(listener));
        } else {
            UserApi.sendVerifyCodeForRegistered(account, CLIENT_PLAT, messageCallback(listener));
        }
    }

    public static void changePassword(String oldPassword, String newPassword, Listener<ErrorMessage> listener) {
        UserApi.updatePwd(UserService.getUid(), oldPassword, newPassword, CLIENT_PLAT, Storage.getToken(),
                new AccountCallback<ErrorMessage, ErrorMessage>(listener) {
                    @Override
                    protected ErrorMessage result(ErrorMessage reply) {
                        return reply;
                    }
                });
    }

    /** Updates one field of the user's profile ("nickName", "email" ...); the listener gets the value set. */
    public static void updateUserInfo(String type, final String value, Listener<String> listener) {
        UserApi.updateUserById(UserService.getUid(), type, value, CLIENT_PLAT, Storage.getToken(),
                new AccountCallback<ErrorMessage, String>(listener) {
                    @Override
                    protected String result(ErrorMessage reply) {
                        return value;
                    }
                });
    }

    public static void updatePhone(String phone, String code, Listener<String> listener) {
        UserApi.updateMobileById(UserService.getUid(), phone, code, CLIENT_PLAT, Storage.getToken(), messageCallback(listener));
    }

    /** Uploads the avatar with an access token fetched first; the reply carries the new face url. */
    public static void updateAvatar(final File file, final Listener<TokenEntity> listener) {
        UserApi.getToken(App.APP_ID, new AccountCallback<TokenEntity, String>(new Listener<String>() {
            @Override
            public void onResponse(boolean isCache, String accessToken) {
                UserApi.updateUserFaceById(UserService.getUid(), file, CLIENT_PLAT, Storage.getToken(), accessToken,
                        new AccountCallback<TokenEntity, TokenEntity>(listener) {
                            @Override
                            protected TokenEntity result(TokenEntity reply) {
                                return reply;
                            }
                        });
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        }) {
            @Override
            protected String result(TokenEntity reply) {
                return reply.getData().getToken();
            }
        });
    }

    public static void feedback(String message, Listener<String> listener) {
        UserApi.userReport(UserService.getUid(), message, CLIENT_PLAT, messageCallback(listener));
    }
}
