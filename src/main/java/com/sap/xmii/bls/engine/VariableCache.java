/*
 * Holds the variables of one transaction instance, keyed first by group name and then by variable
 * name. The Transaction, Local and Globals groups, and any group created on first write, live in
 * memory. The Persistent and Inline groups are read and written through SharedPropertyManager
 * under the transaction's namespace. getValue hands out either a new VariantData or the stored
 * object itself, and setValue coerces new values to the type already stored, except PASSWORD. size
 * is cached and recounted lazily after a write adds a new name or group.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Nameable;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.ReferenceVariable;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariableCache 
{
	/**
	 * True only for the two groups kept by SharedPropertyManager rather than in the in-memory map.
	 */
	private static boolean isStoredGroup(String group)
	{
		return ("Persistent".equals(group) || "Inline".equals(group));
	}
	
	// Persistent maps to storage type 1, Inline to 0, anything else to -1
	private static int getStoredGroupByName(String item)
	{
		// The -1 result is never reached from this class, because every caller first checks that
		// the group is Persistent or Inline.
		int val = -1;
		if("Persistent".equals(item))
			val = SharedPropertyManager.PERSISTENT_STORAGE_TYPE;
		else if("Inline".equals(item))
			val = SharedPropertyManager.INLINE_STORAGE_TYPE;
		
		return val;
	}
	
	/**
	 * Maps group name to a map of variable name to value; the constructor seeds three groups and
	 * set adds others on demand.
	 */
	private Map<String, Map<String, VariantData>> values;
	/**
	 * Key under which stored variables are read and written; for temp transactions it is the
	 * original path, so they share stored values with that path.
	 */
	private final String namespace;
	private ITransactionInstance transaction;
	/**
	 * Text before the first "/" of the namespace, e.g. "Proj/Folder/Tx" gives "Proj"; it is null
	 * when there is no slash or no namespace, and it appears only in an error message.
	 */
	private final String projectPath;
	/**
	 * Starts true so that the first size() call counts the entries; it is set again whenever a
	 * write adds a name or a group.
	 */
	private boolean recalcSize;
	private long size;
	
	public VariableCache(ITransactionInstance transaction)
	{
		values = new HashMap<String, Map<String, VariantData>>();
		String namespace = transaction.getTransactionName();
		if(transaction.isTemp())
			namespace = transaction.getOriginalPath();
		this.namespace = namespace;
		this.transaction = transaction;
		
		String path = null;
		if(this.namespace != null)
		{
			int projectIndex = this.namespace.indexOf("/");
			if(projectIndex > -1)
				path = this.namespace.substring(0, projectIndex);
		}
		projectPath = path;
		recalcSize = true;
		size = 0;
		
		// Because these maps exist, lookups of unknown names in these groups end with "Unknown
		// variable" instead of falling through to shared storage.
		values.put("Transaction", new HashMap<String, VariantData>());
		values.put("Local", new HashMap<String, VariantData>());
		values.put("Globals", new HashMap<String, VariantData>());
	}
	
	public VariantData getValue(VariableName variable, boolean asReference) throws InvalidVariableException
	{
		if(variable == null)
			throw new InvalidVariableException("Null variable name");
		
		VariantData value = null;
		
		// In-memory groups are checked first; shared storage is consulted only when no map exists
		// for Persistent or Inline.
		Map<String, VariantData> groupMap = values.get(variable.group);
		if(groupMap != null)
			value = groupMap.get(variable.name);
		else if("Persistent".equals(variable.group) || "Inline".equals(variable.group))
		{				
			SharedPropertyManager manager = SharedPropertyManager.getInstance();
			int persistenceType = getStoredGroupByName(variable.group);			
			
			try
			{
				// Dynamic links are resolved to the real property name before the read; an
				// LHException is logged and leaves value null, so the call then fails as an
				// unknown variable.
				String name = manager.checkDynamicLink(persistenceType, variable.name, transaction);
				
				value = manager.getRuntimeValue(persistenceType, name, namespace);
			}
			catch(LHException e)
			{
				transaction.log(LogLevel.ERROR, " for transaction : " + transaction.getOriginalPath() + "Error trying to get variable: " + variable.fullyQualifiedName, e);
			}
		}
		
		if(value == null)
			throw new InvalidVariableException("Unknown variable: " + variable.fullyQualifiedName);
		
		// Plain values are wrapped in a new VariantData, so the caller's edits don't touch the
		// cache. References, and any value when asReference is set, return the cached object
		// itself, marked as a variable.
		if(!(value instanceof ReferenceVariable) && !asReference)
		{
			try
			{
				value = new VariantData(value);
			}
			catch (DataConversionException e)
			{
				throw new InvalidVariableException("Unable to clone data: " + variable.fullyQualifiedName);
			}
		}
		else
		{
			value.setVariable(true);
		}
		
		return value;
	}
	
	/**
	 * Goes straight to set with force true, so it skips the Globals write guard in setValue and
	 * skips type coercion to the existing value.
	 */
	public void setGlobalValue(VariableName variable, VariantData value)
	{
		set(variable, value, true);
	}
	
	public boolean setValue(VariableName variable, VariantData value, boolean force) throws DataConversionException, InvalidVariableException
	{
		boolean wasAdded = false;
		
		if(variable != null)
		{
			VariantDataTypes legacyType = null;
			
			try
			{			
				if(isStoredGroup(variable.group))
				{	
					SharedPropertyManager manager = SharedPropertyManager.getInstance();
					
					try
					{
						int persistenceType = getStoredGroupByName(variable.group);	
						String name = manager.checkDynamicLink(persistenceType, variable.name, transaction);
						
						VariantData existingValue =  manager.getRuntimeValue(persistenceType, name, namespace);
						
						try
						{
							// The incoming value takes the stored type unless the incoming value
							// is null or the stored type is PASSWORD. A failed conversion is only
							// logged, and the value is written unconverted.
							if(existingValue != null && !value.isNull() && existingValue.getType() != value.getType() && existingValue.getType() != VariantDataTypes.PASSWORD)
								value.changePrimaryType(existingValue.getType(), true);
						}
						catch (DataConversionException e)
						{
							transaction.log(LogLevel.WARN, "Error trying to convert variable: " + variable.fullyQualifiedName + " for transaction : " + transaction.getOriginalPath(), e);
						}
												
						manager.setRuntimeProperty(persistenceType, name, namespace, value, transaction.getUser());
						wasAdded = true;
					}
					catch(LHException e)
					{
						transaction.log(LogLevel.ERROR, "Error trying to set variable: " + variable.fullyQualifiedName + " for transaction : " + transaction.getOriginalPath(), e);
					}
					
					wasAdded = true;
				}
				else  if("Globals".equals(variable.group))
				{
					// Non-legacy transactions get an exception; legacy ones get a warning, nothing
					// is stored and the method returns false.
					if(!transaction.isLegacy())
						throw new InvalidVariableException(variable.fullyQualifiedName + " is a global variable, and is therefore not writeable. for transaction : " + transaction.getOriginalPath());
					
					transaction.log(LogLevel.WARN, "Tried to set value for '" + variable.fullyQualifiedName + "', but couldn't. Globals are not writeable.");
				}
				else
				{
					Map<String, VariantData> groupMap = values.get(variable.group);
					boolean setCurrent = false;
					
					VariantDataTypes type = null;
					VariantData current = null;
					
					if(groupMap != null)
					{
						current = groupMap.get(variable.name);
						if(current != null)
						{
							// An existing ReferenceVariable is updated in place through
							// setVariableValue instead of being replaced. If the value is equal
							// and force is off, the write counts as done with no call. If
							// setVariableValue returns false, the code falls through and replaces
							// the map entry.
							if(current instanceof ReferenceVariable)
								setCurrent = true;
							
							type = current.getType();
							legacyType = type;
						}
					}
					
					if(setCurrent)
					{
						boolean changed = !current.equals(value);
						
						if(force || changed)
						{
							ReferenceVariable currentVariable = (ReferenceVariable) current;						
							firePreSetEvent(variable, false, true);
							wasAdded = currentVariable.setVariableValue(value);
							firePostSetEvent(variable, false, true);
						}
						else
							wasAdded = true;
					}
					
					if(!wasAdded)
					{
						// Makes the stored value's name match the variable. An unnamed Nameable is
						// renamed in place, and a value with any other name is replaced by a named
						// clone.
						if(NamedVariantData.class.isAssignableFrom(value.getClass()))
						{
							NamedVariantData namedVar = (NamedVariantData) value;
							if((namedVar.getName() == null || namedVar.getName().equals("")) && namedVar instanceof Nameable)
							{
								Nameable nameable = (Nameable) namedVar;
								nameable.setName(variable.fullyQualifiedName);
							}
							else if(!variable.fullyQualifiedName.equals(namedVar.getName()))
								namedVar = namedVar.cloneNamed(variable.fullyQualifiedName);
							value = namedVar;
						}
						
						if(type != null && type != value.getType() && type != VariantDataTypes.PASSWORD)
						{
							// Values marked as variables, as getValue marks references, are
							// wrapped first so the type change doesn't alter the object the caller
							// still holds.
							if(value.isVariable())
								value = new VariantData(value);
							value.changePrimaryType(type, true);
						}
						
						set(variable, value, force);
						wasAdded = true;
					}
				}
			}
			catch(DataConversionException e)
			{		
				if(!transaction.isLegacy())
				{
					transaction.log(LogLevel.ERROR, " for transaction : " + transaction.getOriginalPath() + "Tried to set value for '" + variable.fullyQualifiedName + "', but couldn't.", e);
					throw e; 
				}
				
				transaction.log(LogLevel.WARN, "Tried to set value for '" + variable.fullyQualifiedName + "', but couldn't. For legacy compatability, value was set to the type default. for transaction : " + transaction.getOriginalPath());
				if(legacyType != null)
				{
					try
					{
						set(variable, new VariantData(legacyType.getDefaultValue()), false);
						wasAdded = true;
					}
					catch (DataConversionException x)
					{
						transaction.log(LogLevel.ERROR, " for transaction : " + transaction.getOriginalPath() + "Tried to set value for '" + variable.fullyQualifiedName + "' to the default, but couldn't.", x);
					}				
				}
			}
		}
		else
			throw new InvalidVariableException("Null variable name");
		
		return wasAdded;
	}
	
	/**
	 * Returns false for a null name, for a name missing from its group, and when the
	 * shared-storage check throws (the error is logged).
	 */
	public boolean containsValue(VariableName variable)
	{
		boolean exists = false;
		if(variable != null)
		{
			Map<String, VariantData> groupMap = values.get(variable.group);
			if(groupMap != null)
				exists = groupMap.containsKey(variable.name);
			else if(isStoredGroup(variable.group))
			{
				SharedPropertyManager manager = SharedPropertyManager.getInstance();
				
				int persistenceType = SharedPropertyManager.PERSISTENT_STORAGE_TYPE;
				if("Inline".equals(variable.group))
					persistenceType = SharedPropertyManager.INLINE_STORAGE_TYPE;
				
				try
				{
					String name = manager.checkDynamicLink(persistenceType, variable.name, transaction);
					exists = manager.hasRuntimeProperty(persistenceType, name, namespace);
				}
				catch(LHException e)
				{
					transaction.log(LogLevel.ERROR, " for transaction : " + transaction.getOriginalPath() + "Error trying to check for variable comtainment: [variable: " + variable.fullyQualifiedName + " ]", e);
				}
			}
		}
		return exists;
	}
	
	/**
	 * Counts only in-memory entries across all groups; stored Persistent and Inline variables are
	 * not included.
	 */
	public long size()
	{
		if(recalcSize)
		{
			this.size = 0;
			for(Map<String,VariantData > group : values.values())
				size += group.size();
			recalcSize = false;
		}
		return size;
	}
	
	/**
	 * Gathers names from every group returned by getGroups, which always includes Inline and
	 * Persistent, so shared storage is queried on each call.
	 */
	public List<VariableName> getFullNames(boolean includeStored)
	{
		List<VariableName> names = new ArrayList<VariableName>();
		List<String> groups = getGroups();

		for(String group : groups)
		{
			List<VariableName> groupNames = getNamesFromGroup(group);
			if(groupNames != null)
				names.addAll(groupNames);
		}
		return names;
	}
	
	public List<String> getGroups()
	{
		List<String> names = new ArrayList<String>();
		for(String group : values.keySet())
			names.add(group);
		// The stored groups are added after the in-memory ones, whatever keys the map holds.
		names.add("Inline");
		names.add("Persistent");
		return names;
	}
	
	/**
	 * Returns null for an unknown in-memory group, or when no stored properties exist. For either
	 * stored group it lists every runtime property in the namespace, of both storage types, each
	 * prefixed by its own storage type.
	 */
	public List<VariableName> getNamesFromGroup(String group)
	{
		List<VariableName> names = null;
		
		if(!isStoredGroup(group))
		{
			Map<String, VariantData> groupMap = values.get(group);
			if(groupMap != null)
			{
				names = new ArrayList<VariableName>();
				for(String variable : groupMap.keySet())
					names.add(new VariableName(group, variable));
			}
		}
		else
		{
			SharedPropertyManager manager = SharedPropertyManager.getInstance();
			
			try
			{
				Collection<SharedPropertyInfo> properties = manager.getAllRuntimeProperties(namespace);
				
				if(properties != null)
				{
					for(SharedPropertyInfo property : properties)
					{
						String name = null;
						
						// An Inline property becomes "Inline." plus its full namespace. An unknown
						// storage type throws; the exception is caught below and logged, and the
						// names gathered so far are returned.
						switch(property.getStorageType())
						{
							case SharedPropertyManager.INLINE_STORAGE_TYPE:
								name = "Inline." + property.getFullNamespace();
								break;
							case SharedPropertyManager.PERSISTENT_STORAGE_TYPE:
								name = "Persistent." + property.getFullNamespace();
								break;
							
							default:
								throw new Exception("Unknown storage type: " + property.getStorageType());
						}
						
						if(names == null)
							names = new ArrayList<VariableName>();
						names.add(new VariableName(name));
					}
				}
			}
			catch(Exception e)
			{
				String msg = "Unable to retrive information about the persistent/inline memory for project '" + projectPath + "'";
				transaction.log(LogLevel.ERROR, msg, e);
			}
		}
		return names;		
	}
	
	/**
	 * A null value is stored as an empty VariantData. Without force, an existing entry's type is
	 * kept (except PASSWORD); a failed conversion is logged and the value is stored unconverted.
	 */
	private void set(VariableName variable, VariantData value, boolean force)
	{
		if(value == null)
			value = new VariantData();
		
		Map<String, VariantData> groupMap = values.get(variable.group);
		
		boolean groupWasAdded = false;
		if(groupMap == null)
		{
			groupMap = new HashMap<String, VariantData>();
			values.put(variable.group, groupMap);
			groupWasAdded = true;
		}
		
		// Read before the put, so the pre-set hook can tell a new name from an overwrite.
		boolean writeover = groupMap.containsKey(variable.name);

		firePreSetEvent(variable, groupWasAdded, writeover);
		
		if(!force && groupMap.containsKey(variable.name))
		{
			VariantDataTypes origType = groupMap.get(variable.name).getType();
			try
			{
				if((origType != value.getType() && origType != VariantDataTypes.PASSWORD))
					value.changePrimaryType(origType, true);
			}
			catch(DataConversionException e)
			{
				if(transaction != null)
					transaction.log(LogLevel.ERROR, " for transaction : " + transaction.getOriginalPath() + "Unable to convert data type for variable: " + variable.fullyQualifiedName, e);
			}
		}
		groupMap.put(variable.name, value);

		firePostSetEvent(variable, groupWasAdded, writeover);
	}
	
	private void firePreSetEvent(VariableName variable, boolean groupWasAdded, boolean writeover)
	{
		// Only growth can change the count. For example, overwriting "Local.x" leaves size alone,
		// while first writing "Local.y" or creating a new group marks it for a recount.
		if(groupWasAdded || !writeover)
			recalcSize = true;
	}
	
	private void firePostSetEvent(VariableName variable, boolean groupWasAdded, boolean writeover)
	{
		
	}

	/**
	 * Shows the cached size field without recounting it, so it may be stale while the resized flag
	 * is true. XML values print only "XML", not their contents.
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("Namespace: ");
		builder.append(namespace);
		
		builder.append("\nPath: ");
		builder.append(projectPath);
		
		builder.append("\nSize: ");
		builder.append(size);
		builder.append(", (resized: ");
		builder.append(recalcSize);
		builder.append(")");
		
		builder.append("\n");
		for(String group : values.keySet())
		{
			builder.append("\n");
			builder.append(group);
			
			Map<String, VariantData> groupMap = values.get(group);
			for(Map.Entry<String, VariantData> entry : groupMap.entrySet())
			{
				builder.append("\n\t");
				builder.append(entry.getKey());
				
				VariantData value = entry.getValue();
				builder.append(": ");
				if(value != null)
				{
					switch(value.getType())
					{
						case XML:
							builder.append("XML");
							break;
						default:
							builder.append(value.toString());
					}
				}
				else
					builder.append("NULL");
			}
		}
		
		return builder.toString();
	}
}
