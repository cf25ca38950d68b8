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
   	public byte [] encrypt(String passwd, String salt,byte[] in);
   	/**
   	 *  CBC+PKCS5Padding 방식의 암호화
   	 */
	public byte [] encrypt(String passwd, String salt,String in);
	/**
   	  * CBC+PKCS5Padding 방식의 복호화
   	  */
	public byte [] decrypt(String passwd, String salt,byte[] in);
	/**
   	  * CBC+PKCS5Padding 방식의 복호화
   	  */
	public byte [] decrypt(String passwd, String salt,String in);
	/**
	 * IV방식을 이용한 복호화
	 */
	public byte [] decryptIV(String passwd, String salt,String in);
	/**
	 * Same as the String overload, but takes raw bytes as input.
	 */
	public byte [] decryptIV(String passwd, String salt,byte[] in);
	
	/**
	 * IV방식을 이용한 암호화
	 */
    public byte [] encryptIV(String passwd, String salt,byte[] in) ;
	/**
	 * Same as the byte[] overload, but takes a String as input.
	 */
	public byte [] encryptIV(String passwd, String salt,String in) ; 
	
	/**
	 * P variants of decrypt; the String and byte[] overloads differ only in input type.
	 */
	public byte [] decryptP(String passwd, String salt,String in);
	public byte [] decryptP(String passwd, String salt,byte[] in);
	
    public byte [] encryptP(String passwd, String salt,byte[] in) ;
	public byte [] encryptP(String passwd, String salt,String in) ; 
	
	/**
	 * 키와 IV를 직접 지정하는 암호화/복호화
	 */
	public byte [] encrypt(byte[] key, byte[] IV, String salt, byte[] in);
	/**
	 * Takes a key and IV directly rather than deriving them from a password and salt.
	 */
	public byte [] decrypt(byte[] key, byte[] IV, String algorithm, byte[] in);
	
	/**
	 * The algorithm string selects the transformation used with the given SecretKey.
	 */
	public byte [] encrypt(SecretKey key,String algorithm,byte[] in);
	public byte [] decrypt(SecretKey key,String algorithm,byte[] in);
	
	/**
	 * digest and digest512 each have a String overload beside the byte[] form.
	 */
	public byte [] digest(byte [] in);
	public byte [] digest(String in);
	public byte [] digest512(byte [] in);
	public byte [] digest512(String in);
	    
}
