package com.sap.lhcommon.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after a prefix and a running number ("mii-trx-1", "mii-trx-2" ...),
 * so that pool threads can be told apart in thread dumps and logs.
 */
public class NamedThreadFactory implements ThreadFactory
{
    private final String prefix;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String prefix)
    {
        this.prefix = prefix;
    }

    public Thread newThread(Runnable r)
    {
        Thread thread = new Thread(r, this.prefix + "-" + this.count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
