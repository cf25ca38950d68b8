/*
 * Creates, seals, loads and uses RSA keys per named instance. createPrivateKey generates a pair
 * and stores it in a static table under the instance. It returns the private key encrypted by a
 * CCM cipher from ECipherManager, keyed by EKeyGenerator.createCCMKey(password). createPublicKey
 * reads the public half from the same table, so it needs an earlier createPrivateKey for that
 * instance on any ICipherRSA. The inject methods set this object's key fields and record the
 * injection in EchelonStateManager. encrypt needs an injected public key and decrypt a private
 * one, or they throw KeyNotInjectedException "12" or "11".
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * RSA-OAEP encryption/decryption with keys sealed by CCM
 */
class ICipherRSA implements ICipher, ECryptoConstants {
  // key pairs created per instance, for createPublicKey on any ICipherRSA
  private static Hashtable<String, KeyPair> keyPairs = new Hashtable<String, KeyPair>();

  /**
   * Set only by injectPrivateKey and injectPublicKey, per object, and cleared by resetKey.
   */
  private PrivateKey         privateKey    =  null;
  private PublicKey          publicKey     =  null;

  public ICipherRSA() {}

  /**
   * Creates a key pair for the instance and returns its private key sealed with CCM.
   */
  public byte[] createPrivateKey(final String instance, final String ccmName, final String password) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException, InitialVectorException {
    KeyPairGenerator     keyPairGenerator  =  null;
    KeyPair              keyPair           =  null;
    SecretKey            verifiedKey       =  null;
    ICipherCM            cipherCM          =  null;

    try {
      keyPairGenerator  =  KeyPairGenerator.getInstance("RSA");
      // Key size and public exponent come from ECryptoConstants.
      keyPairGenerator.initialize(new RSAKeyGenParameterSpec(RSA_KEY_SIZE, BigInteger.valueOf(EXPONENT_SIZE)));
      keyPair           =  keyPairGenerator.generateKeyPair();
      // A second call for the same instance replaces the stored pair. After that, createPublicKey
      // returns the public half that matches only the latest sealed private key.
      keyPairs.put(instance, keyPair);

      verifiedKey       =  EKeyGenerator.createCCMKey(password);
      // getCipherCME, used here, serves sealing. injectPrivateKey uses getCipherCMD with the same
      // instance, ccmName and password to open the result.
      cipherCM          =  ECipherManager.getInstance().getCipherCME(instance, ccmName, verifiedKey, password, CCM_KEY_ALGORITHM);

      // The PKCS#8 encoding of the private key is sealed with a tag of CCM_MAC_SIZE bytes.
      return cipherCM.encrypt(keyPair.getPrivate().getEncoded(), CCM_MAC_SIZE);
    } finally {
      // Runs whether sealing succeeded or threw.
      if(verifiedKey != null) {
        Arrays.fill(verifiedKey.getEncoded(), (byte) 0x00);
      }
    }
  }

  /**
   * Returns the X.509 encoding of the public key of the instance's key pair.
   */
  public byte[] createPublicKey(final String instance, final String ccmName) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException, InitialVectorException {
    KeyPair keyPair  =  null;

    keyPair  =  keyPairs.get(instance);
    if(keyPair == null) {
      // Thrown when no pair was created for this instance since class load.
      throw new InvalidKeyException("No RSA key pair created for " + instance);
    }

    return keyPair.getPublic().getEncoded();
  }

  /**
   * Checks and opens a sealed private key; false when its tag does not check.
   */
  public boolean injectPrivateKey(final String instance, final String ccmName, final String password, final byte[] key) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException, InitialVectorException {
    SecretKey            verifiedKey       =  null;
    ICipherCM            cipherCM          =  null;

    try {
      verifiedKey  =  EKeyGenerator.createCCMKey(password);
      cipherCM     =  ECipherManager.getInstance().getCipherCMD(instance, ccmName, verifiedKey, password, CCM_KEY_ALGORITHM);

      // The tag is checked before anything is decrypted. On false, privateKey and the injection
      // state keep their previous values.
      if(!cipherCM.valid(key, CCM_MAC_SIZE)) {
        return false;
      }

      // The opened bytes must be PKCS#8. A malformed structure is rethrown as InvalidKeyException
      // by the catch below.
      this.privateKey  =  KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(cipherCM.decrypt(key, CCM_MAC_SIZE)));
      // The instance is marked injected only after the key has parsed.
      EchelonStateManager.setRSAPriKeyInjected(instance, true);
    } catch(InvalidKeySpecException e) {
      throw new InvalidKeyException(e.getMessage());
    } finally {
      if(verifiedKey != null) {
        Arrays.fill(verifiedKey.getEncoded(), (byte) 0x00);
      }
    }

    return true;
  }

  /**
   * Keeps a readable public key; false for null or an unreadable key.
   */
  public boolean injectPublicKey(final String instance, final String ccmName, final byte[] key) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException, InitialVectorException {
    // Null returns false and leaves any earlier public key in place.
    if(key == null) {
      return false;
    }

    try {
      // Expects the X.509 SubjectPublicKeyInfo form, which is what createPublicKey returns, so
      // that output can be passed straight in.
      this.publicKey  =  KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    } catch(InvalidKeySpecException e) {
      // An unreadable key returns false, keeps the previous key and does not mark the instance.
      return false;
    }
    EchelonStateManager.setRSAPubKeyInjected(instance, true);

    return true;
  }

  /**
   * Encrypt with the public key
   */
  public byte[] encrypt(final String instance, final byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher  =  null;

    // Checked before a Cipher is created, so a missing key fails without touching the provider.
    if(this.publicKey == null) {
      throw new KeyNotInjectedException("12");
    }

    // A new Cipher is obtained per call, so calls on one object do not share cipher state.
    cipher  =  Cipher.getInstance(RSA_KEY_SPEC);
    cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);

    // Input longer than the RSA key size and padding allow fails with IllegalBlockSizeException.
    return cipher.doFinal(data);
  }

  /**
   * Decrypt with the private key
   */
  public byte[] decrypt(final String instance, final byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    Cipher cipher  =  null;

    if(this.privateKey == null) {
      throw new KeyNotInjectedException("11");
    }

    cipher  =  Cipher.getInstance(RSA_KEY_SPEC);
    cipher.init(Cipher.DECRYPT_MODE, this.privateKey);

    return cipher.doFinal(data);
  }

  public void resetKey() {
    // Clears only this object's fields. The static pair table and the EchelonStateManager flags
    // stay as they were.
    this.privateKey  =  null;
    this.publicKey   =  null;
  }
}
