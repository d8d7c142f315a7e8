/*
 * Edits one dimension (an MDOAttribute) of the KPI definition that is open in the workbench, and
 * writes each edit straight back into the owning KPIDimensionsPanel list. setAttribute copies an
 * attribute into the Swing controls while listeners are muted. Document, item, property-change and
 * table listeners then rebuild a fresh attribute with getAttribute and store it at the list's
 * selected index through updateSelectedAttribute, which also flags the current file as changed.
 * The shared listenersEnabled flag keeps programmatic field updates from being treated as user
 * edits. Dimensions named TimeStamp or Value get a locked name, a locked type box and a disabled
 * delete button, and the current-date checkbox switches the TimeStamp source to the date-now
 * keyword.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.keywords.DateNowKeyword;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.gui.MDOAttributeListModel;
import com.sap.xmii.mdo.gui.SmallVariantDataEditorPanel;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.MapEditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Also serves as the ActionListener for expressionButton and dateCheckBox clicks, which
 * actionPerformed tells apart by event source.
 */
public class KPIAttributePanel extends GroupPanel implements ActionListener {

    // UI objects
    private JTextField expressionField;
    /**
     * Opens KPIExpressionEditorDialog; the document listeners show it only while the name field
     * reads Value.
     */
    private JButton expressionButton;
    /**
     * Read back with getInt into the attribute id. No document listener is attached, so typing
     * here alone does not trigger a write-back.
     */
    private JNoFormatNumericTextField idField;
    /**
     * Visible only while the name is TimeStamp. Clicks reach actionPerformed, which rewrites the
     * source, and the item listener, which stores the current-date flag on the definition.
     */
    private JCheckBox dateCheckBox;
    private JTextArea descriptionField;
    private WorkbenchTextField dimensionNameField;
    private JLabel currentDateLabel;
    /**
     * Created once by enableTypeChangeListener and reused on every later registration.
     */
    private TypeListener typeListener;
    /**
     * Offered the same type names as typeBox; its currentValue property changes drive the type
     * box.
     */
    private SmallVariantDataEditorPanel defaultValueEditorPanel;
    /**
     * Holds the attribute's custom string properties as a map table; table changes are written
     * back immediately.
     */
    private MapEditorPanel customPropertiesPanel;
    private JCheckBox keyBox;
    private JCheckBox allowNullsBox;
    /**
     * Forced off and disabled for Value and TimeStamp attributes (see isValueOrTimestamp).
     */
    private JCheckBox isForPicAnalysisBox;
    /**
     * Holds schema type names, not VariantDataTypes values. It starts disabled and only the
     * document listeners enable it.
     */
    private JComboBox typeBox;
    /**
     * Editable only when the selected type is the string type (see setEnabledForLengthField).
     */
    private JNoFormatNumericTextField lengthField;


    /**
     * Owning list panel. Only updateSelectedAttribute checks it for null; the document listeners,
     * the drop handler and actionPerformed dereference it directly, so it must be set for those
     * paths.
     */
    private KPIDimensionsPanel mainPanel = null;
    private Localizer localizer;
    /**
     * Captured once at construction and used for the read-only and equidistant checks, while the
     * drop handler, the date listener and updateSelectedAttribute re-read FileHolder's current
     * file.
     */
    KPIDefinitionInfo kpi;

    /**
     * Stays false during construction until setupListeners finishes, so building the controls
     * cannot write an attribute back.
     */
    boolean listenersEnabled = false;

    // Suppresses listener reactions while the fields are filled programmatically

    public void setListenersEnabled(boolean val) {
        listenersEnabled = val;
    }

    // selected attribute
    private MDOAttribute selectedAttr;

    /**
     * Order matters here: the controls must exist before layoutObjects places them, and
     * setupListeners runs last because it ends by enabling the listeners.
     */
    public KPIAttributePanel(KPIDimensionsPanel attributeList) {
        this.localizer = Workbench.getLocalizer();
        // Precondition: the current workbench file must be a KPIDefinitionInfo, or this cast
        // throws ClassCastException.
        this.kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
        mainPanel = attributeList;
        expressionField = new WorkbenchTextField(18);
        idField = new JNoFormatNumericTextField(3);
        descriptionField = new CustomTextArea();
        dimensionNameField = new WorkbenchTextField(18);
        defaultValueEditorPanel = new SmallVariantDataEditorPanel(MDOConstants.VALID_ATTRIBUTE_TYPE_NAMES);
        keyBox = new WorkbenchCheckBox();
        keyBox.setSelected(false);
        allowNullsBox = new WorkbenchCheckBox();
        allowNullsBox.setSelected(false);
        isForPicAnalysisBox = new WorkbenchCheckBox();
        isForPicAnalysisBox.setSelected(false);
        dateCheckBox = new JCheckBox();
        dateCheckBox.addActionListener(this);
        currentDateLabel = new JLabel(localizer.getLabel("XCKL_CURRENT_DATE"));
        typeBox = new WorkbenchComboBox();
        typeBox.setModel(new DefaultComboBoxModel<String>(MDOConstants.VALID_ATTRIBUTE_TYPE_NAMES));
        // Stays disabled until a document listener decides, from the dimension name, whether the
        // type may change.
        typeBox.setEnabled(false);
        expressionButton = new JButton(localizer.getLabel("XBUT_EDIT_EXPRESSION"));
        expressionButton.addActionListener(this);
        customPropertiesPanel = new MapEditorPanel(new MapTableModel(true));
        // Registers TypeListener on typeBox; it does nothing until listenersEnabled turns true.
        enableTypeChangeListener();
        lengthField = new JNoFormatNumericTextField(6);
        layoutObjects();
        setupListeners();
    }

    /**
     * Listeners are muted first, so the setText and setSelected calls below do not write back.
     * They are re-enabled only for a non-null attribute of an editable KPI; after a null attribute
     * or a read-only KPI they stay off until a later call turns them on.
     */
    public void setAttribute(MDOAttribute attr) {
        this.selectedAttr = attr;
        setListenersEnabled(false);

        if (attr == null) {
            expressionField.setText("");
            idField.setText("");
            dimensionNameField.setText("");
            descriptionField.setText("");
            keyBox.setSelected(false);
            allowNullsBox.setSelected(false);
            isForPicAnalysisBox.setSelected(false);
            lengthField.setText("");
            // Index -1 clears the selection, so TypeListener would see a null item and return.
            typeBox.setSelectedIndex(-1);
            defaultValueEditorPanel.setVariantData(new VariantData(""));
            customPropertiesPanel.getMapTableModel().setStringMap(new TreeMap<String, String>());
        } else {
            // For equidistant KPIs a datenow source (any case) is shown as a blank expression
            // rather than the keyword.
            if (kpi.getKPIDefinition().isEquidistant() && attr.getSourceName().equalsIgnoreCase("datenow"))
                expressionField.setText("");
            else
                expressionField.setText(attr.getSourceName());
            idField.setText(attr.getId());
            dimensionNameField.setText(attr.getName());
            descriptionField.setText(attr.getDescription());
            keyBox.setSelected(attr.isKey());
            allowNullsBox.setSelected(attr.isAllowNullsForKeys());
            // Example: an attribute named "timestamp", or one mapped to FIELD2, gets the
            // pic-analysis box unchecked and greyed regardless of its stored flag.
            if (isValueOrTimestamp(attr)) {
                isForPicAnalysisBox.setSelected(false); // always off for Value and TimeStamp attributes
                isForPicAnalysisBox.setEnabled(false);
            } else {
                // The box is enabled again for other attributes after a Value or TimeStamp
                // attribute has been shown.
                isForPicAnalysisBox.setSelected(attr.isForPicAnalysis());
                isForPicAnalysisBox.setEnabled(true);
            }
            lengthField.setText(attr.getLength());
            // The type is selected by its schema name because the combo model holds names; with
            // listeners muted, TypeListener ignores this selection and does not reset the default
            // value.
            String typeName = attr.getType().getSchemaName();
            typeBox.setSelectedItem(typeName);
            setEnabledForLengthField(VariantDataTypes.STRING.getSchemaName().equals(typeName));
            defaultValueEditorPanel.setVariantData(attr.getDefaultValue());
            customPropertiesPanel.getMapTableModel().setStringMap(attr.getProperties());
            // Read-only KPIs get every control disabled. The length field is only made
            // non-editable, and the listeners stay off.
            if (kpi.isReadOnly()) {
                setListenersEnabled(false);
                expressionField.setEnabled(false);
                expressionButton.setEnabled(false);
                idField.setEnabled(false);
                dateCheckBox.setEnabled(false);
                descriptionField.setEnabled(false);
                dimensionNameField.setEnabled(false);
                currentDateLabel.setEnabled(false);
                defaultValueEditorPanel.setEnabled(false);
                defaultValueEditorPanel.getEditButton().setEnabled(false);
                defaultValueEditorPanel.getMakeNullButton().setEnabled(false);
                customPropertiesPanel.setEnabled(false);
                keyBox.setEnabled(false);
                allowNullsBox.setEnabled(false);
                isForPicAnalysisBox.setEnabled(false);
                typeBox.setEnabled(false);
                lengthField.setEditable(false);
            } else {
                setListenersEnabled(true);
            }
        }
        // Registers the type listener again after every load.
        enableTypeChangeListener();
        // Invalidate, repaint and validate refresh the layout after field texts and visibility
        // have changed.
        invalidate();
        repaint();
        validate();
    }

    /**
     * True when the attribute's name is Value or TimeStamp, or its mapped field is FIELD1 or
     * FIELD2, all compared without regard to case. A null attribute returns false. Example: a name
     * "Temp" mapped to "field1" returns true.
     */
    private boolean isValueOrTimestamp(MDOAttribute attr) {
        if (null != attr
                && ("Value".equalsIgnoreCase(attr.getName()) || "TimeStamp".equalsIgnoreCase(attr
                .getName())
                || "FIELD1".equalsIgnoreCase(attr.getMappedFieldName()) || "FIELD2".equalsIgnoreCase(attr
                .getMappedFieldName()))) {
            return true;
        } else {
            return false;
        }
    }

    // Listeners
    public void setupListeners() {
        DocumentListener docListener = new AttrDocListener();
        expressionField.getDocument().addDocumentListener(docListener);
        // Accepts any drop or paste, takes the dropped content as a serialized String, and
        // rewrites the expression field itself. It then returns false in every branch, so Swing
        // does not also insert the data.
        expressionField.setTransferHandler(new TransferHandler() {
            public boolean canImport(TransferHandler.TransferSupport support) {
                return true;
            }


            public boolean importData(TransferHandler.TransferSupport support) {
                Transferable t = support.getTransferable();
                try {
                    // A transfer without this String flavor throws, and the catch below returns
                    // false, leaving the field untouched.
                    Object obj = t.getTransferData(new DataFlavor("application/x-java-serialized-object;class=java.lang.String"));
                    String value = obj.toString();
                    // Reads the current file again instead of the kpi field, so the mode and
                    // provider come from whatever file is current at drop time.
                    KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
                    KPIDefinition definition = info.getKPIDefinition();
                    // Single mode with a Transaction provider prefixes the provider. Example:
                    // provider "P" and dropped "Out" give "P.Out"; any other provider gives plain
                    // "Out".
                    if (definition.getMode() == KPIConstants.BASE_KPI_MODE) { //Single mode
                        if (definition.getDataProviderClass().equalsIgnoreCase("Transaction")) {
                            Component comp = support.getComponent();
                            if (comp instanceof WorkbenchTextField) {
                                WorkbenchTextField expressionFld = (WorkbenchTextField) comp;
                                expressionFld.setText(definition.getDataProvider() + "." + value);
                                // Returning false even after setting the text prevents a second,
                                // default insertion of the same data.
                                return false;
                            } else
                                return false;
                        } else {
                            Component comp = support.getComponent();
                            if (comp instanceof WorkbenchTextField) {
                                WorkbenchTextField expressionFld = (WorkbenchTextField) comp;
                                expressionFld.setText(value);
                                return false;
                            } else
                                return false;
                        }
                    } else { //Compound mode
                        // Compound mode decides the prefix from the data-source combo on the
                        // owning panel instead of the definition's provider class.
                        Object comboBoxItem = mainPanel.getDataSourcesForCompositeBox().getSelectedItem();
                        // A selection that is not a DescribedItem, including no selection, aborts
                        // the drop without changing the field.
                        if (!(comboBoxItem instanceof DescribedItem))
                            return false;
                        DescribedItem item = (DescribedItem) comboBoxItem;
                        if (item.getValue().equalsIgnoreCase("Transaction")) {
                            Component comp = support.getComponent();
                            if (comp instanceof WorkbenchTextField) {
                                WorkbenchTextField expressionFld = (WorkbenchTextField) comp;
                                // The prefix still comes from the definition's getDataProvider,
                                // not from the selected data source.
                                expressionFld.setText(definition.getDataProvider() + "." + value);
                                return false;
                            } else
                                return false;
                        } else {
                            Component comp = support.getComponent();
                            if (comp instanceof WorkbenchTextField) {
                                WorkbenchTextField expressionFld = (WorkbenchTextField) comp;
                                expressionFld.setText(value);
                                return false;
                            } else
                                return false;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        });
        dimensionNameField.getDocument().addDocumentListener(docListener);
        // Refuses every drop and paste into the name field, so the name can only be typed.
        dimensionNameField.setTransferHandler(new TransferHandler() {
            public boolean canImport(TransferHandler.TransferSupport support) {
                return false;
            }


            public boolean importData(TransferHandler.TransferSupport support) {
                return false;
            }
        });
        descriptionField.getDocument().addDocumentListener(docListener);
        lengthField.getDocument().addDocumentListener(docListener);
        // This second name listener is not gated by listenersEnabled and does not write back; it
        // only adjusts the controls.
        DimensionNameDocListener dimensionListener = new DimensionNameDocListener();
        dimensionNameField.getDocument().addDocumentListener(dimensionListener);

        // Each checkbox listener ignores muted changes, re-greys the expression field for
        // read-only KPIs, and then writes the whole attribute back.
        keyBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!listenersEnabled)
                    return;
                if (kpi.isReadOnly()) {
                    expressionField.setEditable(false);
                    expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
                updateSelectedAttribute();
            }
        });

        allowNullsBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!listenersEnabled)
                    return;

                if (kpi.isReadOnly()) {
                    expressionField.setEditable(false);
                    expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
                updateSelectedAttribute();
            }
        });

        isForPicAnalysisBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!listenersEnabled)
                    return;
                if (kpi.isReadOnly()) {
                    expressionField.setEditable(false);
                    expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
                updateSelectedAttribute();
            }
        });

        // Every event is logged before the mute check. Only "currentValue" changes go further: the
        // type box follows the new value's type while listeners are muted, so TypeListener does
        // not replace the value, and then the attribute is written back.
        defaultValueEditorPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ConsoleLogger.debug(evt.toString());
                if (!listenersEnabled)
                    return;

                if (kpi.isReadOnly()) {
                    // For read-only KPIs the flag drops here, so an event with another property
                    // name returns below with listeners still off.
                    setListenersEnabled(false); // cut propagation on other things you may do below
                    expressionField.setEnabled(false);
                    expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                    lengthField.setEnabled(false);
                    lengthField.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
                if (!evt.getPropertyName().equals("currentValue"))
                    return;

                // Example: if the editor produces a value of another type, the type box switches
                // to that type's schema name and getAttribute keeps the value because the types
                // now match.
                VariantData data = (VariantData) evt.getNewValue();
                VariantDataTypes type = data.getType();
                setListenersEnabled(false);
                typeBox.setSelectedItem(type.getSchemaName());
                updateSelectedAttribute();
                setListenersEnabled(true);
            }
        });

        // Only stores the current-date flag on the current file's definition. It does not rebuild
        // the attribute; actionPerformed handles the source name for clicks.
        dateCheckBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!listenersEnabled)
                    return;
                if (kpi.isReadOnly()) {
                    expressionField.setEditable(false);
                    expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                }
                KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
                info.getKPIDefinition().setCurrentDate(dateCheckBox.isSelected());
            }
        });

        // Muted during the write-back so that any table events raised while the map is read do not
        // re-enter this handler.
        customPropertiesPanel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (!listenersEnabled)
                    return;
                setListenersEnabled(false);
                updateSelectedAttribute();
                setListenersEnabled(true);
            }
        });

        // The end of wiring is the first point where user edits are written back.
        setListenersEnabled(true);
    }

    /**
     * PAGE_START keeps the grid at its preferred height at the top of the panel instead of
     * stretching it.
     */
    public void layoutObjects() {
        this.setLayout(new BorderLayout());

        // Panel
        this.add(layoutMainPanel(), BorderLayout.PAGE_START);

    }

    /**
     * Builds two label/control column pairs. Columns 0-1 hold name, expression, edit button, date
     * row, type, length and default value. Columns 2-3 hold description, key, allow-nulls, pic
     * analysis and custom properties.
     */
    public JPanel layoutMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(
                Workbench.getLocalizer().getLabel("XTIT_SELECTED_DIMENSION")));

        if (HostConnection.isAccessible()) {
            this.setFocusable(true);
            this.getAccessibleContext().setAccessibleName(
                    Workbench.getLocalizer().getLabel("XTIT_SELECTED_DIMENSION"));
        }

        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is mutated cumulatively, so every add inherits the earlier
        // settings and the order of statements decides the placement.
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(4, 4, 4, 4);

        // dimensionNameField
        c.gridy = 0;
        c.gridwidth = 1;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", dimensionNameField), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        panel.add(dimensionNameField, c);

        // EXPRESSION FIELD
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE; // just to anchor it
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_EXPRESSION", expressionField), c);
        c.weightx = 0.9;
        c.gridx++;
        panel.add(expressionField, c);
        // EXPRESSION Button Editor
        c.gridy++;
        c.weightx = 1;
        panel.add(expressionButton, c);

        // Current date check box and label
        JPanel datePanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = 0;
        g.gridx = 0;
        g.gridwidth = 1;
        g.weightx = 0.1;
        g.fill = GridBagConstraints.NONE; // just to anchor it
        datePanel.add(dateCheckBox, g);
        g.gridx++;
        g.weightx = 0.9;
        datePanel.add(currentDateLabel, g);
        c.gridy++;
        c.weightx = 1;
        panel.add(datePanel, c);

        // Type Box
        c.gridx = 0;
        // Skipping by 2 leaves row 4 empty in the left columns. Type then lands in row 5, length
        // in row 6, the default-value label in row 7 and its editor in rows 8-9.
        c.gridy += 2;
        c.gridheight = 1; // new row now..
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeBox), c);
        c.weightx = 0.9;
        c.gridx = 1;
        panel.add(typeBox, c);

        // Length Field
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_LENGTH", lengthField), c);
        c.weightx = 0.9;
        c.gridx = 1;
        panel.add(lengthField, c);

        // DefaultValue Label and Editor
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.1;
        // The default-value label and editor span both left columns.
        c.gridwidth = 2;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_DEFAULT_VALUE", defaultValueEditorPanel),
                  c);
        c.gridy++;
        c.weightx = 0.9;
        c.gridx = 0;
        c.gridheight = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(defaultValueEditorPanel, c);

        // Description Field
        c.gridwidth = 1;
        // Back to row 0 for the right-hand pair. The description scroll pane occupies column 3 in
        // rows 0-1.
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE; // just to anchor it
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descriptionField), c);
        c.weightx = 0.9;
        c.gridx = 3;
        c.gridheight = 2;
        c.fill = GridBagConstraints.NONE;

        descriptionField.setWrapStyleWord(true);
        descriptionField.setLineWrap(true);
        // Clearing the text area's preferred size lets the 200x60 scroll pane set the visible area
        // while wrapping keeps the text inside it.
        descriptionField.setPreferredSize(null);
        JScrollPane descPane = new WorkbenchScrollPane(descriptionField);
        descPane.setPreferredSize(new Dimension(200, 60));
        panel.add(descPane, c);

        c.gridx = 2;
        c.gridheight = 1; // new row...
        // Rows 1 through 4 are skipped from 0, so key goes to row 4, allow-nulls to row 5 and pic
        // analysis to row 6, next to the type and length rows.
        c.gridy += 4;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_KEY", keyBox), c);
        c.weightx = 0.9;
        c.gridx = 3;
        panel.add(keyBox, c);

        // Allow nulls
        c.gridx = 2;
        c.gridheight = 1; // new row..
        c.gridy++;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_ALLOWNULLS", allowNullsBox), c);
        c.weightx = 0.9;
        c.gridx = 3;
        panel.add(allowNullsBox, c);

        // isForPicAnalysis
        c.gridx = 2;
        c.gridheight = 1; // new row..
        c.gridy++;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_FORPICANALYSIS", isForPicAnalysisBox),
                  c);
        c.weightx = 0.9;
        c.gridx = 3;
        panel.add(isForPicAnalysisBox, c);

        // custom properties
        c.gridx = 2;
        // Row 7 places the custom-properties label beside the default-value label; the table then
        // takes row 8 across columns 2-3.
        c.gridy = 7;
        c.weightx = 0.1;
        c.gridwidth = 2;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_PROPERTIES",
                                                     customPropertiesPanel.getEnclosedTable()), c);
        c.weightx = 0.9;
        c.gridx = 2;
        c.gridy++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Gives the properties table the default-value editor's preferred size, so both row-8
        // editors match.
        customPropertiesPanel.setPreferredSize(defaultValueEditorPanel.getPreferredSize());
        panel.add(customPropertiesPanel, c);


        return panel;
    }

    /**
     * Reacts only to user type changes on an unmuted, SELECTED event, ignoring the DESELECTED
     * event each change also fires. It converts the default value to the new type, toggles length
     * editing, and writes the attribute back.
     */
    private class TypeListener implements ItemListener {
        // Listen to changes made in the type collection box..

        public void itemStateChanged(ItemEvent e) {
            if (!listenersEnabled)
                return;
            if (e.getStateChange() != ItemEvent.SELECTED) {
                return;
            }
            Object sel = typeBox.getSelectedItem();
            if (sel == null) {
                return;
            }

            String type = (String)sel;
            setEnabledForLengthField(VariantDataTypes.STRING.getSchemaName().equals(type));
            // Muted during conversion so the editor's currentValue event does not reselect the
            // type box in a loop.
            setListenersEnabled(false);
            // Change the editor for the default value after a change in the type box
            try {
                // First tries to carry the old value over to the new type. On any failure a fresh
                // initial value of the type is used, and if that fails as well the editor keeps
                // its old value and only a warning is logged.
                defaultValueEditorPanel.setVariantData(WorkbenchUtils.createNewInitialVariant(type,
                                                                                              defaultValueEditorPanel
                                                                                                      .getVariantData()));
            } catch (Exception e1) {

                ConsoleLogger.warn("Changing Type, Old Value Lost");
                try { // incompatible value for which we create a default one
                    defaultValueEditorPanel.setVariantData(WorkbenchUtils
                                                                   .createNewInitialVariant(type));
                } catch (DataConversionException e2) {
                    ConsoleLogger.warn("Changing Type, Error " + e2);
                }
            } finally {
                // Runs whether or not conversion succeeded, so the list always receives the new
                // type, and listeners are always re-enabled.
                updateSelectedAttribute();
                setListenersEnabled(true);
            }

            invalidate();
            repaint();
            validate();
        }

    }

    /**
     * Disable or enable the length field based on type combo box
     *
     * @param val whether the length field can be edited
     */
    private void setEnabledForLengthField(boolean val) {
        // Only editability changes, not enablement; the Table.selectionBackground color from the
        // look and feel marks the field as locked, the same grey used for other locked fields
        // here.
        lengthField.setEditable(val);
        if (val) {
            lengthField.setBackground(Color.WHITE);
        } else {
            lengthField.setBackground(UIManager.getColor("Table.selectionBackground"));
        }
    }

    /**
     * Replaces the list entry at the selected index with a newly built attribute rather than
     * mutating the old one. With no selection (-1) or a null mainPanel the list is left alone, but
     * the current file is still flagged as changed.
     */
    private void updateSelectedAttribute() {
        MDOAttribute attr = getAttribute();
        if (mainPanel != null) {
            int selectedIdx = mainPanel.getAttributeList().getSelectedIndex();
            if (selectedIdx != -1) {
                ((MDOAttributeListModel)mainPanel.getAttributeList().getModel()).setMDOAttribute(selectedIdx,
                                                                                                 attr);
                IFileInfo file = FileHolder.getInstance().getCurrentFile();
                if (file != null)
                    file.setHasChanges(true);
            }
        }
        FileHolder.getInstance().getCurrentFile().setHasChanges(true);
    }

    /**
     * Builds a new MDOAttribute entirely from the controls on each call.
     */
    public MDOAttribute getAttribute() {
        MDOAttribute attr = new MDOAttribute();
        attr.setSourceName(expressionField.getText());
        attr.setName(dimensionNameField.getText());
        attr.setId(idField.getInt());
        attr.setDescription(descriptionField.getText());
        attr.setLength(lengthField.getInt());
        attr.setKey(keyBox.isSelected());
        attr.setAllowNullsForKeys(allowNullsBox.isSelected());
        attr.setIsForPicAnalysis(isForPicAnalysisBox.isSelected());

        if (selectedAttr != null) {
            attr.setMappedFieldName(selectedAttr.getMappedFieldName());
        }

        Object selectedType = typeBox.getSelectedItem();
        // The combo holds schema names, so a String is converted through getTypeFromSchema. An
        // unknown name is logged and leaves the type as the new attribute's default; a null
        // selection skips both branches.
        if (selectedType instanceof String) {
            try {
                attr.setType(VariantDataTypes.getTypeFromSchema((String)selectedType));
            } catch (DataConversionException e) {
                ConsoleLogger.error(e);
            }

        } else if (selectedType instanceof VariantDataTypes) {
            attr.setType((VariantDataTypes)selectedType);
        }
        // Value
        VariantData currentValue = defaultValueEditorPanel.getVariantData();
        // The editor value is kept only when its type equals the attribute type. Example: a string
        // value while the type box shows another type is replaced by a fresh initial value of that
        // type, or by an empty-string value if that creation fails.
        if (currentValue != null && currentValue.getType() == attr.getType()) {
            if (kpi.isReadOnly()) {
            }
            attr.setDefaultValue(currentValue);
        } else {
            // the editor value does not fit the type, so a new initial value is created
            try {
                if (kpi.isReadOnly()) {
                }
                attr.setDefaultValue(WorkbenchUtils.createNewInitialVariant(attr.getType()));
            } catch (DataConversionException e) {
                ConsoleLogger.error(e);
                attr.setDefaultValue(new VariantData(""));
            }
        }
        attr.setProperties(customPropertiesPanel.getMapTableModel().getStringMap());
        return attr;
    }


    /**
     * Lazily creates the single TypeListener instance and registers it on the type box.
     */
    private void enableTypeChangeListener() {
        if (typeListener == null)
            typeListener = new TypeListener();
        typeBox.addItemListener(typeListener);
    }

    /**
     * Runs for text changes in the expression, name, description and length fields. It adjusts the
     * controls for the name and then writes the attribute back, unless listeners are muted or the
     * early return below applies.
     */
    private class AttrDocListener implements DocumentListener {

        private void update(DocumentEvent e) {
            if (!listenersEnabled)
                return;

            int size = mainPanel.getAttributeList().getModel().getSize();
            // The lengths are 9 and 5, so the substrings below are "TimeStam" and "Valu".
            int timeStampLength = "TimeStamp".length();
            int valueLength = "Value".length();
            for (int i = 0; i < size; i++) {
                MDOAttribute attribute =
                    (MDOAttribute)mainPanel.getAttributeList().getModel().getElementAt(i);

                // Returns without any update when the name field reads TimeStamp and some list
                // entry's trimmed name is "TimeStam" or longer than 9 characters starting with
                // "timestamp" (any case). Example: an entry "TimeStamp2" matches, while an entry
                // exactly "TimeStamp" matches neither test.
                if (((attribute.getName().trim().equalsIgnoreCase("TimeStamp"
                    .substring(0, timeStampLength - 1))) || ((attribute.getName().trim().length() > timeStampLength)
                    && attribute.getName().trim().regionMatches(true, 0, "TimeStamp", 0, timeStampLength)))
                    && (dimensionNameField.getText().trim()
                        .equalsIgnoreCase("TimeStamp"))) {
                    return;
                }

                // Same test for Value. Example: with the field reading "value", an entry "Value1"
                // (6 characters, starting "Value") stops processing; an entry "Valu" does as well.
                if (((attribute.getName().trim().equalsIgnoreCase("Value".substring(0, valueLength - 1))) || ((attribute
                                                                                                                  .getName()
                                                                                                                  .trim().length() > valueLength) && attribute
                                                                                                                  .getName()
                                                                                                                  .trim()
                                                                                                                  .regionMatches(true,
                                                                                                                                 0,
                                                                                                                                 "Value",
                                                                                                                                 0,
                                                                                                                                 valueLength)))
                    && (dimensionNameField.getText().trim()
                        .equalsIgnoreCase("Value"))) {
                    return;
                }
            }

            // This check uses the untrimmed text, unlike the loop, so " TimeStamp" is not treated
            // as the TimeStamp dimension.
            if (dimensionNameField.getText().equalsIgnoreCase("TimeStamp")) {
                currentDateLabel.setVisible(true);
                dateCheckBox.setVisible(true);
                // the TimeStamp name is fixed
                dimensionNameField.setEditable(false);
                dimensionNameField.setBackground(UIManager
                                                         .getColor("Table.selectionBackground"));
                typeBox.setEnabled(false);
                mainPanel.disableDeleteButton();
            } else {
                currentDateLabel.setVisible(false);
                dateCheckBox.setVisible(false);
                typeBox.setEnabled(false);
            }

            // A Value dimension keeps an editable expression with its editor button, while its
            // default value cannot be edited through the editor button.
            if (dimensionNameField.getText().equalsIgnoreCase("Value")) {
                typeBox.setEnabled(false);
                dimensionNameField.setEditable(false);
                dimensionNameField.setBackground(UIManager.getColor("Table.selectionBackground"));
                mainPanel.disableDeleteButton();

                expressionField.setEditable(true);
                expressionButton.setVisible(true);
                defaultValueEditorPanel.getEditButton().setEnabled(false);

            } else { // Other Attributes
                // Dimensions other than Value get a read-only, greyed expression and no editor
                // button.
                expressionField.setEditable(false);
                expressionField.setBackground(UIManager.getColor("Table.selectionBackground"));
                expressionButton.setVisible(false);
                // For names other than "Value" and "TimeStamp", the type box ends up enabled.
                typeBox.setEnabled(!dimensionNameField.getText().equalsIgnoreCase("TimeStamp"));
            }
            // Any remaining text change, including description and length edits, rebuilds the
            // attribute and replaces the list entry.
            updateSelectedAttribute();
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

    }

    /**
     * Applies the same TimeStamp/Value control rules on every name change, even while listeners
     * are muted, but never writes the attribute back.
     */
    private class DimensionNameDocListener implements DocumentListener {
        private void update(DocumentEvent e) {
            int size = mainPanel.getAttributeList().getModel().getSize();
            int timeStampLength = "TimeStamp".length();
            int valueLength = "Value".length();
            for (int i = 0; i < size; i++) {
                MDOAttribute attribute =
                    (MDOAttribute)mainPanel.getAttributeList().getModel().getElementAt(i);

                if (((attribute.getName().trim().equalsIgnoreCase("TimeStamp"
                    .substring(0, timeStampLength - 1))) || ((attribute.getName().trim().length() > timeStampLength)
                    && attribute.getName().trim()
                        .regionMatches(true, 0, "TimeStamp", 0, timeStampLength)))
                    && (dimensionNameField.getText().trim()
                        .equalsIgnoreCase("TimeStamp"))) {
                    return;
                }

                if (((attribute.getName().trim().equalsIgnoreCase("Value".substring(0, valueLength - 1))) || ((attribute
                                                                                                                  .getName()
                                                                                                                  .trim().length() > valueLength) && attribute
                                                                                                                  .getName()
                                                                                                                  .trim()
                                                                                                                  .regionMatches(true,
                                                                                                                                 0,
                                                                                                                                 "Value",
                                                                                                                                 0,
                                                                                                                                 valueLength)))
                    && (dimensionNameField.getText().trim()
                        .equalsIgnoreCase("Value"))) {
                    // Stops scanning at the first entry whose name equals the typed name (other
                    // than Value or TimeStamp); the control updates below then run as they would
                    // after a full scan.
                    return;
                } else if (dimensionNameField.getText().equalsIgnoreCase(attribute.getName().trim())
                           && !attribute.getName().trim().equalsIgnoreCase("Value")
                           && !attribute.getName().trim().equalsIgnoreCase("TimeStamp")) {
                    break;
                }
            }
            if (dimensionNameField.getText().equalsIgnoreCase("TimeStamp")) {
                currentDateLabel.setVisible(true);
                dateCheckBox.setVisible(true);
                // Equidistant KPIs cannot use the current date. Unchecking here fires the date
                // item listener, which clears the definition's flag when listeners are on.
                if (kpi.getKPIDefinition().isEquidistant()) { // no current date for equidistant KPIs
                    dateCheckBox.setSelected(false);
                    dateCheckBox.setEnabled(false);
                }
                // the TimeStamp name is fixed
                dimensionNameField.setEditable(false);
                dimensionNameField
                        .setBackground(UIManager.getColor("Table.selectionBackground"));
                mainPanel.disableDeleteButton();
                typeBox.setEnabled(false);
            } else {
                currentDateLabel.setVisible(false);
                dateCheckBox.setVisible(false);
                typeBox.setEnabled(false);
            }

            if (dimensionNameField.getText().equalsIgnoreCase("Value")) {
                typeBox.setEnabled(false);
                dimensionNameField.setEditable(false);
                dimensionNameField.setBackground(UIManager
                                                         .getColor("Table.selectionBackground"));
                mainPanel.disableDeleteButton();

                expressionField.setEditable(true);
                expressionButton.setVisible(true);
                defaultValueEditorPanel.getEditButton().setEnabled(false);
            } else {
                expressionField.setEditable(false);
                expressionField.setBackground(UIManager
                                                      .getColor("Table.selectionBackground"));

                expressionButton.setVisible(false);
                // Unlike AttrDocListener, this listener leaves the type box disabled for all other
                // names.
                typeBox.setEnabled(false);
            }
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

    }

    /**
     * Lists the panel's own components, followed by those that the properties and default-value
     * editors report. idField, expressionButton and dateCheckBox are not included.
     */
    public Collection<? extends Component> getFocusList() {
        List<Component> focusList = new ArrayList<Component>();
        focusList.add(dimensionNameField);
        focusList.add(descriptionField);
        focusList.add(expressionField);
        focusList.add(typeBox);
        focusList.add(keyBox);
        focusList.add(allowNullsBox);
        focusList.add(isForPicAnalysisBox);
        focusList.add(lengthField);
        focusList.addAll(customPropertiesPanel.getFocusList());
        focusList.addAll(defaultValueEditorPanel.getFocusList());
        return focusList;
    }

    /**
     * Requires a selected row in the owning list, because the attribute is read from the model at
     * the selected index.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == expressionButton) {
            // The dialog starts with the list entry's source name as its expression text, centred
            // by its own size; the file is flagged as changed after show returns.
            KPIExpressionEditorDialog expressionEditor = new KPIExpressionEditorDialog(this);
            Dimension d = expressionEditor.getSize();
            expressionEditor.setLocation(ActionUtilities.getCenteringPoint(d));
            int selectedIdx = this.mainPanel.getAttributeList().getSelectedIndex();
            MDOAttribute attr =
                (MDOAttribute)((MDOAttributeListModel)this.mainPanel.getAttributeList().getModel()).getElementAt(selectedIdx);

            expressionEditor.getLinkEditor().getExpressionTextArea()
                            .setText(attr.getSourceName()); // Sets the source code in text area
            expressionEditor.validate();
            expressionEditor.show();
            FileHolder.getInstance().getCurrentFile().setHasChanges(true);
        } else if (e.getSource() == dateCheckBox) {
            // Case-sensitive here: only the exact name "TimeStamp" with the box checked gets the
            // date-now keyword as its source and the current time as its default value.
            if (dimensionNameField.getText().equals("TimeStamp") && dateCheckBox.isSelected()) {
                int selectedIdx = this.mainPanel.getAttributeList().getSelectedIndex();
                MDOAttribute attr =
                    (MDOAttribute)((MDOAttributeListModel)this.mainPanel.getAttributeList().getModel()).getElementAt(selectedIdx);

                attr.setSourceName(new DateNowKeyword().getName());
                attr.setDefaultValue(VariantData.now());
                // The list entry is changed in place and then reloaded into the controls, so
                // selectedAttr becomes the list's own instance.
                setAttribute(attr);
            }

            else if (!dateCheckBox.isSelected()) {
                int selectedIdx = this.mainPanel.getAttributeList().getSelectedIndex();
                MDOAttribute attr =
                    (MDOAttribute)((MDOAttributeListModel)this.mainPanel.getAttributeList().getModel()).getElementAt(selectedIdx);
                attr.setSourceName("");
                setAttribute(attr);
            }
            FileHolder.getInstance().getCurrentFile().setHasChanges(true);
        }
    }

    public KPIDimensionsPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * setSelected fires the item listener but not actionPerformed, so the definition's flag is set
     * here directly and the attribute's source name is left as it is.
     */
    public void selectDateCheckBox(boolean flag) {
        this.dateCheckBox.setSelected(flag);
        this.kpi.getKPIDefinition().setCurrentDate(flag);
    }

}
