/*
 * Base class for cluster client handlers that routes the CluClientHandler entry point straight to
 * an abstract myHandler with the same arguments, so subclasses implement only myHandler.
 */
package org.tio.clu.client.handler.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.client.ClientChannelContext;
import org.tio.clu.common.CluPacket;
import org.tio.core.intf.Packet;
import org.tio.server.ServerTioConfig;

public abstract class AbsCluClientHandler implements CluClientHandler {
	private static Logger log = LoggerFactory.getLogger(AbsCluClientHandler.class);

	@Override
	public void handler(CluPacket cluPacket, ClientChannelContext clientChannelContext, ServerTioConfig serverTioConfig, Class<? extends Packet> bClazz) throws Exception {
		// Pure delegation: arguments pass through unchanged and any exception from myHandler
		// propagates to the caller.
		myHandler(cluPacket, clientChannelContext, serverTioConfig, bClazz);
	}

	public abstract void myHandler(CluPacket cluPacket, ClientChannelContext clientChannelContext, ServerTioConfig serverTioConfig, Class<? extends Packet> bClazz) throws Exception;

}
