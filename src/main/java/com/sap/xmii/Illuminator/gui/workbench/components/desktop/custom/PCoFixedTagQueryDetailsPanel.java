/*
 * Swing panel for editing the fixed query of a PCo query template. The left side shows a tree of
 * groups and tags, loaded through the group and tag populators and filtered by a mask. The right
 * side holds the query text. The constructor's order matters: components are built, laid out,
 * filled from the template, and only then wired to write edits back into it. The fields
 * bAppFilter, sFilterText and sFilterMaskType are shared by the Apply/Clear buttons, the groups
 * checkbox and lazy node expansion. Tags reach the query through the Add button, or through a tree
 * drag that puts them on the system clipboard and a drop that reads them back.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.PCoItemInfo;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.PCoGroupListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.PCoTagListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel is its own listener for buttons, the checkbox, the view combo, tree expansion and
 * selection, tree drags and key releases in the query area. The shared handlers tell callers apart
 * by comparing the event source with the fields.
 */
public class PCoFixedTagQueryDetailsPanel extends AbstractCustomPanel implements ActionListener,
		TreeWillExpandListener, TreeSelectionListener, ItemListener, MouseMotionListener, KeyListener {

	private static final long serialVersionUID = 1L;

	private JCheckBox displayGrps = null;
	private JLabel viewLabel = null;
	private JComboBox viewList = null;	
	private JPanel leftTopFilterPanel = null;	
	private ButtonGroup filterRadioButtonGroup = null;
	private JRadioButton useRegexMask = null;
	private JRadioButton useNativeMask = null;	
	private JTextField itemFilter = null;	
	private JButton bApplyFilter = null;
	private JButton bClearFilter = null;
	
	private JTextField selectedTag = null;
	private JButton bAddTag = null;
	
	private ScrollableTextArea fixedQueryArea = null;
	private JLabel fixedQueryLabel = null;
	
	private WorkbenchTree tagGrpTree = null;
	/**
	 * Holds a loading label until the first load finishes; createNodes then hides this root and
	 * replaces its children.
	 */
	private DefaultMutableTreeNode tagGrpTreeTop = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_LOADING")); //$NON-NLS-1$
	
	/**
	 * Used as both the minimum and preferred size of the right panel.
	 */
	private final Dimension dim = new Dimension(320, 400);
	
	/**
	 * Both populators are reused for the first load, reloads after filter or checkbox changes, and
	 * each node expansion.
	 */
	private PCoGroupListPopulator groupListPopulator = new PCoGroupListPopulator();
	private PCoTagListPopulator tagListPopulator = new PCoTagListPopulator();
	
	/**
	 * Set by Apply and cleared by Clear. While true, expansion and checkbox toggles add Mask and
	 * MaskType arguments, re-reading the current filter box and radio each time. A filter edited
	 * after Apply therefore takes effect on the next expansion without pressing Apply again.
	 */
	private boolean bAppFilter     = false;
	private String sFilterText     = ""; //$NON-NLS-1$
	private String sFilterMaskType = ""; //$NON-NLS-1$

	/**
	 * layoutObjects must run before populate, because it creates leftTopFilterPanel, which
	 * populate shows or hides. setupTemplateUpdaters comes last, so populate's setText on the
	 * filter box does not write Mask back.
	 */
	public PCoFixedTagQueryDetailsPanel(ICategory category, IFileInfo file, String[] args) {
		setCategory(category);
		setFile(file);
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	@Override
	protected void createLayoutObjects() {
		// Put checkbox for groups/tags
		displayGrps = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_DISPLAY_GROUPS"), true); //$NON-NLS-1$
		// The listener is already attached when populate runs, so unchecking the box there reloads
		// the tree at once.
		displayGrps.addItemListener(this);
		
		// Populate view list on the left panel
		viewList = new JComboBox<Object>();
		// Every selection change is written to the template as SelectedView by itemStateChanged.
		viewList.addItemListener(this);
		viewLabel = Workbench.getLocalizer().getJLabel("XMEN_VIEW", viewList); //$NON-NLS-1$
		
		// Radio buttons for native mask or regular expression
		useRegexMask = new JRadioButton(Workbench.getLocalizer().getLabel("XCKL_USE_REGEX_MASK"), false); //$NON-NLS-1$
		// The command strings are compared by the listeners in setupTemplateUpdaters before
		// writing MaskType.
		useRegexMask.setActionCommand("REGEX"); //$NON-NLS-1$
		
		useNativeMask = new JRadioButton(Workbench.getLocalizer().getLabel("XCKL_USE_NATIVE_MASK"), false); //$NON-NLS-1$
		useNativeMask.setActionCommand("NATIVE"); //$NON-NLS-1$
		
		// The group makes the two masks exclusive; neither is selected until populate picks one.
		filterRadioButtonGroup = new ButtonGroup();
		filterRadioButtonGroup.add(useRegexMask);
		filterRadioButtonGroup.add(useNativeMask);
		
		// Filter text box
		itemFilter = new WorkbenchTextField(20);
		// Shows the source of the single selected tag; Add inserts whatever this box holds.
		selectedTag = new WorkbenchTextField(20);
		
		// Add apply filter button
		bApplyFilter = new JButton(Workbench.getLocalizer().getLabel("XBUT_APPLY_FILTER")); //$NON-NLS-1$
		bApplyFilter.addActionListener(this);
		
		// Add clear filter button
		bClearFilter = new JButton(Workbench.getLocalizer().getLabel("XBUT_FILTER_CLEAR")); //$NON-NLS-1$
		bClearFilter.addActionListener(this);
		
		// Add tag button
		bAddTag = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD")); //$NON-NLS-1$
		bAddTag.addActionListener(this);
		
		// Setup fixed query area
		fixedQueryLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_FIXED_QUERY")); //$NON-NLS-1$
		// The text area's size is bounded between 570x230 and 800x300.
		fixedQueryArea = new ScrollableTextArea(10, 17);
		fixedQueryArea.setMinimumSize(new Dimension(570, 230));
		fixedQueryArea.setPreferredSize(new Dimension(650, 250));
		fixedQueryArea.setMaximumSize(new Dimension(800, 300));
		/**
		 * Support for dropping tags placed on the clipboard by a drag from the tag tree into the fixed query text area
		 */
		fixedQueryArea.getTextArea().setDropTarget(new DropTarget() {

			private static final long serialVersionUID = 1L;

			@Override
			public void drop(DropTargetDropEvent dtde) {
				Object obj = null;
				// The clipboard can be empty or hold data of another flavor; in both cases obj
				// stays null.
				Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
				try {
					if (tr != null && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
						obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
					}
				} catch (UnsupportedFlavorException e) {
					ConsoleLogger.error(e);
				} catch (IOException e) {
					ConsoleLogger.error(e);
				}
				
				// instanceof is false for null, so a failed read or foreign clipboard content
				// inserts nothing.
				if (obj instanceof PCoItemInfo[]) {
	        		PCoItemInfo[] infoNodes = (PCoItemInfo[])obj;
	        		for(PCoItemInfo info : infoNodes) {
						if(info != null) {
							// Each tag source is inserted in turn, and the template is updated
							// after each one. For example, dropping two tags inserts both sources
							// and stores FixedQuery twice.
							fixedQueryArea.getTextArea().insertOrOverwrite(info.getItemSource());
							updateTemplateFixedQuery();
						}
	        		}
	        	}
			}
			
		});
		
		// keyReleased copies typed text into the template.
		fixedQueryArea.getTextArea().addKeyListener(this);
		
		// Setup the tree that has the tag grpups
		tagGrpTree = new WorkbenchTree(tagGrpTreeTop);
        
        ((DefaultTreeModel)tagGrpTree.getModel()).setAsksAllowsChildren(true);
        // The root stays visible with the loading label until createNodes reverses these two
        // settings.
        tagGrpTree.setRootVisible(true);
        tagGrpTree.setShowsRootHandles(false);
        
        // Several nodes can be selected so that a drag carries many tags; valueChanged fills
        // selectedTag only for exactly one.
        tagGrpTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        
        tagGrpTree.addTreeWillExpandListener(this); // To expand lazily
        tagGrpTree.addTreeSelectionListener(this);
        tagGrpTree.addMouseMotionListener(this);
        tagGrpTree.setDragEnabled(true);
        
        // Chooses icons from the kind of item each node holds.
        tagGrpTree.setCellRenderer(new TagGroupTreeCellRenderer());		
	}

	@Override
	protected void layoutObjects() {
		// Both panels share row 0 with equal weight, so extra space is split between them.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
				
		//	LeftPanel
		add(createLeftPanel(), c);
		add(createRightPanel(), c);
	}
	
	/**
	 * Row 0 holds the checkbox, view and filter controls; row 1 holds the scrolled tree, which
	 * takes all extra height.
	 */
	private JPanel createLeftPanel(){
		JPanel leftPanel = new JPanel(new GridBagLayout());		
		leftPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.weightx = 1.0;

		leftPanel.add(createLeftTopPanel(), c);
		
		// The tree scroll pane gets narrower side insets than the controls above it.
		c.insets = new Insets(0, 5, 0, 5);
		JScrollPane scroll = new JScrollPane(tagGrpTree);
		scroll.setAutoscrolls(true);
		scroll.setMinimumSize(new Dimension(100, 500));
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		leftPanel.add(scroll, c);
		return leftPanel;
	}

	/**
	 * Row 0 holds the tag box (weight 0.9) and Add (0.1), row 1 the label, and row 2 the query
	 * area, which spans three columns and takes all remaining space.
	 */
	private JPanel createRightPanel(){
		JPanel rightPanel = new JPanel(new GridBagLayout());
		rightPanel.setAutoscrolls(true);
		rightPanel.setMinimumSize(dim);
		rightPanel.setPreferredSize(dim);
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = 0;
		c.weightx = 0.9;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;		
		
		rightPanel.add(selectedTag,c);
		c.weightx = 0.1;
		rightPanel.add(bAddTag, c);	
		
		c.gridy++;
		rightPanel.add(fixedQueryLabel,c);
				
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
				
		rightPanel.add(fixedQueryArea,c);				
		return rightPanel;
	}
	
	/**
	 * Row 0 holds the groups checkbox, the view label and the combo, which takes most of the
	 * width. Row 1 holds the filter panel across three columns.
	 */
	private JPanel createLeftTopPanel(){
		JPanel leftTopPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(5, 0, 5, 5);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = 0;
		c.weightx = 0.2;
		c.weighty = 0.0;
		leftTopPanel.add(displayGrps, c);
		
		c.weightx = 0.0;
		leftTopPanel.add(viewLabel, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.8;		
		leftTopPanel.add(viewList, c);
		
		c.gridwidth = 3;
		c.insets = new Insets(0, 0, 0, 0);		
		c.fill = GridBagConstraints.HORIZONTAL;		
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		leftTopPanel.add(createLeftTopFilterPanel(), c);		
		return leftTopPanel;
	}
				
	/**
	 * Stores the panel in leftTopFilterPanel so populate can hide it when the server supports no
	 * mask.
	 */
	private JPanel createLeftTopFilterPanel(){
		
		leftTopFilterPanel = new JPanel(new GridBagLayout());
		leftTopFilterPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XCOL_FILTER"))); //$NON-NLS-1$
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(0, 0, 5, 5);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		leftTopFilterPanel.add(useRegexMask, c);
		
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_END;
		leftTopFilterPanel.add(useNativeMask, c);
		
		JPanel innerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(0, 0, 5, 5);
		d.fill = GridBagConstraints.HORIZONTAL;
		d.anchor = GridBagConstraints.LINE_START;
		d.gridy = 0;
		d.weightx = 0.0;
		d.weighty = 0.0;
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ITEM_FILTER", itemFilter), d);
		d.weightx = 1.0;
		innerPanel.add(itemFilter, d);
				
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy++;
		c.weightx = 1.0;
		c.gridwidth = 2;
		leftTopFilterPanel.add(innerPanel, c);
		
		c.insets = new Insets(0, 0, 0, 5);
		c.gridy++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		leftTopFilterPanel.add(createLeftPanelFilterButtons(), c);
		return leftTopFilterPanel;
	}
	
	/**
	 * Apply and Clear sit side by side, left-aligned.
	 */
	private JPanel createLeftPanelFilterButtons(){
		JPanel leftButtonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 0, 5);
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.0;
		c.gridy = 0;
		leftButtonPanel.add(bApplyFilter, c);
		leftButtonPanel.add(bClearFilter, c);
		return leftButtonPanel;
	}

	@Override
	public void populate(ICategory category, IFileInfo file) {
		// Any other file type is only logged, and the tree keeps its loading root.
		if (file != null && file.getType() == IFileInfo.QUERY_TEMPLATE_TYPE) {
			TemplateInfo template = (TemplateInfo)file;
			
			// Groups are shown by default; disable that option if the server doesn't support groups
			boolean isGrpSupported = true;
			// Only the value 1 enables groups; a missing or non-numeric value becomes 0 through
			// getIntegerValue. For example, "true" gives 0, so groups are turned off.
			int grpSupported = getIntegerValue(template.getValue("Groups"));
			if(grpSupported != 1) {
				// The box starts checked, so this change fires itemStateChanged, which runs
				// populateGroupsOrTags in flat mode right here.
				displayGrps.setSelected(false);
				displayGrps.setEnabled(false);
				isGrpSupported = false;
			}
			
			// The default mask type can be either native mask or regexp mask
			int isRegexMaskSupported = getIntegerValue(template.getValue("RegexMask"));
			int isNativeMaskSupported = getIntegerValue(template.getValue("NativeMask"));
			// No document listener is attached yet, so this does not write Mask back to the
			// template.
			itemFilter.setText(template.getValue("Mask"));
			
			if		(isRegexMaskSupported == 1 && isNativeMaskSupported == 1){
				leftTopFilterPanel.setVisible(true);				
				useRegexMask.setSelected(true);
			}else if(isRegexMaskSupported == 1){
				leftTopFilterPanel.setVisible(true);
				useRegexMask.setSelected(true);
				useRegexMask.setEnabled(false);
				useNativeMask.setEnabled(false);
				((TemplateInfo)file).setValue("MaskType", "REGEX"); //$NON-NLS-1$ //$NON-NLS-2$
			}else if(isNativeMaskSupported == 1){
				leftTopFilterPanel.setVisible(true);				
				useNativeMask.setSelected(true);
				useNativeMask.setEnabled(false);
				useRegexMask.setEnabled(false);
				((TemplateInfo)file).setValue("MaskType", "NATIVE"); //$NON-NLS-1$ //$NON-NLS-2$
			}else {
				leftTopFilterPanel.setVisible(false);	
			}
			
			// Show the stored fixed query
			fixedQueryArea.getTextArea().setText(template.getValue("FixedQuery")); //$NON-NLS-1$
			// Lastly populate the views for PCo
			populateViews(template);
			// Now expand the tree for the first time, and populate the items
			populateItemTree(template, isGrpSupported);
		} else {
			// Leaves the tree with only its loading root.
			ConsoleLogger.error("Could not populate " + this.getClass().getName()); //$NON-NLS-1$
		}
	}
		
	/**
	 * Returns 0 for null, empty or non-numeric text, since parseInt throws NumberFormatException
	 * for all of them. For example, "1" gives 1 and null gives 0.
	 */
	private int getIntegerValue(String val) {
		int result = 0;
		try {
			result = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			//Nothing to do
		}
		return result;
	}
	
	/**
	 * The view list is fetched in construct() through IlluminatorPopulator in ViewList mode, using
	 * the template's Server and RowCount. finished() does no work.
	 */
	private void populateViews(final TemplateInfo template) {
		ThreadCreator worker = new ThreadCreator() {
			@Override
			public Object construct() {
				// Read before the list is rebuilt. Adding the first entry to an empty combo
				// selects it, and itemStateChanged then stores that blank entry as SelectedView.
				String selView = template.getValue("SelectedView"); //$NON-NLS-1$
				
				Object[] viewListObject = null;
				
				Map<String, String> args = new HashMap<String, String>();				
				args.put("Server", ((TemplateInfo)getFile()).getValue("Server")); //$NON-NLS-1$ //$NON-NLS-2$
				args.put("Mode", "ViewList"); //$NON-NLS-1$ //$NON-NLS-2$
				args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
				
				IlluminatorPopulator populator = new IlluminatorPopulator();
				try {
					// On failure viewListObject stays null, the combo keeps its items, and with
					// none the controls are disabled below.
					viewListObject = populator.get((TemplateInfo)getFile(), args, false);
				} catch (Exception e) {
					//Nothing to do
				}
				if (viewListObject != null) {
					viewList.removeAllItems();
					// The leading blank entry stands for no view, so a count above 1 means at
					// least one real view.
					viewList.addItem(""); //$NON-NLS-1$
					for (Object view : viewListObject) {
						viewList.addItem(view);
					}
				}
				
				// For example, two views from the server give a count of 3: the combo stays
				// enabled and the saved view is reselected. No views give a count of 1, and the
				// label and combo are disabled.
				if (viewList.getItemCount() > 1){
					if(!StringUtil.isNullOrEmpty(selView)){
						viewList.setSelectedItem(selView);
					}					
				}else{
					viewLabel.setEnabled(false);
					viewList.setEnabled(false);
				}				
				
				return null;
			}			
			@Override
			public void finished() {
				// Nothing to do
			}
		};
		worker.start();
	}
	
	/**
	 * Runs the first tree load in the background. A null template skips it, and the loading root
	 * remains.
	 */
	private void populateItemTree(final TemplateInfo template, final boolean isGrpSupported) {
		if(template == null)
			return;
		ThreadCreator worker = new ThreadCreator() {
			@Override
			public Object construct() {
				List<PCoItemInfo> itemList = null;
				try {
					// With groups, the list holds top-level groups followed by top-level tags,
					// groups first. Without groups, it is one flat list of all tags, fetched
					// recursively.
					if(isGrpSupported){
						Map<String, String> args = new HashMap<String, String>();
						// First get group list
						args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
						itemList = groupListPopulator.get(template, args);
						// Now get tag list - non-recursive
						List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
						// The map is reused, so it is cleared and refilled; the tag request then
						// carries only RowCount and the recursion flag.
						args.clear();
						args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
						args.put("ListTagsRecursively", "false"); //$NON-NLS-1$ //$NON-NLS-2$
						tagItemList = tagListPopulator.get((TemplateInfo)getFile(), args);
						itemList.addAll(tagItemList);
					}else {
						Map<String, String> args = new HashMap<String, String>();
						// Without groups, get the tag list recursively
						args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
						args.put("ListTagsRecursively", "true"); //$NON-NLS-1$ //$NON-NLS-2$
						itemList = tagListPopulator.get(template, args);						
					}					
				} catch (Exception e) {
				}
				// The list stays null if the first request throws; createNodes treats null as
				// empty.
				return itemList;
			}			
			// get() yields the list returned by construct, which may be null.
			@Override
			@SuppressWarnings("unchecked")
			public void finished() {
				// The tree model is changed on the event thread only.
				createNodes((List<PCoItemInfo>) get());
			}
		};
		worker.start();
	}
	
	/**
	 * Replaces all top-level nodes, hides the root and shows root handles. It notifies the model
	 * once before the empty check, so a null or empty list still clears the old nodes and leaves
	 * an empty tree.
	 */
	private void createNodes(List<PCoItemInfo> itemList) {
		// First remove all items from the tree
		tagGrpTree.setRootVisible(false);
		tagGrpTree.setShowsRootHandles(true);
        tagGrpTreeTop.removeAllChildren();
        ((DefaultTreeModel)tagGrpTree.getModel()).nodeStructureChanged(tagGrpTreeTop);		
        if (itemList == null || itemList.size() == 0) {
        	return;
        }
        
		DefaultMutableTreeNode item = null;
		for (PCoItemInfo info: itemList) {
			item = new DefaultMutableTreeNode(info);
			// Only groups allow children; because the model asks allowsChildren, tags render as
			// leaves and groups as expandable.
			if(info.isGroup()) {
				item.setAllowsChildren(true);
			} else {
				item.setAllowsChildren(false);
			}
			tagGrpTreeTop.add(item);
		}
        ((DefaultTreeModel)tagGrpTree.getModel()).nodeStructureChanged(tagGrpTreeTop);		
	}

	/**
	 * The radios write MaskType only on user clicks, since setSelected fires no ActionEvent. The
	 * filter box writes Mask on every insert or remove, whether or not Apply is pressed.
	 */
	@Override
	public void setupTemplateUpdaters() {		
		useRegexMask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand() == "REGEX") { //$NON-NLS-1$
					((TemplateInfo)file).setValue("MaskType", "REGEX"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					((TemplateInfo)file).setValue("MaskType", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});

		useNativeMask.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(e.getActionCommand() == "NATIVE") { //$NON-NLS-1$
					((TemplateInfo)file).setValue("MaskType", "NATIVE"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					((TemplateInfo)file).setValue("MaskType", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
		
		itemFilter.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				String text = ""; //$NON-NLS-1$
				try {
					// Reads the whole document each time, so Mask always holds the full box
					// content rather than the change.
					text = e.getDocument().getText(0, e.getDocument().getLength());
					if(!StringUtil.isNullOrEmpty(text)) {
						((TemplateInfo)file).setValue("Mask", text); //$NON-NLS-1$
					} else {
						((TemplateInfo)file).setValue("Mask", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (BadLocationException e1) {
					ConsoleLogger.error(e1);
				}
			}
			public void insertUpdate(DocumentEvent e)  {
				changedUpdate(e);
			}
			public void removeUpdate(DocumentEvent e)  {
				changedUpdate(e);
			}
		});
	}
	
	/**
	 * Apply with a non-empty box sets the filter state and passes Mask and MaskType. With an empty
	 * box the reload is unfiltered and bAppFilter keeps its previous value. Clear resets the state
	 * and reloads unfiltered. Add inserts the tag box text into the query.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == bApplyFilter) {
			Map<String, String> args = new HashMap<String, String>();
			if(!StringUtil.isNullOrEmpty(itemFilter.getText())) {
				bAppFilter = true;
				sFilterText = itemFilter.getText();
				if (useNativeMask.isSelected()) {
					sFilterMaskType = "NATIVE"; //$NON-NLS-1$
				} else {
					// Regex is used whenever native is not selected, including when neither radio
					// is selected.
					sFilterMaskType = "REGEX"; //$NON-NLS-1$
				}				
				args.put("Mask", sFilterText); //$NON-NLS-1$
				args.put("MaskType", sFilterMaskType); //$NON-NLS-1$
			}
			// Reloads on the event thread, in groups or flat mode according to the checkbox.
			populateGroupsOrTags(displayGrps.isSelected(), args);
		} else if(e.getSource() == bClearFilter) {
			Map<String, String> args = new HashMap<String, String>();
			// reset the filter strings
			bAppFilter = false;
			sFilterText = "";
			sFilterMaskType = "";	
			// This fires the document listener, so the template's Mask is also set to empty.
			itemFilter.setText(""); //$NON-NLS-1$
			populateGroupsOrTags(displayGrps.isSelected(), args);
		} else if(e.getSource() == bAddTag) {
			// Blank text is ignored; otherwise it is inserted at the query area's caret.
			String selTag = selectedTag.getText();
			if(!StringUtil.isNullOrEmpty(selTag)){
				fixedQueryArea.getTextArea().insertOrOverwrite(selTag);							
				updateTemplateFixedQuery();
			}
		}
	}
	
	/**
	 * Copies the whole query text into FixedQuery. It runs after each dropped tag, each Add and
	 * each key release.
	 */
	private void updateTemplateFixedQuery(){
		((TemplateInfo)getFile()).setValue("FixedQuery", fixedQueryArea.getText());
	}
	
	/**
	 * Tags get the PCo tag icon and groups the folder icon. A String user object, which is only
	 * the root's loading label, gets the more icon.
	 */
	private final class TagGroupTreeCellRenderer extends DefaultTreeCellRenderer {
		
		private static final long serialVersionUID = 1L;

		public TagGroupTreeCellRenderer()
        {
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            // The superclass chooses an icon from the leaf and expanded state; updateRenderer then
            // replaces it.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            updateRenderer(tree, value);
            return this;
        }

        private void updateRenderer(JTree tree, Object value)
        {
        	// The cast holds because every node in this tree is a DefaultMutableTreeNode created
        	// by this class.
        	DefaultMutableTreeNode renderedNode = (DefaultMutableTreeNode)value;
        	Object obj = renderedNode.getUserObject();
        	Icon img = null;
        	if(obj instanceof PCoItemInfo) {
        		PCoItemInfo info = (PCoItemInfo) obj;
        		if(!info.isGroup()) { // leaf node => tag
            		img = WorkbenchIcons.PCo_TAG_ICON;
            	} else {
            		img = WorkbenchIcons.FOLDER_ICON;
            	}
        		// The renderer instance is shared by all rows, so the open and closed icons are
        		// reset on every call.
        		setOpenIcon(img);
        		setClosedIcon(img);
                setLeafIcon(null);
        	} else if(obj instanceof String) {
        		img = WorkbenchIcons.PCo_MORE_ICON;
        		setOpenIcon(img);
        		setClosedIcon(img);
                setLeafIcon(null);
        	}
            // For any other user object img is null, so the row shows no icon.
            setIcon(img);
        }
    	// Renderer - ends
    }
	
	/**
	 * Collects the tags among the selected paths, skipping groups. For example, a group and one
	 * tag selected shows that tag's source; two tags or none clear the box.
	 */
	public void valueChanged(TreeSelectionEvent e) {
        TreePath[] objects = tagGrpTree.getSelectionPaths();
        List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                Object eachObject = objects[i].getLastPathComponent();
                if (eachObject != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;

                    if (node == null)
                        return;

                    if(node.getUserObject() instanceof PCoItemInfo &&
                       !((PCoItemInfo) node.getUserObject()).isGroup()) { // leaf node => tag
                        itemList.add((PCoItemInfo) node.getUserObject());
                    }
                }
            }
        }
        // If only one tag is selected, then display it in the selected tag box;
        // otherwise, clear it
        if(itemList.size() == 1) {
        	PCoItemInfo info = itemList.get(0);
        	selectedTag.setText(info.getItemSource());
        } else {
        	selectedTag.setText(""); //$NON-NLS-1$
        }
	}
	
	/**
	 * Implementation of TreeWillExpandListener interface
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		// Do nothing
	}

	/**
	 * Implementation of TreeWillExpandListener interface
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws  ExpandVetoException {
		// Runs before the node opens. Children are refetched on every expansion, so collapsing and
		// reopening reloads them, filter included. The fetch is synchronous, with the hourglass
		// shown meanwhile.
		TreePath selectedPath = event.getPath();
		Object nodeObject = selectedPath.getLastPathComponent();
		if (nodeObject != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodeObject;
			if (node == null) {
				return;
			}
			//Retrieve the item element.
			if(node.getUserObject() instanceof PCoItemInfo) {
				GUIUtils.turnOnHourglass(this);
				// First remove all children of this node
				node.removeAllChildren();
				((DefaultTreeModel)tagGrpTree.getModel()).nodeStructureChanged(node);
				// Now start expanding
				PCoItemInfo info = (PCoItemInfo) node.getUserObject();
				// The call blocks until both requests return; any failure yields what was
				// collected before it.
				List<PCoItemInfo> itemList = expandNode(info.getItemSource(), info.isGroup());
				addChildren(node, itemList);
				GUIUtils.turnOffHourglass(this);
			}
		}
	}
	
	/**
	 * For a group, subgroups are fetched first with SelectedGroup. Tags under the item are then
	 * fetched non-recursively, and the result lists subgroups before tags. The mask is added only
	 * when bAppFilter is set and the filter box is non-empty.
	 */
	private List<PCoItemInfo> expandNode(String itemSource, boolean isGroup) {
		List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();
		try {			
			Map<String, String> args = new HashMap<String, String>();
			if(isGroup) {
				args.put("SelectedGroup", itemSource); //$NON-NLS-1$
				args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
				itemList = groupListPopulator.get((TemplateInfo)getFile(), args);
			}
			// Similarly now get the tag list
			// but the recursive flag must be false
			List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
			args.clear();
			args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
			args.put("SelectedItem", itemSource); //$NON-NLS-1$
			// Sends "true" or "false" as the item type.
			args.put("SelectedItemType", String.valueOf(isGroup)); //$NON-NLS-1$
			args.put("ListTagsRecursively", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			// If filters are applied, then apply it
			if(bAppFilter) {
				if(!StringUtil.isNullOrEmpty(itemFilter.getText())) {
					sFilterText = itemFilter.getText();
					if (useNativeMask.isSelected()) {
						sFilterMaskType = "NATIVE"; //$NON-NLS-1$
					} else {
						sFilterMaskType = "REGEX"; //$NON-NLS-1$
					}
					args.put("Mask", sFilterText); //$NON-NLS-1$
					args.put("MaskType", sFilterMaskType); //$NON-NLS-1$
				}
			}
			tagItemList = tagListPopulator.get((TemplateInfo)getFile(), args);
			itemList.addAll(tagItemList);			
		} catch (Exception e) {
		}
		return itemList;
	}
	
	/**
	 * insertNodeInto appends each child at the end and notifies the model per node, whereas
	 * createNodes notifies once for the whole list.
	 */
	private void addChildren(DefaultMutableTreeNode node, List<PCoItemInfo> itemList) {
		DefaultMutableTreeNode item = null;
        for (PCoItemInfo info : itemList) {
			item =  new DefaultMutableTreeNode(info);
			if(info.isGroup()) {
				item.setAllowsChildren(true);
			} else {
				item.setAllowsChildren(false);
			}
            ((DefaultTreeModel) tagGrpTree.getModel()).insertNodeInto(item, node, node.getChildCount());
        }
	}

	/**
	 * The checkbox reloads the tree in groups or flat mode according to its new state, carrying
	 * the active filter. A combo change fires DESELECTED and then SELECTED; only SELECTED stores
	 * the view name.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == displayGrps) {
			Map<String, String> args = new HashMap<String, String>();
			// If filters are applied, then apply it
			if(bAppFilter) {
				if(!StringUtil.isNullOrEmpty(itemFilter.getText())) {
					sFilterText = itemFilter.getText();
					if (useNativeMask.isSelected()) {
						sFilterMaskType = "NATIVE"; //$NON-NLS-1$
					} else {
						sFilterMaskType = "REGEX"; //$NON-NLS-1$
					}
					args.put("Mask", sFilterText); //$NON-NLS-1$
					args.put("MaskType", sFilterMaskType); //$NON-NLS-1$
				}
			}
			populateGroupsOrTags(e.getStateChange() == ItemEvent.SELECTED, args);
		} else if (e.getSource() == viewList) {
			int state = e.getStateChange();
			// Index -1 means no item is selected, so nothing is stored.
			if (viewList.getSelectedIndex() > -1 && state == ItemEvent.SELECTED) {
				String viewName = (String)viewList.getSelectedItem();
				((TemplateInfo)getFile()).setValue("SelectedView", viewName);
			}
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread. The args map is not cleared between requests, so
	 * Mask and MaskType reach both requests. ListTagsRecursively is added only after the group
	 * request. For example, Apply with "T*" and native in groups mode sends Mask, MaskType and
	 * RowCount to both requests, and the tag request also gets ListTagsRecursively=false.
	 */
	private void populateGroupsOrTags(boolean isGroup, Map<String, String> args) {
		GUIUtils.turnOnHourglass(this);
		List<PCoItemInfo> itemList = null;
		try {
			if(isGroup){
				// First get group list
				args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
				itemList = groupListPopulator.get((TemplateInfo)getFile(), args);
				// Now get tag list - non-recursive
				List<PCoItemInfo> tagItemList = new ArrayList<PCoItemInfo>();
				args.put("ListTagsRecursively", "false"); //$NON-NLS-1$ //$NON-NLS-2$
				tagItemList = tagListPopulator.get((TemplateInfo)getFile(), args);
				itemList.addAll(tagItemList);
			}else {
				// Without groups, get the tag list recursively
				args.put("RowCount", ((TemplateInfo)getFile()).getValue("RowCount")); //$NON-NLS-1$ //$NON-NLS-2$
				args.put("ListTagsRecursively", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				itemList = tagListPopulator.get((TemplateInfo)getFile(), args);						
			}
		} catch (Exception e) {
		}
		// A null list empties the tree. If only the tag request fails, the groups already fetched
		// are still shown.
		createNodes(itemList);
		GUIUtils.turnOffHourglass(this);
	}

	
	/**
	 * Each drag event over the tree copies the selected tags, groups excluded, to the system
	 * clipboard as a PCoItemInfo array for the drop handler. When no tag is selected, the
	 * clipboard keeps its previous content.
	 */
	public void mouseDragged(final MouseEvent e) {
		if(e.getSource() == tagGrpTree) {
	        TreePath[] objects = tagGrpTree.getSelectionPaths();
	        List<PCoItemInfo> itemList = new ArrayList<PCoItemInfo>();
	        if (objects != null) {
	            for (int i = 0; i < objects.length; i++) {
	                Object eachObject = objects[i].getLastPathComponent();
	                if (eachObject != null) {
	                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) eachObject;
	
	                    if (node == null) {
	                        return;
	                    }
	                    if(node.getUserObject() instanceof PCoItemInfo &&
	                       !((PCoItemInfo) node.getUserObject()).isGroup())
	                    { // leaf node => tag
	                    	PCoItemInfo pcoItemInfo = (PCoItemInfo) node.getUserObject();
	                        itemList.add(pcoItemInfo);
	                    }
	                }
	            }
	        }
	
	        // Create objects array for transfer of objects between each other or on the clipboard.
			if (itemList.size() > 0) {
				PCoItemInfo[] infoNodes = itemList.toArray(new PCoItemInfo[itemList.size()]);
				Transferable tr = new ObjectTransferable("PCoTagFixedQueryDetailsPanel", ObjectTransferable.COPY, infoNodes);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr, null);
			}
		}
	}
	
	/**
	 * Required by MouseMotionListener; only drags are handled.
	 */
	public void mouseMoved(final MouseEvent e) {
		//no implementation given
	}

	/**
	 * Only key release is handled, once the typed character is in the text.
	 */
	public void keyPressed(KeyEvent e) {
		// NO-OP
	}

	/**
	 * Fires for every released key, navigation keys included, and copies the whole text each time.
	 */
	public void keyReleased(KeyEvent e) {
		updateTemplateFixedQuery();
	}

	/**
	 * keyReleased already covers typed characters.
	 */
	public void keyTyped(KeyEvent e) {
		// NO-OP
	}
}
