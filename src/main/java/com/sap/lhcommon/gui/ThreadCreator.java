package com.sap.lhcommon.gui;

import javax.swing.SwingUtilities;

/**
 * Runs slow work off the event dispatch thread: {@link #construct()} runs on a new thread, then
 * {@link #finished()} runs on the event dispatch thread, where it can show the result ({@link #get()}).
 * {@link #startAndWait()} does both on the calling thread instead, for callers that need the result before
 * they go on.
 */
public abstract class ThreadCreator
{
    private Object value;
    private Thread thread;

    /**
     * Does the work and returns its result.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after {@link #construct()} returned; does nothing by default.
     */
    public void finished()
    {
    }

    /**
     * Runs {@link #construct()} on a new thread and then {@link #finished()} on the event dispatch thread.
     */
    public void start()
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    setValue(construct());
                }
                finally
                {
                    clearThread();
                }
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        finished();
                    }
                });
            }
        }, getClass().getName());
        synchronized (this)
        {
            thread = t;
        }
        t.start();
    }

    /**
     * Runs {@link #construct()} and then {@link #finished()} on the calling thread, and returns when both
     * are done.
     */
    public void startAndWait()
    {
        setValue(construct());
        finished();
    }

    /**
     * Interrupts the worker thread, if it is still running.
     */
    public synchronized void interrupt()
    {
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    /**
     * Waits for the worker thread to end and returns the result of {@link #construct()}; null when the
     * waiting thread is interrupted.
     */
    public Object get()
    {
        while (true)
        {
            Thread t;
            synchronized (this)
            {
                t = thread;
            }
            if (t == null)
            {
                return getValue();
            }
            try
            {
                t.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    private synchronized Object getValue()
    {
        return value;
    }

    private synchronized void setValue(Object value)
    {
        this.value = value;
    }

    private synchronized void clearThread()
    {
        thread = null;
    }
}
