/*
 * Loads, checks, saves, copies and drops MDO definitions, which are XML files in the content
 * catalog, and keeps each definition's database table in step with it. A load reads the file
 * through MDOCache when caching is on, checks the caller's roles and merges in the customized
 * parameters that deployed definitions keep apart from the file. A save parses the XML, validates
 * it and checks write roles. It then either updates the existing file and migrates its table, or
 * inserts a new file and creates a table, and it registers lifecycle jobs on import. Attributes
 * are bound to table columns named "FIELD" plus a number, and the remap methods keep those numbers
 * stable across saves. The copy, update and drop methods treat KPI files alongside MDO files.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.scheduler.Job;
import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.lhcommon.scheduler.SchedulerException;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.kpi.dao.KPIGroupFieldDAO;
import com.sap.xmii.kpi.utils.KPILogger;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.customization.CustomizationDAO;
import com.sap.xmii.mdo.customization.CustomizationInfo;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.mdo.dao.MDOLogsDAO;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOLogInfo;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.mdo.utils.MDOSchemaCheckLog;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MDOManager {

	private static Logger LOG = new Logger ( MDOManager.class );
	
	static {
		// The static initializer runs once when the class is first loaded and registers the log
		// cleanup job with the shared Scheduler. A SchedulerException is only logged as fatal, so
		// the class still loads and every other method works without the job.
		try {
			
			//Add MDO Cleanup Job
			Scheduler scheduler = Scheduler.getInstance();
			
			// The job name, description key, class name and numeric argument are passed to the Job
			// constructor unchanged. The job is enabled before addJob, so it is active from the
			// moment it is registered.
			Job	job = new Job( "MDO Log Cleanup", "XMSG_MDO_LOG_CLEANUP_DESC", "", "com.sap.xmii.mdo.scheduler.MDOLogCleaner", 43200000L, null );
			job.setEnabled( true );
			
			scheduler.addJob( job );
			
		} catch ( SchedulerException e ) {
		
			LOG.fatal( "Error scheduling MDO log cleanup job", e );
			
		}
	}
	
	/**
	 * Switches the cache in the path-based loadDefinition on or off. The field is package-private
	 * and not final, so code in this package can turn caching off, after which every path lookup
	 * reads the file from the database.
	 */
	static boolean useCaching = true;
	
	/**
	 * Returns the definition for a catalog path, from MDOCache when caching is on, otherwise by
	 * reading the file as the given user. A miss loads the file through the folder and file-name
	 * overload and stores the result under the same full path that was looked up, so the next call
	 * with that path hits.
	 */
	public static RuntimeMDODefinition loadDefinition ( String fullPath, User user ) throws Exception {
		
		boolean	debug = LOG.isDebugEnabled();
		
		RuntimeMDODefinition	def = null;
		
		if ( useCaching ) {
			
			def = MDOCache.INSTANCE.getDefinition( fullPath );
			
			if ( debug && def != null )
				LOG.debug( "Retrieving " + fullPath + " MDO from cache " + def );
			else
				LOG.debug( "Could not find " + fullPath + " in cache" );
			
			// A cached definition is shared by all callers, so the read-role check runs again on
			// every hit; without it, a definition cached by one user's load would reach another
			// user whose roles do not allow it.
			if ( def != null ) {
				checkReadPermissions( def, user );
			}
		}
		
		if ( def == null ) {
			// The parent folder is resolved as the calling user. A null path ends the call with
			// OBJECT_PATH_NOT_FOUND before any file lookup.
			Path filePath = CatalogUtilities.getPathForFile( fullPath, user.getName(), false );
			
			if ( filePath == null ) {
				throw new LHException( "OBJECT_PATH_NOT_FOUND" );
			}	
			
			// The file name is everything after the last slash, so "/Plant/MDO/Orders.mdop" yields
			// "Orders.mdop". For a path without a slash, lastIndexOf returns -1 and the whole
			// string is used.
			int filenameMarker = fullPath.lastIndexOf( "/" );
			String filename = fullPath.substring( filenameMarker+1, fullPath.length() );

			if ( debug ) {
				LOG.debug( "Loading " + filePath + " MDO from database" );
			}
			
			def = loadDefinition( filePath, filename, user );
			
			if ( useCaching ) {
				if ( debug && def != null ) {
					LOG.debug( "Putting " + fullPath + " MDO into cache " + def );
				}
				MDOCache.INSTANCE.putDefinition( fullPath, def);
			}
		}
		
		return def;
	}
	
	/**
	 * Loads by database file id. An unknown id raises FILE_IO_ERROR carrying the id; a found file
	 * goes through the DBFile overload and its permission check.
	 */
	public static RuntimeMDODefinition loadDefinition ( long fileId, User user ) throws Exception {
		DBFile file = FileManager.select( fileId );
		if ( file == null ) {
			throw new LHException( "FILE_IO_ERROR", new Long( fileId ));
		}	
		
		return loadDefinition( file, user );
	}
	
	/**
	 * Takes a resolved folder and a bare file name. saveDefinition also uses it to probe for an
	 * existing file, and there its FILE_IO_ERROR just means the file is not there yet.
	 */
	private static RuntimeMDODefinition loadDefinition ( PathBasic filePath, String fileName, User user ) throws Exception {
		
		DBFile file = FileManager.select( filePath, fileName );
		
		if ( file == null ) {
			throw new LHException( "FILE_IO_ERROR", fileName );
		}	
		
		return loadDefinition( file, user );
	}
	
	/**
	 * Builds a runtime definition from the stored XML, then adds what the XML does not carry: file
	 * id, full path, catalog metadata and deployment state. The read-role check runs right after
	 * parsing, before anything else is filled in. For deployed definitions the stored
	 * customizations are merged last, so they override the matching values read from the XML.
	 */
	public static RuntimeMDODefinition loadDefinition ( DBFile file, User user ) throws Exception {
		
		if ( file == null ) {
			throw new LHException( "FILE_IO_ERROR" );
		}
		
		String fullPath = FileConstants.getFullPath( file.getPath().getFullPath(), file.getFileName() );
		
		Document doc = XMLHandler.createDocument( file.getContent() );
		
		RuntimeMDODefinition	definition = new RuntimeMDODefinition();
		
		MDOUtilities.xmlToDefinition( doc, definition );

		checkReadPermissions ( definition, user );
		
		definition.setFileId( file.getFileId() );
		definition.setFullPath( fullPath );
		
		// On-demand definitions need a GUID. When the XML has none, a new one is generated on each
		// load that finds it missing.
		if ( definition.getMode() == MDOConstants.ON_DEMAND_MODE && StringUtil.isNullOrEmpty( definition.getGuid() )) {
			definition.setGuid( UniqueIdentifier.makeUniqueIdentifier() );
		}
		
		ObjectMeta	meta = definition.getMetaData();
		meta.setName( file.getFileName() );
		meta.setCreated( file.getCreated() );
		meta.setCreatedBy( file.getCreatedBy() );
		meta.setModified( file.getModified() );
		meta.setModifiedBy( file.getModifiedBy() );
		
		String definitionDescription = meta.getDescription();
		String fileDesc = file.getDescription();
		
		// The catalog description of the file is used only when the XML has no description of its
		// own.
		if ( StringUtil.isNullOrEmpty ( definitionDescription ) ) meta.setDescription ( fileDesc );
		
		// The deployed state must be set before the check that follows, since only deployed
		// definitions read stored customizations.
		checkDeployedStatus ( file.getPath(), definition );
		
		if ( definition.isDeployed() ) {
			loadCustomizedParameters ( definition.getFullPath(), definition, user );
		}
		
		return definition;
	}
	
	/**
	 * Serializes an in-memory definition to XML and saves it as a save that is neither an import
	 * nor a deploy. The message returned by the full overload is discarded.
	 */
	public static void saveDefinition ( String fullPath, MDODefinition definition, ContentResourceInfo info, User user, boolean isImport ) throws Exception {
		Document doc = MDOUtilities.definitionToXML( definition );
		
		saveDefinition( fullPath, XMLHandler.outputXMLDoc( doc ), info, user, isImport, false );
	}
	
	/**
	 * Saves an MDO definition and creates the database table and relates loaded schema details to the attributes. Note that this also
	 * performs some decoding of the XML.
	 * 
	 * @param fullPath
	 * @param sContent
	 * @param info
	 * @param user
	 * @param isImport
	 * @throws Exception
	 */
	public static String saveDefinition ( String fullPath, String sContent, ContentResourceInfo info, User user, boolean isImport, boolean isDeploying ) throws Exception {
		
	
		// These locals are declared outside the try so the catch and finally blocks can use them.
		// logger stays null until the content has been parsed, so an early failure skips the error
		// log and the flush.
		RuntimeMDODefinition	definition = null;
		MDOLogger		logger = null;
		
		RuntimeMDODefinition	originalFile = null;
		String message = null;
		
		try {
			// The target folder must exist and be an MDO folder. Both are checked before the
			// content is parsed, so a bad target fails before any database write.
			Path 	path = CatalogUtilities.getPathForFile( fullPath, user.getName(), true );
		
			
			String fileName = CatalogUtilities.getFinalName( fullPath );
		
			if ( path == null ) {
				throw new LHException( "OBJECT_PATH_NOT_FOUND" );
			}	
			
			if ( LOG.isDebugEnabled() ) {
				LOG.debug( "MDO Definition Save: " + fullPath );
			}
			
			if ( !path.isMDOPath() ) {
				throw new LHException( "TARGET_PATH_NOT_MDO" );
			}
			
			// needsExt is set when the requested name has no extension. In that case the full path
			// and file name are later taken from the definition built below rather than from the
			// request.
			boolean	needsExt = false;
			
			String sExt = FileConstants.getExtension( fileName );
			
			if ( !StringUtil.isNullOrEmpty( sExt ) ) {
			
				// An extension is forced to lower case unless the folder is a web folder other
				// than the root, so "Orders.MDOP" is stored as "Orders.mdop" in ordinary MDO
				// folders.
				if ( !path.isWebPath() || path.isRoot() ) {
					fileName = FileConstants.forceExtToLowerCase( fileName );
				}
				
			} else {
				
				needsExt = true;
				
			}
		
			Document xmlDefinition;
			
			// The content is first parsed as plain XML. If that throws, the same trimmed text is
			// treated as Base64 and the decoded string is parsed, so callers may send either form.
			// A failure of the second parse goes to the outer catch.
			try {
				sContent = sContent.trim();
				xmlDefinition = XMLHandler.createDocument( sContent );
			} catch ( Exception e ) {
				LOG.debug ( e );
				sContent = sContent.trim();
				xmlDefinition = XMLHandler.createDocument( Base64Util.decodeString( sContent ) );
				
			}
			
			// createInstance binds the definition to the target path and full path. From here on,
			// the stored XML is produced from this definition, not from the request text.
			definition = RuntimeMDODefinition.createInstance( path, fullPath, xmlDefinition );
			
			//Validate the joins of a joined MDO, if any are defined.
			if(MDOConstants.JOINED_MODE == definition.getMode() && definition.getJoinsList().size() > 0){
				List<String> errorMessages = MDOUtilities.validateJoins(definition.getJoinsList());
				if(errorMessages.size() > 0){
					LOG.error("Validation errors in joins section");
					throw new MDORuntimeException("MSG_JOIN_VALIDATION_ERRORS", errorMessages);
				}
			}
			
			// The MDOLogger buffers entries for this definition, and the finally block writes them
			// once, whatever the outcome.
			logger = new MDOLogger( definition );
	
			if ( needsExt ) {
				fullPath = definition.getFullPath();
				fileName = CatalogUtilities.getFinalName( fullPath );
			}
			
			long fileId = -1;
			
			// Probes for an existing file of the same name. A hit supplies the file id and the
			// stored definition, which later serve column remapping, permission checks and the
			// customization carry-over. Any exception leaves originalFile null and fileId at -1,
			// which selects the insert branch below.
			try {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Checking For Existing File" );
				}
				
				originalFile = MDOManager.loadDefinition ( path, fileName, user ); 
				
				fileId = originalFile.getFileId();
				definition.setFileId( originalFile.getFileId() );
				
			} catch ( Exception ex ) {
				LOG.debug (ex);
				originalFile = null;
			}
			
			try {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Validating Entity Exists for MDO Definition" );
				}
				
				// Entity validation compares the stored and new definitions and is never
				// tolerated: its exception always propagates, and on an import that is not a
				// deploy it is also logged as an error.
				MDOUtilities.validateEntityExits( originalFile, definition );
			} catch ( Exception ex ) {
				
				if ( isImport && !isDeploying ) {
					LOG.error( "MDO Definition Save: " + fullPath + " Error During Import", ex );
				}
				
				throw ex;
				
			}
			
			try {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Validating MDO Definition" );
				}
				
				// Definition errors are tolerated only on an import that is not a deploy; there
				// they are logged and the save goes on. A normal save or a deploying import
				// rethrows them.
				validateDefinition( definition );
				
			} catch ( Exception ex ) {
				
				if ( !isImport ) throw ex;
				
				LOG.error( "MDO Definition Save: " + fullPath + " Error During Import", ex );
				
				if ( isDeploying ) throw ex;
				
			}
			
			// Imports skip the write-role checks. A normal save needs write roles on the new
			// definition and, if a file exists, on the stored one too.
			if ( !isImport ) {
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Checking Write Permissions" );
				}
				
				checkWritePermissions ( definition, user );
				// An existing file is also checked against the roles it is stored with.
				if ( originalFile != null ) {
					checkWritePermissions ( originalFile, user );
				}
		
			}
			
			// Customized parameters are written back to their store only on a normal save of a
			// deployed definition. An import leaves the stored rows alone, and the copy from the
			// stored file further down puts them into the new XML instead.
			if ( definition.isDeployed() && !isImport) {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: Updating Customized Parameters" );
				}
				updateCustomizedParameters( fullPath, definition, user );
			} else if ( definition.isDeployed() && isImport ) {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: Did Not Update Customized Parameters" );
				}
			
			} 
	

			
			// The logged-in user is attached to the definition before the table work below, which
			// receives only the definition and the logger.
			definition.setLoggedInUser( user );
				
			//Attempt to save to the same table as the current file.
			if ( fileId > -1 ) {
				
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " No Existing File" );
				}
				
				definition.setFileId ( fileId );
				
				// Joined definitions get no table check, so hasTable stays false for them and they
				// take the remap-and-recreate path.
				boolean	hasTable = false;
				
				try {
					
					if ( MDOConstants.JOINED_MODE != definition.getMode() ) {
						hasTable = MDOStoreDAO.checkTableExists( definition.getDatabaseTableName() );
					}
				} catch ( Exception ex ) {
					logger.log( LogLevel.ERROR, "MDO Definition Save: " + fullPath + " Error on table check", ex );
					LOG.error( "Could not check if table exists", ex );
					// A failed table check stops the save, so the existing table is kept.
					throw ex;
				}
				
				try {
					//If we have a table of the appropriate name, update it with the new definition.
					if ( hasTable ) {
	
						// An existing table is emptied and rebuilt when the definition asks for a
						// drop-and-remap or is in on-demand mode. Otherwise saveAndUpdateCache
						// migrates the table in place and keeps its rows.
						if ( definition.isDropAndRemapCache() || MDOConstants.ON_DEMAND_MODE == definition.getMode() ) {
							
							dropAndRemapCache( definition, user );
										
							MDOStoreDAO.dropAndRecreateTable(definition, logger);
							
						} else {
							
							saveAndUpdateCache( originalFile, definition, user, logger );
							
						}
						
						
					} else {
						
						// With no table to migrate, columns are numbered afresh and the table is
						// created.
						remapMDODefinition( definition, logger );
						
						MDOStoreDAO.dropAndRecreateTable( definition, logger );
						
					}
				} catch ( MDORuntimeException e ) {
					// Table failures abort a normal save. On import they are only logged, so the
					// file itself is still updated with the new definition.
					if ( !isImport ) {
						throw e;
					} else {
						logger.log( LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage() );
					}
				} catch ( MDOValidationException e ) {
					if ( !isImport ) {
						throw e;
					} else {
						logger.log( LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage() );
					}
				}
				
				//if we are importing (for example, from a package), then we may not want these customizations to be overridden
				if ( isImport && originalFile.isDeployed() ) {  
					
					if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
						logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Copying Customization Information From Existing File To New File From Import" );
					}
					
					// On an import over a deployed file, the five customization entries of the
					// stored definition are copied into the new one, each only when present, so a
					// package import does not erase local customizations. originalFile is non-null
					// here because fileId is above -1 only when it was loaded.
					VariantData vProvider = originalFile.getCustomizationParameters().get("DataProvider");
					VariantData vProviderType = originalFile.getCustomizationParameters().get("DataProviderClass");
					VariantData vLifeCycle = originalFile.getCustomizationParameters().get("LifeCycle");
					VariantData vReaders = originalFile.getCustomizationParameters().get("ReaderRoles");
					VariantData vWriters = originalFile.getCustomizationParameters().get("WriterRoles");
					
					if ( vProvider != null ) {
						definition.getCustomizationParameters().put("DataProvider", vProvider );
					}
					
					if ( vProviderType != null ) {
						definition.getCustomizationParameters().put("DataProviderClass", vProviderType );
					}
					
					if ( vLifeCycle != null ) {
						definition.getCustomizationParameters().put("LifeCycle", vLifeCycle );
					}
					
					if ( vReaders != null ) {
						definition.getCustomizationParameters().put("ReaderRoles", vReaders );
					}
					
					if ( vWriters != null ) {
						definition.getCustomizationParameters().put("WriterRoles", vWriters );
					}
					
					
				}
				
				// The definition is serialized again after remapping and the customization copy,
				// so the stored XML carries the assigned FIELD columns. The parsed request XML
				// itself is not what gets saved.
				xmlDefinition = MDOUtilities.definitionToXML( definition );
			
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Saving MDO Definition" );
				}
				
				// The XML is encoded as UTF-8 bytes and written over the existing file under the
				// same folder and name.
				byte[] content = XMLHandler.outputXMLDoc( xmlDefinition ).getBytes( "UTF-8" );
				
				//Update file
				FileManager.update( path.getPathId(), fileName, content, user.getName(), info );
							
			} else { //The file does not exist, so there is not even a table.

			
				//Remap the fields and save the file
				MDOManager.remapMDODefinition( definition, logger );
			
				if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "MDO Definition Save: " + fullPath + " Creating File" );
				}
				
				// For a new file, numbering runs before the insert so the first stored XML already
				// holds the column names. The table is created only after the insert because it
				// needs the new file id.
				byte[] content = XMLHandler.outputXMLDocAsByteArray( MDOUtilities.definitionToXML( definition ) );
				
				fileId = FileManager.insert( path.getPathId(), fileName, content, user.getName(), info );
				
				definition.setFileId ( fileId );
				
				//now create the table
				try {
					// If table creation fails on a normal save, the file just inserted is deleted
					// before rethrowing, so no file is left behind without its table. On import
					// the file stays and the failure is only logged.
					MDOStoreDAO.dropAndRecreateTable( definition, logger );
				} catch ( MDORuntimeException e ) {
					if ( !isImport ) {
						FileManager.deleteFile( fileId );
						throw e;
					} else {
						logger.log( LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage() );
					}
				} catch ( MDOValidationException e ) {
					if ( !isImport ) {
						FileManager.deleteFile( fileId );
						throw e;
					} else {
						logger.log( LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage() );
					}
				}
				
			}
			
			// When importing the MDO, load its lifecycle jobs into the scheduler; when also deploying,
			// the jobs are deployed against the jobs of the existing file.
			
			List<com.sap.xmii.scheduler.Job>	jobsToImport = new ArrayList<com.sap.xmii.scheduler.Job>();
	
			// On import, jobs are built from the saved definition's lifecycle. When deploying,
			// deployJobs also receives the jobs of the stored definition (null when there was
			// none), and its message becomes the return value; otherwise the jobs are saved
			// directly.
			if ( isImport ) {
			
				jobsToImport = MDOUtilities.getMDOJobs( fullPath, definition, user );
				
				if ( jobsToImport != null && jobsToImport.size() > 0 ) {
		
					List<com.sap.xmii.scheduler.Job>	existingJobs = null;
					
					if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
						logger.log( LogLevel.DEBUG, "MDO Definition Save: Importing Lifecycle Tasks To Scheduler" );
					}
					
					JobSecureDataHandler	handler = new JobSecureDataHandler ( null );
					
					if ( isDeploying ) {
	
						if ( originalFile != null ) {
							existingJobs = MDOUtilities.getMDOJobs( fullPath, originalFile, user );
						}
	
						message  = handler.deployJobs( jobsToImport, existingJobs, user, fullPath );
					} else {
						handler.save( jobsToImport, user, isImport, true );
					}
					
				}
	
			}

		} catch ( Exception ex ) {
			// The error goes into the MDO log only when the target path maps to an existing file,
			// looked up as the "System" user. The exception is always rethrown unchanged.
			LOG.debug (ex);
			
			if ( logger != null && logger.isLevelActive( LogLevel.ERROR ) ) {
				long	fileId = -1;
				
				if ( !StringUtil.isNullOrEmpty( fullPath ) ) {
					 fileId = FileManager.getFileID(fullPath, "System" );
				}
				
				if ( fileId > -1 ) {
					logger.log( LogLevel.ERROR, "Error on MDO Definition Save", ex );
				}
			}
			throw ex;
		} finally {
			// Instance caches are cleared on success and failure alike, so later loads do not
			// return a definition cached before this save. The buffered log entries are flushed
			// after that.
			MDOCache.INSTANCE.clearInstanceCaches();
			
			if ( logger != null ) {
				writeLogs( logger );
			}

		}
		
		// The result is null unless a deploying import returned a message from deployJobs.
		return message;
	}
	
	/**
	 * A definition counts as deployed when the project of its folder has a non-empty component
	 * name. A SQLException is logged and leaves the flag unchanged, so a lookup failure does not
	 * abort the load.
	 */
	protected static void checkDeployedStatus ( PathBasic path, RuntimeMDODefinition definition ) {
		try {
			String projectName = path.getProjectName();
			
			ProjectInfo projectInfo = ProjectManager.get( projectName );
			
			String componentName = projectInfo.getComponentName();
			
			definition.setDeployed( !StringUtil.isNullOrEmpty( componentName  ) );
			
		} catch ( SQLException e ) {
			
			LOG.error( "Could Not Set Deployed Status", e );
			
		}
		
	}
	
	/**
	 * Marks the lifecycle task list in the file's XML as disabled and writes the XML back into the
	 * same DBFile, which is returned. Nothing is stored in the database here.
	 */
	public static DBFile disableLifecycleTasks ( DBFile file ) throws Exception {
		
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "MDO: Disabling Lifecycle Tasks For File: " + file.getFileName() );
		}
		
		Document	doc = XMLHandler.createDocument( file.getContent() );
		
		MDOUtilities.disableTaskList( doc.getDocumentElement() );
		
		file.setContent( XMLHandler.outputXMLDoc( doc ) );
		
		return file;
	}
	
	/**
	 * Called from saveDefinition only when a table exists; it checks the table again before
	 * acting. With a stored definition, existing attributes keep their columns, new ones are
	 * numbered after the stored maximum, and the table is altered in place. Without one, columns
	 * are numbered afresh and the table is recreated.
	 */
	private static void saveAndUpdateCache( RuntimeMDODefinition originalFile,RuntimeMDODefinition definition, User user, MDOLogger	logger ) 
				throws ProtocolException, DataConversionException, MDORuntimeException, MDOValidationException {
		
		if ( logger.isLevelActive( LogLevel.DEBUG ) ) {
			logger.log( LogLevel.DEBUG, "Save and Update Cache" );
		}
		String 	tableName = definition.getDatabaseTableName();
		
		boolean	hasTable = MDOStoreDAO.checkTableExists( tableName );
		
		if ( hasTable && originalFile != null ) {

			//if the new definition doesn't have any of the previous stuff, we can get that from the original file.
			if ( originalFile != null ) {
					
				remapMDODefinition( originalFile, definition, logger );
				
				MDOStoreDAO.updateDatasetTable( definition, logger );
			
			}
			
		} else {
			
			remapMDODefinition( definition, logger );
			
			MDOStoreDAO.dropAndRecreateTable( definition, logger );
			
		}
		
	}
	
	/**
	 * Assigns columns to unmapped attributes without consulting any stored definition. A first
	 * pass finds the highest number after "FIELD", and a second pass numbers unmapped attributes
	 * upward from it. For example, FIELD1 and FIELD3 plus two unmapped attributes give FIELD4 and
	 * FIELD5. When every attribute is unmapped, numbering starts at FIELD1.
	 */
	public static void remapMDODefinition ( MDODefinition definition, ILogWriter logger ) {
	
		if ( logger != null && logger.isLevelActive( LogLevel.DEBUG ) ) {
			logger.log( LogLevel.DEBUG, "MDO: Remapping Table For MDO: " + definition );
		}
		
		int	count = 0;
		
		boolean	hasUnmapped = false;
		
		for ( MDOAttribute attr : definition.getAttributes() ) {
		
			String  name = attr.getMappedFieldName();
			
			if ( name == null || name.trim().length() == 0 ) {
				
				hasUnmapped = true;
				
			} else {
			
				try {
					// "FIELD".length() is 5, so "FIELD12" yields 12; only the characters after the
					// fifth are parsed. A name whose remainder is not a number is logged and does
					// not count toward the maximum.
					int index = Integer.parseInt( name.substring( "FIELD".length() ) );
					
					if ( index > count ) count = index;
					
				} catch ( Exception ex ) {
					LOG.error( "Exception: " + ex.getLocalizedMessage(), ex );
				}
				
			}
				
		}
		
		if ( hasUnmapped ) {

			for ( MDOAttribute attr : definition.getAttributes() ) {
			
				String name = attr.getMappedFieldName();
				
				if ( name == null || name.trim().length() == 0 ) {
				  
				    // The pre-increment gives the first unmapped attribute the maximum plus one.
				    attr.setMappedFieldName( "FIELD" + ++count );
				    
				}   
			
			}
			
		}
		
	}
	
	/**
	 * Attributes whose name exists in the stored definition inherit its column unless they already
	 * have one, and only attributes new by name are numbered, after the highest stored column. For
	 * example, with stored columns FIELD2 and FIELD5, a kept attribute stays on FIELD2 and a new
	 * one gets FIELD6. With a null stored definition, nothing is assigned.
	 */
	public static void remapMDODefinition ( 
						MDODefinition origDefinition, 
						MDODefinition definition,
						ILogWriter logger) {
	
		if ( logger != null && logger.isLevelActive( LogLevel.DEBUG ) ) {
			logger.log( LogLevel.DEBUG, "MDO: Remapping Table For MDO: " + definition );
		}
		
		int	count = -1;
		
		boolean	hasUnmapped = false;
		
		if ( origDefinition != null ) {
			
			// New columns are numbered after the highest column of the stored definition, whose
			// removed attributes' columns stay in the table.
			for ( MDOAttribute prevAttr : origDefinition.getAttributes() ) {
				try {
					// A stored attribute with a null or non-numeric column name throws here; the
					// exception is logged, and that attribute does not affect the maximum.
					int index = Integer.parseInt( prevAttr.getMappedFieldName().substring( "FIELD".length() ) );
					if ( index > count ) count = index;
				} catch ( Exception ex ) {
					LOG.error( "Exception: " + ex.getLocalizedMessage(), ex );
				}
			}
			
			for ( MDOAttribute attr : definition.getAttributes() ) {
				
				MDOAttribute	origAttr = origDefinition.getAttribute ( attr.getName() );
			
				if ( origAttr != null ) {
				
					String  name = origAttr.getMappedFieldName();
					
					// A column already set on the new attribute wins over the stored one.
					if ( attr.getMappedFieldName() == null || attr.getMappedFieldName().trim().length() == 0 ) {
						attr.setMappedFieldName( name );
					}
					
				} else {
					hasUnmapped = true;
				}
			
			}
			
		}
		
		if ( hasUnmapped ) {
		
			for ( MDOAttribute attr : definition.getAttributes() ) {
			
				String name = attr.getMappedFieldName();
				
				if ( name == null || name.trim().length() == 0 ) {
				  
				    attr.setMappedFieldName( "FIELD" + ++count );
				    
				}   
				
			}
			
		}
		
	}
	
	/**
	 * Collects the non-empty column names of the new definition, then those of the original.
	 * Duplicates are kept, and either argument may be null.
	 */
	public static ArrayList<String> getMDOMappedFieldNames ( MDODefinition originalFile, MDODefinition definition ) {

		ArrayList<String>	mappedFieldNames = new ArrayList<String>();
		
		if ( definition != null ) {
			
			for ( MDOAttribute attr : definition.getAttributes() ) {
				
				if ( !StringUtil.isNullOrEmpty( attr.getMappedFieldName() ) ) 
					mappedFieldNames.add( attr.getMappedFieldName() );
					
			}
			
		}
		
		if ( originalFile != null ) {
			
			for ( MDOAttribute attr : originalFile.getAttributes() ) {
				
				if ( !StringUtil.isNullOrEmpty( attr.getMappedFieldName() ) ) 
					mappedFieldNames.add( attr.getMappedFieldName() );
					
			}
			
		}

		
		return mappedFieldNames;
		
	}
	
	/**
	 * Validates as the local admin user whatever the caller. When a data provider is set without a
	 * class, the class is taken from the provider file's type, resolved as "SYSTEM". A missing
	 * folder gives OBJECT_PATH_NOT_FOUND and a missing file gives DATA_PROVIDER_NOT_FOUND.
	 */
	private static void validateDefinition ( MDODefinition definition ) throws Exception {

		//Check for some super basic errors.
		
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "MDO: Validating MDO Definition " + definition );
		}
		
		MDOUtilities.validateMDODefinition( definition, true, SessionHandler.LOCAL_ADMIN_USER );
		
		String dataProvider = definition.getDataProvider();
		
		if ( !StringUtil.isNullOrEmpty( dataProvider ) ) {
			String	dataProviderClass = definition.getDataProviderClass();
			
			if ( StringUtil.isNullOrEmpty( dataProviderClass ) ) {
				
				Path filePath = CatalogUtilities.getPathForFile( dataProvider, "SYSTEM", false );
				
				if ( filePath == null ) {
					throw new LHException( "OBJECT_PATH_NOT_FOUND" );
				}	
				
				// Same last-slash split as in the path-based load.
				int filenameMarker = dataProvider.lastIndexOf( "/" );
				
				String filename = dataProvider.substring( filenameMarker+1, dataProvider.length() );
				
				DBFile	file = FileManager.select( filePath, filename );
				
				if ( file == null ) {
					throw new MDOValidationException( "DATA_PROVIDER_NOT_FOUND" );
				}	
				
				definition.setDataProviderClass( file.getFileType() );
				
			}
			
		}
		
	}
	
	/**
	 * Delegates to MDOUtilities.checkColumnMappings with true as its third argument.
	 */
	private static MDOConflictsInfo checkColumnMappings ( MDODefinition originalFile, MDODefinition definition, User user ) throws Exception {
		
		return MDOUtilities.checkColumnMappings( originalFile, definition, true );
	}
	
	/**
	 * Turns each task of the current lifecycle into a job for the file. A job that matches one in
	 * CronManager's list for the file id is left untouched; others are added, and the new runtime
	 * id is stored on the task. A null definition or an id of -1 fails first. LHException passes
	 * through unchanged; any other failure is logged and wrapped as CHECK_SCHEDULED_TASKS_FAILED.
	 * logger may be null.
	 */
	public static void checkScheduledTasks ( long fileId, String filePath, RuntimeMDODefinition definition, User user, MDOLogger logger ) throws MDORuntimeException, MDOValidationException {
		
		try {
			if ( LOG.isDebugEnabled() ) {
				LOG.debug("checking scheduled tasks for file ID " + fileId);
			}
			
			if ( definition == null ) {
				throw new MDOValidationException( "No definition defined" );
			}
				
			if ( fileId == -1 ) {
				throw new MDOValidationException( "INVALID_FILE_ID" );
			}
		
			List<com.sap.xmii.scheduler.Job>	jobList = CronManager.getJobList(fileId);
			
			List<TaskInfo> taskList = definition.getCurrentLifeCycle();
			
			Iterator<TaskInfo> iter = taskList.iterator();
			
			while(iter.hasNext()) {
				TaskInfo task = iter.next();

				if ( logger != null && logger.isLevelActive( LogLevel.DEBUG ) ) {
					logger.log( LogLevel.DEBUG, "Attempting save of task " + task.getName() + " to jobs table.." );
				}
				
				com.sap.xmii.scheduler.Job	job = task.getJob(fileId, filePath, user);
				
				
				//A task may not produce a job, in which case there is nothing to schedule
				if ( job != null ) {
				
					com.sap.xmii.scheduler.Job currentJob = CronManager.getMatchingJob( jobList, job );
					
					if ( currentJob != null ) {
						
						if ( logger != null && logger.isLevelActive( LogLevel.DEBUG ) ) {
							logger.log( LogLevel.DEBUG, "Job " + job.getName() + " already exists, not performing update." );
						}
	
					} else {
					
						if ( logger != null && logger.isLevelActive( LogLevel.DEBUG ) ) {
							logger.log( LogLevel.DEBUG, "Adding job " + job.getName() );
						}
						// The job is added under the calling user's name, and the runtime id it
						// returns links the task to its scheduler entry.
						long newId = CronManager.add( job, user.getName(), false);
						task.setRuntimeId(newId);
					}
				}
				
				// The built job is removed from the fetched list before the next task is matched
				// against it.
				jobList.remove( job );
				
			}
			
		} catch ( LHException ex ) {
			throw ex;
				
		} catch ( Exception ex ) {
			LOG.error( ex );
			throw new MDORuntimeException( "CHECK_SCHEDULED_TASKS_FAILED", ex );
		}
	
	}
	
	/* Checks that the user has the privileges to read the definition */
	
	public static void checkReadPermissions ( RuntimeMDODefinition definition, User user ) {
		
		boolean	hasReadPermission = false;
		
		// The local admin user is never checked against roles.
		if ( user.equals( SessionHandler.LOCAL_ADMIN_USER ) ) {
			return;
		}
		
		// The first two elements of the definition's current security roles are compared with the
		// user's role names. Any failure other than UserSecurityException, such as a short roles
		// array, is logged and turned into a denial, so an unreadable role setup never grants
		// access.
		try {
			String[]	roles = definition.getCurrentSecurityRoles();
			
			hasReadPermission = UserSecurityHelper.compareReadRoles(roles[0], roles[1], user.getRoleNames());
		} catch ( UserSecurityException ex ) {
			throw ex;
		} catch ( Exception ex ) {
			LOG.error( "Could Not Determine Read Permissions", ex );
			throw new UserSecurityException( "USER_DOES_NOT_HAVE_ROLE", user.getName() );
		}
		
		if ( !hasReadPermission ) {
			throw new UserSecurityException( "USER_DOES_NOT_HAVE_ROLE", user.getName() );
		}
		
	}
	
	/* Checks that the user has the privileges to write the definition */
	
	public static void checkWritePermissions ( RuntimeMDODefinition definition, User user ) {
		
		boolean	hasWritePermission = false;
		
		try {
			
			// Only the second role element is compared. Unlike the read check there is no
			// local-admin shortcut, and failures become a denial in the same way.
			String[]	roles = definition.getCurrentSecurityRoles();
			hasWritePermission = UserSecurityHelper.compareWriteRoles(roles[1], user.getRoleNames() );

		} catch ( UserSecurityException ex ) {
				throw ex;
		} catch ( Exception ex ) {
			LOG.error( "Could Not Determine Read Permissions", ex );
			throw new UserSecurityException( "USER_DOES_NOT_HAVE_ROLE", user.getName() );
		}
		
		if ( !hasWritePermission ) {
			throw new UserSecurityException( "USER_DOES_NOT_HAVE_ROLE", user.getName() );
		}
		
	}
	
	/* Checks that the user has the privileges to execute the mdo */
	
	public static void checkExecutionPermissions (RuntimeMDODefinition mdoDefinition, User user) throws LHException {
		// Execution is granted exactly when the read check passes. An LHException from that check
		// is rethrown; any other exception is wrapped in LHException.
		boolean	hasExecutionPermission = false;
		try {
			checkReadPermissions(mdoDefinition, user);
			hasExecutionPermission = true;
		} catch ( LHException ex1 ) {
			throw ex1;
		} catch ( Exception ex ) {
			throw new LHException (ex);
		}

		if ( !hasExecutionPermission ) {
			throw new UserSecurityException( "USER_DOES_NOT_HAVE_ROLE", user.getName() );
		}
		
	}
	
	/**
	 * Always returns true; the declared exception is never thrown by this code.
	 */
	public static final boolean checkMDODataSourceStatus() throws MDOValidationException {
		
		return true;
		
	}
	
	/**
	 * Reads the stored customization rows of a deployed definition by path and maps their ids: 1
	 * to DataProvider plus DataProviderClass, 2 to LifeCycle, 3 to ReaderRoles and 4 to
	 * WriterRoles. A definition that is not deployed returns at once, and an empty path throws
	 * before the lookup. Failures inside the try, including an unknown id, are only logged, so
	 * entries applied before the failure stay and the load succeeds.
	 */
	private static void loadCustomizedParameters ( String fullPath, RuntimeMDODefinition definition, User user ) throws MDOValidationException {
		
		if ( !definition.isDeployed() ) return;
		
		if ( StringUtil.isNullOrEmpty ( fullPath ) ) {
			throw new MDOValidationException ( "Could Not Load Customized Parameters For Empty File Path" );
		}
		
		
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "loading customized parameters for deployed file: " + fullPath );
		}
		
		try {
			List<CustomizationInfo> customizedList = CustomizationDAO.getCustomizationInfo( fullPath );
			
			if ( customizedList == null || customizedList.size() == 0  ) return;

			
			for ( CustomizationInfo info : customizedList ) {
			
				String dv = info.getDataValue();
				
				switch ( info.getCustomDefinitionId() ) {
					case 1:
						
						// An empty provider is still stored under DataProvider, but no class is
						// looked up for it.
						String dataProvider = dv;
						String	dataProviderClass = null;
						
						if ( LOG.isDebugEnabled() ) {
							LOG.debug( "assigning customized data provider: " + dataProvider);
						}
						
						definition.getCustomizationParameters().put( "DataProvider", new VariantData ( dataProvider ) );
						
						if ( !StringUtil.isNullOrEmpty( dataProvider ) ) {
							
							// The provider is resolved as the calling user. A missing file raises
							// "Invalid Data Provider Set", which the outer catch only logs.
							DBFileInfo fileInfo = FileManager.selectFileInfo( FileManager.getFileID(dataProvider, user.getName() ) );
							
							if ( fileInfo == null ) {
								throw new MDOValidationException( "Invalid Data Provider Set" );
							}
							
							dataProviderClass = fileInfo.getFileType();
							
							if ( LOG.isDebugEnabled() ) {
								LOG.debug( "assigning customized data provider class: " + dataProviderClass);
							}
	
							definition.getCustomizationParameters().put( "DataProviderClass", new VariantData ( dataProviderClass ) );
							
						}
							
						break;
					case 2:
						if ( LOG.isDebugEnabled() ) {
							LOG.debug( "assigning customized lifecycle: " + dv );
						}
						definition.getCustomizationParameters().put( "LifeCycle", new VariantData ( dv ) );
						break;
					case 3:
						if ( LOG.isDebugEnabled() ) {
							LOG.debug( "assigning customized reader roles: " + dv);
						}
							
						definition.getCustomizationParameters().put( "ReaderRoles", new VariantData ( dv ) );
						break;
					case 4:
							
						if ( LOG.isDebugEnabled() ) {
							LOG.debug( "assigning customized writer roles: " + dv);
						}
	
						definition.getCustomizationParameters().put( "WriterRoles", new VariantData ( dv ) );
						break;
					default:
						throw new MDOValidationException ( "Invalid Custom Definition ID");
				}
				
			}
			
		} catch ( Exception ex ) {
			LOG.error( "loadCustomizedParameters: " + definition, ex );
		}
		
		
	}
	
	/**
	 * Writes the definition's customized parameters back for its path. It is synchronized on the
	 * class, so concurrent calls in this JVM do not interleave their clear and set calls. A null
	 * or empty map clears the stored rows. Otherwise each of the four keys becomes a row, using
	 * the ids that loadCustomizedParameters reads, and empty values are skipped. Each key has its
	 * own try, so a bad value drops only its row, and the outer catch logs without rethrowing.
	 */
	private static synchronized void updateCustomizedParameters ( String fullPath, RuntimeMDODefinition definition, User user ) throws Exception {
		
		Map<String, VariantData> customMap = definition.getCustomizationParameters();
		
		if ( !definition.isDeployed() ) return;
		
		if ( StringUtil.isNullOrEmpty ( fullPath ) ) {
			throw new MDOValidationException ( "Could Not Load Customized Parameters For Empty File Path" );
		}
		
		if ( customMap == null || customMap.size() == 0 ) {
			
			if ( LOG.isDebugEnabled() ) {
				LOG.debug( "clearing customized parameters for file: " + fullPath );
			}
			
			CustomizationDAO.clearCustomizationInfo( fullPath );
			return;

		}
		
		try {
			
			
			if ( LOG.isDebugEnabled() ) {
				LOG.debug( "updating customized parameters for file: " + fullPath + ", " + customMap );
			}
			
			List<CustomizationInfo> customInfoList = new ArrayList<CustomizationInfo>();
			
			VariantData	vProvider = customMap.get( "DataProvider" );
			VariantData	vLifeCycle = customMap.get( "LifeCycle" );
			VariantData	vReaders = customMap.get( "ReaderRoles" );
			VariantData	vWriters = customMap.get( "WriterRoles" );
			
			try {
				if ( vProvider != null && !vProvider.isNull() ) {
					String dataProvider = vProvider.stringValue();
					
					String	dataProviderClass = null;
					
					// The provider class is recomputed from the provider file and put back into
					// the definition's map. Only the provider path is persisted, as id 1, since
					// the load derives the class again.
					if ( !StringUtil.isNullOrEmpty( dataProvider ) ) {
						DBFileInfo fileInfo = FileManager.selectFileInfo( FileManager.getFileID(dataProvider, user.getName() ) );
						
						if ( fileInfo == null ) {
							throw new MDOValidationException( "Invalid Data Provider Set" );
						}
						
						dataProviderClass = fileInfo.getFileType();
						definition.getCustomizationParameters().put( "DataProviderClass", new VariantData ( dataProviderClass ) );
					
						CustomizationInfo	info = new CustomizationInfo();
						info.setCustomDefinitionId( 1 );
						info.setDataValue( dataProvider );
						
						customInfoList.add( info );
						
					}
				}
			} catch ( Exception ex ) {
				LOG.error ( "Error Saving Data Provider Information", ex );
			}

			try {
				if ( vLifeCycle != null && !vLifeCycle.isNull() ) {
					String lifecycle = vLifeCycle.stringValue();
					if ( !StringUtil.isNullOrEmpty( lifecycle ) ) {
						
						CustomizationInfo	info = new CustomizationInfo();
						
						info.setCustomDefinitionId( 2 );
						info.setDataValue( lifecycle );
						
						customInfoList.add( info );
					}
				}
			} catch ( Exception ex ) {
				LOG.error ( "Error Saving Lifecycle Information", ex );
			}


			try {
				if ( vReaders != null && !vReaders.isNull() ) {
					String readerRoles = vReaders.stringValue();
					if ( !StringUtil.isNullOrEmpty( readerRoles ) ) {
						
						CustomizationInfo	info = new CustomizationInfo();
						
						info.setCustomDefinitionId( 3 );
						info.setDataValue( readerRoles );
						
						customInfoList.add( info );
					}
				}	
			} catch ( Exception ex ) {
				LOG.error ( "Error Saving Reader Role Information", ex );
			}


			try {
				if ( vWriters != null && !vWriters.isNull() ) {
					String writerRoles = vWriters.stringValue();
					if ( !StringUtil.isNullOrEmpty( writerRoles ) ) {
						
						CustomizationInfo	info = new CustomizationInfo();
						
						info.setCustomDefinitionId( 4 );
						info.setDataValue( writerRoles );
						
						customInfoList.add( info );
					}
				}
			} catch ( Exception ex ) {
				LOG.error ( "Error Saving Writer Role Information", ex );
			}
			
			// Receives the list as built, which is empty when every value was empty or failed.
			CustomizationDAO.setCustomizationInfo( fullPath, customInfoList );
			
		} catch ( Exception ex ) {
			LOG.error( "Could Not Save Customized Parameters For " + definition, ex );
		}
		
	}
	
	/**
	 * Disables the lifecycle task list in the file's XML and builds a definition from that
	 * disabled XML. It then runs checkScheduledTasks for the file's own id and path, and writes
	 * the disabled XML back into the same DBFile, which is returned.
	 */
	public static DBFile prepareCopy ( DBFile file, User user ) throws Exception {
		
		Document	xDefinition = XMLHandler.createDocument( file.getContent() );
		
		MDOUtilities.disableTaskList( xDefinition.getDocumentElement() );
		
		RuntimeMDODefinition	definition = RuntimeMDODefinition.createInstance( file.getPath(), file.getPathAndName(), xDefinition );
		
		checkScheduledTasks( file.getFileId(), file.getPathAndName(), definition, user, null );
		
		file.setContent ( XMLHandler.outputXMLDoc( xDefinition ) );
		
		return file;
	}
	
	/**
	 * Builds a rowset document of the MDO log entries for a file, filtered by task id and level
	 * and sorted by the given fields. Five columns are declared in the metadata, and each entry
	 * becomes a row with items in the same order. A timestamp is converted to a Calendar; a null
	 * timestamp is passed on as null.
	 */
	public static Document getMDOLogDocument ( long fileId, String taskId, LogLevel level, String[] sortFields ) { 
	
		List<MDOLogInfo>	logEntries = MDOLogsDAO.getAllLogs( fileId,  taskId, level, sortFields );
		
		Document doc = IllumXmlUtilities.createBasicDocument ( LHUtilFunctions.now(), LHUtilFunctions.now() );

		Element eRowset = IllumXmlUtilities.addRowset( doc );

		IllumXmlUtilities.addMetaDataItem( doc, eRowset, "FileID", "Internal File ID", Types.BIGINT, 0.0, 1.0 );
		IllumXmlUtilities.addMetaDataItem( doc, eRowset, "TaskID", "Task ID", Types.VARCHAR, 0.0, 1.0 );
		IllumXmlUtilities.addMetaDataItem( doc, eRowset, "Timestamp", "Timestamp For Log Entry", Types.TIMESTAMP, 0.0, 1.0 );
		IllumXmlUtilities.addMetaDataItem( doc, eRowset, "LogLevel", "LogLevel", Types.VARCHAR, 0.0, 5.0 );
		IllumXmlUtilities.addMetaDataItem( doc, eRowset, "LogEntry", "Entry", Types.LONGVARCHAR, 0.0, 1.0 );
		
		for ( MDOLogInfo info : logEntries ) {
			Element eRow = IllumXmlUtilities.addRow( doc, eRowset );
			Timestamp ts = info.getTimestamp();
			Calendar tsCal = null;
			if ( ts != null ) {
				tsCal = Calendar.getInstance();
				tsCal.setTime( ts );
			}
			IllumXmlUtilities.addItem( doc, eRow, "FileID", new Long( info.getFileId() ) );
			IllumXmlUtilities.addItem( doc, eRow, "TaskID", info.getTaskId() );
			IllumXmlUtilities.addItem( doc, eRow, "Timestamp", tsCal );
			IllumXmlUtilities.addItem( doc, eRow, "LogLevel", info.getLogLevel() );
			IllumXmlUtilities.addItem( doc, eRow, "LogEntry", info.getLogEntry() );
		}

		return doc;
	}
	
	/**
	 * Buffered entries are written only while the global MDO debug state is on; otherwise they are
	 * not persisted. They are stored under the definition's file id and the logger's task id.
	 */
	public static void writeLogs ( MDOLogger logger ) {
		if ( logger != null && MDOLogger.isGlobalDebugState() ) {
			MDOLogsDAO.writeMessages( logger.getDefinition().getFileId(), logger.getTaskId(), logger.getEntries() );
		}
	}
	
	/**
	 * Derives the file id from a table name of the form "MDO" plus the id, so "MDO1234" gives
	 * 1234. A name without that prefix, or with a non-numeric remainder, leaves -1, and the
	 * message is still written under -1.
	 */
	public static void writeLog( String tableName, String taskId, LogLevel level, Object msg ) {

		long	fileId = -1;
		
		if ( !StringUtil.isNullOrEmpty ( tableName ) && tableName.startsWith( "MDO" ) ) {
			
			String	sFileId = tableName.substring( 3, tableName.length() );
			
			try {
				fileId = ConversionUtil.stringToLong ( sFileId );
			} catch ( DataConversionException e ) {}
			
		}
		
		MDOLogsDAO.writeMessage( fileId, taskId, level, null, msg );
		
	}
	
	/**
	 * Loads the definition by file id as the user, then clears its data and numbers unmapped
	 * attributes through the definition overload. It resaves through saveDefinition so the new
	 * column mapping is stored in the file. Errors are logged and rethrown.
	 */
	public static void dropAndRemapCache ( long fileId, User user ) throws Exception {
		try {
			RuntimeMDODefinition	definition = loadDefinition ( fileId, user );
			
			dropAndRemapCache( definition, user );
			
			//Resave the file
			saveDefinition( definition.getFullPath(), definition, null, user, false );
			
		} catch ( Exception ex ) {
			LOG.error( "Could not save remapped MDO definition", ex );
			throw ex;
		}
		
	}
	
	/**
	 * Deletes the file's data through MDOStoreDAO.deleteForFile, numbers any unmapped attributes,
	 * flushes the log and clears the drop-and-remap flag. The table structure is not rebuilt here;
	 * callers that need a fresh table call dropAndRecreateTable afterwards, as updateDataset and
	 * saveDefinition do.
	 */
	public static void dropAndRemapCache ( RuntimeMDODefinition definition, User user ) throws Exception {
		try {
			MDOStoreDAO.deleteForFile( definition.getFileId(), definition.getDatabaseTableName() );
			
			MDOLogger 	logger = new MDOLogger( definition );
	
			remapMDODefinition ( definition, logger );
			
			MDOManager.writeLogs( logger );
			
			definition.setDropAndRemapCache( false );
		} catch ( Exception ex ) {
			LOG.error( "Could not save remapped MDO definition", ex );
			throw ex;
		}
		
	}
	
	/**
	 * Loading through the path overload applies the cache and the read-role check before the jobs
	 * are built.
	 */
	public static List<com.sap.xmii.scheduler.Job> getMDOJobs ( String fullPath, User user ) throws Exception {
		
		RuntimeMDODefinition definition = loadDefinition ( fullPath, user );
		
		return MDOUtilities.getMDOJobs( fullPath, definition, user );
	
	}
	
	/**
	 * The jobs are built for the file's path and name, after the same read-role check as any
	 * DBFile load.
	 */
	public static List<com.sap.xmii.scheduler.Job> getMDOJobs ( DBFile file, User user ) throws Exception {
		
		RuntimeMDODefinition definition = loadDefinition ( file, user );
		
		return MDOUtilities.getMDOJobs( file.getPathAndName(), definition, user );
	
	}

	
	/**
	 * Any DAO error is logged and rethrown; the initial empty list is replaced by the DAO result.
	 */
	public static List<String> fetchMDOList(boolean isSourceMDOQuery) throws Exception{
		
		List<String> mdoList = new ArrayList<String>();
		try {
			mdoList = MDOStoreDAO.fetchMDOList( isSourceMDOQuery );
		} catch (Exception ex) {
			LOG.error("Exception occurred in fetchMDOList :",ex);
			throw ex;
		}
		return mdoList;
	}
	
	/**
	 * Creates the table of a persistent or joined MDO file, or of a KPI file, on one connection
	 * from the data source; the connection is closed in finally even on failure. Other file types
	 * do nothing. The logged-in user is set only when the definition has none.
	 */
	private static void createTable(long fileId, User user) throws Exception {
		DBFile	file = FileManager.select( fileId );
		
		Connection conn = XMIIDataSource.getConnection();
		try{
			if(file.getFileType().equals("MDOPersistentDefinition") || 
					file.getFileType().equals("MDOJoinedDefinition")){
				RuntimeMDODefinition runtimeDefinition= MDOManager.loadDefinition( file, user );
				if(runtimeDefinition.getLoggedInUser() == null){
					runtimeDefinition.setLoggedInUser( user );
				}	
				MDOStoreDAO.createDatasetTable(conn, runtimeDefinition, new MDOLogger( runtimeDefinition));
				
			}else if(FileConstants.isKPI(file.getFileType())){
				RuntimeKPIDefinition runtimeDefinition = KPIManager.loadDefinition( fileId, user );
				KPIStoreDAO.createDatasetTable(conn, runtimeDefinition.getDatabaseTableName(), runtimeDefinition, new KPILogger(runtimeDefinition), false);
			}
		}finally{
			XMIIDataSource.close(conn);
		}
	}
	
	/**
	 * Brings a file's dataset in line with its definition. Joined definitions are always dropped
	 * and recreated. For persistent and KPI files, a missing table is created. With update set,
	 * the table is altered in place; on failure it is either reported as MDO_KPI_UPDATE_FAILED or,
	 * when dropAndRecreate is set, emptied or renumbered and rebuilt. Without update, it is
	 * rebuilt directly. Other types return.
	 */
	public static void updateDataset(long fileId, User user, boolean update, boolean dropAndRecreate) throws Exception {
		
		DBFile	file = FileManager.select( fileId );
		
		if ( file.getFileType().equals("MDOJoinedDefinition")) {

			RuntimeMDODefinition	runtimeDefinition= MDOManager.loadDefinition( file, user );
			runtimeDefinition.setLoggedInUser( user );
			
			MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, new MDOLogger( runtimeDefinition ) );

		} else {
			
			String	tableName = "";
			
			if(file.getFileType().equalsIgnoreCase( "MDOPersistentDefinition" )){ 
			
				tableName = MDOManager.loadDefinition( file, user ).getDatabaseTableName();
			
			} else if(FileConstants.isKPI(file.getFileType())) {
			
				tableName = KPIManager.loadDefinition( file, user ).getDatabaseTableName();
				
			} else {
			
				return;
				
			}
			
			// The table check goes through MDOStoreDAO for KPI files as well.
			if(MDOStoreDAO.checkTableExists(tableName)){ 
				if(update && file.getFileType().equals("MDOPersistentDefinition")){
					
					RuntimeMDODefinition runtimeDefinition= MDOManager.loadDefinition( file, user );
				
					MDOLogger mdoLogger = new MDOLogger ( runtimeDefinition );
					
					try {
						MDOStoreDAO.updateDatasetTable( runtimeDefinition, mdoLogger );
						
					} catch ( MDORuntimeException er ) {
						if ( !dropAndRecreate ) throw new Exception( "MDO_KPI_UPDATE_FAILED" );
						
						MDOManager.dropAndRemapCache( runtimeDefinition, user );
						MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, mdoLogger );
						
					} catch ( MDOValidationException ev ) {
						if ( !dropAndRecreate ) throw new Exception( "MDO_KPI_UPDATE_FAILED" );
						
						MDOManager.dropAndRemapCache( runtimeDefinition, user );
						MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, mdoLogger );
					}
				}else if(update && FileConstants.isKPI(file.getFileType())){
					RuntimeKPIDefinition runtimeDefinition= KPIManager.loadDefinition( fileId, user );
					
					KPILogger kpiLogger = new KPILogger(runtimeDefinition);
					
					try {
						KPIStoreDAO.updateDatasetTable(runtimeDefinition, kpiLogger);
					} catch ( MDORuntimeException er ) {
						
						if ( !dropAndRecreate ) throw new Exception( "MDO_KPI_UPDATE_FAILED" );
						
						// KPI definitions go through the same FIELD numbering as MDO definitions
						// before their table is rebuilt.
						remapMDODefinition ( runtimeDefinition, kpiLogger );
						
						KPIStoreDAO.dropAndRecreateTable( runtimeDefinition, kpiLogger );
						
					} catch ( MDOValidationException ev ) {
						if ( !dropAndRecreate ) throw new Exception( "MDO_KPI_UPDATE_FAILED" );
						
						remapMDODefinition ( runtimeDefinition, kpiLogger );
						
						KPIStoreDAO.dropAndRecreateTable( runtimeDefinition, kpiLogger );
					}
				}else if(file.getFileType().equals("MDOPersistentDefinition")){
					RuntimeMDODefinition definition= MDOManager.loadDefinition( file, user );
					MDOManager.dropAndRemapCache( definition, user );
					MDOStoreDAO.dropAndRecreateTable( definition, new MDOLogger( definition ) );
				}else if(FileConstants.isKPI(file.getFileType())){
					RuntimeKPIDefinition runtimeDefinition= KPIManager.loadDefinition( fileId, user );
					KPILogger kpiLogger = new KPILogger(runtimeDefinition);
					remapMDODefinition ( runtimeDefinition, kpiLogger );
					KPIStoreDAO.dropAndRecreateTable(runtimeDefinition, new KPILogger(runtimeDefinition));
				}
			}else{
				createTable(fileId,user);
			}

					
		}
	}
	
	/**
	 * Removes the dataset behind a file. For joined definitions the view is dropped; for KPI files
	 * the table data, the KPI records for its path and its group-by dimensions are removed; for
	 * persistent MDO files the table data is removed. Definitions are loaded as the local admin,
	 * so the caller's roles do not block the cleanup. A null file returns, and other types do
	 * nothing.
	 */
	public static void dropDataset (DBFile file) throws Exception {
    	if(file == null){
    		return;
    	}
    	if(file.getFileType().equalsIgnoreCase( "MDOJoinedDefinition" )){
    		MDOStoreDAO.dropView(file);
    	} else if(FileConstants.isKPI(file.getFileType())){
    		MDOStoreDAO.deleteForFile( file.getFileId(), KPIManager.loadDefinition( file, SessionHandler.LOCAL_ADMIN_USER ).getDatabaseTableName() );
    		KPIDAO.deleteForKPI( file.getPathAndName() );
			KPIGroupFieldDAO.deleteGroupByDimension ( file.getFileId(), null );
    	} else if(file.getFileType().equalsIgnoreCase( "MDOPersistentDefinition" )){
			MDOStoreDAO.deleteForFile( file.getFileId(), MDOManager.loadDefinition( file ,SessionHandler.LOCAL_ADMIN_USER).getDatabaseTableName() );
		}
	}
	
	/**
	 * A select that finds nothing returns null, and the overload then does nothing.
	 */
	public static void dropDataset (long id) throws Exception {
    	DBFile file = FileManager.select(id);
    	dropDataset(file);
	}
	
	/**
	 * Copies a single KPI or MDO file, or a whole folder. For a file, its definition is loaded by
	 * class name. A non-empty tableName marks a user-defined table name and rewrites the source
	 * file's bytes in memory, so the copy carries that name. Table-name conflicts surface as
	 * TABLE_ALREADY_EXISTS_DB_DUMMY_MSG. A folder goes to copyFolderTree, and a path that is
	 * neither raises OBJECT_NOT_FOUND.
	 */
	public static void copy ( String sClassName,
			String sSource, 
			String sDestination, 
			boolean overwrite, 
			User user, 
			ContentResourceInfo info, 
			boolean dropAndRecreate, String tableName) throws Exception {
		Path sourcePath = FileManager.getPath( sSource ); 
		DBFile sourceFile = null;
		
		sourceFile = FileManager.validateSourcePathForCopy(sSource, sDestination, sClassName, sourcePath);
		RuntimeKPIDefinition kpiDef = null;
		RuntimeMDODefinition mdoDef = null;
		if ( sourceFile != null ) {
			Path destinationPath = FileManager.getPath( sDestination ); 
			destinationPath = FileManager.validateDestinationPath(destinationPath, sDestination, sourceFile, sClassName, user);
			if(sClassName.equalsIgnoreCase("BaseKPIDefinition") || sClassName.equalsIgnoreCase("CompositeKPIDefinition")){
				kpiDef = KPIManager.loadDefinition( sourceFile, user );
			} else if(sClassName.equalsIgnoreCase("MDOPersistentDefinition") || sClassName.equalsIgnoreCase( "MDOJoinedDefinition" )){
				mdoDef = MDOManager.loadDefinition( sourceFile, user );
			}
			if(!StringUtil.isNullOrEmpty(tableName)){
				if(kpiDef != null){
					kpiDef.setHasUserDefinedTableName(true);
					kpiDef.setUserDefinedTableName(tableName);
					sourceFile.setBytes(XMLHandler.outputXMLDocAsByteArray(KPIUtilities.definitionToXML(kpiDef)));
				}else if(mdoDef != null){
					mdoDef.setHasUserDefinedTableName(true);
					mdoDef.setUserDefinedTableName(tableName);
					sourceFile.setBytes(XMLHandler.outputXMLDocAsByteArray(MDOUtilities.definitionToXML(mdoDef)));
				}
			}
			
			try {
				checkForTableName(kpiDef);
				checkForTableName(mdoDef);
			} catch (com.sap.xmii.kpi.core.KPIValidationException e) {
				LOG.error(e);
				throw new LHException("TABLE_ALREADY_EXISTS_DB_DUMMY_MSG");
			} catch (com.sap.xmii.mdo.core.MDOValidationException e) {
				LOG.error(e);
				throw new LHException("TABLE_ALREADY_EXISTS_DB_DUMMY_MSG");
			}
			// When no file of that name exists at the destination there is no table to update, so
			// the dataset is always rebuilt.
			if(!FileDAO.exists(sDestination,sourceFile.getFileName(),false)) {
				dropAndRecreate = true;
			}
			if( FileManager.copyFile( sClassName, sourceFile,sDestination,user,overwrite, destinationPath ) ) {
				// From here sourceFile stands for the copy: its id is switched to the new file
				// before updateDatasetForCopy loads it by id.
				sourceFile.setFileId(FileManager.getID(destinationPath.getPathId(), sourceFile.getFileName()));
				updateDatasetForCopy(true, sourceFile, user, destinationPath, dropAndRecreate);
			}
		} else if ( sourcePath != null ) {	
			copyFolderTree(user, sSource, sourcePath, sDestination, info);
		} else {
			throw new LHException( "OBJECT_NOT_FOUND" );
		}
	}	
		
	/**
	 * Checks the caller's permission on the source folder, copies the files of each subfolder in
	 * the hierarchy one folder at a time, then copies the source folder's own files last.
	 */
	public static void copyFolderTree(User user, String sSource, Path sourcePath, String sDestination, ContentResourceInfo info) throws Exception {
		FileManager.checkFolderPermissions( sourcePath, user, 1 );
		String sourcePathName = FileConstants.getFileNameFromPath(sSource);
		String sourceFullPath = sourcePath.getFullPath();
		List<Path> fullPathList = FileManager.getPathHiearchyWithWeb(sSource);

		String subSourcePath;
		if ( fullPathList != null ) {
			Iterator<Path> i = fullPathList.iterator();
			while ( i.hasNext() ) {
				Path subSourcePath1 = (i.next());
				subSourcePath = subSourcePath1.getFullPath();
				
				copyFileOnebyOne(subSourcePath, sourcePathName, sourceFullPath, sDestination, user, info);

			}
		} 

		copyFileOnebyOne(sourceFullPath, sourcePathName, sourceFullPath, sDestination, user, info);
	}
	
	/**
	 * Copies the files of one source folder into its matching destination folder. Each file gets
	 * its own JTA transaction covering the save and the dataset creation, and a KPI or MDO
	 * validation failure rolls back only that file and moves on. The ContentResourceInfo is
	 * created once if null and overwritten for each file, so every save carries that file's lock,
	 * version and modification data.
	 */
	public static void copyFileOnebyOne(String subSourcePath, String sSourcePathName, String sFullSourcePath, String sDestination, User user, ContentResourceInfo info ) throws Exception {
		PathBasic subDestinationPath = FileManager.findDestinationPath( subSourcePath, sSourcePathName, sFullSourcePath, sDestination, user.getName());
		ArrayList<DBFileInfo> fComponents =  FileManager.getFileList( subSourcePath );
		DBFileInfo  fileInfo;
		DBFile file;
		
		if((fComponents != null) && (fComponents.size() > 0)) {
			Iterator<DBFileInfo> i = fComponents.iterator();
			while(i.hasNext()) {
				JTAHandler transaction = new JTAHandler();
				
				transaction.begin();
			    
				try {
					fileInfo = i.next();
					file = FileManager.select( fileInfo.getFileId() );
					if ( LOG.isDebugEnabled() ) {
						LOG.debug( "Saving " + file.getFileName() + " to " + subDestinationPath.getFullPath() );
					}
					
					if ( info == null ) {
						info = new ContentResourceInfo(); 
					}
					info.setLockedBy(file.getCheckedoutBy());
					info.setRemotePath(file.getRemotePath());
					info.setVersion(file.getVersion());
					info.setModified(file.getModified());
					info.setModifiedBy(file.getModifiedBy());
					FileManager.checkPathForFileType ( file.getFileType(), subDestinationPath );
		
					FileManager.save( subDestinationPath, file.getFileName(), file.getBytes(), user.getName(), info );
						
					// The new id is looked up so the dataset is created for the copy, not the
					// source.
					file.setFileId( FileManager.getID( subDestinationPath.getPathId(), file.getFileName() ) );
					createDatasetForFile(file, user, subDestinationPath);
					transaction.commit();
					
				} catch ( com.sap.xmii.kpi.core.KPIValidationException e ) {
					LOG.error( e );
					transaction.rollback();
					
				} catch ( com.sap.xmii.mdo.core.MDOValidationException e ) {
					LOG.error( e );
					transaction.rollback();
					
				}
			}
		}
		
		
	}
	
	/**
	 * With exists true and dropAndRecreate set, the dataset is renumbered and rebuilt. With exists
	 * true and no dropAndRecreate, it is altered in place (joined definitions are still rebuilt),
	 * and a failure becomes MDO_KPI_UPDATE_FAILED. KPIs then have their roles, relations,
	 * dimensions, extra columns and metadata registered for the new path. With exists false,
	 * persistent files first go through prepareCopy (its errors are only logged), then
	 * updateDataset runs without update.
	 */
	private static void updateDatasetForCopy(boolean exists, DBFile file, User user, Path destinationPath, boolean dropAndRecreate ) throws Exception {
		if(exists){
			DBFile dbFile = FileManager.select( file.getFileId() );
			if(dropAndRecreate) {
				if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")) {
					RuntimeKPIDefinition runtimeDefinition = KPIManager.loadDefinition( dbFile.getFileId(), user );
					KPILogger kpiLogger = new KPILogger(runtimeDefinition);
					KPIUtilities.remapKPIDefinition( null, runtimeDefinition );
					KPIStoreDAO.dropAndRecreateTable( runtimeDefinition, kpiLogger );
				} else if(file.getFileType().equals("MDOJoinedDefinition") || file.getFileType().equals("MDOPersistentDefinition")) {
					RuntimeMDODefinition runtimeDefinition = MDOManager.loadDefinition( dbFile.getFileId(), user );
					if ( runtimeDefinition.getLoggedInUser() == null ) {
						runtimeDefinition.setLoggedInUser(user);
					}
					MDOLogger 	mdoLogger = new MDOLogger( runtimeDefinition );
					MDOManager.remapMDODefinition ( runtimeDefinition, mdoLogger );
					MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, mdoLogger );
				}
			} else {
				try {
					if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")) {
						RuntimeKPIDefinition runtimeDefinition = KPIManager.loadDefinition( dbFile.getFileId(), user );
						KPILogger kpiLogger = new KPILogger(runtimeDefinition);
						KPIStoreDAO.updateDatasetTable( runtimeDefinition, kpiLogger );
					} else if(file.getFileType().equals("MDOJoinedDefinition")) {
						RuntimeMDODefinition runtimeDefinition = MDOManager.loadDefinition( file, user );
						if ( runtimeDefinition.getLoggedInUser() == null ) {
							runtimeDefinition.setLoggedInUser(user);
						}
						MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, new MDOLogger( runtimeDefinition ) );
					} else if(file.getFileType().equals("MDOPersistentDefinition")) {
						RuntimeMDODefinition runtimeDefinition = MDOManager.loadDefinition( file, user );
						MDOLogger mdoLogger = new MDOLogger ( runtimeDefinition );
						MDOStoreDAO.updateDatasetTable( runtimeDefinition, mdoLogger );
					}
				} catch ( MDORuntimeException er ) {
					throw new Exception( "MDO_KPI_UPDATE_FAILED" );
					
				} catch ( MDOValidationException ev ) {
					throw new Exception( "MDO_KPI_UPDATE_FAILED" );
					
				}
			}
			if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")) {
				RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(file.getFileId(),user);
				// The KPI name is the destination folder, a slash, and the file name without its
				// extension, so "/Plant/KPI" and "Sales.kpi" give "/Plant/KPI/Sales". The name
				// must contain a dot, since lastIndexOf would return -1 and substring(0, -1)
				// throws.
				String kpiName = destinationPath.getFullPath() + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
				java.util.HashMap<String, Long> dataProviderMap = new java.util.HashMap<String, Long>();
				for(String currentDataProvider: kpiDef.getKpiList()){
					dataProviderMap.put(currentDataProvider , FileManager.getFileID(currentDataProvider, user.getName()));
				}
				KPIManager.saveKPIRoles(kpiName,kpiDef.getRolesAssigned(), kpiDef.getMode(),true);
				KPIManager.saveKPIRelations(file.getFileId(), dataProviderMap, kpiName,true);
				KPIManager.saveKPIDimensionForAnalysis(file.getFileId(), kpiDef.getFullPath(), kpiDef.getAttributes(), true);
				KPIManager.updateQuarterAndMinuteColumns(kpiDef);
				KPIManager.updateKPIMetadata(kpiDef);
			}
		} else {
			try {
			if(file.getFileType().equals( "MDOPersistentDefinition" )) {
				file = MDOManager.prepareCopy( file, user );
			}
			} catch ( Exception ex ) {
				LOG.error( "Could Not Integrate Tasks With Scheduler", ex );
			}
			if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition") ||
					file.getFileType().equals("MDOPersistentDefinition") || file.getFileType().equals( "MDOJoinedDefinition" )){
				updateDataset(file.getFileId(), user, false, false);
			}
			if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")) {
				RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(file.getPathAndName(),user);
				String kpiName = destinationPath.getFullPath() + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
				java.util.HashMap<String, Long> dataProviderMap = new java.util.HashMap<String, Long>();
				for(String currentDataProvider: kpiDef.getKpiList()){
					dataProviderMap.put(currentDataProvider , FileManager.getFileID(currentDataProvider, user.getName()));
				}
				KPIManager.saveKPIRoles(kpiName,kpiDef.getRolesAssigned(), kpiDef.getMode(),true);
				KPIManager.saveKPIRelations(file.getFileId(), dataProviderMap, kpiName,true);
				KPIManager.updateQuarterAndMinuteColumns(kpiDef);
				KPIManager.updateKPIMetadata(kpiDef);
			}
			
		}
	}
	
	/**
	 * For a KPI file, the table name is checked, the table is created and the KPI is registered
	 * under its new path, with the file id looked up by that name. For an MDO file, the name is
	 * checked and the table is rebuilt. The check comes first, so a conflicting user-defined table
	 * throws a validation exception that copyFileOnebyOne rolls back.
	 */
	private static void createDatasetForFile(DBFile file, User user, PathBasic subDestinationPath) throws Exception {
		if(file.getFileType().equals("BaseKPIDefinition") || file.getFileType().equals("CompositeKPIDefinition")) {
			RuntimeKPIDefinition kpiDef = KPIManager.loadDefinition(file.getFileId(),user);
			checkForTableName(kpiDef);
			createTable(file.getFileId(), user);
			String kpiName = subDestinationPath.getFullPath() + "/" + file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
			java.util.HashMap<String, Long> dataProviderMap = new java.util.HashMap<String, Long>();
			for(String currentDataProvider: kpiDef.getKpiList()){
				dataProviderMap.put(currentDataProvider , FileManager.getFileID(currentDataProvider, user.getName()));
			}
			KPIManager.saveKPIRoles(kpiName,kpiDef.getRolesAssigned(), kpiDef.getMode(),false);
			KPIManager.saveKPIRelations(FileManager.getFileID(kpiName, user.getName()), dataProviderMap, kpiName,false);
			KPIManager.saveKPIDimensionForAnalysis(FileManager.getFileID(kpiName, user.getName()), kpiDef.getFullPath(), kpiDef.getAttributes(), true);
			KPIManager.updateQuarterAndMinuteColumns(kpiDef);
			KPIManager.updateKPIMetadata(kpiDef);
		}else if(file.getFileType().equals( "MDOJoinedDefinition" ) || file.getFileType().equals( "MDOPersistentDefinition" )){
			RuntimeMDODefinition runtimeDefinition = MDOManager.loadDefinition( file.getFileId(), user );
			if(runtimeDefinition.getLoggedInUser() == null){
				runtimeDefinition.setLoggedInUser( user );
			}
			MDOLogger mdoLogger = new MDOLogger( runtimeDefinition );
			checkForTableName(runtimeDefinition);
			MDOStoreDAO.dropAndRecreateTable( runtimeDefinition, mdoLogger );
		}
	}
	
	/**
	 * Applies only to definitions flagged with a user-defined table name. An empty name gives
	 * INVALID_TABLE_NAME, an existing table under the definition's database table name gives
	 * TABLE_ALREADY_EXISTS, and a failed check gives COULD_NOT_CHECK_DATASET. A null definition
	 * returns.
	 */
	public static void checkForTableName(RuntimeMDODefinition definition) throws com.sap.xmii.mdo.core.MDOValidationException{
		if(definition == null){
			return;
		}
		if(definition.isHasUserDefinedTableName()){
			String tableName = definition.getUserDefinedTableName();
			if(StringUtil.isNullOrEmpty(tableName)){
				throw new com.sap.xmii.mdo.core.MDOValidationException("INVALID_TABLE_NAME");
			}else{
				try {
					if(MDOStoreDAO.checkTableExists(definition.getDatabaseTableName())){
						throw new com.sap.xmii.mdo.core.MDOValidationException("TABLE_ALREADY_EXISTS");
					}
				} catch (MDORuntimeException e) {
					throw new com.sap.xmii.mdo.core.MDOValidationException("COULD_NOT_CHECK_DATASET");
				}
			}
		}
	}
	/**
	 * Same rules as the MDO overload, reported as KPIValidationException, with both MDO exception
	 * types from the table check mapped to COULD_NOT_CHECK_DATASET.
	 */
	public static void checkForTableName(RuntimeKPIDefinition definition) throws com.sap.xmii.kpi.core.KPIValidationException{
		if(definition == null){
			return;
		}
		if(definition.isHasUserDefinedTableName()){
			String tableName = definition.getUserDefinedTableName();
			if(StringUtil.isNullOrEmpty(tableName)){
				throw new com.sap.xmii.kpi.core.KPIValidationException("INVALID_TABLE_NAME");
			}else{
				try {
					if(MDOStoreDAO.checkTableExists(definition.getDatabaseTableName())){
						throw new com.sap.xmii.kpi.core.KPIValidationException("TABLE_ALREADY_EXISTS");
					}
				} catch (MDOValidationException e) {
					throw new com.sap.xmii.kpi.core.KPIValidationException("COULD_NOT_CHECK_DATASET");
				} catch (MDORuntimeException e) {
					throw new com.sap.xmii.kpi.core.KPIValidationException("COULD_NOT_CHECK_DATASET");
				}
			}
		}
	}
	
	/**
	 * Compares each file found by the "mdop" search with its table schema, clearing the instance
	 * caches first so every definition is read fresh. A null search result returns null. Any
	 * exception is logged and ends the scan, and the entries collected so far are returned.
	 */
	public static List<MDOSchemaCheckLog> checkSchemas() {
		
		List<MDOSchemaCheckLog>	topLogs = new ArrayList<MDOSchemaCheckLog>();
		
		try {
			MDOCache.INSTANCE.clearInstanceCaches();
			
			List<DBFileInfo>	results = FileManager.searchFile( "", "%", "mdop" );
			
			if ( results != null ) {
			
				for ( DBFileInfo	fileInfo : results ) {
	
					checkMDOSchema( fileInfo.getFileId(), fileInfo, topLogs );
				}
				
			} else {
				return null;
			}
				
		} catch ( Exception e ) {
			
			LOG.error( e );
			
		}
		
		return topLogs;
	}
	
	/**
	 * The definition is loaded as the local admin. The expected table name is "MDO" followed by
	 * the file id, the same form writeLog parses. A missing table adds one WARN entry; otherwise
	 * the entries from the schema comparison are appended.
	 */
	private static void checkMDOSchema( long fileId, DBFileInfo fileInfo, List<MDOSchemaCheckLog> topLogs ) throws Exception {
		
		PathBasic			path = fileInfo.getPath();
		String				fileName = fileInfo.getFileName();
		
		MDODefinition		definition = MDOManager.loadDefinition( path, fileName, SessionHandler.LOCAL_ADMIN_USER );
		
		boolean hasTable = MDOStoreDAO.checkTableExists( "MDO" + fileInfo.getFileId() );
		
		if ( !hasTable )  {
			
			topLogs.add( new  MDOSchemaCheckLog( fileInfo.getFileId(), fileInfo.getPathAndName(), definition, LogLevel.WARN, "no table schema found"  ) ); 
			
		} else {
			
			
			List<MDOSchemaCheckLog>	logs = MDOStoreDAO.compareSchemaWithDefinition( fileInfo.getFileId(), fileInfo.getPathAndName(), definition );
			
			topLogs.addAll( logs );
		}
		
		
		
	}
	
	/**
	 * Checks a single file by id. An unknown id gives an empty list, and errors are logged with
	 * whatever was collected returned.
	 */
	public static List<MDOSchemaCheckLog> checkSchemas( long fileId ) {
		
		List<MDOSchemaCheckLog>	topLogs = new ArrayList<MDOSchemaCheckLog>();
		
		try {
			MDOCache.INSTANCE.clearInstanceCaches();
			
			DBFileInfo	fileInfo = FileManager.selectFileInfo( fileId );
			
			if ( fileInfo != null ) {
				checkMDOSchema( fileInfo.getFileId(), fileInfo, topLogs );
			}
				
		} catch ( Exception e ) {
			
			LOG.error( e );
			
		}
		
		return topLogs;
	}
}
