/*
 * Gives cluster traffic its own Packet subtype, holding only a serialization id.
 */
package org.tio.clu.common;

import org.tio.core.intf.Packet;

/**
 * 集群报文。集群代码只在方法签名中用到这个类型，不读写它的内容。
 */
public class CluPacket extends Packet {
	private static final long serialVersionUID = 5275372187150637318L;
}
