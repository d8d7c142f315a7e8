package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.common.NavigationStructure;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.NavigationDetailDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Editor of the navigation profiles that build the users' home page menus. A profile has a
 * theme, a mobile theme and two trees of NavigationItems (label, link in the frame attribute,
 * target): the browser navigation and the mobile navigation; its TabItems are kept as loaded.
 * In mode 1 it edits the navigation a project gives a role (the .nav file of the project's
 * profiles folder, or a role chosen for the project); in mode 2 the navigation kept in the
 * database for a role or a user.
 */
public class NavigationEditor extends JPanel implements ActionListener, TreeSelectionListener
{
	private static final long serialVersionUID = 1L;

	private static final String ROLE = "ROLE";
	private static final String USER = "USER";

	/** The structure the editor last gave each node, for setToPreviousUserObject. */
	private static final Map<DefaultMutableTreeNode, NavigationStructure> structures = new WeakHashMap<DefaultMutableTreeNode, NavigationStructure>();

	/** 1 for the navigation of a project, 2 for that of a role or user. */
	private int mode;
	private AbstractFileInfo parentFile;
	private String projectName = null;
	private Document profile = null;
	private boolean showing = false;

	private JComboBox typeBox;
	private JComboBox recordBox;
	private JTextField themeField;
	private JTextField mobileThemeField;
	private JTabbedPane tabs;
	private WorkbenchTree[] trees = new WorkbenchTree[2];
	private NavigationDetailDialog[] details = new NavigationDetailDialog[2];
	private DefaultMutableTreeNode[] shownNodes = new DefaultMutableTreeNode[2];
	private JButton addButton, addChildButton, deleteButton, upButton, downButton;

	public NavigationEditor(int mode, AbstractFileInfo parentFile)
	{
		super(new BorderLayout());
		this.mode = mode;
		this.parentFile = parentFile;
		createLayoutObjects();
		layoutObjects();
		loadProfile();
	}

	/**
	 * Puts a NavigationStructure back as user object of a node whose user object was replaced,
	 * such as by editing the node's text: the text becomes the label, link and target stay those
	 * the editor last gave the node, and the path is worked out from the node's place.
	 */
	public static void setToPreviousUserObject(DefaultMutableTreeNode node)
	{
		NavigationStructure previous = structures.get(node);
		String name = String.valueOf(node.getUserObject());
		NavigationStructure structure = new NavigationStructure(name, previous == null ? "" : previous.getLink(),
				previous == null ? "" : previous.getTarget(), "");
		node.setUserObject(structure);
		structures.put(node, structure);
		structure.setXPath(getXPath(node));
	}

	private static String getXPath(DefaultMutableTreeNode node)
	{
		StringBuffer path = new StringBuffer();
		Object[] nodes = node.getUserObjectPath();
		// The root stands for the whole tree and is not part of the path.
		for (int i = 1; i < nodes.length; i++)
		{
			if (path.length() > 0)
				path.append('/');
			path.append(String.valueOf(nodes[i]));
		}
		return path.toString();
	}

	private void createLayoutObjects()
	{
		recordBox = new JComboBox();
		recordBox.setEditable(true);
		typeBox = new JComboBox(new String[] { Workbench.getLocalizer().getLabel("XFLD_ROLE"), Workbench.getLocalizer().getLabel("XFLD_USER") });
		themeField = new JTextField(30);
		mobileThemeField = new JTextField(30);
		DocumentListener edits = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { if (!showing) changed(); }
			public void removeUpdate(DocumentEvent e) { if (!showing) changed(); }
			public void changedUpdate(DocumentEvent e) { if (!showing) changed(); }
		};
		themeField.getDocument().addDocumentListener(edits);
		mobileThemeField.getDocument().addDocumentListener(edits);

		if (mode == 1)
		{
			if (parentFile instanceof UserContentInfo)
			{
				// A .nav file of the profiles folder holds the navigation of the role it is named after.
				projectName = FileConstants.getProjectName(parentFile.getFullPath());
				recordBox.addItem(FileConstants.getFileName(parentFile.getFileName()));
				recordBox.setEnabled(false);
			}
			else
			{
				// The project editor is titled "<title> - <project>".
				String title = parentFile.getFullName();
				projectName = title.substring(title.lastIndexOf(" - ") + 3);
				fillRecords(ClientCatalogUtilities.GetRoleList("MIINavigationProjectRole", null, projectName));
			}
		}
		else
		{
			fillRecordsForType();
			typeBox.addActionListener(this);
		}
		if (mode == 1)
			recordBox.addActionListener(this);

		addButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
		addChildButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_CHILD"));
		deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		upButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		downButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
		JButton[] buttons = new JButton[] { addButton, addChildButton, deleteButton, upButton, downButton };
		for (int i = 0; i < buttons.length; i++)
			buttons[i].addActionListener(this);

		tabs = new JTabbedPane();
		for (int i = 0; i < 2; i++)
		{
			trees[i] = new WorkbenchTree(new DefaultMutableTreeNode());
			trees[i].addTreeSelectionListener(this);
			details[i] = new NavigationDetailDialog(parentFile);
		}
	}

	private void layoutObjects()
	{
		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = 0;
		if (mode == 2)
		{
			top.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeBox), c);
			top.add(typeBox, c);
			c.gridy++;
		}
		top.add(Workbench.getLocalizer().getJLabel(mode == 2 ? "XFLD_NAME" : "XFLD_ROLE", recordBox), c);
		top.add(recordBox, c);
		c.gridy++;
		top.add(Workbench.getLocalizer().getJLabel("XFLD_THEME", themeField), c);
		top.add(themeField, c);
		c.gridy++;
		top.add(Workbench.getLocalizer().getJLabel("XFLD_MOBILE_THEME", mobileThemeField), c);
		top.add(mobileThemeField, c);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		buttonPanel.add(addButton);
		buttonPanel.add(addChildButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(upButton);
		buttonPanel.add(downButton);

		String[] titles = new String[] { "XTIT_NAVIGATION", "XTIT_MOBILE_NAVIGATION" };
		for (int i = 0; i < 2; i++)
		{
			JPanel page = new JPanel(new BorderLayout());
			page.add(new JScrollPane(trees[i]), BorderLayout.CENTER);
			page.add(details[i].getNavigationDetailPanel(false, i == 1), BorderLayout.PAGE_END);
			details[i].disableFields();
			tabs.addTab(Workbench.getLocalizer().getLabel(titles[i]), page);
		}

		add(top, BorderLayout.PAGE_START);
		add(tabs, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.PAGE_END);
	}

	private void fillRecordsForType()
	{
		recordBox.removeActionListener(this);
		recordBox.removeAllItems();
		if (typeBox.getSelectedIndex() == 1)
			fillRecords(ClientCatalogUtilities.GetUserList("MIINavigationUser", null));
		else
			fillRecords(ClientCatalogUtilities.GetRoleList("MIINavigationRole", null, null));
		recordBox.addActionListener(this);
	}

	/**
	 * Offers the records that have a profile, then the other roles.
	 */
	private void fillRecords(List<String> withProfile)
	{
		TreeSet<String> names = new TreeSet<String>(withProfile);
		if (mode == 1 || typeBox.getSelectedIndex() == 0)
			names.addAll(ClientCatalogUtilities.GetRoleList());
		for (String name : names)
			recordBox.addItem(name);
	}

	private String getRecord()
	{
		Object record = recordBox.getSelectedItem();
		return record == null ? null : record.toString().trim();
	}

	/**
	 * Loads the profile of the chosen record; a record without one starts empty.
	 */
	private void loadProfile()
	{
		String record = getRecord();
		if (StringUtil.isNullOrEmpty(record))
		{
			profile = null;
			showProfile();
			return;
		}
		try
		{
			if (mode == 1)
				profile = ClientCatalogUtilities.GetProjectProfileDocument(WorkbenchFrame.getServiceConnection(), projectName, record);
			else
				profile = ClientCatalogUtilities.GetProfileDocument(WorkbenchFrame.getServiceConnection(), getType(), record);
		}
		catch (Exception e)
		{
			ConsoleLogger.error(e);
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
			profile = null;
		}
		showProfile();
		if (parentFile != null)
			parentFile.setHasChanges(false);
	}

	private String getType()
	{
		return typeBox.getSelectedIndex() == 1 ? USER : ROLE;
	}

	private void showProfile()
	{
		Element root = (profile == null) ? null : profile.getDocumentElement();
		showing = true;
		themeField.setText(root == null ? "" : root.getAttribute("Theme"));
		mobileThemeField.setText(root == null ? "" : root.getAttribute("MobileTheme"));
		showing = false;
		String[] itemsElements = new String[] { "NavigationItems", "MobileItems" };
		String[] rootLabels = new String[] { "XTIT_NAVIGATION", "XTIT_MOBILE_NAVIGATION" };
		for (int i = 0; i < 2; i++)
		{
			DefaultMutableTreeNode rootNode = createNode(Workbench.getLocalizer().getLabel(rootLabels[i]), "", "");
			Element items = (root == null) ? null : XMLHandler.getChildElementByTagName(root, itemsElements[i]);
			if (items != null)
				readItems(items, rootNode);
			trees[i].setModel(new DefaultTreeModel(rootNode));
			updatePaths(rootNode);
			shownNodes[i] = null;
			details[i].disableFields();
		}
	}

	private void readItems(Element parent, DefaultMutableTreeNode parentNode)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && "NavigationItem".equals(child.getNodeName()))
			{
				Element item = (Element) child;
				DefaultMutableTreeNode node = createNode(item.getAttribute("label"), item.getAttribute("frame"), item.getAttribute("target"));
				parentNode.add(node);
				readItems(item, node);
			}
		}
	}

	private static DefaultMutableTreeNode createNode(String name, String link, String target)
	{
		NavigationStructure structure = new NavigationStructure(name, link, target, "");
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(structure);
		structures.put(node, structure);
		return node;
	}

	private static void updatePaths(DefaultMutableTreeNode root)
	{
		for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (!(node.getUserObject() instanceof NavigationStructure))
				setToPreviousUserObject(node);
			((NavigationStructure) node.getUserObject()).setXPath(getXPath(node));
		}
	}

	private int currentTab()
	{
		return tabs.getSelectedIndex() < 0 ? 0 : tabs.getSelectedIndex();
	}

	/**
	 * Keeps the link and target typed for the node shown in the detail panel.
	 */
	private void storeDetails(int tab)
	{
		DefaultMutableTreeNode node = shownNodes[tab];
		if (node != null && node.getUserObject() instanceof NavigationStructure)
		{
			NavigationStructure structure = (NavigationStructure) node.getUserObject();
			structure.setLink(details[tab].getLinkField());
			structure.setTarget(details[tab].getTargetField());
		}
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		int tab = (e.getSource() == trees[1]) ? 1 : 0;
		storeDetails(tab);
		DefaultMutableTreeNode node = trees[tab].getSelectedNode();
		shownNodes[tab] = (node == null || node.isRoot()) ? null : node;
		if (shownNodes[tab] == null)
		{
			details[tab].disableFields();
			return;
		}
		NavigationStructure structure = (NavigationStructure) node.getUserObject();
		details[tab].setNameField(structure.getName());
		details[tab].setLinkField(structure.getLink());
		details[tab].setTargetField(structure.getTarget() == null ? "" : structure.getTarget());
		details[tab].enableFields(tab == 1);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == typeBox)
			{
				fillRecordsForType();
				loadProfile();
			}
			else if (e.getSource() == recordBox)
			{
				if ("comboBoxChanged".equals(e.getActionCommand()) || "comboBoxEdited".equals(e.getActionCommand()))
					loadProfile();
			}
			else if (e.getSource() == addButton || e.getSource() == addChildButton)
			{
				addItem(e.getSource() == addChildButton);
			}
			else if (e.getSource() == deleteButton)
			{
				deleteItem();
			}
			else if (e.getSource() == upButton || e.getSource() == downButton)
			{
				moveItem(e.getSource() == upButton ? -1 : 1);
			}
		}
		catch (Exception ex)
		{
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
		}
	}

	/**
	 * Adds an item after the selected one, or below it as a child; with the top (or nothing)
	 * selected the item goes to the top level.
	 */
	private void addItem(boolean asChild)
	{
		int tab = currentTab();
		WorkbenchTree tree = trees[tab];
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode selected = tree.getSelectedNode();
		if (selected == null)
		{
			tree.setSelectionPath(new TreePath(root.getPath()));
			selected = root;
		}
		boolean child = asChild || selected.isRoot();
		NavigationDetailDialog dialog = new NavigationDetailDialog(tree, tab == 1, child);
		dialog.setTargetField("");
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (!dialog.wasOKPressed())
			return;
		DefaultMutableTreeNode node = createNode(dialog.getName(), dialog.getLink(), dialog.getTargetField());
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		if (child)
			model.insertNodeInto(node, selected, selected.getChildCount());
		else
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
			model.insertNodeInto(node, parent, parent.getIndex(selected) + 1);
		}
		updatePaths(root);
		tree.setSelectionPath(new TreePath(node.getPath()));
		changed();
	}

	private void deleteItem()
	{
		int tab = currentTab();
		DefaultMutableTreeNode selected = trees[tab].getSelectedNode();
		if (selected == null || selected.isRoot())
			return;
		shownNodes[tab] = null;
		((DefaultTreeModel) trees[tab].getModel()).removeNodeFromParent(selected);
		details[tab].disableFields();
		changed();
	}

	private void moveItem(int step)
	{
		int tab = currentTab();
		WorkbenchTree tree = trees[tab];
		DefaultMutableTreeNode selected = tree.getSelectedNode();
		if (selected == null || selected.isRoot())
			return;
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selected.getParent();
		int index = parent.getIndex(selected) + step;
		if (index < 0 || index >= parent.getChildCount())
			return;
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		model.removeNodeFromParent(selected);
		model.insertNodeInto(selected, parent, index);
		tree.setSelectionPath(new TreePath(selected.getPath()));
		changed();
	}

	private void changed()
	{
		if (parentFile != null)
			parentFile.setHasChanges(true);
	}

	/**
	 * Saves the profile of the chosen record.
	 *
	 * @return "" when saved, else the reason it was not
	 */
	public String processFinalSave()
	{
		String record = getRecord();
		if (StringUtil.isNullOrEmpty(record))
			return Workbench.getLocalizer().getMessage("NAME_CANNOT_BE_BLANK");
		for (int i = 0; i < 2; i++)
			storeDetails(i);

		Document doc = XMLHandler.createDocument();
		Element root = doc.createElement((mode == 2 && USER.equals(getType())) ? "UserInfo" : "RoleInfo");
		doc.appendChild(root);
		root.setAttribute("Theme", themeField.getText());
		root.setAttribute("MobileTheme", mobileThemeField.getText());
		String[] itemsElements = new String[] { "NavigationItems", "MobileItems" };
		for (int i = 0; i < 2; i++)
		{
			Element items = doc.createElement(itemsElements[i]);
			writeItems(doc, items, (DefaultMutableTreeNode) trees[i].getModel().getRoot());
			root.appendChild(items);
		}
		Element tabItems = (profile == null) ? null : XMLHandler.getChildElementByTagName(profile.getDocumentElement(), "TabItems");
		root.appendChild(tabItems == null ? doc.createElement("TabItems") : doc.importNode(tabItems, true));

		String xml = XMLHandler.outputXMLDoc(doc);
		String result;
		if (mode == 1)
			result = ClientCatalogUtilities.SaveProjectProfileDocument(HostConnection.getServiceConnection(), record, projectName, xml);
		else
			result = ClientCatalogUtilities.SaveProfileDocument(HostConnection.getServiceConnection(), record, getType(), xml);
		// The server answers whether the profile was written.
		if (!Boolean.valueOf(result).booleanValue())
			return Workbench.getLocalizer().getError("ERROR_ON_SAVE", record);
		profile = doc;
		if (parentFile != null)
			parentFile.setHasChanges(false);
		return "";
	}

	private void writeItems(Document doc, Element parent, DefaultMutableTreeNode parentNode)
	{
		for (int i = 0; i < parentNode.getChildCount(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
			if (!(node.getUserObject() instanceof NavigationStructure))
				setToPreviousUserObject(node);
			NavigationStructure structure = (NavigationStructure) node.getUserObject();
			Element item = doc.createElement("NavigationItem");
			item.setAttribute("label", structure.getName());
			item.setAttribute("frame", structure.getLink() == null ? "" : structure.getLink());
			item.setAttribute("target", structure.getTarget() == null ? "" : structure.getTarget());
			parent.appendChild(item);
			writeItems(doc, item, node);
		}
	}
}
