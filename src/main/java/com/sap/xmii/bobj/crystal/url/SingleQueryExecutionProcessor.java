package com.sap.xmii.bobj.crystal.url;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.sql.SelectStatement;
import com.sap.xmii.bobj.crystal.sql.SelectWhereStatementElement;
import com.sap.xmii.bobj.crystal.util.HttpsConnectionUtil;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.protocol.ProtocolReader;
import com.sap.xmii.protocol.ProtocolReaderException;
import com.sap.xmii.protocol.ResultModel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class extends the MIIURL Processor 
 * to process single table 
 */

public class SingleQueryExecutionProcessor extends MIIURLProcessor {

	private static final String QUERY = "QueryTemplate";
	private static final String ILLUMINATOR = "Illuminator";
	private static final String CR_SERVICE_NAME = "CrystalReportService";
	private static final String ROWCOUNT = "RowCount";
    private static final String SERVICE = "Service";
    private static final String SELECT_STATEMENT = "SelectStatement";	
	private static final int MAXROWCOUNT = 1000; 
	private static final int MAXPARAMETERS = 5;
	private Tracer tracerInst = Tracer.getInstance();
	private String errorMsgForException;
	/**
	 * Holds the select statement that was parsed from the
	 * SQL passed into the driver.
	 */
	private SelectStatement stat;
	private String query;
	private String prepStatement;
	
	public SingleQueryExecutionProcessor(URLConnection con, String tableName,
			SelectStatement stat) {
		super(con);
		this.query = tableName;
		this.stat = stat;
	}
	public SingleQueryExecutionProcessor(URLConnection con, String tablename,String sql) {
		super(con);
		this.query = tablename;
		this.prepStatement = sql;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getServiceName()
	 */
	public String getServiceName() {
		return SingleQueryExecutionProcessor.ILLUMINATOR;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getMode()
	 */
	public String getMode() {
		return null;
	}

	/*
	 * For the given Illuminator we can qualify the service name as Crystal
	 * Report Service. This will ensure each of these results are used to build
	 * the metadata and Crystal Report does not distinguish between resources
	 * (queries and parameters)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getAdditionalServiceParameters()
	 */
	public String getAdditionalServiceParameters() {
		StringBuffer buf = new StringBuffer();
		addQueryParameter2Buffer(buf, QUERY, this.query, true);
		addQueryParameter2Buffer(buf, SELECT_STATEMENT, this.prepStatement, true);
		addQueryParameter2Buffer(buf, SERVICE, SingleQueryExecutionProcessor.CR_SERVICE_NAME, false);
		return buf.toString();
	}

	/*
	 * Copies the column definitions of the xMII result into the columns
	 * element of the first rowset of the output document.
	 */
	public static void fillColumnMetaData(Document xMIIResult, Document doc,
			String tableName, SelectWhereStatementElement[] params) {
		// Get the columns (query and parameters in this case) from the xMII
		// result

		List<Element> columns = XMLUtilities.getColumnsFromDoc(xMIIResult);

		Element outputColumns = XMLUtilities
				.getColumnsElementFromFirstRowset(doc);
		// Add the columns to the result
		for (Element column : columns) {
			XMLUtilities.addExistingColumn(doc, outputColumns, column);

		}

	}

	/*
	 * Copies the rows of the xMII result into the first rowset of the output
	 * document and sets the table name attribute.
	 */
	public void fillRowsetData(Document xMIIResult, Document doc,
			String tableName, SelectWhereStatementElement[] params)
			throws XMIIException {
		try {
			// There should be always one row set section in the result
			Element outputRowset = XMLUtilities
					.getRowsetElementFromFirstRowset(doc);

			/*
			 * Get the rows from xMII result and add then back as
			 * is
			 */
			Element[] xMIIResponseRows = XMLUtilities
					.getRowsFromFirstRowset(xMIIResult);

			for (int i = 0; i < xMIIResponseRows.length; i++) {
				XMLUtilities
						.addExistingRow(doc, outputRowset, xMIIResponseRows[i]);
			}

		
			// Add the tablename attribute
			XMLUtilities.addTablenameAttribute(doc, tableName);
		} catch (Exception e) {
			errorMsgForException = "Unable to execute fillRowsetData";
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, e);
		}
	}

	/**
	 * Gets the metadata from the xMIIResult and fills in to the CRXML
	 * 
	 * @param xMIIResult
	 * @param doc
	 */

	public void fillColumnMetaData(Document xMIIResult, Document doc) {
		this.fillColumnMetaData(xMIIResult, doc, this.query, this.stat == null ? null : this.stat
				.getxMIIParametersForTablename(this.query));
	}

	/**
	 * Set the full list of xMII Parameter columns to xMII request.
	 * 
	 * @param params
	 *            Contains the list of parameters that needs to be passed to the
	 *            xMII query
	 * @return list of column name and value pairs
	 */
	private static ArrayList getFullxMIIParameterColumnList(
			SelectWhereStatementElement[] params) {

		ArrayList parameterList = new ArrayList();
		int paramLength = 0;
		if (params!= null){
			paramLength = params.length;
		}

		// Set the value provided in the parameter
		for (int j = 0; j < paramLength; j++) {
			String columnName = params[j].getColumnName();
			String columnValue = params[j].getOperator().getConditionValue();
			parameterList.add(new String[] { columnName, columnValue });
		}
		// Default all other parameters
		for (int j = paramLength; j < SingleQueryExecutionProcessor.MAXPARAMETERS; j++) {
			String columnName = "PARAM" + Integer.toString(j + 1);
			String columnValue = "";
			parameterList.add(new String[] { columnName, columnValue });
		}

		return parameterList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.xmii.bobj.crystal.url.MIIURLProcessor#buildResultSetRows(
	 * org.w3c.dom.Document, org.w3c.dom.Document)
	 */
	public void buildResultSetRows(Document xMIIResult, Document resultDoc) {
		this.fillRowsetData(xMIIResult, resultDoc, this.query, this.stat == null ? null : this.stat
				.getxMIIParametersForTablename(this.query));

	}

	/**
	 * This method is used to make a connection to the URL and read the
	 * result model of the query.
	 * 
	 * @return resultSetModel - the result read from the server.
	 * @throws XMIIException
	 */
	
	public ResultModel executeQuery() throws XMIIException {

		ResultModel resultSetModel = null;
		String protocol = super.getConn().getProtocol();
		String CRTPath = super.getConn().getCertLocation();

		String urlStr = super.getConn().getHostAndPort() + '/' + "XMII" + '/'
				+ this.getServiceName();
		// check if URL is HTTPS
		if (super.getConn().getProtocol().equalsIgnoreCase("HTTPS")) {

			String sslVal = super.getConn().getSSLParam();
			if ((null != sslVal) && (sslVal.equalsIgnoreCase("ssl")))
				// Method to Connect using SSO.

			{
				String userName = super.getConn().getUserName();
				String password = super.getConn().getPassword();

				if (StringUtil.isNullOrEmpty(userName)
						|| StringUtil.isNullOrEmpty(password)) {
					errorMsgForException = "Credentials missing for the Connection";
					if (tracerInst.isTracing()) {
						tracerInst.traceError(errorMsgForException);
					}
					throw new XMIIException(errorMsgForException);

				}
				resultSetModel = connectUsingSSOWithCertificate(urlStr);
			} else {
				errorMsgForException = "SSL parameter missing for the HTTPS Connection";
				if (tracerInst.isTracing()) {
					tracerInst.traceError(errorMsgForException);
				}
				throw new XMIIException(errorMsgForException);
			}

		}// End of If == HTTPS
		else {
			String sUrl = super.getConn().getHostAndPort() + '/' + "XMII" + '/'
					+this.getServiceName();
			resultSetModel = connectUsingHttpMode(sUrl);

		} // End of Else --> if != HTTPS

		return resultSetModel;

	}

	/**
	 * Posts the query to the server over plain HTTP and reads the result.
	 * 
	 * @param sUrl
	 * @return the result model read from the response
	 * @throws XMIIException
	 */
	private ResultModel connectUsingHttpMode(String sUrl)
			throws XMIIException {
		DataInputStream di = null;
		DataOutputStream oStrm = null;
		ResultModel resultSetModel = null;
		ProtocolReader reader = null;
		try {
			URL url = new URL(sUrl);
			HttpURLConnection urlConn;
			if (tracerInst.isTracing()) {
				tracerInst
						.traceDebug("SingleQueryExecutionProcessor:ExecuteQuery:"
								+ super.getConn().getHostAndPort() + '/' + "XMII" + '/'
								+this.getServiceName()+this.getAdditionalServiceParameters());
			}
			urlConn = (HttpURLConnection) url.openConnection();

			byte[] bytes = (this.getAdditionalServiceParameters() + "&Content-Type=raw/xmii").getBytes("UTF-8");
			urlConn.setDoInput(true);
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setDoOutput(true);

			String encoding = Base64Util.encodeString(super.getConn()
					.getUserName()
					+ ":" + super.getConn().getPassword());
			urlConn.setRequestProperty("Authorization", "Basic " + encoding);
			oStrm = new DataOutputStream(urlConn.getOutputStream());
			oStrm.write(bytes);
			oStrm.flush();
			oStrm.close();
			urlConn.connect();
			int responseCode = urlConn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				errorMsgForException = "Error Response received: "
						+ responseCode;
				throw new XMIIException(errorMsgForException);
			}
			if (tracerInst.isTracing()) {
				tracerInst
						.traceDebug("SingleQueryExecutionProcessor:Got Response Code "
								+ responseCode);
			}
			InputStream is = urlConn.getInputStream();
			di = new DataInputStream(new BufferedInputStream(is));
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got Input Stream ");
			}
			reader = new ProtocolReader(di);
			((ResultModel) reader.getDataModel()).getProperties();
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got protocol reader ");
			}
			resultSetModel = (ResultModel) reader.getDataModel();
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got resultSetModel ");
			}
		 
			resultSetModel.getProperties().put("tableName", new Property("TableName",
					new VariantData(this.query)));
			resultSetModel.firstTable();
	
		} catch (MalformedURLException urx) {
			errorMsgForException = "Error with the URL specified ."
					+ urx.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, urx);
		} catch (IOException iox) {
			errorMsgForException = "Error while obtaining the Input Stream"
					+ iox.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, iox);
		} catch (Exception ex) {
			ex.printStackTrace();
			errorMsgForException = ex.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, ex);
		} finally {
			StringUtil.closeStream(di);
			StringUtil.closeStream(oStrm);
		}
		return resultSetModel;
	}

	/**
	 * In case the Connection is HTTPS and the SSLParam equals ssl , we
	 * establish a SSL Connection based on credentials.
	 * 
	 * @param url
	 * @return the result model read from the response
	 * @throws XMIIException
	 */
	private ResultModel connectUsingSSOWithCertificate(String url)
			throws XMIIException {
		ProtocolReader reader = null;
		ResultModel resultSetModel = null;
		/*
		 * If the URL is HTTPS , we use the URL connection as a HTTPS Connection
		 * In this case we expect authentication credentials.
		 */
			InputStream iStream = establishSSLConnection(url);
			DataInputStream di = null;
			try {
			if (null == iStream) {
				throw new XMIIException(
						"Error in establishing connection with the Server");

			}
			
			di = new DataInputStream(iStream);
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got Input Stream ");
			}
			try {
				reader = new ProtocolReader(di);
			} catch (ProtocolReaderException pe) {
				throw new XMIIException(pe.getMessage());
			}
			((ResultModel) reader.getDataModel()).getProperties();
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got protocol reader ");
			}
			resultSetModel = (ResultModel) reader.getDataModel();
			if (tracerInst.isTracing()){
				tracerInst.traceDebug("SingleQueryExecutionProcessor:Got resultSetModel ");
			}
			
			resultSetModel.getProperties().put("tableName", new Property("TableName",
					new VariantData(this.query)));
		}

		finally {
			StringUtil.closeStream(di);
		}
		return resultSetModel;
	}
	private InputStream establishSSLConnection(String sUrl)
			throws XMIIException {
		HttpURLConnection conn;
		InputStream iStream = null;
		DataOutputStream oStrm = null;
		try {

			conn = HttpsConnectionUtil
					.connectAndRetreiveConnObject(sUrl, false);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setDoOutput(true);
			
			String encoding = Base64Util.encodeString(super.getConn()
					.getUserName()
					+ ":" + super.getConn().getPassword());
			conn.setRequestProperty("Authorization", "Basic " + encoding);
			byte[] bytes = (this.getAdditionalServiceParameters() + "&Content-Type=raw/xmii").getBytes("UTF-8");
			oStrm = new DataOutputStream(conn.getOutputStream());
			oStrm.write(bytes);
			oStrm.flush();
			oStrm.close();
			
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorMsgForException = "Error Response received: "
						+ conn.getResponseCode();
				throw new XMIIException(errorMsgForException);
			}
			iStream = conn.getInputStream();

		} catch (Exception ex) {
			// Wrap the exceptions with an XMIIException and
			// re throw the same
			errorMsgForException = ex.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, ex);

		} finally{
			StringUtil.closeStream(oStrm);
		}
		return iStream;
	}

}
