/*
 * Handles quality portal comments on chart points, choosing the action from the case-insensitive
 * Operation request parameter. Insert, Update and Delete change stored comments through
 * QualityPortalManager and answer with a "Successful" message and an empty query. List, Get,
 * Export and ChartComments stream comments to the request's IDataConsumer as one dataset. Import
 * parses XML and saves its rows in one JTA transaction through importComments. Delete needs the
 * QualityPortal delete permission and Export and Import need the transport permission; failures
 * are logged and passed to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.qualityportal;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.qualityPortal.QPCommentsData;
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

public class Comment implements IRequestProcessor {
	private static final Logger LOG = new Logger(Comment.class);

	/**
	 * The session user is read once before dispatch. It supplies the author name on Insert and is
	 * checked for permissions on Delete, Export and Import.
	 */
	@Override
	public void processRequest(QueryData data) {
		IDataConsumer builder = data.getBuilder();
		String operation = data.getParameters().getParameter("Operation");
		User user = SessionHandler.getUser(data.getRequest());
		try {
			if (operation.equalsIgnoreCase("Insert")) {
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				String comments = data.getParameters().getParameter("Comments");
				// Null or empty text is saved as a single space; other text is trimmed.
				if (StringUtil.isNullOrEmpty(comments)) {
					comments = " "; // Save empty comments with a blank space
				} else {
					comments = comments.trim();
				}
				// This runs again on the trimmed value, so whitespace-only text such as "   ",
				// which trims to "", is also stored as " ".
				if (StringUtil.isNullOrEmpty(comments)) {
					comments = " ";
				} else {
					comments = comments.trim();
				}
				// The creator is the session user's name, not a request parameter.
				QualityPortalManager.insertPointComment(elementKey, chartName, chartType, comments, user.getName());
				// Write operations return no dataset; the message plus an empty
				// QueryBegin/QueryComplete pair makes up the response.
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} else if (operation.equalsIgnoreCase("Update")) {
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				String createdBy = data.getParameters().getParameter("CreatedBy");
				String comments = data.getParameters().getParameter("Comments");
				String strCreated = data.getParameters().getParameter("Created");
				// CreatedBy and Created come from the request and are passed on as strings, while
				// the modifier always comes from the session.
				String modifiedBy = SessionHandler.getUsername(data.getRequest());
				if (StringUtil.isNullOrEmpty(comments)) {
					comments = " "; // Save empty comments with a blank space
				} else {
					comments = comments.trim();
				}
				QualityPortalManager.updatePointComment(elementKey, chartName, chartType, createdBy, strCreated, comments, modifiedBy);
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} else if (operation.equalsIgnoreCase("Delete")) {
				// The permission check runs before any parameter is read. The thrown Exception
				// lands in the outer catch below.
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "delete"))) {					
					throw new Exception("Insufficient permission for operation");
				}
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				String createdBy = data.getParameters().getParameter("CreatedBy");
				String strCreated = data.getParameters().getParameter("Created");
				QualityPortalManager.deletePointComment(elementKey, chartName, chartType, createdBy, strCreated);
				data.getMessageStore().addMessage("Successful");
				builder.QueryBegin();
				builder.QueryComplete();
			} else if (operation.equalsIgnoreCase("List")) {
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				// Element keys of this chart that have comments, sent as a one-column dataset.
				List<String> list = QualityPortalManager.getCommentPointKeys(chartName, chartType);
				Comment.generateChartCommentKeyDataset(list, builder);
			} else if (operation.equalsIgnoreCase("Get")) {
				String elementKey = data.getParameters().getParameter("ElementKey");
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				// All comments of one point, in the six-column layout shared with ChartComments.
				List<QPCommentsData> list = QualityPortalManager.getPointComments(elementKey, chartName, chartType);
				Comment.generatePointCommentDataset(list, builder);				
			} else if (operation.equalsIgnoreCase("Export")) {
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "transport"))) {
					throw new Exception("Insufficient permission for operation");
				}
				// There is no chart filter here; every stored comment is exported.
				List<QPCommentsData> list = QualityPortalManager.getChartComments();
				Comment.generateChartCommentDataset(list, builder);
			} else if (operation.equalsIgnoreCase("Import")) {
				if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "transport"))) {
					throw new Exception("Insufficient permission for operation");
				}
				String content = data.getParameters().getParameter("Content");
				// Missing or empty content fails before any parsing.
				if(StringUtil.isNullOrEmpty(content)) {
					throw new LHException("INVALID_PARAMETERS_ERROR");
				}
				try {
					Document doc = XMLHandler.createDocument(content);
					importComments(doc, user);
					data.getMessageStore().addMessage("Successful");
					builder.QueryBegin();
					builder.QueryComplete();
				}catch(Exception e) {
					ErrorHandler.handleError(this, e);
				}
			} else if (operation.equalsIgnoreCase("ChartComments")) {
				String chartName = data.getParameters().getParameter("ChartName");
				String chartType = data.getParameters().getParameter("ChartType");
				// Same output as Get, but for every commented point of the chart; the ElementKey
				// column tells the rows apart.
				List<QPCommentsData> list = QualityPortalManager.getChartComments(chartName, chartType);
				Comment.generatePointCommentDataset(list, builder);	
			}else {
				// An unknown operation is reported by its name; nothing is thrown.
				ErrorHandler.handleError(this, "INVALID_HANDLER_OPERATION", operation);
			}
		} catch (Throwable ex) {
			LOG.error("Exception occured during processing. ", ex);
			ErrorHandler.handleError(this, ex);
		}
	}

	/**
	 * Writes one VARCHAR column named ID with one row per key, in list order. An empty list gives
	 * the header and no rows. The builder calls keep the order QueryBegin, DatasetStart, metadata,
	 * rows, DatasetEnd, QueryComplete.
	 */
	private static void generateChartCommentKeyDataset(List<String> list, IDataConsumer builder) {
		builder.QueryBegin();
		builder.DatasetStart();

		MetaData[] metaData = new MetaData[1];
		metaData[0] = new MetaData("ID");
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
	 * The Print calls in each row follow the metadata order: CreatedBy, DateCreated, Comments,
	 * ModifiedBy, Modified, ElementKey.
	 */
	private static void generatePointCommentDataset(List<QPCommentsData> list, IDataConsumer builder) {
		QPCommentsData objComments = null;

		builder.QueryBegin();

		builder.DatasetStart();

		MetaData[] metaData = new MetaData[6];
		metaData[0] = new MetaData("CreatedBy");
		metaData[0].setSQLDataType(Types.VARCHAR);
		metaData[1] = new MetaData("DateCreated");
		metaData[1].setSQLDataType(Types.TIMESTAMP);
		metaData[2] = new MetaData("Comments");
		metaData[2].setSQLDataType(Types.VARCHAR);
		metaData[3] = new MetaData("ModifiedBy");
		metaData[3].setSQLDataType(Types.VARCHAR);
		metaData[4] = new MetaData("Modified");
		metaData[4].setSQLDataType(Types.TIMESTAMP);
		metaData[5] = new MetaData("ElementKey");
		metaData[5].setSQLDataType(Types.VARCHAR);
		builder.ProcessMetaData(metaData);
		
		int nList = list.size();
		for (int i = 0; i < nList; i++) {
			objComments = list.get(i);

			builder.DataBegin();

			builder.PrintString(objComments.getCreatedBy());
			// Every entry needs a creation date, because it is read without a null check.
			builder.PrintTimestamp(objComments.getCreated().getTime());

			builder.PrintString(objComments.getComments());

			builder.PrintString(objComments.getModifiedBy());
			// A comment that was never modified has no Modified date. A null is printed so the row
			// still has six values.
			if (objComments.getModified() != null)
				builder.PrintTimestamp(objComments.getModified().getTime());
			else {
				builder.PrintString(null);
			}
			builder.PrintString(objComments.getElementKey());

			builder.DataEnd();
		}

		builder.DatasetEnd();

		builder.QueryComplete();
	}

	/**
	 * Export layout of nine columns, in which Created and Modified are sent as BIGINT epoch
	 * milliseconds rather than timestamps.
	 */
	private static void generateChartCommentDataset(List<QPCommentsData> list, IDataConsumer builder) {
		builder.QueryBegin();

		builder.DatasetStart();

		MetaData[] metaData = new MetaData[9];
		metaData[0] = new MetaData("ChartName");
		metaData[0].setSQLDataType(Types.VARCHAR);
		metaData[1] = new MetaData("ChartType");
		metaData[1].setSQLDataType(Types.VARCHAR);
		metaData[2] = new MetaData("ElementKey");
		metaData[2].setSQLDataType(Types.VARCHAR);
		metaData[3] = new MetaData("CreatedBy");
		metaData[3].setSQLDataType(Types.VARCHAR);
		metaData[4] = new MetaData("Created");
		metaData[4].setSQLDataType(Types.BIGINT);
		metaData[5] = new MetaData("ModifiedBy");
		metaData[5].setSQLDataType(Types.VARCHAR);
		metaData[6] = new MetaData("Modified");
		metaData[6].setSQLDataType(Types.BIGINT);
		metaData[7] = new MetaData("Comments");
		metaData[7].setSQLDataType(Types.VARCHAR);
		metaData[8] = new MetaData("Deleted");
		metaData[8].setSQLDataType(Types.VARCHAR);

		builder.ProcessMetaData(metaData);

		for (QPCommentsData data : list) {
			builder.DataBegin();
			builder.PrintString(data.getChartName()); //chartname
			builder.PrintString(data.getChartType());
			builder.PrintString(data.getElementKey());
			builder.PrintString(data.getCreatedBy());
			builder.PrintLong(data.getCreated().getTime()); // Date created
			builder.PrintString(data.getModifiedBy());
			// A missing Modified date is written as the sentinel Long.MIN_VALUE. For example, a
			// comment created at 1000 ms and never changed gives Created 1000 and Modified
			// -9223372036854775808.
			builder.PrintLong(data.getModified() == null ? Long.MIN_VALUE : data.getModified().getTime());
			builder.PrintString(data.getComments());
			builder.PrintString(data.getDeleted());
			
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}
	/**
	 * Only the first Rowset found anywhere under the root is read; if there is none, the method
	 * returns without saving. The rows are saved in one JTA transaction, which is rolled back on
	 * any exception before that exception is rethrown.
	 */
	public final static void importComments(Document doc, User user) throws Exception {
		Element eRowsets = doc.getDocumentElement();
		
		NodeList nlRowsets = eRowsets.getElementsByTagName("Rowset");
		if(nlRowsets.getLength() < 1) {
			return;
		}
		List<QPCommentsData> list = QualityPortalManager.commentsFromXML((Element)nlRowsets.item(0), user);
		JTAHandler handler = new JTAHandler();
		try {
			handler.begin();
			for (QPCommentsData data: list) {
				QualityPortalManager.save(data, user);
			}
			handler.commit();
		} catch (Exception ex) {
			LOG.error("Exception occured during processing. ", ex);
			try {
				handler.rollback();
			} catch (SQLException e) {
				LOG.error("Unable to rollback import fo quality portal data", e);
			}
			throw ex;
		}
	}
}
