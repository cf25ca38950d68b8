package com.daltero.crypto.echelon2;

import com.daltero.crypto2.cipher.KeyGenUtil;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns an existing key and IV into a key sealed under a password.
 */
final class KeyConverter {

	/**
	 * @param algorithm the sealed key's name, e.g. PBKDF2WithSha256AndAria
	 */
	public static SecretKey blockCipherConvert(byte[] key, byte[] iv, String password, String algorithm) throws InvalidKeyException {
		byte[] block = null;

		// The same key and IV lengths that the ARIA ciphers accept.
		if(key == null || (key.length != 16 && key.length != 24 && key.length != 32))
			throw new InvalidKeyException("Key must be 16, 24 or 32 bytes.");
		if(iv == null || iv.length != 16)
			throw new InvalidKeyException("IV must be 16 bytes.");

		// magic byte: 'U', 'V', 'W' for a 16, 24, 32-byte ARIA key, 'X' for a SEED key
		block = new byte[1 + key.length + iv.length];
		// A name ending in "Seed" gets 'X' whatever the key length. Example: a 24-byte ARIA key
		// gets 'V' and a block of 1 + 24 + 16 = 41 bytes.
		block[0] = algorithm.endsWith("Seed") ? (byte)'X' : (byte)('U' + (key.length - 16) / 8);
		System.arraycopy(key, 0, block, 1, key.length);
		System.arraycopy(iv, 0, block, 1 + key.length, iv.length);

		// password.getBytes uses the default charset, so the same password can give other bytes on
		// another platform.
		return new SecretKeySpec(KeyGenUtil.getRValue(password.getBytes(), new SecretKeySpec(block, algorithm)), algorithm);
	}
}
