/*
 * Computes a virtual tag's values from an expression that refers to other tags by quoted numeric
 * ids, and appends the results to the store of the virtual tag's KPI definition. executeTask is
 * the entry point. It fills per-thread state that the private helpers and executeCalculation then
 * read, so they must run after it on the same thread. That state is the expression, the tags it
 * references, the interval in minutes and a missing-data flag. For each interval step,
 * executeCalculation looks up every referenced tag's unit-converted value, puts it into the
 * expression and evaluates it, and executeAppendTask writes the resulting timestamp-to-value map.
 * Mode 0 replays a history range one month page at a time, and mode 1 continues from the last
 * stored timestamp up to now.
 */
package com.sap.xmii.tagcatalog.picanalysis;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPILogger;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.dao.ETCLiveDAO;
import com.sap.xmii.tagcatalog.exceptions.VirtualTagException;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class VirtualTagEngine {
    private static Logger LOG;

    /**
     * The calculation state lives in static ThreadLocals, so the static helpers share it without
     * passing parameters while tasks running on different threads each keep their own copy.
     */
    private static ThreadLocal<String> calcuExpression;
    /**
     * Holds one Tag per quoted occurrence in the expression, in expression order, so list position
     * i matches split segment 2i+1.
     */
    private static ThreadLocal<List<Tag>> tagList;
    /**
     * Holds the interval in minutes as a decimal string; it is parsed with Integer.parseInt when
     * stepping, so it must hold an integer.
     */
    private static ThreadLocal<String> vtKpiInterval;
    /**
     * Set when a step is skipped because a referenced tag had no value at that timestamp.
     */
    private static ThreadLocal<Boolean> hasMissingData;

    static {
        VirtualTagEngine.LOG = new Logger(VirtualTagEngine.class.getName(), LogCategory.TAG_CATALOG);
        VirtualTagEngine.calcuExpression = new ThreadLocal<String>();
        VirtualTagEngine.tagList = new ThreadLocal<List<Tag>>();
        VirtualTagEngine.vtKpiInterval = new ThreadLocal<String>();
        // initialValue gives false on a thread's first read of the flag.
        VirtualTagEngine.hasMissingData = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                if (VirtualTagEngine.LOG.isDebugEnabled()) {
                    VirtualTagEngine.LOG.debug("[Virtual Tag] initialize virtual tag as without missing data");
                }
                return new Boolean(false);
            }
        };

    }

    /**
     * taskMode 0 runs history mode over the given start and end, and 1 runs current mode and
     * ignores them; any other value fails. A null definition is rejected before the try block, so
     * it reaches the caller as MDOValidationException rather than being wrapped.
     */
    public static void executeTask(final RuntimeKPIDefinition definition, final ServiceConnection conn, final int taskMode, Timestamp historyStartTime, Timestamp historyEndTime, Tag virtualTag, User user) throws MDOValidationException, CronException, VirtualTagException {
        if (definition == null) {
            throw new MDOValidationException("NO_MDO_DEFINITION_FOUND");
        }
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag]: virtual tag task start: " + virtualTag.getNamespace());
        }
        // Collects messages for this definition; the finally block flushes it through
        // KPIManager.writeLogs whether the task succeeds or fails.
        final KPILogger logger = new KPILogger(definition);
        final long iStart = System.currentTimeMillis();
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag]: start to calculate...");
        }
        Map<Timestamp, Float> resultsMap = null;
        try {
            // Each run reports only its own missing data.
            VirtualTagEngine.hasMissingData.set(false);
            // Order matters here: the tag list is parsed from the expression, and both the
            // interval choice and the history start adjustment iterate over that tag list.
            VirtualTagEngine.calcuExpression.set(virtualTag.getTagIdExpression());
            VirtualTagEngine.tagList.set(getTagListFromCalcuExpression(VirtualTagEngine.calcuExpression.get()));

            // Only a base KPI gets a computed interval; every other mode uses a fixed 60 minutes.
            final int vtKpiModeValue = definition.getMode();
            if (KPIConstants.BASE_KPI_MODE == vtKpiModeValue) {
                VirtualTagEngine.vtKpiInterval.set(getVirtualTagInterval(definition.getEquidistantDataCollectionInterval(), virtualTag.getNamespace(), definition.getFullPath(), VirtualTagEngine.calcuExpression.get(), user));
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[Virtual Tag] set interval of virtual tag: " + virtualTag.getNamespace() + " as 60 minutes because it linkes to a Composite KPI");
                }
                VirtualTagEngine.vtKpiInterval.set("60");
            }
            switch (taskMode) {
                case 0: {
                    // The requested range is narrowed to the source data: the start may move later
                    // to a tag's earliest stored value, and the end is capped at the current time.
                    historyStartTime = getStartDateInHistoryMode(historyStartTime, user);
                    historyEndTime = getEndDateInHistoryMode(historyEndTime);
                    // History is processed in pages of one month each
                    Calendar pgStartCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    pgStartCalendar.setTimeInMillis(historyStartTime.getTime());
                    Calendar pgEndCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    pgEndCalendar.setTimeInMillis(historyStartTime.getTime());
                    // Each page spans one calendar month in UTC. For example, a start of 15
                    // January gives a first page from 15 January to 15 February.
                    pgEndCalendar.add(Calendar.MONTH, 1);
                    Timestamp pgStartTimestamp = new Timestamp(pgStartCalendar.getTimeInMillis());
                    Timestamp pgEndTimestamp = new Timestamp(pgEndCalendar.getTimeInMillis());
                    // Full month pages run while the page end lies before the range end, and the
                    // remainder is handled after the loop. For example, a start on day 15 of one
                    // month and an end on day 20 two months later gives two full pages, then a
                    // partial page from day 15 to day 20 of the last month.
                    while (pgEndTimestamp.before(historyEndTime)) {
                        long pft_calcuStart = System.currentTimeMillis();
                        resultsMap = executeCalculation(definition, conn, user, taskMode, virtualTag, pgStartTimestamp, pgEndTimestamp);
                        long pft_calcuEnd = System.currentTimeMillis();
                        if (VirtualTagEngine.LOG.isDebugEnabled()) {
                            VirtualTagEngine.LOG.debug("[PFT] 1.1 executeCalculation from " + pgStartTimestamp + " to " + pgEndTimestamp + " use: " + (pft_calcuEnd - pft_calcuStart) + "ms");
                        }
                        if (null != resultsMap) {
                            long pft_appendStart = System.currentTimeMillis();
                            executeAppendTask(definition, resultsMap, conn, user, logger, virtualTag);
                            long pft_appendEnd = System.currentTimeMillis();
                            if (VirtualTagEngine.LOG.isDebugEnabled()) {
                                VirtualTagEngine.LOG.debug("[PFT] 1.2 executeAppendTask from " + pgStartTimestamp + " to " + pgEndTimestamp + " use: " + (pft_appendEnd - pft_appendStart) + "ms");
                            }
                        }
                        // Both calendars move on by one month and the same Timestamp objects are
                        // updated in place; result keys are separate Timestamp objects, so this
                        // does not alter results already appended.
                        pgStartCalendar.add(Calendar.MONTH, 1);
                        pgStartTimestamp.setTime(pgStartCalendar.getTimeInMillis());
                        pgEndCalendar.add(Calendar.MONTH, 1);
                        pgEndTimestamp.setTime(pgEndCalendar.getTimeInMillis());
                        resultsMap.clear();
                    }
                    // The last page ends exactly at the range end instead of a full month later,
                    // so no steps are computed past it.
                    if (pgStartTimestamp.before(historyEndTime)) {
                        long pft_calcuStart = System.currentTimeMillis();
                        resultsMap = executeCalculation(definition, conn, user, taskMode, virtualTag, pgStartTimestamp, historyEndTime);
                        long pft_calcuEnd = System.currentTimeMillis();
                        if (VirtualTagEngine.LOG.isDebugEnabled()) {
                            VirtualTagEngine.LOG.debug("[PFT] 1.1 executeCalculation from " + pgStartTimestamp + " to " + pgEndTimestamp + " use: " + (pft_calcuEnd - pft_calcuStart) + "ms");
                        }
                        if (null != resultsMap) {
                            long pft_appendStart = System.currentTimeMillis();
                            executeAppendTask(definition, resultsMap, conn, user, logger, virtualTag);
                            long pft_appendEnd = System.currentTimeMillis();
                            if (VirtualTagEngine.LOG.isDebugEnabled()) {
                                VirtualTagEngine.LOG.debug("[PFT] 1.2 executeAppendTask from " + pgStartTimestamp + " to " + pgEndTimestamp + " use: " + (pft_appendEnd - pft_appendStart) + "ms");
                            }
                        }
                        resultsMap.clear();
                    }
                    if (VirtualTagEngine.LOG.isDebugEnabled()) {
                        VirtualTagEngine.LOG.debug("[Virtual Tag]: calculate successfully, ");
                        VirtualTagEngine.LOG.debug("[Virtual Tag]: History Mode start to append data...");
                    }
                    VirtualTagEngine.LOG.warn("[Virtual Tag]: 1 execute successfully, " + (System.currentTimeMillis() - iStart) + " ms.");
                    // Even a successful history run ends by throwing VirtualTagException with
                    // VT_HISTORY_COMPLETED, which the first catch passes on to the caller; the
                    // missing-data flag is not checked in this mode.
                    throw new VirtualTagException("VT_HISTORY_COMPLETED", virtualTag.getNamespace());
                }
                case 1: {
                    // Current mode passes no page bounds, and executeCalculation derives its range
                    // from the stored data and the current time.
                    resultsMap = executeCalculation(definition, conn, user, taskMode, virtualTag, null, null);
                    if (VirtualTagEngine.LOG.isDebugEnabled()) {
                        VirtualTagEngine.LOG.debug("[Virtual Tag]: calculate successfully, ");
                        VirtualTagEngine.LOG.debug("[Virtual Tag]: Current Mode start to append data...");
                    }
                    if (null != resultsMap) {
                        executeAppendTask(definition, resultsMap, conn, user, logger, virtualTag);
                    }
                    // Results for the steps that had data are appended first; only then is the
                    // task reported as having missing data.
                    if (VirtualTagEngine.hasMissingData.get()) {
                        throw new VirtualTagException("VT_MISSING_DATA", virtualTag.getNamespace());
                    }
                    break;
                }
                default: {
                    // This exception is raised inside the try block, so the Throwable handler
                    // below turns it into a CronException.
                    throw new MDOValidationException("INVALID_TASK_MODE", definition);
                }
            }
        } catch (VirtualTagException ex) {
            throw ex;
        } catch (Throwable ex) {
            VirtualTagEngine.LOG.error("Virtual Tag Task Failed " + virtualTag.getNamespace(), ex);
            throw new CronException("VT_CALCULATION_FAILED");
        } finally {
            if (VirtualTagEngine.LOG.isDebugEnabled()) {
                VirtualTagEngine.LOG.debug("[Virtual Tag]: Executing Virtual Tag Task complete: " + virtualTag.getNamespace());
            }
            KPIManager.writeLogs(logger);
        }
        KPIManager.writeLogs(logger);
    }

    /**
     * Reads the batch flag from system properties on every call and passes it, with the virtual
     * tag's KPI dimensions, to KPIStoreDAO, which writes the timestamp-to-value map.
     */
    private static void executeAppendTask(final RuntimeKPIDefinition definition, final Map<Timestamp, Float> resultsMap, final ServiceConnection conn, final User user, final KPILogger logger, final Tag virtualTag) throws KPIValidationException, MDORuntimeException {
        final SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
        final boolean allowBatchProcessing = sysprops.getBooleanProperty("MDOBatchProcessingFlag");
        KPIStoreDAO.appendDatasetForVirtualMeterKPI(definition, resultsMap, user, logger, allowBatchProcessing, virtualTag.getKpiDimensions());
    }

    /**
     * Returns one value per interval step in the half-open range from start to end, keyed by the
     * step's timestamp. A step where a referenced tag lacks a value is left out and sets the
     * missing-data flag. Returns an empty map when the start lies after the end.
     */
    public static Map<Timestamp, Float> executeCalculation(final RuntimeKPIDefinition definition, final ServiceConnection conn, final User user, final int taskMode, final Tag virtualTag, final Timestamp pgHistoryStartTime, final Timestamp pgHistoryEndTime) throws Exception {
        final Map<Timestamp, Float> retResultMap = new HashMap<Timestamp, Float>();
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag] Calculating for Virtual Tag: " + virtualTag.getNamespace() + "...");
        }
        StringBuffer resultExpression = new StringBuffer();
        final String vtKpiUoM = definition.getUnitOfMeasue();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Timestamp startDateGMT = null;
        // In current mode the range ends at the time of this call.
        Timestamp endDateGMT = new Timestamp(calendar.getTimeInMillis());
        // History mode takes the page bounds, with the page start passed through
        // KPIDAO.getKpiMinutes for the current interval.
        if (0 == taskMode) {
            calendar.setTimeInMillis(KPIDAO.getKpiMinutes(pgHistoryStartTime, VirtualTagEngine.vtKpiInterval.get()).getTime());
            startDateGMT = new Timestamp(calendar.getTimeInMillis());
            endDateGMT = pgHistoryEndTime;
        } else {
            // Current mode resumes from the latest timestamp already stored for the virtual tag's
            // dimensions. When none is stored yet, it starts from the current time passed through
            // getKpiMinutes.
            final Timestamp lastAccumulatedDate = KPIStoreDAO.getExtremeMDOTimestamp(virtualTag.getKpiDimensions(), definition, ETCConstants.EXTREME_MAX_MODE);
            final boolean isFirstTime = null == lastAccumulatedDate;
            if (!isFirstTime) {
                calendar.setTimeInMillis(KPIDAO.getKpiMinutes(lastAccumulatedDate, VirtualTagEngine.vtKpiInterval.get()).getTime());
            } else {
                calendar.setTimeInMillis(KPIDAO.getKpiMinutes(endDateGMT, VirtualTagEngine.vtKpiInterval.get()).getTime());
            }
            startDateGMT = new Timestamp(calendar.getTimeInMillis());
        }
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag] Calculating date range: [" + startDateGMT.toString() + " , " + endDateGMT.toString() + "]");
        }
        Map<TagTimeKeyHolder, BigDecimal> tagMaps = new HashMap<TagTimeKeyHolder, BigDecimal>();
        // Only a start after the end returns early; an equal start and end still builds the tag
        // maps, but the step loop then runs no step.
        if (!startDateGMT.before(endDateGMT) && !startDateGMT.equals(endDateGMT)) {
            return retResultMap;
        }
        final long pft_butildStart = System.currentTimeMillis();
        // All source values for the whole range are loaded once, keyed by tag id and timestamp, so
        // the step loop below only does map lookups.
        tagMaps = buildTagMapsToBeCalculated(startDateGMT, endDateGMT, VirtualTagEngine.vtKpiInterval.get(), vtKpiUoM, VirtualTagEngine.calcuExpression.get(), user);
        final long pft_buildEnd = System.currentTimeMillis();
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[PFT] 1.1.1 buildTagMapsToBeCalculated from " + startDateGMT + " to " + endDateGMT + " use: " + (pft_buildEnd - pft_butildStart) + "ms");
        }
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag] Calculated tag map size: " + tagMaps.size());
        }
        Expression expr = null;
        // The same settings object goes to the expression loader and to evaluate.
        final NamedSet<NamedVariantData> settings = getNamedSetSettings();
        // The end is excluded: with a 60 minute interval from 10:00 to 13:00, steps fall at 10:00,
        // 11:00 and 12:00. The update reads the next time from calendar, which the body sets at
        // its end.
        for (Timestamp intervalTSGMT = new Timestamp(startDateGMT.getTime()); intervalTSGMT.before(endDateGMT); intervalTSGMT.setTime(calendar.getTimeInMillis())) {
            List<Tag> failedTagList = new ArrayList<Tag>();
            BigDecimal value = null;
            final NamedValues values = new NamedValues();
            int index = 0;
            // Tag ids are the quoted parts of the expression, i.e. the odd split segments
            for (final String tagId : VirtualTagEngine.calcuExpression.get().split("'")) {
                // The expression text is rebuilt for each step, with every quoted id replaced by a
                // TAG-prefixed variable name; for example '12'+'34' becomes TAG12+TAG34, with
                // variables TAG12 and TAG34.
                if (index % 2 == 1) {
                    resultExpression.append("TAG" + tagId);
                    // Segment index 1 maps to tag 0, index 3 to tag 1, and so on, matching the
                    // order in which getTagListFromCalcuExpression built the list.
                    Tag tag = VirtualTagEngine.tagList.get().get(index / 2);
                    // The key must match the one built in buildTagMapsToBeCalculated: the id text
                    // from the split and the step timestamp.
                    TagTimeKeyHolder keyHolder = new TagTimeKeyHolder(tagId, intervalTSGMT);
                    value = tagMaps.get(keyHolder);
                    try {
                        if (value != null) {
                            values.addVariable("TAG" + tagId, VariantData.createVariantDataByType(VariantDataTypes.DOUBLE, value.toString()));
                        } else {
                            // An absent key means the source had no entry at this timestamp; null
                            // source values were already turned into zero, so they are not counted
                            // here.
                            failedTagList.add(tag);
                        }
                    } catch (DataConversionException ex) {
                        throw new CronException(LocalizationManager.getErrorMessage("DATA_CONVERSION_ERROR"), ex);
                    }
                } else {
                    resultExpression.append(tagId);
                }
                ++index;
            }
            // Because the tag list holds one entry per quoted occurrence, any missing value takes
            // this branch. If nothing was found, values is empty; otherwise fewer tags failed than
            // the list holds. The step then produces no result.
            if (failedTagList.size() != 0 && (values.size() == 0L || failedTagList.size() != VirtualTagEngine.tagList.get().size())) {
                VirtualTagEngine.LOG.warn("[Virtual Tag] Miss data for tag: " + virtualTag.getNamespace() + " in KPI object: " + virtualTag.getKpiPath() + " at: " + intervalTSGMT.toString());
                // hasMissingData is a thread-local, set back to false at the start of each task.
                VirtualTagEngine.hasMissingData.set(true);
            } else {
                // The expression is parsed again for each step from the rebuilt buffer and
                // evaluated against this step's variables.
                expr = ExpressionLoader.load(resultExpression.toString(), ExpressionLoader.getCurrentParser(), 0, true, settings);
                final Float resultValue = expr.evaluate(values, settings).floatValue();
                // A NaN result aborts the whole calculation, not just this step, after logging the
                // expression and every variable's value.
                if (resultValue.isNaN()) {
                    Map<String, String> nameValueMap = new HashMap<String, String>();
                    for (String nameVal : values.getKeys()) {
                        nameValueMap.put(nameVal, values.lookup(nameVal).stringValue());
                    }
                    VirtualTagEngine.LOG.error("[Virtual Tag] Invalid calculation for expression[" + resultExpression.toString() + "], values:" + nameValueMap.toString());
                    throw new CronException("VT_CALCULATION_FAILED");
                }
                // A new Timestamp is stored because intervalTSGMT is updated in place on every
                // step; keying on it would leave every entry pointing at the same object.
                final Timestamp rsTimestamp = new Timestamp(intervalTSGMT.getTime());
                retResultMap.put(rsTimestamp, resultValue.floatValue());
            }
            calendar.setTimeInMillis(intervalTSGMT.getTime());
            // The loop advances by vtKpiInterval minutes, so an interval of "15" produces steps
            // at :00, :15, :30 and :45.
            calendar.add(Calendar.MINUTE, Integer.parseInt(VirtualTagEngine.vtKpiInterval.get()));
            // The buffer is emptied so that the next step rebuilds the expression from scratch
            // instead of appending to this one.
            resultExpression = resultExpression.delete(0, resultExpression.length());
            failedTagList.clear();
        }
        if (VirtualTagEngine.LOG.isDebugEnabled()) {
            VirtualTagEngine.LOG.debug("[Virtual Tag] Calculating Virtual Tag Complate: " + retResultMap.size() + " virtual tag records.");
        }
        return retResultMap;
    }

    /**
     * Loads each referenced tag's earliest stored timestamp; a tag with no stored data fails the
     * task with EMPTY_SOURCE_TAG_DATA.
     */
    private static Timestamp getStartDateInHistoryMode(Timestamp historyStartTime, User user) throws Exception {
        Timestamp newHistoryStartTime = new Timestamp(historyStartTime.getTime());
        for (int i = 0; i < VirtualTagEngine.tagList.get().size(); ++i) {
            RuntimeKPIDefinition tagKpiDefinition = KPIManager.loadDefinition(VirtualTagEngine.tagList.get().get(i).getKpiPath(), user);
            final Timestamp tagUnionTimestamp = KPIStoreDAO.getExtremeMDOTimestamp(VirtualTagEngine.tagList.get().get(i).getKpiDimensions(), tagKpiDefinition, ETCConstants.EXTREME_MIN_MODE);
            if (null == tagUnionTimestamp) {
                VirtualTagEngine.LOG.error("[Virtual Tag] No source data of tag: " + VirtualTagEngine.tagList.get().get(i).getNamespace());
                throw new CronException("EMPTY_SOURCE_TAG_DATA", VirtualTagEngine.tagList.get().get(i).getNamespace());
            }
            // Each tag is compared with the requested start, not with the value already chosen, so
            // when several tags start later, the last such tag in expression order sets the
            // result.
            if (tagUnionTimestamp.after(historyStartTime)) {
                newHistoryStartTime = tagUnionTimestamp;
            }
        }
        // Timestamp equality tells whether any tag moved the start.
        if (!historyStartTime.equals(newHistoryStartTime)) {
            VirtualTagEngine.LOG.warn("[Virtual Tag] history mode start time is earlier than tag source data start time, so set the start time as the minimum source tag(s)` start time: " + newHistoryStartTime.toString());
        }
        return newHistoryStartTime;
    }

    /**
     * Returns the current time when the requested end lies in the future, and a copy of the
     * requested end otherwise.
     */
    private static Timestamp getEndDateInHistoryMode(Timestamp historyEndTime) {
        Timestamp timeNow = new Timestamp(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
        Timestamp newHistoryEndTime = null;
        if (timeNow.before(historyEndTime)) {
            newHistoryEndTime = timeNow;
        } else {
            newHistoryEndTime = new Timestamp(historyEndTime.getTime());
            VirtualTagEngine.LOG.warn("[Virtual Tag] history mode end time is later than tag time now, so set the end time as time now: " + timeNow.toString());
        }
        return newHistoryEndTime;
    }

    /**
     * Returns the interval in minutes as a string. A fixed 60 is returned as soon as one
     * referenced tag's KPI is composite or lacks minute granularity, and the tags after it are
     * then not checked.
     */
    private static String getVirtualTagInterval(String vtKpiInterval, final String vtNamespace, final String vtKpiPath, final String calcuExpression, final User user) throws Exception {
        // With no configured interval the finer-than check below never fails, and the LCM
        // fallback at the end supplies the interval.
        final int vtInterval = (null == vtKpiInterval || vtKpiInterval.isEmpty()) ? Integer.MAX_VALUE : Integer.parseInt(vtKpiInterval);
        final int[] tagIntervals = new int[VirtualTagEngine.tagList.get().size()];
        for (int i = 0; i < VirtualTagEngine.tagList.get().size(); ++i) {
            RuntimeKPIDefinition tagKpiDefinition = KPIManager.loadDefinition(VirtualTagEngine.tagList.get().get(i).getKpiPath(), user);
            if (KPIConstants.COMPOSITE_KPI_MODE == tagKpiDefinition.getMode()) {
                VirtualTagEngine.LOG.warn("[Virtual Tag] set interval of virtual tag: " + vtNamespace + " as 60 minutes because the Souce Tag: " + VirtualTagEngine.tagList.get().get(i).getNamespace() + " links to a composite KPI: " + tagKpiDefinition.getFullPath());
                return "60";
            }
            if (!tagKpiDefinition.isQuarterAndMinutesGranularity()) {
                VirtualTagEngine.LOG.warn("[Virtual Tag] set interval of virtual tag: " + vtNamespace + " as 60 minutes because the Souce Tag: " + VirtualTagEngine.tagList.get().get(i).getNamespace() + " links to KPI: " + tagKpiDefinition.getFullPath() + " whitch is not support " + "Minutes" + " granularity");
                return "60";
            }
            // Tag intervals must be integer strings, or Integer.parseInt throws.
            tagIntervals[i] = Integer.parseInt(tagKpiDefinition.getEquidistantDataCollectionInterval());
            // A configured interval finer than a source tag's interval is rejected: 15 minutes
            // against a tag collected every 60 minutes fails, while 60 against 15 passes.
            if (vtInterval < tagIntervals[i]) {
                VirtualTagEngine.LOG.error("[Virtual Tag] KPI interval of virtual tag: " + vtNamespace + " in KPI object: " + vtKpiPath + " is lower than KPI intervals of calculated tag: " + VirtualTagEngine.tagList.get().get(i));
                throw new Exception(LocalizationManager.getErrorMessage("VIRTUAL_TAG_INVALID_INTERVAL", new String[]{vtNamespace, vtKpiPath}));
            }
        }
        if (null == vtKpiInterval || vtKpiInterval.isEmpty()) {
            vtKpiInterval = String.valueOf(ETCCategoryUtils.lcmofarray(tagIntervals, 0, tagIntervals.length));
        }
        return vtKpiInterval;
    }

    /**
     * Loads the Tag for every quoted id, one entry per occurrence, so a tag used twice appears
     * twice. A quoted segment that is not a long number makes Long.parseLong throw.
     */
    private static List<Tag> getTagListFromCalcuExpression(final String calcuExpression) throws Exception {
        final List<Tag> tagList = new ArrayList<Tag>();
        int index = 0;
        for (final String tagId : calcuExpression.split("'")) {
            if (index % 2 == 1) {
                final Tag tag = ETCLiveDAO.getTagDetails(Long.parseLong(tagId), false);
                tagList.add(tag);
            }
            ++index;
        }
        return tagList;
    }

    /**
     * Loads each referenced tag's values over the range at the virtual tag's interval, converts
     * them to the virtual tag's unit of measure and keys them by tag id and timestamp. A null or
     * empty expression gives an empty map.
     */
    private static Map<TagTimeKeyHolder, BigDecimal> buildTagMapsToBeCalculated(final Timestamp startDate, final Timestamp endDate, final String vtKpiInterval, final String vtKpiUoM, final String calExpression, final User user) throws Exception {
        final Map<TagTimeKeyHolder, BigDecimal> retTagMap = new HashMap<TagTimeKeyHolder, BigDecimal>();
        Map<Timestamp, BigDecimal> tempResultMap = new HashMap<Timestamp, BigDecimal>();
        if (null != calExpression && !"".equals(calExpression)) {
            final String[] splitedStrings = calExpression.split("'");
            int index = 0;
            for (final String tagId : splitedStrings) {
                if (index % 2 == 1) {
                    final Tag tag = ETCLiveDAO.getTagDetails(Long.parseLong(tagId), false);
                    final String tagKpiPath = tag.getKpiPath();
                    RuntimeKPIDefinition tagKpiDefinition = KPIManager.loadDefinition(tagKpiPath, user);
                    // The multiple converts from the source KPI's unit to the virtual tag's unit.
                    final double uomConversionMultiple = PICAnalysisUtil.getUomConversionMultiple(tagKpiDefinition.getUnitOfMeasue(), vtKpiUoM, tagKpiPath);
                    // Going through String.valueOf keeps the decimal form of the double: 0.001
                    // becomes exactly 0.001, whereas new BigDecimal(0.001) would carry the full
                    // binary expansion.
                    final BigDecimal multiplicandUoM = new BigDecimal(String.valueOf(uomConversionMultiple));
                    if (VirtualTagEngine.LOG.isDebugEnabled()) {
                        VirtualTagEngine.LOG.debug("[Virtual Tag] Calculating Virtual Tag Unit of Measure: from " + tagKpiDefinition.getUnitOfMeasue() + " to " + vtKpiUoM);
                    }
                    // Values are requested for the same range, and with the same interval string,
                    // that the step loop in executeCalculation uses.
                    tempResultMap = KPIStoreDAO.getTagValueMap(startDate, endDate, vtKpiInterval, tag.getKpiDimensions(), tagKpiDefinition);
                    for (final Map.Entry<Timestamp, BigDecimal> entry : tempResultMap.entrySet()) {
                        final TagTimeKeyHolder keyHolder = new TagTimeKeyHolder(tagId, entry.getKey());
                        BigDecimal resultVal;
                        // A null source value counts as zero, so that timestamp yields a result
                        // rather than missing data.
                        if (null == entry.getValue()) {
                            resultVal = new BigDecimal(0);
                        } else {
                            resultVal = entry.getValue();
                        }
                        // A tag id quoted more than once overwrites its own entries with the same
                        // converted values.
                        retTagMap.put(keyHolder, resultVal.multiply(multiplicandUoM));
                    }
                }
                ++index;
            }
        }
        return retTagMap;
    }

    /**
     * Built fresh for every calculation and passed to both ExpressionLoader.load and
     * Expression.evaluate.
     */
    private static NamedSet<NamedVariantData> getNamedSetSettings() {
        final NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
        settings.add(new NamedVariantData("ForceSingleXPathResult", true));
        settings.add(new NamedVariantData("ForceXPathResultAsNode", false));
        settings.add(new NamedVariantData("ForceXPathErrorsToEmpty", false));
        settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes", false));
        settings.add(new NamedVariantData("LegacyMode", false));
        return settings;
    }
}
