/*
 * Wraps a JCE cipher for ARIA. setKey checks the key and the 16-byte IV and keeps its own copies,
 * and setMode picks the direction. doFinal re-initialises the JCE cipher with the stored key and
 * IV on every call, so no state carries over from one call to the next. keyReset zeroes and drops
 * both arrays, so doFinal fails again until the next setKey. Only code in this package can
 * construct it.
 */
package com.daltero.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ARIA in the mode and padding of its transformation; mode 1 encrypts, 0 decrypts.
 */
public final class Cipher {

	private javax.crypto.Cipher cipher = null;

	private byte[] key = null;

	private byte[] iv = null;

	private int mode = 1;

	Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public void setKey(byte[] key, byte[] iv) throws InvalidKeyException, InitailVectorException {
		// Accepts only the three ARIA key sizes (128, 192 and 256 bits). Null fails the same way.
		if(key == null || (key.length != 16 && key.length != 24 && key.length != 32))
			throw new InvalidKeyException("ARIA key must be 16, 24 or 32 bytes.");
		if(iv == null || iv.length != 16)
			throw new InitailVectorException("ARIA IV must be 16 bytes.");

		// These are copies, so changes the caller later makes to its arrays do not reach the
		// cipher, and keyReset zeroes only these copies.
		this.key = key.clone();
		this.iv = iv.clone();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public byte[] doFinal(byte[] text) throws InvalidKeyException, BadPaddingException {
		if(key == null)
			throw new InvalidKeyException("No key set.");

		try {
			// Any mode other than 1 decrypts.
			cipher.init(mode == 1 ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
					new SecretKeySpec(key, "ARIA"), new IvParameterSpec(iv));
			return cipher.doFinal(text);
		} catch (InvalidAlgorithmParameterException e) {
			// Both catches rethrow as the two checked exception types the signature declares.
			throw new InvalidKeyException(e.getMessage());
		} catch (IllegalBlockSizeException e) {
			throw new BadPaddingException(e.getMessage());
		}
	}

	public void keyReset() {
		if(key != null)
			Arrays.fill(key, (byte)0x00);
		if(iv != null)
			Arrays.fill(iv, (byte)0x00);
		key = null;
		iv = null;
	}
}
