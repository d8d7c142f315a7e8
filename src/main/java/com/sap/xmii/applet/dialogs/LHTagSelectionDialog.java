/*
 * Lets the user pick tags from a data server. A group tree and an available-tag list are filled
 * from service requests built with UrlBuilder, and a ListManipulatorPanel moves tags into a
 * selected list. The server name and connector are shared state that each request reads. Changing
 * the server reloads the group tree, which in turn reloads the available tags for the current
 * group and mask. Group tree selection, the mask buttons and the group checkbox each rebuild the
 * available list through refreshAvailableTagList. Callers read the outcome through
 * getSelectedTagList, getMask, getGroup and useGroupMask.
 */
package com.sap.xmii.applet.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ui.BaseTree;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class LHTagSelectionDialog extends AppletOKCancelDialog
{
	private JButton dataServerButton;
	private BaseTree availableGroupTree;
	private JList availableTagList;	
	private JList selectedTagList;	
	private JButton clearGroupSelectionButton;
	private JTextField tagSelectionMaskField;
	private ListManipulatorPanel buttonPanel;
	private JTextField tagNameField;
	private JCheckBox useGroupForSelectionBox;
	private JButton applySelectionMaskButton;
	private JButton clearSelectionMaskButton;
	private BaseApplet parentApplet;
	/**
	 * Read by every group and tag request and shown read-only in serverLabel; setServerName is the
	 * way to change it, since it also reloads the tree.
	 */
	private String serverName = null;
	private String connector = null;
	private String mode = null;

	/**
	 * tagList seeds the selected list as given. group is a slash path without the leading "/", and
	 * mask goes into the mask field unchanged.
	 */
	public LHTagSelectionDialog(BaseApplet parentApplet, CommonLocalizer localizer,
				String serverName, String connector, String mode, String group, String mask, String[] tagList)
	{
		super(LHUtilFunctions.getFrame(parentApplet), localizer.getLabel("XTIT_TAG_SELECTION"), localizer);
		this.parentApplet = parentApplet;
		// Components must exist before layoutObjects places them and before the setters below fill
		// them.
		createLayoutObjects();
		layoutObjects();
		this.mode = mode;
		tagSelectionMaskField.setText(mask);
		// The connector is set first, since setServerName also rebuilds the group tree and the
		// available tag list, so requests go out here, before the tree is rebuilt again below.
		setConnector(connector);
		setServerName(serverName);
		// The tree is rebuilt here a second time so that the caller's group can be selected;
		// setServerName's reload could only reselect whatever group the empty tree reported.
		availableGroupTree.setModel(
				AppletUIUtilities.populateGroupTree(
						getGroups().toArray(new DescribedItem[0])));
		// For a group "Area/Line" this selects "/Area/Line".
		availableGroupTree.setSelectedNode("/" + group);
		selectedTagList.setModel(new ActionableListModel(tagList));
		// Reads the group back from the tree rather than using the argument, so the tag request
		// matches what the tree actually selected.
		refreshAvailableTagList(getGroup(), getMask());
		// setSelected on a JCheckBox fires no ActionEvent, so ticking the box here does not
		// trigger another tag request.
		if(group != null && group.length() > 0)
			useGroupForSelectionBox.setSelected(true);
		setSize(750, 650);
	}

	protected void createLayoutObjects()
	{

		//buttons on top
		dataServerButton = new JButton(localizer.getLabel("XBUT_CHG_DATA_SRC"));
		dataServerButton.addActionListener(this);
		//Available group container
		availableGroupTree = new BaseTree(new DefaultTreeModel(new DefaultMutableTreeNode("Groups")));
		availableGroupTree.setRootVisible(false);
		availableGroupTree.setShowsRootHandles(false);
		availableGroupTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		clearGroupSelectionButton = new JButton(localizer.getLabel("XBUT_CLEAR_SELECTION"));
		clearGroupSelectionButton.addActionListener(this);
		//Available tag container etc.

		availableTagList = new JList();

		// Show the first selected tag in the tag name field
		availableTagList.addListSelectionListener(
				new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e) {
		    		// With a multi-selection only the first selected entry reaches the name field.
		    		// Its text comes from String.valueOf, so it is the item's toString.
		    		Object[] selectedItems = ((JList) e.getSource()).getSelectedValues();
	    			if(selectedItems != null && selectedItems.length > 0)	
	    			{
	    				Object obj = selectedItems[0];
		    			tagNameField.setText(String.valueOf(obj));
	    			}
		    }
		});
		
		selectedTagList = new JList();

		// Selection Model
		useGroupForSelectionBox =
				new JCheckBox(localizer.getLabel("XCKL_USE_GROUPMASK_FOR_SEL"), false);
		useGroupForSelectionBox.addActionListener(this);
		tagSelectionMaskField = new JTextField( 20);
		tagSelectionMaskField.setPreferredSize( new Dimension( 160, 24));
		tagNameField = new JTextField( 20);
		tagNameField.setPreferredSize( new Dimension( 160, 24));
		// The panel is built over both lists and moves entries between them. This dialog only
		// reads the selected list's model.
		buttonPanel = new ListManipulatorPanel(availableTagList, selectedTagList, localizer, true, false, 1, true);
		// Buttons
		applySelectionMaskButton = new JButton(localizer.getLabel("XBUT_APPLY"));
		applySelectionMaskButton.addActionListener(this);

		clearSelectionMaskButton = new JButton(localizer.getLabel("XBUT_CLEAR"));

		clearSelectionMaskButton.addActionListener(this);
		availableGroupTree.addTreeSelectionListener(
				new TreeSelectionListener(){
		    public void valueChanged(TreeSelectionEvent e) {
		    	// Fires after clearSelection too, so clearing the group reaches this branch as
		    	// well as the button handler.
		    	DefaultMutableTreeNode node = availableGroupTree.getSelectedNode();
		    	if(node == null)
		    		availableTagList.removeAll();
		    	else
		    	{
			    	// Uses the mask field text as typed; the star-to-percent swap happens only
			    	// through the Apply button.
			    	refreshAvailableTagList(getGroup(), tagSelectionMaskField.getText());
		    	}
		    }
		});
	}
	/**
	 * Preferred size of the group tree's scroll pane.
	 */
	private static final Dimension groupListSize = new Dimension(400, 150);
	private static Dimension tagListSize = new Dimension(275, 220);
	private JPanel createTopPanel()
	{
	  JPanel topPanel = new JPanel();
	  topPanel.setBorder(BorderFactory.createEtchedBorder());

		JScrollPane groupPane = new JScrollPane(availableGroupTree);
		groupPane.setPreferredSize(groupListSize);

		// serverLabel is a field initialised at its declaration. Field initialisers run after the
		// superclass constructor and before this constructor body, so it already exists when
		// layoutObjects calls this method.
		serverLabel.setEditable(false); // read only
		serverLabel.setToolTipText(localizer.getLabel("XFLD_DATA_SERVERS"));

	  topPanel.setLayout(new GridBagLayout());
	  GridBagConstraints c = new GridBagConstraints();
	  c.insets =  new Insets(2, 2, 2, 2);

	  // Row 0 holds the server label, field and change button. Row 1 holds the groups label (two
	  // columns) and the clear button. Row 2 holds the tree spanning all three columns.
	  c.gridy = 0;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.weightx = 1.0;
	  c.gridwidth = 1;
	  topPanel.add(localizer.getJLabel("XFLD_DATA_SERVERS", serverLabel), c);
	  c.gridwidth = 1;
	  topPanel.add(serverLabel, c);
	  topPanel.add(dataServerButton, c);
	  c.gridy++;
	  c.gridwidth = 2;
	  topPanel.add(localizer.getJLabel("XFLD_AVAILABLE_GROUPS", availableGroupTree), c);
	  c.gridwidth = 1;
	  topPanel.add(clearGroupSelectionButton, c);
	  c.gridy++;
	  c.weighty = 0.3;
	  c.gridwidth = 3;
	  c.fill = GridBagConstraints.BOTH;
	  topPanel.add(groupPane, c);

	  JScrollPane leftPane = new JScrollPane(availableTagList);
	  JPanel rightPane = createSelectedTagPanel();
	  // Both sides get the same preferred size so the two lists start out equally wide.
	  Dimension defaultSize = new Dimension(255, 175);
	  leftPane.setPreferredSize(defaultSize);
	  rightPane.setPreferredSize(defaultSize);

	  JPanel smallPanel = new JPanel(new GridBagLayout());
	  GridBagConstraints d = new GridBagConstraints();

	  // First row with labels
	  d.gridy = 0;
	  d.fill = GridBagConstraints.FIRST_LINE_START;
	  d.insets =  new Insets( 1, 5, 1, 5);
	  d.weightx = 0.3;
	  d.weighty = 1.0;
	  d.fill = GridBagConstraints.NONE;
	  smallPanel.add(localizer.getJLabel("XFLD_AVAILABLE_TAGS", availableTagList), d);
	  smallPanel.add(new JLabel(""), d);
	  smallPanel.add(localizer.getJLabel("XFLD_SELECTED_TAGS", selectedTagList), d);

	  // Second row with content
	  d.gridy = 1;
	  d.fill = GridBagConstraints.CENTER;
	  d.insets =  new Insets( 1, 5, 1, 5);
	  d.weightx = 0.3;
	  d.weighty = 1.0;
	  d.fill = GridBagConstraints.BOTH;
	  smallPanel.add(leftPane, d);

	  // Extra width is split 0.3 / 0.4 / 0.3 between the available list, the move buttons and the
	  // selected list.
	  d.weightx = 0.4;
	  d.fill = GridBagConstraints.BOTH;
	  smallPanel.add(buttonPanel, d);
	  d.weightx = 0.3;
	  d.fill = GridBagConstraints.BOTH;

	  smallPanel.add(rightPane, d);

	  // The tag area takes the next row with full weights, so it grows ahead of the tree pane,
	  // whose weighty is only 0.3.
	  c.gridy++;
	  c.anchor = GridBagConstraints.CENTER;
	  c.weightx = 1.0;
	  c.weighty = 1.0;
	  c.fill = GridBagConstraints.BOTH;
	  c.gridwidth = 3;
	  topPanel.add(smallPanel, c);

		return topPanel;
	}
	private JPanel createSelectedTagPanel()
	{
	  JPanel selectedTagPanel = new JPanel( new BorderLayout());
	  selectedTagPanel.add(new JScrollPane( selectedTagList), BorderLayout.CENTER);
	  return selectedTagPanel;
	}

	private JPanel createBottomPanel()
	{
		JPanel selectionMaskButtonPanel = new JPanel();
		selectionMaskButtonPanel.add(applySelectionMaskButton);
		selectionMaskButtonPanel.add(clearSelectionMaskButton);

	  JPanel bottomPanel = new JPanel( new GridBagLayout());
	  GridBagConstraints c = new GridBagConstraints();
	  c.insets =  new Insets(2, 2, 2, 2);

	  c.gridy = 0;
	  c.weighty = 0.0;
	  c.weightx = 0.01;
	  c.fill = GridBagConstraints.NONE;
	  c.anchor = GridBagConstraints.LINE_START;

	  // These sizes replace the 160x24 set in createLayoutObjects, since the layout reads the
	  // latest preferred size.
	  tagSelectionMaskField.setPreferredSize( new Dimension(200, 23));
	  tagNameField.setPreferredSize( new Dimension(200, 23));
	  // gridy is raised before the first add, so row 0 stays empty and the checkbox sits in row 1.
	  c.gridy++;
	  c.weighty = 0.0;
	  c.weightx = 0.01;
	  c.fill = GridBagConstraints.NONE;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.gridwidth = 3;
	  bottomPanel.add(useGroupForSelectionBox, c);

	  c.gridy++;
	  c.weighty = 0.0;
	  c.weightx = 0.01;
	  c.fill = GridBagConstraints.NONE;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.gridwidth = 1;
	  bottomPanel.add(localizer.getJLabel("XFLD_TAG_SEL_MASK",tagSelectionMaskField), c);
	  // Only the text field takes horizontal fill and almost all the spare width; the label and
	  // the Apply/Clear buttons keep their natural size.
	  c.weightx = 0.99;
	  c.fill = GridBagConstraints.HORIZONTAL;
	  bottomPanel.add(tagSelectionMaskField, c);
	  c.weightx = 0.01;
	  c.fill = GridBagConstraints.NONE;
		bottomPanel.add(selectionMaskButtonPanel, c);
		
	  c.gridy++;
	  c.weighty = 0.0;
	  c.weightx = 0.01;
	  c.fill = GridBagConstraints.NONE;
	  c.anchor = GridBagConstraints.LINE_START;
	  c.gridwidth = 1;
	  bottomPanel.add(localizer.getJLabel("XFLD_TAG_NAME", tagNameField), c);
	  c.weightx = 0.99;
	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.gridwidth = 2;
	  bottomPanel.add(tagNameField, c);

	  return bottomPanel;

	}
	protected void layoutObjects()
	{
		//========== Layout dialog ==========
		setLayout( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
	  c.insets =  new Insets(2, 2, 2, 2);
	  //==== Top Panel
		c.gridy = 0;
		// The top panel spans rows 0 to 3 and the bottom panel starts at row 5. Their weighty
		// values of 0.7 and 0.3 share extra height roughly seven to three, while the OK row at 10
		// barely grows.
		c.gridwidth = 4;
		c.gridheight = 4;
		c.weightx = 1.0;
		c.weighty = 0.7;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(createTopPanel(), c);

	  //==== Bottom Panel
		c.gridy = 5;
		c.gridwidth = 5;
		c.gridheight = 5;
		c.weightx = 1.0;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(createBottomPanel(), c);

		c.gridx = 0;
		c.gridy = 10;
		c.gridwidth = 5;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		// okPanel comes from the superclass and is added last so it sits below both panels.
		add(okPanel, c);
		dataServerButton.requestFocusInWindow();
	 }


	/**
	 * Called whenever an action was performed
	 **/
	public void actionPerformed(ActionEvent e)
	{
		// The superclass gets every event first; the branches below only react to this dialog's
		// own buttons and checkbox.
		super.actionPerformed(e);
		try{
			if (e.getSource() == applySelectionMaskButton)
			{
	 			String mask = tagSelectionMaskField.getText();
	 			// Append a percent sign if necessary
		 		if (mask.length() == 0 && mask.indexOf('%') == -1)
					mask += '%';
		 		mask = mask.replace('*', '%');
	 			refreshAvailableTagList(getGroup(), mask);
	 			// The converted mask is written back, so later refreshes through getMask reuse it.
	 			tagSelectionMaskField.setText(mask);
			}
			else if(e.getSource() == useGroupForSelectionBox)
			{
	 			// Re-requests the same group and mask; the checkbox state itself is not sent to
	 			// the server.
	 			refreshAvailableTagList(getGroup(), getMask());
			}
			else if (e.getSource() == clearSelectionMaskButton)
			{
				tagSelectionMaskField.setText("");
	 			refreshAvailableTagList(getGroup(), "");
			}
			else if (e.getSource() == clearGroupSelectionButton)
			{
				// Clearing the selection makes getGroup return "", so the next request asks for
				// tags without a group.
				availableGroupTree.clearSelection();
	 			refreshAvailableTagList(getGroup(), getMask());
			}
			else if(e.getSource() == dataServerButton)
			{
				ServerSelectionDialog dialog = new ServerSelectionDialog(this,
						"Data Servers",
						localizer,
						getServerName(),
						getServerList().toArray(new Object[0]));
				dialog.setVisible(true);
				// bWasOKPressed is read after setVisible returns. Cancel or an empty choice leaves
				// the current server, tree and tags untouched.
				if(dialog.bWasOKPressed)
				{
					String selectedServerName = dialog.getSelectedServerName();
					if(!StringUtil.isNullOrEmpty(selectedServerName))
						setServerName(selectedServerName);
				}
			}
		}catch(Exception ex){ConsoleLogger.error(ex);}		
	}

	 private void refreshGroupList()
	 {
		 // Requests groups for the current server and connector, then tries to reselect the
		 // previously chosen group path in the new tree.
		 availableGroupTree.setModel(
				 AppletUIUtilities.populateGroupTree(getGroups().toArray(new DescribedItem[0])));
		 availableGroupTree.setSelectedNode("/" + getGroup());
 	   refreshAvailableTagList(getGroup(), getMask());
	 }
	 private void refreshAvailableTagList(String selectedGroupPath, String mask)
	 {
		 // Replaces the whole model, so any highlight in the available list is lost after each
		 // refresh.
		 availableTagList.setModel(
				 new ActionableListModel(getTags(selectedGroupPath, mask).toArray(new Object[0])));
		 availableTagList.invalidate();
	  }
	  private List<DescribedItem> getGroups()
	  {
	  	UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
	  	// Connector, server and the fixed Mode "GroupList" form the request; RowCount is always
	  	// sent as "250".
	  	urlbuilder.addParameter("Connector", getConnector());
	  	urlbuilder.addParameter("Mode", "GroupList");
	  	urlbuilder.addParameter("Server", getServerName());
	  	urlbuilder.addParameter("RowCount", "250");

	    return AppletUIUtilities.getDescribedItemList(urlbuilder);
	  }
	  private List<DescribedItem> getTags(String group, String mask)
	  {
	  	UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
	  	// Group is always sent and may be "" when nothing is selected in the tree.
	  	urlbuilder.addParameter("Group", group);
	  	urlbuilder.addParameter("Server", getServerName());
	  	urlbuilder.addParameter("Connector", getConnector());
	  	// A null or empty mask omits the Mask parameter entirely, rather than sending an empty
	  	// value.
	  	if(!StringUtil.isNullOrEmpty(mask))
	  		urlbuilder.addParameter("Mask", mask);
	  	urlbuilder.addParameter("Mode", "TagList");
	  	urlbuilder.addParameter("RowCount", "250");

	    return AppletUIUtilities.getDescribedItemList(urlbuilder);
	  }
	  private List<DescribedItem> getServerList()
	  {
	  	UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
	  	// Unlike the group and tag requests, this one carries no server or connector, so the list
	  	// does not depend on the current choice.
	  	urlbuilder.addParameter("Method", "TAG");
	  	urlbuilder.addParameter("Mode", "ServerList");
	  	urlbuilder.addParameter("RowCount", "250");
	  	urlbuilder.addParameter("Service", "SystemInfo");
	  	
	  	return AppletUIUtilities.getDescribedItemList(urlbuilder);
	  }

	  public String[] getSelectedTagList()
	  {
	  	// The cast holds because the constructor installs an ActionableListModel on this list.
	  	return ((ActionableListModel) selectedTagList.getModel()).getStringArray();
	  }
	  public String[] getAvailableTagList()
	  {
		  // Returns whatever the last refreshAvailableTagList installed.
		  return ((ActionableListModel) availableTagList.getModel()).getStringArray();
	  }
	  public String getMask()
	  {
		  return tagSelectionMaskField.getText();
	  }
	  public String getGroup()
	  {
			DefaultMutableTreeNode node = availableGroupTree.getSelectedNode();
			// BaseTree returns "Groups/xxx"
			String selectedGroupPath = availableGroupTree.getPathForNode(node);
			// A node path "Groups/Area/Line" becomes "Area/Line". Paths without that prefix are
			// returned unchanged.
			if(selectedGroupPath != null && selectedGroupPath.length() > 0
					&&selectedGroupPath.startsWith("Groups/"))
				selectedGroupPath = selectedGroupPath.substring("Groups/".length(), selectedGroupPath.length());
			// No selected node yields "", which both tag requests and setSelectedNode("/")
			// receive.
			if(node == null) return "";
			return selectedGroupPath;
		}
	  private JTextField serverLabel = new JTextField(20);
	  public String getServerName()
	  {
		  return serverName;
	  }
	  public void setServerName(String serverName)
	  {
		  this.serverName = serverName;
		  serverLabel.setText(serverName);
		  refreshGroupList();
	  }
	  public String getConnector()
	  {
		  return connector;
	  }
	  public void setConnector(String connector)
	  {
		  this.connector = connector;
	  }
	  /**
	   * Reports the checkbox so the caller can decide whether the chosen group and mask apply.
	   */
	  public boolean useGroupMask()
	  {
		  return useGroupForSelectionBox.isSelected();
	  }
}
