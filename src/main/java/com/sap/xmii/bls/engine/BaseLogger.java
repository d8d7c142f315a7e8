/*
 * Filters log calls by level and passes the ones that get through to a subclass's doWriteEntry
 * methods. Each instance gets a generated identifier at construction, along with its transaction
 * name, level and trace flag. Only the overload with a boolean flag lets trace mode, a forced call
 * or an always-active level bypass the level check. The other overloads rely on isLevelActive
 * alone, and a LogEntry is unpacked and written without a throwable.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.xmii.bls.exceptions.InvalidParameterException;

public abstract class BaseLogger implements ILogWriter {

    public BaseLogger(String name, LogLevel lvl, boolean trace) {
        this.name = name;
        this.guid = UniqueIdentifier.makeUniqueIdentifier();
        this.level = lvl;
        this.isTrace = trace;
    }

    /**
     * Entries carrying a throwable are filtered by level only, so neither trace mode nor an
     * always-active level forces them through.
     */
    public final void log(LogLevel level, String message, Throwable e) {
        if (isLevelActive(level))
            doWriteEntry(level, message, e);
    }

    public final void log(LogLevel level, String message) {
        log(level, message, false);
    }

    @Override
    public final void log(LogLevel level, String source, boolean force) {
        if (isTrace || force || level.isAlwaysActive() || isLevelActive(level))
            doWriteEntry(level, source);
    }

    /**
     * A null entry is ignored rather than written.
     */
    public final void log(LogEntry entry) {
        if (entry != null && isLevelActive(entry.getLevel()))
            doWriteEntry(entry.getLevel(), entry.getMessage());
    }

    protected abstract void doWriteEntry(LogLevel level, String source, Throwable e);
    protected abstract void doWriteEntry(LogLevel level, String source);

    public final boolean isLevelActive(LogLevel level) {
        return level.isActive(this);
    }

    public final LogLevel getLevel() {
        // The DISABLE default is always overwritten by the stored level, so this can return null
        // if the constructor or setLevel received null.
        LogLevel ret = LogLevel.DISABLE;
        lock();
        ret = level;
        unlock();
        return ret;
    }

    public final void setLevel(LogLevel level) throws InvalidParameterException {
        lock();
        {
            this.level = level;
        }
        unlock();
    }

    private LogLevel level;
    private String name;
    private String guid;
    private boolean isTrace;

    private void lock() {
    }

    private void unlock() {
    }

    public String getGUID() {
        return guid;
    }

    public String getTransactionName() {
        return name;
    }

    public boolean isTrace() {
        return isTrace;
    }
}
