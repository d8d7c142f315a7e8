/*
 * Serves debugger breakpoint requests for transactions: the Operation parameter selects creating,
 * modifying, deleting or listing breakpoints, and the work is delegated to DebugSessionManager
 * with the session user. Every operation except LIST requires the TransactionManager terminate or
 * debug permission. Create, modify and delete report their results as messages in an otherwise
 * empty query, while list writes a six-column dataset. After the operation, a positive
 * TransactionId triggers a RELOAD_BREAK command for that transaction. Any Throwable is logged and
 * answered with one generic fatal message and an empty query.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointType;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.commands.DebugCommandType;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;
import java.util.Locale;

/**
 * The services that implements breakpoint modifications.
 */
public class Breakpoints implements IRequestProcessor
{
    /**
     * Used only by the catch-all in processRequest to record the underlying cause, which is not
     * returned to the caller.
     */
    private static final Logger LOG = new Logger(Breakpoints.class, LogCategory.ILLUMINATOR);

    /** Breakpoint Operations. */
    private enum BreakpointOperation
    {
        /** Unknown operation. */
        UNKNOWN,

        /** Create new breakpoint. */
        CREATE,

        /** Modify a existing breakpoint. */
        MODIFY,

        /** Delete the breakpoint. */
        DELETE,

        /** List all breakpoints. */
        LIST;

        /**
         * Transforms a string representation of the operation to the enumeration value.
         * @param oper The string representation of the operation.
         * @return BreakpointOperation The matching enumeration value or unknown.
         */
        public static BreakpointOperation getOperationFromString(String oper)
        {
            if (oper != null)
            {
                // Matching ignores case: the input is upper-cased with the English locale, so
                // "list" or "Delete" match the constant names whatever the server's default
                // locale; null or any unmatched text yields UNKNOWN.
                oper = oper.toUpperCase(Locale.ENGLISH);
                for (BreakpointOperation bpOper : values())
                {
                    if (bpOper.toString().equals(oper))
                    {
                        return bpOper;
                    }
                }
            }

            return UNKNOWN;
        }
    }

    @Override
    public void processRequest(QueryData data)
    {
        IDataConsumer builder = data.getBuilder();
        try
        {
            User user = SessionHandler.getUser(data.getRequest());
            InputParams inputs = data.getParameters();

            // A missing or unrecognised Operation becomes UNKNOWN, which goes through the
            // permission check like any non-LIST value and matches no switch case, so nothing is
            // written to the builder.
            BreakpointOperation oper = BreakpointOperation.getOperationFromString(inputs.getParameter("Operation"));
            // LIST is the only operation allowed without permission; the others need either of the
            // two TransactionManager actions, since the two checks are combined so that one is
            // enough.
            if (oper != BreakpointOperation.LIST
                    && !user.hasPermission(new UMEPermissionActionManager("TransactionManager", "terminate"))
                    && !user.hasPermission(new UMEPermissionActionManager("TransactionManager", "debug")))
            {
                throw new TransactionDebugException("Insufficient permission for operation");
            }

            String trxStrId = inputs.getParameter("TransactionId");
            // trxId covers three cases: -1 when TransactionId is absent or empty, 0 when it does
            // not parse, and the parsed value otherwise; only values above zero trigger the reload
            // at the end, e.g. "42" reloads transaction 42 while "abc" sends nothing.
            long trxId = -1L;

            if (!StringUtil.isNullOrEmpty(trxStrId))
            {
                try
                {
                    trxId = ConversionUtil.stringToLong(trxStrId);
                }
                catch(DataConversionException e)
                {
                    trxId = 0L;
                }
            }

            switch(oper)
            {
                case CREATE:
                    String file = inputs.getParameter("Transaction");
                    String action = inputs.getParameter("Action");
                    BreakpointType type = BreakpointType.getTypeFromString(inputs.getParameter("Type"));
                    String expression = inputs.getParameter("Expression");
                    // Only the new breakpoint's id is reported back, as a message added between
                    // QueryBegin and QueryComplete rather than as a dataset row.
                    Breakpoint bp = DebugSessionManager.createBreakpoint(file, user, action, type, expression);

                    builder.QueryBegin();
                    data.getMessageStore().addMessage("Created breakpoint: " + bp.getId());
                    builder.QueryComplete();
                    break;
                case DELETE:
                    String idStr = inputs.getParameter("ID");
                    long id = -1L;
                    boolean delAll = false;
                    // ID is either the word ALL in any case or a decimal id; a non-numeric value
                    // makes Long.parseLong throw, and the outer catch handles it.
                    if (idStr != null && idStr.length() > 0)
                    {
                        if (idStr.equalsIgnoreCase("ALL"))
                        {
                            delAll = true;
                        }
                        else
                        {
                            id = Long.parseLong(idStr);
                        }
                    }

                    if (delAll)
                    {
                        file = inputs.getParameter("Transaction");
                        // With ALL, removal is scoped by the Transaction parameter and the user,
                        // and one message is added per returned id, so an empty list gives a query
                        // with no messages.
                        List<Long> ids = DebugSessionManager.removeBreakpointsForTransaction(file, user);
                        builder.QueryBegin();
                        for (long _id : ids)
                        {
                            data.getMessageStore().addMessage("Deleted breakpoint: " + _id);
                        }

                        builder.QueryComplete();
                    }
                    else
                    {
                        // -1 doubles as the "no id given" marker, so a missing ID and an explicit
                        // ID of -1 both end in the exception below.
                        if (id != -1L)
                        {
                            DebugSessionManager.removeBreakpoint(id);
                            builder.QueryBegin();
                            data.getMessageStore().addMessage("Deleted breakpoint: "+ id);
                            builder.QueryComplete();
                        }
                        else
                        {
                            throw new TransactionDebugException("Unable to delete breakpoint '"+id+"'");
                        }
                    }
                    break;
                case MODIFY:
                    // id and idStr reuse the DELETE case's declarations, which the language allows
                    // because all switch cases share one scope; they are reassigned here before
                    // use.
                    id = -1L;
                    idStr = inputs.getParameter("ID");
                    if (idStr != null && idStr.length() > 0)
                    {
                        id = Long.parseLong(idStr);
                    }

                    if (id != -1L)
                    {
                        // Type and Expression are read as in CREATE; only the id, type and
                        // expression are passed to modifyBreakpoint.
                        type = BreakpointType.getTypeFromString(inputs.getParameter("Type"));
                        expression = inputs.getParameter("Expression");
                        DebugSessionManager.modifyBreakpoint(id, type, expression);
                        builder.QueryBegin();
                        data.getMessageStore().addMessage("Modified breakpoint: "+ id);
                        builder.QueryComplete();
                    }
                    else
                    {
                        throw new TransactionDebugException("Unable to modify breakpoint '"+id+"'");
                    }
                    break;
                case LIST:
                    file = inputs.getParameter("Transaction");
                    // The column types line up with the Print calls in each row: the INTEGER
                    // columns are written with PrintLong and the VARCHAR columns with PrintString;
                    // File holds the numeric file id, not the Transaction path, and Type holds the
                    // type's numerical value.
                    MetaData [] metaData = MetaDataGenerator.generate(
                            new String[]
                                    {
                                            "ID",
                                            "File",
                                            "User",
                                            "Action",
                                            "Type",
                                            "Expression"
                                    },
                            new int[]
                                    {
                                            Types.INTEGER,
                                            Types.INTEGER,
                                            Types.VARCHAR,
                                            Types.VARCHAR,
                                            Types.INTEGER,
                                            Types.VARCHAR
                                    });

                    builder.QueryBegin();
                    builder.DatasetStart();
                    builder.ProcessMetaData(metaData);

                    // The breakpoints listed are those DebugSessionManager.getBreakpoints returns
                    // for the Transaction parameter and the session user.
                    for (Breakpoint breakpoint : DebugSessionManager.getBreakpoints(file, user))
                    {
                        builder.DataBegin();
                        builder.PrintLong(breakpoint.getId());
                        builder.PrintLong(breakpoint.getFileId());
                        builder.PrintString(breakpoint.getUser());
                        builder.PrintString(breakpoint.getAction());
                        builder.PrintLong(breakpoint.getType().getNumericalValue());
                        builder.PrintString(breakpoint.getExpression());
                        builder.DataEnd();
                    }

                    builder.DatasetEnd();
                    builder.QueryComplete();
                    break;
            }

            // This runs only when the chosen operation finished without throwing, because any
            // exception skips to the catch block; it also runs for UNKNOWN when the caller has
            // permission.
            if (trxId > 0L)
            {
                DebugSessionManager.sendCommand(DebugCommandType.RELOAD_BREAK, trxId, user.getName());
            }
        }
        catch(Throwable x)
        {
            // The client sees only this fixed text, and the exception details go to the log.
            String error = "Unable to execute the breakpoint service.";
            LOG.error(error, x);
            data.getMessageStore().addFatalMessage(error);

            // QueryBegin followed directly by QueryComplete gives an empty result that carries
            // only the fatal message.
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
