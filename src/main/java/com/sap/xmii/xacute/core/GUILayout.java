/*
 * Keeps step layout entries in a raw list, looks them up by step name, and writes them out as a
 * "Layout" XML element.
 */
package com.sap.xmii.xacute.core;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GUILayout extends ArrayList {



    /**
     * Linear scan that returns the first item whose name equals the argument, or -1; every element
     * must be a GUILayoutItem with a non-null name.
     */
    public int indexOf(String name) {
        int nSize = this.size();
        for (int index = 0; index < nSize; index++) {
            GUILayoutItem item = (GUILayoutItem) get(index);
            if (item.getName().equals(name)) {
                return index;
            }
        }
        return -1;
    }

    public boolean contains(String name) {
        return (indexOf(name) != -1);
    }

    public GUILayoutItem getGUILayoutItem(int index) {
        return (GUILayoutItem) get(index);
    }

    public void setGUILayoutItem(int index, GUILayoutItem value) {
        set(index, value);
    }

    /**
     * Gets the value using name as key
     */
    public GUILayoutItem getGUILayoutItem(String name) {
        int index = indexOf(name);
        // A missing name gives null instead of an index exception.
        if (index < 0) return null;
        return getGUILayoutItem(index);
    }


    public Element saveToNode(Document doc) {
        Element eGUILayout = doc.createElement("Layout");

        int nItems = this.size();
        // Children keep the list order.
        for (int i = 0; i < nItems; i++) {
            Element eGUILayoutItem = getGUILayoutItem(i).saveToNode(doc);
            eGUILayout.appendChild(eGUILayoutItem);
        }
        return eGUILayout;
    }
}
