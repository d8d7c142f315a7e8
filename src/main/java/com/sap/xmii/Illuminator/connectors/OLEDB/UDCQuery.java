/*
 * Sends one request to the UDC service over a TCP socket and streams the reply into a data
 * consumer. doQuery connects to the IP and port from the UDC Parameters and sets the read timeout.
 * sendRequest then writes the request map as a UTF-8 XML ExecutionContext, and a DataReader parses
 * the reply into the builder. Each call opens and closes its own socket.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.connectors.UDC.Parameters;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.lisa.DataReader;
import com.sap.xmii.Illuminator.tools.lisa.DataReaderHelper;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

public class UDCQuery
{
	private static final Logger LOG = new Logger(UDCQuery.class, LogCategory.CONNECTOR);
	
	/**
	 * Buffer size in bytes for both the outgoing and incoming socket streams.
	 */
	private static final int BUFFER_SIZE = 65535;

	public static final String QUERY 			= "query";
	public static final String TABLE_LIST 		= "tablelist";
	public static final String COLUMN_LIST 		= "columnlist";
	
	private Parameters parameters;

	public UDCQuery(Parameters parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Perform a query on the UDC, specified by the parameters
	 * @param data
	 * @param params
	 */
	public void doQuery(QueryData data, Map params)
	{
		doQuery(data.getBuilder(), data, params);
	}

	/**
	 * Perform a query on the UDC, into the given IDataConsumer object
	 * @param builder
	 * @param data
	 * @param params
	 */
	public void doQuery(IDataConsumer builder, QueryData data, Map params)
	{
		Socket				    mySocket 	  = null;
		OutputStreamWriter	clientSend 	  = null;
		DataInputStream		clientReceive = null;

		//open the client socket
		try
		{
			mySocket = new Socket(parameters.getIP(),parameters.getPort());
		}
		catch(Exception e)
		{
			LOG.error("Unable to create socket connection to " + parameters.getIP() + ":" + parameters.getPort(), e);
			// Connect failures are logged with the target address and rethrown as
			// CommunicationException, distinct from the LHException used after connecting.
			throw new CommunicationException(e); 
		}
		
		// The configured timeout is in seconds and becomes a read timeout in milliseconds, e.g. 30
		// gives 30000.
		try
		{
			//set up the time out
			mySocket.setSoTimeout(parameters.getTimeOut() * 1000);

			//create the output stream to send the request
			clientSend = new OutputStreamWriter(new BufferedOutputStream(mySocket.getOutputStream(), BUFFER_SIZE), 
												"UTF-8");
			// The request is flushed before reading starts, so its bytes are on the wire while the
			// reader waits.
			sendRequest(clientSend, params);

			//get the result
			clientReceive = new DataInputStream(new BufferedInputStream(mySocket.getInputStream(), BUFFER_SIZE));

			//feed the input stream into the data reader
			DataReader reader = new DataReader(new DataReaderHelper(builder, data), false);			
			reader.read(clientReceive);
		}
		catch(Exception e)
		{
			// Timeouts, I/O and parse errors all surface as LHException carrying the original
			// cause.
			throw new LHException("OLEDB Query error " + e.getMessage(), e);
		}
		finally
		{
			// Closed in reverse order of creation, each in its own try so one failed close does
			// not skip the rest.
			if(clientReceive != null)
				try { clientReceive.close(); } catch(Exception e) {}
			if(clientSend != null)
				try { clientSend.close(); } catch(Exception e) {}
			if(mySocket != null)
				try { mySocket.close(); } catch(Exception e) {}
		}
	}

	private void sendRequest(OutputStreamWriter out, Map params) throws IOException
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<ExecutionContext>");
		
		//append each param
		Iterator i = params.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			xml.append("<param name=\"");
			// Keys and values must be Strings, since each is cast before being XML-encoded into
			// the attribute.
			xml.append(LHUtilFunctions.xmlEncode((String)entry.getKey()));
			xml.append("\" value=\"");
			xml.append(LHUtilFunctions.xmlEncode((String)entry.getValue()));
			xml.append("\"/>");
		}

		xml.append("</ExecutionContext>");
		
		//send down the wire
		out.write(xml.toString());
		// Pushes the text through the writer and the BufferedOutputStream onto the socket.
		out.flush();
	}	
}
