/*
 * Shows and edits the fields of one MDOAttribute and keeps the selected row of the owning
 * AttributeConfigurationPanel's attribute list in step with every edit. setAttribute copies an
 * attribute into the widgets while listeners are muted. After that, each text, check-box, type,
 * default-value or property-table change runs updateSelectedAttribute, which builds a fresh
 * MDOAttribute through getAttribute, stores it at the list's selected index and flags the current
 * file as changed. The shared listenersEnabled flag is the guard: handlers that change other
 * widgets switch it off first, so the follow-on events do not write back again. The type box and
 * the default value editor drive each other, so a type change converts the default value and a
 * value change reselects the type.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.utils.MDOConstants;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MDOAttributePanel extends GroupPanel
{
    private static final long serialVersionUID = 1L;
    private JTextField sourceNameField;
    private JNoFormatNumericTextField sourcePositionField;
    private JNoFormatNumericTextField idField;
    private JTextArea descriptionField;
    private JTextField nameField;
    /**
     * Kept in a field so that enableTypeChangeListener can remove and re-add the same instance on
     * the type box.
     */
    private TypeListener typeListener;
    /**
     * Offers the same type names as typeBox. Its value is converted whenever the type changes, and
     * a change of its own value reselects the type in turn.
     */
    private SmallVariantDataEditorPanel defaultValueEditorPanel;
    private JCheckBox keyBox;
    private JCheckBox allowNullsBox;
    private JComboBox typeBox;
    private JNoFormatNumericTextField lengthField;
    private JNoFormatNumericTextField minField;
    private JNoFormatNumericTextField maxField;
    private MapEditorPanel customPropertiesPanel;
    private JLabel customLabel;
    private JCheckBox customBox;

    /**
     * Owner whose attribute list receives edited attributes; when null, updateSelectedAttribute
     * builds the attribute but stores it nowhere.
     */
    private AttributeConfigurationPanel mainPanel = null;

    /**
     * Set in the constructor from the current file's type before layout; when true, the
     * custom-attribute row is left out of the grid.
     */
    private boolean onDemandMDO = false;
    /**
     * Field initializers run before the constructor body, so this captures whichever file is
     * current when the panel is created. All read-only checks go through it, and the cast throws
     * ClassCastException if that file is of another class.
     */
    MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();

    /**
     * Order matters: widgets are built first, onDemandMDO must be set before layoutObjects reads
     * it, and setupListeners runs last because it ends by turning listenersEnabled on.
     */
    public MDOAttributePanel(AttributeConfigurationPanel attributeList)
    {
        this.mainPanel = attributeList;
        sourceNameField = new WorkbenchTextField(18);
        sourcePositionField = new JNoFormatNumericTextField(18);
        idField = new JNoFormatNumericTextField(3);
        descriptionField = new CustomTextArea();
        nameField = new WorkbenchTextField(18);
        defaultValueEditorPanel = new SmallVariantDataEditorPanel(MDOConstants.VALID_ATTRIBUTE_TYPE_NAMES);

        keyBox = new WorkbenchCheckBox();
        keyBox.setSelected(false);
        allowNullsBox = new WorkbenchCheckBox();
        allowNullsBox.setSelected(false);
        typeBox = new WorkbenchComboBox();
        typeBox.setModel(new DefaultComboBoxModel(MDOConstants.VALID_ATTRIBUTE_TYPE_NAMES));
        // Registered here, but listenersEnabled is still false, so selection changes are ignored
        // until setupListeners finishes.
        enableTypeChangeListener();

        lengthField = new JNoFormatNumericTextField(6);
        // Min and max are read back with getDouble in getAttribute, unlike the integer fields.
        minField = new JNoFormatNumericTextField(0.0, 6, 10, true);
        maxField = new JNoFormatNumericTextField(0.0, 6, 10, true);
        customPropertiesPanel = new MapEditorPanel(new MapTableModel(true));
        customBox = new JCheckBox();
        // The label is tied to customBox; both are added to the grid only for definitions that are
        // not on-demand.
        customLabel = Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_ATTR", customBox);

        MDODefinitionInfo file = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
        onDemandMDO = (file.getType() == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE);
        layoutObjects();

        setupListeners();
    }

    /**
     * Listeners go off first because every setText below fires document events; with them on, each
     * event would push a half-loaded attribute back into the list through updateSelectedAttribute.
     */
    public void setAttribute(MDOAttribute attr)
    {
        setListenersEnabled(false);
        // A null attribute blanks every field. Listeners stay off in this branch, so nothing typed
        // before the next attribute is loaded reaches the list.
        if (attr == null)
        {
            sourceNameField.setText("");
            sourcePositionField.setText("");
            idField.setText("");
            customBox.setSelected(false);
            nameField.setText("");
            descriptionField.setText("");
            minField.setText("");
            maxField.setText("");
            keyBox.setSelected(false);
            allowNullsBox.setSelected(false);
            lengthField.setText("");
            // Index -1 clears the selection; getAttribute then sees a null item and matches
            // neither of its type branches.
            typeBox.setSelectedIndex(-1);
            defaultValueEditorPanel.setVariantData(new VariantData(""));
            customPropertiesPanel.getMapTableModel().setStringMap(new TreeMap<String, String>());
            setCustomMode(false);
        }
        else
        {
            sourceNameField.setText(attr.getSourceName());
            sourcePositionField.setText(attr.getSourcePosition());
            customBox.setSelected(attr.isCustom());
            idField.setText(attr.getId());
            nameField.setText(attr.getName());
            descriptionField.setText(attr.getDescription());
            minField.setText(attr.getMin());
            maxField.setText(attr.getMax());
            keyBox.setSelected(attr.isKey());
            allowNullsBox.setSelected(attr.isAllowNullsForKeys());
            lengthField.setText(attr.getLength());
            String typeName = attr.getType().getSchemaName();
            typeBox.setSelectedItem(typeName);
            // Length stays editable only when the type's schema name equals that of STRING.
            setEnabledForLengthField(VariantDataTypes.STRING.getSchemaName().equals(typeName));
            defaultValueEditorPanel.setVariantData(attr.getDefaultValue());
            customPropertiesPanel.getMapTableModel().setStringMap(attr.getProperties());
            // Read-only: the widgets are disabled and listeners stay off, so no edit can be
            // written back to the list.
            if (mdo.isReadOnly())
            {
                setListenersEnabled(false);
                sourceNameField.setEnabled(false);
                sourcePositionField.setEnabled(false);
                sourceNameField.setBackground(Color.LIGHT_GRAY);
                sourcePositionField.setBackground(Color.LIGHT_GRAY);
                lengthField.setEnabled(false);
                idField.setEnabled(false);
                descriptionField.setEnabled(false);
                nameField.setEnabled(false);
                defaultValueEditorPanel.setEnabled(false);
                keyBox.setEnabled(false);
                allowNullsBox.setEnabled(false);
                typeBox.setEnabled(false);
                minField.setEnabled(false);
                maxField.setEnabled(false);
                customPropertiesPanel.setEnabled(false);
                customLabel.setEnabled(false);
                customBox.setEnabled(false);
                defaultValueEditorPanel.getEditButton().setEnabled(false);
                defaultValueEditorPanel.getMakeNullButton().setEnabled(false);
            }
            else
            {
                // Custom mode is applied while listeners are still off. For a custom attribute it
                // blanks the source name and sets the position to -1 on screen, without those
                // document events writing anything back.
                setCustomMode(attr.isCustom());
                setListenersEnabled(true);
            }
        }
        checkTypeBoxEnabled(attr);
        // Called on every load; the remove-then-add inside keeps a single registration.
        enableTypeChangeListener();
        invalidate();
        repaint();
        validate();
    }

    /**
     * Uses setEditable rather than setEnabled, so for a non-string type the field stays visible
     * and focusable but read-only, marked by the gray background.
     */
    private void setEnabledForLengthField(boolean val)
    {
        this.lengthField.setEditable(val);
        if (val)
        {
            this.lengthField.setBackground(Color.WHITE);
        }
        else
        {
            this.lengthField.setBackground(Color.LIGHT_GRAY);
        }
    }

    private void checkTypeBoxEnabled(MDOAttribute attr)
    {
    }

    /**
     * Builds a new MDOAttribute from the widgets on each call rather than changing the one passed
     * to setAttribute.
     */
    public MDOAttribute getAttribute()
    {
        MDOAttribute attr = new MDOAttribute();
        attr.setSourceName(sourceNameField.getText());
        attr.setSourcePosition(sourcePositionField.getInt());

        attr.setName(nameField.getText());
        attr.setId(idField.getInt());
        attr.setDescription(descriptionField.getText());
        attr.setMin(minField.getDouble());
        attr.setMax(maxField.getDouble());
        attr.setLength(lengthField.getInt());
        attr.setKey(keyBox.isSelected());
        attr.setAllowNullsForKeys(allowNullsBox.isSelected());

        // The box model holds schema-name strings, so the String branch is the usual one. When
        // nothing is selected, neither branch runs and the type stays at the MDOAttribute default.
        Object selectedType = typeBox.getSelectedItem();
        if ((selectedType instanceof String))
        {
            try
            {
                attr.setType(VariantDataTypes.getTypeFromSchema((String) selectedType));
            }
            catch (DataConversionException e)
            {
                // A conversion failure is only logged; the attribute keeps its default type.
                ConsoleLogger.error(e);
            }
        }
        else if ((selectedType instanceof VariantDataTypes))
        {
            attr.setType((VariantDataTypes) selectedType);
        }

        VariantData currentValue = defaultValueEditorPanel.getVariantData();
        // The editor's value is kept only when it exists and has exactly the selected type. For
        // example, if the editor still holds a value of type A while the box shows B, the default
        // becomes a fresh initial variant of B instead.
        if ((currentValue != null) && (currentValue.getType() == attr.getType()))
        {
            if (mdo.isReadOnly())
            {
                this.sourceNameField.setEditable(false);
                this.sourcePositionField.setEditable(false);
                this.sourceNameField.setEnabled(false);
                this.sourcePositionField.setEnabled(false);
                this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
            }
            attr.setDefaultValue(currentValue);
        }
        else
        {
            try
            {
                if (mdo.isReadOnly())
                {
                    this.sourceNameField.setEditable(false);
                    this.sourcePositionField.setEditable(false);
                    this.sourceNameField.setEnabled(false);
                    this.sourcePositionField.setEnabled(false);
                    this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                    this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
                }
                attr.setDefaultValue(WorkbenchUtils.createNewInitialVariant(attr.getType()));
            }
            catch (DataConversionException e)
            {
                // If no initial variant can be made for the type, an empty-string variant is
                // stored, so every path through this method sets a default value.
                ConsoleLogger.error(e);
                attr.setDefaultValue(new VariantData(""));
            }
        }

        // Properties are taken from the map table's string map as currently edited.
        attr.setProperties(this.customPropertiesPanel.getMapTableModel().getStringMap());
        return attr;
    }

    /**
     * PAGE_START keeps the grid at the top at its preferred height instead of stretching it over
     * the whole panel.
     */
    public void layoutObjects()
    {
        setLayout(new BorderLayout());
        add(layoutMainPanel(), BorderLayout.PAGE_START);
    }

    /**
     * One reused GridBagConstraints lays out two label/field column pairs. Columns 0-1 hold name,
     * source name, source position, custom, type, length and default value; columns 2-3 hold
     * description, min, max, key, allow nulls and custom properties. Every constraint set for one
     * add carries over to the next until it is reset.
     */
    public JPanel layoutMainPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SELECTED_ATTR")));

        // The panel is made focusable and given an accessible name only when the host connection
        // reports accessibility.
        if (HostConnection.isAccessible())
        {
            setFocusable(true);
            getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XTIT_SELECTED_ATTR"));
        }

        GridBagConstraints c = new GridBagConstraints();
        c.weighty = 0.01D;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(4, 4, 4, 4);

        // gridx stays RELATIVE until it is set explicitly, so each label and its field land side
        // by side in the row given by gridy.
        c.gridy = 0;
        c.gridwidth = 1;

        // Labels get weight 0.1 and fields 0.9, so extra width goes mostly to the field columns.
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", this.nameField), c);
        c.weightx = 0.9D;
        c.fill = GridBagConstraints.NONE;
        panel.add(this.nameField, c);

        c.gridy += 1;
        c.gridwidth = 1;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_SRC_NAME", this.sourceNameField), c);
        c.weightx = 0.9D;
        panel.add(this.sourceNameField, c);

        c.gridy += 1;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_SRC_POS", this.sourcePositionField), c);
        c.weightx = 0.9D;
        panel.add(this.sourcePositionField, c);

        // The custom row spans two rows, which the gridy += 2 below skips. With it, rows are name
        // 0, source name 1, source position 2, custom 3-4, then type at 5. Without it, gridy stays
        // at 2, type lands at 4 and row 3 stays empty.
        if (!onDemandMDO)
        {
            c.gridy += 1;
            c.gridheight = 2;
            c.weightx = 0.1D;
            panel.add(this.customLabel, c);
            c.weightx = 0.9D;
            panel.add(this.customBox, c);
        }

        c.gridx = 0;
        c.gridy += 2;
        c.gridheight = 1;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", this.typeBox), c);
        c.weightx = 0.9D;
        c.gridx = 1;
        panel.add(this.typeBox, c);

        c.gridx = 0;
        c.gridy += 1;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_LENGTH", this.lengthField), c);
        c.weightx = 0.9D;
        c.gridx = 1;
        panel.add(this.lengthField, c);

        c.gridx = 0;
        c.gridy += 1;
        c.weightx = 0.1D;
        c.gridwidth = 2;
        // In the layout with the custom row, the default value label spans both left columns at
        // row 7. The editor below takes rows 8-9, two columns wide and stretched horizontally.
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_DEFAULT_VALUE", this.defaultValueEditorPanel), c);
        c.gridy += 1;
        c.weightx = 0.9D;
        c.gridx = 0;
        c.gridheight = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(this.defaultValueEditorPanel, c);

        // The right column starts back at row 0. gridheight is still 2 from the default value
        // editor, so the description label also spans rows 0-1.
        c.gridwidth = 1;

        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", this.descriptionField), c);
        c.weightx = 0.9D;
        c.gridx = 3;
        c.gridheight = 2;
        c.fill = GridBagConstraints.NONE;
        this.descriptionField.setWrapStyleWord(true);
        this.descriptionField.setLineWrap(true);
        // Clearing the text area's preferred size lets the scroll pane's fixed 200 by 60 size
        // govern the description box.
        this.descriptionField.setPreferredSize(null);
        JScrollPane descPane = new WorkbenchScrollPane(this.descriptionField);
        descPane.setPreferredSize(new Dimension(200, 60));
        panel.add(descPane, c);

        c.gridheight = 1;

        // From here: min at row 2, max at rows 3-4, key at 5, allow nulls at 6, the custom
        // properties label at 7 and its table at 8. That puts the table level with the default
        // value editor in the layout with the custom row.
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridx = 2;
        c.weightx = 0.1D;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_MIN", this.minField), c);
        c.weightx = 0.9D;
        c.gridx = 3;
        panel.add(this.minField, c);

        c.gridx = 2;
        c.gridy += 1;
        c.gridheight = 2;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_MAX", this.maxField), c);
        c.weightx = 0.9D;
        c.gridx = 3;
        panel.add(this.maxField, c);

        c.gridx = 2;
        c.gridheight = 1;
        c.gridy += 2;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_KEY", this.keyBox), c);
        c.weightx = 0.9D;
        c.gridx = 3;
        panel.add(this.keyBox, c);

        c.gridx = 2;
        c.gridheight = 1;
        c.gridy += 1;
        c.weightx = 0.1D;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_ALLOWNULLS", this.allowNullsBox), c);
        c.weightx = 0.9D;
        c.gridx = 3;
        panel.add(this.allowNullsBox, c);

        c.gridx = 2;
        c.gridy += 1;
        c.weightx = 0.1D;
        c.gridwidth = 2;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_PROPERTIES", this.customPropertiesPanel.getEnclosedTable()), c);
        c.weightx = 0.9D;
        c.gridx = 2;
        c.gridy += 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Copies the default editor's preferred size so both bottom editors come out the same
        // size; that editor already exists because the constructor builds it before layout.
        this.customPropertiesPanel.setPreferredSize(this.defaultValueEditorPanel.getPreferredSize());
        panel.add(this.customPropertiesPanel, c);

        return panel;
    }

    /**
     * Converts the default value whenever a new type is chosen, keeping the editor's value type
     * and the box's selection in agreement.
     */
    private class TypeListener implements ItemListener
    {
        private TypeListener()
        {
        }

        /**
         * Reacts only when listeners are enabled and only to selection events, so the deselect
         * event fired for the old item is ignored.
         */
        public void itemStateChanged(ItemEvent e)
        {
            if (!MDOAttributePanel.this.listenersEnabled)
            {
                return;
            }
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                Object sel = MDOAttributePanel.this.typeBox.getSelectedItem();
                if (sel != null)
                {
                    // The cast relies on the box holding strings, as the constructor's model does.
                    String type = (String) sel;
                    MDOAttributePanel.this.setEnabledForLengthField(VariantDataTypes.STRING.getSchemaName().equals(type));
                    // Listeners go off before the value is replaced, because setVariantData can
                    // fire the editor's property change, whose handler would reselect the type and
                    // write back again.
                    MDOAttributePanel.this.setListenersEnabled(false);
                    try
                    {
                        // A non-null value is passed along with the new type to
                        // createNewInitialVariant; a null value becomes a null variant of the new
                        // type.
                        if (!MDOAttributePanel.this.defaultValueEditorPanel.getVariantData().isNull())
                        {
                            MDOAttributePanel.this.defaultValueEditorPanel.setVariantData(WorkbenchUtils.createNewInitialVariant(type, MDOAttributePanel.this.defaultValueEditorPanel.getVariantData()));
                        }
                        else
                        {
                            MDOAttributePanel.this.defaultValueEditorPanel.setVariantData(VariantData.createVariantDataByType(VariantDataTypes.getTypeFromSchema(type), null));
                        }
                    }
                    catch (Exception e1)
                    {
                        // Any failure, including a null value from the editor, falls back to a
                        // fresh initial variant of the new type; if that also fails, the editor
                        // keeps what it had.
                        ConsoleLogger.warn("Changing Type, Old Value Lost");
                        try
                        {
                            MDOAttributePanel.this.defaultValueEditorPanel.setVariantData(WorkbenchUtils.createNewInitialVariant(type));
                        }
                        catch (DataConversionException e2)
                        {
                            ConsoleLogger.warn("Changing Type, Error " + e2);
                        }
                    }
                    finally
                    {
                        // The finally block writes the attribute back and turns listeners on again
                        // even when both conversions failed.
                        MDOAttributePanel.this.updateSelectedAttribute();
                        MDOAttributePanel.this.setListenersEnabled(true);
                    }
                    MDOAttributePanel.this.invalidate();
                    MDOAttributePanel.this.repaint();
                    MDOAttributePanel.this.validate();
                }
            }
        }
    }

    /**
     * Creates the listener on first use; it is called from the constructor and on every
     * setAttribute.
     */
    private void enableTypeChangeListener()
    {
        if (this.typeListener == null)
        {
            this.typeListener = new TypeListener();
        }
        // The same listener instance is registered on the type box at most once.
        disableTypeChangeListener();
        this.typeBox.addItemListener(this.typeListener);
    }

    /**
     * Removing a listener that is not registered has no effect, so this can run before the first
     * add.
     */
    private void disableTypeChangeListener()
    {
        this.typeBox.removeItemListener(this.typeListener);
    }

    /**
     * With listeners on, the text change fires the document listener and so updates the selected
     * attribute.
     */
    public void setSourceName(String name)
    {
        this.sourceNameField.setText(name);
    }

    public void setSourcePosition(int value)
    {
        this.sourcePositionField.setText(value);
    }

    /**
     * Shared guard read by every handler in this panel. It starts false so that events fired while
     * the panel is built are ignored, and it is package-private, so other classes in this package
     * can toggle it too.
     */
    boolean listenersEnabled = false;

    public void setListenersEnabled(boolean val)
    {
        this.listenersEnabled = val;
    }

    /**
     * Called once from the constructor; each further call would register another full set of
     * handlers. One document listener instance serves all seven text fields.
     */
    public void setupListeners()
    {
        DocumentListener docListener = new AttrDocListener();
        this.sourceNameField.getDocument().addDocumentListener(docListener);
        this.sourcePositionField.getDocument().addDocumentListener(docListener);
        this.nameField.getDocument().addDocumentListener(docListener);
        this.descriptionField.getDocument().addDocumentListener(docListener);
        this.minField.getDocument().addDocumentListener(docListener);
        this.maxField.getDocument().addDocumentListener(docListener);
        this.lengthField.getDocument().addDocumentListener(docListener);

        // A key change is written back like any text edit; on read-only definitions the source
        // fields are also locked first.
        this.keyBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (!MDOAttributePanel.this.listenersEnabled)
                {
                    return;
                }
                if (MDOAttributePanel.this.mdo.isReadOnly())
                {
                    MDOAttributePanel.this.sourceNameField.setEditable(false);
                    MDOAttributePanel.this.sourcePositionField.setEditable(false);
                    MDOAttributePanel.this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                    MDOAttributePanel.this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
                }

                MDOAttributePanel.this.updateSelectedAttribute();
            }
        });
        this.allowNullsBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (!MDOAttributePanel.this.listenersEnabled)
                {
                    return;
                }
                if (MDOAttributePanel.this.mdo.isReadOnly())
                {
                    MDOAttributePanel.this.sourceNameField.setEditable(false);
                    MDOAttributePanel.this.sourcePositionField.setEditable(false);
                    MDOAttributePanel.this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                    MDOAttributePanel.this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
                }
                MDOAttributePanel.this.updateSelectedAttribute();
            }
        });
        this.customBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (!MDOAttributePanel.this.listenersEnabled)
                {
                    return;
                }
                if (MDOAttributePanel.this.mdo.isReadOnly())
                {
                    MDOAttributePanel.this.sourceNameField.setEditable(false);
                    MDOAttributePanel.this.sourcePositionField.setEditable(false);
                    MDOAttributePanel.this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                    MDOAttributePanel.this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
                }
                // ItemEvent.SELECTED is 1, so checking the box turns custom mode on. setCustomMode
                // runs while listeners are still on, so each of its text changes fires the
                // document listener; the closing write-back then runs with listeners off.
                MDOAttributePanel.this.setCustomMode(1 == e.getStateChange());
                MDOAttributePanel.this.setListenersEnabled(false);
                MDOAttributePanel.this.updateSelectedAttribute();
                MDOAttributePanel.this.setListenersEnabled(true);
            }
        });
        this.defaultValueEditorPanel.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Every event is logged at debug level before the guard, so muted events still
                // appear in the log.
                ConsoleLogger.debug(evt.toString());
                if (!MDOAttributePanel.this.listenersEnabled)
                {
                    return;
                }
                if (MDOAttributePanel.this.mdo.isReadOnly())
                {
                    MDOAttributePanel.this.sourceNameField.setEditable(false);
                    MDOAttributePanel.this.sourcePositionField.setEditable(false);
                    MDOAttributePanel.this.sourceNameField.setBackground(Color.LIGHT_GRAY);
                    MDOAttributePanel.this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
                }
                // Only a "currentValue" change moves the type box to the new value's type.
                // Listeners are off meanwhile, so TypeListener does not convert the value straight
                // back.
                if (evt.getPropertyName().equals("currentValue"))
                {
                    // Assumes the new value is a non-null VariantData.
                    VariantData data = (VariantData) evt.getNewValue();
                    VariantDataTypes type = data.getType();
                    MDOAttributePanel.this.setListenersEnabled(false);

                    MDOAttributePanel.this.typeBox.setSelectedItem(type.getSchemaName());

                    MDOAttributePanel.this.updateSelectedAttribute();

                    MDOAttributePanel.this.setListenersEnabled(true);
                }
            }
        });
        // Each edit to the custom property table is written back once, with listeners off for the
        // duration.
        this.customPropertiesPanel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                if (!MDOAttributePanel.this.listenersEnabled)
                {
                    return;
                }
                MDOAttributePanel.this.setListenersEnabled(false);
                MDOAttributePanel.this.updateSelectedAttribute();
                MDOAttributePanel.this.setListenersEnabled(true);
            }
        });

        // Turned on last so that events fired while handlers were added are ignored.
        setListenersEnabled(true);
    }

    /**
     * Custom attributes have no source. When on, the source name is blanked, the position set to
     * -1 and both fields locked gray, while the default value editor's edit and make-null buttons
     * are enabled. When off, the source fields are unlocked and those two buttons disabled.
     */
    private void setCustomMode(boolean val)
    {
        if (val)
        {
            this.sourceNameField.setText("");
            this.sourcePositionField.setText(-1);
            this.sourceNameField.setEditable(false);
            this.sourcePositionField.setEditable(false);
            this.sourceNameField.setBackground(Color.LIGHT_GRAY);
            this.sourcePositionField.setBackground(Color.LIGHT_GRAY);
            this.defaultValueEditorPanel.getEditButton().setEnabled(true);
            this.defaultValueEditorPanel.getMakeNullButton().setEnabled(true);
        }
        else
        {
            this.defaultValueEditorPanel.getEditButton().setEnabled(false);
            this.defaultValueEditorPanel.getMakeNullButton().setEnabled(false);
            this.sourceNameField.setBackground(Color.WHITE);
            this.sourcePositionField.setBackground(Color.WHITE);
            this.sourceNameField.setEnabled(true);
            this.sourcePositionField.setEnabled(true);
            this.sourceNameField.setEditable(true);
            this.sourcePositionField.setEditable(true);
        }
    }

    /**
     * Rebuilds the attribute from the widgets, stores it at the list's selected index and flags
     * the current file as changed. Nothing is stored without an owner panel or when nothing is
     * selected (-1).
     */
    private void updateSelectedAttribute()
    {
        MDOAttribute attr = getAttribute();
        if (this.mainPanel != null)
        {
            int selectedIdx = this.mainPanel.getAttributeList().getSelectedIndex();
            // The list model is cast to MDOAttributeListModel; any other model type throws
            // ClassCastException.
            if (selectedIdx != -1)
            {
                ((MDOAttributeListModel) this.mainPanel.getAttributeList().getModel()).setMDOAttribute(selectedIdx, attr);
                checkTypeBoxEnabled(attr);
                IFileInfo file = FileHolder.getInstance().getCurrentFile();
                if (file != null)
                {
                    file.setHasChanges(true);
                }
            }
        }
    }

    /**
     * Routes insert, remove and attribute-change events alike to one write-back, subject to the
     * listenersEnabled guard.
     */
    private class AttrDocListener
            implements DocumentListener
    {
        private AttrDocListener()
        {
        }

        private void update(DocumentEvent e)
        {
            if (!MDOAttributePanel.this.listenersEnabled)
            {
                return;
            }
            MDOAttributePanel.this.updateSelectedAttribute();
        }

        public void changedUpdate(DocumentEvent e)
        {
            update(e);
        }

        public void insertUpdate(DocumentEvent e)
        {
            update(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            update(e);
        }
    }

    /**
     * Returns a new list on each call: this panel's own fields first, then the focus lists of the
     * default value editor and the custom property editor.
     */
    public Collection<? extends Component> getFocusList()
    {
        java.util.List<Component> focusList = new ArrayList();
        focusList.add(nameField);
        focusList.add(descriptionField);
        focusList.add(sourceNameField);
        focusList.add(sourcePositionField);
        focusList.add(minField);
        focusList.add(customBox);
        focusList.add(maxField);
        focusList.add(typeBox);
        focusList.add(keyBox);
        focusList.add(allowNullsBox);
        focusList.add(lengthField);
        focusList.addAll(defaultValueEditorPanel.getFocusList());
        focusList.addAll(customPropertiesPanel.getFocusList());
        return focusList;
    }
}
