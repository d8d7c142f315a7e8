package com.sap.xmii.contentmanagement.versionmanagement.sdicimpl;

import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivityElement;
import com.sap.di.sdic.repository.DiVersionedResource;

import java.util.Locale;

/**
 * This class will be used in content packaging, activation and deactivation operations. It
 * corresponds to a single development component.
 */
public class ActivityElementImpl implements DiActivityElement{
    private String dcName = null;
    private String dcVendorName = null;
    /**
     * The stored array is returned as is by getActivityElementResources, so changes to it by
     * either side are visible to the other.
     */
    private DiVersionedResource[] activityElements = null; // resources that need be included part of the package, activation or deactivation
    private String description = null;
    
    
    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiActivityElement#getActivityElementResources()
     */
    public DiVersionedResource[] getActivityElementResources()
      throws DiException {
      return activityElements;
    }

    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getDescription(java.util.Locale)
     */
    public String getDescription(Locale locale) throws DiException {
      return description;
    }

    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getDevComponentName()
     */
    public String getDevComponentName() throws DiException {
      return dcName;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getDevComponentVendor()
     */
    public String getDevComponentVendor() throws DiException {
      return dcVendorName;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getObjectID()
     */
    public String getObjectID() throws DiException {
      // Object ID, type, titles and short ID are not tracked here and are always null.
      return null;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getObjectType()
     */
    public String getObjectType() throws DiException {
      return null;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getObjectTypeDescription(java.util.Locale)
     */
    public String getObjectTypeDescription(Locale locale) throws DiException {
      return null;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getSIDEID()
     */
    public String getSIDEID() throws DiException {
      // Must match the SIDE ID returned by the factory and the repository callback.
      return "MII";
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getSIDETitle(java.util.Locale)
     */
    public String getSIDETitle(Locale locale) throws DiException {
      return null;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getShortObjectID()
     */
    public String getShortObjectID() throws DiException {
      return null;
    }


    /* (non-Javadoc)
     * @see com.sap.di.sdic.repository.DiObject#getTitle(java.util.Locale)
     */
    public String getTitle(Locale locale) throws DiException {
      return null;
    }

    /**
     * @param dcName The dcName to set.
     */
    public void setDcName(String dcName) {
      this.dcName = dcName;
    }

    /**
     * @param dcVendorName The dcVendorName to set.
     */
    public void setDcVendorName(String dcVendorName) {
      this.dcVendorName = dcVendorName;
    }

    /**
     * @param activityElements The activityElements to set.
     */
    public void setActivityElements(DiVersionedResource[] activityElements) {
      this.activityElements = activityElements;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
      this.description = description;
    }
}
