/*
 * Answers a request for one user's attributes with a single-row dataset: the first column is the
 * user name and the remaining columns are that user's attribute keys. processRequest resolves the
 * user and fetches the attribute map from UMEManager. It then builds the column metadata and the
 * data row from the same key list, so headers and values line up. Each failure path, including an
 * unknown user or the name SYSTEM, records a message and emits an empty QueryBegin/QueryComplete
 * pair instead of a dataset.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Returns a dataset with user attributes for a given user.
 * <p/>
 * Message Parameters:
 * Mask			user to return attributes for (checked first)
 * Group		user to return attributes for if no mask is given
 * <p/>
 * Results meta data:  User,<attribute 1>,<attribute 2>...
 */
public class UserAttribList implements IRequestProcessor {
	private static final Logger LOG = new Logger(UserAttribList.class, LogCategory.SERVICE);

	public void processRequest(QueryData wrapper) {
		UMEManager um = UMEManager.getInstance();
		// The user comes from Mask first, then Group, then the session's logged-in user; each
		// fallback runs only when the previous value is null or empty.
		String sUser = wrapper.getParameters().getParameter("Mask");
		if (StringUtil.isNullOrEmpty(sUser)) {
			sUser = wrapper.getParameters().getParameter("Group");
		}
		if (StringUtil.isNullOrEmpty(sUser)) {
			sUser = SessionHandler.getUsername(wrapper.getRequest());
		}
		try {
			// The SYSTEM account is refused with the same message as no user at all.
			if (StringUtil.isNullOrEmpty(sUser) || sUser.equals("SYSTEM")) {
				wrapper.getMessageStore().addMessage(
					"No group or mask specified and unable to determine current user, request failed");
				wrapper.getBuilder().QueryBegin();
				wrapper.getBuilder().QueryComplete();
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Process UserAttributeList Request [username=" + sUser + "]...");
				}
				IDataConsumer builder = wrapper.getBuilder();
				Map values = um.getUserAttributes(sUser);
				// A null map is read as an unknown user name.
				if (values != null) {
					// The key order is captured once, so createMetaData and process walk the keys
					// in the same order and header column i+1 matches row value i+1.
					List attributes = new ArrayList(values.keySet());
					builder.QueryBegin();
					builder.DatasetStart();
					builder.ProcessMetaData(createMetaData(attributes));
					process(builder, sUser, attributes, values);
					builder.DatasetEnd();
					builder.QueryComplete();
				} else {
					wrapper.getMessageStore().addMessage("Invalid user name '" + sUser + "'");
					wrapper.getBuilder().QueryBegin();
					wrapper.getBuilder().QueryComplete();
				}
			}
		} catch (Exception ex) {
			wrapper.getMessageStore().addMessage(ex.getMessage());
			wrapper.getBuilder().QueryBegin();
			wrapper.getBuilder().QueryComplete();
		}
	}

	private MetaData[] createMetaData(List attributes) {
		// Slot 0 is reserved for the User column, so two attributes give an array of three: User,
		// then each key.
		MetaData[] metaData = new MetaData[attributes.size() + 1];
		metaData[0] = new MetaData("User");
		metaData[0].setSQLDataType(Types.CHAR);
		for (int i = 0; i < attributes.size(); i++) {
			metaData[i + 1] = new MetaData((String) attributes.get(i));
			metaData[i + 1].setSQLDataType(Types.CHAR);
		}
		return metaData;
	}

	private void process(IDataConsumer builder, String name, List attributes, Map values) {
		builder.DataBegin();
		builder.PrintString(name);
		String value;
		for (Iterator i = attributes.iterator(); i.hasNext();) {
			// Example: keys [dept, site] with site mapped to null print the name, dept's value and
			// an empty string, keeping the row as wide as the header.
			value = (String) values.get(i.next());
			if (value == null) {
				builder.PrintString("");
			} else {
				builder.PrintString(value);
			}
		}
		builder.DataEnd();
	}
}
