/*
 * Records a catalog namespace, whether its row is empty and a numeric row id, all set together
 * through the constructor or one by one through setters.
 */
package com.sap.xmii.pic.client.objects;

public class CatalogQueryRowMarker{
	private String nameSpace;
	private boolean isEmpty;
	private int rowId;
	
	public String getNameSpace() {
		return nameSpace;
	}
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public boolean isEmpty() {
		return isEmpty;
	}
	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	public int getRowId() {
		return rowId;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	
	/**
	 * Takes all three values at once, so a marker can be created fully filled.
	 */
	public CatalogQueryRowMarker(String nameSpace, boolean isEmpty, int rowId){
		this.nameSpace = nameSpace;
		this.isEmpty = isEmpty;
		this.rowId = rowId;
	}
}
