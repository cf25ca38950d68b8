package com.daltero.crypto.echelon2;

import java.io.Serializable;

/**
 * Serializable value object; keep serialVersionUID fixed so stored instances still deserialize.
 */
final class AlgorithmInfo  implements Serializable {

	private static final long serialVersionUID = 8914755667723183856L;

	/**
	 * key size
	 */
	private int keySize = 0;
	
	/**
	 * algorithm name
	 */
	private String spec = null;
	
	/**
	 * algorithm
	 */
	private String algorithm = null;
	
	/**
	 * key algorithm
	 */
	private String keyAlgorithm = null;

	/**
	 * constructor
	 * @param spec
	 * @param keySize
	 * @param keyAlgorithm
	 * @param algorithm
	 */
	public AlgorithmInfo(String spec, int keySize, String keyAlgorithm,	String algorithm) {
		this.spec = spec;
		this.keySize = keySize;
		this.keyAlgorithm = keyAlgorithm;
		this.algorithm = algorithm;
	}

	/**
	 * @return the keySize
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * @param keySize the keySize to set
	 */
	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @return the spec
	 */
	public String getSpec() {
		return spec;
	}

	/**
	 * @param spec the spec to set
	 */
	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * @return the keyAlgorithm
	 */
	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	/**
	 * @param keyAlgorithm the keyAlgorithm to set
	 */
	public void setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only for display; holds names and sizes, no key bytes.
		StringBuffer message = new StringBuffer();
		
		message.append("<Spec:"+spec+">");
		message.append("<KeySize:"+keySize+">");
		message.append("<Algorithm:"+algorithm+">");
		message.append("<keyAlgorithm:"+keyAlgorithm+">");
		
		return message.toString();
	}
	
}
