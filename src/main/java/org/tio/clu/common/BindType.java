/*
 * Bind targets for cluster binding, each constant carrying a Byte code; from maps a code back to
 * its constant.
 */
package org.tio.clu.common;

import java.util.Objects;

public enum BindType {
	/**
	 * 组
	 */
	Group((byte) 1),
	/**
	 * 用户
	 */
	User((byte) 2),

	/**
	 * 会话
	 */
	Token((byte) 3),

	/**
	 * ip
	 */
	Ip((byte) 4),

	BsId((byte) 5),

	/**
	 * 当前会话通道
	 */
	ChannelId((byte) 6),
	
	/**
	 * 所有
	 */
	All((byte) 7),
	
	xxxxx((byte) '\u009F')

	;

	/**
	 * Linear scan comparing boxed codes with Objects.equals; an unknown code or null yields null,
	 * so callers must check. Example: from((byte) 3) returns Token.
	 */
	public static BindType from(Byte value) {
		for (BindType t : BindType.values()) {
			if (Objects.equals(t.value, value)) {
				return t;
			}
		}
		return null;
	}

	Byte value;

	private BindType(Byte value) {
		this.value = value;
	}

	public Byte getValue() {
		return value;
	}

	public void setValue(Byte value) {
		this.value = value;
	}

}
