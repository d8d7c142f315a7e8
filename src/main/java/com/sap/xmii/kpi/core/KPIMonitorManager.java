/*
 * Loads KPI definitions, evaluates them for the KPI monitor and manages saved search templates. A
 * KPI tree is built per user from role-granted KPIs; runSearchTemplate then checks each node (file
 * exists, role access, dimensions still defined), copies static thresholds from the definition or
 * from the singleton's cache, and computes value, previous-day trend and red/yellow/green status.
 * It does this by running generated SQL whose [name], [SD] and [ED] placeholders are bound through
 * DBQuery. Further SQL builders serve granular aggregation, latest timestamp and distinct
 * dimension values. Search templates are exported to KPIMonitor XML and imported back in one JTA
 * transaction, and the import refuses documents whose KPI files are missing, as recorded in a
 * shared static list.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.templates.DBQueryParameterTypes;
import com.sap.xmii.Illuminator.templates.DBQueryResult;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.bls.sdk.KPIMonitorMessageSeverity;
import com.sap.xmii.bls.sdk.KPIStatus;
import com.sap.xmii.bls.sdk.KPITrend;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.common.Constants;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.kpi.dao.KPIMonitorDAO;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KPIMonitorManager {
	private static Logger LOG = new Logger(KPIMonitorManager.class);
	/**
	 * Cache of KPI monitor objects keyed by the KPI name or full path. getKPIDetails and
	 * runSearchTemplate both read and write it, and runSearchTemplate stores the caller's own node
	 * objects, so later changes to those nodes show in the cache.
	 */
	private HashMap<String, KPIMonitorObject> cachedKPIMap = new HashMap<String, KPIMonitorObject>();
	/**
	 * Singleton that owns the cache; getInstance creates it on first use.
	 */
	private static KPIMonitorManager instance;
	/**
	 * Shared across calls: validateCurrentKPIExists(String, int) fills it while an import document
	 * is parsed. The constructor and the start of each import replace it with an empty list, and
	 * getNonExistingKPIsList reads it.
	 */
	private static List<String> nonExistingKPIsList;

	private KPIMonitorManager() {
		// Runs once, when getInstance first creates the singleton, and starts the static
		// missing-KPI list empty.
		nonExistingKPIsList = new ArrayList<>();
	}

	/**
	 * Get the Role Names For The Current User
	 * 
	 * @param loggedInUser
	 * @return
	 */
	public static List<String> getUserRoles(User loggedInUser) {
		// Wraps the user's role-name array as a fixed-size list backed by that array; callers here
		// only read it.
		List<String> rolesList = Arrays.asList(loggedInUser.getRoleNames());
		return rolesList;
	}

	/**
	 * Get KPIs For Current User
	 * 
	 * @throws KPIMonitorRuntimeException
	 */
	public static List<String> getKPIsForUser(List<String> userRoles)
			throws KPIMonitorRuntimeException {
		// Merges the KPI names of every role into one list without duplicates, keeping the order
		// of first appearance: roles R1 and R2 granting [A, B] and [B, C] give [A, B, C]. An empty
		// role list gives an empty list.
		List<String> listOfKPIForCurrentUser = new ArrayList<>();
		List<String> listOfKPIForCurrentRole;

		for (String currentRole : userRoles) {
			listOfKPIForCurrentRole = new ArrayList<>();
			listOfKPIForCurrentRole = KPIDAO.selectKPIsForRole(currentRole);

			for (String currObj : listOfKPIForCurrentRole) {
				// Only names not yet collected are added, so a KPI granted through several roles
				// appears once.
				if (!listOfKPIForCurrentUser.contains(currObj)) {
					listOfKPIForCurrentUser.add(currObj);
				}
			}
		}
		return listOfKPIForCurrentUser;
	}

	/**
	 * Get all KPIs together with its Hierarchical Children KPIs
	 * 
	 * @param parentKPIName
	 * @param currentUser
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	private static KPIMonitorSearchObject getTreeElements(String parentKPIName, User currentUser)
			throws KPIMonitorRuntimeException {
		// Builds the node for one KPI: empty dimension map and child list, its mode from the DAO,
		// its file id for the current user and a parent file id of -1, which the caller overwrites
		// when the node is a child.
		KPIMonitorSearchObject parentKPI = new KPIMonitorSearchObject();

		try {
			int kpiMode = KPIDAO.selectKPIMode(parentKPIName);
			parentKPI.setDimensionsMap(new HashMap<String, String>());
			parentKPI.setChildKPIObjectList(new ArrayList<KPIMonitorSearchObject>());
			parentKPI.setKpiName(parentKPIName);
			parentKPI.setMode(kpiMode);
			parentKPI.setCurrentKPIFileId(FileManager.getFileID(parentKPIName, currentUser.getName()));
			parentKPI.setParentKPIFileId(-1);
			List<String> childObjList = KPIDAO.selectChildKPIs(parentKPIName);
			// The user's visible KPIs are recomputed from the roles at every level of the
			// recursion, with one role query per role for each node.
			List<String> userKPIs = getKPIsForUser(getUserRoles(currentUser));
			// retain the common names from childObjList and the current user's KPIs
			childObjList.retainAll(userKPIs);

			// After retainAll, every child is already in userKPIs. The recursion builds the
			// whole subtree, and a cycle in the child relation would recurse without end.
			for (int i = 0; i < childObjList.size(); i++) {
				if (userKPIs.contains(childObjList.get(i))) {
					String currChild = childObjList.get(i);
					KPIMonitorSearchObject newObj = new KPIMonitorSearchObject();
					newObj = getTreeElements(currChild, currentUser);
					try {
						// The file id is looked up again for the child. If that lookup fails only
						// this child gets -1, while a failure inside the recursive call or in the
						// parent lookup below ends the whole build with an exception.
						newObj.setCurrentKPIFileId(FileManager.getFileID(newObj.getKpiName(), currentUser.getName()));
					} catch (SQLException e) {
						newObj.setCurrentKPIFileId(-1);
					}
					// Links the child to the parent KPI's file id, replacing the -1 the recursive
					// call set.
					newObj.setParentKPIFileId(FileManager.getFileID(parentKPIName, currentUser.getName()));

					parentKPI.getChildKPIObjectList().add(newObj);
				}
			}
			return parentKPI;
		} catch (SQLException e) {
			// SQL failures from any file id lookup are logged and wrapped with the KPI name. A
			// KPIMonitorRuntimeException from deeper levels is logged at each level it passes
			// through and rethrown unchanged.
			LOG.error("Unable to get file id for the given KPI ", e);
			throw new KPIMonitorRuntimeException("Error occurred while creating tree structure for the KPI "
					+ parentKPIName, e);
		} catch (KPIMonitorRuntimeException e1) {
			LOG.error("Error occurred while creating tree structure for the KPI " + parentKPIName, e1);
			throw e1;
		}
	}

	/**
	 * Create The entire KPI tree from parent to child
	 * 
	 * @param kpisForUser
	 * @param currentUser
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static List<KPIMonitorSearchObject> createTree(List<String> kpisForUser, User currentUser)
			throws KPIMonitorRuntimeException {
		// Builds one tree per top-level KPI in input order. Only each root gets its dimension map
		// filled with default values from its definition; nested children keep the empty map set
		// in getTreeElements. The first failure aborts the whole list.
		List<KPIMonitorSearchObject> finalTree = new ArrayList<>();

		try {
			for (String currKPI : kpisForUser) {
				KPIMonitorSearchObject treeObj = getTreeElements(currKPI, currentUser);
				treeObj.setDimensionsMap(getDimensionsMapFromDefinition(treeObj.getKpiName()));
				finalTree.add(treeObj);
			}
			return finalTree;
		} catch (KPIMonitorRuntimeException e) {
			throw e;
		}
	}

	/**
	 * Get KPI Definition For Selected KPI
	 * 
	 * @param kpiFullPath
	 * @throws KPIMonitorRuntimeException
	 */
	private static RuntimeKPIDefinition getKPIDefinition(String kpiFullPath)
			throws KPIMonitorRuntimeException {
		String content = null;
		Document doc = null;
		RuntimeKPIDefinition kpiDefinition = new RuntimeKPIDefinition();
		DBFileContent file = null;

		// Reads the definition file's text from the file store, parses it into a DOM and maps it
		// onto a fresh RuntimeKPIDefinition through KPIUtilities. A missing file raises
		// FILE_IO_ERROR, and empty content leaves the document null for the mapper. Every call
		// re-reads and re-parses the file; no cache is used here.
		try {
			file = FileManager.selectContent(kpiFullPath);
			if (file == null) {
				throw new KPIMonitorRuntimeException("FILE_IO_ERROR", kpiFullPath);
			}
			if (file != null)
				content = file.getContent();

			if (!StringUtil.isNullOrEmpty(content))
				doc = XMLHandler.createDocument(content);

			kpiDefinition = (RuntimeKPIDefinition) KPIUtilities.xmlToDefinition(doc, kpiDefinition);
			return kpiDefinition;
		} catch (SQLException sql) {
			// Database errors and all other failures, parse errors included, are logged with the
			// path and rethrown wrapped in KPIMonitorRuntimeException.
			LOG.error("Unable to get file details from the database for " + kpiFullPath, sql);
			throw new KPIMonitorRuntimeException(sql);
		} catch (Exception e) {
			LOG.error("Unable to create the definition object for " + kpiFullPath, e);
			throw new KPIMonitorRuntimeException(e);
		}
	}

	/**
	 * Get KPI Details From Cache Or From KPI Definition File based on KPI name / full path
	 * 
	 * @param kpiFullPath
	 * @throws KPIMonitorRuntimeException
	 */
	public static KPIMonitorObject getKPIDetails(String kpiFullPath) throws KPIMonitorRuntimeException {
		// Returns the cached object when one exists for the path, so a changed definition is not
		// seen until clearCache removes the entry.
		KPIMonitorObject monitorObj = getInstance().getCachedKPIMap().get(kpiFullPath);
		if (monitorObj == null) {
			// On a miss, copies the definition's static fields and caches the object under the
			// same path key. The copy includes timezone and equidistant interval, which
			// populateStaticDetailsFromDefinition does not copy.
			monitorObj = new KPIMonitorObject();
			KPIDefinition kpiDef = getKPIDefinition(kpiFullPath);
			monitorObj.setAggregation(kpiDef.getAggregation());
			monitorObj.setDataType(kpiDef.getDataType());
			monitorObj.setDisplayTemplate(kpiDef.getDisplayTemplate());
			monitorObj.setFromValue_Green(kpiDef.getFromValue_Green());
			monitorObj.setFromValue_LowerRed(kpiDef.getFromValue_LowerRed());
			monitorObj.setFromValue_LowerYellow(kpiDef.getFromValue_LowerYellow());
			monitorObj.setFromValue_Red(kpiDef.getFromValue_Red());
			monitorObj.setFromValue_Yellow(kpiDef.getFromValue_Yellow());
			monitorObj.setKpiDescription(kpiDef.getKpiDescription());
			monitorObj.setKpiType(kpiDef.getKpiType());
			monitorObj.setQueryTemplate(kpiDef.getQueryTemplate());

			monitorObj.setTargetValue(kpiDef.getTargetValue());
			monitorObj.setToValue_Green(kpiDef.getToValue_Green());
			monitorObj.setToValue_LowerRed(kpiDef.getToValue_LowerRed());
			monitorObj.setToValue_LowerYellow(kpiDef.getToValue_LowerYellow());
			monitorObj.setToValue_Red(kpiDef.getToValue_Red());
			monitorObj.setToValue_Yellow(kpiDef.getToValue_Yellow());
			monitorObj.setUnitOfMeasue(kpiDef.getUnitOfMeasue());
			monitorObj.setTimezone(kpiDef.getTimezone());
			monitorObj.setEquidistantDataCollectionInterval(kpiDef.getEquidistantDataCollectionInterval());
			getInstance().getCachedKPIMap().put(kpiFullPath, monitorObj);
		}
		return monitorObj;
	}

	/**
	 * Creates the single instance on the first call and returns that same instance afterwards.
	 */
	public static KPIMonitorManager getInstance() {
		if (instance == null) {
			instance = new KPIMonitorManager();
		}

		return instance;
	}

	public Object clone() throws CloneNotSupportedException {
		// Cloning is refused so the singleton and its cache cannot be duplicated.
		throw new CloneNotSupportedException();
	}

	/**
	 * Executes The Query from the Query Runtime
	 * 
	 * @throws KPIMonitorRuntimeException
	 */

	public static List<KPIMonitorObject> runSearchTemplate(List<KPIMonitorObject> searchTemplateKPIs,
			KPIDuration kpiDuration, User user) throws KPIMonitorRuntimeException {
		
		// Processes each KPI in place. Nodes failing validation keep the error message set on them
		// and are skipped, but they stay in the returned list. Valid nodes get static fields from
		// the definition on a cache miss or from the cached object on a hit, then value, trend and
		// status, and become the new cache entry.
		for (KPIMonitorObject currKPI : searchTemplateKPIs) {
		
			if(!validateCurrentKPINode(currKPI,user)){
				continue;
			}
			// The cache key here is the node's KPI name, the same key getKPIDetails and clearCache
			// use, so all three share entries.
			if (null == getInstance().getCachedKPIMap().get(currKPI.getKpiName())) {
				try {
					RuntimeKPIDefinition kpiDef = getKPIDefinition(currKPI.getKpiName());
				
					populateStaticDetailsFromDefinition(kpiDef, currKPI);
					populateDynamicDetails(currKPI, kpiDuration, user);
					getInstance().getCachedKPIMap().put(currKPI.getKpiName(), currKPI);
				} catch (KPIMonitorRuntimeException e) {
					LOG.info("Unable to load existing KPI defintiion for the KPI " + currKPI.getKpiName(), e);
					throw e;
				}
			} else {

				// Static fields come from the previous cached node, then the current node replaces
				// it in the cache, so the entry holds the last evaluated node together with its
				// value and status.
				populateStaticDetailsFromCache(getInstance().getCachedKPIMap().get(currKPI.getKpiName()), currKPI);
				populateDynamicDetails(currKPI, kpiDuration, user);
				getInstance().getCachedKPIMap().put(currKPI.getKpiName(), currKPI);
			}
		}
		return searchTemplateKPIs;
	}

	/**
	 * Validation For Current KPI including checking user roles , checking whether current kpi exists
	 * 
	 * @param kpiNode
	 * @param user
	 * @return
	 */
	private static boolean validateCurrentKPINode(KPIMonitorObject kpiNode,User user) {

		// The && chain short-circuits: existence is checked first, then role access, then
		// dimensions. Only the first failing check writes its message to the node and later checks
		// do not run; a missing file, for example, skips the role and definition lookups.
		boolean isKPINodeValid = false;
		if( validateCurrentKPIExists(kpiNode,user) && validateUserRolesForCurrentKPI(kpiNode,user) && validateDimensionsForCurrentKPI(kpiNode,user)){
			isKPINodeValid = true;
		}
		return isKPINodeValid;
	}

	/**
	 * Validates whether the KPIs Hierarchy and Definition are in Sync
	 * 
	 * @param kpiNode
	 *            : KPI Node on which this validation has to be run
	 * @return : Returns false if there is a out of sync, and true if things are normal
	 * @throws KPIMonitorRuntimeException
	 */
	private static boolean validateChildKPIs(KPIMonitorObject kpiNode,User user)
			throws KPIMonitorRuntimeException {
		// Compares the node's children with the child KPI list of the current definition. When the
		// definition has no more children than the node, node children absent from the definition
		// are collected; when it has more, a flag records that. Either case sets an ERROR message
		// and returns false.
		boolean childKPIsUnchanged = true;
		StringBuffer invalidChildrenList = new StringBuffer();
		try {
			RuntimeKPIDefinition currentKPIDef = getKPIDefinition(kpiNode.getKpiName());
			boolean newKPIsInDefintion = false;

			for (KPIMonitorSearchObject currChildNode : kpiNode.getChildKPIObjectList()) {
				if (currentKPIDef.getKpiList().size() <= kpiNode.getChildKPIObjectList().size()){
					if (!currentKPIDef.getKpiList().contains(currChildNode.getKpiName())) {
						invalidChildrenList.append(currChildNode.getKpiName()).append(", ");
						continue;
					}
				}else if((currentKPIDef.getKpiList().size() > kpiNode.getChildKPIObjectList().size())){
					newKPIsInDefintion = true;
				}

			}

			if (!newKPIsInDefintion && invalidChildrenList.length() > 0) {
				// Removes the last comma: for children A and B the text "A, B, " becomes "A, B ",
				// which is trimmed into the message.
				invalidChildrenList.deleteCharAt(invalidChildrenList.lastIndexOf(","));
				kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
				kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
						new Localizer(user.getLocale()).getMessage("KPI_CHILD_NOT_IN_DEFINITION", invalidChildrenList.toString().trim(),
								kpiNode.getKpiName()));
				childKPIsUnchanged = false;

			}else if(newKPIsInDefintion){
				// The definition-has-more case is decided by the sizes alone, so the collected
				// name list stays empty in this branch and the message carries no names.
				kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
				kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
						new Localizer(user.getLocale()).getMessage("KPI_CHILD_HIERARCHY_OUT_OF_SYNC", invalidChildrenList.toString().trim(),
								kpiNode.getKpiName()));
				childKPIsUnchanged = false;
			
			}

			return childKPIsUnchanged;
		} catch (KPIMonitorRuntimeException e) {
			LOG.error("Could not retrieve KPI Details for " + kpiNode.getKpiName(), e);
			throw e;
		}

	}

	/**
	 * Validates Whether The Current KPI Exists And Sets An Error Message On The Node if KPI does not Exist
	 * 
	 * @param kpiNode
	 * @param user
	 * @return
	 */
	private static boolean validateCurrentKPIExists(KPIMonitorObject kpiNode, User user) {
		// The file name is the KPI name plus ".kpib" for base mode or ".kpic" otherwise; the
		// import-time variant validateCurrentKPIExists(String, int) uses the same rule.
		boolean isKPIExists = true;
		DBFile file = null;

		String kpiFileName = kpiNode.getKpiName();

		try {
			if (kpiNode.getMode() == KPIConstants.BASE_KPI_MODE) {
				kpiFileName = kpiFileName + ".kpib";
			} else {
				kpiFileName = kpiFileName + ".kpic";
			}
			file = FileManager.selectFile(kpiFileName);
		} catch (SQLException sqlEx) {
			// A read failure leaves file null, so the null branch below runs as well and writes
			// the same message and a second log line.
			LOG.error("The file could not be read : " + kpiFileName, sqlEx);
			kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
			kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
					new Localizer(user.getLocale()).getMessage("KPI_DOES_NOT_EXIST", new Object[] {kpiNode.getKpiName()}));
			isKPIExists = false;
		} catch (ServiceLocatorException e) {
			LOG.error("Error while trying to get the file " + kpiNode.getKpiName(), e);
			kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
			kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
					new Localizer(user.getLocale()).getMessage("KPI_DOES_NOT_EXIST", new Object[] {kpiNode.getKpiName()}));
			isKPIExists = false;
		}

		if (null == file) {
			LOG.error("The file was not found ");
			kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
			kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
					new Localizer(user.getLocale()).getMessage("KPI_DOES_NOT_EXIST", new Object[] {kpiNode.getKpiName()}));
			isKPIExists = false;
		} else {
			// When the file exists, the node's file id is set from it, so the node follows the
			// file's current id even when the stored one differs.
			if (kpiNode.getCurrentKPIFileId() != file.getFileId()) {
				kpiNode.setCurrentKPIFileId(file.getFileId());
			}

		}
		return isKPIExists;

	}

	/**
	 * Validates The User Roles
	 * 
	 * @param kpiNode
	 * @param user
	 * @return
	 */
	private static boolean validateUserRolesForCurrentKPI(KPIMonitorObject kpiNode, User user) {
		// Access is checked against the trimmed KPI name. A lookup failure is only logged and
		// returns false without setting a message on the node.
		boolean isUserHasAccess = false;

		try {
			// Access is recomputed from the user's roles on every call.
			if (!getKPIsForUser(Arrays.asList(user.getRoleNames())).contains(kpiNode.getKpiName().trim())) {
				kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
				kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
						new Localizer(user.getLocale()).getMessage("KPI_NO_ACCESS_TO_USER", new Object[] {kpiNode.getKpiName()}));
			} else {
				isUserHasAccess = true;
			}
		} catch (KPIMonitorRuntimeException e) {
			LOG.error("Error occurred while retrieving KPIs for given user", e);
		}

		return isUserHasAccess;

	}

	/**
	 * Validates that the dimensions of the KPI node still exist in the KPI definition
	 * 
	 * @param kpiNode
	 * @param user
	 * @return
	 */
	private static boolean validateDimensionsForCurrentKPI(KPIMonitorObject kpiNode, User user) {
		// A definition that cannot be loaded counts as invalid but, unlike the missing-dimension
		// case, sets no message on the node.
		boolean isDimensionValid = true;

		String invalidDim = "";
		RuntimeKPIDefinition currentKPIDef;
		try {
			currentKPIDef = getKPIDefinition(kpiNode.getKpiName());
			// Gets the comma-joined names of node dimensions that are absent from the definition,
			// or an empty buffer when all of them exist.
			invalidDim = validateSearchTemplateDimensions(kpiNode, currentKPIDef).toString();
			if (invalidDim.length() > 0) {
				kpiNode.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
				kpiNode.getKpiMonitorMessageInfo().setDisplayMessage(
						new Localizer(user.getLocale()).getMessage("KPI_DIMENSIONS_OUT_OF_SYNC", invalidDim.trim(),
								kpiNode.getKpiName()));
				isDimensionValid = false;
			}

		} catch (KPIMonitorRuntimeException e) {
			LOG.error("Could not retrieve KPI Details for " + kpiNode.getKpiName(), e);
			isDimensionValid = false;
		}

		return isDimensionValid;
	}

	/**
	 * Populates The Static Details By Retriving Details From The Defintion File of the KPIs
	 * 
	 * @param sourceObject
	 * @param targetObj
	 */
	private static void populateStaticDetailsFromDefinition(RuntimeKPIDefinition sourceObject,
			KPIMonitorObject targetObj) {
		// Copies the threshold bands, target, types, templates, description and unit of measure;
		// timezone and data collection interval are not copied here. A new definition field must
		// be added both here and in populateStaticDetailsFromCache to reach monitor nodes on both
		// the miss and the hit path.
		targetObj.setAggregation(sourceObject.getAggregation());
		targetObj.setDataType(sourceObject.getDataType());
		targetObj.setDisplayTemplate(sourceObject.getDisplayTemplate());
		targetObj.setFromValue_Green(sourceObject.getFromValue_Green());
		targetObj.setFromValue_LowerRed(sourceObject.getFromValue_LowerRed());
		targetObj.setFromValue_LowerYellow(sourceObject.getFromValue_LowerYellow());
		targetObj.setFromValue_Red(sourceObject.getFromValue_Red());
		targetObj.setFromValue_Yellow(sourceObject.getFromValue_Yellow());
		targetObj.setKpiDescription(sourceObject.getKpiDescription());
		targetObj.setKpiType(sourceObject.getKpiType());
		targetObj.setQueryTemplate(sourceObject.getQueryTemplate());

		targetObj.setTargetValue(sourceObject.getTargetValue());
		targetObj.setToValue_Green(sourceObject.getToValue_Green());
		targetObj.setToValue_LowerRed(sourceObject.getToValue_LowerRed());
		targetObj.setToValue_LowerYellow(sourceObject.getToValue_LowerYellow());
		targetObj.setToValue_Red(sourceObject.getToValue_Red());
		targetObj.setToValue_Yellow(sourceObject.getToValue_Yellow());
		targetObj.setUnitOfMeasue(sourceObject.getUnitOfMeasue());
	}

	/**
	 * Populate The Static Details By Retrieving Static Details Details From The Cache Map Of Existing KPIs
	 * 
	 * @param sourceObject
	 * @param targetObj
	 */
	private static void populateStaticDetailsFromCache(KPIMonitorObject sourceObject, KPIMonitorObject targetObj) {
		// Same field set as populateStaticDetailsFromDefinition, read from the cached node. The
		// two must stay in step, or nodes from the cache and fresh nodes differ.
		targetObj.setAggregation(sourceObject.getAggregation());
		targetObj.setDataType(sourceObject.getDataType());
		targetObj.setDisplayTemplate(sourceObject.getDisplayTemplate());
		targetObj.setFromValue_Green(sourceObject.getFromValue_Green());
		targetObj.setFromValue_LowerRed(sourceObject.getFromValue_LowerRed());
		targetObj.setFromValue_LowerYellow(sourceObject.getFromValue_LowerYellow());
		targetObj.setFromValue_Red(sourceObject.getFromValue_Red());
		targetObj.setFromValue_Yellow(sourceObject.getFromValue_Yellow());
		targetObj.setKpiDescription(sourceObject.getKpiDescription());
		targetObj.setKpiType(sourceObject.getKpiType());
		targetObj.setQueryTemplate(sourceObject.getQueryTemplate());

		targetObj.setTargetValue(sourceObject.getTargetValue());
		targetObj.setToValue_Green(sourceObject.getToValue_Green());
		targetObj.setToValue_LowerRed(sourceObject.getToValue_LowerRed());
		targetObj.setToValue_LowerYellow(sourceObject.getToValue_LowerYellow());
		targetObj.setToValue_Red(sourceObject.getToValue_Red());
		targetObj.setToValue_Yellow(sourceObject.getToValue_Yellow());
		targetObj.setUnitOfMeasue(sourceObject.getUnitOfMeasue());

	}

	/**
	 * Populates the Dynamic Details By Running A Query Which Retriving Current Value Of The KPI And Current Status And Trend
	 * 
	 * @param currentObject
	 * @param kpiDuration
	 * @param user
	 */
	private static void populateDynamicDetails(KPIMonitorObject currentObject, KPIDuration kpiDuration,User user) {
		// Evaluates one KPI in four steps. It loads the definition through KPIManager with the
		// user, settles the time window, and queries the current value. It then queries the same
		// window shifted back one day for the trend, and maps the current value onto the threshold
		// bands for the status. Zero stands for an unset number, and the two flags record whether
		// each value parsed.
		double currentValue = 0;
		String currentValueAsString=null;
		double lastValue = 0;
		String lastValueAsString=null;
		boolean isCurrentValueValid = true;
		boolean isLastValueValid = true;
		boolean isSQLException = false;
		RuntimeKPIDefinition currentKPIDef=null;

		try {
			currentKPIDef = KPIManager.loadDefinition(currentObject.getKpiName(),user);
			kpiDuration = populateKPIDuration(kpiDuration,currentKPIDef,currentObject);
			currentValueAsString= queryKPIValue(currentObject,currentKPIDef,kpiDuration, kpiDuration.getStartDate(),kpiDuration.getEndDate(),user.getLocale(),user);
		} catch (KPIMonitorRuntimeException e) {
			// A query failure sets an SQL error message and suppresses the not-available warning
			// below. Other exceptions, such as an SQLException from the last-timestamp lookup, are
			// only printed; they leave the value null and lead to the warning.
			isSQLException = true;
			currentObject.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.ERROR);
			currentObject.getKpiMonitorMessageInfo().setDisplayMessage(new Localizer(user.getLocale()).getMessage("KPI_SQL_ERROR", new Object[] {currentObject.getKpiName()}));
			LOG.error("Unable to run selected search template for the KPI " + currentObject.getKpiName(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No row or an SQL NULL gives null here. Trend and status become UNDEFINED, the shown
		// value is empty, and a WARNING is set unless an error message was already set.
		if (StringUtil.isNull(currentValueAsString)) {
			isCurrentValueValid = false;
			currentValueAsString = "";
			currentObject.setTrend(KPITrend.UNDEFINED);
			currentObject.setStatus(KPIStatus.UNDEFINED);
			if(!isSQLException){
				currentObject.getKpiMonitorMessageInfo().setSeverity(KPIMonitorMessageSeverity.WARNING);
				currentObject.getKpiMonitorMessageInfo().setDisplayMessage(new Localizer(user.getLocale()).getMessage("KPI_VALUE_NOT_AVAILABLE", new Object[] {currentObject.getKpiName()}));
			}
		}else{
			try {
				// A non-numeric result also blanks the value and makes trend and status UNDEFINED,
				// but sets no message on the node.
				currentValue = Double.valueOf(currentValueAsString.trim());
			} catch (NumberFormatException e) {
				isCurrentValueValid = false;
				currentValueAsString = "";
				currentObject.setTrend(KPITrend.UNDEFINED);
				currentObject.setStatus(KPIStatus.UNDEFINED);
				LOG.info("No numeric value returned as currentValue of KPI "+currentObject.getKpiName());
			}
			if(isCurrentValueValid){
				// Shifts both ends back by 86,400,000 ms, one day, so a window of 10:00 to 11:00
				// is compared with 10:00 to 11:00 on the previous day. For CurrentValue the
				// shifted window is the minute before the latest timestamp, one day earlier.
				long previousTime = kpiDuration.getStartDate().getTime()-(1000*60*60*24);
				Timestamp previousStartDate = new Timestamp(previousTime);
				previousTime = kpiDuration.getEndDate().getTime()-(1000*60*60*24);
				Timestamp previousEndDate = new Timestamp(previousTime);
				
				try {
					lastValueAsString=queryKPIValue(currentObject,currentKPIDef,kpiDuration,previousStartDate, previousEndDate, user.getLocale(),user);
				} catch (KPIMonitorRuntimeException e) {
					isSQLException = true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtil.isNull(lastValueAsString)) {
					isLastValueValid = false;
					currentObject.setTrend(KPITrend.UNDEFINED);
				}else{
					try {
						lastValue = Double.valueOf(lastValueAsString.trim());
					} catch (NumberFormatException e) {
						isLastValueValid = false;
						currentObject.setTrend(KPITrend.UNDEFINED);
						LOG.info("No numeric value returned as lastValue of KPI "+currentObject.getKpiName());
					}
					
				}
			}
		}
		
		// The displayed value is the text the query produced, such as "42.0", or empty when it was
		// missing or not numeric.
		currentObject.setCurrentValue(currentValueAsString);
		// Trend compares the current value with the previous-day value: 42.0 against 40.0 gives
		// POSITIVE, against 45.0 NEGATIVE and against 42.0 CONSTANT. The final else is only
		// reached when a value is NaN, since every other pair satisfies one comparison.
		if(isCurrentValueValid && isLastValueValid){
			if (currentValue > lastValue) {
				currentObject.setTrend(KPITrend.POSITIVE);
			} else if (currentValue < lastValue) {
				currentObject.setTrend(KPITrend.NEGATIVE);
			} else if (currentValue == lastValue) {
				currentObject.setTrend(KPITrend.CONSTANT);
			} else {
				currentObject.setTrend(KPITrend.UNDEFINED);
			}
		}
		
		// Each band includes its from value and excludes its to value, and the bands are tried
		// red, yellow, green in that order, so the first match wins where bands overlap. With red
		// 0 to 50, yellow 50 to 80 and green 80 to 100, a value of 50 is YELLOW and 100 matches
		// none.
		if(isCurrentValueValid){
			if (currentValue >= currentObject.getFromValue_Red() && currentValue < currentObject.getToValue_Red()) {
				currentObject.setStatus(KPIStatus.RED);
			} else if (currentValue >= currentObject.getFromValue_Yellow()
					&& currentValue < currentObject.getToValue_Yellow()) {
				currentObject.setStatus(KPIStatus.YELLOW);
			} else if (currentValue >= currentObject.getFromValue_Green()
					&& currentValue < currentObject.getToValue_Green()) {
				currentObject.setStatus(KPIStatus.GREEN);
			} else if ((KPIType.BIDIRECTIONAL.equals(currentObject.getKpiType()))) {
				if (currentValue >= currentObject.getFromValue_LowerRed()
						&& currentValue < currentObject.getToValue_LowerRed()) {
					currentObject.setStatus(KPIStatus.RED);
				} else if (currentValue >= currentObject.getFromValue_LowerYellow()
						&& currentValue < currentObject.getToValue_LowerYellow()) {
					currentObject.setStatus(KPIStatus.YELLOW);
				}
			} else {
				currentObject.setStatus(KPIStatus.UNDEFINED);
			}
		}
		
	}

	/**
	 * For the "CurrentValue" duration, sets the duration to the minute before the last stored
	 * timestamp (or the current system time if none exists), plus one second.
	 */
	private static KPIDuration populateKPIDuration(KPIDuration kpiDuration, RuntimeKPIDefinition currentKPIDef,KPIMonitorObject currentObject) throws KPIMonitorRuntimeException, SQLException {
		Timestamp startDate = kpiDuration.getStartDate();
		Timestamp endDate = kpiDuration.getEndDate();
		
		// Only the CurrentValue duration is rewritten; any other duration keeps its own dates. The
		// passed object is changed in place, so a caller sharing one KPIDuration across KPIs, as
		// runSearchTemplate does, sees the dates of the last CurrentValue evaluation.
		if(kpiDuration.getDurationName().equalsIgnoreCase("CurrentValue")){
			
			endDate=queryLastTimeStampForKPI(currentKPIDef,currentObject.getDimensionsMap());
			if(endDate==null){
				endDate = new Timestamp(DateUtils.getSystemDateTimeInMilliseconds());
			}
			
			// With a last timestamp of 12:00:00 the window becomes 11:59:00 to 12:00:01, and the
			// query's inclusive bounds cover both ends.
			startDate = new Timestamp(endDate.getTime()-60*1000);
			endDate=new Timestamp(endDate.getTime()+1000);
			kpiDuration.setStartDate(startDate);
			kpiDuration.setEndDate(endDate);
			
		}

		return kpiDuration;
	
	}

	/**
	 * Query Used to Execute KPI Query from KPI Runtime
	 * 
	 * @throws Exception
	 */
	private static String queryKPIValue(KPIMonitorObject currentNode,
			RuntimeKPIDefinition currentKPIDef, KPIDuration kpiDuration, Timestamp startDate,Timestamp endDate,
			Locale locale, User user) throws Exception {
		// Builds a DBQuery over an in-memory output stream with a text/xml content type. It binds
		// the dimension filters and the SD and ED window, as MM/dd/yyyy HH:mm:ss text typed
		// TIMESTAMP, runs the query from createSearchQuery and reads only the first column of the
		// first row.
		Map<String, String> map = new HashMap<>();
		map.put("Content-Type", "text/xml");
		ByteArrayOutputStream clientSend = new ByteArrayOutputStream();
		InputParams parameters = new InputParams(map);
		QueryData data = new QueryData(parameters, clientSend);
		DBQuery dbQuery = new DBQuery(data.getParameters(), false, false);
		Connection connection = null;
		ResultSet rs = null;
		String kpiValueAsString = null;
		try {
			// Connection failures of either kind surface as NO_CONNECTION_ERROR without the
			// original cause.
			connection = MDODataSource.getConnection();
		} catch (MDORuntimeException e1) {
			LOG.error("Unable to get connection from MDODataSource");
			throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
		} catch (SQLException e1) {
			LOG.error("Unable to get connection from MDODataSource");
			throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");

		}

		try {
			StringBuffer statementRaw = createSearchQuery(currentNode, currentKPIDef,kpiDuration);
			String sQuery = statementRaw.toString();

			// Dimension parameters are bound under their own names so that the [name] placeholders
			// written by createWhereClauseDimensionFilter resolve. Both skip empty values, which
			// keeps placeholders and parameters matched.
			populateDimensionValuesToDbQuery(currentKPIDef,currentNode.getDimensionsMap(),dbQuery);
			dbQuery.add("SD",
					TimeUtil.timeToFormattedString(startDate.getTime(), "MM/dd/yyyy HH:mm:ss"),
					DBQueryParameterTypes.TIMESTAMP);
			
			dbQuery.add("ED",
					TimeUtil.timeToFormattedString(endDate.getTime(), "MM/dd/yyyy HH:mm:ss"),
					DBQueryParameterTypes.TIMESTAMP);
			
			DBQueryResult result = dbQuery.executeQuery(connection, sQuery, 1, false, true);

			rs = result.getResultset();

			// Only the first row is used. For CurrentValue the rows are ordered newest first, so
			// this is the latest value in the window; otherwise it is the single aggregate row.
			if (rs.next()) {
				
				final double kpiValue = rs.getDouble(1);
				// wasNull tells an SQL NULL from a real 0, so a NULL aggregate returns null rather
				// than "0.0"; a value of 42 is returned as "42.0".
				if(rs.wasNull()){
					kpiValueAsString=null;
				}else{
					kpiValueAsString = new Double(kpiValue).toString();	
				}
				
			}

		} catch (SQLException e) {
			LOG.error("Invalid SQL Query", e);
			throw new KPIMonitorRuntimeException(e);

		} finally {

			// Connection and result set are closed whether the query succeeded or failed.
			XMIIDataSource.close(connection, null, rs);

		}
		return kpiValueAsString;
	}

	/**
	 * Queries the KPI values aggregated by the given granularity and grouped by the selected dimensions
	 */
	public static KPIDataObjectInfo queryAggegatedKPIByGranularity(RuntimeKPIDefinition currentNode,Map<String, String> kpiDimension, final KPIDuration kpiDuration, KPIGranularity kpiGranularity, final Set<String> selectedDims) throws KPIMonitorRuntimeException, SQLException {
		// Runs the granularity query for one KPI and returns column metadata plus rows. Dates are
		// bound in yyyy-MM-dd'T'HH:mm:ssZZ with the default locale and time zone, matching the
		// format set on the DBQuery. Date-part columns are removed from the returned columns and
		// folded into one TIMESTAMP cell per row.
		DBQuery dbQuery = new DBQuery(new InputParams(), false, false);
		dbQuery.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
		Connection connection = null;
		ResultSet rs = null;
		KPIDataObjectInfo resultData = null;

		try {
			try {
				connection = MDODataSource.getConnection();
			} catch (MDORuntimeException e1) {
				LOG.error("Unable to get connection from MDODataSource");
				throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
			} catch (SQLException e1) {
				LOG.error("Unable to get connection from MDODataSource");
				throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
			}

			try {
				Timestamp startDate=kpiDuration.getStartDate();
				Timestamp endDate=kpiDuration.getEndDate();
				
				// For CurrentValue the window is the minute ending at the latest timestamp, with
				// no extra second unlike populateKPIDuration, and granularity is forced to NONE.
				// With no data the end falls back to epoch 0. The passed duration is updated in
				// place.
				if(kpiDuration.getDurationName().equalsIgnoreCase("CurrentValue")){
					endDate=queryLastTimeStampForKPI(currentNode,kpiDimension);
					if(endDate==null){
						endDate = new Timestamp(0);
					}
					
					startDate = new Timestamp(endDate.getTime()-60*1000);
					kpiDuration.setStartDate(startDate);
					kpiDuration.setEndDate(endDate);
					kpiGranularity = KPIGranularity.NONE;
				}
				
				
				StringBuffer statementRaw = createQueryForGranularity(currentNode, kpiDimension,kpiGranularity, selectedDims);
				String sQuery = statementRaw.toString();

				populateDimensionValuesToDbQuery(currentNode,kpiDimension,dbQuery);
				
				dbQuery.add("SD",
						DateUtils.formatDateObject(
								startDate, Locale.getDefault(),
								TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ssZZ"),
						DBQueryParameterTypes.TIMESTAMP);
				
				dbQuery.add("ED",
						DateUtils.formatDateObject(
								endDate, Locale.getDefault(),
								TimeZone.getDefault(), "yyyy-MM-dd'T'HH:mm:ssZZ"),
						DBQueryParameterTypes.TIMESTAMP);
				
				DBQueryResult result = dbQuery.executeQuery(connection,
						sQuery,-1, false, true);

				rs = result.getResultset();

				final ResultSetMetaData rsmd = rs.getMetaData();

				final int cols = rsmd.getColumnCount();

				final List<KPIDataColumnObject> colMetaData = new ArrayList<KPIDataColumnObject>();
				final List<KPIDataColumnObject> colMetaDataGranularity = new ArrayList<KPIDataColumnObject>();
				
				// Result columns are split by label: the KPI_YEAR to KPI_HOUR date parts go to a
				// separate list that getGranularityDate rebuilds into a TIMESTAMP, while all
				// others are value and dimension columns. Column indexes are kept 1-based for the
				// result set.
				for (int i = 0; i < cols; i++) {
					String colLabel = rsmd.getColumnLabel(i + 1);
					KPIDataColumnObject colInfo = new KPIDataColumnObject(
							colLabel, rsmd.getColumnType(i + 1),i+1);
					
					if(!isGranularityCol(colLabel)){
						colMetaData.add(colInfo);
					}else{
						colMetaDataGranularity.add(colInfo);
					}

					
				}
				resultData = new KPIDataObjectInfo();
				resultData.setColumnMetaData(colMetaData);

				final List<KPIDataRowObject> kpiDataRowObjList = new ArrayList<KPIDataRowObject>();

				resultData.setKpiData(kpiDataRowObjList);
				
				KPIDataColumnObject colData = null;
				
				while (rs.next()) {
					final List<KPIDataColumnObject> dataColInfoList = new ArrayList<KPIDataColumnObject>();
					
					boolean rowEmpty = true;
					// rowEmpty stays true only when every value column is null. Non-null columns
					// are added to the row one by one, and null ones are dropped.
					for (int i = 0; i < colMetaData.size(); i++) {
						final Object columnValue = DataPrinter.convertData(colMetaData.get(i).getDataType(), rs, colMetaData.get(i).getIndex());
							KPIDataColumnObject columnValueObj = new KPIDataColumnObject(
									colMetaData.get(i).getColName(),
									colMetaData.get(i).getDataType(), columnValue);
	
							// wasNull refers to the last column read from the result set, so it
							// has to follow the convertData call for this same column.
							if(rs.wasNull()){
								continue;
							}else{
								rowEmpty = false;
								dataColInfoList.add(columnValueObj);
							}						
						
					}
					
					// The row's date comes from its date-part columns. Without them, every non-RAW
					// row is stamped with the window start, for example the NONE rows of a
					// CurrentValue query.
					colData = getGranularityDate(kpiGranularity,
							colMetaDataGranularity, rs);
					if(colData==null && kpiGranularity != KPIGranularity.RAW){
						colData = new KPIDataColumnObject("TIMESTAMP",Types.TIMESTAMP, kpiDuration.getStartDate());
					}
					if(colData!=null){
						dataColInfoList.add(colData);
					}
					


					// The date cell alone does not keep a row: a row whose value and dimension
					// columns are all NULL is dropped.
					if(rowEmpty){
						continue;
					}
					final KPIDataRowObject dataInfo = new KPIDataRowObject(dataColInfoList);
					kpiDataRowObjList.add(dataInfo);
				}
				
				// The TIMESTAMP column of the last row is appended to the metadata so callers see
				// a column for the date cells; with no rows it stays null and no column is added.
				if(colData!=null){
					colMetaData.add(colData);
				}
				
			} catch (SQLException e) {
				LOG.error("Invalid SQL Query", e);
				throw new KPIMonitorRuntimeException(e);
			}

		} catch (Exception e) {
			// Any exception thrown in the block is wrapped in a new KPIMonitorRuntimeException;
			// the finally block still closes the connection and result set.
			throw new KPIMonitorRuntimeException(e);
		} finally {

			XMIIDataSource.close(connection, null, rs);

		}
		return resultData;
	}
	
	
	/**
	 * Returns the MAX of the KPI's timestamp column, restricted by the non-empty dimension
	 * filters. It is null when no row comes back or no rows match, because MAX then yields NULL
	 * and getTimestamp returns null for it.
	 */
	private static Timestamp queryLastTimeStampForKPI(RuntimeKPIDefinition currentNode,Map<String, String> kpiDimension)
			throws KPIMonitorRuntimeException, SQLException {
		DBQuery dbQuery = new DBQuery(new InputParams(), false, false);
		dbQuery.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
		Connection connection = null;
		ResultSet rs = null;

		try {
			try {
				connection = MDODataSource.getConnection();
			} catch (MDORuntimeException e1) {
				LOG.error("Unable to get connection from MDODataSource");
				throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
			} catch (SQLException e1) {
				LOG.error("Unable to get connection from MDODataSource");
				throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
			}

				StringBuffer sqlStatement = createQueryForLastTimestampValue(currentNode,kpiDimension);
				populateDimensionValuesToDbQuery(currentNode,kpiDimension,dbQuery);
				
				Timestamp lastTimeStamp = null;
				DBQueryResult result = dbQuery.executeQuery(connection, sqlStatement.toString(), -1, false, true);

				rs = result.getResultset();

				if (rs.next()) {				
					lastTimeStamp = rs.getTimestamp(1);
				}
				
				return lastTimeStamp; 
			
		} catch (SQLException e) {
			// SQL errors pass to the caller unchanged, and the finally block still closes the
			// connection and result set.
			throw e;
		} finally {

			XMIIDataSource.close(connection, null, rs);

		}
	}
	
	
	/**
	 * Case-insensitive match on the five date-part labels. A column produced by
	 * createQueryForGranularity is only folded into the TIMESTAMP when its label is one of these.
	 */
	private static boolean isGranularityCol(String colLabel){
		if(colLabel.equalsIgnoreCase("KPI_YEAR")||
		   colLabel.equalsIgnoreCase("KPI_MONTH")||
		   colLabel.equalsIgnoreCase("KPI_WEEK")||
		   colLabel.equalsIgnoreCase("KPI_DAY")||
		   colLabel.equalsIgnoreCase("KPI_HOUR")){
			return true;
		}
		
		return false;
	}

	/**
	 * Builds the aggregation query: aggregated value, or raw value and timestamp for RAW, then
	 * selected dimensions, granularity parts, filters and window. For aggregation A, value V,
	 * dimension Plant mapped to P, filter Line mapped to L, timestamp T and DAY granularity:
	 * Select A (V) AS "VALUE", P AS "DIM_Plant", KPI_ year, month and day columns From MDO<id>
	 * Where L = [Line] AND T >= [SD] AND T <= [ED] Group By P and the parts, Order By the parts
	 * ASC.
	 */
	private static StringBuffer createQueryForGranularity(
			RuntimeKPIDefinition currKPIDef,Map<String, String> kpiDimension,
			final KPIGranularity kpiGranularity,
			final Set<String> selectedDimensions) {
		StringBuffer dbSelectQuery = new StringBuffer("Select ");
		StringBuffer fromClause = new StringBuffer(" From ");
		StringBuffer whereClause = new StringBuffer(" Where ");
		StringBuffer groupByClause = new StringBuffer(" Group By ");
		StringBuffer orderByClause = new StringBuffer(" Order By ");

		boolean whereClauseAdded = false;
		boolean groupByClauseAdded = false;
		boolean orderByClauseAdded = false;
		String dbFieldName = "";
		String aggLogic = currKPIDef.getAggregation().getName();

		List<String> kpiGranularityList = getGranularityValues(kpiGranularity);
		// The definition must have a Value attribute, whose mapped field is the aggregated column.
		MDOAttribute attr = currKPIDef.getAttribute("Value");
		dbFieldName = attr.getMappedFieldName();
		
		// RAW returns the individual value and timestamp rows without aggregation. Selected
		// dimensions then add no GROUP BY columns.
		if(KPIGranularity.RAW == kpiGranularity){
			attr = currKPIDef.getAttribute("TimeStamp");
			String dbTsFieldName = attr.getMappedFieldName();
			dbSelectQuery.append(dbFieldName).append(" AS \"VALUE\", ");
			dbSelectQuery.append(dbTsFieldName).append(" AS \"TIMESTAMP\"");
		}else{
			dbSelectQuery.append(aggLogic).append(" (").append(dbFieldName)
					.append(") AS \"VALUE\"");
		}
		
		
		
		// Each selected dimension that exists in the definition becomes a "DIM_<name>" column and,
		// unless RAW, a GROUP BY key. Unknown names are skipped silently.
		if (selectedDimensions != null && !selectedDimensions.isEmpty()) {

			for (final String dimension : selectedDimensions) {
				attr = currKPIDef.getAttribute(dimension);
				if (attr != null) {
					dbSelectQuery.append(", ")
							.append(attr.getMappedFieldName()).append(" AS \"DIM_")
							.append(dimension).append("\"");
					if (KPIGranularity.RAW != kpiGranularity) {
						if (groupByClauseAdded) {
							groupByClause.append(", ");
						}
						groupByClause.append(attr.getMappedFieldName());
						groupByClauseAdded = true;
					}
				}
			}

		}

		// Granularity columns follow the dimensions in both the select and the group by, and alone
		// form the order by, coarsest first as returned by getGranularityValues. With no
		// granularity columns no order by is added.
		if (kpiGranularity != null && !kpiGranularityList.isEmpty()) {

			for (final String granularityStr : kpiGranularityList) {

				dbSelectQuery.append(", ").append("KPI_").append(granularityStr);

				if (groupByClauseAdded) {
					groupByClause.append(", ");
				}
				if (orderByClauseAdded) {
					orderByClause.append(", ");
				}

				groupByClause.append("KPI_").append(granularityStr);
				orderByClause.append("KPI_").append(granularityStr);
				groupByClauseAdded = true;
				orderByClauseAdded = true;

			}

		}

		orderByClause.append(" ASC");

		// The table name here is MDO plus the definition's file id, while the other query builders
		// use getDatabaseTableName.
		String tableName = "MDO" + currKPIDef.getFileId();
		fromClause.append(tableName);

		StringBuffer filter = createWhereClauseDimensionFilter(currKPIDef,kpiDimension);
		if (filter != null) {
			// whereClauseAdded is still false at this point, so the filter is never preceded by
			// AND; the flag matters for the timestamp condition below.
			if (whereClauseAdded) {
				whereClause.append(" AND ");
			}
			whereClause.append(filter);
			whereClauseAdded = true;
		}
		
		boolean isTimpeStampPresent = false;
		attr = currKPIDef.getAttribute("TimeStamp");
		if (attr != null) {
			isTimpeStampPresent = true;
			dbFieldName = attr.getMappedFieldName();
		} 
		
		if (whereClauseAdded && isTimpeStampPresent) {
			whereClause.append(" AND ");
		}

		// The window bounds are inclusive at both ends; without a TimeStamp attribute the query
		// has no time restriction.
		if (isTimpeStampPresent) {
			whereClause.append(dbFieldName).append(" >= [SD] ").append(" AND ")
					.append(dbFieldName).append(" <= [ED]");
			whereClauseAdded = true;
		}
		
		

		dbSelectQuery.append(fromClause);
		if (whereClauseAdded) {
			dbSelectQuery.append(whereClause);
		}
		if (groupByClauseAdded) {
			dbSelectQuery.append(groupByClause);
		}
		if (orderByClauseAdded) {
			dbSelectQuery.append(orderByClause);
		}

		return dbSelectQuery;
	}

	private static StringBuffer createWhereClauseDimensionFilter(RuntimeKPIDefinition currKPIDef,Map<String, String> kpiDimension) {
		// Joins one "field = [name]" condition per dimension with a non-empty value, in the map's
		// iteration order: {Plant=P1, Line=""} with Plant mapped to P gives "P = [Plant]". The
		// placeholder and the parameter bound by populateDimensionValuesToDbQuery both use the
		// untrimmed key, so they match. Returns null when no condition was added, so callers omit
		// the Where.
		StringBuffer whereClause = new StringBuffer();
		boolean whereClauseAdded = false;
		

		for (Map.Entry<String, String> entry : kpiDimension
				.entrySet()) {
			MDOAttribute attr = currKPIDef.getAttribute(entry.getKey().toString().trim());
			if (!(StringUtil.isNullOrEmpty(entry.getValue()))) {
				if (whereClauseAdded) {
					whereClause.append(" AND ");
				}
				String dbFieldName = attr.getMappedFieldName();
				whereClause.append(dbFieldName + " = [" + entry.getKey() + "]");
				whereClauseAdded = true;
			}
		}
		
		if (!whereClauseAdded) {
			return null;
		}else{
			return whereClause;
		}
	}

	private static StringBuffer createQueryForLastTimestampValue(
			RuntimeKPIDefinition currKPIDef,Map<String, String> kpiDimension) {
		// Builds Select MAX(<timestamp field>) From <table> with the optional dimension filter.
		// The TimeStamp attribute is required here, and no time window is applied.
		StringBuffer dbSelectQuery = new StringBuffer("Select ");
		StringBuffer fromClause = new StringBuffer(" From ");
		StringBuffer whereClause = new StringBuffer(" Where ");

		boolean whereClauseAdded = false;

		String dbFieldName = "";
		MDOAttribute attr = currKPIDef.getAttribute("TimeStamp");
		dbFieldName = attr.getMappedFieldName();

		dbSelectQuery.append("MAX").append(Constants.SQL_BRACKETS_OPEN).append(dbFieldName).append(Constants.SQL_BRACKETS_CLOSE);
		
		/*
		 * using db table name of the selected KPI
		 */
		
		String tableName = currKPIDef.getDatabaseTableName();
		fromClause.append(tableName);

		StringBuffer filter = createWhereClauseDimensionFilter(currKPIDef,kpiDimension);
		if (filter != null) {
			if (whereClauseAdded) {
				whereClause.append(" AND ");
			}
			whereClause.append(filter);
			whereClauseAdded = true;
		}

		dbSelectQuery.append(fromClause);
		if (whereClauseAdded) {
			dbSelectQuery.append(whereClause);
		}

		return dbSelectQuery;
	}

	private static List<String> getGranularityValues(
			KPIGranularity granularity) {
		// Examples after the reverse: HOUR gives YEAR, MONTH, DAY, HOUR; DAY gives YEAR, MONTH,
		// DAY; MONTH gives YEAR, MONTH; WEEK gives YEAR, WEEK; YEAR gives YEAR. The WEEK guard
		// keeps week out of the HOUR, DAY and MONTH lists. Any other granularity, such as RAW or
		// NONE, gives an empty list.
		final List<String> granularityList = new ArrayList<String>();
		// cases fall through so that all coarser units are included as well
		switch (granularity) {
		case HOUR:
			granularityList.add(KPIGranularity.HOUR.getName());
		case DAY:
			granularityList.add(KPIGranularity.DAY.getName());
		case MONTH:
			granularityList.add(KPIGranularity.MONTH.getName());
		case WEEK:
			if (granularity == KPIGranularity.WEEK) {
				granularityList.add(KPIGranularity.WEEK.getName());
			}
		case YEAR:
			granularityList.add(KPIGranularity.YEAR.getName());
			break;

		default:
			break;
		}
		
		Collections.reverse(granularityList);
		return granularityList;
	}
	
	private static KPIDataColumnObject getGranularityDate(KPIGranularity kpiGranularity,final List<KPIDataColumnObject> colMetaDataGranularity, ResultSet rs) throws SQLException {
		
		// Rebuilds a point in time from the row's date-part columns. The calendar starts at the
		// current time with its date and time-of-day fields cleared, so any part the row lacks
		// takes the calendar's default. Only Integer values are applied.
		if(colMetaDataGranularity==null || colMetaDataGranularity.isEmpty()){
			return null;
		}
		
		boolean dateFound = false; 
		boolean dateSet=false;
		
		KPIDataColumnObject dateColumn = null;
		
		Calendar cal = new GregorianCalendar();
		cal.clear(Calendar.YEAR);
		cal.clear(Calendar.MONTH); // Note: zero based!
		cal.clear(Calendar.WEEK_OF_YEAR);
		cal.clear(Calendar.DAY_OF_MONTH);
		cal.clear(Calendar.HOUR);
		cal.clear(Calendar.HOUR_OF_DAY);
		cal.clear(Calendar.AM_PM);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		
		
		for(KPIDataColumnObject column : colMetaDataGranularity){
			 Object data = DataPrinter.convertData(column.getDataType(), rs, column.getIndex());
			 if(!(data instanceof Integer)){
				 continue;
			 }
			 
			 Integer dataAsInt = (Integer)data;
			 
			 if(column.getColName().equalsIgnoreCase("KPI_YEAR")){
				 cal.set(Calendar.YEAR,dataAsInt);
				 dateFound=true;
			 }else if(column.getColName().equalsIgnoreCase("KPI_MONTH")){
				 // Month numbers from the query are one-based: a KPI_MONTH of 3 is stored as
				 // Calendar.MONTH 2, which is March.
				 cal.set(Calendar.MONTH,dataAsInt - 1);
				 dateFound=true;
			 }else if(column.getColName().equalsIgnoreCase("KPI_WEEK")){
				 // Week of year is applied only for WEEK granularity and only while no day of
				 // month has been applied; for other granularities a week column is ignored.
				 if(dateSet == false && kpiGranularity == KPIGranularity.WEEK){
					 cal.set(Calendar.WEEK_OF_YEAR,dataAsInt);
					 dateFound=true;
				 }
			 }else if(column.getColName().equalsIgnoreCase("KPI_DAY")){
				 cal.set(Calendar.DAY_OF_MONTH,dataAsInt);
				 dateSet=true;
				 dateFound=true;
			 }else if(column.getColName().equalsIgnoreCase("KPI_HOUR")){
				 // Calendar.HOUR_OF_DAY is the 24-hour field, so the hour value is applied as is.
				 cal.set(Calendar.HOUR_OF_DAY,dataAsInt);
				 dateFound=true;
			 }
			
		}
		
		// Returns null when no date part was found, which leaves the window-start fallback to the
		// caller.
		if(dateFound){
			dateColumn = new KPIDataColumnObject("TIMESTAMP",Types.TIMESTAMP, new Timestamp(cal.getTimeInMillis()));	
		}else{
			dateColumn = null;			
		}

		return dateColumn;
	}
	
	private static StringBuffer createSearchQuery(KPIMonitorObject KPINode,RuntimeKPIDefinition currKPIDef,KPIDuration kpiDuration) {
		// Builds the query queryKPIValue runs. For CurrentValue it selects the raw value and
		// timestamp ordered newest first; for RANGE it selects MAX minus MIN of the value, so
		// values 5, 9 and 2 give 9 - 2 = 7. Otherwise it selects <aggregation>(value). Filters and
		// the [SD]/[ED] window follow as in createQueryForGranularity.
		StringBuffer dbQuery = new StringBuffer("Select ");
		StringBuffer fromClause = new StringBuffer(" From ");
		StringBuffer whereClause = new StringBuffer(" Where ");

		String timestampField = "";
		boolean isTimeStampPresent=false;
		MDOAttribute attr1 = currKPIDef.getAttribute("TimeStamp");

		if (attr1 != null) {
			isTimeStampPresent=true;	
			timestampField = attr1.getMappedFieldName();
		}

		String aggLogic = currKPIDef.getAggregation().getName();
		String dbFieldName = "";

		// Scans for the attribute named exactly Value and uses the first match.
		for (MDOAttribute attr : currKPIDef.getAttributes()) {
			if (attr.getName().equals("Value")) {
				dbFieldName = attr.getMappedFieldName();
				break;
			}
		}

		boolean orderByAdded = false;
		
		if(kpiDuration.getDurationName().equalsIgnoreCase("CurrentValue")){
			orderByAdded = true;
			dbQuery.append(dbFieldName+","+timestampField);
		}else if(aggLogic.equalsIgnoreCase(KPIAggregation.RANGE.name())){
			dbQuery.append("(MAX(").append(dbFieldName).append(")").append(" - MIN(").append(dbFieldName).append("))");
		}else{
			dbQuery.append(aggLogic + "(" + dbFieldName + ")");
		}

	
		
		/*
		 * using db table name of the selected KPI
		 */
		String tableName = currKPIDef.getDatabaseTableName();
		fromClause.append(tableName);

		boolean whereClauseAdded = false;
		
		Map<String, String> runtimeDimMap = KPINode.getDimensionsMap();
		
		StringBuffer filter = createWhereClauseDimensionFilter(currKPIDef,runtimeDimMap);
		if (filter != null) {
			if (whereClauseAdded) {
				whereClause.append(" AND ");
			}
			whereClause.append(filter);
			whereClauseAdded = true;
		}
		
		if (whereClauseAdded && isTimeStampPresent) {
			whereClause.append(" AND ");
		}
		
		StringBuffer orderBy = new StringBuffer(" ORDER BY ");
		if (isTimeStampPresent) {
			whereClause.append(timestampField).append(" >= [SD] ")
					.append(" AND ").append(timestampField)
					.append(" <= [ED]");
			whereClauseAdded = true;
			orderBy.append(timestampField + " DESC ");
		}
		dbQuery.append(fromClause);
		if (whereClauseAdded) {
			dbQuery.append(whereClause);
		}
		// The order by is added only for CurrentValue and only when a TimeStamp attribute exists;
		// aggregate queries return a single row.
		if ( orderByAdded && isTimeStampPresent) {
			dbQuery.append(orderBy);
		}
		return dbQuery;

	}

	private static StringBuffer validateSearchTemplateDimensions(KPIMonitorObject currObj, RuntimeKPIDefinition kpiDef) {

		// Names are compared exactly and case-sensitively, and every definition attribute other
		// than TimeStamp and Value counts as a dimension. With node dimensions {Plant, Line} and a
		// definition holding only Plant, the result is "Line " once the trailing comma is removed.
		List<String> runtimeDimensionNames = new ArrayList<String>(currObj.getDimensionsMap()// Getting Dimension Names From The Dimension Map From Runtime Object
				.keySet());
		List<String> attributeNames = new ArrayList<String>();
		StringBuffer invalidDimen = new StringBuffer();

		for (MDOAttribute currAttr : kpiDef.getAttributes()) { // Getting Dimension Names From The Current KPI Definition
			if (!currAttr.getName().equals("TimeStamp")
					&& !currAttr.getName().equals("Value")) {
				attributeNames.add(currAttr.getName());
			}

		}

		// For Every Runtime Dimension Name Checks Whether That Exists In The Current Definition
		for (String currRuntimeDimension : runtimeDimensionNames) {
			if (!attributeNames.contains(currRuntimeDimension)) {
				invalidDimen.append(currRuntimeDimension).append(", ");
			}
		}

		if (invalidDimen.length() > 0) {
			// removes the trailing separator comma
			invalidDimen.deleteCharAt(invalidDimen.lastIndexOf(","));
		}

		return invalidDimen;
	}

	public static ArrayList<KPISearchTemplate> getSearchTemplatesForUser(String username, boolean populateKPIs)
			throws KPIMonitorRuntimeException {
		return KPIMonitorDAO.getSearchTemplatesForUser(username, populateKPIs);
	}

	/**
	 * Get details of the KPIs from the particular search template
	 * 
	 * @param templateId
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static KPISearchTemplate getSearchTemplatesDetails(long templateId) throws KPIMonitorRuntimeException {
		return KPIMonitorDAO.getSearchTemplatesDetails(templateId);
	}

	public HashMap<String, KPIMonitorObject> getCachedKPIMap() {
		return cachedKPIMap;
	}

	/**
	 * Replaces the whole cache map; getKPIDetails and runSearchTemplate then use only the new map.
	 */
	public void setCachedKPIMap(HashMap<String, KPIMonitorObject> cachedKPIMap) {
		this.cachedKPIMap = cachedKPIMap;
	}

	public static Map<String, String> getDimensionsMapFromDefinition(String kpiFullPath)
			throws KPIMonitorRuntimeException {

		// Maps each dimension, meaning every attribute except TimeStamp and Value, to its default
		// value as text. Numerical types go through longValue, booleans through booleanValue,
		// strings with null made "", and calendars through Timestamp.toString (yyyy-mm-dd
		// hh:mm:ss.fffffffff). Other types, and values that fail conversion, leave the attribute
		// out, with conversion failures logged.
		Map<String, String> dimensionMap = new HashMap<String,String>();
		List<MDOAttribute> attrList= getKPIDefinition(kpiFullPath).getAttributes();
		for (int j = 0; j < attrList.size(); j++) {
			if (!"TimeStamp".equals(attrList.get(j).getName().trim()) && !"Value".equals(attrList.get(j).getName().trim())) {
				try {
					if (attrList.get(j).getType().isNumerical()) {
						dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().longValue().toString());
					} else if (attrList.get(j).getType().equals(VariantDataTypes.BOOLEAN)) {
						dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().booleanValue().toString());
					} else if (attrList.get(j).getType().equals(VariantDataTypes.STRING)) {
						if(null==attrList.get(j).getDefaultValue().stringValue()){
							dimensionMap.put(attrList.get(j).getName(), "");
						}else{
							dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().stringValue().toString());
						}
						
					} else if (attrList.get(j).getType().equals(VariantDataTypes.CALENDAR)) {
						VariantData var = new VariantData(attrList.get(j).getDefaultValue().calendarValue());
						Calendar calendar = var.calendarValue();
						Timestamp ts = new Timestamp(calendar.getTimeInMillis());
						dimensionMap.put(attrList.get(j).getName(), ts.toString());
					} else if (VariantDataTypes.NULL.equals(attrList.get(j).getDefaultValue())) {

					}
				} catch (DataConversionException dce) {
					LOG.error("Default value " + attrList.get(j).getDefaultValue() + " cannot be converted to given data type, "
							+ attrList.get(j).getType(), dce);
				}
			}
		}

		return dimensionMap;
	}
	public static Map<String, String> getDimensionsLinkedHashMapFromDefinition(String kpiFullPath)
			throws KPIMonitorRuntimeException {

		// Same conversion as getDimensionsMapFromDefinition, but only for key attributes; the
		// result is a HashMap, so it carries no ordering.
		Map<String, String> dimensionMap = new HashMap<String,String>();
		List<MDOAttribute> attrList= getKPIDefinition(kpiFullPath).getAttributes();
		for (int j = 0; j < attrList.size(); j++) {
			if (!"TimeStamp".equals(attrList.get(j).getName().trim()) && !"Value".equals(attrList.get(j).getName().trim()) && attrList.get(j).isKey()) {
				try {
					if (attrList.get(j).getType().isNumerical()) {
						dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().longValue().toString());
					} else if (attrList.get(j).getType().equals(VariantDataTypes.BOOLEAN)) {
						dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().booleanValue().toString());
					} else if (attrList.get(j).getType().equals(VariantDataTypes.STRING)) {
						if(null==attrList.get(j).getDefaultValue().stringValue()){
							dimensionMap.put(attrList.get(j).getName(), "");
						}else{
							dimensionMap.put(attrList.get(j).getName(), attrList.get(j).getDefaultValue().stringValue().toString());
						}
						
					} else if (attrList.get(j).getType().equals(VariantDataTypes.CALENDAR)) {
						VariantData var = new VariantData(attrList.get(j).getDefaultValue().calendarValue());
						Calendar calendar = var.calendarValue();
						Timestamp ts = new Timestamp(calendar.getTimeInMillis());
						dimensionMap.put(attrList.get(j).getName(), ts.toString());
					} else if (VariantDataTypes.NULL.equals(attrList.get(j).getDefaultValue())) {

					}
				} catch (DataConversionException dce) {
					LOG.error("Default value " + attrList.get(j).getDefaultValue() + " cannot be converted to given data type, "
							+ attrList.get(j).getType(), dce);
				}
			}
		}

		return dimensionMap;
	}
	/**
	 * 
	 * Deletes the given search template
	 * 
	 * @param templateID
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static boolean deleteSearchTemplate(long templateID) throws KPIMonitorRuntimeException {
		try {
			// Returns the DAO's result, with SQL failures wrapped in KPIMonitorRuntimeException.
			return KPIMonitorDAO.deleteSearchTemplate(templateID);
		} catch (SQLException e) {
			throw new KPIMonitorRuntimeException(e);
		}

	}

	public static ArrayList<KPIMonitorSearchObject> getAssociatedKPIs(long templateID, long parentID,
			String kpiHierarchyPath) throws KPIMonitorRuntimeException {
		return KPIMonitorDAO.getAssociatedKPIs(templateID, parentID, kpiHierarchyPath);
	}

	public static Map<String, String> getDimensionsForKPI(long templateID, String kpiHierarchyPath)
			throws KPIMonitorRuntimeException {
		return KPIMonitorDAO.getDimensionsForKPI(templateID, kpiHierarchyPath);
	}

	/**
	 * Inserts the search template into the database
	 * 
	 * @param template
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static boolean createNewSearchTemplate(KPISearchTemplate template) throws KPIMonitorRuntimeException {
		boolean inserted = false;
		long id;

		try {
			// The DAO returns the new template id, or -1 when nothing was inserted, which maps to
			// false.
			id = KPIMonitorDAO.insertSearchTemplate(template);
		} catch (SQLException e) {
			throw new KPIMonitorRuntimeException(e);
		}
		if (id == -1)
			inserted = false;
		else
			inserted = true;

		return inserted;
	}

	/**
	 * Update existing search template
	 * 
	 * @param template
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static boolean updateSearchTemplate(KPISearchTemplate template) throws KPIMonitorRuntimeException {
		boolean updated = false;

		// Applies the change sets, which the map must hold under Delete, New and Edit, in one
		// transaction. The template row is updated first, then deleted KPIs are removed by
		// hierarchy path, new KPIs are inserted, and edited KPIs have their dimensions deleted and
		// re-inserted.
		HashMap<String, ArrayList<KPIMonitorSearchObject>> updatedObjectMap = template.getUpdatedKPIObjects();
		long templateId = template.getTemplateID();

		JTAHandler trans = new JTAHandler();

		try {
			trans.begin(); // Start transaction because we are making multiple
							// calls

			// update main template
			KPIMonitorDAO.updateSearchTemplate(template);

			// delete kpis
			ArrayList<KPIMonitorSearchObject> kpiList = updatedObjectMap.get("Delete");
			for (KPIMonitorSearchObject kpi : kpiList) {
				KPIMonitorDAO.deleteKPIs(templateId, kpi.getKpiHierarchy());
			}

			// insert new kpis
			KPIMonitorDAO.insertKPIHierarchy(templateId, updatedObjectMap.get("New"));

			// update kpis
			ArrayList<KPIMonitorSearchObject> list = updatedObjectMap.get("Edit");
			for (KPIMonitorSearchObject kpi : list) {
				KPIMonitorDAO.deleteDimensions(templateId, kpi.getKpiHierarchy());
				KPIMonitorDAO.insertKPIDimensions(templateId, kpi.getCurrentKPIFileId(), kpi.getKpiHierarchy(),
						kpi.getDimensionsMap());
			}

			updated = true;
			// The flag is set before commit. A commit failure arrives as an SQLException in the
			// rollback branch, which throws instead of returning.
			trans.commit();

		} catch (ServiceLocatorException e) {
			throw new KPIMonitorRuntimeException(e);
		} catch (SQLException e) {
			try {
				trans.rollback();
			} catch (SQLException e1) {
				// If the rollback itself fails, the original SQL error is still the reported
				// cause.
				throw new KPIMonitorRuntimeException(e);
			}
			updated = false;
			throw new KPIMonitorRuntimeException(e);
		}
		return updated;
	}
	
	/**
	 * Checks the Query Template is of which type
	 * @param templatepath 
	 * @param username 
	 * @return
	 */
	public static String getDisplayTemplateType(String templatepath,String username){
		
		// Resolves the owning user, then loads the template at the path and returns its type name.
		// A user that cannot be resolved is logged at debug level and the lookup goes on with a
		// null user; an empty path or a missing template returns null.
		User templateUser=null;
		String templateType=null;
		try {
			templateUser=UMEManager.getInstance().getUser(username);
		} catch (Exception e) {
			LOG.debug("There is no user assigned to Template" ,e);
		}
		if(!StringUtil.isNullOrEmpty(templatepath)){
		  Template queryTemplate=TemplateManager.getTestingTemplate(templatepath, templateUser);
		  if(null !=queryTemplate){
		    templateType = queryTemplate.getType().getName();
		  }
		}
		return templateType;
	}
	/**
	 * Clears the cache based on the kpiName if already exists
	 * @param kpiName
	 */
	public synchronized void clearCache(String kpiName) {
		// Removes one entry so the next getKPIDetails or runSearchTemplate call for that name
		// reloads the definition; a null or empty name removes nothing.
		if (!StringUtil.isNullOrEmpty(kpiName)) {
			LOG.debug("Removing " + kpiName + " from the KPI Cache");
			cachedKPIMap.remove(kpiName);
		}
		LOG.debug("Finnished cleaning cache.");
	}
	
	/**
	 * Exports the KPI Monitor Search Templates and returns an XML
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static Document exportKpiMonitorSearchTemplates(boolean isConfigExport, String username) throws KPIMonitorRuntimeException {
		// Builds a KPIMonitor root element carrying the XML version, then User elements. A
		// configuration export without a user name writes one for every user that owns templates;
		// otherwise it writes only the named user. importKpiMonitorSearchTemplates reads this same
		// layout back.
		Document doc = null;
        
        try {
            doc = XMLUtil.createDocument();
            Element rootElement = doc.createElement("KPIMonitor");
            rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
            doc.appendChild(rootElement);
            
            if(isConfigExport && username==null){	//configuration export without a user: export all users
            	List<String> listOfUsers = getAllUsersWithSearchTemplates();
            	if(listOfUsers != null){
            		for(String currentUser : listOfUsers){
            			createUserXMLElement(currentUser, doc, rootElement);
            		}
            	}
            }else{			//exporting for the given user
            	createUserXMLElement(username, doc, rootElement);
            }
        
        } catch (KPIMonitorRuntimeException e) {
        	LOG.error("SQLException : while exporiting KPI Monitor Search Templates", e);
            throw e;
        } catch(ParserConfigurationException e){
        	LOG.error("ParserConfigurationException : while creating the KPI Monitor Search Templates XML", e);
        	throw new KPIMonitorRuntimeException(e);
        }
        return doc;
	}
		
	
	
	/**
	 * To create XML Element Structure for the specified user
	 * @param username
	 * @param doc
	 * @param rootElement
	 * @throws KPIMonitorRuntimeException 
	 */
	private  static void  createUserXMLElement(String username, Document doc, Element rootElement)
			throws KPIMonitorRuntimeException {
		
		// Writes User, then KPISearchTemplate, then KPI elements. StartDate and EndDate are
		// written only for Custom durations, as Timestamp.toString text that the import parses
		// back with Timestamp.valueOf. A null template list writes no User element.
		List<KPISearchTemplate> listOfSrchTemplates = KPIMonitorDAO.getSearchTemplatesForUser(username, true);
		if(listOfSrchTemplates != null)
		{
			Element userElement = doc.createElement("User");
			userElement.setAttribute("Name", username);
			
			for(Iterator<KPISearchTemplate> itr = listOfSrchTemplates.iterator(); itr.hasNext() ;)
			{
				KPISearchTemplate srchTemp = itr.next();
				Element srchTemplateElement = doc.createElement("KPISearchTemplate");
				srchTemplateElement.setAttribute("Name", srchTemp.getName());
				srchTemplateElement.setAttribute("Description", srchTemp.getDescription());
				srchTemplateElement.setAttribute("Duration", srchTemp.getDuration());
				
				if(srchTemp.getDuration().equals("Custom")){
					if(srchTemp.getStartDate() != null){
						srchTemplateElement.setAttribute("StartDate", srchTemp.getStartDate().toString());
					}
					if(srchTemp.getEndDate() != null){
						srchTemplateElement.setAttribute("EndDate", srchTemp.getEndDate().toString());
					}
				}
								
				for(KPIMonitorSearchObject kpi : srchTemp.getKpiList())
				{
					createXMLTreeStructure(doc, kpi, srchTemplateElement);
				}
				userElement.appendChild(srchTemplateElement);
			}
			rootElement.appendChild(userElement);
		}
	}

	/**
	 * Creates a tree structure in XML format for the given KPI and also including all of its child KPIs
	 * @param doc
	 * @param kpi
	 * @param parentElement
	 */
	private static void  createXMLTreeStructure(Document doc,KPIMonitorSearchObject kpi,  Element parentElement) {
	
		// Writes one KPI element with name, mode and hierarchy attributes, one Dimension child per
		// map entry, then the child KPIs nested depth first, so the XML mirrors the search object
		// tree.
		Element kpiElement = doc.createElement("KPI");
		kpiElement.setAttribute("Name", kpi.getKpiName());
		kpiElement.setAttribute("Mode", Integer.toString(kpi.getMode()));
		kpiElement.setAttribute("Hierarchy", kpi.getKpiHierarchy());
		
		for(Map.Entry<String, String> entry : kpi.getDimensionsMap().entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			Element dimensionElement = doc.createElement("Dimension");
			dimensionElement.setAttribute("Name", key);
			dimensionElement.setAttribute("Value", value);
			kpiElement.appendChild(dimensionElement);
		}
		
		for(KPIMonitorSearchObject childkpi : kpi.getChildKPIObjectList())
		{
			createXMLTreeStructure(doc, childkpi, kpiElement);
		}
		
		parentElement.appendChild(kpiElement);		
	}
	
	/**
	 * Retrieves an XML tree structure and converts it into KPIMonitorSearch object format
	 * @param kpiNode
	 * @param parentSrchObj
	 * @return
	 */
	private static KPIMonitorSearchObject retrieveXMLTreeStructure(Node kpiNode,  KPIMonitorSearchObject parentSrchObj) {
		
		// Inverse of createXMLTreeStructure. A KPI element becomes a new search object whose file
		// id is resolved from the file store, or -1 when the file is missing, and each child node
		// is processed with it as the parent. A Dimension element adds its Name and Value to the
		// parent's map; any other node returns the parent unchanged.
		if(kpiNode.getNodeName().trim().equals("KPI")) {
			
			Map kpiMap = XMLUtil.AttributesToProperties(kpiNode.getAttributes());
			
			parentSrchObj = new KPIMonitorSearchObject();
			String kpiFullPath = (String)kpiMap.get("Name");
			int mode = Integer.parseInt((String)kpiMap.get("Mode"));

			long currentKPIFileId = -1;
			DBFile file = null;
			// A missing file is also recorded in the shared missing-KPI list, which makes
			// importKpiMonitorSearchTemplates reject the whole document.
			file = validateCurrentKPIExists(kpiFullPath, mode);
			if(file != null){
				currentKPIFileId = file.getFileId();
			}
			
			parentSrchObj.setKpiName(kpiFullPath);
			parentSrchObj.setMode(mode);
			parentSrchObj.setCurrentKPIFileId(currentKPIFileId);
			parentSrchObj.setParentKPIFileId(-1);
			parentSrchObj.setKpiHierarchy((String) kpiMap.get("Hierarchy"));

			if(kpiNode.hasChildNodes()) {
				KPIMonitorSearchObject parentObj = new KPIMonitorSearchObject();
				for(int j = 0; j < kpiNode.getChildNodes().getLength(); j++) {
					parentObj = retrieveXMLTreeStructure(kpiNode.getChildNodes().item(j), parentSrchObj);
					parentObj.setParentKPIFileId(parentSrchObj.getCurrentKPIFileId());
					// Dimension and other non-KPI children come back as the parent itself, and
					// equals keeps the parent from being added as its own child, so only nested
					// KPI objects are added.
					if(!parentSrchObj.equals(parentObj)){
						parentSrchObj.getChildKPIObjectList().add(parentObj);
					}					
				}				
			}						
		}else if(kpiNode.getNodeName().trim().equals("Dimension")){
			setDimensionsMap(kpiNode, parentSrchObj);
		}
		return parentSrchObj;
	}

	/**
	 * Validates the KPI File 
	 * @param kpiFullPath
	 * @return 
	 */
	private static DBFile validateCurrentKPIExists(String kpiFullPath, int mode) {
		// Same suffix rule as the node variant, but instead of writing messages it records the
		// suffixed file name in nonExistingKPIsList. It returns null when the file cannot be read
		// or is missing.
		DBFile file = null;
		boolean isKPIExists = true;
		try {
			if(mode==KPIConstants.BASE_KPI_MODE){
				kpiFullPath = kpiFullPath + ".kpib";
			}else{
				kpiFullPath = kpiFullPath + ".kpic";
			}
			file = FileManager.selectFile(kpiFullPath);
		} catch (SQLException sqlEx) {
			LOG.error("The file could not be read", sqlEx);
			isKPIExists = false;
		} catch (ServiceLocatorException e) {
			LOG.error("Error while trying to get the file " + kpiFullPath, e);
			isKPIExists = false;
		}

		if (null == file) {
			LOG.error("The file was not found ");
			isKPIExists = false;
		}
		
		if(!isKPIExists){
			nonExistingKPIsList.add(kpiFullPath);
		}
		
		return file;
	}

	/**
	 * Sets the dimension map from the given Dimension Node
	 * @param currKPINode
	 * @param srchObj
	 */
	private static void setDimensionsMap(Node currKPINode, KPIMonitorSearchObject srchObj) {
		// Copies one Dimension element's Name and Value attributes into the search object's map; a
		// repeated name keeps the last value.
		Map dimensionMap = XMLUtil.AttributesToProperties(currKPINode.getAttributes());
		srchObj.getDimensionsMap().put((String)dimensionMap.get("Name"), (String)dimensionMap.get("Value"));
	}

	/**
	 * Imports a KPI Monitor Search Template into the system for the current user 
	 * @param document
	 * @throws KPIMonitorRuntimeException 
	 */
	public static void importKpiMonitorSearchTemplates(Document document) throws KPIMonitorRuntimeException {
		// The logged-in user supplies the locale of the error message; extractSrchTemplatesFromXML
		// also assigns every template to this same user.
		IUser loggedInUser = UMFactory.getLogonAuthenticator().getLoggedInUser();
		JTAHandler trans = new JTAHandler();
		
		try{
			// The list is reset before parsing, because retrieveXMLTreeStructure fills it. Any
			// entry aborts the import before the transaction begins and before any template is
			// written.
			nonExistingKPIsList = new ArrayList<>();
			List<KPISearchTemplate> list = extractSrchTemplatesFromXML(document);
			
			if(nonExistingKPIsList.size() > 0){
				LOG.error("Error while importing KPI Monitor Search Templates; following KPIs do not exist: " + nonExistingKPIsList);
				throw new KPIMonitorRuntimeException(new Localizer(loggedInUser.getLocale()).getMessage("CHECK_LOG_FOR_DETAILS"));
			}else{
				Iterator<KPISearchTemplate> itr = list.iterator();
				trans.begin();
				while(itr.hasNext())
				{
					KPISearchTemplate template = itr.next();
					Timestamp now = new Timestamp(new Date().getTime());
					//Check whether the template with same name and same owner exists !
					if(isSearchTemplateExists(template))
					{
						// An existing template with the same name and owner is replaced: its id is
						// looked up, it is deleted, and the imported one is then inserted below as
						// new.
						template.setTemplateID(KPIMonitorDAO.getSearchTemplateId(template.getName(), template.getUser()));
						boolean deletedSuccesfully = false;
						deletedSuccesfully = deleteSearchTemplate(template.getTemplateID());
						if(!deletedSuccesfully)
						{
							throw new KPIMonitorRuntimeException("Error while updating existing template " +template.getName() +"during import");
						}
					}
				
					template.setModifiedOn(now);
					separateAllKPIs(template);		//Separate all the KPIs from the tree hierarchy into linear list
					
					boolean insertedSuccessfully = false;
					// The flattened list from separateAllKPIs is what gets inserted for the
					// template.
					insertedSuccessfully =  createNewSearchTemplate(template);
					if(!insertedSuccessfully)
					{
						throw new KPIMonitorRuntimeException("Error while importing KPI Monitor Search Templates");
					}
				}
				// All deletes and inserts of the document are committed together. A failed delete
				// or insert throws before this point, and the catch blocks roll back every
				// template of the document.
				trans.commit();	
			}
		}catch (SQLException e) {
			rollbackImport(trans);
			LOG.error("SQLException : while importing KPI Monitor Search Templates", e);
            throw new KPIMonitorRuntimeException(e);
		}catch (ServiceLocatorException e) {
			throw new KPIMonitorRuntimeException(e);			
		} catch (KPIMonitorRuntimeException e) {
			rollbackImport(trans);
			LOG.error("Exception : while importing KPI Monitor Search Templates", e);
			throw e;
		}
	}
	
	
	/**
	 * Rolls back the import transaction, logging a failure of the rollback itself
	 * @param trans
	 */
	private static void rollbackImport(JTAHandler trans) {
		try {
			trans.rollback();
		} catch (SQLException e) {
			LOG.error("Rollback failed while importing KPI Monitor Search Templates", e);
		}
	}

	/**
	 * Get all KPIs in a single linear list from the tree structure
	 * @param template
	 */
	private static void separateAllKPIs(KPISearchTemplate template) {
	
		// Flattens each top-level tree with recursiveMethod and replaces the template's list: a
		// root A with child B, which has child C, becomes [C, B, A]. The child lists stay on the
		// objects themselves.
		List<KPIMonitorSearchObject> kpiList = new ArrayList<KPIMonitorSearchObject>();
		for(KPIMonitorSearchObject currObj : template.getKpiList())	{
			recursiveMethod(currObj, kpiList);		
		}	
		template.getKpiList().clear();
		template.setKpiList((ArrayList<KPIMonitorSearchObject>) kpiList);
	}
	/**
	 * Adds the given KPI and all of its descendants to the list, children before their parent
	 * @param currObj
	 * @param kpiList
	 * @return
	 */
	private static List<KPIMonitorSearchObject> recursiveMethod(KPIMonitorSearchObject currObj, List<KPIMonitorSearchObject> kpiList){
		
		if((currObj.getChildKPIObjectList() != null & currObj.getChildKPIObjectList().size() > 0) ){
	
			for(int i=0;i< currObj.getChildKPIObjectList().size(); i++){
				recursiveMethod(currObj.getChildKPIObjectList().get(i), kpiList);
			}
		}
		// Post-order walk: the node is added after all its descendants, and the same list object
		// is filled and returned at every level.
		kpiList.add(currObj);
		return kpiList;	
	}
	

	public static List<KPISearchTemplate> extractSrchTemplatesFromXML(Document document) throws KPIMonitorRuntimeException {
		// Reads every KPIMonitor/User element, treats each child of a User as a KPISearchTemplate
		// and each child of a template as a KPI tree. Every template is assigned to the logged-in
		// user's unique name, so an import lands in the importing user's templates.
		List<KPISearchTemplate> searchTemplates = new ArrayList<KPISearchTemplate>();
		
		XPathEvaluator eval = new XPathEvaluator(document);
		NodeList userNodesList = null;
		try {
			userNodesList = eval.selectList("//KPIMonitor/User");
		} catch (TransformerException e) {
			throw new KPIMonitorRuntimeException(e);			
		}
		if(userNodesList!=null){
			for(int index = 0; index<userNodesList.getLength(); index++){
				KPISearchTemplate template = new KPISearchTemplate();		
				Node userNode = userNodesList.item(index);
				XMLUtil.AttributesToProperties(userNode.getAttributes());
				
				List<KPIMonitorSearchObject> kpiMonitorSrchObjList = new ArrayList<KPIMonitorSearchObject>();
				
				NodeList KPISearchTemplateNodesList = userNode.getChildNodes();
				IUser loggedInUser;
				String userName;
				loggedInUser = UMFactory.getLogonAuthenticator().getLoggedInUser();
				userName = loggedInUser.getUniqueName();
				for (int i = 0; i < KPISearchTemplateNodesList.getLength(); i++) {
					Node kpiSearchTemplateNode = KPISearchTemplateNodesList.item(i);
					template = new KPISearchTemplate();
					template.setUser(userName);
					
					Map kpiSearchTemplateAttrMap = XMLUtil.AttributesToProperties(kpiSearchTemplateNode.getAttributes());
					template.setName((String)kpiSearchTemplateAttrMap.get("Name"));
					template.setDescription((String)kpiSearchTemplateAttrMap.get("Description"));
					template.setDuration((String)kpiSearchTemplateAttrMap.get("Duration"));
					
					//updating the offsets with start and end date
					if("Custom".equals(((String)kpiSearchTemplateAttrMap.get("Duration")))){
						if(kpiSearchTemplateAttrMap.get("StartDate") != null){
							// Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f...] text that
							// the export writes with Timestamp.toString; other text throws
							// IllegalArgumentException.
							template.setStartDate(Timestamp.valueOf(kpiSearchTemplateAttrMap.get("StartDate").toString()));
						}
						if(kpiSearchTemplateAttrMap.get("EndDate") != null){
							template.setEndDate(Timestamp.valueOf(kpiSearchTemplateAttrMap.get("EndDate").toString()));
						}
					}
					
					NodeList KPINodesList = kpiSearchTemplateNode.getChildNodes();
					kpiMonitorSrchObjList = new ArrayList<KPIMonitorSearchObject>();
					for(int j = 0; j< KPINodesList.getLength(); j++) {
						Node kpiNode = KPINodesList.item(j);
						KPIMonitorSearchObject parentKPISrchObj = new KPIMonitorSearchObject();
						// Each KPI child yields the search object tree rebuilt by
						// retrieveXMLTreeStructure.
						parentKPISrchObj = retrieveXMLTreeStructure(kpiNode, parentKPISrchObj);
						
						kpiMonitorSrchObjList.add(parentKPISrchObj);								
					}
					template.setKpiList((ArrayList<KPIMonitorSearchObject>) kpiMonitorSrchObjList);
					searchTemplates.add(template);
				}	
			}
		}
		return searchTemplates;
	
	}
	
	/**
	 * Gets a list of all users for whom search templates exist
	 * @return
	 * @throws KPIMonitorRuntimeException 
	 */
	public static ArrayList<String> getAllUsersWithSearchTemplates() throws KPIMonitorRuntimeException{
		
		ArrayList<String> userList = KPIMonitorDAO.getAllUsersWithSearchTemplates();
		return userList;
	}
	/**
	 * Checks whether a search template with the same name exists in the DB for the template's user
	 * @param template
	 * @return
	 * @throws KPIMonitorRuntimeException 
	 */
	public static boolean isSearchTemplateExists(KPISearchTemplate template) throws KPIMonitorRuntimeException {
		
		boolean templateExists = false;
		// Existence is decided by template name and owner together, so the same name under another
		// user counts as a separate template.
		templateExists = KPIMonitorDAO.isSearchTemplateExists(template.getName(), template.getUser());
		return templateExists;
	}
	/**
	 * list to retrieve KPIs from the imported search templates which do not exist in the server
	 * @return
	 */
	public static List<String> getNonExistingKPIsList() {
		return nonExistingKPIsList;
	}

	public static void setNonExistingKPIsList(List<String> nonExistingKPIsList) {
		KPIMonitorManager.nonExistingKPIsList = nonExistingKPIsList;
	}
	
	public static KPIDataObjectInfo queryDimensionValuesByKpiName(RuntimeKPIDefinition kpiDefinition, String dimensionName, Map<String, String> kpiFilterDimensions) throws KPIMonitorRuntimeException {
		// Returns the distinct values of one dimension, labelled DIM_<name>, among rows that match
		// the non-empty filter values, for example the distinct plants of one line. Column
		// metadata comes from the result set, and a row is added only when at least one of its
		// cells is kept.
		DBQuery dbQuery = new DBQuery(new InputParams(), false, false);
		Connection connection = null;
		ResultSet rs = null;
		KPIDataObjectInfo resultData = null;

		try {
			connection = MDODataSource.getConnection();
		} catch (MDORuntimeException e1) {
			LOG.error("Unable to get connection from MDODataSource");
			throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
		} catch (SQLException e1) {
			LOG.error("Unable to get connection from MDODataSource");
			throw new KPIMonitorRuntimeException("NO_CONNECTION_ERROR");
		}
		
		StringBuffer statementRaw = createQueryForDimensionValues(kpiDefinition, dimensionName, kpiFilterDimensions);
		String sQuery = statementRaw.toString();
		
		// Filter parameters are bound under the names of the [name] placeholders written by
		// createWhereClauseDimensionFilter.
		populateDimensionValuesToDbQuery(kpiDefinition,kpiFilterDimensions,dbQuery);
				
		try {
			DBQueryResult result = dbQuery.executeQuery(connection,
					sQuery,-1, false, true);
			rs = result.getResultset();

			final ResultSetMetaData rsmd = rs.getMetaData();

			final int cols = rsmd.getColumnCount();

			final List<KPIDataColumnObject> colMetaData = new ArrayList<KPIDataColumnObject>();
			
			for (int i = 0; i < cols; i++) {
				KPIDataColumnObject colInfo = new KPIDataColumnObject(
						rsmd.getColumnLabel(i + 1), rsmd.getColumnType(i + 1));
				colMetaData.add(colInfo);
			}
			
			resultData = new KPIDataObjectInfo();
			resultData.setColumnMetaData(colMetaData);

			final List<KPIDataRowObject> kpiDataRowObjList = new ArrayList<KPIDataRowObject>();

			resultData.setKpiData(kpiDataRowObjList);
			while (rs.next()) {
				final List<KPIDataColumnObject> dataColInfoList = new ArrayList<KPIDataColumnObject>();

				for (int i = 0; i < colMetaData.size(); i++) {
					final Object convertedData = DataPrinter.convertData(colMetaData.get(i).getDataType(), rs, (i + 1));
					if (convertedData != "---") {
						final KPIDataColumnObject columnValue = new KPIDataColumnObject(colMetaData.get(i).getColName(), colMetaData.get(i).getDataType(), convertedData);
						dataColInfoList.add(columnValue);
					}
				}
				
				if(!dataColInfoList.isEmpty()){
					final KPIDataRowObject dataInfo = new KPIDataRowObject(dataColInfoList);
					kpiDataRowObjList.add(dataInfo);
				}				
			}
		} catch (SQLException e) {
			LOG.error("Invalid SQL Query", e);
			throw new KPIMonitorRuntimeException(e);
		} finally {
			XMIIDataSource.close(connection, null, rs);
		}
		
		return resultData;
	}
	
	private static void populateDimensionValuesToDbQuery(RuntimeKPIDefinition kpiDefinition,Map<String, String> kpiFilterDimensions, DBQuery dbQuery) {
		
		// Binds each non-empty filter value under its dimension name, with the parameter type
		// mapped from the attribute's data type; names unknown to the definition are skipped. A
		// null or empty map, query or definition binds nothing.
		if(kpiFilterDimensions == null || kpiFilterDimensions.isEmpty() || dbQuery == null || kpiDefinition == null ){
			return;
		}
		
		for (Map.Entry<String, String> entry : kpiFilterDimensions.entrySet()) {
			MDOAttribute attr = kpiDefinition.getAttribute(entry.getKey().toString().trim());
			if (attr != null && !(StringUtil.isNullOrEmpty(entry.getValue()))) {
				dbQuery.add(entry.getKey(),entry.getValue(),DBQueryParameterTypes.lookup(attr.getType()));
			}
		} 
		
	}
	
	private static StringBuffer createQueryForDimensionValues(RuntimeKPIDefinition kpiDefinition, String dimensionName, Map<String, String> kpiFilterDimensions) {
		// Example: dimension Plant mapped to P and filter {Line=L1} with Line mapped to L gives
		// Select Distinct P AS "DIM_Plant" From <table> Where L = [Line]. No time window or
		// ordering is added.
		StringBuffer selectQuery = new StringBuffer("Select Distinct ");
		StringBuffer fromClause = new StringBuffer(" From ");
		StringBuffer whereClause = new StringBuffer(" Where ");
		boolean selectClauseAdded = false;
		boolean whereClauseAdded = false;
		
		MDOAttribute attr = kpiDefinition.getAttribute(dimensionName);
		
		if (attr != null) {
			if (selectClauseAdded) {
				selectQuery.append(", ");
			}
			selectQuery.append(attr.getMappedFieldName()).append(" AS \"DIM_").append(dimensionName).append("\"");
			selectClauseAdded = true;
		}
		
		StringBuffer filter = createWhereClauseDimensionFilter(kpiDefinition,kpiFilterDimensions);
		if (filter != null) {
			if (whereClauseAdded) {
				whereClause.append(" AND ");
			}
			whereClause.append(filter);
			whereClauseAdded = true;
		}
		
		String tableName = kpiDefinition.getDatabaseTableName();
		fromClause.append(tableName);
		
		selectQuery.append(fromClause);
		if (whereClauseAdded) {
			selectQuery.append(whereClause);
		}
		
		return selectQuery;
	}

	
	/**
	 * Populates the Dimensions From The Definition File For KPIs For Filter Expression
	 * @param kpiFullPath
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static Map<String, Boolean> getKPIDimensionsForFilterExpression(String kpiFullPath)
			throws KPIMonitorRuntimeException {

		// Flags each dimension true when it allows nulls and is not a key, false otherwise: a
		// nullable non-key attribute is true, while a key attribute is false even when nulls are
		// allowed.
		Map<String, Boolean> dimensionMap = new HashMap<String,Boolean>();
		List<MDOAttribute> attrList= getKPIDefinition(kpiFullPath).getAttributes();
		for (int j = 0; j < attrList.size(); j++) {
			if (!"TimeStamp".equals(attrList.get(j).getName().trim()) && !"Value".equals(attrList.get(j).getName().trim())) {
				
				if(attrList.get(j).isAllowNullsForKeys() && !attrList.get(j).isKey()){
					dimensionMap.put(attrList.get(j).getName(), true);	
				}else{
					dimensionMap.put(attrList.get(j).getName(), false);
				}				
			}
		}

		return dimensionMap;
	}
	
	/**
	 * Retrieves List Of All The KPIs
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static List<String> getAllKpis() throws KPIMonitorRuntimeException{
		return KPIDAO.getAllKpis();		
	}
	
	/**
	 * Retrieves List Of All The KPI Bases
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static List<String> getAllBaseKpis() throws KPIMonitorRuntimeException{
		return KPIDAO.getAllBaseKpis();		
	}
	
	/**
	 * Populates The Dimensions From The Definition File
	 * @param kpiFullPath
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static Map<String, MDOAttribute> getDimensionsAttributeFromDefinition(String kpiFullPath)
			throws KPIMonitorRuntimeException {

		// Maps each dimension name to its attribute object. The TimeStamp and Value exclusion
		// compares trimmed names, but names are stored as they are.
		Map<String, MDOAttribute> dimensionMap = new HashMap<String, MDOAttribute>();
		List<MDOAttribute> attrList= getKPIDefinition(kpiFullPath).getAttributes();
		for (int j = 0; j < attrList.size(); j++) {
			if (!"TimeStamp".equals(attrList.get(j).getName().trim()) && !"Value".equals(attrList.get(j).getName().trim())) {
				dimensionMap.put(attrList.get(j).getName(), attrList.get(j));	
			}
		}

		return dimensionMap;
	}
	
	/**
	 * Populates All The KPIs For Which Units Of Measure Is Defined
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static List<String> getKpisWithUOM() throws KPIMonitorRuntimeException{
		
		// Loads and parses the definition of every KPI, one file read each; the first definition
		// that fails to load aborts the whole call.
		List<String> kpiList =KPIDAO.getAllKpis();
		List<String> kpiWithUOM = new ArrayList<>();
		
		for(String kpi: kpiList){
			try{
				RuntimeKPIDefinition kpiDef =getKPIDefinition(kpi);
				if(!StringUtil.isEmpty(kpiDef.getUnitOfMeasue())){
					kpiWithUOM.add(kpi);
				}
				
			}catch(KPIMonitorRuntimeException e){
				throw e;
			}
		}
		
		return kpiWithUOM;
		
	}

	/**
	 * Populates The KPI Definition From The Full KPI Path
	 * @param kpiFullPath
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static RuntimeKPIDefinition getRunTimeKpiDef(String kpiFullPath)
			throws KPIMonitorRuntimeException {
		return getKPIDefinition(kpiFullPath);
	}
	
	/**
	 * Returns The File With Missing Timestamps
	 * @param fileName
	 * @param kpiFullPath
	 * @param dimensionList
	 * @param user
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static File checkKpiMissingDate(String fileName, String kpiFullPath,
			List<ETCKpiDimension> dimensionList, User user) throws KPIMonitorRuntimeException {
		List < String > resultList = new ArrayList < String > ();
		File resultFile = null;
		
		if (resultList.size() > 0) {
			Document doc = KPIManager.convertTimeStampToXML(resultList, dimensionList, kpiFullPath);
			resultFile = KPIManager.convertXmlToCsvFile(fileName, doc);
		}
		
		return resultFile;
	}
	
	/**
	 * Returns The File With Missing Timestamps Based On The Start And End Time
	 * @param fileName
	 * @param kpiFullPath
	 * @param dimensionList
	 * @param user
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws KPIMonitorRuntimeException
	 */
	public static File checkKpiMissingDateWithStartEndTime(String fileName, String kpiFullPath,
			List<ETCKpiDimension> dimensionList, User user, String startTime, String endTime) throws KPIMonitorRuntimeException {
			
		// KPIManager computes the missing timestamps. When there are any, they are converted to
		// XML and then to a CSV file named fileName; otherwise null is returned.
		List < String > resultList = KPIManager.getKpiMissingDateWithStartEndTime(kpiFullPath, dimensionList, user, startTime, endTime);
		File resultFile = null;
		
		if (resultList.size() > 0) {
			Document doc = KPIManager.convertTimeStampToXML(resultList, dimensionList, kpiFullPath);
			resultFile = KPIManager.convertXmlToCsvFile(fileName, doc);
		}
		
		return resultFile;
	}
		
	/**
	 * Checks If A Specific KPI Dimension Value Exists In The KPI
	 * @param kpiPath
	 * @param dimensionMap
	 * @return
	 * @throws Exception
	 */
	public static boolean isSpecificDimensionValueExisted(String kpiPath, Map<String, String> dimensionMap) throws Exception{
		
		// The table name comes from the definition and falls back to the name the DAO stores for
		// the KPI path when the definition has none.
		RuntimeKPIDefinition kpiDef = getKPIDefinition(kpiPath);
		
		String tableName = kpiDef.getDatabaseTableName();
		
		if(tableName == null){
			tableName = KPIDAO.getKPITableName(kpiPath);
		}
		
		if(tableName == "")
			return false;
		
		return KPIDAO.checkIfSpecificDimExisted(kpiDef, tableName, dimensionMap);	
	}
	
	/**
	 * Retrieves The Dimensions Of The KPI, Flagged As In getKPIDimensionsForFilterExpression
	 * @param kpiPath
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Boolean> getKpiNotKeyAttributesName(String kpiPath) throws Exception{
		
		// Delegates to getKPIDimensionsForFilterExpression, so true marks nullable non-key
		// attributes.
		Map<String, Boolean>	attrMap = KPIMonitorManager.getKPIDimensionsForFilterExpression(kpiPath);
		
		return attrMap;
	}

}
