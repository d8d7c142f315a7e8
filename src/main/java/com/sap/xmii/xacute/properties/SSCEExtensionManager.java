/*
 * Reads and writes a project's SSCE extension file and keeps the extension rows held through
 * SSCEExtnDAO in step with it. A save parses the new XML into SSCEExtnPropertyInfo items and fills
 * in a missing project from the object name. It then inserts every new item, deletes stored items
 * that no longer appear (matched by project and name through equals) and rewrites the file from
 * the new list. The previous list comes either from the caller or from the file already stored at
 * the target path. Temporary saves only write a temp file.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.sqlj.SSCEExtnDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.properties.utils.SSCEExtnUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

/**
 *
 * The main manager for all the SSCE Extension Properties
 */
public class SSCEExtensionManager {

    private static final Logger LOG = new Logger(SSCEExtensionManager.class);
    /**
     * Single shared instance created at class load; saving goes through this instance, while
     * reading and listing are static.
     */
    private static SSCEExtensionManager instance = new SSCEExtensionManager();

    public static SSCEExtensionManager getInstance() {
        return instance;
    }

    public static final String defaultFile = "<ExtensionProperties/>";
    public static final String SSCEEXTN_FILE_NAME = "SSCEExtn.extn";
    /**
     * Relative to the project name, e.g. project "Demo" gives "Demo/META-INF/SSCEExtn.extn".
     */
    public static final String EXTN_FILE_PATH = "/META-INF/"+SSCEEXTN_FILE_NAME;  //$NON-NLS-1$
    /**
     * Returns the stored content, or the empty <ExtensionProperties/> document when no file exists
     * at that path or its content is empty; lookup errors are logged and rethrown as LHException.
     */
    public static String getSSCEExtension(String project) throws LHException{
        if(project == null) throw new  LHException("No Project Specified");
        String doc = null;
        if(doc == null) {
            try {
                StringBuffer buf = new StringBuffer();
                buf.append(project).append(EXTN_FILE_PATH);
                DBFile file = FileManager.select(buf.toString());
                String sContent = "<ExtensionProperties/>";
                if(file != null ) {
                    if(file != null) sContent = file.getContent();
                    if(StringUtil.isEmpty(sContent)) sContent = defaultFile;
                }
                return sContent;
            } catch (LHException ex) {
                LOG.error("Load Design Document", ex); //$NON-NLS-1$
                throw ex;
            } catch(Exception ex) {
                LOG.error("Load Design Document", ex); //$NON-NLS-1$
                throw new LHException(ex);
            }
        } else return doc;
    }

    /**
     * The caller supplies the previously stored items; saveExtension removes matched entries from
     * this list, so it must be modifiable.
     */
    public void saveSSCEExtension(String objectName, String content, User user, boolean isTemporaryFile, ContentResourceInfo info,  List<SSCEExtnPropertyInfo> originalDesignPropertyList) throws LHException {
        Path path = CatalogUtilities.getPathForFile(objectName, user.getName(), true);
        if(path == null) throw new LHException("OBJECT_PATH_NOT_FOUND");
        String fileName = CatalogUtilities.getFinalName(objectName);
        if (LOG.isDebugEnabled()) {
            LOG.debug("[Path: " + path.toString() + ", Fname=" + fileName + "]");
        }
        saveExtension(objectName, content, user, isTemporaryFile, info, originalDesignPropertyList, path, fileName);
    }
    
    /**
     * Builds the previous item list by reading and parsing the file already stored at the target
     * path, then saves the same way as the other overload.
     */
    public void saveSSCEExtension(String sObjectName, String content, User user, boolean isTemporaryFile, ContentResourceInfo info) {
        Path path = CatalogUtilities.getPathForFile(sObjectName, user.getName(), true);
        if(path == null) throw new LHException("OBJECT_PATH_NOT_FOUND");
        String fileName = CatalogUtilities.getFinalName(sObjectName);
        if (LOG.isDebugEnabled()) {
            LOG.debug("[Path: " + path.toString() + ", Fname=" + fileName + "]");
        }
        // Stays null when no file exists yet, so saveExtension treats every item as new and
        // deletes nothing.
        List<SSCEExtnPropertyInfo> ssceExtensionList = null;
        try{
            DBFile file = FileManager.select(path,fileName); 
            if(file != null){
                String sContent = file.getContent();
                if (StringUtil.isNullOrEmpty(sContent)){
                    ssceExtensionList = new ArrayList<SSCEExtnPropertyInfo>();
                }else{ 
                    Document originalDoc = XMLHandler.createDocument(file.getContent());
                    // Copied into an ArrayList because saveExtension removes matched entries from
                    // it.
                    ssceExtensionList = new ArrayList<SSCEExtnPropertyInfo>(Arrays.asList(SSCEExtnUtilities.convert(originalDoc)));
                }
            }
        }catch(Exception ex){
            // A stored file that cannot be read or parsed is logged and treated as an empty
            // previous list, so this save deletes no old rows.
            ssceExtensionList = new ArrayList<SSCEExtnPropertyInfo>();
            LOG.error(ex);
        }
        saveExtension(sObjectName, content, user, isTemporaryFile, info, ssceExtensionList, path, fileName);
    }
    
    private void saveExtension(String objectName, String content, User user, boolean isTemporaryFile, ContentResourceInfo info, List<SSCEExtnPropertyInfo> ssceExtensionOldList, Path path, String fileName) throws LHException {
        try{
            // With a null or empty previous list nothing is matched and nothing is deleted.
            boolean hasOriginalList = ((ssceExtensionOldList != null) && (ssceExtensionOldList.size() > 0));
            String username = user.getName();
            // Temporary saves write only the raw content under the SSCEEXTN type; the database
            // rows and the catalog file stay as they were.
            if(isTemporaryFile) TempFileManager.create(objectName, content.getBytes("UTF-8"), "SSCEEXTN"); //$NON-NLS-1$ //$NON-NLS-2$            
            else {
                String project = null;
                // Project is the text before the first slash, e.g. "Demo/Folder/Ext" gives "Demo";
                // a name with no slash is used whole.
                int projectIdx = objectName.indexOf("/"); //$NON-NLS-1$
                if(projectIdx>-1) project = objectName.substring(0, projectIdx);
                else project = objectName;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("[Path: " + path.toString() + ", Fname=" + fileName + "]");
                }
                List<SSCEExtnPropertyInfo> newExtensionList = Arrays.asList(SSCEExtnUtilities.convert(XMLHandler.createDocument(content)));
                //1. Insert or Update
                for(SSCEExtnPropertyInfo extensionInfo:newExtensionList) {
                    // The project is filled in before matching, so equals compares the item
                    // against stored items of that project.
                    if(StringUtil.isNullOrEmpty(extensionInfo.getProject())) extensionInfo.setProject(project);                     
                    int found = -1;
                    if(hasOriginalList){
                        // indexOf relies on SSCEExtnPropertyInfo.equals, which compares only
                        // project and name, so an item whose description or path changed still
                        // matches.
                        found = ssceExtensionOldList.indexOf(extensionInfo);
                    }                    
                    // Both branches insert the new item; a matched item is first taken out of the
                    // old list so it is not deleted below, and its insert errors are only logged,
                    // whereas an unmatched item's insert error ends the save as an LHException.
                    if (found > -1){
                        SSCEExtnPropertyInfo originalProperty = ssceExtensionOldList.remove(found);
                        if (StringUtil.isNullOrEmpty(originalProperty.getProject())){
                            originalProperty.setProject(project);
                        }                        
                        try{
                            insert(project, extensionInfo.getFullNamespace(), extensionInfo);
                        } catch (Exception ex){
                            LOG.error("Erro in Inserting Extensions "+originalProperty.getFullNamespace(), ex);
                        }
                    }else insert(project, extensionInfo.getFullNamespace(), extensionInfo);
                }
                // Items still in the old list have no counterpart in the new content, so their
                // rows are deleted by full namespace.
                if(hasOriginalList){
                    for(SSCEExtnPropertyInfo property:ssceExtensionOldList){
                        removeExtension(project, property);
                    }
                }                
                // The file is rebuilt from the parsed list rather than the raw content, so the
                // project values filled in above are written back.
                content = XMLHandler.outputXMLDoc(SSCEExtnUtilities.buildDocument(project, newExtensionList));
                FileManager.save(path, fileName, content.getBytes("UTF-8"), username, info); //$NON-NLS-1$
            }    
        }catch(LHException ex) {
            LOG.error("Error in Saving Extension", ex); //$NON-NLS-1$
            throw ex;
        }catch(Exception ex){
            LOG.error("Error in Saving Extension", ex); //$NON-NLS-1$
            throw new LHException(ex);
        }
    }
    
    private void removeExtension(String project, SSCEExtnPropertyInfo property) throws Exception{
        if (property == null) {
            throw new LHException("NO_EXTENSION_DEFINED");
        }
        SSCEExtnDAO.removeExtension(project, property.getFullNamespace());
    }
    
    private void insert(String project, String fullNamespace, SSCEExtnPropertyInfo orginalProperty) throws Exception {
        SSCEExtnDAO.insert(project, fullNamespace, orginalProperty);
    }
    
    /**
     * Deletes every extension row of the project; a null or empty project is rejected before the
     * database is touched, and errors are logged and rethrown as they are.
     */
    public void clearExtensionValues(String project) throws Exception{
        if(LOG.isDebugEnabled()) {
            LOG.debug("clearExtensionValues: project="+project);
        }
        if(StringUtil.isNullOrEmpty(project)) throw new Exception("No Project Specified");
        try{
            SSCEExtnDAO.removeAllExtension(project);
        } catch(Exception e) {
            LOG.error(e);
            throw e;
        }
    }

    /**
     * Returns what SSCEExtnDAO.getAllEnabledExtensions returns, with no project filter applied
     * here.
     */
    public static List<SSCEExtnPropertyInfo> getAllExtensions() throws Exception {
       return  SSCEExtnDAO.getAllEnabledExtensions();
    }
}
