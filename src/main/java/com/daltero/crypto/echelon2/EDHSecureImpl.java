/*
 * Adapts one ICipherDH, made by a lazily created shared instance, to the EDHSecure contract.
 * createDHKey and injectDHKey check passwords before touching ICipherDH, and report the outcome as
 * a list of string codes, turning checked exceptions into "2". encrypt, decrypt and resetKey pass
 * straight through to the same ICipherDH.
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class EDHSecureImpl implements EDHSecure, ICipher, ECryptoConstants, ECipherInterface {

	private ICipherDH iCipherDH = null;

	private static EDHSecureImpl instance = null;

	private EDHSecureImpl() {
		this.iCipherDH = new ICipherDH();
	}

	public static EDHSecureImpl getInstance() {
		if (instance == null) {
			instance = new EDHSecureImpl();
		}
		return instance;
	}

	/**
	 * Codes are "1" for a null password, "5" for a CertUtil.checkPasswordRule failure and "4" for
	 * a mismatch, checked in that order.
	 */
	public List createDHKey(String path, String password, String confirmPassword) {
		List result = new ArrayList();

		if ( password == null || confirmPassword == null ) {
			result.add("1");
			return result;
		}
		else {
			if ( !CertUtil.checkPasswordRule(password) || !CertUtil.checkPasswordRule(confirmPassword) ) {
				result.add("5");
				return result;
			}
			if ( !password.equals(confirmPassword) ) {
				result.add("4");
				return result;
			}
		}
		
		try {
			// On success, the list built by ICipherDH replaces the local one.
			result = this.iCipherDH.createDHKey(path, password);
		} catch (InvalidKeyException ike) {
			// The assignment above never completed, so the list holds only "2".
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

	public List<String> injectDHKey(String path, String password, byte[] privateKey, byte[] publicKey) {
		List<String> result = new ArrayList<String>();
		
		if ( password == null ) {
			result.add("1");
			return result;
		}
		else {
			if ( !CertUtil.checkPasswordRule(password) ) {
				result.add("5");
				return result;
			}
		}
		
		try {
			// A path that already has a DH key gets "10" and is never overwritten.
			if (!EchelonStateManager.isDHKeyInjected(path)) {
				// "0" means the injection succeeded; "3" means ICipherDH reported false.
				if (this.iCipherDH.injectDHKey(path, password, privateKey, publicKey)) {
					result.add("0");
				} else {
					result.add("3");
				}
			} else {
				result.add("10");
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
	
	public byte[] encrypt(String path, byte[] text) throws InvalidKeyException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, InitialVectorException {
		byte[] result = null;
		
		// Exceptions propagate here rather than becoming null.
		result = iCipherDH.encrypt(path, text);
		
		return result;
	}

	public byte[] decrypt(String path, byte[] text) throws InvalidKeyException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, InitialVectorException  {
		byte[] result = null;
		
		result = iCipherDH.decrypt(path, text);
		
		return result;
	}

	public void resetKey() {
		// The guard keeps resetKey a no-op if no ICipherDH is set.
		if ( iCipherDH != null ) {
			iCipherDH.resetKey();
		}
	}


}
