package com.daltero.crypto2.cipher;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PublicKey;

import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;

/**
 * A DH public key with its group, encoded as X.509.
 */
public final class McDHPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    final transient DHPublicKeyParameters parameters;

    McDHPublicKey(DHPublicKeyParameters parameters) {
        this.parameters = parameters;
    }

    public McDHPublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            this.parameters = (DHPublicKeyParameters) PublicKeyFactory.createKey(encoded);
        } catch (IOException | RuntimeException e) {
            throw new InvalidKeyException("Not a DH public key");
        }
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        try {
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(parameters).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }
}
