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
 * Provides the paster buttons for SQL query builders.
 */
public class PasteButtonPanel
	extends JPanel
{

	private JTextComponent targetTextComponent;

	/** Paste from Table button */
	private JButton pasteFromTableButton;

	/** Paste from column button */
	private JButton pasteFromColumnButton;
	
	
	public PasteButtonPanel(
		JTextComponent targetComp,
		final JList primaryTableList,
		final JList secondaryTableList,
		final JList primaryColumnList,
		final JList secondaryColumnList)
	{
		// All paste actions write into this one component.
		targetTextComponent = targetComp;

		pasteFromTableButton = new PasteButton("XBUT_PASTE_TABLE");
		pasteFromTableButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String selectedItems =
					WorkbenchUtils.selectedListElementsToString(primaryTableList);
				// Because && binds tighter than ||, a null primary result falls to the secondary
				// list even when that list is null; only an empty string checks that the secondary
				// list is non-null first.
				if (selectedItems == null || selectedItems.length() == 0 && secondaryTableList != null)
				{
					selectedItems =
						WorkbenchUtils.selectedListElementsToString(secondaryTableList);
				}
				// Nothing is pasted when no item is selected.
				if (selectedItems != null && selectedItems.length() > 0)
				{
					insertOrOverwrite(selectedItems);
				}
			}
		});

		pasteFromColumnButton = new PasteButton("XBUT_PASTE_COLUMN");
		pasteFromColumnButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String selectedItems =
					WorkbenchUtils.selectedListElementsToString(primaryColumnList);
				if (selectedItems == null || selectedItems.length() == 0 && secondaryColumnList != null)
				{
					selectedItems =
						WorkbenchUtils.selectedListElementsToString(secondaryColumnList);
				}
				if (selectedItems != null && selectedItems.length() > 0)
				{
					insertOrOverwrite(selectedItems);
				}
			}
		});

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(0, 1, 0, 2);
		constraints.gridx = 0;
		constraints.weightx = 0.5;
		constraints.weighty = 1.0;
		constraints.ipadx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(pasteFromTableButton, constraints);
		constraints.gridx = 1;
		add(pasteFromColumnButton, constraints);
	}

	/**
	 * Help method for paster functions.
	 *
	 * Its at first checked if the selected item needs surrounding spaces
	 * to not corrupt the text already existing in the target text area.
	 * Then text is either just inserted at the current caret position or
	 * it overwrites existing selected text.
	 *
	 * @param text The string that should be pasted into the text component.
	 */
	public void insertOrOverwrite(String text)
	{
		// A space is added on each side unless one is already there, so a pasted name does not
		// merge with the text next to it. For example, with caret 3 in "abcd", "T" becomes " T ".
		int caretPos = targetTextComponent.getCaretPosition();

		//adding leading space if needed
		try
		{
			// At caret 0 the offset is -1, which throws; the exception is ignored, so no leading
			// space is added at the start of the text.
			String beforeChar = targetTextComponent.getText(caretPos - 1, 1);

			if (!beforeChar.equals(" "))
			{
				text = " " + text;
			}
		}
		catch (BadLocationException ex)
		{
			//no exception handling needed
		}

		//adding trailing space if needed
		try
		{
			// At the end of the text there is no character to read, which throws, so no trailing
			// space is added there.
			String afterChar = targetTextComponent.getText(caretPos, 1);
			if (!afterChar.equals(" "))
			{
				text = text + " ";
			}
		}
		catch (BadLocationException ex)
		{
			//no exception handling needed
		}

		//begin inserting or overwriting of text.
		if (targetTextComponent.getSelectionEnd()
			== targetTextComponent.getSelectionStart()) //inserting
		{
			// A JTextArea gets an insert at the caret; for other components the empty selection
			// at the caret is replaced, which also inserts there.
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
		else //overwriting
		{
			// Replacing the selection uses the padded text as well.
			targetTextComponent.replaceSelection(text);
		}
	}

	/**
	 * Inner class for paste buttons
	 */
	private final class PasteButton extends JButton
	{
		public int MIN_WIDTH = 125;
		public int MIN_HEIGHT = 22;
		/**
		 * MAX_WIDTH is lower than MIN_WIDTH, so the maximum size is narrower than the minimum and
		 * the preferred size.
		 */
		public int MAX_WIDTH = 100;
		public int MAX_HEIGHT = 22;


		/**
		 * Constructor.
		 */
		public PasteButton()
		{
			customize();
		}

		/**
		 * Constructor.
		 */
		public PasteButton(String name)
		{
			super(Workbench.getLocalizer().getLabel(name));
			customize();
		}

		/**
		 * Populate custom layout attributes.
		 */
		public void customize()
		{
			setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setMaximumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
			if (LookAndFeelInitializer.isFrogLookAndFeel())
				setBorder(BorderFactory.createEmptyBorder());
			else
				setBorder(BorderFactory.createLineBorder(Color.black));
		}
	}



}
