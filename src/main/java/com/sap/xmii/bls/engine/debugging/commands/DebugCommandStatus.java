package com.sap.xmii.bls.engine.debugging.commands;

/**
 * Enum of debug command execution states.
 */
public enum DebugCommandStatus {
	
	/**
	 * Numeric codes are used for external representation; keep them unique so the lookup stays
	 * unambiguous.
	 */
	UNKNOWN			((short) -1),
	PENDING			((short)  0),
	SUCCESS			((short)  1),
	FAILED			((short)  2);
	
	
	private final short numaricalValue;
	
	
	DebugCommandStatus (short numericalValue) {
		this.numaricalValue = numericalValue;
	}
	
	
	/**
	 * Retrieves the numerical representation of this debug command status.
	 * 
	 * @return Numerical value of this command status.
	 */
	public short getNumericalValue () {
		return this.numaricalValue;
	}
	
		
	/**
	 * Identifies the status by its numerical value.
	 * 
	 * @param value Numerical value of a status.
	 * @return Debug command status represented by the numerical value.
	 */
	public static DebugCommandStatus getStatusFromNumericalValue(short value) {
		// The first matching value wins; an unmatched code falls back to UNKNOWN instead of
		// throwing.
		for (DebugCommandStatus status : DebugCommandStatus.values()) {
			if ((status != null) && (status.getNumericalValue() == value)) {
				return status;
			}
		}
		return UNKNOWN;
	}
	
}
