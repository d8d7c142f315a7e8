package com.sap.xmii.tagcatalog.util;

/**
 * The <code>PredefinedCategoryAndPropSetMapping</code> enumeration contains the allowed predefined category names and the 
 * associated predefined propertyset names mapping. There is a one to one relationship between how the predefined category mapping is
 * to predefined propertyset mapping.
 */
public enum PredefinedCategoryAndPropSetMapping {
  
  /**
   * Each constant maps a category to a property set of the same name; getPropertySet(String)
   * compares against the first argument only.
   */
  SAP_PLANT("SAP_Plant","SAP_Plant"),
  SAP_WORKCENTER("SAP_WorkCenter","SAP_WorkCenter"),
  SAP_CAPACITY("SAP_Capacity","SAP_Capacity");
  
  private final String category;
  private final String propertySet;
  
  /**
   * Creates a mapping of category names and predefined propertyset name. 
   * @param category the predefined category name
   * @param propertySet the predefined propertyset name
   */
  PredefinedCategoryAndPropSetMapping(String category, String propertySet){
    this.category = category;
    this.propertySet = propertySet;
  }
  
  // Getter methods
  public String getCategory(){
    return this.category;
  }
  
  public String getPropertySet(){
    return this.propertySet;
  }
  
  /**
   * Returns propertyset name associated with this category.
   * @param categoryname the category name to look up
   * @return the propertyset name, or null if the category is not predefined
   */
  public static String getPropertySet(String categoryname){
    
    // Matching is exact and case-sensitive, so "sap_plant" returns null.
    for(PredefinedCategoryAndPropSetMapping mapping: PredefinedCategoryAndPropSetMapping.values()){
      if(mapping.category.equals(categoryname))
        return mapping.propertySet;
    }
   return null; 
  }

}
