/*
 * Static helpers that build SecretKey objects with the crypto2 KeyGenerator and produce IV bytes.
 * The master, CMAC and CCM keys are derived from a password using the shared SALT, ITERATION_COUNT
 * and per-purpose algorithm and size constants. Other helpers generate a key from a size, change
 * the password on an existing key, convert raw key and IV bytes through KeyConverter, or draw
 * random IV bytes from a DRBG. Every KeyGenerator call runs with the global CipherState switched
 * to operation mode, and a finally block restores the previous mode even when generation throws.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.Cipher;
import com.daltero.crypto2.cipher.CipherState;
import com.daltero.crypto2.cipher.DRBG;
import com.daltero.crypto2.cipher.KeyGenerator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

/**
 * Package-private and static-only; it implements ECryptoConstants so the key spec, algorithm, size
 * and iteration constants can be used unqualified.
 */
class EKeyGenerator implements ECryptoConstants {
	// Salt for the password based key derivation (placeholder value)
	private static final byte[] SALT = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Derives MASTER_KEY_SIZE bits of key with MASTER_KEY_ALGORITHM. A null password throws
	 * NullPointerException at getBytes. String.getBytes() uses the platform default charset, so
	 * the same non-ASCII password can give different bytes on platforms with different defaults.
	 */
	public static SecretKey createMasterKey(String password)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			// Saved before switching so the finally block can put it back; if this call throws,
			// the finally block sets the mode to 0.
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(MASTER_KEY_SPEC);
			keySpec = keyGen.generateKey(MASTER_KEY_ALGORITHM, password.getBytes(), SALT, ITERATION_COUNT, MASTER_KEY_SIZE);
		} finally {
			// Runs on both the success and exception paths, so a failed derivation does not leave
			// the global state in operation mode.
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}

	/**
	 * Passes mod's bytes and size straight to the generator for alg; no salt or iteration count is
	 * involved.
	 */
	public static SecretKey createSecretKey(String alg, String mod, int size)
	throws InvalidAlgorithmParameterException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(alg);
			keySpec = keyGen.generateKey(mod.getBytes(), size);
		} finally {
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}

	public static SecretKey convertSecretKey(String alg, String pad, byte[] k, byte[] iv)
	throws Exception {
		SecretKey keySpec = null;
		// Delegates wholly to KeyConverter with the arguments reordered as key, iv, padding,
		// algorithm; no mode switch happens here.
		keySpec = KeyConverter.blockCipherConvert(k, iv, pad, alg);
		return keySpec;
	}

	/**
	 * Same derivation as the master key, but the generator is chosen by transformation and uses
	 * CMAC_ALGORITHM and CMAC_KEY_SIZE.
	 */
	public static SecretKey createCMacKey(String password, String transformation)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(transformation);
			keySpec = keyGen.generateKey(CMAC_ALGORITHM, password.getBytes(), SALT, ITERATION_COUNT, CMAC_KEY_SIZE);
		} finally {
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}

	/**
	 * Unlike the two-argument overload, no salt or iteration count is passed; the password bytes
	 * and caller's size go directly to the generator.
	 */
	public static SecretKey createCMacKey(String password, int size, String transformation)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(transformation);
			keySpec = keyGen.generateKey(password.getBytes(), size);
		} finally {
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}

	public static SecretKey createCCMKey(String password)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(CCM_KEY_SPEC);
			keySpec = keyGen.generateKey(CCM_KEY_ALGORITHM, password.getBytes(), SALT, ITERATION_COUNT, CCM_KEY_SIZE);
		} finally {
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}
	
	/**
	 * The generator is looked up by the existing key's algorithm name and receives both passwords
	 * plus the key; the returned key is whatever it produces.
	 */
	public static SecretKey changePassword(String oldPW, String newPW, SecretKey key)
	throws InvalidAlgorithmParameterException, InvalidKeyException {
		KeyGenerator keyGen = null;
		SecretKey keySpec = null;
		int prevModeState = 0;
		try {
			prevModeState = CipherState.modeState();
			CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
			keyGen = KeyGenerator.getInstance(key.getAlgorithm());
			keySpec = keyGen.generateKey(oldPW.getBytes(), newPW.getBytes(), key);
		} finally {
			CipherState.setModeState(prevModeState);
		}
		return keySpec;
	}

	/**
	 * Each call creates and instantiates a new ARIA128_CTR_DRBG and returns size bytes from it.
	 * The cast throws ClassCastException if Cipher.getInstance returns something other than a DRBG
	 * for that name.
	 */
	public static byte[] createIV(int size) throws InvalidAlgorithmParameterException {
		byte[] iv = null;
		DRBG drbg = null;
		drbg = (DRBG) Cipher.getInstance("ARIA128_CTR_DRBG");
		drbg.Instantiate();
		iv = drbg.nextBytes(size);
		return iv;
	}
}
