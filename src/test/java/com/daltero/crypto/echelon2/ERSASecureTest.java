/*
 * Tests RSA key creation, injection and round-trip encryption for one path, plus the password
 * checks. Each create call returns a list: status first, then key bytes. Each inject call returns
 * only a status, and "0" marks success. A failed inject leaves the path free, so a later correct
 * inject still succeeds.
 */
package com.daltero.crypto.echelon2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 19 of Echelon V2.5: RSA.
 */
class ERSASecureTest {

	@Test
	void keysInjectAndEncryptionRoundTrips() {
		ERSASecure rsa = (ERSASecure)ECipherFactory.getInstance("ERSASECURE");
		List privateKey = rsa.createPrivateKey("V25_JOB19", ESecureTest.PW, ESecureTest.PW);
		List publicKey = rsa.createPublicKey("V25_JOB19");
		byte[] data = "rsa secret".getBytes();
		byte[] encrypted = null;

		assertEquals("0", privateKey.get(0));
		assertEquals("0", publicKey.get(0));
		// Wrong passwords give "3". The private key is passed as element 1 of the created list.
		assertEquals(List.of("3"), rsa.injectPrivateKey("V25_JOB19", ESecureTest.PW2, ESecureTest.PW2, (byte[])privateKey.get(1)));
		assertEquals(List.of("0"), rsa.injectPrivateKey("V25_JOB19", ESecureTest.PW, ESecureTest.PW, (byte[])privateKey.get(1)));
		assertEquals(List.of("0"), rsa.injectPublicKey("V25_JOB19", (byte[])publicKey.get(1)));
		// Once both keys are in, a repeat private inject gives "8" and a repeat public inject
		// gives "9".
		assertEquals(List.of("8"), rsa.injectPrivateKey("V25_JOB19", ESecureTest.PW, ESecureTest.PW, (byte[])privateKey.get(1)));
		assertEquals(List.of("9"), rsa.injectPublicKey("V25_JOB19", (byte[])publicKey.get(1)));

		encrypted = rsa.encrypt("V25_JOB19", data);
		assertFalse(Arrays.equals(data, encrypted));
		assertArrayEquals(data, rsa.decrypt("V25_JOB19", encrypted));
		// Failures come back as null rather than exceptions: decrypting bytes that are not
		// ciphertext, and encrypting for a path with no keys.
		assertNull(rsa.decrypt("V25_JOB19", data));
		assertNull(rsa.encrypt("V25_JOB19_NONE", data));
	}

	@Test
	void passwordsAreChecked() {
		ERSASecure rsa = (ERSASecure)ECipherFactory.getInstance("ERSASECURE");

		// A null password gives "1". The password "password" gives "5", even though both copies
		// match.
		assertEquals(List.of("1"), rsa.createPrivateKey("V25_JOB19_BAD", null, ESecureTest.PW));
		assertEquals(List.of("5"), rsa.createPrivateKey("V25_JOB19_BAD", "password", "password"));
		// A mismatched password pair gives "4" even though the key bytes are empty.
		assertEquals(List.of("4"), rsa.injectPrivateKey("V25_JOB19_BAD", ESecureTest.PW, ESecureTest.PW2, new byte[0]));
	}
}
