package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.SecretKey;

/**
 * 각 호출별로 생성될 때 오바헤드가 발생하는 것을 막기 위해 해당 ECipher에 대한 것을 재사용하도록 
 * 하는 관리자 클래스이다.
 */
class ECipherManager implements ECryptoConstants  {
	
	/**
	 * Separator for composite repository keys. An index or key containing ':' can collide with
	 * another pair: ("a:b","c") and ("a","b:c") both give "a:b:c" before the mode is added.
	 */
	private static final String DELIMITER = ":";
	
	private static ECipherManager instance = null;
	
	/**
	 * Holds ICipherBlock and ICipherCM values under "index:key:mode" keys. Every stored value must
	 * implement ICipher, because the reset methods cast each entry to it.
	 */
	private Hashtable<String,Object> repository = null;
	
	private ECipherManager() {
		this.repository = new Hashtable<String,Object>();
	}
	
	/**
	 * Synchronized so that concurrent first calls still share one manager and one repository.
	 */
	public static synchronized ECipherManager getInstance() {
		if ( instance == null ) {
			instance = new ECipherManager();
		}
		return instance;
	}
	
	/**
	 * 인덱스가 있는지 
	 * @param index
	 * @return
	 */
	public boolean exists(String index) {
		return this.repository.containsKey(index);
	}
	
	/**
	 * 인덱스와 키 정보로 암호화/복호화 모두 등록된 것이 있는지 확인
	 * @param index
	 * @param key
	 * @return
	 */
	public boolean exists(String index, String key) {
		boolean result = false;
		
		// True only when both the mode 1 (encrypt) and the mode 0 (decrypt) entries exist. Either
		// one alone gives false.
		if ( this.repository.containsKey(getIndex(index,key,1)) ) {
			if ( this.repository.containsKey(getIndex(index,key,0)) ) {
				result = true;
			} 
			else {
				result = false;
			}
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 등록된 암호화 블록을 리턴한다.
	 * @param index
	 * @param key
	 * @return
	 */
	public ICipherBlock getCipherBlockE(String index, String key) {
		return getCipherBlock(index,key,1);
	}
	
	/**
	 * 등록된 복호화 블록을 리턴한다.
	 * @param index
	 * @param key
	 * @return
	 */
	public ICipherBlock getCipherBlockD(String index, String key) {
		return getCipherBlock(index,key,0);
	}
	
	/**
	 * 지정된 인덱스와 키로 ICipherBlock 을 리턴한다. 
	 * @param index
	 * @param key
	 * @param mode 1이면 암호화, 0이면 복호화
	 * @return 등록된 것이 없으면 <code>null</code>
	 */
	public ICipherBlock getCipherBlock(String index, String key, int mode) {
		ICipherBlock eCipherBlock = null;
		
		String indexKey = null;
		
		indexKey = getIndex(index,key,mode);
		
		if ( this.repository.containsKey(indexKey) )
		{
			// The cast assumes an ICipherBlock was stored under this key. An ICipherCM registered
			// with the same index, key and mode makes it throw ClassCastException.
			eCipherBlock = (ICipherBlock)this.repository.get(indexKey);
		} 
		
		return eCipherBlock;
	}
	
	//========================================================================
	
	/**
	 * 지정된 키로 등록된 암호화 블록을 생성하거나 가지고 온다. <br>
	 * 
	 * @param index
	 * @param key
	 * @param secretKey
	 * @param password 등록된 것의 비밀번호와 다르다면 재생성 한다.
	 * @param algorithmInfo
	 * @return
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InitialVectorException
	 */
	public ICipherBlock getCipherBlockE(String index, String key, byte[] secretKey, String password, AlgorithmInfo algorithmInfo) throws InvalidKeyException,
	InvalidAlgorithmParameterException, InitialVectorException {
		return getCipherBlock(index, key, 1, secretKey, password, algorithmInfo);
	}

	/**
	 * 지정된 키로 등록된 복호화 블록을 생성하거나 가지고 온다. <br>
	 * 
	 * @param index
	 * @param key
	 * @param secretKey
	 * @param password 등록된 것의 비밀번호와 다르다면 재생성 한다.
	 * @param algorithmInfo
	 * @return
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InitialVectorException
	 */
	public ICipherBlock getCipherBlockD(String index, String key, byte[] secretKey, String password, AlgorithmInfo algorithmInfo) throws InvalidKeyException,
	InvalidAlgorithmParameterException, InitialVectorException {
		return getCipherBlock(index, key, 0, secretKey, password, algorithmInfo);
	}
	
	/**
	 * 지정된 키와 모드로 등록된 ICipherBlock 을 생성하거나 가지고 온다. <br>
	 * 
	 * @param index
	 * @param key
	 * @param mode 1이면 암호화, 0이면 복호화
	 * @param secretKey
	 * @param password 등록된 것의 비밀번호와 다르다면 재생성 한다.
	 * @param algorithmInfo
	 * @return
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InitialVectorException
	 */
	public ICipherBlock getCipherBlock(String index, String key, int mode, byte[] secretKey, String password, AlgorithmInfo algorithmInfo) throws InvalidKeyException,
	InvalidAlgorithmParameterException, InitialVectorException {
		ICipherBlock eCipherBlock = null;
		
		String indexKey = null;
		
		indexKey = getIndex(index,key,mode);
		
		if ( this.repository.containsKey(indexKey) )
		{
			eCipherBlock = (ICipherBlock)this.repository.get(indexKey);
			
			// A null password keeps the cached block. A non-null password that differs, ignoring
			// case, replaces it. So "Abc" then "ABC" reuses the first block and its original
			// secretKey.
			if ( password != null && !password.equalsIgnoreCase(eCipherBlock.getPassword()) ) {
					eCipherBlock = new ICipherBlock(secretKey, password, algorithmInfo, mode);
					this.repository.put(indexKey, eCipherBlock);
			} 
		} 
		else {
			eCipherBlock = new ICipherBlock(secretKey, password, algorithmInfo, mode);
			this.repository.put(indexKey, eCipherBlock);
		}
		
		return eCipherBlock;
	}
	
	//========================================================================
	
	public ICipherCM getCipherCME(String index, String key, SecretKey secretKey, String password, String algorithm) throws InvalidKeyException, InvalidAlgorithmParameterException, InitialVectorException {
		return getCipherCM(index,key,1,secretKey,password,algorithm);
	}
	
	public ICipherCM getCipherCMD(String index, String key, SecretKey secretKey, String password, String algorithm) throws InvalidKeyException, InvalidAlgorithmParameterException, InitialVectorException {
		return getCipherCM(index,key,0,secretKey,password,algorithm);
	}
	
	public ICipherCM getCipherCM(String index, String key, int mode,SecretKey secretKey, String password, String algorithm) throws InvalidKeyException, InvalidAlgorithmParameterException, InitialVectorException {
		ICipherCM cipherCM = null;
		
		String indexKey = null;
		
		indexKey = getIndex(index,key,mode);
		
		if ( this.repository.containsKey(indexKey) )
		{
			cipherCM = (ICipherCM)this.repository.get(indexKey);
			
			// Unlike getCipherBlock, a null password always replaces the cached ICipherCM, so
			// every call with null builds a new one.
			if ( password == null || !password.equalsIgnoreCase(cipherCM.getPassword()) ) {
					cipherCM = new ICipherCM(secretKey, password, algorithm, mode);
					this.repository.put(indexKey, cipherCM);
			} 
		} 
		else {
			cipherCM = new ICipherCM(secretKey, password, algorithm, mode);
			this.repository.put(indexKey, cipherCM);
		}
		
		return cipherCM;
	}

	//========================================================================
	
	/**
	 * SHA256 digest 객체를 리턴한다.
	 * @return
	 * @throws InvalidAlgorithmParameterException
	 */
	public ICipherSHA256 getSHA() throws InvalidAlgorithmParameterException {
		ICipherSHA256 eCipherSHA = null ;
		
		String index = null;
		
		// A new ICipherSHA256 created on a miss is not stored, so each miss builds a fresh
		// instance.
		index = getIndex("ECHELON", "SHA256");
		
		if ( this.repository.containsKey(index) )
		{
			eCipherSHA = (ICipherSHA256)this.repository.get(index);
		}
		else {
			eCipherSHA = new ICipherSHA256();
		}
		
		return eCipherSHA;	
	}
	
	public ICipherSHA512 getSHA2() throws InvalidAlgorithmParameterException {
		ICipherSHA512 eCipherSHA = null ;
		
		eCipherSHA = new ICipherSHA512();
		
		return eCipherSHA;	
	}
	
	// =======================================================================
	
	/**
	 * SecretKey를 리셋한다. 모두 제거 
	 */
	public void resetSecretKey() {
		Enumeration<String> enumeration = null;
		ICipher cipher = null;
		String key = null;
		
		enumeration = this.repository.keys();
		
		while(enumeration.hasMoreElements()) {
			key = enumeration.nextElement(); 
			cipher = (ICipher)this.repository.get(key);
			// If an entry is not an ICipher, the cast throws here before clear() runs, and the
			// table is left partly reset.
			cipher.resetKey();
			cipher = null;
		}
		
		this.repository.clear();
	}
	
	/**
	 * 해당 문자열로 시작하는 것을 모두 제거 
	 * @param index
	 */
	public void resetSecretKey(String index) {
		Enumeration<String> enumeration = null;
		ICipher cipher = null;
		String key = null;
		
		enumeration = this.repository.keys();
		
		while(enumeration.hasMoreElements()) {
			key = enumeration.nextElement(); 
			
			// Prefix match on the raw index: "A" also removes entries of index "AB". Pass "A:" to
			// limit removal to index "A". Removing while using keys() does not throw, because
			// Hashtable key enumerations are not fail-fast.
			if ( key.startsWith(index) ) {
				cipher = (ICipher)this.repository.remove(key);
				cipher.resetKey();
				cipher = null;
			}
		}
	}
	
	/**
	 * 해당 Index와 키로 등록된 복호화 SecretKey를 지운다.
	 * @param index
	 * @param key
	 */
	public void resetD(String index, String key) {
		this.reset(getIndex(index,key,0));
	}
	
	/**
	 * 해당 Index와 키로 등록된 암호화 SecretKey를 지운다.
	 * @param index
	 * @param key
	 */
	public void resetE(String index, String key) {
		this.reset(getIndex(index,key,1));
	}
	
	/**
	 * 해당 Index에 등록된 SecretKey를 지운다.
	 * @param indexKey
	 */
	public void reset(String indexKey) {
		ICipher cipher = null;

		cipher = (ICipher)this.repository.remove(indexKey);
		// remove returns null for an unknown key, so a missing entry is ignored.
		if ( cipher != null ) {
			cipher.resetKey();
		}
		cipher = null;
	}
	
	/**
	 * index와 key로 만들어지는 index를 만든다.
	 * @param index
	 * @param key
	 * @return
	 */
	private String getIndex(String index, String key) {
		return index + ECipherManager.DELIMITER + key;
	}
	
	/**
	 * index와 key 그리고 암복호화 모드를 가지고 index를 만든다.
	 * @param index
	 * @param key
	 * @param mode
	 * @return
	 */
	private String getIndex(String index, String key, int mode) {
		// getIndex("pay", "k1", 1) gives "pay:k1:1". A null index or key becomes the text "null",
		// so Hashtable never receives a null key from here.
		return index + ECipherManager.DELIMITER + key +  ECipherManager.DELIMITER + mode;
	}
}
