/*
 * Wraps the provider's JCA DH key agreement and turns its raw shared value into a secret key. init
 * and doPhase accept the McDH key wrappers and pass their inner keys on, so callers use the
 * wrappers directly. The JCA order still applies: init, then doPhase, then generateSecret.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DH agreement; the secret is a key and its 16-byte IV from SHA-256 of the agreed value.
 */
public final class KeyAgreement {

    private javax.crypto.KeyAgreement agreement = null;

    private KeyAgreement(javax.crypto.KeyAgreement agreement) {
        this.agreement = agreement;
    }

    public static KeyAgreement getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (!"DH".equals(algorithm)) {
            throw new NoSuchAlgorithmException("Unknown key agreement: " + algorithm);
        }
        return new KeyAgreement(javax.crypto.KeyAgreement.getInstance("DH", Cipher.PROVIDER));
    }

    public void init(PrivateKey privateKey) throws InvalidKeyException {
        // A key that is not a McDH wrapper goes to the JCA agreement unchanged.
        agreement.init(privateKey instanceof McDHPrivateKey ? ((McDHPrivateKey) privateKey).key : privateKey);
    }

    public void doPhase(PublicKey publicKey) throws InvalidKeyException {
        agreement.doPhase(publicKey instanceof McDHPublicKey ? ((McDHPublicKey) publicKey).key : publicKey, true);
    }

    public SecretKey generateSecret(String algorithm, int size) throws NoSuchAlgorithmException {
        byte[] hash = null;

        // The agreed value is hashed with SHA-256 and then cut to size + 16 bytes, the key
        // followed by its IV. For size 16 the result is the whole 32-byte hash.
        hash = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(Arrays.copyOf(hash, size + 16), algorithm);
    }
}
