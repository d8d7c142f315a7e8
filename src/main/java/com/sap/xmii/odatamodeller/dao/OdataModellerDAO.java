/*
 * Stores and reads entity-model metadata in the XMII_ENTITY_DETAIL, XMII_ENTITY_COLUMN,
 * XMII_ENTITY_ASSOCT and XMII_EN_ASSC_LINKS tables through static JDBC methods. Each public method
 * gets its own connection from XMIIDataSource and releases it in a finally block. The save, update
 * and delete methods also wrap their work in a JTAHandler transaction, and the private helpers
 * they call run on the caller's connection. The readers turn joined result sets into EntityDetail
 * objects by grouping consecutive rows on an id or a name, so each query's ORDER BY is part of the
 * contract with its populate method. Entity names are matched through ENTITY_NAME_UP, which the
 * writers fill with the name upper-cased in the English locale, and association and link rows
 * refer to stored entity and column ids.
 */
package com.sap.xmii.odatamodeller.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityAssociationLinks;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.MultiplicityTypes;
import com.sap.xmii.odatamodeller.core.RelationTypes;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * DAO for Modller schema details
 */
public class OdataModellerDAO {

  //logger file for OLINGODATA
  private static Logger LOG = new Logger(OdataModellerDAO.class, LogCategory.OLINGOODATA);

  /**
   * Method to retrieve all Entity details
   *
   * @return
   * @throws Exception
   */
  public static final List<EntityDetail> getSchemaDetails() throws Exception {
    // The three JDBC handles start as null and are assigned inside the try, so the finally block
    // can release whichever of them were opened before a failure.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    // Maps a from-entity id to its outgoing associations. The first query fills it completely
    // before the second query is read, because each new EntityDetail looks up its associations
    // here.
    Map<Long, List<EntityAssociation>> entityAssociations;
    List<EntityDetail> entityDetails;
    //SQL to retrieve navigation names
    String assoicationsSql =
        "SELECT FROM_ENTITY.ID, FROM_ENTITY.ENTITY_NAME F_ENTITY, TO_ENTITY.ENTITY_NAME T_ENTITY, ASSC.NAME," +
            " ASSC.NAVIGATION_NAME, ASSC.MULTIPLICITY, ASSC.ID ASSC_ID, FROM_COLUMN.NAME FROM_NAME, TO_COLUMN.NAME " +
            "TO_NAME FROM XMII_ENTITY_DETAIL FROM_ENTITY, XMII_ENTITY_DETAIL TO_ENTITY, XMII_ENTITY_ASSOCT ASSC, " +
            "XMII_EN_ASSC_LINKS LINKS, XMII_ENTITY_COLUMN FROM_COLUMN, XMII_ENTITY_COLUMN TO_COLUMN WHERE " +
            "FROM_ENTITY.ID = ASSC.FROM_ENTITY_ID AND TO_ENTITY.ID = ASSC.TO_ENTITY_ID AND LINKS.ASSC_ID = ASSC.ID AND " +
            "FROM_COLUMN.ID = LINKS.FROM_COL_ID AND TO_COLUMN.ID = LINKS.TO_COL_ID ORDER BY ASSC_ID";
    //SQL to retrieve all Entity name, columns info details
    String entitiesSql =
        "SELECT ENTITY.ID FROM_ENTITY_ID, ENTITY.ENTITY_NAME, COLUMNS.ID, COLUMNS.NAME COLUMN_NAME, COLUMNS.IS_KEY, " +
            "COLUMNS.IS_NULL, COLUMNS.SQL_TYPE, LINKS.ASSC_ID FROM XMII_ENTITY_DETAIL ENTITY INNER JOIN " +
            "XMII_ENTITY_COLUMN COLUMNS ON ENTITY.ID = COLUMNS.ENTITYID LEFT OUTER JOIN XMII_EN_ASSC_LINKS LINKS ON " +
            "LINKS.FROM_COL_ID = COLUMNS.ID ORDER BY FROM_ENTITY_ID";

    try {
      //fetch DB connection
      connection = XMIIDataSource.getConnection();
      // The association query orders by ASSC_ID, so all link rows of one association arrive
      // together. populateAssociationsPerEntityId depends on this to group them.
      statement = connection.prepareStatement(assoicationsSql);
      results = statement.executeQuery();
      entityAssociations = populateAssociationsPerEntityId(results);
      // The first statement and result set are closed here because the same variables are reused
      // for the entity query. The finally block only sees the second pair.
      statement.close();
      results.close();
      // The entity query orders by FROM_ENTITY_ID, so populateEntityDetails can start a new entity
      // whenever the id changes. The inner join drops entities that have no column rows.
      statement = connection.prepareStatement(entitiesSql);
      results = statement.executeQuery();
      entityDetails = populateEntityDetails(entityAssociations, results);
    } catch (ServiceLocatorException e) {
      // Each of the three catches logs and rethrows the exception unchanged; they differ only in
      // the log message.
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve schema details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve schema details", ex);
      throw ex;
    } finally {
      //close the resources
      XMIIDataSource.close(connection, statement, results);
    }
    // Entities appear in entity-id order, and the list is empty when no entity has a stored
    // column.
    return entityDetails;
  }

  /**
   * Method to populate Entity details from the result set 'results' and see whether associations exists for the
   * entity and set associations for the respective Enity
   *
   * @param entityAssociations, results
   * @return
   * @throws Exception
   */
  private static List<EntityDetail> populateEntityDetails(Map<Long, List<EntityAssociation>> entityAssociations,
      ResultSet results) throws Exception {
    // Rows must arrive sorted by entity id. A new EntityDetail starts whenever the id in column 1
    // differs from the previous row's, and every row adds one column to the current entity. For
    // example, rows (5,'A',col 11), (5,'A',col 12), (7,'B',col 13) give two details: A with two
    // columns and B with one.
    List<EntityDetail> entityDetails = new ArrayList();
    EntityDetail detail = null;
    Map<String, EntityColumnInfo> columns = null;
    // -1 means no entity has been seen yet, so the first row always opens a new detail. This works
    // as long as no stored id is -1.
    long currentEntityId = -1;
    EntityColumnInfo columnInfo;
    //for each result set (entity) fill the details
    while (results.next()) {
      long entityId = results.getLong(1);
      if(currentEntityId != entityId){
        detail = new EntityDetail();
        detail.setEntityName(results.getString(2));
        columns = new HashMap();
        detail.setColumnsInfo(columns);
        // An entity with no outgoing association has no key in the map. get then returns null, so
        // that detail's associations stay null rather than an empty list.
        detail.setAssociations(entityAssociations.get(entityId));
        //add entity details to the list
        entityDetails.add(detail);
      }
      columnInfo = new EntityColumnInfo();
      columnInfo.setColumnID(results.getLong(3));
      columnInfo.setName(results.getString(4));
      columnInfo.setKey(results.getString(5));
      columnInfo.setNull(results.getString(6));
      columnInfo.setSqlType(results.getInt(7));
      // add column info details to columns
      columns.put(columnInfo.getName(), columnInfo);
      currentEntityId = entityId;
    }
    return entityDetails;
  }

  /**
   * Method to populate EntityAssociations details from the result set 'results'
   *
   * @param results
   * @return
   * @throws Exception
   */
  private static Map<Long, List<EntityAssociation>> populateAssociationsPerEntityId(ResultSet results)
      throws Exception {
    // Builds, for each from-entity id, the list of its associations, each carrying its link column
    // pairs. Rows must be ordered by association id (column 7): a new EntityAssociation starts
    // only when that id changes, and each row adds one link. For example, rows with association
    // ids 3, 3, 4 for entity 5 give entity 5 two associations, the first with two links.
    Map<Long, List<EntityAssociation>> entityAssociations = new HashMap();
    EntityAssociation association;
    List<EntityAssociation> associations;
    List<EntityAssociationLinks> links = null;
    EntityAssociationLinks link;
    // Boxed so that null can mean that no association has been seen yet. The comparison below
    // unboxes it, so it compares values and not references.
    Long currentAssociationId = null;
    //For each result setfill the details (Entity assocation details)
    while (results.next()) {
      long fromEntityId = results.getLong(1);
      long associationId = results.getLong(7);
      // The per-entity list is looked up or created on every row, before the association check.
      // All rows of one association share its from-entity, so the association lands in the right
      // list.
      associations = entityAssociations.get(fromEntityId);
      if (associations == null) {
        associations = new ArrayList();
        entityAssociations.put(fromEntityId, associations);
      }
      if(currentAssociationId == null || currentAssociationId != associationId){
        association = new EntityAssociation();
        association.setToEntityName(results.getString(3));
        association.setAssociationName(results.getString(4));
        association.setNavigationName(results.getString(5));
        // The stored multiplicity text is converted back through MultiplicityTypes. This query
        // does not read the relation type, so it stays unset here.
        association.setMultiplicity(MultiplicityTypes.getMultiplicityForValue(results.getString(6)));
        links = new ArrayList();
        association.setAssociationlinks(links);
        //add EntityAssociation details to the list
        associations.add(association);
      }
      link = new EntityAssociationLinks();
      link.setFromColumnName(results.getString(8));
      link.setToColumnName(results.getString(9));
      //add EntityAssociationLinks details to the list
      links.add(link);
      currentAssociationId = associationId;
    }
    return entityAssociations;
  }

  /**
   * Method to save Entity details into the respective tables
   *
   * @param entityDetail
   * @throws Exception
   */
  public static long saveEntityDetails(EntityDetail entityDetail) throws Exception {
    // Inserts one entity with its columns and outgoing associations, and returns the new entity id
    // taken from the entity sequence. The model file must already be registered in XMII_FILES
    // under the folder and name derived from getFilePath. Every association target and its link
    // columns must already be stored.
    Connection connection = null;
    PreparedStatement statement = null;
    long id;
    String sql;
    // One timestamp is taken up front and stored as CREATED_DATE.
    Timestamp now = new Timestamp((new Date()).getTime());
    JTAHandler transaction = new JTAHandler();
    ResultSet results = null;
    // Starts at -1 so the validity check below treats an id that was never assigned as invalid.
    long fileId = -1;
    try {
      //begin the transaction
      transaction.begin();
      //fetch DB from Xmii Datasource
      connection = XMIIDataSource.getConnection();
      //get the incremented id for 'XMII_ENTITY_DETAIL'
      id = SequenceDAO.next(connection, SequenceDAO.OLINGO_ENTITY_ID_SEQUENCE);
      //get the ID from the XMII_FILES table
      statement = connection.prepareStatement("SELECT A.ID FROM XMII_FILES A, XMII_PATHS B WHERE A.PATHID = B.ID " +
          "AND A.NAME = ? AND B.FULLPATH = ?");
      // The file path is split into folder and file name. For 'Default/Models/Order' the query
      // binds the name 'Order.mdop' and the full path 'Default/Models'.
      statement.setString(1, getFileName(entityDetail.getFilePath()));
      statement.setString(2, getPath(entityDetail.getFilePath()));
      results = statement.executeQuery();
      results.next();
      // Only the first matching file row is used.
      fileId = results.getLong(1);
      //if the file id is less than 0 then its not valid and throw an exception
      if (fileId <= -1) {
        throw new Exception("Invalid fileId");
      }
      // Entity details save SQL
      sql = "INSERT INTO XMII_ENTITY_DETAIL(ID, REFERENCE_OBJECT, DATA_SERVER, ENTITY_NAME, CREATED_DATE, " +
          "CREATED_BY, ENTITY_NAME_UP) VALUES (?,?,?,?,?,?,?)";
      statement = connection.prepareStatement(sql);
      statement.setLong(1, id);
      // The file id is stored as text in REFERENCE_OBJECT. checkEntityWithGivenFileId binds its
      // argument as text in the same way to find these rows.
      statement.setString(2, "" + fileId);
      statement.setString(3, entityDetail.getDataServer());
      statement.setString(4, entityDetail.getEntityName());
      statement.setTimestamp(5, now);
      statement.setString(6, entityDetail.getCreatedBy());
      // ENTITY_NAME_UP holds the upper-cased name, and lookups by name in this class compare
      // against it. The English locale keeps the case mapping independent of the server's default
      // locale.
      statement.setString(7, entityDetail.getEntityName().toUpperCase(Locale.ENGLISH));
      statement.executeUpdate();
      // The id must be set before the helpers run, because both read entityDetail.getId() for
      // their foreign keys.
      entityDetail.setId(id);
      //save all columns of the EntitySet
      insertIntoColumnTable(connection, entityDetail, statement);
      //Save all associations of the EntityDetail if exists
      insertIntoAssociationTable(entityDetail, connection, statement);
      //commit the transaction
      transaction.commit();
    } catch (ServiceLocatorException e) {
      // This catch logs and rethrows ServiceLocatorException without calling rollback, unlike the
      // two catches below.
      LOG.error("Unable to connect to datasource, ", e);
      throw e;
    } catch (SQLException ex) {
      //rollback the transaction if exception occurs
      transaction.rollback();
      LOG.error("Error during saving entity details, ", ex);
      throw ex;
    } catch (Exception ex) {
      //rollback the transaction if exception occurs
      transaction.rollback();
      LOG.error("Error during saving entity details, ", ex);
      throw ex;
    } finally {
      //close the resources
      XMIIDataSource.close(connection, statement, results);
    }
    return id;
  }

  /**
   * Method to insert the columns of entity details 'entityDetail' in XMII_ENTITY_COLUMN table using
   * 'statement'
   *
   * @param connection
   * @param entityDetail
   * @param statement
   * @throws SQLException
   */
  private static void insertIntoColumnTable(Connection connection, EntityDetail entityDetail,
      PreparedStatement statement) throws SQLException {
    // Inserts one XMII_ENTITY_COLUMN row per map entry for an entity that is already inserted,
    // sending them all in a single batch. A null or empty column map inserts nothing.
    Map<String, EntityColumnInfo> columnInfo = entityDetail.getColumnsInfo();
    EntityColumnInfo info;
    long columnId = -1;
    if (columnInfo != null && columnInfo.size() > 0) {
      // NAME_ALIAS receives the same value as NAME.
      String columnSql = "INSERT INTO XMII_ENTITY_COLUMN(ID, ENTITYID, NAME, NAME_ALIAS, SQL_TYPE, IS_NULL, IS_KEY) VALUES (?,?,?,?,?,?,?)";
      statement = connection.prepareStatement(columnSql);
      //for each column in the EntityDetail
      for (Map.Entry<String, EntityColumnInfo> entry : columnInfo.entrySet()) {
        info = entry.getValue();
        //get next column id
        columnId = SequenceDAO.next(connection, SequenceDAO.OLINGO_COLUMN_ID_SEQUENCE);
        statement.setLong(1, columnId);
        statement.setLong(2, entityDetail.getId());
        statement.setString(3, info.getName());
        statement.setString(4, info.getName());
        statement.setInt(5, info.getSqlType());
        // The flags are stored as the text 'true' or 'false'. String.valueOf already gives lower
        // case, and toLowerCase with the English locale fixes it.
        statement.setString(6, String.valueOf(info.isNull()).toLowerCase(Locale.ENGLISH));
        statement.setString(7, String.valueOf(info.isKey()).toLowerCase(Locale.ENGLISH));
        statement.addBatch();
      }
      // All column inserts are sent together. A failure throws SQLException up to
      // saveEntityDetails, which rolls the transaction back.
      statement.executeBatch();
    }
  }

  /**
   * @param entityDetail
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void insertIntoAssociationTable(EntityDetail entityDetail, Connection connection,
      PreparedStatement statement) throws SQLException {
    // For each association, finds the target entity id and the from and to column ids by name,
    // queues the association row and inserts its link rows. Names are matched upper-cased through
    // ENTITY_NAME_UP, so the target entity and both link columns must already exist for the
    // lookups to return a row. Nothing happens for a null or empty list.
    ResultSet results = null;
    EntityAssociation association;
    PreparedStatement insertStatement = null;
    PreparedStatement insertLinksStatement = null;
    List<EntityAssociationLinks> links;
    EntityAssociationLinks link;
    long fromColId;
    long toColId;
    List<EntityAssociation> associations = entityDetail.getAssociations();
    if (associations != null && associations.size() > 0) {
      String insertSql =
          "INSERT INTO XMII_ENTITY_ASSOCT(ID, FROM_ENTITY_ID, TO_ENTITY_ID, NAME, NAVIGATION_NAME, " +
              "MULTIPLICITY,RELATION_TYPE) VALUES (?,?,?,?,?,?,?)";
      // One insert statement collects every association row and runs once after the loop. Link
      // rows run per association inside the loop.
      insertStatement = connection.prepareStatement(insertSql);
      long associationId;
      long toEntityId;
      String sql = "SELECT ID FROM XMII_ENTITY_DETAIL WHERE ENTITY_NAME_UP = ?";
      // One query returns both column ids for a link. Column A is the named column of the source
      // entity and column C is the named column of the target entity, each matched through its
      // entity's upper-cased name.
      String columnsSql = "SELECT A.ID FROM_COLID, C.ID TO_COLID FROM XMII_ENTITY_COLUMN A," +
          "XMII_ENTITY_DETAIL B,XMII_ENTITY_COLUMN C,XMII_ENTITY_DETAIL D WHERE " +
          "A.NAME = ? AND A.ENTITYID = B.ID AND B.ENTITY_NAME_UP = ?AND C.ENTITYID = D.ID AND " +
          "C.NAME = ? AND D.ENTITY_NAME_UP = ?";
      String insertLinksSql = "INSERT INTO XMII_EN_ASSC_LINKS (ASSC_ID, FROM_COL_ID, TO_COL_ID) VALUES (?,?,?)";
      for (int i = 0; i < associations.size(); i++) {
        association = associations.get(i);
        // A fresh lookup statement is prepared for each association. It is closed after the target
        // id is read, before the variable is reused for the column query.
        statement = connection.prepareStatement(sql);
        statement.setString(1, association.getToEntityName().toUpperCase(Locale.ENGLISH));
        results = statement.executeQuery();
        // Only the first matching entity row is read.
        results.next();
        toEntityId = results.getLong(1);
        statement.close();
        results.close();
        // The association id is drawn now so the link rows below can carry it, even though the
        // association batch runs only after the loop.
        associationId = SequenceDAO.next(connection, SequenceDAO.OLINGO_ASSOCIATION_ID_SEQUENCE);
        insertStatement.setLong(1, associationId);
        insertStatement.setLong(2, entityDetail.getId());
        insertStatement.setLong(3, toEntityId);
        insertStatement.setString(4, association.getAssociationName());
        insertStatement.setString(5, association.getNavigationName());
        // getMultiplicity and getRelationType are dereferenced directly, so each association must
        // carry both values.
        insertStatement.setString(6, association.getMultiplicity().getvalue());
        insertStatement.setString(7, association.getRelationType().getValue());
        insertStatement.addBatch();
        statement = connection.prepareStatement(columnsSql);
        links = association.getAssociationlinks();
        insertLinksStatement = connection.prepareStatement(insertLinksSql);
        // Each link runs the column query again with its own names and queues one link row with
        // the association id and both column ids. For example, a link OrderID to OrderID from
        // Order to Item binds ('OrderID', 'ORDER', 'OrderID', 'ITEM').
        for (int j = 0; j < links.size(); j++) {
          link = links.get(j);
          statement.setString(1, link.getFromColumnName());
          statement.setString(2, entityDetail.getEntityName().toUpperCase(Locale.ENGLISH));
          statement.setString(3, link.getToColumnName());
          statement.setString(4, association.getToEntityName().toUpperCase(Locale.ENGLISH));
          results = statement.executeQuery();
          results.next();
          fromColId = results.getLong(1);
          toColId = results.getLong(2);
          insertLinksStatement.setLong(1, associationId);
          insertLinksStatement.setLong(2, fromColId);
          insertLinksStatement.setLong(3, toColId);
          insertLinksStatement.addBatch();
        }
        results.close();
        statement.close();
        // The link rows of this association are written before the loop moves on to the next
        // association.
        insertLinksStatement.executeBatch();
        insertLinksStatement.close();
      }
      // All queued association rows are written in one batch here.
      insertStatement.executeBatch();
      insertStatement.close();
    }
  }

  /**
   * Method to retrieve path name from the Full path
   *
   * @param filePath
   * @return
   */
  private static String getPath(String filePath) {
    // Returns everything before the last '/', so 'Default/Models/Order' gives 'Default/Models'. A
    // path without '/' is returned whole, so 'Order' gives 'Order'.
    int index = filePath.lastIndexOf("/");
    if (index > -1) {
      return filePath.substring(0, index);
    }
    return filePath;
  }

  /**
   * Method to retrieve the file name with the '.mdop' extension from the Full path
   *
   * @param filePath
   * @return
   */
  private static String getFileName(String filePath) {
    // Takes the part after the last '/' and appends '.mdop'. Both 'Default/Models/Order' and
    // 'Order' give 'Order.mdop'.
    int index = filePath.lastIndexOf("/");
    if (index > -1) {
      filePath = filePath.substring(index + 1, filePath.length());
    }
    filePath = filePath + ".mdop";
    return filePath;
  }


  /**
   * Method to retrieve entity name list
   *
   * @return
   * @throws Exception
   */
  public static List<EntityDetail> getEntityList() throws Exception {
    // Lists every stored entity with its header fields only, without columns or associations,
    // newest CREATED_DATE first.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    String sql;
    List<EntityDetail> entityDetails = null;
    try {
      connection = XMIIDataSource.getConnection();
      sql =
          "SELECT ID, REFERENCE_OBJECT, DATA_SERVER, ENTITY_NAME, CREATED_DATE ,CREATED_BY FROM XMII_ENTITY_DETAIL " +
              "ORDER BY CREATED_DATE DESC";
      statement = connection.prepareStatement(sql);
      results = statement.executeQuery();
      entityDetails = populateEntityList(results);
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Entity List details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Entity List details", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return entityDetails;
  }

  /**
   * Method to populate Entity List in a List from 'ResultSet' object
   *
   * @param results
   * @return
   * @throws SQLException
   */
  private static List<EntityDetail> populateEntityList(ResultSet results) throws SQLException {
    // Builds one EntityDetail per row. The list is empty when the table has no rows.
    List<EntityDetail> entityDetails = new ArrayList();
    EntityDetail entityDetail;
    Calendar calendar;
    while (results.next()) {
      entityDetail = new EntityDetail();
      entityDetail.setId(results.getLong(1));
      entityDetail.setReferenceObject(results.getString(2));
      entityDetail.setDataServer(results.getString(3));
      entityDetail.setEntityName(results.getString(4));
      Timestamp timestamp = results.getTimestamp(5);
      // A null CREATED_DATE leaves the created date unset. Otherwise the timestamp's milliseconds
      // go into a Calendar in the default time zone and locale.
      if (timestamp != null) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp.getTime());
        entityDetail.setCreatedDate(calendar);
      }
      entityDetail.setCreatedBy(results.getString(6));

      entityDetails.add(entityDetail);
    }
    return entityDetails;
  }

  /**
   * Method to retrieve Entity details
   *
   * @return
   * @throws Exception
   */
  public static EntityDetail getEntityDetails(String entityName, long referenceObject) throws Exception {
    // Loads the named entity's columns together with the folder and file name of the file whose id
    // equals referenceObject. Returns null when no row matches.
    EntityDetail entityDetail = null;
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    StringBuilder sql = new StringBuilder(300);
    try {
      connection = XMIIDataSource.getConnection();
      sql.append("SELECT COLUM.NAME COLNAME, SQL_TYPE, IS_NULL, IS_KEY ,ENTITY_NAME ,DETAILS.ID, PATHS.FULLPATH,FILES" +
          ".NAME FROM XMII_ENTITY_DETAIL DETAILS ,XMII_ENTITY_COLUMN COLUM,XMII_PATHS PATHS,XMII_FILES FILES WHERE " +
          " ENTITY_NAME_UP = ? AND DETAILS.ID = COLUM.ENTITYID AND PATHS.ID = FILES.PATHID ");
      sql.append(" AND FILES.ID = ? ");
      // Rows are ordered by column name. populateEntityDetails takes the entity fields from the
      // first row only.
      sql.append("ORDER BY COLNAME");
      statement = connection.prepareStatement(sql.toString());
      // The name is upper-cased in the English locale to match ENTITY_NAME_UP.
      statement.setString(1, entityName.toUpperCase(Locale.ENGLISH));
      statement.setLong(2, referenceObject);
      results = statement.executeQuery();
      entityDetail = populateEntityDetails(results);
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Entity details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Entity details", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return entityDetail;
  }

  /**
   * Method to retrieve Entity details
   *
   * @return
   * @throws Exception
   */
  public static EntityDetail getEntityDetails(String entityName) throws Exception {
    // Loads the entity stored under the given name, matched case-insensitively through
    // ENTITY_NAME_UP, with its columns but without associations or a file path. Because of the
    // inner join, it returns null when the entity has no column rows.
    EntityDetail entityDetail = null;
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    try {
      connection = XMIIDataSource.getConnection();
      StringBuilder selectEntity = new StringBuilder(200);
      selectEntity.append("SELECT ENTITY.ID ENTITY_ID, ENTITY.REFERENCE_OBJECT, ENTITY.ENTITY_NAME, " +
          "COLUMNS.ID, COLUMNS.NAME COLUMN_NAME, COLUMNS.IS_KEY, COLUMNS.IS_NULL, COLUMNS.SQL_TYPE ");
      // In an inner join, the name condition inside ON filters the same way a WHERE condition
      // would.
      selectEntity.append("FROM XMII_ENTITY_DETAIL ENTITY INNER JOIN " +
          "XMII_ENTITY_COLUMN COLUMNS ON ENTITY.ID = COLUMNS.ENTITYID AND ENTITY.ENTITY_NAME_UP = ? ");
      selectEntity.append("ORDER BY ENTITY_ID");
      statement = connection.prepareStatement(selectEntity.toString());
      statement.setString(1, entityName.toUpperCase(Locale.ENGLISH));
      results = statement.executeQuery();
      entityDetail = populateEntityInfo(results);
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Entity details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Entity details", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return entityDetail;
  }

  /**
   * Method to populate Entity details in EntityDetail object from 'ResultSet'
   *
   * @param results
   * @return
   * @throws SQLException
   */
  private static EntityDetail populateEntityDetails(ResultSet results) throws SQLException {
    // The counter i only marks the first row. That row creates the EntityDetail and fills its id,
    // file path and name from columns 6, 7 with 8, and 5. Every row, including the first, adds one
    // column. With no rows the method returns null.
    EntityDetail entityDetail = null;
    Map<String, EntityColumnInfo> entityColumnInfo = null;
    int i = 0;
    EntityColumnInfo columnInfo;
    //profider result set fill the details to entityDeatil object
    while (results.next()) {
      if (i == 0) {
        entityDetail = new EntityDetail();
        entityDetail.setId(results.getLong(6));
        // The folder and file name are joined back into the path form that saveEntityDetails
        // splits, with the file extension removed.
        entityDetail.setFilePath(getFileWithPath(results.getString(7), results.getString(8)));
        entityDetail.setEntityName(results.getString(5));
        entityColumnInfo = new HashMap();
        entityDetail.setColumnsInfo(entityColumnInfo);
        i++;
      }
      columnInfo = new EntityColumnInfo();
      columnInfo.setName(results.getString(1));
      columnInfo.setSqlType(results.getInt(2));
      columnInfo.setNull(results.getString(3));
      columnInfo.setKey(results.getString(4));
      // Keyed by name, so a repeated name keeps the values of the last row.
      entityColumnInfo.put(columnInfo.getName(), columnInfo);
    }
    return entityDetail;
  }


  /**
   * Method to populate Entity details in EntityDetail object from 'ResultSet'
   *
   * @param results
   * @return
   * @throws SQLException
   */
  private static EntityDetail populateEntityInfo(ResultSet results) throws SQLException {
    // Uses the same first-row pattern as populateEntityDetails, but matches the column order of
    // the name-only query. Entity id, reference object and name come from columns 1 to 3. Each
    // row's column name, SQL type, nullable flag and key flag come from columns 5, 8, 7 and 6.
    EntityDetail entityDetail = null;
    Map<String, EntityColumnInfo> entityColumnInfo = null;
    int i = 0;
    EntityColumnInfo columnInfo;
    //profider result set fill the details to entityDeatil object
    while (results.next()) {
      if (i == 0) {
        entityDetail = new EntityDetail();
        entityDetail.setId(results.getLong(1));
        entityDetail.setReferenceObject(results.getString(2));
        entityDetail.setEntityName(results.getString(3));
        entityColumnInfo = new HashMap();
        entityDetail.setColumnsInfo(entityColumnInfo);
        i++;
      }
      columnInfo = new EntityColumnInfo();
      columnInfo.setName(results.getString(5));
      columnInfo.setSqlType(results.getInt(8));
      columnInfo.setNull(results.getString(7));
      columnInfo.setKey(results.getString(6));
      entityColumnInfo.put(columnInfo.getName(), columnInfo);
    }
    return entityDetail;
  }

  /**
   * @param path
   * @param filename
   * @return
   */
  private static String getFileWithPath(String path, String filename) {
    // Joins the folder and the file name without its last extension, so 'Default/Models' and
    // 'Order.mdop' give 'Default/Models/Order'. The file name must contain a dot: with none,
    // lastIndexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
    int index = filename.lastIndexOf(".");
    return path + "/" + filename.substring(0, index);
  }

  /**
   * Method to check whether Entity name already exists
   *
   * @param entityName
   * @param entityId
   * @return
   * @throws Exception
   */
  public static int checkEntityNameExists(String entityName, long entityId) throws Exception {
    // Returns how many stored entities use the name, for a duplicate check. A positive entityId
    // delegates to checkEntityNameExistsWithId, which leaves that entity's own row out of the
    // count. Zero or a negative id counts all rows.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    String sql;
    int count = 0;
    if (entityId > 0) {
      count = checkEntityNameExistsWithId(entityName, entityId);
    } else {
      try {
        connection = XMIIDataSource.getConnection();
        // The name is bound unchanged and compared with the upper-cased ENTITY_NAME_UP column, so
        // only an exact match with the stored upper-case form is counted.
        sql = "SELECT COUNT(*) FROM XMII_ENTITY_DETAIL WHERE ENTITY_NAME_UP = ? ";
        statement = connection.prepareStatement(sql);
        statement.setString(1, entityName);
        results = statement.executeQuery();
        // COUNT(*) without GROUP BY gives exactly one row, so this loop runs once.
        while (results.next()) {
          count = results.getInt(1);
        }
      } catch (ServiceLocatorException e) {
        LOG.error("Unable to connect to datasource ", e);
        throw e;
      } catch (SQLException ex) {
        LOG.error("Unable to retrieve Entity name exists", ex);
        throw ex;
      } catch (Exception ex) {
        LOG.error("Unable to retrieve Entity name exists", ex);
        throw ex;
      } finally {
        XMIIDataSource.close(connection, statement, results);
      }
    }
    return count;
  }

  /**
   * Method to retrieve the navigation details of the entity with the given entity id
   *
   * @param entityId
   * @return
   * @throws Exception
   */
  public static EntityDetail getNavigationDetails(int entityId) throws Exception {
    // Returns an EntityDetail that holds only the outgoing associations of the given entity id,
    // each with its link column names and SQL types. The detail's other fields stay unset.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    EntityDetail entityDetail = null;
    String sql;

    try {
      connection = XMIIDataSource.getConnection();

      // Joins the source entity, its columns B, the associations C, links D, the target entity and
      // the target columns E. Each result row is one link with both column names and both SQL
      // types.
      sql =
          "SELECT C.NAME ASSO_NAME, C.NAVIGATION_NAME, C.MULTIPLICITY, TO_ENTITY.ENTITY_NAME TO_ENTITY_NAME, " +
              "B.NAME FROM_COLUMN_NAME, E.NAME TO_COLUMN_NAME,C.RELATION_TYPE,B.SQL_TYPE FROM_COL_TYPE,E.SQL_TYPE" +
              " TO_COL_TYPE " +
              "FROM XMII_ENTITY_DETAIL FROM_ENTITY, XMII_ENTITY_COLUMN B, XMII_ENTITY_ASSOCT C, " +
              "XMII_EN_ASSC_LINKS D, XMII_ENTITY_DETAIL TO_ENTITY, XMII_ENTITY_COLUMN E " +
              "WHERE FROM_ENTITY.ID = ? AND FROM_ENTITY.ID = B.ENTITYID AND FROM_ENTITY.ID = C.FROM_ENTITY_ID " +
              "AND C.ID = D.ASSC_ID AND C.TO_ENTITY_ID = TO_ENTITY.ID " +
              "AND B.ID = D.FROM_COL_ID AND E.ENTITYID = C.TO_ENTITY_ID AND E.ID = D.TO_COL_ID " +
              "ORDER BY TO_ENTITY_NAME";

      statement = connection.prepareStatement(sql);
      // The int id is widened to long for binding.
      statement.setLong(1, (long) entityId);
      results = statement.executeQuery();
      entityDetail = populateNavigationDetails(results);
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Navigation details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Navigation details", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return entityDetail;
  }

  /**
   * Method to populate Navigation Details from ResultSet
   *
   * @param results
   * @return
   * @throws SQLException
   */
  private static EntityDetail populateNavigationDetails(ResultSet results) throws SQLException {
    // Groups consecutive rows by association name (column 1). A row whose name differs from the
    // previous row's starts a new EntityAssociation, and every row adds one link. For example,
    // rows named OrderItems, OrderItems, OrderCustomer give two associations, the first with two
    // links. The returned detail is never null, and its list is empty when there are no rows.
    String lastAssociationName = "";
    EntityAssociation association;
    List<EntityAssociation> associations = new ArrayList();
    EntityDetail entityDetail = new EntityDetail();
    List<EntityAssociationLinks> links = null;
    EntityAssociationLinks link;
    String currentAssociation;
    //for each result set in the result
    while (results.next()) {
      currentAssociation = results.getString(1);
      //if the current Association is not same as last association
      //then add the current association detail in 'association' list
      if (!StringUtil.equals(lastAssociationName, currentAssociation)) {
        association = new EntityAssociation();
        association.setAssociationName(currentAssociation);
        association.setNavigationName(results.getString(2));
        association.setMultiplicity(MultiplicityTypes.getMultiplicityForValue(results.getString(3)));
        association.setToEntityName(results.getString(4));
        // Multiplicity and relation type are read back through their enum lookups, and the link's
        // column types come from columns 8 and 9.
        association.setRelationType(RelationTypes.getRelationTypeForValue(results.getString(7)));
        links = new ArrayList();
        association.setAssociationlinks(links);
        //Add the association details to List
        associations.add(association);
        lastAssociationName = currentAssociation;
      }
      link = new EntityAssociationLinks();
      link.setFromColumnName(results.getString(5));
      link.setToColumnName(results.getString(6));
      link.setFromColType(results.getInt(8));
      link.setToColType(results.getInt(9));

      links.add(link);
    }
    entityDetail.setAssociations(associations);
    return entityDetail;

  }

  /**
   * Method to retrieve Column details of the given target entity name
   *
   * @param entityName
   * @return
   * @throws Exception
   */
  public static List<EntityColumnInfo> getTargetColumDetails(String entityName) throws Exception {
    // Returns the name and SQL type of each column of the named entity, in no set order. The list
    // is empty for an unknown name.
    List<EntityColumnInfo> columnInfo = new ArrayList<EntityColumnInfo>();
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    String sql;
    EntityColumnInfo info;
    try {
      connection = XMIIDataSource.getConnection();
      sql =
          "SELECT COLUM.NAME COLNAME, COLUM.SQL_TYPE FROM XMII_ENTITY_DETAIL DETAILS ,XMII_ENTITY_COLUMN COLUM " +
              "WHERE  ENTITY_NAME_UP = ? AND DETAILS.ID = COLUM.ENTITYID";
      statement = connection.prepareStatement(sql);
      statement.setString(1, entityName.toUpperCase(Locale.ENGLISH));
      results = statement.executeQuery();
      //fill the result set to the column info object
      while (results.next()) {
        info = new EntityColumnInfo();
        info.setName(results.getString(1));
        info.setSqlType(results.getInt(2));
        columnInfo.add(info);
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve target entity column details", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve target entity column details", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return columnInfo;
  }

  /**
   * Method to check for Entity name exists with the given entity id
   *
   * @param entityName
   * @param entityId
   * @return
   * @throws Exception
   */
  public static int checkEntityNameExistsWithId(String entityName, long entityId) throws Exception {
    // Counts entities other than entityId that use the name. As in checkEntityNameExists, the name
    // is bound unchanged against ENTITY_NAME_UP. The -1 start value is kept only if no row comes
    // back, which COUNT(*) does not allow.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    String sql;
    int count = -1;
    try {
      connection = XMIIDataSource.getConnection();
      sql = "SELECT COUNT(*) FROM XMII_ENTITY_DETAIL WHERE ID <> ? and ENTITY_NAME_UP = ?";
      statement = connection.prepareStatement(sql);
      statement.setLong(1, entityId);
      statement.setString(2, entityName);
      results = statement.executeQuery();
      while (results.next()) {
        count = results.getInt(1);
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Entity name exists with id", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Entity name exists with id", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return count;
  }

  /**
   * Method to update Entity details
   *
   * @param entityDetail
   * @throws Exception
   */
  public static void updateEntityDetails(EntityDetail entityDetail,boolean isColumnModified,boolean nullableChanged) throws Exception {
    // Rewrites the entity row, then optionally prunes or updates its columns and replaces its
    // outgoing associations, all inside one transaction. SQL and other exceptions roll the
    // transaction back. CREATED_DATE and CREATED_BY are overwritten with the current time and the
    // detail's creator on every update.
    Connection connection = null;
    PreparedStatement statement = null;
    String sql;
    Timestamp now = new Timestamp((new Date()).getTime());
    JTAHandler transaction = new JTAHandler();
    try {
      //begin the transaction
      transaction.begin();
      //get DB connection
      connection = XMIIDataSource.getConnection();
      //Update the entity name details
      sql =
          "UPDATE XMII_ENTITY_DETAIL SET ENTITY_NAME = ? ,ENTITY_NAME_UP = ?,CREATED_DATE = ?,CREATED_BY = ? WHERE " +
              "ID = ?";
      statement = connection.prepareStatement(sql);
      statement.setString(1, entityDetail.getEntityName());
      statement.setString(2, entityDetail.getEntityName().toUpperCase(Locale.ENGLISH));
      statement.setTimestamp(3, now);
      statement.setString(4, entityDetail.getCreatedBy());
      statement.setLong(5, entityDetail.getId());
      statement.executeUpdate();
      //update the columns if there are any changes
      updateColumnTable(entityDetail,isColumnModified,nullableChanged, connection, statement);
      //update the associations if there are any changes
      updateAssociationInfo(entityDetail, connection, statement);
      //commit the transaction
      transaction.commit();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      throw e;
    } catch (SQLException e) {
      transaction.rollback();
      LOG.error("Unable to update entity details", e);
      throw e;
    } catch (Exception ex) {
      transaction.rollback();
      LOG.error("Unable to update entity details", ex);
      throw ex;
    } finally {
      // No result set is held at this level, so only the connection and the statement are passed
      // to close.
      XMIIDataSource.close(connection, statement);
    }
  }

  /**
   * @param entityDetail
   * @param isColumnModified
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void updateColumnTable(EntityDetail entityDetail, boolean isColumnModified,boolean nullableChanged,
      Connection connection,
      PreparedStatement statement) throws SQLException {

    // Does nothing for a null or empty column map. With isColumnModified set, it deletes every
    // stored column of the entity whose name is no longer in the map. With nullableChanged set, it
    // rewrites IS_NULL for each named column. Neither branch inserts columns.
    Map<String, EntityColumnInfo> columnMap = entityDetail.getColumnsInfo();
    ResultSet resultSet = null;
    StringBuilder sqlBuilder = null;
    if (columnMap != null && columnMap.size() > 0) {
      List<EntityColumnInfo> columnList = new ArrayList(columnMap.values());
      if (isColumnModified) {
        // Builds one placeholder per map entry, so three columns give 'IN(?,?,?)'. Parameter 1 is
        // the entity id, so the names are bound from index 2.
        sqlBuilder = new StringBuilder("SELECT ID FROM XMII_ENTITY_COLUMN WHERE ENTITYID = ? AND NAME IN(");
        sqlBuilder.append("?");
        for (int i = 1; i < columnList.size(); i++) {
          sqlBuilder.append(",").append("?");
        }
        statement = connection.prepareStatement(sqlBuilder.append(")").toString());
        statement.setLong(1, entityDetail.getId());
        for (int i = 0; i < columnList.size(); i++) {
          statement.setString(i + 2, columnList.get(i).getName());
        }
        resultSet = statement.executeQuery();
        // These are the ids of stored columns whose names are still in the map. A name with no
        // stored row adds nothing.
        List<Long> idList = getIdList(resultSet);
        statement.close();
        sqlBuilder.setLength(0);
        sqlBuilder.append("DELETE FROM XMII_ENTITY_COLUMN WHERE ENTITYID = ?");
        // If no stored names matched, idList is empty and every stored column of the entity is
        // deleted.
        if (!idList.isEmpty()) {
          sqlBuilder.append(" AND ID NOT IN(");
          sqlBuilder.append("?");
          for (int i = 1; i < idList.size(); i++) {
            sqlBuilder.append(",").append("?");
          }
          sqlBuilder.append(")");
        }
        statement = connection.prepareStatement(sqlBuilder.toString());
        statement.setLong(1, entityDetail.getId());
        for (int i = 0; i < idList.size(); i++) {
          statement.setLong(i + 2, idList.get(i));
        }
        statement.executeUpdate();
      }

      if(nullableChanged){
        sqlBuilder = new StringBuilder();
        sqlBuilder.append("UPDATE XMII_ENTITY_COLUMN SET IS_NULL = ? WHERE ENTITYID = ? AND NAME = ?");
        statement = connection.prepareStatement(sqlBuilder.toString());
        EntityColumnInfo info;
        for(Map.Entry<String,EntityColumnInfo> column:columnMap.entrySet()){
          info = column.getValue();
          // String.valueOf writes 'true' or 'false', the same lower-case text
          // insertIntoColumnTable stores. Each entry matches by entity id and name, so a name
          // without a stored row updates nothing.
          statement.setString(1,String.valueOf(info.isNull()));
          statement.setLong(2, entityDetail.getId());
          statement.setString(3,info.getName());
          statement.addBatch();
        }
        statement.executeBatch();
      }
    }
  }

  /**
   * @param resultSet
   * @return
   * @throws SQLException
   */
  private static List<Long> getIdList(ResultSet resultSet) throws SQLException {
    // Reads column 1 of every remaining row as a long. An empty result gives an empty list.
    List<Long> list = new ArrayList();
    while (resultSet.next()) {
      list.add(resultSet.getLong(1));
    }
    return list;
  }

  /**
   * @param entityDetail
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void updateAssociationInfo(EntityDetail entityDetail, Connection connection,
      PreparedStatement statement) throws SQLException {
    // A null association list leaves stored associations untouched. Otherwise every association
    // whose FROM_ENTITY_ID is this entity is deleted along with its link rows, and the given list
    // is inserted again with fresh sequence ids, so an empty list just removes them. Associations
    // from other entities that point at this one are kept.
    List<EntityAssociation> associationList = entityDetail.getAssociations();
    List<Long> associations;
    ResultSet results = null;

    if (associationList != null) {
      statement = connection.prepareStatement("SELECT ID FROM XMII_ENTITY_ASSOCT WHERE FROM_ENTITY_ID = ?");
      statement.setLong(1, entityDetail.getId());
      results = statement.executeQuery();
      associations = getIdList(results);
      statement.close();
      results.close();
      if (associations != null && associations.size() > 0) {
        StringBuilder deleteBuilder = new StringBuilder("DELETE FROM XMII_ENTITY_ASSOCT WHERE ID IN (");
        StringBuilder parametersBuilder = new StringBuilder("");
        // parametersBuilder holds ', ? ' once for each id after the first and is reused for both
        // deletes. With three ids, both statements end in 'IN ( ? , ? , ? )'.
        for (int i = 1; i < associations.size(); i++) {
          parametersBuilder.append(", ? ");
        }
        statement =
            connection.prepareStatement(deleteBuilder.append(" ? ").append(parametersBuilder.toString()).append(")").
                toString());
        for (int i = 0; i < associations.size(); i++) {
          statement.setLong(i + 1, associations.get(i));
        }
        statement.executeUpdate();
        statement.close();
        deleteBuilder.setLength(0);
        // The link rows are removed with the same id list. Both deletes run in the caller's
        // transaction, so a failure here also undoes the association delete.
        deleteBuilder.append("DELETE FROM XMII_EN_ASSC_LINKS WHERE ASSC_ID IN (");
        statement =
            connection.prepareStatement(deleteBuilder.append(" ? ").append(parametersBuilder.toString()).append(")").
                toString());
        for (int i = 0; i < associations.size(); i++) {
          statement.setLong(i + 1, associations.get(i));
        }
        statement.executeUpdate();
        statement.close();
      }
      if (associationList.size() > 0) {
        // insertIntoAssociationTable reads the list from entityDetail again and uses the entity id
        // the caller set.
        insertIntoAssociationTable(entityDetail, connection, statement);
      }
    }

  }

  /**
   * @param entityId
   * @throws Exception
   */
  public static void deleteEntityDetails(long entityId) throws Exception {
    // Removes an entity in one transaction. First it deletes every association where the entity is
    // source or target, with their links, then its columns, then the entity row.
    Connection connection = null;
    PreparedStatement statement = null;
    JTAHandler transaction = new JTAHandler();
    ResultSet results = null;
    try {
      transaction.begin();
      connection = XMIIDataSource.getConnection();
      // statement is still null here. Each helper prepares its own statement in its parameter, so
      // the finally block receives null for both statement and results.
      deleteAssociationDetails(entityId, connection, statement);
      deleteColumnDetails(entityId, connection, statement);
      deleteEntityDetail(entityId, connection, statement);
      transaction.commit();
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource, ", e);
      throw e;
    } catch (SQLException e) {
      transaction.rollback();
      LOG.error("Unable to delete entity details ", e);
      throw e;
    } catch (Exception ex) {
      transaction.rollback();
      LOG.error("Unable to delete entity details ", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }

  }

  /**
   * @param entityId
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void deleteEntityDetail(long entityId, Connection connection, PreparedStatement statement) throws
      SQLException {
    // Runs last, after the associations and columns that refer to this entity id are gone.
    statement = connection.prepareStatement("DELETE FROM XMII_ENTITY_DETAIL WHERE ID = ?");
    statement.setLong(1, entityId);
    statement.executeUpdate();
  }

  /**
   * @param entityId
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void deleteColumnDetails(long entityId, Connection connection, PreparedStatement statement) throws
      SQLException {
    // Removes every column row of the entity.
    statement = connection.prepareStatement("DELETE FROM XMII_ENTITY_COLUMN WHERE ENTITYID = ?");
    statement.setLong(1, entityId);
    statement.executeUpdate();
    statement.close();
  }

  /**
   * @param entityId
   * @param connection
   * @param statement
   * @throws SQLException
   */
  private static void deleteAssociationDetails(long entityId, Connection connection, PreparedStatement statement)
      throws SQLException {
    // Collects the ids of associations in both directions, so references from other entities to
    // this one are removed too. It then deletes those association rows and their link rows using
    // an IN list with one placeholder per id.
    List<Long> associationsList = new ArrayList();
    statement =
        connection.prepareStatement("SELECT ID FROM XMII_ENTITY_ASSOCT WHERE FROM_ENTITY_ID = ? OR TO_ENTITY_ID = ?");
    statement.setLong(1, entityId);
    statement.setLong(2, entityId);
    ResultSet results = statement.executeQuery();
    while (results.next()) {
      associationsList.add(results.getLong(1));
    }

    statement.close();
    results.close();

    if (associationsList.size() > 0) {
      StringBuilder deleteBuilder = new StringBuilder("DELETE FROM XMII_ENTITY_ASSOCT WHERE ID IN (");
      StringBuilder parametersBuilder = new StringBuilder("");
      for (int i = 1; i < associationsList.size(); i++) {
        parametersBuilder.append(", ? ");
      }
      statement =
          connection.prepareStatement(deleteBuilder.append(" ? ").append(parametersBuilder.toString()).append(")").
              toString());
      for (int i = 0; i < associationsList.size(); i++) {
        statement.setLong(i + 1, associationsList.get(i));
      }
      statement.executeUpdate();
      statement.close();
      deleteBuilder.setLength(0);
      deleteBuilder.append("DELETE FROM XMII_EN_ASSC_LINKS WHERE ASSC_ID IN (");
      statement =
          connection.prepareStatement(deleteBuilder.append(" ? ").append(parametersBuilder.toString()).append(")").
              toString());
      for (int i = 0; i < associationsList.size(); i++) {
        statement.setLong(i + 1, associationsList.get(i));
      }
      statement.executeUpdate();
      statement.close();
    }
  }

  /**
   * @param source
   * @param target
   * @return
   * @throws Exception
   */
  public static EntityDetail getNavigationFromSourceToTarget(String source, String target) throws Exception {
    // Uses the same join and row layout as getNavigationDetails, restricted to associations from
    // the source entity name to the target entity name, both matched upper-cased.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    try {
      connection = XMIIDataSource.getConnection();
      StringBuilder sql = new StringBuilder(200);
      sql.append("SELECT C.NAME ASSO_NAME, C.NAVIGATION_NAME, C.MULTIPLICITY, TO_ENTITY.ENTITY_NAME TO_ENTITY_NAME, " +
          "B.NAME FROM_COLUMN_NAME, E.NAME TO_COLUMN_NAME,C.RELATION_TYPE,B.SQL_TYPE FROM_COL_TYPE," +
          "E.SQL_TYPE TO_COL_TYPE ");
      sql.append(
          "FROM XMII_ENTITY_DETAIL FROM_ENTITY, XMII_ENTITY_COLUMN B, XMII_ENTITY_ASSOCT C, XMII_EN_ASSC_LINKS D, ");
      sql.append("XMII_ENTITY_DETAIL TO_ENTITY, XMII_ENTITY_COLUMN E ");
      sql.append(
          "WHERE FROM_ENTITY.ENTITY_NAME_UP = ? AND FROM_ENTITY.ID = B.ENTITYID AND FROM_ENTITY.ID = C.FROM_ENTITY_ID AND C" +
              ".ID = D.ASSC_ID ");
      sql.append(
          "AND C.TO_ENTITY_ID = TO_ENTITY.ID AND B.ID = D.FROM_COL_ID AND E.ENTITYID = C.TO_ENTITY_ID AND E.ID = D" +
              ".TO_COL_ID AND TO_ENTITY.ENTITY_NAME_UP = ? ");
      sql.append("ORDER BY TO_ENTITY_NAME");

      statement = connection.prepareStatement(sql.toString());
      statement.setString(1, source.toUpperCase(Locale.ENGLISH));
      statement.setString(2, target.toUpperCase(Locale.ENGLISH));
      results = statement.executeQuery();
      // populateNavigationDetails reads every row before the finally block closes the result set
      // and the connection.
      return populateNavigationDetails(results);
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve Navigation details from source to navigation", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve Navigation details from source to navigation", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
  }

  /**
   * Method to retrieve dependent associations of the MDO from the entityId
   *
   * @param entityID
   * @return
   * @throws Exception
   */
  public static List<EntityAssociation> getDependentAssociations(long entityID) throws Exception {
    // Returns the composition associations that go out from the entity, each with its target
    // entity name, association name and link column names. Multiplicity and relation type are left
    // unset.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    String sql;
    try {
      sql =
          "SELECT TO_ENTITY_TABLE.ENTITY_NAME,FROM_COL.NAME,TO_COL.NAME,ASSOCTN.NAME FROM XMII_ENTITY_ASSOCT ASSOCTN," +
              "XMII_EN_ASSC_LINKS LINKS,XMII_ENTITY_COLUMN FROM_COL,XMII_ENTITY_COLUMN TO_COL," +
              "XMII_ENTITY_DETAIL TO_ENTITY_TABLE WHERE ASSOCTN.FROM_ENTITY_ID = ? AND ASSOCTN.RELATION_TYPE = ? AND " +
              "ASSOCTN.ID = LINKS.ASSC_ID AND LINKS.FROM_COL_ID = " +
              "FROM_COL.ID AND LINKS.TO_COL_ID = TO_COL.ID AND ASSOCTN.TO_ENTITY_ID = TO_ENTITY_TABLE.ID";
      connection = XMIIDataSource.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setLong(1, entityID);
      // Only rows whose RELATION_TYPE equals the COMPOSITION value are returned.
      statement.setString(2, RelationTypes.COMPOSITION.getValue());
      results = statement.executeQuery();
      return populateDependentAssociations(results);
    } catch (SQLException ex) {
      // There is no separate ServiceLocatorException catch here. That exception reaches the
      // general Exception catch below and is logged with the same message.
      LOG.error("Unable to retrieve MDO data", ex);
      throw ex;
    } catch (Exception ex) {
      LOG.error("Unable to retrieve MDO data", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
  }

  /**
   * @param results
   * @return
   * @throws SQLException
   */
  private static List<EntityAssociation> populateDependentAssociations(ResultSet results) throws SQLException {
    // Groups rows only when they are adjacent. A target entity name that differs from the previous
    // row's starts a new association named from column 4, and every row adds one link. The query
    // has no ORDER BY, so the grouping follows the order in which the database returns the rows.
    String lastEntityName = "";
    EntityAssociation association;
    List<EntityAssociation> associations = new ArrayList<EntityAssociation>();
    List<EntityAssociationLinks> links = null;
    EntityAssociationLinks link;
    String toEntity;
    while (results.next()) {
      toEntity = results.getString(1);
      if (!StringUtil.equals(lastEntityName, toEntity)) {
        association = new EntityAssociation();
        association.setToEntityName(toEntity);
        association.setAssociationName(results.getString(4));
        links = new ArrayList<EntityAssociationLinks>();
        association.setAssociationlinks(links);
        associations.add(association);
        lastEntityName = toEntity;
      }
      link = new EntityAssociationLinks();
      link.setFromColumnName(results.getString(2));
      link.setToColumnName(results.getString(3));
      links.add(link);
    }
    return associations;
  }

  /**
   * Method to check the existing entity details with the given file id
   *
   * @param fileId
   * @return
   * @throws SQLException
   * @throws ServiceLocatorException
   */
  public static List<String> checkEntityWithGivenFileId(long fileId) throws SQLException, ServiceLocatorException {
    // Lists the names of entities saved against the given file id. REFERENCE_OBJECT holds the id
    // as text, so the long is bound as its decimal string, as saveEntityDetails writes it.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet results = null;
    List<String> existingEntityNames = new ArrayList();
    String sql;
    try {
      sql = "SELECT ENTITY_NAME FROM  XMII_ENTITY_DETAIL WHERE REFERENCE_OBJECT = ?";
      connection = XMIIDataSource.getConnection();
      statement = connection.prepareStatement(sql);
      statement.setString(1, fileId + "");
      results = statement.executeQuery();
      while (results.next()) {
        existingEntityNames.add(results.getString(1));
      }
    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource ", e);
      throw e;
    } catch (SQLException ex) {
      LOG.error("Unable to retrieve MDO data", ex);
      throw ex;
    } finally {
      XMIIDataSource.close(connection, statement, results);
    }
    return existingEntityNames;
  }

}
