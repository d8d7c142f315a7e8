package com.sap.xmii.applet.dialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * List model that refuses duplicate rows while uniqueData is true. Constructors and set(List) keep
 * the caller's list without copying, so outside changes affect the model without firing events.
 */
public class ActionableListModel extends AbstractListModel implements IActionableListModel {
	
	private static final long serialVersionUID = 1L;
	private boolean uniqueData = true;
	protected List rows;
	
	public ActionableListModel(List roleList){
		rows = roleList;
	}
	
	/**
	 * Skips null entries and entries whose string form is empty.
	 */
	public ActionableListModel(Object[] data) {
		rows = new ArrayList();
		if(data == null) return;
		int n = data.length;
		for (int i = 0; i < n; i++) {
			if(data[i] != null && String.valueOf(data[i]).length() > 0)
				rows.add(data[i]);
		}
	}

	public List getRows(){
		return rows;
	}
	
	public ActionableListModel() {
		rows = new ArrayList();
	}

	/**
	 * The -1 limit keeps trailing empty fields; blank fields are dropped and the others trimmed,
	 * so " a, ,b" gives [a, b].
	 */
	public ActionableListModel(String initial) {
		rows = new ArrayList();
		String[] array = initial.split(",",-1);
		int n = array.length;
		for(int i = 0; i < n ; i++){
			if(array[i].trim().length() > 0)
				rows.add(array[i].trim());
		}
		fireContentsChanged(this, 0, getSize());
	}
	
	public void set(List roleList){
		rows = roleList;
		fireContentsChanged(this, 0, getSize());
	}
	
	/**
	 * Clears the current list in place, so a list passed to the List constructor or set(List) is
	 * emptied as well.
	 */
	public void set(String initial){
		rows.clear();
		String[] rolesArray = initial.split(",",-1);
		int n = rolesArray.length;
		for(int i = 0; i < n ; i++){
			if(rolesArray[i].trim().length() > 0)
				rows.add(rolesArray[i].trim());
		}
		fireContentsChanged(this, 0, getSize());
	}

	public int getSize() {
		return rows.size();
	}

	public Object getElementAt(int index) {
		if ((index < 0) || (index >= getSize())) return null;
		return rows.get(index);
	}

	/**
	 * Add a row of the table at the specified index.  If the index is -1, then 
	 * the string will be added to the end of the table.
	 */
	public void add(int sourceIndex, int targetIndex, Object str){
		if((str == null) || (String.valueOf(str).length() == 0)) return;
		if (!uniqueData || (uniqueData && !rows.contains(str))) {
			// A target index at or beyond the current size falls back to appending, as does -1.
			if ((targetIndex != -1) && rows.size() > targetIndex) {
				rows.add(targetIndex, str);
				super.fireIntervalAdded(this, targetIndex, getSize());
			}
			// just add the string to the end
			else {
				rows.add(str);
				super.fireIntervalAdded(this, getSize() - 1, getSize());
			}
		}
	}
	
	/**
	 * Any index other than -1 goes straight to List.add, so values outside 0 to size throw
	 * IndexOutOfBoundsException.
	 */
	public void add(int index, Object str){
		if((str == null) || (String.valueOf(str).length() == 0)) return;
		
		if (!uniqueData || (uniqueData && !rows.contains(str))) {
			// just add the string to the end
			if (index == -1) {
				rows.add(str);
				super.fireIntervalAdded(this, getSize() - 1, getSize());
			}
			else { //add at the index position
				rows.add(index, str);
				super.fireIntervalAdded(this, index, getSize());
			}
		}
	}
	
	/**
	 * Add a string to the list.  The string will be added to the end of the list.
	 */
	public void add(Object obj) {
		if(obj == null) return;
		// An array is expanded element by element instead of being stored as one row.
		if(obj instanceof Object[]){
			add((Object[])obj);
		}
		else{
			if ((obj == null) || (uniqueData && rows.contains(obj))) return;
			rows.add(obj);
			super.fireIntervalAdded(this, getSize() - 1, getSize());
		}
	}
	
	public void add(Object[] objs){
		if((objs == null) || (objs.length == 0)) return;
		int originalSize = getSize();
		int n = objs.length;
		for(int i = 0; i < n; i++){
			// One event covers every appended row; if nothing was added the range starts and ends
			// at the old size.
			if ((objs[i] == null) || (uniqueData && rows.contains(objs[i]))) continue;
			rows.add(objs[i]);
		}
		super.fireIntervalAdded(this, originalSize, getSize());
	}
	
	/**
	 * Adds another model's strings to this model.
	 * The strings will be added to the end of the list.
	 */
	public void addAll(ListModel model) {
		int originalSize = getSize();
		int n = model.getSize();
		for (int i = 0; i < n; i++) {
			Object elem = model.getElementAt(i);
			if((elem==null) || (uniqueData && rows.contains(elem))) continue;
			rows.add(elem);
		}
		super.fireIntervalAdded(this, originalSize, getSize());
	}
	
	/**
	 * Adds all of the elements in the specified model to this model.
	 * The new elements will be appended to the end of the list.
	 */
	public void addAllStrings(ListModel model) {
		int originalSize = getSize();
		int n = model.getSize();
		for (int i = 0; i < n; i++) {
			Object elem = model.getElementAt(i);
			// Unlike addAll, null elements are kept here.
			if (!uniqueData || (uniqueData && !rows.contains(elem))){
				rows.add(elem);
			}
		}
		super.fireIntervalAdded(this, originalSize, getSize());
	}

	/**
	 * Remove a row from the table and return it.
	 */
	public Object remove(Object obj) {
		if (obj == null) return null;
		// if array then call remove[] specific method
		if (obj instanceof Object[]){
			remove((Object[])obj);
		}
		// A DescribedItem is located as itself, or failing that by its getValue string, so rows stored
		// either way match.
		if (obj instanceof DescribedItem) {
			int index = rows.indexOf(obj);
			return remove(index >= 0 ? index : rows.indexOf(((DescribedItem) obj).getValue()));
		}      
		else
			//otherwise just remove it like a normal object		
			return remove(rows.indexOf(obj));		
	}
	
	public void remove(Object[] objs){
		if(objs == null) return;
		int[] removeIndices = new int[objs.length];
		int n = objs.length;
		for(int i = 0; i < n; i++){
			Object obj = objs[i];
			if (obj instanceof DescribedItem){
				removeIndices[i] = rows.indexOf(objs[i]); 
			}
			else
				removeIndices[i] = rows.indexOf(objs[i]);
		}
		Arrays.sort(removeIndices);
		removeIndices(removeIndices);
	}
	
	public void removeIndices(int[] indices){
		if(indices==null || indices.length<=0)
			return;
		// Removing from the highest position down keeps lower indices valid only when the indices
		// are given in ascending order. Negative or out-of-range entries, such as -1 from indexOf,
		// are skipped.
		for(int i=indices.length-1; i> -1; --i){
			if(indices[i] >=0 && indices[i]< rows.size()){
				rows.remove(indices[i]);
			}
		}
		super.fireContentsChanged(this, 0, getSize());
	}

	public Object remove(int index) {
		if ((index < 0) || (index >= getSize())) return null;
		
		Object obj = rows.remove(index);
		super.fireContentsChanged(this, 0, getSize());
		return obj;
	}

	public void removeAll() {
		rows.clear();
		super.fireContentsChanged(this, 0, getSize());
	}
	
    /**
     * Replaces the element at the specified position with the 
     * specified element.
     * <p>Note: Does not check for uniqueness of the new value.
     */ 
	public void replace(int index, Object value){
		replace(new int[]{index}, new Object[]{value});
	}
	
    /**
     * Replaces a range of elements at the specified positions with the 
     * specified elements.
     * <p>Note: Does not check for uniqueness of the new values.
     */ 
	public void replace(int[] indices, Object[] values){
		for(int i = 0; i < indices.length; i++){
			rows.set(indices[i], values[i]);
		}
		// With two or more indices the event range covers only the first two indices.
		if(indices.length >= 2)
			fireContentsChanged( this, indices[0], indices[1]);
		else
			fireContentsChanged( this, 0, getSize());
	}
	
	public int indexOf(Object obj){
		return rows.indexOf(obj);
	}

	/**
	 * Moves the given row up in the table and returns the index that it was moved.
	 */
	public int moveUp(Object obj) {
		return moveUp(rows.indexOf(obj));
	}
	
	/**
	 * Moves the given row up.  Returns the new index of the moved element
	 */
	public int moveUp(int index){
		if ((index < 0) || (index >= getSize())) return index;
		
		if (index == 0) return index;
		
		int newindex = index - 1;
		Object obj = rows.remove(index);
		rows.add(newindex, obj);
		super.fireContentsChanged(this, 0, getSize());
		
		return newindex;
	}

	/**
	 * Moves the given row down in the table and returns the index that it was moved.
	 */
	public int  moveDown(Object obj) {
		return moveDown(rows.indexOf(obj));
	}
	
	/**
	 * Moves the given row down.  Returns the new index of the moved element
	 */
	public int moveDown(int index){
		if ((index < 0) || (index >= getSize())) return index;
		
		if (index == rows.size()-1) return index;
		
		int newindex = index + 1;;  
		Object obj = rows.remove(index);
		rows.add(newindex, obj);
		super.fireContentsChanged(this, 0, getSize());
		
		return newindex;
	}

	public boolean contains(Object obj) {
		return rows.contains(obj);
	}

	public boolean isUniqueData() {
		return uniqueData;
	}

	public void setUniqueData(boolean b) {
		uniqueData = b;
	}

	public String[] getStringArray(){
		String[] ret = new String[rows.size()];
		int n = rows.size();
		for(int i = 0; i < n; i++){
			Object obj = rows.get(i);
			if(obj instanceof DescribedItem)
				ret[i] = ((DescribedItem) obj).getValue();
			else
				ret[i] = String.valueOf(obj);
		}
		return ret;
	}

	public boolean validateAdd(Object obj) {
		return true;
	}

	public boolean validateAdd(Object[] obj) {
		return true;
	}

	/**
	 * Each index moves one place down, starting from the last. There is no bounds check, so the
	 * last row throws, and retIdx lists new positions in reverse input order.
	 */
	public int[] moveDown(int[] indices) {
		int[] retIdx = new int[indices.length];
		int count = 0;
		for(int i = indices.length - 1; i >= 0 ; i--){
			retIdx[count] = indices[i] + 1;
			rows.add(retIdx[count], rows.remove(indices[i]));
			count++;
		}
		super.fireContentsChanged(this, 0, getSize());
		return retIdx;
	}

	/**
	 * Indices are clamped at 0, so moving row 0 up leaves it at 0; an index past the end throws.
	 */
	public int[] moveUp(int[] indices) {
		int[] retIdx = new int[indices.length];
		int count = 0;
		int n = indices.length;
		for(int i = 0; i < n; i++){
			retIdx[count] = indices[i] - 1;
			if(retIdx[count] < 0)
				retIdx[count] = 0 ; 
			rows.add(retIdx[count], rows.remove(indices[i]));
			count++;
		}
		super.fireContentsChanged(this, 0, getSize());
		return retIdx;
	}
	
}
