/*
 * Caches the signed-in User in a single, lazily created instance backed by Storage. getInstance
 * reloads the user from Storage whenever the cached one is null. setUser and the field setters
 * write each change back with Storage.saveUser, which keeps memory and storage in step. A user
 * counts as signed in only when it has a non-empty uuid.
 */
package com.sydarel.newsconference.toolbox.storage;

import android.text.TextUtils;

import com.sydarel.newsconference.bean.User;

public class UserService {

    private static UserService service;

    private User user;

    public static UserService getInstance() {
        if (service == null) {
            service = new UserService();
        }
        if (service.user == null) {
            service.user = Storage.loadUser();
        }
        return service;
    }

    public static String getUid() {
        // Gives an empty string rather than null when no one is signed in.
        return hasLogin() ? UserService.getInstance().getUser().getUuid() : "";
    }

    public static boolean hasLogin() {
        return UserService.getInstance().getUser() != null
                && !TextUtils.isEmpty(UserService.getInstance().getUser().getUuid());
    }

    /**
     * Clears both the cached user and the stored record. Clearing storage matters, because
     * getInstance would otherwise reload the old user.
     */
    public static void logout() {
        if (service == null) {
            service = new UserService();
        }

        if (service.user != null) {
            service.user = null;
        }

        Storage.removeUser();
    }


    private UserService() {
        user = Storage.loadUser();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;

        // 保存到文件
        Storage.saveUser(user);
    }


    // 设置手机电话
    public void setMobile(String mobile) {

        // With no user there is nothing to update. A null mobile is stored as an empty string.
        if (user == null)
            return;

        user.setMobile(mobile==null ? "" : mobile);
        Storage.saveUser(user);
    }

    public void setAvatar(String avatar) {

        if (user == null)
            return;

        user.setAvatar(avatar==null ? "" : avatar);
        Storage.saveUser(user);
    }

    public void setEmail(String email) {

        if (user == null)
            return;

        user.setEmail(email==null ? "" : email);
        Storage.saveUser(user);
    }
}
