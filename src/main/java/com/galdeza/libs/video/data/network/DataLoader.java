/*
 * Requests play URLs and video info for live and on-demand videos, and turns each outcome into a
 * numeric state on a caller's Callback. Each load method first cancels its own pending request. It
 * then checks authentication and its arguments, reporting negative codes for failures, before
 * handing a DataGenericsCallback wrapper to VideoApi. The play-URL request is held per instance,
 * while the live and vod info requests sit in static fields shared by all instances, so a new info
 * load cancels one started from any instance. Failed network results are also sent to ProbeUtil
 * through reportError.
 */
package com.galdeza.libs.video.data.network;

import android.text.TextUtils;
import android.util.Log;

import com.galdeza.libs.util.ProbeUtil;
import com.galdeza.libs.util.auth.AuthUtil;
import com.galdeza.libs.util.data.network.Callback;
import com.galdeza.libs.util.data.network.DataGenericsCallback;
import okhttp3.Call;
import com.galdeza.libs.video.model.LiveInfo;
import com.galdeza.libs.video.model.VodInfo;

public class DataLoader {
    /**
     * Pending play-URL request of this instance; each loadPlayUrl call replaces it and
     * cancelPlayUrl clears it.
     */
    private DataGenericsCallback<String> playUrlCallback;
    /**
     * Static, so at most one live-info request and one vod-info request are pending process-wide;
     * a later load cancels the earlier one of the same kind.
     */
    private static DataGenericsCallback<LiveInfo> liveInfoCallback;
    private static DataGenericsCallback<VodInfo> vodInfoCallback;

    /**
     * Sent to the server as the retry parameter: it grows by one on each retrying call and goes
     * back to 0 on a non-retrying one.
     */
    private int retryCount;
    private boolean isHls = false;
    // 直播是 cid 点播是 vid
    private String idKey;
    // 视频id
    private String videoId;
    // 视频类型 live/vod
    private String videoType;
    // 码率
    private String rate;

    /**
     * 请求播放地址
     *
     * @param id       视频id
     * @param rate     码率
     * @param type     播放类型 live、vod
     * @param videoId  场次id
     * @param useRetry 是否使用retry
     */
    public void loadPlayUrl(final String id, final String rate, final String type, final String videoId, boolean useRetry, final Callback callback) {
        // The old request is cancelled before any validation, so even a call rejected below stops
        // the previous one.
        if (playUrlCallback != null) {
            playUrlCallback.cancel();
            playUrlCallback = null;
        }

        if (!AuthUtil.isValid()) {
            callback.onState(-60021, "获取视频地址失败_认证失败", null);
            return;
        }

        // This fails only when both ids are empty; either one alone is enough to go on.
        if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(id)) {
            callback.onState(-60022, "获取视频地址失败_视频ID出错", null);
            return;
        }

        if (TextUtils.isEmpty(type)) {
            callback.onState(-60023, "获取视频地址失败_视频TYPE出错", null);
            return;
        }

        // Live uses key cid without HLS and vod uses vid with HLS; any other non-empty type
        // returns without notifying the callback at all.
        switch (type) {
            case "live":
                idKey = "cid";
                isHls = false;
                break;
            case "vod":
                idKey = "vid";
                isHls = true;
                break;
            default:
                return;
        }

        // For example, a fresh call followed by three calls with useRetry true sends retry 0, then
        // 1, 2 and 3.
        if (useRetry) {
            retryCount++;
        } else {
            retryCount = 0;
        }
        // The id argument, not the videoId parameter, is stored here, and it is later used as the
        // key in error reports.
        this.videoId = id;
        this.videoType = type;
        // A null or empty rate falls back to "2", and that fallback is what gets sent.
        this.rate = TextUtils.isEmpty(rate) ? "2" : rate;

        playUrlCallback = new DataGenericsCallback<String>(callback) {
            @Override
            public void onResponse(String response, Exception exception) {
                handleUrlResult(response, exception);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Nothing is reported once the wrapper holds no callback.
                if (super.callback == null) return;
                callback.onState(-6002, "获取视频地址失败", null);
                DataLoader.reportError(DataLoader.this.videoId, DataLoader.this.idKey, "获取视频地址", e);
            }

            void handleUrlResult(String url, Exception exception) {
                if (super.callback == null) return;
                // A non-empty URL is success, and state 6002 carries the URL itself as the
                // message; an empty or null body counts as failure with -6002.
                if (!TextUtils.isEmpty(url)) {
                    callback.onState(6002, url, null);
                } else {
                    callback.onState(-6002, "获取视频地址失败", null);
                    DataLoader.reportError(DataLoader.this.videoId, DataLoader.this.idKey, "获取视频地址", exception);
                }
            }
        };
        // The videoId parameter goes out as the activity id; the anonymous wrapper above receives
        // the result.
        VideoApi.fetchPlayUrl(id, isHls, this.rate, String.valueOf(retryCount), this.videoType, videoId, playUrlCallback);

    }

    /**
     * 取消请求播放地址
     */
    public void cancelPlayUrl() {
        if (playUrlCallback != null) {
            playUrlCallback.cancel();
            playUrlCallback = null;
        }
    }

    /**
     * 请求视频基本信息(直播)
     *
     * @param activityId 直播场次编号
     */
    public static void loadLiveInfo(final String activityId, final Callback callback) {

        if (liveInfoCallback != null) {
            liveInfoCallback.cancel();
            liveInfoCallback = null;
        }

        if (!AuthUtil.isValid()) {
            callback.onState(-60021, "获取视频信息失败_认证失败", null);
            return;
        }

        if (TextUtils.isEmpty(activityId)) {
            callback.onState(-60041, "获取视频信息失败_视频activityId出错", null);
            return;
        }

        liveInfoCallback = new DataGenericsCallback<LiveInfo>(callback) {
            @Override
            public void onResponse(LiveInfo liveInfo, Exception exception) {
                handleLiveInfo(liveInfo, exception);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (super.callback == null) return;
                if (e != null) Log.e("GaldeZaVideo", "video error", e);
                callback.onState(-6004, "获取视频信息失败_视频activityId出错", null);
                DataLoader.reportError("activityId", "", "获取视频信息", e);
            }

            void handleLiveInfo(LiveInfo liveInfo, Exception exception) {
                if (super.callback == null) return;
                // Error code "0" is success and delivers the LiveInfo as data. A non-empty other
                // code is a server-side failure that still passes the object so its fields can be
                // read. A null object or an empty code falls through to onError.
                if (liveInfo != null && "0".equals(liveInfo.getErrorCode())) {
                    callback.onState(6004, "获取视频信息成功", liveInfo);
                } else if (liveInfo != null && !TextUtils.isEmpty(liveInfo.getErrorCode())) {
                    Log.e("DataLoad", "  " + liveInfo.getErrorCode());
                    callback.onState(-6004, "获取视频信息失败" + liveInfo.getErrorMessage(), liveInfo);
                    DataLoader.reportError("activityId", "", "获取视频信息", exception);
                } else {
                    // Reuses onError, so a missing or code-less response gets the same -6004 state
                    // and report as a network failure.
                    onError(null, exception);
                }
            }
        };
        VideoApi.fetchLiveInfo(activityId, liveInfoCallback);

    }

    /**
     * 请求视频基本信息(点播)
     *
     * @param vid 点播编号
     */
    public static void loadVodInfo(final String vid, final Callback callback) {

        if (vodInfoCallback != null) {
            vodInfoCallback.cancel();
            vodInfoCallback = null;
        }

        if (!AuthUtil.isValid()) {
            callback.onState(-60021, "获取视频信息失败_认证失败", null);
            return;
        }

        if (TextUtils.isEmpty(vid)) {
            callback.onState(-60042, "获取视频信息失败_视频activityId出错", null);
            return;
        }

        vodInfoCallback = new DataGenericsCallback<VodInfo>(callback) {
            @Override
            public void onResponse(VodInfo vodInfo, Exception exception) {
                handleVodInfo(vodInfo, exception);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (super.callback == null) return;
                if (e != null) Log.e("GaldeZaVideo", "video error", e);
                callback.onState(-6004, "获取视频信息失败_视频vid出错", null);
                DataLoader.reportError("vid", "", "获取视频信息", e);
            }

            // Same decision tree as the live handler, applied to VodInfo: for example, code "0"
            // gives 6004, while code "1" gives -6004 with the server message appended.
            void handleVodInfo(VodInfo liveInfo, Exception exception) {
                if (super.callback == null) return;
                if (liveInfo != null && "0".equals(liveInfo.getErrorCode())) {
                    callback.onState(6004, "获取视频信息成功", liveInfo);
                } else if (liveInfo != null && !TextUtils.isEmpty(liveInfo.getErrorCode())) {
                    Log.e("DataLoad", "  " + liveInfo.getErrorCode());
                    callback.onState(-6004, "获取视频信息失败" + liveInfo.getErrorMessage(), liveInfo);
                    DataLoader.reportError("vid", "", "获取视频信息", exception);
                } else {
                    onError(null, exception);
                }
            }
        };
        VideoApi.fetchVodInfo(vid, vodInfoCallback);

    }

    /**
     * 取消请求视频基本信息
     */
    public static void cancelInfoRequests() {
        // Cancels both static info requests, whichever instance started them; playUrlCallback is
        // left untouched.
        if (liveInfoCallback != null) {
            liveInfoCallback.cancel();
            liveInfoCallback = null;
        }
        if (vodInfoCallback != null) {
            vodInfoCallback.cancel();
            vodInfoCallback = null;
        }
    }

    /**
     * Forwards a failure to ProbeUtil.probeApp with fixed leading arguments. It passes key and
     * type as given, plus a message that ProbeUtil.getErrorMessage builds from the "播放" label, the
     * step name and the exception.
     */
    private static void reportError(String key, String type, String message, Exception e) {
        ProbeUtil.probeApp("2001", "2.1", "1000", key, type, ProbeUtil.getErrorMessage("播放", message, e));
    }
}
