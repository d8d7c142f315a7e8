package com.sap.xmii.bls.executables.actions.illuminator;

/**
 * specifies what to do on the IllumDoc for a particular update
 * 
 */
public enum IllumDocMetaType
{
    StartDate, EndDate;
}
