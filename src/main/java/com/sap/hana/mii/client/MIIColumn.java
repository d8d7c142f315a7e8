/*
 * Holds the metadata of one column (name, description, value range, SQL type code, source column
 * and length) in public fields that JSON deserializers fill in.
 */
package com.sap.hana.mii.client;

/**
 * The MIIColumn class is used to hold the metadata
 * of a column.
 *
 */
public class MIIColumn {
	
	public MIIColumn(){
		// Length starts at -1, and MIIColumnDeserializer never sets it.
		this.Length = -1;
	}

	public MIIColumn(String name, String desc, float maxRange, float minRange, int sqlType, String sourceColumn, int length){
		this.Name = name;
		this.Description = desc;
		this.MaxRange = maxRange;
		this.MinRange = minRange;
		this.SQLDataType = sqlType;
		this.SourceColumn = sourceColumn;
		this.Length = length;
	}
	public String Name;
	public String Description;
	public float MaxRange;
	public float MinRange;
	public int SQLDataType;
	public String SourceColumn;
	public int Length; 
}
