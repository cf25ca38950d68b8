/*
 * Declares the symmetric cipher operations handed out by CipherFactory under "ARIA". The
 * index-and-key forms look up a stored key, the IV forms carry a fresh IV per message, and the P
 * forms add and strip a random prefix. A raw form takes key, IV and algorithm directly.
 */
package com.daltero.crypto.echelon;

interface CipherAria {

  public byte[] encrypt(String index, String key, String text);
  public byte[] decrypt(String index, String key, String text);

  public byte[] encrypt(String index, String key, byte[] text);
  public byte[] decrypt(String index, String key, byte[] ctext);

  public byte[] encryptIV(String index, String key, String text);
  public byte[] decryptIV(String index, String key, String text);

  public byte[] encryptIV(String index, String key, byte[] text);
  public byte[] decryptIV(String index, String key, byte[] ctext);

  public byte[] encryptP(String index, String key, String text);
  public byte[] decryptP(String index, String key, String text);

  public byte[] encryptP(String index, String key, byte[] text);
  public byte[] decryptP(String index, String key, byte[] ctext);

  /**
   * The raw pair skips key lookup; the caller supplies all key material.
   */
  public byte[] encrypt(byte[] key, byte[] iv, String algorithm, byte[] text);
  public byte[] decrypt(byte[] key, byte[] iv, String algorithm, byte[] text);
}
