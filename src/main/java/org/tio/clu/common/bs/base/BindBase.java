package org.tio.clu.common.bs.base;

/**
 * 绑定req
 *
 */
public class BindBase implements Base {
	private static final long serialVersionUID = -1831052812512843411L;

	private String v;
	private String[] vs;
	private byte bt;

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
	 * @return the vs
	 */
	public String[] getVs() {
		return vs;
	}

	/**
	 * @param vs the vs to set
	 */
	public void setVs(String[] vs) {
		// The array is stored and returned as is, not copied, so later edits by the caller show up
		// here.
		this.vs = vs;
	}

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

}
