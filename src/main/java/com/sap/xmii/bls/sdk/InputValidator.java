/*
 * Serializable validator that rejects a VariantData input by throwing
 * InvalidVariableValueException, and accepts it by returning normally.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantData;

import java.io.Serializable;

public interface InputValidator extends Serializable {
	
	public void isAcceptable(VariantData input) throws InvalidVariableValueException;
}
