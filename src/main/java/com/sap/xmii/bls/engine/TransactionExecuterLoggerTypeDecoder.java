/*
 * Turns the LogType request value and the persistence setting into three results: a runner type, a
 * log writer, and a flag for whether logs are posted back to the user. With no LogType,
 * persistence decides the logger: ERROR level for on-error, a FakeLogger for never-persist,
 * disabled otherwise. With a LogType, the runner type supplies a default level, which a plain
 * log-level name can override. A RunnerLogger is built at the end unless a FakeLogger was already
 * chosen.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.bls.engine.loggers.FakeLogger;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.sdk.PersistenceType;

import javax.servlet.http.HttpServletRequest;

public class TransactionExecuterLoggerTypeDecoder {

    private final RunnerType runnerType;
    private ILogWriter logger = null;
    private boolean postToUser = false;

    public TransactionExecuterLoggerTypeDecoder(String transactionName, String logTypeName, final PersistenceType persistence) {
        LogLevel level = LogLevel.DISABLE;
        boolean trace = false;
        this.postToUser = false;
        // No LogType means a DEFAULT runner, posting stays false, and only the persistence type
        // shapes the logger.
        if (StringUtil.isNullOrEmpty(logTypeName)){
            runnerType=RunnerType.DEFAULT;
            // in case there is no LogType, go with the persist type
            switch (persistence) {
                case ON_ERROR_PERSIST:
                    level = LogLevel.ERROR;
                    break;
                case NEVER_PERSIST:
                    // Setting logger here makes the RunnerLogger fallback below skip; trace is
                    // still false at this point.
                    this.logger = new FakeLogger(transactionName, trace);
                    break;
                case ALWAYS_PERSIST:
                default:
                    break;
            }
        } else {
            runnerType = RunnerType.getRunnerType(logTypeName);
            level = runnerType.getDefaultLogLevel();
            // A LogType that resolves to DEFAULT is tried again as a level name, so a recognized
            // level replaces the default and an unrecognized one keeps it.
            if (runnerType == RunnerType.DEFAULT) {
                LogLevel specifiedLevel = LogLevel.getLevel(logTypeName);
                if (specifiedLevel != null) {
                    // override the default level with the supplied log level parameter
                    level = specifiedLevel;
                }
            } else {
                // Any non-default runner type turns on tracing for the RunnerLogger.
                trace = true;
            }
            // Posting is on only when a LogType was given and the resulting level is not DISABLE.
            this.postToUser = (level != LogLevel.DISABLE);
        }
        // Still null here unless NEVER_PERSIST chose a FakeLogger.
        if (this.logger == null){
            this.logger = new RunnerLogger(transactionName, level, trace);
        }
    }

    public TransactionExecuterLoggerTypeDecoder(HttpServletRequest request, String transactionName, final PersistenceType persistence){
        // A null or empty LogType parameter takes the persistence-based path in the main
        // constructor.
        this(transactionName, WebUtil.getParameter(request, ExecutionParameter.LogType.getName()), persistence);
    }

    public RunnerType getRunnerType() {
        return this.runnerType;
    }

    public ILogWriter getLogger(){
        return this.logger;
    }

    public boolean isToBePosted(){
        return this.postToUser;
    }
}
