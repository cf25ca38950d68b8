package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.DHKeyPairGenerator;
import org.bouncycastle.crypto.generators.DHParametersGenerator;
import org.bouncycastle.crypto.params.DHKeyGenerationParameters;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;

/**
 * DH key pairs: a new group of a given size, or a second pair in the group of a given key.
 */
public final class KeyPairGenerator {

    private static final int CERTAINTY = 80;

    private SecureRandom random = new SecureRandom();

    public static KeyPairGenerator getInstance(String algorithm) throws NoSuchAlgorithmException {
        if (!"DH".equals(algorithm)) {
            throw new NoSuchAlgorithmException("Unknown key pair algorithm: " + algorithm);
        }
        return new KeyPairGenerator();
    }

    public KeyPair generateKeyPair(int bits) {
        DHParametersGenerator parametersGenerator = null;

        parametersGenerator = new DHParametersGenerator();
        parametersGenerator.init(bits, CERTAINTY, random);
        return generateKeyPair(parametersGenerator.generateParameters());
    }

    public KeyPair generateKeyPair(PrivateKey privateKey) throws InvalidKeyException {
        if (!(privateKey instanceof McDHPrivateKey)) {
            throw new InvalidKeyException("Not a DH private key");
        }
        return generateKeyPair(((McDHPrivateKey) privateKey).parameters.getParameters());
    }

    private KeyPair generateKeyPair(DHParameters parameters) {
        DHKeyPairGenerator keyPairGenerator = null;
        AsymmetricCipherKeyPair keyPair = null;

        keyPairGenerator = new DHKeyPairGenerator();
        keyPairGenerator.init(new DHKeyGenerationParameters(random, parameters));
        keyPair = keyPairGenerator.generateKeyPair();
        return new KeyPair(new McDHPublicKey((DHPublicKeyParameters) keyPair.getPublic()),
                new McDHPrivateKey((DHPrivateKeyParameters) keyPair.getPrivate()));
    }
}
