package com.sap.xmii.security;

/**
 * Turns secret text (passwords) into a stored or exported form and back.
 */
public interface Encryptor
{
	/**
	 * Returns the protected form of the text; null stays null.
	 */
	String encryptString(String text) throws Exception;

	/**
	 * Returns the text from its protected form; null stays null.
	 */
	String decryptString(String text) throws Exception;
}
