package com.sap.xmii.xacute.core;

import com.sap.xmii.xacute.properties.SharedPropertyInfo;

/** Specialization of a ContextItem with a dynamic name representing
 * the variable declaration here. **/
public class SharedContextItem extends ContextItem {
  private String dynamicName = "";

  public SharedContextItem(SharedPropertyInfo info) {
    // The range is fixed at 0.0 to 100.0; the name, description, read-only flag and default come
    // from the property info.
    super(info.getFullNamespace(), info.getDescription(), 0.0, 100.0, info.isReadOnly(), info.getDefaultValue());
    setDynamicName(info.getDynamicVariableName());
  }

  public String getDynamicName() {
    return dynamicName;
  }

  public void setDynamicName(String dynamicName) {
    this.dynamicName = dynamicName;
  }

}
