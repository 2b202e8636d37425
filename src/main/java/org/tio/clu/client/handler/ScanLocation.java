package org.tio.clu.client.handler;

/**
 * 定位扫描
 *
 */
public interface ScanLocation {

}
