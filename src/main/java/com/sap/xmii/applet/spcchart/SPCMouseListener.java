/*
 * Mouse adapter that overrides no handler, so each event is ignored.
 */
package com.sap.xmii.applet.spcchart;

import java.awt.event.MouseAdapter;

public class SPCMouseListener extends MouseAdapter {
	public SPCMouseListener() {
		super();
	}
}
