package com.sap.xmii.security;

import com.sap.lhcommon.util.Base64Util;
import java.io.IOException;

/**
 * Encodes secrets as Base64 of their UTF-8 bytes, without any key. Anyone can decode the result;
 * it only keeps secrets from being read at a glance.
 */
public class Base64Encryptor implements Encryptor
{
	public String encryptString(String text)
	{
		return Base64Util.encodeString(text);
	}

	public String decryptString(String text) throws IOException
	{
		return Base64Util.decodeString(text);
	}
}
