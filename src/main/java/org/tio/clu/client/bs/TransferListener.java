/*
 * Callbacks around forwarding a Packet for a BindType and TransferNtf: a boolean-returning hook
 * before, a void hook after.
 */
package org.tio.clu.client.bs;

import org.tio.clu.common.BindType;
import org.tio.clu.common.bs.TransferNtf;
import org.tio.core.intf.Packet;

public interface TransferListener {
	public boolean onBeforeTransfer(Packet packet, BindType bindType, TransferNtf transferNtf);

	public void onAfterTransfer(Packet packet, BindType bindType, TransferNtf transferNtf);
}
