/*
 * Identifies which legacy component a LegacyException refers to.
 */
package com.sap.xmii.bls.legacy;

public enum LegacyComponentEnum
{
	TRANSACTION,
	CONTEXT,
	CONTEXTITEM,
	ACTION,
	TYPEINFO
}
