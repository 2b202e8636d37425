/*
 * Implements Base with no state beyond its fixed serialization id.
 */
package org.tio.clu.common.bs.base;

/**
 * 响应基类。集群代码只用它作父类，不读写任何字段。
 *
 */
public class BaseResp implements Base {
	private static final long serialVersionUID = -3265372094853028106L;
}
