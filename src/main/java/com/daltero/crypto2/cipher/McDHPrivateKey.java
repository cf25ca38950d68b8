package com.daltero.crypto2.cipher;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;

/**
 * A DH private key with its group, encoded as PKCS#8.
 */
public final class McDHPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    final transient DHPrivateKeyParameters parameters;

    McDHPrivateKey(DHPrivateKeyParameters parameters) {
        this.parameters = parameters;
    }

    public McDHPrivateKey(byte[] encoded) throws InvalidKeyException {
        try {
            this.parameters = (DHPrivateKeyParameters) PrivateKeyFactory.createKey(encoded);
        } catch (IOException | RuntimeException e) {
            throw new InvalidKeyException("Not a DH private key");
        }
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        try {
            return PrivateKeyInfoFactory.createPrivateKeyInfo(parameters).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }
}
