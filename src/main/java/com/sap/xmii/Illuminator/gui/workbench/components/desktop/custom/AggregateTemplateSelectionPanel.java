package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IWorkbenchTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A panel for select queries to use with an Aggregate. This has a RowHeaderTable 
 * for entering templates, plus buttons for loading a template from a dialog,
 * pasting templates selected in the file browser and deleting selected rows.
 *
 */
public class AggregateTemplateSelectionPanel extends AbstractCustomPanel implements ActionListener {
    
    /**
     * The row header table listing
     */
    private RowHeaderTable templateTable;
    
    /**
     * The button for loading a template from a dialog
     */
    private JButton loadTemplateButton;
    
    /**
     * The button for pasting a file selected in the browser
     */
    private JButton pasteFromBrowserButton;
    
    /**
     * The button for deleting the selected paste location
     */
    private JButton deleteSelectedButton;
    
    
    /**
     * Constructor.  Construct layout elements, then set up the layout, populate
     * with values from the file and set up the file updaters.
     * 
     * @param category the current node's category on the tree
     * @param file the current file attached to that node in the tree
     * @param nodePath additional arguments (unused)
     */
    public AggregateTemplateSelectionPanel(ICategory category, IFileInfo file, String[] nodePath) {
        // The order matters: layoutObjects needs the components from createLayoutObjects, and
        // populate replaces the table model, so it must run after the table exists.
        this.setCategory(category);
        this.setFile(file);
        this.createLayoutObjects();
        this.layoutObjects();
        this.populate(category, file);
        this.setupTemplateUpdaters();
    }

    protected void createLayoutObjects() {
        this.templateTable = new RowHeaderTable();
        // Dropped browser selections land here; the listener appends each dropped entry to the
        // first free source slot rather than at the drop row.
        new DropTarget(this.templateTable.getTable(), new TableDropTarget()); 
      
        this.loadTemplateButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
        this.loadTemplateButton.addActionListener(this);
        
        this.pasteFromBrowserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_PASTE_FROM_FBROWSER"));
        this.pasteFromBrowserButton.addActionListener(this);
        
        this.deleteSelectedButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        this.deleteSelectedButton.addActionListener(this);
    }

    protected void layoutObjects() {
        // Clear out
        this.removeAll();
        
        JPanel config = new JPanel(new GridBagLayout());
        GridBagConstraints gcoi = new GridBagConstraints();
        gcoi.insets = ActionUtilities.smallRectangleInsets;
        gcoi.weighty = 0.1;
        gcoi.anchor = GridBagConstraints.PAGE_START;
        
        // Load and paste share one sub-panel so they sit side by side in a single cell next to the
        // label.
        config.add(this.loadTemplateButton, gcoi);
        config.add(this.pasteFromBrowserButton, gcoi);
        
        // Layout
        AggregateTemplateSelectionPanel.this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.weighty = 0.1;
        
        // The label and the button sub-panel share row 0; the table below spans both columns
        // through gridwidth 2.
        this.add(Workbench.getLocalizer().getJLabel("XFLD_AGG_QUERY_SRC_TMPLATS", this.templateTable.getTable()), c);
        this.add(config, c); // Add the paste buttons
        
        //Layout
        c.gridy++;
        c.weighty = 0.9;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        this.add(this.templateTable, c);
        
        c.gridy++;
        c.weighty = 0.9;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        this.add(this.deleteSelectedButton, c);
    }

    public void populate(ICategory category, IFileInfo file) {
        // The file is cast to TemplateInfo unchecked, so this panel only works for template nodes.
        this.templateTable.setModel(new AggregateTemplateTableModel((TemplateInfo)file));
    }

    public void setupTemplateUpdaters() {
    }
    
    /**
     * IWorkbenchTableModel for the aggregate source table that reads and writes
     * the numbered source template and source name values of the template.
     */
    private class AggregateTemplateTableModel implements TableModel, IWorkbenchTableModel {

        /**
         * Maximum of 32 drop definitions.
         */
        int maxSourceCount = 32;
        
        /**
         * Column names
         */
        String[] columnNames = new String[] { "#", Workbench.getLocalizer().getLabel("XFLD_TEMPLATE"), Workbench.getLocalizer().getLabel("XCOL_NAME")};
        
        /**
         * The template instance to update
         */
        TemplateInfo template = null;
        
        /**
         * Constructor
         */
        public AggregateTemplateTableModel(TemplateInfo template) {
            this.template = template;
        }
        
        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return this.columnNames.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // The table always shows all 32 slots, filled or not, so row indices map directly to
            // the numbered template keys.
            return maxSourceCount;
        }
        
        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Column 0 holds the computed 1-based slot number and has no template key behind it.
            if (columnIndex == 0) {
                return false;
            }
            else {
                return true;
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return String.valueOf(rowIndex + 1);
            }
            else if (columnIndex == 1) {
                // Rows are 0-based but template keys are 1-based: row 0 reads "SourceTemplate.1",
                // row 31 reads "SourceTemplate.32".
                return this.template.getValue("SourceTemplate." + (rowIndex + 1));
            }
            else if (columnIndex == 2) {
                return this.template.getValue("SourceName." + (rowIndex + 1));
            }
            
            return null;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Edits to the row number column are ignored because that column is derived from the
            // row index.
            if (columnIndex == 0) {
            }
            else if (columnIndex == 1) {
                this.template.setValue("SourceTemplate." + (rowIndex + 1), aValue);
            }
            else if (columnIndex == 2) {
                this.template.setValue("SourceName." + (rowIndex + 1), aValue);
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return this.columnNames[columnIndex];
        }
        
        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
         */
        public void addTableModelListener(TableModelListener l) {
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener(TableModelListener l) {
        }
        
        /**
         * Selected slots are blanked first, and then fixModel closes the gaps. Deleting rows 2 and
         * 4 of five entries leaves three entries in slots 1 to 3.
         */
        public void deleteRows(int[] selectedRows) {
            if (selectedRows == null || selectedRows.length == 0) {
                return;
            }
            
            int n = selectedRows.length;
            for (int i = 0; i < n; i++) {
                // Selected row indices are 0-based and converted to 1-based keys here.
                this.template.setValue("SourceName." + (selectedRows[i] + 1), "");
                this.template.setValue("SourceTemplate." + (selectedRows[i] + 1), "");
            }
            
            fixModel();
        }
        
        /**
         * Add a file to this table.  Extracts its full path and file name.
         */
        public void addFile(IFileInfo file) {
            addFile(file.getFullName(), file.getFileName());
        }
        
        /**
         * Add the given file with the given name to the table, putting it into
         * the first empty source slot.
         */
        public void addFile(String fullPath, String fileName) {
            String val = "";
            // Slots are scanned from 1. Since fixModel keeps entries packed, the first empty slot
            // follows the last used one.
            int count = 1;
            while (true) {
                // Pull the current paste drop out to see if it is empty
                val = this.template.getValue("SourceTemplate." + count);
                // A slot counts as empty when its template path is null or empty; its name value
                // is not checked.
                if (val == null || val.length() == 0) {
                    // We hit an empty one; put it here
                    this.template.setValue("SourceName." + count, fileName);
                    this.template.setValue("SourceTemplate." + count, fullPath);
                    break;
                }
                count++;
                
                // Stop at the max limit of definitions
                if (count >= this.maxSourceCount) {
                    break;
                }
            }
            
            // Runs even when nothing was added, so the values are re-packed and the panel
            // refreshed after every add.
            fixModel();
        }
        
        /**
         * Go back and see if there are any skipped source slots and move the
         * remaining entries up to fill in the holes.  Repaint the table.
         */
        public void fixModel() {
            // Fix model for skipped drops
            List list = new ArrayList();

            // First pass collects every slot with a non-empty template path in slot order and
            // blanks all 32 slots. A slot with a name but no path is dropped.
            int i = 0;
            int n = this.maxSourceCount;
            for (i = 1; i <= n; i++) {
                // Collect the drop target definitions
                String sourceTemplate = this.template.getValue("SourceTemplate." + i);
                String sourceAlias = this.template.getValue("SourceName." + i);
                if (sourceTemplate != null && sourceTemplate.length() > 0) {
                    list.add(new String[] {
                        sourceTemplate, 
                        sourceAlias
                    });
                }
                
                this.template.setValue("SourceName." + i, "");
                this.template.setValue("SourceTemplate." + i, "");
            }

            // put drop targets back in right order
            n = list.size();
            // Second pass writes the collected entries back into slots 1..n in their original
            // order. For example, entries in slots 3 and 7 become slots 1 and 2.
            for (i = 0; i < n; i++) {
                String[] ret = (String[])list.get(i);
                this.template.setValue("SourceTemplate." + (i + 1), ret[0]);
                this.template.setValue("SourceName." + (i + 1), ret[1]);
            }

            // set it
            AggregateTemplateSelectionPanel.this.invalidate();
            AggregateTemplateSelectionPanel.this.repaint();
            AggregateTemplateSelectionPanel.this.validate();
        }
    }
    
    /**
     * DropTarget for selections from the file browser
     */
    private final class TableDropTarget implements DropTargetListener {
        /* (non-Javadoc)
         * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
         */
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        /* (non-Javadoc)
         * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
         */
        public void dragOver(DropTargetDragEvent dtde) {
            // Every drag over the table is accepted as a move, whatever the data.
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        /* (non-Javadoc)
         * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
         */
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /* (non-Javadoc)
         * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
         */
        public void drop(DropTargetDropEvent dtde) {
            try {
                // Get the transfer handler
                Transferable tr = dtde.getTransferable();
                
                // Get the location of the drop
                Point loc = dtde.getLocation();
                // The drop row is computed but not used; entries always go to the first free slot.
                AggregateTemplateSelectionPanel.this.templateTable.getTable().rowAtPoint(loc);
                
                // An unsupported flavor throws here and goes to the catch below, so the drop is
                // neither accepted nor rejected.
                Object[] dropVals = (Object[])tr.getTransferData(ObjectTransferable.ArrayFlavor);
                if (dropVals != null) {
                    // Loop
                    for (int i = 0; i < dropVals.length; i++) {
                        // Workbench handles give both a full path and a name. Any other object's
                        // string form is used for both path and name.
                        if (dropVals[i] instanceof WorkbenchHandle) {
                            WorkbenchHandle handle = (WorkbenchHandle)dropVals[i];
                            ((AggregateTemplateTableModel)AggregateTemplateSelectionPanel.this.templateTable.getTable().getModel()).addFile(handle.getFullPath(), handle.getName());
                        }
                        else {
                            String val = String.valueOf(dropVals[i]);
                            ((AggregateTemplateTableModel)AggregateTemplateSelectionPanel.this.templateTable.getTable().getModel()).addFile(val, val);
                        }
                    }
                    
                    // The drop is accepted only after all entries have been added.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    dtde.dropComplete(true);
                    
                    // Repaint
                    AggregateTemplateSelectionPanel.this.invalidate();
                    AggregateTemplateSelectionPanel.this.repaint();
                    AggregateTemplateSelectionPanel.this.validate();
                }
                else {
                    dtde.rejectDrop();
                }
            }
            catch (IOException ioe) {
                ConsoleLogger.error(ioe);
            }
            catch (UnsupportedFlavorException ufe) {
                ConsoleLogger.error(ufe);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
         */
        public void dragExit(DropTargetEvent dte) {
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.loadTemplateButton) {
            // Need to open a file dialog and load a template
            TemplateSelectionDialog d = new TemplateSelectionDialog(WorkbenchFrame.getInstance(), "", "Query", false);
            d.show();
            
            // See if OK was pressed, if so we could use the file
            if (d.wasOKPressed()) {
                // OK was pressed
                AggregateTemplateTableModel m = (AggregateTemplateTableModel)this.templateTable.getTable().getModel();
                // The display name is taken from the last part of the selected path.
                m.addFile(d.getSelectedFullPath(), FileConstants.getFileName(d.getSelectedFullPath()));
            }
        }
        else if (e.getSource() == this.pasteFromBrowserButton) {
            // Use the file browser to paste
            
            // Make sure array exists and is not empty
            TemplateInfo[] info = FileBrowser.getInstance().getSelectedQueryTemplates();
            // A warning is shown and the table stays unchanged when nothing in the browser is a
            // query template.
            if (info == null || info.length == 0) {
                WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), 
                    Workbench.getLocalizer().getMessage("NO_QUERY_SELECTED"));
                return;
            }
            
            AggregateTemplateTableModel m = (AggregateTemplateTableModel)this.templateTable.getTable().getModel();
            
            // Add each file to the table
            int n = info.length;
            for (int i = 0; i < n; i++) {
                // Each addFile call re-packs the slots, so the selected templates fill consecutive
                // free slots in browser order.
                m.addFile(info[i]);
            }
        }
        else if (e.getSource() == this.deleteSelectedButton) {
            // Delete the selected rows
            int[] rows = this.templateTable.getTable().getSelectedRows();
            // A message is shown when no rows are selected; deleteRows treats an empty selection
            // as doing nothing anyway.
            if (rows.length == 0) {
                WorkbenchOptionPane.showMessageDialog(
                    WorkbenchFrame.getInstance(), 
                    Workbench.getLocalizer().getMessage("CANNOT_DELETE_BLANK")
                );
            }
            else {
                ((AggregateTemplateTableModel)this.templateTable.getTable().getModel()).deleteRows(rows);
            }
        }
    }
}
