/*
 * Holds the ordered rows behind a Swing list and offers insert, remove, replace, reorder and
 * lookup operations, each telling listeners through the AbstractListModel fire methods. The
 * uniqueData flag, on by default, makes most add paths and replace skip values already present.
 * Most add paths store the WorkbenchUtils string form of a value, while ColumnDescribedItem,
 * addAll, addObjects and the constructors taking a List or an array keep the objects as given.
 * indexOf(String) and contains(String) compare through that same string form, so they match rows
 * stored either way.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.IActionableListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class WorkbenchListModel extends AbstractListModel implements
		IActionableListModel {

	/**
	 * When true, adds that find an equal row skip the value, and replace leaves a row unchanged if
	 * the new value is already present anywhere in the list.
	 */
	private boolean uniqueData = true;

	private List rows = null;

	/**
	 * Keeps the caller's list itself rather than a copy, so changes through either reference show
	 * in both; no event is fired.
	 */
	public WorkbenchListModel(List roleList) {
		this.rows = roleList;

	}
	/**
	 * Keeps non-null elements whose String.valueOf text is non-empty, as objects and without a
	 * uniqueness check; a null array leaves an empty list.
	 */
	public WorkbenchListModel(Object[] data)
	{
		this.rows = new ArrayList();
		if (data == null) return;
		int n = data.length;
		for(int i=0;i<n;i++)
		{
			if (data[i] != null && String.valueOf(data[i]).length() > 0)
				rows.add(data[i]);
		}
			
	}
	public List getRows()
	{
	   return rows;
	}
	public WorkbenchListModel() {
		super();
		this.rows = new ArrayList();

	}

	/**
	 * Keeps only trimmed, non-blank parts, so parts "a", " " and " b" give rows "a" and "b"; no
	 * listener can be registered yet when the event fires.
	 */
	public WorkbenchListModel(String roleListString) {
		super();
		this.rows = new ArrayList();
		String[] rolesArray = WorkbenchUtils.stringToArray(roleListString);
		int n = rolesArray.length;
		for (int i = 0; i < n; i++) {
			if(rolesArray[i].trim().length() > 0)
			{
				rows.add(rolesArray[i].trim());

			}
		}
		fireContentsChanged(this, 0, getSize());

	}

	/**
	 * Adopts the caller's list as the backing list, with no copy.
	 */
	public void set(ArrayList roleList) {

		this.rows = roleList;
		fireContentsChanged(this, 0, getSize());
	}

	/**
	 * Clears the current list in place, which also empties a list handed in earlier, then refills
	 * it; with allowBlankEntries the raw untrimmed parts are kept, blank ones included.
	 */
	public void set(String roleListString, boolean allowBlankEntries) {
		this.rows.clear();
		String[] rolesArray = WorkbenchUtils.stringToArray(roleListString);
		int n = rolesArray.length;

		for (int i = 0; i < n; i++) {
			if (allowBlankEntries)
				rows.add(rolesArray[i]);
			else {
				String trimmedValue = rolesArray[i].trim();
				if (trimmedValue.length() > 0)
					rows.add(trimmedValue);
			}

		}

		fireContentsChanged(this, 0, getSize());
	}

	public int getSize() {
		return rows.size();
	}

	/**
	 * An out-of-range index gives null instead of an exception.
	 */
	public Object getElementAt(int index) {
		if (index >= 0 && index < getSize()) {
			return rows.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Uniqueness is checked on the raw object, although the stored value is its string form.
	 */
	public void add(int index, Object str) {
		if (str == null || String.valueOf(str).length() == 0) {

			return;
		}
		if (!uniqueData
				|| (uniqueData && !rows.contains(str))) {
			// Only an index from 1 to size-1 inserts in place; with 3 rows, index 2 inserts before
			// the third row, while index 0, a negative index or index 5 appends at the end.
			if (index > 0) {

				if (index < rows.size()) {
					rows.add(index, WorkbenchUtils.getStringForObject(str));
					fireContentsChanged(this, index, getSize());

				} else {
					rows.add(WorkbenchUtils.getStringForObject(str));
					fireContentsChanged(this, 0, getSize());

				}

			} else {
				rows.add(WorkbenchUtils.getStringForObject(str));
				fireContentsChanged(this, 0, getSize());

			}

		}

	}
	/**
	 * Inserts as is, with no uniqueness check and no event; an index outside 0..size throws from
	 * List.add.
	 */
	public void add(int index, ColumnDescribedItem obj)
	{
		  rows.add(index,obj);
	}
	public void add(int sourceIdx,int targetIndex,Object str)
	{
		
		// sourceIdx plays no part.
		add(targetIndex,str);
	}

	public void add(Object obj) {
		if (obj == null)
			return;

		if (obj instanceof Object[]) {

			add((Object[]) obj);
		} 
		else if(obj instanceof ColumnDescribedItem)
		{
			// ColumnDescribedItem rows are kept as objects without a uniqueness check.
			rows.add(obj);
			fireContentsChanged(this, getSize() - 1, getSize());
		}
		else {
			String str = WorkbenchUtils.getStringForObject(obj);
			if (str == null || str.length() == 0)
				return;
			// Both the string form and the original object must be absent.
			if (!uniqueData
					|| (uniqueData && !rows.contains(str) && !rows
							.contains(obj))) {
				rows.add(str);
				fireContentsChanged(this, getSize() - 1, getSize());
			}

		}

	}

	/**
	 * Each element is stored as its string form, and empty ones are skipped.
	 */
	public void add(Object[] objs) {
		if (objs == null || objs.length == 0)
			return;

		int n = objs.length;
		String str;
		for (int i = 0; i < n; i++) {
			str = WorkbenchUtils.getStringForObject(objs[i]);
			if (str == null || str.length() == 0)
				continue;
			if (!uniqueData
					|| (uniqueData && !rows.contains(str) && !rows
							.contains(objs[i]))) {
				rows.add(str);

			}

		}
			// The start is size minus (array length + 1); appending two new values to three rows
			// gives 5 - 3 = 2, up to 5.
			fireContentsChanged(this, getSize() - (objs.length + 1), getSize());

	}

	/**
	 * Keeps the original elements, skipping those whose string form is empty; uniqueness compares
	 * the element itself.
	 */
	public void addAll(ListModel model) {
		int originalSize = getSize();
		int n = model.getSize();

		for (int i = 0; i < n; i++) {
			Object elem = model.getElementAt(i);
			String sElem = WorkbenchUtils.getStringForObject(elem);
			if (sElem == null || sElem.length() == 0)
				continue;
			if (!uniqueData || (uniqueData && !rows.contains(elem))) {
				this.rows.add(elem);
			}

		}

		fireContentsChanged(this, originalSize, getSize());

	}

	/**
	 * Stores string forms, does not skip empty ones, and checks uniqueness on the source element
	 * rather than on its string form.
	 */
	public void addAllStrings(ListModel model) {
		int originalSize = getSize();
		int n = model.getSize();

		for (int i = 0; i < n; i++) {
			Object elem = model.getElementAt(i);

			if (!uniqueData || (uniqueData && !rows.contains(elem))) {
				rows.add(WorkbenchUtils.getStringForObject(elem));
			}

		}

		fireContentsChanged(this, originalSize, getSize());
	}

	/**
	 * An array has its elements removed, then falls through to a lookup of the array itself as a
	 * row.
	 */
	public Object remove(Object obj) {
		if (obj == null)
			return null;
		if (obj instanceof Object[]) {
			remove((Object[]) obj);
		}
		if(obj instanceof DescribedItem)
		{
			int targetIdx = -1;
			targetIdx = rows.indexOf(obj);
			// A DescribedItem that is not found is retried by its getValue(), matching rows that
			// hold only the value.
			if(targetIdx==-1)
			{
				targetIdx = rows.indexOf(((DescribedItem)obj).getValue());
			}
			return remove(targetIdx);
		}
		else
		return remove(rows.indexOf(obj));
	}

	/**
	 * Each element is located by object, then by string form; those not found give -1.
	 */
	public void remove(Object[] objs) {
		if (objs == null)
			return;
		int[] removeIndices = new int[objs.length];
		int targetIdx = -1;
		String strValue;
		int n = objs.length;
		for (int i = 0; i < n; i++) {
			targetIdx = -1;
			targetIdx = rows.indexOf(objs[i]);
			if (targetIdx == -1) {

				strValue = WorkbenchUtils.getStringForObject(objs[i]);
				targetIdx = rows.indexOf(strValue);
			}
			removeIndices[i] = targetIdx;
		}
		// Sorting ascending lets removeIndices delete from the highest position down, so earlier
		// removals do not shift positions still to be removed.
		Arrays.sort(removeIndices);

		this.removeIndices(removeIndices);

	}

	/**
	 * Expects ascending indices; positions outside the list, such as -1, are skipped.
	 */
	public void removeIndices(int[] indices) {
		if (indices != null && indices.length > 0) {
			//last index first.
			for (int i = indices.length - 1; i > -1; i--) {
				if (indices[i] >= 0 && indices[i] < rows.size()) {

					rows.remove(indices[i]);
				}

			}
			fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Returns the removed row, or null when the index is out of range.
	 */
	public Object remove(int index) {
		if (index >= 0 && index < getSize()) {
			Object obj = null;
			obj = rows.remove(index);

			fireContentsChanged(this, 0, getSize());
			return obj;
		} else {
			return null;
		}
	}

	public void removeAll() {
		rows.clear();
		fireContentsChanged(this, 0, getSize());
	}

	public void clear() {
		rows.clear();
		// The range is taken after clearing, so it is 0 to 0.
		fireIntervalRemoved(this, 0, getSize());

	}

	public void replace(int index, Object value) {
		replace(new int[] { index }, new Object[] { value });
	}

	/**
	 * Indices and values are paired by position; a value already present, even at its own index,
	 * is logged and skipped. An index outside the list throws from List.set.
	 */
	public void replace(int[] indices, Object[] values) {

		for (int i = 0; i < indices.length; i++) {
			if (uniqueData) {
				if (!rows.contains(values[i])) {
					rows.set(indices[i], values[i]);
				} else {
					ConsoleLogger.debug("not replacing list value due to uniqueness");
				}

			} else {
				rows.set(indices[i], values[i]);
			}

		}

		// With two or more indices, the event covers only indices[0] to indices[1].
		if (indices.length >= 2) {
			fireContentsChanged(this, indices[0], indices[1]);
		} else {
			fireContentsChanged(this, 0, getSize());
		}
	}

	public int indexOf(Object obj) {
		return rows.indexOf(obj);
	}

	/**
	 * Returns the first row whose string form equals strValue, or -1.
	 */
	public int indexOf(String strValue) {
		String iterVal;
		for (int i = 0; i < rows.size(); i++) {
			iterVal = WorkbenchUtils.getStringForObject(rows.get(i));

			if (iterVal.equals(strValue)) {
				return i;
			}
		}
		return -1;
	}

	public int moveUp(Object obj) {
		return moveUp(rows.indexOf(obj));
	}

	/**
	 * Returns the row's new position, e.g. 3 becomes 2; index 0 or an out-of-range index comes
	 * back unchanged.
	 */
	public int moveUp(int index) {
		if (index >= 0 && index < getSize()) {
			if (index == 0)
				return index;
			int newindex = index - 1;
			Object obj = rows.remove(index);
			rows.add(newindex, obj);
			fireContentsChanged(this, 0, getSize());
			return newindex;
		} else {
			return index;
		}
	}

	public int moveDown(Object obj) {
		return moveDown(rows.indexOf(obj));
	}

	public int moveDown(int index) {
		if (index >= 0 && index < getSize()) {
			// The last row stays where it is.
			if (index == rows.size() - 1)
				return index;
			int newindex = index + 1;
			Object obj = rows.remove(index);
			rows.add(newindex, obj);
			fireContentsChanged(this, 0, getSize());
			return newindex;
		} else {
			return index;
		}
	}

	public boolean contains(Object obj) {

		return rows.contains(obj);
	}

	/**
	 * Matches by string form, unlike contains(Object), which uses equals.
	 */
	public boolean contains(String strValue) {

		Iterator i = rows.iterator();
		String iterVal;
		while (i.hasNext()) {
			iterVal = WorkbenchUtils.getStringForObject(i.next());

			if (iterVal.equals(strValue)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return WorkbenchUtils.listModelToString(this);
	}

	public boolean isUniqueData() {
		return uniqueData;
	}

	public void setUniqueData(boolean b) {
		uniqueData = b;
	}
	/**
	 * Accepts every value.
	 */
	public boolean validateAdd(Object obj)
	{
		return true;
	}
	public boolean validateAdd(Object[] obj)
	{
		return true;
	}
	/**
	 * Keeps objects as given with no uniqueness check; a null array throws.
	 */
	public void addObjects(Object[] objs)
	{
	   int n =objs.length;
	   for(int i=0;i<n;i++)
	   {
	       if (objs[i] != null && String.valueOf(objs[i]).length() > 0)
	            rows.add(objs[i]);   
	   }
	   fireIntervalAdded(this, 0, rows.size());
	}	
	/**
	 * Works from the last index back so moving a later row does not disturb earlier ones; indices
	 * must be ascending and exclude the last row, whose target would pass the list end. Results
	 * come in reverse, so {1,2} returns {3,2}.
	 */
	public int[] moveDown(int[] indices)
	{
	   int[] retIdx = new int[indices.length];
	   int count = 0;
	   for(int i=indices.length-1;i>=0;i--) 
	   {
	      retIdx[count] = indices[i]+1;
	      rows.add(retIdx[count],rows.remove(indices[i]));
	      count++;
	   }
	   fireContentsChanged(this,0,getSize());
	   return retIdx;
	}
	/**
	 * Works in ascending order, and index 0 is clamped so that row stays first; results follow
	 * input order, so {2,4} returns {1,3}.
	 */
	public int[] moveUp(int[] indices)
	{
	   int[] retIdx = new int[indices.length];
	   int count = 0;
	   int n = indices.length;
	   for(int i=0;i<n;i++) 
	   {
	      retIdx[count] = indices[i]-1;
	      if(retIdx[count] <0)
	         retIdx[count] = 0;
	      rows.add(retIdx[count],rows.remove(indices[i]));
	      count++;
	   }
	   fireContentsChanged(this,0,getSize());
	   return retIdx;
	}

}
