/*
 * Static helpers for a tag-category analysis query. They evaluate category formulas into
 * two-decimal BigDecimal values, pick each category's alias, unit, intermediate flag and
 * aggregation from parallel request arrays by index, and turn a map of string date fields into
 * start/end Date pairs from year down to minute buckets, with the end one bucket after the start.
 * Most of the rest works out which tags and nodes a request covers through KPISearchDAO, with one
 * branch for super admins and one that filters by user-group grants, and rewrites quoted
 * "category.property" references in scope expressions into column names. Formula validation, unit
 * resolution and the shift or tariff pattern checks build on those lookups. The static logger is
 * the only shared state, while the caller's Calendar objects and result sets are changed in place.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.sqlj.UnitConversionDAO;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.cost.manager.CostDetManager;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.pic.transaction.PICTxn;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCLiveDAO;
import com.sap.xmii.tagcatalog.dao.VirtualTagTransactionLiveDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.TagForKpiGroup;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class PICAnalysisUtil {

    /**
     * Catch blocks that wrap lookup failures log the cause here before rethrowing it as an
     * ETCQueryException.
     */
    protected static final Logger LOG = new Logger(PICAnalysisUtil.class, LogCategory.ILLUMINATOR);
    /**
     * Node type handed to the expression-based node lookups in getRealNodes and getAuthNodes;
     * getTagsByExpr passes null instead.
     */
    private static final String NODETYPE_GROUP = "GROUP";
    /**
     * Separator for the comma-separated category and node lists; split pieces are not trimmed, so
     * "A, B" yields "A" and " B".
     */
    private static final String DELIMETER = ",";
    /**
     * Splitting a scope expression on this character puts the quoted parts at odd indexes: the
     * text Pump.Power in quotes followed by > 10 splits into an empty piece, Pump.Power, and " >
     * 10".
     */
    private static final String DOUBLEQUOT = "\"";

    /**
     * Parses the expression with the current parser and the caller's settings, then evaluates it
     * against the bound variables. A null result is rejected, an infinite or NaN result becomes 0,
     * and any other value is rounded half-up to two decimals, so 2.345 gives 2.35 and 7 gives
     * 7.00. Conversion failures keep their cause; expression failures are reported with the
     * expression text appended but without the cause.
     */
    public static BigDecimal evalFunction(String expression, NamedValues values, NamedSet<NamedVariantData> namedSetSettings) throws Exception {
        VariantData result = null;
        try {
            Expression expr = ExpressionLoader.load(expression, ExpressionLoader.getCurrentParser(), 0, true, namedSetSettings);
            result = expr.evaluate(values);

            // Checked before any doubleValue call; this plain Exception is not one of the caught
            // types, so it leaves the method as thrown.
            if (result.isNull())
                throw new Exception(LocalizationManager.getErrorMessage("INVALID_EXPR"));

            if (result.doubleValue().isInfinite() || result.doubleValue().isNaN()) {
                return BigDecimal.valueOf(0);
            } else {
                // Going through String.valueOf keeps the shortest decimal form of the double, so
                // 0.1 becomes exactly 0.1 instead of the long binary expansion that new
                // BigDecimal(double) would give.
                BigDecimal bd = new BigDecimal(String.valueOf(result.doubleValue()));
                bd = bd.setScale(2, RoundingMode.HALF_UP);
                return bd;
            }

        } catch (DataConversionException e) {
            throw new Exception(LocalizationManager.getErrorMessage("DATA_CONVERSION_ERROR"), e);
        } catch (ExpressionException e) {
            throw new Exception(LocalizationManager.getErrorMessage("INVALID_EXPR").concat(": ").concat(expression));
        }
    }

    /*
     * add Expression variables for those valid value : valid categoryName and its
     * value is not null
     */
    public static void bulidExpVariables(NamedValues values, String variableName, Object value) throws Exception {
        // A null value leaves the variable unbound rather than adding it. Other values are turned
        // into text with toString and bound as a DOUBLE variant, and a DataConversionException
        // from that conversion is rethrown with a localized message.
        try {
            if (value != null)
                values.addVariable(variableName, VariantData.createVariantDataByType(VariantDataTypes.DOUBLE,
                        value.toString()));
        } catch (DataConversionException ex) {
            throw new Exception(LocalizationManager.getErrorMessage("DATA_CONVERSION_ERROR"), ex);
        }
    }

    /**
     * Get the corresponding Alias and selected unit for each category
     *
     * @return
     */
    public static String[] getCatAliasAndUoM(String[] tagCategories, String currentCat, String[] toSelectedUoMs, String[] tagCategoryAlias) {
        // tagCategories, toSelectedUoMs and tagCategoryAlias are parallel arrays indexed alike,
        // and the first exact match of currentCat fixes the index. With categories [Power, Gas],
        // currentCat Gas, aliases [P] and no unit array, index 1 has no alias and no unit, so the
        // result is [Gas, Default]. If currentCat is absent both slots stay null. tagCategories
        // and its elements must be non-null.
        String[] result = new String[2];
        for (int i = 0; i < tagCategories.length; i++) {
            if (tagCategories[i].equals(currentCat)) {
                result[0] = getAlias(tagCategoryAlias, i, currentCat);

                result[1] = getCurParameter(toSelectedUoMs, i);
                break;
            }
        }
        return result;
    }

    /**
     * Get the current UoM
     *
     * @return
     */
    public static String getCurParameter(String[] toSelectedParameters, int i) {
        // Falls back to "Default" when the array is null or too short for index i; a null element
        // at i is returned as is.
        if (null != toSelectedParameters && toSelectedParameters.length > i)
            return toSelectedParameters[i];
        return "Default";
    }

    /**
     * Get the current Intermediate
     *
     * @return
     */
    public static String getCurIntermediate(String[] toSelectedIntermediates, int i) {
        // Same index rule as getCurParameter, but the fallback is the empty string.
        if (null != toSelectedIntermediates && toSelectedIntermediates.length > i)
            return toSelectedIntermediates[i];
        return "";
    }

    /**
     * Get the current aggregation modes for each category
     *
     * @return
     */
    public static String[] getCurAggr(List<String[]> aggregationModes, int i, int totalCategoriesCount) {
        // The entry at i is used unless it is a one-element array whose only value is null or
        // empty; that case and a missing entry both yield a single SUM mode. So [""] gives [SUM],
        // [AVG, MAX] is returned unchanged, and a zero-length array is also returned unchanged
        // because its length is not 1.
        if (null != aggregationModes && aggregationModes.size() > i
                && (1 != aggregationModes.get(i).length || !StringUtil.isNullOrEmpty(aggregationModes.get(i)[0])))
            return aggregationModes.get(i);
        else {
            String[] aggrs = new String[1];
            aggrs[0] = KPIAggregation.SUM.name();
            return aggrs;
        }
    }

    /**
     * Get the alias of tagCategory
     *
     * @return
     */
    public static String getAlias(String[] tagCategoryAlias, int i, String categoryName) {
        // Uses the alias at index i unless the array is null, too short, or the alias is empty by
        // StringUtil.isEmpty, in which case the category's own name stands in.
        if (null != tagCategoryAlias && tagCategoryAlias.length > i && !StringUtil.isEmpty(tagCategoryAlias[i]))
            return tagCategoryAlias[i];
        return categoryName;
    }

    /**
     * The cumulative result converted into unit.
     *
     * @return
     */
    public static BigDecimal calResultWithUoM(BigDecimal amount, double uomConversionMultiple) {
        // The multiplier is built from the double's decimal text, so 0.001 is exact, and the
        // product keeps the summed scales: 12.50 times 0.001 gives 0.01250. amount must be
        // non-null.
        BigDecimal multiplicAndUoM = new BigDecimal(String.valueOf(uomConversionMultiple));

        return amount.multiply(multiplicAndUoM);
    }

    /**
     * Get the corresponding multiply for original UoM and user selected UoM.
     *
     * @throws ETCQueryException
     */
    public static double getUomConversionMultiple(String fromKpiUoM, String toSelectedUoM, String kpiPath)
            throws ETCQueryException {
        // A null or empty source unit is an error naming the KPI path. Identical units return 1
        // without a database lookup; otherwise the factor comes from UnitConversionDAO, and a
        // KPIRuntimeException from it is logged and rethrown as SQL_ERROR.
        try {
            if (null == fromKpiUoM || fromKpiUoM.length() <= 0)
                throw new ETCQueryException(LocalizationManager.getErrorMessage("XMSG_UOM_EMPTY", kpiPath));
            if (fromKpiUoM.equals(toSelectedUoM))
                return 1;
            double multiple = UnitConversionDAO.getMultiple(fromKpiUoM, toSelectedUoM);

            return multiple;
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
    }

    /**
     * Only YEAR is set, so month, day and time keep whatever c already held; the caller must
     * preset c or rely on a shortSdf pattern that drops those fields. Formatting and reparsing
     * through shortSdf cuts each bound down to the pattern's precision. The end is one year after
     * the start, and c is left at the end time.
     */
    public static Date[] getCurrentYearStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                       Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.YEAR, 1);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * "Quarter" is read as text such as "Q3": removing the upper-case Q gives 3, which maps to the
     * zero-based MONTH 6, July. Numbers outside 1 to 4 fall back to January, while text that is
     * still not a number after the Q is removed throws NumberFormatException. The end is three
     * months after the start.
     */
    public static Date[] getCurrentQuarterStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                          Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));

        Integer currentQuarter = Integer.valueOf(timeMap.get("Quarter").replaceAll("Q", ""));
        switch (currentQuarter) {
            case 1:
                c.set(Calendar.MONTH, 0);
                break;
            case 2:
                c.set(Calendar.MONTH, 3);
                break;
            case 3:
                c.set(Calendar.MONTH, 6);
                break;
            case 4:
                c.set(Calendar.MONTH, 9);
                break;
            default:
                c.set(Calendar.MONTH, 0);
                break;
        }
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.MONTH, 3);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * "Month" is one-based in the map and converted for Calendar, so "3" sets MONTH 2, March. Day
     * and time come from c as it stands, and the end is one month later.
     */
    public static Date[] getCurrentMonthStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                        Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        c.set(Calendar.MONTH, Integer.valueOf(timeMap.get("Month")) - 1);
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.MONTH, 1);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * c's weekday is read after only the year is set. The year then moves forward when the week is
     * 1 but the month is 12, so that week 1 reported for a December date is resolved in the
     * following year. "Month" may be empty, but "Week" must be present and numeric.
     */
    public static Date[] getCurrentWeekStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                       Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (!StringUtil.isEmpty(timeMap.get("Month")) && Integer.valueOf(timeMap.get("Month")) == 12
                && Integer.valueOf(timeMap.get("Week")) == 1) {
            c.add(Calendar.YEAR, 1);
        }
        c.set(Calendar.WEEK_OF_YEAR, Integer.valueOf(timeMap.get("Week")));
        // Steps back dayOfWeek − 1 days using Calendar's numbering, in which SUNDAY is 1; a
        // weekday value of 4 moves the date back 3 days. The end is one week later.
        c.add(Calendar.DATE, 1 - dayOfWeek);
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.WEEK_OF_YEAR, 1);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * Year, month and day are set explicitly; time of day comes from c unless shortSdf drops it,
     * and the end is one day later.
     */
    public static Date[] getCurrentDayStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                      Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        c.set(Calendar.MONTH, Integer.valueOf(timeMap.get("Month")) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(timeMap.get("Day")));
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.DATE, 1);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    public static Date[] getCurrentHourStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                       Calendar c) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        c.set(Calendar.MONTH, Integer.valueOf(timeMap.get("Month")) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(timeMap.get("Day")));
        // Calendar.HOUR_OF_DAY is the 24-hour field. The resulting time therefore does not depend
        // on the AM_PM value already held by the Calendar.
        c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeMap.get("Hour")));
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        // Adding the hour rolls the date at midnight, so Hour "23" ends at 00 of the following
        // day.
        c.add(Calendar.HOUR, 1);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * key names the bucket width, so "Min_15" gives minRange 15, and its value in timeMap is the
     * bucket's end minute. A value of 30 sets MINUTE 15 for the start, and the end is 30. A value
     * of 0 sets minute −15, which a lenient calendar rolls into minute 45 of the previous hour.
     */
    public static Date[] getCurrentMinStartAndEndTime(Map<String, String> timeMap, SimpleDateFormat shortSdf,
                                                      Calendar c, String key) throws ParseException {
        Date[] startAndEndDate = new Date[2];

        int min = Integer.valueOf(timeMap.get(key));
        int minRange = Integer.valueOf(key.replaceAll("Min_", ""));

        c.set(Calendar.YEAR, Integer.valueOf(timeMap.get("Year")));
        c.set(Calendar.MONTH, Integer.valueOf(timeMap.get("Month")) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(timeMap.get("Day")));
        c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeMap.get("Hour")));
        c.set(Calendar.MINUTE, min - minRange);
        startAndEndDate[0] = shortSdf.parse(shortSdf.format(c.getTime()));

        c.add(Calendar.MINUTE, minRange);
        c.getTime();
        startAndEndDate[1] = shortSdf.parse(shortSdf.format(c.getTime()));

        return startAndEndDate;
    }

    /**
     * get end time of time range "Hour". Start Point: Start Time: e.g. 2017-07-31
     * 13:00:00 End Time: e.g. 2017-07-31 14:00:00.000
     */
    public static Timestamp getEndTimeForCurrentHour(long timeInMillis, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(timeInMillis);
        // At hour 23 this sets HOUR_OF_DAY to 24, which the lenient calendar from
        // Calendar.getInstance rolls to 00:00 of the next day. Both 13:25 and 13:00 give
        // 14:00:00.000.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return new Timestamp(cal.getTimeInMillis());
    }

    /**
     * An instant exactly on the hour is treated as the end of the previous hour, so 14:00:00.000
     * gives 13:00; any other instant is truncated, so 13:25 also gives 13:00.
     */
    public static Timestamp getStartTimeForCurrentHour(long timeInMillis, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(timeInMillis);
        if (0 == cal.get(Calendar.MINUTE) && 0 == cal.get(Calendar.SECOND) && 0 == cal.get(Calendar.MILLISECOND)) {
            cal.add(Calendar.HOUR_OF_DAY, -1);
        } else {
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        return new Timestamp(cal.getTimeInMillis());
    }

    // 1. According to N dimension, L dimension to get all tags involved.
    public static List<String> getTags(String sn, String returnIntermediate, String categoryName,
            List<String> scopeTags, String scopePropertyExpression, boolean isPIMSuperAdmin, Set<String> userGroupNames)
            throws ETCQueryException, SQLException {
        // The category name is upper-cased with Locale.ENGLISH so the lookup does not depend on
        // the server's locale, for example the Turkish dotted and dotless i. Its isDiscrete flag,
        // together with the admin flag, picks the tag-selection branch.
        Category cat = CategoryManager.getTagGroupTypeDetails(categoryName.toUpperCase(Locale.ENGLISH),
                0L);

        if (isPIMSuperAdmin) { // Super Admin
            return getTagsForAdmin(sn, returnIntermediate, categoryName, scopeTags, scopePropertyExpression,
                    cat.getIsDiscrete());
        } else { // Grant User Group
            return getTagsForGrantedUserGroup(sn, returnIntermediate, categoryName, scopeTags, scopePropertyExpression,
                    userGroupNames, cat.getIsDiscrete());
        }
    }

    /**
     * Starts from every tag of the category under node sn. Discrete categories keep all of them;
     * otherwise "true" in returnIntermediate keeps only the nearest tags found by getDirectTags,
     * and any other value keeps the leaf-level tags from getIgnoreImmediateTags. scopeTags filters
     * the result only when a scope expression is given, keeping calTags order.
     */
    public static List<String> getTagsForAdmin(String sn, String returnIntermediate, String categoryName,
            List<String> scopeTags, String scopePropertyExpression, String isDiscrete) throws ETCQueryException {

        List<String> calTags = new ArrayList<>();

        List<String> retTags = new ArrayList<>();

        // A TreeSet, so the nearest tags come back sorted and without duplicates; it is also the
        // accumulator that getDirectTags fills across its recursion.
        Set<String> recursionDirectSet = new TreeSet<String>();

        try {
            List<String> allTags = KPISearchDAO.getTags(sn, categoryName);

            if ("T".equalsIgnoreCase(isDiscrete)) {
                calTags.addAll(allTags);
            } else if ("true".equalsIgnoreCase(returnIntermediate)) {

                Set<String> tagSet = getDirectTags(sn, allTags, scopeTags, recursionDirectSet);

                for (String s : tagSet) {

                    calTags.add(s);

                }

            } else {
                calTags = getIgnoreImmediateTags(allTags);
            }

            // Without a scope expression the list is returned unfiltered; getTagsByExpr then gives
            // an empty scope list, which getDirectTags also reads as no filter.
            if (null == scopePropertyExpression || scopePropertyExpression.length() <= 0) {
                return calTags;
            }

            else {
                for (String s : calTags) {
                    if (scopeTags.contains(s)) {
                        retTags.add(s);
                    }
                }

            }

            return retTags;
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
    }

    /**
     * Same three branches and scope filter as getTagsForAdmin, but the starting tags come from the
     * grants of userGroupNames, and the nearest-tag search also checks each candidate's parent
     * node against those groups. The leaf-level branch uses the same getIgnoreImmediateTags as the
     * admin path.
     */
    public static List<String> getTagsForGrantedUserGroup(String sn, String returnIntermediate, String categoryName,
            List<String> scopeTags, String scopePropertyExpression, Set<String> userGroupNames, String isDiscrete)
            throws ETCQueryException {

        List<String> calTags = new ArrayList<>();

        List<String> retTags = new ArrayList<>();

        Set<String> recursionDirectSet = new TreeSet<String>();

        try {
            List<String> executeTags = KPISearchDAO.getGrantedTags(sn, categoryName, userGroupNames);

            if ("T".equalsIgnoreCase(isDiscrete)) {
                calTags.addAll(executeTags);
            } else if ("true".equalsIgnoreCase(returnIntermediate)) {
                Set<String> tagSet = getGrantedDirectTags(sn, executeTags, scopeTags, recursionDirectSet,
                        userGroupNames);

                for (String s : tagSet) {
                    calTags.add(s);
                }

            } else {
                List<String> tempList = getIgnoreImmediateTags(executeTags);
                calTags.addAll(tempList);
            }

            if (null == scopePropertyExpression || scopePropertyExpression.length() <= 0) {
                return calTags;
            }

            else {
                for (String s : calTags) {
                    if (scopeTags.contains(s)) {
                        retTags.add(s);
                    }
                }
            }

            return retTags;
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
    }

    /**
     * get all The Direct Tags e.g. we have got these tags: Plant1/A/B/C if the
     * parent namespace is Plant1/A return Plant1/A/B
     *
     * @param sn
     * @param allTags
     * @param scopeTags
     * @param recursionDirectSet
     * @return
     */
    public static Set<String> getDirectTags(String sn, List<String> allTags, List<String> scopeTags,
            Set<String> recursionDirectSet) {
        // A tag is direct when removing sn + "/" leaves no slash and it is in scope, where an
        // empty scopeTags means everything is. If no tag is direct at this level, the search goes
        // one segment deeper for each tag and repeats, stopping at the first level that has direct
        // tags. With sn Plant1 and tags Plant1/A/B/t1 and Plant1/A/B/t2, levels Plant1 and
        // Plant1/A yield nothing and Plant1/A/B yields both tags. The tests use replace and
        // contains, so they match sn anywhere in the tag, not only as a prefix.
        int i = 0;
        for (String tag : allTags) {

            String tempTag = tag.replace(sn + "/", "");
            if (!tempTag.contains("/") && (0 == scopeTags.size() || scopeTags.contains(tag))) {
                i++;
                recursionDirectSet.add(tag);
            }
        }
        // Each matching tag starts its own descent, so a shared child is searched once per tag;
        // the set absorbs the repeated results.
        if (i == 0) {
            for (String tag : allTags) {
                if (tag.contains(sn + "/")) {
                    String tempTag = tag.replace(sn + "/", "");
                    String[] tt = tempTag.split("/");
                    if (null != tt && tt.length > 0) {
                        recursionDirectSet
                                .addAll(getDirectTags(sn + "/" + tt[0], allTags, scopeTags, recursionDirectSet));
                    }
                }
            }
        }

        return recursionDirectSet;
    }

    /**
     * get all The Direct Authorized Tags e.g. we have got these tags: Plant1/A/B/C
     * if the parent namespace is Plant1/A return Plant1/A/B
     *
     * @param sn
     * @param grantedTags
     * @param scopeTags
     * @param recursionDirectSet
     * @param userGroupNames
     * @return
     */
    public static Set<String> getGrantedDirectTags(String sn, List<String> grantedTags, List<String> scopeTags,
            Set<String> recursionDirectSet, Set<String> userGroupNames) throws KPIRuntimeException {
        // Follows getDirectTags level for level and adds a grant check on the candidate's parent
        // node. Because of the && order, that check, one DAO call, runs only for tags that already
        // pass the depth and scope tests, and a KPIRuntimeException from it escapes unwrapped.
        int i = 0;
        for (String tag : grantedTags) {

            String tempTag = tag.replace(sn + "/", "");

            if (!tempTag.contains("/") && (0 == scopeTags.size() || scopeTags.contains(tag))
                    && isTagGranted(tag, userGroupNames)) {
                i++;
                recursionDirectSet.add(tag);
            }
        }

        if (i == 0) {
            for (String tag : grantedTags) {
                if (tag.contains(sn + "/")) {

                    String tempTag = tag.replace(sn + "/", "");
                    String[] tt = tempTag.split("/");
                    if (null != tt && tt.length > 0) {
                        recursionDirectSet.addAll(getGrantedDirectTags(sn + "/" + tt[0], grantedTags, scopeTags,
                                recursionDirectSet, userGroupNames));
                    }
                }
            }
        }

        return recursionDirectSet;
    }

    /**
     * The grant is looked up for the tag's parent namespace, not for the tag itself.
     */
    private static boolean isTagGranted(String tag, Set<String> userGroupNames) throws KPIRuntimeException {
        return KPISearchDAO.isSelectNodeGranted(getParentNode(tag), userGroupNames);
    }

    /**
     * "a/b/c" gives "a/b"; a node with no slash, or whose only slash is at index 0, is returned
     * unchanged.
     */
    private static String getParentNode(String node) {
        int lastIndexOfSlash = node.lastIndexOf("/");

        if (lastIndexOfSlash > 0) {
            String directParent = node.substring(0, lastIndexOfSlash);
            return directParent;
        } else {
            return node;
        }
    }

    /**
     * Returns the first tag containing parentNode whose remainder splits into exactly two pieces,
     * a leading empty piece and one name. For parentNode P/A, tag P/A/t leaves "/t" and is
     * returned, while P/A/B/t leaves "/B/t" and is skipped. Returns null when nothing matches.
     */
    private static String getDirectTag(String parentNode, List<String> allTags) {
        for (String s : allTags) {
            if (s.contains(parentNode)) {

                String tempS = s.replace(parentNode, "");

                String[] tempArray = tempS.split("/");

                if (null != tempArray && tempArray.length == 2) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * We get all of these tags: analogPlant1/... setPlant1/... state100000 <-- the
     * discrete tag analogPlant2/... get the first has child tags <-- determine
     * whether the last one of name space is discrete
     *
     * @param allTags
     * @return
     */
    public static List<String> getIgnoreImmediateTags(List<String> allTags) {
        // The prefix is the tag's parent path plus its slash. A tag is kept only if no tag under
        // that same parent goes deeper, so from [P/A/t1, P/A/B/t2] only P/A/B/t2 stays: t1 is
        // dropped because B/t2 lies below P/A/. A tag without a slash has an empty prefix, which
        // every tag contains, so it stays only if no tag has a slash. Every tag is compared with
        // every other, so the cost grows with the square of the list size.
        List<String> childrenList = new ArrayList<>();
        for (String tag : allTags) {

            int count = 0;
            String[] tempStringArray = tag.split("/");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tempStringArray.length - 1; i++) {
                sb.append(tempStringArray[i]).append("/");
            }
            String tempString = sb.toString();
            for (String tag2 : allTags) {
                if (tag2.contains(tempString)) {
                    String newTag = tag2.replace(tempString, "");
                    if (newTag.contains("/")) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                childrenList.add(tag);
            }
        }
        return childrenList;
    }

    /**
     * If the tag is granted through its parent it is added. Otherwise, while the parent still has
     * more than two segments, the first direct tag under the grandparent is tried instead: for
     * P/A/B/t the parent P/A/B has three segments, so a tag such as P/A/x is tried next.
     */
    public static void addGrantedTags(Set<String> childrenSet, String tag, Set<String> userGroupNames,
            List<String> allTags) throws KPIRuntimeException {
        if (isTagGranted(tag, userGroupNames)) {
            childrenSet.add(tag);
        } else {

            String tempNode = getParentNode(tag);
            if (tempNode.split("/").length > 2) {
                String directTag = getDirectTag(getParentNode(tempNode), allTags);
                addGrantedTags(childrenSet, directTag, userGroupNames, allTags);
            }
        }
    }

    /**
     * Keeps each tag that no other tag contains as a substring, its own match counting once: from
     * [P/A, P/A/t] only P/A/t stays. A tag listed twice counts 2 and is dropped. The result is a
     * HashSet, so input order is lost.
     */
    public static Set<String> getGrantedIgnoreImmediateTags(List<String> grantedTags, Set<String> userGroupNames)
            throws KPIRuntimeException {

        Set<String> childrenSet = new HashSet<String>();

        for (int i = 0; i < grantedTags.size(); i++) {
            int containNum = 0;
            String tempTag = grantedTags.get(i);
            for (String endTag : grantedTags) {
                if (endTag.contains(tempTag)) {
                    containNum++;
                }
            }
            if (containNum == 1) {
                childrenSet.add(tempTag);
            }
        }

        return childrenSet;
    }

    /**
     * One DAO call fetches namespace and KPI path for all tags, and the namespaces are grouped by
     * path in DAO order. A null or empty list returns an empty map without a query.
     */
    public static Map<String, List<String>> getTagsByPath(List<String> tags) throws ETCQueryException {
        Map<String, List<String>> retMap = new HashMap<String, List<String>>();
        if (null != tags && tags.size() > 0) {
            List<TagForKpiGroup> tagslist = new ArrayList<>();
            try {
                tagslist = KPISearchDAO.getTagsNsAndPath(tags);
                for (TagForKpiGroup tfk : tagslist) {
                    if (null == retMap.get(tfk.getKpiPath())) {
                        List<String> nsList = new ArrayList<>();
                        nsList.add(tfk.getNameSpace());
                        retMap.put(tfk.getKpiPath(), nsList);
                    } else {
                        List<String> nsList = retMap.get(tfk.getKpiPath());
                        nsList.add(tfk.getNameSpace());
                        retMap.put(tfk.getKpiPath(), nsList);
                    }
                }
            } catch (KPIRuntimeException e) {
                LOG.error(e.getMessage(), e);
                throw new ETCQueryException("SQL_ERROR", e);
            }
        }
        return retMap;
    }

    /**
     * For "PICDrillDown" each resolved node is replaced by its child groups through
     * getNodesByParent; any other type returns the resolved nodes as they are. The admin flag
     * chooses unfiltered or grant-filtered resolution.
     */
    public static List<String> getSelectedNodes(boolean isPIMSuperAdmin, String drillDownType,
            String selectedNodeCategory, String propertyExpression, String selectedNode, String selectNodeExpr,
            Set<String> userGroupNames) throws ETCQueryException {
        List<String> selectedNodes = null;
        if ("PICDrillDown".equals(drillDownType)) {

            if (isPIMSuperAdmin) {
                List<String> selectedNodesList = getRealNodes(selectedNodeCategory, propertyExpression, selectedNode,
                        selectNodeExpr);
                selectedNodes = getNodesByParent(selectedNodesList);
            } else {
                List<String> selectedNodesList = getAuthNodes(selectedNodeCategory, propertyExpression, selectedNode,
                        selectNodeExpr, userGroupNames);

                selectedNodes = getNodesByParent(selectedNodesList);
            }
        } else {
            if (isPIMSuperAdmin) {
                selectedNodes = getRealNodes(selectedNodeCategory, propertyExpression, selectedNode, selectNodeExpr);
            } else {
                selectedNodes = getAuthNodes(selectedNodeCategory, propertyExpression, selectedNode, selectNodeExpr,
                        userGroupNames);
            }
        }
        return selectedNodes;
    }

    /**
     * Joins three sources in this order: namespaces of the listed node categories, nodes found by
     * the node expression, and the comma-separated explicit nodes. The LinkedHashSet drops repeats
     * while keeping first-seen order. selectedNode must be non-null, and explicit nodes are taken
     * untrimmed.
     */
    private static List<String> getRealNodes(String selectedNodeCategory, String propertyExpression,
            String selectedNode, String selectNodeExpr) throws ETCQueryException {

        Set<String> nodes = new LinkedHashSet<>();

        List<String> legalTags = new ArrayList<>();

        if (null != selectedNodeCategory && selectedNodeCategory.length() > 0) {

            List<String> nodesByCategory = getNodesByCategory(selectedNodeCategory);

            for (String s : nodesByCategory) {
                if (null != s && s.length() > 0) {
                    nodes.add(s);

                }
            }

        }
        if (null != propertyExpression && propertyExpression.length() > 0) {

            // Whether this source applies depends on propertyExpression, but the query itself runs
            // with selectNodeExpr.
            List<String> tagsFromPicAnalysis = getTagsFromPicAnalysis(selectNodeExpr, NODETYPE_GROUP);
            for (String s : tagsFromPicAnalysis) {
                if (null != s && s.length() > 0) {
                    nodes.add(s);
                }
            }
        }
        if (selectedNode.length() > 0) {

            String[] selectedNodes = selectedNode.split(DELIMETER);

            for (String sn : selectedNodes) {
                if (null != sn && sn.length() > 0) {

                    nodes.add(sn);
                }
            }
        }
        // convert to list
        Iterator<String> it = nodes.iterator();
        while (it.hasNext()) {

            String targetStr = it.next();
            legalTags.add(targetStr);

        }

        return legalTags;

    }

    private static List<String> getNodesByCategory(String selectedNodeCategory) throws ETCQueryException {
        List<String> groupHasCategory = new ArrayList<>();

        if (null != selectedNodeCategory && selectedNodeCategory.length() > 0) {

            String[] selectedNodeCategories = selectedNodeCategory.split(DELIMETER);

            groupHasCategory = getNameSpacesByNodeCatoGory(selectedNodeCategories);
        }
        return groupHasCategory;
    }

    private static List<String> getNameSpacesByNodeCatoGory(String[] nodeCategories) throws ETCQueryException {

        List<String> nsList = new ArrayList<>();

        try {

            nsList = KPISearchDAO.getNameSpacesByNodeCategories(nodeCategories);

        } catch (KPIRuntimeException e) {

            LOG.error(e.getMessage(), e);

            throw new ETCQueryException("SQL_ERROR", e);

        }
        return nsList;
    }

    /**
     * Unlike the sibling wrappers, a failure here is rethrown with the DAO's localized message and
     * without the cause.
     */
    private static List<String> getTagsFromPicAnalysis(String queryExpression, String nodeType)
            throws ETCQueryException {
        List<String> nsList = new ArrayList<>();
        try {
            nsList = KPISearchDAO.getTagsFromPicAnalysis(queryExpression, nodeType);
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException(e.getLocalizedMessage());
        }
        return nsList;
    }

    /**
     * Each node is trimmed for the lookup, and its child groups' namespaces replace it; a node
     * without child groups is kept in its original untrimmed form. Any exception in the loop, not
     * only DAO errors, becomes SQL_ERROR. A null list yields an empty one.
     */
    private static List<String> getNodesByParent(List<String> selectedNodesList) throws ETCQueryException {

        List<String> nodes = new ArrayList<>();

        if (selectedNodesList != null) {

            try {
                for (String pn : selectedNodesList) {

                    List<TagGroup> tagGroups = ETCLiveManager.fetchSimplifiedGroupsByParent(pn.trim());
                    if (tagGroups.size() > 0) {
                        for (TagGroup tagGroup : tagGroups) {
                            nodes.add(tagGroup.getNamespace());

                        }
                    } else {
                        nodes.add(pn);
                    }

                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new ETCQueryException("SQL_ERROR", e);
            }
        }
        return nodes;
    }

    /**
     * Same three sources and order as getRealNodes, but the category and expression lookups use
     * the grant-aware DAO calls, and each explicit node costs one isSelectNodeGranted query and is
     * dropped when not granted.
     */
    private static List<String> getAuthNodes(String selectedNodeCategory, String propertyExpression,
            String selectedNode, String selectNodeExpr, Set<String> userGroupNames) throws ETCQueryException {

        Set<String> nodes = new LinkedHashSet<>();

        List<String> legalTags = new ArrayList<>();

        if (null != selectedNodeCategory && selectedNodeCategory.length() > 0) {

            List<String> nodesByCategory = getAuthNodesByCategory(selectedNodeCategory, userGroupNames);

            for (String s : nodesByCategory) {
                if (null != s && s.length() > 0) {
                    nodes.add(s);

                }
            }

        }
        if (null != propertyExpression && propertyExpression.length() > 0) {

            List<String> tagsFromPicAnalysis = getAuthTagsFromPicAnalysis(selectNodeExpr, NODETYPE_GROUP,
                    userGroupNames);
            for (String s : tagsFromPicAnalysis) {
                if (null != s && s.length() > 0) {
                    nodes.add(s);
                }
            }
        }
        if (selectedNode.length() > 0) {

            String[] selectedNodes = selectedNode.split(DELIMETER);

            for (String sn : selectedNodes) {
                if (null != sn && sn.length() > 0 && isSelectNodeGranted(sn, userGroupNames)) {

                    nodes.add(sn);
                }
            }
        }
        // convert to list
        Iterator<String> it = nodes.iterator();
        while (it.hasNext()) {

            String targetStr = it.next();
            legalTags.add(targetStr);

        }

        return legalTags;

    }

    private static List<String> getAuthNodesByCategory(String selectedNodeCategory, Set<String> userGroupNames)
            throws ETCQueryException {
        List<String> groupHasCategory = new ArrayList<>();

        if (null != selectedNodeCategory && selectedNodeCategory.length() > 0) {

            String[] selectedNodeCategories = selectedNodeCategory.split(DELIMETER);

            groupHasCategory = getAuthNameSpacesByNodeCatoGory(selectedNodeCategories, userGroupNames);
        }
        return groupHasCategory;
    }

    private static List<String> getAuthNameSpacesByNodeCatoGory(String[] nodeCategories, Set<String> userGroupNames)
            throws ETCQueryException {

        List<String> nsList = new ArrayList<>();

        try {

            nsList = KPISearchDAO.getAuthNameSpacesByNodeCategories(nodeCategories, userGroupNames);

        } catch (KPIRuntimeException e) {

            LOG.error(e.getMessage(), e);

            throw new ETCQueryException("SQL_ERROR", e);

        }
        return nsList;
    }

    private static List<String> getAuthTagsFromPicAnalysis(String queryExpression, String nodeType,
            Set<String> userGroupNames) throws ETCQueryException {
        List<String> nsList = new ArrayList<>();
        try {
            nsList = KPISearchDAO.getAuthTagsFromPicAnalysis(queryExpression, nodeType, userGroupNames);
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException(e.getLocalizedMessage());
        }
        return nsList;
    }

    /**
     * Unlike isTagGranted, this checks the given node itself rather than its parent, and wraps DAO
     * failures as SQL_ERROR.
     */
    private static boolean isSelectNodeGranted(String sn, Set<String> userGroupNames) throws ETCQueryException {

        boolean isGrantedSn = false;
        try {
            isGrantedSn = KPISearchDAO.isSelectNodeGranted(sn, userGroupNames);
        } catch (KPIRuntimeException e) {

            LOG.error(e.getMessage(), e);

            throw new ETCQueryException("SQL_ERROR", e);

        }
        return isGrantedSn;
    }

    /**
     * An empty secondDimension falls back to the per-category entry at tagCatindex, or "" when the
     * array has none.
     */
    public static String getCurrentIntermediate(String secondDimension, String[] toSelectedIntermediates,
            int tagCatindex) {
        String currentIntermediate;
        if (StringUtil.isEmpty(secondDimension)) {
            currentIntermediate = getCurIntermediate(toSelectedIntermediates, tagCatindex);
        } else {
            // if second dimension has value, intermediate always false;
            currentIntermediate = "false";
        }
        return currentIntermediate;
    }

    /**
     * An empty scope expression gives an empty list, which the tag filters read as no restriction.
     * Otherwise scopeNodeExpr is resolved with no node type, the parent namespaces of the hits are
     * computed, and the tags under those parents are returned.
     */
    public static List<String> getTagsByExpr(String scopePropertyExpression, String scopeNodeExpr)
            throws ETCQueryException {
        List<String> tagsUnderScope = new ArrayList<>();
        if (null != scopePropertyExpression && scopePropertyExpression.length() > 0) {
            List<String> tagsFromPicAnalysis = getTagsFromPicAnalysis(scopeNodeExpr, null);
            // calculate parent namespaces
            List<String> parentNodePaths = KPIUtils.getParentNodesFromList(tagsFromPicAnalysis);
            // calculate tags under parent namespace
            tagsUnderScope = getAllTagsByParentNodesPath(parentNodePaths);
        }
        return tagsUnderScope;
    }

    private static List<String> getAllTagsByParentNodesPath(List<String> nodePaths) throws ETCQueryException {
        List<String> nsList = new ArrayList<>();
        try {
            nsList = KPISearchDAO.getAllTagsByParentNodesPath(nodePaths);
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
        return nsList;
    }

    /**
     * Each quoted part containing a dot is read as Category.Property and replaced by a category
     * filter plus the property's column alias, upper-cased and quoted. For Pump.Power in quotes
     * followed by > 10, with category ID 12 and alias pwr, the result is XMII_PIC_CATEGORY=12.0
     * and "PWR" > 10, the ID printing as 12.0 because it comes from a Double. Quoted parts without
     * a dot are kept but lose their quotes when the pieces are joined again.
     */
    public static String replaceExprByNodeAliasAddCategory(String scopePropertyExpression) throws ETCQueryException {
        StringBuffer newExpression = new StringBuffer();
        if (!StringUtil.isNullOrEmpty(scopePropertyExpression)) {
            String[] splitByQuto = scopePropertyExpression.trim().split(DOUBLEQUOT);
            // catName.propName => PROPALIAS
            for (int i = 1; i < splitByQuto.length; i = i + 2) {
                String str = splitByQuto[i];
                if (null != str && str.contains(".")) {
                    String[] nodeExpression = str.split("\\.");
                    String category = getCategoryIDFromName(nodeExpression[0]);
                    String propertyAlias = getAnalysisColumnNameByAlias(str);
                    // getAnalysisColumnNameByAlias already rejects an empty alias, so this test
                    // catches null or whitespace-only aliases; the error carries the category ID.
                    if (null == propertyAlias || propertyAlias.trim().length() <= 0) {
                        throw new ETCQueryException("NO_PROPERTY_DEFINED", category);
                    } else {
                        String propertyColumnName = DOUBLEQUOT + propertyAlias.toUpperCase(Locale.ENGLISH) + DOUBLEQUOT;
                        splitByQuto[i] = "XMII_PIC_CATEGORY=" + category + " and " + propertyColumnName;
                    }
                }
            }
            for (int i = 0; i < splitByQuto.length; i++) {
                newExpression.append(splitByQuto[i]);
            }
        }
        return newExpression.toString();
    }

    /**
     * IDs of zero or below are rejected with SQL_ERROR, as are DAO failures.
     */
    private static String getCategoryIDFromName(String str) throws ETCQueryException {

        Double category = new Double(0);
        try {
            category = KPISearchDAO.getCategoryIDFromName(str);
            if (category <= 0) {
                throw new ETCQueryException("SQL_ERROR");
            }
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
        return String.valueOf(category);
    }

    /**
     * Only an empty string counts as missing here; a null alias is returned and left for the
     * caller to check.
     */
    public static String getAnalysisColumnNameByAlias(String str) throws ETCQueryException {
        String propertyAlias = "";
        try {
            propertyAlias = KPISearchDAO.getAnalysisColumnNameByAlias(str);
            if (null != propertyAlias && propertyAlias.length() == 0) {
                throw new ETCQueryException("SQL_ERROR");
            }
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
        return propertyAlias;
    }

    /**
     * Same splitting as replaceExprByNodeAliasAddCategory, but a quoted Category.Property becomes
     * only its quoted upper-case column alias, with no category filter; the error for a missing
     * alias carries the whole expression.
     */
    public static String replaceExprByNodeAlias(String scopePropertyExpression) throws ETCQueryException {
        StringBuffer newExpression = new StringBuffer();
        if (!StringUtil.isNullOrEmpty(scopePropertyExpression)) {
            String[] splitByQuto = scopePropertyExpression.trim().split(DOUBLEQUOT);
            // catName.propName => PROPALIAS
            for (int i = 1; i < splitByQuto.length; i = i + 2) {
                String str = splitByQuto[i];
                if (null != str && str.contains(".")) {
                    String propertyAlias = getAnalysisColumnNameByAlias(str);
                    if (null == propertyAlias || propertyAlias.trim().length() <= 0) {
                        throw new ETCQueryException("NO_PROPERTY_DEFINED", scopePropertyExpression);
                    } else {
                        String propertyColumnName = DOUBLEQUOT + propertyAlias.toUpperCase(Locale.ENGLISH)
                                + DOUBLEQUOT;
                        splitByQuto[i] = propertyColumnName;
                    }
                }
            }
            for (int i = 0; i < splitByQuto.length; i++) {
                newExpression.append(splitByQuto[i]);
            }
        }
        return newExpression.toString();
    }

    /**
     * The unit is resolved only when currentUoM is empty or "Default"; any other value is returned
     * unchanged, although the scope expression is still rewritten and scope tags are queried
     * first. Formulas are validated before any unit lookup, formula categories get no unit, and
     * for each plain category the tags of the first selected node that has any decide the unit.
     * Every failure inside the try is wrapped in one ETCQueryException.
     */
    public static String getRealUoMForTagCategory(String currentUoM, List<String> selectedNodes,
            String selectedTagCategory, String currentIntermediate, String scopePropertyExpression, User user,
            boolean isPIMSuperAdmin, Set<String> userGroupNames, String isCost) throws ETCQueryException {
        // Pieces are not trimmed, so "Power, Gas" yields " Gas", which matches no category name
        // exactly and is then handled as a simple formula over Gas.
        String[] tagCategories = selectedTagCategory.trim().split(DELIMETER);
        String scopeNodeExpr = replaceExprByNodeAlias(scopePropertyExpression);

        List<String> scopeTags = getTagsByExpr(scopePropertyExpression, scopeNodeExpr);
        List<String> selectedCats = new ArrayList<String>();
        List<String> simpleFormulaCats = new ArrayList<String>();
        List<String> complexFormulaCats = new ArrayList<String>();
        if (null != tagCategories && tagCategories.length > 0) {
            try {
                if (StringUtil.isEmpty(currentUoM) || "Default".equals(currentUoM)) {
                    // to check if the formula is valid
                    Map<String, List<String>> selectedCatsMap = getCatNameFromExp(tagCategories, selectedCats,
                            simpleFormulaCats, complexFormulaCats);
                    checkFormulaValid(selectedCatsMap);

                    // The loop does not stop once a unit is found, so a later plain category can
                    // replace the unit set by an earlier one.
                    for (int i = 0; i < tagCategories.length; i++) {
                        String categoryName = tagCategories[i];
                        // for formula category, skip the uom setting
                        if (!simpleFormulaCats.contains(categoryName) && !complexFormulaCats.contains(categoryName)) {
                            List<String> firstSelectedNodeTags = new ArrayList<String>();
                            // Get first not empty tags for selected node;
                            for (int j = 0; j < selectedNodes.size(); j++) {
                                // Each call looks up the category and its tags again for that
                                // node; the first non-empty result ends the search, and with no
                                // selected nodes the list stays empty.
                                firstSelectedNodeTags = getTags(selectedNodes.get(j), currentIntermediate, categoryName,
                                        scopeTags, scopePropertyExpression, isPIMSuperAdmin, userGroupNames);
                                if (firstSelectedNodeTags.size() > 0) {
                                    break;
                                }
                            }
                            // cost analysis: take the first non-empty cost UoM of the tariff patterns
                            if ("true".equals(isCost)) {
                                // If no pattern yields a non-empty cost unit, the last value
                                // looked up remains in currentUoM. The cost lookup uses the full
                                // selectedTagCategory string, not the current category name.
                                String prop = getMapPropertiesDBCol("SAP_Tariff");
                                List<String> patterns = KPISearchDAO.getPatternValueFromPicAnalysis(prop,
                                        firstSelectedNodeTags);
                                for (String ptn : patterns) {
                                    currentUoM = CostDetManager.getCostUOMByCategoryName(selectedTagCategory,
                                            ptn)[0];
                                    if (!StringUtil.isEmpty(currentUoM)) {
                                        break;
                                    }
                                }
                            } else {
                                // Get first kpi path:
                                Set<String> pathSet = getTagsByPath(firstSelectedNodeTags).keySet();
                                // Sorting the KPI paths makes the choice independent of HashMap
                                // order: the lexicographically smallest path supplies the unit. No
                                // tags means no paths, and currentUoM is left as it was.
                                TreeSet<String> pathTreeSet = new TreeSet<String>();
                                pathTreeSet.addAll(pathSet);
                                Iterator<String> pathIt = pathTreeSet.iterator();
                                if (pathIt.hasNext()) {
                                    // Element 2 of the array from getTableNameFromPath is taken as
                                    // that KPI's unit and used only when non-empty.
                                    String firstKpiUoM = KPISearchDAO.getTableNameFromPath(pathIt.next())[2];
                                    if (!StringUtil.isNullOrEmpty(firstKpiUoM)) {
                                        currentUoM = firstKpiUoM;
                                    }
                                }

                            }

                        }
                    }
                }
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new ETCQueryException("Get UoM for Catelog Error", e);
            }
        }

        return currentUoM;
    }

    /**
     * Fills the three caller lists and returns, for each formula, the distinct known categories it
     * names. An entry equal to a known category goes to selectedCats. Anything else is split on *
     * / % ( ) - + and |, and its trimmed known names are collected: "Power*Gas" gives [Power, Gas]
     * and is complex, while "Power-Power", "10*2" or a misspelt name give one or no names and
     * count as simple. A category name that itself contains one of those characters is split too.
     */
    public static Map<String, List<String>> getCatNameFromExp(String[] tagCategories, List<String> selectedCats,
                                                              List<String> simpleFormulaCats, List<String> complexFormulaCats) throws Exception {
        List<String> validCats = null;
        Map<String, List<String>> selectedCatsMap = new HashMap<String, List<String>>();
        List<String> catList = PICAnalysisUtil.getTagCategories();
        // 1. User select more than one category as prop value;
        // 2. User select category mathematical expression (e.g. A*B)
        // 2.1 Single value e.g. AA-B
        // 2.2 Muti value e.g. A*B
        for (String catExp : tagCategories) {
            if (!catList.contains(catExp)) {
                String[] exps = catExp.replaceAll("[\\*|/|%|(|)|\\-|\\+]", ";").split(";");
                validCats = new ArrayList<String>();
                for (String cat : exps) {
                    if (catList.contains(cat.trim()) && !validCats.contains(cat.trim())) {
                        validCats.add(cat.trim());
                    }
                }

                if (validCats.size() > 1) {
                    complexFormulaCats.add(catExp);
                } else {
                    simpleFormulaCats.add(catExp);
                }

                selectedCatsMap.put(catExp, validCats);
            } else {
                selectedCats.add(catExp);
            }

        }

        return selectedCatsMap;
    }

    /**
     * Category names in the order CategoryManager returns them; getCatNameFromExp loads this list
     * again on each call.
     */
    public static List<String> getTagCategories() throws SQLException, ServiceLocatorException {
        List<String> catNameList = new ArrayList<String>();

        List<Category> TagCatList = CategoryManager.getTagCategories("");
        for (Category cat : TagCatList) {
            catNameList.add(cat.getName());
        }

        return catNameList;
    }

    /**
     * Every category named by any formula is bound to the integer 2, then each formula is parsed
     * and evaluated with those bindings. A null result, a conversion error or an expression error
     * marks a formula invalid, and all invalid formulas are reported together in one
     * INVALID_FORMULA error. An empty map returns true with nothing evaluated; failures never
     * return false.
     */
    public static boolean checkFormulaValid(Map<String, List<String>> selectedCatsMap) throws Exception {

        NamedSet<NamedVariantData> settings = getNamedSetSettings();

        NamedValues values = new NamedValues();
        Set<String> tagCategories = selectedCatsMap.keySet();
        Set<String> variables = null;

        if (tagCategories != null && tagCategories.size() > 0) {
            variables = new HashSet<String>();
            for (List<String> vals : selectedCatsMap.values())
                variables.addAll(vals);
            for (String cat : variables) {
                try {
                    values.addVariable(cat, VariantData.createVariantDataByType(VariantDataTypes.INTEGER, "2"));
                } catch (DataConversionException ex) {
                    throw new Exception(LocalizationManager.getErrorMessage("DATA_CONVERSION_ERROR"), ex);
                }
            }
            VariantData result = null;
            List<String> invalidFormule = new ArrayList<String>();
            for (String catExp : tagCategories) {
                try {
                    Expression expr = ExpressionLoader.load(catExp, ExpressionLoader.getCurrentParser(), 0, true,
                            settings);
                    result = expr.evaluate(values, settings);

                    if (result == null || result.isNull())
                        invalidFormule.add(catExp);

                } catch (DataConversionException e) {
                    invalidFormule.add(catExp);
                } catch (ExpressionException e) {
                    invalidFormule.add(catExp);
                }

            }
            if (invalidFormule.size() > 0) {
                String msg = "";
                for (String invalid : invalidFormule) {
                    msg = msg.concat(", ").concat(invalid);
                }
                // replaceFirst removes only the leading comma, so invalid formulas A* and B/ are
                // reported as " A*, B/", with a leading space.
                msg = msg.replaceFirst(",", "");
                throw new ETCQueryException("INVALID_FORMULA", msg);
            }
        }
        return true;
    }

    /**
     * Builds a new set of five named flags on each call; checkFormulaValid uses it, while
     * evalFunction takes its settings from the caller.
     */
    public static NamedSet<NamedVariantData> getNamedSetSettings() {
        NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();

        NamedVariantData settRet = new NamedVariantData("ForceSingleXPathResult", true);
        settings.add(settRet);

        settRet = new NamedVariantData("ForceXPathResultAsNode", false);
        settings.add(settRet);

        settRet = new NamedVariantData("ForceXPathErrorsToEmpty", false);
        settings.add(settRet);

        settRet = new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false);
        settings.add(settRet);

        settRet = new NamedVariantData("LegacyMode", false);
        settings.add(settRet);
        return settings;

    }

    /**
     * The union of the categories named by the complex formulas, taken from the map built by
     * getCatNameFromExp. With no complex formulas the result is null rather than an empty set.
     */
    public static Set<String> getComplexFormulaVals(Map<String, List<String>> selectedCatsMap,
                                                    List<String> complexFormulaCats) {
        Set<String> complexFormulaVals = null;
        if (complexFormulaCats.size() > 0) {
            complexFormulaVals = new HashSet<String>();
            for (String cats : complexFormulaCats) {
                complexFormulaVals.addAll(selectedCatsMap.get(cats));
            }

        }
        return complexFormulaVals;
    }

    /**
     * Detection is delegated to KPIUtils.isSqlInjection; a positive result throws SQL_INJECTION
     * carrying the expression.
     */
    public static void validateForSqlInjection(String queryExpression) throws ETCQueryException {
        // to check SQL Injection
        boolean isSqlInj = false;
        isSqlInj = KPIUtils.isSqlInjection(queryExpression);
        if (isSqlInj) {
            throw new ETCQueryException("SQL_INJECTION", queryExpression);
        }

    }

    /**
     * Returns the alias of the first property listed for propName, or "" when there is none;
     * SQLException becomes SQL_ERROR.
     */
    public static String getMapPropertiesDBCol(String propName) throws ETCQueryException {

        String propAlias = "";
        try {
            List<Property> properties = PropertySetManager.getProperties(propName);
            for (Property prop : properties) {
                propAlias = prop.getPropertyAlias();
                return propAlias;
            }
        } catch (SQLException e) {

            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);

        }

        return propAlias;
    }

    /**
     * Expects one pattern value per namespace: a count mismatch throws the "should be assigned"
     * error, and any value that differs from the first throws the "multiple name" error. Shift
     * keys are the default and "TARIFF" swaps in the tariff keys. On success every value equals
     * the first, so callers read element 0 as the group's pattern.
     */
    private static List<String> validateBindPatternByTags(String propAlias, List<String> tagNameSpaces,
                                                          String patternType) throws ETCQueryException {
        String msg1 = "SHIFT_SHOULD_BE_ASSIGNED";
        String msg2 = "SHIFT_NOT_SUPPORT_MULTIPLE_NAME";
        try {
            if ("TARIFF".equals(patternType)) {
                msg1 = "TARIFF_SHOULD_BE_ASSIGNED";
                msg2 = "TARIFF_NOT_SUPPORT_MULTIPLE_NAME";
            }

            List<String> patterns = KPISearchDAO.getPatternValueFromPicAnalysis(propAlias, tagNameSpaces);
            if (patterns == null || patterns.size() != tagNameSpaces.size()) {
                throw new ETCQueryException(msg1);
            } else {
                String val = patterns.get(0);
                for (String ptn : patterns) {
                    if (!val.equals(ptn)) {
                        throw new ETCQueryException(msg2);
                    }
                }
            }
            return patterns;
        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }

    }

    /**
     * Get all virtual tags list, not only virtual tag
     *
     * @param tags
     * @return
     * @throws ETCQueryException
     */
    public static List<PICTxn> getTxnForTags(List<String> tags) throws ETCQueryException {

        List<PICTxn> txnList = new ArrayList<PICTxn>();
        PICTxn picTxn = null;
        try {
            for (String tag : tags) {

                Object[] idTxnPath = null;

                idTxnPath = ETCLiveDAO.getIdTransactionPathByNameSpace(tag);
                if (idTxnPath.length >= 1) {
                    if (null == idTxnPath[0] || null == idTxnPath[1]) {
                        continue;
                    }
                    // The ID goes through its text, so any numeric type that prints an integer
                    // works: a value printing 42 parses, while a Double printing 42.0 throws
                    // NumberFormatException and ends in SQL_ERROR.
                    Long tagId = Long.parseLong(String.valueOf(idTxnPath[0]));
                    List<VirtualTagTransactionParameter> paraList = VirtualTagTransactionLiveDAO
                            .getVirtualTransactionParameters(tagId);
                    picTxn = new PICTxn();
                    picTxn.setTagId(tagId);
                    picTxn.setTxnPath(String.valueOf(idTxnPath[1]));
                    picTxn.setParaList(paraList);
                    txnList.add(picTxn);
                }
            }
        } catch (NumberFormatException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        } catch (SQLException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }
        return txnList;
    }

    /**
     * Delegates with the shift pattern type; any type other than "TARIFF" uses the shift error
     * keys.
     */
    public static boolean checkTagsShiftPattern(String propAlias, User user, String selectedTagCategory,
                                                String selectedNodeCategory, String propertyExpression, String selectedNode,
                                                String scopePropertyExpression, String[] selectedIntermediate)
            throws ETCQueryException, SQLException {

        return checkTagsBindPattern(propAlias, user, selectedTagCategory, selectedNodeCategory, propertyExpression,
                selectedNode, scopePropertyExpression, selectedIntermediate, "Analysis With Shift");
    }

    public static boolean checkTagsTariffPattern(String propAlias, User user, String selectedTagCategory,
                                                 String selectedNodeCategory, String propertyExpression, String selectedNode,
                                                 String scopePropertyExpression, String[] selectedIntermediate)
            throws ETCQueryException, SQLException {

        return checkTagsBindPattern(propAlias, user, selectedTagCategory, selectedNodeCategory, propertyExpression,
                selectedNode, scopePropertyExpression, selectedIntermediate, "TARIFF");
    }

    /**
     * Collects the selection's tags, removes duplicates keeping first-seen order, and groups them
     * by KPI path before the alias is checked, so those lookups run even when the result is false.
     * It returns false if the alias is empty or any tag lacks a pattern; within each KPI path all
     * tags must share one pattern, or an exception is thrown. Different paths may use different
     * patterns, but in tariff mode all their cost units must agree.
     */
    private static boolean checkTagsBindPattern(String propAlias, User user, String selectedTagCategory,
            String selectedNodeCategory, String propertyExpression, String selectedNode,
            String scopePropertyExpression, String[] selectedIntermediate, String patternType)
            throws ETCQueryException, SQLException {
        List<String> tags = KPIManager.getAllTags(user, selectedTagCategory, propertyExpression,
                scopePropertyExpression, selectedNodeCategory, selectedNode, selectedIntermediate);

        List<String> distinctTags = new ArrayList<String>();
        List<String> patternVals = null;
        for (String tg : tags) {
            // List.contains keeps first-seen order but makes the deduplication quadratic in the
            // number of tags.
            if (!distinctTags.contains(tg)) {
                distinctTags.add(tg);
            }
        }
        Map<String, List<String>> tagsByPath = PICAnalysisUtil.getTagsByPath(distinctTags);
        try {
            if (StringUtil.isEmpty(propAlias))
                return false;

            List<String> patterns = KPISearchDAO.getPatternValueFromPicAnalysis(propAlias, distinctTags);
            if (patterns == null || patterns.size() != distinctTags.size()) {
                return false;
            } else {
                // validateBindPatternByTags queries the patterns again for each path group; in
                // tariff mode the first pattern of each group is gathered without repeats.
                for (String kpiPath : tagsByPath.keySet()) {
                    List<String> tagPaths = tagsByPath.get(kpiPath);
                    List<String> validPattern = validateBindPatternByTags(propAlias, tagPaths, patternType);
                    if ("TARIFF".equals(patternType)) {
                        if (patternVals == null) {
                            patternVals = new ArrayList<>();
                        }
                        if (!patternVals.contains(validPattern.get(0))) {
                            patternVals.add(validPattern.get(0));
                        }
                    }

                }
                if (patternVals != null && "TARIFF".equals(patternType)) {
                    String curCostUOM = "";
                    String compileUOM = "";
                    for (String ptn : patternVals) {
                        compileUOM = CostDetManager.getCostUOMByCategoryName(selectedTagCategory,
                                ptn)[0];
                        // An empty held unit is replaced by the next one, while any later unit
                        // that differs from the held one throws: ["", kWh] passes, [kWh, MWh]
                        // throws, and [kWh, ""] throws too, since "" differs from kWh.
                        if (StringUtil.isEmpty(curCostUOM)) {
                            curCostUOM = compileUOM;
                        } else if (!curCostUOM.equals(compileUOM)) {
                            throw new ETCQueryException("TARIFF_DIFFERENT_ENERGY_UOM");
                        }
                    }
                }

                return true;
            }

        } catch (KPIRuntimeException e) {
            LOG.error(e.getMessage(), e);
            throw new ETCQueryException("SQL_ERROR", e);
        }

    }
}
