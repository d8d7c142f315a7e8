/*
 * Answers a KPI metadata request as OData. It loads the KPI definition named in the request's URL
 * parameters for the logged-in user and returns it as a nested entity tree. processRequest calls
 * getKPIMetaData, which passes the definition to buildResponse. That builds one outer Rowset
 * entity, which inlines one inner Rowset entity, which in turn inlines fifteen fixed column
 * descriptors and a single row of the definition's values. Column descriptors and row properties
 * are paired only by their string names, so any field added to one list needs a matching entry in
 * the other.
 */
package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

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

public class KPIGetMetaDataProcessor extends KPIProcessorBase
{
	/**
	 * Passes the query info and the five entity set builders to the base class; every entity below
	 * calls build() on a set obtained from the base class getters.
	 */
	public KPIGetMetaDataProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column, EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) 
	{
		super(infoObject, entity, column, row, rowset, message);
	}

	/**
	 * Any exception from reading parameters, resolving the user or loading the definition
	 * propagates unchanged to the caller.
	 */
	public EntitiesResponse processRequest() throws Exception
	{
		return getKPIMetaData(getUrlParameters());
	}
	
	private EntitiesResponse getKPIMetaData(QueryInfo urlParameters) throws Exception 
	{
		// The user is resolved before loading because KPIManager.loadDefinition takes the user
		// alongside the KPI path.
		User user = super.getLoggedInUser();
		
		String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);
		KPIDefinition kpiDefinition = KPIManager.loadDefinition(kpiFullPath, user);
		
		List<OEntity> response = buildResponse(kpiDefinition);
		
		// The two nulls are odata4j's inline count and skip token, so the response carries no
		// total count and no paging continuation.
		return Responses.entities(response, getEntityTypeSet().build(), null, null);
	}

	private List<OEntity> buildResponse(KPIDefinition kpiDefinition)
	{
		// Properties for the outer wrapper entity come from the base class; the KPI data itself is
		// reached only through the inline link built below.
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
				
		List<OEntity> rowsetEntities = buildRowsetEntitiesForKPI(kpiDefinition);
		
		List<OLink> rowsetsLinks = new ArrayList<OLink>();
		// Attaches the inner rowset list inline under navigation property "Rowset" with href
		// "Rowsets/Rowset", so the client receives it expanded in the same payload.
		rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities));

		List<OEntity> rowsets = new ArrayList<OEntity>();
		// The result always holds exactly one outer entity, keyed "Rowset" and built on the main
		// entity set.
		rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties, rowsetsLinks));
		
		return rowsets;
	}
	
	private List<OEntity> buildRowsetEntitiesForKPI(KPIDefinition kpiDefinition)
	{
		ArrayList<OEntity> rowsetEntities = new ArrayList<OEntity>();

		List<OEntity> columnEntities = prepareColumnEntitiesForKPI();
		List<OEntity> rowEntities = prepareRowEntitiesForKPI(kpiDefinition);
		
		List<OLink> rowsetLinks = new ArrayList<OLink>();
		// Columns and rows are linked as two separate inline collections, "Column" and "Row", so a
		// client reads the schema and the data side by side under the same rowset.
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset()/Column", columnEntities));
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row",    "Row",    "Rowset()/Row",    rowEntities));
		
		List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();	
		// RowsetId is fixed at 0 because only one rowset is ever produced.
		rowsetProperties.add(OProperties.int32("RowsetId", 0));
		
		rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetProperties, rowsetLinks));
		
		return rowsetEntities;	
	}

	private List<OEntity> prepareColumnEntitiesForKPI()
	{
		List<OEntity> columnEntities = new ArrayList<OEntity>();
		
		// This single empty links list is shared by every column entity, since no column has
		// navigation links.
		List<OLink> links = new ArrayList<OLink>();
		
		List<OProperty<?>> columnPropertiesList;
		
		// Each call passes the column name three times, two zeros and a java.sql.Types code; only
		// ThresholdType uses Types.INTEGER, and the other fourteen use Types.VARCHAR.
		columnPropertiesList = addColumnEntries("NAME", "NAME", 0, 0, Types.VARCHAR, "NAME");
		// Every column entity uses the same key "Name"; columns are told apart by their properties
		// and list position, not by key.
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
		
		columnPropertiesList = addColumnEntries("TYPE", "TYPE", 0, 0, Types.VARCHAR, "TYPE");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("UOM", "UOM", 0, 0, Types.VARCHAR, "UOM");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("TARGETVALUE", "TARGETVALUE", 0, 0, Types.VARCHAR, "TARGETVALUE");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ThresholdType", "ThresholdType", 0, 0, Types.INTEGER, "ThresholdType");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("FromRedLow", "FromRedLow", 0, 0, Types.VARCHAR, "FromRedLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ToRedLow", "ToRedLow", 0, 0, Types.VARCHAR, "ToRedLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));	

		columnPropertiesList = addColumnEntries("FromYellowLow", "FromYellowLow", 0, 0, Types.VARCHAR, "FromYellowLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ToYellowLow", "ToYellowLow", 0, 0, Types.VARCHAR, "ToYellowLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
		
		columnPropertiesList = addColumnEntries("FromGreenLow", "FromGreenLow", 0, 0, Types.VARCHAR, "FromGreenLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ToGreenLow", "ToGreenLow", 0, 0, Types.VARCHAR, "ToGreenLow");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
		
		columnPropertiesList = addColumnEntries("FromYellowHigh", "FromYellowHigh", 0, 0, Types.VARCHAR, "FromYellowHigh");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ToYellowHigh", "ToYellowHigh", 0, 0, Types.VARCHAR, "ToYellowHigh");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
		
		columnPropertiesList = addColumnEntries("FromRedHigh", "FromRedHigh", 0, 0, Types.VARCHAR, "FromRedHigh");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

		columnPropertiesList = addColumnEntries("ToRedHigh", "ToRedHigh", 0, 0, Types.VARCHAR, "ToRedHigh");
		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
			
		return columnEntities;
	}

	private List<OEntity> prepareRowEntitiesForKPI(KPIDefinition kpiDefinition)
	{
		List<OEntity> rowEntities = new ArrayList<OEntity>();
		List<OLink> links = new ArrayList<OLink>();
		List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();
		
		// The NAME value is the definition's full path without its extension, so a definition
		// loaded from a path ending in an extension reports that path with the extension removed.
		rowProperties.add(OProperties.string("NAME", kpiDefinition.getFullPathWithoutExt()));
		rowProperties.add(OProperties.string("TYPE", kpiDefinition.getModeAsString()));
		rowProperties.add(OProperties.string("UOM", kpiDefinition.getUnitOfMeasue()));
		rowProperties.add(OProperties.string("TARGETVALUE", kpiDefinition.getTargetValue()));
		// ThresholdType is sent as the name of the KPI type object, not its ordinal.
		rowProperties.add(OProperties.string("ThresholdType", kpiDefinition.getKpiType().getName()));
		
		// Threshold bounds are emitted as doubles in five From/To pairs: red low, yellow low,
		// green, red high, then yellow high.
		rowProperties.add(OProperties.double_("FromRedLow", kpiDefinition.getFromValue_LowerRed()));
		rowProperties.add(OProperties.double_("ToRedLow", kpiDefinition.getToValue_LowerRed()));
		
		rowProperties.add(OProperties.double_("FromYellowLow", kpiDefinition.getFromValue_LowerYellow()));
		rowProperties.add(OProperties.double_("ToYellowLow", kpiDefinition.getToValue_LowerYellow()));
		
		rowProperties.add(OProperties.double_("FromGreenLow", kpiDefinition.getFromValue_Green()));
		rowProperties.add(OProperties.double_("ToGreenLow", kpiDefinition.getToValue_Green()));
		
		// The high red pair is added before the high yellow pair, the reverse of the column order,
		// so clients should match row values to columns by name rather than by position.
		rowProperties.add(OProperties.double_("FromRedHigh", kpiDefinition.getFromValue_Red()));
		rowProperties.add(OProperties.double_("ToRedHigh", kpiDefinition.getToValue_Red()));
		
		rowProperties.add(OProperties.double_("FromYellowHigh", kpiDefinition.getFromValue_Yellow()));
		rowProperties.add(OProperties.double_("ToYellowHigh", kpiDefinition.getToValue_Yellow()));
				
		// The single row is keyed "Namespace" and reuses one empty links list, so the Row
		// collection always contains exactly one entity per request.
		rowEntities.add(OEntities.create(getRowEntityTypeSet().build(), OEntityKey.create("Namespace"), rowProperties, links));
		
		return rowEntities;
	}
}
