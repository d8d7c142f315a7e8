package com.sap.xmii.migration;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Utility class for migration steps
 *
 */
public class MigrationUtils {
	private static final Logger LOG = new Logger(MigrationUtils.class);
	
	/**
	 * Fallback version returned by parseVersion when the Version value is null or cannot be
	 * parsed.
	 */
	public static final VersionInfo VERSION_12_0_0_0	= new VersionInfo(12, 0, 0, 0);
    public static final VersionInfo VERSION_12_1_0_0	= new VersionInfo(12, 1, 0, 0);
    public static final VersionInfo VERSION_12_2_0_0	= new VersionInfo(12, 2, 0, 0);
    /**
     * The constant name ends in 0 but the build component is 17; comparisons use the constructor
     * values.
     */
    public static final VersionInfo VERSION_12_2_4_0	= new VersionInfo(12, 2, 4, 17);
    public static final VersionInfo VERSION_12_2_4_87	= new VersionInfo(12, 2, 4, 87);
    public static final VersionInfo VERSION_12_2_5_80	= new VersionInfo(12, 2, 5, 80);
    public static final VersionInfo VERSION_12_1_3_0	= new VersionInfo(12, 1, 3, 0);
    public static final VersionInfo VERSION_12_1_4_0	= new VersionInfo(12, 1, 4, 0);
    public static final VersionInfo VERSION_12_1_5_31	= new VersionInfo(12, 1, 5, 31);
    public static final VersionInfo VERSION_12_1_6_0	= new VersionInfo(12, 1, 6, 0);
    public static final VersionInfo VERSION_12_2_4_50	= new VersionInfo(12, 2, 4, 50);
    public static final VersionInfo VERSION_14_0_0_0	= new VersionInfo(14, 0, 0, 0);
    public static final VersionInfo VERSION_12_2_6_2	= new VersionInfo(12, 2, 6, 2);
    public static final VersionInfo VERSION_14_0_4_0	= new VersionInfo(14, 0, 4, 0);
    public static final VersionInfo VERSION_14_0_6_0	= new VersionInfo(14, 0, 6, 0);
    public static final VersionInfo VERSION_15_0_5_0	= new VersionInfo(15, 0, 5, 0);
    public static final VersionInfo VERSION_15_1_0_0	= new VersionInfo(15, 1, 0, 0);
    public static final VersionInfo VERSION_15_1_1_0	= new VersionInfo(15, 1, 1, 0);
    public static final VersionInfo VERSION_15_1_3_0	= new VersionInfo(15, 1, 3, 0);
    
    /**
     * Each row maps a role name (index 0) to its replacement (index 1); convertRoleName matches
     * exact, case-sensitive names only.
     */
    public static final String[][] mapping_120_to_121	= {
        {"XMII Administrators", "SAP_XMII_Administrator"},
        {"XMII Developers", "SAP_XMII_Developer"},
        {"XMII Users", "SAP_XMII_User"},
    };
	
	private MigrationUtils() {
	}
	
	/**
	 * Switch Version attribute to new version
	 * @param root
	 */
	public static void updateVersion(Element root) {
		// Overwrites any existing Version attribute with the value from
		// VersionInfo.getXMLVersion().
		root.setAttribute("Version", VersionInfo.getXMLVersion());
	}
	
	/**
	 * Parse Version attribute
	 * @param root
	 */
	public static VersionInfo parseVersion(Element root) {
		// DOM getAttribute returns an empty string, not null, for a missing attribute, so a
		// missing Version goes through the parse path and falls back on failure.
		String value = root.getAttribute("Version");
		return parseVersion(value);
	}
    
    /**
     * Parse version string in the format v1.v2.v3.v4 (where vi are numbers)
     * @param value version string
     * @return      VersionInfo object for parsed version. VERSION_12_0_0_0 when the string is null or has wrong format
     */
    public static VersionInfo parseVersion(String value) {
    	VersionInfo version = null;

        // A null value skips parsing and yields VERSION_12_0_0_0 directly.
        if(value == null) {
        	version = VERSION_12_0_0_0;
        } else {
        	try {
        		version = VersionInfo.parseXMLVersion(value);
        	} catch (Exception e) {
        		version = VERSION_12_0_0_0;
        	}
        }
        
    	return version;
    }
	
	/**
	 * Convert role name list
	 * @param roleNames		source list of role names
	 * @param defaultValue	return value in case source list is null or empty
	 * @param writer		if true, then SAP_XMII_Super_Administrator is added to list
	 */
	public static String convertRoleList(String roleNames, String defaultValue, boolean writer) {
		String newRoleNames = null;
		
		// Null or empty input returns defaultValue unchanged, without conversion or the super
		// administrator role.
		if(StringUtil.isNullOrEmpty(roleNames)) {
			newRoleNames = defaultValue;
		} else {
			// Convert role names
			List<String> roles = StringUtil.makeList(roleNames, ",");
			// Converts in place, so the output keeps the input order; duplicates stay duplicated.
			for(int i=0; i<roles.size(); i++) {
				String roleName = roles.get(i);
				roles.set(i, convertRoleName(roleName));
			}
			// Add superadmin role to the list
			if(writer && !roles.contains("SAP_XMII_Super_Administrator")) {
				roles.add("SAP_XMII_Super_Administrator");
			}
			// Join all 
			newRoleNames = StringUtil.expandList(roles, ",");
		}
		
		return newRoleNames;
	}
	
	/**
	 * Convert role name from 120 to 121 standard role name
	 * @param roleName
	 */
	public static String convertRoleName(String roleName) {
		// Linear scan over the mapping; unmatched names come back unchanged, and a null roleName
		// throws NullPointerException.
		for(int i=0; i<mapping_120_to_121.length; i++) {
			if(roleName.equals(mapping_120_to_121[i][0])) {
				return mapping_120_to_121[i][1];
			}
		}
		return roleName;
	}
}
