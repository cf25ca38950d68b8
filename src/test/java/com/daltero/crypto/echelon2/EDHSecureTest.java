/*
 * Tests a Diffie-Hellman key exchange between two paths. createDHKey makes one list, and parts of
 * it are injected crosswise under two paths, A and B. Data encrypted on path A must then decrypt
 * on path B. Each result starts with a status string, where "0" marks success.
 */
package com.daltero.crypto.echelon2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 20 of Echelon V2.5: Diffie-Hellman.
 */
class EDHSecureTest {

	@Test
	void agreedKeyEncryptsBetweenPaths() throws Exception {
		EDHSecure dh = (EDHSecure)ECipherFactory.getInstance("EDHSECURE");
		List keys = dh.createDHKey("V25_JOB20_A", ESecureTest.PW, ESecureTest.PW);
		byte[] data = "dh secret".getBytes();
		byte[] encrypted = null;

		assertEquals("0", keys.get(0));
		// Encrypting before anything is injected for the path throws KeyNotInjectedException
		// rather than returning a status.
		assertThrows(KeyNotInjectedException.class, () -> dh.encrypt("V25_JOB20_A", data));
		// Path A takes elements 1 and 4 of the created list, while path B takes 3 and 2. With PW2
		// the status is "3" and nothing is injected, since the retry with PW succeeds.
		assertEquals(List.of("3"), dh.injectDHKey("V25_JOB20_A", ESecureTest.PW2, (byte[])keys.get(1), (byte[])keys.get(4)));
		assertEquals(List.of("0"), dh.injectDHKey("V25_JOB20_A", ESecureTest.PW, (byte[])keys.get(1), (byte[])keys.get(4)));
		assertEquals(List.of("0"), dh.injectDHKey("V25_JOB20_B", ESecureTest.PW, (byte[])keys.get(3), (byte[])keys.get(2)));
		// Injecting the same path a second time gives "10" instead of "0".
		assertEquals(List.of("10"), dh.injectDHKey("V25_JOB20_B", ESecureTest.PW, (byte[])keys.get(3), (byte[])keys.get(2)));

		encrypted = dh.encrypt("V25_JOB20_A", data);
		assertFalse(Arrays.equals(data, encrypted));
		assertArrayEquals(data, dh.decrypt("V25_JOB20_B", encrypted));
	}
}
