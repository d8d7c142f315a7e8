package com.sap.xmii.kpi.odataservice;

import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.catalog.odataservice.Processor;
import com.sap.xmii.kpi.core.KPIDataColumnObject;
import com.sap.xmii.kpi.core.KPIDataObjectInfo;
import com.sap.xmii.kpi.core.KPIDataRowObject;
import com.sap.xmii.kpi.core.KPIDuration;
import com.sap.xmii.kpi.core.KPIODataException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.system.UMEManager;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.QueryInfo;

public abstract class KPIProcessorBase extends Processor {

	public KPIProcessorBase(
			QueryInfo infoObject,
			EdmEntitySet.Builder entity, 
			EdmEntitySet.Builder column,
			EdmEntitySet.Builder row, 
			EdmEntitySet.Builder rowset,
			EdmEntitySet.Builder message) 
	{
		super(infoObject, entity, column, row, rowset, message);
	}

	
	protected List<OProperty<?>> addColumnEntries(String colNameAttr,
			String colDecrAttr, int colMaxRangeAttr, int colMinRangeAttr,
			int colSQLDataTypeAttr, String colSourceAttr) {
		
		List<OProperty<?>> columnPropertiesList = new ArrayList<OProperty<?>>();
		
		columnPropertiesList.add(OProperties.string("Name", colNameAttr));
		columnPropertiesList.add(OProperties.string("Description", colDecrAttr));
		columnPropertiesList.add(OProperties.int32("MaxRange", colMaxRangeAttr));
		columnPropertiesList.add(OProperties.int32("MinRange", colMinRangeAttr));
		columnPropertiesList
				.add(OProperties.int32("SQLDataType", colSQLDataTypeAttr));
		columnPropertiesList.add(OProperties.string("SourceColumn",
				colSourceAttr));
		return columnPropertiesList;
	}

	protected List<OEntity> buildResponse(KPIDataObjectInfo currentKPIObject) throws KPIODataException {
		
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
		List<OEntity> rowsetEntities = buildRowsetEntities(currentKPIObject);
		List<OLink> rowsetsLinks = new ArrayList<OLink>();
				// The Rowsets entity embeds its single Rowset inline, making the response one
				// nested document.
				rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities)); // needed to say Rowsets 1:n Rowset, and provide the rowset
				
		List<OEntity> rowsets = new ArrayList<OEntity>(); // all rowsets the Rowsets entity consists of
				rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties, rowsetsLinks));
		return rowsets;
	}
	
	private List<OEntity> buildRowsetEntities(KPIDataObjectInfo currentKPIObject) throws KPIODataException {
		// There is always exactly one Rowset, with id 0, holding all columns and rows.
		ArrayList<OEntity> rowsetEntities = new ArrayList<OEntity>(); // needed to say Rowsets 1:n Rowset, and provide the rowset
		List<OEntity> columnEntities = prepareColumnEntities(currentKPIObject.getColumnMetaData());
		List<OEntity> rowEntities = prepareRowEntities(currentKPIObject);
		List<OLink> rowsetLinks = new ArrayList<OLink>();
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", 
													 "Column", "Rowset()/Column", 
													 columnEntities)); // needed to say Rowset 1:n Column, and provide the columns
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", 
													 "Row", "Rowset()/Row",  
													 rowEntities)); // needed to say Rowset 1:n Row, and provide the rows
		
		List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
					   	   rowsetProperties.add(OProperties.int32("RowsetId", 0));

		rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetProperties, rowsetLinks)); 
		return rowsetEntities;
	}

	/**
	 * Extracts the dimension filter from the supplied <code>urlParameters</code>. 
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @param kpiDefinition The KPI definition the filtered dimensions are checked against
	 * @return A map of dimension filters from the supplied <code>urlParameters</code>
	 * @throws KPIODataException
	 */
	protected Map<String, String> getDimensionFilter(QueryInfo urlParameters, RuntimeKPIDefinition kpiDefinition) throws KPIODataException {
		Map<String, String> dimensionFilter = new HashMap<String, String>();
		
		if(urlParameters != null && urlParameters.customOptions != null){
			
			Iterator<Map.Entry<String, String>> it = urlParameters.customOptions.entrySet().iterator();
			
			while (it.hasNext())
			{
				Map.Entry<String, String> pairs = it.next();

				String kpiDimNameKey = pairs.getKey();
				
				// Only options prefixed with Dim_ are treated as filters; "Dim_Plant=X" filters
				// dimension Plant by X, and all other options are ignored here.
				if(kpiDimNameKey.startsWith("Dim_")) {
					String dimensionName = kpiDimNameKey.substring("Dim_".length()); // remove Dim_
					
					// Default dimensions may not be filtered, and this check runs before the
					// existence check, so a default dimension always gets the default-dimension
					// error.
					if(kpiDefinition.isDefaultDimension(dimensionName)) {
						throw new KPIODataException("ERROR_UNSUPPORTED_DEFAULT_DIMENSION", dimensionName);
					}
					
					if(kpiDefinition.hasAttribute(dimensionName)) {
						// Reading the value back from customOptions by key gives the same value as
						// the entry being iterated.
						dimensionFilter.put(dimensionName, urlParameters.customOptions.get(kpiDimNameKey));
					}
					else {
						throw new KPIODataException("ERROR_DIMENSION_DOES_NOT_EXIST", dimensionName, kpiDefinition.getFullPathWithoutExt());
					}
				}
			}
		}
		
		return dimensionFilter;
	}

	/**
	 * Extracts the requested dimension name from the supplied <code>urlParameters</code>. 
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @param kpiDefinition The KPI definition the dimension is checked against
	 * @return The requested dimension name from the supplied <code>urlParameters</code>
	 * @throws KPIODataException
	 */
	protected String getDimensionName(QueryInfo urlParameters, RuntimeKPIDefinition kpiDefinition) throws KPIODataException {

		String dimensionParam = getParameterFromUrlParameterByName("Dimension", urlParameters);

		if (StringUtil.isNullOrEmpty(dimensionParam)) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "Dimension");
		}

		if(kpiDefinition.isDefaultDimension(dimensionParam)) {
			throw new KPIODataException("ERROR_UNSUPPORTED_DEFAULT_DIMENSION", dimensionParam);
		}
		
		if(kpiDefinition.hasAttribute(dimensionParam)) {
			return dimensionParam;
		}
		
		throw new KPIODataException("ERROR_DIMENSION_DOES_NOT_EXIST", dimensionParam);
	}
	
	/**
	 * Extracts the requested KPI duration granularity from the supplied <code>urlParameters</code>. 
	 * If no valid granularity has been found {@link KPIGranularity#NONE} is returned. This might be the
	 * case if no value is supplied, or an invalid granularity has been specified.  
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @return The requested KPI granularity from the supplied <code>urlParameters</code> or {@link KPIGranularity#NONE},
	 * if no valid granularity has been specified
	 */
	protected KPIGranularity getGranularityFromUrlParameter(QueryInfo urlParameters) {
		
		KPIGranularity kpiGranularity = KPIGranularity.NONE;
		
		if(urlParameters != null && urlParameters.customOptions != null) {

			String kpiGranularityStr = urlParameters.customOptions.get("Granularity");
			
			// A missing or unrecognised Granularity value falls back to NONE instead of failing
			// the request.
			kpiGranularity = KPIGranularity.getGranularityFromString(kpiGranularityStr);
			
			// if the granularity is not found by its string or the string does not match any of
			// the supported KPI granularity, reset it to NONE
			if(kpiGranularity == null) {
				kpiGranularity = KPIGranularity.NONE;
			}
			
		}
		
		return kpiGranularity;
	}
	
	/**
	 * Extracts the requested KPI duration from the supplied <code>urlParameters</code>. 
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @return The requested KPI duration from the supplied <code>urlParameters</code>
	 * @throws KPIODataException If no valid duration has been found in the supplied <code>urlParameters</code>
	 * @throws SQLException 
	 */
	protected KPIDuration getKPIDurationFromUrlParameter(QueryInfo urlParameters) throws KPIODataException, SQLException {

		String kpiDurationStr = getParameterFromUrlParameterByName("Duration", urlParameters);
		
		if (StringUtil.isNullOrEmpty(kpiDurationStr)) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "Duration");
		}

		// The whole query is passed on, so duration parsing may read other custom options besides
		// Duration.
		KPIDuration kpiDuration = KPIDuration.getTimesByDuration(kpiDurationStr, urlParameters);
		
		// A duration string that is present but cannot be resolved gets the same error as a
		// missing one.
		if(kpiDuration == null) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "Duration");
		}

		
		return kpiDuration;
		
	}
	
	
	/**
	 * Extracts the KPI's name from the supplied <code>urlParameters</code>. 
	 * @param urlParameters The {@link QueryInfo} containing HTTP request's URL parameters
	 * @return The KPI name from the supplied <code>urlParameters</code>
	 * @throws KPIODataException If no KPI name can be found in <code>urlParameters</code>
	 */
	protected String getKPINameFromUrlParameter(QueryInfo urlParameters) throws KPIODataException {

		String kpiFullPath = getParameterFromUrlParameterByName("KpiName", urlParameters);
		
		if (StringUtil.isNullOrEmpty(kpiFullPath)) {
			throw new KPIODataException("ERROR_MISSING_OR_INVALID_REQUEST_PARAMETER", "KpiName");
		}
		
		return kpiFullPath;
	}
	
	/**
	 * Helper method to get the current logged in user
	 * @return The current logged in user
	 * @throws KPIODataException If no user is logged in
	 */
	protected User getLoggedInUser() throws KPIODataException {
		
		User user = null;

		// The user comes from the current logon session, not from the request parameters.
		IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
		
		if (iUsr == null) {
			throw new KPIODataException("ERROR_NO_LOGGED_IN_USER");
		}
		
		user = new UMEManager().convert(iUsr);
		
		return user;
	}

	protected String getParameterFromUrlParameterByName(String paramName, QueryInfo urlParameters) {
		
		String paramValue = null;

		if(urlParameters != null && urlParameters.customOptions != null) {
			paramValue = urlParameters.customOptions.get(paramName);
		}
		
		return paramValue;
	
	}

	protected Set<String> getSelectedDimensions(QueryInfo urlParameters, RuntimeKPIDefinition kpiDefinition) throws KPIODataException  {

		// Returns null, not an empty set, when SelectedDim is absent or empty, so callers must
		// tell "no selection" apart from an empty selection.
		Set<String> selectedDims = null;
		
		if(urlParameters != null && urlParameters.customOptions != null) {
			String selectedDimensionParam = urlParameters.customOptions.get("SelectedDim");
			if (!StringUtil.isNullOrEmpty(selectedDimensionParam)) {
				
				// Splits on commas with any surrounding whitespace, so "A , B,,C" yields A, B and
				// C; repeated commas merge into one separator after the trim.
				String[] selectedDimsRaw = selectedDimensionParam.trim().split("[\\s]*,\\s*[,\\s]*");

				selectedDims = new HashSet<String>(Arrays.asList(selectedDimsRaw));
				// Removes empty names left behind when the value held only commas or whitespace,
				// so the set may end up empty but is never null here.
				selectedDims.removeAll(Arrays.asList(""));
				
				// make sure that the specified dimensions really exist
				for(String dimensionName : selectedDims) {
					// Any unknown name fails the whole request; no partial selection is returned.
					if(!kpiDefinition.hasAttribute(dimensionName)) {
						throw new KPIODataException("ERROR_DIMENSION_DOES_NOT_EXIST", dimensionName, kpiDefinition.getFullPathWithoutExt());
					}
				}
			}
		}
		
		return selectedDims;
	}

	/**
	 * Helper function which translates the value of a KPIDataColumnObject to an OProperty.
	 * @param kpiDataCol the column holding the value to translate 
	 * @return The value of <code>kpiDataCol</code> packed in an {@link OProperty} for output via odata4j
	 * @throws KPIODataException 
	 */
	protected OProperty<?> getTypedProperty(KPIDataColumnObject kpiDataCol) throws KPIODataException {
		return getTypedProperty(kpiDataCol.getValue(), kpiDataCol.getColName(), kpiDataCol.getDataType());
	}

	/**
	 * Helper function which translates the supplied value <code>value</code> to an OProperty of <code>propertyName</code>.
	 * @param value The value to translate
	 * @param propertyName The name of the OProperty to be created
	 * @param dataType The data type used to determine the type of the OProperty to create
	 * @return The <code>value</code> packed in an {@link OProperty} for output via odata4j
	 * @throws KPIODataException 
	 */
	protected OProperty<?> getTypedProperty(Object value, String propertyName, int dataType) throws KPIODataException{
		
		OProperty<?> resultProperty = null;
		
		// The value must be non-null for every case, since each branch calls value.toString().
		switch (dataType) {
		// BIT is mapped to Boolean as well; its value is read as the number 0 or 1, so the text
		// "1" counts as true besides "true" in any case.
		case Types.BIT:
		case Types.BOOLEAN:
			resultProperty = OProperties.boolean_(propertyName,
					Boolean.valueOf(value.toString()) || "1".equals(value.toString()));
			break;
		// A BIGINT outside what parseLong accepts, or with a fractional part, throws
		// NumberFormatException.
		case Types.BIGINT:
			resultProperty = OProperties.decimal(propertyName,
					Long.parseLong(value.toString()));
			break;
		// These binary types fall through into default and yield the plain toString text of the
		// value.
		case Types.LONGVARBINARY:
		case Types.BINARY:
		case Types.ARRAY:
		case Types.BLOB:
			resultProperty = OProperties.string(propertyName,
					value.toString());
		// Any type code without its own case, including types not listed here, is output as a
		// string.
		default:
			resultProperty = OProperties.string(propertyName,
					value.toString());
			break;
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			resultProperty = OProperties.string(propertyName,
					value.toString());
			break;
		case Types.NUMERIC:
		case Types.DOUBLE:
			resultProperty = OProperties.decimal(propertyName,
					Double.parseDouble(value.toString()));
			break;
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
			resultProperty = OProperties.decimal(propertyName,
					Double.parseDouble(value.toString()));
			break;
		// INTEGER, TINYINT and SMALLINT are parsed with parseInt, so values outside the int range
		// throw NumberFormatException.
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			resultProperty = OProperties.decimal(propertyName, Integer.parseInt(value.toString()));
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			// A Long is treated as epoch milliseconds and wrapped in a Timestamp before
			// formatting, for example 0 becomes the start of 1970 in UTC.
			if (value instanceof Long) {
				value = new Timestamp(((Long) value).longValue());
			}
			// Dates are emitted as formatted strings with a zone offset rather than as OData
			// date-time properties.
			resultProperty = OProperties.string(propertyName, DateUtils.formatDateObject(
					value, "yyyy-MM-dd'T'HH:mm:ssZZ"));
			break;
		case Types.CLOB:
			resultProperty = OProperties.string(propertyName,
					value.toString());
			break;
		}

		// Null only when no case matched, which the default case prevents.
		return resultProperty;
	}

	
	private List<OEntity> prepareColumnEntities(List<KPIDataColumnObject> kpiColumnInfoList) {
		List<OEntity> columnEntities = new ArrayList<OEntity>();
		// The one empty link list is shared by every column entity built here.
		List<OLink> links = new ArrayList<OLink>();
		
		for (KPIDataColumnObject	kpiDataCol	: kpiColumnInfoList) {

				// The column name also serves as description and source column, and both ranges
				// are fixed at 0.
				List<OProperty<?>> columnPropertiesList = addColumnEntries(kpiDataCol.getColName(), kpiDataCol.getColName(), 0, 0, kpiDataCol.getDataType(), 
						kpiDataCol.getColName());
				// Every column entity gets the same key value, so column entities are told apart
				// by their properties, not by their key.
				columnEntities.add(OEntities.create(/* EdmEntitySet */ getColumnEntityTypeSet().build(), /* OEntityKey */ OEntityKey.create("Name"), columnPropertiesList, links)); 			
		}
		return columnEntities;
	}
	
	private List<OEntity> prepareRowEntities(KPIDataObjectInfo kpiDataList) throws KPIODataException {
		List<OEntity> rowEntities = new ArrayList<OEntity>();
		List<OLink> links = new ArrayList<OLink>();
		
		List<KPIDataRowObject> kpiRow = kpiDataList.getKpiData();
		
		// A null data list yields a rowset with columns but no rows rather than an error.
		if (kpiRow != null) {		
			for (KPIDataRowObject	kpiData : kpiRow) {
				List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();
				for (KPIDataColumnObject	kpiDataCol	: kpiData.getColumns()) {			
		   	   		rowProperties.add(getTypedProperty(kpiDataCol));
				}
				// All rows share the same key value and the one empty link list.
				rowEntities.add(OEntities.create(/* EdmEntitySet */ getRowEntityTypeSet().build(), /* OEntityKey */ OEntityKey.create("Namespace"), rowProperties, links)); 
			}
		}
		return rowEntities;
	}
		
}
