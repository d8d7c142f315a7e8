/*
 * Loads, saves, renames and checks permissions for transaction XML documents, which are stored
 * either as temporary files in TempFileManager or as catalog files through FileManager and
 * CatalogUtilities. Reads parse the stored text into a DOM and then enforce the reader and writer
 * roles found inside that document. Saves serialize the DOM, check the writer roles, choose
 * between insert and update, and clear the TransactionCache entries for the path. Permission
 * checks signal denial by throwing UserSecurityException with USER_DOES_NOT_HAVE_ROLE rather than
 * by returning false.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.cache.TransactionCache;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.core.Transaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransactionManager
{
	private static Logger LOG = new Logger(TransactionManager.class);
	
	/**
	 * A missing temporary file returns null, while a missing catalog path, file or content throws
	 * LHException. Both branches end in the read-role check, so a document the user may not read
	 * is never returned.
	 */
	public static Document get(String sObjectName, boolean temporaryFile, User user) throws Exception
	{
		String username =  user.getName();
		String documentPath = null;
		String sContent = null;
		Document trxDoc = null;
		
		if (temporaryFile)
		{
			byte[] content = TempFileManager.get(sObjectName);
			sContent = content == null ? null : new String(content, "UTF-8");			
			if (sContent == null)
			{
				LOG.warn("No File Retrieved For " + sObjectName);
				return null;
			}
			trxDoc =  XMLHandler.createDocument(sContent);
		}
		else
		{
			Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);	
			if (filePath == null) throw new LHException("OBJECT_PATH_NOT_FOUND");
		
			//split the file name from its path
			int filenameMarker = sObjectName.lastIndexOf("/");
			// When the name has no slash, lastIndexOf gives -1 and the whole name is kept. For
			// example "Folder/Sub/MyTrx" becomes "MyTrx", which has no extension and is then
			// looked up as "MyTrx.trx".
			String filename = sObjectName.substring(filenameMarker + 1);
			
			String ext = FileConstants.getExtension(filename);
			if (StringUtil.isNullOrEmpty(ext))
			{
				LOG.warn("supplying default transaction extension to file " + sObjectName);
				filename += ".trx";
			}
			
			DBFile file = FileManager.selectFile(filePath, filename);
			if (file == null)
			{
				LOG.warn("No File Retrieved For " + filePath +" "+ filename);
				throw new LHException("NO_FILE_FOUND");
			}
			
			sContent = file.getContent();
			if (sContent == null)
			{
				LOG.warn("No File Retrieved For " + sObjectName);
				throw new LHException("NO_FILE_CONTENT_FOUND");
			}
			
			trxDoc = XMLHandler.createDocument(sContent);
		}
		checkReadPermissions(trxDoc, user);
		return trxDoc;
	}
	
	public static void save(String sObjectName, Document document, User user, boolean temporaryFile, boolean isDeploying, ContentResourceInfo info) throws Exception
	{
		// Passes checkScheduledTasks as true and isImport as false.
		save(sObjectName, document, user, temporaryFile, isDeploying, info, true, false);
	}
	/**
	 * The temporary branch stores the UTF-8 bytes with type "Transaction" and skips path
	 * validation and permission checks. The catalog branch checks writer roles on the new content
	 * unless importing.
	 */
	public static void save(String sObjectName, Document document, User user, boolean temporaryFile, boolean isDeploying, ContentResourceInfo info, boolean checkScheduledTasks, boolean isImport) throws Exception
	{ 
		String username =  user.getName();
		
		String sContent = XMLHandler.outputXMLDoc(document);
		
		if (temporaryFile)
		{
			TempFileManager.create(sObjectName, sContent.getBytes("UTF-8"), "Transaction");
		}
    	else
    	{
    		if (!isImport) //skip the permission check when importing
    		{
	            checkWritePermissions(sContent, user);
    		}
            Path path = CatalogUtilities.getPathForFile(sObjectName, username, true);
            String fileName = CatalogUtilities.getFinalName(sObjectName);
            
            if (path == null) throw new LHException("OBJECT_PATH_NOT_FOUND");
            if (LOG.isDebugEnabled()) LOG.debug("Path: " + path.toString());
            if (LOG.isDebugEnabled()) LOG.debug("TrName: " + fileName);

            // Transactions may be saved only at the root or under a path that is not an MDO, web
            // or meta path. Any other path throws INVALID_PATH_FOR_FILE_TYPE.
            if (path.isRoot() ||
                (!path.isMDOPath() &&
                !path.isWebPath() &&
                !path.isMetaPath()))
            {	
                Document oldtrx = null;
                if(!isDeploying)
                {
                	try
                	{
                		// Loads the stored version to decide between insert and update. Any
                		// LHException, such as NO_FILE_FOUND, is treated as no existing file,
                		// which leads to an insert.
                		oldtrx = get(sObjectName, temporaryFile, user);
                	}
                	catch(LHException ex)
                	{
                		LOG.warn("could not verify existing transaction", ex);
                		oldtrx = null;
                	}

                	if (oldtrx == null)
                	{			
                		FileManager.insert(path.getPathId(), fileName, sContent.getBytes("UTF-8"), username, info);
                	}			
                	else
                	{	
                	   // Overwriting needs write permission on the stored document as well as on
                	   // the new content, so a user cannot take over a transaction by saving a
                	   // copy that lists their own roles.
                	   checkWritePermissions(oldtrx, user);
            		   FileManager.update(path.getPathId(), fileName, sContent.getBytes("UTF-8"), username, info);
                	}
	            }
	            else
	            {	
	            	//do the deployment
	                if(!FileManager.exactMatch(path, fileName))
	                {
	                	FileManager.insert(path.getPathId(), fileName, sContent.getBytes("UTF-8"), username, info);
	                }
	                else
	                {
	                    FileManager.update(path.getPathId(), fileName, sContent.getBytes("UTF-8"), username, info);
	                }
	            }
	            //clear cache associated with this path
       			TransactionCache.INSTANCE.clearInstanceCaches(path.getFullPath());
            }
            else
            {
            	throw new LHException("INVALID_PATH_FOR_FILE_TYPE");
            }
	   	}   			           			            		 
        
		// Runs after both temporary and catalog saves, whenever the save is an import.
		if(isImport) TransactionManager.synchronizeUnmappedJobs(sObjectName, user.getName());
        
	}
	
	/**
	 * Jobs returned for the path get the file id of their own full path and are then updated or
	 * added through CronManager. Failures are logged for each job and never propagated, so one bad
	 * job does not stop the others or the save.
	 */
	private static void synchronizeUnmappedJobs(String fullPath, String username)
	{
		//the purpose of this function is to integrate unmapped jobs into a plan execution.
		List<Job> unmappedJobs = CronManager.getJobList(fullPath);
		List<Job> mappedJobs = new ArrayList<Job>();
		if(unmappedJobs !=null)
		{
			for(Job job : unmappedJobs)
			{
				//if the job is not mapped then we will write the file id to it.
				String fullpath = job.getFullPath();
				// Jobs without a full path are skipped and are neither updated nor added.
				if(!StringUtil.isNullOrEmpty(fullpath))
				{
					Path path = CatalogUtilities.getPathForFile(fullpath, username, true);
					String fileName = CatalogUtilities.getFinalName(fullpath);
					try{
						job.setFileId(FileManager.getFileID(path, fileName));
						mappedJobs.add(job);
					}catch(SQLException ex)
					{
						LOG.error("Could Not Synchronized Unmapped Job " + job.getName(), ex);
					}
				}
			}
		}
		//update existing jobs, add new ones
		for(Job job : mappedJobs)
		{
			try{
				// An id above -1 marks a job that is already stored. Otherwise it is added, and
				// the generated id is written back to the Job object.
				if(job.getId() > -1) CronManager.update(job, username);
				else{ 
					long newId = CronManager.add(job, username, true);
					job.setId(newId);
				}
			}catch(Exception ex)
			{
				LOG.error("Could Not Add Mapped Job " + job.getName(), ex);
			}

			
		}
		
	}

	
	private static boolean checkScheduledTasks(long fileId, PathBasic path, String fileName, Document transactionDocument, User user, boolean isImport) throws Exception
	{
		//no scheduled task processing; the document is never changed
		return false;
		
	}
	
	public static DBFile prepareCopy(DBFile file, User user) throws Exception
	{	
   		Document xTrx = XMLHandler.createDocument(file.getContent());
		// Parsing the content first means malformed XML throws here before the file is returned.
		if(checkScheduledTasks(file.getFileId(), file.getPath(), file.getFileName(), xTrx, user, false))
		{
			file.setContent(XMLHandler.outputXMLDoc(xTrx));
		}
		
		return file;
	}
	
	public static void rename(DBFile file, String newFileName, User user, boolean overwrite) throws Exception
	{
		// Permission is checked against the file's current content. The cache entry is cleared
		// using the old full path before the rename, while that name still identifies it.
		checkWritePermissions(file.getContent(), user);
		String name = file.getPath().getFullPath() + "/" + file.getFileName();
		com.sap.xmii.bls.engine.TransactionManager.clearTransactionFromCache(name);
		FileManager.rename(file, newFileName, user, overwrite);
	}
	
	public static void checkReadPermissions(String doc, User user) throws LHException
	{
		try
		{
			// Parse failures and other non-LHException errors are wrapped in LHException, and
			// security failures pass through unchanged.
			checkReadPermissions(XMLHandler.createDocument(doc), user);
		}catch(LHException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new LHException(e);
		}
	}
	
	/**
	 * Only the first ReaderRoles and WriterRoles elements count. When there is no ReaderRoles
	 * element, both role strings stay null and compareReadRoles decides the outcome. Any
	 * unexpected error is turned into a denial, not a pass.
	 */
	private static void checkReadPermissions(Document doc, User user)
	{
		
		boolean hasReadPermission = false;
		try
		{
			NodeList nsW =doc.getDocumentElement().getElementsByTagName("WriterRoles");
			        	
			NodeList nsR =doc.getDocumentElement().getElementsByTagName("ReaderRoles");
			String sReaders = null;
			String sWriters = null;
			
			if(nsR != null && nsR.getLength() > 0)
			{
	        	Node nReaders = nsR.item(0);
	        	Node nWriters = nsW.item(0);
	        	sReaders = XMLHandler.getNodeValue(nReaders);
	        	sWriters = XMLHandler.getNodeValue(nWriters);
			}
        	hasReadPermission = UserSecurityHelper.compareReadRoles(sReaders, sWriters, user.getRoleNames()); 
			
		} catch(UserSecurityException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			LOG.error("Could Not Determine Read Permissions", ex);
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}
		
		if(!hasReadPermission)throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}
	
	/**
	 * Takes the roles from an already built Transaction instead of parsing XML.
	 */
	private static void checkReadPermissions(Transaction trx, User user)
	{
		
		boolean hasReadPermission = false;
		try
		{
			//the transaction write roles are given read privileges as well
			//as those on read roles
			hasReadPermission = UserSecurityHelper.compareReadRoles(trx.getReaderRoles(), trx.getWriterRoles(), user.getRoleNames());
		} catch(UserSecurityException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			LOG.error("Could Not Determine Read Permissions", ex);
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}
		
		if(!hasReadPermission)throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}
	
	public static void checkWritePermissions(String content, User user) throws LHException
	{
		try
		{
			checkWritePermissions(XMLHandler.createDocument(content), user);
		}
		catch(LHException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new LHException(ex);
		}
	}
	
	/**
	 * The development permission check runs first, for every document. A null document leaves
	 * hasWriterPermission false, so it always ends in USER_DOES_NOT_HAVE_ROLE. A document without
	 * WriterRoles passes null to compareWriteRoles.
	 */
	public static void checkWritePermissions(Document doc, User user) 
	{
		boolean hasWriterPermission = false;
        
		try
		{

            UserSecurityHelper.checkXacuteDevelopment(user);
            
			if (doc != null)
            {
				NodeList nsW =doc.getDocumentElement().getElementsByTagName("WriterRoles");
				String sWriters = null;

				if(nsW != null && nsW.getLength() > 0)
				{
		        	Node nWriters = nsW.item(0);
		        	sWriters = XMLHandler.getNodeValue(nWriters);
				}

	        	hasWriterPermission = UserSecurityHelper.compareWriteRoles(sWriters, user.getRoleNames());
            }
		} catch(UserSecurityException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			LOG.error("Could Not Determine Write Permissions", ex);
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}
		
		if(!hasWriterPermission)throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}
	
	
	/**
	 * Execution requires runtime permission and then the transaction's read roles, and either one
	 * throws on failure.
	 */
	public static void checkExecutionPermissions(Transaction trx, User user) throws LHException
	{
		boolean hasExecutionPermission = false;
        
		try
		{
            UserSecurityHelper.checkXacuteRuntime(user);
            checkReadPermissions(trx, user);
            hasExecutionPermission = true;
		} catch(LHException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new LHException(ex);
		}
		
		if(!hasExecutionPermission)throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
	}
	
    /**
     * Returns the text of the /Transaction/Name node.
     */
    private static String getProjectPath(Document doc)
    {
        String projectPath = null;
        Node n = XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Transaction/Name");
        projectPath = XMLHandler.getNodeValue(n);
        
        return projectPath;
    }
}
