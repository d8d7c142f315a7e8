package com.sap.xmii.bls.engine.debugging.commands;

/**
 * Each constant lists: numeric code, uses main data, uses attribute 1, uses attribute 2. For
 * example STATUS is 1 with no main data but both attributes.
 */
public enum DebugCommandType {
	
	/**
	 * Numeric codes must stay unique; getCommandFromNumericalValue returns the first match.
	 */
	UNKNOWN		(	(short) -1,		false,	false,	false ),
	CREATE 		(	(short)  0,		true,	true, 	false ), 
	STATUS 		(	(short)  1,		false,	true,	true  ),
	PAUSE 		(	(short)	 2,		false,	false,	false ),
	CONTINUE 	(	(short)	 3,		false,	false,	false ),
	STEP 		(	(short)	 4,		false,	false,	false ),
	TERMINATE 	(	(short)	 5,		true,	true,	false ),
	MOD_VARS	(	(short)  6,	 	true,	true,	false ),
	RELOAD_BREAK((  short)	 7, 	false,	false,	false ),
	BREAK_TIMEOUT(  (short)	 8,		false,	false,	false );
	
	
	private final short numericalValue;
	private final boolean hasAttr1;
	private final boolean hasAttr2;
	private final boolean hasMainData;
	
	
	/**
	 * The argument order differs from the field order; hasData is the second parameter, not the
	 * last.
	 */
	DebugCommandType (short numVal, boolean hasData, boolean has1, boolean has2) {
		this.hasMainData = hasData;
		this.hasAttr1 = has1;
		this.hasAttr2 = has2;
		this.numericalValue = numVal;
	}
	
	
	/**
	 * Retrieves the numerical representation of this debug command type.
	 * 
	 * @return Numerical value of this command type.
	 */
	public short getNumericalValue () {
		return this.numericalValue;
	}
	
	
	/**
	 * Indicates whether this command type uses main data.
	 * 
	 * @return true if main data required, otherwise false.
	 */
	public boolean hasMainData () {
		return this.hasMainData;
	}
	
	
	/**
	 * Indicates whether this command type uses attribute 1.
	 * 
	 * @return true if attribute 1 required, otherwise false.
	 */
	public boolean hasAttribute1 () {
		return this.hasAttr1;
	}
	
	
	/**
	 * Indicates whether this command type uses attribute 2.
	 * 
	 * @return true if attribute 2 required, otherwise false.
	 */
	public boolean hasAttribute2 () {
		return this.hasAttr2;
	}
	
	
	/**
	 * Identifies the command type by its numerical value.
	 * 
	 * @param value Numerical value of a command type.
	 * @return Debug command type represented by the numerical value.
	 */
	public static DebugCommandType getCommandFromNumericalValue(short value) {
		// Any unmatched code, for example 9, maps to UNKNOWN rather than failing.
		for (DebugCommandType command : DebugCommandType.values()) {
			if ((command != null) && (command.getNumericalValue() == value)) {
				return command;
			}
		}
		return UNKNOWN;
	}
	
}
