package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSource;
import com.sap.xmii.Illuminator.connectors.IDBC.IDBC;
import com.sap.xmii.Illuminator.connectors.KPI.KPIConnector;
import com.sap.xmii.Illuminator.connectors.MDO.MDOConnector;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SQLTransactionBeginDialog;
import com.sap.xmii.bls.executables.actions.sap.dialogs.SQLTransactionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DefinesAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.mdo.dao.MDODataSource;
import com.sap.xmii.storage.connections.SQLTransactionManager;
import com.sap.xmii.system.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class IllumSQLTransactionActions {


    /**
     * Begins a transaction on an SQL resource. This action uses the same resource definitions as the Illuminator SQL resource.
     * <ul>
     * <li>Creates a SQL connection on which to do a transaction to update SQL entries</li>
     * </ul>
     * @param action Action Instance. Automatically supplied by the runtime
     * @param server Name of the Illuminator server to use
     * @param timeOut Timeout of the SQL connection transaction; if greater than 0 the connection is registered with the transaction manager
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionBegin",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage","SQLTransaction"},types={VariantDataTypes.STRING,VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionBeginDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
    @DefinesAccompanimentData(guids={"689f3b71-d864-11e0-ac14-ead40a34a4aa"})
	public static boolean transactionBegin(IActionInstance action,
			@Input(name="Server")String server,
            @Input(name="ConnectionTimeout")int timeOut
    )
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;
        SQLConnectionInfo info = null;
        String serverName = null;

        if(server.contains("(")){
            // A display name such as "DB (SQL)" is cut at one character before the parenthesis:
            // indexOf('(') is 3, so substring(0,2) yields "DB". This drops the single space
            // expected before '('. A name with '(' at index 0 makes the end index -1, which throws
            // and ends up in the catch below.
            serverName = server.substring(0,server.indexOf('(') -1);
        }else{
            serverName = server;
        }

        try {
            // Only enabled servers are found; a disabled or unknown name gives null and takes the
            // "Cannot find dataserver" branch.
            Server databaseServer = ServerManager.getInstance().getEnabled(serverName);
            if(databaseServer != null) {
                if (databaseServer.getConnector() instanceof DataSource){
                    javax.sql.DataSource ds = ServiceLocator.getInstance().getDataSource(databaseServer.getProperty("Datasource"));
                    conn = ds.getConnection();
                    // Auto-commit is switched off on every connector branch, so nothing is
                    // persisted until SQLTransactionCommit runs.
                    conn.setAutoCommit(false);
                }else if (databaseServer.getConnector() instanceof IDBC){
                    // An IDBC server without a connection holder is started first; otherwise
                    // getConnectionHolder() would return null and the next line would throw.
                    if (databaseServer.getConnectionHolder() == null){
                        databaseServer.start();
                    }
                    conn = databaseServer.getConnectionHolder().getConnection();
                    conn.setAutoCommit(false);
                }else if (databaseServer.getConnector() instanceof MDOConnector || databaseServer.getConnector() instanceof KPIConnector) {
                    conn = MDODataSource.getConnection();
                    conn.setAutoCommit(false);
                }else{
                    // Any other connector type returns false without opening a connection or
                    // storing accompaniment data.
                    action.setActionResult("LastErrorMessage", "Data Server is not of IDBC or DataSource Type");
                    action.log(LogLevel.ERROR,"Data Server is not of IDBC or DataSource Type");
                    return succeeded;
                }

                if (timeOut > 0){
                    // Only connections with a positive timeout are registered with the transaction
                    // manager, stamped with the current time. Note that the untrimmed server
                    // string is stored here, while the accompaniment data below gets the trimmed
                    // serverName.
                    info = new SQLConnectionInfo(server,conn,System.currentTimeMillis(),timeOut);
                    SQLTransactionManager.getInstance().addConnection(info);
                }else{
                    // With a zero or negative timeout, the start time and timeout are both
                    // recorded as 0 and the connection is not registered, so no timeout applies to
                    // it.
                    info = new SQLConnectionInfo(server,conn,0,0);
                }

                SQLTransactionAccompanimentData data = new SQLTransactionAccompanimentData(action.getName(), serverName, info);
                // The data is keyed by this action's name, which is also returned as
                // SQLTransaction. Commit, RollBack, End and the batch actions look the transaction
                // up again by that name.
                action.setAccompanimentData(data, true);
                action.setActionResult("LastErrorMessage", "");
                action.setActionResult("SQLTransaction", action.getName());
                succeeded = true;

            }else{
                action.setActionResult("LastErrorMessage", "Cannot find dataserver with name " + serverName);
                action.log(LogLevel.ERROR,"Cannot find dataserver with name " + serverName);
            }
        }catch (Exception e){
            action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
            action.log(LogLevel.ERROR,"Unable to begin transaction",e);
        }

        return succeeded;
    }


    /**
     * Commits the work performed with a transaction on an SQL resource, if its connection is still open.
     * @param action Action Instance. Automatically supplied by the runtime
     * @param transaction Name of a transaction returned by SQLTransactionBegin
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionCommit",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage"},types={VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean transactionCommit(IActionInstance action,
			@Input(name="SQLTransaction")String transaction)
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;

        SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData)action.getAccompanimentData(transaction);
        if (data != null){
            try {
                SQLConnectionInfo info = data.getInfo();
                if (info != null){
                    conn = info.getConnection();
                    // A closed connection is skipped silently and the action still reports
                    // success, so a success here does not prove a commit happened. The same
                    // applies when info is null.
                    if (!(conn.isClosed())){
                        conn.commit();
                    }
                }
                action.setActionResult("LastErrorMessage","");
                succeeded = true;
            }catch (Exception e){
                action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
                action.log(LogLevel.ERROR,"Unable to commit",e);
            }

        }else{
            action.setActionResult("LastErrorMessage", "No transaction with name " + transaction + " could be found");
        }

        return succeeded;
    }


    /**
     * Rolls back the work performed with a transaction on an SQL resource, if its connection is still open.
     * @param action Action Instance. Automatically supplied by the runtime
     * @param transaction Name of a transaction returned by SQLTransactionBegin
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionRollBack",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage"},types={VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean transactionRollBack(IActionInstance action,
			@Input(name="SQLTransaction")String transaction)
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;

        SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData)action.getAccompanimentData(transaction);
        if (data != null){
            try {
                SQLConnectionInfo info = data.getInfo();
                if (info != null){
                    conn = info.getConnection();
                    // As with commit, a closed connection or missing info is skipped and still
                    // reported as success.
                    if (!(conn.isClosed())) {
                        conn.rollback();
                    }
                }
                action.setActionResult("LastErrorMessage","");
                succeeded = true;
            }catch (Exception e){
                action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
                action.log(LogLevel.ERROR,"Unable to rollback",e);
            }

        }else{
            action.setActionResult("LastErrorMessage", "No session with name " + transaction + " could be found");
        }

        return succeeded;
    }


    /**
     * Ends a transaction on an SQL resource and cleans up its accompaniment data.
     * @param action Action Instance. Automatically supplied by the runtime
     * @param transaction Name of a transaction returned by SQLTransactionBegin
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionEnd",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage"},types={VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean transactionEnd(IActionInstance action,
			@Input(name="SQLTransaction")String transaction)
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;
        String server = null;

        SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData)action.getAccompanimentData(transaction);
        if (data != null){
            try {
                SQLConnectionInfo info = data.getInfo();
                // When info is null, cleanup is not called, yet the action still succeeds.
                if (info != null){
                    conn = info.getConnection();
                    server = data.getServer();
                    // Releasing the connection and any remaining state is left to cleanup().
                    // Without this call the transaction's resources stay attached to the
                    // accompaniment data.
                    data.cleanup();
                }
                action.setActionResult("LastErrorMessage","");
                succeeded = true;
            }catch (Exception e){
                action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
                action.log(LogLevel.ERROR,"Unable to rollback",e);
            }

        }else{
            action.setActionResult("LastErrorMessage", "No session with name " + transaction + " could be found");
        }

        return succeeded;
    }


    /**
     * Executes the batch collected on the transaction's prepared statement, then closes the statement.
     * @param action Action Instance. Automatically supplied by the runtime
     * @param transaction Name of a transaction returned by SQLTransactionBegin
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionExecuteBatch",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage"},types={VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean executeBatch(IActionInstance action,
			@Input(name="SQLTransaction")String transaction)
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;

        SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData)action.getAccompanimentData(transaction);
        if (data != null){
            try {
                SQLConnectionInfo info = data.getInfo();
                // Unlike commit and rollback, a missing info, connection or statement is treated
                // as an error and reported through LastErrorMessage.
                if (info == null){
                    throw new Exception("No connection transaction details found");
                }
                conn = info.getConnection();
                PreparedStatement stmt = info.getStatement();
                if (conn == null){
                    throw new Exception("No Connection Defined");
                }
                if (stmt == null){
                    throw new Exception("No Statement Defined");
                }

                // Success is set before the statement is closed. If close() throws, the catch
                // overwrites the error message, and the method still returns false because the
                // outcome is the value of succeeded at return.
                stmt.executeBatch();
                action.setActionResult("LastErrorMessage","");
                succeeded = true;

                // The statement is only closed after executeBatch returns normally. If
                // executeBatch throws, the statement stays open and stored on info.
                if(stmt != null){
                    stmt.close();
                    stmt = null;
                    // Clearing the stored statement means the next batch step has to create a new
                    // prepared statement; a second ExecuteBatch without one fails with "No
                    // Statement Defined".
                    info.setStatement(null);
                }
            }catch (Exception e){
                action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
                action.log(LogLevel.ERROR,"Unable to rollback",e);
            }

        }else{
            action.setActionResult("LastErrorMessage", "No session with name " + transaction + " could be found");
        }

        return succeeded;
    }


    /**
     * Clears the batch collected on the transaction's prepared statement, then closes the statement.
     * @param action Action Instance. Automatically supplied by the runtime
     * @param transaction Name of a transaction returned by SQLTransactionBegin
     * @return True on success, false on failure
     * @throws InvalidVariableException
     * @throws DataConversionException
     */
    @Action(name="SQLTransactionClearBatch",icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSQLQuery.png")
	@Outputs(names={"LastErrorMessage"},types={VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass=SQLTransactionDialog.class,localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean clearBatch(IActionInstance action,
			@Input(name="SQLTransaction")String transaction)
			throws InvalidVariableException, DataConversionException {
        boolean succeeded = false;
        Connection conn = null;

        SQLTransactionAccompanimentData data = (SQLTransactionAccompanimentData)action.getAccompanimentData(transaction);
        if (data != null){
            try {
                SQLConnectionInfo info = data.getInfo();
                if (info == null){
                    throw new Exception("No connection transaction details found");
                }
                conn = info.getConnection();
                PreparedStatement stmt = info.getStatement();
                if (conn == null){
                    throw new Exception("No Connection Defined");
                }
                if (stmt == null){
                    throw new Exception("No Statement Defined");
                }

                // The batch is discarded and the statement is closed here, but uncommitted work
                // already executed on the connection is untouched and still needs a commit or
                // rollback.
                stmt.clearBatch();
                if(stmt != null){
                    stmt.close();
                    stmt = null;
                    // The statement reference is removed so later batch actions do not reuse a
                    // closed statement.
                    info.setStatement(null);
                }
                action.setActionResult("LastErrorMessage","");
                succeeded = true;

            }catch (Exception e){
                action.setActionResult("LastErrorMessage", e.getLocalizedMessage());
                action.log(LogLevel.ERROR,"Unable to rollback",e);
            }

        }else{
            action.setActionResult("LastErrorMessage", "No session with name " + transaction + " could be found");
        }

        return succeeded;
    }


}
