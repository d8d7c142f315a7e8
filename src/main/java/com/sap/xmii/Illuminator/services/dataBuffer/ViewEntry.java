/*
 * Answers a request for a single buffer entry by numeric id. It writes the entry's summary row
 * through ViewEntries.printData, then a second two-column dataset listing the entry's stored
 * parameters as name/value text. How the parameters are found depends on the entry's data type.
 * For a DataBufferPayload the names come from Input annotations on the target method, found by
 * reflection. For a QueryBufferData they come from the keys of its parameter map, and any other
 * data type leaves the second dataset with headers and no rows.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.bls.engine.DataBufferPayload;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.data.QueryBufferData;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ViewEntry implements IRequestProcessor
{
	private final static Logger LOG = new Logger( ViewEntry.class );

	public void processRequest( QueryData data )
	{
		String id = data.getParameters().getParameter( "id" );
		if( id == null || id.trim().length() == 0 )
		{
			ErrorHandler.printErrorReturn( null, "NO_ENTRY_ID", data );
			return;
		}
		DataBufferEntry entry = null;
		try
		{
			entry = DataBufferManager.getInstance().getBufferEntry( Long.parseLong( id ) );
		}
		catch( DataBufferManagerException e )
		{
			LOG.error( "Failed to get entry " + id, e );
			ErrorHandler.handleError( data, e );
			return;
		}
		if( entry == null )
		{
			ErrorHandler.printErrorReturn( null, "NO_ENTRY_FOUND", data );
			return;
		}
		IBuilder builder = data.getBuilder();
		builder.QueryBegin();
		DataBufferFactory.addSuccessfulMsg( data, false );
		ViewEntries.printData( new DataBufferEntry[]{ entry }, builder );

		builder.DatasetStart();
		MetaData metaData[] = new MetaData[ 2 ];
		metaData[ 0 ] = new MetaData( "ParameterName" );
		metaData[ 0 ].setSQLDataType( Types.CHAR );
		metaData[ 1 ] = new MetaData( "ParameterValue" );
		metaData[ 1 ].setSQLDataType( Types.CHAR );
		builder.ProcessMetaData( metaData );

		BufferData params = entry.getData();
		if( params instanceof DataBufferPayload )
		{
			printData( ( DataBufferPayload ) params, builder );
		}
		else if( params instanceof QueryBufferData )
		{
			printData( ( QueryBufferData ) params, builder );
		}
		builder.DatasetEnd();

		builder.QueryComplete();
	}

	private void printData( DataBufferPayload data, IBuilder builder )
	{
		if( data == null || builder == null )
		{
			return;
		}
		ArrayList<Serializable> params = data.getParameters();
		if( params == null || params.size() == 0 )
		{
			return;
		}

		Class<? extends Object> action = data.getTargetAction();
		String methodName = data.getMethodName();
		// The method is looked up by the name and exact parameter types stored in the payload, so
		// these must match a public method of the target action class.
		Class[] parameterTypes = data.getMethodParameters().toArray( new Class[0] );
		try
		{
			Method method = action.getMethod( methodName, parameterTypes );
			Annotation[][] paramAnn = method.getParameterAnnotations();
			// Parameter positions without annotations are skipped, but i still indexes the stored
			// values, so names and values stay aligned by position. For example, in a
			// three-parameter method with only positions 0 and 2 annotated, the rows pair those
			// annotations with params.get(0) and params.get(2).
			for( int i = 0; i < paramAnn.length; i++ )
			{
				if( paramAnn[ i ] == null || paramAnn[ i ].length == 0 )
				{
					continue;
				}
				// Only the first annotation of each parameter is read and taken as its Input,
				// whose name fills the ParameterName column.
				Input in = ( Input ) paramAnn[ i ][ 0 ];
				Serializable v = params.get( i );
				String value = null;
				if( v != null )
				{
					value = v.toString();
				}
				builder.DataBegin();
				builder.PrintString( in.name() );
				builder.PrintString( value );
				builder.DataEnd();
			}
		}
		catch( SecurityException e )
		{
			// A reflection failure is logged and reported here and ends the parameter listing,
			// while the caller still closes the dataset and the query.
			LOG.error( "Failed to create result data", e );
			ErrorHandler.handleError( data, e );
		}
		catch( NoSuchMethodException e )
		{
			LOG.error( "Failed to create result data", e );
			ErrorHandler.handleError( data, e );
		}
	}

	private static void printData( QueryBufferData data, IBuilder builder )
	{
		if( data == null || builder == null )
		{
			return;
		}
		Map params = data.getParams();
		if( params == null )
		{
			return;
		}
		// Rows follow the map's own iteration order. Keys are cast to String, and null values are
		// printed as null.
		Iterator it = params.keySet().iterator();
		while( it.hasNext() )
		{
			String name = ( String ) it.next();
			Object value = params.get( name );
			builder.DataBegin();
			builder.PrintString( name );
			builder.PrintString( value != null ? value.toString() : null );
			builder.DataEnd();
		}
	}


}
