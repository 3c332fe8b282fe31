package com.sj33333.partybuild;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in (stubs/backend/server.py) once per test JVM on the port of the
 * app's host setting, and speaks to its administrator side. Its log is target/backend.log.
 */
public final class Backend {

    public static final String HOST = "http://127.0.0.1:8765";
    public static final File LOG = new File("target/backend.log");
    private static Process process;
    private static final List<HttpServer> servers = new ArrayList<>();

    private Backend() {
    }

    /** Starts the server if needed and puts its state back to the seed; stops the test's own servers. */
    public static synchronized void reset() throws Exception {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (process == null) {
            process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "8765",
                    "--data", "target/backend-data", "--reset")
                    .redirectErrorStream(true).redirectOutput(LOG).start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    process.destroy();
                }
            }));
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", 8765)) {
                    break;
                } catch (Exception e) {
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(50);
                }
            }
        }
        admin("POST", "/admin/reset");
    }

    /** A server of the test's own on a free loopback port, answering every request; its address. */
    public static synchronized String serve(HttpHandler handler) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", handler);
        s.start();
        servers.add(s);
        return "http://127.0.0.1:" + s.getAddress().getPort();
    }

    /** One that answers every request with this JSON. */
    public static String serveJson(final String json) throws IOException {
        return serve(x -> {
            byte[] b = json.getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
    }

    /** The last SMS code the server sent to the phone for that type (the phone's side). */
    public static String smsCode(String phone, String type) throws Exception {
        String body = admin("GET", "/admin/sms?phone=" + phone + "&type=" + type);
        return body.replaceAll(".*\"code\": \"(\\d+)\".*", "$1");
    }

    public static String admin(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
        c.setRequestMethod(method);
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from the network. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
