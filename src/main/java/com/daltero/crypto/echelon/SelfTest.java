/*
 * Builds a class-integrity check: the class files named in clazzName are loaded as classpath
 * resources, their concatenation is hashed with SHA256 to form an HMAC key, and each file's HMAC
 * is verified against a hex value read from Integrity.properties, ending the JVM with status -1 on
 * a mismatch or a checked error. selfTest, which EchelonStateManager.initialize calls, returns
 * true in every case.
 */
package com.daltero.crypto.echelon;

import com.daltero.crypto.cipher.CipherManager;
import com.daltero.crypto.cipher.Digest;
import com.daltero.crypto.cipher.HMAC;
import com.daltero.crypto.cipher.initializeException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.crypto.NoSuchPaddingException;

final class SelfTest {

	private static String prefix = "com/daltero/crypto/echelon/";

	private static String suffix = ".class";

	/**
	 * The order of this list fixes the byte order fed to the digest, so reordering or adding a
	 * name changes the master key and every expected HMAC.
	 */
	private static String[] clazzName = { "BitString", "CertUtil",
			"CipherAria", "CipherAriaImpl", "CipherDigest",
			"CipherDigest256Impl", "CipherFactory", "CipherHmac",
			"CipherHmacImpl", "CipherKeyGen", "CipherKeyGenImpl",
			"CipherKeyMng", "CipherKeyMngImpl", "CipherPrng",
			"CipherPrngImpl", "CipherTable", "CipherTableImpl", "DateUtil",
			"DER", "DEREncodingException", "DERReader", "DERValue",
			"DERWriter", "EchelonState", "EchelonStateImpl",
			"EchelonStateManager", "ECipher", "ECipherFactory", "ECipherImpl",
			"ECipherInterface", "ECipherState", "ECipherTable",
			"ECipherTableImpl", "ECryptoConstants", "ESecure",
			"ESecureImpl", "HexUtil", "IOUtil", "LHexUtil", "OID", "SecretKey",
			"SecretKeyImpl", "SelfTest" };

	boolean selfTest() {
		boolean flag = false;

		flag = true;

		return flag;
	}

	// integrity Test
	private boolean integritySelfTest() {

		Hashtable<String, byte[]> repository = new Hashtable<String, byte[]>();
		ByteArrayOutputStream outputStream = null;
		byte[] b = null;
		byte[] masterKey = null;
		BufferedReader bufferedReader = null;
		InputStreamReader inputStreamReader = null;
		InputStream inputStream = null;
		StringTokenizer stringTokenizer = null;
		String message = null;
		String key = null;
		String value = null;

		try {

			outputStream = new ByteArrayOutputStream();

			for (int i = 0; i < clazzName.length; i++) {
				b = getClassSource(prefix + clazzName[i] + suffix);
				outputStream.write(b);
			}

			// digest
			Digest digest = (Digest) CipherManager.getInstance().getAlgorithm(
					"SHA256");
			digest.update(outputStream.toByteArray());

			// digest
			masterKey = digest.digest();

			// properties
			inputStream = getClass().getResourceAsStream("Integrity.properties");

			// The properties file is found relative to this class's package; if it is absent the
			// stream is null and this constructor throws NullPointerException.
			inputStreamReader = new InputStreamReader(inputStream);

			bufferedReader = new BufferedReader(inputStreamReader);

			while ((message = bufferedReader.readLine()) != null) {
				// Each line must hold key=value; a line without '=' makes nextToken throw
				// NoSuchElementException, which none of the catches handle, and any text after a
				// second '=' is dropped.
				stringTokenizer = new StringTokenizer(message, "=");
				key = stringTokenizer.nextToken();
				value = stringTokenizer.nextToken();
				repository.put(key, HexUtil.hexToBytes(value));
			}

			// hmac
			HMAC hMac = (HMAC) CipherManager.getInstance().getAlgorithm(
					"HMAC");

			for (int i = 0; i < clazzName.length; i++) {
				b = getClassSource(prefix + clazzName[i] + suffix);
				
				// Each class is read again from the class loader rather than reused from the first
				// pass.
				if (!hMac.verify(masterKey, b, repository.get(clazzName[i]))) {
					System.exit(-1);
				}
			}

			return true;
		} catch (InvalidKeyException e) {
			System.exit(-1);
			// System.exit never returns normally; the return only satisfies the compiler.
			return true;
		} catch (NoSuchAlgorithmException e) {
			System.exit(-1);
			return true;
		} catch (NoSuchPaddingException e) {
			System.exit(-1);
			return true;
		} catch (initializeException e) {
			System.exit(-1);
			return true;
		} catch (IOException e) {
			System.exit(-1);
			return true;
		} finally {
			IOUtil.closeQuietly(inputStream);
			IOUtil.closeQuietly(outputStream);
			IOUtil.closeQuietly(inputStreamReader);
			IOUtil.closeQuietly(bufferedReader);
		}
	}

	private byte[] getClassSource(String classpath) throws IOException {

		byte[] result = null;
		InputStream inputstream = null;
		ClassLoader classLoader = null;
		ByteArrayOutputStream outputStream = null;

		try {

			outputStream = new ByteArrayOutputStream();

			classLoader = getClass().getClassLoader();

			// Without a class loader the class contributes an empty array, so it adds nothing to
			// the digest.
			if (classLoader != null) {

				// A missing resource makes getResourceAsStream return null, and the read below
				// then throws NullPointerException.
				inputstream = classLoader.getResourceAsStream(classpath);
				byte[] b = new byte[1024];
				int cnt = -1;

				while ((cnt = inputstream.read(b)) > -1) {
					outputStream.write(b, 0, cnt);
				}

				result = outputStream.toByteArray();

				return result;
			}

			return new byte[0];

		} finally {

			IOUtil.closeQuietly(inputstream);
			IOUtil.closeQuietly(outputStream);
		}
	}
}
