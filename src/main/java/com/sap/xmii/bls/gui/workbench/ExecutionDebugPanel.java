/*
 * Gathers how a transaction run should start: one of three radio options, reported as an int
 * constant; a log level from a fixed list; and a parameter table held in a PropertyEditorPanel.
 * Parameters go in through populateParameterList and come back through getParameterList. Choosing
 * execution without trace overrides the log level box, so getLogLevel then returns DISABLE
 * whatever the box shows.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExecutionDebugPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * These are the values getExecutionMode returns; -1 means no option is selected.
	 */
	public static final int EXECUTE_OPTION = 0;
	public static final int EXECUTE_WO_TRACE_OPTION = 1;
	public static final int DEBUG_OPTION = 2;
	/**
	 * Order of the entries in the log level box. DISABLE is not offered here and only comes from
	 * the without-trace option.
	 */
	private static final LogLevel[] logLevels = new LogLevel[] { LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN,
			LogLevel.ERROR, LogLevel.FATAL };
	private JRadioButton executeButton;
	private JRadioButton executeWithoutTraceButton;
	private JRadioButton debugButton;
	private ButtonGroup execGroup;
	private JComboBox logLevelBox;
	private PropertyEditorPanel parameterTable;

	public ExecutionDebugPanel() {
		createLayoutObjects();
		layoutObjects();
	}

	private void createLayoutObjects() {
		this.executeButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EXECUTE"));
		this.executeWithoutTraceButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EXEC_WO_TRACE"));
		this.debugButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_DEBUG"));
		this.execGroup = new ButtonGroup();
		execGroup.add(this.executeButton);
		execGroup.add(this.executeWithoutTraceButton);
		execGroup.add(this.debugButton);
		this.logLevelBox = new JComboBox(logLevels);
		// With INFO and the execute button preselected, getLogLevel and getExecutionMode return
		// INFO and EXECUTE_OPTION until the user changes them.
		this.logLevelBox.setSelectedItem(LogLevel.INFO);

		this.parameterTable = new PropertyEditorPanel(false, false, false, true);
		executeButton.setSelected(true);
	}

	private void layoutObjects() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JPanel top = createTopPanel();
		c.insets = new Insets(5, 10, 5, 10);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridy = 0;
		c.gridwidth = 2;
		// The top panel's three buttons fill rows 0 to 2 across both columns, so the label and the
		// box go in row 3, which is 0 plus 3.
		c.gridheight = 3;
		add(top, c);
		c.gridy += c.gridheight;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		add(Workbench.getLocalizer().getJLabel("XFLD_LOG_LEVEL", logLevelBox), c);

		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(logLevelBox, c);

		// Row 4 holds the parameter table. It is the only component given weighty, so it takes any
		// extra height.
		c.gridy++;
		c.gridwidth = 2;
		c.gridheight = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		this.add(parameterTable, c);

	}

	private JPanel createTopPanel() {
		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1;
		c.weighty = 1;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.gridy = 0;
		top.add(executeButton, c);
		c.gridy = 1;
		top.add(this.executeWithoutTraceButton, c);
		c.gridy = 2;
		top.add(this.debugButton, c);
		return top;
	}

	public int getExecutionMode() {
		if (executeButton.isSelected()) {
			return EXECUTE_OPTION;
		} else if (executeWithoutTraceButton.isSelected()) {
			return EXECUTE_WO_TRACE_OPTION;
		} else if (debugButton.isSelected()) {
			return DEBUG_OPTION;
		} else
			return -1;
	}

	public LogLevel getLogLevel() {
		if (executeWithoutTraceButton.isSelected()) {
			return LogLevel.DISABLE;
		} else
			return (LogLevel) logLevelBox.getSelectedItem();
	}

	public Context getParameterList() {
		return this.parameterTable.getTableContext();
	}

	public void populateParameterList(Context context) {
		this.parameterTable.setTableContext(context);
	}
}
