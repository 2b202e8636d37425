/*
 * Implements Base with no state beyond its fixed serialization id.
 */
package org.tio.clu.common.bs.base;

/**
 * 转发基类。集群代码只用它作父类，不读写任何字段。
 *
 */
public class TransferBase implements Base {
	private static final long serialVersionUID = 6185736280946257193L;
}
