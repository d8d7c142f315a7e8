package com.sap.xmii.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>ResultModel</code> class contains the required information to be
 * serialized/deserialized between the protocol streams and the application
 * code.
 * 
 * <p>
 * Its model can contain the following attributes:
 * <ul>
 * <li>Properties Object to be returned to the user</li>
 * <li>A List of Table objects to be returned to the user</li>
 * <li>A List of User Generated Messages</li>
 * </ul>
 * </p>
 * 
 */
public class ResultModel extends DataModel
{
    public ResultModel()
    {
    }

    /**
     * 
     * @param header
     */
    public ResultModel(Header header)
    {
        super(header);
    }

    /** Contains the list of properties associated with this model. */
    private PropertyCollection properties = new PropertyCollection();

    /** Contains the list of User Messages associated with this model. */
    private List<UserMessage> userMessages = new ArrayList<UserMessage>();

    /** Encapsulates the Tabular data results */
    private List<Table> tables = new ArrayList<Table>();

    /** Index of the next possible table be added. */
    private int nextTableIndex = 0;

    /** Index of the current table being accessed. */
    private int currentTable = -1;

    /** Flag to indicate that all possible tables have been streamed in. */
    private boolean finishedTables = false;

    /**
     * Flag to indicate that all possible properties have been streamed in.
     */
    private boolean finishedProperties = false;
    /**
     * Flag to indicate that all possible user messages have been streamed in.
     */
    private boolean finishedUserMessages = false;

    /**
     * @return boolean if the properties, user messages and tables are loaded
     */
    public synchronized boolean getFinished()
    {
        return finishedProperties && finishedTables && finishedUserMessages;
    }

    /**
     * Moves to the next table in the list of results. If no result is found
     * then <code>false</code> is returned.
     * 
     * @return <code>true</code> if next table found, otherwise
     *         <code>false</code>.
     */
    public synchronized boolean nextTable()
    {
        boolean result = false;
        // Waits until the next table exists or all tables are flagged finished, so the end of the
        // list is reported only when it is real.
        blockUntilTablesLoaded(currentTable + 1);
        if (currentTable < tables.size() - 1)
        {
            currentTable++;
            result = true;
        }

        return result;
    }

    /**
     * Moves to the previous table in the list of results. If no result is found
     * then <code>false</code> is returned.
     * 
     * @return <code>true</code> if previous table found, otherwise
     *         <code>false</code>.
     */
    public synchronized boolean prevTable()
    {
        boolean result = false;
        // Never moves below table 0 to the before-first position. Use resetTablePointer for that.
        if (currentTable > 0)
        {
            currentTable--;
            result = true;
        }
        return result;
    }

    /**
     * Moves to the first table in the list of results. If no result is found
     * then <code>false</code> is returned.
     * 
     * @return <code>true</code> if first table found, otherwise
     *         <code>false</code>.
     */
    public synchronized boolean firstTable()
    {
        boolean result = false;

        blockUntilTablesLoaded(0);
        if (tables.size() > 0)
        {
            currentTable = 0;
            result = true;
        }

        return result;
    }

    /**
     * Moves the table pointer before the first table, so that the next call to
     * <code>nextTable</code> selects the first table.
     * 
     * @return always <code>true</code>.
     */
    public synchronized boolean resetTablePointer()
    {
        blockUntilTablesLoaded(0);
        currentTable = -1;
        return true;
    }

    /**
     * Reset the row pointers on all the tables to the beginning and resets the
     * table pointer.
     * 
     * @return the result of <code>resetTablePointer</code>.
     */
    public synchronized boolean resetPointers()
    {
        // getTables blocks until all tables are finished, so this call waits for the full stream.
        Table[] tabs = getTables();
        if (tabs != null)
        {
            for (int i = 0, n = tabs.length; i < n; i++)
            {
                // loop through and reset the row pointer
                tabs[i].resetRowPointer();
            }
        }
        return resetTablePointer();
    }

    /**
     * Moves to the last table in the list of results. If no result is found
     * then <code>false</code> is returned.
     * 
     * @return <code>true</code> if the last table found, otherwise
     *         <code>false</code>.
     */
    public synchronized boolean lastTable()
    {
        boolean result = false;

        // An index of -1 means wait for every table, because the last table is only known once the
        // stream ends.
        blockUntilTablesLoaded(-1);
        // Returns false when the pointer is already on the last table or there are no tables.
        if (currentTable < (tables.size() - 1))
        {
            currentTable = tables.size() - 1;
            result = true;
        }

        return result;
    }

    /**
     * Gets the current table results based on the current table pointer.
     * 
     * @return The <code>Table</code> that is being pointed to by the data
     *         result's current table position.
     */
    public synchronized Table getTable()
    {
        // Does not block. It returns null before the first call to nextTable or firstTable, or
        // when no table is loaded.
        if ((currentTable >= 0) && (tables.size() > currentTable))
        {
            return tables.get(currentTable);
        }
        return null;
    }

    /**
     * Gets the <code>Table</code> specified by index, tables are 0-based.
     * 
     * @param index
     *            The <code>int</code> used to identify which table to return
     * @return The specified <code>Table</code> or NULL if no such table exists.
     */
    public Table getTable(int index)
    {
        // Not synchronized, but blockUntilTablesLoaded takes the lock. The size check and get run
        // without the lock, while addTable may be appending.
        blockUntilTablesLoaded(index);
        Table table = null;
        if ((index >= 0) && (tables.size() > index))
        {
            table = tables.get(index);
        }

        return table;
    }

    /**
     * Returns the array of <code>Table</code> objects within the
     * <code>ResultModel</code>.
     * 
     * @return The array of <code>Table</code> objects, can be empty.
     */
    public Table[] getTables()
    {
        // A copy of the list is returned, so later edits to the array do not touch the model.
        blockUntilTablesLoaded(-1);

        return tables.toArray(new Table[0]);
    }

    /**
     * @return Gets the current number of results in the result model.
     */
    public synchronized int getTableCount()
    {
        blockUntilTablesLoaded(-1);

        return tables.size();
    }

    /**
     * Gets the <b>NON</b>-<code>null</code> unique Proeprties associated with
     * this system call.
     * 
     * @return The <code>Property</code> objects associated with this system
     *         call, can be empty.
     */
    public synchronized PropertyCollection getProperties()
    {
        // Interrupts are swallowed and the wait goes on, so this returns only after setProperties,
        // finishedProperties or finished is called.
        while (!finishedProperties)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
        return properties;
    }

    /**
     * 
     * @param value
     *            <code>PropertyCollection</code> to set in properties
     * @throws ProtocolException
     *             protocol exception
     */
    public synchronized void setProperties(PropertyCollection value)
                                                                    throws ProtocolException
    {
        // A null collection is rejected so that getProperties never returns null. setUserMessages
        // has no such check.
        if (value == null)
        {
            throw new ProtocolException("PropertyCollection can not be null.");
        }

        this.properties = value;

        this.finishedProperties = true;

        notifyAll();
    }

    /**
     * Gets the user messages associated with this system call.
     * 
     * @return The list of <code>UserMessage</code> objects associated with this
     *         system call.
     */
    public synchronized List<UserMessage> getUserMessages()
    {
        // Blocks until setUserMessages or finished is called. addUserMessage alone never releases
        // this wait.
        while (!finishedUserMessages)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }
        return userMessages;
    }

    /**
     * 
     * @param value
     *            <code>List</code> of <code>UserMessage</code>
     */
    public synchronized void setUserMessages(List<UserMessage> value)
    {
        this.userMessages = value;
        this.finishedUserMessages = true;
        notifyAll();
    }

    /**
     * Appends a <code>Table</code> to the list of table objects.
     * 
     * @param table
     *            The <code>Table</code> to add to the object.
     */
    public synchronized void addTable(Table table)
    {
        // notifyAll wakes readers that are waiting for this index in blockUntilTablesLoaded.
        tables.add(table);
        nextTableIndex++;
        notifyAll();
    }

    /**
     * Adds a <code>UserMessage</code> to the list of user messages.
     * 
     * @param value
     *            The <code>UserMessage</code> to be added.
     */
    public synchronized void addUserMessage(UserMessage value)
    {
        // Adds to whichever list is current. After setUserMessages, that is the caller's list.
        this.userMessages.add(value);
    }

    /**
     * Flags the tables of this model as completely streamed in.
     * 
     * NOTE: this function in no way finishes the underlying tables that make up
     * this model.
     */
    public synchronized void finishedTables()
    {
        // Sets the flag without touching the tables themselves. Call finished to close their
        // reading too.
        this.finishedTables = true;
        notifyAll();
    }

    /**
     * Flags the properties model as being completely streamed in.
     * 
     */
    public synchronized void finishedProperties()
    {
        this.finishedProperties = true;
        notifyAll();
    }

    /**
     * Flags the model as being completely streamed in and also flags any
     * complex tables as being completely streamed in.
     * 
     * @see Table
     */
    public synchronized void finished()
    {
        // Each table is closed first, so readers woken below see completed tables.
        for (Table t : tables)
        {
            t.finishedReading();
        }

        this.finishedTables = true;
        this.finishedProperties = true;
        this.finishedUserMessages = true;
        notifyAll();
    }

    /**
     * Forces the model to wait/block until the data has been read in from a
     * stream.
     * 
     * @param requiredIndex
     *            Represents the index needed.
     */
    private synchronized void blockUntilTablesLoaded(int requiredIndex)
    {
        try
        {
            // A negative index waits for the end flag. A non-negative index waits only until that
            // many tables exist.
            if (requiredIndex < 0)
            {
                while (!finishedTables)
                {
                    // An interrupt leaves the loop early, so callers may see fewer tables than the
                    // stream delivers.
                    wait();
                }
            }
            else
            {
                while (!finishedTables && (tables.size() <= requiredIndex))
                {
                    wait();
                }
            }
        }
        catch (InterruptedException x)
        {
            // do nothing, just unblock
        }
    }

    /**
     * Replaces the table list with an empty one.
     */
    public void removeAllTables()
    {
        // Not synchronized and sends no notify. The pointer and end flag are left unchanged.
        tables = new ArrayList<Table>();
    }
}
