package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.GroupSearchFilter;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ETCLiveDAO {
	private static Logger LOG = new Logger(ETCLiveDAO.class);
	
	/**
	 * Builds one SQL search over active tag groups from the filter and returns the matching groups
	 * ordered by ID. The filter is changed in place: "*" wildcards become "%" and dates in year
	 * 2000 are cleared, so a caller reusing the filter sees the rewritten values.
	 */
	public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter p_rFilter, boolean bAuthCheckReq) throws SQLException, ETCValidationException
	{
		ArrayList<TagGroup> vGroups = new ArrayList<TagGroup>();
		StringBuffer sSQL = new StringBuffer();
		List<Long> oPropertySetIds = null;
		List<String> oStaticPropNames = null, oStaticPropValues = null;
    	List<Property> oStaticPropNamesAndValues = null;
		boolean bUseAnd =false;
		//A date in the year 2000 (year 100 since 1900) is treated as not set
		if (p_rFilter.getLastChangedSince() != null && p_rFilter.getLastChangedSince().getYear()==100)
			p_rFilter.setLastChangedSince(null);
		if (p_rFilter.getCreatedSince() != null && p_rFilter.getCreatedSince().getYear()==100)
			p_rFilter.setCreatedSince(null);
		if (p_rFilter.getAppliedOn() != null && p_rFilter.getAppliedOn().getYear() == 100)
			p_rFilter.setAppliedOn(null);
		if (p_rFilter.getApprovedOn() != null && p_rFilter.getApprovedOn().getYear() == 100)
			p_rFilter.setApprovedOn(null);
		
		
		sSQL.append("SELECT DISTINCT TAGGROUP.ID, TAGGROUP.PARENTID, TAGGROUP.NAME, TAGGROUP.DESCRIPTION, TAGGROUP.NAMESPACE, TAGGROUP.CATEGORYID, ");
		sSQL.append("TAGGROUP.SRCHKEYWORDS, TAGGROUP.APPROVEDON, TAGGROUP.APPROVEDBY, TAGGROUP.APPLIEDON, TAGGROUP.APPLIEDBY, TAGGROUP.MAPPINGTYPE ");
	    sSQL.append(" FROM  XMII_TAGGROUP_ACT TAGGROUP");
	    boolean bUseBaseTable = false;
	    //Check if we need to join to the tag group uppercase table
 		//The category level is not checked here since its column has no uppercase equivalent.
		if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getNamespace())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getDescription())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy())
				|| !StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()))
	    {
			// The uppercase table is joined only when a text filter needs one of its *UP columns;
			// all bound text is uppercased with Locale.ENGLISH so it matches those columns
			// whatever the default locale is.
			sSQL.append(", XMII_TAGGRP_ACT_ST GROUPUP");
			bUseBaseTable = true;
	    }
	    
		//check if property set table needs a join
	    if(p_rFilter.getPropertySets() != null && p_rFilter.getPropertySets().size() > 0 && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
	    		sSQL.append(", XMII_TG_PSET_ACT GROUPPROPSET");
	    
	    //check if property table needs a join
	    if(p_rFilter.getProperties() != null && p_rFilter.getProperties().size() > 0 && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
    		sSQL.append(", XMII_TG_PROP_ACT GROUPPROP");
	    
	    //Join if needed
	    if(bUseBaseTable) {
	    		sSQL.append(" WHERE TAGGROUP.ID = GROUPUP.ID");
	    		bUseAnd = true;
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getCategoryLevel()) && !p_rFilter.getCategoryLevel().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	sSQL.append(" TAGGROUP.CATEGORYID = ?");
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName()) && !p_rFilter.getGroupName().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	// A name that still holds a "%" after the rewrite is matched with LIKE, otherwise with
	    	// equality, so "PUMP*" becomes "PUMP%" and matches by prefix.
	    	p_rFilter.setGroupName(p_rFilter.getGroupName().replace("*", "%"));
	    	if(p_rFilter.getGroupName().contains("%"))
	    		sSQL.append(" GROUPUP.NAMEUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.NAMEUP = ?");
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getNamespace()) && !p_rFilter.getNamespace().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	p_rFilter.setNamespace(p_rFilter.getNamespace().replace("*", "%"));
	    	if(p_rFilter.getNamespace().contains("%"))
	    		sSQL.append(" GROUPUP.NAMESPACEUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.NAMESPACEUP = ?");
	    }
	    
		if(!StringUtil.isNullOrEmpty(p_rFilter.getDescription()) && !p_rFilter.getDescription().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	p_rFilter.setDescription(p_rFilter.getDescription().replace("*", "%"));
	    	//Match either the localized text of the description key or the description itself
	    	if(p_rFilter.getDescription().contains("%"))
	    		sSQL.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR GROUPUP.DESCRIPTIONUP LIKE ?)");
	    	else
	    		sSQL.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or GROUPUP.DESCRIPTIONUP = ?)");
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword()) && !p_rFilter.getSearchKeyword().equals("*"))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	p_rFilter.setSearchKeyword(p_rFilter.getSearchKeyword().replace("*", "%"));
	    	// The keyword is always wrapped in "%" on both sides, so "valve" matches as "%VALVE%"
	    	// anywhere in the keywords column.
	    	if(p_rFilter.getSearchKeyword().startsWith("%"));
	    	else
	    		p_rFilter.setSearchKeyword("%" + p_rFilter.getSearchKeyword());
	    	if(p_rFilter.getSearchKeyword().endsWith("%"));
	    	else
	    		p_rFilter.setSearchKeyword(p_rFilter.getSearchKeyword() + "%");

	    	sSQL.append(" GROUPUP.SRCHKEYWORDSUP LIKE ?");
	    }
	    
	    if(p_rFilter.getLastChangedSince() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	sSQL.append(" TAGGROUP.MODIFIED >= ?");
	    }
	    
	    if(p_rFilter.getCreatedSince() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	sSQL.append(" TAGGROUP.CREATED >= ?");
	    }
	    
	    if(p_rFilter.getApprovedOn() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	sSQL.append(" TAGGROUP.APPROVEDON >= ?");
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy()))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	p_rFilter.setApprovedBy(p_rFilter.getApprovedBy().replace("*", "%"));
	    	if(p_rFilter.getApprovedBy().contains("%"))
	    		sSQL.append(" GROUPUP.APPROVEDBYUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.APPROVEDBYUP = ?");
	    }
	    
	    if(p_rFilter.getAppliedOn() != null)
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	sSQL.append(" TAGGROUP.APPLIEDON >= ?");
	    }
	    
	    if(!StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	p_rFilter.setAppliedBy(p_rFilter.getAppliedBy().replace("*", "%"));
	    	if(p_rFilter.getAppliedBy().contains("%"))
	    		sSQL.append(" GROUPUP.APPLIEDBYUP LIKE ?");
	    	else
	    		sSQL.append(" GROUPUP.APPLIEDBYUP = ?");
	    }
	    	    
	    if(p_rFilter.getPropertySets() != null && !p_rFilter.getPropertySets().isEmpty() && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
	    {
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	
	    	bUseAnd = true;
	    	
	    	oPropertySetIds = new ArrayList<Long>();
	    	
	    	sSQL.append(" TAGGROUP.ID = GROUPPROPSET.TAGGROUPID AND GROUPPROPSET.PROPERTYSETID IN (");
	    	// Each property set name is resolved to its ID now, while the SQL is still being
	    	// built; the IDs are kept in the same order as the "?" placeholders for binding later.
	    	for(int iCount = 0; iCount < p_rFilter.getPropertySets().size(); iCount++)
	    	{	    		
	    		oPropertySetIds.add(PropertySetManager.getPropertySetId(p_rFilter.getPropertySets().get(iCount)));
	    		sSQL.append("?");
	    		if(iCount != p_rFilter.getPropertySets().size() - 1)
		    			sSQL.append(", ");
	    	}
	    	sSQL.append(")");
	    }

	    //Each property filter is a name ("name"), a value in brackets ("[value]") or both ("name=[value]").
	    //A "*" acts as wildcard.
	    if(p_rFilter.getProperties() != null && !p_rFilter.getProperties().isEmpty() && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
	    {        	
        	String sProperty = null;
        	
        	oStaticPropNames = new ArrayList<String>();
        	oStaticPropValues = new ArrayList<String>();
        	oStaticPropNamesAndValues = new ArrayList<Property>();
        	
        	if(bUseAnd)
        		sSQL.append(" AND");
        	else
        		sSQL.append(" WHERE");
        	bUseAnd = true;
        	
        	Iterator<String> itrForProp = p_rFilter.getProperties().iterator();
        	boolean bPropNamePassedIn = false;
        	Property propObj = null;
        	
        	String sPropertyName=null;
        	String sPropertyValue=null;
        	
        	while (itrForProp.hasNext()) {
        		sProperty = itrForProp.next();
        		
        		// verify if property name is provided
        		if (sProperty.startsWith("["))
        			bPropNamePassedIn = false;
        		else 
        			bPropNamePassedIn = true;
        		
        		// Split on "=[" into property name and value
        		List<String> oSplitList = new ArrayList<String>(Arrays.asList(sProperty.split("\\s*=\\s*\\[")));
        		// Property name only, example "use*"
        		// Property value only, example "[*]"
        		// Property name and value, example "use*=[*val]"
        		if (oSplitList.size()==1) {
        			// Property name cannot be null or empty if name is provided.
        			if (bPropNamePassedIn) {
    					sPropertyName = oSplitList.get(0);
        				if (StringUtil.isNullOrEmpty(sPropertyName))
        					oSplitList.remove(0);
        				
        			} else {
    					sPropertyValue = oSplitList.get(0);
        				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    			sPropertyValue = sPropertyValue.substring(1,sPropertyValue.length()-1);
        				if (StringUtil.isNullOrEmpty(sPropertyValue))
        					oSplitList.remove(0);
        			}
        		}
        		else if (oSplitList.size()==2) {
    				sPropertyName = oSplitList.get(0);
    				sPropertyValue = oSplitList.get(1);
    				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    					sPropertyValue = sPropertyValue.substring(0,sPropertyValue.length()-1);
    				// Drop empty parts; keep whichever of name and value is left
    				if (StringUtil.isNullOrEmpty(sPropertyName) && StringUtil.isNullOrEmpty(sPropertyValue))
    					oSplitList.clear();
    				else if (StringUtil.isNullOrEmpty(sPropertyName)) {
    					oSplitList.remove(0);
    					bPropNamePassedIn = false;
    				}
    				else if (StringUtil.isNullOrEmpty(sPropertyValue)) {
    					oSplitList.remove(1);
    					bPropNamePassedIn = true;
    				}
        		}
        		
        		// The list can be empty here if all parts were empty.
        		if (oSplitList.size() == 1) {
        			if(bPropNamePassedIn) {
    					sPropertyName = oSplitList.get(0);
    					// A "*" in a name becomes "%" only when the name does not start with "*".
    					// A leading "*" stays a literal character in the LIKE pattern.
    					if (sPropertyName.contains("*") && !sPropertyName.startsWith("*"))
    						oStaticPropNames.add(sPropertyName.replace("*", "%"));
    					else
    						oStaticPropNames.add(sPropertyName);
        			}else {
    					sPropertyValue = oSplitList.get(0);
    					if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    			sPropertyValue = sPropertyValue.substring(1,sPropertyValue.length()-1);
    					// A value given alone that is empty or null is not trimmed here, and
    					// contains() is then called on it.
    					if (sPropertyValue.contains("*"))
        		    		oStaticPropValues.add(sPropertyValue.replace("*", "%"));
        		    	else 
        		    		oStaticPropValues.add(sPropertyValue);
        			}	
        		}
        		else if (oSplitList.size() == 2) {
        			// A name and value pair becomes one Property, so both conditions apply to the
        			// same property row and not to two different rows.
        			propObj = new Property();
    		    	sPropertyName = oSplitList.get(0);
    				sPropertyValue = oSplitList.get(1);
    				if (!StringUtil.isNullOrEmpty(sPropertyValue))
    		    		sPropertyValue = sPropertyValue.substring(0,sPropertyValue.length()-1);
    		    	if (sPropertyName.contains("*") && !sPropertyName.startsWith("*"))
    		    		propObj.setName(sPropertyName.replace("*", "%"));
    		    	else
    		    		propObj.setName(sPropertyName);
    		    	if (sPropertyValue.contains("*"))
    		    		propObj.setValue(sPropertyValue.replace("*", "%"));
    		    	else
    		    		propObj.setValue(sPropertyValue);
    		    	oStaticPropNamesAndValues.add(propObj);
        		}
            }
        	
        	// Every kind of property search gets its own alias of XMII_TG_PROP_ACT inside one
        	// subselect. Names come first, then values, then pairs, and the binding below follows
        	// the same order.
        	if(oStaticPropNames.size() > 0 || oStaticPropValues.size() > 0 || oStaticPropNamesAndValues.size() > 0)
            {
            	sSQL.append(" GROUPPROP.TAGGROUPID IN (");
            	
            	int iTableCount = 0;
            	String sAlias = "alias_", sNewAlias = null;
            	StringBuffer sTablesPart = new StringBuffer();
            	StringBuffer sWherePart = new StringBuffer(" WHERE ");
            	List<String> oAliasesFormed = new ArrayList<String>();
            	
            	//For each property name search
            	for(int iCount = 0; iCount < oStaticPropNames.size(); iCount++)
                {
            		// The alias counter runs across all three loops, so the aliases stay unique,
            		// e.g. alias_0 and alias_1 for names and alias_2 for a value.
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);
            		
            		if(iCount == 0)
            			sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");
                	
	            	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
	            	sWherePart.append(sNewAlias).append(".PROPERTYNAMEUP LIKE ?");
                    if (iCount < oStaticPropNames.size() - 1)
                    	{
                    		sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                    	}
                }
            	
            	//For each property value search
            	for(int iCount = 0; iCount < oStaticPropValues.size(); iCount++)
                {
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);
            		
            		if(iCount == 0)
            		{
            			// The separator is placed in front of the first value only when names
            			// already wrote entries; otherwise this alias opens the SELECT.
            			if(oStaticPropNames.size() > 0)
            			{
            				sWherePart.append(" AND ");
                    		sTablesPart.append(",");
            			}
            			else
            				sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");
            		}
                	
	            	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
	            	sWherePart.append(sNewAlias).append(".PROPSTRINGVALUEUP LIKE ?");
                    if (iCount < oStaticPropValues.size() - 1)
                    	{
                    		sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                    	}
                }
            	
            	//For each name and value pair search
            	for(int iCount = 0; iCount < oStaticPropNamesAndValues.size(); iCount++)
                {         
            		sNewAlias = sAlias + iTableCount++;
            		oAliasesFormed.add(sNewAlias);
            		
                	if(iCount == 0)
                	{
                		if(oStaticPropNames.size() > 0 || oStaticPropValues.size() > 0)
                		{
                			sWherePart.append(" AND ");
                    		sTablesPart.append(",");
                		}
                		else
                			sSQL.append("SELECT ").append(sNewAlias).append(".TAGGROUPID FROM ");
                	}
                	
                	sTablesPart.append(" XMII_TG_PROP_ACT ").append(sNewAlias);
                	sWherePart.append(sNewAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(sNewAlias).append(".PROPSTRINGVALUEUP LIKE ?");
                    if (iCount < oStaticPropNamesAndValues.size() - 1)
                    {
                    	sWherePart.append(" AND ");
                    	sTablesPart.append(",");
                    }
                }
            	
            	if(oAliasesFormed.size() > 0)
            	{
            		// The aliases are chained by equal TAGGROUPID values, so a group matches only
            		// when it has a property for every name, value and pair given. For three
            		// aliases this appends "alias_0.TAGGROUPID=alias_1.TAGGROUPID AND
            		// alias_1.TAGGROUPID=alias_2.TAGGROUPID".
            		for (int iCount = 0; iCount < oAliasesFormed.size(); iCount++)
            		{
            			//join each alias to the previous one
            			if(iCount > 0)
            				sWherePart.append(oAliasesFormed.get(iCount - 1)).append(".TAGGROUPID=").append(oAliasesFormed.get(iCount)).append(".TAGGROUPID");
            			if(iCount < oAliasesFormed.size() - 1)
            				sWherePart.append(" AND ");
            		}
            	}
            	
            	sSQL.append(sTablesPart).append(sWherePart).append(")");
            }
        	
        	// This join is appended even when no property filter survived parsing. In that case
        	// the text goes straight after an " AND" or " WHERE" that has no condition.
        	sSQL.append(" AND GROUPPROP.TAGGROUPID = TAGGROUP.ID");
	    }
	    
	    if(bAuthCheckReq)
	    {
	    	// Get cached user object.
	    	User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
	    	
	    	// check group permissions 
	    	if(bUseAnd)
	    		sSQL.append(" AND");
	    	else
	    		sSQL.append(" WHERE");
	    	// Only groups with a read permission row are returned; when the user has groups, the
	    	// row must also belong to one of them. The group list is put into the SQL text
	    	// directly and is not bound as a parameter.
	    	sSQL.append(" EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y' ");
	    	String strGroupAscStr = user.getGroupsAsStr();
			// if user belongs to atleast one group
			if(!StringUtil.isNullOrEmpty(strGroupAscStr))
				sSQL.append(" AND USERGROUP IN (").append(strGroupAscStr).append(")");
			sSQL.append(")");
	    }
	    
	    sSQL.append(" ORDER BY ID");
	    
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    // Placeholders are bound in exactly the order the WHERE clause appended them, so every
	    // condition added above needs a matching bind here at the same position, or every later
	    // parameter shifts by one.
	    int paramIndex = 1;
	    try
	    {
	    	conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement(sSQL.toString());
			
			if(!StringUtil.isNullOrEmpty(p_rFilter.getCategoryLevel()) && !p_rFilter.getCategoryLevel().equals("*"))
		    {
		    	long lCategoryId = CategoryManager.getCategoryId(p_rFilter.getCategoryLevel());
		    	pstmt.setLong(paramIndex++,lCategoryId);
		    }
			
			if(!StringUtil.isNullOrEmpty(p_rFilter.getGroupName()) && !p_rFilter.getGroupName().equals("*"))
			{			
				pstmt.setString(paramIndex++, p_rFilter.getGroupName().toUpperCase(Locale.ENGLISH));
			}

		    if(!StringUtil.isNullOrEmpty(p_rFilter.getNamespace()) && !p_rFilter.getNamespace().equals("*"))
			{			
				pstmt.setString(paramIndex++, p_rFilter.getNamespace().toUpperCase(Locale.ENGLISH));
			}
		    
		    if (!StringUtil.isNullOrEmpty(p_rFilter.getDescription()) && !p_rFilter.getDescription().equals("*"))
			{		    	
		    	// locale of the localized text, then the description for both comparisons
		    	pstmt.setString(paramIndex++, p_rFilter.getUserLocale());
			    // The description is bound twice because the clause compares it against the
			    // localized text and against the stored description column.
			    pstmt.setString(paramIndex++, p_rFilter.getDescription().toUpperCase(Locale.ENGLISH));
			    pstmt.setString(paramIndex++, p_rFilter.getDescription().toUpperCase(Locale.ENGLISH));
			}

		    if(!StringUtil.isNullOrEmpty(p_rFilter.getSearchKeyword()) && !p_rFilter.getSearchKeyword().equals("*"))		
		    {			
		    	pstmt.setString(paramIndex++, p_rFilter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
		    }

		    if(p_rFilter.getLastChangedSince() != null)		
		    {			
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getLastChangedSince());
		    }
			
		    if(p_rFilter.getCreatedSince() != null)		
		    {			
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getCreatedSince());
		    }
			    
		    if(p_rFilter.getApprovedOn() != null)
		    {
		    	pstmt.setTimestamp(paramIndex++, p_rFilter.getApprovedOn());
		    }
	    	
	    	// ApprovedBy and AppliedBy add a clause for any non-empty value, even "*" (which
	    	// becomes "%" first), while binding here skips a value equal to "*". A name of exactly
	    	// "*" was already rewritten to "%", so the two checks agree only because of that
	    	// rewrite.
	    	if(!StringUtil.isNullOrEmpty(p_rFilter.getApprovedBy()) && !p_rFilter.getApprovedBy().equals("*"))
	    		pstmt.setString(paramIndex++, p_rFilter.getApprovedBy().toUpperCase(Locale.ENGLISH));
	    	
	    	if(p_rFilter.getAppliedOn() != null)
	    	{
	    		pstmt.setTimestamp(paramIndex++, p_rFilter.getAppliedOn());
	    	}
	    	
	    	if(!StringUtil.isNullOrEmpty(p_rFilter.getAppliedBy()) && !p_rFilter.getAppliedBy().equals("*"))
	    	{
	    		pstmt.setString(paramIndex++, p_rFilter.getAppliedBy().toUpperCase(Locale.ENGLISH));
	    	}
		    
	    	if(p_rFilter.getPropertySets() != null && !p_rFilter.getPropertySets().isEmpty() && !StringUtil.isEmpty(p_rFilter.getPropertySets().get(0)))
		    {
			    	if(oPropertySetIds != null && oPropertySetIds.size() > 0)
			    	{
			    		for(long lSetId : oPropertySetIds)
			    		{
			    			pstmt.setLong(paramIndex++, lSetId);
			    		}
			    	}
		    }
			    
			if(p_rFilter.getProperties() != null && !p_rFilter.getProperties().isEmpty() && !StringUtil.isEmpty(p_rFilter.getProperties().get(0)))
			{
				if(oStaticPropNames != null && oStaticPropNames.size() > 0)
		    	{
					for(String sPropName : oStaticPropNames)
					{
						pstmt.setString(paramIndex++, sPropName.toUpperCase(Locale.ENGLISH));
					}
		    	}
				
				if(oStaticPropValues != null && oStaticPropValues.size() > 0)
		    	{
					for(String sPropName : oStaticPropValues)
					{
						pstmt.setString(paramIndex++, sPropName.toUpperCase(Locale.ENGLISH));
					}
		    	}
				
				if(oStaticPropNamesAndValues != null && oStaticPropNamesAndValues.size() > 0)
		    	{
					for(Property propObj : oStaticPropNamesAndValues)
					{
						pstmt.setString(paramIndex++, propObj.getName().toUpperCase(Locale.ENGLISH));
						pstmt.setString(paramIndex++, propObj.getValue().toString().toUpperCase(Locale.ENGLISH));
					}
		    	}
			}
			
			rs = pstmt.executeQuery();
	    	
	    	while(rs.next())
	    	{	    		
	    		TagGroup oGroup = populateGroup(rs);
	    		vGroups.add(oGroup);
	    	}
	    }
	    catch(ServiceLocatorException se)
	    {
	    	LOG.error("Unable to connect to datasource, ", se);
	    	throw new SQLException("Unable to connect to datasource, " + se.getLocalizedMessage());
	    }
	    catch(SQLException e)
	    {
	    	LOG.error("SQLException occurred in searchTagGroups, ", e);
	    	throw e;
	    }
	    finally
	    {
	    	// The connection, statement and result set are closed on every path, including when
	    	// parameter binding or the query fails.
	    	XMIIDataSource.close(conn, pstmt, rs);
	    }
		
		return vGroups;
	}
}
