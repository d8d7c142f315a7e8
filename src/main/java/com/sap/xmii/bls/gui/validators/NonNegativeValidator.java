package com.sap.xmii.bls.gui.validators;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.InputValidator;
import com.sap.xmii.bls.sdk.InvalidVariableValueException;

/**
 * Validator for checking that a numeric value is nonnegative. <br>
 */
public class NonNegativeValidator implements InputValidator {

	/**
	 * Returns OK if value is valid number which is Nonnegative
	 * 
	 * @param value
	 *            the value string to be checked
	 */
	public void isAcceptable(VariantData value)
			throws InvalidVariableValueException {

		// Null is rejected before the type switch because value.getType() would fail on it.
		if (value == null)
			throw new InvalidVariableValueException(Workbench.getLocalizer().getError("INVALID_VALUE_NULL"));
		// To enforce type
		
		switch (value.getType()) {
		// Only the numeric types reach the sign check; any other type goes to the default branch
		// and is rejected even if its text would parse as a number.
		case BYTE:
		case SHORT:
		case INTEGER:
		case LONG:
		case DOUBLE:
		case FLOAT:
			try {
				// Zero passes and only strictly negative numbers fail, so the check means
				// non-negative, not positive, despite the message key.
				if(value.doubleValue() < 0.0)
					throw new InvalidVariableValueException(Workbench.getLocalizer().getError("INVALID_VALUE_NOT_POSITIVE", value.getType().getName()));
			} catch (DataConversionException e) {
				// A numeric type that still cannot give a double is reported as not numeric rather
				// than as negative.
				throw new InvalidVariableValueException(Workbench.getLocalizer().getError("INVALID_VALUE_NOT_NUMERIC", value.getType().getName()));
			}
			break;
		default:
				throw new InvalidVariableValueException(Workbench.getLocalizer().getError("INVALID_VALUE_TYPE", value.getType().getName()));
		}
	}
}
