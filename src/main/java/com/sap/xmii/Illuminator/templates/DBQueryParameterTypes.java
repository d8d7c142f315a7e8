package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.common.VariantDataTypes;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of types available for query parameters
 */
public enum DBQueryParameterTypes {
  /**
   * The display name, not the constant name, is what lookup(String) matches and toString returns.
   */
  STRING(Types.VARCHAR, "String"),  
  LONG(Types.BIGINT, "Long"),
  INTEGER(Types.INTEGER, "Integer"),
  SHORT(Types.SMALLINT, "Short"),
  DOUBLE(Types.DOUBLE, "Double"),
  FLOAT(Types.FLOAT, "Float"),
  BOOLEAN(Types.BOOLEAN, "Boolean"),
  TIMESTAMP(Types.TIMESTAMP, "Timestamp"),
  DATE(Types.DATE, "Date"),
  TIME(Types.TIME, "Time");
  
  private String name = null;
  private int type = -1; 
  
  /**
   * Constructor - encapsulating the native sql type and name
   * @param type The native sql type 
   * @param name The name of the enum value
   */
  private DBQueryParameterTypes(int type, String name){
    this.name = name;
    this.type = type;
  }
  
  /**
   * Access to the native sql type represented by the enum value
   * @return The native sql type
   */
  public int value(){
    return type;
  }
  
  /**
   * Access to the string name of the enumeration value
   * @return The name
   */
  public String getName(){
    return name;
  }
  
  @Override
  public String toString() {
    return name;
  }
  
    /**
   * Converts the VariantDataTypes to a DBQueryParameterTypes value.
   * @param vdt Value to convert.
   * @return Appropriate DBQueryParameterTypes matching to vdt's content. String if vdt is not matching to anything in DBQueryParameterTypes.
   */
  public static final DBQueryParameterTypes lookup(VariantDataTypes vdt){
    // Types with no matching SQL type, for example one mapping to Types.CLOB, fall back to STRING
    // instead of null.
    DBQueryParameterTypes type = lookup(vdt.getSqlType());
    if(type == null)
      type = STRING;
    return type;
  } 
 
  /**
   * Finds the enum value for the given java.sql.Types value
   * @param value
   * @return The matching enum, or null if none matches
   */
  public static final DBQueryParameterTypes lookup(int value){
    // Linear scan; each constant has a distinct SQL type, so at most one can match.
    for(DBQueryParameterTypes type : DBQueryParameterTypes.values()){
      if(type.value() == value)
        return type;
    }
    
    return null;
  }
  
  /**
   * Finds the enum value for the given name (non case sensitive)
   * @param name
   * @return The matching enum, or null if none matches
   */
  public static final DBQueryParameterTypes lookup(String name){
    // A null name returns null rather than failing in equalsIgnoreCase.
    if(name == null)
      return null;
    
    for(DBQueryParameterTypes type : DBQueryParameterTypes.values()){
      if(type.getName().equalsIgnoreCase(name))
        return type;
    }
    
    return null;
  }

  /**
   * Obtain the names of all the values in this enumeration, sorted
   * @return The sorted names of the values
   */
  public static final String[] getSortedTypeNames()
  {
     List<String> names = new ArrayList<String>();
     
     for (DBQueryParameterTypes type : DBQueryParameterTypes.values()){
      names.add(type.getName());
    }
    
    Collections.sort(names);
    // Sorting is by display name, so the order differs from declaration order, for example
    // "Boolean" comes before "String".
    return names.toArray(new String[0]);
  }
}
