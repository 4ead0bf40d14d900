package com.renlara.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's account server (a sign-in service that cannot be had): a plain in-memory HTTP
 * server on 127.0.0.1 answering the SDK's task URLs. Every request is a signed JSON POST; every answer
 * is {"code":..,"message":..,"data":..} with HTTP 200. Users, codes, tokens, reports and orders live in
 * memory only. Switches and appKey come from the class path file com/renlara/server/server.properties.
 */
public class AccountServer {

    private interface Op {
        Object run(JsonObject p) throws Fail;
    }

    /** 业务错误，code 即返回给客户端的错误码 */
    private static final class Fail extends Exception {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class User {
        long userId;
        String userName, password, telephone, sdkToken, abstractToken, sdkLoginToken, gameUserId;
        int userType, accountType, age, verified;
    }

    private static final int SIGN = 1000, WRONG_PWD = 1001, NO_USER = 1002, USER_EXISTS = 1003, BAD_CODE = 1004,
            PHONE_BOUND = 1005, BAD_TOKEN = 1006, BAD_PARAM = 1007, BAD_ID = 1008;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(0, "未知错误");
        MESSAGES.put(1, "网络连接失败");
        MESSAGES.put(SIGN, "签名错误");
        MESSAGES.put(WRONG_PWD, "账号或密码错误");
        MESSAGES.put(NO_USER, "账号不存在");
        MESSAGES.put(USER_EXISTS, "账号已存在");
        MESSAGES.put(BAD_CODE, "验证码错误");
        MESSAGES.put(PHONE_BOUND, "手机号已被绑定");
        MESSAGES.put(BAD_TOKEN, "登录已失效");
        MESSAGES.put(BAD_PARAM, "参数错误");
        MESSAGES.put(BAD_ID, "身份信息有误");
        MESSAGES.put(1009, "订单不存在");
    }

    /** Switch values answered by the init/config endpoint (relative URLs get the base URL prefixed). */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** Recorded event reports, "sessionId:actionType:userId". */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    /** Created orders (orderId, orderInfo, userId, appId, cpOrderId, productId, productName, amount, status, time...). */
    public final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Op> routes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();          // telephone -> latest code
    private final Map<String, String> oneClickTokens = new HashMap<>(); // telephone -> oneClickLoginToken
    private final Map<String, Long> tickets = new HashMap<>();          // change-binding uuid -> userId
    private String appKey;
    private long nextUserId = 100001;
    private long nextOrderId = 1;
    private HttpServer server;
    private ExecutorService executor;

    public AccountServer() {
        Properties props = new Properties();
        try (InputStream in = AccountServer.class.getResourceAsStream("server.properties")) {
            if (in == null) throw new IllegalStateException("com/renlara/server/server.properties missing");
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            String value = props.getProperty(key).trim();
            setSwitch(key, "true".equals(value) || "false".equals(value) ? (Object) Boolean.valueOf(value) : value);
        }
        String r = "user-sdk/road7/";
        routes.put(r + "init/config", this::config);
        routes.put(r + "user/cn/register", this::register);
        routes.put(r + "user/silence/register", this::silenceRegister);
        routes.put(r + "user/login", this::login);
        routes.put(r + "user/token/login", this::tokenLogin);
        routes.put(r + "user/visitor/account/upgrade", this::upgrade);
        routes.put(r + "user/contact/bind/v2", this::bindContact);
        routes.put("user-service/road7/user/one/click/login/decrypt", this::decrypt);
        routes.put(r + "verify/code/send", this::sendCode);
        routes.put(r + "verify/code/send/v2", this::sendCode2);
        routes.put(r + "verify/code/check", this::checkCode);
        routes.put(r + "verify/code/check/v2", this::checkCode2);
        routes.put(r + "user/event/report", this::report);
        routes.put(r + "user/contact/query", this::queryContact);
        routes.put(r + "user/password/reset", this::resetPassword);
        routes.put(r + "user/password/change", this::changePassword);
        routes.put(r + "user/contact/change", this::changeContact);
        routes.put(r + "user/real/name/auth", this::realNameAuth);
        routes.put(r + "order/create", this::createOrder);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread t = new Thread(task, "account-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** The latest code sent to telephone, or null. */
    public synchronized String lastCode(String telephone) {
        return codes.get(telephone);
    }

    /** Changes one switch (or appKey) for a run or a test. */
    public synchronized void setSwitch(String key, Object value) {
        if ("appKey".equals(key)) appKey = String.valueOf(value);
        else settings.put(key, value);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            // Any GET whose path ends in .html gets a page built on the spot that just names the
            // path. A real account service would serve actual page content instead.
            if ("GET".equals(method) && path.endsWith(".html")) {
                send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + path + "</title></head><body><p>本地账号服务页面：" + path + "</p></body></html>");
                return;
            }
            Op op = routes.get(path.startsWith("/") ? path.substring(1) : path);
            if (op == null || !"POST".equals(method)) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    JsonElement json = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                    if (!json.isJsonObject()) throw new Fail(BAD_PARAM);
                    JsonObject params = json.getAsJsonObject();
                    checkSign(params);
                    Object data = op.run(params);
                    answer.put("code", 200);
                    answer.put("message", "success");
                    answer.put("data", data == null ? new LinkedHashMap<String, Object>() : data);
                } catch (Fail f) {
                    answer.put("code", f.code);
                    answer.put("message", MESSAGES.get(f.code));
                    answer.put("data", null);
                } catch (RuntimeException e) { // malformed JSON or a value of the wrong type
                    answer.put("code", BAD_PARAM);
                    answer.put("message", MESSAGES.get(BAD_PARAM));
                    answer.put("data", null);
                }
                body = gson.toJson(answer);
            }
            send(exchange, 200, "application/json; charset=utf-8", body);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- sign & params

    /** keys sorted, non-null values as their raw JSON text, "k=v&...&key=appKey", MD5 lowercase hex. */
    private void checkSign(JsonObject p) throws Fail {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            JsonElement v = e.getValue();
            if ("sign".equals(e.getKey()) || v == null || v.isJsonNull()) continue;
            sorted.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (s.length() > 0) s.append('&');
            s.append(e.getKey()).append('=').append(e.getValue());
        }
        s.append("&key=").append(appKey);
        String sign = str(p, "sign");
        if (sign == null || !md5(s.toString()).equals(sign)) throw new Fail(SIGN);
    }

    private static String str(JsonObject p, String key) {
        JsonElement v = p.get(key);
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static String required(JsonObject p, String key) throws Fail {
        String v = str(p, key);
        if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM);
        return v;
    }

    private static long number(JsonObject p, String key) throws Fail {
        try {
            return Long.parseLong(required(p, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- users

    private User user(JsonObject p) throws Fail {
        User u = users.get(number(p, "userId"));
        if (u == null) throw new Fail(NO_USER);
        return u;
    }

    /** By userName, or else by bound telephone. */
    private User find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (User u : users.values()) if (name.equals(u.userName)) return u;
        return byPhone(name);
    }

    private User byPhone(String telephone) {
        for (User u : users.values()) if (telephone != null && telephone.equals(u.telephone)) return u;
        return null;
    }

    private User newUser(String name, String password, String telephone, int userType, int accountType) {
        User u = new User();
        u.userId = nextUserId++;
        u.userName = name;
        u.password = password == null ? null : md5(password);
        u.telephone = telephone;
        u.userType = userType;
        u.accountType = accountType;
        u.abstractToken = UUID.randomUUID().toString().replace("-", "");
        u.gameUserId = "G" + u.userId;
        users.put(u.userId, u);
        return u;
    }

    private String uniqueName(String prefix) {
        String name;
        do name = prefix + digits(6); while (find(name) != null);
        return name;
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    /** Issues new tokens and answers the UserInfo JSON. */
    private Map<String, Object> signIn(User u, boolean created) {
        u.sdkToken = UUID.randomUUID().toString().replace("-", "");
        u.sdkLoginToken = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", u.userId);
        info.put("gameUserId", u.gameUserId);
        info.put("userName", u.userName);
        info.put("sdkToken", u.sdkToken);
        info.put("abstractToken", u.abstractToken);
        info.put("sdkLoginToken", u.sdkLoginToken);
        info.put("age", u.age);
        info.put("verified", u.verified);
        info.put("telephone", u.telephone);
        info.put("userType", u.userType);
        info.put("accountType", u.accountType);
        info.put("firstLogin", created ? 1 : 0);
        return info;
    }

    private void checkCode(String telephone, String code) throws Fail {
        if (telephone == null || code == null || !code.equals(codes.get(telephone))) throw new Fail(BAD_CODE);
    }

    // ---------------------------------------------------------------- endpoints

    private Object config(JsonObject p) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            Object v = e.getValue();
            boolean relative = v instanceof String && e.getKey().toLowerCase().endsWith("url") && !((String) v).contains("://");
            data.put(e.getKey(), relative ? getBaseUrl() + v : v);
        }
        return data;
    }

    private Object register(JsonObject p) throws Fail {
        int accountType = p.has("accountType") ? (int) number(p, "accountType") : 0;
        String password = str(p, "password");
        if (accountType == 12 || accountType == 14) {
            String telephone = required(p, "telephone");
            if (accountType == 12) {
                checkCode(telephone, str(p, "verifyCode"));
            } else {
                String token = str(p, "oneClickLoginToken");
                if (token == null || !token.equals(oneClickTokens.get(telephone))) throw new Fail(BAD_CODE);
                oneClickTokens.remove(telephone);
            }
            User u = byPhone(telephone);
            if (u != null) return signIn(u, false);
            if (find(telephone) != null) throw new Fail(USER_EXISTS);
            return signIn(newUser(telephone, password, telephone, 1, accountType), true);
        }
        String name = str(p, "userName");
        if (name == null || name.isEmpty()) return signIn(newUser(uniqueName("guest"), password, null, 0, 0), true);
        if (find(name) != null) throw new Fail(USER_EXISTS);
        return signIn(newUser(name, password, null, 1, 0), true);
    }

    private Object silenceRegister(JsonObject p) {
        return signIn(newUser(uniqueName("quick"), str(p, "password"), null, 2, 13), true);
    }

    private Object login(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        String password = str(p, "password");
        if (password == null || !password.equals(u.password)) throw new Fail(WRONG_PWD);
        return signIn(u, false);
    }

    private Object tokenLogin(JsonObject p) throws Fail {
        User u = users.get(number(p, "userId"));
        String token = str(p, "sdkToken");
        if (u == null || token == null || !token.equals(u.sdkToken)) throw new Fail(BAD_TOKEN);
        return signIn(u, false);
    }

    /**
     * bindType even (0/2): register a new normal user named after the phone; odd (1/3): bind it to this user.
     * The password sent is the guest's stored pwd, already the hash that login sends, so it is kept as it is.
     */
    private Object upgrade(JsonObject p) throws Fail {
        long bindType = number(p, "bindType");
        if (bindType < 0) throw new Fail(BAD_PARAM);
        User guest = user(p);
        String telephone = required(p, "telephone");
        checkCode(telephone, str(p, "verifyCode"));
        User owner = byPhone(telephone);
        String password = str(p, "password");
        if (bindType % 2 == 0) {
            if (find(telephone) != null) throw new Fail(USER_EXISTS);
            User u = newUser(telephone, null, telephone, 1, 0);
            u.password = password;
            return signIn(u, false);
        }
        if (owner != null && owner != guest) throw new Fail(PHONE_BOUND);
        guest.userType = 1;
        guest.accountType = 0;
        guest.telephone = telephone;
        if (password != null) guest.password = password;
        return signIn(guest, false);
    }

    private Object bindContact(JsonObject p) throws Fail {
        User u = user(p);
        String contact = required(p, "contact");
        checkCode(contact, str(p, "code"));
        User owner = byPhone(contact);
        if (owner != null && owner != u) throw new Fail(PHONE_BOUND);
        u.telephone = contact;
        return null;
    }

    /** The SecVerify stand-in's token is "tk_" + Base64(phone). */
    private Object decrypt(JsonObject p) throws Fail {
        String token = required(p, "token").trim();
        String phone;
        try {
            if (!token.startsWith("tk_")) throw new IllegalArgumentException();
            phone = new String(Base64.getMimeDecoder().decode(token.substring(3).replace('-', '+').replace('_', '/')),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(BAD_PARAM);
        }
        if (!phone.matches("\\d{5,20}")) throw new Fail(BAD_PARAM);
        String oneClickLoginToken = UUID.randomUUID().toString().replace("-", "");
        oneClickTokens.put(phone, oneClickLoginToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isValid", 1);
        data.put("phone", phone);
        data.put("oneClickLoginToken", oneClickLoginToken);
        return data;
    }

    private Object sendCode(JsonObject p) throws Fail {
        String telephone = required(p, "telephone");
        if ("4".equals(str(p, "validateType"))) { // 找回密码：账号须存在且绑定了该手机
            User u = find(str(p, "userName"));
            if (u == null || !telephone.equals(u.telephone)) throw new Fail(NO_USER);
        }
        // The new six-digit code replaces any earlier code for that phone and is only kept in
        // memory. Nothing is delivered to the phone, unlike a real verification-code service,
        // which sends the code to the phone. Clients and tests read it through lastCode instead.
        codes.put(telephone, digits(6));
        return null;
    }

    private Object sendCode2(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        String telephone = str(p, "telephone");
        if (u.telephone == null || telephone != null && !telephone.isEmpty() && !telephone.equals(u.telephone)) {
            throw new Fail(BAD_PARAM);
        }
        codes.put(u.telephone, digits(6));
        return null;
    }

    private Object checkCode(JsonObject p) throws Fail {
        checkCode(required(p, "telephone"), str(p, "verifyCode"));
        return null;
    }

    private Object checkCode2(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        if (u.telephone == null) throw new Fail(BAD_PARAM);
        checkCode(u.telephone, str(p, "verifyCode"));
        String uuid = UUID.randomUUID().toString();
        tickets.put(uuid, u.userId);
        return Collections.singletonMap("uuid", uuid);
    }

    private Object report(JsonObject p) {
        reports.add(str(p, "sessionId") + ":" + str(p, "actionType") + ":" + str(p, "userId"));
        return null;
    }

    private Object queryContact(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        if (u.telephone == null) throw new Fail(BAD_PARAM);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", u.userName);
        data.put("telephone", u.telephone);
        return data;
    }

    private Object resetPassword(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        String telephone = required(p, "telephone");
        if (!telephone.equals(u.telephone)) throw new Fail(BAD_PARAM);
        checkCode(telephone, str(p, "verifyCode"));
        u.password = md5(required(p, "password"));
        return null;
    }

    private Object changePassword(JsonObject p) throws Fail {
        User u = user(p);
        String old = str(p, "oldPassword");
        if (old == null || !old.equals(u.password)) throw new Fail(WRONG_PWD);
        u.password = md5(required(p, "password"));
        return null;
    }

    private Object changeContact(JsonObject p) throws Fail {
        User u = user(p);
        String uuid = required(p, "uuid");
        Long owner = tickets.get(uuid);
        if (owner == null || owner != u.userId) throw new Fail(BAD_PARAM);
        String telephone = required(p, "telephone");
        checkCode(telephone, str(p, "verifyCode"));
        User other = byPhone(telephone);
        if (other != null && other != u) throw new Fail(PHONE_BOUND);
        u.telephone = telephone;
        tickets.remove(uuid);
        return null;
    }

    private Object realNameAuth(JsonObject p) throws Fail {
        User u = find(str(p, "userName"));
        if (u == null) throw new Fail(NO_USER);
        String realName = str(p, "realName");
        if (realName == null || realName.trim().isEmpty()) throw new Fail(BAD_ID);
        // Only the ID number's format, birth date and check digit are tested, and the name only
        // has to be non-blank. The name is never matched against the ID number, unlike a real-name
        // check, which confirms that the two belong to the same person.
        u.age = ageOf(str(p, "idCard"));
        u.verified = 200;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("age", u.age);
        data.put("verified", u.verified);
        return data;
    }

    /** 18-digit resident ID: format, real birth date, check digit; age in whole years up to today. */
    static int ageOf(String id) throws Fail {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) throw new Fail(BAD_ID);
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) throw new Fail(BAD_ID);
        LocalDate birth;
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new Fail(BAD_ID);
        }
        LocalDate today = LocalDate.now();
        if (birth.getYear() < 1900 || birth.isAfter(today)) throw new Fail(BAD_ID);
        return Period.between(birth, today).getYears();
    }

    private Object createOrder(JsonObject p) throws Fail {
        User u = user(p);
        long amount = number(p, "amount");
        if (amount <= 0) throw new Fail(BAD_PARAM);
        String orderId = "O" + nextOrderId++;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", orderId);
        order.put("orderInfo", "orderId=" + orderId + "&amount=" + amount);
        order.put("userId", u.userId);
        order.put("appId", p.has("appId") ? number(p, "appId") : 0L);
        order.put("cpOrderId", str(p, "cpOrderId"));
        order.put("productId", str(p, "productId"));
        order.put("productName", str(p, "productName"));
        order.put("amount", (int) amount);
        order.put("extension", str(p, "extension"));
        order.put("status", 0);
        order.put("time", System.currentTimeMillis());
        orders.add(order);
        return order;
    }
}
