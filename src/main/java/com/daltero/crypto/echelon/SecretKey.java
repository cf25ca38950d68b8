/*
 * Key bytes, IV and algorithm name, with copy and wipe operations.
 */
package com.daltero.crypto.echelon;

interface SecretKey {

	boolean isClone();
	
	SecretKey cloneSecretKey();
	
	String getAlgorithm();

	byte[] getKey();

	byte[] getIv();

	void clear();

}
