/*
 * Fetches the attribute list of an MDO from the Illuminator service and returns it as
 * MDODescribedItem entries. The public get picks the MDO name, stores it in the shared static
 * argument map and merges caller arguments over a copy of that map. It then calls doGet, which
 * encodes those arguments into a request, posts it and turns each result row into an item. Back in
 * get, each value is wrapped in square brackets. When the constructor enabled it, audit field
 * items are appended.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MDOAttributeListPopulator extends IlluminatorPopulator {

	/**
	 * Static defaults shared by every instance; get overwrites its MDO entry on each call.
	 */
	private static Map args = null;

	private boolean showAuditFields = false;

	static {
		// Entries with an empty value, such as Server, are filled in doGet from the holder's value
		// under the same key.
		args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "Server=", "Mode=AttributeList" });
	}

	public MDOAttributeListPopulator() {
		this(false);
	}

	/**
	 * When true, get appends one item per MDOConstants.AUDIT_FIELDS entry after the server
	 * results.
	 */
	public MDOAttributeListPopulator(final boolean showAuditFields) {
		super();
		this.showAuditFields = showAuditFields;
	}

	@Override
	public Object[] get(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {

		// TempTable takes precedence unless it is blank or still shows the localized loading
		// label.
		if (!StringUtil.isNullOrEmpty(holder.getValue("TempTable"))
				&& !holder.getValue("TempTable").equalsIgnoreCase(Workbench.getLocalizer().getLabel("XFLD_LOADING"))) {
			args.put("MDO", holder.getValue("TempTable"));
		} else {
			args.put("MDO", holder.getValue("MDO"));
		}

		// Copying keeps caller overrides out of the static map, and putAll lets caller entries,
		// including MDO, replace the defaults.
		Map params = new HashMap(args);

		if (populatorArgs != null) {
			params.putAll(populatorArgs);
		}

		Object[] values = doGet(holder, params, hasDescription);

		// Enclose attribute list with square brackets
		MDODescribedItem item = null;
		List<MDODescribedItem> newItems = new ArrayList<MDODescribedItem>();
		String sVal = null;
		int count = values.length;

		for (int i = 0; i < count; i++) {
			item = (MDODescribedItem) values[i];
			sVal = item.getValue();
			sVal = sVal.trim();
			// For example, "Name" becomes "[Name]", "[Name]" is kept, and "[Name" becomes
			// "[[Name]".
			if (!sVal.startsWith("[") || !sVal.endsWith("]")) {
				sVal = "[" + sVal + "]";
			}
			item.setValue(sVal);
			newItems.add(item);
		}

		if (showAuditFields) {
			count = MDOConstants.AUDIT_FIELDS.length;

			for (int i = 0; i < count; i++) {
				item = new MDODescribedItem();
				sVal = MDOConstants.AUDIT_FIELDS[i];
				// Audit items show the raw constant as their name and carry the bracketed form as
				// their value.
				item.setName(sVal);
				if (!sVal.startsWith("[") || !sVal.endsWith("]")) {
					sVal = "[" + sVal + "]";
				}
				item.setValue(sVal);
				newItems.add(item);
			}
			values = newItems.toArray();
		}

		return newItems.toArray(new MDODescribedItem[0]);
	}

	@Override
	public Object[] get(ValueHolder holder) throws Exception {
		// Passing the static map means params holds only the defaults plus the chosen MDO.
		return get(holder, args, false);
	}

	private Object[] doGet(ValueHolder holder, Map populatorArgs, boolean hasDescription) throws Exception {
		if (holder == null)
			return null;
		if (populatorArgs == null)
			return null;

		// A missing returnnull entry gives Boolean.valueOf(null), which is false.
		boolean returnNull = Boolean.valueOf((String) populatorArgs.get("returnnull"));
		// The holder must be a TemplateInfo, or this cast throws ClassCastException.
		TemplateInfo template = (TemplateInfo) holder;
		StringBuffer buf = new StringBuffer("Content-Type=text/xml");

		Iterator iterator = populatorArgs.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String name = (String) entry.getKey();
			// returnnull only steers this method and is never sent to the server.
			if (name != null && !name.equals("returnnull")) {
				String value = (String) entry.getValue();
				if (value == null || value.length() == 0)
					value = template.getValue(name);

				// A hasdescription argument replaces the method parameter and is not sent.
				if (name.equalsIgnoreCase("hasdescription")) {
					hasDescription = Boolean.valueOf(value);
				} else if ((value != null) && (value.length() > 0) && (!value.equals(WorkbenchUtils.LOADING_CONSTANT))) {
					buf.append("&");
					buf.append(name);
					buf.append("=");
					buf.append(WebUtil.encode(value));
				}
			}
		}
		Object[] results = null;
		Collection<MDODescribedItem> col = new ArrayList<MDODescribedItem>();
		try {
			String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(),
					"Illuminator", buf.toString());

			// An empty reply is treated like a server failure.
			if (content == null || content.length() == 0)
				throw new Exception("No Response From Server");

			Document doc = XMLHandler.createDocument(content);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				String errorText = XMLHandler.getNodeValue(eError);
				// Stripping the prefix leaves only the underlying connection message for display.
				if (errorText.startsWith("java.net.ConnectException: "))
					errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
				throw new Exception(errorText);
			}
			NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
			int rowCount = rows.getLength();

			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				MDODescribedItem mdoItem;

				Node row = rows.item(rowIndex);
				// In this branch the name, description and value of the described item read from
				// the row are copied into the added item.
				if (hasDescription) {
					DescribedItem item = WorkbenchUtils.getDescribedItem(row);
					mdoItem = new MDODescribedItem();
					mdoItem.setName(item.getName());
					mdoItem.setDescription(item.getDescription());
					mdoItem.setValue(item.getValue());
					col.add(mdoItem);
				} else {
					mdoItem = new MDODescribedItem();

					// The row's first child holds the attribute name, which becomes the value and
					// the fallback display name.
					Node name = row.getFirstChild();
					String sName = XMLHandler.getNodeValue(name);
					mdoItem.setValue(sName);

					Node displayName = XMLHandler.getChildElementByTagName((Element) row, "DisplayName");
					String sDisplayName = XMLHandler.getNodeValue(displayName);
					if (!StringUtil.isNullOrEmpty(sDisplayName)) {
						mdoItem.setName(sDisplayName);
					} else {
						mdoItem.setName(sName);
					}
					
					Node custom = XMLHandler.getChildElementByTagName((Element) row, "Custom");
					// Any text other than a case-insensitive "true" marks the attribute as not
					// custom.
					mdoItem.setCustom(Boolean.parseBoolean(XMLHandler.getNodeValue(custom)));
					col.add(mdoItem);
				}

			}

			results = col.toArray(new Object[col.size()]);
		} catch (Exception e) {
			if (returnNull)
				results = null;
			else
				results = new Object[] { e.getMessage() };
			// The exception always propagates to the caller of get.
			throw e;
		}

		return results;
	}
}
