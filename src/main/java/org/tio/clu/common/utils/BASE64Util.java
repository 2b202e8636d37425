/*
 * Turns a byte array into padded standard Base64 text through java.util.Base64.
 */
package org.tio.clu.common.utils;

import java.util.Base64;

public class BASE64Util {

	public static String byteArrayToBase64(byte[] a) {
		return Base64.getEncoder().encodeToString(a);
	}
}
