/*
 * Reuses ICipherSHA256's digest with "SHA-512" passed to its constructor, so digest returns 64
 * bytes.
 */
package com.daltero.crypto.echelon2;

import java.security.InvalidAlgorithmParameterException;

/**
 * SHA-512 digest
 */
class ICipherSHA512 extends ICipherSHA256 {

  public ICipherSHA512() throws InvalidAlgorithmParameterException {
    super("SHA-512");
  }
}
