/*
 * Frames packets for a t-io client connection as a 4-byte body length followed by the body, and
 * turns each received body into a local broadcast. decode and encode are the two halves of that
 * framing. handler reads the body as UTF-8 JSON and, for an order message carrying base64 audio,
 * first writes the audio to a temp file and passes its path on instead. heartbeatPacket both
 * announces the heartbeat locally and returns the shared empty packet. The Context given to the
 * constructor is shared by handler and heartbeatPacket.
 */
package com.Dalrevex.Driver.Utils.UPush;

import android.content.Context;
import android.content.Intent;

import com.Dalrevex.Driver.Utils.FileUtil.FileBase64;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.tio.client.intf.ClientAioHandler;
import org.tio.core.ChannelContext;
import org.tio.core.TioConfig;
import org.tio.core.exception.TioDecodeException;
import org.tio.core.intf.Packet;

public class UnionClientAioHandler implements ClientAioHandler {
    /**
     * 心跳包，可以用一个空包作为心跳包
     */
    private static UnionPacket heartbeatPacket = new UnionPacket();
    Gson g = new Gson();

    private Context c;

    public UnionClientAioHandler(Context c) {
        this.c = c;
    }

    /**
     * handler and heartbeatPacket dereference c, so they must not run after this.
     */
    public void destroy() {
        c = null;
    }

    @Override
    public UnionPacket decode(ByteBuffer buffer, int limit, int position, int readableLength,
                              ChannelContext channelContext) throws TioDecodeException {
        //报文头是4个字节，肯定是要大于4的，然后再判断包的长度
        if (readableLength < 4)
            return null;

        // Reads the 4-byte length header, which moves the buffer position past it.
        int bodyLength = buffer.getInt();
        //bodyLength不能为负数
        if (bodyLength < 0) {
            throw new TioDecodeException("bodyLength [" + bodyLength + "] is not right, remote:" +
                    channelContext.getClientNode());
        }
        //完整包所需长度：报文头 + 报文体
        int neededLength = 4 + bodyLength;
        // For example, a 10-byte body needs 14 bytes, so with 12 readable this is -2 and null
        // tells t-io to wait for more data.
        int isDataEnough = readableLength - neededLength;
        //收到的数据组不了一个完整的包
        if (isDataEnough < 0) {
            return null;
        }

        UnionPacket packet = new UnionPacket();
        // A zero length body leaves the packet's body null, which is the same shape as the
        // heartbeat packet.
        if (bodyLength > 0) {
            byte[] dst = new byte[bodyLength];
            buffer.get(dst);
            packet.setBody(dst);
        }
        return packet;
    }

    @Override
    public ByteBuffer encode(Packet packet, TioConfig groupContext, ChannelContext channelContext) {
        UnionPacket unionPacket = (UnionPacket) packet;
        byte[] body = unionPacket.getBody();
        int bodyLen = 0;
        if (body != null) {
            bodyLen = body.length;
        }

        //byteBuffer的总长度是，消息头的长度 + 消息体的长度
        int allLen = 4 + bodyLen;
        // The buffer is sized exactly, so a 3-byte body gives a 7-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(allLen);
        //设置字节序
        buffer.order(groupContext.getByteOrder());

        //写入消息体长度,4字节
        buffer.putInt(bodyLen);

        //写入消息体
        if (body != null) {
            buffer.put(body);
        }
        return buffer;
    }

    @Override
    public void handler(Packet packet, ChannelContext channelContext) throws Exception {
        //处理收到的报文体
        UnionPacket ump = (UnionPacket) packet;
        byte[] body = ump.getBody();
        if (body != null) {
            String str = new String(body, "utf-8");
            Intent intent = new Intent();
            intent.setAction("com.union.RECEIVE_MESSAGE");
            intent.setPackage(c.getPackageName());
            JSONObject jo = JSON.parseObject(str);
            // Only method 0 messages are parsed further; for any other method the raw string is
            // forwarded.
            if (jo.getInteger("method") == 0) {
                JSONObject content = jo.getJSONObject("content");
                if (content.getString("method").equals("Order") && !StringUtils.isEmpty(content.getString("base64"))) {
                    File outputDir = c.getCacheDir();
                    File outputFile = null; // 临时文件，存放解码后的音频
                    try {
                        // If this fails, outputFile stays null, and the following decoding call
                        // then fails and is caught.
                        outputFile = File.createTempFile("audio", ".mp3", outputDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        FileBase64.decoderBase64File(content.getString("base64"), outputFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The receiver gets the temp audio file path in place of the base64 data, or ""
                    // when no temp file could be made, so it plays the clip from vpath.
                    content.put("base64", outputFile == null ? "" : outputFile.getAbsolutePath());
                    // content is put back as a JSON string rather than a nested object, so the
                    // receiver must parse it twice.
                    jo.put("content", content.toJSONString());

                }
                // Receivers read the message from the extra named c, in the same way as the raw
                // case and the heartbeat.
                intent.putExtra("c", jo.toJSONString());
            } else {
                intent.putExtra("c", str);
            }
            c.sendBroadcast(intent);
        }
    }

    @Override
    public UnionPacket heartbeatPacket(ChannelContext channelContext) {
        // Each heartbeat tick also broadcasts {"method":2} to this app, before the empty packet is
        // returned for sending.
        Intent intent = new Intent();
        intent.setAction("com.union.RECEIVE_MESSAGE");
        intent.setPackage(c.getPackageName());
        JsonObject j = new JsonObject();
        j.addProperty("method", 2);

        intent.putExtra("c", j.toString());
        c.sendBroadcast(intent);
        return UnionClientAioHandler.heartbeatPacket;
    }
}
