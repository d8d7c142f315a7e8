/*
 * Holds the rows of an attribute table and serves them both as a list model and as a ten-column
 * table model. Incoming described items, plain strings and ready attributes are turned into
 * MDOAttribute rows. Each addition first passes validateAdd, which rejects a name already present
 * and shows an error dialog. Removed rows are kept in deletedAttributes, so that getNewAttributeId
 * never hands out an id still held by a removed row. Column headers come from the workbench
 * localizer, and the add methods report inserted rows to listeners as interval events.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;

/**
 * Model for Attributes Table that stores the List of Attributes for an MDO
 * 
 */
public class MDOAttributeListModel extends ActionableListModel{
		
	/**
	 * Localized header labels; their order sets the column index used by getValueAt and
	 * getColumnClass, so reordering one means reordering all three.
	 */
	private final String[] columns = 
	{
			Workbench.getLocalizer().getLabel("XCOL_SOURCE_POS"),
			Workbench.getLocalizer().getLabel("XCOL_SOURCE_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_DESC"),
			Workbench.getLocalizer().getLabel("XCOL_DEFAULT_VAL"),
			Workbench.getLocalizer().getLabel("XCOL_KEY"),
			Workbench.getLocalizer().getLabel("XCOL_TYPE"),
			Workbench.getLocalizer().getLabel("XCOL_LENGTH"),
			Workbench.getLocalizer().getLabel("XCOL_MIN"),
			Workbench.getLocalizer().getLabel("XCOL_MAX")
	};
	
	/**
	 * Column indexes matching the order of columns; the switches below use the same numbers as
	 * literals rather than these names.
	 */
	private final int SOURCE_POS = 0;
	private final int SOURCE_NAME = 1;
	private final int NAME = 2;
	private final int DESC = 3;
	private final int DEFAULT_VAL = 4;
	private final int KEY = 5;
	private final int TYPE = 6;
	private final int LENGTH = 7;
	private final int MIN = 8;
	private final int MAX = 9;
	
	/** Stores all attributes Deleted from Table **/
	private List<MDOAttribute > deletedAttributes = new ArrayList<MDOAttribute >();

	
	/**
	 * Uses the caller's list as the row store without copying, so later changes to either list
	 * show in both.
	 */
	public MDOAttributeListModel(List<MDOAttribute> values){
		rows = values;
	}
	
	public MDOAttributeListModel(){
		rows = new ArrayList<MDOAttribute> ();
	}
	
	/**
	 * Removes the attribute at the given index from the table and
	 * remembers it as deleted.
	 */
	public void removeMDOAttribute(int selectedIdx){
		// The removed row is recorded so its id stays reserved for getNewAttributeId.
		MDOAttribute  attribute = (MDOAttribute)rows.remove(selectedIdx);			
		if(attribute!=null){
			deletedAttributes.add(attribute);
		}		
		// Besides refreshing listeners, this also warns when more than 128 rows remain.
		fireTableDataChanged();
	}
	
	
	public void setMDOAttribute(int selectedIdx, MDOAttribute  attr){
		// Replaces the row without a duplicate-name check, unlike the add methods.
		rows.set(selectedIdx, attr);			
		fireContentsChanged(attr, selectedIdx, selectedIdx);
	}
	
	/**
	 * Adds a group of described items to the table as attributes
	 */
	 public void addMDOAttribute(DescribedItem[] items) {
	        int originalSize = rows.size();
	        int n = items.length;
	        for (int i = 0; i < n; i++){
	              // Each item gets its loop index as source position, and events are suppressed
	              // here so one interval event can cover the whole batch afterwards.
	              addDescItem(i, items[i], false);
	        }
	        // Reports the range of rows actually added; items rejected as duplicates by
	        // validateAdd are not counted.
	        if(rows.size() > originalSize){
	        	fireIntervalAdded(items, originalSize, rows.size() - 1);
	        }
	 }
	 
	 public void addMDOAttribute (int sourceIdx,  DescribedItem item){
	        // Unlike the batch add, this fires its own event for the single row if it is accepted.
	        addDescItem(sourceIdx, item, true);
	 }

	 
	 public void add(Object obj){
		 if(obj!=null){
			 if(obj instanceof DescribedItem){
				 // A described item added this way gets -1 as its source position.
				 addMDOAttribute(-1, (DescribedItem)obj);
			 }else if(obj instanceof String){
				 String s = (String)obj;
				 MDOAttribute attr = new MDOAttribute();
				 attr.setSourceName(s);
				 // A bare string has no source column, so its position is marked undefined.
				 attr.setSourcePosition(MDOConstants.UNDEF_SRC_POSITION_IDX);
				 attr.setName(s);
				 addMDOAttribute (attr);
			 }else if(obj instanceof Object[]){
				 add((Object[])obj);
			 }
		 }
	 }
	 
	 public void add(int sourceIndex, int targetIndex, Object obj){
		 if(obj!=null){
			 if(obj instanceof DescribedItem){
				 // Turns the zero-based source index into a one-based source position, e.g. source
				 // index 0 becomes position 1.
				 addMDOAttribute(sourceIndex+1, (DescribedItem)obj);
			 }else if(obj instanceof String){
				 String s = (String)obj;
				 MDOAttribute attr = new MDOAttribute();
				 attr.setSourceName(s);
				 attr.setSourcePosition(sourceIndex+1);
				 attr.setName(s);
				 addMDOAttribute (attr);
			 }else if(obj instanceof Object[]){
				 add((Object[])obj);
			 }
		 }
	 }
	 
	 /**
	  * Mixed batch add: attributes and unknown objects are validated and appended directly,
	  * described items go through addDescItem with events off, and strings go through
	  * addMDOAttribute, which fires its own event.
	  */
	 public void add(Object objs[]){
		 if(objs == null || objs.length ==0){
			 return;
		 }
		 int originalSize = getSize();
		 boolean fireEvent = false;
	     int n = objs.length;
	     for (int i = 0; i < n; i++){
	    	 if(objs[i]!=null){
	    		 if(objs[i] instanceof MDOAttribute ){
	    			 if(validateAdd(objs[i])){
	    				 rows.add((MDOAttribute)objs[i]);
	    				 fireEvent = true;
	    			 }
	    		 }else if(objs[i] instanceof DescribedItem){
	    			 // Described items receive the zero-based array index as position, while
	    			 // strings below receive i+1.
	    			 addDescItem(i, (DescribedItem)objs[i],false);
	    			 fireEvent = true;
	    		 }else if(objs[i] instanceof String){
	    			 String s = (String)objs[i];
	    			 MDOAttribute attr = new MDOAttribute();
	    			 attr.setSourceName(s);
	    			 attr.setSourcePosition(i+1);
	    			 attr.setName(s);
	    			 addMDOAttribute (attr);
	    		 }else{
	    			 if(validateAdd(objs[i])){
		    			 rows.add(objs[i]);
		    			 fireEvent = true;
	    			 } 
	    		 }
	    	 }
	         
	     }
	     if(fireEvent && getSize() > originalSize){
	    	 // Reports the range from the size before adding to the last row after adding.
	    	 fireIntervalAdded(this, originalSize, getSize() - 1);
	     }
	 }
	 
	 /**
	  * Copies every element of another list model into this one, converting each by its runtime
	  * type in the same way as add(Object[]), but with one-based positions for described items.
	  */
	 public void addAllStrings(ListModel model){
		 int originalSize = getSize();
		 boolean fireEvent = false;
	     int n = model.getSize();
	     for (int i = 0; i < n; i++){
	    	 Object elem = model.getElementAt(i);
	    	 if(elem instanceof MDOAttribute ){
	    		 if(validateAdd(elem)){
	    			 rows.add((MDOAttribute)elem);
	    			 fireEvent = true;
	    		 }
	    	 }else if(elem instanceof DescribedItem){
	    		 addDescItem(i+1, (DescribedItem)elem,false);
	    		 fireEvent = true;
	    	 }else if(elem instanceof String){
	    		 String s = (String)elem;
	    		 MDOAttribute attr = new MDOAttribute();
	    		 attr.setSourceName(s);
	    		 attr.setSourcePosition(i+1);
	    		 attr.setName(s);
	    		 addMDOAttribute (attr);
	    	 }else{
	    		 if(validateAdd(elem)){
	    			 rows.add(elem);
	    			 fireEvent = true;
	    		 } 
	    	 }
	     }
	     if(fireEvent){
	    	 fireIntervalAdded(this, originalSize, getSize());
	     }
	 }
	 
	 /**
	  * Convenience overload that always fires the insertion event.
	  */
	 private void addDescItem(int sourceIdx,  DescribedItem item){
	        addDescItem(sourceIdx, item, true);
	 }
	 
	 /**
	  * Builds a new attribute from the item, taking its id from getNewAttributeId before the row
	  * is added. Column items also carry min, max and an SQL type that is mapped to a variant
	  * type. The row is appended only if validateAdd accepts the name.
	  */
	 private void addDescItem(int sourceIdx, DescribedItem item, boolean fireEvent){
	        MDOAttribute attr = new MDOAttribute();
	        attr.setSourceName(item.getName());
	        attr.setSourcePosition(sourceIdx);
	        attr.setId(getNewAttributeId());
	        attr.setName(item.getName());
	        attr.setDescription(item.getDescription());
	        if(item instanceof ColumnDescribedItem){
	        	ColumnDescribedItem colitem = (ColumnDescribedItem)item;
	        	attr.setMin(colitem.getMin());
	        	attr.setMax(colitem.getMax());
	        	int sqlType = colitem.getSQLDataType();
	        	try{
	        		VariantDataTypes type = null;
	        		
	        		//replace the SQL NUMERIC type (2) with double type
	        		if(sqlType == 2){
	        			type = VariantDataTypes.DOUBLE;
	        		}else{
	        			 // May throw DataConversionException for an SQL type with no variant
	        			 // mapping, which the catch below handles.
	        			 type = VariantDataTypes.getTypeFromSqlType(sqlType);
	        		} 
			        attr.setType(type);	
			        // Only custom attributes get a typed empty default value here.
			        if(attr.isCustom()){
			        	attr.setDefaultValue(VariantData.createVariantDataByType(type, null));
			        }
			        
        			
	        	}catch(DataConversionException e){
	        		// Falls back to a string type with an empty default, so the column is still
	        		// added instead of being dropped.
	        		attr.setType(VariantDataTypes.STRING);
	        		attr.setDefaultValue(new VariantData(""));  
	        		ConsoleLogger.warn("Unsupported SQL Type " + sqlType + " for " + colitem +  ", using string type as default");
	        	}
	        }
	      
	 
	        
	        
	        if(validateAdd( attr)){
	        	rows.add( attr);
	            
	            if(fireEvent){
	            	// The new row is always last, so the interval is the single index rows.size()
	            	// - 1.
	            	fireIntervalAdded(attr, rows.size() - 1, rows.size() - 1);
	            }		        	
	        }
	 }
	 
	    public String getColumnName(int column) {
	        return columns[column];
	    }

	    public int getColumnCount() {
	        return columns.length;
	    }

	    public int getRowCount() {
	        return rows.size();
	    }
	    
	    /**
	     *  Adds a single attribute to the table unless it is a duplicate
	     */
	    public void addMDOAttribute (MDOAttribute attr){
	        if(validateAdd(attr)){
	        	int originalSize = rows.size();
		        rows.add(attr);
		        fireIntervalAdded(attr, originalSize, rows.size()-1);
	        }
	    }
	    
	    public MDOAttribute getMDOAttribute(int idx){
	    	// Out-of-range indexes give null instead of throwing.
	    	if(idx > -1 && idx < rows.size()){
	    		return (MDOAttribute)rows.get(idx);
	    	}
	    	return null;
	    }
	    

	    public Object getValueAt(int rowIndex, int columnIndex) {
	    	if(rowIndex > -1 && rowIndex < rows.size()){
	    		MDOAttribute  attr = (MDOAttribute)rows.get(rowIndex);
	    		if(attr == null){
	    			return null;
	    		}
	    		
	    		switch(columnIndex){
	    		// Cases follow the columns array order: position, source name, name, description,
	    		// default, key, type, length, min, max.
	    		case 0: return attr.getSourcePosition();
	    		case 1: return attr.getSourceName();
	    		case 2: return attr.getName();
	    		case 3: return attr.getDescription();
	    		case 4: {
	    			VariantData data =  attr.getDefaultValue();
	    			if(data!=null){
	    				return data;
	    			}	    		
	    			// A missing default is shown as an empty VariantData, so renderers for this
	    			// column always receive an object.
	    			return new VariantData();
	    		}
	    		case 5: return attr.isKey();
	    		case 6: return attr.getType();
	    		case 7: return attr.getLength();
	    		case 8: return attr.getMin();
	    		case 9: return attr.getMax();
	    		}
	    	}
	        // Reached for an out-of-range row or a column index above 9.
	        return null;
	    }
	    
	    public Class<?> getColumnClass(int columnIndex){
	    	switch(columnIndex){
	    	// These classes must agree with the values getValueAt returns for each column, so
	    	// renderers and editors pick the right type.
	    	case 0: return Integer.class;
	    	case 1: return String.class;
	    	case 2: return String.class;
	    	case 3: return String.class;
	    	case 4: return VariantData.class;
	    	case 5: return Boolean.class;
	    	case 6: return VariantDataTypes.class;
	    	case 7: return Integer.class;
	    	case 8: return Integer.class;
	    	case 9: return Integer.class;
	    	}	
					
	    	return null;	    	
	    }

	    /** 
	     * Returns the List of all Attributes which are going to be inserted in the MDO Table
	     */
	    public List<MDOAttribute > getMDOAttributes() {
	        // Returns the live row list itself, so callers that change it bypass validation and
	        // events.
	        return rows;
	    }
	    
	    public void fireTableDataChanged(){
	    	// Fires a contents change over the whole list.
	    	super.fireContentsChanged(this, 0, rows.size());	    	
			// The limit is checked after the event is fired and only warns; the rows stay in the
			// list.
			if(rows.size() > 128){
				WorkbenchOptionPane.showErrorDialog( WorkbenchFrame.getInstance(), 
						Workbench.getLocalizer().getError("TOO_MANY_ATTRS"));
			}
	    }
	    
	    public Object getElementAt(int index){
	    	if(index > -1 && index < rows.size()){
	    		return rows.get(index);
	    	}
	    	return null;
	    }
	    
	    public int getSize(){
	    	return rows.size();
	    }
	    
		/**
		 * Suggests the next free generated name. The prefix defaults by definition type, but any
		 * existing row whose name starts with a generated prefix overrides it. Example: rows named
		 * Attribute_1 and Attribute_3 give propIndex 1→2 at Attribute_1, then 4 at Attribute_3, so
		 * the result is "Attribute_4".
		 */
		public String getNewAttributeName(MDODefinitionInfo info) {
			int propIndex = 1;
			String returnExpression = "";
			if (info instanceof KPIDefinitionInfo)
				returnExpression = "Dimension_";
			else
				returnExpression = "Attribute_";
			Iterator<MDOAttribute> iter = rows.iterator();
			while (iter.hasNext()) {
				MDOAttribute attribute = iter.next();
				String name = attribute.getName();
				boolean returnFlag = false;
				if (name.startsWith("Attribute_")) {
					returnFlag = true;
					returnExpression = "Attribute_";
				}
				if (name.startsWith("Dimension_")) {
					returnFlag = true;
					returnExpression = "Dimension_";
				}
				if (returnFlag) {
					int underscoreIdx = name.lastIndexOf('_');
					// Takes the text after the last underscore, so a name like Attribute_x fails
					// parsing and is skipped by the empty catch.
					String sIdx = name.substring(underscoreIdx + 1, name.length());
					try {
						int iIdx = Integer.parseInt(sIdx);
						if (iIdx == propIndex) {
							propIndex++;
						} else if (iIdx > propIndex) {
							propIndex = iIdx + 1;
						}
					} catch (NumberFormatException e) {
					}
				}
			}

			return returnExpression + propIndex;
		}
	    
	    
		/**
		 * Returns a Unique Id for the Attribute that is going to be inserted into
		 * the list. The ids are always unique even if a previous
		 * attribute has been deleted from the Table
		 */
		public int getNewAttributeId(){
			int propIndex = 1;		    
			// Live and deleted rows are merged, so an id is not handed out again while it is held
			// by either.
			List<MDOAttribute > originalRows = new ArrayList<MDOAttribute >();
			originalRows.addAll(rows);
			originalRows.addAll(deletedAttributes);		    
			// Sorts by MDOAttribute's natural ordering; the scan below only advances when an id
			// equals the current candidate.
			Collections.sort(originalRows);
			
			Iterator<MDOAttribute > iter = originalRows.iterator();
			while (iter.hasNext()) {		    	
				MDOAttribute  info = iter.next();
				int id = info.getId();
				// Example: if the sorted ids are 1, 2, 4, the candidate goes 1→2→3, 4 does not
				// match, and the result is 3.
				if (id==propIndex) {
					propIndex++;					
				}

			}
			
			return propIndex;
		}
		
		
		public boolean validateAdd(Object obj){
			MDOAttribute  attr = null;
			// Anything that is not an MDOAttribute, including null, is accepted without checks.
			if(obj!=null && obj instanceof MDOAttribute){
				attr = (MDOAttribute)obj;
			}
			if(attr==null){
				return true;
			}
			
			boolean foundDuplicate = false;
			if(attr!=null){				
				int n = getSize();
				for(int i=0; i < n; i++){
					MDOAttribute  iter = getMDOAttribute(i);
					// The identity test keeps an attribute that is already in the list from
					// matching itself; names are compared exactly and are case-sensitive.
					if(iter!=attr && iter.getName().equals(attr.getName())){
						foundDuplicate = true;
						break;
					}

				}
			}
			if(foundDuplicate){
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance() ,
						Workbench.getLocalizer().getMessage("CANNOT_ADD_DUPLICATES", attr.getName(),attr.getType()));
				return false;
			}
			
			
			return true;
		}
		
		/**
		 * Array form of the duplicate check: any element whose name is already in the list fails
		 * the whole array, and a single generic message is shown.
		 */
		public boolean validateAdd(Object obj[]){
			MDOAttribute  attr = null;
			boolean foundDuplicate = false;	  
			
			int k = obj.length;
			for(int j=0; j < k; j++){
				attr = null;
				if(obj[j]!=null && obj[j] instanceof MDOAttribute){
					attr = (MDOAttribute)obj[j];
				}
				if(attr!=null){
					int n = getSize();
					for(int i=0; i < n; i++){
						MDOAttribute  iter = getMDOAttribute(i);
						if(iter!=attr && iter.getName().equals(attr.getName())){
							foundDuplicate = true;
							break;
						}

					}
				}
			}
			if(foundDuplicate){
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
						Workbench.getLocalizer().getMessage("CANNOT_ADD_DUPLICATES"));
				return false;
			}
			return true;
		}	
		/**
		 *  Removes list items with particular indices
		 */
		public void removeIndices(int indices[]){
			if(indices ==null || indices.length <=0){
				return;
			}
		    // Removes from the highest array position down, so with ascending indices each removal
		    // leaves the lower indices still valid; out-of-range entries are skipped.
		    for(int i = indices.length -1; i > -1; i--){
		    	if(indices[i] >= 0 && indices[i] < rows.size()){
		    		MDOAttribute  attribute = (MDOAttribute)rows.remove(indices[i]);			
		    		if(attribute!=null){
		    			deletedAttributes.add(attribute);
		    		}
		    	}
		    }
		    fireContentsChanged(this, 0, getSize());
		}
		
		public Object remove(int index){
			// Removal goes through the superclass, and the result is recorded as deleted to keep
			// its id reserved.
			MDOAttribute  attribute = (MDOAttribute)super.remove(index);			
			if(attribute!=null){
				deletedAttributes.add(attribute);
			}
			return attribute;
		}

		public void removeAll(){
			// Cleared rows are not added to deletedAttributes, so their ids can be issued again.
			rows.clear();
			fireContentsChanged(this, 0, getSize());	
		}
		

}
