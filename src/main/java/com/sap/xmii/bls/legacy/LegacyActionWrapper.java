/*
 * Runs an action from the legacy action framework (IAction, IMappable, IInvoke) as a node of the
 * BLS engine. One LegacyTransactionWrapper is shared through the transaction instance's
 * accompaniment data; it is created on first use either by generateTypeMap or by doExecute.
 * getVariableType builds a name-to-type map once, by creating the action and reading the TypeInfo
 * of its inputs and outputs. doExecute creates a new action, converts each instance variable into
 * the Java type the action declares, invokes it, and copies its outputs back. hasVariable only
 * reads the map that getVariableType builds, so a type lookup must happen first.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.engine.BaseAction;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.IInvoke;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.TypeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LegacyActionWrapper extends BaseAction
{
	private static final long serialVersionUID = 1L;
    private static final boolean DEEP_DEBUG = false;
    /**
     * Maps this action's variable names to engine types; null until the first getVariableType call
     * and set back to null when building fails, so the next lookup tries again.
     */
    public Map<VariableName, VariantDataTypes> types;

    public LegacyActionWrapper( String typeName, String name, String description, LayoutItem layout, List<ILink> inputLinks, List<ILink> outputLinks,
            Map<VariableName, VariantData> parameters )
    {
        super( true, typeName, name, description, layout, inputLinks, outputLinks, parameters, true  );
        
		setName(name);
		setDescription(description);
        types = null;
        
        initialize( name, description, parameters, inputLinks, outputLinks, layout );       
    }

    /**
     * Builds the type map on first call and answers from it afterwards; a name that is absent, or
     * a map that could not be built, gives UNKNOWN.
     */
    public VariantDataTypes getVariableType( ITransactionInstance instance, VariableName name )
    {
        if ( types == null )
        {
            // The empty map must exist before generation because addType writes into it directly.
            types = new HashMap<VariableName, VariantDataTypes>( );
            try
            {
                generateTypeMap( instance );
            }
            catch (RuntimeException e)
            {
                // A runtime failure leaves no half-built map behind, so a later call rebuilds it
                // from scratch before rethrowing.
                types = null;
                throw e;
            }
        }
        // generateTypeMap may itself set the map back to null after logging a failure, hence this
        // second null test.
        if ( types != null && types.containsKey( name ) )
        {
            return types.get( name );
        }
        return VariantDataTypes.UNKNOWN;
    }

    private void generateTypeMap( ITransactionInstance instance )
    {
        String logPrepender = "[" + getName( ) + "] [LegacyWrapper] ";
        // Retrieve transaction from accumpaniment data.

        LegacyTransactionWrapper transaction = null;
        // Reuses the transaction wrapper already on the instance, so every legacy node in one run
        // shares it.
        if ( !instance.containsAccumpanimentData( "$Legacy Transaction" ) )
        {
            try
            {
                // If creation fails, nothing is stored and the type map is left to be built
                // again on a later lookup.
                transaction = new LegacyTransactionWrapper( instance );
                instance.setAccumpanimentData( transaction, false );
            }
            catch (Exception e)
            {
                instance.log( LogLevel.ERROR, logPrepender + "Could not create legacy transaction for type mapping.", e );
                types = null;
                return;
            }
        }
        else
        {
            transaction = (LegacyTransactionWrapper) instance.getAccumpanimentData( "$Legacy Transaction" );
        }

        // Create the action to get its input, and output variable names.
        try
        {
            // The action is created here only to list its variable names; it is neither
            // initialized nor invoked.
            IAction action = transaction.createAction( getName( ), getTypeName( ) );
            IMappable map = (IMappable) action;
            for ( String name : map.Inputs( transaction ) )
            {
                TypeInfo type = map.GetTypeInfo( transaction, name );
                // A name without TypeInfo gets no entry, so getVariableType reports it as UNKNOWN.
                if ( type != null )
                {
                    // Inputs and outputs are both keyed by this action's name, so the engine sees
                    // them as variables of this node.
                    addType( new VariableName( getName( ), name ), type.getType( ) );
                }
            }
            for ( String name : map.Outputs( transaction ) )
            {
                TypeInfo type = map.GetTypeInfo( transaction, name );
                if ( type != null )
                {
                    addType( new VariableName( getName( ), name ), type.getType( ) );
                }
            }
        }
        catch (LegacyException e)
        {
            instance.log( LogLevel.ERROR, logPrepender + "Encountered an error while trying to create the '" + getName( ) + "' action.", e );
            // Only LegacyException is handled here; any other runtime exception reaches
            // getVariableType, which clears the map and rethrows.
            types = null;
        }
    }
    
    // Possible performance problem since we loop through every enum of VariantDataTypes.
    private void addType( VariableName name, Class type )
    {
        // Every constant whose class list holds a supertype of the given class writes the entry,
        // so the last such constant in declaration order wins; if none matches, no entry is made.
        for ( VariantDataTypes t : VariantDataTypes.values( ) )
        {   
            if ( t != null )
            {
                Class<?>[] cls = t.getClassTypes( );
                if ( cls != null )
                {
                    for ( Class<?> c : cls )
                    {
                        if ( c != null )
                        {
                            if( c.isAssignableFrom( type ))
                            {
                                types.put( name, t );
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Converts an engine value into the Java type the legacy action declares, returning null when
     * no conversion applies so the caller leaves that property unset. Each test asks whether the
     * declared type accepts the candidate class, so a property declared as Object takes the String
     * branch. A null or null-valued input becomes a default: an empty string, zero, false, the
     * current time for calendars, or an empty password or XML object.
     */
    private static Object translateObjectValue( ITransactionInstance instance, String name, VariantData value, TypeInfo type )
    {
        Object obj = null;

        try
        {
            if ( type.getType( ).isAssignableFrom( String.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = "";
                }
                else
                {
                    obj = value.stringValue( );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Byte.class ) )
            {
                obj = new Byte( value.byteValue( ) );
            }
            else if ( type.getType( ).isAssignableFrom( Short.class ) )
            {
                obj = new Short( value.shortValue( ) );
            }
            else if ( type.getType( ).isAssignableFrom( Integer.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Integer( 0 );
                }
                else
                {
                    obj = new Integer( value.intValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Long.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Long( 0 );
                }
                else
                {
                    obj = new Long( value.longValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Float.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Float( 0.0f );
                }
                else
                {
                    obj = new Float( value.floatValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( java.lang.Number.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Double( 0.0d );
                }
                else
                {
                    obj = new Double( value.doubleValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Double.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Double( 0.0d );
                }
                else
                {
                    obj = new Double( value.doubleValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Calendar.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new GregorianCalendar( );
                }
                else
                {
                    obj = value.calendarValue( );
                }
            }
            else if ( type.getType( ).isAssignableFrom( GregorianCalendar.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new GregorianCalendar( );
                }
                else
                {
                    obj = value.calendarValue( );
                }
            }
            else if ( type.getType( ).isAssignableFrom( Boolean.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new Boolean( false );
                }
                else
                {
                    obj = new Boolean( value.booleanValue( ) );
                }
            }
            else if ( type.getType( ).isAssignableFrom( PasswordData.class ) )
            {
                if ( value == null || value.isNull( ) )
                {
                    obj = new PasswordData( );
                }
                else if ( value.getType( ) == VariantDataTypes.PASSWORD )
                {
                    obj = value.passwordValue( );
                }
                else if ( value.getType( ) == VariantDataTypes.STRING )
                {
                    obj = new PasswordData( value.stringValue( ), true );
                }
            }
            else if ( type.getType( ).isAssignableFrom( XMLDataType.class ) )
            {
                try
                {
                    if ( value == null || value.isNull( ) )
                    {
                        obj = new XMLDataType( );
                    }
                    else
                    {
                        obj = value.xmlValue( );
                    }
                }
                catch (DataConversionException e)
                {
                    // Its not XML...
                    obj = new XMLDataType( );
                }
            }
            else
            {
                // An unsupported type is logged and returns null.
                instance.log( LogLevel.ERROR, "Unsupported type [" + type.getType( ).getName( ) + "] for the '" + name + "' property." );
            }
        }
        catch (Exception e)
        {
            // Any conversion failure is logged and returns null, so execution goes on with the
            // remaining properties.
            instance.log( LogLevel.ERROR, "Encountered an error while trying to initialize the '" + name + "' property.", e );
        }
        return obj;
    }

    /**
     * Runs one legacy action and returns its success flag. Unlike generateTypeMap, a failure to
     * create the transaction wrapper is not caught here and reaches the caller.
     */
    public boolean doExecute( INodeRunner runner, ITransactionInstance instance ) throws Exception
    {
        String logPrepender = "[" + getName( ) + "] [LegacyWrapper] ";
        // Retrieve transaction from accumpaniment data.

        LegacyTransactionWrapper transaction = null;
        if ( !instance.containsAccumpanimentData( "$Legacy Transaction" ) )
        {
            transaction = new LegacyTransactionWrapper( instance );
            instance.setAccumpanimentData( transaction, false );
        }
        else
        {
            transaction = (LegacyTransactionWrapper) instance.getAccumpanimentData( "$Legacy Transaction" );
        }
        boolean result = false;
        try
        {
            // A new action is created and initialized on each execution, so no state carries over
            // between runs.
            IAction action = transaction.createAction( getName( ), getTypeName( ) );
            action.InitAction( transaction, true );
            IMappable map = (IMappable) action;

            // Get all names.
            List<VariableName> names = instance.getVariableNames( getName( ) );

            for ( VariableName name : names )
            {
                // Only variables the action reports TypeInfo for are passed to it; other variables
                // of this node are skipped.
                TypeInfo type = map.GetTypeInfo( transaction, name.name );
                if ( type != null )
                {
                    Object value = translateObjectValue( instance, name.name, instance.getVariable( new VariableName( getName( ), name.name ), true ), type );
                    // A null from translateObjectValue means conversion failed or was unsupported,
                    // so the action keeps its own value for that property.
                    if ( value != null )
                    {
                        map.Set( transaction, name.name, value );
                    }
                }
            }

            IInvoke invokee = (IInvoke) action;

            // Execute the action
            invokee.Invoke( transaction, new LegacyLogWrapper( instance ) );

            // The flag is read before outputs are copied, and outputs are copied whether or not
            // the action succeeded.
            result = invokee.isSuccess( );

            // Get the output names.
            for ( String name : map.Outputs( transaction ) )
            {
                try
                {
                    // Outputs named "Class" are never copied back.
                    if ( !name.equals( "Class" ) )
                    {
                        Object value = map.Get( transaction, name );
                        instance.setVariable( new VariableName( getName( ), name ), new VariantData( value ), true );
                    }
                }
                catch (Exception e)
                {
                    instance.log( LogLevel.ERROR, logPrepender + "Encountered an error while trying to set the '" + name + "' property.", e );
                }
            }
        }
        catch (LegacyException e)
        {
            instance.log( LogLevel.ERROR, logPrepender + "Encountered an error while trying to create the '" + getName( ) + "' action.", e );

            result = false;
        }
        return result;
    }

    @Override
    public void createDynamicValues( ITransactionInstance instance ) throws Exception
    {
    }

    @Override
    public Named cloneNamed( )
    {
        return new LegacyActionWrapper( getTypeName( ), getName( ), getDescription( ), getRawLayout( ), getExpressionLinks( ), getOutputLinks( ), new HashMap<VariableName, VariantData>( getParameters( ) ) );
    }

    @Override
    public boolean hasVariable( ITransactionInstance instance, VariableName name )
    {
        return types.containsKey( name );
    }
}
