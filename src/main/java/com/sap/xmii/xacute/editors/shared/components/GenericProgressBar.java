package com.sap.xmii.xacute.editors.shared.components;

import javax.swing.JProgressBar;

/**
 * This class creates a generic progress bar. <br>
 */
public class GenericProgressBar extends JProgressBar {

	/**
	 * Constructor <br>
	 */
	public GenericProgressBar() {
		super();
		// The bar starts idle; setOn switches it between the idle and indeterminate states.
		setIndeterminate(false);
		setBorderPainted(true);
	}

	/**
	 * When turned off, stops the progress bar. If turned on, begins
	 * the motion on the bar. <br>
	 * @param onFlag				true is when the progress bar is turned on, otherwise false.
	 */
	public void setOn(boolean onFlag) {
		// This gives an indeterminate motion only; no progress value is set or cleared here.
		setIndeterminate(onFlag);
	}
}
