/*
 * Shows a tree of object types that can be created, grouped under four categories, and lets the
 * user pick one leaf by OK or by double-click. The tree model is built once per class load in a
 * static initializer, and every dialog instance shares it. The constructor places the tree above
 * the inherited OK panel, expands all rows and shows the dialog itself; getTemplateType then
 * reports the chosen leaf, and validateOK refuses OK until a leaf is selected.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public  class NewTemplateDialog extends WorkbenchOKCancelDialog 
{
	
	/**
	 * Time in milliseconds of the last click not counted as a double-click; it is reset to 0 after
	 * a double-click, so a third quick click starts a new pair.
	 */
	public long firstClickTime = 0;
	
	/**
	 * Fixed children of the Service Objects category, in display order.
	 */
	public static final String[] ServiceObjectTypes = new String[]
	                     {"Transaction",
	                      "Animated Object",
	                      "Persistent MDO",
	                      "On-Demand MDO",
	                      "Joined MDO",
	                      "Alert",
	                      "Base KPI",
	                      "Composite KPI"};
	
  
    JTree typeTree;
    
    /**
     * Shared by all instances and built once in the static block below.
     */
    static TreeModel treeModel = null;
    
    /**
     * Runs at class initialization, so the Workbench localizer must already be available when this
     * class is first used. The root gets four children in order: service, query, display and web
     * objects, each filled from its array.
     */
    static
    {
    	if(treeModel == null)
    	{
	    	DefaultMutableTreeNode        rootNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel ("XCOL_TYPE"));
			DefaultMutableTreeNode        serviceObjectsNode = new DefaultMutableTreeNode("Service Objects");
			int n = ServiceObjectTypes.length;
			for (int i = 0; i < n; ++i)
			serviceObjectsNode.add(new DefaultMutableTreeNode(ServiceObjectTypes[i]));
			
			
			DefaultMutableTreeNode        queryObjectsNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_QUERY_TEMPLATE"));
			int n1 = WorkbenchUtils.QUERY_DOCTYPE_LIST.length;
			for (int i = 0; i < n1; ++i)
			queryObjectsNode.add(new DefaultMutableTreeNode(WorkbenchUtils.QUERY_DOCTYPE_LIST[i]));
			
			DefaultMutableTreeNode        displayObjectsNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_DISPLAY_TEMPLATE"));
			int n2 = WorkbenchUtils.DISPLAY_DOCTYPE_LIST.length;
			for (int i = 0; i < n2; ++i)
			displayObjectsNode.add(new DefaultMutableTreeNode(WorkbenchUtils.DISPLAY_DOCTYPE_LIST[i]));
			
			DefaultMutableTreeNode        webObjectsNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_WEB_OBJECTS"));
			int n3 = WorkbenchUtils.USER_CONTENT_DOCTYPE_LIST.length;
			for (int i = 0; i < n3; ++i)
				webObjectsNode.add(new DefaultMutableTreeNode(WorkbenchUtils.USER_CONTENT_DOCTYPE_LIST[i]));
			
			rootNode.add(serviceObjectsNode);
			rootNode.add(queryObjectsNode);
			rootNode.add(displayObjectsNode);
			rootNode.add(webObjectsNode);
			treeModel = new DefaultTreeModel(rootNode);
    	}
    }
  
    /**
     * Sets the title and modality, builds and lays out the tree, sizes the dialog to 500 by 600
     * and centers it on frame before showing it.
     */
    public NewTemplateDialog (JFrame frame, int type)
    {
    	super(frame);
    	
    	
        setTitle (Workbench.getLocalizer().getLabel ("XTIT_NEW_XMII_OBJECT"));
 
        setModal (true);
        createLayoutObjects();
        layoutObjects();
        
        getContentPane().setSize (500, 560);
        setSize (500, 600);
        
        setLocationRelativeTo(frame);
        
        typeTree.setToolTipText(Workbench.getLocalizer().getMessage("ARROWS_OPEN_CLOSE"));
               
    	// Since setModal(true) was called, show() blocks until the dialog closes, so construction
    	// returns only after the user has chosen or cancelled.
    	show();
    }
  
    private void createLayoutObjects()
    {
        //make the tree
    	typeTree = new WorkbenchTree(treeModel);
    	// The custom renderer supplies an icon for each type.
    	typeTree.setCellRenderer(new TemplateTreeCellRenderer());
        
        typeTree.addMouseListener (new MouseAdapter()
        {
            public void mouseClicked (final MouseEvent e)
            {
            	// A double-click needs both a platform click count of 2 on the left button and
            	// less than 300 ms since the last recorded click. Example: clicks at 1000 and 1200
            	// ms are 200 ms apart, which counts as a double-click, and firstClickTime resets
            	// to 0.
            	long clickTime = System.currentTimeMillis();
            	long clickInterval = clickTime - firstClickTime;
            	boolean isDoubleClick = false;
            	
            	if (clickInterval < 300) 
            	{
            		isDoubleClick = true;
      			  	firstClickTime = 0;
            	}
            	else
            	{
                	isDoubleClick = false;
                	firstClickTime=clickTime;
            	}
                
                repaint();
                if (e.getClickCount () == 2 && e.getButton() == MouseEvent.BUTTON1 && isDoubleClick)
                {
                    try
                    {
                    	String type = getTemplateType();
                    	// A double-click on a category node yields null and leaves the dialog
                    	// open.
                    	if (type != null)
                    	{
	                        // The same flag the OK path reports, set before dispose.
	                        bWasOKPressed = true;
	                    	NewTemplateDialog.this.dispose();
                    	}
                    		
                    }
                    catch (Exception ex)
                    {
                        ConsoleLogger.error(ex);
                    }
                }
            }
        });
    }
    private void layoutObjects()
    { 
    	 // The tree takes row 0 with 90% of the spare height; the OK panel takes row 1 at its
    	 // natural size with 10%.
    	 getContentPane().setLayout (new GridBagLayout());         
        GridBagConstraints c = new GridBagConstraints ();
        c.gridy = 0;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.weighty = 0.9;
        c.fill = GridBagConstraints.BOTH;
        getContentPane ().add (new WorkbenchScrollPane (typeTree), c);
        c.gridy++;
        c.weighty = 0.1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE; 
        getContentPane ().add (okPanel, c);
        //expand all the nodes
        for (int row = 0; row < typeTree.getRowCount(); row++) {
        	// getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        	// expansions and opens every level.
        	typeTree.expandRow(row);
        }
         
    }
    
    public String getTemplateType()
    {
    	// Returns the last path element only when the path has more than two elements, i.e. a leaf
    	// below a category. Example: [Type, Service Objects, Transaction] gives "Transaction";
    	// selecting Service Objects (two elements) gives null.
    	TreePath path = typeTree.getSelectionPath();
    	if (path != null)
    	{
    		Object[] pathArray = path.getPath();
    		if (pathArray.length > 2)
	    		return pathArray[pathArray.length - 1].toString();
    	}
    	return null;
    }
    

    class TemplateTreeCellRenderer extends DefaultTreeCellRenderer
    {
    	
    	public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
								int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			String text ="";
			
			// These are identity comparisons against the arrays; a DefaultMutableTreeNode from
			// this model matches none of them, so its text comes from toString(), which is its
			// user object's string.
			if (value == WorkbenchUtils.QUERY_DOCTYPE_LIST)
				text = "Query Templates";
			else if (value == WorkbenchUtils.DISPLAY_DOCTYPE_LIST)
				text = "Display Templates";
			else if (value == ServiceObjectTypes)
				text = "Service Objects";
			else if (value == WorkbenchUtils.USER_CONTENT_DOCTYPE_LIST)
				text = "Web Objects";
			else
				text = value.toString();
			
			setText(text);
			String thisDocType = text;
			
			ImageIcon icon = null;
			// The icon is looked up by the displayed text; when none is found, the default icon
			// set by the superclass call stays.
			icon = WorkbenchUtils.getIconForFileType(thisDocType);
			if (icon != null)
				setIcon(icon);


		 return this;
		}


	}
    
    protected boolean validateOK ()
    {
    	// Warns and returns false when getTemplateType is null, e.g. when nothing or only a
    	// category is selected.
    	String type = getTemplateType();
    	if(type == null)
    	{
    		WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage ("SELECT_TEMPLATE_TYPE"));
    		return false;
    	}
    	return true;
    }
    
    public void show()
    {
    	super.show();
    	typeTree.requestFocusInWindow();
    }
}
