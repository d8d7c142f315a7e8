package com.sap.xmii.protocol;

/**
 * The <code>DataModel</code> class contains the required information to be
 * serialized/deserialized between the protocol streams and the application
 * code
 */
public class DataModel
{

    /**
     * Default constructor for the <code>DataModel</code> class.
     */
    public DataModel()
    {
    }

    /**
     * Constructor for setting the <code>Header</code>
     * 
     * @param header
     *            The <code>Header</code> to be set in the object
     */
    public DataModel(Header header)
    {
        this.header = header;
    }

    /** <i>(Required)</i> The <code>Header</code> of this object instance. */
    private Header header;

    /**
     * Gets the <i>(Required)</i> <code>Header</code> of this object instance.
     * 
     * @return the <code>Header</code> of this object instance
     */
    public Header getHeader()
    {
        return header;
    }

    /**
     * Sets the <i>(Required)</i> <code>Header</code> of this object instance.
     * 
     * @param value
     *            the <code>Header</code>
     */
    public void setHeader(Header value)
    {
        header = value;
    }

    private FinalStatus status;

    private boolean finished = false;

    /**
     * Blocks until the final status has been set.
     * 
     * @return final status
     */
    public synchronized FinalStatus getStatus()
    {
        // Waits until setStatus has run once. An interrupt is swallowed and the wait resumes, so
        // this returns only after setStatus is called.
        while (!finished)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
        return status;
    }

    /**
     * 
     * @param value
     *            <code>FinalStatus</code>
     */
    public synchronized void setStatus(FinalStatus value)
    {
        // The status is stored before the flag is set, both under the same lock, so a woken reader
        // never sees finished without the status. A null value still releases waiters.
        status = value;
        finished = true;
        notifyAll();
    }

}
