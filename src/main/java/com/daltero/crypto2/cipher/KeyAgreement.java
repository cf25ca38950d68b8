package com.daltero.crypto2.cipher;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.util.BigIntegers;

/**
 * DH agreement; the secret is a key and its 16-byte IV from SHA-256 of the agreed value.
 */
public final class KeyAgreement {

    private DHBasicAgreement agreement = null;

    private BigInteger agreed = null;

    public static KeyAgreement getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (!"DH".equals(algorithm)) {
            throw new NoSuchAlgorithmException("Unknown key agreement: " + algorithm);
        }
        return new KeyAgreement();
    }

    public void init(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof McDHPrivateKey)) {
            throw new InvalidKeyException("Not a DH private key");
        }
        agreement = new DHBasicAgreement();
        agreement.init(((McDHPrivateKey) privateKey).parameters);
    }

    public void doPhase(PublicKey publicKey) throws InvalidKeyException {
        if (agreement == null || !(publicKey instanceof McDHPublicKey)) {
            throw new InvalidKeyException("Not initialized with DH keys");
        }
        try {
            agreed = agreement.calculateAgreement(((McDHPublicKey) publicKey).parameters);
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public SecretKey generateSecret(String algorithm, int size) throws NoSuchAlgorithmException {
        byte[] hash = null;

        hash = MessageDigest.getInstance("SHA-256").digest(BigIntegers.asUnsignedByteArray(agreed));
        return new SecretKeySpec(Arrays.copyOf(hash, size + 16), algorithm);
    }
}
