/*
 * Does the work for the Query and list modes of XacuteConnector. QueryRequest resolves the user,
 * gets a Document from processQueryRequest and prints it through DocumentOutputEngine with the
 * number format and row limit. processQueryRequest builds the transaction inputs from
 * Param.N/MappedParamTarget.N pairs, the mapped start and end dates and, with autobinding, from
 * request parameters and then session attributes. It then loads and runs the transaction and turns
 * its output or failure into a document. MetaDataRequest prints a catalog document in the same
 * way, chosen by mode in processMetaDataRequest.
 */
package com.sap.xmii.Illuminator.connectors.Xacute;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.xml.DocumentOutputEngine;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XacuteRequestHandler {
  private final static Logger LOG = new Logger(XacuteRequestHandler.class,LogCategory.CONNECTOR);
  public static final int DATA_BUFFER_SIZE = 128000;

  public static final String XACUTEJAVA_QUERY_BASE_URL = "/XMII/Runner";
  public static final String XACUTEJAVA_CATALOG_BASE_URL = "/XMII/Catalog?";


  /**
   * For an element, joins the values of its direct text and CDATA children in order and skips
   * nested elements, so <a>x<b>y</b><![CDATA[z]]></a> gives "xz"; an element with none gives "".
   */
  public static String getNodeValue(Node node)  {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        String sResult = null;
        Node childnode = node.getFirstChild();
        while (childnode != null)  {
            if (childnode.getNodeType() == Node.TEXT_NODE ||
                childnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (sResult == null) {
                  sResult = childnode.getNodeValue();
                }
                else {
                  sResult += childnode.getNodeValue();
                }
            }
          childnode = childnode.getNextSibling();
        }
        if (sResult == null) return "";
        return sResult;
      }
      else if (node.getNodeType() == Node.TEXT_NODE) {
          return node.getNodeValue();
      }
      else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
        return node.getNodeValue();
      }
      else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
        return node.getNodeValue();
      }
      // Any other node type, such as a comment or document node, gives "".
      return "";
  }

  /**
   * Linear, case-insensitive search; every element is cast to String, so the list must hold only
   * non-null Strings.
   */
  public static boolean IsInList(ArrayList alValues, String sValue) {
    int nValues = alValues.size();
    for (int i=0; i<nValues; i++) {
      String sCompareValue = (String) alValues.get(i);
      if (sCompareValue.equalsIgnoreCase(sValue)) return true;
    }
    return false;
  }
  /**
   * Runs the configured transaction and writes its output document
   * to the query builder.
   */
  public static void QueryRequest(XacuteConnector connector, QueryData data) throws Exception {
      Parameters parameters = connector.getParameters() ;
      String numberFormat = parameters.getNumberFormat();
      int maxRows = parameters.getRowCount();
      String transaction = parameters.getTransaction() ;
      User user = null  ;
      // With an HTTP request the user comes from its session; without one, from the QueryData.
      if (data.getRequest() != null) {
        user = SessionHandler.getUser(data.getRequest())  ;
      }
      else   {
        user = data.getUser()  ;
      }

      Document doc = processQueryRequest(transaction, data, parameters, user);
      DocumentOutputEngine docEngine = new DocumentOutputEngine(data.getBuilder(), data, doc, numberFormat, maxRows);

      // Cached queries get their timestamp set before printing.
      if (data.isCached())
        data.setCachedTime(System.currentTimeMillis());
     docEngine.print();
  }

  /**
   * Sets the variable sParam in the Transaction scope; a false return or conversion error is only
   * logged, so the caller is never told it failed.
   */
  public static void AssignParamValue(TransactionInstance _tx, String sParam, String sValue) {
    try {
        if (!_tx.setVariable(new VariableName("Transaction", sParam),
        new VariantData(sValue), true)) {
            LOG.error("Could not set parameter value [" + sParam + "]");
         }
     }
     catch (InvalidVariableException ix) {
         LOG.error("Invalid input parameter value [" + sParam + "]");
     }
     catch (DataConversionException dx) {
         LOG.error("Unable to convert input parameter value [" + sParam + "]");
     }
  }

  public static Document processQueryRequest(String transaction, QueryData data,
      Parameters parameters, User user) throws Exception
  {
      String sOutputParameter = parameters.getOutputParameter();

      Properties pSessionParams = new Properties();

      // Set session parameters that are used to then possibly match to parameter values
      HttpServletRequest request = data.getRequest();
      // Session attributes are copied only when a request exists, and only String values are kept;
      // they serve later as the lowest-precedence autobind source.
      if(null != request)
      {
        Map m = SessionHandler.getAttributes(request);
        Iterator i = m.entrySet().iterator();
        while(i.hasNext())
        {
          Map.Entry me = (Map.Entry) i.next();
          String sName = (String) me.getKey();
          Object oValue = me.getValue();
          if (oValue instanceof String) {
            String sValue = (String) oValue;
            if (sValue == null)  {
              pSessionParams.put(sName, "");
            }
            else {
              pSessionParams.put(sName, sValue);
            }
          }
        }
      }

      long lStart = data.getQueryTimes().getStartTime();
      long lEnd   = data.getQueryTimes().getEndTime();

      // Dates passed to the transaction use this XML-style pattern, not InternalDateFormat from
      // Parameters.
      DateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      String sStartDate = TimeUtil.timeToFormattedString(lStart, xmlDateFormat);
      String sEndDate = TimeUtil.timeToFormattedString(lEnd, xmlDateFormat);

      String[] sParamValues = parameters.getParamValues();
      String[] sTargetParams = parameters.getMappedParamTargets();
      String sStartDateMappedParam = parameters.getStartDateMappedParam();
      String sEndDateMappedParam = parameters.getEndDateMappedParam();

      String contentType = "text/xml; charset=UTF-8";
      String encoding = "UTF-8";

      String serverUrl = null;
      if (null != request)   {
        // Stays null without a request, and is passed that way to the runtime image.
        serverUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
      }

      // "-NONE-" means no output parameter; the runtime image then receives null.
      if("-NONE-".equals(sOutputParameter))  {
         sOutputParameter = null;
      }

      Map<String, VariantData> trxInputParams = new HashMap<String, VariantData>();
      ArrayList alMappedParams = new ArrayList();

      // Only slots with a non-empty target are used, and a missing value becomes ""; for example
      // MappedParamTarget.3="Qty" with no Param.3 binds Qty to "".
      for(int i=0; i<32; i++)
      {
        if(sTargetParams[i] != null && !sTargetParams[i].equals(""))
        {
          alMappedParams.add(sTargetParams[i]);
          String sValue = sParamValues[i];
          if (sValue == null)  {
            sValue = "";
          }
          trxInputParams.put(sTargetParams[i], new VariantData(sValue));
        }
      }

      // The dates are put after the loop, so a date parameter named like a mapped target
      // overwrites that target's value.
      if (sStartDateMappedParam != null && !sStartDateMappedParam.equals("")) {
          alMappedParams.add(sStartDateMappedParam);
          trxInputParams.put(sStartDateMappedParam, new VariantData(sStartDate));
      }

      if (sEndDateMappedParam != null && !sEndDateMappedParam.equals("")) {
          alMappedParams.add(sEndDateMappedParam);
          trxInputParams.put(sEndDateMappedParam, new VariantData(sEndDate));
      }

      // Allow autobinding for unmatched Transaction input parameters.
      if (parameters.isAutoBind()) {
         LOG.debug("Autobinding is enabled");
         Map<String, DescribedVariantData> inputs = new HashMap<String, DescribedVariantData>();

         TransactionManager.getTransactionParameters(transaction, user, inputs, null);
         for (Map.Entry<String, DescribedVariantData> entry : inputs.entrySet()) {
           String sInput = entry.getKey();
            if (XacuteRequestHandler.IsInList(alMappedParams, sInput)) continue;
            //  First test for Illuminator Override Params. These have greater
            // ... precedence than Session Params.
            String sValue = data.getParameters().getParameter(sInput);
            if (sValue != null) {
                trxInputParams.put(sInput, new VariantData(sValue));
            }
            else {
               String sSessionValue = pSessionParams.getProperty(sInput);
               if (sSessionValue != null) {
                   trxInputParams.put(sInput, new VariantData(sSessionValue));
               }
            }
         }
      }

      Cookie[] cookies = null;
      if (null != request)   {
        cookies = request.getCookies();
      }
      // The runtime image carries the collected inputs, cookies, user, server URL and output
      // parameter, with the output fixed to UTF-8 XML.
      TransactionRuntimeImage _tx = new TransactionRuntimeImage(transaction, TransactionManager.getDefaultPersistenceType(),
             false, trxInputParams, TransactionManager.getDefaultExpiration(), TransactionManager.getDefaultBreakpointTimeout(),
              false, cookies, user, LogLevel.ERROR, false, RunnerType.DEFAULT, serverUrl, transaction, sOutputParameter,
             "text/xml; charset=UTF-8", false, "UTF-8", true, false, -1L, -1L);

      TransactionInstance _txInstance = TransactionManager.load(_tx, new RunnerLogger(transaction, LogLevel.INFO,false), false, false);
      // A null load means the transaction could not be found; this throws instead of returning an
      // error document.
      if (_txInstance == null) {
           throw new LHException("TRANS_NOT_FOUND", transaction);
      }

      try {
          if (LOG.isDebugEnabled()) {
            LOG.debug("Executing transaction " + _txInstance);
          }
          _txInstance.run();
          // Succeeded and terminated runs are both treated as having output; the bytes are decoded
          // with the instance's charset before the emptiness checks.
          if (_txInstance.getStatus() == TransactionStates.SUCCEEDED || _txInstance.getStatus() == TransactionStates.TERMINATED) {
              byte[] result = _txInstance.getDisplayedOutput();
              String sResult = new String(result, _txInstance.getCharSet());
              // Output that is empty or only an XML declaration becomes a "No Data Returned"
              // message document rather than a parse of an empty document.
              if (sResult != null && !sResult.equals("") && 
                  !sResult.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>") &&
                  !sResult.trim().equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                  return XMLHandler.createDocument(sResult);
              }
              else {
                return IllumXmlUtilities.createSingleMessageDocument("No Data Returned");
              }
          }
          else if (_txInstance.getStatus() == TransactionStates.FAILED)  {
              LOG.error("Transaction failed, " + _txInstance.getStatusDetails());
              // A failed run becomes a fatal-error document carrying the status details; any other
              // status falls through to "Could Not Find Output".
              return IllumXmlUtilities.createFatalErrorDocument(_txInstance.getStatusDetails());
          }
      }
      catch (Exception ex)  {
        LOG.error("XacuteQuery Execution For " + transaction, ex);
        String err = "Could Not Execute Transaction: [" + transaction + "] " + ex.getMessage();
        return IllumXmlUtilities.createFatalErrorDocument(err);

      }
      return IllumXmlUtilities.createFatalErrorDocument("Could Not Find Output");
  }


 public static void MetaDataRequest(XacuteConnector connector, QueryData data) throws Exception {
     Parameters parameters = connector.getParameters() ;
     String numberFormat = parameters.getNumberFormat();
     int maxRows = parameters.getRowCount();
     // Unlike QueryRequest, the user always comes from the request's session with no QueryData
     // fallback, and no cached time is set.
     Document doc = processMetaDataRequest(parameters, SessionHandler.getUser( data.getRequest()),data.getServiceConnection());
     DocumentOutputEngine docEngine = new DocumentOutputEngine(data.getBuilder(), data, doc, numberFormat, maxRows);

     docEngine.print();
 }

 /**
  * Creates the catalog document (folders, transactions, inputs or outputs)
  * for the requested metadata mode.
  * @param parameters
  * @param user
  * @param conn
  * @throws Exception
  * @return Document
  */
 public static Document processMetaDataRequest(Parameters parameters, User user, ServiceConnection conn)
                     throws Exception {

      String sMode = parameters.getExecMode();
      String sTransaction = parameters.getTransaction();
      String sFolder = parameters.getFolder();

      // Modes are matched case-insensitively; TransactionList and any mode not tested here fall
      // through to the file list at the end.
      if (sMode.equalsIgnoreCase(XacuteConnector.TRANSACTIONFOLDERLIST_MODE)) {
           return CatalogUtilities.GetDBFolderHierarchy(sFolder, false);
      }
      else if (sMode.equalsIgnoreCase(XacuteConnector.TARGETFOLDERLIST_MODE)) {
           return CatalogUtilities.GetDBFolderList(sFolder, null, 11,
                   user, false);
      }
      else if (sMode.equalsIgnoreCase(XacuteConnector.TRANSACTIONINPUTLIST_MODE)) {
           return CatalogUtilities.LocalListInputs(conn, user, "Transaction", sTransaction, false);
      }
      else if (sMode.equalsIgnoreCase(XacuteConnector.TRANSACTIONOUTPUTLIST_MODE)) {
           return CatalogUtilities.LocalListOutputs(conn, user, "Transaction", sTransaction, false);
      }

      // Reached for TransactionList, listing the Transaction files under the requested folder.
      return CatalogUtilities.GenericGetLocalFileList("Transaction", sFolder, true, user) ;
}

}
