/*
 * Drives a three-page wizard that configures a web service action: a connection page (WSDL URL,
 * base URL, credential alias, encoding, timeout, destination and buffering settings), a port page
 * and an operation page. The Next button on the first page asks the server's XmlProxy servlet for
 * the service description, which comes back as a Base64 string holding a serialized SoapService.
 * Later pages fill their lists from that shared soapService object. Finish copies every field into
 * the WebServiceAction and makes a second proxy call whose example XML becomes the action's input
 * and output contexts. createLayoutObjects must run before setAction or any layout call, because
 * it creates the components and the three page panels they read.
 */
package com.sap.xmii.xacute.actions.webservice;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.webservice.SoapPort;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.executables.actions.common.DataBufferingPanel;
import com.sap.xmii.bls.executables.actions.common.DestinationServicePanel;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.BackNextCancelFinishPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Raw JComboBox, JList, ArrayList and List types are used throughout, so the unchecked and
 * rawtypes warnings are suppressed for the whole class.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WebServiceActionDialog extends AbstractActionDialog {

    // Returns the same buffering panel that layoutFirstPanel places on the first page, so callers
    // of this method and the layout code share one instance.
    protected JPanel getDataBufferingPanel() {
        return bufferingPanel;
    }

    // Only the buffering panel is switched; the other fields on the first page keep their own
    // enabled state.
    public void setPanelEnabled(boolean val) {
        bufferingPanel.setEnabled(val);
    }

    // -- Declaration section -- //

    private DataBufferingPanel bufferingPanel;
    // Holds the keystore and certificate names that performOK stores and setAction restores under
    // the "KeystoreName" and "CertificateName" keys.
    private DestinationServicePanel destinationPanel;
    private JButton firstDirectionLabel;
    private JTextField urlField;
    private JTextField wsdlBaseField;
    private JComboBox credentialAliasBox;
    private com.sap.xmii.xacute.editors.shared.components.JNumericTextField responseTimeoutField;
    private JButton secondDirectionLabel;
    private JButton thirdDirectionLabel;
    private JList portList, operationList;
    private WebServiceListModel portListModel, operationListModel;
    // Index into panelArray of the page on screen: 0 for connection, 1 for ports, 2 for
    // operations; nextPanel and backPanel keep it within 0..2.
    private int currentPanel;
    private JPanel[] panelArray;
    // Set by LoadSoapService and read by LoadPorts, LoadOperations and performOK; it stays null
    // until a load succeeds and is reset to null when a load fails or the dialog is disposed.
    private ISoapService soapService;
    private BackNextCancelFinishPanel bottomPanel;
    private JComboBox encodingBox;

    // -- Constructor -- //

    public WebServiceActionDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public WebServiceActionDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    @Override
    public void prepareDialog() {
        setSize(500, 600);
        setTitle(localizer.getLabel("XTIT_WEB_SERVICE_WIZARD"));
    }

    // -- Methods -- //

    public static final String[] DEFAULT_ENCODING_LIST = new String[]
            {
                    "UTF-8",
                    "UTF-16LE",
                    "UTF-16",
                    "UCS-2",
                    "UNICODE",
                    "UTF-16BE",
                    "windows-1252",
                    "UTF-7",
                    "US-ASCII",
                    "US",
                    "ASCII"
            };

    public void createLayoutObjects() {

        // Create all components here
        bufferingPanel = new DataBufferingPanel(Workbench.getLocalizer());

        // The combo lists the fixed names in DEFAULT_ENCODING_LIST; the selected name is sent as
        // the proxy's Encoding parameter and stored on the action.
        encodingBox = new JComboBox(DEFAULT_ENCODING_LIST);

        // Each page header is a disabled, cyan, centered button holding bold HTML text, so a click
        // on it does nothing.
        firstDirectionLabel = new JButton("<HTML><B>" + localizer.getLabel("XFLD_ENTER_A_URL") + "</B></HTML");
        firstDirectionLabel.setEnabled(false);
        firstDirectionLabel.setBackground(Color.cyan);
        firstDirectionLabel.setHorizontalAlignment(JButton.CENTER);

        secondDirectionLabel = new JButton("<HTML><B>" + localizer.getLabel("XFLD_SELECT_PORT_FROM_LIST") + "</B></HTML");
        secondDirectionLabel.setEnabled(false);
        secondDirectionLabel.setBackground(Color.cyan);
        secondDirectionLabel.setHorizontalAlignment(JButton.CENTER);

        thirdDirectionLabel = new JButton("<HTML><B>" + localizer.getLabel("XFLD_SELECT_OPER_FROM_LIST") + "</B></HTML");
        thirdDirectionLabel.setEnabled(false);
        thirdDirectionLabel.setBackground(Color.cyan);
        thirdDirectionLabel.setHorizontalAlignment(JButton.CENTER);

        urlField = new WorkbenchTextField(20);
        wsdlBaseField = new WorkbenchTextField(20);

        responseTimeoutField = new com.sap.xmii.xacute.editors.shared.components.JNumericTextField(0.0, 6, 10, false);

        portListModel = new WebServiceListModel();
        portList = new JList(portListModel);

        operationListModel = new WebServiceListModel();
        operationList = new JList(operationListModel);

        bottomPanel = new BackNextCancelFinishPanel(this);

        credentialAliasBox = new JComboBox();
        // The alias combo must be filled before panelArray is built, because
        // addToAuthenticationPanel places this combo while the first page is laid out.
        populateCredentialAlias(credentialAliasBox);

        destinationPanel = new DestinationServicePanel();

        // All three pages are built once here, so every component they add must already exist;
        // later navigation only swaps which prebuilt panel layoutMainPanel shows.
        panelArray = new JPanel[]
                {
                        layoutFirstPanel(), layoutSecondPanel(),
                        layoutThirdPanel()
                }; // 3 panels for workFlow of web service wizard.
        currentPanel = 0;

        // Each insert, removal or attribute change in the URL field enables Next only while the
        // text is non-empty, so an empty URL blocks leaving the first page until layoutMainPanel
        // resets the buttons.
        urlField.getDocument().addDocumentListener(new DocumentListener() {
            private void update(final DocumentEvent e) {
                bottomPanel.setNextButtonEnabled(!StringUtil.isNullOrEmpty(urlField.getText()));
            }

            public void changedUpdate(final DocumentEvent e) {
                update(e);
            }

            public void insertUpdate(final DocumentEvent e) {
                update(e);
            }

            public void removeUpdate(final DocumentEvent e) {
                update(e);
            }
        });

    }

    // Laying out main panel.

    public void layoutMainPanel() {
        // Clears the content pane so that only the current page and the button bar remain; without
        // this each navigation step would stack another page on the dialog.
        getContentPane().removeAll();
        getContentPane().repaint();
        getContentPane().validate();

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();

        e.gridwidth = 2;
        e.gridy = 0;
        e.weightx = 1;
        e.weighty = 0.9;
        e.fill = GridBagConstraints.BOTH;

        // The current page takes row 0 across both columns and gets 0.9 of the vertical weight, so
        // it grows with the dialog.
        getContentPane().add(panelArray[currentPanel], e);

        e.gridwidth = 1;
        e.gridy++;
        e.weightx = 1;
        e.weighty = .1;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;

        // The button bar sits in row 1 with 0.1 weight, keeps its preferred size and is anchored
        // to the trailing edge.
        getContentPane().add(bottomPanel, e);

        getContentPane().repaint();
        getContentPane().validate();
        // Button states are recomputed from currentPanel after each relayout, which also overrides
        // whatever the URL listener last set on Next.
        enableBottomPanel();
    }

    // Advances the shared constraints d by one row before adding the alias label and combo, and
    // returns the same panel, so the caller's next row follows the alias row; an override must
    // keep that gridy contract.
    protected JPanel addToAuthenticationPanel(JPanel authenticationPanel, GridBagConstraints d) {

        d.gridy++;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        authenticationPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), d);
        d.weightx = 0.9;
        d.fill = GridBagConstraints.HORIZONTAL;
        authenticationPanel.add(credentialAliasBox, d);

        return authenticationPanel;
    }

    // -- Panel layout functions -- //

    // Layout URL and connection panel
    public JPanel layoutFirstPanel() {

        // Rows from top: header (0), URL label and field (1), optional authentication group (2),
        // connection group (3), destination panel (4), buffering panel (5); each later row reuses
        // c after changing only the fields it needs.
        JPanel firstPanel = new GroupPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // First Direction Label
        c.gridy = 0;
        c.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;
        c.gridwidth = 2;
        c.weightx = .1;
        c.weighty = .1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;

        firstPanel.add(firstDirectionLabel, c);

        // URL Field

        c.gridy++;
        c.gridwidth = 1;

        firstPanel.add(localizer.getJLabel("XFLD_URL", urlField), c);
        c.weightx = .9;
        c.weighty = .1;
        c.fill = GridBagConstraints.HORIZONTAL;

        firstPanel.add(urlField, c);

        JPanel authenticationPanel = new GroupPanel(new GridBagLayout());
        authenticationPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_AUTH_INFO_OPTIONAL")));

        GridBagConstraints d = new GridBagConstraints();

        d.anchor = GridBagConstraints.LINE_START;
        d.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;

        // WSDL Base Fields

        d.gridy = 0;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        authenticationPanel.add(localizer.getJLabel("XFLD_WSDL_BASE", wsdlBaseField), d);
        d.weightx = 0.9;
        d.fill = GridBagConstraints.HORIZONTAL;
        authenticationPanel.add(wsdlBaseField, d);

        // After this call d.gridy is 1, so the encoding row added next lands in row 2 of the
        // authentication group.
        authenticationPanel = addToAuthenticationPanel(authenticationPanel, d);

        d.gridy++;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        authenticationPanel.add(localizer.getJLabel("XFLD_ENCODING", encodingBox), d);
        d.weightx = 0.9;
        d.fill = GridBagConstraints.HORIZONTAL;
        authenticationPanel.add(encodingBox, d);

        c.gridy++;
        c.weightx = 1.;
        c.weighty = .4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        firstPanel.add(authenticationPanel, c);

        JPanel connectionPanel = new GroupPanel(new GridBagLayout());
        connectionPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_CONNECTION_DETAILS")));

        d = new GridBagConstraints();

        d.anchor = GridBagConstraints.LINE_START;
        d.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;

        // Response timeout field

        d.gridy = 0;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_START;
        connectionPanel.add(localizer.getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", responseTimeoutField), d);
        d.weightx = 0.9;
        d.fill = GridBagConstraints.NONE;
        connectionPanel.add(responseTimeoutField, d);

        c.gridy++;
        c.weightx = 1.;
        c.weighty = .4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        firstPanel.add(connectionPanel, c);

        c.gridy++;
        c.weightx = 1.;
        c.weighty = .4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        firstPanel.add(destinationPanel, c);

        c.gridy++;
        c.weighty = .3;
        c.fill = GridBagConstraints.BOTH;
        // The buffering panel gets 0.3 vertical weight and keeps the two-column span and full fill
        // set on the rows above.
        firstPanel.add(getDataBufferingPanel(), c);

        return firstPanel;
    }

    // Layout Port Panel

    public JPanel layoutSecondPanel() {
        // Page two: header in row 0, "Ports" label in row 1, then the scrollable port list in row
        // 2 filling the remaining space.
        JPanel secondPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;
        c.gridwidth = 2;
        c.weightx = 0.;
        c.weightx = 1.;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;

        secondPanel.add(secondDirectionLabel, c);

        // Port List label
        c.gridy++;
        c.gridwidth = 1;
        secondPanel.add(localizer.getJLabel("XFLD_PORTS", portList), c);
        c.gridy++;
        c.weightx = 1.;
        c.weighty = .1;
        c.fill = GridBagConstraints.BOTH;
        // The list is wrapped in a scroll pane so that a long port list scrolls instead of
        // stretching the dialog.
        secondPanel.add(new WorkbenchScrollPane(portList), c);

        return secondPanel;
    }

    // Layout Operation Panel

    public JPanel layoutThirdPanel() {
        // Page three repeats the port page layout for operations, but the list row takes full
        // vertical weight (1.0 instead of 0.1).
        JPanel thirdPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = com.sap.xmii.xacute.actions.shared.ActionUtilities.standardSquareInsets;
        c.gridwidth = 2;
        c.weightx = 0.;
        c.weightx = 1.;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;

        thirdPanel.add(thirdDirectionLabel, c);
        c.gridy++;
        c.gridwidth = 1;
        thirdPanel.add(localizer.getJLabel("XFLD_OPERATIONS", operationList), c);
        c.gridy++;
        c.weightx = 1.;
        c.weighty = 1.;
        c.fill = GridBagConstraints.BOTH;
        thirdPanel.add(new WorkbenchScrollPane(operationList), c);

        return thirdPanel;
    }

    // Copies buffering, URL, alias, timeout, encoding and destination values into the action in
    // that order; a timeout text that parseInt cannot read throws before the later setters run,
    // leaving the earlier values already stored.
    public boolean performOK() {
        ((WebServiceAction) getAction()).setDaysRetention(bufferingPanel.getDaysRetention());
        ((WebServiceAction) getAction()).setMaxRetryCount(bufferingPanel.getMaxRetryCount());
        ((WebServiceAction) getAction()).setRetryInterval(bufferingPanel.getRetryInterval());
        ((WebServiceAction) getAction()).setProcessingType(bufferingPanel.getProcessingMode());

        ((WebServiceAction) getAction()).setWSDLBaseUrl(wsdlBaseField.getText());
        ((WebServiceAction) getAction()).setWSDLUrl(urlField.getText());
        ((WebServiceAction) getAction()).Set(getTransaction(), "CredentialAlias", credentialAliasBox.getSelectedItem());
        ((WebServiceAction) getAction()).setTimeout(Integer.parseInt(responseTimeoutField.getText()));

        // A null selection is passed through to setEncoding unchanged.
        String encoding = (String) encodingBox.getSelectedItem();
        ((WebServiceAction) getAction()).setEncoding(encoding);

        ((WebServiceAction) getAction()).Set(getTransaction(), "CertificateName", (destinationPanel.getCertificateName()));
        ((WebServiceAction) getAction()).Set(getTransaction(), "KeystoreName", (destinationPanel.getKeystoreName()));
        ((WebServiceAction) getAction()).setWSDL(new com.sap.lhcommon.xml.XMLDataType(soapService.getWSDL()));
        ((WebServiceAction) getAction()).setOperation(operationListModel.getName(operationList.getSelectedIndex()));

        // A failure in the service setup or the example XML request is only reported in a dialog;
        // the method still returns true, so Finish closes the dialog either way.
        try
        {
            ((WebServiceAction) getAction()).setSoapService(soapService);
            // clearContext is true, so the action's inputs and outputs are reset first; after a
            // failure they stay empty or hold only the inputs, depending on which half failed.
            loadExampleXML(((WebServiceAction) getAction()), true);
        } catch (Exception ex)
        {
            com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane.showErrorDialog(
                    WebServiceActionDialog.this,
                    localizer.getError("SOAP_SERVICE_ERROR") + ": " + ex.getMessage());
        }

        return true;
    }

    public void dispose() {
        super.dispose();

        // Drops the reference to the loaded service once the window has been disposed.
        this.soapService = null;
    }

    public void setAction(Object obj) {

        // The buffering fields come from the passed object, while the remaining fields are read
        // back through getAction(); with a null argument only the buffering panel is left
        // untouched.
        if (obj != null) {

            bufferingPanel.setDaysRetention(((WebServiceAction) obj).getDaysRetention());
            bufferingPanel.setMaxRetryCount(((WebServiceAction) obj).getMaxRetryCount());
            bufferingPanel.setRetryInterval(((WebServiceAction) obj).getRetryInterval());
            bufferingPanel.setProcessingMode(((WebServiceAction) obj).getProcessingType());
        }
        // Restore the fields from what was previously saved in the action.
        urlField.setText(((WebServiceAction) getAction()).getWSDLUrl());
        wsdlBaseField.setText(((WebServiceAction) getAction()).getWSDLBaseUrl());
        // setSelectedItem with a value that is not in the combo leaves the selection as it was,
        // which is none after populateCredentialAlias.
        credentialAliasBox.setSelectedItem(((WebServiceAction) getAction()).Get(getTransaction(), "CredentialAlias"));
        responseTimeoutField.setText(((WebServiceAction) getAction()).getTimeout());
        encodingBox.setSelectedItem(((WebServiceAction) getAction()).getEncoding());
        destinationPanel.setKeystoreName((String)
                ((WebServiceAction) getAction()).Get(getTransaction(), "KeystoreName"));
        destinationPanel.setCertificateName(((String)
                ((WebServiceAction) getAction()).Get(getTransaction(), "CertificateName")));

        // Reopening always starts on the connection page, whatever page was shown before.
        currentPanel = 0;
        layoutMainPanel();
        enableBottomPanel();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // IDs 10, 11 and 12 are compared against the event's ID after the base class has handled
        // the event.
        if (e.getID() == 10) {
            // Back
            backPanel();
        } else if (e.getID() == 11) {
            // Next
            nextPanel();
        } else if (e.getID() == 12) {
            // Finish
            performOK();
            // dispose runs right after performOK regardless of its outcome.
            dispose();
        }
    }

    // --------- private section -- //

    private void nextPanel() {

        boolean saveOk = true;

        // On the operation page Next is ignored; Finish is the only way forward.
        if (currentPanel >= 2) {
            return;
        } // Cannot go Next from the last panel
        if (currentPanel == 0) {
            // The service is reloaded when none is loaded or when the URL, base URL or alias
            // differ from the values saved in the action. Those saved values change only in
            // performOK, so a new URL is fetched again on every Next until Finish stores it.
            if (
                    soapService == null ||
                    !urlField.getText().equals(((WebServiceAction) getAction()).getWSDLUrl()) ||
                            !wsdlBaseField.getText().equals(((WebServiceAction) getAction()).getWSDLBaseUrl()) ||
                            !(credentialAliasBox.getSelectedItem()).equals(
                                    ((WebServiceAction) getAction()).Get(getTransaction(), "CredentialAlias"))) {
                LoadSoapService();
            }
            // If the load failed, soapService is null and LoadPorts returns false, so the wizard
            // stays on the first page after the error dialog.
            saveOk = LoadPorts();
        }
        if (currentPanel == 1) {
            saveOk = LoadOperations();
        }

        // currentPanel only advances when the load for the page being left succeeded.
        if (saveOk) {
            currentPanel++;

            layoutMainPanel();

            enableBottomPanel();
        } // Go Next if all the entered information is valid
    }

    private void backPanel() {
        if (currentPanel <= 0) {
            return;
        } // cannot go back from the first panel
        // Going back keeps the list contents and selections, so the next Next rebuilds them from
        // the current soapService.
        currentPanel--;

        layoutMainPanel();
    }

    private void enableBottomPanel() {
        // Page 0 allows only Next, page 2 allows Back and Finish, and page 1 allows Back and Next.
        if (currentPanel == 0) {
            bottomPanel.setBackButtonEnabled(false);
            bottomPanel.setNextButtonEnabled(true);
            bottomPanel.setFinishButtonEnabled(false);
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

    public boolean LoadPorts() {

        if (soapService == null) {
            ConsoleLogger.debug("SOAP Service is null");
            return false;
        }
        // The port collection is copied into a new list because setList keeps the list it is
        // given.
        portListModel.setList(new ArrayList(soapService.getPorts()));
        // A single port is preselected so the user can go straight to Next.
        if (portListModel.getSize() == 1) {
            // If the size of port is 1, select the port automatically.
            portList.setSelectedIndex(0);
        }

        return true;
    }

    public boolean LoadOperations() {

        if (soapService == null) {
            ConsoleLogger.debug("SOAP Service is null");
            return false;
        }
        // Asks the service for the operations of the selected port by name; with no selection the
        // name passed is an empty string.
        operationListModel.setList(new ArrayList(soapService.getOperationsForPort(
                portListModel.getName(portList.getSelectedIndex()))));

        if (operationListModel.getSize() == 1) {
            // If there is only one operation, select it automatically.
            operationList.setSelectedIndex(0);
        }
        return true;
    }

    public void LoadSoapService() {


        try {
            // The effective WSDL URL is built from the base and URL fields by
            // WebServiceAction.getTargetURL, the same helper loadExampleXML uses.
            String wsdlUrl = WebServiceAction.getTargetURL(wsdlBaseField.getText(),
                    urlField.getText());
            String credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
            String encoding = (String) encodingBox.getSelectedItem();

            // The timeout is parsed inside the try, so non-numeric text ends in the error dialog
            // below and clears soapService.
            int timeout = Integer.parseInt(responseTimeoutField.getText());

            Document doc = null;
            // When the target URL is empty no request is made, and soapService keeps whatever
            // value it had before.
            if (!wsdlUrl.equals("")) {
                // The URL is rewritten against the server connection before it is handed to the
                // proxy as SourceURL.
                wsdlUrl = WorkbenchUtils.convertFromServerURL(wsdlUrl, HostConnection.getServiceConnection());

                String sProxyURL = HostConnection.getInstance().getBaseURL() + "XmlProxy";
                StringBuffer sParams = new StringBuffer();
                LHUtilFunctions.appendQueryParam(sParams, "Mode", "SoapServlet");
                LHUtilFunctions.appendQueryParam(sParams, "SourceURL", wsdlUrl);
                LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", (credentialAlias));
                // The field holds seconds and the proxy gets milliseconds: an entry of 30 is sent
                // as "30000".
                LHUtilFunctions.appendQueryParam(sParams, "Timeout", new Integer((timeout * 1000)).toString());
                LHUtilFunctions.appendQueryParam(sParams, "Content-Type", "text/xml");

                // Encoding is sent only when a non-empty name is selected.
                if (encoding != null && encoding.length() > 0) {
                    LHUtilFunctions.appendQueryParam(sParams, "Encoding", encoding);
                }

                // The parameters are posted to the "XmlProxy" service on the current server
                // connection, and the response text is parsed into a DOM document.
                String ret = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "XmlProxy",
                        sParams.toString());
                Document result = ClientCatalogUtilities.convert(ret);

                // The second Row of the returned rowset carries the Value element holding the
                // Base64 text of the serialized service.
                Element row = (Element) com.sap.lhcommon.xml.XMLHandler.selectSingleNode(result.getDocumentElement(), "/Rowsets/Rowset/Row[2]");
                Object rowValue = com.sap.lhcommon.xml.XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");

                byte[] bSS = com.sap.lhcommon.util.Base64Util.decode(String.valueOf (rowValue));
                // The decoded bytes are deserialized and cast to SoapService; any failure in this
                // chain, including a missing row or a failed cast, lands in the Throwable handler.
                soapService = (SoapService) com.sap.lhcommon.util.Utils.getSerializedObject(bSS);
            }

		} catch (Throwable e) {
			// Every error in the load is reported with the message of the caught throwable and
			// leaves soapService null, which LoadPorts then treats as a failed step.
			com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane.showErrorDialog(
					WebServiceActionDialog.this,
					localizer.getError("SOAP_SERVICE_ERROR") + ": "
							+ e.getMessage());
            soapService = null;
            return;
        }
        return;
    }

    // List model for the port and operation lists; it holds a raw list of SoapPort or
    // SoapOperation objects and shows each one by its name.
    public class WebServiceListModel extends AbstractListModel {

        ArrayList values;

        public WebServiceListModel() {
            values = new ArrayList();
        }

        public WebServiceListModel(ArrayList target) {
            values = target;
        }

        /**
         * Keeps the caller's list without copying, so callers pass a fresh ArrayList, and then
         * tells the JList that its contents changed.
         */
        public void setList(ArrayList target) {
            values = target;
            fireContentsChanged(this, 0, values.size());
        }

        public void displayContents() {
            int n = values.size();

            for (int i = 0; i < n; i++) {
                ConsoleLogger.debug("i: " + getElementAt(i));
            }
        }

        public int getSize() {
            return values.size();
        }

        public Object getElementAt(int index) {
            return getName(index);
        }

        /**
         * A negative index, as returned by getSelectedIndex when nothing is selected, gives an
         * empty name instead of an index error.
         */
        public String getName(int index) {
            if (index < 0) {
                return "";
            }

            Object returnObject = values.get(index);
            // The name comes from ActionUtilities.getObject with "getName", and String.valueOf
            // turns a null result into the text "null".
            String name = String.valueOf (com.sap.xmii.xacute.actions.shared.ActionUtilities.getObject(returnObject, "getName"));
            return name;
        }

        /**
         * The casts assume the model was filled with ports or operations respectively; any other
         * element type throws ClassCastException.
         */
        public SoapPort getPort(int index) {
            return ((SoapPort) values.get(index));
        }

        public SoapOperation getOperation(int index) {
            return ((SoapOperation) values.get(index));
        }

    }

    protected void populateCredentialAlias(JComboBox combo) {
        try
        {
            // A blank first entry lets the user choose no alias.
            combo.addItem("");

            String[] alias = ClientCatalogUtilities.getCredentialAliasList(
                    HostConnection.getServiceConnection(),
                    CredentialType.BLS);

            for (int i = 0; i < alias.length; i++)
            {
                combo.addItem(alias[i]);
            }
            // Nothing starts selected; setAction later selects the alias saved on the action. If
            // the alias lookup throws, the error is logged and the combo keeps only the entries
            // added so far.
            combo.setSelectedIndex(-1);
        } catch (Exception e)
        {
            ConsoleLogger.error("Unable to populate credential alias names", e);
        }
    }

    // this function builds the inputs and outputs to the web service
    // begin sample xml generation methods

    private void loadExampleXML(WebServiceAction action, boolean clearContext) throws Exception {
        // With clearContext true the old inputs and outputs are replaced by empty contexts before
        // the request, so stale parameters never survive a failed request.
        if (clearContext)
        {
            action.setInputs(new Context());
            action.setOutputs(new Context());
        }

        String wsdlUrl = WebServiceAction.getTargetURL(wsdlBaseField.getText(), urlField.getText());
        String credentialAlias = String.valueOf (credentialAliasBox.getSelectedItem());
        String encoding = (String) encodingBox.getSelectedItem();

        // The same URL, alias, encoding and millisecond timeout rules as in LoadSoapService apply,
        // but a parse failure here propagates to performOK.
        int timeout = Integer.parseInt(responseTimeoutField.getText());
        String operation = action.getOperation();
        List inxmlList =  null;


        String sProxyURL = HostConnection.getInstance().getBaseURL() + "XmlProxy";
        StringBuffer sParams = new StringBuffer();
        // Mode "ExampleXML" together with the chosen operation asks the proxy for sample request
        // and response elements instead of the service description.
        LHUtilFunctions.appendQueryParam(sParams, "Operation", operation);
        LHUtilFunctions.appendQueryParam(sParams, "Mode", "ExampleXML");
        LHUtilFunctions.appendQueryParam(sParams, "SourceURL", wsdlUrl);
        LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", (credentialAlias));
        LHUtilFunctions.appendQueryParam(sParams, "Timeout", new Integer((timeout * 1000)).toString());
        LHUtilFunctions.appendQueryParam(sParams, "Content-Type", "text/xml");

        if (encoding != null && encoding.length() > 0) {
            LHUtilFunctions.appendQueryParam(sParams, "Encoding", encoding);
        }

        String ret = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "XmlProxy",
                sParams.toString());
        Document result = ClientCatalogUtilities.convert(ret);


        try {
            Context inputs = new Context();
            // Row 2 holds the Base64 serialized list of input elements, and Row 3 (read below)
            // holds the output elements.
            Element eInputRow = (Element) com.sap.lhcommon.xml.XMLHandler.selectSingleNode(result.getDocumentElement(), "/Rowsets/Rowset/Row[2]");
            Object inputRowValue = com.sap.lhcommon.xml.XMLHandler.getChildElementValueByTagNameWithNull(eInputRow, "Value");
            byte[] inputList = com.sap.lhcommon.util.Base64Util.decode(String.valueOf(inputRowValue));
            inxmlList = (List) com.sap.lhcommon.util.Utils.getSerializedObject(inputList);

            int n = inxmlList.size();
            for (int i = 0; i < n; i++) {
                Element inxml = (Element) inxmlList.get(i);
                Document docInput = com.sap.lhcommon.xml.XMLHandler.createDocument();
                // Each element is imported deeply into its own new document and registered under
                // the cleaned-up local name, giving one context item per top-level element.
                docInput.appendChild(docInput.importNode(inxml, true));
                inputs.add(new com.sap.xmii.xacute.core.ContextItem(WebServiceAction.cleanupName((inxml.getLocalName())),
                        new com.sap.lhcommon.xml.XMLDataType(docInput)));

            }
            action.setInputs(inputs);
            inxmlList = null;
        } catch (Exception e) {
            ConsoleLogger.error(e);
            // The original exception is only logged; callers see a generic message, and the
            // outputs stay as the empty context set at the start.
            throw new Exception("Unable To Determine Inputs From WSDL");
        }

        List outxmlList = null;
        try {

            Context outputs = new Context();
            Element eOutputRow = (Element) com.sap.lhcommon.xml.XMLHandler.selectSingleNode(result.getDocumentElement(), "/Rowsets/Rowset/Row[3]");
            Object outputRowValue = com.sap.lhcommon.xml.XMLHandler.getChildElementValueByTagNameWithNull(eOutputRow, "Value");
            byte[] outputList = Base64Util.decode(String.valueOf(outputRowValue));
            outxmlList = (List) Utils.getSerializedObject(outputList);

            // A null deserialized output list is turned into an exception so that it reaches the
            // same handler as other output failures.
            if (outxmlList == null) {
                throw new Exception("Could not determine output XML.");
            }
            int n = outxmlList.size();
            for (int i = 0; i < n; i++) {
                Element outxml = (Element) outxmlList.get(i);
                Document docOutput = XMLHandler.createDocument();
                docOutput.appendChild(docOutput.importNode(outxml, true));

                com.sap.lhcommon.xml.XMLDataType output = new com.sap.lhcommon.xml.XMLDataType(docOutput);
                outputs.add(new com.sap.xmii.xacute.core.ContextItem(WebServiceAction.cleanupName(outxml.getLocalName()),
                        output));
            }
            action.setOutputs(outputs);

        } catch (Exception e) {
            ConsoleLogger.error(e);
            // Output failures are rethrown with one fixed message after logging, and the inputs
            // set earlier remain on the action.
            throw new Exception("Could not determine output XML.");
        }
    }

}
