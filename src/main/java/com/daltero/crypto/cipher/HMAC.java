/*
 * Computes HMAC-SHA256 with a key given on every call, using one shared Mac instance.
 */
package com.daltero.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256.
 */
public final class HMAC {

	private Mac mac = null;

	HMAC() throws NoSuchAlgorithmException {
		mac = Mac.getInstance("HmacSHA256");
	}

	/**
	 * The first macsize bytes of HMAC-SHA256(key, text).
	 */
	public synchronized byte[] mac(byte[] key, byte[] text, int macsize) {
		try {
			// The Mac is re-keyed on each call, and synchronized keeps two threads from
			// interleaving init and doFinal.
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		// copyOf truncates or zero-pads the 32-byte MAC. For example, macsize 16 gives the first
		// 16 bytes.
		return Arrays.copyOf(mac.doFinal(text), macsize);
	}

	public boolean verify(byte[] key, byte[] text, byte[] macCode) {
		// Compares against the full 32-byte MAC, so a macCode truncated by mac() does not verify.
		return MessageDigest.isEqual(mac(key, text, mac.getMacLength()), macCode);
	}
}
