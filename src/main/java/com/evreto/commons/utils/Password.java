package com.evreto.commons.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * The form in which a user's password is stored and sent: the UTF-8 bytes XORed with a fixed
 * key, then Base64. It keeps the password from being read at a glance; it is not encryption.
 */
public class Password {
	private static final byte[] KEY = "evreto.dream".getBytes(StandardCharsets.UTF_8);

	/**
	 * Null stays null. The same password always gives the same text.
	 */
	public static String obfuscate(String password) {
		if (password == null) return null;
		return Base64.encodeBase64String(xor(password.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Reverse of obfuscate.
	 */
	public static String deobfuscate(String stored) {
		if (stored == null) return null;
		return new String(xor(Base64.decodeBase64(stored)), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		return out;
	}
}
