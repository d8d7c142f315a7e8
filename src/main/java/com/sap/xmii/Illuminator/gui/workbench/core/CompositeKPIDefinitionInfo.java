package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.keywords.DateNowKeyword;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.core.MDOAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A composite KPI definition (mode 1): a KPI whose value is worked out from other KPIs, which
 * the relationship view lists. A new one starts with the same Value and TimeStamp attributes as a
 * base KPI.
 */
public class CompositeKPIDefinitionInfo extends KPIDefinitionInfo {

	public CompositeKPIDefinitionInfo(String fullName) {
		super(fullName);
	}

	public CompositeKPIDefinitionInfo(WorkbenchFolder folder, String fileName) {
		super(folder, fileName);
	}

	@Override
	public void createNewFile() throws Exception {
		super.createNewFile();
		this.getKPIDefinition().setMode(1);
		List<MDOAttribute> kpiAttr = new ArrayList<MDOAttribute>();
		kpiAttr.add(createAttribute(1, "Value", "Value", VariantDataTypes.DOUBLE, false));
		MDOAttribute timeStamp = createAttribute(2, "TimeStamp", "Time Stamp", VariantDataTypes.CALENDAR, true);
		timeStamp.setSourceName(new DateNowKeyword().getName());
		kpiAttr.add(timeStamp);
		this.getKPIDefinition().setAttributes(kpiAttr);
	}

	private MDOAttribute createAttribute(int id, String name, String description, VariantDataTypes type, boolean key) {
		MDOAttribute attr = new MDOAttribute();
		attr.setDescription(description);
		attr.setName(name);
		attr.setId(id);
		attr.setKey(key);
		attr.setLength(30);
		attr.setType(type);
		try {
			attr.setDefaultValue(WorkbenchUtils.createNewInitialVariant(type));
		} catch (DataConversionException e) {
			ConsoleLogger.warn("Changing Type, Error " + e);
		}
		return attr;
	}

	@Override
	public String getClassType() {
		return "CompositeKPIDefinition";
	}

	@Override
	public String getFileExtension() {
		return "kpic";
	}

	@Override
	public int getType() {
		return IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE;
	}

	@Override
	public Icon getIcon() {
		return WorkbenchIcons.KPI_COMPOSITE_ICON;
	}

	/**
	 * Like a base KPI, a composite KPI's values are kept in the KPI store.
	 */
	@Override
	public String getActiveTestLabel() {
		return "XBUT_CACHED_DATASET";
	}

	@Override
	public String getActionComponentName() {
		// A composite KPI has no action component and no file listener.
		return null;
	}

	@Override
	public Object getFileListener(String type) {
		return null;
	}
}
