/*
 * Pairs a Workcenter with a parent identifier string; the constructor sets both, either can later
 * be replaced, and neither is checked for null.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

public class WorkcenterNode{
	
	private String parentId;
	private Workcenter node;
	
	public WorkcenterNode(String parentId, Workcenter workcenter){
		this.parentId = parentId;
		this.node = workcenter;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Workcenter getNode() {
		return node;
	}

	public void setNode(Workcenter node) {
		this.node = node;
	}
	
}
