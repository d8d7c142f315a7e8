/*
 * Runs SPC quality analysis in two steps. First, querySpc, the initialization method, registers an
 * IllumQueryAccompanimentData built from the query and display templates, the date range, chart
 * type SPC and the "SPCXMLServlet" name. Then spcAnalysis looks up accompaniment data under the
 * action's name and, if it is an IllumQueryAccompanimentData, returns the result of its spcQuery.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.xacute.actions.illuminator.quality.IlluminatorSPCAnalysis;

import java.util.Calendar;

/**
 * A set of actions for SPC quality analysis
 */
public class IlluminatorQualityActions
{
    public static void querySpc(IActionInstance action, String query, String display,
                                   Calendar start, Calendar end, int timeout) throws Exception {
        action.setAccompanimentData(new IllumQueryAccompanimentData(action, QueryType.QUERY,
                query, ChartType.SPC, display, start, end, "SPCXMLServlet"), true);
    }

    @Action(name = "IlluminatorSPCAnalysis",
            icon = "/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSPCAnalysis.png")
    @Outputs(names = {"UpperAlarmCount", "LowerAlarmCount", "Results"},
            types = {VariantDataTypes.INTEGER, VariantDataTypes.INTEGER, VariantDataTypes.XML})
    @ActionInitialization(initializeMethod = "querySpc")
    @MimicLegacyConfiguration(actionClass = IlluminatorSPCAnalysis.class)
    public static boolean spcAnalysis(
            IActionInstance action,
            @Input(name = "QueryTemplate") String query,
            @Input(name = "DisplayTemplate") String display,
            @Input(name = "QueryStartDate", populateIfNeeded = false) Calendar start,
            @Input(name = "QueryEndDate", populateIfNeeded = false) Calendar end,
            @Input(name = "Timeout", defaultValue = "60") int timeout)
            throws DataConversionException, InvalidVariableException
    {
        // The result stays false, without an exception, when the action is null, when nothing is
        // registered under its name, or when the registered data is of another type.
        boolean result = false;
        if (action != null) {
            String name = action.getName();
            if (action.containsAccompanimentData(name)) {
                IAccompanimentData accompData = action.getAccompanimentData(name);
                if (accompData instanceof IllumQueryAccompanimentData) {
                    IllumQueryAccompanimentData illumQuery = (IllumQueryAccompanimentData) accompData;
                    // The timeout defaults to 60 through its @Input annotation; the start and end
                    // dates are declared with populateIfNeeded = false.
                    result = illumQuery.spcQuery(action, query, display, start, end, timeout);
                }
            }
        }
        return result;
    }
}
