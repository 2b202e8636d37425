package org.tio.clu.common.bs;

import java.io.Serializable;

import org.tio.clu.common.bs.base.Base;

/**
 * 更新转发节点请求
 *
 */
public class UpdateBsNodeReq implements Base {
	private static final long serialVersionUID = -6468128353988845762L;

	public interface UpdateBsNodeReqType extends Serializable {
		/**
		 * 新增
		 */
		public static final byte ADD = 1;

		/**
		 * 删除
		 */
		public static final byte DEL = 2;
	}

	/**
	 * A new request defaults to ADD; setType accepts any byte, not only ADD or DEL.
	 */
	private byte type = UpdateBsNodeReqType.ADD;

	/**
	 * @return the type
	 */
	public byte getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

}
