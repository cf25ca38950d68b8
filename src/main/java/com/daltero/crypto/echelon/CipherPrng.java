/*
 * Declares sources of random values: raw bytes, decimal and hex text, and int, long and float
 * values.
 */
package com.daltero.crypto.echelon;

interface CipherPrng {
	public byte[] getRandomBytes(int size);
	public String getRandomString(int size);
	public String getRandomHex(int size);
	public int    getRandomInt();
	public long   getRandomLong();
	public float  getRandomFloat();	
}
