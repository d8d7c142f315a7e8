/*
 * Holds one MDO definition: provider settings, an ordered list of attributes and indices, role
 * strings, query and display templates with sorted inputs, dynamic input parameters, customization
 * values, joins and named layout points. Nearly every member is a getter or setter that hands out
 * or stores the field itself, so collections passed in or returned stay shared with the caller.
 * Equality is defined by seven simple properties plus the attribute and dynamic-parameter lists
 * compared element by element. The remaining helpers scan the attribute list in order, either to
 * find one attribute or to build a filtered copy.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MDODefinition
{

    private String dataProvider = "";
    private String dataProviderClass = "";
    /**
     * Has no initializer, so it stays null until setPersistenceMode is called; logLevel below
     * behaves the same way.
     */
    private PersistenceType persistenceMode;
    private LogLevel logLevel;
    /**
     * Starts at -1 until setMode is called. It is one of the seven values used by both equals and
     * hashCode.
     */
    private int mode = -1;
    private ObjectMeta metaData = new ObjectMeta();
    private List<TaskInfo> lifeCycle = new ArrayList<TaskInfo>();
    private List<MDOAttribute> attributes = new ArrayList<MDOAttribute>();
    private List<MDOIndex> indices = new ArrayList<MDOIndex>();
    private String readerRoles = "";
    private String writerRoles = "";
    private String queryTemplate = "";
    /**
     * A TreeMap keeps the inputs sorted by key, so toString lists them in key order; a null key
     * would throw when inserted.
     */
    private Map<String, PrimitiveVariantData> queryTemplateInputs = new TreeMap<String, PrimitiveVariantData>();
    /**
     * Default template name used until setDisplayTemplate replaces it. It also takes part in
     * equals and hashCode.
     */
    private String displayTemplate = "Defaults/iGrid";
    private Map<String, PrimitiveVariantData> displayTemplateInputs = new TreeMap<String, PrimitiveVariantData>();
    private int mappingType = 0;
    private List<DynamicInputParameter> dynamicInputParameters = new ArrayList<DynamicInputParameter>();
    private Map<String, VariantData> customizationParameters = new TreeMap<String, VariantData>();
    /**
     * Default output parameter, exposed through getTransactionOutputParameter. It is not used by
     * equals, hashCode or toString.
     */
    private String trxOutputParameter = "*";
    private boolean transactionAttributeMode = false;
    private boolean debugMode = false;
    private boolean dropAndRemapCache = false;
    /**
     * A bare Object placeholder; until a connector is set, toString prints its default identity
     * text.
     */
    private Object selectedMDOConnector = new Object();
    private String selectedMDOList = "";
    private String filterExpression = "";
    private List<Join> joinsList = new ArrayList<Join>();
    /**
     * Maps names to Point positions in a HashMap, so iteration order is unspecified; nothing else
     * in the class reads it.
     */
    private Map<String, Point> mdoLocationMap = new HashMap<String, Point>();
    /**
     * This flag and userDefinedTableName are set separately and never kept in step; the name stays
     * null, and prints as "null", until it is set.
     */
    private boolean hasUserDefinedTableName;
    private String userDefinedTableName;

    @Override
    public int hashCode() {
        // Hashes exactly the simple fields that equals checks first, so definitions that are equal
        // always hash alike. The int fields are boxed inside the array, and Arrays.hashCode treats
        // null elements as 0.
        int hash = Arrays.hashCode(new Object[] {dataProvider, dataProviderClass, mode, readerRoles,
            writerRoles, displayTemplate, mappingType});

        return hash;
    }

    @Override
    public boolean equals(Object obj) {

        // instanceof is false for null, so equals(null) falls through to the final return.
        if (obj instanceof MDODefinition) {
            MDODefinition def = (MDODefinition) obj;
            // Compare the simple properties
            boolean simpleProps =
                dataProvider.equals(def.getDataProvider()) &&
                    dataProviderClass.equals(def.getDataProviderClass()) &&
                    mode == def.getMode() &&
                    readerRoles.equals(def.getReaderRoles()) &&
                    writerRoles.equals(def.getWriterRoles()) &&
                    displayTemplate.equals(def.getDisplayTemplate()) &&
                    mappingType == def.getMappingType();
            // Returns at the first differing simple property, before either list is walked.
            if (!simpleProps) return false;

            // Compare Attributes
            if (attributes.size() != def.getAttributes().size()) return false;
            // Compares by position, so order matters: attributes [A, B] and [B, A] make two
            // definitions unequal even when the elements match.
            for (int i = 0, n = attributes.size(); i < n; i++) {
                MDOAttribute localAttr = attributes.get(i);
                MDOAttribute remoteAttr = def.getAttributes().get(i);
                if (!localAttr.equals(remoteAttr)) return false;
            }

            //Compare Dynamic input parameters
            if (dynamicInputParameters.size() != def.getDynamicInputParameters().size()) return false;
            // Same positional check as for attributes, here applied to the dynamic input
            // parameters.
            for (int i = 0, n = dynamicInputParameters.size(); i < n; i++) {
                DynamicInputParameter localAttr = dynamicInputParameters.get(i);
                DynamicInputParameter remoteAttr = def.getDynamicInputParameters().get(i);
                if (!localAttr.equals(remoteAttr)) return false;
            }

            // Only the simple properties and these two lists decide equality. Two definitions that
            // differ only in queryTemplate, metaData, indices, joins or customization parameters
            // compare equal.
            return true;

        }
        // Object.equals is identity, and obj is not an MDODefinition here, so this is always
        // false.
        return super.equals(obj);
    }

    public MDODefinition() {
        selectedMDOConnector = new Object();
    }

    /**
     * Prints most fields in a fixed order. persistenceMode, logLevel, indices, trxOutputParameter,
     * transactionAttributeMode, dropAndRemapCache, mdoLocationMap and hasUserDefinedTableName are
     * left out.
     */
    public String toString() {

        StringBuffer buf = new StringBuffer();
        buf.append("MDODefinition ");
        buf.append("[dataProvider=");
        buf.append(dataProvider);
        buf.append(",dataProviderClass=");
        buf.append(dataProviderClass);
        buf.append(",debugMode=");
        buf.append(debugMode);
        buf.append(",mode=");
        buf.append(mode);
        buf.append(",metaData=");
        buf.append(metaData);
        buf.append(",lifeCycle=");
        buf.append(lifeCycle);
        buf.append(",attributes=");
        buf.append(attributes);
        buf.append(",mappingType=");
        buf.append(mappingType);
        buf.append(",readerRoles=");
        buf.append(readerRoles);
        buf.append(",writerRoles=");
        buf.append(writerRoles);
        buf.append(",queryTemplate=");
        buf.append(queryTemplate);
        buf.append(",queryTemplateInputs=");
        buf.append(queryTemplateInputs);
        buf.append(",displayTemplate=");
        buf.append(displayTemplate);
        buf.append(",displayTemplateInputs=");
        buf.append(displayTemplateInputs);
        buf.append(",dynamicInputParameters=");
        buf.append(dynamicInputParameters);
        buf.append(",customizationParameters=");
        buf.append(customizationParameters);
        buf.append(",selectedMDOConnector=");
        buf.append(selectedMDOConnector);
        buf.append(",selectedMDOList=");
        buf.append(selectedMDOList);
        buf.append(",filterExpression=");
        buf.append(filterExpression);
        buf.append(",joinsList=");
        buf.append(joinsList);
        buf.append(",userDefinedTableName=");
        buf.append(userDefinedTableName);
        buf.append(" ]");

        return buf.toString();
    }

    public ObjectMeta getMetaData() {
        return metaData;
    }

    public void setMetaData(ObjectMeta metaData) {
        this.metaData = metaData;
    }

    public List<TaskInfo> getLifeCycle() {
        return this.lifeCycle;
    }

    public void setLifeCycle(List<TaskInfo> lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    /**
     * Returns the live list, so changes made through it affect equals, hashCode-equal comparisons
     * and every lookup helper.
     */
    public List<MDOAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Stores the given list itself, not a copy; later changes the caller makes to it show up here.
     */
    public void setAttributes(List<MDOAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Builds a fresh list on each call, in attribute order, and leaves out every attribute whose
     * isForPicAnalysis is true. Changing the returned list does not touch the definition.
     */
    public List<MDOAttribute> getNonPicRelevantAttributes() {
        List<MDOAttribute> nonPicAttributesList = new ArrayList<MDOAttribute>();
        for (MDOAttribute attr : attributes) {
            if (!attr.isForPicAnalysis()) {
                nonPicAttributesList.add(attr);
            }
        }
        return nonPicAttributesList;
    }

    /**
     * Removes only the first attribute whose name matches, ignoring case. For [ID, Name, name] and
     * "NAME", only "Name" goes. With no match the list is unchanged.
     */
    public void removeAttributes(String attributeName) {
        int size = attributes.size();
        for (int index = 0; index < size; index++) {
            MDOAttribute attr = attributes.get(index);
            if (attr.getName().equalsIgnoreCase(attributeName)) {
                // Returning right after the removal keeps the cached size and index from running
                // past the shortened list.
                attributes.remove(index);
                return;
            }
        }
    }

    /**
     * Finds the first index whose name matches ignoring case, removes it by element rather than by
     * position, and stops at once.
     */
    public void removeIndex(String indexName) {
        int size = indices.size();
        for (int i = 0; i < size; i++) {
            MDOIndex index = indices.get(i);
            if (index.getName().equalsIgnoreCase(indexName)) {
                indices.remove(index);
                return;
            }
        }
    }


    public String getDataProvider() {
        return this.dataProvider;
    }

    public void setDataProvider(String dataSource) {
        this.dataProvider = dataSource;
    }

    public String getReaderRoles() {
        return readerRoles;
    }

    public void setReaderRoles(String readerRoles) {
        this.readerRoles = readerRoles;
    }

    public String getWriterRoles() {
        return writerRoles;
    }

    public void setWriterRoles(String writerRoles) {
        this.writerRoles = writerRoles;
    }

    public String getQueryTemplate() {
        return queryTemplate;
    }

    public void setQueryTemplate(String queryTemplate) {
        this.queryTemplate = queryTemplate;
    }

    /**
     * Returns the live sorted map; entries added through it are kept and printed by toString.
     */
    public Map<String, PrimitiveVariantData> getQueryTemplateInputs() {
        return queryTemplateInputs;
    }

    public void setQueryTemplateInputs(Map<String, PrimitiveVariantData> queryTemplateInputs) {
        this.queryTemplateInputs = queryTemplateInputs;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public Map<String, PrimitiveVariantData> getDisplayTemplateInputs() {
        return displayTemplateInputs;
    }

    public void setDisplayTemplateInputs(Map<String, PrimitiveVariantData> displayTemplateInputs) {
        this.displayTemplateInputs = displayTemplateInputs;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getDataProviderClass() {
        return this.dataProviderClass;
    }

    public void setDataProviderClass(String val) {
        this.dataProviderClass = val;
    }

    public int getMappingType() {
        return mappingType;
    }

    public void setMappingType(int mappingType) {
        this.mappingType = mappingType;
    }

    public List<DynamicInputParameter> getDynamicInputParameters() {
        return dynamicInputParameters;
    }

    public void setDynamicInputParameters(List<DynamicInputParameter> dynamicInputParams) {
        this.dynamicInputParameters = dynamicInputParams;
    }

    public Map<String, VariantData> getCustomizationParameters() {
        return customizationParameters;
    }

    public void setCustomizationParameters(Map<String, VariantData> customizationParameters) {
        this.customizationParameters = customizationParameters;
    }

    /**
     * Getter and setter use the name TransactionOutputParameter for the field trxOutputParameter.
     */
    public String getTransactionOutputParameter() {
        return this.trxOutputParameter;
    }

    public boolean getTransactionAttributeMode() {
        return this.transactionAttributeMode;
    }

    public void setTransactionOutputParameter(String outputParameter) {
        this.trxOutputParameter = outputParameter;
    }

    public void setTransactionAttributeMode(boolean val) {
        this.transactionAttributeMode = val;
    }

    /**
     * Returns the first attribute whose name matches ignoring case, or null when none matches or
     * the list is empty.
     */
    public MDOAttribute getAttribute(String name) {
        MDOAttribute tempAttr = null;
        for (MDOAttribute attr : attributes) {
            if (attr.getName().equalsIgnoreCase(name)) {
                return attr;
            }
        }
        return tempAttr;
    }

    /**
     * Matches by exact numeric id, returning the first hit in list order, or null.
     */
    public MDOAttribute getAttribute(int attrId) {
        MDOAttribute tempAttr = null;
        for (MDOAttribute attr : attributes) {
            if (attr.getId() == attrId) {
                return attr;
            }
        }
        return tempAttr;
    }

    /**
     * Like the name lookup, but compares the mapped field name ignoring case; returns the first
     * match or null.
     */
    public MDOAttribute getAttributeByMappedName(String mappedName) {
        MDOAttribute tempAttr = null;
        for (MDOAttribute attr : attributes) {
            if (attr.getMappedFieldName().equalsIgnoreCase(mappedName)) {
                return attr;
            }
        }
        return tempAttr;
    }

    /**
     * True as soon as StringUtil.isNullOrEmpty reports any attribute's mapped field name; an empty
     * attribute list gives false.
     */
    public boolean hasUnmappedAttribute() {
        for (MDOAttribute attr : attributes) {
            String mappedName = attr.getMappedFieldName();
            if (StringUtil.isNullOrEmpty(mappedName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the key attributes into a new list in their original order. The result is empty,
     * not null, when there are none.
     */
    public List<MDOAttribute> getKeyAttributes() {
        List<MDOAttribute> keyAttrs = new ArrayList<MDOAttribute>();
        for (MDOAttribute attr : attributes) {
            if (attr.isKey()) {
                keyAttrs.add(attr);
            }
        }
        return keyAttrs;
    }

    /**
     * Same filtering pattern as getKeyAttributes, here keeping the attributes where isCustom is
     * true.
     */
    public List<MDOAttribute> getCustomAttributes() {
        List<MDOAttribute> customAttrs = new ArrayList<MDOAttribute>();
        for (MDOAttribute attr : attributes) {
            if (attr.isCustom()) {
                customAttrs.add(attr);
            }
        }
        return customAttrs;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public PersistenceType getPersistenceMode() {
        return persistenceMode;
    }

    public void setPersistenceMode(PersistenceType persistenceMode) {
        this.persistenceMode = persistenceMode;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isDropAndRemapCache() {
        return dropAndRemapCache;
    }

    public void setDropAndRemapCache(boolean dropAndRemapCache) {
        this.dropAndRemapCache = dropAndRemapCache;
    }

    /**
     * Returns the placeholder Object set in the constructor until setSelectedMDOConnector stores
     * something else.
     */
    public Object getSelectedMDOConnector() {
        return selectedMDOConnector;
    }

    public void setSelectedMDOConnector(Object selectedMDOConnector) {
        this.selectedMDOConnector = selectedMDOConnector;
    }

    public String getSelectedMDOList() {
        return selectedMDOList;
    }

    public void setSelectedMDOList(String selectedMDOList) {
        this.selectedMDOList = selectedMDOList;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    /**
     * Returns the live join list; toString prints it, but equals ignores it.
     */
    public List<Join> getJoinsList() {
        return joinsList;
    }

    public void setJoinsList(List<Join> joinsList) {
        this.joinsList = joinsList;
    }

    public Map<String, Point> getMdoLocationMap() {
        return mdoLocationMap;
    }

    public void setMdoLocationMap(Map<String, Point> mdoLocationMap) {
        this.mdoLocationMap = mdoLocationMap;
    }

    public boolean isHasUserDefinedTableName() {
        return hasUserDefinedTableName;
    }

    public void setHasUserDefinedTableName(boolean hasUserDefinedTableName) {
        this.hasUserDefinedTableName = hasUserDefinedTableName;
    }

    public String getUserDefinedTableName() {
        return userDefinedTableName;
    }

    public void setUserDefinedTableName(String userDefinedTableName) {
        this.userDefinedTableName = userDefinedTableName;
    }

    /**
     * @return the indices
     */
    public List<MDOIndex> getIndices() {
        // Returns the live list, which removeIndex also edits. Indices are left out of equals,
        // hashCode and toString.
        return indices;
    }

    /**
     * @param indices the indices to set
     */
    public void setIndices(List<MDOIndex> indices) {
        // Replaces the list by reference, so removeIndex afterwards changes the caller's list.
        this.indices = indices;
    }
}
