/*
 * Starts the stand-ins for the outside services that cannot be had here (the app's backend, its push
 * server and the Aliyun OSS store) on this machine, once per JVM, and points the app's settings at them.
 */
package stub;

import java.io.IOException;

/**
 * The one entry for all stand-ins. start() is idempotent; after it the system properties
 * driver.api.url (backend base URL, with a trailing slash), driver.oss.endpoint and driver.ping.ip
 * point at this machine. Call it before the app's classes load: HttpFactory reads driver.api.url once,
 * when its class is initialised.
 */
public final class StandIns {

    private static Backend backend;
    private static PushServer push;
    private static OssStore oss;

    private StandIns() {
    }

    public static synchronized void start() {
        if (backend != null) {
            return;
        }
        PushServer p = new PushServer();
        p.start();
        OssStore o = new OssStore();
        o.start();
        Backend b = new Backend();
        b.setPush(p);
        try {
            b.start();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }

        String url = b.url();
        System.setProperty("driver.api.url", url.endsWith("/") ? url : url + "/");
        System.setProperty("driver.oss.endpoint", "http://127.0.0.1:" + o.port());
        System.setProperty("driver.ping.ip", "127.0.0.1");

        push = p;
        oss = o;
        backend = b;
    }

    public static synchronized Backend backend() {
        return backend;
    }

    public static synchronized PushServer push() {
        return push;
    }

    public static synchronized OssStore oss() {
        return oss;
    }
}
