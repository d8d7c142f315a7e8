/*
 * Signals missing credential permission as a credential storage error; each constructor hands its
 * cause, resource key, or key and arguments unchanged to the parent.
 */
package com.sap.xmii.storage.credentials;

public class NoCredentialPermissionException extends CredentialStorageException
{
	public NoCredentialPermissionException(Throwable cause)
	{
		super(cause);
	}

	public NoCredentialPermissionException(String resourceKey)
	{
		super(resourceKey);
	}

	public NoCredentialPermissionException(String resourceKey, Object[] args)
	{
		super(resourceKey, args);
	}
}
