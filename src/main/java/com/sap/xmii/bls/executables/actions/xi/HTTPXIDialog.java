/*
 * Edits the static inputs of an action that sends messages over HTTP: server connection, sender
 * service and interface, quality of service with an optional queue, and message header fields.
 * load lets the superclass load first, then builds every widget through buildLayout, then copies
 * each named static input into its widget. saveData writes the same keys back from the widgets, so
 * the key names in both methods must stay paired. The widget fields are null until buildLayout
 * runs, so load must come before saveData or actionPerformed use them. actionPerformed keeps the
 * queue field enabled only while the ordered asynchronous choice is picked.
 */
package com.sap.xmii.bls.executables.actions.xi;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DestinationServicePanel;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class HTTPXIDialog extends DataBufferingDialog
{
    
	// GUI components
    private JTextField serverField;
    /**
     * Numeric field: load fills it from the integer Port input, and saveData stores getInt() back
     * as Port.
     */
    private JNoFormatNumericTextField portField;
    private JComboBox credentialAliasBox;
	/**
	 * Holds only EN and DE. A stored SapLanguage outside these two cannot be selected, because a
	 * non-editable combo box ignores values not in its list, so the box keeps EN, the first item
	 * added.
	 */
	private JComboBox language;
    /**
     * Offers http and https; an unknown stored Protocol leaves http selected for the same reason
     * as the language box.
     */
    private JComboBox protocol;
    private JTextField serviceField;
    private JTextField namespaceField;
    private JTextField interfaceField;
    /**
     * Makes the three radio buttons mutually exclusive; they map to the Qos values EO, EOIO and
     * BE.
     */
    private ButtonGroup communicationGroup;
    private JRadioButton asyncCommunication;
    private JRadioButton asyncOrderCommunication;
    private JRadioButton syncCommunication;
    /**
     * Queue ID, stored only with EOIO; it is created disabled and toggled by actionPerformed.
     */
    private JTextField queueNameField;
    /**
     * Qos value saved for the asynchronous choice, together with an empty QueueID.
     */
    static final String EO = "EO";
    /**
     * Qos value for the ordered asynchronous choice, the only choice whose queue name is saved.
     */
    static final String EOIO = "EOIO";
    /**
     * Qos value saved for the synchronous choice; load also maps any Qos other than EO and EOIO to
     * that choice.
     */
    static final String BE = "BE";
    private JTextField partyField;
    private JTextField agencyField;
    private JTextField schemeField;
    private JTextField messageIdField;
    private JComboBox encodingBox;
    private JTextField contentTypeField;
    
    /**
     * Supplies four components, two label/field pairs, that buildLayout moves into the connection
     * panel; load and saveData reach keystore and certificate through its accessors.
     */
    private DestinationServicePanel destinationPanel;

    
    /**
     * Choices for encodingBox. The first entry, UTF-8, starts selected, so a stored Encoding
     * absent from this list leaves UTF-8 shown and saves UTF-8 back.
     */
    public static final String[] DEFAULT_ENCODING_LIST = {"UTF-8","UTF-16LE","UTF-16", "UCS-2","UNICODE","UTF-16BE","windows-1252","UTF-7","US-ASCII","US","ASCII"};
	
    public HTTPXIDialog()
    {
        super(650, 768, "XTIT_SAP_WAS_CONFIG");
    }
    
    protected HTTPXIDialog(int initialWidth, int initialHeight, String title)
    {
        super(650, 768, "XTIT_SAP_WAS_CONFIG");
    }
    
    /**
     * Creates every widget and lays them out in titled panels on the content pane. It must run
     * before any widget field is read, which load ensures by calling it right after super.load().
     */
    protected void buildLayout()
    {

    	Localizer localizer = Workbench.getLocalizer();
        
        serverField = new JTextField(20);
        portField = new JNoFormatNumericTextField(12);
        credentialAliasBox = new JComboBox();
		language = new JComboBox();
		language.addItem("EN");
		language.addItem("DE");
        protocol = new JComboBox();
        protocol.addItem("http");
        protocol.addItem("https");
        destinationPanel = new DestinationServicePanel();
        serviceField = new JTextField(20);
        namespaceField = new JTextField(20);
        interfaceField = new JTextField(20);
        communicationGroup = new ButtonGroup();
        queueNameField = new JTextField(10);
        queueNameField.setEnabled(false);
        asyncCommunication = new JRadioButton(Workbench.getLocalizer().getLabel("XLST_TRFC"));
        // Each radio reports to this dialog's actionPerformed, which is what enables or disables
        // the queue field.
        asyncCommunication.addActionListener(this);
        communicationGroup.add(asyncCommunication);
        asyncOrderCommunication = new JRadioButton(Workbench.getLocalizer().getLabel("XLST_QRFC"));
        asyncOrderCommunication.addActionListener(this);
        communicationGroup.add(asyncOrderCommunication);
        syncCommunication = new JRadioButton(Workbench.getLocalizer().getLabel("XLST_SRFC"));
        syncCommunication.addActionListener(this);
        communicationGroup.add(syncCommunication);
        partyField = new JTextField(20);
        agencyField = new JTextField(20);
        schemeField = new JTextField(20);
        messageIdField = new JTextField(20);
        encodingBox = new JComboBox(DEFAULT_ENCODING_LIST);
        // Created as a WorkbenchTextField but held through the JTextField type, so only JTextField
        // methods are used on it.
        contentTypeField = new WorkbenchTextField(10);
        
        
        /********************************/
        /*Connection Info Panel*/
        /********************************/
        JPanel connectionInfoPanel = new JPanel(new GridBagLayout());
        connectionInfoPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XFLD_CONNECTION_INFO")));
 
        // One constraints object is reused for the connection, sender, communication and message
        // panels. Each panel resets gridy, anchor, gridwidth, fill and insets, while gridx and
        // weightx are set again on every row.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = ActionUtilities.standardSquareInsets;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        
                     
        
        // Labels go in column 2 and fields in column 3. GridBagLayout gives empty columns no
        // width, so the panel starts at the label column. Label weight 0.20 against field weight
        // 0.35 splits any extra width about 4 to 7.
        constraints.gridx = 2;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_SERVER_NAME", serverField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(serverField, constraints);
        constraints.fill = GridBagConstraints.NONE; 
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_PORT", portField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(portField, constraints);
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_ENCODING", encodingBox), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(encodingBox,constraints);
        constraints.fill = GridBagConstraints.NONE;
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_CONTENT_TYPE", contentTypeField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(contentTypeField, constraints);
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), constraints);
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(credentialAliasBox, constraints);
        
        constraints.gridx = 2;
    	constraints.gridy++;
		constraints.weightx = 0.20;
		connectionInfoPanel.add(localizer.getJLabel("XFLD_LANGUAGE",
				language), constraints);
		constraints.gridx++;
		constraints.weightx = 0.35;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		connectionInfoPanel.add(language, constraints);
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.20;
        connectionInfoPanel.add(localizer.getJLabel("XFLD_PROTOCOL", protocol), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        connectionInfoPanel.add(protocol, constraints);
        
        // Takes the panel's children by index: 0 and 2 go in the label column, 1 and 3 in the
        // field column. DestinationServicePanel must therefore hold at least four children in that
        // order, or the indexing throws ArrayIndexOutOfBoundsException. Adding them here moves
        // them out of destinationPanel, since a Swing component has only one parent.
        Component[] destinationComps = destinationPanel.getComponents();
        constraints.gridx = 2;
    	constraints.gridy++;
		constraints.weightx = 0.20;
		connectionInfoPanel.add(destinationComps[0],
				constraints);
		constraints.gridx++;
		constraints.weightx = 0.35;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		connectionInfoPanel.add(destinationComps[1], constraints);
        
		constraints.gridx = 2;
    	constraints.gridy++;
		constraints.weightx = 0.20;
		connectionInfoPanel.add(destinationComps[2],
				constraints);
		constraints.gridx++;
		constraints.weightx = 0.35;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		connectionInfoPanel.add(destinationComps[3], constraints);
		
		/********************************/
        /*Sender Detail Panel*/
        /********************************/
        JPanel senderDetailPanel = new JPanel(new GridBagLayout());
        senderDetailPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XFLD_SENDER_DETAILS")));
        
        // Only gridy, anchor, gridwidth, fill and insets are reset. fill stays NONE for this whole
        // panel, so these fields keep their 20-column preferred width instead of stretching.
        constraints.insets = ActionUtilities.standardSquareInsets;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        
        constraints.gridx = 2;
        constraints.weightx = 0.15;
        senderDetailPanel.add(localizer.getJLabel("XFLD_SERVICE_NAME", serviceField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        senderDetailPanel.add(serviceField, constraints);
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.15;
        senderDetailPanel.add(localizer.getJLabel("XFLD_INTERFACE_NAME", interfaceField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        senderDetailPanel.add(interfaceField, constraints);      
                
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.15;
        senderDetailPanel.add(localizer.getJLabel("XFLD_NAMESPACE", namespaceField), constraints);    
        constraints.gridx++;
        constraints.weightx = 0.35;
        senderDetailPanel.add(namespaceField, constraints);      
        
            
        /********************************/
        /*Upper Left Panel*/
        /********************************/      
        JPanel commChannelPanel = new JPanel(new GridBagLayout());
        commChannelPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XFLD_COMMUNICATION_METH")));
        
        // gridx is not reset here and carries over column 3 from the sender panel. That is
        // harmless: only the queue field's place one column right of the ordered radio matters,
        // since empty columns take no width.
        constraints.insets = ActionUtilities.standardSquareInsets;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 100;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        commChannelPanel.add(asyncCommunication, constraints);    
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        commChannelPanel.add(asyncOrderCommunication, constraints);
        // The queue field shares the ordered radio's row one column to its right; gridx-- then
        // returns to the radio column for the synchronous button.
        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        commChannelPanel.add(queueNameField, constraints);
        constraints.gridx--;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        commChannelPanel.add(syncCommunication, constraints);
        
        JPanel upperLeftPanel = new JPanel(new GridBagLayout());
        GridBagConstraints upperLeftConstraints = new GridBagConstraints();
        upperLeftConstraints.insets = ActionUtilities.standardSquareInsets;
        upperLeftConstraints.gridy = 0;
        upperLeftConstraints.anchor = GridBagConstraints.WEST;
        upperLeftConstraints.weightx = 1.0;
        upperLeftConstraints.fill = GridBagConstraints.HORIZONTAL;
        upperLeftPanel.add(commChannelPanel, upperLeftConstraints);    
        

        /********************************/
        /*Message Detail Panel*/
        /********************************/
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XFLD_MESSAGE_DATA")));
        innerPanel.setLayout(new GridBagLayout());
        
        constraints.insets = ActionUtilities.standardSquareInsets;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        
        constraints.gridx = 2;
        constraints.weightx = 0.15;
        constraints.fill = GridBagConstraints.NONE; 
        innerPanel.add(localizer.getJLabel("XFLD_PARTY", partyField), constraints);  
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(partyField, constraints);  
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.15;
        constraints.fill = GridBagConstraints.NONE; 
        innerPanel.add(localizer.getJLabel("XFLD_AGENCY", agencyField), constraints);  
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(agencyField, constraints);  
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.15;
        constraints.fill = GridBagConstraints.NONE; 
        innerPanel.add(localizer.getJLabel("XFLD_SCHEME", schemeField), constraints);  
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(schemeField, constraints);     
        
        constraints.gridx = 2;
        constraints.gridy++;
        constraints.weightx = 0.15;
        constraints.fill = GridBagConstraints.NONE; 
        innerPanel.add(localizer.getJLabel("XFLD_MESSAGE_ID", messageIdField), constraints);  
        constraints.gridx++;
        constraints.weightx = 0.35;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(messageIdField, constraints);  
        
        // The content pane grid has two columns. Column 0 holds the connection panel over rows 0
        // and 1 and the sender panel in row 2. Column 1 holds the communication, data buffering
        // and message panels in rows 0, 1 and 2. Row 3 spans both columns for the OK/Cancel
        // buttons.
        getContentPane().setLayout(new GridBagLayout());

        // A fresh constraints object drops the panel-level settings, such as weightx 100 and the
        // WEST anchor, before the outer grid is built.
        constraints = new GridBagConstraints();

        /********************************/
        /*Outer Panel*/
        /********************************/
        
        constraints.insets = ActionUtilities.largeSquareInsets;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        // Spanning two rows lets the connection panel sit beside both the communication panel and
        // the data buffering panel.
        constraints.gridheight = 2;
        getContentPane().add(connectionInfoPanel, constraints);    
        
        constraints.gridx = 0;
        constraints.gridy = 2;
        // gridheight stays 1 for every later cell.
        constraints.gridheight=1;
        getContentPane().add(senderDetailPanel, constraints);
        
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(upperLeftPanel, constraints);
        
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        // The data buffering panel comes from the superclass and fills column 1, row 1.
        getContentPane().add(getDataBufferingPanel(), constraints);
        
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.weightx = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(innerPanel, constraints);

        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 2;
        // The button row spans both columns with no vertical weight; createOKCancelPanel receives
        // these constraints to place it.
        createOKCancelPanel(this,constraints);

        setSize(900,650);
    }
    
    /**
     * Copies each static input into its widget in order. A DataConversionException from any input
     * is logged and stops the copying, so every widget after the failing one keeps its default.
     * For example, language keeps EN and encoding keeps UTF-8.
     */
    protected void load()
    {
        super.load();
        buildLayout();
        
        try
        {
           IActionConfiguration config = getConfiguration();
           serverField.setText(config.getStaticInput("Server").stringValue());
           // Port is read as an integer and handed to the field as an int.
           portField.setText(config.getStaticInput("Port").intValue().intValue());
           encodingBox.setSelectedItem(config.getStaticInput("Encoding").stringValue());
           contentTypeField.setText(config.getStaticInput("ContentType").stringValue());
            
           // The alias list must be filled before setSelectedItem runs. The combo box is created
           // non-editable, and such a box ignores a value that is not among its items.
           DialogUtil.populateCredentialAlias(credentialAliasBox);
           String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
           credentialAliasBox.setSelectedItem(credentialAlias);
           
           String sProtocol =  config.getStaticInput("Protocol").stringValue();
           protocol.setSelectedItem(sProtocol);
           
           serviceField.setText(config.getStaticInput("Service").stringValue());
           namespaceField.setText(config.getStaticInput("Namespace").stringValue());
           interfaceField.setText(config.getStaticInput("InterfaceName").stringValue());
           language.setSelectedItem(config.getStaticInput("SapLanguage").stringValue());
           
           
           // Example: Qos EOIO selects the ordered radio and loads QueueID; EO selects the
           // asynchronous radio; BE, an empty string or any other value selects the synchronous
           // radio. QueueID is read only for EOIO.
           String qos = config.getStaticInput("Qos").stringValue();
           
           if(qos.equals(EO))
           {
        	   asyncCommunication.setSelected(true);
           }
           else if(qos.equals(EOIO))
           {
        	   asyncOrderCommunication.setSelected(true);
        	   queueNameField.setText(config.getStaticInput("QueueID").stringValue());
           }
           else
           {
        	   syncCommunication.setSelected(true); 
           }
           
           partyField.setText(config.getStaticInput("Party").stringValue());
           agencyField.setText(config.getStaticInput("Agency").stringValue());
           schemeField.setText(config.getStaticInput("Scheme").stringValue());
           messageIdField.setText(config.getStaticInput("MessageID").stringValue());
           
           
		   // Keystore and certificate go through destinationPanel's setters.
		   destinationPanel.setKeystoreName(config.getStaticInput("KeystoreName").stringValue());
		   destinationPanel.setCertificateName(config.getStaticInput("CertificateName").stringValue());
        }
        catch (DataConversionException ex)
        {
            ConsoleLogger.error("Unable to populate data", ex);
        }
    }

    /**
     * Writes each widget back under the key load reads it from, after the superclass saves its own
     * data. Encoding and SapLanguage are wrapped because building VariantData from a combo-box
     * Object can throw DataConversionException. In that case only that key is logged and left
     * unwritten, and the rest are still saved.
     */
    protected void saveData()
    {
        super.saveData();
        IActionConfiguration config = getConfiguration();
        config.setStaticInput("Server", new VariantData(serverField.getText()));
        config.setStaticInput("Port", new VariantData(portField.getInt()));
        try
		{
			config.setStaticInput("Encoding",new VariantData(encodingBox.getSelectedItem()));
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error(e);
		}
		config.setStaticInput("ContentType",new VariantData(contentTypeField.getText()));
        config.setStaticInput("Service", new VariantData(serviceField.getText()));
        config.setStaticInput("Namespace", new VariantData(namespaceField.getText()));
        config.setStaticInput("InterfaceName", new VariantData(interfaceField.getText()));
        
        // String.valueOf turns the selected item into text; with no selection the stored text is
        // the string "null".
        config.setStaticInput("CredentialAlias", new VariantData(String.valueOf(credentialAliasBox.getSelectedItem())));
        config.setStaticInput("Protocol", new VariantData(String.valueOf(protocol.getSelectedItem())));
        
        config.setStaticInput("CertificateName", new VariantData(destinationPanel.getCertificateName()));
        config.setStaticInput("KeystoreName", new VariantData(destinationPanel.getKeystoreName()));
        
        
        try
		{
			config.setStaticInput("SapLanguage", new VariantData(language.getSelectedItem()));
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error(e);
		}
         
        // If no radio is selected, as when load stopped before reading Qos, the else branch saves
        // BE. QueueID is cleared for EO and BE so an earlier queue name is not kept. Example:
        // switching from EOIO with queue Q1 to EO saves Qos EO and an empty QueueID.
        if(asyncCommunication.isSelected())
        {
        	config.setStaticInput("Qos",(new VariantData(EO)));
        	config.setStaticInput("QueueID", new VariantData(""));
        }
        else if(asyncOrderCommunication.isSelected())
        {
        	config.setStaticInput("Qos", new VariantData(EOIO));
        	config.setStaticInput("QueueID", new VariantData(queueNameField.getText()));
        }
        else
        {
        	config.setStaticInput("Qos", new VariantData(BE));
        	config.setStaticInput("QueueID", new VariantData(""));
        }
        
        config.setStaticInput("Party", new VariantData(partyField.getText()));
        config.setStaticInput("Agency", new VariantData(agencyField.getText()));
        config.setStaticInput("Scheme", new VariantData(schemeField.getText()));
        config.setStaticInput("MessageID", new VariantData(messageIdField.getText()));
    }
        
    /**
     * Runs the superclass handling first, then reacts only to the three radios. The ordered choice
     * enables the queue field with a white background, and the other two disable it and grey it
     * out. Events from any other source leave the field as it is.
     */
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        
        if(e.getSource() == asyncOrderCommunication)
        {
        	queueNameField.setEnabled(true);
        	queueNameField.setBackground(Color.WHITE);
        }
        else if(e.getSource() == asyncCommunication || e.getSource() == syncCommunication)
        {
            queueNameField.setEnabled(false);
            queueNameField.setBackground(Color.LIGHT_GRAY);
        }
    }
    

}
