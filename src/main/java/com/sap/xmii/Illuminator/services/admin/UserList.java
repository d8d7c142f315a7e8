/*
 * Lists user names as a one-column dataset. The names come from the members of the role named by
 * Group or, when Group is absent, from every user UMEManager returns. filter keeps only the names
 * matching the Mask pattern, and process writes one row per remaining name. Any exception records
 * its message and emits an empty query.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.PatternMatcher;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Returns a list of user names.  Can filter by group and mask.
 * 
 * Message Parameters:
 * Group		role to pull users for
 * Mask			optional filter mask for user names
 * 
 * Results meta data:  User
 */
public class UserList implements IRequestProcessor {

	private static Logger	LOG	= new Logger(UserList.class, LogCategory.SERVICE);

	public void processRequest(QueryData wrapper) {
		UMEManager um = UMEManager.getInstance();
		String rolename = wrapper.getParameters().getParameter("Group");
		String mask = wrapper.getParameters().getParameter("Mask");
		if (LOG.isDebugEnabled()) {
			LOG.debug("Process UserList Request [rolename=" + rolename + ",mask=" + mask + "]");
		}
		try {
			List users = null;
			// Only a null Group switches to the full user list; an empty string is still passed on
			// as a role name.
			if (rolename != null) {
				users = filter(um.getMembersForRole(rolename), mask);
			} else {
				users = filter(um.getUserNameList(), mask);
			}
			process(wrapper.getBuilder(), users);
		} catch (Exception ex) {
			wrapper.getMessageStore().addMessage(ex.getMessage());
			wrapper.getBuilder().QueryBegin();
			wrapper.getBuilder().QueryComplete();
		}
	}

	private List filter(String[] values, String mask) {
		// Without a mask the array is returned as a fixed-size list view, with no copying or
		// matching.
		List list = Arrays.asList(values);
		if (mask == null) {
			return list;
		}
		// Sized to the input so it never grows; if the mask matches anna and alex out of [anna,
		// bob, alex], the result is [anna, alex] in input order.
		ArrayList filteredList = new ArrayList(list.size());
		PatternMatcher pm = new PatternMatcher(mask);
		String name;
		for (Iterator i = list.iterator(); i.hasNext();) {
			name = (String) i.next();
			if (pm.matches(name)) {
				filteredList.add(name);
			}
		}
		return filteredList;
	}

	private void process(IDataConsumer builder, List list) {
		builder.QueryBegin();
		builder.DatasetStart();
		MetaData[] metaData = new MetaData[1];
		metaData[0] = new MetaData("User");
		metaData[0].setSQLDataType(Types.CHAR);
		builder.ProcessMetaData(metaData);
		// An empty list still yields the User header with zero rows.
		for (Iterator i = list.iterator(); i.hasNext();) {
			builder.DataBegin();
			builder.PrintString((String) i.next());
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}

}
