/*
 * Tests certificate-based key administration through one shared ESecure instance. A manager
 * certificate is created and installed for a target, and a COLUMNKEY certificate is derived under
 * it. Further tests convert keys built by the older echelon package and change the manager
 * password. Others query installed keys and reset them. Installed keys persist in SECURE and
 * ECipherState, so each test uses its own target name. The helpers managerCertificate and install
 * build the usual fixture, and the sibling RSA and Diffie-Hellman tests reuse PW and PW2.
 */
package com.daltero.crypto.echelon2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltero.crypto.echelon.HexUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 12 to 15 and 18 of Echelon V2.5: certificates and key administration.
 */
class ESecureTest {

	static final String PW = "Passw0rd!";

	/**
	 * PW2 is accepted as a password but serves as the wrong one wherever a certificate was made
	 * with PW.
	 */
	static final String PW2 = "N3wPassw0rd#";

	/**
	 * SPEC comes back unchanged from getSecretKey and selectSecretKeyMng, while getAlgorithm
	 * reports it without the key size.
	 */
	static final String SPEC = "ARIA128/CBC/PKCS5Padding";

	static final ESecure SECURE = (ESecure)ECipherFactory.getInstance("ESECURE");

	/**
	 * The password is passed twice because a differing second value gives "4". The test fails
	 * unless the status is "0", and the certificate bytes are element 1.
	 */
	static byte[] managerCertificate(String password) {
		List result = SECURE.createSecretKeyMng("ECHELON_MANAGER", password, password, SPEC, "Manager", "Daltero", "manager", "MNG");
		assertEquals("0", result.get(0));
		return (byte[])result.get(1);
	}

	/** Installs a manager and a COLUMNKEY certificate for the target. */
	static void install(String target) {
		// The manager must be installed before createSecretKey; without it, createSecretKey gives
		// "6".
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng(target, PW, managerCertificate(PW), SPEC));
		List column = SECURE.createSecretKey(target, "ECHELON_MANAGER", "COLUMNKEY", SPEC, "Column", "Daltero", "column", "COL");
		assertEquals("0", column.get(0));
		assertEquals(List.of("0"), SECURE.insertSecretKey(target, "ECHELON_MANAGER", (byte[])column.get(1), SPEC));
	}

	@Test
	void managerCertificateInstallsAndSelects() {
		byte[] certificate = managerCertificate(PW);

		// A wrong password gives "3" and installs nothing, so the next insert on the same target
		// still succeeds.
		assertEquals(List.of("3"), SECURE.insertSecretKeyMng("V25_JOB12", PW2, certificate, SPEC));
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng("V25_JOB12", PW, certificate, SPEC));
		assertTrue(ECipherState.isSecretKeyInjected("V25_JOB12"));
		// Select returns the status, then SPEC and the 6th, 7th and 5th create arguments
		// ("Daltero", "manager", "Manager"). The 8th, "MNG", is not returned.
		assertEquals(List.of("0", SPEC, "Daltero", "manager", "Manager"), SECURE.selectSecretKeyMng("V25_JOB12", PW, certificate, SPEC));
		// Inserting a manager again on a target that already has one gives "7".
		assertEquals(List.of("7"), SECURE.insertSecretKeyMng("V25_JOB12", PW, certificate, SPEC));
	}

	@Test
	void managerCertificateRejectsBadArguments() {
		// A blank name gives "1", "password" gives "5", and mismatched passwords give "4".
		assertEquals(List.of("1"), SECURE.createSecretKeyMng(" ", PW, PW, SPEC, "m", "c", "d", "t"));
		assertEquals(List.of("5"), SECURE.createSecretKeyMng("ECHELON_MANAGER", "password", "password", SPEC, "m", "c", "d", "t"));
		assertEquals(List.of("4"), SECURE.createSecretKeyMng("ECHELON_MANAGER", PW, PW2, SPEC, "m", "c", "d", "t"));
	}

	@Test
	void secretKeyCertificateNeedsManager() {
		assertEquals(List.of("6"), SECURE.createSecretKey("V25_JOB13_NONE", "ECHELON_MANAGER", "COLUMNKEY", SPEC, "m", "c", "d", "t"));
		install("V25_JOB13");
		assertTrue(SECURE.exist("V25_JOB13", "COLUMNKEY"));
	}

	@Test
	void convertedV15KeyEncryptsAlike() {
		com.daltero.crypto.echelon.ESecure secure15 = (com.daltero.crypto.echelon.ESecure)com.daltero.crypto.echelon.ECipherFactory.getInstance("ESECURE");
		com.daltero.crypto.echelon.ECipher cipher15 = (com.daltero.crypto.echelon.ECipher)com.daltero.crypto.echelon.ECipherFactory.getInstance("ECIPHER");
		ECipher cipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		String[] manager15 = null;
		String[] column15 = null;
		List manager = null;
		List column = null;

		// The older package installs the keys. Then the first two hex strings of each key are read
		// back to feed the converters.
		com.daltero.crypto.echelon.ESecureTest.install("V25_JOB14");
		manager15 = secure15.getSecretKey("V25_JOB14", "ECHELON_MANAGER");
		column15 = secure15.getSecretKey("V25_JOB14", "COLUMNKEY");

		// The converters take those hex strings as bytes. The column key must be converted and
		// inserted after the manager, under the same manager name.
		manager = SECURE.convertSecretKeyMng("ECHELON_MANAGER", PW, PW, SPEC, "Manager", HexUtil.hexToBytes(manager15[0]), HexUtil.hexToBytes(manager15[1]), "c", "d", "t");
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng("V25_JOB14", PW, (byte[])manager.get(1), SPEC));
		column = SECURE.convertSecretKey("V25_JOB14", "ECHELON_MANAGER", "COLUMNKEY", SPEC, "Column", HexUtil.hexToBytes(column15[0]), HexUtil.hexToBytes(column15[1]), "c", "d", "t");
		assertEquals(List.of("0"), SECURE.insertSecretKey("V25_JOB14", "ECHELON_MANAGER", (byte[])column.get(1), SPEC));

		// The converted column key must report the same two hex strings and give byte-identical
		// ciphertext for the same input under both packages.
		assertEquals(Arrays.asList(column15[0], column15[1]), Arrays.asList(SECURE.getSecretKey("V25_JOB14", "COLUMNKEY")).subList(0, 2));
		assertArrayEquals(cipher15.encrypt("V25_JOB14", "COLUMNKEY", "same bytes"), cipher.encrypt("V25_JOB14", "COLUMNKEY", "same bytes"));
	}

	@Test
	void passwordChangeKeepsTheKey() {
		byte[] certificate = managerCertificate(PW);
		// changePassword returns a new certificate at element 1. The original certificate still
		// opens with PW, while the new one needs PW2.
		List result = SECURE.changePassword("V25_JOB15", PW, PW2, PW2, SPEC, certificate, "c", "d", "t");

		assertEquals("0", result.get(0));
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng("V25_JOB15_OLD", PW, certificate, SPEC));
		assertEquals(List.of("3"), SECURE.insertSecretKeyMng("V25_JOB15_NEW", PW, (byte[])result.get(1), SPEC));
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng("V25_JOB15_NEW", PW2, (byte[])result.get(1), SPEC));
		// Both certificates must hold the same manager key.
		assertArrayEquals(SECURE.getSecretKey("V25_JOB15_OLD", "ECHELON_MANAGER"), SECURE.getSecretKey("V25_JOB15_NEW", "ECHELON_MANAGER"));
		// Using PW2 as the old password against the original certificate gives "3".
		assertEquals(List.of("3"), SECURE.changePassword("V25_JOB15", PW2, PW, PW, SPEC, certificate, "c", "d", "t"));
	}

	@Test
	void keyAdministration() {
		install("V25_JOB18");
		String[] column = SECURE.getSecretKey("V25_JOB18", "COLUMNKEY");

		// getSecretKey gives three strings: two 32-character values and the spec.
		assertEquals(3, column.length);
		assertEquals(32, column[0].length());
		assertEquals(32, column[1].length());
		assertEquals(SPEC, column[2]);
		assertEquals("ARIA/CBC/PKCS5Padding", SECURE.getAlgorithm("V25_JOB18", "COLUMNKEY"));
		// An unknown key name returns this fixed message, not null.
		assertEquals("No setting Algorithm.", SECURE.getAlgorithm("V25_JOB18", "NOKEY"));
		assertTrue(SECURE.selfTest("ECHELON"));

		// Reset with a key name removes only that key. Reset with a target alone also removes the
		// manager and clears the injected flag. The no-argument form also removed the freshly
		// reinstalled column key.
		SECURE.resetSecretKey("V25_JOB18", "COLUMNKEY");
		assertFalse(SECURE.exist("V25_JOB18", "COLUMNKEY"));
		assertTrue(SECURE.exist("V25_JOB18", "ECHELON_MANAGER"));
		SECURE.resetSecretKey("V25_JOB18");
		assertFalse(SECURE.exist("V25_JOB18", "ECHELON_MANAGER"));
		assertFalse(ECipherState.isSecretKeyInjected("V25_JOB18"));
		install("V25_JOB18");
		SECURE.resetSecretKey();
		assertFalse(SECURE.exist("V25_JOB18", "COLUMNKEY"));
	}

	@Test
	void certificateCutInsideCiphertextIsRefused() throws Exception {
		// The older test helper cuts the certificate inside its ciphertext. Inserting the cut
		// bytes gives "2".
		byte[] cut = com.daltero.crypto.echelon.ESecureTest.cutInsideCiphertext(managerCertificate(PW), 2);

		assertEquals(List.of("2"), SECURE.insertSecretKeyMng("V25_CUT", PW, cut, SPEC));
	}
}
