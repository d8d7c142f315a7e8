package com.sap.xmii.Illuminator.gui.workbench.core;

import java.util.ArrayList;

/**
 * The parameters of a template category, in display order, with lookup by name.
 */
public class ParameterList extends ArrayList<Parameter> {

	private static final long serialVersionUID = 1L;

	/**
	 * Gets the parameter with the given name.
	 * @return the first parameter of that name, or null if there is none
	 */
	public Parameter getParameter(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0, n = size(); i < n; i++) {
			Parameter parameter = get(i);
			if (parameter != null && name.equals(parameter.getName())) {
				return parameter;
			}
		}
		return null;
	}
}
