/*
 * Loads a localization resource named by the FileName parameter, for the language given in the
 * Language parameter, and lets LocalizationManager write it as a dataset for the request. A
 * missing file name or any failure produces a fatal localized INVALID_PARAMETERS_ERROR message and
 * a query that is still completed.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Read Resource and return content
 *
 */
public class GetResource implements IRequestProcessor {
    
    private static final Logger LOG = new Logger(GetResource.class, LogCategory.SERVICE);
    
    public GetResource() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data) {
        
        String language = data.getParameters().getParameter("Language");
	    String resourceFile = data.getParameters().getParameter("FileName");
	    try{
	        // Only a null FileName is rejected here; Language is passed on unchecked, even when
	        // null.
	        if (resourceFile == null){
	            String msg = LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR");
	            data.getMessageStore().addFatalMessage(msg);
	            data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
	            return;
	        }
	        StringResources resource = LocalizationManager.getResource(resourceFile,language);
	        LocalizationManager.generateDataset(data, resource);
	    } catch(Exception e){
	        LOG.error("Error getting resource from " + resourceFile + " and language " + language, e);
	      String msg = LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR");
	      data.getMessageStore().addFatalMessage(msg);
	      // An unknown file name fails inside generateDataset after it began the query and dataset.
	      if (data.isDatasetBegun()) data.getBuilder().DatasetEnd();
	      // The begun flags keep the builder calls balanced before QueryComplete: an open dataset
	      // is closed, and a query is opened only if generateDataset had not opened one.
	      if (!data.isQueryBegun()) data.getBuilder().QueryBegin();
	      data.getBuilder().QueryComplete();
	    }
    }

}
