package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

/**
 * Offers the font families a browser chart or grid (i5Chart, i5Grid) can use: the fonts found
 * on Windows clients, where FontFacePopulator offers the Java logical fonts of the applets.
 */
public class UI5FontPopulator implements IPopulator {
	public final static String[] windowsFontNames = new String[] { "Arial", "Arial Black", "Calibri", "Cambria",
			"Comic Sans MS", "Consolas", "Courier New", "Georgia", "Impact", "Lucida Console", "Segoe UI",
			"Tahoma", "Times New Roman", "Trebuchet MS", "Verdana" };

	public Object[] get(ValueHolder template, Map populatorArgs, boolean hasDescription) {
		return windowsFontNames;
	}
}
