/*
 * Part of the stand-in backend (see StandInServer): users, passwords, bearer tokens, SMS codes (kept
 * here for runs and tests to read, never sent) and the account endpoints: Token, api/User/Diagnose,
 * Me and {id}, the SMS codes, Register, RetrievePassword and the app's version info. Seeded from
 * seed-accounts.json. WeChat cannot be reached, so a WeChat auth code stands for the WeChat account.
 */
package com.daltavik.android.officeasy.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {

    /** Seconds a bearer token is good for, as the Token answer says. */
    static final long TOKEN_SECONDS = 14 * 24 * 3600;

    private final StandInServer server;
    private final JsonObject seed = StandInServer.seed("seed-accounts.json").getAsJsonObject();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();   // user id -> password
    private final Map<String, String> tokens = new HashMap<>();      // bearer token -> user id
    private final Map<String, Long> expires = new HashMap<>();       // bearer token -> end, ms
    private final Map<String, String> wechat = new HashMap<>();      // WeChat code -> user id
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // phone -> last SMS code
    private final Random random = new Random();

    public Accounts(StandInServer server) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("Users")) {
            JsonObject user = e.getAsJsonObject().getAsJsonObject("User").deepCopy();
            users.add(user);
            passwords.put(id(user), e.getAsJsonObject().get("Password").getAsString());
        }
    }

    public void register() {
        server.route("POST", "Token", this::token);
        server.route("GET", "api/User/Diagnose", call -> {
            JsonObject o = new JsonObject();
            o.addProperty("ReLogin", call.token == null || byToken(call.token) == null);
            return o;
        });
        server.route("GET", "api/User/Me", StandInServer.Call::me);
        server.route("GET", "api/User/{id}", call -> {
            call.me();
            JsonObject user = byId(call.param("id"));
            if (user == null) {
                throw StandInServer.Reply.message("用户不存在");
            }
            return user;
        });
        server.route("GET", "api/SMS/RegisterCode", call -> {
            String phone = phone(call.param("PhoneNumber"));
            if (byPhone(phone) != null) {
                throw StandInServer.Reply.message("该手机号已注册");
            }
            return sendCode(phone);
        });
        server.route("POST", "api/User/Register", call -> {
            JsonObject body = call.json();
            String phone = phone(str(body, "PhoneNumber"));
            if (byPhone(phone) != null) {
                throw StandInServer.Reply.message("该手机号已注册");
            }
            String password = password(str(body, "Password"));
            code(phone, str(body, "SecurityCode"));
            JsonObject user = newUser();
            user.addProperty("Name", phone);
            user.addProperty("MobileNumber", phone);
            user.addProperty("NickName", "用户" + phone.substring(7));
            passwords.put(id(user), password);
            return null;
        });
        server.route("GET", "api/SMS/RetrievePasswordCode", call -> {
            String phone = phone(call.param("PhoneNumber"));
            if (byPhone(phone) == null) {
                throw StandInServer.Reply.message("该手机号未注册");
            }
            return sendCode(phone);
        });
        server.route("POST", "api/User/RetrievePassword", call -> {
            JsonObject body = call.json();
            String phone = phone(str(body, "PhoneNumber"));
            JsonObject user = byPhone(phone);
            if (user == null) {
                throw StandInServer.Reply.message("该手机号未注册");
            }
            String password = password(str(body, "Password"));
            code(phone, str(body, "SecurityCode"));
            setPassword(user, password);
            return null;
        });
        // Type 0: a code to the signed-in user's own number; 1: to a new number no one else has.
        server.route("GET", "api/SMS/UpdatePhoneNumberCode", call -> {
            JsonObject me = call.me();
            String phone = phone(call.param("PhoneNumber"));
            JsonObject owner = byPhone(phone);
            if (call.intParam("Type", 1) == 0 ? owner != me : owner != null && owner != me) {
                throw StandInServer.Reply.message(owner == null ? "手机号与当前账号不符" : "该手机号已被其他账号使用");
            }
            return sendCode(phone);
        });
        server.route("GET", "api/Version/AndroidVersionInfo", call -> version());
    }

    /** OAuth password grant; username "wxcode" with a WeChat auth code as the password signs in by WeChat. */
    private Object token(StandInServer.Call call) {
        if (!"password".equals(call.param("grant_type"))) {
            throw tokenError("unsupported_grant_type", "不支持的授权类型");
        }
        String username = call.param("username");
        String password = call.param("password");
        JsonObject user;
        if ("wxcode".equals(username)) {
            if (password == null || password.isEmpty()) {
                throw tokenError("invalid_grant", "微信授权失败，请重试");
            }
            // Here an auth code stands for one fixed WeChat account, so signing in again needs the
            // same code. Real WeChat codes are single-use and new on each sign-in, while the
            // OpenId stays the same.
            String id = wechat.get(password);
            user = id == null ? null : byId(id);
            if (user == null) {
                user = newUser();
                user.addProperty("NickName", "微信用户");
                bindWechat(user, password);
            }
        } else {
            user = byPhone(username);
            if (user == null || !checkPassword(user, password)) {
                throw tokenError("invalid_grant", "用户名或密码不正确");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", issueToken(user));
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("userName", str(user, "Name"));
        return o;
    }

    private static StandInServer.Reply tokenError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new StandInServer.Reply(400, o);
    }

    /** The version info the stand-in announces (GET api/Version/AndroidVersionInfo); a run may publish a newer one in it. */
    public JsonObject version() {
        return seed.getAsJsonObject("Version");
    }

    /** A new bearer token for user, as the Token endpoint gives. */
    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(user));
        expires.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return token;
    }

    /** The user a live bearer token belongs to, or null. */
    public synchronized JsonObject byToken(String token) {
        Long end = expires.get(token);
        return end == null || end < System.currentTimeMillis() ? null : byId(tokens.get(token));
    }

    public synchronized JsonObject byId(String id) {
        for (JsonObject user : users) {
            if (id(user).equals(id)) {
                return user;
            }
        }
        return null;
    }

    public synchronized JsonObject byPhone(String phone) {
        for (JsonObject user : users) {
            if (phone != null && phone.equals(str(user, "MobileNumber"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> all() {
        return new ArrayList<>(users);
    }

    public synchronized boolean checkPassword(JsonObject user, String password) {
        return password != null && password.equals(passwords.get(id(user)));
    }

    public synchronized void setPassword(JsonObject user, String password) {
        passwords.put(id(user), password);
    }

    /** The last SMS code sent to phone (what the user would read on the phone), or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Uses up the code sent to phone; a missing or wrong code answers 400. */
    public void code(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            throw StandInServer.Reply.message("验证码错误或已过期");
        }
        codes.remove(phone);
    }

    /** Binds the WeChat account that the auth code stands for to user. */
    public synchronized void bindWechat(JsonObject user, String authCode) {
        // Only the same code string counts as the same WeChat account. With real codes, one
        // account binding a second time would arrive with a new code.
        if (wechat.containsKey(authCode)) {
            throw StandInServer.Reply.message("该微信号已绑定其他账号");
        }
        wechat.put(authCode, id(user));
        JsonObject login = new JsonObject();
        login.addProperty("Id", UUID.randomUUID().toString());
        login.addProperty("OpenId", "o" + authCode);
        login.addProperty("UnionId", "u" + authCode);
        user.getAsJsonArray("ThirdPartyLogins").add(login);
        user.addProperty("IsWxBinded", true);
    }

    private Object sendCode(String phone) {
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    /** A user with no phone, company or project yet: the seed's second user (who has none) with its own fields cleared. */
    private JsonObject newUser() {
        JsonObject user = seed.getAsJsonArray("Users").get(1).getAsJsonObject().getAsJsonObject("User").deepCopy();
        for (String key : new String[]{"NickName", "Name", "MobileNumber", "Gender"}) {
            user.add(key, null);
        }
        user.addProperty("Id", UUID.randomUUID().toString());
        synchronized (this) {
            users.add(user);
        }
        return user;
    }

    static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw StandInServer.Reply.message("手机号格式不正确");
        }
        return phone;
    }

    static String password(String password) {
        if (password == null || password.length() < 6) {
            throw StandInServer.Reply.message("密码至少需要6位");
        }
        return password;
    }

    static String id(JsonObject user) {
        return user.get("Id").getAsString();
    }

    /** A string member of o, null when absent or JSON null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
