/*
 * Lists the names of the files in one folder as a single-column dataset, filtered by a mask. The
 * folder is first resolved to a Path, and an unknown folder raises an exception. That exception,
 * like any other failure, is caught, logged, stored as a fatal message and answered with an empty
 * query. The masks Template, Display, Query and Object, in any letter case, map to fixed name
 * patterns, and any other mask goes to FileManager unchanged as the pattern.
 */
package com.sap.xmii.Illuminator.services.fileBrowser;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;

import java.sql.Types;
import java.util.List;

public class FileList  implements IRequestProcessor
{
	private static final Logger LOG = new Logger(FileList.class, LogCategory.SERVICE);
	public void processRequest(QueryData data)
	{
		
		String mask = data.getParameters().getParameter(FileSystemConstants.MASK_PARAMETER);
		if (mask == null)
			mask = "";
		
		String folder = data.getParameters().getParameter(FileSystemConstants.FOLDER_PARAMETER);
		if (folder == null)
			folder = "";
		
		MetaData[] myMetaData = MetaDataGenerator.generate (new String[] {"Name"},new int[] {Types.CHAR});
		IDataConsumer builder = data.getBuilder();
		try
		{
			if (LOG.isDebugEnabled())
				LOG.debug("File list [mask="+mask+",folder="+folder+"]");
			Path path = FileManager.getPath(folder);
			if (path == null)
				throw new Exception("path does not exist");
			List<DBFileInfo> list = null;
			
			// Template combines two lookups: the files matching td% come first, and the files
			// matching tq% are appended after them.
			if (mask.equalsIgnoreCase("Template"))
			{
				list = FileManager.getFileList(path, "td%");
				list.addAll(FileManager.getFileList(path, "tq%"));
			}
			else if (mask.equalsIgnoreCase("Display"))
				list = FileManager.getFileList(path, "td%");
			else if (mask.equalsIgnoreCase("Query"))
				list = FileManager.getFileList(path, "tq%");
            else if (mask.equalsIgnoreCase("Object"))
                list = FileManager.getFileList(path, "to%");
			else
				list = FileManager.getFileList(path, mask);
			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData (myMetaData);
			for (DBFileInfo info: list)
			{
				builder.DataBegin();
				// Each row holds the stored file name after it passes through
				// FileConstants.getFileName.
				builder.PrintString(FileConstants.getFileName(info.getFileName()));
				builder.DataEnd();
			}
			builder.DatasetEnd();
			builder.QueryComplete();
		}
		catch(Exception e)
		{
			LOG.error("Unable to get file list", e);
			data.getMessageStore().addFatalMessage("Unable to get file list, " + e);
			// With no dataset between begin and complete, the caller receives an empty query along
			// with the fatal message.
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}

}
