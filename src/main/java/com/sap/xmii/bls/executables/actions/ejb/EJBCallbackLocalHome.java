package com.sap.xmii.bls.executables.actions.ejb;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * EJB local home-layer interface for sessionbean interface 
 * 
 */
public interface EJBCallbackLocalHome extends EJBLocalHome
{
    /**
     * Creates the local bean that the local callback path invokes.
     */
    public EJBCallbackLocal create() throws CreateException;
}
