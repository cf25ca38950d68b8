/*
 * Checks a key block derived from the password and secret key, then splits it into a key and a
 * 16-byte IV, returned as a two-element array with the key first.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class SecretKeyUtil {

    public static byte[][] getKey(byte[]  password, SecretKey secretKey) throws Exception {
        byte [][] result = null;
        byte [] keyBlock = null;
        byte [] key = null;
        byte [] iv = null;
        if (null == secretKey) {
            throw new InvalidKeyException("Secret Key Invalid null");
        }
        try {
            // Layout: one magic byte, then the key (16, 24 or 32 bytes), then a 16-byte IV
            keyBlock = KeyGenUtil.getRValue(password, secretKey);
            // The magic byte is read before the size check, so an empty block fails here with an
            // index exception, which the catch turns into InvalidKeyException.
            if (keyBlock[0] != 'U' && keyBlock[0] != 'V' && keyBlock[0] != 'W' && keyBlock[0] != 'X') {
                throw new InvalidKeyException("Secret Key Invalid magic");
            }
            if (keyBlock.length != 16+16+1 && keyBlock.length != 16+24+1 && keyBlock.length != 16+32+1) {
                throw new InvalidKeyException("Secret Key Invalid Size");
            }
            iv = new byte[16];
            // Example: a 41-byte block gives a 41 - 16 - 1 = 24-byte key.
            key = new byte[keyBlock.length - iv.length  - 1];
            System.arraycopy(keyBlock, 1, key, 0, key.length);
            System.arraycopy(keyBlock, 1 + key.length, iv, 0, iv.length);
            result = new byte[2][];
            result[0] = key;
            result[1] = iv;
        } catch (Exception e) {
            e.printStackTrace();
            // Each failure in the try, including the checks above, becomes a new
            // InvalidKeyException carrying only the message.
            throw new InvalidKeyException(e.getMessage());
        }

        return result;
    }
}
