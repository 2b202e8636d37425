/*
 * Supplies string ids for t-io from a hutool Snowflake built once per instance from workerId and
 * datacenterId.
 */
package org.tio.clu.common;

import cn.hutool.core.lang.Snowflake;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tio.core.intf.TioUuid;

/**
 * 雪花
 *
 */
public class CluUuid implements TioUuid {
	private static Logger log = LoggerFactory.getLogger(CluUuid.class);
	private Snowflake snowflake;

	public CluUuid(long workerId, long datacenterId) {
		this.snowflake = new Snowflake(workerId, datacenterId);
	}

	/* (non-Javadoc)
	 * @see org.tio.core.intf.TioUuid#uuid()
	 */
	@Override
	public String uuid() {
		// String concatenation renders the long id as decimal text, one fresh id per call.
		return "" + this.snowflake.nextId();
	}

	public static void main(String[] args) {

	}
}
