/*
 * Builds raised-bevel panels that stack buttons in one GridBagLayout column, each centered at its
 * natural size. Equal weights share extra space evenly around the buttons.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class CommonPanelUtil {

	/**
	 * Stacks the buttons top to bottom: add, add all, remove, remove all. One constraints object
	 * is reused with gridy advanced, since GridBagLayout copies the constraints on each add.
	 */
	static public JPanel createButtonsPanel(final JButton addButton,
			final JButton addAllButton, final JButton removeButton,
			final JButton removeAllButton) {

		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = new Insets(1, 1, 2, 1);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.weighty = 1.0;

		panel.add(addButton, c);
		c.gridy++;
		panel.add(addAllButton, c);
		c.gridy++;
		panel.add(removeButton, c);
		c.gridy++;
		panel.add(removeAllButton, c);

		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		return panel;
	}

	/**
	 * Same layout with just two rows.
	 */
	static public JPanel createTwoButtonsPanel(final JButton addButton, final JButton removeAllButton) {

		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = new Insets(1, 1, 2, 1);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.weighty = 1.0;

		panel.add(addButton, c);
		c.gridy++;
		panel.add(removeAllButton, c);

		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		return panel;
	}

}
