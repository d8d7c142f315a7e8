/*
 * Lists the parameter types of a transaction, each with a numeric code from 0 to 6 and a name.
 * Lookup by name ignores case, and the name list leaves out EMPTY.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public enum TransactionParamType {
  
  EMPTY(0,""),
  STARTDATE(1,"STARTDATE"),
  ENDDATE(2,"ENDDATE"),
  MODE(3,"MODE"),
  OUTPUT(4,"OUTPUT"),
  GRANULARITY(5,"GRANULARITY"),
  NAMESPACE(6,"NAMESPACE");
  
  private final String str;  
  private final int value;
  
  private TransactionParamType(int value, String strVal){
    this.value = value;
    this.str = strVal;
  }
  
  public int getNumericalValue(){
    return value;
  }
  
  public String getName(){
    return str;
  }
  
  public static TransactionParamType getTransactionParamTypeFromString(String value){
    // Null or empty input returns null; otherwise "mode", for example, matches MODE.
    if(StringUtil.isNullOrEmpty(value)) return null;
    for (TransactionParamType type : TransactionParamType.values()) {
      if(type.str.equalsIgnoreCase(value))
        return type;
    }
    return null;
  }

  public static final String[] getNames() {
    List<String> names = new ArrayList<String>();
    for(TransactionParamType c :TransactionParamType.values()){
      // EMPTY is skipped, so the array holds the six non-empty names.
      if(c != TransactionParamType.EMPTY)
        names.add(c.getName());
    }
  return names.toArray(new String[0]);
  }
  
}
