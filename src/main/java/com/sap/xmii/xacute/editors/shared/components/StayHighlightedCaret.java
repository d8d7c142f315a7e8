/*
 * A caret that copies the blink rate of the caret it is given, and keeps the text selection
 * visible whether its component gains or loses focus.
 */
package com.sap.xmii.xacute.editors.shared.components;

import java.awt.event.FocusEvent;

import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

public class StayHighlightedCaret extends DefaultCaret
{
	/**The original caret instance*/
	private Caret parentCaret = null;
	public StayHighlightedCaret(Caret c)
	{
		super();
		parentCaret = c;
		this.setBlinkRate(parentCaret.getBlinkRate());
	}
	public void focusGained(FocusEvent e)
	{
		super.focusGained(e);
		this.setSelectionVisible(true);
	}
	public void focusLost(FocusEvent e)
	{
		super.focusLost(e);
		// DefaultCaret hides the selection when focus is lost, so it is turned back on here.
		this.setSelectionVisible(true);
	}
}
