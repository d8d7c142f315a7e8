// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.component.DiSWComponent).
package com.sap.di.sdic.component;

import com.sap.di.sdic.exception.DiException;

/**
 * A software component.
 */
public interface DiSWComponent {

    String getName();

    String getVendorName();

    DiDevelopmentComponent[] getTopLevelDevelopmentComponents() throws DiException;

    DiDevelopmentComponent createDevelopmentComponent(String name, String vendor, String supportComponent, String supportComponentVendor, DiDCTypeEnum type, String domain, String description) throws DiException;

    DiDevelopmentComponent getTopLevelDevelopmentComponent(String name, String vendor) throws DiException;
}
