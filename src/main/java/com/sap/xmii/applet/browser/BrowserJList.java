/*
 * A JList that, in multi-select mode, keeps its own list of selected indices and turns each select
 * call into a toggle. An unselected index is added. An already selected index is removed only when
 * deselecting is allowed. In every case the whole set is pushed back through setSelectedIndices.
 * setSelectedValue, setSelectionInterval and setSelectedIndex share this logic and record the
 * index touched and whether that call deselected. With multi-select off, they defer to JList's own
 * behaviour.
 */
package com.sap.xmii.applet.browser;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Subclass of JList, over-rides Selection model to allow for Multiple selections.
 * 
 */
public class BrowserJList extends JList{
	private boolean allowDeselect;
	private boolean allowMultiSelect;
	/**
	 * Indices are kept in the order they were first selected; getArray copies them for
	 * setSelectedIndices.
	 */
	private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
	/**
	 * Holds the index from the most recent select call, even when that call deselected it; -1
	 * after construction or clearSelection.
	 */
	private int lastSelected = -1;
	private boolean lastActionDeselect = false;
	
	public BrowserJList(DefaultListModel listModel,boolean allowDeselect, boolean 
							allowMultiSelect){
		super(listModel);
		this.allowDeselect = allowDeselect;
		this.allowMultiSelect = allowMultiSelect;
		selectedIndices.clear();
		lastSelected = -1;
		lastActionDeselect = false;
	}

	/**
	 * Swing's list UI treats a control-click as a toggle, so consuming it keeps an item from being
	 * deselected.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if ((allowDeselect == false) && (e.getID() == MouseEvent.MOUSE_PRESSED) && 
				e.isControlDown() && (e.getButton() == MouseEvent.BUTTON1) && 
				(e.getClickCount() == 1)){
			//a control + left single click is ignored when deselecting is not allowed
			e.consume();
		}else{
			super.processMouseEvent(e);
		}
	}
	
	public void setSelectedValue(Object anObject, boolean shouldScroll)
	{
		lastSelected = this.getIndex(anObject);
		lastActionDeselect = false;
		if (allowMultiSelect){
			int index = this.getIndex(anObject);
			if (!selectedIndices.contains(index)){
				selectedIndices.add(index);
				super.setSelectedIndices(getArray(selectedIndices));
			}else{
				if (!allowDeselect){
					// The unchanged set is pushed again so the list shows exactly selectedIndices.
					super.setSelectedIndices(getArray(selectedIndices));
				}else{
					lastActionDeselect = true;
					// Integer.valueOf removes the element by value rather than by position: with
					// [5, 2], deselecting 2 leaves [5], whereas remove(2) would index past the
					// end.
					selectedIndices.remove(Integer.valueOf(index));
					super.setSelectedIndices(getArray(selectedIndices));
				}
			}
			if (shouldScroll){
				this.ensureIndexIsVisible(index);
			}
		}else{
			super.setSelectedValue(anObject, shouldScroll);
		}
	}
	
	public void setSelectionInterval(int anchor, int lead){
		lastSelected = lead;
		lastActionDeselect = false;
		if (allowMultiSelect){
			// Only lead is toggled and anchor is ignored, so with [1] selected, a call of (1, 4)
			// gives [1, 4] rather than a range.
			if (!selectedIndices.contains(lead)){
				selectedIndices.add(lead);
				super.setSelectedIndices(getArray(selectedIndices));
				super.ensureIndexIsVisible(lead);
			}else{
				if (!allowDeselect){
					super.setSelectedIndices(getArray(selectedIndices));
				}else{
					lastActionDeselect = true;
					selectedIndices.remove(Integer.valueOf(lead));
					super.setSelectedIndices(getArray(selectedIndices));
				}
			}
		}else{
			super.setSelectionInterval(anchor, lead);
			// In single mode the view scrolls to the anchor, not the lead.
			super.ensureIndexIsVisible(anchor);
		}
	}
	
	public void setSelectedIndex(int index){
		lastSelected = index;
		lastActionDeselect = false;
		if (allowMultiSelect){
			if (!selectedIndices.contains(index)){
				selectedIndices.add(index);
				super.setSelectedIndices(getArray(selectedIndices));
				super.ensureIndexIsVisible(index);
			}else{
				if (!allowDeselect){
					super.setSelectedIndices(getArray(selectedIndices));
				}else{
					lastActionDeselect = true;
					selectedIndices.remove(Integer.valueOf(index));
					super.setSelectedIndices(getArray(selectedIndices));
				}
			}
		}else{
			super.setSelectedIndex(index);
			super.ensureIndexIsVisible(index);
		}
	}
	
	public void clearSelection(){
		selectedIndices.clear();
		lastSelected = -1;
		lastActionDeselect = false;
		super.clearSelection();
	}
	
	public int getLastSelectedIndex(){
		return lastSelected;
	}
	
	private int[] getArray(List<Integer> sel){
		int result[] = new int[sel.size()];
		
		for (int itr = 0; itr < sel.size(); itr++){
			result[itr] = sel.get(itr).intValue();
		}
		return result;
	}
	
	/**
	 * This is a linear scan using equals that returns the first match, or -1 when the object is
	 * not in the model.
	 */
	private int getIndex(Object anObject){
		ListModel model = this.getModel();
		
		for (int itr = 0; itr < model.getSize(); itr++){
			Object itrObj = model.getElementAt(itr);
			if (itrObj.equals(anObject)){
				return itr;
			}
		}
		return -1;
	}
	
	/**
	 * This method is exposed to find the last action that happened on the 
	 * MultiSelect List. It is true when the last selection call deselected
	 * an already selected item because multi select and deselect are both
	 * allowed.
	 * @return - true if the last selection action was a deselect
	 */
	public boolean isLastActionDeselect(){
		// Every select call resets this to false before deciding, so it reflects only the latest
		// call.
		return lastActionDeselect;
	}

	
	public void setAllowDeselect(boolean aDeselect){
		allowDeselect = aDeselect;
	}
	
	public void setAllowMultipleSelect(boolean aVal){
		allowMultiSelect = aVal;
	}
	
}
