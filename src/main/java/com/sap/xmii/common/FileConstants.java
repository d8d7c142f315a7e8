package com.sap.xmii.common;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.xacute.common.WebServiceConstants;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * This class has all XMII file specific definitions, they are not necessarily
 * also OS specific, but used to find if a certain file can be edited by a certain tool
 * or if a certain tool can be started.
 * TODO: this should be extended so that the FileConstants are the only place where all file related information can be retrieved
 *
 */
public class FileConstants {

    /**
     * Constants
     */
    public final static String FILE_EXTENSION_DELIM = ".";

    public final static String PDF_EXTENSION = "pdf";
    public final static String REFSCHEMA_EXTENSION = "xsd";
    public final static String REFDOC_EXTENSION = "xml";

    public final static String COMPONENTS_EXTENSION = "cat";
    public final static String SVG_OBJECT_EXTENSION = "svg";
    public final static String TRANSACTION_EXTENSION = "trx";
    public final static String TRANSACTION_DESIGN_EXTENSION = "trxd";
    public final static String GLOBAL_MEMORY_EXTENSION = "mem";
    public final static String MDO_DEFINITION_ONDEMAND_EXTENSION = "mdod";
    public final static String MDO_DEFINITION_PERSISTENT_EXTENSION = "mdop";
    public final static String MDO_DEFINITION_JOINED_EXTENSION = "mdoj";
    public final static String KPI_DEFINITION_BASE_EXTENSION = "kpib";
    public final static String KPI_DEFINITION_COMPOSITE_EXTENSION = "kpic";
    public final static String ALERT_EXTENSION = "alrt";
    public final static String VALUE_MAP_EXTENSION = "vmap";
    public final static String SSCE_EXTENSION = "extn";
    public final static String ANIMATED_OBJECT_EXTENSION = "sva";
    public final static String RESOURCE_BUNDLE_EXTENSION = "properties";
    public final static String RESOURCE_BUNDLE_SELECTION_TYPE = "Properties Files";

    // Other special Extension
    public final static String PROJECT_INFO_FILE = "ProjectInfo.xml";
    public final static String VALUE_MAP_FILENAME = "ValueMap.vmap";
    public final static String ROLES_FILENAME = "Roles.xml";
    public final static String SSCE_EXTN_FILENAME = "SSCEExtn.extn";
    public static final String JOB_CONFIG_FILE = "jobsconfig.xml";

    // Code specific Extension
    public final static String PREDEFINED = "Predefined";
    public final static String MYCONTENT = "MyContent";
    public final static String PROFILE_INFO_EXTENSION = "nav";

    // MDS Extensions
    public final static String CE_METADATA_EXTENSION = "cemd";
    public final static String CE_TEMPLATE_EXTENSION = "cemt";

    // Extensions for other Items
    public final static String FILE_EXTENSION_3D = "vds"; //extension for 3D files
    public final static String FILE_EXTENSION_JS = "js";  //extension for JavaScript

    /**
     * Query extensions
     * basis is tq
     * followed by the query type (first 2 letters for the templates and last 2 letters for ObjectClass)
     */
    public final static String QUERY_EXTENSION = "tq%";
    public final static String DISPLAY_EXTENSION = "td%";
    public final static String MDO_EXTENSION = "mdo%";
    public final static String KPI_EXTENSION = "kpi%";

    public final static String AGGREGATE_QUERY_EXTENSION = "tqag";
    public final static String ALARM_QUERY_EXTENSION = "tqal";
    public final static String OLAP_QUERY_EXTENSION = "tqol";
    public final static String SQL_QUERY_EXTENSION = "tqsq";
    public final static String TAG_QUERY_EXTENSION = "tqta";
    public final static String ETC_QUERY_EXTENSION = "tqet";
    public final static String TEMPLATE_QUERY_EXTENSION = "tqte";
    public final static String XACUTE_QUERY_EXTENSION = "tqxc";
    public final static String XML_QUERY_EXTENSION = "tqxm";
    public final static String MDO_QUERY_EXTENSION = "tqmd"; // I5
    public final static String PCo_QUERY_EXTENSION = "tqpc";
    public final static String KPI_QUERY_EXTENSION = "tqkp";

    public final static String GRID_DISPLAY_EXTENSION = "tdgr";
    public final static String TICKER_DISPLAY_EXTENSION = "tdti";
    public final static String CHART_DISPLAY_EXTENSION = "tdch";
    public final static String SPCCHART_DISPLAY_EXTENSION = "tdsp";
    public final static String BROWSER_DISPLAY_EXTENSION = "tdbr";
    public final static String COMMAND_DISPLAY_EXTENSION = "tdcm";
    public final static String CALENDAR_DISPLAY_EXTENSION = "tdca";
    public final static String I5CHART_DISPLAY_EXTENSION = "tdcu";
    public final static String I5GRID_DISPLAY_EXTENSION = "tdgu";
    public final static String I5SPCCHART_DISPLAY_EXTENSION = "tdsu";
    public final static String APPLET_OBJECT_EXTENSION = "toap";
    public final static String GRAPHIC_OBJECT_EXTENSION = "togr";
    public final static String HYPERLINK_OBJECT_EXTENSION = "tohy";
    public final static String REPORT_OBJECT_EXTENSION = "tore";

    //Class names
    public static final String TEMPLATE = "Template";
    public static final String MDO = "MDO";
    public static final String KPI = "KPI";

    //file monitor events
    public static final String ADD = "Add";
    public static final String UPDATE = "Update";
    public static final String DELETE = "Delete";

    //value helps - status
    public static final String FILTER_VALUE_SOURCE = "Source";
    public static final String FILTER_VALUE_STATUS = "Status";
    public static final String FILTER_VALUE_TYPE = "Type";

    /**
     * Both maps are filled only by add() in the static block, so a class registered twice keeps
     * only the last extension in classToExtMap, while the extension keys stay distinct.
     */
    private static Map extToClassMap = new HashMap();
    private static Map classToExtMap = new HashMap();

    public final static int SHOW_ONLY_WEB_FOLDERS = 10;
    public final static int SHOW_ONLY_CONTENT_FOLDERS = 11;
    public final static int SHOW_ALL_DB_FOLDERS = 12;
    public final static int SHOW_ALL_WEBROOT_FOLDERS = 13;
    public final static int SHOW_TRX_FOLDER_LIST = 14;
    public final static int SHOW_ONLY_META_FOLDERS = 15;
    public final static int SHOW_ONLY_MDO_FOLDERS = 16;
    public final static int SHOW_MDO_FOLDERS_ON_LOAD = 17;

    private static final int FILES_DECORATOR_IMAGE_GAP = -2;

    static {
        add("trx", "Transaction");
        add("sva", "AnimatedObject");
        add("svg", "SVGObject");
        add("cat", "ComponentCatalog");
        add("xml", "ReferenceDocument");
        add("xsd", "ReferenceSchema");
        add("pdf", "TransactionDocumentation");
        add("mem", "GlobalMemory");
        add("vmap", "ValueMap");
        add("extn", "SSCEEXTN");
        add("mdop", "MDOPersistentDefinition");
        add("mdod", "MDOOnDemandDefinition");
        add("mdoj", "MDOJoinedDefinition");
        add("tqag", "AggregateQuery");
        add("tqal", "AlarmQuery");
        add("tqol", "OLAPQuery");
        add("tqsq", "SQLQuery");
        add("tqmd", "MDOQuery");
        add("tqta", "TagQuery");
        add("tqpc", "PCoQuery");
        add("tqet", "CatalogQuery");
        add("tqkp", "KPIQuery");
        add("tqte", "TemplateQuery");
        add("tqxc", "XacuteQuery");
        add("tqxm", "XMLQuery");
        add("tdgr", "iGrid");
        add("tdti", "iTicker");
        add("tdch", "iChart");
        add("tdsp", "iSPCChart");
        add("tdbr", "iBrowser");
        add("tdcm", "iCommand");
        add("tdca", "iCalendar");
        add("tdcu", "i5Chart");
        add("tdgu", "i5Grid");
        add("tdsu", "i5SPCChart");
        add("toap", "AppletObject");
        add("togr", "GraphicObject");
        add("tohy", "HyperlinkObject");
        add("tore", "ReportObject");
        add("kpib", "BaseKPIDefinition");
        add("kpic", "CompositeKPIDefinition");
        add("alrt", "AlertDefinition");
        // The wildcard keys "tq%" and "td%" are stored as literal extensions, so getExtensionClass
        // only matches them if a file name really ends in ".tq%" or ".td%"; class "Query" maps
        // back to "tq%".
        add(QUERY_EXTENSION, "Query");
        add(DISPLAY_EXTENSION, "Display");
        add("cemd", "SSCEDashboard");
        add("cemt", "SSCETemplate");
        // This reads VALUEHELP_DISPLAY_EXTENSION before it is declared, which Java allows here
        // only through the qualified name; a compile-time constant is inlined, so the map receives
        // "vlhp" and not null.
        add(FileConstants.VALUEHELP_DISPLAY_EXTENSION, "i5ValueHelp");
    }

    public static final String VALUEHELP_DISPLAY_EXTENSION = "vlhp";

    /**
     * The order of the returned extensions follows HashMap iteration and is not stable; the array
     * includes the wildcard keys "tq%" and "td%".
     */
    public static String[] getExtensions() {
        return (String[]) extToClassMap.keySet().toArray(new String[0]);
    }

    /**
     * Parses a file name to return the file name with no extensions
     *
     * @param name
     * @return file name with no extensions.
     */
    public static String getFileName(String name) {
        if (name == null) {
            return null;
        }
        // Without "/" only the last dot is cut, so "a.b.trx" becomes "a.b" and a backslash path
        // like "C:\x\a.trx" becomes "C:\x\a".
        int pathIdx = -1;
        pathIdx = name.lastIndexOf("/");
        if (pathIdx == -1) {
            int idx = name.lastIndexOf(".");
            if (idx == -1) {
                return name;
            }
            return name.substring(0, idx);
        }
        // proceed with filename if path was entered
        String[] vals = FileConstants.getPathAndName(name);
        String path = vals[0];
        name = vals[1];
        //remove the extension if any
        int idx = name.lastIndexOf(".");
        if (idx > -1) {
            name = name.substring(0, idx);
        }
        // The path is rejoined through getFullPath, so "proj/WEB/a.trx" returns "proj/WEB/a".
        return FileConstants.getFullPath(path, name);
    }

    /**
     * Parses for the extension
     *
     * @param name
     * @return the extension
     */
    public static String getExtension(String name) {
        if (name == null)
            return null;
        // The path is removed first, so a dot in a folder name such as "v1.2/readme" does not
        // produce an extension.
        name = FileConstants.getFileNameFromPath(name);

        int length = name.length();
        int idx = name.lastIndexOf(".");
        if (idx == -1)
            return null;

        // lastIndexOf never returns a value at or past the length, so this check never fires; a
        // trailing dot such as "a." yields "" and not null.
        if (idx >= length) {
            return null;
        }
        return name.substring(idx + 1, name.length()).toLowerCase(java.util.Locale.ENGLISH);
    }

    /**
     * Null input, a name without an extension and an unknown extension all fall back to "Content",
     * so callers cannot tell these cases apart.
     */
    public static String getClass(String name) {
        if (name == null) {
            return "Content";
        }
        String ext = getExtension(name);
        if (ext == null) {
            return "Content";
        }
        return getExtensionClass(ext);
    }

    public static String getClassExtension(String className) {
        if (className == null)
            return null;
        return (String) classToExtMap.get(className);
    }

    /**
     * The lookup is case sensitive, but getExtension lowercases, so "A.TRX" resolves to
     * "Transaction" when it goes through getClass.
     */
    public static String getExtensionClass(String ext) {
        String className = (String) extToClassMap.get(ext);
        if (className == null)
            return "Content";
        return className;
    }

    /**
     * An unknown className returns the name unchanged; an empty or null name returns "", not null.
     */
    public static String checkName(String className, String originalName) {
        if (originalName == null || originalName.equals("")) {
            return "";
        }
        String currentExt = getExtension(originalName);
        String classExt = getClassExtension(className);
        if (classExt == null) {
            return originalName;
        }
        // Known foreign extensions are replaced and unknown ones are kept, for example with class
        // "Transaction" "a.sql" becomes "a.sql.trx" but "a.tqsq" becomes "a.trx".
        if (currentExt == null || currentExt.length() == 0) {
            originalName += "." + classExt;
        }
        else if (!currentExt.equals(classExt)) {
            //          check if extension is valid for other file class
            String path = getPath(originalName);
            String filename = getFileNameFromPath(originalName);
            String originalClassName = (String) extToClassMap.get(currentExt);
            if (originalClassName == null) {
                // NO -> add new extension
                originalName += "." + classExt;
            }
            else {
                //          YES -> remove original extension and add newly
                if (filename.equals(path)) {
                    originalName = FileConstants.getFileName(filename) + "." + classExt;
                }
                else {
                    StringBuffer buf = new StringBuffer();
                    // The rebuilt name always uses "/" even if the original used backslashes.
                    buf.append(path).append("/").append(FileConstants.getFileName(filename)).append(".").append(classExt);
                    originalName = buf.toString();
                }
            }
        }
        return originalName;
    }

    /**
     * Returns true for classes belonging to a Template
     *
     * @param sClass
     * @return boolean
     */
    public static boolean isTemplate(String sClass) {
        if (sClass == null) return false;

        // The literal "Display" and "Query" cover the wildcard classes registered for "td%" and
        // "tq%".
        return (sClass.equals(TEMPLATE) || sClass.equals("Display") || sClass.equals("Query") || TemplateType.isQueryTemplate(sClass) || TemplateType.isDisplayTemplate(sClass) || TemplateType.isObjectTemplate(sClass));
    }

    /**
     * Returns true for classes belonging to a MDO
     *
     * @param sClass
     * @return boolean
     */
    public static boolean isMDO(String sClass) {
        if (sClass == null) return false;

        // "MDODefinition" is accepted here even though no extension maps to it in this class.
        return (sClass.equals("MDODefinition") || sClass.equals("MDOPersistentDefinition") || sClass.equals("MDOOnDemandDefinition") || sClass.equals("AlertDefinition") || sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition") || sClass.equals("MDOJoinedDefinition"));
    }

    public static boolean isScheduleable(String sClass) {
        if (sClass == null) return false;

        return (isMDO(sClass) || TemplateType.isQueryTemplate(sClass) || "Transaction".equals(sClass) || isKPI(sClass));
    }

    /**
     * Returns true if this is a web content file, false if its extension belongs to a known XMII file class
     *
     * @param filename
     * @return boolean
     */
    public static boolean isFileWebContent(String filename) {
        if (filename == null) return false;

        return (getClass(filename).equals("Content"));
    }

    /**
     * getFileName keeps the path and getExtension returns it already lowercased, so "p/A.TRX"
     * becomes "p/A.trx"; names without an extension are returned untouched.
     */
    public static String forceExtToLowerCase(String fullFileName) {
        String fileName = getFileName(fullFileName); //includes any path not extension so file name
        String extension = getExtension(fullFileName); //strips any path so just file name

        if (extension != null && extension.length() > 0) {
            fullFileName = fileName + FILE_EXTENSION_DELIM + extension.toLowerCase(Locale.ENGLISH);
        }

        return fullFileName;
    }

    /**
     * Return the concatenation of path and fileName
     *
     * @param path
     * @param name
     * @return path+filename
     */
    public static String getFullPath(String path, String name) {
        if (path == null) {
            path = "";
        }
        // A path containing any backslash is completed with "\", otherwise with "/"; an empty path
        // yields just the name with no separator.
        if (path.length() > 0 && path.contains("\\") && !path.endsWith("\\")) {
            path += "\\";
        }
        else if (path.length() > 0 && !path.endsWith("/")) {
            path += "/";
        }
        path += name;
        return path;
    }

    /**
     * Return the fileName without path
     *
     * @param path
     * @return fileName
     */
    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        int length = path.length();
        // "/" takes precedence, so in a mixed path such as "a\b/c" only the part after the last
        // "/" is returned.
        int idx = path.lastIndexOf("/");
        if (idx == -1) {
            idx = path.lastIndexOf("\\");
        }
        if (idx < 0) {
            return path;
        }

        if (idx >= length) {
            return path;
        }
        return path.substring(idx + 1, length);
    }

    /**
     * Return the path from path+filename
     *
     * @param path
     * @return path
     */
    public static String getPath(String path) {
        String targetPath = "";
        int idx = -1;
        if (path == null) {
            return targetPath;
        }
        int length = path.length();
        idx = path.lastIndexOf("/");
        if (idx < 0) {
            idx = path.lastIndexOf("\\");
        }
        // Without any separator the whole input is returned as the path, so getPath("a.trx") is
        // "a.trx", not "".
        if (idx < 0) {
            targetPath = path;
        }
        else if (idx >= length) {
            targetPath = path;
        }
        else {
            targetPath = path.substring(0, idx);
        }
        return targetPath;
    }

    /**
     * Return the project from project/path/filename
     *
     * @param path
     * @return String
     */
    public static String getProjectName(String path) {
        String targetPath = "";
        if (path == null) {
            return targetPath;
        }
        int length = path.length();
        //TODO: what about WINDOWS?
        int idx = path.indexOf("/");
        if (idx < 0) {
            targetPath = path;
        }
        else if (idx >= length) {
            targetPath = path;
        }
        else {
            targetPath = path.substring(0, idx);
        }
        return targetPath;
    }

    /**
     * Return the path and the name as array
     *
     * @param fullpath
     * @return String array depth 2 with the path and the name
     */
    public static String[] getPathAndName(String fullpath) {
        String[] strArray = new String[]{"", ""};
        if (fullpath == null) {
            return strArray;
        }
        String path = getPath(fullpath);
        String fileName = getFileNameFromPath(fullpath);
        strArray[0] = path;
        strArray[1] = fileName;
        return strArray;
    }

    /**
     * Check if the file's extension is a known XMII extension.
     *
     * @param fullpath
     * @return boolean
     */
    public static boolean isXmiiContent(String fullpath) {
        if (fullpath == null) {
            return false;
        }
        String extension = getExtension(fullpath);
        if (extension == null) {
            return false;
        }
        String className = (String) extToClassMap.get(extension);
        if (className != null) {
            return true;
        }
        return false;
    }

    private static void add(String extension, String objectClass) {
        extToClassMap.put(extension, objectClass);
        classToExtMap.put(objectClass, extension);
    }

    /**
     * Check to see if the requested path includes the WEB portion
     *
     * @param path
     * @return String
     */
    public static String checkWebPath(String path) {
        // Only the second segment is checked, so "proj/WEB" and "proj/WEB/x" stay unchanged and
        // "proj/x/y" becomes "proj/WEB/x/y".
        if (path == null || path.equals("")) {
            return "";
        }

        //Solo WEB FOLDER
        if (path.indexOf("/") < 0) {
            return path + "/" + "WEB";
        }

        // String.split drops trailing empty segments, so "proj/" has length 1 and is returned
        // unchanged.
        String[] splitPath = path.split("/");
        if (splitPath != null && splitPath.length >= 2 && !splitPath[1].equals("WEB")) {
            //insert WEB after the first entry (we know that there is an insert at this point)
            StringBuffer buf = new StringBuffer();
            for (int i = 0, n = splitPath.length; i < n; i++) {
                if (i > 0) {
                    buf.append("/");
                }
                if (i == 1) {
                    buf.append("WEB");
                    buf.append("/");
                }
                buf.append(splitPath[i]);
            }
            return buf.toString();
        }
        return path;
    }

    /**
     * Check if the class coming with the request is null/""
     * checks the sClass coming with the request
     * if it is null or has no length
     * then checks if there is an extension on the object name
     * else returns directly the given sClass
     *
     * @param sClass
     * @param sObjectName
     * @return String
     */
    //TODO: refactor to create a single method that uses FileConstants.getClass(String name)
    public static String checkClass(String sClass, String sObjectName) {
        // An empty class is derived from the object name; a non-empty but unknown class throws
        // instead of falling back to "Content".
        if (sClass == null || sClass.length() <= 0) {
            return getClass(sObjectName);
        }
        else {
            if (isValidClass(sClass)) {
                return sClass;
            }
            else {
                throw new LHException("INVALID_CLASS_IN_REQUEST");
            }
        }
    }

    /**
     * Tells if the requested class is a valid class
     *
     * @param sClass
     * @return boolean
     */
    public static boolean isValidClass(String sClass) {
        if (sClass == null || sClass.length() == 0) {
            return false;
        }

        boolean validClass = false;
        //check first if is a template
        validClass = isTemplate(sClass);
        for (int i = 0, n = WebServiceConstants.CLASS_LIST.length; i < n && !validClass; ++i) {
            String iterClass = WebServiceConstants.CLASS_LIST[i];
            if (iterClass.equals(sClass)) {
                validClass = true;
            }
        }
        return validClass;
    }

    /**
     * Check to see if META is provided in the path and if it is not, it will add it
     *
     * @param path
     * @return String
     */
    public static String checkMetaPath(String path) {
        return checkPathForTypeFolder(path, "META-INF");
    }

    /**
     * Check to see if MDO is provided in the path and if it is not, it will add it
     *
     * @param path
     * @return String
     */
    public static String checkMDOPath(String path) {
        return checkPathForTypeFolder(path, "MIIOBJ");
    }

    /**
     * Check to see if a "type folder" is provided in the path and if it is not, it will add it
     *
     * @param path
     * @param typeFolder
     * @return String
     */
    public static String checkPathForTypeFolder(String path, String typeFolder) {
        if (path == null || path.equals("")) {
            return "";
        }

        //Solo TYPE FOLDER
        if (path.indexOf("/") < 0) {
            return path + "/" + typeFolder;
        }

        // Same rule as checkWebPath: a single segment gets the folder appended, otherwise it is
        // inserted as the second segment unless already there.
        String[] splitPath = path.split("/");
        if (splitPath != null && splitPath.length >= 2 && !splitPath[1].equals(typeFolder)) {
            //insert TYPE FOLDER after the first entry (we know that there is an insert at this point)
            StringBuffer buf = new StringBuffer();
            for (int i = 0, n = splitPath.length; i < n; i++) {
                if (i > 0) {
                    buf.append("/");
                }
                if (i == 1) {
                    buf.append(typeFolder);
                    buf.append("/");
                }
                buf.append(splitPath[i]);
            }
            return buf.toString();
        }
        return path;
    }

    /**
     * Returns true if the file path contains no "/" delimiter
     *
     * @param filePath
     * @return
     */
    public static boolean isProjectWithPartDelimiters(String filePath) {
        // Despite the name, this returns true only when the path has no "/"; a null path throws.
        int idx = filePath.indexOf("/");
        if (idx < 0) {
            return true;
        }
        return false;
    }

    public static ImageIcon setLoadedFileIcon(AbstractFileInfo file) {
        BufferedImage bufferedImage = null;

        ImageIcon source = (ImageIcon) file.getIcon();
        ImageIcon decorator = WorkbenchIcons.READONLY_ICON;

        // The new image is widened by half the decorator width, the source is shifted right by
        // that amount and the decorator is drawn two pixels left of the origin, so it overlaps
        // slightly and is clipped.
        if (file.isReadOnly()) {
            //make a new buffered image that is the same as the original + overlay icon, set neg. gap between them
            bufferedImage = new BufferedImage((source.getIconWidth() + decorator.getIconWidth() / 2), source.getIconHeight(), BufferedImage.TYPE_INT_ARGB);

            //draw both images into this buffered image first
            Graphics2D g = bufferedImage.createGraphics();
            g.drawImage(source.getImage(), decorator.getIconWidth() / 2, 0, null);
            g.drawImage(decorator.getImage(), FILES_DECORATOR_IMAGE_GAP, 0, null);
        }
        else {
            return source;
        }

        return new ImageIcon(bufferedImage);
    }

    public static String getTitle(AbstractFileInfo file) {
        String displayName = file.getDisplayName();

        // Temporary files show their version unless their type is DUMMY_TYPE; the labels are
        // exclusive, so a read-only file with changes shows only "(Read Only)".
        if (file.isTemporary() && (file.getType() != IFileInfo.DUMMY_TYPE)) {
            displayName = FileConstants.getFileName(displayName) + " (Version " + file.getVersion() + ")";
        }
        else if (file.isReadOnly()) {
            displayName += " (Read Only)";
        }
        else if (file.hasChanges()) {
            displayName += " *";
        }
        return displayName;
    }

    /**
     * Returns true if the url is a server-side one
     *
     * @param URL
     * @return
     */
    public static boolean isServerURL(String URL) {
        if (URL == null) {
            return false;
        }
        if (URL.toLowerCase(java.util.Locale.ENGLISH).startsWith("server://")) {
            return true;
        }
        return false;
    }

    /**
     * Tells if the requested class is a KPI class
     *
     * @param sClass
     * @return boolean
     */
    public static boolean isKPI(String sClass) {
        if (sClass == null) return false;
        return (sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition"));
    }

    /**
     * Only the listed extensions have labels; any other one, including display and MDO extensions,
     * yields null, and a null locale falls back to English.
     */
    public static String getLocalizedLabelForExtension(Locale locale, String extension) {
        if (StringUtil.isNullOrEmpty(extension)) {
            return null;
        }

        if (locale == null) {
            locale = Locale.ENGLISH;
        }

        Localizer localizer = new Localizer(locale);

        //TODO: add all new ones
        if (TRANSACTION_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_Transaction");
        }
        else if (ANIMATED_OBJECT_EXTENSION.equals(extension)) {
            return localizer.getLabel("XMIT_ANIMATED_OBJECT");
        }
        else if (AGGREGATE_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_AGGREGATE_QUERY");
        }
        else if (ALARM_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_ALARM_QUERY");
        }
        else if (OLAP_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_OLAP_QUERY");
        }
        else if (SQL_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_SQL_QUERY");
        }
        else if (MDO_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_MDO_QUERY");
        }
        else if (TAG_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_TAG_QUERY");
        }
        else if (PCo_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_PCO_QUERY");
        }
        else if (ETC_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_CATALOG_QUERY");
        }
        else if (KPI_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_KPI_QUERY");
        }
        else if (XACUTE_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_XACUTE_QUERY");
        }
        else if (XML_QUERY_EXTENSION.equals(extension)) {
            return localizer.getLabel("XFLD_XML_QUERY");
        }
        return null;
    }
}
