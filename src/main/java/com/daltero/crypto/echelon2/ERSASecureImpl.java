/*
 * Manages RSA keys and pooled ICipherRSA objects per instance name. Injected key material is
 * recorded in RSAInfo entries in repInfo. encrypt and decrypt borrow an ICipherRSA from that
 * instance's pool in repository, building and loading a new one from the stored RSAInfo when the
 * pool is empty, and return it to the pool in finally. The create and inject methods report
 * outcomes as string codes in a List: "0" success, "1" null password, "5" password rule failed,
 * "4" passwords differ, "2" a caught crypto exception, "3" injection returned false, "8" or "9"
 * key already injected.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class ERSASecureImpl implements ERSASecure, ICipher, ECryptoConstants, ECipherInterface {
	/**
	 * Stored key material per instance. Entries are created on first use and never removed, even
	 * by resetKey, so pools rebuilt after a reset reload the same keys.
	 */
	private Hashtable<String, RSAInfo> repInfo = null;
	/**
	 * Idle ICipherRSA objects per instance; a cipher in use is absent from its list until
	 * closeICipherRSA puts it back.
	 */
	private Hashtable<String, ArrayList<ICipherRSA>> repository = null;
	private static ERSASecureImpl instance = null;
	
	/**
	 * Lazily created shared instance. The constructor stays public, so other instances with their
	 * own separate pools can still be made.
	 */
	public static synchronized ERSASecureImpl getInstance() {
		if (instance == null) {
			instance = new ERSASecureImpl();
		}
		return instance;
	}
	
	public ERSASecureImpl() {
		repInfo = new Hashtable<String, RSAInfo>();
		repository = new Hashtable<String, ArrayList<ICipherRSA>>();
	}
	
	/**
	 * Checks run in the order null, rule, equality, so a null password returns "1" before CertUtil
	 * is called. On success the list holds "0" followed by the key bytes, which is why the List is
	 * raw. The generated key is not stored in repInfo. Exceptions other than the five caught
	 * propagate.
	 */
	public List createPrivateKey(String instance, String password, String confirmPassword) {
		List result = new ArrayList();
		ICipherRSA iCipherRSA = null;
		byte[] key = null;
		try {
			if (password == null || confirmPassword == null) {
				result.add("1");
				return result;
			}
			if (! (CertUtil.checkPasswordRule(password) && CertUtil.checkPasswordRule(confirmPassword))) {
				result.add("5");
				return result;
			}
			if (! password.equals(confirmPassword)) {
				result.add("4");
				return result;
			}			
			// Generate ICipherRSA and private key
			if (iCipherRSA == null) {
				iCipherRSA = new ICipherRSA();
			}
			key = iCipherRSA.createPrivateKey(instance, CCM256, password);
			// Set result 
			result.add("0");
			result.add(key);
		} catch (InvalidKeyException ike) {
			result.add("2");
		} catch (InvalidAlgorithmParameterException iape) {
			result.add("2");
		} catch (NoSuchAlgorithmException nsae) {
			result.add("2");
		} catch (BadPaddingException bpe) {
			result.add("2");
		} catch (InitialVectorException ive) {
			result.add("2");
		}
		return result;
	}
	
	/**
	 * No password checks; the result is either "0" with the key bytes or "2" alone.
	 */
	public List createPublicKey(String instance) {
		List result = new ArrayList();
		ICipherRSA iCipherRSA = null;
		byte[] key = null;
		try {
			// Generate ICipherRSA and public key
			if (iCipherRSA == null) {
				iCipherRSA = new ICipherRSA();
			}
			key = iCipherRSA.createPublicKey(instance, CCM256);
			// Set result 
			result.add("0");
			result.add(key);
		} catch (InvalidKeyException ike) {
			result.add("2");
		} catch (InvalidAlgorithmParameterException iape) {
			result.add("2");
		} catch (NoSuchAlgorithmException nsae) {
			result.add("2");
		} catch (BadPaddingException bpe) {
			result.add("2");
		} catch (InitialVectorException ive) {
			result.add("2");
		}
		return result;
	}
	
	/**
	 * Injects only when EchelonStateManager reports no private key yet for the instance; otherwise
	 * the result is "8". The RSAInfo is filled before the ICipherRSA injection, so the stored
	 * values stay even if that injection fails or throws, and getICipherRSA uses them for later
	 * pooled ciphers.
	 */
	public List<String> injectPrivateKey(String instance, String password, String confirmPassword, byte[] key) {
		List<String> result = new ArrayList<String>();
		ICipherRSA iCipherRSA = null;
		RSAInfo rsaInfo = null;
		try {
			if (password == null || confirmPassword == null) {
				result.add("1");
				return result;
			}
			if (! (CertUtil.checkPasswordRule(password) && CertUtil.checkPasswordRule(confirmPassword))) {
				result.add("5");
				return result;
			}
			if (! password.equals(confirmPassword)) {
				result.add("4");
				return result;
			}	
			if (! EchelonStateManager.isRSAPriKeyInjected(instance)) {
				rsaInfo = generateRSAInfo(instance);
				// Fill RSAInfo 
				rsaInfo.setPassword(confirmPassword);
				// The password field was also set from confirmPassword; the equality check above
				// makes the two values the same.
				rsaInfo.setConfirmPassword(confirmPassword);
				rsaInfo.setPrivateKey(key);
				iCipherRSA = new ICipherRSA();
				boolean isSuccess = iCipherRSA.injectPrivateKey(instance, CCM256, password, key);
				// Set result 
				if (isSuccess) {
					result.add("0");
				} else {
					result.add("3");
				}
			} else {
				result.add("8");
			}
		} catch (InvalidKeyException ike) {
			result.add("2");
		} catch (InvalidAlgorithmParameterException iape) {
			result.add("2");
		} catch (NoSuchAlgorithmException nsae) {
			result.add("2");
		} catch (BadPaddingException bpe) {
			result.add("2");
		} catch (InitialVectorException ive) {
			result.add("2");
		}
		return result;
	}
	
	/**
	 * Same flow as the private-key case without password checks; "9" means the state manager
	 * already reports a public key for the instance.
	 */
	public List<String> injectPublicKey(String instance, byte[] key) {
		List<String> result = new ArrayList<String>();
		RSAInfo rsaInfo = null;
		ICipherRSA iCipherRSA = null;
		// Store public key information
		try {
			if (! EchelonStateManager.isRSAPubKeyInjected(instance)) {
				rsaInfo = generateRSAInfo(instance);
				// Fill RSAInfo 
				rsaInfo.setPublicKey(key);
				iCipherRSA = new ICipherRSA();
				boolean isSuccess = iCipherRSA.injectPublicKey(
						instance, CCM256, key);
				// Set result 
				if (isSuccess) {
					result.add("0");
				} else {
					result.add("3");
				}
			} else {
				result.add("9");
			}
		} catch (InvalidKeyException ike) {
			result.add("2");
		} catch (InvalidAlgorithmParameterException iape) {
			result.add("2");
		} catch (NoSuchAlgorithmException nsae) {
			result.add("2");
		} catch (BadPaddingException bpe) {
			result.add("2");
		} catch (InitialVectorException ive) {
			result.add("2");
		}
		return result;
	}

	/**
	 * Any exception prints a stack trace and yields null. If getICipherRSA throws, iCipherRSA
	 * stays null and closeICipherRSA adds nothing to the pool.
	 */
	public byte[] encrypt(String instance, byte[] data) {
		ICipherRSA iCipherRSA = null;
		byte[] result = null;
		try {
			// get ICipherRSA 
			iCipherRSA = getICipherRSA(instance);
			if (iCipherRSA != null) {
				result = iCipherRSA.encrypt(instance, data);
			} else {
				result = data;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null; // Exception occurs!!
		} finally {
			// return ICipherRSA to the pool
			closeICipherRSA(instance, iCipherRSA);
		}
		return result;
	}
	
	/**
	 * Every caught exception type gives null without logging, unlike encrypt; the borrowed cipher
	 * goes back to the pool the same way.
	 */
	public byte[] decrypt(String instance, byte[] data) {
		ICipherRSA iCipherRSA = null;
		byte[] result = null;
		try {
			// get ICipherRSA
			iCipherRSA = getICipherRSA(instance);
			// decryption
			if (iCipherRSA != null) {
				result = iCipherRSA.decrypt(instance, data);
			} else {
				result = data;
			}
		} catch (KeyNotInjectedException e) {
			result = null; // Exception occurs!!
		} catch (IllegalStateException e) {
			result = null; // IllegalStateException occurs!!
		} catch (IllegalBlockSizeException e) {
			result = null; // IllegalBlockSizeException occurs!!
		} catch (BadPaddingException e) {
			result = null; // BadPaddingException occurs!!
		} catch (Exception e) {
			result = null; // Exception occurs!!
		} finally {
			// return ICipherRSA to the pool
			closeICipherRSA(instance, iCipherRSA);
		}
		return result;
	}

	/**
	 * Under the pool lock, resets and removes every idle cipher, then empties the map. Ciphers
	 * borrowed at that moment are not in any list, so they are not reset; closeICipherRSA later
	 * puts them back into a newly created list.
	 */
	public void resetKey() {
		Enumeration<String> keys = null;
		ArrayList<ICipherRSA> arraylist = null;
		ICipherRSA iCipherRSA = null;
		String key = null;
		// Sync
		synchronized(repository) {
			keys = repository.keys();
			while(keys.hasMoreElements()) {
				key = keys.nextElement();
				arraylist = repository.get(key);
				for(int i = arraylist.size() - 1; i>=0; i--) {
					iCipherRSA = arraylist.remove(i);
					if (iCipherRSA != null) {
						iCipherRSA.resetKey();
					}
				}
			}
			repository.clear();
		}
	}
	
	/**
	 * Get-or-create. The same RSAInfo object is returned for a name each time, so values set
	 * during injection are seen later by getICipherRSA.
	 */
	private RSAInfo generateRSAInfo(String instance) {
		RSAInfo result = null;
		if (repInfo.containsKey(instance)) {
			result = repInfo.get(instance);
		} else {
			result = new RSAInfo(instance);
			repInfo.put(instance, result);
		}
		return result;
	}
	
	/**
	 * Takes the first idle cipher, or builds one that receives the private key only when a
	 * password was stored and always receives the stored public key. Building and injecting happen
	 * inside the lock, so concurrent callers wait while a new cipher is built.
	 */
	private ICipherRSA getICipherRSA(String instance)
	throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, BadPaddingException,
	InitialVectorException {
		ArrayList<ICipherRSA> arraylist = null;
		ICipherRSA result = null;
		RSAInfo rsaInfo = null;
		synchronized(repository) {
			if (repository.containsKey(instance)) {
				arraylist = repository.get(instance);
			} else {
				arraylist = new ArrayList<ICipherRSA>();
				repository.put(instance, arraylist);
			}
			rsaInfo = generateRSAInfo(instance);
			if (arraylist.size() > 0) {
				result = arraylist.remove(0);
			} else {
				result = new ICipherRSA();
				if (rsaInfo.getPassword() != null) {
					result.injectPrivateKey(instance, CCM256, rsaInfo.getPassword(), rsaInfo.getPrivateKey());
				}
				result.injectPublicKey(instance, CCM256, rsaInfo.getPublicKey());
			}
		}
		return result;
	}
	
	/**
	 * Appends to the end while getICipherRSA takes index 0, so idle ciphers are reused in
	 * first-in, first-out order; a null cipher is ignored.
	 */
	private void closeICipherRSA(String instance, ICipherRSA iCipherRSA) {
		ArrayList<ICipherRSA> arraylist = null;
		synchronized(repository) {
			if (iCipherRSA != null) {
				if (repository.containsKey(instance)) {
					arraylist = repository.get(instance);
				} else {
					arraylist = new ArrayList<ICipherRSA>();
					repository.put(instance, arraylist);
				}
				arraylist.add(iCipherRSA);
			}
		}
		
	}
}
