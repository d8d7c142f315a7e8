package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A button that extends JButton and is tied to a text field. Clicking on it opens the
 * UOMSelectionDialog and writes the selected unit of measure into the related text field.
 */
public class UOMButton extends JButton implements ActionListener
{
	/**
	 * This placeholder text is replaced with "..." by init, so SPACER never shows.
	 */
	private static final String SPACER = "    ";
	private static final String FIELD_NAME_SEPERATOR = ":";
	
	private JTextField relatedField;
	private int relatedColumn = -1;
	private int relatedRow = -1;

	/**
	 * This method is used to create an UOMButton subclass without a related TextField.
	 */
	public UOMButton(boolean bAccessible)
	{
		// bAccessible is not used by any constructor.
		super(SPACER);
		init();
	}
	
	/**
	 * This method is used to create an UOMButton subclass. The button is tied to a TextField objects. The TextField is
	 * set when clicked upon. The Name of the field relates the coloumn and row that it is used in. 
	 */
	public UOMButton(boolean bAccessible, JTextField entryField, int column, int row)
	{
		super(SPACER);
		init();
		relatedField = entryField;
		relatedColumn = column;
		relatedRow = row;
	}
	
	/**
	 *  This method is used to create an UOMButton subclass. The button is tied to a TextField objects. The TextField is
	 *  set when clicked upon. Row and column is not used. 
	 */
	public UOMButton(boolean bAccessible, JTextField entryField)
	{
		super(SPACER);
		init();
		relatedField = entryField;
	}

	//	Initialize method
	private void init()
	{
		addActionListener(this);
		setText("...");
	}

	/**
	 * Event method called when the button is pressed. Shows the UOMSelectionDialog and set the
	 * associated field when the panel is closed.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		UOMSelectionDialog dialog = new UOMSelectionDialog(WorkbenchFrame.getInstance()
				, Workbench.getLocalizer().getLabel("XLBL_UOM_DIALOG_NAME")
				, true
				, false);

		//	Show dialog
		dialog.show();

		// Nothing is written on cancel or when the selection is empty.
		if(dialog.wasOKPressed())
		{
			String selectedUOM = dialog.getSelectedUOM();
			
			if(relatedField != null && !StringUtil.isNullOrEmpty(selectedUOM))
			{
				// relatedField is null after the one-argument constructor, so nothing is
				// written there.
				relatedField.setText(selectedUOM);
				// The name is written as unit:column:row, for example "kg:2:5". Row and column
				// stay at -1 when the constructor was not given them.
				relatedField.setName(selectedUOM + FIELD_NAME_SEPERATOR + relatedColumn + FIELD_NAME_SEPERATOR + relatedRow);
				relatedField.invalidate();
				relatedField.repaint();
			}
		}
	}	
}
