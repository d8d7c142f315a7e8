package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.processors.DocumentProcessor;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.GUILayout;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.IStepProcessor;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Steps;
import com.sap.xmii.xacute.core.Transaction;

import java.util.HashMap;
import java.util.Map;

/** Class for wrapping the previous BLS transaction API.
 */
public  class LegacyTransactionWrapper extends Transaction implements IAccompanimentData
{
    private static final long serialVersionUID = 1L;
    private ITransactionInstance instance;
    private Map<String, IAction> actions = new HashMap<String, IAction>();
    /**
     * The key under which this wrapper is registered as accompaniment data and later looked up in
     * dispose.
     */
    public static final String LEGACY_TRANSACTION_NAME = "$Legacy Transaction";
    /** The unique identifier associated with objects of this type.
     * @return The unique identifier represented as a string.
     */
    public String getUniqueId()
    {
        // A fixed identifier, so every instance of this class reports the same value.
        return "83764791-4126-481f-AB65-98CD3DC5D4EF";
    }   
    
    /** Creates a new instance of LegacyTransactionWrapper for the specified Transaction Instance.
     * @param instance The target instance.
     * @throws java.lang.Exception Thrown if the instance is invalid.
     */
    public LegacyTransactionWrapper(ITransactionInstance instance) throws Exception
    {
        // The initial values are assigned through super setters, because this class overrides
        // those setters to throw.
        super();
        this.instance = instance;
        super.setServiceConnection(this.instance.getLocalServiceConnection());
        super.setUsername(this.instance.getUser().getName());
        com.sap.xmii.bls.engine.Transaction transaction = this.instance.getTransaction();
        super.setName(LEGACY_TRANSACTION_NAME);
        super.setReaderRoles(transaction.getReaderRoles().toString());
        super.setWriterRoles(transaction.getWriterRoles().toString());
        
        // The version is boxed into a Long and then cut down to int; values outside the int range
        // wrap around.
        Long ver = new Long(transaction.getVersion());
        super.setVersion(ver.intValue());
        
        DocumentProcessor processor = transaction.getProcessor();
        
        super.setFullPath(processor.getPath());
        
        NamedSet<TransactionAttribute> attribs = processor.getAttributes(instance);
        // Assumes a "Description" attribute is present; if get returns null, the next line throws
        // NullPointerException.
        TransactionAttribute desc = attribs.get("Description");
        super.setDescription(desc.getValue().stringValue());
        
        super.setTransactionAttributes(new LegacyContextWrapper(instance, "",  attribs));
        super.setContext(new LegacyContextWrapper(instance, "Transaction"));
        super.setLocal(new LegacyContextWrapper(instance, "Local"));
        // Registers this wrapper with the instance so that dispose can find it again under
        // LEGACY_TRANSACTION_NAME.
        this.instance.setAccumpanimentData(this, true);
    }

    @Override
    public Context getActions()
    {
        // Builds a new context on every call, so later createAction calls appear only in contexts
        // fetched afterwards.
        return new LegacyContextWrapper(instance, actions);
    }

    /** Creates a new action from the local component catalog and registers it under the given name.
     * @param name The name of the action when it's referenced in BLS.
     * @param type The type of action being created as a string.
     * @return The created action.
     * @throws LegacyException Thrown if the type doesn't resolve to an action.
     */
    public IAction createAction(String name, String type)
    {
        ComponentCatalogManager catalog = ComponentCatalogManager.getLocalInstance();
        Object obj = catalog.getComponentInstanceFromPartialClassName(type);
        if (obj instanceof IAction)
        {
            IAction action = (IAction)obj;
            // Registering under a name that is already used replaces the earlier action without
            // destroying it.
            actions.put(name, action);
            return action;
        }
        throw new LegacyException("createAction", LegacyComponentEnum.TRANSACTION);
    }
    
    
    /** Gets an action during the current transaction.
     * @param name The name of the action.
     * @return A reference to the action, or null if no action exists under the specified name.
     */
    public IAction getActionByName(String name)
    {
        return actions.get(name);
    }
    
    /** Causes all actions to unload.
     */
    public void dispose()
    {
        // Fetched through the instance instead of using this; the cast fails if some other object
        // is registered under that key.
        Transaction transaction = 
                (LegacyTransactionWrapper)instance.getAccumpanimentData(LEGACY_TRANSACTION_NAME);
            
        for (IAction action : actions.values())
        {
            if (action != null)
            {
                try
                {
                    action.DestroyAction(transaction, new LegacyLogWrapper(instance));
                }
                catch (Exception ex)
                {
                    // The log names the transaction (getName), not the action that threw. One
                    // failure does not stop the remaining actions from being destroyed.
                    instance.log(LogLevel.ERROR, "Legacy action '" + getName() + 
                            "' threw an exception while trying to destruct.", ex);
                }
            }
        }
    }

    public ITransactionInstance getInstance()
    {
        return instance;
    }

    /** Gets the service connection for this transaction.
     * @return The ServiceConnection.
     */
    public ServiceConnection getServiceConnection()
    {
        // Reads from the instance on each call, not from the value given to super at construction.
        return instance.getLocalServiceConnection();
    }
    
    public GUILayout getLayout()
    {
        throw new LegacyException("getLayout", LegacyComponentEnum.TRANSACTION);
    }
    
    public Steps getPathForStep(Step targetStep)
    {
        throw new LegacyException("getPathForStep", LegacyComponentEnum.TRANSACTION);
    }
    
    public Sequence getRoot()
    {
        throw new LegacyException("getRoot", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setActions(Context value)
    {
        throw new LegacyException("setActions", LegacyComponentEnum.TRANSACTION);
    }
    
    /**
     * The public setters throw; the constructor bypasses them through super.
     */
    public void setContext(Context value)
    {
        throw new LegacyException("setContext", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setFullPath(String fullPath)
    {
        throw new LegacyException("setFullPath", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setLayout(GUILayout value)
    {
        throw new LegacyException("setLayout", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setLocal(Context value)
    {
        throw new LegacyException("setLocal", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setName(String value)
    {
        throw new LegacyException("setName", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setReaderRoles(String value)
    {
        throw new LegacyException("setReaderRoles", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setServiceConnection(ServiceConnection _conn)
    {
        throw new LegacyException("setServiceConnection", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setTransactionAttributes(Context value)
    {
        throw new LegacyException("setTransactionAttributes", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setUsername(String string)
    {
        throw new LegacyException("setUsername", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setVersion(int value)
    {
        throw new LegacyException("setVersion", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setWriterRoles(String value) {
        
        throw new LegacyException("setWriterRoles", LegacyComponentEnum.TRANSACTION);
    }
    
    
    public Step clone()
    {
        throw new LegacyException("clone", LegacyComponentEnum.TRANSACTION);
    }
    
    public Steps getSteps()
    {
        throw new LegacyException("getSteps", LegacyComponentEnum.TRANSACTION);
    }
    
    public void Process(IStepProcessor processor) throws Exception
    {
        throw new LegacyException("Process", LegacyComponentEnum.TRANSACTION);
    }
    
    public void setSteps(Steps steps)
    {
        throw new LegacyException("setSteps", LegacyComponentEnum.TRANSACTION);
    }
    
    @Override
    public void setDescription(String value)
    {
        throw new LegacyException("setDescription", LegacyComponentEnum.TRANSACTION);
    }
    
    @Override
    public void setParent(Step value)
    {
        throw new LegacyException("setParent", LegacyComponentEnum.TRANSACTION);
    }
    
    /** Gets the parent step of this step. This is a Transaction object and can't have a parent.
     * @throws LegacyException This class does not support this operation.
     * @return Nothing.
     */
    @Override
    public Step getParent()
    {
        throw new LegacyException("getParent", LegacyComponentEnum.TRANSACTION);
    }
    
    /** Indicates whether this step is part of a larger process or not.
     * @return Always false since the Transaction is the root of all process hierarchy.
     */
    @Override
    public boolean HasParent()
    {
        // Returns false without throwing, unlike getParent.
        return false;
    }

    @Override
    public Named cloneNamed()
    {
        try
        {
            // Builds a new wrapper over the same instance, which registers it again as
            // accompaniment data. Any failure yields null.
            return new LegacyTransactionWrapper(instance);
        }
        catch (Exception ex)
        {
            // The exception is discarded, so callers must check for null.
            return null;
        }
    }
}
