/*
 * Carries the outcome of one analysis run: column metadata, a map from CatelogQueryKeyHolder keys
 * to named BigDecimal values, display labels, units and aggregation modes, plus an error flag and
 * message. Every accessor just returns or assigns its own field and stores references as given, so
 * there is no required call order, and unset fields read as null, false or zero.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.pic.client.objects.CatelogQueryKeyHolder;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PICAnalysisPrintObject 
{
    private MetaData[] metaData;
    /**
     * The inner value type is declared as HashMap rather than Map, so each row's name-to-value map
     * must be a HashMap instance.
     */
    private Map<CatelogQueryKeyHolder, HashMap<String,BigDecimal>> rowResult;
    private String sn;
    private String nodeName;
    private String currentUoM;
    private String[] currentAggregationModes;
    private String firstFromKpiUoM;
    private boolean hasQuarterMinute;
    private List<String> additionalTimeDimensionList;
    /**
     * The flag and errorMessage are set independently: setErrorMessage does not raise the flag, so
     * a message may be present while isError returns false.
     */
    private boolean isError;
    private String errorMessage;
    private String categoryName;
    /**
     * Elements are boxed Integers, so unboxing a null element into an int throws
     * NullPointerException.
     */
    private List<Integer> indexOfKeys;
    private boolean hasAvg;
    private boolean hasRange;

    public boolean isError() {
        return isError;
    }

    /**
     * No this prefix is needed because the parameter is named error, not isError, so it does not
     * shadow the field.
     */
    public void setError(boolean error) {
        isError = error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    
    public boolean getHasQuarterMinute()
    {
        return hasQuarterMinute;
    }
    
    public void setHasQuarterMinute(boolean hasQuarterMinute)
    {
        this.hasQuarterMinute = hasQuarterMinute;
    }

    public MetaData[] getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData[] metaData) {
        this.metaData = metaData;
    }

    public Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> getRowResult() {
        return rowResult;
    }
    
  
    
    /**
     * Stores the map passed in without copying, so later changes the caller makes to it or to its
     * inner HashMaps show up through getRowResult.
     */
    public void setRowResult(Map<CatelogQueryKeyHolder, HashMap<String, BigDecimal>> rowResult)
    {
        this.rowResult = rowResult;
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

    public List<String> getAdditionalTimeDimensionList() {
        return additionalTimeDimensionList;
    }

    public void setAdditionalTimeDimensionList(List<String> additionalTimeDimensionList) {
        this.additionalTimeDimensionList = additionalTimeDimensionList;
    }

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public List<Integer> getIndexOfKeys() {
		return indexOfKeys;
	}

	public void setIndexOfKeys(List<Integer> indexOfKeys) {
		this.indexOfKeys = indexOfKeys;
	}

	public String[] getCurrentAggregationModes() {
		return currentAggregationModes;
	}

	public void setCurrentAggregationModes(String[] currentAggregationModes) {
		this.currentAggregationModes = currentAggregationModes;
	}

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
}
