/*
 * Builds and drives a three-screen Swing wizard that configures a web-service action step: screen
 * 0 takes the WSDL URL, authentication, encoding and connection settings, screen 1 lists ports and
 * screen 2 lists the chosen port's operations. currentPanel picks which of the panels made by
 * buildLayout is shown, and actionPerformed routes bottom-panel events to backPanel, nextPanel or
 * performOK. load copies the step's static inputs into the controls; leaving screen 0 posts a
 * request to the XmlProxy service through a ThreadCreator and parses its Ports reply into
 * portListModel, urlMap and operationMap, which are then used to fill the port and operation
 * lists. saveData writes the controls back as static inputs and calls generate, which asks the
 * proxy for example XML and stores the decoded input and output documents as dynamic values.
 */
package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DestinationServicePanel;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.BackNextCancelFinishPanel;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is the dialog box that is shown to the administrator to configure
 * the Web-Service Action. The initial view shows the URL of the WSDL. Once the
 * URL is entered, the user is allowed to proceed to the next screen were the
 * Operations and Ports for this Web-Service are displayed. The administrator
 * picks the correct port and operation, from the list of WSDL operations and
 * ports.
 */

public class WebServiceActionDialog extends DataBufferingDialog implements IReferenceDocumentGenerator {
	private static final long serialVersionUID = 1L;
	/**
	 * Disabled buttons with a cyan background and bold HTML text, used as the heading row of each
	 * of the three screens; being disabled, they take no clicks.
	 */
	protected JButton firstDirectionLabel;
	protected JTextField urlField;
	protected JTextField wsdlBaseField;
	/**
	 * Filled by populateCredentialAlias with an empty entry followed by the server's aliases; its
	 * selection is saved as CredentialAlias and compared against the stored value in nextPanel to
	 * decide whether ports must be reloaded.
	 */
	protected JComboBox credentialAliasBox;
	/**
	 * Holds the timeout as entered; every request multiplies it by 1000 before sending it as the
	 * Timeout parameter, so 30 is sent as 30000.
	 */
	protected JNumericTextField responseTimeoutField;
	/**
	 * Both checkboxes stay null when the matching constructor flag is false, so every use in this
	 * class checks for null first.
	 */
	protected JCheckBox execute;
	protected JCheckBox useHeaderBasedAuthentication;
	private JButton secondDirectionLabel;
	private JButton thirdDirectionLabel;
	/**
	 * portList normally shows portListModel, but nextPanel swaps in a loading placeholder model
	 * while a port request runs and restores portListModel when it finishes.
	 */
	protected JList portList;
	protected JList operationList;
	protected DefaultListModel portListModel;
	/**
	 * Maps a port name to its operation names, filled from the proxy's Ports reply; an entry for a
	 * port seen again is replaced. Read when moving from screen 1 to screen 2.
	 */
	protected Map<String, List<String>> operationMap = new HashMap<String, List<String>>();
	/**
	 * Index of the screen on show, kept between 0 and 2 by nextPanel and backPanel, and used as
	 * the index into panelArray.
	 */
	protected int currentPanel;
	/**
	 * Recreated on each buildLayout call, so it always holds freshly built panels.
	 */
	private JPanel panelArray[];
	protected BackNextCancelFinishPanel bottomPanel;
	protected JComboBox encodingBox;
	protected Localizer localizer;
	protected String helpKey = null;

	/**
	 * A JComboBox built from this array starts with the first entry selected, so requests send
	 * UTF-8 unless load or the user picks another; an empty or null selection omits the Encoding
	 * parameter.
	 */
	public static final String[] DEFAULT_ENCODING_LIST = { "UTF-8", "UTF-16LE", "UTF-16", "UCS-2", "UNICODE",
			"UTF-16BE", "windows-1252", "UTF-7", "US-ASCII", "US", "ASCII" };

	/**
	 * destinationPanel and useDestinationServiceBox are created together, so load and saveData
	 * only test destinationPanel before also using the checkbox.
	 */
	private DestinationServicePanel destinationPanel;
	private JCheckBox useDestinationServiceBox;

	/**
	 * Maps a port name to the URL reported for it by the proxy; portList shows these as tooltips.
	 */
	protected Map<String, String> urlMap = new HashMap<String, String>();

	/**
	 * Create the web service wizard dialog with its default size and all
	 * optional controls.
	 */
	public WebServiceActionDialog() {
		// Width 500, height 700, with the execute checkbox, destination panel and
		// header-authentication checkbox all created.
		this(500, 700, "XTIT_WEB_SERVICE_WIZARD", true, true, true);
	}

	/**
	 * Create a dialog with specified size and title; the flags choose which
	 * optional controls are created. This is the constructor for creating
	 * custom step types.
	 */
	protected WebServiceActionDialog(int width, int height, String label, final boolean hasExecuteCheckbox, final boolean hasDestinationPanel, final boolean hasHeaderBasedAuthenticationCheckbox) {
		super(width, height, label);
		localizer = Workbench.getLocalizer();
		helpKey = "wb_xmii_appl_act_web_service";

		encodingBox = new JComboBox(DEFAULT_ENCODING_LIST);

		// create the button labels
		firstDirectionLabel = new JButton("<HTML><B>"+localizer.getLabel("XFLD_ENTER_A_URL")+"</B></HTML>");
		firstDirectionLabel.setEnabled(false);
		firstDirectionLabel.setBackground(Color.cyan);
		firstDirectionLabel.setHorizontalAlignment(AbstractButton.CENTER);

		secondDirectionLabel = new JButton("<HTML><B>"+localizer.getLabel("XFLD_SELECT_PORT_FROM_LIST")+"</B></HTML>");
		secondDirectionLabel.setEnabled(false);
		secondDirectionLabel.setBackground(Color.cyan);
		secondDirectionLabel.setHorizontalAlignment(AbstractButton.CENTER);

		thirdDirectionLabel = new JButton(
				"<HTML><B>"+localizer.getLabel("XFLD_SELECT_OPER_FROM_LIST") +"</B></HTML>");
		thirdDirectionLabel.setEnabled(false);
		thirdDirectionLabel.setBackground(Color.cyan);
		thirdDirectionLabel.setHorizontalAlignment(AbstractButton.CENTER);

		urlField = new WorkbenchTextField(20);
		wsdlBaseField = new WorkbenchTextField(20);
		responseTimeoutField = new JNumericTextField((double) 0, 6, 10,
				false);
		if (hasExecuteCheckbox)
		{
			// init the execute toggle button
			execute = new JCheckBox(localizer.getLabel("XCKL_EXECUTE_WEBSERVICE_ACTION"));
		}

		portListModel = new DefaultListModel();
		// The anonymous JList overrides the tooltip so hovering a port shows its URL from urlMap.
		portList = new JList(portListModel) {
			private static final long serialVersionUID = 1L;

			@Override
            public String getToolTipText(MouseEvent evt) {
				if (urlMap == null)
					return "";
				// An empty list gives a negative index, which yields an empty tooltip; a port
				// without a URL entry gives null from the map, and Swing shows no tooltip for
				// null.
				int index = locationToIndex(evt.getPoint());
				if (index < 0)
					return "";
				Object item = getModel().getElementAt(index);

				if (item == null)
					return "";
				else
					return urlMap.get(item);
			}
		};
		operationList = new JList();

		// The bottom panel receives this dialog as its listener, so its button events arrive in
		// actionPerformed.
		bottomPanel = new BackNextCancelFinishPanel(this);
		bottomPanel.setHelpButtonVisible(true);

		credentialAliasBox = new JComboBox();
		// Filled once here, before any layout; a server failure is only logged, leaving whatever
		// entries were already added.
		populateCredentialAlias(credentialAliasBox);
		if (hasHeaderBasedAuthenticationCheckbox) {
			useHeaderBasedAuthentication = new JCheckBox();
		}
		// Every dialog starts on screen 0; load resets to it again.
		currentPanel = 0;
		if (hasDestinationPanel)
		{
			destinationPanel = new DestinationServicePanel();
			useDestinationServiceBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_DEST_SERVICE"));
		}

	}

	/**
	 * Clears the content pane, rebuilds all three screens, shows only panelArray[currentPanel]
	 * above the bottom button panel, and finishes by updating the button states.
	 */
	protected void buildLayout() {
		getContentPane().removeAll();

		// All three panels are rebuilt even though one is shown; the controls are shared fields,
		// and a Swing component has one parent at a time, so each rebuild moves them into the new
		// panels.
		panelArray = new JPanel[] {layoutFirstPanel(), layoutSecondPanel(), layoutThirdPanel()};

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.gridwidth = 2;
		e.gridy = 0;
		e.weightx = 1;
		e.weighty = .9;
		e.fill = GridBagConstraints.BOTH;
		// The screen takes row 0 with 90 percent of the spare height; the buttons below get the
		// rest and keep their natural size.
		getContentPane().add(panelArray[currentPanel], e);

		e.gridwidth = 1;
		e.gridy++;
		e.weightx = 1;
		e.weighty = .1;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.CENTER;
		getContentPane().add(bottomPanel, e);
		// Needed after removeAll and add so the newly added panel is laid out and drawn.
		getContentPane().repaint();
		getContentPane().validate();

		// Enable and disable buttons as necessary
		enableBottomPanel();

	}

	/**
	 * adds the credential alias and, if present, the header based
	 * authentication controls to the given panel.
	 * 
	 * @param authenticationPanel panel to add the controls to
	 * @param d constraints, advanced row by row
	 * @return the given panel
	 */
	protected JPanel addToAuthenticationPanel (JPanel authenticationPanel, GridBagConstraints d)
	{
		// Advances the row before each row it adds, so the caller passes constraints on its last
		// used row and must advance again before its own next row.
		d.gridy++;
		d.weightx = .1;
		d.fill = GridBagConstraints.NONE;
		authenticationPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), d);

		d.weightx = .9;
		d.fill = GridBagConstraints.HORIZONTAL;
		authenticationPanel.add(credentialAliasBox, d);

		// The header row exists only when the checkbox was created by the constructor.
		if (useHeaderBasedAuthentication != null)
		{
			// add to panel
			d.gridy++;
			d.weightx = .1;
			d.fill = GridBagConstraints.NONE;
			authenticationPanel.add(localizer.getJLabel("XFLD_HEADER_AUTHENTICATION",
					useHeaderBasedAuthentication), d);

			d.weightx = .9;
			d.fill = GridBagConstraints.HORIZONTAL;
			authenticationPanel.add(useHeaderBasedAuthentication, d);
		}

		return authenticationPanel;
	}


	/**
	 * lays out the first panel that contains the query URL field, the response
	 * timeout field, and the execute checkbox
	 * 
	 * @return a JPanel containing the layout of the first screen
	 */
	public JPanel layoutFirstPanel() {
		// listen to changes in the url field
		urlField.getDocument().addDocumentListener(new DocumentListener() {
			// Enables Next only while the URL field holds text, on every insert, removal or
			// attribute change.
			private void update(DocumentEvent e) {
				// if the field is empty, then disable next button
				bottomPanel.setNextButtonEnabled(!StringUtil
						.isNullOrEmpty(urlField.getText()));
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
		});

		JPanel firstPanel = new GroupPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridwidth = 2;
		c.weightx = .1;
		c.weighty = .1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		firstPanel.add(firstDirectionLabel, c);

		c.gridy++;
		c.gridwidth = 1;
		// gridx is left at its default, so the label and the URL field are placed left to right in
		// row 1.
		firstPanel.add(localizer.getJLabel("XFLD_URL", urlField), c);

		c.weightx = .9;
		c.weighty = .1;
		c.fill = GridBagConstraints.HORIZONTAL;
		firstPanel.add(urlField, c);


		// The optional authentication group has one label-plus-control row each for the WSDL base,
		// the credential alias, the header checkbox when present, and the encoding.
		JPanel authenticationPanel = new GroupPanel(new GridBagLayout());
		authenticationPanel.setBorder(BorderFactory
				.createTitledBorder(localizer.getLabel("XGRP_AUTH_INFO_OPTIONAL")));
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LINE_START;
		d.insets = ActionUtilities.standardSquareInsets;

		d.gridy = 0;
		d.weightx = .1;
		d.fill = GridBagConstraints.NONE;
		authenticationPanel.add(localizer.getJLabel("XFLD_WSDL_BASE", wsdlBaseField), d);

		d.weightx = .9;
		d.fill = GridBagConstraints.HORIZONTAL;
		authenticationPanel.add(wsdlBaseField, d);

		// Returns the same panel; d now points at the last row added, so the encoding row below
		// follows it.
		authenticationPanel = addToAuthenticationPanel(authenticationPanel, d);

		d.gridy++;
		d.weightx = .1;
		d.fill = GridBagConstraints.NONE;
		authenticationPanel.add(localizer.getJLabel("XFLD_ENCODING", this.encodingBox), d);

		d.weightx = .9;
		d.fill = GridBagConstraints.HORIZONTAL;
		authenticationPanel.add(this.encodingBox, d);

		c.gridy++;
		c.weightx = 1;
		c.weighty = .4;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		firstPanel.add(authenticationPanel, c);

		// The connection group holds the timeout row and, when they exist, the execute and
		// destination-service checkboxes spanning both columns.
		JPanel connectionPanel = new GroupPanel(new GridBagLayout());
		connectionPanel.setBorder(BorderFactory
				.createTitledBorder(localizer.getLabel("XGRP_CONNECTION_DETAILS")));
		d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LINE_START;
		d.insets = ActionUtilities.standardSquareInsets;

		d.gridy = 0;
		d.weightx = .1;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_START;
		connectionPanel.add(localizer.getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS",
				responseTimeoutField), d);

		d.weightx = .9;
		d.fill = GridBagConstraints.NONE;
		d.weightx = .9;
		d.fill = GridBagConstraints.NONE;
		connectionPanel.add(responseTimeoutField, d);

		if (execute != null)
		{
			d.gridy++;
			d.weightx = .1;
			d.fill = GridBagConstraints.NONE;
			d.gridwidth = 2;
			connectionPanel.add(execute, d);
		}

		if (useDestinationServiceBox != null)
		{
			d.gridy++;
			d.weightx = .1;
			d.fill = GridBagConstraints.NONE;
			d.gridwidth = 2;
			connectionPanel.add(useDestinationServiceBox, d);
		}
		c.gridy++;
		c.weightx = 1;
		c.weighty = .4;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.BOTH;
		firstPanel.add(connectionPanel, c);

		// Only present when the constructor asked for a destination panel.
		if (destinationPanel != null)
		{
			c.gridy++;
			c.weightx = 1;
			c.weighty = .4;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.BOTH;
			firstPanel.add(destinationPanel, c);
		}

		c.gridy++;
		c.weighty = .3;
		c.fill = GridBagConstraints.BOTH;
		// The base class's data-buffering panel always forms the last row of screen 0.
		firstPanel.add(getDataBufferingPanel(), c);
		
		return firstPanel;
	}

	/**
	 * lays out the second panel that contains the list of service ports; this is
	 * populated by calling the web service
	 * 
	 * @return A JPanel containing all the components in this panel.
	 */
	public JPanel layoutSecondPanel() {

		// Screen 1: heading, a label and the port list inside a scroll pane, stacked in three
		// rows.
		JPanel secondPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridwidth = 2;
		c.weightx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		secondPanel.add(secondDirectionLabel, c);

		c.gridy++;
		c.gridwidth = 1;
		secondPanel.add(localizer.getJLabel("XFLD_PORTS", portList), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = .1;
		c.fill = GridBagConstraints.BOTH;
		secondPanel.add(new WorkbenchScrollPane(portList), c);

		return secondPanel;

	}

	/**
	 * lays out the third panel that contains the service operation for this port
	 * 
	 * @return a JPanel containing all the components in this panel.
	 */
	public JPanel layoutThirdPanel() {
		// Screen 2: same structure as screen 1, with the operation list taking all spare height.
		JPanel thirdPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridwidth = 2;
		c.weightx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		thirdPanel.add(thirdDirectionLabel, c);

		c.gridy++;
		c.gridwidth = 1;
		thirdPanel.add(localizer.getJLabel("XFLD_OPERATIONS", operationList), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		thirdPanel.add(new WorkbenchScrollPane(operationList), c);

		return thirdPanel;
	}

	/**
	 * Adds nothing to the base class behaviour.
	 */
	public void dispose() {
		super.dispose();

	}

	/**
	 * method is called from the base class when the dialog is "loaded", meaning
	 * that the contents should be loaded from an existing step
	 * 
	 */
	protected void load() {
		// The layout is built first so that the controls sit in a panel while their values are
		// filled.
		super.load();
		buildLayout();
		try {
			IActionConfiguration config = getConfiguration();
			// Each read can throw DataConversionException; the catch below logs it, and the
			// remaining inputs are then not read.
			urlField.setText(config.getStaticInput("WSDLUrl").stringValue());
			wsdlBaseField.setText(config.getStaticInput(
					"WSDLBaseUrl").stringValue());
			// For a non-editable combo box, an alias absent from the list leaves the selection
			// unchanged.
			credentialAliasBox.setSelectedItem(config.getStaticInput(
					"CredentialAlias").stringValue());
			if (useHeaderBasedAuthentication != null) {
				useHeaderBasedAuthentication.setSelected(config.getStaticInput(
						"UseHeaderBasedAuthentication")
						.booleanValue());
			}
			responseTimeoutField.setText(config.getStaticInput(
					"Timeout").intValue());
			if (execute != null)
				execute.setSelected(config.getStaticInput(
						"Execute").booleanValue());
			encodingBox.setSelectedItem(config.getStaticInput(
					"Encoding").stringValue());
			if (destinationPanel != null)
			{
				destinationPanel.setKeystoreName(config.getStaticInput(
						"KeystoreName").stringValue());
				destinationPanel.setCertificateName(config.getStaticInput(
						"CertificateName").stringValue());
				useDestinationServiceBox.setSelected(config.getStaticInput(
						"UseDestinationService").booleanValue());
			}

			// Returns to screen 0; enableBottomPanel switches Next on unconditionally for screen
			// 0, so the URL-based setting below must come after it to keep Next off for an empty
			// URL.
			currentPanel = 0;
			buildLayout();
			enableBottomPanel();

			// set enabled based on text content of url
			bottomPanel.setNextButtonEnabled(!StringUtil.isNullOrEmpty(urlField.getText()));
		} catch (DataConversionException e) {
			ConsoleLogger.error("Error intializing dialog", e);
		}

	}

	/**
	 * Writes each control to the static input with the same name that load reads, then the port
	 * and operation selections, and finally regenerates the example XML from these values.
	 */
	protected void saveData() {
		super.saveData();
		String encoding = (String) encodingBox.getSelectedItem();

		IActionConfiguration config = getConfiguration();
		config.setStaticInput("WSDLUrl",
				new VariantData(urlField.getText()));
		config.setStaticInput("WSDLBaseUrl", new VariantData(
				wsdlBaseField.getText()));
		config.setStaticInput("CredentialAlias",
				new VariantData((String) credentialAliasBox.getSelectedItem()));
		if (useHeaderBasedAuthentication != null) {
			config.setStaticInput("UseHeaderBasedAuthentication",
					new VariantData(useHeaderBasedAuthentication.isSelected()));
		}
		// Stored as a long here and read back with intValue by load and generate.
		config.setStaticInput("Timeout", new VariantData(
				responseTimeoutField.getLong()));
		if (execute != null)
			config.setStaticInput("Execute", new VariantData(
					execute.isSelected()));
		config.setStaticInput("Encoding", new VariantData(
				encoding));
		if (destinationPanel != null)
		{
			config.setStaticInput("CertificateName",
					new VariantData(destinationPanel.getCertificateName()));
			config.setStaticInput("KeystoreName",
					new VariantData(destinationPanel.getKeystoreName()));
			config.setStaticInput("UseDestinationService",
					new VariantData(useDestinationServiceBox.isSelected()));
		}
		// Port and operation are stored in separate try blocks so a failure on one still lets the
		// other and generate run; an unselected list stores null.
		try {
			config.setStaticInput("Port", new VariantData(
					portList.getSelectedValue()));

		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, localizer.getError("SOAP_SERVICE_ERROR")+ ": " + ex.getMessage());
		}

		try {
			config.setStaticInput("Operation", new VariantData(
					operationList.getSelectedValue()));

		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, localizer.getError("SOAP_SERVICE_ERROR") + ": " + ex.getMessage());
		}


		// Must run after all inputs are set, because generate reads the URL, port and operation
		// back from the configuration.
		generate(config);
	}

	/**
	 * After the base class has handled the event, dispatches on its ID: 10 calls backPanel, 11
	 * nextPanel, 12 performOK and then dispose, and 20 opens the help service for helpKey, logging
	 * any failure; other IDs only reach the base class.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		if (e.getID() == 10) {
			backPanel();
		} else if (e.getID() == 11) {
			nextPanel();
		} else if (e.getID() == 12) {
			performOK();
			dispose();
		} else if (e
				.getID() == 20) {
			try {
				HelpServiceUtils.callHelpService(
						HostConnection.getServiceConnection(), helpKey);
			} catch (Exception e1) {
				ConsoleLogger.error(e1);
			}
		}

	}

	/**
	 * called when the next button is pressed to advance to the next panel; does
	 * nothing if this is already the last panel.
	 */
	protected void nextPanel() {
		// saveOk takes the result of LoadOperations on screen 1; the screen only advances while it
		// is true.
		boolean saveOk = true;
		if (currentPanel >= 2) {
			return;
		}
		// Leaving screen 0 reloads ports only when the list is empty or the URL, WSDL base or
		// alias differs from the last stored step values, not from the last request.
		if (currentPanel == 0) {
			// we need to get Operations and Ports from web service
			// off event thread
			IActionConfiguration config = getConfiguration();

			try
			{
				String originalURL = config.getStaticInput(
						"WSDLUrl").stringValue();
				String originalWSDLBase = config.getStaticInput(
						"WSDLBaseUrl").stringValue();
				String originalCredential = config.getStaticInput(
						"CredentialAlias").stringValue();

				// Example: with stored WSDLUrl equal to the field, the same base and alias, and
				// ports already listed, no request is made; changing the alias alone starts a new
				// one.
				if ((portList.getModel().getSize() == 0)||(!urlField.getText().equals(originalURL))
						||(!wsdlBaseField.getText().equals(originalWSDLBase))
						||(!String.valueOf(credentialAliasBox.getSelectedItem()).equals(originalCredential))){

					// construct returns the proxy result from LoadOperationsAndPorts, either a
					// Document or the Exception it caught, and finished reads it back through
					// get().
					ThreadCreator c = new ThreadCreator() {
						public Object construct() {
							return LoadOperationsAndPorts();
						}
						public void finished() {
							Object ret = get();
							// The list is cleared before refilling, so on an error the list stays
							// empty and only the error dialog appears.
							portListModel.removeAllElements();
							if (ret instanceof Exception) {
								WorkbenchOptionPane.showErrorDialog(WebServiceActionDialog.this, localizer.getError("SOAP_SERVICE_ERROR")+ ": " + ((Exception) ret).getMessage());
							}else if (ret instanceof Document) {
								Document result = (Document) ret;
								Element docElement = result.getDocumentElement();
								// Expects a document element with a Ports child whose Port
								// elements carry the port name as their value, plus an optional
								// URL child and an optional Operations child of Operation
								// elements.
								Element ePorts = XMLUtil.getChildElement(docElement, "Ports");
								ArrayList ePortList = XMLUtil.getChildElementsByName(ePorts,
										"Port");

								Iterator iter = ePortList.iterator();
								while (iter.hasNext()) {
									Element ePort = (Element) iter.next();
									String sPort = XMLHandler.getNodeValue(ePort);
									portListModel.addElement(sPort);

									Element eURL = XMLUtil.getChildElement(ePort, "URL");
									if (eURL != null)
									{
										urlMap.put(sPort, XMLHandler.getNodeValue(eURL));
									}

									Element eOperations = XMLUtil.getChildElement(ePort,
									"Operations");

									if (eOperations != null)
									{
										List<String> operations = new ArrayList<String>();
										List eOperationList = XMLUtil.getChildElementsByName(eOperations, "Operation");
										for (int i=0,n=eOperationList.size(); i < n; i++)
										{
											Element eOperation = (Element) eOperationList.get(i);
											String sOperation = XMLHandler.getNodeValue(eOperation);
											operations.add(sOperation);
										}
										// A port without an Operations child gets no entry, so
										// screen 2 shows an empty list for it.
										operationMap.put(sPort, operations);
									}
								}
							}

							// Restores the real model in place of the loading placeholder, then
							// selects the stored port or the only port.
							portList.setModel(portListModel);
							LoadPorts();
						}
					};
					// The placeholder is set before the thread starts; currentPanel still advances
					// right after start, so screen 1 may show while the request runs.
					portList.setModel(WorkbenchUtils.LOADING_LIST_MODEL);
					c.start();
				}
			}
			catch (DataConversionException e)
			{
				ConsoleLogger.error(e);
			}
		}

		// Moving from screen 1 to 2 fills a fresh operation model from operationMap for the
		// selected port; with no selection or an unknown port the list stays empty.
		if (currentPanel == 1) {
			operationList.setModel(new DefaultListModel());
			List<String> operations = operationMap.get(portList.getSelectedValue());
			if (operations != null)
			{
				DefaultListModel model = new DefaultListModel();
				Iterator<String> it = operations.iterator();

				while(it.hasNext())
				{
					model.addElement(it.next());
				}
				operationList.setModel(model);
			}
			saveOk = LoadOperations();
		}

		// Advances the index and rebuilds, which shows the next screen with its button states.
		if (saveOk){
			currentPanel++;
			buildLayout();
			enableBottomPanel();
		}
	}

	/**
	 * called when the back button is pressed to return to the previous panel if
	 * this is not the first panel.
	 */
	private void backPanel() {
		// Going back does not reload anything; buildLayout also refreshes the button states.
		if (currentPanel <= 0) {
			return;
		}
		currentPanel--;
		buildLayout();
	}

	/**
	 * based on the current panel, sets the enable state of back, next, and finish
	 * buttons in the bottom panel.
	 */
	protected void enableBottomPanel() {
		// Screen 0 enables Next and Finish, screen 1 Back and Next, screen 2 Back and Finish, so
		// Finish is unavailable only on screen 1.
		if (currentPanel == 0) {
			bottomPanel.setBackButtonEnabled(false);
			bottomPanel.setNextButtonEnabled(true);
			bottomPanel.setFinishButtonEnabled(true);
		} else if (currentPanel == 2) {
			bottomPanel.setBackButtonEnabled(true);
			bottomPanel.setNextButtonEnabled(false);
			bottomPanel.setFinishButtonEnabled(true);
		} else {
			bottomPanel.setBackButtonEnabled(true);
			bottomPanel.setNextButtonEnabled(true);
			bottomPanel.setFinishButtonEnabled(false);
		}
	}

	/**
	 * makes the selection in the service port list match that of the step.
	 * 
	 * @return a boolean value stating if the load was successful
	 */
	public boolean LoadPorts() {
		// A stored, non-empty Port value wins; any error reading it is ignored and treated as no
		// value. With no stored value and exactly one port, that port is selected. Always returns
		// true.
		String value = null;
		try {
			String port = getConfiguration().getStaticInput(
					"Port").stringValue();
			if (!StringUtil.isNullOrEmpty(port)) {
				value = port;
			}
		} catch (Exception e) {
		}
		// If the stored port is not in the list, JList leaves the selection unchanged; the true
		// argument scrolls to a match.
		if (value != null) {
			portList.setSelectedValue(value, true);
		} else {
			if (value == null && portListModel.getSize() == 1) {
				portList.setSelectedIndex(0);
			}
		}

		return true;
	}

	/**
	 * method makes the selection in the service operation list match that of
	 * the step.
	 * 
	 * @return a boolean value stating if the load was successful
	 */
	public boolean LoadOperations() {
		// Same pattern as LoadPorts for the stored Operation: select it when present, else select
		// the only operation when there is just one. Always returns true.
		String value = null;
		try {
			String operation = getConfiguration().getStaticInput(
					"Operation").stringValue();
			if (!StringUtil.isNullOrEmpty(operation)) {
				value = operation;
			}
		} catch (Exception e) {
		}
		if (value != null) {
			operationList.setSelectedValue(value, true);
		} else {
			if (value == null) {
				ListModel model = operationList.getModel();
				if (model.getSize() == 1) {
					operationList.setSelectedIndex(0);
				}
			}
		}

		return true;
	}

	/**
	 * Joins the WSDL base and URL: an empty base returns wsdlUrl unchanged, even when null, and an
	 * empty URL returns the base alone.
	 */
	public static String getTargetURL (String wsdlBase, String wsdlUrl)
	{
		String targetURL = "";
		if (!StringUtil.isNullOrEmpty(wsdlBase))
		{
			if (StringUtil.isNullOrEmpty(wsdlUrl))
			{
				targetURL = wsdlBase;
			} else
			{
				if (wsdlBase.endsWith("/") && wsdlUrl.startsWith("/"))
				{
					targetURL = wsdlBase.substring(0, wsdlBase.length()-1) + wsdlUrl;
				} else
					targetURL = wsdlBase + wsdlUrl;
			}
		} else
		{
			targetURL = wsdlUrl;
		}
		return targetURL;
	}

	/**
	 * calls the web service with a request to give an XML document containing all
	 * the operations and ports of the service whose WSDL URL is entered in the
	 * dialog.
	 * 
	 * @return an xml document containing the response of the web service, or the
	 *         exception that occurred
	 */
	public Object LoadOperationsAndPorts() {
		// Posts a SoapServlet request to XmlProxy with the joined URL, alias, timeout and
		// encoding, and parses the reply into a Document.
		try {
			String wsdlUrl = getTargetURL (wsdlBaseField.getText(), urlField.getText());
			String credentialAlias = String.valueOf(credentialAliasBox
					.getSelectedItem());
			String encoding = (String) encodingBox.getSelectedItem();
			int timeout = responseTimeoutField.getInt();

			// An empty target is turned into an exception so that the caller shows an error
			// dialog.
			if (wsdlUrl.equals("")) {
				// Basic error checking, fail if the URL is empty.
				throw new Exception("No URL for WSDL Defined");
			} else {
				wsdlUrl = WorkbenchUtils.convertFromServerURL(wsdlUrl, HostConnection
						.getServiceConnection());

				StringBuffer sParams = new StringBuffer();
				LHUtilFunctions.appendQueryParam(sParams, "Mode", "SoapServlet");
				LHUtilFunctions.appendQueryParam(sParams, "SourceURL", wsdlUrl);
				LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias",
						credentialAlias);
				// Seconds become milliseconds: a timeout of 10 is sent as "10000".
				LHUtilFunctions.appendQueryParam(sParams, "Timeout",
						(new Integer(timeout * 1000)).toString());
				LHUtilFunctions.appendQueryParam(sParams, "Content-Type",
						"text/xml");
				// The Encoding parameter is left out when no encoding is selected or it is empty.
				if (encoding != null && encoding.length() > 0)
					LHUtilFunctions.appendQueryParam(sParams, "Encoding", encoding);

				String ret = ClientCatalogUtilities.postServiceConnection(
						HostConnection.getServiceConnection(), "XmlProxy", sParams
								.toString());

				// now parse the xml result from the proxy servlet
				return ClientCatalogUtilities.convert(ret);
			}
		} catch (Exception e) {
			// Errors are returned rather than thrown so that finished in nextPanel can tell them
			// from a Document with instanceof.
			return e;

		}

	}

	/**
	 * calls the web service with a request to give an XML document containing
	 * the source of the wsdl for the URL/WSDL Base entered in the dialog.
	 * 
	 * @return an xml document containing the wsdl definitions of the web service
	 */
	public Document LoadWSDLDocument() {
		// Same request as LoadOperationsAndPorts but in WSDLDocument mode; an empty target returns
		// null without a message.
		try {
			String wsdlUrl = getTargetURL (wsdlBaseField.getText(), urlField.getText());
			String credentialAlias = String.valueOf(credentialAliasBox
					.getSelectedItem());
			String encoding = (String) encodingBox.getSelectedItem();
			int timeout = responseTimeoutField.getInt();

			if (wsdlUrl.equals("")) {
				// Basic error checking, do nothing if the URL is empty.
				return null;
			} else {
				wsdlUrl = WorkbenchUtils.convertFromServerURL(wsdlUrl, HostConnection
						.getServiceConnection());

				StringBuffer sParams = new StringBuffer();
				LHUtilFunctions.appendQueryParam(sParams, "Mode", "WSDLDocument");
				LHUtilFunctions.appendQueryParam(sParams, "SourceURL", wsdlUrl);
				LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias",
						credentialAlias);
				LHUtilFunctions.appendQueryParam(sParams, "Timeout",
						(new Integer(timeout * 1000)).toString());
				LHUtilFunctions.appendQueryParam(sParams, "Content-Type",
						"text/xml");
				if (encoding != null && encoding.length() > 0)
					LHUtilFunctions.appendQueryParam(sParams, "Encoding", encoding);

				String ret = ClientCatalogUtilities.postServiceConnection(
						HostConnection.getServiceConnection(), "XmlProxy", sParams
								.toString());


				return ClientCatalogUtilities.convert(ret);
			}
		} catch (Throwable e) {
			// Any Throwable is reported in a dialog and turned into null, which generate then
			// wraps as the WSDL input.
			WorkbenchOptionPane.showErrorDialog(this, localizer.getError("SOAP_SERVICE_ERROR")+ ": " + e.getMessage());
			return null;
		}

	}

	/**
	 * method populates the given JComboBox object with an empty entry and all
	 * BLS credential aliases known to the server.
	 * 
	 * @param combo
	 *            combobox to populate.
	 */
	protected void populateCredentialAlias(JComboBox combo) {
		// The empty first entry lets the user pick no alias.
		try {
			combo.addItem("");

			String[] alias = ClientCatalogUtilities.getCredentialAliasList(
					HostConnection.getServiceConnection(), CredentialType.BLS);

			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
			// Leaves nothing selected, so the box has no selection until load or the user picks an
			// entry.
			combo.setSelectedIndex(-1);
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}

	/**
	 * Only flushes the configuration's dynamic values.
	 */
	public void clear(IActionConfiguration configuration) {
		configuration.flushDynamicValues();
	}

	public boolean generate(final IActionConfiguration configuration) {
		// Queues the WSDL fetch on the Swing event thread, so it runs after the current event and
		// apart from the rest of this method; its failure is only logged.
		try {

			// load the WSDL
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						configuration.setStaticInput(
								"WSDL",
								new VariantData(new XMLDataType (LoadWSDLDocument())));
					} catch (Exception e) {
						ConsoleLogger.error("Could not load WSDL", e);
					}
				}
			});

			// Called before the example-XML values are set below.
			configuration.flushDynamicValues();

			String baseURL = configuration.getStaticInput(
					"WSDLBaseUrl").stringValue();
			String wsdlURL = configuration.getStaticInput(
					"WSDLUrl").stringValue();
			String targetURL = getTargetURL (baseURL, wsdlURL);
			String credentialAlias = String.valueOf(configuration
					.getStaticInput("CredentialAlias")
					.stringValue());
			String encoding = configuration.getStaticInput(
					"Encoding").stringValue();
			int timeout = configuration.getStaticInput(
					"Timeout").intValue();
			String port = configuration.getStaticInput("Port")
					.stringValue();
			String operation = configuration.getStaticInput(
					"Operation").stringValue();

			// The example-XML request is sent only when both the target URL and the operation are
			// non-empty; otherwise no dynamic values are set.
			if (!StringUtil.isNullOrEmpty(targetURL)
					&& !StringUtil.isNullOrEmpty(operation)) {

				// Uses ExampleXML mode with the stored operation and port plus the same URL,
				// alias, timeout and encoding parameters as the other requests.
				StringBuffer sParams = new StringBuffer();
				LHUtilFunctions.appendQueryParam(sParams, "Operation", operation);
				LHUtilFunctions.appendQueryParam(sParams, "Port", port);
				LHUtilFunctions.appendQueryParam(sParams, "Mode", "ExampleXML");
				LHUtilFunctions.appendQueryParam(sParams, "SourceURL", targetURL);
				LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias",
						credentialAlias);
				LHUtilFunctions.appendQueryParam(sParams, "Timeout",
						(new Integer(timeout * 1000)).toString());
				LHUtilFunctions.appendQueryParam(sParams, "Content-Type",
						"text/xml");
				if (encoding != null && encoding.length() > 0)
					LHUtilFunctions.appendQueryParam(sParams, "Encoding", encoding);


				String ret = ClientCatalogUtilities.postServiceConnection(
						HostConnection.getServiceConnection(), "XmlProxy",
						sParams.toString());


				Document result = ClientCatalogUtilities.convert(ret);

				List inxmlList = null;
				List outxmlList = null;

				try {

					// XPath positions start at 1, so Row[2] is the second Row; its Value text is
					// Base64 of a serialized List of XML strings holding the input documents.
					Element eInputRow = (Element) XMLHandler.selectSingleNode
						(result.getDocumentElement(), "/Rowsets/Rowset/Row[2]");
					Object inputRowValue = XMLHandler.getChildElementValueByTagNameWithNull(eInputRow, "Value");
					byte[] inputList = Base64Util.decode(String.valueOf(inputRowValue));
					inxmlList = (List) Utils.getSerializedObject(inputList);
					for (int i=0,n=inxmlList.size(); i < n; i++)
					{
						String sVal = (String) inxmlList.get(i);
						Document docInput = XMLHandler.createDocument(sVal);
						Element inxml = docInput.getDocumentElement();
						// Each input document is stored under the cleaned-up local name of its
						// root element with the flag true; outputs below use false.
						configuration
						.setDynamicValue(
								WebServiceActions.cleanupName(inxml
										.getLocalName()),
								new VariantData(docInput), true);
					}
				} catch (Exception e) {
					// A failed input block is only logged, and the output block below is still
					// attempted.
					ConsoleLogger.error(e);
				}
				try {
					Element eOutputRow = (Element) XMLHandler.selectSingleNode(result
							.getDocumentElement(), "/Rowsets/Rowset/Row[3]");
					Object outputRowValue = XMLHandler.getChildElementValueByTagNameWithNull(eOutputRow, "Value");
					byte[] outputList = Base64Util.decode(String.valueOf(outputRowValue));
					outxmlList = (List) Utils.getSerializedObject(outputList);
					// A missing output list is raised as an exception only to have it logged by
					// the catch below.
					if (outxmlList == null)
						throw new Exception  ("Could not determine output XML.");
					for (int i=0,n=outxmlList.size(); i < n; i++)
					{
						String sVal = (String) outxmlList.get(i);
						Document docOutput = XMLHandler.createDocument(sVal);
						Element outxml = docOutput.getDocumentElement();
						configuration.setDynamicValue(WebServiceActions
								.cleanupName(outxml.getLocalName()),
								new VariantData(docOutput), false);
					}
				} catch (Exception e) {
					ConsoleLogger.error(e);
				}

			}
		} catch (DataConversionException e) {
			ConsoleLogger.error(e);
		}
		// Returns true in every case; all failures are only logged.
		return true;

	}

	/**
	 * No setup is done; reports success.
	 */
	public boolean initialize(IActionConfiguration configuration) {
		return true;
	}

	/**
	 * Shows no dialog and ignores the parent window; it only runs generate on the given
	 * configuration.
	 */
	public void showGenerationDialog(Window parentWindow,
			IActionConfiguration configuration) {
		generate(configuration);
	}

}
