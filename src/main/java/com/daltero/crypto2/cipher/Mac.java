/*
 * Computes and checks ARIA-CMAC tags, keyed from a password-sealed block. init opens the block and
 * keys a fresh CMac. update and doFinal then work on that CMac, and they throw until init has run
 * or after keyReset. verify runs on a separate instance, so it leaves this object's state alone.
 */
package com.daltero.crypto2.cipher;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ARIA-CMAC under the key part of a key sealed with a password.
 */
public final class Mac {

    private CMac cmac = null;

    public void init(byte[] password, SecretKey secretKey) throws InvalidKeyException {
        cmac = new CMac(new ARIAEngine());
        cmac.init(new KeyParameter(keyPart(password, secretKey)));
    }

    public void update(byte[] text) throws InvalidKeyException {
        if (cmac == null) {
            throw new InvalidKeyException("No key set");
        }
        cmac.update(text, 0, text.length);
    }

    public byte[] doFinal() throws InvalidKeyException {
        byte[] mac = null;

        if (cmac == null) {
            throw new InvalidKeyException("No key set");
        }
        // The tag has the CMac's full size, one 16-byte ARIA block.
        mac = new byte[cmac.getMacSize()];
        cmac.doFinal(mac, 0);
        return mac;
    }

    public boolean verify(byte[] password, SecretKey secretKey, byte[] text, byte[] mac) {
        Mac verifier = null;

        try {
            verifier = new Mac();
            verifier.init(password, secretKey);
            verifier.update(text);
            // Tag bytes are compared with MessageDigest.isEqual. A block of bad size yields false
            // here rather than an exception.
            return MessageDigest.isEqual(verifier.doFinal(), mac);
        } catch (InvalidKeyException e) {
            return false;
        }
    }

    public void keyReset() {
        if (cmac != null) {
            cmac.reset();
        }
        cmac = null;
    }

    // the opened block is a magic byte, the key and a 16-byte IV
    private static byte[] keyPart(byte[] password, SecretKey secretKey) throws InvalidKeyException {
        byte[] block = null;

        block = KeyGenUtil.getRValue(password, secretKey);
        // Opened lengths 33, 41 and 49 give a 16, 24 or 32-byte key. For 41, bytes 1 to 24 are
        // kept.
        if (block.length != 1 + 16 + 16 && block.length != 1 + 24 + 16 && block.length != 1 + 32 + 16) {
            throw new InvalidKeyException("CMAC key invalid size");
        }
        return Arrays.copyOfRange(block, 1, block.length - 16);
    }
}
