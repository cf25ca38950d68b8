/*
 * Runs two known-answer checks in order. First it encrypts one ARIA-128 block through a
 * CBC/NoPadding CipherBlock from the crypto2 factory, then it hashes "abc" with ICipherSHA256. It
 * returns true only when both outputs equal the stored hex values. It returns false at the first
 * mismatch or on any exception.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.HexUtil;
import com.daltero.crypto2.cipher.Cipher;
import com.daltero.crypto2.cipher.CipherBlock;

import java.util.Arrays;

/**
 * Known-answer tests of the module: ARIA-128 (RFC 5794) and SHA-256 ("abc").
 */
final class SelfTest {

	private static final String ARIA_KEY = "000102030405060708090a0b0c0d0e0f";

	private static final String ARIA_PLAIN = "00112233445566778899aabbccddeeff";

	private static final String ARIA_CIPHER = "d718fbd6ab644c739da95f3be6451778";

	private static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	public boolean selfTest(String name) {
		CipherBlock cipherBlock = null;
		byte[] result = null;

		try {
			// one CBC block under a zero IV is the block cipher itself
			cipherBlock = (CipherBlock)Cipher.getInstance("ARIA/CBC/NoPadding");
			// new byte[16] is the all-zero IV that the comment above relies on.
			cipherBlock.setKey(HexUtil.hexToBytes(ARIA_KEY), new byte[16]);
			// Mode 1 encrypts.
			cipherBlock.setMode(1);
			result = cipherBlock.doFinal(HexUtil.hexToBytes(ARIA_PLAIN));
			cipherBlock.keyReset();
			// A mismatch returns at once, so the SHA-256 check does not run.
			if(!Arrays.equals(result, HexUtil.hexToBytes(ARIA_CIPHER)))
				return false;

			result = new ICipherSHA256().digest("abc".getBytes());
			return Arrays.equals(result, HexUtil.hexToBytes(SHA256_ABC));
		} catch (Exception e) {
			return false;
		}
	}
}
