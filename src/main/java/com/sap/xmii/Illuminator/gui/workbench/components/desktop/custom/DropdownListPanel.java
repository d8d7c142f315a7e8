package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * <pre>
 * The Panel that manages the Value help search criteria drop-down list's
 * specification. The source of the dropdown list values is either static
 * or dynamic, chosen with radio buttons. The selection is stored in the
 * "SearchCriteria" value of the value help template.</pre>
 */
public class DropdownListPanel extends AbstractCustomPanel implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Name of the column whose dropdown list is configured.
     */
    private String selectedColumnName;
    /**
     * Panels holding the static and dynamic dropdown list configuration.
     */
    private StaticDropdownListPanel staticDropdownListPanel;
    private DynamicDropdownListPanel dynamicDropdownListPanel;
    
    // Components.
    private JRadioButton staticRadioButton;
    private JRadioButton dynamicRadioButton;
    private JSplitPane dropDownPanel;
    private JPanel staticDropdownPanel;
    private JPanel dynamicDropdownPanel;

    /**
     * Constructor.
     */
    public DropdownListPanel() {
        // createLayoutObjects must run first, because layoutObjects places the radio buttons and
        // source panels it builds.
        createLayoutObjects();
        layoutObjects();
        setupTemplateUpdaters();
    }
    
    /**
     * Constructor.
     *
     * @param category
     * @param file
     * @param args 
     */
    public DropdownListPanel(ICategory category, IFileInfo file, String[] args) {
        // Category and file are set before createLayoutObjects because the static and dynamic
        // sub-panels are built from getCategory() and getFile().
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        setupTemplateUpdaters();
    }

    /**
     * Instantiate custom/swing components.
     */
    @Override
    protected void createLayoutObjects() {
        // Border.
        TitledBorder tb = BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XLBL_DROPDOWN_LIST"));
        setBorder(tb);
        
        // Radio buttons.
        staticRadioButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRAD_STATIC"), true);
        // Both buttons report to actionPerformed, which swaps the lower pane of the split and
        // writes the chosen source type back to the template.
        staticRadioButton.addActionListener(this);
        dynamicRadioButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRAD_DYNAMIC"), false);
        dynamicRadioButton.addActionListener(this);
        
        // Add the button to the button group.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(staticRadioButton);
        buttonGroup.add(dynamicRadioButton);

        // Panes.
        staticDropdownListPanel = new StaticDropdownListPanel(getCategory(), getFile(), null);
        dynamicDropdownListPanel = new DynamicDropdownListPanel(getCategory(), getFile(), null);
    }

    /**
     * Layout components.
     */
    @Override
    protected void layoutObjects() {
        JPanel radioButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        radioButtonPanel.add(staticRadioButton, c);
        
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        radioButtonPanel.add(dynamicRadioButton, c);

        staticDropdownPanel = new JPanel(new GridBagLayout());
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.standardSquareInsets;
        
        staticDropdownPanel.add(staticDropdownListPanel, c);
        
        dynamicDropdownPanel = new JPanel(new GridBagLayout());
        
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.fill = 1792;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = ActionUtilities.standardSquareInsets;
        dynamicDropdownPanel.add(dynamicDropdownListPanel, c);
        
        // The top of the split holds the radio buttons and the bottom holds whichever source panel
        // is active. The static panel is shown first.
        dropDownPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, radioButtonPanel, staticDropdownPanel);
        // A divider size of 0 hides the divider so the two parts keep their layout.
        dropDownPanel.setDividerSize(0);
        setLayout(new BorderLayout());
        add(dropDownPanel, BorderLayout.BEFORE_LINE_BEGINS);
    }

    /**
     * Populate the static dropdown list panel from the passed category and file.
     *
     * @param category The TemplateCategory object.
     * @param file The ValueHelpInfo object.
     */
    @Override
    public void populate(ICategory category, IFileInfo file) {
        staticDropdownListPanel.populate(category, file);
    }
    
    /**
     * Populate the dropDownPanel from the search criteria of the passed file.<br>
     * The steps taken to retrieve attribute values are listed below:
     * <ul>
     * <li> Select the corresponding ValueHelpInfo from the selected file. </li>
     * <li> Retrieve the attribute "SearchCriteria" from that object. </li>
     * <li> Parse the result to a ValueHelpModel. </li>
     * <li> Look up the DropdownList of the given column. </li>
     * <li> If none is present, create a static one and save it in the template. </li>
     * <li> Show the panel matching the DropdownList's source type. </li>
     * </ul>
     *
     * @param category The TemplateCategory object.
     * @param file The ValueHelpInfo object.
     * @param columnName The columnName.
     */
    public void populate(ICategory category, IFileInfo file, String columnName) {
        // The column name is kept for updateFile, which reads and writes the DropdownList keyed by
        // it.
        selectedColumnName = columnName;
        if (file != null) {
            ValueHelpInfo template = (ValueHelpInfo) file;
            String searchCriteria = template.getValue(SEARCH_CRITERIA);
            // When the template has no search criteria, nothing is loaded and the radio buttons
            // and panes keep their current state.
            if (!StringUtil.isNullOrEmpty(searchCriteria)) {
                try {
                    ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
                    if (valueHelpModel == null) {
                        valueHelpModel = new ValueHelpModel();
                    }
                    ValueHelpModel.DropdownList dropDownList = valueHelpModel.getDropdownList(selectedColumnName);
                    // A column with no entry gets a Static default with an empty dynamic config.
                    // It is written to the template at once so the stored JSON matches the static
                    // radio selection shown below.
                    if (dropDownList == null) {
                        dropDownList = new ValueHelpModel.DropdownList(STATIC_TYPE, new ValueHelpModel.StaticSourceConfig(), new ValueHelpModel.DynamicSourceConfig("", "", ""));
                        valueHelpModel.setDropdownList(columnName, dropDownList);
                        searchCriteria = ValueHelpModelJsonUtil.convert2Json(valueHelpModel);
                        template.setValue(SEARCH_CRITERIA, searchCriteria);
                    }
                    // Both sub-panels are filled whatever the source type, so switching the radio
                    // button later shows data for the same column.
                    staticDropdownListPanel.populate(category, file, columnName);
                    dynamicDropdownListPanel.populate(category, file, columnName);
                    // The comparison is exact and case-sensitive. Any other source type leaves the
                    // buttons and panes unchanged.
                    if (STATIC_TYPE.equals(dropDownList.getSourceType())) {
                        staticRadioButton.setSelected(true);
                        dynamicRadioButton.setSelected(false);
                        if (dropDownPanel.getComponentCount() == 2) {
                            dropDownPanel.remove(2);
                        }
                        dropDownPanel.setBottomComponent(staticDropdownPanel);
                        staticDropdownListPanel.setVisible(true);
                        dynamicDropdownListPanel.setVisible(false);

                    } else if (DYNAMIC_TYPE.equals(dropDownList.getSourceType())) {
                        staticRadioButton.setSelected(false);
                        dynamicRadioButton.setSelected(true);
                        if(dropDownPanel.getComponentCount() == 2) {
                            dropDownPanel.remove(2);
                        }
                        dropDownPanel.setBottomComponent(dynamicDropdownPanel);
                        staticDropdownListPanel.setVisible(false);
                        dynamicDropdownListPanel.setVisible(true);
                    }
                } catch (IOException e) {
                    ConsoleLogger.error(e);
                }
            }
        }
    }

    /**
     * No template updaters are needed for this panel.
     */
    @Override
    public void setupTemplateUpdaters() {
        
    }

    /**
     * Collect selected radio button and switch to corresponding panel for static/dynamic values
     * config. Cache the user ValueHelp search criteria on every radio button value selection
     *
     * @param e An actionEvent on source the radio button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == staticRadioButton) {
            // The selection is checked so that only an actual switch to this button changes the
            // pane and writes the template.
            if(staticRadioButton.isSelected()) {
                if(dropDownPanel.getComponentCount() == 2) {
                    dropDownPanel.remove(2);
                }
                dropDownPanel.setBottomComponent(staticDropdownPanel);
                dynamicDropdownListPanel.setVisible(false);
                staticDropdownListPanel.setVisible(true);
                updateFile();
            }
        } else if (e.getSource() == dynamicRadioButton) {
            if (dynamicRadioButton.isSelected()) {
                if (dropDownPanel.getComponentCount() == 2) {
                    dropDownPanel.remove(2);
                }
                dropDownPanel.setBottomComponent(dynamicDropdownPanel);
                staticDropdownListPanel.setVisible(false);
                dynamicDropdownListPanel.setVisible(true);
                updateFile();
            }
        }
    }

    /**
     * Update the file with the current radio button values.<br>
     * The Steps for updating the file are listed below:
     * <ul>
     *  <li> Retrieve the DropdownList corresponding to the current column if any. </li>
     *  <li> If there is none, create a new DropdownList. </li>
     *  <li> Modify the DropdownList as required and add it to the ValueHelpModel. </li>
     *  <li> Convert the ValueHelpModel to json form and save in the value help info template. </li>
     *  </ul>
     */
    public void updateFile() {
        ValueHelpInfo template = (ValueHelpInfo) this.getFile();
        if(template != null) {
            String searchCriteria = template.getValue(SEARCH_CRITERIA);
            try {
                // If conversion throws, searchCriteria still holds the text read above, so the
                // setValue below writes it back unchanged.
                ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
                if(valueHelpModel == null) {
                    valueHelpModel = new ValueHelpModel();
                }
                ValueHelpModel.DropdownList dropdownList = valueHelpModel.getDropdownList(selectedColumnName);
                if(dropdownList == null) {
                    // A new entry gets only its source type here. Unlike populate, no static or
                    // dynamic config is attached.
                    dropdownList = new ValueHelpModel.DropdownList();
                }
                if(staticRadioButton.isSelected()) {
                    dropdownList.setSourceType(STATIC_TYPE);
                } else if(dynamicRadioButton.isSelected()) {
                    dropdownList.setSourceType(DYNAMIC_TYPE);
                }
                valueHelpModel.setDropdownList(selectedColumnName, dropdownList);
                searchCriteria = ValueHelpModelJsonUtil.convert2Json(valueHelpModel);
            } catch (IOException e) {
                ConsoleLogger.error(e);
            }
            // This sits outside the try, so it runs on both success and failure.
            template.setValue(SEARCH_CRITERIA, searchCriteria);
        }
    }
    
    /**
     * This is the template key under which the dropdown configuration is stored as JSON. The type
     * strings below are the stored source-type values.
     */
    private static final String SEARCH_CRITERIA = "SearchCriteria";
    private static final String STATIC_TYPE = "Static";
    private static final String DYNAMIC_TYPE = "Dynamic";
}
