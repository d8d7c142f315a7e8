/*
 * Modal dialog where the user picks one software component and one or more of its development
 * components, then sends an XML description of that choice to
 * ContentCatalogUtilities.createProject. The constructor loads the map of software component name
 * to vendor before building the UI, because the tree is built from that map's keys. Selecting a
 * tree node fetches that component's development component map, keeps it in
 * mapofDevelopmentComponents, and fills the list with "name[vendor]" strings. On OK,
 * createDocument splits those strings back into names and looks each vendor up in the same map, so
 * the map must belong to the currently selected software component.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportProjects extends WorkbenchDialog implements ListSelectionListener, ActionListener, TreeSelectionListener {

	/**
	 * One child node per software component name under a hidden root, with single selection so
	 * createDocument reads exactly one component.
	 */
	private WorkbenchTree SCTree;
	/**
	 * Filled by the tree selection handler with "name[vendor]" strings, with multiple selection
	 * allowed.
	 */
	private WorkbenchList DCList;
	private OKCancelButtonPanel	panelOKCancel;

	private DefaultMutableTreeNode top = null;
	/**
	 * Software component name to the value passed along as its vendor, loaded once in initData and
	 * read again in valueChanged and createDocument.
	 */
	private HashMap<String, String> mapofSoftwareComponents = null;
	/**
	 * Development component name to vendor for the component last selected in the tree. It is null
	 * until the first selection and replaced on each selection, and its insertion order sets the
	 * list order.
	 */
	private LinkedHashMap<String,String> mapofDevelopmentComponents = null;

	/**
	 * constructor of the ImportProjects Dialog
	 * @param parentFrame creating frame
	 */
	public ImportProjects(JFrame parentFrame) {
		// The final true makes the dialog modal.
		super(parentFrame, Workbench.getLocalizer().getLabel("XFLD_IMPORT_PROJECTS"), true);
		
		// Must run before createObject, since createLayoutObjects iterates
		// mapofSoftwareComponents.
		initData();
		createObject();
	}

	/**
	 * This function will create the required object for this dialog
	 */
	protected void createObject(){
		setSize(600, 425);
		setResizable(false);
		createLayoutObjects();

	}

	/**
	 * This funtion will fetch the data from back end
	 */
	private void initData(){
		try {
			mapofSoftwareComponents = ContentCatalogUtilities.getScList();
		}
		catch(Exception e) {
			// Any failure while loading is rethrown as LHException carrying only the message, so
			// the constructor fails and no dialog is built.
			throw new LHException(e.getMessage());
		}
	}

	/**
	 * Shows the dialog
	 */
	@Override
	public void show(){
		super.show();
	}

	/**
	 * This function will create all the UI components of the dialog
	 */
	protected void createLayoutObjects() {

		DefaultMutableTreeNode scName=null;
		Set scNames=mapofSoftwareComponents.keySet();
		Iterator i=scNames.iterator();

		// The root is hidden below, so the software component names appear as the top-level rows.
		top = new DefaultMutableTreeNode("Root"); //This is an invisible root

		while(i.hasNext()){
			scName=new DefaultMutableTreeNode(i.next());
			top.add(scName);
		}

		// Making OK the default button lets Enter submit the import.
		panelOKCancel = new OKCancelButtonPanel(this, localizer);
		getRootPane().setDefaultButton(panelOKCancel.getOKButton());

		//Create the tree that allows one selection at a time.
		SCTree = new WorkbenchTree(top);
		SCTree.setShowsRootHandles(true);
		SCTree.setRootVisible(false);
		SCTree.setCellRenderer(new ObjectTreeRenderer());
		SCTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		SCTree.addTreeSelectionListener(this);

		DCList=new WorkbenchList();

		//Provide a scroll pane for the tree
		WorkbenchScrollPane treeScroller = new WorkbenchScrollPane(SCTree);
		treeScroller.setPreferredSize(new Dimension(200, 300));

		//Provide a scroll pane for the list
		WorkbenchScrollPane listScroller = new WorkbenchScrollPane(DCList);
		listScroller.setPreferredSize(new Dimension(300, 300));

		// Zero minimum sizes let the split pane divider move all the way to either edge.
		treeScroller.setMinimumSize(new Dimension(0, 0));
		listScroller.setMinimumSize(new Dimension(0, 0));

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroller, listScroller);
		splitPane.setContinuousLayout(true);
		// A weight of 0.4 gives the tree 40% of any extra width and the list 60%.
		splitPane.setResizeWeight(0.4);
		
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		getContentPane().setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		getContentPane().add(splitPane, c);

		c.gridx  = 0;
		c.gridy  = 1;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add(panelOKCancel, c);

		//if there is only one software component, then select it
		if (scNames.size() == 1)
			SCTree.setSelectionRow(0);

		// If there is exactly one software component, row 0 was selected just above (the root is
		// hidden, so row 0 is that component). That selection has already fired the tree handler,
		// so the list is filled before packing.
		pack();
	}



	/**
	 * This class is used for custom rendering og the Tree
	 */
	private final class ObjectTreeRenderer extends JLabel implements TreeCellRenderer, ListCellRenderer
	{
		/**
		 * Background for the selected tree row, paired with white text.
		 */
		private final Color selectedBackground = new Color (34, 150, 106);

		public ObjectTreeRenderer()
		{
			setBackground(Color.white);
			setForeground(Color.black);
		}

		public Component getTreeCellRendererComponent(JTree folderTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// A cell is opaque only while selected, so its background colour is painted only for
			// the selected row and other rows stay transparent.
			if (selected)
				setOpaque(true);
			else
				setOpaque(false);

			// Set up the user object to display on the label
			DefaultMutableTreeNode folderTreeNode = (DefaultMutableTreeNode)value;
			Object userObject = folderTreeNode.getUserObject();

			// String.valueOf shows the text "null" rather than failing when a node has no user
			// object.
			setText(String.valueOf(userObject));
			setIcon(null);

			// Colors depend on the selection state
			setForeground(selected ? Color.white : Color.black);
			setBackground(selected ? selectedBackground : Color.white);

			return this;
		}

		/**
		 * Only AbstractFileInfo values set text, icon and colours. For any other value, the label
		 * keeps whatever the previous render call left on it.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected)
				setOpaque(true);
			else
				setOpaque(false);

			// Set the name and icon to display on the label
			if (value instanceof AbstractFileInfo){
				AbstractFileInfo fileInfo = (AbstractFileInfo) value;
				Icon img = null;

				img = fileInfo.getIcon();

				setText(fileInfo.getName());
				setIcon(img);

				// Colors depend on the selection state
				setForeground(isSelected ? Color.white : Color.black);
				setBackground(isSelected ? new Color(0, 0, 102) : Color.white);
			}
			return this;
		}
	}

	/**
	 * Runs on each tree selection change. The hourglass is shown while development components are
	 * fetched and is always turned off in finally, including the early return when the selection
	 * is cleared.
	 */
	public void valueChanged(TreeSelectionEvent e){
		DefaultMutableTreeNode node;
		try {
			GUIUtils.turnOnHourglass(this);
		
			node = (DefaultMutableTreeNode)
			SCTree.getLastSelectedPathComponent();

			if (node == null) return;

			//retrieve the node that was selected
			Object userObj = node.getUserObject();

			//display the list of DCs
			mapofDevelopmentComponents=ContentCatalogUtilities.getListOfDevComponentsForSC((String)userObj, mapofSoftwareComponents.get(userObj));
			Set dcNames=mapofDevelopmentComponents.keySet();
			Iterator i=dcNames.iterator();
			String keyDcName=null;
			DefaultListModel model=new DefaultListModel();
			while(i.hasNext()){
				keyDcName=(String)i.next();

				model.addElement(keyDcName+"["+mapofDevelopmentComponents.get(keyDcName)+"]");
			}
			// A fresh model replaces the previous component's entries and clears any earlier list
			// selection.
			DCList.setModel(model);
			DCList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		catch (ContentManagementException cmEx) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), cmEx.getLocalizedMessage());
		}
		finally{
			GUIUtils.turnOffHourglass(this);
		}
	}

	/**
	 * Scrolls the list so that the first selected index is visible.
	 */
	public void valueChanged(ListSelectionEvent e){
		JList target = (JList) e.getSource();
		target.ensureIndexIsVisible(target.getSelectedIndex());

	}


	/**
	 * This function will create the XML document
	 * @return returns the string representation of the XML document
	 */
	public String createDocument(){
		// Returns null without a document when no tree node is selected. Also returns null, after
		// showing an error, when no development component is selected.
		DefaultMutableTreeNode node;
		node = (DefaultMutableTreeNode)
		SCTree.getLastSelectedPathComponent();

		if (node == null) return null;

		//retrieve the node that was selected
		Object userObj = node.getUserObject();

		Object[] selectedDC=DCList.getSelectedValues();
		if ((selectedDC == null) || (selectedDC.length == 0)){
			WorkbenchOptionPane.showErrorDialog(this, localizer.getMessage("SELECT_DEVELOPMENT_COMPONENT"));
			return null;
		}


		// Produces ImportProject > SoftwareComponentDetails (name, vendor) followed by
		// DevelopmentComponentDetails, which holds one DevelopmentComponent (name, vendor) per
		// selected list item.
		Document doc=XMLHandler.createDocument();
		Element rootElement= doc.createElement("ImportProject");
		doc.appendChild(rootElement);
		Element scElement=doc.createElement("SoftwareComponentDetails");

		Element scNameChild=doc.createElement("SoftwareComponentName");
		scNameChild.appendChild(doc.createTextNode((String)userObj));
		scElement.appendChild(scNameChild);
		Element scVendorNameChild=doc.createElement("SoftwareComponentVendorName");
		scVendorNameChild.appendChild(doc.createTextNode(mapofSoftwareComponents.get(userObj)));
		scElement.appendChild(scVendorNameChild);

		rootElement.appendChild(scElement);
		Element dcDetailsElement=doc.createElement("DevelopmentComponentDetails");
		Element dcElement=null;

		for(int i=0;i<selectedDC.length;i++){
			dcElement=doc.createElement("DevelopmentComponent");
			String info=(String)selectedDC[i];
			// Keeps the text before the first "[", so "dc1[acme]" yields "dc1". The vendor is then
			// read from mapofDevelopmentComponents by that name rather than parsed from the
			// string.
			String dcDetails=info.substring(0,info.indexOf("["));
			Element dcNameChild=doc.createElement("DevComponentName");
			dcNameChild.appendChild(doc.createTextNode(dcDetails));
			dcElement.appendChild(dcNameChild);

			Element dcVendorNameChild=doc.createElement("DevComponentVendorName");
			dcVendorNameChild.appendChild(doc.createTextNode(mapofDevelopmentComponents.get(dcDetails)));
			dcElement.appendChild(dcVendorNameChild);
			dcDetailsElement.appendChild(dcElement);
		}

		rootElement.appendChild(dcDetailsElement);

		return XMLHandler.outputXMLDoc(doc);
	}


	/**
	 * Dispatches on the button panel's event ID. The outer finally turns the hourglass off for
	 * every branch.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
				dispose();
			}
			else if (e.getID() == OKCancelButtonPanel.OK_ID) {
				try {
					GUIUtils.turnOnHourglass(this);
					// The dialog closes only when the server returns a non-empty message. An empty
					// or null message leaves it open with nothing shown, and any exception is
					// shown as an error dialog.
					String message = ContentCatalogUtilities.createProject(createDocument());
					if (!StringUtil.isNullOrEmpty(message)) {
						WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), message);
						dispose();			
						// Refreshes the file browsers so the newly created project appears.
						FileBrowser.refreshAll();
					}
				} catch (Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex.getMessage());
				}
			} else if (e.getID() == OKCancelButtonPanel.HELP_ID  && HostConnection
					.getServiceConnection() != null) {
				// Help opens only when a service connection exists; otherwise the Help button does
				// nothing.
				HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), 
						"wb_xmii_appl_help_content_mgmt");
			}
		}
		finally {
			GUIUtils.turnOffHourglass(this);
		}
	}
}
