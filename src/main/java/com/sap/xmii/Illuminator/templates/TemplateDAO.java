/*
 * Reads template definitions and their property metadata from the tables XMII_TMPLTS,
 * XMII_TMPLTPROP, XMII_TMPL_CONTEXT, XMII_PROP_GROUPS and XMII_TMPLT_GRP_MAP, and turns the rows
 * into Template, TemplateGroup, TemplateProperty and CE value objects. Each public method opens
 * its own connection from XMIIDataSource and closes the connection, statement and result set in a
 * finally block. The private helpers populate, getProperties, getOverrides and getPermissions
 * instead reuse the caller's connection and close only their own statement and result set. Most
 * property and group lookups first map a template type id to a template id through
 * getTemplateIdFromType, which opens a separate connection. getTemplateGroups with property lists
 * calls the seven-argument getTemplateProperties once per group, and that call also adds
 * virtual-tag transaction parameters for group 62.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.PropertyContext;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.VirtualTagTransactionLiveDAO;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no state besides the logger, so every call builds its result from fresh queries and
 * nothing is cached between calls.
 */
public class TemplateDAO {
    private static final Logger LOG = new Logger(TemplateDAO.class);

    /**
     * Loads every row of XMII_TMPLTS as a default template, keyed by its type name, so if two rows
     * resolve to the same type name the row read later replaces the earlier one. The one
     * connection opened here is handed to populate, which runs three or four more queries per row
     * while this result set is still open.
     */
    public static final Map<String,Template> getDefaultTemplates() throws SQLException {
        HashMap<String,Template> defaults = new HashMap<String,Template>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();

            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT ID, Name, Description, TemplateTypeId FROM XMII_TMPLTS");
            while (rs.next()) {
                Template template = populate(conn, rs);
                // The guard skips building the message string when info logging is off.
                if (LOG.isInfoEnabled())
                    LOG.info("Loaded default template (" + template.getId() + ") " + template.getPath() + "/" + template.getName());
                defaults.put(template.getTypeName(), template);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            // Only the message text is carried into the SQLException, so the original stack trace
            // is available only in the log written just above.
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            // Runs on success and failure alike, so the connection is released even when populate
            // throws partway through the rows.
            XMIIDataSource.close(conn, stmt, rs);
        }
        return defaults;
    }

    /**
     * Builds one Template from the current row of the XMII_TMPLTS cursor, then fills its property
     * map, overrides and role sets from child tables over the same connection. The type is
     * resolved first because it decides whether overrides are loaded: only query template types
     * get an override map set here.
     */
    private static final Template populate(Connection conn, ResultSet rs) throws SQLException {
        Template template = new Template();
        TemplateType tt = TemplateType.get(rs.getLong(4));
        template.setId(rs.getLong(1));
        template.setName(rs.getString(2));
        template.setDescription(rs.getString(3));
        template.setType(tt);
        // Every template built here is flagged as default, because populate is reached only from
        // getDefaultTemplates.
        template.setDefault(true);

        Map<String,String> properties = getProperties(conn, template.getId());
        template.setProperties(properties);
        if (TemplateType.isQueryTemplate(tt)) {
            Map<String,Boolean> overrides = getOverrides(conn, template.getId());
            template.setOverrides(overrides);
        }
        // getPermissions returns a two-element array in which index 0 holds reader roles and index
        // 1 holds writer roles.
        HashSet<String>[] permissions = getPermissions(conn, template.getId());
        template.setReaders(permissions[0]);
        template.setWriters(permissions[1]);

        return template;
    }

    /**
     * Returns the stored properties of one template, sorted by name because the map is a TreeMap.
     * A null value or the marker "---" is stored as an empty string, so a PropValue of "---" reads
     * back as "". If a name appears twice, the row read later wins.
     */
    private static final Map<String,String> getProperties(Connection conn, long id) throws SQLException {
        Map<String,String> properties = new TreeMap<String,String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("SELECT PropName, PropValue FROM XMII_TMPLTPROP  WHERE TemplateID = ?");
            pstmt.setLong(1, id);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String propValue = rs.getString(2);
                properties.put(rs.getString(1), ((propValue == null || propValue.equals("---")) ? "" : propValue));
            }
        } finally {
            // The connection is passed as null because it belongs to populate's caller and must
            // stay open for the helper queries that follow.
            XMIIDataSource.close(null, pstmt, rs);
        }
        return properties;
    }
 
    /**
     * Maps each requested property name that exists in XMII_TMPL_CONTEXT to its language key.
     * Names that are not found are simply absent from the result. The IN list gets one placeholder
     * per name, so parameters must hold at least one entry for the SQL to be complete.
     */
    public static Map<String,String> getDescriptionForParams(String[] parameters, User user) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i=0;
        Map<String,String> valuesAndDescription = new HashMap<String,String>();
        try {
            conn = XMIIDataSource.getConnection();
            
            StringBuffer buf = new StringBuffer();
            buf.append("SELECT distinct propname, languagekey ");
            buf.append("FROM XMII_TMPL_CONTEXT");
            buf.append(" where propname in (");
            // For three parameters the loop appends "?," on i=1 and i=2 and "?)" on i=3, which
            // gives "in (?,?,?)".
            for(i=1;i<=parameters.length;i++){
            	if(i==parameters.length){
            		buf.append("?)");
            	}else {
            		buf.append("?,");
            	}
            }
            
            stmt = conn.prepareStatement(buf.toString());
            // JDBC positions are 1-based, so position j takes parameters[j-1].
            for(int j=1;j<=parameters.length;j++){
            	stmt.setString(j,parameters[j-1]);
            }
            rs = stmt.executeQuery();
            // DISTINCT applies to the pair of name and key, so a name stored with two different
            // keys yields two rows, and the later row replaces the earlier one in the map.
            while (rs.next()) {
            	String propName = rs.getString(1);
            	String description = rs.getString(2);
                valuesAndDescription.put(propName,description);
            }
        } catch (Exception e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return valuesAndDescription;
    }
    
    /**
     * Reads the Override column of the same XMII_TMPLTPROP rows that getProperties reads, and maps
     * each property name to StringUtil.isMatchTrue of the stored text.
     */
    private static final Map<String,Boolean> getOverrides(Connection conn, long id) throws SQLException {
        Map<String,Boolean> overrides = new HashMap<String,Boolean>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("SELECT PropName, Override FROM XMII_TMPLTPROP WHERE TemplateID = ?");
            pstmt.setLong(1, id);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                overrides.put(rs.getString(1), StringUtil.isMatchTrue(rs.getString(2)));
            }
        } finally {
            XMIIDataSource.close(null, pstmt, rs);
        }
        return overrides;
    }

    /**
     * Splits the roles mapped to a template into readers and writers by the AllowWrite column. A
     * null or unparsable value falls back to false through the default argument, so that role is
     * counted as a reader. A role marked writable is added only to the writer set, not to both
     * sets.
     */
    private static final HashSet<String>[] getPermissions(Connection conn, long id) throws SQLException {
        HashSet<String> readers = new HashSet<String>();
        HashSet<String> writers = new HashSet<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement("SELECT RoleName, AllowWrite FROM XMII_TMPLTPRMMAP  WHERE TemplateID = ?");
            pstmt.setLong(1, id);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                if (ConversionUtil.safeStringToBoolean(rs.getString(2), false))
                    writers.add(rs.getString(1));
                else
                    readers.add(rs.getString(1));
            }
        } finally {
            XMIIDataSource.close(null, pstmt, rs);
        }

        // Java cannot create an array of HashSet<String> directly, so a raw HashSet[] is built,
        // with readers at index 0 and writers at index 1 as populate expects.
        HashSet[] result = {readers, writers};
        return result;
    }
    /**
     * Returns context metadata joined with the stored value for each property of the template of
     * the given type, keyed by property name. Context rows with TEMPLATEID 0 match alongside rows
     * for the template itself, so when both exist for a name the row read last wins. A groupId of
     * -2 selects all groups, and any other value adds a GROUPID filter. The suppression covers the
     * raw HashMap assignment.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, CETemplateProperties> getTemplateProperties(long templateTypeId, long groupId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, CETemplateProperties> templateProperties = new HashMap();
        try {
            conn = XMIIDataSource.getConnection();
            // When no template has this type, getTemplateIdFromType returns -1, and -1 is then
            // bound into the query like any other id.
            long templateID = getTemplateIdFromType(templateTypeId);

            StringBuffer buf = new StringBuffer();
            buf.append("select b.TEMPLATEID,b.PROPNAME,a.PROPVALUE,b.DATATYPE,b.CONTEXT,b.LANGUAGEKEY,b.GROUPID ");
            buf.append("from XMII_TMPLTPROP a,XMII_TMPL_CONTEXT b ");
            buf.append("where a.PROPNAME=b.PROPNAME ");
            buf.append("and a.templateid = ? and ");
            buf.append("b.TEMPLATEID in (0,?) ");
            // -2 means all groups
            if (groupId != -2L) {
                buf.append("and b.GROUPID = ? ");
            }

            stmt = conn.prepareStatement(buf.toString());
            stmt.setLong(1, templateID);
            stmt.setLong(2, templateID);
            // The bindings must mirror the SQL branch above, because the third placeholder exists
            // only when groupId is not -2.
            if (groupId != -2L) {
                stmt.setLong(3, groupId);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                CETemplateProperties prop = new CETemplateProperties();
                prop.setTemplateId(rs.getLong(1));
                String propName = rs.getString(2);
                prop.setPropName(propName);
                prop.setPropValue(rs.getString(3));
                prop.setDataType(rs.getLong(4));
                prop.setContextType(rs.getLong(5));
                prop.setLanguage_key(rs.getString(6));
                prop.setGroupId(rs.getLong(7));

                templateProperties.put(propName, prop);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return templateProperties;
    }
    /**
     * The outer join returns every context row in a group mapped to the template even when no
     * stored value exists, and PropValue is then null. The join also requires equal TEMPLATEID, so
     * context rows stored under id 0 take values only from XMII_TMPLTPROP rows with template id 0.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, CETemplateProperties> getDefaultTemplateProperties(long templateTypeId, List<String> userAttributes) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String, CETemplateProperties> templateProperties = new HashMap();
        try {
            conn = XMIIDataSource.getConnection();
            long templateID = getTemplateIdFromType(templateTypeId);

            StringBuffer buf = new StringBuffer();
            buf.append("select A.TEMPLATEID,A.PROPNAME,B.PROPVALUE,A.DATATYPE,A.CONTEXT,A.LANGUAGEKEY,A.GROUPID  ");
            buf.append("from XMII_TMPL_CONTEXT A LEFT OUTER JOIN XMII_TMPLTPROP B ");
            buf.append("ON A.TEMPLATEID = B.TEMPLATEID AND A.PROPNAME = B.PROPNAME ");
            buf.append("WHERE A.GROUPID In ( select GROUPID from XMII_TMPLT_GRP_MAP A WHERE A.TEMPLATEID = ? ) ");
            buf.append("AND A.TEMPLATEID IN (0,?) ");
            // A null or empty userAttributes adds no name filter, so every matching property is
            // returned. Otherwise there is one placeholder per name, so ["a","b"] appends "AND
            // A.PROPNAME in (?,?)".
            if ((userAttributes != null) && (userAttributes.size() > 0)) {
                buf.append("AND A.PROPNAME in (");
                for (int i = 0; i < userAttributes.size(); i++) {
                    buf.append("?");
                    if (i < userAttributes.size() - 1) {
                        buf.append(",");
                    }
                }
                buf.append(")");
            }
            // index is incremented before each bind, so positions follow the order in which
            // placeholders were appended: 1 and 2 take the template id, and 3 onward take the
            // attribute names in list order.
            int index = 0;
            stmt = conn.prepareStatement(buf.toString());
            stmt.setLong(++index, templateID);
            stmt.setLong(++index, templateID);
            if ((userAttributes != null) && (userAttributes.size() > 0)) {
                for (String propName : userAttributes) {
                    stmt.setString(++index, propName);
                }
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                CETemplateProperties prop = new CETemplateProperties();
                prop.setTemplateId(rs.getLong(1));
                String propName = rs.getString(2);
                prop.setPropName(propName);
                prop.setPropValue(rs.getString(3));
                prop.setDataType(rs.getLong(4));
                prop.setContextType(rs.getLong(5));
                prop.setLanguage_key(rs.getString(6));
                prop.setGroupId(rs.getLong(7));

                templateProperties.put(propName, prop);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return templateProperties;
    }
    /**
     * Builds one TemplateGroup for each group mapped to the template, and fills each group with
     * its full property list from the seven-argument getTemplateProperties. Groups are keyed by
     * localized name, and the first row wins for each name. The returned list follows HashMap
     * iteration order, not query order. Each group's lookup opens further connections while this
     * one stays open.
     */
    public static List<TemplateGroup> getTemplateGroups(long templateTypeId, User user, List<String> defaultPropsList, Map<String, String> templateProperties, String objectPath,  QueryData data) throws SQLException, IOException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Localizer localizer = new Localizer(user.getLocale());
        Map<String, TemplateGroup> templateGroups = new HashMap();
        try {
            conn = XMIIDataSource.getConnection();
            long templateID = getTemplateIdFromType(templateTypeId);

            StringBuffer buf = new StringBuffer();
            buf.append("SELECT groupname,b.groupid, a.templateid ");
            buf.append("FROM XMII_TMPLT_GRP_MAP a, XMII_PROP_GROUPS b ");
            buf.append("where a.groupid = b.groupid ");
            buf.append("and ");
            buf.append("a.TEMPLATEID = ? ");

            stmt = conn.prepareStatement(buf.toString());
            stmt.setLong(1, templateID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                String groupName = rs.getString(1);
                String localizedGroupName = localizer.getLabel(groupName);
                // Because of this check, properties are fetched only once per localized name, and
                // later rows whose group label localizes to the same text are skipped.
                if(!templateGroups.containsKey(localizedGroupName)){
	                TemplateGroup group = new TemplateGroup();
	                group.setTemplateId(rs.getLong(3));
	                group.setId(rs.getLong(2));
	                group.setName(localizedGroupName);
	                group.setChildren(TemplateDAO.getTemplateProperties(templateTypeId, group.getId(), defaultPropsList, templateProperties,user,objectPath,data));
	                // Y-Axis group: properties without ".2" first, then the ".2" ones
	                if(group.getChildren().size()>0 && group.getChildren().get(0).getGroupName().equalsIgnoreCase("Y-Axis")){
	                	ArrayList<TemplateProperty> YAxisProps=new ArrayList<TemplateProperty>();
	                	for(TemplateProperty temp:group.getChildren()){
		                		if(!temp.getName().contains(".2"))
		                		YAxisProps.add(temp);
		                }
	                	for(TemplateProperty temp:group.getChildren()){
	                		if(temp.getName().contains(".2")){
	                			YAxisProps.add(temp);
	                		}
		                }
	                	group.setChildren(YAxisProps);
	                } 
	                templateGroups.put(localizedGroupName, group);
                 }
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        // The groups come out in HashMap order, so callers that need a fixed order have to sort
        // the list themselves.
        return new ArrayList<TemplateGroup>(templateGroups.values());
    }

    /**
     * Returns the properties of the template of the given type, one per name, each with an empty
     * value and a default taken from templateProperties, plus a localized description and group
     * name. user and templateProperties must be non-null whenever rows are returned. When groupId
     * is 62, the virtual-tag parameters named by the request's TagId are added as well.
     */
    public static List<TemplateProperty> getTemplateProperties(long templateTypeId, long groupId, List<String> defaultPropsList, Map<String, String> templateProperties, User user, String objectPath,  QueryData data) throws SQLException, IOException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<String,TemplateProperty> uniquePropertiesMap = new HashMap<String,TemplateProperty>();
        Localizer localizer = new Localizer(user.getLocale());
        
        try {
            conn = XMIIDataSource.getConnection();
            long templateID = getTemplateIdFromType(templateTypeId);

            StringBuffer buf = new StringBuffer();
            buf.append("SELECT b.TEMPLATEID,b.PROPNAME,a.PROPVALUE,b.DATATYPE,b.CONTEXT,b.LANGUAGEKEY,b.GROUPID,c.GROUPNAME ");
            buf.append("FROM XMII_TMPLTPROP a,XMII_TMPL_CONTEXT b, XMII_PROP_GROUPS c ");
            buf.append("WHERE a.PROPNAME=b.PROPNAME ");
            buf.append("AND a.TEMPLATEID = ? AND ");
            buf.append("b.TEMPLATEID in (0,?) ");
            buf.append("AND b.GROUPID = c.GROUPID ");
            // -2 means all groups
            if (groupId != -2L) {
                buf.append("AND b.GROUPID = ? ");
            }else if ((defaultPropsList != null) && (defaultPropsList.size() > 0)) {
                buf.append("AND b.PROPNAME in (");
                for (int i = 0; i < defaultPropsList.size(); i++) {
                    buf.append("?");
                    if (i < defaultPropsList.size() - 1) {
                        buf.append(",");
                    }
                }
                buf.append(")");
            }
            int index = 0;
            stmt = conn.prepareStatement(buf.toString());
            stmt.setLong(++index, templateID);
            stmt.setLong(++index, templateID);
            if (groupId != -2L) {
                stmt.setLong(++index, groupId);
            }else if ((defaultPropsList != null) && (defaultPropsList.size() > 0)){
                for (String propName : defaultPropsList) {
                    stmt.setString(++index, propName);
                }
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
            	String desc="";
                String propName = rs.getString(2);
                TemplateProperty prop = new TemplateProperty();
                prop.setTemplateId(rs.getLong(1));
                prop.setName(propName);
                prop.setPropValue("");
                prop.setDataType(rs.getLong(4));
                prop.setContextType(rs.getLong(5));
                String languageKey = rs.getString(6);
                prop.setLanguage_key(languageKey);
                // For "Param." names the description is looked up under the key with "Param"
                // replaced, so "Param.Start" gives "ParamDescription.Start". replace changes every
                // occurrence, so "Param.ParamA" gives "ParamDescription.ParamDescriptionA". Only
                // non-empty stored text is passed to CatalogUtil for localization.
                if(propName.startsWith("Param.")){
	                String descParameterName = propName;
	                String descriptionKey = descParameterName.replace("Param", "ParamDescription");
	                desc = templateProperties.get(descriptionKey);

	                if((null != desc) && !("".equalsIgnoreCase(desc)) ) {
	                	desc = CatalogUtil.getLocalizedValue(descriptionKey, desc, user, objectPath);
	                }
                }
                // When no description was found, the label for the language key is used, and when
                // there is no key the raw property name is used.
                if(StringUtil.isNullOrEmpty(desc)){
                	desc=languageKey;
	            	if(!StringUtil.isNullOrEmpty(desc)) {
	            		desc = localizer.getLabel(desc);
	            	}else {
	            		desc=propName;
	            	}
                }
                prop.setLocalizedDescription(desc);
                prop.setGroupId(rs.getLong(7));
                prop.setDefaultPropValue(templateProperties.get(propName));
                // The group name is localized with the same Localizer that getTemplateGroups uses
                // for its group keys.
                prop.setGroupName(localizer.getLabel(rs.getString(8)));

                // Keyed by name, so a property matched by both a shared id-0 context row and a
                // template-specific row appears once, as the row read last.
                uniquePropertiesMap.put(propName, prop);  
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        
        // transaction parameters group: add the virtual tag's non-system parameters
        if (groupId == 62L) {
        	String inptagID = WebUtil.getParameter(data.getRequest(), "TagId");
	
			if (!StringUtil.isNullOrEmpty(inptagID)) {
				long tagId = Long.parseLong(inptagID);
				List<VirtualTagTransactionParameter> vtNonSystemParameters = VirtualTagTransactionLiveDAO.getVTNonSystemParameters(tagId);
				if (vtNonSystemParameters != null && !vtNonSystemParameters.isEmpty()) {
					// Each non-system parameter becomes a property whose value and default are
					// both the parameter's current value. Because put replaces entries, a
					// parameter named like a database property overrides it.
					for(VirtualTagTransactionParameter virtualTagTransactionParameter:vtNonSystemParameters)
					{
						
						  TemplateProperty prop = new TemplateProperty();
		                  prop.setName(virtualTagTransactionParameter.getParamName());
		                  prop.setLocalizedDescription(prop.getName());
		                  prop.setPropValue(virtualTagTransactionParameter.getParamValue());
		                  prop.setDefaultPropValue(virtualTagTransactionParameter.getParamValue());
		                  prop.setGroupId(62L);
		                  // The template id recorded here is the type id passed in, not the id
		                  // looked up by getTemplateIdFromType.
		                  prop.setTemplateId(templateTypeId);
		                  prop.setGroupName("Transaction Parameters");
		                  
		                  prop.setContextType(0L);//default for string type
		                  prop.setDataType(1L);//default for string type
		                  uniquePropertiesMap.put(virtualTagTransactionParameter.getParamName(), prop);  
					}
				}
			}
        }
        
        return new ArrayList<TemplateProperty>(uniquePropertiesMap.values());
    }
    
    /**
     * Runs the same group query as the list-building overload but returns lightweight group
     * records without properties, keyed by localized name. Here a later row with the same
     * localized name replaces the earlier one.
     */
    public static Map<String,CETemplateGroups> getTemplateGroups(long templateTypeId, User user) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Localizer localizer = new Localizer(user.getLocale());
        Map<String, CETemplateGroups> templateGroups = new HashMap();
        try {
            conn = XMIIDataSource.getConnection();
            long templateID = getTemplateIdFromType(templateTypeId);

            StringBuffer buf = new StringBuffer();
            buf.append("SELECT groupname,b.groupid, a.templateid ");
            buf.append("FROM XMII_TMPLT_GRP_MAP a, XMII_PROP_GROUPS b ");
            buf.append("where a.groupid = b.groupid ");
            buf.append("and ");
            buf.append("a.TEMPLATEID = ? ");

            stmt = conn.prepareStatement(buf.toString());
            stmt.setLong(1, templateID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                CETemplateGroups group = new CETemplateGroups();
                group.setTemplateId(rs.getLong(3));
                group.setGroupId(rs.getLong(2));
                String groupName = rs.getString(1);
                String localizedGroupName = localizer.getLabel(groupName);
                group.setGroupName(localizedGroupName);
                templateGroups.put(localizedGroupName, group);
            }
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        
        return templateGroups;
    }
    /**
     * Returns the id from the first matching XMII_TMPLTS row, or -1 when none exists. If several
     * templates share a type, which one comes first depends on database order, because the query
     * has no ORDER BY.
     */
    private static long getTemplateIdFromType(long templateTypeId) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("select ID from XMII_TMPLTS where TEMPLATETYPEID = ?");
            stmt.setLong(1, templateTypeId);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getLong(1);
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }
    
    /**
     * Lists every property context, with each numeric id turned into its decimal string, so 3
     * becomes "3". A ServiceLocatorException is not wrapped here and reaches the caller unchanged.
     */
    public static final List<PropertyContext> getPropertyContextList() throws SQLException, ServiceLocatorException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PropertyContext> propertyContextList = new ArrayList<PropertyContext>();
        try {
            conn = XMIIDataSource.getConnection();
            String statement = "SELECT CONTEXTID, CONTEXTNAME FROM XMII_PROPS_CONTEXT ";
            stmt = conn.prepareStatement(statement);
            
            rs = stmt.executeQuery();
            while (rs.next()) {
            	PropertyContext propertyContext = new PropertyContext();
            	propertyContext.setContextId(String.valueOf(rs.getLong(1)));
            	propertyContext.setContextName(rs.getString(2));
            	propertyContextList.add(propertyContext);
            }
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return propertyContextList;
    }
    
    /**
     * Returns each distinct property name across all templates, in the order the database returns
     * them, because the query has no ORDER BY.
     */
    public static List<String> getUniqueParamNames() throws SQLException, ServiceLocatorException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<String> paramList = new ArrayList<String>();
        try {
            conn = XMIIDataSource.getConnection();
            String statement = "SELECT DISTINCT PROPNAME FROM XMII_TMPLTPROP ";
            stmt = conn.prepareStatement(statement);
            
            rs = stmt.executeQuery();
            while (rs.next()) {
            	paramList.add(rs.getString(1));
            }
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return paramList;
    }
    

}
