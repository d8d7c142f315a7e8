/*
 * Handles a text search request: doSearch reads the Folder and SearchText request parameters and
 * hands them to textSearch, which queries SearchDAO. The matching file records are then turned
 * into a DOM file-list document built for the requesting user.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.sqlj.SearchDAO;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class TextSearch {
    public static final String SEARCHTEXT = "SearchText";
    private final static Logger LOG = new Logger(TextSearch.class);
    
    public static Document doSearch(HttpServletRequest req) throws Exception{
        String sFolder = WebUtil.getParameter(req, "Folder"); 
        String sSearchText = WebUtil.getParameter(req,SEARCHTEXT);
        // Null or empty search text fails with LHException before any database query runs.
        if(sSearchText == null || sSearchText.length() == 0){
            throw new LHException("Nothing to search on");
        }
        List <DBFileInfo> results = textSearch(sFolder,sSearchText);
        if(LOG.isDebugEnabled()) LOG.debug("TextSearch Results Count: "+results.size());
        return(CatalogUtilities.GenerateFileListDocument(results, SessionHandler.getUser(req)));
    }
    /**
     * The fullPath argument receives the search text from doSearch, and a null rootFolder is
     * passed to the DAO as an empty string.
     */
    public static List <DBFileInfo> textSearch(String rootFolder, String fullPath) throws Exception{
        // start the search in the db
        if (rootFolder == null) rootFolder = "";
        return SearchDAO.textSearch(rootFolder, fullPath);
    }
    
}
