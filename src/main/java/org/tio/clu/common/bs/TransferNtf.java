/*
 * Transfer notification payload; fromReq returns the same request object upcast, as TransferReq
 * extends this class.
 */
package org.tio.clu.common.bs;

import org.tio.clu.common.bs.base.TransferBase;

/**
 * 转发通知
 *
 */
public class TransferNtf extends TransferBase {
	private static final long serialVersionUID = 3738262557698086393L;

	public static TransferNtf fromReq(TransferReq req) {
		return req;
	}
}
