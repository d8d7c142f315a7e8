/*
 * Static helpers for applet UI code. They measure text, turn a URL builder's result tables into
 * DescribedItem lists, and nest such items into a group tree by their descriptions. They also
 * build strokes from the line style codes, map alignment and font style codes to short labels, and
 * format dates for debugging. convertToDouble reads VariantData as a double with a fixed fallback,
 * and the run methods hand Runnables to the Swing event thread or to an Executor.
 */
package com.sap.xmii.applet.util;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.chart.areas.DottedStroke;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Stroke;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class AppletUIUtilities {

    /**
     * Alignment codes. getHorizontalAlignmentString and getVerticalAlignmentString map each of
     * them to a label and any other value to an empty string.
     */
    public static final int HORIZONTAL_ALIGNMENT_LEFT = 0;
    public static final int HORIZONTAL_ALIGNMENT_CENTER = 1;
    public static final int HORIZONTAL_ALIGNMENT_RIGHT = 2;

    public static final int VERTICAL_ALIGNMENT_AUTO = 0;
    public static final int VERTICAL_ALIGNMENT_UP = 1;
    public static final int VERTICAL_ALIGNMENT_DOWN = 2;

    /**
     * Line style codes read by getLineStyle; any other value falls back to a solid stroke.
     */
    public static final int SOLID_LINE_STYLE = 0;
    public static final int DASHED_LINE_STYLE = 1;
    public static final int DOTTED_LINE_STYLE = 2;

    public AppletUIUtilities() {}

    /**
     * method to get the width of the string in pixels with the specified font
     * 
     * @param str
     *            the string which is requested for width determining
     * @param f
     *            the font to use for width determinig
     * @return the width of the string in pixels with the specified font
     */
    public static int getStringWidth(Font f, final String str) {
		// Every width measured here uses ChartConstants.RENDER_CONTEXT rather than a component's
		// own graphics.
		return GUIUtilities.getStringWidth(f, ChartConstants.RENDER_CONTEXT, str);
	}

    /**
     * helper method to load a list of described items from the results of the
     * given url builder
     * 
     * @param urlbuilder
     *            the url builder delivering the results
     * @return a list of described items, one per result row
     */
    public static final List<DescribedItem> getDescribedItemList(
            UrlBuilder urlbuilder) {

        // Items are collected as they are read. If any step throws, the exception is logged and
        // the rows read so far are still returned, so the caller gets a partial or empty list
        // instead of an error.
        List<DescribedItem> periods = new ArrayList<DescribedItem>();
        try {

            ResultModel results = urlbuilder.getResults();

            // Rows from every table in the result go into the same list, in table order and then
            // row order.
            while (results.nextTable()) {
                Table table = results.getTable();

                while (table.nextRow()) {
                    DescribedItem item = new DescribedItem();

                    ArrayList<VariantData> row = table.getRowData();

                    int n = row.size();
                    // Column 0 becomes both the name and the value, column 1 the description, and
                    // further columns are ignored. A one-column row leaves the description unset,
                    // and an empty row yields an item with nothing set.
                    for (int i = 0; i < n; i++) {
                        switch (i) {
                        case 0:
                            String val = row.get(i).stringValue();
                            item.setName(val);
                            item.setValue(val);
                            break;
                        case 1:
                            item.setDescription(row.get(i).stringValue());
                            break;
                        }
                    }

                    periods.add(item);
                }
            }

        } catch (Exception e) {
            ConsoleLogger.error(e);
        }

        return periods;
    }

    private static DefaultMutableTreeNode findGroupNode(
            DefaultMutableTreeNode parentNode, String targetNodeName) {
        if (parentNode == null) {
            return null;
        }

        if (parentNode.getUserObject().equals(targetNodeName)) {
            return parentNode;
        }

        // traverse children
        DefaultMutableTreeNode targetNode = null;
        @SuppressWarnings("rawtypes")
        Enumeration e = parentNode.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) e
                    .nextElement();
            targetNode = findGroupNode(childNode, targetNodeName);
            if (targetNode != null) {
                break;
            }
        }

        return targetNode;
    }

    /**
     * Returns the first node whose user object equals the name, in a depth-first walk that checks
     * each node before its children and visits children from last to first. With two groups named
     * "A" under the root, the later-added one is found. A null start or no match gives null.
     */
    private static DefaultMutableTreeNode findLastGroupNode(
            DefaultMutableTreeNode parentNode, String targetNodeName) {
        if (parentNode == null) {
            return null;
        }

        if (parentNode.getUserObject().equals(targetNodeName)) {
            return parentNode;
        }

        // traverse children in reverse order
        DefaultMutableTreeNode targetNode = null;

        int childCount = parentNode.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode
                    .getChildAt(i);
            targetNode = findLastGroupNode(childNode, targetNodeName);
            if (targetNode != null) {
                break;
            }
        }

        return targetNode;
    }

    /**
     * helper function to create a TreeModel with one root node and some
     * subgroups. Described items are added below the group named by their
     * description, all other items directly below the root node.
     * 
     * @param groupList
     *            the items to put into the tree
     * @return TreeModel describing the groups, or null if the list is null
     */
    public static TreeModel populateGroupTree(Object[] groupList) {

        // A null array is logged and gives null, not an empty tree.
        if (groupList == null) {
            ConsoleLogger.warn("Group List Was Null");

            return null;
        }

        // The root's user object is an empty string, and the parent lookup runs only for a
        // non-empty description, so the root is never matched as a named parent.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("");
        rootNode.removeAllChildren();

        String groupName = "";
        String parentGroup = "";

        int nQueryCols = groupList.length;
        for (int i = 0; i < nQueryCols; i++) {

            Object obj = groupList[i];
            groupName = "";
            parentGroup = "";

            // A DescribedItem gives its name as the node label and its description as the parent
            // group's name. Any other object is labelled by toString() and placed under the root,
            // so elements must be non-null.
            if (obj instanceof DescribedItem) {
                DescribedItem item = (DescribedItem) obj;

                groupName = item.getName();

                parentGroup = item.getDescription();
            } else {
                groupName = obj.toString();
            }

            // A null, empty or "---" description (any case) puts the item at top level. Otherwise
            // the parent must already be in the tree, so order matters: for [A, B described A, C
            // described B] the result is root > A > B > C, while listing C before B logs an error
            // and drops C.
            if (parentGroup != null && parentGroup.length() > 0
                    && !parentGroup.equalsIgnoreCase("---")) {
                // The reverse search means that when a group name occurs more than once, the item
                // attaches under the later-added group of that name.
                DefaultMutableTreeNode parentNode = findLastGroupNode(rootNode,
                        parentGroup);
                if (parentNode == null) {
                    ConsoleLogger.error("Could Not Find ParentNode for "
                            + parentGroup);
                } else {
                    parentNode.add(new DefaultMutableTreeNode(groupName));
                }
            } else {
                rootNode.add(new DefaultMutableTreeNode(groupName));
            }
        }

        return new DefaultTreeModel(rootNode);
    }

    /**
     * Dash pattern for DASHED_LINE_STYLE: 4 units drawn, then 4 units skipped, starting at the
     * start of the pattern.
     */
    private static final float dash[] = { 4.0f, 4.0f };
    private static final float dash_phase = 0.0f;

    /**
     * Defaults that the two-argument getLineStyle passes on: miter joins with limit 10 and butt
     * caps.
     */
    private static float miterLimit = 10.0f;
    private static int joinType = BasicStroke.JOIN_MITER;
    private static int capType = BasicStroke.CAP_BUTT;

    public static Stroke getLineStyle(int lineStyle, float lineThickness) {
        return getLineStyle(lineStyle, lineThickness, capType, joinType,
                miterLimit);
    }

    public static Stroke getLineStyle(int lineStyle, float lineThickness,
            int capType, int joinType, float miterLimit) {
        // A negative thickness is replaced by 1; zero is kept as given.
        if (lineThickness < 0) {
            lineThickness = 1;
        }
        Stroke lineStroke = null;
        switch (lineStyle) {
        case SOLID_LINE_STYLE:
            lineStroke = new BasicStroke(lineThickness, capType, joinType,
                    miterLimit);
            break;
        case DASHED_LINE_STYLE:
            lineStroke = new BasicStroke(lineThickness, capType, joinType,
                    miterLimit, dash, dash_phase);
            break;
        case DOTTED_LINE_STYLE:

            // The dotted stroke is built from the thickness alone; the cap, join and miter limit
            // are not passed to it.
            lineStroke = new DottedStroke(lineThickness);
            break;
        default:
            lineStroke = new BasicStroke(lineThickness, capType, joinType,
                    miterLimit);
            break;
        }

        return lineStroke;
    }

    public static String getHorizontalAlignmentString(int val) {
        switch (val) {
        case HORIZONTAL_ALIGNMENT_LEFT:
            return "L";

        case HORIZONTAL_ALIGNMENT_CENTER:
            return "C";

        case HORIZONTAL_ALIGNMENT_RIGHT:
            return "R";

        default:
            return "";
        }
    }

    public static String getVerticalAlignmentString(int val) {
        switch (val) {
        case VERTICAL_ALIGNMENT_AUTO:
            return "Auto";

        case VERTICAL_ALIGNMENT_UP:
            return "U";

        case VERTICAL_ALIGNMENT_DOWN:
            return "D";

        default:
            return "";
        }
    }

    /**
     * Only exact single style values match, so Font.BOLD | Font.ITALIC returns an empty string.
     */
    public static String getFontStyleString(int val) {
        if (val == Font.PLAIN) {
            return "Plain";
        } else if (val == Font.BOLD) {
            return "Bold";
        } else if (val == Font.ITALIC) {
            return "Italic";
        } else {
            return "";
        }
    }

    /**
     * Same as the two-argument form with the zone fixed to UTC.
     */
    public static String debugDate(long date) {
        return debugDate(date, "UTC");
    }

    /**
     * Formats with a short date part and a full time part in the US locale. An unrecognised zone
     * ID makes TimeZone.getTimeZone fall back to GMT rather than fail.
     */
    public static String debugDate(long date, String stz) {
        Date d = new Date(date);
        Locale locale = Locale.US;
        DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.FULL, locale);
        TimeZone tz = TimeZone.getTimeZone(stz);
        sdf.setTimeZone(tz);
        return sdf.format(d);
    }

    /**
     * Returns the numeric value of data, or Double.MIN_VALUE (the smallest positive double, not a
     * negative number) when data is null, has NULL type, is NaN or cannot be converted. Conversion
     * failures are logged at debug level, and only when a logger is given.
     */
    public static double convertToDouble(VariantData data, ILogger logger) {

        if (data == null || data.isNull())
            return Double.MIN_VALUE;

        if (data.getType() == VariantDataTypes.NULL) {
            if (logger != null) {
                logger.debug("null value found, returning min value");
            }

            return Double.MIN_VALUE;
        }

        // Calendar values are read through longValue and widened to double, instead of going
        // through doubleValue.
        if (data.getType() == VariantDataTypes.CALENDAR) {
            try {
                Long val = data.longValue();
                if (val == null)
                    return Double.MIN_VALUE;

                return val.longValue();
            } catch (DataConversionException dce) {
                if (logger != null) {
                    logger.debug("Could Not Convert Value To Calendar: " + data);
                }

                return Double.MIN_VALUE;
            } catch (NullPointerException e) {
                if (logger != null) {
                    logger.debug("Could Not Convert Value To Calendar: " + data);
                }

                return Double.MIN_VALUE;
            }
        }

        try {
            Double val = data.doubleValue();
            // NaN is reported the same way as a missing value.
            if (val == null || val.isNaN())
                return Double.MIN_VALUE;

            return val.doubleValue();
        } catch (DataConversionException dce) {
            if (logger != null) {
                logger.debug("Could Not Convert Value To Double: " + data);
            }

            return Double.MIN_VALUE;
        } catch (NullPointerException e) {
            if (logger != null) {
                logger.debug("Could Not Convert Value To Double: " + data);
            }

            return Double.MIN_VALUE;
        }

    }

    /**
     * On the event thread the runnable runs directly, because SwingUtilities.invokeAndWait throws
     * an Error when called from that thread. From any other thread the call blocks until the event
     * thread has run it, and an exception from the runnable arrives wrapped in
     * InvocationTargetException.
     */
    public static void runAndWait(Runnable runner) throws Exception {
        if (runner == null)
            throw new Exception("No runnable object found");

        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeAndWait(runner);
        }
    }

    /**
     * Queues the runnable on the event thread and returns at once, even when called from the event
     * thread itself.
     */
    public static void runLater(Runnable runner) throws Exception {
        if (runner == null)
            throw new Exception("No runnable object found");

        SwingUtilities.invokeLater(runner);
    }

    /**
     * Both arguments are checked before anything is submitted, so a null one throws a plain
     * Exception and nothing runs. The runnable then runs on whatever thread the executor chooses.
     */
    public static void runAsync(Executor threadPool, Runnable runner)
            throws Exception {
        if (runner == null)
            throw new Exception("No runnable object found");
        if (threadPool == null)
            throw new Exception("No thread pool found");

        threadPool.execute(runner);
    }
}
