package com.sap.xmii.bls.engine;

/**
 * This enumeration defines what can happen when an action can be invoked.
 */
public enum DataBufferResult
{
	/**
	 * UNKNOWN is only the starting value in execute(); every path there replaces it.
	 */
	UNKNOWN,
	SUCCEEDED,
	FAILED,
	THREW_EXCEPTION,
	REQUIRES_RETRY,
	FAULTED
}
