/*
 * A lazily created singleton, handed out by CipherFactory under "HMAC", that forwards to the
 * library's HMAC object from CipherManager. The core mac and verify are synchronized and refuse
 * work when CipherState.State() is 110 or 100. The other overloads delegate to them, using the
 * default charset for String text and a size of 32 when none is given.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.HMAC;
import com.daltero.crypto.cipher.initializeException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

final class CipherHmacImpl implements CipherHmac {
  private static CipherHmac instance = null;
  private HMAC m_hmac = null;
  private static Object object = new Object();
  
  public static CipherHmac getInstance() {
    synchronized(object) {
      if(instance == null) {
        instance = new CipherHmacImpl();
        ((CipherHmacImpl)instance).init();
      }
    }
    
    return instance;
  }

  /**
   * Checked lookup failures become RuntimeException.
   */
  private void init() {
    try {
      m_hmac = (HMAC) CipherManager.getInstance().getAlgorithm("HMAC");
    } catch (InvalidKeyException e1) {
      throw new RuntimeException(e1);
    } catch (NoSuchAlgorithmException e1) {
      throw new RuntimeException(e1);
    } catch (NoSuchPaddingException e1) {
      throw new RuntimeException(e1);
    } catch (initializeException e1) {
      throw new RuntimeException(e1);
    }
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#mac(byte[], byte[], int)
   */
  @Override
  public synchronized byte[] mac(byte[] key, byte[] text, int macsize) {
    // Refused states give null rather than an exception, so callers such as CertUtil.pbkdf2 can
    // receive a null MAC.
    if(CipherState.State() == 110) {
      return null;
    }
    
    if(CipherState.State() == 100) {
      return null;
    }
    
    return m_hmac.mac(key, text, macsize);
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#mac(byte[], java.lang.String, int)
   */
  @Override
  public byte[] mac(byte[] key, String text, int macsize) {
    return mac(key, text.getBytes(), macsize);
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#mac(byte[], byte[])
   */
  @Override
  public byte[] mac(byte[] key, byte[] text) {
    // The default requested MAC size is 32 bytes.
    return mac(key, text, 32);
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#mac(byte[], java.lang.String)
   */
  @Override
  public byte[] mac(byte[] key, String text) {
    return mac(key, text.getBytes(), 32);
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#verify(byte[], byte[], byte[])
   */
  @Override
  public synchronized boolean verify(byte[] key, byte[] text, byte[] macCode) {
    // In the refused states verification returns false, the same as a mismatch, and
    // CertUtil.getSecretKey then throws InvalidKeyException.
    if(CipherState.State() == 110) {
      return false;
    }
    
    if(CipherState.State() == 100) {
      return false;
    }
    
    return m_hmac.verify(key, text, macCode);
  }

  /**
   * @see com.daltero.crypto.echelon.CipherHmac#verify(byte[], java.lang.String, byte[])
   */
  @Override
  public boolean verify(byte[] key, String text, byte[] macCode) {
    return verify(key, text.getBytes(), macCode);
  }
}
