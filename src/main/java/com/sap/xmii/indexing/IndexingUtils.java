/*
 * Builds dependency index entries for stored files and for notification configurations, so that
 * each artifact records the files, credentials, connections, data servers and tag objects it
 * refers to. The public index entry point decodes the content as UTF-8, picks an indexer from the
 * file class given by FileConstants.getClass, and parses the content as a DOM document or as JSON
 * with Gson. Each indexer gathers IndexData entries into one collection and hands it to
 * IndexingManager.store under the file or notification id; the web file indexer only stores when
 * it found a reference. Names without an extension are resolved through FileManager.select so that
 * the stored reference carries the real file name or extension. Failures are logged and reported
 * as a false result rather than thrown to the caller.
 */
package com.sap.xmii.indexing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiCommvar;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDestinfo;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDtrx;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutcntxt;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutexpr;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated, and the
 * logger is the only state the methods share.
 */
public class IndexingUtils {
	private static final Logger LOG = new Logger(IndexingUtils.class);

	private IndexingUtils() {

	}

	/**
	 * Dispatches on the file class derived from the name and returns true only when the chosen
	 * indexer reports a successful store. Content of zero length or null is rejected before any
	 * decoding.
	 */
	public static boolean index(long id, String name, byte[] content) {
		if (content == null || content.length < 1) {
			return false;
		}

		boolean indexed = false;

		// The class is looked up once here, but the Entity check that follows compares the raw
		// name, so a file named exactly Entity goes to the entity indexer whatever class it maps
		// to.
		String fileType = FileConstants.getClass(name);
		try {
			if (name.equals("Entity")) {
				indexed = indexEntity(id, new String(content, "UTF-8"));
			} else if (fileType.equals("Transaction")) {
				LOG.debug("Indexing transactions " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexTransaction(id, doc);
			} else if (fileType.equals("MDOPersistentDefinition")) {
				LOG.debug("Indexing persistent object " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexObject(id, doc);
			} else if (fileType.equals("MDOOnDemandDefinition")) {
				LOG.debug("Indexing ondemand object " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexObject(id, doc);
			} else if (fileType.equals("BaseKPIDefinition")) {
				LOG.debug("Indexing base kpi object " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexKPIObject(id, doc, false);
			} else if (fileType.equals("CompositeKPIDefinition")) {
				LOG.debug("Indexing composite kpi object " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexKPIObject(id, doc, true);
			} else if (FileConstants.isTemplate(fileType)) {
				LOG.debug("Indexing template " + name);
				Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
				indexed = indexTemplate(id, doc);
			} else if (fileType.equalsIgnoreCase("Content")) {
				LOG.debug("Indexing user content " + name);
				String webcontent = new String(content, "UTF-8");
				indexWebFile(id, webcontent);
			} else if (fileType.equalsIgnoreCase("SSCEDashboard")) {
				LOG.debug("Indexing SSCE Dashboard" + name);
				String dashboardContent = new String(content, "UTF-8");
				indexSSCEDashboard(id, dashboardContent);
			}
		} catch (Throwable e) {
			// Catching Throwable means malformed XML or JSON, a missing class mapping or any
			// runtime error in an indexer ends as a logged message and a false result instead of
			// propagating.
			LOG.error("Unable to index file " + name, e);
		}
		return indexed;
	}

	/**
	 * Stores a single ENTITY entry whose value is the decoded file content itself, with no detail.
	 * The result is true only if the store call does not throw.
	 */
	private static boolean indexEntity(long id, String mdoName) {
		boolean indexed = false;
		List<IndexData> entityList = new ArrayList<IndexData>();
		IndexData data = new IndexData(IndexType.ENTITY, mdoName, null);
		entityList.add(data);

		try {
			IndexingManager.store(id, entityList);
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to store object indices for file id " + id, e);
		}
		return indexed;
	}

	/**
	 * Collects references from every expression-bearing part of a notification (trigger, output
	 * expressions and their contexts, destination parameters and communication variables) and
	 * stores them under the notification's own id. Extraction goes through
	 * extractNotificationIndexData, so only bracketed tokens in each string become entries. The
	 * entry list is a plain list, so the same object referenced twice is appended twice.
	 */
	public static boolean indexNotification(XmiiNotificConf notifObject) {
		boolean indexed = false;
		List<IndexData> list = new ArrayList<IndexData>();

		String dataServer = notifObject.getPcodataserver();
		// The data server is added first and unconditionally, before any expression is scanned.
		list.add(new IndexData(IndexType.DATASERVER_RPCO, dataServer, null));
		// --Scen
		String triggerExpr = notifObject.getTriggerexp();
		if(!StringUtil.isNullOrEmpty(triggerExpr))
			extractNotificationIndexData(triggerExpr, list);

		// --SubScen
		List<XmiiNotiOutexpr> outputExprList = notifObject.getXmiiNotiOutexprs();
		if (outputExprList != null) {
			Iterator<XmiiNotiOutexpr> iterator = outputExprList.iterator();
			while (iterator.hasNext()) {
				XmiiNotiOutexpr xmiiNotiOutexpr = iterator.next();
				String outputExpr = xmiiNotiOutexpr.getExpression();
				if(!StringUtil.isNullOrEmpty(outputExpr))
					extractNotificationIndexData(outputExpr, list);

				// Output contexts are scanned for each output expression, so both the expression
				// and all its context values feed the same list.
				List<XmiiNotiOutcntxt> outputCntxList = xmiiNotiOutexpr.getXmiiNotiOutcntxts();
				if (outputCntxList != null) {
					Iterator<XmiiNotiOutcntxt> iterator2 = outputCntxList.iterator();
					while (iterator2.hasNext()) {
						XmiiNotiOutcntxt xmiiNotiOutcntxt = iterator2.next();
						String outputCntxExpr = xmiiNotiOutcntxt.getCntxtvalue();
						if(!StringUtil.isNullOrEmpty(outputCntxExpr))
							extractNotificationIndexData(outputCntxExpr, list);
					}
				}
			}
		}

		// --Action
		List<XmiiNotiDtrx> destinationList = notifObject.getXmiiNotiDtrxs();
		if (destinationList != null) {
			Iterator<XmiiNotiDtrx> iterator = destinationList.iterator();
			while (iterator.hasNext()) {
				XmiiNotiDtrx xmiiNotiDtrx = iterator.next();
				// Destinations of these two types are skipped entirely; their parameter values are
				// not scanned.
				if(xmiiNotiDtrx.getDesttype().equals("SimulationDestination") || xmiiNotiDtrx.getDesttype().equals("MIIDestination"))
					continue;
				List<XmiiNotiDestinfo> destInfoList = xmiiNotiDtrx.getXmiiNotiDestinfos();
				if (destInfoList != null) {
					Iterator<XmiiNotiDestinfo> iterator2 = destInfoList.iterator();
					while (iterator2.hasNext()) {
						XmiiNotiDestinfo xmiiNotiDestinfo = iterator2.next();
						String tagNamespace = xmiiNotiDestinfo.getParamvalue();
						// Destination parameters hold bare paths rather than bracketed
						// expressions, so a value such as Root/Area/Tag is wrapped as
						// [Root/Area/Tag] to let the bracket pattern in
						// extractNotificationIndexData pick it up as one token.
						if (!StringUtil.isNullOrEmpty(tagNamespace) && tagNamespace.startsWith("Root/")) {
							tagNamespace = "[" + tagNamespace + "]";
							extractNotificationIndexData(tagNamespace, list);
						}
					}
				}
			}
		}

		// --CommVars
		List<XmiiNotiCommvar> commVars = notifObject.getXmiiNotiCommvars();
		if (commVars != null) {
			for (XmiiNotiCommvar commVar : commVars) {
				String commVarValue = commVar.getParamvalue();
				if (!StringUtil.isNullOrEmpty(commVarValue)) {
					extractNotificationIndexData(commVarValue, list);
				}
			}
		}

		try {
			// The store is keyed by the notification id, not a file id, so callers must not reuse
			// this id space for files.
			IndexingManager.store(notifObject.getId(), list);
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to build index for notification id " + notifObject.getId(), e);
		}
		return indexed;
	}

	/**
	 * Appends one PIC_OBJECTS_RPCO entry per bracketed token in the expression. The pattern is
	 * non-greedy, so each match ends at the first closing bracket and nested brackets are not
	 * supported.
	 */
	private static void extractNotificationIndexData(String expression, List<IndexData> list) {
		String namespace = null;
		Pattern namespacePattern = Pattern.compile("\\[(.*?)\\]");

		Matcher matcher = namespacePattern.matcher(expression);
		while (matcher.find()) {
			String token = matcher.group();
			// The brackets are cut off and surrounding spaces trimmed; a token like [ Area/Tag ]
			// yields Area/Tag.
			String namespaceToken = token.substring(1, token.length() - 1).trim();
			if (namespaceToken.contains("->")) {
				String[] propertyFragmentsArray = namespaceToken.split("->");
				String objectPath = propertyFragmentsArray[0];
				namespace = null;
				// The colon test looks at the whole token but the cut is made on the part before
				// the arrow. For [Srv:Area/Tag->Value] the object path is Srv:Area/Tag and the
				// entry is Area/Tag; if the colon only appears after the arrow, indexOf returns -1
				// and substring(0) keeps the whole object path.
				if (namespaceToken.indexOf(":") > 0)
					namespace = objectPath.substring(objectPath.indexOf(":") + 1);
				else
					namespace = objectPath;
				list.add(new IndexData(IndexType.PIC_OBJECTS_RPCO, namespace, null));
			} else {
				// Without an arrow the whole trimmed token is stored as is, including any server
				// prefix before a colon.
				list.add(new IndexData(IndexType.PIC_OBJECTS_RPCO, namespaceToken, null));
			}
		}
	}

	/**
	 * Reads a dashboard JSON document and records the template it uses, every file it pulls data
	 * or graphics from, and every tag object it displays. Entries are gathered in sets, so
	 * repeated references collapse before being stored. Any unexpected JSON shape throws out of
	 * this method and is logged by index.
	 */
	private static boolean indexSSCEDashboard(long id, String dashboardContent) {
		boolean indexed = false;
		String templateName = null;
		Set<String> usedObjects = new HashSet<String>();
		Set<String> usedPICObjects = new HashSet<String>();
		// Parsing uses Gson's JsonParser; a document whose root is not an object yields an empty
		// entry list, which is still passed to the store.
		JsonElement jsonContent = new JsonParser().parse(dashboardContent);
		
		if (jsonContent != null && jsonContent.isJsonObject()) {
			JsonObject contentObject = (JsonObject) jsonContent;
			JsonElement layoutElement = contentObject.get("Layout");
			if (layoutElement != null && layoutElement.isJsonObject()) {
				JsonObject layoutObject = (JsonObject) layoutElement;
				JsonElement usedTemplateElement = layoutObject.get("UsedTemplate");
				// Only a non-empty UsedTemplate string becomes the SSCE_TEMPLATE entry.
				if (usedTemplateElement != null && (!StringUtil.isNullOrEmpty(usedTemplateElement.getAsString()))) {
					templateName = usedTemplateElement.getAsString();
				}

				// The Grid array is read without a null check, so a Layout object without Grid
				// ends in an exception.
				JsonArray gridArray = layoutObject.getAsJsonArray("Grid");
				Iterator<JsonElement> gridIterator = gridArray.iterator();

				while (gridIterator.hasNext()) {
					JsonElement cellElement = gridIterator.next();
					if (cellElement != null && cellElement.isJsonObject()) {
						JsonObject cell = (JsonObject) cellElement;

						if (cell != null) {
							Set<Map.Entry<String, JsonElement>> entries = cell.entrySet();
							Iterator<Map.Entry<String, JsonElement>> entriesIterator = entries.iterator();
							JsonObject cellIdObject = null;
							while (entriesIterator.hasNext()) {
								Map.Entry<String, JsonElement> entry = entriesIterator.next();
								// Each grid cell is an object keyed by a cell id such as p1p2;
								// only the first key matching p<digits>p<digits> is used, and
								// other keys in the cell are ignored.
								if (entry.getKey().matches("^p[0-9]+p[0-9]+$")) {
									cellIdObject = entry.getValue().getAsJsonObject();
									break;
								}
							}

							if (cellIdObject != null) {
								// The Object member must be present; a JSON null skips the
								// file-type branches but still lets the Tag, Query and SVG arrays
								// below be read.
								if (!cellIdObject.get("Object").isJsonNull()) {
									JsonObject cellObjectData = cellIdObject.getAsJsonObject("Object");
									String fileType = cellObjectData.get("FileType").getAsString();
									// A PICGroup cell contributes its namespace as a tag object
									// rather than a file.
									if(!StringUtil.isNullOrEmpty(fileType) && fileType.equalsIgnoreCase("PICGroup")) {
										usedPICObjects.add(cellObjectData.get("Namespace").getAsString());
									} else if(!StringUtil.isNullOrEmpty(fileType) && fileType.equalsIgnoreCase("UIElement")) {
										// For UI element cells only select controls contribute,
										// and only through a non-empty QueryPath, which is stored
										// as a file reference as it stands.
										JsonArray controlsArray = cellObjectData.getAsJsonArray("Controls");
										Iterator<JsonElement> controlIterator = controlsArray.iterator();
										while (controlIterator.hasNext()) {
											JsonElement controlElement = controlIterator.next();
											if (controlElement.isJsonObject()) {
												JsonObject controlObject = controlElement.getAsJsonObject();
												if (controlObject.get("ControlType").getAsString().equalsIgnoreCase("sap.m.Select")) {
													if (!StringUtil.isNullOrEmpty(
															controlObject.get("QueryPath").getAsString()))
														usedObjects.add(controlObject.get("QueryPath").getAsString());
												}
											}
										}
									} else if (!StringUtil.isNullOrEmpty(fileType) && !fileType.equalsIgnoreCase("Tags")) {
										// Any other non-empty file type except Tags is a file
										// reference built as Path/Name, for example Proj/Queries
										// plus Q1 gives Proj/Queries/Q1.
										usedObjects.add(cellObjectData.get("Path").getAsString() + "/"
												+ cellObjectData.get("Name").getAsString());
										// Files whose name ends in vds carry parts with rules;
										// each rule's Expr is scanned for bracketed tag names
										// through storePICTagsFromExpression.
										if(cellObjectData.get("Name").getAsString().endsWith("vds")) {
											JsonArray partsArray = cellObjectData.getAsJsonArray("Parts");
											if (partsArray != null && !partsArray.isJsonNull() && partsArray.size() > 0) {
												Iterator<JsonElement> partsIterator = partsArray.iterator();
												while (partsIterator.hasNext()) {
													JsonElement partElement = partsIterator.next();
													if (partElement.isJsonObject()) {
														JsonObject partObject = partElement.getAsJsonObject();
														JsonArray rulesArray = partObject.getAsJsonArray("rules");
														if (rulesArray != null && !rulesArray.isJsonNull()) {
															Iterator<JsonElement> rulesIterator = rulesArray.iterator();
															while(rulesIterator.hasNext()) {
																JsonElement ruleElement = rulesIterator.next();
																if(ruleElement.isJsonObject()) {
																	JsonObject ruleObject = ruleElement.getAsJsonObject();
																	JsonElement exprElement = ruleObject.get("Expr");
																	if(exprElement != null && !exprElement.isJsonNull()) {
																		String expression = exprElement.getAsString();
																		storePICTagsFromExpression(expression, usedPICObjects);
																	}
																}
															}
														}	
													}
												}
											}
										}
									}
								}

								// Tags, queries and SVG files listed on the cell are added in
								// addition to whatever the Object member produced.
								JsonArray tagArray = cellIdObject.getAsJsonArray("Tag");
								if (tagArray != null) {
									Iterator<JsonElement> tagIterator = tagArray.iterator();
									while (tagIterator.hasNext()) {
										String tagNamespace = tagIterator.next().getAsJsonObject().get("Namespace")
												.getAsString();
										usedPICObjects.add(tagNamespace);
									}
								}
								
								JsonArray queryArray = cellIdObject.getAsJsonArray("Query");
								if (queryArray != null) {
									Iterator<JsonElement> queryIterator = queryArray.iterator();
									while (queryIterator.hasNext()) {
										JsonObject singleQueryObj = queryIterator.next().getAsJsonObject();
										// Query and SVG entries are stored as Path/Name, the same
										// form as the cell object above.
										usedObjects.add(singleQueryObj.get("Path").getAsString() + "/" + singleQueryObj.get("Name").getAsString());
									}
								}
								JsonArray svgArray = cellIdObject.getAsJsonArray("SVG");
								if (svgArray != null) {
									Iterator<JsonElement> svgIterator = svgArray.iterator();
									while (svgIterator.hasNext()) {
										JsonObject singleSvgObj = svgIterator.next().getAsJsonObject();
										usedObjects.add(singleSvgObj.get("Path").getAsString() + "/" + singleSvgObj.get("Name").getAsString());
									}
								}
							}
						}
					}
				}

				// Used files carry a full content path; after the fixed nine-character prefix is
				// cut, WEB is inserted after the first segment, so a remainder Proj/img/a.png
				// becomes Proj/WEB/img/a.png. A remainder with no slash makes indexOf return -1
				// and the substring call throws.
				JsonArray usedFilesArray = layoutObject.getAsJsonArray("UsedFiles");
				if (usedFilesArray != null) {
					Iterator<JsonElement> usedFilesIterator = usedFilesArray.iterator();
					while (usedFilesIterator.hasNext()) {
						String filePath = usedFilesIterator.next().getAsJsonObject().get("filePath").getAsString();
						String fileNameWithoutWEB = filePath.substring("/XMII/CM/".length());
						usedObjects.add(fileNameWithoutWEB.substring(0, fileNameWithoutWEB.indexOf("/")) + "/"
								+ "WEB" + fileNameWithoutWEB.substring((fileNameWithoutWEB.indexOf("/"))));
					}
				}

			}
			JsonElement pageSettingsElement = contentObject.get("PageSettings");
			if (pageSettingsElement != null && pageSettingsElement.isJsonObject()) {
				JsonObject pageSettingsObject = (JsonObject) pageSettingsElement;
				JsonElement parametersElement = pageSettingsObject.get("Parameters");
				if (parametersElement != null && parametersElement.isJsonArray()) {
					JsonArray parametersArray = (JsonArray) parametersElement;
					Iterator<JsonElement> parametersIterator = parametersArray.iterator();
					while (parametersIterator.hasNext()) {
						JsonElement parameterElement = parametersIterator.next();
						if (parameterElement != null && parameterElement.isJsonObject()) {
							JsonObject parameterObject = (JsonObject) parameterElement;
							JsonElement context = parameterObject.get("Context");
							// Only page parameters whose Context is the string 34 and that carry a
							// QueryObject add a Path/Name file reference.
							if (context != null && context.isJsonPrimitive() && context.getAsString().equals("34")) {
								JsonElement queryElement = parameterObject.get("QueryObject");
								if (queryElement != null && queryElement.isJsonObject()) {
									JsonObject queryObject = (JsonObject) queryElement;
									usedObjects.add(queryObject.get("Path").getAsString() + "/"
											+ queryObject.get("Name").getAsString());
								}
							}
						}
					}
				}
			}
		}

		// The template, files and tag objects are turned into SSCE_TEMPLATE, FILE and PIC_OBJECTS
		// entries in that order; set iteration order within each group is not fixed.
		List<IndexData> list = new ArrayList<IndexData>();
		if (!StringUtil.isNullOrEmpty(templateName)) {
			list.add(new IndexData(IndexType.SSCE_TEMPLATE, templateName, null));
			indexed = true;
		}
		if (usedObjects.size() > 0) {
			Iterator<String> usedObjectsIterator = usedObjects.iterator();
			while (usedObjectsIterator.hasNext()) {
				list.add(new IndexData(IndexType.FILE, usedObjectsIterator.next(), null));
			}
			indexed = true;
		}

		if (usedPICObjects.size() > 0) {
			Iterator<String> usedTagsIterator = usedPICObjects.iterator();
			while (usedTagsIterator.hasNext()) {
				list.add(new IndexData(IndexType.PIC_OBJECTS, usedTagsIterator.next(), null));
			}
			indexed = true;
		}

		try {
			IndexingManager.store(id, list);
			// The flag is set true after a successful store even when nothing was collected, so an
			// empty dashboard still reports success.
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to build index for file id " + id, e);
		}
		return indexed;
	}
	
	/**
	 * Adds the inner text of each bracketed token to the set, without trimming; "[Area/Tag] > 5"
	 * adds Area/Tag and empty brackets add nothing.
	 */
	private static void storePICTagsFromExpression(String expression, Set<String> usedPICObjects) {
		if (!StringUtil.isNullOrEmpty(expression)) {
			Pattern bracketsPattern = Pattern.compile("\\[(.*?)\\]");
			Matcher matcher = bracketsPattern.matcher(expression);
			while (matcher.find()) {
				String tagNamespace = matcher.group(1);
				if (!StringUtil.isNullOrEmpty(tagNamespace)) {
					usedPICObjects.add(tagNamespace);
				}
			}
		}
	}

	/**
	 * Records the data server and the files or tag objects a template points at, with the branch
	 * chosen by the root element name. Missing DOM attributes come back as empty strings, which
	 * the isNullOrEmpty checks filter out. A failed file lookup inside a branch is logged per name
	 * and does not stop the store; any other exception skips the store and returns false.
	 */
	private static boolean indexTemplate(long id, Document document) {
		boolean indexed = false;

		try {
			// A set is used here, unlike the other indexers, and is copied into a list just before
			// storing.
			Set<IndexData> list = new HashSet<IndexData>();

			Element root = document.getDocumentElement();
			String type = root.getNodeName();

			// Indexing DataServer for all templates
			String server = root.getAttribute("Server");
			// Every template type, including display templates, records its Server attribute when
			// one is present.
			if (!StringUtil.isNullOrEmpty(server)) {
				list.add(new IndexData(IndexType.DATASERVER, server, null));
			}


			// The display template test is made on the element name first; only templates that are
			// not display templates fall through to the id checks on tt.
			TemplateType tt = TemplateType.get(type);
			// Generic indexing for DisplayTemplates
			if (TemplateType.isDisplayTemplate(type)) {
				String queryTemplate = root.getAttribute("MappedQueryTemplate");
				if (!StringUtil.isNullOrEmpty(queryTemplate)) {
					// The display template stores its query template name without an extension, so
					// the name is resolved through the stored query template file.
					try {
						// The lookup returns the stored file so that its path and name, extension
						// included, is indexed; when it is not found the bare name is stored with
						// an explanatory detail instead.
						DBFile file = FileManager.select(queryTemplate);
						if (file == null) {
							LOG.error("Unable to determine extension for template " + queryTemplate
									+ ", file does not exist");
							list.add(new IndexData(IndexType.FILE, queryTemplate,
									"File did not exist at indexing time, unable to determine extension"));
						} else
							list.add(new IndexData(IndexType.FILE, file.getPathAndName(), null));
					} catch (SQLException e) {
						LOG.error("Unable to determine extension for template " + queryTemplate, e);
					}
				}
			}
			// Templates referencing a transaction
			else if (tt.getId() == 26L) {
				// Template type id 26 stores the Transaction attribute with a trx extension
				// appended directly, without a file lookup.
				String transactionName = root.getAttribute("Transaction");
				if (!StringUtil.isNullOrEmpty(transactionName)) {
					list.add(new IndexData(IndexType.FILE, transactionName+"."+"trx", null));
				}
			}
			// Templates chaining numbered source templates
			else if (tt.getId() == 20L) {
				// Template type id 20 reads the numbered attributes SourceTemplate.1 through
				// SourceTemplate.32, resolving each non-empty one on its own so a gap in the
				// numbering is simply skipped.
				for (int i = 1; i <= 32; i++) {
					String sourceTemplate = root.getAttribute("SourceTemplate." + i);
					if (!StringUtil.isNullOrEmpty(sourceTemplate)) {
						try {
							DBFile file = FileManager.select(sourceTemplate);
							if (file == null) {
								LOG.error("Unable to determine extension for template " + sourceTemplate
										+ ", file does not exist");
								list.add(new IndexData(IndexType.FILE, sourceTemplate,
										"File did not exist at indexing time, unable to determine extension"));
							} else
								list.add(new IndexData(IndexType.FILE, file.getPathAndName(), null));
						} catch (SQLException e) {
							LOG.error("Unable to determine extension for template " + sourceTemplate, e);
						}
					}
				}
			}
			// Templates bound to an MDO object
			else if (tt.getId() == 28L) {
				// Template type id 28 resolves the MDO attribute through the same
				// lookup-or-placeholder pattern as the display template branch.
				String objectName = root.getAttribute("MDO");
				if (!StringUtil.isNullOrEmpty(objectName)) {
					try {
						DBFile file = FileManager.select(objectName);
						if (file == null) {
							LOG.error("Unable to determine extension for MDO Object " + objectName
									+ ", file does not exist");
							list.add(new IndexData(IndexType.FILE, objectName,
									"File did not exist at indexing time, unable to determine extension"));
						} else
							list.add(new IndexData(IndexType.FILE, file.getPathAndName(), null));
					} catch (SQLException e) {
						LOG.error("Unable to determine extension for MDO Object " + objectName, e);
					}					
				}
			}
			// Templates listing PIC objects of a catalog server
			else if (tt.getId() == 30L) {
				// Template type id 30 only indexes when the named server is configured with the
				// CatalogConnector connector; the server lookup and property read happen before
				// any object is examined.
				if (!StringUtil.isNullOrEmpty(server)) {
					Server catalogServer = ServerManager.get(server);
					if(catalogServer.getProperty("Connector").equalsIgnoreCase("CatalogConnector")) {
						String objectsWithCommas = root.getAttribute("SelectedObjects");
						if (!StringUtil.isNullOrEmpty(objectsWithCommas)) {
							String delimiter = root.getAttribute("NamespaceDelimeter");
							// SelectedObjects is a comma-separated list, each entry led by a
							// server name and split by the template's own delimiter.
							String[] picObjectsArray = objectsWithCommas.split(",");
							if(picObjectsArray != null) {
								for(int i=0; i<picObjectsArray.length; i++) {
									StringBuffer picObjectWithServerName = new StringBuffer(picObjectsArray[i]);
									// Everything up to and including the first delimiter is
									// dropped and the remaining delimiters become slashes: with
									// delimiter | the entry Srv|Area|Tag becomes Area/Tag. An
									// entry without the delimiter gives indexOf -1, so the whole
									// entry is kept.
									String picObject = picObjectWithServerName.substring(picObjectWithServerName.indexOf(delimiter) + 1).replace(delimiter, "/");
									list.add(new IndexData(IndexType.PIC_OBJECTS, picObject, null));
								}
							}
						}
					}
				}
			}
			// Templates bound to a KPI object
			else if (tt.getId() == 31L) {
				// Template type id 31 resolves the KPI attribute the same way as the MDO branch.
				String objectName = root.getAttribute("KPI");
				if (!StringUtil.isNullOrEmpty(objectName)) {
					try {
						DBFile file = FileManager.select(objectName);
						if (file == null) {
							LOG.error("Unable to determine extension for KPI Object " + objectName
									+ ", file does not exist");
							list.add(new IndexData(IndexType.FILE, objectName,
									"File did not exist at indexing time, unable to determine extension"));
						} else
							list.add(new IndexData(IndexType.FILE, file.getPathAndName(), null));
					} catch (SQLException e) {
						LOG.error("Unable to determine extension for KPI Object " + objectName, e);
					}					
				}
			}
			
			if(LOG.isDebugEnabled()) {
				LOG.debug(list);
			}
			// Reaching this store is what makes the method return true; errors caught in the
			// branches above do not prevent it.
			IndexingManager.store(id, new ArrayList<IndexData>(list));
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to build template index for file id " + id, e);
		}
		return indexed;
	}

	/**
	 * Indexes the credential aliases, connection aliases, query templates and called transactions
	 * used by the actions of a transaction document. Each kind has its own map keyed by the
	 * referenced name, so a name used by several actions becomes one entry whose detail lists all
	 * those action names. Any XPath or DOM error aborts the whole transaction index.
	 */
	private static boolean indexTransaction(long id, Document document) {
		boolean indexed = false;
		XPathEvaluator eval = new XPathEvaluator(document);
		try {
			// Keys are the raw names as written in the transaction, before any extension is
			// appended.
			Map<String, IndexData> credAliasMap = new HashMap();
			// The name() test matches any value child whose element name contains CredentialAlias,
			// not only an element with exactly that name.
			NodeList nodes = eval.selectList("/Transaction/Actions/ContextItem/Value/*[contains(name(), \"CredentialAlias\")]");
			if (LOG.isDebugEnabled()) {
				LOG.debug("CredentialAlias nodes in transaction is " + nodes.getLength());
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				extractIndexData(node, IndexType.CREDENTIAL, credAliasMap);
			}

			Map<String, IndexData> connMap = new HashMap<String, IndexData>();
			nodes = eval.selectList("/Transaction/Actions/ContextItem/Value/ConnPropAlias");
			if(LOG.isDebugEnabled()) {
				LOG.debug("ConnPropAlias nodes in transaction is " + nodes.getLength());
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				extractIndexData(node, IndexType.CONNECTION, connMap);
			}
			
			Map<String, IndexData> queryMap = new HashMap<String, IndexData>();
			// Query templates are FILE entries, so extractIndexData appends an extension chosen
			// from the parent element's xsi:type.
			nodes = eval.selectList("/Transaction/Actions/ContextItem/Value/QueryTemplate");
			if (LOG.isDebugEnabled()) {
				LOG.debug("QueryTemplate nodes in transaction is " + nodes.getLength());
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				extractIndexData(node, IndexType.FILE, queryMap);
			}
			
			Map<String, IndexData> trxMap = new HashMap<String, IndexData>();
			// Called transactions are also FILE entries; their parent type matches none of the
			// query types, so determineExtension gives them trx.
			nodes = eval.selectList("/Transaction/Actions/ContextItem/Value/TransactionName");
			if (LOG.isDebugEnabled()) {
				LOG.debug("TransactionName nodes in transaction is " + nodes.getLength());
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				extractIndexData(node, IndexType.FILE, trxMap);
			}

			// Groups are appended credentials first, then connections, queries and transactions;
			// order within a group follows HashMap iteration and is not fixed.
			List<IndexData> list = new ArrayList<IndexData>();
			list.addAll(credAliasMap.values());
			list.addAll(connMap.values());
			list.addAll(queryMap.values());
			list.addAll(trxMap.values());
			if(LOG.isDebugEnabled()) {
				LOG.debug(list);
			}
			IndexingManager.store(id, list);

			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to build transaction index for file id " + id, e);
		}
		return indexed;
	}

	/**
	 * Indexes an MDO definition: its data provider, lifecycle credential aliases, query and
	 * display templates, post transaction and delete query. Each section has its own try block, so
	 * a missing or malformed section is logged and the remaining sections still contribute before
	 * the single store at the end.
	 */
	private static boolean indexObject(long id, Document document) {
		boolean indexed = false;
		List<IndexData> list = new ArrayList<IndexData>();
		XPathEvaluator eval = new XPathEvaluator(document);

		// Get the data provider
		try {
			// A missing DataProvider element makes the cast value null, and the resulting
			// exception is caught by this section's handler.
			Element element = (Element) eval.select("/MDODefinition/DataProvider");
			String value = XMLHandler.getNodeValue(element);
			if (!StringUtil.isNullOrEmpty(value)) {
				String objclass = element.getAttribute("DataProviderClass");
				// The extension comes from the provider class rather than from a file lookup, so
				// the provider reference is built without touching FileManager.
				String ext = FileConstants.getClassExtension(objclass);
				list.add(new IndexData(IndexType.FILE, value + "." + ext, null));
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Get the credential aliases
		try {
			// Each lifecycle task with a credential alias yields a CREDENTIAL entry whose detail
			// is the task name.
			List<TaskInfo> lifecycle = MDOUtilities.getTaskList(document.getDocumentElement(), true);
			for (TaskInfo task : lifecycle) {
				String taskName = task.getName();
				String credentialAlias = task.getCredentialAlias();
				if (!StringUtil.isNullOrEmpty(credentialAlias)) {
					list.add(new IndexData(IndexType.CREDENTIAL, credentialAlias, taskName));
				}
			}
		} catch (Exception e) {
			LOG.error("Unable to build credential index for file id " + id, e);
		}

		// Get the query template
		try {
			// Template names are stored without an extension, so extractMDOTemplateData looks each
			// one up to append it.
			Element element = (Element) eval.select("/MDODefinition/QueryTemplate");
			String value = element.getAttribute("Name");
			extractMDOTemplateData(id, value, list);
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Get the display template
		try {
			Element element = (Element) eval.select("/MDODefinition/DisplayTemplate");
			String value = element.getAttribute("Name");
			extractMDOTemplateData(id, value, list);
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Add Dependent transaction from the PostTrx parameter
		try {
			// Only this section checks for a missing element; the delete query section below
			// relies on its catch block instead.
			Element element = (Element) eval.select("/MDODefinition/Tasks/entry/worker/PostTrx");
			if (element != null) {
				String value = XMLHandler.getNodeValue(element);
				extractMDOTemplateData(id, value, list);
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Delete query from lifecycle
		try {
			Element element = (Element) eval.select("/MDODefinition/Tasks/entry/worker/DeleteQuery");
			String value = XMLHandler.getNodeValue(element);
			extractMDOTemplateData(id, value, list);
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Store the collected indices
		try {
			// The flag reflects only this store; failures in the sections above still allow a true
			// result.
			IndexingManager.store(id, list);
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to store object indices for file id " + id, e);
		}

		return indexed;
	}

	/**
	 * Adds or merges one reference for a value node found under an action's ContextItem Value
	 * element. The action name is read from the Name element of the node's grandparent. For
	 * example query Q1 used by actions A and B yields one entry whose detail becomes A;B.
	 */
	private static void extractIndexData(Node node, IndexType indexType, Map<String, IndexData> map) {
		String actionName = XMLHandler.getElementValueByTagName((Element) node.getParentNode().getParentNode(), "Name");
		String name = XMLHandler.getNodeValue(node);
		if (!StringUtil.isNullOrEmpty(name)) {
			// Duplicates are detected by the unextended name, so the same query written twice maps
			// to one entry.
			IndexData data = map.get(name);
			if (data == null) {
				String fullname = name;
				if (indexType == IndexType.FILE) {
					// The extension comes from the xsi:type attribute of the parent Value element;
					// a missing attribute is an empty string and falls to trx in
					// determineExtension.
					String type = ((Element) node.getParentNode()).getAttribute("xsi:type");
					fullname = fullname + "." + determineExtension(name, type);
				}
				data = new IndexData(indexType, fullname, actionName);
				map.put(name, data);
			} else {
				data.setDetail(data.getDetail() + ";" + actionName);
			}
		}
	}
	
	/**
	 * Maps a value element's xsi:type to a file extension; the comparison ignores case and every
	 * unrecognised type, including an empty one, yields trx.
	 */
	private static String determineExtension(String name, String type) {
		if (type.equalsIgnoreCase("IlluminatorTagQueryObject"))
			return "tqta";
		else if (type.equalsIgnoreCase("IlluminatorSQLQueryObject"))
			return "tqsq";
		else if (type.equalsIgnoreCase("IlluminatorXMLQueryObject"))
			return "tqxm";
		else if (type.equalsIgnoreCase("IlluminatorAlarmQueryObject"))
			return "tqal";
		else if (type.equalsIgnoreCase("IlluminatorOLAPQueryObject"))
			return "tqol";
		else if (type.equalsIgnoreCase("IlluminatorAggregateQueryObject"))
			return "tqag";
		else if (type.equalsIgnoreCase("IlluminatorMDOQueryObject"))
			return "tqmd";
		else
			return "trx";
	}

	/**
	 * Resolves a template or transaction name to a FILE entry with its extension; empty or null
	 * names add nothing. Lookup errors are caught here, so callers continue with their next
	 * section.
	 */
	private static void extractMDOTemplateData(long id, String value, List<IndexData> list) {
		try {
			if (!StringUtil.isNullOrEmpty(value)) {
				DBFile fileName = FileManager.select(value);
				if (fileName == null) {
					LOG.error("Unable to determine extension for MDO Object " + value + ", file does not exist");
					// When the file is not found the bare name is still recorded, with the reason
					// as the detail, so the reference is not lost.
					list.add(new IndexData(IndexType.FILE, value,
							"File did not exist at indexing time, unable to determine extension"));
				} else {
					// Only the extension is taken from the stored file; the name itself stays as
					// written. If the stored file name gives tqsq, Proj/Query1 becomes
					// Proj/Query1.tqsq.
					String ext = FileConstants.getExtension(fileName.getFileName());
					list.add(new IndexData(IndexType.FILE, value + "." + ext, null));
				}
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}
	}
	
	/**
	 * Indexes a KPI definition in the same sectioned way as indexObject, with the data provider
	 * handled differently for composite KPIs and an extra section for alert files. Each section
	 * logs its own failure so the others still contribute to the single store at the end.
	 */
	private static boolean indexKPIObject(long id, Document document, boolean isComposite) {
		boolean indexed = false;
		List<IndexData> list = new ArrayList<IndexData>();
		XPathEvaluator eval = new XPathEvaluator(document);

		// Get the data provider
		try {
			if(isComposite){
				// A composite KPI lists its member KPIs as child nodes; each child's trimmed text
				// is looked up and, when found, stored by its path and name.
				Element element = (Element) eval.select("/KPIDefinition/DataProvider/KPIList");
				List<String> kpiList = new ArrayList<String>();
				if(null != element && element.hasChildNodes()){
					NodeList list1 = element.getChildNodes(); 
					for (int i = 0; i < list1.getLength(); i++) { 
						kpiList.add(list1.item(i).getTextContent());
						String fileName = list1.item(i).getTextContent().trim();
						DBFile file = FileManager.select(fileName);
						// Unlike the template and MDO lookups, a member that is not found is only
						// logged as a warning and no placeholder entry is added.
						if(file == null){
							if (LOG.isWarnEnabled()) {
								LOG.warn("Unable to build object index for file " + fileName);
							}
						} else{
							list.add(new IndexData(IndexType.FILE, file.getPathAndName(), null));
						}
					}
				}
			} else{
				// A base KPI builds its provider reference from the element value and the
				// extension of its provider class, as for MDO definitions.
				Element element = (Element) eval.select("/KPIDefinition/DataProvider");
				String value = XMLHandler.getNodeValue(element);
				if (!StringUtil.isNullOrEmpty(value)) {
					String objclass = element.getAttribute("DataProviderClass");
					String ext = FileConstants.getClassExtension(objclass);
					list.add(new IndexData(IndexType.FILE, value + "." + ext, null));
				}
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}
		
		//Get the loaded alert objects
		NodeList alertObjList = null;
		List<String> alertsFileNames = new ArrayList<String>();
		try{
			// Alert file names are collected from every KPIAlertObject below KPIAlertObjects,
			// skipping empty values and names already seen after trimming.
			Element eAllAlertObjects = (Element) eval.select("/KPIDefinition/KPIAlerts/KPIAlertObjects");
			if(null != eAllAlertObjects) {
				alertObjList = eAllAlertObjects.getElementsByTagName("KPIAlertObject");
			}
			if(null != alertObjList){
				for(int i = 0; i < alertObjList.getLength(); i ++){
					Element eLoadedAlertFileName = XMLHandler.getChildElementByTagName((Element) alertObjList.item(i), "AlertsFileName");
					String val = XMLHandler.getNodeValue(eLoadedAlertFileName);
					if(!StringUtil.isNullOrEmpty(val.trim()) && !alertsFileNames.contains(val.trim())){
						alertsFileNames.add(val.trim());
					}
				}
			}
		} catch (TransformerException e1) {
			LOG.error("Unable to build object index for file id " + id, e1);
		}
		// Each distinct alert name becomes a FILE entry with alrt appended, for example Alerts1
		// becomes Alerts1.alrt.
		for(String currAlertName : alertsFileNames){
			list.add(new IndexData(IndexType.FILE, currAlertName + ".alrt", null));
		}

		// Get the credential aliases
		try {
			// Credential aliases come from the KPI task list, with the task name as each entry's
			// detail.
			List<TaskInfo> lifecycle = KPIUtilities.getTaskList(document.getDocumentElement(), true);
			for (TaskInfo task : lifecycle) {
				String taskName = task.getName();
				String credentialAlias = task.getCredentialAlias();
				if (!StringUtil.isNullOrEmpty(credentialAlias)) {
					list.add(new IndexData(IndexType.CREDENTIAL, credentialAlias, taskName));
				}
			}
		} catch (Exception e) {
			LOG.error("Unable to build credential index for file id " + id, e);
		}

		// Get the query template
		try {
			Element element = (Element) eval.select("/KPIDefinition/QueryTemplate");
			String value = element.getAttribute("Name");
			extractMDOTemplateData(id, value, list);
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Get the display template
		try {
			Element element = (Element) eval.select("/KPIDefinition/DisplayTemplate");
			String value = element.getAttribute("Name");
			extractMDOTemplateData(id, value, list);
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Add Dependent transaction from the PostTrx parameter
		try {
			Element element = (Element) eval.select("/KPIDefinition/Tasks/entry/worker/PostTrx");
			if (null != element) {
				String value = XMLHandler.getNodeValue(element);
				extractMDOTemplateData(id, value, list);
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Delete query from lifecycle
		try {
			// Both the post transaction and the delete query are checked for presence before their
			// value is read.
			Element element = (Element) eval.select("/KPIDefinition/Tasks/entry/worker/DeleteQuery");
			if (null != element) {
				String value = XMLHandler.getNodeValue(element);
				extractMDOTemplateData(id, value, list);
			}
		} catch (Exception e) {
			LOG.error("Unable to build object index for file id " + id, e);
		}

		// Store the collected indices
		try {
			// The result depends only on this store succeeding.
			IndexingManager.store(id, list);
			indexed = true;
		} catch (Exception e) {
			LOG.error("Unable to store object indices for file id " + id, e);
		}

		return indexed;
	}
	
	/**
	 * Scans a web content file as plain text for the first occurrence of each of two keys and
	 * stores the quoted value that follows. Nothing is stored, and false is returned, when neither
	 * key occurs.
	 */
	private static boolean indexWebFile(long id, String webcontent) {
		boolean indexed = false;
		String CONN_NAME_ALIAS = "connectionName";
		String CREDENTIAL_ALIAS = "credentialAlias";
		List<IndexData> list = null;
		if(webcontent.contains(CONN_NAME_ALIAS)) {
			list = new ArrayList<IndexData>();
			// The value is the text between the first two double quotes after the key: for
			// connectionName: "Conn1" the entry is Conn1. Later occurrences of the key are not
			// examined.
			int beginIndex = webcontent.indexOf(CONN_NAME_ALIAS) + CONN_NAME_ALIAS.length();
			String substr = webcontent.substring(beginIndex);
			int valbeginIndex = substr.indexOf("\"");
			String val = substr.substring(valbeginIndex + 1);
			int valendIndex = val.indexOf("\"");
			String value = val.substring(0, valendIndex);
			IndexData data = new IndexData(IndexType.CONNECTION, value, null);
			list.add(data);
			
		}
		// The credential key is handled the same way, reusing the list when a connection was
		// already found.
		if(webcontent.contains(CREDENTIAL_ALIAS)) {
			if(list == null) {
				list = new ArrayList<IndexData>();
			}
			int beginIndex = webcontent.indexOf(CREDENTIAL_ALIAS) + CREDENTIAL_ALIAS.length();
			String substr = webcontent.substring(beginIndex);
			int valbeginIndex = substr.indexOf("\"");
			String val = substr.substring(valbeginIndex + 1);
			int valendIndex = val.indexOf("\"");
			String value = val.substring(0, valendIndex);
			IndexData data = new IndexData(IndexType.CREDENTIAL, value, null);
			list.add(data);
		}
		// Storing only a non-empty list means a web file without either key never reaches
		// IndexingManager.
		if(list != null && list.size() > 0) {
			try {
				IndexingManager.store(id, list);
				indexed = true;
			} catch (Exception e) {
				LOG.error("Unable to store web file indices for file id " + id, e);
			}	
		}
		return indexed;
	}
}
