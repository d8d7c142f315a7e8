/*
 * Holds one plotted point of an SPC chart: its value, control and specification limits, timestamp,
 * up to 100 attribute name/value pairs, up to MAX_ALARMS alarm strings, and selection, highlight,
 * suppression and comment flags. Attributes come from the vectors given to a constructor or from
 * pipe-delimited strings given to parseAttributes. Alarms come from appendAlarm or parseAlarms.
 * Both are kept in fixed-size arrays whose live length is held in nAttributes or nAlarms. The
 * index-based getters are one-based and return an empty string when the index is out of range.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LHSPCDataItem
{
	public final static int	MAX_ALARMS 	= 32;
	private final static String FIELD_DELIMITER = "|";

	private double 							dValue;
	private double 							dSampleSize;

	private double 							dLowerLimit;
	private double 							dUpperLimit;
	private double 							dCenter;

	private double 							dLowerSpecLimit;
	private double 							dUpperSpecLimit;
	private double 							dTarget;

	private String							strID;
	/**
	 * Fixed capacity of 100; entries at or past nAttributes are never read by the getters.
	 */
	private String[] 						strAttributeNames	= new String[100];
	private String[] 						strAttributeValues	= new String[100];
	private String[] 						strAlarms			= new String[MAX_ALARMS];

	private String 							strTimeStamp;

	private boolean							bSelected;
	private boolean							bHighlighted;
	private boolean							bSuppressed;
	private boolean							bHasComments;

	private int 							nAttributes;
	private int 							nAlarms;
	private int								nPosition;
	private int								nGroup;
	private LHSPCDataset 					parentDataset;
	
	public final static String WECO_RULE_1 = "Western Electric Rule #1";
	public final static String WECO_RULE_2 = "Western Electric Rule #2";
	public final static String WECO_RULE_3 = "Western Electric Rule #3";
	public final static String WECO_RULE_4 = "Western Electric Rule #4";
	public final static String WECO_RULE_5 = "Western Electric Rule #5";
	public final static String WECO_RULE_6 = "Western Electric Rule #6";
	public final static String WECO_RULE_7 = "Western Electric Rule #7";
	public final static String WECO_RULE_8 = "Western Electric Rule #8";
	public final static String WECO_RULE_9 = "Specification limits";
	/**
	 * Index 0 is a placeholder so that a rule's position equals its number, e.g. WECO_RULE_3 sits
	 * at index 3; appendRuleName records that index.
	 */
	public final static String[] WECO_RULES = { "UNDEFINED", WECO_RULE_1, WECO_RULE_2, WECO_RULE_3, WECO_RULE_4, WECO_RULE_5, WECO_RULE_6, WECO_RULE_7, WECO_RULE_8, WECO_RULE_9 };
	
	private List<String> ruleNames;
	private List<Integer> ruleNumbers;
	
	public LHSPCDataItem(LHSPCDataset parent, int nPos,
						String sID, double dValue,
						double dLCLValue, double dCLValue, double dUCLValue,
						double dLSLValue, double dTargetValue, double dUSLValue,
						String sTimeStamp, Vector vNames, Vector<VariantData> vValues, boolean bHasComments,
						boolean bIsSuppressed )
	{
		parentDataset = parent;
		nPosition	= nPos;
		strID		= sID;
		this.dValue	= dValue;

		dLowerLimit	= dLCLValue;
		dCenter		= dCLValue;
		dUpperLimit	= dUCLValue;

		dLowerSpecLimit	= dLSLValue;
		dTarget			= dTargetValue;
		dUpperSpecLimit	= dUSLValue;

		strTimeStamp		= sTimeStamp;
		this.bHasComments	= bHasComments;
		this.bSuppressed	= bIsSuppressed;
		nAlarms				= 0;

		//Parse Attribute Names and Values
		nAttributes = vNames.size();
		// Counts above 100 are truncated so the loop stays inside the preallocated arrays, and the
		// extra names and values are dropped.
		if ( nAttributes > 100) nAttributes = 100;	//We use static values for this!
		
		for( int i=0; i<nAttributes; i++ )
		{
			strAttributeNames[i] = (String) vNames.elementAt(i);
			
			try
			{
				strAttributeValues[i] = vValues.elementAt(i).stringValue();
			}
			catch (DataConversionException e)
			{
				// A value that cannot be converted to a string is stored as "ERROR" instead of
				// aborting construction.
				strAttributeValues[i] = "ERROR";
			}
		}
		
		ruleNames = new ArrayList<String>();
		ruleNumbers = new ArrayList<Integer>();
	}

	/**
	 * Limits, flags and alarms keep Java defaults (0.0, false, 0) here. Each vValues element is
	 * cast straight to String, so vValues must hold Strings and have at least as many elements as
	 * the attribute count.
	 */
	public LHSPCDataItem(LHSPCDataset parent, int nPos, int nGroup, String sID, double dValue,
			String sTimeStamp, Vector vNames, Vector vValues)
	{
		parentDataset = parent;
		nPosition = nPos;
		this.nGroup = nGroup;
		strID = sID;
		this.dValue = dValue;
		strTimeStamp = sTimeStamp;

		nAttributes = vNames.size();
		if ( nAttributes > 100) nAttributes = 100;	//We use static values for this!


		for( int i=0; i<nAttributes; i++ )
		{
			strAttributeNames[i] = (String) vNames.elementAt(i);
			strAttributeValues[i] = (String) vValues.elementAt(i);
		}
		
		ruleNames = new ArrayList<String>();
		ruleNumbers = new ArrayList<Integer>();
	}

	public LHSPCDataset getDataSet()
	{
		return parentDataset;
	}

	public int getAlarmCount()
	{
		return nAlarms;
	}

	public String getAlarmAt( int index )
	{
		// One-based: index 1 returns strAlarms[0], while 0 or anything above nAlarms yields "".
		if (index > 0 && index <= nAlarms)
		{
			return strAlarms[index - 1];
		}

		return "";
	}

	public void resetAlarms()
	{
		// Only the count is cleared; old strings stay in the array, unreachable until appendAlarm
		// overwrites them.
		nAlarms = 0;
	}

	public void appendAlarm( String sAlarm )
	{
		// Alarms beyond the 32nd are silently dropped.
		if (nAlarms >= MAX_ALARMS) return;

		strAlarms[nAlarms++] = sAlarm;
	}
	
	public void appendRuleName( String name )
	{
		// Null or empty names are ignored. A name not found in WECO_RULES still goes into
		// ruleNames but adds nothing to ruleNumbers, so the two lists need not line up by index.
		if( !StringUtil.isNullOrEmpty(name) )
		{
			ruleNames.add(name);
			int ruleIdx = -1;
			
			// Every entry is compared, so a name equal to "UNDEFINED" is recorded as rule 0.
			for( int i=0; ruleIdx == -1 && i<WECO_RULES.length; i++ )
			{
				if( WECO_RULES[i].equals(name) )
				{ 
					ruleNumbers.add(i);
				}
			}
		}
	}
	
	public Integer[] getRuleNumbers()
	{
		return ruleNumbers.toArray(new Integer[0]);
	}

	public boolean isHasComments()
	{
		return bHasComments;
	}

	public void setHasComments(boolean bValue)
	{
		bHasComments = bValue;
	}

	public boolean isSuppressed()
	{
		return bSuppressed;
	}

	public void setSuppressed(boolean bValue)
	{
		bSuppressed = bValue;
	}

	public int getPosition()
	{
		return nPosition;
	}
	
	public int getGroup()
	{
		return nGroup;
	}

	public double getValue()
	{
		return dValue;
	}

	/**
	 * Only the control limits can change after construction; the specification limits and target
	 * cannot.
	 */
	public void setControlLimits(double dLCL, double dCL, double dUCL)
	{
		dLowerLimit = dLCL;
		dCenter = dCL;
		dUpperLimit = dUCL;
	}

	public void setSelected(boolean newval)
	{
		bSelected = newval;
	}

	public boolean getSelected()
	{
		return bSelected;
	}

	public void setHighlighted(boolean newval)
	{
		bHighlighted = newval;
	}

	public boolean getHighlighted()
	{
		return bHighlighted;
	}

	public double getUCL()
	{
		return dUpperLimit;
	}

	public double getLCL()
	{
		return dLowerLimit;
	}

	public double getCL()
	{
		return dCenter;
	}

	public double getUSL()
	{
		return dUpperSpecLimit;
	}

	public double getLSL()
	{
		return dLowerSpecLimit;
	}

	public double getTarget()
	{
		return dTarget;
	}

	public String getTimestamp()
	{
		return strTimeStamp;
	}

	public String getAttributeValue(int index)
	{
		if (index > 0 && index <= nAttributes)
		{
			return strAttributeValues[index - 1];
		}

		return "";
	}

	public String getAttributeValue(String sName)
	{
		int index = 0;

		for( int i=0; i<nAttributes; i++ )
		{
			// The lookup ignores case and the first match wins; an unknown name returns "".
			if (strAttributeNames[i].equalsIgnoreCase(sName))
			{
				return strAttributeValues[i];
			}
		}

		return "";
	}

	public String getAttributeName(int index)
	{
		if (index > 0 && index <= nAttributes)
		{
			return strAttributeNames[index - 1];
		}

		return "";
	}

	public int getAttributeCount()
	{
		return nAttributes;
	}
	
	/**
	 * Replaces the alarm array and sets nAlarms to the number of parsed entries.
	 */
	public void parseAlarms( String sAlarms )
	{
		// A fresh array replaces the old one, so no alarms from earlier calls survive.
		strAlarms = new String[MAX_ALARMS];
		
		nAlarms = parseStringList( sAlarms, FIELD_DELIMITER, strAlarms );
	}

	/**
	 * Like parseAlarms, this sets nAttributes to the number of parsed names; the getters read only
	 * the first nAttributes entries of the new arrays.
	 */
	public void parseAttributes( String sAttrNames, String sAttrValues )
	{
		strAttributeNames = new String[100];
		nAttributes = parseStringList( sAttrNames, FIELD_DELIMITER, strAttributeNames );
		
		strAttributeValues = new String[100];
		// The value count is not checked against nAttributes. For names "A|B|C" and values "1|2",
		// getAttributeValue(3) reads the empty slot of the new array and returns null.
		parseStringList( sAttrValues, FIELD_DELIMITER, strAttributeValues );
	}

	public String getID()
	{
		return strID;
	}

	/**
	 * Splits s on sDelim into strValues from index 0 and returns how many items it stored. A null
	 * or empty s returns 0 and leaves strValues untouched. For example, "a||b" stores "a", "", "b"
	 * and returns 3, and a trailing delimiter adds an empty last item.
	 */
	private int parseStringList( String s, String sDelim, String[] strValues )
	{
		int i = 0;
		
		if( s != null )
		{
			if( s.equals("") )
				return 0;
	
			int nPos = 0, nLastPos = 0, nMaxItems = strValues.length;
			nPos = s.indexOf( sDelim );

			while (nPos >= 0)
			{
				String sValue = s.substring( nLastPos, nPos );
				// Skipping one character assumes a single-character delimiter, which
				// FIELD_DELIMITER is.
				nLastPos = nPos + 1;

				// Once the array is full the loop stops, and the remainder below is skipped as
				// well because i equals nMaxItems.
				if (i >= nMaxItems)
				{
					break;
				}
		
				strValues[i++] = sValue;

				// Now look for next field
				nPos = s.indexOf( sDelim, nLastPos );
			}
			//remainder
			String sValue = s.substring( nLastPos );
			
			// The text after the last delimiter, or all of s when it has none, becomes the final
			// item if there is room.
			if (i < nMaxItems)
				strValues[i++] = sValue;
		}
		
		return i;
	}
}
