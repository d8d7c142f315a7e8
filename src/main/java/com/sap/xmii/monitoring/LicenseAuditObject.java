package com.sap.xmii.monitoring;

import java.io.Serializable;

/**
 * LicenseAuditObject
 * 
 * LicenseAuditObject is the structure used to store license audit information.
 */
public class LicenseAuditObject implements Serializable{
	/**
	 * Fixed so serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 6531052126533317935L;

	private String applic = null;    
	private String unit = null;
	/**
	 * Period bounds are kept as plain strings; no format is parsed or checked.
	 */
	private String per_start = null;
	private String per_end = null;
	private int obj_count = 0;
	
	public LicenseAuditObject() {
		super();
	}
	
	/**
	 * Parameter order differs from field order: startDate, then endDate, then count last.
	 */
	public LicenseAuditObject( String application, String unit, String	startDate, String endDate, int count ) {
		this.applic = application;
		this.unit = unit;
		this.obj_count = count;
		this.per_start = startDate;
		this.per_end = endDate;
	}
	/**
	 * Returns the applic.
	 * @return String
	 */
	public String getApplic() {
		return applic;
	}

	/**
	 * Returns the obj_count.
	 * @return int
	 */
	public int getObj_count() {
		return obj_count;
	}

	/**
	 * Returns the per_end.
	 * @return String
	 */
	public String getPer_end() {
		return per_end;
	}

	/**
	 * Returns the per_start.
	 * @return String
	 */
	public String getPer_start() {
		return per_start;
	}

	/**
	 * Returns the unit.
	 * @return String
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * Sets the applic.
	 * @param string The applic to set
	 */
	public void setApplic(String string) {
		applic = string;
	}

	/**
	 * Sets the obj_count.
	 * @param i The obj_count to set
	 */
	public void setObj_count(int i) {
		obj_count = i;
	}

	/**
	 * Sets the per_end.
	 * @param string The per_end to set
	 */
	public void setPer_end(String string) {
		per_end = string;
	}

	/**
	 * Sets the per_start.
	 * @param string The per_start to set
	 */
	public void setPer_start(String string) {
		per_start = string;
	}

	/**
	 * Sets the unit.
	 * @param string The unit to set
	 */
	public void setUnit(String string) {
		unit = string;
	}

	/**
	 * The labels start, end and count stand for per_start, per_end and obj_count.
	 */
	@Override
	public String toString() {
        StringBuffer buf = new StringBuffer("LICENSEAUDITOBJECT ");
        buf.append("[applic=").append(this.applic);
        buf.append(",unit=").append(this.unit);
        buf.append(",start=").append(this.per_start);
        buf.append(",end=").append(this.per_end);
        buf.append(",count=").append(this.obj_count);
        buf.append( "]");
        return buf.toString();
    }
}
