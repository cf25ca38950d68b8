/*
 * Holds a provider DH public key behind the PublicKey interface, either wrapped as generated or
 * parsed from X.509 bytes. The inner key is package-visible so KeyAgreement can pass it to
 * doPhase.
 */
package com.daltero.crypto2.cipher;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * A DH public key with its group, encoded as X.509.
 */
public final class McDHPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    final PublicKey key;

    McDHPublicKey(PublicKey key) {
        this.key = key;
    }

    public McDHPublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            this.key = KeyFactory.getInstance("DH", Cipher.PROVIDER).generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException e) {
            // Any parse or provider failure becomes this exception, without its cause.
            throw new InvalidKeyException("Not a DH public key");
        }
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    /**
     * Delegates to the inner key, so a peer can rebuild this key from these bytes with the byte
     * constructor.
     */
    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
