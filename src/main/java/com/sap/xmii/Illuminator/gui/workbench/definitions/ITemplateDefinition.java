package com.sap.xmii.Illuminator.gui.workbench.definitions;

import com.sap.xmii.Illuminator.gui.workbench.core.CategoryList;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;

import java.util.Map;

/**
 * Contract for template definitions that look up categories by template type name, either by index
 * or by category name.
 */
public interface ITemplateDefinition
{	  
	/**
	 * Maps each template type name to its CategoryList.
	 */
	Map getTemplateTypes();
	
	CategoryList getCategories(String templateType);
	
	ICategory getCategory(String templateType, String name);
	
	ICategory getCategory(String templateType, int item);
	
  /**
    * This will load the items defined in the Workbench Template Definition file 
    * and populate the templates from the xml file into local objects 
    * to be referenced during template expansions
    */
	boolean load();
}
