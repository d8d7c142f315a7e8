package com.sap.xmii.bls.engine;

/**
 * Represents the type of the executable process. 
 */
public enum ExecutableType
{
	ACTION,
	SEQUENCE,
	CONTROL;
}
