/*
 * Static helpers that join chat rooms through RongIM and maintain ChatManager's listener lists.
 * Room IDs sent to RongIM go through addAppId, but a successful join records the bare ID, once, in
 * ChatManager's joined-room list. The add methods ignore null and duplicate listeners and edit
 * ChatManager's lists in place.
 */
package com.galdeza.libs.util.chat;

import com.galdeza.libs.util.chat.base.IChat;
import com.galdeza.libs.util.chat.im.ChatManager;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

/**
 * 加入聊天室并管理监听器列表
 */

public class ChatHelper {
    /**
     * Bound once, when this class is first loaded, to the list instance ChatManager returns at
     * that time.
     */
    private static ArrayList<String> joinedChatRooms = ChatManager.getInstance().getJoinedRoomIds();


    public static void joinNewChatRoom(final String roomId, int defMessageCount, final IChat.OnOperationListener listener) {


        // On success the listener gets 100002 first, then the room is recorded; on failure nothing
        // is recorded.
        RongIMClient.getInstance().joinChatRoom(ChatManager.addAppId(roomId), defMessageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(100002, "加入聊天室成功");
                }


                // 试着将成功加入的聊天室添加到已加入Id列表中
                if (joinedChatRooms != null && !joinedChatRooms.contains(roomId)) {
                    joinedChatRooms.add(roomId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onError(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });
    }


    /**
     * 加入已存在的聊天室
     */
    public static void joinExistingChatRoom(final String roomId, int defMsgCount, final IChat.OnOperationListener listener) {

        // Uses RongIM's join-existing call; success reports 100003 and records the bare room ID
        // the same way as joinNewChatRoom.
        RongIMClient.getInstance().joinExistChatRoom(ChatManager.addAppId(roomId), defMsgCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(100003, "加入已存在聊天室成功");
                }

                if (joinedChatRooms != null  && !joinedChatRooms.contains(roomId)) {
                    joinedChatRooms.add(roomId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onError(errorCode.getValue(), errorCode.getMessage());
                }
            }
        });


    }


    public static void addReceiveMessageListener(IChat.OnReceiveMessageListener listener) {

        ArrayList<IChat.OnReceiveMessageListener> receiveMessageListeners = ChatManager.getInstance().getReceiveListeners();

        if (receiveMessageListeners != null) {

            if (listener != null && !receiveMessageListeners.contains(listener)) {


                receiveMessageListeners.add(listener);
                // The list was already changed in place, so the same object is handed back to the
                // setter.
                ChatManager.getInstance().setReceiveListeners(receiveMessageListeners);
            }
        }
    }

    public static void addConnectListener(IChat.OnConnectListener listener) {
        ArrayList<IChat.OnConnectListener> onConnectListeners = ChatManager.getInstance().getConnectListeners();

        if (onConnectListeners != null) {
            if (listener != null && !onConnectListeners.contains(listener)) {

                onConnectListeners.add(listener);
                ChatManager.getInstance().setConnectListeners(onConnectListeners);
            }
        }
    }


    public static void addConnectStatusListener(IChat.OnConnectStatusListener listener) {
        ArrayList<IChat.OnConnectStatusListener> onConnectStatusListeners = ChatManager.getInstance().getConnectStatusListeners();

        if (onConnectStatusListeners != null) {
            if (listener != null && !onConnectStatusListeners.contains(listener)) {

                onConnectStatusListeners.add(listener);
                ChatManager.getInstance().setConnectStatusListeners(onConnectStatusListeners);
            }
        }
    }


    public static void removeReceiveMessageListener(IChat.OnReceiveMessageListener listener) {

        ArrayList<IChat.OnReceiveMessageListener> onReceiveMessageListeners = ChatManager.getInstance().getReceiveListeners();

        if (onReceiveMessageListeners != null){
            // Unlike the other two remove methods, a null listener is not filtered out;
            // ArrayList.remove(null) removes a null entry if one exists.
            onReceiveMessageListeners.remove(listener);
        }
    }

    public static void removeConnectStatusListener(IChat.OnConnectStatusListener listener){
        ArrayList<IChat.OnConnectStatusListener> onConnectStatusListeners = ChatManager.getInstance().getConnectStatusListeners();

        if (onConnectStatusListeners != null && listener!=null){
            onConnectStatusListeners.remove(listener);
        }
    }

    public static void removeConnectListener(IChat.OnConnectListener listener) {
        ArrayList<IChat.OnConnectListener> onConnectListeners = ChatManager.getInstance().getConnectListeners();

        if (onConnectListeners != null && listener!= null){
            onConnectListeners.remove(listener);
        }
    }
}
