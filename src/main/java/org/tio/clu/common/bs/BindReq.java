/*
 * Bind request payload; inherits all fields from BindBase and adds none.
 */
package org.tio.clu.common.bs;

import org.tio.clu.common.bs.base.BindBase;

/**
 * 绑定req
 *
 */
public class BindReq extends BindBase {
	private static final long serialVersionUID = 3633670466896137765L;
}
