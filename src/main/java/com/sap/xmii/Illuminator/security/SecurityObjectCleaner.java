/*
 * Scheduled work that removes mappings left behind for roles and users that no longer exist in
 * UME. execute runs three passes in turn: server permission role mappings, then custom attribute
 * role mappings, then custom attribute user mappings. Each pass lists the mapped names, asks UME
 * whether each one still exists and deletes all mappings for any that do not. The init, preExecute
 * and postExecute hooks do nothing.
 */
package com.sap.xmii.Illuminator.security;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.util.HashMap;

public class SecurityObjectCleaner extends Work {
    private static final Logger LOG = new Logger( SecurityObjectCleaner.class );
    
    public void init(HashMap parameters) throws Exception {
    }
    
    public void preExecute() throws Exception {
    }
    
    public void execute() throws Exception {
        UMEManager mgr = UMEManager.getInstance();
        // Each pass has its own catch of Throwable, so a failure is logged and the next pass still
        // runs; deletions made before the failure in that pass stay done.
        try {
            String[] rolenames = ServerPermissionManager.selectAllMappedRoles();
            for( int i=0; i<rolenames.length; i++ ) {
                if( !mgr.roleExists( rolenames[i] ) ) {
                    ServerPermissionManager.deleteAllMappings( rolenames[i] );
                }
            }
        }
        catch( Throwable t ) {
            LOG.error( "Unable to cleanup server permission mappings", t );
        }

        try {
            // Deletes through CustomAttributeManager.deleteAllMappings, which does not call
            // checkAndClearCache.
            String[] rolenames = CustomAttributeManager.selectAllMappedObjectNames( CustomAttributeManager.ROLE_TYPE );
            for( int i=0; i<rolenames.length; i++ ) {
                if( !mgr.roleExists( rolenames[i] ) ) {
                    CustomAttributeManager.deleteAllMappings( rolenames[i], CustomAttributeManager.ROLE_TYPE );
                }
            }
        }
        catch( Throwable t ) {
            LOG.error( "Unable to cleanup custom attribute role mappings", t );
        }
        
        try {
            String[] usernames = CustomAttributeManager.selectAllMappedObjectNames( CustomAttributeManager.USER_TYPE );
            for( int i=0; i<usernames.length; i++ ) {
                if( !mgr.userExists( usernames[i] ) ) {
                    CustomAttributeManager.deleteAllMappings( usernames[i], CustomAttributeManager.USER_TYPE );
                }
            }
        }
        catch( Throwable t ) {
            LOG.error( "Unable to cleanup custom attribute user mappings", t );
        }
    }
    
    public void postExecute() throws Exception {
    }
}
