/*
 * Defines the XML element names, absolute XPaths, mode strings and integer codes that describe an
 * MDO definition, and builds three derived tables when the class loads. Loading the class calls
 * Workbench.getLocalizer() four times to resolve the localized lifecycle labels. A static block
 * filters VariantDataTypes into the set of allowed attribute types and their schema names. A
 * second static block fills 128 numbered attribute name and value keys. isAuditField checks a
 * column name against the four audit fields without regard to case.
 */
package com.sap.xmii.mdo.utils;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Constants used by MDO. */
public class MDOConstants {

  /** MDO lifecycle modes **/
  public static final String REPLACE_LIFECYCLE_MODE = "Replace";
  public static final String UPDATE_LIFECYCLE_MODE = "Update";
  public static final String DELETE_LIFECYCLE_MODE = "Delete";

  /**
   * The order must match the *_IDX constants below, so LIFECYCLE_MODES[UPDATE_LIFECYCLE_MODE_IDX]
   * is "Update"; LIFECYCLE_MODES_LCL keeps the same order, so one index selects both the stored
   * value and its label.
   */
  public static final String[] LIFECYCLE_MODES =
      new String[] {REPLACE_LIFECYCLE_MODE, UPDATE_LIFECYCLE_MODE, DELETE_LIFECYCLE_MODE};

  /**
   * The labels are resolved once, during class initialization, in the same Replace, Update, Delete
   * order as LIFECYCLE_MODES; a label that changes later is not picked up.
   */
  public static final String[] LIFECYCLE_MODES_LCL =
      new String[] {
        Workbench.getLocalizer().getLabel("XFLD_REPLACE"),
        Workbench.getLocalizer().getLabel("XFLD_UPDATE"),
        Workbench.getLocalizer().getLabel("XFLD_DELETE")
      };

  /**
   * These are positions into LIFECYCLE_MODES and LIFECYCLE_MODES_LCL; reordering either array
   * without updating these constants makes lookups return the wrong mode.
   */
  public static final int REPLACE_LIFECYCLE_MODE_IDX = 0;
  public static final int UPDATE_LIFECYCLE_MODE_IDX = 1;
  public static final int DELETE_LIFECYCLE_MODE_IDX = 2;

  /**
   * This list has one entry, the localized Delete label, so index 0 here means Delete and the
   * *_IDX constants above do not apply to it.
   */
  public static final String[] LIFECYCLE_MODES_CUSTOM =
      new String[] {Workbench.getLocalizer().getLabel("XFLD_DELETE")};

  /** MDO definition top level element. */
  public static final String MDO_DATA_SOURCE = "MDODataSource";

  /**
   * The root element name; the XPath constants below are built from it, so changing it changes
   * every one of them.
   */
  public static final String MDO_DEFINITION_ELEMENT = "MDODefinition";
  public static final String MDO_METADATA_ELEMENT = "MetaData";
  public static final String DATA_PROVIDER_ELEMENT = "DataProvider";
  public static final String DATA_PROVIDER_CLASS_ATTR = "DataProviderClass";
  public static final String DEBUG_MODE_ELEMENT = "DebugMode";
  public static final String MODE_ELEMENT = "Mode";

  /** MDO attributes. */
  public static final String MDO_ATTRIBUTES_ELEMENT = "MDOAttributes";

  /**
   * These are child element names inside each MDOAttribute; several values such as "Name" and
   * "Description" also appear in other groups, so only the enclosing element tells them apart.
   */
  public static final String MDO_ATTRIBUTE_ELEMENT = "MDOAttribute";
  public static final String MDO_ATTR_ID_ELEMENT = "Id";
  public static final String MDO_ATTR_NAME_ELEMENT = "Name";
  public static final String MDO_ATTR_ALIAS_ELEMENT = "Alias";
  public static final String MDO_SRC_NAME_ELEMENT = "SourceName";
  public static final String MDO_ATTR_DESC_ELEMENT = "Description";
  public static final String MDO_SRC_POS_ELEMENT = "SourcePosition";
  public static final String MDO_ATTR_TYPE_ELEMENT = "Type";
  public static final String MDO_ATTR_LENGTH_ELEMENT = "Length";
  public static final String MDO_ATTR_MAX_ELEMENT = "Max";
  public static final String MDO_ATTR_MIN_ELEMENT = "Min";
  public static final String MDO_ATTR_ISKEY_ELEMENT = "IsKey";
  public static final String MDO_ATTR_ALLOWNULL_ELEMENT = "AllowNulls";
  public static final String MDO_ATTR_FORPICANALYSIS_ELEMENT = "ForPicAnalsysi";
  public static final String MDO_ATTR_DEFVAL_ELEMENT = "DefaultValue";
  public static final String MDO_ATTR_PROPERTIES_ELEMENT = "Properties";
  public static final String MDO_ATTR_MAPPEDNAME_ELEMENT = "MappedFieldName";

  /** MDO templates * */
  public static final String DISPLAY_TEMPLATE_ELEMENT = "DisplayTemplate";

  /**
   * The Name and Value elements below share their strings with the dynamic input constants and are
   * told apart only by their parent element.
   */
  public static final String DISPLAY_TEMPLATE_INPUT_ELEMENT = "DisplayTemplateInput";
  public static final String QUERY_TEMPLATE_ELEMENT = "QueryTemplate";
  public static final String QUERY_TEMPLATE_INPUT_ELEMENT = "QueryTemplateInput";
  public static final String INPUT_NAME_ELEMENT = "Name";
  public static final String INPUT_VALUE_ELEMENT = "Value";

  /** MDO security tags * */
  public static final String READER_ROLES_ELEMENT = "ReaderRoles";

  public static final String WRITER_ROLES_ELEMENT = "WriterRoles";

  /** MDO DropAndRemapCache tags * */
  public static final String DROP_AND_REMAP_ELEMENT = "DropAndRemapCache";

  /** MDO indices and its attributes. */
  public static final String MDO_INDICES_ELEMENT = "MDOIndices";

  public static final String MDO_INDEX_ELEMENT = "MDOIndex";
  public static final String MDO_INDEXEDCOLS_ELEMENT =
      "IndexedColumns"; // existing element inside MDOIndex
  public static final String MDO_INDEX_ISUNIQUE_ELEMENT = "IsUnique";
  /**
   * Holds the same "MetaData" string as MDO_METADATA_ELEMENT.
   */
  public static final String META_DATA_ELEMENT = "MetaData";
  public static final String METADATA_NAME_ELEMENT = "Name";
  public static final String METADATA_DESC_ELEMENT = "Description";
  public static final String METADATA_CREATEDBY_ELEMENT = "CreatedBy";
  public static final String METADATA_CREATED_ELEMENT = "Created";
  public static final String METADATA_MODIFIEDBY_ELEMENT = "ModifiedBy";
  public static final String METADATA_MODIFIED_ELEMENT = "Modified";
  public static final String METADATA_CUSTOMPROPS_ELEMENT = "CustomProperties";
  public static final String METADATA_PROPERTY_ELEMENT = "CustomProperty";

  /** Relationships. */
  public static final String MDO_LIST_ELEMENT = "MDOList";

  public static final String MDO_CONNECTOR_ELEMENT = "MDOConnector";

  /** XPaths. */
  public static final String MDO_DATA_PROVIDER_XPATH =
      "/" + MDO_DEFINITION_ELEMENT + "/" + DATA_PROVIDER_ELEMENT;

  /**
   * Evaluates to /MDODefinition/Tasks/entry/worker/DeleteQuery, an absolute path that matches only
   * when MDODefinition is the document root.
   */
  public static final String MDO_DELETE_QUERY_FOR_TASK_XPATH =
      "/" + MDO_DEFINITION_ELEMENT + "/Tasks/entry/worker/DeleteQuery";
  /**
   * Evaluates to /MDODefinition/Tasks/entry/worker/PostTrx, the same task path as the delete query
   * with a different worker element.
   */
  public static final String MDO_POSTEXEC_TRX_XPATH =
      "/" + MDO_DEFINITION_ELEMENT + "/Tasks/entry/worker/PostTrx";
  /**
   * Evaluates to /MDODefinition/QueryTemplate; the display template path below has the same form.
   */
  public static final String MDO_VISUALIZATION_QUERY_TEMPLATE_XPATH =
      "/" + MDO_DEFINITION_ELEMENT + "/" + QUERY_TEMPLATE_ELEMENT;
  public static final String MDO_VISUALIZATION_DISPLAY_TEMPLATE_XPATH =
      "/" + MDO_DEFINITION_ELEMENT + "/" + DISPLAY_TEMPLATE_ELEMENT;

  /**
   * Constants for Mode Element. MDO Type (Persist/OnDemand/Joined) and Customer History Mode
   * (Current/History) share the same element, each value belonging to one category. MDO Type:
   * Persist, OnDemand and Joined. Customer History Mode: Current and History
   */
  public static final String PERSIST_ELEMENT_VALUE = "Persist";

  public static final String ON_DEMAND_ELEMENT_VALUE = "OnDemand";
  public static final String JOINED_ELEMENT_VALUE = "Joined";
  /**
   * "Persistent" is a separate string from PERSIST_ELEMENT_VALUE ("Persist"); the two do not
   * compare equal.
   */
  public static final String PERSISTENT_MDO_VALUE = "Persistent";
  public static final String CURRENT_MODE_VALUE = "Current";
  public static final String HISTORY_MODE_VALUE = "History";

  /**
   * Integer codes for the MDO type values: PERSISTED_DATA_MODE is 0, ON_DEMAND_MODE 1 and
   * JOINED_MODE 2, with -1 meaning undefined.
   */
  public static final int UNDEFINED_MODE = -1;
  public static final int PERSISTED_DATA_MODE = 0;
  public static final int ON_DEMAND_MODE = 1;
  public static final int JOINED_MODE = 2;

  /**
   * The history mode codes reuse the same numbers as the type codes (CURRENT_MODE 1 equals
   * ON_DEMAND_MODE 1), so a bare int does not show which category it belongs to.
   */
  public static final int CURRENT_MODE = 1;
  public static final int HISTORY_MODE = 0;

  /** MDO filter predicate expression key. */
  public static final String MDO_FILTER_EXPR = "FilterExpr";

  /** Task mode values and their tags. */
  public static final String TASK_MODE_KEY = "TaskMode"; // tag

  /**
   * These keys and values name task entries; the PostTrx and DeleteQuery strings also appear as
   * the worker elements in the task XPaths above.
   */
  public static final String POST_TRX_KEY = "PostTrx"; // value for PostTrx worker
  public static final String POST_TRX_INPUTS_KEY = "PostTrxInputs"; // key for postTrx inputs
  public static final String DELETE_QUERY_KEY = "DeleteQuery"; // value for DeleteQuery worker
  public static final String DELETE_QUERY_INPUTS_KEY = "DeleteQueryInputs";
  public static final String TASK_INPUT_PARAMS_KEY = "TaskInputParams";

  /** ProductEvent specific constants */
  public static final String TASK_PE_TABLE = "ProductEventTable";

  public static final String TASK_PE_NAME = "filepath";
  public static final String TASK_PE_STARTDATE = "StartDate";

  // Connector type value displayed as "Transaction".
  public static final String TRANSACTION_TYPE = "Transaction";

  /** Other constants * */
  public static final int UNDEF_SRC_POSITION_IDX = -1;

  /**
   * -1 marks an attribute with no length set, which keeps it apart from the default of 500 and
   * from any real positive length.
   */
  public static final int UNDEFINED_ATTR_LENGTH = -1;
  public static final int DEFAULT_ATTR_LENGTH = 500;

  /**
   * These are three cache actions: -1 leaves the cache unchanged, 0 deletes it and 1 updates it.
   */
  public static final int LEAVE_CACHE_AS_IS = -1;
  public static final int DELETE_CACHE = 0;
  public static final int UPDATE_CACHE = 1;

  /**
   * A sentinel for an SQL type that has not been set, chosen apart from the other -1 undefined
   * markers in this class.
   */
  public static final int UNDEFINED_SQL_TYPE = -999;

  /**
   * The definition kind, target and mapping code groups below each use -1 for undefined and 0 and
   * 1 for the two real choices.
   */
  public static final int DATA_SOURCE_DEFINITION = 0;
  public static final int CACHE_DEFINITION = 1;
  public static final int UNDEFINED_DEFINITION = -1;

  public static final int DATA_RESULTS_TARGET = 0;
  public static final int DISPLAY_APPLET_TARGET = 1;
  public static final int UNDEFINED_TARGET = -1;

  public static final int UNDEFINED_MAPPING_TYPE = -1;
  public static final int NAME_MAPPING_TYPE = 0;
  public static final int POSITION_MAPPING_TYPE = 1;
  public static final String ATTRIBUTE_MAPPING_TYPE_ATTR = "SourceMapping";

  /** Join related constants. */
  public static final String JOIN = "Join";

  public static final String CONDITION = "Condition";
  public static final String JOIN_TYPE_INNER = "INNER JOIN";
  public static final String JOIN_TYPE_LEFT_OUTER = "LEFT OUTER JOIN";
  /**
   * The values are SQL join keywords, listed with inner join first and left outer join second.
   */
  public static final String[] JOIN_TYPES = new String[] {JOIN_TYPE_INNER, JOIN_TYPE_LEFT_OUTER};

  /** Dynamic Input constants */
  public static final String DYNAMIC_INPUT_PARAM_ELEMENT = "DynamicInputParameter";

  /**
   * Child element names used inside DynamicInputParameter entries, alongside the list and
   * customization element names.
   */
  public static final String DYNAMIC_INPUT_NAME_ELEMENT = "Name";
  public static final String DYNAMIC_INPUT_LINK_ELEMENT = "Link";
  public static final String DYNAMIC_INPUT_VALUE_ELEMENT = "Value";
  public static final String DYNAMIC_INPUT_LIST_ELEMENT = "DynamicInputParameters";
  public static final String CUSTOMIZATION_ELEMENT = "Customization";
  public static final String CUSTOMIZATION_PARAMETER_ELEMENT = "CustomizationParameter";

  /** SqTableConnector Input constants */

  // XML element name that specifies the output MDO attribute holding the transaction id
  public static final String TRANSACTION_OUTPUT_ATTR = "TransactionOutputParameter";
  /**
   * Names the XML element that carries the transaction attribute mode, stored next to the
   * transaction output parameter above.
   */
  public static final String TRANSACTION_ATTRIBUTE_MODE_ATTR = "TransactionAttributeMode";

  // Name of the check table for cached MDOs
  public static final String CHECK_TABLE_NAME = "MDO0";

  /**
   * These are the key names for a transaction's persistence mode and log level.
   */
  public static final String TRX_PERSISTENCE_MODE = "PersistenceMode";
  public static final String TRX_LOG_LEVEL = "LogLevel";

  /**
   * These keys work as a pair: a flag that says whether a user-defined table name exists, and the
   * name itself.
   */
  public static final String HAS_USER_DEFINED_TABLE_NAME = "HasUserDefinedTableName";
  public static final String USER_DEFINED_TABLE_NAME = "UserDefinedTableName";

  // Default reader and writer roles
  public static String DEFAULT_READER_ROLES = "SAP_XMII_User";
  /**
   * These role lists are comma-separated and not final, so any code can reassign them at runtime
   * and later readers then see the new value.
   */
  public static String DEFAULT_WRITER_ROLES =
      "SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer";

  // Default reader roles for SSCE extensions
  public static String SSCE_EXTN_DEFAULT_READER_ROLES =
      "SAP_XMII_User,SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer";

  /**
   * Both fields are set only by the static block below, and until it finishes they are null.
   */
  public static Set<VariantDataTypes> VALID_ATTRIBUTE_TYPES;
  public static String[] VALID_ATTRIBUTE_TYPE_NAMES;

  static {
    // The block walks every VariantDataTypes constant in enum order and keeps each one that is not
    // among the eight excluded types, so the name array follows enum order.
    VariantDataTypes[] types = VariantDataTypes.values();
    Set<VariantDataTypes> mdoList = new HashSet<VariantDataTypes>();
    List<String> mdoNameList = new ArrayList<String>();
    int n = types.length;
    for (int i = 0; i < n; i++) {
      // UNKNOWN, NULL, BINARY, PASSWORD, XML, LIST, MAP and BYTE are left out of both the set and
      // the name list.
      if ((types[i] != VariantDataTypes.UNKNOWN)
          && (types[i] != VariantDataTypes.NULL)
          && (types[i] != VariantDataTypes.BINARY)
          && (types[i] != VariantDataTypes.PASSWORD)
          && (types[i] != VariantDataTypes.XML)
          && (types[i] != VariantDataTypes.LIST)
          && (types[i] != VariantDataTypes.MAP)
          && (types[i] != VariantDataTypes.BYTE)) {
        mdoList.add(types[i]);
        mdoNameList.add(types[i].getSchemaName());
      }
    }
    // The fields are assigned only after the loop ends, so they are never seen holding a partly
    // filled collection once class initialization has finished.
    VALID_ATTRIBUTE_TYPES = mdoList;
    VALID_ATTRIBUTE_TYPE_NAMES = mdoNameList.toArray(new String[0]);
  }

  public static final String MDO_EXTENSION_GENERIC = ".mdo";

  // Audit Fields
  public static final String LAST_TASK_EXEC_FIELD = "LASTTASKEXECUTION";
  /**
   * AUDIT_FIELDS holds four of these five names; GUID_QUERY_FIELD is not in the array, so
   * isAuditField("GUID") returns false.
   */
  public static final String LAST_TASK_EXECBY_FIELD = "LASTTASKEXECUTEDBY";
  public static final String LAST_QUERY_EXEC_FIELD = "LASTQUERYEXECUTION";
  public static final String LAST_QUERY_EXECBY_FIELD = "LASTQUERYEXECUTIONBY";
  public static final String GUID_QUERY_FIELD = "GUID";
  public static final String[] AUDIT_FIELDS =
      new String[] {
        LAST_TASK_EXEC_FIELD,
        LAST_TASK_EXECBY_FIELD,
        LAST_QUERY_EXEC_FIELD,
        LAST_QUERY_EXECBY_FIELD
      };

  /**
   * A null argument returns false. Otherwise the name is compared to each audit field ignoring
   * case, so "lastQueryExecution" returns true.
   */
  public static boolean isAuditField(String field) {
    if (field == null) return false;
    for (String f : AUDIT_FIELDS) {
      if (f.equalsIgnoreCase(field)) {
        return true;
      }
    }
    return false;
  }

  // CONSTANTS to describe task and query inputs templates
  public static final String[] ATTR_NAMES =
      new String[128]; // "AttributeName.1" to "AttributeName.128"
  /**
   * Both arrays have 128 slots, and the static block below fills every one of them.
   */
  public static final String[] ATTR_VALUES =
      new String[128]; // "AttributeValue.1" to "AttributeValue.128"

  static {
    // The loop counts from 1 to 128 and writes to index x-1, so ATTR_NAMES[0] is "AttributeName.1"
    // and ATTR_NAMES[127] is "AttributeName.128"; the upper bound must match the array size.
    for (int x = 1; x <= 128; x++) {
      String attrName = "AttributeName." + x;
      String attrValue = "AttributeValue." + x;
      ATTR_NAMES[x - 1] = attrName;
      ATTR_VALUES[x - 1] = attrValue;
    }
  }
}
