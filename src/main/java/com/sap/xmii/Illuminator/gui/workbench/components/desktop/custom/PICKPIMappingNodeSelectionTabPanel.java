/*
 * Builds a Swing panel where node categories move from an available list to a selected list. The
 * properties of the highlighted available categories can be quoted into a free-text expression,
 * and groups from a tag-group tree can be added to a selected-node list. The constructor creates
 * every component, starts loading the group tree, and fills the selected lists and the expression
 * from the template's stored values; category data arrives later through refreshAvailableCatList.
 * The six buttons created here all report to actionPerformed, which tells them apart by source.
 * Edits stay in the components until setSelectedCatListToTemplate or setSelectedNodeListToTemplate
 * copy the lists back to the template.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.CommonPanelUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.TagGroupPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

public class PICKPIMappingNodeSelectionTabPanel implements ActionListener
{
	/**
	 * Serves two purposes: it is the first segment of every group path built here, as in
	 * "Root/A/B", and it is the description value, compared case-insensitively, that marks a
	 * top-level group.
	 */
	private static final String ROOT_NODE = "Root";
	
	/**
	 * Cast to TemplateInfo wherever the template is read or written, so anything other than a
	 * TemplateInfo fails with a ClassCastException during construction.
	 */
	private IFileInfo file;

	private ScrollableWorkbenchList availableCatList;
	private ScrollableWorkbenchList selectedCatList;
	private ScrollableWorkbenchList availablePropList;
	private ScrollableWorkbenchTree ETCTree;
	private ScrollableWorkbenchList selectedNodeList;
	private ScrollableTextArea propertyExpression;

	private JButton addPropButton;
	private JButton removeAllPropButton;
	private JButton addNodeButton;
	private JButton addAllNodesButton;
	private JButton removeNodeButton;
	private JButton removeAllNodesButton;
	private ListManipulatorPanel topTablePanel;
	
	/**
	 * Maps each category name shown in availableCatList to its Category. It is created empty in
	 * initial so that lookups before refreshAvailableCatList find nothing, and it is replaced
	 * whole by that method.
	 */
	private Map<String,Category> categoryListMap = null;
	/**
	 * Raw group list from the last successful tree load. It stays null until then, which is why
	 * the add-with-children button starts disabled.
	 */
	private Object[] groupListWithPath;

	public PICKPIMappingNodeSelectionTabPanel(IFileInfo file){
		this.file = file;
		initial();
	}
	
	/**
	 * Order matters: all components and the category map must exist before
	 * refreshAvailableGroupList swaps the tree model and before initialUpdate installs the
	 * selected-list models and the expression text.
	 */
	private void initial(){
		// Placeholder tree with a hidden empty root; refreshAvailableGroupList replaces it with
		// the loading model and then, if groups arrive, with the real group tree.
		ETCTree = new ScrollableWorkbenchTree(new WorkbenchTree(new DefaultTreeModel(new DefaultMutableTreeNode(""))));
		ETCTree.getTree().setRootVisible(false);
		ETCTree.getTree().setShowsRootHandles(false);
		// Discontiguous selection lets several unrelated groups be added in one click, since both
		// add methods walk every selected node.
		ETCTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		
		availableCatList = new ScrollableWorkbenchList();
		availableCatList.getList().setAllowChange(false);
		// A single interval may span several consecutive categories; setAvailablePropList merges
		// the properties of all of them.
		availableCatList.getList().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		availableCatList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		availableCatList.getList().setName("nodeSelect_availCats");
		availableCatList.getList().addListSelectionListener(new ListSelectionListener(){

			// Runs on every selection change of the available categories, so the property list
			// always reflects the current highlight rather than the selected-category list.
			public void valueChanged(ListSelectionEvent e) {
				Object[] selectedValue = availableCatList.getList().getSelectedValues();
				setAvailablePropList(selectedValue);
			}
			
		});
		
		selectedCatList = new ScrollableWorkbenchList();	
		selectedCatList.getList().setAllowChange(false);
		selectedCatList.getList().setName("nodeSelect_selectCats");
		// Moves entries between the available and selected category lists; its buttons are
		// included in the focus order built in getNodeCatPanel.
		topTablePanel = new ListManipulatorPanel(
				availableCatList.getList(), selectedCatList.getList(), Workbench.getLocalizer(), false, false, SwingConstants.VERTICAL, true);
		
		
		availablePropList = new ScrollableWorkbenchList();
		availablePropList.getList().setAllowChange(false);
		availablePropList.getList().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		availablePropList.getList().setName("nodeSelect_availProps");
		
		// Preferred, minimum and maximum sizes are pinned to the same 350x200, so layout managers
		// that honour them cannot stretch or shrink the expression box.
		propertyExpression = new ScrollableTextArea(4,7);
		propertyExpression.setPreferredSize(new Dimension(350, 200));
		propertyExpression.setMinimumSize(new Dimension(350, 200));
		propertyExpression.setMaximumSize(new Dimension(350, 200));
		propertyExpression.getTextArea().setName("nodeSelect_selectProps");
		
		selectedNodeList = new ScrollableWorkbenchList();
		selectedNodeList.getList().setAllowChange(false);
		selectedNodeList.getList().setName("nodeSelect_selectNode");
		
		addPropButton = new ListManipulatorButton(">");
		addPropButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addPropButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addPropButton.addActionListener(this);
		
		removeAllPropButton = new ListManipulatorButton("<<");
		removeAllPropButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
		removeAllPropButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
		removeAllPropButton.addActionListener(this);
		
		// Node buttons: ">" adds the selected tree nodes, ">>" adds them with every descendant,
		// "<" removes the highlighted entries and "<<" clears the selected-node list.
		addNodeButton = new ListManipulatorButton(">");
		addAllNodesButton = new ListManipulatorButton(">>");
		removeNodeButton = new ListManipulatorButton("<");
		removeAllNodesButton = new ListManipulatorButton("<<");
		
		addNodeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addAllNodesButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
		removeNodeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
		removeAllNodesButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
		addNodeButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addAllNodesButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
		removeNodeButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
		removeAllNodesButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));
		
		
		addNodeButton.addActionListener(this);
		addAllNodesButton.addActionListener(this);
		removeNodeButton.addActionListener(this);
		removeAllNodesButton.addActionListener(this);
		
		// The add-with-children action iterates groupListWithPath, so it is enabled only in
		// finished after a non-empty group list is stored.
		addAllNodesButton.setEnabled(false);
		
		categoryListMap = new HashMap<String,Category>() ;
		
		// Puts the loading model into the tree synchronously, then hands the group query to the
		// worker.
		refreshAvailableGroupList();
		
		initialUpdate();	
	}
	
	/**
	 * A null or empty map is ignored, leaving the previous map and the current list model in
	 * place. Keys are sorted by their natural order, so category names appear alphabetically. The
	 * first entry is then selected so the property list is populated at once.
	 */
	public void refreshAvailableCatList(Map<String,Category> catListMap){
		if(catListMap == null || catListMap.keySet().size() == 0) return;
		
		categoryListMap = catListMap;
		
		Object[] catList = catListMap.keySet().toArray();
		Arrays.sort(catList);
		
		availableCatList.getList().setModel(new WorkbenchListModel(catList));
		
		if(catList != null && catList.length > 0){
			availableCatList.getList().setSelectedIndex(0);
			Object[] selectedValue = availableCatList.getList().getSelectedValues();
			setAvailablePropList(selectedValue);
		}
	}
	
	/**
	 * Outer panel: a caption row with no vertical weight, then the category grid, which receives
	 * all extra height. The component list passed to the focus policy follows the grid row by row,
	 * left to right, so the order is easy to keep in step with the layout.
	 */
	public JPanel getNodeCatPanel(){
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(Workbench.getLocalizer().getMessage("JUXTAPOSED_SELECTED_BOX")), c);
		
		c.gridy++;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panel.add(getNodeCategoryPanel(), c);
		
		List<Component> list = new ArrayList<Component>();
		list.add(availableCatList.getList());
		list.addAll(topTablePanel.getButtons());
		list.add(selectedCatList.getList());
		list.add(availablePropList.getList());
		list.add(addPropButton);
		list.add(removeAllPropButton);
		list.add(propertyExpression.getTextArea());
		list.add(ETCTree.getTree());
		list.add(addNodeButton);
		list.add(addAllNodesButton);
		list.add(removeNodeButton);
		list.add(removeAllNodesButton);
		list.add(selectedNodeList.getList());
		
		panel.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(), selectedNodeList.getList()));
		
		return panel;
	}
	
	/**
	 * Three-column grid whose column weights are 0.4, 0.2 and 0.4, with button panels centred in
	 * the middle. Caption rows get no vertical weight; the content rows share height 0.3, 0.2 and
	 * 0.6, for categories, properties and tree respectively. The single constraints object is
	 * reused, so anchor and fill values carry over to later cells unless they are set again. For
	 * example, every cell after the first button panel keeps the CENTER anchor.
	 */
	private JPanel getNodeCategoryPanel(){
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = 0;
		
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_AVAIL_NODE_CATE",availableCatList.getList()), c);
		
		c.weightx = 0.2;
		c.weighty = 0.0;
		panel.add(new JLabel(""), c);
		
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_SELECT_NODE_CATE", selectedCatList.getList()), c);
		
		c.gridy++;
		c.weightx = 0.4;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		panel.add(availableCatList, c);
		
		c.weightx = 0.2;
		c.weighty = 0.3;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		panel.add(topTablePanel, c);
		
		c.weightx = 0.4;
		c.weighty = 0.3;
		c.fill = GridBagConstraints.BOTH;
		panel.add(selectedCatList, c);
		
		
		c.gridy++;
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_AVAIL_NODE_CATE_PROP",availablePropList.getList()), c);
		
		c.weightx = 0.2;
		c.weighty = 0.0;
		panel.add(new JLabel(""), c);
		
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_PROP_EXPRESSION", propertyExpression.getTextArea()), c);

		c.gridy++;
		c.weightx = 0.4;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.BOTH;
		panel.add(availablePropList, c);
		
		c.weightx = 0.2;
		c.weighty = 0.2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		panel.add(this.createPropExprButtonsPanel(), c);
		
		c.weightx = 0.4;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.BOTH;
		panel.add(getPropExpression(), c);

		
		c.gridy++;
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_PIC_TREE",ETCTree.getTree()), c);
		
		c.weightx = 0.2;
		c.weighty = 0.0;
		panel.add(new JLabel(""), c);
		
		c.weightx = 0.4;
		c.weighty = 0.0;
		panel.add(Workbench.getLocalizer().getJLabel("XLBL_SELECT_NODE",selectedNodeList.getList()), c);
		
		// Gives the tree a starting size of 300x200 before it joins the grid; its row weight then
		// decides how much it grows.
		ETCTree.setPreferredSize(new Dimension(300, 200));
		
		c.gridy++;
		c.weightx = 0.4;
		c.weighty = 0.6;
		c.fill = GridBagConstraints.BOTH;
		panel.add(ETCTree, c);
		
		c.weightx = 0.2;
		c.weighty = 0.6;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		panel.add(this.createPICTreeButtonsPanel(), c);
		
		c.weightx = 0.4;
		c.weighty = 0.6;
		c.fill = GridBagConstraints.BOTH;
		panel.add(selectedNodeList, c);
		
		return panel;
		
	}
	
	/**
	 * Stacks the expression text area above a LogicButtonPanel that is bound to the same text
	 * area. Both span the column, with only the text area row set to weight 0.
	 */
	private JPanel getPropExpression()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setMaximumSize(new Dimension(2,400));
		
		GridBagConstraints e = new GridBagConstraints();
		e.gridy = 0;
		e.insets = ActionUtilities.mediumRectangleInsets;
		e.gridwidth = 1;
		e.weightx = 1.0;
		e.weighty = 0.0;
		e.fill = GridBagConstraints.BOTH;
		e.anchor = GridBagConstraints.LINE_START;

		LogicButtonPanel filterButtonPanel = new LogicButtonPanel(propertyExpression.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP, true);
		panel.add(this.propertyExpression, e);

		e.gridy = 1;
		panel.add(filterButtonPanel, e);

		return panel;
	}

	/**
	 * Wraps the two property buttons so they stay centred and unstretched in the middle column,
	 * with extra space below from the bottom inset of 20.
	 */
	private JPanel createPropExprButtonsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(10, 10, 20, 10);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(CommonPanelUtil.createTwoButtonsPanel(this.addPropButton, this.removeAllPropButton), c);
        return panel;
    }

	/**
	 * Same centring wrapper as for the property buttons, holding the four node buttons in add,
	 * add-all, remove, remove-all order.
	 */
	private JPanel createPICTreeButtonsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(10, 10, 20, 10);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(CommonPanelUtil.createButtonsPanel(this.addNodeButton, this.addAllNodesButton, 
        		this.removeNodeButton, this.removeAllNodesButton), c);
        return panel;
    }
	
	/**
	 * Builds the property list as "category.propertySet.property" names across every selected
	 * category, keeping the first occurrence of each name in order. An empty or null selection
	 * leaves the list unchanged. A selected key absent from categoryListMap, such as the loading
	 * entry, adds no properties.
	 */
	private void setAvailablePropList(Object[] selectedValues){
		if(selectedValues == null || selectedValues.length == 0)return;
		Category selectCat;
		List<String> props = new ArrayList<String>();
		for (Object obj : selectedValues) {
			selectCat = categoryListMap.get(obj);
			if (selectCat == null)
				continue;
			List<PropertySet> propSetList = selectCat.getPropertySets();
	
			for (PropertySet ps:propSetList)
			{
				for (Property prop:ps.getPropertiesList())
				{
					// Example: category "Line1" with property set "Temp" holding "Max" and "Min"
					// yields "Line1.Temp.Max" and "Line1.Temp.Min"; a repeated name is skipped by
					// the contains check.
					String name = selectCat.getName().concat(".").concat(ps.getName()).concat(".").concat(prop.getName());
					if(!props.contains(name))
						props.add(name);
				}
			}
		}
		availablePropList.getList().setModel(new WorkbenchListModel(props));
	}

	/**
	 * construct queries the catalog and returns the group list, and finished takes that result
	 * through get(). Only a non-empty result replaces the loading tree, records groupListWithPath
	 * and enables the add-with-children button.
	 */
	private void refreshAvailableGroupList()
	{
		final TemplateInfo template = (TemplateInfo)this.getFile();
		ThreadCreator worker = new ThreadCreator()
		{
			public Object construct()
			{
				// Starts as an empty array, so a failed query returns an empty result and finished
				// leaves the loading tree in place.
				Object[] groupList = new Object[0];

				String selectedDataServer = "CatalogConnector";

				try
				{
					Map args = WorkbenchUtils.stringArrayToMap(new String[]{
							"returnnull=true",
							"Server="+selectedDataServer,
							"Connector=",
							"Mode=GroupList",
							"RowCount=250",
							"nameDescriptionList=GroupName,NameSpace",
							"isSimplifiedGroup=true"});

					TagGroupPopulator tagGroupPopulator = new TagGroupPopulator();
					groupList = tagGroupPopulator.get(template,args, true);
				}
				catch (Exception e)
				{
					// Failures are only logged. The empty array is still returned, so the panel
					// stays usable without groups.
					ConsoleLogger.warn(e);
				}

				return groupList;
			}

			public void finished()
			{
				Object[] groupList = (Object[]) this.get();

				if (groupList != null && groupList.length > 0)
				{
					ETCTree.getTree().setModel(populateGroupTree(groupList));
					groupListWithPath = groupList;
					addAllNodesButton.setEnabled(true);
				}
			}
		};

		// Shown until finished installs the group tree, and kept if the load yields nothing.
		ETCTree.getTree().setModel((TreeModel)WorkbenchUtils.LOADING_TREE_MODEL);
		worker.start();
	}

	/**
	 * Builds a tree under a hidden root, processing items in list order. A DescribedItem gives the
	 * group name and, through its description, the parent path, which becomes "Root" or "Root/"
	 * plus the description. Any other item becomes a top-level group named by its toString. A
	 * nested group whose parent cannot be found is logged and dropped. This means a parent must
	 * appear earlier in the list than its children.
	 */
	private static TreeModel populateGroupTree(Object[] groupList)
	{
		if (groupList == null)
		{
			ConsoleLogger.warn("Group List Was Null");
			return null;
		}
		GroupNode rootNode = new GroupNode(""); //root node is not shown
		rootNode.removeAllChildren();

		int nQueryCols = groupList.length;
		for (int i = 0; i < nQueryCols; i++){
			Object obj = groupList[i];
			String groupName = "";
			String parentGroup = "";
			if (obj instanceof DescribedItem){
				DescribedItem item = (DescribedItem)obj;
				groupName = item.getName();
				parentGroup = (item.getDescription().equalsIgnoreCase(ROOT_NODE))?item.getDescription():ROOT_NODE+"/"+item.getDescription();
			}
			else{
				groupName = obj.toString();
			}	
			
			if (parentGroup == null || parentGroup.length() <= 0 || parentGroup.equalsIgnoreCase(ROOT_NODE)){//Top-level group
				GroupNode newGroupNode = new GroupNode(groupName);
				newGroupNode.setParentGroupNamespace(ROOT_NODE);
				rootNode.add(newGroupNode);
			}
			else{//Nested group
				// The search key is the parent path minus its last segment. Example: description
				// "A/B" gives parentGroup "Root/A/B" and key "Root/A", so the new group hangs
				// under the last-found node whose own parent namespace is "Root/A".
				String parentGroupSearch = (parentGroup.lastIndexOf("/") != -1)? parentGroup.substring(0,parentGroup.lastIndexOf("/")):parentGroup;
				DefaultMutableTreeNode parentNode = findLastGroupNode(rootNode, parentGroupSearch);
				if(parentNode == null){
					ConsoleLogger.error("Could Not Find ParentNode for " + groupName);
					ConsoleLogger.error("Could Not Find ParentNode for " + parentGroup);
				}
				else{//If Find ParentGroup
					GroupNode newGroupNode = new GroupNode(groupName);
					// Stores the full parent path, so this node's children are later found by keys
					// equal to it.
					newGroupNode.setParentGroupNamespace(parentGroup);
					parentNode.add(newGroupNode);
				}
			}
		}
		return new DefaultTreeModel(rootNode);
	}

	/**
	 * Depth-first search that visits children from last to first and returns the first node whose
	 * parent namespace equals the target. That makes it the most recently added match, not a match
	 * by name. The root's namespace is "", so a search for "Root" returns the last top-level
	 * group.
	 */
	private static GroupNode findLastGroupNode(GroupNode parentNode, String targetNodeName)
	{
		if(parentNode == null)
		{
			return null;
		}
		if (parentNode.getParentGroupNamespace().equals(targetNodeName))
		{
			return parentNode;
		}

		GroupNode targetNode = null;
		int childCount = parentNode.getChildCount();
		for (int i = childCount-1; i >= 0; i--)
		{
			GroupNode childNode = (GroupNode)parentNode.getChildAt(i);
			targetNode = findLastGroupNode(childNode, targetNodeName);
			if(targetNode != null)
			{
				return targetNode;
			}
		}

		return targetNode;
	}

	/**
	 * Tree node that also records the path of its parent group. The root's path is "", top-level
	 * groups have "Root", and deeper groups have paths such as "Root/A".
	 */
	private static class GroupNode extends DefaultMutableTreeNode
	{
		private String parentGroupNamespace = "";
		public GroupNode(Object nodeName) {
			super(nodeName);
		}

		/**
		 * Always false, so every group is drawn as an expandable folder even when it has no
		 * children.
		 */
		public boolean isLeaf()
		{
            return false;
        }
		
		public String getParentGroupNamespace(){
			return parentGroupNamespace;
		}
		
		public void setParentGroupNamespace(String parentGroupNamespace){
			this.parentGroupNamespace = parentGroupNamespace;
		}
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Appends each selected property wrapped in quotes and padded with spaces. For example,
		// from empty text, "L.T.Max" then "L.T.Min" produce  "L.T.Max"  "L.T.Min" , and existing
		// text is kept in front.
		if(e.getSource() ==addPropButton){
			Object[] selectedPS = availablePropList.getList().getSelectedValues();
			for (Object propSet:selectedPS)
			{
				propertyExpression.setText(propertyExpression.getText()+ " \"" + propSet + "\" ");
			}
		}else if(e.getSource()==removeAllPropButton){
			propertyExpression.setText("");
		}
		else if(e.getSource()==addNodeButton){
			this.addSelectedObjectsFromTreeToList();
		}
		else if(e.getSource()==addAllNodesButton){
			this.addSelectedObjectsHierarchyFromTreeToList();
		}
		else if(e.getSource()==removeNodeButton){
			// Removes only the highlighted entries, and only when something is highlighted.
			Object[] selectedObjects = this.selectedNodeList.getList().getSelectedValues();
			if (selectedObjects != null && selectedObjects.length > 0)
			{
				((WorkbenchListModel)this.selectedNodeList.getList().getModel()).remove(selectedObjects);
			}
		}
		else if(e.getSource()==removeAllNodesButton){
			((WorkbenchListModel)this.selectedNodeList.getList().getModel()).clear();
		}
		
	}
	
	/**
	 * Adds the tree path of each selected node in selection order; nodes whose path is null or
	 * empty are skipped.
	 */
	public void addSelectedObjectsFromTreeToList()
	{
		List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
		for (int i = 0; i < selectedNodes.size(); i++)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(i);
			String objectPath = this.ETCTree.getTree().getPathForNode(node);		
			if(!StringUtil.isNullOrEmpty(objectPath))
			{
				((WorkbenchListModel)this.selectedNodeList.getList().getModel()).add(objectPath);
			}
		}
	}
	
	/**
	 * For each selected node with path P, adds every loaded group whose parsed path starts with P
	 * plus "/", so descendants at any depth are included in load order, and then adds P itself.
	 * The trailing slash keeps "Root/AB" out when P is "Root/A".
	 */
	private void addSelectedObjectsHierarchyFromTreeToList()
	{
		List selectedNodes = this.ETCTree.getTree().getSelectedNodes();
		for (int i = 0; i < selectedNodes.size(); i++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedNodes.get(i);
			String objectPath = this.ETCTree.getTree().getPathForNode(node);
			if(!StringUtil.isNullOrEmpty(objectPath)){
				for (Object obj : groupListWithPath) {
					if(parseGroupPath(obj.toString()).startsWith(objectPath+"/"))
					((WorkbenchListModel)this.selectedNodeList.getList().getModel()).add(parseGroupPath(obj.toString()));
				}
				((WorkbenchListModel)this.selectedNodeList.getList().getModel()).add(objectPath);
			}
		}
	}
	
	/**
	 * Copies the selected categories in display order into the template's SelectedGroupCategories
	 * value as one string; every list element must be a String.
	 */
	public void setSelectedCatListToTemplate(){
		List<String> selectedCatObjects = new ArrayList<String>();
		for(int index =0; index < this.selectedCatList.getList().getModel().getSize(); index++){
			String name = (String)this.selectedCatList.getList().getModel().getElementAt(index);
			selectedCatObjects.add(name);
		}
		TemplateInfo template = (TemplateInfo)this.getFile();
		String selectedObjects = WorkbenchUtils.arrayToString(selectedCatObjects.toArray());
		template.setValue("SelectedGroupCategories", selectedObjects);
	}
	
	/**
	 * Same as the category copy, but writes the selected-node paths to the template's
	 * SelectedNodes value.
	 */
	public void setSelectedNodeListToTemplate(){
		List<String> selectedNodesObjects = new ArrayList<String>();
		for(int index =0; index < this.selectedNodeList.getList().getModel().getSize(); index++){
			String name = (String)this.selectedNodeList.getList().getModel().getElementAt(index);
			selectedNodesObjects.add(name);
		}
		TemplateInfo template = (TemplateInfo)this.getFile();
		String selectedObjects = WorkbenchUtils.arrayToString(selectedNodesObjects.toArray());
		template.setValue("SelectedNodes", selectedObjects);
	}
	
	/**
	 * Restores the selected categories and nodes by splitting their stored strings on commas, and
	 * puts the stored expression into the text area unchanged.
	 */
	private void initialUpdate(){
		TemplateInfo template = (TemplateInfo) this.getFile();
		String selectedCategoryStr = template.getValue("SelectedGroupCategories");
		String selectedNodeStr = template.getValue("SelectedNodes");
		String propertyExpStr = template.getValue("NodeSelectionExpression");
		String[] selectCatArray = selectedCategoryStr.split(",");
		selectedCatList.getList().setModel(new WorkbenchListModel(selectCatArray));
		String[] selectNodeArray = selectedNodeStr.split(",");
		selectedNodeList.getList().setModel(new WorkbenchListModel(selectNodeArray));
		propertyExpression.getTextArea().setText(propertyExpStr);
	}
	
	/**
	 * Uses the text between the first "(" and the first ")" of an item's string form. For example,
	 * "... (A/B)" becomes "Root/A/B", which matches the form of tree paths compared in the
	 * add-with-children action.
	 */
	private String parseGroupPath(String source){
		return ROOT_NODE+"/"+source.substring(source.indexOf("(")+1, source.indexOf(")"));
	}
	
	public ScrollableWorkbenchList getAvailableCatList() {
		return availableCatList;
	}

	/**
	 * Setters like this replace only the field. Panels already built keep the old component, while
	 * code that reads the field, such as the selection listener, uses the new one.
	 */
	public void setAvailableCatList(ScrollableWorkbenchList availableCatList) {
		this.availableCatList = availableCatList;
	}

	public ScrollableWorkbenchList getSelectedCatList() {
		return selectedCatList;
	}

	public void setSelectedCatList(ScrollableWorkbenchList selectedCatList) {
		this.selectedCatList = selectedCatList;
	}

	public ScrollableWorkbenchList getAvailablePropList() {
		return availablePropList;
	}

	public void setAvailablePropList(ScrollableWorkbenchList availablePropList) {
		this.availablePropList = availablePropList;
	}

	public ScrollableWorkbenchTree getETCTree() {
		return ETCTree;
	}

	public void setETCTree(ScrollableWorkbenchTree eTCTree) {
		ETCTree = eTCTree;
	}

	public ScrollableWorkbenchList getSelectedNodeList() {
		return selectedNodeList;
	}

	public void setSelectedNodeList(ScrollableWorkbenchList selectedNodeList) {
		this.selectedNodeList = selectedNodeList;
	}

	
	public ScrollableTextArea getPropertyExpression() {
		return propertyExpression;
	}

	public void setPropertyExpression(ScrollableTextArea propertyExpression) {
		this.propertyExpression = propertyExpression;
	}

	public IFileInfo getFile()
	{
		return file;
	}

	/**
	 * Later template reads and writes use the new file, which must also be a TemplateInfo.
	 */
	public void setFile(IFileInfo file)
	{
		this.file = file;
	}
}
