package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.Named;

import java.io.Serializable;

/**
 * Serializable, so implementations and their fields must be serializable as well.
 */
public interface IAccompanimentData extends Named, Serializable {

	/**
	 * Gives an opportunity to the accumpaniment data to remove any resources in it's place
	 * and generally prepare for destruction.
	 * 
	 */
	public abstract void dispose();

	/**
	 * Needs to return a unique identifier for it's contents so that data can properly be
	 * replaced.
	 * 
	 * @return The identifier
	 */
	public abstract String getUniqueId();

}
