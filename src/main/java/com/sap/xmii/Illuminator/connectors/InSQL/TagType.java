/*
 * Holds the per-tag-type settings that TagRetrieveQueryPCo splices into its SQL: table names,
 * cyclic on/off commands, retrieval-mode keywords, column names for resolution and row count, and
 * the OPENQUERY wrapper. The tables, cyclic commands and type start as null until set through the
 * setters, while the other strings have defaults.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

public abstract class TagType implements ITagType {
	private String HISTORY_TABLE;
	private String LIVE_TABLE;
	private String CYCLIC_OFF;
	private String CYCLIC_ON;
	private int VALID_STATUS= 0;
	/**
	 * The prefix and suffix wrap a statement as Select * from OPENQUERY (INSQL, '...'), so any
	 * text placed between them must double its single quotes.
	 */
	private String OLEDB_PREFIX = "Select * from OPENQUERY (INSQL, '";
	private String RETRIEVAL = "wwRetrievalMode";
	private String ROWCOUNT = "wwRowCount";
	private String RESOLUTION = "wwResolution";
	private String CYCLIC = "CYCLIC";
	private String DELTA = "DELTA";
	private String OLEDB_SUFFIX = "')";
	/**
	 * Compared against String, Discrete and Analog to decide how a current value is read and
	 * printed.
	 */
	private String type;
	
	protected TagType() {
		
	}
	
	

	/**
	 * Cloning is always refused, and making the method final keeps subclasses from allowing it.
	 */
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	public String getCYCLIC() {
		return CYCLIC;
	}
	public String getCYCLIC_OFF() {
		return CYCLIC_OFF;
	}
	public String getCYCLIC_ON() {
		return CYCLIC_ON;
	}
	public String getDELTA() {
		return DELTA;
	}
	public String getHISTORY_TABLE() {
		return HISTORY_TABLE;
	}
	public String getLIVE_TABLE() {
		return LIVE_TABLE;
	}
	public String getOLEDB_PREFIX() {
		return OLEDB_PREFIX;
	}
	public String getOLEDB_SUFFIX() {
		return OLEDB_SUFFIX;
	}
	public String getRESOLUTION() {
		return RESOLUTION;
	}
	public String getRETRIEVAL() {
		return RETRIEVAL;
	}
	public String getROWCOUNT() {
		return ROWCOUNT;
	}
	
	public String getType() {
		return type;
	}
	public int getVALID_STATUS() {
		return VALID_STATUS;
	}
	public void setCYCLIC(String value) {
		CYCLIC = value;
	}
	public void setCYCLIC_OFF(String value) {
		CYCLIC_OFF = value;
	}
	public void setCYCLIC_ON(String value) {
		CYCLIC_ON = value;
	}
	public void setDELTA(String value) {
		DELTA = value;
	}
	public void setHISTORY_TABLE(String value) {
		HISTORY_TABLE = value;
	}
	public void setLIVE_TABLE(String value) {
		LIVE_TABLE = value;
	}
	public void setOLEDB_PREFIX(String value) {
		OLEDB_PREFIX = value;
	}
	public void setOLEDB_SUFFIX(String value) {
		OLEDB_SUFFIX = value;
	}
	public void setRESOLUTION(String value) {
		RESOLUTION = value;
	}
	public void setRETRIEVAL(String value) {
		RETRIEVAL = value;
	}
	public void setROWCOUNT(String value) {
		ROWCOUNT = value;
	}
	
	public void setType(String value) {
		type = value;
	}
	public void setVALID_STATUS(int value) {
		VALID_STATUS = value;
	}
}
