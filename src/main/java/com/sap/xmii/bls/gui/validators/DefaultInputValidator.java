package com.sap.xmii.bls.gui.validators;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.sdk.InputValidator;
import com.sap.xmii.bls.sdk.InvalidVariableValueException;

import java.io.Serializable;

/**
 * Default Validator for User inputs, if no Validator is specified. Provides no
 * checking, always returns OK.
 */
public class DefaultInputValidator implements InputValidator, Serializable {

  
  private static final long serialVersionUID = 1L;

  /**
   * Does No Checking On The Passed Value.
   * 
   * @param value the value string to be checked
   * @throws InvalidVariableValueException only if value is not Acceptable, so never for this Implementation
   */
  public void isAcceptable(VariantData value) throws InvalidVariableValueException {
    // Accepts every value, including null, so callers that fall back to this validator must do
    // their own checks before using the value.
    return;
  }
}
