package org.tio.clu.common.bs.base;

/**
 * 转发基类：按绑定类型 bt 和绑定值 v 找到目标，把报文体 body 转发过去。
 *
 */
public class TransferBase implements Base {
	private static final long serialVersionUID = 6185736280946257193L;

	private byte bt;
	private String v;
	private byte[] body;

	/**
	 * @return the bt
	 */
	public byte getBt() {
		return bt;
	}

	/**
	 * @param bt the bt to set
	 */
	public void setBt(byte bt) {
		this.bt = bt;
	}

	/**
	 * @return the v
	 */
	public String getV() {
		return v;
	}

	/**
	 * @param v the v to set
	 */
	public void setV(String v) {
		this.v = v;
	}

	/**
	 * @return the body
	 */
	public byte[] getBody() {
		return body;
	}

	/**
	 * @param body the body to set
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

}
