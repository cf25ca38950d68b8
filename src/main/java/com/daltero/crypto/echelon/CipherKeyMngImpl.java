/*
 * Keeps secret keys in a two-level table behind a synchronized singleton: a name maps to a
 * SecretKeyRepository, and a role maps to a SecretKey. Keys under the role ECHELON_MANAGER are
 * kept XOR-masked with one random byte: a copy is masked when stored and another copy is unmasked
 * when fetched. Each reset path clears keys with SecretKey.clear(), then calls
 * EchelonStateManager.setApproval for the name when no manager key is left.
 */
package com.daltero.crypto.echelon;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

final class CipherKeyMngImpl implements CipherKeyMng {

	/**
	 * Chosen once for the singleton's lifetime. XOR with the same byte twice gives back the key,
	 * so one routine both masks and unmasks.
	 */
	private byte xorValue = 0x00;

	private Random random = null;
	private static CipherKeyMngImpl instance = null;
	private Hashtable<String, SecretKeyRepository> repository = null;

	private CipherKeyMngImpl() {
		repository = new Hashtable<String, SecretKeyRepository>();
		random = new SecureRandom();
		xorValue = (byte)random.nextInt();
	}

	public static synchronized CipherKeyMng getInstance() {
		if (instance == null)
			instance = new CipherKeyMngImpl();
		return instance;
	}

	class SecretKeyRepository {
		private Hashtable<String, SecretKey> repository = null;

		SecretKeyRepository(String key) {
			this.repository = new Hashtable<String, SecretKey>();
		}

		/**
		 * Removes every role and calls clear() on each key as it is taken out.
		 */
		void resetSecretKey() {
			String name = null;
			SecretKey secretKey = null;

			Enumeration<String> enumeration = this.repository.keys();
			while (enumeration.hasMoreElements()) {
				name = enumeration.nextElement();
				secretKey = this.repository.remove(name);
				secretKey.clear();
			}
		}

		void resetSecretKey(String key) {
			SecretKey secretKey = null;

			secretKey = this.repository.remove(key);
			if (secretKey != null)
				secretKey.clear();
		}

		void setSecretKey(String key, SecretKey secretKey) {
			// Masks a copy, so the caller's object is left as it was.
			if ("ECHELON_MANAGER".equalsIgnoreCase(key)) {
				secretKey = secretKey.cloneSecretKey();
				handlerXORProcess(secretKey);
			}
			this.repository.put(key, secretKey);
		}

		SecretKey getSecretKey(String key) {
			SecretKey secretKey = null;

			// the manager key is stored masked; hand out an unmasked copy
			if ("ECHELON_MANAGER".equalsIgnoreCase(key)) {
				secretKey = this.repository.get(key);
				// Unmasks a clone so the stored copy stays masked; a missing manager key gives null.
				if (secretKey != null) {
					secretKey = secretKey.cloneSecretKey();
					handlerXORProcess(secretKey);
				}
			} else
				secretKey = this.repository.get(key);

			return secretKey;
		}

		boolean exists(String key) {
			return this.repository.containsKey(key);
		}

		/**
		 * Rewrites in place the bytes of the array that getKey() returns; a null array skips the
		 * loop. Example: with xorValue 0x5A, byte 0x12 becomes 0x48, and a second pass turns it
		 * back into 0x12.
		 */
		void handlerXORProcess(SecretKey secretKey) {
			for (int i = 0; secretKey.getKey() != null && i < secretKey.getKey().length; i++)
				secretKey.getKey()[i] = (byte) (secretKey.getKey()[i] ^ xorValue);
		}
	}

	/**
	 * Creates and registers an empty repository for a name it has not seen, so getSecretKey and
	 * exists on a new name leave an entry behind.
	 */
	private SecretKeyRepository getSecretKeyRepository(String key) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = this.repository.get(key);
		if (secretKeyRepository == null) {
			secretKeyRepository = new SecretKeyRepository(key);
			this.repository.put(key, secretKeyRepository);
		}

		return secretKeyRepository;
	}

	@Override
	public void setSecretKey(String key, String role, SecretKey secretKey) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = getSecretKeyRepository(key);
		secretKeyRepository.setSecretKey(role, secretKey);
	}

	@Override
	public SecretKey getSecretKey(String key, String role) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = getSecretKeyRepository(key);
		return secretKeyRepository.getSecretKey(role);
	}

	@Override
	public boolean exists(String key, String role) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = getSecretKeyRepository(key);
		return secretKeyRepository.exists(role);
	}

	/**
	 * Takes each repository out of the table before clearing it. After resetSecretKey() the
	 * repository holds no roles, so the manager check passes and setApproval is called for each
	 * name removed.
	 */
	@Override
	public void resetSecretKey() {
		String name = null;
		SecretKeyRepository secretKeyRepository = null;

		Enumeration<String> enumeration = this.repository.keys();
		while (enumeration.hasMoreElements()) {
			name = enumeration.nextElement();
			secretKeyRepository = this.repository.remove(name);
			secretKeyRepository.resetSecretKey();
			this.repository.remove(name);

			if (secretKeyRepository.exists("ECHELON_MANAGER") == false)
				EchelonStateManager.setApproval(name);
		}
	}

	/**
	 * Follows the same order for one name: clear all roles, drop the repository, then call
	 * setApproval, which the emptied repository lets through.
	 */
	@Override
	public void resetSecretKey(String key) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = getSecretKeyRepository(key);
		secretKeyRepository.resetSecretKey();
		this.repository.remove(key);

		if (secretKeyRepository.exists("ECHELON_MANAGER") == false)
			EchelonStateManager.setApproval(key);
	}

	/**
	 * Clears one role but keeps the repository. setApproval runs only when the manager role is
	 * then missing, so removing another role while the manager key stays does not call it.
	 */
	@Override
	public void resetSecretKey(String key, String role) {
		SecretKeyRepository secretKeyRepository = null;

		secretKeyRepository = getSecretKeyRepository(key);
		secretKeyRepository.resetSecretKey(role);

		if (exists(key, "ECHELON_MANAGER") == false)
			EchelonStateManager.setApproval(key);
	}
}
