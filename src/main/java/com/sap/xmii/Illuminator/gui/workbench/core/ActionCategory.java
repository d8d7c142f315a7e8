package com.sap.xmii.Illuminator.gui.workbench.core;

import java.util.ArrayList;
import java.util.List;

public class ActionCategory extends AbstractCategory {

	/**
	 * Always created in the constructor, unlike the parameter list, which is made on first use.
	 */
	private List subPanelList = null;


	private List allParameterList = null;


	public ActionCategory() {
		subPanelList = new ArrayList();
	}


	/**
	 * List of all parameter objects that can be found in this category.
	 */
	public List getAllParameterList() {
		// Created on first use, so callers can add to it directly.
		if(allParameterList == null) allParameterList = new ArrayList();
		return allParameterList;
	}


	public List getSubPanelList() {
		return subPanelList;
	}


	public void setSubPanelList(List list) {
		subPanelList = list;
	}

}
