/*
 * Wraps the library's PRNG algorithm as a singleton random source. getRandomBytes fetches the PRNG
 * from CipherManager on first use, and the other methods draw bytes from it and turn them into
 * numbers or text.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.PRNG;
import com.daltero.crypto.cipher.initializeException;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

final class CipherPrngImpl implements CipherPrng {

	private static CipherPrng instance = null;
	
	private PRNG m_prng = null;
	private static Object object = new Object();
	
	public static CipherPrng getInstance() {
		synchronized(object){
			if( instance == null )
				instance = new CipherPrngImpl();
		}
		return instance;
	}
	
		
	/**
	 * Returns null when CipherState.State() is 110 or 100, or when getting or running the PRNG
	 * throws one of the four caught exceptions. Before each nextBytes call, size is passed to
	 * setPrngKeySize.
	 */
	public synchronized byte[] getRandomBytes(int size){
		if( CipherState.State() == 110 )
			return null;
		if( CipherState.State() == 100 )
			return null;
		
		try {
			if( m_prng == null )
				m_prng = (PRNG) CipherManager.getInstance().getAlgorithm("PRNG");
		
        	m_prng.setPrngKeySize(size);
        		
        	return	m_prng.nextBytes();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (initializeException e) {
			return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        }
	}
	
	/**
	 * Reads the bytes as unsigned, so the text never has a minus sign. Example: {0x01, 0x00} gives
	 * "256" here and "100" in getRandomHex; leading zero bytes disappear.
	 */
	public String getRandomString(int size){
		return new BigInteger(1, getRandomBytes(size)).toString();
	}
	
	public String getRandomHex(int size){
		return new BigInteger(1, getRandomBytes(size)).toString(16);
	}

	/**
	 * Returns 0 when no bytes come back, otherwise a value in 0..Integer.MAX_VALUE.
	 */
	public int getRandomInt(){
		BigInteger big;
		byte[] b = getRandomBytes(4);
		if( b == null)
			return 0;
		big = new BigInteger(b);

		// abs of Integer.MIN_VALUE bytes yields 2^31, which the mask turns to 0.
		return big.abs().intValue() & Integer.MAX_VALUE;
	}
	
	public long getRandomLong(){
		BigInteger big;
		byte[] b = getRandomBytes(8);
		if( b == null )
			return 0;
		big = new BigInteger(b);

		return big.abs().longValue();
	}
	
	public float getRandomFloat(){
		BigInteger big;
		byte[] b = getRandomBytes(8);
		if( b == null )
			return 0;
		big = new BigInteger(b);

		return big.abs().floatValue();
	}

}
