/*
 * Stand-in for the app's own back-end server (not available): a small HTTP/1.1 server on this
 * machine that keeps all its data in memory and answers every endpoint the app calls, at
 * http://localhost:<port>/<R.string name> (strings.xml points there; default port 18080).
 *
 * - Current endpoints reply {"code":200,"message":..,"data":..}; failures {"code":400,"message":..};
 *   a call that needs a login without a valid session gets {"code":401,"message":"请重新登录"}.
 *   Older endpoints (checkUpdata, updataRegistInfo, removeWrong, downWrongInfos, getQuestionList)
 *   reply {"code":200,"result":..} (checkUpdata another code when setOldCheckCode asks). The HTTP
 *   status is always 200 for JSON.
 * - Replies that open a session send their headers in this fixed order (the app finds the cookies
 *   in any order): 0 Content-Type, 1 Set-Cookie sid, 2 Cache-Control, 3 Set-Cookie rememberMe.
 *   com.sun.net.httpserver cannot keep an order (it adds Date first and keeps headers in a map),
 *   so this is written on a plain ServerSocket with a thread pool and socket timeouts.
 * - Photos and voices are stored by id and served at /viewPhotoPath2/<id> and /intentPhotoPath/<id>.
 * - SMS codes are written to stdout ("SMS code for <phone>: <code>"); smsCode(phone) returns them.
 * - Base data (grade, subject, wrongCause, teachingVersion, point) is read from the app's assets
 *   (system property "server.assets", default src/main/assets) at version 1 per table, or from
 *   baseTableVersion.txt there; setTableVersion replaces a table.
 * Run alone: main() starts it on the port from system property "server.port" (default 18080).
 */
package com.brilalia.cuotibang.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static final Random RND = new SecureRandom();
    private static final String DELETE_MARK = "22222222222222222222222222222";
    private static final String[] TABLES = {"grade", "subject", "wrongCause", "teachingVersion", "point"};
    private static final String[] TOPIC_STRINGS = {"wrongTopicId", "userId", "photoId", "subjectId",
            "wrongCauseId", "wrongAnalysisRemark", "wrongAnalysisPhotoId", "wrongAnalysisVoiceId",
            "wrongAnalysisDuration", "correctAnswerRemark", "correctAnswer1PhotoId", "correctAnswer2PhotoId",
            "correctAnswer3PhotoId", "correctAnswer4PhotoId", "wrongNoteText", "wrongNotePhotoId",
            "wrongStatus", "hasQuestion", "hasNewReply"};
    private static final String[] TOPIC_LONGS = {"createdTime", "updatedTime", "lastReviewTime",
            "nextReviewTime", "lastReplyTime"};
    private static final byte[] APK = apkBytes();
    // The older API sends grades as GradeEnum names; each is followed by its grade name.
    private static final String[] OLD_GRADES = {"JUNIOR_1", "初一", "JUNIOR_2", "初二", "JUNIOR_3", "初三",
            "SENIOR_1", "高一", "SENIOR_2", "高二", "SENIOR_3", "高三", "OTHER", "其它", "UNKNOWN", "未知"};

    private static ServerSocket serverSocket;
    private static ExecutorService pool;
    private static Thread acceptThread;
    private static int port;

    static final class User {
        String userId, username, password, nickname, gradeId, grade, qqId;
    }

    // All state, guarded by LOCK and cleared by start().
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Set<String> visitors = new LinkedHashSet<>();
    private static final Map<String, String> tokens = new HashMap<>(); // sid/rememberMe value -> userId or visitorId
    private static final Map<String, String> registCodes = new HashMap<>();
    private static final Map<String, String> findCodes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static final Map<String, JsonObject> topics = new LinkedHashMap<>();
    private static final Map<String, JsonObject> reviews = new LinkedHashMap<>();
    private static final Map<String, List<String>> binds = new LinkedHashMap<>(); // wrongTopicId -> pointIds
    private static final Map<String, JsonObject> customSubjects = new LinkedHashMap<>();
    private static final List<JsonObject> notices = new ArrayList<>();
    private static final List<JsonObject> consults = new ArrayList<>();
    private static final List<JsonObject> feedback = new ArrayList<>();
    private static final List<JsonObject> oldWrongs = new ArrayList<>();
    private static final List<JsonObject> oldQuestions = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Integer> tableVersion = new HashMap<>();
    private static final Map<String, String> callers = new HashMap<>(); // endpoint -> session owner of its last call
    private static final Map<String, JsonArray> tableRows = new HashMap<>();
    private static int latestCode;
    private static String latestName;
    private static boolean forced;
    private static int oldCheckCode;

    // ------------------------------------------------------------------ lifecycle

    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("server.port", 18080));
        acceptThread.join();
    }

    /** Starts (or restarts) the server with fresh data. */
    public static synchronized void start(int listenPort) throws IOException {
        stop();
        synchronized (LOCK) {
            reset();
        }
        serverSocket = new ServerSocket(listenPort, 50, InetAddress.getByName("127.0.0.1"));
        port = serverSocket.getLocalPort();
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "StubServer-worker");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = serverSocket;
        final ExecutorService workers = pool;
        acceptThread = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    workers.execute(() -> serve(s));
                } catch (Exception e) {
                    if (!ss.isClosed()) log("accept failed: " + e);
                }
            }
        }, "StubServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        log("listening on http://localhost:" + port + "/");
    }

    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
            serverSocket = null;
            log("stopped");
        }
    }

    public static int port() {
        return port;
    }

    // ------------------------------------------------------------------ test API

    /** The last SMS code sent to this phone (register or find password), or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return lastCodes.get(phone);
        }
    }

    /** Adds a registered user (phone login) and returns its userId; an empty gradeId means 未知. */
    public static String addUser(String phone, String password, String nickname, String gradeId) {
        synchronized (LOCK) {
            User u = newUser(phone, password, nickname);
            if (gradeId != null && !gradeId.isEmpty()) {
                u.gradeId = gradeId;
                u.grade = lookup("grade", "gradeId", gradeId, "name");
            }
            return u.userId;
        }
    }

    public static String userId(String phone) {
        synchronized (LOCK) {
            User u = byPhone(phone);
            return u == null ? null : u.userId;
        }
    }

    /** Adds a notice for notificationList2; userId null means every user and visitor. */
    public static String addNotice(String userId, String title, String content) {
        synchronized (LOCK) {
            JsonObject n = new JsonObject();
            String id = newId();
            n.addProperty("msgId", id);
            n.addProperty("id", id);
            n.addProperty("msgTitle", title);
            n.addProperty("msgContent", content);
            long last = notices.isEmpty() ? 0 : notices.get(notices.size() - 1).get("createdTime").getAsLong();
            n.addProperty("createdTime", Math.max(System.currentTimeMillis(), last + 1)); // later than the last
            n.addProperty("userId", userId);
            notices.add(n);
            return id;
        }
    }

    /**
     * Adds a teacher's answer to a topic's consult thread (voice may be null) and marks the topic
     * as having a new reply. Returns the messageId; the voice is served at viewPhotoPath2/<voiceId>.
     */
    public static String addTeacherReply(String wrongTopicId, String remark, byte[] voice, int durationSeconds) {
        synchronized (LOCK) {
            JsonObject topic = topics.get(wrongTopicId);
            long now = System.currentTimeMillis();
            String voiceId = "";
            if (voice != null) {
                voiceId = newId();
                files.put(voiceId, voice);
            }
            JsonObject m = message(wrongTopicId, topic == null ? "" : str(topic, "userId"), remark, "false", "李");
            m.addProperty("voiceId", voiceId);
            m.addProperty("duration", voice == null ? "" : String.valueOf(durationSeconds));
            consults.add(m);
            if (topic != null) {
                topic.addProperty("hasNewReply", "true");
                topic.addProperty("lastReplyTime", now);
            }
            return str(m, "messageId");
        }
    }

    /** The version checkUpdata2/checkUpdata offer; the app is up to date when its code is >= versionCode. */
    public static void setLatestVersion(int versionCode, String versionName, boolean isForced) {
        synchronized (LOCK) {
            latestCode = versionCode;
            latestName = versionName;
            forced = isForced;
        }
    }

    /** The code the older checkUpdata answers with: 200 (the default), or an error such as 500. */
    public static void setOldCheckCode(int code) {
        synchronized (LOCK) {
            oldCheckCode = code;
        }
    }

    /** Replaces a base table (grade, subject, wrongCause, teachingVersion, point) for tableVersionCheck. */
    public static void setTableVersion(String table, int versionNum, String rowsJson) {
        synchronized (LOCK) {
            tableVersion.put(table, versionNum);
            tableRows.put(table, JsonParser.parseString(rowsJson).getAsJsonArray());
        }
    }

    /** Adds a row to the old downWrongInfos list; grade and subject are enum names (JUNIOR_1, MATH). */
    public static void addOldWrongInfo(String userId, String wrongTopicId, String photoId, byte[] photo,
                                       String grade, String subject, String remark) {
        synchronized (LOCK) {
            JsonObject w = new JsonObject();
            w.addProperty("wrongTopicId", wrongTopicId);
            w.addProperty("photoId", photoId);
            w.addProperty("userId", userId);
            w.addProperty("belongGrade", grade);
            w.addProperty("belongSubject", subject);
            w.addProperty("relativedQuestionId", "");
            w.addProperty("remark", remark);
            w.addProperty("wrongType", "OTHER");
            w.addProperty("createTime", System.currentTimeMillis());
            w.addProperty("reviewCount", 0);
            w.addProperty("reviewNode", "NODE_1");
            w.addProperty("isEmphasis", false);
            oldWrongs.add(w);
            if (photo != null) files.put(photoId, photo);
        }
    }

    /** Adds a row to the old getQuestionList list. */
    public static void addOldQuestion(String userId, String questionId, String photoId, byte[] photo,
                                      String grade, String subject, String remark, boolean hasNewAnswer) {
        synchronized (LOCK) {
            JsonObject q = new JsonObject();
            long now = System.currentTimeMillis();
            q.addProperty("questionId", questionId);
            q.addProperty("belongUserId", userId);
            q.addProperty("photoId", photoId);
            q.addProperty("belongGrade", grade);
            q.addProperty("belongSubject", subject);
            q.addProperty("remark", remark);
            q.addProperty("questionStatus", "WAIT_TO_REPLY");
            q.addProperty("hasNewAnswer", hasNewAnswer);
            q.addProperty("createTime", now);
            q.addProperty("changeTime", now);
            oldQuestions.add(q);
            if (photo != null) files.put(photoId, photo);
        }
    }

    /** The user's (or visitor's) wrong topics as downWrongInfos2 sends them. */
    public static List<JsonObject> topics(String userId) {
        synchronized (LOCK) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : topics.values()) {
                if (str(t, "userId").equals(userId)) list.add(view(t));
            }
            return list;
        }
    }

    public static List<JsonObject> reviews(String userId) {
        synchronized (LOCK) {
            return reviewList(userId);
        }
    }

    public static List<JsonObject> pointBinds(String userId) {
        synchronized (LOCK) {
            return bindList(userId);
        }
    }

    public static List<JsonObject> customSubjects(String userId) {
        synchronized (LOCK) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : customSubjects.values()) {
                if (str(s, "userId").equals(userId)) list.add(s.deepCopy());
            }
            return list;
        }
    }

    public static List<JsonObject> consults(String wrongTopicId) {
        synchronized (LOCK) {
            return consultList(wrongTopicId);
        }
    }

    public static List<JsonObject> feedback() {
        synchronized (LOCK) {
            return new ArrayList<>(feedback);
        }
    }

    public static Set<String> visitors() {
        synchronized (LOCK) {
            return new LinkedHashSet<>(visitors);
        }
    }

    /** Forgets every session, as when they expire: a call that needs one then gets 401. */
    public static void dropSessions() {
        synchronized (LOCK) {
            tokens.clear();
        }
    }

    /** A user as the login replies send it (userId, username, nickname, grade, gradeId), or null. */
    public static JsonObject user(String userId) {
        synchronized (LOCK) {
            User u = users.get(userId);
            return u == null ? null : userJson(u);
        }
    }

    /** The rows of the old downWrongInfos list that belong to userId. */
    public static List<JsonObject> oldWrongInfos(String userId) {
        synchronized (LOCK) {
            return owned(oldWrongs, "userId", userId);
        }
    }

    /** Whose session (userId or visitorId) the cookies of the last call to this endpoint named, or null. */
    public static String caller(String endpoint) {
        synchronized (LOCK) {
            return callers.get(endpoint);
        }
    }

    /** Stores a photo under its id, as another device's upload would. */
    public static void addPhoto(String id, byte[] photo) {
        synchronized (LOCK) {
            files.put(id, photo);
        }
    }

    /** The stored bytes of a photo or voice id, or null. */
    public static byte[] file(String id) {
        synchronized (LOCK) {
            return files.get(id);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private static Resp handle(Req r) {
        String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        int slash = path.indexOf('/');
        String name = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        synchronized (LOCK) {
            callers.put(name, principal(r));
            switch (name) {
                // ---- session and account
                case "uploadGuestorInfo2": {
                    visitors.add(param(r, "visitorId"));
                    return session(ok(new JsonObject()), param(r, "visitorId"));
                }
                case "loginUrl2": {
                    User u = byPhone(param(r, "username"));
                    if (u == null) return fail(400, "该手机号未注册");
                    if (!u.password.equals(param(r, "password"))) return fail(400, "密码错误");
                    adoptVisitor(param(r, "visitorId"), u.userId);
                    return session(ok(userJson(u)), u.userId);
                }
                case "qqloginUrl2": {
                    User u = null;
                    for (User x : users.values()) if (param(r, "qqId").equals(x.qqId)) u = x;
                    if (u == null) {
                        u = newUser("", null, param(r, "nickname"));
                        u.qqId = param(r, "qqId");
                    }
                    adoptVisitor(param(r, "visitorId"), u.userId);
                    return session(ok(userJson(u)), u.userId);
                }
                case "exitLogin2": {
                    for (String t : cookieValues(r)) tokens.remove(t);
                    return json(ok(new JsonObject()));
                }
                case "getRegistIdcode2": {
                    if (byPhone(param(r, "username")) != null) return fail(400, "该手机号已注册");
                    sms(param(r, "username"), registCodes);
                    return json(ok(new JsonObject()));
                }
                case "registurl2": {
                    String phone = param(r, "username");
                    if (!param(r, "captcha").equals(registCodes.get(phone))) return fail(400, "验证码错误");
                    if (byPhone(phone) != null) return fail(400, "该手机号已注册");
                    registCodes.remove(phone);
                    User u = newUser(phone, param(r, "password"), param(r, "nickname"));
                    adoptVisitor(param(r, "visitorId"), u.userId);
                    return session(ok(userJson(u)), u.userId);
                }
                case "getFindPwdIdcode2": {
                    if (byPhone(param(r, "username")) == null) return fail(400, "该手机号未注册");
                    sms(param(r, "username"), findCodes);
                    return json(ok(new JsonObject()));
                }
                case "checkFindPwdIdcode2": {
                    if (!param(r, "captcha").equals(findCodes.get(param(r, "username")))) return fail(400, "验证码错误");
                    return json(ok(new JsonObject()));
                }
                case "backPassword2": {
                    User u = byPhone(param(r, "username"));
                    if (u == null || !param(r, "captcha").equals(findCodes.get(u.username))) return fail(400, "验证码错误");
                    findCodes.remove(u.username);
                    u.password = param(r, "password");
                    return session(ok(new JsonObject()), u.userId);
                }
                case "modifyPassword2": {
                    if (denied(r, param(r, "userId"), true)) return fail(401, "请重新登录");
                    User u = users.get(param(r, "userId"));
                    if (!param(r, "oldPassword").equals(u.password)) return fail(400, "原密码错误");
                    u.password = param(r, "newPassword");
                    return session(ok(new JsonObject()), u.userId);
                }
                case "updataRegistInfo2": {
                    if (denied(r, param(r, "userId"), true)) return fail(401, "请重新登录");
                    User u = users.get(param(r, "userId"));
                    u.nickname = param(r, "nickname");
                    u.gradeId = param(r, "gradeId");
                    u.grade = lookup("grade", "gradeId", u.gradeId, "name");
                    return json(ok(userJson(u)));
                }
                // ---- version and base data
                case "checkUpdata2": {
                    JsonObject o = ok(null);
                    o.addProperty("data", GSON.toJson(versionInfo(r))); // a string the caller parses again
                    return json(o);
                }
                case "apk":
                case "downloadApk":
                    return bytes(APK);
                case "tableVersionCheck": {
                    JsonObject data = new JsonObject();
                    for (String t : TABLES) {
                        if (tableVersion.get(t) > num(param(r, t + "VersionNum"))) {
                            data.addProperty(t + "VersionNum", tableVersion.get(t));
                            data.add(t + "List", tableRows.get(t).deepCopy());
                        }
                    }
                    return json(ok(data));
                }
                // ---- wrong topics (downloads by the app's session, uploads by the ids they carry)
                case "downWrongInfos2": {
                    if (denied(r, param(r, "userId"), false)) return fail(401, "请重新登录");
                    return json(ok(list(topics(param(r, "userId")))));
                }
                case "reviewDownload2": {
                    if (denied(r, param(r, "userId"), false)) return fail(401, "请重新登录");
                    return json(ok(list(reviewList(param(r, "userId")))));
                }
                case "pointBindDownload2": {
                    if (denied(r, param(r, "userId"), false)) return fail(401, "请重新登录");
                    return json(ok(list(bindList(param(r, "userId")))));
                }
                case "wrongtopicRemove": {
                    String id = param(r, "wrongTopicId");
                    JsonObject t = topics.get(id);
                    if (t != null && denied(r, str(t, "userId"), false)) return fail(401, "请重新登录");
                    topics.remove(id);
                    binds.remove(id);
                    reviews.values().removeIf(v -> str(v, "wrongTopicId").equals(id));
                    return json(ok(new JsonObject()));
                }
                case "uploadWrongInfos2":
                case "updateWrongInfos2": {
                    String id = param(r, "wrongTopicId");
                    JsonObject t = topics.computeIfAbsent(id, StubServer::newTopic);
                    storeTopic(t, r);
                    return json(ok(new JsonObject()));
                }
                case "subjectUpdate2": {
                    for (JsonElement e : JsonParser.parseString(param(r, "jsonData")).getAsJsonArray()) {
                        customSubjects.put(str(e.getAsJsonObject(), "subjectId"), e.getAsJsonObject());
                    }
                    return json(ok(new JsonObject()));
                }
                case "pointBindUpload2": {
                    for (JsonElement e : JsonParser.parseString(param(r, "jsonData")).getAsJsonArray()) {
                        List<String> ids = new ArrayList<>();
                        JsonElement pointIds = e.getAsJsonObject().get("pointIds");
                        if (pointIds != null && pointIds.isJsonArray()) {
                            for (JsonElement pid : pointIds.getAsJsonArray()) ids.add(pid.getAsString());
                        }
                        binds.put(str(e.getAsJsonObject(), "wrongTopicId"), ids);
                    }
                    return json(ok(new JsonObject()));
                }
                case "reviewUpload2": {
                    JsonObject log = new JsonObject();
                    JsonObject t = topics.get(param(r, "wrongTopicId"));
                    log.addProperty("reviewId", param(r, "reviewId"));
                    log.addProperty("wrongTopicId", param(r, "wrongTopicId"));
                    log.addProperty("result", param(r, "result"));
                    log.addProperty("createdTime", num(param(r, "createdTime")));
                    log.addProperty("updatedTime", num(param(r, "updatedTime")));
                    log.addProperty("userId", t == null ? "" : str(t, "userId"));
                    reviews.put(param(r, "reviewId"), log);
                    return json(ok(new JsonObject()));
                }
                // ---- messages, consults, feedback
                case "notificationList2": {
                    String uid = param(r, "userId");
                    if (denied(r, uid, false)) return fail(401, "请重新登录");
                    List<JsonObject> mine = new ArrayList<>();
                    for (JsonObject n : notices) {
                        if (n.get("userId").isJsonNull() || str(n, "userId").equals(uid)) {
                            JsonObject c = n.deepCopy();
                            c.remove("userId");
                            mine.add(c);
                        }
                    }
                    return json(ok(list(mine)));
                }
                case "uploadConsult": {
                    if (denied(r, param(r, "userId"), true)) return fail(401, "请重新登录");
                    User u = users.get(param(r, "userId"));
                    JsonObject m = message(param(r, "wrongTopicId"), u.userId, param(r, "remark"), "true", u.nickname);
                    consults.add(m);
                    JsonObject t = topics.get(param(r, "wrongTopicId"));
                    if (t != null) t.addProperty("hasQuestion", "true");
                    JsonObject data = new JsonObject();
                    data.addProperty("messageId", str(m, "messageId"));
                    return json(ok(data));
                }
                case "downloadConsult": {
                    JsonObject t = topics.get(param(r, "wrongTopicId"));
                    if (t != null && denied(r, str(t, "userId"), false)) return fail(401, "请重新登录");
                    return json(ok(list(consultList(param(r, "wrongTopicId")))));
                }
                case "feedback2": {
                    JsonObject f = new JsonObject();
                    f.addProperty("userId", param(r, "userId"));
                    f.addProperty("content", param(r, "content"));
                    f.addProperty("contact", param(r, "contact"));
                    f.addProperty("createdTime", System.currentTimeMillis());
                    feedback.add(f);
                    return json(ok(new JsonObject()));
                }
                // ---- files
                case "viewPhotoPath2":
                case "intentPhotoPath": {
                    byte[] b = files.get(rest);
                    return b == null ? notFound() : bytes(b);
                }
                // ---- older API generation: {code, result}
                case "checkUpdata":
                    return oldCheckCode == 200 ? json(old(versionInfo(r))) : fail(oldCheckCode, "服务器异常");
                case "updataRegistInfo": {
                    User u = users.get(param(r, "userId"));
                    if (u != null) {
                        u.nickname = param(r, "nickname");
                        int g = Arrays.asList(OLD_GRADES).indexOf(param(r, "grade"));
                        if (g % 2 == 0) u.grade = OLD_GRADES[g + 1];
                        u.gradeId = idOf("grade", "gradeId", "name", u.grade);
                    }
                    JsonObject res = new JsonObject();
                    res.addProperty("userId", param(r, "userId"));
                    res.addProperty("username", u == null ? "" : u.username);
                    res.addProperty("grade", param(r, "grade"));
                    res.addProperty("nickname", param(r, "nickname"));
                    return session(old(res), param(r, "userId"));
                }
                case "removeWrong": {
                    oldWrongs.removeIf(w -> str(w, "wrongTopicId").equals(param(r, "wrongTopicId")));
                    return json(old(new JsonObject()));
                }
                case "downWrongInfos":
                    return json(old(list(owned(oldWrongs, "userId", param(r, "userId")))));
                case "getQuestionList":
                    return json(old(list(owned(oldQuestions, "belongUserId", param(r, "userId")))));
                default:
                    return notFound();
            }
        }
    }

    // ------------------------------------------------------------------ data helpers

    private static void reset() {
        users.clear();
        visitors.clear();
        tokens.clear();
        registCodes.clear();
        findCodes.clear();
        lastCodes.clear();
        topics.clear();
        reviews.clear();
        binds.clear();
        customSubjects.clear();
        notices.clear();
        consults.clear();
        feedback.clear();
        callers.clear();
        oldWrongs.clear();
        oldQuestions.clear();
        files.clear();
        latestCode = 1;
        latestName = "1.0";
        forced = false;
        oldCheckCode = 200;
        File dir = new File(System.getProperty("server.assets", "src/main/assets"));
        for (String t : TABLES) {
            tableVersion.put(t, 1);
            tableRows.put(t, readArray(new File(dir, t + ".txt")));
        }
        JsonArray versions = readArray(new File(dir, "baseTableVersion.txt"));
        if (versions.size() > 0) {
            JsonObject v = versions.get(0).getAsJsonObject();
            for (String t : TABLES) {
                if (v.has(t + "VersionNum")) tableVersion.put(t, v.get(t + "VersionNum").getAsInt());
            }
        }
    }

    private static JsonArray readArray(File f) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    private static User newUser(String phone, String password, String nickname) {
        User u = new User();
        u.userId = newId();
        u.username = phone;
        u.password = password;
        u.nickname = nickname;
        u.grade = "未知";
        u.gradeId = idOf("grade", "gradeId", "name", "未知");
        users.put(u.userId, u);
        return u;
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.length() > 0 && phone.equals(u.username)) return u;
        }
        return null;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("username", u.username);
        o.addProperty("nickname", u.nickname);
        o.addProperty("grade", u.grade);
        o.addProperty("gradeId", u.gradeId);
        return o;
    }

    /** Moves what a visitor uploaded to the user who just logged in or registered with its id. */
    private static void adoptVisitor(String visitorId, String userId) {
        if (visitorId.isEmpty()) return;
        for (JsonObject t : topics.values()) {
            if (str(t, "userId").equals(visitorId)) t.addProperty("userId", userId);
        }
        for (JsonObject v : reviews.values()) {
            if (str(v, "userId").equals(visitorId)) v.addProperty("userId", userId);
        }
        for (JsonObject s : customSubjects.values()) {
            if (str(s, "userId").equals(visitorId)) s.addProperty("userId", userId);
        }
    }

    private static JsonObject newTopic(String id) {
        JsonObject t = new JsonObject();
        for (String k : TOPIC_STRINGS) t.addProperty(k, "");
        for (String k : TOPIC_LONGS) t.addProperty(k, 0L);
        t.addProperty("reviewCount", 0);
        t.addProperty("wrongTopicId", id);
        t.addProperty("wrongStatus", "NOT_ADEPT");
        t.addProperty("hasQuestion", "false");
        t.addProperty("hasNewReply", "false");
        return t;
    }

    /** Copies the sent fields into the topic and stores the sent files by their ids. */
    private static void storeTopic(JsonObject t, Req r) {
        for (String k : TOPIC_STRINGS) {
            if (r.params.containsKey(k)) t.addProperty(k, DELETE_MARK.equals(param(r, k)) ? "" : param(r, k));
        }
        for (String k : TOPIC_LONGS) {
            if (r.params.containsKey(k)) t.addProperty(k, num(param(r, k)));
        }
        if (r.params.containsKey("reviewCount")) t.addProperty("reviewCount", num(param(r, "reviewCount")));
        if (num(str(t, "createdTime")) == 0) t.addProperty("createdTime", num(str(t, "updatedTime")));
        for (Map.Entry<String, Part> e : r.files.entrySet()) {
            String key = e.getKey();
            byte[] data = e.getValue().data;
            if (data.length == 0) continue;
            if (key.endsWith("File")) {
                // photoFile goes with photoId, correctAnswer1PhotoFile with correctAnswer1PhotoId ...
                String idKey = key.substring(0, key.length() - 4) + "Id";
                String id = r.params.containsKey(idKey) ? param(r, idKey) : str(t, idKey);
                if (!id.isEmpty()) files.put(id, data);
            } else {
                // A file sent under the id key itself (photoId on update, wrongNotePhotoId on
                // upload): its id is the file name without extension; it is also kept under the
                // id the topic had.
                String old = str(t, key);
                String id = e.getValue().filename.replaceAll("^.*[/\\\\]", "").replaceAll("\\.[^.]*$", "");
                if (id.isEmpty()) id = old;
                if (!old.isEmpty()) files.put(old, data);
                if (!id.isEmpty()) files.put(id, data);
                t.addProperty(key, id);
            }
        }
    }

    /** A topic as the app reads it: the stored fields plus names looked up in the base data. */
    private static JsonObject view(JsonObject t) {
        JsonObject v = t.deepCopy();
        JsonObject subject = customSubjects.get(str(t, "subjectId"));
        if (subject == null) subject = row("subject", "subjectId", str(t, "subjectId"));
        String gradeId = subject == null ? "" : str(subject, "gradeId");
        User u = users.get(str(t, "userId"));
        if (gradeId.isEmpty() && u != null) gradeId = u.gradeId;
        List<String> points = new ArrayList<>();
        for (String pid : binds.getOrDefault(str(t, "wrongTopicId"), new ArrayList<>())) {
            points.add(lookup("point", "pointId", pid, "remark"));
        }
        v.addProperty("subjectName", subject == null ? "" : str(subject, "name"));
        v.addProperty("gradeId", gradeId);
        v.addProperty("gradeName", lookup("grade", "gradeId", gradeId, "name"));
        v.addProperty("wrongCauseName", lookup("wrongCause", "wrongCauseId", str(t, "wrongCauseId"), "name"));
        v.addProperty("pointNames", String.join(",", points));
        return v;
    }

    private static List<JsonObject> reviewList(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : reviews.values()) {
            JsonObject t = topics.get(str(v, "wrongTopicId"));
            if ((t == null ? str(v, "userId") : str(t, "userId")).equals(userId)) {
                JsonObject c = v.deepCopy();
                c.addProperty("userId", userId);
                list.add(c);
            }
        }
        return list;
    }

    private static List<JsonObject> bindList(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : binds.entrySet()) {
            JsonObject t = topics.get(e.getKey());
            if (t == null || !str(t, "userId").equals(userId)) continue;
            for (String pid : e.getValue()) {
                JsonObject b = new JsonObject();
                b.addProperty("wrongTopicId", e.getKey());
                b.addProperty("pointId", pid);
                b.addProperty("pointName", lookup("point", "pointId", pid, "remark"));
                b.addProperty("userId", userId);
                list.add(b);
            }
        }
        return list;
    }

    private static List<JsonObject> consultList(String wrongTopicId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : consults) {
            if (str(m, "wrongTopicId").equals(wrongTopicId)) list.add(m.deepCopy());
        }
        return list;
    }

    private static JsonObject message(String wrongTopicId, String userId, String remark, String isStudent, String nick) {
        JsonObject m = new JsonObject();
        long now = System.currentTimeMillis();
        m.addProperty("messageId", newId());
        m.addProperty("wrongTopicId", wrongTopicId);
        m.addProperty("userId", userId);
        m.addProperty("remark", remark);
        m.addProperty("createdTime", now);
        m.addProperty("updatedTime", now);
        m.addProperty("isBelongStudent", isStudent);
        m.addProperty("nickNmae", nick);
        m.addProperty("voiceId", "");
        m.addProperty("duration", "");
        m.addProperty("photoId", "");
        return m;
    }

    private static JsonObject versionInfo(Req r) {
        JsonObject v = new JsonObject();
        v.addProperty("isNewest", num(param(r, "versionNo")) >= latestCode);
        v.addProperty("isForced", forced);
        v.addProperty("versionCode", latestCode);
        v.addProperty("versionName", latestName);
        v.addProperty("description", "错题帮 " + latestName + " 版本更新");
        v.addProperty("apkUrl", "http://localhost:" + port + "/apk/app.apk");
        v.addProperty("apkSize", APK.length);
        return v;
    }

    private static List<JsonObject> owned(List<JsonObject> rows, String key, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : rows) {
            if (str(o, key).equals(userId)) list.add(o);
        }
        return list;
    }

    private static JsonObject row(String table, String idKey, String id) {
        if (id.isEmpty()) return null;
        for (JsonElement e : tableRows.get(table)) {
            if (e.isJsonObject() && id.equals(str(e.getAsJsonObject(), idKey))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String lookup(String table, String idKey, String id, String nameKey) {
        JsonObject o = row(table, idKey, id == null ? "" : id);
        return o == null ? "" : str(o, nameKey);
    }

    private static String idOf(String table, String idKey, String nameKey, String name) {
        for (JsonElement e : tableRows.get(table)) {
            if (e.isJsonObject() && name.equals(str(e.getAsJsonObject(), nameKey))) return str(e.getAsJsonObject(), idKey);
        }
        return "";
    }

    private static void sms(String phone, Map<String, String> box) {
        String code = String.format("%06d", RND.nextInt(1000000));
        box.put(phone, code);
        lastCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
    }

    /**
     * True when the call must be refused with 401: a login is required and the session is no
     * user's, or the data belongs to a registered user whose session this is not. Visitors' data
     * needs no session.
     */
    private static boolean denied(Req r, String ownerId, boolean loginRequired) {
        String who = principal(r);
        if (loginRequired && (!users.containsKey(who) || !who.equals(ownerId))) return true;
        return users.containsKey(ownerId) && !ownerId.equals(who);
    }

    private static String principal(Req r) {
        String found = null;
        for (String v : cookieValues(r)) {
            String who = tokens.get(v);
            if (who != null && (found == null || users.containsKey(who))) found = who;
        }
        return found;
    }

    private static List<String> cookieValues(Req r) {
        List<String> values = new ArrayList<>();
        String cookie = r.headers.getOrDefault("cookie", "");
        for (String pair : cookie.split("[;,]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.add(pair.substring(eq + 1).trim());
        }
        return values;
    }

    private static String param(Req r, String key) {
        String v = r.params.get(key);
        return v == null ? "" : v;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] apkBytes() {
        byte[] b = new byte[200 * 1024];
        new Random(7).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }

    // ------------------------------------------------------------------ replies

    static final class Resp {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        String sid, rememberMe; // set on replies that open a session
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "操作成功");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject old(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "操作成功");
        o.add("result", result);
        return o;
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        JsonObject data = new JsonObject();
        data.add("list", a);
        return data;
    }

    private static Resp json(JsonObject o) {
        Resp r = new Resp();
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Resp fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return json(o);
    }

    /** A JSON reply that also opens a session for userId (a user or a visitor). */
    private static Resp session(JsonObject o, String userId) {
        Resp r = json(o);
        r.sid = newId();
        r.rememberMe = newId();
        tokens.put(r.sid, userId);
        tokens.put(r.rememberMe, userId);
        return r;
    }

    private static Resp bytes(byte[] b) {
        Resp r = new Resp();
        r.type = "application/octet-stream";
        r.body = b;
        return r;
    }

    private static Resp notFound() {
        Resp r = bytes("not found".getBytes(StandardCharsets.UTF_8));
        r.status = 404;
        r.type = "text/plain";
        return r;
    }

    // ------------------------------------------------------------------ HTTP

    static final class Req {
        String method, path;
        final Map<String, String> headers = new HashMap<>(); // lower-case names
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
    }

    static final class Part {
        String filename;
        byte[] data;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] requestLine = line.split(" ");
            Req r = new Req();
            r.method = requestLine[0];
            String target = requestLine.length > 1 ? requestLine[1] : "/";
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c <= 0) continue;
                String k = line.substring(0, c).trim().toLowerCase();
                String v = line.substring(c + 1).trim();
                r.headers.merge(k, v, (a, b) -> a + (k.equals("cookie") ? "; " : ", ") + b);
            }
            if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, r.headers);
            int q = target.indexOf('?');
            r.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            if (q >= 0) parseForm(target.substring(q + 1), r.params);
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            log(r.method + " " + r.path + " " + describe(r));
            Resp resp;
            try {
                resp = handle(r);
            } catch (RuntimeException e) {
                log("error in " + r.path + ": " + e);
                resp = fail(500, "服务器错误");
            }
            write(out, resp);
        } catch (Exception e) {
            log("connection failed: " + e);
        }
    }

    private static void write(OutputStream out, Resp r) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : " Not Found").append("\r\n");
        // Fixed order: Set-Cookie sid at index 1 and rememberMe at index 3.
        h.append("Content-Type: ").append(r.type).append("\r\n");
        if (r.sid != null) h.append("Set-Cookie: sid=").append(r.sid).append("; Path=/\r\n");
        h.append("Cache-Control: no-cache\r\n");
        if (r.rememberMe != null) h.append("Set-Cookie: rememberMe=").append(r.rememberMe).append("; Path=/\r\n");
        h.append("Content-Length: ").append(r.body.length).append("\r\n");
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if (headers.getOrDefault("transfer-encoding", "").toLowerCase().contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailer lines
                    }
                    break;
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
            return b.toByteArray();
        }
        int length = (int) num(headers.getOrDefault("content-length", "0"));
        return in.readNBytes(length);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceAll("(?i)^.*boundary=", "").replaceAll(";.*$", "").replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            if (name != null && filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.data = content;
                r.files.put(name, part);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String describe(Req r) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String v = e.getValue();
            b.append(e.getKey()).append('=').append(v.length() > 120 ? v.substring(0, 120) + "..." : v).append(' ');
        }
        for (Map.Entry<String, Part> e : r.files.entrySet()) {
            b.append(e.getKey()).append("=<").append(e.getValue().filename).append(", ")
                    .append(e.getValue().data.length).append(" bytes> ");
        }
        return b.toString().trim();
    }

    private static void log(String s) {
        System.out.println("[StubServer] " + s);
    }
}
