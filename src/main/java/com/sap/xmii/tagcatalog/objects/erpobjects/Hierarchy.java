/*
 * Extends ERPObject with one plant identifier string, which stays null until setPlantId runs.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

public class Hierarchy extends ERPObject{
	
	private String plantId;

	public String getPlantId() {
		return plantId;
	}

	public void setPlantId(String plantId) {
		this.plantId = plantId;
	}

}
