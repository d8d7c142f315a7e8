// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiPropertyNameList).
package com.sap.di.sdic;

/**
 * The names of repository properties.
 */
public class DiPropertyNameList {

    private DiPropertyNameList() {
    }

    /**
     * The properties that the repository keeps on resources.
     */
    public enum DiSDICPropertyName {
        RESOURCEID, DELETED, HAS_FOREIGN_CHECKOUT, XCM_VCR_ALL_CHECKOUTS, XCM_VCR_IS_SELFCHECKOUT;

        /** Returns the name that properties of this kind carry. */
        public String getQualifiedName() {
            return name();
        }
    }
}
