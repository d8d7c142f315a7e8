/*
 * Static helpers for the KPI connector. raiseAlerts resolves placeholder and request values for
 * each inserted dimension, converts them to typed values and passes them to
 * MDODBUtils.raiseKPIAlert. The class also checks text against SQL keywords and comment markers,
 * and reduces a list of scope tags to those that are not prefixed by another tag.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.mdo.dao.MDODBUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class KPIUtils {
    public static final String KPI_PARAM = "KPI";

    /**
     * Works in two passes: first every dimension's value is resolved into finalValues, then each
     * resolved value is converted by dimension name.
     */
    public static void raiseAlerts(KPIConnector connector , HashMap<String, String>dimensionValues, RuntimeKPIDefinition definition, QueryData data) throws SQLException, DataConversionException, ParseException{
        HashMap<String,PrimitiveVariantData> dimensionsResolved = new HashMap<String,PrimitiveVariantData>();
        HashMap<String,String> finalValues= new HashMap<String,String>();
        for(String dimension: dimensionValues.keySet() ) {
            String value = dimensionValues.get(dimension);
            // Recognises [Param.N] with surrounding or inner spaces. For example, " [ Param.3 ] "
            // becomes "Param.3" and is looked up as a request parameter. A TimeStamp value is
            // parsed with the request's DateFormat and written as yyyy-MM-dd'T'HH:mm:ss, and a
            // parse failure throws ParseException.
            if(value.matches("[ ]*[\\[][ ]*Param[\\.][0-9]+[ ]*[\\]][ ]*")) {
                value = value.trim().replace(" ", "");
                String parsedValue = value.substring(1,value.length()-1);
                if(dimension.equalsIgnoreCase("TimeStamp")) {
                    String date = data.getParameters().getParameter(parsedValue);
                    SimpleDateFormat format = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
                    Date sDate = format.parse(date);
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    date = format.format(sDate);
                    finalValues.put(dimension, date);
                } else {
                    finalValues.put(dimension, data.getParameters().getParameter(parsedValue));
                }
            }
            //start date
            else if(value.matches("[ ]*[\\[][ ]*SD[ ]*[\\]][ ]*")) {
                // This is the interval start that InsertProcessor most recently stored through
                // setDateStrings, converted from DateFormat to the ISO-like pattern.
                String startDate = connector.getParameters().getStartDate();
                SimpleDateFormat format = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
                Date sDate = format.parse(startDate);
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                startDate = format.format(sDate);
                finalValues.put(dimension,startDate);
            }
            //end date
            else if(value.matches("[ ]*[\\[][ ]*ED[ ]*[\\]][ ]*")) {
                String endDate = connector.getParameters().getEndDate();
                SimpleDateFormat format = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
                Date eDate = format.parse(endDate);
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                endDate = format.format(eDate);
                finalValues.put(dimension,endDate);
            }
            //request parameter named after the dimension, else the given value
            else {
                // A non-empty request parameter with the dimension's own name overrides the
                // inserted value, and TimeStamp is normalised to the same pattern.
                if(dimension.equalsIgnoreCase("TimeStamp")) {
                    String dimensionValue = (StringUtil.isNullOrEmpty(data.getParameters().getParameter(dimension)))?dimensionValues.get(dimension):data.getParameters().getParameter(dimension);
                    SimpleDateFormat format = new SimpleDateFormat(data.getParameters().getRawParameter("DateFormat"));
                    Date dValue = format.parse(dimensionValue);
                    format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    dimensionValue = format.format(dValue);
                    finalValues.put(dimension, dimensionValue);
                } else {
                    String dimensionValue = (StringUtil.isNullOrEmpty(data.getParameters().getParameter(dimension)))?dimensionValues.get(dimension):data.getParameters().getParameter(dimension);
                    finalValues.put(dimension, dimensionValue);
                }
            }
        }

        // Names are matched without regard to case: TimeStamp becomes CALENDAR, Value becomes
        // DOUBLE and every other dimension becomes STRING.
        for(String dimension : finalValues.keySet()) {
            if(dimension.equalsIgnoreCase("TimeStamp")) {
                dimensionsResolved.put(dimension, VariantData.createVariantDataByType(VariantDataTypes.CALENDAR ,finalValues.get(dimension)));
            } else if (dimension.equalsIgnoreCase("Value")) {
                dimensionsResolved.put(dimension, VariantData.createVariantDataByType(VariantDataTypes.DOUBLE ,finalValues.get(dimension)));
            } else {
                dimensionsResolved.put(dimension, VariantData.createVariantDataByType(VariantDataTypes.STRING ,finalValues.get(dimension)));
            }
        }

        MDODBUtils.raiseKPIAlert(dimensionsResolved,definition);
    }

    public static boolean isSqlInjection(String checkPart) {
        boolean isInjection = false;
        String reg = "(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|" +
                "(\\b(select|update|delete|insert|truncate|char|into|substr|ascii|declare|exec|count|master|into|drop|execute)\\b)";

        Pattern sqlPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        if(sqlPattern.matcher(checkPart).find()) {
            isInjection = true;
        }

        return isInjection;
    }

    /**
     * Removes every tag that starts with a different tag in the list, keeping only the outermost
     * prefixes. For example, ["A", "A/B", "C"] gives ["A", "C"]. The input list is copied and not
     * modified.
     */
    public static List<String> getParentNodesFromList(List<String> scopeTags) {
        List<String> sourceNodes = new ArrayList<String>(scopeTags);
        List<String> targetNodes = new ArrayList<String>(scopeTags);
        List<String> reslutNodes = new ArrayList<String>(scopeTags);
        for (String source : sourceNodes) {
            for (String target : targetNodes) {
                if(source.startsWith(target) && !source.equals(target)) {
                    reslutNodes.remove(source);
                    break;
                }
            }
        }

        return reslutNodes;
    }
}
