/*
 * A subclass of the applet-common ColorPanel whose only constructor passes null and false to its
 * parent.
 */
package com.sap.xmii.xacute.editors.shared.components;

public class ColorPanel extends com.sap.xmii.applet.common.ColorPanel
{
	public ColorPanel () {
		super( null, false );
	}
}
