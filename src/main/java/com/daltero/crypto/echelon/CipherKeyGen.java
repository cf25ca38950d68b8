/*
 * Declares key material generation: raw keys and HMAC keys of a given size, an IV, and an
 * algorithm-specific SecretKey.
 */
package com.daltero.crypto.echelon;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;

interface CipherKeyGen {
  
  public byte[] getSecretKey(int keySize);
  
  public SecretKey getSecretKey(String algorithm) throws NoSuchAlgorithmException, BadPaddingException;
  
  public byte[] getIV();
  
  public byte[] getHmacKey(int keySize);
}
