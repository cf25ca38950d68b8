/*
 * Holds copies of a key and a 16-byte IV for a JCE block cipher. Every setKey form ends in the
 * two-array form, which checks both and clones them. The SecretKey form splits off the last 16
 * bytes as the IV. The password forms open a sealed key through SecretKeyUtil.getKey. doFinal
 * re-initialises the cipher on each call, naming the key after the first part of the
 * transformation. keyReset zeroes the copies, after which doFinal fails until setKey runs again.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher in the mode and padding of its transformation; mode 1 encrypts, 0 decrypts.
 */
public final class CipherBlock {

    private static final int IV_SIZE = 16;

    private javax.crypto.Cipher cipher = null;

    private byte[] key = null;

    private byte[] iv = null;

    private int mode = 1;

    CipherBlock(javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    public void setKey(byte[] key, byte[] iv) throws InvalidKeyException, InitialVectorException {
        // Only emptiness is checked here. A key length the algorithm rejects fails later, at
        // doFinal.
        if (key == null || key.length == 0) {
            throw new InvalidKeyException("Secret Key Invalid null");
        }
        if (iv == null || iv.length != IV_SIZE) {
            throw new InitialVectorException("Initial Vector must be 16 bytes");
        }
        // The copies are what keyReset zeroes. The caller's arrays are left untouched.
        this.key = key.clone();
        this.iv = iv.clone();
    }

    /**
     * A plain key: the key followed by its 16-byte IV.
     */
    public void setKey(SecretKey secretKey) throws InvalidKeyException, InitialVectorException {
        byte[] encoded = null;

        encoded = (secretKey == null) ? null : secretKey.getEncoded();
        // Needs at least 17 bytes. For example, 32 encoded bytes give a 16-byte key and a 16-byte
        // IV, and 48 give a 32-byte key.
        if (encoded == null || encoded.length <= IV_SIZE) {
            throw new InvalidKeyException("Secret Key Invalid Size");
        }
        setKey(Arrays.copyOf(encoded, encoded.length - IV_SIZE), Arrays.copyOfRange(encoded, encoded.length - IV_SIZE, encoded.length));
    }

    /**
     * A key sealed under the password.
     */
    public void setKey(byte[] password, SecretKey secretKey) throws InvalidKeyException, InitialVectorException {
        byte[][] keyIV = null;

        // Element 0 of the opened result is used as the key and element 1 as the IV.
        keyIV = open(password, secretKey);
        setKey(keyIV[0], keyIV[1]);
    }

    /**
     * A key sealed under the password, with the given IV in place of its own.
     */
    public void setKey(byte[] password, SecretKey secretKey, byte[] iv) throws InvalidKeyException, InitialVectorException {
        // Only the opened key is used. The given IV still goes through the 16-byte check in the
        // two-array setKey.
        setKey(open(password, secretKey)[0], iv);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] doFinal(byte[] text) throws InvalidKeyException, BadPaddingException {
        if (key == null) {
            throw new InvalidKeyException("No key set");
        }
        try {
            // Any mode other than 1 decrypts.
            cipher.init(mode == 1 ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, cipher.getAlgorithm().split("/")[0]), new IvParameterSpec(iv));
            return cipher.doFinal(text);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            // Wrong-length input is reported as BadPaddingException, one of the two checked types
            // the signature declares.
            throw new BadPaddingException(e.getMessage());
        }
    }

    public void keyReset() {
        if (key != null) {
            Arrays.fill(key, (byte) 0x00);
        }
        if (iv != null) {
            Arrays.fill(iv, (byte) 0x00);
        }
        // With key null, doFinal throws InvalidKeyException until a new setKey.
        key = null;
        iv = null;
    }

    private static byte[][] open(byte[] password, SecretKey secretKey) throws InvalidKeyException {
        try {
            return SecretKeyUtil.getKey(password, secretKey);
        } catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }
}
