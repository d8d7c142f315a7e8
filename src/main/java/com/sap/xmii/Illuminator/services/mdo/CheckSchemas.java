/*
 * Runs an MDO schema check for users with MDO access permission. It checks either all schemas or
 * one file, found by the FileID parameter or, failing that, by resolving ObjectName for the
 * current user. Each check entry that passes the optional LogLevel filter is written to the server
 * log at its own level and emitted as a FileID/FullPath/LogLevel/LogEntry row. ERROR and FATAL
 * entries become conflicts, and when ResolveConflicts is set, a second dataset reports the outcome
 * of the chosen mode for each conflict.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.mdo.utils.MDOSchemaCheckLog;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Request processor that checks MDO schemas and optionally resolves conflicts.
 */
public class CheckSchemas implements IRequestProcessor
{
    /**
     * Server-side log that mirrors each reported check entry and records lookup and resolution
     * errors.
     */
    private static Logger LOG = new Logger(CheckSchemas.class);
    
    @Override
    public void processRequest(QueryData data)
    {
        // Get the data builder
        IDataConsumer builder = data.getBuilder();

        try
        {
            // Check to see if the user has permission to access MDOs.
            User user = SessionHandler.getUser(data.getRequest());
            if (!user.hasPermission(new UMEPermissionActionManager(
                "MDO",
                "access")))
            {
                throw new Exception("Insufficient permission for operation");
            }
            
            // Null means no filter, so every check entry is logged and reported.
            LogLevel reqLogLevel = null;
            String sLogLevel = data.getParameters().getParameter("LogLevel");
            if (!StringUtil.isNullOrEmpty(sLogLevel))
            {
                reqLogLevel = LogLevel.getLevel(sLogLevel);
            }
            
            // Any non-empty value turns on strict handling of the file ID lookups below and opens
            // the second dataset; the value then chooses the mode.
            String sResolveConflicts = data.getParameters().getParameter("ResolveConflicts");
            
            String sObjectName = data.getParameters().getParameter("ObjectName");
            String sFileId = data.getParameters().getParameter("FileID");
            // -1 marks that no file was identified, which later selects the check over all
            // schemas.
            long fileId = -1;
            try
            {
                if (!StringUtil.isNullOrEmpty(sFileId))
                {
                    fileId = ConversionUtil.stringToLong(sFileId);
                }
            }
            catch (Exception ex)
            {
                // Without ResolveConflicts, a malformed FileID is only logged: fileId stays -1 and
                // ObjectName is tried next. With ResolveConflicts set, the exception aborts the
                // request through the outer catch.
                LOG.error("couldn't determine fileid from "+sFileId, ex);
                if (!StringUtil.isNullOrEmpty(sResolveConflicts))
                {
                    throw ex;
                }
            }
            try
            {
                // ObjectName is used only when FileID gave nothing. For example, FileID "abc" with
                // ObjectName set and no ResolveConflicts logs the parse error, then resolves the
                // file by name.
                if (fileId == -1 && !StringUtil.isNullOrEmpty(sObjectName))
                {
                    fileId = FileManager.getFileID(sObjectName, user.getName());
                }
            }
            catch (Exception ex)
            {
                // The same rule applies here: a failed name lookup is tolerated only when no
                // resolution was requested, and the check then covers all schemas.
                LOG.error("couldn't determine fileid from "+sObjectName, ex);
                if (!StringUtil.isNullOrEmpty(sResolveConflicts))
                {
                    throw ex;
                }
            }
            
            builder.QueryBegin();
            builder.DatasetStart();
            MetaData metaData[] = MetaDataGenerator.generate(
                new String[]{"FileID","FullPath", "LogLevel", "LogEntry"},
                new int[]{Types.BIGINT,Types.VARCHAR,Types.VARCHAR,Types.LONGVARCHAR});
            builder.ProcessMetaData(metaData);
            List<MDOSchemaCheckLog> logs = null;
            if (fileId == -1)
            {
                logs = MDOManager.checkSchemas();
            }
            else
            {
                logs = MDOManager.checkSchemas(fileId);
            }
            // Conflicts are gathered only from entries that pass the LogLevel filter, so a filter
            // that excludes ERROR and FATAL leaves nothing to resolve.
            List<MDOSchemaCheckLog> conflicts = new ArrayList<MDOSchemaCheckLog>();
            for (MDOSchemaCheckLog log : logs)
            {                
                boolean shouldLog = true;
                if (reqLogLevel != null)
                {
                    // The requested level's logs() decides whether this entry's level is reported;
                    // a rejected entry is neither logged nor output.
                    shouldLog = reqLogLevel.logs(log.getLevel());
                }
                if (shouldLog)
                {
                    // Levels other than the five named ones go to the system log.
                    switch (log.getLevel())
                    {
                        case DEBUG:
                        {
                            LOG.debug(log.toString());
                            break;
                        }
                        case INFO:
                        {
                            LOG.info(log.toString());
                            break;
                        }
                        case WARN:
                        {
                            LOG.warn(log.toString());
                            break;
                        }
                        case ERROR:
                        {
                            conflicts.add(log);
                            LOG.error(log.toString());
                            break;
                        }
                        case FATAL:
                        {
                            conflicts.add(log);
                            LOG.fatal(log.toString());
                            break;
                        }
                        default:
                        {
                            LOG.system(log.toString());
                            break;
                        }
                    }
                    builder.DataBegin();                
                    builder.PrintLong(log.getFileId());
                    builder.PrintString(log.getFullpath());
                    builder.PrintString(log.getLevel().getText());
                    builder.PrintString(log.getMessage());
                    builder.DataEnd();
                }
            }
            builder.DatasetEnd();
            // The second dataset is opened only on request, and its rows use the same four-column
            // layout as the first.
            if (!StringUtil.isNullOrEmpty(sResolveConflicts))
            {
                builder.DatasetStart();
                for (MDOSchemaCheckLog conflict : conflicts)
                {
                    try
                    {
                        // The definition is rebuilt from the conflict's stored data before the
                        // mode is checked, so even DoNothing or an unknown mode can fail here and
                        // produce an error row.
                        RuntimeMDODefinition def = RuntimeMDODefinition.createInstance(conflict.getFileId(), conflict.getFullpath(), conflict.getDefinition());
                        if (sResolveConflicts.equalsIgnoreCase("DoNothing"))
                        {
                            //nothing to do; request is clear
                        }
                        else if (sResolveConflicts.equalsIgnoreCase("DropTable"))
                        {
                            LOG.warn("Dropping table for " + conflict.getFullpath());
                            MDOLogger logger = new MDOLogger(def);
                            // In drop mode the definition is remapped, with a logger bound to it,
                            // before the table is dropped and recreated.
                            MDOManager.remapMDODefinition(def, logger);
                            MDOStoreDAO.dropAndRecreateTable(def, logger);
                            builder.DataBegin();                
                            builder.PrintLong(conflict.getFileId());
                            builder.PrintString(conflict.getFullpath());
                            builder.PrintString(LogLevel.INFO.getText());
                            builder.PrintString("table dropped");
                            builder.DataEnd();
                        }
                        else if (sResolveConflicts.equalsIgnoreCase("UpdateTable"))
                        {
                            LOG.warn("Updating table for " + conflict.getFullpath());
                            MDOLogger logger = new MDOLogger(def);
                            // Update mode uses the same remap-first order, then calls
                            // updateDatasetTable instead of dropAndRecreateTable.
                            MDOManager.remapMDODefinition(def, logger);
                            MDOStoreDAO.updateDatasetTable(def, logger);
                            builder.DataBegin();                
                            builder.PrintLong(conflict.getFileId());
                            builder.PrintString(conflict.getFullpath());
                            builder.PrintString(LogLevel.INFO.getText());
                            builder.PrintString("table updated");
                            builder.DataEnd();
                        }
                        else
                        {
                            // This exception is thrown inside the per-conflict try, so an unknown
                            // mode produces an error row for each conflict instead of stopping the
                            // request. With no conflicts it produces nothing.
                            throw new Exception("Unknown ResolveConflicts Mode: "+sResolveConflicts);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Each conflict is handled on its own: a failure is logged and reported as
                        // a row, and the loop moves on to the next conflict.
                        LOG.error("Error while trying to resolve conflicts for "+conflict.getFullpath(), ex);
                        builder.DataBegin();                
                        builder.PrintLong(conflict.getFileId());
                        builder.PrintString(conflict.getFullpath());
                        builder.PrintString(LogLevel.INFO.getText());
                        builder.PrintString("error on resolving conflict: "+ex.getMessage());
                        builder.DataEnd();
                    }
                }
                builder.DatasetEnd();
            }
            builder.QueryComplete();
        }
        catch (Exception x)
        {
            // Reached on a permission failure, a strict lookup failure or any error outside the
            // per-conflict loop; the consumer still receives a begun and completed query.
            data.getMessageStore().addFatalMessage("Unable to Retrieve Logs, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
