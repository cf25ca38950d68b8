/*
 * Keeps an encrypting and a decrypting ICipherBlock derived from a Diffie-Hellman agreement, and
 * lets them be used only while EchelonStateManager marks the named instance as injected.
 * createDHKey makes two DH key pairs and returns their encodings wrapped by a CCM cipher keyed
 * from the password. injectDHKey checks the CCM tags of one private and one public key in that
 * form, unwraps them, agrees a secret and builds both block ciphers with ARIA256/CBC/PKCS5Padding
 * settings. encrypt and decrypt throw until the flag is set, and resetKey releases both ciphers
 * and clears the flag for the instance named "ECHELON".
 */
package com.daltero.crypto.echelon2;

import com.daltero.crypto.echelon.ECryptoConstants;
import com.daltero.crypto2.cipher.InitialVectorException;
import com.daltero.crypto2.cipher.KeyAgreement;
import com.daltero.crypto2.cipher.KeyPairGenerator;
import com.daltero.crypto2.cipher.McDHPrivateKey;
import com.daltero.crypto2.cipher.McDHPublicKey;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * Block encryption/decryption with a DH agreed key
 */
class ICipherDH implements ICipher, ECryptoConstants {
  
	/**
	 * Built with mode 1 (encrypt) and mode 0 (decrypt) from the same agreed key; both stay null
	 * until injectDHKey succeeds.
	 */
	private ICipherBlock       cipherBlockE     =  null;
  private ICipherBlock       cipherBlockD     =  null;

  public ICipherDH() {}
  
  /**
	 * Creates two DH key pairs and returns them encrypted with CCM.
   *
   * @return List with a leading "0" followed by prKeyA, puKeyA, prKeyB, puKeyB
   */
  public List createDHKey(String instance, final String password) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, InitialVectorException {
    List                 result        =   null;
    KeyPairGenerator     keyPairGenerator    =   null;
    KeyPair              keypairA        =   null;
    KeyPair              keypairB        =   null;
    byte[]               privateKeyA     =   null;
    byte[]               privateKeyB     =   null;
    byte[]               publicKeyA      =   null;
    byte[]               publicKeyB      =   null;
    SecretKey            verifiedKey     =    null;
    ICipherCM            cipherCM        =  null;
    
    try {
    	// Marks the instance as general while keys are made; the finally block sets it to approval
    	// whether generation succeeds or throws.
    	EchelonStateManager.setGeneral(instance);
    	
    	result          =   new ArrayList();
    	
    	keyPairGenerator    =   KeyPairGenerator.getInstance("DH");
    	
    	keypairA        =   keyPairGenerator.generateKeyPair(DH_KEY_SIZE);
    	// The second pair is produced from A's private key rather than from a key size.
    	keypairB        =   keyPairGenerator.generateKeyPair(keypairA.getPrivate());
    	
    	privateKeyA     =   keypairA.getPrivate().getEncoded();
    	publicKeyA      =   keypairA.getPublic().getEncoded();
    	
    	privateKeyB     =   keypairB.getPrivate().getEncoded();
    	publicKeyB      =   keypairB.getPublic().getEncoded();
    	
    	// The wrapping key comes from the password alone, and injectDHKey derives its key with the
    	// same call.
    	verifiedKey      =   EKeyGenerator.createCCMKey(password);
    	// ICipherCM.encrypt and decrypt both just call doFinal, so the manager sets this wrapper's
    	// direction; the E variant is used here and the D variant in injectDHKey.
    	cipherCM         =   ECipherManager.getInstance().getCipherCME(instance, CCM256, verifiedKey, password, CCM_KEY_ALGORITHM);
    	
    	privateKeyA      =   cipherCM.encrypt(privateKeyA, CCM_MAC_SIZE);
    	publicKeyA       =   cipherCM.encrypt(publicKeyA, CCM_MAC_SIZE);
    	privateKeyB      =   cipherCM.encrypt(privateKeyB, CCM_MAC_SIZE);
    	publicKeyB       =   cipherCM.encrypt(publicKeyB, CCM_MAC_SIZE);
    	
      // The raw list mixes types. Index 0 is the String "0" and indexes 1 to 4 are the wrapped
      // byte arrays private A, public A, private B and public B, so callers must cast by position;
      // on an exception nothing is returned.
      result.add("0");
      result.add(privateKeyA);
      result.add(publicKeyA);
      result.add(privateKeyB);
      result.add(publicKeyB);
    } finally {
    	EchelonStateManager.setApproval(instance);
    	
    	if(verifiedKey != null) {
    		Arrays.fill(verifiedKey.getEncoded(), (byte) 0x00);
    	}
    	
    	verifiedKey  =  null;
    }
    return result;
  }

  /**
	 * Verifies and decrypts the given DH keys, then derives the shared secret
	 * used by encrypt/decrypt.
   */
  public boolean injectDHKey(final String instance, final String password, byte[] privateKey, byte[] publicKey) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, InitialVectorException, BadPaddingException {
    boolean               validA          =   false;
    boolean               validB          =   false;
    SecretKey             verifiedKey     =    null;
    SecretKey             secretKey       =   null;
    ICipherCM           cipherCM      =  null;
    KeyAgreement          keyAgreement    =   null;
    AlgorithmInfo         algorithmInfo   =   null;
    
    try {
		    verifiedKey    =   EKeyGenerator.createCCMKey(password);
		    cipherCM      =   ECipherManager.getInstance().getCipherCMD(instance, CCM256, verifiedKey, password, CCM_KEY_ALGORITHM);
		    
		    // Both tags are checked before anything is decrypted. If either fails, no key is
		    // unwrapped, the existing block ciphers and the injected flag are left as they were,
		    // and the method returns false.
		    validA          =   cipherCM.valid(privateKey, CCM_MAC_SIZE);
		    validB          =   cipherCM.valid(publicKey, CCM_MAC_SIZE);
		    
		    algorithmInfo   =   ECipherFactory.getAlgorithmInfo("ARIA256/CBC/PKCS5Padding");
		    
		    if(validA && validB) {
		      privateKey       =   cipherCM.decrypt(privateKey, CCM_MAC_SIZE);
		      publicKey        =   cipherCM.decrypt(publicKey, CCM_MAC_SIZE);
					    
		      keyAgreement     =   KeyAgreement.getInstance("DH");
		      
		      // The agreement pairs the supplied private key with the supplied public key, and the
		      // shared result becomes a DH_KEY_ALGORITHM key of DH_SECRET_KEY_SIZE.
		      keyAgreement.init(new McDHPrivateKey(privateKey));
		      keyAgreement.doPhase(new McDHPublicKey(publicKey));
		      
		      secretKey        =   keyAgreement.generateSecret(DH_KEY_ALGORITHM, DH_SECRET_KEY_SIZE);
		      
		      // Ciphers from an earlier injection are replaced without resetKey being called on
		      // them.
		      this.cipherBlockE    =   new ICipherBlock(secretKey, algorithmInfo, 1);
		      this.cipherBlockD    =   new ICipherBlock(secretKey, algorithmInfo, 0);
		      
		      // Set only after both ciphers are built; an exception before this point leaves the
		      // flag unchanged.
		      EchelonStateManager.setDHKeyInjected(instance, true);
		  }
    } finally {
    	if(verifiedKey != null) {
    		Arrays.fill(verifiedKey.getEncoded(), (byte) 0x00);
    	}
    	
    	verifiedKey  =  null;
    }
    
    return validA && validB;
  }

  /**
   * Encrypt a text
   */
  public byte[] encrypt(final String instance, final byte[] text) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InitialVectorException {
    byte[] result      =   null;

    // The flag is kept per instance name in EchelonStateManager while the ciphers belong to this
    // object, so a flag set through another object leads to the pass-through below.
    if(EchelonStateManager.isDHKeyInjected(instance)) {
      if(this.cipherBlockE != null) {
      	result         =   this.cipherBlockE.encrypt(text);
      } else {
      	// With the flag set but no cipher on this object, the text is returned unencrypted.
      	result         =   text;
      }
    } else {
      // Thrown whenever the instance is not marked as injected, including after resetKey for
      // "ECHELON".
      throw new KeyNotInjectedException("13");
    }

    return result;
  }

  /**
   * Decrypt a text
   */
  public byte[] decrypt(final String instance, final byte[] text) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InitialVectorException {
    byte[] result      =   null;

    if(EchelonStateManager.isDHKeyInjected(instance)) {
      if(this.cipherBlockD != null) {
      	result         =   this.cipherBlockD.decrypt(text);
      } else {
      	result         =   text;
      }
    } else {
      throw new KeyNotInjectedException("13");
    }

    return result;
  }

  /**
   * Release all resources after encrypt and decrypt.
   *
   * WARN: Make sure to save any data before call this method then erase completely
   * the current key, useful if all the operation of encoding are completed and
   * we need to fill memory waste.
   */
  public void resetKey() {
    // erase data inside variables
    if(this.cipherBlockE != null) {
      this.cipherBlockE.resetKey();
    }
    
    if(this.cipherBlockD != null) {
      this.cipherBlockD.resetKey();
    }

    // Clears the flag only for the instance named "ECHELON"; a flag set under any other name stays
    // true. The two ICipherBlock objects are kept, though each has released its internal cipher.
    EchelonStateManager.setDHKeyInjected("ECHELON", false);
  }

}
