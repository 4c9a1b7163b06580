/*
 * Hashes a string to lowercase hex with MD5. If either exception is caught, the method returns
 * whatever digits were built, possibly "".
 */
package com.cytatec.helloword.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

	/**
	 * The MD5 of the UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String MD5(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("utf-8"));
			for (byte b : digest) {
				// The mask turns a negative byte into 0 to 255, so byte -1 becomes "ff" and not a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
