/*
 * Builds and reads DER containers that carry a named secret key, protected either by a password or
 * by a management key, and installs such keys into the shared key store that CipherFactory returns
 * for "CIPHER_KEY". The create methods DER-encode an inner sequence of name, key, IV, spec and
 * date, then encrypt it. They MAC the ciphertext with the same key and wrap MAC, ciphertext,
 * corporation, description, type and date in an outer sequence. The insert and generate methods
 * reverse that path: verify the MAC, decrypt, then read the inner elements by position. Password
 * containers take key and IV from CertUtil.createMasterKey, while management-key containers use a
 * key already held in the store. Installing depends on the EchelonStateManager mode: a
 * password-protected container loads only in approval mode, and a management-key container loads
 * only in operation mode.
 */
package com.daltero.crypto.echelon;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most methods fetch their helpers from the factories on every call and hold no state of their
 * own, apart from the shared instance. Status strings used in result lists: "0" success, "1"
 * missing argument, "2" parse or I/O failure, "3" MAC mismatch, "4" passwords differ, "5" password
 * rule failed, "6" management key absent or wrong mode, "7" not in approval mode.
 */
final class ESecureImpl implements ESecure {

	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static ESecureImpl instance = null;
	
	public static ESecure getInstance() {
		if(instance == null) {
			instance = new ESecureImpl();
		}
		return instance;
	}

	/**
	 * 패스워드로 암호화한 SecretKeySetMng 인증서 Byte Data를 생성.
	 */
	public List createSecretKeyMng(
			String key, String password, String confirmPassword, String spec, 
			String corporation, String description, String type) {
		// On success the list holds "0" followed by the encoded container bytes; on any failure it
		// holds only one status string.
		List result = new ArrayList();
		ByteArrayOutputStream output = null;
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		List masterKeyList = null;
		List secretKeyList = null;
		List certList = new ArrayList();
		List rootList = new ArrayList();
		DERValue certValue = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		
		// Only key is rejected when blank; the other text arguments are rejected only when null,
		// so an empty corporation or description passes.
		if(key == null || key.trim().equals("") || password == null || confirmPassword == null || 
				spec == null || corporation == null || description == null || type == null) {
			result.add("1");
			return result;
		}
		
		// The rule is checked before equality, so a pair that both differs and breaks the rule
		// reports "5", not "4".
		if(!CertUtil.checkPasswordRule(password) || !CertUtil.checkPasswordRule(confirmPassword)) {
			result.add("5");
			return result;
		}
		
		if(!password.equals(confirmPassword)) {
			result.add("4");
			return result;
		}
		
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		
		/* 생성.... */
		try {
			// Element 0 of the derived list serves as both the cipher key and the MAC key, and
			// element 1 as the IV, so the same password always gives the same pair.
			masterKeyList = CertUtil.createMasterKey(password, CIPHER_KEY_SIZE);
			
			/* SecretKey 생성.... */
			secretKeyList = CertUtil.createSecretKey(CIPHER_KEY_SIZE, spec);
			// Inner order is name, key, IV, spec, date; the insert and generate methods read these
			// back purely by position, so any reordering here breaks them.
			certList.add(new DERValue(4, key.getBytes()));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(0)));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(1)));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(2)));	/* spec */
			certList.add(new DERValue(4, DateUtil.getCurrentDate()));
			certValue = new DERValue(48, certList);
			/* 암호화 */
			encryptText = eCipher.encrypt(
					(byte[])masterKeyList.get(0), 
					(byte[])masterKeyList.get(1),
					spec, 
					certValue.getEncoded());
			// Turning a null ciphertext into IOException routes it to status "2" through the catch
			// below.
			if(encryptText == null)
				throw new IOException("SecretKey Encrypt Error!");
			// The MAC covers the ciphertext only, and every reader verifies it before decrypting;
			// corporation, description, type and date in the outer sequence are not covered.
			messageCode = hMAC.mac((byte[])masterKeyList.get(0), encryptText);
			/* SecretKey 생성 완료 */
			
			rootList.add(new DERValue(4, messageCode));
			// Readers take the first element after the root as the MAC and the next as the
			// ciphertext, so these two must stay first and second; the remaining four are never
			// read back.
			rootList.add(new DERValue(4, encryptText));
			rootList.add(new DERValue(4, corporation));
			rootList.add(new DERValue(4, description));
			rootList.add(new DERValue(4, type));
			rootList.add(new DERValue(4, DateUtil.getCurrentDate()));
			certValue = new DERValue(48, rootList);
			
			/* 저장....... */
			output = new ByteArrayOutputStream();
			// The whole 48-tagged root goes into a fresh in-memory stream; its bytes become the
			// second result element.
			DERWriter.write(output, certValue);
			
			result.add("0");
			result.add(output.toByteArray());
		} catch (IOException e) {
			// Only IOException and its subclasses become "2"; runtime exceptions from the helpers
			// pass to the caller.
			result.add("2"); 
		}finally {
			IOUtil.closeQuietly(output);
		}
		
		return result;
	}
	
	/**
	 * SessionKey를 생성하여 Return
	 */
	public byte[][] createSessionKey() {
		byte[][] sessionKey = null;
		// Delegates entirely to CertUtil; the returned array is passed through as is.
		sessionKey = CertUtil.createSessionKey();
		return sessionKey;
	}

	/**
	 * 미구현.
	 * @param secretKey javax.crypto.SecretKey
	 */
	public void resetSecretKey(javax.crypto.SecretKey secretKey) {
		throw new RuntimeException("NOT Implemented....");
	}
	
	/**
	 * 관리 키(mngKey)로 암호화한 SecretKey 인증서 Byte Data를 생성.
	 * @param instance
	 * @param mngKey
	 * @param key
	 * @param spec
	 * @param corporation
	 * @param description
	 * @param type
	 * @return
	 */
	public List createSecretKey(
			String instance, String mngKey, String key, String spec, 
			String corporation, String description, String type) {
		List result = new ArrayList();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		CipherKeyMng eCipherKey = null;
		SecretKey secretKey = null;
		List secretKeyList = null;
		List certList = new ArrayList();
		List rootList = new ArrayList();
		DERValue certValue = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		ByteArrayOutputStream output = null;
		
		// The factories are fetched before validation here because the existence check below needs
		// the key store.
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		// instance, mngKey and key must be non-blank; spec, corporation, description and type only
		// non-null.
		if(instance == null || instance.trim().equals("") || mngKey == null || mngKey.trim().equals("") || 
				key == null || key.trim().equals("") || spec == null || corporation == null || 
				description == null || type == null) {
			result.add("1");
			return result;
		}
		
		// Status "6" when the store holds no key named mngKey under this instance, so nothing is
		// generated.
		if(!eCipherKey.exists(instance, mngKey)) {
			result.add("6");
			return result;
		}
		
		/* 생성.... */
		try {
			// The stored management key supplies key, IV and algorithm for the outer encryption;
			// spec only shapes the newly generated key placed inside.
			secretKey = eCipherKey.getSecretKey(instance, mngKey);
			/* SecretKey 생성.... */
			secretKeyList = CertUtil.createSecretKey(CIPHER_KEY_SIZE, spec);
			certList.add(new DERValue(4, key.getBytes()));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(0)));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(1)));
			certList.add(new DERValue(4, (byte[])secretKeyList.get(2)));	/* spec */
			certList.add(new DERValue(4, DateUtil.getCurrentDate()));
			certValue = new DERValue(48, certList);
			/* 암호화 */
			encryptText = eCipher.encrypt(
					secretKey.getKey(), 
					secretKey.getIv(),
					secretKey.getAlgorithm(), 
					certValue.getEncoded());
			// As in the password path, the MAC key equals the encryption key, so insertSecretKey
			// can verify with the same stored key.
			messageCode = hMAC.mac(secretKey.getKey(), encryptText);
			
			rootList.add(new DERValue(4, messageCode));
			rootList.add(new DERValue(4, encryptText));
			rootList.add(new DERValue(4, corporation));
			rootList.add(new DERValue(4, description));
			rootList.add(new DERValue(4, type));
			rootList.add(new DERValue(4, DateUtil.getCurrentDate()));
			certValue = new DERValue(48, rootList);
			
			output = new ByteArrayOutputStream();
			DERWriter.write(output, certValue);
			
			result.add("0");
			result.add(output.toByteArray());
		} catch (IOException e) {
			result.add("2"); 
		}finally {
			IOUtil.closeQuietly(output);
		}
		
		return result;
	}
	
	/**
	 * Method changePassword.
	 * 패스워드를 변경.
	 * @param key String
	 * @param oldPassword String
	 * @param newPassword String
	 * @param confirmPassword String
	 * @param spec String
	 * @param encryptCertificate byte[]
	 * @param corporation String
	 * @param description String
	 * @param type String
	 * @return List - 상태
	 */
	public List<String> changePassword(
			String key, String oldPassword, String newPassword, String confirmPassword, 
			String spec, byte[] encryptCertificate, 
			String corporation, String description, String type) {
		// Returns a new container whose encrypted inner block holds the same name, key, IV, spec
		// and date, but now protected by the new password.
		List result = new ArrayList();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		DERReader derReader = null;
		DERValue derValue = null;
		List<byte[]> oldMasterKeyList = null;
		List<byte[]> newMasterKeyList = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		byte[] 	text = null;
		List rootList = new ArrayList();
		DERValue certValue = null;
		ByteArrayOutputStream output = null;
		
		// The key argument is never checked or read in this method.
		if(encryptCertificate ==  null || oldPassword == null ||
				newPassword == null || confirmPassword == null || spec == null ||
				corporation == null || description == null || type == null) {
			result.add("1");
			return result;
		}
		
		// All three passwords must pass the rule before the new pair is compared; a bad old
		// password is caught here only if it breaks the rule.
		if(!CertUtil.checkPasswordRule(oldPassword) || !CertUtil.checkPasswordRule(newPassword) || 
				!CertUtil.checkPasswordRule(confirmPassword)) {
			result.add("5");
			return result;
		}
		
		if(!newPassword.equals(confirmPassword)) {
			result.add("4");
			return result;
		}
		
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		
		/* 생성.... */
		try {
			// Both master keys are derived before parsing: the old pair verifies and decrypts, the
			// new pair re-encrypts and re-MACs.
			oldMasterKeyList = CertUtil.createMasterKey(oldPassword, CIPHER_KEY_SIZE);
			newMasterKeyList = CertUtil.createMasterKey(newPassword, CIPHER_KEY_SIZE);
			
			// The code relies on successive read calls yielding the constructed root first and
			// then its elements in order: MAC, then ciphertext.
			derReader = new DERReader(encryptCertificate);
			if(!derReader.read().isConstructed())
				throw new IOException("malformed SecretKey Main Info!");
			derValue = derReader.read();
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();
			
			// A wrong old password that still passes the rule surfaces here as "3", before any
			// decryption is tried.
			if(!hMAC.verify(oldMasterKeyList.get(0), encryptText, messageCode)) {
				result.add("3");
				return result;
			}
			
			// Only the encrypted inner block is carried over unchanged; corporation, description,
			// type and date in the new root are taken from the arguments.
			text = eCipher.decrypt(oldMasterKeyList.get(0), oldMasterKeyList.get(1), spec, encryptText);
			try {
				// spec is used for both decryption and re-encryption, so the cipher setting cannot
				// change during a password change.
				encryptText = eCipher.encrypt(newMasterKeyList.get(0), newMasterKeyList.get(1), spec, text);
				if(encryptText == null)
					throw new IOException("SecretKey Encrypt Error!");
				messageCode = hMAC.mac(newMasterKeyList.get(0), encryptText);
				
				rootList.add(new DERValue(4, messageCode));
				rootList.add(new DERValue(4, encryptText));
				rootList.add(new DERValue(4, corporation));
				rootList.add(new DERValue(4, description));
				rootList.add(new DERValue(4, type));
				rootList.add(new DERValue(4, DateUtil.getCurrentDate()));
				certValue = new DERValue(48, rootList);
				
				output = new ByteArrayOutputStream();
				DERWriter.write(output, certValue);
				
				result.add("0");
				result.add(output.toByteArray());
			} catch (EOFException eofe) {
				result.add("2"); 
			}
		} catch (IOException e) {
			result.add("2"); 
		}
		
		return result;
	}
	
	
	/**
	 * 패스워드로 관리 SecretKey 인증서를 검증, 복호화하여 초기화 모드에서 설정.
	 * @param instance
	 * @param password
	 * @param encryptCertificate
	 * @param spec
	 * @return
	 */
	public List<String> insertSecretKeyMng(
			String instance, String password, byte[] encryptCertificate, String spec) {
		// Verifies a password-protected container and installs the key it carries; unlike the
		// create methods, the list never holds the key bytes.
		List<String> result = new ArrayList<String>();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		CipherKeyMng eCipherKey = null;
		DERReader derReader = null;
		DERValue derValue = null;
		List<byte[]> masterKeyList = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		byte[] 	text = null;
		byte[] key = null;
		byte[] secretKeyByte = null;
		byte[] initialVector = null;
		byte[] secretKeySpec = null;
		SecretKey secretKey = null;
		
		
		// instance may be empty here; only null is rejected.
		if(instance == null || encryptCertificate ==  null || password == null ||
			spec == null) {
				result.add("1");
				return result;
		}
			
		if(!CertUtil.checkPasswordRule(password)) {
			result.add("5");
			return result;
		}
			
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		try {
			// The same derivation as in createSecretKeyMng, so only the password used at creation
			// reproduces the MAC key.
			masterKeyList = CertUtil.createMasterKey(password, CIPHER_KEY_SIZE);
			/* 일단 SecretKey를 가져온다. */
			derReader = new DERReader(encryptCertificate);
			if(!derReader.read().isConstructed())	/* Root */
				throw new IOException("malformed SecretKey Main Info!");
			derValue = derReader.read();	/* Message Digest */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();	/* Encrypt Text */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();
			
			// The MAC is checked with key element 0 before decryption, so a wrong password gives
			// "3" instead of garbage plaintext.
			if(hMAC.verify(masterKeyList.get(0), encryptText, messageCode)) {
				/* 검증 성공.... */
				text = eCipher.decrypt(masterKeyList.get(0), masterKeyList.get(1), spec, encryptText);
				
				// The decrypted text is itself a DER root whose elements follow the creation
				// order.
				derReader = new DERReader(text);
				if(!derReader.read().isConstructed())
					throw new IOException("malformed SecretKey Sub Info!");
					
				try {
					// Reads name, key, IV and spec by position; an element that is not a byte
					// array throws ClassCastException, which no handler here catches.
					for(int count = 0; count < 4; count++) {
						derValue = derReader.read();
						switch(count) {
							case 0:
								key = (byte[])derValue.getValue();
								break;
							case 1:
								secretKeyByte = (byte[])derValue.getValue();
								break;
							case 2:
								initialVector = (byte[])derValue.getValue();
								break;
							case 3:
								secretKeySpec = (byte[])derValue.getValue();
								break;
							case 4:
								derValue.getValue();
								break;
						}
					}					
				} catch (EOFException eofe) {
					// A truncated inner sequence returns at once with "2"; nothing is stored.
					result.add("2"); 
					return result;
				}
				
				// The mode is checked only after full parsing, so a bad container reports "2" or
				// "3" even outside approval mode.
				if(EchelonStateManager.modeState(instance) == ECipherInterface.ECIPHER_MODE_APPROVAL) {
					/* 초기화때 Setting이 가능하다.... */
					secretKey = new SecretKeyImpl(secretKeyByte, initialVector, new String(secretKeySpec));
					// The key is stored under the name taken from the decrypted container, not
					// under any argument.
					eCipherKey.setSecretKey(instance, new String(key), secretKey);
					
					/* 초기화가 완료된 Echelon Key인지 확인하여 Operation 변경 */ 
					if(eCipherKey.exists(instance, "ECHELON_MANAGER"))
						EchelonStateManager.setOperation(instance);
					
					result.add("0");
				} else {
					/* Operation... 실패.... */
					result.add("7"); 
				}
			} else {
				/* 인증서 검증 실패.... */
				result.add("3"); 
			}
		} catch (IOException ioe) {
			result.add("2"); 
		}
		
		return result;
	}
	
	/**
	 * 인증서 Byte[] 데이터를 가져와 SecretKey_Set로 설정.
	 * @param instance
	 * @param mngKey
	 * @param encryptCertificate
	 * @param spec
	 */
	public List<String> insertSecretKey(
			String instance, String mngKey, byte[] encryptCertificate, String spec) {
		List<String> result = new ArrayList<String>();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		DERReader derReader = null;
		DERValue derValue = null;
		CipherKeyMng eCipherKey = null;
		SecretKey secretKey = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		byte[] 	text = null;
		byte[] key = null;
		byte[] secretKeyByte = null;
		byte[] initialVector = null;
		byte[] secretKeySpec = null;
		
		// Factories come first because the mngKey existence check needs the store.
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		// No blank checks: empty strings pass and are then looked up in the store as given.
		if(instance == null || encryptCertificate ==  null || mngKey == null || spec == null) {
			result.add("1");
			return result;
		}
		
		// "6" here means the management key is absent; the same code below means the instance is
		// not in operation mode.
		if(!eCipherKey.exists(instance, mngKey)) {
			result.add("6");
			return result;
		}

		try {
			// Key, IV and algorithm of the stored management key drive verification and
			// decryption.
			secretKey = eCipherKey.getSecretKey(instance, mngKey);
			
			/* 일단 SecretKey를 가져온다. */
			derReader = new DERReader(encryptCertificate);
			if(!derReader.read().isConstructed())	/* Root */
				throw new IOException("malformed SecretKey Main Info!");
			derValue = derReader.read();	/* Message Digest */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();	/* Encrypt Text */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();

			// Verification must use the same stored key that createSecretKey used as its MAC key.
			if(hMAC.verify(secretKey.getKey(), encryptText, messageCode)) {
				/* 검증 성공.... */
				text = eCipher.decrypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), encryptText);

				derReader = new DERReader(text);
				if(!derReader.read().isConstructed())
					throw new IOException("malformed SecretKey Sub Info!");
					
				try {
					// Same positional read as insertSecretKeyMng: name, key, IV, spec.
					for(int count = 0; count < 4; count++) {
						derValue = derReader.read();
						switch(count) {
							case 0:
								key = (byte[])derValue.getValue();
								break;
							case 1:
								secretKeyByte = (byte[])derValue.getValue();
								break;
							case 2:
								initialVector = (byte[])derValue.getValue();
								break;
							case 3:
								secretKeySpec = (byte[])derValue.getValue();
								break;
							case 4:
								derValue.getValue();
								break;
						}
					}					
				} catch (EOFException eofe) {
					result.add("2"); 
					return result;
				}
				
				// Ordinary keys install only in operation mode, which is reached after the
				// ECHELON_MANAGER key has been loaded.
				if(EchelonStateManager.modeState(instance) == ECipherInterface.ECIPHER_MODE_OPERATION) {
					/* 동작시만 가능.... */
					secretKey = new SecretKeyImpl(secretKeyByte, initialVector, new String(secretKeySpec));
					// Storing under an existing name goes through the store's setSecretKey;
					// whether it replaces the old entry depends on that store.
					eCipherKey.setSecretKey(instance, new String(key), secretKey);
					result.add("0");
				} else {
					result.add("6"); 
				}
			} else {
				result.add("3"); 
			}
		} catch (IOException ioe) {
			result.add("2"); 
		}
		
		return result;
	}
	

	/**
	 * 인증서 Byte[] 데이터를 가져와 SecretKey_Set 데이터를 추출.
	 * @param instance
	 * @param password
	 * @param encryptCertificate
	 * @param spec
	 */
	public List<byte[]> generateSecretKeyMng(
			String instance, String password, byte[] encryptCertificate, String spec) {
		// No status string: the list is empty on any failure and otherwise holds exactly five
		// arrays: name, key, IV, spec, date.
		List<byte[]> result = new ArrayList<byte[]>();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		DERReader derReader = null;
		DERValue derValue = null;
		List<byte[]> masterKeyList = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		byte[] 	text = null;
		byte[] key = null;
		byte[] secretKeyByte = null;
		byte[] initialVector = null;
		byte[] secretKeySpec = null;
		byte[] createDate = null;
			
		// Null arguments or a rule-breaking password give the same empty list as a parse failure,
		// so callers cannot tell the causes apart.
		if(instance == null || encryptCertificate ==  null || password == null || spec == null)
			return result;
			
		if(!CertUtil.checkPasswordRule(password))
			return result;
			
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
			
		try {
			masterKeyList = CertUtil.createMasterKey(password, CIPHER_KEY_SIZE);
				
			/* 일단 SecretKey를 가져온다. */
			derReader = new DERReader(encryptCertificate);
			if(!derReader.read().isConstructed())	/* Root */
				throw new IOException("malformed SecretKey Main Info!");
			derValue = derReader.read();	/* Message Digest */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();	/* Encrypt Text */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();
			
			// A MAC mismatch skips the extraction and leaves the list empty.
			if(hMAC.verify(masterKeyList.get(0), encryptText, messageCode)) {
				/* 검증 성공.... */
				text = eCipher.decrypt(masterKeyList.get(0), masterKeyList.get(1), spec, encryptText);
				
				derReader = new DERReader(text);
				if(!derReader.read().isConstructed())
					throw new IOException("malformed SecretKey Sub Info!");
					
				try {
					// Reads all five inner elements, including the creation date, in creation
					// order.
					for(int count = 0; count <= 4; count++) {
						derValue = derReader.read();
						switch(count) {
							case 0:
								key = (byte[])derValue.getValue();
								break;
							case 1:
								secretKeyByte = (byte[])derValue.getValue();
								break;
							case 2:
								initialVector = (byte[])derValue.getValue();
								break;
							case 3:
								secretKeySpec = (byte[])derValue.getValue();
								break;
							case 4:
								createDate = (byte[])derValue.getValue();
								break;
						}
					}
					// Elements are added only after all five reads succeed, so the list is never
					// partly filled.
					result.add(key);
					result.add(secretKeyByte);
					result.add(initialVector);
					result.add(secretKeySpec);
					result.add(createDate);
				} catch (EOFException eofe) {
					/* 항목이 부족하면 빈 결과를 반환 */
				}
			} 
		} catch (IOException ioe) {
			/* 예외 처리 하지 않음.... */
		}
			
		return result;
	}
	
	
	/**
	 * 인증서 Byte[] 데이터를 가져와 SecretKey_Set 데이터를 추출.
	 * @param instance
	 * @param mngKey
	 * @param encryptCertificate
	 * @param spec
	 */
	public List<byte[]> generateSecretKey(
			String instance, String mngKey, byte[] encryptCertificate, String spec) {
		// Management-key counterpart of generateSecretKeyMng, with the same empty-or-five-element
		// result.
		List<byte[]> result = new ArrayList<byte[]>();
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		CipherKeyMng eCipherKey = null;
		DERReader derReader = null;
		DERValue derValue = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		byte[] 	text = null;
		byte[] key = null;
		byte[] secretKeyByte = null;
		byte[] initialVector = null;
		byte[] secretKeySpec = null;
		byte[] createDate = null;
		SecretKey secretKey = null;
		
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance("ECIPHER");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		// Factories are already fetched above, so even invalid arguments cost the lookups before
		// the empty return.
		if(instance == null || encryptCertificate ==  null || mngKey == null || spec == null)
			return result;
		
		// A missing management key also yields an empty list rather than a status.
		if(!eCipherKey.exists(instance, mngKey))
			return result;

		try {
			secretKey = eCipherKey.getSecretKey(instance, mngKey);
			
			/* 일단 SecretKey를 가져온다. */
			derReader = new DERReader(encryptCertificate);
			if(!derReader.read().isConstructed())	/* Root */
				throw new IOException("malformed SecretKey Main Info!");
			derValue = derReader.read();	/* Message Digest */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();	/* Encrypt Text */
			if(!(derValue.getValue() instanceof byte[]))
				throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();

			// Verification uses the stored key's bytes, matching the MAC key used in
			// createSecretKey.
			if(hMAC.verify(secretKey.getKey(), encryptText, messageCode)) {
				/* 검증 성공.... */
				text = eCipher.decrypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), encryptText);

				derReader = new DERReader(text);
				if(!derReader.read().isConstructed())
					throw new IOException("malformed SecretKey Sub Info!");
					
				try {
					// Reads name, key, IV, spec and date; an EOFException from a shorter sequence
					// leaves the result empty.
					for(int count = 0; count <= 4; count++) {
						derValue = derReader.read();
						switch(count) {
							case 0:
								key = (byte[])derValue.getValue();
								break;
							case 1:
								secretKeyByte = (byte[])derValue.getValue();
								break;
							case 2:
								initialVector = (byte[])derValue.getValue();
								break;
							case 3:
								secretKeySpec = (byte[])derValue.getValue();
								break;
							case 4:
								createDate = (byte[])derValue.getValue();
								break;
						}
					}
					
					// Appended only after the loop completes, so a read failure never leaves
					// partial data.
					result.add(key);
					result.add(secretKeyByte);
					result.add(initialVector);
					result.add(secretKeySpec);
					result.add(createDate);
				} catch (EOFException eofe) {
					/* 항목이 부족하면 빈 결과를 반환 */
				}
			} 
		} catch (IOException ioe) {
			/* 예외 처리 하지 않음.... */
		}
		
		return result;
	}

	/**
	 * Method exist.
	 * @param index String
	 * @param keyName String
	 * @return boolean
	 */
	public boolean exist(String index, String keyName) {
		CipherKeyMng eCipherKey = null;
		
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		// Delegates to the store; index is the instance name and keyName the stored key name.
		return eCipherKey.exists(index, keyName);
	}

	public void resetSecretKey(String index) {
		CipherKeyMng eCipherKey = null;
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		// Passes the whole instance index to the store's reset.
		eCipherKey.resetSecretKey(index);
	}

	public void resetSecretKey(String index, String key) {
		CipherKeyMng eCipherKey = null;
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		// Passes a single named key of an instance to the store's reset.
		eCipherKey.resetSecretKey(index, key);		
	}

	public void resetSecretKey() {
		CipherKeyMng eCipherKey = null;
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		// Calls the store's reset with no arguments.
		eCipherKey.resetSecretKey();
	}

	/**
	 * Returns hex key, hex IV and algorithm name, the same three-element layout that setSecretKey
	 * accepts.
	 */
	public String[] getSecretKey(String index, String key) {
		String[] value = null;
		CipherKeyMng eCipherKey = null;
		SecretKey secretKey = null;
		
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		if(eCipherKey.exists(index, key)) {
			secretKey = eCipherKey.getSecretKey(index, key);

			value = new String[3];
			// Hex uses two characters per byte, so a 16-byte key becomes a 32-character string.
			value[0] = HexUtil.bytesToHex(secretKey.getKey());
			value[1] = HexUtil.bytesToHex(secretKey.getIv());
			value[2] = secretKey.getAlgorithm();
		} else {
			// A missing key yields an empty array, never null, so callers test length.
			value = new String[0];
		}
		return value;	
	}
	
	public void setSecretKey(String index, String key, String[] secretKeyValue) {
		CipherKeyMng cipherKey = null;
		SecretKey secretKey = null;
		byte[] keyByte = null;
		byte[] ivByte = null;
		String algorithm = null;
		
		cipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		
		// null or empty input returns before the mode check, so it cannot trigger the switch to
		// operation mode.
		if(secretKeyValue == null || secretKeyValue.length == 0)
			return;
		
		// Only a three-element array is decoded and stored; any other non-zero length skips
		// storing but still reaches the mode check below.
		if(secretKeyValue.length == 3) {
			keyByte = HexUtil.hexToBytes(secretKeyValue[0]);
			ivByte = HexUtil.hexToBytes(secretKeyValue[1]);
			algorithm = secretKeyValue[2];
			secretKey = new SecretKeyImpl(keyByte, ivByte, algorithm);
			cipherKey.setSecretKey(index, key, secretKey);
		}
		
		// The same transition as in insertSecretKeyMng: in approval mode, once ECHELON_MANAGER
		// exists, the instance moves to operation mode, whatever key name was just set.
		if(EchelonStateManager.modeState(index) == ECipherInterface.ECIPHER_MODE_APPROVAL) {
			/* 초기화때 Setting이 가능하다.... */
			/* 초기화가 완료된 Echelon Key인지 확인하여 Operation 변경 */ 
			if(cipherKey.exists(index, "ECHELON_MANAGER"))
				EchelonStateManager.setOperation(index);
		}
	}

	/* (non-Javadoc)
	 * @see com.daltero.crypto.echelon.ESecure#selectSecretKeyMng(java.lang.String, java.lang.String, byte[], java.lang.String)
	 */
	public List<String> selectSecretKeyMng(String instance, String password, byte[] encryptCertificate, String spec) {
			
		throw new RuntimeException("Not Implemented....");
	}
}
