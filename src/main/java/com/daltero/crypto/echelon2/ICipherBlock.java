/*
 * Wraps one CipherBlock, looked up by algorithm name, keyed and given a direction once at
 * construction, and runs byte arrays through it. The same object therefore only encrypts or only
 * decrypts, whichever the mode argument chose. Besides plain pass-through, it offers a variant
 * that puts four random bytes in front of the text before the cipher and removes them after. A
 * second variant first encrypts under a fresh IV with a throwaway CipherBlock built from the
 * stored password and key, then passes the IV plus that ciphertext through the instance cipher.
 * Static helpers build, use and reset a one-off CipherBlock per call, and resetKey ends the
 * object's usable life.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.CipherBlock;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block encryption/decryption
 *
 */
class ICipherBlock implements ICipher, ECryptoConstants {
  // padding value
  private static final int PADDING_SIZE = 4;

  /**
   * Built and keyed by the constructor and used by encrypt, decrypt, encryptP, decryptP and the
   * outer step of encryptIV/decryptIV. None of the setters below rekeys it, so a later
   * setSecretKey or setPassword changes only what encryptIV and decryptIV pass to the static
   * helpers.
   */
  private CipherBlock       cipherBlock  =  null;
  private SecretKey         secretKey    =  null;
  /**
   * Null when the key-only constructor was used; encryptIV and decryptIV call getBytes on it
   * through the static helpers, so they throw NullPointerException in that case.
   */
  private String            password     =  null;
  /**
   * Supplies the key algorithm for SecretKeySpec and the cipher name for getInstance. resetKey
   * nulls it, after which setSecretKeyByte, encryptIV and decryptIV fail with
   * NullPointerException.
   */
  private AlgorithmInfo     algorithmInfo = null;
  /**
   * Source of the padding bytes in encryptP; set by every constructor and not cleared by resetKey.
   */
  private Random            random        =  null;

  /**
   * Constructor for encrypt/decrypt only within the class, it needs secret key, his password and algorithm
   *
   * @param secretKeyByte
   *                      - byte chiave segreta da memorizzare
   * @param password
   *                      - String password d'accesso
   * @param algorithmInfo
   *                      - Settaggi per cifrare il testo
   */
  public ICipherBlock(final byte[] secretKeyByte, final String password, final AlgorithmInfo algorithmInfo, final int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException {
    // Holds the global CipherState mode seen on entry so the finally block can put it back. The
    // state is ECIPHER_MODE_OPERATION only while the cipher is looked up and keyed, and it is
    // restored even when keying throws.
    int modeState = 0;
    try {
      this.password       =   password;
      this.algorithmInfo  =   algorithmInfo;
      this.random         =   new SecureRandom();
      modeState           =   com.daltero.crypto2.cipher.CipherState.modeState();
      com.daltero.crypto2.cipher.CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
      // Wraps the raw bytes as a key for algorithmInfo's key algorithm; the bytes are used as
      // given, with no length check here.
      this.secretKey      =   new SecretKeySpec(secretKeyByte, this.algorithmInfo.getKeyAlgorithm());
      this.cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(this.algorithmInfo.getAlgorithm());
      // Password bytes come from String.getBytes(), so they follow the platform default charset.
      // The same password on platforms with different defaults can key the cipher differently.
      this.cipherBlock.setKey(password.getBytes(), this.secretKey);
      // mode fixes the direction: the static helpers below use 1 to encrypt and 0 to decrypt, and
      // no instance method changes it afterwards.
      this.cipherBlock.setMode(mode);
    } finally {
      com.daltero.crypto2.cipher.CipherState.setModeState(modeState);
    }
  }

  /**
   * Constructor for encrypt/decrypt only within the class, it needs secret key and algorithm
   *
   * @param secretKey
   *                      - chiave segreta da memorizzare
   * @param algorithmInfo
   *                      - Settaggi per cifrare il testo
   */
  public ICipherBlock(final SecretKey secretKey, final AlgorithmInfo algorithmInfo, final int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException {
    int modeState = 0;
    try {
      // Key-only form: password stays null, so encryptIV and decryptIV cannot be used on an object
      // built this way.
      this.secretKey      =   secretKey;
      this.algorithmInfo  =   algorithmInfo;
      this.random         =   new SecureRandom();
      modeState           =   com.daltero.crypto2.cipher.CipherState.modeState();
      com.daltero.crypto2.cipher.CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
      this.cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(this.algorithmInfo.getAlgorithm());
      // Keyed without password bytes, unlike the other two constructors.
      this.cipherBlock.setKey(secretKey);
      this.cipherBlock.setMode(mode);
    } finally {
      com.daltero.crypto2.cipher.CipherState.setModeState(modeState);
    }
  }

  /**
   * Constructor for encrypt/decrypt only within the class, it needs secret key, his password and algorithm
   *
   * @param secretKey
   *                      - chiave segreta da memorizzare
   * @param password
   *                      - String password d'accesso
   * @param algorithmInfo
   *                      - Settaggi per cifrare il testo
   */
  public ICipherBlock(final SecretKey secretKey, final String password, final AlgorithmInfo algorithmInfo, final int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException {
    int modeState = 0;
    try {
      // Same steps as the byte-array constructor, but the given SecretKey is stored and used as is
      // instead of being rebuilt from bytes.
      this.secretKey      =   secretKey;
      this.password       =   password;
      this.algorithmInfo  =   algorithmInfo;
      this.random         =   new SecureRandom();
      modeState           =   com.daltero.crypto2.cipher.CipherState.modeState();
      com.daltero.crypto2.cipher.CipherState.setModeState(ECipherInterface.ECIPHER_MODE_OPERATION);
      this.cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(this.algorithmInfo.getAlgorithm());
      this.cipherBlock.setKey(password.getBytes(), this.secretKey);
      this.cipherBlock.setMode(mode);
    } finally {
      com.daltero.crypto2.cipher.CipherState.setModeState(modeState);
    }
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String password) {
    this.password  =  password;
  }

  /**
   * Returns an empty array rather than null once the password is null, for example after resetKey
   * or with the key-only constructor.
   */
  public byte[] getPasswordAsBytes() {
    if(this.password != null) {
      return this.password.getBytes();
    } else {
      return new byte[0];
    }
  }

  public SecretKey getSecretKey() {
    return this.secretKey;
  }

  public void setSecretKey(final SecretKey secretKey) {
    this.secretKey   =   secretKey;
  }

  /**
   * An empty array stands for no key, for example after resetKey.
   */
  public byte[] getSecretKeyByte() {
    if(this.secretKey != null) {
      return this.secretKey.getEncoded();
    } else {
      return new byte[0];
    }
  }

  /**
   * Builds the new key with the current algorithmInfo's key algorithm, so algorithmInfo must still
   * be set. Only the stored key changes, not the one inside cipherBlock.
   */
  public void setSecretKeyByte(final byte[] secretKeyByte) {
    this.secretKey   =   new SecretKeySpec(secretKeyByte, this.algorithmInfo.getKeyAlgorithm());
  }

  public AlgorithmInfo getAlgorithmInfo() {
    return this.algorithmInfo;
  }

  public void setAlgorithmInfo(AlgorithmInfo algorithmInfo) {
    this.algorithmInfo = algorithmInfo;
  }

  /**
   * A single doFinal on the constructed cipher. Whether this encrypts depends on the constructor's
   * mode, not on the method name, and decrypt below runs the identical call.
   */
  public byte[] encrypt(final byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    byte[] result  =   null;

    result         =   this.cipherBlock.doFinal(text);

    return result;
  }

  public byte[] decrypt(final byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    byte[] result  =   null;

    result         =   this.cipherBlock.doFinal(text);

    return result;
  }

  /**
   * Two layers. First, a one-off CipherBlock keyed with the password, the stored key and a fresh
   * IV of INITIAL_VECTOR_SIZE bytes encrypts the text. Then the IV followed by that ciphertext
   * goes through the instance cipher. For example, with a 16-byte IV and 32 bytes of inner
   * ciphertext, 48 bytes reach the outer doFinal; decryptIV undoes the layers in reverse order.
   */
  public byte[] encryptIV(final byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException, InvalidAlgorithmParameterException {
    byte[] result  =   null;
    byte[] iVector  =   null;
    byte[] cText    =   null;

    iVector   =  EKeyGenerator.createIV(INITIAL_VECTOR_SIZE);
    cText     =  encrypt(this.password, this.secretKey, iVector, this.algorithmInfo.getAlgorithm(), text);
    result    =  new byte[iVector.length + cText.length];

    // copy iv + cText
    System.arraycopy(iVector, 0, result, 0, iVector.length);
    System.arraycopy(cText, 0, result, iVector.length, cText.length);

    // The outer pass uses the key and mode fixed at construction, not the fresh IV.
    result    =  this.cipherBlock.doFinal(result);

    return result;
  }

  public byte[] decryptIV(byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException, InvalidAlgorithmParameterException {
    byte[] result    =   null;
    byte[] cText     =   null;
    byte[] iVector   =   null;

    // Null input is returned as is. Any other input must decode to at least INITIAL_VECTOR_SIZE
    // bytes, or the array size below becomes negative and NegativeArraySizeException is thrown.
    if(text == null) {
      return text;
    }

    // Reverses the outer layer first; the first INITIAL_VECTOR_SIZE bytes of its output are the IV
    // and the remainder is the inner ciphertext.
    cText           =   this.cipherBlock.doFinal(text);
    iVector         =   new byte[INITIAL_VECTOR_SIZE];
    text         =   new byte[cText.length - iVector.length];

    // split iv + cText
    System.arraycopy(cText, 0, iVector, 0, iVector.length);
    System.arraycopy(cText, iVector.length, text, 0, text.length);

    // A throwaway CipherBlock decrypts the inner layer, keyed from the current password, the
    // stored key and the recovered IV, so these must match what encryptIV used.
    result  =  decrypt(this.password, this.secretKey, iVector, this.algorithmInfo.getAlgorithm(), text);

    return result;
  }

  /**
   * Encrypt with padding allow 2 big benefits:
   * 1. The final encrypted value will be different each time we encrypt the same text.
   * 2. Padding values avoid to easy decrypt the encoded text.
   *
   * Is suggested to reset the key after used this method.
   */
  public byte[] encryptP(final byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    // A null text throws NullPointerException at text.length. Example: a 10-byte text gives a
    // 14-byte buffer with random bytes at 0..3 and the text at 4..13, which is then passed to
    // doFinal.
    byte[] result     =   null;
    byte[] parameter  =   null;
    byte[] padding    =   null;

    // add padding
    parameter         =   new byte[text.length + PADDING_SIZE];
    // Fresh random bytes on each call make equal texts produce different inputs to the cipher.
    padding           =   generatePadding();

    System.arraycopy(padding, 0, parameter, 0, padding.length);
    System.arraycopy(text, 0, parameter, padding.length, text.length);

    result            =   this.cipherBlock.doFinal(parameter);

    return result;
  }

  /**
   * Decrypt with padding support, read the comment of encryptP method.
   */
  public byte[] decryptP(final byte[] text) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    byte[] result   =  null;
    byte[] cText    =  null;

    // Whether padding is removed is inferred from lengths alone. If the cipher output differs in
    // length from the input, the first PADDING_SIZE bytes are dropped; if the lengths match, the
    // output is returned whole, and a null text skips the removal step.
    cText      =  this.cipherBlock.doFinal(text);

    // check if we have padding values
    if(text != null && text.length != cText.length) {
      // Example: with a 32-byte input and a 14-byte cipher output, the lengths differ, so the 10
      // bytes from offset 4 are returned. An output shorter than PADDING_SIZE would make this size
      // negative.
      result    =  new byte[cText.length - PADDING_SIZE];

      // take the text without padding
      System.arraycopy(cText, PADDING_SIZE, result, 0, result.length);
    } else {
      result    =  cText;
    }

    return result;
  }

  /**
   * Encrypt a text
   */
  public static byte[] encrypt(final SecretKey secretKey, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    // Each static helper follows the same steps. It looks up a fresh cipher by algorithm name and
    // casts it to CipherBlock, keys it, sets mode 1 to encrypt or 0 to decrypt, runs one doFinal
    // and calls keyReset before returning. No instance state is read or changed, and a name that
    // resolves to another cipher type fails the cast with ClassCastException.
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(secretKey);
    cipherBlock.setMode(1);
    result         =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  public static byte[] decrypt(final SecretKey secretKey, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(secretKey);
    cipherBlock.setMode(0);
    result         =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  /**
   * Keys with the password bytes (default charset) plus the SecretKey, matching the two-argument
   * setKey used by the constructors that take a password.
   */
  public static byte[] encrypt(final String password, final SecretKey secretKey, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(password.getBytes(), secretKey);
    cipherBlock.setMode(1);
    result         =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  public static byte[] decrypt(final String password, final SecretKey secretKey, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =    null;
    CipherBlock      cipherBlock  =    null;

    cipherBlock    =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(password.getBytes(), secretKey);
    cipherBlock.setMode(0);
    result         =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  /**
   * The IV form used by encryptIV and decryptIV. The IV goes to setKey alongside the password and
   * key, so decrypting needs the same IV.
   */
  public static byte[] encrypt(final String password, final SecretKey secretKey, final byte[] IV, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock     =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(password.getBytes(), secretKey, IV);
    cipherBlock.setMode(1);
    result          =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  public static byte[] decrypt(final String password, final SecretKey secretKey, final byte[] IV, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock     =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(password.getBytes(), secretKey, IV);
    cipherBlock.setMode(0);
    result          =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  /**
   * Takes raw key bytes and an IV, with no password.
   */
  public static byte[] encrypt(final byte[] secretKey, final byte[] IV, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[]           result     =   null;
    CipherBlock      cipherBlock  =   null;

    cipherBlock     =   (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(secretKey, IV);
    cipherBlock.setMode(1);
    result          =   cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  public static byte[] decrypt(byte[] secretKey, final byte[] IV, final String algorithm, final byte[] text) throws InvalidAlgorithmParameterException, InvalidKeyException, InitialVectorException, BadPaddingException {
    byte[] result       =  null;
    CipherBlock cipherBlock = null;

    cipherBlock     =  (CipherBlock) com.daltero.crypto2.cipher.Cipher.getInstance(algorithm);
    cipherBlock.setKey(secretKey, IV);
    cipherBlock.setMode(0);
    result          =  cipherBlock.doFinal(text);

    cipherBlock.keyReset();

    return result;
  }

  /**
   * Release all resources after encrypt and decrypt.
   *
   * WARN: Make sure to save any data before call this method then erase completely
   * the current key, useful if all the operation of encoding are completed and
   * we need to fill memory waste, one way is make the current key random then set
   * all variable to null for make them available for Garbage Collector.
   */
  public void resetKey() {
    // erase data inside variables
    if(this.cipherBlock != null) {
      // Lets the CipherBlock clear its own key before the reference is dropped.
      this.cipherBlock.keyReset();
    }

    // After this, encrypt, decrypt, encryptP and decryptP throw NullPointerException. None of the
    // setters recreates cipherBlock, so the object cannot be brought back into use.
    this.cipherBlock    =  null;
    this.password       =  null;
    this.algorithmInfo  =  null;
    this.secretKey      =  null;
  }

  /**
   * Quick method for generate 4 byte padding
   * @return byte[] with the padding
   */
  private byte[] generatePadding() {
    byte[] returnValue  =  null;

    // Always PADDING_SIZE bytes, matching what decryptP removes.
    returnValue  =  new byte[PADDING_SIZE];

    // If random were null the padding would stay all zero; every constructor sets it, so random
    // bytes are the normal case.
    if(this.random != null) {
      this.random.nextBytes(returnValue);
    }

    return returnValue;
  }

}
