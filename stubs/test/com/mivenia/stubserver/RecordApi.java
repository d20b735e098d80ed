/*
 * Serves only hosts starting with "record", looking the captured path part, such as
 * vip-sessions/7, up as a top-level key of the JSON file; absent keys give 404.
 */
package com.mivenia.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The record server's open-api that playback asks for session and teacher info:
 * GET open-api/{sessions|vip-sessions}/{id} and open-api/teachers/{id}/info, answered from
 * stubs/server/data/record/{sessions,teachers}.json. The recorded lessons themselves are static
 * files under files/record.lesson.example/record/.
 */
class RecordApi implements LessonServer.Part {
    private static final Pattern SESSION = Pattern.compile("/open-api/((?:vip-)?sessions/[^/]+)");
    private static final Pattern TEACHER = Pattern.compile("/open-api/teachers/([^/]+)/info");

    @Override
    public MockResponse serve(RecordedRequest request, String host, String path) throws Exception {
        if (!host.startsWith("record")) {
            return null;
        }
        Matcher session = SESSION.matcher(path);
        if (session.matches()) {
            return answer("sessions.json", session.group(1));
        }
        Matcher teacher = TEACHER.matcher(path);
        if (teacher.matches()) {
            return answer("teachers.json", teacher.group(1));
        }
        return null;
    }

    private static MockResponse answer(String file, String key) throws Exception {
        JsonObject all = JsonParser.parseString(LessonServer.read(new File(LessonServer.DIR, "data/record/" + file))).getAsJsonObject();
        if (!all.has(key)) {
            return new MockResponse().setResponseCode(404).setBody("{\"message\":\"not found\"}");
        }
        JsonObject body = new JsonObject();
        body.add("data", all.get(key));
        return LessonServer.json(body.toString());
    }
}
