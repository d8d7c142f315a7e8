/*
 * Builds a two-dataset report for one user. The first dataset lists each custom attribute as a
 * name/value row. The second holds the user's USER profile document formatted as one XML string.
 * Both headers come from the session's localizer. QueryBegin is sent before the try and
 * QueryComplete after it, so the pair is emitted on every path, and any Throwable is logged and
 * passed to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.services.configuration.Security;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Returns a report on the custom attributes and the profile of a user.
 * 
 * Message parameters:
 * UserName - User to search for (optional)
 */
public class UserDataReport implements IRequestProcessor {
	private static final Logger LOG = new Logger(Security.class);

	/**
	 * Consumer of the current request; it is assigned at the start of processRequest and used
	 * throughout it.
	 */
	private IDataConsumer builder;

	/** Standard processor method */
	public void processRequest(QueryData data) {
		String name = data.getParameters().getParameter("UserName");
		builder = data.getBuilder();
		Map attributes = null;
		builder.QueryBegin();
		HttpServletRequest request = data.getRequest();
		try {
			// With no UserName parameter the session's user is used; if that is null too, the
			// lowercase call below throws and the catch handles it.
			if (name == null) {
				name = SessionHandler.getUsername(request);
			}
			// Lowercased with a fixed English locale, so the lookup key does not depend on the
			// server's default locale.
			name = name.toLowerCase(Locale.ENGLISH);
			attributes = CustomAttributeManager.getUserAttributes(name);
			Document profileDoc = (ProfileManager.getProfile(name, "USER"));
			// The profile is fetched and formatted before any dataset starts, so a failure here
			// produces no datasets at all.
			String profileattributes = XMLUtil.format(profileDoc);
			builder.DatasetStart();
			builder.ProcessMetaData(createMetaData(data.getRequest()));
			// One row per attribute entry, in the map's iteration order; an empty map gives a
			// dataset with headers and no rows.
			for (Iterator itr = attributes.entrySet().iterator(); itr.hasNext();) {
				Map.Entry entry = (Map.Entry) itr.next();
				builder.DataBegin();
				builder.PrintString((String) entry.getKey());
				builder.PrintString((String) entry.getValue());

				builder.DataEnd();
			}
			builder.DatasetEnd();
			// The second dataset has exactly one row, holding the whole formatted profile.
			builder.DatasetStart();
			builder.ProcessMetaData(createProfileMetaData(data.getRequest()));

			builder.DataBegin();
			builder.PrintString(profileattributes);
			builder.DataEnd();

			builder.DatasetEnd();
		} catch (Throwable t) {
			LOG.error("Error in fetching the custom and profile attributes for the user ", t);
			ErrorHandler.handleError(this, t);

		}
		builder.QueryComplete();
	}

	/** Returns the metadata array for the attribute dataset. */
	private MetaData[] createMetaData(HttpServletRequest request) {
		Localizer localizer = SessionHandler.getLocalizer(request);
		// Two CHAR columns, matching the key and value printed for each attribute row.
		MetaData[] metaData = new MetaData[2];

		metaData[0] = new MetaData(localizer.getLabel("ATTRIBUTE_NAME"));
		metaData[0].setSQLDataType(Types.CHAR);
		metaData[1] = new MetaData(localizer.getLabel("ATTRIBUTE_VALUE"));
		metaData[1].setSQLDataType(Types.CHAR);

		return metaData;
	}

	/** Returns the metadata array for the profile dataset. */
	private MetaData[] createProfileMetaData(HttpServletRequest request) {
		Localizer localizer = SessionHandler.getLocalizer(request);
		MetaData[] metaData = new MetaData[1];

		metaData[0] = new MetaData(localizer.getLabel("Profile"));
		metaData[0].setSQLDataType(Types.CHAR);

		return metaData;
	}

}
