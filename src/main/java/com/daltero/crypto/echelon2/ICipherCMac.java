package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.Mac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * CMAC generation/verification
 *
 */
class ICipherCMac implements ICipher, ECryptoConstants {
  private Mac            macClazz     =  null;
  private String         password     =  null;
  private SecretKey      eMacKey      =  null;

  /**
   * Constructor for cmac
   *
   * @param password
   * @param algorithm
   */
  public ICipherCMac(final String password, final String algorithm) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    this.password  =  password;
    // The key is derived from the password and the cipher is also keyed with the password bytes,
    // so a null password throws.
    this.eMacKey   =  EKeyGenerator.createCMacKey(password, algorithm);

    this.macClazz  =  (Mac) com.daltero.crypto2.cipher.Cipher.getInstance(CMAC_ALGORITHM);

    this.macClazz.init(password.getBytes(), this.eMacKey);
  }

  /**
   * Constructor for cmac
   *
   * @param password
   * @param keySize
   * @param algorithm
   */
  public ICipherCMac(final String password, final int keySize, final String algorithm) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
    this.password  =  password;
    this.eMacKey   =  EKeyGenerator.createCMacKey(password, keySize, algorithm);

    this.macClazz  =  (Mac) com.daltero.crypto2.cipher.Cipher.getInstance(CMAC_ALGORITHM);

    this.macClazz.init(password.getBytes(), this.eMacKey);
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(final String password) {
    this.password  =  password;
  }

  public SecretKey getMacKey() {
    return this.eMacKey;
  }

  /**
   * Only the stored key changes. The cipher is not re-initialised, but verify does use the new
   * key.
   */
  public void setMacKey(final SecretKey eMacKey) {
    this.eMacKey    =  eMacKey;
  }

  /**
   * Unlike the other setter, this one re-initialises the MAC cipher. It needs a non-null password,
   * so it fails after resetKey.
   */
  public void setMacKey(final byte[] key, final String algorithm) throws InvalidKeyException, InvalidAlgorithmParameterException {
    SecretKey secretKey  =  null;

    secretKey        =  new SecretKeySpec(key, algorithm);

    this.eMacKey     =  secretKey;

    this.macClazz.init(this.password.getBytes(), this.eMacKey);
  }

  /**
   * Synchronized because update and doFinal share one MAC state. A key error returns null instead
   * of throwing.
   */
  public synchronized byte[] mac(final byte[] text) {
    byte[] result  =  null;

    try {
      this.macClazz.update(text);

      result         =   this.macClazz.doFinal();
    } catch(InvalidKeyException e) {
      result         =   null;
    }

    return result;
  }

  /**
   * This is not synchronized, unlike mac. It passes the stored password and key on every call.
   */
  public boolean verify(final byte[] text, final byte[] macCode) {
    boolean result  =  false;

    result          =  this.macClazz.verify(this.password.getBytes(), this.eMacKey, text, macCode);

    return result;
  }

  /**
   * Uses String.getBytes with the platform default charset. Both sides must share that charset for
   * the check to pass.
   */
  public boolean verify(final String text, final byte[] macCode) {
    boolean result  =  false;

    result          =  verify(text.getBytes(), macCode);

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
    if(this.macClazz != null) {
      this.macClazz.keyReset();
    }

    this.macClazz    =  null;
    // eMacKey is left in place. After this call mac and verify throw a NullPointerException.
    this.password  =  null;
  }

}
