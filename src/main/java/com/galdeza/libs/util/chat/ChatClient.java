/*
 * Singleton that connects the RongIM client as a guest, identified by device ID, or as a given
 * user, and also wires up listeners and message queries. The connect and switch methods are
 * synchronized and share two state fields that stop a second attempt while one is running. Every
 * attempt goes through fetchToken, which asks ChatApi for a token and on success passes it to
 * ChatConnection.loginWithToken. Results and errors are broadcast to every connect listener in
 * ChatManager's shared list, not only to the listener argument, which is forwarded to
 * loginWithToken.
 */
package com.galdeza.libs.util.chat;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.chat.api.ChatApi;
import com.galdeza.libs.util.chat.base.IChat;
import com.galdeza.libs.util.chat.im.ChatManager;
import com.galdeza.libs.util.chat.model.CNChatRoomInfo;
import com.galdeza.libs.util.chat.model.CNMessage;
import com.galdeza.libs.util.chat.model.CNUserInfo;
import com.galdeza.libs.util.chat.model.DataEntity;
import com.galdeza.libs.util.chat.model.IMConnected;
import com.galdeza.libs.util.data.okhttp3.Call;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatClient {
    /**
     * Volatile so the double-checked creation in getInstance never publishes a half-built object.
     */
    private static volatile ChatClient instance;
    /**
     * Refreshed from ChatManager on each connect or switch call; the fetchToken callbacks read it
     * later, when the response arrives.
     */
    private ArrayList<IChat.OnConnectListener> connectListeners;

    /**
     * User attempt state: 0 idle, 1003 connecting.
     */
    public int userConnectState = 0;
    /**
     * Guest attempt state: -1 idle, 1001 connecting.
     */
    public int guestConnectState = -1;

    private ChatClient() {

    }

    public static ChatClient getInstance() {
        if (instance == null) {
            // The lock is the ChatConnection class object; the second null check stops two threads
            // that both passed the first check from creating two instances.
            synchronized (ChatConnection.class) {
                if (instance == null) {
                    instance = new ChatClient();
                }
            }
        }

        return instance;
    }

    /**
     * When already connected, all listeners get onSuccess at once with no token request; otherwise
     * the guest state decides between starting a request and reporting "connecting".
     */
    public synchronized void connectGuest(IChat.OnConnectListener onConnectListener) {
        connectListeners = ChatManager.getInstance().getConnectListeners();

        if (!isConnected()) {
            // The state is set to connecting before the network request, so a repeat call during
            // the request gets error 33006 instead of a second token fetch.
            if (guestConnectState == -1) {
                guestConnectState = 1001;

                // The guest name is a prefix followed by the current time in milliseconds, so each
                // guest connect gets a fresh name.
                String guestId = ((TelephonyManager) Config.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                String guestName = "游客" + System.currentTimeMillis();

                fetchToken(new CNUserInfo(guestId, guestName, ""), onConnectListener);
            } else {
                // Any state other than -1 or 1001 gives no callback at all.
                if (guestConnectState  == 1001) {
                    if (connectListeners != null && connectListeners.size() > 0) {
                        for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                            if (OnConnectListener == null) continue;

                            OnConnectListener.onError(33006, "正在连接");
                        }
                    }
                }
            }

        } else {
            if (connectListeners != null && connectListeners.size() > 0) {
                for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                    if (OnConnectListener == null) continue;

                    OnConnectListener.onSuccess(IMConnected.getS());
                }
            }
        }
    }

    /**
     * Returns with no callback on null user info; null ID, name or avatar URL are sent as empty
     * strings.
     */
    public synchronized void connectUser(CNUserInfo currentUserInfo, IChat.OnConnectListener onConnectListener) {
        if (currentUserInfo == null) return;

        connectListeners = ChatManager.getInstance().getConnectListeners();

        if (!isConnected()) {
            if (userConnectState == 0) {
                userConnectState = 1003;

                String userId = currentUserInfo.getUserId() == null ? "" : currentUserInfo.getUserId();
                String userName = currentUserInfo.getUserName() == null ? "" : currentUserInfo.getUserName();
                String headUrl = currentUserInfo.getHeadUrl() == null ? "" : currentUserInfo.getHeadUrl();


                fetchToken(new CNUserInfo(userId, userName, headUrl), onConnectListener);
            } else {
                if (userConnectState == 1003) {
                    if (connectListeners != null && connectListeners.size() > 0) {
                        for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                            if (OnConnectListener == null) continue;

                            OnConnectListener.onError(33006, "正在连接");
                        }
                    }
                }
            }
        } else {
            if (connectListeners != null && connectListeners.size() > 0) {
                for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                    if (OnConnectListener == null) continue;

                    OnConnectListener.onSuccess(IMConnected.getS());
                }
            }
        }
    }

    /**
     * Only works on a live connection, and it fetches a token for the user without checking or
     * setting either state field; when not connected, every listener gets 10009.
     */
    public synchronized void switchToUser(CNUserInfo currentUserInfo, IChat.OnConnectListener onConnectListener) {
        if (currentUserInfo == null) return;
        connectListeners = ChatManager.getInstance().getConnectListeners();

        if (isConnected()) {
            String userId = currentUserInfo.getUserId() == null ? "" : currentUserInfo.getUserId();
            String userName = currentUserInfo.getUserName() == null ? "" : currentUserInfo.getUserName();
            String headUrl = currentUserInfo.getHeadUrl() == null ? "" : currentUserInfo.getHeadUrl();

            fetchToken(new CNUserInfo(userId, userName, headUrl), onConnectListener);
        } else {
            if (connectListeners != null && connectListeners.size() > 0) {
                for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                    if (OnConnectListener == null) continue;

                    OnConnectListener.onError(10009, "请线连接");
                }
            }
        }
    }

    /**
     * Same as switchToUser, but uses the device-ID guest identity.
     */
    public synchronized void switchToGuest(IChat.OnConnectListener onConnectListener) {
        connectListeners = ChatManager.getInstance().getConnectListeners();

        if (isConnected()) {
            String guestId = ((TelephonyManager) Config.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            String guestName = "游客" + System.currentTimeMillis();

            fetchToken(new CNUserInfo(guestId, guestName, ""), onConnectListener);
        } else {
            if (connectListeners != null && connectListeners.size() > 0) {
                for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                    if (OnConnectListener == null) continue;

                    OnConnectListener.onError(10009, "请线连接");
                }
            }
        }
    }

    /**
     * The user ID is rewritten in place through ChatManager.addAppId before the request, so the
     * CNUserInfo later passed to loginWithToken carries that form.
     */
    private void fetchToken(final CNUserInfo user, final IChat.OnConnectListener onConnectListener) {
        user.setUserId(ChatManager.addAppId(user.getUserId()));

        ChatApi.getToken(user, new GenericsCallback() {

            @Override
            public void onResponse(Object response, Exception e) {
                handleTokenResponse((DataEntity) response, e);
            }

            @Override
            public void onError(Call call, Exception e) {
                // Both states go back to idle, so a later guest or user connect can retry.
                getInstance().guestConnectState = -1;
                getInstance().userConnectState = 0;

                if (connectListeners != null && connectListeners.size() > 0) {
                    for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                        if (OnConnectListener == null) continue;

                        // Network failures are also reported to listeners as onTokenIncorrect,
                        // with the exception text appended.
                        OnConnectListener.onTokenIncorrect("Token incorrect.CN,Exception" + e.toString());
                    }
                }
            }

            // Success needs a non-null response whose error code is the string "0". Anything else
            // resets both states as onError does. The error log line is written for every non-null
            // response, successful ones included.
            public void handleTokenResponse(DataEntity response, Exception e) {
                if ((response != null) && "0".equals(response.getErrorCode())) {
                    ChatConnection.getInstance().loginWithToken(user, response.getData().getToken(), onConnectListener);
                } else {
                    getInstance().guestConnectState = -1;
                    getInstance().userConnectState = 0;
                    if (connectListeners != null && connectListeners.size() > 0) {
                        for (IChat.OnConnectListener OnConnectListener : connectListeners) {
                            if (OnConnectListener == null) continue;

                            OnConnectListener.onTokenIncorrect("Token incorrect.CN");
                        }
                    }
                }

                if (response != null) {
                    Log.d("Chat", "Error " + response.getErrorCode() + " : " + response.getErrorMessage(), e);
                }
            }

        });
    }

    private boolean isConnected() {
        // Connected means the RongIM status value is 0.
        return RongIMClient.getInstance().getCurrentConnectionStatus().getValue() == 0;
    }

    /**
     * Installs one global RongIM receive listener. For each incoming message it reads
     * ChatManager's receive list at that moment and converts the message once per listener, so
     * listeners added after installation are reached too.
     */
    public void registerMessageDispatcher(final IChat.OnReceiveMessageListener onReceiveMessageListener) {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

            /**
             * 触发该监听器的事件：有消息来到时
             */
            @Override
            public boolean onReceived(io.rong.imlib.model.Message message, int left) {
                List<IChat.OnReceiveMessageListener> onReceiveMessageListeners = ChatManager.getInstance().getReceiveListeners();

                if (onReceiveMessageListeners != null && onReceiveMessageListeners.size() > 0) {
                    for (IChat.OnReceiveMessageListener onReceiveMessageListener : onReceiveMessageListeners) {
                        if (onReceiveMessageListener == null) continue;
                        onReceiveMessageListener.processMessage(ChatManager.convertMessage(message));
                    }
                }
                return false;
            }

        });
    }

    public void getChatRoomInfo(String chatRoomId, int memberCount, CNChatRoomInfo.ChatRoomMemberOrder order, IChat.CNResultCallback<CNChatRoomInfo> result) {
        // The room ID goes through addAppId, so callers pass the bare ID.
        ChatConnection.getInstance().getChatRoomInfo(ChatManager.addAppId(chatRoomId), memberCount, order, result);
    }

    public void setChatRoomActionListener(IChat.OnChatRoomActionListener chatRoomActionListener) {
        // A null listener is ignored rather than passed on; setConnectStatusListener below
        // forwards null.
        if (chatRoomActionListener != null) {
            ChatConnection.getInstance().setChatRoomActionListener(chatRoomActionListener);
        }
    }

    public void setKickedOfflineListener(IChat.OnKickedOfflineListener mKickedOfflineListener) {

        if (mKickedOfflineListener!=null){
            ChatConnection.getInstance().setKickedOfflineListener(mKickedOfflineListener);
        }
    }

    public void setConnectStatusListener(IChat.OnConnectStatusListener onConnectStatusListener) {
        ChatConnection.getInstance().setConnectStatusListener(onConnectStatusListener);
    }

    /**
     * Returns false when ChatManager has no current user; otherwise it changes that UserInfo
     * object's name and portrait, turning null arguments into empty strings.
     */
    public boolean modifyUserInfo(String nickName, String URL) {


        UserInfo info = ChatManager.getCurrentUser();
        if (info==null){
            return false;
        }else {
            info.setName(nickName==null?"":nickName);
            info.setPortraitUri(Uri.parse(URL==null?"":URL) );
            return true;
        }

    }

    /**
     * Fetches up to count latest messages of a private conversation and converts each to CNMessage
     * in the order returned; a null listener means results and errors are dropped.
     */
    public void getPrivateLatestMessages(String targetId, int count, final IChat.OnLatestMessageListener listener) {

        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, ChatManager.addAppId(targetId), count, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleMessages((List<io.rong.imlib.model.Message>) object);
            }

            public void handleMessages(List<io.rong.imlib.model.Message> messages) {
                List<CNMessage> newMessages = new ArrayList();

                for (io.rong.imlib.model.Message message : messages) {
                    newMessages.add(ChatManager.convertMessage(message));
                }

                if (listener != null) {
                    listener.onSuccess(newMessages);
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
     * Same as getPrivateLatestMessages, but with the chat room conversation type.
     */
    public void getChatRoomLatestMessages(String targetId, int count, final IChat.OnLatestMessageListener listener) {
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.CHATROOM, ChatManager.addAppId(targetId), count, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleMessages((List<io.rong.imlib.model.Message>) object);
            }

            public void handleMessages(List<io.rong.imlib.model.Message> messages) {
                List<CNMessage> newMessages = new ArrayList();

                for (io.rong.imlib.model.Message message : messages) {
                    newMessages.add(ChatManager.convertMessage(message));
                }

                if (listener != null) {
                    listener.onSuccess(newMessages);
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

}
