package com.sap.xmii.Illuminator.common;

import com.sap.xmii.protocol.MetaDataPropertyCollection;
import com.sap.xmii.protocol.Property;

import java.io.Serializable;

/**
 * This is a meta data description that shall be used while passing information
 * about the columns in a data table to the JSP or its applet.
 */
public class MetaData implements Serializable {

  /**
   * Column description passed to the presentation side; Serializable so it can cross that tier.
   */
  private String sColumnName;

  private String sColumnDescription;

  private String sSourceColumn;

  private double dMinRange;

  private double dMaxRange;

  private int iInternalDataType;

  private int iSQLDataType;

  /** Internal attribute mask */
  private byte attributeType = 0;

  /**
   * Attribute mask to indicate that this column supports <code>ARRAY</code> values.
   */
  private static final byte ATTRIBUTE_ARRAY_MASK = 0x01;

  /** Column properties */
  private MetaDataPropertyCollection properties;

  /**
   * Default constructor
   */
  public MetaData() {
    this.sColumnName = ""; //$NON-NLS-1$
    this.sColumnDescription = ""; //$NON-NLS-1$
    this.sSourceColumn = ""; //$NON-NLS-1$
    this.dMinRange = 0.0;
    // The default range is 0 to 1, and -1 marks both data types as unset.
    this.dMaxRange = 1.0;
    this.iInternalDataType = -1;
    this.iSQLDataType = -1;
    this.attributeType = 0x00;
    this.properties = new MetaDataPropertyCollection();
  }

  public MetaData(String name) {
    this();
    this.setColumnName(name);
    this.setColumnDescription(name);
    this.setSourceColumn(name);
  }

  public void setColumnName(String string) {
    // Null names are stored as "---", so the getters never return null.
    if (string == null) {
      this.sColumnName = "---"; //$NON-NLS-1$
    } else {
      this.sColumnName = string;
    }
  }

  public String getColumnName() {
    return this.sColumnName;
  }

  public void setColumnDescription(String string) {
    if (string == null) {
      this.sColumnDescription = "---"; //$NON-NLS-1$
    } else {
      this.sColumnDescription = string;
    }
  }

  public String getColumnDescription() {
    return this.sColumnDescription;
  }

  public void setSourceColumn(String string) {
    if (string == null) {
      this.sSourceColumn = "---"; //$NON-NLS-1$
    } else {
      this.sSourceColumn = string;
    }
  }

  public String getSourceColumn() {
    return this.sSourceColumn;
  }

  public void setMinRange(double value) {
    this.dMinRange = value;
  }

  public double getMinRange() {
    return this.dMinRange;
  }

  public void setMaxRange(double value) {
    this.dMaxRange = value;
  }

  public double getMaxRange() {
    return this.dMaxRange;
  }

  public void setSQLDataType(int value) {
    this.iSQLDataType = value;
  }

  public int getSQLDataType() {
    return this.iSQLDataType;
  }

  public void setInternalDataType(int value) {
    this.iInternalDataType = value;
  }

  public int getInternalDataType() {
    return this.iInternalDataType;
  }

  /**
   * Provides access to the (dynamic) column metadata properties.
   *
   * @return the column metadata properties
   */
  public MetaDataPropertyCollection getProperties() {
    return this.properties;
  }

  /**
   * Add or replace a property/value pair.
   *
   * @param key   the property name
   * @param value the property value
   */
  public void addProperty(String key, Property value) {
    // A null value is ignored, leaving any existing entry for the key in place.
    if (value != null) {
      this.properties.put(key, value);
    }
  }

  /**
   * Remove property and its value for the given key/name.
   *
   * @param key the property name
   */
  public void removeProperty(String key) {
    this.properties.remove(key);
  }

  /**
   * Sets the column attribute. Currently only {@link #supportsArray()} flag is defined.
   *
   * @param value a collection of bit values.
   */
  public void setAttribute(byte value) {
    // Replaces the whole mask; to change one flag, OR it into getAttribute first.
    this.attributeType = value;
  }

  /**
   * Returns the current column attribute value.
   */
  public byte getAttribute() {
    return this.attributeType;
  }

  /**
   * Checks if the column supports <code>ARRAY</code> as value type.
   *
   * @return <code>true</code> if the column supports array type, <code>false</code> otherwise.
   */
  public boolean supportsArray() {
    // Tests only bit 0, so a mask of 0x03 still reports array support.
    return (this.attributeType & ATTRIBUTE_ARRAY_MASK) == ATTRIBUTE_ARRAY_MASK;
  }

  public String toString() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("Name " + this.getColumnName()); //$NON-NLS-1$
    strBuf.append(",Description " + this.getColumnDescription()); //$NON-NLS-1$
    strBuf.append(",SourceColumn " + this.getSourceColumn()); //$NON-NLS-1$
    strBuf.append(",InternalType " + this.getInternalDataType()); //$NON-NLS-1$
    strBuf.append(",SQLDataType " + this.getSQLDataType()); //$NON-NLS-1$
    strBuf.append(",MinRange " + this.getMinRange()); //$NON-NLS-1$
    strBuf.append(",MaxRange " + this.getMaxRange()); //$NON-NLS-1$
    return strBuf.toString();
  }

}
