/*
 * Shows the current user's open source-control activities as a tree and lets the user check in,
 * revert or delete activities, or revert single resources. The tree has a
 * development-configuration root, then software components, then activities, then resources. The
 * constructor loads the activity list from the server and then builds the tree and the button
 * panel. Each selection change decides which buttons are enabled. Each action button calls a
 * ContentCatalogUtilities server operation and then prunes the tree. Check-in and revert also walk
 * the affected resource nodes, change their states and record them in refresh lists exposed
 * through public getters. Resource nodes are only fetched by treeWillExpand, so every action that
 * needs them calls it first.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.FileConstants;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This modal dialog is used to show open activities for a user in a tree.<br>
 * The cell of the tree are rendered with proper icons. Also, user can select
 * the activate checkbox which is used on check in.<br>
 * User can perform following actions from this dialog:
 * <ul>
 * <li>Check in</li>
 * <li>Revert Activity</li>
 * <li>Revert Resources</li>
 * <li>Delete Activity</li>
 * </ul>
 * 
 */

public class ShowSCOpenActivities extends BaseDialog implements ActionListener, TreeSelectionListener, TreeWillExpandListener, MouseListener {
	/**
	 * Built over top. It allows discontiguous multi-selection, which mouseClicked and valueChanged
	 * then restrict to compatible node kinds.
	 */
	private WorkbenchTree tree = null;

	/**
	 * Root node, created by createNodes only for the first software component. It stays null when
	 * the server returns no components.
	 */
	DefaultMutableTreeNode top = null;

	/**
	 * Its selected state is sent to check-in as the string "true" or "false". It is always created
	 * because valueChanged updates it, but it is only added to the panel when
	 * Workbench.isActivationViewRequired() is true.
	 */
	private WorkbenchCheckBox chkActivate = null;

	private JButton btnCheckIn = null;

	private JButton btnRevertActivity = null;

	private JButton btnRevertResources = null;

	private JButton btnClose = null;

	private JButton btnDeleteActivity = null;

	private JButton btnHelpButton;

	/**
	 * Set from the first software component's getDevConfigName. It becomes the String user object
	 * of the root, which the renderer uses to pick the root icon.
	 */
	private String rootText = "";

	/**
	 * Loaded once in initData. Each entry becomes a software-component node whose activities
	 * become child nodes.
	 */
	List<ActivitiesOfSC> scList = null;

	/**
	 * Node-kind codes. valueChanged stores the kind of the first selected node here and compares
	 * every later node against it to detect mixed selections.
	 */
	private final int ROOT_NODE = 0;

	private final int SOFTWARE_COMPONENT_NODE = 1;

	private final int EMPTY_ACTIVITY_NODE = 2;

	private final int NOT_EMPTY_ACTIVITY_NODE = 3;

	private final int LEAF_NODE_FILE = 4;

	private final int LEAF_NODE_FOLDER = 5;

	private final int LEAF_NODE_PROJECT = 6;

	private List<String> fileBrowserRefreshList = new ArrayList<String>();

	/**
	 * ResourceInfo objects of files touched by Revert Activity or Revert Resources, filled by
	 * setRefreshList over the life of the dialog.
	 */
	private List<ResourceInfo> fileHolderRevertRefreshList = new ArrayList<ResourceInfo>();

	/**
	 * ResourceInfo objects of files touched by a check-in, filled by setRefreshList.
	 */
	private List<ResourceInfo> fileHolderCheckinRefreshList = new ArrayList<ResourceInfo>();

	private boolean isRootNodeAddedForRefresh = false;

	/**
	 * Every resource whose state setRefreshList or addSubFilesToFileBrowserAndHolderRefreshList
	 * recorded, across all operations run in this dialog.
	 */
	private List<ResourceInfo> fileBrowserRefreshInfoList = new ArrayList<ResourceInfo>();

	/**
	 * Paths of projects that a revert moved from CheckedOutForCreate to Local. Created folders and
	 * files under such a project become Local instead of SharedLocal during Revert Activity, but
	 * only if the project node was processed earlier.
	 */
	private List<String> localProjectsList = new ArrayList<String>();

	/**
	 * Paths of folders and files that were in CheckedOutForDelete when their activity was checked
	 * in.
	 */
	private List<String> deletedResourceList = new ArrayList<String>();

	/**
	 * Operation codes passed to setRefreshList to choose which state transitions apply.
	 */
	private final int ACTIVITY_CHECKIN = 1;

	private final int ACTIVITY_REVERT = 2;

	private final int RESOURCE_REVERT = 3;

	/**
	 * Data must be loaded before layout, because layoutDialogObjects builds its nodes from scList.
	 * If loading fails, the constructor throws LHException.
	 */
	public ShowSCOpenActivities(JFrame parentFrame) {
		super(parentFrame, "", true, Workbench.getLocalizer());
		initData();
		layoutDialogObjects();
	}

	private void initData() {
		setTitle(this.localizer.getLabel("XFLD_OPEN_ACTIVITIES"));
		setResizable(false);

		try {
			// Any failure is rethrown as LHException carrying only the message, so the dialog is
			// never built without data.
			scList = ContentCatalogUtilities.GetAllOpenActivities(HostConnection.getServiceConnection(), "OpenActivitiesForUser");
		} catch (Exception e) {
			throw new LHException(e.getMessage());
		}
	}

	private void layoutDialogObjects() {
		createNodes();
		tree = new WorkbenchTree(top);
		((DefaultTreeModel)tree.getModel()).setAsksAllowsChildren(true);
		tree.addTreeWillExpandListener(this);
		tree.addTreeSelectionListener(this);
		tree.addMouseListener(this);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Expands every software-component node so its activities are visible at once. The null
		// check covers an empty server list. These expansions also call treeWillExpand, which only
		// acts on activity nodes.
		for (int i = 0; top != null && i < top.getChildCount(); i++) {
			tree.expandPath(new TreePath(((DefaultMutableTreeNode)top.getChildAt(i)).getPath()));
		}
		ActivitiesTreeCellRenderer renderer = new ActivitiesTreeCellRenderer();
		tree.setCellRenderer(renderer);

		WorkbenchScrollPane treeScrollPane = new WorkbenchScrollPane(tree);

		treeScrollPane.setPreferredSize(new Dimension(790, 590));

		GridBagConstraints c = new GridBagConstraints();
		this.getContentPane().setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		this.getContentPane().add(treeScrollPane, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		// The button panel is created here, after the selection listener was added but before
		// setSelectionRow. valueChanged reads every button field, so selecting a row any earlier
		// would hit null buttons.
		this.getContentPane().add(getButtonPanel(), c);
		this.getRootPane().setDefaultButton(this.btnClose);
		// Selecting the root row fires valueChanged, so the dialog opens with every action button
		// and the checkbox disabled.
		tree.setSelectionRow(0);
		this.pack();
	}

	/**
	 * Keeps a multi-selection limited to resource nodes of one activity. Clicking the root, a
	 * component or an activity replaces the selection with that node alone. Clicking a resource
	 * leaf replaces the selection when the first selected path is not a resource, or belongs to an
	 * activity with a different GUID. Otherwise the tree's own multi-selection is kept. For
	 * example, with file a of activity X selected, adding file c of activity Y leaves only c
	 * selected.
	 */
	public void mouseClicked(MouseEvent me) {
		TreePath path = tree.getPathForLocation(me.getX(), me.getY());
		if (path != null) {
			Object eachObject = path.getLastPathComponent();
			if (eachObject != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
				if (node == null)
					return;

				if (node.isRoot()) {
					tree.setSelectionPath(path);

				} else if (node.getUserObject() instanceof ActivitiesOfSC) {
					tree.setSelectionPath(path);

				} else if (node.getUserObject() instanceof ActivityInfo) {
					tree.setSelectionPath(path);

				} else if (node.isLeaf()) {
					// The first path of the current selection is the reference that the clicked
					// resource is compared against.
					TreePath objects[] = tree.getSelectionPaths();
					if (objects != null && objects.length > 0) {
						Object firstObj = objects[0].getLastPathComponent();
						if (eachObject != null) {
							DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode)firstObj;
							if (tempNode.isRoot() || tempNode.getUserObject() instanceof ActivitiesOfSC
									|| tempNode.getUserObject() instanceof ActivityInfo) {
								tree.setSelectionPath(path);
								return;
							}
							if (node.isLeaf()) {
								DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode)node.getParent();
								// A resource leaf's parent is always an activity node, so both
								// parents are cast to ActivityInfo for the GUID comparison.
								ActivityInfo nodeActivityInfo = (ActivityInfo)nodeParent.getUserObject();
								DefaultMutableTreeNode tempNodeParent = (DefaultMutableTreeNode)tempNode.getParent();
								ActivityInfo tempNodeActivityInfo = (ActivityInfo)tempNodeParent.getUserObject();
								if (!nodeActivityInfo.getActivityGuid().equals(tempNodeActivityInfo.getActivityGuid())) {
									tree.setSelectionPath(path);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets which buttons are enabled from the current selection. The first node's kind goes into
	 * nodeSelectedType. A later node of another kind sets disableAll and stops the loop. Project
	 * and folder leaves are accepted only as the first node. So two files enable Revert Resources,
	 * while a file plus a folder, or two folders, disable every action.
	 */
	public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
		TreePath objects[] = tree.getSelectionPaths();
		// A value of -1 means no node has been classified yet, so the first node always passes its
		// kind check.
		int nodeSelectedType = -1;
		boolean disableAll = false;
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				Object eachObject = objects[i].getLastPathComponent();
				if (eachObject != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
					if (node == null)
						return;
					if (node.isRoot()) {
						if (nodeSelectedType == -1 || nodeSelectedType == ROOT_NODE) // if select any node
						{
							btnCheckIn.setEnabled(false);
							btnDeleteActivity.setEnabled(false);
							btnRevertActivity.setEnabled(false);
							btnRevertResources.setEnabled(false);
							chkActivate.setSelected(false);
							chkActivate.setEnabled(false);
							nodeSelectedType = ROOT_NODE;
						} else {
							disableAll = true;
							break;
						}
					} else if (node.getUserObject() instanceof ActivitiesOfSC) {
						if (nodeSelectedType == -1 || nodeSelectedType == SOFTWARE_COMPONENT_NODE) {
							btnCheckIn.setEnabled(false);
							btnDeleteActivity.setEnabled(false);
							btnRevertActivity.setEnabled(false);
							btnRevertResources.setEnabled(false);
							chkActivate.setSelected(false);
							chkActivate.setEnabled(false);
							nodeSelectedType = SOFTWARE_COMPONENT_NODE;
						} else {
							disableAll = true;
							break;
						}
					} else if (node.getUserObject() instanceof ActivityInfo) {
						ActivityInfo info = (ActivityInfo)node.getUserObject();
						// A leaf activity is either empty or not expanded yet, and isEmpty tells
						// them apart. An empty activity enables only Delete Activity. A non-empty
						// one enables Check In, Activate and Revert Activity. Empty and non-empty
						// activities selected together differ in code and disable everything.
						if (node.isLeaf()) {
							if (nodeSelectedType == -1 || nodeSelectedType == (info.isEmpty() ? EMPTY_ACTIVITY_NODE : NOT_EMPTY_ACTIVITY_NODE)) // if leaf node &&  empty 
							{
								if (info.isEmpty()) {
									btnCheckIn.setEnabled(false);
									chkActivate.setSelected(false);
									chkActivate.setEnabled(false);
									btnRevertActivity.setEnabled(false);
									btnDeleteActivity.setEnabled(true);
								} else {
									btnCheckIn.setEnabled(true);
									chkActivate.setEnabled(true);
									btnRevertActivity.setEnabled(true);
									btnDeleteActivity.setEnabled(false);
								}
								btnRevertResources.setEnabled(false);
								nodeSelectedType = info.isEmpty() ? EMPTY_ACTIVITY_NODE : NOT_EMPTY_ACTIVITY_NODE;
							} else {
								disableAll = true;
								break;
							}
						} else //if not leaf node i.e. no empty
						{
							// An expanded activity with children counts as
							// NOT_EMPTY_ACTIVITY_NODE, so it combines with unexpanded non-empty
							// activities for a batch check-in or revert.
							if (nodeSelectedType == -1 || nodeSelectedType == NOT_EMPTY_ACTIVITY_NODE) {
								btnCheckIn.setEnabled(true);
								btnDeleteActivity.setEnabled(false);
								btnRevertActivity.setEnabled(true);
								btnRevertResources.setEnabled(false);
								chkActivate.setEnabled(true);
								nodeSelectedType = NOT_EMPTY_ACTIVITY_NODE;
							} else {
								disableAll = true;
								break;
							}
						}

					} else if (node.isLeaf()) {
						// Any remaining leaf is a resource node created by treeWillExpand, so its
						// user object is a ResourceInfo.
						String resourcePath = ((ResourceInfo)node.getUserObject()).getFilePath();
						// A path counts as a file when FileConstants.getExtension returns non-null
						// and it is not a project with part delimiters. Anything else is a project
						// or a folder.
						if (FileConstants.getExtension(resourcePath) != null
								&& !FileConstants.isProjectWithPartDelimiters(resourcePath)) // if file
						{
							if (nodeSelectedType == -1 || nodeSelectedType == LEAF_NODE_FILE) {
								btnCheckIn.setEnabled(false);
								btnDeleteActivity.setEnabled(false);
								btnRevertActivity.setEnabled(false);
								btnRevertResources.setEnabled(true);
								chkActivate.setSelected(false);
								chkActivate.setEnabled(false);
								nodeSelectedType = LEAF_NODE_FILE;
							} else {
								disableAll = true;
								break;
							}
						} else {
							// A path with no slash is a project name, and a path with a slash is a
							// folder.
							int idx = resourcePath.indexOf("/"); // check if folder or project
							if (idx == -1) { // proj
								if (nodeSelectedType == -1) {
									btnCheckIn.setEnabled(false);
									btnDeleteActivity.setEnabled(false);
									btnRevertActivity.setEnabled(false);
									btnRevertResources.setEnabled(true);
									chkActivate.setSelected(false);
									chkActivate.setEnabled(false);
									nodeSelectedType = LEAF_NODE_PROJECT;
								} else {
									disableAll = true;
									break;
								}
							} else {//folder
								if (nodeSelectedType == -1) {
									btnCheckIn.setEnabled(false);
									btnDeleteActivity.setEnabled(false);
									btnRevertActivity.setEnabled(false);
									btnRevertResources.setEnabled(true);
									chkActivate.setSelected(false);
									chkActivate.setEnabled(false);
									nodeSelectedType = LEAF_NODE_FOLDER;
								} else {
									disableAll = true;
									break;
								}
							}
						}
					}
					// Close and Help stay usable for every classified node, whatever the
					// selection.
					btnClose.setEnabled(true);
					btnHelpButton.setEnabled(true);
				}
			}
		}
		// A mixed selection leaves only Close and Help enabled, and clears the Activate checkbox.
		if (disableAll) {
			btnCheckIn.setEnabled(false);
			btnDeleteActivity.setEnabled(false);
			btnRevertActivity.setEnabled(false);
			btnRevertResources.setEnabled(false);
			chkActivate.setSelected(false);
			chkActivate.setEnabled(false);
			btnClose.setEnabled(true);
			btnHelpButton.setEnabled(true);
		}
	}

	/**
	 * Focus traversal and mnemonics are set up just before the dialog becomes visible. As a modal
	 * dialog, super.show() returns only once it is closed.
	 */
	public void show() {
		WorkbenchUtils.setupFocusables(this);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this, false);
		super.show();
	}

	/**
	 * Creates all six buttons and the Activate checkbox, and registers this dialog as listener of
	 * each button. The panel lays them out right-aligned in a FlowLayout.
	 */
	private Component getButtonPanel() {
		btnCheckIn = new JButton(localizer.getLabel("XBUT_CHECKIN"));
		btnRevertActivity = new JButton(localizer.getLabel("XBUT_REVERT_ACTIVITY"));
		btnRevertResources = new JButton(localizer.getLabel("XBUT_REVERT_RESOURCES"));
		btnDeleteActivity = new JButton(localizer.getLabel("XBUT_DELETE_ACTIVITY"));
		btnClose = new JButton(localizer.getLabel("XBUT_CLOSE"));
		btnHelpButton = new JButton(localizer.getLabel("XBUT_HELP"));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		Dimension dButton = new Dimension(80, 24);
		btnCheckIn.setSize(dButton);
		btnClose.setSize(dButton);
		btnDeleteActivity.setSize(dButton);
		btnRevertActivity.setSize(dButton);
		btnRevertResources.setSize(dButton);
		btnHelpButton.setSize(dButton);

		btnCheckIn.setMinimumSize(dButton);
		btnClose.setMinimumSize(dButton);
		btnRevertActivity.setMinimumSize(dButton);
		btnDeleteActivity.setMinimumSize(dButton);
		btnRevertResources.setMinimumSize(dButton);
		btnHelpButton.setMinimumSize(dButton);

		chkActivate = new WorkbenchCheckBox(localizer.getLabel("XBUT_ACTIVATE"));

		// The checkbox only appears when activation is part of the view. valueChanged still
		// updates it when it is hidden, and processCheckin still sends its value.
		if (Workbench.isActivationViewRequired()) {
			chkActivate.setSize(dButton);
			chkActivate.setMinimumSize(dButton);
			buttonPanel.add(chkActivate);
		}

		buttonPanel.add(btnCheckIn);
		btnCheckIn.addActionListener(this);

		buttonPanel.add(btnRevertActivity);
		btnRevertActivity.addActionListener(this);

		buttonPanel.add(btnRevertResources);
		btnRevertResources.addActionListener(this);

		buttonPanel.add(btnDeleteActivity);
		btnDeleteActivity.addActionListener(this);

		buttonPanel.add(btnClose);
		btnClose.addActionListener(this);

		buttonPanel.add(btnHelpButton);
		btnHelpButton.addActionListener(this);
		return buttonPanel;
	}

	/**
	 * Runs one button's action with the hourglass on. The finally block turns the hourglass off
	 * even when an action throws. Both revert buttons first ask for OK/Cancel confirmation, and
	 * the revert methods then ask a second Yes/No question through askForDropAndRecreate.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		try {
			GUIUtils.turnOnHourglassForDialog(this);
			if (actionEvent.getSource() == btnCheckIn) {
				processCheckin();
			} else if (actionEvent.getSource() == btnRevertActivity) {
				String msg = Workbench.getLocalizer().getMessage("REVERT_MESSAGE") + "\n\n"
						+ Workbench.getLocalizer().getMessage("REVERT_CONFIRMATION");
				// Only OK_OPTION goes on to the revert. Cancel or closing the prompt does nothing.
				int confirm = CustomOptionPaneBuilder.showDialog(this, msg,
						(Workbench.getLocalizer().getLabel("XTIT_REVERT_CHANGES")), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE, JOptionPane.YES_OPTION, Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
				if (confirm == JOptionPane.OK_OPTION) {
					processRevertActivity();
				}
			} else if (actionEvent.getSource() == btnRevertResources) {
				String msg = Workbench.getLocalizer().getMessage("REVERT_MESSAGE") + "\n\n"
						+ Workbench.getLocalizer().getMessage("REVERT_CONFIRMATION");
				int confirm = CustomOptionPaneBuilder.showDialog(this, msg,
						(Workbench.getLocalizer().getLabel("XTIT_REVERT_CHANGES")), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE, JOptionPane.YES_OPTION, Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
				if (confirm == JOptionPane.OK_OPTION) {
					processRevertResources();
				}
			} else if (actionEvent.getSource() == btnDeleteActivity) {
				processDeleteActivity();
			} else if (actionEvent.getSource() == btnClose) {
				processClose();
			} else if (actionEvent.getSource() == btnHelpButton) {
				// Help is shown only when a service connection exists.
				if (HostConnection.getServiceConnection() != null)
					HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_xmii_appl_help_content_mgmt");
			}
		} finally {
			GUIUtils.turnOffHourglassForDialog(this);
		}
	}

	/**
	 * Checks in each selected activity on its own. It loads the activity's resources, offers to
	 * save unsaved open files, then calls the server with the Activate flag. A failure shows an
	 * error and moves on to the next activity. Selected nodes that are not activities are ignored.
	 */
	private void processCheckin() {
		TreePath objects[] = tree.getSelectionPaths();
		ArrayList<DefaultMutableTreeNode> toBeRemovedNodes = new ArrayList<DefaultMutableTreeNode>();

		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				String message = null;
				Object eachObject = objects[i].getLastPathComponent();
				if (eachObject != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
					if (node == null)
						return;
					if (node.getUserObject() instanceof ActivityInfo) {
						try {
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
							// Loads the resource children if none are loaded yet, so that
							// checkSaveOnFiles and setRefreshList see the files.
							treeWillExpand(new TreeExpansionEvent(tree, new TreePath(node.getPath())));
							// treeWillExpand turns the hourglass off when it finishes, so it is
							// turned back on for the server call.
							GUIUtils.turnOnHourglassForDialog(this);
							ActivitiesOfSC scInfo = (ActivitiesOfSC)parent.getUserObject();
							String scName = scInfo.getScName();
							String scVendor = scInfo.getScVendor();

							boolean isOKClicked = false;
							try {
								// Any failure while saving becomes an LHException. The outer catch
								// shows it and skips the check-in of this activity.
								isOKClicked = checkSaveOnFiles(node);
							} catch (Throwable e) {
								isOKClicked = false;
								throw new LHException(Workbench.getLocalizer().getError("ERROR_ON_SAVE",
										e.getLocalizedMessage()));
							}
							if (isOKClicked) {
								message = ContentCatalogUtilities.checkinActivity(((ActivityInfo)node.getUserObject()).getActivityGuid(), scName,
										scVendor, String.valueOf(chkActivate.isSelected()));
								if (!StringUtil.isNullOrEmpty(message))
									WorkbenchOptionPane.showMessageDialog(this, message);

								// Runs before the node leaves the tree, because it walks the
								// node's resource children.
								setRefreshList(node, ACTIVITY_CHECKIN, fileHolderCheckinRefreshList);
								toBeRemovedNodes.add(node);
							}
						} catch (Exception e) {
							WorkbenchOptionPane.showErrorDialog(this, e.getMessage());
						}
					}
				}
			}
			// Activities are removed only after every selected one has been processed. Each
			// removal may mark the component node's activity empty and resets the selection to the
			// root.
			if (toBeRemovedNodes.size() > 0)
				removeNodesFromTree(toBeRemovedNodes);
		}
	}

	/**
	 * Collects open files among the activity's file children that are loaded, changed and
	 * writable. Each file is looked up first by full path, then by file name. With none found it
	 * returns true without a prompt. Otherwise it shows a save dialog: OK saves the handles the
	 * user left selected and returns true, and cancel returns false. For example, with X/a.txt
	 * unchanged and X/b.txt edited, only b.txt is listed.
	 */
	private boolean checkSaveOnFiles(DefaultMutableTreeNode node) throws Throwable {
		Collection<AbstractFileInfo> checkSaveSet = new HashSet<AbstractFileInfo>();
		boolean isOKClicked = false;
		if (node.getUserObject() instanceof ActivityInfo) {
			if (!node.isLeaf()) {
				int nChild = node.getChildCount(); // for each files under activity
				for (int j = 0; j < nChild; j++) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(j);
					if (childNode.getUserObject() instanceof ResourceInfo) {
						String resourcePath = ((ResourceInfo)childNode.getUserObject()).getFilePath();
						if (FileConstants.getExtension(resourcePath) != null
								&& !FileConstants.isProjectWithPartDelimiters(resourcePath)) // if file
						{
							AbstractFileInfo loadedFile = FileHolder.getInstance().getFile(resourcePath);
							if (loadedFile == null) {
								// Falls back to the bare file name when FileHolder has no entry
								// under the full path.
								loadedFile = FileHolder.getInstance().getFile(FileConstants.getFileName(resourcePath));
							}
							if (loadedFile != null && loadedFile.isLoaded() && loadedFile.hasChanges() && !loadedFile.isReadOnly()) {
								checkSaveSet.add(loadedFile);
							}
						}
					}
				}
			}
		}
		if (checkSaveSet == null || checkSaveSet.size() == 0) {
			isOKClicked = true;
		} else {
			BatchFilesDialog dialog = new BatchFilesDialog(Workbench.getLocalizer().getLabel("XTIT_SAVE_AND_CHECKIN"), Workbench.getLocalizer()
					.getMessage("XMSG_CHECKIN_CHECKSAVE_CONFIRM"), checkSaveSet.toArray(new WorkbenchHandle[checkSaveSet.size()]),
					BatchFilesPanel.SAVE);

			// wasOKPressed and getSelectedHandles are read after show returns.
			dialog.show();

			if (dialog.wasOKPressed()) {
				isOKClicked = true;
				// Only the handles the user left selected are saved. Check-in still goes ahead for
				// the rest with their unsaved edits.
				for (Iterator i = dialog.getSelectedHandles().iterator(); i.hasNext();) {
					AbstractFileInfo file = (AbstractFileInfo)i.next();

					file.save();
				}
			}
		}

		return isOKClicked;
	}

	/**
	 * Reverts each selected activity with its own Yes/No confirmation. It loads the resources
	 * first so setRefreshList can record their new states, then marks the activity empty. After
	 * the loop, the children of every reverted activity are removed, so each stays as an empty
	 * leaf that can then be deleted.
	 */
	private void processRevertActivity() {
		TreePath objects[] = tree.getSelectionPaths();
		ArrayList<DefaultMutableTreeNode> childrenToBeRemovedFromNodes = new ArrayList<DefaultMutableTreeNode>();
		String message = null;
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				Object eachObject = objects[i].getLastPathComponent();
				if (eachObject != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
					if (node == null)
						return;
					if (node.getUserObject() instanceof ActivityInfo) {
						ActivityInfo info = (ActivityInfo)node.getUserObject();
						try {
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
							treeWillExpand(new TreeExpansionEvent(tree, new TreePath(node.getPath())));
							GUIUtils.turnOnHourglassForDialog(this);
							ActivitiesOfSC scInfo = (ActivitiesOfSC)parent.getUserObject();
							String scName = scInfo.getScName();
							String scVendor = scInfo.getScVendor();
							// The confirmation is asked separately for each selected activity,
							// after the OK/Cancel prompt in actionPerformed.
							int result = askForDropAndRecreate();
							if (result == JOptionPane.YES_OPTION) {
								message = ContentCatalogUtilities.revertActivity(((ActivityInfo)node.getUserObject()).getActivityGuid(), scName,
										scVendor);
								setRefreshList(node, ACTIVITY_REVERT, fileHolderRevertRefreshList);
								childrenToBeRemovedFromNodes.add(node);
								if (!StringUtil.isNullOrEmpty(message))
									WorkbenchOptionPane.showMessageDialog(this, message);
								// Marking it empty makes valueChanged treat the node as
								// EMPTY_ACTIVITY_NODE, which enables Delete Activity.
								info.setEmpty(true);
							}
						} catch (Exception e) {
							WorkbenchOptionPane.showErrorDialog(this, e.getMessage());
						}
					}
				}
			}
			if (childrenToBeRemovedFromNodes.size() > 0)
				removeChildrenFromNode(childrenToBeRemovedFromNodes);
		}
	}

	/**
	 * Groups the selected resource nodes by software component and activity into new
	 * ActivitiesOfSC and ActivityInfo objects. It builds one XML request, asks once for
	 * confirmation and sends it. Only then are the states recorded and the nodes removed. For
	 * example, files a and b of activity X in component S give one SoftwareComponent element
	 * holding one Activity with two Files elements.
	 */
	private void processRevertResources() {
		ArrayList<ActivitiesOfSC> softwareComponentList = new ArrayList<ActivitiesOfSC>();
		ArrayList<DefaultMutableTreeNode> toBeRemovedNodes = new ArrayList<DefaultMutableTreeNode>();
		ArrayList<DefaultMutableTreeNode> toBeRefreshedNodes = new ArrayList<DefaultMutableTreeNode>();
		String message = null;

		TreePath objects[] = tree.getSelectionPaths();
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				Object eachObject = objects[i].getLastPathComponent();
				if (eachObject != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
					if (node == null)
						return;

					if (node.getUserObject() instanceof ResourceInfo) {
						// A resource's parent is its activity node, and its grandparent is the
						// software-component node.
						DefaultMutableTreeNode grandParent = (DefaultMutableTreeNode)node.getParent().getParent();
						ActivitiesOfSC scInfo = (ActivitiesOfSC)grandParent.getUserObject();
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
						ActivityInfo activitiesInfo = (ActivityInfo)parent.getUserObject();
						// The lookup relies on the equals of ActivitiesOfSC and ActivityInfo to
						// match the tree's objects against the grouped copies.
						int index = softwareComponentList.indexOf(scInfo);
						if (index != -1) { // if current SC alreay there in the list., amend its activity list to get this activity information
							scInfo = softwareComponentList.get(index);
							List<ActivityInfo> activityInfoList = scInfo.getActivityInfoList();
							if (activityInfoList != null) {
								int acIndex = activityInfoList.indexOf(activitiesInfo);
								if (acIndex != -1) { // if current activity info already there in the list., amend its activity list to get this resource information
									activitiesInfo = activityInfoList.get(acIndex);
									List<ResourceInfo> resourceInfoList = activitiesInfo.getResourceInfoList();
									if (resourceInfoList != null) {
										resourceInfoList.add((ResourceInfo)node.getUserObject());
									} else {
										resourceInfoList = new ArrayList<ResourceInfo>();
										resourceInfoList.add((ResourceInfo)node.getUserObject());
									}
									activitiesInfo.setResourceInfoList(resourceInfoList);
								} else {
									List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();
									resourceInfoList.add((ResourceInfo)node.getUserObject());
									// A new ActivityInfo holds only the selected resources, so the
									// request does not carry the tree object's full resource list.
									activitiesInfo = new ActivityInfo(activitiesInfo.getActivityGuid(), activitiesInfo.getActivityDisplayName());
									activitiesInfo.setResourceInfoList(resourceInfoList);
									activityInfoList.add(activitiesInfo);
								}
							} else { // activityInfoList is null
								activitiesInfo = new ActivityInfo(activitiesInfo.getActivityGuid(), activitiesInfo.getActivityDisplayName());
								List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();
								resourceInfoList.add((ResourceInfo)node.getUserObject());
								activitiesInfo.setResourceInfoList(resourceInfoList);
								activityInfoList = new ArrayList<ActivityInfo>();
								activityInfoList.add(activitiesInfo);
								scInfo.setActivityInfoList(activityInfoList);
							}
						} else { // create the SC info object from scratch
							// First resource of a new component. The component, the activity and a
							// one-element resource list are all built from scratch.
							activitiesInfo = new ActivityInfo(activitiesInfo.getActivityGuid(), activitiesInfo.getActivityDisplayName());
							List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();
							resourceInfoList.add((ResourceInfo)node.getUserObject());
							activitiesInfo.setResourceInfoList(resourceInfoList);
							List<ActivityInfo> activityInfoList = new ArrayList<ActivityInfo>();
							activityInfoList.add(activitiesInfo);
							scInfo = new ActivitiesOfSC(scInfo.getScName(), scInfo.getScVendor(), activityInfoList);
							softwareComponentList.add(scInfo);
						}
						// The same node goes into both lists. Refresh recording must happen before
						// removal, because setRefreshList reads the node's parent and siblings.
						toBeRefreshedNodes.add(node);
						toBeRemovedNodes.add(node);
					}
				}
			}
		}
		// Nothing is sent when no resource node was selected.
		if (softwareComponentList.size() > 0) {
			try {
				// The XML is built before the confirmation, but it is only sent if the user
				// chooses YES_OPTION.
				Document docXML = createRevertResourcesXML(softwareComponentList);
				int result = askForDropAndRecreate();
				// Only YES_OPTION goes on. The tree and the refresh lists are left unchanged when
				// the user declines.
				if (result == JOptionPane.YES_OPTION) {
					message = ContentCatalogUtilities.revertResources(XMLHandler.outputXMLDoc(docXML));
					if (!StringUtil.isNullOrEmpty(message))
						WorkbenchOptionPane.showMessageDialog(this, message);
					int nSize = toBeRefreshedNodes.size();
					for (int i = 0; i < nSize; i++) {
						setRefreshList(toBeRefreshedNodes.get(i), RESOURCE_REVERT, fileHolderRevertRefreshList);
					}
					removeNodesFromTree(toBeRemovedNodes);
				}
			} catch (Exception e) {
				WorkbenchOptionPane.showErrorDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Deletes each selected activity on the server with no extra confirmation. Each failure shows
	 * an error, and only the activities that succeeded are removed from the tree.
	 */
	private void processDeleteActivity() {
		TreePath objects[] = tree.getSelectionPaths();
		ArrayList<DefaultMutableTreeNode> toBeRemovedNodes = new ArrayList<DefaultMutableTreeNode>();
		String message = null;
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				Object eachObject = objects[i].getLastPathComponent();
				if (eachObject != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
					if (node == null)
						return;
					if (node.getUserObject() instanceof ActivityInfo) {
						try {
							DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
							ActivitiesOfSC scInfo = (ActivitiesOfSC)parent.getUserObject();
							String scName = scInfo.getScName();
							String scVendor = scInfo.getScVendor();
							message = ContentCatalogUtilities.deleteActivity(((ActivityInfo)node.getUserObject()).getActivityGuid(), scName, scVendor);
							toBeRemovedNodes.add(node);
							if (!StringUtil.isNullOrEmpty(message))
								WorkbenchOptionPane.showMessageDialog(this, message);
						} catch (Exception e) {
							WorkbenchOptionPane.showErrorDialog(this, e.getMessage());
						}
					}
				}
			}
			if (toBeRemovedNodes.size() > 0)
				removeNodesFromTree(toBeRemovedNodes);
		}
	}

	/**
	 * Disposing closes the modal dialog. The refresh lists stay readable through the getters.
	 */
	private void processClose() {
		this.dispose();
	}

	// Method for Create XML for revert resources
	private Document createRevertResourcesXML(List<ActivitiesOfSC> revertResourceList) {
		// Builds Activities > SoftwareComponent (SoftwareComponentName,
		// SoftwareComponentVendorName, Activity*) > Activity (ActivityGUID, ActivityDisplayName,
		// Files*), with one Files element holding one Path per resource.
		Document doc = XMLHandler.createDocument();

		Element rootElement = doc.createElement("Activities");
		doc.appendChild(rootElement);
		for (int i = 0; i < revertResourceList.size(); i++) {
			ActivitiesOfSC info = revertResourceList.get(i);
			Element scelem = doc.createElement("SoftwareComponent");
			Element scNameChild = doc.createElement("SoftwareComponentName");
			scNameChild.appendChild(doc.createTextNode(info.getScName()));
			scelem.appendChild(scNameChild);
			Element scVendorChild = doc.createElement("SoftwareComponentVendorName");
			scVendorChild.appendChild(doc.createTextNode(info.getScVendor()));
			scelem.appendChild(scVendorChild);

			List<ActivityInfo> activityInfoList = info.getActivityInfoList();
			// processRevertResources always sets the activity and resource lists on its grouped
			// objects, so both are non-null here.
			for (int p = 0; p < activityInfoList.size(); p++) {
				Element em = doc.createElement("Activity");
				ActivityInfo activityInfo = activityInfoList.get(p);
				Element emIDChild = doc.createElement("ActivityGUID");
				emIDChild.appendChild(doc.createTextNode(activityInfo.getActivityGuid()));
				em.appendChild(emIDChild);

				Element nameChild = doc.createElement("ActivityDisplayName");
				nameChild.appendChild(doc.createTextNode(activityInfo.getActivityDisplayName()));
				em.appendChild(nameChild);

				List<ResourceInfo> resourceInfoList = activityInfo.getResourceInfoList();
				for (int j = 0; j < resourceInfoList.size(); j++) {
					ResourceInfo resourceInfo = resourceInfoList.get(j);
					Element emChild = doc.createElement("Files");
					Element pathChild = doc.createElement("Path");
					pathChild.appendChild(doc.createTextNode(resourceInfo.getFilePath()));
					emChild.appendChild(pathChild);
					em.appendChild(emChild);
				}
				scelem.appendChild(em);
			}
			rootElement.appendChild(scelem);
		}
		return doc;
	}

	/**
	 * Removes each node from the model. For a resource node, it first removes the siblings under
	 * the same activity that lie inside its path, as chosen by getAffectedSiblingNodesInActivity.
	 * An activity left with no children is marked empty and made a leaf. Each pass clears Activate
	 * and selects the root again, which makes valueChanged disable the actions.
	 */
	private void removeNodesFromTree(ArrayList<DefaultMutableTreeNode> toBeRemovedNodes) {
		DefaultMutableTreeNode node;
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		int nSize = toBeRemovedNodes.size();
		for (int i = 0; i < nSize; i++) {
			node = toBeRemovedNodes.get(i);
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
			if (node != null && node.getUserObject() instanceof ResourceInfo) {
				// The trailing slash makes "P/A" match "P/A/x" but not "P/AB/x".
				String nodeLocalPath = ((ResourceInfo)node.getUserObject()).getFilePath() + "/";
				parentNode = (DefaultMutableTreeNode)node.getParent();
				//remove the subprojects too.
				ArrayList<DefaultMutableTreeNode> siblingNodesToBeRemoved = getAffectedSiblingNodesInActivity(parentNode, nodeLocalPath);
				if (siblingNodesToBeRemoved.size() > 0) {
					int nNode = siblingNodesToBeRemoved.size();
					for (int k = 0; k < nNode; k++) {
						model.removeNodeFromParent(siblingNodesToBeRemoved.get(k));
					}
				}
			}
			model.removeNodeFromParent(node);
			// An activity that loses its last resource becomes an empty leaf. nodeChanged makes
			// the tree redraw it with the new state.
			if (parentNode != null && parentNode.getChildCount() == 0 && parentNode.getUserObject() instanceof ActivityInfo) {
				((ActivityInfo)parentNode.getUserObject()).setEmpty(true);
				parentNode.setAllowsChildren(false);
				model.nodeChanged(parentNode);
			}
			chkActivate.setSelected(false);
			tree.setSelectionRow(0);
		}
	}

	/**
	 * Clears every child of each reverted activity node, then forbids children so the model shows
	 * the node as a leaf.
	 */
	private void removeChildrenFromNode(ArrayList<DefaultMutableTreeNode> childrenToBeRemovedFromNodes) {
		DefaultMutableTreeNode node;
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		int nChild, j;
		int nSize = childrenToBeRemovedFromNodes.size();
		for (int i = 0; i < nSize; i++) {
			node = childrenToBeRemovedFromNodes.get(i);
			nChild = node.getChildCount();
			for (j = 0; j < nChild; j++) {
				// Index 0 is removed each time because every removal shifts the remaining children
				// down by one.
				model.removeNodeFromParent((DefaultMutableTreeNode)node.getChildAt(0));
			}
			node.setAllowsChildren(false);
			((DefaultTreeModel)tree.getModel()).nodeChanged(node);
			tree.setSelectionRow(0);
		}
	}

	/**
	 * Builds the root from the first component's getDevConfigName. It adds one node per software
	 * component and one child per activity. Empty activities cannot take children. Resources are
	 * not loaded here but on expansion. An empty scList leaves top null.
	 */
	private void createNodes() {
		DefaultMutableTreeNode scName = null;
		DefaultMutableTreeNode activity = null;
		int nListofActivities, i;
		int nScList = scList.size();
		for (int k = 0; k < nScList; k++) {
			ActivitiesOfSC infoActivitiesOfSC = scList.get(k);
			List<ActivityInfo> listOfActivities = infoActivitiesOfSC.getActivityInfoList();

			if (k == 0) { // creating root node
				rootText = infoActivitiesOfSC.getDevConfigName();
				top = new DefaultMutableTreeNode(rootText);
			}
			// The component node wraps a new ActivitiesOfSC built from the same name, vendor and
			// activity list as the server entry.
			scName = new DefaultMutableTreeNode(new ActivitiesOfSC(infoActivitiesOfSC.getScName(), infoActivitiesOfSC.getScVendor(),
					infoActivitiesOfSC.getActivityInfoList()));
			top.add(scName);
			nListofActivities = listOfActivities.size();
			for (i = 0; i < nListofActivities; i++) {
				ActivityInfo info = listOfActivities.get(i);
				activity = new DefaultMutableTreeNode(info);
				if (info.isEmpty()) // if node is empty  
				{
					activity.setAllowsChildren(false); // to make the leaf node appear as leaf node
				}
				scName.add(activity);
			}
		}
	}

	/**
	 * Picks a node's icon by the type of its user object. A String root gets the
	 * development-configuration icon. Components and activities get their own icons. A resource
	 * gets its file icon with source-control decoration. The leaf icon is cleared in each case.
	 */
	private final class ActivitiesTreeCellRenderer extends DefaultTreeCellRenderer {
		public ActivitiesTreeCellRenderer() {
			super();
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The superclass sets text, colors and its default icon first. updateRenderer then
			// replaces the icon.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			updateRenderer(tree, value);
			return this;
		}

		public void updateRenderer(JTree tree, Object value) {
			DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode)value;
			Object obj = renderedNode.getUserObject();
			Icon img = null;
			if (obj instanceof ActivitiesOfSC) {
				img = WorkbenchIcons.SOFTWARE_COMPONENT_ICON;
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			} else if (obj instanceof ActivityInfo) {
				img = WorkbenchIcons.OPEN_ACTIVITY_ICON;
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			} else if (obj instanceof ResourceInfo) {
				img = WorkbenchIcons.getFileIcon((ResourceInfo)obj);
				// The file icon is passed with the resource to
				// ContentManagementConstants.addSourceControlIconsForFile, and the result replaces
				// it.
				img = ContentManagementConstants.addSourceControlIconsForFile((ResourceInfo)obj, (ImageIcon)img);
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			} else if (obj instanceof String) {
				img = WorkbenchIcons.DEVELOPMENT_CONFIGURATION_ICON;
				setOpenIcon(img);
				setClosedIcon(img);
				setLeafIcon(null);
			}
			// For any other user-object type img stays null, so the node is drawn with no icon.
			setIcon(img);
		}
	}

	/**
	 * These mouse callbacks are empty. Only mouseClicked is used, to adjust the selection.
	 */
	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Among an activity's resource children, returns those whose path starts with nodeLocalPath
	 * and that are not CheckedOutForEdit. A deeper descendant is also skipped when its parent
	 * path, taken from FileConstants.getPath, matches a sibling in CheckedOutForEdit. For example,
	 * under "P/", P/F in CheckedOutForCreate is returned, and P/G in CheckedOutForEdit is not.
	 */
	private ArrayList<DefaultMutableTreeNode> getAffectedSiblingNodesInActivity(DefaultMutableTreeNode parentNode, String nodeLocalPath) {
		ArrayList<DefaultMutableTreeNode> siblingNodesToBeRemoved = new ArrayList<DefaultMutableTreeNode>();
		int nChild, j, nTotalChild, k;
		if (parentNode != null && parentNode.getUserObject() instanceof ActivityInfo) {
			nChild = parentNode.getChildCount();
			for (j = 0; j < nChild; j++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)parentNode.getChildAt(j);
				if (childNode != null && childNode.getUserObject() instanceof ResourceInfo) {
					ResourceInfo childInfo = (ResourceInfo)childNode.getUserObject();
					if (childInfo.getFilePath().startsWith(nodeLocalPath)) { // for testing is it sub proj children
						if (!"CheckedOutForEdit".equalsIgnoreCase(childInfo.getState()))
						{
							String thisNodeParentLocalPath = FileConstants.getPath(childInfo.getFilePath());
							// Direct children are added without the parent check. Only deeper
							// descendants need their parent folder's state checked.
							if (!(thisNodeParentLocalPath + "/").equals(nodeLocalPath)) // if not direct child
							{
								/* Loop Through all the immediate children of the parent Node to determine 
								 whether this child can be removed or not by checking whether the 
								 parent folder of this child is checked out for Edit or not. If checked out for edit
								 don't remove that node.
								 */
								boolean shouldBeRemoved = true;
								nTotalChild = parentNode.getChildCount();
								for (k = 0; k < nTotalChild; k++) {
									DefaultMutableTreeNode parentOfThisChild = (DefaultMutableTreeNode)parentNode.getChildAt(k);
									if (parentOfThisChild != null && parentOfThisChild.getUserObject() instanceof ResourceInfo) {
										ResourceInfo tempParentInfo = (ResourceInfo)parentOfThisChild.getUserObject();
										// The parent is matched case-insensitively against the
										// full paths of the activity's resources.
										if (thisNodeParentLocalPath.equalsIgnoreCase(tempParentInfo.getFilePath())) {//if the parent of this node
											if ("CheckedOutForEdit".equalsIgnoreCase(tempParentInfo.getState())) // if the parent is checked out for edit, this node should not be removed
											{
												shouldBeRemoved = false;
												break;
											}
										}
									}
								}
								if (!shouldBeRemoved) // continue for the next check
								{
									continue;
								}
							}
							siblingNodesToBeRemoved.add(childNode);
						}
					}
				}
			}
		}
		return siblingNodesToBeRemoved;
	}

	/**
	 * Each getter returns the live list held by the dialog, so it shows every record made up to
	 * the moment of reading.
	 */
	public List<String> getFileBrowserRefreshList() {
		return this.fileBrowserRefreshList;
	}

	public List<ResourceInfo> getFileHolderRevertRefreshList() {
		return this.fileHolderRevertRefreshList;
	}

	public List<ResourceInfo> getFileHolderCheckinRefreshList() {
		return this.fileHolderCheckinRefreshList;
	}

	public boolean isRootNodeAddedForRefresh() {
		return this.isRootNodeAddedForRefresh;
	}

	/**
	 * For an activity node, recurses into its loaded children. For a resource node, it applies the
	 * state change for the operation and the resource kind, then records the resource. It mutates
	 * the ResourceInfo objects the tree nodes hold. For example, checking in a file in
	 * CheckedOutForEdit sets it to NotCheckedOut and adds it to the browser list and the given
	 * holder list.
	 */
	private void setRefreshList(DefaultMutableTreeNode node, int operation, List<ResourceInfo> fileHolderRefreshList) {
		ResourceInfo rescInfo;
		String resourcePath;
		int nChild, j;

		if (node.getUserObject() instanceof ActivityInfo) // for auto-refresh
		{
			// An activity with no loaded children records nothing, which is why the callers call
			// treeWillExpand first.
			if (!node.isLeaf()) {
				nChild = node.getChildCount(); // for each files under activity

				for (j = 0; j < nChild; j++) {
					setRefreshList((DefaultMutableTreeNode)node.getChildAt(j), operation, fileHolderRefreshList);
				}

			}
		} else if (node.getUserObject() instanceof ResourceInfo) // for auto-refresh
		{
			rescInfo = (ResourceInfo)node.getUserObject();
			resourcePath = rescInfo.getFilePath();

			if (!rescInfo.isFile()) { // checking for project n folder of file browser refresh
				int idx = resourcePath.indexOf("/");
				if (idx == -1) { //project
					switch (operation) {
					// Checking in a project records it only from CheckedOutForEdit or
					// CheckedOutForCreate, setting it to NotCheckedOut. Other states are left
					// unchanged and unrecorded.
					case ACTIVITY_CHECKIN: {
						if ("CheckedOutForEdit".equals(rescInfo.getState())
								|| "CheckedOutForCreate".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
							fileBrowserRefreshInfoList.add(rescInfo);
						}
						break;
					}
					// A project that was only created goes back to Local and is remembered in
					// localProjectsList. The project is recorded whatever its state.
					case ACTIVITY_REVERT: {
						if ("CheckedOutForEdit".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
						} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
							rescInfo.setState("Local"); //its not local, but after revert, it should have been local
							localProjectsList.add(rescInfo.getFilePath());
						}
						fileBrowserRefreshInfoList.add(rescInfo);
						break;
					}
					// Reverting a project resource also resets its descendants under the same
					// activity. isProjectShared turns false for a project that was only created,
					// so created descendants become Local instead of SharedLocal.
					case RESOURCE_REVERT: {
						boolean isProjectShared = true;
						if ("CheckedOutForEdit".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
						} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
							rescInfo.setState("Local");
							localProjectsList.add(rescInfo.getFilePath());
							isProjectShared = false;
						}
						fileBrowserRefreshInfoList.add(rescInfo);

						ArrayList<DefaultMutableTreeNode> affectedSiblingNodes = getAffectedSiblingNodesInActivity(
								(DefaultMutableTreeNode)node.getParent(), resourcePath + "/");
						addSubFilesToFileBrowserAndHolderRefreshList(affectedSiblingNodes, fileHolderRefreshList, isProjectShared);
						break;
					}
					}
				} else { // folder 
					switch (operation) {
					// Checking in a folder records delete-checked-out folders in
					// deletedResourceList instead of the browser list.
					case ACTIVITY_CHECKIN: {
						if ("CheckedOutForEdit".equals(rescInfo.getState())
								|| "CheckedOutForCreate".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
							fileBrowserRefreshInfoList.add(rescInfo);
						} else if ("CheckedOutForDelete".equals(rescInfo.getState())) {
							deletedResourceList.add(rescInfo.getFilePath());
						}
						break;
					}
					case ACTIVITY_REVERT: {
						if ("CheckedOutForEdit".equals(rescInfo.getState())
								|| "CheckedOutForDelete".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
						} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
							// A created folder becomes Local when its project was reverted to
							// Local earlier in this dialog, and SharedLocal otherwise.
							if (localProjectsList.contains(FileConstants.getProjectName(rescInfo.getFilePath()))) {
								rescInfo.setState("Local");
							} else {
								rescInfo.setState("SharedLocal");
							}
						}
						fileBrowserRefreshInfoList.add(rescInfo);
						break;
					}
					case RESOURCE_REVERT: {
						if ("CheckedOutForEdit".equals(rescInfo.getState())
								|| "CheckedOutForDelete".equals(rescInfo.getState())) {
							rescInfo.setState("NotCheckedOut");
						} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
							rescInfo.setState("SharedLocal");
						}
						fileBrowserRefreshInfoList.add(rescInfo);

						ArrayList<DefaultMutableTreeNode> affectedSiblingNodes = getAffectedSiblingNodesInActivity(
								(DefaultMutableTreeNode)node.getParent(), resourcePath + "/");
						// For folders, created descendants always become SharedLocal, since
						// isProjectShared is passed as true.
						addSubFilesToFileBrowserAndHolderRefreshList(affectedSiblingNodes, fileHolderRefreshList, true);

						break;
					}
					}
				}
			} else { // file
				switch (operation) {
				// Files follow the folder transitions, and are also offered to the file holder
				// list of the calling operation.
				case ACTIVITY_CHECKIN: {
					if ("CheckedOutForEdit".equals(rescInfo.getState())
							|| "CheckedOutForCreate".equals(rescInfo.getState())) {
						rescInfo.setState("NotCheckedOut");
						fileBrowserRefreshInfoList.add(rescInfo);
					} else if ("CheckedOutForDelete".equals(rescInfo.getState())) {
						deletedResourceList.add(rescInfo.getFilePath());
					}
					if (!fileHolderRefreshList.contains(rescInfo.getFilePath())) {
						fileHolderRefreshList.add(rescInfo);
					}
					break;
				}
				case ACTIVITY_REVERT: {
					if ("CheckedOutForEdit".equals(rescInfo.getState())
							|| "CheckedOutForDelete".equals(rescInfo.getState())) {
						rescInfo.setState("NotCheckedOut");
					} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
						if (localProjectsList.contains(FileConstants.getProjectName(rescInfo.getFilePath()))) {
							rescInfo.setState("Local");
						} else {
							rescInfo.setState("SharedLocal");
						}
					}
					fileBrowserRefreshInfoList.add(rescInfo);
					if (!fileHolderRefreshList.contains(rescInfo.getFilePath())) {
						fileHolderRefreshList.add(rescInfo);
					}
					break;
				}
				case RESOURCE_REVERT: {
					if ("CheckedOutForEdit".equals(rescInfo.getState())
							|| "CheckedOutForDelete".equals(rescInfo.getState())) {
						rescInfo.setState("NotCheckedOut");
					} else if ("CheckedOutForCreate".equals(rescInfo.getState())) {
						rescInfo.setState("SharedLocal");
					}
					fileBrowserRefreshInfoList.add(rescInfo);
					if (!fileHolderRefreshList.contains(rescInfo.getFilePath())) {
						fileHolderRefreshList.add(rescInfo);
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * For each affected descendant, CheckedOutForCreate becomes SharedLocal or Local depending on
	 * isProjectShared, and any other state becomes NotCheckedOut. Each one is recorded in the
	 * browser list and offered to the file holder list.
	 */
	private void addSubFilesToFileBrowserAndHolderRefreshList(ArrayList<DefaultMutableTreeNode> affectedSiblingNodes,
			List<ResourceInfo> fileHolderRefreshList, boolean isProjectShared) {
		int nSize = affectedSiblingNodes.size();
		for (int i = 0; i < nSize; i++) {
			DefaultMutableTreeNode node = affectedSiblingNodes.get(i);
			if (node != null && node.getUserObject() instanceof ResourceInfo) {
				ResourceInfo childRescInfo = (ResourceInfo)node.getUserObject();
				if ("CheckedOutForCreate".equals(childRescInfo.getState())) {
					if (isProjectShared) {
						childRescInfo.setState("SharedLocal");
					} else {
						childRescInfo.setState("Local");
					}
				} else {
					childRescInfo.setState("NotCheckedOut");
				}
				fileBrowserRefreshInfoList.add(childRescInfo);
				String nodePath = childRescInfo.getFilePath();
				if (!fileHolderRefreshList.contains(nodePath)) {
					fileHolderRefreshList.add(childRescInfo);
				}
			}
		}
	}

	public List<ResourceInfo> getFileBrowserRefreshInfoList() {
		return this.fileBrowserRefreshInfoList;
	}

	public List<String> getDeletedResourcesList() {
		return this.deletedResourceList;
	}

	/**
	 * Collapsing is never vetoed.
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	}

	/**
	 * Loads an activity's resources on first expansion, while the node still has no children, and
	 * adds one leaf per resource. processCheckin and processRevertActivity also call it directly.
	 * If the service call throws, the list stays empty and no children are added.
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
		TreePath path = event.getPath();
		Object eachObject = path.getLastPathComponent();
		if (eachObject != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)eachObject;
			if (node.getUserObject() instanceof ActivityInfo && node.isLeaf()) {
				// The hourglass is turned off again below, so callers that still need it turn it
				// back on.
				GUIUtils.turnOnHourglassForDialog(this);
				ActivityInfo activity = (ActivityInfo)node.getUserObject();
				ActivitiesOfSC scNode = (ActivitiesOfSC)((DefaultMutableTreeNode)node.getParent()).getUserObject();
				// Get all fileNames of activity from app server by calling service
				List<ResourceInfo> infoList = new ArrayList<ResourceInfo>();
				boolean nodeStructureChanged = false;
				try {
					infoList = ContentCatalogUtilities.GetResourceUnderActivity(HostConnection.getServiceConnection(), "ActivityDetails",
							scNode.getScName(), scNode.getScVendor(), activity.getActivityGuid());
				} catch (Exception e) {
				}
				// The fetched list is also stored on the ActivityInfo itself.
				activity.setResourceInfoList(infoList);
				for (ResourceInfo info : infoList) {
					DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(info);
					// Resource nodes cannot take children, so the model always shows them as
					// leaves.
					childNode.setAllowsChildren(false);
					node.add(childNode);
					nodeStructureChanged = true;
				}
				GUIUtils.turnOffHourglassForDialog(this);
				// The model is told of a structure change only when children were actually added.
				if (nodeStructureChanged) {
					model.nodeStructureChanged(node);
				}
			}
		}
	}

	/**
	 * Shows a Yes/No warning parented to the workbench frame and returns the chosen option. Both
	 * revert paths go on only on YES_OPTION.
	 */
	private int askForDropAndRecreate() {
		return WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("MDO_KPI_WARNING"), Workbench
				.getLocalizer().getLabel("XTIT_MDO_KPI_WARNINGS"), JOptionPane.YES_NO_OPTION);
	}
}
