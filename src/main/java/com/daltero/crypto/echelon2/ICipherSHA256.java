/*
 * Hashes a whole byte array in one call with a MessageDigest chosen at construction, SHA-256 by
 * default. Subclasses pick another algorithm through the package-private constructor.
 */
package com.daltero.crypto.echelon2;

import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest
 */
class ICipherSHA256 {
  private MessageDigest messageDigest = null;

  public ICipherSHA256() throws InvalidAlgorithmParameterException {
    this("SHA-256");
  }

  /**
   * An unknown algorithm name is rethrown as InvalidAlgorithmParameterException.
   */
  ICipherSHA256(final String algorithm) throws InvalidAlgorithmParameterException {
    try {
      this.messageDigest  =  MessageDigest.getInstance(algorithm);
    } catch(NoSuchAlgorithmException e) {
      throw new InvalidAlgorithmParameterException(e.getMessage());
    }
  }

  /**
   * digest(text) hashes and resets in one step. synchronized keeps callers that share this object
   * from mixing their input.
   */
  public synchronized byte[] digest(final byte[] text) {
    return this.messageDigest.digest(text);
  }
}
