package com.daltero.crypto2.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CCMModeCipher;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA in CCM mode. The key is a plain key: the ARIA key, then a 16-byte IV whose first 12
 * bytes are the nonce. Encrypting appends a tag of macSize bytes; decrypting checks it.
 */
public final class CipherCM {

    private static final int IV_SIZE = 16;

    private static final int NONCE_SIZE = 12;

    private byte[] key = null;

    private byte[] nonce = null;

    /**
     * 1 encrypts and any other value decrypts. init leaves the mode unchanged.
     */
    private int mode = 1;

    private boolean valid = false;

    public void init(SecretKey secretKey) throws InvalidAlgorithmParameterException {
        byte[] encoded = null;

        encoded = (secretKey == null) ? null : secretKey.getEncoded();
        if (encoded == null || encoded.length <= IV_SIZE) {
            throw new InvalidAlgorithmParameterException("CCM key must hold a key and a 16-byte IV");
        }
        // A 32-byte encoding gives a 16-byte key and a nonce of bytes 16 to 27. The last 4 IV
        // bytes are unused.
        key = Arrays.copyOf(encoded, encoded.length - IV_SIZE);
        nonce = Arrays.copyOfRange(encoded, encoded.length - IV_SIZE, encoded.length - IV_SIZE + NONCE_SIZE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * @return the output, or null when decrypting and the tag does not check
     */
    public byte[] doFinal(byte[] text, int macSize) throws InvalidKeyException {
        CCMModeCipher ccm = null;
        byte[] out = null;
        int length = 0;

        if (key == null) {
            throw new InvalidKeyException("No key set");
        }
        // Cleared first, so a call that throws or fails the tag leaves valid() false.
        valid = false;
        // A new CCM per call, always with the nonce from init.
        ccm = CCMBlockCipher.newInstance(new ARIAEngine());
        try {
            // macSize is in bytes and AEADParameters takes bits: 16 becomes 128. Sizes CCM does
            // not allow raise IllegalArgumentException, reported as InvalidKeyException.
            ccm.init(mode == 1, new AEADParameters(new KeyParameter(key), macSize * 8, nonce));
            // getOutputSize is an upper bound: text plus tag when encrypting, text minus tag when
            // decrypting. The result is trimmed to length.
            out = new byte[ccm.getOutputSize(text.length)];
            length = ccm.processBytes(text, 0, text.length, out, 0);
            length += ccm.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            // A tag mismatch returns null rather than throwing.
            return null;
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
        valid = true;

        return Arrays.copyOf(out, length);
    }

    /**
     * Whether the last doFinal's tag checked.
     */
    public boolean valid() {
        return valid;
    }

    public void keyReset() {
        if (key != null) {
            Arrays.fill(key, (byte) 0x00);
        }
        key = null;
        nonce = null;
        valid = false;
    }
}
