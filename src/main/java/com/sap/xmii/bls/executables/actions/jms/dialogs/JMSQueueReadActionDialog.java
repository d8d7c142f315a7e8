/*
 * Shows and edits the settings of an action that reads a message from a JMS queue. populateFields
 * copies three static inputs of the action configuration into widgets: QueueName and ReadTimeout
 * go to text fields and SkipJNDILookup to a check box. saveData writes the same three keys back
 * under the same names. buildLayout places these widgets, together with the server and credential
 * widgets inherited from JMSDialog, in two titled panels above the OK/Cancel row.
 */
package com.sap.xmii.bls.executables.actions.jms.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is meant to generate the Dialog for reading Message from a JMS Queue.
 *
 */
public class JMSQueueReadActionDialog extends JMSDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Keeps the read timeout as free text; saveData stores whatever string is typed, so this
     * dialog never checks that it is a number.
     */
    private JTextField readTimeoutField = new WorkbenchTextField(10);
    private JTextField queueNameField = new WorkbenchTextField(20);
    /**
     * Mirrors the boolean SkipJNDILookup input; it is read with booleanValue and saved from
     * isSelected.
     */
    private JCheckBox skipLookup = new JCheckBox();

    /**
     * Default constructor.
     */
    public JMSQueueReadActionDialog() {
        // Passes a width of 500, a height of 470 and the localization key of the title to the base
        // dialog; the write dialog needs 620 for its extra rows and message area.
        super(500, 470, "XTIT_JMS_QUEUE_READ_CONFIG");
    }

    @Override
    protected void populateFields() throws DataConversionException {
        // Each widget is filled from the static input with the same key that saveData writes, so a
        // key renamed in only one method would stop a saved value from showing up again.
        IActionConfiguration config = getConfiguration();
        queueNameField.setText(config.getStaticInput("QueueName").stringValue());
        readTimeoutField.setText(config.getStaticInput("ReadTimeout").stringValue());
        skipLookup.setSelected(config.getStaticInput("SkipJNDILookup").booleanValue());
    }

    @Override
    protected void saveData() {
        // Lets the base dialog store its own inputs before the three queue-specific inputs below
        // are written.
        super.saveData();
        IActionConfiguration config = getConfiguration();
        config.setStaticInput("QueueName", new VariantData(queueNameField.getText()));
        config.setStaticInput("ReadTimeout", new VariantData(readTimeoutField.getText()));
        config.setStaticInput("SkipJNDILookup", new VariantData(skipLookup.isSelected()));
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

        // One constraints object serves every row: gridy selects the row and gridx stays RELATIVE,
        // so each label lands in the first column and its field right after it.
        GridBagConstraints jmsServerBag = new GridBagConstraints();
        jmsServerBag.insets = ActionUtilities.standardSquareInsets;
        jmsServerBag.gridy = 0;
        // Label and field columns share extra width in a 1:9 ratio, e.g. 200 spare pixels give 20
        // to the labels and 180 to the fields.
        jmsServerBag.weightx = 0.1;
        jmsServerBag.anchor = GridBagConstraints.LINE_START;
        jmsServerBag.fill = GridBagConstraints.NONE;
        jmsServerPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), jmsServerBag);
        jmsServerBag.weightx = 0.9;
        jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
        jmsServerBag.anchor = GridBagConstraints.LINE_START;
        jmsServerPanel.add(connectionAliasBox, jmsServerBag);

        // Every new row resets weight and fill, because the field just added left them at 0.9 and
        // HORIZONTAL.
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

        // The queue panel follows the same label-then-field row pattern with its own constraints,
        // starting again at row 0.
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
        queuePanel.add(localizer.getJLabel("XFLD_READ_TIMEOUT", readTimeoutField), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(readTimeoutField, queueBag);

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
        // Binds the label to the check box through getJLabel, the same way the text fields are
        // labelled.
        queuePanel.add(localizer.getJLabel("XFLD_SKIP_JNDI_LOOKUP", skipLookup), queueBag);
        queueBag.weightx = 0.9;
        queueBag.fill = GridBagConstraints.HORIZONTAL;
        queuePanel.add(skipLookup, queueBag);


        /* Build all panels in the content pane. */
        getContentPane().setLayout(new GridBagLayout());

        // Stacks the two panels and the button row in one column of the content pane.
        GridBagConstraints mainBag = new GridBagConstraints();
        mainBag.insets = ActionUtilities.standardSquareInsets;
        mainBag.gridy = 0;
        mainBag.weightx = 1.0;
        // Both panels get weighty 0.30, so spare height is split evenly between them, e.g. 100
        // extra pixels give 50 to each; the button row gets weighty 0 and takes none.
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
        mainBag.weighty = 0.0;
        mainBag.fill = GridBagConstraints.NONE;
        mainBag.anchor = GridBagConstraints.LINE_END;
        // Hands createOKCancelPanel constraints for the third row that align it to the line end
        // without stretching it.
        createOKCancelPanel(this, mainBag);
    }

}
