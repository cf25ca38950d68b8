package com.daltero.crypto.echelon;

/**
 * Shared status codes and algorithm settings; ESecure inherits them, so implementers see them
 * unqualified.
 */
public interface ECryptoConstants {
	
	public final static String INTEGRITY_PUBLIC_KEY = "82010100b6dd09e0581ba424a73f88437b802612ed22df17be92e7d307168ae2441f2d598c5986936cdf7196608f5af9b0d2db3c0d712a3b50a449e03d315a9d451da14faf0ead2b946035c01da920121db0f9bf6521f2a1a075a50fe74d5c7170673ff16e24f1a9a4d5aa2371f6249ad966a9337260720e98f59ad8b219538db0e3af4e9f5c0d94793a4ed3a35a682a7d4671002adf88ffda78493c83cc89673fddc37bb5cc5c7c7975ac8eb608ea8e47b7b24560180e4093d83ef623b216c211758b3ddc00b973e35d89e1e6b23bc6cd67dc4b6a4ade5a25ee5b7976160dee3be71a058a154bd0aa71f1373a83d4915f67b9571991d824f60acef4907fc644861731010103";
	
	// #################################### RETURN STATUS #################################### //
	public final static String PROCESS_SUCCESS = "0";                       // 정상적으로 처리됨
	public final static String PARAMETER_MISSING = "1";                     // 필요한 파라미터가 누락됨 함수 인자값이 조건에 맞지 않음
	public final static String PROCESS_EXCEPTION = "2";	                    // 함수 수행 도중 예외상황 발생
	public final static String PASSWORD_FAILED = "3";	                    // 비밀번호가 일치하지 않음
	public final static String PASSWORD_MISMATCH = "4";                     // 새로운 비밀번호와 이전 비밀번호가 일치함
	public final static String PASSWORD_RULE_FAILED = "5";                  // 비밀번호 규칙에 위반함
	public final static String SECRETKEY_MNG_NOT_INJECT = "6";              // 세션에 키관리가 주입되지 않음
	public final static String SECRETKEY_MNG_ALREADY_INJECTED = "7";        // 대칭키 관리가 이미 주입되어 있음
	public final static String RSA_PRIVATE_KEY_ALREADY_INJECTED = "8";      // RSA개인키가 주입되어 있음
	public final static String RSA_PUBLIC_KEY_ALREADY_INJECTED = "9";       // RSA공개키가 주입되어 있음
	public final static String DH_KEY_ALREADY_INJECTED = "10";              // DH키가 주입되어 있음
	public final static String RSA_PRIVATE_KEY_NOT_INJECTED = "11";         // RSA개인키가 세션에 주입되지 않음
	public final static String RSA_PUBLIC_KEY_NOT_INJECTED = "12";          // RSA공개키가 세션에 주입되지 않음
	public final static String DH_KEY_NOT_INJECTED = "13";                  // DH키가 세션에 주입되지 않음
	/**
	 * Codes 14 to 21 have no comment here; their names follow Java security exception types.
	 */
	public final static String INVALID_ALGORITHM_PARAMETER_EXCEPTION = "14";
	public final static String INVALID_KEY_EXCEPTION = "15";
	public final static String INITIAL_VECTOR_EXCEPTION = "16";
	public final static String BAD_PADDING_EXCEPTION = "17";
	public final static String NO_SUCH_ALGORITHM_EXCEPTION = "18";
	public final static String ILLEGAL_STATE_EXCEPTION = "19";
	public final static String ILLEGAL_BLOCK_SIZE_EXCEPTION = "20";
	public final static String RUNTIME_EXCEPTION = "21";

	// ################################## INITIAL VALUE ################################## // 	
	public final static int CIPHER_KEY_SIZE = 16;                           // 암호 키 크기
	/**
	 * Tied to the key size, so changing CIPHER_KEY_SIZE also changes the IV length; 16 bytes
	 * matches a 128-bit block cipher.
	 */
	public final static int INITIAL_VECTOR_SIZE = CIPHER_KEY_SIZE;          // 초기벡터의 크기(암호키의 크기와 같다)
	public final static int ITERATION_COUNT = 2048;                         // 키유도함수 반복회수
	/**
	 * Both minimum lengths are currently 8; they are kept as separate constants so the two rule
	 * sets can differ.
	 */
	public final static int STR_MIN_LEN_V15 = 8;                            // 1.5버전일때 최소 문자열 길이
	public final static int STR_MIN_LEN_V25 = 8;                            // 2.5버전일때 최소 문자열 길이
	public final static int STR_MAX_LEN = 32;                               // 최대 문자열 길이 

	// ################################## EXTENDED ################################## //
	public final static String ECHELON_INSTANCE                   = "ECHELON";
	public final static String ECHELON_GLOBAL_TYPE                = "GLOBALKEY";
	public final static String ECHELON_COLUMN_TYPE                = "COLUMNKEY";
	public final static String ECHELON_MANAGER                    = "ECHELON_MANAGER";
	public final static String ECHELON_GLOBAL                     = "ECHELON_GLOBAL";
	public final static String ECHELON_AGENT                      = "AGENT";
	public final static String ECHELON_ADMIN                      = "ADMIN";
	public final static String DEFAULT                            = "DEFAULT";
	public final static String DEFAULT_LOWERCASE                  = "default";
	// ########################### Function: PBEKeySpec Key ALGORITHM ########################### //
	public final static String SECRET_ARIA_KEY_SPEC               = "PBVVH8EygjSku973YttXakb";          // 마스터 비밀번호 대칭키
	public final static String SECRET_SEED_KEY_SPEC               = "PBHZW7EzsnLsv936ZpsLxna";          // 마스터 비밀번호 대칭키
	public final static String MASTER_KEY_SPEC                    = "PBKDF2WithSha256";                 // 마스터 비밀번호 대칭키
	public final static String MASTER_KEY_ALGORITHM               = "ARIA";                             // 마스터 비밀번호 대칭키 알고리즘
	public final static int    MASTER_KEY_SIZE                    = 32;                                 // 마스터 비밀번호 대칭키 길이
	// ########################### Function: CCM Algorithm ########################### //
	public final static String CCM_KEY_SPEC                       = "PBKDF2WithSha256";                 // CCM 키생성
	public final static String CCM_KEY_ALGORITHM                  = "ARIA-CCM";                         // CCM 키생성 알고리즘
	public final static int    CCM_KEY_SIZE                       = 32;                                 // CCM 키 사이즈
	public final static int    CCM_MAC_SIZE                       = 4;                                  // CCM MAC 길이
	public final static String CCM256                             = "CCM256";                           // CCM256 알고리즘
	// ########################### Function: CMAC Algorithm ########################### //
	public final static String CMAC_KEY_SPEC                      = "PBKDF2WithSha256AndARIA-CMAC";     // CMAC 키생성
	public final static String CMAC_ALGORITHM                     = "ARIA-CMAC";                        // CMAC 알고리즘
	public final static int    CMAC_KEY_SIZE                      = 32;                                 // CMAC 키 사이즈
	public final static String CMAC256                            = "CMAC256";                          // CMAC256 알고리즘
	// ########################### Function: DH Key ALGORITHM ########################### //
	public final static String DH                                 = "DH";                               // DH 키 로드
	public final static String DH_KEY_ALGORITHM                   = "ARIA";                             // DH 키 로드 알고리즘
	public final static String DH_SECRET_KEY_ALGORITHM            = "ARIA/CBC/PKCS5PADDING";            // DH 암호키 로드 알고리즘
	/**
	 * Measured in bits, while DH_SECRET_KEY_SIZE just below is in bytes.
	 */
	public final static int    DH_KEY_SIZE                        = 256;                                // DH 키의 크기(bit)
	public final static int    DH_SECRET_KEY_SIZE                 = 16;                                 // DH 암호키의 크기(byte)
	// ########################### Function: RSA Key Generate ########################### //
	public final static String RSA                                = "RSA";                              // RSA 키 생성
	public final static String RSA_KEY_SPEC                       = "RSA/ECB/OAEPWithSHA-224AndMGF1Padding";                // RSA 키 생성 알고리즘
	/**
	 * Measured in bits; the exponent constant that follows is a small public exponent value, not a
	 * size in bits or bytes.
	 */
	public final static int    RSA_KEY_SIZE                       = 2048;                               // RSA 키의 길이(bit)
	public final static long   EXPONENT_SIZE                      = 3;                                  // 지수승의 크기
	// ########################### Function: Session Key Generate ########################### //
	public final static String SESSION_KEY                        = "ARIA";                             // 세션 대칭키
	/**
	 * Same value as SESSION_KEY_ALGORITHM; changing one without the other would make the session
	 * setups disagree.
	 */
	public final static String SESSION_KEY_SPEC                   = "ARIA/CBC/PKCS5PADDING";            // 세션 대칭키 알고리즘
	public final static int    SESSION_KEY_SIZE                   = 16;                                 // 세션 대칭키의 길이(byte)
	// ########################### Function: Integrity Key Generate ########################### //
	public final static String INTEGRITY_KEY_SPEC                 = "SHA256withRSAPSS";                 // 무결성 키생성
	// ########################### DIGEST ALGORITHM ########################### //
	public final static String SHA224                             = "SHA224";
	public final static String SHA256                             = "SHA256";
	public final static String SHA384                             = "SHA384";
	public final static String SHA512                             = "SHA512";
	// ########################### RNG ALGORITHM ########################### //
	public final static String ARIA128_CTR_DRBG                   = "ARIA128_CTR_DRBG";

	// ############################ KEY TABLE CATEGORY ############################ //
	public final static String SESSION_KEY_ALGORITHM              = "ARIA/CBC/PKCS5PADDING";            // 세션 대칭키 서버 및 클라이언트
	// ############################ CLASS NAME ############################ //
	public final static String ECIPHER                            = "ECIPHER";                          // 대칭키 선언                        
	public final static String ESECURE                            = "ESECURE";                          // 대칭키 선언
	public final static String ERSASECURE                         = "ERSASECURE";                       // RSA 선언                           
	public final static String EDHSECURE                          = "EDHSECURE";                        // DH 선언                            
}
