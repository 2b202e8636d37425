package com.Dalrevex.Driver.Utils.UPush;

import org.tio.core.intf.Packet;

/**
 * 推送报文：报文头是 4 字节的报文体长度（见 UnionClientAioHandler 的 encode/decode），
 * 后面是报文体（UTF-8 的 JSON 文本）。报文体为 null 时即心跳包。
 */
public class UnionPacket extends Packet {
    private static final long serialVersionUID = -1272415498372154395L;

    private byte[] body;

    public UnionPacket() {
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
