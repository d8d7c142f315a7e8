/*
 * Reports the debug state of one running transaction. It first requires the caller to hold the
 * TransactionManager terminate or debug permission. It then reads the transaction id, the export
 * flag and the last sequence number from the request, and fetches the matching details from
 * DebugSessionManager. Those details are written to the request's data consumer as a fixed
 * sequence of datasets. If the details are invalid, it leaves a message instead; any
 * TransactionDebugException becomes a fatal message over an empty query, and QueryComplete runs on
 * every path.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.common.LogEntry;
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
import com.sap.xmii.bls.engine.debugging.ActionImage;
import com.sap.xmii.bls.engine.debugging.BreakpointImage;
import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.bls.engine.debugging.DebugStatusDetails;
import com.sap.xmii.bls.engine.debugging.DebugStatusInfo;
import com.sap.xmii.bls.engine.debugging.MemoryImage;
import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;
import com.sap.xmii.bls.exceptions.TransactionDebugException;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

/**
 * Service returns the transaction debugging status.
 *
 */
public class DebugStatus implements IRequestProcessor {

	/**
	 * Input parameter
	 */
	public static final String TRANSACTION_ID = "TransactionId";
	
	/**
	 * Input parameter
	 */
	public static final String EXPORT_FLAG = "Export";
	
	/**
	 * Input parameter
	 */
	public static final String LAST_SEQNUM = "LastSeqNum";
	
	/**
	 * Prefix of the non-fatal message, followed by the transaction id, that is sent when the
	 * details are invalid but the session still exists.
	 */
	public static final String END_MESSAGE = "Transaction finished: ";

	@Override
	public void processRequest(QueryData data) {

		IDataConsumer builder = data.getBuilder();

		try {
			
			// perform authorization
			User user = SessionHandler.getUser(data.getRequest());
			// Either permission is enough; the request is refused only when the user holds
			// neither.
			if (!user.hasPermission(new UMEPermissionActionManager("TransactionManager", "terminate"))
					&& !user.hasPermission(new UMEPermissionActionManager("TransactionManager", "debug"))) {
				throw new TransactionDebugException("Insufficient permission for operation");
			}
			
			// read input params
			InputParams inputs = data.getParameters();
			
			// retrieve transaction id
			String id = inputs.getParameter( TRANSACTION_ID );
			// The -1 is never used: the id is either parsed into this variable or an exception is
			// thrown.
			long trxId = -1;
			if(StringUtil.isNullOrEmpty(id)) {
				throw new TransactionDebugException("Transaction id invalid or not specified.");
			}
			else {		
				try {
					// A non-numeric id is wrapped in TransactionDebugException so that it reaches
					// the fatal-message handler below.
					trxId = ConversionUtil.stringToLong(id);
				} catch (DataConversionException x) {
					throw new TransactionDebugException("Convertion Error", x);
				}				
			}
			
			String exportImage = inputs.getParameter( EXPORT_FLAG );
			// Export defaults to false, and an unparsable value is treated the same as an absent
			// one.
			boolean export = false;
			if(!StringUtil.isNullOrEmpty(exportImage)) {
				try {
					export = ConversionUtil.stringToBoolean(exportImage);
				} catch (DataConversionException x) {
					// do nothing
				}									
			}
			
			String seqnumImage = inputs.getParameter( LAST_SEQNUM );
			// The sequence number defaults to 0, and an unparsable value also leaves it at 0.
			long seqnum = 0;
			if(!StringUtil.isNullOrEmpty(seqnumImage)) {
				try {
					seqnum = ConversionUtil.stringToLong(seqnumImage);
				} catch (DataConversionException x) {
					// do nothing
				}									
			}	
			
			// A -1 from getLastSeqNum is replaced by Long.MAX_VALUE before being passed as the
			// third argument. That adjusted value is also the one printed in the LastSeqNum
			// dataset below.
			long nextSeqNum = DebugSessionManager.getLastSeqNum(trxId, seqnum);
			if(nextSeqNum == -1) {
				nextSeqNum = Long.MAX_VALUE;
			}
			
			DebugStatusDetails details = DebugSessionManager.statusDebugSession(trxId, seqnum, nextSeqNum, export);
			
			// Dataset order is fixed: without export it is LastSeqNum, status history, actions,
			// variables and logs (five datasets); with export it is the last four of those, then
			// breakpoints and commands (six datasets).
			if(details.isValid()) {
				builder.QueryBegin();
				
				// The sequence dataset is left out in export mode, so the status history becomes
				// the first dataset.
				if(!export) {
					builder.DatasetStart();
					MetaData[] metaData = MetaDataGenerator.generate(new String[] { LAST_SEQNUM }, new int[] { Types.BIGINT });
					builder.ProcessMetaData(metaData);
					builder.DataBegin();
					builder.PrintLong(nextSeqNum);
					builder.DataEnd();
					builder.DatasetEnd();
				}
			
				builder.DatasetStart();
				// Seven columns are declared, and the loop below must print exactly seven values
				// in this order.
				MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Status", "Status Message", "Time", "Stamp", "Source Action", "Source Action Type", "Exception Type" }, new int[] { Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
				builder.ProcessMetaData(metaData);	
				
				for(DebugStatusInfo status : details.getStatusHistory()) {
					builder.DataBegin();
					builder.PrintInteger(status.getStatus().getNumericalValue());
					builder.PrintString(status.getStatusMessage());
					// Time is printed as a timestamp from the millisecond value, while Stamp
					// prints the raw long from getTimestamp.
					builder.PrintTimestamp(status.getTime().getTimeInMillis());
					builder.PrintLong(status.getTimestamp());
					builder.PrintString(status.getExceptionAction());
					builder.PrintString(status.getExceptionActionType());
					// toString is called on the exception type, so the column holds its string
					// form.
					builder.PrintString(status.getExceptionType().toString());
					builder.DataEnd();
				}
				
				builder.DatasetEnd();
				
				builder.DatasetStart();
				// Three columns: name, the state of the status, and the timestamp printed as a
				// long.
				metaData = MetaDataGenerator.generate(new String[] { "Action", "Status", "Time" }, new int[] { Types.VARCHAR, Types.INTEGER, Types.INTEGER });
				builder.ProcessMetaData(metaData);					
				
				for(ActionImage image : details.getActionHistory()) {
					builder.DataBegin();
					builder.PrintString(image.getName());
					builder.PrintInteger(image.getStatus().getState());
					builder.PrintLong(image.getTimestamp());
					builder.DataEnd();
				}
				
				builder.DatasetEnd();
				
				builder.DatasetStart();
				// One row per memory image: name, value, stamp and type, in declared order.
				metaData = MetaDataGenerator.generate(new String[] { "Variable", "Value", "Time", "Type" }, new int[] { Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR });
				builder.ProcessMetaData(metaData);				
				
				for(MemoryImage image : details.getVariableHistory()) {
					builder.DataBegin();
					builder.PrintString(image.getName());
					builder.PrintString(image.getValue());
					builder.PrintLong(image.getStamp());
					builder.PrintString(image.getType());
					builder.DataEnd();
				}
				
				builder.DatasetEnd();
				
				//BLS logs
				builder.DatasetStart();
				// Log level is written as its int value, through PrintLong, next to the entry's
				// timestamp and message.
				metaData = MetaDataGenerator.generate(new String[] { "Timestamp", "Level", "Message" }, new int[] { Types.INTEGER, Types.INTEGER, Types.VARCHAR });
				builder.ProcessMetaData(metaData);					
				
				for(LogEntry image : details.getLogs()) {
					builder.DataBegin();
					builder.PrintLong(image.getTimestamp());
					builder.PrintLong(image.getLevel().getIntValue());
					builder.PrintString(image.getMessage());
					builder.DataEnd();
				}
				
				builder.DatasetEnd();
				
				// Breakpoints and commands are sent only when export is requested.
				if(export) {
					builder.DatasetStart();
					metaData = MetaDataGenerator.generate(new String[] { "Action", "Breakpoint Type", "Expression", "Start Time", "End Time", "Abandoned"}, 
							new int[] { Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.INTEGER });
					builder.ProcessMetaData(metaData);					
					
					//XII breakpoints
					java.util.List<BreakpointImage> breakpoints = details.getBreakpoints();
					
					// A null breakpoint list still yields a dataset with metadata and no rows, so
					// the number of datasets does not change.
					if(breakpoints != null) {
						for(BreakpointImage image : breakpoints) {
							builder.DataBegin();
							builder.PrintString(image.getAction());
							builder.PrintInteger(image.getType().getNumericalValue());
							builder.PrintString(image.getExpression());
							builder.PrintLong(image.getStartTime());
							builder.PrintLong(image.getEndTime());
							// The abandoned flag is encoded as 1 or 0 in the INTEGER column.
							if(image.getAbandoned()) {
								builder.PrintInteger(1);
							}
							else {
								builder.PrintInteger(0);
							}
							
							builder.DataEnd();						
						}
					}
					builder.DatasetEnd();
				}
				
				if(export) {
					builder.DatasetStart();
					// Eight columns, matched one to one by the eight print calls in the loop.
					metaData = MetaDataGenerator.generate(new String[] { "Id", "Command Type", "Status", "Request Time", "Execution Time", "Main Data", "Attribute 1", "Attribute 2"}, 
							new int[] { Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
					builder.ProcessMetaData(metaData);					
					
					//Commands
					java.util.List<IDebugCommand> commands = details.getCommands();
					
					for(IDebugCommand image : commands) {
						builder.DataBegin();
						builder.PrintLong(image.getId());
						builder.PrintInteger(image.getType().getNumericalValue());
						builder.PrintInteger(image.getStatus().getNumericalValue());
						builder.PrintLong(image.getRequestTimestamp());
						builder.PrintLong(image.getExecutionTimestamp());
						builder.PrintString(image.getMainPayload());
						builder.PrintString(image.getAttribute1());
						builder.PrintString(image.getAttribute2());
						builder.DataEnd();						
					}
					
					builder.DatasetEnd();					
				}
			}
			else {
				// perhaps the transaction finished, let the user know
				if(DebugSessionManager.checkExistance(details.getId())) {
					// The session still exists, so the invalid details are reported as a plain
					// message with the id, not as a fatal one.
					data.getMessageStore().addMessage(END_MESSAGE + details.getId());
				}
				else {
					// the transaction ID might be wrong
					data.getMessageStore().addFatalMessage("Invalid status, transaction may not exist: " + details.getId());
				}
				// The query is opened with no datasets, so the response carries only the message;
				// the finally block closes it.
				builder.QueryBegin();
			}
		} catch (TransactionDebugException x) {
			// Only TransactionDebugException is caught here; the text includes the exception's
			// string form.
			data.getMessageStore().addFatalMessage("Unable to execute the debug service, " + x);	
			builder.QueryBegin();
		}
		finally {
			// QueryComplete runs in finally, so it also runs when an exception not caught above
			// propagates.
			builder.QueryComplete();
		}
	}

}
