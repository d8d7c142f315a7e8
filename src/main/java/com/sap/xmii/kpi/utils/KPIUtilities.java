/*
 * Converts KPI definitions between KPIDefinition objects and XML in both directions, and from
 * KPIDefinition to a JSON string. It also validates a definition before it is saved and assigns
 * physical FIELDn column names to its attributes. definitionToXML and xmlToDefinition mirror each
 * other section by section through paired private helpers, so any element one writes must be read
 * back under the same tag name by the other. validateKPIDefinition checks the table name, remaps
 * fields against the saved version, then runs the general (range and timezone) and dimension
 * checks before the lifecycle task checks. checkColumnMappings compares attribute ids of the old
 * and new definition to decide the cache behaviour, and resolveKPITimezone walks composite KPIs
 * down to their base KPIs.
 */
package com.sap.xmii.kpi.utils;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.bls.sdk.KPIAggregation;
import com.sap.xmii.bls.sdk.KPIDataType;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.kpi.core.KPIAlertObject;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPITaskInfo;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KPIUtilities
{
	/**
	 * Shared logger used by every method here for validation errors and conversion warnings.
	 */
	public static Logger LOG = new Logger(KPIUtilities.class);
	
	/**
	 * Builds a fresh DOM whose root is KPIDefinition and appends the sections in a fixed order:
	 * General, Mode, granularity, table name, drop-and-remap flag, DataProvider, CurrentDate,
	 * KPIDimensions, MetaData, Tasks, roles, templates and KPIAlerts. A null definition throws
	 * instead of producing an empty document. xmlToDefinition looks sections up by tag name, so
	 * the order matters for readers of the file rather than for loading.
	 */
	public static final Document definitionToXML(KPIDefinition definition) throws Exception
	{
		if (definition == null)
			throw new Exception("No definition found");
		Document doc = XMLHandler.createDocument();
		Element eDefinition = doc.createElement("KPIDefinition");
		doc.appendChild(eDefinition);
		// The General element carries description, data type, unit, equidistance settings, the
		// colour band limits, target value, aggregation and, for base KPIs, the timezone.
		Element eGeneral = (Element)toXMLGeneralTag(doc, definition);
		eDefinition.appendChild(eGeneral);
		Element eMode = doc.createElement("Mode");
		int mode = definition.getMode();
		
		// Only the two known modes produce text. Any other mode leaves Mode empty, and
		// xmlToDefinition then keeps whatever mode the target definition already had, because it
		// only sets the mode for non-empty text.
		switch(mode)
		{
			case KPIConstants.BASE_KPI_MODE:
			{
				XMLHandler.setNodeValue(eMode,"Base");
				break;
			}
			case KPIConstants.COMPOSITE_KPI_MODE:
			{
				XMLHandler.setNodeValue(eMode,"Composite");
				break;
			}
			default:
				break;
		}
	
		eDefinition.appendChild(eMode);
		// Base KPIs store QuarterMinutesGranularity, and every other mode, unknown ones included,
		// stores QuarterGranularity. xmlToDefinition makes the same base-versus-other choice, so
		// each element is read back only under the mode that wrote it.
		if(mode == KPIConstants.BASE_KPI_MODE)
		{
			Element eQuarterAndMinutes = doc.createElement("QuarterMinutesGranularity");
			XMLHandler.setNodeValue(eQuarterAndMinutes, ConversionUtil.booleanToString(definition.isQuarterAndMinutesGranularity()));
			eDefinition.appendChild(eQuarterAndMinutes);
		}
		else
		{
			Element eQuarter = doc.createElement("QuarterGranularity");
			XMLHandler.setNodeValue(eQuarter,ConversionUtil.booleanToString(definition.isQuarterGranularity()));
			eDefinition.appendChild(eQuarter);
		}
		
		Element eHasTableName = doc.createElement("HasUserDefinedTableName");
		XMLHandler.setNodeValue(eHasTableName, ConversionUtil.booleanToString(definition.isHasUserDefinedTableName()));
		// The table name element is appended even when no name is set, so the reader always finds
		// it and copies its empty text into the definition.
		Element eTableName = doc.createElement("UserDefinedTableName");
		if(!StringUtil.isNullOrEmpty(definition.getUserDefinedTableName()))
		{
			XMLHandler.setNodeValue(eTableName, definition.getUserDefinedTableName());
		}
		eDefinition.appendChild(eHasTableName);
		eDefinition.appendChild(eTableName);
		
		Element eDropAndRemap = doc.createElement("DropAndRemapCache");
		String sDropMode = ConversionUtil.booleanToString(definition.isDropAndRemapCache());
		if (!StringUtil.isNullOrEmpty(sDropMode)){
			XMLHandler.setNodeValue(eDropAndRemap, sDropMode);
		}
		eDefinition.appendChild(eDropAndRemap);
		toXmlDataProvider(doc, definition, eDefinition);
		
		// CurrentDate is always written as the literal true or false, because the reader compares
		// the text with "true" ignoring case and treats any other text as false.
		Element eCurrentDate = doc.createElement("CurrentDate");
		if(definition.isCurrentDate()){
			XMLHandler.setNodeValue(eCurrentDate, "true");
		}else{
			XMLHandler.setNodeValue(eCurrentDate, "false");
		}
		eDefinition.appendChild(eCurrentDate);
		
		Element eDimensions = doc.createElement("KPIDimensions");
		Element eAttributes = doc.createElement("KPIAttributes");
		// Attributes are written in list order by MDOAttribute.toXML. On load, any attribute whose
		// id is 0 is given the lowest free id.
		List<MDOAttribute> attrs = definition.getAttributes();
		Iterator<MDOAttribute> iter = attrs.iterator();
		while (iter.hasNext())
		{
			MDOAttribute attr = iter.next();
			eAttributes.appendChild(attr.toXML(doc));
		}
		eDimensions.appendChild(eAttributes);
		eDefinition.appendChild(eDimensions);
		// Metadata is serialized by ObjectMeta itself. On load it is restored only when a MetaData
		// element is present.
		Element eMetaData = (Element)definition.getMetaData().toXML(doc);
		eDefinition.appendChild(eMetaData);
		Element eTaskList = doc.createElement("Tasks");
		// Each lifecycle task writes its own XML. getTaskList later rebuilds every element under
		// Tasks as a KPITaskInfo.
		List<TaskInfo> tasks = definition.getLifeCycle();

		int n = tasks.size();
		for (int i=0;i<n;i++)
		{
			TaskInfo task = tasks.get(i);
			eTaskList.appendChild(task.toXml(doc));
		}
		eDefinition.appendChild(eTaskList);
		// Roles, templates and alerts are appended last, in that order, each by its own helper.
		toXmlSecurityAndRoleMapping(doc, definition, eDefinition);
		
		toXmlVisualization(doc, definition, eDefinition);
		toXmlAlertObjects(doc, definition, eDefinition);
		return doc;
	}
	
	/**
	 * Writes the alerts-enabled flag and one KPIAlertObject per configured alert. Each alert holds
	 * its file name, short and long text, placeholder Value lists, follow-up actions, container
	 * properties, raise-always flag and expression. Empty strings leave their element empty rather
	 * than omitting it, so xmlToDefinitionKPIAlerts finds every child element it asks for.
	 */
	private static void toXmlAlertObjects(Document doc, KPIDefinition definition, Element eDefinition) throws Exception 
	{
		Element eKPIAlerts = doc.createElement("KPIAlerts");
		
		Element eEnableAlerts = doc.createElement("AlertsEnabled");
		String sAlertsEnabled = ConversionUtil.booleanToString(definition.isAlertsEnabled()); 
		if(!StringUtil.isNullOrEmpty(sAlertsEnabled)){
			XMLHandler.setNodeValue(eEnableAlerts, sAlertsEnabled);
		}
		eKPIAlerts.appendChild(eEnableAlerts);
		
		Element eAlertObjects = doc.createElement("KPIAlertObjects");
		for(KPIAlertObject currObj : definition.getKpiAlertObjList())
		{
			Element eAlertObject = doc.createElement("KPIAlertObject");
			
			Element eLoadedAlertFile = doc.createElement("AlertsFileName");
			if (!StringUtil.isNullOrEmpty(currObj.getAlertFileName()))
			{
				XMLHandler.setNodeValue(eLoadedAlertFile, currObj.getAlertFileName());
			}
			eAlertObject.appendChild(eLoadedAlertFile);

			Element eShortText = doc.createElement("ShortText");
			if (!StringUtil.isNullOrEmpty(currObj.getShortText()))
			{
				XMLHandler.setNodeValue(eShortText, currObj.getShortText());
			}
			eAlertObject.appendChild(eShortText);
			
			Element eShortTextPHValues = doc.createElement("ShortTextPlaceholderValues");		
			// Placeholder values are written in list order as bare Value elements. The reader
			// rebuilds the list from these children by position.
			for(PrimitiveVariantData currValue : currObj.getShortTextPlaceholderList())
			{
				Element eShortTextPHValue = doc.createElement("Value");
				if (!StringUtil.isNullOrEmpty(currValue.stringValue()))
				{
					XMLHandler.setNodeValue(eShortTextPHValue, currValue.stringValue());
				}
				eShortTextPHValues.appendChild(eShortTextPHValue);
			}
			eAlertObject.appendChild(eShortTextPHValues);			
			
			Element eLongText = doc.createElement("LongText");
			if (!StringUtil.isNullOrEmpty(currObj.getLongText()))
			{
				XMLHandler.setNodeValue(eLongText, currObj.getLongText());
			}
			eAlertObject.appendChild(eLongText);
			
			Element eLongTextPHValues = doc.createElement("LongTextPlaceholderValues");		
			for(PrimitiveVariantData currValue : currObj.getLongTextPlaceholderList())
			{
				Element eLongTextPHValue = doc.createElement("Value");
				if (!StringUtil.isNullOrEmpty(currValue.stringValue()))
				{
					XMLHandler.setNodeValue(eLongTextPHValue, currValue.stringValue());
				}
				eLongTextPHValues.appendChild(eLongTextPHValue);
			}
			eAlertObject.appendChild(eLongTextPHValues);
			
			
			Element eFollowUpElement = doc.createElement("FollowUpAction");
			eAlertObject.appendChild(eFollowUpElement);
			
			// Follow-up actions are written as alternating Name and Url siblings under one
			// FollowUpAction element, not as wrapped pairs. The reader re-pairs them by index, so
			// the j-th Name belongs to the j-th Url. For example, a map {A to u1, B to u2} becomes
			// Name A, Url u1, Name B, Url u2. Writing the Url element even when its value is empty
			// keeps the two index sequences aligned.
			for(Map.Entry<String, String> entry : currObj.getFollowUpActions().entrySet()){
				Element eActionName = doc.createElement("Name");
				if (!StringUtil.isNullOrEmpty(entry.getKey()))
				{
					XMLHandler.setNodeValue(eActionName, entry.getKey());
				}
				eFollowUpElement.appendChild(eActionName);
				
				Element eActionURL = doc.createElement("Url");
				if (!StringUtil.isNullOrEmpty(entry.getValue()))
				{
					XMLHandler.setNodeValue(eActionURL, entry.getValue());
				}
				eFollowUpElement.appendChild(eActionURL);
			}
		
			Element eContainer = doc.createElement("ContainerProperties");
			eAlertObject.appendChild(eContainer);
			
			// Container properties use the same flat Name and Value layout, and the reader pairs
			// them by position in the same way.
			for(Map.Entry<String, String> entry : currObj.getContainerProperties().entrySet()){
				Element eContainerName = doc.createElement("Name");
				if (!StringUtil.isNullOrEmpty(entry.getKey()))
				{
					XMLHandler.setNodeValue(eContainerName, entry.getKey());
				}
				eContainer.appendChild(eContainerName);
				
				
				Element eContainerValue = doc.createElement("Value");
				if (!StringUtil.isNullOrEmpty(entry.getValue()))
				{
					XMLHandler.setNodeValue(eContainerValue, entry.getValue());
				}
				eContainer.appendChild(eContainerValue);
			}
			
			Element eRaiseAlertsAlwaysEnabled = doc.createElement("RaiseAlertsAlwaysEnabled");
			String sRaiseAlwaysEnabled = ConversionUtil.booleanToString(currObj.isRaiseAlertAlways()); 
			if(!StringUtil.isNullOrEmpty(sRaiseAlwaysEnabled))
			{
				XMLHandler.setNodeValue(eRaiseAlertsAlwaysEnabled, sRaiseAlwaysEnabled);
			}
			eAlertObject.appendChild(eRaiseAlertsAlwaysEnabled);
			
			Element eAlertExpression = doc.createElement("AlertExpression");
			if (!StringUtil.isNullOrEmpty(currObj.getExpression()))
			{
				XMLHandler.setNodeValue(eAlertExpression, currObj.getExpression());
			}
			eAlertObject.appendChild(eAlertExpression);
			
			//and finally append the Alerts Object node to Alerts Objects node
			eAlertObjects.appendChild(eAlertObject);	
		}
		
		//add the Alerts Objects node to KPIAlerts node
		eKPIAlerts.appendChild(eAlertObjects);	
		
		//add KPIAlerts node to definition node
		eDefinition.appendChild(eKPIAlerts);
	}

	/**
	 * Writes ReaderRoles, WriterRoles and RolesAssigned as plain text elements, left empty when
	 * unset. xmlToDefinition reads all three back with getChildElementValueByTagName.
	 */
	private static void toXmlSecurityAndRoleMapping(Document doc,
			KPIDefinition definition, Element eDefinition) {
		String readerRoles = definition.getReaderRoles();
		String writerRoles = definition.getWriterRoles();
		Element eReaderRoles = doc.createElement("ReaderRoles");
		if (!StringUtil.isNullOrEmpty(readerRoles)){
			XMLHandler.setNodeValue(eReaderRoles, readerRoles);
		}
		Element eWriterRoles = doc.createElement("WriterRoles");
		if (!StringUtil.isNullOrEmpty(writerRoles)){
			XMLHandler.setNodeValue(eWriterRoles, writerRoles);
		}
		eDefinition.appendChild(eReaderRoles);
		eDefinition.appendChild(eWriterRoles);
		String rolesAssigned = definition.getRolesAssigned();
		Element eRolesAssigned = doc.createElement("RolesAssigned");
		if (!StringUtil.isNullOrEmpty(rolesAssigned)){
			XMLHandler.setNodeValue(eRolesAssigned, rolesAssigned);
		}
		eDefinition.appendChild(eRolesAssigned);
	}
	
	/**
	 * Stores the provider name as element text and puts class, transaction output parameter,
	 * persistence mode and log level in attributes, each only when set. An absent attribute reads
	 * back as an empty string through DOM getAttribute, and the reader then leaves the
	 * definition's current value untouched.
	 */
	private final static void toXmlDataProvider(Document doc, KPIDefinition definition, Element eDefinition)
	{
		Element eDataSource = doc.createElement("DataProvider");
		String ds = definition.getDataProvider();
		if (!StringUtil.isNullOrEmpty(ds))
			XMLHandler.setNodeValue(eDataSource, ds);
		
		String dsClass = definition.getDataProviderClass();
		
		if(!StringUtil.isNullOrEmpty(dsClass))
			eDataSource.setAttribute("DataProviderClass", dsClass);
		
		String trxOutputParam = definition.getTransactionOutputParameter();
		
		if(!StringUtil.isNullOrEmpty(trxOutputParam))
			eDataSource.setAttribute("TransactionOutputParameter", trxOutputParam);
		
		PersistenceType trxPersistenceMode = definition.getPersistenceMode();
		
		if(trxPersistenceMode != null)
		{
			eDataSource.setAttribute("PersistenceMode", trxPersistenceMode.getName());
		}
		LogLevel trxLogLevel = definition.getLogLevel();
		
		if(trxLogLevel != null)
		{
			eDataSource.setAttribute("LogLevel", trxLogLevel.getText());
		}
		boolean trxAttrMode = definition.isTransactionAttributeMode();
		// TransactionAttributeMode is always written as "true" or "false". The reader parses it
		// with Boolean.valueOf, so any other text would load as false.
		eDataSource.setAttribute("TransactionAttributeMode", String.valueOf(trxAttrMode));
		// composite mode
		if(definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE)
		{
			// For composite KPIs the child KPI paths go into a nested KPIList with one KPI element
			// each. The list element is added only when at least one child exists, and on load a
			// missing KPIList yields an empty list.
			Element eKpiList = doc.createElement("KPIList");
			if (definition.getKpiList() != null && !definition.getKpiList().isEmpty())
			{
				for (String kpi : definition.getKpiList())
				{
					Element eKPI = doc.createElement("KPI");
					XMLHandler.setNodeValue(eKPI, kpi);
					eKpiList.appendChild(eKPI);
				}
				eDataSource.appendChild(eKpiList);
			}
		}
		eDefinition.appendChild(eDataSource);
	}
	
	/**
	 * Writes DisplayTemplate and QueryTemplate, each with a Name attribute and one input element
	 * per map entry holding Name and Value children. Both elements are always appended, even
	 * without a template, so xmlToDefinitionVisualization finds them and replaces the definition's
	 * input maps with freshly built ones.
	 */
	private final static void toXmlVisualization(Document doc, KPIDefinition definition, Element eDefinition) throws Exception
	{
		Element eDisplayTemplate = doc.createElement("DisplayTemplate");
		String displayTemplate = definition.getDisplayTemplate();
		if (!StringUtil.isNullOrEmpty(displayTemplate))
			eDisplayTemplate.setAttribute("Name",displayTemplate);
		Map<String, PrimitiveVariantData> displayTemplateInputs = definition.getDisplayTemplateInputs();
		if (displayTemplateInputs != null)
		{
			Iterator<Entry<String, PrimitiveVariantData>> iter = displayTemplateInputs.entrySet().iterator();
			while(iter.hasNext())
			{
				Entry<String, PrimitiveVariantData> entry = iter.next();
				Element eInput = doc.createElement("DisplayTemplateInput");
				Element eName = doc.createElement("Name");
				Element eValue = doc.createElement("Value");
				XMLHandler.setNodeValue(eName, entry.getKey());
				// Only the string form of each PrimitiveVariantData is stored. The reader wraps
				// that string in a new PrimitiveVariantData.
				XMLHandler.setNodeValue(eValue, entry.getValue().stringValue());
				eInput.appendChild(eName);
				eInput.appendChild(eValue);
				eDisplayTemplate.appendChild(eInput);
			}
		}
		eDefinition.appendChild(eDisplayTemplate);
		
		Element eQueryTemplate = doc.createElement("QueryTemplate");
		String queryTemplate = definition.getQueryTemplate();
		if (!StringUtil.isNullOrEmpty(queryTemplate))
			eQueryTemplate.setAttribute("Name",queryTemplate);
		Map<String, PrimitiveVariantData> queryTemplateInputs = definition.getQueryTemplateInputs();
		if (queryTemplateInputs != null)
		{
			Iterator<Entry<String, PrimitiveVariantData>> iter = queryTemplateInputs.entrySet().iterator(); 
			while(iter.hasNext())
			{
				Entry<String, PrimitiveVariantData> entry = iter.next();
				Element eInput = doc.createElement("QueryTemplateInput");
				Element eName = doc.createElement("Name");
				Element eValue = doc.createElement("Value");
				XMLHandler.setNodeValue(eName, entry.getKey());
				XMLHandler.setNodeValue(eValue, entry.getValue().stringValue());
				eInput.appendChild(eName);
				eInput.appendChild(eValue);
				eQueryTemplate.appendChild(eInput);
			}
		}
		eDefinition.appendChild(eQueryTemplate);
	}
	
	/**
	 * Runs every save-time check on a definition and throws KPIValidationException with a message
	 * key on the first failure. A composite KPI with no child KPIs fails before anything else, and
	 * checkForTableName runs outside the try block, so neither of these failures is logged here.
	 * isImport and isDeploying turn a missing delete query, an unknown one or one of the wrong
	 * template type into logged errors. onServer chooses between a server-side FileManager lookup
	 * and the client catalog for the post-run transaction.
	 */
	public final static void validateKPIDefinition(KPIDefinition originalFile ,RuntimeKPIDefinition definition, boolean onServer, User user, boolean isImport, boolean isDeploying) throws KPIValidationException
	{
		int mode = definition.getMode();
		// composite mode
		if( mode == KPIConstants.COMPOSITE_KPI_MODE)
		{
			if (definition.getKpiList().size() == 0)
			{
				throw new KPIValidationException("NO_DATASOURCE_SELECTED");
			}
		}
		
		// The table name must be checked before remapping, because it looks only at the new
		// definition's own flags and name.
		checkForTableName(definition);
		
		// This step changes the definition's mapped field names, so validation has side effects
		// even when a later check fails.
		remapKPIDefinition(originalFile, definition);
		try
		{
		validateGeneralPanel(originalFile ,definition,user);
		validateDimensionsPanel(definition,user);
		List<TaskInfo> lifecycle = null;
		if(definition instanceof RuntimeKPIDefinition)
		{
			lifecycle = definition.getCurrentLifeCycle();
		}
		else
			lifecycle = definition.getLifeCycle();
		// Each task's extra map carries TaskMode as a number in string form, plus optional
		// DeleteQuery and PostTrx entries. A missing or non-numeric TaskMode makes parseInt throw
		// NumberFormatException, which the outer catch wraps into a KPIValidationException.
		if(lifecycle != null)
		{
			for(TaskInfo task: lifecycle)
			{
				Map<String,Object> extraMap = task.getExtraMap();
				String taskMode = (String)extraMap.get("TaskMode");
				Integer iTaskMode = Integer.parseInt(taskMode);
				switch (iTaskMode) 
				{
					// remove keys task
					case KPIConstants.DELETE_LIFECYCLE_MODE_IDX_KPI:
					{
						String deleteQueryTemplate = (String)extraMap.get("DeleteQuery");
						if (StringUtil.isNullOrEmpty(deleteQueryTemplate))
						{
							//a missing delete query is only tolerated on import or deploy
							if(!isImport && !isDeploying)
								throw new KPIValidationException("NO_DELETE_QUERY_FOR_DELETE_TASK_DEFINED");
							LOG.error("Delete Query does not exist in the system for KPI:"+definition.getFullPathWithoutExt());
						}
						else
						{
							// With a user, the delete query is resolved through TemplateManager.
							// It must be a KPIQuery template whose Mode property is Delete,
							// ignoring case. The Mode check throws even during import or deploy,
							// unlike the checks before it. Without a user, only existence in the
							// client catalog is checked, and the type and mode are not inspected.
							if (user != null)
							{
								Template template = TemplateManager.get(deleteQueryTemplate,user);
								if(template == null)
								{
									if(!isImport && !isDeploying)
										throw new KPIValidationException("INVALID_DELETE_QUERY_FOR_DELETE_TASK",deleteQueryTemplate);
									LOG.error("In valid Delete Query:"+definition.getFullPathWithoutExt());
								}
								else
								{
									if(!template.getType().getName().equals("KPIQuery"))
									{
										if(!isImport && !isDeploying)
											throw new KPIValidationException("SPECIFIED_DELETE_QUERY_IS_OF_WRONG_TYPE",deleteQueryTemplate);
										LOG.error("Delete Query is of wrong type in KPI:"+definition.getFullPathWithoutExt());
									}
									else
									{
										String queryMode = template.getProperties().get("Mode");
										if(StringUtil.isNullOrEmpty(queryMode) || !queryMode.equalsIgnoreCase("Delete"))
											throw new KPIValidationException("SPECIFIED_DELETE_QUERY_IS_OF_WRONG_TYPE",deleteQueryTemplate);
									}
								}
							}
							else
							{
								int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(),"KPIQuery",deleteQueryTemplate);
								if(exists == 0)
									throw new KPIValidationException("INVALID_DELETE_QUERY_FOR_DELETE_TASK",deleteQueryTemplate);
							}
						}
						break;
					}	
					// update keys task
					case KPIConstants.UPDATE_LIFECYCLE_MODE_IDX_KPI:
					{
						// An update task needs at least one key attribute. Its message is
						// localized through the Workbench localizer rather than passed as a key.
						List<MDOAttribute> attrs = definition.getKeyAttributes();
						if(attrs.size() <= 0)
						{
							throw new KPIValidationException(Workbench.getLocalizer().getError("UPDATE_TASK_CALLED_WITH_NO_KEY_KPI"));	
						}
						break;
					}
					default : break;
				}
				// The post-run transaction check applies to every task, whatever its mode.
				String postRunTrx = (String)extraMap.get("PostTrx");
				if(!StringUtil.isNullOrEmpty(postRunTrx))
				{	
					// On the server the file must exist and have file type Transaction. On the
					// client, a catalog lookup under the Transaction type returning 0 means it is
					// not found.
					if(onServer)
					{
						DBFile file = FileManager.select(postRunTrx);
						if(file == null)
							throw new KPIValidationException("INVALID_POST_EXEC_TRX",postRunTrx);
						if (!file.getFileType().equals("Transaction"))
							throw new KPIValidationException("SPECIFIED_POST_TRX_IS_OF_WRONG_TYPE",postRunTrx);	
					}
					else
					{
						int exists = ClientCatalogUtilities.Exists(HostConnection.getServiceConnection(),"Transaction",postRunTrx);
						if(exists == 0)
							throw new KPIValidationException("INVALID_POST_EXEC_TRX",postRunTrx);
					}
				}
			}
		}
		}
		catch(KPIValidationException ex)
		{
			// Validation exceptions are logged and rethrown unchanged, so their message keys reach
			// the caller intact.
			LOG.error("Error ocurred while validating the KPI", ex);
			throw ex;
		}
		catch(Exception ex)
		{
			// Any other exception, including runtime ones from lookups or parsing, is wrapped so
			// callers only ever see KPIValidationException.
			LOG.error("Error ocurred while validating the KPI", ex);
			throw new KPIValidationException(ex);
		}
	}
	
	/**
	 * Applies only to a definition that has not been stored yet (file id 0 or less) and that asks
	 * for its own table name.
	 */
	private static void checkForTableName(RuntimeKPIDefinition definition) throws KPIValidationException {
		if(definition.getFileId() <= 0 && definition.isHasUserDefinedTableName())
		{
			String tableName = definition.getUserDefinedTableName();
			// The name must have 1 to 12 characters. For example, "LINE_OUTPUT" has 11 characters
			// and passes this check, while a 13-character name is rejected.
			if(StringUtil.isNullOrEmpty(tableName) || tableName.length() > 12)
			{
				throw new KPIValidationException("INVALID_TABLE_NAME");
			}
			if(KPIUtils.isSqlInjection(tableName))
				throw new KPIValidationException("INVALID_TABLE_NAME");
			try
			{
				// The existence check uses the derived database table name, not the raw user name.
				// A failure of the lookup itself becomes COULD_NOT_CHECK_DATASET rather than a
				// pass.
				if(MDOStoreDAO.checkTableExists(definition.getDatabaseTableName()))
					throw new KPIValidationException("TABLE_ALREADY_EXISTS");
			}
			catch (MDOValidationException e)
			{
				throw new KPIValidationException("COULD_NOT_CHECK_DATASET");
			}
			catch (MDORuntimeException e)
			{
				throw new KPIValidationException("COULD_NOT_CHECK_DATASET");
			}
		}
	}
	
	/**
	 * Fills in FIELDn column mappings for the definition's attributes. With a saved version,
	 * attributes are matched to it by name and inherit its mapping when their own is blank.
	 * Attributes that have no saved match and no mapping get FIELD numbers that continue after the
	 * highest saved index. Without a saved version, every attribute whose mapping is not a unique
	 * FIELD number is renumbered after the highest valid index.
	 */
	public static void remapKPIDefinition(KPIDefinition originalFile,KPIDefinition definition) {
		if (originalFile != null) {
			int count = -1;
			boolean hasUnmapped = false;
			if (originalFile != null) {
				for (MDOAttribute attr : definition.getAttributes()) {

					MDOAttribute origAttr = originalFile.getAttribute(attr
							.getName());
					if (origAttr != null) {
						String name = origAttr.getMappedFieldName();

						if (attr.getMappedFieldName() == null
								|| attr.getMappedFieldName().trim().length() == 0) {
							attr.setMappedFieldName(name);
						}
						try {
							// The index is read after the 5-character FIELD prefix of the saved
							// name. A null or non-numeric saved name is logged and leaves count
							// unchanged.
							int index = Integer.parseInt(name.substring("FIELD"
									.length()));
							if (index > count) {
								count = index;
							}
						} catch (Exception ex) {
							LOG.error("Exception: "+ex.getLocalizedMessage(), ex);
						}
					} else {
						hasUnmapped = true;
					}
				}
			}
			// Example: saved mappings FIELD0 and FIELD3 are matched, so count is 3 and the one
			// unmatched, unmapped attribute becomes FIELD4. If no attribute matched, count stays
			// at -1 and the first new attribute gets FIELD0.
			if (hasUnmapped) {
				for (MDOAttribute attr : definition.getAttributes()) {
					String name = attr.getMappedFieldName();
					if (name == null || name.trim().length() == 0) {
						{
							count++;
							attr.setMappedFieldName("FIELD" + count);
						}
					}
				}
			}
		} else {
			// Example: mappings FIELD2, FIELD2 and "x" give maxIndex 2. The duplicate becomes
			// FIELD3 and "x" becomes FIELD4. With no valid mapping at all, numbering starts at
			// FIELD1.
			Set<String> fieldNames = new HashSet<String>();
			List<MDOAttribute> invalidAtttributes = new ArrayList<MDOAttribute>();
			int maxIndex = -1;
			for (MDOAttribute attr : definition.getAttributes()) {
				String mappedFieldName = attr.getMappedFieldName();
				// String.matches requires the whole name to match, so only FIELD followed by
				// digits counts. A digit run too long for an int still fails parseInt and is
				// renumbered.
				if (mappedFieldName != null && mappedFieldName.matches("^FIELD[0-9]+")) {
					boolean updated = fieldNames.add(mappedFieldName);
					if (updated) {
						try {
							int fieldCount = Integer.parseInt(mappedFieldName
									.substring(5));
							if (fieldCount > maxIndex) {
								maxIndex = fieldCount;
							}
						} catch (Exception e) {
							invalidAtttributes.add(attr);
						}
					} else {
						invalidAtttributes.add(attr);
					}
				} else {
					invalidAtttributes.add(attr);
				}
			}
			if (maxIndex == -1)
				maxIndex = 0;
			for (MDOAttribute invalid : invalidAtttributes) {
				invalid.setMappedFieldName("FIELD" + (++maxIndex));
			}
		}
	}

	/**
	 * Loads into a brand-new KPIDefinition.
	 */
	public final static KPIDefinition xmlToDefinition(Document doc) throws Exception
	{
		return xmlToDefinition(doc,null);
	}
	
	/**
	 * Populates a KPI definition object either with new data based on the supplied XML or into an exising empty definition used
	 * @param doc document passed
	 * @param definition existing empty definition
	 * @return the populated definition
	 * @throws Exception
	 */
	public final static KPIDefinition xmlToDefinition(Document doc, KPIDefinition definition) throws Exception
	{
		// Mode is read before General because the timezone, the granularity element and the
		// composite KPI list all depend on it. Unknown mode text throws LHException, while empty
		// text keeps the existing mode. The document must contain DataProvider, CurrentDate,
		// KPIDimensions with KPIAttributes, and KPIAlerts with KPIAlertObjects, because they are
		// dereferenced without checks.
		if(doc == null)
			throw new Exception("No document found");
		if (definition == null)
			definition = new KPIDefinition();
		
		// Clearing first also means getNewAttributeId below only sees ids that come from this
		// document.
		definition.getAttributes().clear(); //clean the attributes list
		Element eDefinition = doc.getDocumentElement();
		if (eDefinition == null)
			throw new Exception("No KPI Definition Elements Found");
		
		//MDO Mode
		Element eMode = XMLHandler.getChildElementByTagName(eDefinition, "Mode");
		String value = XMLHandler.getNodeValue(eMode);
		if(!StringUtil.isNullOrEmpty(value))
		{
			if(value.equals("Base"))
				definition.setMode(KPIConstants.BASE_KPI_MODE);
			else if(value.equals("Composite"))
				definition.setMode(KPIConstants.COMPOSITE_KPI_MODE);
			else
				throw new LHException("INVALID_MODE");	
		}
		//get the general element
		Element eGeneral = XMLHandler.getChildElementByTagName(eDefinition, "General");
		
		//Loads the complete general tag in definition
		xmlToDefinitionGeneralTag(eGeneral,definition);
		// base mode
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE)
		{
			// A missing element or empty text gives false. Text that ConversionUtil cannot convert
			// throws out of this method, unlike HasUserDefinedTableName below, where a conversion
			// failure falls back to false.
			Element eQuarterAndMinutes = XMLHandler.getChildElementByTagName(eDefinition, "QuarterMinutesGranularity");
			String hasQuarterAndMinutes = XMLHandler.getNodeValue(eQuarterAndMinutes);
			if(!StringUtil.isNullOrEmpty(hasQuarterAndMinutes) && ConversionUtil.stringToBoolean(hasQuarterAndMinutes))
			{
				if(!StringUtil.isNullOrEmpty(hasQuarterAndMinutes) && ConversionUtil.stringToBoolean(hasQuarterAndMinutes))
					definition.setQuarterAndMinutesGranularity(true);
				else
					definition.setQuarterAndMinutesGranularity(false);
			}
			else
				definition.setQuarterAndMinutesGranularity(false);
		}
		else
		{
			Element eQuarter = XMLHandler.getChildElementByTagName(eDefinition, "QuarterGranularity");
			String hasQuarter = XMLHandler.getNodeValue(eQuarter);
			if(!StringUtil.isNullOrEmpty(hasQuarter) && ConversionUtil.stringToBoolean(hasQuarter))
			{
				if(!StringUtil.isNullOrEmpty(hasQuarter) && ConversionUtil.stringToBoolean(hasQuarter))
					definition.setQuarterGranularity(true);
				else
					definition.setQuarterGranularity(false);
			}
			else
				definition.setQuarterGranularity(false);
		}
		
		Element eHasTableName = XMLHandler.getChildElementByTagName(eDefinition, "HasUserDefinedTableName");
		if(eHasTableName != null)
		{
			try
			{
				definition.setHasUserDefinedTableName(ConversionUtil.stringToBoolean(XMLHandler.getNodeValue(eHasTableName)));
			}
			catch(DataConversionException e)
			{
				definition.setHasUserDefinedTableName(false);
			}
		}
		
		Element eTableName = XMLHandler.getChildElementByTagName(eDefinition, "UserDefinedTableName");
		if(eTableName != null)
		{
			definition.setUserDefinedTableName(XMLHandler.getNodeValue(eTableName));
		}
		
		//load drop cache mode
		Element eDropAndRemap = XMLHandler.getChildElementByTagName(eDefinition, "DropAndRemapCache");
		// Any failure while reading the drop-and-remap flag sets it to false and logs a warning
		// rather than stopping the load.
		if (eDropAndRemap != null){
			try{
				value = XMLHandler.getNodeValue(eDropAndRemap);
				definition.setDropAndRemapCache(ConversionUtil.stringToBoolean(value));
			}catch(Exception ex){
				definition.setDropAndRemapCache(false);
				LOG.warn("Could not determine KPI drop cache mode",ex);
			}
		}
		
		//load current date flag
		Element eCurrentDate = XMLHandler.getChildElementByTagName(eDefinition, "CurrentDate");
		// Only the text "true", ignoring case, enables CurrentDate.
		String currentDate = XMLHandler.getNodeValue(eCurrentDate);
		if(currentDate.equalsIgnoreCase("true")){
			definition.setCurrentDate(true);
		}else{
			definition.setCurrentDate(false);
		}
		//Load the data provider list and the dependent KPIS if composite KPI mode
		xmlToDefinitionDataProviderTag(doc, definition, eDefinition);
		// The order of attributes in the definition follows the order of their elements in the
		// document.
		Element eDimensions = XMLHandler.getChildElementByTagName(eDefinition, "KPIDimensions");
		Element eAttributes = XMLHandler.getChildElementByTagName(eDimensions, "KPIAttributes");
		NodeList list = eAttributes.getChildNodes();
		int n = list.getLength();
		for (int i=0;i<n;i++)
		{
			// Child nodes other than elements, such as whitespace text, are skipped.
			if (!(list.item(i) instanceof Element))
				continue;
			Element eAttr = (Element)list.item(i);
			MDOAttribute attr = MDOAttribute.fromXml(doc,eAttr);
			if(attr != null)
			{
				// Attributes are added one by one, so each getNewAttributeId call sees ids
				// assigned earlier in this loop. Two id-less attributes next to ids 1 and 3 get 2
				// and then 4.
				if(attr.getId() == 0)//if Id is not set, assign a new Id
					attr.setId(getNewAttributeId(definition));
				definition.getAttributes().add(attr);
			}
		}
		
		Element eMetaData = XMLHandler.getChildElementByTagName(eDefinition,"MetaData");
		if(eMetaData != null)
			definition.setMetaData(ObjectMeta.fromXml(doc, eMetaData));
		
		// The root element is passed, and getTaskList finds its Tasks child. Tasks are parsed with
		// local set to false.
		definition.setLifeCycle(getTaskList(eDefinition,false));
		
		String sReaderRoles = XMLHandler.getChildElementValueByTagName(eDefinition, "ReaderRoles");
		String sWriterRoles = XMLHandler.getChildElementValueByTagName(eDefinition, "WriterRoles");
		definition.setReaderRoles(sReaderRoles);
		definition.setWriterRoles(sWriterRoles);
		String sRolesAssigned = XMLHandler.getChildElementValueByTagName(eDefinition, "RolesAssigned");
		definition.setRolesAssigned(sRolesAssigned);	
		 
		//load the display template and query template
		xmlToDefinitionVisualization(doc, definition, eDefinition);
		//Load alert objects
		xmlToDefinitionKPIAlerts(doc, definition, eDefinition);
		return definition;
	}
	
	private static void xmlToDefinitionKPIAlerts(Document doc,
			KPIDefinition definition, Element eDefinition) {
		
		// AlertsEnabled is optional. If it is missing, the definition keeps its current flag, and
		// unreadable text sets it to false with a warning.
		Element eKPIAlerts = XMLHandler.getChildElementByTagName(eDefinition, "KPIAlerts");
		Element eEnableAlerts = XMLHandler.getChildElementByTagName(eKPIAlerts, "AlertsEnabled");
		
		String val = "";
		
		//read the enable alerts flag if present
		if(eEnableAlerts != null) {		
			try{
				val = XMLHandler.getNodeValue(eEnableAlerts);			
				definition.setAlertsEnabled(ConversionUtil.stringToBoolean(val));
			}catch(Exception ex){
				definition.setAlertsEnabled(false);
				LOG.warn("Could not determine enable alerts flag",ex);
			}
		}
		
		//get all the alert objects added to the KPI
		Element eAllAlertObjects = XMLHandler.getChildElementByTagName(eKPIAlerts, "KPIAlertObjects");
		
		// Every child node of KPIAlertObjects is cast to Element and treated as one alert. This
		// matches the layout toXmlAlertObjects writes, where the alerts are the only children.
		NodeList alertObjList = eAllAlertObjects.getChildNodes();
		//*********** main loop which is used to pick one AlertObject at a time ****************
		for(int i=0; i < alertObjList.getLength(); i++) {
			
			// Text values are trimmed, and empty ones leave the new alert object's defaults in
			// place.
			Element eAddedAlertObject = (Element) alertObjList.item(i);
			KPIAlertObject kpiAlertobj = new KPIAlertObject();
			
			Element eLoadedAlertFileName = XMLHandler.getChildElementByTagName(eAddedAlertObject, "AlertsFileName");
			val = XMLHandler.getNodeValue(eLoadedAlertFileName);
			if (!StringUtil.isNullOrEmpty(val.trim()))
			{
				kpiAlertobj.setAlertFileName(val.trim());
			}
			
			Element eShortText = XMLHandler.getChildElementByTagName(eAddedAlertObject, "ShortText");
			val = XMLHandler.getNodeValue(eShortText);
			if (!StringUtil.isNullOrEmpty(val.trim()))
			{
				kpiAlertobj.setShortText(val.trim());
			}

			Element nShortTextPHValues = XMLHandler.getChildElementByTagName(eAddedAlertObject, "ShortTextPlaceholderValues");
			if(null != nShortTextPHValues)
			{
				NodeList shortTextPHValuesList  = nShortTextPHValues.getChildNodes();
				if(kpiAlertobj.getShortTextPlaceholderList() != null)
				{
					kpiAlertobj.getShortTextPlaceholderList().clear();
				}
				for(int k=0;k < shortTextPHValuesList.getLength();k++)
				{
					// Empty placeholder values are skipped, so later values move down one index.
					// For example, values "a", "" and "c" load as "a" and "c".
					String phValue = XMLHandler.getNodeValue(shortTextPHValuesList.item(k));
					if (!StringUtil.isNullOrEmpty(phValue))
					{
						kpiAlertobj.getShortTextPlaceholderList().add(new PrimitiveVariantData(phValue.trim()));
					}
				}
			}
			
			Element eLongText = XMLHandler.getChildElementByTagName(eAddedAlertObject, "LongText");
			val = XMLHandler.getNodeValue(eLongText);
			if (!StringUtil.isNullOrEmpty(val.trim()))
			{
				kpiAlertobj.setLongText(val.trim());
			}

			Element nLongTextPHValues = XMLHandler.getChildElementByTagName(eAddedAlertObject, "LongTextPlaceholderValues");
			if(null != nLongTextPHValues)
			{
				NodeList longTextPHValuesList  = nLongTextPHValues.getChildNodes();
				if(kpiAlertobj.getLongTextPlaceholderList() != null)
				{
					kpiAlertobj.getLongTextPlaceholderList().clear();
				}
				for(int k=0;k < longTextPHValuesList.getLength();k++)
				{
					String phValue = XMLHandler.getNodeValue(longTextPHValuesList.item(k));
					if (!StringUtil.isNullOrEmpty(phValue))
					{
						kpiAlertobj.getLongTextPlaceholderList().add(new PrimitiveVariantData(phValue.trim()));
					}
				}
			}
			
			//get the follow up actions added to this AlertObject
			Element nFollowUpActions = XMLHandler.getChildElementByTagName(eAddedAlertObject, "FollowUpAction");
			
			// getElementsByTagName searches all descendants and returns them in document order,
			// and the pairs are rebuilt by index. A Name with no matching Url gets a null URL. An
			// empty Name is skipped but still uses up its index, so later pairs stay aligned.
			NodeList nameList = nFollowUpActions.getElementsByTagName("Name");
			NodeList urlList = nFollowUpActions.getElementsByTagName("Url");
			if(kpiAlertobj.getFollowUpActions() != null)
			{
				kpiAlertobj.getFollowUpActions().clear();
			}
			for(int j=0; j < nameList.getLength(); j++)
			{
				String actionURL = null;
				String actionName = XMLHandler.getNodeValue(nameList.item(j));
				
				if(j < urlList.getLength())
				{
					actionURL = XMLHandler.getNodeValue(urlList.item(j));
				}
			
				if (!StringUtil.isNullOrEmpty(actionName))
				{
					kpiAlertobj.getFollowUpActions().put(actionName, actionURL);
				}
			}
			
			//get the container properties added to this AlertObject
			Element nContainerElements = XMLHandler.getChildElementByTagName(eAddedAlertObject, "ContainerProperties");
			// Container properties are re-paired by index the same way. A duplicate name keeps the
			// value that appears last.
			NodeList containerNameList = nContainerElements.getElementsByTagName("Name");
			NodeList valueList = nContainerElements.getElementsByTagName("Value");
			if( kpiAlertobj.getContainerProperties() != null)
			{
				kpiAlertobj.getContainerProperties().clear();
			}
			for(int k=0; k < containerNameList.getLength(); k++)
			{
				String containerValue = null;
				String containerName = XMLHandler.getNodeValue(containerNameList.item(k));
				if(k < valueList.getLength())
				{
					containerValue = XMLHandler.getNodeValue(valueList.item(k));
				}
				if (!StringUtil.isNullOrEmpty(containerName))
				{
					kpiAlertobj.getContainerProperties().put(containerName, containerValue);
				}
			}
			
			//read RaiseAlwayasEnabled flag corresponding to this 'Alert Object'
			Element eRaiseAlerts = XMLHandler.getChildElementByTagName(eAddedAlertObject, "RaiseAlertsAlwaysEnabled");
			// The flag is optional. If it is missing, the default is kept, and unreadable text
			// sets it to false with a warning.
			if(eRaiseAlerts != null)
			{		
				try{
					val = XMLHandler.getNodeValue(eRaiseAlerts);			
					kpiAlertobj.setRaiseAlertAlways(ConversionUtil.stringToBoolean(val));
				}catch(Exception ex){
					kpiAlertobj.setRaiseAlertAlways(false);
					LOG.warn("Could not determine raise alerts always flag",ex);
				}
			}
			
			Element eExpression = XMLHandler.getChildElementByTagName(eAddedAlertObject, "AlertExpression");
			val = XMLHandler.getNodeValue(eExpression);
			if (!StringUtil.isNullOrEmpty(val.trim()))
			{
				kpiAlertobj.setExpression(val.trim());
			}
	
			//add kpiAlertObject to list of all such objects to be persisted
			definition.getKpiAlertObjList().add(kpiAlertobj);
		}
		
	}

	/**
	 * For each template element that is present, sets the template name only when the Name
	 * attribute is non-empty. It always replaces the matching inputs map with a new HashMap built
	 * from the element children.
	 */
	private static void xmlToDefinitionVisualization(Document doc, KPIDefinition definition, Element eDefinition) {
		Element eDisplayTemplate = XMLHandler.getChildElementByTagName(eDefinition, "DisplayTemplate");
		String val = "";
		if (eDisplayTemplate != null)
		{
			val = eDisplayTemplate.getAttribute("Name");
			if (!StringUtil.isNullOrEmpty(val))
			{
				definition.setDisplayTemplate(val);
			}
			// Each child element contributes its Name and Value texts. If two inputs share a name,
			// the later one wins.
			Map<String, PrimitiveVariantData> props = new HashMap<String, PrimitiveVariantData>();
			NodeList inputList = eDisplayTemplate.getChildNodes();
			int n = inputList.getLength(); 
			for (int i=0;i<n;i++)
			{
				Node node = inputList.item(i);
				if(node instanceof Element)
				{
					Element eProperty = (Element)node;
					String inputName = XMLHandler.getChildElementValueByTagName(eProperty,"Name");
					String inputValue = XMLHandler.getChildElementValueByTagName(eProperty,"Value");
					props.put(inputName, new PrimitiveVariantData(inputValue));
				}
			}
			definition.setDisplayTemplateInputs(props);
		}
		
		Element eQueryTemplate = XMLHandler.getChildElementByTagName(eDefinition, "QueryTemplate");
		if (eQueryTemplate != null)
		{
			val = eQueryTemplate.getAttribute("Name");
			if (!StringUtil.isNullOrEmpty(val))
			{
				definition.setQueryTemplate(val);
			}
			Map<String, PrimitiveVariantData> props = new HashMap<String, PrimitiveVariantData>();
			NodeList inputList = eQueryTemplate.getChildNodes();
			int n = inputList.getLength();
			for (int i=0;i<n;i++)
			{
				Node node = inputList.item(i);
				if(node instanceof Element)
				{
					Element eProperty = (Element)node;
					String inputName = XMLHandler.getChildElementValueByTagName(eProperty,"Name");
					String inputValue = XMLHandler.getChildElementValueByTagName(eProperty,"Value");
					props.put(inputName, new PrimitiveVariantData(inputValue));
				}
			}
			definition.setQueryTemplateInputs(props);
		}
	}

	/**
	 * The DataProvider element must be present, because its attributes are read without a null
	 * check. Each value is copied only when non-empty, so absent attributes leave the definition's
	 * current values in place.
	 */
	private static void xmlToDefinitionDataProviderTag(Document doc, KPIDefinition definition, Element eDefinition)
	{
		Element eDataProvider = XMLHandler.getChildElementByTagName(eDefinition, "DataProvider");
		String val = XMLHandler.getNodeValue(eDataProvider);
		if (!StringUtil.isNullOrEmpty(val))
			definition.setDataProvider(val);
		
		// The class, output parameter, persistence mode and log level are read from attributes of
		// the DataProvider element, mirroring toXmlDataProvider.
		String dsClass = eDataProvider.getAttribute("DataProviderClass");
		if(!StringUtil.isNullOrEmpty(dsClass))
			definition.setDataProviderClass(dsClass);
		
		String output = eDataProvider.getAttribute("TransactionOutputParameter");
		if(!StringUtil.isNullOrEmpty(output))
			definition.setTransactionOutputParameter(output);
		
		// Boolean.valueOf gives true only for "true", ignoring case, and false for any other
		// non-empty text.
		String attrMode = eDataProvider.getAttribute("TransactionAttributeMode");
		if(!StringUtil.isNullOrEmpty(attrMode))
			definition.setTransactionAttributeMode(Boolean.valueOf(attrMode));
		
		String persistMode = eDataProvider.getAttribute("PersistenceMode");
		if(!StringUtil.isNullOrEmpty(persistMode))
			definition.setPersistenceMode(PersistenceType.getPersistenceTypeFromString(persistMode));
		
		String logLevel = eDataProvider.getAttribute("LogLevel");
		if(!StringUtil.isNullOrEmpty(logLevel))
			definition.setLogLevel(LogLevel.getLevel(logLevel));
		
		// composite mode
		if(definition.getMode()== KPIConstants.COMPOSITE_KPI_MODE)
		{
			// For composite KPIs the list is always replaced. It ends up empty when KPIList is
			// missing or has no children.
			Element eKPIList = XMLHandler.getChildElementByTagName(eDataProvider, "KPIList");
			List<String> kpiList = new ArrayList<String>();
			if(null!=eKPIList)
			{
				if(eKPIList.hasChildNodes())
				{
					NodeList list = eKPIList.getChildNodes();
					int n = list.getLength();
					for(int i=0;i<n;i++)
					{
						// The text content of every child node is taken. toXmlDataProvider writes
						// only KPI elements there, one path each.
						kpiList.add(list.item(i).getTextContent());
					}
				}
			}		
			definition.setKpiList(kpiList);
		}
	}

	/**
	 * Builds the General element. Description, unit, storage interval and target are trimmed, and
	 * empty values leave their element empty.
	 */
	private static Node toXMLGeneralTag(Document doc, KPIDefinition definition) throws Exception
	{
		Element eGeneral = doc.createElement("General");
		Element eDescription = doc.createElement("KPIDescription");
		String desc = definition.getKpiDescription();
		if (!StringUtil.isNullOrEmpty(desc))
			XMLHandler.setNodeValue(eDescription, desc.trim());
		eGeneral.appendChild(eDescription);
		
		Element eDataType = doc.createElement("DataType");
		if (definition.getDataType() != null)
			XMLHandler.setNodeValue(eDataType, definition.getDataType().getName());
		eGeneral.appendChild(eDataType);
		
		Element eUnitOfMeasure = doc.createElement("UnitOfMeasure");
		String uom = definition.getUnitOfMeasue();
		if (!StringUtil.isNullOrEmpty(uom))
			XMLHandler.setNodeValue(eUnitOfMeasure, uom.trim());
		eGeneral.appendChild(eUnitOfMeasure);
		
		Element eIsEquidistant = doc.createElement("IsEquidistant");
		String isEquidistant = ConversionUtil.booleanToString(definition.isEquidistant());
		if (!StringUtil.isNullOrEmpty(isEquidistant))
			XMLHandler.setNodeValue(eIsEquidistant, isEquidistant);
		eGeneral.appendChild(eIsEquidistant);
		
		Element eEquidistantInterval = doc.createElement("DataStorageInterval");
		String equidistantInterval = definition.getEquidistantDataCollectionInterval();
		if (!StringUtil.isNullOrEmpty(equidistantInterval))
			XMLHandler.setNodeValue(eEquidistantInterval, equidistantInterval.trim());
		eGeneral.appendChild(eEquidistantInterval);
		
		Element eKPITypeDetail = (Element)toXMLKPITypeDetailTag(doc, definition);
		eGeneral.appendChild(eKPITypeDetail);
		Element eTarget = doc.createElement("TargetValue");
		String targetValue = definition.getTargetValue();
		if (!StringUtil.isNullOrEmpty(targetValue))
			XMLHandler.setNodeValue(eTarget, targetValue.trim());
		eGeneral.appendChild(eTarget);
		
		Element eAggregation = doc.createElement("AggregationLogic");
		if (definition.getAggregation() != null)
			XMLHandler.setNodeValue(eAggregation, definition.getAggregation().getName());
		eGeneral.appendChild(eAggregation);
		//Adding timezone only in Base KPI mode of KPI.
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE && definition.getTimezone() != null)
		{
			// The timezone is stored by its ID. The reader restores it with TimeZone.getTimeZone,
			// and only for base KPIs.
			Element eTimezone = doc.createElement("Timezone");
			XMLHandler.setNodeValue(eTimezone, definition.getTimezone().getID());
			eGeneral.appendChild(eTimezone);
		}
		
		
		
		return eGeneral;
	}

	/**
	 * Writes ToValue and FromValue, each with Red, Yellow and Green, plus YellowLower and RedLower
	 * for bidirectional KPIs. An infinite upper bound is written as Max and an infinite lower
	 * bound as Min, and other values use Double.toString, for example 75.0.
	 * xmlToDefinitionGeneralKPITypeDetailTag maps Max and Min back to the infinities. getKpiType()
	 * must be non-null here, because its name is read for the bidirectional test.
	 */
	private static Node toXMLKPITypeDetailTag(Document doc, KPIDefinition definition) throws Exception
	{
		Element eKPITypeDetail = doc.createElement("KPITypeDetail");
		
		Element eKPIType = doc.createElement("KPIType");
		if (definition.getKpiType() != null)
			XMLHandler.setNodeValue(eKPIType, definition.getKpiType().getName());
		eKPITypeDetail.appendChild(eKPIType);
		
		Element eUpperLimit = doc.createElement("ToValue");
		
		Element eRedElement = doc.createElement("Red");
		double toValue_Red = definition.getToValue_Red();
		// Only positive infinity is written as Max. Any finite bound, negative ones included, is
		// written as its decimal text.
		if (!StringUtil.isNull(Double.toString(toValue_Red)))
			if(Double.POSITIVE_INFINITY == toValue_Red)
				XMLHandler.setNodeValue(eRedElement,"Max");
			else
				XMLHandler.setNodeValue(eRedElement,Double.toString(toValue_Red));
		eUpperLimit.appendChild(eRedElement);
		
		Element eYellowElement = doc.createElement("Yellow");
		double toValue_Yellow = definition.getToValue_Yellow();
		if (!StringUtil.isNull(Double.toString(toValue_Yellow)))
			if(Double.POSITIVE_INFINITY == toValue_Yellow)
				XMLHandler.setNodeValue(eYellowElement,"Max");
			else
				XMLHandler.setNodeValue(eYellowElement,Double.toString(toValue_Yellow));	
		eUpperLimit.appendChild(eYellowElement);
		
		Element eGreenElement = doc.createElement("Green");
		double toValue_Green = definition.getToValue_Green();
		if (!StringUtil.isNull(Double.toString(toValue_Green)))
			if(Double.POSITIVE_INFINITY == toValue_Green)
				XMLHandler.setNodeValue(eGreenElement,"Max");
			else
				XMLHandler.setNodeValue(eGreenElement,Double.toString(toValue_Green));			
	    eUpperLimit.appendChild(eGreenElement);
	    
	    // The bidirectional test compares type names ignoring case, the same way the reader does.
	    if(definition.getKpiType().getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))
		{
	    	Element eLowerYellowElementForBidi = doc.createElement("YellowLower");
			double toValue_LowerYellow = definition.getToValue_LowerYellow();
			if (!StringUtil.isNull(Double.toString(toValue_LowerYellow)))
				if(Double.POSITIVE_INFINITY == toValue_LowerYellow)
					XMLHandler.setNodeValue(eLowerYellowElementForBidi,"Max");
				else
					XMLHandler.setNodeValue(eLowerYellowElementForBidi,Double.toString(toValue_LowerYellow));	
			eUpperLimit.appendChild(eLowerYellowElementForBidi);
			
			Element eLowerRedElementForBidi = doc.createElement("RedLower");
			double toValue_LowerRed = definition.getToValue_LowerRed();
			if (!StringUtil.isNull(Double.toString(toValue_LowerRed)))
				if(Double.POSITIVE_INFINITY == toValue_LowerRed)
					XMLHandler.setNodeValue(eLowerRedElementForBidi,"Max");
				else
					XMLHandler.setNodeValue(eLowerRedElementForBidi,Double.toString(toValue_LowerRed));			
		    eUpperLimit.appendChild(eLowerRedElementForBidi);
		}
	    eKPITypeDetail.appendChild(eUpperLimit);
	    
	    
	    
	    // Lower bounds use Min for negative infinity, since a band's From value can be open
	    // towards minus infinity.
	    Element eLowerLimit = doc.createElement("FromValue");
		
		eRedElement = doc.createElement("Red");
		double fromValue_Red = definition.getFromValue_Red();
		if (!StringUtil.isNull(Double.toString(fromValue_Red)))
			if(Double.NEGATIVE_INFINITY == fromValue_Red)
				XMLHandler.setNodeValue(eRedElement,"Min");
			else
				XMLHandler.setNodeValue(eRedElement,Double.toString(fromValue_Red));
		eLowerLimit.appendChild(eRedElement);
		
		eYellowElement = doc.createElement("Yellow");
		double fromValue_Yellow = definition.getFromValue_Yellow();
		if (!StringUtil.isNull(Double.toString(fromValue_Yellow)))
			if(Double.NEGATIVE_INFINITY == fromValue_Yellow)
				XMLHandler.setNodeValue(eYellowElement,"Min");
			else
				XMLHandler.setNodeValue(eYellowElement,Double.toString(fromValue_Yellow));	
		eLowerLimit.appendChild(eYellowElement);
		
		eGreenElement = doc.createElement("Green");
		double fromValue_Green = definition.getFromValue_Green();
		if (!StringUtil.isNull(Double.toString(fromValue_Green)))
			if(Double.NEGATIVE_INFINITY == fromValue_Green)
				XMLHandler.setNodeValue(eGreenElement,"Min");
			else
				XMLHandler.setNodeValue(eGreenElement,Double.toString(fromValue_Green));			
	    eLowerLimit.appendChild(eGreenElement);
	    
	    if(definition.getKpiType().getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))
		{
	    	Element eLowerYellowElementForBidi = doc.createElement("YellowLower");
			double fromValue_LowerYellow = definition.getFromValue_LowerYellow();
			if (!StringUtil.isNull(Double.toString(fromValue_LowerYellow)))
				if(Double.NEGATIVE_INFINITY == fromValue_LowerYellow)
					XMLHandler.setNodeValue(eLowerYellowElementForBidi,"Min");
				else
					XMLHandler.setNodeValue(eLowerYellowElementForBidi,Double.toString(fromValue_LowerYellow));	
			eLowerLimit.appendChild(eLowerYellowElementForBidi);
			
			Element eLowerRedElementForBidi = doc.createElement("RedLower");
			double fromValue_LowerRed = definition.getFromValue_LowerRed();
			if (!StringUtil.isNull(Double.toString(fromValue_LowerRed)))
				if(Double.NEGATIVE_INFINITY == fromValue_LowerRed)
					XMLHandler.setNodeValue(eLowerRedElementForBidi,"Min");
				else
					XMLHandler.setNodeValue(eLowerRedElementForBidi,Double.toString(fromValue_LowerRed));			
			eLowerLimit.appendChild(eLowerRedElementForBidi);
		}
	    eKPITypeDetail.appendChild(eLowerLimit);		
		
		return eKPITypeDetail;
	}
	

	
	/**
	 * Checks the colour band ranges, the target value and the timezone. Every exception, including
	 * the KPIValidationExceptions thrown inside, is caught at the end and rethrown as a new
	 * KPIValidationException that carries only the original message.
	 */
	public final static void validateGeneralPanel(KPIDefinition originalFile, KPIDefinition definition,User user) throws KPIValidationException
	{
		try
		{
		if (definition == null)
			throw new KPIValidationException("No definition defined");
		// At most one flag is set. A type that is none of the three skips the per-type ordering
		// checks but still gets the NaN and From-not-above-To checks.
		boolean isPostiveSelected = false, isNegativeSelected = false, isBidirectionalSelected = false;
		if(KPIType.POSITIVE.equals(definition.getKpiType()))
				isPostiveSelected = true;
		else if(KPIType.NEGATIVE.equals(definition.getKpiType()))
				isNegativeSelected = true;
		else if(KPIType.BIDIRECTIONAL.equals(definition.getKpiType()))
			isBidirectionalSelected = true;
		
		// All ten bounds are checked for NaN, including the lower bands of a non-bidirectional
		// KPI.
		if(	Double.isNaN(definition.getFromValue_Red()) ||
			Double.isNaN(definition.getToValue_Red()) ||
			Double.isNaN(definition.getFromValue_Yellow()) ||
			Double.isNaN(definition.getToValue_Yellow()) ||
			Double.isNaN(definition.getFromValue_Green()) ||
			Double.isNaN( definition.getToValue_Green()) ||
			Double.isNaN(definition.getFromValue_LowerYellow()) ||
			Double.isNaN(definition.getToValue_LowerYellow()) ||
			Double.isNaN( definition.getFromValue_LowerRed()) ||
			Double.isNaN( definition.getToValue_LowerRed()) )
			throw new KPIValidationException("KPI_RANGE_PANEL_INPUT_NON_NUMERIC");
		
		//validate red Interval
		if(definition.getToValue_Red() < definition.getFromValue_Red())
		{
			// Each band must have From at most To. An infinite end still compares normally, for
			// example From minus infinity and To 50.
			throw new KPIValidationException("KPI_RANGE_PANEL_RED_TO_SMALLER_THAN_RED_FROM");
		}
		//validate yellow Interval
		if(definition.getToValue_Yellow() < definition.getFromValue_Yellow())
		{
			throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_TO_SMALLER_THAN_YELLOW_FROM");
		}
		//validate green Interval
		if(definition.getToValue_Green() < definition.getFromValue_Green())
		{
			throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_TO_SMALLER_THAN_GREEN_FROM");
		}
		//validate lower yellow Interval	
		if(definition.getToValue_LowerYellow() < definition.getFromValue_LowerYellow())
		{
			throw new KPIValidationException("KPI_RANGE_PANEL_LOWERYELLOW_TO_SMALLER_THAN_LOWERYELLOW_FROM");
		}
		//validate lower red Interval
		if(definition.getToValue_LowerRed() < definition.getFromValue_LowerRed())
		{
			throw new KPIValidationException("KPI_RANGE_PANEL_LOWERRED_TO_SMALLER_THAN_LOWERRED_FROM");
		}
		
		// Positive KPIs order the bands red, yellow, green from low to high. Only red's From and
		// green's To may be infinite, and each band must start at or above where the previous one
		// ends. Example: red minus infinity to 50, yellow 50 to 80 and green 80 to infinity
		// passes, while yellow starting at 40 fails. Negative KPIs mirror this with green lowest.
		// Bidirectional KPIs order the bands lower red, lower yellow, green, yellow, red.
		if(isPostiveSelected) {
			
			// red interval To cannot be inifnite
			if(definition.getToValue_Red() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_RED_TO_EMPTY");
			
			// yellow interval From cannot be negative-inifnite
			if(definition.getFromValue_Yellow() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_EMPTY");
			
			// yellow interval To cannot be inifnite
			if(definition.getToValue_Yellow() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_TO_EMPTY");
			
			// green interval From cannot be negative inifnite
			if(definition.getFromValue_Green() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_FROM_EMPTY");
					
			//Compare Yellow-From and Red-To
			if(definition.getFromValue_Yellow() < definition.getToValue_Red()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_SMALLER_THAN_RED_TO");
			}
			
			//Compare Green-From and Yellow-To
			if(definition.getFromValue_Green() < definition.getToValue_Yellow()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_FROM_SMALLER_THAN_YELLOW_TO");
			}
		}
		else if(isNegativeSelected) {
			
			// green interval To cannot be infinite
			if(definition.getToValue_Green() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_TO_EMPTY");
			
			// yellow interval From cannot be negative-inifnite
			if(definition.getFromValue_Yellow() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_EMPTY");
			
			// yellow interval To cannot be inifnite
			if(definition.getToValue_Yellow() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_TO_EMPTY");
			
			// red interval From cannot be negative inifnite
			if(definition.getFromValue_Red() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_RED_FROM_EMPTY");
					
			//Compare Yellow-From and Green-To
			if(definition.getFromValue_Yellow() < definition.getToValue_Green()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_SMALLER_THAN_GREEN_TO");
			}
			
			//Compare Red-From and Yellow-To
			if(definition.getFromValue_Red() < definition.getToValue_Yellow()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_RED_FROM_SMALLER_THAN_YELLOW_TO");
			}
		}
		else if(isBidirectionalSelected) {
			
			// Lower Red interval To cannot be inifnite
			if(definition.getToValue_LowerRed() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_LOWERRED_TO_EMPTY");
						
			// Lower Yellow interval From cannot be negative-inifnite
			if(definition.getFromValue_LowerYellow() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_LOWERYELLOW_FROM_EMPTY");
				
			// Lower Yellow interval To cannot be inifnite
			if(definition.getToValue_LowerYellow() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_LOWERYELLOW_TO_EMPTY");
			
			// Green interval From cannot be negative inifnite
			if(definition.getFromValue_Green() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_FROM_EMPTY");
			
			// Green interval To cannot be inifnite
			if(definition.getToValue_Green() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_TO_EMPTY");
			
			// Yellow interval From cannot be negative-inifnite
			if(definition.getFromValue_Yellow() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_EMPTY");
					
			// Yellow interval To cannot be inifnite
			if(definition.getToValue_Yellow() == Double.POSITIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_TO_EMPTY");
					
			// Red interval From cannot be negative inifnite
			if(definition.getFromValue_Red() == Double.NEGATIVE_INFINITY)
				throw new KPIValidationException("KPI_RANGE_PANEL_RED_FROM_EMPTY");
			
			//Compare Lower Yellow-From and Lower Red-To
			if(definition.getFromValue_LowerYellow() < definition.getToValue_LowerRed()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_LOWERYELLOW_FROM_SMALLER_THAN_LOWERRED_TO");
			}
			
			//Compare Green-From and Lower Yellow-To
			if(definition.getFromValue_Green() < definition.getToValue_LowerYellow()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_GREEN_FROM_SMALLER_THAN_LOWERYELLOW_TO");
			}
			
			//Compare Yellow-From and Green-To
			if(definition.getFromValue_Yellow() < definition.getToValue_Green()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_YELLOW_FROM_SMALLER_THAN_GREEN_TO");
			}
			
			//Compare Red-From and Yellow-To
			if(definition.getFromValue_Red() < definition.getToValue_Yellow()) {
				throw new KPIValidationException("KPI_RANGE_PANEL_RED_FROM_SMALLER_THAN_YELLOW_TO");
			}
			
		}
		
		// getTargetValue must be non-null. A non-blank target must parse as a double: "95.5"
		// passes and "95%" fails.
		if(!StringUtil.isNullOrEmpty(definition.getTargetValue().trim()))
		{
			try
			{
				Double.parseDouble(definition.getTargetValue().trim());
			}
			catch(NumberFormatException nfe)
			{
				LOG.warn("Target value non numeric",nfe);
				throw new KPIValidationException("KPI_TARGET_INPUT_NON_NUMERIC");
			}
		}
		// For a composite KPI the timezone is resolved from its child KPIs and may fail if they
		// disagree. For an existing KPI, if both the saved and the new timezone resolve, the saved
		// one is kept. If the saved version had none but the new one has, saving is refused.
		// Otherwise the newly resolved value, possibly null, is stored.
		TimeZone kpiTimeZone = resolveKPITimezone(definition, user);
		if(originalFile != null)
		{
			TimeZone oldTimezone = resolveKPITimezone(originalFile, user);
			if(oldTimezone != null && kpiTimeZone != null)
			{
				definition.setTimezone(oldTimezone);
			}
			else if(oldTimezone == null && kpiTimeZone != null)
			{
				throw new KPIValidationException("TIMEZONE_CANNOT_BE_CONFIGURED");
			}
			else
			{
				definition.setTimezone(kpiTimeZone);
			}
		}
			else
			{
				definition.setTimezone(kpiTimeZone);
		}
		}
		catch(Exception e)
		{
			LOG.error("Error ocurred while validating the General categories for KPI", e);
			throw new KPIValidationException(e.getMessage());
		}
	}
	
	/**
	 * Checks the attribute list. A provider name requires a provider class, there must be 1 to 128
	 * attributes, and at least one of the reader or writer roles must be set. Each attribute needs
	 * a name, a valid type, a valid length, a default when it is a non-nullable key, a source
	 * expression when a provider is set, and a name no other attribute uses. Every exception is
	 * wrapped into KPIValidationException.
	 */
	public static void validateDimensionsPanel(KPIDefinition definition, User user) throws KPIValidationException
	{
		try
		{
		List<MDOAttribute> attrs = definition.getAttributes();
		boolean isDataProviderPresent = !StringUtil.isNullOrEmpty(definition.getDataProvider());
		
		
		if(isDataProviderPresent)
		{	
			String dataProviderClass = definition.getDataProviderClass();
			if (StringUtil.isNullOrEmpty(dataProviderClass))
				throw new KPIValidationException("INVALID_DATASOURCE_SELECTED");
		}
			
		// Lists above 128 attributes are rejected before any per-attribute work, which also bounds
		// the pairwise name check below.
		if(attrs.size() > 128)
		{
			throw new KPIValidationException("TOO_MANY_ATTRIBUTES");
		}
		if(attrs.size() == 0)
		{
			throw new KPIValidationException("NO_ATTRIBUTES_DEFINED");
		}
		if(StringUtil.isNullOrEmpty(definition.getReaderRoles()) && StringUtil.isNullOrEmpty(definition.getWriterRoles()))
		{
			throw new KPIValidationException("NO_SECURITY_ROLES_FOUND");
		}
			
		int n = attrs.size();
		
		for(int j=0;j<n;j++)
		{
			MDOAttribute attr = attrs.get(j);
			
			String name = attr.getName();
			if(StringUtil.isNullOrEmpty(name))
			{
				throw new KPIValidationException("ATTRIBUTE_HAS_NO_NAME");
			}
			
			if(!MDOConstants.VALID_ATTRIBUTE_TYPES.contains(attr.getType()))
			{
				throw new KPIValidationException("ATTRIBUTE_HAS_INVALID_TYPE",attr.getName());
			}
			
			if((!StringUtil.isNullOrEmpty(attr.getName())) && (attr.getName().equals("Value")))
			{
				// Only for the attribute named exactly "Value": the provider query runs under a
				// mock request and session created for the user, so its column description can be
				// checked. RowCount 0 is passed because only the column list is read.
				MockHttpServletRequest request = new MockHttpServletRequest("http://localhost", "UTF-8");
				SessionHandler.create(request, user, true);
				LocalServiceConnection conn = new LocalServiceConnection(request);
				Map<String, String> overrides = new HashMap<String, String>();
				overrides.put("RowCount", "0");
				
				// Passes 60000 as the timeout argument of the query. The document must contain a
				// column list that IllumXmlUtilities can extract.
				Document doc = QueryEngine.execute(conn, definition.getDataProvider().trim(), overrides, 60000).getDocument();
				NodeList nlObjects = IllumXmlUtilities.getColumnListFromDocument(doc);
				List<ColumnDescribedItem> queryColList = new ArrayList<ColumnDescribedItem>();
				
		        int nObjects = nlObjects.getLength();
		        for (int i=0;i<nObjects;i++)
		        {
		            Element tran = (Element)nlObjects.item(i);
		            // A column's SourceColumn attribute is preferred, and Name is used when that
		            // is empty.
		            String queryColName = tran.getAttribute("SourceColumn");
		            if (StringUtil.isNullOrEmpty(queryColName))
		            	queryColName = tran.getAttribute("Name");
		            String desc = tran.getAttribute("Description");
		            ColumnDescribedItem item = new ColumnDescribedItem(queryColName, desc,
		            		tran.getAttribute("MinRange"), tran.getAttribute("MaxRange"), tran.getAttribute("SQLDataType"), "");
		            queryColList.add(item);
		        }
		        
		        if(queryColList.size() > 0)
				{
					for(ColumnDescribedItem currColumn : queryColList) 
					{
						String currColumnName = currColumn.getName();
						// A column matches when its name occurs anywhere in the source expression,
						// so several columns can match one attribute, and each match must have a
						// numeric SQL type. For example, column "Amt" also matches a source
						// "AmtNet".
						if(attr.getSourceName().contains(currColumnName)) 
						{	
							//the Value attribute must map to a numeric column
							switch(currColumn.getSQLDataType()) 
							{
							case Types.TINYINT:
								break;
								
							case Types.DOUBLE:
								break;
								
							case Types.DECIMAL:
								break;
								
							case Types.FLOAT:
								break;
								
							case Types.INTEGER:
								break;
								
							case Types.BIGINT:
								break;
								
							case Types.SMALLINT:
								break;
								
							case Types.NUMERIC:
								break;
								
							default:
								throw new KPIValidationException("WRONG_DATA_TYPE");
							}
						}
					}
				}
			}
			
			// Lengths of -2 or less are rejected for every type, while -1 passes here.
			if(attr.getLength() <= -2)
			{
				throw new KPIValidationException("ATTRIBUTE_HAS_INVALID_LENGTH",attr.getName());
			}
			
			// A string attribute with a length below 1 always fails, because such a length can
			// never equal 1.
			if(attr.getType() == VariantDataTypes.STRING && attr.getLength()<1)
			{
				if(attr.getLength() != 1)
					throw new KPIValidationException("ATTRIBUTE_HAS_INVALID_LENGTH",attr.getName());
			}

			// The MDOValidationException raised here is turned into a KPIValidationException by
			// the catch block at the end.
			if (attr.isKey() && attr.getDefaultValue().isNull() && !attr.isAllowNullsForKeys()){
				throw new MDOValidationException("DEFAULT_MISSING_FOR_NULL_FIELD");
			}
			
			// With a data provider, every attribute needs a source expression to read its value
			// from.
			if(isDataProviderPresent && StringUtil.isNullOrEmpty(attr.getSourceName()))
			{
				throw new KPIValidationException("ATTRIBUTE_HAS_INVALID_EXPRESSION",attr.getName());
			}
			
			// Each pair is compared twice. With the 128-attribute cap that is at most 128 × 127 =
			// 16256 comparisons.
			for(int i=0;i<n;i++)
			{
				if(i!=j)
				{
					MDOAttribute iter = attrs.get(i);
					if(iter.getName().equals(attr.getName()))
					{
						throw new KPIValidationException("ATTRIBUTE_LIST_HAS_DUPLICATE_NAMES",iter.getName());
					}
				}
			}
		}
		}
		catch(Exception e)
		{
			// The original exception becomes the cause, so any message key it carried is kept
			// inside the wrapper.
			LOG.error("Error ocurred while validating the General categories for KPI", e);
			throw new KPIValidationException(e);
		}
			
	}

	/**
	 * Reads the General element that toXMLGeneralTag writes, trimming text values. Each of the
	 * description, unit, storage interval and target elements must be present, because their text
	 * is trimmed without a null check.
	 */
	private final static void xmlToDefinitionGeneralTag(Element eGeneral, KPIDefinition definition) throws Exception
	{
		String val = XMLHandler.getNodeValue(eGeneral);
		Element eDesc = XMLHandler.getChildElementByTagName(eGeneral, "KPIDescription");
		val = XMLHandler.getNodeValue(eDesc);
		if (!StringUtil.isNull(val.trim()))
		{
			definition.setKpiDescription(val.trim());
		}

		Element eDataType = XMLHandler.getChildElementByTagName(eGeneral, "DataType");
		val = XMLHandler.getNodeValue(eDataType);
		// The data type and aggregation are converted from their stored names by the enum lookups.
		KPIDataType selectedDataType = KPIDataType.getDataTypeFromString(val);
		definition.setDataType(selectedDataType);
		
		Element eUOM = XMLHandler.getChildElementByTagName(eGeneral, "UnitOfMeasure");
		val = XMLHandler.getNodeValue(eUOM);
		if (!StringUtil.isNull(val.trim()))
		{
			definition.setUnitOfMeasue(val.trim());
		}
		
		Element eIsEquidistant = XMLHandler.getChildElementByTagName(eGeneral, "IsEquidistant");
		val = XMLHandler.getNodeValue(eIsEquidistant);
		// Empty text falls back to converting "0".
		if (!StringUtil.isNull(val.trim()) && !"".equalsIgnoreCase(val.trim()))
		{
			definition.setEquidistant(ConversionUtil.stringToBoolean(val.trim()));
		}
		else
			definition.setEquidistant(ConversionUtil.stringToBoolean("0"));
		
		Element eEquidistantInterval = XMLHandler.getChildElementByTagName(eGeneral, "DataStorageInterval");
		val = XMLHandler.getNodeValue(eEquidistantInterval);
		if (!StringUtil.isNull(val.trim()))
		{
			definition.setEquidistantDataCollectionInterval(val.trim());
		}
		
		Element eKPITypeDetail = XMLHandler.getChildElementByTagName(eGeneral, "KPITypeDetail");
		xmlToDefinitionGeneralKPITypeDetailTag(eKPITypeDetail,definition);
		
		Element eTarget = XMLHandler.getChildElementByTagName(eGeneral, "TargetValue");
		val = XMLHandler.getNodeValue(eTarget);
		if (!StringUtil.isNull(val.trim()))
		{
			definition.setTargetValue(val.trim());
		}
		
		Element eAggregationType = XMLHandler.getChildElementByTagName(eGeneral, "AggregationLogic");
		val = XMLHandler.getNodeValue(eAggregationType);
		
		KPIAggregation selectedAggregation = KPIAggregation.getAggregationFromString(val);
		definition.setAggregation(selectedAggregation);
		//Loading timezone for base mode.
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE)
		{
			// Only base KPIs read a timezone. TimeZone.getTimeZone returns GMT for an ID it does
			// not recognise, so a malformed ID does not throw.
			Element eTimezone = XMLHandler.getChildElementByTagName(eGeneral, "Timezone");
			if(eTimezone != null)
			{
				val = XMLHandler.getNodeValue(eTimezone);
				if(!StringUtil.isNullOrEmpty(val))
				{
					definition.setTimezone(TimeZone.getTimeZone(val));
				}
			}
		}
	}

	/**
	 * Reads the band limits written by toXMLKPITypeDetailTag. The type is read first, because only
	 * bidirectional KPIs have YellowLower and RedLower, and getKPITypeFromString must return
	 * non-null.
	 */
	private static final void xmlToDefinitionGeneralKPITypeDetailTag(Element eKPITypeDetail, KPIDefinition definition) throws Exception
	{
		String val = XMLHandler.getNodeValue(eKPITypeDetail);
		Element eKPIType = XMLHandler.getChildElementByTagName(eKPITypeDetail, "KPIType");
		val = XMLHandler.getNodeValue(eKPIType);
		KPIType selectedKPIType = KPIType.getKPITypeFromString(val);
		definition.setKpiType(selectedKPIType);
		Element eUpperLimit = XMLHandler.getChildElementByTagName(eKPITypeDetail, "ToValue");
		Element eRed = XMLHandler.getChildElementByTagName(eUpperLimit, "Red");
		val = XMLHandler.getNodeValue(eRed);
		if (!StringUtil.isNull(val.trim()))
		{
			// Max is matched case-sensitively and only in ToValue. Any other text goes through
			// parseDouble, whose NumberFormatException propagates out of xmlToDefinition.
			if("Max".equals(val)) {
				definition.setToValue_Red(Double.POSITIVE_INFINITY);
			}
			else {
				definition.setToValue_Red(Double.parseDouble(val));
			}
		}
		Element eGreen = XMLHandler.getChildElementByTagName(eUpperLimit, "Green");
		val = XMLHandler.getNodeValue(eGreen);
		if (!StringUtil.isNull(val.trim()))
		{
			if("Max".equals(val)) {
				definition.setToValue_Green(Double.POSITIVE_INFINITY);
			}
			else {
				definition.setToValue_Green(Double.parseDouble(val));
			}
		}
		Element eYellow = XMLHandler.getChildElementByTagName(eUpperLimit, "Yellow");
		val = XMLHandler.getNodeValue(eYellow);
		if (!StringUtil.isNull(val.trim()))
		{
			if("Max".equals(val)) {
				definition.setToValue_Yellow(Double.POSITIVE_INFINITY);
			}
			else {
				definition.setToValue_Yellow(Double.parseDouble(val));
			}
		}
		
		// Child elements are looked up by name, so the Red, Green, Yellow read order does not
		// depend on the order they were written.
		if(selectedKPIType.getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))
		{
			Element eLowerYellow = XMLHandler.getChildElementByTagName(eUpperLimit, "YellowLower");
			val = XMLHandler.getNodeValue(eLowerYellow);
			if (!StringUtil.isNull(val.trim()))
			{
				if("Max".equals(val)) {
					definition.setToValue_LowerYellow(Double.POSITIVE_INFINITY);
				}
				else {
					definition.setToValue_LowerYellow(Double.parseDouble(val));
				}
			}
			Element eLowerRed = XMLHandler.getChildElementByTagName(eUpperLimit, "RedLower");
			val = XMLHandler.getNodeValue(eLowerRed);
			if (!StringUtil.isNull(val.trim()))
			{
				if("Max".equals(val)) {
					definition.setToValue_LowerRed(Double.POSITIVE_INFINITY);
				}
				else {
					definition.setToValue_LowerRed(Double.parseDouble(val));
				}
			}
	    }
		
		// In FromValue only Min maps to negative infinity, and a Max here would fail parsing.
		Element eLowerLimit = XMLHandler.getChildElementByTagName(eKPITypeDetail, "FromValue");
		eRed = XMLHandler.getChildElementByTagName(eLowerLimit, "Red");
		val = XMLHandler.getNodeValue(eRed);
		if (!StringUtil.isNull(val.trim()))
		{
			if("Min".equals(val)) {
				definition.setFromValue_Red(Double.NEGATIVE_INFINITY);
			}
			else {
				definition.setFromValue_Red(Double.parseDouble(val));
			}
		}
		eGreen = XMLHandler.getChildElementByTagName(eLowerLimit, "Green");
		val = XMLHandler.getNodeValue(eGreen);
		if (!StringUtil.isNull(val.trim()))
		{
			if("Min".equals(val)) {
				definition.setFromValue_Green(Double.NEGATIVE_INFINITY);
			}
			else {
				definition.setFromValue_Green(Double.parseDouble(val));
			}
				
		}
		eYellow = XMLHandler.getChildElementByTagName(eLowerLimit, "Yellow");
		val = XMLHandler.getNodeValue(eYellow);
		if (!StringUtil.isNull(val.trim()))
		{
			if("Min".equals(val)) {
				definition.setFromValue_Yellow(Double.NEGATIVE_INFINITY);
			}
			else {
				definition.setFromValue_Yellow(Double.parseDouble(val));
			}
		}
		
		if(selectedKPIType.getName().equalsIgnoreCase(KPIType.BIDIRECTIONAL.getName()))
		{
			Element eLowerYellow = XMLHandler.getChildElementByTagName(eLowerLimit, "YellowLower");
			val = XMLHandler.getNodeValue(eLowerYellow);
			if (!StringUtil.isNull(val.trim()))
			{
				if("Min".equals(val)) {
					definition.setFromValue_LowerYellow(Double.NEGATIVE_INFINITY);
				}
				else {
					definition.setFromValue_LowerYellow(Double.parseDouble(val));
				}
			}
			Element eLowerRed = XMLHandler.getChildElementByTagName(eLowerLimit, "RedLower");
			val = XMLHandler.getNodeValue(eLowerRed);
			if (!StringUtil.isNull(val.trim()))
			{
				if("Min".equals(val)) {
					definition.setFromValue_LowerRed(Double.NEGATIVE_INFINITY);
				}
				else {
					definition.setFromValue_LowerRed(Double.parseDouble(val));
				}
			}
	    }
	}
	
	/**
	 * Accepts either the Tasks element itself or its parent. Null input or a missing Tasks element
	 * gives an empty list, and child nodes that are not elements, such as whitespace, are skipped.
	 */
	public static List<TaskInfo> getTaskList(Element mdoTaskListElement, boolean local)
	{
		List<TaskInfo> taskList = new ArrayList<TaskInfo>();
		Element eTaskList = null;
		if (mdoTaskListElement == null)
			return new ArrayList<TaskInfo>();
		if (mdoTaskListElement.getNodeName().equals("Tasks"))
		{
			eTaskList = mdoTaskListElement;
		}else{
			eTaskList = XMLHandler.getChildElementByTagName(mdoTaskListElement, "Tasks");
		}
		if (eTaskList == null)
			return taskList;
		NodeList eTasks = eTaskList.getChildNodes();
		int n = eTasks.getLength();
		for (int i=0;i<n;i++)
		{
			Node taskNode = eTasks.item(i);
			if (taskNode instanceof Element)
			{
				Element eTask = (Element)eTasks.item(i);
				TaskInfo task = new KPITaskInfo();
				try
				{
					// fromXml fills the KPITaskInfo from the element, and local is passed through
					// unchanged.
					task.fromXml(eTask,local);
				}
				catch(CronException e)
				{
					// A CronException is only written to the console.
					ConsoleLogger.error(e);
				}
				
				// The task is added even after a CronException, possibly only partly filled.
				taskList.add(task);
			}
		}
		return taskList;
	}
	
	/**
	 * Returns the lowest id, counting from 1, that no attribute uses, whatever the list
	 * order. Ids 1,2,3 give 4, and ids 1,3 give 2. An id of 0 never matches because the candidate
	 * starts at 1.
	 */
	public static int getNewAttributeId(KPIDefinition definition)
	{
		int propIndex = 1;
		Set<Integer> usedIds = new HashSet<Integer>();
		List<MDOAttribute> attributes = definition.getAttributes();
		Iterator<MDOAttribute> iter = attributes.iterator();
		while (iter.hasNext())
		{
			MDOAttribute info = iter.next();
			int id = info.getId();
			usedIds.add(id);
		}
		// Ends after at most size + 1 candidates. With ids {1, 2, 3}, the candidates 1, 2 and 3
		// are tried before 4 is returned.
		while (usedIds.contains(propIndex))
			propIndex++;
		return propIndex;
	}
	
	/**
	 * Turns each lifecycle task into a scheduler Job for the given path, with -1 as the id
	 * argument and a filepath parameter. Each task is disabled on the definition before its job is
	 * built, so this call changes the definition. A null definition returns an empty list.
	 */
	public static List<Job> getKPIJobs(String fullpath, KPIDefinition definition, User user)
			throws Exception
	{
		List<Job> jobs = new ArrayList<Job>();
		if (definition != null)
		{
			for (TaskInfo task : definition.getLifeCycle())
			{
				task.setEnabled(false);
				Job job = task.getJob(-1L, fullpath, user);
				job.setFullPath(fullpath);
				job.getParameters().put("filepath", fullpath);
				jobs.add(job);
			}
		}
		return jobs;
	}

	
	/**
	 * Decides how cached data must react to a save. A new definition maps its attributes to
	 * FIELD1..FIELDn in list order and reports -1. An existing one is compared with the saved
	 * version by attribute id, and the findings are collected under message keys in the returned
	 * info.
	 */
	public static MDOConflictsInfo checkColumnMappings(KPIDefinition originalFile,KPIDefinition definition)
				throws Exception
	{
		// -1: no conflict, 0: delete cache, 1: update cache
		int behavior = -1;
		Map<String, List<MDOAttribute>> deleteMessages = new HashMap<String, List<MDOAttribute>>();
		Map<String, List<MDOAttribute>> updateMessages = new HashMap<String, List<MDOAttribute>>();
		if (LOG.isDebugEnabled())
		{
			LOG.debug("checking column mappings for "+definition);
		}
		// With no saved version, numbering starts at FIELD1 regardless of existing mappings.
		if (originalFile == null)
		{
			int count = 1;
			for (MDOAttribute attr : definition.getAttributes())
			{
				// Existing mappings are overwritten, and each overwrite is logged with the whole
				// definition.
				if(!StringUtil.isNullOrEmpty(attr.getMappedFieldName()))
				{
					LOG.error("Attribute already has a mapping, overriding: "+definition.toString());
				}
				attr.setMappedFieldName("FIELD" + count);
				count++;
			}
			behavior = -1;
		} 
		else
		{
			// existing definition
			// check if any mappings are getting removed or changed.
			boolean deleteCache = false;
			boolean updateCache = false;
			List<MDOAttribute> newAttrs = definition.getAttributes();
			List<MDOAttribute> existingAttrs = originalFile.getAttributes();

			int newAttrsSize = newAttrs.size(); 
			
			//create hash maps of all new and existing attributes for fast lookup.
			int i = 0;
			// Attributes are keyed by id, so a renamed attribute with the same id counts as
			// unchanged. If two new attributes share an id, the later one wins.
			Map<Integer,MDOAttribute> newAttrMap = new HashMap<Integer, MDOAttribute>();
			Iterator<MDOAttribute> iter = newAttrs.iterator();
			while (iter.hasNext())
			{
				MDOAttribute attr = iter.next();
				newAttrMap.put(attr.getId(), attr);
			}
			Map<Integer,MDOAttribute> originalAttrMap = new HashMap<Integer, MDOAttribute>();
			Iterator<MDOAttribute> iter1 = existingAttrs.iterator();
			while (iter1.hasNext())
			{
				MDOAttribute originalAttr = iter1.next();
				int id = originalAttr.getId();
				originalAttrMap.put(id, originalAttr);
				
				// Ids present only in the saved version are removed attributes. Attributes that
				// are neither custom nor allow nulls for keys are reported as mapped, and all
				// others as custom.
				MDOAttribute newAttr = newAttrMap.get(id);
				if(newAttr == null)
				{
					//Attribute with a given id was deleted or modified
					if(!originalAttr.isCustom() && !originalAttr.isAllowNullsForKeys())
					{
						//deleted/modified mapped attribute, has an impact on cache
						addToMap(updateMessages, "REMOVED_MAPPED_ATTR", originalAttr);
					}
					else
					{
						//custom attribute
						addToMap(updateMessages, "REMOVED_CUSTOM_ATTR", originalAttr);
					}
					updateCache = true;
				}
			}

			// Example: saved ids {1, 2} and new ids {2, 3} report id 1 as removed and id 3 as
			// added, giving UPDATE_CACHE. For id 2, a changed key flag or length is also reported.
			for (; i < newAttrsSize; i++)
			{
				MDOAttribute newAttr = newAttrs.get(i);
				MDOAttribute existingAttr = originalAttrMap.get(newAttr.getId());
				if(existingAttr == null)
				{
					//This attr was added since last save
					if(!newAttr.isCustom() && !newAttr.isAllowNullsForKeys())
					{
						//added a new mapped attribute, has an impact on cache
						addToMap(updateMessages, "NEW_MAPPED_ATTR", newAttr);
					}
					else
					{
						//custom attribute
						addToMap(updateMessages, "NEW_CUSTOM_ATTR", newAttr);
					}
					updateCache = true;
				}
				else if(existingAttr != null)
				{
					//changes to key status or attribute length require a cache update
					if (newAttr.isKey() != existingAttr.isKey())
					{
						updateCache = true;
						addToMap(updateMessages, "ATTR_HAS_MISMATCHED_KEY_STATUS", newAttr);
					}

					if (newAttr.getLength() != existingAttr.getLength())
					{
						updateCache = true;
						addToMap(updateMessages, "ATTR_HAS_MISMATCHED_LENGTH", newAttr);
					}
				}
				
				//existing attributes that are changed in another way like, name or description have no impact on the cache
			}
			
			// The behaviour falls back to LEAVE_CACHE_AS_IS only when no removal, addition or key
			// or length change was found.
			if (deleteCache){
				behavior = MDOConstants.DELETE_CACHE;
			}else if (updateCache){
				behavior = MDOConstants.UPDATE_CACHE;
			}else{
				behavior = MDOConstants.LEAVE_CACHE_AS_IS;
			}
		}
		MDOConflictsInfo info = new MDOConflictsInfo();
		info.setBehavior(behavior);
		info.setDeleteMessages(deleteMessages);
		info.setUpdateMessages(updateMessages);
		return info;
	}
	/**
	 * Groups attributes under a message key and creates the list on first use. A null attribute
	 * still registers the key, with an empty list.
	 */
	private static void addToMap(Map<String,List<MDOAttribute>> map, String key,MDOAttribute attr)
	{
		List<MDOAttribute> attrs = map.get(key);
		if (attrs == null)
		{
			attrs = new ArrayList<MDOAttribute>();
		}
		if (attr != null)
		{
			attrs.add(attr);
		}
		map.put(key, attrs);
	}
	
	/**
	 * Builds the JSON text by concatenation, with MDOUtilities.createNameValuePair producing each
	 * "name" : value pair. The data type, KPI type, aggregation, metadata and dynamic input
	 * parameter list must be non-null, because they are dereferenced directly.
	 */
	public final static String definitionToJSON(KPIDefinition definition) throws Exception
	{
		StringBuffer jsonOutput = new StringBuffer();

		if (definition == null)
			throw new Exception("No definition found");

		jsonOutput.append("{ ");
		jsonOutput.append("\"");
		jsonOutput.append("KPIDefinition");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		
		jsonOutput.append("\"");
		jsonOutput.append("General");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("KPIDescription", definition.getKpiDescription()));
		jsonOutput.append(", ");
		// The granularity pair is placed inside General here, unlike the XML, where it sits under
		// the root.
		jsonOutput.append(MDOUtilities.createNameValuePair("DataType", definition.getDataType().getName()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("UnitOfMeasure", definition.getUnitOfMeasue()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("IsEquidistant",ConversionUtil.booleanToString(definition.isEquidistant())));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("DataStorageInterval",definition.getEquidistantDataCollectionInterval()));
		jsonOutput.append(", ");
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE)
			jsonOutput.append(MDOUtilities.createNameValuePair("QuarterMinutesGranularity", ConversionUtil.booleanToString(definition.isQuarterAndMinutesGranularity())));
		else
			jsonOutput.append(MDOUtilities.createNameValuePair("QuarterGranularity", ConversionUtil.booleanToString(definition.isQuarterGranularity())));
		jsonOutput.append(", ");
		jsonOutput.append("\"");
		jsonOutput.append("KPITypeDetail");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("KPIType", definition.getKpiType().getName()));
		jsonOutput.append(", ");
		jsonOutput.append("\"");
		jsonOutput.append("ToValue");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Red", definition.getToValue_Red()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Yellow", definition.getToValue_Yellow()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Green", definition.getToValue_Green()));
		// The lower bands are detected by comparing the type name exactly with "Bi-directional",
		// whereas the XML code compares with KPIType.BIDIRECTIONAL ignoring case.
		if(definition.getKpiType().getName().equals("Bi-directional"))
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("YellowLower", definition.getToValue_LowerYellow()));
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("RedLower", definition.getToValue_LowerRed()));
		}	
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		jsonOutput.append("\"");
		jsonOutput.append("FromValue");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Red", definition.getFromValue_Red()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Yellow", definition.getFromValue_Yellow()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("Green", definition.getFromValue_Green()));		
		if(definition.getKpiType().getName().equals("Bi-directional"))
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("YellowLower", definition.getFromValue_LowerYellow()));
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("RedLower", definition.getFromValue_LowerRed()));
		}
		jsonOutput.append(" }");
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("TargetValue", definition.getTargetValue()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("AggregationLogic", definition.getAggregation().getName()));
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE)
			jsonOutput.append(MDOUtilities.createNameValuePair("Mode", "Base"));
		else
			jsonOutput.append(MDOUtilities.createNameValuePair("Mode", "Composite"));
		jsonOutput.append(", ");
		jsonOutput.append("\"");
		jsonOutput.append("DropAndRemapCache");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("\"");
		// Appends the Java boolean text, true or false, inside quotes.
		jsonOutput.append(definition.isDropAndRemapCache());
		jsonOutput.append("\"");
		jsonOutput.append(", ");		
		
		jsonOutput.append(MDOUtilities.createNameValuePair("DataProvider", definition.getDataProvider()));
		
		if(!StringUtil.isNullOrEmpty(definition.getDataProviderClass()))
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("DataProviderClass", definition.getDataProviderClass()));
		}
		if(!StringUtil.isNullOrEmpty(definition.getTransactionOutputParameter()))
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("TransactionOutputParameter", definition.getTransactionOutputParameter()));
		}
		
		if(definition.getPersistenceMode() != null)
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("PersistenceMode", definition.getPersistenceMode().getName()));
		}
		
		if(definition.getLogLevel() != null)
		{
			jsonOutput.append(", ");
			jsonOutput.append(MDOUtilities.createNameValuePair("LogLevel", definition.getLogLevel().getText()));
		}
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("TransactionAttributeMode", String.valueOf(definition.getTransactionAttributeMode())));

		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("CurrentDate", String.valueOf(definition.isCurrentDate())));

		jsonOutput.append(", ");
		jsonOutput.append("\"");
		jsonOutput.append("KPIDimensions");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append("\"");
		jsonOutput.append("KPIAttributes");
		jsonOutput.append("\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");

		// The MDOAttribute array appears only when attributes exist, and otherwise KPIAttributes
		// is an empty object.
		if(definition.getAttributes().size() > 0)
		{
			jsonOutput.append("\"MDOAttribute\"");
			jsonOutput.append(" : ");
			jsonOutput.append("[ ");

			int indexAttribute = 0;
			Iterator<MDOAttribute> iter = definition.getAttributes().iterator();
			while (iter.hasNext())
			{
				indexAttribute++;
				MDOAttribute attr = iter.next();
				jsonOutput.append(attr.toJSON());
				// A comma follows every element except the last, found by comparing the running
				// count with the list size. Three attributes produce two commas.
				if((indexAttribute!=definition.getAttributes().size()))
					jsonOutput.append(", ");
			}

			jsonOutput.append(" ]");
		}
		jsonOutput.append(" }");
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		// ObjectMeta.toJSON supplies both its key and its value.
		jsonOutput.append(definition.getMetaData().toJSON());
		jsonOutput.append(", ");
		jsonOutput.append("\"DisplayTemplate\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		if (!StringUtil.isNullOrEmpty(definition.getDisplayTemplate()))
		{
			jsonOutput.append(MDOUtilities.createNameValuePair("Name", definition.getDisplayTemplate()));
			if (definition.getDisplayTemplateInputs() != null && definition.getDisplayTemplateInputs().size() > 0)
			{
				jsonOutput.append(", ");
				jsonOutput.append("\"DisplayTemplateInput\"");
				jsonOutput.append(" : ");
				jsonOutput.append("[ ");

				int displayTemplateInputIndex = 0;
				Iterator<Entry<String, PrimitiveVariantData>> displayTemplateInputIter = definition.getDisplayTemplateInputs().entrySet().iterator();
				while (displayTemplateInputIter.hasNext())
				{
					displayTemplateInputIndex++;
					Entry<String, PrimitiveVariantData> entry = displayTemplateInputIter.next();
					
					jsonOutput.append("{ ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Value", entry.getValue().stringValue()));
					jsonOutput.append(" }");
					if ((displayTemplateInputIndex != definition.getDisplayTemplateInputs().size()))
						jsonOutput.append(", ");
				}

				jsonOutput.append(" ]");
			}
		}
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		jsonOutput.append("\"QueryTemplate\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		if (!StringUtil.isNullOrEmpty(definition.getQueryTemplate()))
		{
			jsonOutput.append(MDOUtilities.createNameValuePair("Name", definition.getQueryTemplate()));
			if (definition.getQueryTemplateInputs() != null && definition.getQueryTemplateInputs().size() > 0)
			{
				jsonOutput.append(", ");
				jsonOutput.append("\"QueryTemplateInput\"");
				jsonOutput.append(" : ");
				jsonOutput.append("[ ");

				int queryTemplateInputIndex = 0;
				Iterator<Entry<String, PrimitiveVariantData>> queryTemplateInputIter = definition.getQueryTemplateInputs().entrySet().iterator();
				while (queryTemplateInputIter.hasNext())
				{
					queryTemplateInputIndex++;
					Entry<String, PrimitiveVariantData> entry = queryTemplateInputIter.next();
					
					jsonOutput.append("{ ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Value", entry.getValue().stringValue()));
					jsonOutput.append(" }");
					if ((queryTemplateInputIndex != definition.getQueryTemplateInputs().size()))
						jsonOutput.append(", ");
				}

				jsonOutput.append(" ]");
			}
		}
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("ReaderRoles", definition.getReaderRoles()));
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("WriterRoles", definition.getWriterRoles()));
		
		jsonOutput.append(", ");
		jsonOutput.append("\"Customization\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		// Entries with an empty name are skipped, and null values are written as empty strings.
		if(definition.getCustomizationParameters() != null)
		{
			jsonOutput.append("\"CustomizationParameter\"");
			jsonOutput.append(" : ");
			jsonOutput.append("[ ");
			
			int custParamIndex = 0;
			Iterator<Entry<String, VariantData>> custParamIter = definition.getCustomizationParameters().entrySet().iterator();
			while (custParamIter.hasNext())
			{
				custParamIndex++;
				Entry<String, VariantData> entry = custParamIter.next();
				
				if (!StringUtil.isNullOrEmpty(entry.getKey()))
				{
					jsonOutput.append("{ ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Name", entry.getKey()));
					jsonOutput.append(", ");
					jsonOutput.append(MDOUtilities.createNameValuePair("Value", entry.getValue() != null ? entry.getValue().stringValue() : ""));
					jsonOutput.append(" }");
					if ((custParamIndex != definition.getCustomizationParameters().size()))
						jsonOutput.append(", ");
				}
			}

			jsonOutput.append(" ]");	
		}
		jsonOutput.append(" }");
		jsonOutput.append(", ");
		jsonOutput.append("\"DynamicInputParameters\"");
		jsonOutput.append(" : ");
		jsonOutput.append("{ ");
		jsonOutput.append("\"DynamicInputParameter\"");
		jsonOutput.append(" : ");
		jsonOutput.append("[ ");
		
		// A comma follows every parameter except the one at index size - 1. Each parameter
		// produces its own JSON through toJSON.
		for(int dynamicParamIndex = 0; dynamicParamIndex < definition.getDynamicInputParameters().size(); dynamicParamIndex++)
		{
			jsonOutput.append(definition.getDynamicInputParameters().get(dynamicParamIndex).toJSON());
			
			if ((dynamicParamIndex != definition.getDynamicInputParameters().size()-1))
				jsonOutput.append(", ");
		}
		
		jsonOutput.append(" ]");
		jsonOutput.append(" }");	
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("DebugMode", ConversionUtil.booleanToString(definition.isDebugMode())));	
		jsonOutput.append(", ");
		jsonOutput.append(MDOUtilities.createNameValuePair("DropAndRemapCache", ConversionUtil.booleanToString(definition.isDropAndRemapCache())));	
		jsonOutput.append(" }");
		jsonOutput.append(" }");
		return jsonOutput.toString();
	}
	
	/**
	 * Utility method for get resolve KPI timezone from loading upstream KPIs
	 *
	 * @param fullPath path of the KPI definition
	 * @return resolved timezone, GMT if the definition cannot be loaded
	 */		
	public static TimeZone resolveKPITimezone(String fullPath,User user)
	{
		// Loads the definition at the path for the user and resolves its timezone. Any failure,
		// including a timezone mismatch between child KPIs, is logged and gives GMT.
		try
		{
			RuntimeKPIDefinition definition = KPIManager.loadDefinition(fullPath, user);
			return resolveKPITimezone(definition, user);
		}
		catch(Exception e)
		{
			LOG.error("Unabel to load"+fullPath, e);
			return TimeZone.getTimeZone("GMT");
		}
	}

	/**
	 * Utility method for get resolve KPI timezone from loading upstream KPIs
	 *
	 * @param definition KPI definition
	 * @return resolved timezone
	 * @throws KPIValidationException
	 */	
	public static TimeZone resolveKPITimezone(KPIDefinition definition, User user) throws KPIValidationException
	{
		// base mode
		if(definition.getMode() == KPIConstants.BASE_KPI_MODE)
		{
			// A base KPI returns its own timezone, which may be null.
			return definition.getTimezone();
		}
		// composite mode
		else if(definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE)
		{
			// Each child path is loaded and resolved recursively, so nested composites reach their
			// base KPIs. An empty child list returns null.
			List<String> childKpis = definition.getKpiList();
			TimeZone tempHolder = null;
			for(String kpiPath : childKpis)
			{
				try
				{
					RuntimeKPIDefinition childKPI = KPIManager.loadDefinition(kpiPath, user);
					TimeZone timezone = resolveKPITimezone(childKPI, user);
					if(timezone == null)
					{
						// A child without a timezone counts as the JVM default zone.
						timezone = TimeZone.getDefault();
					}
					if(tempHolder == null)
					{
						tempHolder = timezone;
					}
					else if (tempHolder.getRawOffset() != timezone.getRawOffset())
					{
						// Only raw offsets are compared, so two zones with the same standard
						// offset but different daylight-saving rules are accepted together.
						throw new KPIValidationException("TIMEZONE_ARE_NOT_SAME_CHILD_KPI");
					}	
				}
				catch(KPIValidationException kp)
				{
					LOG.error("Timezones are not same for KPI: " + definition.getFullPath(), kp);
					throw kp;
				}
				catch(Exception e)
				{
					// A child that cannot be loaded is logged and skipped, so the result comes
					// from the children that did load. It is null if none of them load.
					LOG.error("Unable to load Child KPI for finding timezone", e);
				}
			}
			// Returns the first child's timezone once all children share its raw offset.
			return tempHolder;
		}
		else
		{
			//unknown mode
			return null;
		}		
	}
}
