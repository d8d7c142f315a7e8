/*
 * Gets the values for a workbench list by posting a named query to the "Illuminator" service and
 * decoding its binary reply. get checks its inputs and calls getValues, which builds a DataQuery
 * from the populator arguments and hands it to loadData. loadData reads the status code, the
 * column metadata and the typed cell values into a TableDataConsumer. The instance keeps the last
 * results, status code, error text and a data-valid flag between calls, so getValues relies on the
 * status loadData has just stored. get then turns the consumer into a two-column list or the
 * values of column 0.
 */
package com.sap.xmii.Illuminator.gui.workbench.populators;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.consumers.TableDataConsumer;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.DataQueryFactory;
import com.sap.xmii.xacute.core.IntrospectionUtilities;

import java.io.DataInputStream;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

public class TemplatePopulator implements IPopulator
{
  /**
   * Returned when no TemplateInfo is given, so the list shows one placeholder entry rather than
   * nothing.
   */
  final static Object[] notAvailableList = new Object[] { "No Data Available" };

  private Object[] lastQueryResults = null;
  /**
   * Becomes true only after a reply with a status of zero or above has been read through; while it
   * is false, loadData adds ApplyTZOffset to the next query, as on the first call.
   */
  private boolean bDataValid = false;
  /**
   * Holds the status read from the reply, or -1 when reading threw; getValues throws when it is
   * negative.
   */
  private int nLastStatusCode = 0;
  /**
   * Set from an error reply and reset to empty at the start of each loadData.
   */
  private String lastErrorMessage = "";

  public TemplatePopulator() {}

  /**
   * Any exception from getValues, including the StatusCodeException for a negative status, is
   * caught here, so the caller gets null or a one-element array holding the message, as returnnull
   * decides.
   */
  public Object[] get( ValueHolder template, Map populatorArgs, boolean hasDescription)
    throws StatusCodeException
  {
    // Starts as true, so a failure before the flag is read, such as a non-String returnnull value,
    // yields null rather than a message.
    boolean returnNull = true;
    try
    {
      // A null argument map returns the shared empty list and leaves lastQueryResults as it was.
      if (populatorArgs == null)
        return WorkbenchUtils.emptyList;
      if (template == null || !(template instanceof TemplateInfo))
      {
        lastQueryResults = notAvailableList;
        return lastQueryResults;
      }

      // Boolean.valueOf gives false when the key is missing or is not "true" in any letter case,
      // so errors are then returned as text.
      returnNull = Boolean.valueOf((String)populatorArgs.get("returnnull")).booleanValue();
      TableDataConsumer results = getValues( (TemplateInfo) template, populatorArgs,
                                             (String) populatorArgs.get("templatename"),
                                             returnNull);

      // getValues returns null when the query has no mode, and the result is then null.
      if (results == null)
      {
        lastQueryResults = null;
      }
      else if (hasDescription)
      {
        lastQueryResults = results.getTwoColumnList();
      }
      else
      {
        lastQueryResults = results.getAllValuesForColumn(0); // 0 corresponds to normal return values
      }
    }
    catch (Exception ex)
    {
      ConsoleLogger.error(ex);
      if (returnNull)
      {
        lastQueryResults = null;
      }
      else
      {
        lastQueryResults = new Object[] { ex.getMessage() };
      }
      // The error text is also shown on the workbench status bar.
      WorkbenchFrame.getStatusBar().setSingleMessage(ex.getMessage());
    }
    return lastQueryResults;
  }

  public Object[] getLastQueryResults()
  {
    return lastQueryResults;
  }

  /**
   * Every argument entry, returnnull and templatename included, is set on the query by name
   * through introspection. A null or empty value takes the template's value for that name: with
   * {"Mode"="TagList", "Server"=""}, Mode is set to TagList and Server to
   * template.getValue("Server").
   */
  protected TableDataConsumer getValues( TemplateInfo template, Map populatorArgs, String templateName, boolean hasval)
    throws Exception
  {
    if (template == null)
      return null;

    DataQuery modeListQuery = DataQueryFactory.getQueryInstance( WorkbenchFrame.getServiceConnection(),
                                                                 null, null, templateName);

    Iterator i = populatorArgs.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry) i.next();
      String name = WorkbenchUtils.getStringForObject(entry.getKey());

      Object value = entry.getValue();
      if (value == null || value.equals(""))
        value =  template.getValue(name);

      IntrospectionUtilities.Set( modeListQuery, name, value);
    }

    // loadData stores nLastStatusCode as a side effect, and that value is checked right after this
    // call.
    TableDataConsumer queryResults = loadData( modeListQuery);

    // The code from the last loadData call is checked. Only a negative code is thrown; a positive
    // one is returned with valid data.
    if (nLastStatusCode < 0)
      throw new StatusCodeException(lastErrorMessage, nLastStatusCode);

    return queryResults;
  }

  /**
   * Returns null only when the query has no mode. Otherwise it returns the consumer even after a
   * failure, which is recorded through QueryError. The reply starts with an int status; a status
   * of zero or above is followed by two long dates, then the datasets, each with its metadata and
   * rows.
   */
  private TableDataConsumer loadData( DataQuery query)
  {
    TableDataConsumer targetObject = new TableDataConsumer();

    long lStartTime = System.currentTimeMillis();

    int nSuccessCode;

    int nMetaDataCnt;
    MetaData[] colMetaData = null;
    long lQueryStartDate;
    long lQueryEndDate;
    byte bDatasetValid;
    byte bRecordValid;
    int nDataset = 0;
    String sPostData;
    DataInputStream iStrm = null;

    if (bDataValid == false)
    {
      // The property is removed again at the end of a completed read, so it applies to this run
      // only.
      query.setExtraProperty("ApplyTZOffset", "true");
    }

    lastErrorMessage = "";
    // Cleared before reading, so a reply that fails part way leaves it false.
    bDataValid = false;

    if (query.getMode() == null)
    {

      if (ConsoleLogger.isDebugEnabled())
      {
        ConsoleLogger.debug("Missing Parameters In Query");
      }
      targetObject.QueryBegin();
      targetObject.QueryError("Unable To Process Query : Missing Or Invalid Query Parameters");
      targetObject.QueryComplete();

      return null;
    }
    try
    {
      targetObject.QueryBegin();

      // The query parameters are sent as form data that asks for raw binary output, and the reply
      // is read with a DataInputStream.
      sPostData = query.buildPostData("raw/binary");

      iStrm = WorkbenchFrame.getServiceConnection().post("Illuminator",
                                                                 sPostData,
                                                                 "application/x-www-form-urlencoded");

      nSuccessCode = iStrm.readInt();
      nLastStatusCode = nSuccessCode;

      ConsoleLogger.debug("SuccessCode = " + nSuccessCode);

      if (nSuccessCode >= 0)
      {

        lQueryStartDate = iStrm.readLong();
        lQueryEndDate = iStrm.readLong();

        ConsoleLogger.debug("Raw Query Start Date = (" + lQueryStartDate + ")");
        ConsoleLogger.debug("Raw Query End Date = (" + lQueryEndDate + ")");

        // Dates are adjusted and synced into the query only when both are non-zero; otherwise the
        // raw values are just logged.
        if (lQueryStartDate != 0 && lQueryEndDate != 0)
        {
          lQueryStartDate = query.adjustDate(lQueryStartDate);
          lQueryEndDate = query.adjustDate(lQueryEndDate);

          query.syncDates(lQueryStartDate, lQueryEndDate);
        }

        ConsoleLogger.debug("Query Start Date = " +
                           TimeUtil.timeToFormattedString(lQueryStartDate,
                                                          query.getDateFormat()) + " (" + lQueryStartDate + ")");
        ConsoleLogger.debug("Query End Date = " +
                           TimeUtil.timeToFormattedString(lQueryEndDate,
                                                          query.getDateFormat()) + " (" + lQueryEndDate + ")");

        bDatasetValid = iStrm.readByte();
        ConsoleLogger.debug("bDatasetValid = " + bDatasetValid);

        targetObject.DataBegin();

        // Each dataset is preceded by a flag byte of 1, and any other value ends the loop; rows
        // use the same flag pattern.
        while (bDatasetValid == 1)
        {
          nDataset++;
          targetObject.DatasetStart();
          nMetaDataCnt = iStrm.readInt();
          ConsoleLogger.debug("nCols = " + nMetaDataCnt);
          // Six fields are read per column in a fixed order (name, source column, description, SQL
          // type, min and max range), and this order must match the order on the wire.
          colMetaData = new MetaData[nMetaDataCnt];

          for (int col = 0; col < nMetaDataCnt; col++)
          {
            colMetaData[col] = new MetaData();

            colMetaData[col].setColumnName(iStrm.readUTF());
            colMetaData[col].setSourceColumn(iStrm.readUTF());
            colMetaData[col].setColumnDescription(iStrm.readUTF());
            colMetaData[col].setSQLDataType(iStrm.readInt());
            colMetaData[col].setMinRange(iStrm.readDouble());
            colMetaData[col].setMaxRange(iStrm.readDouble());

            ConsoleLogger.debug(col + " " + colMetaData[col].toString());
          }
          // The array is cloned, so the consumer gets its own array while this one is used to
          // decode the rows.
          targetObject.ProcessMetaData(colMetaData.clone());

          bRecordValid = iStrm.readByte();
          while (bRecordValid == 1)
          {
            ConsoleLogger.debug("Processing Row");
            for (int col = 0; col < nMetaDataCnt; col++)
            {
              // The column's SQL type sets the width of each cell: BIT and INTEGER read a 4-byte
              // int, BIGINT an 8-byte long, and any type not listed reads a UTF string, which is
              // trimmed.
              switch (colMetaData[col].getSQLDataType())
              {
                case Types.BIT:
                  targetObject.PrintInteger(iStrm.readInt());
                  ConsoleLogger.debug("Printing Bit As Integer...");
                  break;
                case Types.SMALLINT:
                case Types.TINYINT:
                case Types.INTEGER:
                  ConsoleLogger.debug("Printing Int...");
                  targetObject.PrintInteger(iStrm.readInt());
                  break;
                case Types.BIGINT:
                  ConsoleLogger.debug("Printing Long...");
                  targetObject.PrintLong(iStrm.readLong());
                  break;
                case Types.TIMESTAMP:
                case Types.TIME:
                case Types.DATE:{
                  long lTime;
                  ConsoleLogger.debug("Printing Timestamp...");

                  lTime = iStrm.readLong();

                  ConsoleLogger.debug("Timestamp Value: " + lTime);
                  // Long.MIN_VALUE is passed on without adjustDate, so it is not shifted like real
                  // times.
                  if (lTime == Long.MIN_VALUE)
                    targetObject.PrintTimestamp(lTime);
                  else
                    targetObject.PrintTimestamp(query.adjustDate(lTime));
                  break;
                }
                case Types.DECIMAL:
                case Types.DOUBLE:
                case Types.NUMERIC:
                  ConsoleLogger.debug("Printing Double...");
                  targetObject.PrintDouble(iStrm.readDouble());
                  break;
                case Types.FLOAT:
                case Types.REAL:
                  ConsoleLogger.debug("Printing Float...");
                  targetObject.PrintFloat(iStrm.readFloat());
                  break;
                case Types.BINARY:
                  ConsoleLogger.debug("Printing byte...");
                  targetObject.PrintByte(iStrm.readByte());
                  break;
                default:
                  ConsoleLogger.debug("Printing String...");
                  targetObject.PrintString(iStrm.readUTF().trim());
                  break;
              }
            }
            bRecordValid = iStrm.readByte();
          }

          targetObject.DatasetEnd();
          bDatasetValid = iStrm.readByte();
          ConsoleLogger.debug("bDatasetValid = " + bDatasetValid);
        }

        // Only a positive status has info messages after the datasets, an int count and then that
        // many strings; they are logged, not kept.
        if (nSuccessCode > 0)
        {
          bDataValid = true;
          int s, nMsgs;
          nMsgs = iStrm.readInt();
          for (s = 0; s < nMsgs; s++)
          {
            String strInfoMsg = iStrm.readUTF();
            ConsoleLogger.debug("INFO: " + strInfoMsg);

          }
        }
        if (nSuccessCode == 0)
        {
          bDataValid = true;
        }
      }
      else
      {
        bDataValid = false;
        // Skip start date, end date and note count, then read the error text
        iStrm.readLong();
        iStrm.readLong();
        iStrm.readByte();
        lastErrorMessage = iStrm.readUTF();
        targetObject.QueryError(lastErrorMessage);
      }
      // DataEnd runs for both the success and the error reply, but not when an exception was
      // thrown before it.
      targetObject.DataEnd();
      iStrm.close();
    }
    catch (Exception exception)
    {
      // Any failure to connect or read is recorded on the consumer, and the status is set to -1 so
      // getValues throws.
      targetObject.QueryError("Problem Reading Data From Server - " + exception.toString());
      nLastStatusCode = -1;
    }
    long lEndTime = System.currentTimeMillis();

    ConsoleLogger.debug(String.valueOf(lEndTime - lStartTime));
    targetObject.QueryComplete();
    query.removeExtraProperty("ApplyTZOffset");
    return targetObject;
  }
}
