package com.daltero.crypto.echelon;

import java.util.List;

/**
 * Key-management operations; most return lists whose first element is one of the inherited status
 * codes.
 */
public interface ESecure extends ECryptoConstants {
	
	public List<String> createSecretKeyMng(String instance, String className, String password, String initVector, String iteration, String role, String type);
	
	public List<String> createSecretKey(String instance, String className, String password, String initVector, String iteration, String role, String type);
	
	public byte[][] createSessionKey();
	
	public List insertSecretKeyMng(String instance, String className, byte[] encryptSecretKey, String type);
	
	public List<String> selectSecretKeyMng(String instance, String className, byte[] encryptSecretKey, String type);
	
	public List insertSecretKey(String instance, String className, byte[] encryptSecretKey, String type);
	
	/**
	 * The hmacKey and command arguments are passed on to the implementation; the byte arrays in
	 * the returned list depend on command.
	 */
	public List<byte[]> generateSecretKeyMng(String instance, String className, byte[] hmacKey, String command);
	
	public List<byte[]> generateSecretKey(String instance, String className, byte[] hmacKey, String command);
	
	public boolean exist(String instance, String className);
	
	public void resetSecretKey();
	
	/**
	 * Takes the javax.crypto SecretKey, written out in full to tell it apart from the SecretKey
	 * type used within this package.
	 */
	public void resetSecretKey(javax.crypto.SecretKey secretKey);
	
	public void resetSecretKey(String instance);
	
	public void resetSecretKey(String instance, String className);
	
	public String[] getSecretKey(String instance, String className);
	
	public void setSecretKey(String instance, String className, String[] param);
	
	/**
	 * The new and confirm passwords are both passed so that a mismatch can be reported with one of
	 * the PASSWORD codes.
	 */
	public List<String> changePassword(String instance, String className, String oldPassword, String newPassword, String conPassword, byte[] encryptSecretKey, String iteration, String role, String type);
}
