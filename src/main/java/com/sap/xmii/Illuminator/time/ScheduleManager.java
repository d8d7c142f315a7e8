package com.sap.xmii.Illuminator.time;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.sqlj.ScheduleDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles management of schedules.
 */
public class ScheduleManager
{
    /**
     * No log category is given here, unlike Schedule.
     */
    private static final Logger LOG = new Logger(ScheduleManager.class);

    private ScheduleManager() {
    }

    /**
     * Adds given <tt>schedule</tt> to the set of existing schedule.
     *
     * @param schedule The object to add.
     * @param username The user who creates the schedule.
     */
    public static void add(Schedule schedule, String username) throws SQLException {
        // do nothing for null objects
        if (schedule == null) {
            // A null schedule is ignored silently and nothing is inserted.
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Adding new schedule " + schedule);
        }
        ScheduleDAO.insert(schedule, username);
    }

    /**
     * Updates an existing schedule in the set of schedule.
     *
     * @param schedule The object to update.
     * @param username The user who updates the schedule.
     */
    public static void update(Schedule schedule, String username) throws SQLException {
        if (schedule == null) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Updating schedule " + schedule);
        }
        ScheduleDAO.update(schedule, username);
    }

    /**
     * Deletes an existing schedule in the set of schedule.
     *
     * @param name The user-defined name of the Schedule to delete.
     */
    public static void delete(String name) throws SQLException {
        // A null name is a no-op rather than a delete.
        if (name == null) {
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Deleting schedule " + name);
        }
        ScheduleDAO.delete(name);
    }

    /**
     * Returns a schedule with given <tt>name</tt>.
     */
    public static Schedule get(String name) throws SQLException {
        return ScheduleDAO.select(name);
    }

    /**
     * Returns a list with all schedules.
     */
    public static Schedule[] list() throws SQLException {
        // The cast is redundant because toArray(new Schedule[0]) already returns Schedule[].
        return (Schedule[]) ScheduleDAO.select().toArray(new Schedule[0]);
    }

    /**
     * Creates list of Schedule's from the content of the document, and returns it.
     */
    public static Schedule[] fromXML(Document doc) throws Exception
    {
        List schedules = new ArrayList();
        XPathEvaluator eval = new XPathEvaluator(doc);
        // Only Schedule elements directly under a Schedules root are read.
        NodeList list = eval.selectList("/Schedules/Schedule");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            // A missing attribute comes back from getAttribute as "", so a missing TimePeriods
            // gives a schedule with one empty period name.
            Schedule schedule = new Schedule(
                element.getAttribute("dn"),  // name
                element.getAttribute("d"),   // description
                element.getAttribute("TimePeriods")
            );
            schedules.add(schedule);
        }
        return (Schedule[]) schedules.toArray(new Schedule[0]);
    }

    /**
     * Creates an XML document from given list of schedules, and returns the generated document.
     */
    public static Document toXML(Schedule[] schedules) throws Exception
    {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("Schedules");
        // The version is written to the root, but fromXML does not read it back.
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);
        for (int i = 0; i < schedules.length; i++) {
            Element element = doc.createElement("Schedule");
            element.setAttribute("dn", schedules[i].getName());
            element.setAttribute("d", schedules[i].getDescription());
            // Joined with commas to match the split in the Schedule string constructor, so period
            // names must not contain commas.
            element.setAttribute("TimePeriods", StringUtil.expandList(schedules[i].getTimePeriodNames(), ","));
            rootElement.appendChild(element);
        }
        return doc;
    }
}
