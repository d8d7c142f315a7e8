package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * A capacity of an ERP work center.
 */
public class Capacity extends ERPObject {

	private String plantId;
	private String workcenterId;
	/** Number of individual capacities, as the ERP text gives it. */
	private String numberOfIndividualCapacity;

	public String getPlantId() {
		return plantId;
	}

	public void setPlantId(String plantId) {
		this.plantId = plantId;
	}

	public String getWorkcenterId() {
		return workcenterId;
	}

	public void setWorkcenterId(String workcenterId) {
		this.workcenterId = workcenterId;
	}

	public String getNumberOfIndividualCapacity() {
		return numberOfIndividualCapacity;
	}

	public void setNumberOfIndividualCapacity(String numberOfIndividualCapacity) {
		this.numberOfIndividualCapacity = numberOfIndividualCapacity;
	}
}
