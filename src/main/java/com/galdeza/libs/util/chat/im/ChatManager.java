/*
 * Holds process-wide chat state and converts the RongCloud IM library's message and chat room
 * objects into the library's own CN model types. A lazily created singleton owns lists of joined
 * room IDs and of connect, message and connection-status listeners, which stay null until
 * initLists runs, while the current user sits in a static field apart from the instance. ID
 * conversion strips or adds a prefix taken from the part of the app ID before its first
 * underscore, and the converters strip it from target, room, member and content user IDs.
 */
package com.galdeza.libs.util.chat.im;

import android.text.TextUtils;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.chat.base.IChat;
import com.galdeza.libs.util.chat.model.CNChatRoomInfo;
import com.galdeza.libs.util.chat.model.CNChatRoomMemberInfo;
import com.galdeza.libs.util.chat.model.CNMessage;
import com.galdeza.libs.util.chat.model.CNUserInfo;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ChatRoomMemberInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;

public class ChatManager {

    /**
     * Static, so it is read without getInstance and is independent of the listener lists; it stays
     * null until setCurrentUser is called.
     */
    private static UserInfo currentUser;

    /**
     * volatile so a thread that skips the lock in getInstance sees a fully constructed object.
     */
    private static volatile ChatManager instance;
    /**
     * 已加入的房间ID列表
     */
    private ArrayList<String> joinedRoomIds;
    /**
     * 连接的监听器列表
     */
    private ArrayList<IChat.OnConnectListener> connectListeners;
    /**
     * 收到消息的监听器列表
     */
    private ArrayList<IChat.OnReceiveMessageListener> receiveListeners;
    /**
     * 连接状态的监听器列表
     */
    private ArrayList<IChat.OnConnectStatusListener> connectStatusListeners;

    /**
     * 单例实现
     */
    public static ChatManager getInstance() {
        // The unlocked test avoids locking once the instance exists, and the test under the lock
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    synchronized (ChatManager.class) {
                        instance = new ChatManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Creates all four lists together, keyed only on joinedRoomIds, so calling it again keeps
     * existing contents; until it runs, every list getter returns null.
     */
    public void initLists() {
        if (joinedRoomIds == null) {
            joinedRoomIds = new ArrayList<>();
            connectListeners = new ArrayList<>();
            receiveListeners = new ArrayList<>();
            connectStatusListeners = new ArrayList<>();
        }
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(UserInfo currentUser) {
        ChatManager.currentUser = currentUser;
    }

    public ArrayList<IChat.OnConnectListener> getConnectListeners() {
        return connectListeners;
    }

    public void setConnectListeners(ArrayList<IChat.OnConnectListener> connectListeners) {
        this.connectListeners = connectListeners;
    }

    public ArrayList<String> getJoinedRoomIds() {
        return joinedRoomIds;
    }

    public ArrayList<IChat.OnReceiveMessageListener> getReceiveListeners() {
        return receiveListeners;
    }

    public void setReceiveListeners(ArrayList<IChat.OnReceiveMessageListener> receiveListeners) {
        this.receiveListeners = receiveListeners;
    }

    public ArrayList<IChat.OnConnectStatusListener> getConnectStatusListeners() {
        return connectStatusListeners;
    }

    public void setConnectStatusListeners(ArrayList<IChat.OnConnectStatusListener> connectStatusListeners) {
        this.connectStatusListeners = connectStatusListeners;
    }

    /**
     * 消息转换
     *
     * @param message 融云IM中的消息
     * @return 转换后的CNMessage
     */
    public static CNMessage convertMessage(Message message) {
        // Any non-null content must be a TextMessage, otherwise the cast throws
        // ClassCastException; null content yields an empty string.
        String mContent = message.getContent() == null ? "" : ((TextMessage) message.getContent()).getContent();
        // Only the target ID has the app prefix stripped; the sender user ID below is copied as
        // is.
        String mTargetId = message.getTargetId() == null ? "" : removeAppId(message.getTargetId());
        int mMessageId = message.getMessageId() == 0 ? 0 : message.getMessageId();
        String mUId = message.getUId() == null ? "" : message.getUId();
        long mReceivedTime = message.getReceivedTime() == 0 ? 0 : message.getReceivedTime();
        long mSentTime = message.getSentTime() == 0 ? 0 : message.getSentTime();
        String mSenderUserId = message.getSenderUserId() == null ? "" : message.getSenderUserId();
        // Stays empty for conversation types other than the two handled below.
        String mConversationType = "";
        // 1: 单聊, 4: 聊天室
        if (message.getConversationType().getValue() == 1) {
            mConversationType = "private";
        } else if (message.getConversationType().getValue() == 4) {
            mConversationType = "chatRoom";
        }
        CNMessage mMessage = new CNMessage();
        mMessage.setContent(mContent);
        mMessage.setTargetId(mTargetId);
        mMessage.setMessageId(mMessageId);
        mMessage.setUId(mUId);
        mMessage.setReceivedTime(mReceivedTime);
        mMessage.setSentTime(mSentTime);
        mMessage.setSenderUserId(mSenderUserId);
        mMessage.setConversationType(mConversationType);

        // Sender details are attached only when the content carries user info; otherwise the
        // CNMessage gets no user info, and null fields inside become empty strings.
        if (message.getContent() != null && message.getContent().getUserInfo() != null) {
            String mUserId = message.getContent().getUserInfo().getUserId() == null ? "" : message.getContent().getUserInfo().getUserId();
            String mUserName = message.getContent().getUserInfo().getName() == null ? "" : message.getContent().getUserInfo().getName();
            String mHeadUrl = message.getContent().getUserInfo().getPortraitUri() == null ? "" : message.getContent().getUserInfo().getPortraitUri().toString();
            CNUserInfo mCnUserInfo = new CNUserInfo();
            mCnUserInfo.setUserId(removeAppId(mUserId));
            mCnUserInfo.setUserName(mUserName);
            mCnUserInfo.setHeadUrl(mHeadUrl);
            mMessage.setUserInfo(mCnUserInfo);
        }
        return mMessage;
    }

    /**
     * 去掉ID前与当前AppId相同的前缀
     */
    public static String removeAppId(String roomId) {
        // Null or empty input returns an empty string.
        if (TextUtils.isEmpty(roomId)) {
            return "";
        }
        // IDs containing GaldeZaAnchorStatus_ are returned unchanged here and in addAppId.
        if (roomId.contains("GaldeZaAnchorStatus_")) {
            return roomId;
        }
        String mAppId = Config.getAppId();
        String newRoomId;
        String appid = "", temp = "";
        // Example: app ID "abc_x" gives prefix "abc"; "abc_room1" becomes "room1", while "room1"
        // or "xyz_room1" come back unchanged. If the app ID has no underscore the prefix is empty
        // and no ID is changed.
        if (mAppId.contains("_")) {
            appid = mAppId.substring(0, mAppId.indexOf("_"));
        }
        if (roomId.contains("_")) {
            temp = roomId.substring(0, roomId.indexOf("_"));
        }
        if (!TextUtils.isEmpty(appid) && appid.equals(temp)) {
            // Cuts only up to the first underscore, so "abc_room_1" becomes "room_1".
            newRoomId = roomId.substring(roomId.indexOf("_") + 1, roomId.length());
        } else {
            newRoomId = roomId;
        }
        return newRoomId;
    }

    /**
     * 在ID前加上当前AppId前缀
     */
    public static String addAppId(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return "";
        }
        if (roomId.contains("GaldeZaAnchorStatus_")) {
            return roomId;
        }
        String mAppId = Config.getAppId();
        String newRoomId;
        String appid = "", temp = "";
        if (mAppId.contains("_")) {
            appid = mAppId.substring(0, mAppId.indexOf("_"));
        }
        // An ID already holding the prefix between underscores, such as "x_abc_y", is treated as
        // prefixed and returned as is.
        if (roomId.contains("_" + appid + "_")) {
            return roomId;
        }
        if (roomId.contains("_")) {
            temp = roomId.substring(0, roomId.indexOf("_"));
        }
        // Example with prefix "abc": "room1" becomes "abc_room1", while "abc_room1" stays
        // unchanged, so the prefix is never added twice; with an empty prefix nothing is added.
        if (!TextUtils.isEmpty(appid) && !appid.equals(temp)) {
            newRoomId = appid + "_" + roomId;
        } else {
            newRoomId = roomId;
        }
        return newRoomId;
    }

    /**
     * 转换聊天室实体
     *
     * @param rongChatRoom 融云IM后台的聊天室实体
     * @return 转换后的CNChatRoomInfo
     */
    public static CNChatRoomInfo convertChatRoom(ChatRoomInfo rongChatRoom) {
        // The object from CNChatRoomInfo.getInstance() has its ID, members, order and total count
        // overwritten on each call.
        CNChatRoomInfo chatRoomInfo = CNChatRoomInfo.getInstance();
        chatRoomInfo.setChatRoomId(removeAppId(rongChatRoom.getChatRoomId()));
        fillMembers(rongChatRoom, chatRoomInfo);
        chatRoomInfo.setMemberOrder(convertMemberOrder(rongChatRoom));
        chatRoomInfo.setTotalMemberCount(rongChatRoom.getTotalMemberCount());
        return chatRoomInfo;
    }

    /**
     * Builds a fresh list and replaces the room's member list, so earlier members are not kept;
     * each member gets its join time and a user ID stripped of the app prefix.
     */
    private static void fillMembers(ChatRoomInfo rongChatRoom, CNChatRoomInfo chatRoomInfo) {
        ArrayList<CNChatRoomMemberInfo> memberInfoArrayList = new ArrayList<>();
        for (ChatRoomMemberInfo memberInfo : rongChatRoom.getMemberInfo()) {
            CNChatRoomMemberInfo mMemberInfo = CNChatRoomMemberInfo.getInstance();
            mMemberInfo.setJoinTime(memberInfo.getJoinTime());
            mMemberInfo.setUserId(removeAppId(memberInfo.getUserId()));
            memberInfoArrayList.add(mMemberInfo);
        }
        chatRoomInfo.setMemberInfo(memberInfoArrayList);
    }

    private static CNChatRoomInfo.ChatRoomMemberOrder convertMemberOrder(ChatRoomInfo rongChatRoom) {
        // Compares the numeric values of the two order enums; anything other than the ascending
        // value maps to descending.
        return rongChatRoom.getMemberOrder().getValue() == CNChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC.getValue()
                ? CNChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC : CNChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC;
    }

}
