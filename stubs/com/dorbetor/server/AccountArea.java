/*
 * Part of the stand-in for the app's server: accounts. Log-in by phone and password (/login/),
 * SMS codes (/sendcode/: a 6-digit code per phone, valid 5 minutes, one per minute; the code is
 * printed instead of texted, and lastCode() hands it to tests), log-in or sign-up by code
 * (/identifycode/: a new phone gets a new user) and third-party log-in (/third_login/: the user
 * of a (platform, open_id) is created or updated). Every log-in sets a session cookie. Users are
 * kept in the store; passwords only as salted SHA-256. The logged-in user changes the profile
 * (/modify/: multipart, only the fields sent, and an avatar image, kept in the server's files
 * folder and served under /avator/) and the password (/modifypasswd/: the old one must match).
 */
package com.dorbetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountArea {

    public static final int WRONG_PASSWORD = 411;
    public static final int BAD_PHONE = 412;
    public static final int PHONE_TAKEN = 413;
    public static final int TOO_SOON = 414;
    public static final int WRONG_CODE = 415;
    public static final int CODE_EXPIRED = 416;
    public static final int NO_USER = 417;
    public static final int BAD_REQUEST = 418;
    public static final int NOT_LOGGED_IN = 419;

    public static final long CODE_LIFETIME = 5 * 60 * 1000L;
    static final long CODE_INTERVAL = 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("1[34578][0-9]{9}");
    private static final Pattern EXTENSION = Pattern.compile(".*(\\.[A-Za-z0-9]{1,5})$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Map<StandInServer, AccountArea> areas = new ConcurrentHashMap<>();

    private final StandInServer server;
    private final Store store;
    /** phone -> {code, sentAt} */
    private final Map<String, long[]> codes = new ConcurrentHashMap<>();

    private AccountArea(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StandInServer server) {
        AccountArea area = new AccountArea(server);
        areas.put(server, area);
        server.route("POST", "/login/", area::login);
        server.route("POST", "/sendcode/", area::sendCode);
        server.route("POST", "/identifycode/", area::identifyCode);
        server.route("POST", "/third_login/", area::thirdLogin);
        server.route("POST", "/modify/", area::modify);
        server.route("POST", "/modifypasswd/", area::modifyPassword);
        server.route("GET", "/avator/*", area::avator);
    }

    /** The last code the server sent to the phone, or null. */
    public static String lastCode(StandInServer server, String phone) {
        long[] sent = areas.get(server).codes.get(phone);
        return sent == null ? null : String.format("%06d", sent[0]);
    }

    /** The stored user with this id, or null (for other areas). */
    public static JsonObject userById(StandInServer server, int id) {
        return areas.get(server).find("id", String.valueOf(id));
    }

    /** The user whose session cookie the call carries, or null (for other areas). */
    public static JsonObject sessionUser(StandInServer server, StandInServer.Call call) {
        String session = call.cookie("sessionid");
        JsonElement id = session == null ? null : server.store().map("sessions").get(session);
        return id == null ? null : userById(server, id.getAsInt());
    }

    /** The reply shape of a user: id, name, avator, signature, sex, phone. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "name", "avator", "signature", "sex", "phone"}) {
            out.add(key, user.get(key));
        }
        return out;
    }

    public static String hash(String password, String salt) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the user's password, stored salted and hashed. */
    public static void setPassword(JsonObject user, String password) {
        String salt = Long.toHexString(RANDOM.nextLong());
        user.addProperty("salt", salt);
        user.addProperty("password", hash(password, salt));
    }

    private void login(StandInServer.Call call) throws IOException {
        JsonObject body = call.json();
        String phone = string(body, "name");
        String password = string(body, "password");
        synchronized (store) {
            JsonObject user = phone == null ? null : find("phone", phone);
            if (user == null) {
                call.reply(StandInServer.error(NO_USER, "用户不存在"));
            } else if (password == null || !user.has("password") || user.get("password").isJsonNull()
                    || !hash(password, user.get("salt").getAsString()).equals(user.get("password").getAsString())) {
                call.reply(StandInServer.error(WRONG_PASSWORD, "用户密码不对"));
            } else {
                loggedIn(call, user);
            }
        }
    }

    private void sendCode(StandInServer.Call call) throws IOException {
        JsonObject body = call.json();
        String phone = string(body, "phone");
        boolean regist = body.has("regist") && body.get("regist").getAsBoolean();
        long[] last = phone == null ? null : codes.get(phone);
        if (phone == null || !PHONE.matcher(phone).matches()) {
            call.reply(StandInServer.error(BAD_PHONE, "手机号格式不正确"));
        } else if (regist && find("phone", phone) != null) {
            call.reply(StandInServer.error(PHONE_TAKEN, "该手机号已注册"));
        } else if (last != null && server.now() - last[1] < CODE_INTERVAL) {
            call.reply(StandInServer.error(TOO_SOON, "验证码发送太频繁，请稍后再试"));
        } else {
            long code = RANDOM.nextInt(1000000);
            codes.put(phone, new long[]{code, server.now()});
            System.out.println("[stand-in server] SMS code for " + phone + ": " + String.format("%06d", code));
            call.reply(StandInServer.ok(null));
        }
    }

    private void identifyCode(StandInServer.Call call) throws IOException {
        JsonObject body = call.json();
        String phone = string(body, "phone");
        String code = string(body, "code");
        long[] sent = phone == null ? null : codes.get(phone);
        if (sent == null || code == null || !String.format("%06d", sent[0]).equals(code.trim())) {
            call.reply(StandInServer.error(WRONG_CODE, "验证码错误"));
        } else if (server.now() - sent[1] > CODE_LIFETIME) {
            codes.remove(phone);
            call.reply(StandInServer.error(CODE_EXPIRED, "验证码已过期"));
        } else {
            codes.remove(phone);
            synchronized (store) {
                JsonObject user = find("phone", phone);
                if (user == null) {
                    user = newUser();
                    user.addProperty("phone", phone);
                }
                loggedIn(call, user);
            }
        }
    }

    private void thirdLogin(StandInServer.Call call) throws IOException {
        JsonObject body = call.json();
        String platform = string(body, "platform");
        String openId = string(body, "open_id");
        if (platform == null || openId == null || openId.isEmpty()) {
            call.reply(StandInServer.error(BAD_REQUEST, "缺少 platform 或 open_id"));
            return;
        }
        synchronized (store) {
            JsonObject user = find("third", platform + ":" + openId);
            if (user == null) {
                user = newUser();
                user.addProperty("third", platform + ":" + openId);
            }
            for (String key : new String[]{"name", "avator", "signature"}) {
                if (string(body, key) != null) {
                    user.addProperty(key, string(body, key));
                }
            }
            if (string(body, "sex") != null) {
                user.addProperty("sex", Integer.parseInt(string(body, "sex")));
            }
            loggedIn(call, user);
        }
    }

    private void modify(StandInServer.Call call) throws IOException {
        MultipartForm form = new MultipartForm(call);
        synchronized (store) {
            JsonObject user = loggedInUser(call, form.fields.get("user_id"));
            if (user == null) {
                return;
            }
            for (String key : new String[]{"name", "signature"}) {
                if (form.fields.containsKey(key)) {
                    user.addProperty(key, form.fields.get(key));
                }
            }
            if (form.fields.containsKey("sex")) {
                user.addProperty("sex", Integer.parseInt(form.fields.get("sex").trim()));
            }
            if (form.fields.containsKey("password")) {
                setPassword(user, form.fields.get("password"));
            }
            if (!form.files.isEmpty()) {
                MultipartForm.FilePart image = form.files.get(0);
                Matcher extension = EXTENSION.matcher(image.fileName);
                String name = "avator_" + user.get("id").getAsInt() + "_" + server.now() + (extension.matches() ? extension.group(1) : "");
                Files.write(new File(store.folder("avator"), name).toPath(), image.data);
                user.addProperty("avator", "http://" + call.header("Host") + "/avator/" + name);
            }
            store.save();
            call.reply(StandInServer.ok(publicUser(user)));
        }
    }

    private void modifyPassword(StandInServer.Call call) throws IOException {
        JsonObject body = call.json();
        String oldPassword = string(body, "oldpasswd");
        String newPassword = string(body, "newpasswd");
        synchronized (store) {
            JsonObject user = loggedInUser(call, string(body, "user_id"));
            if (user == null) {
                return;
            }
            if (oldPassword == null || !user.has("password") || user.get("password").isJsonNull()
                    || !hash(oldPassword, user.get("salt").getAsString()).equals(user.get("password").getAsString())) {
                call.reply(StandInServer.error(WRONG_PASSWORD, "原密码不对"));
            } else if (newPassword == null || newPassword.isEmpty()) {
                call.reply(StandInServer.error(BAD_REQUEST, "缺少新密码"));
            } else {
                setPassword(user, newPassword);
                store.save();
                call.reply(StandInServer.ok(publicUser(user)));
            }
        }
    }

    /** Serves an avatar kept by modify. */
    private void avator(StandInServer.Call call) throws IOException {
        File file = new File(store.folder("avator"), new File(call.path()).getName());
        if (!file.isFile()) {
            call.reply(404, StandInServer.error(404, "no such file"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        call.reply(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /**
     * The user of the call's session if it is the user the call names; otherwise replies with an
     * error and gives null.
     */
    private JsonObject loggedInUser(StandInServer.Call call, String userId) throws IOException {
        JsonObject user = sessionUser(server, call);
        if (user == null || !user.get("id").getAsString().equals(userId)) {
            call.reply(StandInServer.error(NOT_LOGGED_IN, "请先登录"));
            return null;
        }
        return user;
    }

    private JsonObject newUser() {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        user.add("name", null);
        user.add("avator", null);
        user.add("signature", null);
        user.addProperty("sex", -1);
        user.add("phone", null);
        store.list("users").add(user);
        return user;
    }

    /** Opens a session for the user, saves the store and replies with the user. */
    private void loggedIn(StandInServer.Call call, JsonObject user) throws IOException {
        String session = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        store.map("sessions").addProperty(session, user.get("id").getAsInt());
        store.save();
        call.setCookie("sessionid", session, 30 * 24 * 3600);
        call.reply(StandInServer.ok(publicUser(user)));
    }

    private JsonObject find(String key, String value) {
        synchronized (store) {
            JsonArray users = store.list("users");
            for (JsonElement element : users) {
                JsonObject user = element.getAsJsonObject();
                JsonElement field = user.get(key);
                if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                    return user;
                }
            }
            return null;
        }
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
