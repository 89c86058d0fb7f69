package com.sydarel.newsconference.toolbox.http;

import com.alibaba.fastjson.JSON;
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

import org.lorvidor.library.http.MlHttp;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.Response;
import org.lorvidor.library.http.core.response.AbstractJsonResponse;
import org.lorvidor.library.http.core.response.JsonArrayResponse;
import org.lorvidor.library.http.core.response.SimpleJsonResponse;
import org.lorvidor.library.http.core.response.StringResponse;
import org.lorvidor.library.http.core.response.base.Listener;

import java.util.List;
import java.util.Map;

/**
 * The app's calls to its news API, over MlHttp. Replies are JSON, parsed into the entity classes.
 */
public class HttpHelper {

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
    public static void getPrograms1(String url, int page, Listener<NewsResponseEntity> listener) {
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
}
