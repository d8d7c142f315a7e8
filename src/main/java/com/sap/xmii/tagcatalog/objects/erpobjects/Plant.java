package com.sap.xmii.tagcatalog.objects.erpobjects;

/**
 * An ERP plant, as the plant list of the ERP system returns it.
 */
public class Plant extends ERPObject {

	private String country;
	/** The address fields of the plant joined into one text. */
	private String address;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
