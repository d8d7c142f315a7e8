package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.UserMessage;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

/**
 * This is the SPC chart component. Display properties are forwarded to the upper and lower chart
 * areas of the panel. Column names, limit sources and their params are stored here as strings.
 */
public class SPCChartComponent extends CommonChartComponent
implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS
{
	private String strChartName;

	private String strLowerControlLimitSource;
	/**
	 * Holds params 1..8 by 1-based index. Unset slots are null.
	 */
	private String[] strLowerControlLimitParams =
		new String[8];
	private String strSpecificationLimitSource;
	private String[] strSpecificationLimitParams =
		new String[8];
	
	private boolean bLowerCalculateControlLimits;

	private String strValueColumns;
	private String [] strValueCols;
	private int nValueColumns;
	private String strTimestampColumn;
	private String strSampleSizeColumn;
	private String strLSLColumn;
	private String strTargetColumn;
	private String strUSLColumn;
	private String strUpperLCLColumn;
	private String strUpperCLColumn;
	private String strUpperUCLColumn;
	
	private String strLowerLCLColumn;
	private String strLowerCLColumn;
	private String strLowerUCLColumn;
	private String strAttributeColumns;
	private String [] strAttributeCols;
	private int nAttributeColumns;
	private String strIDColumns;
	private String [] strIDCols;
	private int nIDColumns;
		
	private MainSPCChartPanel panel;
	
	/*
	 * Lower chart related properties
	 ********************************
	 */
		
	/*
	 * Lower chart limit text properties (8 = USL, 9 = target, 10 = LSL)
	 */
	

	
	@Override
	public void setLowerUSLHorizontalTextAlignment(String val)
	{
		// Slot 8 of the lower chart area holds the USL text, 9 holds the target and 10 holds the
		// LSL, matching the note above. Every accessor in this group must use the same slot.
		panel.getChartAreaLower().setHorizontalAlignment(8, val);
	}

	@Override
	public String getLowerUSLHorizontalTextAlignment()
	{
		// The stored alignment is turned back into its string form, so the getter returns a name
		// and not a number.
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(8)); 
	}
	
	
	@Override
	public void setLowerUSLVerticalTextAlignment(String val)
	{
		panel.getChartAreaLower().setVerticalAlignment(8, val);
	}

	@Override
	public String getLowerUSLVerticalTextAlignment()
	{
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(8)); 
	} 

	
	@Override
	public void setLowerUSLFontSize(int val) 
	{
		// Passes the value through integerValueCheck with bounds 1 and 1 before it reaches the
		// chart area, and the checked value is what gets stored.
		val = integerValueCheck("setLowerUSLFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(8, val);
	}

	@Override
	public int getLowerUSLFontSize() 
	{
		return panel.getChartAreaLower().getFontSize(8);
	}

	
	@Override
	public void setLowerUSLFontStyle(String val) 
	{
		panel.getChartAreaLower().setFontStyle(8, val);
	}

	@Override
	public String getLowerUSLFontStyle() 
	{
		// The stored style is converted back to its string form for the caller.
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(8)); 
	}

	
	@Override
	public void setLowerUSLReverseColoring(boolean val)
	{
		panel.getChartAreaLower().setReverseColor(8, val);
	}

	@Override
	public boolean isLowerUSLReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(8);
	}

	
	@Override
	public void setShowLowerTargetText(boolean val)
	{
		// Slot 9 is the lower target line text.
		panel.getChartAreaLower().setShowLimitText(9, val);
	}

	@Override
	public boolean isShowLowerTargetText()
	{
		return panel.getChartAreaLower().isShowLimitText(9);
	}

	
	@Override
	public void setLowerTargetHorizontalTextAlignment(String val)
	{
		panel.getChartAreaLower().setHorizontalAlignment(9, val);
	}

	@Override
	public String getLowerTargetHorizontalTextAlignment()
	{
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(9)); 
	}
	
	
	@Override
	public void setLowerTargetVerticalTextAlignment(String val)
	{
		panel.getChartAreaLower().setVerticalAlignment(9, val);
	}

	@Override
	public String getLowerTargetVerticalTextAlignment()
	{
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(9)); 
	} 

	
	@Override
	public void setLowerTargetFontSize(int val) 
	{
		val = integerValueCheck("setLowerTargetFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(9, val);
	}

	@Override
	public int getLowerTargetFontSize() 
	{
		return panel.getChartAreaLower().getFontSize(9);
	}

	
	@Override
	public void setLowerTargetFontStyle(String val) 
	{
		panel.getChartAreaLower().setFontStyle(9, val);
	}

	@Override
	public String getLowerTargetFontStyle() 
	{
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(9)); 
	}

	
	@Override
	public void setLowerTargetReverseColoring(boolean val)
	{
		panel.getChartAreaLower().setReverseColor(9, val);
	}

	@Override
	public boolean isLowerTargetReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(9);
	}

	
	@Override
	public void setShowLowerLSLText(boolean val)
	{
		// Slot 10 is the lower LSL line text.
		panel.getChartAreaLower().setShowLimitText(10, val);
	}

	@Override
	public boolean isShowLowerLSLText()
	{
		return panel.getChartAreaLower().isShowLimitText(10);
	}

	
	@Override
	public void setLowerLSLHorizontalTextAlignment(String val)
	{
		panel.getChartAreaLower().setHorizontalAlignment(10, val);
	}

	@Override
	public String getLowerLSLHorizontalTextAlignment()
	{
		return AppletUIUtilities.getHorizontalAlignmentString
		(panel.getChartAreaLower().getHorizontalAlignment(10)); 
	}
	
	
	@Override
	public void setLowerLSLVerticalTextAlignment(String val)
	{
		panel.getChartAreaLower().setVerticalAlignment(10, val);
	}

	@Override
	public String getLowerLSLVerticalTextAlignment()
	{
		return AppletUIUtilities.getVerticalAlignmentString
		(panel.getChartAreaLower().getVerticalAlignment(10)); 
	} 

	
	@Override
	public void setLowerLSLFontSize(int val) 
	{
		val = integerValueCheck("setLowerLSLFontSize", val, 1, 1);
		panel.getChartAreaLower().setFontSize(10, val);
	}

	@Override
	public int getLowerLSLFontSize() 
	{
		return panel.getChartAreaLower().getFontSize(10);
	}

	
	@Override
	public void setLowerLSLFontStyle(String val) 
	{
		panel.getChartAreaLower().setFontStyle(10, val);
	}

	@Override
	public String getLowerLSLFontStyle() 
	{
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getFontStyle(10)); 
	}

	
	@Override
	public void setLowerLSLReverseColoring(boolean val)
	{
		panel.getChartAreaLower().setReverseColor(10, val);
	}

	@Override
	public boolean isLowerLSLReverseColoring()
	{
		return panel.getChartAreaLower().isReverseColor(10);
	}

	
	/**
	 * The upper WECO and alarm properties are passed straight through to the upper chart area, and
	 * the panel keeps the state.
	 */
	@Override
	public boolean isDisplayUpperWECORuleNumbers() 
	{
		return panel.getChartAreaUpper().isDisplayWECORuleNumbers();
	}

	@Override
	public void setDisplayUpperWECORuleNumbers(boolean display) 
	{
		panel.getChartAreaUpper().setDisplayWECORuleNumbers(display);
	}
	
	@Override
	public void setUpperAlarmTextColor(Color color) 
	{
		panel.getChartAreaUpper().setAlarmTextColor(color);
	}

	@Override
	public Color getUpperAlarmTextColor() 
	{
		return panel.getChartAreaUpper().getAlarmTextColor();
	}

	@Override
	public void setUpperAlarmBackgroundColor(Color color) 
	{
		panel.getChartAreaUpper().setAlarmBackgroundColor(color);
	}

	@Override
	public Color getUpperAlarmBackgroundColor() 
	{
		return panel.getChartAreaUpper().getAlarmBackgroundColor();
	}

	@Override
	public boolean isUpperShowAlarmReverseColor() 
	{
		return panel.getChartAreaUpper().isAlarmReverseColor();
	}

	@Override
	public void setUpperShowAlarmReverseColor(boolean display) 
	{
		panel.getChartAreaUpper().setAlarmReverseColor(display);
	}

	@Override
	public void setUpperAlarmFontSize(int val) {
		val = integerValueCheck("setUpperAlarmFontSize", val, 1, 1);
		panel.getChartAreaUpper().setAlarmFontSize(val);
	}

	@Override
	public int getUpperAlarmFontSize() {
		return panel.getChartAreaUpper().getAlarmFontSize();
	}

	@Override
	public void setUpperAlarmFontStyle(String val) {
		panel.getChartAreaUpper().setAlarmFontStyle(val);
	}

	@Override
	public String getUpperAlarmFontStyle() {
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaUpper().getAlarmFontStyle()); 
	}

	@Override
	public void setUpperAlarmTextDelimiter(String val) {
		panel.getChartAreaUpper().setAlarmTextDelimiter(val);
	}

	@Override
	public String getUpperAlarmTextDelimiter() {
		return panel.getChartAreaUpper().getAlarmTextDelimiter();
	}

	/**
	 * Abbreviations longer than 5 characters are cut to their first 5 and logged as an error. For
	 * example, "ABCDEFG" is stored as "ABCDE". Null and empty values pass through unchanged.
	 */
	@Override
	public void setUpperAlarmTextAbbreviation(int idx, String value) {
		if(!StringUtil.isNullOrEmpty(value) && value.length() > 5) {
			getLogger().error("UpperAlarmTextAbbreviation." + idx + " has a value too large, truncating");
			value = value.substring(0,5);
		}
		panel.getChartAreaUpper().setAlarmTextAbbreviations(idx, value);
	}

	@Override
	public String getUpperAlarmTextAbbreviation(int idx) {
		return panel.getChartAreaUpper().getAlarmTextAbbreviations(idx);
	}

	
	/**
	 * The lower WECO and alarm properties go to the lower chart area and are kept separately from
	 * the upper ones.
	 */
	@Override
	public boolean isDisplayLowerWECORuleNumbers() 
	{
		return panel.getChartAreaLower().isDisplayWECORuleNumbers();
	}

	@Override
	public void setDisplayLowerWECORuleNumbers(boolean display) 
	{
		panel.getChartAreaLower().setDisplayWECORuleNumbers(display);
	}
	
	@Override
	public void setLowerAlarmTextColor(Color color) 
	{
		panel.getChartAreaLower().setAlarmTextColor(color);
	}
	@Override
	public Color getLowerAlarmTextColor() 
	{
		return panel.getChartAreaLower().getAlarmTextColor();
	}

	@Override
	public void setLowerAlarmBackgroundColor(Color color) 
	{
		panel.getChartAreaLower().setAlarmBackgroundColor(color);
	}

	@Override
	public Color getLowerAlarmBackgroundColor() 
	{
		return panel.getChartAreaLower().getAlarmBackgroundColor();
	}

	@Override
	public boolean isLowerShowAlarmReverseColor() 
	{
		return panel.getChartAreaLower().isAlarmReverseColor();
	}

	@Override
	public void setLowerShowAlarmReverseColor(boolean display) 
	{
		panel.getChartAreaLower().setAlarmReverseColor(display);
	}

	
	@Override
	public void setLowerAlarmFontSize(int val) {
		val = integerValueCheck("setLowerAlarmFontSize", val, 1, 1);
		panel.getChartAreaLower().setAlarmFontSize(val);
	}

	@Override
	public int getLowerAlarmFontSize() {
		return panel.getChartAreaLower().getAlarmFontSize();
	}

	@Override
	public void setLowerAlarmFontStyle(String val) {
		panel.getChartAreaLower().setAlarmFontStyle(val);
	}

	@Override
	public String getLowerAlarmFontStyle() {
		return AppletUIUtilities.getFontStyleString
		(panel.getChartAreaLower().getAlarmFontStyle()); 
	}

	@Override
	public void setLowerAlarmTextDelimiter(String val) {
		panel.getChartAreaLower().setAlarmTextDelimiter(val);
	}

	@Override
	public String getLowerAlarmTextDelimiter() {
		return panel.getChartAreaLower().getAlarmTextDelimiter();
	}

	/**
	 * The same 5-character limit as the upper chart applies. Null and empty values are passed to
	 * the chart area as they are.
	 */
	@Override
	public void setLowerAlarmTextAbbreviation(int idx, String value) {
		if(!StringUtil.isNullOrEmpty(value) && value.length() > 5) {
			getLogger().error("LowerAlarmTextAbbreviation." + idx + " has a value too large, truncating");
			value = value.substring(0,5);
		}
		panel.getChartAreaLower().setAlarmTextAbbreviations(idx, value);
	}

	@Override
	public String getLowerAlarmTextAbbreviation(int idx) {
		return panel.getChartAreaLower().getAlarmTextAbbreviations(idx);
	}
	
	// SPC-specific properties..

	
	@Override
	public void setLowerControlLimitSource(String newval)
	{
		strLowerControlLimitSource = newval;
	}
	
	
	@Override
	public String getLowerControlLimitSource()
	{
		return strLowerControlLimitSource;
	}

	/**
	 * Index is 1-based from 1 to 8 and maps to array slot index-1. Out-of-range indexes are
	 * ignored silently. Null is stored as "" so the getter never returns null for a slot that was
	 * set.
	 */
	@Override
	public void setLowerControlLimitParam(int index, String strValue)
	{
		if(index>=1 && index<=8)
		{
			if(strValue!=null)
				strLowerControlLimitParams[index-1] = strValue;
			else
				strLowerControlLimitParams[index-1] = "";
		}
	}
	
	/**
	 * Out-of-range indexes return "" instead of throwing. A slot that was never set returns null,
	 * because the array starts filled with nulls.
	 */
	@Override
	public String getLowerControlLimitParam(int index)
	{
		if(index>=1 && index<=8)
			return strLowerControlLimitParams[index-1];
		else
			return "";
	}

	@Override
	public void setLowerCalculateControlLimits(boolean newVal)
	{
		bLowerCalculateControlLimits = newVal;
	}
	
	@Override
	public boolean isLowerCalculateControlLimits()
	{
		return bLowerCalculateControlLimits;
	}
	

	@Override
	public void setSpecificationLimitSource(String newval)
	{
		strSpecificationLimitSource = newval;
	}
	@Override
	public String getSpecificationLimitSource()
	{
		return strSpecificationLimitSource;
	}

	/**
	 * This uses the same 1..8 rule as the control limit params. For example, index 1 writes slot 0
	 * and index 9 is dropped.
	 */
	@Override
	public void setSpecificationLimitParam(int index, String strValue)
	{
		if(index>=1 && index<=8)
		{
			if(strValue!=null)
				strSpecificationLimitParams[index-1] = strValue;
			else
				strSpecificationLimitParams[index-1] = "";
		}
	}
	
	/**
	 * Indexes outside 1..8 give "". Slots that were never set still return null.
	 */
	@Override
	public String getSpecificationLimitParam(int index)
	{
		if(index>=1 && index<=8)
			return strSpecificationLimitParams[index-1];
		else
			return "";
	}
	

	/**
	 * Parses a list of up to 8 ID column names into a buffer, then shrinks the array to the count
	 * parsed and trims each name. For example, " A, B" becomes {"A","B"} with a count of 2. Null
	 * is treated as "".
	 */
	@Override
	public void setIDColumns(String newString)
	{
    	// Null is stored as "" so getIDColumns never returns null after a set.
    	if(newString==null) strIDColumns = ""; else strIDColumns=newString;
		strIDCols = new String [8];
		// The returned count sets the array length below, so getIDCols always has exactly
		// getIDColumnCount entries.
		nIDColumns = LHUtilFunctions.parseStringList(strIDColumns, strIDCols);
		strIDCols = LHUtilFunctions.resizeStringArray(strIDCols, nIDColumns);		
		for(int i=0;i<nIDColumns;++i)
			strIDCols[i] = strIDCols[i].trim();		
	}
	@Override
	public String getIDColumns()
	{
		return strIDColumns;
	}
	/**
	 * This returns the stored array itself. It is null until setIDColumns has been called.
	 */
	public String [] getIDCols()
	{
		return strIDCols;
	}
	
	public int getIDColumnCount()
	{
		return nIDColumns;
	}

	/**
	 * This works like setIDColumns, but the buffer holds 16 value column names.
	 */
	@Override
	public void setValueColumns(String newString)
	{
    	if(newString==null) strValueColumns = ""; else strValueColumns=newString;
		strValueCols = new String [16];
		nValueColumns = LHUtilFunctions.parseStringList(strValueColumns, strValueCols);
		strValueCols = LHUtilFunctions.resizeStringArray(strValueCols, nValueColumns);		
		for(int i=0;i<nValueColumns;++i)
			strValueCols[i] = strValueCols[i].trim();		
	}
	@Override
	public String getValueColumns()
	{
		return strValueColumns;
	}
	/**
	 * This is null until setValueColumns has been called.
	 */
	public String [] getValueCols()
	{
		return strValueCols;
	}
	
	public int getValueColumnCount()
	{
		return nValueColumns;
	}

	@Override
	public void setTimestampColumn(String newString)
	{
    	// Null is stored as "" so the getter returns "" and never null after a set. The same holds
    	// for the column setters below.
    	if(newString==null) strTimestampColumn = ""; else strTimestampColumn=newString;
	}
	@Override
	public String getTimestampColumn()
	{
		return strTimestampColumn;
	}

	@Override
	public void setLSLColumn(String newString)
	{
    	if(newString==null) strLSLColumn = ""; else strLSLColumn=newString;
	}
	@Override
	public String getLSLColumn()
	{
		return strLSLColumn;
	}

	@Override
	public void setTargetColumn(String newString)
	{
    	if(newString==null) strTargetColumn = ""; else strTargetColumn=newString;
	}
	@Override
	public String getTargetColumn()
	{
		return strTargetColumn;
	}

	@Override
	public void setUSLColumn(String newString)
	{
    	if(newString==null) strUSLColumn = ""; else strUSLColumn=newString;
	}
	@Override
	public String getUSLColumn()
	{
		return strUSLColumn;
	}

	@Override
	public void setUpperLCLColumn(String newString)
	{
    	if(newString==null) strUpperLCLColumn = ""; else strUpperLCLColumn=newString;
	}
	@Override
	public String getUpperLCLColumn()
	{
		return strUpperLCLColumn;
	}

	@Override
	public void setUpperCLColumn(String newString)
	{
    	if(newString==null) strUpperCLColumn = ""; else strUpperCLColumn=newString;
	}
	@Override
	public String getUpperCLColumn()
	{
		return strUpperCLColumn;
	}

	@Override
	public void setUpperUCLColumn(String newString)
	{
    	if(newString==null) strUpperUCLColumn = ""; else strUpperUCLColumn=newString;
	}
	@Override
	public String getUpperUCLColumn()
	{
		return strUpperUCLColumn;
	}
	
	@Override
	public void setSampleSizeColumn(String newString)
	{
    	if(newString==null) strSampleSizeColumn = ""; else strSampleSizeColumn=newString;
	}

	
	@Override
	public void setLowerLCLColumn(String newString)
	{
    	if(newString==null) strLowerLCLColumn = ""; else strLowerLCLColumn=newString;
	}
	@Override
	public String getLowerLCLColumn()
	{
		return strLowerLCLColumn;
	}

	@Override
	public void setLowerCLColumn(String newString)
	{
    	if(newString==null) strLowerCLColumn = ""; else strLowerCLColumn=newString;
	}
	@Override
	public String getLowerCLColumn()
	{
		return strLowerCLColumn;
	}

	@Override
	public void setLowerUCLColumn(String newString)
	{
    	if(newString==null) strLowerUCLColumn = ""; else strLowerUCLColumn=newString;
	}
	
	@Override
	public String getLowerUCLColumn()
	{
		return strLowerUCLColumn;
	}
	
	
	
	public String getSampleSizeColumn()
	{
		return strSampleSizeColumn;
	}
	
	
	/**
	 * This works like setIDColumns, but the buffer holds 100 attribute column names.
	 */
	@Override
	public void setAttributeColumns(String newString)
	{
    	if(newString==null) strAttributeColumns = ""; else strAttributeColumns=newString;
		strAttributeCols = new String [100];
		nAttributeColumns = LHUtilFunctions.parseStringList(strAttributeColumns, strAttributeCols);
		strAttributeCols = LHUtilFunctions.resizeStringArray(strAttributeCols, nAttributeColumns);		
		for(int i=0;i<nAttributeColumns;++i)
			strAttributeCols[i] = strAttributeCols[i].trim();
	}
	@Override
	public String getAttributeColumns()
	{
		return strAttributeColumns;
	}
	/**
	 * This is null until setAttributeColumns has been called.
	 */
	public String [] getAttributeCols()
	{
		return strAttributeCols;
	}
	public int getAttributeColumnCount()
	{
		return nAttributeColumns;
	}
	
    /**
     * Selection is delegated to the upper or lower dataset. Point positions and IDs are
     * interpreted by those datasets.
     */
    @Override
    public int getUpperSelectedPoint()
    {
    	return getUpperDataset().getSelectedPoint();
    }

    @Override
    public int getLowerSelectedPoint()
    {
    	return getLowerDataset().getSelectedPoint();
    }

    @Override
    public void setUpperSelectedPoint(int nPoint)
    {
    	getUpperDataset().setSelectedPoint(nPoint);
    }
    
    @Override
    public void setLowerSelectedPoint(int nPoint)
    {
    	getLowerDataset().setSelectedPoint(nPoint);
    }
        
    @Override
    public void setUpperSelectedPointByID(String sID)
    {
    	getUpperDataset().setSelectedPointByID(sID);
    }
    
    @Override
    public void setLowerSelectedPointByID(String sID)
    {
    	getLowerDataset().setSelectedPointByID(sID);
    }

    @Override
    public int getUpperPointByID(String sID)
    {
    	return getUpperDataset().findID(sID);
    }
    
    @Override
    public int getLowerPointByID(String sID)
    {
    	return getLowerDataset().findID(sID);
    }
    
    /**
     * Asks the server to insert or delete the suppression record for one point. Outside an applet
     * it returns false without contacting the server. Any exception is logged and also yields
     * false, so callers see only success or failure.
     */
    public boolean setSuppressionFlag(String sID, boolean bState)
    {
    	// The service connection and the logger both come from getApplet(), so nothing can be sent
    	// without an applet.
    	if(!isApplet()) return false;    	

    	boolean bResult = false;
		try {			
    		String queryOperation;
    		// True maps to "Insert" and false to "Delete", so bState is the desired end state, not
    		// a toggle.
    		if(bState)
    			queryOperation = "Insert";
    		else
    			queryOperation = "Delete";
			UrlBuilder urlbuilder = new UrlBuilder(getApplet().getServiceConnection());
			urlbuilder.addParameter("Service", "QualityPortal");
			urlbuilder.addParameter("Mode", "SuppressPoint");
			urlbuilder.addParameter("Operation", queryOperation);
			urlbuilder.addParameter("ElementKey", sID);
			// strChartName is sent as is; toggleUpperSuppressionFlag rejects an empty name before
			// reaching this point.
			urlbuilder.addParameter("ChartName", strChartName);
			ResultModel results = urlbuilder.getResults();
			// Only FinalStatus.SUCCESS counts as success. Every other status returns false and
			// logs each user message the server sent.
			if(results.getStatus()==FinalStatus.SUCCESS)
			{
				getApplet().getLogger().debug("Point suppressed successfully");
				bResult = true;
			}
			else
			{
				bResult = false;
				getApplet().getLogger().debug("Point suppress failed");
				List<UserMessage> msgs = results.getUserMessages();	
				// A null or empty message list is skipped, so a failure can log nothing beyond the
				// debug line.
				if((msgs!=null) && (msgs.size()>0))
				{
					Iterator<UserMessage> i = msgs.iterator();
					while(i.hasNext())					
						getApplet().getLogger().error(i.next().getText());
				}
			}    				
		} catch (Exception exception) {
			// The applet is checked again because getApplet() supplies the logger inside the
			// handler too.
			if(isApplet()) 
				getApplet().getLogger().error("Error Updating Suppress Flag: " + exception);
		}		
		return bResult;
    }

    /**
     * Reads the point's current suppression state and asks the server for the opposite. The local
     * dataset is not changed here, so isSuppressed stays as it was until the data is reloaded.
     */
    @Override
    public boolean toggleUpperSuppressionFlag(int nPosition)
    {   	
		// A chart name is needed for the request; calling equals on it means strChartName must not
		// be null here.
		if(strChartName.equals("")){
			if(isApplet()) 
			getApplet().getLogger().error("Point not suppressed, no chart name specified");
			return false;
		}
			
		// The point ID is the key the server stores the suppression under. An empty ID means the
		// point cannot be addressed, so nothing is sent.
		String strPointID = getUpperDataset().getID(nPosition);
		if(strPointID.equals(""))
		{
			if(isApplet()) 
			getApplet().getLogger().error("Point not suppressed, no ID for selected point");
			return false;
		}
		
		// The flag is inverted from the dataset's view. If the dataset is stale, the request may
		// repeat the server's current state.
		boolean bState = getUpperDataset().isSuppressed(nPosition);
		return setSuppressionFlag(strPointID, !bState);
    }

  }
