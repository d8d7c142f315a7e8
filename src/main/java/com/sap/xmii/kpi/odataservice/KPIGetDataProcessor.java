package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.kpi.core.KPIDataObjectInfo;
import com.sap.xmii.kpi.core.KPIDuration;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.odata4j.core.OEntity;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

/**
 * Responsible for servicing Oclick requests involving the
 * functionality: to retrieve(single/aggregated) kpi data records for a given
 * KPI name and within a date range, granularity, dimension filter.
 */
public class KPIGetDataProcessor extends KPIProcessorBase {
    public KPIGetDataProcessor(QueryInfo infoObject,
                               EdmEntitySet.Builder entity,
                               EdmEntitySet.Builder column,
                               EdmEntitySet.Builder row,
                               EdmEntitySet.Builder rowset,
                               EdmEntitySet.Builder message) {
        super(infoObject, entity, column, row, rowset, message);
    }

    @Override
    public EntitiesResponse processRequest() throws Exception {
        // Parameters are read on each request, so one processor instance reflects the QueryInfo it
        // was built with.
        return getKPIData(getUrlParameters());
    }

    /**
     * Retrieves KPI data using KPI Manager APIs.
     *
     * @param urlParameters : QueryInfo object containing Url parameters
     * @return : EntitiesResponse represents the OData response to be sent back to the client.
     * @throws Exception
     */
    private EntitiesResponse getKPIData(QueryInfo urlParameters) throws Exception {
        User user = super.getLoggedInUser();
        String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);
        KPIDuration kpiDuration = super.getKPIDurationFromUrlParameter(urlParameters);
        KPIGranularity kpiGranularity = super.getGranularityFromUrlParameter(urlParameters);
        // The definition is loaded before the dimension helpers run because both take it as input
        // to resolve the selected dimensions and the filter.
        RuntimeKPIDefinition kpiDefinition = KPIManager.loadDefinition(kpiFullPath, user);

        Set<String> selectedDims = super.getSelectedDimensions(urlParameters, kpiDefinition);
        Map<String, String> kpiDimension = super.getDimensionFilter(urlParameters, kpiDefinition);

        // Granularity and the selected dimensions go straight to the monitor query; an empty
        // dimension filter map still reaches the query as is.
        KPIDataObjectInfo kpiDataList = KPIMonitorManager.queryAggegatedKPIByGranularity(kpiDefinition, kpiDimension, kpiDuration, kpiGranularity, selectedDims);

        List<OEntity> response = buildResponse(kpiDataList);
        // The two trailing nulls mean the response carries no inline count and no skip token, so
        // the client gets the full result at once.
        return Responses.entities(response, getEntityTypeSet().build(), null, null);
    }

}
