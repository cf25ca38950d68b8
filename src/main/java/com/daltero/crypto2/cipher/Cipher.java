/*
 * Maps an algorithm name to one of the module's objects. Three exact, case-sensitive names give a
 * CipherCM, a Mac or a DRBG. Any other name goes to JCE with a Bouncy Castle provider, and
 * whatever transformation that provider accepts comes back wrapped in a CipherBlock.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hands out the module's algorithms by name.
 */
public final class Cipher {

    /**
     * Passed straight to getInstance, so the provider need not be registered with Security.
     */
    static final Provider PROVIDER = new BouncyCastleProvider();

    /**
     * "ARIA-CCM", "ARIA-CMAC", "ARIA128_CTR_DRBG", or a block transformation such as
     * "ARIA/CBC/PKCS5Padding" or "SEED/CBC/PKCS5Padding".
     */
    public static Object getInstance(String name) throws InvalidAlgorithmParameterException {
        if ("ARIA-CCM".equals(name)) {
            return new CipherCM();
        }
        if ("ARIA-CMAC".equals(name)) {
            return new Mac();
        }
        if ("ARIA128_CTR_DRBG".equals(name)) {
            return new DRBG();
        }
        // Not limited to ARIA: for example "SEED/CBC/PKCS5Padding" also yields a CipherBlock.
        try {
            return new CipherBlock(javax.crypto.Cipher.getInstance(name, PROVIDER));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Both lookup failures surface as one exception type.
            throw new InvalidAlgorithmParameterException("Unknown algorithm: " + name);
        }
    }
}
