/*
 * Stand-in for Aliyun OSS, which cannot be had here: an HTTP server on a free loopback port that keeps
 * each PUT object in memory and answers GET of it back.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * OSS store stand-in. The OSS SDK, given an IP endpoint such as http://127.0.0.1:PORT, sends path style
 * requests: PUT /&lt;bucket&gt;/&lt;url-encoded key&gt;. A virtual-host request (Host
 * &lt;bucket&gt;.127.0.0.1 or &lt;bucket&gt;.localhost, path /&lt;key&gt;) and a bound-domain request
 * (Host localhost, path /&lt;key&gt;) are taken too. Objects are kept by key, in one key space for all
 * buckets (the app uses one bucket). The signature is not checked.
 * <p>
 * PUT answers 200 with ETag (quoted MD5 hex), x-oss-request-id and x-oss-hash-crc64ecma;
 * GET answers 200 with the bytes, or 404 when absent.
 */
public class OssStore {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public OssStore() {
    }

    /** Binds 127.0.0.1 on a free port. */
    public synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("OSS store did not start", e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-oss");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The bytes stored under this object key, or null. */
    public byte[] get(String key) {
        return key == null ? null : objects.get(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String key = keyOf(ex);
            String method = ex.getRequestMethod();
            if ("PUT".equals(method)) {
                byte[] body = readAll(ex.getRequestBody());
                if (key.isEmpty()) {
                    error(ex, 400, "InvalidObjectName");
                    return;
                }
                objects.put(key, body);
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(body));
                ex.getResponseHeaders().set("x-oss-request-id", requestId());
                ex.sendResponseHeaders(200, -1);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body = objects.get(key);
                if (body == null) {
                    error(ex, 404, "NoSuchKey");
                    return;
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                ex.getResponseHeaders().set("x-oss-hash-crc64ecma", crc64(body));
                ex.getResponseHeaders().set("x-oss-request-id", requestId());
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                if ("HEAD".equals(method)) {
                    ex.sendResponseHeaders(200, -1);
                } else {
                    ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(body);
                    }
                }
            } else {
                error(ex, 405, "MethodNotAllowed");
            }
        } finally {
            ex.close();
        }
    }

    /** The object key of the request, from path style, virtual-host style or bound-domain style. */
    private static String keyOf(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        if (path == null) {
            path = "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "";
        }
        if (host.startsWith("[")) {
            host = host.substring(0, host.indexOf(']') + 1);
        } else if (host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (host.isEmpty() || isIp(host)) {
            // Path style: the first segment is the bucket.
            int slash = path.indexOf('/');
            return slash < 0 ? "" : path.substring(slash + 1);
        }
        // Virtual-host or bound-domain style: the path is the key.
        return path;
    }

    private static boolean isIp(String host) {
        return host.startsWith("[") || host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + code + "</Message><RequestId>" + requestId()
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.getResponseHeaders().set("x-oss-request-id", requestId());
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, xml.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(xml);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all-ones start and end), as an unsigned decimal. */
    private static String crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return Long.toUnsignedString(~crc);
    }
}
