/*
 * Default migrator that always reports an action as not migratable.
 */
package com.sap.xmii.bls.sdk;

public class DefaultDepricatedActionMigrator implements IDeprecatedActionMigrator {

	@Override
	public boolean isMigratable() {
		return false;
	}

}
