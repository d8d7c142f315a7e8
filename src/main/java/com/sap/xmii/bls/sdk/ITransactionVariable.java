/*
 * Describes a transaction variable by its name, a Swing ImageIcon and a list of named sub-values.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.NamedVariantData;

import java.util.List;

import javax.swing.ImageIcon;

public interface ITransactionVariable {
	
	public abstract ImageIcon getIcon();

	public abstract String getName();
	
	public abstract List<NamedVariantData> getSubValues();
}
