/*
 * Configuration dialog for an event logging action. load builds a three-row form (event type
 * choice, source text, multi-line message) above an OK/Cancel row, then fills it from the static
 * inputs EventType, Source and Message. saveData writes the current field values back under those
 * same three keys, so the key names in both methods must stay in step. A value that fails
 * conversion on load leaves its default in place.
 */
package com.sap.xmii.bls.executables.actions.logging.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.logging.LoggingActions;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EventLoggerDialog extends BaseConfigurationDialog {
    private JComboBox        eventTypeBox;
    private JTextField       sourceField;
    private CustomTextArea   messageField;

    private static final long serialVersionUID = 1L;

    public EventLoggerDialog() {
        super(475, 250, "XTIT_EVENT_LOG_CONFIG");
    }

    @Override
    protected void load() {
        // Init comps
        this.eventTypeBox = new JComboBox(LoggingActions.EVENT_LOGGER_TYPES);
        this.sourceField = new WorkbenchTextField(10);
        this.messageField = new CustomTextArea(4, 10);

        // Build main panel
        JPanel mainPanel = new JPanel(new GridBagLayout());
        // One constraints object is reused for every component, and gridx stays at its RELATIVE
        // default, so within a gridy row each add lands in the next column; only the fields that
        // differ per component are reset before each add.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        // Weights of 0.1 for labels and 0.9 for inputs split spare width 1:9, e.g. 100 extra
        // pixels give 10 to the label column and 90 to the input column.
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_EVENT_TYPE", this.eventTypeBox, KeyEvent.VK_E), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(this.eventTypeBox, c);
        c.gridy++;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SOURCE", this.sourceField, KeyEvent.VK_S), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(this.sourceField, c);
        c.gridy++;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        // The message label is pinned to the top of its cell so it lines up with the first line of
        // the taller text area instead of its middle.
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MESSAGE", this.messageField, KeyEvent.VK_M), c);
        // Anchor goes back to LINE_START, and weighty 0.5 is set only on this last row, so it is
        // the only row that grows when the dialog gets taller.
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.9D;
        c.weighty = 0.5D;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(new WorkbenchScrollPane(this.messageField), c);

        // Add main panel to dialog
        this.getContentPane().setLayout(new GridBagLayout());
        // Row 0 holds the form with full weight on both axes so it takes all resize space; row 1,
        // right-aligned with no vertical weight, is the constraints handed to createOKCancelPanel.
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0D;
        e.weighty = 1.0D;
        e.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(mainPanel, e);
        e.gridy++;
        e.weightx = 1.0D;
        e.weighty = 0.0D;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        this.createOKCancelPanel(this, e);

        // Fill up the dialog with loaded data
        String eventType = "INFO";
        String source = "UserEvent";
        String message = "";
        
        // If a key fails to convert, the exception is dropped and the default above stays.
        try {
            eventType = this.getConfiguration()
                    .getStaticInput("EventType").stringValue();
        } catch (DataConversionException e1) {
        }
        
        try {
            source = this.getConfiguration()
                    .getStaticInput("Source").stringValue();
        } catch (DataConversionException e1) {
        }
        
        try {
            message = this.getConfiguration()
                    .getStaticInput("Message").stringValue();
        } catch (DataConversionException e1) {
        }
        
        // The combo box is not editable, so a stored type that is not in
        // LoggingActions.EVENT_LOGGER_TYPES leaves the selection unchanged.
        this.eventTypeBox.setSelectedItem(eventType);
        this.sourceField.setText(source);
        this.messageField.setText(message);
    }

    @Override
    protected void saveData() {
        // String.valueOf turns a null selection into the text "null" instead of throwing.
        this.getConfiguration().setStaticInput("EventType",
                new VariantData(String.valueOf(this.eventTypeBox.getSelectedItem())));
        this.getConfiguration().setStaticInput("Source",
                new VariantData(this.sourceField.getText()));
        this.getConfiguration().setStaticInput("Message",
                new VariantData(this.messageField.getText()));
    }
}
