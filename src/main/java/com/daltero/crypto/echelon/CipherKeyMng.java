/*
 * Declares a store of secret keys found by a name and a role, with lookup, a presence test and
 * clearing at three levels.
 */
package com.daltero.crypto.echelon;

interface CipherKeyMng extends ECryptoConstants {
	public void setSecretKey(String key, String role, SecretKey secretKey);
	public SecretKey getSecretKey(String key, String role);
	
	public void resetSecretKey();
	public void resetSecretKey(String key);
	public void resetSecretKey(String key, String role);
	
	public boolean exists(String key, String role);
}
