/*
 * Checks two rules of the lower cipher module. A password-sealed key opens to a 16-byte key and a
 * 16-byte second block. An ARIA-CCM decrypt rejects output whose final byte has changed.
 */
package com.daltero.crypto2.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/**
 * Rules of the V2.5 lower module that the jobs rest on: sealed keys and CCM tags.
 */
class SealedKeyAndCcmTest {

	@Test
	void sealedKeyOpensOnlyWithItsPassword() throws Exception {
		SecretKey sealed = KeyGenerator.getInstance("PBVVH8EygjSku973YttXakb").generateKey("Passw0rd!".getBytes(), 16);
		// getKey returns two arrays, and both must be 16 bytes long.
		byte[][] keyIV = SecretKeyUtil.getKey("Passw0rd!".getBytes(), sealed);
		byte[][] other = null;

		assertEquals(16, keyIV[0].length);
		assertEquals(16, keyIV[1].length);
		// A wrong password may throw InvalidKeyException or return different key bytes. Either
		// outcome passes; only recovering the same key fails.
		try {
			other = SecretKeyUtil.getKey("Wr0ngPassword!".getBytes(), sealed);
			assertFalse(Arrays.equals(keyIV[0], other[0]));
		} catch (InvalidKeyException e) {
			// refused: the opened block is not a key block
		}
	}

	@Test
	void changedCcmTagDoesNotCheck() throws Exception {
		SecretKey key = KeyGenerator.getInstance("ARIA").generateKey(16);
		CipherCM encrypter = (CipherCM)Cipher.getInstance("ARIA-CCM");
		CipherCM decrypter = (CipherCM)Cipher.getInstance("ARIA-CCM");
		byte[] sealed = null;

		// Both objects share one key and differ only in mode: 1 on the sealing side, 0 on the
		// opening side. Both doFinal calls pass the same value 4.
		encrypter.init(key);
		encrypter.setMode(1);
		decrypter.init(key);
		decrypter.setMode(0);
		sealed = encrypter.doFinal("ccm text".getBytes(), 4);

		assertArrayEquals("ccm text".getBytes(), decrypter.doFinal(sealed, 4));
		assertTrue(decrypter.valid());
		// Flipping the lowest bit of the last byte makes doFinal return null and valid() report
		// false. valid() follows the latest doFinal, since it reported true after the intact
		// decrypt.
		sealed[sealed.length - 1] ^= 0x01;
		assertNull(decrypter.doFinal(sealed, 4));
		assertFalse(decrypter.valid());
	}
}
