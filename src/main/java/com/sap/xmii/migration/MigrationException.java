package com.sap.xmii.migration;

/**
 * Thrown when content or settings of an older release cannot be brought to the current format.
 */
public class MigrationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MigrationException(String message)
	{
		super(message);
	}
}
