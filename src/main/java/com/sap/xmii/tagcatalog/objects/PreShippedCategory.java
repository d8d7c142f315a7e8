/*
 * Converts between pre-shipped category ids, display names and enum constants. getEnumValue turns
 * an id into a constant, falling back to INVALID, and isPreShippedCategory tests a name against
 * the constants' display names.
 */
package com.sap.xmii.tagcatalog.objects;

public enum PreShippedCategory {
	SAP_PLANT(1, "SAP_Plant"),
	SAP_WORKCENTER(5, "SAP_WorkCenter"),
	SAP_FUNCTIONALLOCATION(2, "SAP_FunctionalLocation"),
    SAP_EQUIPMENT(3, "SAP_Equipment"),
    INVALID(0, "Invalid");

    private final long id;
    private final String name;

    private PreShippedCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getNumericalValue() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Narrows the id to int before switching. Ids 1, 2, 3 and 5 map to constants, so 0 or 4 both
     * give INVALID.
     */
    public static PreShippedCategory getEnumValue(long id) {
        switch ((int)id) {
        case 1:
            return SAP_PLANT;
        case 2:
            return SAP_FUNCTIONALLOCATION;
        case 3:
            return SAP_EQUIPMENT;
        case 5:
            return SAP_WORKCENTER;
		default:
			return INVALID;
        }
    }

    public static boolean isPreShippedCategory(String name) {
    	// The match on display name is case-sensitive, so "SAP_Plant" matches and "sap_plant" does
    	// not; "Invalid" also returns true.
    	for(PreShippedCategory p: values()) {
    		if(name.equals(p.name)) {
    			return true;
    		}
    	}
		return false;
    }
}
