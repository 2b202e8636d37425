/*
 * Stand-in for the app's push server, which cannot be had here. It is a t-io TCP server on a free
 * loopback port speaking the app's framing (see Utils/UPush/UnionClientAioHandler): a 4-byte
 * big-endian body length, then a UTF-8 JSON body; a length of 0 is a heartbeat.
 */
package stub;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.tio.core.ChannelContext;
import org.tio.core.Tio;
import org.tio.core.TioConfig;
import org.tio.core.exception.TioDecodeException;
import org.tio.core.intf.Packet;
import org.tio.server.DefaultServerAioListener;
import org.tio.server.ServerTioConfig;
import org.tio.server.TioServer;
import org.tio.server.intf.ServerAioHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push server stand-in.
 * <p>
 * Client to server, bind (MainService sends this once connected, and again after each reconnect):
 * <pre>
 * {"method":"bind","token":"&lt;driver phone&gt;","group":"&lt;orgid&gt;","user":"&lt;licence id&gt;",
 *  "id":"&lt;device id&gt;","lng":&lt;double&gt;,"lat":&lt;double&gt;}
 * </pre>
 * The session is then bound by phone (token) and organisation (group, a t-io group). An older session
 * of the same phone gets method 5 and is closed; the listener's onBind(phone, orgid, lng, lat) is
 * called; then the new session gets method 6. An empty frame (heartbeat) is answered with an empty frame.
 * <p>
 * Server to client: {"method":&lt;int&gt;,"content":"&lt;JSON as a string&gt;"}: 0 business message
 * (content.method Order, DeleteOrder, ...), 1 notification, 5 same phone logged in elsewhere,
 * 6 bind success.
 */
public class PushServer {

    /** Called after a session is bound. */
    public interface Listener {
        void onBind(String phone, String orgid, double lng, double lat);
    }

    /** One frame: the body is null for a heartbeat. */
    static class PushPacket extends Packet {
        private static final long serialVersionUID = 1L;
        private byte[] body;

        PushPacket() {
        }

        PushPacket(byte[] body) {
            this.body = body;
        }

        byte[] getBody() {
            return body;
        }
    }

    /** What a bound session told in its bind message. */
    private static class Session {
        final ChannelContext ctx;
        final String user, id, token, group;

        Session(ChannelContext ctx, String user, String id, String token, String group) {
            this.ctx = ctx;
            this.user = user;
            this.id = id;
            this.token = token;
            this.group = group;
        }
    }

    /** Heartbeat timeout: generous, so that a slow client heartbeat keeps its session. */
    private static final long HEARTBEAT_TIMEOUT = 5 * 60 * 1000L;

    private final Map<String, Session> byPhone = new ConcurrentHashMap<>();
    private volatile Listener listener;
    private int port;

    public void setListener(Listener l) {
        listener = l;
    }

    /** Binds 127.0.0.1 on a free port. */
    public synchronized void start() {
        ServerTioConfig config = new ServerTioConfig("stub-push", new Handler(), new Listen());
        config.setHeartbeatTimeout(HEARTBEAT_TIMEOUT);
        TioServer server = new TioServer(config);
        server.setCheckLastVersion(false);
        try {
            server.start("127.0.0.1", 0);
            port = ((InetSocketAddress) server.getServerSocketChannel().getLocalAddress()).getPort();
        } catch (IOException e) {
            throw new IllegalStateException("push server did not start", e);
        }
    }

    public int port() {
        return port;
    }

    /** Sends {"method":method,"content":contentJson} to the session of this phone; false if none. */
    public boolean send(String phone, int method, String contentJson) {
        Session s = phone == null ? null : byPhone.get(phone);
        if (s == null) {
            return false;
        }
        Boolean sent = Tio.send(s.ctx, message(method, contentJson));
        return sent != null && sent;
    }

    /** user, id, token and group of each live bound session. */
    public List<Map<String, String>> sessions() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Session s : byPhone.values()) {
            if (s.ctx.isClosed || s.ctx.isRemoved) {
                continue;
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("user", s.user);
            m.put("id", s.id);
            m.put("token", s.token);
            m.put("group", s.group);
            list.add(m);
        }
        return list;
    }

    public boolean isBound(String phone) {
        Session s = phone == null ? null : byPhone.get(phone);
        return s != null && !s.ctx.isClosed && !s.ctx.isRemoved;
    }

    private static PushPacket message(int method, String contentJson) {
        JSONObject jo = new JSONObject();
        jo.put("method", method);
        jo.put("content", contentJson == null ? "{}" : contentJson);
        return new PushPacket(jo.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void bind(ChannelContext ctx, JSONObject req) {
        String phone = req.getString("token");
        String group = req.getString("group");
        if (phone == null || phone.isEmpty()) {
            return;
        }
        Session old = byPhone.get(phone);
        if (old != null && old.ctx != ctx) {
            byPhone.remove(phone, old);
            JSONObject c = new JSONObject();
            c.put("token", phone);
            Tio.bSend(old.ctx, message(5, c.toJSONString()));
            Tio.close(old.ctx, "same phone logged in elsewhere");
        }
        Tio.bindToken(ctx, phone);
        if (group != null && !group.isEmpty()) {
            Tio.bindGroup(ctx, group);
        }
        byPhone.put(phone, new Session(ctx, req.getString("user"), req.getString("id"), phone, group));
        // The listener learns of the bind before the client gets method 6, so that a client that
        // waits for 6 finds the backend already knowing it.
        Listener l = listener;
        if (l != null) {
            Double lng = req.getDouble("lng");
            Double lat = req.getDouble("lat");
            l.onBind(phone, group, lng == null ? 0 : lng, lat == null ? 0 : lat);
        }
        JSONObject c = new JSONObject();
        c.put("token", phone);
        c.put("group", group);
        Tio.send(ctx, message(6, c.toJSONString()));
    }

    private class Handler implements ServerAioHandler {
        @Override
        public Packet decode(ByteBuffer buffer, int limit, int position, int readableLength,
                             ChannelContext channelContext) throws TioDecodeException {
            if (readableLength < 4) {
                return null;
            }
            int bodyLength = buffer.getInt();
            if (bodyLength < 0) {
                throw new TioDecodeException("bodyLength [" + bodyLength + "] is not right, remote:" +
                        channelContext.getClientNode());
            }
            if (readableLength < 4 + bodyLength) {
                return null;
            }
            PushPacket packet = new PushPacket();
            if (bodyLength > 0) {
                byte[] dst = new byte[bodyLength];
                buffer.get(dst);
                packet.body = dst;
            }
            return packet;
        }

        @Override
        public ByteBuffer encode(Packet packet, TioConfig tioConfig, ChannelContext channelContext) {
            byte[] body = ((PushPacket) packet).getBody();
            int bodyLen = body == null ? 0 : body.length;
            ByteBuffer buffer = ByteBuffer.allocate(4 + bodyLen);
            buffer.order(tioConfig.getByteOrder());
            buffer.putInt(bodyLen);
            if (body != null) {
                buffer.put(body);
            }
            return buffer;
        }

        @Override
        public void handler(Packet packet, ChannelContext channelContext) {
            byte[] body = ((PushPacket) packet).getBody();
            if (body == null) {
                // Heartbeat: answered with an empty frame.
                Tio.send(channelContext, new PushPacket());
                return;
            }
            JSONObject req;
            try {
                req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                System.err.println("push stand-in: unreadable frame from " + channelContext.getClientNode());
                return;
            }
            if (req != null && "bind".equals(req.getString("method"))) {
                bind(channelContext, req);
            }
        }
    }

    /** Forgets a session when it closes; t-io closes one silent for longer than the heartbeat timeout. */
    private class Listen extends DefaultServerAioListener {
        @Override
        public void onBeforeClose(ChannelContext channelContext, Throwable throwable, String remark, boolean isRemove) {
            String phone = channelContext.getToken();
            if (phone != null) {
                Session s = byPhone.get(phone);
                if (s != null && s.ctx == channelContext) {
                    byPhone.remove(phone, s);
                }
            }
        }
    }
}
