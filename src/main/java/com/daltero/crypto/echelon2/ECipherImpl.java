package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.SecretKey;

/**
 * ECipher에 대한 구현.
 */
final class ECipherImpl implements ECipher, ECryptoConstants {

	/**
	 * Single shared instance, created on the first getInstance call. The class holds no other
	 * state, so every cipher call goes through ECipherManager's shared repository.
	 */
	private static ECipherImpl instance = null;
	
	public static ECipher getInstance() {
		if ( instance == null ) {
			instance = new ECipherImpl();
		}
		return instance;
	}
	
	
	//===================================================================================
	/**
	 * 등록된 암호화 블록을 이용하여 Text를 암호화한다. <br>
	 * 
	 * @param text 암호화할 내용
	 * 
	 * @return 암호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] encrypt(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		// The text is encoded with the platform default charset. The same text can give different
		// bytes, and so different ciphertext, on a platform with another default.
		return encrypt ( index, key, text.getBytes() );
	}

	/**
	 * 등록된 복호화 블록을 이용하여 Text를 복호화한다. <br>
	 * 
	 * @param text 복호화할 내용
	 * 
	 * @return 복호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] decrypt(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		// The string is turned into bytes with the platform default charset before decryption. It
		// must be the exact string form whose bytes are the ciphertext.
		return decrypt(index, key, text.getBytes());
	}

	/**
	 * 입력된 byte[] 값을 encrypt byte[]로 변환하도록 함 <br>
	 * 등록된 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return encrypt byte[]
	 */
	public byte[] encrypt(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			// Looks up only the mode 1 (encrypt) entry for this index and key. A block registered
			// for decryption alone is not found here.
			cipherBlock = ECipherManager.getInstance().getCipherBlockE(index, key);

			if (cipherBlock != null) {
				result = cipherBlock.encrypt(text);
			} else {
				// With no registered block, the input is returned unchanged and unencrypted. The
				// return value alone cannot tell this apart from ciphertext.
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException be) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	/**
	 * 입력된 byte[] 값을 decrypt byte[]로 변환하도록 함 <br>
	 * 등록된 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return decrypt byte[]
	 */
	public byte[] decrypt(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			// Uses the mode 0 (decrypt) entry. If only an encrypt block is registered under this
			// index and key, the input comes back unchanged.
			cipherBlock = ECipherManager.getInstance().getCipherBlockD(index, key);

			if (cipherBlock != null) {
				result = cipherBlock.decrypt(text);
			} else {
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException ive) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	//===================================================================================
	
	/**
	 * 등록된 암호화 블록을 이용하여 Text를 암호화한다. <br>
	 * IV-Vector가 사용된다.
	 * 
	 * @param text 암호화할 내용
	 * 
	 * @return 암호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] encryptIV(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		return encryptIV ( index, key, text.getBytes() );
	}

	/**
	 * 등록된 복호화 블록을 이용하여 Text를 복호화한다. <br>
	 * IV-Vector가 사용된다.
	 * 
	 * @param text 복호화할 내용
	 * 
	 * @return 복호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] decryptIV(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		return decryptIV ( index, key, text.getBytes() );
	}

	/**
	 * 입력된 byte[] 값을 encrypt byte[]로 변환하도록 함 <br>
	 * IV-Vector가 사용된다. <br>
	 * 등록된 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return encrypt byte[]
	 */
	public byte[] encryptIV(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			cipherBlock = ECipherManager.getInstance().getCipherBlockE(index, key);

			if (cipherBlock != null) {
				// Same block as encrypt, but the IV method. It can also fail with
				// InvalidAlgorithmParameterException, which maps to null like the others.
				result = cipherBlock.encryptIV(text);
			} else {
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException be) {
			result = null;
		} catch (InvalidAlgorithmParameterException iape) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	/**
	 * 입력된 byte[] 값을 decrypt byte[]로 변환하도록 함 <br>
	 * IV-Vector가 사용된다. <br>
	 * 등록된 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return decrypt byte[]
	 */
	public byte[] decryptIV(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			cipherBlock = ECipherManager.getInstance().getCipherBlockD(index, key);

			if (cipherBlock != null) {
				// The plain, IV and P variants each call a different ICipherBlock method. Pair
				// each decrypt variant with its own encrypt variant.
				result = cipherBlock.decryptIV(text);
			} else {
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException ive) {
			result = null;
		} catch (InvalidAlgorithmParameterException iape) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	//===================================================================================

	/**
	 * 등록된 암호화 블록의 encryptP를 이용하여 Text를 암호화한다. <br>
	 * 
	 * @param text 암호화할 내용
	 * 
	 * @return 암호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] encryptP(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		return encryptP ( index, key, text.getBytes() );
	}

	/**
	 * 등록된 복호화 블록의 decryptP를 이용하여 Text를 복호화한다. <br>
	 * 
	 * @param text 복호화할 내용
	 * 
	 * @return 복호화된 byte[] <br>
	 * text가 <code>null</code>이면 <code>null</code>을, 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 */
	public byte[] decryptP(String index, String key, String text) {
		if (text == null) {
			return null;
		}

		return decryptP( index, key, text.getBytes() );
	}

	/**
	 * 입력된 byte[] 값을 encrypt byte[]로 변환하도록 함 <br>
	 * 등록된 암호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return encrypt byte[]
	 */
	public byte[] encryptP(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			cipherBlock = ECipherManager.getInstance().getCipherBlockE(index, key);

			if (cipherBlock != null) {
				// There is no InvalidAlgorithmParameterException handler here. If the block's
				// encryptP starts declaring it, a catch must be added or this will not compile.
				result = cipherBlock.encryptP(text);
			} else {
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException be) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	/**
	 * 입력된 byte[] 값을 decrypt byte[]로 변환하도록 함 <br>
	 * 등록된 복호화 블록이 없으면 입력값을, 오류시에는 <code>null</code>을 리턴한다.
	 * 
	 * @param text
	 *            입력된 byte[] 값
	 * @return decrypt byte[]
	 */
	public byte[] decryptP(String index, String key, byte[] text) {
		byte[] result = null;

		ICipherBlock cipherBlock = null;

		try {
			cipherBlock = ECipherManager.getInstance().getCipherBlockD(index, key);

			if (cipherBlock != null) {
				result = cipherBlock.decryptP(text);
			} else {
				result = text;
			}
		} catch (InvalidKeyException ivke) {
			result = null;
		} catch (BadPaddingException ive) {
			result = null;
		} catch (InitialVectorException ivk) {
			result = null;
		}

		return result;
	}

	//===================================================================================
	
	public byte[] encrypt(byte[] secret, byte[] iv, String algorithm, byte[] text) {
		byte[] result = null;
		
		try {
			// Works with caller-supplied key bytes and IV. This method stores nothing in the
			// ECipherManager repository.
			result = ICipherBlock.encrypt(secret, iv, algorithm, text);
		} catch (InvalidKeyException ike) {
			result = null;
		} catch (BadPaddingException bp) {
			result = null;
		} catch ( InitialVectorException ive ) {
			result = null;
		} catch ( InvalidAlgorithmParameterException iape ) {
			result = null;
		}
		return result;
	}
	
	public byte[] decrypt(byte[] secret, byte[] iv, String algorithm, byte[] text) {
		byte[] result = null;
		
		try {
			result = ICipherBlock.decrypt(secret, iv, algorithm, text);
		} catch (InvalidKeyException ike) {
			result = null;
		} catch (BadPaddingException bp) {
			result = null;
		} catch ( InitialVectorException ive ) {
			result = null;
		} catch ( InvalidAlgorithmParameterException iape ) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Same failure mapping as above: every checked cipher error returns null.
	 */
	public byte[] encrypt(SecretKey secret, String algorithm, byte[] text) {
		byte[] result = null;
		
		try {
			result = ICipherBlock.encrypt(secret, algorithm, text);
		} catch (InvalidKeyException ike) {
			result = null;
		} catch (BadPaddingException bp) {
			result = null;
		} catch ( InitialVectorException ive ) {
			result = null;
		} catch ( InvalidAlgorithmParameterException iape ) {
			result = null;
		}
		return result;
	}
	
	public byte[] decrypt(SecretKey secret, String algorithm, byte[] text) {
		byte[] result = null;
		
		try {
			result = ICipherBlock.decrypt(secret, algorithm, text);
		} catch (InvalidKeyException ike) {
			result = null;
		} catch ( InvalidAlgorithmParameterException iape ) {
			result = null;
		} catch (BadPaddingException bp) {
			result = null;
		} catch ( InitialVectorException ive ) {
			result = null;
		}
		
		return result;
	}
	
	//===================================================================================
	
	/**
	 * SHA256을 이용하여 digest한다.
	 * @param text 
	 * @return digest된 값, text가 <code>null</code>이면 빈 byte[]
	 */
	public byte[] digest(String text) {
		// Null text yields an empty array, not null, unlike the cipher methods above.
		if (text == null ) {
			return new byte[0];
		}
		
		return digest(text.getBytes());
	}

	/**
	 * SHA256을 이용하여 digest한다.
	 * @param text byte[]
	 * @return digest된 값
	 */
	public byte[] digest(byte[] text) {
		ICipherSHA256 cipherSHA = null;
		byte[] result = null;

		try {
			cipherSHA = ECipherManager.getInstance().getSHA();

			if (cipherSHA != null) {
				result = cipherSHA.digest(text);
			} else {
				result = text;
			}
		} catch (InvalidAlgorithmParameterException iape) {
			// On failure the input bytes are returned unchanged, not null. A caller cannot tell an
			// undigested result from a digest by type.
			result = text;
		}

		return result;
	}
	
	public byte[] digest512(String text) {
		if (text == null ) {
			return new byte[0];
		}
		
		return digest512(text.getBytes());
	}
	
	public byte[] digest512(byte[] text) {
		ICipherSHA512 cipherSHA = null;
		byte[] result = null;

		try {
			// getSHA2 builds a new ICipherSHA512 on every call; nothing is cached for SHA-512.
			cipherSHA = ECipherManager.getInstance().getSHA2();

			if (cipherSHA != null) {
				result = cipherSHA.digest(text);
			} else {
				result = text;
			}
		} catch (InvalidAlgorithmParameterException iape) {
			result = text;
		}

		return result;
	}
}
