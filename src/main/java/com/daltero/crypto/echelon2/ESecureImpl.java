package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.DERValue;
import com.daltero.crypto.echelon.DERWriter;
import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto.echelon.HexUtil;
import com.daltero.crypto.echelon.IOUtil;
import com.daltero.crypto2.cipher.InitialVectorException;
import com.daltero.crypto2.cipher.KeyGenerator;
import com.daltero.crypto2.cipher.SecretKeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class ESecureImpl implements ESecure, ECryptoConstants, ECipherInterface {
	
	/**
	 * Singleton Instance
	 */
	private static ESecureImpl instance = null;
	/**
	 * Lock Object for Singleton Creation
	 */
	private static Object object = new Object();
	public static ESecure getInstance() {
		// init runs inside the lock, so no other thread can obtain the instance before init has
		// finished.
		synchronized(object) {
			if(instance==null) {
				instance = new ESecureImpl();
				instance.init();
			}
		}
		return instance;
	}
	
	/**
	 * Start Method of Object
	 */
	public void init() {}
	
	/**
	 * Create Cipher Key Manager 1
	 */
	public List createSecretKeyMng(String keyName, String masterPassword, String confirmPassword, String cipherSpec, String displayName ,String corporationName, String keyDescription, String keyClass) {
		// Result list: the first element is a status code. "0" means success, "1" missing input,
		// "5" password rule failed, "4" confirmation mismatch, and "2" any exception. On success
		// the second element is the DER-encoded certificate bytes.
		List result = new ArrayList();
		SecretKey mKey = null;
		SecretKey sKey = null;
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		ByteArrayOutputStream bos = null;
		List bl = null;
		List cl = null;
		DERValue derValue = null;
		byte[] encrypt = null;
		byte[] mac = null;
		byte[] macKey = null;
		/*** 1.1. Input Parameter Check ***/
		if(keyName==null || keyName.trim().equals("")
		|| masterPassword==null || confirmPassword==null || cipherSpec==null || displayName==null || corporationName==null || keyDescription==null || keyClass==null) {
			// keyName must be non-blank. The other text fields may be empty but not null.
			result.add("1");
			return result;
		}
		/*** 1.2. Check About Password Rule ***/
		if(!CertUtil.checkPasswordRule(masterPassword) || !CertUtil.checkPasswordRule(confirmPassword)) {
			result.add("5");
			return result;
		}
		/*** 1.3. Is It Correct Confirm Password?  */
		if(!masterPassword.equals(confirmPassword)) {
			result.add("4");
			return result;
		}
		// The state manager is switched only after all input checks pass. The finally block always
		// calls setApproval, even when an exception is caught and the method returns early.
		try {
			/*** 2.1. Begin Company Certificate Manage Operations  */
			EchelonStateManager.setGeneral(keyName);
			/*** 2.2. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			// This CMAC object is built from the master password. Its MAC key ends up in section 0
			// of the certificate, where readers load it with setMacKey.
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 2.3. Create Master Key and Secret Key  */
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			sKey = EKeyGenerator.createSecretKey(cipherInfo.getKeyAlgorithm() , masterPassword, cipherInfo.getKeySize());
			/**
			 * 3. Combine Secret Key Section  
			 */
			cl = CertUtil.combineKey(keyName.getBytes(), sKey.getAlgorithm().getBytes(), sKey.getEncoded(), cipherSpec.getBytes(), displayName.getBytes(), DateUtil.getCurrentDate().getBytes());
			// 48 is the DER tag byte 0x30 for a SEQUENCE, so the six key fields are wrapped as one
			// sequence before they are encrypted with the master key.
			derValue = new DERValue(48, cl);
			/**
			 * 4.Combine Certificate Section 
			 */
			/*** 4.1 Encrypt Section with Master Key  */
			encrypt = ICipherBlock.encrypt(mKey, cipherInfo.getAlgorithm(), derValue.getEncoded());
			/*** 4.2 Generate Message Digest */
			mac = eCipherCMac.mac(encrypt);
			// The MAC is computed over the ciphertext rather than the plain key section, so a
			// reader can check integrity before decrypting.
			macKey = eCipherCMac.getMacKey().getEncoded();
			/*** 4.3 Combined All Certificate Section */
			bl = CertUtil.combineCert(macKey, mac, encrypt, corporationName.getBytes(), keyDescription.getBytes(), keyClass.getBytes(), DateUtil.getCurrentDate().getBytes());
			// Certificate section order is MAC key, MAC, encrypted key section, corporation,
			// description, class, date. separateCert callers read these by position. The date is
			// fetched again here, so it may differ from the one inside the key section.
			derValue = new DERValue(48, bl);
			bos = new ByteArrayOutputStream();
			DERWriter.write(bos, derValue);
			/*** 5. Return Normal Result  */
			result.add("0");
			result.add(bos.toByteArray());
		}catch(Exception e) {
			/*** 6. Return Fatal Exception  */
			result.add("2");
			e.printStackTrace();
			return result;
		}finally {
			/*** 7. Clear Key  */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			if(sKey!=null && sKey.getEncoded()!=null)
				Arrays.fill(sKey.getEncoded(), (byte)0x00);
			/*** 8. Approval This Object  */
			EchelonStateManager.setApproval(keyName);
			IOUtil.closeQuietly(bos);
		}
		return result;
	}
	/**
	 * Insert Cipher Key Manager
	 */
	public List<String> insertSecretKeyMng(String targetName ,String masterPassword, byte[] certBuffer, String cipherSpec) {
		// Codes: "0" registered, "1" missing input, "5" password rule, "3" MAC mismatch or bad
		// padding, "4" invalid key, "7" manager already present, "2" other caught failures.
		List<String> result = new ArrayList<String>();
		int idx = 0;
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		SecretKey mKey = null;
		boolean verify = false;
		byte[] certBody = null;
		byte[] certMacKey = null;
		byte[] certBody2 = null;
		byte[] certKeyName = null;
		byte[] certSecretKeyCipherName = null;
		byte[] certSecretKeyBody = null;
		byte[][] cert = null;
		byte[][] secretKey = null;
		/*** 1. Input Parameter Check  */
		if(targetName==null || certBuffer==null || masterPassword==null || cipherSpec==null) {
			result.add("1");
			return result;
		}
		/*** 2. Password Rule Check  */
		if(!CertUtil.checkPasswordRule(masterPassword)) {
			result.add("5");
			return result;
		}
		try {
			/*** 1.1. Begin Company Certificate Manage Operations  */
			EchelonStateManager.setGeneral(targetName);
			/*** 1.2. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 1.3. Create Master Key ***/
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			/**
			* 2. Seperate Certificate Section  
			*/
			cert = CertUtil.separateCert(certBuffer);
			// Sections are read by position. Section 0 is the MAC key, section 1 is passed to
			// verify as the expected MAC, and section 2 is the encrypted key section.
			certMacKey = cert[idx++];
			certKeyName = cert[idx++];
			certBody2 = cert[idx++];
			/** 2.1 Set Message Digest Key  */
			eCipherCMac.setMacKey(certMacKey, CMAC_KEY_SPEC);
			/** 2.2 Verify Signature  */
			verify = eCipherCMac.verify(certBody2, certKeyName);
			/** 2.3 Check Integrity  */
			if(!verify) {
				result.add("3");
				return result;
			}
			/*** 3. Decrypt Certificate Section  */
			certBody = ICipherBlock.decrypt(mKey, cipherInfo.getAlgorithm(), certBody2);
			/**
			 *  4. Seperate Secret Key  
			 */
			idx = 0;
			// Only the first three key-section fields are used. The key is registered under the
			// name stored in the certificate, not under targetName.
			secretKey = CertUtil.separateKey(certBody);
			certKeyName = secretKey[idx++];
			certSecretKeyCipherName = secretKey[idx++];
			certSecretKeyBody = secretKey[idx++];
			/*** 4.1 Put a Key Manager  */
			if(!ECipherManager.getInstance().exists(targetName, "ECHELON_MANAGER")) {
				/*** 4.2 Create Algorithm Information  */
				ECipherManager.getInstance().getCipherBlockE(targetName, new String(certKeyName), certSecretKeyBody, masterPassword, cipherInfo);
				/*** 4.3 Get Decrypter for Engine  ***/
				ECipherManager.getInstance().getCipherBlockD(targetName, new String(certKeyName), certSecretKeyBody, masterPassword, cipherInfo);
				// The injected flag is set only after both the encrypt and decrypt blocks are
				// registered with the same key data.
				EchelonStateManager.setSecretKeyInjected(targetName, true);
				/*** 4.3 Return Normal  */
				result.add("0");
			}else {
				// Reached when the target already has an ECHELON_MANAGER entry. Nothing is
				// registered, and the result is "7".
				result.add("7");
			}
		}catch(InvalidKeyException ike) {
			result.add("4");
			return result;
		}catch(BadPaddingException bpe) {
			result.add("3");
			return result;
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
			return result;
		}catch(InitialVectorException ive) {
			result.add("2");
			return result;
		}catch(EOFException eofe) {
			result.add("2");
			return result;
		}catch(IOException ioe) {
			result.add("2");
			return result;
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
			return result;
		}finally {
			/*** Memory Clear */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			/*** 4.3 Inactive Changes Mode and Input to Stand-by State  */
			EchelonStateManager.setApproval(targetName);
		}
		return result;
	}
	
	/**
	 * Select Cipher Key Manager
	 */
	public List<String> selectSecretKeyMng(String targetName ,String masterPassword, byte[] certBuffer, String cipherSpec) {
		// On success the list is "0", cipher spec, corporation, description, display name.
		// Otherwise it holds a single code: "1", "5", "3" for MAC mismatch or bad padding, or "2".
		List<String> result = new ArrayList<String>();
		/**
		 * 1. Set About Information Section
		 */
		int idx = 0;	// Section Counter
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		SecretKey mKey = null;
		byte[] certBody = null;
		byte[] certMacKey = null;
		byte[] certBody2 = null;		// Encrypted
		byte[] certMac = null;	    // Not Encrypted
		byte[] certA1CorpName = null;	// Not Encrypted
		byte[] certA2Desc = null;		// Not Encrypted
		byte[] certA1Spec = null;
		byte[] certA2DispName = null;
		byte[][] cert = null;
		byte[][] secretKey = null;
		boolean verify = false;
		/*** 1. Input Parameter Check  */
		if(targetName==null || certBuffer==null || masterPassword==null || cipherSpec==null) {
			result.add("1");
			return result;
		}
		/*** 2. Password Rule Check  */
		if(!CertUtil.checkPasswordRule(masterPassword)) {
			result.add("5");
			return result;
		}
		try {
			/*** 1.1. Begin Company Certificate Manage Operations  */
			EchelonStateManager.setGeneral(targetName);
			/*** 1.2. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 1.3. Create Master Key ***/
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			/**
			* 2. Seperate Certificate Section  
			*/
			cert = CertUtil.separateCert(certBuffer);
			certMacKey = cert[idx++];
			certMac = cert[idx++];
			certBody2 = cert[idx++];
			// Sections 3 and 4 are plain text and need no decryption, but they are returned only
			// after the MAC check passes.
			certA1CorpName = cert[idx++];
			certA2Desc = cert[idx++];
			/** 2.1 Set Message Digest Key  */
			eCipherCMac.setMacKey(certMacKey, CMAC_KEY_SPEC);
			/** 2.2 Verify Signature  */
			verify = eCipherCMac.verify(certBody2, certMac);
			/** 2.3 Check Integrity  */
			if(!verify) {
				result.add("3");
				return result;
			}
			/*** 3. Decrypt Certificate Section  */
			certBody = ICipherBlock.decrypt(mKey, cipherInfo.getAlgorithm(), certBody2);
			/**
			 *  4. Seperate Secret Key  
			 */
			idx = 0;
			secretKey = CertUtil.separateKey(certBody);
			/*** Skip Key Name, Algorithm and Secret Key  */
			idx++;
			// Key name, algorithm and key bytes are skipped, so the secret key itself is never
			// placed in the result.
			idx++;
			idx++;
			certA1Spec = secretKey[idx++];
			certA2DispName = secretKey[idx++];
			/*** 4.3 Return Normal  */
			result.add("0");
			result.add(new String(certA1Spec));
			result.add(new String(certA1CorpName));
			result.add(new String(certA2Desc));
			result.add(new String(certA2DispName));
		}catch(BadPaddingException bpe) {
			result.add("3");
		}catch(InvalidKeyException ike) {
			result.add("2");
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
		}catch(IOException ioe) {
			result.add("2");
		}catch(InitialVectorException ie) {
			result.add("2");
		}finally {
			/*** Memory Clear */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			/*** 4.3 Inactive Changes Mode and Input to Stand-by State  */
			EchelonStateManager.setApproval(targetName);
		}
		return result;
	}
	
	/**
	 * Convert Cipher Key Manager
	 */
	public List convertSecretKeyMng(String keyName, String masterPassword, String confirmPassword, String cipherSpec, String displayName, byte[] oldKey, byte[] oldIV, String corporationName, String keyDescription, String keyClass) {
		// Same status codes and result shape as createSecretKeyMng: "0" plus certificate bytes, or
		// a single code.
		List result = new ArrayList();
		SecretKey mKey = null;
		SecretKey sKey = null;
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		ByteArrayOutputStream bos = null;
		List bl = null;
		List cl = null;
		DERValue derValue = null;
		byte[] encrypt = null;
		byte[] mac = null;
		byte[] macKey = null;
		/*** 1.1. Input Parameter Check ***/
		if(keyName==null || keyName.trim().equals("")
		|| masterPassword==null || confirmPassword==null || cipherSpec==null || displayName==null || corporationName==null || keyDescription==null || keyClass==null) {
			result.add("1");
			return result;
		}
		/*** 1.2. Check About Password Rule ***/
		if(!CertUtil.checkPasswordRule(masterPassword) || !CertUtil.checkPasswordRule(confirmPassword)) {
			result.add("5");
			return result;
		}
		/*** 1.3. Is It Correct Confirm Password?  */
		if(!masterPassword.equals(confirmPassword)) {
			result.add("4");
			return result;
		}
		try {
			/*** 2.1. Begin Company Certificate Manage Operations  */
			EchelonStateManager.setGeneral(keyName);
			/*** 2.2. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 2.3. Create Master Key and Secret Key  */
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			// Unlike createSecretKeyMng, the secret key comes from oldKey and oldIV instead of
			// being generated. The certificate layout is the same.
			sKey = EKeyGenerator.convertSecretKey(cipherInfo.getKeyAlgorithm() , masterPassword, oldKey, oldIV);
			/**
			 * 3. Combine Secret Key Section  
			 */
			cl = CertUtil.combineKey(keyName.getBytes(), sKey.getAlgorithm().getBytes(), sKey.getEncoded(), cipherSpec.getBytes(), displayName.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, cl);
			/**
			 * 4.Combine Certificate Section 
			 */
			/*** 4.1 Encrypt Section with Master Key  */
			encrypt = ICipherBlock.encrypt(mKey, cipherInfo.getAlgorithm(), derValue.getEncoded());
			/*** 4.2 Generate Message Digest */
			mac = eCipherCMac.mac(encrypt);
			macKey = eCipherCMac.getMacKey().getEncoded();
			/*** 4.3 Combined All Certificate Section */
			bl = CertUtil.combineCert(macKey, mac, encrypt, corporationName.getBytes(), keyDescription.getBytes(), keyClass.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, bl);
			bos = new ByteArrayOutputStream();
			DERWriter.write(bos, derValue);
			/*** 5. Return Normal Result  */
			result.add("0");
			result.add(bos.toByteArray());
		}catch(Exception e) {
			/*** 6. Return Fatal Exception  */
			result.add("2");
			e.printStackTrace();
			return result;
		}finally {
			/*** 7. Clear Key  */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			if(sKey!=null && sKey.getEncoded()!=null)
				Arrays.fill(sKey.getEncoded(), (byte)0x00);
			/*** 8. Approval This Object  */
			EchelonStateManager.setApproval(keyName);
			IOUtil.closeQuietly(bos);
		}
		return result;
	}
	/**
	 * Create Cipher Key 2
	 */
	public List createSecretKey(String targetName, String keyMngName, String keyName, String cipherSpec, String displayName ,String corporationName, String keyDescription, String keyClass) {
		// Codes: "0" with certificate bytes, "1" blank or missing input, "6" no such manager, "4"
		// invalid key, "3" bad padding, "2" other failures. No setGeneral/setApproval pair wraps
		// this method.
		List result = new ArrayList();
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		SecretKey mKey = null;
		SecretKey sKey = null;
		ICipherBlock cipherBlock = null;
		String masterPassword = null;
		List bl = null;
		List cl = null;
		DERValue derValue = null;
		byte[] encrypt = null;
		byte[] mac = null;
		byte[] macKey = null;
		ByteArrayOutputStream bos = null;
		/*** 1.1. Input Parameter Check  */
		if(targetName==null || targetName.trim().equals("") ||  keyMngName==null || keyMngName.trim().equals("") || keyName==null || keyName.trim().equals("")
		|| cipherSpec==null || displayName==null || corporationName==null || keyDescription==null || keyClass==null) {
			result.add("1");
			return result;
		}
		/*** 1.2. Is exists CipherKey Manager?  */
		if(!ECipherManager.getInstance().exists(targetName, keyMngName)) {
			result.add("6");
			return result;
		}
		/**
		 * 2. Getting CipherBlock Object 
		 */
		cipherBlock = ECipherManager.getInstance().getCipherBlockE(targetName, keyMngName);
		// The master password comes from the registered manager's encrypt block. The new
		// certificate is therefore protected with the same master key and CMAC password as that
		// manager.
		masterPassword = cipherBlock.getPassword();
		try {
			/*** 2.1. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 2.3. Create Master Key and Secret Key  */
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			/**
			 * 3. Combine Secret Key Section  
			 */
			sKey = EKeyGenerator.createSecretKey(cipherInfo.getKeyAlgorithm() , masterPassword, cipherInfo.getKeySize());
			/**
			 * 4.Combine Certificate Section 
			 */
			/*** 4.1 Combine Key  */
			cl = CertUtil.combineKey(keyName.getBytes(), sKey.getAlgorithm().getBytes(), sKey.getEncoded(), cipherSpec.getBytes(), displayName.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, cl);
			/*** 4.2 Encrypt Section with Master Key  */
			encrypt = ICipherBlock.encrypt(mKey, cipherInfo.getAlgorithm(), derValue.getEncoded());
			/*** 4.3 Generate Message Digest */
			mac = eCipherCMac.mac(encrypt);
			macKey = eCipherCMac.getMacKey().getEncoded();
			/*** 4.4 Combined All Certificate Section */
			bl = CertUtil.combineCert(macKey, mac, encrypt, corporationName.getBytes(), keyDescription.getBytes(), keyClass.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, bl);
			bos = new ByteArrayOutputStream();
			DERWriter.write(bos, derValue);
			/*** 5. Return Normal Result  */
			result.add("0");
			result.add(bos.toByteArray());
		}catch(InvalidKeyException ike) {
			result.add("4");
			return result;
		}catch(BadPaddingException bpe) {
			result.add("3");
			return result;
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
			return result;
		}catch(InitialVectorException ive) {
			result.add("2");
			return result;
		}catch(EOFException eofe) {
			result.add("2");
			return result;
		}catch(IOException ioe) {
			result.add("2");
			return result;
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
			return result;
		}catch(Exception e) {
			result.add("2");
			return result;
		}finally {
			/*** 6. Clear Key  */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			if(sKey!=null && sKey.getEncoded()!=null)
				Arrays.fill(sKey.getEncoded(), (byte)0x00);
			IOUtil.closeQuietly(bos);
		}
		return result;
	}
	
	/**
	 * Convert Cipher Key 2
	 */
	public List convertSecretKey(String targetName, String keyMngName, String keyName, String cipherSpec, String displayName, byte[] oldKey, byte[] oldIV, String corporationName, String keyDescription, String keyClass) {
		// Same status codes as createSecretKey, including "6" when keyMngName is not registered
		// for targetName.
		List result = new ArrayList();
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		SecretKey mKey = null;
		SecretKey sKey = null;
		ICipherBlock cipherBlock = null;
		String masterPassword = null;
		List bl = null;
		List cl = null;
		DERValue derValue = null;
		byte[] encrypt = null;
		byte[] mac = null;
		byte[] macKey = null;
		ByteArrayOutputStream bos = null;
		/*** 1.1. Input Parameter Check  */
		if(targetName==null || targetName.trim().equals("") ||  keyMngName==null || keyMngName.trim().equals("") || keyName==null || keyName.trim().equals("")
			|| cipherSpec==null || displayName==null || corporationName==null || keyDescription==null || keyClass==null) {
				result.add("1");
				return result;
		}
		/*** 1.2. Is exists CipherKey Manager?  */
		if(!ECipherManager.getInstance().exists(targetName, keyMngName)) {
		result.add("6");
		return result;
		}
		/**
		 * 2. Getting CipherBlock Object 
		 */
		cipherBlock = ECipherManager.getInstance().getCipherBlockE(targetName, keyMngName);
		// The master password is taken from the registered manager, as in createSecretKey. Only
		// the key source differs: the key is converted from oldKey and oldIV.
		masterPassword = cipherBlock.getPassword();
		try {
			/*** 2.1. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 2.3. Create Master Key and Secret Key  */
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			/**
			 * 3. Combine Secret Key Section  
			 */
			sKey = EKeyGenerator.convertSecretKey(cipherInfo.getKeyAlgorithm() , masterPassword, oldKey, oldIV);
			/**
			 * 4.Combine Certificate Section 
			 */
			/*** 4.1 Combine Key  */
			cl = CertUtil.combineKey(keyName.getBytes(), sKey.getAlgorithm().getBytes(), sKey.getEncoded(), cipherSpec.getBytes(), displayName.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, cl);
			/*** 4.2 Encrypt Section with Master Key  */
			encrypt = ICipherBlock.encrypt(mKey, cipherInfo.getAlgorithm(), derValue.getEncoded());
			/*** 4.3 Generate Message Digest */
			mac = eCipherCMac.mac(encrypt);
			macKey = eCipherCMac.getMacKey().getEncoded();
			/*** 4.4 Combined All Certificate Section */
			bl = CertUtil.combineCert(macKey, mac, encrypt, corporationName.getBytes(), keyDescription.getBytes(), keyClass.getBytes(), DateUtil.getCurrentDate().getBytes());
			derValue = new DERValue(48, bl);
			bos = new ByteArrayOutputStream();
			DERWriter.write(bos, derValue);
			/*** 5. Return Normal Result  */
			result.add("0");
			result.add(bos.toByteArray());
		}catch(InvalidKeyException ike) {
			result.add("4");
			return result;
		}catch(BadPaddingException bpe) {
			result.add("3");
			return result;
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
			return result;
		}catch(InitialVectorException ive) {
			result.add("2");
			return result;
		}catch(EOFException eofe) {
			result.add("2");
			return result;
		}catch(IOException ioe) {
			result.add("2");
			return result;
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
			return result;
		}catch(Exception e) {
			result.add("2");
			return result;
		}finally {
		/*** 6. Clear Key  */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
			if(sKey!=null && sKey.getEncoded()!=null)
				Arrays.fill(sKey.getEncoded(), (byte)0x00);
			IOUtil.closeQuietly(bos);
		}
		return result;
	}
	
	
	/**
	 * Insert Cipher Key
	 * 
	 * Decrypts the Secret Key Certificate using the Key Manager Password
	 * and registers the Secret Key.
	 * @param targetName is a unique target name
	 * @param keyMngName is a key manager name
	 * @param certBuffer is a secret key certificate
	 * @param cipherSpec is a cipher specification
	 */
	public List<String> insertSecretKey(String targetName, String keyMngName, byte[] certBuffer, String cipherSpec) {
		/*** return describe */
		List<String> result = new ArrayList<String>();
		// Codes: "0" registered, "1" missing input, "6" no such manager or no ECHELON_MANAGER
		// entry, "3" MAC mismatch, "2" for every caught exception, including bad padding.
		AlgorithmInfo cipherInfo = null;
		ICipherCMac eCipherCMac = null;
		ICipherBlock cipherBlock =  null;
		String masterPassword = null;
		SecretKey mKey = null;
		boolean verify = false;
		byte[] certBody = null;
		byte[] certMacKey = null;
		byte[] certBody2 = null;		// Encrypted
		byte[] certMac = null;
		byte[] certA1KeyName = null;
		byte[] certA1Algo = null;
		byte[] certA1SKeyData = null;
		byte[] certA1Spec = null;
		byte[][] cert = null;
		byte[][] secretKey = null;
		/*** Section Counter */
		int idx = 0;
		/*** 1. Input Parameter Check  */
		if(targetName==null || certBuffer==null || keyMngName==null || cipherSpec==null) {
			result.add("1");
			return result;
		}
		/**
		 * 2. Is exists CipherKey Manager?  
		 */
		if(!ECipherManager.getInstance().exists(targetName, keyMngName)) {
			result.add("6");
			return result;
		}
		/**
		 * 3. Getting CipherBlock Object 
		 */
		cipherBlock = ECipherManager.getInstance().getCipherBlockE(targetName, keyMngName);
		// The certificate must have been made with this manager's password, because both the
		// master key and the CMAC object derive from it.
		masterPassword = cipherBlock.getPassword();
		try {
			/*** 3.1. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			eCipherCMac = new ICipherCMac(masterPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 3.2. Create Master Key ***/
			mKey = EKeyGenerator.createMasterKey(masterPassword);
			/**
			 * 4. Seperate Certificate Section  
			 */
			cert = CertUtil.separateCert(certBuffer);
			certMacKey = cert[idx++];
			certMac = cert[idx++];
			certBody2 = cert[idx++];
			/*** 4.1 Set Message Digest Key  */
			eCipherCMac.setMacKey(certMacKey, CMAC_KEY_SPEC);
			/*** 4.2 Verify Signature  */
			verify = eCipherCMac.verify(certBody2, certMac);
			/*** 4.3 Check Integrity  */
			if(!verify) {
				result.add("3");
				return result;
			}
			/**
			 * 5. Decrypt Certificate Section  
			 */
			certBody = ICipherBlock.decrypt(mKey, cipherInfo.getAlgorithm(), certBody2);
			/**
			 *  6. Seperate Secret Key  
			 */
			idx = 0;
			// Only name, algorithm, key bytes and spec are read. The display name and date in
			// entries 4 and 5 are ignored.
			secretKey = CertUtil.separateKey(certBody);
			certA1KeyName = secretKey[idx++];
			certA1Algo = secretKey[idx++];
			certA1SKeyData = secretKey[idx++];
			certA1Spec = secretKey[idx++];
			/**
			 *  7. Register to Cipher Key Manager Section  
			 */
			if(ECipherManager.getInstance().exists(targetName, "ECHELON_MANAGER")) {
				/*** 7.1 Create Algorithm Information  */
				ECipherManager.getInstance().getCipherBlockE(targetName, new String(certA1KeyName), certA1SKeyData, masterPassword, cipherInfo);
				/*** 7.2 Get Decrypter for Engine  ***/
				ECipherManager.getInstance().getCipherBlockD(targetName, new String(certA1KeyName), certA1SKeyData, masterPassword, cipherInfo);

				/*** 7.4 Return Normal  */
				result.add("0");
			}else {
				// Uses the same code "6" as a missing keyMngName, so callers cannot tell the two
				// cases apart.
				result.add("6");
			}
		}catch(IOException ioe) {
			result.add("2");
			return result;
		}catch(InvalidKeyException ike) {
			result.add("2");
			return result;
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
			return result;
		}catch(InitialVectorException ive) {
			result.add("2");
			return result;
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
			return result;
		}catch(BadPaddingException bpe) {
			result.add("2");
			return result;
		}finally {
			/*** 4.3 Clear Master Key  */
			if(mKey!=null && mKey.getEncoded()!=null)
				Arrays.fill(mKey.getEncoded(), (byte)0x00);
		}
		return result;
	}
	
	/**
	 * Change Password
	 * 
	 * 1. Verify Signature or Check Integrity
	 * 2. Decrypt Secret Key Certificate
	 * 3. Change Password 
	 * 4. Encrypt and Sign Secret Key Certificate
	 */
	public List<String> changePassword(String targetName, String oldPassword, String newPassword, String confirmPassword, String cipherSpec, byte[] certBuffer, String corporationName, String keyDescription, String keyClass) {
		// On success the list is "0" plus the new certificate bytes. Otherwise it holds a single
		// code: "1", "5", "4" new/confirm mismatch, "3" old MAC mismatch, or "2".
		List result = new ArrayList();
		AlgorithmInfo cipherInfo = null;
		ICipherCMac oldECipherCMac = null;
		ICipherCMac newECipherCMac = null;
		SecretKey oldMKey = null;
		SecretKey newMKey = null;
		SecretKey oldSKey = null;
		byte[][] oldSKeyCert = null;
		byte[][] cert = null;
		byte[] oldSKey2 = null;
		byte[] mac = null;
		byte[] oldSKey3 = null;			// Encrypted with New Master Key.
		List cl = null;				// Combine Key
		List bl = null;				// Combine Certificate	
		DERValue derValue = null;
		ByteArrayOutputStream bos = null;
		/*** 1. Input Parameter Check  */
		if(certBuffer==null || oldPassword==null || newPassword==null || confirmPassword==null || cipherSpec==null || corporationName==null || keyDescription==null || keyClass==null) {
			result.add("1");
			return result;
		}
		/*** 2. Password Rule Check  */
		if(!CertUtil.checkPasswordRule(oldPassword) || !CertUtil.checkPasswordRule(newPassword) || !CertUtil.checkPasswordRule(confirmPassword)) {
			result.add("5");
			return result;
		}
		/*** 2.1 Do Is The Same New Password with Confirm Password  */
		if(!newPassword.equals(confirmPassword)) {
			result.add("4");
			return result;
		}
		// Unlike the manager methods, no setGeneral/setApproval pair wraps this method, and no
		// registered key is touched. Only a new certificate buffer is produced.
		try {
			/*** 3.1. Get Algorithm Information  */
			cipherInfo = ECipherFactory.getAlgorithmInfo(cipherSpec);
			// Two CMAC objects are needed: the old one checks the existing MAC, and the new one
			// signs the rebuilt body.
			oldECipherCMac = new ICipherCMac(oldPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			newECipherCMac = new ICipherCMac(newPassword, CMAC_KEY_SIZE, CMAC_KEY_SPEC);
			/*** 3.2. Create Old Master Key  */
			oldMKey = EKeyGenerator.createMasterKey(oldPassword);
			/*** 3.3. Create New Master Key  */
			newMKey = EKeyGenerator.createMasterKey(newPassword);
			/**
			 * 4. Seperate Certificate Section  
			 */
			cert = CertUtil.separateCert(certBuffer);
			// Sections 3 to 5 are replaced before verification. This does not affect the MAC
			// check, because the MAC covers only the encrypted body in section 2, so the new
			// corporation, description and class values go into the rebuilt certificate.
			cert[3] = corporationName.getBytes();
			cert[4] = keyDescription.getBytes();
			cert[5] = keyClass.getBytes();
			/*** 4.1 Set Message Digest Key  */
			oldECipherCMac.setMacKey(cert[0], CMAC_KEY_SPEC);
			// Section 0 holds the MAC key and section 1 the MAC over section 2. Verifying with the
			// old password's CMAC object happens before any decryption, so a changed body returns
			// "3" without being decrypted.
			if(oldECipherCMac.verify(cert[2], cert[1])) {
				/**
				 * 5. Decrypte Certificate and Seperate Secret Key Section
				 */
				oldSKey2 = ICipherBlock.decrypt(oldMKey, cipherInfo.getAlgorithm(), cert[2]);
				// The key section comes back in combineKey order: key name, algorithm name, raw
				// key bytes, cipher spec, display name, date. Index 1 names the algorithm for the
				// SecretKeySpec, and index 2 holds the key.
				oldSKeyCert = CertUtil.separateKey(oldSKey2);
				/*** 5.1 Get Secret Key Object 
				 * for New Password Change   
				 */
				oldSKey = new SecretKeySpec(oldSKeyCert[2], new String(oldSKeyCert[1]));
				oldSKey = EKeyGenerator.changePassword(oldPassword, newPassword, oldSKey);
				// Only the key bytes are replaced. The name, algorithm, spec, display name and
				// original date in entries 0, 1, 3, 4 and 5 carry over unchanged into the new key
				// section.
				oldSKeyCert[2] = oldSKey.getEncoded();
				
				/**
				 * 6. Combine Secret Key Certificate Section 
				 */
				cl = CertUtil.combineKey(oldSKeyCert[0], oldSKeyCert[1], oldSKeyCert[2], oldSKeyCert[3], oldSKeyCert[4], oldSKeyCert[5]);
				derValue = new DERValue(48, cl);
				
				/**
				 * 7. Encrypt Secret Key Certificate Section 
				 */
				/*** 7.1 Generate Message Digest Key  */
				cert[0] = newECipherCMac.getMacKey().getEncoded();
				/*** 7.2 Encrypt Secret Key  */
				oldSKey3 = ICipherBlock.encrypt(newMKey, cipherInfo.getAlgorithm(), derValue.getEncoded());
				/*** 7.3 Generate Certificate Message Digest */
				mac = newECipherCMac.mac(oldSKey3);
				
				/**
				 * 8. Combie Secret Key Section  
				 */
				bl = CertUtil.combineCert(cert[0], mac, oldSKey3, cert[3], cert[4], cert[5], cert[6]);
				// Section 0 now holds the new password's MAC key and section 1 a MAC made with it,
				// so the rebuilt certificate verifies only under the new password. cert[6] keeps
				// the date from the input buffer.
				derValue = new DERValue(48, bl);
				bos = new ByteArrayOutputStream();
				DERWriter.write(bos, derValue);
				/**
				 * 9. Return Normal Section  
				 */
				result.add("0");
				result.add(bos.toByteArray());
			}else {
				result.add("3");
				return result;
			}
		}catch(IOException ioe) {
			result.add("2");
			return result;
		}catch(InvalidKeyException ike) {
			result.add("2");
			return result;
		}catch(InvalidAlgorithmParameterException iape) {
			result.add("2");
			return result;
		}catch(BadPaddingException bpe) {
			result.add("2");
			return result;
		}catch(InitialVectorException ive) {
			result.add("2");
			return result;
		}catch(NoSuchAlgorithmException nsae) {
			result.add("2");
			return result;
		}finally {
			/*** 9. Clear Old Master Key  */
			if(oldMKey!=null && oldMKey.getEncoded()!=null)
				Arrays.fill(oldMKey.getEncoded(), (byte)0x00);
			/*** 10. Clear New Master Key  */
			if(newMKey!=null && newMKey.getEncoded()!=null)
				Arrays.fill(newMKey.getEncoded(), (byte)0x00);
		}
		return result;
	}
	
	
	/**
	 * Exist Cipher Key
	 */
	public boolean exist(String targetName, String keyMngName) {
		return ECipherManager.getInstance().exists(targetName, keyMngName);
	}
	
	/**
	 * Self Run Diagnostic Test
	 */
	public boolean selfTest(String targetName) {
		return new SelfTest().selfTest(targetName);
	}
	

	/**
	 * Reference Target ID/Password and Destory that Cipher Block and Object.
	 * 
	 * @param targetName is a unique target name
	 * @param keyMngName is a Algorithm information name 
	 */
	public void resetSecretKey(String targetName, String keyMngName) {
		// Both the encrypt and decrypt blocks are reset before the injected flag is cleared, so
		// the flag never reports a key that is already gone.
		ECipherManager.getInstance().resetE(targetName, keyMngName);
		ECipherManager.getInstance().resetD(targetName, keyMngName);
		EchelonStateManager.setSecretKeyInjected(targetName, false);
	}

	/**
	 * Reference Target ID/Password and Destory that Cipher Block and Object.
	 * 
	 * @param targetName is a unique target name
	 */
	public void resetSecretKey(String targetName) {
		ECipherManager.getInstance().resetSecretKey(targetName);
		EchelonStateManager.setSecretKeyInjected(targetName, false);
	}
	
	/**
	 * Reference Target ID/Password and Destory that Cipher Block and Object.
	 */
	public void resetSecretKey() {
		ECipherManager.getInstance().resetSecretKey();
		// The all-targets reset clears the injected flag only for the name "ECHELON".
		EchelonStateManager.setSecretKeyInjected("ECHELON", false);
	}
	
	/**
	 * Get Secret Key
	 * 
	 * @param targetName is a unique target name
	 * @param keyMngName is a Algorithm information name 
	 * @return secret key as String[]
	 */
	public String[] getSecretKey(String targetName, String keyMngName) {
		ICipherBlock cipherBlock = null;
		SecretKey sKey = null;
		String result[] = null;
		byte[][] keyIV = null;
		byte[] password = null;
		try {
			// Returns three entries: hex key, hex IV, cipher spec. An empty array means no block
			// is registered or some step threw.
			cipherBlock = ECipherManager.getInstance().getCipherBlockE(targetName, keyMngName);
			if(cipherBlock!=null) {
				password = cipherBlock.getPasswordAsBytes();
				sKey = cipherBlock.getSecretKey();
				// Index 0 is rendered as the key and index 1 as the IV.
				keyIV = SecretKeyUtil.getKey(password, sKey);
				result = new String[3];
				result[0] = HexUtil.bytesToHex(keyIV[0]);
				result[1] = HexUtil.bytesToHex(keyIV[1]);
				result[2] = cipherBlock.getAlgorithmInfo().getSpec();
			}else {
				result = new String[0];
			}
		}catch(Exception e) {
			e.printStackTrace();
			result =  new String[0];
		}
		return result;
	}
	
	/**
	* Get Algorithm
	* 
	* @param targetName is a unique target name
	* @param keyMngName is a Algorithm information name
	* @return algorithm as String
	*/
	public String getAlgorithm(String targetName, String keyMngName) {
	String algo = null;
	ICipherBlock e = null;
	e = ECipherManager.getInstance().getCipherBlockE(targetName, keyMngName);
	// When no encrypt block is registered, a fixed message is returned instead of null.
	if(e!=null) 
	  algo = e.getAlgorithmInfo().getAlgorithm();
	else
	  algo = "No setting Algorithm.";
	return algo;
	}
	
	/**
	 * Set Secret Key
	 * 
	 * @param targetName is a unique target name
	 * @param keyMngName is a Algorithm information name 
	 * @param secretKey is a sercet key as String[]
	 */
	public void setSecretKey(String targetName, String keyMngName, String[] secretKey) {
		throw new RuntimeException("Not Implemented.");
	}
	
	/**
	 * Create Session Key
	 * 
	 * Not supported by this implementation.
	 */
	public byte[][] createSessionKey() {
		throw new RuntimeException("Not Implemented.");
	}
	
	/**
	 * Create Secret Key
	 * 
	 * @param algorithm is a algorithm description
	 * @param keySize is a key size
	 * @return generated session key
	 * @throws InvalidAlgorithmParameterException 
	 */
	public SecretKey createSessionKey(String algorithm, int keySize) throws InvalidAlgorithmParameterException {
		KeyGenerator keyGenerator = null;
		SecretKey sessionKey = null;
		keyGenerator = KeyGenerator.getInstance(algorithm);
		sessionKey = keyGenerator.generateKey(keySize);
		return sessionKey;
	}
	
	/**
	 * Reset Session Key
	 */
	public void resetSecretKey(SecretKey secretKey) {
		if(secretKey!=null)
			Arrays.fill(secretKey.getEncoded(), (byte)0x00);
		secretKey = null;
	}
}
