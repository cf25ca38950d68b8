/*
 * Returns fresh random bytes from a default SecureRandom, as many as the last setPrngKeySize set.
 */
package com.daltero.crypto.cipher;

import java.security.SecureRandom;

/**
 * Random bytes, setPrngKeySize of them per nextBytes.
 */
public final class PRNG {

	private SecureRandom random = new SecureRandom();

	private int size = 0;

	public void setPrngKeySize(int size) {
		this.size = size;
	}

	public byte[] nextBytes() {
		byte[] b = null;

		// The size starts at 0, so calling nextBytes before setPrngKeySize returns an empty array.
		b = new byte[size];
		random.nextBytes(b);
		return b;
	}
}
