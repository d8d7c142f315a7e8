package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * A single paste button that copies the selected list entries into the target text component.
 */
public class MDOPasteButtonPanel extends JPanel
{

	//	Components for this panel.
	//
	private JTextComponent targetTextComponent;
	private JButton pasteFromTableButton;

	public MDOPasteButtonPanel(JTextComponent targetComp, final JList primaryTableList, final JList secondaryTableList, final JList primaryColumnList, final JList secondaryColumnList)
	{

		targetTextComponent = targetComp;

		// Setup the Paste Attribute Button.
		//
		pasteFromTableButton = new PasteButton("XBUT_PASTE_ATTRIBUTE");
		pasteFromTableButton.addActionListener(
			new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The secondary list is used when the primary list yields null, or yields an
					// empty string and a secondary list exists. Nothing is pasted if both are
					// empty.
					String selectedItems = WorkbenchUtils.selectedListElementsToString(primaryTableList);
					if (selectedItems == null || ((selectedItems.length() == 0) && secondaryTableList != null))
					{
						selectedItems = WorkbenchUtils.selectedListElementsToString(secondaryTableList);
					}
					if (selectedItems != null && selectedItems.length() > 0)
					{
						insertOrOverwrite(selectedItems);
					}
				}
			});
		// Layout the Panel.
		//
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(0, 1, 0, 2);
		c.gridx = 0;
		c.weightx = 0.5;
		c.weighty = 1.0;
		c.ipadx = 1;
		c.fill = GridBagConstraints.BOTH;
		add(pasteFromTableButton, c);
	}

	//	Called when the paste button is clicked: inserts the text at the caret or replaces the selection.
	//
	public void insertOrOverwrite(String text)
	{
		int caretPos = targetTextComponent.getCaretPosition();
		try
		{
			String beforeChar = targetTextComponent.getText(caretPos - 1, 1);
			if (!beforeChar.equals(" "))
			{
				text = " " + text;
			}
		}
		catch (BadLocationException ex)
		{
		}
		try
		{
			String afterChar = targetTextComponent.getText(caretPos, 1);
			if (!afterChar.equals(" "))
			{
				text = text + " ";
			}
		}
		catch (BadLocationException ex)
		{
		}

		// With no selection, a JTextArea gets the text inserted at the caret. Any other component
		// has its empty selection at the caret replaced, which also inserts there.
		if (targetTextComponent.getSelectionEnd() == targetTextComponent.getSelectionStart())
		{
			// Nothing is selected, so insert into the existing text.
			if (targetTextComponent instanceof JTextArea)
			{
				((JTextArea) targetTextComponent).insert(text, caretPos);
			}
			else
			{
				targetTextComponent.replaceSelection(text);
			}
			targetTextComponent.requestFocusInWindow();
		}
		else
		{
			// Some character are selected, so replace it.
			targetTextComponent.replaceSelection(text);
		}

	}

	//	Paste Button Class.
	//
	private final class PasteButton extends JButton
	{
		/**
		 * The minimum and preferred size is 85x22 and the maximum is 100x22. These are read only
		 * in customize(), so changing them later has no effect.
		 */
		public int MIN_WIDTH = 85;
		public int MIN_HEIGHT = 22;
		public int MAX_WIDTH = 100;
		public int MAX_HEIGHT = 22;

		public PasteButton()
		{
			super();
			customize();
		}

		public PasteButton(String name)
		{
			super(Workbench.getLocalizer().getLabel(name));
			customize();
		}

		/**
		* Customize the layout of this button.
		*/
		public void customize()
		{
			setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setMaximumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));

			// Set the border depending on Look and Feel.
			if (LookAndFeelInitializer.isFrogLookAndFeel())
			{
				setBorder(BorderFactory.createEmptyBorder());
			}
			else
			{
				setBorder(BorderFactory.createLineBorder(Color.black));
			}
		}
	}

	/**
	 * Enabling or disabling the panel also switches the button and the shared target text
	 * component.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		pasteFromTableButton.setEnabled(enabled);
		targetTextComponent.setEnabled(enabled);
	}
}
