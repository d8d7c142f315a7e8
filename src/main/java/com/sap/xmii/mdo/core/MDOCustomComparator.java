package com.sap.xmii.mdo.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Treats two attribute lists as a match only when they hold the same attributes with the same
 * settings. It returns 0 for a match and 1 for any difference, so it reports whether the lists
 * match rather than which one comes first.
 */
public class MDOCustomComparator implements Comparator<List<MDOAttribute>> {

    /**
     * Two null lists match. One null list does not match a non-null one. Lists of different sizes
     * never match, whatever they contain.
     */
    public int compare(List<MDOAttribute> listA, List<MDOAttribute> listB) {

        //If both list are null then they are equal
        if (listA == null && listB == null) {
            return 0;
        } else if (listA == null || listB == null) {
            //If one list is null and other is not then they are not equal.
            return 1;
        } else {

            //If the size of the list is different then they are not equal.
            if (listA.size() != listB.size()) {
                return 1;
            } else {

                //Sort both lists so that the attributes are compared pairwise
                //in the same order.
                Collections.sort(listA);
                // Both lists are sorted in place, so the caller's lists come back reordered after
                // any call that gets this far. Sorting relies on the natural ordering of
                // MDOAttribute.
                Collections.sort(listB);
                Iterator<MDOAttribute> attrAItr = listA.iterator();
                Iterator<MDOAttribute> attrBItr = listB.iterator();
                while (attrAItr.hasNext()) {
                    MDOAttribute attrA = attrAItr.next();
                    // The sizes were checked above, so the second iterator always has an element
                    // for every element of the first.
                    MDOAttribute attrB = attrBItr.next();

                    //If the id name, alias, type,  existence of key,
                    //default value, mappedfieldname, properties are same then 
                    //attributes are same otherwise they are not same.
                    if (attrA.getId() != attrB.getId()
                            || !attrA.getName().equals(attrB.getName())
                            || !attrA.getAlias().equals(attrB.getAlias())
                            || !attrA.getType().equals(attrB.getType())
                            || attrA.isKey() != attrB.isKey()
                            || ((!attrA.getDefaultValue().isNull() || !attrB.getDefaultValue().isNull())
                            && !attrA.getDefaultValue().equals(attrB.getDefaultValue()))
                            || !attrA.getMappedFieldName().equals(attrB.getMappedFieldName())) {
                        // Default values are compared only when at least one side is non-null. Two
                        // null defaults therefore count as equal.
                        return 1;
                    }

                    //If the properties are same then they are matching. Take the properties of one list and 
                    //iterate them and match the values with other list property values with the property key name
                    Map<String, String> properties = attrA.getProperties();
                    // With equal sizes, checking that every key of A maps to the same value in B
                    // is enough to show the two maps are equal.
                    if (properties.size() != attrB.getProperties().size()) {
                        return 1;
                    }
                    Set<String> keySet = properties.keySet();
                    for (String key : keySet) {
                        String value = properties.get(key);
                        //If the property value is not matching with other list
                        //then it is missmatch.
                        String newValue = attrB.getProperties().get(key);
                        // A null value on either side counts as a mismatch, even when both sides
                        // hold null for the same key.
                        if (value == null || newValue == null || !value.equals(newValue)) {
                            return 1;
                        }
                    }
                }
                // Every attribute pair matched, including its properties.
                return 0;
            }
        }
    }
}
