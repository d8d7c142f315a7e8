package com.sap.xmii.Illuminator.gui.workbench.definitions;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.core.CategoryList;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for definitions that map a template type name to its CategoryList. Subclasses fill
 * the map in load().
 */
public abstract class AbstractTemplateDefinition implements ITemplateDefinition {
  private Map templateTypes = new HashMap();
  /**
  * Return our Template Types
  */
  public Map getTemplateTypes() {
    return templateTypes;
  }
  /**
  * Set our Template Types
  */
  public void setTemplateTypes(Map map) {
    // Stores the given map itself, without copying it. Later changes to that map show up here.
    templateTypes = map;
  }
  /**
  * Get the Category by template name
  */
  public CategoryList getCategories(String templateType) {
    // Returns null when the template type is unknown.
    return (CategoryList) templateTypes.get(templateType);
  }
  /**
  * Get the template category for the given parameters
  */
  public ICategory getCategory(String templateType, int item) {
    CategoryList categories = getCategories(templateType);
    ICategory cat = null;
    // An unknown template type (null categories) or a bad index is logged, and null is returned.
    try {
      cat = categories.getCategory(item);
    }
    catch(Exception ex) {
      ConsoleLogger.error(ex);
    }
    return cat;
  }

  /**
  * Get the template category for the given template name
  */
  public ICategory getCategory(String templateType, String name) {
    // Assigning to ArrayList compiles only if CategoryList extends ArrayList.
    ArrayList categories = getCategories( templateType );
    if ( categories == null ) return null;
    Iterator i = categories.iterator();
    while ( i.hasNext() ) {
      ICategory cat = ( ICategory ) i.next();
      // Returns the first category whose name matches. A null name throws NullPointerException.
      if( name.equals( cat.getName() ) ) 
        return cat;
    }
    return null;
  }
  /**
  * This forces the load() abstract, leaving the implementation to the child 
  * classes. Abstract method load() needs to be defined in this level. 
  */
  public abstract boolean load();
}
