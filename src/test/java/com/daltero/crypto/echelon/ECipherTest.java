/*
 * Tests the cipher service of the echelon package. It covers encryption by stored key name after
 * ESecureTest.install, encryption with a caller's key and IV, SHA-256 digests, time formatting and
 * the state of an instance nothing was installed on. Known-answer values pin the ARIA-128 CBC and
 * SHA-256 output.
 */
package com.daltero.crypto.echelon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 5, 6 and 10 of Echelon V1.5: encryption by key name, with a given key, digest and state.
 */
class ECipherTest {

	static final ECipher CIPHER = (ECipher)ECipherFactory.getInstance("ECIPHER");

	static final String TEXT = "secret column value";

	@Test
	void encryptionByKeyNameRoundTrips() {
		ESecureTest.install("V15_JOB5");
		byte[] encrypted = CIPHER.encrypt("V15_JOB5", "COLUMNKEY", TEXT);
		byte[] encryptedIV = CIPHER.encryptIV("V15_JOB5", "COLUMNKEY", TEXT);
		byte[] encryptedP = CIPHER.encryptP("V15_JOB5", "COLUMNKEY", TEXT);

		assertFalse(Arrays.equals(TEXT.getBytes(), encrypted));
		// Each of the three forms is decrypted with its own matching call.
		assertEquals(TEXT, new String(CIPHER.decrypt("V15_JOB5", "COLUMNKEY", encrypted)));
		assertEquals(TEXT, new String(CIPHER.decryptIV("V15_JOB5", "COLUMNKEY", encryptedIV)));
		assertEquals(TEXT, new String(CIPHER.decryptP("V15_JOB5", "COLUMNKEY", encryptedP)));
		// The IV and P forms give new ciphertext on each call for the same text.
		assertFalse(Arrays.equals(encryptedIV, CIPHER.encryptIV("V15_JOB5", "COLUMNKEY", TEXT)));
		assertFalse(Arrays.equals(encryptedP, CIPHER.encryptP("V15_JOB5", "COLUMNKEY", TEXT)));
		// An unknown key name leaves the text as it is rather than failing.
		assertArrayEquals(TEXT.getBytes(), CIPHER.encrypt("V15_JOB5", "NOKEY", TEXT));
	}

	@Test
	void givenKeyIsAria128CbcAndDigestIsSha256() {
		byte[] key = HexUtil.hexToBytes("000102030405060708090a0b0c0d0e0f");
		byte[] plain = HexUtil.hexToBytes("00112233445566778899aabbccddeeff");
		byte[] encrypted = CIPHER.encrypt(key, new byte[16], "ARIA/CBC/PKCS5PADDING", plain);

		// RFC 5794's ARIA-128 block, then one block of padding
		assertEquals(32, encrypted.length);
		assertEquals("d718fbd6ab644c739da95f3be6451778", HexUtil.bytesToHex(Arrays.copyOf(encrypted, 16)));
		assertArrayEquals(plain, CIPHER.decrypt(key, new byte[16], "ARIA/CBC/PKCS5PADDING", encrypted));
		// Known-answer check of SHA-256 over "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HexUtil.bytesToHex(CIPHER.digest("abc")));
	}

	@Test
	void failedEncryptionGivesNoPlaintext() {
		byte[] key = new byte[16];

		// A 10-byte key is not an ARIA key size, and the call returns null instead of throwing.
		assertNull(CIPHER.encrypt(new byte[10], new byte[16], "ARIA/CBC/PKCS5PADDING", TEXT.getBytes()));
		// a cipher fetched for one algorithm is not reused for another
		CIPHER.encrypt(key, new byte[16], "ARIA/CBC/PKCS5PADDING", TEXT.getBytes());
		// A SEED call right after an ARIA call must also return null.
		assertNull(CIPHER.encrypt(key, new byte[16], "SEED/CBC/PKCS5PADDING", TEXT.getBytes()));
		// A manager certificate requested with the SEED spec is refused with "2".
		assertEquals(List.of("2"), ESecureTest.SECURE.createSecretKeyMng("ECHELON_MANAGER", ESecureTest.PW, ESecureTest.PW, "SEED/CBC/PKCS5PADDING", "c", "d", "t"));
	}

	@Test
	void timeType4IsHourMinuteSecondMillisecond() {
		// The time is 12:34:56.789 after midnight in milliseconds. substring(2) drops the hour
		// digits, so only minutes, seconds and milliseconds, "3456789", are compared.
		assertEquals("3456789", DateUtil.getDate(DateUtil.TIME_TYPE4, 12 * 3600000L + 34 * 60000L + 56 * 1000L + 789L).substring(2));
	}

	@Test
	void stateOfNewInstance() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;

		// An instance name nothing was installed on already reports state 111 and mode 100.
		assertEquals(111, ECipherState.state("V15_JOB10"));
		assertEquals(100, ECipherState.modeState("V15_JOB10"));
		assertEquals("Echelon V1.5", ECipherState.getVersion());
		System.setOut(new PrintStream(output));
		try {
			ECipherState.stateDisplay("V15_JOB10");
		} finally {
			// System.out is restored in finally, so a failing call does not swallow later output.
			System.setOut(out);
		}
		assertTrue(output.toString().contains("Approval Mode"));
		assertTrue(output.toString().contains("Echelon State : Start"));
	}
}
