package com.daltero.crypto.echelon2;

/**
 * A key that the call needs was not injected; the message is the status code
 * ("11" RSA private key, "12" RSA public key, "13" DH key).
 */
public class KeyNotInjectedException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. The code travels as the message.
	 */
	public KeyNotInjectedException(String code) {
		super(code);
	}
}
