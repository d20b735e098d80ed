/*
 * Part of the stand-in lesson server: the API the home screens and the room join use (schools,
 * school users and roles, session lists, room info, join, token, network info, login statistics,
 * teacher info). Answers are computed from the requests and the data files in stubs/server/data/home:
 * schools.json, users.json (a "person" has one user per school), sessions.json ("upcoming" and
 * "history"; "members" names the role ids that see a session, "closed" rooms take no password) and
 * teachers.json. Failures come as {"returncode":"FAILED","message":…}, as the code reads them.
 */
package com.mivenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Routes each path through an ordered chain of checks, passing captured ids to helpers and
 * returning null when nothing matches. Lookups re-read and parse the data files on every call, so
 * file edits apply at once. The only state is the joined set: join adds "roomId/userId", and token
 * answers 20000 only for a pair already added, so a token must follow a successful join. Session
 * lists count only sessions of that school whose members list for the role holds the id; with
 * defaults offset 0 and limits 5, the sixth such match is left out.
 */
class HomeApi implements LessonServer.Part {
    private static final File DATA = new File(LessonServer.DIR, "data/home");
    private static final String[] SESSION_FIELDS = {"roomNo", "roomPwd", "recordingStatus", "sessionGroup", "startTime",
            "endTime", "teacherName", "teacherAvatar", "teacherId", "courseName", "sessionName", "className"};
    /** roomId/userId of the joins made: only they get a token. */
    private final Set<String> joined = ConcurrentHashMap.newKeySet();

    @Override
    public MockResponse serve(RecordedRequest request, String host, String path) throws Exception {
        HttpUrl url = request.getRequestUrl();
        Matcher m;
        if (path.equals("/schools")) {
            // -Dstubs.server.schoolsFail=true: the list answered as failed, without data (for a test)
            return Boolean.getBoolean("stubs.server.schoolsFail") ? fail("学校列表暂不可用") : ok(data("schools.json"));
        } else if ((m = match("/schools/([^/]+)/user-ids", path)) != null) {
            return schoolUserId(m.group(1), url.queryParameter("old-user-id"));
        } else if ((m = match("/users/([^/]+)/(roles|info)", path)) != null) {
            JsonObject user = user(m.group(1));
            if (user == null) {
                return fail("用户不存在");
            }
            return ok(m.group(2).equals("roles") ? user.get("roles") : info(user));
        } else if ((m = match("/v1/schools/([^/]+)/(teachers|students|users)/([^/]+)/(?:all-sessions|sessions)(/history)?", path)) != null) {
            return sessions(m.group(1), m.group(2), m.group(3), m.group(4) != null, url);
        } else if (path.equals("/all-sessions") && url.queryParameter("password") != null) {
            return roomInfo(url.queryParameter("password"));
        } else if (path.equals("/api/admin/manager/room/join")) {
            return join(url);
        } else if ((m = match("/token/room/([^/]+)/([^/]+)/token", path)) != null) {
            return token(m.group(1), m.group(2));
        } else if (path.equals("/api/user/net-info")) {
            JsonObject net = new JsonObject();
            net.addProperty("requestIp", url.host());
            net.addProperty("isp", "本地网络");
            net.addProperty("address", "本机");
            return LessonServer.json(net.toString());
        } else if (path.equals("/api/user/login/statistics") && request.getMethod().equals("POST")) {
            JsonObject upload = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            if (!upload.has("userId") || !upload.has("roomId") || !upload.has("device")) {
                return fail("统计信息不完整");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("returncode", "SUCCESS");
            answer.addProperty("message", "已记录 " + upload.get("userId") + "@" + upload.get("roomId").getAsString());
            return LessonServer.json(answer.toString());
        } else if ((m = match("/teachers/([^/]+)/info", path)) != null) {
            JsonElement teacher = data("teachers.json").getAsJsonObject().get(m.group(1));
            return teacher == null ? fail("老师不存在") : ok(teacher);
        }
        return null;
    }

    /** The user id that the person owning oldUserId has in the school. */
    private MockResponse schoolUserId(String schoolId, String oldUserId) throws Exception {
        if (school(schoolId) == null) {
            return fail("学校不存在");
        }
        JsonObject old = user(oldUserId);
        for (JsonElement element : data("users.json").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (old != null && user.get("person").equals(old.get("person")) && user.get("schoolId").getAsString().equals(schoolId)) {
                JsonObject id = new JsonObject();
                id.add("userId", user.get("userId"));
                return ok(id);
            }
        }
        return fail("该学校没有此用户");
    }

    private MockResponse sessions(String schoolId, String userRole, String userRoleId, boolean history, HttpUrl url) throws Exception {
        if (school(schoolId) == null) {
            return LessonServer.json("{\"returncode\":\"FAILED\",\"message\":\"学校不存在\"}").setResponseCode(404);
        }
        int offset = Integer.parseInt(Objects.toString(url.queryParameter("offset"), "0"));
        int limits = Integer.parseInt(Objects.toString(url.queryParameter("limits"), "5"));
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement element : data("sessions.json").getAsJsonObject().getAsJsonArray(history ? "history" : "upcoming")) {
            JsonObject session = element.getAsJsonObject();
            JsonArray members = session.getAsJsonObject("members").getAsJsonArray(userRole);
            if (session.get("schoolId").getAsString().equals(schoolId) && members != null && members.contains(new JsonPrimitive(userRoleId))) {
                if (index >= offset && index < offset + limits) {
                    JsonObject row = new JsonObject();
                    for (String field : SESSION_FIELDS) {
                        row.add(field, session.get(field));
                    }
                    page.add(row);
                }
                index++;
            }
        }
        return LessonServer.json(page.toString());
    }

    private MockResponse roomInfo(String password) throws Exception {
        JsonObject session = session("roomPwd", password);
        if (session == null) {
            return fail("课堂不存在，请检查课堂密码");
        }
        JsonObject room = new JsonObject();
        room.add("password", session.get("roomPwd"));
        room.add("roomNo", session.get("roomNo"));
        JsonObject info = new JsonObject();
        for (String field : new String[]{"schoolId", "teacherId", "teacherName", "startTime"}) {
            info.add(field, session.get(field));
        }
        info.add("room", room);
        return ok(info);
    }

    private MockResponse join(HttpUrl url) throws Exception {
        String roomId = url.queryParameter("roomId");
        String userId = url.queryParameter("userId");
        JsonObject session = session("roomNo", roomId);
        if (session == null) {
            return fail("房间不存在");
        }
        if (!session.get("roomPwd").getAsString().equals(url.queryParameter("password"))) {
            return fail("课堂密码错误");
        }
        JsonObject user = user(userId);
        if (user == null) {
            return fail("用户不存在");
        }
        String roleCode = "STUDENT";
        JsonArray teachers = session.getAsJsonObject("members").getAsJsonArray("teachers");
        for (JsonElement role : user.getAsJsonArray("roles")) {
            if (role.getAsJsonObject().get("role").getAsString().equals("TEACHER") && teachers.contains(role.getAsJsonObject().get("userRoleId"))) {
                roleCode = "TEACHER";
            }
        }
        joined.add(roomId + "/" + userId);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", roomId);
        data.addProperty("roleCode", roleCode);
        data.addProperty("token", "tk" + Integer.toHexString(Objects.hash(roomId, userId, "room")));
        data.add("roomType", session.get("roomType"));
        return ok(data);
    }

    private MockResponse token(String roomId, String userId) {
        JsonObject token = new JsonObject();
        if (joined.contains(roomId + "/" + userId)) {
            token.addProperty("resultCode", 20000);
            token.addProperty("message", "成功");
            token.addProperty("channelKey", "ck" + Integer.toHexString(Objects.hash(roomId, userId, "channel")));
            token.addProperty("appId", "lesson-rtc");
        } else {
            token.addProperty("resultCode", 40300);
            token.addProperty("message", "请先加入房间");
        }
        return LessonServer.json(token.toString());
    }

    private static JsonObject info(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"userId", "nickName", "avatarUrl", "userName", "createTime"}) {
            info.add(field, user.get(field));
        }
        return info;
    }

    private static JsonObject school(String schoolId) throws Exception {
        return find(data("schools.json").getAsJsonArray(), "schoolId", schoolId);
    }

    private static JsonObject user(String userId) throws Exception {
        return find(data("users.json").getAsJsonArray(), "userId", userId);
    }

    /** An upcoming or past session whose field has the value; closed rooms are not found. */
    private static JsonObject session(String field, String value) throws Exception {
        JsonObject sessions = data("sessions.json").getAsJsonObject();
        for (String list : new String[]{"upcoming", "history"}) {
            JsonObject session = find(sessions.getAsJsonArray(list), field, value);
            if (session != null && !session.has("closed")) {
                return session;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement data(String name) throws Exception {
        return JsonParser.parseString(LessonServer.read(new File(DATA, name)));
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static MockResponse ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("returncode", "SUCCESS");
        answer.addProperty("message", "");
        answer.add("data", data);
        return LessonServer.json(answer.toString());
    }

    private static MockResponse fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("returncode", "FAILED");
        answer.addProperty("message", message);
        answer.add("data", null);
        return LessonServer.json(answer.toString());
    }
}
