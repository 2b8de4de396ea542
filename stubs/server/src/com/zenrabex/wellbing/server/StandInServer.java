/*
 * Stand-in for the app's backend, which can't be had here. It serves every path the app calls,
 * whatever the host, over HTTP on port 80 and HTTPS on port 443, and keeps accounts and their
 * entries in memory. The app's host names reach it through stubs/server/hosts
 * (-Djdk.net.hosts.file=...), and the app's JVM trusts its certificate through
 * -Djavax.net.ssl.trustStore=target/server/keystore.jks (made by scripts/android-build.sh).
 *
 * Run by itself (as root, for ports 80 and 443), from the project folder, after `mvn -q test-compile`:
 *
 *   java -cp target/test-classes:$(cat cp.txt) com.zenrabex.wellbing.server.StandInServer [keystore.jks]
 *
 * (cp.txt from `mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt`), or with the JDK and Gson only:
 *
 *   javac -d /tmp/standin -cp $HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *       $(find stubs/server/src -name '*.java')
 *   java -cp /tmp/standin:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *       com.zenrabex.wellbing.server.StandInServer [keystore.jks]
 *
 * System properties: standin.keystore (default target/server/keystore.jks; the first argument wins),
 * standin.keystore.password (default changeit), standin.data (default stubs/server/data),
 * standin.http.port (80), standin.https.port (443). Try it with e.g.
 *   curl -k --resolve app.healthapp.example:443:127.0.0.1 https://app.healthapp.example/v1/login -d '{...}'
 *
 * Tests start it in their own JVM with StandInServer.ensureStarted() and may clear it with reset()
 * (recorded(kind) lists the recover/report/datareport/drug search requests it has seen).
 */
package com.zenrabex.wellbing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    private static StandInServer running;
    /** Set when the ports were taken by a stand-in server in another process. */
    private static boolean runningElsewhere;

    private final Backend backend;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private StandInServer(Backend backend) {
        this.backend = backend;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("standin.keystore", args[0]);
        }
        ensureStarted();
        if (runningElsewhere) {
            System.err.println("[stand-in server] the ports are taken; not started");
            System.exit(1);
        }
        System.out.println("[stand-in server] serving; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    /**
     * Starts the server in this JVM unless it already runs here. When the HTTP port is taken, a
     * stand-in server in another process is assumed and nothing is started.
     */
    public static synchronized void ensureStarted() {
        if (running != null || runningElsewhere) {
            return;
        }
        StandInServer s;
        try {
            s = new StandInServer(new Backend(Catalog.load(Catalog.dataDir())));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read its data files", e);
        }
        try {
            s.start(Integer.getInteger("standin.http.port", 80), Integer.getInteger("standin.https.port", 443),
                    new File(System.getProperty("standin.keystore", "target/server/keystore.jks")),
                    System.getProperty("standin.keystore.password", "changeit"));
            running = s;
        } catch (BindException e) {
            s.stop();
            runningElsewhere = true;
            System.out.println("[stand-in server] ports in use, assuming it already runs: " + e.getMessage());
        } catch (IOException | GeneralSecurityException e) {
            s.stop();
            throw new IllegalStateException("stand-in server: cannot start", e);
        }
    }

    /**
     * Forgets every account, entry and recorded request. A server started by another class loader
     * or process (see ensureStarted) is asked over HTTP.
     */
    public static synchronized void reset() {
        if (running != null) {
            running.backend.reset();
        } else if (runningElsewhere) {
            control("reset");
        }
    }

    /**
     * The recover, report, datareport and drug search requests recorded so far (kind "recover",
     * "report", "datareport" or "search-drugs"), each as JSON text, oldest first.
     */
    public static synchronized String[] recorded(String kind) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        if (running != null) {
            list.addAll(running.backend.recorded(kind));
        } else if (runningElsewhere) {
            JsonArray data = Json.arr(Json.parseObject(control("recorded/" + kind)), "data");
            for (int i = 0; data != null && i < data.size(); i++) {
                list.add(data.get(i));
            }
        }
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Json.write(list.get(i));
        }
        return out;
    }

    /** For tests: what the server keeps for the account with this email (see Backend.stored), each as JSON text. */
    public static synchronized String[] stored(String email, String category) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        if (running != null) {
            list.addAll(running.backend.stored(email, category));
        }
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Json.write(list.get(i));
        }
        return out;
    }

    private static String control(String what) {
        try {
            URL url = new URL("http://" + address().getHostAddress() + ":" + Integer.getInteger("standin.http.port", 80) + "/standin/" + what);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: no answer on the HTTP port", e);
        }
    }

    private void start(int httpPort, int httpsPort, File keystore, String password)
            throws IOException, GeneralSecurityException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = address();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
        if (keystore.isFile()) {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
            https.createContext("/", this);
            https.setExecutor(executor);
        } else {
            System.out.println("[stand-in server] no keystore at " + keystore.getAbsolutePath()
                    + ": HTTPS is off (scripts/android-build.sh makes it)");
        }
        // The dispatcher threads take the daemon state of the thread that starts them, so a JVM
        // running tests can still end on its own.
        Thread starter = new Thread(() -> {
            http.start();
            if (https != null) {
                https.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[stand-in server] HTTP on " + httpPort + (https != null ? ", HTTPS on " + httpsPort : ""));
    }

    /** Where the app's host names point (stubs/server/hosts), else the loopback address. */
    private static InetAddress address() {
        try {
            return InetAddress.getByName("api.healthapp.example");
        } catch (IOException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    private void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private static SSLContext sslContext(File keystore, String password) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Backend.Reply reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String token = null;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                token = auth.substring(7).trim();
            } else if (ex.getRequestHeaders().getFirst("access_token") != null) {
                token = ex.getRequestHeaders().getFirst("access_token").trim();
            }
            if (token != null && token.isEmpty()) {
                token = null;
            }
            Backend.Request r = new Backend.Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(),
                    query(ex.getRequestURI().getRawQuery()), Json.parseObject(body), token, ex instanceof HttpsExchange);
            reply = backend.handle(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Backend.Reply(500, Json.of("responsecode", 500, "message", "Server error"));
        }
        System.out.println("[stand-in server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                + " -> " + reply.status);
        byte[] out = Json.write(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Volley keeps no cache entry for no-store replies.
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
