// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.build.DiActivationRequest).
package com.sap.di.sdic.build;

import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivity;

/**
 * A request to build and activate activities.
 */
public interface DiActivationRequest {

    void addPropagatableVSet(DiActivity activity) throws DiException;

    void activate(DiActivationOptions options) throws DiException;

    long getRequestID();

    DiBuildReqStatusEnum getStatus() throws DiException;
}
