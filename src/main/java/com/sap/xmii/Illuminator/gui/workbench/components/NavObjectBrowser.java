/*
 * Modal dialog in which the user picks a target path from three tabs: a web-root browser panel and
 * two sorted name lists of content maps, one for all maps and one for maps fetched with the
 * current user's roles. Choosing a name in either list finds the content map with that name and
 * copies its target into the name field and selectedPath through setNameField. OK sets
 * wasOKPressed and disposes the dialog, while Cancel only disposes it. A caller therefore reads
 * wasOKPressed and getSelectedPath after the modal dialog returns.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NavObjectBrowser
		extends WorkbenchDialog
		implements ActionListener, ListSelectionListener {
	
	private JTabbedPane tabbedPane = null;
	private JTextField nameField = null;
	private JButton btnOK = null;
	private JButton btnCancel = null;
	
	/**
	 * Last path passed to setNameField; it stays empty if nothing was chosen.
	 */
	private String selectedPath = "";
	
	/**
	 * Becomes true only through OK; Cancel leaves it false.
	 */
	private boolean wasOKPressed = false;

	/**
	 * The maps fetched with a null argument back the Links tab, and filteredContentsList, fetched
	 * with the user's roles, backs the Role Links tab; valueChanged searches these same lists by
	 * name.
	 */
	private List<ContentMap> contentMapNamesList = null;
	private List<ContentMap> filteredContentsList = null;
	private WorkbenchList linksList = null;	
	private WorkbenchList roleLinksList = null;
	/**
	 * Static, so every dialog shares it. Each links-panel builder replaces it with a new list, and
	 * because the Role Links tab is built last it holds the role-filtered names after
	 * construction.
	 */
	private static List<String> linksNameList = null;

	private String initialValue = null;
	
	public NavObjectBrowser(JDialog parent, String aInitialValue) {
		super(parent, "", true);

        // Stored before createLayoutObjects, which hands it to the web-root panel. initData also
        // has to run first, because both link tabs read the lists it fills.
        this.initialValue = aInitialValue;
		initData();
		createLayoutObjects();
		layoutObjects();

		this.setTitle(localizer.getLabel("XTIT_FILE_BROWSER"));
	}
					
	private void initData() {
		contentMapNamesList = ClientCatalogUtilities.getContentMaps(null);
		
		// get the roles of the user
		List<String> rolesList = ClientCatalogUtilities.GetRolesForUser();
		// Puts a comma after each role, so roles A and B give "A,B,", and no roles give an empty
		// string.
		StringBuffer roleBuffer = new StringBuffer();
		for (String role : rolesList){
			roleBuffer.append(role);
			roleBuffer.append(",");
		}
		filteredContentsList = ClientCatalogUtilities.getContentMaps(roleBuffer.toString());
	}
	
	private void createLayoutObjects() {
		nameField = new JTextField();
        tabbedPane = new JTabbedPane();
    
        // create the web root browser
        tabbedPane.add(localizer.getLabel("XTBS_WEB_ROOT"), new ContentMapPanel(this, initialValue));
        // create the Links Tabs
        tabbedPane.add(localizer.getLabel("XTBS_LINKS"), getLinksPanel());
        tabbedPane.add(localizer.getLabel("XTBS_ROLE_LINKS"), getRoleLinksPanel());
        
		btnOK =  new JButton(localizer.getLabel("XBUT_OK"));
		// The mnemonic is the first character of the localized label, so it follows the current
		// language.
		char okMnem = btnOK.getText().charAt(0);
		btnOK.setMnemonic(okMnem);
		btnOK.getAccessibleContext().setAccessibleName(localizer.getLabel("XBUT_OK"));
		
		btnCancel = new JButton(localizer.getLabel("XBUT_CANCEL"));
		char cancelMnem = btnCancel.getText().charAt(0);
		btnCancel.setMnemonic(cancelMnem);
		btnCancel.getAccessibleContext().setAccessibleName(localizer.getLabel("XBUT_CANCEL"));		
	}
	
    /**
     * Builds the Role Links tab: the names of the role-filtered maps are collected, sorted with
     * keysComparator and set as the list model, and selection changes go to valueChanged. The cast
     * holds because linksNameList was just created as an ArrayList.
     */
    private Component getRoleLinksPanel() {
    	roleLinksList = new JAddableList();
    	roleLinksList.addListSelectionListener(this);
    	linksNameList = new ArrayList<String>();
    	Iterator<ContentMap> iterator = filteredContentsList.iterator();
    	
    	while(iterator.hasNext()) {
    		ContentMap nextContentMap = iterator.next();
    		linksNameList.add(nextContentMap.getName());
    	}
        Collections.sort(linksNameList, ComparatorUtils.keysComparator);
    	roleLinksList.getWorkbenchListModel().set((ArrayList<String>)linksNameList);
 			
    	JPanel linksPanel = new JPanel();
    	linksPanel.setLayout(new GridLayout(1,1));
    	linksPanel.add(roleLinksList);
    	   	
        return linksPanel;     
	}

	/**
	 * Same steps as getRoleLinksPanel, but over every content map, for the Links tab.
	 */
	private Component getLinksPanel() {
    	linksList = new JAddableList();
    	linksList.addListSelectionListener(this);
    	linksNameList = new ArrayList<String>();
    	Iterator<ContentMap> iterator = contentMapNamesList.iterator();
    	
    	while(iterator.hasNext()) {
    		ContentMap nextContentMap = iterator.next();
    		linksNameList.add(nextContentMap. getName());
    	}	
        Collections.sort(linksNameList, ComparatorUtils.keysComparator);
    	linksList.getWorkbenchListModel().set((ArrayList<String>)linksNameList);
 			
    	JPanel linksPanel = new JPanel();
    	linksPanel.setLayout(new GridLayout(1,1));
    	linksPanel.add(linksList);
    	   	
        return linksPanel;
	}

	/**
	 * The tabs fill the width and take the vertical extra space (weighty 0.6). The name field sits
	 * at row 2 and stretches horizontally, and the OK/Cancel panel goes below it, anchored
	 * bottom-right.
	 */
	private void layoutObjects() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 10, 0);
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1.0;
		c.weighty = 0.6;
		c.ipady = 0;
		add(tabbedPane, c);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy += 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.ipady = 0;
		c.insets = new Insets(0, 5, 0, 5);
		add(nameField, c);
		
		c.anchor = GridBagConstraints.LAST_LINE_END;
		c.gridx = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		add(getButtonPanel(), c);			
	}
	
	/**
	 * Both buttons get their listeners here, so they respond only once layoutObjects has run;
	 * their size and minimum size are fixed at 80 by 24.
	 */
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		Dimension dButton = new Dimension(80, 24);
		btnOK.setSize(dButton);
		btnOK.addActionListener(this);
		btnCancel.setSize(dButton);
		btnCancel.addActionListener(this);
		btnOK.setMinimumSize(dButton);
		btnCancel.setMinimumSize(dButton);
		buttonPanel.add(btnOK);
		buttonPanel.add(btnCancel);
		return buttonPanel;
	}

	/**
	 * OK sets the flag before disposing, so the caller sees it once the modal call returns.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			setWasOKPressed(true);			
			this.dispose();
		} else if (e.getSource() == btnCancel) {
			this.dispose();
		}
	}

	/**
	 * Keeps the visible field and selectedPath in step. It is public, so any holder of this dialog
	 * can set the path.
	 */
	public void setNameField(String path) {		
        nameField.setText(path);	
        selectedPath = path;
	}   

	public String getSelectedPath() {
		return selectedPath;
	}

	public boolean wasOKPressed() {
		return wasOKPressed;
	}

	public void setWasOKPressed(boolean wasOKPressed) {
		this.wasOKPressed = wasOKPressed;
	}

	/**
	 * Looks up the selected name in the list behind the tab that fired and copies the first
	 * matching map's target, so if names repeat, the earlier map in that list wins. When nothing
	 * matches, for example a null value after the selection is cleared, the field is left as it
	 * was.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == linksList) {
			String selectedLink = (String)linksList.getSelectedValue();
			Iterator<ContentMap> iterator = contentMapNamesList.iterator();
			while(iterator.hasNext()) {
				ContentMap contentMap = iterator.next();
				if(contentMap.getName().equals(selectedLink)) {
					setNameField(contentMap.getTarget());
					break;
				}
			}    		
		}
		else if (e.getSource() == roleLinksList) {
			String selectedLink = (String)roleLinksList.getSelectedValue();
			Iterator<ContentMap> iterator = filteredContentsList.iterator();
			while(iterator.hasNext()) {
				ContentMap contentMap = iterator.next();
				if(contentMap.getName().equals(selectedLink)) {
					setNameField(contentMap.getTarget());
					break;
				}
			}    		
		}
	}   
}
