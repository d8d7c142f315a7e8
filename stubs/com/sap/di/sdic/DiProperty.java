// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.DiProperty).
package com.sap.di.sdic;

import com.sap.di.sdic.DiPropertyNameList.DiSDICPropertyName;

/**
 * A property of a repository resource.
 */
public interface DiProperty {

    DiSDICPropertyName getPropertyName();

    String getValue();
}
