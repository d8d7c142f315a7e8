/*
 * Holds the identity of an ERP system: a server name and a client name fixed at construction, plus
 * a resource adapter name that is set separately.
 */
package com.sap.xmii.tagcatalog.objects;

/**
 * ERP System Model
 */
public class ERPSystem
{

    /** Sap Server Name */
    private String sapServerName;
    /** Sap Client Name */
    private String sapClientName;
    /** ERP Resource adaptor Name */
    private String resourceAdaptername;

    public String getResourceAdaptername() {
        return resourceAdaptername;
    }
    public void setResourceAdaptername(String resourceAdaptername) {
        this.resourceAdaptername = resourceAdaptername;
    }
    /**
     * This is the only constructor, so the resource adapter name stays null until
     * setResourceAdaptername is called.
     */
    public ERPSystem(String sapServerName, String sapClientName) {
        super();
        this.sapServerName = sapServerName;
        this.sapClientName = sapClientName;
    }
    public String getSapServerName()
    {
        return sapServerName;
    }
    public void setSapServerName(String sapServerName)
    {
        this.sapServerName = sapServerName;
    }

    public String getSapClientName()
    {
        return sapClientName;
    }
    public void setSapClientName(String sapClientName)
    {
        this.sapClientName = sapClientName;
    }


}
