/*
 * Contract for named secret-key management: creating, converting, inserting and selecting key
 * managers and keys, making session keys, self-testing, checking existence, resetting, reading and
 * writing keys, and changing passwords. Most operations are addressed by a target name and key
 * manager name, and several return a List of results. Only createSessionKey(String, int) declares
 * a checked exception. Extending ECryptoConstants gives implementers and callers its constants
 * unqualified.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;

import java.security.InvalidAlgorithmParameterException;
import java.util.List;

import javax.crypto.SecretKey;

public interface ESecure extends ECryptoConstants {
	
	public List<String> createSecretKeyMng(String keyName, String masterPassword, String confirmPassword, String cipherSpec, String displayName,
			String corporationName, String keyDescription, String keyClass);
	
	public List<String> createSecretKey(String targetName, String keyMngName, String keyName, String cipherSpec, String displayName, 
			String corporationName, String keyDescription, String keyClass);
	
	/**
	 * The no-argument variant returns a two-dimensional byte array, unlike the overload that
	 * returns a SecretKey.
	 */
	public byte[][] createSessionKey();

	/**
	 * Raw List return type, as with convertSecretKey, insertSecretKeyMng and insertSecretKey,
	 * while the create and select methods use List<String>.
	 */
	public List convertSecretKeyMng(String keyName, String masterPassword, String confirmPassword, String cipherSpec, String displayName,
			byte[] oldKey, byte[] oldIV, String corporationName, String keyDescription, String keyClass);

	public SecretKey createSessionKey(String algorithm, int keySize) throws InvalidAlgorithmParameterException;
	
	public List convertSecretKey(String targetName, String keyMngName, String keyName, String cipherSpec, String displayName, 
			byte[] oldKey, byte[] oldIV, String corporationName, String keyDescription, String keyClass);
	
	public List insertSecretKeyMng(String targetName, String masterPassword, byte[] certBuffer, String cipherSpec);
	
	public List<String> selectSecretKeyMng(String targetName, String masterPassword, byte[] certBuffer, String cipherSpec);
	
	public List insertSecretKey(String targetName, String keyMngName, byte[] certBuffer, String cipherSpec);

	public boolean selfTest(String targetName);
	
	public boolean exist(String targetName, String keyMngName);
	
	/**
	 * The four resetSecretKey overloads take no argument, a SecretKey, an instance name, or a
	 * target and key manager name pair.
	 */
	public void resetSecretKey();
	
	public void resetSecretKey(SecretKey sk);
	
	public void resetSecretKey(String instance);
	
	public void resetSecretKey(String targetName, String keyMngName);

	
	/**
	 * The key is exchanged as a String array in both directions, matching setSecretKey.
	 */
	public String[] getSecretKey(String targetName, String keyMngName);
	
	public void setSecretKey(String targetName, String keyMngName, String[] secretKey);

	public String getAlgorithm(String targetName, String keyMngName);

	public List<String> changePassword(String targetName, String oldPassword, String newPassword,
		String confirmPassword, String cipherSpec, byte[] certBuffer, String corporationName, String keyDescription, String keyClass);
}
