package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Adds a property to the user string resources, the counterpart of GetResource: PropertyName and
 * PropertyValue (an empty value removes the property) in the language of the Language parameter,
 * and returns that language's user resources as GetResource does.
 */
public class AddResource implements IRequestProcessor {

    private static final Logger LOG = new Logger(AddResource.class, LogCategory.SERVICE);

    public void processRequest(QueryData data) {
        String language = data.getParameters().getParameter("Language");
        String name = data.getParameters().getParameter("PropertyName");
        String value = data.getParameters().getParameter("PropertyValue");
        try {
            if (language == null || name == null) {
                data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR"));
                data.getBuilder().QueryBegin();
                data.getBuilder().QueryComplete();
                return;
            }
            LocalizationManager.set(language, name, value);
            LocalizationManager.generateDataset(data, LocalizationManager.getResource(LocalizationManager.USER_RESOURCES, language));
        } catch (Exception e) {
            LOG.error("Error adding resource " + name + " in language " + language, e);
            data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("INVALID_PARAMETERS_ERROR"));
            if (data.isDatasetBegun()) data.getBuilder().DatasetEnd();
            if (!data.isQueryBegun()) data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        }
    }
}
