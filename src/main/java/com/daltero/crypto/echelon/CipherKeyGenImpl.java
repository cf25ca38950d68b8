/*
 * Hands out random key material for the cipher layer through a lazily created singleton. One
 * synchronized helper checks CipherState and then asks a lazily built KeyGenerator for a secret
 * key, an IV or an HMAC key. The string form of getSecretKey checks a spec written as
 * algorithm/mode/padding, then draws an IV and a key of the stated length and wraps them with the
 * spec in a SecretKeyImpl.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.KeyGenerator;

import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;

final class CipherKeyGenImpl implements CipherKeyGen {

	private static CipherKeyGen instance = null;	
	private KeyGenerator m_keygen = null;
	private static Object object = new Object();
	
	/**
	 * Creates the instance on the first call under a lock on a private static object, so callers
	 * that arrive together on the first call share one instance.
	 */
	public static CipherKeyGen getInstance(){
		synchronized(object){
			if( instance == null )
				instance = new CipherKeyGenImpl();
		}
		return instance;
	}
	
	// kind: 1 = secret key, 2 = IV, 3 = HMAC key
	private synchronized byte[] getKeyGen(int keySize, int kind){
		if( CipherState.State() == 110 )
			return null;
		if( CipherState.State() == 100 )
			return null;
		
		try{
        	if( m_keygen == null  )
        		m_keygen = KeyGenerator.getInstance();
        	
        	if( kind == 1 )
        		return m_keygen.getSecretKey(keySize);
			else if( kind == 2 )
				return m_keygen.getIV();
			else if( kind == 3 )
				return m_keygen.getHmacKey(keySize);
        		
		}catch(NoSuchAlgorithmException e){
			return null;
        } 
		return null;
	}
	
	public byte[] getSecretKey(int keySize){
		 return getKeyGen( keySize, 1 );
	}
	
	/**
	 * Example: "ARIA192/CBC/NoPadding" passes every check, substring(4) gives 192, and
	 * getSecretKey(24) is called. A mode other than CBC, CFB, ECB or OFB throws
	 * NoSuchAlgorithmException, and a bad padding throws BadPaddingException.
	 */
	public SecretKey getSecretKey(String spec) throws NoSuchAlgorithmException, BadPaddingException{
		SecretKeyImpl key = null;
		StringTokenizer st;
		String algorithm=null, mode=null, padding=null;  
		int keyLen = 128;
		byte[] iv, k;
		
		st = new StringTokenizer(spec, "/");
		if( st.countTokens() != 3 )
			throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + spec);
		
		try{
			algorithm = st.nextToken();
			mode = st.nextToken();
			padding = st.nextToken();
			
			if( algorithm.indexOf("ARIA")==-1 ) 
				throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + algorithm);
			if( algorithm.length() != 7)
				throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + algorithm);
			
			// A tail that is not a number, as in "ARIAxyz", throws NumberFormatException, which
			// the catch below rethrows as NoSuchAlgorithmException.
			keyLen = Integer.parseInt(algorithm.substring(4));
			if( keyLen != 128 && keyLen != 192 && keyLen != 256 )
				throw new NoSuchAlgorithmException("블록암호 암호키 길이  오류!" + keyLen);
			
			if( !mode.trim().equals("CBC") && 
					!mode.trim().equals("CFB") && 
					!mode.trim().equals("ECB") &&
					!mode.trim().equals("OFB") )
				throw new NoSuchAlgorithmException("블록암호 운영모드 입력오류!" + mode);
			if( !padding.trim().equals("PKCS5Padding") &&
					!padding.trim().equals("NoPadding")) 
				throw new BadPaddingException("블록암호 패딩 입력오류!" + padding);
			
		}catch(java.lang.NumberFormatException nfe){
			throw new NoSuchAlgorithmException("블록암호 암호키 길이  오류!" + algorithm);
		}
			
		iv = getIV();
		k  = getSecretKey(keyLen/8);
		key = new SecretKeyImpl(k, iv, spec);
		return key;
	}
	
	
	
	public byte[] getIV(){
		// The 32 has no effect, because kind 2 calls getIV() without a size.
		return getKeyGen( 32, 2 );
	}
	
	public byte[] getHmacKey(int keySize){
		return getKeyGen( keySize, 3 );
	}

}
