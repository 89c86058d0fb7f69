/*
 * Public static entry point for the chat library. Each connect, login or logout call first adds
 * the listener to ChatManager's connect list and then asks ChatClient to act, so the caller also
 * receives the results broadcast to that list. Chat room joins come in two forms: one goes through
 * ChatRoomManager, and a NoCheck form goes straight to ChatHelper's RongIM join. Message and room
 * calls pass bare target IDs, which lower layers turn into the app-specific form.
 */
package com.galdeza.libs.util.chat;

import com.galdeza.libs.util.chat.base.IChat;
import com.galdeza.libs.util.chat.im.ChatManager;
import com.galdeza.libs.util.chat.model.CNChatRoomInfo;
import com.galdeza.libs.util.chat.model.CNUserInfo;
import com.galdeza.libs.util.chat.model.ConnectionStatus;

import io.rong.message.TextMessage;

public class ChatUtil {
    /**
     * Guest connect; a call while another guest attempt is running gets error 33006.
     */
    public static void connect(IChat.OnConnectListener listener) {
        ChatHelper.addConnectListener(listener);
        ChatClient.getInstance().connectGuest(listener);
    }

    /**
     * A null user info means ChatClient does nothing; the listener is still added to the list.
     */
    public static void connect(CNUserInfo currentUserInfo, IChat.OnConnectListener listener) {
        ChatHelper.addConnectListener(listener);
        ChatClient.getInstance().connectUser(currentUserInfo, listener);
    }

    /**
     * Switches a live connection to a new guest identity instead of disconnecting; when not
     * connected, listeners get 10009.
     */
    public static void logOut(IChat.OnConnectListener listener) {
        ChatHelper.addConnectListener(listener);
        ChatClient.getInstance().switchToGuest(listener);
    }

    /**
     * Switches a live connection to the given user; when not connected, listeners get 10009.
     */
    public static void login(CNUserInfo currentUserInfo, IChat.OnConnectListener listener) {
        ChatHelper.addConnectListener(listener);
        ChatClient.getInstance().switchToUser(currentUserInfo, listener);
    }

    public static void joinExistChatRoom(String liveId, int defCount, IChat.OnOperationListener listener) {
        ChatRoomManager.getInstance().joinExistChatRoom(liveId, defCount, listener);
    }

    /**
     * Skips ChatRoomManager and joins through ChatHelper directly.
     */
    public static void joinExistChatroomNoCheck(String liveId, int defCount, IChat.OnOperationListener listener) {
        ChatHelper.joinExistingChatRoom(liveId, defCount, listener);
    }

    public static void joinChatRoom(String liveId, int defCount, IChat.OnOperationListener listener) {
        ChatRoomManager.getInstance().joinChatRoom(liveId, defCount, listener);
    }

    public static void joinChatroomNoCheck(String liveId, int defCount, IChat.OnOperationListener listener) {
        ChatHelper.joinNewChatRoom(liveId, defCount, listener);
    }

    public static void quitChatRoom(String chatRoomId, IChat.OnOperationListener listener) {
        ChatRoomManager.getInstance().quitChatRoom(chatRoomId, listener);
    }

    public static void getChatRoomInfo(String chatRoomId, int memberCount, CNChatRoomInfo.ChatRoomMemberOrder order, IChat.CNResultCallback<CNChatRoomInfo> result) {
        ChatClient.getInstance().getChatRoomInfo(chatRoomId, memberCount, order, result);
    }

    public static void disconnect(boolean clearCache) {
        ChatConnection.getInstance().disconnect(clearCache);
    }

    /**
     * The content is wrapped in a RongIM TextMessage. The mode must equal "private" or "chatRoom";
     * any other value sends nothing and never calls the listener, and a null mode throws
     * NullPointerException.
     */
    public static void sendMessage(String mode, String targetId, String content, IChat.OnSendMessageListener listener) {

        TextMessage textMessage = TextMessage.obtain(content);

        if (mode.equals("private")) {
            PrivateChat.getInstance().sendMessage(ChatManager.addAppId(targetId), textMessage, listener);
        } else if (mode.equals("chatRoom")) {
            ChatRoomManager.getInstance().sendMessage(ChatManager.addAppId(targetId), textMessage, listener);
        }
    }

    public static ConnectionStatus getCurrentConnectionStatus(){
        return ChatConnection.getInstance().getConnectionStatus();
    }

    public static CNUserInfo getCurrentUserInfo(){
        return ChatConnection.getInstance().getCurrentUser();
    }

    public static void getPrivateLateMessage(String targetId, int count, IChat.OnLatestMessageListener listener){
        ChatClient.getInstance().getPrivateLatestMessages(targetId,count,listener);
    }

    public static void getChatRoomMessage(String targetId, int count, IChat.OnLatestMessageListener listener){
        ChatClient.getInstance().getChatRoomLatestMessages(targetId,count,listener);
    }

    public static boolean modifyUser(String nickName,String URL){
        return ChatClient.getInstance().modifyUserInfo(nickName,URL);
    }

    /**
     * Added to the shared list and also set on ChatConnection.
     */
    public static void setOnConnectStatusListener(IChat.OnConnectStatusListener onConnectStatusListener) {
        ChatHelper.addConnectStatusListener(onConnectStatusListener);

        ChatClient.getInstance().setConnectStatusListener(onConnectStatusListener);
    }

    /**
     * Adds the listener to the receive list and then reinstalls the dispatcher. Repeat calls do
     * not add a duplicate, because ChatHelper skips listeners already in the list.
     */
    public static void setOnReceiveMessageListener(IChat.OnReceiveMessageListener onReceiveMessageListener) {
        ChatHelper.addReceiveMessageListener(onReceiveMessageListener);

        ChatClient.getInstance().registerMessageDispatcher(onReceiveMessageListener);
    }
    /**
     * Kicked-offline and chat room action listeners are not kept in a list; each call passes a
     * single non-null listener to ChatConnection.
     */
    public static void setKickedOfflineListener(IChat.OnKickedOfflineListener onKickedOfflineListener) {

        ChatClient.getInstance().setKickedOfflineListener( onKickedOfflineListener);
    }
    public static void setOnChatRoomActionListener(IChat.OnChatRoomActionListener onChatRoomActionListener) {
        ChatClient.getInstance().setChatRoomActionListener(onChatRoomActionListener);
    }

    /**
     * The remove methods only take the listener out of ChatManager's lists.
     */
    public static void removeConnectStatusListener(IChat.OnConnectStatusListener onConnectStatusListener) {
        ChatHelper.removeConnectStatusListener(onConnectStatusListener);
    }
    public static void removeReceiveMessageListener(IChat.OnReceiveMessageListener onReceiveMessageListener) {
        ChatHelper.removeReceiveMessageListener(onReceiveMessageListener);
    }
    public static void removeConnectListener(IChat.OnConnectListener onConnectListener) {
        ChatHelper.removeConnectListener(onConnectListener);
    }
}
