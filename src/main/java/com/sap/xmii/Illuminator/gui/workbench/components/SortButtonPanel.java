/*
 * Offers ASC and DESC buttons that type their own label into a target text component, laid out
 * side by side or stacked. A click passes the button text to insertOrOverwrite, which adds spaces
 * where the neighbouring text lacks them, then inserts the text at the caret or replaces the
 * selection.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SortButtonPanel extends JPanel implements ActionListener
{
	/**
	 * Orientation values for the constructor and setOrientation; any other value adds no buttons.
	 */
	public final static int HORIZONTAL = 0;
	public final static int VERTICAL = 1;

	private JButton ascButton;
	private JButton descButton;

	private JTextComponent targetTextComponent = null;

	public SortButtonPanel(JTextComponent comp, int orientation)
	{
		createLayoutObjects();
		layoutObjects(orientation);
		setTextComponent(comp);
	}

	private void createLayoutObjects()
	{
		ascButton = new SortButton("ASC");
		descButton = new SortButton("DESC");

		ascButton.addActionListener(this);
		descButton.addActionListener(this);
	}

	private void layoutObjects(int orientation)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;

		if(orientation == HORIZONTAL)
		{
			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 0.5;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(ascButton, c);
			c.gridx++;
			add(descButton, c);
			c.gridx++;
		}
		else if(orientation == VERTICAL)
		{
			c.gridx = 0;
			c.gridy = 0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.VERTICAL;
			add(ascButton, c);
			c.gridy++;
			add(descButton, c);
			c.gridy++;
		}

		// Makes each JButton child able to take keyboard focus.
		Component[] componentList = this.getComponents();

		for(int i = 0, n = componentList.length; i < n; ++i)
		{
			Component comp = componentList[i];
			if((comp instanceof JButton))
			{
				comp.setFocusable(true);
			}
		}
	}

	public void setOrientation(int orientation)
	{
		layoutObjects(orientation);
	}

	public void setTextComponent(JTextComponent field)
	{
		targetTextComponent = field;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		if(obj instanceof JButton)
		{
			String value = ((JButton)obj).getText();

			if(targetTextComponent != null)
			{
				insertOrOverwrite(value);
			}

		}
	}

	/**
	 * Needs a non-null target; actionPerformed checks this, but direct callers must check it
	 * themselves. For example, with "ORDER BY x" and the caret at the end, the character before
	 * the caret is x, so the text becomes " ASC"; the read past the caret fails near the end of
	 * the text, so no trailing space is added.
	 */
	public void insertOrOverwrite(String text)
	{
		int caretPos = targetTextComponent.getCaretPosition();
		try
		{
			// At caret 0 this read throws BadLocationException, which is ignored, so no leading
			// space is added.
			String beforeChar = targetTextComponent.getText(caretPos-1, 1);
			if(!beforeChar.equals(" "))
			{
				text = " " + text;
			}
		}
		catch (BadLocationException e)
		{
		}
		try
		{
			String afterChar = targetTextComponent.getText(caretPos + 1, 1);
			if(!afterChar.equals(" "))
			{
				text = text + " ";
			}
		}
		catch (BadLocationException e)
		{
		}

		// Equal start and end means nothing is selected.
		if(targetTextComponent.getSelectionEnd() == targetTextComponent.getSelectionStart())
		{
			if(targetTextComponent instanceof JTextArea)
			{
				((JTextArea)targetTextComponent).insert(text, caretPos);
			}
			else
			{
				// A non-JTextArea target with no selection gets the value inserted at the caret.
				targetTextComponent.replaceSelection(text);
			}
			// Focus returns to the text only after an insert, not after a selection is replaced.
			targetTextComponent.requestFocusInWindow();
		}
		else
		{
			// A selection is replaced by the padded value.
			targetTextComponent.replaceSelection(text);
		}
	}

	private final class SortButton extends JButton
	{
		/**
		 * Minimum, preferred and maximum size are all 55 by 18, so layouts never stretch or shrink
		 * these buttons.
		 */
		final static int MIN_WIDTH = 55;
		final static int MIN_HEIGHT = 18;
		public SortButton()
		{
			super();
			customize();
		}
		public SortButton(String name)
		{
			super(name);
			customize();
		}
		public void customize()
		{
			setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
			setMaximumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		}
	}
}
