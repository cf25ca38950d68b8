package com.daltero.crypto.cipher;

/**
 * An initial vector that the cipher cannot use.
 */
public class InitailVectorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by Cipher.setKey when the IV is null or not 16 bytes.
	 */
	public InitailVectorException(String msg) {
		super(msg);
	}
}
