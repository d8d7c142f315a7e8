/*
 * Edits a value mapping document as a three-level Swing editor: a list of rules on the left, and
 * on the right the selected rule's name and description, a table of its sources, and a table of
 * the selected source's mappings with source value, target expression and match type. Selection
 * cascades through valueChanged: picking a rule calls updatePanel, which selects the first source
 * row if there is one, whose handler loads that source's mappings and selects the first mapping,
 * whose handler fills the value fields. currentRuleInfo is the state every handler reads, and
 * document listeners write name and description edits straight back into it. populate must run
 * first because it sets parent, which the enabling pass and the change flags use; buildDocument
 * turns the rule list back into XML. Buttons either carry their own Action or route through
 * actionPerformed to the cut/copy/paste and import/export handlers.
 */
package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueMappingInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.applet.dialogs.IActionableListModel;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.valuemapping.ValueMappingUtilities;
import com.sap.xmii.xacute.valuemapping.editors.actions.AddMappingAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.AddSourceAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.BrowseDocumentAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.BrowseXPathAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.CutCopyPasteHandler;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteMappingAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteRuleAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteSourceAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.EvaluateTargetAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.MoveDownAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.MoveUpAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.UpdateMappingAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.UpdateSourceAction;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

/**
 * This class represents the panel which the user can use to view and edit the
 * attributes of a value mapping document.
 */

public class ValueMappingPanel extends JPanel implements ListSelectionListener,
		PropertyChangeListener, ICategory, ActionListener, DropTargetListener {

	/**
	 * The rule whose details fill the right side; after a list selection it is the same object
	 * held in the rule list model, so edits written into it change the listed rule directly. After
	 * resetPanel it is a fresh RuleInfo that is not in the list. The source and mapping selection
	 * handlers index into its lists.
	 */
	private RuleInfo currentRuleInfo;

	/**
	 * Set and read only through its accessor pair; nothing else in the panel consults it.
	 */
	private String selectedElement;

	/**
	 * Every cut, copy and paste button press in actionPerformed is forwarded to this one handler
	 * together with the panel.
	 */
	private CutCopyPasteHandler copyPasteHandler = new CutCopyPasteHandler();

	/**
	 * Import and export of rules, sources and mappings are forwarded here with the panel;
	 * actionPerformed turns its failures into localized error dialogs.
	 */
	private ValueMapImportExportHandler importExportHandler = new ValueMapImportExportHandler();

	/**
	 * The value mapping file being edited, set by populate and null until then; it is cast to
	 * ValueMappingInfo for the read-only check and receives setHasChanges(true) on edits.
	 */
	private IFileInfo parent;

	/**
	 * Its model is the ValueMapListModel set in createLayoutObjects, and several methods cast
	 * getModel() to that type, so another model type would make those casts fail.
	 */
	private JList ruleList;

	/**
	 * The three context menus are opened by MouseAdapter codes 1, 2 and 3 and by the context-menu
	 * key handlers on the list and the two tables.
	 */
	private ValueMapPopupMenu listMenu;

	private ValueMapPopupMenu sourceTableMenu;

	private ValueMapPopupMenu mappingTableMenu;

	/**
	 * Edits are written back into currentRuleInfo by ruleNameListener, and leaving the field is
	 * checked by verifier for blank or duplicate names.
	 */
	private JTextField rulename;

	private JTextField ruleDescription;

	private JTextField sourceDocument;

	private JTextField sourcePath;

	private JTextField sourceValue;

	/**
	 * Multi-line target expression; functionCombo is built on this same text area.
	 */
	private JTextArea targetValue;

	private JPanel mainPanel;

	private WorkbenchTable sourceTable;

	/**
	 * Backing model of sourceTable with two columns; rows mirror currentRuleInfo's source list in
	 * order, so table row i is source i. Cells are never editable in place.
	 */
	private DefaultTableModel dmSource = null;

	private WorkbenchTable mappingTable;

	/**
	 * Backing model of mappingTable with three columns; row i is mapping i of the selected source,
	 * and column 2 holds the localized match-type label.
	 */
	private DefaultTableModel dmMap = null;

	private FunctionsComboBox functionCombo;

	private JButton newButton;

	private JButton importRuleButton;

	private JButton exportRuleButton;
	
	private JButton helpButton;

	private JButton deleteButton;

	private JButton browseDocumentButton;

	private JButton browseXPathButton;

	private JButton addSourceButton;

	private JButton updateSourceButton;

	private JButton cutSourceButton;

	private JButton copySourceButton;

	private JButton pasteSourceButton;

	private JButton importSourceButton;

	private JButton exportSourceButton;

	private JButton deleteSourceButton;

	private JButton cutMappingButton;

	private JButton copyMappingButton;

	private JButton pasteMappingButton;

	private JButton importMappingButton;

	private JButton exportMappingButton;

	private JButton moveUpButton;

	private JButton moveDownButton;

	private JButton deleteMappingButton;

	private JButton addMappingButton;

	private JButton updateMappingButton;

	private JButton evaluateTargetButton;

	/**
	 * The three match-type radio buttons sit in matchGroup, so selecting one clears the others;
	 * equals is the default and is also chosen for unknown match types.
	 */
	private JRadioButton equals;

	private JRadioButton contains;

	private JRadioButton regex;

	private ButtonGroup matchGroup;

	/**
	 * Registered on the rule name field under the key RULENAME; updatePanel removes it while
	 * loading a rule so filling the field neither writes back nor flags the file as changed.
	 */
	private DisableDocumentListener ruleNameListener = new DisableDocumentListener(
			"RULENAME");

	/**
	 * Shared verifier for the rule name field; a false result keeps focus in the field.
	 */
	private RuleInputVerifier verifier = new RuleInputVerifier();

	/**
	 * Registered on the description field under the key RULEDESCRIPTION and detached by
	 * updatePanel in the same way as ruleNameListener.
	 */
	private DisableDocumentListener ruleDescListener = new DisableDocumentListener(
			"RULEDESCRIPTION");

	/**
	 * Panel-wide edit permission stored by setEnabled; setEnabledFlagForPanel ANDs it with its
	 * flag, so false keeps editing controls disabled even while a rule is selected.
	 */
	private boolean isEnabled = true;

	/**
	 * A single drop target for copy actions with this panel as its listener; it is also attached
	 * to both tables in createLayoutObjects.
	 */
	private DropTarget thisDropTarget = new DropTarget(this,
			DnDConstants.ACTION_COPY, this);

	/**
	 * Held only for the getHelpKey and setHelpKey pair; the constructor sets it to null.
	 */
	private String helpKey;

    public ValueMappingPanel() {
		super();
		currentRuleInfo = null;
		selectedElement = null;
		parent = null;
		// Components must exist before createLayout places them, so this runs first; parent stays
		// null until populate is called.
		createLayoutObjects();
		createLayout();
		setName("ValueMappingPanel");
		setHelpKey(null);
	}

	/**
	 * This method creates all the necessary layout objects.
	 */
    private void createLayoutObjects() {
		listMenu = new ValueMapPopupMenu("Rule", this);
		ruleList = new JList<RuleInfo>();
		ruleList.setName("Rule");
		// Several rules may be selected at once, but valueChanged loads only the first selected
		// index.
		ruleList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ruleList.setModel(new ValueMapListModel());
		ruleList.addListSelectionListener(this);
		// Code 1 tells MouseAdapter to show listMenu at the pointer.
		ruleList.addMouseListener(new MouseAdapter(1));
		// Keyboard path to the menu: the context-menu key opens listMenu at a fixed offset inside
		// the list, since there is no pointer position, and passes false to setSelectRow where the
		// mouse path passes true.
		ruleList.addKeyListener(new KeyListener() {
		public void keyTyped(KeyEvent e) {
		}

	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
		    maybeShowPopup(e);
		}
	    }

	    public void keyReleased(KeyEvent e) {
	    }

	    private void maybeShowPopup(KeyEvent e) {
		requestFocus();
		listMenu.setSelectRow(false);
		listMenu.show(e.getComponent(), 25, 80);
	    }
                });
		rulename = new JTextField(30);
		rulename.getDocument().addDocumentListener(ruleNameListener);
		rulename.setInputVerifier(verifier);
		ruleDescription = new JTextField(30);
		ruleDescription.getDocument().addDocumentListener(ruleDescListener);
		sourceDocument = new JTextField(40);
		sourcePath = new JTextField(40);
		sourceValue = new JTextField(20);

		// Five rows by forty columns of target text.
		targetValue = new CustomTextArea(5, 40);

		// Read-only cells: sources change through the text fields and the add and update actions,
		// not by editing the table.
		dmSource = new DefaultTableModel() {
			public boolean isCellEditable(int cellrow, int cellcol) {
				return false;
			}
		};
		// Starts with zero rows; the localized headers must be passed again on each later
		// setDataVector call, which replaces data and headers together.
		dmSource.setDataVector(setData(new ArrayList<SourceInfo>()), new Object[] {
				Workbench.getLocalizer().getLabel(
						"XCOL_SOURCE_DOCUMENT"),
				Workbench.getLocalizer().getLabel(
						"XCOL_SOURCE_LOCATION"), });

		sourceTable = new WorkbenchTable(dmSource);
		sourceTable.setName("Source");

		sourceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The listener is put on the selection model rather than the table, which is how
		// valueChanged tells the source table from the mapping table by event source.
		sourceTable.getSelectionModel().addListSelectionListener(this);
		sourceTableMenu = new ValueMapPopupMenu("Source", this);
		// Code 2 shows sourceTableMenu at the pointer.
		sourceTable.addMouseListener(new MouseAdapter(2));
		// Same context-menu-key handling as the rule list, opening sourceTableMenu at a fixed
		// point.
		sourceTable.addKeyListener(new KeyListener() {
		public void keyTyped(KeyEvent e) {
		}

	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
		    maybeShowPopup(e);
		}
	    }

	    public void keyReleased(KeyEvent e) {
	    }

	    private void maybeShowPopup(KeyEvent e) {
		requestFocus();
		sourceTableMenu.setSelectRow(false);
		sourceTableMenu.show(e.getComponent(), 400, 25);
	    }
                });
		// Shares the panel's single drop target with mappingTable.
		sourceTable.setDropTarget(thisDropTarget);
		dmMap = new DefaultTableModel() {
			public boolean isCellEditable(int cellrow, int cellcol) {
				return false;
			}
		};
		// Three empty columns to start: source value, target value and match type.
		dmMap.setDataVector(setMappingData(new ArrayList<MappingInfo>()), new Object[] {
				Workbench.getLocalizer().getLabel(
						"XCOL_SOURCE_VALUE"),
				Workbench.getLocalizer().getLabel(
						"XCOL_TARGET_VALUE"),
				Workbench.getLocalizer().getLabel(
						"XCOL_MATCH_TYPE") });

		mappingTable = new WorkbenchTable(dmMap);
		mappingTable.setName("Mapping");
		// As with the source table, the selection model is the event source that valueChanged
		// checks.
		mappingTable.getSelectionModel().addListSelectionListener(this);
		mappingTable
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mappingTableMenu = new ValueMapPopupMenu(
				"Mapping", this);
		// Code 3 shows mappingTableMenu at the pointer.
		mappingTable.addMouseListener(new MouseAdapter(3));
		mappingTable.addKeyListener(new KeyListener() {
		public void keyTyped(KeyEvent e) {
		}

	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
		    maybeShowPopup(e);
		}
	    }

	    public void keyReleased(KeyEvent e) {
	    }

	    private void maybeShowPopup(KeyEvent e) {
		requestFocus();
		mappingTableMenu.setSelectRow(false);
		mappingTableMenu.show(e.getComponent(), 400, 25);
	    }
                });
		mappingTable.setDropTarget(thisDropTarget);
		// Buttons built from an Action take their label and behaviour from it; the rest get a
		// localized label and are dispatched by identity in actionPerformed, which keeps the
		// source and mapping buttons apart although they share labels such as XBUT_CUT.
		newButton = new JButton(new NewRuleAction());
		deleteButton = new JButton(new DeleteRuleAction(this));
		importRuleButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_IMPORT"));
		importRuleButton.addActionListener(this);
		exportRuleButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_EXPORT"));
		exportRuleButton.addActionListener(this);
		helpButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_HELP"));
		helpButton.addActionListener(this);
		browseDocumentButton = new JButton(new BrowseDocumentAction(this));
		browseXPathButton = new JButton(new BrowseXPathAction(this));
		addSourceButton = new JButton(new AddSourceAction(this));
		updateSourceButton = new JButton(new UpdateSourceAction(this));
		cutSourceButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_CUT"));
		cutSourceButton.addActionListener(this);
		copySourceButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_COPY"));
		copySourceButton.addActionListener(this);
		pasteSourceButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_PASTE"));
		pasteSourceButton.addActionListener(this);
		importSourceButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_IMPORT"));
		importSourceButton.addActionListener(this);
		exportSourceButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_EXPORT"));
		exportSourceButton.addActionListener(this);
		deleteSourceButton = new JButton(new DeleteSourceAction(this));
		cutMappingButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_CUT"));
		cutMappingButton.addActionListener(this);
		copyMappingButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_COPY"));
		copyMappingButton.addActionListener(this);
		pasteMappingButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_PASTE"));
		pasteMappingButton.addActionListener(this);
		importMappingButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_IMPORT"));
		importMappingButton.addActionListener(this);
		exportMappingButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_EXPORT"));
		exportMappingButton.addActionListener(this);
		moveUpButton = new JButton(new MoveUpAction(this));
		moveDownButton = new JButton(new MoveDownAction(this));
		deleteMappingButton = new JButton(new DeleteMappingAction(this));
		addMappingButton = new JButton(new AddMappingAction(this));
		updateMappingButton = new JButton(new UpdateMappingAction(this));
		evaluateTargetButton = new JButton(new EvaluateTargetAction(this));
		// The functions combo box works on targetValue.
		functionCombo = new FunctionsComboBox(targetValue);
		matchGroup = new ButtonGroup();
		equals = new JRadioButton(Workbench.getLocalizer().getLabel(
				"XRBL_EQUALS"));
		// Equals starts selected so getMatchType has a value before any mapping is loaded.
		equals.setSelected(true);
		matchGroup.add(equals);
		contains = new JRadioButton(Workbench.getLocalizer().getLabel(
				"XRBL_CONTAINS"));
		matchGroup.add(contains);
		regex = new JRadioButton(Workbench.getLocalizer().getLabel(
				"XRBL_REGEX"));
		matchGroup.add(regex);
	}

	/**
	 * This method lays out the panel
	 */
    private void createLayout() {
		// mainPanel is built once and kept, so later layout calls reuse the right-hand components;
		// the left side is rebuilt on each call.
		if (mainPanel == null) {
			mainPanel = layoutRight();
		}
		// Removing existing children first lets createLayout run again without adding duplicates.
		this.removeAll();
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(1, 0, 1, 0);
		c.gridy = 0;
		// Weights of 0.03 and 0.97 give nearly all spare width to the right-hand editor, leaving
		// the rule list close to its 180-pixel width.
		c.weightx = 0.03;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(layoutLeft(), c); // left side of panel
		c.weightx = 0.97;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		add(mainPanel, c);
	}

	/**
	 * This method lays out the components on the left side of the panel.
	 * 
	 * @return JComponent the left side of the panel. This panel will contain
	 *         all the components on the left side of the panel
	 */
    private JComponent layoutLeft() {
		JScrollPane pane = new WorkbenchScrollPane(ruleList);
		pane.setName("Rule");
		// Minimum and preferred size of 180 by 400 keep the list visible when the window is
		// narrow.
		pane.setMinimumSize(new Dimension(180, 400));
		pane.setPreferredSize(new Dimension(180, 400));
		JPanel leftPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weighty = 0.01;
		// The label and the list span three grid columns; the button rows below drop back to one.
		c.gridwidth = 3;
		c.gridy = 0;
		leftPanel.add(Workbench.getLocalizer().getJLabel(
				"XFLD_AVAILABLE_RULES", ruleList), c);
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		leftPanel.add(pane, c);
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(newButton);
		buttonPanel.add(deleteButton);
		leftPanel.add(buttonPanel, c);
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		JPanel importPanel = new JPanel();
		importPanel.add(importRuleButton);
		importPanel.add(exportRuleButton);
		importPanel.add(helpButton);
		leftPanel.add(importPanel, c);
		return leftPanel;
	}

	/**
	 * This method lays out the panel to the right of the rules list.
	 * 
	 * @return JPanel the panel to the right of the rules list.
	 */
    private JPanel layoutRight() {
		WorkbenchLocalizer localizer = Workbench.getLocalizer();
		JPanel rightPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0;
		// Equal vertical weights of 0.3 split spare height evenly between the rule, source and
		// mapping sections.
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		rightPanel.add(createRulePanel(localizer), c);
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		rightPanel.add(createSourcePanel(localizer), c);
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		rightPanel.add(createMappingPanel(localizer), c);
		return rightPanel;
	}

	/**
	 * This method creates the panel that displays the rule details.
	 * 
	 * @param localizer
	 *            the localizer
	 * @return JPanel the panel containing the rules details
	 */
    private JPanel createRulePanel(WorkbenchLocalizer localizer) {
		JPanel rulePanel = new GroupPanel(new GridBagLayout());
		rulePanel.setBorder(BorderFactory.createTitledBorder(localizer
				.getLabel("XGRP_RULE_DETAILS")));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 1, 8, 0);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		c.gridx = 0;
		// A fresh GridBagConstraints has gridy RELATIVE, which is -1, so gridy + 1 places the
		// first row at 0 and each later increment moves down one row.
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		rulePanel.add(localizer.getJLabel("XFLD_RULE_NAME",
				rulename), c);
		c.gridwidth = 2;
		c.gridx = 1;
		// A label weight of 0.01 against 0.98 for the field lets the text field take the spare
		// width.
		c.weightx = 0.98;
		c.fill = GridBagConstraints.HORIZONTAL;
		rulePanel.add(rulename, c);
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		rulePanel.add(localizer.getJLabel(
				"XFLD_RULE_DESCRIPTION", ruleDescription),
				c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		rulePanel.add(ruleDescription, c);
		return rulePanel;
	}

	/**
	 * This method creates the panel that displays the source details for a rule.
	 * 
	 * @param localizer
	 *            the localizer
	 * @return JPanel the panel containing the sources details
	 */
    private JPanel createSourcePanel(WorkbenchLocalizer localizer) {
		JPanel sourcePanel = new GroupPanel(new GridBagLayout());
		sourcePanel.setBorder(BorderFactory.createTitledBorder(localizer
				.getLabel("XGRP_SOURCE_DETAILS")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 1, 8, 0);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		c.gridx = 0;
		// Rows run 0 document, 1 path, 2 add and update buttons, 3 table, 4 button panel, each
		// adding one to the previous gridy.
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(localizer.getJLabel(
				"XFLD_SOURCE_DOCUMENT", sourceDocument), c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.98;
		c.fill = GridBagConstraints.HORIZONTAL;
		sourcePanel.add(sourceDocument, c);
		c.gridwidth = 1;
		// Column 3 puts the browse button to the right of the field, which spans columns 1 and 2.
		c.gridx = 3;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(browseDocumentButton, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(localizer.getJLabel("XFLD_SOURCE",
				sourcePath), c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		sourcePanel.add(sourcePath, c);
		c.gridwidth = 1;
		c.gridx = 3;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(browseXPathButton, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(addSourceButton, c);
		c.gridwidth = 1;
		c.gridx = 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		sourcePanel.add(updateSourceButton, c);

		JScrollPane scrollSource = new JScrollPane(sourceTable);
		scrollSource.setName("Source");
		scrollSource.setAutoscrolls(true);
		// The table starts at 400 by 100 pixels inside its scroll pane.
		scrollSource.setPreferredSize(new Dimension(400, 100));
		// The scroll pane also gets code 2, so a popup trigger in its empty area below the rows
		// opens the source menu as well.
		scrollSource.addMouseListener(new MouseAdapter(2));
		c.gridwidth = 5;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		// Spanning five columns with weight 2.0 lets the table stretch across the whole section.
		c.weightx = 2.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		sourcePanel.add(scrollSource, c);

		c.anchor = GridBagConstraints.LINE_END;
		c.gridwidth = 5;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.LAST_LINE_END;
		sourcePanel.add(createSourceButtonPanel(), c);
		return sourcePanel;
	}

	/**
	 * This method creates the panel that displays the mapping details for a
	 * rule and a source.
	 * 
	 * @param localizer
	 *            the localizer
	 * @return JPanel the panel containing the mapping details
	 */
    private JPanel createMappingPanel(WorkbenchLocalizer localizer) {
		JPanel mappingPanel = new GroupPanel(new GridBagLayout());
		mappingPanel.setBorder(BorderFactory.createTitledBorder(localizer
				.getLabel("XGRP_MAPPING_DETAILS")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 1, 8, 0);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		c.gridx = 0;
		// Rows run 0 match type, 1 source value, 2 target and evaluate, 3 functions, 4 add and
		// update, 5 table, 6 buttons.
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(localizer
				.getJLabel("XFLD_MATCH_TYPE"), c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.98;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(createMatchOptionPanel(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(localizer.getJLabel(
				"XFLD_SOURCE_VALUE", sourceValue), c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.98;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(sourceValue, c);

		// The multi-line target text scrolls inside its own pane, which is what goes into the
		// grid.
		JScrollPane expressionPane = new JScrollPane(targetValue);
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(localizer.getJLabel(
				"XFLD_TARGET_VALUE", expressionPane), c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.98;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(expressionPane, c);
		c.gridwidth = 1;
		c.gridx = 3;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(evaluateTargetButton, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(localizer
				.getJLabel("XFLD_FUNCTIONS", functionCombo),
				c);
		c.gridwidth = 2;
		c.gridx = 1;
		c.weightx = 0.99;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(functionCombo, c);
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(addMappingButton, c);
		c.gridwidth = 1;
		c.gridx = 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.NONE;
		mappingPanel.add(updateMappingButton, c);

		JScrollPane scrollMapping = new JScrollPane(mappingTable);
		scrollMapping.setName("Mapping");
		scrollMapping.setAutoscrolls(true);
		scrollMapping.setPreferredSize(new Dimension(350, 100));
		// Code 3 makes a popup trigger in the empty area of the scroll pane open the mapping menu
		// too.
		scrollMapping.addMouseListener(new MouseAdapter(3));
		c.gridwidth = 5;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 2.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(scrollMapping, c);

		c.anchor = GridBagConstraints.LINE_END;
		c.gridwidth = 5;
		c.gridx = 0;
		c.gridy = c.gridy + 1;
		c.weightx = 0.01;
		c.fill = GridBagConstraints.HORIZONTAL;
		mappingPanel.add(createMappingButtonPanel(), c);
		return mappingPanel;
	}

	/**
	 * This method creates the panel that displays the match options types of
	 * equals, contains, regex for a given mapping.
	 * 
	 * @return JPanel the panel containing the match options.
	 */
    private JPanel createMatchOptionPanel() {
		JPanel matchOptionPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		// Each radio cell gets the same weight of 100, so spare width is split evenly and the
		// three options spread across the row.
		c.weightx = 100.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		matchOptionPanel.add(equals, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		matchOptionPanel.add(contains, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		matchOptionPanel.add(regex, c);
		return matchOptionPanel;
	}

	/**
	 * This method creates the panel with the necessary components for
	 * displaying the source buttons.
	 * 
	 * @return JPanel the panel containing the source buttons.
	 */
    private JPanel createSourceButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LAST_LINE_END;
		// All source buttons have weight 0, so none of their cells absorbs spare width.
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(importSourceButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(exportSourceButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(deleteSourceButton, d);
		return buttonPanel;
	}

	/**
	 * This method creates the panel with the necessary components for
	 * displaying the mapping buttons.
	 * 
	 * @return JPanel the panel containing the mapping buttons.
	 */
    private JPanel createMappingButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LAST_LINE_END;
		// Only moveUpButton's cell gets weight 1.0 and absorbs all spare width; with the
		// LAST_LINE_END anchor the buttons end up grouped at the right edge.
		d.weightx = 1.0;
		d.insets = new Insets(0, 0, 0, 5);
		buttonPanel.add(moveUpButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 5);
		buttonPanel.add(moveDownButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(importMappingButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(exportMappingButton, d);
		d.weightx = 0.0;
		d.insets = new Insets(0, 5, 0, 10);
		buttonPanel.add(deleteMappingButton, d);
		return buttonPanel;
	}

	/**
	 * This method is implemented as part of the ListSelectionListener class.
	 * 
	 * @param e
	 *            ListSelectionEvent
	 */
    public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag-selection are skipped; only the settled selection
		// updates the panel.
		if (!e.getValueIsAdjusting()) {
			if (e.getSource() instanceof JList) {
				// getSelectedIndex gives the lowest selected index, so with several rules selected
				// the first one is shown.
				int idx = ((JList) e.getSource()).getSelectedIndex();
				// No selection disables editing and loads an empty rule, so nothing stale stays on
				// screen.
				if (idx == -1) {
					setEnabledFlagForPanel(false);
					resetPanel();
				} else {
					// The enabled state still depends on isEnabled, since setEnabledFlagForPanel
					// ANDs both.
					setEnabledFlagForPanel(true);
					// set data for selected rule in the right panel
					updatePanel((RuleInfo) ruleList.getModel().getElementAt(idx));
				}
			}
			// source list is selected
			else if (e.getSource() == sourceTable.getSelectionModel()) {
				int selectedIds = sourceTable.getSelectedRowCount();
				if (selectedIds > 0) {
					// The row index is used directly on the current rule's source list, which is
					// valid because setData writes sources in list order; with several rows
					// selected the first is used.
					int selection = sourceTable.getSelectedRow();
					SourceInfo source = currentRuleInfo
							.getSourceList().get(selection);
					sourceDocument.setText(source.getSourceDocument());
					sourcePath.setText(source.getSourcePath());
					// Replaces mapping rows and headers with those of the chosen source; selecting
					// row 0 afterwards fires the mapping branch of this method, which fills the
					// value fields and match type.
					dmMap
							.setDataVector(
									setMappingData(source.getMappingList()),
									new Object[] {
											Workbench
													.getLocalizer()
													.getLabel(
															"XCOL_SOURCE_VALUE"),
											Workbench
													.getLocalizer()
													.getLabel(
															"XCOL_TARGET_VALUE"),
											Workbench
													.getLocalizer()
													.getLabel(
															"XCOL_MATCH_TYPE") });
					if (source.getMappingList().size() > 0) {
						mappingTable.setRowSelectionInterval(0, 0);
					}

				} else {
					// With no source row, only the document and path fields are emptied; the
					// mapping table keeps its rows.
					sourceDocument.setText("");
					sourcePath.setText("");
				}

			}
			// mapping list is selected
			else if (e.getSource() == mappingTable.getSelectionModel()) {
				int selectedIds = mappingTable.getSelectedRowCount();
				// Value fields are filled only for exactly one mapping row with a source row
				// selected; any other state clears them and resets the match to equals.
				if (selectedIds == 1 && sourceTable.getSelectedRow() != -1) {
					int selection = mappingTable.getSelectedRow();
					int sourceSelection = sourceTable.getSelectedRow();
					// Example: source row 1 and mapping row 2 read
					// currentRuleInfo.getSourceList().get(1).getMappingList().get(2).
					MappingInfo mapping = (currentRuleInfo
							.getSourceList().get(sourceSelection))
							.getMappingList().get(selection);
					sourceValue.setText(mapping.getSource());
					targetValue.setText(mapping.getTarget());
					int matchType = mapping.getMatchType();
					// EXACT selects equals, and so does an unknown match type.
					switch (matchType) {
					case MappingInfo.EXACT:
						equals.setSelected(true);
						contains.setSelected(false);
						regex.setSelected(false);
						break;
					case MappingInfo.CONTAINS:
						equals.setSelected(false);
						contains.setSelected(true);
						regex.setSelected(false);
						break;
					case MappingInfo.REGEX:
						equals.setSelected(false);
						contains.setSelected(false);
						regex.setSelected(true);
						break;
					default:
						equals.setSelected(true);
						contains.setSelected(false);
						regex.setSelected(false);
						break;
					}
				} else {
					sourceValue.setText("");
					targetValue.setText("");
					equals.setSelected(true);
					contains.setSelected(false);
					regex.setSelected(false);
				}
			}
		}
	}

	/**
	 * This method is implemented as part of the PropertyChangeListener class
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}

	public ImageIcon getIcon() {
		return null;
	}

	public IFileInfo getParentFile() {
		return parent;
	}

	public void setParentFile(IFileInfo parentFile) {
		// not implemented
	}

	/**
	 * Creates a rule with a generated Rule_N name and an empty description, appends it to the list
	 * and selects it.
	 */
	private class NewRuleAction extends AbstractAction {
		public NewRuleAction() {
			super();
			putValue(Action.NAME, Workbench.getLocalizer().getLabel(
					"XBUT_NEW"));
		}

		public void actionPerformed(ActionEvent e) {
			// Clearing first fires valueChanged with no selection and resets the right side; the
			// later setSelectedValue fires it again for the new rule, enabling the controls and
			// loading it.
			ruleList.clearSelection();

			RuleInfo newRule = new RuleInfo();
			String name = ((ValueMapListModel) ruleList.getModel())
					.getNewPropertyName();
			if (name != null) {
				newRule.setRuleName(name);
				newRule.setRuleDescription("");
			}
			((ValueMapListModel) ruleList.getModel()).add(newRule);
			ruleList.setSelectedValue(newRule, true);
			// Needs populate to have set parent, otherwise this dereferences null.
			parent.setHasChanges(true);
		}
	}

	public JTextField getSourceDocument() {
		return sourceDocument;
	}

	public JTextField getSourcePath() {
		return sourcePath;
	}

	public WorkbenchTable getSourceTable() {
		return sourceTable;
	}

	public WorkbenchTable getMappingTable() {
		return mappingTable;
	}

	public JTextField getSourceValue() {
		return sourceValue;
	}

	public JTextArea getTargetValue() {
		return targetValue;
	}

	public JList getRuleList() {
		return ruleList;
	}

	/**
	 * This method returns the rule at a particular location in the rules list.
	 * 
	 * @param index
	 *            the index in the rule list
	 * @return RuleInfo the rule for the corresponding index
	 */
    public RuleInfo getRuleAt(int index) {
		// An index outside 0 to size minus 1 throws IndexOutOfBoundsException, since the model
		// reads its list directly.
		RuleInfo rule = (RuleInfo) ((ValueMapListModel) ruleList.getModel())
				.getElementAt(index);
		return rule;
	}

	/**
	 * This method removes the rule at a particular location in the rules list.
	 * 
	 * @param index
	 *            the index in the rule list
	 */
    public void removeRuleAt(int index) {
		((ValueMapListModel) ruleList.getModel()).remove(index);
	}

	/**
	 * This method returns the index of a given rule in the rules list.
	 * 
	 * @return int the index of a given rule in the rules list
	 */
    public int getIndexOfRule(RuleInfo rule) {
		// Matches by rule name rather than identity, so any RuleInfo with the same name as a
		// listed rule returns that rule's index; null returns -1.
		return ((ValueMapListModel) ruleList.getModel()).indexOf(rule);
	}

	/**
	 * This method returns the list which contains the rules.
	 * 
	 * @return List the list which contains the rules
	 */
    public List<RuleInfo> getRuleInfoList() {
		// Returns the model's own list, so changes made through it alter the rule list without
		// firing any list event.
		return ((ValueMapListModel) ruleList.getModel()).rows;
	}

	/**
	 * This method returns whether the value mapping document is read-only
	 * 
	 * @return boolean whether the value mapping document is read-only
	 */
    public boolean isParentFileReadOnly() {
		// Needs populate to have set parent to a ValueMappingInfo; before that parent is null.
		return ((ValueMappingInfo) parent).isReadOnly();
	}

	/**
	 * This method allows you to set the selected element.
	 * 
	 * @param elementName
	 *            the selected element.
	 */
    public void setSelectedElement(String elementName) {
		selectedElement = elementName;
	}

	/**
	 * This method returns the selected element.
	 * 
	 * @return String the selected element.
	 */
    public String getSelectedElement() {
		return selectedElement;
	}

	/**
	 * This method is used to add all the rules into the rule list
	 * 
	 * @param rules
	 *            the rules to add
	 */
    public void addAllRules(Object[] rules) {
		((ValueMapListModel) ruleList.getModel()).addAll(rules);
	}

	/**
	 * This method is used to remove all the rules from the rule list
	 * 
	 */
    public void removeAllRules() {
		((ValueMapListModel) ruleList.getModel()).removeAll();
	}

	/**
	 * This method is used to return the selected match type.
	 * 
	 * @return int the selected match type (1 = equals, 2 = contains,
	 *         3 = regex, 0 = none selected).
	 */
    public int getMatchType() {
		// Checked in the order equals, contains, regex; 0 comes back only when none of the three
		// is selected.
		if (equals.isSelected()) {
			return MappingInfo.EXACT;
		} else if (contains.isSelected()) {
			return MappingInfo.CONTAINS;
		} else if (regex.isSelected()) {
			return MappingInfo.REGEX;
		} else {
			return 0;
		}
	}

	/**
	 * The list model for the rules list
	 * 
	 */
	private class ValueMapListModel extends AbstractListModel implements
			IActionableListModel {

		/**
		 * Backing store, exposed by getRows and read directly by getRuleInfoList; the mutators
		 * below fire contentsChanged after changing it.
		 */
		private List<RuleInfo> rows = null;

		public ValueMapListModel() {
			super();
			rows = new ArrayList<RuleInfo>();
		}

		public void add(int sourceIndex, int targetIndex, Object info) {
			// A target index of -1 appends; any other value inserts at that position and shifts
			// later rules down.
			if (targetIndex == -1) {
				rows.add((RuleInfo) info);
				fireContentsChanged(this, getSize() - 1, getSize());
			} else {
				rows.add(targetIndex, (RuleInfo) info);
				fireContentsChanged(this, targetIndex, getSize());
			}
		}

		public void add(Object info) {
			rows.add((RuleInfo) info);
			// Appends and reports the whole range from 0 to size as changed.
			fireContentsChanged(this, 0, getSize());
		}

		public void clear() {
			rows.clear();
			fireContentsChanged(this, 0, getSize());
		}

		public int indexOf(RuleInfo info) {
			// A null rule is never found.
			if (info == null)
				return -1;
			int n = rows.size();

			for (int i = 0; i < n; i++) {
				// Compared by name only: the first rule with an equal name wins, so later rules
				// sharing that name are never returned.
				if (info.getRuleName().equals(rows.get(i).getRuleName()))
					return i;
			}
			return -1;
		}

		public Object getElementAt(int index) {
			return rows.get(index);
		}

		public int getSize() {
			return rows.size();
		}

		public void addAll(Object[] values) {
			// A null array adds nothing but still fires a change event; each element must be a
			// RuleInfo or the cast throws ClassCastException.
			if (values != null) {
				int n = values.length;

				for (int i = 0; i < n; i++) {
					rows.add((RuleInfo) values[i]);
				}
			}
			fireContentsChanged(this, 0, getSize());
		}

		public void addAll(ListModel model) {
			// Same rules as the array form: a null model adds nothing and each element is cast to
			// RuleInfo.
			if (model != null) {
				int n = model.getSize();

				for (int i = 0; i < n; i++) {
					rows.add((RuleInfo) model.getElementAt(i));
				}
			}
			fireContentsChanged(this, 0, getSize());
		}

		/**
		 * Behaves exactly like addAll(ListModel): elements are cast to RuleInfo, not converted
		 * from strings.
		 */
		public void addAllStrings(ListModel model) {
			if (model != null) {
				int n = model.getSize();

				for (int i = 0; i < n; i++) {
					rows.add((RuleInfo) model.getElementAt(i));
				}
			}
			fireContentsChanged(this, 0, getSize());
		}

		public int[] moveDown(int[] indices) {
			return null; // not supported
		}

		public int moveDown(Object obj) {
			return 0; // not supported
		}

		public int[] moveUp(int[] indices) {
			return null; // not supported
		}

		public int moveUp(Object obj) {
			return 0; // not supported
		}

		public int moveDown(int obj) {
			return 0; // not supported
		}

		public int moveUp(int obj) {
			return 0; // not supported
		}

		public Object remove(Object obj) {
			// Looks the object up with List.indexOf, which uses equals, unlike indexOf(RuleInfo)
			// above, which compares names; a missing object gives -1 and remove then returns null.
			int idx = rows.indexOf(obj);

			return remove(idx);
		}

		public Object remove(int idx) {
			Object ret = null;

			// Negative indexes are ignored without an event; an index past the end throws from
			// List.remove.
			if (idx > -1) {
				ret = rows.remove(idx);
				fireContentsChanged(this, 0, rows.size());
			}
			return ret;
		}

		public void removeAll() {
			// Delegates to clear, so a change event fires even on an empty list.
			clear();
		}

		public List<RuleInfo> getRows() {
			return rows;
		}

		/**
		 * This method returns a newly generated rule name. The strategy used to
		 * generate a new rule name is laid out as follows: Rule_X, where X is
		 * the next suitable number
		 * 
		 * It checks existing rule names, if their names start with "Rule_", and
		 * Rule_X, where X is the lowest number (starting with 1) not used, and
		 * not less than values used. Only "new" numbers are returned.
		 * 
		 * @return String a new rule name
		 */
        public String getNewPropertyName() {
			// Scans rules in list order with propIndex as the candidate: a suffix equal to
			// propIndex bumps it by one, a larger suffix jumps propIndex to it and clears
			// startsWithOne. Example: Rule_1, Rule_2 go 1 to 2 to 3 and return Rule_3; Rule_2,
			// Rule_1 jump to 2, ignore the 1 and return Rule_3; Rule_5 alone returns Rule_6.
			int propIndex = 1;
			boolean startsWithOne = true;

			for (Iterator<RuleInfo> iter = rows.iterator(); iter.hasNext();) {
				RuleInfo info = iter.next();
				String name = info.getRuleName();

				// check for new name
				if (name.startsWith("Rule_")) {
					// The suffix is everything after the last underscore, so Rule_a_7 yields 7; a
					// suffix that does not parse as an int is skipped by the empty catch.
					int underscoreIdx = name.lastIndexOf('_');
					String sIdx = name.substring(underscoreIdx + 1, name
							.length());

					try {
						int iIdx = (Integer.parseInt(sIdx));

						if (iIdx == propIndex) // match
							propIndex++;
						else {
							if (iIdx > propIndex) {
								propIndex = iIdx;
								// After a jump, propIndex holds a number already in use, which is
								// why the result then becomes propIndex plus one.
								startsWithOne = false;
							}
						}
					} catch (NumberFormatException ex) {
					}
				}
			}
			// generate new String name
			if (startsWithOne)
				return "Rule_" + propIndex;
			else
				return "Rule_" + ++propIndex;
		}

		/**
		 * Both validateAdd forms accept every value.
		 */
		public boolean validateAdd(Object obj) {
			return true;
		}

		public boolean validateAdd(Object[] obj) {
			return true;
		}
	}

	/**
	 * This method is used to populate the contents of this panel with the
	 * supplied value mapping information.
	 * 
	 * @param parentFile
	 *            the supplied value mapping information.
	 * @param mapDoc
	 *            the mapping document
	 */
    public void populate(ValueMappingInfo parentFile, Document mapDoc) {
		// parent is set before anything else because the enabling pass, the listeners and new
		// rules all reach it.
		parent = parentFile;
		// Clearing runs before the null check, so a missing document still leaves an empty right
		// side behind the error dialog.
		resetPanel();
		if (mapDoc == null) {
			// display message
			WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer()
					.getError("NO_DOCUMENT_FOUND"));
			return;
		}
		// refresh reattaches the selection listener, so selecting index 0 next fires valueChanged,
		// which enables the panel and loads the first rule.
		refresh(mapDoc);
		if (ruleList.getModel().getSize() > 0) {
			ruleList.setSelectedIndex(0);
		} else {
			// With no rules, editing stays disabled and the empty rule is shown again.
			setEnabledFlagForPanel(false);
			resetPanel();
		}

	}

	/**
	 * This method refreshes the contents of the panel
	 * 
	 * @param mapDoc
	 *            the mapping document
	 */
    public void refresh(Document mapDoc) {
		// The old selection is remembered so it can be restored after reloading.
		int selectedIdx = ruleList.getSelectedIndex();
		RuleInfo[] infos = null;
		try {
			// A conversion failure is shown in a dialog and leaves infos null, so the list ends up
			// empty.
			infos = ValueMappingUtilities.convert(mapDoc);
		} catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(this, e);
		}

		// Detaching the listener keeps clear, addAll and setSelectedIndex from firing
		// valueChanged; the right side is loaded directly by updatePanel instead, without changing
		// the enabled state.
		ruleList.removeListSelectionListener(this);
		((ValueMapListModel) ruleList.getModel()).clear();
		if (infos != null && infos.length > 0) {
			int y = infos.length;
			for (int x = 0; x < y; x++) {

			}
			((ValueMapListModel) ruleList.getModel()).addAll(infos);
			ruleList.setSelectedIndex(selectedIdx);
			// Only an old index still inside the new rule array reloads the details; for example
			// index 3 with two new rules skips updatePanel.
			if (selectedIdx > -1 && selectedIdx < infos.length) {
				updatePanel(infos[selectedIdx]);
			}
		}
		ruleList.addListSelectionListener(this);
	}

	public void setEnabledFlagForPanel(boolean flag) {

		// Each editing control gets flag && isEnabled, so flag true with isEnabled false still
		// gives false; newButton, importRuleButton and helpButton are not touched here.
		deleteButton.setEnabled(flag && isEnabled);
		rulename.setEnabled(flag && isEnabled);
		ruleDescription.setEnabled(flag && isEnabled);

		exportRuleButton.setEnabled(flag && isEnabled);

		sourceDocument.setEnabled(flag && isEnabled);
		sourcePath.setEnabled(flag && isEnabled);
		browseDocumentButton.setEnabled(flag && isEnabled);
		browseXPathButton.setEnabled(flag && isEnabled);
		addSourceButton.setEnabled(flag && isEnabled);
		updateSourceButton.setEnabled(flag && isEnabled);
		cutSourceButton.setEnabled(flag && isEnabled);
		copySourceButton.setEnabled(flag && isEnabled);
		deleteSourceButton.setEnabled(flag && isEnabled);
		pasteSourceButton.setEnabled(flag && isEnabled);
		importSourceButton.setEnabled(flag && isEnabled);
		exportSourceButton.setEnabled(flag && isEnabled);

		sourceValue.setEnabled(flag && isEnabled);
		equals.setEnabled(flag && isEnabled);
		contains.setEnabled(flag && isEnabled);
		regex.setEnabled(flag && isEnabled);
		functionCombo.setEnabled(flag && isEnabled);
		targetValue.setEnabled(flag && isEnabled);
		evaluateTargetButton.setEnabled(flag && isEnabled);
		addMappingButton.setEnabled(flag && isEnabled);
		updateMappingButton.setEnabled(flag && isEnabled);
		moveDownButton.setEnabled(flag && isEnabled);
		moveUpButton.setEnabled(flag && isEnabled);
		cutMappingButton.setEnabled(flag && isEnabled);
		copyMappingButton.setEnabled(flag && isEnabled);
		deleteMappingButton.setEnabled(flag && isEnabled);
		pasteMappingButton.setEnabled(flag && isEnabled);
		importMappingButton.setEnabled(flag && isEnabled);
		exportMappingButton.setEnabled(flag && isEnabled);

		// The rule list menu follows a different rule: it is enabled when flag is true or the file
		// is not read-only, regardless of isEnabled, and it needs parent set.
		listMenu.setEnabled(flag || !((ValueMappingInfo) parent).isReadOnly());
		sourceTableMenu.setEnabled(flag && isEnabled);
		mappingTableMenu.setEnabled(flag && isEnabled);
	}

	/**
	 * Enables or disables the editing components of the panel. The lists and
	 * tables themselves always stay enabled.
	 */
    public void setEnabled(boolean flag) {
		// Overrides JComponent.setEnabled without calling super; the flag is stored for later
		// enabling passes, and the list and tables are kept enabled so rules can still be browsed
		// while editing is off.
		isEnabled = flag;
		mainPanel.setEnabled(true);
		ruleList.setEnabled(true);
		sourceTable.setEnabled(true);
		mappingTable.setEnabled(true);
		setEnabledFlagForPanel(flag);
	}

	/**
	 * This method clears all labels/text fields/combo boxes in the right panel
	 */
    public void clearRightPanel() {
		// The document listeners stay attached here, so emptying the name and description also
		// writes empty strings into currentRuleInfo and flags the file as changed.
		rulename.setText("");
		ruleDescription.setText("");
		((DefaultTableModel) sourceTable.getModel()).getDataVector().clear();
		((DefaultTableModel) sourceTable.getModel()).fireTableDataChanged();
		((DefaultTableModel) mappingTable.getModel()).getDataVector().clear();
		((DefaultTableModel) mappingTable.getModel()).fireTableDataChanged();
		// Requires the combo box to hold at least one item.
		functionCombo.setSelectedIndex(0);
	}

	/**
	 * This method builds the XML document for the given project
	 * 
	 * @param project
	 *            the project name
	 * @return Document the constructed XML document
	 */
    public Document buildDocument(String project) {
		// Serializes the live rows, which already carry the name and description edits written
		// back by the listeners.
		List<RuleInfo> rules = ((ValueMapListModel) ruleList.getModel()).getRows();
		return ValueMappingUtilities.toXML(rules);
	}

	private void updatePanel(RuleInfo in) {
		// A null rule only clears currentRuleInfo and leaves the fields and tables as they were.
		currentRuleInfo = in;
		if (currentRuleInfo != null) {
			// Document listeners come off while the fields are filled so loading a rule neither
			// writes back into it nor marks the file as changed; they go back on at the end.
			rulename.getDocument().removeDocumentListener(ruleNameListener);
			ruleDescription.getDocument().removeDocumentListener(
					ruleDescListener);
			rulename.setText(currentRuleInfo.getRuleName());
			ruleDescription.setText(currentRuleInfo.getRuleDescription());
			List<SourceInfo> sourceList = currentRuleInfo.getSourceList();
			// When the rule has no source list, the source and mapping tables keep their previous
			// rows.
			if (sourceList != null) {
				dmSource.setDataVector(setData(sourceList), new Object[] {
						Workbench.getLocalizer().getLabel(
								"XCOL_SOURCE_DOCUMENT"),
						Workbench.getLocalizer().getLabel(
								"XCOL_SOURCE_LOCATION") });

				if (sourceList.size() > 0) {
					// Selecting row 0 fires the source branch of valueChanged, which in turn loads
					// that source's mappings.
					sourceTable.setRowSelectionInterval(0, 0);
				} else {
					((DefaultTableModel) mappingTable.getModel()).setRowCount(0);
				}
			}
			rulename.getDocument().addDocumentListener(ruleNameListener);
			ruleDescription.getDocument().addDocumentListener(ruleDescListener);
		}
	}

	private void resetPanel() {
		// The fresh RuleInfo is not added to the rule list, so buildDocument never includes it.
		currentRuleInfo = new RuleInfo();
		updatePanel(currentRuleInfo);
	}

	// writes edits of the rule name or description back into the current rule
	private class DisableDocumentListener implements DocumentListener {
		/**
		 * Gates only the RULENAME branch; the description branch writes regardless of it.
		 */
		private boolean enabled = true;

		private String source = null;

		public DisableDocumentListener(String source) {
			super();
			this.source = source;
		}

		public void setEnabled(boolean e) {
			enabled = e;
		}

		/**
		 * Called for every insert, remove and attribute change; source picks which rule field is
		 * updated.
		 */
		protected void updateTemplate(DocumentEvent e) {

			if (source.equals("RULENAME")) {

				try {
					if (enabled) {
						String text = "";
						// Reads the whole document, so each keystroke stores the full current
						// name; the repaint makes the list show it at once.
						text = e.getDocument().getText(0,
								e.getDocument().getLength());
						if (text == null)
							text = "";
						currentRuleInfo.setRuleName(text);
						parent.setHasChanges(true);
						ruleList.repaint();
					}
				} catch (Exception ex) {
					// A failure while reading the text is logged, not shown, and leaves the rule
					// name unchanged.
					ConsoleLogger.error(ex);
				}

			} else if (source.equals("RULEDESCRIPTION")) {
				// Reads the field text directly rather than the event's document, and marks the
				// file as changed on every edit.
				currentRuleInfo.setRuleDescription(ruleDescription.getText());
				parent.setHasChanges(true);
			}

		}

		public void changedUpdate(DocumentEvent e) {
			updateTemplate(e);
		}

		public void insertUpdate(DocumentEvent e) {
			updateTemplate(e);
		}

		public void removeUpdate(DocumentEvent e) {
			updateTemplate(e);
		}
	}

	private class RuleInputVerifier extends InputVerifier {
		public boolean verify(JComponent input) {
			// Always checks the rule name field, whichever component is passed in.
			String text = rulename.getText();

			// A null or empty name is refused with an error dialog, so focus stays in the field.
			if (StringUtil.isNullOrEmpty(text)) {

				WorkbenchOptionPane
						.showMessageDialog(
								WorkbenchFrame.getInstance(),
								Workbench.getLocalizer().getMessage(
										"RULENAME_CANNOT_BLANK"),
								Workbench.getLocalizer().getLabel(
										"NEW_RULE_ACTION"),
								JOptionPane.ERROR_MESSAGE);
				return false;

			}

			// Searches a copy of the live rule list: the first index of a rule built from the raw
			// text is compared with the last index of one built from the trimmed text, by RuleInfo
			// equality. A single matching rule gives equal indexes and passes, while a second
			// match makes them differ and is reported as a duplicate.
			List<RuleInfo> copiedList = new ArrayList<RuleInfo>(
					getRuleInfoList());
			RuleInfo rule = new RuleInfo(text);
			RuleInfo trimmedRule = new RuleInfo(text.trim());

			if (copiedList.indexOf(rule) != copiedList
					.lastIndexOf(trimmedRule)) {

				WorkbenchOptionPane.showMessageDialog(WorkbenchFrame
						.getInstance(), Workbench.getLocalizer().getError(
						"RULE_ALREADY_EXISTS"), Workbench.getLocalizer()
						.getLabel("NEW_RULE_ACTION"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}

	private class MouseAdapter implements MouseListener {
		/**
		 * Code 1 is the rule list, 2 the source table or its scroll pane, 3 the mapping table or
		 * its scroll pane; any other value shows nothing.
		 */
		int source = 0;

		public MouseAdapter(int source) {
			super();
			this.source = source;
		}

		public void mousePressed(MouseEvent ev) {
			// The popup trigger is checked on both press and release because platforms differ on
			// which of the two carries it.
			if (ev.isPopupTrigger())
				maybeShowPopup(ev);
		}

		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				maybeShowPopup(ev);
			}
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		private void maybeShowPopup(MouseEvent e) {
			requestFocus();
			if (e.isPopupTrigger()) {
				switch (source) {
				case 1:
					requestFocus();
					// Mouse-opened rule and source menus pass true to setSelectRow, while the
					// mapping menu passes false.
					listMenu.setSelectRow(true);
					listMenu.show(e.getComponent(), e.getX(), e.getY());
					break;
				case 2:
					requestFocus();
					sourceTableMenu.setSelectRow(true);
					sourceTableMenu.show(e.getComponent(), e.getX(), e.getY());
					break;
				case 3:
					requestFocus();
					mappingTableMenu.setSelectRow(false);
					mappingTableMenu.show(e.getComponent(), e.getX(), e.getY());
					break;
				default:
					break;
				}
			}
		}

	}

	public Object[][] setData(List<SourceInfo> sources) {
		// sources must not be null; row i gets the document and path of source i, matching how
		// valueChanged indexes the source list, and an empty list gives a zero-row array.
		int listSize = sources.size();
		Object[][] obj = new Object[listSize][2];
		int i = 0;
		for (SourceInfo source : sources) {
			obj[i][0] = source.getSourceDocument();
			obj[i][1] = source.getSourcePath();
			i++;
		}
		return obj;
	}

	public Object[][] setMappingData(List<MappingInfo> mappings) {
		// A null list yields an empty array, so a source without a mapping list shows no rows.
		if (mappings != null) {
			int listSize = mappings.size();
			Object[][] obj = new Object[listSize][3];
			int i = 0;
			for (MappingInfo mapping : mappings) {
				obj[i][0] = mapping.getSource();
				obj[i][1] = mapping.getTarget();
				// Column 2 stores the localized label from the private getMatchType(int), not the
				// numeric code.
				obj[i][2] = getMatchType(mapping.getMatchType());
				i++;
			}
			return obj;
		} else {
			return new Object[0][0];
		}
	}

	public RuleInfo getCurrentRuleInfo() {
		return currentRuleInfo;
	}

	public void actionPerformed(ActionEvent e) {
		// Buttons that share a label are told apart by object identity rather than by action
		// command.
		if (e.getSource() == copySourceButton) {
			copyPasteHandler.copySource(this);
		} else if (e.getSource() == cutSourceButton) {
			copyPasteHandler.cutSource(this);
		} else if (e.getSource() == pasteSourceButton) {
			copyPasteHandler.pasteSource(this);
		} else if (e.getSource() == copyMappingButton) {
			copyPasteHandler.copyMapping(this);
		} else if (e.getSource() == cutMappingButton) {
			copyPasteHandler.cutMapping(this);
		} else if (e.getSource() == pasteMappingButton) {
			copyPasteHandler.pasteMapping(this);
		} else if (e.getSource() == importRuleButton) {
			try {
				importExportHandler.importRule(this);
			} catch (Throwable e1) {
				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"IMPORT_RULE_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_IMPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}

		}

		else if (e.getSource() == importSourceButton) {
			try {
				importExportHandler.importSource(this);
			} catch (Throwable e1) {
				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"IMPORT_SOURCE_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_IMPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource() == importMappingButton) {
			try {
				importExportHandler.importMapping(this);
			} catch (Throwable e1) {
				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"IMPORT_MAPPING_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_IMPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource() == exportRuleButton) {
			try {
				importExportHandler.exportRule(this);
			} catch (Exception e1) {

				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"EXPORT_RULE_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_EXPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}

		} else if (e.getSource() == exportSourceButton) {
			try {
				importExportHandler.exportSource(this);
			} catch (Exception e1) {

				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"EXPORT_SOURCE_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_EXPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource() == exportMappingButton) {
			try {
				importExportHandler.exportMapping(this);
			} catch (Exception e1) {

				WorkbenchOptionPane.showMessageDialog(this, Workbench
						.getLocalizer().getError(
								"EXPORT_MAPPING_ERROR"), Workbench
						.getLocalizer().getLabel(
								"XTIT_EXPORT_ACTION"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource() == helpButton) {
			 // Opens help under the key wb_general over the frame's service connection.
			 HelpServiceUtils.callHelpService(WorkbenchFrame
			          .getServiceConnection(), "wb_general");
		} 

	}

	/**
	 * Unknown codes fall back to the equals label, matching how valueChanged selects equals for
	 * them; the localizer is asked again on each call.
	 */
	private String getMatchType(int matchType) {
		String matchString = "";
		switch (matchType) {
		case MappingInfo.EXACT:
			matchString = Workbench.getLocalizer().getLabel(
					"XRBL_EQUALS");
			break;
		case MappingInfo.CONTAINS:
			matchString = Workbench.getLocalizer().getLabel(
					"XRBL_CONTAINS");
			break;
		case MappingInfo.REGEX:
			matchString = Workbench.getLocalizer().getLabel(
					"XRBL_REGEX");
			break;
		default:
			matchString = Workbench.getLocalizer().getLabel(
					"XRBL_EQUALS");
		}
		return matchString;
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public String getHelpKey() {
		return helpKey;
	}

	public void setHelpKey(String key) {
		helpKey = key;
	}

	
}
