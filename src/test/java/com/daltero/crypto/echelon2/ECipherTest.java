/*
 * Tests the module of the echelon2 package. It covers start-up through ECipherFactory.initialize,
 * the services the factory hands out, and encryption by key name, with a caller's key and IV, or
 * with a session key. It also covers SHA-256 and SHA-512 digests and state reporting, including a
 * thread that waits for a key to be injected.
 */
package com.daltero.crypto.echelon2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltero.crypto.echelon.HexUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Jobs 11, 16, 17 and 21 of Echelon V2.5: start, encryption, digests and state.
 */
class ECipherTest {

	static final String TEXT = "secret column value";

	static final byte[] KEY = HexUtil.hexToBytes("000102030405060708090a0b0c0d0e0f");

	static final byte[] IV = HexUtil.hexToBytes("0f0e0d0c0b0a09080706050403020100");

	@Test
	void moduleStartsAndHandsOutItsServices() {
		assertTrue(ECipherFactory.initialize("ECHELON"));
		// Each factory name must map to its own service type.
		assertInstanceOf(ECipher.class, ECipherFactory.getInstance("ECIPHER"));
		assertInstanceOf(ESecure.class, ECipherFactory.getInstance("ESECURE"));
		assertInstanceOf(ERSASecure.class, ECipherFactory.getInstance("ERSASECURE"));
		assertInstanceOf(EDHSecure.class, ECipherFactory.getInstance("EDHSECURE"));
	}

	@Test
	void encryptionByKeyNameRoundTrips() {
		ECipher cipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		ESecureTest.install("V25_JOB16");
		byte[] encrypted = cipher.encrypt("V25_JOB16", "COLUMNKEY", TEXT);
		byte[] encryptedIV = cipher.encryptIV("V25_JOB16", "COLUMNKEY", TEXT);
		byte[] encryptedP = cipher.encryptP("V25_JOB16", "COLUMNKEY", TEXT);

		assertFalse(Arrays.equals(TEXT.getBytes(), encrypted));
		assertEquals(TEXT, new String(cipher.decrypt("V25_JOB16", "COLUMNKEY", encrypted)));
		assertEquals(TEXT, new String(cipher.decryptIV("V25_JOB16", "COLUMNKEY", encryptedIV)));
		assertEquals(TEXT, new String(cipher.decryptP("V25_JOB16", "COLUMNKEY", encryptedP)));
		assertFalse(Arrays.equals(encryptedIV, cipher.encryptIV("V25_JOB16", "COLUMNKEY", TEXT)));
		assertFalse(Arrays.equals(encryptedP, cipher.encryptP("V25_JOB16", "COLUMNKEY", TEXT)));
		assertArrayEquals(TEXT.getBytes(), cipher.encrypt("V25_JOB16", "NOKEY", TEXT));
		// Decrypting text that was never encrypted gives null rather than throwing.
		assertNull(cipher.decrypt("V25_JOB16", "COLUMNKEY", TEXT));
	}

	@Test
	void givenKeysSessionKeyAndDigests() throws Exception {
		ECipher cipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		ESecure secure = (ESecure)ECipherFactory.getInstance("ESECURE");
		byte[] aria = cipher.encrypt(KEY, IV, "ARIA/CBC/PKCS5Padding", TEXT.getBytes());
		byte[] seed = cipher.encrypt(KEY, IV, "SEED/CBC/PKCS5Padding", TEXT.getBytes());
		// A session key for ARIA with size 16 encodes to 32 bytes, and cipher.encrypt takes it
		// without a separate IV.
		SecretKey sessionKey = secure.createSessionKey("ARIA", 16);
		byte[] session = cipher.encrypt(sessionKey, "ARIA/CBC/PKCS5Padding", TEXT.getBytes());

		assertEquals(32, sessionKey.getEncoded().length);
		// The same key and IV must give different output under ARIA and SEED.
		assertFalse(Arrays.equals(aria, seed));
		assertEquals(TEXT, new String(cipher.decrypt(KEY, IV, "ARIA/CBC/PKCS5Padding", aria)));
		assertEquals(TEXT, new String(cipher.decrypt(KEY, IV, "SEED/CBC/PKCS5Padding", seed)));
		assertFalse(Arrays.equals(TEXT.getBytes(), session));
		assertEquals(TEXT, new String(cipher.decrypt(sessionKey, "ARIA/CBC/PKCS5Padding", session)));
		// An invalid 10-byte key gives null both as raw bytes and inside a SecretKeySpec.
		assertNull(cipher.encrypt(new byte[10], IV, "ARIA/CBC/PKCS5Padding", TEXT.getBytes()));
		assertNull(cipher.encrypt(new SecretKeySpec(new byte[10], "ARIA"), "ARIA/CBC/PKCS5Padding", TEXT.getBytes()));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HexUtil.bytesToHex(cipher.digest("abc")));
		// Only the first 8 bytes, 16 hex characters, of the SHA-512 digest of "abc" are checked.
		assertTrue(HexUtil.bytesToHex(cipher.digest512("abc")).startsWith("ddaf35a193617aba"));
	}

	@Test
	void stateAndWaitingForInjection() throws Exception {
		ESecure secure = (ESecure)ECipherFactory.getInstance("ESECURE");
		byte[] certificate = ESecureTest.managerCertificate(ESecureTest.PW);
		// The wait runs on another thread, and an interrupt ends it with false.
		CompletableFuture<Boolean> waiting = CompletableFuture.supplyAsync(() -> {
			try {
				return ECipherState.waitUntilInjectingSecretKey("V25_JOB21");
			} catch (InterruptedException e) {
				return false;
			}
		});
		String state = null;

		assertEquals("Echelon V2.5", ECipherState.getVersion());
		// After 200 ms with no key injected, the wait must still be blocked.
		Thread.sleep(200);
		assertFalse(waiting.isDone());
		assertEquals(List.of("0"), secure.insertSecretKeyMng("V25_JOB21", ESecureTest.PW, certificate, ESecureTest.SPEC));
		// Injecting the manager certificate releases the wait. The 10-second limit makes the test
		// fail instead of hang.
		assertTrue(waiting.get(10, TimeUnit.SECONDS));

		// printState returns the report as a string. After injection it still names Approval Mode,
		// shows the secret key as injected and shows no RSA private key.
		state = ECipherState.printState("V25_JOB21");
		assertTrue(state.contains("Approval Mode"));
		assertTrue(state.contains("State : Start"));
		assertTrue(state.contains("SecretKey       :  Injected"));
		assertTrue(state.contains("RSA Private Key :  Not Injected"));
	}
}
