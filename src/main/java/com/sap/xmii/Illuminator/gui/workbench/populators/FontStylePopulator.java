/*
 * Supplies the four fixed font style names, whatever the holder or arguments. The same shared
 * static array is returned on each call.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class FontStylePopulator implements IPopulator {
	public final static String[] fontStyleList = new String[] { "Plain", "Bold",
			"Italic", "Bold Italic" };

	public Object[] get(ValueHolder template, Map populatorArgs,
			boolean hasDescription) {
		return fontStyleList;
	}
}
