/*
 * Provides the data source category for a joined MDO definition: the user picks one server
 * (connector) and keeps a list of MDOs from it. The constructor builds and lays out the components
 * before reading the definition from FileHolder, so the definition is used only later, in populate
 * and the listeners. populate fills the server list from a SystemInfo query and the MDO list from
 * the definition's comma-separated string, then selects the stored connector. The listeners added
 * in setupTemplateUpdaters write the connector, the MDO list and the MDO location map back to the
 * definition and flag the file as changed.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTreeModel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.LoadDeletePasteListLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOJoinedDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JoinedMDODataSourcePanel extends AbstractCustomPanel
    implements ICategory {
    private static final long serialVersionUID = 4748342980174643331L;
    private Parameter serverList;
    ButtonedSelectListPanel listPanel = null;
    LoadDeletePasteListLoaderPanel availableMDOsPanel = null;
    MDOJoinedDefinitionInfo definitionInfo;
    MDODefinition definition;
    List<String> availableMDOsList = new ArrayList<String>();
    List<String> loadedMDOList;

    public JoinedMDODataSourcePanel() {
        createLayoutObjects();
        layoutObjects();

        // Cast requires the current file to be an MDOJoinedDefinitionInfo.
        definitionInfo = (MDOJoinedDefinitionInfo) FileHolder.getInstance().getCurrentFile();
        definition = definitionInfo.getMdoDefinition();
    }

    @Override
    protected void createLayoutObjects() {
        serverList = new Parameter(this);
        serverList.setDisplayType("SingleSelectListPanel");
        // Display type and arguments are set before getDisplayComponent is called, which builds
        // the list component from them.
        serverList.setDisplayArgs("Size=WIDE,Width=420,Height=175,DisallowNoSelection=true");
        serverList.setDisplayLabel("XFLD_AVAILABLE_SERVERS");
        serverList.setName("Server");
        // The cast relies on the "SingleSelectListPanel" display type producing a
        // ButtonedSelectListPanel.
        listPanel = (ButtonedSelectListPanel) serverList.getDisplayComponent();
        availableMDOsPanel = new LoadDeletePasteListLoaderPanel(2, new Dimension(350, 175));
        // The same class type string is used in the virtual server check in the selection
        // listener.
        availableMDOsPanel.setClassType("MDOPersistentDefinition");

    }

    @Override
    protected void layoutObjects() {
        // Two rows, each with a label in column 0 and its list in column 1. PAGE_START keeps the
        // grid at the top without stretching it vertically.
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = ParameterPanel.parameterPanelInsets;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.1D;
        innerPanel.add(
            Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_SERVERS", listPanel),
            gridBagConstraints);

        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.4D;
        innerPanel.add(listPanel, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy++;
        gridBagConstraints.insets = ParameterPanel.parameterPanelInsets;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.1D;
        innerPanel.add(
            Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_OBJECTS", availableMDOsPanel),
            gridBagConstraints);

        gridBagConstraints.gridx++;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 0.4D;
        innerPanel.add(availableMDOsPanel, gridBagConstraints);

        this.setLayout(new BorderLayout());

        this.add(innerPanel, BorderLayout.PAGE_START);


    }

    @Override
    public void populate(ICategory category, IFileInfo file) {
        if (definition != null) {
            // Servers are loaded before selection so setSelectedValue can find the stored
            // connector in the list. The true argument scrolls it into view.
            populateServers();
            populateMDOs();
            listPanel.getList().setSelectedValue(definition.getSelectedMDOConnector(), true);
            // The MDO panel learns the server name only when the connector is a String.
            if(definition.getSelectedMDOConnector() instanceof String) {
                availableMDOsPanel.setServerName((String)definition.getSelectedMDOConnector());
            }
            // Multiple interval selection lets the delete action remove several MDOs at once.
            availableMDOsPanel.getList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
    }

    @Override
    public void setupTemplateUpdaters() {
        listPanel.getList().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                Object selectedValue = listPanel.getList().getSelectedValue();

                // A cleared selection yields null and is ignored. The cast assumes every entry in
                // the server list is a String.
                if(StringUtil.isNullOrEmpty((String)selectedValue)) {
                    return;
                }

                boolean isVirtualServer = WorkbenchUtils.isVirtualServer(
                    (String)selectedValue, "MDOPersistentDefinition");

                // Confirmation is asked only when the choice differs from the stored connector,
                // MDOs are already listed, and the new server is virtual.
                if(!selectedValue.equals(definition.getSelectedMDOConnector()) && availableMDOsPanel.getList().getWorkbenchListModel().getSize()>0
                    && isVirtualServer) {
                    int result =
                        WorkbenchOptionPane
                            .showConfirmDialog(
                                JoinedMDODataSourcePanel.this,
                                Workbench
                                    .getLocalizer()
                                    .getMessage(
                                        "DELETE_OBJECTS_FOR_CONNECTOR",
                                        new String[]{"MDO"}),
                                Workbench
                                    .getLocalizer()
                                    .getLabel(
                                        "XTIT_QUESTION_DIALOG"),
                                JOptionPane.OK_CANCEL_OPTION);
                    if(result != JOptionPane.OK_OPTION) {
                        // Restoring the old selection fires this listener again with the stored
                        // connector. That call skips the dialog and simply sets the same
                        // connector.
                        listPanel.getList().setSelectedValue(definition.getSelectedMDOConnector(),true);
                        return;
                    } else {
                        // On OK the listed MDOs and the stored MDO list are cleared before the new
                        // connector is saved.
                        availableMDOsPanel.setServerName((String) selectedValue);
                        availableMDOsPanel.getList().getWorkbenchListModel().removeAll();
                        definition.setSelectedMDOList(null);
                        definitionInfo.setHasChanges(true);
                    }
                }

                definition.setSelectedMDOConnector(selectedValue);
                availableMDOsPanel.setServerName((String) selectedValue);
                /* Set all the properties of the MDO to disabled if the connector selected is null */
                List<ICategory> categories = definitionInfo.getProperties();

                // Enables each property category of the definition, because a connector has now
                // been chosen.
                for(ICategory category : categories) {
                    if(selectedValue != null) {
                        category.setEnabled(true);
                    } else {
                        category.setEnabled(false);
                    }
                }

                definitionInfo.setHasChanges(true);
                // Refreshes the action tree only when its model is an ActionTreeModel.
                if(ActionPanel.getActionTree().getModel() instanceof ActionTreeModel){
                    ((ActionTreeModel)ActionPanel.getActionTree().getModel()).refreshList();
                }


            }
        });

        availableMDOsPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // "selectedFile" follows MDOs being added to the list. The list model is
                // serialized back into the comma-separated form the definition stores.
                if (evt.getPropertyName().equals("selectedFile")) {
                    String selectedMDOs = WorkbenchUtils.listModelToString(availableMDOsPanel.getList().getWorkbenchListModel());
                    if (selectedMDOs != null) {
                        definition.setSelectedMDOList(selectedMDOs);
                        definitionInfo.setHasChanges(true);

                    }
                    // The location map keeps stored locations for MDOs still listed, drops the
                    // others, and adds a null location for each newly selected MDO.
                    List<String> selectedMDOsList = WorkbenchUtils.stringToArrayList(selectedMDOs, ",");
                    definition.getMdoLocationMap().keySet().retainAll(selectedMDOsList);
                    for (String selectedMDO : selectedMDOsList) {
                        if (!definition.getMdoLocationMap().containsKey(selectedMDO)) {
                            definition.getMdoLocationMap().put(selectedMDO, null);
                        }
                    }
                } else if (evt.getPropertyName().equals("deleteFile")) {
                    // Location entries are removed before removeIndices, while the selected
                    // indices still point to the rows being deleted.
                    WorkbenchListModel wbModel = availableMDOsPanel.getList().getWorkbenchListModel();
                    int selectedIndices[] = availableMDOsPanel.getList().getSelectedIndices();
                    String mdoName;
                    for (int i = 0; i < selectedIndices.length; i++) {
                        mdoName = availableMDOsPanel.getList().getWorkbenchListModel().getElementAt(selectedIndices[i]).toString();
                        if (definition.getMdoLocationMap().containsKey(mdoName)) {
                            definition.getMdoLocationMap().remove(mdoName);
                        }
                    }
                     wbModel.removeIndices(selectedIndices);

                    // Clears the selection so the removed indices are not kept, then saves the
                    // shortened list.
                    availableMDOsPanel.getList().clearSelection();
                    String selectedMDOs = WorkbenchUtils.listModelToString(availableMDOsPanel.getList().getWorkbenchListModel());
                    if (selectedMDOs != null) {
                        definition.setSelectedMDOList(selectedMDOs);
                        definitionInfo.setHasChanges(true);
                    }
                }
            }
        });
    }

    /**
     * The ICategory members below return null or do nothing: no help key, icon or parent file.
     */
    @Override
    public String getHelpKey() {
        return null;
    }

    @Override
    public void setHelpKey(String helpKey) {

    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    @Override
    public IFileInfo getParentFile() {
        return null;
    }

    @Override
    public void setParentFile(IFileInfo parentFile) {

    }

    /**
     * Loads up to 250 servers through the SystemInfo service's MDO ServerList mode. On failure the
     * error is logged and servers stays null when handed to addObjects.
     */
    private void populateServers() {
        Object[] servers = null;
        TemplateInfo info = new TemplateInfo("");
        Map args = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Service=SystemInfo", "Method=MDO", "Mode=ServerList", "RowCount=250"});
        IlluminatorPopulator populator = new IlluminatorPopulator();
        try {
            servers = populator.get(info, args, true);
        } catch (Exception e) {
            ConsoleLogger.error("Unable to load servers", e);
        }

        listPanel.getList().getWorkbenchListModel().addObjects(servers);

    }

    /**
     * When the connector is a String, replaces the MDO list model with one built from the
     * definition's comma-separated MDO list.
     */
    private void populateMDOs() {
        if(definition.getSelectedMDOConnector() instanceof String) {
            availableMDOsList = WorkbenchUtils.stringToArrayList(definition.getSelectedMDOList(), ",");
            availableMDOsPanel.getList().setModel(new WorkbenchListModel(availableMDOsList));
        }
    }
}
