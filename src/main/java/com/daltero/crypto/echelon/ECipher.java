/*
 * Contract for the package's cipher service: plain, IV and P encrypt/decrypt variants that take an
 * index, a key and data as bytes or a String, plus raw-key, SecretKey and digest operations.
 * ECipherImpl supplies the behaviour and ECipherFactory hands it out.
 */
package com.daltero.crypto.echelon;

import javax.crypto.SecretKey;

public interface ECipher extends ECryptoConstants {
	
	public byte[] encrypt(String index, String key, byte[] data);

	public byte[] encrypt(String index, String key, String data);
	
	public byte[] decrypt(String index, String key, byte[] data);

	public byte[] decrypt(String index, String key, String data);
	
	public byte[] decryptIV(String index, String key, String data);
	
	public byte[] decryptIV(String index, String key, byte[] data);

	public byte[] encryptIV(String index, String key, byte[] data);

	public byte[] encryptIV(String index, String key, String data);
	
	public byte[] decryptP(String index, String key, String data);
	
	public byte[] decryptP(String index, String key, byte[] data);

	
	public byte[] encryptP(String index, String key, byte[] data);
	

	public byte[] encryptP(String index, String key, String data);
	
	
	
	
	public byte[] encrypt(byte[] key, byte[] iv, String algorithm, byte[] data);
	

	public byte[] decrypt(byte[] key, byte[] iv, String algorithm, byte[] data);
	
	/**
	 * ECipherImpl throws a RuntimeException for both SecretKey overloads.
	 */
	public byte[] encrypt(SecretKey key, String algorithm, byte[] data);


	public byte[] decrypt(SecretKey key, String algorithm, byte[] data);
	
	public byte[] digest(byte[] data);

	public byte[] digest(String data);
}
