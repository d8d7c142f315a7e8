package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DestinationServicePanel;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ODataServiceActionDialog
 * . User To configure each the attributes for the ODataService action.
 * . This class provides a means for the user to enter and retrieve the variables required from the ODataService action.
 * . Creates the GUI for a ODataService action.
 * . Uses sub panels to display logically group the GUI items.
 */
public class ODataServiceActionDialog extends DataBufferingDialog {
    /**
     * Available encoding options
     */
    public static final String[] DEFAULT_ENCODING_LIST =
            {
                    "UTF-8",        // Eight-bit UCS Transformation Format
                    "UTF-16LE",     // Sixteen-bit UCS Transformation Format, little-endian byte order
                    "UTF-16",       // Sixteen-bit UCS Transformation Format, byte order identified by an
                    // optional byte-order mark
                    "UCS-2",        // Sixteen-bit UCS Transformation Format
                    "UNICODE",      // Sixteen-bit UCS Transformation Format
                    "UTF-16BE",     // Sixteen-bit UCS Transformation Format, big-endian byte order
                            "windows-1252", // Windows Latin-1
                    "UTF-7",        // Seven-bit Unicode Transformation Format
                    "US-ASCII",     // Seven-bit ASCII, a.k.a. ISO646-US, a.k.a. the Basic Latin block of
                    // the Unicode character set
                    "US",           // Seven-bit ASCII, a.k.a. ISO646-US, a.k.a. the Basic Latin block of
                    // the Unicode character set
                    "ASCII",        // Seven-bit ASCII, a.k.a. ISO646-US, a.k.a. the Basic Latin block of
                    // the Unicode character set
            };

    /**
     * Available HTTP Methods
     */
    public static final String[] DEFAULT_HTTP_METHODS =
            {
                    "GET",          // gets whatever information is contained in the url
                    "POST",         // sends data to the server without the data being exposed in the url
                    "PUT",          // gets whatever information is passed to it and puts it at the url given
                    "DELETE"        // deletes the resource at the url given
            };

    /**
     * Available Response Options
     */
    public static final String[] RESPONSE_OPTIONS =
            {
                    "Response Header",          // get token from header
                    "Cookie"         // get token from cookie
            };

    private static final long serialVersionUID = 1L;

    private JTextField urlAddressField;
    private JTextField baseUrlAddressField;
    private JTextField postDocumentField;
    private JComboBox httpMethodBox;
    private JComboBox encodingBox;
    private JComboBox odataServiceTypeBox;
    private JComboBox credentialAliasBox;
    private JTextField contentTypeField;
    private JNumericTextField responseTimeoutField;
    private JCheckBox xsrfCheck;
    private JTextField requestUrlParam;
    private JComboBox responseOption;
    private JTextField responseTokenName;
    private JCheckBox useDestinationServiceBox;
    private JCheckBox isPostPI;
    private DestinationServicePanel keyStorePanel;

    /**
     * Constructor
     */
    public ODataServiceActionDialog() {
        super(650, 850, "XTIT_ODATA_SERVICE_CONFIG");
        this.urlAddressField = new WorkbenchTextField(10);
        this.baseUrlAddressField = new WorkbenchTextField(10);
        this.postDocumentField = new WorkbenchTextField(10);
        this.httpMethodBox = new JComboBox<String>(ODataServiceActionDialog.DEFAULT_HTTP_METHODS);
        this.odataServiceTypeBox = new WorkbenchComboBox();
        populateODataServiceType();
        this.encodingBox = new JComboBox<String>(DEFAULT_ENCODING_LIST);
        this.credentialAliasBox = new JComboBox<String>();
        this.xsrfCheck = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_DO_XSRF_CHECK"));
        this.requestUrlParam = new WorkbenchTextField(10);
        this.responseOption = new JComboBox<String>(RESPONSE_OPTIONS);
        this.responseTokenName = new WorkbenchTextField(10);
        this.contentTypeField = new WorkbenchTextField(10);

        this.responseTimeoutField = new JNumericTextField(5);
        keyStorePanel = new DestinationServicePanel();
        useDestinationServiceBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_DEST_SERVICE"));
        isPostPI = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_POST_TO_PI"));

        // The service type box starts on MII_SERVICE, the first item added, so the options that
        // only apply to OTHER start disabled. The listener is attached afterwards, so this initial
        // state has to be set by hand.
        handleServiceTypeOptionFields(false);

        // JComboBox sends a DESELECTED event for the old item and then a SELECTED event for the
        // new one. Both run this branch, so the fields end up matching whichever event comes last,
        // which is the new selection.
        this.odataServiceTypeBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // if the item selected is "Other", enable input fields for different parameters
                if (e.getItem().equals(ODataServiceTypes.OTHER)) {
                    // The XSRF check, request URL parameter, response option and token name are
                    // editable only for OTHER.
                    handleServiceTypeOptionFields(true);
                } else {
                    handleServiceTypeOptionFields(false);
                }
            }
        });
    }

    /**
     * The layoutMainPanel
     * This method creates the main panels and fields for the Dialog.
     * Panels are logically grouped sections of the Dialog.
     */
    public void layoutMainPanel() {
        // Main panel.
        JPanel mainPanel = new GroupPanel(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().
                getLabel("XGRP_ODATA_SERVICE_DETAILS")));
        // Create constraints
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;

        // Create a panel with the line for the Endpoint.
        c.weightx = 0.1;
        // Each row has a label with little horizontal weight, anchored left and not stretched,
        // followed by the field with full weight that fills the row horizontally.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_URL", this.urlAddressField, 'U'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.urlAddressField, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for the BaseUrl.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_BASE_URL", this.baseUrlAddressField, 'B'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.baseUrlAddressField, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for the body document.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_POST_DOCUMENT", this.postDocumentField, 'D'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.postDocumentField, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for the selecting the HTTP method.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_HTTP_METHODS", this.httpMethodBox, 'M'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.httpMethodBox, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for specifying the Content Type.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CONTENT_TYPE", this.contentTypeField, 'C'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.contentTypeField, c);

        // Increment the grid location in the y direction.
        c.gridy++;
        // Create a panel with the line for specifying the Encoding.
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ENCODING", this.encodingBox, 'E'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.encodingBox, c);

        // Increment the grid location in the y direction.
        c.gridy++;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;

        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", this.responseTimeoutField, 'T'), c);

        // The timeout field is anchored left without fill, so it keeps its five-column width
        // instead of stretching like the text fields.
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(this.responseTimeoutField, c);

        // Increment the grid location in the y direction.
        c.gridy++;
        // The checkboxes sit alone in their row with full weight and no fill, so they stay at
        // their natural size on the left.
        c.weightx = 1.0;

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(this.useDestinationServiceBox, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // weightx stays 1.0 from the previous row, since GridBagConstraints is reused and only the
        // fields changed here are reset.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(this.isPostPI, c);

        // Increment the grid location in the y direction.
        c.gridy++;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ODATA_SERVICE_TYPE", this.odataServiceTypeBox, 'O'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.odataServiceTypeBox, c);

        c.gridy++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(this.xsrfCheck, c);

        // Increment the grid location in the y direction.
        c.gridy++;
        // Create a panel with the line for specifying the request url param.
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_REQUEST_URL_PARAM", this.requestUrlParam, 'R'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.requestUrlParam, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for specifying the response option.
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_OPTION", this.responseOption, 'S'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.responseOption, c);

        // Increment the grid location in the y direction.
        c.gridy++;

        // Create a panel with the line for specifying the response token.
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TOKEN", this.responseTokenName, 'K'), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        mainPanel.add(this.responseTokenName, c);

        // Add the panels into another container with a grid bag layout.
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();

        // Add the data buffering panel.
        d.gridy = 0;
        // The vertical weights of 0.2, 0.5, 0.1 and 0.1 share extra height, giving the main
        // details panel the largest part when the dialog grows.
        d.weighty = 0.2;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.getDataBufferingPanel(), d);

        // Add the main panel.
        d.gridy++;
        d.weightx = 1.0;
        d.weighty = 0.5;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(mainPanel, d);

        // Add the basic auth panel.
        d.gridy++;
        d.weightx = 1.0;
        d.weighty = 0.1;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(createBasicAuthPanel(), d);

        // Add the keystore panel.
        d.gridy++;
        d.weightx = 1.0;
        d.weighty = 0.1;
        d.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(this.keyStorePanel, d);

        // Finally, the OK and Cancel buttons.
        d.gridy++;
        d.weightx = 1.0;
        d.weighty = 0.1;
        // The button row is not stretched and is anchored to the bottom right corner. The
        // constraints are passed to the base class, which adds the panel.
        d.anchor = GridBagConstraints.SOUTHEAST;
        d.fill = GridBagConstraints.NONE;
        DataBufferingDialog.createOKCancelPanel(this, d);
    }

    /**
     * @return JPanel
     * create basic auth panel
     */
    private JPanel createBasicAuthPanel() {
        JPanel basicAuthTypePanel = new JPanel();
        basicAuthTypePanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().
                getLabel("XGRP_BASIC_AUTH_TYPE")));
        basicAuthTypePanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        // Row numbering here starts at 1 instead of 0. In a panel with a single row this only
        // shifts the grid index and does not change the layout.
        c.gridy++;

        // Create a panel with the line for specifying the Credential Alias
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        basicAuthTypePanel.add(Workbench.getLocalizer().getJLabel("XFLD_CREDENTIAL_ALIAS", this.credentialAliasBox),
                c);

        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        basicAuthTypePanel.add(this.credentialAliasBox, c);
        return basicAuthTypePanel;
    }

    /**
     * The load()
     * . This method lays out the dialog and fills the fields with the values from the configuration
     * . defined by the base class.
     */
    @Override
    protected void load() {
        super.load();
        // The layout is built inside load(), after the base class load and before the fields are
        // filled. Values are set on components that are already in the content pane.
        layoutMainPanel();

        try {
            IActionConfiguration config = this.getConfiguration();
            // The alias list is filled before the stored alias is selected further down. Selecting
            // first would find no matching entry.
            DialogUtil.populateCredentialAlias(this.credentialAliasBox);

            this.urlAddressField.setText((config.getStaticInput("URL")).stringValue());
            this.baseUrlAddressField.setText((config.getStaticInput("BaseURL")).stringValue());
            // As with the alias, a stored method, encoding or response option that is not one of
            // the listed strings leaves the box on its current item. That is the first array entry
            // unless something else was selected.
            this.httpMethodBox.setSelectedItem((config.getStaticInput("Method")).stringValue());
            // Type is saved as the enum constant name, not the localized display text, so valueOf
            // can map it back to the constant the box holds.
            this.odataServiceTypeBox.setSelectedItem(ODataServiceTypes.valueOf((config.getStaticInput("Type")).stringValue()));

            // This is set explicitly because setSelectedItem only fires the listener when the
            // selection changes. If the stored type equals the current selection, no event arrives
            // and the fields would keep their constructor state.
            if (ODataServiceTypes.OTHER.name().equals(config.getStaticInput("Type").stringValue())) {
                // If the item selected is "Other", enable input fields for different parameters
                handleServiceTypeOptionFields(true);
            } else {
                handleServiceTypeOptionFields(false);
            }
            this.xsrfCheck.setSelected((config.getStaticInput("XSRFCheck")).booleanValue());
            this.requestUrlParam.setText((config.getStaticInput("RequestUrlParam")).stringValue());
            this.responseOption.setSelectedItem((config.getStaticInput("ResponseOption")).stringValue());
            this.responseTokenName.setText((config.getStaticInput("ResponseXSRFToken")).stringValue());
            this.encodingBox.setSelectedItem((config.getStaticInput("Encoding")).stringValue());
            this.contentTypeField.setText((config.getStaticInput("ContentType")).stringValue());
            this.responseTimeoutField.setText((config.getStaticInput("Timeout")).stringValue());
            this.postDocumentField.setText((config.getStaticInput("PostData")).stringValue());
            // On a non-editable JComboBox, setSelectedItem with a value that is not in the list
            // leaves the selection unchanged. A stored alias that is no longer available therefore
            // shows the current entry.
            this.credentialAliasBox.setSelectedItem(config.getStaticInput("CredentialAlias").stringValue());
            this.keyStorePanel.setKeystoreName(config.getStaticInput("KeystoreName").stringValue());
            this.keyStorePanel.setCertificateName(config.getStaticInput("CertificateName").stringValue());
            this.useDestinationServiceBox.setSelected((config.getStaticInput("UseDestinationService")).booleanValue());
            this.isPostPI.setSelected((config.getStaticInput("isPiPost")).booleanValue());

        } catch (DataConversionException ex) {
            ConsoleLogger.error(ex);
        }
    }

    /**
     * The saveData()
     * . This method stores all the values that were set by the configuration in variables.
     * . The variables are placed into the configuration defined by the base class.
     */
    @Override
    protected void saveData() {
        // The base class stores its own settings first. Below, each static input key written here
        // must match the key read in load(), or the value will not come back.
        super.saveData();

        try {
            IActionConfiguration config = this.getConfiguration();

            // Timeout is stored as an int read from the numeric field, whereas load() puts it back
            // through its string value.
            config.setStaticInput("Timeout", new VariantData(this.responseTimeoutField.getInt()));
            config.setStaticInput("URL", new VariantData(this.urlAddressField.getText()));
            config.setStaticInput("BaseURL", new VariantData(this.baseUrlAddressField.getText()));
            // The selected item is one of the listed strings, so Method, ResponseOption and
            // Encoding are saved as plain text that load() matches again by equality.
            config.setStaticInput("Method", new VariantData(this.httpMethodBox.getSelectedItem()));
            // The stored value is name(), not toString(), because toString() returns localized
            // text that would differ between locales and could not be read back with valueOf in
            // load().
            config.setStaticInput("Type", new VariantData((((ODataServiceTypes) this.odataServiceTypeBox.getSelectedItem()).name())));
            config.setStaticInput("XSRFCheck", new VariantData(this.xsrfCheck.isSelected()));
            config.setStaticInput("RequestUrlParam", new VariantData(this.requestUrlParam.getText()));
            config.setStaticInput("ResponseOption", new VariantData(this.responseOption.getSelectedItem()));
            config.setStaticInput("ResponseXSRFToken", new VariantData(this.responseTokenName.getText()));
            config.setStaticInput("Encoding", new VariantData(this.encodingBox.getSelectedItem()));
            config.setStaticInput("ContentType", new VariantData(this.contentTypeField.getText()));
            config.setStaticInput("PostData", new VariantData(this.postDocumentField.getText()));
            config.setStaticInput("CertificateName", new VariantData(this.keyStorePanel.getCertificateName()));
            config.setStaticInput("KeystoreName", new VariantData(this.keyStorePanel.getKeystoreName()));
            config.setStaticInput("UseDestinationService", new VariantData(this.useDestinationServiceBox.isSelected()));
            config.setStaticInput("isPiPost", new VariantData(this.isPostPI.isSelected()));

            String credentialAlias = null;
            // A selection at index 0 or no selection at all (index -1) leaves the alias null, so a
            // null value is stored instead of an empty string.
            if (this.credentialAliasBox.getSelectedIndex() > 0) {
                // index 0 is the empty entry
                credentialAlias = String.valueOf(this.credentialAliasBox.getSelectedItem());
            }
            // The alias is written last because it depends on the selected index and not only on
            // the selected item.
            config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));

        } catch (DataConversionException e) {
            ConsoleLogger.error(e);
        }
    }

    /**
     * enum for oData service types
     */
    public enum ODataServiceTypes {
        MII_SERVICE,
        NETWEAVER_GATEWAY_SERVICE,
        OTHER;

        /**
         * @return String
         * name of type
         */
        @Override
        public String toString() {
            // Only the display text is localized, using the constant name as the key. The
            // persisted form is always name().
            return Workbench.getLocalizer().getLocalizedString(this.name());
        }
    }

    /**
     * add oData service types to combo box
     */
    private void populateODataServiceType() {
        // The order of insertion is the display order. The first item added becomes the default
        // selection and the state that the constructor assumes for disabling the option fields.
        this.odataServiceTypeBox.addItem(ODataServiceTypes.MII_SERVICE);
        this.odataServiceTypeBox.addItem(ODataServiceTypes.NETWEAVER_GATEWAY_SERVICE);
        this.odataServiceTypeBox.addItem(ODataServiceTypes.OTHER);
    }

    /**
     * @param enable whether or not to enable the input fields
     * enables/disables input fields for the service type option
     */
    private void handleServiceTypeOptionFields(boolean enable) {
        // Only these four components change state. All other fields stay enabled for every service
        // type.
        this.xsrfCheck.setEnabled(enable);
        this.requestUrlParam.setEnabled(enable);
        this.responseOption.setEnabled(enable);
        this.responseTokenName.setEnabled(enable);
    }
}
