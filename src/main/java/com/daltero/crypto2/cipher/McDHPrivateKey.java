/*
 * Holds a provider DH private key behind the PrivateKey interface, either wrapped as generated or
 * parsed from PKCS#8 bytes. The inner key is package-visible so KeyAgreement and KeyPairGenerator
 * can unwrap it.
 */
package com.daltero.crypto2.cipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A DH private key with its group, encoded as PKCS#8.
 */
public final class McDHPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    final PrivateKey key;

    McDHPrivateKey(PrivateKey key) {
        this.key = key;
    }

    public McDHPrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            this.key = KeyFactory.getInstance("DH", Cipher.PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            // Any parse or provider failure becomes this exception, without its cause.
            throw new InvalidKeyException("Not a DH private key");
        }
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    /**
     * Delegates to the inner key, so this output can be passed back to the byte constructor.
     */
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
