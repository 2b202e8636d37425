/*
 * Shared constants for the cluster layer: charset name, timeouts, attribute key strings and a
 * compression threshold. The heartbeat value 1000*60*2 evaluates to 120000, two minutes as
 * milliseconds, and 1024*4 gives 4096, which fits the short type.
 */
package org.tio.clu.common;

public class CluConst {
	/**
	 * 字符编码
	 */
	public static final String CHARSET = "utf-8";

	/**
	 * 心跳超时的时间，2分钟
	 */
	public static final long HEARTBEAT_TIMEOUT = 1000 * 60 * 2;

	public static final long DFT_SYNSEND_TIMEOUT = 5000;
	
	public static final String TIO_CLU_SESSION_KEY = "tio.clu.session_key";
	
	public static final String HANDSHAKE_KEY_KEY = "tio.clu.secret.key";

	/**
	 * 存放集群客户端BindData的key
	 */
	public static final String TIO_CLU_CLIENTCONFIG_BINDDATA_KEY = "tio.clu.client.binddata";
	/**
	 * 存放集群客户端rpcRegVoList的key
	 */
	public static final String TIO_CLU_CLIENTCONFIG_RPCREGVOLIST_KEY = "tio.clu.client.rpcRegVoList";

	/**
	 * 存放集群客户端启动器的key
	 */
	public static final String TIO_CLU_CLIENTCONFIG_CLUCLIENTSTARTER_KEY = "tio.clu.client.cluclientstarter";

	/**
	 * 超过这个大小的包需要压缩
	 */
	public static final short SIZE_FOR_COMPRESS = 1024 * 4;

	public static void main(String[] args) {

	}

}
