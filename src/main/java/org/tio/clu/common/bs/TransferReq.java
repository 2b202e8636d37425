/*
 * Transfer request payload; extends TransferNtf, so every request is also usable as a
 * notification.
 */
package org.tio.clu.common.bs;

/**
 * 转发
 *
 */
public class TransferReq extends TransferNtf {
	private static final long serialVersionUID = 1953413870773179012L;
}
