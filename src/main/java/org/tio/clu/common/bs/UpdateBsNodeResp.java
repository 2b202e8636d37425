/*
 * Response payload for a node update, extending BaseResp with an optional reference to the
 * UpdateBsNodeReq behind it; the field defaults to null, so getUpdateBsNodeReq callers must handle
 * null.
 */
package org.tio.clu.common.bs;

import org.tio.clu.common.bs.base.BaseResp;

public class UpdateBsNodeResp extends BaseResp {
	private static final long serialVersionUID = 1096141119519380695L;

	private UpdateBsNodeReq updateBsNodeReq = null;//保留下请求，但不一定有值的，应该谨慎使用，只在有需要时使用

	/**
	 * @return the updateBsNodeReq
	 */
	public UpdateBsNodeReq getUpdateBsNodeReq() {
		return updateBsNodeReq;
	}

	/**
	 * @param updateBsNodeReq the updateBsNodeReq to set
	 */
	public void setUpdateBsNodeReq(UpdateBsNodeReq updateBsNodeReq) {
		this.updateBsNodeReq = updateBsNodeReq;
	}

}
