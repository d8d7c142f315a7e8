package com.sap.xmii.tagcatalog.objects;

import java.util.Comparator;

/**
 * This class implements comparator to sort the taggroups based on namespace
 */

public class PICGroupComparator implements Comparator<TagGroup> {

    /**
     * Compares tag groups A and B based on namespace; returns a negative value if A should be sorted before B,
     * a positive value if after, zero if equal
     */
    public int compare(TagGroup taggroupA, TagGroup taggroupB) {
        // compare two strings case-independently
        return taggroupA.getNamespace().compareToIgnoreCase(taggroupB.getNamespace());
    }

}
