package com.sap.xmii.Illuminator.common;

/**
 * This class contains constant values required by the OData Servlet.
 */

public class ODataConstants {
    /** OData Constant: attribute key for the RowsetId */
    public static final String ROWSET_ID = "RowsetId";
    /** OData Constant: attribute key for the RowId */
    public static final String ROW_ID = "RowId";
    /** OData Constant: attribute value for the name of the column type */
    public static String COLUMN_TYPE = "ColumnType";
    /** OData Constant: attribute value for the name of the columns type */
    public static String COLUMNS_TYPE = "ColumnsType";
    /** OData Constant: attribute value for the name of the row type */
    public static String ROW_TYPE = "RowType";
    /** OData Constant: attribute value for the name of the rows type */
    public static String ROWS_TYPE = "RowsType";
    /** OData Constant: attribute value for the name of the rowset type */
    public static String ROWSET_TYPE = "RowsetType";
    /** OData Constant: attribute value for the name of the messages type */
    public static String MESSAGE_TYPE = "MessageType";
    /** OData Constant: attribute value for the name of the OData service */
    public static final String SERVICE = "ODataService";
    /** OData Constant: URI for the rowset schema */
    public static final String ROWSET_SCHEMA = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset";
    /** OData Constant: URI for the messages schema */
    public static final String MESSAGES_SCHEMA = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/Messages";
    /** OData Constant: URI for the column schema */
    public static final String COLUMN_SCHEMA = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column";
    /** OData Constant: URI for the row schema */
    public static final String ROW_SCHEMA = "http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row";
    /** OData Constant: constant value for the name of the column role */
    public static final String COLUMN_ROLE = "ColumnRole";
    /** OData Constant: constant value for the name of the row role */
    public static final String ROW_ROLE = "RowRole";
    /** OData Constant: constant value for the name of the rowset role */
    public static final String ROWSET_ROLE = "RowsetRole";
    /** OData Constant: constant value for the name of the rowsets role */
    public static final String ROWSETS_ROLE = "RowsetsRole";
    /** OData Constant: constant value for the name of the messages role */
    public static final String MESSAGES_ROLE = "MessagesRole";
    /** OData Constant: constant value for the name of the column associations */
    public static final String COLUMN_ASSO = "ColumnAssociation";
    /** OData Constant: constant value for the name of the row association */
    public static final String ROW_ASSO = "RowAssociation";
    /** OData Constant: constant value for the name of the rowset association */
    public static final String ROWSET_ASSO = "RowsetAssociation";
    /** OData Constant: constant value for the name of the messages association */
    public static final String MESSAGES_ASSO = "MessagesAssociation";
    /** OData Constant: constant value for the name of the rowsets to rowset association */
    public static final String ROWSETS_ROWSET = "RowsetsTORowset";
    /** OData Constant: constant value for the name of the rowsets to messages association */
    public static final String ROWSETS_MESSAGES = "RowsetsTOMessages";
    /** OData Constant: constant value for the name of the row set to row association */
    public static final String ROWSET_ROW = "RowsetTORow";
    /** OData Constant: constant value for the name of the row set to column association */
    public static final String ROWSET_COLUMN = "RowsetTOColumn";

}
