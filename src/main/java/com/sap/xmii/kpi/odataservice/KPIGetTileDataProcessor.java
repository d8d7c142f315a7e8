/*
 * Serves an OData request for one KPI's tile data. It reads the user, KPI path, duration and
 * dimension filter from the request and loads the KPI definition. It then fills that KPI's monitor
 * object and runs the search template to get its current values. The result is nested: one outer
 * Rowset entity inlines one rowset entity, which inlines a Column list describing the fields and a
 * Row list with one entity per returned KPI. Column names and row property names both come from
 * KPIODataConstants, plus a DIM_ prefix for dimensions, so the column and row builders must stay
 * in step.
 */
package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.core.KPIDuration;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorObject;
import com.sap.xmii.kpi.core.KPIODataException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

/**
 * Only processRequest is public; the private helpers run as a fixed chain from getKPITileData
 * through buildResponse and buildRowsetEntitiesForKPI down to the column and row builders.
 */
public class KPIGetTileDataProcessor extends KPIProcessorBase {

	/**
	 * Hands the query info and the entity-set builders to KPIProcessorBase unchanged; this class
	 * declares no fields of its own.
	 */
	public KPIGetTileDataProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column,
			EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) {
		super(infoObject, entity, column, row, rowset, message);
	}

	/**
	 * The whole response is rebuilt on every call, and nothing is kept between calls.
	 */
	@Override
	public EntitiesResponse processRequest() throws Exception {

		QueryInfo urlParameters = getUrlParameters();
		return getKPITileData(urlParameters);
	}

	/**
	 * No exception is caught here, so failures from the base-class parameter readers, KPIManager
	 * or KPIMonitorManager reach the caller unchanged.
	 */
	private EntitiesResponse getKPITileData(QueryInfo urlParameters) throws Exception {
		User user = super.getLoggedInUser();
		String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);
		KPIDuration kpiDuration = super.getKPIDurationFromUrlParameter(urlParameters);
		// getDimensionFilter takes the loaded definition as an argument, so the definition must be
		// loaded before the filter is read.
		RuntimeKPIDefinition kpiDefinition = KPIManager.loadDefinition(kpiFullPath, user);
		Map<String, String> kpiDimension = super.getDimensionFilter(urlParameters, kpiDefinition);
		KPIMonitorObject kpiMonitorObj = KPIMonitorManager.getKPIDetails(kpiFullPath);
		List<KPIMonitorObject> kpiMonitorObjList = new ArrayList<>();
		// The object goes into the list before its setters run; this works because the list holds
		// the same reference, so runSearchTemplate sees the name, mode, dimensions and file id set
		// just below.
		kpiMonitorObjList.add(kpiMonitorObj);
		kpiMonitorObj.setKpiName(kpiFullPath);
		kpiMonitorObj.setMode(kpiDefinition.getMode());
		kpiMonitorObj.setDimensionsMap(kpiDimension);
		kpiMonitorObj.setCurrentKPIFileId(kpiDefinition.getFileId());
		// The search gets a one-element list, but each object in the list it returns becomes one
		// row in the response.
		List<KPIMonitorObject> currentKPIList = KPIMonitorManager.runSearchTemplate(kpiMonitorObjList, kpiDuration,
				user);
		List<OEntity> response = buildResponse(currentKPIList, kpiDefinition, kpiDuration);
		// Null inline count and null skip token, so the response carries no total count and no
		// paging continuation.
		return Responses.entities(response, getEntityTypeSet().build(), null, null);
	}

	/**
	 * Wraps everything in a single outer entity keyed "Rowset", with properties from the base
	 * class's buildSimpleRowsetsProperties, so the returned list always has one element.
	 */
	private List<OEntity> buildResponse(List<KPIMonitorObject> currentKPIList, RuntimeKPIDefinition kpiDefinition,
			KPIDuration kpiDuration) throws KPIODataException {
		// Build Rowsets Property
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
		List<OEntity> rowsetEntities = buildRowsetEntitiesForKPI(currentKPIList, kpiDefinition, kpiDuration);
		// Build links for Rowsets->Rowset Entity
		List<OLink> rowsetsLinks = new ArrayList<>();
		// The Rowset navigation link is inlined, so the rowset entities are written inside the
		// outer entity instead of being left for a separate request; the relation uses the
		// standard OData related-link namespace.
		rowsetsLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset",
				"Rowset", "Rowsets/Rowset", rowsetEntities));
		List<OEntity> rowsets = new ArrayList<>();
		rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties, rowsetsLinks));
		return rowsets;
	}

	/**
	 * Builds one rowset entity, keyed "Rowset" with RowsetId 0, that carries the column metadata
	 * and the data rows as two inline links.
	 */
	private List<OEntity> buildRowsetEntitiesForKPI(List<KPIMonitorObject> currentKPIList,
			RuntimeKPIDefinition kpiDefinition, KPIDuration kpiDuration) throws KPIODataException {
		// Work on Rowset Builder
		ArrayList<OEntity> rowsetEntities = new ArrayList<OEntity>();

		// Work on Column Builder
		List<OEntity> columnEntities = prepareColumnEntities(currentKPIList);

		// Work on Row Builder ........creating row entities
		List<OEntity> rowEntities = prepareRowEntities(currentKPIList, kpiDefinition, kpiDuration);
		// Building links for Rowset Entity is contained within rowset attributes as
		// navigation property
		List<OLink> rowsetLinks = new ArrayList<>(); // links for rowset Entities
		// Column and Row are both inlined, so a client gets the field metadata and the values in
		// one payload.
		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column",
				"Column", "Rowset()/Column", columnEntities));
		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row",
				"Row", "Rowset()/Row", rowEntities));
		// Adding rowsets properties to entities
		List<OProperty<?>> rowsetProperties = new ArrayList<>();
		// RowsetId is fixed at 0 because only one rowset is ever built.
		rowsetProperties.add(OProperties.int32("RowsetId", 0));
		rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetProperties, rowsetLinks));

		return rowsetEntities;
	}

	/**
	 * Builds column metadata in a fixed order: eight KPI fields, the threshold type, ten threshold
	 * bounds, then one DIM_ column per dimension. For a KPI with dimensions Plant and Line that is
	 * 19 + 2 = 21 columns. Every column entity uses the key "Name" and shares the same empty link
	 * list.
	 */
	private List<OEntity> prepareColumnEntities(List<KPIMonitorObject> currentKPIList) {
		List<OEntity> columnEntities = new ArrayList<>();
		List<OLink> links = new ArrayList<>();
		// Each addColumnEntries call passes the same constant in the first, second and last
		// positions, zeros for the two numeric arguments, and a java.sql.Types code; only the
		// constant and the type vary between columns.
		List<OProperty<?>> columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_NAME,
				KPIODataConstants.RESPONSE_KPI_NAME, 0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_NAME);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_VALUE,
				KPIODataConstants.RESPONSE_KPI_VALUE, 0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_VALUE);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_UOM, KPIODataConstants.RESPONSE_KPI_UOM,
				0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_UOM);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_STATUS,
				KPIODataConstants.RESPONSE_KPI_STATUS, 0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_STATUS);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TREND,
				KPIODataConstants.RESPONSE_KPI_TREND, 0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_TREND);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_DURATION,
				KPIODataConstants.RESPONSE_KPI_DURATION, 0, 0, Types.VARCHAR, KPIODataConstants.RESPONSE_KPI_DURATION);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		// The start and end date columns are declared TIMESTAMP, the same SQL type the row builder
		// passes to getTypedProperty for these two values.
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_DURATION_STARTDATE,
				KPIODataConstants.RESPONSE_KPI_DURATION_STARTDATE, 0, 0, Types.TIMESTAMP,
				KPIODataConstants.RESPONSE_KPI_DURATION_STARTDATE);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_DURATION_ENDDATE,
				KPIODataConstants.RESPONSE_KPI_DURATION_ENDDATE, 0, 0, Types.TIMESTAMP,
				KPIODataConstants.RESPONSE_KPI_DURATION_ENDDATE);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		// ADDING COLUMNS FOR DEFINITION ATTRIBUTES
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_THRESHOLD_TYPE,
				KPIODataConstants.RESPONSE_KPI_THRESHOLD_TYPE, 0, 0, Types.INTEGER,
				KPIODataConstants.RESPONSE_KPI_THRESHOLD_TYPE);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		// Ten threshold-bound columns follow, a from/to pair for each band in the definition, all
		// declared VARCHAR.
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_FROM_RED_LOW,
				KPIODataConstants.RESPONSE_KPI_FROM_RED_LOW, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_FROM_RED_LOW);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TO_RED_LOW,
				KPIODataConstants.RESPONSE_KPI_TO_RED_LOW, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_TO_RED_LOW);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_LOW,
				KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_LOW, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_LOW);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TO_YELLOW_LOW,
				KPIODataConstants.RESPONSE_KPI_TO_YELLOW_LOW, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_TO_YELLOW_LOW);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_FROM_GREEN,
				KPIODataConstants.RESPONSE_KPI_FROM_GREEN, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_FROM_GREEN);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TO_GREEN,
				KPIODataConstants.RESPONSE_KPI_TO_GREEN, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_TO_GREEN);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_HIGH,
				KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_HIGH, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_HIGH);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TO_YELLOW_HIGH,
				KPIODataConstants.RESPONSE_KPI_TO_YELLOW_HIGH, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_TO_YELLOW_HIGH);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_FROM_RED_HIGH,
				KPIODataConstants.RESPONSE_KPI_FROM_RED_HIGH, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_FROM_RED_HIGH);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = addColumnEntries(KPIODataConstants.RESPONSE_KPI_TO_RED_HIGH,
				KPIODataConstants.RESPONSE_KPI_TO_RED_HIGH, 0, 0, Types.VARCHAR,
				KPIODataConstants.RESPONSE_KPI_TO_RED_HIGH);
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		// one column per dimension of the first KPI
		if (currentKPIList != null && !currentKPIList.isEmpty()) {
			// Dimension columns come from the first KPI's map only, in that map's iteration order.
			// With a null or empty list no dimension columns are added, but the 19 fixed columns
			// still are.
			Iterator<Map.Entry<String, String>> it = currentKPIList.get(0).getDimensionsMap().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String kpiDimNameKey = getDimensionResponseKey(pairs.getKey());
				columnPropertiesList = addColumnEntries(kpiDimNameKey, kpiDimNameKey, 0, 0, Types.VARCHAR,
						kpiDimNameKey);
				columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(),
						OEntityKey.create("Name"), columnPropertiesList, links));
			}
		}
		return columnEntities;
	}

	/**
	 * Prefixes a dimension name, e.g. "Plant" becomes "DIM_Plant". Both the column builder and the
	 * row builder call it, so column names and row property names agree. The literal matches
	 * RESPONSE_KPI_DIM_PFX, though that constant is not referenced here.
	 */
	private String getDimensionResponseKey(String dimensionName) {
		StringBuilder builder = new StringBuilder("DIM_");
		builder.append(dimensionName);
		return builder.toString();
	}

	/**
	 * Builds one row entity per KPI, in list order. Name, value, unit, status, trend and
	 * dimensions come from each monitor object, while the duration and every threshold value come
	 * from the single definition and duration, so those repeat identically on each row. All rows
	 * use the key "Namespace" and share one empty link list.
	 */
	private List<OEntity> prepareRowEntities(List<KPIMonitorObject> currentKPIList,
			RuntimeKPIDefinition kpiDefinition, KPIDuration kpiDuration) throws KPIODataException {
		List<OEntity> rowEntities = new ArrayList<>();
		List<OLink> links = new ArrayList<>();
		for (KPIMonitorObject currentKPI : currentKPIList) {
			List<OProperty<?>> rowProperties = new ArrayList<>();
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_NAME, currentKPI.getKpiName()));
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_VALUE, currentKPI.getCurrentValue()));
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_UOM, currentKPI.getUnitOfMeasue()));
			// Status and trend are sent as their getName() strings, not as the objects themselves.
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_STATUS, currentKPI.getStatus().getName()));
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_TREND, currentKPI.getTrend().getName()));
			rowProperties
					.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_DURATION, kpiDuration.getDurationName()));
			// The dates go through the base class's getTypedProperty with Types.TIMESTAMP rather
			// than OProperties.string, unlike the text fields above.
			rowProperties.add(super.getTypedProperty(kpiDuration.getStartDate(),
					KPIODataConstants.RESPONSE_KPI_DURATION_STARTDATE, Types.TIMESTAMP));

			rowProperties.add(super.getTypedProperty(kpiDuration.getEndDate(),
					KPIODataConstants.RESPONSE_KPI_DURATION_ENDDATE, Types.TIMESTAMP));

			// Definition Attributes
			rowProperties.add(OProperties.string(KPIODataConstants.RESPONSE_KPI_THRESHOLD_TYPE,
					kpiDefinition.getKpiType().getName()));
			// The threshold bounds are added as double properties. The definition getters without
			// "Lower" in their names supply the high red and high yellow bands.
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_FROM_RED_LOW,
					kpiDefinition.getFromValue_LowerRed()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_TO_RED_LOW,
					kpiDefinition.getToValue_LowerRed()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_LOW,
					kpiDefinition.getFromValue_LowerYellow()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_TO_YELLOW_LOW,
					kpiDefinition.getToValue_LowerYellow()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_FROM_GREEN,
					kpiDefinition.getFromValue_Green()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_TO_GREEN,
					kpiDefinition.getToValue_Green()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_FROM_RED_HIGH,
					kpiDefinition.getFromValue_Red()));
			rowProperties.add(
					OProperties.double_(KPIODataConstants.RESPONSE_KPI_TO_RED_HIGH, kpiDefinition.getToValue_Red()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_FROM_YELLOW_HIGH,
					kpiDefinition.getFromValue_Yellow()));
			rowProperties.add(OProperties.double_(KPIODataConstants.RESPONSE_KPI_TO_YELLOW_HIGH,
					kpiDefinition.getToValue_Yellow()));

			// Adds one property per entry in this KPI's own dimension map, e.g. the entry Plant=P1
			// becomes property DIM_Plant with value "P1".
			Iterator<Map.Entry<String, String>> it = currentKPI.getDimensionsMap().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				rowProperties.add(OProperties.string(getDimensionResponseKey(pair.getKey()), pair.getValue()));
			}
			rowEntities.add(OEntities.create(getRowEntityTypeSet().build(),
					OEntityKey.create("Namespace"), rowProperties, links));
		}
		return rowEntities;
	}

}
