package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * Layout constants shared by the link editor panels, including the one in the link editor
 * applet.
 */
public class LinkEditorConstants {
	public final static Insets standardSquareInsets = new Insets(5, 5, 5, 5);
	public final static Insets largeSquareInsets = new Insets(15, 15, 15, 15);

	/** Smallest size of the expression editor area; it is not shrunk below this. */
	public final static Dimension MIN_EXP_EDITOR_SIZE = new Dimension(200, 175);

	/** Preferred, maximum and initial size of the expression editor area. */
	public final static Dimension EXP_EDITOR_SIZE = new Dimension(700, 175);
}
