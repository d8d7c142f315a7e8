/*
 * Shows a list of ClassificationInfo entries as a three-column tree-table of value, description
 * and system name, where the list itself is the hidden root and each entry's getChildren list
 * forms its subtree. The constructor builds the model over the list and wraps it in a JTreeTable
 * inside a scroll pane. It registers the panel as mouse listener on the table, its tree and the
 * tree's renderer, and as key listener on the table. Mouse events all go through mouseController,
 * which toggles or selects rows, and key events go through keyController, which expands or
 * collapses the selected row.
 */
package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.gui.treetable.AbstractTreeTableModel;
import com.sap.lhcommon.gui.treetable.JTreeTable;
import com.sap.lhcommon.gui.treetable.TreeTableModel;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IntegrateWizardsKeyModel;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Every mouse callback forwards to mouseController and every key callback to keyController, so the
 * class reacts to events only through those two methods.
 */
public class ClassificationPanel extends JPanel implements MouseListener,KeyListener {

	    private static final long serialVersionUID = 1L;

	    /** Scroll pane holding the tree-table */
	    protected JScrollPane treescrollpane;

	    /** Tree-table listing the classifications */
	    protected JTreeTable treetable; // content panel table

	    /** Cell renderer for classification values */
	    protected ClassificationTreeTableCellRenderer tree;

	    /**
	     * Built once in the constructor over the classifications list and handed out by
	     * getTreeModel.
	     */
	    private ClassificationTreeTableModel model;

	    /** Parent dialog the panel is embedded in */
	    protected Window parentDialog = null;

		/**
		 * The same list object serves as the model's root, and getClassifications returns this
		 * reference rather than a copy.
		 */
		protected List<ClassificationInfo> classifications = null;

	    public ClassificationPanel(Window parentDialog,List<ClassificationInfo> classifications	) {
	    	this.parentDialog = parentDialog;
	    	this.classifications = classifications;

	        // Create the tree table with the classifications as root
	         model = new ClassificationTreeTableModel(classifications);
	    	// The model must exist before this line because the tree-table reads its columns and
	    	// root from it.
	    	treetable = new JTreeTable(model);
	    	setICons( treetable );
	        treetable.getTree().setFocusable(true);
	        treetable.getTree().setShowsRootHandles(true);
	        // The root is the raw list, which has no meaningful label, so it is hidden, and root
	        // handles let the top-level classifications still be expanded.
	        treetable.getTree().setRootVisible(false);
	        // Single selection matches keyController, which only ever acts on the first selected
	        // tree row.
	        treetable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        treetable.setFocusable(true);
	        treetable.getTree().addMouseListener(this);
	        // The tree's renderer also gets the mouse listener when it is a Component, so clicks
	        // that reach the renderer are handled like clicks on the tree.
	        TreeCellRenderer cellRenderer = treetable.getTree().getCellRenderer();
	        if (cellRenderer instanceof Component) {
	        ((Component)cellRenderer).addMouseListener(this);
	        }
	        treetable.addMouseListener(this);
	        treetable.addKeyListener(this);
	        treescrollpane = new WorkbenchScrollPane(treetable);
	        setLayout(new BorderLayout());
	        add(treescrollpane, BorderLayout.CENTER);

	        // RTL
	        GUIUtilities.checkAndApplyOrientation(treetable.getTree(),
	                Workbench.getLocalizer().getLocale());
	        GUIUtilities.checkAndApplyOrientation(treescrollpane,
	                Workbench.getLocalizer().getLocale());

	        // accessibility
	        treetable.addFocusListener(new FocusListener() {
	            public void focusGained(FocusEvent e) {
	                // The name is rebuilt on every focus gain, so the column and row counts
	                // reflect rows added or removed by expanding and collapsing since the last
	                // focus.
	                treetable.getAccessibleContext().setAccessibleName(
	                        Workbench.getLocalizer().getLabel("XTIT_BROWSE_CLASSIFICATIONS")
	                                + Workbench.getLocalizer().getMessage(
	                                        "TABLE_GUI_META_DATA",
	                                        new Object[] {treetable.getModel().getColumnCount(),treetable.getModel().getRowCount() }));
	            }

	            public void focusLost(FocusEvent e) {
	            }
	        });

	        // A second key listener is added after the panel's own, so both receive every key
	        // event on the table.
	        KeyListener keyListener = new IntegrateWizardsKeyModel(treetable);
	        treetable.addKeyListener(keyListener);

	    }

	    /**
	     * Looks up the renderer registered for TreeTableModel.class, the class getColumnClass
	     * reports for column 0. When that renderer is a JTree using a DefaultTreeCellRenderer, all
	     * four icons are set to null so nodes show text only; any other renderer is left
	     * untouched.
	     */
	    private void setICons( final JTreeTable treeTable ) {
	        TableCellRenderer tableRenderer = treetable.getDefaultRenderer(TreeTableModel.class);
	        if (tableRenderer instanceof JTree) {
	            JTree tree = (JTree)tableRenderer;
	                            TreeCellRenderer treeRenderer = tree.getCellRenderer();
	                if (treeRenderer instanceof DefaultTreeCellRenderer) {
	                    DefaultTreeCellRenderer treeCellRenderer = (DefaultTreeCellRenderer) treeRenderer;
	                    treeCellRenderer.setOpenIcon(null);
	                    treeCellRenderer.setClosedIcon(null);
	                    treeCellRenderer.setLeafIcon(null);
	                    treeCellRenderer.setIcon(null);
	                }
	            }
	        }
	    public TreeTableModel getTreeModel(){
	    	return model;
	    }

	    /**
	     * Returning the classifications shown in the tree.
	     *
	     * @return Tree's classifications
	     */
	    public List<ClassificationInfo> getClassifications() {
	        return classifications;
	    }

	    /**
	     * Nodes are of two kinds: the root List, whose children are its elements by index, and
	     * ClassificationInfo, whose children come from getChildren.
	     */
	    protected class ClassificationTreeTableModel extends AbstractTreeTableModel {
	        public ClassificationTreeTableModel(List<ClassificationInfo>root) {
	            super(root);
	        }

	        /**
	         * Labels are resolved from the localizer once, when the model is constructed, so a
	         * later locale change does not alter the headers.
	         */
	        private final String[] columns = { Workbench.getLocalizer().getLabel(
	                "XCOL_CLASSIFICATION_VALUE"),
	        Workbench.getLocalizer().getLabel("XCOL_CLASSIFICATION_DESCRIPTION"),
	                Workbench.getLocalizer().getLabel("XCOL_CLASSIFICATION_SYSTEM")};


	        public int getColumnCount() {
	            return columns.length;
	        }

	        public String getColumnName(int column) {
	            return columns[column];
	        }

	        /**
	         * Column 0 is the hierarchical column; the other two hold plain text.
	         */
	        public Class getColumnClass(int column) {
	            if (column == 0) {
	                return TreeTableModel.class;
	            } else {
	                return String.class;
	            }
	        }

	        /**
	         * The root list shows an empty string in every column. For a ClassificationInfo,
	         * column 0 returns the object itself so the tree renderer can draw it, and columns 1
	         * and 2 return its description and system name.
	         */
	        public Object getValueAt(Object node, int column) {
	            if (node instanceof List) {
	                return "";
	            } else if (node instanceof ClassificationInfo) {
	                switch (column) {
	                case 0:
	                    return (ClassificationInfo) node;
	                case 1:
	                    return ((ClassificationInfo) node).getClassificationDescription();
	                case 2:
	                    return ((ClassificationInfo) node).getSystemName();

	                default:
	                    return "";
	                }
	            }
	            return null;
	        }

	        /**
	         * The index must be within 0 to getChildCount(parent) - 1, as the list get calls
	         * impose.
	         */
	        public Object getChild(Object parent, int index) {
	            if (parent instanceof List) {
	                return ((List) parent).get(index);
	            } else if (parent instanceof ClassificationInfo) {
	                return ((ClassificationInfo) parent).getChildren().get(index);
	            } else {
	                return 0;
	            }
	        }

	        /**
	         * A ClassificationInfo whose children list is empty reports zero children.
	         */
	        public int getChildCount(Object parent) {
	            if (parent instanceof List) {
	                return ((List) parent).size();
	            } else if (parent instanceof ClassificationInfo) {
	                return  ((ClassificationInfo) parent).getChildren().size();
	            } else {
	                return 0;
	            }
	        }

	    }

	    /**
	     * Extension of DefaultTreeCellRenderer which shows the classification value
	     * as text without icons
	     */
	    protected class ClassificationTreeTableCellRenderer extends DefaultTreeCellRenderer {

	        private static final long serialVersionUID = 1L;

	        /**
	         * The icon is always cleared, and only ClassificationInfo values get their text, taken
	         * from getClassificationValue.
	         */
	        public Component getTreeCellRendererComponent(JTree tree, Object value,
	                boolean isSelected, boolean expanded, boolean leaf, int row,
	                boolean hasFocus) {

	            setIcon(null);
	            if (value instanceof ClassificationInfo) {
	                ClassificationInfo info = (ClassificationInfo) value;
	                setIcon(null);
	                setText(info.getClassificationValue());
	            }

	            return this;
	        }
	    }


	    /**
	     * Handles only events whose source is a JTreeTable in the first branch. Enter and exit
	     * events normally have a click count of 0 and match none of the branches.
	     */
	    protected void mouseController( MouseEvent e ) {
	        try {
	        	JTreeTable eTreeTable = null;
	            if (e.getSource() instanceof JTreeTable) {
	                eTreeTable = (JTreeTable)e.getSource();
	            }
	            // In right-to-left layout a single click near the right edge toggles the row
	            if ( eTreeTable != null
	                    && eTreeTable.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT
	                    && e.getClickCount() == 1 ) {
	                int pointX = e.getX();
	                int widthTreeTable = ((JTreeTable) e.getSource()).getBounds().width;
	                // The click must fall in the 20 pixels at the table's right edge; for a width
	                // of 400, an x of 390 is accepted since 380 < 390 < 400, while 380 is not.
	                if ( pointX < widthTreeTable && pointX > widthTreeTable - 20 ) {
	                	int targetRow = eTreeTable.rowAtPoint(e.getPoint());
	                    eTreeTable.flipRow(targetRow);
	                }
	            }

	            // A double click moves both the anchor and the lead of the selection model to the
	            // clicked row.
	            if ( e.getClickCount() == 2 ) {
	            	int targetRow = eTreeTable.rowAtPoint(e.getPoint());
	            	eTreeTable.getSelectionModel().setAnchorSelectionIndex(targetRow);
	            	eTreeTable.getSelectionModel().setLeadSelectionIndex(targetRow);
	            }

	            // In right-to-left layout a double click anywhere on a row also expands or
	            // collapses it.
	            if ( e.getClickCount() == 2 && eTreeTable != null
	                    && eTreeTable.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ) {
	            	 int targetRow = eTreeTable.rowAtPoint(e.getPoint());
	                 eTreeTable.flipRow(targetRow);
	            }

	        } catch (Exception ex) {
	        }

	    }

	    public JTable getTable() {
	    	return treetable;
	    }

	    public void mouseClicked( MouseEvent e ) {
	        mouseController( e );
	    }

	    public void mouseEntered( MouseEvent e ) {
	        mouseController(e);
	    }

	    public void mouseExited( MouseEvent e ) {
	        mouseController(e);
	    }

	    public void mousePressed( MouseEvent e ) {
	        mouseController(e);
	    }

	    public void mouseReleased( MouseEvent e ) {
	        mouseController( e );
	    }


	    public void keyPressed(KeyEvent e) {
	        keyController(e);
	    }

	    /**
	     * Left collapses and Right expands the first selected tree row, then reselects that row so
	     * the selection stays on it. Other key codes fall through the switch with no effect.
	     */
	    private void keyController(KeyEvent e) {
	        int[] selectedRows = null;
	        int code = e.getKeyCode();
	        switch (code) {
	        case KeyEvent.VK_LEFT:
	            selectedRows = treetable.getTree().getSelectionRows();
	            if (selectedRows != null && selectedRows.length > 0) {
	            	treetable.getTree().collapseRow(selectedRows[0]);
	            	treetable.getTree().setSelectionRow(selectedRows[0]);
	            }
	            break;
	        case KeyEvent.VK_RIGHT:
	            selectedRows = treetable.getTree().getSelectionRows();
	            if (selectedRows != null && selectedRows.length > 0) {
	            	treetable.getTree().expandRow(selectedRows[0]);
	            	treetable.getTree().setSelectionRow(selectedRows[0]);
	            }
	            break;
	        }
	    }

	    /**
	     * Arrow keys run keyController on both press and release. Repeating an expand or collapse
	     * on a row already in that state leaves it unchanged.
	     */
	    public void keyReleased(KeyEvent e) {
	        keyController(e);
	    }

	    /**
	     * Typed events report VK_UNDEFINED as their key code, so this call matches neither case of
	     * the switch.
	     */
	    public void keyTyped(KeyEvent e) {
	        keyController(e);
	    }


}
