package com.sap.lhcommon.scheduler;

import java.util.HashMap;

/**
 * The task that a {@link Job} runs. The scheduler creates one instance of the named subclass through its
 * public no-argument constructor when the job is added, calls {@link #init(HashMap)} once with the job's
 * parameters, and then calls {@link #preExecute()}, {@link #execute()} and {@link #postExecute()} in that
 * order on every run. An exception from one step ends that run only; the job runs again at its next time.
 */
public abstract class Work
{
    /**
     * Called once, before the first run, with the parameters of the job (which may be null).
     */
    public abstract void init(HashMap parameters) throws Exception;

    public abstract void preExecute() throws Exception;

    public abstract void execute() throws Exception;

    public abstract void postExecute() throws Exception;
}
