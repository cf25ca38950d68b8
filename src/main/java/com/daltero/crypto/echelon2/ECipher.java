/*
 * Declares the cipher and digest operations an implementation must provide. Most operations take
 * their input either as a byte[] or as a String. Keys are given in one of three ways: an index
 * string with a key string, raw key and IV bytes with an algorithm name, or a SecretKey with an
 * algorithm name. Extending ECryptoConstants puts those constants in scope for every implementor
 * and caller.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;

import javax.crypto.SecretKey;

/**
 * ECipherFactory.getInstance("ECIPHER") 가 돌려주는 암호화 인터페이스이다.
 * 
 * @see ECipherFactory
 */
public interface ECipher extends ECryptoConstants {
   
   	/**
   	  * CBC+PKCS5Padding 방식의 암호화
   	  */
   	public byte [] encrypt(String index, String key,byte[] text);
   	/**
   	 *  CBC+PKCS5Padding 방식의 암호화
   	 */
	public byte [] encrypt(String index, String key,String text);
	/**
   	  * CBC+PKCS5Padding 방식의 복호화
   	  */
	public byte [] decrypt(String index, String key,byte[] text);
	/**
   	  * CBC+PKCS5Padding 방식의 복호화
   	  */
	public byte [] decrypt(String index, String key,String text);
	/**
	 * IV방식을 이용한 복호화
	 */
	public byte [] decryptIV(String index, String key,String text);
	public byte [] decryptIV(String index, String key,byte[] text);
	
	/**
	 * IV방식을 이용한 암호화
	 */
    public byte [] encryptIV(String index, String key,byte[] text) ;
	public byte [] encryptIV(String index, String key,String text) ; 
	
	/**
	 * The P variants take the same index, key and input arguments as the plain and IV forms, so a
	 * caller selects the variant by method name alone.
	 */
	public byte [] decryptP(String index, String key,String text);
	public byte [] decryptP(String index, String key,byte[] text);
	
    public byte [] encryptP(String index, String key,byte[] text) ;
	public byte [] encryptP(String index, String key,String text) ; 
	
	/**
	 * 키와 IV를 직접 지정하는 암호화/복호화
	 */
	public byte [] encrypt(byte[] key, byte[] IV, String algorithm, byte[] in);
	public byte [] decrypt(byte[] key, byte[] IV, String algorithm, byte[] in);
	
	/**
	 * Like the raw key and IV form, but the key is a javax.crypto.SecretKey and no IV argument is
	 * passed.
	 */
	public byte [] encrypt(SecretKey key,String algorithm,byte[] in);
	public byte [] decrypt(SecretKey key,String algorithm,byte[] in);
	
	public byte [] digest(byte [] in);
	public byte [] digest(String in);
	public byte [] digest512(byte [] in);
	public byte [] digest512(String in);
	    
}
