/*
 * Contract for handling one incoming CluPacket with the client channel, the server config and the
 * packet class bClazz; it may throw.
 */
package org.tio.clu.client.handler.base;

import org.tio.client.ClientChannelContext;
import org.tio.clu.common.CluPacket;
import org.tio.core.intf.Packet;
import org.tio.server.ServerTioConfig;

public interface CluClientHandler {
	public void handler(CluPacket cluPacket, ClientChannelContext clientChannelContext, ServerTioConfig serverTioConfig, Class<? extends Packet> bClazz) throws Exception;

}
