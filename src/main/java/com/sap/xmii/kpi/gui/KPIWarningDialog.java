/*
 * Shows a modal warning with the localized TIMESTAMP_NO_DATA_PROVIDER message, an OK button and a
 * checkbox that turns off KPI warnings. The checkbox starts as the negation of
 * HostConnection.isShowKPIWarnings, because checked means "do not show". Each toggle writes the
 * negated state both to HostConnection and to the Java Web Start value "ShowKPIWarnings". Clicking
 * OK disposes the dialog.
 */
package com.sap.xmii.kpi.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KPIWarningDialog extends BaseDialog implements ActionListener
{
	private JLabel				msgLabel;
	private JButton				okButton;
	private JCheckBox			showAlways;

	public KPIWarningDialog(Frame parentFrame, CommonLocalizer localizer)
	{
		// Passes true for modal, with a localized title.
		super(parentFrame, Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"), true, localizer);
		createObjects();
	}

	public void createObjects()
	{
		msgLabel = new JLabel(Workbench.getLocalizer().getMessage("TIMESTAMP_NO_DATA_PROVIDER"));

		showAlways = new WorkbenchCheckBox(localizer.getLabel("DO_NOT_SHOW_MESSAGE"));

		okButton = new JButton(localizer.getLabel("XBUT_OK"));
		okButton.addActionListener(this);

		boolean value = HostConnection.isShowKPIWarnings();
		// Checked means warnings are hidden, so the box holds the inverse of the setting.
		showAlways.setSelected(!value);
		showAlways.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				boolean value = ((JCheckBox) e.getSource()).isSelected();
				// Setting and stored value are both the inverse of the box, so checking it stores
				// "false".
				HostConnection.setShowKPIWarnings(!value);
				try
				{
					// A failure to store the value is ignored; the in-memory setting has already
					// changed.
					JavaWebStartUtilities.setMuffinValue("ShowKPIWarnings", String.valueOf(!value));
				}
				catch (Exception e1)
				{
					// Do nothing
				}
			}
		});

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 4, 1, 4);

		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(msgLabel, c);

		c.gridy++;
		// A larger top inset separates the checkbox from the message, and fill NONE keeps it at
		// its natural width.
		c.insets = new Insets(8, 4, 1, 4);
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		this.add(showAlways, c);

		JPanel smallPanel = new JPanel();
		smallPanel.add(okButton);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The OK button panel spans the row and sits at its end.
		c.anchor = GridBagConstraints.LINE_END;
		this.add(smallPanel, c);

		pack();
	}

	/**
	 * okButton is the only component registered with this listener, and clicking it disposes the
	 * dialog.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			dispose();
		}
	}

}
