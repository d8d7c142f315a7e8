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

/**
 * Data Access Object class for all database level interaction in MII ETC Application.
 */

public class ETCDAO {

        private static Logger LOG = new Logger(ETCDAO.class);

		/**
	     * Searches for matching {@code TagGroup} and returns them as a list.
	     *
	     * @param filter
	     *            properties and values to filter on
	     * @param authCheckRequired
	     *            whether only groups readable by the logged-in user are returned
	     * @return all matching tag groups
	     *
	     * @throws SQLException, ETCValidationException
	     */
	    public static ArrayList<TagGroup> searchTagGroups(GroupSearchFilter filter, boolean authCheckRequired) throws SQLException, ETCValidationException {
	        ArrayList<TagGroup> groupList = new ArrayList<TagGroup>();

	        // Dates in the year 2000 are treated as not set
	        if (filter.getLastChangedSince() != null && filter.getLastChangedSince().getYear() == 100){
	        	filter.setLastChangedSince(null);
	        }
	        if (filter.getCreatedSince() != null && filter.getCreatedSince().getYear() == 100){
	        	filter.setCreatedSince(null);
	        }

	        StringBuffer sqlQuery = new StringBuffer();
	        List<Long> propertySetIds = null;
	        List<String> propNames = null;
	        List<String> propValues = null;
	        List<Property> propNamesAndValues = null;
	        // useAnd records whether a WHERE has been written yet, so each later clause picks "
	        // WHERE" or " AND".
	        boolean useAnd = false;
	
	        sqlQuery.append("SELECT DISTINCT TAGGROUP.ID, TAGGROUP.PARENTID, TAGGROUP.NAME, TAGGROUP.DESCRIPTION, TAGGROUP.NAMESPACE, TAGGROUP.LOCKEDBY, TAGGROUP.CREATED, ");
            sqlQuery.append("TAGGROUP.CREATEDBY, TAGGROUP.MODIFIED, TAGGROUP.MODIFIEDBY, TAGGROUP.CATEGORYID, TAGGROUP.ISCATEGORYSYNC, ");
            sqlQuery.append("TAGGROUP.TAGGROUPOPERATION, TAGGROUP.SRCHKEYWORDS, TAGGROUP.CHANGELISTID, TAGGROUP.MAPPINGTYPE FROM XMII_TAGGROUP TAGGROUP");
	        // The upper-case search table XMII_TAGGROUP_ST is joined only when a name, namespace,
	        // description or keyword filter is given, since those clauses read its *UP columns.
	        boolean useGroupUPTable = false;
	        if( !StringUtil.isNullOrEmpty(filter.getGroupName()) || !StringUtil.isNullOrEmpty(filter.getNamespace()) ||
	        		!StringUtil.isNullOrEmpty(filter.getDescription()) || !StringUtil.isNullOrEmpty(filter.getSearchKeyword())){
	        	sqlQuery.append(", XMII_TAGGROUP_ST GROUPUP");
	        	useGroupUPTable = true;
	        }
	        // Property-set and property joins are added only when the list's first entry is
	        // non-empty; the same test guards the matching WHERE clause and parameter binding
	        // below, and all three must stay identical.
	        if(filter.getPropertySets() != null && filter.getPropertySets().size() > 0 && !StringUtil.isEmpty((String) filter.getPropertySets().get(0))){
	        	sqlQuery.append(", XMII_TG_PSET GROUPPROPSET");
	        }
	        if(filter.getProperties() != null && filter.getProperties().size() > 0 && !StringUtil.isEmpty((String) filter.getProperties().get(0))){
	        	sqlQuery.append(", XMII_TG_PROP GROUPPROP");
	        }
	
	        // When the auth check applies, only groups with read permission for one of the user's
	        // groups are returned. If the user has no groups, the USERGROUP restriction is left
	        // out and only READPERM is checked.
	        if(authCheckRequired){
	        	sqlQuery.append(", XMII_TAGG_AUTH TGA WHERE TGA.TAGGROUPID = TAGGROUP.ID AND READPERM = 'Y'");
	        	User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
	        	String grpsAsStr = user.getGroupsAsStr();
	        	if(!StringUtil.isNullOrEmpty(grpsAsStr)){
	        		sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
	        	}
	        	useAnd = true;
	        }
	        if(useGroupUPTable){
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.ID = GROUPUP.ID");
	        }
	        
	        // Find matching groups by category
	        if (!StringUtil.isNullOrEmpty(filter.getCategoryLevel()) && !filter.getCategoryLevel().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
                sqlQuery.append(" TAGGROUP.CATEGORYID = ?");

	        }
	        
	        if (!StringUtil.isNullOrEmpty(filter.getGroupName()) && !filter.getGroupName().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				// The filter object itself is changed here: "*" becomes "%", and the binding step
				// below reads the updated value back from it.
				filter.setGroupName(filter.getGroupName().replace("*", "%"));
				
				// A pattern with "%" is matched with LIKE, otherwise with equality. Either way the
				// value is upper-cased with Locale.ENGLISH when it is bound, to match the *UP
				// columns.
				if (filter.getGroupName().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.
		            sqlQuery.append(" GROUPUP.NAMEUP LIKE ?");
				} else {
					//Exact search on the upper-cased name
		            sqlQuery.append(" GROUPUP.NAMEUP = ?");
				}
			}
	        if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setNamespace(filter.getNamespace().replace("*", "%"));
				if (filter.getNamespace().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.

		            sqlQuery.append(" GROUPUP.NAMESPACEUP LIKE ?");
				} else {
					//Exact search on the upper-cased namespace
		            sqlQuery.append(" GROUPUP.NAMESPACEUP = ?");
				}
				
			}
	        if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setDescription(filter.getDescription().replace("*", "%"));
				if (filter.getDescription().contains("%")) {
					// Wild card search matching with like condition.
					// Search is case-insensitive.

	                sqlQuery.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=?");
	                sqlQuery.append(" AND TEXTVALUE LIKE ?)");
	                sqlQuery.append(" OR GROUPUP.DESCRIPTIONUP LIKE ?)");
				} else {
					//Exact search on the upper-cased description
		            sqlQuery.append(" (GROUPUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=?");
		            sqlQuery.append(" AND TEXTVALUE = ?) or GROUPUP.DESCRIPTIONUP = ?)");
				}
			}
	        if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
				filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
				// The keyword is always wrapped in "%" on both sides, so a keyword search is a
				// substring match.
				if(!filter.getSearchKeyword().startsWith("%")){
					filter.setSearchKeyword("%"+filter.getSearchKeyword());
				}
				if(!filter.getSearchKeyword().endsWith("%")){
					filter.setSearchKeyword(filter.getSearchKeyword()+"%");
				}
		        sqlQuery.append(" GROUPUP.SRCHKEYWORDSUP LIKE ?");
			}
	        if (filter.getLastChangedSince() != null) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.MODIFIED >= ?");
			}
	        if (filter.getCreatedSince() != null) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.CREATED >= ?");
			}
	        // A change list id of zero or below means no change list filter.
	        if (filter.getChangeListId() > 0) {
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	sqlQuery.append(" TAGGROUP.CHANGELISTID = ?");
			}
	        //Search for property sets
	        if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty((String) filter.getPropertySets().get(0))){
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	propertySetIds = new ArrayList<Long>();
	            // Each property-set name is resolved to its id while the query is built, with one
	            // placeholder per entry. The ids are kept in propertySetIds so the same list can
	            // be bound later.
	            sqlQuery.append(" TAGGROUP.ID = GROUPPROPSET.TAGGROUPID AND GROUPPROPSET.PROPERTYSETID IN (");
	        	for(int i=0;i<filter.getPropertySets().size();i++){
	        		propertySetIds.add(PropertySetManager.getPropertySetId((String) filter.getPropertySets().get(i)));
		            sqlQuery.append("?");
	        		if(i!=filter.getPropertySets().size()-1){
	        			sqlQuery.append(", ");
	        		}
	        	}
	            sqlQuery.append(")");
	        }
	        //Search using one or more properties
	        if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty((String) filter.getProperties().get(0))){
	        	String property = null;
	        	propNames = new ArrayList<String>();
	        	propValues = new ArrayList<String>();
	        	propNamesAndValues = new ArrayList<Property>();
	            List<String> nameValueList = null;
	        	if(useAnd){
	        		sqlQuery.append(" AND");
	        	}else{
	        		sqlQuery.append(" WHERE");
	        	}
	        	useAnd = true;
	        	
	        	//Process each property: "name", "[value]" or "name=[value]"
	        	Iterator<String> itrForProp = filter.getProperties().iterator();
	        	boolean isPropNameProvided = false;
	        	int i=0;
	        	Property propObject = null;
	        	String propertyName = null;
	        	String propertyValue = null;
	    		while(itrForProp.hasNext()){
	    			property = itrForProp.next();
	    			if(property.startsWith("[")){
	    				isPropNameProvided = false;
	    			}else{
	    				isPropNameProvided = true;	
	    			}
	    			// The split consumes the "=[" separator and any whitespace around "=", so
	    			// "Color = [Red]" gives ["Color", "Red]"] and "[Red]" gives one element still
	    			// wrapped in brackets. That is why later code strips only the last character
	    			// for a two-part entry but both ends for a value-only entry.
	    			nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));
	    			if(nameValueList.size() == 1){
	    				if(isPropNameProvided){
	    					propertyName = nameValueList.get(0);
	    					if(StringUtil.isNullOrEmpty(propertyName)){
	    						nameValueList.remove(0);
	    					}
	    				}else{
	    					propertyValue = nameValueList.get(0);
	    					if(!StringUtil.isNullOrEmpty(propertyValue)){
	    					   propertyValue = propertyValue.substring(1, propertyValue.length()-1);
	    					}
	    					if(StringUtil.isNullOrEmpty(propertyValue)){
	    						nameValueList.remove(0);
	    					}
	    				}
	    			}else if(nameValueList.size() == 2){
    					propertyName = nameValueList.get(0);
    					propertyValue = nameValueList.get(1);
    					if(!StringUtil.isNullOrEmpty(propertyValue)){
    					   propertyValue = propertyValue.substring(0, propertyValue.length()-1);
    					}
    					// Normalise the entry so nameValueList holds one element for a name-only
    					// or value-only search, two for a name and value pair, and none when both
    					// parts are empty; empty entries add no condition below.
    					if(StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)){
    						nameValueList.clear();
    					}else if(StringUtil.isNullOrEmpty(propertyName)){
    						nameValueList.remove(0);
    						isPropNameProvided = false;
    					}else if(StringUtil.isNullOrEmpty(propertyValue)){
    						nameValueList.remove(1);
    						isPropNameProvided = true;
    					}
	    			}
	    			if(nameValueList.size() == 1){
	    				if(isPropNameProvided){
	    					propertyName = nameValueList.get(0);
	    					// A "*" is turned into the SQL "%" wildcard only when the name does
	    					// not start with "*"; a leading "*" leaves the name as is. Values are
	    					// always converted.
	    					if(propertyName.contains("*") && !propertyName.startsWith("*")){
		    					propNames.add(propertyName.replace("*", "%"));
	    					}else{
	    						propNames.add(propertyName);
	    					}
	    				}else{
	    					propertyValue = nameValueList.get(0);
	    					if(!StringUtil.isNullOrEmpty(propertyValue)){
	    					   propertyValue = propertyValue.substring(1, propertyValue.length()-1);
	    					}
	    					if(propertyValue.contains("*")){
		    					propValues.add(propertyValue.replace("*", "%"));	    						
	    					}else{
	    						propValues.add(propertyValue);
	    					}
	    				}
	    			}else if(nameValueList.size() == 2){
    					propObject = new Property();
    					propertyName = nameValueList.get(0);
    					propertyValue = nameValueList.get(1);
    					if(!StringUtil.isNullOrEmpty(propertyValue)){
    					   propertyValue = propertyValue.substring(0, propertyValue.length()-1);
    					}
    					if(propertyName.contains("*") && !propertyName.startsWith("*")){
	    					propObject.setName(propertyName.replace("*", "%"));
    					}else{
        					propObject.setName(propertyName);
    					}
    					if(propertyValue.contains("*")){
    						propObject.setValue(propertyValue.replace("*", "%"));
    					}else{
        					propObject.setValue(propertyValue);
    					}
    					propNamesAndValues.add(propObject);
	    			}
	    		}
		        // The property search is a single subquery that self-joins XMII_TG_PROP once per
		        // condition, so a group matches only when it has every requested name, value and
		        // name/value pair. Example: one name and one pair give aliases alias_0 and alias_1
		        // with three LIKE placeholders and the join alias_0.TAGGROUPID=alias_1.TAGGROUPID.
		        if(propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0){
			        sqlQuery.append(" GROUPPROP.TAGGROUPID IN (");
			    	i = 0;
			    	String alias = "alias_";
			    	int aliasIndex = 0;
			    	String tableAlias = null; 
			    	StringBuffer fromPart = new StringBuffer();
			    	StringBuffer wherePart = new StringBuffer(" WHERE ");
			    	List<String> aliasList = new ArrayList<String>();
			    	for(i=0;i<propNames.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
					        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
				    	if(i < propNames.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	for(i=0;i<propValues.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
			    			if(propNames.size() > 0){
					    		wherePart.append(" AND ");
					    		fromPart.append(",");
			    			}else{
						        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    			}
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
				    	if(i < propValues.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	for(i=0;i<propNamesAndValues.size();i++){
			    		tableAlias = alias+(aliasIndex++);
			    		aliasList.add(tableAlias);
			    		if(i==0){
			    			if(propNames.size() > 0 || propValues.size() > 0){
					    		wherePart.append(" AND ");
					    		fromPart.append(",");
			    			}else{
						        sqlQuery.append("SELECT ").append(tableAlias).append(".TAGGROUPID FROM ");
			    			}
			    		}
				    	fromPart.append(" XMII_TG_PROP ").append(tableAlias);
				    	wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
				    	if(i < propNamesAndValues.size()-1){
				    		wherePart.append(" AND ");
				    		fromPart.append(",");
				    	}
			    	}
			    	// Join all property table aliases on the same tag group
			    	if(aliasList.size() > 0){
			    		for(i = 0;i < aliasList.size();i++){
			    			if(i > 0){
			    				wherePart.append(aliasList.get(i-1)).append(".TAGGROUPID=").append(aliasList.get(i)).append(".TAGGROUPID");
			    			}
				    		if(i < aliasList.size()-1){
				    			wherePart.append(" AND ");
				    		}
			    		}
			    	}
			    	sqlQuery.append(fromPart).append(wherePart).append(")");
		        }	        	
		        // This is appended whenever the properties filter passed its check, even if every
		        // entry was empty and no subquery was written, so the WHERE or AND before it must
		        // stay in step with this branch.
		        sqlQuery.append(" AND GROUPPROP.TAGGROUPID = TAGGROUP.ID");

	        }
	        // The columns are selected with DISTINCT because the joined property and auth tables
	        // can return the same group on more than one row.
	        sqlQuery.append(" ORDER BY ID");
	        
	        Connection connection = null;
	        PreparedStatement statement = null;
	        ResultSet resultSet = null;
	        TagGroup group = null;
	        int paramIndex = 1;
	
	        try {
	            connection = XMIIDataSource.getConnection();
	            // Every placeholder is bound in the same order as its clause was appended to
	            // sqlQuery: category, name, namespace, description (3), keyword, last changed,
	            // created, change list, property sets, then properties. Adding or reordering a
	            // clause above means changing this block to match, or values land in the wrong
	            // parameters.
	            statement = connection.prepareStatement(sqlQuery.toString());
	
	            if (!StringUtil.isNullOrEmpty(filter.getCategoryLevel()) && !filter.getCategoryLevel().equals("*")) {
					long id = CategoryManager.getCategoryId(filter.getCategoryLevel());
					statement.setLong(paramIndex++, id);
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getGroupName()) && !filter.getGroupName().equals("*") ) {
					statement.setString(paramIndex++ ,filter.getGroupName().toUpperCase(Locale.ENGLISH));
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*") ) {
					statement.setString(paramIndex++ ,filter.getNamespace().toUpperCase(Locale.ENGLISH));
	            }
		        if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*") ) {
			        statement.setString(paramIndex++ , filter.getUserLocale());
					statement.setString(paramIndex++ , filter.getDescription().toUpperCase(Locale.ENGLISH));
					statement.setString(paramIndex++ , filter.getDescription().toUpperCase(Locale.ENGLISH));
				}
		        if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
					statement.setString(paramIndex++ , filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
		        }
		        if (filter.getLastChangedSince() != null) {
					statement.setTimestamp(paramIndex++ , filter.getLastChangedSince());
				}
		        if (filter.getCreatedSince() != null) {
					statement.setTimestamp(paramIndex++ , filter.getCreatedSince());
				}
		        if (filter.getChangeListId() > 0) {
					statement.setLong(paramIndex++, filter.getChangeListId());
				}
		        //Search for property sets
		        if(filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && !StringUtil.isEmpty((String) filter.getPropertySets().get(0))){
		        	if(propertySetIds != null && propertySetIds.size() > 0){
		        		for(long psId:propertySetIds){
		        			statement.setLong(paramIndex++ , psId);
		        		}
		        	}
		        }
		        //Search using one or more properties
		        if(filter.getProperties() != null && !filter.getProperties().isEmpty() && !StringUtil.isEmpty((String) filter.getProperties().get(0))){
		        	if(propNames != null && propNames.size() > 0){
		        		for(String propertyName:propNames){
			        		statement.setString(paramIndex++ , propertyName.toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        	if(propValues != null && propValues.size() > 0){
		        		for(String propertyName:propValues){
			        		statement.setString(paramIndex++ , propertyName.toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        	if(propNamesAndValues != null && propNamesAndValues.size() > 0){
		        		for(Property propObject:propNamesAndValues){
			        		statement.setString(paramIndex++ , propObject.getName().toUpperCase(Locale.ENGLISH));
			        		statement.setString(paramIndex++ , propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
		        		}
		        	}
		        }
	            resultSet = statement.executeQuery();
	            while (resultSet.next()) {
		            // The same connection is passed on so populateTagGroup can run any further
		            // reads before the finally block closes it.
		            group = populateTagGroup(resultSet, connection);
		            groupList.add(group);
		        }	
	        } catch (ServiceLocatorException e) {
	            LOG.error("Unable to connect to datasource, ", e);
	            // Connection lookup failures are rethrown as SQLException so callers deal with a
	            // single database error type.
	            throw new SQLException("Unable to connect to datasource, " + e.getLocalizedMessage());
	        } catch (SQLException e) {
	        	LOG.error("SQLException occurred in searchTagGroups, ", e);
	            throw e;
	        } finally {
	            // Close JDBC objects
	        	XMIIDataSource.close(connection, statement, resultSet);
	        }
	        return groupList;
	    }
}
