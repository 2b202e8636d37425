/*
 * Stand-in for Aliyun OSS, which cannot be had here: an HTTP server on a free loopback port that keeps
 * each PUT object in memory and answers GET of it back.
 */
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OSS store stand-in. The OSS SDK, given an IP endpoint such as http://127.0.0.1:PORT, sends path style
 * requests: PUT /&lt;bucket&gt;/&lt;url-encoded key&gt;. Objects are kept by key, in one key space for all
 * buckets (the app uses one bucket). The signature is not checked.
 * <p>
 * PUT answers 200 with ETag (quoted MD5 hex), x-oss-request-id and x-oss-hash-crc64ecma;
 * GET answers 200 with the bytes, or 404 when absent.
 * <p>
 * The HTTP is written by hand because the SDK looks up response headers by their exact names ("ETag")
 * or in lower case, and com.sun.net.httpserver rewrites names to "Etag" and "X-oss-request-id".
 * One request per connection (Connection: close).
 */
public class OssStore {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private ServerSocket server;

    /** Binds 127.0.0.1 on a free port. */
    public synchronized void start() {
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("OSS store did not start", e);
        }
        ServerSocket ss = server;
        Thread acceptor = new Thread(() -> accept(ss), "stub-oss");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The bytes stored under this object key, or null. */
    public byte[] get(String key) {
        return objects.get(key);
    }

    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            Socket socket;
            try {
                socket = ss.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(() -> serve(socket), "stub-oss-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                respond(out, 400, "Bad Request", new LinkedHashMap<>(), null);
                return;
            }
            String method = parts[0];
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            String key = keyOf(parts[1]);
            Map<String, String> rh = new LinkedHashMap<>();
            if ("PUT".equals(method)) {
                if (key == null || key.isEmpty()) {
                    error(out, 400, "Bad Request", "InvalidObjectName");
                    return;
                }
                // Stores the body exactly as sent and ignores the request's Content-Type, any
                // x-oss-meta-* headers and Content-MD5. Real OSS keeps the given content type and
                // user metadata, and rejects a body whose Content-MD5 does not match.
                objects.put(key, body);
                rh.put("ETag", "\"" + md5Hex(body) + "\"");
                rh.put("x-oss-hash-crc64ecma", crc64(body));
                rh.put("x-oss-request-id", requestId());
                respond(out, 200, "OK", rh, null);
            } else if ("GET".equals(method)) {
                byte[] data = key == null ? null : objects.get(key);
                if (data == null) {
                    error(out, 404, "Not Found", "NoSuchKey");
                    return;
                }
                // Each GET returns the whole object as application/octet-stream, with no
                // Last-Modified header. Real OSS returns the content type stored at upload and
                // answers a Range header with 206 partial content.
                rh.put("Content-Type", "application/octet-stream");
                rh.put("ETag", "\"" + md5Hex(data) + "\"");
                rh.put("x-oss-request-id", requestId());
                respond(out, 200, "OK", rh, data);
            } else {
                // Every method other than PUT and GET gets 405 here, including HEAD and DELETE,
                // which real OSS supports on objects.
                error(out, 405, "Method Not Allowed", "MethodNotAllowed");
            }
        } catch (IOException e) {
            System.err.println("OSS stand-in: " + e);
        }
    }

    /** The object key of a path style request: the path after its first segment, the bucket. */
    private static String keyOf(String target) {
        String path;
        try {
            path = new URI(target).getPath();
        } catch (URISyntaxException e) {
            return null;
        }
        if (path == null) {
            path = "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        return slash < 0 ? "" : path.substring(slash + 1);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                bos.write(c);
            }
        }
        if (c == -1 && bos.size() == 0) {
            return null;
        }
        return new String(bos.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    // Trailer lines up to the empty line.
                    String t;
                    while ((t = readLine(in)) != null && !t.isEmpty()) {
                        continue;
                    }
                    break;
                }
                copy(in, bos, size);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, bos, Long.parseLong(headers.get("content-length")));
        }
        return bos.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream bos, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body ended early");
            }
            bos.write(buf, 0, r);
            n -= r;
        }
    }

    private static void respond(OutputStream out, int status, String reason, Map<String, String> headers,
                                byte[] body) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static void error(OutputStream out, int status, String reason, String code) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + code + "</Message><RequestId>" + requestId()
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
        Map<String, String> rh = new LinkedHashMap<>();
        rh.put("Content-Type", "application/xml");
        rh.put("x-oss-request-id", requestId());
        respond(out, status, reason, rh, xml);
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
