/*
 * Turns a query request against a master data object definition into SQL text for that object's
 * store table. setMDODef must be called first. It resolves the table and fills the maps from
 * attribute names to column names. getSelect, getFilter, getGroup, getOrderBy and getDateColumn
 * then use those maps to rewrite bracketed attribute references into columns. buildSelect puts the
 * clauses together and swaps table prefixes for join aliases. buildUpdate, buildInsert and
 * buildDelete produce statements whose values stay as bracketed placeholders. Maps, lists and the
 * running index live on the instance, so the FIELDn aliases created by getSelect are later read by
 * getOrderBy and getOriginalName.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.connectors.KPI.KPIParameters;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MDOParameters extends Parameters {

	private static Logger LOG = new Logger(KPIParameters.class);
	
	//Maps MDO Attr to Table Column
	private Map<String, String> attrToFieldName = new LinkedHashMap<String, String>();
	
	//Maps Table Column to MDO Attr
	private LinkedHashMap<String, String> fieldNameToAttr = new LinkedHashMap<String, String>();
	
	/**
	 * Maps the file name of each definition path to its store table; buildSelect passes it to the
	 * join builder.
	 */
	private Map<String, String> mdoToTableName = new HashMap<String, String>();

	private InputParams input;
	private RuntimeMDODefinition mdoDef;

	/**
	 * Replaced by the join builder's result in Join mode; each non-empty value is a table alias
	 * that buildSelect substitutes for its key as a prefix.
	 */
	Map<String, String> mdoAliasMap = new HashMap<String, String>();
	/**
	 * Filled by getSelect: mapped column expression to its generated FIELDn alias, later used by
	 * getOrderBy.
	 */
	Map<String, String> attributeAliasMap = new HashMap<String, String>();
	List<String>        columnAlias       = new ArrayList<String>();
  /**
   * Filled by getSelect: FIELDn alias to the caller's display name, read back by getOriginalName.
   */
  Map<String, String> attributeDisplayMap = new HashMap<String, String>();
  /**
   * Alias, or name when no alias is set, of every attribute in definition order; used as display
   * names when "*" is selected in Join or mode 2.
   */
  List<String>        originalNames     = new ArrayList<String>();
  List<String>        displayNamesList  = new ArrayList<String>();
  // The selected attributes built from the definition.
  List<String>        selectedAttributes = new ArrayList<String>();
	String              mdoTableName   = null;

	/**
	 * Running insert position shared by originalNames and selectedAttributes; it is not reset, so
	 * a later definition's entries are placed after the earlier ones.
	 */
	int index = 0;

	int position = -1;

	/**
	 * Collects definitions as setMDODef replaces them.
	 */
	List<RuntimeMDODefinition> mdoDefList                 = new ArrayList<RuntimeMDODefinition>();

	/**
	 * Keeps the request parameters, which every builder method reads later.
	 */
	public MDOParameters(Map serverProps, QueryData data){
		super(serverProps, data);
		this.input = data.getParameters();
	}
	
	/**
	 * Rejects null, then installs the definition and rebuilds the name maps; this call must come
	 * before any select or build method, since all of them dereference mdoDef.
	 */
	public void setMDODef(RuntimeMDODefinition mdoDef){
		if (mdoDef == null){
			throw new IllegalArgumentException("MDO Definition must not be null");
		}
		// Records the definition being replaced before the field is overwritten; on the first call
		// that value is null.
		mdoDefList.add(this.mdoDef);
	    this.mdoDef = mdoDef;

	    if(this.mdoDef != null)
        {
            getTableForDefinition();
        }
		buildMappings();
	}
	
	/**
	 * Registers each attribute under its bare and qualified names, then appends the extra columns
	 * the mode needs: audit fields in mode 0, GUID in mode 1.
	 */
	private void buildMappings(){
		List<MDOAttribute> attrs = mdoDef.getAttributes();
		
		String mdoPath = FileConstants.getFileName(mdoDef.getFullPath());
    
		// Stays "null" only when the definition has no attributes; otherwise it is overwritten on
		// each pass.
		String mdoTable = "null";

		for (MDOAttribute attr: attrs){
			String name = attr.getName();
			String mappedName = attr.getMappedFieldName();
			String aliasName  = attr.getAlias();
			// Attributes without a mapped field name are stored under a column of the same name.
			if (StringUtil.isNullOrEmpty(mappedName)){
				mappedName = name;
			}

		    mdoTable = getTable();
            // Resolves the table again on each attribute, so mdoToTableName always holds the
            // latest lookup for this definition's file.
            mdoToTableName(mdoPath, mdoTable);
            
            // Strip surrounding brackets from the attribute name
            if(name.startsWith("[") && name.endsWith("]")){
            	// Turns [Qty] into Qty so that map keys never carry brackets.
            	name = name.replace("[","").replace("]","");
            }
            
            attrToFieldName.put(name, mappedName);      
            fieldNameToAttr.put(mappedName, name);
            // Also stores the name-to-column direction, so getOriginalName given an attribute name
            // returns its column rather than null.
            fieldNameToAttr.put(name, mappedName);
            if (!StringUtil.isNullOrEmpty(aliasName)){
            	originalNames.add(index,aliasName);
            }else {
            	originalNames.add(index,name);              	
            }
            
            // Qualified entry, e.g. file MatDef, attribute Qty and table T_MAT give MatDef.Qty
            // mapped to T_MAT.QTY_COL when the column is QTY_COL.
            attrToFieldName.put(mdoPath + "." + name, mdoTable + "." + mappedName);
            
            // Select mode lists attributes as [name]; Join mode qualifies them as [file.name] so
            // the join builder can tell definitions apart.
            if (mdoDef.getMode() == 0 || mdoDef.getMode() == 2){            	
            	if ("Select".equalsIgnoreCase(getExecMode())){
            		selectedAttributes.add(index,
                            "[" +name  + "]");
            	} else if ("Join".equalsIgnoreCase(getExecMode())){
            		selectedAttributes.add(index, "[" + mdoPath + "." + name + "]");
            	}
            }else if (mdoDef.getMode() == 1){
            	selectedAttributes.add(index,
                        "[" +name  + "]");
            }

            index++;
		}
		// Audit fields map to columns of the same name and are added to every list, so "*" selects
		// them too.
		if (mdoDef.getMode() == 0){
			Object[] auditFields = MDOConstants.AUDIT_FIELDS;
			for (Object s : auditFields){
				String name = s.toString();
				attrToFieldName.put(name, name);
				fieldNameToAttr.put(name, name);
				originalNames.add(index,name);	
				attrToFieldName.put(mdoPath + "." + name, mdoTable + "." + name);
				if ("Select".equalsIgnoreCase(getExecMode())){
            		selectedAttributes.add(index,
                            "[" +name  + "]");
            	} else if ("Join".equalsIgnoreCase(getExecMode())){
            		selectedAttributes.add(index, "[" + mdoPath + "." + name + "]");
            	}
				index++;
			}
		}else if (mdoDef.getMode() == 1){
			String name = "GUID";
			attrToFieldName.put(name, name);
			fieldNameToAttr.put(name, name);
			originalNames.add(index,name);
			selectedAttributes.add(index,
                    "[" +name  + "]");
			index++;
		}

	}
	
    /*
     * Method looks up the original attribute or display name for a mapped name
     */
    public String getOriginalName(String mappedName){
          // In Join or mode 2 the columns come back as FIELDn aliases, so the display map set up
          // by getSelect turns FIELD1 back into the caller's display name; unknown names come back
          // unchanged.
          if("Join".equalsIgnoreCase(getExecMode())
                                        || mdoDef.getMode() == 2){
                if (mappedName == null){
                      return mappedName;
                }
                if(attributeDisplayMap.size()>0 && attributeDisplayMap.get(mappedName) != null ){
                      return attributeDisplayMap.get(mappedName);
                }
                return mappedName;
          }else{
        	  // In other modes the reverse map is used, and a missing or empty entry falls back to
        	  // the input.
        	  String originalName = fieldNameToAttr.get(mappedName);
                if (!StringUtil.isNullOrEmpty(originalName)){
                      return originalName;
                }
                return mappedName;
          }
    }

	/**
	 * @return      The string looked up in the mapping table, or the string itself if it is
	 *              not contained.
	 */
	private String getMappedName(String attribute)
    {
		// Null or empty input is returned unchanged, which lets getFilter, getGroup and getOrderBy
		// pass through absent clauses.
		if ( ! StringUtil.isNullOrEmpty(attribute) )
        {

            int leadingBracket  = attribute.indexOf("[");
            int trailingBracket = attribute.lastIndexOf("]");

            // First check if the attr string is contained, and map it.
            String name = lookupAttrToFieldMapping(attribute);
            if (name != null)
            {
                // The whole string was a key, so the result is just its mapped column.
                attribute = attribute.replace(attribute, name);
            }
            // If there are brackets in use and we don't have a match yet, check that the attr format is valid.
            else if (leadingBracket > -1 && trailingBracket > -1)
            {
                // Check that the bracket are in the right places:
                // [test]xyz[te] will return true but is not allowed.
                if (leadingBracket > -1
                        && trailingBracket > -1
                        && leadingBracket < trailingBracket) {

                    // Strip the brackets off the attribute: [Default.CFG.MaterialMaster] => Default.CFG.MaterialMaster
                    String attr = attribute.substring(leadingBracket + 1, trailingBracket);

                    // Lookup of the attr with strict brackets - [Default.CFG.MaterialMaster]
                    name = lookupAttrToFieldMapping("[" + attr + "]".trim());

                    // Lookup of the attr without brackets - Default.CFG.MaterialMaster
                    if (name == null) {

                        // The unbracketed lookup finds the keys stored by buildMappings, since
                        // those keys have their brackets stripped.
                        name = lookupAttrToFieldMapping(attr);
                    }
                    // If we have found a match, replace the attr with the mapped value
                    if (name != null) {
                        attribute = attribute.replace("[" + attr + "]".trim(), name);
                    }
                    // No match found
                    else {

                        // Binds every bracketed reference in the expression against the attribute
                        // map when the single-span lookup fails.
                        attribute = MDOUtilities.bindAttributes(null, attribute, false, attrToFieldName);
                        // check attribute contain '/' eg. Default/MD/Employee
                        if (attribute.contains("/") && attribute.contains("."))
                        {
                            // A second pass for path-style references, e.g.
                            // Default/MD/Employee.Name, that the first binding left in place.
                            attribute = MDOUtilities.bindMappings(attribute, attrToFieldName);
                        }
                        // Paths that are still unresolved are reported as invalid.
                        if (attribute.contains("/") && attribute.contains("."))
                        {
                            // The error is only recorded here; buildSelect checks it after
                            // getSelect and throws MDOValidationException.
                            setErrorMessage(
                              Workbench.getLocalizer().getError( "INVALID_SELECTED_ATTRIBUTE",
                                  new String[] { attribute } ));
                        }
                    }
                }
                // Brackets are just strings, replace with trim()
                else {
                    // Reached only when "]" comes before "[", e.g. "]x[", which is kept as trimmed
                    // text.
                    attribute = attribute.trim();
                }
            }
		}
		return attribute;
	}
	
	/**
	 * Override the IDBCParam's getSelect() method,
	 * for the purpose of obtaining a mapped attribute,
	 * in place of a MDO Attribute 
	 */
	@Override
	public String getSelect()
	{
		List<String> attributesForSelection = new ArrayList<String>();
        int j = 1;
        
        // Attributes is a comma list of bracketed names or "*", and DisplayNames is a parallel
        // comma list of labels.
        String selectedAttributes = input.getParameter("Attributes");
        String displayNames = input.getParameter("DisplayNames");
        String execMode = getExecMode();
        // Select mode ignores caller display names, so no FIELDn aliases are generated in that
        // mode.
        if ("Select".equalsIgnoreCase(execMode)) {
            displayNames = null;
        }
        try {
            // Mode 2 definitions derive the display names from the definition when none are given
            if (mdoDef.getMode() == 2 && displayNames == null) {
                // Failures here are only logged, and the query goes on without display names.
                displayNames = MDOUtilities.buildSelectedAttributeDisplayNamesList(
                        WorkbenchUtils.stringToArrayList(selectedAttributes, ","), mdoDef);
            }
        }
        catch (Exception ex) {
            LOG.warn("Error during display names check", ex);
        }
        if (displayNames != null) {
            displayNamesList = WorkbenchUtils.stringToArrayList(displayNames, ",");
        }
        List<String> AttrList = new ArrayList<String>();
        String attribute = null;
        String displayName = null;
		if (selectedAttributes != null) {
            List<String> selectedAttrList = WorkbenchUtils.stringToArrayList(selectedAttributes, ",");
            if(selectedAttrList.size()==1){
                // A lone "*" expands to the list built by buildMappings.
                if(selectedAttrList.get(0).equals("*")){
                    selectedAttrList = this.selectedAttributes;
                    if("Join".equalsIgnoreCase(getExecMode())
                                        || mdoDef.getMode() == 2){
                        displayNamesList = originalNames;
                    }
                }
            }

            // Stores the expanded list on the instance, so the "*" list is replaced and
            // displayErrorMessage reads this one.
            this.selectedAttributes = selectedAttrList;

            boolean isFunctionsUsed = false;

            int attributeCount = selectedAttrList.size();
            for (int i = 0; i < attributeCount; i++) {
                attribute = selectedAttrList.get(i);
                int leadingBracket = attribute.indexOf("[");
                int trailingBracket = attribute.indexOf("]");

                String name = null;
                // GUID is left out of the select list unless the definition is in mode 0;
                // buildMappings added it for mode 1 only for the WHERE clause.
                if (!attribute.equalsIgnoreCase("[guid]") || mdoDef.getMode() == 0) {



                    isFunctionsUsed = false;
                    List<String> supportedFunctionsList = WorkbenchUtils.stringToArrayList( "COUNT(,MIN(,MAX(,AVG(,SUM(,RANGE(", "," );
                    for (String functionName : supportedFunctionsList) {
                        // Spaces are removed and text is uppercased before matching, so "sum ( Qty
                        // )" is recognised as SUM(.
                        String attrName = attribute.replace(" ", "");
                        if (attrName.toUpperCase(Locale.ENGLISH).startsWith(functionName)) {
                            isFunctionsUsed = true;
                            break;
                        }
                    }

                    // Map bracketed attributes, or unbracketed ones that use a supported function
                    if (leadingBracket > -1 && trailingBracket > -1 && leadingBracket < trailingBracket
                            || leadingBracket == -1 && trailingBracket == -1 && isFunctionsUsed) {
                        String attributeOrignal = new String(attribute);
                        attribute = getMappedName(attribute);

                        if (!displayNamesList.isEmpty()) {
                            // Display names are matched by position, so DisplayNames needs at
                            // least as many entries as the attributes list or get throws.
                            displayName = displayNamesList.get(i);
                            attributeAliasMap.put(attribute, "FIELD" + j);
                            attributeDisplayMap.put("FIELD" + j, displayName);
                            // E.g. [Qty] with display name Quantity becomes "QTY_COL AS FIELD1"; j
                            // counts only aliased attributes, so FIELD numbers have no gaps.
                            attribute = attribute.concat(" AS ").concat("FIELD" + j);
                            j++;
                        }
                    }

                    // A direct lookup on the final text; on a miss the mapped or aliased
                    // expression is used as is.
                    name = lookupAttrToFieldMapping(attribute);
                    if (name == null) {
                        name = attribute;
                    }
                    attributesForSelection.add(name);
                }
            }
        }
        return StringUtil.expandList(attributesForSelection, ",");
	}

	/**
	 * Records which store table a definition file uses, for join building.
	 */
	public void mdoToTableName(String mdo, String table){
		mdoToTableName.put(mdo, table);
	}

	// Clears the cached table name.
    public void clearTableNameCache()
    {
        // Only the recorded name is reset; getTable always asks the DAO again and does not read
        // this field.
        mdoTableName = null;
    }
	
	/**
	 * Get the table name of the MDO Instance Store
	 * @return  The table name if found or null if not found
	 */
	@Override
	public String getTable() {
		// Returns null when the DAO raises either MDO exception; the cause is logged at debug
		// level only.
		String tableName = null;
        try {
			tableName = MDOStoreDAO.getTableName(mdoDef);
			mdoTableName = tableName;
		} catch (MDOValidationException ex){
			LOG.debug(ex.getMessage());
		} catch (MDORuntimeException ex){
			LOG.debug(ex.getMessage());
		}
		return tableName;
	}
	
	/**
	 * Same lookup as getTable, called by setMDODef so that the recorded name is set before
	 * mappings are built.
	 */
	public String getTableForDefinition() {
        String tableName = null;
        try {
            tableName = MDOStoreDAO.getTableName(mdoDef);
            mdoTableName = tableName;
        } catch (MDOValidationException ex){
            LOG.debug(ex.getMessage());
        } catch (MDORuntimeException ex){
            LOG.debug(ex.getMessage());
        }
        return tableName;
    }
	
	/**
	 * 
	 * @return  The filter with MDO attributes mapped to column names.
	 */
	@Override
	public String getFilter() {
		// Attribute references in the base filter are rewritten to column names by the same rules
		// as select items.
		String where = super.getFilter();
		return getMappedName(where);
	}
	
	@Override
	public String getGroup() {
		String group = super.getGroup();
		return getMappedName(group);
	}

	@Override
	public String getOrderBy() {
        String orderBy = super.getOrderBy();
            // Maps attribute references first; then, in Join or Select mode, columns that got a
            // FIELDn alias in getSelect are replaced by that alias. getSelect must therefore run
            // before this.
            orderBy = getMappedName(orderBy);

            if(!StringUtil.isNullOrEmpty(orderBy)){
            if( ("Join".equalsIgnoreCase(getExecMode())) ||
                    ("Select".equalsIgnoreCase(getExecMode())) ){

            orderBy = MDOUtilities.bindMappings(orderBy, attributeAliasMap);
            }
        }
        return orderBy;
    }
	
	@Override
	public String getDateColumn() {
		String dateColumn = super.getDateColumn();
		// The date column is bound against the attribute map through bindAttributes rather than
		// getMappedName.
		return MDOUtilities.bindAttributes(null, dateColumn, false, attrToFieldName);
	}

	public Map<String, String> getObjectParams(){
		Map<String, String> params = new HashMap<String, String>();

		// Always returns 127 entries, ObjectParam.1 to ObjectParam.127, with null for parameters
		// not supplied.
		for (int x = 1; x <= 127; x++){
			String name = "ObjectParam"+"."+x;
			String value = input.getParameter(name);
			params.put(name,value);
		}
		return params;
	}

	public List<String> getAttributeNameParams(){
		List<String> params = new ArrayList<String>();
		String[] attrNames = MDOConstants.ATTR_NAMES;

		// Collects the attribute names supplied under each name key, skipping empty ones;
		// buildUpdate uses it only to reject an empty update.
		for (int i = 0; i < attrNames.length; i++){
			if (!StringUtil.isNullOrEmpty(input.getParameter(attrNames[i]))){
			    params.add(input.getParameter(attrNames[i]));
			}
		}
		return params;
	}
	
	public String buildSelect(User user) throws Exception {
	    StringBuffer query = new StringBuffer(150);
	    boolean hasWhere = false;
	    
	    // getSelect runs first because its mapping may record an error message, which is checked
	    // right after.
	    String select  = getSelect();

	    if (!StringUtil.isNullOrEmpty(getErrorMessage())) {
            throw new MDOValidationException(getErrorMessage());
        }
	    if(StringUtil.isNullOrEmpty(select)){
            throw new MDORuntimeException("NO_QUERYATTRIBS_DEFINED");
        }
        query.append("SELECT ");
        query.append(LHUtilFunctions.decodeStringListItem(select));
        query.append(" ");

        if ("Join".equalsIgnoreCase(getExecMode())){
            // Joins come from the Joins parameter or from the request; the first validation
            // message aborts the build.
            List<Join> joins = getJoins(user);
            List<String> errorMessages = MDOUtilities.validateJoins(joins);
            if (errorMessages.size() > 0){
                throw new MDOValidationException(errorMessages.get(0));
            }
            // Writes the FROM and JOIN part and returns the prefix-to-alias map applied at the end
            // of this method.
            mdoAliasMap = MDOUtilities.buildJoinQuery(query, joins, mdoToTableName, attrToFieldName);
        }else{
            String tableName = getTable();
            if(StringUtil.isNullOrEmpty(tableName)){
            	throw new MDORuntimeException("NO_QUERYTABLE_DEFINED");
            }
            query.append("FROM ");
	        query.append(tableName);
	        query.append(" ");
        }
	    
	    String filter  = getFilter();
	    if (!StringUtil.isNullOrEmpty(filter)) {
			query.append("WHERE ");
			// Mode 1 restricts rows to the definition's own GUID ahead of any caller filter, e.g.
			// WHERE GUID='g1' AND QTY_COL > 5.
			if (mdoDef.getMode() == 1){
			    query.append("GUID").append("=")
			                    .append("'")
			                    .append(mdoDef.getGuid())
			                    .append("'");
			    query.append(" AND ");
			}                    
			query.append(filter);
			query.append(" ");
			hasWhere = true;
		} else if (mdoDef.getMode() == 1){
	        query.append("WHERE ");
	        query.append("GUID").append("=")
	        	.append("'")
	        	.append(mdoDef.getGuid())
	        	.append("'");  
	        hasWhere = true;
	    }
	    
	    String dateColumn = getDateColumn();
	    if (!StringUtil.isNullOrEmpty(dateColumn)){
	        if (hasWhere)
	        {
	            query.append(" AND ");
	            query.append(dateColumn);
	            query.append(">=");
	        }
	        else
	        {
	            query.append(" WHERE ");
	            query.append(dateColumn);
	            query.append(">=");
	            hasWhere = true;
	        }
	        // [SD] and [ED] remain as placeholders, e.g. " WHERE TS>= [SD]  AND TS<= [ED] " when
	        // TS is the date column and there is no filter.
	        query.append(" [SD] ");
	        query.append(" AND ");
	        query.append(dateColumn);
	        query.append("<=");
	        query.append(" [ED] ");
	    }
	    
	    String groupBy = getGroup();
	    if (!StringUtil.isNullOrEmpty(groupBy)){
	        query.append(" GROUP BY ");
	        query.append(groupBy);
	    }
	    // Must run after getSelect, because it reads the FIELDn aliases that getSelect records.
	    String orderBy = getOrderBy();
	    if (!StringUtil.isNullOrEmpty(orderBy)){
	        query.append(" ORDER BY ");
	        query.append(orderBy);
	    }

        // Replace table prefixes with their aliases
        if (mdoAliasMap != null) {
            for (String key: mdoAliasMap.keySet()) {
                if(!StringUtil.isNullOrEmpty(mdoAliasMap.get(key))){
                    String tempString = query.toString();
                    Pattern pattern = Pattern.compile("\\.");
                    // The key is used as a regex followed by a literal dot, so T_MAT.QTY becomes
                    // T1.QTY when T_MAT maps to T1; dots in a key match any character.
                    tempString = tempString.replaceAll(key + pattern.pattern(), mdoAliasMap.get(key) + ".");
                    query.setLength(0);
                    query.append(tempString);
                }
            }
        }
            
            
		return query.toString();
	}

	public String buildUpdate() throws Exception {
	    // The table name must resolve, since its length is taken here; a null table name ends in a
	    // NullPointerException.
	    StringBuilder buffer = new StringBuilder(7                                          //UPDATE
	            + getTable().length()                                                       //Table Name
	            + 1 + 3048                                                                  //string
	            + 28                                                                        //LASTQUERYEXECUTION length
	            + 32);                                                                      //MIN_QUERY_UPDATE_LENGTH

	    buffer.append("UPDATE ").append(getTable()).append(" ");          
	    
	    List <String> attributeParams = getAttributeNameParams();      
	    
	    // There are no attributes to update
	    if (attributeParams.isEmpty()){
	    	throw new MDORuntimeException("NO_QUERYATTRIBS_DEFINED");
	    }
	    buffer.append("SET ");
	    // Column names
	    int count=0;
	    // count indexes the parallel ATTR_VALUES array and is also advanced for skipped names, so
	    // each name stays paired with its own value key.
	    for (String attrName: MDOConstants.ATTR_NAMES) {
	        String s = input.getParameter(attrName);
	        if(StringUtil.isNullOrEmpty(s)){
	            count++;
	            continue;
	        }
	        String value = input.getParameter(MDOConstants.ATTR_VALUES[count]);
	        // If there was no value, write an empty string.
	        if (StringUtil.isNullOrEmpty(value)) {
	            value = "";
	        }
	        String newValue="";
	        // A value starting with "[" is used verbatim as a placeholder; any other value,
	        // including an empty one, is replaced by the bracketed name of its value parameter,
	        // never inlined.
	        if (value.startsWith("["))
	        {
	            newValue=value;
	        }
	        else {
	            newValue="[" + MDOConstants.ATTR_VALUES[count] +  "]";
	          
	        }
	        buffer.append("[").append(s).append("]").append(" = ").append(newValue);        
	        
	        // The comma after the last pair is used up by the LASTQUERYEXECUTION assignment that
	        // always follows.
	        buffer.append(",");
	        count++;
	    }
	    
	  buffer.append("LASTQUERYEXECUTION").append(" = [").append("LASTQUERYEXECUTION").append("]");              
	  buffer.append(",").append("LASTQUERYEXECUTIONBY").append(" = [").append("LASTQUERYEXECUTIONBY").append("]");      

	  // Where part
	    String where = getFilter();
	    if (!StringUtil.isNullOrEmpty(where)) {
	    	buffer.append(" WHERE ").append(where);
	    }
        return buffer.toString();
    }
    
	public String buildInsert() throws Exception {
	    List<MDOAttribute> attributes = mdoDef.getAttributes();
	    StringBuilder buffer = new StringBuilder(12                             //INSERT INTO VALUES(
	            + getTable().length()                                           //Table Name
	            + attributes.size()*35                                          //[attribute name/alias] name "string"
	            + 28                                                            //LASTQUERYEXECUTION length
	            + 32);                                                          //MIN_QUERY_UPDATE_LENGTH
	    
       // The column list is every named definition attribute followed by the two execution
       // columns.
       buffer.append("INSERT INTO ").append(getTable()).append(" (");
	    
	    for (MDOAttribute attr: attributes){
	        if (attr != null && !StringUtil.isNullOrEmpty(attr.getName())){
	            buffer.append("[").append(attr.getName()).append("]").append(",");
	        }
	    }
	    buffer.append("LASTQUERYEXECUTION").append(",").append("LASTQUERYEXECUTIONBY");
	    buffer.append(")");
	    buffer.append(" VALUES(");
	    Map<String, String> attrMap = new HashMap<String, String>();
	    
		int attrNameCount = 128;
        // Reads exactly 128 name/value pairs, so ATTR_NAMES and ATTR_VALUES must each hold at
        // least 128 entries.
        for (int i = 0; i < attrNameCount; i++) {
            String attrName = input.getParameter(MDOConstants.ATTR_NAMES[i]);
            if (!StringUtil.isNullOrEmpty(attrName)) {
                attrMap.put(attrName, input.getParameter(MDOConstants.ATTR_VALUES[i]));
            }
        }
	    
		int attributeCount = attributes.size();
        for (int x = 0; x < attributeCount; x++) {
            MDOAttribute attr = attributes.get(x);
            if (attr != null) {
                String value = attrMap.get(attr.getName());
                if (value == null) {
                    value = "";
                }
                // Values are positional placeholders by definition order, e.g. the third attribute
                // becomes [AttributeValue.3], unless the supplied value is already a bracketed
                // placeholder.
                if (value.startsWith("[")) {
                    buffer.append(value);
                } else {
                    buffer.append("[AttributeValue." + (x + 1) + "]");
                }
                buffer.append(",");
            }

        }
        
	    buffer.append("[").append("LASTQUERYEXECUTION").append("]");
	    buffer.append(",").append("[").append("LASTQUERYEXECUTIONBY").append("]");
	    buffer.append(")");
        
	    return buffer.toString();
	}

    public Map<String, String> getAttributeNameValues() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String[] attrNames = MDOConstants.ATTR_NAMES;
        String[] attrValuesConst = MDOConstants.ATTR_VALUES;
        // Keys are the supplied attribute names; unsupplied names share the null key, so the last
        // such entry wins. Values are trimmed.
        for (int i = 0; i < attrNames.length; i++) {
            String attrName = attrNames[i];
            String attrNamevalue = input.getParameter(attrName);
            String attrValueConst = attrValuesConst[i];
            String value = input.getParameter(attrValueConst);
            if(!StringUtil.isNullOrEmpty(value)){
            value = value.trim();
            }
            params.put(attrNamevalue, value);
        }
        
        String commSepratedAttributeName = input.getParameter("AttributeName");
        String commSepratedAttributeValue = input.getParameter("AttributeValue");
        
        if(commSepratedAttributeName!=null && !"".equalsIgnoreCase(commSepratedAttributeName)
        		&& commSepratedAttributeValue!=null && !"".equalsIgnoreCase(commSepratedAttributeValue)){
        	String[] AttributeNameArray = commSepratedAttributeName.split(",");
            // The -1 limit keeps trailing empty values, so "1,," yields three values. Names beyond
            // the last value, e.g. "A,B" with "1", map B to null, and these entries override the
            // numbered ones.
            String[] AttributeValueArray = commSepratedAttributeValue.split(",", -1);

        	for(int i=0; i<AttributeNameArray.length; i++){
        		params.put(AttributeNameArray[i], i < AttributeValueArray.length ? AttributeValueArray[i] : null);
        	}
        }
        return params;
    }


	public String buildDelete(){
		StringBuilder query = new StringBuilder(12 +         //DELETE FROM
				getTable().length() +                        //Table Name
				10 +                                         //MIN_WHERE_CLAUSE
				+ 7);                                        //MIN_QUERY_CONDITION_LENGTH
		
					
		query.append("DELETE FROM ").append(getTable());
		
		// With no filter the statement deletes every row of the table.
		String filter = getFilter();
		if (!StringUtil.isNullOrEmpty(filter)){
		query.append(" WHERE ").append(filter);
		}
		return query.toString();
	}
	
	/**
	 * Reads the joins from the Joins parameter if it is given,
	 * otherwise from the input parameters.
	 * @throws MDORuntimeException
	 */
	public List<Join> getJoins(User user) throws MDORuntimeException{
		String JoinsValue = input.getParameter("Joins");
		List<Join> joins=null;
		if(!StringUtil.isNullOrEmpty(JoinsValue)){
			try{
				// @lt; and @gt; are turned into entities before the remaining @ signs become "=",
				// otherwise @lt; would first turn into "=lt;".
				JoinsValue=JoinsValue.replaceAll("@lt;", "&lt;").replaceAll("@gt;", "&gt;");
				JoinsValue=JoinsValue.replaceAll("@", "=");			
				Document doc = XMLHandler.createDocument(JoinsValue);  
				Element documentElement = doc.getDocumentElement();
	           
				joins = TemplateManager.getJoinsList(documentElement);
			}catch (Exception e){
				// Any parse failure is wrapped in MDORuntimeException, with the cause's text in
				// the message.
				throw new MDORuntimeException("Error occurred while setting the Join parameter: " 
								+e);
			}
			return joins;
		}
		// Without a Joins parameter the joins come from the request parameters.
		return input.getJoins(user);
	}

	private String lookupAttrToFieldMapping(String attribute)
    {
        String field = attrToFieldName.get(attribute);
        // Case-less match
        if (field == null) {
            // The second try only matches keys that were stored in upper case; the map itself is
            // case sensitive.
            field = attrToFieldName.get(attribute.toUpperCase(Locale.ENGLISH));
        }
        return field;
    }

    /**
     * Matches Param.N with optional surrounding brackets, e.g. Param.7 or [Param.12].
     */
    static Pattern paramPattern = Pattern.compile("(\\[{0,1}?)Param\\.(\\d+?)(\\]{0,1}?)");
    
    public String getParamNumber(String param){
        if( !StringUtil.isNullOrEmpty(param) && paramPattern.matcher(param).matches()){
            StringBuilder sb = new StringBuilder();
            // Scans backward to the dot, skipping "]", so [Param.12] yields "12"; non-matching
            // input yields "".
            for(int i=param.length()-1; i>=0 ; i--){
                char ch = param.charAt(i);
                if(ch=='.'){
                    break;
                }
                if(ch==']'){
                    continue;
                }
                sb.insert(0, ch);
            }
            return sb.toString();
        }
        return "";
    }


    public Map<String, String> ErrorMessageMap() {
      // Merges the attribute map into the join alias map itself, so the entries stay for any later
      // use of mdoAliasMap on this instance.
      mdoAliasMap.putAll(attrToFieldName);
      return mdoAliasMap;
    }
    
    public String displayErrorMessage(String message){
      // Replaces the first column name found in the message with the first selected attribute; the
      // column name is used as a regex, and the selected list must not be empty.
      for(String attrToField : attrToFieldName.values())
          if(message.contains(attrToField) && selectedAttributes != null) {
              message = message.replaceAll(attrToField, selectedAttributes.get(0));
              break;
          }
      return message;
    }
}
