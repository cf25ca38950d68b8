/*
 * Produces DH key pairs through the provider's JCA generator. Each pair is returned inside McDH
 * wrappers, so KeyAgreement and this class can reach the inner keys. A new group comes from Bouncy
 * Castle's parameter generator. A second pair reuses the group read from an existing wrapped
 * private key, which gives two parties keys that can agree. The single JCA generator is
 * reinitialized on every call, so calls may come in any order.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.crypto.params.DHParameters;

/**
 * DH key pairs: a new group of a given size, or a second pair in the group of a given key.
 */
public final class KeyPairGenerator {

    /**
     * Passed as the certainty of the prime tests used when building the group.
     */
    private static final int CERTAINTY = 80;

    private java.security.KeyPairGenerator generator = null;

    private KeyPairGenerator(java.security.KeyPairGenerator generator) {
        this.generator = generator;
    }

    public static KeyPairGenerator getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (!"DH".equals(algorithm)) {
            throw new NoSuchAlgorithmException("Unknown key pair algorithm: " + algorithm);
        }
        return new KeyPairGenerator(java.security.KeyPairGenerator.getInstance("DH", Cipher.PROVIDER));
    }

    public KeyPair generateKeyPair(int bits) throws InvalidAlgorithmParameterException {
        DHParametersGenerator parametersGenerator = null;
        DHParameters parameters = null;

        parametersGenerator = new DHParametersGenerator();
        parametersGenerator.init(bits, CERTAINTY, new SecureRandom());
        parameters = parametersGenerator.generateParameters();
        // Only p and g go into the JCA spec; the private value length is left to the provider.
        generator.initialize(new DHParameterSpec(parameters.getP(), parameters.getG()));
        return wrap(generator.generateKeyPair());
    }

    public KeyPair generateKeyPair(PrivateKey privateKey) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Only wrapped keys are accepted, because the group is read from the inner key.
        if (!(privateKey instanceof McDHPrivateKey)) {
            throw new InvalidKeyException("Not a DH private key");
        }
        generator.initialize(((DHPrivateKey) ((McDHPrivateKey) privateKey).key).getParams());
        return wrap(generator.generateKeyPair());
    }

    private static KeyPair wrap(KeyPair keyPair) {
        // Both halves are wrapped, so either can be passed straight to KeyAgreement.
        return new KeyPair(new McDHPublicKey(keyPair.getPublic()), new McDHPrivateKey(keyPair.getPrivate()));
    }
}
