package com.sap.xmii.Illuminator.services.admin.dependency;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes in XMII component list, and looks for component & version dependencies.
 *
 */
public class DependencyManager {
	private static final Logger LOG = new Logger(DependencyManager.class, LogCategory.SERVICE);

	/**
	 * Returns the list of conflicts found running this installation
	 * 
	 * @return list of conflicts
	 */
	public static List<Conflict> getDependencies() throws Exception {
		boolean writeNoConflictMessage = true;
		Map<String, VersionInfo> componentMap = VersionInfo.loadComponentMap();
		try {
			//the JVM version is read separately from the system properties
			String jvmVersion = System.getProperty("java.runtime.version");
			componentMap.put("SAPJVM", VersionInfo.parseJVMVersion(jvmVersion));    			
		} catch (Exception ex) {
			LOG.error("Could not read JVM version details", ex);
		}

		List<Conflict> conflicts = new ArrayList<Conflict>();

		Set<String> keySet = componentMap.keySet();	//component names, not versions
		String[] components = Utils.getSortedArray(keySet);
		for (String component : components) {
			boolean conflictWritten = false;	
			VersionInfo version = componentMap.get(component);
			int servicePack = version.getSubminor();
			int patch = version.getBuild();
			if (LOG.isDebugEnabled()) {
				LOG.debug("component, version: " + component + ", " + version + ", " + servicePack + ", " + patch);
			}

			List<Dependency> dependencies = DependencyDAO.getDependencies(component, version.getMajor(), version.getMinor(), servicePack);

			for (Dependency d : dependencies) {
				//if dependency build is higher than installation, we report it as an error
				if (d.getBuildNumber() > patch) {
					addConflictMessage(conflicts, component, version, d, 
							"The note " + d.getNote() + " requires " + d.getSubversion() + "P" + d.getBuildNumber() + ", please upgrade this component.", LogLevel.ERROR);
					conflictWritten = true;
				} else {
					//if the dependence build is equal or lower than the installation, it means the note has already been implemented, therefore we report it as info
					addConflictMessage(conflicts, component, version, d, "The note " + d.getNote() + " has already been implemented for this component.", LogLevel.INFO);
					conflictWritten = true;
				}
			}

			if (!conflictWritten) {
				dependencies = DependencyDAO.getRecentDependencies(component, version.getMajor(), version.getMinor(), servicePack);
				for (Dependency d : dependencies) {
					int isMoreRecent = version.compareTo(d.getVersionInfo());
					addConflictMessage(conflicts, component, version, d, "The note " + d.getNote() + " is implemented in these SP/patch levels.  Please upgrade this component to the latest SP/patch level. " + " More Recent Flag: "+ isMoreRecent, LogLevel.WARN);
					conflictWritten = true;
				}
			}

			//no dependency entry was found for this component
			if (writeNoConflictMessage && !conflictWritten) {
				addConflictMessage(conflicts, component, version, null, "No conflicts found", LogLevel.INFO);
				conflictWritten = true;
			}

		}
		return conflicts;
	}

	private static void addConflictMessage(List<Conflict> conflicts, String component, VersionInfo currentVersion, Dependency dependency, String message, LogLevel level) {
		if (conflicts == null) {
			return;
		}
		conflicts.add(new Conflict(component, currentVersion, dependency, message, level));
	}

}
