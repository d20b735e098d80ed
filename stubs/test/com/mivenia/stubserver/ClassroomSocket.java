/*
 * Part of the stand-in lesson server: the live classroom. wss://<node>/websocket/apps?userid&roomid&
 * username&token keeps, per roomid, the users online, the courseware, whiteboards, chat history,
 * marks and likes in memory (a room starts from stubs/server/data/room/rooms.json: its own entry or
 * "default"), answers the requests, relays the room's frames and sends a heartbeat.
 * http://file.classroom.lesson.example/chat/upload takes a chat picture, serves it under
 * /chat/<roomId>/<n>.png and tells the uploader over its socket (420 progress, 421 URLs).
 */
package com.mivenia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

class ClassroomSocket implements LessonServer.Part {
    private static final String FILE_HOST = "http://file.classroom.lesson.example";
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "classroom-heartbeat");
        thread.setDaemon(true);
        return thread;
    });

    ClassroomSocket() {
        heartbeat.scheduleAtFixedRate(() -> {
            for (Room room : rooms.values()) {
                synchronized (room) {
                    room.clients.values().forEach(this::heartbeat);
                }
            }
        }, 20, 20, TimeUnit.SECONDS);
    }

    static class Client {
        String userId, userName, role, avatarUrl;
        boolean camera, microphone;
        WebSocket socket;
    }

    static class Room {
        final String id;
        final JsonObject conf;
        final Map<String, Client> clients = new LinkedHashMap<>();
        final JsonArray presentations;
        String presentationShare;
        final Map<String, JsonArray> boards = new LinkedHashMap<>();
        final Map<String, List<JsonElement>> undone = new LinkedHashMap<>();
        final JsonArray chat;
        final Map<String, Map<String, JsonObject>> marks = new LinkedHashMap<>();
        final Map<String, Integer> likesBy = new LinkedHashMap<>();
        int likes;
        int uploads;

        Room(String id, JsonObject conf) {
            this.id = id;
            this.conf = conf;
            presentations = conf.getAsJsonArray("presentations");
            presentationShare = conf.get("presentationShare").getAsString();
            chat = conf.getAsJsonArray("chatHistory");
            likes = conf.get("likedCount").getAsInt();
            JsonObject history = conf.getAsJsonObject("whiteboards");
            for (JsonElement presentation : presentations) {
                String board = presentation.getAsJsonObject().get("whiteboardId").getAsString();
                boards.put(board, history.has(board) ? history.getAsJsonArray(board) : new JsonArray());
                undone.put(board, new ArrayList<>());
            }
        }

        String role(String userId) {
            JsonObject roles = conf.getAsJsonObject("roles");
            return roles.has(userId) ? roles.get(userId).getAsString() : "STUDENT";
        }
    }

    @Override
    public MockResponse serve(RecordedRequest request, String host, String path) throws Exception {
        HttpUrl url = request.getRequestUrl();
        if (path.equals("/websocket/apps")) {
            return connect(url.queryParameter("userid"), url.queryParameter("roomid"), url.queryParameter("username"));
        } else if (host.equals("file.classroom.lesson.example") && path.equals("/chat/upload")) {
            return upload(request);
        } else if (host.equals("file.classroom.lesson.example") && uploads.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(uploads.get(path)));
        }
        return null;
    }

    private Room room(String roomId) throws Exception {
        Room room = rooms.get(roomId);
        if (room == null) {
            JsonObject all = JsonParser.parseString(LessonServer.read(new File(LessonServer.DIR, "data/room/rooms.json"))).getAsJsonObject();
            room = rooms.computeIfAbsent(roomId, id -> new Room(id, all.getAsJsonObject(all.has(id) ? id : "default")));
        }
        return room;
    }

    private MockResponse connect(String userId, String roomId, String userName) throws Exception {
        Room room = room(roomId);
        Client client = new Client();
        client.userId = userId;
        client.userName = userName;
        client.role = room.role(userId);
        JsonObject avatars = room.conf.getAsJsonObject("avatars");
        client.avatarUrl = avatars.has(userId) ? avatars.get(userId).getAsString() : "";
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                client.socket = webSocket;
                synchronized (room) {
                    Client older = room.clients.put(userId, client);
                    if (older != null) {
                        send(older, 163, new JsonObject());
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
                synchronized (room) {
                    if (room.clients.get(userId) == client) {
                        handle(room, client, frame.get("type").getAsInt(), data);
                    }
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                leave(room, client);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                leave(room, client);
            }
        });
    }

    private void leave(Room room, Client client) {
        synchronized (room) {
            if (room.clients.get(client.userId) == client) {
                room.clients.remove(client.userId);
                broadcast(room, client, true, 130, userId(client.userId));
            }
        }
    }

    private void handle(Room room, Client client, int type, JsonObject data) {
        switch (type) {
            case 129:
                broadcast(room, client, true, 129, user(client));
                heartbeat(client);
                break;
            case 130:
                room.clients.remove(client.userId);
                broadcast(room, client, true, 130, userId(client.userId));
                break;
            case 161: {
                JsonArray users = new JsonArray();
                room.clients.values().forEach(c -> users.add(user(c)));
                JsonObject reply = new JsonObject();
                reply.add("userList", users);
                send(client, 161, reply);
                break;
            }
            case 288: {
                JsonObject reply = new JsonObject();
                reply.add("presentations", room.presentations);
                reply.addProperty("presentationShare", room.presentationShare);
                send(client, 288, reply);
                break;
            }
            case 352: {
                JsonArray whiteboards = new JsonArray();
                room.boards.forEach((id, shapes) -> {
                    JsonObject board = new JsonObject();
                    board.addProperty("whiteboardId", id);
                    board.add("shapeList", shapes);
                    whiteboards.add(board);
                });
                JsonObject reply = new JsonObject();
                reply.add("whiteboards", whiteboards);
                send(client, 352, reply);
                break;
            }
            case 417: {
                JsonObject reply = new JsonObject();
                reply.add("chatHistory", room.chat);
                send(client, 417, reply);
                break;
            }
            case 385:
            case 386: {
                long now = System.currentTimeMillis();
                JsonObject entry = new JsonObject();
                entry.addProperty("messageType", type);
                entry.addProperty("sourceId", client.userId);
                entry.add("operatorUserName", data.get("operatorUserName"));
                entry.add("content", data.get("content"));
                entry.addProperty("timestamp", now);
                room.chat.add(entry);
                data.addProperty("timestamp", now);
                broadcast(room, client, false, type, data);
                break;
            }
            case 98:
                send(client, 98, likes(room, data.get("likedUserId").getAsString()));
                break;
            case 99: {
                int limit = room.conf.get("likesPerUser").getAsInt();
                int given = room.likesBy.getOrDefault(client.userId, 0);
                if (given >= limit) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("message", "每节课最多点赞" + limit + "次");
                    send(client, 99, reply);
                } else {
                    room.likesBy.put(client.userId, given + 1);
                    room.likes++;
                    JsonObject liked = likes(room, data.get("likedUserId").getAsString());
                    liked.add("message", data.get("message"));
                    liked.add("operatorUserName", data.get("operatorUserName"));
                    broadcast(room, client, false, 65, liked);
                }
                break;
            }
            case 167: {
                JsonArray list = new JsonArray();
                room.marks.getOrDefault(client.userId, new LinkedHashMap<>()).values().forEach(list::add);
                JsonObject reply = new JsonObject();
                reply.add("marks", list);
                send(client, 167, reply);
                break;
            }
            case 168:
                room.marks.computeIfAbsent(client.userId, k -> new LinkedHashMap<>()).put(data.get("uuid").getAsString(), data);
                send(client, 168, data);
                break;
            case 169:
                room.marks.getOrDefault(client.userId, new LinkedHashMap<>()).remove(data.get("uuid").getAsString());
                send(client, 169, data);
                break;
            case 321: {
                JsonArray shapes = room.boards.get(data.get("whiteboardId").getAsString());
                if (shapes != null) {
                    shapes.add(data);
                    room.undone.get(data.get("whiteboardId").getAsString()).clear();
                }
                broadcast(room, client, false, 321, data);
                break;
            }
            case 323:
            case 324:
            case 325: {
                String board = data.get("whiteboardId").getAsString();
                JsonArray shapes = room.boards.get(board);
                List<JsonElement> undone = room.undone.get(board);
                if (shapes != null && type == 323 && shapes.size() > 0) {
                    undone.add(shapes.remove(shapes.size() - 1));
                } else if (shapes != null && type == 324 && !undone.isEmpty()) {
                    shapes.add(undone.remove(undone.size() - 1));
                } else if (shapes != null && type == 325) {
                    while (shapes.size() > 0) {
                        shapes.remove(0);
                    }
                    undone.clear();
                }
                broadcast(room, client, true, type, data);
                break;
            }
            case 261:
                broadcast(room, client, true, 261, data);
                break;
            case 258:
                room.presentationShare = data.get("presentationId").getAsString();
                broadcast(room, client, false, 258, data);
                break;
            case 194:
                boolean on = !"close".equals(data.get("value").getAsString());
                if ("camera".equals(data.get("name").getAsString())) {
                    client.camera = on;
                } else {
                    client.microphone = on;
                }
                broadcast(room, client, false, 194, data);
                break;
            case 195:
                broadcast(room, client, false, 195, data);
                break;
            case 160:
            case 193:
            case 224: {
                // The teacher's controls: 160 removes a user, 193 sets a user's permissions, 224 the
                // room's speak mode.
                if (!"TEACHER".equals(client.role)) {
                    break;
                }
                Client target = data.has("userId") ? room.clients.get(data.get("userId").getAsString()) : null;
                if (type == 224) {
                    broadcast(room, client, true, 224, data);
                } else if (target != null) {
                    send(target, type, data);
                }
                break;
            }
        }
    }

    private static JsonObject likes(Room room, String likedUserId) {
        JsonObject likes = new JsonObject();
        likes.addProperty("likedUserId", likedUserId);
        likes.addProperty("likedCount", room.likes);
        return likes;
    }

    private static JsonObject userId(String userId) {
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        return data;
    }

    private static JsonObject user(Client client) {
        JsonObject user = userId(client.userId);
        user.addProperty("userName", client.userName);
        user.addProperty("avatarUrl", client.avatarUrl);
        user.addProperty("role", client.role);
        user.addProperty("camera", client.camera);
        user.addProperty("microphone", client.microphone);
        return user;
    }

    private void heartbeat(Client client) {
        send(client, 96, userId(client.userId));
    }

    private static void send(Client client, int type, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.addProperty("dest", client.userId);
        frame.addProperty("source", data.has("operatorId") ? data.get("operatorId").getAsString() : "-1");
        frame.add("data", data);
        client.socket.send(frame.toString());
    }

    /** From sender to everyone in the room, or to everyone else when others is true. */
    private static void broadcast(Room room, Client sender, boolean others, int type, JsonObject data) {
        for (Client client : room.clients.values()) {
            if (!others || client != sender) {
                JsonObject frame = new JsonObject();
                frame.addProperty("type", type);
                frame.addProperty("dest", room.id);
                frame.addProperty("source", sender.userId);
                frame.add("data", data);
                client.socket.send(frame.toString());
            }
        }
    }

    private MockResponse upload(RecordedRequest request) throws Exception {
        String contentType = request.getHeader("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Room room = rooms.get(fields.get("roomId"));
        Client client = room == null ? null : room.clients.get(fields.get("userId"));
        if (file == null || client == null) {
            return LessonServer.json("{\"returncode\":\"FAILED\",\"message\":\"没有图片或不在课堂中\"}");
        }
        synchronized (room) {
            String path = "/chat/" + room.id + "/" + (++room.uploads) + ".png";
            uploads.put(path, file);
            JsonObject progress = new JsonObject();
            progress.addProperty("progress", 50);
            send(client, 420, progress);
            JsonObject converted = new JsonObject();
            converted.addProperty("mediumUrl", FILE_HOST + path);
            converted.addProperty("normalUrl", FILE_HOST + path);
            converted.addProperty("slideUrl", FILE_HOST + path);
            converted.addProperty("progress", 100);
            send(client, 421, converted);
        }
        return LessonServer.json("{\"returncode\":\"SUCCESS\",\"message\":\"\"}");
    }
}
