/*
 * Handles one request by dispatching on its Mode parameter. doProcessRequest first rebuilds
 * Parameters and stores the query parameters in fields, then handles each mode. ModeList writes
 * the MODES array back as rows. Query runs a transaction and five list modes fetch catalog
 * metadata, both through XacuteRequestHandler, which reads the fields back through getParameters.
 * An empty or unknown mode is logged and raises LHException with INVALID_EXECMODE_ERROR.
 */
package com.sap.xmii.Illuminator.connectors.Xacute;

import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public final class XacuteConnector extends AbstractConnector
{
  private final static Logger LOG = new Logger(XacuteConnector.class,LogCategory.CONNECTOR);
  private Parameters        parameters;
  private QueryParameters   queryParams;

  /**
   * Mode names are compared with equalsIgnoreCase in doProcessRequest, so "query" matches
   * QUERY_MODE.
   */
  public static String      MODE_MODE = "ModeList";
  public static String      TRANSACTIONFOLDERLIST_MODE = "TransactionFolderList";
  public static String      TARGETFOLDERLIST_MODE = "TargetFolderList";
  public static String      TRANSACTIONLIST_MODE = "TransactionList";
  public static String      TRANSACTIONINPUTLIST_MODE = "TransactionInputList";
  public static String      TRANSACTIONOUTPUTLIST_MODE = "TransactionOutputList";
  public static String      QUERY_MODE = "Query";
  /**
   * ModeList passes this array to ListProcessor in this order, and getQueryModes returns the same
   * array object.
   */
  public static String [] MODES = { MODE_MODE,
                                          TRANSACTIONFOLDERLIST_MODE,
                                          TRANSACTIONLIST_MODE,
                                          TRANSACTIONINPUTLIST_MODE,
                                          TRANSACTIONOUTPUTLIST_MODE,
                                          QUERY_MODE,
                                          TARGETFOLDERLIST_MODE};



  /**
   * Builds the parameters for a new request from the query data
   * and the connector's init parameters.
   */
  public void setNewParameters(QueryData data)
  {
    // Replaces the previous request's Parameters; the handler reads this field, so it must be set
    // before any handler call.
    parameters = new Parameters(data, getInitParams())  ;
  }

  /**
   * Returns the supported query modes.
   */
  @Override
  public  String [] getQueryModes()
  {
    return MODES;
  }

  public Logger getLogger()
  {
    return LOG;
  }

  /**
   * This connector reports no status.
   * @return always null.
   */
  @Override
  public ConnectorStatus getStatus()
  {
    return null ;
  }

  protected Parameters getParameters()         { return parameters;         }
  protected QueryParameters getQueryParameters(){ return queryParams; }

  @Override
    public void doProcessRequest(QueryData data)
  {
      // These two assignments must come first, because the mode check and the handler both read
      // the fields they set.
      setNewParameters(data);
      queryParams = data.getQueryParams();
      //Bring me my parameters
      String sMode = parameters.getExecMode();

      // Parameters.getExecMode turns a missing Mode into "", so an absent parameter is rejected
      // here with the empty mode in the message.
      if (sMode == null || sMode.length() == 0)  {
          LOG.error("Empty mode (" + sMode +") used with Xacute Connector");
          throw new LHException("INVALID_EXECMODE_ERROR", sMode);
      }

      if (sMode.equalsIgnoreCase(MODE_MODE))  {
          ListProcessor LP = new ListProcessor(data.getBuilder());
          // QueryBegin and QueryComplete bracket the rows that ListProcessor writes for each mode
          // name under the column ModeName.
          data.getBuilder().QueryBegin();
          LP.processData(MODES, "ModeName");
          data.getBuilder().QueryComplete();
      }
      else if (sMode.equalsIgnoreCase(QUERY_MODE)) {
          try {
              XacuteRequestHandler.QueryRequest(this, data);
          } catch (CommunicationException c) {
              throw c;
          } catch (Exception ex)  {
              throw new LHException(ex);
          }
      }
      else if (sMode.equalsIgnoreCase(TRANSACTIONFOLDERLIST_MODE) ||
               sMode.equalsIgnoreCase(TRANSACTIONLIST_MODE) ||
               sMode.equalsIgnoreCase(TRANSACTIONINPUTLIST_MODE) ||
               sMode.equalsIgnoreCase(TRANSACTIONOUTPUTLIST_MODE) ||
               sMode.equalsIgnoreCase(TARGETFOLDERLIST_MODE))  {
          try {
              XacuteRequestHandler.MetaDataRequest(this, data);
          } catch (CommunicationException c) {
              throw c;
          } catch (Exception ex)  {
              throw new LHException(ex);
          }
      }
      else {
          // Reached for any non-empty Mode that matches none of the names above.
          LOG.error("Invalid mode (" + sMode +") used with Xacute Connector");
          throw new LHException("INVALID_EXECMODE_ERROR", sMode);
      }
  }

  /**
   * Cloning is not supported; there should be only one instance of the connector.
   *
   * @throws CloneNotSupportedException always
   */
  @Override
  public final Object clone()
      throws CloneNotSupportedException
  {
    throw new CloneNotSupportedException();
  }
}
