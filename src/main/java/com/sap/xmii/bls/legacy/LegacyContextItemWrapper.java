/*
 * Adapts engine data to the legacy ContextItem contract in one of three modes fixed by the
 * constructor. A static item holds a copy of a transaction attribute. A dynamic item reads the
 * engine variable (location, name) on every access. An action item finds a legacy action by name
 * in the shared "$Legacy Transaction" accompaniment data. Name, description and range always come
 * from staticDataValue. Every setter and saveToNode throws LegacyException, and engine lookup
 * errors are rethrown as LegacyException tagged CONTEXTITEM.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.IAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LegacyContextItemWrapper extends ContextItem implements Named
{
	
	/**
	 * Mode codes held in type. The mode selects the behaviour of compareTo, getType, getValue and
	 * isReadOnly, and any other value reaches a default branch that throws.
	 */
	private static final int STATIC_ITEM = 0;
	private static final int DYNAMIC_ITEM = 1;
	private static final int ACTION_ITEM = 2;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the name, value, description and range for static items. For dynamic and action items
	 * it holds only the name, with an empty value, an empty description and a range of 0 to 0.
	 */
	protected DescribedVariantData staticDataValue;
	/**
	 * Not set for static items, whose branches never read it. Dynamic and action items need it for
	 * their lookups.
	 */
	protected ITransactionInstance instance;
	/**
	 * First part of the VariableName used in dynamic lookups. It is set only by the dynamic
	 * constructor.
	 */
	protected String locationToWrap;
	private boolean isReadonly;
	private final int type;
	
	private LegacyContextItemWrapper(LegacyContextItemWrapper copy)
	{
		// The copy gets its own cloned value but shares the same engine instance.
		staticDataValue = (DescribedVariantData)copy.staticDataValue.cloneNamed( );
		instance = copy.instance;
		locationToWrap = copy.locationToWrap;
		isReadonly = copy.isReadonly;
		type = copy.type;
	}
	public LegacyContextItemWrapper(TransactionAttribute typeInfoItem) throws DataConversionException
	{
		staticDataValue = new DescribedVariantData( typeInfoItem.getName( ), typeInfoItem.getValue( ) );
		staticDataValue.setDescription( typeInfoItem.getDescription( ) );
		// Both range limits are 0, so getMinRange and getMaxRange always report 0 for static
		// items.
		staticDataValue.setMaximim( 0.0 );
		staticDataValue.setMinimum( 0.0 );
		isReadonly = true;
		type = STATIC_ITEM;
	}
	
	public LegacyContextItemWrapper( ITransactionInstance instance, String locationToWrap, String name) throws DataConversionException
	{
		super(  );
		this.instance = instance;
		this.locationToWrap = locationToWrap;
		// Only the name is kept here. The value is read live from the engine variable
		// (locationToWrap, name).
		staticDataValue = new DescribedVariantData( name, new VariantData( ) );
		staticDataValue.setDescription( "" );
		staticDataValue.setMaximim( 0.0 );
		staticDataValue.setMinimum( 0.0 );
		isReadonly = true;
		type = DYNAMIC_ITEM;
	}
	
	public LegacyContextItemWrapper( ITransactionInstance instance, String actionName, IAction action) throws DataConversionException
	{
		super(  );
		isReadonly = true;
		this.instance = instance;
		type = ACTION_ITEM;
		// Only the action name is kept. The action is found by that name in the shared legacy
		// transaction at each access.
		staticDataValue = new DescribedVariantData( actionName, new VariantData( ) );
		staticDataValue.setDescription( "" );
		staticDataValue.setMaximim( 0.0 );
		staticDataValue.setMinimum( 0.0 );
	}
	
	@Override
	public int compareTo(Object o) 
	{
		try
		{
			// Static items compare their stored value, and dynamic items compare the current
			// engine variable. Action items compare their name with a String argument. Any other
			// argument falls through into the default branch and throws.
			switch(type)
			{
				case STATIC_ITEM:
				{
					return staticDataValue.compareTo( o );
				}
				case DYNAMIC_ITEM:
				{
					return instance.getVariable( new VariableName(locationToWrap, getName()), true ).compareTo(o);	
				}
				case ACTION_ITEM:
				{
					if(o instanceof String)
					{
						String name = (String) o;
						if(name != null)
						{
							return staticDataValue.getName().compareTo( name );
						}
					}
				}
				default:
				{
					throw new LegacyException("compareTo", LegacyComponentEnum.CONTEXTITEM);
				}	
			}
		} 
		catch (InvalidVariableException e) 
		{
			throw new LegacyException("compareTo", LegacyComponentEnum.CONTEXTITEM);
		}
	}

	@Override
	public long getId() 
	{
		// Every wrapper reports id 0.
		return 0;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getType() 
	{
		try
		{
			switch(type)
			{
				case STATIC_ITEM:
				{
					return staticDataValue.getObject( ).getClass();
				}
				case DYNAMIC_ITEM:
				{
					return instance.getVariable( new VariableName(locationToWrap, getName()), true ).getObject().getClass();
				}
				case ACTION_ITEM:
				{
					// This expects the accompaniment data to be a LegacyTransactionWrapper and
					// returns the class of the action found by name.
					LegacyTransactionWrapper transaction = (LegacyTransactionWrapper)instance.getAccumpanimentData( "$Legacy Transaction" );
					return transaction.getActionByName( staticDataValue.getName( ) ).getClass();
				}
				default:
				{
					throw new LegacyException("getType", LegacyComponentEnum.CONTEXTITEM);
				}	
			}
		} 
		catch (InvalidVariableException e)
		{
			throw new LegacyException("getType", LegacyComponentEnum.CONTEXTITEM);
		} 
		catch (DataConversionException e) 
		{
			throw new LegacyException("getType", LegacyComponentEnum.CONTEXTITEM);
		}
	}

	@Override
	public Object getValue() 
	{
		try
		{
			switch(type)
			{
				case STATIC_ITEM:
				{
					return staticDataValue.getObject();
				}
				case DYNAMIC_ITEM:
				{
					return instance.getVariable( new VariableName(locationToWrap, getName()), false ).getObject();
				}
				case ACTION_ITEM:
				{
					LegacyTransactionWrapper transaction = (LegacyTransactionWrapper)instance.getAccumpanimentData( "$Legacy Transaction" );
					// Action items return the legacy action object itself as their value.
					return transaction.getActionByName( staticDataValue.getName( ) );
				}
				default:
				{
					throw new LegacyException("getValue", LegacyComponentEnum.CONTEXTITEM);
				}
			}
		} 
		catch (InvalidVariableException e) 
		{
			throw new LegacyException("getValue", LegacyComponentEnum.CONTEXTITEM);
		} 
		catch (DataConversionException e) 
		{
			throw new LegacyException("getValue", LegacyComponentEnum.CONTEXTITEM);
		}

	}

	@Override
	public boolean isReadOnly() 
	{
		// Static items report the stored flag, which their constructor sets to true. Dynamic and
		// action items report false.
		switch(type)
		{
			case STATIC_ITEM:	
				return isReadonly;
			case DYNAMIC_ITEM:
				return false;
			case ACTION_ITEM: 
				return false;
			default:
				throw new LegacyException("isReadOnly", LegacyComponentEnum.CONTEXTITEM);	
		}
	}

	@Override
	public final String toString() 
	{
		return super.toString();
	}

	@Override
	public String getDescription() 
	{
		return  staticDataValue.getDescription( );
	}

	@Override
	public double getMaxRange() 
	{
		return staticDataValue.getMaximum( );
	}

	@Override
	public double getMinRange() 
	{
		return staticDataValue.getMinimum( );
	}

	@Override
	public String getName() 
	{
		return staticDataValue.getName( );
	}

	@Override
	public final Element saveToNode(Document doc) 
	{
		// Declared final so subclasses cannot replace the throwing behaviour. The setters below
		// follow the same pattern.
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setReadOnly(boolean value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setValue(Object value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setDescription(String value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setMaxRange(double value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setMinRange(double value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}

	@Override
	public final void setName(String value) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}
	@SuppressWarnings("rawtypes")
	@Override
	public final void setType(Class c) 
	{
		throw new LegacyException("setType", LegacyComponentEnum.CONTEXTITEM);	
	}
	@Override
	public Named cloneNamed( )
	{
		// Uses the copy constructor, so the clone keeps the same mode and instance but has its own
		// value object.
		return new LegacyContextItemWrapper(this);
	}
}
