package com.sap.hana.dbprovider;

import com.sap.db.util.FullswapMem;
import com.sap.db.util.MessageTranslator;
import com.sap.db.util.StructuredBytes;
import com.sap.db.util.StructuredMem;
import com.sap.db.vsp001.CmdMessType;
import com.sap.hana.dbprovider.exception.CommunicationException;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.DBProviderIOException;
import com.sap.hana.dbprovider.exception.FeatureNotSupportedException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ProtocolHandler;
import com.sap.hana.dbprovider.protocol.handler.impl.AdminProtocolHandler;
import com.sap.hana.dbprovider.protocol.model.AuthenticationContext;
import com.sap.hana.dbprovider.protocol.model.ConnectionContext;
import com.sap.hana.dbprovider.protocol.model.PreparedStatementContext;
import com.sap.hana.dbprovider.protocol.model.ReplyPacketPool;
import com.sap.hana.dbprovider.protocol.model.ResultContext;
import com.sap.hana.dbprovider.protocol.model.StatementContext;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.util.HexDump;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests received from DBAccessCockpit are handled by this class. 
 * <p>
 * Packets are processed using parser classes ({@link RequestPacket} and {@link ReplyPacket}). 
 */
public class SessionThread extends Thread {

    /**
     * Logger for HANA SDA category.
     */
    private static final Logger LOG = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA);
    
    /**
     *  Regular logger for this class. 
     */
    private static final Logger LOG_LOC = new Logger(SessionThread.class);
    
    /**
     * Logger for HANA_SDA_COMMUNICATION category.
     */
    private final static Logger COMMUNICATIONLOG = new CategoryLogger(ServerAdaptor.class,
            LogCategory.HANA_SDA_COMMUNICATION);

    /**
     * Source of unique session ids.
     */
    private static AtomicLong uniqueID = new AtomicLong();
    
    /**
     * Unique number of connection.
     */
    private static AtomicInteger connectionCounter = new AtomicInteger();

    /**
     * Connected socket from Adaptor. 
     */
    private Socket clientSocket;
    
    /**
     * Input stream from the socket. 
     */
    private InputStream instream;

    /**
     * Output stream from the socket. 
     */
    private OutputStream outstream;
    
    /**
     * Id of the last received message and id for this session.
     */
    private int m_MessageID = 0;
    private long m_SessionID = -1;
    
    /**
     * Protocol handler instance for processing request packets. 
     */
    private ProtocolHandler m_protocolHandler;
    
    /**
     * Instance of reply packet generator. 
     */
    private ReplyPacketPool m_replyPacketPool;
    private boolean m_forceDisconnect;

    /**
     * Constructor for creating a new instance for handling requests to the DBAccessCockpit. 
     * <p>
     * Creates a new instance of a class for processing packets received from the DBAccessCockpit.
     * <p>
     * One instance of this class exists for each connection started by the DBAccessCockpit until 
     * the connection is stopped.
     * 
     * @param socket    Open socket. 
     * @throws DBProviderException
     */
    public SessionThread(Socket socket, ProtocolHandler protocolHandler) throws DBProviderException {
        // Ids come from incrementAndGet on a shared counter, so the first session gets 1 and no
        // two sessions in this JVM share an id. The -1 default is replaced before run starts.
        m_SessionID = uniqueID.incrementAndGet();
        clientSocket = socket;
        m_protocolHandler = protocolHandler;
        m_replyPacketPool = new ReplyPacketPool();
        m_forceDisconnect = false;
    }

    /**
     * Thread processing incoming data from the DBAccessCockpit. 
     */
    public void run() {
        try {
            // read open connection request
            instream = clientSocket.getInputStream();
            outstream = clientSocket.getOutputStream();
            receiveInfoRequest();

            // This fixed reply to the info request is written with sendRawData, not sendData, so
            // no session id or message id is patched into it.
            StructuredBytes infoRequestReply = new StructuredBytes(new byte[] { 4, 14, 0, 4, 1, 0, 0, 0 });
            sendRawData(infoRequestReply, infoRequestReply.size());

            do {
                ReplyPacket reply = null;
                try {
                    StructuredMem request = receiveData();
                    reply = handleReply(request);
                    sendData(reply, reply.length());
                    m_replyPacketPool.freeRequestPacket(reply);
                    reply = null;
                }
                catch (DBProviderIOException e) {
                    // I/O failures are rethrown before the broader catches so that no error reply
                    // is attempted on a broken connection. The outer catch in run logs the failure
                    // and releases the socket.
                    throw e;
                }
                catch (DBProviderException e) {
                    // This catch must stay ahead of catch (Exception), because DBProviderException
                    // is also an Exception. It carries the server's own error code, SQL state and
                    // close-session flag; the generic handler always closes the session.
                    handleErrorReply(reply, e);
                }
                catch (Exception e) {
                    handleErrorReply(reply, e);
                } 
            } while (!m_forceDisconnect);
            // This is reached only after a disconnect request has set m_forceDisconnect and its
            // reply has been sent.
            release();
        }
        catch (Exception e) {
            LOG.error("Communication error.", e);
            release();
        }
    }

    /**
     * Sends error package to the DBAccessCockpit.
     * <p>
     * Create and sends error package from exception of type DBProvider exception.
     * Collects exception information, like error code, message and sql state, and
     * sends it to the DBAccessCockpit in error package.
     * If close session flag is true (it is exception of type CommunicationException or flag is set to true by server), also raises exception
     * which results in closing the connection and deleting session instance.
     * 
     * @param reply packet description structure
     * @param e DBProviderException exception that happened in a session
     * @throws Exception
     */
    private void handleErrorReply(ReplyPacket reply, DBProviderException e) throws Exception {
        int errorCode = e.getErrorCode();
        String sqlState = e.getSqlState();
        //if server passes exception from a session return all error info to the client (DbAccessCockpit)
        handleErrorReply(reply, e, errorCode, e.getMessage(), sqlState, e.isCloseSession());
    }

    /**
     * Sends error package to the DBAccessCockpit.
     * <p>
     * Create and sends error package from exception.
     * The close session flag is always set, so the exception is raised again
     * which results in closing the connection and deleting session instance.
     * 
     * @param reply packet description structure
     * @param e exception that happened in a session
     * @throws Exception
     */
    private void handleErrorReply(ReplyPacket reply, Exception e) throws Exception {
        int errorCode = DBProviderException.DEFAULT_DBPROVIDER_ERROR_CODE;
        String sqlState = DBProviderException.DEFAULT_DBPROVIDER_SQLSTATE;
        // all unknown exceptions are unexpected - by server, set close session and return all error info to the client (DbAccessCockpit)
        // assumption: server code must not give unexpected exceptions
        handleErrorReply(reply, e, errorCode, e.toString(), sqlState, true);
    }

    /**
     * Sends error package to the DBAccessCockpit.
     * <p>
     * Create error package from exception, containing all the exception information.
     * Error package is sent to the DBAccessCockpit. If close session flag is set (it is exception of type CommunicationException or flag is set to true by server), 
     * also raises exception which results in closing the connection and deleting session instance.
     * 
     * @param reply packet description structure
     * @param e exception that happened in a session
     * @param errorCode error code
     * @param errorText error description
     * @param sqlState sql state code
     * @param closeSession close session flag
     * @throws Exception
     */
    private void handleErrorReply(ReplyPacket reply, Exception e, int errorCode, String errorText, String sqlState, boolean closeSession)
            throws Exception {
        // A pooled packet is fetched here when the failure happened before the caller held one.
        if (reply == null)
            reply = m_replyPacketPool.getReplyPacket(m_protocolHandler.getPacketSize());
        reply.initErrorRequest(errorCode, sqlState, errorText);//reply on error request, returning error code, sqlstate and error description
        reply.closePacket();
        sendData(reply, reply.length());
        m_replyPacketPool.freeRequestPacket(reply);
        reply = null;
        // Rethrowing hands control to the outer catch in run, which ends the loop and releases the
        // socket. With closeSession false, the error reply alone is sent and the loop continues.
        if (closeSession)
            throw e;
    }

    /**
     * Writes session id and message id into the header of the reply packet and sends it.
     * 
     * @param userPacket reply object
     * @param len number of bytes to send
     * @throws CommunicationException I/O exceptions when sending data
     */
    private void sendData(StructuredMem userPacket, int len) throws CommunicationException {
        // get pointer to byte array
        StructuredBytes rawPacket = (StructuredBytes)userPacket.getPointer(0);
        // Every reply header carries the 8-byte session id at offset 0 and the id of the last
        // received message at offset 8. That id is the one set by receiveData, so each reply
        // echoes its request's message id.
        rawPacket.putInt8(m_SessionID, 0);
        rawPacket.putInt4(m_MessageID, 8);
        sendRawData(rawPacket, len);
    }

    /**
     * Sends reply packet of a given length to the DBAccessCockpit.
     * Sent data is logged in debug mode.
     * 
     * @param packet header part of reply data packet 
     * @param len    header + data length
     * @throws DBProviderIOException I/O exception
     */
    private void sendRawData(StructuredBytes packet, int len) throws DBProviderIOException {
        if (LOG_LOC.isDebugEnabled()) {
            LOG_LOC.debug("SEND DATA: " + HexDump.asHexString(packet.bytes(), 0, len));
            HexDump.dumpPacket("SEND DATA:", packet.bytes(), len);
        }
        OutputStream ostream;
        try {
            // This lazy lookup covers the case where run has not yet cached the output stream.
            if (outstream == null) {
                outstream = clientSocket.getOutputStream();
            }
            ostream = outstream;
        }
        catch (IOException exc) {
            throw new DBProviderIOException("sendRawData: getOutputStream failed");
        }
        try {
            ostream.write(packet.bytes(), 0, len);
        }
        catch (IOException exc) {
            // The socket is closed before the exception is thrown, so clientSocket is null from
            // here on and later calls to release only log.
            release();
            throw new DBProviderIOException("Connection to client lost; check client and network status [System error: "
                    + exc.getMessage() + "]");
        }
    }

    /**
     * Create structured reply packet from byte array.
     * 
     * @param buf
     *            byte array.
     * @return Structured object wrapping byte array.
     */
    protected StructuredBytes replyMem(byte[] buf) {
        return new FullswapMem(buf);
    }
    
    /**
     * Receive packet data from DBAccesCockpit.
     * <p>
     * Data is returned to the caller and also logged, when logger is in debug mode.
     * 
     * @return structured bytes object containing data received from the Adaptor. 
     * @throws CommunicationException error in data communication, exception includes error message.
     */
    protected StructuredMem receiveData() throws DBProviderException {
        boolean firstPacket = true;
        byte[] header = new byte[32];
        int dataLength = 0;
        int bytesRead = 0;
        byte[] readBuf = null;
        StructuredBytes replyHeader = null;
        StructuredBytes result = null;
        try {
            InputStream instream = this.instream;
            while (firstPacket || bytesRead < dataLength) {
                // The 32-byte header may arrive over several read calls. A stream that ends early
                // is treated as an invalid header, or as a closed socket if it was closed locally.
                int headerLength = instream.readNBytes(header, 0, 32);
                if (headerLength != 32) {
                    if (!clientSocket.isClosed())
                        throw new CommunicationException("Too few bytes received. Packet header is invalid.", true);
                    else    //socket has been closed from outside, it can be done either by adaptor or by server, throw communication exception to signal session destroy
                        throw new CommunicationException("Socket closed by application.", true);
                }
                if (firstPacket) {
                    replyHeader = replyMem(header);
                    firstPacket = false;
                    // The header holds the message id at offset 8 and the length of the data after
                    // the header at offset 12.
                    dataLength = replyHeader.getInt4(12);
                    m_MessageID = replyHeader.getInt4(8);
                    // Capping the length at Integer.MAX_VALUE - 32 keeps dataLength + 32, the
                    // total packet size, within int range. The first buffer holds at most 4096
                    // bytes and grows only as data actually arrives.
                    if (dataLength < 0 || dataLength > Integer.MAX_VALUE - 32)
                        throw new CommunicationException("Packet header is invalid.", true);
                    // the buffer grows with the data actually received
                    readBuf = new byte[Math.min(dataLength + 32, 4096)];

                    System.arraycopy(header, 0, readBuf, 0, 32);
                    bytesRead = 32;
                }
                // A single read may return fewer bytes than requested, so reading repeats until
                // the full declared length has been consumed. A zero-length packet skips this loop
                // and returns the header alone.
                for (int actSendLength = dataLength; actSendLength > 0;) {
                    if (bytesRead == readBuf.length) {
                        // The buffer doubles but never exceeds the packet size, and long
                        // arithmetic prevents overflow. For example, with dataLength 10000 the
                        // buffer goes from 4096 to 8192 and then to 10032.
                        readBuf = Arrays.copyOf(readBuf,
                                (int) Math.min((long) dataLength + 32, 2L * readBuf.length));
                    }
                    int chunkRead;
                    try {
                        chunkRead = instream.read(readBuf, bytesRead,
                                Math.min(actSendLength, readBuf.length - bytesRead));
                    }
                    catch (ArrayIndexOutOfBoundsException arrayExc) {
                        throw new CommunicationException(MessageTranslator.translate("error.chunkoverflow",
                                Integer.toString(actSendLength), Integer.toString(bytesRead),
                                Integer.toString(readBuf.length)), true);
                    }
                    // A negative result is end of stream, meaning the peer closed the connection
                    // in mid-packet.
                    if (chunkRead < 0) {
                        throw new CommunicationException(MessageTranslator.translate("error.data.receivefailed"), true);
                    }
                    bytesRead += (chunkRead);
                    actSendLength -= (chunkRead);
                }
                // The returned buffer is exactly the packet size once the loop finishes, because
                // growth stops at dataLength + 32.
                result = replyMem(readBuf);
            }
            if (LOG_LOC.isDebugEnabled()) {
                LOG_LOC.debug("RECEIVE DATA:" + HexDump.asHexDump(readBuf));
            }
        }
        catch (IOException ioexc) {
            release();
            throw new DBProviderIOException(MessageTranslator.translate("error.data.receivefailed.reason",
                    ioexc.getMessage()));
        }
        if (LOG_LOC.isDebugEnabled()) {
            HexDump.dumpPacket("RECEIVE DATA:", result.bytes(), result.size());
        }
        return result;
    }

    /**
     * Shuts down connection and releases socket.
     */
    public void release() {
        try {
            clientSocket.close();
        }
        catch (IOException ioexc) {
            LOG.error("Exception: " + ioexc.getMessage());
        }
        catch (NullPointerException nullexc) {
            LOG.error("Exception: " + nullexc.getMessage());
        }
        finally {
            // The field is cleared even when close fails, so a second call reaches the
            // NullPointerException catch and only logs.
            clientSocket = null;
        }
    }

    /**
     * Reads the info request from the client, logs the client protocol version
     * and skips the variable options.
     * 
     * @return request as structured bytes
     * @throws CommunicationException exceptions when receiving data
     */
    protected StructuredBytes receiveInfoRequest() throws DBProviderException {
        // The info request has a fixed 12-byte part, followed by variable options.
        byte[] connectReply = new byte[12];
        try {
            // The request may arrive over several read calls.
            int replyLen = instream.readNBytes(connectReply, 0, 12);
            if (replyLen < 12) {
                throw new CommunicationException(MessageTranslator.translate("error.recv.connect"), true);
            }
            if (LOG_LOC.isDebugEnabled()) {
                LOG_LOC.debug("RECEIVE DATA:" + HexDump.asHexDump(connectReply));
            }
            StructuredBytes reply = new StructuredBytes(connectReply);
            // The major protocol version is the byte at offset 0, and the minor version is the
            // 2-byte value at offset 1.
            byte majorClientVersion = reply.getInt1(0);
            int minorClientVersion = reply.getInt2(1);
            COMMUNICATIONLOG.info("Client protocol version is {0}.{1}", new Object[] { majorClientVersion,
                    minorClientVersion });
            // Offset 11 holds the number of variable options, and each option takes 2 bytes. For
            // example, a count of 3 means 6 more bytes are read and discarded.
            byte varOptLen = reply.getInt1(11);
            if (varOptLen > 0) {
                byte[] varopt = new byte[2 * varOptLen];
                replyLen = instream.readNBytes(varopt, 0, 2 * varOptLen);
            }
            return reply;
        }
        catch (IOException ioexc) {
            throw new DBProviderIOException(MessageTranslator.translate("error.connect.receivefailed",
                    ioexc.getMessage()));

        }
    }

    /**
     * Wrapper for handling of received packet.
     * <p>
     * Structured mem object containing request data is passed to request packet that handles module specific 
     * returned packet creation, reply packet to client is created in reply packet. 
     * 
     * @param reply     structured request data received from the client
     * @return reply packet to send to the client
     */
    private ReplyPacket handleReply(StructuredMem reply) throws DBProviderException {

        RequestPacket requestPacket = new RequestPacket(reply);
        int message_type = requestPacket.getMessageType();

        // The packet size is taken from the current handler before the switch, which may replace
        // that handler during authentication.
        ReplyPacket result = m_replyPacketPool.getReplyPacket(m_protocolHandler.getPacketSize());

        switch (message_type) {

        case 65: // authentication
            AuthenticationContext authenticationContext = m_protocolHandler.getAuthenticationContext();
            if (authenticationContext == null) {
                authenticationContext = new AuthenticationContext();
                m_protocolHandler.setAuthenticationContext(authenticationContext);
            }
            authenticationContext.handleRequest(requestPacket);
            if (authenticationContext.isAdminSession()) {
                // An admin session wraps the existing handler. The authentication context is set
                // again on the wrapper so that later requests see it.
                m_protocolHandler = new AdminProtocolHandler(m_protocolHandler);
                m_protocolHandler.setAuthenticationContext(authenticationContext);
            }
            m_protocolHandler.handleAuthenticate();
            authenticationContext.getReplyData(result);
            break;

        case 2: { // SQL command
            StatementContext statementContext = m_protocolHandler.getStmtContext();
            if (statementContext == null) {
                statementContext = new StatementContext(m_protocolHandler.getConnectionContext());
                m_protocolHandler.setStmtContext(statementContext);
            }
            statementContext.handleRequest(requestPacket);
            statementContext.getReplyData(result);
        }
            break;

        case 3: { // prepare
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            PreparedStatementContext preparedStatementContext = connectionContext.handlePrepareRequest(requestPacket);
            preparedStatementContext.getReplyData(result);
        }
            break;

        case 13: { // execute
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            PreparedStatementContext preparedStatementContext = connectionContext.handleExecuteRequest(requestPacket);
            preparedStatementContext.getExecuteReplyData(result);
        }
            break;

        case 71: { // fetch next
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            ResultContext resultContext = connectionContext.getResultContext(requestPacket);
            resultContext.handleFetchRequest(requestPacket);
            resultContext.getFetchReplyData(result);
        }
            break;

        case 66: { // connect
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            if (connectionContext == null) {
                // The connection context is created lazily on first use. connectionCounter is
                // static, so its numbers are unique across all sessions.
                connectionContext = new ConnectionContext(m_protocolHandler, connectionCounter.incrementAndGet());
                m_protocolHandler.setConnectionContext(connectionContext);
            }
            connectionContext.handleConnectRequest(requestPacket);
            m_protocolHandler.handleConnect();
            connectionContext.getConnectReplyData(result);
            break;
        }
        case 77: { // disconnect
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            if (connectionContext == null) {
                connectionContext = new ConnectionContext(m_protocolHandler, connectionCounter.incrementAndGet());
                m_protocolHandler.setConnectionContext(connectionContext);
            }
            connectionContext.handleDisconnectRequest(requestPacket);
            m_protocolHandler.handleDisconnect();
            connectionContext.getDisconnectReplyData(result);
            // The flag ends the loop in run only after this reply has been sent.
            m_forceDisconnect = true;
            break;
        }
        case 67: { // commit
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            if (connectionContext == null) {
                connectionContext = new ConnectionContext(m_protocolHandler, connectionCounter.incrementAndGet());
                m_protocolHandler.setConnectionContext(connectionContext);
            }
            connectionContext.handleCommitRequest(requestPacket);
            m_protocolHandler.handleCommit();
            connectionContext.getCommitReplyData(result);
            break;
        }
        case 68: { // rollback
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            if (connectionContext == null) {
                connectionContext = new ConnectionContext(m_protocolHandler, connectionCounter.incrementAndGet());
                m_protocolHandler.setConnectionContext(connectionContext);
            }
            connectionContext.handleRollbacktRequest(requestPacket);
            m_protocolHandler.handleRollback();
            connectionContext.getRollbackReplyData(result);
            break;
        }
        case 70: { // drop statement id
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            PreparedStatementContext preparedStatementContext = connectionContext.handleDropStatementIDRequest(requestPacket);
            // A null result means no prepared statement matched, so the handler is not told about
            // a drop. The reply is built either way.
            if (preparedStatementContext != null)
                m_protocolHandler.handleDropStatementID(preparedStatementContext);
            connectionContext.getDropStatementIDReplyData(result);
            break;
        }
        case 69: { // close result set
            ConnectionContext connectionContext = m_protocolHandler.getConnectionContext();
            ResultContext resultContext = connectionContext.getResultContext(requestPacket);
            connectionContext.deleteResultContext(resultContext);
            connectionContext.getCloseResultSetReplyData(result);
            break;
        }
        default:
            // Bounds are checked before indexing the name table, so unknown or negative types
            // still produce a message. The false flag keeps the session open after the error
            // reply.
            throw new FeatureNotSupportedException("Message type ("+message_type+") "+(message_type < 0 || message_type >= CmdMessType.CmdMessTypeString.length ? "INVALID" : CmdMessType.CmdMessTypeString[message_type])+" isn't supported.", false);
        }
        // Only single-segment requests are handled. The packet is returned to the pool before
        // throwing because the error path fetches a fresh one from the pool.
        if (requestPacket.nextSegment() != -1) {
            m_replyPacketPool.freeRequestPacket(result);
            throw new FeatureNotSupportedException("Multiple segments aren't supported.", false);
        }
        // The packet is closed only after all reply data has been written, so the length reported
        // to sendData is final.
        result.closePacket();
        return result;
    }

}
