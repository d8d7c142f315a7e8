/*
 * Loads KPI definitions from their stored XML files, keeps them in the shared KPICache, and runs a
 * role check on every load, whether the copy is cached or fresh. saveDefinition parses, validates
 * and stores a definition together with its dataset table, roles, data-provider relations and
 * group-by dimensions. A cached definition is reused only while its file id still matches the file
 * now stored under that path, and it is checked again against the calling user's roles. Saving
 * creates or alters the dataset table first and only then begins the JTA transaction for the file
 * and relation rows; instance caches are cleared at the end whatever the outcome. The remaining
 * methods serve KPI monitoring: they round timestamps to an equidistant interval to list missing
 * slots, pack results into an apostrophe-separated XML text node that can be written as CSV, check
 * for data in a range, write maintained values, and intersect group-by dimensions across tags.
 */
package com.sap.xmii.kpi.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URLValidator;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.QueueMessageSender;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.kpi.dao.KPIGroupFieldDAO;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPILogger;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.mdo.dao.MDOLogsDAO;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static; the only state is the logger, the caching switch and the
 * KPICache.INSTANCE singleton that the load and save methods read and clear.
 */
public class KPIManager {

    private static Logger LOG = new Logger(KPIManager.class);
    /**
     * Read by both public loadDefinition overloads; nothing in this class assigns it, so as
     * written the cache is always consulted and filled.
     */
    private static boolean definitioncaching = true;

    /**
     * Returns the definition for a full catalog path. A cached copy is reused only while its file
     * id equals the id FileManager now reports for that path. Otherwise, or on a miss, the folder
     * Path is resolved and the file is loaded and parsed through loadDefinition(DBFile, User). The
     * result is then stored under the same fullPath key. Throws KPIValidationException
     * OBJECT_PATH_NOT_FOUND when the folder cannot be resolved, and a UserSecurityException when
     * the user may not read the KPI.
     */
    public static RuntimeKPIDefinition loadDefinition(String fullPath, User user) throws Exception {
        boolean debug = LOG.isDebugEnabled();
        RuntimeKPIDefinition definition = null;
        if (definitioncaching) {
            definition = KPICache.INSTANCE.getDefinition(fullPath);
            // The current file id is fetched on every call, even on a miss, because it is the only
            // staleness test. When the file stored under this path now has a different id, the
            // cached object is discarded below.
            long fileId = FileManager.getFileID(fullPath, user.getName());
            if (debug && definition != null) {
                LOG.debug("Retrieving " + fullPath + " KPI from cache " + definition);
            } else {
                LOG.debug("Could not find " + fullPath + " in cache");
            }

            if (definition != null) {
                if (fileId != definition.getFileId()) {
                    definition = null;
                } else {
                    // One cached object serves every user of a path, so a hit must pass the same
                    // role check that a fresh load runs inside loadDefinition(DBFile, User).
                    checkReadPermissions(definition, user);
                }
            }
        }

        if (definition == null) {
            Path filePath = CatalogUtilities.getPathForFile(fullPath, user.getName(), false);
            if (filePath == null) {
                throw new KPIValidationException("OBJECT_PATH_NOT_FOUND");
            }
            
            // Takes the segment after the last slash, e.g. '/Plant/KPIs/Yield.kpi' gives
            // 'Yield.kpi'; a path with no slash gives lastIndexOf -1, so the whole string is used.
            int filenameMarker = fullPath.lastIndexOf("/");
            String filename = fullPath.substring(filenameMarker + 1, fullPath.length()); // Remove Path

            if (debug) {
                LOG.debug("Loading " + filePath + " KPI from database");
            }

            definition = loadDefinition(filePath, filename, user);
            if (definitioncaching) {
                if (debug && definition != null) {
                    LOG.debug("Putting " + fullPath + " KPI into cache " + definition);
                }

                // Stored under fullPath exactly as it was passed, which is the same key the lookup
                // at the top of the method uses.
                KPICache.INSTANCE.putDefinition(fullPath, definition);
            }
        }

        return definition;
    }

    /**
     * Follows the same cache protocol, keyed by file id. The id is turned into a path-and-name
     * through selectFileInfo to find the cache entry, and the entry is kept only when its file id
     * equals fileId. A miss loads the DBFile directly and caches it under file.getPathAndName().
     * An unknown id skips the cache lookup and then fails with FILE_IO_ERROR carrying the id when
     * select also finds nothing.
     */
    public static RuntimeKPIDefinition loadDefinition(long fileId, User user) throws Exception {
        boolean debug = LOG.isDebugEnabled();
        RuntimeKPIDefinition definition = null;
        if (definitioncaching) {
            DBFileInfo fileInfo = FileManager.selectFileInfo(fileId);
            if (fileInfo != null) {
                definition = KPICache.INSTANCE.getDefinition(fileInfo.getPathAndName());
            }
            if (debug && definition != null) {
                LOG.debug("Retrieving " + fileInfo.getPathAndName() + " KPI from cache " + definition);
            } else {
                LOG.debug("Could not find " + (fileInfo != null ? fileInfo.getPathAndName() : String.valueOf(fileId))
                        + " in cache");
            }

            if (definition != null) {
                // Drops an entry under this path that was loaded from another file row.
                if (definition.getFileId() != fileId) {
                    definition = null;
                } else {
                    checkReadPermissions(definition, user);
                }
            }
        }

        if (definition == null) {
            DBFile file = FileManager.select(fileId);
            if (file == null) {
                throw new KPIValidationException("FILE_IO_ERROR", Long.valueOf(fileId));
            }
            if (debug) {
                LOG.debug("Loading " + file.getPathAndName() + " KPI from database");
            }

            definition = loadDefinition(file, user);
            if (definitioncaching) {
                if (debug && definition != null) {
                    LOG.debug("Putting " + file.getPathAndName() + " KPI into cache " + definition);
                }
                KPICache.INSTANCE.putDefinition(file.getPathAndName(), definition);
            }
        }

        return definition;
    }

    /**
     * Resolves the file by folder and name and reports FILE_IO_ERROR with the name when no row
     * exists; otherwise the file is parsed like any other DBFile.
     */
    private static RuntimeKPIDefinition loadDefinition(Path filePath, String fileName, User user) throws Exception {
        DBFile file = FileManager.select(filePath, fileName);
        if (file == null) {
            throw new KPIValidationException("FILE_IO_ERROR", fileName);
        }
        return loadDefinition(file, user);
    }

    /**
     * Builds a fresh, uncached definition from the file's XML content: the DOM is mapped by
     * KPIUtilities.xmlToDefinition, the role check runs, and the name and creation/modification
     * data are then copied from the file row. A null file throws FILE_IO_ERROR at once.
     */
    public static RuntimeKPIDefinition loadDefinition(DBFile file, User user) throws Exception {
        if (file == null) {
            throw new KPIValidationException("FILE_IO_ERROR");
        }
        // Combines the folder's full path with the file name for setFullPath below.
        String fullPath = FileConstants.getFullPath(file.getPath().getFullPath(), file.getFileName());

        Document doc = XMLHandler.createDocument(file.getContent());

        RuntimeKPIDefinition definition = new RuntimeKPIDefinition();
        KPIUtilities.xmlToDefinition(doc, definition);
        // Runs before setFileId and setFullPath, so a denied user gets the UserSecurityException
        // and no partly filled definition is returned.
        checkReadPermissions(definition, user);
        definition.setFileId(file.getFileId());
        definition.setFullPath(fullPath);

        // Base and composite KPIs need a GUID. When the stored XML has none, a new one is made
        // here, and nothing in this method writes it back to the file.
        if ((definition.getMode() == KPIConstants.BASE_KPI_MODE || definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE)) {
            if (StringUtil.isNullOrEmpty(definition.getGuid())) {
                definition.setGuid(UniqueIdentifier.makeUniqueIdentifier());
            }
        }
        // Values from the file row win over whatever the XML holds for the name and the
        // creation/modification data.
        ObjectMeta meta = definition.getMetaData();
        meta.setName(file.getFileName());
        meta.setCreated(file.getCreated());
        meta.setCreatedBy(file.getCreatedBy());
        meta.setModified(file.getModified());
        meta.setModifiedBy(file.getModifiedBy());
        definition.setMetaData(meta);
        String definitionDescription = meta.getDescription();
        String fileDesc = file.getDescription();
        // The file's description is used only when the definition has no description of its own.
        if (StringUtil.isNullOrEmpty(definitionDescription)) {
            meta.setDescription(fileDesc);
        }

        checkDeployedStatus(file.getPath(), definition);
        return definition;
    }

    /**
     * LOCAL_ADMIN_USER passes unconditionally. Everyone else must match the definition's current
     * security roles, passed to compareReadRoles as entries 0 and 1 of getCurrentSecurityRoles. A
     * UserSecurityException from the check passes through unchanged. Any other failure, for
     * example a roles array shorter than two, is logged and turned into USER_DOES_NOT_HAVE_ROLE,
     * so the method returns normally only when read access is proven. user must not be null, since
     * equals is called on it first.
     */
    static void checkReadPermissions(RuntimeKPIDefinition definition, User user) {
        boolean hasReadPermission = false;
        if (user.equals(SessionHandler.LOCAL_ADMIN_USER)) {
            return;
        }
        try {
            String[] roles = definition.getCurrentSecurityRoles();
            hasReadPermission = UserSecurityHelper.compareReadRoles(roles[0], roles[1], user.getRoleNames());
        } catch (UserSecurityException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error("Could Not Determine Read Permissions", ex);
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
        }
        if (!hasReadPermission) {
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
        }
    }

    /**
     * Marks the definition deployed exactly when the project that owns the path has a non-empty
     * component name. An SQLException is logged and leaves the deployed flag as it was.
     */
    protected static void checkDeployedStatus(PathBasic path, KPIDefinition definition) {
        try {
            String projectName = path.getProjectName();
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String componentName = projectInfo.getComponentName();
            definition.setDeployed(!StringUtil.isNullOrEmpty(componentName));
        } catch (SQLException e) {
            LOG.error("Could Not Set Deployed Status", e);
        }
    }

    /**
     * Unlike the read check, there is no LOCAL_ADMIN_USER shortcut here, and only entry 1 of the
     * current security roles is compared with the user's role names. Any failure other than a
     * UserSecurityException becomes USER_DOES_NOT_HAVE_ROLE without being logged.
     */
    static void checkWritePermissions(RuntimeKPIDefinition definition, User user) {
        boolean hasWritePermission = false;
        try {
            String[] roles = definition.getCurrentSecurityRoles();
            hasWritePermission = UserSecurityHelper.compareWriteRoles(roles[1], user.getRoleNames());
        } catch (UserSecurityException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
        }

        if (!hasWritePermission) {
            throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
        }
    }

    /**
     * Saves a KPI definition: creates or updates its file, its table, its roles
     * and relations, and on import brings in its lifecycle jobs.
     *
     * @param fullPath
     * @param sContent
     * @param info
     * @param user
     * @param isImport
     * @param isDeploying
     * @return the message of the job deployment, or null
     * @throws Exception
     */
    public static String saveDefinition(String fullPath, String sContent, ContentResourceInfo info, User user,
            boolean isImport, boolean isDeploying) throws Exception {
        RuntimeKPIDefinition definition = null;
        // Stays null if parsing or createInstance fails; in that case neither the catch block nor
        // the finally block writes log entries.
        KPILogger logger = null;
        // Created before the try so that the catch block can call rollback. begin is only called
        // after the dataset table work, so creating or altering the table lies outside what
        // rollback covers.
        JTAHandler trans = new JTAHandler();
        // Stays null unless an import that is being deployed brings lifecycle jobs.
        String message = null;
        // The previously stored definition, or null for a new file or when loading it failed.
        // Validation, the dimension check, the write check and job deployment all compare against
        // it.
        RuntimeKPIDefinition originalFile = null;
        try {
            //Fetch the path for the KPI file from the DB
            Path path = CatalogUtilities.getPathForFile(fullPath, user.getName(), true);
            String fileName = CatalogUtilities.getFinalName(fullPath);
            // A fullPath with no extension is used as it is.
            String fullPathWithoutExtn = FileConstants.getFileName(fullPath);
            // -1 means no stored file was found, and it selects the insert branch below instead of
            // the update branch.
            long fileId = -1;

            //If path is null, throw the KPIValidationException
            if (path == null) {
                throw new KPIValidationException("OBJECT_PATH_NOT_FOUND");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("KPI Definition Save: " + fullPath);
            }

            //Check if path is MDO path, else throw the KPIValidationException
            if (!path.isMDOPath()) {
                throw new KPIValidationException("TARGET_PATH_NOT_MDO");
            }

            // A name that has an extension keeps it, lowercased by forceExtToLowerCase when the
            // path is not a web path or is the root. A name without one is completed from the
            // definition's full path after createInstance.
            boolean needsExt = false;
            String sExt = FileConstants.getExtension(fileName);
            if (!StringUtil.isNullOrEmpty(sExt)) {
                if (!path.isWebPath() || path.isRoot()) {
                    fileName = FileConstants.forceExtToLowerCase(fileName);
                }
            } else {
                needsExt = true;
            }

            //Convert the string content to an XML document
            Document xmlDefinition = null;
            // The content is first parsed as XML. If that throws, it is treated as Base64, decoded
            // and parsed again, and a failure of the second parse propagates out of
            // saveDefinition.
            try {
                xmlDefinition = XMLHandler.createDocument(sContent);
            } catch (Exception e) {
                LOG.debug(e);
                xmlDefinition = XMLHandler.createDocument(Base64Util.decodeString(sContent));
            }
            //Create the RuntimeKPIDefinition instance using the path and the KPI name
            definition = RuntimeKPIDefinition.createInstance(path, fullPath, xmlDefinition);
            //Create the KPILogger instance to log the errors during the save/import
            logger = new KPILogger(definition);

            // When the request named no extension, the path and name are taken from the definition
            // instance, so the lookup and storage below use the completed name.
            if (needsExt) {
                fullPath = definition.getFullPath();
                fileName = CatalogUtilities.getFinalName(fullPath);
            }

            // Any failure in this lookup, including a missing file or a failed read check on it,
            // is only logged at debug level. originalFile becomes null, and fileId stays -1 when
            // the failure came before the select.
            try {
                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "KPI Definition Save: " + fullPath + " Checking For Existing File");
                }

                //Fetch the original KPI file from the DB
                originalFile = loadDefinition(path, fileName, user);

                // The existing row is selected by the segment after the last slash of fullPath,
                // e.g. 'Yield.kpi' for '/Plant/KPIs/Yield.kpi'.
                int filenameMarker = fullPath.lastIndexOf("/");
                String filenameWithoutExtn = fullPath.substring(filenameMarker + 1, fullPath.length()); // Remove Path

                // Fetch the KPI file details from the DB if it already exists
                DBFile file = FileManager.select(path, filenameWithoutExtn);
                if (null != file) {
                    fileId = file.getFileId();
                    // Only a non-negative id is copied in, so the definition carries the existing
                    // file's id through the checks that follow.
                    if (fileId > -1) {
                        definition.setFileId(fileId);
                    }
                }
            } catch (Exception ex) {
                LOG.debug(ex);
                originalFile = null;
            }

            try {
                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "KPI Definition Save: " + fullPath + " Validating KPI Definition");
                }

                // Fetch the Tag Id's linked to KPI that is having dimension associated with it
                List<String> kpiListLinkedToTag = KPISearchDAO.getKPILinkedToTag(fullPath);

                // A KPI that PIC tags point to may not change its dimensions. The tag ids are
                // reported as a comma list: the list [12, 34] prints as '[12, 34]', loses its
                // brackets and becomes '12,34'.
                if (kpiListLinkedToTag != null && kpiListLinkedToTag.size() > 0) {
                    String idList = kpiListLinkedToTag.toString();
                    String csv = idList.substring(1, idList.length() - 1).replace(", ", ",");
                    //Check for the dimension change
                    boolean isDimensionChanged = isDimenionChanged(originalFile, definition);
                    if (isDimensionChanged) {
                        throw new KPIValidationException("KPI_LINKED_TO_PIC_TAG", csv);
                    }
                }
                //Validate the KPI definition using the range of tests
                validateDefinition(originalFile, definition, isImport, isDeploying);
            } catch (Exception ex) {
                // Logged with the path and rethrown; the outer catch then rolls back, and the
                // finally block still writes the logger entries.
                LOG.error("KPI Definition Save: " + fullPath + " Error During Import", ex);
                throw ex;
            }

            //Validate all the followup URLs
            for (KPIAlertObject currAlertObj : definition.getKpiAlertObjList()) {
                // Each follow-up action URL must parse as java.net.URL and must also pass
                // URLValidator. java.net.URL needs a known protocol, so a bare host name without a
                // scheme fails. Either failure is reported as KPI_INVALID_FOLLOWUP_URL.
                for (String followupUrl : currAlertObj.getFollowUpActions().values()) {
                    try {
                        new URL(followupUrl);
                        if (!URLValidator.validateURL(followupUrl)) {
                            throw new KPIValidationException("KPI_INVALID_FOLLOWUP_URL");
                        }
                    } catch (MalformedURLException mfe) {
                        throw new KPIValidationException("KPI_INVALID_FOLLOWUP_URL");
                    }
                }
            }

            //If the definition state is not imported then check the write permissions
            if (!isImport) {
                //Check the write permissions for the current user
                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "KPI Definition Save: " + fullPath + " Checking Write Permissions");
                }
                // Imports skip both write checks. For other saves a failure here throws before any
                // file or table is touched.
                checkWritePermissions(definition, user);
                // An existing file is also checked against the roles it is stored with.
                if (originalFile != null) {
                    checkWritePermissions(originalFile, user);
                }
            }

            //If the file exists in the DB
            if (fileId > -1) {
                definition.setFileId(fileId);
                // Three table outcomes follow. An existing table with the drop-and-remap flag set
                // is dropped and recreated from the definition, and so is a missing table. An
                // existing table without the flag goes through saveAndUpdateCache instead.
                boolean hasTable = false;
                try {
                    //Check whether the table is present in the DB
                    hasTable = MDOStoreDAO.checkTableExists(definition.getDatabaseTableName());
                } catch (Exception ex) {
                    logger.log(LogLevel.ERROR, "KPI Definition Save: " + fullPath + " Error on table check", ex);
                    LOG.error("Could not check if table exists", ex);
                    // A failed table check stops the save, so the existing table is kept.
                    throw ex;
                }

                //If the table is present or not
                if (hasTable) {
                    //If the cache can be dropAndRemapCache then call dropAndRecreateTable
                    if (definition.isDropAndRemapCache()) {
                        //Delete the old table and create a new one
                        KPIStoreDAO.dropAndRecreateTable(definition, logger);
                    } else {
                        // Update the old table with the new dimensions and its values
                        saveAndUpdateCache(fileId, originalFile, definition, user, logger);
                    }
                } else {
                    //Delete the old table and create a new one
                    KPIStoreDAO.dropAndRecreateTable(definition, logger);
                }
                //The actual file update takes place here.				
                trans.begin();

                //Set the cache to drop and recreate state to false
                definition.setDropAndRemapCache(false);

                //Converting the KPI definition to the XML definition
                xmlDefinition = KPIUtilities.definitionToXML(definition);

                if (logger.isLevelActive(LogLevel.DEBUG)) {
                    logger.log(LogLevel.DEBUG, "KPI Definition Save: " + fullPath + " Saving KPI Definition");
                }

                //Converting the XML Document to the string
                byte[] content = XMLHandler.outputXMLDoc(xmlDefinition).getBytes("UTF-8");

                //Updating the KPI definition
                FileManager.update(path.getPathId(), fileName, content, user.getName(), info);

                //Inserting the roles associated with the KPI in the table
                saveKPIRoles(fullPathWithoutExtn, definition.getRolesAssigned(), definition.getMode(), false);

                // Composite KPIs record the file id of every data-provider KPI they reference. The
                // map is keyed by provider path, so a provider listed twice is stored once with
                // its last id.
                if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {
                    HashMap<String, Long> dataProviderMap = new HashMap<>();
                    //Updating the KPI relations 
                    for (int i = 0; i < definition.getKpiList().size(); i++) {
                        String currentDataProvider = definition.getKpiList().get(i);
                        try {
                            //Get the file id of the data provider current KPI
                            dataProviderMap.put(currentDataProvider, FileManager.getFileID(currentDataProvider,
                                    user.getName()));
                        } catch (SQLException e) {
                            // An unresolved provider stops an interactive save. An import or
                            // deployment continues and records i - 2 * i, which is -i: the
                            // provider at index 3 gets -3, and the one at index 0 gets 0.
                            if (!isDeploying && !isImport) {
                                throw new KPIValidationException("KPI_AS_DATA_PROVIDER_NOT_FOUND", currentDataProvider);
                            } else {
                                dataProviderMap.put(currentDataProvider, (long) (i - 2 * i));
                            }
                        }
                    }
                    //Saving the KPI Relations
                    saveKPIRelations(fileId, dataProviderMap, fullPathWithoutExtn, false);
                }

                // These steps run after trans.begin, so a failure in any of them is followed by
                // trans.rollback in the catch block before the exception is rethrown.
                KPIDAO.updateKPIRelationsForFileId(fullPathWithoutExtn, fileId);
                updateQuarterAndMinuteColumns(definition);
                updateKPIMetadata(definition);
                KPIGroupFieldDAO.updateGroupByDimension(fileId, definition.getFullPath(), definition.getAttributes(), false);
                trans.commit();
                // Sent after the commit; it asks for the KPI path without extension to be removed
                // from KPI caches through the service update channel.
                ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", fullPathWithoutExtn);
            } else {
                //If the file doesnot exists in the DB
                //Set the cache to drop and recreate state to false
                definition.setDropAndRemapCache(false);

                //Converting the String Document to the byte array
                byte[] content = XMLHandler.outputXMLDoc(KPIUtilities.definitionToXML(definition)).getBytes("UTF-8");
                //Inserting the KPI into the DB
                fileId = FileManager.insert(path.getPathId(), fileName, content, user.getName(), info);

                // The definition carries the new id into the table creation and into the role,
                // relation and table-name rows written next.
                definition.setFileId(fileId);

                // If the table cannot be created, an import logs the error while
                // any other save removes the file it just inserted.
                try {
                    // Only MDORuntimeException and MDOValidationException get this handling; any
                    // other exception from table creation reaches the outer catch with the
                    // inserted file left in place.
                    KPIStoreDAO.dropAndRecreateTable(definition, logger);
                } catch (MDORuntimeException e) {
                    if (isImport) {
                        logger.log(LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage());
                    } else {
                        FileManager.deleteFile(fileId);
                    }
                    throw e;
                } catch (MDOValidationException e) {
                    if (isImport) {
                        logger.log(LogLevel.ERROR, "MDO Table creation failed : " + fullPath + " - " + e.getMessage());
                    } else {
                        FileManager.deleteFile(fileId);
                    }
                    throw e;
                }

                //The actual file insert takes place here.
                trans.begin();
                //Inserting the roles associated with the KPI in the table
                saveKPIRoles(fullPathWithoutExtn, definition.getRolesAssigned(), definition.getMode(), true);

                if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE) {

                    HashMap<String, Long> dataProviderMap = new HashMap<>();
                    //Insert/Updating the KPI relations into the table
                    for (int i = 0; i < definition.getKpiList().size(); i++) {
                        String currentDataProvider = definition.getKpiList().get(i);
                        try {
                            dataProviderMap.put(currentDataProvider, FileManager.getFileID(currentDataProvider,
                                    user.getName()));
                        } catch (SQLException e) {
                            if (!isDeploying && !isImport) {
                                throw new KPIValidationException("KPI_AS_DATA_PROVIDER_NOT_FOUND", currentDataProvider);
                            } else {
                                // Same -i rule as in the update branch: an interactive save fails,
                                // while an import or deployment records the negated index.
                                dataProviderMap.put(currentDataProvider, (long) (i - 2 * i));
                            }
                        }
                    }
                    saveKPIRelations(fileId, dataProviderMap, fullPathWithoutExtn, true);
                }

                KPIDAO.updateKPIRelationsForFileId(fullPathWithoutExtn, fileId);

                // Request the quarter and minute column update.
                updateQuarterAndMinuteColumns(definition);

                // Only new KPIs get a table-name row, built from the folder path plus '/' plus the
                // stored file name, together with the unit of measure and timezone. The update
                // branch calls updateKPIMetadata instead.
                KPIDAO.insertTableNameForKPI(definition.getFileId(), definition.getDatabaseTableName(), path.getFullPath() + "/" + fileName, definition.getUnitOfMeasue(),definition.getTimezone());

                KPIGroupFieldDAO.updateGroupByDimension(fileId, definition.getFullPath(), definition.getAttributes(), true);
                trans.commit();
            }

            List<Job> jobsToImport = new ArrayList<Job>();
            // Lifecycle jobs are handled only for imports, and the job list comes from the
            // definition just saved.
            if (isImport) {
                //Collect the lifecycle jobs of the KPI
                jobsToImport = KPIUtilities.getKPIJobs(fullPath, definition, user);

                if (jobsToImport != null && jobsToImport.size() > 0) {
                    JobSecureDataHandler handler = new JobSecureDataHandler(null);
                    if (logger.isLevelActive(LogLevel.DEBUG)) {
                        logger.log(LogLevel.DEBUG, "KPI Definition Save: Importing Lifecycle Tasks To Scheduler");
                    }
                    List<Job> existingJobs = null;
                    // A deployment compares the new jobs with those of the previously stored
                    // definition, when there is one, and its result message is what saveDefinition
                    // returns. A plain import saves the jobs directly and returns null.
                    if (isDeploying) {
                        if (originalFile != null) {
                            existingJobs = KPIUtilities.getKPIJobs(fullPath, originalFile, user);
                        }
                        message = handler.deployJobs(jobsToImport, existingJobs, user, fullPath);
                    } else {
                        handler.save(jobsToImport, user, isImport, true);
                    }
                }
            }
        } catch (Exception ex) {
            // The error is added to the KPI log only when fullPath resolves to a file id, looked
            // up as user 'System'. In every case the transaction is rolled back and the original
            // exception rethrown.
            if (logger != null && logger.isLevelActive(LogLevel.ERROR)) {
                long fileId = -1;
                if (!StringUtil.isNullOrEmpty(fullPath)) {
                    fileId = FileManager.getFileID(fullPath, "System");
                }
                if (fileId > -1) {
                    logger.log(LogLevel.ERROR, "Error on KPI Definition Save", ex);
                }
            }
            trans.rollback();
            throw ex;
        } finally {
            // Runs on success and failure alike: KPICache instance caches are cleared, and the
            // collected log entries are stored under the definition's file id.
            KPICache.INSTANCE.clearInstanceCaches();
            if (logger != null) {
                writeLogs(logger);
            }
        }

        return message;
    }

    /**
     * Only base and composite KPIs have their metadata checked and updated; other modes are
     * ignored.
     */
    public static void updateKPIMetadata(RuntimeKPIDefinition definition) {

        if ((definition.getMode() == KPIConstants.BASE_KPI_MODE || definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE)) {

            KPIDAO.checkAndUpdate(definition);
        }
    }

    /**
     * Compares attribute lists regardless of order. A missing original, a missing new definition
     * or a null attribute list counts as unchanged, and different sizes count as changed.
     * Otherwise the lists differ when some new attribute has no equal original. For example,
     * original [A, B] against new [B, C] has equal sizes but C is not found, so the result is
     * true. New [A, A] against the same original finds both entries and returns false.
     */
    private static boolean isDimenionChanged(RuntimeKPIDefinition originalFile, RuntimeKPIDefinition definition) {
        if (originalFile == null || definition == null) {
            return false;
        }

        List<MDOAttribute> originalAttributes = originalFile.getAttributes();
        List<MDOAttribute> newAttributes = definition.getAttributes();
        if (newAttributes == null || originalAttributes == null) {
            return false;
        }
        if (newAttributes.size() != originalAttributes.size()) {
            return true;
        } else if (newAttributes.size() == originalAttributes.size()) {
            for (MDOAttribute newAttribute : newAttributes) {
                boolean isFound = false;
                for (MDOAttribute oldAttribute : originalAttributes) {
                    if (oldAttribute.equals(newAttribute)) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends UPDATE_QUARTER_AND_MINTUTE for base KPIs with quarter-and-minute granularity, and
     * UPDATE_QUARTER for composite KPIs with quarter granularity. Each message carries the mapped
     * TimeStamp column and the table name. Other KPIs send nothing, and a sending failure is only
     * logged, so the caller carries on.
     */
    public static void updateQuarterAndMinuteColumns(RuntimeKPIDefinition definition) throws KPIValidationException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("TimeStamp", definition.getAttribute("TimeStamp").getMappedFieldName());
        params.put("TableName", definition.getDatabaseTableName());
        try {
            if (definition.getMode() == KPIConstants.BASE_KPI_MODE && definition.isQuarterAndMinutesGranularity()) {
                QueueMessageSender.getInstance().sendMessage("UPDATE_KPI_DATASET", "UPDATE_QUARTER_AND_MINTUTE", params);
            }

            if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE && definition.isQuarterGranularity()) {
                QueueMessageSender.getInstance().sendMessage("UPDATE_KPI_DATASET", "UPDATE_QUARTER", params);
            }
        } catch (Exception e) {
            LOG.error("Unable to send the JMS Message for Update of:" + definition.getDatabaseTableName(), e);
        }
    }

    /**
     * Loads the definition with its read check and derives the lifecycle jobs from it for the same
     * path.
     */
    public static List<Job> getKPIJobs(String fullPath, User user) throws Exception {
        KPIDefinition definition = loadDefinition(fullPath, user);
        return KPIUtilities.getKPIJobs(fullPath, definition, user);
    }

    /**
     * File-based variant; the jobs are derived under the file's path and name.
     */
    public static List<Job> getKPIJobs(DBFile file, User user) throws Exception {
        RuntimeKPIDefinition definition = loadDefinition(file, user);
        return KPIUtilities.getKPIJobs(file.getPathAndName(), definition, user);
    }

    /**
     * Writes the messages of the logger to the database under the file id of
     * its definition and its task id.
     *
     * @param logger
     */
    public static void writeLogs(KPILogger logger) {
        if (logger != null) {
            MDOLogsDAO.writeMessages(logger.getDefinition().getFileId(), logger.getTaskId(), logger.getEntries());
        }
    }

    /**
     * Runs KPIUtilities.validateKPIDefinition as LOCAL_ADMIN_USER and rewraps a
     * KPIValidationException in a new one. It then fills in a missing data-provider class: a
     * definition that names a data provider but no class gets the file type of that provider file,
     * looked up as 'SYSTEM'. Throws OBJECT_PATH_NOT_FOUND when the provider folder is unknown and
     * DATA_PROVIDER_NOT_FOUND when the file is missing.
     */
    public static void validateDefinition(KPIDefinition originalFile, RuntimeKPIDefinition definition, boolean isImport,
            boolean isDeploying) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("KPI: Validating KPI Definition " + definition);
        }
        try {
            KPIUtilities.validateKPIDefinition(originalFile, definition, true, SessionHandler.LOCAL_ADMIN_USER,
                    isImport, isDeploying);
        } catch (KPIValidationException e) {
            throw new KPIValidationException(e);
        }


        String dataProvider = definition.getDataProvider();
        if (!StringUtil.isNullOrEmpty(dataProvider)) {
            String dataProviderClass = definition.getDataProviderClass();
            if (StringUtil.isNullOrEmpty(dataProviderClass)) {
                // Get the Path for the file
                Path filePath = CatalogUtilities.getPathForFile(dataProvider, "SYSTEM", false);
                if (filePath == null) {
                    throw new KPIValidationException("OBJECT_PATH_NOT_FOUND");
                }
                
                // e.g. '/Plant/Queries/Output.qry' gives 'Output.qry', which is selected inside
                // the resolved folder.
                int filenameMarker = dataProvider.lastIndexOf("/");
                String filename = dataProvider.substring(filenameMarker + 1, dataProvider.length()); // Remove Path
                DBFile file = FileManager.select(filePath, filename);
                if (file == null) {
                    throw new KPIValidationException("DATA_PROVIDER_NOT_FOUND");
                }
                definition.setDataProviderClass(file.getFileType());
            }
        }
    }

    /**
     * assignedRoles is passed with ',' as the separator to stringToArrayList, and the resulting
     * list is stored for kpiName. isInsert chooses between insert and update in KPIDAO.
     */
    public static void saveKPIRoles(String kpiName, String assignedRoles, int mode, boolean isInsert) throws KPIValidationException {

        ArrayList<String> rolesList = WorkbenchUtils.stringToArrayList(assignedRoles, ",");
        KPIDAO.saveKPIRoles(kpiName, rolesList, mode, isInsert);
    }

    /**
     * @param parentKPIId
     * @param kpiDataProviderMap - Map of the data provider KPI paths to their file ids
     * @param kpiName
     * @param isInsert
     * @throws KPIValidationException
     */
    public static void saveKPIRelations(long parentKPIId, HashMap<String, Long> kpiDataProviderMap, String kpiName,
            boolean isInsert) throws KPIValidationException {
        // Thin delegate. saveDefinition passes false from its update branch and true for new
        // files.
        KPIDAO.saveKPIRelations(parentKPIId, kpiDataProviderMap, kpiName, isInsert);
    }

    public static void saveKPIDimensionForAnalysis(long kpiId, String path, List<MDOAttribute> attrList, boolean isInsert) throws Exception {
        // Delegate for a KPI's group-by dimensions; saveDefinition calls KPIGroupFieldDAO directly
        // with the same kind of arguments.
        KPIGroupFieldDAO.updateGroupByDimension(kpiId, path, attrList, isInsert);
    }

    public static void cleanupKPIRolesAndRelations(String kpiName) throws KPIValidationException {
        // Relations are removed before roles, both keyed by the KPI name.
        KPIDAO.cleanupKPIRelations(kpiName);
        KPIDAO.cleanupKPIRoles(kpiName);
    }

    /**
     * Moves the stored relations and roles of a KPI from its old name to its
     * new name.
     *
     * @param oldKPIName
     * @param newKPIName
     * @throws KPIValidationException
     */
    public static void updateKPIRolesAndRelations(String oldKPIName, String newKPIName) throws KPIValidationException {
        // Relations are renamed first; if that throws, the roles keep the old name.
        KPIDAO.updateKPIRelations(oldKPIName, newKPIName);

        KPIDAO.updateKPIRoles(oldKPIName, newKPIName);
    }

    /**
     * Decides between rebuilding and altering the dataset table. With no table or no previous
     * definition, the new definition is remapped on its own and the table is dropped and
     * recreated. Otherwise the previous definition is remapped onto the new one and the existing
     * table is updated. The caller has already checked the table, but the check is repeated here.
     */
    private static void saveAndUpdateCache(long fileId, RuntimeKPIDefinition originalFile, RuntimeKPIDefinition definition, User user, KPILogger logger) throws ProtocolException, DataConversionException, MDORuntimeException, MDOValidationException {
        if (logger.isLevelActive(LogLevel.DEBUG)) {
            logger.log(LogLevel.DEBUG, "Save and Update Cache");
        }

        String tableName = definition.getDatabaseTableName();
        boolean hasTable = KPIStoreDAO.checkTableExists(tableName);

        if (!hasTable || originalFile == null) {
            MDOManager.remapMDODefinition(definition, logger);
            KPIStoreDAO.dropAndRecreateTable(definition, logger);
        } else {
            if (originalFile != null) {
                MDOManager.remapMDODefinition(originalFile, definition, logger);
                KPIStoreDAO.updateDatasetTable(definition, logger);
            }
        }
    }

    /**
     * Returns the names of KPIs stored under kpiPath; it is the source list for folder renames.
     */
    private static List<String> selectKPIName(String kpiPath) throws KPIValidationException {

        return KPIDAO.selectKPIs(kpiPath);
    }

    /**
     * Moves the roles and relations of every KPI under the source folder to the same file name
     * under the destination: '/Site/Old/Yield' with destination '/Site/New' becomes
     * '/Site/New/Yield'. Each old name is also sent for clearing from KPI caches. A failed cache
     * message is logged at debug level and the loop goes on. A failed rename stops the loop, and
     * earlier KPIs stay moved.
     */
    public static void updateKPIRolesAndRelationsForFolderRename(String kpiSourcePath, String kpiDestinationPath) throws KPIValidationException, Exception {

        List<String> oldKPIFullPathNames = selectKPIName(kpiSourcePath);

        for (String kpiName : oldKPIFullPathNames) {
            String kpiFileName = kpiName.substring(kpiName.lastIndexOf("/") + 1);
            String oldKPIName = kpiName;
            String newKPIName = kpiDestinationPath + "/" + kpiFileName;
            updateKPIRolesAndRelations(oldKPIName, newKPIName);
            try{
            ServiceUpdateMessageSender.getInstance().sendMessage("CLEAR_KPI_CACHE", "delete", oldKPIName);
          }catch(Exception e){
            LOG.debug("Exception occured while sending the message for cleaning file entry from KPI Monitor cache for the file " +oldKPIName,e);
          }
          

        }
    }

    /**
     * Returns null rather than an empty list when the KPI has no children. Otherwise each child
     * path is loaded through the cached path lookup with its read check, and any failure aborts
     * the whole call.
     */
    public static List<RuntimeKPIDefinition> getChildKPIDefinitions(String kpiFullPath, User user) throws Exception {
        List<String> childKPIs = KPIDAO.selectChildKPIs(kpiFullPath);

        if (childKPIs == null || childKPIs.isEmpty()) {
            return null;
        }

        List<RuntimeKPIDefinition> result = new ArrayList<RuntimeKPIDefinition>();

        Iterator<String> i = childKPIs.iterator();

        while (i.hasNext()) {
            result.add(loadDefinition(i.next(), user));
        }

        return result;
    }

        /**
     * Sends a queue message asking to store the KPI table names.
     *
     */ 
    public static void storeKPITableNames() {

        // A sending failure is logged and swallowed.
        try{
            QueueMessageSender.getInstance().sendMessage("STORE_KPI_TABLE_NAMES", null, null);
         }catch(Exception e){
            LOG.error("Exception while sending JMS message for Storing KPI Table Names", e);
        }
    }
            /**
     * Finds the timestamps missing from the data of an equidistant KPI
     * between start and end time, at most 1000 of them.
     *
     * 
     * @param kpiFullPath the full path of the kpi
     * @param dimensionList dimension data with not null value to find out the KPI values. If empty choose all.
     * @param user the user that is checking the data
     * @param sStart start time
     * @param sEnd end time
     * @return List<String> the timestamp in String format.
     * @throws KPIMonitorRuntimeException
     */
    public static List<String> getKpiMissingDateWithStartEndTime(String kpiFullPath, List<ETCKpiDimension> dimensionList, User user, String sStart, String sEnd) throws KPIMonitorRuntimeException {
        // Loads the KPI, requires it to be equidistant and works in its timezone. The start and
        // end strings are parsed, the stored timestamps in that range are fetched, and the range
        // is rounded to interval boundaries. Each boundary from the first to the last is reported
        // when it is absent. An interval of 0 returns an empty list. Every failure, including this
        // method's own KPIMonitorRuntimeException, is logged and rethrown wrapped in a new
        // KPIMonitorRuntimeException.
        List<String> resultList = new ArrayList<String>();
        try {
            DBFile file = FileManager.select(kpiFullPath);
            RuntimeKPIDefinition kpiDef = loadDefinition(file, user);
            TimeZone tz = kpiDef.getTimezone();
            if (!kpiDef.isEquidistant()) {
                throw new KPIMonitorRuntimeException("XMSG_INVALID_EQUIDISTANTDATA");
            }
            // The collection interval is stored as text and read as minutes; a non-numeric value
            // throws and is wrapped by the catch below.
            int interval = Integer.valueOf(kpiDef.getEquidistantDataCollectionInterval());
            setMappedFieldForDimensionName(kpiDef, dimensionList);
            Timestamp startTime = setTimezoneTimestamp(sStart, tz);
            Timestamp endTime = setTimezoneTimestamp(sEnd, tz);
            if (interval != 0) {
                long limits = 1000;
                // Slot length in milliseconds, e.g. 15 minutes gives 900000. The product is
                // computed in int before widening, so intervals above 35791 minutes overflow.
                long diff = interval * 60 * 1000;
                List<Timestamp> tsList = KPIStoreDAO.getTimeStampsForKpi(kpiDef, dimensionList, startTime, endTime);
                // getCloseIntervalTimestamp rounds the Timestamp it is given in place, so it must
                // run after the query above. From here on, startTime and endTime are the rounded
                // values themselves.
                Timestamp firstTime = getCloseIntervalTimestamp(startTime, interval, ETCConstants.TIMESTAMP_LARGE);
                Timestamp lastTime = getCloseIntervalTimestamp(endTime, interval, ETCConstants.TIMESTAMP_SMALL);
                if (firstTime != null && lastTime != null) {
                    // Number of whole slots between the rounded ends. The loop runs count + 1
                    // times to include both ends: first 10:00, last 11:00 and a 15-minute interval
                    // give count 4 and slots 10:00, 10:15, 10:30, 10:45 and 11:00.
                    long count = (lastTime.getTime() - firstTime.getTime()) / diff;
                    limits = 1000;
                    for (int i = 0; i <= count; i++) {
                        long time = firstTime.getTime() + i * diff;
                        // Collections.binarySearch needs tsList sorted ascending. A slot counts as
                        // present only when a stored Timestamp compares equal to it, milliseconds
                        // and nanoseconds included.
                        if (Collections.binarySearch(tsList, new Timestamp(time)) < 0) {
                            resultList.add(setTimezoneTimeString(new Timestamp(time), tz));
                            // limits counts down from 1000, so at most 1000 missing slots are
                            // returned, however long the range is.
                            limits--;
                        }
                        if (limits == 0) {
                            return resultList;
                        }
                    }
                    return resultList;
                } else {
                    throw new KPIMonitorRuntimeException("XMSG_NO_DATA");
                }
            } else {
                return resultList;
            }
        } catch (Exception e) {
            LOG.error("Error occurs on validate KPI data", e);
            throw new KPIMonitorRuntimeException(e);
        }
    }

        /**
     * Set the mapped field name for the dimension list.
     *
     * 
     * @param kpiDef the kpi definition
     * @param dimensionList the dimension list of the kpi
     * @throws KPIMonitorRuntimeException
     */
    public static void setMappedFieldForDimensionName(RuntimeKPIDefinition kpiDef, List<ETCKpiDimension> dimensionList) throws KPIMonitorRuntimeException {
        // Fills each dimension's empty mapped field name from the KPI attribute of the same name;
        // TimeStamp and Value are never matched. Names are compared after trimming but keyed
        // untrimmed. A dimension name with no such attribute makes the map lookup return null, and
        // the call fails with a NullPointerException. Dimensions that already have a mapped name
        // are left unchanged.
        Map<String, MDOAttribute> dimensionMap = new HashMap<String, MDOAttribute>();
        List<MDOAttribute> attrList = kpiDef.getAttributes();
        for (int j = 0; j < attrList.size(); j++) {
            if (!"TimeStamp".equals(attrList.get(j).getName().trim()) && !"Value".equals(attrList.get(j).getName().trim())) {
                dimensionMap.put(attrList.get(j).getName(), attrList.get(j));
            }
        }
        for (ETCKpiDimension dim : dimensionList) {
            if (StringUtil.isNullOrEmpty(dim.getMappedFieldName())) {
                String mappedFieldName = dimensionMap.get(dim.getName()).getMappedFieldName();
                dim.setMappedFieldName(mappedFieldName);
            }
        }
    }

        /**
     * Get XML document.
     *
     * 
     * @param resultList the result list needs to be converted
     * @param dimList the dimension list
     * @param kpiPath the kpi path
     * @return Document result XML document
     * @throws KPIMonitorRuntimeException
     */
    public static Document convertTimeStampToXML(List<String> resultList, List<ETCKpiDimension> dimList, String kpiPath) throws KPIMonitorRuntimeException {
        // Packs everything into one TimeStamp text node, with an apostrophe as the row separator.
        // The rows are a 'Dimensions:' row with 'name value;' per dimension, or 'null' when there
        // are none, then a header row 'TimeStamp,Value' plus each non-key attribute name, then one
        // row per missing timestamp. Dimension Plant P1, extra attribute Shift and timestamps t1
        // and t2 give Dimensions:Plant P1;'TimeStamp,Value,Shift't1't2, which convertXmlToCsvFile
        // splits back into lines.
        Document document = XMLHandler.createDocument();
        Element rootElement;
        Element tsElement;
        try {
            rootElement = document.createElement("KPI");
            document.appendChild(rootElement);
            tsElement = document.createElement("TimeStamp");
            StringBuffer bf = new StringBuffer();
            bf.append("Dimensions").append(":");
            for (ETCKpiDimension dim : dimList) {
                bf.append(dim.getName()).append(" ").append(dim.getValue());
                bf.append(";");
            }
            if (dimList.size() == 0) {
                bf.append("null");
            }
            bf.append("'");
            bf.append("TimeStamp").append(",");
            bf.append("Value");
            // The non-key attribute names come from KPIMonitorManager, in the key-set order of the
            // returned map.
            List<String> attrList = new ArrayList<String>(KPIMonitorManager.getKpiNotKeyAttributesName(kpiPath).keySet());
            for (String attrName : attrList) {
                bf.append(",").append(attrName);
            }


            for (String dt : resultList) {
                bf.append("'");
                bf.append(dt);
            }

            tsElement.appendChild(document.createTextNode(bf.toString()));
            rootElement.appendChild(tsElement);
        } catch (Exception e) {
            LOG.error("Error while converting the DOM content to XML", e);
            throw new KPIMonitorRuntimeException(e);
        }
        return document;
    }

        /**
     * Builds an XML document with a FatalError element that carries the error
     * message in its detail attribute.
     *
     * 
     * @param errorMessage error message
     * @return Document result XML document
     * @throws KPIMonitorRuntimeException
     */
    public static Document convertFatalError(String errorMessage) throws KPIMonitorRuntimeException {
        // Built with a fresh DocumentBuilder from FactoryManager; String.valueOf turns a null
        // message into the text 'null'.
        DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
        Document document = null;
        Element parentElement;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            parentElement = document.createElement("FatalError");
            Attr attr = document.createAttribute("detail");
            attr.setValue(String.valueOf(errorMessage));
            parentElement.setAttributeNode(attr);
            document.appendChild(parentElement);
        } catch (Exception e) {
            LOG.error("Error while converting the DOM content to XML", e);
            throw new KPIMonitorRuntimeException(e);
        }
        return document;
    }

        /**
     * Get CSV format file.
     *
     * 
     * @param fileName the CSV file name
     * @param doc the XML document
     * @return the written file, or null if there is no document
     * @throws KPIMonitorRuntimeException
     */
    public static File convertXmlToCsvFile(String fileName, Document doc) throws KPIMonitorRuntimeException {
        // Reads the text of /KPI/TimeStamp, turns every apostrophe into a line break and writes
        // the result as UTF-8 to fileName, replacing any existing file. A null document returns
        // null without writing anything. Any other failure, such as a missing TimeStamp element,
        // is wrapped in KPIMonitorRuntimeException.
        File resultFile = new File(fileName);
        FileOutputStream out = null;

        try {
            if (doc == null) {
                return null;
            }
            XPathEvaluator eval = new XPathEvaluator(doc);
            Element root = (Element) eval.select("/KPI/TimeStamp");
            String sContent = root.getFirstChild().getNodeValue();
            sContent = sContent.replaceAll("'", "\n");

            out = new FileOutputStream(fileName);
            OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
            Writer w = new BufferedWriter(osw);
            // Closing the writer also closes the stream; the finally block closes out again for
            // the case where writing failed earlier.
            w.write(sContent);
            w.close();
        } catch (Exception e) {
            LOG.error("Error while converting the XML content to FILE", e);
            throw new KPIMonitorRuntimeException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LOG.error("Error while closing fileStream", e);
            }
        }

        return resultFile;
    }

        /**
     * Checks whether the KPI has data between start time and end time.
     *
     * 
     * @param kpiFullPath the full path of the kpi
     * @param dimensionList dimension data with not null value to find out the
     * KPI values. If empty choose all.
     * @param user the user that is checking the data
     * @param startTime start time
     * @param endTime end time
     * @return true for kpi has data between start time and end time else false.
     * @throws KPIMonitorRuntimeException
     */
    public static boolean checkKpiHasDateWithStartAndEndTime(String kpiFullPath, List<ETCKpiDimension> dimensionList, User user, Timestamp startTime, Timestamp endTime) throws KPIMonitorRuntimeException {
        // Loads the KPI with its read check and maps the dimension names. It then asks KPIStoreDAO
        // for the extreme-minimum timestamp with startTime and the extreme-maximum timestamp with
        // endTime. The answer is true only when both exist.
        try {
            DBFile file = FileManager.select(kpiFullPath);
            RuntimeKPIDefinition kpiDef = loadDefinition(file, user);
            setMappedFieldForDimensionName(kpiDef, dimensionList);
            Timestamp firstTime = KPIStoreDAO.getExtremeMDOTimestamp(dimensionList, kpiDef, ETCConstants.EXTREME_MIN_MODE, startTime);
            Timestamp lastTime = KPIStoreDAO.getExtremeMDOTimestamp(dimensionList, kpiDef, ETCConstants.EXTREME_MAX_MODE, endTime);
            if (firstTime == null || lastTime == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOG.error("Error occurs on validate KPI data", e);
            throw new KPIMonitorRuntimeException(e);
        }
    }

        /**
         * Formats in the KPI timezone, or the JVM default when tz is null, as zero-padded
         * year-month-dayThour:minute, with the seconds always written as 00. Calendar months start
         * at 0, hence the + 1: Calendar month 2 is written as 03.
         */
        private static String setTimezoneTimeString(Timestamp ts, TimeZone tz) throws Exception {
        String sTime = new String();
        PrimitiveVariantData date = new VariantData(ts);
        Calendar localCalendar = date.calendarValue();
        if (tz == null) {
            localCalendar.setTimeZone(TimeZone.getDefault());
        } else {
            localCalendar.setTimeZone(tz);
        }

        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH) + 1;
        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = localCalendar.get(Calendar.MINUTE);
        sTime = year + "-";
        sTime = sTime + ((month < 10 ? "0" + month : String.valueOf(month)) + "-");
        sTime = sTime + ((day < 10 ? "0" + day : String.valueOf(day)) + "T");
        sTime = sTime + ((hour < 10 ? "0" + hour : String.valueOf(hour)) + ":");
        sTime = sTime + ((minute < 10 ? "0" + minute : String.valueOf(minute)) + ":");
        sTime = sTime + "00";
        return sTime;
    }

    /**
     * Parses fixed-position text of the form yyyy-MM-ddTHH:mm:ss in the KPI timezone, or the JVM
     * default when tz is null. The separators are not checked, and a string shorter than 19
     * characters throws StringIndexOutOfBoundsException. Month 03 becomes Calendar month 2.
     */
    private static Timestamp setTimezoneTimestamp(String time, TimeZone tz) {
        Calendar cal = Calendar.getInstance();
        if (tz == null) {
            cal.setTimeZone(TimeZone.getDefault());
        } else {
            cal.setTimeZone(tz);
        }
        int year = Integer.valueOf(time.substring(0, 4));
        int month = Integer.valueOf(time.substring(5, 7)) - 1;
        int date = Integer.valueOf(time.substring(8, 10));
        int hour = Integer.valueOf(time.substring(11, 13)).intValue();
        int minute = Integer.valueOf(time.substring(14, 16)).intValue();
        int second = Integer.valueOf(time.substring(17, 19)).intValue();
        cal.set(year, month, date, hour, minute, second);
        Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
        // Calendar.getInstance carries the current milliseconds, which set(...) does not clear;
        // setNanos(0) removes them, so the result lies exactly on the parsed second.
        timestamp.setNanos(0);
        return timestamp;
    }

    // mode 0 rounds up to the interval, mode 1 rounds down
    private static Timestamp getCloseIntervalTimestamp(Timestamp ts, double interval, int mode) {
        // The result is the same object as ts, changed in place through the deprecated Date
        // setters, which work in the JVM default timezone rather than the KPI's. For interval 15,
        // 10:07:30 in mode 0 first becomes 10:08, 8 / 15 rounds up to 1, and the result is 10:15.
        // In mode 1 it becomes 10:07 and rounds down to 10:00. A mode other than 0 or 1 leaves
        // newM at 0 and sets the minutes to 0.
        Timestamp modifiedTs = ts;
        if (modifiedTs.getSeconds() > 0 && mode == 0) {
            modifiedTs.setMinutes(ts.getMinutes() + 1);
        }
        modifiedTs.setNanos(0);
        modifiedTs.setSeconds(0);
        if (interval != 60.0) {
            double minutes = modifiedTs.getMinutes();
            if (minutes % interval != 0) {
                int newM = 0;
                double calculatorResult = minutes / interval;
                switch (mode) {
                    case 0:
                        newM = (int) Math.ceil(calculatorResult);
                        break;
                    case 1:
                        newM = (int) Math.floor(calculatorResult);
                        break;
                }
                // Date setters are lenient, so a result of 60 minutes rolls into the next hour.
                // For example, 10:59 in mode 0 with interval 30 gives ceil(59 / 30) = 2 and
                // becomes 11:00.
                modifiedTs.setMinutes((int) (newM * interval));
            }

        } else if (interval == 60.0) {
            // For hourly intervals, 10:07 becomes 11:00 in mode 0 and 10:00 in mode 1, while 10:00
            // stays unchanged in both modes.
            int minutesBefore = modifiedTs.getMinutes();
            modifiedTs.setMinutes(0);
            // Mode 0 goes on to the next full hour; mode 1 keeps the truncated hour, which is
            // already the earlier slot.
            if (minutesBefore != 0 && mode == 0) {
                modifiedTs = new Timestamp(modifiedTs.getTime() + 60 * 60 * 1000);
            }
        }
        return modifiedTs;
    }

        /**
         * Writes maintained KPI values and reports success only when the append reports zero
         * errors. Any exception, including an unknown dimension name in
         * setMappedFieldForDimensionName, yields false without being logged. The logger's entries
         * are not stored by writeLogs here.
         */
        public static boolean updateKPIDataMapToDB(RuntimeKPIDefinition definition, Map<Timestamp, List<String>> updateMap, User user, List<ETCKpiDimension> dimList, List<String> columns) {
        try {

            KPILogger logger = new KPILogger(definition);
            setMappedFieldForDimensionName(definition, dimList);
            int errorCount = KPIStoreDAO.appendDatasetForKpiValueMaintenace(definition, updateMap, user, logger, false, dimList, columns);
            if (errorCount != 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Collects the tags for the selected categories and nodes, reads the group-by dimensions
     * stored for those tags and intersects them. null means no tags were found; an empty map means
     * the KPIs do not share one dimension set.
     */
    public static Map<String, List<String>> getAllGroupByKPIDims(User user, String selectedTagCategory, String selectedNodeCategory, String propertyExpression,
            String selectedNode, String scopePropertyExpression, String[] selectedIntermediate) throws Exception {

        List<String> tags = getAllTags(user, selectedTagCategory, propertyExpression, scopePropertyExpression, selectedNodeCategory, selectedNode, selectedIntermediate);
        if (tags.isEmpty()) {
            return null;
        }
        List<MDOAttribute> mdoAttributes = KPIGroupFieldDAO.getAllGroupByDimensionByTagId(tags);
        Map<String, List<String>> kpiDims = getIntersectDims(mdoAttributes);
        return kpiDims;
    }

    /**
     * Groups attribute names by attribute id and collects the distinct descriptions under Path.
     * Dimension is the sorted name list of the first id in key-set iteration, returned only when
     * every other id has a list of the same size whose names it contains; otherwise the empty map
     * is returned. For example, id 1 with [Line, Plant] and id 2 with [Plant, Line] give Dimension
     * [Line, Plant], while an id 3 with only [Plant] empties the result. A null list also gives an
     * empty map.
     */
    private static Map<String, List<String>> getIntersectDims(List<MDOAttribute> mdoAttributes) {

        Map<String, List<String>> resultMap = new HashMap<String, List<String>>();
        Map<Integer, List<String>> dimMap = new HashMap<Integer, List<String>>();
        List<String> kpis = new ArrayList<String>();
        if (mdoAttributes != null) {
            for (MDOAttribute mdo : mdoAttributes) {
                if (dimMap.get(mdo.getId()) == null) {
                    dimMap.put(mdo.getId(), new ArrayList<String>());
                }
                if (!kpis.contains(mdo.getDescription())) {
                    kpis.add(mdo.getDescription());
                }
                if (!dimMap.get(mdo.getId()).contains(mdo.getName())) {
                    dimMap.get(mdo.getId()).add(mdo.getName());
                }
            }
            int dimSize = -1;
            List<String> dims = null;
            for (Integer id : dimMap.keySet()) {
                if (dimSize == -1) {
                    dimSize = dimMap.get(id).size();
                    dims = dimMap.get(id);
                    Collections.sort(dims);
                } else {
                    if (dimSize != dimMap.get(id).size() || !dims.containsAll(dimMap.get(id))) {
                        return resultMap;
                    }
                }
            }
            resultMap.put("Dimension", dims);
            resultMap.put("Path", kpis);
        }
        return resultMap;
    }

    public static String getKpiDimensionDBColName(String businessName, String kpiPath) throws KPIMonitorRuntimeException {
        String dbColName = KPIGroupFieldDAO.getKpiDimensionDBColName(businessName, kpiPath);
        return dbColName;
    }

    public static String getKpiDimBusinessName(String dbColName, String kpiPath) throws KPIMonitorRuntimeException {
        String businessColName = KPIGroupFieldDAO.getKpiDimBusinessName(dbColName, kpiPath);
        return businessColName;
    }

    /**
     * Splits the tag categories on commas. For each category free of *, |, /, %, (, ), - and +, it
     * resolves the selected nodes and the tags matching the scope expression, then adds the tags
     * of every node for that category. The intermediate flag for category i is
     * selectedIntermediate[i] when present, otherwise 'false'. A tag found for several nodes or
     * categories is added each time, and a null selectedTagCategory throws.
     */
    public static List<String> getAllTags(User user, String selectedTagCategory, String propertyExpression,
            String scopePropertyExpression, String selectedNodeCategory, String selectedNode,
            String[] selectedIntermediate) throws ETCQueryException, SQLException {

        List<String> tags = new ArrayList<String>();
        Set<String> userGroupNames = user.getGroups();
        boolean isPIMSuperAdmin = ETCManager.isPIMSuperAdmin();
        String[] tagCategories = selectedTagCategory.split(",");
        String selectNodeExpr = PICAnalysisUtil.replaceExprByNodeAliasAddCategory(propertyExpression);
        String scopeNodeExpr = PICAnalysisUtil.replaceExprByNodeAlias(scopePropertyExpression);
        if (null != tagCategories && tagCategories.length > 0) {

            for (int i = 0; i < tagCategories.length; i++) {

                // Skip categories that contain operator characters
                if (tagCategories[i].replaceAll("[\\*|/|%|(|)|\\-|\\+]", "").length() == tagCategories[i].length()) {
                    String currentIntermediate = "false";
                    if (selectedIntermediate != null && selectedIntermediate.length > i) {
                        currentIntermediate = selectedIntermediate[i];

                    }
                    // The nodes and scope tags do not depend on the category, but they are looked
                    // up again in every iteration.
                    List<String> selectedNodeList = PICAnalysisUtil.getSelectedNodes(isPIMSuperAdmin, "",
                            selectedNodeCategory, propertyExpression, selectedNode, selectNodeExpr, userGroupNames);
                    List<String> scopeTags = PICAnalysisUtil.getTagsByExpr(scopePropertyExpression, scopeNodeExpr);

                    for (String sn : selectedNodeList) {

                        tags.addAll(PICAnalysisUtil.getTags(sn, currentIntermediate, tagCategories[i],
                                scopeTags, scopePropertyExpression,
                                isPIMSuperAdmin, userGroupNames));
                    }
                }
            }
        }
        return tags;
    }

}
