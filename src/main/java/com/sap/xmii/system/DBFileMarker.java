package com.sap.xmii.system;

/** Model representation of a DB file marker - A DB file holding a count. */
public class DBFileMarker extends DBFile {
	
	/**
	 * A count of -1 means no count has been set.
	 */
	private int count = -1;
	
	public DBFileMarker() {
		super();
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
}
