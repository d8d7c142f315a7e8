package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.sqlj.TimePeriodDAO;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.AttributeFilter;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.dao.reader.ObjectReader;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for managing all time periods within the system.  It allows others to retreive a time
 * period by name as well as alloing the addition and deletion of time periods via the system.
 * <p/>
 * The set of Time Periods known by the system can be added to, but the system time periods may not be deleted or
 * modified.
 */
public class TimePeriodManager {

    /**
     * Static logger object.
     */
    private static final Logger LOG = new Logger(TimePeriodManager.class);

    /**
     * Builtin time periods: previous shift, current shift, current value, etc.
     */
    protected static TimePeriod PREVIOUS_SHIFT = new PreviousShift();
    protected static TimePeriod CURRENT_SHIFT = new CurrentShift();
    protected static TimePeriod CURRENT_VALUE = new CurrentValue();

    /**
     * List of system time periods, not storable.  This is the list of names and types of system time periods that can be resolved
     * automatically.
     */
    private static final Map<String, TimePeriod> BUILT_IN_TIME_PERIODS = new HashMap<String, TimePeriod>();

    static {
        // Keys are lower-cased with Locale.ENGLISH so that lookups are case-insensitive and do not
        // depend on the default locale; every lookup must lower-case the same way.
        BUILT_IN_TIME_PERIODS.put(CURRENT_SHIFT.getName().toLowerCase(Locale.ENGLISH), CURRENT_SHIFT);
        BUILT_IN_TIME_PERIODS.put(PREVIOUS_SHIFT.getName().toLowerCase(Locale.ENGLISH), PREVIOUS_SHIFT);
        BUILT_IN_TIME_PERIODS.put(CURRENT_VALUE.getName().toLowerCase(Locale.ENGLISH), CURRENT_VALUE);

        // One reused variable registers each remaining built-in period under its lower-cased name;
        // a later period with the same name would replace an earlier one.
        TimePeriod p = new CurrentMonth();
        BUILT_IN_TIME_PERIODS.put(p.getName().toLowerCase(Locale.ENGLISH), p);

        p = new CurrentYear();
        BUILT_IN_TIME_PERIODS.put(p.getName().toLowerCase(Locale.ENGLISH), p);

        p = new PreviousMonth();
        BUILT_IN_TIME_PERIODS.put(p.getName().toLowerCase(Locale.ENGLISH), p);

        p = new PreviousYear();
        BUILT_IN_TIME_PERIODS.put(p.getName().toLowerCase(Locale.ENGLISH), p);
    }

    /**
     * Tells whether the specified name refers to a system time period.
     *
     * @param name system time period name to check
     * @return TRUE if the specified name is a system time period
     */
    public static boolean isSystemTimePeriod(String name) {
        if (name == null) {
            return false;
        } else {
            // Null is answered as "not a system period" rather than throwing, so callers can pass
            // unchecked names.
            return BUILT_IN_TIME_PERIODS.containsKey(name.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Retreive the specified system time period by name.  If the name does not correspond to a system time period, then
     * a null is returned.
     *
     * @param name system time period name to lookup
     * @return system time period by name, or null if not found.
     */
    public static TimePeriod getSystemTimePeriod(String name) {
        if (name == null) {
            return null;
        } else {
            // Returns null both for a null name and for a name that is not built in.
            return BUILT_IN_TIME_PERIODS.get(name.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Get a specific time period by name.  A time period may be temporal specific point in time, estrange or a
     * repetitive event.  If the name refers to a system time period, then the system time period is returned.
     *
     * @param name title of time period to retrieve
     * @return time periodi with specified name, or null if not found.
     * @throws java.sql.SQLException if unable to lookup time period with specified name
     */
    public static TimePeriod get(String name) throws SQLException {

        if (name == null) {
            return null;
        }

        // Built-in periods take priority, so a stored period whose name matches a built-in one, in
        // any case, is never returned here.
        TimePeriod timePeriod = getSystemTimePeriod(name);

        if (timePeriod == null) {
            // Only names that are not built in reach the database.
            timePeriod = TimePeriodDAO.select(name);
        }

        return timePeriod;
    }

    /**
     * Add the specified time period.  The time period is now available in all aspects of the system.
     *
     * @param tp       time period object to add
     * @param username name of the user to set the create and edit time information too
     * @throws java.sql.SQLException if unable to add time period
     */
    public static void add(TimePeriod tp, String username) throws SQLException {
        // A null period is ignored without error. There is no check against built-in names here,
        // unlike update and delete.
        if (tp == null) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Adding new time period " + tp);
        }

        TimePeriodDAO.insert(tp, username);
    }

    /**
     * Update the specified time period.  It is assumed that all details about the time period are present and correct.
     * A time period with the same name as the object specifed must already exist.
     *
     * @param tp       time period object to update
     * @param username name of the user to set the edit information too
     * @throws java.sql.SQLException if unable to update time period
     */
    public static void update(TimePeriod tp, String username) throws SQLException {
        if (tp == null) {
            return;
        }

        // Built-in periods are read-only; the comparison ignores case because isSystemTimePeriod
        // lower-cases the name.
        if (isSystemTimePeriod(tp.getName())) {
            throw new SQLException("Unable to update system time period " + tp.getName());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating time period " + tp);
        }

        TimePeriodDAO.update(tp, username);
    }

    /**
     * Delete the specified time period.  As long as the time period exists, the time period will be removed from the
     * database and no longer available to the system.  Use of this option has no effect when attempting to delete a
     * system time period.
     *
     * @param name title of time period to delete from the system
     * @throws java.sql.SQLException if unable to delete time period
     */
    public static void delete(String name) throws SQLException {
        if (name == null) {
            return;
        }

        // Upper-casing first has no effect on the result, because isSystemTimePeriod lower-cases
        // again. Deleting a built-in name is only logged, never thrown.
        if (isSystemTimePeriod(name.toUpperCase(Locale.ENGLISH))) {
            LOG.warn("Unable to delete system time period " + name);
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting time period " + name);
        }

        TimePeriodDAO.delete(name);
    }

    /**
     * Get a list of all known and available time periods in the system.
     *
     * @return List of all available time periods known by the system
     * @throws java.sql.SQLException if unable to retrieve the list of available time periods
     */
    public static List<TimePeriod> list() throws SQLException {
        // The list returned by the DAO is changed in place, with built-in periods added after the
        // stored ones, in HashMap order.
        List<TimePeriod> list = TimePeriodDAO.select();

        list.addAll(BUILT_IN_TIME_PERIODS.values());

        return list;
    }

    public static ObjectList<TimePeriod> getTimePeriods(ObjectQuery<TimePeriod> objQuery) throws DAOException {
        ObjectReader<TimePeriod> reader = new DatabaseObjectReader<TimePeriod>();
        ObjectList<TimePeriod> objList = reader.getObjects(objQuery);


        List<TimePeriod> list = objList.getObjects();
        boolean isFiltered = false;
        // Counts as filtered if any attribute filter holds at least one condition; an empty filter
        // list counts as unfiltered.
        for(AttributeFilter filter: objQuery.getAttributeFilters()) {
            isFiltered = isFiltered || filter.getFilters().size() > 0;
        }

        // System time periods are only appended when no filter is active
        if(isFiltered) {
            // With a filter active the total is left as the reader reported it, with no built-in
            // periods added.
            objList.setTotalObjectNumber(objList.getTotalObjectNumber());
        }
        else {
            // Without filters the built-in periods are added to the page and to the total. For
            // example, 10 stored periods plus 7 built-ins gives a total of 17.
            list.addAll(BUILT_IN_TIME_PERIODS.values());
            objList.setTotalObjectNumber(objList.getTotalObjectNumber() + BUILT_IN_TIME_PERIODS.size());
        }

        return objList;
    }

    /**
     * Builds periods from a TimePeriods/TimePeriod document. An attribute that is missing comes
     * back from getAttribute as an empty string, not null.
     */
    public static TimePeriod[] fromXML(Document doc) throws Exception {
        List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();

        XPathEvaluator eval = new XPathEvaluator(doc);
        NodeList list = eval.selectList("/TimePeriods/TimePeriod");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);

            // The attribute names match those written by toXML, so the two methods round-trip.
            TimePeriod tp = new TimePeriod(element.getAttribute("dn"));

            tp.setDescription(element.getAttribute("d"));

            tp.setDay(element.getAttribute("Day"));
            tp.setStartTimeString(element.getAttribute("StartTime"));
            tp.setDuration(element.getAttribute("Duration"));
            tp.setDurationUnit(element.getAttribute("DurationUnits"));

            tp.setStartDate(element.getAttribute("StartDate"));
            tp.setEndDate(element.getAttribute("EndDate"));

            tp.setFormat(element.getAttribute("Format"));

            timePeriods.add(tp);
        }

        return timePeriods.toArray(new TimePeriod[0]);
    }


    public static Document toXML(List<TimePeriod> timePeriods) throws Exception {
        Document doc = XMLUtil.createDocument();

        Element rootElement = doc.createElement("TimePeriods");
        // The root element records the XML format version.
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);

        for (TimePeriod timePeriod : timePeriods) {
            Element element = doc.createElement("TimePeriod");
            element.setAttribute("dn", timePeriod.getName());
            element.setAttribute("d", timePeriod.getDescription());

            element.setAttribute("Day", timePeriod.getDay());
            element.setAttribute("StartTime", timePeriod.getStartTimeString());
            element.setAttribute("Duration", timePeriod.getDuration());
            element.setAttribute("DurationUnits", timePeriod.getDurationUnit());

            element.setAttribute("StartDate", timePeriod.getStartDate());
            element.setAttribute("EndDate", timePeriod.getEndDate());

            element.setAttribute("Format", timePeriod.getFormat());

            rootElement.appendChild(element);
        }

        return doc;
    }


    /**
     * Returns a new list each time, so callers may change it without affecting the registry.
     */
    public static List<TimePeriod> getSystemTimePeriod() {
      List<TimePeriod>  list = new ArrayList<TimePeriod>();
      list.addAll(BUILT_IN_TIME_PERIODS.values());
      return list;
    }
}
