package com.sap.xmii.bls.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.Role;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the representation of a list of roles as they are exposed in the 
 * UserService
 * 
 *
 */
public class RoleList extends ArrayList<String> {
    
    private static final long serialVersionUID = 0;

    public static final String DELIMITER = ",";

    /**
     * Constructs a RoleList from a list delimited by ',' 
     * @param list The list that is to be converted
     */
    public RoleList ( String list ) {
        // Splits on commas with no trimming, so "a, b" yields "a" and " b"; empty pieces from ",,"
        // are dropped.
        String[] roles = list.split(DELIMITER);
        for (int i = 0; i < roles.length; ++i) {
            if (!StringUtil.isNullOrEmpty(roles[i])) {
                add(roles[i]);
            }
        }
    }
    
    /**
     * A newly created copy of a RoleList
     * @param list The list that should be copied
     */
    public RoleList (RoleList list) {
        // The copy goes straight to the parent constructor, so entries are not checked for
        // duplicates again.
        super(list);
    }
    
    /**
     * Generates an empty list of roles.
     */
    public RoleList () {
        super();
    }
    
    /**
     * Returns a string representation of the list of roles. The string is delimited by ',' and 
     * contains no spaces.
     */
    public String toString () {
        
        StringBuilder builder = new StringBuilder ();
        for (int i=0; i < size(); i++) {
            builder.append(get(i));
            if ((i+1) < size()) {
                builder.append(DELIMITER);
            }
        }

        return builder.toString();
    }
    
    
    /**
     * This adds a list of roles to a role list
     * @param c the list (collection) to add to the current role list
     * @return if the list was changed
     */
    public boolean addAll (Collection<? extends String> c) {
        // Copies the argument first so adding a list to itself cannot change it while it is being
        // iterated.
        List <String> newcommers = new ArrayList <>(c);
        boolean changed = false;
        for (int i=0; i < newcommers.size(); ++i) {
            String role = newcommers.get(i);
            // Each element goes through add, so duplicates, including those inside c, are skipped.
            if (add(role)) changed = true;
        }
        return changed;
    }
    
    /**
     * This adds a role to a role list
     * @param role the role to add to the list
     * @return if the role was added
     */
    public boolean add (String role) {
        
        // Linear scan, so adding n roles costs O(n²); the check is case-sensitive, so "Admin" and
        // "admin" can both be stored.
        boolean found = false;
        for (int j=0; j < size() && !found; j++) {
            if (role.equals(get(j))) {
                found = true;
            }
        }
        // Returning whether the role was new keeps the list free of duplicates for every add path.
        if (!found) {
            super.add(role);
        }
        
        return !found;
    }

    /**
     * Checks if any role inside a list of roles exists in the instantiation of a 
     * RoleList object
     * @param roles The list of roles to be tested
     * @param caseSensitive If the check should take into account case sensitivity
     * @return <code>true</code> if one or more roles exist inside the instantiated list
     */
    public boolean hasAccess(String[] roles, boolean caseSensitive) {
        
        // Any single match grants access; an empty roles array, or an empty list, always gives
        // false.
        for (String role : roles) {

            for (int j=0; j < size(); j++) {
                String myRole = get(j);
                if (caseSensitive) {
                    if (role.equals(myRole)) {
                        return true;
                    }
                }
                else {
                    if (role.equalsIgnoreCase(myRole)) {
                        return true;
                    }
                }
            }
            
        }
        
        return false;
    }

    /**
     * Same match rule as the array form, using each Role's name.
     */
    private boolean hasAccess(List<Role> roles, boolean caseSensitive) {
        
        for (int i=0; i < roles.size(); i++) {
            
            String role = roles.get(i).getName();

            for (int j=0; j < size(); j++) {
                String myRole = get(j);
                if (caseSensitive) {
                    if (role.equals(myRole)) {
                        return true;
                    }
                }
                else {
                    if (role.equalsIgnoreCase(myRole)) {
                        return true;
                    }
                }
            }
            
        }
        
        return false;
    }
}
