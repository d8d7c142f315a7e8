/*
 * Calls two predefined server templates through the applet's remote connection: one checks a login
 * and returns name/value pairs, the other sends a set of properties to be written. Both methods
 * follow the same order. They build a DataQuery from the template inside doPrivileged, set extra
 * properties on it, build the post data, then execute the query inside doPrivileged and check its
 * final status. No state is kept between calls.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.DataQueryFactory;
import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AuditServiceHelper
{
	private static final String AUDIT_VERIFY_TEMPLATE = "Predefined/AuditServiceVerify";

	private static final String AUDIT_WRITE_TEMPLATE = "Predefined/AuditServiceWriter";

	/**
	 * Sends the login name and password to the verify template and turns the result rows into a
	 * map. A FAILED status throws an Exception whose message comes from the local
	 * PropertyDataConsumer. Failures while loading the template or executing the query surface as
	 * RuntimeException.
	 */
	public static Map<String, String> verify(BaseApplet parentApplet, String username, String password, boolean generateGUID)
		throws Exception {
		final ILogger logger = parentApplet.getLogger();

		final PropertyDataConsumer consumer = new PropertyDataConsumer();
		final RemoteServiceConnection serviceConnection =
			new RemoteServiceConnection(parentApplet);

		// Final copy so the anonymous PrivilegedAction can reach the applet.
		final BaseApplet parent = parentApplet;
		// The factory call runs inside doPrivileged, and any exception from it is rethrown
		// wrapped in a RuntimeException when the template cannot be loaded.
		final DataQuery query = AccessController.doPrivileged(
			new PrivilegedAction<DataQuery>() {
				public DataQuery run() {
					DataQuery result = null;
					try {
						result =
							DataQueryFactory.getQueryInstance(
								serviceConnection,
								parent,
								AUDIT_VERIFY_TEMPLATE);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return result;
				}
			});
		query.setExtraProperty("IllumLoginName", username);
		query.setExtraProperty("IllumLoginPassword", password);
		// The guid property is sent only when requested; when generateGUID is false it is left
		// unset rather than sent as false.
		if (generateGUID) {
			query.setExtraProperty("guid", "true");
		}

		final String postData = query.buildPostData();
		// Execution also runs privileged, and its exceptions are rethrown wrapped in a
		// RuntimeException if the call fails before a model is returned.
		ResultModel result =
			AccessController.doPrivileged(
				new PrivilegedAction<ResultModel>() {
					public ResultModel run() {
						ResultModel resModel = null;
						try {
							resModel = query.execute(serviceConnection, postData, null);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						return resModel;
					}
				});
		if (result.getStatus() == FinalStatus.FAILED) {
			logger.error("Error verifing user, " + consumer.getError());
			throw new Exception(consumer.getError());
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// Every table of the result is read, with column 0 as the name and column 1 as the
			// value of each row. A null cell becomes an empty string, and rows with an empty name
			// or value are dropped, so a row ("user", null) adds nothing. A name repeated in a
			// later row overwrites the earlier value.
			while (result.nextTable()) {
				Table table = result.getTable();
				while (table.nextRow()) {
					String name = "", value = "";
					if(!table.getData(0).isNull())
						name = table.getData(0).stringValue();
					if(!table.getData(1).isNull())
						value = table.getData(1).stringValue();
					if (!StringUtil.isNullOrEmpty(name)
						&& !StringUtil.isNullOrEmpty(value))
						map.put(name, value);
				}
			}
			logger.debug(map);
			return map;
		}
	}

	/**
	 * Sends every entry of map as an extra property on the writer template. Returns false only
	 * when the call fails or the result status is FAILED. Keys and values are cast to String, so
	 * any other type throws ClassCastException.
	 */
	public static boolean write(BaseApplet parentApplet, final Hashtable map)
		throws Exception {
		final PropertyDataConsumer consumer = new PropertyDataConsumer();
		final RemoteServiceConnection serviceConnection =
			new RemoteServiceConnection(parentApplet);

		final BaseApplet parent = parentApplet;
		final DataQuery query = AccessController.doPrivileged(
			new PrivilegedAction<DataQuery>() {
				public DataQuery run() {
					DataQuery result = null;
					try {
						result =	DataQueryFactory.getQueryInstance( serviceConnection, parent, AUDIT_WRITE_TEMPLATE);
					} catch (Exception e) {
						// A failure to load the writer template is rethrown here and escapes write
						// as a RuntimeException, unlike failures during execution.
						throw new RuntimeException(e);
					}
					return result;
				}
			});

		// Each key becomes an extra property on the query. The post data is built after this loop
		// so that it includes them.
		Enumeration e = map.keys();
		while (e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			query.setExtraProperty(key, (String)map.get(key));
		}
		
		final String postData = query.buildPostData();
		ResultModel result = AccessController.doPrivileged(
				new PrivilegedAction<ResultModel>() {
					public ResultModel run() {
						ResultModel resModel = null;
						try {
							resModel = query.execute(serviceConnection, postData, null);
						} catch (Exception e) {
							// Execution errors are logged and swallowed here, leaving resModel
							// null, so the null check below turns them into a false return.
							ConsoleLogger.error("Error writing audit data, " + e);
						}
						return resModel;
					}
				});
		
		if (result == null || result.getStatus() == FinalStatus.FAILED) {
			ConsoleLogger.error("Error verifing user, " + consumer.getError());
			return false;
		}		

		return true;
	}
}
