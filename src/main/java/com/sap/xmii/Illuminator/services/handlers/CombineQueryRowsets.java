/*
 * Runs a query template over a local service connection and streams the result rows to the
 * request's data consumer, merging several result rowsets into one table first and optionally
 * sorting each table by a column. processRequest stores the QueryData in a field and builds the
 * override properties: it drops the Service key and adds numbered TagName entries. It then
 * executes the query, checks the status and passes the parsed result model to process, which calls
 * writeValue once per cell. The static helpers parseTable and parseTableForPicAnalysis instead
 * rebuild a one-rowset DOM document from a Table. They copy the root attributes from a source
 * document, and the second caps the row count, writes empty text for nulls and rounds NUMERIC and
 * DOUBLE values to two places.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.xMIIProtocolBuilder;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CombineQueryRowsets implements IExempt, IService, ErrorAcceptor {
  private static final Logger LOG = new Logger(CombineQueryRowsets.class,
                                               LogCategory.SERVICE);
  /**
   * Set at the start of processRequest and returned by getDataWrapper; it is null until the first
   * request, and each later request on the same instance overwrites it.
   */
  private QueryData datawrapper;

  /** (non-Javadoc)
   * @see com.sap.xmii.Illuminator.services.handlers.IService#getServiceName()
   */
  public String getServiceName() {
    return "CombineQueryRowsets";
  }

  /** (non-Javadoc)
   * @see com.sap.xmii.Illuminator.services.handlers.IService#isListable()
   */
  public boolean isListable() {
    return true;
  }

  /** (non-Javadoc)
   * @see com.sap.xmii.Illuminator.services.handlers.IService#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(final QueryData data) {
    // Stored before any work so that getDataWrapper returns this request's wrapper even when the
    // query below fails.
    this.datawrapper = data;
    // Passed unchanged to QueryEngine.execute; if the request carries no QueryTemplate parameter,
    // whatever getParameter returns for a missing name is passed.
    String queryTemplateName = data.getParameters().getParameter("QueryTemplate");
    try {
      // step 1 -create connection
      LocalServiceConnection conn = new LocalServiceConnection(data.getRequest());
      // overrides ends up referring to the map returned by getRequestProperties, so the remove and
      // put calls below act on that map.
      Map<String, String> overrides = new HashMap<String, String>();
      overrides = data.getParameters().getRequestProperties();
      String serviceKey = null;
      // The key is matched without regard to case, so "service" or "SERVICE" is found too; only
      // the first match is kept, and that key is taken out of the overrides sent with the query.
      for (String parameter : overrides.keySet()) {
        if (parameter.equalsIgnoreCase("Service")) {
          serviceKey = parameter;
          break;
        }
      }
      // When no Service key exists, serviceKey stays null and remove is called with null.
      overrides.remove(serviceKey);
      // Column names become numbered TagName overrides starting at 1 and following array position;
      // for names {"A", "", "C"} the result is TagName.1=A and TagName.3=C, with the empty name
      // skipped and no renumbering.
      String[] tags = data.getParameters().getColumnNames().getNames();
      if (tags != null) {
        for (int i = 0; i < tags.length; i++) {
          String key = "TagName." + (i + 1);
          String value = tags[i];
          if (!StringUtil.isNullOrEmpty(value)) {
            overrides.put(key, value);
          }
        }
      }
      // Default used when no Timeout override is present; the Timeout lookup matches that exact
      // spelling only, unlike the Service search above. A non-numeric value makes Integer.valueOf
      // throw NumberFormatException, which the final catch turns into an LHException.
      int timeout = 600000;
      if ((overrides.get("Timeout") != null)) {
        timeout =
            Integer.valueOf(overrides.get("Timeout")).intValue();
      }
      XMLDataType xmlResult =
        QueryEngine.execute(conn, queryTemplateName, overrides, timeout);
      Document doc = xmlResult.getDocument();
      // Per the DOM standard, getAttribute returns an empty string when the root has no CachedTime
      // attribute.
      String cachedTime =
        doc.getDocumentElement().getAttribute("CachedTime");
      data.setCachedTime(TimeUtil.stringToTime(cachedTime,
                                                "yyyy-MM-dd'T'HH:mm:ss"));
      ResultModel resultModel = ResultModelUtils.parse(doc);
      // On any status other than SUCCESS, the text of the first user message becomes the exception
      // message; that LHException is caught by the general catch below and wrapped once more.
      if (resultModel.getStatus() != FinalStatus.SUCCESS) {
        String e =
          resultModel.getUserMessages().get(0).getText();
        throw new LHException(e);
      }
      //If more than one Rowset exists, combine all of them into one
      if (doc.getElementsByTagName("Rowset").getLength() > 1) {
        resultModel = ResultModelUtils.combineTablesLogically(resultModel);
      }
      process(data, resultModel);
    } catch (MalformedURLException mue) {
      LOG.error("Caught MalFormedURLException: ", mue);
      throw new LHException(mue);
    } catch (UnsupportedEncodingException uee) {
      LOG.error("Caught UnsupportedEncodingException: ", uee);
      throw new LHException(uee);
    } catch (BlsException be) {
      LOG.error("Caught BlsException: ", be);
      throw new LHException(be);
    } catch (ProtocolException pe) {
      LOG.error("Caught ProtocolException: ", pe);
      throw new LHException(pe);
    } catch (Exception e) {
      LOG.error("Caught Exception: ", e);
      throw new LHException(e);
    }
  }

  /** (non-Javadoc)
   * @see com.sap.xmii.Illuminator.services.handlers.IService#getDataWrapper()
   */
  public QueryData getDataWrapper() {

    return datawrapper;
  }

  /**
   * This method is the main engine responsible for processing and generating the output data
   *
   * @param data
   *            The data wrapper for the service
   * @param results
   *            The data that was returned by the query evaluator
   *
   */
  private void process(QueryData data, ResultModel results) {
    // An ETCXMLBuilder is replaced by an XMLBuilder that writes to the same output stream; any
    // other consumer is used as it is.
    IDataConsumer builder = data.getBuilder();

    if (builder instanceof ETCXMLBuilder)
      builder =
          new XMLBuilder(data, ((ETCXMLBuilder)builder).getOutputStream());

    // The consumer receives calls in a fixed order: QueryBegin once, then per table DatasetStart,
    // ProcessMetaData, DataBegin, one print per column and DataEnd for each row, then DatasetEnd,
    // and finally QueryComplete once.
    builder.QueryBegin();

    while (results.nextTable()) {
      builder.DatasetStart();

      // write the meta information
      Table table = results.getTable();
      MetaDataCollection mcol = table.getMetaData();

      MetaData[] colMetaData = mcol.getMetaDataArray();
      int nColumns = colMetaData.length;

      // get info - whether there are sorted columns and their order

      boolean isAscending = true;
      boolean applyDefaultSort = false;

      // The sort parameters are read again for each table, so every table in the result uses the
      // same sort settings.
      String sortColumn = data.getParameters().getParameter("SortColumns");
      String sortOrder =
        data.getParameters().getParameter("ColumnSortOrder");

      // For I5Chart display type, perform sorting at Illuminator server
      String displayType =
        data.getParameters().getParameter("DisplayType");

      // An i5Chart request with no SortColumns switches on a default sort by the first TIMESTAMP
      // column.
      if ((displayType != null) &&
          displayType.equalsIgnoreCase("i5Chart") &&
          (StringUtil.isNullOrEmpty(sortColumn))) {
        applyDefaultSort = true;
      }

      int colIndex = 0;


      // Any sort order other than "ASC" (compared without regard to case) sorts descending, so
      // "desc" and "xyz" both reverse the order, and a missing order means ascending.
      if ((!StringUtil.isNullOrEmpty(sortColumn)) || applyDefaultSort) {
        // default sort order is ASC
        if (StringUtil.isNullOrEmpty(sortOrder)) {
          sortOrder = "ASC";
        }

        isAscending = sortOrder.equalsIgnoreCase("ASC");
        // find the index for the sort column.
        for (MetaData col: colMetaData) {

          // Picks the first column whose name equals SortColumns without regard to case or, under
          // the default sort, the first TIMESTAMP column. Only that first match is sorted, and if
          // no column matches, the rows keep their original order.
          if (((sortColumn != null) &&
               col.getColumnName().equalsIgnoreCase(sortColumn)) ||
              (applyDefaultSort &&
               (col.getSQLDataType() == Types.TIMESTAMP))) {
            int sortColumnIndex = colIndex;
            // Runs before ProcessMetaData and before any nextRow call, and reorders the list
            // returned by table.getRows in place.
            sortTable(table, sortColumnIndex, isAscending);
            break;
          }

          colIndex++;
        }

      }


      builder.ProcessMetaData(colMetaData);

      // Writes exactly nColumns values per row, taking each SQL type from the table metadata, so
      // every row must hold at least that many entries.
      while (table.nextRow()) {

        ArrayList<VariantData> row = table.getRowData();
        builder.DataBegin();

        for (int i = 0; i < nColumns; i++) {
          writeValue(table.getMetaData().get(i).getSQLDataType(), builder,
                     row.get(i));
        }

        builder.DataEnd();
      }

      builder.DatasetEnd();
    }

    builder.QueryComplete();
  }


  /**
   * Writes the value of a column value based on type. If database returned a null value, a corresponding empty value type is created and assigned at the data consumer.
   *
   * @param sqlType
   *            Type of data in the requested column
   * @param builder
   *            The data consumer
   * @param data
   *            current column variant data
   */
  public void writeValue(final int sqlType, IDataConsumer builder,
                         VariantData data) {
    try {

      // Each SQL type maps to a typed print call. A null is written as PrintNull for an
      // xMIIProtocolBuilder, and otherwise as the text placeholder for its group: "---" for
      // strings and unlisted types, "NA" for numbers, and "TimeUnavailable" for dates and times.
      switch (sqlType) {

      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("---");
          }
        } else {
          String sValue = data.stringValue();
          builder.PrintString(sValue);
        }

        break;

      case Types.BIT:
      case Types.BOOLEAN:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("NA");
          }
        } else {
          // BIT and BOOLEAN fall into the integer group, so they are printed through intValue and
          // not as true or false.
          Integer val = data.intValue();
          builder.PrintInteger(val);
        }

        break;

      case Types.BIGINT:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("NA");
          }
        } else {
          Long lng = data.longValue();
          builder.PrintLong(lng);
        }

        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.DOUBLE:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("NA");
          }
        } else {
          // NUMERIC and DECIMAL share the double path with DOUBLE, while FLOAT and REAL below are
          // narrowed to float.
          Double dbl = data.doubleValue();
          builder.PrintDouble(dbl);
        }

        break;

      case Types.FLOAT:
      case Types.REAL:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("NA");
          }
        } else {
          Float flt = data.floatValue();
          builder.PrintFloat(flt);
        }

        break;

      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.DATE:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("TimeUnavailable");
          }
        } else {
          Calendar calendar = data.calendarValue();
          // Dates and times are passed as epoch milliseconds taken from the calendar, leaving
          // formatting to the consumer.
          builder.PrintTimestamp(calendar.getTimeInMillis());
        }

        break;

      default:

        if (data.isNull()) {
          if (builder instanceof xMIIProtocolBuilder) {
            ((xMIIProtocolBuilder)builder).PrintNull();
          } else {
            builder.PrintString("---");
          }
        } else {
          builder.PrintString(data.stringValue());
        }

        break;
      }
    } catch (DataConversionException ex) {
      String value = "";
      builder.PrintString(value);
    }

  }

  /**
   * Method that parses xMII rowset table.
   *
   * @param rsTable The given MII rowset table
   * @param originalQueryResultDoc The original query result document
   * @return the new rowsets document
   */
  public static Document parseTable(Table rsTable,
                                    Document originalQueryResultDoc) {
    // The source document must contain a Rowsets element, because its first one is read below and
    // its attributes are copied onto the new root. The new document has a single Rowset with one
    // Columns element.
    Document document = XMLHandler.createDocument();
    Element rowsets = document.createElement("Rowsets");
    
    // First of all copy the Rowsets element attributes from original query result document
    NodeList rowsetsFromOriginalDoc = originalQueryResultDoc.getElementsByTagName("Rowsets");
    Element rowsetsTag = (Element)rowsetsFromOriginalDoc.item(0); 
    
    for (int i=0; i<rowsetsTag.getAttributes().getLength(); i++){
      String currAttributeName = rowsetsTag.getAttributes().item(i).getNodeName();
      String currAttributeValue = rowsetsTag.getAttributes().item(i).getNodeValue();
      rowsets.setAttribute(currAttributeName, currAttributeValue);
    }
    
    Element rowset = document.createElement("Rowset");

    rowsets.appendChild(rowset);
    Element columns = document.createElement("Columns");

    rowset.appendChild(columns);
    // The tree is attached to the document before the Columns lookup below, which searches from
    // the document.
    document.appendChild(rowsets);

    // get columns tag
    Element columnTags =
      XMLUtilities.getColumnsElementFromFirstRowset(document);

    // get MII meta data array
    MetaData[] metaData =
      rsTable.getMetaData().getMetaDataArray();
    int y = 0;

    // Adds one column entry per metadata column, carrying only its name and SQL type.
    for (y = 0; y < metaData.length; y++) {

      String colname = metaData[y].getColumnName();
      int sqltype = metaData[y].getSQLDataType();
      XMLUtilities.addNewColumnItem(document, columnTags, colname,
                                    sqltype);
    }

    // 2. Add new row and append row tags
    while (rsTable.nextRow()) {
      // add new row
      Element rownode = XMLUtilities.addNewRow(document, rowset);
      // get current rowdata here
      ArrayList<VariantData> rowData = rsTable.getRowData();

      // Each cell becomes a child element named after its column. createElement sits outside the
      // try below, so a column name that is not a valid XML name raises an exception that reaches
      // the caller.
      for (int col = 0; col < metaData.length; col++) {

        // new element type
        Element rowitemname =
            document.createElement(metaData[col].getColumnName());

        // new element value
        int sqlType = metaData[col].getSQLDataType();

        try {

          switch (sqlType) {

          case Types.NVARCHAR:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:
            boolean isStringNull = false;
            // A string cell counts as null if the variant is null or its text is exactly "---", so
            // placeholders written by writeValue come out as "---" again. A variant that is not a
            // PrimitiveVariantData fails the cast, and the general catch below rethrows that
            // failure as an LHException.
            if (((PrimitiveVariantData)rowData.get(col)).isNull()) {
              isStringNull = true;
            }
            if (!rowData.get(col).equals(null)) {
              if (rowData.get(col).stringValue().equals("---")) {
                isStringNull = true;
              }
            }
            if (isStringNull) {
              rowitemname.setTextContent("---");
            } else {
              rowitemname.setTextContent(rowData.get(col).stringValue());
            }
            break;

          // These small types are written through shortValue, so a stored 5 gives "5" and a true
          // BIT gives its numeric form.
          case Types.BIT:
          case Types.BOOLEAN:
          case Types.TINYINT:
          case Types.SMALLINT:

            boolean isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("NA");
            } else {
              rowitemname.setTextContent(
                rowData.get(col).shortValue().toString());
            }
            break;

          case Types.INTEGER:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("NA");
            } else {
              rowitemname.setTextContent(Integer.toString(rowData.get(col).intValue()));
            }
            break;

          case Types.BIGINT:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("NA");
            } else {
              rowitemname.setTextContent(Long.toString(rowData.get(col).longValue()));
            }
            break;

          // NaN is treated like null because Double.equals compares bit patterns, so Double.NaN
          // equals Double.NaN and the cell gets "NA". Other values use Double.toString, for
          // example 12.5 as "12.5" and 1.0E7 in exponent form.
          case Types.NUMERIC:
          case Types.DOUBLE:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (!rowData.get(col).equals(null)) {
              if (rowData.get(col).doubleValue().equals(Double.NaN)) {
                isNumericNull = true;
              }
            }
            if (isNumericNull) {
              rowitemname.setTextContent("NA");
            } else {
              rowitemname.setTextContent(Double.toString(rowData.get(col).doubleValue()));
            }
            break;


          // DECIMAL keeps double precision, while FLOAT and REAL are narrowed; 0.1 in a REAL
          // column is written as "0.1" by Float.toString.
          case Types.DECIMAL:
          case Types.FLOAT:
          case Types.REAL:
            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("NA");
            } else {
              rowitemname.setTextContent(sqlType == Types.DECIMAL ? Double.toString(rowData.get(col).doubleValue())
                                         : Float.toString(rowData.get(col).floatValue()));
            }
            break;

          // Formatted in the JVM's default time zone with no zone suffix, for example
          // "2020-01-31T08:05:00".
          case Types.TIME:
          case Types.TIMESTAMP:
          case Types.DATE:
            boolean isDateTimeNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();
            if (isDateTimeNull) {
              rowitemname.setTextContent("TimeUnavailable");
            } else {
              Date date = rowData.get(col).calendarValue().getTime();
              String formattedDate =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
              rowitemname.setTextContent(formattedDate);
            }
            break;

          // A CLOB is written through stringValue with no null check.
          case Types.CLOB:
            rowitemname.setTextContent(rowData.get(col).stringValue());
            break;
          // Binary, array, blob and every unlisted type throw here; the general catch below wraps
          // the exception again, so one such column aborts the whole document.
          case Types.LONGVARBINARY:
            //invalid type.
          case Types.BINARY:
            //invalid type.
          case Types.ARRAY:
            //invalid type.
          case Types.BLOB:
            throw new LHException("INVALID_SQL_TYPE", sqlType);

          default:
            throw new LHException("INVALID_SQL_TYPE", sqlType);
          }

        } catch (DOMException de) {
          LOG.error("Caught DOMException: ", de);
        } catch (DataConversionException dce) {
          LOG.error("Caught DataConversionException: ", dce);
        } catch (Exception e) {
          throw new LHException(e);
        }

        // add row item components to rownode
        rownode.appendChild(rowitemname);
      }
    }

    return document;
  }

  /**
   * Method that parses xMII rowset table for PIC Analysis Service.
   *
   * @param rsTable The given MII rowset table
   * @param originalQueryResultDoc The original query result document
   * @param rowCountString The Rowcount parameter string
   * @return the new rowsets document
   */
  public static Document parseTableForPicAnalysis(Table rsTable,
                                                  Document originalQueryResultDoc,
                                                  String rowCountString) {
    // Works like parseTable, with three differences: nulls and "---" strings become empty text, at
    // most rowCountString rows are written, and NUMERIC and DOUBLE values are rounded to two
    // decimals.
    Document document = XMLHandler.createDocument();
    Element rowsets = document.createElement("Rowsets");
    
    // First of all copy the Rowsets element attributes from original query result document
    NodeList rowsetsFromOriginalDoc = originalQueryResultDoc.getElementsByTagName("Rowsets");
    Element rowsetsTag = (Element)rowsetsFromOriginalDoc.item(0); 
    
    for (int i=0; i<rowsetsTag.getAttributes().getLength(); i++){
      String currAttributeName = rowsetsTag.getAttributes().item(i).getNodeName();
      String currAttributeValue = rowsetsTag.getAttributes().item(i).getNodeValue();
      rowsets.setAttribute(currAttributeName, currAttributeValue);
    }
    Element rowset = document.createElement("Rowset");

    rowsets.appendChild(rowset);
    Element columns = document.createElement("Columns");

    rowset.appendChild(columns);
    document.appendChild(rowsets);

    // get columns tag
    Element columnTags =
      XMLUtilities.getColumnsElementFromFirstRowset(document);

    // get MII meta data array
    MetaData[] metaData =
      rsTable.getMetaData().getMetaDataArray();
    int y = 0;

    for (y = 0; y < metaData.length; y++) {

      MetaData md = metaData[y];
      // Each column entry is built from the whole MetaData object instead of only its name and
      // type.
      XMLUtilities.addNewMIIColumnItem(document, columnTags, md);
    }
    // The limit is parsed on every pass and outside any try, so a null or non-numeric value raises
    // NumberFormatException. nextRow is called before the limit is checked: with "2", rows 0 and 1
    // are written, and the cursor still advances once more before the loop stops.
    int rowIndex = 0;
    // 2. Add new row and append row tags
    while (rsTable.nextRow() &&
           rowIndex < Integer.parseInt(rowCountString)) {
      // add new row
      Element rownode = XMLUtilities.addNewRow(document, rowset);
      // get current rowdata here
      ArrayList<VariantData> rowData = rsTable.getRowData();

      for (int col = 0; col < metaData.length; col++) {

        // new element type
        Element rowitemname =
            document.createElement(metaData[col].getColumnName());

        // new element value
        int sqlType = metaData[col].getSQLDataType();

        try {

          switch (sqlType) {

          case Types.NVARCHAR:
          case Types.LONGVARCHAR:
          case Types.CHAR:
          case Types.VARCHAR:

            boolean isStringNull = false;
            if (((PrimitiveVariantData)rowData.get(col)).isNull()) {
              isStringNull = true;
            }
            if (!rowData.get(col).equals(null)) {
              if (rowData.get(col).stringValue().equals("---")) {
                isStringNull = true;
              }
            }
            if (isStringNull) {
              rowitemname.setTextContent("");
            } else {
              rowitemname.setTextContent(rowData.get(col).stringValue());
            }
            break;

          case Types.BIT:
          case Types.BOOLEAN:
          case Types.TINYINT:
          case Types.SMALLINT:

            boolean isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("");
            } else {
              rowitemname.setTextContent(
                rowData.get(col).shortValue().toString());
            }
            break;

          case Types.INTEGER:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            // An INTEGER cell whose variant holds an empty string is also written as empty text,
            // so intValue is never called on "".
            if (isNumericNull ||
                ((VariantDataTypes.STRING.equals((((PrimitiveVariantData)rowData.get(col)).getType()))) &&
                 (StringUtil.isEmpty(rowData.get(col).stringValue())))) {
              rowitemname.setTextContent("");
            } else {
              rowitemname.setTextContent(Integer.toString(rowData.get(col).intValue()));
            }
            break;

          case Types.BIGINT:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("");
            } else {
              rowitemname.setTextContent(Long.toString(rowData.get(col).longValue()));
            }
            break;

          case Types.NUMERIC:
          case Types.DOUBLE:

            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (!rowData.get(col).equals(null)) {
              if (rowData.get(col).doubleValue().equals(Double.NaN)) {
                isNumericNull = true;
              }
            }
            if (isNumericNull) {
              rowitemname.setTextContent("");
            } else {

              // Building the BigDecimal from the double's string form rounds the printed digits:
              // 2.345 gives "2.35" and 7.0 gives "7.00". new BigDecimal(2.345) would use the
              // binary value 2.34499… and give "2.34".
              BigDecimal bd =
                new BigDecimal(String.valueOf(rowData.get(col).doubleValue()));
              bd = bd.setScale(2, RoundingMode.HALF_UP);
              rowitemname.setTextContent(String.valueOf(bd));
            }
            break;


          case Types.DECIMAL:
          case Types.FLOAT:
          case Types.REAL:
            isNumericNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();

            if (isNumericNull) {
              rowitemname.setTextContent("");
            } else {
              // DECIMAL, FLOAT and REAL are not rounded here, unlike NUMERIC and DOUBLE above.
              rowitemname.setTextContent(sqlType == Types.DECIMAL ? Double.toString(rowData.get(col).doubleValue())
                                         : Float.toString(rowData.get(col).floatValue()));
            }
            break;

          case Types.TIME:
          case Types.TIMESTAMP:
          case Types.DATE:
            boolean isDateTimeNull =
              ((PrimitiveVariantData)rowData.get(col)).isNull();
            if (isDateTimeNull) {
              rowitemname.setTextContent("");
            } else {
              Date date = rowData.get(col).calendarValue().getTime();
              String formattedDate =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
              rowitemname.setTextContent(formattedDate);
            }
            break;

          case Types.CLOB:
            rowitemname.setTextContent(rowData.get(col).stringValue());
            break;

          case Types.BINARY:
          case Types.LONGVARBINARY:
          case Types.ARRAY:
          case Types.BLOB:
            throw new LHException("INVALID_SQL_TYPE", sqlType);

          default:
            throw new LHException("INVALID_SQL_TYPE", sqlType);
          }

        } catch (DOMException de) {
          LOG.error("Caught DOMException: ", de);
        } catch (DataConversionException dce) {
          LOG.error("Caught DataConversionException: ", dce);
        } catch (Exception e) {
          throw new LHException(e);
        }

        // add row item components to rownode
        rownode.appendChild(rowitemname);
      }
      rowIndex++;
    }

    return document;
  }


  /**
   * Sorts the table's row list in place with Collections.sort, which is stable, so rows with equal
   * keys keep their relative order; descending order swaps the operands of VariantData.compareTo.
   */
  private void sortTable(Table table,
                         final int sortColumnIndex,
                         final boolean isAscending) {
    List<ArrayList<VariantData>> rows = table.getRows();

    Collections.sort(rows, new Comparator<ArrayList<VariantData>>() {
        public int compare(ArrayList<VariantData> row1,
                           ArrayList<VariantData> row2) {
          // Only the first row's size is checked; if the sort index is not below it, the pair is
          // treated as equal.
          int cols = row1.size();

          if (sortColumnIndex < cols) {
            Object obj1 = row1.get(sortColumnIndex);
            Object obj2 = row2.get(sortColumnIndex);

            if (isAscending) {
              return ((VariantData)obj1).compareTo((VariantData)obj2);
            }

            return ((VariantData)obj2).compareTo((VariantData)obj1);
          }

          return 0;
        }
      });
  }

}
