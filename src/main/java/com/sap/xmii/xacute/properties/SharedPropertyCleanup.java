package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This is the class that does the cleanup activity...
 */
public class SharedPropertyCleanup extends Work {

    private static Logger LOG = new Logger(SharedPropertyCleanup.class, LogCategory.SCHEDULER);

    /**
     * Removes expired runtime properties of every project from active memory.
     */
    public void execute() throws Exception {
        // Runs over every project and drops runtime properties whose timeout has passed.
        if(LOG.isDebugEnabled()) LOG.debug("executing shared property cleanup");
        List<ProjectInfo> projects = ProjectManager.getProjects();
        Iterator<ProjectInfo> i = projects.iterator();
        while(i.hasNext()) {
            ProjectInfo project = i.next();
            String projectName = project.getName();
            // The ALL_STORAGE_TYPES and null arguments are passed to getRuntimeProperties as they
            // are; the result is iterated directly, so it must not be null.
            Collection<SharedPropertyInfo> col = SharedPropertyManager.getInstance().getRuntimeProperties(SharedPropertyManager.ALL_STORAGE_TYPES, projectName, null);
            Iterator<SharedPropertyInfo> j = col.iterator();
            while(j.hasNext()) {
                SharedPropertyInfo property = j.next();
                // A timeout of -1 or below means the property never expires and is skipped.
                if((property.getTimeout()>-1) && SharedPropertyUtilities.isExpired(property)) {
                    if(LOG.isInfoEnabled()) LOG.info("Removing "+projectName+":"+property.getFullNamespace()+" from active memory");
                    // Removal goes through the manager while iterating col; this works only if col
                    // is not a live view of the manager's storage.
                    SharedPropertyManager.getInstance().removeProperty(projectName, property);
                }
            }
        }
    }

    public void init(HashMap parameters) throws Exception {
    }

    public void postExecute() throws Exception {
    }

    public void preExecute() throws Exception {
    }

}
