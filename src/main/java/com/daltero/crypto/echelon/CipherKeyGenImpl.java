package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.KeyGenerator;

import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;

final class CipherKeyGenImpl implements CipherKeyGen {

	/**
	 * Lazily created singleton; creation is guarded by the lock object.
	 */
	private static CipherKeyGen instance = null;	
	private KeyGenerator m_keygen = null;
	private static Object object = new Object();
	
	public static CipherKeyGen getInstance(){
		synchronized(object){
			if( instance == null )
				instance = new CipherKeyGenImpl();
		}
		return instance;
	}
	
	// kind: 1 = secret key, 2 = IV, 3 = HMAC key
	private synchronized byte[] getKeyGen(int KeySize, int kind){
		if( CipherState.State() == 110 )
			return null;
		if( CipherState.State() == 100 )
			return null;
		
		try{
        	// The underlying generator is created on first use; the method is synchronized so it
        	// is created only once.
        	if( m_keygen == null  )
        		m_keygen = KeyGenerator.getInstance();
        	
        	if( kind == 1 )
        		return m_keygen.getSecretKey(KeySize);
			else if( kind == 2 )
				return m_keygen.getIV();
			else if( kind == 3 )
				return m_keygen.getHmacKey(KeySize);
        		
		}catch(NoSuchAlgorithmException e){
			return null;
        } 
		return null;
	}
	
	public byte[] getSecretKey(int KeySize){
		 return getKeyGen( KeySize, 1 );
	}
	
	/**
	 * spec is "ARIAnnn/mode/padding", e.g. "ARIA256/CBC/PKCS5Padding" gives a 32-byte key.
	 */
	public SecretKey getSecretKey(String spec) throws NoSuchAlgorithmException, BadPaddingException{
		SecretKeyImpl key = null;
		StringTokenizer st;
		String t1=null, t2=null, t3=null;  
		int keyLen = 128;
		byte[] iv, k;
		
		st = new StringTokenizer(spec, "/");
		if( st.countTokens() != 3 )
			throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + spec);
		
		try{
			t1 = st.nextToken();
			t2 = st.nextToken();
			t3 = st.nextToken();
			
			if( t1.indexOf("ARIA")==-1 ) 
				throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + t1);
			// Exactly seven characters, so the suffix after the first four is three digits.
			if( t1.length() != 7)
				throw new NoSuchAlgorithmException("블록암호 알고리즘 입력 오류!" + t1);
			
			// Assumes ARIA sits at the start; anything after the first four characters must parse
			// as the key length in bits.
			keyLen = Integer.parseInt(t1.substring(4));
			if( keyLen != 128 && keyLen != 192 && keyLen != 256 )
				throw new NoSuchAlgorithmException("블록암호 암호키 길이  오류!" + keyLen);
			
			if( !t2.trim().equals("CBC") && 
					!t2.trim().equals("CFB") && 
					!t2.trim().equals("ECB") &&
					!t2.trim().equals("OFB") )
				throw new NoSuchAlgorithmException("블록암호 운영모드 입력오류!" + t2);
			if( !t3.trim().equals("PKCS5Padding") &&
					!t3.trim().equals("NoPadding")) 
				throw new BadPaddingException("블록암호 패딩 입력오류!" + t3);
			
		}catch(java.lang.NumberFormatException nfe){
			throw new NoSuchAlgorithmException("블록암호 암호키 길이  오류!" + t1);
		}
			
		// Returned IV or key may be null when getKeyGen fails; both are passed on to SecretKeyImpl
		// as is.
		iv = getIV();
		k  = getSecretKey(keyLen/8);
		key = new SecretKeyImpl(k, iv, spec);
		return key;
	}
	
	
	
	public byte[] getIV(){
		// The IV is always requested with size 32.
		return getKeyGen( 32, 2 );
	}
	
	public byte[] getHmacKey(int KeySize){
		return getKeyGen( KeySize, 3 );
	}

}
