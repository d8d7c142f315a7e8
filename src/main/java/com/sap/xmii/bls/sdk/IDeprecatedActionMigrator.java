package com.sap.xmii.bls.sdk;

/**
 * The interface for action migrators. Every deprecated action has an associated action migrator which is an instance
 * of this class or a specific inheritor.
 *
 */
public interface IDeprecatedActionMigrator {   
	
	/**
	 * This method tells if there exists a new non-deprecated action that has the functions of the deprecated one.
	 * If it returns {@code TRUE} then this new action is used for the migration.
	 *
	 *
	 * @return TRUE if it exists a new non-deprecated action that has the functions of the deprecated one,
	 * 		   FALSE otherwise
	 */
	public boolean isMigratable();
}
