/*
 * Answers a request listing every data buffer job known to the DataBufferManager singleton,
 * optionally narrowed by a status list, as one seven-column dataset of job settings. Unlike
 * ViewEntries, no parameter is required, and an empty or fully filtered-out list is not an error:
 * the dataset is still written with its headers and no rows. Only a failure to load the jobs ends
 * the request with an error, and that happens before anything is written to the builder.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.dataqueue.DataBufferJob;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.enums.DataBufferJobStatus;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Vector;

public class ViewJobs implements IRequestProcessor
{
	private static final Logger LOG = new Logger( ViewJobs.class );

	public void processRequest( QueryData data )
	{
		IBuilder builder = data.getBuilder();
		DataBufferJob[] jobs = null;
		try
		{
			jobs = DataBufferManager.getInstance().getDataBufferJobs();
		}
		catch( DataBufferManagerException e )
		{
			LOG.error( "Failed to get jobs", e );
			ErrorHandler.handleError( data, e );
			return;
		}

		// filter by status
		String status = data.getRequest().getParameter( "status" );
		// A filter that matches nothing yields null here, which the row loop below treats as zero
		// rows.
		jobs = filterByStatus( jobs, status );

		builder.QueryBegin();
		DataBufferFactory.addSuccessfulMsg( data, false );

		builder.DatasetStart();
		// The column order here must match the order of the print calls in the row loop below.
		MetaData[] metaData = new MetaData[ 7 ];
		metaData[ 0 ] = new MetaData( "Name" );
		metaData[ 0 ].setSQLDataType( Types.CHAR );

		metaData[ 1 ] = new MetaData( "Status" );
		metaData[ 1 ].setSQLDataType( Types.CHAR );

		metaData[ 2 ] = new MetaData( "NextRunTime" );
		metaData[ 2 ].setSQLDataType( Types.TIMESTAMP );

		metaData[ 3 ] = new MetaData( "RetryInterval" );
		metaData[ 3 ].setSQLDataType( Types.BIGINT );

		metaData[ 4 ] = new MetaData( "MaxRetryCount" );
		metaData[ 4 ].setSQLDataType( Types.INTEGER );

		metaData[ 5 ] = new MetaData( "DaysRetention" );
		metaData[ 5 ].setSQLDataType( Types.INTEGER );

		metaData[ 6 ] = new MetaData( "System" );
		metaData[ 6 ].setSQLDataType( Types.CHAR );
		builder.ProcessMetaData( metaData );

		if( jobs != null )
		{
			for( int i = 0; i < jobs.length; i++ )
			{
				builder.DataBegin();
				builder.PrintString( jobs[ i ].getFilter() );
				builder.PrintString( jobs[ i ].getStatus().toString() );
				builder.PrintTimestamp( jobs[ i ].getNextRunTime() );
				builder.PrintLong( jobs[ i ].getRetryInterval() );
				builder.PrintInteger( jobs[ i ].getMaxRetryCount() );
				builder.PrintInteger( jobs[ i ].getDaysRetention() );
				builder.PrintString( jobs[ i ].getSystem() );
				builder.DataEnd();
			}
		}
		builder.DatasetEnd();

		builder.QueryComplete();
	}

	private static DataBufferJob[] filterByStatus( DataBufferJob[] jobs, String status )
	{
		if( jobs == null || jobs.length == 0 || status == null || status.trim().length() == 0 )
		{
			return jobs;
		}
		// Uses the same matching as ViewEntries.filterByStatus: a case-insensitive comparison of
		// each job's status text against the requested values, with at most one add per job and
		// null jobs or null statuses dropped.
		Vector<DataBufferJob> ret = new Vector<DataBufferJob>();
		String[] statuses = DataBufferFactory.csvToArray( status );
		if( statuses == null || statuses.length == 0 )
		{
			return jobs;
		}
		for( int i = 0; i < jobs.length; i++ )
		{
			if( jobs[ i ] != null )
			{
				DataBufferJobStatus stat = jobs[ i ].getStatus();
				if( stat != null )
				{
					String jobStat = stat.toString();
					for( int k = 0; k < statuses.length; k++ )
					{
						if( jobStat.equalsIgnoreCase( statuses[ k ] ) )
						{
							ret.add( jobs[ i ] );
							break;
						}
					}
				}
			}
		}
		// Returns null, not an empty array, when nothing matched.
		if( ret.isEmpty() )
		{
			return null;
		}
		return ret.toArray( new DataBufferJob[0] );
	}
}
