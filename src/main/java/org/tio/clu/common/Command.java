/*
 * Enum of cluster command codes, used as CommandHandler's value; declares no constants.
 */
package org.tio.clu.common;

/**
 * tio集群各命令代码
 * 
 *
 */
public enum Command {
	;
}
