/*
 * Keeps the app subscribed to the chat room that carries an anchor's status messages. init builds
 * the room id and leaves the previous room. It then swaps in a new StatusMessageListener for that
 * room and either joins at once or connects first and joins from the connect callback. All state
 * is static, so one room is followed at a time; quit leaves it and clears the room id and
 * callback.
 */
package com.galdeza.libs.video.video;

import android.text.TextUtils;
import android.util.Log;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.chat.ChatUtil;
import com.galdeza.libs.util.chat.base.IChat;
import com.galdeza.libs.util.chat.model.ConnectionStatus;
import com.galdeza.libs.video.video.base.IVideoStatus;

public class VideoStatusUtil {

    /**
     * Only one listener is registered with ChatUtil at a time; init removes the previous one
     * before adding its replacement.
     */
    private static StatusMessageListener messageListener;

    private static String roomId;
    private static String lastRoomId;

    /**
     * Each StatusMessageListener captures this when init creates it, so
     * setOnVideoPlayStatusCallback must come before init for status messages to reach it.
     */
    private static IVideoStatus.VideoStatusCallback callback;

    private static IChat.OnConnectListener connectListener = new IChat.OnConnectListener() {
        @Override
        public void onTokenIncorrect(String errorMsg) {
            if (callback != null) {
                callback.onError(-100000, "获取Token失败:" + errorMsg);
            }
        }

        @Override
        public void onSuccess(String result) {
            // roomId is read when the connection succeeds, not when init ran. After quit, which
            // sets it to null, nothing is joined; after a later init, the newest room is joined.
            if (roomId == null || "".equals(roomId)) {
                return;
            }
            joinChatRoom(roomId);
        }

        @Override
        public void onError(int code, String errorMsg) {
            if (callback != null) {
                callback.onError(code, errorMsg);
            }
        }
    };


    public static void setOnVideoPlayStatusCallback(IVideoStatus.VideoStatusCallback callback) {
        VideoStatusUtil.callback = callback;
    }

    public static void init(String anchorId) {
        if (anchorId == null || "".equals(anchorId)) {
            return;
        }
        // The room being left is taken before roomId is replaced, so calling init again with the
        // same anchor quits and then rejoins the same room.
        lastRoomId = roomId;
        if (lastRoomId != null && !"".equals(lastRoomId)) {
            quitChatRoom(lastRoomId);
        }
        roomId = buildRoomId(anchorId);
        if (roomId == null || "".equals(roomId)) {
            return;
        }
        if (messageListener != null) {
            ChatUtil.removeReceiveMessageListener(messageListener);
        }
        messageListener = new StatusMessageListener(callback, roomId);
        ChatUtil.setOnReceiveMessageListener(messageListener);
        ConnectionStatus status = ChatUtil.getCurrentConnectionStatus();
        // A status value of 0 joins at once; any other value, or no status, connects first and
        // joins in connectListener.onSuccess.
        if (status != null && status.getValue() == 0) {
            joinChatRoom(roomId);
        } else {
            ChatUtil.connect(connectListener);
        }
    }

    public static void quit() {
        quitChatRoom(roomId);
        roomId = null;
        ChatUtil.removeReceiveMessageListener(messageListener);
        // The callback is cleared, so a later init needs setOnVideoPlayStatusCallback again.
        callback = null;
    }

    private static String joinChatRoom(String roomId) {
        int defMessageCount = 1;
        ChatUtil.joinChatroomNoCheck(roomId, defMessageCount, new IChat.OnOperationListener() {
            @Override
            public void onSuccess(int result, String extra) {
                Log.d("VideoStatusUtil", "join success" + result + ":" + extra);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d("VideoStatusUtil", "join error:" + errorCode + ":" + errorMsg);
            }
        });
        // Returns the id it was given, which both callers ignore; the join result is only logged.
        return roomId;
    }

    private static void quitChatRoom(String roomId) {
        // Null or empty ids are ignored, which lets init and quit call this before any room was
        // joined.
        if (roomId == null || "".equals(roomId)) return;
        ChatUtil.quitChatRoom(roomId, new IChat.OnOperationListener() {
            @Override
            public void onSuccess(int result, String extra) {
                Log.d("VideoStatusUtil", "quit success" + result + ":" + extra);

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d("VideoStatusUtil", "quit error" + errorCode + ":" + errorMsg);
            }
        });
    }

    /**
     * Null or empty ids come back unchanged. An id containing an underscore is used as already
     * qualified; otherwise the part of the app id before its first underscore is inserted. With
     * app id "abc_x", "123" gives "GaldeZaAnchorStatus_abc_123" and "org_123" gives
     * "GaldeZaAnchorStatus_org_123". With no underscore in the app id, "123" gives
     * "GaldeZaAnchorStatus__123".
     */
    public static String buildRoomId(String anchorId) {
        if (TextUtils.isEmpty(anchorId)) {
            return anchorId;
        }
        String appId = Config.getAppId();
        String orgId = "";
        if (appId.contains("_")) {
            orgId = appId.substring(0, appId.indexOf("_"));
        }
        if (anchorId.contains("_")) {
            return "GaldeZaAnchorStatus_" + anchorId;
        } else {
            return "GaldeZaAnchorStatus_" + orgId + "_" + anchorId;
        }
    }
}
