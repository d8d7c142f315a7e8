package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Locale;

/**
 * This service shall return all locales available on the system where
 * it is installed. The output is in the form, code followed by
 * description where code is a Locales Code like en or de and
 * description is typically displayed to the user to select a particular
 * locale. Once a user selects one of the locales, the frontend can use
 * the returned locale code to call the Localization to get appropriate
 * localized strings.
 */
public class Locales implements IService, ErrorAcceptor {

	/**
	 * Lists each available locale as its language code and its display name in the session locale.
	 */
	private   QueryData datawrapper;

	public String getServiceName() {
		return "Locales";
	}

	public QueryData getDataWrapper() {
		return datawrapper;
	}

	public boolean isListable() {
		return false;
	}

	public void processRequest(QueryData data) {
		datawrapper = data;

		// Get Locale from session
		Locale locale = SessionHandler.getLocale(data.getRequest());

		// Get the available locales
		Locale[] locales = LocalizationManager.getLocales();
		IDataConsumer builder = data.getBuilder();

		MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"Language", "Description"}, new int[]{Types.CHAR, Types.CHAR});

		// Start Generating the result...
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(myMetaData);

		// One row per locale; an empty locale array still yields a valid dataset with metadata and
		// no rows.
		for (int i = 0; i < locales.length; i++) {
			builder.DataBegin();
			builder.PrintString(locales[i].getLanguage());
			// Names are shown in the session's language, e.g. German is "Deutsch" for a German
			// session and "German" for an English one.
			builder.PrintString(locales[i].getDisplayLanguage(locale));
			builder.DataEnd();
		}

		builder.DatasetEnd();
		builder.QueryComplete();
	}
}
