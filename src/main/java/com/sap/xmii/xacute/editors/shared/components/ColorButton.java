/*
 * A thin subclass of the applet-common ColorButton whose shorter constructors fill in defaults: no
 * text field, no listening to the field's document, and the accessible flag false unless the
 * four-argument form is used.
 */
package com.sap.xmii.xacute.editors.shared.components;

import javax.swing.text.JTextComponent;

public class ColorButton extends com.sap.xmii.applet.common.ColorButton
{
	public ColorButton () {
		this( null, false );
	}
	public ColorButton ( JTextComponent colorField ) {
		this( colorField, false );
	}
	public ColorButton ( JTextComponent colorField, boolean listenToDocField ) {
		super ( colorField, listenToDocField, false );
	}
	public ColorButton ( JTextComponent colorField, boolean listenToDocField, boolean accessible ) {
		super ( colorField, listenToDocField, accessible );
	}
}
