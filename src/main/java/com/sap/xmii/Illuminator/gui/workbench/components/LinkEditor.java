package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A class is the base object for the editor that used to handle the access to ContentObjects..
 * It allows for server side (persisted) modifications.. And to change the roles for access control..
 * 
 */
public class LinkEditor extends JPanel implements ActionListener, ItemListener,KeyListener
{
	//for automatically notifying the templates about any changes...
	private AbstractFileInfo parentFile=null;
	// The components that display the document names, editable fields and selected user group.
	private JComboBox contentMapNames, listOfRoles;
	private JTextField nameField, descriptionField, urlField;
	//buttons to invoke actions...
	private JButton browseButton, addButton, saveButton, deleteButton, summaryButton, helpButton, cancelButton;
	//The selected and the available reader roles..
    private static List<String> availableRolesList = null, readerRolesList = null;
    //the list of contentMaps..
    private List<ContentMap> contentMapNamesList = null;
    private WorkbenchList readerRoleList, availableReaderRoleList;
    private JScrollPane readerPane, availableReaderPane;
    //panel for moving the reader roles between the lists
    private ListManipulatorPanel readerManipulatorPanel = null;

    // The initial mode of the menu is 'Update'
    private String operation = "Update";

    // A reference to the localization object
    private Localizer localizer = Workbench.getLocalizer();

    /**
     * The order matters: the data is fetched before the components that list it are built, and the
     * list listener is attached last, so filling the first map's roles during construction does
     * not mark the file as changed.
     */
    public LinkEditor(AbstractFileInfo parentFile)
    {
        super();
        //set the parent that is notified about changes
        this.parentFile=parentFile;
        // Initialize data to InfoObjects
        initData();
        // Create of the GUI components
        createLayoutObjects();
        // Position the GUI components.
        layoutObjects();
        //setup the tracking of the changes...
        setupTemplateUpdaters();        
    }
    
    /***********OTHER IMPLEMENTATION STUFF*********************/
    private void setupTemplateUpdaters()
    {
	// Only the selected-roles list is watched. Its listener reacts just to contentsChanged, so
	// adding or removing single intervals does not mark the file as changed.
	this.availableReaderRoleList.getWorkbenchListModel().addListDataListener(new RolesListDataListener(parentFile));
    }
    
    // Initializes the InfoObjects by fetching additional data from
    // the server.
    private void initData()
    {
        //get the contents thru utility...
        this.contentMapNamesList = ClientCatalogUtilities.getContentMaps(null);
        // This field is static, so every LinkEditor shares the role list last loaded here.
        this.readerRolesList = ClientCatalogUtilities.GetRoleList();
    }    
    
    //here the objects are created.. Notably the names from the server side...
    private void createLayoutObjects()
    {
        // Fields to display details of selected ContentMap
        nameField = new JTextField();
        // The name is the map's key. It can only be edited in Add mode, which turns this field on;
        // Save and Cancel turn it off again.
        nameField.setEnabled(false);
        descriptionField = new JTextField();
        urlField = new JTextField();

        contentMapNames = new JComboBox();
        // Add rows to combo box
        if (contentMapNamesList != null)
        {
            Iterator<ContentMap> it = contentMapNamesList.iterator();
            while (it.hasNext())
            {
                ContentMap contentMap = it.next();
                contentMapNames.addItem(contentMap.getName());
            }
            if (contentMapNames.getItemCount() > 0)
                contentMapNames.setSelectedIndex(0);
        }
        // The listener is added after the first item is selected. Otherwise setSelectedIndex(0)
        // would call setData before availableReaderRoleList exists.
        contentMapNames.addItemListener(this);

        listOfRoles = new JComboBox();
        // Add rows to combo box
        if (readerRolesList != null)
        {
            // The leading blank entry is the "no filter" choice. Selecting it reloads the maps
            // with an empty role.
            listOfRoles.addItem("");
            Iterator<String> iterator = readerRolesList.iterator();
            while (iterator.hasNext())
            {
                String roleName = iterator.next();
                listOfRoles.addItem(roleName);
            }
        }
        listOfRoles.addItemListener(this);

        // Add the buttons
        browseButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
        browseButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_BROWSE"));
        browseButton.addActionListener(this);

        addButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
        addButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD"));
        addButton.addActionListener(this);

        saveButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_SAVE"));
        saveButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_SAVE"));
        saveButton.addActionListener(this);

        deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_DELETE"));
        deleteButton.addActionListener(this);

        summaryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_SUMMARY"));
        summaryButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_SUMMARY"));
        summaryButton.addActionListener(this);

        helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
        helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));
        helpButton.addActionListener(this);

        cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
        cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CANCEL"));
        cancelButton.addActionListener(this);

        // Multi-selects for roles and selected roles.
        readerRoleList = new JAddableList();
        // All known roles are sorted once here. The cast below requires the utility to return an
        // ArrayList.
        if (readerRolesList != null) {
            Collections.sort(readerRolesList, ComparatorUtils.keysComparator);
            readerRoleList.getWorkbenchListModel().set((ArrayList<String>)readerRolesList);
        }
        availableReaderRoleList = new WorkbenchList();
        // The selected roles cannot be edited in place. They change only through the manipulator
        // panel, which moves entries between the two lists.
        availableReaderRoleList.setAllowChange(false);
        readerPane = new WorkbenchScrollPane(readerRoleList);
        availableReaderPane = new WorkbenchScrollPane(availableReaderRoleList);
        // Both panes share a fixed 240x350 size that may grow to 400x350. This keeps the two lists
        // side by side at equal width.
        Dimension maxSize = new java.awt.Dimension(400, 350);
        Dimension prefSize = new java.awt.Dimension(240, 350);
        readerPane.setSize(prefSize);
        readerPane.setPreferredSize(prefSize);
        readerPane.setMinimumSize(prefSize);
        readerPane.setMaximumSize(maxSize);
        availableReaderPane.setSize(prefSize);
        availableReaderPane.setPreferredSize(prefSize);
        availableReaderPane.setMinimumSize(prefSize);
        availableReaderPane.setMaximumSize(maxSize);
        // This panel moves roles between the full role list and the map's selected roles.
        readerManipulatorPanel = new ListManipulatorPanel(readerRoleList, availableReaderRoleList, Workbench
            .getLocalizer(), false, true);
        //here we select the first as default...
        if (contentMapNamesList != null && contentMapNamesList.size() > 0) {
            // Get selected content map
            setData(contentMapNamesList.get(0));
        } else {
            //write data into blank values
            initializeData();
            // With no map loaded there is nothing to save or delete, so only Add stays usable.
            saveButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }        
    }//end of the objects creation
    
  //Positions the GUI objects.
    private void layoutObjects()
    {
        // The main panel for displaying the main document choose panel...
        JPanel upperPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.anchor = GridBagConstraints.FIRST_LINE_START;
        // Every grid in this editor uses the same shared insets, so all sub-panels line up.
        g.insets = ActionUtilities.standardSquareInsets;

        // Label for the role filter
        g.gridy = 0;
        g.fill = GridBagConstraints.NONE;
        g.weighty = 0;
        g.weightx = 0.1;
        upperPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_BY_ROLE", this.listOfRoles), g);

        g.weightx = 0.1;
        g.fill = GridBagConstraints.HORIZONTAL;
        upperPanel.add(this.listOfRoles, g);

        // Label for the content map names
        g.gridy = 1;
        g.fill = GridBagConstraints.NONE;
        upperPanel.add(Workbench.getLocalizer().getJLabel("XFLD_URL_NAME", this.contentMapNames), g);

        g.weightx = 0.1;
        g.fill = GridBagConstraints.HORIZONTAL;
        upperPanel.add(this.contentMapNames, g);

        //add the main details panel - use another panel here to make all components look uniform
        //very basic details are entered here...
        JPanel detailsPanel = new JPanel(new GridBagLayout());
	GridBagConstraints gb = new GridBagConstraints();
        gb.anchor = GridBagConstraints.LINE_START;
        gb.insets = ActionUtilities.standardSquareInsets;
        // Label for the content map name
        gb.gridy = 0;
        gb.fill = GridBagConstraints.NONE;
        gb.weightx = 0.4;
        gb.weighty = 0;
        detailsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameField), gb);

        gb.weightx = 1;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.gridwidth = 2;
        detailsPanel.add(nameField, gb);

        // Label for description
        gb.gridy++;
        gb.fill = GridBagConstraints.NONE;
        gb.weightx = 0.4;
        gb.weighty = 0;
        gb.gridwidth = 1;
        detailsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descriptionField), gb);

        gb.weightx = 0.8;
        gb.gridwidth = 2;
        gb.fill = GridBagConstraints.HORIZONTAL;
        detailsPanel.add(descriptionField, gb);
        descriptionField.addKeyListener(this);

        // Label for the URL
        gb.gridy++;
        gb.gridwidth = 1;
        gb.fill = GridBagConstraints.NONE;
        gb.weightx = 0.4;
        gb.weighty = 0;
        detailsPanel.add(Workbench.getLocalizer().getJLabel("XFLD_URL", urlField), gb);

        gb.weightx = 1;
        gb.fill = GridBagConstraints.HORIZONTAL;
        detailsPanel.add(urlField, gb);

        gb.weightx = 0.2;
        gb.fill = GridBagConstraints.NONE;
        detailsPanel.add(browseButton, gb);
        
        // Use another panel to add buttons, lists, labels and scroll pane
        JPanel innerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.standardSquareInsets;

        // Label for the selected user roles
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        c.weighty = 0;
        // Row 0 holds the labels, row 1 the lists. Each label sits above its list in the same
        // column, with the manipulator column between them.
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_ROLES", this.availableReaderRoleList), c);

        // Add a spacer
        c.weightx = 0.2;
        innerPanel.add(new JLabel(""), c);

        // Label for the content map roles
        c.weightx = 0.4;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ROLES", this.readerRoleList), c);

        // Add buttons, list, label and scroll pane
        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        c.weighty = 0.4;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(this.availableReaderPane, c);

        c.weightx = 0.2;
        c.fill = GridBagConstraints.NONE;
        innerPanel.add(this.readerManipulatorPanel, c);

        c.weightx = 0.4;
        c.fill = GridBagConstraints.VERTICAL;
        innerPanel.add(this.readerPane, c);

        // The panel where we add the details of the ContentObject
        JPanel lowerPanel = new JPanel(new GridBagLayout());
        lowerPanel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints d = new GridBagConstraints();

        //add objects to the lower panel -- the details panel
        d.gridy = 0;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.HORIZONTAL;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        lowerPanel.add(detailsPanel, d);
        //add the inner panel now
        d.gridy++;
        // The inner panel spans a 4x4 cell block and fills both ways, so the role lists take up
        // any extra height.
        d.gridwidth = 4;
        d.gridheight = 4;
        d.weightx = 1;
        d.weighty = 0.5;
        d.fill = GridBagConstraints.BOTH;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        lowerPanel.add(innerPanel, d);
        
        //the inner panel is ready.. The actions will follow.. Actual object positioning here
        this.setLayout(new GridBagLayout());
        d = new GridBagConstraints();
        d.insets = new Insets(0, 5, 5, 5);
        d.gridy = 0;
        d.weightx = 1;
        d.weighty = 0.1;
        d.fill = GridBagConstraints.HORIZONTAL;
        d.anchor = GridBagConstraints.LINE_START;
        this.add(upperPanel, d);

        d.gridy++;
        d.weightx = 1;
        d.weighty = 0.1;
        d.fill = GridBagConstraints.BOTH;
        d.anchor = GridBagConstraints.LINE_START;
        this.add(lowerPanel, d);

        // Position the buttons
        d.gridy += 8;
        d.gridwidth = 2;
        d.weightx = 1;
        d.weighty = 0;
        d.anchor = GridBagConstraints.CENTER;
        d.fill = GridBagConstraints.NONE;
        this.add(getButtonPanel(), d);
    }//end of layout    
    
    private JPanel getButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints d = new GridBagConstraints();
        d.anchor = GridBagConstraints.CENTER;
        d.weightx = 0.2;
        d.insets = new Insets(0, 0, 0, 5);
        buttonPanel.add(this.addButton, d);
        d.weightx = 0.2;
        d.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(this.saveButton, d);
        d.weightx = 0.2;
        d.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(this.deleteButton, d);
        d.weightx = 0.2;
        d.insets = new Insets(0, 5, 0, 10);
        buttonPanel.add(this.summaryButton, d);
        d.weightx = 0.2;
        d.insets = new Insets(0, 5, 0, 10);
        buttonPanel.add(this.cancelButton, d);
        d.weightx = 0.2;
        d.insets = new Insets(0, 5, 0, 10);
        buttonPanel.add(this.helpButton, d);
        return buttonPanel;
    }//ended button panel    
    
    /**
     * This is the listener for the buttons.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.browseButton)
        {
            // The URL and the change flag are updated only when the browser reports OK. Any other
            // close keeps the old URL.
            ContentObjectBrowser browser = new ContentObjectBrowser(WorkbenchFrame.getInstance(), this.urlField.getText());
            browser.show();
            if (browser.wasOKPressed())
            {
                this.urlField.setText(browser.getSelectedPath());
		//notify the parent, that we had a change...
		this.parentFile.setHasChanges(true);
            }
        } else if (e.getSource() == this.addButton)// The add button has been pressed - we're now expecting the user to
                                                // enter a new document name
        {
            // Initialize the fields
            initializeData();
            // In Add mode the map combo and the role filter are locked, so the selection cannot
            // move while a new map is being entered. Save or Cancel unlock them.
            addButton.setEnabled(false);
            saveButton.setEnabled(true);
            deleteButton.setEnabled(false);
            nameField.setEnabled(true);
            contentMapNames.setEnabled(false);
            listOfRoles.setEnabled(false);
            // Set mode to 'Add'
            this.operation = "Add";
	    //notify the parent, that we had a change...
	    this.parentFile.setHasChanges(true);

        } else if (e.getSource() == this.saveButton)// The Save button has been pressed.
        {
            String name = nameField.getText();
            String description = descriptionField.getText();
            String url = urlField.getText();
            String roles = WorkbenchUtils.listToString(availableReaderRoleList.getWorkbenchListModel().getRows());
            boolean hasErrors = false;
            String errorFields = "";
            // All empty required fields are gathered into one warning. For example, an empty name
            // and URL give "\nName\nURL" after the message text.
            if (StringUtil.isNullOrEmpty(name)) {
                hasErrors = true;
                errorFields += ("\n" + this.localizer.getLabel("XFLD_NAME"));
            }
            if (StringUtil.isNullOrEmpty(url)) {
                hasErrors = true;
                errorFields += ("\n" + this.localizer.getLabel("XFLD_URL"));
            }
            if (hasErrors) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getError("INVALID_CONTENT_MAP_DETAIL", new Object[] { errorFields }));
                return;
            }
            // The name is checked as a property name only after the required fields pass.
            if (!hasErrors && !ActionUtilities.isValidPropertyName(name)) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), this.localizer
                    .getError("INVALID_HANDLE_NAME"));
                return;
            }
            // If mode is Add, there should not be an existing name.
            if ("Add".equals(operation)) {
                // New names are checked only against the maps currently loaded, which the role
                // filter may have narrowed.
                if (contentMapNamesList == null)
                    contentMapNamesList = new ArrayList<ContentMap>();
                for (int i = 0; i < contentMapNamesList.size(); i++) {
                    ContentMap contentMap = contentMapNamesList.get(i);
                    if (contentMap.getName().equals(name)) {
                        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                            .getError("DUPLICATE_NOT_ALLOWED", new Object[] { errorFields }));
                        return;
                    }
                }
            }
            ContentMap selectedContentMap = null;
            if ("Update".equals(operation)) {
                // Get the selected content map
                selectedContentMap = getSelectedContentMap();
            } else {
                // In Add mode the new map goes into the local list and the combo once the server
                // accepts it. Selecting it fires the item listener, which refills the fields from this
                // new object.
                selectedContentMap = new ContentMap(name, description, url, roles);
            }
            // Handle the operation
            String message =ClientCatalogUtilities.handleContentMapOperation(name, description, url, roles, operation);
            if ("Add".equals(operation) && !StringUtil.isNullOrEmpty(message)) {
                contentMapNamesList.add(selectedContentMap);
                contentMapNames.addItem(name);
                contentMapNames.setSelectedItem(name);
            }
            addButton.setEnabled(true);
            deleteButton.setEnabled(true);
            nameField.setEnabled(false);
            contentMapNames.setEnabled(true);
            listOfRoles.setEnabled(true);
            listOfRoles.setSelectedItem("");

            // The local map is updated, and the mode goes back to Update, only when the server
            // returns a non-empty message.
            if (!StringUtil.isNullOrEmpty(message)) {
                selectedContentMap.setDescription(description);
                selectedContentMap.setTarget(url);
                selectedContentMap.setRoles(StringUtil.parsetoArray(roles, ","));
                operation = "Update";

                WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
            }
	    // The change flag is cleared whatever the server answered.
	    parentFile.setHasChanges(false);
        } else if (e.getSource() == this.deleteButton)// The Delete button has been pressed.
        {
            // Get selected content map
            ContentMap selectedContentMap = getSelectedContentMap();

            String name = nameField.getText();
            // The mode is set before the confirmation, and the server receives only the name for a
            // delete.
            operation = "Delete";

            int confirmResult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench
                .getLocalizer().getMessage("DELETE_CONFIRMATION"), JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE);
            if (confirmResult == JOptionPane.YES_OPTION)// OK button pressed here
            {
                // Handle the operation
                String message =ClientCatalogUtilities.handleContentMapOperation(name, null, null, null, operation);
                if (!StringUtil.isNullOrEmpty(message)) {
                    // Remove from collections an combo names control
                    contentMapNamesList.remove(selectedContentMap);
                    contentMapNames.removeItem(name);
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
                }
		parentFile.setHasChanges(true);
            }
            operation = "Update";
        } else if (e.getSource() == this.summaryButton)// Show the summary display
        {
            ContentMapSummaryDialog dialog = new ContentMapSummaryDialog(contentMapNamesList);
            dialog.show();
        } else if (e.getSource() == this.cancelButton) {
            // Get selected content map
            ContentMap cm = getSelectedContentMap();
            // Cancel restores the selected map's stored values, or blank fields if no map is
            // selected. In both cases the editor returns to Update mode with the file unchanged.
            if (cm != null) {
                setData(cm);
                addButton.setEnabled(true);
                saveButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } else {
                initializeData();
                addButton.setEnabled(true);
                saveButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            listOfRoles.setEnabled(true);
            contentMapNames.setEnabled(true);
	    parentFile.setHasChanges(false);
            nameField.setEnabled(false);
            operation = "Update";
        } else if (e.getSource().equals(helpButton)) {
            // Help is opened only when a service connection exists. Otherwise the button does
            // nothing.
            if (HostConnection.getServiceConnection() != null)
                HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "adm_linkedit");
        }
    }//end action performed
    
    // Resets the page
    private void resetPage()
    {
        // Get content maps
        if (contentMapNamesList != null && contentMapNamesList.size() > 0) {
            // Select the first content map
            contentMapNames.setSelectedItem(contentMapNamesList.get(0));
            setData(contentMapNamesList.get(0));
        } else {
            // Write blank data
            initializeData();
            saveButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

        // Mode is 'Update'
        operation = "Update";
    }//reset the contents...

    // Gets the current selected content map
    private ContentMap getSelectedContentMap()
    {
        // Get selected content map name
        String contentMapName = (String)contentMapNames.getSelectedItem();

        // Nothing selected or no content maps loaded
        if (contentMapName == null || contentMapNamesList == null) {
            return null;
        }

        // Fetch selected content map
        ContentMap selectedContentMap = null;

        // The first map with a matching name wins, so names are expected to be unique.
        for (ContentMap contentMap : contentMapNamesList) {
            if (contentMapName.equals(contentMap.getName())) {
                selectedContentMap = contentMap;
                break;
            }
        }
        return selectedContentMap;
    }



    /**
     * This is the listener for the item selection, in either select or unselect mode.
     */
    public void itemStateChanged(ItemEvent itemevent)
    {
        int state = itemevent.getStateChange();
        if (itemevent.getSource() == this.contentMapNames) {
            // Item events fire for both deselect and select. Only SELECTED is handled, and an
            // index of -1 means the combo is empty.
            if (contentMapNames.getSelectedIndex() > -1 && state == ItemEvent.SELECTED) {
                //get the selected document
                ContentMap selectedContentMap = getSelectedContentMap();
                if (selectedContentMap != null)//fill the editor..
                {
                    setData(selectedContentMap);
                    saveButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                } else {
                    // Write blank data
                    initializeData();
                    saveButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }
        } else if (itemevent.getSource() == this.listOfRoles)// the role filter has changed
        {
            if (listOfRoles.getSelectedIndex() > -1 && state == ItemEvent.SELECTED) {
                // Get selected role
                String selectedRole = (String)listOfRoles.getSelectedItem();

                // Fetch Content Maps
                contentMapNamesList = ClientCatalogUtilities.getContentMaps(selectedRole);//use the selected role..
                // Clearing the combo fires item events while nothing is selected. The -1 index
                // guard above makes those events do nothing.
                contentMapNames.removeAllItems();

                if (contentMapNamesList != null && contentMapNamesList.size() > 0) {
                    // The names of the maps
                    for (ContentMap contentMap : contentMapNamesList) {
                        contentMapNames.addItem(contentMap.getName());
                    }
                    // Set default content map name.
                    contentMapNames.setSelectedIndex(0);
                    setData(contentMapNamesList.get(0));
                    saveButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                } else {
                    // Write blank data
                    initializeData();
                    saveButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                }
            }
        }
    }
    /**
     * This sets the fields to whatever data has been fetched from the server.
     */
    private void setData(ContentMap selectedContentMap)
    {
        // A fresh list is made for each map, so the list model never shares a list with the
        // previous map.
        this.availableRolesList = new ArrayList<String>();
        // Set fields of the selected content map
        nameField.setText(selectedContentMap.getName());
        descriptionField.setText(selectedContentMap.getDescription());
        urlField.setText(selectedContentMap.getTarget());
        // Set available list of roles
        String[] roles = selectedContentMap.getRoles();
        // getRoles must return an array, even an empty one. A null here throws.
        for (String role : roles) {
            this.availableRolesList.add(role);
        }
        availableReaderRoleList.getWorkbenchListModel().set((ArrayList<String>)availableRolesList);
    }//ended new selected map set data...

    /**
     * This writes blank fields to use when we want to add blank data.
     */
    private void initializeData()
    {
        this.availableRolesList = new ArrayList<String>();
        // Set fields to default settings
        nameField.setText("");
        descriptionField.setText("");
        urlField.setText("");
        // An empty list clears the selected-roles view for a new or absent map.
        availableReaderRoleList.getWorkbenchListModel().set((ArrayList<String>)availableRolesList);
    }//initialize fields

    //utilility to simplify the monitoring of roles..
    private class RolesListDataListener implements ListDataListener
    {
	/**
	 * This holds the same file the editor notifies, so role changes mark it as changed.
	 */
	AbstractFileInfo parentFile=null;
	public RolesListDataListener(AbstractFileInfo parentFile)
	{
	   this.parentFile=parentFile;
	}
	@Override
	public void contentsChanged(ListDataEvent e) {
	    //notify the parent
	    parentFile.setHasChanges(true);
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
	}
    }//end of the role listener for simplification of the process..
    
    @Override
    public void keyPressed(KeyEvent e){
    //do nothing...
    }
    @Override
    public void keyReleased(KeyEvent e)
    {
	int key=e.getKeyCode();
	// Every key released in the description field marks a change, arrow keys included. Tab, and
	// any key released while Shift is held, do not.
	if(key!=java.awt.event.KeyEvent.VK_TAB&&!e.isShiftDown()&&parentFile!=null)
	    this.parentFile.setHasChanges(true);
    }
    @Override
    public void keyTyped(KeyEvent e){}
}//end of the LinkEditor
