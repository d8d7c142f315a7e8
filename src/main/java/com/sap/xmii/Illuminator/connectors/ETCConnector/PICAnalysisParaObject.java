/*
 * Holds the inputs of one analysis query as private fields, each read and written through a getter
 * and setter pair that only returns or assigns its own field, with no validation, conversion or
 * defaulting. Only the implicit no-argument constructor exists, so an instance starts with every
 * reference field null, every int zero and every boolean false, and callers fill it in piecemeal.
 * No accessor touches any field but its own, so setters can be called in any order and related
 * values never update each other. Arrays, lists, maps, sets, the Timestamp and the other objects
 * are stored and returned as the very references passed in, so later changes made through either
 * side are seen by every holder.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PICAnalysisParaObject
{
    /**
     * The int row count and the rowCountString field below are independent: setting one leaves the
     * other unchanged, so a caller that needs both in step must set both.
     */
    private int rowCount;
    private String sn;
    private String nodeName;
    private String currentUoM;
    private String firstFromKpiUoM;
    private String returnIntermediate;
    private String categoryExp;
    private List<String> scopeTags;
    private String scopePropertyExpression;
    private String aliasName;
    private List<String> sdIdList;
    /**
     * Stores the array passed to setCurrentAggregationModes itself, not a copy, so writing an
     * element through getCurrentAggregationModes changes what every later reader sees.
     */
    private String[] currentAggregationModes;
    private String[] sdArray;
    /**
     * Not derived from sdArray or sdIdList; for example, after setSdArray with three entries this
     * still reads 0 until setSecondaryDimensionAmount is called.
     */
    private int secondaryDimensionAmount;
    private String granularity;
    private String additionalTimeDimensions;
    /**
     * Both flags start false and change only through their setters; nothing here ties them to the
     * entries of currentAggregationModes.
     */
    private boolean hasAvg;
    private boolean hasRange;
    /**
     * Kept as raw strings: no parsing happens here, nothing checks that startDate comes before
     * endDate, and this class does not apply the dateFormat field to them.
     */
    private String startDate;
    private String endDate;
    private String scopeNodeExpr;
    private String rowCountString;
    /**
     * java.sql.Timestamp is mutable and the setter keeps the caller's instance, so calling setTime
     * on that instance after setTimestampForNone also changes the stored value.
     */
    private Timestamp timestampForNone;
    private QueryData data;
    private NamedSet<NamedVariantData> namedSetSettings;
    private String categoryName;
    private String projectName;
    private Localizer localizer;
    private UserLocalizer userLocalizer;

    private List<String> peFieldList;
    private boolean isPEAnalysis;
    private String peTableJoinSql;
    private int additionalPeCols;
    /**
     * The explicit null initializer gives the same default as the uninitialized reference fields,
     * so getGroupByArray returns null, not an empty list, until a list is set; peFilterCols,
     * peColDescMap and peMappingCols behave the same way.
     */
    private List<String> groupByArray = null;
    private String scopePeExpr;
    private List<String> peFilterCols = null;
    private Map<String, String> peColDescMap = null;
    private String weightCol;
    private String peExistQuery;
    private String peTableName;
    /**
     * Written by setPeTimeZone rather than a setter named after the field, and read back by
     * getPeTimeZoneId.
     */
    private String peTimeZoneId;
    private boolean isPIMSuperAdmin;
    private Set<String> userGroupNames;
    /**
     * Independent of isPEAnalysis: the two flags are set separately, so both may be true, or both
     * false, at the same time.
     */
    private boolean isNonPeObj;
    private List<String> peMappingCols=null;

	private String scopeDimColExpr;
    private boolean hasCommonProps;
    private String shiftMapProp;
	private String scopeShiftExpr;
	private boolean includeSft;
	private String drillDownShiftTime;
	private User user;
	private String dateFormat;
	private boolean isCatCost;
	private String catExprUOM;
    private String costMapProp;

    /**
     * Returns the stored QueryData reference itself, so changes made through the result are
     * visible to every other reader of this object.
     */
    public QueryData getData() {
        return data;
    }

    public void setData(QueryData data) {
        this.data = data;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getCurrentUoM() {
        return currentUoM;
    }

    public void setCurrentUoM(String currentUoM) {
        this.currentUoM = currentUoM;
    }

    public String getFirstFromKpiUoM() {
        return firstFromKpiUoM;
    }

    public void setFirstFromKpiUoM(String firstFromKpiUoM) {
        this.firstFromKpiUoM = firstFromKpiUoM;
    }

    public String getReturnIntermediate() {
        return returnIntermediate;
    }

    public void setReturnIntermediate(String returnIntermediate) {
        this.returnIntermediate = returnIntermediate;
    }

    public String getCategoryExp() {
        return categoryExp;
    }

    public void setCategoryExp(String categoryExp) {
        this.categoryExp = categoryExp;
    }

    public List<String> getScopeTags() {
        return scopeTags;
    }

    public void setScopeTags(List<String> scopeTags) {
        this.scopeTags = scopeTags;
    }

    public String getScopePropertyExpression() {
        return scopePropertyExpression;
    }

    public void setScopePropertyExpression(String scopePropertyExpression) {
        this.scopePropertyExpression = scopePropertyExpression;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public List<String> getSdIdList() {
        return sdIdList;
    }

    public void setSdIdList(List<String> sdIdList) {
        this.sdIdList = sdIdList;
    }

    public String[] getCurrentAggregationModes() {
        return currentAggregationModes;
    }

    /**
     * The parameter name differs from the field, but the array is assigned as given, without a
     * copy or null check.
     */
    public void setCurrentAggregationModes(String[] aggregationModes) {
        this.currentAggregationModes = aggregationModes;
    }

    public String[] getSdArray() {
        return sdArray;
    }

    public void setSdArray(String[] sdArray) {
        this.sdArray = sdArray;
    }

    public int getSecondaryDimensionAmount() {
        return secondaryDimensionAmount;
    }

    public void setSecondaryDimensionAmount(int secondaryDimensionAmount) {
        this.secondaryDimensionAmount = secondaryDimensionAmount;
    }

    public String getGranularity() {
        return granularity;
    }

    public void setGranularity(String granularity) {
        this.granularity = granularity;
    }

    public String getAdditionalTimeDimensions() {
        return additionalTimeDimensions;
    }

    public void setAdditionalTimeDimensions(String additionalTimeDimensions) {
        this.additionalTimeDimensions = additionalTimeDimensions;
    }

    /**
     * These boolean getters use the get prefix, as do getHasRange below, while later flags use is,
     * so callers must match each accessor name exactly as written.
     */
    public boolean getHasAvg() {
        return hasAvg;
    }

    public void setHasAvg(boolean hasAvg) {
        this.hasAvg = hasAvg;
    }

    public boolean getHasRange() {
        return hasRange;
    }

    public void setHasRange(boolean hasRange) {
        this.hasRange = hasRange;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getScopeNodeExpr() {
        return scopeNodeExpr;
    }

    public void setScopeNodeExpr(String scopeNodeExpr) {
        this.scopeNodeExpr = scopeNodeExpr;
    }

    public String getRowCountString() {
        return rowCountString;
    }

    public void setRowCountString(String rowCountString) {
        this.rowCountString = rowCountString;
    }

    public Timestamp getTimestampForNone() {
        return timestampForNone;
    }

    public void setTimestampForNone(Timestamp timestampForNone) {
        this.timestampForNone = timestampForNone;
    }

    public NamedSet<NamedVariantData> getNamedSetSettings() {
        return namedSetSettings;
    }

    public void setNamedSetSettings(NamedSet<NamedVariantData> namedSetSettings) {
        this.namedSetSettings = namedSetSettings;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

	public UserLocalizer getUserLocalizer() {
		return userLocalizer;
	}

	public void setUserLocalizer(UserLocalizer userLocalizer) {
		this.userLocalizer = userLocalizer;
	}
	
	public Localizer getLocalizer()
    {
    	return this.localizer;
    }
    
    public void setLocalizer(Localizer localizer)
    {
    	 this.localizer = localizer;
    }

	public List<String> getPeFieldList() {
		return peFieldList;
	}

	public void setPeFieldList(List<String> peFieldList) {
		this.peFieldList = peFieldList;
	}

	/**
	 * The method shares its name with the boolean field; Java keeps methods and fields in separate
	 * namespaces, so isPEAnalysis() simply returns the field value.
	 */
	public boolean isPEAnalysis() {
		return isPEAnalysis;
	}

	public void setPEAnalysis(boolean isPEAnalysis) {
		this.isPEAnalysis = isPEAnalysis;
	}

	public String getPeTableJoinSql() {
		return peTableJoinSql;
	}

	public void setPeTableJoinSql(String peTableJoinSql) {
		this.peTableJoinSql = peTableJoinSql;
	}

	public int getAdditionalPeCols() {
		return additionalPeCols;
	}

	public void setAdditionalPeCols(int additionalPeCols) {
		this.additionalPeCols = additionalPeCols;
	}
	
	public List<String> getGroupByArray() {
		return groupByArray;
	}

	public void setGroupByArray(List<String> groupByArray) {
		this.groupByArray = groupByArray;
	}

	public String getScopePeExpr() {
		return scopePeExpr;
	}

	public void setScopePeExpr(String scopePeExpr) {
		this.scopePeExpr = scopePeExpr;
	}

	public List<String> getPeFilterCols() {
		return peFilterCols;
	}

	public void setPeFilterCols(List<String> peFilterCols) {
		this.peFilterCols = peFilterCols;
	}
	
	/**
	 * Returns the map itself, so entries a caller adds or removes change this object's column
	 * description map.
	 */
	public Map<String,String> getPeColDescMap()
	{
		return this.peColDescMap;
	}
	
	public void setPeColDescMap(Map<String,String> colDescMap)
	{
		this.peColDescMap=colDescMap;
	}

	public String getWeightCol() {
		return weightCol;
	}

	public void setWeightCol(String weightCol) {
		this.weightCol = weightCol;
	}
	
	public String getPeExistQuery() {
		return peExistQuery;
	}

	public void setPeExistQuery(String peExistQuery) {
		this.peExistQuery = peExistQuery;
	}
	
	public void setPeTableName(String peTable)
	{
		this.peTableName=peTable;
	}
	
	public String getPeTableName() {
		return peTableName;
	}
	
	public String getPeTimeZoneId() {
			return peTimeZoneId;
	}

	public void setPeTimeZone(String peTimeZoneId) {
			this.peTimeZoneId = peTimeZoneId;
	}

	public boolean isPIMSuperAdmin() {
		return isPIMSuperAdmin;
	}

	public void setPIMSuperAdmin(boolean isPIMSuperAdmin) {
		this.isPIMSuperAdmin = isPIMSuperAdmin;
	}
	
	/**
	 * Returns the stored set itself; a null result means setUserGroupNames was never called or was
	 * given null.
	 */
	public Set<String> getUserGroupNames()
	{
		return this.userGroupNames;
	}
	
	public void setUserGroupNames(Set<String> userGroupNames)
	{
		this.userGroupNames=userGroupNames;
	}

	public boolean isNonPeObj() {
		return isNonPeObj;
	}

	public void setNonPeObj(boolean isNonPeObj) {
		this.isNonPeObj = isNonPeObj;
	}

	public List<String> getPeMappingCols() {
		return peMappingCols;
	}

	public void setPeMappingCols(List<String> peMappingCols) {
		this.peMappingCols = peMappingCols;
	}

	public String getScopeDimColExpr() {
		return this.scopeDimColExpr;
	}
	
	public void setScopeDimColExpr(String dimColExpr) {
		this.scopeDimColExpr=dimColExpr;
	}
	/**
	 * The is prefix is followed by the field's full name, which is why the accessor reads
	 * isHasCommonProps.
	 */
	public boolean isHasCommonProps() {
		return hasCommonProps;
	}

	public void setHasCommonProps(boolean hasCommonProps) {
		this.hasCommonProps = hasCommonProps;
	}

	public String getShiftMapProp()
	{
		return this.shiftMapProp;
	}
	
	public void setShiftMapProp(String shiftProp)
	{
		this.shiftMapProp=shiftProp;
	}
	public String getScopeShiftExpr()
	{
		return this.scopeShiftExpr;
	}
	
	public void setScopeShiftExpr(String shiftExp)
	{
		this.scopeShiftExpr=shiftExp;
	}
	
	public User getUser()
	{
		return user;
	}

	public void setUser(User user)
	{
		this.user=user;
	}

	public boolean isIncludeSft()
	{
		return includeSft;
	}

	public void setIncludeSft(boolean includeSft)
	{
		this.includeSft=includeSft;
	}

	/**
	 * Independent of catExprUOM and costMapProp: setting this flag true does not require or set
	 * either of them.
	 */
	public boolean isCatCost() {
		return isCatCost;
	}

	public void setCatCost(boolean isCatCost) {
		this.isCatCost = isCatCost;
	}
	
	/**
	 * Returned exactly as stored, with no format enforced; dateFormat is kept separately and this
	 * class does not apply it here.
	 */
	public String getDrillDownShiftTime()
	{
		return this.drillDownShiftTime;
	}

	public void setDrillDownShiftTime(String time)
	{
		this.drillDownShiftTime=time;
	}
	
	public String getDateFormat() {
			return dateFormat;
		}

	public void setDateFormat(String dateFormat) {
			this.dateFormat = dateFormat;
		}

	/**
	 * Stored separately from currentUoM and firstFromKpiUoM; setting any one of these unit strings
	 * never changes the others.
	 */
	public String getCatExprUOM() {
		return catExprUOM;
	}

	public void setCatExprUOM(String catExprUOM) {
		this.catExprUOM = catExprUOM;
	}
	
	public String getCostMapProp() {
		return costMapProp;
	}

	public void setCostMapProp(String costMapProp) {
		this.costMapProp = costMapProp;
	}
	}
