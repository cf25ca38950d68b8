/*
 * Builds and opens sealed index-table certificates and forwards lookups and resets to the shared
 * cipher table. Collaborators are fetched from CipherFactory or ECipherFactory on every call, so
 * the singleton is the only state kept here. Sealing and opening use one secret key, looked up by
 * instance name and management key, which must already be present in CipherKeyMng. The outer DER
 * SEQUENCE puts the HMAC first and the ciphertext second, the order insertIndexTable reads back.
 */
package com.daltero.crypto.echelon;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ECipherTableImpl implements ECipherTable {
	
	/**
	 * Created lazily by getInstance on first call and never cleared in this class.
	 */
	private static ECipherTableImpl instance = null;
	
	public static ECipherTable getInstance() {
		if (instance == null) instance = new ECipherTableImpl();
		return instance;
	}
	
	/**
	 * Both generate overloads hand their arguments to the factory's cipher table and return its
	 * string unchanged.
	 */
	public String generate(String index, String message, int type) {
		String returnValue = null;
		CipherTable cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		returnValue = cipherTable.generate(index, message, type);
		return returnValue;
	}
	
	public String generate(String index, char message, int type) {
		String returnValue = null;
		CipherTable cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		returnValue = cipherTable.generate(index, message, type);
		return returnValue;
	}
	
	/**
	 * The first element of the returned list is a status code; only on PROCESS_SUCCESS is a second
	 * element, the DER-encoded certificate bytes, appended. The parameter named instance hides the
	 * static field, so the null check below tests the caller's argument.
	 */
	public List createIndexTable(String instance, String mngKey, String corporation, String description, String type) {
		
		List result = new ArrayList();
		List<DERValue> certList = new ArrayList<DERValue>();
		List<DERValue> subCertList = new ArrayList<DERValue>();
		byte[] indexTable = null;
		DERValue tbsCertValue = null;
		DERValue certValue = null;
		byte[] encryptText = null;
		byte[] messageCode = null;
		ByteArrayOutputStream output = null;
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		CipherTable cipherTable = null;
		CipherKeyMng eCipherKey = null;
		SecretKey secretKey = null;
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance(ECryptoConstants.ECIPHER);
		cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		if (instance == null || mngKey == null) {
			result.add(ECryptoConstants.PARAMETER_MISSING);
			return result;
		}
		if (!eCipherKey.exists(instance, mngKey)) {
			result.add(ECryptoConstants.SECRETKEY_MNG_NOT_INJECT); 
			return result;
		}
		try {
			secretKey = eCipherKey.getSecretKey(instance, mngKey);
			// The new index table and a current date form the inner SEQUENCE, which is encrypted
			// whole.
			indexTable = cipherTable.createIndexTable();
			// 4 = OCTET STRING, 48 = SEQUENCE
			subCertList.add(new DERValue(4, indexTable));
			subCertList.add(new DERValue(4, DateUtil.getCurrentDate()));
			tbsCertValue = new DERValue(48, subCertList);
			encryptText = eCipher.encrypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), tbsCertValue.getEncoded());
			// The MAC covers the ciphertext, so a reader can check integrity before decrypting.
			messageCode = hMAC.mac(secretKey.getKey(), encryptText);
			certList.add(new DERValue(4, messageCode));
			certList.add(new DERValue(4, encryptText));
			// Corporation, description, type and the outer date are stored in clear and outside
			// the MAC.
			certList.add(new DERValue(4, corporation));
			certList.add(new DERValue(4, description));
			certList.add(new DERValue(4, type));
			certList.add(new DERValue(4, DateUtil.getCurrentDate()));
			certValue = new DERValue(48, certList);
			output = new ByteArrayOutputStream();
			DERWriter.write(output, certValue);
			result.add(ECryptoConstants.PROCESS_SUCCESS);
			result.add(output.toByteArray());
		} catch (IOException e) {
			result.add(ECryptoConstants.PROCESS_EXCEPTION);
			return result;
		} finally {
			IOUtil.closeQuietly(output);
		}
		return result;
	}
	
	/**
	 * Opens a certificate from createIndexTable and loads its table under the given instance name;
	 * the list holds one status, with PASSWORD_FAILED when the MAC does not verify and
	 * PROCESS_EXCEPTION for parse or I/O errors.
	 */
	public List<String> insertIndexTable(String instance, String mngKey, byte[] encryptIndexTable) {

		List<String> result = new ArrayList<String>();
		CipherTable cipherTable = null;
		DERReader derReader = null;
		DERValue derValue = null;
		byte messageCode[] = null;
		byte encryptText[] = null;
		byte plainText[] = null;
		byte indexTable[] = null;
		CipherHmac hMAC = null;
		ECipher eCipher = null;
		CipherKeyMng eCipherKey = null;
		SecretKey secretKey = null;
		hMAC = (CipherHmac)CipherFactory.getInstance("HMAC");
		eCipher = (ECipher)ECipherFactory.getInstance(ECryptoConstants.ECIPHER);
		cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		eCipherKey = (CipherKeyMng)CipherFactory.getInstance("CIPHER_KEY");
		if (instance == null || mngKey == null || encryptIndexTable == null) {
			result.add(ECryptoConstants.PARAMETER_MISSING);
			return result;
		}
		if (!eCipherKey.exists(instance, mngKey)) {
			result.add(ECryptoConstants.SECRETKEY_MNG_NOT_INJECT);
			return result;
		}
		try {
			secretKey = eCipherKey.getSecretKey(instance, mngKey);
			derReader = new DERReader(encryptIndexTable);
			// This read consumes the outer SEQUENCE header; the next two reads return its first
			// two elements, MAC then ciphertext, and the trailing fields are never read.
			if (!derReader.read().isConstructed()) {
				throw new IOException("malformed SecretKey Main Info!");
			}
			derValue = derReader.read();
			if (!(derValue.getValue() instanceof byte[])) throw new IOException("Message Digest Read Error!");
			messageCode = (byte[])derValue.getValue();
			derValue = derReader.read();
			if (!(derValue.getValue() instanceof byte[])) throw new IOException("SecretKey Read Error!");
			encryptText = (byte[])derValue.getValue();
			// With a different key the MAC does not match, so decryption is skipped and
			// PASSWORD_FAILED is reported.
			if (hMAC.verify(secretKey.getKey(), encryptText, messageCode)) {
				plainText = eCipher.decrypt(secretKey.getKey(), secretKey.getIv(), secretKey.getAlgorithm(), encryptText);
				derReader = new DERReader(plainText);
				if (!derReader.read().isConstructed()) {
					throw new IOException("malformed SecretKey Sub Info!");
				}
				try {
					// The inner order is index table then date; an EOFException here means the
					// decrypted SEQUENCE held fewer than two elements.
					for (int count = 0; count < 2; count++) {
						derValue = derReader.read();
						switch(count) {
							case 0 : indexTable = (byte[])derValue.getValue(); break;
							case 1 : derValue.getValue(); break; // creation date, read and discarded
						}
					}
				} catch (EOFException eofe) {
					result.add(ECryptoConstants.PROCESS_EXCEPTION);
					return result;
				}
				// Reached only after the MAC check and the inner parse succeed, so a rejected
				// certificate leaves the cipher table unchanged.
				cipherTable.loadIndexTable(instance, indexTable);
				result.add(ECryptoConstants.PROCESS_SUCCESS);
			}
			else {
				result.add(ECryptoConstants.PASSWORD_FAILED);
			}
		} catch (IOException e) {
			result.add(ECryptoConstants.PROCESS_EXCEPTION);
		}
		return result;
	}
	
	/**
	 * Lookup and both reset overloads call the factory's cipher table directly, with no checks
	 * added here.
	 */
	public String[] getCipherTable(String index) {
		CipherTable cipherTable = null;
		cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		return cipherTable.getCipherTable(index);
	}
	
	public void reset() {
		CipherTable cipherTable = null;
		cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		cipherTable.reset();
	}
	
	public void reset(String index) {
		CipherTable cipherTable = null;
		cipherTable = (CipherTable)CipherFactory.getInstance("CIPHER_TABLE");
		cipherTable.reset(index);
	}
}
