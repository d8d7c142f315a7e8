package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.mdo.core.MDOAttribute;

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
 * functionality: to retrieve kpi dimensions for a KPI definition.
 */
public class KPIGetDimensionsProcessor extends KPIProcessorBase {
    public KPIGetDimensionsProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column, EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) {
        super(infoObject, entity, column, row, rowset, message);
    }

    @Override
    public EntitiesResponse processRequest() throws Exception {
        return getKPIDimensions(getUrlParameters());
    }

    /**
     * Fetches dimensions for the KPI name specified in the Url parameters.
     *
     * @param urlParameters : QueryInfo object containing Url parameters
     * @return : EntitiesResponse represents the OData response to be sent back to the client.
     * @throws Exception
     */
    private EntitiesResponse getKPIDimensions(QueryInfo urlParameters) throws Exception {
        User user = super.getLoggedInUser();
        String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);
        // Loading checks the user, so a KPI the caller cannot read fails here before any rows are
        // built.
        KPIDefinition kpiDefinition = KPIManager.loadDefinition(kpiFullPath, user);

        List<OEntity> response = buildResponse(kpiDefinition);
        return Responses.entities(response, getEntityTypeSet().build(), null, null);
    }

    /**
     * Builds the final Response to be sent. This will be Rowsets.
     *
     * @param kpiDefinition : KPI Definition object for which Rowsets will be formed.
     * @return : List of OEntity objects.
     */
    private List<OEntity> buildResponse(KPIDefinition kpiDefinition) {
        List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();

        List<OEntity> rowsetEntities = buildRowsetEntitiesForKPI(kpiDefinition);

        //Prepare Rowsets <--> Rowset link
        List<OLink> rowsetsLinks = new ArrayList<OLink>();
        // The response has one Rowsets entity wrapping one inline Rowset, in the same shape as the
        // other processors.
        rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities));

        List<OEntity> rowsets = new ArrayList<OEntity>();
        rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties, rowsetsLinks));

        return rowsets;
    }

    /**
     * Builds Rowset OEntity list for the kpi dimension request.
     *
     * @param kpiDefinition : KPI Definition containing the KPI definitions which will be used to buils Rowset objects.
     * @return : List of OEntity objects.
     */
    private List<OEntity> buildRowsetEntitiesForKPI(KPIDefinition kpiDefinition) {
        ArrayList<OEntity> rowsetEntities = new ArrayList<OEntity>();
        List<OEntity> columnEntities = prepareColumnEntitiesForKPI();
        List<OEntity> rowEntities = prepareRowEntitiesForKPI(kpiDefinition);

        //Prepare Rowset <--> Colunm Link
        List<OLink> rowsetLinks = new ArrayList<OLink>();
        // The column link is added before the row link so column metadata precedes the data.
        rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset()/Column",
                columnEntities));

        //Add Rowset <--> Row Link
        rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", "Row", "Rowset()/Row",
                rowEntities));

        List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
        // RowsetId is fixed at 0 since only one rowset is produced.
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
        // DIMENSION_NAME and DIMENSION_TYPE must match the property names written on each row.
        List<OProperty<?>> columnPropertiesList = addColumnEntries("DIMENSION_NAME", "DIMENSION_NAME", 0, 0, 12, "DIMENSION_NAME");
        columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));
        columnPropertiesList = addColumnEntries("DIMENSION_TYPE", "DIMENSION_TYPE", 0, 0, 12, "DIMENSION_TYPE");
        columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"), columnPropertiesList, links));

        return columnEntities;
    }

    /**
     * Prepares Row details for the Rowset .
     *
     * @param kpiDefinition : KPI Definition containing all the MDO attibutes.
     * @return : List of OEntity objects.
     */
    private List<OEntity> prepareRowEntitiesForKPI(KPIDefinition kpiDefinition) {
        List<OEntity> rowEntities = new ArrayList<OEntity>();

        List<OLink> links = new ArrayList<OLink>();
        List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();

        // Attribute order from the definition sets row order; an attribute-free definition gives
        // an empty row list.
        for (MDOAttribute attribute : kpiDefinition.getAttributes()) {
            // Default dimensions are left out, so only dimensions defined on the KPI are listed.
            if (kpiDefinition.isDefaultDimension(attribute.getName())) {
                continue;
            }

            // A fresh list per attribute stops rows from sharing properties.
            rowProperties = new ArrayList<OProperty<?>>();
            rowProperties.add(OProperties.string("DIMENSION_NAME", attribute.getName()));
            // The type is sent by its type name rather than the type object.
            rowProperties.add(OProperties.string("DIMENSION_TYPE", attribute.getType().getName()));

            rowEntities.add(OEntities.create(getRowEntityTypeSet().build(), OEntityKey.create("Namespace"), rowProperties, links));
        }

        return rowEntities;
    }
}
