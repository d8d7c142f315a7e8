/*
 * Modal Swing dialog, or embeddable panel, for editing one navigation entry's name, link and
 * open-in target, tied to either a tree or a table of existing entries. The constructors build the
 * panel through getNavigationDetailPanel, which sets the title, creates the fields and lays them
 * out. On OK the name is checked for blankness and for duplicates against the tree path or the
 * table's first column, then the fields are copied into name, link and target and the OK flag is
 * set before disposing. Key releases, combo selections and browse results set pageDirty and
 * forward it to parentFile when one was supplied.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.NavigationStructure;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentDisplayTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.NavObjectBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.NavigationEditor;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class NavigationDetailDialog extends BaseDialog implements ActionListener, KeyListener, ItemListener
{
	private JTextField nameField, linkField;
    private JComboBox targetField;
    
    private JButton okButton, cancelButton;
    
    /**
     * Filled from the fields only when OK passes validation; target is also updated on each combo
     * selection and holds the localized label, not the "_top"/"_blank" code that getTargetField
     * returns.
     */
    private String name, link, target; 
    private boolean isChild; 
    /**
     * Stays false on cancel or on any failed validation, so callers must check it before reading
     * name, link or target.
     */
    private boolean bWasOKPressed = false;
    
    private JButton linkBrowseButton = null;
    /**
     * Display labels for the target combo, appended in the order default window, on top, new
     * window.
     */
    private List<String> accountTypesList = new ArrayList<String>();
    
    /**
     * Only the AbstractFileInfo constructor sets this, so dialogs built for a tree or table never
     * forward the dirty flag anywhere.
     */
    private AbstractFileInfo parentFile = null;//this is to track changes in the node details
    private WorkbenchTree parentTree = null;
    private JTable parentTable = null; //for grid
    
    /**
     * Set true by typing, browsing or choosing a target; nothing in this class resets it except
     * setPageDirty.
     */
    private boolean pageDirty = false;
    
    /**
     * isChild decides whether the duplicate check treats the new name as a child of the selected
     * tree node (true) or as its sibling (false).
     */
    public NavigationDetailDialog (WorkbenchTree tree, boolean isMobile, boolean isChild)
    {
        super(WorkbenchFrame.getInstance(), "", true, Workbench.getLocalizer());
        layoutMainPanel (getNavigationDetailPanel (true,isMobile));
        parentTree = tree;
        this.isChild = isChild;
    }
    
    public NavigationDetailDialog (JTable table, boolean isMobile)
    {
        super(WorkbenchFrame.getInstance(), "", true, Workbench.getLocalizer());
        layoutMainPanel (getNavigationDetailPanel (true,isMobile));
        parentTable = table;
    }
    
    /**
     * Builds no components, so every field is null until getNavigationDetailPanel is called and
     * its panel is placed by the caller; the setters and getters below need that call first.
     */
    public NavigationDetailDialog(AbstractFileInfo parentFile)
    {
        this.parentFile = parentFile;
    }
    
    /**
     * The order matters: createNavigationPanel adds the components that createLayoutObjects
     * creates, so it must run after it.
     */
    public JPanel getNavigationDetailPanel (boolean displayButtonPanel, boolean isMobile)
    {
        initData ();
        createLayoutObjects ();
        return createNavigationPanel (displayButtonPanel, isMobile);
    }

    /**
     * Lays out rows for name, link (with the browse button in a third column) and target, plus a
     * two-column button row when requested; without buttons the name field is disabled, so an
     * embedded panel edits only link and target.
     */
    public JPanel createNavigationPanel (boolean displayButtonPanel, boolean isMobile)
    {
    	
        JPanel navigationDetailPanel = new JPanel (new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints ();
        c.insets = new Insets (5,5,5,5);
        c.gridwidth = 1; 
        c.fill = GridBagConstraints.NONE; c.anchor=GridBagConstraints.FIRST_LINE_START;
        c.gridx = 0; c.gridy = 0;
        navigationDetailPanel.add (Workbench.getLocalizer().getJLabel ("XFLD_NAME", nameField), c);         
        
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
        c.gridx=1; 
        navigationDetailPanel.add (nameField, c);
        
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE; 
        c.gridx=0; c.gridy=c.gridy+1; 
        navigationDetailPanel.add (Workbench.getLocalizer().getJLabel ("XFLD_LINK", linkField), c);
        
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
        c.gridx=1; 
        navigationDetailPanel.add (linkField, c);
        
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 0.5; c.gridx=2; 
        
        navigationDetailPanel.add (linkBrowseButton, c);      
        
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE; 
        c.weightx = 0.0; c.weighty = 0.0;
        c.anchor=GridBagConstraints.FIRST_LINE_START;
        c.gridx=0; c.gridy=c.gridy+1; 
        navigationDetailPanel.add (Workbench.getLocalizer().getJLabel ("XFLD_TARGET", targetField), c);
        
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
        c.gridx = 1; 
        // Mobile entries cannot choose a target window, so the combo is shown but disabled.
        targetField.setEnabled(!isMobile);
        navigationDetailPanel.add (targetField, c);
        
        if(displayButtonPanel)
        {    
	        c.fill = GridBagConstraints.HORIZONTAL;
	        c.anchor=GridBagConstraints.LAST_LINE_START;
	        c.gridwidth=2;                 
	        c.weightx = 1.0;
	        c.gridy=c.gridy+1; 
	        navigationDetailPanel.add (getButtonPanel(), c);
        }
        else
        {
        	nameField.setEnabled(false);
        }
        
        return navigationDetailPanel;
    }
    
    private void layoutMainPanel (JPanel navigationDetailPanel)
    { 
        // A 1x1 grid lets the detail panel fill the dialog, and pack sizes the dialog to the
        // panel's preferred size.
        setLayout (new GridLayout (1, 1));
        add (navigationDetailPanel);
        pack ();
    }
    
    private void createLayoutObjects ()
    { 
        nameField = new WorkbenchTextField (20);
        nameField.addKeyListener(this);
        
        linkField = new WorkbenchTextField (20);   
        linkField.addKeyListener(this);
        
        accountTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
		accountTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP"));
		accountTypesList.add(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW"));        
		
        // The key listener marks the page dirty on typing, and the item listener records each new
        // selection in target.
        targetField = new JComboBox(accountTypesList.toArray());
        targetField.addKeyListener(this);
        targetField.addItemListener(this);
        
        linkBrowseButton = new JButton (Workbench.getLocalizer().getLabel("XBUT_BROWSE"));           
        linkBrowseButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
        linkBrowseButton.addActionListener (this); 
    }
    
    private void initData ()
    {
        setTitle (Workbench.getLocalizer().getLabel ("XTIT_NAVIGATION_EDITOR")+" - "+Workbench.getLocalizer().getLabel ("XTOL_RECORD_DETAIL_TITLE"));
        setResizable (false);
    }
    
    private Component getButtonPanel ()
    {    
        okButton = new JButton (Workbench.getLocalizer().getLabel("XBUT_OK"));    
        cancelButton = new JButton (Workbench.getLocalizer().getLabel("XBUT_CANCEL"));   
        JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.TRAILING));
        
        // Buttons are given a fixed 80x24 size.
        Dimension dButton = new Dimension(80 , 24);
        okButton.setSize(dButton);
        cancelButton.setSize(dButton);
        okButton.setMinimumSize(dButton);
        okButton.setMinimumSize(dButton);
        
        buttonPanel.add (okButton);
        okButton.addActionListener (this);
        
        buttonPanel.add (cancelButton);
        cancelButton.addActionListener (this);
        
        return buttonPanel;
    }
    
    /**
     * Dispatches on the event source: OK validates and closes, Cancel closes with the flag false,
     * and Browse picks a link without closing.
     */
    public void actionPerformed (ActionEvent e)
    { 
        if (e.getSource() == okButton)
        { 
            // A blank name stops here with an error and leaves the dialog open for correction.
            if (StringUtil.isNullOrEmpty(nameField.getText()))
            {
                WorkbenchOptionPane.showErrorDialog(this,
                                                Workbench.getLocalizer().getMessage ("NAME_CANNOT_BE_BLANK"),
                                                Workbench.getLocalizer().getLabel ("XFLD_ERROR"));
                return;
            }
            
            //check for duplicates even when name is not modified
            if (parentTree != null)
            {
            	// The tree check builds the full path from the selected node, while the table
            	// check below scans names; only one runs, tree first.
            	if (alreadyExistsInTree(parentTree, isChild, nameField.getText()))
            	{
		            WorkbenchOptionPane.showErrorDialog (this,
                            Workbench.getLocalizer().getMessage ("DUPLICATE_NODE"),
                            Workbench.getLocalizer().getLabel ("XFLD_ERROR"));	
		            return;
                }           
            }
            else if(parentTable != null)
            {
            	if (alreadyExistsInTable(parentTable, nameField.getText()))
            	{
		            WorkbenchOptionPane.showErrorDialog (this,
                            Workbench.getLocalizer().getMessage ("DUPLICATE_NODE"),
                            Workbench.getLocalizer().getLabel ("XFLD_ERROR"));	
		            return;
                }        
            }            
            
            //On success
            setName(nameField.getText());
            setLink(linkField.getText());            
            setTarget((String)targetField.getSelectedItem());	
            // Set only after every check passed; dispose then returns control to whoever showed
            // this modal dialog.
            setOKPressed(true);
            this.dispose();
        }         
        else if (e.getSource() == cancelButton)
        { 
            setOKPressed(false);
            this.dispose();
        }
        else if(e.getSource() == linkBrowseButton)
        {
        	// The browser is seeded with the current link text; only when it ends with OK is the
        	// link replaced and the page marked dirty.
        	NavObjectBrowser navBrowser = new NavObjectBrowser(this, linkField.getText());
			navBrowser.show();
			if(navBrowser.wasOKPressed())
        	{
				setLinkField(navBrowser.getSelectedPath());
				pageDirty = true;
				if(parentFile != null)
					parentFile.setHasChanges(pageDirty);
        	}
        }
    }  
    
    //For treerecord
    public static boolean alreadyExistsInTree (WorkbenchTree tree, boolean isChild, String name)
    {
        // Builds "parentXPath/name", strips one leading slash and asks the tree for a node at that
        // path. Example: selected xPath "/Menu/Item", name "New"; with isChild false and parent
        // xPath "/Menu" the path becomes "Menu/New", with isChild true it becomes "Menu/Item/New".
        // The tree must have a selected node.
        String fullPath = "";
        DefaultMutableTreeNode node = tree.getSelectedNode();
        if (node.getUserObject() instanceof NavigationStructure)
        {
            String xPath = ((NavigationStructure) node.getUserObject()).getXPath ();
            if (!isChild)
            {
                // For a sibling check the parent's xPath is used; if the parent is null or holds
                // no NavigationStructure, the selected node's own xPath is kept.
                node = (DefaultMutableTreeNode) node.getParent();
                //even for the root node, we need to check node is instanceof, so the next line should not go out of this if
                if(node != null && node.getUserObject() instanceof NavigationStructure)
                    xPath = ((NavigationStructure) node.getUserObject()).getXPath ();
            }        	   
            fullPath = xPath + "/" + name;
            if (fullPath.startsWith ("/"))        	
                fullPath = fullPath.substring (fullPath.indexOf ("/") + 1);        	
        }
        else if(!(node.getUserObject() instanceof NavigationStructure))
        {
            // The cast on the next line relies on this call leaving a NavigationStructure as the
            // node's user object.
            NavigationEditor.setToPreviousUserObject (node);  
            String xPath = ((NavigationStructure) node.getUserObject()).getXPath ();
            if (!isChild)
            {
                node = (DefaultMutableTreeNode) node.getParent();
                //even for the root node, we need to check node is instanceof, so the next line should not go out of this if
                if(node != null && node.getUserObject() instanceof NavigationStructure)
                    xPath = ((NavigationStructure) node.getUserObject()).getXPath ();
            }        	   
            fullPath = xPath + "/" + name;
            if (fullPath.startsWith ("/"))
            	fullPath = fullPath.substring (fullPath.indexOf ("/") + 1);
        }
        DefaultMutableTreeNode childNode = tree.getNodeForPath (fullPath);
        if (childNode != null)                        	
        	return true;   	        
        return false;
    }
    
    //For grid
	public static boolean alreadyExistsInTable (JTable table, String name)
	{
		// Linear, case-sensitive scan of column 0 over getSize() rows; an empty table never
		// reports a duplicate.
		ContentDisplayTableModel tableModel = (ContentDisplayTableModel)table.getModel();
		int rowCount = tableModel.getSize();
		for(int i = 0; i<rowCount; i++)
		{
			String nameInTable = (String) tableModel.getValueAt(i,0);
			if(name.equals(nameInTable))
				return true;
		}
		return false;
	}

    public void setNameField (String name)
    { 
        nameField.setText (name);
    }
    
    public void setLinkField (String link)
    {
        linkField.setText (link);
    }
    
    public void setTargetField (String target)
    {
    	// The listener is detached so this programmatic selection does not fire itemStateChanged
    	// and mark the page dirty; it is re-attached at the end.
    	targetField.removeItemListener(this);
		// Accepts either a stored code or a localized label: "" and unknown values select the
		// default window, "_top" selects on top, and "_blank" selects new window.
		if (target.equals ("") || target.equals (Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW")))
			targetField.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
	    else if (target.equals("_top") || target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP")))
	        targetField.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP"));
	    else if (target.equals("_blank") || target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW")))
	        targetField.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW"));
        else
	        targetField.setSelectedItem(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW"));
        targetField.addItemListener(this);
    } 
      
    public String getLinkField ()
    {
        return linkField.getText();
    }
    
    public String getNameField ()
    {
        return nameField.getText();
    }
    
    public String getTargetField ()
    {
        // Inverse of setTargetField: the selected label maps back to "", "_top" or "_blank", with
        // any unrecognized label giving "".
        String target = (String)targetField.getSelectedItem();
		if ( target.equals (Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_DEFAULT_WINDOW")) )
			target = "";
		else if (target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_ON_TOP")))
	        target = "_top";
	    else if (target.equals(Workbench.getLocalizer().getLabel("XLST_OPEN_LINK_NEW_WINDOW")))
	        target = "_blank";
	    else
	        target = "";
		return target;
    }
    
    public String getName()
    {
        // Returns the name captured on OK, not the live text; it is null until OK succeeds.
        return name;
    }
    
    public void setName (String name)
    {
        this.name = name;
    }
    
    public String getLink ()
    {
        return link;
    }
    
    public void setLink (String link)
    {
        this.link = link;
    }
    
    public String getTarget ()
    {
        return target;
    }
    
    public void setTarget (String target)
    {
        this.target = target;
    }
    
    public boolean wasOKPressed()
    { 
        return bWasOKPressed;   
    }
    
    public void setOKPressed( boolean bWasOKPressed)
    { 
        this.bWasOKPressed = bWasOKPressed;   
    }
    
    public void disableFields()
    {
        // Clears both text fields and disables every input, including the browse button.
        nameField.setText(null);
        linkField.setText(null);
        nameField.setEnabled(false);
        linkField.setEnabled(false);
        targetField.setEnabled(false);
        linkBrowseButton.setEnabled(false);
    }
    
    public void enableFields(boolean isMobile)
    {
    	// The name stays disabled even here; only link, browse and, for non-mobile entries, target
    	// become editable.
    	nameField.setEnabled(false);
        linkField.setEnabled(true); 
        linkBrowseButton.setEnabled(true);
        targetField.setEnabled(!isMobile);        
    }
   
    public void keyPressed(KeyEvent e){
    } 
    
    public void keyReleased(KeyEvent e) {
    	// Any key other than Tab marks the page dirty, except keys released while Shift is held,
    	// which are not counted.
    	int key = e.getKeyCode();
    	if(key != 9 && !e.isShiftDown()) //9 is for the 'tab' key
    	{
    		 pageDirty = true;
    		 if(parentFile != null)
               parentFile.setHasChanges(pageDirty);
    	}
       
    }
    
    public void keyTyped(KeyEvent e){
		
    } 
    
    public boolean getPageDirty(){
    	return pageDirty;
    } 

    public void setPageDirty(boolean pageDirty){
    	this.pageDirty = pageDirty;
    }
    
    public void itemStateChanged(ItemEvent e)
    {
    	int state = e.getStateChange();
    	// Only SELECTED events with a valid index count, so the DESELECTED event that accompanies
    	// each change is ignored and one change produces one update.
    	if(e.getSource() == targetField && (targetField.getSelectedIndex() > -1 && state == ItemEvent.SELECTED))
    	{
    		setTarget((String)targetField.getSelectedItem());
    		setPageDirty(true);
    		if(parentFile != null)
               parentFile.setHasChanges(true);
    	}
    }
    
}
