/*
 * Unbind notification payload carrying BindBase fields with nothing added.
 */
package org.tio.clu.common.bs;

import org.tio.clu.common.bs.base.BindBase;

/**
 * 解绑
 *
 */
public class UnbindNtf extends BindBase {
	private static final long serialVersionUID = 7155890283450132238L;
}
