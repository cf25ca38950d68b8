package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.DERReader;
import com.daltero.crypto.echelon.DERValue;
import com.daltero.crypto.echelon.ECryptoConstants;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ID and password rules, plus DER packing of key and exchange fields as OCTET STRING (tag 4).
 */
final class CertUtil implements ECryptoConstants {

	/**
	 * Identification Rule check
	 * 
	 * Minimum Length : 8 Maximum Length : 32 - English letter - Digits . Special
	 * Character
	 * 
	 * @param id
	 * @return
	 */
	public static boolean checkIDRule(String id) {
		Pattern p = null;
		Matcher m = null;
		int alpha = 0;
		int digit = 0;
		int punct = 0;
		int blank = 0;

		if (id == null) {
			return false;
		}

		// minimum length
		if (id.length() < STR_MIN_LEN_V25) {
			return false;
		}

		// maximum length
		if (id.length() > STR_MAX_LEN) {
			return false;
		}

		// english letter
		p = Pattern.compile("\\p{Alpha}");
		m = p.matcher(id);
		while (m.find())
			alpha++;

		// digits
		p = Pattern.compile(".??[0-9]");
		m = p.matcher(id);
		while (m.find())
			digit++;

		// special character
		p = Pattern.compile("\\p{Punct}");
		m = p.matcher(id);
		while (m.find())
			punct++;

		// blank
		p = Pattern.compile("\\p{Blank}");
		m = p.matcher(id);
		while (m.find())
			blank++;

		// Determine ID rule
		if (alpha > 0 || digit > 0 || punct + blank > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Password Rule check
	 * 
	 * Minimum Length : 8 - English letter - Digits . Special Character
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPasswordRule(String password) {
		Pattern p = null;
		Matcher m = null;
		int alpha = 0;
		int digit = 0;
		int punct = 0;
		int blank = 0;

		if (password == null) {
			return false;
		}

		// minimum length
		if (password.length() < STR_MIN_LEN_V25) {
			return false;
		}

		// english letter
		p = Pattern.compile("\\p{Alpha}");
		m = p.matcher(password);
		while (m.find())
			alpha++;

		// digits
		p = Pattern.compile(".??[0-9]");
		m = p.matcher(password);
		while (m.find())
			digit++;

		// special character
		p = Pattern.compile("\\p{Punct}");
		m = p.matcher(password);
		while (m.find())
			punct++;

		// blank
		p = Pattern.compile("\\p{Blank}");
		m = p.matcher(password);
		while (m.find())
			blank++;

		// Determine password rule
		if (alpha > 0 && digit > 0 && punct + blank > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SecretKey에 대한 세부사항 정보 결합 <br/>
	 * 
	 * @param keyName
	 *            키이름 <br/>
	 * @param algorithm
	 *            키 알고리즘 <br/>
	 * @param key
	 *            키 <br/>
	 * @param spec
	 *            스펙 <br/>
	 * @param displaySpec
	 *            디스플레이 스펙 <br/>
	 * @param date
	 *            생성일 <br/>
	 * @return 세부사항 정보가 포함된 DERvalue List <br/>
	 */
	public static List<DERValue> combineKey(byte[] keyName, byte[] algorithm, byte[] key, byte[] spec, byte[] displaySpec, byte[] date) {

		// The field order here must match the read order in separateKey.
		List<DERValue> result = new ArrayList<DERValue>();

		result.add(new DERValue(4, keyName));
		result.add(new DERValue(4, algorithm));
		result.add(new DERValue(4, key));
		result.add(new DERValue(4, spec));
		result.add(new DERValue(4, displaySpec));
		result.add(new DERValue(4, date));

		return result;
	}

	/**
	 * SecretKey에 대한 세부사항 정보 분리 작업 수행 <br/>
	 * 
	 * @param encryptText <br/>
	 *            분리할 정보 원본
	 * @return 세부사항 정보를 byte[][] 형태로 반환 <br/>
	 * @throws IOException
	 * @throws EOFException
	 */
	public static byte[][] separateKey(byte[] encryptText) throws IOException, EOFException {

		byte[][] result = null;
		DERReader derReader = null;
		DERValue derValue = null;
		int count = 0;

		result = new byte[6][];

		derReader = new DERReader(encryptText);

		// Expects an outer constructed element; its contents are then read as the next six values.
		if (!((derValue = derReader.read()).isConstructed())) {
			throw new IOException("Malformed SecretKey Sub Info!");
		} else {

			while (count < 6) {
				derValue = derReader.read();
				// The cast fails with ClassCastException if an element is not an octet string;
				// fewer than six elements fail inside DERReader.
				result[count++] = (byte[]) derValue.getValue();
			}
		}

		return result;
	}

	/**
	 * 키 교환 시 요청에 대한 세부사항 정보 정림 <br/>
	 * 
	 * @param macSecretKey
	 *            국가정보원에 필요한 MAC키 <br/>
	 * @param messageCode
	 *            국가정보원에 필요한 Message <br/>
	 * @param encryptText
	 *            회원사의 세션키 <br/>
	 * @param corporation
	 *            회원사의 이름 <br/>
	 * @param description
	 *            세부사항 <br/>
	 * @param type
	 *            키교환시 알고리즘 <br/>
	 * @param date
	 *            요청날짜 <br/>
	 * @return DERValue List <br/>
	 */
	public static List<DERValue> combineCert(byte[] macSecretKey,
			byte[] messageCode, byte[] encryptText, byte[] corporation,
			byte[] description, byte[] type, byte[] date) {

		// Seven fields, read back in the same order by separateCert.
		List<DERValue> result = new ArrayList<DERValue>();

		result.add(new DERValue(4, macSecretKey));
		result.add(new DERValue(4, messageCode));
		result.add(new DERValue(4, encryptText));
		result.add(new DERValue(4, corporation));
		result.add(new DERValue(4, description));
		result.add(new DERValue(4, type));
		result.add(new DERValue(4, date));

		return result;
	}

	/**
	 * 키교환에 대한 세부사항 정보 분리 작업 수행 <br/>
	 * 
	 * @param encryptText <br/>
	 *            분리할 정보 원본
	 * @return 세부사항 정보를 byte[][] 형태로 반환 <br/>
	 * @throws IOException
	 */
	public static byte[][] separateCert(byte[] encryptText) throws IOException {

		byte[][] result = null;
		DERReader derReader = null;
		DERValue derValue = null;
		int count = 0;

		result = new byte[7][];

		derReader = new DERReader(encryptText);

		// Each field is type-checked so a bad element gives an IOException that names the field.
		if (!((derValue = derReader.read()).isConstructed())) {
			throw new IOException("malformed SecretKey Main Info!");
		} else {

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("CMAC SecretKey Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Message Digest Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Encrypted Text Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Corporation Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Description Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Type Read Error!");
			}

			derValue = derReader.read();
			if (derValue.getValue() instanceof byte[]) {
				result[count++] = (byte[]) derValue.getValue();
			} else {
				throw new IOException("Create Date Read Error!");
			}
		}

		return result;
	}
}
