/*
 * Wraps a JCA (CCI) connection opened from a named connection factory and runs backend functions
 * on it by mapping XML request documents into MappedRecords and response records back into XML.
 * connect() must succeed before executeFunction, doCommit or doRollback, which throw when no
 * connection is held, while buildSampleXML opens and closes its own connection if none is open.
 * executeFunction hands the call to a JRARunnable, run either on the caller's thread or on a
 * worker thread depending on TransactionThreadManager, and the worker reads this instance's
 * connection, connectionFactory and threadNameListener. The static log is reassigned by every
 * constructor, so all instances write through the most recently constructed one.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedThreadFactory;
import com.sap.lhcommon.common.ThreadNameListener;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.mw.jco.jra.InteractionSpecFactory;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.TransactionThreadManager;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.DualLogger;
import com.sap.xmii.system.Logger;

import java.util.concurrent.ThreadFactory;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JCA Connection to a remote host
 *
 */
public class JRAConnection implements RemoteConnection
{
    private static final long serialVersionUID = 5984450290659981483L;
    /**
     * Static and shared by all instances; worker threads for executeFunction are created here with
     * the "mii-jra" name.
     */
    private static ThreadFactory JRA_THREAD_FACTORY = new NamedThreadFactory("mii-jra");
    private static final Logger CLASSLOG = new Logger(JRAConnection.class);
    /**
     * Static but set in each constructor, so every instance logs through the writer given to the
     * last constructed instance; it stays null only until the first constructor runs.
     */
    private static transient DualLogger log;

    private static final String BAPI_COMMIT_RFC = "BAPI_TRANSACTION_COMMIT";
    private static final String BAPI_ROLLBACK_RFC = "BAPI_TRANSACTION_ROLLBACK";

    private String factoryName;

    /**
     * Assigned in connect() and not cleared by disconnect(); record factories for requests,
     * commits and rollbacks come from it.
     */
    private ConnectionFactory connectionFactory = null;
    private transient Connection connection = null;
    /**
     * Written by JRARunnable.run on each call, so the value is whatever the last run chose.
     */
    private InteractionSpec interactionSpec = null;

    public JRAConnection(String factoryName)
    {
        this.factoryName = factoryName;
        log = new DualLogger( CLASSLOG, null );
    }

    public JRAConnection(String factoryName, ILogWriter logWriter)
    {
        this.factoryName = factoryName;
        log = new DualLogger( CLASSLOG, logWriter );
    }

    public RemoteConnectionType getConnectionType()
    {
        return RemoteConnectionType.JRA;
    }

    public String getFactoryName()
    {
        return factoryName;
    }

    /**
     * Connect to the host.
     *
     * @throws CommunicationException
     */
    public void connect() throws CommunicationException
    {
        try
        {
            // Closes any connection already held, so calling connect() twice replaces the old
            // connection instead of leaking it.
            disconnect();
            //connection == null
            this.connectionFactory = JRAUtil.openConnectionFactory( this.factoryName );
            this.connection = this.connectionFactory.getConnection();
        }
        catch( Exception e )
        {
            // Keeps isConnected() false after a failed open, even though connectionFactory may
            // already hold the newly opened factory.
            this.connection = null;
            CommunicationException ce = new CommunicationException(e);
            // The wrapper takes the cause's stack trace so logs point at where the open actually
            // failed.
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
        writeLog( LogLevel.DEBUG, "JRA Connection to " + factoryName + " has been opened" );
    }

    /**
     * Disconnect from the host.
     */
    public void disconnect()
    {
        if (this.connection != null)
        {
            try
            {
                this.connection.close();
                writeLog( LogLevel.DEBUG, "JRA Connection to " + factoryName + " has been closed" );
            }
            catch( Exception ex )
            {
                writeLog( LogLevel.WARN, "JRA Connection to " + factoryName + " close error, " + ex.getMessage());
            }
        }
        // Runs even when close() threw, so after disconnect() isConnected() is always false; close
        // errors are only logged as warnings.
        this.connection = null;
    }

    /**
     * Commit.
     */
    public void doCommit() throws Exception
    {
        // Sends an empty BAPI_TRANSACTION_COMMIT record with a null interaction spec; the response
        // record is read but not inspected, so only an exception from execute signals failure.
        if( !isConnected() )
            throw new Exception("No connection was established");

        // Create Request Record
        MappedRecord reqRecord = connectionFactory.getRecordFactory().createMappedRecord(BAPI_COMMIT_RFC);
        // Create interaction
        Interaction irBapiCommit = connection.createInteraction();
        // Execute interaction
        MappedRecord responseRecord = (MappedRecord) irBapiCommit.execute(null, reqRecord);
    }

    /**
     * Rollback.
     */
    public void doRollback() throws Exception
    {
        // Same pattern as doCommit with BAPI_TRANSACTION_ROLLBACK; the response is discarded.
        if( !isConnected() )
            throw new Exception("No connection was established");

        // Create Request Record
        MappedRecord reqRecord = connectionFactory.getRecordFactory().createMappedRecord(BAPI_ROLLBACK_RFC);
        // Create interaction
        Interaction irBapiRollback = connection.createInteraction();
        // Execute interaction
        MappedRecord responseRecord = (MappedRecord) irBapiRollback.execute(null, reqRecord);
    }

    /**
     * Returns the connection status, (true if connected, false otherwise).
     *
     * @return Connection Status
     */
    public boolean isConnected()
    {
        // Only reports whether a Connection object is held; the backend is not contacted.
        return connection != null;
    }

    /**
     * Execute a jra function.
     *
     * @param request request document.
     * @param function jra function name.
     * @param rfcType if it is set to 1 an interaction spec from the connection factory is used.
     *
     * @return response xmldatatype.
     * @exception Exception all Connection exceptions.
     */
    public XMLDataType executeFunction(XMLDataType request, String function, int rfcType) throws Exception
    {
        if( !isConnected() )
            throw new Exception("No connection was established");

        // The runnable keeps the request and reads the connection fields when it runs, not when it
        // is created.
        JRARunnable called = new JRARunnable(request,function,rfcType);
        // Without action threading the call runs inline and any exception captured by the runnable
        // is rethrown here.
        if( !TransactionThreadManager.INSTANCE.actionThreading() )
        {
            called.run();

            Exception ex = called.getError();

            if( ex != null )
                throw ex;
        }
        else
        {
            Thread th = null;
            try
            {
                th = JRA_THREAD_FACTORY.newThread(called);
                th.start();

                // wait for the worker thread; on an interrupt drop the connection
                while( true )
                {
                    // Thread.interrupted() clears the caller's flag; the interrupt is passed on to
                    // the worker and the connection is dropped, so later calls see isConnected()
                    // false until connect() is called again.
                    if (Thread.interrupted())
                    {
                        th.interrupt();
                        disconnect();
                        break;
                    }

                    // Checks the worker's own interrupt flag, which the worker does not clear, and
                    // drops the connection in that case too.
                    if (th.isInterrupted())
                    {
                        disconnect();
                        break;
                    }

                    // The loop polls without sleeping until the worker ends or an interrupt is
                    // seen.
                    if (!th.isAlive())
                        break;
                }
                // Waits for the worker even after an interrupt broke the loop, so the runnable's
                // error and response fields are settled before they are read.
                th.join();      // must

                Exception ex = called.getError();

                if( ex != null )
                    throw ex;

                // An error from the worker is thrown first; otherwise the response is returned,
                // which is null if run ended without setting it.
                return called.getResponse();
            }
            catch( InterruptedException ex )
            {
                // join() throws InterruptedException if the caller is interrupted again while
                // waiting; the connection is dropped before rethrowing.
                disconnect();
                throw ex;
            }
        }

        // Reached only on the inline path; the threaded path returns inside the try.
        return called.getResponse();
    }

    /**
     * Build request and response samples base on the real function call on the backend system.
     *
     * @param function jra function name.
     * @param sIncomingRequest optional request XML; if empty an empty request template is built.
     * @param isNewRFC not used.
     *
     * @return XMLDataType[0] is the sample request and XMLDataType[1] is the sample response.
     */
    public XMLDataType[] buildSampleXML (String function, String sIncomingRequest, boolean isNewRFC) throws Exception
    {
        // create the XML document
        Interaction interaction = null;
        LocalTransaction local = null;
        boolean selfConnected = false;
        Document responseXML = null;
        Document requestXML = null;
        XMLDataType requestXmlDocument = null;

        try
        {
            // A non-empty incoming request is parsed here, and a parse failure propagates out of
            // the method rather than becoming an error document.
            if (!StringUtil.isNullOrEmpty(sIncomingRequest))
            {
                // if sIncomingRequest exists, we will use it instead pass an empty request.
                requestXmlDocument = new XMLDataType(XMLHandler.createDocument(sIncomingRequest));
            }
            else
            {
                // no request is set.
                requestXmlDocument = null;
            }

            // selfConnected records that this method opened the connection, so only that
            // connection is closed in the finally block.
            if(!isConnected())
            {
                connect();
                selfConnected = true;
            }
            local = connection.getLocalTransaction();

            //local transaction
            try
            {
                // A failed begin is logged but not fatal; the rollback in the finally block is
                // still attempted.
                local.begin();
            }
            catch (Exception e)
            {
                log.getLogWriter().log( LogLevel.WARN, "Local JRA, begin exception", e );
            }
            //build request record
            interaction = connection.createInteraction();
            MappedRecord mRequest = null;
            // With a supplied request its contents are mapped into the record; otherwise an empty
            // record is turned into a template document.
            if (requestXmlDocument != null)
            {
                //the request was passed
                try
                {
                    RecordFactory factory = connectionFactory.getRecordFactory();
                    mRequest = factory.createMappedRecord(function);
                    JRAUtil.mapDocumentToRecord(requestXmlDocument, mRequest);
                    requestXML = requestXmlDocument.getDocument();
                }
                catch (Exception ex)
                {
                    String message = "Building Request Error, " + ex.getMessage();
                    writeLog( LogLevel.ERROR, message );
                    // The request slot gets an error document, but mRequest may still hold a
                    // partly filled record and is still executed below.
                    requestXML = createErrorDocument(message);
                }
            }
            else
            {
                //no request was passed - build an empty template
                try
                {
                    RecordFactory factory = connectionFactory.getRecordFactory();
                    mRequest = factory.createMappedRecord(function);
                    // Mode 1 is used for the request template, while responses here and in
                    // JRARunnable are mapped with mode 2.
                    requestXML = JRAUtil.mapRecordToDocument(mRequest, 1);
                }
                catch (Exception ex)
                {
                    String message = "Building Request Error, " + ex.getMessage();
                    writeLog( LogLevel.ERROR, message );
                    requestXML = createErrorDocument(message);
                }
            }
            //request record built
            //execute rfc function
            try
            {
                // mRequest is null only when record creation failed; execution is still attempted,
                // and its exception becomes the error response.
                if (mRequest == null)
                    writeLog( LogLevel.WARN, "Empty Request Used");

                MappedRecord response = (MappedRecord) interaction.execute(null, mRequest);

                // Any failure from execute or mapping is turned into an error document, so both
                // array slots are always filled when the method returns normally.
                responseXML = JRAUtil.mapRecordToDocument(response, 2);
            }
            catch (Exception ex)
            {
                String message = "Building Response Error, " + ex.getMessage();
                writeLog( LogLevel.ERROR, message);
                responseXML = createErrorDocument(message);
            }
            //function executed
        }
        finally
        {
            // The local transaction is rolled back rather than committed, so the sample call is
            // not committed through it; any Throwable from close or rollback is swallowed.
            if(selfConnected)
                disconnect();
            //close interaction and roll back the transaction
            try
            {
                if( interaction != null )
                    interaction.close();
                if(local != null)
                    local.rollback();
            }
            catch(Throwable ex)
            {
                // errors on close or rollback are ignored
            }
        }

        //return the result
        return new XMLDataType[]   { new XMLDataType(requestXML), new XMLDataType(responseXML) };
    }


    private static Document createErrorDocument(String error)
    {
        // Wraps the message in the fatal error document used for both request and response slots.
        Document doc = IllumXmlUtilities.createFatalErrorDocumentWithNamespace (error);
        return doc;
    }

    public String toString()
    {
        // For factory "X" while connected this yields "JRAConnection [factory=X,connected=true]".
        StringBuffer buf = new StringBuffer( "JRAConnection ");
        buf.append( "[factory=" ).append( factoryName );
        buf.append( ",connected=" ).append( isConnected() );
        buf.append( "]" );
        return buf.toString();
    }


    /**
     * Inner, non-static class: run() uses the enclosing connection, connectionFactory and
     * threadNameListener, and leaves its result in response or ex for the caller to read after
     * run() or join().
     */
    class JRARunnable implements Runnable
    {
        XMLDataType request;
        String function;
        int rfcType;
        Exception ex;
        XMLDataType response;

        public JRARunnable(XMLDataType request, String function, int rfcType)
        {
            this.request = request;
            this.function = function;
            this.rfcType = rfcType;
        }

        public void run()
        {
            try
            {
                // note: connection and disconnection is made in the caller thread
                // workthread so the change is to reflect that.
                if( threadNameListener != null )
                    threadNameListener.fireSubThreadNameChanged (Thread.currentThread().getName());

                //create a jra function
                MappedRecord reqRecord = connectionFactory.getRecordFactory().createMappedRecord(function);

                //map XML to Record
                Document doc = request.getDocument();
                // TABLES pruning: if no node under TABLES has a non-empty value at any depth, the
                // whole element is removed; otherwise each child table is checked and removed when
                // empty, e.g. T1 with filled rows is kept while an empty T2 is dropped.
                Element eTables = XMLHandler.getElementByTagName(doc.getDocumentElement(), "TABLES");
                if(eTables != null)
                {
                    boolean shouldRemoveTable = true;
                    shouldRemoveTable = findShouldRemoveTable(eTables.getChildNodes(), shouldRemoveTable);

                    if(shouldRemoveTable)
                    {
                        removeNode(shouldRemoveTable, eTables);
                    }
                    else
                    {
                        NodeList childNodes = eTables.getChildNodes();
                        int i = 0;
                        shouldRemoveTable = false;
                        // i is advanced only when nothing was removed, because the NodeList is
                        // live and removing a child moves the next one into index i.
                        while(i < childNodes.getLength())
                        {
                            Node tableNode = childNodes.item(i);
                            shouldRemoveTable = findShouldRemoveTable(tableNode.getChildNodes(), true);

                            if(shouldRemoveTable == true)
                            {
                                removeNode(shouldRemoveTable, tableNode);
                            }
                            else
                                i++;
                        }
                    }

                    // RFC_READ_TABLE without a field name gets no tables
                    if (function.equalsIgnoreCase("RFC_READ_TABLE"))
                    {
                        Element fieldName = XMLHandler.getElementByTagName(doc.getDocumentElement(), "FIELDNAME");
                        if( fieldName != null && StringUtil.isNullOrEmpty(XMLHandler.getNodeValue(fieldName)) )
                        {
                            removeNode(true, eTables);
                        }
                    }
                }
                JRAUtil.mapDocumentToRecord (request, reqRecord);

                //now it's time to execute function
                //create the interactions
                Interaction interaction = connection.createInteraction();

                // Reset on every call so a null spec is used unless rfcType is 1; if the factory
                // is not an InteractionSpecFactory the cast throws and the exception is captured
                // like any other.
                interactionSpec = null;

                if (rfcType == 1)
                {
                    interactionSpec = ((InteractionSpecFactory)connectionFactory).createInteractionSpec();
                }

                // Execute interaction
                MappedRecord responseRecord = (MappedRecord) interaction.execute(interactionSpec, reqRecord);

                // A null response record yields an empty XMLDataType instead of a null response.
                if(responseRecord != null)
                {
                    Document responseResult  = null;

                    //map response Record to XMLDataType
                    responseResult = JRAUtil.mapRecordToDocument (responseRecord, 2);
                    response = new XMLDataType (responseResult);
                }
                else
                {
                    response = new XMLDataType(); //empty response for empty record
                }
            }

            catch( Exception ex )
            {
                // Exceptions are stored rather than thrown, so the failure crosses back to the
                // calling thread through getError().
                this.ex = ex;
            }
            finally
            {
                // The listener is reset with null whether run succeeded or failed.
                if( threadNameListener != null )
                    threadNameListener.fireSubThreadNameChanged(null);
            }
        }

        public Exception getError()
        {
            return ex;
        }

        public XMLDataType getResponse()
        {
            return response;
        }
    }

    /**
     * Walks the nodes depth first, recursing only into element children, and returns false as soon
     * as any node has a non-empty value; the flag passed in stops the loop early when it is
     * already false, and a null list returns it unchanged.
     */
    private boolean findShouldRemoveTable(NodeList eTables, boolean shouldRemoveTable)
    {
        if (eTables != null)
        {
            int nTables = eTables.getLength();
            for( int i = 0; i< nTables && shouldRemoveTable; i++ )
            {
                Node nodeTable = eTables.item(i);
                String sInputValue = XMLHandler.getNodeValue (nodeTable);

                if (!StringUtil.isNullOrEmpty(sInputValue))
                {
                    shouldRemoveTable = false;
                    break;
                }
                else
                {
                    if (nodeTable.getNodeType() == Node.ELEMENT_NODE)
                    {
                        NodeList tableItemNodeList = nodeTable.getChildNodes();
                        shouldRemoveTable = findShouldRemoveTable(tableItemNodeList, shouldRemoveTable);
                    }
                }
            }
        }
        return shouldRemoveTable;

    }

    /**
     * Does nothing when the flag is false or the node has no parent, so removing an already
     * detached node is harmless.
     */
    private void removeNode(boolean shouldRemoveTable, Node node)
    {
        if(shouldRemoveTable)
        {
            Node parent = node.getParentNode();
            if(parent != null)
                parent.removeChild(node);
        }
    }

    protected void writeLog (LogLevel level, String message)
    {
        // log is null only before any constructor has run; then the message goes to CLASSLOG at
        // the matching level, and levels not listed are dropped.
        if( log == null )
        {
            if( CLASSLOG != null )
            {
                if( level == LogLevel.FATAL )
                    CLASSLOG.fatal (message);
                else if( level == LogLevel.ERROR )
                    CLASSLOG.error( message );
                else if( level == LogLevel.WARN )
                    CLASSLOG.warn( message );
                else if( level == LogLevel.INFO )
                    CLASSLOG.info( message );
                else if( level == LogLevel.DEBUG )
                    CLASSLOG.debug( message );
            }
        }
        else
            log.log( level, message );
    }

    // listener notified of the worker thread name while a function runs
    private ThreadNameListener threadNameListener = null;

    /**
     * Per instance; a null listener turns the worker thread-name notifications off.
     */
    public void setThreadNameListener( ThreadNameListener l )
    {
        threadNameListener = l;
    }

}
