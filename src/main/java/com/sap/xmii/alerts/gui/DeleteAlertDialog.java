/*
 * Edits the static inputs of an alert-deletion action: an alert path, a start and end date, and
 * selected statuses and severities. The no-argument constructor builds the widgets. load then lays
 * them out and fills them from the "AlertPath", "StartDate", "EndDate", "Status" and "Severity"
 * inputs, and saveData writes the same five keys back. Statuses and severities are saved as lists
 * of the selected entry strings. On load, each saved entry is matched by name against AlertStatus
 * or AlertSeverity, and the matching enum's numerical value becomes a list index. The
 * three-argument constructor creates no widgets, so createLayoutObjects must run before load or
 * saveData.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CalendarPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.GroupPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 
 * Configuration dialog for deleting alerts.
 * The configuration data for this dialog, is used to delete
 * alerts based on multiple criteria
 *
 */
public class DeleteAlertDialog extends BaseConfigurationDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Fetched once per instance; it supplies the browse button text and the captions for each
	 * field.
	 */
	private Localizer localizer = Workbench.getLocalizer();
	
	/**
	 * Holds the alert definition path that is stored as "AlertPath"; the browse dialog can replace
	 * its text.
	 */
	private WorkbenchTextField alertPath;
	private JButton browseAlertButton;
	/**
	 * Lists New, In Process, Acknowledged and Expired in that order. load selects entries by
	 * AlertStatus numerical values, so those values must match these positions.
	 */
	private ButtonedSelectListPanel alertStatusPanel;
	private ButtonedSelectListPanel severityPanel;
	private CalendarPanel startDatePanel;
	private CalendarPanel endDatePanel;

	/**
	 * Builds a 600 by 400 dialog and creates the widgets; they are only placed into a layout when
	 * load runs.
	 */
	public DeleteAlertDialog() {
		super(600, 400, "XTIT_DELETE_ALERT");
		createLayoutObjects();
	}
	
	/**
	 * Constructor for the class.
	 *
	 * @param initialWidth
	 *            the initial width of the dialog
	 * @param initialHeight
	 *            the initial height of the dialog
	 * @param title
	 *            the key to retrieve the title text
	 */
	public DeleteAlertDialog(int initialWidth, int initialHeight, String title) {
		// Leaves every widget field null; the caller or a subclass must call createLayoutObjects
		// before load lays out or reads the widgets.
		super(initialWidth, initialHeight, title);
	}

	/**
	 * Restores the state of the dialog from the configuration.
	 */
	protected void load() {
		// The layout is built here on each load, before the fields are filled, and it adds the
		// widget fields directly, so they must already exist.
		layoutMainPanel();
		try {
			// Any exception while reading is logged below, and the inputs after the failing one
			// are not applied.
			IActionConfiguration config = getConfiguration();

			// Each input is applied only when the configuration has it, so an absent key leaves
			// its widget at its default.
			if (config.getStaticInput("AlertPath") != null) {
				alertPath.setText(config.getStaticInput("AlertPath").stringValue());
			}

			if (config.getStaticInput("StartDate") != null) {
				startDatePanel.setCalendar(config.getStaticInput("StartDate").calendarValue());
			}

			if (config.getStaticInput("EndDate") != null) {
				endDatePanel.setCalendar(config.getStaticInput("EndDate").calendarValue());
			}

			if (config.getStaticInput("Status") != null) {
				// One slot per status, prefilled with -1 so entries that match no name stay -1;
				// JList ignores indices outside its model. A fifth stored entry would index past
				// the array, and that exception is caught below.
				int[] selectionIndex = new int[] { -1, -1, -1, -1 };
				// Each stored entry is reduced by variantToString and compared case-insensitively
				// with the enum names, so "new" and "New" both match.
				for (int i = 0; i < config.getStaticInput("Status").listValue().size(); i++) {
					if (variantToString(config.getStaticInput("Status").listValue().get(i).toString())
							.equalsIgnoreCase(AlertStatus.NEW.getName())) {
						// The enum's numerical value is used directly as the row index in the
						// status list.
						selectionIndex[i] = AlertStatus.NEW.getNumericalValue();
					} else if (variantToString(config.getStaticInput("Status").listValue().get(i).toString())
							.equalsIgnoreCase(AlertStatus.IN_PROCESS.getName())) {
						selectionIndex[i] = AlertStatus.IN_PROCESS.getNumericalValue();
					} else if (variantToString(config.getStaticInput("Status").listValue().get(i).toString())
							.equalsIgnoreCase(AlertStatus.ACKNOWLEDGED.getName())) {
						selectionIndex[i] = AlertStatus.ACKNOWLEDGED.getNumericalValue();
					} else if (variantToString(config.getStaticInput("Status").listValue().get(i).toString())
							.equalsIgnoreCase(AlertStatus.EXPIRED.getName())) {
						selectionIndex[i] = AlertStatus.EXPIRED.getNumericalValue();
					}
				}
				// Replaces any earlier selection with the collected indices.
				alertStatusPanel.getList().setSelectedIndices(selectionIndex);
			}

			if (config.getStaticInput("Severity") != null) {
				// One slot per severity (Low, Medium, High), with the same -1 padding and matching
				// rules as the status block.
				int[] selectionIndex = new int[] { -1, -1, -1 };
				for (int i = 0; i < config.getStaticInput("Severity").listValue().size(); i++) {
					if (variantToString(config.getStaticInput("Severity").listValue().get(i).toString())
							.equalsIgnoreCase(AlertSeverity.LOW.getName())) {
						selectionIndex[i] = AlertSeverity.LOW.getNumericalValue();
					} else if (variantToString(config.getStaticInput("Severity").listValue().get(i).toString())
							.equalsIgnoreCase(AlertSeverity.MEDIUM.getName())) {
						selectionIndex[i] = AlertSeverity.MEDIUM.getNumericalValue();
					} else if (variantToString(config.getStaticInput("Severity").listValue().get(i).toString())
							.equalsIgnoreCase(AlertSeverity.HIGH.getName())) {
						selectionIndex[i] = AlertSeverity.HIGH.getNumericalValue();
					}
				}
				severityPanel.getList().setSelectedIndices(selectionIndex);
			}

		} catch (Exception e) {
			ConsoleLogger.error("Unable to load transaction data", e);
		}
	}

	/**
	 * Stores the state of the dialog and saves it into the
	 * configuration.
	 */
	protected void saveData() {
		// All five inputs are written on every save, overwriting what load read.
		IActionConfiguration config = getConfiguration();
		try {
			// String.valueOf turns a null text into the string "null".
			config.setStaticInput("AlertPath", new VariantData(String.valueOf(alertPath.getText())));

			// The calendars are stored as calendar variants, which load reads back with
			// calendarValue.
			Calendar startDate = startDatePanel.getCurrentCalendar();
			config.setStaticInput("StartDate", new VariantData(startDate));
			Calendar endDate = endDatePanel.getCurrentCalendar();
			config.setStaticInput("EndDate", new VariantData(endDate));

			// The selected display strings are saved in list order; convertToList turns an empty
			// selection into an empty list.
			config.setStaticInput("Status", new VariantData(convertToList(alertStatusPanel.getList().getSelectedValues())));
			config.setStaticInput("Severity", new VariantData(convertToList(severityPanel.getList().getSelectedValues())));

		} catch (DataConversionException ex) {
			ConsoleLogger.error("Incompatiable datatype conversion", ex);
		}

	}

	/**
	 * Creates all components of the panel.
	 */
	protected void createLayoutObjects() {
		this.alertPath = new WorkbenchTextField(30);
		this.browseAlertButton = new JButton(localizer.getLabel("XBUT_BROWSE"));
		// The browse button opens the alert selection dialog, seeded with the current path.
		this.browseAlertButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				AlertSelectionDialog dialog = new AlertSelectionDialog(WorkbenchFrame.getInstance(), alertPath.getText(), true);
				dialog.show();

				// The field changes only when OK was pressed; cancelling keeps the typed path.
				if (dialog.wasOKPressed()) {
					String selectedTransaction = dialog.getSelectedFullPath();
					alertPath.setText(selectedTransaction);
				}

			}

		});

		// The order of this comma-separated model fixes the indices that load selects for each
		// status.
		this.alertStatusPanel = new ButtonedSelectListPanel(2, new Dimension(300, 80));
		alertStatusPanel.getList().setModel(new WorkbenchListModel("New,In Process,Acknowledged,Expired"));

		this.severityPanel = new ButtonedSelectListPanel(2, new Dimension(300, 80));
		severityPanel.getList().setModel(new WorkbenchListModel("Low,Medium,High"));

		Locale locale = Workbench.getLocalizer().getLocale();

		// Both date panels use the same date-time pattern and the workbench locale.
		startDatePanel = new CalendarPanel(this, null, locale, "yyyy-MM-dd'T'HH:mm:ss", false);
		endDatePanel = new CalendarPanel(this, null, locale, "yyyy-MM-dd'T'HH:mm:ss", false);

	}

	/**
	 * Performs the main layout of the dialog panels.
	 */
	private void layoutMainPanel() {
		// The form sits in a scroll pane sized to the dialog's preferred and maximum sizes, so it
		// scrolls when the dialog is smaller.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JScrollPane pane = new JScrollPane(mainPanel);
		pane.setPreferredSize(getPreferredSize());
		pane.setMaximumSize(getMaximumSize());
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(createUILayout(), c);

		// In the content pane, row 0 gives all extra space to the scroll pane, and row 1 holds the
		// OK/Cancel panel right-aligned at its natural size.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(pane, d);
		d.gridy = 1;
		d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		createOKCancelPanel(this, d);

	}

	/**
	 * Builds a grid with one row per field: caption in column 0, widget in column 1, and the
	 * browse button in column 2 of the first row.
	 */
	private Component createUILayout() {

		JPanel panel = new GroupPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Alert definition
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		// The caption gets little extra width and the path field most of it, so resizing widens
		// the text field.
		c.weightx = 0.1;

		panel.add(this.localizer.getJLabel("XGRP_DEFINITION", this.alertPath), c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		panel.add(this.alertPath, c);
		// The browse button keeps its natural size (fill NONE) in the third column.
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(this.browseAlertButton, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		// Each later row resets gridx to 0 and advances gridy, so rows stack in the order they are
		// added.
		panel.add(this.localizer.getJLabel("XFLD_START_DATE", this.startDatePanel), c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(this.startDatePanel, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		panel.add(this.localizer.getJLabel("XFLD_END_DATE", this.endDatePanel), c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(this.endDatePanel, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		// The status and severity lists keep their fixed preferred size instead of stretching.
		panel.add(this.localizer.getJLabel("XFLD_STATUS", this.alertStatusPanel), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(this.alertStatusPanel, c);

		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(this.localizer.getJLabel("XFLD_SEVERITY", this.severityPanel), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		panel.add(this.severityPanel, c);

		return panel;

	}

	/**
	 * Wraps each selected item's string form in a PrimitiveVariantData; a null array gives null
	 * rather than an empty list.
	 */
	private List<PrimitiveVariantData> convertToList(Object[] selectedItems) {
		List<PrimitiveVariantData> selectedItemList = null;
		if (selectedItems != null) {
			selectedItemList = new ArrayList<PrimitiveVariantData>();
			for (int i = 0; i < selectedItems.length; i++) {
				selectedItemList.add(new PrimitiveVariantData(selectedItems[i].toString()));
			}
		}

		return selectedItemList;
	}

	// Strips brackets and everything up to the first ':' from the string form of a variant
	private static final String variantToString(final String variantData) {

		// Null or empty input returns null, and calling equalsIgnoreCase on that null in load
		// throws an exception that is caught there.
		String trimmedString = null;

		if (!StringUtil.isNullOrEmpty(variantData)) {
			trimmedString = variantData.replace("[", "");

			trimmedString = trimmedString.replace("]", "");

			// For example, "[k:Low]" becomes "k:Low" and then "Low"; with no ':' indexOf gives -1,
			// so substring(0) keeps the whole string.
			trimmedString = trimmedString.substring(trimmedString.indexOf(":") + 1);
		}

		return trimmedString;

	}
}
