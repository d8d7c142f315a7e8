package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;

/**
 * References to internal (runtime) variables should use this interface to bind values.
 * <p> </p>
 * When a Runnable is bound to this variable as a reference, the interface of this class should be
 * used to set a new value for this variable.
 *
 */
public interface ReferenceVariable {
	/**
	 * Sets the value of this variable. <p> </p>
	 * The argument type <code>VariantData</code> contains the new value. 
	 * @param value Specifies the new value for this ref-variable.
	 * @return a flag reported by the implementation about the change of the variable.
	 */
	boolean setVariableValue (VariantData value) throws DataConversionException;
}
