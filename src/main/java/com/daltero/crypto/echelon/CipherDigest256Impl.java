/*
 * A lazily created singleton, handed out by CipherFactory under "SHA256", that wraps the library's
 * SHA256 Digest fetched from CipherManager. All callers share that one Digest, so update calls
 * from different callers feed the same running state. Every method that touches the Digest is
 * synchronized; digest(String) reaches it only through the synchronized digest(byte[]). Only
 * digest(byte[]) consults CipherState.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.CipherState;
import com.daltero.crypto.cipher.Digest;
import com.daltero.crypto.cipher.initializeException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

final class CipherDigest256Impl implements CipherDigest {
  private static CipherDigest instance = null;
  private Digest m_sha256 = null;
  private static Object object = new Object();
  
  public static CipherDigest getInstance() {
    synchronized(object) {
      if(instance == null) {
        instance = new CipherDigest256Impl();
        ((CipherDigest256Impl)instance).init();
      }
    }
    
    return instance;
  }

  /**
   * Checked lookup failures become RuntimeException, so getInstance throws unchecked if SHA256
   * cannot be obtained.
   */
  private void init() {
    try {
      m_sha256 = (Digest) CipherManager.getInstance().getAlgorithm("SHA256");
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
   * @see com.daltero.crypto.echelon.CipherDigest#update(byte)
   */
  @Override
  public synchronized void update(byte text) {
    m_sha256.update(text);        
  }

  /**
   * @see com.daltero.crypto.echelon.CipherDigest#update(byte[])
   */
  @Override
  public synchronized void update(byte[] text) {
    m_sha256.update(text);        
  }

  /**
   * @see com.daltero.crypto.echelon.CipherDigest#update(byte[], int, int)
   */
  @Override
  public synchronized void update(byte[] text, int offset, int length) {
    m_sha256.update(text, offset, length);        
  }

  /**
   * @see com.daltero.crypto.echelon.CipherDigest#digest()
   */
  @Override
  public synchronized byte[] digest() {
    return m_sha256.digest();
  }

  /**
   * @see com.daltero.crypto.echelon.CipherDigest#digest(byte[])
   */
  @Override
  public synchronized byte[] digest(byte[] text) {
    // When CipherState.State() is 110 or 100, this returns null without touching the running
    // digest, and callers such as CertUtil.createMasterKey receive that null.
    if(CipherState.State() == 110) {
      return null;
    }
    
    if(CipherState.State() == 100) {
      return null;
    }
    
    // Feeds text into the shared state, so bytes from earlier update calls are part of this digest
    // too.
    m_sha256.update(text);        

    return m_sha256.digest();
  }

  /**
   * @see com.daltero.crypto.echelon.CipherDigest#digest(java.lang.String)
   */
  @Override
  public byte[] digest(String text) {
    // Uses the platform default charset; null text throws NullPointerException.
    return digest(text.getBytes());        
  }
}
