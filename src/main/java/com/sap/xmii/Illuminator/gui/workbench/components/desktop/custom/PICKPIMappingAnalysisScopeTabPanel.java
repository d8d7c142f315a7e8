/*
 * Builds the analysis-scope editor, which has three expression text areas and one shared list of
 * available entries: node-category properties, PE columns and KPI dimensions. Three radio buttons
 * pick the active mode. Switching mode, or picking a category or PE, refills the shared list. The
 * ">" button appends the selected entries to the active expression, and "<<" clears that
 * expression. PE dropdowns here and in the secondary tab are locked while PE columns are in use.
 * Before any listener fires, getAnalysisScopePanel must have run, because it creates the logic
 * button panels. The secondary, tag-selection and node-selection tabs and the PE dropdown must
 * also be set through their setters first.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.CommonPanelUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor state and behaviour for one template file; getAnalysisScopePanel builds the Swing panel,
 * and this object handles the ">" and "<<" buttons.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class PICKPIMappingAnalysisScopeTabPanel implements ActionListener {
    // The edited template. initialUpdate and the KPI dimension lookup cast it to TemplateInfo.
    private IFileInfo file;
    // Mode buttons for node-category properties, PE columns and KPI dimensions. They share no
    // ButtonGroup, so the item listeners keep them exclusive by hand.
    private JRadioButton propDropDownRb;
    private JRadioButton peDropDownRb;
    private JRadioButton kpiDimDropDownRb;
    private JComboBox nodeCategoryDropdown;
    private JComboBox peInfoDropdown;

    /**
     * Available properties list panel
     */
    private ScrollableWorkbenchList availablePropList;
    private ScrollableTextArea propertyExpression;
    private ScrollableTextArea peColExpression;
    private ScrollableTextArea dimExpression;
    private JButton addPropButton;
    private JButton removeAllPropButton;
    private JLabel peName;

    // Category name to Category. It starts empty and is replaced by refreshAvailableCatList; its
    // keys are the entries of nodeCategoryDropdown.
    private Map<String, Category> categoryListMap = null;
    // PE name to its column names. It stays null until populatePEDropDownObjects receives a
    // non-empty map, and resetAvailablePEPropList reads from it.
    private Map<String, List<String>> peInfoListMap = null;

    private PICKPIMappingSecondaryTabPanel secondaryTab;
    private LogicButtonPanel peFltButtonPanel;
    private LogicButtonPanel filterButtonPanel;
    private LogicButtonPanel dimFltButtonPanel;
    private PICKPIMappingTagSelectionTabPanel tagSelectionTab;
    private PICKPIMappingNodeSelectionTabPanel nodeSelectionTab;

    private TinyButton kpiDetailsButtion;
    // The "Path" list from the last KPI dimension lookup that returned dimensions; the "..."
    // dialog shows it.
    private List<String> relatedKpis = null;

    public PICKPIMappingAnalysisScopeTabPanel(IFileInfo file){
        this.file = file;
        initial();
    }

    private void initial() {

        peName = new JLabel();
        nodeCategoryDropdown = new JComboBox();
        // Any item change in the category dropdown forces property mode and refills the list from
        // the chosen category. The editable state of all three areas and the enabled state of all
        // three logic panels are set to match.
        nodeCategoryDropdown.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                //If node category dropdown is selected
                propDropDownRb.setSelected(true);
                peDropDownRb.setSelected(false);
                kpiDimDropDownRb.setSelected(false);

                JComboBox source = (JComboBox) e.getSource();
                String selectedItem = (String) source.getSelectedItem();
                resetAvailablePropList(selectedItem);
                propertyExpression.getTextArea().setEditable(true);
                filterButtonPanel.setEnabled(true);

                peColExpression.getTextArea().setEditable(false);
                peFltButtonPanel.setEnabled(false);

                kpiDimDropDownRb.setSelected(false);
                kpiDetailsButtion.setVisible(false);
                dimExpression.getTextArea().setEditable(false);
                dimFltButtonPanel.setEnabled(false);

            }
        });


        // Created selected before its listener is attached, so the initial state does not trigger
        // a list reset.
        propDropDownRb = new JRadioButton("",true); //default prop is selected
        propDropDownRb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Entering property mode makes only propertyExpression and filterButtonPanel
                // editable, and loads the current category's properties.
                if (propDropDownRb.isSelected()) {
                    propertyExpression.getTextArea().setEditable(true);
                    filterButtonPanel.setEnabled(true);

                    peColExpression.getTextArea().setEditable(false);
                    peFltButtonPanel.setEnabled(false);

                    // peDropDownRb is deselected only while it is enabled; a disabled PE button
                    // keeps its state.
                    if(peDropDownRb.isEnabled()) {
                        peDropDownRb.setSelected(false);
                    }
                    kpiDimDropDownRb.setSelected(false);
                    kpiDetailsButtion.setVisible(false);
                    dimExpression.getTextArea().setEditable(false);
                    dimFltButtonPanel.setEnabled(false);

                    String selectedItem = (String) nodeCategoryDropdown.getSelectedItem();
                    resetAvailablePropList(selectedItem);

                }else if(!peDropDownRb.isSelected() && !kpiDimDropDownRb.isSelected()){
                    // Without a ButtonGroup, clicking the selected button deselects it. This
                    // re-selects it when neither other mode is active, so one mode stays on.
                    propDropDownRb.setSelected(true);
                }
            }
        });

        peDropDownRb = new JRadioButton("");
        peDropDownRb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Entering PE mode makes only peColExpression editable, and fills the list with
                // the columns of the PE currently chosen in peInfoDropdown.
                if (peDropDownRb.isSelected()) {

                    propDropDownRb.setSelected(false);
                    propertyExpression.getTextArea().setEditable(false);
                    filterButtonPanel.setEnabled(false);

                    peColExpression.getTextArea().setEditable(true);
                    peFltButtonPanel.setEnabled(true);

                    kpiDimDropDownRb.setSelected(false);
                    kpiDetailsButtion.setVisible(false);
                    dimExpression.getTextArea().setEditable(false);
                    dimFltButtonPanel.setEnabled(false);

                    String selectedItem = (String) peInfoDropdown.getSelectedItem();
                    // A null or empty PE selection clears the list instead of leaving the previous
                    // entries.
                    resetAvailablePEPropList(selectedItem);

                }else if(!propDropDownRb.isSelected() && !kpiDimDropDownRb.isSelected()){
                    peDropDownRb.setSelected(true);
                }
            }
        });


        kpiDimDropDownRb =  new JRadioButton("");
        kpiDimDropDownRb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Entering KPI dimension mode makes only dimExpression editable. The list is
                // filled asynchronously, and the "..." button appears only once dimensions arrive.
                if (kpiDimDropDownRb.isSelected()) {

                    propDropDownRb.setSelected(false);
                    propertyExpression.getTextArea().setEditable(false);
                    filterButtonPanel.setEnabled(false);

                    peColExpression.getTextArea().setEditable(false);
                    peFltButtonPanel.setEnabled(false);

                    if(peDropDownRb.isEnabled()) {
                        peDropDownRb.setSelected(false);
                    }
                    dimExpression.getTextArea().setEditable(true);
                    dimFltButtonPanel.setEnabled(true);
                    resetAvailableKPIDimList();

                }else if(!propDropDownRb.isSelected() && !peDropDownRb.isSelected()){
                    kpiDimDropDownRb.setSelected(true);
                }
            }
        });



        /*
         * Creation of list with available properties
         */
        availablePropList = new ScrollableWorkbenchList();
        availablePropList.setPreferredSize(new Dimension(350, 600));
        availablePropList.setMinimumSize(new Dimension(350, 600));
        availablePropList.setMaximumSize(new Dimension(350, 600));
        availablePropList.getList().setAllowChange(false);
        // A single contiguous range may be selected; ">" appends every value in that range in list
        // order.
        availablePropList.getList().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        availablePropList.getList().setName("scope_availProps");

        propertyExpression = new ScrollableTextArea(2, 7);
        propertyExpression.setPreferredSize(new Dimension(350, 135));
        propertyExpression.setMinimumSize(new Dimension(350, 135));
        propertyExpression.setMaximumSize(new Dimension(350, 135));
        propertyExpression.getTextArea().setName("scope_selectProps");

        peColExpression = new ScrollableTextArea(2, 7);
        peColExpression.setPreferredSize(new Dimension(350, 135));
        peColExpression.setMinimumSize(new Dimension(350, 135));
        peColExpression.setMaximumSize(new Dimension(350, 135));
        peColExpression.getTextArea().setName("scope_selectPeCols");

        // Every edit of the PE expression, including setText from the buttons or initialUpdate,
        // may unlock the PE dropdowns once the text becomes empty.
        peColExpression.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e){
                peColExpChangeListen();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                peColExpChangeListen();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                peColExpChangeListen();
            }
        });

        dimExpression = new ScrollableTextArea(2, 7);
        dimExpression.setPreferredSize(new Dimension(350, 135));
        dimExpression.setMinimumSize(new Dimension(350, 135));
        dimExpression.setMaximumSize(new Dimension(350, 135));
        dimExpression.getTextArea().setName("scope_selectDimCols");

        // Both list buttons send to this object's actionPerformed, which tells them apart by event
        // source.
        addPropButton = new ListManipulatorButton(">");
        addPropButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        addPropButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
        addPropButton.addActionListener(this);

        removeAllPropButton = new ListManipulatorButton("<<");
        removeAllPropButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
        removeAllPropButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
        removeAllPropButton.addActionListener(this);


        categoryListMap = new HashMap<String, Category>();
        propertyExpression.getTextArea().setEditable(true);
        peColExpression.getTextArea().setEditable(false);
        dimExpression.getTextArea().setEditable(false);
        // Hidden until a KPI dimension lookup returns a non-empty dimension list.
        kpiDetailsButtion = new TinyButton("...");
        kpiDetailsButtion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows the KPI paths from the last lookup in a read-only list dialog of 450 by
                // 180 pixels.
                WorkbenchOKCancelDialog dialog = new WorkbenchOKCancelDialog(WorkbenchFrame.getInstance());
                ScrollableWorkbenchList relatedKPIsComp = new ScrollableWorkbenchList();
                relatedKPIsComp.getList().setModel(new WorkbenchListModel(relatedKpis));
                dialog.setTitle(Workbench.getLocalizer().getLabel("XCOL_USED_KPI"));
                dialog.add(relatedKPIsComp);
                dialog.setSize(450,180);
                dialog.show();
            }
        });

        kpiDetailsButtion.setVisible(false);
        // Runs last, after the text areas exist. At this point secondaryTab and peInfoDropdown are
        // still null.
        initialUpdate();                        //load the saved expressions from the template
    }

    //Re-enables the PE Info dropdowns once the PE column expression is empty and no PE property is selected in the secondary tab
    private void peColExpChangeListen()
    {
        // Unlocks both PE dropdowns only when the PE expression is empty and the secondary tab's
        // list has no "[PE]" entry. Either condition alone keeps them locked.
        String text = peColExpression.getTextArea().getText();
        if(!StringUtil.isEmpty(text) || checkSecondaryTabPESelected())
        {
            return;
        }
        peInfoDropdown.setEnabled(true);
        secondaryTab.getPeInfoDropdown().setEnabled(true);
    }

    public void refreshAvailableCatList(Map<String, Category> catListMap) {
        // A null or empty map leaves the dropdown, the list and the stored map unchanged.
        if(catListMap == null || catListMap.keySet().size() == 0){
            return;
        }else{
            categoryListMap = catListMap;
            // Dropdown order follows the given map's key iteration order.
            Object[] catList = catListMap.keySet().toArray();
            nodeCategoryDropdown.setModel(new DefaultComboBoxModel(catList));
            if(catList != null && catList.length > 0)
            {
                // Fills the list for the first key directly, so it matches the first entry the
                // dropdown shows.
                resetAvailablePropList((String)catList[0]);
            }
        }
    }

    public JPanel getAnalysisScopePanel() {
        // A three-column grid weighted 0.4, 0.2 and 0.4: the control row, a label row, then the
        // available list, the ">"/"<<" buttons and the expression stack.
        JPanel analysisScopePanel = new JPanel(new GridBagLayout());
        analysisScopePanel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.LINE_START;

        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        c.weighty = 0.0;
        analysisScopePanel.add(getControlPanel(), c);
        c.weightx = 0.2;
        analysisScopePanel.add(new JLabel(""), c);
        c.weightx = 0.4;
        analysisScopePanel.add(new JLabel(""), c);

        c.gridy++;
        c.weightx = 0.4;
        c.weighty = 0.0;
        analysisScopePanel.add(Workbench.getLocalizer().getJLabel("XLBL_AVAIL_NODE_CATE_PROP", availablePropList.getList()), c);
        c.weightx = 0.2;
        analysisScopePanel.add(new JLabel(""), c);
        c.weightx = 0.4;
        analysisScopePanel.add(Workbench.getLocalizer().getJLabel("XLBL_PROP_EXPRESSION", propertyExpression.getTextArea()), c);

        c.gridy++;
        c.weightx = 0.4;
        c.weighty = 0.4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        analysisScopePanel.add(availablePropList, c);
        c.weightx = 0.2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        analysisScopePanel.add(CommonPanelUtil.createTwoButtonsPanel(addPropButton, removeAllPropButton), c);
        c.weightx = 0.4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        // getPropExpression creates filterButtonPanel, peFltButtonPanel and dimFltButtonPanel.
        // Calling this method again builds new ones and replaces the fields.
        analysisScopePanel.add(getPropExpression(), c);

        List<Component> list = new ArrayList<Component>();
        list.add(nodeCategoryDropdown);
        list.add(availablePropList.getList());
        list.add(addPropButton);
        list.add(removeAllPropButton);
        // Focus moves through the dropdown, the list and the two buttons; the property text area
        // is passed as a further component.
        analysisScopePanel.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(), propertyExpression.getTextArea()));

        return analysisScopePanel;
    }

    public JPanel getControlPanel() {
        // One row of three mode pickers. Only the category picker holds a combo box; the PE picker
        // shows the peName label and the KPI picker shows the "..." button. peInfoDropdown is not
        // placed here.
        JPanel panel = new JPanel(new GridBagLayout());          //dropdown, peName, kpiName
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.smallRectangleInsets;

        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.2;
        c.weighty = 0.0;
        panel.add(getPropDropDownPanel("XLBL_AVAIL_NODE_CATE", nodeCategoryDropdown, propDropDownRb), c);
        c.weightx = 0.4;
        panel.add(new JLabel("   "), c);
        c.weightx = 0.2;
        panel.add(getPropDropDownPanel("XLBL_AVAIL_PE_NAME", peName, peDropDownRb), c);

        c.weightx = 0.4;
        panel.add(new JLabel("   "), c);
        c.weightx = 0.2;
        panel.add(getPropDropDownPanel("XLBL_AVAIL_KPI_DIM", kpiDetailsButtion, kpiDimDropDownRb), c);

        return panel;
    }

    public JPanel getPropDropDownPanel(String labelStr, JComponent dropDownCmp, JRadioButton rb) {
        // A two-row grid: the localized label above the component, and the radio button left of
        // it. Empty labels pad the columns to 0.2, 0.5 and 0.3 weight.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints  c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;

        c.gridy = 0;
        c.weightx = 0.2;
        c.weighty = 0.0;
        panel.add(new JLabel(""), c);
        c.weightx = 0.5;
        panel.add(Workbench.getLocalizer().getJLabel(labelStr, dropDownCmp), c);
        c.weightx = 0.3;
        panel.add(new JLabel(""), c);

        c.gridy++;
        c.weightx = 0.2;
        c.weighty = 0.0;
        panel.add(rb, c);
        c.weightx = 0.5;
        panel.add(dropDownCmp, c);
        c.weightx = 0.3;
        panel.add(new JLabel(""), c);

        return panel;
    }

    //Property Expression Layout
    private JPanel getPropExpression() {
        // Stacks, top to bottom: each expression area with its label and LogicButtonPanel. Only
        // the property area has vertical weight, so it alone grows.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints  e = new GridBagConstraints();
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        e.anchor = GridBagConstraints.FIRST_LINE_START;

        // Each LogicButtonPanel is bound to one text area; the mode listeners enable only the one
        // for the active expression.
        filterButtonPanel = new LogicButtonPanel(propertyExpression.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
        panel.add(propertyExpression, e);
        e.gridy = 1;
        e.weighty = 0.0;
        panel.add(filterButtonPanel, e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(new JLabel("   "), e);
        e.gridy++;
        e.weighty = 0.0;

        panel.add(Workbench.getLocalizer().getJLabel("XLBL_PE_COL_EXPRESSION", peColExpression.getTextArea()), e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(new JLabel("   "), e);

        e.gridy++;
        e.weighty = 0.0;
        peFltButtonPanel = new LogicButtonPanel(peColExpression.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
        // The PE and dimension panels start disabled to match the default property mode.
        peFltButtonPanel.setEnabled(false);
        panel.add(peColExpression, e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(peFltButtonPanel, e);


        e.gridy++;
        e.weighty = 0.0;
        panel.add(new JLabel("   "), e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(Workbench.getLocalizer().getJLabel("XLBL_SCOPE_KPI_DIM_EXP", dimExpression.getTextArea()), e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(new JLabel("   "), e);

        e.gridy++;
        e.weighty = 0.0;
        dimFltButtonPanel = new LogicButtonPanel(dimExpression.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
        dimFltButtonPanel.setEnabled(false);
        panel.add(dimExpression, e);
        e.gridy++;
        e.weighty = 0.0;
        panel.add(dimFltButtonPanel, e);


        return panel;
    }

    private void resetAvailablePropList(String selectedValue) {

        // A null or empty selection leaves the list as it is, unlike the PE variant, which clears
        // it.
        if(StringUtil.isNullOrEmpty(selectedValue)){
            return;
        }

        List<String> props = new ArrayList<String>();
        // The value must be a key of categoryListMap.
        Category selectCat = categoryListMap.get(selectedValue);
        List<PropertySet> propSetList = selectCat.getPropertySets();
        for (PropertySet ps : propSetList) {
            for (Property prop : ps.getPropertiesList()) {
                // Builds names as "Category.PropertySet.Property"; for example category "Line",
                // set "Spec", property "Speed" gives "Line.Spec.Speed". Repeats keep their first
                // position.
                String name = selectCat.getName().concat(".").concat(ps.getName()).concat(".").concat(prop.getName());
                if(!props.contains(name)){
                    props.add(name);
                }
            }
        }

        availablePropList.getList().setModel(new WorkbenchListModel(props));
    }

    private void resetAvailablePEPropList(String selectedValue) {
        // Shows an empty list when no PE is chosen.
        if(StringUtil.isNullOrEmpty(selectedValue)){
            availablePropList.getList().setModel(new WorkbenchListModel());
            return;
        }

        List<String> peProps = new ArrayList<String>();
        // peInfoListMap must already be filled by populatePEDropDownObjects for this PE name.
        List<String> peColList = peInfoListMap.get(selectedValue);
        for(String col : peColList) {
            // The "[PE]" prefix marks PE entries, and checkSecondaryTabPESelected looks for it;
            // for example PE "Batch", column "Qty" gives "[PE]Batch.Qty". Duplicate columns are
            // not filtered.
            String peProp = "[PE]".concat(selectedValue).concat(".").concat(col);
            peProps.add(peProp);
        }

        availablePropList.getList().setModel(new WorkbenchListModel(peProps));
    }

    public void populatePEDropDownObjects(Map<String, List<String>> peColsMap) {
        // An empty or null map disables peInfoDropdown and keeps the earlier peInfoListMap;
        // peInfoDropdown must be set first. The dropdown's items are not filled here.
        if(peColsMap == null || peColsMap.keySet().size() == 0){
            peInfoDropdown.setEnabled(false);
            return;
        }else{
            peInfoListMap = peColsMap;
        }

    }

    private void resetAvailableKPIDimList() {
        // construct fetches the dimensions, and finished reads that return value through get().
        // tagSelectionTab and nodeSelectionTab must be set and hold TemplateInfo files.
        ThreadCreator worker = new ThreadCreator() {
            Map<String, List<String>> result = null;

            public Object construct() {
                try {
                    result = ETCCategoryUtils.getAllKPIDims((TemplateInfo) tagSelectionTab.getFile(),
                            (TemplateInfo) nodeSelectionTab.getFile(), (TemplateInfo) getFile());
                } catch (Exception e) {
                    // A failed lookup is only logged; result stays null and finished clears the
                    // list.
                    ConsoleLogger.warn(e);
                }
                return result;
            }

            public void finished() {
                 result = (Map<String, List<String>>) get();
                 // If the user left KPI mode before the lookup ended, the result is dropped so it
                 // cannot overwrite the other mode's list.
                 if(!kpiDimDropDownRb.isSelected()){
                     return;
                 }

                 if(result != null){
                     // The list shows the "Dimension" entry. The "..." button and relatedKpis are
                     // updated only when that entry is non-empty, so an empty result keeps the
                     // earlier paths.
                     availablePropList.getList().setModel(new WorkbenchListModel(result.get("Dimension")));
                     if (result.get("Dimension") != null && !result.get("Dimension").isEmpty()) {
                         kpiDetailsButtion.setVisible(true);
                         relatedKpis = result.get("Path");
                     }

                 }else{
                     //clear the available property list
                     availablePropList.getList().setModel(new WorkbenchListModel(new ArrayList()));
                 }

            }
        };
        worker.start();
    }


    //Switches back from KPI dimension to node category properties
    public void resetKPIDimension() {
        // Does nothing unless KPI mode is active; otherwise it returns to property mode and
        // reloads the current category's properties.
        if(kpiDimDropDownRb.isSelected()) {                 //To reset KPI Dimension
            propDropDownRb.setSelected(true);
            if(peDropDownRb.isEnabled()) {
                peDropDownRb.setSelected(false);
            }
            kpiDimDropDownRb.setSelected(false);
            kpiDetailsButtion.setVisible(false);
            String selectedItem = (String) nodeCategoryDropdown.getSelectedItem();
            resetAvailablePropList(selectedItem);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        //Fetch the selected items from the available Property list into the active expression textArea
        if (e.getSource() == addPropButton) {
            // Each selected value is wrapped in quotes with a space on both sides. For example,
            // empty text plus X then Y gives ` "X"  "Y" `.
            Object[] selectedPS = availablePropList.getList().getSelectedValues();
            for (Object propSet : selectedPS) {
                // The mode buttons are checked for each value, not once per click.
                if (propDropDownRb.isSelected()) {
                    propertyExpression.setText(propertyExpression.getText() + " \"" + propSet + "\" ");
                    // Adding a node property also resets the secondary tab's KPI dimension, once
                    // per appended value.
                    secondaryTab.resetKPIDimension();
                }else if(kpiDimDropDownRb.isSelected()){
                    dimExpression.setText(dimExpression.getText() + " \"" + propSet + "\" ");
                }else {
                    peInfoDropdown.setEnabled(false);
                    peColExpression.setText(peColExpression.getText() + " \"" + propSet + "\" ");
                    // If the secondary tab's PE dropdown is still free, it is set to the same PE
                    // and locked, so both tabs refer to one PE.
                    if(secondaryTab.getPeInfoDropdown().isEnabled() == true)
                    {
                        String selectedItem = (String) peInfoDropdown.getSelectedItem();
                        secondaryTab.getPeInfoDropdown().setSelectedItem(selectedItem);
                        secondaryTab.getPeInfoDropdown().setEnabled(false);
                    }
                }
            }
        }else if (e.getSource() == removeAllPropButton) {
            //clearing the active expression
            if (propDropDownRb.isSelected()) {
                // Clearing the property expression also resets the secondary tab's KPI dimension.
                secondaryTab.resetKPIDimension();
                propertyExpression.setText("");
            } else if(kpiDimDropDownRb.isSelected()) {
                dimExpression.setText("");
            }else {
                // setText("") also fires the document listener, which runs the same unlock check
                // as the block below.
                peColExpression.setText("");
                if(checkSecondaryTabPESelected() == false){
                    peInfoDropdown.setEnabled(true);
                    secondaryTab.getPeInfoDropdown().setEnabled(true);
                }
            }
        }
    }

    //Checks whether the Secondary Tab's selected property list contains a PE property
    private boolean checkSecondaryTabPESelected()
    {
        // Scans every entry in the secondary tab's selected list, not only the highlighted ones.
        // It returns true at the first "[PE]" entry and false for an empty list.
        ScrollableWorkbenchList selectedPropList = secondaryTab.getSelectedPropList();

        //Iterates over selected values in the Selected Prop List of Secondary Panel
        for(int index=0; index < selectedPropList.getList().getModel().getSize(); ++index)
        {
            String name = (String)(selectedPropList.getList().getModel().getElementAt(index));
            if(name.startsWith("[PE]"))
            {
                return true;
            }
        }

        return false;
    }

    //load the saved Analysis scope expressions of the template into the text areas
    private void initialUpdate() {
        // getFile must return a TemplateInfo, or this cast fails in the constructor.
        TemplateInfo template = (TemplateInfo)getFile();

        //Get the property expressions from the template
        String propertyExpStr = template.getValue("ScopePropertyExpression");
        String peColExpStr = template.getValue("ScopePeColExpression");
        String dimExpStr = template.getValue("ScopeDimColExpression");

        //Update the text area with the expressions
        propertyExpression.getTextArea().setText(propertyExpStr);
        // A non-empty saved PE expression runs peColExpChangeListen, which returns early because
        // the text is non-empty. This matters because secondaryTab and peInfoDropdown are still
        // null at construction.
        peColExpression.getTextArea().setText(peColExpStr);
        dimExpression.getTextArea().setText(dimExpStr);

    }

    /**Getter and Setter for the common classes**/
    public ScrollableWorkbenchList getAvailablePropList() {
        return availablePropList;
    }

    public void setAvailablePropList(ScrollableWorkbenchList availablePropList) {
        this.availablePropList = availablePropList;
    }

    public ScrollableTextArea getPropertyExpression() {
        return propertyExpression;
    }

    public void setPropertyExpression(ScrollableTextArea propertyExpression) {
        this.propertyExpression = propertyExpression;
    }

    public ScrollableTextArea getPeColExpression() {
        return peColExpression;
    }

    public void setPeColExpression(ScrollableTextArea peColExpression) {
        this.peColExpression = peColExpression;
    }

    public IFileInfo getFile() {
        return file;
    }

    public void setFile(IFileInfo file) {
        this.file = file;
    }

    public JRadioButton getPeDropDownRb() {
        return peDropDownRb;
    }

    public void setPeDropDownRb(JRadioButton peDropDownRb) {
        this.peDropDownRb = peDropDownRb;
    }
    public PICKPIMappingSecondaryTabPanel getSecondaryTab() {
        return secondaryTab;
    }

    public void setSecondaryTab(PICKPIMappingSecondaryTabPanel secondaryTab) {
        this.secondaryTab = secondaryTab;
    }

    public JComboBox getPeInfoDropdown() {
        return peInfoDropdown;
    }

    public void setPeInfoDropdown(JComboBox peInfoDropdown) {
        this.peInfoDropdown = peInfoDropdown;
        // Each call adds another listener, here on the given combo. Any item change switches to PE
        // mode and loads that PE's columns; selecting peDropDownRb also lets its own listener
        // deselect KPI mode.
        this.peInfoDropdown.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                propDropDownRb.setSelected(false);
                peDropDownRb.setSelected(true);

                JComboBox source = (JComboBox) e.getSource();
                String selectedItem = (String) source.getSelectedItem();
                resetAvailablePEPropList(selectedItem);
                propertyExpression.getTextArea().setEditable(false);
                filterButtonPanel.setEnabled(false);

                peColExpression.getTextArea().setEditable(true);
                peFltButtonPanel.setEnabled(true);
            }
        });
    }

    public JRadioButton getPropDropDownRb() {
        return propDropDownRb;
    }

    public void setPropDropDownRb(JRadioButton propDropDownRb) {
        this.propDropDownRb = propDropDownRb;
    }

    public JLabel getPeName() {
        return peName;
    }

    public void setPeName(JLabel peName) {
        this.peName = peName;
    }

    public ScrollableTextArea getDimExpression() {
        return dimExpression;
    }

    public void setDimExpression(ScrollableTextArea dimExpression) {
        this.dimExpression = dimExpression;
    }

    public PICKPIMappingTagSelectionTabPanel getTagSelectionTab() {
        return tagSelectionTab;
    }

    public void setTagSelectionTab(PICKPIMappingTagSelectionTabPanel tagSelectionTab) {
        this.tagSelectionTab = tagSelectionTab;
    }

    public PICKPIMappingNodeSelectionTabPanel getNodeSelectionTab() {
        return nodeSelectionTab;
    }

    public void setNodeSelectionTab(PICKPIMappingNodeSelectionTabPanel nodeSelectionTab) {
        this.nodeSelectionTab = nodeSelectionTab;
    }
}
