/*
 * Holds the server-side state of one client connection and answers its connect, disconnect,
 * commit, rollback, prepare, execute, drop-statement and result requests. Prepared statements and
 * result contexts live in two maps keyed by ids from separate atomic counters that start at 1, so
 * ids of 0 and below are rejected on lookup. The connect handler checks a SCRAMSHA256 client proof
 * through the protocol handler's authentication context and settles a data format version from the
 * client's connect options; getConnectReplyData then reports that version back. Most handle
 * methods pass the packet to the superclass handleRequest once their own checks succeed.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.comunication.protocol.Packet;
import com.sap.db.jdbc.packet.DataPartAuthentication;
import com.sap.db.jdbc.packet.OptionsPart;
import com.sap.db.util.FullswapMem;
import com.sap.hana.dbprovider.NetworkProtocolServer;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.CommunicationException;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ProtocolHandler;
import com.sap.hana.dbprovider.protocol.parser.DataPartAuthenticationReply;
import com.sap.hana.dbprovider.protocol.parser.ReplyOptionsPart;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.util.SCRAMSHA256AuthenticationHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ConnectionContext extends BasicContext {
    private static final Logger PROTOCOLLOG = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOL);

    private ProtocolHandler    m_protocolHandler;
    /**
     * Connection id supplied by the creator and sent back to the client as option 1 in the connect
     * reply.
     */
    private int                m_ConnID = 0;
    /**
     * Set by handleConnectRequest; it stays 0 when the request carries no connect options.
     */
    private int                m_dataFormatVersion;
    /**
     * incrementAndGet on a fresh counter yields 1 first, so every issued statement or result id is
     * positive.
     */
    private AtomicLong         m_statementIDCounter;
    private AtomicLong         m_resultIDCounter;
    /**
     * Statements stay here from prepare until a drop request removes them; execute requests look
     * them up by statement id.
     */
    private HashMap<Long, PreparedStatementContext> m_prepareStatements;
    /**
     * Filled by createResultContext and emptied by deleteResultContext; getResultContext looks
     * entries up by the result id in the request.
     */
    private HashMap<Long, ResultContext> m_resultSets;
    
    public ConnectionContext (ProtocolHandler ph, int connID) {
       m_ConnID = connID;
       m_statementIDCounter = new AtomicLong();
       m_resultIDCounter = new AtomicLong();
       m_prepareStatements = new HashMap<Long, PreparedStatementContext>();
       m_resultSets = new HashMap<Long, ResultContext>();
       m_protocolHandler = ph;
    }

    public ProtocolHandler getProtocolHandler() {
        return m_protocolHandler;
    }

    public void handleDisconnectRequest(RequestPacket requestPacket) throws DBProviderException {
        super.handleRequest(requestPacket);
    }

    /**
     * Each call takes the next result id, so results created for different statements never share
     * an id within this connection.
     */
    public ResultContext createResultContext() {
        long id = m_resultIDCounter.incrementAndGet();

        ResultContext rc = new ResultContext(id);
        m_resultSets.put(id, rc);
        return rc;
    }

    /**
     * Closes the context first, then removes it from the map by its own result id.
     */
    public void deleteResultContext(ResultContext rc) {
        rc.close();
        m_resultSets.remove(rc.getResultSetID());
    }

    /**
     * The statement id is taken before the statement is built, so if createStatement throws, that
     * id is skipped and nothing is stored.
     */
    public PreparedStatementContext handlePrepareRequest(RequestPacket requestPacket) throws DBProviderException {
        PreparedStatementContext ps = PreparedStatementContext.createStatement(m_statementIDCounter.incrementAndGet(), this, requestPacket);
        m_prepareStatements.put(ps.getStatementid(), ps);
        return ps;
    }

    public void handleConnectRequest(RequestPacket requestPacket) throws DBProviderException {

        try {
            AuthenticationContext ac = m_protocolHandler.getAuthenticationContext();
            if (ac == null) {
                throw new CommunicationException("Wrong authentication context.", true);
            }

            SCRAMSHA256AuthenticationHandler ah = ac.getAuthenticationHandler();
      
            // check authetication
            DataPartAuthentication authData = requestPacket.getAuthenticationPart();
            // The two nextField calls step onto the second field, which must hold the method name;
            // a null part or one with fewer than two fields is rejected.
            if (authData == null || !authData.nextField() || !authData.nextField()) {
                throw new CommunicationException("Wrong connect request. Illegal part structure.", true);
            }
    
            String method = authData.getBase().getString(authData.getCurrentOffset(), authData.getCurrentFieldLen());
            if (!method.equals("SCRAMSHA256")) {
                throw new CommunicationException("Wrong connect request. Wrong authetication method.", true);
            }
        
            // query credentials and check authentication
            if (!authData.nextField() ) {
                throw new CommunicationException("Wrong connect request. Illegal part structure.", true);
            }
          
            // The third field is itself an authentication part: its bytes are copied into a new
            // FullswapMem and parsed as a nested DataPartAuthentication whose first field is the
            // client proof.
            DataPartAuthentication innerAuthData;
            FullswapMem base = new FullswapMem(authData.getBase().getBytes(authData.getCurrentOffset(),
                                                                           authData.getCurrentFieldLen()));
            innerAuthData = new DataPartAuthentication(base, 1);
            if (!innerAuthData.nextField()) {
                throw new CommunicationException("Wrong connect request. Illegal part structure.", true);
            }

            byte[] clientproof = innerAuthData.getBase().getBytes(innerAuthData.getCurrentOffset(),
                                                                  innerAuthData.getCurrentFieldLen());
       
            // The handler is checked only after parsing, so a malformed packet is reported as a
            // structure error even when the handler is missing.
            if (ah == null) {
                throw new CommunicationException("Wrong authentication context. Couldn't get authentication handler", true);
            }

            if (!ah.validate(clientproof)) {
                throw new CommunicationException("Wrong username or password.", true);
            }
        } catch (SQLException sqlEx) {
            // SQLExceptions raised while reading the packet parts are rethrown as
            // CommunicationException with the original message appended.
            throw new CommunicationException("Wrong connect request. " + sqlEx.getMessage(), true);
        }

        OptionsPart opt = requestPacket.getConnectOptions();
        if (opt == null) {
            PROTOCOLLOG.warn("Connect options not found in connect request.");
        } else {
            int dataFormatVersion1 = 0;
            int dataFormatVersion2 = 0;

            // The part is read at its current option before nextOption advances it, so the first
            // option is examined too. Option 12 supplies the first data format version and option
            // 23 the second; all other options are only logged.
            do {
                switch (opt.getOptionName()) {
                case 12:
                    dataFormatVersion1 = opt.getOptionIntValue();
                    break;
                case 23:
                    dataFormatVersion2 = opt.getOptionIntValue();
                    break;
                }
                // Logging failures are swallowed so that a value that cannot be rendered does not
                // abort the connect. Option names outside the ConnectOption_String table are
                // logged as their number.
                try {
                    int optName = opt.getOptionName();
                    PROTOCOLLOG.info("Connect option {0}({1}) = {2}",
                            new Object[] {
                            optName < Packet.ConnectOption_String.length ? Packet.ConnectOption_String[optName] : optName,
                            opt.getOptionTypeString(),
                            opt.getOptionValue()});
                }  catch (Exception e) {}

            } while (opt.nextOption());

            // Without option 23, the option 12 value is capped at 3 and 2 is lowered to 1: 5 gives
            // 3, 2 gives 1, and 0 stays 0.
            if (dataFormatVersion2 == 0) {
                m_dataFormatVersion = ( dataFormatVersion1 <= 3 ) ? dataFormatVersion1 : 3;
                // data format version 2 is answered with 1
                if (m_dataFormatVersion == 2) {
                    m_dataFormatVersion = 1;
                }
            } else {
                // With option 23, values 1, 4, 5 and 6 are kept, 3 and anything below 4 become 1,
                // and anything above 6 is capped at 6; e.g. 7 gives 6 and 2 gives 1.
                int maxSupportedEngineFormat = 6;
                m_dataFormatVersion = 1;

                switch(dataFormatVersion2) {
                case 1:
                case 4:
                case 5:
                case 6:
                    m_dataFormatVersion = dataFormatVersion2;
                    break;
                case 3:
                    m_dataFormatVersion = 1;
                    break;
                default:
                    if (dataFormatVersion2 < 4) {
                        m_dataFormatVersion = 1;
                    } else if (dataFormatVersion2 > maxSupportedEngineFormat) {
                        m_dataFormatVersion = maxSupportedEngineFormat;
                    } else {
                        m_dataFormatVersion = 1;
                    }
                    break;
                }
            }
        }

        PROTOCOLLOG.info("Choosen dataformat = {0}", new Object[] {m_dataFormatVersion});
        // The packet reaches the superclass handler only after authentication has passed, since
        // every failure above throws first.
        super.handleRequest(requestPacket);
    }

    public void getDisconnectReplyData(ReplyPacket replyPacket) throws DBProviderException{
        replyPacket.initDisconnect();
    }
    public void getConnectReplyData(ReplyPacket replyPacket) throws DBProviderException{
        // The authentication reply names SCRAMSHA256 and follows it with an empty byte field.
        DataPartAuthenticationReply data = replyPacket.initAuthenticationMethodReply();
        data.addRow(2);
        data.putString("SCRAMSHA256", data.getExtent());
        data.addArg(data.getExtent(), 0);
        data.putBytes(new byte[] {}, data.getExtent());
        data.addArg(0, (byte)0);
        data.close();

        ReplyOptionsPart opt = replyPacket.addOptionsPart(42);

        opt.addIntOption(1, m_ConnID);
        opt.addStringOption(11, NetworkProtocolServer.getSysID());

        // set dataformat and datatype versions
        if (m_dataFormatVersion == 1
         || m_dataFormatVersion == 3) {
            // Option 12 only carries 1 or 3. Any other chosen version, including 0 when no options
            // were sent, is answered with 1.
            opt.addIntOption(12, m_dataFormatVersion);
        } else {
            opt.addIntOption(12, 1);
        }

        if (m_dataFormatVersion == 1
         || m_dataFormatVersion == 4
         || m_dataFormatVersion == 5
         || m_dataFormatVersion == 6) {
            // Option 23 is sent only for versions 1, 4, 5 and 6, so a chosen 3 or 0 leaves it out;
            // e.g. a client asking for 5 through option 23 gets 1 in option 12 and 5 in option 23.
            opt.addIntOption(23, m_dataFormatVersion);
        }

        opt.addIntOption(16, 6);

        opt.addBoolOption(4, true);
        opt.addBoolOption(18, true);

        opt.addBoolOption(24, true);
        opt.addBoolOption(2, true);

        opt.addIntOption(15, 0);

        opt.addBoolOption(19, true);

        opt.addIntOption(21, 1);

        opt.addBoolOption(28, true);

        opt.addBoolOption(20, false);
        opt.close();
    }

    public void handleCommitRequest(RequestPacket requestPacket) throws DBProviderException {
        super.handleRequest(requestPacket);
    }
    public void getCommitReplyData(ReplyPacket result) {
        result.initCommit();
    }

    public void handleRollbacktRequest(RequestPacket requestPacket) throws DBProviderException {
        super.handleRequest(requestPacket);
    }
    public void getRollbackReplyData(ReplyPacket result) {
        result.initRollback();
    }

    /**
     * A statement id of 0 or below does nothing: no entry is removed, the superclass handler is
     * not called, and null is returned. A positive id that is not registered throws.
     */
    public PreparedStatementContext handleDropStatementIDRequest(RequestPacket requestPacket) throws DBProviderException {
        PreparedStatementContext ps = null;

        long stmtID = requestPacket.getStmtID();
        if (stmtID > 0) {
            ps = m_prepareStatements.remove(stmtID);
            if (ps == null) {
                throw new DBProviderException("Couldn't find statement with id " + stmtID + ".", false);
            }
            super.handleRequest(requestPacket);
        }

        return ps;
    }
    public void getDropStatementIDReplyData(ReplyPacket result) {
        result.initReply(0);
    }

    /**
     * The statement processes its execute data first; the superclass handler runs only if that
     * succeeds, and the same statement is returned so the caller can build the reply.
     */
    public PreparedStatementContext handleExecuteRequest(RequestPacket requestPacket) throws DBProviderException {
        long stmtID = requestPacket.getStmtID();
        if (stmtID <= 0) {
            throw new DBProviderException("Invalid statement id "+ stmtID +".", false);
        }
        PreparedStatementContext ps = m_prepareStatements.get(stmtID);
        if (ps == null)
            throw new DBProviderException("Invalid statement id "+ stmtID +".", false);
        ps.handleExecuteRequest(requestPacket);

        super.handleRequest(requestPacket);

        return ps;
    }

    /**
     * Validates and looks up the result id before handing the packet to the superclass handler.
     * Ids come only from createResultContext, so only positive ones can match.
     */
    public ResultContext getResultContext(RequestPacket requestPacket) throws DBProviderException{
        long resultID = requestPacket.getResultID();
        if (resultID <= 0) {
            throw new DBProviderException("Invalid resultID id "+ resultID +".", false);
        }
        ResultContext rc = m_resultSets.get(resultID);
        if (rc == null) {
            throw new DBProviderException("Could not find result set with id " + resultID + ".", false);
        }
        super.handleRequest(requestPacket);
        return rc;
    }

    public void getCloseResultSetReplyData(ReplyPacket result) {
        result.initReply(0);
    }
}
