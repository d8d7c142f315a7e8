/*
 * Deletes the quality portal data stored for the chart named by the ChartName parameter, after
 * checking that the session user holds the QualityPortal delete permission. On success it answers
 * with a "Successful" message and an empty query. Any exception, including a failed permission
 * check, is logged and passed to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.qualityportal;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.qualityPortal.QualityPortalManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

/**
 * Class to delete the quality portal data of a chart.
 *
 */
public class Delete implements IRequestProcessor {
	/** Variable to hold logger object for the class */
	private static final Logger LOG = new Logger(Delete.class);

	@Override
	public void processRequest(final QueryData data) {
		IDataConsumer builder = data.getBuilder();
		String chartName = data.getParameters().getParameter("ChartName");
		try {
			// The user is looked up inside the try, so a failed session lookup is also logged and
			// reported.
			User user = SessionHandler.getUser(data.getRequest());
			if (!user.hasPermission(new UMEPermissionActionManager("QualityPortal", "delete"))) {					
				throw new Exception("Insufficient permission for operation");
			}
			QualityPortalManager.delete(chartName);
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();
		} catch (Exception ex) {
			LOG.error("Exception occured during processing. ", ex);
			ErrorHandler.handleError(this, ex);
		}
	}
}
