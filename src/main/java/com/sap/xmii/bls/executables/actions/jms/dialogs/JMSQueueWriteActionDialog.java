/*
 * Shows and edits the settings of an action that writes a message to a JMS queue. populateFields
 * fills the queue name, skip-lookup flag, expiration, priority, message text and delivery mode
 * from the action configuration's static inputs. saveData writes them back under the same keys.
 * Delivery mode is stored as a numeric code but shown by name, and JMSDeliveryMode.lookup converts
 * between the two in both directions. buildLayout places these widgets, together with the
 * inherited server and credential widgets, in two titled panels above the OK/Cancel row.
 */
package com.sap.xmii.bls.executables.actions.jms.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.JMSDeliveryMode;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is meant to generate the Dialog for writing Message to a JMS Queue.
 *
 */
public class JMSQueueWriteActionDialog extends JMSDialog {
    private static final long serialVersionUID = 1L;
    private JTextField queueNameField = new WorkbenchTextField(20);
    private JCheckBox skipLookup = new JCheckBox();
    /**
     * Holds the expiration as text; populateFields fills it from a long, but saveData stores the
     * raw typed string.
     */
    private JTextField messageExpirationField = new WorkbenchTextField(10);
    /**
     * Lists the delivery mode names from JMSDeliveryMode; the configuration keeps the matching
     * numeric code instead of the name.
     */
    private JComboBox deliveryModeField = new JComboBox(JMSDeliveryMode.getNames());
    /**
     * Priority choices; the combo box is built in the constructor.
     */
    private JComboBox priorityField;
    private CustomTextArea messageField;


    /**
     * Default constructor.
     */
    public JMSQueueWriteActionDialog() {
        // Uses a height of 620, taller than the read dialog's 470, to fit three more rows and the
        // multi-line message area.
        super(500, 620, "XTIT_JMS_QUEUE_WRITE_CONFIG");
        // Keeps the choice to the listed names, so the text saveData passes to lookup is one of
        // the names from getNames.
        deliveryModeField.setEditable(false);
        // Offers priorities 0 to 9 as boxed Integers; setSelectedItem matches by equals, so only
        // an Integer in that range selects an entry.
        priorityField = new JComboBox(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        // Message area of 4 rows and 10 columns; buildLayout wraps it in a scroll pane.
        messageField = new CustomTextArea(4, 10);
    }

    @Override
    protected void populateFields() throws DataConversionException {
        IActionConfiguration config = getConfiguration();
        queueNameField.setText(config.getStaticInput("QueueName").stringValue());
        skipLookup.setSelected(config.getStaticInput("SkipJNDILookup").booleanValue());
        // Turns the stored long into text, e.g. 60000 becomes "60000".
        messageExpirationField.setText(String.valueOf(config.getStaticInput("MessageExpiration").longValue()));
        // A stored value outside 0 to 9, e.g. 12, matches no item, and a non-editable JComboBox
        // then keeps its current selection.
        priorityField.setSelectedItem(config.getStaticInput("Priority").intValue());
        messageField.setText(config.getStaticInput("Message").stringValue());
        // Maps the stored numeric code to its enum constant, whose name is then selected in the
        // combo box.
        JMSDeliveryMode mode = JMSDeliveryMode.lookup(config.getStaticInput("DeliveryMode").intValue().intValue());
        deliveryModeField.setSelectedItem(mode.getName());
    }

    @Override
    protected void saveData() {
        super.saveData();
        IActionConfiguration config = getConfiguration();
        config.setStaticInput("QueueName", new VariantData(queueNameField.getText()));
        config.setStaticInput("SkipJNDILookup", new VariantData(skipLookup.isSelected()));
        config.setStaticInput("MessageExpiration", new VariantData(messageExpirationField.getText()));
        // Stores the priority as text, e.g. the Integer 4 is saved as "4", not as a number.
        config.setStaticInput("Priority", new VariantData(String.valueOf(priorityField.getSelectedItem())));
        config.setStaticInput("Message", new VariantData(messageField.getText()));
        // Reverses the mapping in populateFields: the selected name is mapped to its enum constant
        // and the constant's numeric value is stored.
        JMSDeliveryMode mode = JMSDeliveryMode.lookup(String.valueOf(deliveryModeField.getSelectedItem()));
        config.setStaticInput("DeliveryMode", new VariantData(mode.value()));
    }

    /* JavaDoc - inherited. */
    @Override
    protected void buildLayout() {
        // Builds the server panel and the queue panel, then stacks them in the content pane with
        // the button row beneath.
        Localizer localizer = Workbench.getLocalizer();

        /* Create jms server parameters panel and add components. */
        JPanel jmsServerPanel = new GroupPanel(new GridBagLayout());
        jmsServerPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_JMS_SERVER_PROPERTIES")));

        // The server rows match the read dialog's: gridy selects the row, gridx stays RELATIVE,
        // and the label column and field column share spare width 0.1 to 0.9.
        GridBagConstraints jmsServerBag = new GridBagConstraints();
        jmsServerBag.insets = ActionUtilities.standardSquareInsets;
        jmsServerBag.gridy = 0;
        jmsServerBag.weightx = 0.1;
        jmsServerBag.anchor = GridBagConstraints.LINE_START;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerBag.anchor = GridBagConstraints.LINE_START;
        jmsServerPanel.add(connectionAliasBox, jmsServerBag);

        jmsServerBag.gridy++;
        jmsServerBag.weightx = 0.1;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerBag.anchor = GridBagConstraints.LINE_START;
        jmsServerPanel.add(localizer.getJLabel("XFLD_URL", jndiURLField), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerPanel.add(jndiURLField, jmsServerBag);

        jmsServerBag.gridy++;
        jmsServerBag.weightx = 0.1;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_CONTEXT_PROVIDER", jndiContextProviderField), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerPanel.add(jndiContextProviderField, jmsServerBag);

        jmsServerBag.gridy++;
        jmsServerBag.weightx = 0.1;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_FACTORY_CONTEXT", jndiFactoryContextField), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerPanel.add(jndiFactoryContextField, jmsServerBag);

        jmsServerBag.gridy++;
        jmsServerBag.weightx = 0.1;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_CREDENTIAL_ALIAS", jndiCredentialAliasBox), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerPanel.add(jndiCredentialAliasBox, jmsServerBag);


        /* Create Queue Details panel and add components. */
        JPanel queuePanel = new JPanel(new GridBagLayout());
        queuePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_QUEUE_DETAILS")));

        // The queue rows follow the same label-then-field pattern, and weight and fill are reset
        // on each row after the previous field changed them.
        GridBagConstraints queueBag = new GridBagConstraints();
        queueBag.anchor = GridBagConstraints.LINE_START;
        queueBag.gridy = 0;
        queueBag.insets = ActionUtilities.standardSquareInsets;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        queuePanel.add(localizer.getJLabel("XFLD_QUEUE_CREDENTIAL_ALIAS", queueCredentialAliasBox), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(queueCredentialAliasBox, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        queuePanel.add(localizer.getJLabel("XFLD_QUEUE_NAME", queueNameField), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(queueNameField, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        queuePanel.add(localizer.getJLabel("XFLD_SKIP_JNDI_LOOKUP", skipLookup), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(skipLookup, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        // Like every label here, this one is bound to its field through getJLabel.
        queuePanel.add(localizer.getJLabel("XFLD_MESSAGE_EXPIRATION", messageExpirationField), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(messageExpirationField, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        queuePanel.add(localizer.getJLabel("XFLD_DELIVERY_MODE", deliveryModeField), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(deliveryModeField, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        queuePanel.add(localizer.getJLabel("XFLD_PRIORITY", priorityField), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(priorityField, queueBag);

        queueBag.gridy++;
        queueBag.weightx = 0.1;
        queueBag.fill = GridBagConstraints.NONE;
        // FIRST_LINE_START pins the Message label to the top of its tall row instead of centring
        // it beside the text area.
        queueBag.anchor = GridBagConstraints.FIRST_LINE_START;
        queuePanel.add(localizer.getJLabel("XFLD_MESSAGE", messageField), queueBag);
        // Restores LINE_START after the label; with fill BOTH, the scroll pane fills the whole
        // cell.
        queueBag.anchor = GridBagConstraints.LINE_START;
        queueBag.weightx = 0.9;
        // Only this last row gets vertical weight, so spare height inside the queue panel goes to
        // the message area.
        queueBag.weighty = 0.50;
        queueBag.fill = GridBagConstraints.BOTH;
        // The scroll pane, not the bare text area, is the component placed in the grid, so long
        // messages scroll instead of stretching the panel.
        queuePanel.add(new WorkbenchScrollPane(messageField), queueBag);

        /* Build all panels in the content pane. */
        getContentPane().setLayout(new GridBagLayout());

        // Stacks the two panels and the button row in one column; unlike the read dialog, no
        // insets are set on these constraints.
        GridBagConstraints mainBag = new GridBagConstraints();
        mainBag.gridy = 0;
        mainBag.weightx = 1.0;
        // Both panels get weighty 0.30, so spare height is shared equally, e.g. 80 extra pixels
        // give 40 to each.
        mainBag.weighty = 0.30;
        mainBag.fill = GridBagConstraints.BOTH;
        getContentPane().add(jmsServerPanel, mainBag);

        mainBag.gridy++;
        mainBag.weightx = 1.0;
        mainBag.weighty = 0.30;
        mainBag.fill = GridBagConstraints.BOTH;
        getContentPane().add(queuePanel, mainBag);

        mainBag.gridy++;
        mainBag.weightx = 1.0;
        // The button row gets weighty 0, so it keeps its preferred height however tall the dialog
        // becomes.
        mainBag.weighty = 0.0;
        mainBag.fill = GridBagConstraints.NONE;
        mainBag.anchor = GridBagConstraints.LINE_END;
        // Hands createOKCancelPanel constraints for the third row that align it to the line end
        // without stretching it.
        createOKCancelPanel(this, mainBag);
    }

}
