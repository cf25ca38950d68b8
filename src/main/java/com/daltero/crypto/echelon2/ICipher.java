/*
 * Single-method contract for clearing keys; ERSASecureImpl implements it.
 */
package com.daltero.crypto.echelon2;

public interface ICipher {
	void resetKey();
}
