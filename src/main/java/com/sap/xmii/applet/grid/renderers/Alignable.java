package com.sap.xmii.applet.grid.renderers;

/**
 * Base cell renderers will implement this interface in order to be able to
 * align their cell value with horizontal alignment
 */
public interface Alignable {
	
	/**
	 * reset the renderer to its default alignment 
	 */
	public void resetAlignment();
	
	
	/**
	 * set the alignment based on one of the JLabel alignment constants.
	 */
	public void setAlignment(int alignConst);
	
	
	/**
	 * set the alignment as specified in the Grid spec (L/C/R) args
	 */
	public void setAlignment(String align);

}
