/*
 * Wraps a SHA-256 MessageDigest: the update calls feed bytes in, and digest returns the 32-byte
 * hash and resets the digest for the next message.
 */
package com.daltero.crypto.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256.
 */
public final class Digest {

	private MessageDigest messageDigest = null;

	Digest() throws NoSuchAlgorithmException {
		messageDigest = MessageDigest.getInstance("SHA-256");
	}

	public void update(byte text) {
		messageDigest.update(text);
	}

	public void update(byte[] text) {
		messageDigest.update(text);
	}

	public void update(byte[] text, int offset, int length) {
		messageDigest.update(text, offset, length);
	}

	public byte[] digest() {
		return messageDigest.digest();
	}
}
