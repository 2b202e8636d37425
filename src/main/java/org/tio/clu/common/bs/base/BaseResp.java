package org.tio.clu.common.bs.base;

/**
 * 响应基类：是否成功和说明。
 *
 */
public class BaseResp implements Base {
	private static final long serialVersionUID = -3265372094853028106L;

	private boolean ok = true;
	private String msg;

	/**
	 * @return the ok
	 */
	public boolean isOk() {
		return ok;
	}

	/**
	 * @param ok the ok to set
	 */
	public void setOk(boolean ok) {
		this.ok = ok;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
