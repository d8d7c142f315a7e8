package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;

import javax.swing.JButton;

/**
 * A {@link FileLoaderPanel} that also contains a reload button
 * 
 *
 */
public class RefreshableFileLoaderPanel extends FileLoaderPanel {
	private JButton refreshButton;
	
	/**
	 * Creates the panel elements
	 * 
	 * @param columns
	 *            The number of columns used for the file location field
	 */
	public RefreshableFileLoaderPanel(int columns) {
		// The second argument is passed straight to FileLoaderPanel; its meaning is defined there.
		super(columns, 0);
	}
	
	/**
	 * The button is created while the base panel asks for extra buttons, so getRefreshButton
	 * returns null until then.
	 */
	@Override
	protected JButton[] getAdditionalButtons(){
		refreshButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
		return new JButton[]{refreshButton};
	}
	/**
	 * Gets the refresh button of this panel.
	 * 
	 * @return the refresh button
	 */
	public JButton getRefreshButton(){
		return refreshButton;
	}
}
