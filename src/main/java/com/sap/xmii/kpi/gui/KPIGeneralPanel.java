/*
 * Swing form that edits the general settings of the KPI definition held as the current file in
 * FileHolder: description, unit, target, data type, mode, KPI type with its color ranges,
 * equidistance, granularity, timezone, aggregation and custom properties. The constructor builds
 * and lays out the widgets, picking the mode-specific rows from the definition's mode at that
 * moment. populate copies a definition into the widgets and asks the server for the dataset name
 * and timezone, while setupTemplateUpdaters attaches listeners that write each edit back to the
 * current file's definition and mark it changed. Two boolean flags, enableFlag and
 * enableTableNameChangeListener, keep the range table and table-name checkbox listeners from
 * reacting to the panel's own writes.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.UOMButton;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIDataType;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.gui.NameValueDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Also serves as the ActionListener for the mode radio buttons, the timezone button and the
 * missing-data check button; each handler looks up the file FileHolder reports as current when the
 * event fires rather than keeping a stored reference.
 */
public class KPIGeneralPanel extends AbstractCustomPanel implements ActionListener {
	private JTextArea descField;
	private JComboBox dataTypeBox;
	private JLabel dataTypeLabel;
	private JTextField uomField;
	private ButtonGroup modeGroup;
	private JRadioButton baseMode;
	private JRadioButton compositeMode;
	private JCheckBox isEquidistant;
	private JCheckBox isQuarterAndMinuteGranularity;
	private JCheckBox isQuarterGranularity;
	private JComboBox equidistantDataCollectionInterval;
	private JComboBox kpiTypeBox;
	private JLabel kpiTypeLabel;
	private JLabel dataStorageIntervalLabel;
	private TypeListener typeListener;
	/**
	 * Mode read from the definition when the panel is built; layoutObjects uses it to choose the
	 * base or composite rows, and it is not refreshed afterwards.
	 */
	private int mode;
	private JTable mapEditor;
	/**
	 * Range table model: column 0 holds a color label, columns 1 and 2 hold the from and to bounds
	 * as Doubles, typed Strings, or the markers Min and Max. Three rows for positive and negative
	 * KPIs, five for bidirectional ones.
	 */
	private DefaultTableModel tableModel;
	private JTextField targetField;
	private JComboBox aggregationBox;
	private JLabel aggregationLabel;
	/**
	 * Custom property rows of name and value; any change is turned into a new sorted map on the
	 * definition's metadata by the listener added in setupTemplateUpdaters.
	 */
	private DefaultTableModel tableModelCustomProp;
	private JTable mapEditorCustomProp;
	private JButton addButton;
	private JButton editButton;
	private JButton deleteButton;
	/**
	 * Choices for the equidistant storage interval, kept as strings because the definition stores
	 * the interval as a string; populate and the equidistance listener fall back to "1".
	 */
	private String[] dataStorageIntervalValues = { "1", "5", "10", "15", "20", "30", "60" };
	/**
	 * KPI type name taken from the definition at construction; only layoutTablePanel reads it, to
	 * size the color panel before populate or a type change rebuilds it.
	 */
	private String kpiTypeSelected;
	private JCheckBox userInputTableBox;
	/**
	 * Prefix shown in front of a user-defined table name; when the server reports such a name, the
	 * field shows it with its first five characters removed, so label and field together read as
	 * the full name.
	 */
	private JLabel customNamespaceLabel = new JLabel("MIIG_");
	private JTextField userInputTableField;
	/**
	 * Gate for the table-name checkbox listener; the dataset query sets it false before touching
	 * the checkbox and true after, so its own setSelected calls are not stored on the definition
	 * or flagged as changes.
	 */
	private boolean enableTableNameChangeListener = false;
	private JTextField kpiTimezoneField;
	private JButton kpiTimezoneButton;
	private UOMButton uomButton;
	/**
	 * Holder for the range table; the layoutRangeSelection methods empty and refill it in place
	 * when the KPI type changes.
	 */
	JPanel colorPanel;
	private JButton checkButton;

	/**
	 * Widgets must exist before layoutObjects places them, and layoutObjects also relies on the
	 * mode captured in createLayoutObjects.
	 */
	public KPIGeneralPanel() {
		createLayoutObjects();
		layoutObjects();
	}

	/**
	 * Creates the widgets and reads only the mode and the KPI type from the current file's
	 * definition; values are filled in later by populate. The current file must be a
	 * KPIDefinitionInfo or the cast fails.
	 */
	protected void createLayoutObjects() {
		KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		KPIDefinition definition = info.getKPIDefinition();

		descField = new JTextArea(8, 30);

		this.userInputTableBox = new JCheckBox();
		this.userInputTableField = new JTextField(14);
		// The custom table name field starts disabled; the checkbox listener or the dataset query
		// result enables it.
		this.userInputTableField.setEnabled(false);
		((AbstractDocument) this.userInputTableField.getDocument()).setDocumentFilter(new Limit12Characters());
		this.customNamespaceLabel.setVisible(false);
		
		isEquidistant = new JCheckBox();
		isQuarterAndMinuteGranularity = new JCheckBox();
		isQuarterGranularity = new JCheckBox();
		
		// Combo boxes list the enum name strings, so the listeners turn a selection back into a
		// value with the matching getXFromString method.
		dataTypeBox = new JComboBox(KPIDataType.getNames());
		dataTypeLabel = Workbench.getLocalizer().getJLabel("XFLD_DATA_TYPE", dataTypeBox);

		modeGroup = new ButtonGroup();
		baseMode = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_BASE_MODE"));
		compositeMode = new JRadioButton(Workbench.getLocalizer().getLabel("XBUT_COMPOSITE_MODE"));
		modeGroup.add(baseMode);
		modeGroup.add(compositeMode);
		mode = definition.getMode();
		
		// Both radio buttons are disabled, so mode is only shown here, and the mode-specific
		// layout chosen at construction stays valid.
		baseMode.setEnabled(false);
		compositeMode.setEnabled(false);
		
		baseMode.addActionListener(this);
		compositeMode.addActionListener(this);
		uomField = new JTextField(20);
		// The UOM button is given the unit field and whether the host connection is reachable.
		this.uomButton = new UOMButton(HostConnection.isAccessible(), uomField);
		targetField = new JTextField(10);
		
		kpiTypeBox = new JComboBox(KPIType.getNames());
		equidistantDataCollectionInterval = new JComboBox(dataStorageIntervalValues);
		// The interval box is usable only while the definition is equidistant; the isEquidistant
		// listener keeps this in step afterwards.
		if (info.getKPIDefinition().isEquidistant()) {
			equidistantDataCollectionInterval.setEnabled(true);
		} else {
			equidistantDataCollectionInterval.setEnabled(false);
		}

		dataStorageIntervalLabel = Workbench.getLocalizer().getJLabel("XFLD_DATA_STORAGE_INTERVAL_IN_MINS", equidistantDataCollectionInterval);
		kpiTypeLabel = Workbench.getLocalizer().getJLabel("XFLD_TYPE", kpiTypeBox);
		
		this.kpiTypeSelected = definition.getKpiType().getName();
		// Column 0, the color label, is locked; the from and to cells are typed into directly, and
		// each edit reaches the range listener in setupTemplateUpdaters.
		this.tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					return false;
				}
				return true;
			}
		};
		this.tableModel.addColumn(Workbench.getLocalizer().getLabel("XFLD_COLOR"));
		this.tableModel.addColumn(Workbench.getLocalizer().getLabel("XFLD_FROM"));
		this.tableModel.addColumn(Workbench.getLocalizer().getLabel("XFLD_TO"));

		// The accessible name reuses the label text of the range row in the form.
		mapEditor = new WorkbenchParametersTable(this.tableModel);
		mapEditor.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XFLD_TYPE_RANGE"));
		mapEditor.getAccessibleContext().setAccessibleDescription("Enter the range for the selected type of kpi");
		colorPanel = new JPanel(new GridBagLayout());

		KPITableCellRenderer renderer = new KPITableCellRenderer();
		// One KPITableCellRenderer is used for cells of every type in the range table.
		mapEditor.setDefaultRenderer(java.lang.Object.class, renderer);

		aggregationBox = new JComboBox(KPIAggregation.getNames());
		aggregationLabel = Workbench.getLocalizer().getJLabel("XFLD_AGGREGATION", aggregationBox);

		// The range listener starts enabled; populate and the layout methods switch it off around
		// their own row changes.
		enableTableModelListener(true);

		// Column 0, the property name, is locked, so a name is set only through the Add dialog;
		// values can be changed in the cell or through Edit.
		tableModelCustomProp = new DefaultTableModel() {
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0) {
					return false;
				}
				return true;
			}
		};
		tableModelCustomProp.addColumn(Workbench.getLocalizer().getLabel("XCOL_NAME"));
		tableModelCustomProp.addColumn(Workbench.getLocalizer().getLabel("XCOL_VALUE"));

		mapEditorCustomProp = new JTable(tableModelCustomProp);
		addButton = new JButton(new KPIGeneralPanel.AddRowAction());
		editButton = new JButton(new KPIGeneralPanel.EditRowAction());
		deleteButton = new JButton(new KPIGeneralPanel.DeleteRowAction());
		this.kpiTimezoneField = new JTextField(20);
		// Read-only; its text comes from the timezone dialog, the dataset query or the definition.
		this.kpiTimezoneField.setEditable(false);
		this.kpiTimezoneButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CONFIGURE_TIMEZONE"));
		this.kpiTimezoneButton.addActionListener(this);
		this.checkButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CHECK"));
		this.checkButton.addActionListener(this);
	}

	/**
	 * Builds a two-column GridBag form with labels in column 0 at weight .1 and editors in column
	 * 1 at weight .4, advancing gridy for each new setting row.
	 */
	protected void layoutObjects() {
		// modes panel
		JPanel modeButtonGrpPanel = new JPanel();
		modeButtonGrpPanel.add(baseMode);
		modeButtonGrpPanel.add(compositeMode);

		// general panel
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_DATASET_NAME", userInputTableField), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(userInputTableBox, c);
		
		// table name panel
		JPanel tableNamePanel = new JPanel();
		tableNamePanel.setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.gridx = 0;
		d.gridy = 0;
		d.insets = ParameterPanel.parameterPanelInsets;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.fill = GridBagConstraints.NONE;
		d.gridwidth = 1;
		d.weightx = .1;
		// The prefix label and the name field share one sub-panel so the prefix sits directly to
		// the left of the name.
		tableNamePanel.add(this.customNamespaceLabel, d);
		d.gridx = 1;
		// c, not d, is advanced here: c.gridx is still 1, so the sub-panel goes into the value
		// column on the row under the checkbox.
		c.gridy = c.gridy + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		tableNamePanel.add(this.userInputTableField, d);
		
		innerPanel.add(tableNamePanel, c);
		
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descField), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		descField.setWrapStyleWord(true);
		descField.setLineWrap(true);
		// The description scroll pane's preferred width is reused below to size the custom
		// properties area.
		JScrollPane pane = new JScrollPane(descField);
		innerPanel.add(pane, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(dataTypeLabel, c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(dataTypeBox, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_UNIT_OF_MEASURE", uomField), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		JPanel uomPanel = new JPanel();
		uomPanel.add(uomField);
		uomPanel.add(uomButton);
		innerPanel.add(uomPanel, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MODE", modeButtonGrpPanel), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(modeButtonGrpPanel, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(kpiTypeLabel, c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(kpiTypeBox, c);
		
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE_RANGE", mapEditor), c);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		c.gridx = c.gridx + 1;
		// layoutTablePanel returns the shared colorPanel, which later type changes rebuild in
		// place without relaying the form.
		JPanel panel = layoutTablePanel();
		innerPanel.add(panel, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TARGET_VALUE", targetField), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(targetField, c);

		// Mode-specific rows: base mode adds equidistance, storage interval, quarter-and-minute
		// granularity and timezone; composite mode adds only quarter granularity; any other mode
		// adds none.
		switch (mode) {
			case KPIConstants.BASE_KPI_MODE :
				c.gridx = 0;
				c.gridy = c.gridy + 1;
				c.gridwidth = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .1;
				innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_IS_EQUIDISTANT", isEquidistant), c);
				c.gridx = c.gridx + 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .4;
				innerPanel.add(isEquidistant, c);
				c.gridx = 0;
				c.gridy = c.gridy + 1;
				c.gridwidth = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .1;
				innerPanel.add(dataStorageIntervalLabel, c);
				c.gridx = c.gridx + 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .4;
				innerPanel.add(equidistantDataCollectionInterval, c);
				c.gridx = 0;
				c.gridy = c.gridy + 1;
				c.gridwidth = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .1;
				innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SUPPORT_QUARTER_MINUTE", isQuarterAndMinuteGranularity), c);
				c.gridx = c.gridx + 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .4;
				innerPanel.add(isQuarterAndMinuteGranularity, c);
				c.gridx = 0;
				c.gridy = c.gridy + 1;
				c.gridwidth = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .1;
				innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_KPI_TIMEZONE", kpiTimezoneField), c);
				c.gridx = c.gridx + 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .4;
				JPanel timezonePanel = new JPanel();
				timezonePanel.add(kpiTimezoneField);
				timezonePanel.add(kpiTimezoneButton);
				innerPanel.add(timezonePanel, c);
				break;
			case KPIConstants.COMPOSITE_KPI_MODE :
				c.gridx = 0;
				c.gridy = c.gridy + 1;
				c.gridwidth = 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .1;
				innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SUPPORT_QUARTER", isQuarterGranularity), c);
				c.gridx = c.gridx + 1;
				c.fill = GridBagConstraints.NONE;
				c.weightx = .4;
				innerPanel.add(isQuarterGranularity, c);
				break;
			default :
				break;
		}
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(aggregationLabel, c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .4;
		innerPanel.add(aggregationBox, c);
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = .1;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_PROPERTIES", mapEditorCustomProp), c);
		c.gridx = c.gridx + 1;
		c.fill = GridBagConstraints.VERTICAL;
		c.weightx = .4;
		// The custom properties area is as wide as the description scroll pane wants and 250
		// pixels tall; VERTICAL fill lets it stretch only in height within its cell.
		Dimension dimCustomProp = new Dimension(pane.getPreferredSize().width, 250);
		JPanel customPropPanel = layoutCustomPropTablePanel();
		customPropPanel.setPreferredSize(dimCustomProp);
		innerPanel.add(customPropPanel, c);

		// The missing-data check button is added only in base mode.
		if (mode == KPIConstants.BASE_KPI_MODE) {
			c.gridx = 0;
			c.gridy = c.gridy + 1;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = .1;
			innerPanel.add(Workbench.getLocalizer().getJLabel("XMIT_MISSING_DATA", checkButton), c);
			c.gridx = c.gridx + 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = .4;
			innerPanel.add(checkButton, c);
		}

		// innerPanel is pinned to the top of a BorderLayout so spare height stays below the form,
		// and the whole form scrolls when the panel is smaller than it.
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(innerPanel, BorderLayout.PAGE_START);

		JScrollPane mainScrollpane = new JScrollPane(mainPanel);
		mainScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mainScrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		setLayout(new BorderLayout());
		add(mainScrollpane);
		
	}   
 
	/**
	 * Wraps the range table in a scroll pane inside colorPanel, sized for the type read at
	 * construction: 330x70 for the three-row positive and negative layouts, 330x104 for the
	 * five-row bidirectional one; any other type leaves the size unset.
	 */
	private JPanel layoutTablePanel() {
		JScrollPane colorTablePane = new JScrollPane(mapEditor);
		if (this.kpiTypeSelected.equals(KPIType.POSITIVE.getName()) || this.kpiTypeSelected.equals(KPIType.NEGATIVE.getName())) {
			colorPanel.setPreferredSize(new Dimension(330, 70));
		} else {
			if (this.kpiTypeSelected.equals(KPIType.BIDIRECTIONAL.getName())) {
				colorPanel.setPreferredSize(new Dimension(330, 104));
			}
		}

		// Clearing the preferred size lets the scroll pane compute its size from the table again.
		colorTablePane.setPreferredSize(null);
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridwidth = 3;
		colorPanel.add(colorTablePane, c);
		c.gridy = 1;
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;

		return colorPanel;
	}
	/**
	 * The table spans three grid columns in row 0; Add, Edit and Delete follow in row 1, one
	 * column each, because gridx stays relative.
	 */
	private JPanel layoutCustomPropTablePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		JScrollPane pane = new JScrollPane(this.mapEditorCustomProp);
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridwidth = 3;
		panel.add(pane, c);
		c.gridy = 1;
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		panel.add(this.addButton, c);
		panel.add(this.editButton, c);
		panel.add(this.deleteButton, c);
		return panel;
	}
	/**
	 * Fills the widgets from a KPIDefinitionInfo; for any other file it only re-attaches the type
	 * listener and re-enables the range listener. The table name and timezone widgets are set by
	 * the server query started here, whenever its construct step runs, so they may change after
	 * populate returns.
	 */
	public void populate(ICategory category, IFileInfo file) {
		if (file != null && file instanceof KPIDefinitionInfo) {
			KPIDefinition def = ((KPIDefinitionInfo) file).getKPIDefinition();
			String kpidescString = def.getKpiDescription();
			descField.setText(kpidescString);
			String uom = def.getUnitOfMeasue();
			uomField.setText(uom);

			String targetValue = def.getTargetValue();
			targetField.setText(targetValue);

			populateTableNameAndTimezone((KPIDefinitionInfo) file);
			
			int mode = def.getMode();
			switch (mode) {
				case KPIConstants.BASE_KPI_MODE :
					baseMode.setSelected(true);
					// Base-mode widgets; a definition with no interval shows "1".
					isEquidistant.setSelected(def.isEquidistant());
					String equidistantInterval = def.getEquidistantDataCollectionInterval();
					if (equidistantInterval != null) {
						equidistantDataCollectionInterval.setSelectedItem(def.getEquidistantDataCollectionInterval());
					} else {
						equidistantDataCollectionInterval.setSelectedItem("1");
					}
					// Once quarter-and-minute granularity is on, the checkbox is locked so it
					// cannot be switched back off from this form; composite mode does the same for
					// quarter granularity.
					isQuarterAndMinuteGranularity.setSelected(def.isQuarterAndMinutesGranularity());
					if (def.isQuarterAndMinutesGranularity()) { //make it disabled if  the property is enabled
						isQuarterAndMinuteGranularity.setEnabled(false);
					}
					break;
				case KPIConstants.COMPOSITE_KPI_MODE :
					compositeMode.setSelected(true);
					isQuarterGranularity.setSelected(def.isQuarterGranularity());
					if (def.isQuarterGranularity()) { //make it disabled if the property is enabled
						isQuarterGranularity.setEnabled(false);
					}
					break;
				// For any other mode neither radio button is selected.
				default :
					baseMode.setSelected(false);
					compositeMode.setSelected(false);
					break;

			}
			KPIDataType dataType = def.getDataType();
			if (dataType != null) {
				dataTypeBox.setSelectedItem(dataType.getName());
			} else {
				dataTypeBox.setSelectedItem(KPIDataType.INTEGER.getName());
			}
			// The type listener is detached while the stored type is selected, because a type
			// selection rebuilds the range rows and resets every stored bound to zero;
			// enableTypeChangeListener re-attaches it at the end.
			kpiTypeBox.removeItemListener(typeListener);
			KPIType kpiType = def.getKpiType();
			if (kpiType != null) {
				kpiTypeBox.setSelectedItem(kpiType.getName());
			} else {
				kpiTypeBox.setSelectedItem(KPIType.POSITIVE.getName());
			}
			// Bounds become text through Double.toString, so 25 shows as "25.0"; the checks below
			// swap some of them for Min and Max.
			String displayValue_From_Green = Double.toString(def.getFromValue_Green());
			String displayValue_To_Green = Double.toString(def.getToValue_Green());
			String displayValue_From_Yellow = Double.toString(def.getFromValue_Yellow());
			String displayValue_To_Yellow = Double.toString(def.getToValue_Yellow());
			String displayValue_From_Red = Double.toString(def.getFromValue_Red());
			String displayValue_To_Red = Double.toString(def.getToValue_Red());
			String displayValue_From_Lower_Yellow = Double.toString(def.getFromValue_LowerYellow());
			String displayValue_To_Lower_Yellow = Double.toString(def.getToValue_LowerYellow());
			String displayValue_From_Lower_Red = Double.toString(def.getFromValue_LowerRed());
			String displayValue_To_Lower_Red = Double.toString(def.getToValue_LowerRed());

			// A top-band upper bound of 0 is shown as Max: Green's for positive, Red's for
			// negative and bidirectional. Example: a positive KPI saved with toValue_Green 0 shows
			// "Max" in Green's To cell instead of "0.0".
			if (kpiType.getName().equalsIgnoreCase(KPIType.POSITIVE.getName()) && def.getToValue_Green() == 0) {
				displayValue_To_Green = "Max";
			} else if (kpiType.getName().equalsIgnoreCase(KPIType.NEGATIVE.getName()) && def.getToValue_Red() == 0) {
				displayValue_To_Red = "Max";
			} else if (kpiType.getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()) && def.getToValue_Red() == 0) {
				displayValue_To_Red = "Max";
			}
			// Infinite bounds are shown with the same Min and Max markers that the range listener
			// turns back into infinities.
			if (Double.NEGATIVE_INFINITY == (def.getFromValue_Green())) {
				displayValue_From_Green = "Min";
			}
			if (Double.POSITIVE_INFINITY == (def.getToValue_Green())) {
				displayValue_To_Green = "Max";
			}
			if (Double.NEGATIVE_INFINITY == (def.getFromValue_Yellow())) {
				displayValue_From_Yellow = "Min";
			}
			if (Double.POSITIVE_INFINITY == (def.getToValue_Yellow())) {
				displayValue_To_Yellow = "Max";
			}
			if (Double.NEGATIVE_INFINITY == (def.getFromValue_Red())) {
				displayValue_From_Red = "Min";
			}
			if (Double.POSITIVE_INFINITY == (def.getToValue_Red())) {
				displayValue_To_Red = "Max";
			}
			if (Double.NEGATIVE_INFINITY == (def.getFromValue_LowerYellow())) {
				displayValue_From_Lower_Yellow = "Min";
			}
			if (Double.POSITIVE_INFINITY == (def.getToValue_LowerYellow())) {
				displayValue_To_Lower_Yellow = "Max";
			}
			if (Double.NEGATIVE_INFINITY == (def.getFromValue_LowerRed())) {
				displayValue_From_Lower_Red = "Min";
			}
			if (Double.POSITIVE_INFINITY == (def.getToValue_LowerRed())) {
				displayValue_To_Lower_Red = "Max";
			}
			// The range listener is off while rows are rebuilt so the removals and additions are
			// not written back into the definition; populate switches it on again at its end.
			enableTableModelListener(false);
			// Row order follows the type: positive lists Green, Yellow, Red from the top; negative
			// lists Red, Yellow, Green; bidirectional adds a lower Yellow and a lower Red below
			// Green. The range listener's row numbers rely on this order.
			if ((def.getKpiType().getName().equalsIgnoreCase(KPIType.POSITIVE.getName()))) {
				int noOfRows = tableModel.getRowCount();
				// Removing row 0 once per existing row empties the model.
				for (int i = 0; i < noOfRows; i++) {
					tableModel.removeRow(0);
				}
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_GREEN"),
					displayValue_From_Green,
					displayValue_To_Green });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
					displayValue_From_Yellow,
					displayValue_To_Yellow });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_RED"),
					displayValue_From_Red,
					displayValue_To_Red });
			} else if ((def.getKpiType().getName().equalsIgnoreCase(KPIType.NEGATIVE.getName()))) {
				int noOfRows = tableModel.getRowCount();
				for (int i = 0; i < noOfRows; i++) {
					tableModel.removeRow(0);
				}
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_RED"),
					displayValue_From_Red,
					displayValue_To_Red });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
					displayValue_From_Yellow,
					displayValue_To_Yellow });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_GREEN"),
					displayValue_From_Green,
					displayValue_To_Green });
			} else if ((def.getKpiType().getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))) {
				int noOfRows = tableModel.getRowCount();
				for (int i = 0; i < noOfRows; i++) {
					tableModel.removeRow(0);
				}
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_RED"),
					displayValue_From_Red,
					displayValue_To_Red });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
					displayValue_From_Yellow,
					displayValue_To_Yellow });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_GREEN"),
					displayValue_From_Green,
					displayValue_To_Green });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
					displayValue_From_Lower_Yellow,
					displayValue_To_Lower_Yellow });
				this.tableModel.addRow(new Object[] {
					Workbench.getLocalizer().getLabel("XLBL_RED"),
					displayValue_From_Lower_Red,
					displayValue_To_Lower_Red });
			}

			KPIAggregation aggregation = def.getAggregation();
			if (aggregation != null) {
				aggregationBox.setSelectedItem(aggregation.getName());
			} else {
				aggregationBox.setSelectedItem(KPIAggregation.MIN.getName());
				// A missing aggregation defaults to MIN both in the box and on the definition.
				if (file instanceof KPIDefinitionInfo) {
					((KPIDefinitionInfo) file).getKPIDefinition().setAggregation(KPIAggregation.MIN);
				}
			}
			// Existing custom property rows are cleared before the properties are added.
			Map<String, String> props = def.getMetaData().getCustomProperties();
			tableModelCustomProp.setRowCount(0);
			// Rows are added in the map's iteration order.
			Iterator<Map.Entry<String, String>> i = props.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, String> entry = i.next();
				tableModelCustomProp.addRow(new Object[] {
					entry.getKey(),
					entry.getValue() });
			}
			// Nothing is selected after the refill, so Edit and Delete start disabled until the
			// custom table's selection listener enables them.
			this.editButton.setEnabled(false);
			this.deleteButton.setEnabled(false);
		}
		enableTypeChangeListener();
		enableTableModelListener(true);
	}
	
	/**
	 * Asks the server for the KPI's dataset details and uses them to set the custom table name
	 * widgets and the timezone widgets. Once the server knows a table name, both the checkbox and
	 * the name field are locked; without one, the local definition decides.
	 */
	private void populateTableNameAndTimezone(KPIDefinitionInfo info) {
		if (info == null) {
			return;
		}
		
		// Disable the flag for now while populating just in case user checked checkbox and then updated text a bit
		this.enableTableNameChangeListener = false;
		
		ThreadCreator worker = new ThreadCreator() {
			
			public Object construct() {
				Result result = new Result();

				try {
					// Call query template to get correct namespace from illuminator
					StringBuilder parameters = new StringBuilder();
					// Request parameters: the predefined KPI query template in DatasetDetails mode
					// for this KPI's full path, asking for an XML response.
					parameters.append("QueryTemplate=Predefined/DefaultKPIQuery").append("&Content-Type=text/xml").append("&Mode=DatasetDetails").append("&KPI=").append(info.getFullPath());
					// send it to server
					String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", parameters.toString());
					// Proceed and get node
					if (content == null || content.length() == 0) {
						throw new Exception("No Response From Server");
					}
					Document doc = XMLHandler.createDocument(content);
					Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
					if (eError != null) {
						String errorText = XMLHandler.getNodeValue(eError);
						// For connection failures only the text after the exception class prefix
						// is kept as the message.
						if (errorText.startsWith("java.net.ConnectException: ")) {
							errorText = errorText.substring("java.net.ConnectException: ".length(), errorText.length());
						}
						throw new Exception(errorText);
					}
					NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
					// Four slots read from the first result row's child nodes in this order:
					// dataset name, user-defined-name flag, custom-timezone flag, timezone ID.
					// With no rows all four stay null.
					String[] data = new String[4];
					if (rows.getLength() > 0) {
						Node row = rows.item(0);
						Node dataset = row.getFirstChild();
						data[0] = dataset.getTextContent();
						Node hasUserDefinedTableNameNode = dataset.getNextSibling();
						data[1] = hasUserDefinedTableNameNode.getTextContent();
						Node hasCustomTimeZone = hasUserDefinedTableNameNode.getNextSibling();
						data[2] = hasCustomTimeZone.getTextContent();
						Node timezoneId = hasCustomTimeZone.getNextSibling();
						data[3] = timezoneId.getTextContent();
					}
					result.list = data;

				} catch (Exception ex) {
					// Any failure leaves four null slots, so the code below falls back to the
					// local definition for the table name and leaves the timezone button usable;
					// the exception is kept in result.ex.
					result.list = new String[4];
					result.ex = ex;
				}

				KPIDefinition kpiDefinition = info.getKPIDefinition();
				Object[] data = result.list;
				setListenersEnabled(false);
				
				// Null when the query failed or returned no rows.
				String tableName = (String) data[0];
				boolean hasUserDefinedTableName = false;
				try {
					// A null or unreadable flag counts as false; the timezone flag below is
					// handled the same way.
					hasUserDefinedTableName = ConversionUtil.stringToBoolean((String) data[1]);
				} catch (Exception e) {
					hasUserDefinedTableName = false;
				}
				// Three cases: the server has a user-defined name, so the checkbox is locked on
				// and the name shown without its prefix; the server has a plain dataset name, so
				// the checkbox is locked off and the full name shown; or there is no name, so the
				// local definition drives the widgets and the checkbox stays usable.
				if (hasUserDefinedTableName) {
					KPIGeneralPanel.this.userInputTableBox.setSelected(true);
					KPIGeneralPanel.this.userInputTableBox.setEnabled(false);
					KPIGeneralPanel.this.customNamespaceLabel.setVisible(true);
					// Example: a server name MIIG_SALES is shown as SALES beside the MIIG_ prefix
					// label.
					KPIGeneralPanel.this.userInputTableField.setText(tableName.substring(5));
					KPIGeneralPanel.this.userInputTableField.setEditable(false);
				} else {
					// So basically we need to see if we get a table name indication from the big table metadata
					// if not the case mean kpi is using legacy system, so we get the table name from the kpi metadata
					if (!hasUserDefinedTableName && !StringUtil.isNullOrEmpty(tableName)) {
						// Legacy
						KPIGeneralPanel.this.userInputTableBox.setSelected(false);
						KPIGeneralPanel.this.userInputTableBox.setEnabled(false);
						KPIGeneralPanel.this.customNamespaceLabel.setVisible(false);
						KPIGeneralPanel.this.userInputTableField.setText(tableName);
						KPIGeneralPanel.this.userInputTableField.setEditable(false);
					} else {
						// The field is editable and enabled only when the definition already asks
						// for a user-defined name.
						KPIGeneralPanel.this.userInputTableBox.setSelected(kpiDefinition.isHasUserDefinedTableName());
						KPIGeneralPanel.this.userInputTableBox.setEnabled(true);
						KPIGeneralPanel.this.customNamespaceLabel.setVisible(kpiDefinition.isHasUserDefinedTableName());
						KPIGeneralPanel.this.userInputTableField.setText(kpiDefinition.getUserDefinedTableName());
						KPIGeneralPanel.this.userInputTableField.setEditable(kpiDefinition.isHasUserDefinedTableName());	
						KPIGeneralPanel.this.userInputTableField.setEnabled(kpiDefinition.isHasUserDefinedTableName());
					}
				}
				boolean hasCustomTimeZone = false;
				try {
					hasCustomTimeZone = ConversionUtil.stringToBoolean((String) data[2]);
				} catch (Exception e) {
					hasCustomTimeZone = false;
				}
				String timezoneId = (String) data[3];
				// A custom timezone from the server takes precedence and cannot be changed here;
				// otherwise the definition's timezone, when set, is shown and the button stays
				// enabled.
				if (hasCustomTimeZone) {
					// if we have a custom timezone, the button should be disabled
					KPIGeneralPanel.this.kpiTimezoneButton.setEnabled(false);
					// we set the returned timezone ID
					KPIGeneralPanel.this.kpiTimezoneField.setText(timezoneId);
				} else {
					KPIGeneralPanel.this.kpiTimezoneButton.setEnabled(true);
					// we display the object timezone -> could be the system timezone
					if (kpiDefinition.getTimezone() != null) {
						KPIGeneralPanel.this.kpiTimezoneField.setText(kpiDefinition.getTimezone().getID());
					}
				}
				// Done with updating
				enableTableNameChangeListener = true;
				return result;
			}

			// Nothing happens on completion; every widget update is done in construct.
			public void finished() {
			}
		};
		worker.start();
	}

	/**
	 * Attaches the listeners that copy widget changes into the current file's definition. Swing
	 * keeps duplicate registrations, so a second call would make each change be handled twice.
	 */
	public void setupTemplateUpdaters() {
		setupListeners();
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				// One handler for the four combo boxes, chosen by event source; each stores the
				// parsed selection on the definition and marks the file changed.
				if (e.getSource() == dataTypeBox) {
					KPIDataType datatype = KPIDataType.getDataTypeFromString((String) dataTypeBox.getSelectedItem());
					kpi.getKPIDefinition().setDataType(datatype);
					kpi.setHasChanges(true);
				} else if (e.getSource() == kpiTypeBox) {
					KPIType kpiType = KPIType.getKPITypeFromString((String) kpiTypeBox.getSelectedItem());
					kpi.getKPIDefinition().setKpiType(kpiType);
					kpi.setHasChanges(true);
				} else if (e.getSource() == aggregationBox) {
					KPIAggregation agg = KPIAggregation.getAggregationFromString((String) aggregationBox.getSelectedItem());
					kpi.getKPIDefinition().setAggregation(agg);
					kpi.setHasChanges(true);
				} else if (e.getSource() == equidistantDataCollectionInterval) {
					String agg = (String) equidistantDataCollectionInterval.getSelectedItem();
					// The interval stays a string, exactly as listed in the combo box.
					kpi.getKPIDefinition().setEquidistantDataCollectionInterval(agg);
					kpi.setHasChanges(true);
				}
			}
		};
		dataTypeBox.addActionListener(l);
		kpiTypeBox.addActionListener(l);
		aggregationBox.addActionListener(l);
		equidistantDataCollectionInterval.addActionListener(l);

		this.userInputTableBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Ignored while the dataset query is filling the widgets; a user toggle enables or
				// disables the name field, shows or hides the prefix and stores the choice.
				if (KPIGeneralPanel.this.enableTableNameChangeListener) {
					KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
					boolean val = ((JCheckBox) e.getSource()).isSelected();
					KPIGeneralPanel.this.userInputTableField.setEnabled(val);
					KPIGeneralPanel.this.userInputTableField.setEditable(val);
					kpi.getKPIDefinition().setHasUserDefinedTableName(val);
					KPIGeneralPanel.this.customNamespaceLabel.setVisible(val);
					kpi.setHasChanges(true);
				}
			}
		});
		
		isEquidistant.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				boolean val = ((JCheckBox) e.getSource()).isSelected();
				// The interval box follows the checkbox on every change, even when the definition
				// already matches.
				equidistantDataCollectionInterval.setEnabled(val);
				// Returning when the value already matches keeps populate's setSelected from
				// resetting the interval or flagging a change.
				if (val == kpi.getKPIDefinition().isEquidistant()) {
					return;
				}
				// Toggling equidistance in either direction resets the stored interval to "1"
				// minute, and the combo box is set to match.
				kpi.getKPIDefinition().setEquidistantDataCollectionInterval("1");
				equidistantDataCollectionInterval.setSelectedItem("1");
				kpi.getKPIDefinition().setEquidistant(val);
				kpi.setHasChanges(true);
			}
		});

		isQuarterAndMinuteGranularity.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				// The new state is stored first; for a switch-on the dialog below then confirms or
				// reverts it.
				kpi.getKPIDefinition().setQuarterAndMinutesGranularity((isQuarterAndMinuteGranularity.isSelected()));

				if (kpi.getKPIDefinition().isQuarterAndMinutesGranularity()) {
					// Switching on opens a warning dialog. OK keeps granularity on and locks the
					// checkbox; any other close stores false and unticks it, which fires this
					// listener again with false, so no second dialog opens.
					ThreadCreator newDialog = new ThreadCreator() {
						public Object construct() {

							WorkbenchOKCancelDialog dialog = new WorkbenchOKCancelDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"), false);
							dialog.setLayout(new BorderLayout());
							dialog.getContentPane().add(new JLabel(Workbench
																																					.getLocalizer()
																																					.getMessage("QUARTER_MINUTE_GRANULARITY_WARNING")), BorderLayout.CENTER);
							dialog.getContentPane().add(dialog.getOKPanel(), BorderLayout.PAGE_END);
							dialog.setSize(450, 150);
							dialog.show();

							if (dialog.wasOKPressed()) {
								((KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile()).getKPIDefinition().setQuarterAndMinutesGranularity(true);
								isQuarterAndMinuteGranularity.setSelected(true);
								isQuarterAndMinuteGranularity.setEnabled(false);
							} else {
								((KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile()).getKPIDefinition().setQuarterAndMinutesGranularity(false);
								isQuarterAndMinuteGranularity.setSelected(false);
								isQuarterAndMinuteGranularity.setEnabled(true);
							}
							return null;
						}
					};
					newDialog.start();
				}
				// The file is marked changed whether the box was ticked or unticked.
				kpi.setHasChanges(true);
			}
		});

		// Same confirm-or-revert flow as the quarter-and-minute checkbox, for the composite-mode
		// quarter granularity flag.
		isQuarterGranularity.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().setQuarterGranularity((isQuarterGranularity.isSelected()));

				if (kpi.getKPIDefinition().isQuarterGranularity()) {
					ThreadCreator newDialog = new ThreadCreator() {
						public Object construct() {

							WorkbenchOKCancelDialog dialog = new WorkbenchOKCancelDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"), false);
							dialog.setLayout(new BorderLayout());
							dialog.getContentPane().add(new JLabel(Workbench.getLocalizer().getMessage("QUARTER_GRANULARITY_WARNING")), BorderLayout.CENTER);
							dialog.getContentPane().add(dialog.getOKPanel(), BorderLayout.PAGE_END);
							dialog.setSize(450, 150);
							dialog.show();

							if (dialog.wasOKPressed()) {
								((KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile()).getKPIDefinition().setQuarterGranularity(true);
								isQuarterGranularity.setSelected(true);
								isQuarterGranularity.setEnabled(false);
							} else {
								((KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile()).getKPIDefinition().setQuarterGranularity(false);
								isQuarterGranularity.setSelected(false);
								isQuarterGranularity.setEnabled(true);
							}

							return null;
						}
					};
					newDialog.start();
				}
				kpi.setHasChanges(true);
			}
		});

		// Any selection change in the range table marks the file changed, even without an edit.
		this.mapEditor.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();

				kpi.setHasChanges(true);
			}
		});

		this.tableModel.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				// Skips events caused by the panel's own writes: populate, the layout methods and
				// the partner-cell updates below all switch the flag off first.
				if (!checkListenerEnabled()) {
					return;
				}
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				KPIDefinition definition = kpi.getKPIDefinition();
				// Only the first changed row is handled; a single cell edit changes exactly one
				// row.
				int row = e.getFirstRow();
				Object oFromValue = KPIGeneralPanel.this.tableModel.getValueAt(row, 1);
				Object oToValue = KPIGeneralPanel.this.tableModel.getValueAt(row, 2);
				String fromValue = "";
				String toValue = "";
				// Cells may hold Strings (typed text, Min, Max) or Doubles (defaults and partner
				// values), so both become text; any other content counts as empty.
				if (oFromValue instanceof String) {
					fromValue = (String) oFromValue;
				}
				if (oToValue instanceof String) {
					toValue = (String) oToValue;
				}

				if (oFromValue instanceof Double) {
					fromValue = oFromValue + "";
				}
				if (oToValue instanceof Double) {
					toValue = oToValue + "";
				}

				// Adjacent bands share a boundary: each row's From equals the To of the row below
				// it. Editing one side writes the same number to the partner cell and to the
				// matching bound on the definition, with the listener off so the partner write is
				// not handled again.
				if ((definition.getKpiType().getName().equalsIgnoreCase(KPIType.POSITIVE.getName()))) {
					switch (row) {
						case 0 : // Green
							// Empty or Min makes Green unbounded below: its From becomes
							// -infinity, both shared cells are cleared, and Yellow's To becomes
							// +infinity.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Green(Double.NEGATIVE_INFINITY);

								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);

							} else {

								try {
									// Example: typing 80 as Green's From stores 80 as Green's
									// from, puts 80.0 in Yellow's To cell and stores 80 as
									// Yellow's to.
									definition.setFromValue_Green(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 1, 2);
									definition.setToValue_Yellow(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									// Text that is not a number is stored as NaN on both sides and
									// copied as typed into the partner cell.
									definition.setFromValue_Green(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 1, 2);
									definition.setToValue_Yellow(Double.NaN);
								}
							}
							// The top row's upper bound, when empty or Max, is stored as +infinity
							// and the cell is set to show Max.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Green(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Max", 0, 2);
							} else {
								try {
									definition.setToValue_Green(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Green(Double.NaN);
								}
							}
							// Switches the listener back on for the next user edit, whichever
							// branch ran.
							enableTableModelListener(true);
							break;
						case 1 : // Yellow;
							// Yellow row: its From pairs with Red's To in row 2, its To with
							// Green's From in row 0.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								definition.setToValue_Red(Double.POSITIVE_INFINITY);
							} else {
								try {
									definition.setFromValue_Yellow(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 2, 2);
									definition.setToValue_Red(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 2, 2);
									definition.setToValue_Red(Double.NaN);
								}
							}
							// Clearing Yellow's To also clears Green's From, leaving Green
							// unbounded below.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								definition.setFromValue_Green(Double.NEGATIVE_INFINITY);
							} else {

								try {
									definition.setToValue_Yellow(Double.parseDouble(toValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 0, 1);
									// Set Green From Value
									definition.setFromValue_Green(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 0, 1);
									// Set Green From Value
									definition.setFromValue_Green(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						case 2 : // Red
							// Red is the bottom row in the positive layout: an empty or Min lower
							// bound is shown as Min rather than cleared, and its To pairs with
							// Yellow's From in row 1.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Red(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Min", 2, 1);
							} else {
								try {
									definition.setFromValue_Red(Double.parseDouble(fromValue));
								} catch (NumberFormatException nfe) {
									definition.setFromValue_Red(Double.NaN);
								}
							}
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Red(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
							} else {
								try {
									definition.setToValue_Red(Double.parseDouble(toValue));

									enableTableModelListener(false);

									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 1, 1);
									definition.setFromValue_Yellow(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Red(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 1, 1);
									definition.setFromValue_Yellow(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;

					}
				} else if ((definition.getKpiType().getName().equalsIgnoreCase(KPIType.NEGATIVE.getName()))) {
					// Negative layout: the same shared-boundary rules, with Red on top in row 0
					// and Green at the bottom in row 2.
					switch (row) {
						case 0 : // Red
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Red(Double.NEGATIVE_INFINITY);

								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);

							} else {

								try {
									definition.setFromValue_Red(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 1, 2);
									definition.setToValue_Yellow(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Red(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 1, 2);
									definition.setToValue_Yellow(Double.NaN);
								}
							}
							// Red's upper bound on the top row: empty or Max is stored as
							// +infinity and shown as Max.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Red(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Max", 0, 2);
							} else {
								try {
									definition.setToValue_Red(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Red(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						// Yellow's From pairs with Green's To in row 2 and its To with Red's From
						// in row 0.
						case 1 : // Yellow;
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								definition.setToValue_Green(Double.POSITIVE_INFINITY);
							} else {
								try {
									definition.setFromValue_Yellow(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 2, 2);
									definition.setToValue_Green(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 2, 2);
									definition.setToValue_Green(Double.NaN);
								}
							}
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								definition.setFromValue_Red(Double.NEGATIVE_INFINITY);
							} else {

								try {
									definition.setToValue_Yellow(Double.parseDouble(toValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 0, 1);
									// Set Red From Value
									definition.setFromValue_Red(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 0, 1);
									// Set Red From Value
									definition.setFromValue_Red(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						// Green is the bottom row in the negative layout, so an empty or Min From
						// is shown as Min.
						case 2 : // Green
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Green(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Min", 2, 1);
							} else {
								try {
									definition.setFromValue_Green(Double.parseDouble(fromValue));
								} catch (NumberFormatException nfe) {
									definition.setFromValue_Green(Double.NaN);
								}
							}
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Green(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
							} else {
								try {
									definition.setToValue_Green(Double.parseDouble(toValue));

									enableTableModelListener(false);

									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 1, 1);
									definition.setFromValue_Yellow(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Green(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 1, 1);
									definition.setFromValue_Yellow(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;

					}
				} else if ((definition.getKpiType().getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))) {
					// Bidirectional layout has five rows, Red, Yellow, Green, lower Yellow and
					// lower Red, and each row's From pairs with the next row's To down to row 4.
					switch (row) {
						case 0 : // Red
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Red(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);

							} else {

								try {
									definition.setFromValue_Red(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 1, 2);
									definition.setToValue_Yellow(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Red(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 1, 2);
									// Set Yellow To Value
									definition.setToValue_Yellow(Double.NaN);
								}
							}

							// Top-row Red: same Max handling as the other layouts.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Red(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Max", 0, 2);
							} else {
								try {
									definition.setToValue_Red(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Red(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						// Yellow pairs with Green below it in row 2 and with Red above it in row
						// 0.
						case 1 : // Yellow;
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								definition.setToValue_Green(Double.POSITIVE_INFINITY);
							} else {
								try {
									definition.setFromValue_Yellow(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 2, 2);
									definition.setToValue_Green(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 2, 2);
									definition.setToValue_Green(Double.NaN);
								}
							}
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Yellow(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 0, 1);
								definition.setFromValue_Red(Double.NEGATIVE_INFINITY);
							} else {

								try {
									definition.setToValue_Yellow(Double.parseDouble(toValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 0, 1);
									definition.setFromValue_Red(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Yellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 0, 1);
									definition.setFromValue_Red(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						case 2 : // Green
							// Green sits in the middle here, so its From pairs with lower Yellow's
							// To in row 3 instead of being a bottom bound.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_Green(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 3, 2);
								definition.setToValue_LowerYellow(Double.POSITIVE_INFINITY);

							} else {

								try {
									definition.setFromValue_Green(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 3, 2);
									definition.setToValue_LowerYellow(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_Green(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 3, 2);
									// Set Lower Yellow To Value
									definition.setToValue_LowerYellow(Double.NaN);
								}
							}
							// Green's To pairs with the upper Yellow's From in row 1.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_Green(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 1, 1);
								definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
							} else {

								try {
									definition.setToValue_Green(Double.parseDouble(toValue));

									enableTableModelListener(false);

									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 1, 1);
									// Set Yellow From Value
									definition.setFromValue_Yellow(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_Green(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 1, 1);
									// Set Yellow From Value
									definition.setFromValue_Yellow(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						case 3 : // Lower Yellow
							// Lower Yellow's From pairs with lower Red's To in row 4, and its To
							// with Green's From in row 2.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_LowerYellow(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 3, 1);
								KPIGeneralPanel.this.tableModel.setValueAt("", 4, 2);
								definition.setToValue_LowerRed(Double.POSITIVE_INFINITY);

							} else {

								try {
									definition.setFromValue_LowerYellow(Double.parseDouble(fromValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(fromValue), 4, 2);
									definition.setToValue_LowerRed(Double.parseDouble(fromValue));

								} catch (NumberFormatException nfe) {
									definition.setFromValue_LowerYellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(fromValue, 4, 2);
									definition.setToValue_LowerRed(Double.NaN);
								}
							}
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_LowerYellow(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 3, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 2, 1);
								definition.setFromValue_Green(Double.NEGATIVE_INFINITY);
							} else {

								try {
									definition.setToValue_LowerYellow(Double.parseDouble(toValue));
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 2, 1);
									// Set Green From Value
									definition.setFromValue_Green(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_LowerYellow(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 2, 1);
									// Set Green From Value
									definition.setFromValue_Green(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;
						case 4 : // Lower Red
							// Lower Red is the bottom row; an empty or Min lower bound is shown as
							// Min.
							if ((StringUtil.isEmpty(fromValue.trim()) || "Min".equals(fromValue.trim()))) {
								definition.setFromValue_LowerRed(Double.NEGATIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("Min", 4, 1);
							} else {
								try {
									definition.setFromValue_LowerRed(Double.parseDouble(fromValue));
								} catch (NumberFormatException nfe) {
									definition.setFromValue_LowerRed(Double.NaN);
								}
							}

							// Lower Red's To pairs with lower Yellow's From in row 3.
							if ((StringUtil.isEmpty(toValue.trim()) || "Max".equals(toValue.trim()))) {
								definition.setToValue_LowerRed(Double.POSITIVE_INFINITY);
								enableTableModelListener(false);
								KPIGeneralPanel.this.tableModel.setValueAt("", 4, 2);
								KPIGeneralPanel.this.tableModel.setValueAt("", 3, 1);
								definition.setFromValue_LowerYellow(Double.NEGATIVE_INFINITY);
							} else {
								try {
									definition.setToValue_LowerRed(Double.parseDouble(toValue));

									enableTableModelListener(false);

									KPIGeneralPanel.this.tableModel.setValueAt(Double.parseDouble(toValue), 3, 1);
									// Set Lower Yellow From Value
									definition.setFromValue_LowerYellow(Double.parseDouble(toValue));

								} catch (NumberFormatException nfe) {
									definition.setToValue_LowerRed(Double.NaN);
									enableTableModelListener(false);
									KPIGeneralPanel.this.tableModel.setValueAt(toValue, 3, 1);
									// Set Lower Yellow From Value
									definition.setFromValue_LowerYellow(Double.NaN);
								}
							}
							enableTableModelListener(true);
							break;

					}
				}
				// Each handled event marks the file changed once the row logic is done.
				kpi.setHasChanges(true);
			}

		});

		this.tableModelCustomProp.addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				// A TreeMap keeps the properties sorted by name; rows with an empty name are
				// skipped and, for a repeated name, the later row wins. Example: rows (b,1),
				// (a,2), (,3) give {a=2, b=1}.
				Map<String, String> properties = new TreeMap<String, String>();
				int n = KPIGeneralPanel.this.tableModelCustomProp.getRowCount();
				String key, value;
				for (int i = 0; i < n; i++) {
					key = (String) KPIGeneralPanel.this.tableModelCustomProp.getValueAt(i, 0);
					value = (String) KPIGeneralPanel.this.tableModelCustomProp.getValueAt(i, 1);
					if (!StringUtil.isNullOrEmpty(key)) {
						properties.put(key, value);
					}
				}
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				kpi.getKPIDefinition().getMetaData().setCustomProperties(properties);
				kpi.setHasChanges(true);

			}
		});
		this.mapEditorCustomProp.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Edit and Delete are enabled only while a row is selected.
				if (KPIGeneralPanel.this.mapEditorCustomProp.getSelectedRow() == -1) {
					KPIGeneralPanel.this.editButton.setEnabled(false);
					KPIGeneralPanel.this.deleteButton.setEnabled(false);
				} else {
					KPIGeneralPanel.this.editButton.setEnabled(true);
					KPIGeneralPanel.this.deleteButton.setEnabled(true);
				}
			}
		});

	}

	/**
	 * Mode buttons store a mode only when they end up selected; the timezone and check buttons
	 * open dialogs for the current definition.
	 */
	public void actionPerformed(ActionEvent e) {
		KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		if (e.getSource() == baseMode) {
			if (baseMode.isSelected()) {
				kpi.getKPIDefinition().setMode(KPIConstants.BASE_KPI_MODE);
				kpi.setHasChanges(true);
			}
		} else if (e.getSource() == compositeMode) {
			if (compositeMode.isSelected()) {
				kpi.getKPIDefinition().setMode(KPIConstants.COMPOSITE_KPI_MODE);
				kpi.setHasChanges(true);
			}
		} else if (e.getSource() == this.kpiTimezoneButton) {
			// The dialog opens with the definition's current timezone; on OK with a row selected,
			// column 0 of that row is taken as the timezone ID.
			KPITimezoneDialog dialog = new KPITimezoneDialog(this, kpi.getKPIDefinition().getTimezone());
			dialog.show();
			if (dialog.wasOKPressed()) {
				int selectedRow = dialog.getTable().getSelectedRow();
				if (selectedRow >= 0) {
					String timezoneID = (String) dialog.getTableModel().getValueAt(selectedRow, 0);
					// TimeZone.getTimeZone returns GMT for an ID it does not recognise, while the
					// field still shows the ID as chosen.
					kpi.getKPIDefinition().setTimezone(TimeZone.getTimeZone(timezoneID));
					this.kpiTimezoneField.setText(timezoneID);
				}
			}
		} else if (e.getSource() == this.checkButton) {
			// The missing-data dialog receives the definition itself and the KPI's full path, at a
			// fixed non-resizable size of 400x300.
			KPIMissingDataConfigDialog f = new KPIMissingDataConfigDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(), kpi.getKPIDefinition(), kpi.getFullKpiPath());
			f.setSize(400, 300);
			f.setResizable(false);
			f.show();
		}
	}

	/**
	 * Removing before adding keeps the single TypeListener registered exactly once, however often
	 * populate runs.
	 */
	private void enableTypeChangeListener() {
		if (typeListener == null) {
			typeListener = new TypeListener();
		}
		kpiTypeBox.removeItemListener(typeListener);
		kpiTypeBox.addItemListener(typeListener);
	}
	/**
	 * When the user picks a KPI type, rebuilds the range table with default rows for that type and
	 * resets all stored bounds through resetRangeCells. populate detaches it while loading, so
	 * loading a definition does not reset its ranges.
	 */
	private class TypeListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Only the SELECTED half of a change is handled; the DESELECTED event for the old item
			// is ignored.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Object sel = kpiTypeBox.getSelectedItem();
				if (sel != null) {
					String type = (String) sel;
					if (KPIType.POSITIVE.getName().equals(type)) {
						layoutRangeSelectionForPositive(type);
						kpiTypeBox.setSelectedItem(type);
					} else if (KPIType.NEGATIVE.getName().equals(type)) {
						layoutRangeSelectionForNegative(type);
						kpiTypeBox.setSelectedItem(type);
					} else if (KPIType.BIDIRECTIONAL.getName().equals(type)) {
						layoutRangeSelectionForBidirectional(type);
						kpiTypeBox.setSelectedItem(type);
					}

					setListenersEnabled(false);

				}

			}
		} 
	}

	boolean listenersEnabled = false;
	public void setListenersEnabled(boolean val) {

		listenersEnabled = val;
	}
	/**
	 * Text listeners: description, unit and target share one listener that copies all three fields
	 * on any edit, and the table name listener stores the field's text upper-cased.
	 */
	public void setupListeners() {
		DocumentListener docListener = new KPIGeneralPanel.GeneralPanelDocListener();
		descField.getDocument().addDocumentListener(docListener);
		uomField.getDocument().addDocumentListener(docListener);
		targetField.getDocument().addDocumentListener(docListener);
		this.userInputTableField.getDocument().addDocumentListener(new DocumentListener() {
			private void update(DocumentEvent e) {
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				KPIDefinition definition = kpi.getKPIDefinition();
				// Locale.ENGLISH makes the upper-casing independent of the user's default locale.
				definition.setUserDefinedTableName(KPIGeneralPanel.this.userInputTableField.getText().toUpperCase(Locale.ENGLISH));
			}

			public void removeUpdate(DocumentEvent e) {
				update(e);
			}

			public void insertUpdate(DocumentEvent e) {
				update(e);
			}

			public void changedUpdate(DocumentEvent e) {
				update(e);
			}			
		});
	}

	/**
	 * Copies all three text fields, not just the one edited, and marks the file changed.
	 */
	private void updateSelectedAttribute() {
		KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		KPIDefinition definition = kpi.getKPIDefinition();
		definition.setKpiDescription(descField.getText());
		definition.setUnitOfMeasue(uomField.getText());
		definition.setTargetValue(targetField.getText());
		if (kpi != null) {
			kpi.setHasChanges(true);
		}
	}

	private class GeneralPanelDocListener implements DocumentListener {
		private void update(DocumentEvent e) {
			updateSelectedAttribute();
		}
		public void changedUpdate(DocumentEvent e) {
			update(e);
		}
		public void insertUpdate(DocumentEvent e) {
			update(e);
		}
		public void removeUpdate(DocumentEvent e) {
			update(e);
		}
	}
	/**
	 * Rebuilds the range table for a negative KPI: Red on top from 0.0 to Max, then Yellow and
	 * Green at 0.0. colorPanel is emptied and refilled, and resetRangeCells then sets the stored
	 * bounds to match the default rows.
	 */
	protected void layoutRangeSelectionForNegative(String type) {
		int noOfRows = tableModel.getRowCount();
		// Removing row 0 repeatedly empties the model, with the range listener off during the
		// removals.
		for (int i = 0; i < noOfRows; i++) {
			enableTableModelListener(false);
			tableModel.removeRow(0);
		}
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_RED"),
			new Double(0.0),
			"Max" });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
			new Double(0.0),
			new Double(0.0) });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_GREEN"),
			new Double(0.0),
			new Double(0.0) });
		// removeAll drops the earlier scroll pane or table; the header is added as its own grid
		// row since the table is placed without a scroll pane, which would otherwise show the
		// header.
		colorPanel.removeAll();
		colorPanel.invalidate();
		colorPanel.setLayout(new GridBagLayout());
		if (type.equals(KPIType.POSITIVE.getName()) || type.equals(KPIType.NEGATIVE.getName())) {
			colorPanel.setPreferredSize(new Dimension(330, 70));
		} else {
			if (type.equals(KPIType.BIDIRECTIONAL.getName())) {
				colorPanel.setPreferredSize(new Dimension(330, 104));
			}
		}
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridwidth = 3;
		colorPanel.add(mapEditor.getTableHeader(), c);
		c.gridy = c.gridy + 1;
		colorPanel.add(mapEditor, c);
		colorPanel.repaint();
		colorPanel.validate();
		enableTableModelListener(true);
		resetRangeCells(type);
	}

	/**
	 * Same rebuild for a positive KPI, with Green on top holding the Max bound.
	 */
	protected void layoutRangeSelectionForPositive(String type) {
		int noOfRows = tableModel.getRowCount();
		for (int i = 0; i < noOfRows; i++) {
			enableTableModelListener(false);
			tableModel.removeRow(0);
		}
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_GREEN"),
			new Double(0.0),
			"Max" });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
			new Double(0.0),
			new Double(0.0) });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_RED"),
			new Double(0.0),
			new Double(0.0) });
		colorPanel.removeAll();
		colorPanel.invalidate();
		colorPanel.setLayout(new GridBagLayout());
		if (type.equals(KPIType.POSITIVE.getName()) || type.equals(KPIType.NEGATIVE.getName())) {
			colorPanel.setPreferredSize(new Dimension(330, 70));
		} else {
			if (type.equals(KPIType.BIDIRECTIONAL.getName())) {
				colorPanel.setPreferredSize(new Dimension(330, 104));
			}
		}
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridwidth = 3;
		colorPanel.add(mapEditor.getTableHeader(), c);
		c.gridy = c.gridy + 1;
		colorPanel.add(mapEditor, c);
		colorPanel.repaint();
		colorPanel.validate();
		enableTableModelListener(true);
		resetRangeCells(type);
	}

	/**
	 * Same rebuild for a bidirectional KPI: five rows with Red on top holding Max, and 330x104 to
	 * fit the extra rows.
	 */
	protected void layoutRangeSelectionForBidirectional(String type) {
		int noOfRows = tableModel.getRowCount();
		for (int i = 0; i < noOfRows; i++) {
			enableTableModelListener(false);
			tableModel.removeRow(0);
		}
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_RED"),
			new Double(0.0),
			"Max" });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
			new Double(0.0),
			new Double(0.0) });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_GREEN"),
			new Double(0.0),
			new Double(0.0) });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_YELLOW"),
			new Double(0.0),
			new Double(0.0) });
		this.tableModel.addRow(new Object[] {
			Workbench.getLocalizer().getLabel("XLBL_RED"),
			new Double(0.0),
			new Double(0.0) });
		colorPanel.removeAll();
		colorPanel.invalidate();
		colorPanel.setLayout(new GridBagLayout());
		if (type.equals(KPIType.POSITIVE.getName()) || type.equals(KPIType.NEGATIVE.getName())) {
			colorPanel.setPreferredSize(new Dimension(330, 70));
		} else {
			if (type.equals(KPIType.BIDIRECTIONAL.getName())) {
				colorPanel.setPreferredSize(new Dimension(330, 104));
			}
		}
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridwidth = 3;
		colorPanel.add(mapEditor.getTableHeader(), c);
		c.gridy = c.gridy + 1;
		colorPanel.add(mapEditor, c);
		colorPanel.repaint();
		colorPanel.validate();
		enableTableModelListener(true);
		resetRangeCells(type);
	}

	/**
	 * Gate for the range table listener, read through checkListenerEnabled; true means edits are
	 * handled.
	 */
	private boolean enableFlag = true;
	private void enableTableModelListener(boolean value) {
		this.enableFlag = value;
	}

	private boolean checkListenerEnabled() {
		return this.enableFlag;
	}

	/**
	 * Adds a custom property through a name/value dialog, showing the dialog again until the input
	 * is accepted or the dialog is cancelled.
	 */
	private class AddRowAction extends AbstractAction {
		public AddRowAction() {
			// Set the label for display in menus/buttons. 
			putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
		}

		public void actionPerformed(ActionEvent e) {
			// Commits any cell still being edited so its value is in the model before rows are
			// searched or changed.
			if (KPIGeneralPanel.this.mapEditorCustomProp.isEditing()) {
				KPIGeneralPanel.this.mapEditorCustomProp.getCellEditor().stopCellEditing();
			}
			NameValueDialog dialog = null;
			dialog = new NameValueDialog(WorkbenchFrame.getInstance());
			dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
			dialog.setName("");
			dialog.setValue("");

			dialog.setVisible(true);
			// Runs while the last close was OK; clearing bWasOKPressed before showing the dialog
			// again lets a Cancel end the loop.
			while (dialog.wasOKPressed()) {
				String name = dialog.getName();
				String sVal = dialog.getValue();

				int idx = KPIGeneralPanel.this.indexOf(name);
				if (StringUtil.isNullOrEmpty(name)) {
					WorkbenchOptionPane.showErrorDialog(KPIGeneralPanel.this, Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
					dialog.bWasOKPressed = false;
					dialog.setVisible(true); // show the dialog again
					continue;
				}
				// An existing name asks whether to overwrite: Yes replaces that row at the same
				// position, No shows the dialog again.
				if (idx > -1) {
					int result = WorkbenchOptionPane.showConfirmDialog(KPIGeneralPanel.this, Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
					if (result == JOptionPane.YES_OPTION) {
						((DefaultTableModel) KPIGeneralPanel.this.mapEditorCustomProp.getModel()).removeRow(idx);
						((DefaultTableModel) KPIGeneralPanel.this.mapEditorCustomProp.getModel()).insertRow(idx, new Object[] {
							name,
							sVal });
					} else {
						dialog.bWasOKPressed = false;
						dialog.setVisible(true); // show the dialog again
						continue;
					}
				} else {
					((DefaultTableModel) KPIGeneralPanel.this.mapEditorCustomProp.getModel()).addRow(new Object[] {
						name,
						sVal });
				}
				break;
			}
		}
	}

	/**
	 * Replaces the selected row's value through the dialog; the row is removed and inserted at the
	 * same index, and an empty name shows the dialog again.
	 */
	private class EditRowAction extends AbstractAction {
		public EditRowAction() {
			// Set the label for display in menus/buttons. 
			putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_EDIT"));
		}

		public void actionPerformed(ActionEvent e) {
			if (KPIGeneralPanel.this.mapEditorCustomProp.isEditing()) {
				KPIGeneralPanel.this.mapEditorCustomProp.getCellEditor().stopCellEditing();
			}
			int iRow = KPIGeneralPanel.this.mapEditorCustomProp.getSelectedRow();
			if (iRow > -1) {
				String name = (String) KPIGeneralPanel.this.mapEditorCustomProp.getModel().getValueAt(iRow, 0);
				String data = (String) KPIGeneralPanel.this.mapEditorCustomProp.getModel().getValueAt(iRow, 1);
				NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
				dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
				// With name editing disabled, the row normally keeps its name, so indexOf
				// duplicates cannot arise here.
				dialog.setNameEnabled(false); // disable name editing        
				dialog.setName(name);
				dialog.setValue(data);
				dialog.setVisible(true);
				while (dialog.wasOKPressed()) {
					name = dialog.getName();
					data = dialog.getValue();
					if (!StringUtil.isNullOrEmpty(name)) {
						((DefaultTableModel) KPIGeneralPanel.this.mapEditorCustomProp.getModel()).removeRow(iRow);
						((DefaultTableModel) KPIGeneralPanel.this.mapEditorCustomProp.getModel()).insertRow(iRow, new Object[] {
							name,
							data });
						break;
					} else {
						WorkbenchOptionPane.showErrorDialog(KPIGeneralPanel.this, Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
						dialog.bWasOKPressed = false;
						dialog.setVisible(true); // show the dialog again 
					}
				}
			}
		}
	}

	/**
	 * Deletes every selected custom property row.
	 */
	private class DeleteRowAction extends AbstractAction {
		public DeleteRowAction() {
			// Set the label for display in menus/buttons. 
			putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		}

		public void actionPerformed(ActionEvent e) {
			if (KPIGeneralPanel.this.mapEditorCustomProp.isEditing()) {
				KPIGeneralPanel.this.mapEditorCustomProp.getCellEditor().stopCellEditing();
			}
			int selectedIdx[] = KPIGeneralPanel.this.mapEditorCustomProp.getSelectedRows();
			// delete row from tablemodel starting from bottom to top
			for (int i = selectedIdx.length - 1, n = 0; i >= n; i--) {
				// Highest index first keeps the remaining indices valid: with rows 1 and 3
				// selected, removing 3 then 1 works, while removing 1 first would move the old row
				// 3 to index 2.
				KPIGeneralPanel.this.tableModelCustomProp.removeRow(selectedIdx[i]);
			}
		}
	}

	/**
	 * Row of the first custom property whose name equals key exactly, or -1 when key is null or
	 * absent; the loop stops at the first match.
	 */
	private int indexOf(String key) {
		if (key == null) {
			return -1;
		}
		DefaultTableModel model = (DefaultTableModel) this.mapEditorCustomProp.getModel();
		int keyIdx = -1;
		for (int i = 0; keyIdx == -1 && i < model.getRowCount(); i++) {
			String iter = (String) model.getValueAt(i, 0);
			if (key.equals(iter)) {
				keyIdx = i;
			}
		}
		return keyIdx;
	}

	/**
	 * Resets every stored range bound on the current definition to 0 except the top band's upper
	 * bound, which becomes +infinity: Green's for positive, Red's for negative and bidirectional.
	 * This matches the default rows, where only the top row shows Max.
	 */
	private void resetRangeCells(String type) {
		KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		KPIDefinition definition = kpi.getKPIDefinition();
		double toValue_Green = 0;
		double toValue_Red = 0;
		if (type.equalsIgnoreCase(KPIType.POSITIVE.getName())) {
			toValue_Green = Double.POSITIVE_INFINITY;
		} else if (type.equalsIgnoreCase(KPIType.NEGATIVE.getName())) {
			toValue_Red = Double.POSITIVE_INFINITY;
		} else if (type.equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName())) {
			toValue_Red = Double.POSITIVE_INFINITY;
		}
		definition.setFromValue_Green(0);
		definition.setFromValue_Yellow(0);
		definition.setFromValue_Red(0);
		definition.setFromValue_LowerRed(0);
		definition.setFromValue_LowerYellow(0);
		definition.setToValue_Green(toValue_Green);
		definition.setToValue_Yellow(0);
		definition.setToValue_Red(toValue_Red);
		definition.setToValue_LowerRed(0);
		definition.setToValue_LowerYellow(0);
	}
	
}
