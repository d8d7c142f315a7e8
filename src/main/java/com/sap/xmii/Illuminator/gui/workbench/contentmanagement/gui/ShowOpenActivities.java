package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementConstants;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the list of the open activities
 */
public class ShowOpenActivities extends BaseDialog implements ActionListener, TreeWillExpandListener,
                                                        TreeSelectionListener {

    /**
     * Tree that will display the activities and their resources
     */
    private WorkbenchTree tree = null;

	/**
	 * Holds the topmost node of the tree
	 */
	DefaultMutableTreeNode top = null;
	
	/**
	 * The OK button
	 */
	private JButton btnOk = null;
	
	/**
	 * The Create New Activity button
	 */
	private JButton btnCreateNewActivity = null;
	
	/**
	 * The Close button
	 */
	private JButton btnClose = null;

	/**
	 * The activity id
	 */
	private String activityID = null;
	
	/**
	 * Was OK pressed
	 */
	private boolean bWasOKPressed = false;
	

	/**
	 * FilePath to find the activities
	 */
	private String filePath = null;
	
	/**
	 * SC Name and Vendor to find the activities
	 */
	private String scName = null;
	
	/**
	 * SC Name and Vendor to find the activities
	 */
	private String scVendor = null;

	/**
	 * The root name for the tree
	 */
	private String rootText = "";
	
	/**
	 * The list containing the open activities for the sc
	 */
	private List<ActivitiesOfSC> list = null;
	
	/**
	 * Holds the list of the activities
	 */
	private List<ActivityInfo> activityInfoList = null;

	/**
	 * Creates the dialog object
	 *
	 * @param frame The Parent Frame
	 * @param filePath The File Path to find the activities for
	 */
	public ShowOpenActivities(JFrame frame, String filePath) {
		super(frame, "", true, Workbench.getLocalizer());

		// A null or empty path is rejected before any server call.
		if (StringUtil.isNullOrEmpty(filePath)) {
			throw new LHException("INVALID_PARAMETERS_ERROR");
        }
        
        this.filePath = filePath;
        initData();
        
		// Layout all the dialog objects
        layoutDialogObjects();
	}

	
	/**
	 * Creates the dialog object
	 *
	 * @param frame The Parent Frame
	 * @param scName The Name of the Software Component
	 * @param scVendor The Vendor of the Software Component
	 */
	public ShowOpenActivities(JFrame frame, String scName, String scVendor) {
		super(frame, "", true, Workbench.getLocalizer());

		// Both name and vendor are required; either one missing is rejected.
		if (StringUtil.isNullOrEmpty(scName) || StringUtil.isNullOrEmpty(scVendor)) {
			throw new LHException("INVALID_PARAMETERS_ERROR");
        }
        
        this.scName = scName;
		this.scVendor = scVendor;

		initData();
        
		// Layout all the dialog objects
        layoutDialogObjects();
	}
	
	/**
	 * Initialize the Data
	 */
	private void initData() {
		setTitle(localizer.getLabel("XFLD_SELECT_ACTIVITY"));
		setResizable(false);

		try {
			// Exactly one of filePath or the scName and scVendor pair is set, depending on the
			// constructor; the other stays null.
			list = ContentCatalogUtilities.GetOpenActivitiesForUser(HostConnection.getServiceConnection(), filePath, scName, scVendor);
		} catch (Exception e) {
			// Only the message is kept; the original exception and its stack trace are dropped.
			throw new LHException(e.getMessage());
		}
	}

	/**
	 * Layout the dialog objects into the dialog
	 */
	private void layoutDialogObjects() {

		createNodes();

		tree = new WorkbenchTree(top);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(this);

		((DefaultTreeModel)tree.getModel()).setAsksAllowsChildren(true);
		tree.addTreeWillExpandListener(this);
		// Render the tree cells
		ActivitiesTreeCellRenderer renderer = new ActivitiesTreeCellRenderer();
		tree.setCellRenderer(renderer);

       	WorkbenchScrollPane scrollPane = new WorkbenchScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(490, 250));
		GridBagConstraints c = new GridBagConstraints();
		
        getContentPane().setLayout(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        getContentPane().add(scrollPane, c);

		c.gridx = 0; c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        getContentPane().add(getButtonPanel(), c);
        // btnOk exists only after getButtonPanel runs above, so the default button must be set
        // after the panel is added.
        getRootPane().setDefaultButton(btnOk);
		// Selecting the root fires valueChanged, which disables OK until an activity or resource
		// is picked.
		tree.setSelectionRow(0);
		pack();
	}

	/**
	 * @see com.sap.xmii.common.ui.dialogs.BaseDialog#show()
	 */
	public void show() {
		// Focus and mnemonic setup run on every show, after all components exist.
		WorkbenchUtils.setupFocusables(this);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
		super.show();
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae) {

		// All three buttons share this listener and are told apart by source.
		if (ae.getSource() == btnOk) {	// Reached here on OK button being pressed
			processOK();
		} else if (ae.getSource() == btnClose) {	// Reached here on Close button Pressed
			processClose();
		} else if (ae.getSource() == btnCreateNewActivity) { // Reached here on CreateNewActivity button Pressed
			processCreateNewActivity();
		}
	}

	/**
	 * Enables the OK button for every node except the root
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		// The selection can be cleared, in which case the OK state is left as it was.
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			return;
		}
		Object nodeObject = path.getLastPathComponent();
		if (nodeObject != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
			if (node == null) {
				return;
			}
			if (node.isRoot()) {
				btnOk.setEnabled(false);
			} else {
				btnOk.setEnabled(true);
			}
		}
	}

	/**
	 * Creates the buttons panel for the dialog
	 */
	private Component getButtonPanel() {
		btnOk = new JButton(localizer.getLabel("XBUT_OK"));
		btnClose = new JButton(localizer.getLabel("XBUT_CLOSE"));
		btnCreateNewActivity = new JButton(localizer.getLabel("XBUT_CREATE_ACTIVITY"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		// FlowLayout honours preferred sizes, so setSize and the minimum size do not fix the
		// buttons at 80 by 24.
		Dimension dButton = new Dimension(80, 24);
		btnOk.setSize(dButton);
		btnClose.setSize(dButton);
		btnCreateNewActivity.setSize(dButton);

		btnOk.setMinimumSize(dButton);
		btnCreateNewActivity.setMinimumSize(dButton);
		btnClose.setMinimumSize(dButton);

		buttonPanel.add(btnOk);
		btnOk.addActionListener(this);	// Setup the listener

		buttonPanel.add(btnCreateNewActivity);
		btnCreateNewActivity.addActionListener(this);	// Setup the listener

		buttonPanel.add(btnClose);
		btnClose.addActionListener(this);	// Setup the listener

		return buttonPanel;
	}

	/**
	 * Returns true if the user selected an activity and pressed OK
	 *
	 * @return True if OK was pressed, otherwise false
	 */
	public boolean wasOKPressed() {
		return bWasOKPressed;
	}
	
	/**
	 * Returns the Activity ID
	 * @return The id of the selected activity
	 */
	public String getActivityID() {
		return activityID;
	}

	/**
	 * Create the nodes for the tree
	 */
	private void createNodes() {
		DefaultMutableTreeNode activity = null;
		DefaultMutableTreeNode filePaths = null;

		// Only the first software component in the result is shown; with a null or empty list, top
		// stays null and the tree is built without a root.
		if (list != null && list.size() > 0) {
			activityInfoList = list.get(0).getActivityInfoList();

			// Root of this SC
			rootText = list.get(0).getScName();
			top = new DefaultMutableTreeNode(rootText);

			ActivityInfo info = null;
			int nSize = activityInfoList.size();
			for (int i = 0; i < nSize; i++) {
				info = activityInfoList.get(i);
				activity = new DefaultMutableTreeNode(info);
				// Activities reported as empty cannot hold children, so they show no expand handle
				// and never trigger a resource fetch.
				if (info.isEmpty()) {
					activity.setAllowsChildren(false);
				}
				top.add(activity);
			}
		}
		
	}
	
	/**
	 * Handles the OK Button Press
	 */
	private void processOK() {
		TreePath object = tree.getSelectionPath();

		if (object != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            if (node == null) {
                return;
            }
            // The root is the component, not an activity, so it cannot be chosen.
            if (node.isRoot()) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), "NOT_A_VALID_ACTIVITY");
				return;
            }
            // A leaf whose parent is not the root is a resource row, so the activity id comes from
            // the parent node's ActivityInfo; the parent test compares display text with rootText,
            // ignoring case, so an activity whose text matches the component name is treated as
            // the root's child.
            if (node.isLeaf() && !object.getParentPath().getLastPathComponent().toString().equalsIgnoreCase(rootText)) {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				ActivityInfo parentInfo = (ActivityInfo) parent.getUserObject();
				activityID = parentInfo.getActivityGuid();
            } else {
				activityID = ((ActivityInfo) node.getUserObject()).getActivityGuid();
            }
            
			// The flag and activityID are read by the caller after the modal dialog returns from
			// show.
			bWasOKPressed = true;
			this.dispose();
		}
	}

	/**
	 * Handles the Create New One Button Press
	 */
	private void processCreateNewActivity()
	{
		CreateActivityDialog acDialog = null;
		acDialog = new CreateActivityDialog(WorkbenchFrame.getInstance(), false, filePath, scName, scVendor);
		acDialog.show();
		if (acDialog.wasOKPressed()) {
			ActivityInfo info = acDialog.getActivity();
			// activityInfoList is only set when createNodes found a component, so it is created
			// here when the dialog started with no open activities.
			if (activityInfoList == null) {
				activityInfoList = new ArrayList<ActivityInfo>();
			}
			activityInfoList.add(info);
			// The node wraps a new ActivityInfo built from the id and display name, separate from
			// the object added to activityInfoList, so resources loaded into the node's object are
			// not seen through the list.
			DefaultMutableTreeNode activity = new DefaultMutableTreeNode(new ActivityInfo(info.getActivityGuid(), info.getActivityDisplayName()));
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			if (top == null) {
				top = new DefaultMutableTreeNode(rootText);
				model.setRoot(top);
			}
			// Inserting at index 0 puts the new activity first, so row 1 is that activity once the
			// root is expanded.
			model.insertNodeInto(activity, top, 0);
			// Row 0 is the root; it must be expanded before row 1 exists to be selected.
			if (!tree.isExpanded(0)) { // Expand the tree to root node
				tree.expandRow(0);
			}
			tree.setSelectionRow(1);
		}
	}

	/**
	 * Handles the Close Button Press
	 */
	private void processClose() {
		// Closing never clears activityID; callers must check wasOKPressed before reading it.
		bWasOKPressed = false;
		this.dispose();
	}

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
    {

    }

    /**
     * Invoked whenever an item in the tree is expanding
     */
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
    {
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		TreePath path = event.getPath();
        Object eachObject = path.getLastPathComponent();
        if (eachObject != null) {
		 	DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;

          	// Resources are fetched lazily, only the first time an activity node is expanded; once
          	// children are added the node is no longer a leaf, so later expansions skip the server
          	// call.
          	if ((node.getUserObject() instanceof ActivityInfo)  && node.isLeaf()) {
			  	GUIUtils.turnOnHourglassForDialog(this);
			  	ActivityInfo activity = (ActivityInfo) node.getUserObject();

			  	// Load the resources of the activity
			  	List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
					boolean nodeStructureChanged = false;
					try
					{
                       // Any failure leaves infoList empty, so the node expands with no children
                       // and the next expansion tries the server again.
                       infoList = ContentCatalogUtilities.GetResourceUnderActivity(HostConnection.getServiceConnection(), "ActivityDetails", list.get(0).getScName(), list.get(0).getScVendor(), activity.getActivityGuid());
					} catch (Exception re)
					{
					}
				activity.setResourceInfoList(infoList);

               // Now iterate through the infoList and add it to the node
               DefaultMutableTreeNode childNode = null;
               for (ResourceInfo info : infoList) {
					childNode = new DefaultMutableTreeNode(info);
					childNode.setAllowsChildren(false);
					node.add(childNode);
					nodeStructureChanged = true;
               }
			   GUIUtils.turnOffHourglassForDialog(this);
			   // The model is told of the change only when children were added; otherwise the tree
			   // keeps its current structure.
			   if (nodeStructureChanged) {
                  	model.nodeStructureChanged(node);
               }
           }
        }
    }

	/**
	 * Every user object type gets the same icon whether open, closed or leaf; the leaf icon is
	 * cleared and setIcon applies the chosen image directly.
	 */
	private final class ActivitiesTreeCellRenderer extends DefaultTreeCellRenderer {
		public ActivitiesTreeCellRenderer() {}

		/* (non-Javadoc)
		 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

			// Set the icon, selection colors, etc
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			updateRenderer(tree, value);

			return this;
		}

		/*
		 * Update the renderer
		 */
		private void updateRenderer(JTree tree, Object value) {
			DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode)value;
			Object obj = renderedNode.getUserObject();
			Icon img = null;
			if (obj instanceof ActivityInfo) {	// OPEN ACTIVITY
                img = WorkbenchIcons.OPEN_ACTIVITY_ICON;
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			} else if (obj instanceof String) {	// Root String
                img = WorkbenchIcons.SOFTWARE_COMPONENT_ICON;
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			} else if (obj instanceof ResourceInfo) { // ResourceInfo
			   	img = WorkbenchIcons.getFileIcon((ResourceInfo) obj);
                // The file icon is cast to ImageIcon so source control overlays can be added to
                // it.
                img = ContentManagementConstants.addSourceControlIconsForFile((ResourceInfo) obj, (ImageIcon) img);
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			}
			// Any other user object type leaves img null, so the row shows no icon.
			setIcon(img);
		}
	}
}
