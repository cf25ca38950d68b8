/*
 * Plain holder for one instance's RSA material: the password, its confirmation, and the private
 * and public key byte arrays. Setters store the references they are given, and getters return
 * those same arrays.
 */
package com.daltero.crypto.echelon2;

/**
 * The RSA keys injected for one instance, and the password of its private key.
 */
final class RSAInfo {

	private String instance = null;

	private String password = null;

	private String confirmPassword = null;

	private byte[] privateKey = null;

	private byte[] publicKey = null;

	/**
	 * Only the instance name is set here. Every other field stays null until its setter runs.
	 */
	public RSAInfo(String instance) {
		this.instance = instance;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	/**
	 * The array is kept as given, so later changes by the caller show through getPrivateKey.
	 */
	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}
}
