package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.system.FileManager;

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

/**
 * Responsible for servicing Oclick requests involving the
 * functionality: to retrieve dependent KPI definitions for a parent KPI using
 * the KPI Manager APIs.
 */
public class KPIGetDependenciesProcessor extends KPIProcessorBase {
    public KPIGetDependenciesProcessor(QueryInfo infoObject,
                                       EdmEntitySet.Builder entity,
                                       EdmEntitySet.Builder column,
                                       EdmEntitySet.Builder row,
                                       EdmEntitySet.Builder rowset,
                                       EdmEntitySet.Builder message) {
        super(infoObject, entity, column, row, rowset, message);
    }

    @Override
    public EntitiesResponse processRequest() throws Exception {
        return getKPIDependencies(getUrlParameters());
    }

    /**
     * Fetches dependent KPI definitions for the KPI name specified in the Url parameters.
     *
     * @param urlParameters : QueryInfo object containing Url parameters
     * @return : EntitiesResponse represents the OData response to be sent back to the client.
     * @throws Exception
     */
    private EntitiesResponse getKPIDependencies(QueryInfo urlParameters) throws Exception {
        User user = super.getLoggedInUser();
        String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);

        // The path is checked up front so a missing KPI fails with FILE_IO_ERROR before child
        // definitions are looked up.
        if (!FileManager.exists(kpiFullPath)) {
            throw new KPIMonitorRuntimeException("FILE_IO_ERROR", kpiFullPath);
        }

        // Children are loaded with the caller's user, so the list holds only what that user may
        // see.
        List<RuntimeKPIDefinition> kpiDefinitionList = KPIManager.getChildKPIDefinitions(kpiFullPath, user);

        List<OEntity> response = buildResponse(kpiDefinitionList);
        return Responses.entities(response, getEntityTypeSet().build(), null, null);
    }

    /**
     * Builds the final Response to be sent. This will be Rowsets.
     *
     * @param kpiDefinitionList : KPI Definition list for which Rowsets will be formed.
     * @return : List of OEntity objects.
     */
    private List<OEntity> buildResponse(List<RuntimeKPIDefinition> kpiDefinitionList) {
        List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();

        List<OEntity> rowsetEntities = buildRowsetEntitiesForKPI(kpiDefinitionList);

        //Prepare Rowsets <--> Rowset link
        List<OLink> rowsetsLinks = new ArrayList<OLink>();
        // The Rowsets entity holds exactly one inline Rowset; the relation name and href must
        // match what Oclick clients navigate.
        rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities));

        List<OEntity> rowsets = new ArrayList<OEntity>();
        // Only one top-level entity is ever returned, keyed "Rowset".
        rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties, rowsetsLinks));

        return rowsets;
    }

    /**
     * Builds Rowset OEntity list for the kpi dependency request.
     *
     * @param kpiDefinitionList : KPI Definition list containing the KPI definitions which will be used to buils Rowset objects.
     * @return : List of OEntity objects.
     */
    private List<OEntity> buildRowsetEntitiesForKPI(List<RuntimeKPIDefinition> kpiDefinitionList) {
        ArrayList<OEntity> rowsetEntities = new ArrayList<OEntity>();
        List<OEntity> columnEntities = prepareColumnEntitiesForKPI();
        List<OEntity> rowEntities = prepareRowEntitiesForKPI(kpiDefinitionList);

        //Prepare Rowset <--> Colunm Link
        List<OLink> rowsetLinks = new ArrayList<OLink>();
        // Columns are linked before rows so the client learns the column layout ahead of the data.
        rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset()/Column",
                columnEntities));

        //Add Rowset <--> Row Link
        rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", "Row", "Rowset()/Row",
                rowEntities));

        List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
        // RowsetId is always 0 because this response has exactly one rowset.
        rowsetProperties.add(OProperties.int32("RowsetId", 0));
        rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"),
                rowsetProperties, rowsetLinks));

        return rowsetEntities;
    }

    /**
     * Prepares Column details for the Rowset.
     *
     * @return : List of OEntity objects
     */
    private List<OEntity> prepareColumnEntitiesForKPI() {
        List<OEntity> columnEntities = new ArrayList<>();

        List<OLink> links = new ArrayList<OLink>();
        // Two string columns, NAME and TYPE, are declared; the names must match the property names
        // set on each row below.
        List<OProperty<?>> columnPropertiesList = addColumnEntries("NAME", "NAME", 0, 0, 12, "NAME");
        columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
        columnPropertiesList = addColumnEntries("TYPE", "TYPE", 0, 0, 12, "TYPE");
        // Both column entities share the key "Name" and one empty links list, which is never
        // modified.
        columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

        return columnEntities;
    }

    /**
     * Prepares Row details for the Rowset.
     *
     * @param kpiDefinitionList : KPI Definition list containing the KPI definitions which will be used to buils Rowset objects.
     * @return : List of OEntity objects.
     */
    private List<OEntity> prepareRowEntitiesForKPI(List<RuntimeKPIDefinition> kpiDefinitionList) {
        List<OEntity> rowEntities = new ArrayList<OEntity>();

        List<OLink> links = new ArrayList<OLink>();
        // A null or empty child list gives a rowset with columns but no rows rather than an error.
        if (kpiDefinitionList != null && !kpiDefinitionList.isEmpty()) {
            List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();
            for (RuntimeKPIDefinition kpi : kpiDefinitionList) {
                // A new property list per KPI keeps each row from sharing the previous row's
                // values.
                rowProperties = new ArrayList<OProperty<?>>();
                // NAME is the path without extension and TYPE is the mode as a string, one row per
                // child definition.
                rowProperties.add(OProperties.string("NAME", kpi.getFullPathWithoutExt()));
                rowProperties.add(OProperties.string("TYPE", kpi.getModeAsString()));

                // Every row uses the key "Namespace"; rows are told apart by position, not key.
                rowEntities.add(OEntities.create(getRowEntityTypeSet().build(), OEntityKey.create("Namespace"), rowProperties, links));
            }
        }

        return rowEntities;
    }
}
