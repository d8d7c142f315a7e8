/*
 * Returns the folder hierarchy for the folder parameter as one dataset with columns for folder
 * name, parent folder name, path and parent path. FileManager supplies a list of Path objects,
 * which are first indexed by id. Each row then looks up its parent in that index to fill the
 * parent columns, so no second FileManager call is made. A parent that is not in the returned list
 * gives empty parent columns. Failures are logged, stored as a fatal message and answered with an
 * empty query.
 */
package com.sap.xmii.Illuminator.services.fileBrowser;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectoryList implements IRequestProcessor {
    private static final Logger LOG = new Logger(DirectoryList.class, LogCategory.SERVICE);

    public void processRequest(QueryData data) {

        String folder = data.getParameters().getParameter(FileSystemConstants.FOLDER_PARAMETER);
        if (folder == null)
            folder = "";

        MetaData[] myMetaData = MetaDataGenerator.generate(new String[] {FileSystemConstants.FOLDER_NAME,
                                                                         FileSystemConstants.PARENTFOLDER_NAME, "Path",
                                                                         "ParentPath"}, new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR});
        IDataConsumer builder = data.getBuilder();
        try {
            List paths = FileManager.getPathHiearchy(folder);
            // index the paths by id so each parent can be looked up
            Map idmap = new HashMap();
            for (Object path1 : paths) {
                Path path = (Path) path1;
                // Keys are boxed as Long both here and in the get below, and Long.equals only
                // matches another Long, so both sides must box the id the same way.
                idmap.put(new Long(path.getPathId()), path);
            }
            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);
            for (Object path1 : paths) {
                Path path = (Path) path1;
                // Example: if the list holds paths 1 and 2 and path 2 has parent id 1, path 2's
                // row shows path 1's name and full path; path 1, whose parent id is not a key,
                // gets empty strings.
                Path parent = (Path) idmap.get(new Long(path.getParentId()));
                builder.DataBegin();
                builder.PrintString(path.getPathName());
                builder.PrintString(parent != null ? parent.getPathName() : "");
                builder.PrintString(path.getFullPath());
                builder.PrintString(parent != null ? parent.getFullPath() : "");
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get directory list", e);
            data.getMessageStore().addFatalMessage("Unable to get directoy list, " + e);
            // Same empty query as the other listing services: a begin and a complete with no
            // dataset between them.
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

}
