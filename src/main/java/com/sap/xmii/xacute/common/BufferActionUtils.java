package com.sap.xmii.xacute.common;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.data.ActionBufferData;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.DataBufferAction;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.Transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

/**
 * The BufferActionUtils class is a utility class that supports the creation of <code>DataBufferEntry</code>
 * objects and the serialization and deserialization of <code>DataBufferAction</code> objects.
 */
public class BufferActionUtils
{
	public static final Logger LOG = new Logger(BufferActionUtils.class);

	/** Creates a <code>DataBufferEntry</code> object in the Buffering Service
	 * 
	 * @param manager
	 * @param transaction
	 * @param action
	 * @param ex
	 * @param server (not used)
	 * @param comment
	 * @param status
	 * @return
	 * @throws com.sap.xmii.dataqueue.exceptions.DataBufferManagerException
	 */
	public static DataBufferEntry createActionEntry( DataBufferManager manager, Transaction transaction,
			DataBufferAction action, Throwable ex, String server, String comment, DataBufferEntryStatus status )
		throws DataBufferManagerException
	{
        String user = transaction.getUsername();	// Get current user

		if (LOG.isDebugEnabled())
			LOG.debug("UserName: " + user);

		String filter = action.getFilter();
	    long retryInterval = action.getRetryInterval();
	    int maxRetryCount  = action.getMaxRetryCount();
	    int daysRetention  = action.getDaysRetention();
	    boolean retryImmediately = action.isRetryImmediately();

	    String actionName = getActionName(transaction, (IAction)action); // Get action name
		if (actionName == null) {
			// Fallback when the action is not found among the transaction's actions, so every
			// entry has a non-empty name.
			actionName = "Undefinable_" + Utils.getFinalClassName(action);
		}
		if (LOG.isDebugEnabled())
			LOG.debug("ACTION NAME: " + actionName);

		String transactionName = transaction.getName(); // Get transaction name
		if (LOG.isDebugEnabled())
			LOG.debug("TRANSACTION NAME: " + transactionName);

		// Marked before serializing, so the stored copy of the action already carries the buffered
		// flag.
		action.setWasBuffered(true);
        // May be null if serialization failed; no entry is built from a null payload.
        byte[] bAction = getBytes(transaction, action);	// Get serialized action(s).
        if (bAction == null)
        {
        	action.setWasBuffered(false);
        	throw new DataBufferManagerException("Unable to serialize action");
        }
		if (LOG.isDebugEnabled())
			LOG.debug("ACTION Content: " + bAction);
        BufferData bufData = new ActionBufferData(actionName, transactionName, bAction, filter);

		// Creates the Entry
        DataBufferEntry entry = new DataBufferEntry(user, DataBufferEntryType.ACTION, bufData, comment, filter);
        entry.setStatus(status);
        
        String reason = null;
        // INITIAL entries carry no reason; any other status needs a Throwable for the stack text.
        if(!status.equals(DataBufferEntryStatus.INITIAL))
        	reason = StringUtil.getStackAsString(ex);
        
        // A false result becomes an exception, so the caller never gets back an entry that was not
        // stored.
        if (!DataBufferManager.buffer(entry, filter, maxRetryCount, retryInterval, 
        	                          daysRetention, reason, status, retryImmediately))
        	throw new DataBufferManagerException("Unable to create entry");

        return entry;
    }

    /**
     * Gets the name of the given action in the given transaction.
     * @param transaction The transaction that contains the given action.
     * @param action The action whose name is returned.
     * @return Returns the name of an action.
     */
    public static String getActionName(Transaction transaction, IAction action)
    {
       	if (transaction == null)
       		return null;
       	
        Context actionContext = transaction.getActions();
        Iterator i = actionContext.iterator();
        ContextItem item;
        while ( i.hasNext() )
        {
            item = (ContextItem) i.next();
            Object itemVal = item.getValue();
            // Matches by equals on the stored value; a null value in the context would throw here,
            // and the first match wins.
            if ( itemVal.equals(action) )
            {
                return item.getName();
            }
        }
        return null;
    }

    /**
     * Returns the serialized byte array of an action in a given tranaction.
     * @param transaction Transaction that contains the given action.
     * @param sAction Action that will be serialized.
     * @return bAction serialized byte array
     */
    public static byte[] getBytes(Transaction transaction, DataBufferAction sAction)
    {
		if (transaction != null)
			transaction.setServiceConnection((ServiceConnection)null); // clear serviceConnection in Transaction

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try
        {
            oos = new ObjectOutputStream(bStream);
            // The order is transaction, then action; getXacuteObjects reads them back in the same
            // order.
            oos.writeObject(transaction);
            oos.writeObject(sAction);
        }
        catch(Exception errr)
        {
        	LOG.error("Could Not Write Action", errr);
            // A partial write is discarded, so the caller gets null rather than a truncated
            // stream.
            bStream = null;
        }
        finally
        {
        	if (oos != null)
        	{
            	try
            	{
            		// The stream must be flushed before toByteArray, or block data still buffered
            		// inside the object stream would be missing.
            		oos.flush();
            		oos.close();
            	}
            	catch (Exception e)
            	{}
        	}
        }
        byte[] bAction = null;
        if(bStream != null)
            bAction = bStream.toByteArray();
        return(bAction);
    }

    /**
     * Gets back the objects (transaction and action) in a serialized byte array.
     * @param bytes serialized byte array represent the objects (transaction and action)
     * @return object array contains the transaction and action objects.
     */
    public static Object[] getXacuteObjects(byte [] bytes)
    {
        if(bytes == null)
            return null;
        ByteArrayInputStream bStream = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        Object transaction = null;
        Object action = null;
        try {
            ois = new ObjectInputStream(bStream);
            transaction = ois.readObject();
            action = ois.readObject();
        } catch (IOException e) {
        	LOG.error(e);
        } catch (ClassNotFoundException e) {
        	LOG.error(e);
        } finally {
        	if (ois != null)
        	{
        		try {
        			ois.close();
        		} catch (Exception e) {}
        	}
        }
        // Returns null unless both objects were read, so callers see either both or neither.
        if(transaction != null && action != null){
            return new Object[]{transaction,action};
        }else{
            return null;
        }
    }
}
