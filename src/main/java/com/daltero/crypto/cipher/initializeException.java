package com.daltero.crypto.cipher;

/**
 * The module was asked for an algorithm before it started.
 */
public class initializeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by CipherManager.getAlgorithm while CipherState.State() is not 111.
	 */
	public initializeException(String msg) {
		super(msg);
	}
}
