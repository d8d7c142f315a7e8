// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiPropertyFinder).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.DiPropertyNameList.DiSDICPropertyName;

/**
 * Reads chosen properties of repository resources in one request.
 */
public interface DiPropertyFinder {

    void addProperty(DiSDICPropertyName name);

    void setDepth(DiPropfindDepthEnum depth);

    /**
     * Hands out property finders.
     */
    class Factory {

        private Factory() {
        }

        /** Always fails: without NWDI there is no repository to search. */
        public static DiPropertyFinder get() {
            throw new IllegalStateException("NWDI is not available on this server");
        }
    }
}
