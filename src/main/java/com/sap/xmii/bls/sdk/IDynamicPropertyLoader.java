/*
 * The loader type named by HasDynamicProperties; load receives the action configuration it works
 * on.
 */
package com.sap.xmii.bls.sdk;

public interface IDynamicPropertyLoader {

	public abstract void load(IActionConfiguration configuration);
}
