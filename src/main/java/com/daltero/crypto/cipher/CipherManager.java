package com.daltero.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Starts the module and hands out its algorithms by name.
 */
public final class CipherManager {

	/**
	 * The provider object is passed to getInstance directly, so it need not be registered with
	 * Security.
	 */
	static final Provider PROVIDER = new BouncyCastleProvider();

	private static CipherManager instance = null;

	private static Object object = new Object();

	public static void initialize() {
		CipherState.start();
	}

	public static CipherManager getInstance() {
		// The lock keeps two threads from each creating an instance.
		synchronized(object) {
			if(instance == null)
				instance = new CipherManager();
		}
		return instance;
	}

	/**
	 * "SHA256", "HMAC", "PRNG", or an ARIA transformation such as "ARIA/CBC/PKCS5PADDING" or
	 * "ARIA256/CBC/PKCS5Padding" (the key length follows from the key given to the cipher).
	 */
	public Object getAlgorithm(String name) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, initializeException {
		String[] part = null;

		// 111 is the started state, so every request before initialize throws.
		if(CipherState.State() != 111)
			throw new initializeException("Cipher module is not started.");

		if("SHA256".equals(name))
			return new Digest();
		if("HMAC".equals(name))
			return new HMAC();
		if("PRNG".equals(name))
			return new PRNG();

		// A null name becomes an empty split, so it ends in NoSuchAlgorithmException rather than a
		// NullPointerException.
		part = (name == null) ? new String[0] : name.split("/");
		// The size suffix is only checked, then dropped: "ARIA256/CBC/PKCS5Padding" asks the
		// provider for "ARIA/CBC/PKCS5Padding".
		if(part.length == 3 && part[0].matches("ARIA(128|192|256)?"))
			return new Cipher(javax.crypto.Cipher.getInstance("ARIA/" + part[1] + "/" + part[2], PROVIDER));

		throw new NoSuchAlgorithmException("Unknown algorithm: " + name);
	}
}
