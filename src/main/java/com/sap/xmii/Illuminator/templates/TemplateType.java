package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The TemplateType class is a factory class for creating iMINT template
 * types. It provides a number of constants and static methods to access the
 * actual template type. A TemplateType object is immutable and cannot be
 * altered to other values after its creation after the <code>TemplateType.get()</code>
 * method.
 * 
 */
public final class TemplateType implements Serializable
{
  public final static String QUERY           = "Query";
  public final static String DISPLAY         = "Display";
  public final static String VALUE_HELP      = "ValueHelp";    
  public final static String OBJECT          = "Object";
  public final static String MASK_DATA_OBJECTS = "DataObjects";
  public final static String MASK_MDO_OBJECTS  = "MDOObjects";
  public final static String WEB             = "Web";

  public final static int GRID = 1;
  public final static int TICKER = 2;
  public final static int CHART = 3;
  public final static int SPCCHART = 4;
  public final static int BROWSER = 5;
  public final static int COMMAND = 6;
  public final static int CALENDAR = 7;
  public final static int HCHART   = 8;  
  public final static int I5GRID = 9;
  public final static int I5SPCCHART = 10;
  public final static int VALUEHELP = 11;

  public final static int AGGREGATE_QUERY = 20;
  public final static int ALARM_QUERY = 21;
  public final static int OLAP_QUERY = 22;
  public final static int SQL_QUERY = 23;
  public final static int TAG_QUERY = 24;
  public final static int TEMPLATE_QUERY = 25;
  public final static int XACUTE_QUERY = 26;
  public final static int XML_QUERY = 27;
  public final static int MDO_QUERY = 28;
  public final static int PCo_QUERY = 29;
  public final static int ETC_QUERY = 30;
  public final static int KPI_QUERY = 31;

  public final static int APPLET_OBJECT = 40;
  public final static int GRAPHIC_OBJECT = 41;
  public final static int HYPERLINK_OBJECT = 42;
  public final static int REPORT_OBJECT = 43;

  /**
   * TreeMap keeps the types sorted by name, so list() and the id and extension scans run in
   * alphabetical order, not id order.
   */
  private static Map<String, TemplateType> types = new TreeMap<>();
  static {
    // Each entry's map key must equal its name argument, because get(String) looks up by key while
    // getName() returns the field.
    types.put("iGrid", new TemplateType(  GRID,          "iGrid", DISPLAY, "tdgr"));
    types.put("iTicker", new TemplateType(  TICKER,        "iTicker", DISPLAY, "tdti"));
    types.put("iChart", new TemplateType( CHART,         "iChart", DISPLAY, "tdch"));
    types.put("iSPCChart", new TemplateType( SPCCHART,      "iSPCChart", DISPLAY, "tdsp"));
    types.put("iBrowser", new TemplateType( BROWSER,       "iBrowser", DISPLAY, "tdbr"));
    types.put("iCommand", new TemplateType( COMMAND,       "iCommand", DISPLAY, "tdcm"));
    types.put("iCalendar", new TemplateType( CALENDAR,      "iCalendar", DISPLAY, "tdca"));
    types.put("i5Chart", new TemplateType(   HCHART,        "i5Chart", DISPLAY, "tdcu"));
    types.put("i5Grid", new TemplateType(   I5GRID,        "i5Grid",  DISPLAY, "tdgu"));
    types.put("i5SPCChart", new TemplateType(   I5SPCCHART,   "i5SPCChart",  DISPLAY, "tdsu"));

    types.put("AggregateQuery", new TemplateType( AGGREGATE_QUERY, "AggregateQuery", QUERY, "tqag"));
    types.put("AlarmQuery", new TemplateType( ALARM_QUERY,     "AlarmQuery", QUERY, "tqal"));
    types.put("OLAPQuery", new TemplateType( OLAP_QUERY,      "OLAPQuery", QUERY, "tqol"));
    types.put("SQLQuery", new TemplateType( SQL_QUERY,       "SQLQuery", QUERY, "tqsq"));
    types.put("TagQuery", new TemplateType( TAG_QUERY,       "TagQuery", QUERY, "tqta"));
    types.put("TemplateQuery", new TemplateType( TEMPLATE_QUERY,  "TemplateQuery", QUERY, "tqte"));
    types.put("XacuteQuery", new TemplateType( XACUTE_QUERY,   "XacuteQuery", QUERY, "tqxc"));
    types.put("XMLQuery", new TemplateType( XML_QUERY,      "XMLQuery", QUERY, "tqxm"));
    types.put("MDOQuery", new TemplateType( MDO_QUERY,      "MDOQuery", QUERY, "tqmd"));
    types.put("PCoQuery", new TemplateType( PCo_QUERY,      "PCoQuery", QUERY, "tqpc"));
    types.put("CatalogQuery", new TemplateType( ETC_QUERY,      "CatalogQuery", QUERY, "tqet"));
    types.put("KPIQuery", new TemplateType( KPI_QUERY,      "KPIQuery", QUERY, "tqkp"));

    types.put("AppletObject", new TemplateType( APPLET_OBJECT,    "AppletObject", OBJECT, "toap"));
    types.put("GraphicObject", new TemplateType( GRAPHIC_OBJECT,   "GraphicObject", OBJECT, "togr"));
    types.put("HyperlinkObject", new TemplateType( HYPERLINK_OBJECT, "HyperlinkObject", OBJECT, "tohy"));
    types.put("ReportObject", new TemplateType( REPORT_OBJECT,   "ReportObject", OBJECT, "tore"));    

    // The value help type counts as DISPLAY kind even though VALUEHELP (11) stands apart from the
    // other display ids.
    types.put("i5ValueHelp", new TemplateType( VALUEHELP,      "i5ValueHelp", DISPLAY, "vlhp"));
  }

  /**
   * Returns the template type id for the given name string.
   * +
   * -@param name The template name to be converted to a number.
   * -@return The template type id or -1 if there is no matching type id.
   * 
   */
  public static long getTypeId(String name)
  {
    // The null check matters: TreeMap.get(null) throws NullPointerException with natural ordering.
    if(name == null) {
      return -1;
    }
    // -1 never collides with a real id, since all registered ids are positive.
    TemplateType tt = types.get(name);
    return tt == null ? -1 : tt.getId();
  }

  /**
   * Returns the template type for the given name string.
   *  
   * +
   * -@param name The template type name (e.g. "iChart", "SQLQuery", "AppletObject").
   * -@return               The TemplateType object identified by the given name string, 
   *                       or <code>null</code> if the name does not match one a TemplateType.
   * 
   */
  public static TemplateType get(String name)
  {
    if(name == null) {
      return null;
    }
    return types.get(name);
  }

  /**
   * Returns the template type for the given id.
   *  
   * +
   * -@param id The template type ID (e.g. GRID, AGGREGATE_QUERY, APPLET_OBJECT).
   * -@return               The TemplateType object identified by the given ID, 
   *                       or <code>null</code> if the ID does not match a TemplateType.
   * 
   */
  public static TemplateType get(long id)
  {
    // Linear scan over the values; ids are unique in the table, so at most one type matches.
    Iterator et = types.values().iterator();    
    while (et.hasNext()) {
      TemplateType tt = (TemplateType) et.next();
      if(tt.id == id) {
        return tt;
      }
    }
    return null;
  }

  /**
   * Returns the template type for the given file extension.
   * 
   * +
   * 
   * -@param extension The file extension without leading dot (.) character 
   * (e.g. "tdch" for iChart).
   * -@return               The TemplateType object identified by the given extension,
   *                       or <code>null</code> if the extension does not match 
   *                       one a TemplateType.
   * 
   */
  public static TemplateType getByExtension(String extension)
  {
    // Empty and null extensions return null before the scan, so no type can ever match "".
    if(StringUtil.isNullOrEmpty(extension) ) {
      return null;
    }
    Iterator et = types.values().iterator();    
    while (et.hasNext()) {
      TemplateType tt = (TemplateType) et.next();
      // Matching is exact and case-sensitive; the extension is passed without a leading dot, e.g.
      // "tqsq" gives SQLQuery.
      if(extension.equals(tt.ext)) {
        return tt;
      }
    }
    return null;
  }

  /**
   * Returns if the given template type name is a query template type. 
   *  
   * +
   * -@param name The template type name (e.g. "SQLQuery", "AlarmQuery").
   * -@return               <code>true</code> if the TemplateType identified by the given
   *                       name string is a <code>kind</code> of Query, <code>false</code>
   *                       if not.
   * 
   */
  public static boolean isQueryTemplate(String name)
  {
    // No null guard here, so a null name reaches TreeMap.get and throws instead of returning
    // false.
    TemplateType tt = types.get(name);
    return isTemplateKind(QUERY, tt);
  }

  /**
   * Returns if the given template type is a query template type.
   *  
   * +
   * -@param tt The template type (e.g. "SQLQuery", "AlarmQuery").
   * -@return               <code>true</code> if the given TemplateType is a
   *                       <code>kind</code> of Query, <code>false</code> if not.
   * 
   */
  public static boolean isQueryTemplate(TemplateType tt)
  {
    return isTemplateKind(QUERY, tt);
  }

  /**
   * Returns if the template type name is a display template type.
   *  
   * +
   * -@param name The template type name (e.g. "iChart", "iGrid").
   * -@return               <code>true</code> if the TemplateType identified by the given
   *                       name string is a <code>kind</code> of Display, <code>false</code>
   *                       if not.
   * 
   */
  public static boolean isDisplayTemplate(String name)
  {
    // Same as isQueryTemplate: a null name throws NullPointerException from the TreeMap lookup.
    TemplateType tt = types.get(name);
    return isTemplateKind(DISPLAY, tt);
  }

  /**
   * Returns if the template type is a display template type.
   *  
   * +
   * -@param tt The template type instance (e.g. "iChart", "iGrid").
   * -@return               <code>true</code> if the given TemplateType is a
   *                       <code>kind</code> of Display, <code>false</code> if not.
   * 
   */
  public static boolean isDisplayTemplate(TemplateType tt)
  {
    return isTemplateKind(DISPLAY, tt);
  }

  /**
   * Returns if the template type name is an object template type.
   *  
   * +
   * -@param name The template type name (e.g. "AppletObject").
   * -@return               <code>true</code> if the TemplateType identified by the given
   *                       name string is a <code>kind</code> of Object, <code>false</code>
   *                       if not.
   * 
   */
  public static boolean isObjectTemplate(String name)
  {
    // A null name throws here as well; the TemplateType overload is the null-tolerant one.
    TemplateType tt = types.get(name);
    return isTemplateKind(OBJECT, tt);
  }

  /**
   * Returns if the template type instance is an object template type.
   *  
   * +
   * -@param tt The TemplateType instance (e.g. "AppletObject").
   * -@return               <code>true</code> if the given TemplateType is a
   *                       <code>kind</code> of Object, <code>false</code> if not.
   * 
   */
  public static boolean isObjectTemplate(TemplateType tt)
  {
    return isTemplateKind(OBJECT, tt);
  }
    
  private static boolean isTemplateKind(String kind, TemplateType tt)
  {
    // Returns false for a null type or kind, so unknown names give false instead of throwing.
    return tt == null || kind == null ? false : kind.equals(tt.getKind());
  }

  /**
   * Returns all template types.
   * +
   * -@return The template types definitions.
   * 
   */
  public static List<TemplateType> list()
  {
    // Returns a new list on each call, so callers can change it without touching the registry.
    return new ArrayList<>(types.values());
  }


  private int id;
  private String name;
  private String kind;
  private String ext;
  
  /**
   * Private, so the static table is the only source of instances and each type exists exactly
   * once.
   */
  private TemplateType(int id, String name, String kind, String ext)
  {
    this.id = id;
    this.name = name;
    this.kind = kind;
    this.ext  = ext;
  }

  /**
   * Returns the underlying ID value.
   * +
   * -@return The id.
   */
  public long getId()
  {
    // Widened to long to match getTypeId and get(long); intValue() returns the same number as an
    // int.
    return (long) id;
  }
  
  /**
   * Returns the template type kind (objects, queries, or display templates).
   * +
   * -@return The mask template kind.
   * 
   */
  public String getKind()
  {
    return kind;
  }
 
  /**
   * Returns the name of the template type.
   * +
   * -@return The name of the template type (e.g. "iGrid", "SQLQuery", "AppletObject").
   * 
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Returns the file extension of the template type.
   *  
   * +
   * -@return The file extension of the template type (e.g. "tdgr", "tqsq", "toap").
   * 
   */
  public String getExtension()
  {
    return this.ext;
  }
  
  /**
   * Returns the integer value for the given template type.
   * +
   * -@return the underlying ID value.
   * 
   */
  public int intValue() {
    return id;
  }

  /**
   * Returns string representation for this class.
   * +
   * -@return The string presentation for this class.
   * 
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("TEMPLATETYPE ");
    buf.append("[id=").append(id);
    buf.append(",name=").append(name);
    buf.append(",kind=").append(kind);
    buf.append(",ext=").append(ext);
    buf.append("]");
    return buf.toString();
  }
}
