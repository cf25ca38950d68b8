/*
 * Declares an incremental and one-shot digest, implemented over SHA-256 by CipherDigest256Impl.
 */
package com.daltero.crypto.echelon;

interface CipherDigest {

  public void update(byte text);
  public void update(byte[] text);
  public void update(byte[] text, int offset, int length);
  public byte[] digest();
  public byte[] digest(byte[] text);
  public byte[] digest(String text);
}
