package com.sap.xmii.cost;

/**
 * The binding of a tariff to a cost category pattern (a row of XMII_TARIFF_CAT).
 */
public class TariffCatRelation {

	private long id;
	/** the id of the cost category pattern */
	private long catInfoId;
	/** the id of the tariff (cost definition) */
	private long tariffId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCatInfoId() {
		return catInfoId;
	}

	public void setCatInfoId(long catInfoId) {
		this.catInfoId = catInfoId;
	}

	public long getTariffId() {
		return tariffId;
	}

	public void setTariffId(long tariffId) {
		this.tariffId = tariffId;
	}
}
