/*
 * Tests the key service of the echelon package. It covers manager and secret-key certificates, the
 * password rule, reading certificates back, password change, session keys and moving keys between
 * instances. managerCertificate and install are shared with the other tests, which rely on install
 * leaving a manager and a COLUMNKEY key for the instance. Results are lists whose first element is
 * a status string: "0" on success, with the certificate at index 1 when one is made.
 */
package com.daltero.crypto.echelon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 to 4, 7 and 8 of Echelon V1.5: certificates, session key and key administration.
 */
public class ESecureTest {

	static final String PW = "Passw0rd!";

	static final String PW2 = "N3wPassw0rd#";

	static final String SPEC = "ARIA/CBC/PKCS5PADDING";

	static final ESecure SECURE = (ESecure)ECipherFactory.getInstance("ESECURE");

	static byte[] managerCertificate(String password) {
		// The password is passed twice, as password and confirmation. A mismatch gives "4".
		List result = SECURE.createSecretKeyMng("ECHELON_MANAGER", password, password, SPEC, "Daltero", "manager", "MNG");
		assertEquals("0", result.get(0));
		return (byte[])result.get(1);
	}

	/** Installs a manager and a COLUMNKEY certificate for the instance. */
	public static void install(String instance) {
		// The manager goes in first; createSecretKey without one gives "6".
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng(instance, PW, managerCertificate(PW), SPEC));
		List column = SECURE.createSecretKey(instance, "ECHELON_MANAGER", "COLUMNKEY", SPEC, "Daltero", "column", "COL");
		assertEquals("0", column.get(0));
		assertEquals(List.of("0"), SECURE.insertSecretKey(instance, "ECHELON_MANAGER", (byte[])column.get(1), SPEC));
	}

	@Test
	void managerCertificateInstallsAndMovesToOperation() {
		byte[] certificate = managerCertificate(PW);

		assertEquals(100, ECipherState.modeState("V15_JOB1"));
		// The wrong password gives "3". The right one then moves the mode from 100 to 101, and
		// inserting the same certificate again gives "7".
		assertEquals(List.of("3"), SECURE.insertSecretKeyMng("V15_JOB1", PW2, certificate, SPEC));
		assertEquals(List.of("0"), SECURE.insertSecretKeyMng("V15_JOB1", PW, certificate, SPEC));
		assertEquals(101, ECipherState.modeState("V15_JOB1"));
		assertEquals(List.of("7"), SECURE.insertSecretKeyMng("V15_JOB1", PW, certificate, SPEC));
	}

	@Test
	void managerCertificateRejectsBadArguments() {
		// A blank key name gives "1", and a password that fails CertUtil.checkPasswordRule gives
		// "5".
		assertEquals(List.of("1"), SECURE.createSecretKeyMng(" ", PW, PW, SPEC, "c", "d", "t"));
		assertEquals(List.of("5"), SECURE.createSecretKeyMng("ECHELON_MANAGER", "password", "password", SPEC, "c", "d", "t"));
		assertEquals(List.of("4"), SECURE.createSecretKeyMng("ECHELON_MANAGER", PW, PW2, SPEC, "c", "d", "t"));
	}

	@Test
	void passwordRuleNeedsLetterDigitAndPunctuation() {
		assertTrue(CertUtil.checkPasswordRule("Passw0rd!"));
		// A space passes as the non-alphanumeric character.
		assertTrue(CertUtil.checkPasswordRule("Pass w0rd"));
		// This one has a letter, a digit and punctuation yet fails, so having the three kinds
		// alone is not enough.
		assertFalse(CertUtil.checkPasswordRule("Pa0!"));
		// Each of these three lacks one kind: a digit, a punctuation mark, or a letter.
		assertFalse(CertUtil.checkPasswordRule("Password!"));
		assertFalse(CertUtil.checkPasswordRule("Passw0rd"));
		assertFalse(CertUtil.checkPasswordRule("1234567!"));
		assertFalse(CertUtil.checkPasswordRule(null));
	}

	@Test
	void secretKeyCertificateNeedsManager() {
		assertEquals(List.of("6"), SECURE.createSecretKey("V15_JOB2_NONE", "ECHELON_MANAGER", "COLUMNKEY", SPEC, "c", "d", "t"));
		install("V15_JOB2");
		assertTrue(SECURE.exist("V15_JOB2", "COLUMNKEY"));
	}

	@Test
	void certificatesReadBack() {
		byte[] manager = managerCertificate(PW);
		// The manager certificate opens into five fields: name, two 16-byte values, the cipher
		// spec and one more that is not checked here.
		List<byte[]> fields = SECURE.generateSecretKeyMng("V15_JOB3", PW, manager, SPEC);

		assertEquals(5, fields.size());
		assertEquals("ECHELON_MANAGER", new String(fields.get(0)));
		assertEquals(16, fields.get(1).length);
		assertEquals(16, fields.get(2).length);
		assertEquals(SPEC, new String(fields.get(3)));
		// A wrong password yields an empty list, not an exception.
		assertTrue(SECURE.generateSecretKeyMng("V15_JOB3", PW2, manager, SPEC).isEmpty());

		SECURE.insertSecretKeyMng("V15_JOB3", PW, manager, SPEC);
		List column = SECURE.createSecretKey("V15_JOB3", "ECHELON_MANAGER", "COLUMNKEY", SPEC, "c", "d", "t");
		fields = SECURE.generateSecretKey("V15_JOB3", "ECHELON_MANAGER", (byte[])column.get(1), SPEC);
		assertEquals(5, fields.size());
		assertEquals("COLUMNKEY", new String(fields.get(0)));
		assertEquals(16, fields.get(1).length);
	}

	@Test
	void passwordChangeKeepsTheKey() {
		byte[] certificate = managerCertificate(PW);
		List result = SECURE.changePassword("ECHELON_MANAGER", PW, PW2, PW2, SPEC, certificate, "c", "d", "t");
		byte[] changed = (byte[])result.get(1);

		assertEquals("0", result.get(0));
		// Field 1 must match between the old and the changed certificate, so the change keeps the
		// same key value.
		assertArrayEquals(SECURE.generateSecretKeyMng("V15_JOB4", PW, certificate, SPEC).get(1),
				SECURE.generateSecretKeyMng("V15_JOB4", PW2, changed, SPEC).get(1));
		assertTrue(SECURE.generateSecretKeyMng("V15_JOB4", PW, changed, SPEC).isEmpty());
		// The new password used on the old certificate is refused with "3".
		assertEquals(List.of("3"), SECURE.changePassword("ECHELON_MANAGER", PW2, PW, PW, SPEC, certificate, "c", "d", "t"));
	}

	@Test
	void sessionKeyIsFresh() {
		byte[][] first = SECURE.createSessionKey();
		byte[][] second = SECURE.createSessionKey();

		assertEquals(16, first[0].length);
		assertEquals(16, first[1].length);
		assertFalse(Arrays.equals(first[0], second[0]));
	}

	@Test
	void keyAdministrationMovesKeysBetweenInstances() {
		ECipher cipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		SecretKey manager = new SecretKeyImpl(new byte[16], new byte[16], SPEC);
		install("V15_JOB8");
		String[] column = SECURE.getSecretKey("V15_JOB8", "COLUMNKEY");
		byte[] encrypted = cipher.encrypt("V15_JOB8", "COLUMNKEY", "moved text");

		// Each exported entry is three strings: the first is 32 characters long and the last is
		// the cipher spec.
		assertEquals(3, column.length);
		assertEquals(32, column[0].length());
		assertEquals(SPEC, column[2]);

		SECURE.setSecretKey("V15_JOB8_COPY", "COLUMNKEY", column);
		// Ciphertext made on one instance decrypts on another once the key entry is copied over.
		assertEquals("moved text", new String(cipher.decrypt("V15_JOB8_COPY", "COLUMNKEY", encrypted)));
		// Copying a secret key alone keeps the copy in mode 100; copying the manager entry moves
		// it to 101.
		assertEquals(100, ECipherState.modeState("V15_JOB8_COPY"));
		SECURE.setSecretKey("V15_JOB8_COPY", "ECHELON_MANAGER", SECURE.getSecretKey("V15_JOB8", "ECHELON_MANAGER"));
		assertEquals(101, ECipherState.modeState("V15_JOB8_COPY"));

		// The two-argument reset removes one key. The one-argument form removes the instance's
		// manager and returns its mode to 100. The no-argument form reaches other instances too.
		SECURE.resetSecretKey("V15_JOB8", "COLUMNKEY");
		assertFalse(SECURE.exist("V15_JOB8", "COLUMNKEY"));
		assertTrue(SECURE.exist("V15_JOB8", "ECHELON_MANAGER"));
		SECURE.resetSecretKey("V15_JOB8");
		assertFalse(SECURE.exist("V15_JOB8", "ECHELON_MANAGER"));
		assertEquals(100, ECipherState.modeState("V15_JOB8"));
		SECURE.resetSecretKey();
		assertFalse(SECURE.exist("V15_JOB8_COPY", "COLUMNKEY"));

		// a stored manager key leaves the caller's key as it was
		((CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY")).setSecretKey("V15_JOB8_MASK", "ECHELON_MANAGER", manager);
		assertArrayEquals(new byte[16], manager.getKey());
	}

	/** The certificate cut in the middle of its ciphertext, the element after the given count. */
	public static byte[] cutInsideCiphertext(byte[] certificate, int elementsBefore) throws IOException {
		DERReader reader = new DERReader(certificate);
		byte[] encrypted = null;

		// The first read enters the outer element. The loop then reads elementsBefore + 1 elements
		// and keeps the value of the last one.
		reader.read();
		for(int i = 0; i <= elementsBefore; i++)
			encrypted = (byte[])reader.read().getValue();
		// ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. If the value
		// starts at offset 40 and is 64 bytes long, the cut falls at 40 + 32 = 72.
		return Arrays.copyOf(certificate, new String(certificate, StandardCharsets.ISO_8859_1).indexOf(new String(encrypted, StandardCharsets.ISO_8859_1)) + encrypted.length / 2);
	}

	@Test
	void certificateCutInsideCiphertextIsRefused() throws Exception {
		// A manager certificate cut this way is refused with "2".
		assertEquals(List.of("2"), SECURE.insertSecretKeyMng("V15_CUT", PW, cutInsideCiphertext(managerCertificate(PW), 1), SPEC));
	}
}
