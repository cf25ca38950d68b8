package com.daltero.crypto2.cipher;

import java.security.SecureRandom;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

/**
 * SP 800-90A CTR DRBG over ARIA-128, seeded from the system's entropy.
 */
public final class DRBG {

    private SecureRandom random = null;

    public void Instantiate() {
        // The key size is 128 bits to match ARIA-128, and no nonce is given; the entropy comes
        // from a fresh system SecureRandom.
        random = new SP800SecureRandomBuilder(new SecureRandom(), true).setSecurityStrength(128)
                .buildCTR(new AriaEngine(), 128, null, false);
    }

    /**
     * Instantiate must run first, since random stays null until then.
     */
    public byte[] nextBytes(int size) {
        byte[] b = null;

        // Size must not be negative; zero gives an empty array.
        b = new byte[size];
        random.nextBytes(b);
        return b;
    }

    /**
     * Bouncy Castle's CTR DRBG admits its block cipher by the name "AES" alone; ARIA-128 has the
     * same block and key size, so it runs under that name.
     */
    private static final class AriaEngine extends ARIAEngine {
        @Override
        public String getAlgorithmName() {
            return "AES";
        }
    }
}
