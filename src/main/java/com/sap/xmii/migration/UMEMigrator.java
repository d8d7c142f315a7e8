/*
 * Copies the members of one UME role into another using the UME API. migrate walks the role-name
 * pairs, assign adds each member of the source role to the target role, and getMembersForRole
 * resolves a role's member IDs into user objects. Failures are logged instead of thrown, so one
 * bad pair or user does not stop the rest.
 */
package com.sap.xmii.migration;

import com.sap.security.api.IRole;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UMEMigrator
{

    private static final Logger LOG = new Logger(UMEMigrator.class);
    
    /**
     * Each row needs at least two entries: index 0 is the source role name and index 1 the target
     * role name. Any extra entries are ignored.
     */
    public static final void migrate(String[][] mappings)
    {
        for(int i=0; i<mappings.length; i++)
        {
            assign(mappings[i][0], mappings[i][1]);
        }
    }
    
    public static void assign(String fromRoleName, String toRoleName)
    {
        LOG.info("Mapping users in role " + fromRoleName + " to role " + toRoleName);
        try
        {
            List<IUser> members = getMembersForRole(fromRoleName);
            // The target role is obtained once, before the loop, and its unique ID is reused for
            // every user.
            IRole role = UMEManager.getInstance().createRole(toRoleName);

            //now loop over the user and map them 
            for (IUser iuser : members)
            {
                try
                {
                    UMFactory.getRoleFactory().addUserToRole(iuser.getUniqueID(), role.getUniqueID());
                    LOG.debug("Successfully added user " + iuser.getName() + " to role " + toRoleName);
                }
                catch (Exception e)
                {
                    // A failure for one user is logged, and the loop continues with the remaining
                    // members.
                    LOG.error("Unable to add user " + iuser.getName() + " to role " + toRoleName + ", " + e.getMessage());
                }
            }
            

        }
        catch (Throwable t)
        {
            // Any other failure, such as the source role lookup failing, is logged at info level
            // and swallowed, so migrate moves on to the next pair.
            LOG.info("Error mapping users in role " + fromRoleName + " to role " + toRoleName, t);
        }
    }

    public static List<IUser> getMembersForRole(String roleName) throws UMException
    {
        IRole irole = UMFactory.getRoleFactory().getRoleByUniqueName(roleName);
        // get the members and put into an array list
        List<IUser> members = new ArrayList<IUser>();
        IUserFactory userfact = UMFactory.getUserFactory();
        for (Iterator rit = irole.getMembers(true); rit.hasNext();)
        {
            // Each member entry is treated as a user ID string and looked up through the user
            // factory.
            String userName = (String) rit.next();
            IUser user = null;
            try
            {
                user = userfact.getUser(userName);
                members.add(user);
            }
            catch (UMException e1)
            {
                // A user whose lookup fails is logged and left out of the returned list.
                LOG.warn(e1);
            }
        }
        return members;
    }
    

}
