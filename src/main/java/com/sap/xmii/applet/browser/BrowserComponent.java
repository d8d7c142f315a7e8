/*
 * Shows a flat set of string items in one of three views: a tree of BrowserTreeNode objects, a
 * drop-down combo box, or a scrolling list. The treeMode and dropDownListMode flags choose the
 * view, and treeMode is checked first. Flags, colors, fonts and icons are set before createObject,
 * which builds or reuses the view and then styles it through setDisplayProperties. For the list
 * and combo views, elements mirrors the component's items by position, and in datalink mode
 * datalinkValues holds one value per item at the same position; tree nodes come from addNode,
 * which does not touch elements. Mouse, key and combo listeners pass user selections to the parent
 * applet's helper, and handleSelectionEvent filters the events raised by programmatic selection.
 */
package com.sap.xmii.applet.browser;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URIUtil;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.messagebar.MessageBar;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.timebar.TimeBarEvent;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.AppletServiceConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class BrowserComponent extends JPanel implements BrowserComponentJS, DisplayPropertyConsumer, KeyListener,
		ActionListener, TimeBarEventListener {

	/**
	 * Codes kept in displayFormat; setDisplayFormat maps the two names below to the first two
	 * codes, and any other name to CUSTOMIZE.
	 */
	private final int SAPDEFAULT = 0;
	private final int DEFAULT = 1;
	private final int CUSTOMIZE = 2;

	/**
	 * Matched exactly and case-sensitively by setDisplayFormat, and returned again by
	 * getDisplayFormat.
	 */
	private String strSAPDEFAULT= "SAP Default";
	private String strDEFAULT="Default";

	/**
	 * The list, combo and tree views stay null until createObject builds the one for the active
	 * mode; methods for a mode assume its component exists.
	 */
	private BrowserJList list;
	private DefaultListModel listModel;
	private JComboBox choice;
	private BrowserTree tree;
	/**
	 * Top of every tree; addNode puts nodes under it when no parent name is given, and initialize
	 * strips its children but keeps the node itself.
	 */
	private BrowserTreeNode root;
	
	/**
	 * When true, the mouse, key and programmatic selection paths skip firing events to the helper.
	 */
	private boolean bEmbedded;
	private BrowserApplet parentApplet ;

	/**
	 * With both flags false the list view is used; when both are true the tree wins.
	 */
	private boolean treeMode;
	private boolean dropDownListMode;

	/**
	 * One value per item, at the same position as in elements, while datalinkMode is on;
	 * getDatalinkValueAt reads it with 1-based indexes.
	 */
	private Vector<String> datalinkValues=new Vector<String>();

	private String strDefaultItem;
	private String strDefaultItemDatalink;
    
	/**
	 * Rebuilt from fontFace, fontStyle and fontSize by each font setter, and applied to the
	 * components only by setDisplayProperties.
	 */
	private Font font;
    private int    fontSize;
    private int    fontStyle;
    private String fontFace;

	/**
	 * Items in display order for the list and combo views; the 1-based accessors subtract one
	 * before indexing it.
	 */
	public ArrayList<String> elements = new ArrayList<String>();
	private String strInitialValue;

	private boolean datalinkMode;	
	private boolean initialUpdate;
	/**
	 * When false, addItemWithDatalink always removes an existing copy first; when true, it removes
	 * only an item that is already present.
	 */
	private boolean uniqueValues;
    /**
     * Every node created by addNode, in creation order; findLastNode scans it from the end, so the
     * latest node with a given name is the parent for later children.
     */
    private Vector <BrowserTreeNode> parentNodes= new Vector<BrowserTreeNode>();
    /**
     * Enables the expand-all and collapse-all header buttons and their handling in
     * actionPerformed.
     */
    private boolean collapseTree = false;
    
    //tree icon properties
    private String strFolderOpenIcon = "";
    private String strFolderClosedIcon =  "";
    private String strFolderClosedPlusIcon = "";

    /**
     * Starts at 0, which is SAPDEFAULT.
     */
    private int displayFormat = 0;
    
    /**
     * Title text set by showTreeHeader; an empty value is replaced by two spaces there.
     */
    private String treeHeader = "";
  
    /**
     * Resolved icons for the tree renderer: folderOpenIcon for expanded nodes, folderClosedIcon
     * for leaves and folderClosedPlusIcon for collapsed nodes.
     */
    private ImageIcon folderClosedPlusIcon;
    private ImageIcon folderClosedIcon;
    private ImageIcon folderOpenIcon;

	/**
	 * Holds the tree or the list as its viewport view; the combo replaces it in the panel rather
	 * than sitting inside it.
	 */
	private JScrollPane scrollPane = new JScrollPane();
	// Display Properties
	private Color textColor;
	private Color backgroundColor;
	private Color selectedTextColor;
	private Color selectedBackgroundColor;

   private boolean multiSelectMode;
   private boolean isAlwaysExpanded;
   private boolean allowDeselect;
   /**
    * Set true only while insertItemWithDatalink runs, so that handleSelectionEvent drops the
    * events its own selection changes cause.
    */
   private boolean browserUpdated = false;

   /**
    * Largest number of rows the drop-down shows at once, applied in setDisplayProperties.
    */
   private int comboBoxHeight = 8; 
   
   /**
    * Detached and re-attached around each programmatic combo selection, so that setSelectedIndex
    * does not reach handleSelectionEvent by this route.
    */
   private ActionListener comboListener;
   
   /**
    * Passed as noSelectionEvent by the one-argument setSelectedItem.
    */
   private boolean enableSelectionEventBypass = false;
   
	/**
	 * Adds the scroll pane at once; the real view is built later by createObject.
	 */
	public BrowserComponent(BrowserApplet pApplet) {
		parentApplet = pApplet;
		setLayout(new BorderLayout());
		this.add(scrollPane);
	}

	/**
	 * Builds or reuses the component for the current mode, wires its listeners, swaps it into the
	 * panel through AppletUIUtilities.runLater, and then applies the display properties. Call it
	 * after the mode flags and any display settings are set.
	 */
	public void createObject() {
		if (treeMode) {

			// The tree and its root are created only once; later calls reuse them.
			if (tree == null) {
				root = new BrowserTreeNode("root", "base");
				tree = new BrowserTree(root,allowDeselect);
			}
			tree.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A virtual box is built at the selected row's origin, as wide as the renderer
					// icon plus the icon-text gap and as tall as the icon. For example, with the
					// row at x=20, a 16-pixel icon and a gap of 4, the box spans x 20 to 40. A
					// single click inside the box toggles expansion; a single click elsewhere
					// fires a selection event, and a double click fires a double-click event.
					// Neither event fires for the root node or when embedded.
					if ((tree.getSelectionPath() != null)){
						Icon icon = ((DefaultTreeCellRenderer)tree.getCellRenderer()).getIcon();
						int x = tree.getRowBounds(tree.getRowForPath(tree.getSelectionPath())).x;
						int y = tree.getRowBounds(tree.getRowForPath(tree.getSelectionPath())).y;
						int width = icon.getIconWidth() + ((DefaultTreeCellRenderer)tree.getCellRenderer()).getIconTextGap();
						int height = icon.getIconHeight();
						Rectangle virtualIconBox = new Rectangle(x,y,width,height);
						if (virtualIconBox.contains(e.getPoint()) && (e.getClickCount() == 1)){
							TreePath path = tree.getSelectionPath();
							if (tree.isExpanded(path)){
								tree.collapsePath(path);
							} else {
								tree.expandPath(path);
							}
						} else if ((e.getClickCount() == 1)){
							if(!bEmbedded && !((BrowserTreeNode)tree.getLastSelectedPathComponent()).equals(root)){
								parentApplet.getHelper().fireSelectionEvent();
							}
						}else if (e.getClickCount() == 2 && !bEmbedded && !((BrowserTreeNode)tree.getLastSelectedPathComponent()).equals(root)) {
							parentApplet.getHelper().fireDoubleClickEvent();
						}
					}					
				}
			});
			
			// when the tree is not always expanded, drop any expand veto listeners
			if (!isAlwaysExpanded) {
				// Clears any will-expand listeners, including a collapse veto added by an earlier
				// call while isAlwaysExpanded was true, so the tree can collapse again. Arrow and
				// space key handling is wired only in this branch.
				TreeWillExpandListener[] listeners = tree
						.getTreeWillExpandListeners();

				if (listeners != null && listeners.length > 0) {
					for (int x = 0; x < listeners.length; x++) {
						tree.removeTreeWillExpandListener(listeners[x]);
					}
				}
				tree.addKeyListener(this);
			} else {
				// veto collapsing so the tree stays expanded
				tree.addTreeWillExpandListener(new TreeWillExpandListener() {
					public void treeWillCollapse(TreeExpansionEvent event)throws ExpandVetoException {
						throw new ExpandVetoException(event,
								"you can't collapse this JTree");
					}

					public void treeWillExpand(TreeExpansionEvent event)throws ExpandVetoException {
					}
				});				
			}

			try {
				// The deferred task hides the expand and collapse handles, turns off connecting
				// lines, shows the tree in the scroll pane, and puts the pane back in place of any
				// combo.
				AppletUIUtilities.runLater(new Runnable() {
					public void run() {
						try {

							((BasicTreeUI) tree.getUI()).setCollapsedIcon(null);
							((BasicTreeUI) tree.getUI()).setExpandedIcon(null);
							tree.putClientProperty(
									"JTree.lineStyle",
									"None");
							scrollPane.setViewportView(tree);
							if (choice != null) {
								BrowserComponent.this.remove(choice);
							}
							BrowserComponent.this.add(scrollPane);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch(Exception e1) {e1.printStackTrace();}
		} else if (dropDownListMode) {
			// The combo and its listeners are created once; comboListener must exist before
			// setSelectedItem and related methods detach and re-attach it.
			if (choice == null) {
				comboListener = new ComboActionListener();
				choice = new JComboBox();
				setBorder(BorderFactory.createLineBorder(Color.GRAY));
				choice.addActionListener(comboListener);
				choice.addKeyListener(this);
				addChoiceDoubleClickListener(choice);
			}

			try {
				// Swaps the scroll pane out and the combo in, through the same deferred call as
				// the other modes.
				AppletUIUtilities.runLater(new Runnable() {
					public void run() {
						try {
							BrowserComponent.this.remove(scrollPane);
							BrowserComponent.this.add(choice);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch(Exception e1) {e1.printStackTrace();}
		} else {
			// A new list gets a click listener that fires a selection event unless the component
			// is embedded or the parent applet is still on its first update.
			if (list == null) {
				listModel = new DefaultListModel();
				list = new BrowserJList(listModel,allowDeselect,multiSelectMode);
				list.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if(!bEmbedded && !parentApplet.isFirstUpdate()){
							parentApplet.getHelper().fireSelectionEvent();
						}
					}					
				});				
			}

			try {
				list.addKeyListener(this);
				AppletUIUtilities.runLater(new Runnable() {
					public void run() {
						try {
							addListDoubleClickListener(list);
							if (choice != null) {
								BrowserComponent.this.remove(choice);
							}								
							scrollPane.setViewportView(list);
							BrowserComponent.this.add(scrollPane);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch(Exception e1){e1.printStackTrace();}
		}

		// Runs at once, not deferred, and reads the component for the active mode, which the
		// branches above have made sure exists.
		setDisplayProperties();
	}

	/**
	 * Styles the active component from the stored colors, font, selection mode and icons. Values
	 * set after this call reach the components only when it runs again, for example from
	 * createObject or from updateBrowser in list mode.
	 */
	private void setDisplayProperties() {
		if (treeMode) {
			((DefaultTreeCellRenderer) tree.getCellRenderer())
					.setTextNonSelectionColor(textColor);
			tree.setBackground(backgroundColor);
			((DefaultTreeCellRenderer) tree.getCellRenderer())
					.setBackgroundNonSelectionColor(backgroundColor);
			// The same DefaultTreeCellRenderer instance is changed in place and then set again on
			// the tree.
			DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
			renderer.setTextSelectionColor(selectedTextColor);
			tree.setCellRenderer(renderer);			
			
			((DefaultTreeCellRenderer) tree.getCellRenderer())
					.setBackgroundSelectionColor(selectedBackgroundColor);	

			// Multi-select allows any set of paths; otherwise only one path can be selected.
			if (this.multiSelectMode) {
				DefaultTreeSelectionModel model = (DefaultTreeSelectionModel) tree
						.getSelectionModel();
				model.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				tree.setSelectionModel(model);
			} else {
				DefaultTreeSelectionModel model = (DefaultTreeSelectionModel) tree.getSelectionModel();
				model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				tree.setSelectionModel(model);
			}
			// expand or collapse all nodes
			expandAll(tree, new TreePath(root),this.isAlwaysExpanded);

			// A leaf uses the closed-folder icon, and a collapsed node with children uses the plus
			// icon.
			tree.setFont(font);
		    ((DefaultTreeCellRenderer)tree.getCellRenderer()).setOpenIcon(folderOpenIcon);
		    ((DefaultTreeCellRenderer)tree.getCellRenderer()).setLeafIcon(folderClosedIcon);
		    ((DefaultTreeCellRenderer)tree.getCellRenderer()).setClosedIcon(folderClosedPlusIcon);
		} else if (dropDownListMode) {

			choice.setForeground(textColor);
			choice.setBackground(backgroundColor);
			choice.setFont(font);
			// Limits the visible drop-down rows to comboBoxHeight; the default of 8 shows eight
			// rows before scrolling.
			choice.setMaximumRowCount(comboBoxHeight);

		} else {

			list.setForeground(textColor);
			list.setBackground(backgroundColor);

			if (multiSelectMode)
				list.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			else
				list.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			list.setFont(font);
		}
		// The panel's own font is also set, which covers the combo mode where the panel holds the
		// combo directly.
		setFont(font);
	}

	// Setters and getters
	public void setTextColor(Color newval) {
		textColor = newval;
		if (choice!=null)
		    choice.setForeground(textColor);
		if (list!=null)
		    list.setForeground(textColor);
		if (tree!=null)
		    tree.setForeground(textColor);
	}

	public Color getTextColor() {
		return textColor;
	}
	
	public String getFolderOpenImage(){
		return strFolderOpenIcon;
	}

	
	public void setFolderOpenImage(String s){
		strFolderOpenIcon = s;
		// Starts from the SAP icon and switches to the DEFAULT set only when no path is given. If
		// the image fails to load, the SAP icon is kept.
		folderOpenIcon = BrowserIcons.SAP_FOLDER_OPEN_ICON;
		if (s != null && !s.equals("")){
			// loadImageSynch blocks until the image loads or fails. For example, an empty path
			// with displayFormat CUSTOMIZE leaves SAP_FOLDER_OPEN_ICON in place.
			Image img = loadImageSynch(strFolderOpenIcon);
			if (img != null)
				folderOpenIcon = new ImageIcon(img);
		}else if (displayFormat == DEFAULT ){
			folderOpenIcon = BrowserIcons.DEFAULT_FOLDER_OPEN_ICON;
		}
	}
	
	public String getFolderClosedImage(){
		return strFolderClosedIcon;
	}
	
	/**
	 * Same pattern as setFolderOpenImage, for the leaf icon: a non-empty path that loads replaces
	 * the SAP icon, and an empty path picks the DEFAULT icon only in DEFAULT format.
	 */
	public void setFolderClosedImage(String s){
		strFolderClosedIcon=s;
		folderClosedIcon = BrowserIcons.SAP_FOLDER_ICON;
		if (s != null && !s.equals("")){
			Image img = loadImageSynch(s);
			if (img != null)
				folderClosedIcon = new ImageIcon(img);
		}else if (displayFormat == DEFAULT ){
			folderClosedIcon = BrowserIcons.DEFAULT_FOLDER_ICON;
		}		
	}
	
	public String getFolderClosedPlusImage(){
		return strFolderClosedPlusIcon;
	}
	
	/**
	 * Same pattern for the icon of collapsed nodes that have children.
	 */
	public void setFolderClosedPlusImage(String s){
		strFolderClosedPlusIcon=s;
		folderClosedPlusIcon = BrowserIcons.SAP_FOLDER_PLUS_ICON;
		if (s != null && !s.equals("")){
			Image img = loadImageSynch(s);
			if (img != null)
				folderClosedPlusIcon = new ImageIcon(img);
		}else if (displayFormat == DEFAULT ){
			folderClosedPlusIcon = BrowserIcons.DEFAULT_FOLDER_PLUS_ICON;
		}		
	}
	
	public String getFolderItemImage(){
		return strFolderClosedIcon;
	}
	
	/**
	 * Writes the same two fields as setFolderClosedImage, and getFolderItemImage reads the same
	 * string, so the item-image and closed-image properties are one value under two names.
	 */
	public void setFolderItemImage(String s){
		strFolderClosedIcon = s;
		folderClosedIcon = BrowserIcons.SAP_FOLDER_ICON;
		if (s != null && !s.equals("")){
			Image img = loadImageSynch(s);
			if (img != null)
				folderClosedIcon = new ImageIcon(img);
		}else if (displayFormat == DEFAULT ){
			folderClosedIcon = BrowserIcons.DEFAULT_FOLDER_ICON;
		}
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Only stored; the components pick it up the next time setDisplayProperties runs.
	 */
	public void setBackgroundColor(Color newval) {
		backgroundColor = newval;		
	}

	public void setSelectedTextColor(Color newval) {
		selectedTextColor = newval;
	}

	public Color getSelectedTextColor(){
		return selectedTextColor;
	}
	
	public void setSelectedBackgroundColor(Color newval) {
		selectedBackgroundColor = newval;
	}

	public Color getSelectedBackgroundColor(){
		return selectedBackgroundColor;
	}
	
	/**
	 * Read when the list is built and by setDisplayProperties, so changing it later has no effect
	 * until one of those runs.
	 */
	public void setMultiSelectMode(boolean newval){
		multiSelectMode = newval;
	}

	public boolean isMultiSelectMode() {
		return this.multiSelectMode;
	}
	
	// Item addition, querying, and deletion
	public void addItem(final String item) {	
		// Appends with an empty datalink value, which still takes a slot in datalinkValues in
		// datalink mode and keeps positions aligned.
		addItemWithDatalink(item, "");
	}

	public void addItemWithDatalink(final String item, final String datalinkValue) {   		

		// This condition is true unless uniqueValues is set and the item is new, so an existing
		// copy is removed first and the re-added item moves to the end.
		if (!this.uniqueValues || elements.contains(item)) {
			this.removeItem(item);
		} 
		
		// The datalink value is appended only in datalink mode, at the same position as the item.
		// In tree mode the item is recorded only here, and no node is created.
		elements.add(item);
		if (datalinkMode)
			datalinkValues.addElement(datalinkValue);
		
		if (!treeMode) {
			if (dropDownListMode)
				choice.addItem(item);
			else{
				try {
					// The empty link passed here means addListElement never appends to
					// datalinkValues, so the value added above is the only one.
					addListElement(item,"");					
				} catch (Exception ex) {
					parentApplet.getLogger().error("Thread interrupted" + ex.getStackTrace());
				}
			}
		}

	}

	public BrowserApplet getBrowserObject() {
		return parentApplet;
	}

	/**
	 * Reads with a 1-based index; with 3 values, index 3 returns the value at position 2, and
	 * index 0 or 4 returns "".
	 */
	public String getDatalinkValueAt(int index) {
		int items = datalinkValues.size();

		if ((index > 0) && (index <= items))
			return datalinkValues.elementAt(index - 1);
		else
			return "";
	}

	// Default Item
	public void setDefaultItem(String strNew) {
		parentApplet.setDefaultItem(strNew);
	}

	public String getDefaultItem() {
		return parentApplet.getDefaultItem();
	}

	public void setDefaultItemDatalink(String strNew) {
		parentApplet.setDefaultItemDatalink(strNew);		
	}	

	public String getDefaultItemDatalink() {
		return parentApplet.getDefaultItemDatalink();
	}	

	// Font size
	public void setFontSize(int newVal) {
		fontSize = newVal;
		font = new Font(fontFace, fontStyle, fontSize);
    }

	public int getFontSize() {
    	return fontSize;
    }

	// Font style
	public void setFontStyle(int newVal) {
		fontStyle = newVal;
		font = new Font(fontFace, fontStyle, fontSize);
	}

	public int getFontStyle() {
		return fontStyle;
	}

	// Font face
	public void setFontFace(String newVal) {
		fontFace = newVal;
		font = new Font(fontFace, fontStyle, fontSize);
	}

	public String getFontFace() {
		return fontFace;
	}

	public void setInitialValue(String strNew) {
		parentApplet.setInitialValue(strNew);
	}

	public String getInitialValue() {
		return parentApplet.getInitialValue();
	}

	/**
	 * 1-based. When the query mode is one of the parent applet's specialModes, the value is cut by
	 * trimDescription before it is returned.
	 */
	public String getItemAt(int index) {
		if (index > 0 && index <= elements.size()){
			String val =elements.get(index-1);
			if (parentApplet.specialModes.contains(parentApplet.getQueryObject().getMode()))
				val = trimDescription(val);
			return val;		
		} else {
			return "";
		}
	}

	public int getItemCount() {
		return elements.size();
	}

	/**
	 * The tree returns the linked value of the node at the end of the selected path. The list and
	 * combo use getSelectedIndex, so a list with nothing selected reports the first item's value.
	 * The result is "" in the other cases.
	 */
	public String getSelectedDatalinkValue() {
		String value = "";		
		if (treeMode) {
			if (tree != null) {
				TreePath node = tree.getSelectionPath();
				value = ((BrowserTreeNode) node.getLastPathComponent()).getLinkedValue();
			}
		} else if (datalinkMode){
			return getDatalinkValueAt(getSelectedIndex());
		}
		return value;
	}

	/**
	 * The index picks the nth selected row, counted from 1. For example, with rows 2 and 5
	 * selected, index 2 takes row 5 and reads getDatalinkValueAt(6), which is the value at
	 * position 5. An index outside the selection is caught, logged at debug level, and gives "".
	 */
	public String getSelectedDatalinkValueAt(int index) {
		
		if (treeMode || dropDownListMode || !datalinkMode)
			return "";
		
		int[] indexes = list.getSelectedIndices();
		try {
			return getDatalinkValueAt(indexes[index - 1] + 1);
		} catch (Exception e) {
			this.parentApplet.getLogger().debug(e.getMessage());
			return "";
		}
	}

	/**
	 * Returns a 1-based index. It is 0 for the tree, for a multiple selection, and for a combo
	 * with nothing selected (-1 + 1); a list with nothing selected reports 1.
	 */
	public int getSelectedIndex() {

		if (treeMode)
			return 0;
		if (getSelectedItemCount() > 1) {
			return 0;
		}
		if (dropDownListMode) {
			return choice.getSelectedIndex() + 1;
		} else {
			if (list.getSelectedIndex() ==-1){
				// no selection is reported as the first item
				return 1;
			}
			else
				return list.getSelectedIndex() + 1;
		}
	}

	/**
	 * The tree returns the node's value untrimmed. The list uses the last selected index, and the
	 * combo and list results are trimmed in special query modes.
	 */
	public String getSelectedItem() {
		String strSelItem="";
		if (treeMode) {
			BrowserTreeNode selectedNode = (BrowserTreeNode) tree
					.getSelectionPath().getLastPathComponent();

			if (selectedNode != null) {
				strSelItem = selectedNode.getValue();

			}
		} else {
			if (dropDownListMode)
				strSelItem = (String) choice.getSelectedItem();
			else {
				if (list != null && list.getLastSelectedIndex() >= 0)
					strSelItem = (String) listModel.elementAt(list
							.getLastSelectedIndex());
			}
			if (parentApplet.specialModes.contains(parentApplet.getQueryObject().getMode())){
				strSelItem = trimDescription(strSelItem);
			}
		}
		
		return strSelItem;
	}

	public String getSelectedItemAt(int index) {
		String[] s = getSelectedItems();
		int nItems = s.length;
		if (index > 0 && index <= nItems)
			return s[index - 1];
		else
			return "";
	}

	/**
	 * The tree returns one string from the node's toString rather than getValue, and only for the
	 * first selected path. A combo with nothing selected returns a one-element array holding "",
	 * and the list returns every selected value in order.
	 */
	public String[] getSelectedItems() {
		if (treeMode)
		{
			if (tree != null) {
				TreePath node = tree.getSelectionPath();
				String value = ((BrowserTreeNode) node.getLastPathComponent())
						.toString();
				this.parentApplet.getLogger().debug("Selected value: " + value);
				String[] arrValue = new String[1];
				arrValue[0] = value;
				return arrValue;
			}
		} else if (dropDownListMode) {
			String[] sArray;
			if (choice.getSelectedIndex() >= 0) {
				sArray = new String[1];
				sArray[0] = (String) choice.getSelectedItem();
				if (parentApplet.specialModes.contains(parentApplet.getQueryObject().getMode()))
					sArray[0]=trimDescription(sArray[0]);
			} else {
				sArray = new String[] { "" };
			}
			return sArray;
		}

		else {
			Object[] values = list.getSelectedValues();

			int size = values.length;
			String[] strValues = new String[size];
			for (int i = 0; i < size; i++) {
				strValues[i] = (String) values[i];
				if (parentApplet.specialModes.contains(parentApplet.getQueryObject().getMode()))
					strValues[i] = trimDescription(strValues[i]);
			}
			return strValues;
		}
		
		// Reached only in tree mode when the tree has not been built.
		return null;

	}

	/**
	 * The tree counts selected paths. Other views count the array from getSelectedItems, so a
	 * combo with nothing selected still reports 1.
	 */
	public int getSelectedItemCount() {
		if (treeMode) {
			if (tree.getSelectionPaths() != null){
				return tree.getSelectionPaths().length;			
			}else{
				return 0;
			}
		}
		else
		{
			String[] s = getSelectedItems();
			return s.length;
		}
	}

	/**
	 * In the tree the path text comes from the node's getExpandedNodeText; in the other views it
	 * is the selected item.
	 */
	public String getSelectedPath() {
		if (treeMode) {
			String path = "";
			BrowserTreeNode selectedNode = (BrowserTreeNode) tree
					.getSelectionPath().getLastPathComponent();

			if (selectedNode != null) {
				path = selectedNode.getExpandedNodeText();
			}
			
			return path;
		} else {
			return getSelectedItem();
		}
	}

	/**
	 * Returns the live component of the active view, which can be null before createObject has
	 * run.
	 */
	public Object getTreeObject() {
		if (treeMode) {
			return tree;
		} else {
			if (dropDownListMode)
				return choice;
			else
				return list;
		}

	}

	public void insertItem(String item, int pos) {		
		this.insertItemWithDatalink(item, pos, "");
	}

	/**
	 * Removes any existing copy, then inserts at pos after clamping it to the range from 0 to the
	 * component's size; for example, pos 10 with 4 items becomes 4. It then selects the new item.
	 * browserUpdated stays true throughout, so handleSelectionEvent drops the events this
	 * selection raises. Tree mode only removes the item.
	 */
	public void insertItemWithDatalink(final String item, int pos, final String linkVal) { 		
		this.removeItem(item);
		setBrowserUpdated(true);
		if (!treeMode) {
			if (pos <0) {
				pos=0;
			}							
			if (dropDownListMode) {
				if (pos > choice.getItemCount()) {
					pos = choice.getItemCount();
				}
				choice.insertItemAt(item, pos);
				choice.setSelectedItem(item);
				choice.repaint();			
			} else {
				if (pos > getListSize()) {
					pos = getListSize();
				}												
				addListElement(item,pos);
				list.setSelectedValue(item, true);			
				// The first registered mouse listener is detached while the selection is set a
				// second time, then attached again.
				MouseListener[] listener = list.getMouseListeners();
				list.removeMouseListener(listener[0]);
				list.setSelectedValue(item, true);
				list.addMouseListener(listener[0]);						
				
			}											
																								
			// pos was clamped against the component's size, which can differ from the size of
			// elements or datalinkValues. When pos is past the end of datalinkValues, Vector
			// throws ArrayIndexOutOfBoundsException, caught first, and the value is appended
			// instead. When pos is past the end of elements, the broader catch appends the item
			// and adds no datalink value.
			try {										
				elements.add(pos,item);						
				if (datalinkMode)
					datalinkValues.insertElementAt(linkVal,pos);
			} catch (ArrayIndexOutOfBoundsException ix) {
				// datalink placement failed, append it instead
				datalinkValues.add(linkVal);
			} catch(IndexOutOfBoundsException ix) {
				elements.add(item);
			}
																												
			
		}
        setBrowserUpdated(false);	
		safeRefresh();
	}

	public boolean isAlwaysExpanded() {
		return isAlwaysExpanded;
	}

	public boolean isDatalinkMode() {
		return datalinkMode;
	}

	public boolean isDropDownListMode() {
		return dropDownListMode;
	}

	public boolean isInitialUpdate() {
		return this.initialUpdate;
	}

	public void setInitialUpdate(boolean value) {		
		this.initialUpdate = value;
	}

	public boolean isUniqueValues() {
		return uniqueValues;
	}

	/**
	 * Finds the item's first position in elements and removes that same position from the
	 * component and from datalinkValues, which relies on all three staying aligned by position.
	 */
	public void removeItem(final String item) {
		if (elements.contains(item)) {
			int index = elements.indexOf(item);
			if (treeMode) {
				tree.remove(index);
			} else if (dropDownListMode) {
				choice.removeItemAt(index);
			} else {
				((DefaultListModel) list.getModel()).remove(index);
			}
			elements.remove(item); 				
			if (datalinkMode)
				datalinkValues.remove(index); 
		}
		// Refreshes even when the item was not found.
		safeRefresh();
	}

	public void setAlwaysExpanded(boolean expanded) {
		isAlwaysExpanded = expanded;
	}

	public void setAutoRefresh(boolean autoRefresh){
		parentApplet.setAutoRefresh(autoRefresh);
	}

	public void updateDatalinkMode(boolean link) {
		datalinkMode = link;
	}

	public void setSelectedDatalinkValue(String sValue) {
		setSelectedItemByDatalinkValue(sValue);
	}

	/**
	 * Selects the first item whose datalink value equals sValue exactly, converting the 0-based
	 * match to the 1-based index setSelectedItemByIndex expects. It does nothing when datalink
	 * mode is off or no value matches.
	 */
	public void setSelectedItemByDatalinkValue(String sValue) {

		if (datalinkMode) {
			int nItems = datalinkValues.size();

			for (int i = 0; i < nItems; i++) {
				if (sValue.equals(datalinkValues.elementAt(i))) {
					setSelectedItemByIndex(i + 1);
					return;
				}
			}
			return;
		}

	}
			
	/**
	 * Queues an invalidate, validate and repaint of the active component. The parent applet's
	 * refresh sits in finally, so it runs even if scheduling the task throws.
	 */
	public void safeRefresh() {
		try {			
			AppletUIUtilities.runLater(new Runnable(){
				public void run() {
					Component c = null;
					if (treeMode)
						c = tree;
					else if (dropDownListMode)
						c = choice;
					else
						c = list;
					if (c != null) {
						c.invalidate();
						c.validate();
						c.repaint();
					}
				}
			});
			
		}catch (Exception e){
			e.printStackTrace();			
		}finally{
		  parentApplet.safeRefresh();
		}
	}

	/**
	 * Whether a selection event is raised is decided by enableSelectionEventBypass.
	 */
	public void setSelectedItem(String item) {
		 setSelectedItem(item, enableSelectionEventBypass);
	}
	
	/**
	 * The tree is searched recursively from the root. The combo compares each entry's
	 * getFirstPartOfString result with item, ignoring case, selects it with comboListener
	 * detached, then raises one event unless noSelectionEvent is set. The list matches whole
	 * entries, ignoring case, and raises an event only when the selected index changes. In
	 * single-select mode the list selection is cleared first, so a miss leaves nothing selected.
	 */
	public void setSelectedItem(String item, boolean noSelectionEvent) {		
		try {
			if (treeMode) {
				selectTreeNode(item, root);
				return;
			}
			if (dropDownListMode) {
				boolean wasSelected = false;
				for (int i = 0, n = choice.getItemCount(); i < n; i++) {
					String strItem = (String) choice.getItemAt(i);
					String itemName = LHUtilFunctions.getFirstPartOfString(strItem);
					if (itemName.equalsIgnoreCase(item)) {
						choice.removeActionListener(comboListener);
						choice.setSelectedIndex(i);					
						choice.repaint();
						choice.addActionListener(comboListener);
						wasSelected = true;
						break;
					}
				}
				if (!noSelectionEvent && wasSelected)
					handleSelectionEvent();	
				return;
			}

			int previousIndex= list.getSelectedIndex();
			if (!this.isMultiSelectMode()) {
				list.clearSelection();
			}
			for (int i = 0; i < list.getModel().getSize(); i++) {
				String strItem = (String) list.getModel().getElementAt(i);
				if (strItem.equalsIgnoreCase(item)) {							
					list.setSelectedIndex(i);
					if (previousIndex != i)
						handleSelectionEvent();
					return;
				}
			}
		} catch(Exception e){
			parentApplet.getLogger().error(e);
		} finally{
			safeRefresh();
		}
	}
	
	/**
	 * 1-based; indexes out of range are ignored and the tree does nothing. An event fires only
	 * when the selection moves and the component is not embedded.
	 */
	public void setSelectedItemByIndex(int index) {		
		try {
		if (!treeMode) {
			
			if (dropDownListMode) {
				if (index >= 1 && index <= choice.getItemCount()) {
					int selectedIndex = choice.getSelectedIndex();
					
					choice.removeActionListener(comboListener);
					choice.setSelectedIndex(index - 1);					
					choice.repaint();
					choice.addActionListener(comboListener);
					
					if (selectedIndex != index - 1 && !bEmbedded) {
						handleSelectionEvent();
					}
				}
			} else {
				if (index >= 1 && index <= getListSize()) {
					int selectedIndex = list.getSelectedIndex();
					list.setSelectedIndex(index - 1);
					if (selectedIndex != index - 1 && !bEmbedded) {
						handleSelectionEvent();
					}
				}
			}
		}
		} catch (Exception e){
			parentApplet.getLogger().error(e);
		}finally{
			safeRefresh();
		}
	}
	
	/**
	 * The runner's run is called directly, so it executes on the calling thread and is not queued.
	 */
	public void setSelectedPath(String path) {
		try {
			SetSelectedPathRunner ssp = new SetSelectedPathRunner(path);
			ssp.run();
		} catch (Exception e){
			parentApplet.getLogger().error(e);			
		} finally{
			safeRefresh();
		}
		
	}
	
	/**
	 * The tree uses the text after the last '/', so "Area/Line/Pump" selects a node named "Pump".
	 * The combo needs a full-text match, ignoring case, and fires whenever it finds one, even when
	 * the item was already selected. The list fires only when the index changes.
	 */
	private class SetSelectedPathRunner implements Runnable {
		String path;
		protected SetSelectedPathRunner(String path) {
			this.path = path;
		}
		public void run() {
			if (treeMode) {
				if (path.indexOf('/') != -1) {
					String nodeValue = path.substring(path.lastIndexOf('/') + 1);
					selectTreeNode(nodeValue, root);
				} else
					selectTreeNode(path, root);
			} else {
				if (dropDownListMode) {

					boolean wasSelected = false;
					for (int i = 0; i < choice.getItemCount(); i++) {
						if (((String) choice.getItemAt(i)).equalsIgnoreCase(path)) {
							try {
								choice.removeActionListener(comboListener);
								choice.setSelectedIndex(i);
								choice.repaint();
								choice.addActionListener(comboListener);
							} catch (Exception e) {
								e.printStackTrace();
							}
							wasSelected = true;
							break;
						}
					}
					if (wasSelected)
						handleSelectionEvent();
					return;
				}

				int previousIndex= list.getSelectedIndex();
				for (int i = 0; i < listModel.size(); i++) {
					if (((String)listModel.elementAt(i)).equalsIgnoreCase(path)) {
						list.setSelectedIndex(i);
						if (previousIndex != i)
							handleSelectionEvent();
						return;
					}
				}
			}
			
		}
	}

	/**
	 * Returns a new array, with each entry trimmed by trimDescription in special query modes.
	 */
	public Object[] getAllItems(){
		if (parentApplet.specialModes.contains(parentApplet.getQueryObject().getMode())){
			Object[] arr = elements.toArray();
			for(int i=0; i< arr.length; i++){
				arr[i] = trimDescription((String) arr[i]);
			}
			return arr;
		}
		else 
			return elements.toArray();
	}
	
	public void setUniqueValues(boolean newval) {
		this.uniqueValues = newval;
	}

	/**
	 * Shows a wait cursor while it works. In tree mode it reloads the model and applies
	 * isAlwaysExpanded to every path. In list mode it builds a new model and list from elements,
	 * rewires the click, key and double-click listeners, and restyles the list. The combo view is
	 * only resized.
	 */
	public void updateBrowser(){
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (treeMode) {
			tree.setLocation(0, 0);
			tree.setSize(parentApplet.getSize());
			((DefaultTreeModel)tree.getModel()).reload();
			
			expandAll(tree, new TreePath(root), this.isAlwaysExpanded);
						
			if (!this.isAlwaysExpanded) {
				// A breadth-first enumeration yields the root itself first, so this expands the
				// root and shows the top-level nodes after the full collapse above.
				BrowserTreeNode firstChild = (BrowserTreeNode) root.breadthFirstEnumeration().nextElement();
				tree.expandPath(new TreePath(firstChild));
		    }
		} else if (dropDownListMode) {
			choice.setLocation(0, 0);
			choice.setSize(parentApplet.getSize());
		} else {
			listModel = new DefaultListModel();
			for(String item : elements)
			    listModel.addElement(item);			
			list = new BrowserJList(listModel,allowDeselect,multiSelectMode);
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(!bEmbedded && !parentApplet.isFirstUpdate()){
						parentApplet.getHelper().fireSelectionEvent();
					}
				}					
			});		
			list.addKeyListener(this);
			addListDoubleClickListener(list);
			setDisplayProperties();
			scrollPane.setViewportView(list);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		safeRefresh();
	}

	/**
	 * Always true here; the enabled state is forwarded to the parent applet by
	 * setSelectionEventEnabled.
	 */
	public boolean getSelectionEventEnabled() {
		return true;
	}
	
	/**
	 * On a double click, passes a DoubleClick action to actionPerformed, then fires the
	 * double-click event if the parent applet has a helper.
	 */
	public void addListDoubleClickListener(JList l){		
		l.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2) {
					actionPerformed(new ActionEvent(e.getSource(),ActionEvent.ACTION_PERFORMED,"DoubleClick"));
					if(parentApplet.getHelper() != null)
					{
						parentApplet.getHelper().fireDoubleClickEvent();
					}
				}
			}					
		});
	}
	
	public void addChoiceDoubleClickListener(JComboBox c){
		c.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					actionPerformed(new ActionEvent(e.getSource(),ActionEvent.ACTION_PERFORMED,"DoubleClick"));
					if(parentApplet.getHelper() != null)
					{
						parentApplet.getHelper().fireDoubleClickEvent();
					}
				}
			}					
		});
	}
	
	// listener for collapse all, expand all buttons in tree view
	public void actionPerformed(ActionEvent e) {
		// Acts only in tree mode with collapseTree set; any command other than expandAll,
		// DoubleClick included, collapses the tree.
		if (treeMode && collapseTree) {
			if (e.getActionCommand().equals("expandAll")) {
				// expand whole tree including the root node
				expandAll(tree, new TreePath(root), true);

			} else {
				// collapse whole tree, then expand the root node again
				expandAll(tree, new TreePath(root), false);
				BrowserTreeNode firstChild = (BrowserTreeNode) root.breadthFirstEnumeration().nextElement();
				tree.expandPath(new TreePath(firstChild));
			}
		}
	}

	public void keyPressed(KeyEvent evt) {
	}

	/**
	 * Fires a selection event after keyboard navigation: arrow keys or space in the tree, arrow
	 * keys in the list. The combo is left to its action listener.
	 */
	public void keyReleased(KeyEvent evt) {

		if (!bEmbedded) {
			if (treeMode) {
				if (evt.getKeyCode() == KeyEvent.VK_SPACE
						|| evt.getKeyCode() == KeyEvent.VK_DOWN
						|| evt.getKeyCode() == KeyEvent.VK_UP
						|| evt.getKeyCode() == KeyEvent.VK_LEFT
						|| evt.getKeyCode() == KeyEvent.VK_RIGHT) {
					parentApplet.getHelper().fireSelectionEvent();
				}
			} else if (!dropDownListMode) {
				if (evt.getKeyCode() == KeyEvent.VK_DOWN
						|| evt.getKeyCode() == KeyEvent.VK_UP
						|| evt.getKeyCode() == KeyEvent.VK_LEFT
						|| evt.getKeyCode() == KeyEvent.VK_RIGHT) {					
					parentApplet.getHelper().fireSelectionEvent();
				}
			}		
		}		
	}

	public void keyTyped(KeyEvent evt) {
	}

	public void setTreeMode(boolean b) {
		treeMode = b;
	}

	public void setDropDownListMode(boolean b) {
		dropDownListMode = b;
	}

	/**
	 * Skips items the model already holds. It appends to datalinkValues only in datalink mode and
	 * only for a non-empty link, so empty links add nothing here.
	 */
	void addListElement(final String sItem,final String linkValue) throws Exception {
		if (!listModel.contains(sItem)) {
			listModel.addElement(sItem);
			if (datalinkMode && linkValue.length()>0)
				datalinkValues.add(linkValue);
		}
		AppletUIUtilities.runLater(new Runnable () {
			public void run () {
				list.invalidate();
			}
		});

	}

	/**
	 * Inserts into the model only; the caller keeps elements and datalinkValues in step.
	 */
	private void addListElement(final String sItem, final int ix){
			listModel.insertElementAt(sItem, ix);		
	}

	private int getListSize(){		
		return listModel.getSize();
	}

	/**
	 * Depth-first search that compares each child's value with item exactly, case included, and
	 * then recurses into that child. Selecting a match is queued through
	 * AppletUIUtilities.runLater, so the selection shows up later than the call returns.
	 */
	private void selectTreeNode(final String item, BrowserTreeNode parent) {
		try	{
			BrowserTreeNode node=null;
			int nChild = parent.getChildCount();
		    for(int i=0;i<nChild;i++)	{
				node = (BrowserTreeNode) parent.getChildAt(i);
				if ( node.getValue().equals(item)){
					final TreeNode[] selectedPath = node.getPath();
					AppletUIUtilities.runLater(new Runnable() {
						public void run() {
							tree.setSelectionPath( new TreePath(selectedPath));
						}
					});
					return;
				}
				selectTreeNode(item, node );
			}
		}catch (Exception e){parentApplet.getLogger().error(e);}
	}
	
	/**
	 * Finds the parent by name among nodes added earlier, using the latest match and ignoring
	 * case; an empty or null name means the root. An unknown parent is created at the end of the
	 * root's children, with the new child as its first child; for example,
	 * addNode("Pump","Line1",...) with no Line1 yet adds Line1, then Pump under it. A child name
	 * already under the parent is ignored.
	 */
	public void addNode(String item, String pitem,String itemLink,String parentLink){
		BrowserTreeNode pNode;
		
		if (pitem != null && !pitem.equals(""))
			pNode = findLastNode(pitem);
		else
			pNode = root;
		
		// Outside datalink mode both link values are stored as "".
		if (!datalinkMode)
			itemLink = parentLink = "";
				
		if (pNode == null)  {
			pNode = new BrowserTreeNode(pitem,parentLink);
			BrowserTreeNode childNode = new BrowserTreeNode(item,itemLink);
			this.parentNodes.add(pNode);
			this.parentNodes.add(childNode);
			int childPosition = root.getChildCount();
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			model.insertNodeInto(pNode,root, childPosition);	
			model.insertNodeInto(childNode, pNode, 0);	
		} else {
			if (isChildNode(pNode,item))
				return;
			BrowserTreeNode childNode = new BrowserTreeNode(item,itemLink);
			this.parentNodes.add(childNode);
			int childPosition = pNode.getChildCount();
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
			model.insertNodeInto(childNode, pNode, childPosition);	
		}						
	}
	
	/**
	 * Compares the name with each direct child's value field exactly, case included, so repeated
	 * names under one parent are rejected but the same name under another parent is allowed.
	 */
	private boolean isChildNode(BrowserTreeNode parent, String child) {
		parent.children();
		for(Enumeration<TreeNode> children = parent.children(); children.hasMoreElements();) {
			BrowserTreeNode childNode = (BrowserTreeNode) children.nextElement();
		      if (child.equals(childNode.value))
		    	  return true;
		}

		return false;
	}
	
	private BrowserTreeNode findLastNode(String pitem){
	  int nSize = this.parentNodes.size(); 
      for (int i=nSize-1; i >=0 ;i--) {       
        BrowserTreeNode treeNode = this.parentNodes.elementAt(i);
        if (treeNode.getValue().equalsIgnoreCase(pitem))
          return treeNode;
      }    
      return null; 
    }
	
	/**
	 * Clears items in every view. The tree gets a new model on the same root, and parentNodes is
	 * emptied so later addNode calls do not attach to removed nodes. The combo listener is removed
	 * before the combo is emptied and stays off until addComboListener runs.
	 */
	public void initialize() {
		if (treeMode) {
			root.removeAllChildren();
			tree.setModel(new DefaultTreeModel(root));
			((DefaultTreeModel) tree.getModel()).reload(root);
			parentNodes.clear();
		} else if (dropDownListMode) {
			choice.removeActionListener(comboListener);
			choice.removeAllItems();
		} else {
			listModel.clear();
			list.clearSelection();
		}
		// Passing the list to its own removeAll empties it.
		elements.removeAll(elements);
		datalinkValues.removeAllElements();
		safeRefresh();
	}
	
	public void setCollapseTree(boolean collapseTree) {
		this.collapseTree = collapseTree;		
	}

	/**
	 * Adds the header text and the collapse-all and expand-all buttons, both wired to
	 * actionPerformed. It does this only when the title area's message is empty, so a title that
	 * is already set gets no buttons.
	 */
	public void showTreeHeader() {
		if (treeMode && this.collapseTree) {
			MessageBar title = parentApplet.getTitleArea();

			if (title.getMessage().length()==0) {
				if (treeHeader.length() == 0) {
					treeHeader = "  ";
				}
				title.setMessage(treeHeader);
				JButton collapseAll = new JButton(BrowserIcons.COLLAPSE_ALL);
				collapseAll.addActionListener(this);
				collapseAll.setActionCommand("collapseAll");
				collapseAll.setPreferredSize(new Dimension(20, 20));
				JButton expandAll = new JButton(BrowserIcons.EXPAND_ALL);
				expandAll.addActionListener(this);
				expandAll.setActionCommand("expandAll");
				expandAll.setPreferredSize(new Dimension(20, 20));

				GridBagConstraints c = new GridBagConstraints();
				c.anchor = GridBagConstraints.LINE_END;
				c.insets = new Insets(0, 5, 0, 5);
				c.fill = GridBagConstraints.NONE;
				title.add(collapseAll, c);
				title.add(expandAll, c);
				parentApplet.setShowTitleArea(true);
			}
		}		
	}

	/**
	 * In the tree it hides the root node; in the other views it hides the parent applet's title
	 * area.
	 */
	public void hideTreeRoot() {
		if (treeMode) {
			tree.setRootVisible(false);
		} else {
			parentApplet.setShowTitleArea(false);
		}
	}

	/**
	 * Builds the image URL from the servlet base. A path without "WEB/" drops everything up to and
	 * including "/XMII" and goes under getServletURL(""). A path with "WEB/" has that first
	 * segment cut out and goes under getServletURL("CM"). For example, "/XMII/Images/a.gif"
	 * becomes "/Images/a.gif", and "Proj/WEB/img/a.gif" becomes "/Proj/img/a.gif". The URL is then
	 * encoded, and MediaTracker blocks until loading ends. The result is null on a load error or
	 * any exception.
	 */
	private Image loadImageSynch(String sURI) {
		AppletServiceConnection serviceConnection = (AppletServiceConnection)parentApplet.getServiceConnection();
		String url = "";
		
		if( sURI.indexOf("WEB/") == -1 )
		{
			if( sURI.indexOf("/XMII") != -1 )
			{
				sURI = sURI.substring(sURI.indexOf("/XMII") + 5);
			}
			url = serviceConnection.getServletURL("");
		}
		else
		{
			sURI = sURI.substring(0,sURI.indexOf("WEB/")) + sURI.substring(sURI.indexOf("WEB/") + 4);
			url = serviceConnection.getServletURL("CM");
		}
		
		if( sURI.startsWith("/") == false ) url += "/";
		url += sURI;

		try {
			MediaTracker tracker = new MediaTracker(parentApplet);
			Image img = parentApplet.getImage( new URL( URIUtil.encode(url) ) );
			tracker.addImage(img, 0);
			tracker.waitForAll();
			if(tracker.checkAll() == false) return null;
			else return img;
		}
		catch(Exception e){ return null;}
	}
	
	/**
	 * Switching to a built-in format replaces only the icons whose path property is empty, so
	 * custom images stay in place; CUSTOMIZE changes no icons.
	 */
	public void setDisplayFormat(String s){
		if (s.equals(strSAPDEFAULT)){
			displayFormat = SAPDEFAULT;
			if (strFolderClosedPlusIcon.equals(""))
				folderClosedPlusIcon = BrowserIcons.SAP_FOLDER_PLUS_ICON;
			if (strFolderClosedIcon.equals(""))
				folderClosedIcon = BrowserIcons.SAP_FOLDER_ICON;
			if (strFolderOpenIcon.equals(""))
				folderOpenIcon = BrowserIcons.SAP_FOLDER_OPEN_ICON;
		}else if (s.equals(strDEFAULT)){
			displayFormat = DEFAULT;
			if(strFolderClosedPlusIcon.equals(""))
				folderClosedPlusIcon = BrowserIcons.DEFAULT_FOLDER_PLUS_ICON;
			if(strFolderClosedIcon.equals(""))
				folderClosedIcon = BrowserIcons.DEFAULT_FOLDER_ICON;
			if(strFolderOpenIcon.equals(""))
				folderOpenIcon = BrowserIcons.DEFAULT_FOLDER_OPEN_ICON;
		}else{
			displayFormat = CUSTOMIZE;
		}	
	}

	public boolean getCollapseTree() {
		return collapseTree;
	}

	
	/**
	 * An unknown stored code falls through to strDEFAULT.
	 */
	public String getDisplayFormat(){
		switch (displayFormat){
		case SAPDEFAULT: return strSAPDEFAULT; 
		case CUSTOMIZE: return "Customize";
		default: return strDEFAULT;
		}
	}

	/**
	 * Recurses to the children before acting on the parent. Expanding a deep path also opens its
	 * ancestors, and collapsing bottom-up leaves no nested expansion behind. JTree ignores
	 * expandPath on a leaf.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration<? extends TreeNode> e=node.children(); e.hasMoreElements(); ){
				TreeNode n = e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand);
			}
		}

		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}

	public String getBrowserHeader() {
		return treeHeader;
	}

	public void setBrowserHeader(String header) {
		treeHeader = header;
	}

	public boolean isAllowDeselect() {
		return allowDeselect;
	}

	/**
	 * Stored for components built later, and also pushed at once to the tree and list that already
	 * exist.
	 */
	public void setAllowDeselect(boolean allow) {
		allowDeselect = allow;
		if (tree != null)
			tree.setDeselectableState(allow);
			
		if (list != null)
			list.setAllowDeselect(allow);						
	}

	public String getDisplayColumns() {
		return parentApplet.getDisplayColumns();
	}

	/**
	 * Returns a 1-based position found by exact comparison with the possibly trimmed items from
	 * getAllItems. It returns 0 when the item is missing or in tree mode.
	 */
	public int getIndexOf(String item) {
		if (!treeMode) {
			Object[] s = getAllItems(); 
			int nItems = s.length;
			for (int i=1; i<=nItems; i++) {
				if (s[i-1].equals(item))
					return i;
			}
		}
		return 0;
	}

	public void setDisplayColumns(String columns) {
		parentApplet.setDisplayColumns(columns);
	}
	
	
	/**
	 * From here to xmlEncodeName, each method forwards its arguments unchanged to the parent
	 * applet; setQueryTemplate calls the boolean overload with true before it sets the name.
	 */
	public void setRefreshRate(int rate){
		parentApplet.setRefreshRate(rate);
	}

	public void doPrint() {
		parentApplet.doPrint();
	}

	public String getDisplayTemplate() {
		return parentApplet.getDisplayTemplate();
	}

	public String getPropertyValue(String strPropName) {
		return parentApplet.getPropertyValue(strPropName);
	}

	public DataQuery getQueryObject() {
		return parentApplet.getQueryObject();
	}

	public String getQueryTemplate() {
		return parentApplet.getQueryTemplate();
	}

	public boolean getUpdateEventEnabled() {
		return parentApplet.getUpdateEventEnabled();
	}

	public String getUserName() {
		return parentApplet.getUserName();
	}

	public void refresh() {
		parentApplet.refresh();
	}

	public void setDisplayTemplate(String templateName) throws Exception {
		parentApplet.setDisplayTemplate(templateName);
	}

	public boolean setPropertyValue(String strPropName, String strPropValue) {
		return parentApplet.setPropertyValue(strPropName, strPropValue);
	}

	public void setQueryTemplate(String templateName) throws Exception {
		parentApplet.setQueryTemplate(true);
		parentApplet.setQueryTemplate(templateName);
	}

	public void setSelectionEventEnabled(boolean value) {
		parentApplet.setSelectionEventEnabled(value);
	}

	public void setUpdateEventEnabled(boolean value) {
		parentApplet.setUpdateEventEnabled(value);		
	}

	public void showCurrent() {
		parentApplet.showCurrent();
	}

	public void showDetail() {
		parentApplet.showDetail();
	}

	public void showDetailUsingGet() {
		parentApplet.showDetailUsingGet();
	}

	public void showHelp() {
		parentApplet.showHelp();
	}

	public void showStatistics() {
		parentApplet.showStatistics();
	}

	public void showXMLDetail() {
		parentApplet.showXMLDetail();
	}

	public String colorToString(Color color) {
		return parentApplet.colorToString(color);
	}

	public Color createColor(String strColor) {
		return parentApplet.createColor(strColor);
	}

	public String dateAdd(String sourceDate, String dateFormat, String units,
			int units2) {
		return parentApplet.dateAdd(sourceDate, dateFormat, units, units2);
	}

	public Double dateDiff(String date1, String date2) {
		return parentApplet.dateDiff(date1, date2);
	}

	public Double dateDiffFormatted(String date1, String date2, String format) {
		return parentApplet.dateDiffFormatted(date1, date2, format);
	}

	public String dateFromSeconds(double seconds) {
		return parentApplet.dateFromSeconds(seconds);
	}

	public String dateFromSecondsFormatted(double seconds, String format) {
		return parentApplet.dateFromSecondsFormatted(seconds, format);
	}

	public String dateFromXMLFormat(String date1, String formatTo) {
		return parentApplet.dateFromXMLFormat(date1, formatTo);
	}

	public String dateNow() {

		return parentApplet.dateNow();
	}

	public String dateNowFormatted(String formatTo) {

		return parentApplet.dateNowFormatted(formatTo);
	}

	public Double dateToSeconds(String date1) {

		return parentApplet.dateToSeconds(date1);
	}

	public Double dateToSecondsFormatted(String date1, String format) {

		return parentApplet.dateToSecondsFormatted(date1, format);

	}

	public String dateToXMLFormat(String date1, String formatFrom) {

		return parentApplet.dateToXMLFormat(date1, formatFrom);
	}

	public String encodeURLItem(String strItem) {

		return parentApplet.encodeURLItem(strItem);
	}

	public String formatDate(String sourceDate, String sourceFormat,
			String destFormat) {

		return parentApplet.formatDate(sourceDate, sourceFormat, destFormat);
	}

	public String formatNumber(double value, String format) {

		return parentApplet.formatNumber(value, format);
	}

	public String stringReplace(String source, String find, String replace) {

		return parentApplet.stringReplace(source, find, replace);
	}

	public String xmlDecode(String strIn) {

		return parentApplet.xmlDecode(strIn);
	}

	public String xmlEncode(String strIn) {

		return parentApplet.xmlEncode(strIn);
	}

	public String xmlEncodeName(String strItem) {

		return parentApplet.xmlEncodeName(strItem);
	}
	
	public boolean isAutoRefresh() {
		return parentApplet.isAutoRefresh();
	}

	public void saveAsCSVFile() {

		parentApplet.saveAsCSVFile();
	}

	public String saveImage() {
		return parentApplet.saveImage();
	}
	
	public void setDatalinkMode(boolean link){
		parentApplet.setDatalinkMode(link);
	}
	
	/**
	 * Cuts the text one character before the first "(" when that bracket is not the first
	 * character. For example, "Pump (main)" has "(" at 5 and becomes "Pump".
	 */
	private String trimDescription(String val){
		if (!StringUtil.isNullOrEmpty(val) && val.indexOf("(") > 0){
			val = val.substring(0,val.indexOf("(") - 1);
		}
			
		return val;
	}

	public boolean isBrowserUpdated() {
		return browserUpdated;
	}

	public void setBrowserUpdated(boolean browserUpdated) {
		this.browserUpdated = browserUpdated;
	}

	/**
	 * Overrides the container method, so calling removeAll on this panel clears the items and
	 * leaves the child components in place.
	 */
	public void removeAll() {
		this.initialize();
	}

	/**
	 * Selects the first row of the list; the tree and combo are not changed.
	 */
	public void resetList(){
		if(!treeMode && list != null)
			list.setSelectedIndex(0);
	}
	
	/**
	 * Any time bar event makes the parent applet update.
	 */
	public void processEvent(TimeBarEvent event) {
		parentApplet.update(true);
	}

	public int getComboBoxHeight() {
		return comboBoxHeight;
	}
	
	/**
	 * Applied to the combo the next time setDisplayProperties runs.
	 */
	public void setComboBoxHeight(int comboBoxHeight) {
		this.comboBoxHeight = comboBoxHeight;
	}
	
	/**
	 * Re-attaches comboListener after initialize removed it; the check for no existing listeners
	 * keeps it from being registered twice.
	 */
	public void addComboListener() {
		if (dropDownListMode && choice != null && comboListener != null && choice.getActionListeners().length == 0)
			choice.addActionListener(comboListener);
	}
	
	class ComboActionListener implements ActionListener {
		public void actionPerformed(ActionEvent arg0) {
			handleSelectionEvent();
		}
	}

	/**
	 * Drops the event when embedded, during the parent applet's first update, or while
	 * insertItemWithDatalink runs; otherwise it fires a selection event through the helper.
	 */
	private void handleSelectionEvent() {
		if (bEmbedded || parentApplet.isFirstUpdate() || isBrowserUpdated())
			return;

		parentApplet.getHelper().fireSelectionEvent();
	}
	
    public boolean isEnableSelectionEventBypass() {
		return enableSelectionEventBypass;
	}

	public void setEnableSelectionEventBypass(boolean enableSelectionEventBypass) {
		this.enableSelectionEventBypass = enableSelectionEventBypass;
	}

    
    public boolean isUseSourceSystemTimeZone() {
		return parentApplet.isUseSourceSystemTimeZone();
	}

	public void setUseSourceSystemTimeZone(boolean useSourceSystemTimeZone) {
		parentApplet.setUseSourceSystemTimeZone(useSourceSystemTimeZone);
	}

	public String getSourceSystemTimeZone() {
		return parentApplet.getSourceSystemTimeZone();
	}

	public void setSourceSystemTimeZone(String sourceSystemTimeZone) {
		parentApplet.setSourceSystemTimeZone(sourceSystemTimeZone);
	}
	
}
