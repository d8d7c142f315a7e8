package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertValidationException;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.kpi.core.KPIAlertObject;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * List model of KPIAlertObject rows. The rows in getRows() are the single store behind getSize and
 * getElementAt.
 */
public class KPIAlertObjectListModel extends WorkbenchListModel {

    public KPIAlertObjectListModel(List<KPIAlertObject> values) {
        super(values);
    }
	
    public KPIAlertObjectListModel() {
        // Starts with an empty array, so the list begins with no rows.
        super(new ArrayList().toArray());
    }
    
    /**
     * Removes a alert object from the list.
     * 
     * @param selectedIdx The index to remove the kpi alert object.
     */
    public void removeKPIAlertObject(int selectedIdx) {
    	super.remove(selectedIdx);
    }    

    /**
     * Sets a kpi alert object in the list.  Fires a content change event.
     * 
     * @param selectedIdx The index to set the kpi alert object.
     * @param alertObj The new kpi alert object value.
     */
    public void setKPIAlertObject(int selectedIdx, KPIAlertObject alertObj) {
    	super.replace(selectedIdx, alertObj);
    	fireContentsChanged(alertObj, selectedIdx, selectedIdx);
    }
    
    /**
     * Adds a new kpi alert object for a described item.
     * 
     * @param sourceIdx The index to add the item at.
     * @param item The item to add.
     */
    public void addKPIAlertObject(int sourceIdx, DescribedItem item) {
    	addDescItem(sourceIdx, item, true);
    }
    
    /**
     * Adds an object to the list. A string is treated as an alert definition name.
     * 
     * @param obj The object to add.
     */
    public void add(Object obj) {
        if (obj != null) {
            if (obj instanceof DescribedItem) {
            	// An index of -1 marks the event for an unknown position.
            	addKPIAlertObject(-1, (DescribedItem)obj);
            }else if (obj instanceof String) {
                String s = (String) obj;
                AlertDefinitionInfo alertInfo = new AlertDefinitionInfo(s);
                // Goes through the AlertDefinitionInfo branch below.
                add(alertInfo);
            }else if (obj instanceof AlertDefinitionInfo) {
                try {
                    ((AlertDefinitionInfo) obj).createNewFile();
                    ((AlertDefinitionInfo) obj).load();
                } catch (Exception e) {
                    // A failure while creating or loading is only logged. The code still reads the
                    // alert definition afterwards.
                    ConsoleLogger.error(e.getMessage());
                }
                AlertDefinition alertFile = ((AlertDefinitionInfo) obj).getAlertDefinition();
                KPIAlertObject alertObj = new KPIAlertObject();
                alertObj.setAlertFileName(((AlertDefinitionInfo) obj).getFullName());
                try {
					alertObj.setShortText(alertFile.getShortText());
					alertObj.setLongText(alertFile.getLongText());
				} catch (AlertValidationException e) {
					// A validation error is only logged, so the object is still added with
					// whatever text was set before the failure.
					ConsoleLogger.error("Short text limit - 50 characters. Long text limit - 255 characters", e);
				}
                alertObj.setFollowUpActions(alertFile.getFollowUpActions());
                alertObj.setContainerProperties(alertFile.getContainerProperties());
                addKPIAlertObject(alertObj);
            }else if (obj instanceof Object[]) {
                add((Object[]) obj);
            }
        }
    }
    
    public void add(int sourceIndex, int targetIndex, Object obj) {
        if (obj != null) {
            if (obj instanceof DescribedItem) {
                // Inserts after the source row. Only the event index uses this value; the row
                // itself is appended at the end.
                addKPIAlertObject(sourceIndex + 1, (DescribedItem)obj);
            }else if (obj instanceof String) {
                String s = (String) obj;
                KPIAlertObject attr = new KPIAlertObject();
                // A string produces an empty KPIAlertObject, and the string's value is not used.
                addKPIAlertObject(attr);
            }else if (obj instanceof Object[]) {
                add((Object[]) obj);
            }
        }
    }
    
    /**
     * Adds an array of objects.  Note that MDOAttribute are added in 
     * their natural order.
     * 
     * @param objs The objs to add.
     */
    public void add(Object[] objs) {
        // A null or empty array adds nothing and fires no event.
        if (objs == null || objs.length == 0) {
            return;
        }
        boolean fireEvent = false;
        int n = objs.length;
        for (int i = 0; i < n; i++) {
            if (objs[i] != null) {
            	if (objs[i] instanceof MDOAttribute) {
                    if (validateAdd(objs[i])) {
                        super.add(objs[i]);
                        fireEvent = true;
                 }
            	}else if (objs[i] instanceof DescribedItem) {
            		addDescItem(i, (DescribedItem)objs[i], false);
                    fireEvent = true;
            	}else if (objs[i] instanceof String) {
                    String s = (String) objs[i];
                    KPIAlertObject attr = new KPIAlertObject();
                    addKPIAlertObject(attr);
                } else if (validateAdd(objs[i])) {
                    super.getRows().add(objs[i]);
                    fireEvent = true;
                }
            }
        }
        if (fireEvent) {
            // Uses the full array length even when some entries were skipped as null or
            // duplicates. For example, 5 existing rows plus 3 added gives the range -4..8.
            fireIntervalAdded(this, getSize() - (objs.length + 1), getSize());
        }
    }
    
    public void addAllStrings(ListModel model) {
        int originalSize = getSize();
        boolean fireEvent = false;
        int n = model.getSize();
        for (int i = 0; i < n; i++) {
            Object elem = model.getElementAt(i);
            if (elem instanceof MDOAttribute) {
                if (validateAdd(elem)) {
                    super.getRows().add(elem);
                    fireEvent = true;
                }
           }else if (elem instanceof DescribedItem) {
        		addDescItem(i+1, (DescribedItem)elem, false);
                fireEvent = true;
        	}else if (elem instanceof String) {
                String s = (String) elem;
                KPIAlertObject attr = new KPIAlertObject();
                addKPIAlertObject(attr);
            }else if (validateAdd(elem)) {
                super.getRows().add(elem);
                fireEvent = true;
            }
        }
        if (fireEvent) {
            // Fires a single event for everything added, from the size before the loop to the new
            // size.
            fireIntervalAdded(this, originalSize, getSize());
        }
    }

    /**
     * Appends a blank KPIAlertObject. The item itself is not stored, and sourceIdx only affects
     * the event range.
     */
    private void addDescItem(int sourceIdx, DescribedItem item, boolean fireEvent) {
    	KPIAlertObject attr = new KPIAlertObject();
    	if (validateAdd(attr)) {
            super.getRows().add(attr);
            if(fireEvent)
            	fireIntervalAdded(attr, sourceIdx, sourceIdx+1);
        }
	}
    
    public int getRowCount() {
    	return super.getRows().size();
    }

    /**
     * Adds a new KPI Alert Object.
     * 
     * @param alertObj The kpi alert object.
     */
    public boolean addKPIAlertObject(KPIAlertObject alertObj) {
        if (validateAdd(alertObj)) {
            int originalSize = super.getRows().size();
            super.getRows().add(alertObj);
            // The range covers exactly the one appended index, for example from 4 to 4 when there
            // were 4 rows before.
            fireIntervalAdded(alertObj, originalSize, super.getRows().size() - 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets a kpi alert object from this object's collection.
     * 
     * @param idx The index of the kpi alert object.
     * 
     * @return the kpi alert object.
     */
    public KPIAlertObject getKPIAlertObject(int idx) {
        // Out-of-range indexes return null instead of throwing.
        if ((idx > -1) && (idx < super.getRows().size())) {
            return ((KPIAlertObject)super.getRows().get(idx));
        } else {
            return null;
        }
    }

    /**
     * Retrieves the kpi alert objects.
     * 
     * @return The kpi alert objects of this collection.
     */
    public List<KPIAlertObject> getKPIAlertObjects() {
    	return super.getRows();
    }
	    
    /**
     * Notifies all listeners that a change has occured in the list model, meaning that all
     * the elements are different.
     */
    public void fireTableDataChanged() {
        super.fireContentsChanged(this, 0, super.getRows().size());
        // More than 128 rows shows an error, but the data is still kept and the change event has
        // already fired.
        if (super.getRows().size() > 128) {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getError("TOO_MANY_ATTRS"));
        }
    }

    /**
     * Returns the element in the view at a desired index.
     */
    public Object getElementAt(int index) {
        if (index > -1 && index < super.getRows().size()) {
            return super.getRows().get(index);
        }
        return null;
    }

    /**
     * Gets the size of the list.
     */
    public int getSize() {
        return super.getRows().size();
    }

    /**
     * Objects that are not KPIAlertObject always pass. Duplicates are found with equals() and are
     * reported to the user in a dialog.
     */
    public boolean validateAdd(Object obj) {
    	KPIAlertObject attr = null;
        if (obj != null && obj instanceof KPIAlertObject) {
        	attr = (KPIAlertObject)obj;
        }
        
        if (attr == null) {
            return true;
        }

        boolean foundDuplicate = false;
        if (attr != null) {
            int n = getSize();
            for (int i = 0; i < n; i++) {
            	KPIAlertObject iter = getKPIAlertObject(i);
                if (iter.equals(obj)) {
                	foundDuplicate = true;
                    break;
                }
            }
        }
        if (foundDuplicate) {WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("CANNOT_ADD_DUPLICATES"));
        }
        return !foundDuplicate;
    }
    
    /**
     * Compares objects by short text and skips the same instance. A null short text on an existing
     * row would throw here.
     */
    public boolean validateAdd(Object[] obj) {
        boolean foundDuplicate = false;  
        for (int j=0, k = obj.length; j < k; j++ ) {
        	KPIAlertObject attr = null;
	        if (obj[j] != null && obj[j] instanceof KPIAlertObject) {
	            attr = (KPIAlertObject)obj[j];
	        }
	        if (attr != null) {
	            int n = getSize();
	            for (int i = 0; i < n; i++) {
	            	KPIAlertObject iter = getKPIAlertObject(i);
	                if (iter != attr) {
	                    if (iter.getShortText().equals(attr.getShortText())) {
	                    	foundDuplicate = true;
	                        break;
	                    }
	                }
	            }
	        }
        }
        if (foundDuplicate) {
        	WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
        		Workbench.getLocalizer().getMessage("CANNOT_ADD_DUPLICATES"));
        }
        return !foundDuplicate;
    }
    
    public String toString() {
        return super.toString();
    }
}
