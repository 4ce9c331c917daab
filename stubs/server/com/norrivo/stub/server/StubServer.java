// Stand-in for the app's server (IbabyWebService): a small in-memory HTTP server that answers the
// endpoints of com.norrivo.constant.WebParams in the {"status":0,"errmsg":..,"content":..} shape.
package com.norrivo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Reader;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Accounts keyed by phone, verify codes, tokens and user profiles, all in memory. Every handler
 * runs under the server's lock.
 */
public class StubServer {
    static final String PROJECT = "/IbabyWebService";
    static final String API = PROJECT + "/3";
    /** The User keys that Patient/Update may change; the others belong to the server. */
    private static final List<String> EDITABLE = Arrays.asList("city", "icon", "realname", "lastmensesdate",
            "maxmenseduration", "minmenseduration", "mensesduration", "readyforpregnancydate", "birthday",
            "ismensesregular", "mensesstate", "signature");

    interface Handler {
        JsonObject handle(Req r);
    }

    /** One request: its params (query string and form body), headers, raw body and path suffix. */
    static class Req {
        Map<String, String> params = new HashMap<>();
        HttpExchange exchange;
        String body;
        byte[] bytes;
        String rest;
        /** The HTTP status of the answer; a handler may set another (e.g. a long poll that timed out). */
        int code = 200;

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    static class Account {
        String phone;
        int patientid;
        String uuid;
        String invitecode;
        String salt;
        String passwordHash;
        String lastversion;
        String devicetype;
        String devicetoken;
        /** The third-party (Weibo/QQ) account bound to this phone by UnionSignUp, or null. */
        String unionaccount;
        /** The User object as GET_USER_INFO returns it, less the token. */
        JsonObject profile = new JsonObject();
    }

    private final HttpServer http;
    private final SyncEndpoints sync;
    final HomeEndpoints home;
    final NewsEndpoints news;
    final Gson gson = new Gson();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    /** Phones that passed FastSignIn's code check without an account; FastSignUp takes them. */
    private final Set<String> quickVerified = new HashSet<>();
    /** Uploaded files by name; served under FILES, else the data files' pictures (stubs/server/data/files). */
    private final Map<String, byte[]> files = new HashMap<>();
    private static final String FILES = "/files/";
    private int nextPatientId = 1;

    private StubServer(int port) throws IOException {
        route(API + "/SendVerificationCode", this::sendVerifyCode);
        route(API + "/Patient/FastSignIn", this::fastSignIn);
        route(API + "/Patient/FastSignUp", this::fastSignUp);
        route(API + "/Patient/SignIn", this::signIn);
        route(API + "/Patient/SignUp", this::signUp);
        route(API + "/Patient/UnionSignUp", this::unionSignUp);
        route(API + "/Patient/GetPatientIdByInvitecode", this::getInviteCode);
        route(PROJECT + "/Analysis/LastVersion/patient/", this::getLastVersion);
        route(API + "/Patient/PatientInfo/", r -> signedIn(auth(r), a -> getUserInfo(r, a)));
        route(API + "/Patient/Update", r -> signedIn(auth(r), a -> updateUser(r, a)));
        route(API + "/Patient/UpdateDeviceToken", r -> signedIn(owner(r, r.param("patientid")), a -> updateDeviceToken(r, a)));
        route(API + "/Patient/ResetPassword", this::resetPassword);
        route(API + "/Patient/ResetPasswordSilent", this::resetPasswordSilent);
        route(API + "/Patient/ModifyPassword", r -> signedIn(owner(r, r.param("patientid")), a -> updatePassword(r, a)));
        route(API + "/UpdateIntegral", r -> signedIn(auth(r), a -> updateIntegral(r, a)));
        route(PROJECT + "/File/Upload", this::fileUpload);
        // each area of the app has its endpoints in a file of its own
        home = new HomeEndpoints(this);
        new RecordEndpoints(this);
        new TreatmentEndpoints(this);
        new ForumEndpoints(this);
        new DoctorEndpoints(this);
        news = new NewsEndpoints(this);
        new MessageEndpoints(this);
        sync = new SyncEndpoints(this);
        // idle connections stay open for an hour (the JDK closes them after 30 s): the older version's
        // pooled client sends on a kept connection without checking it first
        System.setProperty("sun.net.httpserver.idleInterval", "3600");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.createContext(FILES, this::download);
        // a long poll (HttpBind) waits in its handler: requests run on threads of their own
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
        System.out.println(server.url());
    }

    /** The last verify code sent to this phone (the text message), or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Registers an account as SignUp does (the app sends md5(password)); returns the signed-in User JSON. */
    public synchronized String register(String phone, String password, String username) {
        Account a = newAccount(phone, username);
        setPassword(a, md5(password));
        return gson.toJson(user(a, newToken(a)));
    }

    /**
     * Gives the server an account from the old app version ("4.0.0"), whose password was kept as
     * the app sent it then, in plain; the first log-in of the new app resets it silently.
     */
    public synchronized void registerOldVersion(String phone, String password, String username) {
        Account a = newAccount(phone, username);
        setPassword(a, password);
        a.lastversion = "4.0.0";
    }

    /** The invite code of the account with this phone, or null. */
    public synchronized String inviteCode(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.invitecode;
    }

    /** A data file the stand-in is given (stubs/server/data, on its class path), as JSON. */
    static JsonObject data(String name) {
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("/data/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A path ending in "/" takes the rest of the path as Req.rest (the longest such prefix is used). */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Req r = new Req();
        r.exchange = exchange;
        Handler handler = routes.get(path);
        if (handler == null) {
            // the longest prefix wins, so a route under another route's prefix is reached
            String best = null;
            for (String key : routes.keySet()) {
                if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                    best = key;
                }
            }
            if (best != null) {
                handler = routes.get(best);
                r.rest = path.substring(best.length());
            }
        }
        r.bytes = readBytes(exchange.getRequestBody());
        r.body = new String(r.bytes, StandardCharsets.UTF_8);
        parseParams(exchange.getRequestURI().getRawQuery(), r.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(r.body, r.params);
        }
        JsonObject answer;
        int code = 200;
        if (handler == null) {
            code = 404;
            answer = fail("未知接口: " + path);
        } else {
            synchronized (this) {
                answer = handler.handle(r);
            }
            code = r.code;
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- endpoints ----

    private JsonObject sendVerifyCode(Req r) {
        String phone = r.param("mobile");
        if (phone == null || phone.isEmpty()) {
            return fail("手机号码不能为空");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("verify code for " + phone + ": " + code);
        return ok(null);
    }

    private JsonObject fastSignIn(Req r) {
        String phone = r.param("mobile");
        if (!takeCode(phone, r.param("code"))) {
            return fail("验证码错误");
        }
        Account a = accounts.get(phone);
        if (a == null) {
            quickVerified.add(phone);
            return ok(null);
        }
        return signedIn(a, r);
    }

    private JsonObject fastSignUp(Req r) {
        String phone = r.param("mobile");
        if (accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (!quickVerified.remove(phone)) {
            return fail("请先验证手机号");
        }
        return signedIn(newAccount(phone, r.param("username")), r);
    }

    private JsonObject signIn(Req r) {
        Account a = accounts.get(r.param("username"));
        if (a == null || !passwordMatches(a, r.param("password"))) {
            return fail("用户名或密码错误");
        }
        return signedIn(a, r);
    }

    private JsonObject signUp(Req r) {
        String phone = r.param("mobile");
        String password = r.param("password");
        if (accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        if (!inviteCodeValid(r.param("invitationcode"))) {
            return fail("邀请码无效");
        }
        if (!takeCode(phone, r.param("code"))) {
            return fail("验证码错误");
        }
        Account a = newAccount(phone, r.param("username"));
        setPassword(a, password);
        return signedIn(a, r);
    }

    /** Binds a third-party account to the phone, making an account without a password if it has none. */
    private JsonObject unionSignUp(Req r) {
        String phone = r.param("mobile");
        String union = r.param("unionaccount");
        if (union == null || union.isEmpty()) {
            return fail("第三方账号不能为空");
        }
        if (!inviteCodeValid(r.param("invitationcode"))) {
            return fail("邀请码无效");
        }
        if (!takeCode(phone, r.param("code"))) {
            return fail("验证码错误");
        }
        Account a = accounts.get(phone);
        if (a == null) {
            a = newAccount(phone, r.param("username"));
        }
        a.unionaccount = union;
        return signedIn(a, r);
    }

    /** No invite code, or the code of an account. */
    private boolean inviteCodeValid(String code) {
        if (code == null || code.isEmpty()) {
            return true;
        }
        for (Account a : accounts.values()) {
            if (a.invitecode.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject getInviteCode(Req r) {
        String code = r.param("invitecode");
        for (Account a : accounts.values()) {
            if (a.invitecode.equalsIgnoreCase(code)) {
                return ok(String.valueOf(a.patientid));
            }
        }
        return ok(null);
    }

    private JsonObject getLastVersion(Req r) {
        Account a = accounts.get(r.rest);
        return ok(a == null ? null : a.lastversion);
    }

    private JsonObject getUserInfo(Req r, Account a) {
        if (!String.valueOf(a.patientid).equals(r.rest)) {
            return fail("无权查看该用户信息");
        }
        return ok(user(a, r.header("token")));
    }

    private JsonObject updateUser(Req r, Account a) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("数据格式错误");
        }
        for (String key : EDITABLE) {
            JsonElement value = sent.get(key);
            if (value != null && !value.isJsonNull()) {
                a.profile.add(key, value);
            }
        }
        return ok(user(a, r.header("token")));
    }

    private JsonObject updateDeviceToken(Req r, Account a) {
        a.devicetype = r.param("devicetype");
        a.devicetoken = r.param("devicetoken");
        return ok(null);
    }

    private JsonObject resetPassword(Req r) {
        Account a = accounts.get(r.param("mobile"));
        String password = r.param("newpassword");
        if (a == null) {
            return fail("该手机号未注册");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        if (!takeCode(a.phone, r.param("code"))) {
            return fail("验证码错误");
        }
        setPassword(a, password);
        return ok(null);
    }

    private JsonObject resetPasswordSilent(Req r) {
        Account a = auth(r);
        String password = r.param("newpassword");
        if (a == null || !a.phone.equals(r.param("mobile"))) {
            return fail("登录已失效，请重新登录");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        setPassword(a, password);
        return ok(null);
    }

    private JsonObject updatePassword(Req r, Account a) {
        String password = r.param("newpassword");
        if (a.passwordHash != null && !passwordMatches(a, r.param("oldpassword"))) {
            return fail("原密码错误");
        }
        if (password == null || password.isEmpty()) {
            return fail("密码不能为空");
        }
        setPassword(a, password);
        JsonObject answer = ok(null);
        answer.addProperty("errmsg", "密码修改成功");
        return answer;
    }

    // ---- state ----

    private Account newAccount(String phone, String username) {
        Account a = new Account();
        a.phone = phone;
        a.patientid = nextPatientId++;
        a.uuid = UUID.randomUUID().toString();
        do {
            a.invitecode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        } while (inviteCodeTaken(a.invitecode));
        a.profile.addProperty("uuid", a.uuid);
        a.profile.addProperty("patientid", a.patientid);
        a.profile.addProperty("mobilenum", phone);
        a.profile.addProperty("realname", username);
        a.profile.addProperty("haspassword", 0);
        a.profile.addProperty("integral", 0);
        a.profile.addProperty("mensesstate", "isComing");
        // no age given yet: the app reads "0" as no birthday
        a.profile.addProperty("birthday", "0");
        a.profile.addProperty("discuzuid", String.valueOf(a.patientid));
        accounts.put(phone, a);
        return a;
    }

    private boolean inviteCodeTaken(String code) {
        for (Account a : accounts.values()) {
            if (code.equals(a.invitecode)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the password as the app sent it (md5 or, for old versions, plain), salted and hashed again. */
    private void setPassword(Account a, String password) {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        a.salt = hex(salt);
        a.passwordHash = sha256(a.salt + password);
        a.profile.addProperty("haspassword", 1);
    }

    /**
     * The app sends md5(password), or the plain password when GetLastVersion gave it no version or
     * "4.0.0"; the plain one is taken through md5 here.
     */
    private boolean passwordMatches(Account a, String password) {
        return a.passwordHash != null && password != null
                && (a.passwordHash.equals(sha256(a.salt + password))
                || a.passwordHash.equals(sha256(a.salt + md5(password))));
    }

    /** Each code works once. */
    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(pendingCodes.get(phone))) {
            return false;
        }
        pendingCodes.remove(phone);
        return true;
    }

    private String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private JsonObject signedIn(Account a, Req r) {
        noteVersion(a, r);
        return ok(user(a, newToken(a)));
    }

    /** The account of the token header, or null; notes the app version it runs. */
    Account auth(Req r) {
        String token = r.header("token");
        Account a = token == null ? null : tokens.get(token);
        if (a != null) {
            noteVersion(a, r);
        }
        return a;
    }

    /** The account the token speaks for, when it is the patient the request names; else null. */
    Account owner(Req r, String patientid) {
        Account a = auth(r);
        return a != null && String.valueOf(a.patientid).equals(patientid) ? a : null;
    }

    /** The answer for the signed-in user the area's rule found, or 登录已失效 when it found none. */
    <T> JsonObject signedIn(T user, Function<T, JsonObject> answer) {
        return user == null ? fail("登录已失效，请重新登录") : answer.apply(user);
    }

    private void noteVersion(Account a, Req r) {
        String version = r.header("appversion");
        if (version != null && !version.isEmpty()) {
            a.lastversion = version;
        }
    }

    private JsonObject user(Account a, String token) {
        JsonObject user = a.profile.deepCopy();
        user.addProperty("token", token);
        return user;
    }

    /** Adds the points the app sends ("integral", for the action "desc") to the user's total. */
    private JsonObject updateIntegral(Req r, Account a) {
        int integral = a.profile.has("integral") ? a.profile.get("integral").getAsInt() : 0;
        if (r.param("integral") != null) {
            integral += Integer.parseInt(r.param("integral"));
        }
        a.profile.addProperty("integral", integral);
        return ok(integral);
    }

    /** Stores each file part of a multipart upload; answers the server-relative path of the (last) stored file (the app puts SERVER_URL before it). */
    private JsonObject fileUpload(Req r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return fail("没有上传文件");
        }
        byte[] boundary = ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String address = null;
        int start = indexOf(r.bytes, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(r.bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(r.bytes, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(r.bytes, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int f = head.indexOf("filename=\"");
            if (f >= 0) {
                String original = head.substring(f + 10, head.indexOf('"', f + 10));
                address = storeFile(original, Arrays.copyOfRange(r.bytes, headEnd + 4, next - 2));
            }
            start = next;
        }
        return address == null ? fail("没有上传文件") : ok(address);
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] bytes;
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/data/files/" + name)) {
                bytes = in == null ? null : readBytes(in);
            }
        }
        // sent as plain bytes: URL.getContent() then gives the app a stream on this host too, as on Android
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- helpers ----

    JsonObject ok(Object content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("errmsg", "成功");
        answer.add("content", content instanceof JsonElement ? (JsonElement) content : gson.toJsonTree(content));
        return answer;
    }

    JsonObject fail(String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("errmsg", errmsg);
        return answer;
    }

    private static void parseParams(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        return digest("MD5", text);
    }

    private static String sha256(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- hooks for the area endpoints ----

    /** The account with this patientid, or null (for the back office's calls of the areas). */
    Account accountById(int patientid) {
        for (Account a : accounts.values()) {
            if (a.patientid == patientid) {
                return a;
            }
        }
        return null;
    }

    /** Stores a file as an upload does, under a new name with the original's extension; answers its path. */
    String storeFile(String original, byte[] bytes) {
        int dot = original.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : original.substring(dot));
        files.put(name, bytes);
        return FILES + name;
    }

    /** The account whose forum user id (discuzuid, given at sign-up) is this, or null. */
    Account forumAccount(String discuzuid) {
        for (Account a : accounts.values()) {
            if (a.profile.get("discuzuid").getAsString().equals(discuzuid)) {
                return a;
            }
        }
        return null;
    }

    /** The back office publishes a new version of the app: its number and its apk. */
    public synchronized void publishVersion(String number, byte[] apk) {
        sync.publishVersion(number, storeFile("app-" + number + ".apk", apk));
    }

    /** The records of one kind (its Save... path name) the older version uploaded for a user, as JSON. */
    public synchronized String syncRecords(String kind, String userid) {
        return gson.toJson(sync.userRecords(kind, userid));
    }

    /** The doctor answers a user of the older ask-a-doctor chat (type 1 text, else an image address). */
    public synchronized void answerOldChat(String userid, int type, String answer) {
        sync.answer(userid, type, answer);
    }

    /** The older API's code check (validateSMSCode, GetAppUserByMobile): the code sent to the phone, once. */
    boolean takeOldCode(String phone, String code) {
        return takeCode(phone, code);
    }

    /** The messages a user of the older ask-a-doctor chat sent (JSON array of {type, content}). */
    public synchronized String oldChatMessages(String userid) {
        return gson.toJson(sync.messages(userid));
    }

    /** The back office measures an older-version user: height in cm, weight in kg. */
    public synchronized void measureOldUser(String userid, float height, float weight) {
        sync.measure(userid, height, weight);
    }

    /** The doctors label an older-version couple. */
    public synchronized void labelOldUser(String userid, java.util.List<String> male, java.util.List<String> female) {
        sync.label(userid, male, female);
    }

    /** The back office replies to an older-version user's feedback, the one uploaded with that createtime. */
    public synchronized boolean replyOldFeedback(String userid, String createtime, String reply) {
        return sync.reply(userid, createtime, reply);
    }

    /** The back office writes an article of a knowledge book (the older version's knowledge detail). */
    public synchronized void writeKnowledgeArticle(int directoryid, String title, String content, String thumb) {
        sync.article(String.valueOf(directoryid), title, content, thumb);
    }
}
