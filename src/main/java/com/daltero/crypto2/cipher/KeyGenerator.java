/*
 * Makes secret keys in three shapes, under one generator name checked against a fixed list.
 * Password keys come straight from PBKDF2. Plain keys are random key bytes followed by a 16-byte
 * IV. Sealed keys are a random block whose first byte marks the key kind, XORed with a password
 * stream by KeyGenUtil.getRValue. That XOR undoes itself, so the same call both seals and opens,
 * which the password-change overload relies on.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys derived from a password (PBKDF2), fresh plain keys (key and IV), and fresh keys sealed
 * under a password (magic byte, key, IV); a sealed key is named after its generator.
 */
public final class KeyGenerator {

    private static final List<String> NAMES = Arrays.asList("PBKDF2WithSha256", "PBKDF2WithSha256AndAria",
            "PBKDF2WithSha256AndSeed", "PBKDF2WithSha256AndARIA-CMAC", "ARIA", "SEED");

    private static final int IV_SIZE = 16;

    private String algorithm = null;

    private SecureRandom random = new SecureRandom();

    private KeyGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    public static KeyGenerator getInstance(String algorithm) throws InvalidAlgorithmParameterException {
        if (!NAMES.contains(algorithm)) {
            throw new InvalidAlgorithmParameterException("Unknown key generator: " + algorithm);
        }
        return new KeyGenerator(algorithm);
    }

    public SecretKey generateKey(String alg, byte[] password, byte[] salt, int iterations, int size) {
        // This overload names the key with its own alg argument, not the generator's name.
        return new SecretKeySpec(KeyGenUtil.pbkdf2(password, salt, iterations, size), alg);
    }

    public SecretKey generateKey(byte[] password, int size) throws InvalidAlgorithmParameterException {
        byte[] block = null;

        // The block is magic byte, key, IV. For size 24 that is 1 + 24 + 16 = 41 bytes, one of the
        // lengths Mac.keyPart accepts.
        block = new byte[1 + size + IV_SIZE];
        random.nextBytes(block);
        // The magic byte overwrites the random first byte. An unsuited size throws here, before
        // anything is sealed.
        block[0] = magic(size);
        return new SecretKeySpec(KeyGenUtil.getRValue(password, new SecretKeySpec(block, algorithm)), algorithm);
    }

    public SecretKey generateKey(int size) {
        byte[] key = null;

        key = new byte[size + IV_SIZE];
        random.nextBytes(key);
        return new SecretKeySpec(key, algorithm);
    }

    public SecretKey generateKey(byte[] oldPassword, byte[] newPassword, SecretKey key) {
        SecretKey opened = null;

        // Opening with the old password recovers the plain block, which is then sealed under the
        // new one. A wrong old password raises no error; it only yields a different block.
        opened = new SecretKeySpec(KeyGenUtil.getRValue(oldPassword, key), algorithm);
        return new SecretKeySpec(KeyGenUtil.getRValue(newPassword, opened), algorithm);
    }

    // 'U', 'V', 'W' for a 16, 24, 32-byte ARIA key, 'X' for a SEED key
    private byte magic(int size) throws InvalidAlgorithmParameterException {
        // endsWith is case-sensitive, so of the six names only PBKDF2WithSha256AndSeed takes this
        // branch.
        if (algorithm.endsWith("Seed") && size == 16) {
            return 'X';
        }
        if (!algorithm.endsWith("Seed") && (size == 16 || size == 24 || size == 32)) {
            // For size 24: 'U' + (24 - 16) / 8 = 'V'. Size 32 gives 'W'.
            return (byte) ('U' + (size - 16) / 8);
        }
        throw new InvalidAlgorithmParameterException("Key size " + size + " does not suit " + algorithm);
    }
}
