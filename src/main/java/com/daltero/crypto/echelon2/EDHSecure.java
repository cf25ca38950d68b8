/*
 * Declares operations for a DH key held per path: creating or injecting the key under a password,
 * encrypting and decrypting bytes with it, and clearing key material.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidKeyException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface EDHSecure {

	public  List createDHKey(String path, String password, String confirmPassword);

	public List<String> injectDHKey(String path, String password, byte[] privateKey, byte[] publicKey);

	/**
	 * The declared checked exceptions reach the caller; an implementation is not required to turn
	 * failures into null.
	 */
	public byte[] encrypt(String path, byte[] text) throws InvalidKeyException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, InitialVectorException;
	
	public byte[] decrypt(String path, byte[] text) throws InvalidKeyException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, InitialVectorException;

	public void resetKey();

}
