/*
 * Picks the encryptor for a request from its Algorithm and Passphrase parameters.
 */
package com.sap.xmii.Illuminator.services;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.security.Encryptor;

/**
 * This class provides accessors to retrieve generic service information. 
 */
public class ServiceUtils 
{
	private ServiceUtils()
	{
	}
	
	public static Encryptor getEncryptor(QueryData data)
		throws Exception
	{
		String algorithm = data.getParameters().getParameter("Algorithm");
		String passphrase = data.getParameters().getParameter("Passphrase");
		
		Encryptor encryptor = null;
		// Both parameters must be non-empty to get a passphrase encryptor. If either is missing,
		// for example Algorithm set but Passphrase blank, a Base64Encryptor is returned.
		if (!StringUtil.isNullOrEmpty(algorithm) 
			&& !StringUtil.isNullOrEmpty(passphrase))
		{
			encryptor = EncryptUtils.getPassphraseEncryptor(algorithm, passphrase);
		}
		else
		{
			encryptor = new Base64Encryptor();
		}

		
		return encryptor;
	}
}
