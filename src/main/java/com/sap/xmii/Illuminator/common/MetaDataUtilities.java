package com.sap.xmii.Illuminator.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides utility functions for manipulating MetaData objects. 
 */
public class MetaDataUtilities {
    /**
     * Retrieves the metadata object representing the specified column.
     * @param label Column name
     * @param metadata Array of metadata objects to query
     * @return The metadata object associated with the label.
     */
    public static MetaData getElement(String label, MetaData[] metadata) {
        // Both lookups return the first column whose name matches ignoring case, so with duplicate
        // names only the earliest is returned.
        int i;
        MetaData MD = null;
        int len = metadata.length;
        for (i = 0; i < len; i++) {
            // A null entry in the array, or a null column name, throws here, so callers must pass
            // fully populated metadata.
            if (metadata[i].getColumnName().equalsIgnoreCase(label)) {
                MD = metadata[i];
                break;
            }

        }
        // Null means no column matched; an empty array also yields null.
        return MD;
    }

    /**
     * Retrieves the metadata object representing the specified column.
     * @param label Column name
     * @param MDVector Vector of metadata objects to query
     * @return The metadata object associated with the label.
     */
    public static MetaData getElement(String label, Vector MDVector) {
        MetaData MD = null;
        MetaData m;
        // Every element is cast to MetaData, so any other element type in the vector throws
        // ClassCastException.
        for (Enumeration e = MDVector.elements(); e.hasMoreElements();) {
            m = (MetaData)e.nextElement();
            if (m.getColumnName().equalsIgnoreCase(label)) {
                MD = m;
                break;
            }
        }
        return MD;
    }

    /**
     * Converts a vector of metadata objects into an array.
     * @param metadata Vector of metadata objects
     * @return Array conversion of vector of MetaData objects
     */
    public static MetaData[] convertMetaData(Vector metadata) {
        int size = metadata.size();
        // The array keeps the vector's order and length, so an empty vector yields an empty array
        // rather than null.
        MetaData[] metaD = new MetaData[size];
        for (int i = 0; i < size; i++) {
            metaD[i] = (MetaData)metadata.elementAt(i);
        }
        
        return metaD;
    }
    
    /**
     * For use in generating UI forms when preprocessing the names of tags.
     * @param metadata Array of metadata objects
     * @return Array of String objects representing the tag's column names.
     */
    public static String[] getTagNames(MetaData[] metadata) {
        int size = metadata.length;
        String[] names = new String[size];
        MetaData md;
        for (int i = 0; i < size; i++) {
            md = metadata[i];
            // Null entries are tolerated here, unlike in getElement, and shown as "---" so the
            // names stay aligned with their metadata index.
            if (md != null) {
                names[i] = md.getColumnName();
                if (names[i].startsWith("_")) {
                    // A leading underscore becomes a space, so "_Tag" is displayed as " Tag" with
                    // the same length.
                    names[i] = " " + names[i].substring(1);
                }
            } else {
                names[i] = "---";
            }
        }
        return names;
    }

    /** Ensure this class isn't cloned.
     * @throws CloneNotSupportedException  */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
