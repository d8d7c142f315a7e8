// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiPropfindDepthEnum).
package com.sap.di.sdic.repository;

/**
 * How deep a property search goes below a folder.
 */
public enum DiPropfindDepthEnum {
    DEPTH_INFINITY
}
