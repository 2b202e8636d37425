package org.tio.clu.common;

/**
 * Cluster state for one session; a new session starts out not handshaked.
 */
public class CluSessionContext {
	private boolean isHandshaked = false;

	/**
	 * @return the isHandshaked
	 */
	public boolean isHandshaked() {
		return isHandshaked;
	}

	/**
	 * @param isHandshaked the isHandshaked to set
	 */
	public void setHandshaked(boolean isHandshaked) {
		this.isHandshaked = isHandshaked;
	}
}
