package com.sap.xmii.kpi.odataservice;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.kpi.core.KPIDataObjectInfo;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;

import java.util.List;
import java.util.Map;

import org.odata4j.core.OEntity;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

/**
 * Responsible for servicing Oclick requests involving the functionality: to
 * retrieve kpi dimension values for  KPI definition and a dimension name.
 */
public class KPIGetDimensionValuesProcessor extends KPIProcessorBase {
    public KPIGetDimensionValuesProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column, EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) {
        super(infoObject, entity, column, row, rowset, message);
    }

    @Override
    public EntitiesResponse processRequest() throws Exception {
        return getKPIDimensionValues(getUrlParameters());
    }

    /**
     * Fetches dimension values for a KPI and a dimension name specified in the Url parameters
     *
     * @param urlParameters : QueryInfo object containing Url parameters
     * @return : EntitiesResponse represents the OData response to be sent back to the client.
     * @throws Exception
     */
    private EntitiesResponse getKPIDimensionValues(QueryInfo urlParameters) throws Exception {
        User user = super.getLoggedInUser();

        String kpiFullPath = super.getKPINameFromUrlParameter(urlParameters);
        // The definition must load first since both the dimension name and the filter are resolved
        // against it.
        RuntimeKPIDefinition kpiDefinition = KPIManager.loadDefinition(kpiFullPath, user);
        String dimensionName = super.getDimensionName(urlParameters, kpiDefinition);
        Map<String, String> kpiDimension = super.getDimensionFilter(urlParameters, kpiDefinition);

        // Values for one dimension are queried, narrowed by the filter map built from the URL.
        KPIDataObjectInfo kpiDimensionList = KPIMonitorManager.queryDimensionValuesByKpiName(kpiDefinition, dimensionName, kpiDimension);

        List<OEntity> response = buildResponse(kpiDimensionList);

        // No inline count or skip token is sent, so all values return in one response.
        return Responses.entities(response, getEntityTypeSet().build(), null, null);
    }
}
