package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

/**
 * Provides the UI with the localized strings of a resource file in a
 * given language. If a language is not specified with a parameter
 * then it is taken from the session. If none, then English is used.
 */
public class Localization implements IService, ErrorAcceptor {

	private   QueryData datawrapper;

	public String getServiceName() {
		return "Localization";
	}

	public QueryData getDataWrapper() {
		return datawrapper;
	}

	public boolean isListable() {
		return false;
	}

	public void processRequest(QueryData data) {
		datawrapper = data;

		// Get the required language from the parameters or session
		String language = data.getParameters().getParameter("Language");

		// Use session if no language is specified as a parameter
		if (StringUtil.isNullOrEmpty(language)) {
			// Lookup order is the Language parameter, then the session language, then "en".
			language = SessionHandler.getLanguage(data.getRequest());
		}

		// Fall back to English if no language is specified in the session
		if (StringUtil.isNullOrEmpty(language)) {
			language = "en";
		}

		// Load specified resource bundle
		String resourceFile = data.getParameters().getParameter("FileName");
		// Only a null FileName falls back to Messages; an empty string is passed through as the
		// resource name.
		if (resourceFile == null) {
			resourceFile = "Messages";
		}

		StringResources resources = LocalizationManager.getResource(resourceFile, language);
		LocalizationManager.generateDataset(data, resources);
	}
}
