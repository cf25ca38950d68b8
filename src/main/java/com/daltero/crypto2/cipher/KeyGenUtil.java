package com.daltero.crypto2.cipher;

import java.security.GeneralSecurityException;
import java.security.ProviderException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Seals and opens key blocks under a password.
 */
public class KeyGenUtil {

    private static final byte[] SALT = new byte[16];

    private static final int ITERATIONS = 2048;

    /**
     * XORs the encoded key with a PBKDF2-HMAC-SHA256 stream of the same length drawn from the
     * password: opens a sealed key, and seals an open block.
     */
    public static byte[] getRValue(byte[] password, SecretKey secretKey) {
        byte[] encoded = null;
        byte[] result = null;

        encoded = secretKey.getEncoded();
        // The stream is as long as the encoded key, so the XOR covers every byte; applying it
        // twice with one password gives the block back.
        result = pbkdf2(password, SALT, ITERATIONS, encoded.length);
        for (int i = 0; i < result.length; i++) {
            result[i] ^= encoded[i];
        }
        return result;
    }

    /**
     * PBKDF2-HMAC-SHA256, size bytes.
     */
    static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int size) {
        PBEKeySpec keySpec = null;

        // Password bytes become chars through the platform default charset, and the length is
        // given in bits.
        keySpec = new PBEKeySpec(new String(password).toCharArray(), salt, iterations, size * 8);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
        } catch (GeneralSecurityException e) {
            // Checked failures become unchecked, so callers need no throws clause.
            throw new ProviderException(e);
        } finally {
            // Clears the spec's copy of the password even when the factory fails.
            keySpec.clearPassword();
        }
    }
}
