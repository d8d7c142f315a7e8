package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ETCDAO {
	private static Logger LOG = new Logger(ETCDAO.class);
	
	
	
	
	/**
	 * This method is used to search the tags based on the search criteria.
	 * 
	 * @param filter Search filter provided by the end user.
	 * @param authCheckRequired whether only tags readable by the logged-in user's groups are returned
	 * @return List of Search Results
	 * @throws SQLException
	 */
	public static ArrayList<Tag> searchTags(TagSearchFilter filter ,boolean authCheckRequired)throws SQLException{
		
		//A date in the year 2000 (getYear() == 100) is treated as "not set",
		//so the corresponding date filter is dropped.
		if(filter.getLastChangedSince()!=null){
			// getYear() counts from 1900, so 100 is the year 2000.
			if(filter.getLastChangedSince().getYear()==100){
			filter.setLastChangedSince(null);
			}
		}
        if(filter.getCreatedSince()!=null){
		    if(filter.getCreatedSince().getYear()==100){
			filter.setCreatedSince(null);
		    }
        }
		StringBuffer sqlQuery = new StringBuffer();
		List<Long> propertySetIds 					= null;
		List<String> propNames 						= null;
		List<String> propValues 					= null;
		List<Property> propNamesAndValues 			= null;
		boolean useAnd = false;
		//add tag table
		sqlQuery.append("SELECT DISTINCT TAG.ID, TAG.TAGGROUPID, TAG.NAME, TAG.DESCRIPTION, TAG.NAMESPACE, TAG.LOCKEDBY, TAG.SERVERNAME, TAG.TAGALIAS, ");
		sqlQuery.append("TAG.SERVERNAMESPACE, TAG.SRCHKEYWORDS, TAG.CREATED, TAG.CREATEDBY, TAG.MODIFIED, TAG.MODIFIEDBY, ");
		sqlQuery.append("TAG.TAGOPERATION, TAG.CHANGELISTID, TAG.ISINACTIVE, TAG.CATEGORYID, TAG.ISCATEGORYSYNC, TAG.MAPPINGTYPE, TAG.FULL_KPI_PATH,TAG.TRX_PATH FROM XMII_TAG TAG");
		//following parameters can be searched case insensitively
		boolean useTagUPTable = false;
		// The case-insensitive copy table is joined only when a string criterion is present, since
		// all upper-cased comparisons read from it.
		if((!StringUtil.isNullOrEmpty(filter.getTagName())) || (!StringUtil.isNullOrEmpty(filter.getNamespace()))
				||(!StringUtil.isNullOrEmpty(filter.getDescription())) || (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()))
				||(!StringUtil.isNullOrEmpty(filter.getKpiObject()))){
			sqlQuery.append(", XMII_TAG_ST TAGUP");
			/*If user does not want to search string attributes case insensitively
			 * then this flag would be false and no unnecessary join will be made with 
			 * XMII_TAG_ST
			 */
			useTagUPTable = true;
		}
		
		// add Property Set table
		if(filter.getPropertySets() != null && filter.getPropertySets().size() > 0 && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
			sqlQuery.append(", XMII_TAG_PROPSET TAGPROPSET");
		}
		
		// add Tag Property
		if(filter.getProperties() != null && filter.getProperties().size() > 0 && !StringUtil.isEmpty(filter.getProperties().get(0))){
			sqlQuery.append(", XMII_TAGPROP TAGPROP");
		}

		//Check for authorization
		if(authCheckRequired){
			// READPERM and USERGROUP come from the authorization table; when the user has no
			// groups, only the READPERM condition restricts the rows.
			sqlQuery.append(", XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y'") ;
			User user =	UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			String grpsAsStr = user.getGroupsAsStr();
			if(!StringUtil.isNullOrEmpty(grpsAsStr)){
				// The group list is inserted into the SQL text directly, not bound, so it consumes
				// no parameter index.
				sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
			}
			useAnd =true;			
		}
		// useAnd tracks whether a WHERE has been written, so each later condition starts with
		// WHERE the first time and AND after that.
		if(useTagUPTable){
			if (useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.ID = TAGUP.ID");
		}
		//tag name
		if(!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			// The filter is rewritten in place so the binding pass later sees the same '%' form;
			// "ab*" becomes "ab%" and selects LIKE, while a name without wildcards uses equality.
			filter.setTagName(filter.getTagName().replace("*", "%"));
			if(filter.getTagName().contains("%")){
				sqlQuery.append(" TAGUP.NAMEUP LIKE ?");
			}else{
				sqlQuery.append(" TAGUP.NAMEUP = ?");
			}
		}
		
		//tag namespace
		if(!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setNamespace(filter.getNamespace().replace("*", "%"));
			if(filter.getNamespace().contains("%")){
				sqlQuery.append(" TAGUP.NAMESPACEUP LIKE ?");
			}else{
				sqlQuery.append(" TAGUP.NAMESPACEUP = ?");
			}
		}

		
		//tag description
		if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
			if (useAnd) {
				sqlQuery.append(" AND");
			} else {
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setDescription(filter.getDescription().replace("*", "%"));
			if (filter.getDescription().contains("%")) {
				// The description can match either a localization key whose text in the user's
				// locale matches, or the stored description itself; this clause therefore binds
				// three parameters, the locale first.
				sqlQuery.append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR TAGUP.DESCRIPTIONUP LIKE ?)");
	            } else {
				sqlQuery.append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or TAGUP.DESCRIPTIONUP = ?)");
	            }
	       }
	       
		
		
		//keyword string
		if(!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
			// Keyword search always matches anywhere in the keyword string: "pump" becomes
			// "%pump%" and "*pump" becomes "%pump%".
			if((!filter.getSearchKeyword().startsWith("%"))){
				filter.setSearchKeyword("%"+filter.getSearchKeyword());
			}
			if((!filter.getSearchKeyword().endsWith("%"))){
				filter.setSearchKeyword(filter.getSearchKeyword()+"%");				
			} 
			sqlQuery.append(" TAGUP.SRCHKEYWORDSUP LIKE ?");

		}

		
		//full kpi path
		if(!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}			
			useAnd = true;
			filter.setKpiObject(filter.getKpiObject().replace("*", "%"));
			sqlQuery.append(" TAGUP.FULL_KPI_PATH LIKE ?");
		}

		
		
		//created date
		if(filter.getCreatedSince()!=null){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CREATED >= ?");
		}
		
		//Last Modified Date
		if(filter.getLastChangedSince()!=null){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.MODIFIED >= ?");
		}
		
		
		//In inActive Tags
		if (filter.isInActiveTags() == true) {
			
				if (useAnd) {
					sqlQuery.append(" AND");
				} else {
					sqlQuery.append(" WHERE");
				}
			useAnd = true;
			sqlQuery.append(" TAG.ISINACTIVE = ?");
		}		
		
		//Filter virtual tags
		if(filter.isIsVirtualTag() == true){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.MAPPINGTYPE = ?");
		}
		
		//within category
		if(!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CATEGORYID = ?");
		}
		
		
		//Property Set name
		if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
			if (useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
		
			propertySetIds = new ArrayList<Long>();
			sqlQuery.append(" TAG.ID = TAGPROPSET.TAGID AND TAGPROPSET.PROPERTYSETID IN (");
			// One placeholder per requested property set; names are resolved to ids now and bound
			// in the same order later.
			for(int i=0; i<filter.getPropertySets().size(); i++){
				propertySetIds.add(PropertySetManager.getPropertySetId(filter.getPropertySets().get(i)));
				sqlQuery.append("?");
				if(i != filter.getPropertySets().size()-1){
					sqlQuery.append(", ");
				}
			}
			sqlQuery.append(")");
		}
		
		//Tag Property Name and Value
		if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
			String property = null;
			propNames = new ArrayList<String>();
			propValues = new ArrayList<String>();
			propNamesAndValues = new ArrayList<Property>();
			if (useAnd) {
				sqlQuery.append(" AND");
			} else {
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			
			Iterator<String> itrForProp = filter.getProperties().iterator();
			boolean isPropNameProvided = false;
			Property propObject = null;
			String propertyName = null;
			String propertyValue = null;
			
			
			while(itrForProp.hasNext()){				
				property = itrForProp.next();
				
				if(property.trim().startsWith("[")){
					isPropNameProvided = false;
				}else{
					isPropNameProvided = true;
				}
				// Splits "name=[value]" on the '=' before '[' with optional spaces around it, so
				// "temp = [5*]" yields "temp" and "5*]"; an entry with no "=[" stays a single
				// element.
				List<String> nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));
				
				if(nameValueList.size()==1){
					if (isPropNameProvided){
						propertyName = nameValueList.get(0);
						if(StringUtil.isNullOrEmpty(propertyName)){
							nameValueList.remove(0);}
						
					} else {
						propertyValue = nameValueList.get(0);
						if (!StringUtil.isNullOrEmpty(propertyValue)) {
							// A single element starting with '[' is a bare value such as "[abc]";
							// both brackets are stripped to get "abc". The entry must be at least
							// two characters, or substring fails.
							propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
						}
						if(StringUtil.isNullOrEmpty(propertyValue)){
							nameValueList.remove(0);}
						
					}
				}else if(nameValueList.size()==2){
				propertyName = nameValueList.get(0);
	    		propertyValue = nameValueList.get(1);
				if (!StringUtil.isNullOrEmpty(propertyValue)) {
					// In the two-part form only the trailing ']' remains, because the split
					// consumed the opening '['.
					propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
				}
				
				// After this block an empty name or empty value drops that half, so the entry
				// falls through to the name-only or value-only handling below; an entry with both
				// empty produces no condition.
				if(StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)){ // ""=[]
					nameValueList.clear();;
				}else{							
					if(StringUtil.isNullOrEmpty(propertyName)){ // ""=[value]
						nameValueList.remove(0);
						isPropNameProvided = false;
					}else {
						if(StringUtil.isNullOrEmpty(propertyValue)){//prop=[""]
							nameValueList.remove(1);
							isPropNameProvided =true;
						}}						
				
				}}
				if(nameValueList.size()==1){
					if (isPropNameProvided){
						propertyName = nameValueList.get(0);

						// A '*' in a property name becomes a LIKE wildcard only when it is not the
						// first character, so "*abc" is matched literally as written.
						if(propertyName.contains("*") && !propertyName.startsWith("*")){
							propNames.add(propertyName.replace("*", "%"));
						}else{
							propNames.add(propertyName);
						}						
					} else {
							propertyValue = nameValueList.get(0);
							if (!StringUtil.isNullOrEmpty(propertyValue)) {
								// The value is stripped of its brackets again here, so the
								// bare-value form relies on the brackets still being present on
								// the list element.
								propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
								}
							if(propertyValue.contains("*")){
								propValues.add(propertyValue.replace("*", "%"));
							}else{
								propValues.add(propertyValue);
							}					
					}
				}else if(nameValueList.size()==2){
	     				propObject = new Property();						
						propertyName = nameValueList.get(0);
		        		propertyValue = nameValueList.get(1);
						if (!StringUtil.isNullOrEmpty(propertyValue)) {
							propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
						}
						if(propertyName.contains("*") && !propertyName.startsWith("*")){
							propObject.setName(propertyName.replace("*", "%"));}						
						else{
							propObject.setName(propertyName);}
						
						if(propertyValue.contains("*")){
							propObject.setValue(propertyValue.replace("*", "%"));}
						else{
							propObject.setValue(propertyValue);}	
						
						propNamesAndValues.add(propObject);
				}
					
			}//end of while
			// Each name, value or name-value pair gets its own XMII_TAGPROP alias in one subquery,
			// and the aliases are chained on TAGID below, so a tag must satisfy every property
			// condition; e.g. one name and one pair give alias_0 and alias_1 joined by
			// alias_0.TAGID=alias_1.TAGID.
			if (propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0) {
				sqlQuery.append(" TAGPROP.TAGID IN (");
				/*generate subquery aliases*/
				int tableIndex = 0;
				String alias = "alias_";
				String tableAlias = null;
				StringBuffer fromPart = new StringBuffer();
				StringBuffer wherePart = new StringBuffer(" WHERE ");
				List<String> aliasList = new ArrayList<String>();
				/*generate XMII_TAGPROP subquery for properties names*/
				for (int i = 0; i < propNames.size(); i++) {
					tableAlias = alias + tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
					if(i<propNames.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*generate XMII_TAGPROP subquery for properties values*/
				for (int i = 0; i < propValues.size(); i++) {
					tableAlias = alias+tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						if(propNames.size()>0){
							wherePart.append(" AND ");
							fromPart.append(",");
						}
						else{
							sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
						}						
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
					if(i<propValues.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*generate XMII_TAGPROP subquery for properties names and values*/
				for (int i = 0; i < propNamesAndValues.size(); i++) {
					tableAlias = alias+tableIndex++;
					aliasList.add(tableAlias);
					if (i == 0) {
						if(propNames.size()>0 || propValues.size()>0){
							wherePart.append(" AND ");
							fromPart.append(",");
						}
						else{
							sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
						}						
					}
					fromPart.append(" XMII_TAGPROP ").append(tableAlias);
					wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
					wherePart.append(" AND ").append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
					if(i<propNamesAndValues.size()-1){
						wherePart.append(" AND ");
						fromPart.append(",");
					}
				}
				/*merge together subqueries*/
				if(aliasList.size()>0){
					// Produces " AND a0.TAGID=a1.TAGID AND a1.TAGID=a2.TAGID" after the per-alias
					// conditions; with a single alias nothing is added.
					for (int i = 0; i < aliasList.size(); i++) {
						if(i>0){
							wherePart.append(aliasList.get(i-1)).append(".TAGID=")
								.append(aliasList.get(i)).append(".TAGID");
						}
						if(i<aliasList.size()-1){
							wherePart.append(" AND ");
						}
					}
				}
				/*put XMII_TAGPROP subqueries in main query*/
				sqlQuery.append(fromPart).append(wherePart).append(")");
			}
			// This join is appended even when no property condition was produced, leaving only
			// "TAGPROP.TAGID = TAG.ID" after the AND/WHERE added above.
			sqlQuery.append(" AND TAGPROP.TAGID = TAG.ID");
		}		

		
		
		//Change List Id
		if(filter.getChangeListId()>0){
			if(useAnd){
				sqlQuery.append(" AND");
			}else{
				sqlQuery.append(" WHERE");
			}
			useAnd = true;
			sqlQuery.append(" TAG.CHANGELISTID = ?");
		}
		//Add Order
		sqlQuery.append(" ORDER BY ID");
		
		Connection connection 			= null;
		PreparedStatement statement 	= null ;		
		ResultSet resultSet = null ;	
		int paramIndex = 1;
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		try {
			connection = XMIIDataSource.getConnection();
			// The SQL text and the parameter binding below are built by two separate passes that
			// must stay in lockstep: each condition appended above binds its values here in the
			// same order and under the same test. Adding, reordering or changing the guard of one
			// clause without the other shifts every later parameter index.
			statement = connection.prepareStatement(sqlQuery.toString());
			if(!StringUtil.isNullOrEmpty(filter.getTagName())&& !filter.getTagName().equals("*")){
				statement.setString(paramIndex++, filter.getTagName().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")){
				statement.setString(paramIndex++, filter.getNamespace().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
				statement.setString(paramIndex++, filter.getUserLocale());
				statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
				statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")){
				statement.setString(paramIndex++, filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
			}
			if(!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")){
				statement.setString(paramIndex++, filter.getKpiObject().toUpperCase(Locale.ENGLISH));	
			}
			if(filter.getCreatedSince()!=null){
				statement.setTimestamp(paramIndex++, filter.getCreatedSince());
			}
			if(filter.getLastChangedSince()!=null){
				statement.setTimestamp(paramIndex++, filter.getLastChangedSince());
			}
			//In active Tags
			if(filter.isInActiveTags() == true){
				// The inactive flag is stored as the text "true".
				statement.setString(paramIndex++,String.valueOf(true));
				}			
			if(filter.isIsVirtualTag()==true){
				// Virtual tags are selected by mapping type 3.
				statement.setShort(paramIndex++,(short)3);
				}
			if(!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")){
				long id = CategoryManager.getCategoryId(filter.getCategory());
				statement.setLong(paramIndex++, id);
			}			
			if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty(filter.getPropertySets().get(0))){
				if(propertySetIds != null && propertySetIds.size() > 0){
					for(Long psId : propertySetIds){
						statement.setLong(paramIndex++, psId);
					}
				}				
			}
			
			if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty(filter.getProperties().get(0))){
				if(propNames != null && propNames.size() > 0){
					for(String propertyName : propNames){
						// Names and values are upper-cased to compare against the upper-case
						// columns; patterns keep their '%' wildcards.
						statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
					}		
				}
								
				if(propValues != null && propValues.size() > 0){
					for(String propertyName : propValues){
						statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
					}		
				}
									
				if(propNamesAndValues != null && propNamesAndValues.size() > 0){
					for(Property propObject : propNamesAndValues){
						statement.setString(paramIndex++, propObject.getName().toUpperCase(Locale.ENGLISH));
						statement.setString(paramIndex++, propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
					}		
				}						
			}			
			
			if(filter.getChangeListId()>0){
				statement.setLong(paramIndex++, filter.getChangeListId());			
			}
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				Tag tag = populateTag(resultSet);
				// Each found tag is completed with its custom properties and property sets through
				// further lookups, so result size directly drives the number of extra queries.
				tag.setCustomPropertiesList(getPropertiesForTag(tag.getId(), ETCTagPropertyType.CUSTOM.getValue()));
				// The standard property set list is cleared before refilling so only sets read
				// here are kept.
				tag.getStandardPropSetList().clear();
				for(CatalogObjectPropertySet propSet : getPropertySetsForTag(tag.getId())){
					propSet.setPropertiesList(getTagPropertiesForPropertySet(tag.getId(), propSet.getSetid()));
					tag.getStandardPropSetList().add(propSet);					
				}				
				tagList.add(tag);
			}			
		} catch (ServiceLocatorException e) {
			LOG.error("Unable to connect to datasource",e);
			// A failure to obtain a connection is reported to callers as an SQLException.
			throw new SQLException("Unable to connect to datasource",e.getLocalizedMessage());
		}catch(SQLException e){
			LOG.error("SQLException occurred in searchTags, ",e);
			throw e;
		}finally {
			// Connection, statement and result set are closed on every path, including after an
			// exception.
			XMIIDataSource.close(connection, statement, resultSet);
		}
		return tagList;
	}

}
