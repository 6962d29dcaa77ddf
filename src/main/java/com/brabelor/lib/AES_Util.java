/*
 * Encrypts text with AES in ECB mode with PKCS5 padding under the fixed key and returns lowercase
 * hex. With withDate, the device's current date as yyyyMMdd is appended first, so that output
 * changes daily.
 */
package com.brabelor.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_Util {
	static final String KEY = "brabelorwall2013";

	public static String encrypt(String text) throws Exception {
		return encrypt(text, false);
	}

	public static String encrypt(String text, boolean withDate) throws Exception {
		if (withDate) {
			text += new SimpleDateFormat("yyyyMMdd").format(new Date());
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			// %02x keeps leading zeros, so a byte of 5 gives "05". A 16-byte block therefore
			// yields 32 hex characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
