/*
 * Holds key and IV byte arrays with an algorithm name; cloneSecretKey makes an independent copy
 * flagged as a clone, and clear wipes the arrays in place.
 */
package com.daltero.crypto.echelon;

final class SecretKeyImpl implements SecretKey {

	private boolean isClone = false;
	
	private String spec = "";
	
	private byte[] key = null;
	
	private byte[] iv = null;
	
	public SecretKeyImpl() {
	}

	/**
	 * The arrays are stored by reference, so clear also zeroes the caller's arrays.
	 */
	public SecretKeyImpl(byte[] key, byte[] iv, String spec) {
		this.key = key;
		this.iv = iv;
		this.spec = spec;
	}

	public SecretKeyImpl(byte[] key, byte[] iv, String spec, boolean isClone) {
		this.key = key;
		this.iv = iv;
		this.spec = spec;
		this.isClone = isClone;
	}

	public String getAlgorithm() {
		return this.spec;
	}

	public byte[] getKey() {
		return this.key;
	}

	public byte[] getIv() {
		return this.iv;
	}

	public void clear() {

		if ( key != null ) {
			for ( int i = 0; i < key.length; i++ ) {
				key[i] = 0x00;
			}
		}
				
		if ( iv != null ) {
			for ( int i = 0; i < iv.length; i++ ) {
				iv[i] = 0x00;
			}
		}
		
		// After clear, getKey and getIv return null and cloneSecretKey throws
		// NullPointerException.
		key = null;
		iv = null;
		spec = null;		
	}
	
	public boolean isClone () {
		return this.isClone;
	}
	
	public SecretKey cloneSecretKey () {
		SecretKey secretKey = null;
		String specTemp = null;
		byte [] keyTemp = null;
		byte [] ivTemp = null;
		
		// Both key and iv must be non-null here; copying them means wiping the clone leaves this
		// key intact.
		keyTemp = new byte[this.key.length];
		ivTemp = new byte[this.iv.length];
		
		specTemp = spec; 
		System.arraycopy(this.key, 0, keyTemp, 0, keyTemp.length);
		System.arraycopy(this.iv, 0, ivTemp, 0, ivTemp.length);
		
		secretKey = new SecretKeyImpl (keyTemp, ivTemp, specTemp, true);
		
		return secretKey;
	}
}
