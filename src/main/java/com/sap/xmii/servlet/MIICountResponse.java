/*
 * Holds a count and an optional error as a mutable CountResponse result, and getCount widens the
 * stored int to long.
 */
package com.sap.xmii.servlet;

import org.odata4j.producer.CountResponse;

public class MIICountResponse implements CountResponse
{
    private int count = 0;
    private Exception error = null;

    @Override
    public long getCount()
    {
        return count;
    }

    public Exception getError()
    {
        return error;
    }

    public void setError(Exception error)
    {
        this.error = error;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
