/*
 * A raw list of TagGroup objects that offers a typed array copy and a lookup by name that ignores
 * case.
 */
package com.sap.xmii.Illuminator.simulator;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupCollection extends ArrayList {
    public TagGroup[] getGroups() {
        return (TagGroup[]) toArray(new TagGroup[0]);
    }

    /**
     * Scans in list order and returns the first group whose name matches, or null when none does.
     */
    public TagGroup get(String groupName) {
        TagGroup tag = null;
        Iterator it = iterator();
        while (it.hasNext()) {
            TagGroup t = (TagGroup) it.next();
            if (t.getName().equalsIgnoreCase(groupName)) {
                tag = t;
                break;
            }
        }
        return tag;
    }

}
