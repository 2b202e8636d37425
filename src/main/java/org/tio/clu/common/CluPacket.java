package org.tio.clu.common;

import org.tio.core.intf.Packet;

/**
 * 集群报文：命令代码加报文体（序列化后的 Base）。
 */
public class CluPacket extends Packet {
	private static final long serialVersionUID = 5275372187150637318L;

	private Command command;
	private byte[] body;

	public CluPacket() {
	}

	public CluPacket(Command command, byte[] body) {
		this.command = command;
		this.body = body;
	}

	/**
	 * @return the command
	 */
	public Command getCommand() {
		return command;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(Command command) {
		this.command = command;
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

	@Override
	public String logstr() {
		return "" + command;
	}
}
