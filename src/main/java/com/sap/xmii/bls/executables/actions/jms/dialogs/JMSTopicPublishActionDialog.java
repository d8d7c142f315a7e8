/*
 * Provides a Swing dialog that edits the static inputs of a JMS topic publish action.
 * populateFields copies the TopicName, MessageExpiration, Priority, Message and DeliveryMode
 * inputs from the action configuration into the widgets. saveData lets the superclass store its
 * inputs first and then writes these five back. buildLayout stacks two titled GridBag panels above
 * the OK/Cancel row: one for the server connection widgets reached through this but not declared
 * here, and one for the topic and message fields. Delivery mode is shown by name but stored as its
 * numeric value, so both directions go through JMSDeliveryMode.lookup.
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
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JMSTopicPublishActionDialog extends JMSDialog
{
  private static final long serialVersionUID = 1L;
  private JTextField       topicNameField           = new WorkbenchTextField(20);
  private JComboBox      deliveryModeField;
  private JTextField       messageExpirationField   = new WorkbenchTextField(10);
  private JComboBox       priorityField;
  private CustomTextArea   messageField;
  
  public JMSTopicPublishActionDialog()
  {
    // Passes a size pair and the localization key of the title to JMSDialog.
    super(500, 630, "XTIT_JMS_TOPIC_PUBLISH_CONFIG");
    // The combo is not editable, so its selection is always one of the names from getNames, which
    // the name lookup in saveData depends on.
    deliveryModeField = new JComboBox<>(JMSDeliveryMode.getNames());
    deliveryModeField.setEditable(false);
    // The items are Integer objects 0 to 9, so in populateFields a stored Integer selects the item
    // equal to it. A value outside that range matches no item, and the non-editable combo keeps
    // its previous selection.
    priorityField = new JComboBox<>(
			new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
    messageField = new CustomTextArea(4, 10);
  }
  
  @Override
  protected void populateFields() throws DataConversionException
  {
    IActionConfiguration config = getConfiguration();
    topicNameField.setText(config.getStaticInput("TopicName").stringValue());
    // The stored long is shown as decimal text, so 60000 becomes "60000".
    messageExpirationField.setText(String.valueOf(config.getStaticInput(
			"MessageExpiration").longValue()));
    priorityField.setSelectedItem(config.getStaticInput("Priority").intValue());
    messageField.setText(config.getStaticInput("Message").stringValue());
    // The input's intValue yields a wrapper that is unboxed for the numeric lookup, and the combo
    // is then selected by the matching mode's name.
    JMSDeliveryMode mode = JMSDeliveryMode.lookup(
			config.getStaticInput("DeliveryMode").intValue().intValue());
    deliveryModeField.setSelectedItem(mode.getName());
  }
  
  @Override
  protected void saveData()
  {
    // The superclass stores its own inputs before this dialog writes its five fields.
    super.saveData();
    IActionConfiguration config = getConfiguration();
    config.setStaticInput("TopicName",
			new VariantData(topicNameField.getText()));
    // The text is stored as typed, with no parsing here. populateFields reads it back through
    // longValue.
    config.setStaticInput("MessageExpiration", new VariantData(
			messageExpirationField.getText()));
    // The selected Integer is stored as text, so priority 7 is saved as "7".
    config.setStaticInput("Priority", new VariantData(String.valueOf(
			priorityField.getSelectedItem())));
    config.setStaticInput("Message",
			new VariantData(messageField.getText()));
    // The displayed name is mapped back to its mode, and only the mode's numeric value is stored,
    // which matches the numeric lookup in populateFields.
    JMSDeliveryMode mode = JMSDeliveryMode.lookup(String.valueOf(
			deliveryModeField.getSelectedItem()));
    config.setStaticInput("DeliveryMode", new VariantData(
			mode.value()));
  }
  
  @Override
  protected void buildLayout()
  {
    Localizer localizer = Workbench.getLocalizer();
    JPanel jmsServerPanel = new GroupPanel(new GridBagLayout());
    jmsServerPanel.setBorder(BorderFactory.createTitledBorder(
			localizer.getLabel("XGRP_JMS_SERVER_PROPERTIES")));
    GridBagConstraints jmsServerBag = new GridBagConstraints();
    jmsServerBag.insets = ActionUtilities.standardSquareInsets;
    jmsServerBag.gridy = 0;
    // Each row gives the label a weightx of 0.1 and the field 0.9, so the field column takes most
    // of any extra width.
    jmsServerBag.weightx = 0.1D;
    // Labels stay left-aligned at their size while fields stretch.
    jmsServerBag.anchor = GridBagConstraints.LINE_START;
    jmsServerBag.fill = GridBagConstraints.NONE;
    jmsServerPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", this.connectionAliasBox), jmsServerBag);
    
    jmsServerBag.weightx = 0.9D;
    jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
    jmsServerPanel.add(this.connectionAliasBox, jmsServerBag);
    // gridx is left at its default relative value, so each label and its field fall left to right
    // in the current row. Incrementing gridy starts the next row.
    jmsServerBag.gridy += 1;
    jmsServerBag.weightx = 0.1D;
    jmsServerBag.fill = GridBagConstraints.NONE;
    jmsServerBag.anchor = GridBagConstraints.LINE_START;
    jmsServerPanel.add(localizer.getJLabel("XFLD_URL", this.jndiURLField), jmsServerBag);
    
    jmsServerBag.weightx = 0.9D;
    jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
    jmsServerPanel.add(this.jndiURLField, jmsServerBag);
    jmsServerBag.gridy += 1;
    jmsServerBag.weightx = 0.1D;
    jmsServerBag.fill = GridBagConstraints.NONE;
    jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_CONTEXT_PROVIDER", this.jndiContextProviderField), jmsServerBag);
    
    jmsServerBag.weightx = 0.9D;
    jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
    jmsServerPanel.add(this.jndiContextProviderField, jmsServerBag);
    jmsServerBag.gridy += 1;
    jmsServerBag.weightx = 0.1D;
    jmsServerBag.fill = GridBagConstraints.NONE;
    jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_FACTORY_CONTEXT", this.jndiFactoryContextField), jmsServerBag);
    
    jmsServerBag.weightx = 0.9D;
    jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
    jmsServerPanel.add(this.jndiFactoryContextField, jmsServerBag);
    jmsServerBag.gridy += 1;
    jmsServerBag.weightx = 0.1D;
    jmsServerBag.fill = GridBagConstraints.NONE;
    jmsServerPanel.add(localizer.getJLabel("XFLD_JNDI_CREDENTIAL_ALIAS", this.jndiCredentialAliasBox), jmsServerBag);
    
    jmsServerBag.weightx = 0.9D;
    jmsServerBag.fill = GridBagConstraints.HORIZONTAL;
    jmsServerPanel.add(this.jndiCredentialAliasBox, jmsServerBag);
    JPanel queuePanel = new JPanel(new GridBagLayout());
    queuePanel.setBorder(BorderFactory.createTitledBorder(
			localizer.getLabel("XGRP_QUEUE_DETAILS")));
    // Builds the topic panel with the same label and field row pattern, anchored at line start
    // from the first row onward.
    GridBagConstraints queueBag = new GridBagConstraints();
    queueBag.gridy = 0;
    queueBag.insets = ActionUtilities.standardSquareInsets;
    queueBag.anchor = GridBagConstraints.LINE_START;
    
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_QUEUE_CREDENTIAL_ALIAS", this.queueCredentialAliasBox), queueBag);
    
    queueBag.weightx = 0.9D;
    queueBag.fill = GridBagConstraints.HORIZONTAL;
    queuePanel.add(this.queueCredentialAliasBox, queueBag);
    queueBag.gridy += 1;
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_TOPIC_NAME", this.topicNameField), queueBag);
    
    queueBag.weightx = 0.9D;
    queueBag.fill = GridBagConstraints.HORIZONTAL;
    queuePanel.add(this.topicNameField, queueBag);
    queueBag.gridy += 1;
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_MESSAGE_EXPIRATION", this.messageExpirationField), queueBag);
    
    queueBag.weightx = 0.9D;
    queueBag.fill = GridBagConstraints.HORIZONTAL;
    queuePanel.add(this.messageExpirationField, queueBag);
    queueBag.gridy += 1;
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_DELIVERY_MODE", this.deliveryModeField), queueBag);
    
    queueBag.weightx = 0.9D;
    queueBag.fill = GridBagConstraints.HORIZONTAL;
    queuePanel.add(this.deliveryModeField, queueBag);
    queueBag.gridy += 1;
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_PRIORITY", this.priorityField), queueBag);
    
    queueBag.weightx = 0.9D;
    queueBag.fill = GridBagConstraints.HORIZONTAL;
    queuePanel.add(this.priorityField, queueBag);
    queueBag.gridy += 1;
    queueBag.weightx = 0.1D;
    queueBag.fill = GridBagConstraints.NONE;
    queuePanel.add(localizer.getJLabel("XFLD_MESSAGE", this.messageField), queueBag);
    
    queueBag.weightx = 0.9D;
    // Only the message row gets vertical weight, so the text area absorbs extra panel height.
    queueBag.weighty = 0.5D;
    queueBag.fill = GridBagConstraints.BOTH;
    // The text area is wrapped in a scroll pane so that long messages scroll instead of enlarging
    // the dialog.
    queuePanel.add(new WorkbenchScrollPane(this.messageField), queueBag);
    // Both group panels fill their cells and get equal vertical weight of 0.3, so they share extra
    // dialog height evenly.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints mainBag = new GridBagConstraints();
    mainBag.gridy = 0;
    mainBag.weightx = 1.0D;
    mainBag.weighty = 0.3D;
    mainBag.fill = GridBagConstraints.BOTH;
    getContentPane().add(jmsServerPanel, mainBag);
    mainBag.gridy += 1;
    mainBag.weightx = 1.0D;
    mainBag.weighty = 0.3D;
    mainBag.fill = GridBagConstraints.BOTH;
    getContentPane().add(queuePanel, mainBag);
    mainBag.gridy += 1;
    mainBag.weightx = 1.0D;
    // The button row takes no extra height and keeps its preferred size, sitting at the trailing
    // edge of the third row.
    mainBag.weighty = 0.0D;
    mainBag.fill = GridBagConstraints.NONE;
    mainBag.anchor = GridBagConstraints.LINE_END;
    createOKCancelPanel(this, mainBag);
  }
}
