package com.sap.xmii.xacute.actions.shared;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.core.IInvoke;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Special subclass of <code>AbstractActionDialog</code>, which automatically
 * handles most of the panel elements.  The dialog is built from the parameters,
 * sub categories and sub panels of the given <code>ActionCategory</code> and
 * attempts to fit everything on one panel.  When there are many parameters,
 * they are split into two columns.
 */
public class PredefinedActionDialog extends AbstractActionDialog {

	/**
	 * Every parameter of the category; setAction and performOK walk this list, so hidden
	 * parameters are loaded and saved too.
	 */
	private List allParameterList = null;
	private List subPanelList = null;
	/**
	 * Filled from action.getSubCategories(), and these are the parameters placed on the inner grid
	 * by layoutMainPanel.
	 */
	private List unpaneledParameterList = null;
	
	/**
	 * Creates a dialog given an <code>ActionCategory</code>'s parameter and display information.
	 * 
	 * @param parentFrame Parent frame of the dialog.
	 * @param dialogTitle Title of the dialog.
	 * @param parentAction The action whose settings are edited in this dialog.
	 * @param action The category describing the parameters and panels of the dialog.
	 */
	public PredefinedActionDialog(Frame parentFrame, String dialogTitle, IInvoke parentAction, 
						   ActionCategory action) {
		super(parentFrame, action);
		allParameterList = action.getAllParameterList();
		unpaneledParameterList = action.getSubCategories();
		subPanelList = action.getSubPanelList();
	    setTitle(dialogTitle);
	    // createDialog runs before setModal, so the lists above must already be assigned when the
	    // layout and setAction hooks run.
	    createDialog(parentAction);
	    setModal(true);
	}
	
    protected void prepareDialog() {
		// nothing
	}
	
	protected void createLayoutObjects() {
		// nothing
	}
	
	/**
	 * Lays out the unpaneled parameters in label/component pairs, in one column pair or, past 14
	 * entries, two. Sub panels go above them and the OK panel below.
	 */
	protected void layoutMainPanel() {
		//have the parameter components added to the panel in a GridBagLayout
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		GridBagConstraints innerConstraints = new GridBagConstraints();
		innerConstraints.insets = ActionUtilities.standardSquareInsets;
		innerConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		innerConstraints.fill = GridBagConstraints.NONE;
		innerConstraints.gridy = 0;
		
		// Put any main panel parameters on the panel
		int parameterListSize = unpaneledParameterList.size();
		// we will break the parameters into two rows if there are too many
		int marker = -1;
		// Example with 20 entries: marker is 20/2+1 = 11. gridy is raised before each add, so the
		// first column pair takes rows 1..11 and the second rows 1..9. Hidden entries count in the
		// size but not in gridy, so the split can be uneven.
		if (unpaneledParameterList.size() > 14)
			marker = (parameterListSize / 2) + 1;
		
		boolean secondRow = false;	
		// when we hit this marker, we will switch to the second row
		Iterator parameterIterator = unpaneledParameterList.iterator();
		while(parameterIterator.hasNext()) {
			Parameter parameter = (Parameter) parameterIterator.next();
			
			// Skipped before gridy is raised, so hidden entries leave no empty row.
			if (parameter.getDisplayTypeCode() == 7)
				continue;
			//Don't display hidden parameters on the panel.
			
			JLabel label = parameter.getDisplayLabelComponent();
			JComponent comp = parameter.getDisplayComponent();
			label.setLabelFor(comp);
			//if it's a Workbench table, disable the add and remove buttons
			if (comp instanceof WorkbenchList)
				((WorkbenchList)comp).setAllowChange(false);
			
			boolean doubleHeight = false;
			// Rows start at 1, not 0, because the raise comes before the add; after a column
			// switch gridy is reset to 0 for the same reason.
			innerConstraints.gridy++;

			// Column 0 holds the first label and column 1 its component; the second pair uses
			// columns 2 and 3.
			if (!secondRow)
				innerConstraints.gridx = 0;
			else
				innerConstraints.gridx = 2;
				
			// A separator has its label fetched but not added, and it fills the whole pair width.
			if (comp instanceof JSeparator) {
				// a separator is a special component which spans two columns
				innerConstraints.gridwidth = 2;
				innerConstraints.weightx = 1.0;
				innerConstraints.fill = GridBagConstraints.HORIZONTAL;
				innerPanel.add(comp, innerConstraints);
			}
			else {
				// gridwidth, fill and weightx are reset here because a separator earlier in the
				// loop leaves them changed.
				innerConstraints.gridwidth = 1;
				innerConstraints.fill = GridBagConstraints.NONE;
				innerConstraints.weightx = .15;
				//the columns should generally hold only single items - so give
				//the label a 15% constant column size, and the component a 35%
				//constant column size to match.
				
				innerPanel.add(label, innerConstraints);
				
				innerConstraints.gridx++;
				innerConstraints.weightx = .35;
				innerPanel.add(comp, innerConstraints);
			}
			
			// The switch happens only once; later rows of the second pair never move to a third.
			if ((marker > -1) && (innerConstraints.gridy >= marker) && 
				(!secondRow)) 
			{
				// Reset to 0 so the next raise puts the first right-hand entry on row 1, level
				// with the first left-hand entry.
				innerConstraints.gridy = 0;
				secondRow = true;
			}
		}
		

		// now we can add this panel to the dialog's main content pane with the
		// other components.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.insets = ActionUtilities.largeSquareInsets;

		panelConstraints.gridy = 0;
		panelConstraints.weightx = 1.0;
		panelConstraints.weighty = 1.0;
		panelConstraints.fill = GridBagConstraints.BOTH;
		// If we have any subpanels, let's put them on the panel
		Iterator subPanelIterator = subPanelList.iterator();
		while(subPanelIterator.hasNext()) {
			// Each sub panel gets its own row above the parameter grid, in list order.
			panelConstraints.gridy++;	
			getContentPane().add((JPanel)subPanelIterator.next(), panelConstraints);
			
		}
		
		panelConstraints.gridy++;	
		getContentPane().add(innerPanel, panelConstraints);

		
		// The OK row gets no vertical weight, so extra height goes to the rows above it.
		panelConstraints.gridy++;
		panelConstraints.weightx = 1.0;
		panelConstraints.weighty = 0.0;
		panelConstraints.fill = GridBagConstraints.NONE;
		panelConstraints.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, panelConstraints);	
		// The initial 400 is always replaced: under 6 parameters gives 300, otherwise 600.
		int height = 400;
		if (allParameterList.size() < 6)
			height = 300;
		else
			height = 600;
		
		setSize(800, height);
		// pack() resizes the window to its preferred size, replacing the size just set.
		pack();
	}
	
    /**
     * Loads each parameter's component from the action's current value, converted to a string.
     */
    protected void setAction(Object parentAction) {
    	super.setAction(parentAction);
    	IMappable mappable = (IMappable)getAction();
    	//set the dialog contents based on the action's current state.
		Iterator parameterIterator = allParameterList.iterator();
		while(parameterIterator.hasNext()) {
			Parameter parameter = (Parameter) parameterIterator.next();
			String name = parameter.getName();
			String value = WorkbenchUtils.getStringForObject(mappable.Get(getTransaction(), name));
			parameter.refreshComponents(value);
		}
    }
    
    /**
     * Every parameter is attempted even after one fails. Messages for all failures are collected
     * and shown in one warning, and false is returned if any Set threw. Values set before a
     * failure are not rolled back.
     */
    protected boolean performOK() {
    	StringBuffer buf = null;
    	IMappable mappable = (IMappable)getAction();
		Iterator parameterIterator = allParameterList.iterator();
		while(parameterIterator.hasNext()) {
			Parameter parameter = (Parameter) parameterIterator.next();
			String name = parameter.getName();
			Object val = parameter.getDisplayComponentValue();
			try {
				mappable.Set(getTransaction(), name, val);
			}
			catch (Exception ex) {
				if (buf == null)
					buf = new StringBuffer();
				// collect all failures and report them together
				buf.append(Workbench.getLocalizer().getError("PROBLEM_SAVING_PARAMS",name, ex.getMessage()) + '\n');
			}
		}
		if (buf != null) {
			WorkbenchOptionPane.showWarningDialog(this, buf.toString());
			return false;
			}
		else
			return true;
	}
}
