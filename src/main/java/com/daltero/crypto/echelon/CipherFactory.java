/*
 * Maps a name to one of the package's singletons. PRNG, SHA256, HMAC and KEY match ignoring case,
 * while CIPHER_KEY, ARIA and CIPHER_TABLE must match exactly. Any other name returns null, a null
 * name throws NullPointerException, and callers cast the result to the interface they expect.
 */
package com.daltero.crypto.echelon;

final class CipherFactory {
  public static final String CIPHER_KEY = "CIPHER_KEY";
  public static final String CIPHER_ARIA = "ARIA";
  public static final String CIPHER_TABLE = "CIPHER_TABLE";
  private static CipherFactory instance = null;
  
  /**
   * @param alg
   * @return
   */
  public static Object getInstance(String alg) {
    if(instance == null) {
      instance = new CipherFactory();
    }
    
    if(alg.equalsIgnoreCase("PRNG")) {
      return CipherPrngImpl.getInstance();
    } else if(alg.equalsIgnoreCase("SHA256")) {
      return CipherDigest256Impl.getInstance();
    } else if(alg.equalsIgnoreCase("HMAC")) {
      return CipherHmacImpl.getInstance();
    } else if(alg.equalsIgnoreCase("KEY")) {
      return CipherKeyGenImpl.getInstance();
    } else if(CIPHER_KEY.equals(alg)) {
      return CipherKeyMngImpl.getInstance();
    } else if(CIPHER_ARIA.equals(alg)) {
      return CipherAriaImpl.getInstance();
    } else if(CIPHER_TABLE.equals(alg)) {
      return CipherTableImpl.getInstance();
    }
    
    return null;
  }  
}
