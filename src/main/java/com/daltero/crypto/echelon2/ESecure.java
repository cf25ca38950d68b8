package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;

import java.security.InvalidAlgorithmParameterException;
import java.util.List;

import javax.crypto.SecretKey;

public interface ESecure extends ECryptoConstants {
	
	public List<String> createSecretKeyMng(String instance, String type, String restDir, String password, String confirmPassword,
			String keyPurpose, String opMode, String pad);
	
	public List<String> createSecretKey(String instance, String type, String restDir, String password, String confirmPassword, 
			String keyPurpose, String opMode, String pad);
	
	public byte[][] createSessionKey();

	public List convertSecretKeyMng(String instance, String type, String restDir, String password, String confirmPassword,
			byte[] value, byte[] iv, String purpose, String opMode, String pad);

	public SecretKey createSessionKey(String type, int size) throws InvalidAlgorithmParameterException;
	
	public List convertSecretKey(String instance, String type, String restDir, String password, String confirmPassword, 
			byte[] value, byte[] iv, String purpose, String opMode, String pad);
	
	public List insertSecretKeyMng(String instance, String password, byte[] cp, String keyPurpose);
	
	public List<String> selectSecretKeyMng(String instance, String password, byte[] cp, String keyPurpose);
	
	public List insertSecretKey(String instance, String type, byte[] key, String keyPurpose);

	public boolean selfTest(String type);
	
	public boolean exist(String instance, String type);
	
	public void resetSecretKey();
	
	public void resetSecretKey(SecretKey sk);
	
	public void resetSecretKey(String instance);
	
	public void resetSecretKey(String instance, String type);

	
	public String[] getSecretKey(String instance, String type);
	
	public void setSecretKey(String instance, String type, String[] value);

	public String getAlgorithm(String type, String opMode);

	public List<String> changePassword(String instance, String type, String oldPW, String newPW,
		String confirmPassword, byte[] cp, String purpose, String opMode, String padding);
}
