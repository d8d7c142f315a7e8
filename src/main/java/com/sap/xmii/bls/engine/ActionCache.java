/*
 * Turns an action name into a new action object. It tries a per-instance cache of classes first,
 * then either the component catalog, when one is reachable, or a static table of built-in action
 * classes. That table is filled once at class load by scanning each listed class for methods
 * carrying the Action annotation. Every object found is recorded in the cache by its runtime class
 * under the requested name, so later calls for that name only instantiate that class. clearCache
 * empties only the per-instance cache, never the built-in table.
 */
package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.exceptions.TransactionNodeCreationException;
import com.sap.xmii.bls.executables.actions.alert.AlertActions;
import com.sap.xmii.bls.executables.actions.animation.AnimationActions;
import com.sap.xmii.bls.executables.actions.ejb.EJBCallbackActions;
import com.sap.xmii.bls.executables.actions.extendedstats.ExtendedStatsActions;
import com.sap.xmii.bls.executables.actions.file.FileActions;
import com.sap.xmii.bls.executables.actions.ftp.FtpActions;
import com.sap.xmii.bls.executables.actions.illuminator.IllumSQLTransactionActions;
import com.sap.xmii.bls.executables.actions.illuminator.IlluminatorChartActions;
import com.sap.xmii.bls.executables.actions.illuminator.IlluminatorOutputActions;
import com.sap.xmii.bls.executables.actions.illuminator.IlluminatorQualityActions;
import com.sap.xmii.bls.executables.actions.illuminator.IlluminatorQueryActions;
import com.sap.xmii.bls.executables.actions.jms.JmsActions;
import com.sap.xmii.bls.executables.actions.logging.LoggingActions;
import com.sap.xmii.bls.executables.actions.logic.LogicActions;
import com.sap.xmii.bls.executables.actions.mail.MailActions;
import com.sap.xmii.bls.executables.actions.misc.MiscActions;
import com.sap.xmii.bls.executables.actions.queue.QueueActions;
import com.sap.xmii.bls.executables.actions.reference.ReferenceActions;
import com.sap.xmii.bls.executables.actions.sap.BCActions;
import com.sap.xmii.bls.executables.actions.sap.DataBufferActions;
import com.sap.xmii.bls.executables.actions.sap.JCoActions;
import com.sap.xmii.bls.executables.actions.sap.JraActions;
import com.sap.xmii.bls.executables.actions.sap.SAPActions;
import com.sap.xmii.bls.executables.actions.sftp.SFTPActions;
import com.sap.xmii.bls.executables.actions.web.WebActions;
import com.sap.xmii.bls.executables.actions.webservice.WebServiceActions;
import com.sap.xmii.bls.executables.actions.xi.XiActions;
import com.sap.xmii.bls.executables.actions.xml.ValueMapActions;
import com.sap.xmii.bls.executables.actions.xml.XmlActions;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The Class ActionCache caches action classes by action name and creates action instances.
 */
public class ActionCache implements ICacheComponents
{
	/** Map of built-in action names to their classes. */
	private static Map<String, Class<?>> builtInActions = new HashMap<String, Class<?>>();
	
	/** Map of cached action names to their classes. */
	private Map<String, Class<?>> actions = new HashMap<String, Class<?>>();
	
	/** The catalog. */
	private ComponentCatalogManager catalog;
	
	/**
	 * Adds the built in actions.
	 * 
	 * @param clazz the clazz
	 */
	private static void addBuiltInActions(Class<?> clazz)
	{
		// getMethods yields public methods, inherited ones included, so an annotated method a
		// class inherits also maps its action name to that class.
		for (Method method : clazz.getMethods())
		{
			Action ann = method.getAnnotation(Action.class);
			// A class declaring several actions gets one key per action name, all pointing to the
			// same class; a name declared in two classes keeps whichever class the static block
			// scans later, since put overwrites.
			if (ann != null)
				builtInActions.put(ann.name(), clazz);
		}
	}
	
	static
	{
		addBuiltInActions(AnimationActions.class);
		addBuiltInActions(ExtendedStatsActions.class);
		addBuiltInActions(FileActions.class);
		addBuiltInActions(FtpActions.class);
		addBuiltInActions(SFTPActions.class);
		addBuiltInActions(IlluminatorChartActions.class);
		addBuiltInActions(IlluminatorOutputActions.class);
		addBuiltInActions(IlluminatorQualityActions.class);
		addBuiltInActions(IlluminatorQueryActions.class);
		addBuiltInActions(JmsActions.class);
		addBuiltInActions(LoggingActions.class);
		addBuiltInActions(LogicActions.class);
		addBuiltInActions(MailActions.class);
		addBuiltInActions(MiscActions.class);
		addBuiltInActions(QueueActions.class);
		addBuiltInActions(ReferenceActions.class);
		addBuiltInActions(BCActions.class);
		addBuiltInActions(DataBufferActions.class);
		addBuiltInActions(JCoActions.class);
		addBuiltInActions(JraActions.class);
		addBuiltInActions(SAPActions.class);
		addBuiltInActions(WebActions.class);
		addBuiltInActions(WebServiceActions.class);
		addBuiltInActions(XiActions.class);
		addBuiltInActions(XmlActions.class);
		addBuiltInActions(ValueMapActions.class);
		addBuiltInActions(AlertActions.class);
		addBuiltInActions(IllumSQLTransactionActions.class);
		addBuiltInActions(EJBCallbackActions.class);
	}
	
	/**
	 * Instantiates a new action cache.
	 */
	public ActionCache()
	{
		// A null catalog marks standalone mode: it is set both when the lookup throws and when the
		// catalog reports no connection, and loadAction then uses the built-in table instead.
		boolean isStandalone = false;
		try
		{
			catalog = ComponentCatalogManager.getLocalInstance();
			if (!catalog.hasConnection())
				isStandalone = true;
		}
		catch (Exception e)
		{
			isStandalone = true;
		}
		if (isStandalone)
			catalog = null;
		// Registration happens in standalone mode too, so the instance is registered even when it
		// has no catalog.
		ComponentCatalogManager.registerCache(this);
	}
	
	/**
	 * Load action.
	 * 
	 * @param name the name
	 * 
	 * @return the object
	 * 
	 * @throws TransactionNodeCreationException the transaction node creation exception
	 */
	public Object loadAction(String name) throws TransactionNodeCreationException
	{
		Object obj = null;
		// Reads and writes lock on actions, so concurrent calls see a consistent map.
		Class<?> cached;
		synchronized (actions)
		{
			cached = actions.get(name);
		}
		if (cached != null)
		{
			try
			{
				// Needs an accessible no-argument constructor. An access error fails the call, but
				// an instantiation failure leaves obj null, so the name is resolved again below
				// and the cache entry is replaced.
				obj = cached.newInstance();
			}
			catch (IllegalAccessException e)
			{
				throw new TransactionNodeCreationException("Unable to create action from cache [" + name + "], access error");
			}
			catch (InstantiationException e)
			{
				obj = null;
			}
		}
		
		if (obj == null)
		{
			if (catalog != null)
			{
				// The catalog is asked by action name first, then by partial class name; when a
				// catalog exists the built-in table is never consulted.
				obj = catalog.getActionClass(name);
				if (obj == null)
				{
					obj = catalog.getComponentInstanceFromPartialClassName(name);
				}
			}
			else
			{
				if (builtInActions.containsKey(name))
				{
					try
					{
						obj = builtInActions.get(name).newInstance();
					}
					catch (IllegalAccessException e)
					{
						throw new TransactionNodeCreationException("Unable to create action from internal references [" + name + "], access error");
					}
					catch (InstantiationException e)
					{
						throw new TransactionNodeCreationException("Unable to instantiate from internal references [" + name + "]");
					}
				}
			}
			// Only the runtime class is cached, not the instance, so each later call for this name
			// gets its own new object.
			if (obj != null)
			{
				synchronized (actions)
				{
					// Two threads missing the same name can both resolve it and both put here; the
					// later put stands.
					actions.put(name, obj.getClass());
				}
			}
		}
		if (obj == null)
		{
			// Reached when neither the cache nor the catalog or built-in table produced an object,
			// e.g. a name that no annotated method declares in standalone mode.
			throw new TransactionNodeCreationException("Unable to create action [" + name + "], found no such action type.");
		}
		return obj;
	}
	
	/**
	 * Clear Cache.
	 */
	public void clearCache()
	{
		synchronized (actions)
		{
			actions.clear();
		}
	}
}
