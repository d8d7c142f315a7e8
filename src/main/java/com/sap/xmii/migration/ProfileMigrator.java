package com.sap.xmii.migration;

import com.sap.xmii.system.Logger;

public class ProfileMigrator {
	private static final Logger LOG = new Logger(ProfileMigrator.class);
	
	
	/**
	 * Check and fix profile name, define it valid for new version
	 * @param name
	 * @param type
	 */
	public static String checkName(String name, String type) {
		String profileName = null;
		
		// Only ROLE profiles, matched case-insensitively, are renamed; any other type, null
		// included, keeps its name.
		if("ROLE".equalsIgnoreCase(type)) {
			profileName = MigrationUtils.convertRoleName(name);
			// Name and profileName are the same object when no mapping applies, so the log message
			// appears only on a real rename.
			if(LOG.isInfoEnabled() && !name.equals(profileName)) {
				LOG.info("Convert profile name from " + name + " to " + profileName);
			}
		} else {
			profileName = name;
		}
		
		return profileName;
	}
}
