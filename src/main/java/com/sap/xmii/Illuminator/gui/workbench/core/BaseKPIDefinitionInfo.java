/*
 * Sets up a base KPI definition. On creation it sets mode 0 and replaces the attribute list with
 * two defaults: a double Value and a calendar TimeStamp, which is the key and takes its source
 * name from the current-date keyword. It reports its own class type, kpib extension, type constant
 * and icon, while save and test defer to the parent.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.keywords.DateNowKeyword;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.core.MDOAttribute;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class BaseKPIDefinitionInfo extends KPIDefinitionInfo {

	public BaseKPIDefinitionInfo(String fullName) {
		super(fullName);
	}

	public BaseKPIDefinitionInfo(WorkbenchFolder folder, String fileName) {
		super(folder, fileName);
	}

	@Override
	public void createNewFile() throws Exception {
		// The parent creates the definition first; getKPIDefinition is used right after, so this
		// call has to come before the attribute setup.
		super.createNewFile();
		this.getKPIDefinition().setMode(0);
		List<MDOAttribute> kpiAttr = new ArrayList<MDOAttribute>();

		MDOAttribute attr1 = new MDOAttribute();
		attr1.setDescription("Value");
		attr1.setName("Value");
		attr1.setId(1);
		attr1.setKey(false);
		attr1.setLength(30);
		attr1.setType(VariantDataTypes.DOUBLE);

		// If no initial value can be made for the type, a warning is logged and the attribute is
		// kept without a default.
		try {
			attr1.setDefaultValue(WorkbenchUtils
					.createNewInitialVariant(attr1.getType()));
		} catch (DataConversionException e) {
			ConsoleLogger.warn("Changing Type, Error " + e);
		}

		MDOAttribute attr2 = new MDOAttribute();
		attr2.setDescription("Time Stamp");
		attr2.setName("TimeStamp");
		// The timestamp takes its source from the name of the date-now keyword.
		attr2.setSourceName(new DateNowKeyword().getName());

		attr2.setId(2);
		// TimeStamp is the only key attribute; Value, with id 1, is not a key.
		attr2.setKey(true);
		attr2.setLength(30);
		attr2.setType(VariantDataTypes.CALENDAR);

		try {
			attr2.setDefaultValue(WorkbenchUtils
					.createNewInitialVariant(attr2.getType()));
		} catch (DataConversionException e) {
			ConsoleLogger.warn("Changing Type, Error " + e);
		}

		kpiAttr.add(attr1);
		kpiAttr.add(attr2);
		// This replaces whatever attribute list the parent set, leaving exactly these two, with
		// Value first.
		this.getKPIDefinition().setAttributes(kpiAttr);

	}

	@Override
	public String getClassType() {
		return "BaseKPIDefinition";
	}

	@Override
	public String getFileExtension() {
		return "kpib";
	}

	@Override
	public int getType() {
		return IFileInfo.KPI_BASE_DEFINITION_TYPE;
	}
	
	@Override
	public Icon getIcon() {
		return WorkbenchIcons.KPI_BASE_ICON;
	}
	
	/**
	* The test column in the property panel should display "Cached Dataset" instead of "Test" for the Base KPI.
	*/
	@Override
	public String getActiveTestLabel() {
		// This is a localizer key, not display text.
		return "XBUT_CACHED_DATASET";
	}
	
	/**
	 * Calls the super save method
	 */
	@Override
	public void save() throws Exception {
		super.save();
	}
	
	/**
	 * Calls the super test method
	 */
	@Override
	public void test() throws Exception {
		super.test();
	}

	@Override
	public String getActionComponentName() {
		return null;
	}

	@Override
	public Object getFileListener(String type) {
		return null;
	}
	/**
	 * Shows the lifecycle panel only if there is a data provider.
	 */
	@Override
	public boolean shouldShowLifecyclePanel() {
		return !StringUtil.isNullOrEmpty(this.getKPIDefinition().getDataProvider());
	}

}
