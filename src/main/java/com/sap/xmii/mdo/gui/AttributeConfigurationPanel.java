/*
 * Builds and drives the editor panel for an MDO definition's attributes. The layout has the
 * attribute list on the left, list-manipulation buttons in the middle and the data provider's
 * query columns on the right, with the mapping-type panel and the selected attribute's details
 * below. populate loads the current file's definition into the list model. setupTemplateUpdaters
 * installs the listeners that write list and mapping changes back into the definition taken from
 * FileHolder and mark the file as changed. The listenersEnabled flag, which the detail panel also
 * receives, is switched off while the panel rewrites the model itself, so those writes do not flow
 * back through the listeners.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.QueryColumnPickerPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main panel for configuring MDO Attributes
 *
 */
public class AttributeConfigurationPanel extends AbstractCustomPanel implements ActionListener {

    /**
     * The list's model is kept for the panel's life; populate refills it, so its unique-data
     * setting and its data listener stay.
     */
    private AlwaysEnabledList attributeList; //list containing the attributes for this table/view
    private JButton addAllButton;
    private JButton addButton;
    private JButton replaceButton;
    private JButton newButton;
    private JButton deleteButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private QueryColumnPickerPanel queryPickerPanel; //contains the query columns list for selecting source names
    private Localizer localizer = Workbench.getLocalizer();
    private MDOAttributePanel attrPanel = null; //contains the parameters for a selected attribute
    private MappingPanel mappingPanel = null; //contains the mapping parameters for the table
    /**
     * Built over the query picker's column list and the attribute list, so it can only be created
     * after both exist. Its buttons join the focus order and are locked for read-only files.
     */
    private ListManipulatorPanel manipulatorPanel;

    /**
     * Components are created before they are laid out because layoutObjects adds the fields that
     * createLayoutObjects fills in. No change listeners exist after construction until
     * setupTemplateUpdaters is called.
     */
    public AttributeConfigurationPanel() {

        createLayoutObjects();
        layoutObjects();
    }

    @Override
    protected void createLayoutObjects() {
        //create source names list (query columns) on the right
        queryPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.MDO_ATTRIBUTE_LAYOUT);
        queryPickerPanel.setPickerLabel(Workbench.getLocalizer().getLabel("XFLD_DATA_PROVIDER"));
        queryPickerPanel.setButtonPanelVisible(false);
        //create attributes panel below the lists
        attrPanel = new MDOAttributePanel(this);

        //create list containing attributes on the left
        MDOAttributeListModel model = new MDOAttributeListModel();
        model.setUniqueData(true);
        attributeList = new AlwaysEnabledList(model); //setting unique data will not allow you to add duplicates
        // With single selection, getSelectedIndices in actionPerformed holds at most one index.
        attributeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer shows each attribute by its name rather than by its toString text.
        attributeList.setCellRenderer(new AttributeCellRenderer());
        WorkbenchUtils.setupFocusables(attributeList);

        addAllButton = new JButton(localizer.getLabel("XBUT_ADD_ALL"));
        addAllButton.addActionListener(this);
        
        addButton = new JButton(localizer.getLabel("XBUT_ADD"));
        addButton.addActionListener(this);

        replaceButton = new JButton(localizer.getLabel("XBUT_REPLACE"));
        replaceButton.addActionListener(this);
        
        newButton = new JButton(localizer.getLabel("XBUT_NEW"));
        newButton.addActionListener(this);

        deleteButton = new JButton(localizer.getLabel("XBUT_DELETE"));
        deleteButton.addActionListener(this);

        moveUpButton = new JButton(localizer.getLabel("XBUT_MOVE_UP"));
        moveUpButton.addActionListener(this);

        moveDownButton = new JButton(localizer.getLabel("XBUT_MOVE_DOWN"));
        moveDownButton.addActionListener(this);

        mappingPanel = new MappingPanel();
        
        // Must come last: it takes the picker's column list and attributeList, which are both
        // created above.
        manipulatorPanel = new ListManipulatorPanel(queryPickerPanel.getColumnList(),attributeList,Workbench.getLocalizer(),false,true);

    }

    /**
     * List that always stays enabled and only records whether it should be disabled.
     */
    private class AlwaysEnabledList extends JList {
        public AlwaysEnabledList(ListModel l) {
            super(l);
        }

        private boolean shouldBeDisabled = false;

        /**
         * A call with false still leaves the list enabled, so selecting and viewing attributes
         * keeps working. The inverted flag is what the selection and data listeners check to skip
         * re-enabling buttons and syncing changes.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(true);
            shouldBeDisabled = !enabled;
        }

        public boolean shouldBeDisabled() {
            return shouldBeDisabled;
        }
    }

    /**
     * Stacks three rows in one GridBag column: the top panel, the mapping panel and the scrolled
     * details. The mapping row keeps weighty .1 because c is reused, so the details row, at .9,
     * takes most of the spare height.
     */
    @Override
    protected void layoutObjects() {
        //set layout
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        //set top panel at the top
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1;
        c.weighty = .1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(getTopPanel(), c);

        c.gridy++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(mappingPanel, c);

        //center attributes panel
        c.gridy++;
        c.weightx = 1;
        c.weighty = .9;
        c.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(attrPanel), c);
    }

    /**
     * Left column of the top panel: a localized label for the list, the scrolled list taking all
     * extra space, then the row of attribute buttons.
     */
    private JPanel getAttributePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.mediumRectangleInsets;

        c.gridx = 0;
        c.weightx = .01;
        c.weighty = .01;

        //list title on the top
        c.gridy = 0;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_ATTRIBUTES", attributeList), c);

        //attribute list in the center
        c.gridy++;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(new JScrollPane(attributeList), c);

        //button panel at the bottom
        c.gridy++;
        c.weightx = 1;
        c.weighty = .01;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(layoutBottomButtonPanel(), c);
        
        return panel;
    }

    /**
     * Layout the top panel, which is divided in 3 parts.
     *
     * @return panel
     */
    private JPanel getTopPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        
        JPanel leftPanel = getAttributePanel();
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.mediumRectangleInsets;
        
        //add attributes list to the left
        c.gridx = 0;
        c.weightx = .45;
        c.weighty = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        panel.add(leftPanel, c);
        
        //add list manipulator buttons
        
        c.gridx = 1;
        // The internal padding enlarges the manipulator's size, and fill NONE keeps it at that
        // size, centered between the two lists.
        c.ipadx = 10;        
        c.ipady = 20;
        c.weightx = .10;
        c.weighty = 1;
        c.fill = GridBagConstraints.NONE;
        panel.add(manipulatorPanel, c);
        
        //add column names list to the right
        c.ipadx = 0;
        c.gridx = 2;
        c.weightx = .45;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        panel.add(queryPickerPanel, c);
        
        return panel;
    }

    /**
     * Panel containing buttons for attribute configurations.
     *
     * @return panel
     */
    private JPanel layoutBottomButtonPanel() {
        // FlowLayout places the buttons left to right in the order added (new, delete, move up,
        // move down) and wraps them when space runs out.
        JPanel buttonPanel = new JPanel(new FlowLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.insets = new Insets(2, 2, 2, 2);
        d.gridwidth = 1;
        buttonPanel.add(newButton, d);
        buttonPanel.add(deleteButton, d);
        d.gridy = 1;
        buttonPanel.add(moveUpButton, d);
        buttonPanel.add(moveDownButton, d);
        return buttonPanel;
    }

    /**
     * Handles the new, delete and move buttons, then copies the model's attributes into the
     * current definition and flags it as changed. Listeners are turned off first, so the model
     * edits below only update button state in the data listener instead of also syncing there.
     */
    public void actionPerformed(ActionEvent e) {
        setListenersEnabled(false);
        Object src = e.getSource();
        MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
        
        if (src == newButton) {
            MDOAttribute attr = new MDOAttribute();
            // The model supplies an id and a name for the new attribute; the name is derived with
            // the current file info.
            attr.setId(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeId());
            attr.setName(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeName(info));
            //source position is only tracked for on-demand definitions
            if (info.getType() == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE) {
                attr.setSourceName("");
                // Example: if getLastSourcePositionIndex returns 3, the new attribute gets source
                // position 4.
                attr.setSourcePosition(MDOUtilities.getLastSourcePositionIndex(info.getMdoDefinition()) + 1);
            } else {
                attr.setSourceName("");
                // Non-on-demand definitions mark the position as undefined with the shared
                // constant.
                attr.setSourcePosition(MDOConstants.UNDEF_SRC_POSITION_IDX);
            }
            ((MDOAttributeListModel) attributeList.getModel()).addMDOAttribute(attr);
            // Selecting the last row relies on addMDOAttribute appending. The selection listener,
            // if installed, loads the attribute, and the explicit setAttribute below loads it as
            // well.
            attributeList.setSelectedIndex(attributeList.getModel().getSize() - 1);
            GUIUtils.setComponentEnabled(attrPanel, true);
            attrPanel.setAttribute(attr);
        } else if (src == deleteButton) {
            int[] selectedIdx = attributeList.getSelectedIndices();
            if (selectedIdx.length == 0) {
                return;
            }
            ((MDOAttributeListModel) attributeList.getModel()).removeIndices(selectedIdx);
            // Clearing the selection makes the selection listener empty and disable the detail
            // panel.
            attributeList.clearSelection();
        } else if (src == moveUpButton) {
            int selectedIdx = attributeList.getSelectedIndex();
            if (selectedIdx > -1) {
                // The selection follows the index that moveUp returns, so the moved attribute
                // stays selected.
                attributeList.setSelectedIndex(((MDOAttributeListModel) attributeList.getModel()).moveUp(selectedIdx));
            }
        } else if (src == moveDownButton) {
            int selectedIdx = attributeList.getSelectedIndex();
            if (selectedIdx > -1) {
                attributeList.setSelectedIndex(((MDOAttributeListModel) attributeList.getModel()).moveDown(selectedIdx));
            }
        }
        //sync the attribute list into the definition
        info.getMdoDefinition().setAttributes(((MDOAttributeListModel) attributeList.getModel()).getMDOAttributes());
        info.setHasChanges(true);
        setListenersEnabled(true);
    }
    /**
     * Starts false, so list-data and mapping events do not write to the definition until populate
     * has finished once. While it is false, the data listener still updates button state.
     */
    private boolean listenersEnabled = false;

    /**
     * Enables/Disables listeners. Used when we don't want to react to certain changes.
     */
    private void setListenersEnabled(boolean v) {
        listenersEnabled = v;
        attrPanel.setListenersEnabled(v);
    }

    /**
     * Loads the file's definition into the picker, the list and the mapping panel, then applies
     * read-only state. Listeners stay off during the refill, so reopening a file neither writes
     * back nor flags it as changed.
     */
    @Override
    public void populate(ICategory category, IFileInfo file) {
        setListenersEnabled(false);
        if (file != null && file instanceof MDODefinitionInfo) {
            MDODefinition def = ((MDODefinitionInfo) file).getMdoDefinition();
            if (def != null) {
                queryPickerPanel.setupMDODefinition(def);
                queryPickerPanel.setupListeners((MDODefinitionInfo) file); //pick columns from this file
                List<MDOAttribute> list = def.getAttributes();
                // A definition without an attribute list is shown as an empty list.
                if (list == null) {
                    list = new ArrayList<MDOAttribute>();
                }
                ((MDOAttributeListModel) attributeList.getModel()).set(list);
            } else {
                ((MDOAttributeListModel) attributeList.getModel()).set(new ArrayList<MDOAttribute>());
            }

            // An empty list disables the details and the replace/delete/move buttons. Otherwise
            // the first attribute is selected and shown.
            if(attributeList.getModel().getSize()==0){
		GUIUtils.setComponentEnabled(attrPanel, false);
                setAttrButtonsEnabled(false);
            } else {
                setAttrButtonsEnabled(true);
                GUIUtils.setComponentEnabled(attrPanel, true);
                attributeList.setSelectedIndex(0);
                MDOAttribute attr = (MDOAttribute) attributeList.getSelectedValue();
                attrPanel.setAttribute(attr);
            }
            if (def != null) {
                mappingPanel.setMappingType(def.getMappingType());
            }
        }
        setListenersEnabled(true);
        
        // This runs with listeners enabled again. For read-only files, every editing control is
        // locked below, while the picker is set enabled.
        manipulatorPanel.updateButtonState();
        if(file!=null && file.isReadOnly()){
        	manipulatorPanel.enableDisableButtons();
        	addAllButton.setEnabled(false);
        	addButton.setEnabled(false);
        	replaceButton.setEnabled(false);
        	newButton.setEnabled(false);
        	deleteButton.setEnabled(false);
        	moveUpButton.setEnabled(false);
        	moveDownButton.setEnabled(false);
        	queryPickerPanel.setEnabled(true);
        	mappingPanel.setEnabled(false);
        	// Disabling a Swing container does not disable its children, so each mapping button is
        	// disabled separately.
        	for(Component c : mappingPanel.getButtons()){
        		c.setEnabled(false);
        	}
        	manipulatorPanel.setReadOnly(true);
        }
    }

    /**
     * Installs the listeners that keep the definition in step with the panel. Each call adds a new
     * set, so one call after construction is enough. The detail panel's listener flag is turned on
     * at the end.
     */
    @Override
    public void setupTemplateUpdaters() {
        //listeners on attribute list update the MDODefinition internal attributes list upon change.
        attributeList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events fired while the selection is still changing.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
                int selectedIdx = attributeList.getSelectedIndex();
                if (selectedIdx == -1) {
                    //list is empty or no selection is made

                    attrPanel.setAttribute(null); //clear panel
                    GUIUtils.setComponentEnabled(attrPanel, false);
                    setAttrButtonsEnabled(false);
                } else {
                	// Buttons and details are re-enabled only when the list was not asked to be
                	// disabled and the file is editable. A read-only file still shows the selected
                	// attribute without allowing edits.
                	if(!attributeList.shouldBeDisabled() && !info.isReadOnly()){
                		setAttrButtonsEnabled(true);
                    GUIUtils.setComponentEnabled(attrPanel, true);
                	}
                    MDOAttribute attr = null;

                    Object obj = attributeList.getModel().getElementAt(selectedIdx);
                    // An element that is not an MDOAttribute disables the detail panel and leaves
                    // its previous content in place.
                    if (obj instanceof MDOAttribute) {
                        attr = (MDOAttribute) obj;
                        attrPanel.setAttribute(attr);
                    } else {
                        GUIUtils.setComponentEnabled(attrPanel, false);
                    }
                }
            }
        });

        // This listener is attached to the list's model, which populate refills rather than
        // replaces.
        attributeList.getModel().addListDataListener(new ListDataListener() {

            // Recomputes button state on every model change. Only while listenersEnabled is true
            // does it copy the model's attributes into the current definition and flag the file as
            // changed. Example: deleting the only attribute gives size 0, so the buttons and
            // details are disabled.
            private void update(ListDataEvent e) {
                MDOAttributeListModel model = (MDOAttributeListModel) attributeList.getModel();
                int size = model.getMDOAttributes().size();
                // Both a non-empty model and a selected row are required, so an empty list with a
                // stale index still counts as no selection.
                boolean hasSelection = size > 0 && attributeList.getSelectedIndex() > -1;
                setAttrButtonsEnabled(hasSelection); //set replace and up/down
                if (size == 0) {
                    GUIUtils.setComponentEnabled(attrPanel, false); //makes details inactive

                }
                if (!listenersEnabled) {
                    return;
                }

                MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();

                info.getMdoDefinition().setAttributes(model.getMDOAttributes()); //sync data
                info.setHasChanges(true);
            }

            // Each event type is ignored while the list has been asked to be disabled, so neither
            // the button state nor the definition changes then.
            public void contentsChanged(ListDataEvent e) {
                if (attributeList.shouldBeDisabled()) {
                    return;
                }
                update(e);
            }

            public void intervalAdded(ListDataEvent e) {
                if (attributeList.shouldBeDisabled()) {
                    return;
                }
                update(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                if (attributeList.shouldBeDisabled()) {
                    return;
                }
                update(e);
            }
        });

        mappingPanel.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (!listenersEnabled) {
                    return;
                }
                // Only the mappingType property is handled, and a value different from the stored
                // type needs the user's confirmation.
                if (evt.getPropertyName().equals("mappingType")) {
                    Object obj = evt.getNewValue();
                    MDODefinitionInfo info = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
                    int originalMappingType = info.getMdoDefinition().getMappingType();                    
                    int mappingType = -1;
                    // The new value may arrive as an Integer or as anything whose string form is a
                    // number. A non-numeric value makes Integer.valueOf throw
                    // NumberFormatException.
                    if (obj instanceof Integer) {
                        mappingType = (Integer) obj;                        
                    } else {
                        //convert
                        mappingType = Integer.valueOf(String.valueOf(obj));
                    }
                    if(originalMappingType!=mappingType){
                    	int result = WorkbenchOptionPane.showConfirmDialog(AttributeConfigurationPanel.this, Workbench.getLocalizer().getMessage("CONFIRM_MAPPING_TYPE_CHANGE"));
                    	// On OK, the definition and the panel take the new type. Any other answer
                    	// resets the panel to the stored type. If setMappingType fires this
                    	// listener again, the values then match, so no second dialog appears.
                    	if(result==JOptionPane.OK_OPTION){
                    		info.getMdoDefinition().setMappingType(mappingType);
                    		info.setHasChanges(true);
                    		mappingPanel.setMappingType(mappingType);
                    	}else{
                    		mappingPanel.setMappingType(originalMappingType);
                    	}
                    }
                }
            }
        });
        // Only the detail panel's flag is set here; this panel's own flag stays as populate last
        // left it.
        attrPanel.setListenersEnabled(true);
    }

    private class AttributeCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            JLabel label = (JLabel) comp;

            // Values that are not attributes keep the default renderer's text.
            if (value instanceof MDOAttribute) {
                label.setText(((MDOAttribute) value).getName());
            }
            return label;
        }
    }

    /**
     * Returns the AlwaysEnabledList itself, whose setEnabled never actually disables it.
     */
    public JList getAttributeList() {
        return attributeList;
    }

    /**
     * Toggles the replace, delete and move buttons together. The new button is not affected, so it
     * stays usable on an empty list.
     */
    private void setAttrButtonsEnabled(boolean hasSelection) {
        replaceButton.setEnabled(hasSelection);
        deleteButton.setEnabled(hasSelection);
        moveUpButton.setEnabled(hasSelection);
        moveDownButton.setEnabled(hasSelection);
    }

    /**
     * Makes the panel its own focus cycle and builds the Tab order: the list, its four buttons,
     * the manipulator buttons, the picker's components, the mapping buttons, then the attribute
     * details. The picker is given the last manipulator button and the first mapping button as
     * neighbours, so traversal runs through it. Both panels need at least one button, or the get
     * calls throw. The attribute list takes initial focus.
     */
    @Override
    public List<Component> setupFocusPolicy(Component before, Component after) {
        setFocusCycleRoot(true);
        List<Component> list = new ArrayList<Component>();
        List<Component> mappingPanelButtons = mappingPanel.getButtons();        
        List<Component> queryPickerButtons = queryPickerPanel.setupFocusPolicy(
                manipulatorPanel.getButtons().get(manipulatorPanel.getButtons().size()-1),
                mappingPanelButtons.get(0));
        list.add(attributeList);
        list.add(newButton);
        list.add(deleteButton);
        list.add(moveUpButton);
        list.add(moveDownButton);
        list.addAll(manipulatorPanel.getButtons());
        list.addAll(queryPickerButtons);
        list.addAll(mappingPanelButtons);
        list.addAll(attrPanel.getFocusList());

        setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, before, after));
        attributeList.requestFocusInWindow();
        return list;
    }
}
