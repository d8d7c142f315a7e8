/*
 * Resolves the tags a catalog query selects to Plant Connectivity servers, queries each server on
 * its own pool thread (plus one connector worker when properties are selected), and merges every
 * returned rowset into a single result document. Tags that resolve to no server, or that carry a
 * transaction path, are handled after the pool: transaction-backed tags run their transaction, and
 * its output XML is renamed to the tag's display name and merged in. The rest are reported as
 * messages. The instance fields DELIMETER and transactionOutput carry state between these steps.
 * DELIMETER must be set from the request before names are split.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ETCQueryEngine;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.bls.engine.ExecutionParameter;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;
import com.sap.xmii.tagcatalog.util.TransactionParamType;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Subclasses supply only the mode string; the shared query logic branches on "Statistics",
 * "History", "HistoryEvent" and "Current".
 */
public abstract class Processor {
	protected static final Logger	LOG	= new Logger(Processor.class, LogCategory.CONNECTOR);
	private CatalogConnector		connector;
	/**
	 * Used to split catalog names into path segments; overwritten by each request that sends
	 * NamespaceDelimeter, and otherwise keeps whatever value the instance last held.
	 */
	private String					DELIMETER				= ".";
	/**
	 * Name of the transaction parameter whose value marked it as the output; set by
	 * executeTagTransaction and read afterwards to pick that entry from the transaction's result
	 * map.
	 */
	private String					transactionOutput		= null;
	/**
	 * Holds the properties info most recently parsed by checkPropertiesSelectionForServer.
	 */
	ETCQueryPropertiesInfo			etcQueryPropInfo		= null;

	private static final String		PERSIST_TYPE			= "persistType";
	private static final String		LOG_LEVEL				= "logLevel";
	/**
	 * Prefix of request parameters that override a transaction parameter's configured value, for
	 * example "trxparam.Limit" for a parameter named Limit.
	 */
	private static final String		TRXPARAM				= "trxparam.";

	public Processor(CatalogConnector parent) {
		this.connector = parent;
	}

	public CatalogConnector getConnector() {
		return this.connector;
	}

	/**
	 * The returned mode decides the query mode sent to servers, the view and whether transaction
	 * tags may run.
	 */
	public abstract String getMode();

	/**
	 * Get Plant Connectivity server objects and retrieve tag data
	 * 
	 * @param data
	 *            The Query Data object
	 * @throws Exception
	 */
	public void processRequest(QueryData data) throws DAOException, ETCQueryException, Exception {
		// gets the selected objects
		String selectedObjects = data.getParameters().getParameter("SelectedObjects");
		// When SelectedTags is non-empty it replaces SelectedObjects as the list of names to
		// resolve, but SelectedObjects is still required and is what aliases are paired with by
		// position.
		String selectedTags = data.getParameters().getParameter("SelectedTags");
		String selectedAliases = data.getParameters().getParameter("SelectedAliases");
		Map<String, String> nameAliasMap = new HashMap<String, String>();
		// The delimiter must be set before getTagNamesMapping, which splits names with it.
		if (data.getParameters().getParameter("NamespaceDelimeter") != null) {
			DELIMETER = data.getParameters().getParameter("NamespaceDelimeter");
		}
		if (StringUtil.isNullOrEmpty(selectedObjects)) {
			throw new ETCQueryException("NO_OBJECT_ERROR");
		}

		String[] selectedTagNames;
		if (null != selectedTags && !("".equalsIgnoreCase(selectedTags))) {
			selectedTagNames = selectedTags.split(",");
		} else {
			selectedTagNames = selectedObjects.split(",");
		}
		// Filled by getTagNamesMapping: server name to its catalog names, catalog name to PCo path
		// without the server part, and names left for the transaction/report pass.
		Map<String, List<String>> listOfETCTags = new HashMap<String, List<String>>();
		Map<String, String> namesMapping = new HashMap<String, String>();
		List<String> unmappedTags = new ArrayList<String>();
		// creates a map of tags for each object chosen
		getTagNamesMapping(selectedTagNames, listOfETCTags, namesMapping,unmappedTags);
		// Later code casts the builder to ETCXMLBuilder, so any other builder is replaced first.
		if (!(data.getBuilder() instanceof ETCXMLBuilder)) {
			data.setBuilder(new ETCXMLBuilder(data, data.getOutputStream()));
		}
		org.w3c.dom.Document finalDocument = ((ETCXMLBuilder) (data.getBuilder())).createFinalDocument();

		// get selected metadata rows etc and pass them to the workers
		String etcQueryInfoString = data.getParameters().getParameter("ETCQueryInfo");
		ETCQueryInfo etcQueryInfo = null;
		// A malformed ETCQueryInfo string is logged and fails the whole request; an absent one
		// just leaves metadata and secondaries empty.
		if (etcQueryInfoString != null && etcQueryInfoString.length() > 0) {
			org.w3c.dom.Document document = null;
			try {
				document = XMLHandler.createDocument(etcQueryInfoString);
			} catch (Exception e) {
				LOG.error(e.getLocalizedMessage());
				throw new ETCQueryException("METADATA_READING_ERROR", e);
			}
			etcQueryInfo = ETCXMLUtil.createETCQueryInfoFromXML(document);
		}
		User user = SessionHandler.getUser(data.getRequest());

		// One thread per server plus one for properties: two servers with properties selected give
		// 3, properties alone give 1, and 0 skips the pool entirely.
		int sizeOfWorkerQueue = 0;
		if (listOfETCTags.keySet().size() > 0) {
			if (checkPropertiesSelectionForServer(data)) {
				sizeOfWorkerQueue = listOfETCTags.keySet().size() + 1;
			} else {
				sizeOfWorkerQueue = listOfETCTags.keySet().size();
			}
		} else if (checkPropertiesSelectionForServer(data)) {
			sizeOfWorkerQueue = 1;
		}

		if (sizeOfWorkerQueue > 0) {
			// Core and maximum size equal the queue capacity, and at most that many tasks are
			// submitted, so each task gets its own thread and the queue never rejects.
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(sizeOfWorkerQueue);
			List<Future<Document>> listOfResults = new ArrayList<Future<Document>>();
			ThreadPoolExecutor threadExecuter = new ThreadPoolExecutor(sizeOfWorkerQueue, sizeOfWorkerQueue, 120,
					TimeUnit.SECONDS, workQueue);
			try {
				Iterator<String> serverIterator = listOfETCTags.keySet().iterator();
				String pcoServerName;
				while (serverIterator.hasNext()) {
					pcoServerName = serverIterator.next();
					// Each server works on its own copy of the query data, so the request
					// properties set below do not leak between servers.
					QueryData tempData = ETCQueryEngine.createTemporaryQueryDataObject(data);
					Set<String> selectedMetadata = null;
					Set<String> selectedSecondary = null;

					if (etcQueryInfo != null) {
						selectedMetadata = etcQueryInfo.getSelectedMetadata(
								data.getParameters().getParameter("CurrentETCServer"),
								pcoServerName);
						selectedSecondary = etcQueryInfo.getSelectedSecondaries(
								data.getParameters().getParameter("CurrentETCServer"),
								pcoServerName);
					}

					String alias = "";
					// Pairs aliases with objects by position; objects beyond the alias count get
					// "". Example: objects "Tag:a.x,Tag:a.y" with aliases "X" map Tag:a.x to X and
					// Tag:a.y to "". Keys keep the raw "Tag:" prefix.
					int nSelectedObjects = selectedObjects.split(",").length;
					for (int j = 0; j < nSelectedObjects; j++) {
						if (!isAliasEmpty(selectedAliases)) {
							if (j >= selectedAliases.split(",").length
									&& nSelectedObjects > selectedAliases.split(",").length) {
								alias = "";
							} else {
								alias = selectedAliases.split(",")[j];
							}
						} else {
							alias = "";
						}
						nameAliasMap.put(selectedObjects.split(",")[j], alias);
					}
					List<String> tagETCNames = listOfETCTags.get(pcoServerName);
					// Servers with an empty list submit no worker.
					if (tagETCNames != null && tagETCNames.size() > 0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Server", pcoServerName);
						map.put("Content-Type", "text/xml");

						// Statistics needs SelectedAggregates and switches to an aggregate query;
						// every other mode is a plain retrieve query.
						if ("Statistics".equals(getMode())) {
							final String method = tempData.getParameters()
									.getParameter("SelectedAggregates");
							if (StringUtil.isNullOrEmpty(method)) {
								throw new ETCQueryException("NO_METHOD_ERROR");
							}
							map.put("SelectedAggregates", method);
							ETCQueryEngine.replaceMode(tempData.getParameters(), "TagAggregateQuery");
							LOG.info("Replace Mode Executed");
						} else {
							ETCQueryEngine.replaceMode(tempData.getParameters(), "TagRetrieveQuery");
						}
						if ("History".equals(getMode())) {
							map.put("SelectedView", "Interpolate");
						} else if ("HistoryEvent".equals(getMode())) {
							map.put("SelectedView", "Event");
						}
						StringBuffer tagNamespaces = new StringBuffer();
						StringBuffer tagDisplayNamespaces = new StringBuffer();
						String tagPCoName;
						// Builds two parallel comma lists in the same order: PCo paths for the
						// server and display names for the result.
						for (String tagETCName : tagETCNames) {
							tagPCoName = namesMapping.get(tagETCName);
							tagNamespaces.append(tagPCoName + ",");
							// Names arrive without "Tag:" from getTagNamesMapping, so the prefix
							// is added to match the alias map's keys, then removed for the
							// fallback. Example: srv.Area.T1 with no alias displays as
							// srv.Area.T1.
							if (!tagETCName.startsWith("Tag:")) {
								tagETCName = "Tag:".concat(tagETCName);
							}
							alias = nameAliasMap.get(tagETCName);
							if (tagETCName.startsWith("Tag:")) {
								tagETCName = tagETCName.substring(4);
							}
							// The literal string "null" counts as no alias.
							if (StringUtil.isNullOrEmpty(alias) || alias.equals("null")) {
								alias = tagETCName;
							}
							tagDisplayNamespaces.append(alias + ",");
						}
						// removing extra "," at the end of the string
						map.put("SelectedTags",
								tagNamespaces.deleteCharAt(tagNamespaces.length() - 1).toString());
						map.put("SelectedTagsDisplayName",
								tagDisplayNamespaces.deleteCharAt(tagDisplayNamespaces.length() - 1).toString());

						// adds the metadata and secondaries got from the ETC query info to the map
						if (selectedMetadata != null && selectedMetadata.size() > 0) {
							// Joined as a comma list; an empty string is sent when nothing is
							// selected.
							StringBuffer metadataBuffer = new StringBuffer();
							Iterator<String> metadataIterator = selectedMetadata.iterator();
							while (metadataIterator.hasNext()) {
								metadataBuffer.append(metadataIterator.next() + ",");
							}
							map.put("SelectedMetadata",
									metadataBuffer.deleteCharAt(metadataBuffer.length() - 1).toString());
						} else {
							map.put("SelectedMetadata", "");
						}
						if (selectedSecondary != null && selectedSecondary.size() > 0) {
							StringBuffer secondaryBuffer = new StringBuffer();
							Iterator<String> secondaryIterator = selectedSecondary.iterator();
							while (secondaryIterator.hasNext()) {
								secondaryBuffer.append(secondaryIterator.next() + ",");
							}
							map.put("SelectedSecondaries",
									secondaryBuffer.deleteCharAt(secondaryBuffer.length() - 1).toString());
						} else {
							map.put("SelectedSecondaries", "");
						}

						// These entries go into the copy's request properties, replacing any
						// inherited values with the same keys.
						tempData.getParameters().getRequestProperties().putAll(map);
						Future<Document> doc = threadExecuter.submit(new CatalogQueryServerWorker(QueryEngine
								.getServer(pcoServerName, user), tempData, user.getName(), false));
						listOfResults.add(doc);
						tempData = null;
					}
				}
				// Properties come from the connector itself in RetrieveProperties mode, as the
				// last submitted task.
				if (checkPropertiesSelectionForServer(data)) {
					QueryData tempData = ETCQueryEngine.createTemporaryQueryDataObject(data);
					tempData.getParameters().getRequestProperties()
							.put("Mode", "RetrieveProperties");
					Future<Document> docForProperties = threadExecuter
							.submit(new CatalogQueryConnectorWorker(tempData, getConnector()));
					listOfResults.add(docForProperties);
				}
				// collect the results of the worker threads and merge them
				Iterator<Future<Document>> futureIterator = listOfResults.iterator();
				while (futureIterator.hasNext()) {
					Future<Document> future = futureIterator.next();
					try {
						// Futures are read in submit order, so rowsets merge in server iteration
						// order with properties last; get blocks until that worker ends.
						Document doc = future.get();
						ETCXMLUtil.mergeRowsets(finalDocument, doc);
					} catch (Exception e) {
						// With AllowBuffering present and not "false", the first failed worker
						// aborts the request; otherwise the failure becomes a message plus error
						// elements, and the remaining results still merge.
						if (data.getParameters().getParameter("AllowBuffering") != null
								&& !data.getParameters().getParameter("AllowBuffering")
										.equalsIgnoreCase("false")) {
							throw new CommunicationException(data.getMessageStore().getFatalMessage());
						}
						data.getMessageStore().addMessage(e.getMessage());
						((ETCXMLBuilder) (data.getBuilder())).createErrorElements(finalDocument);
					}
				}
			} finally {
				// Runs on every exit path; shutdown lets submitted tasks finish but accepts no new
				// ones.
				threadExecuter.shutdown();
			}
		}
		// Rebuilds the alias map because the pool block, which also builds it, may have been
		// skipped.
		if (unmappedTags.size() > 0) {
			StringBuffer displayString = new StringBuffer();
			StringBuffer errorString = new StringBuffer();
			String alias = "";
			int nSelectedObjects = selectedObjects.split(",").length;
			for (int j = 0; j < nSelectedObjects; j++) {
				if (!isAliasEmpty(selectedAliases)) {
					if (j >= selectedAliases.split(",").length
							&& nSelectedObjects > selectedAliases.split(",").length) {
						alias = "";
					} else {
						alias = selectedAliases.split(",")[j];
					}
				} else {
					alias = "";
				}
				nameAliasMap.put(selectedObjects.split(",")[j], alias);
			}
			// Group entries are skipped and any "Tag:" prefix removed, as in getTagNamesMapping.
			for (String namespace : unmappedTags) {
				if(!StringUtil.isNullOrEmpty(namespace)){
					if(namespace.startsWith("Tag:")){
						namespace = namespace.substring(4);
					}
					else if(namespace.startsWith("Group:")){
						continue;
					}
				}
				// Drops the first segment and turns delimiters into "/": Root.Area.T1 becomes
				// Area/T1, with T1 as the tag name. With no delimiter, indexOf gives -1 and the
				// whole name is kept.
				String tagNamespace = namespace.substring(namespace.indexOf(DELIMETER) + 1);
				tagNamespace = StringUtil.replace(tagNamespace, DELIMETER, "/", true, 0);
				String[] tagFullName = tagNamespace.split("/");
				if (tagFullName != null && tagFullName.length >= 1) {
					String tagName = tagFullName[tagFullName.length - 1];
					Tag tagDetails = ETCLiveManager.getTagDetails(tagName, tagNamespace, "execute");
					// Only tags with a transaction path are executed; those without one are listed
					// as having no data.
					if (tagDetails != null && !StringUtil.isNullOrEmpty(tagDetails.getTransactionPath())) {
						// Transactions run only in Current or History mode; other modes record an
						// error for the tag.
						if ("Current".equals(getMode())
								|| "History".equals(getMode())) {
							Map<String, String> executeTagTransaction = executeTagTransaction(tagDetails, user, data);
							// When no parameter was marked as output, nothing is merged for this
							// tag; a value set for an earlier tag stays in effect.
							if (transactionOutput != null) {
								String stringXML = executeTagTransaction.get(transactionOutput);
								// A null document means parsing or the datetime check failed and
								// the reason is already in errorString.
								Document doc = getDocumentFromOutputXMLString(stringXML,
										getdisplayTagName(namespace, selectedObjects, selectedAliases), errorString);
								if (doc != null) {
									ETCXMLUtil.mergeRowsets(finalDocument, doc);
								}
							}
						} else {
							errorString.append("Tag " + tagName + " executes with Catalog Query only in "
									+ "Current" + " or " + "History" + " mode "
									+ "," + " ");
						}
					} else {
						displayString.append(namespace + "," + " ");
					}
				}
			}
			// The text is cut at its last comma, so "A, B, " is shown as "A, B".
			if (!StringUtil.isNullOrEmpty(displayString.toString())) {
				data.getMessageStore().addMessage(
						"No data found for the following tags : "
								+ displayString.substring(0, displayString.lastIndexOf(",")));
				((ETCXMLBuilder) (data.getBuilder())).createErrorElements(finalDocument);
			}
			if (!StringUtil.isNullOrEmpty(errorString.toString())) {
				// Entries end with ", ", so the text is cut at the last comma when one exists.
				int delmPosition = errorString.lastIndexOf(",");
				String output = errorString.toString();
				if (delmPosition != -1){
					output = errorString.substring(0, delmPosition).toString();
				}
				data.getMessageStore().addMessage("Unable to execute transaction for following Tags :" + output);
				((ETCXMLBuilder) (data.getBuilder())).createErrorElements(finalDocument);
			}
		}
		// The builder needs this order: begin the query, hand the reader the merged document, then
		// complete.
		data.getBuilder().QueryBegin();
		((ETCXMLBuilder) (data.getBuilder())).getReader().setDocument(finalDocument);
		((ETCXMLBuilder) (data.getBuilder())).QueryComplete();
	}

	/**
	 * Matches "Tag:" plus the namespace, ignoring case, against each selected object and returns
	 * the first non-empty alias at the same position; with no match or no aliases the namespace
	 * itself is returned.
	 */
	private String getdisplayTagName(String tagNameSpace, String selectedObjects, String selectedAliases) {
		String alias = "";
		String selectedTagName = "Tag:" + tagNameSpace;
		int nSelectedObjects = selectedObjects.split(",").length;
		for (int j = 0; j < nSelectedObjects; j++) {
			if (!isAliasEmpty(selectedAliases)) {
				if (j >= selectedAliases.split(",").length && nSelectedObjects > selectedAliases.split(",").length) {
					alias = "";
				} else {
					alias = selectedAliases.split(",")[j];
				}
				if ((null != selectedObjects.split(",")[j])
						&& (selectedTagName.equalsIgnoreCase(selectedObjects.split(",")[j]))
						&& !(StringUtil.isNullOrEmpty(alias))) {
					return alias;
				}
			}
		}
		return tagNameSpace;
	}

	/**
	 * Maps the tag's configured parameters to transaction inputs. persistType and logLevel become
	 * execution settings. Values naming STARTDATE or ENDDATE become the query times as
	 * yyyy-MM-dd'T'HH:mm:ss, and MODE becomes getMode(). A value naming OUTPUT records that
	 * parameter's name as the output and is not sent as an input.
	 */
	private Map<String, String> executeTagTransaction(Tag tagDetails, User user, QueryData data) throws Exception {
		final List<VirtualTagTransactionParameter> vtTransactionParamList = tagDetails
				.getVirtualTagTransactionParameters();
		Map<String, String> parameters = new HashMap<String, String>();

		for (VirtualTagTransactionParameter transParam : vtTransactionParamList) {
			String name = transParam.getParamName();
			String value = transParam.getParamValue();

			if (PERSIST_TYPE.equalsIgnoreCase(name)) {
				parameters.put(ExecutionParameter.Persistance.getName(), value);
			} else if (LOG_LEVEL.equalsIgnoreCase(name)) {
				parameters.put(ExecutionParameter.LogType.getName(), value);
			} else {
				if (TransactionParamType.STARTDATE.getName().equalsIgnoreCase(value)) {
					value = TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(),
							"yyyy-MM-dd'T'HH:mm:ss");
				} else if (TransactionParamType.ENDDATE.getName().equalsIgnoreCase(value)) {
					value = TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(),
							"yyyy-MM-dd'T'HH:mm:ss");
				} else if (TransactionParamType.MODE.getName().equalsIgnoreCase(value)) {
					value = getMode();
				} else if (TransactionParamType.OUTPUT.getName().equalsIgnoreCase(value)) {
					transactionOutput = name;
					parameters.put(ExecutionParameter.Output.getName(), name);
					continue;
				}
				// Checked after placeholder substitution, so a non-empty trxparam. request value
				// wins even over a date or mode placeholder.
				final String reqParamValue = data.getParameters().getParameter(TRXPARAM + transParam.getParamName());
				if (!StringUtil.isNullOrEmpty(reqParamValue)) {
					parameters.put(transParam.getParamName(), reqParamValue);
				} else {
					parameters.put(transParam.getParamName(), value);
				}
			}
		}

		return TransactionExecuter.executeFromMap(tagDetails.getTransactionPath(), parameters, LOG, null, null, user,
				null, null);
	}

	/**
	 * Returns true when the properties info selects properties for all objects, or for at least
	 * one SelectedObjects entry, and false when no properties info is sent. Each call reparses the
	 * XML and stores it in etcQueryPropInfo; a parse failure is wrapped in ETCQueryException.
	 */
	private boolean checkPropertiesSelectionForServer(QueryData data) throws ETCQueryException {
		boolean propertySelected = false;
		// gets the selected objects
		String selectedObjects = data.getParameters().getParameter("SelectedObjects");
		if (StringUtil.isNullOrEmpty(selectedObjects)) {
			throw new ETCQueryException("NO_OBJECT_ERROR");
		}
		String[] selectedTagNames = selectedObjects.split(",");

		// gets the selected properties
		String etcQueryPropertiesInfoString = data.getParameters().getParameter("ETCQueryPropertiesInfo");
		ETCQueryPropertiesInfo etcQueryPropertiesInfo = null;
		if (!StringUtil.isNullOrEmpty(etcQueryPropertiesInfoString)) {
			try {
				org.w3c.dom.Document document = XMLHandler.createDocument(etcQueryPropertiesInfoString);
				etcQueryPropertiesInfo = ETCXMLUtil.createETCQueryPropertiesInfoFromXML(document);
				etcQueryPropInfo = etcQueryPropertiesInfo;
			} catch (Exception e) {
				throw new ETCQueryException(e.getLocalizedMessage(), e);
			}

			if (etcQueryPropertiesInfo.getListOfPropSelectedForAll() != null
					&& etcQueryPropertiesInfo.getListOfPropSelectedForAll().size() > 0) {
				propertySelected = true;
			} else {
				// check if properties are selected for tag via.Namespace
				for (String selectedTag : selectedTagNames) {
					if (etcQueryPropertiesInfo.getPropertyListForObject(selectedTag) != null
							&& etcQueryPropertiesInfo.getPropertyListForObject(selectedTag).size() > 0) {
						propertySelected = true;
						break;
					}
				}
			}
		}
		return propertySelected;
	}

	/**
	 * Routes each name to one of two outputs. A name is mapped when its tag has a server and no
	 * transaction path: it is stored under its server, with its path minus the server part.
	 * Example: server S1, server namespace NS, alias T1 builds S1/NS/T1 and stores NS/T1. If the
	 * namespace equals S1 the path is S1/T1 and the stored value is T1. Missing tags, tags without
	 * a server and transaction tags go to unmappedTags.
	 */
	private void getTagNamesMapping(String[] tagNames, Map<String, List<String>> listOfETCTags,
			Map<String, String> namesMapping, List<String> unmappedTags) throws Exception {
		if (tagNames != null) {
			for (String tagName : tagNames) {
				if(tagName.startsWith("Tag:")){
					tagName = tagName.substring(4);
				}
				else if(tagName.startsWith("Group:")){
					continue;
				}
				// Same path derivation as the unmapped pass: drop the first segment and convert
				// delimiters to "/".
				String tagNamespace = tagName.substring(tagName.indexOf(DELIMETER) + 1);
				tagNamespace = StringUtil.replace(tagNamespace, DELIMETER, "/", true, 0);
				String pcoNamespace = null;
				try {
					String[] arr = tagNamespace.split("/");
					final String name = arr[arr.length - 1];
					Tag tagDetails = ETCLiveManager.getTagDetails(name, tagNamespace, "execute");
					if (tagDetails == null) {
						unmappedTags.add(tagName);
					} else {
						final String serverNamespace = tagDetails.getServerNameSpace();
						final String pCoTagName = tagDetails.getTagAlias();
						final String serverName = tagDetails.getServername();
						if (!StringUtil.isNullOrEmpty(serverName)) {
							if (!StringUtil.isNullOrEmpty(serverNamespace)) {
								if (serverName.equals(serverNamespace)) {
									pcoNamespace = serverName + "/" + pCoTagName;
								} else {
									pcoNamespace = serverName + "/" + serverNamespace + "/" + pCoTagName;
								}
							} else {
								pcoNamespace = serverName + "/" + pCoTagName;
							}
						}
						if (StringUtil.isNullOrEmpty(pcoNamespace)) {
							unmappedTags.add(tagName);
						} else {
							if(!StringUtil.isNullOrEmpty(tagDetails.getTransactionPath())){
								unmappedTags.add(tagName);
							}
							else{
								pcoNamespace = pcoNamespace.substring(pcoNamespace.indexOf("/") + 1);
								namesMapping.put(tagName, pcoNamespace);
								if (listOfETCTags.containsKey(serverName)) {
									listOfETCTags.get(serverName).add(tagName);
								} else {
									List<String> tagList = new ArrayList<String>();
									tagList.add(tagName);
									listOfETCTags.put(serverName, tagList);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any lookup failure ends the whole mapping with an ETCQueryException built
					// from the message.
					throw new ETCQueryException(e.getMessage(), new Object[0]);
				}
			}

		}
	}

	/**
	 * True for null or empty text, the literal "null", or text made only of commas, such as ",,",
	 * which splits to zero parts.
	 */
	private boolean isAliasEmpty(String selectedAliases) {
		if (StringUtil.isNullOrEmpty(selectedAliases) || selectedAliases.split(",").length == 0
				|| selectedAliases.equals("null")) {
			return true;
		}
		return false;
	}
	/**
	 * Trims the XML line by line, parses it, renames value columns to the tag's display name, and
	 * rejects output without a Datetime column. Each failure appends a reason to errorString and
	 * returns null instead of throwing.
	 */
	private Document getDocumentFromOutputXMLString(String stringXML, String tagName, StringBuffer errorString) {

		DocumentBuilderFactory dbf = FactoryManager.createXMLDocumentBuilderFactory();
		dbf.setIgnoringElementContentWhitespace(true);
		Document doc = null;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(convertString(stringXML,errorString))));
			doc.getDocumentElement().normalize();
			updateAttributeValue(doc, tagName);
			if (!checkResultContainsDateTime(doc)) {
				errorString.append(tagName + " Output should contain atleast one coloumn of type Datetime " + "," + " ");
				return null;
			}
			doc.getDocumentElement().normalize();
		} catch (Exception excp) {
			errorString.append(tagName + " \n" + excp.getLocalizedMessage() + "," + " ");
			return null;
		}

		return doc;
	}
	/**
	 * Trims every line and joins the lines without separators, so "<a>\n  <b/>\n</a>" becomes
	 * "<a><b/></a>". The whitespace text nodes that line breaks between tags would create are thus
	 * gone before parsing.
	 */
	public String convertString(String stringXml, StringBuffer errorString) throws Exception  {
		BufferedReader br = new BufferedReader(new StringReader(stringXml));
		StringBuilder sb = new StringBuilder();
		if(br!=null) { 
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line.trim());
			}
			br.close();
		}
		return sb.toString();
	}

	/**
	 * Looks through the children of every Columns element for an SQLDataType attribute of "93",
	 * the type the error text calls Datetime, and stops at the first match. It reads attributes
	 * from each child, so it expects only element children, which the trimming in convertString
	 * arranges for line-separated tags.
	 */
	private boolean checkResultContainsDateTime(Document doc) {
		NodeList coloumns = doc.getElementsByTagName("Columns");

		NodeList childNodes;
		org.w3c.dom.Node item;
		org.w3c.dom.Node childItem;
		boolean result = false;
		if (coloumns != null) {
			for (int c = 0; c < coloumns.getLength(); c++) {
				item = coloumns.item(c);
				if (item != null) {
					childNodes = coloumns.item(c).getChildNodes();
					if (childNodes != null) {
						for (int i = 0; i < childNodes.getLength(); i++) {
							childItem = childNodes.item(i);
							if (childItem != null) {
								if (childItem.getAttributes().getNamedItem("SQLDataType").getTextContent()
										.equalsIgnoreCase("93")) {
									result = true;
									break;
								}
							}
						}

					}
				}
				if (result) {
					break;
				}
			}
		}
		return result;
	}

	private void updateAttributeValue(Document doc, String tagName) {
		

		NodeList childNodes;
		org.w3c.dom.Node item;
		org.w3c.dom.Node childItem;
		if (tagName != null) {
			tagName = getTagName(tagName);
			String dateTimeColName = "DateTime";
			NodeList coloumns = doc.getElementsByTagName("Columns");
			if (coloumns != null) {
				for (int c = 0; c < coloumns.getLength(); c++) {
					item = coloumns.item(c);
					if (item != null) {
						childNodes = item.getChildNodes();
						if (childNodes != null) {
							for (int k = 0; k < childNodes.getLength(); k++) {
								childItem = childNodes.item(k);
								if (childItem != null) {
									org.w3c.dom.Node namedItem = childItem.getAttributes().getNamedItem("SQLDataType");
									if(namedItem != null && !"93".equalsIgnoreCase(namedItem.getTextContent())) {
										
										String colName = childItem.getAttributes().getNamedItem("SourceColumn")
												.getTextContent();
										// The loop stops at the first value column here. A
										// Datetime column listed after it is then not read, and
										// dateTimeColName keeps its default "DateTime".
										if (childNodes.getLength() <= 2) {
											childItem.getAttributes().getNamedItem("Name").setTextContent(tagName);
											childItem.getAttributes().getNamedItem("SourceColumn")
													.setTextContent(tagName);
											break;
										}
										// Name is passed through getTagName again so a delimiter
										// other than "." or "_" turns into "_", while SourceColumn
										// keeps the raw delimiter.
										childItem.getAttributes().getNamedItem("Name")
												.setTextContent(getTagName(tagName + DELIMETER + colName));
										childItem.getAttributes().getNamedItem("SourceColumn")
												.setTextContent(tagName + DELIMETER + colName);
									} else {
										dateTimeColName = childItem.getAttributes().getNamedItem("Name")
												.getTextContent();
									}
								}
							}
						}
					}
				}
			}
			// Row cells are element nodes named after their column, so every cell except the one
			// matching the Datetime column name is renamed with the same rules as the columns.
			NodeList rows = doc.getElementsByTagName("Row");
			Element elem = null;
			if (rows != null) {
				for (int i = 0; i < rows.getLength(); i++) {
					elem = (Element) rows.item(i);
					if (elem != null) {
						childNodes = elem.getChildNodes();
						if (childNodes != null) {
							for (int k = 0; k < childNodes.getLength(); k++) {
								childItem = childNodes.item(k);
								if (childItem != null) {
									if (!dateTimeColName.equalsIgnoreCase(childItem.getNodeName())) {
										String rowName = childItem.getNodeName();
										if (childNodes.getLength() <= 2) {
											doc.renameNode(childItem, childItem.getNamespaceURI(), tagName);
											break;
										}
										doc.renameNode(childItem, childItem.getNamespaceURI(),
												getTagName(tagName + DELIMETER + rowName));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Turns each run of spaces into one "_", then every punctuation character except "_" and "."
	 * into "_". Example: "Tank #1 (A)" becomes "Tank_#1_(A)" and then "Tank__1__A_".
	 */
	private String getTagName(String tagName) {
		tagName = tagName.replaceAll("( )+", "_");
		tagName = tagName.replaceAll("[\\p{Punct}&&[^_.]]", "_");
		return tagName;
	}
}
