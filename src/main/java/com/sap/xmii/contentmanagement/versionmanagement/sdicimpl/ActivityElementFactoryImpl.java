package com.sap.xmii.contentmanagement.versionmanagement.sdicimpl;

import com.sap.di.sdic.callback.DiActivityElementFactory;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.repository.DiActivityElement;
import com.sap.di.sdic.repository.DiVersionedResource;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class will be used in content packaging, activation and deactivation operations. It
 * contains the functionality to get the resources that user has selected as a
 * part of the package, activation or deactivation
 */
public class ActivityElementFactoryImpl implements DiActivityElementFactory {
    private String description = null;
    private Map<String,List<DiVersionedResource>> versionedResourceMap = null;
    
    
    /* (non-Javadoc)
     * @see com.sap.di.sdic.callback.DiActivityElementFactory#getActivityElements(java.util.Hashtable, com.sap.di.sdic.repository.DiVersionedResource[])
     * 
     * This operation will be called during content packaging, activation and deactivation.
     * getActivityElements() method should return the resources that are to be included in the package,
     * that are to be activated or deactivated
     */
    public DiActivityElement[] getActivityElements(Hashtable hashtable,
                                                   DiVersionedResource[] resource)
                                            throws DiException {
        // Builds one activity element per map key, so every resource grouped under a key goes into
        // the same element.
        ArrayList<ActivityElementImpl> activityElementsList = new ArrayList<ActivityElementImpl>();
        ActivityElementImpl activityElement = null;
        
        // With no map set, an empty array is returned rather than null.
        if(versionedResourceMap != null){
            Iterator iter = versionedResourceMap.keySet().iterator();
          
          /**
           * All the hashed resources associated with one DC need to be considered as one activity element
           */
          while(iter.hasNext()){
              String key = (String)iter.next();
              
              // Keys must have the form "name,vendor"; a key without a comma makes the vendor
              // lookup below throw ArrayIndexOutOfBoundsException.
              String dcDetails[] = key.split(",");
              
              List<DiVersionedResource> versionedResourcesList = versionedResourceMap.get(key);
              
              DiVersionedResource[] resources = versionedResourcesList.toArray(new DiVersionedResource[versionedResourcesList.size()]);
              
              activityElement = new ActivityElementImpl();
              // Set the development component name
              activityElement.setDcName(dcDetails[0]);
              
              // set the vendor name that is associated with this DC
              activityElement.setDcVendorName(dcDetails[1]);
              
              // set the description
              activityElement.setDescription(description);
          
              // set the resources for this activity element
              activityElement.setActivityElements(resources);
              
              // Add this to the list
              activityElementsList.add(activityElement);
          }
        }
        return activityElementsList.toArray(new ActivityElementImpl[activityElementsList.size()]);
    }

    
    public String getSIDEID() {
        return "MII";
    }
    
    public void setDescription(String description){
        this.description = description;
    }
    
    public void setVersionedResourceMap(Map<String, List<DiVersionedResource>> versionedResourceMap) {
        this.versionedResourceMap = versionedResourceMap;
    }
}
