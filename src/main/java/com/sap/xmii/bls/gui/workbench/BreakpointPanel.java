/*
 * Shows the breakpoints of one transaction in a sortable table, with buttons to create, edit, edit
 * the expression, delete and delete all. It keeps three places in step: the rows of
 * BreakpointTableModel, the transaction's breakpoint map, and the server reached through
 * TransactionUtilities. The dialogs change only the table model, and breakpointModelListener turns
 * the resulting insert, update and delete events into map and server calls. Creation is the
 * exception: createBreakPoint calls the server itself. A transaction must be set through
 * setTargetFile or setTransactionInfo before use, because the create and edit actions read it
 * without a null check.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.ITransactionChanged;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
*@brief represents interal frame displaying breakpoints of transactions.
*/
public class BreakpointPanel extends DebugPanel {
	
	private static final long serialVersionUID = 1L;
	
	/** 
	*@brief main table showing breakpoints of selected transaction.
	*/
	private JTable mainTable;
	
	/** 
	*@brief model for the table showing breakpoints.
	*/
	private BreakpointTableModel breakpointModel = null;
	
	/**
	*@{
	* Instances for buttons.
	*/
	private JButton createButton;
	private JButton editButton;
	private JButton editExpressionButton;
	private JButton deleteButton;
	private JButton deleteAllButton;
	/**@}*/
	
	/** selected transaction info.*/
	private TransactionInfo transaction;
	
	/**
	 * The buttons must exist before layoutComponents runs, because it adds them to the button
	 * strip, so creation comes first.
	 */
	public BreakpointPanel(){
		createLayoutComponents();
		layoutComponents();
	}

	@Override
	protected void createLayoutComponents() {
		super.createLayoutComponents(); 
		super.setTitle(Workbench.getLocalizer().getLabel("XTAB_BREAKPOINTS"));
		super.setRemovable(false);
		
		breakpointModel = new BreakpointTableModel();
	    // The table shows the sorter, not breakpointModel directly. Each action therefore reads
	    // the action name through mainTable.getModel() and then resolves the breakpoint by name.
	    SortDecorator sorter = new SortDecorator(breakpointModel);
	    mainTable = new WorkbenchTable(sorter);
	    sorter.installIntoTable(mainTable);
	    ((WorkbenchTable)mainTable).setAllowChange(false);
	    ((WorkbenchTable)mainTable).setAllowCut(false);
	    ((WorkbenchTable)mainTable).setAllowPaste(false);
	    // With single selection, one row at most drives the edit, expression and delete buttons.
	    mainTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // This editor applies to columns whose class is JComboBox. In BreakpointTableModel that is
	    // only the type column, and its items are the localized type labels.
	    mainTable.setDefaultEditor(JComboBox.class, new DefaultCellEditor(new JComboBox(BreakpointTableModel.types)));
	    mainTable.getSelectionModel().addListSelectionListener(
	    	new ListSelectionListener() {
	    		public void valueChanged(ListSelectionEvent e) {
	    			// getSelectedRow gives -1 when nothing is selected, which disables the three
	    			// row buttons. Create and delete-all are not affected.
	    			boolean hasRow = (mainTable.getSelectedRow()>-1);
	    			editButton.setEnabled(hasRow);
	    			editExpressionButton.setEnabled(hasRow);
	    			deleteButton.setEnabled(hasRow);
	    		}
	    	}
	    );

	    createButton = new JButton(new CreateBreakpointAction());
	    editButton = new JButton(new EditBreakpointAction());
	    editExpressionButton = new JButton(new EditExpressionAction());
	    deleteButton = new JButton(new DeleteBreakpointAction());
	    deleteAllButton =  new JButton(new DeleteAllBreakpointsAction());
	  
	}

	
	/**
	*@brief lays out the gui components
	*/
	private void layoutComponents() {
		JPanel small = new JPanel();
		small.add(createButton);
		small.add(editButton);
		small.add(editExpressionButton);
		small.add(deleteButton);
		small.add(deleteAllButton);
	    
		// Row 0 holds the scrolled table, which takes all spare space. Row 1 holds the button
		// strip, which gets no extra height and keeps its preferred size.
		this.setLayout(new GridBagLayout());
	    
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridy = 0;
	    c.anchor = GridBagConstraints.FIRST_LINE_START;
	    c.insets = ActionUtilities.mediumSquareInsets;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.fill = GridBagConstraints.BOTH;
	    
	    this.add(new JScrollPane(mainTable), c);
	    c.gridy = 1;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.NONE;
	    this.add(small, c);

	}
	
	/**
	*@brief adds breakpoint to panel and corresponding transaction.
	*@param[in] bp breakpoint to add.
	*@param[in] index where to add breakpoint.
	*/
	public void createBreakPoint(int index, Breakpoint bp) {
		Breakpoint point;
		boolean alreadyExists = false;
		// Breakpoints are unique per action name, so a second breakpoint on the same action is
		// refused with an error dialog and nothing is sent to the server.
		for (int i=0; i<breakpointModel.getRowCount();i++) {
		    point = breakpointModel.getBreakpoint(i);
		    if (point!= null && point.getAction().equals(bp.getAction())) {
		    	alreadyExists = true; 
		    	break;
		    } 
		}
		
		if (alreadyExists) {
			WorkbenchOptionPane.showErrorDialog(this,
					Workbench.getLocalizer().getMessage("BRKPT_ALREADY_EXISTS"));
		} else {
			// The server is asked first and returns the breakpoint's id. The row then stores a new
			// Breakpoint built from that id, the current user name and the dialog's action, type
			// and expression.
			long id = TransactionUtilities.CreateBreakpoint(HostConnection.getServiceConnection(),
				this.transaction.getTransaction().getDebugSession(), 
				this.transaction.getFullPath(),
				bp);
				bp = 
				new Breakpoint(id, -1L, 
					com.sap.xmii.xacute.common.HostConnection.getUserName(), bp.getAction(),
					bp.getType(), bp.getExpression());
		 
			// An index of -1 (no selected row) appends at the end. The resulting INSERT event only
			// puts the breakpoint into the transaction's map, since the server already has it.
			breakpointModel.addBreakpoint(index, bp);
		}
	}
	
	/**
	*@brief updates content of breakpoint for its action.
	*@param[in] bp breakpoint to edit.
	*/
	public void editBreakPoint(Breakpoint bp) {
		// The row with the same action name is replaced. Its UPDATE event makes
		// breakpointModelListener send the breakpoint to the server.
		breakpointModel.setBreakpoint(bp.getAction(), bp);
	}

	/**
	*@brief deletes breakpoint for breakpoint.
	*@param[in] bp breakpoint to delete.
	*/
	public void deleteBreakPoint(Breakpoint bp) {
		// The DELETE event makes breakpointModelListener remove from the server every map entry no
		// longer in the table.
		breakpointModel.removeBreakpoint(bp.getAction());
	}
	
	/**
	*@brief delete all breakpoints.
	*/
	public void deleteAllBreakPoints() {
		// Once the list is empty, breakpointModelListener deletes all breakpoints of the
		// transaction's path on the server and clears the map.
		breakpointModel.clearBreakpoints();
	}
	

	/**
	*@class CreateBreakpointAction
	*@brief action for creating breakpoints.
	*/
	private class CreateBreakpointAction extends AbstractAction 
	{	
		private static final long serialVersionUID = 1L;
		public CreateBreakpointAction ()
		{   
			super ();
	        putValue ("Name", Workbench.getLocalizer().getLabel("XBUT_CREATE"));
		}
		
		public void actionPerformed (ActionEvent e)
		{
			Breakpoint bp = null;
			int selectedIdx = mainTable.getSelectedRow();
			// Drops any active cell editor before the dialog opens.
			mainTable.removeEditor();
			
			// An untitled transaction gets an error dialog and no breakpoint is created.
			if (transaction.isUntitled()) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
						Workbench.getLocalizer().getError("CANNOT_CREATE_BKPTS_WITH_UNSAVED_TRX"));
				return;
			}
			
			CreateBreakpointDialog dialog = new CreateBreakpointDialog(
					Workbench.getLocalizer().getLabel("XTIT_CREATE_BREAKPOINT"), transaction.getTransaction());
			if (bp!=null) {
				dialog.setBreakpoint(bp);
			}
			else {
				dialog.setActionNameEditable(true);
				
				Action selectedAction = transaction.getModel().GetSelectedAction();
				// A name given through setDefaultActionName wins over the action selected in the
				// transaction editor. If neither is set, the dialog preselects nothing.
				if (defaultActionName != null) {
					dialog.setSelectedAction(defaultActionName);	
				} else {
					if (selectedAction != null)
						dialog.setSelectedAction(selectedAction.getName());
				}
			}
			dialog.setVisible(true);
			// Only OK leads to createBreakPoint. For example, with row 2 selected, the new
			// breakpoint is inserted at index 2.
			if (dialog.bWasOKPressed) {
				bp = dialog.getBreakpoint();
				createBreakPoint(selectedIdx, bp);
			}
		}
	}

	/**
	*@class EditBreakpointAction
	*@brief action for editing breakpoints.
	*/
	private class EditBreakpointAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		public EditBreakpointAction ()
		{
			super ();
	        putValue ("Name", Workbench.getLocalizer().getLabel("XBUT_EDIT"));
		}
		
		public void actionPerformed (ActionEvent e)
		{
			Breakpoint bp = null;
			CreateBreakpointDialog dialog;
			int selectedIdx = mainTable.getSelectedRow();
			mainTable.removeEditor();
			
			if (transaction.isUntitled()) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
						Workbench.getLocalizer().getError("CANNOT_CREATE_BKPTS_WITH_UNSAVED_TRX"));
				return;
			}
			
			dialog = new CreateBreakpointDialog(Workbench.getLocalizer().getLabel("XTIT_EDIT_BREAKPOINT"),
					transaction.getTransaction());
		
			if (selectedIdx>-1) {
				// The name comes from column 0 of the sorter, so the lookup finds the breakpoint
				// in breakpointModel whatever its position in the model's list.
				bp = breakpointModel.getBreakpoint((String)(mainTable.getModel().getValueAt(selectedIdx, 0)));
						
				if (bp!=null) {
					dialog.setBreakpoint(bp);
				} else {
					dialog.setActionNameEditable(true);
					
					Action selectedAction = transaction.getModel().GetSelectedAction();
					if (defaultActionName != null) {
						dialog.setSelectedAction(defaultActionName);	
					} else {
						if (selectedAction != null)
							dialog.setSelectedAction(selectedAction.getName());
					}
				}
				dialog.setVisible(true);
				if (dialog.bWasOKPressed) {
					bp = dialog.getBreakpoint();
					// The dialog's type and expression are copied onto the returned breakpoint
					// before it replaces the row with the same action name.
					bp.setType(dialog.getBreakpointType());
					bp.setExpression(dialog.getBreakpointExpression());
					editBreakPoint(bp);
				}
			}
		}
	}
	

	/**
	*@class EditExpressionAction 
	*@brief action for editing expressions for breakpoints.
	*/
	private class EditExpressionAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		public EditExpressionAction ()
		{
			super ();
	        putValue ("Name", Workbench.getLocalizer().getLabel("XBUT_EDIT_EXPRESSION"));
		}
		
		public void actionPerformed (ActionEvent e)
		{
			TextEditorDialog dialog;
			int selectedIdx = mainTable.getSelectedRow();
			mainTable.removeEditor();
			
			if (selectedIdx>-1) {
				Breakpoint bp;
				String selectedBreakpointName = (String)(mainTable.getModel().getValueAt(selectedIdx, 0));
				// Only the expression is edited here. On OK the same breakpoint object, with its
				// new text, replaces its row and is pushed to the server through the UPDATE event.
				bp = breakpointModel.getBreakpoint(selectedBreakpointName);
				
				dialog = new TextEditorDialog();
				dialog.setText(bp.getExpression());
				dialog.setVisible(true);
				
				if(dialog.bWasOKPressed){
					bp.setExpression(dialog.getText());
					editBreakPoint(bp);
				}
			}
		}
	}
	
	private class DeleteBreakpointAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		public DeleteBreakpointAction ()
		{
			super ();
	        putValue ("Name", Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		}
		
		public void actionPerformed (ActionEvent e)
		{
			int selectedIdx = mainTable.getSelectedRow();
			int option;
			mainTable.removeEditor();
			
			if (selectedIdx>-1) {
				String selectedBreakpointName = (String)(mainTable.getModel().getValueAt(selectedIdx, 0));
				Breakpoint breakpoint = breakpointModel.getBreakpoint(selectedBreakpointName);
				// A name that matches no row ends the action without asking.
				if (breakpoint == null)
					return;
				option = WorkbenchOptionPane.showConfirmDialog(BreakpointPanel.this, 
						Workbench.getLocalizer().getMessage("CONFIRM_BRKPT_DELETE"));
				// Only Yes confirms; any other answer leaves the breakpoints untouched.
				if (option==JOptionPane.YES_OPTION) {
					deleteBreakPoint(breakpoint);
				}
			}
		}
	}
	
	private class DeleteAllBreakpointsAction  extends AbstractAction {
		private static final long serialVersionUID = 1L;
		public DeleteAllBreakpointsAction ()
		{
			super ();
	        putValue ("Name", Workbench.getLocalizer().getLabel("XBUT_DELETE_ALL"));
		}
		
		public void actionPerformed (ActionEvent e)
		{
			int option;
			
			// With no rows there is nothing to delete, so no confirmation is shown.
			if (breakpointModel.getBreakpoints().size()==0) {
				return;
			}
			
			option = WorkbenchOptionPane.showConfirmDialog(BreakpointPanel.this, 
					Workbench.getLocalizer().getMessage("CONFIRM_BRKPTS_DELETE"));
			if (option == JOptionPane.YES_OPTION) {
				deleteAllBreakPoints();
			}
		}
	}
	
	/**
	 * Returns the model's own row list. Changing it directly fires no table events, so neither the
	 * map nor the server sees the change.
	 */
	public List<Breakpoint> getBreakpoints() {
		return breakpointModel.getBreakpoints();
	}
	
	
	public void setTransactionInfo(TransactionInfo transaction) {
		// With null, both listeners are detached and the rows stay as they are. this.transaction
		// becomes null, which makes any later model event a no-op.
		if (transaction == null) {
			if (this.transaction != null)
				this.transaction.getModel().removeChangeListener(listener);
			// The model listener is removed before rows are replaced. Otherwise clearing or
			// reloading would fire DELETE events, and an empty table would delete every breakpoint
			// on the server.
			breakpointModel.removeTableModelListener(this.breakpointModelListener);
		}
		else if (!transaction.equals(this.transaction)) {
			if (this.transaction != null)
				this.transaction.getModel().removeChangeListener(listener);
			breakpointModel.removeTableModelListener(this.breakpointModelListener);
			// A saved transaction loads its active breakpoints from the server. An untitled one
			// has none, so the table is emptied.
			if (!transaction.isUntitled()) {
				loadBreakpointsFromServer(transaction);
			} else {
				clearBreakpoints();
			}
			transaction.getModel().addChangeListener(listener);
			breakpointModel.addTableModelListener(this.breakpointModelListener);
		} 
		else {
			// For the same transaction, rows are refilled from its map without contacting the
			// server.
			breakpointModel.removeTableModelListener(this.breakpointModelListener);
			setBreakpointsFromTransaction(transaction);
			transaction.getModel().addChangeListener(listener);
			breakpointModel.addTableModelListener(this.breakpointModelListener);
		}
		// Stored last. Both listeners read this field when they fire later.
		this.transaction = transaction;
		
	}

	/**
	 * When the transaction content changes, the table is rebuilt from the transaction's breakpoint
	 * map. Selection and size changes are ignored.
	 */
	private ITransactionChanged listener = new ITransactionChanged() {
		public void TransactionContentChanged() {
			setBreakpointsFromTransaction(transaction);
		}
	
		public void TransactionSelectionChanged() {
			//nothing
		}
	
		public void TransactionSizeChanged(Rectangle size) {
			//nothing
		}
	};
	
	
	private TableModelListener breakpointModelListener = new TableModelListener() {
		// enable is false only while refreshFrame runs, so table changes caused by that refresh
		// are not written back to the map and server a second time.
		private boolean enable = true;
		public void tableChanged(TableModelEvent e) {
			if(!enable){
				return;
			}
			
	    	Breakpoint bp;
	    	BreakpointTableModel breakpointModel = (BreakpointTableModel)e.getSource();
	    	
	    	// After setTransactionInfo(null) there is nowhere to write changes, so events are
	    	// ignored.
	    	if (transaction == null) {
	    		return;
	    	}
	    	
	    	int rowIdx = e.getFirstRow();
	    	List<Breakpoint> updatedTableList = breakpointModel.getBreakpoints();
	    	Map<String, Breakpoint> breakpointMap;
	    	
	    	switch(e.getType()) {
	    		case TableModelEvent.UPDATE:
	    			// fireTableDataChanged and header events can give a first row outside the
	    			// list, for example -1 for the header row. Such events change nothing.
	    			if (rowIdx <= -1 || rowIdx >= updatedTableList.size())
	    				break;
	    			bp = updatedTableList.get(rowIdx);
	    			if (bp != null) {
		        		// The map entry is set both before and after the server update. Either way
		        		// the map holds the breakpoint under its action name.
		        		transaction.getTransaction().setBreakpoint(bp.getAction(), bp);
		        		TransactionUtilities.UpdateBreakpoint(HostConnection.getServiceConnection(),
		        					transaction.getTransaction().getDebugSession(), transaction.getFullPath(), bp);
		        		transaction.getTransaction().setBreakpoint(bp.getAction(), bp);
	    			}
	    			break;
	    			
	        	case TableModelEvent.INSERT:
	        		// Inserts only reach the transaction's map. createBreakPoint has already
	        		// created the breakpoint on the server.
	        		bp = breakpointModel.getBreakpoint(rowIdx);
	        		transaction.getTransaction().setBreakpoint(bp.getAction(), bp);
	        		
	        		break;
	        		
	        	case TableModelEvent.DELETE:
	        	default:
	        		breakpointMap = transaction.getTransaction().getBreakpointMap();
	        		
	        		// An empty table deletes all breakpoints on the server with one call by full
	        		// path, instead of one call per breakpoint.
	        		if (updatedTableList.size() == 0) {
	        			TransactionUtilities.DeleteAllBreakpoints(HostConnection.getServiceConnection(),
	        					transaction.getFullPath());
	        			transaction.getTransaction().clearBreakpointMap();
	        			break;
	        		}
	        		
	        		// remove every breakpoint of the transaction that is no longer in the table
	        		String keys[] = breakpointMap.keySet().toArray(new String[0]);
	        		Breakpoint bkpt;
	        		int n = keys.length;
	        		for (int i= 0; i<n; i++) {
	        			bkpt = breakpointMap.get(keys[i]);
	        			if (!updatedTableList.contains(bkpt)) {
	        				TransactionUtilities.DeleteBreakpoint(HostConnection.getServiceConnection(), 
	        						transaction.getTransaction().getDebugSession(), transaction.getFullPath(), bkpt.getId());
	        			    breakpointMap.remove(bkpt.getAction());
	        			}
	        		}
	        		
	        		break;
	    	}
	        
	        // The flag is reset right after refreshFrame returns. An exception inside refreshFrame
	        // would leave it false, and later events would then be ignored.
	        enable = false;
	        transaction.getModel().refreshFrame();
	        enable = true;
		}
	};
	
	/**
	 * The server map is stored on the transaction before the table is filled from it, so the table
	 * and the map hold the same entries.
	 */
	private void loadBreakpointsFromServer(TransactionInfo trx) {
		
		trx.getTransaction().setBreakpointMap(
				TransactionUtilities.GetActiveBreakpointMap(HostConnection.getServiceConnection(), trx.getFullName()));
		setBreakpointsFromTransaction(trx);
	}
	
	private void setBreakpointsFromTransaction(TransactionInfo trx) {
    	// Rows follow the map's key order, and a null map leaves the table empty.
    	breakpointModel.setBreakpointsFromMap(trx.getTransaction().getBreakpointMap());
	}
	
	private void clearBreakpoints() {
		breakpointModel.clearBreakpoints();	
	}

	
	@Override
	public void setTargetFile(IFileInfo file) {
		// Anything other than a TransactionInfo, including null, deactivates the panel instead of
		// loading breakpoints.
		if (file != null && file instanceof TransactionInfo)
			setTransactionInfo((TransactionInfo) file);
			else
			deactivate();
	}
	
	/**
	 * Preselected action name for the create dialog; null means the editor's selected action is
	 * used instead.
	 */
	private String defaultActionName = null;
	public void setDefaultActionName(String name) {
		defaultActionName = name;
	}
	
	public void deleteBreakpoint(String breakpointName) {
		Breakpoint breakpoint;
		List<Breakpoint> breakpointList = getBreakpoints();
		ListIterator<Breakpoint> itr = breakpointList.listIterator();
		while(itr.hasNext())
		{
			breakpoint = itr.next();
			// The method returns right after the first match is removed, so the iterator is never
			// advanced over the changed list. An unknown name leaves the rows unchanged.
			if(breakpoint.getAction().equals(breakpointName)){
				breakpointModel.removeBreakpoint(breakpointName);
				return;
			}
		}
	}
}
