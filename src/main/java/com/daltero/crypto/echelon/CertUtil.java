/*
 * Derives a password-based master key, generates session and secret key material, unwraps an
 * HMAC-protected DER blob that holds a secret key, and checks how a password is made up.
 * getSecretKey drives the main path. It calls createMasterKey, which takes a SHA-256 digest of the
 * password, cuts an IV and a salt from it, and runs pbkdf2 over the salt with the HMAC singleton.
 * The resulting master key first verifies the blob's MAC and then decrypts the blob's inner
 * structure. Every method is static, and each cryptographic service is fetched from CipherFactory
 * or ECipherFactory on every call.
 */
package com.daltero.crypto.echelon;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers only; ITERATION_COUNT, CIPHER_KEY_SIZE, SESSION_KEY_SIZE and STR_MIN_LEN_V15 come
 * from ECryptoConstants.
 */
final class CertUtil implements ECryptoConstants {

  /**
   * masterKey Generate
   * 
   * @param password
   * @param keySize
   * @return 
   */
  public static List<byte[]> createMasterKey(String password, int keySize) throws IOException {
    List<byte[]> masterKeyList = new ArrayList<byte[]>();
    CipherDigest sha256 = null;
    byte[] sha256Message = null;
    byte[] salt = null;
    byte[] initialVector = null;
    byte[] masterKeySource = null;
    byte[] masterKey = null;

    // Both the IV and the salt come from the password's own digest, so the same password gives the
    // same master key and IV each time. getSecretKey relies on this to rebuild the key that
    // wrapped a blob.
    sha256 = (CipherDigest)CipherFactory.getInstance("SHA256");
    sha256Message = sha256.digest(password);

    initialVector = new byte[keySize];
    salt = new byte[keySize];
    // keySize may be at most half of the 32-byte SHA-256 digest. With keySize 16 the IV takes
    // digest bytes 0 to 15 and the salt takes bytes 16 to 31; a larger size makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(sha256Message, 0, initialVector, 0, initialVector.length);
    System.arraycopy(sha256Message, keySize, salt, 0, salt.length);

    masterKeySource = pbkdf2(password, salt, ITERATION_COUNT);

    masterKey = new byte[keySize];
    // pbkdf2 returns 20 bytes, and with keySize 16 the master key is the first 16 of them.
    System.arraycopy(masterKeySource, 0, masterKey, 0, masterKey.length);

    // The order is fixed: index 0 is the key and index 1 is the IV, and getSecretKey reads them by
    // position.
    masterKeyList.add(masterKey);
    masterKeyList.add(initialVector);

    return masterKeyList;
  }

  /**
   * create sessionkey
   * 
   * @return
   */
  public static byte[][] createSessionKey() {
    byte[][] sessionKey = null;
    CipherKeyGen keyGenerator = null;

    keyGenerator = (CipherKeyGen)CipherFactory.getInstance("KEY");
    // Slot 0 holds a SESSION_KEY_SIZE key and slot 1 holds the IV from the same generator.
    sessionKey = new byte[2][];
    sessionKey[0] = keyGenerator.getSecretKey(SESSION_KEY_SIZE);
    sessionKey[1] = keyGenerator.getIV(); 

    return sessionKey;
  }

  /**
   * Secret Key Generate
   * 
   * @param keySize
   * @return secret key info
   */
  public static List<byte[]> createSecretKey(int keySize, String spec) {
    List<byte[]> secretKeyList = new ArrayList<byte[]>();
    CipherKeyGen keyGenerator = null;
    byte[] secretInitialVector = null; 
    byte[] secretKey = null;
    byte[] secretSpec = null;

    keyGenerator = (CipherKeyGen)CipherFactory.getInstance("KEY");
    secretKey = keyGenerator.getSecretKey(keySize);
    secretInitialVector = keyGenerator.getIV();
    // Encoded with the platform default charset.
    secretSpec = spec.getBytes();

    // Key, IV and spec are in the same order in which getSecretKey returns the unwrapped parts.
    secretKeyList.add(secretKey);
    secretKeyList.add(secretInitialVector);
    secretKeyList.add(secretSpec);

    return secretKeyList;
  }

  /**
   * encryptSecretKey
   * @param encryptSecretKey 
   * @param password
   * @return
   * @throws IOException
   * @throws InvalidKeyException 
   */
  public static byte[][] getSecretKey(byte[] encryptSecretKey, String password, String spec) throws IOException, InvalidKeyException {
    byte[][] secretKey = null; 
    List<byte[]> masterKeyList = null;
    DERReader derReader = null;
    DERValue derValue = null;

    CipherHmac hMAC = null;
    ECipher eCipher = null;

    byte[] messageCode = null;
    byte[] text = null;
    byte[] byteSecretKey = null;
    byte[] secretInitialVector = null;
    byte[] secretSpec = null;

    int count = 0;

    hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
    eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");

    // The master key depends on the password alone, so a wrong password gives a different key and
    // the HMAC check below fails.
    masterKeyList = createMasterKey(password, CIPHER_KEY_SIZE);

    derReader = new DERReader(encryptSecretKey);
    // Expected layout: a constructed outer value, then the MAC bytes, then the encrypted inner
    // structure. This first read only checks that the value is constructed.
    if(!derReader.read().isConstructed()) {
      throw new IOException("malformed SecretKey Main Info!");
    }

    derValue = derReader.read();
    if(!(derValue.getValue() instanceof byte[])) {
      throw new IOException("Message Digest Read Error!");
    }
    messageCode = (byte[])derValue.getValue();

    derValue = derReader.read();
    if(!(derValue.getValue() instanceof byte[])) {
      throw new IOException("SecretKey Read Error!");
    }

    // The MAC is checked over the still-encrypted bytes with the master key before anything is
    // decrypted. Decryption then uses the master key, the master IV and the caller's spec.
    if(hMAC.verify(masterKeyList.get(0), (byte[])derValue.getValue(), messageCode)) {      
      text = eCipher.decrypt(masterKeyList.get(0), masterKeyList.get(1), spec, (byte[])derValue.getValue());
      derReader = new DERReader(text);
      if(!derReader.read().isConstructed()) {
        throw new IOException("malformed SecretKey Sub Info!");
      }

      // Reads exactly four values after the inner header: key, IV, spec, and a fourth that is read
      // and dropped. Unlike the outer reads, these are cast without a type check, so a value that
      // is not a byte[] throws ClassCastException.
      while(count < 4) {
        derValue = derReader.read();
        switch(count++) {
        case 0:
          byteSecretKey = (byte[])derValue.getValue();
          break;
        case 1:
          secretInitialVector = (byte[])derValue.getValue();
          break;
        case 2:
          secretSpec = (byte[])derValue.getValue();
          break;
        case 3:
          derValue.getValue();
          break;
        }
      }

      secretKey = new byte[3][];
      secretKey[0] = byteSecretKey;
      secretKey[1] = secretInitialVector;
      secretKey[2] = secretSpec;

    } else {
      // Reached when the MAC does not match, for example with a wrong password or changed blob
      // bytes.
      throw new InvalidKeyException("비밀키 추출에 실패했습니다. 메시지 검증 실패");
    }

    return secretKey;
  }

  /**
   * @param password
   * @return
   */
  public static boolean checkPasswordRule(String password) {
    boolean isCheck = false;

    // A null password, or one shorter than STR_MIN_LEN_V15, fails at once.
    if(password == null)
      return isCheck;

    if(password.length() < STR_MIN_LEN_V15)
      return isCheck;

    Pattern pattern = null;
    Matcher matcher = null;

    int alpha = 0;
    int digit = 0;
    int punct = 0; 
    int blank = 0;

    // \p{Alpha}, \p{Punct} and \p{Blank} are the ASCII POSIX classes of java.util.regex. Only
    // whether each count is above zero matters.
    pattern = Pattern.compile("\\p{Alpha}");
    matcher = pattern.matcher(password);
    while(matcher.find()) {
      ++alpha;
    }

    // Each match ends in one digit, and because the reluctant .?? tries the empty option first, no
    // other digit is in it, so digit equals the number of ASCII digits. For example, "ab12"
    // matches "b1" and then "2".
    pattern = Pattern.compile(".??[0-9]");
    matcher = pattern.matcher(password);
    while(matcher.find()) {
      ++digit;
    }

    pattern = Pattern.compile("\\p{Punct}");
    matcher = pattern.matcher(password);
    while(matcher.find()) {
      ++punct;
    }

    pattern = Pattern.compile("\\p{Blank}");
    matcher = pattern.matcher(password);
    while(matcher.find()) {
      ++blank;
    }

    // At least one letter, one digit and one punctuation or blank character are needed. Given
    // enough length, "pass word1" passes and "password1" fails.
    if((alpha > 0) && (digit > 0) && ((punct + blank) > 0)) {
      isCheck = true;
    }

    return isCheck;
  }

  /**
   * pbkdf2
   * 
   * @param password
   * @param salt
   * @param iterationCount
   * @return
   */
  public static byte[] pbkdf2(String password, byte[] salt, int iterationCount) throws IOException{
    long count = 0;
    CipherHmac hMAC = null;
    hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
    byte[] buffer = new byte[20];
    byte[] in = null;
    int limit = 0;

    // Only the first block is built, so count becomes 1.
    if(++count > 0xffffffffL) {
      throw new IOException("derived key too long");
    }
    Arrays.fill(buffer, (byte)0x00);

    limit = salt.length;
    in = new byte[limit + 4];
    System.arraycopy(salt, 0, in, 0, salt.length);

    // in is the salt followed by the block index in big-endian order; a 16-byte salt gives 20
    // bytes ending 00 00 00 01.
    in[limit++] = (byte)(count >>> 24);
    in[limit++] = (byte)(count >>> 16);
    in[limit++] = (byte)(count >>> 8);
    in[limit]   = (byte)count;

    // Each round replaces in with the password-keyed HMAC of the previous value, asking for a MAC
    // as long as the current input, and XORs its first 20 bytes into buffer. Each MAC must
    // therefore have at least 20 bytes. With iterationCount 0 the result is 20 zero bytes.
    for(int i = 0; i < iterationCount; i++) {
      in = hMAC.mac(password.getBytes(), in, in.length);
      for(int j = 0; j < buffer.length; j++) {
        buffer[j] ^= in[j];
      }
    }

    // Always 20 bytes, whatever the salt length.
    return buffer;
  }
}
