/*
 * Declares the scriptable helper operations a host object offers, covering printing, colour
 * parsing and formatting, date and number formatting, date arithmetic, and XML, URL and Base64
 * encoding. It extends the JScriptable marker, so implementers are also marked as scriptable.
 */
package com.sap.xmii.applet.common;

import java.awt.Color;

public interface JSUtilities extends JScriptable
{

	public void doPrint();
	public Color createColor(String colorName);
	public String formatDate(String sourceDate, String sourceFormat, String destFormat);
    public String formatNumber(double dValue, String sFormat);

	public String dateNowFormatted(String sFormatTo);
	public String dateAdd(String sourceDate, String dateFormat, String sUnits, int nUnits);
	/**
	 * With a format this returns a long; the single-argument overload below returns a Double.
	 */
	public long dateToSeconds(String sourceDate, String sourceFormat);
	public String colorToString(Color color);

	public String xmlEncodeName(String name);
	
	public String encodeURLItem(String item);
	public String xmlEncode(String text);
	public String xmlDecode(String text);
    public String base64Decode(String encoded);
    public String base64Encode(String text);
		
	public String stringReplace(String source, String find, String replace);

    public String dateFromSeconds(double seconds);
    public String dateFromSecondsFormatted(double seconds, String format);

    /**
     * The two-argument dateDiff returns a Double, unlike the long-returning form of the same name
     * in JSFunctions.
     */
    public Double dateDiff(String date1, String date2);
    public Double dateDiffFormatted(String date1, String date2, String format);
    public Double dateToSeconds(String date);
    public Double dateToSecondsFormatted(String date, String format); 

    public String dateFromOffset(String date1, String date2, String date3);

    public String dateNow();

    public String dateFormat(String date, String sourceFormat, String destFormat);

    public String dateToXMLFormat(String greg_date, String locale);

    public String dateFromXMLFormat(String xmlDate, String nativeDateFormat);


}
