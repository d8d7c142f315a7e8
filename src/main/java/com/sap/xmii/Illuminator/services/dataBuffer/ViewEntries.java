/*
 * Answers a request for the buffer entries of one job. It reads the job name, loads that job's
 * entries from the DataBufferManager singleton, optionally narrows them by a status list, and
 * writes them as one nine-column dataset through the request's builder. An empty job name, a load
 * failure or an empty result after filtering each end the request with an error instead of a
 * dataset. The static printData is also called by ViewEntry to write its single-entry row, so both
 * requests share this column layout.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Vector;

public class ViewEntries implements IRequestProcessor
{
	private static final Logger LOG = new Logger (ViewEntries.class);

	public void processRequest( QueryData data )
	{
		// The job name comes from the query parameters, while the status filter further down is
		// read from the raw request.
		String job = data.getParameters().getParameter( "job" );
		if( job == null || job.trim().length() == 0 )
		{
			ErrorHandler.printErrorReturn( null, "NO_DATA_BUFFER_JOB", data );
			return;
		}

		// Load the buffer entries of the job
		DataBufferEntry[] entries = null;
		try
		{
			entries = DataBufferManager.getInstance().getBufferEntriesForFilter( job );
		}
		catch( DataBufferManagerException e )
		{
			LOG.error( "Failed to get entries for job " + job, e );
			ErrorHandler.handleError( data, e );
			return;
		}

	    // filter by status
		String status = data.getRequest().getParameter( "status" );
		// filterByStatus returns null when no entry matches, so the check below reports a filter
		// that matched nothing with the same NO_DATA_BUFFER_JOB error as a job with no entries.
		entries = filterByStatus( entries, status );

		if( entries == null || entries.length == 0 )
		{
			ErrorHandler.printErrorReturn( null, "NO_DATA_BUFFER_JOB", data );
			return;
		}

		IBuilder builder = data.getBuilder();
		builder.QueryBegin();
		printData( entries, builder );
		DataBufferFactory.addSuccessfulMsg( data, false );
		builder.QueryComplete();
	}

	/**
	 * Writes one dataset: the metadata columns, then one row per entry. The print calls in the
	 * loop must keep the same order and count as the nine metadata columns, so adding or
	 * reordering a column means changing both places. A null array still produces the header with
	 * no rows.
	 */
	static void printData( DataBufferEntry[] entries, IBuilder builder )
	{
		builder.DatasetStart();
		MetaData metaData[] = new MetaData[ 9 ];
		metaData[ 0 ] = new MetaData( "ID" );
		metaData[ 0 ].setSQLDataType( Types.BIGINT );
		metaData[ 1 ] = new MetaData( "Source" );
		metaData[ 1 ].setSQLDataType( Types.CHAR );
		metaData[ 2 ] = new MetaData( "Type" );
		metaData[ 2 ].setSQLDataType( Types.CHAR );
		metaData[ 3 ] = new MetaData( "Status" );
		metaData[ 3 ].setSQLDataType( Types.CHAR );
		metaData[ 4 ] = new MetaData( "UserName" );
		metaData[ 4 ].setSQLDataType( Types.CHAR );
		metaData[ 5 ] = new MetaData( "InitialDate" );
		metaData[ 5 ].setSQLDataType( Types.TIMESTAMP );
		metaData[ 6 ] = new MetaData( "LastRetryDate" );
		metaData[ 6 ].setSQLDataType( Types.TIMESTAMP );
		metaData[ 7 ] = new MetaData( "RetryCount" );
		metaData[ 7 ].setSQLDataType( Types.INTEGER );
		metaData[ 8 ] = new MetaData( "Comment" );
		metaData[ 8 ].setSQLDataType( Types.CHAR );
		builder.ProcessMetaData( metaData );

		if( entries != null )
		{
			for( int i = 0; i < entries.length; i++ )
			{
				builder.DataBegin();
				builder.PrintLong( entries[ i ].getID() );
				builder.PrintString( entries[ i ].getFilter() );
				builder.PrintString( entries[ i ].getType().toString() );
				builder.PrintString( entries[ i ].getStatus().toString() );
				builder.PrintString( entries[ i ].getUser() );
				builder.PrintTimestamp( entries[ i ].getInitialDate() );
				builder.PrintTimestamp( entries[ i ].getRetryDate() );
				builder.PrintInteger( entries[ i ].getRetryCount() );
				builder.PrintString( entries[ i ].getComment() );
				builder.DataEnd();
			}
		}
		builder.DatasetEnd();
	}

	private static DataBufferEntry[] filterByStatus( DataBufferEntry[] entries, String status )
	{
		if( entries == null || entries.length == 0 || status == null || status.trim().length() == 0 )
		{
			return entries;
		}
		// Keeps only entries whose status text equals one of the requested statuses, ignoring
		// case. The inner break stops an entry being added twice when the list repeats a status.
		// For example, a status parameter naming two values keeps each entry matching either one,
		// and drops null entries and entries whose status is null.
		Vector<DataBufferEntry> ret = new Vector<DataBufferEntry>();
		String[] statuses = DataBufferFactory.csvToArray( status );
		// If the status text yields no values, no filtering is applied and the input array is
		// returned unchanged.
		if( statuses == null || statuses.length == 0 )
		{
			return entries;
		}
		for( int i = 0; i < entries.length; i++ )
		{
			if( entries[ i ] != null )
			{
				DataBufferEntryStatus stat = entries[ i ].getStatus();
				if( stat != null )
				{
					String entryStat = stat.toString();
					for( int k = 0; k < statuses.length; k++ )
					{
						if( entryStat.equalsIgnoreCase( statuses[ k ] ) )
						{
							ret.add( entries[ i ] );
							break;
						}
					}
				}
			}
		}
		// Null rather than an empty array signals to the caller that nothing matched.
		if( ret.isEmpty() )
		{
			return null;
		}
		return ret.toArray( new DataBufferEntry[0] );
	}
}
