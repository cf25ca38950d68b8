/*
 * Per-instance RSA contract: create or inject private and public keys, encrypt and decrypt by
 * instance name, and reset all keys.
 */
package com.daltero.crypto.echelon2;

import java.util.List;

public interface ERSASecure {
	public List createPrivateKey(String instance, String password, String confirmPassword);
	public List createPublicKey(String instance);
	public List<String> injectPrivateKey(String instance, String password, String confirmPassword, byte[] key);
	public List<String> injectPublicKey(String instance, byte[] key);
	public byte[] encrypt(String instance, byte[] data); 
	public byte[] decrypt(String instance, byte[] data);
	void resetKey();
}
