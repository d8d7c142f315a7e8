package com.sap.xmii.bls.engine;

import java.util.Locale;

/**
 * Holds a list of the properties and parameters that can be sent in the input
 * and output model to set specific properties and values for an individual
 * transaction execution.
 */
public enum ExecutionParameter
{
	/**
	 * Unknown has no name; getEnumFromString returns it for unmatched input and isValidParam never
	 * matches it.
	 */
	Unknown(null),
	Transaction("Transaction"),
	LogType("LogType"),
	Input("InputParameter"),
	Output("OutputParameter"),
	Expiration("Expiration"),
	ExecutionType("IsAsync"),
	Persistance("Persistence"),
	IsInputBinary("IsBinaryInput"),
	IsOutputBinary("IsBinary"),
	TempFile("TemporaryFile"),
	OriginalPath("OriginalTrxPath"),
	TransactionId("TransactionId"),
	ContentType("Content-Type"),
	Reason("Reason"),
	
	//This is the operation to perform on the transaction
	RunnerOperation("RunnerOperation"),	
	
	StoreOutput("StoreTransactionOutput"),
	
		
	// Property for persisting statistics data to the database
	LogStatisticsToDB("LogStatisticsToDB"),
	
	AutoBind("AutoBind");

	private final String	name;
	private final String allCaps;

	private ExecutionParameter(String name)
	{
		this.name = name;
		if(name != null)
		{
			// The upper-case form is computed with the English locale once, so lookups ignore case
			// regardless of the default locale.
			allCaps = name.toUpperCase(Locale.ENGLISH);
		}
		else
		{
			allCaps = null;
		}
	}

	/**
	 * Returns the display name of the enumeration type.
	 * 
	 * @return the name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Converts a string representation of the variable symbol to the enumeration type.
	 * 
	 * @param enumName the symbol of the enum
	 * @return the enumeration type for this parameter.  If the symbol is not recognized.  Returns <code>Unknown</code>
	 */
	public static ExecutionParameter getEnumFromString(String enumName)
	{
		// Matching is against the external names, not the constant names. For example, "isasync"
		// gives ExecutionType. A null argument throws NullPointerException.
		String lookFor = enumName.toUpperCase(Locale.ENGLISH);
		for(ExecutionParameter param : ExecutionParameter.values())
		{
			if(lookFor.equals(param.allCaps))
				return param;
		}
		return Unknown;
	}

	/**
	 * Checks to see if a symbol matches up to a recognized execution parameter.
	 * 
	 * @param enumName the name or symbol of the execution parameter
	 * @return true if it is a valid parameter.  False if not.
	 */
	public static boolean isValidParam(String enumName)
	{
		String lookFor = enumName.toUpperCase(Locale.ENGLISH);
		for(ExecutionParameter param : ExecutionParameter.values())
		{
			if(lookFor.equals(param.allCaps))
				return true;
		}
		return false;
	}
}
