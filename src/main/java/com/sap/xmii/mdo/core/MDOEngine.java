package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.w3c.dom.Document;

/**
 * 
 * This class executes the following:
 * <p>
 * Executes a DS and persists extracted data to the MDO store. 
 * <p>
 * Executes Replace, Update and Delete system tasks.
 */
public class MDOEngine {
	private static Logger LOG = new Logger(MDOEngine.class);

	/**
 * 
 * @param definition
 * @param conn
 * @param user
 * @param persistParameters
 * @param logger
 * @throws Exception 
 */
	public static void processObject(RuntimeMDODefinition definition,
			ServiceConnection conn, User user,
			Map<String, String> persistParameters, MDOLogger logger)
			throws Exception {

		/*
		 * Check Permissions
		 */
		try {

			MDOManager.checkReadPermissions(definition, user);

			Map<String, PrimitiveVariantData> providerInputs = new HashMap<String, PrimitiveVariantData>();

			long iStart = System.currentTimeMillis();
			/*
			 * 1- Process Provider Inputs
			 */
			List<DynamicInputParameter> params = definition
					.getDynamicInputParameters();

			if (params != null) {
				for (DynamicInputParameter param : params) {
					PrimitiveVariantData value = null;
					// A link, when set, takes priority over the literal value; the literal is only
					// a fallback when the linked persist parameter is missing or empty.
					String pLink = param.getLink(); // Link to a PersistParameter
					String pValue = param.getValue();

					// Every declared parameter ends with an entry, never null: for example, link
					// "Plant" absent from persistParameters and value "P1" gives "P1", and with no
					// value either it gives "".
					if (StringUtil.isNullOrEmpty(pLink)
							&& !StringUtil.isNullOrEmpty(pValue)) {
						// Use given Value
						value = new PrimitiveVariantData(pValue);
					} else if (!StringUtil.isNullOrEmpty(pLink)) {
						// Try to read the Inputs; otherwise, check the value.

						String linkValue = persistParameters.get(pLink);

						if (!StringUtil.isNullOrEmpty(linkValue)) {
							value = new PrimitiveVariantData(linkValue);
						} else if (!StringUtil.isNullOrEmpty(pValue)) {
							value = new PrimitiveVariantData(pValue);
						} else {
							// Just set a blank.
							value = new PrimitiveVariantData("");
						}
					} else if (StringUtil.isNullOrEmpty(pLink)
							&& StringUtil.isNullOrEmpty(pValue)) {
						value = new PrimitiveVariantData("");
					}

					// A later parameter with the same name overwrites an earlier one.
					providerInputs.put(param.getName(), value);
				}
			}

			/*
			 * 2- Add StartDate, EndDate, DateFormat.
			 */

			if (persistParameters.containsKey("StartDate")) {
				// These three keys are added after the dynamic parameters, so they replace any
				// parameter of the same name, and they are copied even when their value is null or
				// empty.
				providerInputs.put("StartDate", new PrimitiveVariantData(
						persistParameters.get("StartDate")));
			}
			if (persistParameters.containsKey("EndDate")) {
				providerInputs.put("EndDate", new PrimitiveVariantData(
						persistParameters.get("EndDate")));
			}
			if (persistParameters.containsKey("DateFormat")) {
				providerInputs.put("DateFormat", new PrimitiveVariantData(
						persistParameters.get("DateFormat")));
			}

			if (logger.isLevelActive(LogLevel.DEBUG)) {
				logger.log(LogLevel.DEBUG,
						"Completed provider input processing. "
								+ (System.currentTimeMillis() - iStart)
								+ " ms.");
				LOG.debug("Completed provider input processing. "
						+ (System.currentTimeMillis() - iStart) + " ms.");
			}

			/*
			 * Execute DS
			 */

			iStart = System.currentTimeMillis();
			Document results = executeDataProvider(definition, providerInputs,
					conn, user);

			if (logger.isLevelActive(LogLevel.DEBUG)) {
				logger.log(LogLevel.DEBUG,
						"Completed data provider execution. "
								+ (System.currentTimeMillis() - iStart)
								+ " ms.");

				LOG.debug("Completed data provider execution. "
						+ (System.currentTimeMillis() - iStart) + " ms.");
			}

			/*
			 * Replace Dataset
			 */
			iStart = System.currentTimeMillis();
			// The batch flag is read on every call, so a change to the system property applies to
			// the next run without a restart.
			SystemProperties sysprops = SystemPropertyManager
					.getSystemProperties();
			boolean allowBatchProcessing = sysprops
					.getBooleanProperty("MDOBatchProcessingFlag");

			MDOStoreDAO.replaceDataset(definition, results, user.getName(),
					logger, allowBatchProcessing);
			if (logger.isLevelActive(LogLevel.DEBUG)) {
				logger.log(LogLevel.DEBUG,
						"Completed replacing dataset. "
								+ (System.currentTimeMillis() - iStart)
								+ " ms.");
				LOG.debug("Completed replacing dataset. "
						+ (System.currentTimeMillis() - iStart) + " ms.");
			}
		} catch (LHException ex) {
			// LHException is rethrown unchanged so callers keep its original type; every other
			// failure is wrapped as PROCESS_OBJECT_FAILED.
			logger.log(LogLevel.ERROR, null, ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(LogLevel.ERROR, null, ex);
			LOG.error(ex);
			throw new MDORuntimeException("PROCESS_OBJECT_FAILED", ex);
		}
	}

	/**
 * Executes the DS. Query Templates or Transactions are applied based on the
 * class of the associated dataprovider.
 * 
 * @param definition
 * @param dataProviderInputs
 * @param conn
 * @param user
 * @return
 * @throws Exception
 */
	public static Document executeDataProvider(
			RuntimeMDODefinition definition,
			Map<String, PrimitiveVariantData> dataProviderInputs,
			ServiceConnection conn, User user) throws Exception {
		String dataProvider = null;
		String dsClass = null;

		// Index 0 is the provider name and index 1 its class; the array must hold at least two
		// entries.
		String[] dsInfo = definition.getCurrentDataProviderInfo();
		dataProvider = dsInfo[0];
		dsClass = dsInfo[1];

		/* Error checks on inputs */
		if (StringUtil.isNullOrEmpty(dataProvider)) {
			throw new MDOValidationException("DATA_PROVIDER_NOT_DEFINED");
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Executing data provider: " + dataProvider);
		}

		/* Execute Query */
		Document resultsDocument = null;

		// Only query templates in mode 1 lose StartDate and EndDate; transactions still receive
		// them.
		if (TemplateType.isQueryTemplate(dsClass)) {
			// In mode 1, StartDate and EndDate are not passed to the query template.
			if (definition.getMode() == MDOConstants.ON_DEMAND_MODE
					&& dataProviderInputs != null) {
				if (dataProviderInputs.containsKey("EndDate")) {
					// This removes the entries from the caller's map, so the caller no longer sees
					// them after the call.
					dataProviderInputs.remove("EndDate");
				}
				if (dataProviderInputs.containsKey("StartDate")) {
					dataProviderInputs.remove("StartDate");
				}
			}
			resultsDocument = executeQueryTemplate(dataProvider,
					dataProviderInputs, conn, user);
		} else if ("Transaction".equals(dsClass)) {
			resultsDocument = executeTransaction(dataProvider,
					dataProviderInputs,
					definition.getTransactionOutputParameter(), conn, user,
					true, definition.getPersistenceMode(),
					definition.getLogLevel());
		} else {
			throw new MDOValidationException("INVALID_DS_CLASS_TYPE");
		}

		if (resultsDocument == null) {
			LOG.error("Could Not Build Results Document: " + definition);
			throw new MDORuntimeException("UNDEFINED_MDO_ERROR");
		}

		// A document can be built and still carry a fatal error, so this check runs only after the
		// null check.
		IllumXmlUtilities.checkFatalError(resultsDocument);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Executing data provider complete: " + dataProvider);
		}
		return resultsDocument;
	}

	/**
 * Executes a Query Template
 * 
 * @param dataProvider
 * @param dataProviderInputs
 * @param conn
 * @param user
 * @return
 * @throws Exception
 */

	protected static Document executeQueryTemplate(String dataProvider,
			Map<String, PrimitiveVariantData> dataProviderInputs,
			ServiceConnection conn, User user) throws Exception {

		/*
		 * 1- Extract inputs.. 2- Grab Defaults from the Query Template and
		 * overlay the values from the input map. 3- Execute
		 * Query Builder. 4- Extract results.
		 */

		HashMap<String, String> params = new HashMap<String, String>();

		if (dataProviderInputs != null) {
			for (Map.Entry<String, PrimitiveVariantData> entry : dataProviderInputs
					.entrySet()) {

				PrimitiveVariantData value = entry.getValue();

				if (value != null) {
					String sVal = value.stringValue();

					if (sVal != null) {
						params.put(entry.getKey(), sVal);
					}
				}
			}
		}
		// These two are set after the caller's inputs, so a caller entry named QueryTemplate or
		// Content-Type is always overridden.
		params.put("QueryTemplate", dataProvider);
		params.put("Content-Type", "text/xml");

		// We need to get a list for all parameters
		Template template = TemplateManager.get(dataProvider, user);
		Map<String, String> queryParams = template.getMap();

		// Keep the template's own DateFormat if it defines one.
		if (!StringUtil.isNullOrEmpty(queryParams.get("DateFormat"))) {
			// When the template has a non-empty DateFormat, the caller's DateFormat is dropped
			// before the overlay, so the template's value survives putAll.
			params.remove("DateFormat");
		}

		// queryParams now has all parameters from default in the template.
		queryParams.putAll(params);

		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		InputParams inputParams = new InputParams(queryParams);
		inputParams.setTemplate(template);

		MockHttpServletRequest request = new MockHttpServletRequest(
				"http://localhost", "UTF-8");

		request.setHttpSession(SessionHandler.create(request, user, false));
		Cookie[] cookies = request.getCookies();

		// Cookies from a local connection are copied only when the new session request has none,
		// so existing cookies are never mixed with the connection's.
		if ((cookies == null || cookies.length == 0)
				&& (conn instanceof LocalServiceConnection)) {
			// Pass the local connection's cookies on to the request.
			request.addCookies(((LocalServiceConnection) conn).getCookies());
		}
		QueryData data = new QueryData(inputParams, oStream);
		data.setRequest(request);
		data.setServiceConnection(conn);
		data.setResponse(new MockHttpServletResponse());

		// Execute Service.
		ServiceManager.run(data, data.getBuilder(), false);

		// The output is decoded as UTF-8, matching the encoding given to the mock request.
		return XMLHandler.createDocument(oStream.toString("UTF-8"));
	}

	/**
 * Executes a Transaction.
 * 
 * @param dataProvider
 * @param dataProviderInputs
 * @param trxOutputParameter
 * @param conn
 * @param user
 * @param isSync
 * @param persistenceMode
 * @param logLevel
 * @return
 * @throws Exception
 * @throws MDORuntimeException
 */
	public static Document executeTransaction(String dataProvider,
			Map<String, PrimitiveVariantData> dataProviderInputs,
			String trxOutputParameter, ServiceConnection conn, User user,
			boolean isSync, PersistenceType persistenceMode, LogLevel logLevel)
			throws Exception {

		String contentType = "text/xml; charset=UTF-8";
		String encoding = "UTF-8";

		Map<String, VariantData> transactionInputs = new HashMap<String, VariantData>();

		if (dataProviderInputs != null) { // Will sometimes be null.
			Map<String, DescribedVariantData> inputs = new HashMap<String, DescribedVariantData>();
			// Only parameters the transaction declares are passed on; provider inputs with other
			// names are dropped.
			TransactionManager.getTransactionParameters(dataProvider, user,
					inputs, null);

			/*
			 * Load Transaction Inputs
			 */
			for (Map.Entry<String, DescribedVariantData> value : inputs.entrySet()) {
				String key = value.getKey();
				VariantData vValue = null;

				try {

					PrimitiveVariantData var = dataProviderInputs
							.get(key);

					// A declared input missing from the provider inputs is left out, rather than
					// sent as null.
					if (var != null) {
						vValue = new VariantData(var);
					}

				} catch (Exception ex) {
					LOG.error(ex);
					throw new MDORuntimeException("INVALID_PROVIDER_INPUT", ex);
				}

				if (vValue != null) {
					transactionInputs.put(key, vValue);
				}
			}
		}

		// "*" is the default output selector; a named output is checked against the transaction
		// definition below.
		if ((StringUtil.isNullOrEmpty(trxOutputParameter))) {
			// Default
			trxOutputParameter = "*";
		}

		if (persistenceMode == null) {
			persistenceMode = PersistenceType.ON_ERROR_PERSIST;
		}

		if (logLevel == null) {
			logLevel = LogLevel.WARN;
		}

		TransactionRuntimeImage image = new TransactionRuntimeImage(
				dataProvider, persistenceMode, false, transactionInputs,
				TransactionManager.getDefaultExpiration(),
				TransactionManager.getDefaultBreakpointTimeout(), false, null,
				user, logLevel, false, RunnerType.DEFAULT, null, null,
				trxOutputParameter, contentType, false, encoding, isSync,
				false, -1L, -1L);

		// The loader logs at WARN regardless of the logLevel argument, which applies only to the
		// runtime image.
		TransactionInstance instance = TransactionManager.load(image,
				new RunnerLogger(dataProvider, LogLevel.WARN, true), true,
				false);

		if (instance == null) {
			throw new MDOValidationException("TRANS_NOT_FOUND", dataProvider);
		}

		/*
		 * If the users define an output variable, we need to make sure it
		 * exists in the transaction's output definitions.
		 */

		if (!"*".equals(trxOutputParameter)) {
			boolean found = false;
			NamedSet<DescribedVariantData> outputs = instance
					.getOutputDefinitions();
			// When the transaction has no output definitions, the named output is accepted without
			// any check.
			if (outputs != null) {
				for (DescribedVariantData var : outputs) {
					String name = var.getName();

					if (trxOutputParameter.equals(name)) {
						found = true;
						break;
					}

				}
				if (!found) {
					throw new MDORuntimeException(
							"The output property defined by the MDO task was not found in the transaction definition."
									+ " " + trxOutputParameter);
				} else {
					if (LOG.isDebugEnabled()) {
						LOG.debug("The output property defined by the MDO task was found "
								+ "in the transaction definition.");
					}
				}
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("The output property defined by the MDO task were undefined "
							+ "in the transaction definition.");
				}
			}
		}
		instance.run();

		if (instance.getStatus() == TransactionStates.SUCCEEDED) {
			byte[] result = instance.getDisplayedOutput();
			// The output bytes are decoded with the charset the instance reports.
			String sResult = new String(result, instance.getCharSet());

			// An empty successful result becomes a single-message document, so callers always
			// receive a document.
			if (!StringUtil.isNullOrEmpty(sResult)) {
				return XMLHandler.createDocument(sResult);
			} else {
				return IllumXmlUtilities
						.createSingleMessageDocument("No Data Returned");
			}
		} else {
			throw new MDORuntimeException("TRANSACTION_FAILED",
					instance.getStatusDetails());
		}

	}

	/**
	 * Executes a MDO System Task
	 * 
	 * @param definition
	 * @param conn
	 * @param taskMode
	 * @param taskInputParams
	 * @param deleteQuery
	 * @param deleteQueryInputParams
	 * @param user
	 * @throws Exception
	 */
	public static void executeTask(RuntimeMDODefinition definition,
			ServiceConnection conn, int taskMode,
			Map<String, PrimitiveVariantData> taskInputParams,
			String deleteQuery,
			Map<String, PrimitiveVariantData> deleteQueryInputParams, User user)
			throws Exception {

		if (definition == null) {
			throw new MDOValidationException("NO_MDO_DEFINITION_FOUND");
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Executing MDO Task: " + definition.getDataProvider());
		}

		// The logger is created before the permission check, but a permission failure is thrown
		// before the try, so it bypasses the error logging and writeLogs.
		MDOLogger logger = new MDOLogger(definition);
		MDOManager.checkWritePermissions(definition, user);

		long iStart = System.currentTimeMillis();

		try {
			switch (taskMode) {
			case MDOConstants.REPLACE_LIFECYCLE_MODE_IDX: { // Replace
				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Executing Replace Task With Inputs "
									+ taskInputParams);
				}

				/*
				 * We just run the DS in this one and replace the dataset.
				 */

				Document results = executeDataProvider(definition,
						taskInputParams, conn, user);
				executeReplaceTask(definition, results, conn, user, logger);

				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Finished Executing Replace Task.  "
									+ (System.currentTimeMillis() - iStart)
									+ " ms.");
				}
			}
				break;
			case MDOConstants.UPDATE_LIFECYCLE_MODE_IDX: { // Update
				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Executing Update Task With Inputs "
									+ taskInputParams);
				}

				/*
				 * We Run the Dataset and update the records based on
				 * the key attributes.
				 */
				Document results = executeDataProvider(definition,
						taskInputParams, conn, user);
				executeUpdateTask(definition, results, conn, user, logger);

				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Finished Executing Update Task.  "
									+ (System.currentTimeMillis() - iStart)
									+ " ms.");
				}
			}
				break;

			// Delete runs deleteQuery with its own inputs and never runs the data provider, even
			// though the debug log shows taskInputParams.
			case MDOConstants.DELETE_LIFECYCLE_MODE_IDX: // Delete
				/*
				 * We are running a query template, not updating.
				 */
				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Executing Delete Task With Inputs "
									+ taskInputParams);
				}

				executeDeleteTask(deleteQuery, deleteQueryInputParams, conn,
						user, logger);

				if (logger.isLevelActive(LogLevel.DEBUG)) {
					logger.log(LogLevel.DEBUG,
							"Finished Executing Delete Task.  "
									+ (System.currentTimeMillis() - iStart)
									+ " ms.");
				}

				break;

			default:
				throw new MDOValidationException("INVALID_TASK_MODE",
						definition);
			}

		} catch (Throwable ex) {
			logger.log(LogLevel.ERROR, null, ex);
			LOG.error("MDO Task Failed " + definition.getDataProvider(), ex);
			throw new MDORuntimeException(ex.getMessage(), ex);
		} finally {

			if (LOG.isDebugEnabled()) {
				LOG.debug("Executing MDO Task complete: "
						+ definition.getDataProvider());
			}

			// Logs are written whether the task succeeds or fails.
			MDOManager.writeLogs(logger);
		}
	}

	/**
	 * Executes a Replace system task
	 * 
	 * @param definition
	 * @param results
	 * @param conn
	 * @param user
	 * @param logger
	 * @throws MDORuntimeException
	 * @throws MDOValidationException
	 */
	private static void executeReplaceTask(RuntimeMDODefinition definition,
			Document results, ServiceConnection conn, User user,
			MDOLogger logger) throws MDORuntimeException,
			MDOValidationException {

		SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
		boolean allowBatchProcessing = sysprops
				.getBooleanProperty("MDOBatchProcessingFlag");

		MDOStoreDAO.replaceDataset(definition, results, user.getName(), logger,
				allowBatchProcessing);
	}

	/**
	 * Executes a Delete system task
	 * 
	 * @param deleteQuery
	 * @param deleteQueryInputParams
	 * @param conn
	 * @param user
	 * @param logger
	 * @throws Exception
	 */
	private static void executeDeleteTask(String deleteQuery,
			Map<String, PrimitiveVariantData> deleteQueryInputParams,
			ServiceConnection conn, User user, MDOLogger logger)
			throws Exception {
		Document results = executeQueryTemplate(deleteQuery,
				deleteQueryInputParams, conn, user);
		IllumXmlUtilities.checkFatalError(results);
	}

	/**
	 * 
	 * Executes MDO Update System Task
	 * 
	 * @param definition
	 * @param transformResults
	 * @param conn
	 * @param user
	 * @param logger
	 * @throws Exception
	 */
	private static void executeUpdateTask(RuntimeMDODefinition definition,
			Document transformResults, ServiceConnection conn, User user,
			MDOLogger logger) throws Exception {

		List<MDOAttribute> attrs = definition.getAttributes();
		List<MDOAttribute> keyAttrs = definition.getKeyAttributes();

		// An update matches records by key attributes, so a definition with no keys is rejected
		// before the store is touched.
		if (keyAttrs.size() == 0) {
			throw new MDOValidationException("UPDATE_TASK_CALLED_WITH_NO_KEYS");
		}

		SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
		boolean allowBatchProcessing = sysprops
				.getBooleanProperty("MDOBatchProcessingFlag");

		MDOStoreDAO.executeUpdateTask(definition, attrs, keyAttrs,
				transformResults, user.getName(), logger, allowBatchProcessing);
	}
}
