/*
 * Manages suppressed chart points, choosing the action from the case-insensitive Operation request
 * parameter. Insert and Delete add or remove the suppression of one element key on a chart and
 * answer with a "Successful" message and an empty query. List and Export stream element keys or
 * full suppression records to the IDataConsumer. Import parses XML content and saves its rows in
 * one JTA transaction through importSuppressedPoints. Delete needs the QualityPortal delete
 * permission and Export and Import need the transport permission; failures are logged and passed
 * to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.qualityportal;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.qualityPortal.QPSuppressedPointData;
import com.sap.xmii.Illuminator.qualityPortal.QualityPortalManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Request processor class for suppressed points.
 * 
 *
 */
public class SuppressPoint implements IRequestProcessor {
	/** Variable to hold logger object for the class */
	private static final Logger LOG = new Logger(SuppressPoint.class);

	@Override
	public void processRequest(final QueryData data) {
		IDataConsumer builder = data.getBuilder();
		String operation = data.getParameters().getParameter("Operation");
		User user = SessionHandler.getUser(data.getRequest());
		try {
			if (operation.equalsIgnoreCase("Insert")) {
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				// The creator is always the session user name, not a request value.
				String createdBy = SessionHandler.getUsername(data.getRequest());
				QualityPortalManager.insertSuppressedPoints(elementKey, chartName, createdBy);
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} else if (operation.equalsIgnoreCase("Delete")) {
				// Checked before any parameter is read; the thrown Exception lands in the outer
				// catch.
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "delete"))) {					
					throw new Exception("Insufficient permission for operation");
				}
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				QualityPortalManager.deleteSuppressedPoints(elementKey, chartName);
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} else if (operation.equalsIgnoreCase("List")) {
				String chartName = data.getParameters().getParameter("ChartName");
				// Only the element keys for this chart, sent as a one-column dataset.
				List<String> list = QualityPortalManager.getSuppressedPoints(chartName);
				SuppressPoint.generateSuppressedPointKeyDataset(list, builder);
			} else if (operation.equalsIgnoreCase("Export")) {
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "transport"))) {					
					throw new Exception("Insufficient permission for operation");
				}
				// Export is not filtered by chart; every suppressed point is written with its
				// chart name and creation details.
				List<QPSuppressedPointData> list = QualityPortalManager.getSuppressedPoints();
				SuppressPoint.generateSuppressedPointDataset(list, builder);
			}  else if (operation.equalsIgnoreCase("Import")) {
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "transport"))) {					
					throw new Exception("Insufficient permission for operation");
				}
				String content = data.getParameters().getParameter("Content");
				if(StringUtil.isNullOrEmpty(content)) {
					throw new LHException("INVALID_PARAMETERS_ERROR");
				}
				try {
					// Parse and import errors are reported here and skip the outer catch and its
					// log line. Save failures are logged inside importSuppressedPoints.
					Document doc = XMLHandler.createDocument(content);
					importSuppressedPoints(doc, user);
					data.getMessageStore().addMessage("Successful");
					builder.QueryBegin();
					builder.QueryComplete();
				}catch(Exception e) {
					ErrorHandler.handleError(this, e);
				}
			} else {
				// An unknown operation is reported by its name; nothing is thrown.
				ErrorHandler.handleError(this, "INVALID_HANDLER_OPERATION", operation);
			}
		} catch (Throwable ex) {
			LOG.error("Exception occured during processing. ", ex);
			ErrorHandler.handleError(this, ex);
		}
	}

	/**
	 * Generates dataset containing list of element keys.
	 * 
	 * @param list List of element keys corresponding to suppressed points.
	 * @param builder  Object of IDataConsumer used for writing output XML to request output stream.
	 */
	private static void generateSuppressedPointKeyDataset(final List<String> list, final IDataConsumer builder) {
		// For an empty list, the ElementKey header is written with no rows.
		builder.QueryBegin();
		builder.DatasetStart();
		MetaData[] metaData = new MetaData[1];
		metaData[0] = new MetaData("ElementKey");
		metaData[0].setSQLDataType(Types.VARCHAR);
		builder.ProcessMetaData(metaData);

		for (String data : list) {
			builder.DataBegin();
			builder.PrintString(data);
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	/**
	 * Generates dataset containing details of suppressed points.
	 * 
	 * @param list List of QPSuppressedPointData object containing suppressed point details.
	 * @param builder Object of IDataConsumer used for writing output XML to request output stream.
	 */
	private static void generateSuppressedPointDataset(final List<QPSuppressedPointData> list,
			final IDataConsumer builder) {
		// Created is written as BIGINT epoch milliseconds, matching the numeric times of the
		// comment export. For example, a point suppressed 1000 ms after the epoch exports 1000.
		builder.QueryBegin();
		builder.DatasetStart();
		MetaData[] metaData = new MetaData[4];
		metaData[0] = new MetaData("ChartName");
		metaData[0].setSQLDataType(Types.VARCHAR);
		metaData[1] = new MetaData("ElementKey");
		metaData[1].setSQLDataType(Types.VARCHAR);
		metaData[2] = new MetaData("CreatedBy");
		metaData[2].setSQLDataType(Types.VARCHAR);
		metaData[3] = new MetaData("Created");
		metaData[3].setSQLDataType(Types.BIGINT);
		builder.ProcessMetaData(metaData);

		for (QPSuppressedPointData data : list) {
			builder.DataBegin();
			builder.PrintString(data.getChartName()); // chartname
			builder.PrintString(data.getElementKey());
			builder.PrintString(data.getCreatedBy());
			// Each record needs a creation date, because it is read without a null check.
			builder.PrintLong(data.getCreated().getTime()); // Date created
			builder.DataEnd();
		}

		builder.DatasetEnd();

		builder.QueryComplete();
	}


	/**
	 * Only the first Rowset under the root is read; if there is none, nothing is saved. All
	 * converted rows are saved in one JTA transaction, which is rolled back on any exception
	 * before that exception is rethrown unchanged.
	 */
	public final static void importSuppressedPoints(Document doc, User user) throws Exception {
		Element eRowsets = doc.getDocumentElement();
		
		NodeList nlRowsets = eRowsets.getElementsByTagName("Rowset");
		if(nlRowsets.getLength() < 1) {
			return;
		}
		List<QPSuppressedPointData> list = QualityPortalManager.suppressedPointsFromXML((Element)nlRowsets.item(0), user);
		JTAHandler handler = new JTAHandler();
		try {
			handler.begin();
			for (QPSuppressedPointData data: list) {
				QualityPortalManager.save(data);
			}
			handler.commit();
		} catch (Exception ex) {
			LOG.error("Exception occured during processing of suppressed points import", ex);
			try {
				handler.rollback();
			} catch (SQLException e) {
				// A failed rollback is only logged, so the caller still receives the import error.
				LOG.error("Unable to rollback import fo quality portal suppressed points", e);
			}
			throw ex;
		}
	}


	
}
