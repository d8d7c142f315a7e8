/*
 * Answers a content-list request by reading the mask, folder, Method, ObjectName and GetCEProject
 * parameters. It fetches matching entries from FileManager for the user of the current session and
 * writes them to the request's builder as one dataset of six text columns. An empty Method lists
 * the entries below the folder, filtered by the mask, while a Method of Search in any letter case
 * runs a content search on the mask and ObjectName instead. Builder calls go in a fixed order:
 * query begin, dataset start, metadata, one DataBegin/DataEnd block per row, dataset end and query
 * complete.
 */
package com.sap.xmii.Illuminator.services.fileBrowser;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.ContentListInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;

/**
 * Lists the files and folders below a folder, or the results of a content search,
 * as seen by the current user.
 */
public class ContentList implements IRequestProcessor {
    private static final Logger LOG = new Logger(ContentList.class, LogCategory.SERVICE);

    public void processRequest(QueryData data) {
        String mask = data.getParameters().getParameter(FileSystemConstants.MASK_PARAMETER);
        // A missing parameter becomes an empty string, so FileManager and the Method checks below
        // never receive null from these four.
        if (mask == null) {
            mask = "";
        }

        String folder = data.getParameters().getParameter(FileSystemConstants.FOLDER_PARAMETER);
        if (folder == null) {
            folder = "";
        }

        String method = data.getParameters().getParameter("Method");
        if (method == null) {
            method = "";
        }

        String objectName = data.getParameters().getParameter("ObjectName");
        if (objectName == null) {
            objectName = "";
        }
        
        // parseBoolean gives true only for the text true in any letter case, so a missing or
        // misspelled value means false.
        boolean getCEProject = Boolean.parseBoolean(data.getParameters().getParameter("GetCEProject"));

        // The column order here must match the order of the PrintString calls in the loop below,
        // and every column is declared as CHAR.
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[] {"Name", "ParentFolderName", "Path",
                                                                         "ParentPath", "FileType", "MappedQueryTemplate"},
                                                           new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR,Types.CHAR});
        IDataConsumer builder = data.getBuilder();
        try {
            User user = SessionHandler.getUser(data.getRequest());
            List<ContentListInfo> contentInfoList = null;
            ContentListInfo info;
            String fileName;

            // isNullOrEmpty is tested first, so a request without a Method parameter takes the
            // folder-listing branch.
            if (StringUtil.isNullOrEmpty(method)) {
                contentInfoList = FileManager.getFilesAndFoldersForParent(folder, mask, user, getCEProject);
            } else if (method.equalsIgnoreCase("Search")) {
                contentInfoList = FileManager.contentListSearch(mask, objectName, user);
            }

            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);

            for (Object aContentInfoList : contentInfoList) {
                info = (ContentListInfo) aContentInfoList;
                fileName = info.getName();
                builder.DataBegin();
                // Six values are written per row, one for each metadata column, in the declared
                // order.
                builder.PrintString(fileName);
                builder.PrintString(info.getParentName());
                builder.PrintString(info.getPath());
                builder.PrintString(info.getParentPath());
                builder.PrintString(info.getFileType());
                builder.PrintString(info.getMappedQueryTemplate());
                builder.DataEnd();
            }

            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception e) {
            // Every failure in the try block ends here, including one raised after rows have
            // already been written.
            LOG.error("Unable to get content list", e);
            data.getMessageStore().addFatalMessage("Unable to get content list, " + e);
            // Writing only a query begin and a query complete gives the caller a query with no
            // dataset, alongside the fatal message.
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
