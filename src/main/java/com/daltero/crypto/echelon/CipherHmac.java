/*
 * Declares HMAC creation and verification over byte or String input, with an optional requested
 * MAC size.
 */
package com.daltero.crypto.echelon;

interface CipherHmac {
  
  public byte[] mac(byte[] key, byte[] text, int macsize);
  public byte[] mac(byte[] key, String text, int macsize);

  public byte[] mac(byte[] key, byte[] text);
  public byte[] mac(byte[] key, String text);
  
  public boolean verify(byte[] key, byte[] text, byte[] macCode);
  public boolean verify(byte[] key, String text, byte[] macCode);
}
