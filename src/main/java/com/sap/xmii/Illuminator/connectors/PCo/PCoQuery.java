/*
 * Sends one XML request document to a PCo agent over a socket and hands the parsed reply to a
 * Processor. The constructor copies the agent address, port and SSL flag from the connector's
 * parameters. doQuery opens a new socket, sets the read timeout, writes the document as UTF-8,
 * reads the reply with ProtocolReader and closes the connection in its finally block.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.security.core.server.https.SecureConnectionFactory;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.ProtocolReader;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.w3c.dom.Document;

public class PCoQuery {

	private static final Logger LOG = new Logger(PCoQuery.class, LogCategory.CONNECTOR);
	public static final int BUFFER_SIZE = 1024;

	private PCoConnector connector;

	private String ip = null;
	private int port;
	private boolean useSSL = false;

	/**
	 * Address, port and SSL flag are read only here, so later parameter changes do not reach this
	 * instance; the keystore and timeout are read on each query.
	 */
	public PCoQuery(PCoConnector connector) {
		this.ip = connector.getParameters().getAgentIP();
		this.port = connector.getParameters().getAgentPort();
		this.useSSL = connector.getParameters().useSSL();
		this.connector = connector;
	}

	public void doQuery(QueryData data, Document doc, Processor processor) {
		Socket pcoSocket = null;
		DataInputStream clientReceive = null;

		try {
			if (useSSL) {
				String keyStoreName = connector.getParameters().getCertificateKeyStore();
				SecureConnectionFactory factory = new SecureConnectionFactory(keyStoreName, keyStoreName);
				pcoSocket = factory.createSocket(ip, port);
			} else {
				pcoSocket = new Socket(ip, port);
			}
		} catch (Exception e) {
			LOG.error("Unable to create socket connection to " + ip + ":" + port, e);
			// Failures to connect become CommunicationException, while failures after the socket
			// exists become LHException below.
			throw new CommunicationException(e);
		}

		try {
			int timeout = connector.getParameters().getTimeOut();

			// A numeric "Timeout" query parameter, in seconds, replaces the connector default; a
			// value such as "abc" is logged and the default kept.
			String sTimeout = data.getParameters().getParameter("Timeout");
			if (sTimeout != null) {
				try {
					timeout = Integer.parseInt(sTimeout);
					if (LOG.isDebugEnabled())
						LOG.debug("Overriding server timeout with value " + sTimeout + " seconds");
				} catch (NumberFormatException e) {
					LOG.warn("Unable to override server timeout with value " + sTimeout + ", using default of "
							+ timeout + " seconds");
				}
			}
			// Converts seconds to milliseconds, e.g. 30 becomes 30000; a value of 0 means reads
			// never time out.
			pcoSocket.setSoTimeout(timeout * 1000);

			OutputStreamWriter clientSend = new OutputStreamWriter(
					new BufferedOutputStream(pcoSocket.getOutputStream(), BUFFER_SIZE), "UTF-8");

			clientSend.write(XMLHandler.outputXMLDoc(doc, true));
			// The flush pushes the buffered request out before the code blocks waiting for the
			// reply.
			clientSend.flush();

			clientReceive = new DataInputStream(new BufferedInputStream(pcoSocket.getInputStream(), BUFFER_SIZE));
			ProtocolReader reader = new ProtocolReader(clientReceive);

			processor.processResponse(data, (ResultModel) reader.getDataModel());
		} catch (Exception ex) {
			LOG.error("Error while executing PCo Query. ", ex);
			throw new LHException(ex);
		} finally {

			try {
				if (clientReceive != null)
					clientReceive.close();

				// Closing the socket also closes its output stream, so the writer needs no close
				// of its own.
				if (pcoSocket != null)
					pcoSocket.close();
			} catch (IOException ex) {
				LOG.fatal(ex);
			}
		}
	}

}
