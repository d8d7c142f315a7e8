/*
 * Lists the font families installed in the local graphics environment. The list is queried once
 * when the instance is created and returned unchanged on each call.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.awt.GraphicsEnvironment;
import java.util.Map;

public class FontFamilyPopulator implements IPopulator {

	private String[] fontNames = GraphicsEnvironment
			.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

	public Object[] get(ValueHolder holder, Map populatorArgs,
			boolean hasDescription) throws Exception {
		return fontNames;
	}
}
