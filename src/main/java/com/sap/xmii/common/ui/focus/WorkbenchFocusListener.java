package com.sap.xmii.common.ui.focus;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class is implementing the FocusListener interface. An instance of this class is added as focuslistener to a JComponent.
 * For showing the focus it replaces the component's border with a dashed focus border.
 * 
 *
 */
public class WorkbenchFocusListener implements FocusListener {

	//original border
	private Border originalBorder = null;
	
	/**
	 * When set, the border goes on this component instead of the event source.
	 */
	private JComponent showFocus = null;

	/**
	 * the constructor initalizes the border
	 *
	 * @param showFocus
	 */
	public WorkbenchFocusListener(JComponent showFocus) {
		this.showFocus = showFocus;
		originalBorder = showFocus.getBorder();		
	}

	/**
	 * @param e prepare component for actual focused border
	 */	
	public void focusGained(FocusEvent e) {
	  JComponent comp = null;
	  if(showFocus != null){
		  comp = showFocus;
	  }else{
		  comp = (JComponent) e.getSource();
	  }	 		
		try {			
			// Buttons, check boxes, combo boxes, text fields, tabbed panes, panels and root panes
			// get a border only when disabled or, for text fields, not editable. They keep their
			// own focus look otherwise.
			if(comp instanceof JButton || comp instanceof JCheckBox || comp instanceof JComboBox || comp instanceof JTextField || comp instanceof JTabbedPane || comp instanceof JPanel || comp instanceof JRootPane){
				if(( !comp.isEnabled() ||  (comp instanceof JTextField && !((JTextField)comp).isEditable()) )){
					comp.setBorder(FocusUtils.smallFocusedDisabledBorder);				
				}				
			}
			else if (comp.isEnabled()){
				comp.setBorder(FocusUtils.smallFocusedBorder);
			}
			else{
				comp.setBorder(FocusUtils.smallFocusedDisabledBorder);
			}			
		} catch (RuntimeException e1) {
			ConsoleLogger.error(e1);
		}
	}

	/**
	 * @param e set the old border
	 */
	public void focusLost(FocusEvent e) {		
		JComponent comp = null;
		
		if(showFocus != null){
			comp = showFocus;
		}else{
			comp = (JComponent) e.getSource();
			// With no showFocus set, an empty table restores the header, matching where
			// TableFocusListener draws its border.
			if(comp instanceof JTable){
				JTable table = (JTable)comp; 
				if(table.getModel().getRowCount()==0){		
					// there is no row and so you have to take the heade of a table
					comp = table.getTableHeader();
				}
			}
		}
		
		try {
			// The border captured at construction is restored even if the component changed it
			// since.
			comp.setBorder(originalBorder);
		} catch (RuntimeException e1) {
			ConsoleLogger.error(e1);
		}
	}
}
