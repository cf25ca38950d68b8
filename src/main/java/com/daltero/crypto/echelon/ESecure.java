/*
 * Declares the operations for symmetric key management: creating and sealing management and data
 * keys, loading them back from encrypted certificates, querying and resetting stored keys, and
 * changing the management password. Extending ECryptoConstants brings the return status codes,
 * algorithm names and sizes into scope for every implementation.
 */
package com.daltero.crypto.echelon;

import java.util.List;

public interface ESecure extends ECryptoConstants {
	
	/**
	 * Takes the password twice, as password and confirmPassword, alongside the descriptive fields
	 * written into the certificate.
	 */
	public List<String> createSecretKeyMng(String key, String password, String confirmPassword, String spec, String corporation, String description, String type);
	
	public List<String> createSecretKey(String instance, String mngKey, String key, String spec, String corporation, String description, String type);
	
	public byte[][] createSessionKey();
	
	public List insertSecretKeyMng(String instance, String password, byte[] encryptCertificate, String spec);
	
	public List<String> selectSecretKeyMng(String instance, String password, byte[] encryptCertificate, String spec);
	
	public List insertSecretKey(String instance, String mngKey, byte[] encryptCertificate, String spec);
	
	/**
	 * Opens a certificate: key name, key, IV, spec and creation date, or an empty list when it
	 * does not open.
	 */
	public List<byte[]> generateSecretKeyMng(String instance, String password, byte[] encryptCertificate, String spec);
	
	public List<byte[]> generateSecretKey(String instance, String mngKey, byte[] encryptCertificate, String spec);
	
	public boolean exist(String index, String keyName);
	
	public void resetSecretKey();
	
	/**
	 * The resetSecretKey overloads take no argument, a JCE SecretKey, an index, or an index
	 * together with a key name.
	 */
	public void resetSecretKey(javax.crypto.SecretKey secretKey);
	
	public void resetSecretKey(String index);
	
	public void resetSecretKey(String index, String key);
	
	public String[] getSecretKey(String index, String key);
	
	public void setSecretKey(String index, String key, String[] secretKeyValue);
	
	public List<String> changePassword(String key, String oldPassword, String newPassword, String confirmPassword, String spec, byte[] encryptCertificate, String corporation, String description, String type);
}
