/*
 * A lazily created singleton that implements CipherAria by routing every operation into the
 * synchronized crypt. crypt caches one Cipher for the last algorithm used and resets its key after
 * each call. The keyed methods look the key up by index and name through CipherKeyMng and clear
 * looked-up keys that report isClone on every exit path. When no key is found, when CipherState is
 * not in approval mode, or when a cipher call fails, methods mostly hand the input back unchanged.
 * The decrypt paths therefore treat an output whose length equals the input's as "not decrypted".
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.Cipher;
import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.InitailVectorException;
import com.daltero.crypto.cipher.initializeException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.NoSuchPaddingException;

final class CipherAriaImpl implements CipherAria {
  /**
   * Integer.SIZE / Byte.SIZE = 32 / 8 = 4 random bytes, which encryptP puts in front and decryptP
   * strips.
   */
  private static final int PADDING_SIZE = Integer.SIZE / Byte.SIZE;
  /**
   * Seeded with the construction time and used only by generatePaddingValue.
   */
  private Random random = null;
  /**
   * The cached Cipher and its algorithm name are shared by all callers, which is why crypt is
   * synchronized.
   */
  private Cipher cipher = null;
  private String cipherAlgorithm = null;
  private static CipherAria instance = null;
  private static Object object = new Object();
  
  private CipherAriaImpl() {
    random = new Random(System.currentTimeMillis());
  }
  
  public static CipherAria getInstance() {
    // Creation happens under the object lock, so concurrent first calls still build one instance.
    synchronized(object) {
      if(instance == null) {
        instance = new CipherAriaImpl();
      }
    }
    
    return instance;
  }
  
  /**
   * @param key
   * @param iv
   * @param algorithm
   * @param text
   * @return
   */
  private synchronized byte[] crypt(byte[] key, byte[] iv, String algorithm, byte[] text, int mode) {
    byte[] b = null;
    
    // Outside approval mode, or with a null key, IV or algorithm, the input comes back unchanged.
    // The decrypt methods detect this by the unchanged length.
    if(CipherState.modeState() != ECipherInterface.ECIPHER_MODE_APPROVAL) {
      return text;
    }
    
    if((key == null) || (iv == null) || (algorithm == null)) {
      return text;
    }
    
    // a failed encryption gives null, a failed decryption its input
    try {
      // A new Cipher is fetched only when none is cached or the algorithm differs from the last
      // call, so alternating algorithms refetch each time.
      if((cipher == null) || !algorithm.equals(cipherAlgorithm)) {
        cipher = (Cipher) CipherManager.getInstance().getAlgorithm(algorithm);
        cipherAlgorithm = algorithm;
      }
      
      cipher.setKey(key, iv);
      // Mode 1 encrypts and 0 decrypts, as the public methods pass them.
      cipher.setMode(mode);
      b = cipher.doFinal(text);
    } catch (InvalidKeyException e) {
      return (mode == 1) ? null : text;
    } catch (NoSuchAlgorithmException e) {
      return (mode == 1) ? null : text;
    } catch (NoSuchPaddingException e) {
      return (mode == 1) ? null : text;
    } catch (initializeException e) {
      return (mode == 1) ? null : text;
    } catch (InitailVectorException e) {
      return (mode == 1) ? null : text;
    } catch (BadPaddingException e) {
      return (mode == 1) ? null : text;
    } finally {
      // The key is reset after every attempt, successful or not, before another caller's setKey.
      if(cipher != null) {
        cipher.keyReset();
      }
    }
    
    return b;    
  }

  /**
   * @param index
   * @param key
   * @return
   */
  private SecretKey getSecretKey(String index, String key) {
    SecretKey secretKey = null;
    CipherKeyMng eCipherKey = null;
      
    // Returns null for a null key name, and every caller turns a null key into returning its input
    // unchanged.
    if(key == null) {
      return null;
    }
    // Lookup is by index and key name through the CipherKeyMng singleton.
    eCipherKey = (CipherKeyMng)CipherFactory.getInstance(CipherFactory.CIPHER_KEY);
    secretKey = eCipherKey.getSecretKey(index, key);          
    
    return secretKey;
  }

  /**
   * encrypt
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encrypt(String index, String key, String text) {
    // A null String gives null; otherwise the platform default charset is used.
    if(text == null) {
      return null;
    }
    
    return encrypt(index, key, text.getBytes());
  }

  /**
   * encrypt
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encrypt(String index, String key, byte[] text) {
    SecretKey secretKey = null;
    byte[] returnValue = null;
     
    try {
      secretKey = getSecretKey(index, key);
      
      // With no key found, the plaintext is returned unencrypted.
      if(secretKey == null) {
        return text;
      }
      
      returnValue = crypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), text, 1);
    } finally {
      // Only keys that report isClone are cleared, and this runs on every exit, including the
      // early return.
      if((secretKey != null) && (secretKey.isClone())) {
        secretKey.clear();
      }
    }
    
    return returnValue;
  }

  /**
   * decrypt
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] decrypt(String index, String key, String text) {
    if(text == null) {
      return null;
    }
    
    return decrypt(index, key, text.getBytes());
  }

  /**
   * decrypt
   * 
   * @param index
   * @param key
   * @param ctext
   * @return
   */
  public byte[] decrypt(String index, String key, byte[] ctext) {
    SecretKey secretKey = null;
    byte[] returnValue = null;
    
    try {
      secretKey = getSecretKey(index, key);
      
      if(secretKey == null) {
        return ctext;
      }
      
      returnValue = crypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), ctext, 0);
      // crypt hands back its own input on failure or when disabled. A result of exactly the
      // input's length is taken as that case, and the ciphertext is returned.
      if((returnValue == null) || (returnValue.length == ctext.length)) {
        return ctext;
      }
    } finally {
      if((secretKey != null) && (secretKey.isClone())) {
        secretKey.clear();
      }
    }
    
    return returnValue;    
  }

  /**
   * encrypt with the given key, iv and algorithm
   * 
   * @param key
   * @param iv
   * @param algorithm
   * @param text
   * @return
   */
  public byte[] encrypt(byte[] key, byte[] iv, String algorithm, byte[] text) {
    // No key lookup and no clearing; the caller keeps ownership of the key and IV arrays.
    return crypt(key, iv, algorithm, text, 1);
  }

  /**
 * decrypt with the given key, iv and algorithm
 * 
 * @param key
 * @param iv
 * @param algorithm
 * @param text
 * @return
 */
  public byte[] decrypt(byte[] key, byte[] iv, String algorithm, byte[] text) {
    return crypt(key, iv, algorithm, text, 0);
  }

  /**
   * encrypt with IV
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encryptIV(String index, String key, String text) {
    if(text == null) {
      return null;
    }
    
    return encryptIV(index, key, text.getBytes());
  }

  /**
   * encrypt with IV
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encryptIV(String index, String key, byte[] text) {
    SecretKey gloSecretKey = null;
    SecretKey mngSecretKey = null;
    CipherPrng prng = null;
    byte[] iVector = null;
    byte[] returnValue = null;
    byte[] cText = null;
    
    try {
      gloSecretKey = getSecretKey(index, key);
      
      if(gloSecretKey == null) {
        return text;
      }
      
      prng = (CipherPrng)CipherFactory.getInstance("PRNG");
      // A fresh IV of INITIAL_VECTOR_SIZE bytes per message, so the same text under the same key
      // starts from a different IV.
      iVector = prng.getRandomBytes(ECryptoConstants.INITIAL_VECTOR_SIZE);
      cText = crypt(gloSecretKey.getKey(), iVector, gloSecretKey.getAlgorithm(), text, 1);
      if(cText == null) {
        return null;
      }
      
      // The layout before the outer pass is the IV followed by the inner ciphertext; a 16-byte IV
      // and 32 bytes of ciphertext, for example, give 48 bytes.
      returnValue = new byte[iVector.length + cText.length];
      System.arraycopy(iVector, 0, returnValue, 0, iVector.length);
      System.arraycopy(cText, 0, returnValue, iVector.length, cText.length);
      
      // The combined bytes are encrypted again with the key stored under the same index as
      // "ECHELON_MANAGER", using that key's stored IV. decryptIV removes this layer first.
      mngSecretKey = getSecretKey(index, "ECHELON_MANAGER");
      returnValue = crypt(mngSecretKey.getKey(), mngSecretKey.getIv(), mngSecretKey.getAlgorithm(), returnValue, 1);
    } finally {
      if((gloSecretKey != null) && (gloSecretKey.isClone())) {
        gloSecretKey.clear();
      }
      
      if((mngSecretKey != null) && (mngSecretKey.isClone())) {
        mngSecretKey.clear();
      }
    }
    
    return returnValue;    
  }

  /**
   * decrypt with IV
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] decryptIV(String index, String key, String text) {
    if(text == null) {
      return null;
    }
    
    return decryptIV(index, key, text.getBytes());
  }

  /**
   * decrypt with IV
   * 
   * @param index
   * @param key
   * @param ctext
   * @return
   */
  public byte[] decryptIV(String index, String key, byte[] ctext) {
    SecretKey gloSecretKey = null;
    SecretKey mngSecretKey = null;
    byte[] iVector = null;
    byte[] returnValue = null;
    byte[] text = null;
    
    try {
      // Layers come off in reverse order: the ECHELON_MANAGER layer first, then the IV is split
      // off and the caller's key decrypts the rest.
      mngSecretKey = getSecretKey(index, "ECHELON_MANAGER");
      
      if(mngSecretKey == null) {
        return ctext;
      }
      
      returnValue = crypt(mngSecretKey.getKey(), mngSecretKey.getIv(), mngSecretKey.getAlgorithm(), ctext, 0);
      if((returnValue == null) || (returnValue.length == ctext.length)) {
        return ctext;
      }
      
      gloSecretKey = getSecretKey(index, key);
      if(gloSecretKey == null) {
        return ctext;
      }
      
      iVector = new byte[ECryptoConstants.INITIAL_VECTOR_SIZE];
      
      // An output no longer than the IV leaves no ciphertext, so the input is returned unchanged.
      if(returnValue.length - iVector.length <= 0) {
        return ctext;
      }
      
      text = new byte[returnValue.length - iVector.length];
      // The first INITIAL_VECTOR_SIZE bytes are the per-message IV written by encryptIV, and the
      // rest is the inner ciphertext.
      System.arraycopy(returnValue, 0, iVector, 0, iVector.length);
      System.arraycopy(returnValue, iVector.length, text, 0, text.length);
      
      returnValue = crypt(gloSecretKey.getKey(), iVector, gloSecretKey.getAlgorithm(), text, 0);
      // The same equal-length test is applied to the inner layer.
      if((returnValue == null) || (returnValue.length == text.length)) {
        return ctext;
      }
    } finally {
      if((gloSecretKey != null) && (gloSecretKey.isClone())) {
        gloSecretKey.clear();
      }
      
      if((mngSecretKey != null) && (mngSecretKey.isClone())) {
        mngSecretKey.clear();
      }
    }
    
    return returnValue;    
  }

  /**
   * encrypt append padding
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encryptP(String index, String key, String text) {
    if(text == null) {
      return null;
    }
    
    return encryptP(index, key, text.getBytes());
  }

  /**
   * encrypt append padding
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] encryptP(String index, String key, byte[] text) {
    SecretKey secretKey = null;
    byte[] parameter = null;
    byte[] paddingValue = null;
    byte[] returnValue = null;
    
    try {
      secretKey = getSecretKey(index, key);
      if(secretKey == null) {
        return text;
      }
      
      // The 4 random bytes go in front of the text, so 10 bytes become 14 before encryption.
      parameter = new byte[text.length + PADDING_SIZE];
      paddingValue = generatePaddingValue();
      
      System.arraycopy(paddingValue, 0, parameter, 0, paddingValue.length);
      System.arraycopy(text, 0, parameter, PADDING_SIZE, text.length);
      
      returnValue = crypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), parameter, 1);
    } finally {
      if((secretKey != null) && (secretKey.isClone())) {
        secretKey.clear();
      }
    }
    
    return returnValue;    
  }

  /**
   * decrypt remove padding
   * 
   * @param index
   * @param key
   * @param text
   * @return
   */
  public byte[] decryptP(String index, String key, String text) {
    if(text == null) {
      return null;
    }
    
    return decryptP(index, key, text.getBytes());
  }

  /**
   * decrypt remove padding
   * 
   * @param index
   * @param key
   * @param ctext
   * @return
   */
  public byte[] decryptP(String index, String key, byte[] ctext) {
    SecretKey secretKey = null;
    byte[] returnValue = null;
    byte[] text = null;
    
    try {
      secretKey = getSecretKey(index, key);
      if(secretKey == null) {
        return ctext;
      }
      
      text = crypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), ctext, 0);
      if((text == null) || (text.length == ctext.length)) {
        return ctext;
      }
      
      // Drops the PADDING_SIZE prefix that encryptP added; 14 decrypted bytes give back 10.
      returnValue = new byte[text.length - PADDING_SIZE];
      System.arraycopy(text, PADDING_SIZE, returnValue, 0, returnValue.length);
    } finally {
      if((secretKey != null) && (secretKey.isClone())) {
        secretKey.clear();
      }
    }
    
    return returnValue;    
  }

  /**
   * generate Padding Value
   * 
   * @return
   */
  private byte[] generatePaddingValue() {
    byte[] returnValue = null;
    
    // Filled from the shared Random, and left as zeros only if random is null.
    returnValue = new byte[PADDING_SIZE];
    
    if(random != null) {
      random.nextBytes(returnValue);
    }
    
    return returnValue;    
  }
}
