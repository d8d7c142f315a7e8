/*
 * Shows the Role entries of a user content file's XML as an editable list and writes the edited
 * list back as XML. The constructor builds the Swing controls, parses the parent file's content
 * into a DOM and fills a private list model from every Role element. The Add and Delete buttons
 * change that model and mark the parent file as changed, while list selection fills the role name
 * text field. toXML later rebuilds the Role elements from the model, but only when the parent file
 * reports changes. Every programmatic change to the list detaches this panel as selection listener
 * first, so the text field is not rewritten.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A property panel with the standard set of generic controls.
 * 
 * Displays the allowed roles stored in the parent file, and provides GUI 
 * to add or delete roles
 * 
 */

//==============================================================================
public class RolesPanel extends JPanel implements ActionListener, ListSelectionListener

//==============================================================================
{


    /** list of roles */
    private JList roleList;

    /** selected role name */
    private JTextField roleName;

    /** Add button */
    private JButton addButton;

    /** Delete button */
    private JButton deleteButton;

    /** XML document parsed from the parent file content */
    private Document doc = null;
    
    /** parent file for this panel */
    private AbstractFileInfo parentFile;

    /**
     * Constructor.
     */
    //------
    public RolesPanel(AbstractFileInfo file)
    //------
    {
        this.parentFile = file;
        createLayoutObjects();
        layoutObjects();
        // The list and its model must exist before loadContent fills them, so the controls are
        // created before the document is parsed.
        createDocument();
        if (doc != null) {
            loadContent(doc);
        }
    }

    //-----------------------
    private void createDocument()
    //-----------------------
    {
    	try {
			// The parent file is assumed to be a UserContentInfo; if parsing fails, doc stays
			// null, loadContent is skipped, and toXML returns null.
			doc = XMLHandler.createDocument(((UserContentInfo)this.parentFile).getContent());
		} catch (Exception e) {
			//do nothing
		}
    }
    
    //---------------------
    private void createLayoutObjects()
    //---------------------
    {
    	roleList = new JList();
    	// Multiple selection lets Delete remove several roles at once; the text field still shows
    	// only one of them.
    	roleList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	roleList.setModel(new RoleListModel());
    	// This panel is the only selection listener; actionPerformed and loadContent detach it
    	// around their own list changes.
    	roleList.addListSelectionListener(this);
    	
        roleName=new JTextField();
        
        addButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
        addButton.addActionListener(this);
        deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        deleteButton.addActionListener(this);
    }

    //----------------------
    private void layoutObjects()
    //----------------------
    {
        WorkbenchLocalizer local = Workbench.getLocalizer();

        // Clearing existing children means a repeated call rebuilds the panel instead of adding a
        // second copy.
        removeAll();

        setLayout(new BorderLayout());

        // BEFORE_LINE_BEGINS is the leading edge (the left side in left-to-right orientation), and
        // BorderLayout gives that component its preferred width, so the 400 set in createPanel
        // fixes the width.
        add(createPanel(local), BorderLayout.BEFORE_LINE_BEGINS);

    }

    //--------------------------------------------------
    private JPanel createPanel(WorkbenchLocalizer local)
    //--------------------------------------------------
    {
        JPanel panel = new JPanel(new GridBagLayout());

        // set the minimum size for the panel
        panel.setMinimumSize(new Dimension(400, 300));
        // The preferred size matches the minimum so the BorderLayout slot gets the full 400 by
        // 300.
        panel.setPreferredSize(new Dimension(400, 300));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor=GridBagConstraints.FIRST_LINE_START;
		constraints.insets = ActionUtilities.standardSquareInsets;
		
		// Row 0 holds the scrolled list across both columns; weighty 1 gives it all extra vertical
		// space.
		JScrollPane pane= new WorkbenchScrollPane(roleList);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth= 2;
		constraints.fill=GridBagConstraints.BOTH;
        panel.add(pane, constraints);
        
        constraints.gridy++;
		// Row 1 splits extra width 0.01 to the label and 0.95 to the text field, so the field
		// takes nearly all of it.
		constraints.weightx = 0.01;
		constraints.weighty = 0;
		constraints.gridwidth=1;
        constraints.gridx=0;
		constraints.fill=GridBagConstraints.NONE;
		panel.add(Workbench.getLocalizer().getJLabel("XCOL_ROLE_NAME", roleName), constraints);

		constraints.gridx++;
		constraints.weightx = 0.95;
		constraints.weighty = 0;
		constraints.fill=GridBagConstraints.HORIZONTAL;
        panel.add(roleName, constraints);
    
        // Row 2 spans both columns with the button panel at its natural size, anchored to the
        // start corner.
        constraints.gridy++;
		constraints.weightx = 0.01;
		constraints.gridwidth=2;
        constraints.gridx=0;
		constraints.fill=GridBagConstraints.NONE;
		panel.add(createButtonPanel(), constraints);
        
        return panel;
    }
    
    //--------------------------
    private JPanel createButtonPanel()
    //--------------------------
    {                    	
    	JPanel buttonPanel = new JPanel();
    	buttonPanel.setLayout(new GridBagLayout());
    	GridBagConstraints constraints = new GridBagConstraints();   
    	constraints.insets = ActionUtilities.smallSquareInsets;    	
		constraints.weightx = 0;
		// With gridx and gridy left at RELATIVE, each added button is placed to the right of the
		// one before, giving a single row.
		buttonPanel.add(addButton, constraints);
		constraints.weightx = 0;
		buttonPanel.add(deleteButton, constraints);	   	
    	return buttonPanel;
    }

    //..........................................................................
    public void actionPerformed(ActionEvent e)
    //..........................................................................
    {
    	if(e.getSource() == this.addButton){
    		// With the listener detached, clearSelection and setSelectedValue cannot overwrite the
    		// typed name in the text field.
    		roleList.removeListSelectionListener(this);
    		roleList.clearSelection();
    		String roleName = this.roleName.getText();
    		RoleListModel model = (RoleListModel)roleList.getModel();
    		
    		// contains compares with String.equals, so names differing only in case count as
    		// different roles.
    		if(model.contains(roleName)){
    			WorkbenchOptionPane.showMessageDialog(
    					this,
    					Workbench.getLocalizer().getMessage("ROLE_EXISTS"), 
    					Workbench.getLocalizer().getLabel("XTIT_ADD_ROLE_ACTION"), 
    					javax.swing.JOptionPane.ERROR_MESSAGE);
    			// The early return must reattach the listener itself, or selection would stop
    			// updating the text field.
    			roleList.addListSelectionListener(this);
    			return;
    		}		
    		((RoleListModel)roleList.getModel()).add(roleName);
    		// Passing true scrolls the list so the new, last row is visible.
    		roleList.setSelectedValue(roleName, true);	
    		this.parentFile.setHasChanges(true);
    		roleList.addListSelectionListener(this);
    	}
    	else if(e.getSource() == this.deleteButton){
    		RoleListModel model = (RoleListModel)roleList.getModel();
    		// Selected indices are turned into names first; for rows [A,B,C] with 0 and 2
    		// selected, deletedRules is [A,C].
    		int[] selectedRules = roleList.getSelectedIndices();
    		ArrayList<String> deletedRules = new ArrayList<String>();
    		for(int i : selectedRules){
    			deletedRules.add((String)model.getElementAt(i));
    		}  		
    		
    		// A copy is needed because getRows returns the model's own list, which model.removeAll
    		// clears; without it roles would be empty. Here [A,B,C] minus [A,C] leaves [B], and
    		// every duplicate of a deleted name goes too.
    		ArrayList<String> roles = new ArrayList<String>(model.getRows());   	
    		roleList.removeListSelectionListener(this);
    		roles.removeAll(deletedRules);  		
    		model.removeAll();
    		model.addAll(roles);
    		roleList.clearSelection();
    		// The listener is still detached, so selecting row 0 does not change the text field;
    		// the field is only cleared when no roles remain.
    		if(model.getSize() == 0){
    			this.roleName.setText("");
    		}else{
    			roleList.setSelectedIndex(0);
    		}
    		
    		this.parentFile.setHasChanges(true);
    		roleList.addListSelectionListener(this);
    	}
    }

    
    //..........................................................................
    public void valueChanged(ListSelectionEvent e)
    //..........................................................................
    {
        // Adjusting events fire repeatedly during a mouse drag; only the final one updates the
        // field.
        if (!e.getValueIsAdjusting() && e.getSource() instanceof JList)
        {
            // getSelectedIndex returns the lowest selected index, so with several rows selected
            // the field shows the topmost one.
            int idx = ((JList) e.getSource()).getSelectedIndex();

            if (idx == -1)
            {
                roleName.setText("");
            }
            else
            {
            	roleName.setText((String)roleList.getModel().getElementAt(idx));
            }
        }
    }

    
    //-------------------------------
    private void loadContent(Document doc)
    //-------------------------------
    {
        // Saved before the model is refilled; during construction nothing is selected yet, so this
        // is -1.
        int selectedIdx = roleList.getSelectedIndex();
        Element rootElement = doc.getDocumentElement();
        // getElementsByTagName finds Role elements at any depth below the root, in document order,
        // and each one's value becomes a row.
        NodeList roles= rootElement.getElementsByTagName("Role");
        List<String> roleList = new ArrayList<String>();
         for (int i=0;i<roles.getLength();i++){
        	Element roleElement= (Element) roles.item(i);
        	String roleName= XMLHandler.getNodeValue(roleElement);
        	roleList.add(roleName);
        }
        // Detached so filling and reselecting the list does not fire valueChanged and fill the
        // text field.
        this.roleList.removeListSelectionListener(this);

        ((RoleListModel)this.roleList.getModel()).clear();
        if (roleList != null && roleList.size() > 0)
        {
        	((RoleListModel)this.roleList.getModel()).addAll(roleList);
        	this.roleList.setSelectedIndex(selectedIdx);
        }

        this.roleList.addListSelectionListener(this);
    }
   
    //=============================================================================
    private class RoleListModel extends AbstractListModel
    //=============================================================================
    {
        /**
         * This list is the model's only storage; getRows hands it out directly.
         */
        private List<String> rows = null;
        
        public RoleListModel()
        {
        	rows = new ArrayList<String>();
        }

        //..........................................................
        public void add(int sourceIndex, int targetIndex, Object info)
        //..........................................................
        {
            // sourceIndex is not used; the event spans from targetIndex to the end because every
            // later row shifts down.
            rows.add(targetIndex, (String)info);
            fireContentsChanged(this, targetIndex, getSize());
        }
        public void add(Object info)
        {
        	rows.add((String)info);
        	// The event covers the whole list, from 0 to the new size.
        	fireContentsChanged(this, 0, getSize());
        }

        //...........................
        public void clear()
        //...........................
        {
            rows.clear();
            // The range is computed after clearing, so the event reports 0 to 0.
            fireContentsChanged(this, 0, getSize());
        }

        //....................................
        public Object getElementAt(int index)
        //....................................
        {
            // An index outside 0 to getSize()-1 throws IndexOutOfBoundsException from the backing
            // list.
            return rows.get(index);
        }

        //........................
        public int getSize()
        //........................
        {
            return rows.size();
        }

        //........................
        public void addAll(List<String> values)
        //........................
        {
            // A null list adds nothing, but the change event still fires.
            if (values != null)
            {
                int n = values.size();

                for (int i = 0; i < n; ++i)
                {
                    rows.add(values.get(i));
                }
            }

            fireContentsChanged(this, 0, getSize());
        }

        //........................
        public void addAll(ListModel model)
        //........................
        {
            if (model != null)
            {
                int n = model.getSize();

                for (int i = 0; i < n; ++i)
                {
                    // Each element is cast to String, so a model holding other objects throws
                    // ClassCastException; addAllStrings below does the same.
                    rows.add((String)model.getElementAt(i));
                }
            }

            fireContentsChanged(this, 0, getSize());
        }

        //...............................
        public void addAllStrings(ListModel model)
        //...............................
        {
            if (model != null)
            {
                int n = model.getSize();

                for (int i = 0; i < n; ++i)
                {
                    rows.add((String)model.getElementAt(i));
                }
            }

            fireContentsChanged(this, 0, getSize());
        }

        //...............
        public Object remove(Object obj)
        //...............
        {
            // indexOf uses equals and gives -1 when the object is absent.
            int idx = rows.indexOf(obj);

            // idx is an int, so this calls remove(int) rather than itself; -1 returns null and
            // fires no event.
            return remove(idx);
        }

        //...............
        public Object remove(int idx)
        //...............
        {
            Object ret = null;

            if (idx > -1)
            {
                ret = rows.remove(idx);
                fireContentsChanged(this, 0, rows.size());
            }

            return ret;
        }

        //...............................
        public void removeAll()
        //...............................
        {
            clear();
        }

        //...............................
        public List<String> getRows()
        //...............................
        {
            // Returns the live list, so changing it skips list events; actionPerformed copies it
            // before clearing the model.
            return rows;
        }
        
        public boolean contains(String role)
        {
        	// Matching uses String.equals, so case must agree exactly.
        	return rows.contains(role);
        }

      
    }

    //-------------------------------
    public String toXML()
  //-------------------------------
  {
	  Element root;
	  
	  // Without a parsed document there is nothing to serialize, so the caller gets null.
	  if(doc == null){
		  return null;
	  }
	  // Unchanged files are serialized as parsed; only a changed file has its Role elements
	  // rebuilt from the model.
	  if(parentFile.hasChanges())
	  {	  	
      	root=doc.getDocumentElement();
      	NodeList nNodeList = XMLHandler.selectNodes(root, "Role");
      	if (nNodeList!=null){
          	// The count is read once before children are removed from root.
          	int nNodes=nNodeList.getLength();
          	for (int i=0;i<nNodes;i++){
          		Node node=nNodeList.item(i);
          		root.removeChild(node);
          	}	
      	}
  
      	
      	// New Role elements go after any remaining children of root, in list order; rows [B,D]
      	// give a Role B then a Role D at the end.
      	List<String> roles =((RoleListModel)roleList.getModel()).getRows(); 
      	for(String role : roles){
      		Element roleElement=doc.createElement("Role");
    		roleElement.appendChild(doc.createTextNode(role));
    		root.appendChild(roleElement);
      	}	 
	  }
  	// The output is the whole document, with every non-Role part kept as it was parsed.
  	return XMLHandler.outputXMLDoc(doc);
  }


}
