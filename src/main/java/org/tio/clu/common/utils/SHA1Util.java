/*
 * SHA-1 helpers built on MessageDigest: one returns the raw 20-byte digest, the other decodes
 * those bytes as text in a given charset.
 */
package org.tio.clu.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

	public static void main(String[] args) {
		byte[] toDigest = SHA1("s3pPLMBiTxaQ9kYGzzhZRbK+xOo=");
		System.out.println(toDigest);
		String s = BASE64Util.byteArrayToBase64(toDigest);
		System.out.println(s);
	}

	public static byte[] SHA1(String str) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
			// getBytes() uses the platform default charset, so non-ASCII input may digest
			// differently across machines.
			digest.update(str.getBytes());
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public static String SHA1(String content, Charset charset) {
		byte[] toDigest = SHA1(content);
		// Raw digest bytes become characters directly, not hex or Base64; the charset affects only
		// this output step.
		return new String(toDigest, charset);
	}
}
