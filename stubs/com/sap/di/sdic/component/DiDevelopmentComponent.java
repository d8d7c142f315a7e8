// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.component.DiDevelopmentComponent).
package com.sap.di.sdic.component;

import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;

/**
 * A development component.
 */
public interface DiDevelopmentComponent {

    String getName();

    String getVendorName();

    String getDescription();

    DiDCTypeEnum getType();

    void addToVersionControl(DiActivity activity) throws DiException;
}
