package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.Objects;

/**
 * This is ETC Property Sheet helper object.
 * The main purpose of this object is to provide possibility to understand based
 * on Name and PropertySet name wheather it is of Property or Parameter cat.
 */
public class ETCPropertyObject implements Serializable {

  
  private String propertyName;
  private String propertySetName;  
  
  public ETCPropertyObject(String propertyName, String propertySetName) {
    super();
    this.propertyName = propertyName;
    this.propertySetName = propertySetName;
  }
  
  
  public String getPropertyName() {
    return propertyName;
  }
  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }
  public String getPropertySetName() {
    return propertySetName;
  }
  public void setPropertySetName(String propertySetName) {
    this.propertySetName = propertySetName;
  }
  
  /**
   * propertyName must not be null here, while propertySetName may be null and matches only another
   * null.
   */
  public boolean equals(Object obj) {
    
    if (obj instanceof ETCPropertyObject){
      ETCPropertyObject property = (ETCPropertyObject) obj;
      if (this.propertyName.equals(property.propertyName)){
        if(Objects.equals(this.propertySetName, property.propertySetName)){
          return true;
        }
        else{
          return false;
        }
      }
      else{
        return false;
      }
    }
    return false;
    
  }
  
  /**
   * Consistent with equals: equal objects give the same sum, and a null set name contributes
   * nothing.
   */
  public int hashCode() {
    //corner case if propertysetname is null 
    if(this.propertySetName!=null)
      return this.propertyName.hashCode()+this.propertySetName.hashCode();
    return this.propertyName.hashCode();
  }  
}
