// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.build.DiBuildServerReq).
package com.sap.di.sdic.build;

import com.sap.di.sdic.exception.DiException;

/**
 * A request on the build server.
 */
public interface DiBuildServerReq {

    DiBuildReqStatusEnum getStatus() throws DiException;
}
