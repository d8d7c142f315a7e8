/*
 * Edits the two static inputs of an action configuration: the "AlertPath" text and the "Status"
 * list of alert states. The constructor builds the widgets, which load() then places and fills
 * from the stored configuration, and saveData() writes them back. Load turns each stored status
 * entry into a list index by matching it by name against the AlertStatus values. The browse button
 * opens an AlertSelectionDialog seeded with the current path and copies the chosen full path back
 * only when OK was pressed.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GetAlertsDialog extends BaseConfigurationDialog
{
	private static final long serialVersionUID = 1L;

	private Localizer localizer = Workbench.getLocalizer();

	private WorkbenchTextField alertPath;

	private JButton browseAlertButton;

	private ButtonedSelectListPanel alertStatusPanel;

	public GetAlertsDialog()
	{
		super(580, 260, "XTIT_GET_ALERTS");
		// Must run before load(), which lays out and fills alertPath and alertStatusPanel and so
		// needs them to exist.
		createLayoutObjects();
	}

	@Override
	protected void load()
	{
		// Layout happens here rather than in the constructor, so the panel is built each time load
		// runs.
		layoutMainPanel();

		try
		{
			IActionConfiguration config = getConfiguration();

			// Load "AlertPath" parameter.
			if (config.getStaticInput("AlertPath") != null)
			{
				alertPath.setText(config.getStaticInput("AlertPath").stringValue());
			}

			if (config.getStaticInput("Status") != null)
			{
				// One slot per stored status entry, up to four; a slot stays -1 when its entry
				// matches no known status. A fifth entry would raise an index exception, which the
				// catch below logs before any selection is applied.
				int[] selectionIndex = {
						-1, -1, -1, -1
				};

				for (int i = 0; i < config.getStaticInput("Status").listValue().size(); i++)
				{

					// Each stored entry is cut down by variantToString and compared
					// case-insensitively with the AlertStatus names. The numerical value of the
					// match is then used directly as a list index, so it must line up with the
					// model order set in createLayoutObjects.
					if (variantToString(
							config.getStaticInput("Status").listValue().get(i)
									.toString()).equalsIgnoreCase(AlertStatus.NEW.getName()))
					{
						selectionIndex[i] = AlertStatus.NEW.getNumericalValue();
					}
					else if (variantToString(
							config.getStaticInput("Status").listValue().get(i)
									.toString()).equalsIgnoreCase(AlertStatus.IN_PROCESS.getName()))
					{
						selectionIndex[i] = AlertStatus.IN_PROCESS.getNumericalValue();
					}
					else if (variantToString(
							config.getStaticInput("Status").listValue().get(i)
									.toString()).equalsIgnoreCase(AlertStatus.ACKNOWLEDGED.getName()))
					{
						selectionIndex[i] = AlertStatus.ACKNOWLEDGED.getNumericalValue();
					}
					else if (variantToString(
							config.getStaticInput("Status").listValue().get(i)
									.toString()).equalsIgnoreCase(AlertStatus.EXPIRED.getName()))
					{
						selectionIndex[i] = AlertStatus.EXPIRED.getNumericalValue();
					}
				}
				alertStatusPanel.getList().setSelectedIndices(selectionIndex);
			}

		}
		catch (Exception e)
		{
			// Any failure is only logged, so the path set above stays filled while the status
			// selection may be missing.
			ConsoleLogger.error("Unable to load transaction data", e);
		}
	}

	@Override
	protected void saveData()
	{
		IActionConfiguration config = getConfiguration();

		// Both inputs are overwritten on every save; Status stores the selected list entries as
		// text, which load later matches against the AlertStatus names.
		try
		{
			// Save "AlertPath" parameter.
			config.setStaticInput("AlertPath", new VariantData(String.valueOf(alertPath.getText())));

			// Save "Status" parameter.
			config.setStaticInput("Status", new VariantData(convertToList(alertStatusPanel.getList().getSelectedValues())));
		}
		catch (DataConversionException ex)
		{
			ConsoleLogger.error("Incompatiable datatype conversion", ex);
		}
	}

	protected void createLayoutObjects()
	{
		alertPath = new WorkbenchTextField(30);
		browseAlertButton = new JButton(localizer.getLabel("XBUT_BROWSE"));
		browseAlertButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AlertSelectionDialog dialog = new AlertSelectionDialog(
						WorkbenchFrame.getInstance(), alertPath.getText(), true);

				dialog.show();

				if (dialog.wasOKPressed())
				{
					String selectedTransaction = dialog.getSelectedFullPath();
					alertPath.setText(selectedTransaction);
				}
			}
		});

		alertStatusPanel = new ButtonedSelectListPanel(2, new Dimension(300, 80));
		// The order of this comma-separated model fixes the indices 0 to 3 that load selects.
		alertStatusPanel.getList().setModel(
				new WorkbenchListModel("New,In Process,Acknowledged,Expired"));

	}

	/**
	 * Wraps the selected list items as variant data.
	 * 
	 * @param selectedItems
	 * 
	 * @return the list of selected values, or null if nothing is given
	 */
	private List<PrimitiveVariantData> convertToList(Object[] selectedItems)
	{
		// A null array yields null, while an empty array yields an empty list. For example,
		// {"New", "Expired"} becomes a list of two PrimitiveVariantData values.
		List<PrimitiveVariantData> selectedItemList = null;
		if (selectedItems != null)
		{
			selectedItemList = new ArrayList<PrimitiveVariantData>();
			for (int i = 0; i < selectedItems.length; i++)
			{
				selectedItemList.add(new PrimitiveVariantData(selectedItems[i].toString()));

			}
		}
		return selectedItemList;
	}

	private void layoutMainPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		// Row 0 holds the label, the text field and the browse button; the field's weightx of 1
		// lets it take most of any extra width.
		c.weightx = .1;
		panel.add(localizer.getJLabel("XFLD_ALERT_NAME", alertPath), c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1d;
		c.weighty = 0d;
		panel.add(alertPath, c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		panel.add(browseAlertButton, c);

		// Row 1 starts again at column 0 with the status label and panel.
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		panel.add(localizer.getJLabel("XFLD_STATUS", alertStatusPanel), c);

		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		panel.add(alertStatusPanel, c);

		JPanel mainPanel = new JPanel(new BorderLayout());
		// PAGE_START keeps the rows at the top of the scrolled area instead of stretching them
		// over its height.
		mainPanel.add(panel, BorderLayout.PAGE_START);
		JScrollPane mainScrollpane = new JScrollPane(mainPanel);
		mainScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainScrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		// The scroll pane fills row 0 and takes all vertical growth, while the OK/Cancel row below
		// keeps its size and sits at the line end.
		d.gridy = 0;
		d.weightx = 1d;
		d.weighty = 1d;
		d.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(mainScrollpane, d);
		d.gridy = 1;
		d.weighty = 0d;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		createOKCancelPanel(this, d);
	}

	/**
	 * To trim some text value from data input.
	 * 
	 * 
	 * @param variantData
	 * 
	 * @return
	 */
	private static final String variantToString(String variantData)
	{
		// Null or empty input returns null unchanged.
		String trimmedString = null;

		if (!StringUtil.isNullOrEmpty(variantData))
		{
			trimmedString = variantData.replace("[", "");
			trimmedString = trimmedString.replace("]", "");
			// Here we consider the string next to ":"
			trimmedString = trimmedString.substring(trimmedString.indexOf(":") + 1);
		}
		return trimmedString;
	}
}
