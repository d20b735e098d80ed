/*
 * Checks that the recorded lesson files parse into the playback model classes with both Gson and
 * Jackson, and that Util turns media file names into timeline milliseconds and formats durations.
 * Each recorded file is read once as UTF-8 text and parsed by both libraries against the same
 * reflected generic Type. The same assertion lambda then runs on both results, so a model change
 * that breaks either parser fails here. Session and teacher info are checked with Gson only, from
 * inline JSON.
 */
package com.ralvario.moduleplayback;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvario.moduleplayback.mvp.m.AudioModel;
import com.ralvario.moduleplayback.mvp.m.ChatModel;
import com.ralvario.moduleplayback.mvp.m.CursorModel;
import com.ralvario.moduleplayback.mvp.m.PresentationModel;
import com.ralvario.moduleplayback.mvp.m.SessionModel;
import com.ralvario.moduleplayback.mvp.m.TeacherModel;
import com.ralvario.moduleplayback.mvp.m.VideoModel;
import com.ralvario.moduleplayback.utils.Util;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** The recorded lesson of the stand-in server read as online (Gson) and offline (Jackson) do. */
public class PlaybackModelsTest {
    /**
     * Relative path, so it resolves against the working directory; the tests only find the
     * recording when run from the directory that holds the stubs folder.
     */
    private static final File LESSON = new File("stubs/server/files/record.lesson.example/record/event/20231115/2-1001");

    /**
     * The cast to T is unchecked: the lambda's parameter type must match the Type passed in, or
     * the failure shows up as a ClassCastException inside the check rather than as a parse error.
     */
    private static <T> void both(String file, Type type, Consumer<T> check) throws Exception {
        String json = new String(Files.readAllBytes(new File(LESSON, file).toPath()), "UTF-8");
        check.accept(new Gson().fromJson(json, type));
        // Unknown properties are switched off so JSON fields without a model property are skipped,
        // as Gson does. constructType turns the Gson TypeToken's Type into a Jackson JavaType, so
        // both libraries build the same nested List shape.
        check.accept(new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(json, new ObjectMapper().getTypeFactory().constructType(type)));
    }

    @Test
    public void recordedFilesParseWithGsonAndJackson() throws Exception {
        both("presentation.json", new TypeToken<List<List<PresentationModel>>>() {}.getType(), (List<List<PresentationModel>> l) -> {
            // The outer list has 60 entries, and the entry at index 30 carries second 30.
            assertEquals(60, l.size());
            PresentationModel share = l.get(0).get(0);
            assertEquals(288, share.getType());
            assertEquals("7", share.getSource());
            assertEquals(1700000000000L, share.getData().getTimestamp());
            assertEquals("p_1", share.getData().getPresentationShare());
            assertEquals("w_2", share.getData().getPresentations().get(1).getWhiteboardId());
            assertEquals("p_2", l.get(30).get(0).getData().getPresentationId());
            assertEquals(30, l.get(30).get(0).getSecond());
        });
        both("audio.json", new TypeToken<List<List<AudioModel>>>() {}.getType(), (List<List<AudioModel>> l) -> {
            // The file name comes back split, with the extension at index 1.
            assertEquals("m4a", l.get(0).get(0).getFileName().get(1));
            assertEquals("/record/data/media/2-1001/lesson_20231114221322000.m4a", l.get(0).get(0).getUrl());
        });
        both("video.json", new TypeToken<List<List<VideoModel>>>() {}.getType(), (List<List<VideoModel>> l) -> {
            VideoModel v = l.get(0).get(0);
            assertEquals("7", v.getUserId());
            assertEquals(1, v.getSecond());
            assertEquals(0, v.getFixedMilliseconds());
            assertEquals("video/2-1001/cam_20231114221321000", v.getFileName().get(0));
        });
        both("cursor.json", new TypeToken<List<CursorModel>>() {}.getType(), (List<CursorModel> l) -> {
            assertEquals(1700000006000L, l.get(0).getTimestamp());
            // The cursor coordinates are boxed numbers, so intValue lets them be compared as ints
            // whatever numeric type the parser produced.
            assertEquals(400, l.get(0).getData().getCursorX().intValue());
            assertEquals(300, l.get(0).getData().getCursorY().intValue());
            assertEquals(5, l.get(0).getData().getDiameter());
            assertEquals("p_1", l.get(0).getData().getPresentationId());
        });
        both("chat.json", new TypeToken<List<List<ChatModel>>>() {}.getType(), (List<List<ChatModel>> l) -> {
            ChatModel text = l.get(0).get(0);
            assertEquals(385, text.getType());
            assertEquals(3, text.getSecond());
            // content is untyped. A chat text parses to a String, while an image message's JSON
            // object parses to a Map (Gson and Jackson each build their own Map), which is why
            // mediumUrl is read by key.
            assertEquals("Hello", text.getData().getContent().toString());
            assertEquals("Ms Li", text.getData().getOperatorUserName());
            assertEquals(1700000003000L, text.getData().getTimestamp());
            ChatModel image = l.get(1).get(0);
            assertEquals("8", image.getData().getSourceId());
            assertEquals("http://record.lesson.example/img/c1.png", ((Map<?, ?>) image.getData().getContent()).get("mediumUrl"));
        });
    }

    @Test
    public void sessionAndTeacherInfoParse() throws Exception {
        // startTime is quoted in the JSON, so the model keeps it as the String "1700000000000"
        // rather than a number.
        String session = "{\"data\":{\"teacherId\":\"7\",\"teacherName\":\"Ms Li\",\"sessionName\":\"Lesson 1\",\"startTime\":\"1700000000000\"}}";
        SessionModel s = new Gson().fromJson(session, SessionModel.class);
        assertEquals("7", s.getData().getTeacherId());
        assertEquals("1700000000000", s.getData().getStartTime());
        assertEquals("Lesson 1", s.getData().getSessionName());
        TeacherModel t = new Gson().fromJson("{\"data\":{\"avatarUrl\":\"a\",\"likeCount\":\"12\",\"tags\":[\"Math\",\"Art\"]}}", TeacherModel.class);
        assertEquals("Math,Art", String.join(",", t.getData().getTags()));
        assertEquals("12", t.getData().getLikeCount());
    }

    @Test
    public void utilPlacesMediaOnTheTimelineAndFormatsTime() {
        // 2023-11-14 22:13:22.000 UTC is the record start (1700000000 s) + 2 s
        assertEquals(1700000002000L, Util.getStartMillSecond("https://h/record/data/media/2-1001/lesson_20231114221322000.m4a", ".m4a"));
        // The camera name ends one second earlier than the audio name above, so the result is 1000
        // ms less. The file scheme and the .mp4 suffix do not matter, only the digits before the
        // suffix.
        assertEquals(1700000001000L, Util.getStartMillSecond("file:///x/cam_20231114221321000.mp4", ".mp4"));
        // 3725999 ms truncates to 3725 s, which is 1 h, 2 min and 5 s; the 999 ms are dropped
        // rather than rounded, as 59999 showing 59 s confirms.
        assertEquals("01:02:05", Util.generateTime(3725999));
        assertEquals("00:00:59", Util.generateTime(59999));
    }
}
