/*
 * Groups static helpers keyed on a ChannelContext: a session-context lookup and two send methods
 * taking a Command and a Base payload, one for a single channel and one for a SetWithLock of
 * channels with an isToSelf flag.
 */
package org.tio.clu.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.clu.common.bs.base.Base;
import org.tio.core.ChannelContext;
import org.tio.utils.lock.SetWithLock;

public class Clu {
	private static Logger log = LoggerFactory.getLogger(Clu.class);

	public static CluSessionContext getCluSessionContext(ChannelContext channelContext) {
		return null;
	}

	public static void send(ChannelContext channelContext, Command command, Base base) {

	}

	/**
	 * 发送到set
	 * @param cluChannelContext
	 * @param channelContextSet
	 * @param base
	 * @param command
	 * @param isToSelf
	 */
	public static void sendToSet(ChannelContext cluChannelContext, SetWithLock<ChannelContext> channelContextSet, Base base, Command command, boolean isToSelf) {

	}

}
