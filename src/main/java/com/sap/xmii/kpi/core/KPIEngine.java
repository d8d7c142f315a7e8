/*
 * Runs one lifecycle task for a KPI definition. The entry method checks the definition and the
 * user's write permission, then picks a task by mode: append and update first run the definition's
 * data provider and pass its XML results to the KPI store, while delete runs a separate query
 * template. The data provider is either a query template or a transaction; outside update mode, a
 * missing StartDate is filled from the last accumulated date and a missing EndDate from the
 * current time, written into the caller's input map. Failures inside the task are logged to both
 * the per-definition logger and the class log and rethrown as MDORuntimeException, and the
 * per-definition logs are written in every case once the task has started.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPILogger;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOEngine;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.system.Logger;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Executes KPI tasks using query template or transaction data providers.
 */
public class KPIEngine extends MDOEngine {

	/**
	 * Class-wide log for engine progress and errors, separate from the per-definition KPILogger
	 * built for each task.
	 */
	private static Logger LOG = new Logger(KPIEngine.class);

	/**
	 * Entry method to run a task on a KPI definition
	 * @param definition
	 * @param conn
	 * @param taskMode 0 = append, 1 = delete, 2 = update
	 * @param dataProviderInputs
	 * @param deleteQuery
	 * @param deleteQueryInputs
	 * @param user
	 * @throws Exception
	 */
	public static void executeTask(RuntimeKPIDefinition definition,
	                               ServiceConnection conn,
	                               int taskMode,
	                               Map<String,PrimitiveVariantData> dataProviderInputs,
	                               String deleteQuery,
	                               Map<String,PrimitiveVariantData> deleteQueryInputs,
	                               User user)
	                               throws Exception {

		// perform some validations on the definition
		if(definition == null){
			throw new MDOValidationException ("NO_MDO_DEFINITION_FOUND");
		}

		if(LOG.isDebugEnabled()){
			LOG.debug("Executing MDO Task: " + definition.getDataProvider());
		}


		// Collects this task's log entries; they reach storage only through writeLogs in the
		// finally block.
		KPILogger logger = new KPILogger(definition);

		// The permission check sits before the try, so its failure propagates unwrapped, and the
		// finally block that writes the per-definition logs does not run for it.
		KPIManager.checkWritePermissions(definition, user);
		// Start time for the elapsed milliseconds shown in the debug messages of each branch.
		long iStart = System.currentTimeMillis();
		Document results = null;
		try{

			switch(taskMode)
			{
				case KPIConstants.APPEND_LIFECYCLE_MODE_IDX_KPI:
				{
			        if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	logger.log(LogLevel.DEBUG,"Executing Append Task With Inputs " + dataProviderInputs);
			          }

					// Append needs the provider's results first; the store then adds them as new
					// data.
					results = executeDataProvider(definition,dataProviderInputs,conn, user,taskMode);
					executeAppendTask(definition,results,dataProviderInputs, conn, user,logger);
			          if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	  logger.log(LogLevel.DEBUG,"Finished Executing Update Task.  " + (System.currentTimeMillis() - iStart) + " ms.");
			          }
					break;
				}
				case KPIConstants.DELETE_LIFECYCLE_MODE_IDX_KPI:
				{
					if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	logger.log(LogLevel.DEBUG,"Executing Delete Task With Inputs " + dataProviderInputs);
			        }

					// Delete uses only the delete query and its inputs; the definition's data
					// provider is not run, and dataProviderInputs appear only in the debug
					// message.
					executeDeleteTask(deleteQuery,deleteQueryInputs, conn, user,logger);

				    if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	logger.log(LogLevel.DEBUG,"Finished Executing Delete Task.  " + (System.currentTimeMillis() - iStart) + " ms.");
				    }
					break;
				}
				case KPIConstants.UPDATE_LIFECYCLE_MODE_IDX_KPI:
				{
					if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	logger.log(LogLevel.DEBUG,"Executing Update Task With Inputs " + dataProviderInputs);
			        }

					// Update runs the provider without the date defaults (see executeDataProvider)
					// and passes the results to the store's update.
					results = executeDataProvider(definition,dataProviderInputs,conn, user,taskMode);
					executeUpdateTask(definition,results,dataProviderInputs, conn, user,logger);

				    if(logger.isLevelActive(LogLevel.DEBUG) == true){
			        	logger.log(LogLevel.DEBUG,"Finished Executing Update Task.  " + (System.currentTimeMillis() - iStart) + " ms.");
				    }
					break;
				}
				default:
				{
					// This validation exception is thrown inside the try, so the catch below logs
					// it and rethrows it wrapped in an MDORuntimeException.
					throw new MDOValidationException ("INVALID_TASK_MODE", definition);
				}
			}
		}catch (Throwable ex) {
	          // Catching Throwable means errors as well as exceptions are logged and rethrown as
	          // MDORuntimeException, keeping the original as the cause and reusing its message.
	          logger.log(LogLevel.ERROR, null, ex);
	          LOG.error("MDO Task Failed " + definition.getDataProvider(), ex);
	          throw new MDORuntimeException (ex.getMessage(), ex);
	    } finally {
	          if(LOG.isDebugEnabled() == true){
	            LOG.debug("Executing MDO Task complete: " + definition.getDataProvider());
	          }
	          // Runs on success and on every failure inside the try, so entries logged in the
	          // catch above are written too.
	          KPIManager.writeLogs(logger);
	    }

	}


	    /**
	     *  KPI APPEND TASK
	     --------------------------------------------------------------------------------------------------
	     */
		private static void executeAppendTask(RuntimeKPIDefinition definition, Document results, Map<String,PrimitiveVariantData> dataProviderInputs,
	                                   ServiceConnection conn, User user, KPILogger logger) throws MDORuntimeException,KPIValidationException {

			SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
			// Batch processing is switched by the system property MDOBatchProcessingFlag and read
			// again on each append.
			boolean allowBatchProcessing = sysprops.getBooleanProperty("MDOBatchProcessingFlag");

			KPIStoreDAO.appendDataset(definition,null,results,dataProviderInputs,user,logger, null, allowBatchProcessing, true, true);

		}



	
    /**
     *  KPI DELETE TASK
     --------------------------------------------------------------------------------------------------
     */
	private static void executeDeleteTask(String deleteQuery, Map<String,PrimitiveVariantData> deleteQueryInputs, ServiceConnection conn, User user, KPILogger logger) throws Exception{

		// The delete query is run as a query template; checkFatalError then inspects the returned
		// document for a fatal error.
		Document results = executeQueryTemplate(deleteQuery,deleteQueryInputs, conn, user);
		IllumXmlUtilities.checkFatalError(results);

	}

	/**
	 *  KPI Base Data Provider
	 --------------------------------------------------------------------------------------------------
	 */
	public static Document executeDataProvider(RuntimeKPIDefinition definition, Map<String,PrimitiveVariantData> dataProviderInputs, ServiceConnection conn, User user,int taskMode) throws Exception{

		String dataProvider = null;
		String dsClass = null;
		// Index 0 holds the provider name and index 1 its class; an empty array means no data
		// source, and the null returned is passed on to append or update as the results.
		String [] dsInfo = definition.getCurrentDataProviderInfo();

		// no datasource
		if(dsInfo.length == 0){
			return null;
		}

		dataProvider = dsInfo [0];
		dsClass = dsInfo [1];
		if (StringUtil.isNullOrEmpty(dataProvider))
			throw new MDOValidationException ("DATA_PROVIDER_NOT_DEFINED");

		if(LOG.isDebugEnabled() == true){
			LOG.debug("Executing data provider: " + dataProvider);
		}

		Document resultsDocument = null;

		// Query templates receive dates as text in the template's own format, while transactions
		// below receive typed date values.
		if (TemplateType.isQueryTemplate(dsClass) == true){
			// A Query Template
			if (taskMode != 2) {

				if(!dataProviderInputs.containsKey("StartDate")){
					// if runtime did not specify start date, use the last accumulated date
					Timestamp lastAccDate = KPIStoreDAO.getLastAccumulatedDate(definition);
					if( lastAccDate != null){
						// format the date with the date format of the query template
						String format = getQueryDateFormat(dataProvider, user);
						// The stored timestamp is rendered with the template's format, or with the
						// month/day/year and 24-hour default from getQueryDateFormat.
						String startDateStr = TimeUtil.timeToFormattedString(lastAccDate.getTime(), format);
						dataProviderInputs.put("StartDate", new PrimitiveVariantData(startDateStr));
					}
				}

				if(!dataProviderInputs.containsKey("EndDate")){
					//if runtime did not specify end date, use the current time
					Calendar cal = new GregorianCalendar();
					String format = getQueryDateFormat(dataProvider, user);
					String endDateStr = TimeUtil.timeToFormattedString(cal.getTimeInMillis(), format);
					dataProviderInputs.put("EndDate", new PrimitiveVariantData(endDateStr));
				}

			}


			// AddKPIDetails is forced to "false" on every query-template run, in every mode,
			// replacing any value the caller supplied.
			dataProviderInputs.put("AddKPIDetails", new PrimitiveVariantData("false"));
			resultsDocument = executeQueryTemplate(dataProvider,dataProviderInputs, conn, user);
			
		} else if ("Transaction".equals(dsClass)) {
			// A Transaction
			if (taskMode != 2) {
			// skip these date checks for update tasks

				if(!dataProviderInputs.containsKey("StartDate")){
					//if runtime did not specify start date, use the last accumulated date
					Timestamp lastAccDate = KPIStoreDAO.getLastAccumulatedDate(definition);
					if( lastAccDate != null){
						// Here the Timestamp itself is wrapped, with no string formatting.
						dataProviderInputs.put("StartDate", new PrimitiveVariantData(lastAccDate));
					}
				}

				if(!dataProviderInputs.containsKey("EndDate")){
					//if runtime did not specify end date, use the current time
					Calendar cal = new GregorianCalendar();
					// The current time is passed as a Calendar value.
					dataProviderInputs.put("EndDate", new PrimitiveVariantData(cal));
				}

			}

			// The output parameter, persistence mode and log level for the transaction all come
			// from the definition.
			resultsDocument = MDOEngine.executeTransaction(dataProvider, dataProviderInputs,
			                                               definition.getTransactionOutputParameter(), conn, user, true, definition.getPersistenceMode(), definition.getLogLevel());
		}
		else {
			throw new MDOValidationException ("INVALID_DS_CLASS_TYPE");
		}

		// A provider that yields no document is treated as an undefined error instead of returning
		// null.
		if(resultsDocument == null){
			LOG.error("Could Not Build Results Document: " + definition);
			throw new MDORuntimeException ("UNDEFINED_MDO_ERROR");
		}

		// A document that reports a fatal error stops the task here, before any store operation.
		IllumXmlUtilities.checkFatalError(resultsDocument);

		if(LOG.isDebugEnabled() == true){
			LOG.debug("Executing data provider complete: " + dataProvider);
		}

		return resultsDocument;
	}

	/**
	 * The date format of the query template, or, for a template saved without one, the format in
	 * which the query reads StartDate and EndDate then.
	 */
	private static String getQueryDateFormat(String dataProvider, User user) throws Exception {
		// The template is loaded on each call, so a run that fills both StartDate and EndDate
		// looks it up twice.
		String format = TemplateManager.get(dataProvider, user).getMap().get("DateFormat");
		// A missing or empty DateFormat falls back to the fixed default pattern.
		if (StringUtil.isNullOrEmpty(format)) {
			format = "MM/dd/yyyy HH:mm:ss";
		}
		return format;
	}

    /**
     *  KPI UPDATE TASK
     --------------------------------------------------------------------------------------------------
     */
	private static void executeUpdateTask(RuntimeKPIDefinition definition, Document results, Map<String,PrimitiveVariantData> dataProviderInputs,
                                   ServiceConnection conn, User user, KPILogger logger) throws MDORuntimeException,KPIValidationException {

		List<MDOAttribute> keyAttrs = definition.getKeyAttributes();
		// Update needs at least one key attribute; a definition without keys is rejected before
		// the store is touched.
		if (keyAttrs.size() == 0) {
			throw new KPIValidationException ("UPDATE_TASK_CALLED_WITH_NO_KEY_KPI");
		}
		
		// The provider inputs are passed to the store's update together with the results.
		KPIStoreDAO.updateDataset(definition,results,user,logger,true, dataProviderInputs);
	}

}
