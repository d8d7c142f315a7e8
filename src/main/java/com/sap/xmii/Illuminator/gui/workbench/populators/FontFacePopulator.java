/*
 * Supplies the fixed list of five logical Java font names, whatever the holder or arguments. The
 * same shared static array is returned on each call.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

public class FontFacePopulator implements IPopulator {
	public final static String[] fontFaceNames = new String[] { "Dialog",
			"SansSerif", "Serif", "Monospaced", "DialogInput" };

	public Object[] get(ValueHolder template, Map populatorArgs,
			boolean hasDescription) {
		return fontFaceNames;
	}
}
