/*
 * Implements ECipher by forwarding each encrypt/decrypt call to a CipherAria obtained lazily from
 * CipherFactory, and each digest call to a SHA256 CipherDigest. String overloads turn data into
 * bytes with the platform default charset and call their byte[] counterparts, so both paths reach
 * the same cipher. Whichever cipher method runs first creates the CipherAria, and later calls
 * reuse it.
 */
package com.daltero.crypto.echelon;

import javax.crypto.SecretKey;

final class ECipherImpl implements ECipher {

	/**
	 * Null until the first cipher call; each byte[] method checks it and fills it before
	 * delegating.
	 */
	private CipherAria cipherAria = null;

	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static ECipherImpl instance = null;

	public static ECipher getInstance() {
		if (instance == null) {
			instance = new ECipherImpl();
		}
		return instance;
	}

	/**
	 * A null String returns null without touching the cipher; otherwise getBytes() uses the
	 * platform default charset.
	 */
	public byte[] encrypt(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.encrypt(index, key, data.getBytes());
	}

	public byte[] decrypt(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.decrypt(index, key, data.getBytes());
	}

	public byte[] encrypt(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.encrypt(index, key, data);
	}

	public byte[] decrypt(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.decrypt(index, key, data);
	}

	public byte[] encryptIV(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.encryptIV(index, key, data.getBytes());
	}

	public byte[] decryptIV(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.decryptIV(index, key, data.getBytes());
	}

	public byte[] encryptIV(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.encryptIV(index, key, data);
	}

	public byte[] decryptIV(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.decryptIV(index, key, data);
	}

	public byte[] encryptP(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.encryptP(index, key, data.getBytes());
	}

	public byte[] decryptP(String index, String key, String data) {
		if (data == null) {
			return null;
		}
		return this.decryptP(index, key, data.getBytes());
	}

	public byte[] encryptP(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.encryptP(index, key, data);
	}

	public byte[] decryptP(String index, String key, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.decryptP(index, key, data);
	}

	/**
	 * Raw-key variant: the key, IV and algorithm name go straight to CipherAria without checks
	 * here.
	 */
	public byte[] encrypt(byte[] key, byte[] iv, String algorithm, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.encrypt(key, iv, algorithm, data);
	}

	public byte[] decrypt(byte[] key, byte[] iv, String algorithm, byte[] data) {
		if (cipherAria == null) {
			cipherAria = (CipherAria) CipherFactory.getInstance("ARIA");
		}
		return cipherAria.decrypt(key, iv, algorithm, data);
	}

	/**
	 * Both SecretKey overloads always throw, so only the byte[]-key overloads can be used for
	 * explicit keys.
	 */
	public byte[] encrypt(SecretKey key, String algorithm, byte[] data) {
		throw new RuntimeException("NOT Implemented....");
	}

	public byte[] decrypt(SecretKey key, String algorithm, byte[] data) {
		throw new RuntimeException("NOT Implemented....");
	}

	/**
	 * Null text returns an empty array, unlike digest(byte[]), which returns null for null input.
	 */
	public byte[] digest(String data) {
		if (data == null) {
			return new byte[0];
		}
		return digest(data.getBytes());
	}

	public byte[] digest(byte[] data) {
		CipherDigest sha256 = null;
		byte[] value = null;
		if (data == null) {
			return null;
		}

		// Looks up the digest from CipherFactory on each call instead of keeping it in a field as
		// cipherAria is.
		sha256 = (CipherDigest) CipherFactory.getInstance("SHA256");
		value = sha256.digest(data);
		return value;
	}

}
