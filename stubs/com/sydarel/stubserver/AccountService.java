/*
 * Stand-in for the account service at api.userservice.example, which com/galdeza/libs/user/api/UserApi
 * posts to (/open/api2/user/..., /open/api2/token). Keeps accounts, tokens and verify codes in memory.
 * Answers {"errorCode":"0","errorMessage":..,"data":..} as the user.model classes parse; a refusal
 * carries another code and the reason. Verify codes are "sent" to OUTBOX, where a test reads them
 * with sentCode(mobileOrEmail).
 */
package com.sydarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService implements StubServer.Service {

    public static final String OK = "0";
    public static final String MISSING_PARAM = "40001";
    public static final String WRONG_CODE = "40002";
    public static final String USER_EXISTS = "40003";
    public static final String NO_USER = "40004";
    public static final String WRONG_PASSWORD = "40010";
    public static final String BAD_TOKEN = "40011";
    public static final String BAD_TYPE = "40012";

    /** The last code sent to each mobile or e-mail address (what its owner would receive). */
    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();

    private static final String[] PROFILE_TYPES = {"nickName", "gender", "location", "faceUrl", "email"};

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Codes sent and not yet used, by mobile or e-mail address. */
    private final Map<String, String> codes = new HashMap<>();
    /** access_token issued by /open/api2/token, by appId. */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** Feedback received by userReport: {id, msg}. */
    private final List<String[]> reports = new ArrayList<>();
    private int nextUid = 10001;

    private static class Account {
        String uid;
        String pwd;
        String mobile;
        String email;
        String nickName;
        String gender;
        String location;
        String faceUrl;
        String extInfo;
        String token;
        byte[] face;
        String faceType;
        /** "plat:id" of the bound third-party accounts. */
        final List<String> thirdParty = new ArrayList<>();
    }

    /** The verify code last sent to this mobile or e-mail address, or null. */
    public static String sentCode(String mobileOrEmail) {
        return OUTBOX.get(mobileOrEmail);
    }

    @Override
    public synchronized void handle(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String prefix = "/open/api2/user/";
        if ("/open/api2/token".equals(path)) {
            reply(exchange, token(params));
        } else if (path.startsWith(prefix + "face/") && "GET".equals(exchange.getRequestMethod())) {
            Account account = accounts.get(path.substring((prefix + "face/").length()));
            if (account == null || account.face == null) {
                StubServer.send(exchange, 404, "no face");
            } else {
                StubServer.send(exchange, 200, account.faceType, account.face);
            }
        } else if ((prefix + "updateUserFaceById").equals(path)) {
            reply(exchange, updateFace(exchange));
        } else if (path.startsWith(prefix)) {
            JsonObject answer = user(path.substring(prefix.length()), params);
            if (answer == null) {
                StubServer.send(exchange, 404, "no endpoint " + path);
            } else {
                reply(exchange, answer);
            }
        } else {
            StubServer.send(exchange, 404, "no endpoint " + path);
        }
    }

    private JsonObject user(String call, Map<String, String> p) {
        if (!"updateUserFaceById".equals(call) && empty(p.get("appId"))) {
            return refuse(MISSING_PARAM, "缺少appId");
        }
        switch (call) {
            case "sendVerifyCode":
                return sendCode(p.get("mobile"));
            case "sendVerifyCodeForRegistered":
                if (!empty(p.get("mobile")) && byLogin(p.get("mobile")) == null) {
                    return refuse(NO_USER, "用户不存在");
                }
                return sendCode(p.get("mobile"));
            case "sendVerifyCodeForUnRegistered":
                if (!empty(p.get("mobile")) && byLogin(p.get("mobile")) != null) {
                    return refuse(USER_EXISTS, "用户已存在");
                }
                return sendCode(p.get("mobile"));
            case "checkVerifyCode":
                return codeMatches(p.get("mobile"), p.get("verificationCode")) ? ok(null) : refuse(WRONG_CODE, "验证码错误");
            case "checkVerifyCodeForUnRegistered":
                if (byLogin(p.get("mobile")) != null) {
                    return refuse(USER_EXISTS, "用户已存在");
                }
                return codeMatches(p.get("mobile"), p.get("verificationCode")) ? ok(null) : refuse(WRONG_CODE, "验证码错误");
            case "register":
                return register(p);
            case "loginIn": {
                Account account = byLogin(p.get("userName"));
                if (account == null) {
                    return refuse(NO_USER, "用户不存在");
                }
                if (account.pwd == null || !account.pwd.equals(p.get("pwd"))) {
                    return refuse(WRONG_PASSWORD, "密码错误");
                }
                return login(account);
            }
            case "loginInQuickly": {
                Account account = byLogin(p.get("userName"));
                if (account == null) {
                    return refuse(NO_USER, "用户不存在");
                }
                if (!useCode(p.get("userName"), p.get("verificationCode"))) {
                    return refuse(WRONG_CODE, "验证码错误");
                }
                return login(account);
            }
            case "loginIn3rd":
                return loginThirdParty(p);
            case "loginIn3rdHasMobile": {
                Account account = byThirdParty(p.get("thirdPartyPlat"), p.get("thirdPartyId"));
                if (account == null || account.mobile == null) {
                    return refuse(NO_USER, "用户不存在");
                }
                return login(account);
            }
            case "loginIn3rdAndBindMobile":
                return loginThirdPartyAndBind(p);
            case "bind3rd": {
                Account account = authorized(p);
                if (account == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                if (empty(p.get("thirdPartyPlat")) || empty(p.get("thirdPartyId"))) {
                    return refuse(MISSING_PARAM, "缺少第三方账号");
                }
                Account bound = byThirdParty(p.get("thirdPartyPlat"), p.get("thirdPartyId"));
                if (bound != null && bound != account) {
                    return refuse(USER_EXISTS, "第三方账号已绑定其他用户");
                }
                if (bound == null) {
                    account.thirdParty.add(p.get("thirdPartyPlat") + ":" + p.get("thirdPartyId"));
                }
                return ok(null);
            }
            case "readUserById": {
                if (authorized(p) == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                Account account = accounts.get(p.get("srcUid"));
                return account == null ? refuse(NO_USER, "用户不存在") : ok(data(account, false));
            }
            case "readUsersById4server": {
                if (authorized(p) == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                JsonArray list = new JsonArray();
                for (String uid : String.valueOf(p.get("srcUids")).split(",")) {
                    Account account = accounts.get(uid.trim());
                    if (account != null) {
                        list.add(data(account, false));
                    }
                }
                return ok(list);
            }
            case "updateUserById":
                return updateUser(p);
            case "updateUserExtInfo": {
                Account account = authorized(p);
                if (account == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                account.extInfo = p.get("extInfo");
                return ok(null);
            }
            case "updateMobileById": {
                Account account = authorized(p);
                if (account == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                Account owner = byLogin(p.get("mobile"));
                if (owner != null && owner != account) {
                    return refuse(USER_EXISTS, "手机号已被使用");
                }
                if (!useCode(p.get("mobile"), p.get("verificationCode"))) {
                    return refuse(WRONG_CODE, "验证码错误");
                }
                account.mobile = p.get("mobile");
                return ok(null);
            }
            case "updatePwd": {
                Account account = authorized(p);
                if (account == null) {
                    return refuse(BAD_TOKEN, "token无效");
                }
                if (account.pwd != null && !account.pwd.equals(p.get("pwd"))) {
                    return refuse(WRONG_PASSWORD, "原密码错误");
                }
                return setPassword(account, p.get("newPwd"));
            }
            case "updatePwdByMobile": {
                Account account = byLogin(p.get("mobile"));
                if (account == null) {
                    return refuse(NO_USER, "用户不存在");
                }
                if (!useCode(p.get("mobile"), p.get("verificationCode"))) {
                    return refuse(WRONG_CODE, "验证码错误");
                }
                return setPassword(account, p.get("newPwd"));
            }
            case "updatePwdByEmail": {
                Account account = byLogin(p.get("email"));
                return account == null ? refuse(NO_USER, "用户不存在") : setPassword(account, p.get("newPwd"));
            }
            case "userReport":
                if (empty(p.get("msg"))) {
                    return refuse(MISSING_PARAM, "内容不能为空");
                }
                reports.add(new String[]{p.get("id"), p.get("msg")});
                return ok(null);
            default:
                return null;
        }
    }

    private JsonObject token(Map<String, String> p) {
        if (empty(p.get("appId")) || empty(p.get("secret"))) {
            return refuse(MISSING_PARAM, "缺少appId或secret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(p.get("appId"), token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    private JsonObject sendCode(String to) {
        if (empty(to)) {
            return refuse(MISSING_PARAM, "缺少手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        OUTBOX.put(to, code);
        return ok(null);
    }

    private boolean codeMatches(String to, String code) {
        return to != null && code != null && code.equals(codes.get(to));
    }

    /** A matching code is good for one change only. */
    private boolean useCode(String to, String code) {
        if (!codeMatches(to, code)) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private JsonObject register(Map<String, String> p) {
        String userName = p.get("userName");
        if (empty(userName) || empty(p.get("pwd"))) {
            return refuse(MISSING_PARAM, "缺少用户名或密码");
        }
        if (byLogin(userName) != null) {
            return refuse(USER_EXISTS, "用户已存在");
        }
        // a phone number proves itself by the code sent to it; the app's e-mail form asks for none
        if (!userName.contains("@") && !useCode(userName, p.get("verificationCode"))) {
            return refuse(WRONG_CODE, "验证码错误");
        }
        Account account = newAccount();
        if (userName.contains("@")) {
            account.email = userName;
        } else {
            account.mobile = userName;
        }
        account.pwd = p.get("pwd");
        account.nickName = userName;
        return login(account);
    }

    private JsonObject loginThirdParty(Map<String, String> p) {
        if (empty(p.get("thirdPartyPlat")) || empty(p.get("thirdPartyId"))) {
            return refuse(MISSING_PARAM, "缺少第三方账号");
        }
        Account account = byThirdParty(p.get("thirdPartyPlat"), p.get("thirdPartyId"));
        if (account == null) {
            account = newAccount();
            account.thirdParty.add(p.get("thirdPartyPlat") + ":" + p.get("thirdPartyId"));
            setProfile(account, p);
        }
        return login(account);
    }

    private JsonObject loginThirdPartyAndBind(Map<String, String> p) {
        if (empty(p.get("thirdPartyPlat")) || empty(p.get("thirdPartyId")) || empty(p.get("mobile"))) {
            return refuse(MISSING_PARAM, "缺少第三方账号或手机号");
        }
        Account bound = byThirdParty(p.get("thirdPartyPlat"), p.get("thirdPartyId"));
        Account account = byLogin(p.get("mobile"));
        if (bound != null && bound != account) {
            return refuse(USER_EXISTS, "第三方账号已绑定其他用户");
        }
        if (!useCode(p.get("mobile"), p.get("verificationCode"))) {
            return refuse(WRONG_CODE, "验证码错误");
        }
        if (account == null) {
            account = newAccount();
            account.mobile = p.get("mobile");
            account.pwd = p.get("pawd");
            setProfile(account, p);
        }
        if (bound == null) {
            account.thirdParty.add(p.get("thirdPartyPlat") + ":" + p.get("thirdPartyId"));
        }
        return login(account);
    }

    private JsonObject updateUser(Map<String, String> p) {
        Account account = authorized(p);
        if (account == null) {
            return refuse(BAD_TOKEN, "token无效");
        }
        String type = p.get("type");
        String value = p.get("value");
        if ("email".equals(type)) {
            Account owner = byLogin(value);
            if (owner != null && owner != account) {
                return refuse(USER_EXISTS, "邮箱已被使用");
            }
        }
        for (String profileType : PROFILE_TYPES) {
            if (profileType.equals(type)) {
                Map<String, String> change = new HashMap<>();
                change.put(type, value);
                setProfile(account, change);
                return ok(data(account, false));
            }
        }
        return refuse(BAD_TYPE, "不支持的修改类型");
    }

    private JsonObject updateFace(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> types = new HashMap<>();
        multipart(exchange, p, files, types);
        Account account = authorized(p);
        if (account == null || !accessTokens.containsValue(p.get("access_token"))) {
            return refuse(BAD_TOKEN, "token无效");
        }
        if (files.get("face") == null || files.get("face").length == 0) {
            return refuse(MISSING_PARAM, "缺少头像文件");
        }
        account.face = files.get("face");
        account.faceType = types.get("face");
        // the image is served back here (GET face/<uid>); the time stamp gives each upload a new address
        account.faceUrl = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/api.userservice.example/open/api2/user/face/" + account.uid + "?v=" + System.nanoTime();
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("faceUrl", account.faceUrl);
        return ok(data);
    }

    private JsonObject setPassword(Account account, String pwd) {
        if (empty(pwd)) {
            return refuse(MISSING_PARAM, "新密码不能为空");
        }
        account.pwd = pwd;
        return ok(null);
    }

    private void setProfile(Account account, Map<String, String> p) {
        if (p.containsKey("nickName")) account.nickName = p.get("nickName");
        if (p.containsKey("gender")) account.gender = p.get("gender");
        if (p.containsKey("location")) account.location = p.get("location");
        if (p.containsKey("faceUrl")) account.faceUrl = p.get("faceUrl");
        if (p.containsKey("email")) account.email = p.get("email");
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        accounts.put(account.uid, account);
        return account;
    }

    /** Each login opens a new session: the earlier token stops working. */
    private JsonObject login(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return ok(data(account, true));
    }

    /** The account of uid, when token is its current session token. */
    private Account authorized(Map<String, String> p) {
        Account account = accounts.get(p.get("uid"));
        return account != null && account.token != null && account.token.equals(p.get("token")) ? account : null;
    }

    /** By mobile or e-mail address. */
    private Account byLogin(String name) {
        if (empty(name)) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.mobile) || name.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account byThirdParty(String plat, String id) {
        for (Account account : accounts.values()) {
            if (account.thirdParty.contains(plat + ":" + id)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject data(Account account, boolean withToken) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("nickName", account.nickName);
        data.addProperty("gender", account.gender);
        data.addProperty("location", account.location);
        data.addProperty("faceUrl", account.faceUrl);
        data.addProperty("mobile", account.mobile);
        data.addProperty("email", account.email);
        if (withToken) {
            data.addProperty("token", account.token);
        }
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = refuse(OK, "成功");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject refuse(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorMessage", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        StubServer.send(exchange, 200, answer.toString());
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    /** Reads a multipart/form-data body: text parts into params, file parts into files and types. */
    private static void multipart(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files,
                                  Map<String, String> types) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        if (!contentType.startsWith("multipart/form-data") || at < 0) {
            return;
        }
        byte[] body = StubServer.read(exchange.getRequestBody());
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, boundary, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // less the CRLF before the boundary
            String name = headerValue(headers, "name=\"");
            if (headerValue(headers, "filename=\"") != null) {
                files.put(name, content);
                String type = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                types.put(name, type == null ? "application/octet-stream" : type);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(key);
        // "name=" also occurs inside "filename=": take the one not preceded by "file"
        while (at > 0 && key.startsWith("name") && headers.startsWith("file", at - 4)) {
            at = headers.indexOf(key, at + 1);
        }
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
