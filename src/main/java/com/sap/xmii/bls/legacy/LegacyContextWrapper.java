/*
 * Presents BLS transaction data through the legacy Context API as a read-only collection of
 * LegacyContextItemWrapper entries, looked up by name or by position. Each constructor fills the
 * private items set from one source: a set of transaction attributes, the variables of a named
 * location read from the transaction instance, or a map of actions. An entry whose conversion
 * throws DataConversionException is logged at ERROR on the instance and skipped, so the context
 * can hold fewer entries than its source. Apart from addLegacyContextItem, every shown method that
 * would mutate, load or save the context throws LegacyException tagged CONTEXT.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.ContextListener;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Wrapper for a section from the BLS legacy API.
 */
public class LegacyContextWrapper extends Context
{
    private static final long serialVersionUID = 1L;
    private final String name;
    /**
     * Backing store for all lookups, size and index queries below; entries are added only by the
     * constructors and addLegacyContextItem.
     */
    private NamedSet<LegacyContextItemWrapper> items;
    
    /** Creates a new instance of LegacyContextWrapper using the specified name and the 
     * BLS-native parameter data.
     * @param instance The transaction instance to wrap.
     * @param name The name to assign to the instance.
     * @param locationToWrap The parameters to convert.
     */
    public LegacyContextWrapper(final ITransactionInstance instance, final String name, 
        final NamedSet<TransactionAttribute> locationToWrap)
    {
        super();
        // The name is assigned before the loop so that getName() in the error message below
        // already returns it.
        this.name = name;
        items = new NamedSet<LegacyContextItemWrapper>();
        for (TransactionAttribute attrib : locationToWrap)
        {
            try
            {
                items.add(new LegacyContextItemWrapper(attrib));
            }
            catch (DataConversionException ex)
            {
                // A failed attribute is logged and left out, and the loop continues with the next
                // one; the context is never rejected as a whole.
                instance.log(LogLevel.ERROR, "Unable to add context item '" + attrib.getName() + 
                        "' to context '" + this.getName() + "'.", ex);
            }
        }
    }
    
    /** Creates a new instance of LegacyContextWrapper using the specified BLS-native context data.
     * @param instance The transaction instance to wrap.
     * @param locationToWrap The name of the BLS context to wrap.
     */
    public LegacyContextWrapper(final ITransactionInstance instance, 
        final String locationToWrap)
    {
        super();
        // Calling toString on the String leaves the value unchanged, but a null location throws
        // NullPointerException here before anything is built.
        this.name = locationToWrap.toString();
        items = new NamedSet<LegacyContextItemWrapper>();
        // If the location is not accepted by getVariableNames, the InvalidVariableException is
        // caught without logging and the context stays empty under that name.
        try
        {
            for (VariableName param : instance.getVariableNames(locationToWrap))
            {
                try
                {
                    // Each item is built from the instance by its fully qualified variable name,
                    // so item values are read through the instance rather than copied from an
                    // attribute.
                    items.add(new LegacyContextItemWrapper(instance, locationToWrap, 
                            param.fullyQualifiedName));
                }
                catch (DataConversionException ex)
                {
                    instance.log(LogLevel.ERROR, "Unable to add context item '" + param + "' to" +
                            " context '" + this.getName() + "'.", ex);
                }
            }
        }
        catch (InvalidVariableException ex)
        {}
    }
    
    /** Creates a new instance of LegacyContextWrapper using the specified actions.
     * @param instance The transaction instance to wrap.
     * @param actions The actions to wrap.
     */
    public LegacyContextWrapper(final ITransactionInstance instance, 
        final Map<String, IAction> actions)
    {
        super();
        // An action context always carries the fixed name "actions", whatever actions it holds.
        this.name = "actions";
        items = new NamedSet<LegacyContextItemWrapper>();
        // Each key is looked up again with get, so item order follows the map's key iteration
        // order.
        for (String actionName : actions.keySet())
        {
            try
            {
                items.add(new LegacyContextItemWrapper(instance, actionName, 
                        actions.get(actionName)));
            }
            catch (DataConversionException ex)
            {
                instance.log(LogLevel.ERROR, "Unable to add action item '" + actionName + "' to" +
                        " context '" + this.getName() + "'.", ex);
            }
        }
    }

    /**
     * The only way to add entries after construction; the inherited add and addAll overrides all
     * throw.
     */
    public void addLegacyContextItem(LegacyContextItemWrapper item)
    {
        items.add(item);
    }
    
    @Override
    public Object Get(Transaction T, String Name)
    {
        // An unknown name yields null rather than an exception; the transaction argument is not
        // used.
        ContextItem item = this.getContextItem(Name);
        if (item == null)
            return null;
        return item.getValue();
    }
    
    @Override
    public ContextItem getContextItem(int index)
    {
        // Positions refer to the order in which items were added, in the range 0 to size() - 1.
        return items.get(index);
    }

    @Override
    public int size()
    {
        return items.size();
    }

    @Override
    public ContextItem getContextItem(String name)
    {
        return items.get(name);
    }

    @Override
    public TypeInfo GetTypeInfo(com.sap.xmii.xacute.core.Transaction T, String Name)
    {
        // The same wrapper entry serves as the type info, which compiles only because
        // LegacyContextItemWrapper is a TypeInfo as well as a ContextItem.
        return items.get(Name);
    }

    @Override
    public int indexOf(String name)
    {
        return items.indexOf(name);
    }

    @Override
    public String[] Inputs(Transaction T)
    {
        // Input and output name lists are not provided by this wrapper; callers must use
        // getContextItem or Get instead.
        throw new LegacyException("Inputs", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public String[] Outputs(Transaction T)
    {
        throw new LegacyException("Outputs", LegacyComponentEnum.CONTEXT);
    }

    public final void addChangeListener(ContextListener l)
    {
        throw new LegacyException("addChangeListener", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final String getName()
    {
        // The name is fixed at construction, since setName throws.
        return name;
    }

    public final void LoadFromNode(ComponentCatalogManager catalog, Element parent, 
        String name)
    {
        throw new LegacyException("LoadFromNode", LegacyComponentEnum.CONTEXT);
    }

    public final void LoadFromNode(ComponentCatalogManager catalog, Element node)
    {
        throw new LegacyException("LoadFromNode", LegacyComponentEnum.CONTEXT);
    }
    
    public final void removeChangeListener(ContextListener l)
    {
        throw new LegacyException("removeChangeListener", LegacyComponentEnum.CONTEXT);
    }

    public final Element saveToNode(Document doc, String name)
    {
        throw new LegacyException("saveToNode", LegacyComponentEnum.CONTEXT);
    }

    public final void Set(Transaction tx, String Name, Object Value)
    {
        // Values cannot be written back through the context; Set throws regardless of name or
        // value.
        throw new LegacyException("Set", LegacyComponentEnum.CONTEXT);
    }
    
    @Override
    public final void setContextItem(int index, ContextItem value)
    {
        throw new LegacyException("setContextItem", LegacyComponentEnum.CONTEXT);
    }
    
    @Override
    public final void setName(String name)
    {
        throw new LegacyException("setName", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final String toString()
    {
        return super.toString();
    }
    
    @Override
    public final boolean add(Object o)
    {
        // Rejected so that entries come only from the constructors or addLegacyContextItem.
        throw new LegacyException("add", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final void add(int index, Object element)
    {
        throw new LegacyException("add", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final boolean addAll(Collection c)
    {
        throw new LegacyException("addAll", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final boolean addAll(int index, Collection c)
    {
        throw new LegacyException("addAll", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final void clear()
    {
        throw new LegacyException("clear", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final void ensureCapacity(int minCapacity)
    {
        throw new LegacyException("ensureCapacity", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final ContextItem remove(int index)
    {
        throw new LegacyException("remove", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final boolean remove(Object o)
    {
        throw new LegacyException("remove", LegacyComponentEnum.CONTEXT);
    }

    @Override
    protected final void removeRange(int fromIndex, int toIndex)
    {
        // Even the protected range removal is blocked, so subclasses cannot shrink the context
        // through it.
        throw new LegacyException("removeRange", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final ContextItem set(int index, Object element)
    {
        throw new LegacyException("set", LegacyComponentEnum.CONTEXT);
    }

    @Override
    public final boolean removeAll(Collection c)
    {
        // Like every removal override here, this throws instead of changing items.
        throw new LegacyException("removeAll", LegacyComponentEnum.CONTEXT);
    }
}
