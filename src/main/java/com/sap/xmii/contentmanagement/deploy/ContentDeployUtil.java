package com.sap.xmii.contentmanagement.deploy;

import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.localization.ResourceKey;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFolderManager;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.system.CacheManager;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for sending Messages and Clearing All the Caches.
 * Called after Deploy, Undeploy or Update
 */
public class ContentDeployUtil {

	/**
	 * Sends Message and Clears All Caches. If the removeCache parameter is true,
	 * the transaction caches and resource bundles of the projects are cleared as well.
	 *
	 * @throws Exception
	 */
	public static void sendMessages(DeployContentInfo info, boolean removeCache)
			throws Exception {
		// A null project list or affected-name array throws NullPointerException here before any
		// message is sent.
		List<String> projectList = info.getProjectList();
		List<Path> pathList = new ArrayList<>();
		// Projects are handled one at a time; a duplicate name sends its messages twice and adds
		// its path twice.
		for (String  project: projectList	) {
			ContentManager.sendBlowoutMessage(project);
			if (removeCache) {
				ServiceUpdateMessageSender.getInstance().sendMessage("clear_all", "TRANSACTION", project);
				ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE",
                        "Unload_All",
                        new ResourceKey(project, null));
			}
			// Paths are collected only when the state updater reports the SP5 version, so
			// otherwise an empty list is passed on. A removed project has no path left.
			if (ResourceStateUpdater.isStateUpdaterVersionSP5()) {
				Path path = FileManager.getPath(project);
				if (path != null) {
					pathList.add(path);
				}
			}
		}
		// Runs once after the loop so every project's folder state is updated in a single call for
		// the deploying user.
		ContentFolderManager.getFolderState(pathList,info.getUser()); //update the folder state
		ComponentCatalogManager.sendReloadMessage();

		CustomTagManager.sendReloadMessage(info.getAssemblyName(),info.getTagIdentifier(),info.getTagFunctionName());
		MonitoringDataManager.sendReloadNotificationMessage();
		
		// Only an entry equal to ".mii-configs" triggers the configuration reloads; other affected
		// names are ignored.
		for (int i = 0; i < info.getInfo().getAffectedeComponentNames().length; i++) {
			String affectedComp = info.getInfo().getAffectedeComponentNames()[i];
			if (affectedComp.equals(".mii-configs"))
			{
				SystemPropertyManager.sendReloadMessage();
				UnitManager.sendReloadMessage();
				NWDIPropertyManager.sendReloadMessage();
				ServerManager.sendNotificationMessage();
			}
		}

		// Sent last so the global cache clear follows all the reloads above.
		CacheManager.sendClearAllCacheMessage();
	}

}
