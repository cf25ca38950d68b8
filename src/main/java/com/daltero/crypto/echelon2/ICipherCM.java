package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.CipherCM;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

/**
 * CCM encryption/decryption
 *
 */
class ICipherCM implements ICipher, ECryptoConstants {
  private CipherCM          cipherCM     =  null;
  private SecretKey         secretKey    =  null;
  private String            password     =  null;
  private String            algorithm    =  null;

  /**
   * Constructor for encrypt/decrypt only within the class, it needs secret key, his password and algorithm
   *
   * @param secretKey
   *                      - chiave segreta da memorizzare
   * @param password
   *                      - String password d'accesso
   * @param algorithm
   *                      - algoritmo per cifrare il testo
   */
  public ICipherCM(final SecretKey secretKey, final String password, final String algorithm, final int mode) throws InvalidAlgorithmParameterException {
    this.secretKey      =   secretKey;
    this.password       =   password;
    this.algorithm      =   algorithm;
    // The cast fails if the algorithm name does not resolve to a CipherCM.
    this.cipherCM       =   (CipherCM) com.daltero.crypto2.cipher.Cipher.getInstance(this.algorithm);
    this.cipherCM.init(this.secretKey);
    this.cipherCM.setMode(mode);
  }

  public SecretKey getSecretKey() {
    return this.secretKey;
  }

  public void setSecretKey(final SecretKey secretKey) {
    this.secretKey   =   secretKey;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(final String password) {
    this.password  =  password;
  }

  public String getAlgorithm() {
    return this.algorithm;
  }

  /**
   * Only the stored name changes; the cipher already built keeps its original algorithm.
   */
  public void setAlgorithm(final String algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * The constructor mode decides the direction. macSize must match between encrypting and
   * decrypting.
   */
  public byte[] encrypt(final byte[] text, final int macSize) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    byte[] result  =   null;

    result         =   this.cipherCM.doFinal(text, macSize);

    return result;
  }

  public byte[] decrypt(final byte[] text, final int macSize) throws InvalidKeyException, BadPaddingException, InitialVectorException {
    byte[] result  =   null;

    result         =   this.cipherCM.doFinal(text, macSize);

    return result;
  }

  /**
   * Runs a full doFinal and throws the output away, keeping only the validity check. A later
   * decrypt runs doFinal again.
   */
  public boolean valid(final byte[] text, final int macSize) throws InvalidKeyException {
    boolean result  =  false;

    this.cipherCM.doFinal(text, macSize);
    result          =  this.cipherCM.valid();

    return result;
  }

  /**
   * Release all resources after encrypt and decrypt.
   *
   * WARN: Make sure to save any data before call this method then erase completely
   * the current key, useful if all the operation of encoding are completed and
   * we need to fill memory waste.
   */
  public void resetKey() {
    // erase data inside variables
    this.cipherCM.keyReset();
  }

}
