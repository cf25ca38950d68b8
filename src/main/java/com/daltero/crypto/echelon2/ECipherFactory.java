package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECipherInterface;
import com.daltero.crypto.echelon.ECryptoConstants;

import java.util.Hashtable;

/**
 * 이 클래스는 ECipher 등 암호화 모듈 인스턴스를 생성하기 위한 팩토리 클래스이다.<br> 
 * 지원하는 알고리즘 정보도 함께 관리한다.
 * 
 * @see ECipher
 */
public final class ECipherFactory implements ECryptoConstants {

	private static ECipherFactory instance = null;
	private Hashtable<String,AlgorithmInfo> repository = null;
	private AlgorithmInfo defaultAlgorithm = null;
	private static Object object = new Object();

	public static Object getInstance() {

		return getInstance(null);
	}

	/**
	 * 모듈 이름에 해당하는 구현 인스턴스를 돌려준다. <br>
	 * 알 수 없는 이름이면 팩토리 인스턴스 자체를 돌려준다. <br>
	 *
	 * @param module 모듈 이름 (ECIPHER, ESECURE, ERSASECURE, EDHSECURE)
	 * @return 모듈 구현 인스턴스
	 * @exception RuntimeException 모듈이 정지 상태이거나 승인 모드가 아닐 경우
	 */
	public static Object getInstance(String module) {

		// The lock guarantees only one factory is built and loaded even if several threads call
		// this first.
		synchronized (object) {
			
			if( instance == null ) {
				
				instance = new ECipherFactory();
				instance.loadAlgorithm();
			}
		}

		// 110: 정지 상태
		if( ECipherState.state(ECHELON_INSTANCE) == ECipherInterface.ECIPHER_STOP )
			throw new RuntimeException("EchelonCrypto Module Stop.");
		
		// 100: 승인된 운영 모드
		if( ECipherState.modeState(ECHELON_INSTANCE) != ECipherInterface.ECIPHER_MODE_APPROVAL )
			throw new RuntimeException("EchelonCrypto Module Approval Mode.");

		if( ECIPHER.equals(module) )
			return ECipherImpl.getInstance();
		
		if( ESECURE.equals(module) )
			return ESecureImpl.getInstance();
		
		if( ERSASECURE.equals(module) )
			return ERSASecureImpl.getInstance();
		
		// 디피-헬만 모듈
		if( EDHSECURE.equals(module) )
			return EDHSecureImpl.getInstance();
		
		// A null or unrecognised module name returns the factory itself; callers must cast to the
		// type they asked for.
		return instance;
	}

	public static boolean initialize(String path) {

		boolean result = false;

		result = EchelonStateManager.initialize(path);

		return result;
	}
	
	private void loadAlgorithm() {
		
		// 알고리즘 설정 객체 생성 Loading, list
		repository = new Hashtable<String,AlgorithmInfo>();
		// The key is the full transformation name; the number is the key length in bytes (16 = 128
		// bits), followed by the key-derivation name and the cipher transformation.
		repository.put("ARIA128/CBC/PKCS5Padding",new AlgorithmInfo("ARIA128/CBC/PKCS5Padding", 16,"PBKDF2WithSha256AndAria","ARIA/CBC/PKCS5Padding"));
		repository.put("ARIA192/CBC/PKCS5Padding",new AlgorithmInfo("ARIA192/CBC/PKCS5Padding", 24,"PBKDF2WithSha256AndAria","ARIA/CBC/PKCS5Padding"));
		repository.put("ARIA256/CBC/PKCS5Padding",new AlgorithmInfo("ARIA256/CBC/PKCS5Padding", 32,"PBKDF2WithSha256AndAria","ARIA/CBC/PKCS5Padding"));
		repository.put("SEED128/CBC/PKCS5Padding",new AlgorithmInfo("SEED128/CBC/PKCS5Padding", 16,"PBKDF2WithSha256AndSeed","SEED/CBC/PKCS5Padding"));
		
		// 디폴트 알고리즘 설정
		defaultAlgorithm = new AlgorithmInfo("ARIA128/CBC/PKCS5Padding", 16,"PBKDF2WithSha256AndAria","ARIA/CBC/PKCS5Padding");
	}
	
	public static AlgorithmInfo getAlgorithmInfo(String alg) {
		
		AlgorithmInfo algorithmInfo = null;
		
		synchronized (object) {
			
			if( instance == null ) {
				
				// getInstance takes the same lock again, which Java monitors permit. It also runs
				// the state checks, so this lookup can throw when the module is stopped.
				instance = (ECipherFactory) ECipherFactory.getInstance();
			}
			// A null alg makes Hashtable.containsKey throw a NullPointerException rather than fall
			// back to the default.
			if( instance.repository.containsKey(alg) ) {
				algorithmInfo = instance.repository.get(alg);
			} else {
				algorithmInfo = instance.defaultAlgorithm;
			}
		}
		
		return algorithmInfo;
	}
}
