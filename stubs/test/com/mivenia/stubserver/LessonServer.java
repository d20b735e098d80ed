/*
 * Stand-in for the lesson servers (API, classroom HTTP + WebSocket, record, file and properties
 * files): one small server on this machine, HTTPS/WSS on port 443 and HTTP on port 80, at the
 * address that the hosts file (stubs/hosts) gives the code's fixed host names. Its answers come
 * from the data files under stubs/server/files and from the requests. Run it alone with
 * `mvn -q test-compile exec:exec@server`; tests and the example start it with LessonServer.start().
 */
package com.mivenia.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class LessonServer extends Dispatcher {

    /** One part of the server: answers the requests that are its own, null for the others. */
    public interface Part {
        MockResponse serve(RecordedRequest request, String host, String path) throws Exception;
    }

    public static final File DIR = new File(System.getProperty("stubs.server.dir", "stubs/server"));
    public static final File FILES = new File(DIR, "files");
    private static LessonServer running;

    private final List<Part> parts = new ArrayList<>();
    private final MockWebServer https = new MockWebServer();
    private final MockWebServer http = new MockWebServer();
    private boolean external;

    private LessonServer() {
        parts.add(new EchoSocket());
        parts.add(new HomeApi());
        parts.add(new RecordApi());
        parts.add(new ClassroomSocket());
        parts.add(LessonServer::staticFile);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized LessonServer start() throws Exception {
        if (running == null) {
            LessonServer server = new LessonServer();
            InetAddress address = InetAddress.getByName("api.lesson.example");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, "changeit".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            server.https.useHttps(sslContext.getSocketFactory(), false);
            server.https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            server.https.setDispatcher(server);
            server.http.setDispatcher(server);
            try {
                server.https.start(address, 443);
                server.http.start(address, 80);
            } catch (BindException e) {
                // A copy of this class in another Robolectric sandbox of this JVM already serves.
                server.external = true;
            }
            running = server;
        }
        return running;
    }

    /** Stops the running server (a later start() starts it again). */
    public static synchronized void stop() throws Exception {
        if (running != null && !running.external) {
            running.https.shutdown();
            running.http.shutdown();
            running = null;
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String host = request.getHeader("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String path = request.getRequestUrl().encodedPath();
        try {
            for (Part part : parts) {
                MockResponse response = part.serve(request, host, path);
                if (response != null) {
                    return response;
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    /** files/<host>/<path>, honouring a "Range: bytes=a-b" header. */
    static MockResponse staticFile(RecordedRequest request, String host, String path) throws Exception {
        File file = new File(new File(FILES, host), path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(FILES.getCanonicalPath())) {
            return null;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = request.getHeader("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = matcher != null && matcher.find();
        if (partial) {
            if (!matcher.group(1).isEmpty()) {
                from = Long.parseLong(matcher.group(1));
            }
            if (!matcher.group(2).isEmpty()) {
                to = Math.min(Long.parseLong(matcher.group(2)), length - 1);
            }
            if (from > to) {
                return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + length);
            }
        }
        if (request.getMethod().equals("HEAD")) {
            return new MockResponse().setHeader("Content-Length", length).setHeader("Accept-Ranges", "bytes");
        }
        byte[] bytes = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        MockResponse response = new MockResponse().setBody(new Buffer().write(bytes)).setHeader("Accept-Ranges", "bytes");
        if (partial) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + length);
            // a test that pauses a transfer mid-file slows ranged answers down (bytes per second)
            long bytesPerSecond = Long.getLong("stubs.server.bytesPerSecond", 0);
            if (bytesPerSecond > 0) {
                response.throttleBody(Math.max(1, bytesPerSecond / 10), 100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        return response;
    }

    static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("lesson server on " + InetAddress.getByName("api.lesson.example").getHostAddress() + ":443 (https, wss) and :80 (http)");
        Thread.currentThread().join();
    }
}
