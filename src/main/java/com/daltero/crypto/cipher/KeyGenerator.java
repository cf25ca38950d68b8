/*
 * Draws secret keys, 16-byte IVs and HMAC keys from one DRBG SecureRandom obtained at getInstance.
 */
package com.daltero.crypto.cipher;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Fresh secret keys, IVs and HMAC keys from the JDK's DRBG.
 */
public final class KeyGenerator {

	private static final int IV_SIZE = 16;

	private SecureRandom random = null;

	private KeyGenerator(SecureRandom random) {
		this.random = random;
	}

	public static KeyGenerator getInstance() throws NoSuchAlgorithmException {
		return new KeyGenerator(SecureRandom.getInstance("DRBG"));
	}

	public byte[] getSecretKey(int size) {
		return nextBytes(size);
	}

	public byte[] getIV() {
		return nextBytes(IV_SIZE);
	}

	public byte[] getHmacKey(int size) {
		return nextBytes(size);
	}

	/**
	 * All three getters share this. A size of 0 gives an empty array, and a negative size throws
	 * NegativeArraySizeException.
	 */
	private byte[] nextBytes(int size) {
		byte[] b = null;

		b = new byte[size];
		random.nextBytes(b);
		return b;
	}
}
