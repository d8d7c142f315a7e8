/*
 * Models a catalog tag as a PICObject subclass. It carries server, alias, category, KPI and
 * virtual-tag settings, property lists, logs and the change list the tag takes part in. getStatus
 * works out the tag's editing status for a given user from the lock holder, the change list's
 * status and the pending operation, falling back to the stored status. Tag properties are kept
 * both as a list and as a name-keyed map that setTagProps rebuilds. Equality compares the full
 * toString text. Because toString lazily creates an empty ChangeList when none is set, printing or
 * comparing a tag can leave it with a ChangeList.
 */
package com.sap.xmii.tagcatalog.objects;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.tagcatalog.util.ETCObjectStatus;
import com.sap.xmii.tagcatalog.util.ETCOperations;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tag extends PICObject {

	/**
	 * Starts at -1 until setTagGroupId is called; categoryId below starts the same way.
	 */
	private long tagGroupId = -1;
	private String servername = null;
	private String tagAlias = null;
	/**
	 * getStatus returns this stored value only when neither the lock rule nor the change list
	 * rules decide the status.
	 */
	private int status;
	private String lockedBy = null;//this field will store the username of the user 
	private String serverNameSpace = null;//This field is used to store the serverNameSpace where the tag belongs
	private String tagOperation = null;
	private boolean checkBoxEnabled = false;
	private ChangeList changeListObj = null;
	private boolean isInactive = false;
	private String previousDesc = null;
	private boolean isCategorySynchronized = true;
	private long categoryId = -1;
	private String categoryName = null;
	private String kpiPath = null;
	/**
	 * tagPropMap is built from tagProps by populateTagPropMap. It stays null until a non-null list
	 * has been passed to setTagProps or read through getTagProps.
	 */
	private List<CatalogObjectProperty> tagProps;
	private Map<String, CatalogObjectProperty> tagPropMap;
	private Map<String, String> translateMap;
	/**
	 * The collection fields start as empty lists rather than null, but each setter stores whatever
	 * it is given.
	 */
	private List<CatalogObjectPropertySet> standardPropSetList = new ArrayList<CatalogObjectPropertySet>();
	private List<CatalogObjectProperty> customPropertiesList = new ArrayList<CatalogObjectProperty>();
	private List<TagPropLog> logsList = new ArrayList<TagPropLog>();	
	private List<ETCKpiDimension> dimensionList = new ArrayList<ETCKpiDimension>();
	private String categoryIcon = null;
	private short mappingType=0;
	private String virtualExpression = null;
	private String tagIdExpression = null;
	private String transactionPath = null;
	private List<VirtualTagTransactionParameter> virtualTagTransactionParameters = new ArrayList<VirtualTagTransactionParameter>();
	


	@Override
	public int hashCode() {
		// Delegates to PICObject, whereas equals compares toString output.
		return super.hashCode();
	}
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("TAG: ");

		buffer.append("[id=").append(id);
		buffer.append(",tagGroupId=").append(tagGroupId);
		buffer.append(",name=").append(name);
		buffer.append(",description=").append(description);
		buffer.append(",namespace=").append(namespace);
		buffer.append(",servername=").append(servername);
		buffer.append(",tagAlias=").append(tagAlias);
		buffer.append(",serverNameSpace=").append(serverNameSpace);
		buffer.append(",searchKeywords=").append(searchKeywords);
		buffer.append(",created=").append(created);
		buffer.append(",createdby=").append(createdBy);
		buffer.append(",modified=").append(modified);
		buffer.append(",modifiedby=").append(modifiedBy);
		buffer.append(",status=").append(status);
		buffer.append(",lockedBy=").append(lockedBy);

		buffer.append(",standardPropSetList=").append(standardPropSetList);
		buffer.append(",customPropertiesList=").append(customPropertiesList);
		buffer.append(",logsList=").append(logsList);
		buffer.append(",tagOperation=").append(tagOperation);			
		buffer.append(",checkBoxEnabled=").append(checkBoxEnabled);
		// getChangeListObj creates and stores an empty ChangeList when none is set. So this line
		// never appends null, and the tag keeps that ChangeList afterwards.
		buffer.append(",changeListObj=").append(getChangeListObj().toString());
		buffer.append(",isInactive=").append(isInactive);
		buffer.append(",previousDesc=").append(previousDesc);				
		buffer.append(",categoryName=").append(categoryName);
		buffer.append(",approvedOn=").append(approvedOn);	
		buffer.append(",approvedBy=").append(approvedBy);						
		buffer.append(",appliedOn=").append(appliedOn);
		buffer.append(",appliedBy=").append(appliedBy);
		buffer.append(",categoryIcon=").append(categoryIcon);
		buffer.append(",kpiPath=").append(kpiPath);
		buffer.append(",dimensions=").append(dimensionList);				
		buffer.append(",transactionPath=").append(transactionPath);
		buffer.append(",virtualTransactionParameter=").append(virtualTagTransactionParameters);
		buffer.append(",mappingType=").append(mappingType);
		buffer.append(",expression=").append(virtualExpression);
		buffer.append("]");
		return buffer.toString();
	}

	public long getTagGroupId() {
		return tagGroupId;
	}

	public void setTagGroupId(long tagGroupId) {
		this.tagGroupId = tagGroupId;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getTagAlias() {
		return tagAlias;
	}

	public void setTagAlias(String tagAlias) {
		this.tagAlias = tagAlias;
	}

	public String getLockedBy() {
		return lockedBy;
	}

	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	@Override
	public boolean equals(Object obj) {
		Tag otherTag = null;
		// Null or a non-Tag is never equal.
		if(!(obj instanceof Tag))
			return false;
		else
			otherTag = (Tag)obj;

		// Two tags are equal only when every field printed by toString matches, including the
		// string forms of the nested lists. Fields that toString leaves out play no part:
		// categoryId, isCategorySynchronized, tagIdExpression, tagProps and translateMap.
		if(this.toString().equals(otherTag.toString()))
			return true;
		else
			return false;

	}

	public List<CatalogObjectProperty> getTagProps() {
		
		// Builds the name map from tagProps if it has not been built yet, then returns the list.
		// When tagProps is null, the map stays null and null is returned.
		if(tagPropMap == null){
			populateTagPropMap();
		}
		return tagProps;
	}

    public void setTagProps(List<CatalogObjectProperty> tagProps) {
        this.tagProps = tagProps;
        // Rebuilding here keeps getTagProp in step with the list just stored.
        populateTagPropMap();
    }

    public CatalogObjectProperty getTagProp(String propName){
         if(tagPropMap != null)	{
          	// The lookup is exact-case, unlike PropertySet.getProperty. It does not build the map
          	// itself, so it returns null until setTagProps or getTagProps has run with a non-null
          	// list.
          	return tagPropMap.get(propName);
        }else{
          return null;
        }
    }
    
    private void populateTagPropMap(){
		if(tagProps != null)
		{
			// A new map replaces any earlier one, so properties no longer in the list drop out.
			// When two properties share a name, the later one in the list wins.
			tagPropMap = new HashMap<String, CatalogObjectProperty>();
			Iterator<CatalogObjectProperty> iterator = tagProps.iterator();
			while(iterator.hasNext())
			{
				CatalogObjectProperty tagProp = iterator.next();
				tagPropMap.put(tagProp.getName(), tagProp);
			}
		}
	}
	
	public Map<String, String> getTranslateMap() {
		return translateMap;
	}

	public void setTranslateMap(Map<String, String> translateMap) {
		this.translateMap = translateMap;
	}

	public List<CatalogObjectPropertySet> getStandardPropSetList() {
		return standardPropSetList;
	}
	public void setStandardPropSetList(
			List<CatalogObjectPropertySet> standardPropSetList) {
		this.standardPropSetList = standardPropSetList;
	}
	public List<CatalogObjectProperty> getCustomPropertiesList() {
		return customPropertiesList;
	}
	public void setCustomPropertiesList(
			List<CatalogObjectProperty> customPropertiesList) {
		this.customPropertiesList = customPropertiesList;
  	}



  	public String getTagOperation() {
		return tagOperation;
	}



	public void setTagOperation(String tagOperation) {
		this.tagOperation = tagOperation;
	}



	public List<TagPropLog> getLogsList() {
		return logsList;
	}



	/**
	 * Accepts only an ArrayList, although the getter returns the field as a List.
	 */
	public void setLogsList(ArrayList<TagPropLog> logsList) {
		this.logsList = logsList;
	}

	public String getServerNameSpace() {
		return serverNameSpace;
	}

	public void setServerNameSpace(String serverNameSpace) {
		this.serverNameSpace = serverNameSpace;
	}
	
	public boolean isCheckBoxEnabled() {
		return checkBoxEnabled;
	}
	
	public void setCheckBoxEnabled(boolean checkBoxEnabled) {
		this.checkBoxEnabled = checkBoxEnabled;
	}	
	
	public ChangeList getChangeListObj() {
		// Lazily creates an empty ChangeList, so this getter never returns null, even after
		// setChangeListObj(null).
		if(changeListObj == null){
			changeListObj = new ChangeList();
		}
		return changeListObj;
	}
	
	public void setChangeListObj(ChangeList changeListObj) {
		this.changeListObj = changeListObj;
	}
	
	public boolean isInactive() {
		return isInactive;
	}
	public void setInactive(boolean isInactive) {		
		this.isInactive = isInactive;		
	}
	
	/**
	 * Method name	:	getStatus<br>
	 * Description	:	Gets the status of the object according to the current user and last change list status<br>
	 * Arguments	:	String The current user doing some action<br>
	 * Return type	:	ETCObjectStatus numeric value of the status<br>
	 */
	public int getStatus(String user) {
		
		String changeListStatus = null;
		
		// A non-empty lockedBy that differs from user outranks every other rule. A null or empty
		// lockedBy, or one equal to user, goes on to the change list checks.
		if(!StringUtil.isNullOrEmpty(lockedBy) && !lockedBy.equals(user)) {//Locked by another user
			return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();			
		}
		else {//free or locked by same user 
			// getChangeListObj first makes sure the field is set, which is why the next line can
			// read changeListObj directly. An id of -1 falls to the OPEN result at the end of this
			// branch.
			if(getChangeListObj().getChangeListId() != -1) {//is in a change list
				changeListStatus = changeListObj.getStatus();		
				String operation = getTagOperation();
				// Waiting for approval locks the tag for approval whatever the pending operation
				// is.
				if(changeListStatus.equals("WAITING FOR APPROVAL")) {
					return ETCObjectStatus.LOCKED_FOR_APPROVAL.getNumericalValue();
				}
				// A tag in a change list with no pending operation reports OPEN.
				if(operation == null) {
					return ETCObjectStatus.OPEN.getNumericalValue();
				}
				else {
					// Each operation maps change list statuses the same way except for the OPEN
					// case. OPEN gives MARKED_FOR_CREATE, MARKED_FOR_EDIT or MARKED_FOR_DELETE.
					// CLOSED and CHANGES APPLIED give OPEN, and APPROVED and REJECTED give
					// LOCKED_FOR_EDITING. Example: lockedBy "u1", user "u1" and change list id 7
					// with status "OPEN" and the EDIT operation yields MARKED_FOR_EDIT.
					if(operation.equals(ETCOperations.NEW.getValue())) {
						if(changeListStatus.equals("OPEN")) {
	                        return ETCObjectStatus.MARKED_FOR_CREATE.getNumericalValue();
                        }
                        else if(changeListStatus.equals("CLOSED")) {
	                        return ETCObjectStatus.OPEN.getNumericalValue();	
                        }		
						else if(changeListStatus.equals("WAITING FOR APPROVAL")) {
							return ETCObjectStatus.LOCKED_FOR_APPROVAL.getNumericalValue();
                        }
						else if(changeListStatus.equals("APPROVED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();
                        }
						else if(changeListStatus.equals("REJECTED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();	
	                    }	
						else if(changeListStatus.equals("CHANGES APPLIED")) {
							return ETCObjectStatus.OPEN.getNumericalValue();
	                    }							
                    }
					else if(operation.equals(ETCOperations.EDIT.getValue())) {
						if(changeListStatus.equals("OPEN")) {
	                        return ETCObjectStatus.MARKED_FOR_EDIT.getNumericalValue();
                        }
                        else if(changeListStatus.equals("CLOSED")) {
	                        return ETCObjectStatus.OPEN.getNumericalValue();
                        }
						else if(changeListStatus.equals("WAITING FOR APPROVAL")) {
							return ETCObjectStatus.LOCKED_FOR_APPROVAL.getNumericalValue();
                        }
						else if(changeListStatus.equals("APPROVED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();
	                    }
						else if(changeListStatus.equals("REJECTED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();
	                    }
						else if(changeListStatus.equals("CHANGES APPLIED")) {
							return ETCObjectStatus.OPEN.getNumericalValue();
	                    }		                        
                    }
					else if(operation.equals(ETCOperations.DELETE.getValue())) {
						if(changeListStatus.equals("OPEN")) {
							return ETCObjectStatus.MARKED_FOR_DELETE.getNumericalValue();
                        }
                        else if(changeListStatus.equals("CLOSED")) {
	                        return ETCObjectStatus.OPEN.getNumericalValue();	
                        }
						else if(changeListStatus.equals("WAITING FOR APPROVAL")) {
							return ETCObjectStatus.LOCKED_FOR_APPROVAL.getNumericalValue();
						}
						else if(changeListStatus.equals("APPROVED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();	
						}
						else if(changeListStatus.equals("REJECTED")) {
							return ETCObjectStatus.LOCKED_FOR_EDITING.getNumericalValue();	
	                    }
						else if(changeListStatus.equals("CHANGES APPLIED")) {
							return ETCObjectStatus.OPEN.getNumericalValue();
	                    }			                        
                    }
				}			
			}
			else {
				return ETCObjectStatus.OPEN.getNumericalValue();
			}
		}
		// Reached only when the change list status or the operation matches none of the cases
		// above; the value stored through setStatus is then returned.
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}	
	public String getPreviousDesc() {
		return previousDesc;
	}
	public void setPreviousDesc(String previousDesc) {
		this.previousDesc = previousDesc;
	}
	
	public boolean isCategorySynchronized() {
		return isCategorySynchronized;
	}
	
	public void setCategorySynchronized(boolean isCategorySynchronized) {
		this.isCategorySynchronized = isCategorySynchronized;
	}
	
	public long getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public String getCategoryIcon() {
		return categoryIcon;
	}
	
	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}
	
    /**
     * Orders tags by name using the default locale's collator
     */
    public static Comparator<Tag> TAG_NAME_COMPARATOR
    = new Comparator<Tag>() {

      @Override
      public int compare(Tag tag, Tag nextTag) {

        // A null on either side gives -1 regardless of argument order.
        if (tag == null || nextTag == null) {
          return -1;
        }

        //ascending order
        String name1 = tag.getName();
        String name2 = nextTag.getName();

        // Uses the same collation as PropertySet's name comparator: a new default-locale collator
        // per call at tertiary strength. So "alpha" sorts before "Beta", and "alpha" versus
        // "Alpha" is not zero.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.TERTIARY);

        return collator.compare(name1, name2);

      }
    };
	
	public String getKpiPath() {
		return kpiPath;
	}
	
	public void setKpiPath(String kpiPath) {
		this.kpiPath = kpiPath;
	}
	
	/**
	 * Exposes dimensionList under KPI-named accessors; it starts as an empty list.
	 */
	public List<ETCKpiDimension> getKpiDimensions() {
		return dimensionList;
	}
	
	public void setKpiDimensions(List<ETCKpiDimension> dimensionList) {
		this.dimensionList = dimensionList;
	}
	
	public void setVirtualExpression(String virtualExpression){
		this.virtualExpression = virtualExpression;
	}

	public String getVirtualExpression(){
		return this.virtualExpression ;
	}

	/**
	 * @return the mappingType
	 */
	@Override
	public short getMappingType() {
		// Overrides the superclass accessor so the value lives in this class's own field, which
		// starts at 0.
		return mappingType;
	}

	/**
	 * @param mappingType the mappingType to set
	 */
	@Override
	public void setMappingType(short mappingType) {
		this.mappingType = mappingType;
	}
	
	public void setTagIdExpression(String tagIdExpression){
		this.tagIdExpression = tagIdExpression;
	}

	public String getTagIdExpression(){
		return this.tagIdExpression ;
	}	

	/**
	 * @return the transactionPath
	 */
	public String getTransactionPath() {
		return transactionPath;
	}

	/**
	 * @param transactionPath the transactionPath to set
	 */
	public void setTransactionPath(String transactionPath) {
		this.transactionPath = transactionPath;
	}

	/**
	 * @return the virtualTagTransactionParameters
	 */
	public List<VirtualTagTransactionParameter> getVirtualTagTransactionParameters() {
		return virtualTagTransactionParameters;
	}

	/**
	 * @param virtualTagTransactionParameters the virtualTagTransactionParameters to set
	 */
	public void setVirtualTagTransactionParameters(List<VirtualTagTransactionParameter> virtualTagTransactionParameters) {
		this.virtualTagTransactionParameters = virtualTagTransactionParameters;
	}
}
