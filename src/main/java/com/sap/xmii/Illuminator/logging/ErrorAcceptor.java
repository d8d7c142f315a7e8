package com.sap.xmii.Illuminator.logging;

import com.sap.xmii.Illuminator.system.QueryData;

/**
 *
 * Implementers of this interface can accept
 * error messages
 *
 */


public interface ErrorAcceptor
{
    /**
     * May return null; handleError then only logs the error.
     */
    public QueryData getDataWrapper();
}
