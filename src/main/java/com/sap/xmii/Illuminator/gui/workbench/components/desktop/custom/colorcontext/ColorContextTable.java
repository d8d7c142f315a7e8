/*
 * Shows a colour-context grid with a colour column first and match-value columns after it. Colours
 * are edited in place through ColorContextEditor, and the chosen colour is written back with
 * setValueAt. Clicks on cells and the header open either the panel's value popup or a
 * ColorContextPopupMenu, and Ctrl+V runs a PasteAction. Values dragged onto the table or its
 * header become new or renamed columns through ColorContextTableAction.performDrop. A column-model
 * listener sizes each column as it is added or removed, and any running edit is stopped before
 * columns move or change margin.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ColorContextPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.PasteAction;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColorContextTable extends JTable implements DropTargetListener
{
	/**
	 * Registers the table itself as a drop target. The header gets its own target in the
	 * constructor, and the same drop method handles both.
	 */
	private DropTarget dropTarget = new DropTarget(this,this);

	ColorContextPanel panel;
	
    public ColorContextTable(final ColorContextPanel panel)
    {
		super();
		this.panel = panel;
		
        setAutoCreateColumnsFromModel(true);

        ColorContextRenderer renderer = new ColorContextRenderer();

        setDefaultRenderer(Object.class, renderer);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);

        TableMouseListener tml = new TableMouseListener(this);
        addMouseListener(tml);
        getTableHeader().addMouseListener(tml);

        CellEditorListener listener = new CellEditorListener()
        {
            public void editingCanceled(ChangeEvent e)
            {

            }

            public void editingStopped(ChangeEvent e)
            {
                // The source is the ColorInfo built by ColorContextEditor, which carries the table
                // and cell the colour belongs to.
                ColorInfo ci = (ColorInfo) e.getSource();
                if (ci != null)
                {
                    ci.getParentTable().setValueAt(ci.getColor(), ci.getRow(), ci.getColumn());
                }
            }
        };

        ColorContextEditor editor = new ColorContextEditor();
        editor.addCellEditorListener(listener);
        // Used for every column whose class is Color.
        setDefaultEditor(Color.class, editor);
        // Removing the String entry makes String columns fall back to the default editor of a
        // superclass such as Object.
        setDefaultEditor(String.class, null);

        PasteAction pasteAction = new PasteAction();
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
        getActionMap().put("paste", pasteAction);

        new DropTarget(getTableHeader(),this);

		TableColumnModelListener tcm = new TableColumnModelListener() 
		{
			public void columnAdded(TableColumnModelEvent e) 
			{
				TableColumnModel cModel = (TableColumnModel) e.getSource();
				// Guards against an index past the end of the column model. Model column 0 gets
				// width 30. For any other column the value in row 0 decides: a MatchValue of match
				// type 0 gets 200, any other MatchValue 110, and anything else 120. So a row-0
				// cell of match type 2 yields a column 110 wide.
				if (cModel.getColumnCount() > e.getToIndex()) 
				{
					TableColumn tc = cModel.getColumn(e.getToIndex());
					if (tc.getModelIndex() == 0) 
					{
						tc.setPreferredWidth(30);
					} else 
					{
						Object val = getModel().getValueAt(0, tc.getModelIndex());
						if (val != null && val instanceof com.sap.xmii.applet.util.context.MatchValue) 
						{
							MatchValue mval = (MatchValue) val;
							if (mval.getMatchType() == 0) 
							{
								tc.setPreferredWidth(200);
							} 
							else 
							{
								tc.setPreferredWidth(110);
							}
						}
						else
						{
							tc.setPreferredWidth(120);
						}
					}
				}
			}
			
			public void columnMarginChanged(ChangeEvent e) 
			{            
			}
			
			public void columnMoved(TableColumnModelEvent e) 
			{
			}
			
			public void columnRemoved(TableColumnModelEvent e)
			{ 
				TableColumnModel cModel = (TableColumnModel) e.getSource();
				// Same width rule as columnAdded, applied to the column at the event's toIndex.
				if (cModel.getColumnCount() > e.getToIndex()) 
				{
					TableColumn tc = cModel.getColumn(e.getToIndex());
					if (tc.getModelIndex() == 0) 
					{
						tc.setPreferredWidth(30);
					} else 
					{
						Object val = getModel().getValueAt(0, tc.getModelIndex());
						if (val != null && val instanceof com.sap.xmii.applet.util.context.MatchValue) 
						{
							MatchValue mval = (MatchValue) val;
							if (mval.getMatchType() == 0) 
							{
								tc.setPreferredWidth(200);
							} 
							else 
							{
								tc.setPreferredWidth(110);
							}
						}
						else 
						{
							tc.setPreferredWidth(120);
						}						
					}
				}
			}
					     
			public void columnSelectionChanged(ListSelectionEvent e) 
			{
			}
		};        
		getColumnModel().addColumnModelListener(tcm);        
        
    }

    private final class TableMouseListener extends MouseAdapter 
    {
        JTable sourceTable = null;

        /** Creates a new instance of TableMouseListener */
        public TableMouseListener(JTable table1) 
        {
            sourceTable = table1;
        }
        
        public void mouseClicked(MouseEvent e) 
        {
            Point targetPoint = e.getPoint();
            int row = sourceTable.rowAtPoint(targetPoint);
            int col = sourceTable.columnAtPoint(targetPoint);

            // Cell 0,0 only logs an error, for every button and click count, so neither popup
            // opens there.
            if (row == 0 && col ==0)
            {
                    ConsoleLogger.error("Invalid Label Selected");
            }
            else
            {
                    // A left double-click on a valid row outside the colour column opens the
                    // panel's value popup; a plain single left click does nothing.
                    if ( e.getButton() == MouseEvent.BUTTON1 &&  e.getClickCount() > 1)
                    {
                        if ( row > -1 && col > 0)
                            (  panel).showValuePopup(row, col);
                    }
                    else if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
                    {
                            // Show the popup menu
                            ColorContextPopupMenu menu = new ColorContextPopupMenu(sourceTable, row, col);
                            menu.show(e.getComponent(), e.getX(), e.getY());
                    }
            }
        }
    }

	public void dragEnter(DropTargetDragEvent dtde) {

	}

	public void dragOver(DropTargetDragEvent dtde) {

	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	public void drop(DropTargetDropEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		Object[] droppedValues = null;
		try{
			// The drop is accepted before any data is read. An array flavor is preferred over a
			// plain string, which is wrapped as a one-element array.
			dtde.acceptDrop(dtde.getDropAction());
			if (transfer.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)){
				droppedValues = (Object[])transfer.getTransferData(ObjectTransferable.ArrayFlavor);
			}
			else if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)){
				droppedValues = new Object[1];
				droppedValues[0] = transfer.getTransferData(DataFlavor.stringFlavor);
			}
		}
		catch(Exception ex){
			ConsoleLogger.error(ex);
		}

		if (droppedValues != null){
			Point dropPoint = dtde.getLocation();
			int droppedColumn = columnAtPoint(dropPoint);
			int droppedRow = rowAtPoint(dropPoint);
			// Every dropped value goes to the same row and column, each converted to a string
			// first. A name already used by a column is refused inside performDrop with a message.
			for (int i=0, n=droppedValues.length; i<n; i++){

				ColorContextTableAction.performDrop(this,droppedRow,droppedColumn,
										WorkbenchUtils.getStringForObject(droppedValues[i]));

			}
		}
		// Reports success whenever some data was read, even if performDrop refused every value.
		dtde.dropComplete(droppedValues != null);
	}

	public void dragExit(DropTargetEvent dte) {

	}

    public void columnMoved(TableColumnModelEvent e) 
    {
        // Stops the running edit before JTable handles the move, since the editor holds the row
        // and column it was opened on.
        if(isEditing()) 
        { 
            cellEditor.stopCellEditing(); 
        } 
        super.columnMoved(e); 
    } 
    public void columnMarginChanged(ChangeEvent e) 
    { 
        if(isEditing()) 
        { 
           cellEditor.stopCellEditing(); 
        } 
        super.columnMarginChanged(e); 
    }    
}
