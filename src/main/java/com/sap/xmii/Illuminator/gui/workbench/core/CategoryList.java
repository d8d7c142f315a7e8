package com.sap.xmii.Illuminator.gui.workbench.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that which contains a category object.
 * This class implements methods to retrieve the category using its name or
 * path to retrieve nested items.
 */
public class CategoryList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * Gets the nested category whose path is specified.
	 * @param categoryName can have the following format: "cat1.cat2...catn",
	 *        where "cat2" is a member of "cat1" and so on.
	 * @return category in the format specified, or null if it is not found
	 */
	public ICategory getCategory(String categoryName) {
		String[] categoryNameList = null;
		
		// A name with no dot is treated as a one-part path.
		if (categoryName.indexOf(".")>-1) //$NON-NLS-1$
			categoryNameList = categoryName.split("\\."); //$NON-NLS-1$
		else
			categoryNameList = new String[]{categoryName};
		
		ICategory resultCategory = null;
		List<?> members = this;
		int y = categoryNameList.length;
		// The first part is matched in this list, and each later part among the sub categories of
		// the category found for the part before it; the first match wins, and a part that is not
		// found gives null.
		for (int x=0; x<y; x++) {
			String categoryNamePart = categoryNameList[x]; //each individual category
			resultCategory = null;
			for (Iterator<?> i = members.iterator(); i.hasNext() && resultCategory == null;) {
				Object obj = i.next();
				if (obj instanceof ICategory) {
					ICategory cat = (ICategory) obj;
					if (cat.getName().equals(categoryNamePart)) {
						resultCategory = cat;
					}
				}
				else if (obj instanceof CategoryList<?>) {
					CategoryList<?> catList = (CategoryList<?>) obj;
					resultCategory = catList.getCategory(categoryNamePart);
				}
			}
			if (resultCategory instanceof AbstractCategory)
				members = ((AbstractCategory) resultCategory).getSubCategories();
			else
				members = new ArrayList<Object>();
		}
		return resultCategory;						
	}
	
	/**
	 * Gets the category at the specified index. If there is no category at the
	 * specified index, returns null.
	 * @return category at the index.
	 */
	public ICategory getCategory(int keyIndex){
		ICategory cat = null;
		// An index out of range or an element that is not an ICategory both yield null instead of
		// throwing.
		try{
			cat = (ICategory)get(keyIndex);
		}
		catch(Exception ex){
			
		}
		return cat;
	}
}
