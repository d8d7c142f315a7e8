package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the Illuminator IP21OLEDB Connector class.  
 * It allows for Illuminator to query data from an IP21 OLEDB source through
 * a UDC Connector.
 */
public final class IP21OLEDB extends AbstractConnector 
{
	/** The category that messages should be logged to. */
	private static final Logger LOG = new Logger( IP21OLEDB.class, LogCategory.CONNECTOR );

	private static final int STATUS_TIMEOUT = 10;

	private com.sap.xmii.Illuminator.connectors.UDC.Parameters udcParameters;
	private Parameters queryParams;


    /**
     * Gets a list of the mode queries that this IP21OLEDB connector
     * supports.
     * 
     * @return A string array containing the list of query modes.
     */
	public String[] getQueryModes()
	{
		return QueryFactory.getModes();
	}


	public ConnectorStatus getStatus()
	{
		String name = PropertiesUtil.getPropertyValue( getInitParams(), "Name" );
		String type = PropertiesUtil.getPropertyValue( getInitParams(), "ConnectorType" );

		// construct a url
		StringBuffer url = new StringBuffer();
		url.append( IllumWebUtil.getLocalHostURL() );
		url.append( IllumWebUtil.getServletContext( "Illuminator" ) );
		url.append( "?Server=" ).append( name );
		url.append( "&mode=TableList" );
		url.append( "&timeout=" ).append( STATUS_TIMEOUT );
		url.append( "&Content-Type=text/xml" );
				
		// test the connection
		String sURL = url.toString();

		try
		{
			byte[] data = ServletRunner.run( sURL );
			Document doc = XMLUtil.parse( new StringReader( new String( data, "UTF-8" ) ) );
			Element rowset = doc.getDocumentElement();
			Node child =  rowset.getFirstChild();
			if( child.getNodeName().equalsIgnoreCase( "FatalError" ) )
			{ 
				return new ConnectorStatus( name, type, false ); // no connection
			}			
		}
		catch( Throwable e )
		{
			return new ConnectorStatus( name, type, false ); // no connection
		}
				
		return new ConnectorStatus( name, type, true ); // apparently connected			
	}


	public void setNewParameters( QueryData data )
	{
		// load the connector space parameters
		queryParams = new Parameters( data, getInitParams() );
	}


	protected Parameters getParameters()
	{
		return queryParams;
	}


	protected com.sap.xmii.Illuminator.connectors.UDC.Parameters getUDCParameters()
	{
		return udcParameters;
	}


    public void doProcessRequest(QueryData data ) 
    {
		// prepare the UDC parameters [param overrides in arguments]
		udcParameters = new com.sap.xmii.Illuminator.connectors.UDC.Parameters( getInitParams(), data );

		setNewParameters( data );	// load the connector space parameters

		if( queryParams.isDataQuery() ) 
		{
			processDataQuery( data );
		}
		else 
		{
			processNameQuery( data );
		}
    }


	private void processDataQuery( QueryData data )
	{
		String mode = queryParams.getExecMode();
		LOG.debug( "Processing IP21 OLEDB data query for mode [" + mode + "]..." );

		Query query = QueryFactory.createQueryType( mode, this );
		if( query == null ) 
		{	
			throw new LHException( "INVALID_EXECMODE_ERROR", mode );
		}

		// perform a tag group query if necessary.
		if( queryParams.getMask() != null )
		{
			lookupTagsinGroup( data );
		}

		// get the tag MetaData
		MetaDataCollection allData = lookupTagInformation( data );
		MetaData[] myData = allData.getMetaDataArray();
		query.setMetaData( myData );
		
		// check if any tags were found at all
		int validatedTagCount = allData.getCount();
		if( validatedTagCount == 0 )
		{		
			throw new LHException( "NO_TAG_ERROR" );
		}

		// process point query
		query.processRequest( data );
	}	


	private void processNameQuery( QueryData data )
	{
		String mode = queryParams.getExecMode();
		LOG.debug( "Processing IP21 OLEDB name query for mode [" + mode + "]..." );

		Query query = QueryFactory.createQueryType( mode, this );
		if( query == null ) 
		{
			throw new LHException( "INVALID_EXECMODE_ERROR", mode );
		}

		query.processRequest( data );
	}


	/**
	 * Perform a lookup of any tags that are in a group.
	 * @param data The query data.
	 */
	private void lookupTagsinGroup( QueryData data )
	{
		// this is a tag group query
		// a new Query Data object is needed for this query
		QueryData temp = new QueryData( data.getRequest(), data.getResponse(), data.getParameters(), data.getServiceConnection() );
		new TagsInGroupHandler().lookupTagsInGroup( this, temp, queryParams );	
	}


	/**
	 * Perform a lookup of the tags contained in data.
	 */
	private MetaDataCollection lookupTagInformation( QueryData data )
	{
		// a new Query Data object is needed for this query
		QueryData temp = new QueryData( data.getRequest(), data.getResponse(), data.getParameters(), data.getServiceConnection() );
		return new TagMetaDataHandler().getTagMetaData( this, temp, queryParams );
	}


    /**
     * This connector cannot be cloned.
     *
     * @exception CloneNotSupportedException Always thrown
     */
	public final Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

}
