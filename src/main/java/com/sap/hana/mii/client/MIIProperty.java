/*
 * Name/value pair whose toString renders new MIIProperty("a", "b") as ['a':'b'].
 */
package com.sap.hana.mii.client;

public class MIIProperty {
	
	public MIIProperty() {
	
	}
	
	public MIIProperty(String n,String v) {
		this.name = n;
		this.value = v;
	}
	
	public String toString() {
		return "['"+this.name+"':'"+this.value+"']";
	}

	public String name;
	public String value;
}
