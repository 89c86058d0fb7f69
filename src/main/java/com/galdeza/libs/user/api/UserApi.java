package com.galdeza.libs.user.api;

import com.galdeza.libs.user.model.ErrorMessage;
import com.galdeza.libs.user.model.MoreUserData;
import com.galdeza.libs.user.model.TokenEntity;
import com.galdeza.libs.user.model.UserData;
import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.HttpUtils;
import com.galdeza.libs.util.data.okhttpUtil.OkHttpUtils;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Every method builds a new form map and posts it to a fixed endpoint. No map or field of this
 * class is shared between calls. The methods return nothing, so the outcome only reaches the
 * caller through the callback.
 */
public class UserApi {
    /**
     * 第三方登录
     *
     * @param thirdPartyPlat 第三方平台类型
     * @param thirdPartyId   第三方账号ID
     * @param nickName       用户昵称
     * @param gender         性别
     * @param location       所在地
     * @param faceUrl        用户头像
     * @param uuid           设备uuid
     * @param frmId          frmId
     * @param clientPlat     客户平台id
     * @param callback       callback
     * @see #loginIn3rdAndBindMobile(int, String, String, String, String, String, String, String, String, String, String, String, GenericsCallback)
     */
    public static void loginThirdParty(final int thirdPartyPlat, final String thirdPartyId, final String nickName, final String gender, final String location, final String faceUrl, final String uuid, final String frmId, final String clientPlat, GenericsCallback<UserData> callback) {
        Map<String, String> params = new HashMap<>();
        // appId is read from Config on each call, so a changed value applies to the next request.
        // Every method adds it except updateUserFaceById.
        params.put("appId", Config.getAppId());
        // The int platform type is sent as decimal text, so 2 becomes "2". bindThirdParty,
        // loginIn3rdHasMobile and loginIn3rdAndBindMobile convert it the same way.
        params.put("thirdPartyPlat", String.valueOf(thirdPartyPlat));
        params.put("thirdPartyId", thirdPartyId);
        params.put("nickName", nickName);
        params.put("gender", gender);
        params.put("location", location);
        params.put("faceUrl", faceUrl);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/loginIn3rd";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 发送验证码
     *
     * @param mobile     手机号
     * @param clientPlat 客户平台id
     * @param callback   callback
     * @see #sendVerifyCodeForRegistered(String, String, GenericsCallback)
     * @see #sendVerifyCodeForUnRegistered(String, String, GenericsCallback)
     */
    public static void sendVerifyCode(String mobile, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // Takes the same three fields as sendVerifyCodeForRegistered and
        // sendVerifyCodeForUnRegistered. Only the endpoint path differs.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/sendVerifyCode";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 快速登录
     *
     * @param userName         用户名(手机号)
     * @param verificationCode 验证码
     * @param uuid             设备uuid
     * @param frmId            frmId
     * @param clientPlat       客户平台id
     */
    public static void loginInQuickly(String userName, String verificationCode, String uuid, String frmId, String clientPlat, GenericsCallback<UserData> callback) {
        // The phone number is sent under the key userName here, while the verify-code calls send
        // it as mobile.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("userName", userName);
        params.put("verificationCode", verificationCode);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/loginInQuickly";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 发送验证码(未注册)
     *
     * @param mobile     手机号
     * @param clientPlat 客户平台id
     */
    public static void sendVerifyCodeForUnRegistered(String mobile, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/sendVerifyCodeForUnRegistered";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 用户注册
     *
     * @param userName         用户名(手机号)
     * @param pwd              密码
     * @param verificationCode 验证码
     * @param invitationCode   邀请码
     * @param uuid             设备uuid
     * @param frmId            frmId
     * @param clientPlat       客户平台id
     */
    public static void register(String userName, String pwd, String verificationCode, String invitationCode, String uuid, String frmId, String clientPlat, GenericsCallback<UserData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("userName", userName);
        params.put("pwd", pwd);
        params.put("verificationCode", verificationCode);
        params.put("invitationCode", invitationCode);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/register";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 用户登录
     *
     * @param userName   用户名
     * @param pwd        密码
     * @param uuid       设备uuid
     * @param frmId      frmId
     * @param clientPlat 客户平台id
     */
    public static void loginIn(String userName, String pwd, String uuid, String frmId, String clientPlat, GenericsCallback<UserData> callback) {
        // Authenticates with pwd instead of a verification code, and sends the same uuid, frmId
        // and clientPlat fields as loginInQuickly and register.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("userName", userName);
        params.put("pwd", pwd);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/loginIn";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 发送验证码（已注册）
     *
     * @param mobile     手机号
     * @param clientPlat 客户平台id
     */
    public static void sendVerifyCodeForRegistered(String mobile, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/sendVerifyCodeForRegistered";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 更新用户扩展信息
     *
     * @param uid        用户id
     * @param extInfo    扩展信息
     * @param token      用户token
     * @param clientPlat 客户平台id
     */
    public static void updateUserExtInfo(String uid, String extInfo, String token, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // extInfo is sent as one string and is not checked here. Any structure inside it is up to
        // the caller.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("extInfo", extInfo);
        params.put("token", token);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/updateUserExtInfo";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 修改手机
     *
     * @param token            用户token
     * @param uid              用户id
     * @param mobile           手机号
     * @param verificationCode 验证码
     * @param clientPlat       客户平台id
     */
    public static void updateMobileById(String uid, String mobile, String verificationCode, String clientPlat, String token, GenericsCallback<ErrorMessage> callback) {
        // The arguments are uid, mobile, verificationCode, clientPlat, token. token comes last
        // even though the javadoc lists it first. All five are Strings, so a call with them in the
        // wrong order still compiles.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        String url = "https://api.userservice.example/open/api2/user/updateMobileById";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 修改密码
     *
     * @param mobile           手机号
     * @param verificationCode 验证码
     * @param newPwd           新密码
     * @param clientPlat       客户平台id
     */
    public static void updatePwdByMobile(String mobile, String verificationCode, String newPwd, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // Sends no uid or token. The phone number and verification code are the only other fields
        // that go with the new password.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("newPwd", newPwd);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/updatePwdByMobile";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 更新用户头像
     *
     * @param uid          用户id
     * @param file         图片文件
     * @param clientPlat   客户平台id
     * @param token        用户token
     * @param access_token access_token
     */
    public static void updateUserFaceById(String uid, File file, String clientPlat, String token, String access_token, GenericsCallback<TokenEntity> callback) {
        // This call adds no appId and goes through OkHttpUtils as a multipart post instead of
        // HttpUtils. A null file throws NullPointerException at file.getName() before any request
        // is built.
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        params.put("access_token", access_token);
        String url = "https://api.userservice.example/open/api2/user/updateUserFaceById";
        // The image is attached under the field name "face", using the file's own name.
        OkHttpUtils.post().url(url).params(params).addFile("face", file.getName(), file).build().execute(callback);
    }

    /**
     * 读取用户信息
     *
     * @param srcUid     指定用户id
     * @param uid        用户id
     * @param clientPlat 客户平台id
     * @param token      用户token
     * @param callback   callback
     */
    public static void readUserById(String uid, String srcUid, String clientPlat, String token, GenericsCallback<UserData> callback) {
        // uid comes before srcUid in the argument list, although the javadoc lists srcUid first.
        // Both are Strings, so swapping them still compiles.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("srcUid", srcUid);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        String url = "https://api.userservice.example/open/api2/user/readUserById";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 更新用户信息
     *
     * @param uid        用户id
     * @param type       修改类型
     * @param value      修改后的值
     * @param clientPlat 客户平台id
     * @param token      用户token
     * @param callback   callback
     */
    public static void updateUserById(String uid, String type, String value, String clientPlat, String token, GenericsCallback<ErrorMessage> callback) {
        // type and value are passed through as given. Nothing here limits which type names or
        // values are sent.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("type", type);
        params.put("value", value);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        String url = "https://api.userservice.example/open/api2/user/updateUserById";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 用户举报
     *
     * @param clientPlat 客户平台id
     * @param callback   callback
     */
    public static void userReport(String id, String msg, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // No uid or token is sent. Besides appId and clientPlat, the report carries only id and
        // msg.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("id", id);
        params.put("msg", msg);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/userReport";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 绑定第三方id
     *
     * @param uid            用户id
     * @param thirdPartyPlat 第三方登录类型
     * @param thirdPartyId   第三方登录id
     * @param token          用户token
     * @param clientPlat     客户平台id
     * @param callback       callback
     */
    public static void bindThirdParty(String uid, int thirdPartyPlat, String thirdPartyId, String token, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // The endpoint path is bind3rd even though the method is named bindThirdParty. The user's
        // token is required in addition to uid.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);//用户id
        params.put("thirdPartyPlat", String.valueOf(thirdPartyPlat));
        params.put("thirdPartyId", thirdPartyId);
        params.put("token", token);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/bind3rd";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 获取API调用方的access_token
     *
     * @param callback callback
     */
    public static void getToken(String secret, GenericsCallback<TokenEntity> callback) {
        // The secret travels in the form body. The result is a TokenEntity, and updateUserFaceById
        // is the only call here that takes an access_token argument.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("secret", secret);
        String url = "https://api.userservice.example/open/api2/token";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 查询多个用户信息（只提供给服务器调用）
     *
     * @param uid        用户id
     * @param srcUids    需要查询的用户id
     * @param clientPlat 客户平台id
     * @param token      用户token
     * @param callback   callback
     */
    public static void readUsersByIds(String uid, String srcUids, String clientPlat, String token, GenericsCallback<MoreUserData> callback) {
        // All requested ids go in the single srcUids string, which is not split or checked here.
        // The path ends in 4server, and the javadoc limits this call to server-side use.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("srcUids", srcUids);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        String url = "https://api.userservice.example/open/api2/user/readUsersById4server";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 根据email修改密码
     *
     * @param email      用户email
     * @param newPwd     新密码
     * @param clientPlat 客户平台id
     * @param callback   callback
     */
    public static void updatePwdByEmail(String email, String newPwd, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // Sends only email and newPwd besides appId and clientPlat. No verification code, uid or
        // token is included.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("email", email);
        params.put("newPwd", newPwd);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/updatePwdByEmail";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 已绑定手机号的第三方登录
     *
     * @param thirdPartyPlat 第三方平台类型
     * @param thirdPartyId   第三方id
     * @param uuid           设备uuid
     * @param frmId          frmId
     * @param clientPlat     客户平台id
     * @param callback       callback
     */
    public static void loginIn3rdHasMobile(int thirdPartyPlat, String thirdPartyId, String uuid, String frmId, String clientPlat, GenericsCallback<UserData> callback) {
        // Unlike loginThirdParty, this sends no profile fields (nickName, gender, location,
        // faceUrl), only the platform, id and device fields.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("thirdPartyPlat", String.valueOf(thirdPartyPlat));
        params.put("thirdPartyId", thirdPartyId);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/loginIn3rdHasMobile";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 第三方登录并绑定手机号
     * @param thirdPartyPlat   第三方登录类型
     * @param thirdPartyId     第三方登录id
     * @param nickName         昵称
     * @param gender           性别
     * @param location         地址
     * @param faceUrl          头像地址
     * @param uuid             设备uuid
     * @param frmId            frmId
     * @param mobile           手机号
     * @param verificationCode 验证码
     * @param pawd             密码
     * @param clientPlat       客户平台id
     * @param callback         callback
     */
    public static void loginIn3rdAndBindMobile(int thirdPartyPlat, String thirdPartyId, String nickName, String gender, String location, String faceUrl, String uuid, String frmId, String mobile, String verificationCode, String pawd, String clientPlat, GenericsCallback<UserData> callback) {
        // This is the only login call that sends both the third-party fields and mobile with
        // verificationCode.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("thirdPartyPlat", String.valueOf(thirdPartyPlat)); //第三方平台类型
        params.put("thirdPartyId", thirdPartyId);//第三方id
        params.put("nickName", nickName);
        params.put("gender", gender);
        params.put("location", location);
        params.put("faceUrl", faceUrl);
        params.put("uuid", uuid);
        params.put("frmId", frmId);
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        // The password key here is "pawd", while loginIn and register use "pwd". Renaming either
        // key changes the request that is sent.
        params.put("pawd", pawd);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/loginIn3rdAndBindMobile";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 校验验证码
     *
     * @param mobile           手机号
     * @param verificationCode 验证码
     * @param clientPlat       客户平台id
     * @param callback         callback
     */
    public static void checkVerifyCode(String mobile, String verificationCode, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        // Takes the same fields as checkVerifyCodeForUnRegistered. Only the endpoint path differs.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/checkVerifyCode";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 校验验证码(未注册)
     * @param mobile           手机号
     * @param verificationCode 验证码
     * @param clientPlat       客户平台id
     */
    public static void checkVerifyCodeForUnRegistered(String mobile, String verificationCode, String clientPlat, GenericsCallback<ErrorMessage> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("mobile", mobile);
        params.put("verificationCode", verificationCode);
        params.put("clientPlat", clientPlat);
        String url = "https://api.userservice.example/open/api2/user/checkVerifyCodeForUnRegistered";
        HttpUtils.doPostAsyn(url, params, callback);
    }

    /**
     * 修改密码
     *
     * @param uid        用户id
     * @param pwd        旧密码
     * @param newPwd     新密码
     * @param clientPlat 客户平台id
     * @param token      用户token
     * @param callback   callback
     */
    public static void updatePwd(String uid, String pwd, String newPwd, String clientPlat, String token, GenericsCallback<ErrorMessage> callback) {
        // Needs the old pwd and the token. updatePwdByMobile instead sends a mobile with a
        // verification code and has no uid or token.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("uid", uid);
        params.put("pwd", pwd);
        params.put("newPwd", newPwd);
        params.put("clientPlat", clientPlat);
        params.put("token", token);
        String url = "https://api.userservice.example/open/api2/user/updatePwd";
        HttpUtils.doPostAsyn(url, params, callback);
    }
}
