/*
 * Edits the configuration of a JRA function call. load fills a session combo, the function name
 * and the execute and auto-commit checkboxes from static inputs, and saveData writes those four
 * inputs back. The Get List button resolves the chosen session to its configuration and passes it,
 * with the search pattern, to an RFCListLoader that was built around the RFC name field. As a
 * reference document generator, it fills the Request and Response inputs from JraActions sample
 * documents for the configured function and session, and clear resets both to empty XML. The
 * layout is built inside load, so every widget must already exist when load is called.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.executables.actions.sap.JraActions;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A UI dialog class to consturct action configuration for SAP JRA Function
 * action.
 */
public class SAPJRAFunctionDialog extends DataBufferingDialog implements IReferenceDocumentGenerator {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Object to hold source session.
     */
    private JComboBox sessionField;

    /**
     * Object to hold the SAP RFC name.
     */
    private JTextField sapRFCField;

    /**
     * Execute function box.
     */
    private JCheckBox executeFunctionBox;

    /**
     * Object to hold search pattern.
     */
    private JTextField searchPatternField;

    /**
     * Object to hold get button.
     */
    private JButton getListButton;

    /**
     * Auto Commit Box
     */
    private JCheckBox autoCommitBox;

    /**
     * Object to hold the rfc list.
     */
    private RFCListLoader rfcListLoader = null;

    /**
     * Constructor.
     */
    public SAPJRAFunctionDialog() {
	// The dialog is 800 by 600 and is titled by a localizer key. All widgets are created here,
	// before load, because buildLayout places them.
	super(800, 600, "XTIT_JRA_FUNCTION");
	Localizer localizer = Workbench.getLocalizer();
	this.sessionField = new JComboBox();
	this.sapRFCField = new WorkbenchTextField(40);
	this.autoCommitBox = new JCheckBox(localizer.getLabel("XFLD_AUTO_COMMIT"));
	this.executeFunctionBox = new JCheckBox(localizer.getLabel("XCKL_EXECUTE_FUNCTION"));
	this.searchPatternField = new WorkbenchTextField(20);
	this.getListButton = new JButton(localizer.getLabel("XBUT_GET_LIST"));
	this.getListButton.setMnemonic('G');
	// The loader must exist before load because buildLayout wraps the loader's list in a scroll
	// pane and adds it to the function panel.
	this.rfcListLoader = new RFCListLoader(this, this.sapRFCField, false);
    }

    /**
     * Loads dialog data.
     */
    @Override
    protected void load() {
	// The base class loads first. buildLayout then runs on every call to load and adds the panels
	// to the content pane.
	super.load();

	this.buildLayout();

	try {
	    IActionConfiguration config = getConfiguration();

	    // The session combo is filled from the accompaniment data list under a fixed key, which is
	    // the same key the session dialog uses. The stored SourceSession name is then selected in
	    // it.
	    DialogUtil.populateAccompanimentDataList(config, "b82348c6-063c-4e69-a522-8f3f2e96f528", this.sessionField);
	    this.sessionField.setSelectedItem(config.getStaticInput("SourceSession").stringValue());

	    // Default to executing the function when the setting cannot be read
	    try {
		// Catching Throwable covers both cases: a missing input, which ends in a null dereference,
		// and a value that cannot be converted.
		this.executeFunctionBox.setSelected(config.getStaticInput("ExecuteFunction").booleanValue());
	    } catch (Throwable t) {
		this.executeFunctionBox.setSelected(true);
	    }

	    this.sapRFCField.setText(config.getStaticInput("Function").stringValue());
	    // AutoCommit has no fallback of its own. A DataConversionException here jumps to the outer
	    // catch, so the listener below is not attached.
	    this.autoCommitBox.setSelected(config.getStaticInput("AutoCommit").booleanValue());
	    // The Get List button is wired only after all four values have loaded without a conversion
	    // error. Its clicks are handled in actionPerformed.
	    this.getListButton.addActionListener(this);
	} catch (DataConversionException e) {
	    ConsoleLogger.error("Unable to load dialog data", e); //$NON-NLS-1$
	}
    }

    /**
     * Saves dialog data.
     */
    @Override
    protected void saveData() {
	// The same four static inputs that load reads are written back, after the base class has saved
	// its own data.
	super.saveData();

	IActionConfiguration config = getConfiguration();

	// String.valueOf turns an empty combo selection into the text "null" rather than throwing, and
	// that text is what gets stored.
	config.setStaticInput("SourceSession", new VariantData(String.valueOf(this.sessionField.getSelectedItem())));
	config.setStaticInput("ExecuteFunction", new VariantData(this.executeFunctionBox.isSelected()));
	config.setStaticInput("Function", new VariantData(this.sapRFCField.getText()));
	config.setStaticInput("AutoCommit", new VariantData(this.autoCommitBox.isSelected()));
    }

    /**
     * Web service panel.
     */
    private JPanel webServicePanel = null;

    /**
     * Builds the layout.
     */
    protected void buildLayout() {
	// General panel
	JPanel sessionPanel = new GroupPanel(new GridBagLayout());
	// Row 0 holds the session label and the combo, with only the combo taking horizontal weight.
	// Row 1 puts the execute checkbox across both columns.
	sessionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XFLD_SESSION_DETAILS")));

	GridBagConstraints c = new GridBagConstraints();
	c.insets = ActionUtilities.standardSquareInsets;
	c.gridy = 0;
	c.weightx = 0D;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.LINE_START;
	sessionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_JRA_SESSION_NAME", this.sessionField), c); //$NON-NLS-1$
	c.weightx = 1D;
	c.fill = GridBagConstraints.HORIZONTAL;
	sessionPanel.add(this.sessionField, c);

	c.gridy++;
	c.gridwidth = 2;
	sessionPanel.add(this.executeFunctionBox, c);

	// Web Services.
	this.webServicePanel = new JPanel(new GridBagLayout());
	// The function panel uses three columns. Row 0 holds the RFC label and a field spanning two
	// columns. Row 1 holds the pattern label, the pattern field and the Get List button. Row 2
	// holds the loader's list across all three columns. Row 3 holds the auto-commit box.
	this.webServicePanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_JRA_FUNCTION"))); //$NON-NLS-1$

	GridBagConstraints e = new GridBagConstraints();
	e.insets = ActionUtilities.standardSquareInsets;
	e.gridy = 0;
	e.weightx = 0.1;
	e.fill = GridBagConstraints.NONE;
	e.anchor = GridBagConstraints.LINE_START;
	this.webServicePanel.add(Workbench.getLocalizer().getJLabel("XFLD_SAP_RFC_NAME", this.sapRFCField), e); //$NON-NLS-1$

	e.fill = GridBagConstraints.HORIZONTAL;
	e.weightx = 0.9;
	e.gridwidth = 2;
	this.webServicePanel.add(this.sapRFCField, e);

	e.gridwidth = 1;
	e.gridy++;
	e.weightx = 0.1;
	e.fill = GridBagConstraints.NONE;
	this.webServicePanel.add(Workbench.getLocalizer().getJLabel("XFLD_SEARCH_PATTERN", this.searchPatternField), e); //$NON-NLS-1$

	e.fill = GridBagConstraints.HORIZONTAL;
	e.weightx = 0.9;
	this.webServicePanel.add(this.searchPatternField, e);

	e.fill = GridBagConstraints.NONE;
	e.weightx = 0.1;
	this.webServicePanel.add(this.getListButton, e);

	e.gridwidth = 3;
	e.gridy++;
	e.weightx = 1.0;
	e.weighty = 0.9;
	e.fill = GridBagConstraints.BOTH;
	e.anchor = GridBagConstraints.CENTER;
	// Inside the panel, only the list row and the checkbox row carry vertical weight, and the list
	// fills its cell both ways.
	this.webServicePanel.add(new WorkbenchScrollPane(this.rfcListLoader.getList()), e);

	e.gridwidth = 3;
	e.gridy++;
	e.weightx = 1.0;
	e.weighty = 0.9;
	e.fill = GridBagConstraints.NONE;
	e.anchor = GridBagConstraints.LINE_START;
	this.webServicePanel.add(this.autoCommitBox, e);

	// Add the panels to the dialog
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints d = new GridBagConstraints();

	// The content pane stacks four rows with zero vertical weight: the session panel, the function
	// panel, the base class's data buffering panel, and the OK/Cancel row aligned to the line end.
	d.gridy = 0;
	d.weighty = 0.0;
	d.weightx = 1.0;
	d.fill = GridBagConstraints.BOTH;
	getContentPane().add(sessionPanel, d);

	d.gridy++;
	d.weighty = 0.0;
	d.fill = GridBagConstraints.BOTH;
	getContentPane().add(this.webServicePanel, d);

	d.gridy++;
	d.weighty = 0.0;
	d.fill = GridBagConstraints.BOTH;
	getContentPane().add(getDataBufferingPanel(), d);

	d.gridy++;
	d.weighty = 0.0;
	d.fill = GridBagConstraints.NONE;
	d.anchor = GridBagConstraints.LINE_END;
	DataBufferingDialog.createOKCancelPanel(this, d);
    }

    /**
     * Default action listener.
     * 
     * @param e
     *            Action Event arguments.
     */
    public void actionPerformed(ActionEvent e) {
	// The base class handles its own event sources first. Only the Get List button is handled
	// here: the selected session name is looked up in the configuration, and the result goes to
	// the loader with the pattern text.
	super.actionPerformed(e);

	if (e.getSource() == this.getListButton) {
	    IActionConfiguration sessionconfig = getConfiguration().lookupConfiguration(String.valueOf(this.sessionField.getSelectedItem()));
	    this.rfcListLoader.retreiveList(sessionconfig, this.searchPatternField.getText());
	}
    }

    /**
     * @see com.sap.xmii.bls.sdk.IReferenceDocumentGenerator#clear(com.sap.xmii.bls.sdk.IActionConfiguration)
     */
    public void clear(IActionConfiguration configuration) {
	// Both documents are reset to empty XML. Any exception is swallowed, so generate can call this
	// from its error path without raising a second error.
	try {
	    configuration.setStaticInput("Request", new VariantData(new XMLDataType()));
	    configuration.setStaticInput("Response", new VariantData(new XMLDataType()));
	} catch (Exception e) {
	    // Nothing we can do about it. We tried.
	}
    }

    /**
     * @see com.sap.xmii.bls.sdk.IReferenceDocumentGenerator#generate(com.sap.xmii.bls.sdk.IActionConfiguration)
     */
    public boolean generate(IActionConfiguration configuration) {
	// The method returns false unless both Request and Response were set from the generated
	// documents. A missing Function or SourceSession input becomes an empty string, not an error.
	boolean result = false;

	try {
	    VariantData temp = configuration.getStaticInput("Function");
	    String function = ""; //$NON-NLS-1$
	    if (temp != null) {
		function = temp.stringValue();
	    }

	    temp = configuration.getStaticInput("SourceSession");
	    String source = ""; //$NON-NLS-1$
	    if (temp != null) {
		source = temp.stringValue();
	    }

	    Transaction transaction = null;
	    Step currentStep = null;

	    // The transaction and current step can be read only from a NewActionWrapper. For any other
	    // configuration, both are passed on as null.
	    if (configuration instanceof NewActionWrapper) {
		transaction = ((NewActionWrapper) configuration).getCurrentTransaction();
		currentStep = ((NewActionWrapper) configuration).getCurrentStep();
	    }

	    IActionConfiguration sessionconfig = configuration.lookupConfiguration(source);
	    if (sessionconfig != null) {
		// If the session name does not resolve to a configuration, or fewer than two documents
		// come back, nothing is written and the method returns false. Otherwise document 0 becomes
		// Request and document 1 becomes Response.
		XMLDataType[] docs = JraActions.generateSampleDocument(transaction, (Action) currentStep, configuration, sessionconfig, function, false);

		if (docs != null && docs.length >= 2) {
		    configuration.setStaticInput("Request", new VariantData(docs[0]));
		    configuration.setStaticInput("Response", new VariantData(docs[1]));
		    result = true;
		}
	    }
	} catch (Throwable t) {
	    // Any failure, including a failed cast of the step to Action, shows a localized error
	    // dialog and clears both documents. The method still returns false.
	    String message = Workbench.getLocalizer().getError("UNKNOWN_ERROR", t.getMessage()); //$NON-NLS-1$
	    WorkbenchOptionPane.showErrorDialog(this, message, Workbench.getLocalizer().getLabel("XTIT_JRA_FUNCTION")); //$NON-NLS-1$
	    clear(configuration);
	}

	return result;
    }

    /**
     * @see com.sap.xmii.bls.sdk.IReferenceDocumentGenerator#showGenerationDialog(java.awt.Window,
     *      com.sap.xmii.bls.sdk.IActionConfiguration)
     */
    public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
	// Generation runs only on a Yes answer. The boolean returned by generate is not used here.
	if (JOptionPane.showConfirmDialog(parentWindow, Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS")) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
	    generate(configuration);
	}
    }

    /**
     * @see com.sap.xmii.bls.sdk.IReferenceDocumentGenerator#initialize(com.sap.xmii.bls.sdk.IActionConfiguration)
     */
    public boolean initialize(IActionConfiguration configuration) {
	// No preparation is needed, so this always reports success.
	return true;
    }

    /**
     * Accessor for Web Service panel attribute.
     * 
     * @return webServicePanel.
     */
    protected JPanel getWebServicePanel() {
	// The field stays null until load has run buildLayout, which creates the panel.
	return this.webServicePanel;
    }
}
