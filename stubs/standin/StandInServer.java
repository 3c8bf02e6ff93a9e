/*
 * Stand-in for the servers the app reaches, which can't be had here: the route database
 * download (raw.githubusercontent.com, gitlab.com), the Jinju bus information site
 * (bis.jinju.go.kr), the push-token registration server (fcm-server.example), the store page
 * the update check reads (play.google.com) and the regional bus apps page (busapp.example,
 * applink_new.html). The app keeps its own URLs: this is an HTTP proxy
 * (absolute-form requests and CONNECT, then TLS with the certificate in standin.p12) that answers
 * by host and path from jinju.sql and the time of its clock. useAsProxy() points the JVM's proxy
 * and trust-store properties at it.
 *
 * Alone: java -cp <classes>:sqlite-jdbc.jar standin.StandInServer [port]
 * then run the client with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port, the same for https,
 * and -Djavax.net.ssl.trustStore=stubs/standin/standin-trust.p12 (password "standin").
 * Files are looked up in the directory named by -Dstandin.dir, else stubs/standin under the
 * working directory or one of its parents.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

    public static final String GITHUB_HOST = "raw.githubusercontent.com";
    public static final String GITLAB_HOST = "gitlab.com";
    public static final String BIS_HOST = "bis.jinju.go.kr";
    public static final String FCM_HOST = "fcm-server.example";
    public static final String STORE_HOST = "play.google.com";
    public static final String APPLINK_HOST = "busapp.example";
    /** The paths of InitActivity's two download URLs. */
    static final String GITHUB_PATH = "/example-user/routeinfo_github/master/routeinfo/assets/jinjuBus/new_info.zip";
    static final String GITLAB_PATH = "/example-user/Routeinfo_GitLab/raw/master/Routeinfo/app/src/main/assets/jinjuBus/new_info.zip";

    static final String PASSWORD = "standin";

    /** What the download sends. */
    public enum ZipMode {
        /** new_info.db built from jinju.sql. */
        NORMAL,
        /** a zip with no new_info.db in it. */
        WITHOUT_DB,
        /** a zip whose new_info.db is not a database. */
        BROKEN_DB,
        /** bytes that are no zip at all. */
        NOT_ZIP
    }

    private final File dir;
    private final JinjuData data;
    private final BusSite site;

    private volatile Clock clock = Clock.systemUTC();
    private volatile boolean firstSiteNotFound;
    private volatile ZipMode zipMode = ZipMode.NORMAL;
    private volatile String storeVersion;
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private SSLContext tls;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Map<String, String> savedProperties = new LinkedHashMap<>();

    /** Loads jinju.sql into a fresh new_info.db; throws if the files or the SQLite driver are missing. */
    public StandInServer() throws Exception {
        dir = findDir();
        data = new JinjuData(new File(dir, "jinju.sql"));
        site = new BusSite(data);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in proxy listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort()
                + ", trust store " + server.getTrustStore());
        server.acceptThread.join();
    }

    // ---- settings, for tests and the launcher ----

    public void setNow(long millis) {
        this.clock = Clock.fixed(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    /** Epoch millis of a Korean wall-clock time, for setNow. */
    public static long seoulMillis(int year, int month, int day, int hour, int minute, int second) {
        return LocalDateTime.of(year, month, day, hour, minute, second).atZone(BusSite.SEOUL).toInstant().toEpochMilli();
    }

    /** The first download site (raw.githubusercontent.com) answers 404. */
    public void setFirstSiteNotFound(boolean notFound) {
        this.firstSiteNotFound = notFound;
    }

    public void setZipMode(ZipMode mode) {
        this.zipMode = mode;
    }

    /** The version the store page shows ("2019.1.2.3"); null shows none. */
    public void setStoreVersion(String version) {
        this.storeVersion = version;
    }

    /** The fcm_id values registered so far, oldest first. */
    public List<String> getRegisteredTokens() {
        return new ArrayList<>(tokens);
    }

    /** "METHOD host path" of every request answered so far, oldest first. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The zip the download sends now. */
    public byte[] zipBytes() {
        switch (zipMode) {
            case WITHOUT_DB:
                return JinjuData.zip("readme.txt", "no database here".getBytes(StandardCharsets.UTF_8));
            case BROKEN_DB:
                return JinjuData.zip("new_info.db", "this is not a database".getBytes(StandardCharsets.UTF_8));
            case NOT_ZIP:
                return "this is not a zip".getBytes(StandardCharsets.UTF_8);
            default:
                return JinjuData.zip("new_info.db", data.dbBytes);
        }
    }

    public File getTrustStore() {
        return new File(dir, "standin-trust.p12");
    }

    // ---- start and stop ----

    /** Listens on the loopback address; port 0 takes a free one (see getPort). */
    public synchronized void start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket ss = serverSocket;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        open.add(s);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "standin-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listener and every open connection, and restores what useAsProxy changed. */
    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        open.clear();
        if (acceptThread != null) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProperties.clear();
    }

    /**
     * Sends this JVM's proxied requests (http and https, as OkHttp's default ProxySelector reads
     * them) to the running stand-in, and makes its certificate the only trusted one.
     */
    public synchronized void useAsProxy() {
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        String port = String.valueOf(getPort());
        setProperty("http.proxyHost", host);
        setProperty("http.proxyPort", port);
        setProperty("https.proxyHost", host);
        setProperty("https.proxyPort", port);
        setProperty("javax.net.ssl.trustStore", getTrustStore().getAbsolutePath());
        setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void setProperty(String key, String value) {
        if (!savedProperties.containsKey(key)) {
            savedProperties.put(key, System.getProperty(key));
        }
        System.setProperty(key, value);
    }

    // ---- HTTP ----

    private static final class Request {
        String method, host, path, query = "";
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    private static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Response(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String tunnelHost = null;
            Request req;
            while ((req = readRequest(in, tunnelHost)) != null) {
                if ("CONNECT".equals(req.method)) {
                    // the client sends nothing more until this answer, so nothing is left in 'in'
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, req.host, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    open.add(ssl);
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    tunnelHost = req.host;
                    continue;
                }
                requests.add(req.method + " " + req.host + " " + req.path);
                Response res;
                try {
                    res = answer(req);
                } catch (RuntimeException e) {
                    res = new Response(500, "text/plain; charset=UTF-8", String.valueOf(e));
                }
                boolean close = "close".equalsIgnoreCase(req.headers.get("connection"));
                String head = "HTTP/1.1 " + res.code + " " + reason(res.code) + "\r\n"
                        + "Content-Type: " + res.type + "\r\n"
                        + "Content-Length: " + res.body.length + "\r\n"
                        + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(res.body);
                out.flush();
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away or the stand-in stopped
        } finally {
            closeQuietly(socket);
            open.remove(socket);
        }
    }

    /** Reads one request; null at the end of the stream. */
    private static Request readRequest(InputStream in, String tunnelHost) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 3) {
            throw new IOException("bad request line: " + line);
        }
        Request req = new Request();
        req.method = parts[0];
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        String target = parts[1];
        if ("CONNECT".equals(req.method)) {
            req.host = target.substring(0, target.lastIndexOf(':') > 0 ? target.lastIndexOf(':') : target.length());
            return req;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            req.host = uri.getHost();
            target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        } else if (tunnelHost != null) {
            req.host = tunnelHost;
        } else {
            String host = req.headers.get("host");
            req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        }
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        req.query = q < 0 ? "" : target.substring(q + 1);
        String length = req.headers.get("content-length");
        if (length != null) {
            req.body = new byte[Integer.parseInt(length)];
            int off = 0;
            while (off < req.body.length) {
                int n = in.read(req.body, off, req.body.length - off);
                if (n < 0) {
                    throw new IOException("body cut short");
                }
                off += n;
            }
        }
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Answers by host and path. */
    private Response answer(Request req) throws IOException {
        String host = req.host.toLowerCase(Locale.ROOT);
        Map<String, String> form = parseForm(req.query);
        form.putAll(parseForm(new String(req.body, StandardCharsets.UTF_8)));
        final String json = "application/json; charset=UTF-8";
        if (GITHUB_HOST.equals(host) && GITHUB_PATH.equals(req.path) && !firstSiteNotFound
                || GITLAB_HOST.equals(host) && GITLAB_PATH.equals(req.path)) {
            return new Response(200, "application/zip", zipBytes());
        }
        if (BIS_HOST.equals(host)) {
            String brtId = value(form, "brt_id");
            switch (req.path) {
                case "/MainBusRouteListAjax.do":
                    return new Response(200, json, site.routeList(brtId, clock.millis()));
                case "/MainBusArrivalListAjax.do":
                    return new Response(200, json, site.arrivals(value(form, "stop_id"), clock.millis()));
                case "/bimsRoute/BusRouteTimeTable.do":
                    return new Response(200, json, site.timeTable(brtId));
                default:
                    break;
            }
        }
        if (FCM_HOST.equals(host) && "/fcm/fcm_common_reg.php".equals(req.path)) {
            String token = value(form, "fcm_id");
            if (token.isEmpty()) {
                return new Response(400, "text/plain; charset=UTF-8", "fcm_id missing");
            }
            tokens.add(token);
            return new Response(200, "text/plain; charset=UTF-8", "OK");
        }
        if (STORE_HOST.equals(host) && "/store/apps/details".equals(req.path)) {
            return new Response(200, "text/html; charset=UTF-8", storePage(value(form, "id")));
        }
        if (APPLINK_HOST.equals(host) && "/applink_new.html".equals(req.path)) {
            return new Response(200, "text/html; charset=UTF-8", Files.readAllBytes(new File(dir, "applink_new.html").toPath()));
        }
        return new Response(404, "text/plain; charset=UTF-8", "Not Found");
    }

    /** The store page: each detail in an element of class htlgb, the version among them. */
    private String storePage(String appId) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(appId)).append("</title></head><body>\n")
                .append("<div><div>Package</div><span class=\"htlgb\">").append(escape(appId)).append("</span></div>\n");
        if (storeVersion != null) {
            sb.append("<div><div>Current Version</div><span class=\"htlgb\">").append(escape(storeVersion)).append("</span></div>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static File findDir() {
        String given = System.getProperty("standin.dir");
        if (given != null) {
            return new File(given);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/standin");
            if (new File(candidate, "jinju.sql").isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/standin/jinju.sql not found from " + System.getProperty("user.dir")
                + "; set -Dstandin.dir");
    }
}
