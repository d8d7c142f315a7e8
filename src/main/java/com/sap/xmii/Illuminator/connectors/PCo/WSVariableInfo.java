/*
 * Plain holder for a variable's kind, data type name and name, with one getter and one setter per
 * field and no checks.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

public class WSVariableInfo {
	
	private VariableType variabletype;
	
	private String datatype;
	
	private String variablename;

	public VariableType getVariabletype() {
		return variabletype;
	}

	public void setVariabletype(VariableType variabletype) {
		this.variabletype = variabletype;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getVariablename() {
		return variablename;
	}

	public void setVariablename(String variablename) {
		this.variablename = variablename;
	}

}
