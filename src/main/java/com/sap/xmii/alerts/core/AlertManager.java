package com.sap.xmii.alerts.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.alerts.utils.AlertFilter;
import com.sap.xmii.alerts.utils.AlertLog;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.bls.engine.RunnerType;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionRuntimeImage;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.mailnotification.MailNotificationHandler;
import com.sap.xmii.storage.connections.MailMessage;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manager for the definitions of alerts. With this class users are able load a definitions with
 * the methods {@link #loadDefinition(String, User)} and 
 * {@link #loadDefinition(long, User)} and save definitions with {@link #saveDefinition(String, String, ContentResourceInfo, User, boolean, boolean)}.  
 *
 */
public class AlertManager
{
	private static Logger LOG = new Logger(AlertManager.class);

	/**
	 * Try to load the definition of an alert based on its fullpath.
	 * @param fullPath The fullpath of the alert.
	 * @param user The user who wants to access the alert definition.
	 * @return The definition of the alert in a RuntimeAlertDefinition object.
	 * @throws Exception If any errors occur the Exception will be thrown.
	 */
	public static AlertDefinition loadDefinition(String fullPath, User user) throws Exception
	{
		//Resolve the folder path of the file
		Path filePath = CatalogUtilities.getPathForFile(fullPath, user.getName(), false);

		if(filePath == null)
		{
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}

		// The file name is the text after the last slash; with no slash, lastIndexOf returns -1
		// and the whole path is used as the name.
		int filenameMarker = fullPath.lastIndexOf("/");
		String filename = fullPath.substring(filenameMarker + 1,fullPath.length());

		return loadDefinition(filePath, filename, user);
	}
	
	/**
	 * Try to find the definition of an alert with the file id. 
	 * @param fileId The file id of the alert file.
	 * @param user The user who wants to load the definition.
	 * @return The definition of the alert in a RuntimeAlertDefinition object.
	 * @throws Exception If any errors occur the Exception will be thrown.
	 */
	public static AlertDefinition loadDefinition(long fileId, User user) throws Exception{
		DBFile file = FileManager.select(fileId);
		if(file==null)
			throw new LHException("FILE_IO_ERROR", fileId);
		return loadDefinition(file, user);
	}

	/**
	 * Try to find the definition of an alert with the folderpath and the filename.
	 * @param filePath the folderpath of the alert.
	 * @param fileName the filename of the alert.
	 * @param user The user who wants to load the definition.
	 * @return  The definition of the alert in a RuntimeAlertDefinition object.
	 * @throws Exception If any errors occur the Exception will be thrown.
	 */
	private static RuntimeAlertDefinition loadDefinition(Path filePath, String fileName, User user)
		throws Exception
	{
		DBFile file = FileManager.select(filePath, fileName);
		if(file==null)
			throw new LHException("FILE_IO_ERROR", fileName);
		return loadDefinition(file, user);
	}

	/**
	 * Try to find the definition of an alert with the DBFile-Object.
	 * @param file the file of the alert.
	 * @param user The user who wants to load the definition.
	 * @return  The definition of the alert in a RuntimeAlertDefinition object.
	 * @throws Exception If any errors occur the Exception will be thrown.
	 */
	private static RuntimeAlertDefinition loadDefinition(DBFile file, User user)
	throws Exception
	{
		if(file==null)
			throw new LHException("FILE_IO_ERROR");

		// The content is parsed and mapped into the definition before any permission check,
		// because the roles being checked come from the definition itself.
		Document doc = XMLHandler.createDocument(file.getContent());
		RuntimeAlertDefinition definition = new RuntimeAlertDefinition();
		AlertUtilities.xmlToDefinition(doc, definition);

        //Check read permissions
        checkReadPermissions(definition, user);

        //Check if file is deployed
		checkDeployedStatus(file.getPath(), definition);

		return definition;
	}
	
	//Check if user has read privileges on the file
	static void checkReadPermissions(RuntimeAlertDefinition definition, User user)
	{
		boolean hasReadPermission = false;
		try
		{
			// The read check receives both role entries, while the write check below uses only the
			// second. Both therefore depend on the array holding at least two entries.
			String[] roles = definition.getCurrentSecurityRoles();
			hasReadPermission = UserSecurityHelper.compareReadRoles(roles[0], roles[1], user.getRoleNames());
		}
		catch(UserSecurityException ex)
		{
			// Security exceptions are rethrown unchanged. Any other failure is logged and mapped
			// to USER_DOES_NOT_HAVE_ROLE, so a check that cannot be evaluated denies access.
			throw ex;
		}
		catch(Exception ex)
		{
            //Not Expected
			LOG.error("Could Not Determine Read Permissions", ex);
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}

        if(!hasReadPermission)
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}

    //Check if user has write permission to the file
	static void checkWritePermissions(RuntimeAlertDefinition definition, User user)
	{
		boolean hasWritePermission = false;
		try
		{
            //Get security roles and check if user has write permissions on the file
			String[] roles = definition.getCurrentSecurityRoles();
			// Only the second role entry takes part in the write check.
			hasWritePermission = UserSecurityHelper.compareWriteRoles(roles[1], user.getRoleNames());
		}
		catch (UserSecurityException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
            //Not Expected
			LOG.error("Could Not Determine Read Permissions", ex);
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}

        if(!hasWritePermission)
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}

	//Check if the project of the definition is deployed
	protected static void checkDeployedStatus(PathBasic path, AlertDefinition definition)
	{
		try
		{
            //Get the component name from ProjectInfo
            String projectName = path.getProjectName();
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String componentName = projectInfo.getComponentName();

			// A definition counts as deployed exactly when its project has a non-empty component
			// name.
			definition.setDeployed(!StringUtil.isNullOrEmpty(componentName));
		}
		catch(SQLException e)
		{
			// On a database error the deployed flag is left at whatever value the definition
			// already had.
			LOG.error("Could Not Set Deployed Status", e);
		}
	}

	/**
	 * Saves the XML-Definition of an alert to the catalog browser.
	 * @param fullPath The full path of the file.
	 * @param sContent The XML content of the definition, either plain text or Base64 encoded.
	 * @param info Additional information about the file.
	 * @param user User for security checks. 
	 * @param isImport <code>true</code> if this is used for an import operation.
	 * @param isDeploying <code>true</code> if this is used for an deploy operation.
	 * @throws Exception
	 */
	public static void saveDefinition(String fullPath, String sContent, ContentResourceInfo info, User user,
								    		boolean isImport, boolean isDeploying) throws Exception 
	{
		RuntimeAlertDefinition definition = null;
		long fileId = -1L;
		try
		{
			Path path = CatalogUtilities.getPathForFile(fullPath, user.getName(), true);
			String fileName = CatalogUtilities.getFinalName(fullPath);
			
			if (path == null)
				throw new LHException("OBJECT_PATH_NOT_FOUND");

			if(!path.isMDOPath()) 
				throw new LHException("TARGET_PATH_NOT_MDO");
			
			boolean needsExt = false;
			String sExt = FileConstants.getExtension(fileName);
			if (!StringUtil.isNullOrEmpty(sExt))
			{
				// Extensions are forced to lower case except in non-root web paths, where the name
				// keeps its original case.
				if (!path.isWebPath() || path.isRoot()) 
					fileName = FileConstants.forceExtToLowerCase(fileName);
			}
			else
			{
				needsExt = true; 
			}

			Document xmlDefinition = null;
			try 
			{
				// The content is first parsed as plain XML. If that fails, it is treated as Base64
				// and decoded before a second parse, and a failure there propagates to the caller.
				xmlDefinition = XMLHandler.createDocument(sContent);
			}
			catch (Exception e) 
			{
				LOG.debug(e);
				xmlDefinition = XMLHandler.createDocument(Base64Util.decodeString(sContent));
			}
			
			definition = RuntimeAlertDefinition.createInstance(path, fullPath, xmlDefinition);
			
			// When the name had no extension, the path and file name are taken from the created
			// definition. This makes the lookup and write below use the final name.
			if (needsExt) 
			{
				fullPath = definition.getFullPath();
				fileName = CatalogUtilities.getFinalName(fullPath);
			}
			
			// Imports skip the write-role check; every other save requires the user to pass it.
			if (!isImport) 
				checkWritePermissions(definition, user);
			
			RuntimeAlertDefinition originalFile = null;
			try 
			{
				originalFile = loadDefinition(path, fileName, user);
				DBFile file = FileManager.select(path, fileName);
				if(null != file)
					fileId = file.getFileId();
			}
			catch (Exception ex) 
			{
				// Any failure while loading the existing file, including a missing file or a
				// denied read permission, leaves fileId at -1, so the definition is inserted as a
				// new file.
				originalFile = null;
			}
			
			// fileId is greater than -1 only when an existing file with this name was found in the
			// target path.
			if(fileId > -1) 
			{
				if (!isImport)
					checkWritePermissions(originalFile, user);
				// When importing over a deployed definition, the existing reader and writer roles
				// replace those in the imported content.
				if(isImport && originalFile.isDeployed())
				{
					definition.setReaderRoles(originalFile.getReaderRoles());
					definition.setWriterRoles(originalFile.getWriterRoles());
					xmlDefinition = AlertUtilities.definitionToXML(definition);
					byte[] content = XMLHandler.outputXMLDoc(xmlDefinition).getBytes("UTF-8");
					FileManager.update(path.getPathId(), fileName, content, user.getName(), info);
				}
				xmlDefinition = AlertUtilities.definitionToXML(definition);
				byte[] content = XMLHandler.outputXMLDoc(xmlDefinition).getBytes("UTF-8");
				FileManager.update(path.getPathId(), fileName, content, user.getName(), info);
			}
			else 
			{
				// New files are inserted under the possibly lower-cased or extension-completed
				// file name.
				byte[] content = XMLHandler.outputXMLDoc(AlertUtilities.definitionToXML(definition)).getBytes("UTF-8");
				fileId = FileManager.insert(path.getPathId(), fileName, content, user.getName(), info);
			}			
		}
		catch(Exception ex)
		{	
			throw ex;
		}
	}
	
	/**
	 * Raises the alert definition instance.
	 * @param object Alert definition object
	 * @param shortTextPlaceHolderValues List of placeholders for short text
	 * @param longTextPlaceHolderValues List of placeholders for long text
	 * @param raiseAlways true, if alert is to be raised all the time
	 * @param sourceObject Source Value passed while raising alert
	 * @param alertPath Full path of the alert file
	 * @param user User who invokes the raise alert operation
	 * @return id of the raised alert instance, or of an already open alert instance if none was raised.
	 * @throws SQLException
	 * @throws DataConversionException
	 * @throws AlertValidationException
	 */
	public static long raiseAlert(AlertDefinition object, 
			List<PrimitiveVariantData> shortTextPlaceHolderValues,
			List<PrimitiveVariantData> longTextPlaceHolderValues,
			boolean raiseAlways, String sourceObject, String alertPath, User user)
		throws SQLException, DataConversionException, AlertValidationException {
		List<String> rolesAssigned = null;
		String[] assignedRolesArray = null;
		long alertId = 0L;
		boolean sendMail = false;
		boolean executeDelivTrx = false;
		AlertDefinitionObject instance = null;
		
		// Roles are copied only when the definition has a non-empty comma-separated role string;
		// otherwise no mail is sent.
		if(!StringUtil.isNullOrEmpty(object.getRolesAssigned())) {
			rolesAssigned = new ArrayList<String>();
			assignedRolesArray = object.getRolesAssigned().split(",");
			for(int i=0;i<assignedRolesArray.length;i++) 
			{
				rolesAssigned.add(assignedRolesArray[i]);
			}
		}		
		
		//Convert Object to Instance Class
		instance = AlertUtilities.convertObject(object);
		instance.setSourceObject(sourceObject);
		instance.setFullPath(alertPath);
		instance.setShortTextPlaceHolderValues(shortTextPlaceHolderValues);
		instance.setLongTextPlaceHolderValues(longTextPlaceHolderValues);
		
		List<Short> statusList = new ArrayList<Short>();		
		// Only NEW and IN_PROCESS alerts count as open for the duplicate check.
		statusList.add(AlertStatus.NEW.getNumericalValue());
		statusList.add(AlertStatus.IN_PROCESS.getNumericalValue());
		//Check for an existing alert
		alertId = AlertDAO.checkExistingAlert(instance.getFullPath(), statusList);
		// A returned id of 0 means no alert for this path is in NEW or IN_PROCESS status. Only
		// then, or when raiseAlways is set, is a new alert inserted. Otherwise the open alert's id
		// is returned and no mail is sent and no delivery transaction is run.
		if(raiseAlways || alertId == 0) {
			//Insert to Tables
			alertId = AlertDAO.insertAlert(instance, raiseAlways);
			sendMail = true;
			executeDelivTrx = true;
		}
		
		// Mail goes out only for a newly inserted alert that has assigned roles. The recipients
		// are taken again from the comma-separated role string.
		if(sendMail && assignedRolesArray!=null) 
		{
			MailMessage message = new MailMessage();
			StringBuffer subject = new StringBuffer();
			subject.append("Alert Notification : "+instance.getShortText());
			message.setSubject(subject.toString());
			message.setBody(populateMailBody(instance, message));
			message.setCharset("UTF-8");
			message.setMimeType("text/html");

			MailNotificationHandler mail = new MailNotificationHandler("ALERT");
			mail.sendMail(StringUtil.makeList(object.getRolesAssigned(), ","), null, null, message);
		}
		if(executeDelivTrx) 
		{
			//Replace the place holders in the texts of the definition
			AlertDefinition forOutputXML = object;
			
			Document document = null;	
	        // Placeholder replacement and the delivery transaction run only for a positive alert
	        // id.
	        if(alertId > 0) 
	        {
	        	if(shortTextPlaceHolderValues != null && shortTextPlaceHolderValues.size() > 0) {
	        		forOutputXML.setShortText(
	        				AlertUtilities.replacePlaceHolderValues(forOutputXML.getShortText(), 
	        						shortTextPlaceHolderValues == null ? new ArrayList<PrimitiveVariantData>():shortTextPlaceHolderValues));
	        	}
				if(longTextPlaceHolderValues != null && longTextPlaceHolderValues.size() > 0) {
					forOutputXML.setLongText(
							AlertUtilities.replacePlaceHolderValues(forOutputXML.getLongText(), 
									longTextPlaceHolderValues == null ? new ArrayList<PrimitiveVariantData>():longTextPlaceHolderValues));
				}
				//Create XML document
				try 
				{					
					if(object!=null)
						document = AlertUtilities.getAlertInstanceXML(forOutputXML, alertId);

				} catch (Exception e) 
				{
					// Any failure while building the instance XML is reported to the caller as an
					// SQLException.
					throw new SQLException("Alert definition not found");
				}
				
				if(object.getDeliveryTransaction()!=null) 
				{
					//Check for user permission and existance of transaction
					if(TransactionManager.checkForTransaction(forOutputXML.getDeliveryTransaction(), user)) 
					{
						//Transaction Image
						Map<String, VariantData> parameters = AlertUtilities.getParameters(document, object.getTransactionContext());
						// The delivery transaction runs with the engine's default expiration and
						// breakpoint timeouts, is never persisted and logs at WARN.
						long timeout = TransactionManager.getDefaultExpiration();
						long breakpointtimeout = TransactionManager.getDefaultBreakpointTimeout();
						
						TransactionRuntimeImage image = new TransactionRuntimeImage(object.getDeliveryTransaction(), 
								PersistenceType.NEVER_PERSIST, false, 
								parameters, 
								timeout, breakpointtimeout, false, 
								null, 
								user, LogLevel.WARN, false, 
								RunnerType.DEFAULT, null, null, 
								"*", 
								"text/xml; charset=UTF-8", 
								false, "UTF-8", true, false, -1L, -1L);
						
						try 
						{
							TransactionInstance trxInstance = TransactionManager.load(
									image, new RunnerLogger(object.getDeliveryTransaction(), LogLevel.WARN, true), true, false);
							trxInstance.run();
						} catch (Exception e) 
						{
							// Any load or run failure of the delivery transaction is rethrown as
							// TRANSACTION_FAILED after the alert row has already been inserted.
							throw new AlertValidationException("TRANSACTION_FAILED", 
									object.getDeliveryTransaction());
						}
					}
				}
			}
		}
		
		return alertId;
	}
	
	/**
	 * Retrieves the alert details for the given user.
	 * @param user User for retrieving the alert details
	 * @param filter Filter for the alerts
	 * @param colName Sort column name
	 * @param isAscending true, if the sort operation is Ascending
	 * @return List of Alert details
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws ParseException 
	 */
	public static List<AlertWatchListObject> getAlertsForUser(User user, AlertFilter filter, String colName, boolean isAscending) 
		throws SQLException, ServiceLocatorException, ParseException 
	{
		try
		{
			return AlertDAO.getAlertDetailsForUser2(user, filter, colName, isAscending);
		} catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ParseException e)
		{
			LOG.error("ParseException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		}
	}
	
	/**
	 * Retrieves the open alert details for the given user.
	 * @param user User for retrieving the alert details
	 * @param colName Sort column name
	 * @param isAscending true, if the sort operation is Ascending
	 * @return List of Alert details
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws ParseException 
	 */
	public static List<AlertWatchListObject> getOpenAlertsForUser(User user, String colName, boolean isAscending) 
	throws SQLException, ServiceLocatorException, ParseException 
	{
		try
		{
			return AlertDAO.getOpenAlertDetailsForUser(user, colName, isAscending);
		} catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ParseException e)
		{
			LOG.error("ParseException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		}
	}
	
	/**
	 * Retrieves list of alerts ids for the given user.
	 * @param user User for retrieving the alert ids.
	 * @return List of Alert ids
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Long> getAlertIdsForUser(User user) throws SQLException, ServiceLocatorException 
	{
		try
		{
			return AlertDAO.getAlertIdsForUser(user);
		} catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		}
	}
	
	/**
	 * Retrieves list of alerts ids of a particular alert definition for the given user.
	 * @param user User for retrieving the alert ids.
	 * @param alertFilePath path of the alert definition
	 * @param statusList List of the status for filter
	 * @return List of Alert ids
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Long> getAlertIdsForUser(User user, String alertFilePath, List<AlertStatus> statusList)
		throws SQLException, ServiceLocatorException 
	{
		try
		{
			List<Long> alertIdsListStatusBased = new ArrayList<Long>();
			List<Long> alertIdsList = new ArrayList<Long>();
			// With a status list, the method runs one query per status and concatenates the
			// results in list order; an empty list returns an empty result. A null list runs a
			// single query with no status filter.
			if(null != statusList)
			{
				for(AlertStatus status: statusList)
				{
					alertIdsListStatusBased = AlertDAO.getAlertIdsForUser(user, alertFilePath, status);
					for(Long currentId : alertIdsListStatusBased)
					{
						alertIdsList.add(currentId);
					}
				}
			}
			else
			{
				alertIdsList = AlertDAO.getAlertIdsForUser(user, alertFilePath,null);
			}
			return alertIdsList;
		} catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		} catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the alerts for the user "+ user.getName(), e);
			throw e;
		}
	}
	
	/**
	 * Retrieves the Details of FollowUp Actions for the given alert
	 * @param alertId Alert Id value
	 * @return AlertWatchListObjetc with the FollowUp Actions
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static AlertWatchListObject getFollowupActionDetailsForAlert(long alertId) 
		throws ServiceLocatorException, SQLException
	{
		AlertWatchListObject alert = null;
		try
		{
			alert = AlertDAO.getFollowupActionForAlert(alertId);
			return alert;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	/**
	 * Retrieves the Container Properties for the given alert
	 * @param alertId Alert Id value
	 * @return AlertWatchListObjetc with the Container Properties
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static AlertWatchListObject getContainerInformationForAlert(long alertId) 
		throws ServiceLocatorException, SQLException
	{
		AlertWatchListObject alert = null;
		try
		{
			alert = AlertDAO.getContainerInformationForAlert(alertId);
			return alert;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	public static void updateAlertRemarks(long alertId, byte[] remarks, String user) 
		throws ServiceLocatorException, SQLException
	{
		try
		{
			AlertDAO.updateAlertRemarks(alertId, remarks, user);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while updating the Alert Remarks", e);
			throw e;
		}
	}

	/**
	 * Forwards the Alert with the given alertId to the roles specified in the selectedRoles list
	 * @param selectedRoles The List of selected roles for forwarding
	 * @param alertId The ID of the alert to forward
	 * @param user User Id who invoked the forward operation
	 * @param lastActionOn The Timestamp to set
	 * @return comma separated list of the selected roles the alert was already assigned to
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static String forwardAlertToRoles(List<String> selectedRoles, long alertId, String user, Timestamp lastActionOn) 
		throws ServiceLocatorException, SQLException
	{
		StringBuffer msg = new StringBuffer();
		try
		{
			List<String> rolesOfAlert = getCurrentRolesForAlert(alertId);
			// Roles the alert already has are removed from the caller's selectedRoles list, which
			// this method modifies, and collected for the return value.
			for(Iterator<String> itr1 = rolesOfAlert.iterator(); itr1.hasNext();) 
			{
				String role = itr1.next();
				if(selectedRoles.contains(role)) 
				{	
					msg.append(role);
					msg.append(",");
					selectedRoles.remove(role);
				}
			}	
			
			// Drops the trailing comma, so two matches give "A,B" and no matches give an empty
			// string.
			if(msg.length() > 0) 
			{
				msg.deleteCharAt(msg.length()-1);	
			}
			
			// Only roles not yet assigned to the alert are forwarded and notified by mail.
			AlertDAO.forwardAlertToRoles(selectedRoles, alertId, user, lastActionOn);
			
			//Populate the Mail Body
			AlertWatchListObject alertDetails = getAlertDetails(alertId);
			MailMessage message = new MailMessage();
			message.setSubject("Alert Notification : "+alertDetails.getShortText());
			message.setBody(populateMailBody(alertDetails, message));

			MailNotificationHandler mailHandler = new MailNotificationHandler();
			mailHandler.sendMail(selectedRoles, null, null, message);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while adding roles for the alert", e);
			throw e;
		}catch(Exception e)
		{
			// Non-SQL failures, such as a failure while loading details or sending mail, are only
			// logged; the method still returns the list of roles that were already assigned.
			LOG.error("SQLException : while adding roles for the alert", e);
		}
		
		return msg.toString();
	}

	/**
	 * Returns the status of a list of alert ids 
	 * @param alertIds List of alert ids, whose status is to be retrieved
	 * @return A map of alert status with the alert id as key
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static Map<Long, AlertStatus> getStatusOfAlert(List<Long> alertIds) 
		throws SQLException, ServiceLocatorException
	{
		return AlertDAO.getStatusOfAlerts(alertIds);
	}
	
	/**
	 * Updates the status of a particular alert
	 * @param alertId alert id
	 * @param newStatus status to set
	 * @param lastActionOn The date and time on which the action was performed
	 * @param user Name of the user who invoked the operation
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static void changeStatusOfAlert(long alertId, AlertStatus newStatus, Timestamp lastActionOn, String user)
		throws ServiceLocatorException, SQLException
	{
		try
		{
			//Status gets changed
			AlertDAO.changeStatusOfAlert(alertId, newStatus, lastActionOn, user);
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	/**
	 * Updates the status of alerts specified in alertIds to newStatus
	 * @param alertIds List of alert ids, whose status is to be changed
	 * @param newStatus status to set
	 * @param user Name of the user who invoked the operation
	 * @return Map with the alert id as key and change notification as value
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static Map<Long, String> checkAndSetStatusOfAlert(List<Long> alertIds, AlertStatus newStatus,String user)
		throws ServiceLocatorException, SQLException
	{
		Map<Long, String> returnMap = new HashMap<Long, String>();
		// INVALID and EXPIRED targets are rejected for every id without touching the database;
		// expiry is applied only by checkForExpiredAlerts.
		if(AlertStatus.INVALID == newStatus)
		{
			for(Long id : alertIds)
			{
				returnMap.put(id, "Invalid Alert Status provided");
			}
			return returnMap;
		}
		if(newStatus == AlertStatus.EXPIRED)
		{
			for(Long id : alertIds)
			{
				returnMap.put(id, "Manual Expiration of Alerts is not allowed");
			}
			return returnMap;
		}
		try
		{
			Map<Long, AlertStatus> mapOfStatus = AlertDAO.getStatusOfAlerts(alertIds);
			//Assign value to the return map based on the condition
			Set<Long> ids = mapOfStatus.keySet();
			// Only ids for which the DAO returned a status appear in the result map; ids it does
			// not return get no entry.
			for(Iterator<Long> itr = ids.iterator(); itr.hasNext(); )
			{
				long id = itr.next();
				AlertStatus status = mapOfStatus.get(id);
				// The same-status test comes first, so asking for ACKNOWLEDGED on an acknowledged
				// alert yields "SameStatus" rather than "Already Acknowledged".
				if(status == newStatus)
				{
					returnMap.put(id, "SameStatus");
				}else if(status == AlertStatus.EXPIRED)
				{
					returnMap.put(id, "Already Expired");
				}else if(status == AlertStatus.ACKNOWLEDGED)
				{
					returnMap.put(id, "Already Acknowledged");
				}else
				{
					// Every changed alert gets a fresh timestamp of the current time.
					AlertDAO.changeStatusOfAlert(id, newStatus, new Timestamp(new Date().getTime()), user);
					returnMap.put(id, "Success");
				}
			}
			return returnMap;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	/**
	 * Deletes all the alerts meeting the criteria 
	 * @param fullPath		Full path of the alert file
	 * @param startDate		Mininum raised on value of the alerts.
	 * @param endDate		Maximum raised on value of the alerts.
	 * @param status		Alert statuses for which alerts are to be deleted. switches: new/inprocess/acknowledged/expired
	 * @param severity	Alert severity value. switches: low/medium/high
	 * @return number of alerts that got deleted
	 * @throws SQLException
	 */
	public static final int deleteAlert(String fullPath, Timestamp startDate, Timestamp endDate,
			List<PrimitiveVariantData> status, List<PrimitiveVariantData> severity)
		throws SQLException, AlertValidationException, DataConversionException
	{
		List<String> statuses = null;
		List<String> severities = null;
		List<Short> alertStatus = new ArrayList<Short>();
		List<Short> alertSeverity = new ArrayList<Short>();
		int deletedAlerts = 0;
		for(int i = 0; status != null && i <status.size(); i++) 
		{
			if(i == 0) {
				statuses = new ArrayList<String>();
			}
			// statuses stays null when the status list is null or empty; checkStatus and the loop
			// below both accept null.
			statuses.add(variantToString(status.get(i).toString()));
		}
		//Check for valid status
		checkStatus(statuses);
		
		// Each accepted name maps to its numeric status. Matching is case-insensitive, and
		// duplicate names add duplicate values.
		if(statuses != null && statuses.size() > 0) {
			for(int i = 0; i < statuses.size(); i++) {
				//Set the status
				if(statuses.get(i).equalsIgnoreCase(AlertStatus.NEW.getName())) {
					alertStatus.add(AlertStatus.NEW.getNumericalValue());
					continue;
				}
				if(statuses.get(i).equalsIgnoreCase(AlertStatus.IN_PROCESS.getName())) {
					alertStatus.add(AlertStatus.IN_PROCESS.getNumericalValue());
					continue;
				}
				if(statuses.get(i).equalsIgnoreCase(AlertStatus.ACKNOWLEDGED.getName())) {
					alertStatus.add(AlertStatus.ACKNOWLEDGED.getNumericalValue());
					continue;
				}
				if(statuses.get(i).equalsIgnoreCase(AlertStatus.EXPIRED.getName())) {
					alertStatus.add(AlertStatus.EXPIRED.getNumericalValue());
					continue;
				}
			}
		}
		
		for(int i = 0; severity != null && i <severity.size(); i++) 
		{
			if(i == 0) {
				severities = new ArrayList<String>();
			}
			severities.add(variantToString(severity.get(i).toString()));
		}
		//Check for valid severity
		checkSeverity(severities);
		
		if(severities != null && severities.size() > 0) {
			for(int i = 0; i < severities.size(); i++) {
				//Set the severity
				if(severities.get(i).equalsIgnoreCase(AlertSeverity.LOW.getName())) {
					alertSeverity.add(AlertSeverity.LOW.getNumericalValue());
					continue;
				}
				if(severities.get(i).equalsIgnoreCase(AlertSeverity.MEDIUM.getName())) {
					alertSeverity.add(AlertSeverity.MEDIUM.getNumericalValue());
					continue;
				}
				if(severities.get(i).equalsIgnoreCase(AlertSeverity.HIGH.getName())) {
					alertSeverity.add(AlertSeverity.HIGH.getNumericalValue());
					continue;
				}
			}
		}
		// A null path deletes nothing and returns 0. Empty status or severity lists are passed
		// through unchanged to the DAO.
		if(fullPath != null)
			deletedAlerts += AlertDAO.deleteAlert(fullPath, startDate, endDate, alertStatus, alertSeverity);
		return deletedAlerts;
	}
	
	/**
	 * Auto checks the expiration time of all the alerts and fires a query to update the status
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void checkForExpiredAlerts() throws SQLException, ServiceLocatorException
	{
		try
		{
			List<AlertWatchListObject> listOfAlerts = AlertDAO.getAlertsEligibleForExpiry();
			for(Iterator<AlertWatchListObject> iter = listOfAlerts.iterator(); iter.hasNext(); )
			{
				AlertWatchListObject alert = iter.next();
				Timestamp raisedOn = alert.getRaisedOn();
				int expiration = alert.getExpiration();
				// Expiration is stored in hours and converted to milliseconds; the 60L makes the
				// product a long so large hour values do not overflow int arithmetic. For example,
				// 2 hours gives 2*60*60*1000 = 7,200,000 ms, so an alert raised more than that
				// before now is expired by the job user "SYSTEM JOB".
				Timestamp now = new Timestamp(new Date().getTime());
				
				//Expiration is given in hours
				if(raisedOn.before(new Timestamp(now.getTime()-(expiration*60L*60*1000))))
				{
					AlertDAO.changeStatusOfAlert(alert.getAlertId(), AlertStatus.EXPIRED, now, "SYSTEM JOB");
				}
			}
		}catch(SQLException e)
		{
			LOG.error("SQLException : while checking for Expired Alerts", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while checking for Expired Alerts", e);
			throw e;
		}
	}
	
	/**
	 * Method to fetch all the Alert Cleanup Rules
	 * @return List of Alert Cleanup Rules
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<AlertCleanupRule> getAlertCleanupRules() throws SQLException, ServiceLocatorException 
	{
		try
		{
			return AlertCleanupDAO.getAlertCleanupRules();
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Fetching the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Fetching the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * Method to save the alert cleanup rule
	 * @param cleanupRule Alert Cleanup rule to be inserted
	 * @return row id of the last inserted row
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws AlertValidationException
	 */
	public static long insertAlertCleanupRule(AlertCleanupRule cleanupRule) throws SQLException, ServiceLocatorException, AlertValidationException 
	{
		//Check if alert rule name already exists
		if(AlertCleanupDAO.doesAlertCleanupRuleExist(cleanupRule.getName()))
		{
			// The name is checked for uniqueness before inserting, and a duplicate name is
			// rejected with CLEANUP_RULE_NAME_ALREADY_EXISTS.
			throw new AlertValidationException("CLEANUP_RULE_NAME_ALREADY_EXISTS");
		}
		try
		{
			return AlertCleanupDAO.insertAlertCleanupRule(cleanupRule);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Inserting the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Inserting the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @param rule
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void enableAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException 
	{
		try
		{
			AlertCleanupDAO.enableAlertCleanupRule(rule);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Enabling the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Enabling the Alert Cleanup Rule", e);
			throw e;
		}
	}

	/**
	 * 
	 * @param rule
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void disableAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException
	{
		try
		{
			AlertCleanupDAO.disableAlertCleanupRule(rule);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Disabling the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Disabling the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @param rule
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void updateAlertCleanupRule(AlertCleanupRule rule) throws SQLException, ServiceLocatorException
	{
		try
		{
			AlertCleanupDAO.updateAlertCleanupRule(rule);
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Updating the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Updating the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @param ruleIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteAlertCleanupRules(long[] ruleIds) throws SQLException, ServiceLocatorException
	{
		try
		{
			for(long ruleId: ruleIds)
			{
				AlertCleanupDAO.deleteAlertCleanupRule(ruleId);
			}
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @param ruleIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteAlertsUsingCleanupRules(long[] ruleIds) throws SQLException, ServiceLocatorException
	{
		// A set collects the ids, so an alert matched by several rules is deleted only once.
		// Matching happens before the transaction begins, and only the deletes run inside it.
		Set<Long> listOfIds = new HashSet<Long>();
		JTAHandler trans = new JTAHandler();
		try
		{
			for(long ruleId: ruleIds)
			{
				listOfIds.addAll(AlertDAO.GetAlertsUsingCleanupRule(ruleId));
			}
			trans.begin();
			for(long alertId: listOfIds)
			{
				AlertDAO.deleteAlerts(alertId);
			}
			trans.commit();
		}catch(SQLException e)
		{
			// Rolls back the deletes already made in this transaction so that none of them persist
			// after a failure.
			trans.rollback();
			LOG.error("SQLException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			trans.rollback();
			LOG.error("ServiceLocatorException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	/**
	 * 
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteAlertsUsingAllCleanupRule() throws SQLException, ServiceLocatorException
	{
		Set<Long> listOfIds = new HashSet<Long>();
		JTAHandler trans = new JTAHandler();
		try
		{
			// Only enabled rules take part in the automatic cleanup.
			List<AlertCleanupRule> listOfRules = AlertCleanupDAO.getEnabledCleanupRules();
			for(AlertCleanupRule cleanUpRule: listOfRules)
			{
				listOfIds.addAll(AlertDAO.GetAlertsUsingCleanupRule(cleanUpRule));
			}
			trans.begin();
			for(long alertId: listOfIds)
			{
				AlertDAO.deleteAlerts(alertId);
			}
			trans.commit();
		}catch(SQLException e)
		{
			trans.rollback();
			LOG.error("SQLException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			trans.rollback();
			LOG.error("ServiceLocatorException : while Deleting the Alert Cleanup Rule", e);
			throw e;
		}
	}
	
	public static AlertWatchListObject getAlertDetails (long alertId) throws SQLException, ServiceLocatorException {
		
		AlertWatchListObject alert = null;
			try {
				
				alert = AlertDAO.getAlertDetails(alertId);
				if(alert != null){
					// Details, follow-up actions and container properties come from three separate
					// DAO reads; an unknown id returns null without the extra reads.
					alert.setFollowUpActions(AlertDAO.getFollowupActionForAlert(alertId).getFollowUpActions());
					alert.setContainerProperties(AlertDAO.getContainerInformationForAlert(alertId).getContainerProperties());
				}					
				return alert;
			} catch(SQLException e){
				LOG.error("SQLException : while Deleting the Alert Cleanup Rule", e);
				throw e;
			} catch(ServiceLocatorException e){
				LOG.error("ServiceLocatorException : while Deleting the Alert Cleanup Rule", e);
				throw e;
			}		
	}
	
	private static final void checkStatus(List<String> statuses) throws AlertValidationException, DataConversionException
	{
		// Case-insensitive validation; the first name that is not one of the four statuses throws
		// INVALID_STATUS, so no partial filter is ever used.
		for(int i = 0; statuses != null && i <statuses.size(); i++)
		{
			if((statuses.get(i).equalsIgnoreCase(AlertStatus.NEW.getName()) ||
				statuses.get(i).equalsIgnoreCase(AlertStatus.IN_PROCESS.getName()) ||
				statuses.get(i).equalsIgnoreCase(AlertStatus.ACKNOWLEDGED.getName()) ||
				statuses.get(i).equalsIgnoreCase(AlertStatus.EXPIRED.getName())))
			{
				continue;
			}
			else
				throw new AlertValidationException("INVALID_STATUS");
		}
	}

	private static final void checkSeverity(List<String> severities) throws AlertValidationException, DataConversionException
	{
		// Same rule for severities: any name other than low, medium or high throws
		// INVALID_SEVERITY.
		for(int i = 0; severities != null && i <severities.size(); i++)
		{
			if((severities.get(i).equalsIgnoreCase(AlertSeverity.LOW.getName()) ||
				severities.get(i).equalsIgnoreCase(AlertSeverity.MEDIUM.getName()) ||
				severities.get(i).equalsIgnoreCase(AlertSeverity.HIGH.getName())))
			{
				continue;
			}
			else
				throw new AlertValidationException("INVALID_SEVERITY");
		}
	}
	
	
	private static final String variantToString(String variantData)
	{
		String trimmedString = null;
		if(!StringUtil.isNullOrEmpty(variantData))
		{
			trimmedString = variantData.replace("[", "");
			trimmedString = trimmedString.replace("]", "");
			// Removes every square bracket and keeps only the text after the first colon; for
			// example "[x:new]" becomes "new". Without a colon, indexOf gives -1, so the substring
			// starts at 0 and the whole bracket-free string is kept. Null or empty input returns
			// null.
			trimmedString = trimmedString.substring(trimmedString.indexOf(":")+1);
		}
		return trimmedString;
	}
	
	/**
	 * 
	 * @param alertIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteAlerts(long[] alertIds) throws SQLException, ServiceLocatorException
	{
		JTAHandler trans = new JTAHandler();
		try
		{
			// All deletions share one transaction, so a failure on any id undoes the whole batch.
			trans.begin();
			for(long id: alertIds)
			{
				AlertDAO.deleteAlerts(id);
			}
			trans.commit();
		}catch(SQLException e)
		{
			trans.rollback();
			LOG.error("SQLException : while Deleting the Alerts", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			trans.rollback();
			LOG.error("ServiceLocatorException : while Deleting the Alerts", e);
			throw e;
		}
	}
	
	public static int deleteAlert(long alertId) throws SQLException, ServiceLocatorException
	{
		try
		{
			return (AlertDAO.deleteAlerts(alertId));
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Deleting the Alerts", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Deleting the Alerts", e);
			throw e;
		}
	}
	
	public static ArrayList<AlertLog> getAlertsLogs(long alertId) throws SQLException{	
			return AlertDAO.getAlertsLogs(alertId);
	}
	
	public static List<String> getCurrentRolesForAlert(long alertId) throws SQLException{
		return AlertDAO.getCurrentRolesForAlert(alertId);
	}
	
	/**
	 * Method to populate mail body for an Alert Watch List Object
	 * @param object AlertWatchListObject
	 * @return
	 */
	private static final String populateMailBody(AlertWatchListObject object, MailMessage message){
		// Follow-up actions are numbered from 1 in map iteration order.
		int i = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><body>");
		if(!StringUtil.isNullOrEmpty(object.getLongText())) {
		}
		buffer.append("<h4>").append(escapeHtml(object.getLongText())).append("<br/><h4>");
				
		buffer.append("<p>Follow-up Actions: <br/>");
		for(Map.Entry<String, String> entry : object.getFollowUpActions().entrySet()){
			i++;
				buffer.append(i).append(". ").append("<a href = \" "+escapeHtml(entry.getValue())+"\">"+escapeHtml(entry.getKey())+"</a>").append("<br/>");
			}

		return buffer.toString();
	}

	
	/**
	 * Method to populate mail body for an Alert Definition Object 
	 * @param object AlertDefinitionObject
	 * @return
	 * @throws AlertValidationException 
	 */
	private static final String populateMailBody(AlertDefinitionObject object, MailMessage message) throws AlertValidationException{
		int i = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><body>");
		if(!StringUtil.isNullOrEmpty(object.getLongText())) {
			buffer.append("<h4>").append(escapeHtml(object.getLongText())).append("<br/><h4>");
		}
		// The follow-up and container sections are written only when their maps are non-empty.
		if(object.getFollowUpActions().size()>0) {
			buffer.append("<p>Follow-up Actions: <br/>");
			for(Map.Entry<String, String> entry : object.getFollowUpActions().entrySet()){
				i++;
				buffer.append(i).append(". ").append("<a href = \" "+escapeHtml(entry.getValue())+"\">"+escapeHtml(entry.getKey())+"</a>").append("<br/>");
			}
		}
		if(object.getContainerProperties().size()>0)	{
			buffer.append("<p>Container properties: <br/>");
			buffer.append("<table border = \"1\" bgcolor=\"#F0F8FF\">");
			buffer.append("<tr><th>Name</th><th>Value</th></tr>");
			for(Map.Entry<String, String> entry : object.getContainerProperties().entrySet()){
				buffer.append("<tr><td>").append(escapeHtml(entry.getKey())).append("</td>")
					.append("<td>").append(escapeHtml(entry.getValue())).append("</td></tr>");
			}
			buffer.append("</table>");
		}
		return buffer.toString();
	}
	
	/**
	 * Escapes the five HTML-significant characters so that texts and map entries are shown
	 * literally in the mail body. Null input returns null.
	 */
	private static String escapeHtml(String text)
	{
		if(text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(int j = 0; j < text.length(); j++)
		{
			char c = text.charAt(j);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Method to convert Cleanup Rules to XML
	 * @return Document of type XML
	 * @throws Exception
	 * @throws SQLException
	 * @throws ParserConfigurationException
	 * @throws ServiceLocatorException
	 */
	public static Document alertCleanUpRulesToXML() throws Exception
	{
		Document doc = null;
		try {
			doc = XMLUtil.createDocument();		
			Element rootElement = doc.createElement("AlertCleanupRules");
			// The root element carries the current XML version so the exported rules can be read
			// back by alertCleanUpRulesFromXML.
			rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
			doc.appendChild(rootElement);

			List<AlertCleanupRule> listOfRules = AlertCleanupDAO.getAlertCleanupRules();
			
			for(Iterator<AlertCleanupRule> itr = listOfRules.iterator(); itr.hasNext(); )
			{
				AlertCleanupRule rule = itr.next();
				Element ruleElement = doc.createElement("AlertCleanupRule");
				ruleElement.setAttribute("RuleName", rule.getName());
				ruleElement.setAttribute("RuleDescription", rule.getDescription());
				ruleElement.setAttribute("AlertPath", rule.getAlertPath());
				ruleElement.setAttribute("OlderBy", Long.toString(rule.getOlderBy()));
				ruleElement.setAttribute("AlertStatus", rule.getAlertStatus().getName());
				ruleElement.setAttribute("AlertSeverity", rule.getAlertSeverity().getName());
				ruleElement.setAttribute("Enabled", Boolean.toString(rule.isEnabled()));
				rootElement.appendChild(ruleElement);
			}
		}catch(SQLException e)
		{
			LOG.error("SQLException : while Creating the AlertCleanup Rules XML", e);
			throw e;
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while Creating the AlertCleanup Rules XML", e);
			throw e;
		}catch(ParserConfigurationException e)
		{
			LOG.error("ParserConfigurationException : while Creating the AlertCleanup Rules XML", e);
			throw e;
		}
		return doc;
	}
	
	/**
	 * Method to read the Alert cleanup rules from XML
	 * @return List of Alert Cleanup rules
	 * @throws Exception
	 */
	public static List<AlertCleanupRule> alertCleanUpRulesFromXML(Document document) throws Exception	
	{
		List<AlertCleanupRule> cleanUpRules = new ArrayList<AlertCleanupRule>();
		
		XPathEvaluator eval = new XPathEvaluator(document);
		// Only AlertCleanupRule elements directly under an AlertCleanupRules element are read.
		NodeList nodes = eval.selectList("//AlertCleanupRules/AlertCleanupRule");
		for (int index = 0; index < nodes.getLength(); index++) 
		{
			Node node = nodes.item(index);
			Map map = XMLUtil.AttributesToProperties(node.getAttributes());
			AlertCleanupRule rule = new AlertCleanupRule();
			rule.setName((String)map.get("RuleName"));
			rule.setDescription((String)map.get("RuleDescription"));
			rule.setAlertPath((String)map.get("AlertPath"));
			// A missing or non-numeric OlderBy attribute makes Long.parseLong throw, which aborts
			// reading the whole document. A missing Enabled attribute parses as false.
			rule.setOlderBy(Long.parseLong((String)map.get("OlderBy")));
			rule.setAlertStatus(AlertStatus.getEnumValue((String) map.get("AlertStatus")));
			rule.setAlertSeverity(AlertSeverity.getEnumValue((String) map.get("AlertSeverity")));
			rule.setEnabled(Boolean.parseBoolean((String) map.get("Enabled")));
			cleanUpRules.add(rule);
		}
		return cleanUpRules;
	}
	
	
	/**
	 * Method to Import the Alert cleanup rules
	 * @throws Exception
	 */
	public static void importAlertCleanupRules(Document document) throws Exception	
	{
		JTAHandler trans = new JTAHandler();
		try
		{			
			List<AlertCleanupRule> list = alertCleanUpRulesFromXML(document);
			Iterator<AlertCleanupRule> itr = list.iterator();
			trans.begin();
			while(itr.hasNext())
			{
				AlertCleanupRule rule = itr.next();				
				// The logged-in user is resolved again for each rule.
				String userName = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
				Timestamp now = new Timestamp(new Date().getTime());
				//Update Alert Cleanup Rule
				if(AlertCleanupDAO.doesAlertCleanupRuleExist(rule.getName()))
				{
					rule.setModifiedBy(userName);
					rule.setModifiedOn(now);
					AlertCleanupDAO.updateAlertCleanupRule(rule);
				}else			
				{
					//Insert Alert Cleanup Rule
					rule.setCreatedBy(userName);
					rule.setCreatedOn(now);
					AlertCleanupDAO.insertAlertCleanupRule(rule);
				}	
			}
			trans.commit();
		}catch(Exception e)
		{
			trans.rollback();
			LOG.error("Exception : while Importing the AlertCleanup Rules", e);
			throw e;
		}
	}
	
	public static int getTotalRecordCountForEntries(User user, AlertFilter alertFilter) 
			throws SQLException, ServiceLocatorException, ParseException{
			try
			{
				return AlertDAO.getAlertCountForUser(user, alertFilter);
			}catch(SQLException e)
			{
				LOG.error("SQLException : while Fetching the number of alerts for the user", e);
				throw e;
			}catch(ServiceLocatorException e)
			{
				LOG.error("ServiceLocatorException : while Fetching the number of alerts for the user", e);
				throw e;
			}catch(ParseException e)
			{
				LOG.error("ParseException : while Fetching the number of alerts for the user", e);
				throw e;
			}
	}
	
	public static AlertWatchListObject getCommentsForAlert(long alertId) throws ServiceLocatorException, 
	SQLException{
		AlertWatchListObject alert = null;
		try{
			alert = AlertDAO.getCommentsForAlert(alertId);
			return alert;
		}catch(ServiceLocatorException e){
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e){
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	/**
	 * Method to validate the alert id
	 * @param alertId
	 * @return
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static boolean validateAlertId(long alertId) throws ServiceLocatorException, SQLException
	{
		try
		{			
			return AlertDAO.validateAlertId(alertId);
		}catch(ServiceLocatorException e)
		{
			LOG.error("ServiceLocatorException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}catch(SQLException e)
		{
			LOG.error("SQLException : while fetching the FollowUp Action Details for Alert", e);
			throw e;
		}
	}
	
	public static long checkExistingAlert(String fullPath, List<Short> statusList) throws SQLException {
		return AlertDAO.checkExistingAlert(fullPath, statusList);
	}

}
