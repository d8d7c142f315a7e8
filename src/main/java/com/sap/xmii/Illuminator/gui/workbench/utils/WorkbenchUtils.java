package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.BatchFilesPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.FocusUtils;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.AssignList;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IInvoke;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.IStepProcessor;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the Workbench and, for the string, path and XML members, by the server:
 * list and table values flattened to the comma separated strings that templates store, path
 * forms (plain, db://, web://, runtime and server URLs), file classes and icons, the "loading"
 * placeholders, focus set-up and a few catalog checks made before saving or moving files.
 * Static fields hold no Workbench state, so the class loads on the server as well.
 */
public class WorkbenchUtils {

    /** Separator of the list values that templates store. */
    private static final String LIST_SEPARATOR = ",";

    /** Row and field separators of a flattened table (see WorkbenchTableModel.setStringValueToTable). */
    private static final String TABLE_ROW_SEPARATOR = "_";
    private static final String TABLE_FIELD_SEPARATOR = ",";

    private static final String WEB_PREFIX = "web://";
    private static final String DB_PREFIX = "db://";
    private static final String SERVER_PREFIX = "server://";
    private static final String CONTENT_URL_PATH = "/XMII/CM/";

    /** Text shown in lists, trees and boxes while their content is fetched. */
    public static final String LOADING_CONSTANT = "Loading...";

    public static final Object[] emptyList = new Object[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Object[] loadingList = new Object[] { LOADING_CONSTANT };

    public static final ListModel LOADING_LIST_MODEL = new WorkbenchListModel(loadingList);
    public static final DefaultTreeModel LOADING_TREE_MODEL = new DefaultTreeModel(new DefaultMutableTreeNode(LOADING_CONSTANT));
    public static final DefaultComboBoxModel LOADING_COMBO_MODEL = new DefaultComboBoxModel(loadingList);

    /** Placeholder shown where no editor or panel is open. */
    public static final JPanel emptyPanel = new JPanel();

    public static final Dimension mediumSize = new Dimension(150, 70);
    public static final Dimension largeSize = new Dimension(200, 125);

    /** Query template types, in the order the "New" menus list them. */
    public static final String[] QUERY_DOCTYPE_LIST = new String[] { "AggregateQuery", "AlarmQuery", "CatalogQuery",
            "KPIQuery", "MDOQuery", "OLAPQuery", "PCoQuery", "SQLQuery", "TagQuery", "XacuteQuery", "XMLQuery" };

    /** Display template types, in the order the "New" menus list them. */
    public static final String[] DISPLAY_DOCTYPE_LIST = new String[] { "iBrowser", "iCalendar", "iChart", "iCommand",
            "iGrid", "iSPCChart", "iTicker", "i5Chart", "i5Grid", "i5SPCChart" };

    /** Web content types the "New" menu creates (see NewAction.createFileInfoObject). */
    public static final String[] USER_CONTENT_DOCTYPE_LIST = new String[] { "HTML", "IRPT", "JSP", "Blank" };

    /** Key of the client property that marks a component unfocusAll took the focus from. */
    private static final String UNFOCUSED_PROPERTY = "WorkbenchUtils.unfocused";

    /** The parameter tag last dragged from an applet, hyperlink, report or graphic panel. */
    private static String selectedParameter = null;

    private WorkbenchUtils() {
    }

    // ---------------------------------------------------------------- strings and lists

    /**
     * The string an object is stored as: a DescribedItem gives its value, an array its entries
     * joined with commas, null gives "", any other object its toString.
     */
    public static String getStringForObject(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Object[]) {
            return arrayToString((Object[]) obj);
        }
        if (obj instanceof DescribedItem) {
            String value = ((DescribedItem) obj).getValue();
            return value == null ? "" : value;
        }
        return String.valueOf(obj);
    }

    /**
     * Splits a comma separated value; null or "" give an empty array. Entries are not trimmed and
     * empty entries are kept.
     */
    public static String[] stringToArray(String value) {
        return stringToArray(value, LIST_SEPARATOR);
    }

    /**
     * Splits a value at each occurrence of the separator; null or "" give an empty array.
     */
    public static String[] stringToArray(String value, String separator) {
        if (value == null || value.length() == 0) {
            return new String[0];
        }
        return value.split(Pattern.quote(separator), -1);
    }

    public static ArrayList<String> stringToArrayList(String value, String separator) {
        String[] values = stringToArray(value, separator);
        ArrayList<String> list = new ArrayList<String>(values.length);
        for (int i = 0; i < values.length; i++) {
            list.add(values[i]);
        }
        return list;
    }

    /**
     * Joins the string forms of the entries with commas; null gives "".
     */
    public static String arrayToString(Object[] values) {
        if (values == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(LIST_SEPARATOR);
            }
            buf.append(getStringForObject(values[i]));
        }
        return buf.toString();
    }

    /**
     * Joins the entries with commas after converting each one to the given path form (see
     * convertPath), as paths dropped from the file browser are.
     */
    public static String arrayToString(Object[] values, String pathType) throws Exception {
        if (values == null) {
            return "";
        }
        Object[] converted = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = convertPath(pathType, getStringForObject(values[i]));
        }
        return arrayToString(converted);
    }

    public static String listToString(Collection values) {
        if (values == null) {
            return "";
        }
        return arrayToString(values.toArray());
    }

    /**
     * All entries of the list, selected or not, joined with commas.
     */
    public static String listToString(JList list) {
        if (list == null) {
            return "";
        }
        return listModelToString(list.getModel());
    }

    public static String listModelToString(ListModel model) {
        return listModelToString(model, false);
    }

    /**
     * The entries of the model joined with commas.
     *
     * @param skipEmpty true to leave out entries whose string form is empty
     */
    public static String listModelToString(ListModel model, boolean skipEmpty) {
        if (model == null) {
            return "";
        }
        List<Object> values = new ArrayList<Object>();
        for (int i = 0, n = model.getSize(); i < n; i++) {
            Object value = model.getElementAt(i);
            if (skipEmpty && getStringForObject(value).length() == 0) {
                continue;
            }
            values.add(value);
        }
        return arrayToString(values.toArray());
    }

    /**
     * The entries of the model, in order.
     */
    public static List listModelToList(ListModel model) {
        List<Object> list = new ArrayList<Object>();
        if (model != null) {
            for (int i = 0, n = model.getSize(); i < n; i++) {
                list.add(model.getElementAt(i));
            }
        }
        return list;
    }

    /**
     * A list model holding the entries of a comma separated value, trimmed, without blank ones.
     */
    public static ListModel stringToListModel(String value) {
        return new WorkbenchListModel(value);
    }

    public static Object[] selectedListElements(JList list) {
        if (list == null) {
            return emptyList;
        }
        Object[] selected = list.getSelectedValues();
        return selected == null ? emptyList : selected;
    }

    public static String selectedListElementsToString(JList list) {
        return arrayToString(selectedListElements(list));
    }

    /**
     * Rows joined with "_", the cells of a row with ","; a color button cell gives its color
     * text. This is the form WorkbenchTableModel.setStringValueToTable reads back.
     */
    public static String tableModelToString(TableModel model) {
        StringBuffer buf = new StringBuffer();
        if (model == null) {
            return "";
        }
        for (int row = 0, rows = model.getRowCount(); row < rows; row++) {
            if (row > 0) {
                buf.append(TABLE_ROW_SEPARATOR);
            }
            for (int col = 0, cols = model.getColumnCount(); col < cols; col++) {
                if (col > 0) {
                    buf.append(TABLE_FIELD_SEPARATOR);
                }
                Object value = model.getValueAt(row, col);
                if (value instanceof ColorButton) {
                    buf.append(((ColorButton) value).getColorString());
                } else {
                    buf.append(getStringForObject(value));
                }
            }
        }
        return buf.toString();
    }

    public static String tableToString(JTable table) {
        return table == null ? "" : tableModelToString(table.getModel());
    }

    /**
     * Reads "name=value" entries into a map that keeps their order; an entry without "=" maps
     * to "".
     */
    public static Map stringArrayToMap(String[] entries) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (entries == null) {
            return map;
        }
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (entry == null) {
                continue;
            }
            int idx = entry.indexOf('=');
            if (idx < 0) {
                map.put(entry, "");
            } else {
                map.put(entry.substring(0, idx), entry.substring(idx + 1));
            }
        }
        return map;
    }

    /**
     * Reads a comma separated "name=value" list, such as a parameter's display arguments, into
     * a map; null or "" give an empty map.
     */
    public static Map stringToMap(String value) {
        String[] entries = stringToArray(value);
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entries[i].trim();
        }
        return stringArrayToMap(entries);
    }

    /**
     * Resource bundle key built from a prefix, a name and an optional suffix, all joined with
     * "_" in capitals: ("XCOL", "Param", "Value") gives "XCOL_PARAM_VALUE".
     */
    public static String getLocalizationKey(String prefix, String name, String suffix) {
        StringBuffer key = new StringBuffer(prefix);
        if (name != null && name.length() > 0) {
            key.append('_').append(name.toUpperCase(Locale.ENGLISH));
        }
        if (suffix != null && suffix.length() > 0) {
            key.append('_').append(suffix.toUpperCase(Locale.ENGLISH));
        }
        return key.toString();
    }

    public static String getSelectedParameter() {
        return selectedParameter;
    }

    public static void setSelectedParameter(String parameter) {
        selectedParameter = parameter;
    }

    // ---------------------------------------------------------------- XML

    /**
     * The value of the named attribute of the node, or null when the node is null or has no such
     * attribute.
     */
    public static String getAttributeValue(Node node, String name) {
        if (node == null || node.getAttributes() == null) {
            return null;
        }
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }

    /**
     * A list entry for a result row: the first column is its name and value, the second its
     * description.
     */
    public static DescribedItem getDescribedItem(Node row) {
        List<Node> columns = getChildElements(row);
        String name = columns.size() > 0 ? XMLHandler.getNodeValue(columns.get(0)) : "";
        String description = columns.size() > 1 ? XMLHandler.getNodeValue(columns.get(1)) : "";
        return new DescribedItem(name, description);
    }

    /**
     * A list entry for a result row from the named columns: the first name gives the entry's name,
     * the second its description, the third, if any, its value (else the name).
     */
    public static DescribedItem getDescribedItem(Node row, String[] columnNames) {
        String[] values = new String[3];
        List<Node> columns = getChildElements(row);
        for (int i = 0; i < columnNames.length && i < values.length; i++) {
            String columnName = columnNames[i].trim();
            for (int j = 0; j < columns.size(); j++) {
                if (columns.get(j).getNodeName().equals(columnName)) {
                    values[i] = XMLHandler.getNodeValue(columns.get(j));
                    break;
                }
            }
        }
        String name = values[0] == null ? "" : values[0];
        String description = values[1] == null ? "" : values[1];
        return new DescribedItem(name, description, values[2] == null ? name : values[2]);
    }

    private static List<Node> getChildElements(Node row) {
        List<Node> elements = new ArrayList<Node>();
        if (row == null) {
            return elements;
        }
        NodeList children = row.getChildNodes();
        for (int i = 0, n = children.getLength(); i < n; i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add(children.item(i));
            }
        }
        return elements;
    }

    // ---------------------------------------------------------------- variant data

    /**
     * The starting value of a new property of the type: "", zero, false, the current time, empty
     * XML and so on.
     */
    public static VariantData createNewInitialVariant(VariantDataTypes type) throws DataConversionException {
        return new VariantData(type);
    }

    /**
     * As createNewInitialVariant(VariantDataTypes), with the type given by its schema name
     * ("string", "int", "boolean", ...).
     */
    public static VariantData createNewInitialVariant(String schemaType) throws DataConversionException {
        return createNewInitialVariant(VariantDataTypes.getTypeFromSchema(schemaType));
    }

    /**
     * The old value converted to the type, or the type's starting value when the old value is
     * null, empty or blank text.
     *
     * @throws DataConversionException when the old value cannot be read as the type
     */
    public static VariantData createNewInitialVariant(VariantDataTypes type, VariantData oldValue) throws DataConversionException {
        if (oldValue == null || oldValue.isNull()
                || (oldValue.getType() == VariantDataTypes.STRING && oldValue.stringValue().trim().length() == 0)) {
            return createNewInitialVariant(type);
        }
        VariantData value = new VariantData(oldValue);
        value.changePrimaryType(type, true);
        return value;
    }

    /**
     * As createNewInitialVariant(VariantDataTypes, VariantData), with the type given by its
     * schema name ("string", "int", "boolean", ...).
     */
    public static VariantData createNewInitialVariant(String schemaType, VariantData oldValue) throws DataConversionException {
        return createNewInitialVariant(VariantDataTypes.getTypeFromSchema(schemaType), oldValue);
    }

    /**
     * The text a value is saved as, which VariantData.createVariantDataByType reads back; null for
     * a null value.
     *
     * @throws DataConversionException when the value has no text form
     */
    public static String getSaveableString(VariantData value) throws DataConversionException {
        if (value == null || value.isNull()) {
            return null;
        }
        return value.stringValue();
    }

    /**
     * The text a value is shown as in a table; a password is masked.
     */
    public static String getDisplayableString(VariantData value) {
        if (value == null || value.isNull()) {
            return "";
        }
        if (value.getType() == VariantDataTypes.PASSWORD) {
            return "********";
        }
        try {
            return value.stringValue();
        } catch (DataConversionException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- paths and URLs

    /**
     * Converts a repository path between its forms. "PLAIN" is the catalog path
     * ("Project/WEB/folder/file"); "DB" and "WEB" are the db:// and web:// URLs of the actions;
     * "RUNTIME" is the form a page uses at run time, the /XMII/CM/ URL for web content and the
     * plain path for other objects; "SERVER" is the server:// URL of web content. Any other or a
     * null type leaves the path as it is. The type is not case sensitive.
     */
    public static String convertPath(String pathType, String path) throws Exception {
        return convertPath(pathType, path, true);
    }

    /**
     * As convertPath(String, String).
     *
     * @param addWebFolder whether a db:// URL names a path below the project's WEB folder, so
     *                     that the plain form gets the WEB folder added
     */
    public static String convertPath(String pathType, String path, boolean addWebFolder) throws Exception {
        if (path == null || pathType == null) {
            return path;
        }
        String plain = toPlainPath(path.trim(), addWebFolder);
        if (pathType.equalsIgnoreCase("PLAIN")) {
            return plain;
        } else if (pathType.equalsIgnoreCase("DB")) {
            return DB_PREFIX + plain;
        } else if (pathType.equalsIgnoreCase("WEB")) {
            return WEB_PREFIX + DBFileUtils.removeWebDir(FileConstants.checkWebPath(plain));
        } else if (pathType.equalsIgnoreCase("RUNTIME")) {
            if (Path.isWebPath(plain.split("/"))) {
                return CONTENT_URL_PATH + DBFileUtils.removeWebDir(plain);
            }
            return plain;
        } else if (pathType.equalsIgnoreCase("SERVER")) {
            return SERVER_PREFIX + CONTENT_URL_PATH.substring(1) + DBFileUtils.removeWebDir(FileConstants.checkWebPath(plain));
        }
        return path;
    }

    private static String toPlainPath(String path, boolean addWebFolder) {
        String plain = path;
        if (path.regionMatches(true, 0, WEB_PREFIX, 0, WEB_PREFIX.length())) {
            plain = FileConstants.checkWebPath(path.substring(WEB_PREFIX.length()));
        } else if (path.regionMatches(true, 0, DB_PREFIX, 0, DB_PREFIX.length())) {
            plain = path.substring(DB_PREFIX.length());
            if (addWebFolder) {
                plain = FileConstants.checkWebPath(plain);
            }
        } else if (path.regionMatches(true, 0, SERVER_PREFIX + CONTENT_URL_PATH.substring(1), 0,
                SERVER_PREFIX.length() + CONTENT_URL_PATH.length() - 1)) {
            plain = FileConstants.checkWebPath(path.substring(SERVER_PREFIX.length() + CONTENT_URL_PATH.length() - 1));
        } else if (path.startsWith(CONTENT_URL_PATH)) {
            plain = FileConstants.checkWebPath(path.substring(CONTENT_URL_PATH.length()));
        }
        return plain.replaceAll("[/][/]+", "/");
    }

    /**
     * Replaces the server:// prefix of a URL by the address of the server the connection goes
     * to; other URLs are returned unchanged.
     */
    public static String convertFromServerURL(String url, ServiceConnection conn) {
        if (url == null || conn == null || !url.regionMatches(true, 0, SERVER_PREFIX, 0, SERVER_PREFIX.length())) {
            return url;
        }
        String server = null;
        if (conn instanceof LocalServiceConnection && ((LocalServiceConnection) conn).getRequest() != null) {
            server = WebInfo.getServerURL(((LocalServiceConnection) conn).getRequest());
        } else {
            server = conn.getWebServer();
        }
        if (server == null) {
            server = "";
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + "/" + url.substring(SERVER_PREFIX.length());
    }

    /**
     * The address at which the server delivers a web file, BASE/XMII/CM/Project/folder/file.
     */
    public static String getWebURL(String path) {
        try {
            return DBFileUtils.getContentURL(WEB_PREFIX + path);
        } catch (Exception e) {
            ConsoleLogger.warn("No web URL for " + path + ": " + e.getMessage());
            return HostConnection.getBaseURL() + CONTENT_URL_PATH + path;
        }
    }

    public static String getWebURL(IFileInfo file) {
        return getWebURL(((WorkbenchHandle) file).getFullPath());
    }

    // ---------------------------------------------------------------- file classes and icons

    /**
     * The object class of a repository path from its extension ("SQLQuery", "iGrid",
     * "Transaction", "Content" for anything else).
     */
    public static String getFileClass(String path) {
        return FileConstants.getClass(path);
    }

    /**
     * The object class of a repository path; a path without a known extension is looked up in
     * the catalog. When the lookup fails, the class is worked out from the path alone.
     */
    public static String checkOrLoadFileClass(String path) {
        if (path == null || path.length() == 0 || FileConstants.isXmiiContent(path)) {
            return FileConstants.getClass(path);
        }
        try {
            Map<String, String> properties = ClientCatalogUtilities.GetFileProperties(HostConnection.getServiceConnection(), path);
            String type = properties.get("Type");
            if (type != null && FileConstants.isValidClass(type)) {
                return type;
            }
            if (properties.get("ObjectName") != null) {
                return FileConstants.getClass(properties.get("ObjectName"));
            }
        } catch (Exception e) {
            ConsoleLogger.warn("Could not look up the class of " + path + ": " + e.getMessage());
        }
        return FileConstants.getClass(path);
    }

    /**
     * The Workbench file type (IFileInfo constants) of a repository path, by its class; -1 when
     * the class has none.
     */
    public static int getFileType(String path) {
        String sClass = getFileClass(path);
        if ("i5ValueHelp".equals(sClass)) {
            return IFileInfo.VALUE_HELP_TYPE;
        } else if (TemplateType.isQueryTemplate(sClass)) {
            return IFileInfo.QUERY_TEMPLATE_TYPE;
        } else if (TemplateType.isDisplayTemplate(sClass)) {
            return IFileInfo.DISPLAY_TEMPLATE_TYPE;
        } else if (TemplateType.isObjectTemplate(sClass)) {
            return IFileInfo.TEMPLATE_OBJECT_TYPE;
        } else if ("Transaction".equals(sClass)) {
            return IFileInfo.TRANSACTION_TYPE;
        } else if ("AnimatedObject".equals(sClass)) {
            return IFileInfo.ANIMATED_OBJECT_TYPE;
        } else if ("SVGObject".equals(sClass)) {
            return IFileInfo.SVG_OBJECT_TYPE;
        } else if ("ReferenceDocument".equals(sClass)) {
            return IFileInfo.REF_DOC_TYPE;
        } else if ("ReferenceSchema".equals(sClass)) {
            return IFileInfo.REF_SCHEMA_TYPE;
        } else if ("GlobalMemory".equals(sClass)) {
            return IFileInfo.GLOBAL_MEMORY_TYPE;
        } else if ("MDOOnDemandDefinition".equals(sClass)) {
            return IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE;
        } else if ("MDOPersistentDefinition".equals(sClass)) {
            return IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE;
        } else if ("MDOJoinedDefinition".equals(sClass)) {
            return IFileInfo.MDO_JOINED_DEFINITION_TYPE;
        } else if ("ValueMap".equals(sClass)) {
            return IFileInfo.VALUE_MAP_TYPE;
        } else if ("BaseKPIDefinition".equals(sClass)) {
            return IFileInfo.KPI_BASE_DEFINITION_TYPE;
        } else if ("CompositeKPIDefinition".equals(sClass)) {
            return IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE;
        } else if ("AlertDefinition".equals(sClass)) {
            return IFileInfo.ALERT_DEFINITION_TYPE;
        } else if ("SSCEEXTN".equals(sClass)) {
            return IFileInfo.SSCE_EXTN_TYPE;
        } else if ("Content".equals(sClass) || "TransactionDocumentation".equals(sClass)) {
            return IFileInfo.USER_CONTENT_TYPE;
        }
        return IFileInfo.UNKNOWN_TYPE;
    }

    /**
     * The icon of a template type or object class ("SQLQuery", "iGrid", "Transaction", "HTML"...).
     */
    public static ImageIcon getIconForFileType(String fileType) {
        if (fileType == null) {
            return WorkbenchIcons.PLAIN_DOCUMENT_ICON;
        }
        if ("AggregateQuery".equals(fileType)) {
            return WorkbenchIcons.AGGREGATEQUERY_ICON;
        } else if ("AlarmQuery".equals(fileType)) {
            return WorkbenchIcons.ALARMQUERY_ICON;
        } else if ("CatalogQuery".equals(fileType)) {
            return WorkbenchIcons.ETCQUERY_ICON;
        } else if ("KPIQuery".equals(fileType)) {
            return WorkbenchIcons.KPIQUERY_ICON;
        } else if ("MDOQuery".equals(fileType)) {
            return WorkbenchIcons.MDOQUERY_ICON;
        } else if ("OLAPQuery".equals(fileType)) {
            return WorkbenchIcons.OLAPQUERY_ICON;
        } else if ("PCoQuery".equals(fileType)) {
            return WorkbenchIcons.PCoQUERY_ICON;
        } else if ("SQLQuery".equals(fileType)) {
            return WorkbenchIcons.SQLQUERY_ICON;
        } else if ("TagQuery".equals(fileType)) {
            return WorkbenchIcons.TAGQUERY_ICON;
        } else if ("TemplateQuery".equals(fileType)) {
            return WorkbenchIcons.TEMPLATEQUERY_ICON;
        } else if ("XacuteQuery".equals(fileType)) {
            return WorkbenchIcons.XACUTEQUERY_ICON;
        } else if ("XMLQuery".equals(fileType)) {
            return WorkbenchIcons.XMLQUERY_ICON;
        } else if ("iGrid".equals(fileType)) {
            return WorkbenchIcons.GRID_ICON;
        } else if ("iTicker".equals(fileType)) {
            return WorkbenchIcons.TICKER_ICON;
        } else if ("iChart".equals(fileType)) {
            return WorkbenchIcons.CHART_ICON;
        } else if ("iSPCChart".equals(fileType)) {
            return WorkbenchIcons.SPCCHART_ICON;
        } else if ("iBrowser".equals(fileType)) {
            return WorkbenchIcons.BROWSER_ICON;
        } else if ("iCommand".equals(fileType)) {
            return WorkbenchIcons.COMMAND_ICON;
        } else if ("iCalendar".equals(fileType)) {
            return WorkbenchIcons.CALENDAR_ICON;
        } else if ("i5Chart".equals(fileType)) {
            return WorkbenchIcons.I5CHART_ICON;
        } else if ("i5Grid".equals(fileType)) {
            return WorkbenchIcons.I5GRID_ICON;
        } else if ("i5SPCChart".equals(fileType)) {
            return WorkbenchIcons.I5SPCCHART_ICON;
        } else if ("i5ValueHelp".equals(fileType)) {
            return WorkbenchIcons.VALUE_HELP_ICON;
        } else if ("Transaction".equals(fileType) || "GlobalMemory".equals(fileType)) {
            return WorkbenchIcons.TRANSACTION_ICON;
        } else if ("AnimatedObject".equals(fileType)) {
            return WorkbenchIcons.ANIMATED_OBJECT_ICON;
        } else if ("SVGObject".equals(fileType)) {
            return WorkbenchIcons.SELECT_SVG_ICON;
        } else if ("ReferenceDocument".equals(fileType)) {
            return WorkbenchIcons.XML_FILE_ICON;
        } else if ("ReferenceSchema".equals(fileType)) {
            return WorkbenchIcons.XSD_FILE_ICON;
        } else if ("ValueMap".equals(fileType)) {
            return WorkbenchIcons.VALUEMAP_FILE_ICON;
        } else if ("MDOPersistentDefinition".equals(fileType)) {
            return WorkbenchIcons.MDO_PERSISTENT_ICON;
        } else if ("MDOOnDemandDefinition".equals(fileType)) {
            return WorkbenchIcons.MDO_ONDEMAND_ICON;
        } else if ("MDOJoinedDefinition".equals(fileType)) {
            return WorkbenchIcons.MDO_JOINED_ICON;
        } else if ("BaseKPIDefinition".equals(fileType)) {
            return WorkbenchIcons.KPI_BASE_ICON;
        } else if ("CompositeKPIDefinition".equals(fileType)) {
            return WorkbenchIcons.KPI_COMPOSITE_ICON;
        } else if ("AlertDefinition".equals(fileType)) {
            return WorkbenchIcons.ALERT_ICON;
        } else if (TemplateType.isQueryTemplate(fileType)) {
            return WorkbenchIcons.QUERY_ICON;
        } else if (TemplateType.isDisplayTemplate(fileType)) {
            return WorkbenchIcons.DISPLAY_ICON;
        }
        return WorkbenchIcons.PLAIN_DOCUMENT_ICON;
    }

    /**
     * The image of an action, loaded through the class of the source object; a blank image when
     * it cannot be found.
     */
    public static Image LoadActionIcon(Object source, String path) {
        if (source != null && path != null && path.length() > 0) {
            URL url = source.getClass().getResource(path);
            if (url != null) {
                return new ImageIcon(url).getImage();
            }
            ConsoleLogger.warn("Could not find action icon " + path);
        }
        return WorkbenchIcons.LoadImageIcon(null, path).getImage();
    }

    // ---------------------------------------------------------------- catalog checks

    /**
     * Makes sure moving or saving to the path does not overwrite anything: when the catalog
     * already holds the path, the first free name "name_1.ext", "name_2.ext"... is returned.
     *
     * @param sClass the object class, or null for a folder
     */
    public static String checkExistsAndRename(String sClass, String targetPath) throws Exception {
        if (!existsInCatalog(sClass, targetPath)) {
            return targetPath;
        }
        return getFreeCatalogName(sClass, targetPath);
    }

    /**
     * Asks, when the catalog already holds the path, whether to overwrite the object, save under
     * the first free name (see checkExistsAndRename(String, String)) or cancel. The dialog shows
     * the icon of the object.
     *
     * @throws CancelActionException when the user cancels
     */
    public static String checkExistsAndRename(String sClass, Icon icon, String targetPath) throws Exception {
        if (!existsInCatalog(sClass, targetPath)) {
            return targetPath;
        }
        int answer = askOverwrite(icon, targetPath, false, false);
        if (answer == 0) {
            return targetPath;
        } else if (answer == 1) {
            return getFreeCatalogName(sClass, targetPath);
        }
        throw new CancelActionException();
    }

    /**
     * The first name "name_1.ext", "name_2.ext"... under which nothing exists yet in the local
     * folder of an export; the path itself when it is free.
     *
     * @param className class of the exported object, or null for a folder
     * @param icon      not used for local files
     */
    public static String checkExistsAndRenameOnExport(String className, Icon icon, String targetPath) {
        if (!new File(targetPath).exists()) {
            return targetPath;
        }
        String candidate;
        int count = 1;
        do {
            candidate = numberedName(targetPath, className != null, count++);
        } while (new File(candidate).exists());
        return candidate;
    }

    private static boolean existsInCatalog(String sClass, String targetPath) throws Exception {
        return ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(), sClass, targetPath) != 0;
    }

    private static String getFreeCatalogName(String sClass, String targetPath) throws Exception {
        String candidate;
        int count = 1;
        do {
            candidate = numberedName(targetPath, sClass != null, count++);
        } while (existsInCatalog(sClass, candidate));
        return candidate;
    }

    /**
     * "dir/name.ext" with "_count" added to the name, before the extension of a file.
     */
    private static String numberedName(String path, boolean isFile, int count) {
        int nameStart = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1;
        int dot = isFile ? path.lastIndexOf('.') : -1;
        if (dot <= nameStart) {
            return path + "_" + count;
        }
        return path.substring(0, dot) + "_" + count + path.substring(dot);
    }

    /**
     * Asks whether to overwrite an existing object; the answer is the index of the chosen option
     * (0 overwrite, 1 rename, 2 skip if offered) or CLOSED_OPTION.
     *
     * @param offerSkip     whether "skip" is one of the options
     * @param overwriteBox  whether the "overwrite all" box is shown
     */
    private static int askOverwrite(Icon icon, String targetPath, boolean offerSkip, boolean overwriteBox) {
        List<String> options = new ArrayList<String>();
        options.add(Workbench.getLocalizer().getLabel("XBUT_OVERWRITE"));
        options.add(Workbench.getLocalizer().getLabel("XMIT_RENAME"));
        if (offerSkip) {
            options.add(Workbench.getLocalizer().getLabel("XBUT_SKIP"));
        }
        options.add(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
        Object[] choices = options.toArray();
        return CustomOptionPaneBuilder.showOptionDialogWithOverwriteBox(WorkbenchFrame.getInstance(),
                Workbench.getLocalizer().getMessage("FILE_EXISTS_OVERWRITE", new Object[] { targetPath }),
                Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon, choices, choices[0], Workbench.getLocalizer().getLocale(),
                Workbench.getLocalizer(), overwriteBox);
    }

    /**
     * The path an imported object is saved under. When the catalog already holds it, it is
     * overwritten if autoOverwrite is set; otherwise the user chooses to overwrite, to save under
     * the first free name, to skip the object or to cancel the import, and may tick "overwrite
     * all" for the rest of the import (see CustomOptionPaneBuilder.shouldOverwrite).
     * With a message, the message of a failed save is shown instead and the user chooses to go on
     * with the remaining objects or to cancel.
     *
     * @param message      the server's message for an object that could not be saved, or null
     * @param continueMode true when the message comes from a folder import that goes on with the
     *                     remaining objects
     * @return the path, a new path, or null to skip the object
     * @throws CancelActionException when the user cancels the import
     */
    public static String checkExistsAndRenameOnImport(String sClass, Icon icon, String targetPath, boolean autoOverwrite,
            String message, boolean continueMode) throws Exception {
        if (message != null) {
            if (!continueMode) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), message);
                return null;
            }
            Object[] choices = new Object[] { Workbench.getLocalizer().getLabel("XBUT_CONTINUE"),
                    Workbench.getLocalizer().getLabel("XBUT_CANCEL") };
            int answer = CustomOptionPaneBuilder.showOptionDialog(WorkbenchFrame.getInstance(), message,
                    Workbench.getLocalizer().getLabel("XTIT_ERROR"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                    icon, choices, choices[0], Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
            if (answer != 0) {
                throw new CancelActionException();
            }
            return null;
        }
        if (autoOverwrite || !existsInCatalog(sClass, targetPath)) {
            return targetPath;
        }
        int answer = askOverwrite(icon, targetPath, true, true);
        if (answer == 0) {
            return targetPath;
        } else if (answer == 1) {
            return getFreeCatalogName(sClass, targetPath);
        } else if (answer == 2) {
            return null;
        }
        throw new CancelActionException();
    }

    /**
     * Offers the changed files for saving before they are closed and saves those the user keeps
     * selected.
     *
     * @return false when the user cancels, so nothing is closed
     */
    public static boolean checkSaveOnFiles(Collection files) throws Throwable {
        if (files == null || files.isEmpty()) {
            return true;
        }
        BatchFilesDialog dialog = new BatchFilesDialog(Workbench.getLocalizer().getLabel("XBUT_SAVE"),
                Workbench.getLocalizer().getMessage("SAVE_FILES_BEFORE_CLOSE"),
                (WorkbenchHandle[]) files.toArray(new WorkbenchHandle[files.size()]), BatchFilesPanel.SAVE);
        dialog.setModal(true);
        dialog.show();
        if (!dialog.wasOKPressed()) {
            return false;
        }
        for (Iterator i = dialog.getSelectedHandles().iterator(); i.hasNext();) {
            Object handle = i.next();
            if (handle instanceof IFileInfo) {
                ((IFileInfo) handle).save();
            }
        }
        return true;
    }

    /**
     * Whether the data server forwards MDO or KPI requests to another server (a VirtualMDO or
     * VirtualKPI connector). Other classes have no virtual servers.
     */
    public static boolean isVirtualServer(String serverName, String className) {
        if (serverName == null || serverName.length() == 0 || className == null) {
            return false;
        }
        String connector;
        if (className.indexOf("MDO") > -1) {
            connector = "VirtualMDO";
        } else if (className.indexOf("KPI") > -1) {
            connector = "VirtualKPI";
        } else {
            return false;
        }
        try {
            String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator",
                    "Content-Type=text/xml&Service=SystemInfo&Mode=ServerList&Mask=All&Group=" + WebUtil.encode(connector));
            if (content == null || content.length() == 0) {
                return false;
            }
            NodeList rows = IllumXmlUtilities.getRowsFromDocument(XMLHandler.createDocument(content));
            for (int i = 0, n = rows.getLength(); i < n; i++) {
                if (serverName.equals(getDescribedItem(rows.item(i)).getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            ConsoleLogger.error("Could not read the servers of " + connector, e);
        }
        return false;
    }

    /**
     * Warns when the data server is virtual, where objects cannot be taken from the file browser.
     *
     * @return true when the server is virtual and the action must not go on
     */
    public static boolean checkAndWarnForVirtualServer(String serverName, String className) {
        if (!isVirtualServer(serverName, className)) {
            return false;
        }
        WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
                Workbench.getLocalizer().getMessage("NOT_ALLOWED_FOR_VIRTUAL_SERVER"));
        return true;
    }

    // ---------------------------------------------------------------- focus

    public static void setupFocusables(Container container) {
        FocusUtils.setupFocusables(container);
    }

    public static void checkAndAddFocusListener(JComponent component) {
        FocusUtils.checkAndAddFocusListener(component);
    }

    /**
     * Takes the focus from every component inside the container, so that the focus cycle skips a
     * hidden area; focusAll gives it back.
     */
    public static void unfocusAll(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            if (child instanceof JComponent && child.isFocusable()) {
                ((JComponent) child).putClientProperty(UNFOCUSED_PROPERTY, Boolean.TRUE);
                child.setFocusable(false);
            }
            if (child instanceof Container) {
                unfocusAll((Container) child);
            }
        }
    }

    /**
     * Gives the focus back to the components unfocusAll took it from.
     */
    public static void focusAll(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            if (child instanceof JComponent && ((JComponent) child).getClientProperty(UNFOCUSED_PROPERTY) != null) {
                ((JComponent) child).putClientProperty(UNFOCUSED_PROPERTY, null);
                child.setFocusable(true);
            }
            if (child instanceof Container) {
                focusAll((Container) child);
            }
        }
    }

    /**
     * Gives the component the focus when the window opens.
     */
    public static void setInitialFocus(Window window, final Component component) {
        if (window == null || component == null) {
            return;
        }
        window.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                component.requestFocusInWindow();
                e.getWindow().removeWindowListener(this);
            }
        });
    }

    /**
     * The first enabled field, box, list, table, tree or button inside the component, in layout
     * order, for the focus to start at; the component itself when it holds none.
     */
    public static JComponent getFirstActionComponent(JComponent component) {
        JComponent first = findActionComponent(component);
        return first == null ? component : first;
    }

    private static JComponent findActionComponent(Component component) {
        if (component == null || !component.isVisible()) {
            return null;
        }
        if ((component instanceof JTextComponent || component instanceof JComboBox || component instanceof JList
                || component instanceof JTable || component instanceof javax.swing.JTree || component instanceof AbstractButton)
                && component.isEnabled() && component.isFocusable()) {
            return (JComponent) component;
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                JComponent found = findActionComponent(children[i]);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- transactions

    /**
     * Adds the transaction's shared memory, its Inline and Persistent properties, as top nodes of
     * a link tree.
     */
    public static void addMemoryNodes(Transaction transaction, LinkTreeModel model) {
        if (transaction == null || model == null) {
            return;
        }
        if (transaction.getInline() != null) {
            model.addTopNode(transaction.getInline());
        }
        if (transaction.getPersistent() != null) {
            model.addTopNode(transaction.getPersistent());
        }
    }

    /**
     * Runs an action's incoming links on a copy of a sample XML document, the way they fill the
     * action's XML input at run time, and returns the filled copy. Each link whose target holds
     * XML works on the copy; the targets get their old values back afterwards.
     */
    public static XMLDataType assignLinks(XMLDataType xml, final Transaction transaction, AssignList links) throws Exception {
        XMLDataType result = xml.isDocument() ? new XMLDataType(xml.getDocument(), true, xml.hasNamespaces())
                : new XMLDataType(xml.getNode(), true, xml.hasNamespaces());
        if (links == null) {
            return result;
        }
        final Globals globals = Globals.getInstance();
        IStepProcessor processor = new LinkProcessor(globals, transaction);
        Map<String, Object[]> replaced = new LinkedHashMap<String, Object[]>();
        try {
            for (int i = 0, n = links.size(); i < n; i++) {
                Assign link = links.getAssign(i);
                TokenizedReference target = new TokenizedReference(link.getTo());
                Object targetObject = transaction.getActions().Get(transaction, target.Object);
                if (targetObject instanceof IMappable) {
                    IMappable mappable = (IMappable) targetObject;
                    String key = target.Object + "." + target.ObjectProperty;
                    Object current = mappable.Get(transaction, target.ObjectProperty);
                    if (!replaced.containsKey(key) && current instanceof XMLDataType) {
                        replaced.put(key, new Object[] { mappable, target.ObjectProperty, current });
                        mappable.Set(transaction, target.ObjectProperty, result);
                    }
                }
                link.Process(processor);
            }
        } finally {
            for (Iterator<Object[]> i = replaced.values().iterator(); i.hasNext();) {
                Object[] entry = i.next();
                ((IMappable) entry[0]).Set(transaction, (String) entry[1], entry[2]);
            }
        }
        return result;
    }

    /**
     * Carries out the link steps of assignLinks through the transaction utilities; it runs no
     * actions.
     */
    private static class LinkProcessor implements IStepProcessor {
        private Globals globals;
        private Transaction transaction;

        LinkProcessor(Globals globals, Transaction transaction) {
            this.globals = globals;
            this.transaction = transaction;
        }

        public void Process(Step s) throws Exception {
            s.Process(this);
        }

        public ILog getLog() {
            return null;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        public VariantData EvaluateExpression(String expression) throws Exception {
            throw new UnsupportedOperationException("No expressions outside of links");
        }

        public IInvoke GetAction(String properties) throws Exception {
            throw new UnsupportedOperationException("Links run no actions");
        }

        public void Eval(String variable, String expression) throws Exception {
            TransactionUtilities.AssignPropertyValue(globals, transaction, variable, expression);
        }

        public void EvalXml(String xml, String xpathExpression) throws Exception {
            TransactionUtilities.AssignXmlValue(globals, transaction, xml, xpathExpression);
        }

        public void AppendXml(String xml, String xpathExpression) throws Exception {
            TransactionUtilities.AppendXmlValue(globals, transaction, xml, xpathExpression);
        }

        public void AppendAfterXml(String xml, String xpathExpression) throws Exception {
            TransactionUtilities.AppendAfterXmlValue(globals, transaction, xml, xpathExpression);
        }

        public void ReplaceXml(String xml, String xpathExpression) throws Exception {
            TransactionUtilities.ReplaceXmlValue(globals, transaction, xml, xpathExpression);
        }

        public void RemoveXml(String xpathExpression) throws Exception {
            TransactionUtilities.RemoveXmlValue(globals, transaction, xpathExpression);
        }

        public NodeList SelectXml(String xpathExpression) throws Exception {
            return TransactionUtilities.GetXmlNodeList(globals, transaction, xpathExpression);
        }

        public XMLDataType SelectXmlObject(String xpathExpression) throws Exception {
            return TransactionUtilities.GetXmlObject(globals, transaction, xpathExpression);
        }
    }
}
