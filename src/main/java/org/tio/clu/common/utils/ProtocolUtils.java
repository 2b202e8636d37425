/*
 * Static codec hooks for the cluster protocol: decode receives a buffer with its limit, position
 * and readable length plus the channel and is declared to return a CluPacket, while encode maps a
 * Packet to a ByteBuffer.
 */
package org.tio.clu.common.utils;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.clu.common.CluPacket;
import org.tio.core.ChannelContext;
import org.tio.core.TioConfig;
import org.tio.core.exception.TioDecodeException;
import org.tio.core.intf.Packet;

public class ProtocolUtils {
	private static Logger log = LoggerFactory.getLogger(ProtocolUtils.class);

	public static CluPacket decode(ByteBuffer buffer, int limit, int position, int readableLength, ChannelContext channelContext) throws TioDecodeException {
		return null;
	}

	public static java.nio.ByteBuffer encode(Packet packet, TioConfig tioConfig, ChannelContext channelContext) {

		return null;
	}
}
