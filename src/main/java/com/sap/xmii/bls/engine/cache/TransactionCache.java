package com.sap.xmii.bls.engine.cache;

import com.sap.lhcommon.cache.CacheMetadata;
import com.sap.lhcommon.cache.GenericCache;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.EventTimer;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.processors.DocumentProcessor;
import com.sap.xmii.bls.processors.LegacyDocumentProcessor;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;
import com.sap.xmii.system.PathBasic;

import java.sql.Types;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Enum singleton: the constructor runs once, when the class initializes, and INSTANCE is the only
 * instance. The public static switches below are read on every get and put, so they must not
 * change while entries are cached.
 */
public enum TransactionCache implements MIICache {
    INSTANCE;

    private Logger            LOG;
    public static final int DOCUMENT_CACHING = 0;
    public static final int OBJECT_CACHING = 1;

    public static boolean CLONE_DOCUMENT    = true;

    public static boolean CLONE_OBJECT_INSTEAD    = true;

    /**
     * Selects what putCachedTransaction stores and what getCachedTransaction casts back to.
     * Changing it while entries exist makes the cast in the other branch fail on old entries.
     */
    public static int     CACHING_METHOD    = OBJECT_CACHING;

    /**
     * Read only when startUp finds no cache object, which cannot happen at first start because the
     * field initializer has already built one.
     */
    public static int     MAX_CACHE_SIZE    = 300;

    // The enum constant is built before the static fields are set, so the size is given literally here
    private                 GenericCache  cachedTransactions = new GenericCache("TransactionCache", 300, 1000 * 60 * 60, false);

    private static final String COL_NAMES_1[]    = { "Name", "LastRunTime", "Expiration", "Runs", "Size" };
    private static final String COL_NAMES_2[]    = { "Name", "LastRunTime", "Expiration", "Runs" };
    private static final int    COL_TYPES_1[]    = { Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.INTEGER, Types.INTEGER };
    private static final int    COL_TYPES_2[]    = { Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.INTEGER };

    TransactionCache () {
        // startUp creates LOG before anything else logs, and it empties the cache that was just
        // built.
        startUp();
        SystemProperties sysProps = SystemPropertyManager.getSystemProperties();

        try {

            // The property is in hours. For example, 2 becomes 2 * 3,600,000 = 7,200,000 ms. A
            // value that cannot be parsed keeps the one-hour default from the initializer.
            long maxDuration = sysProps.getLongProperty("TransactionCacheDuration");
            maxDuration *= TransactionManagerUtils.HOURS_TO_MILLISECOND_CONVERSION;
            cachedTransactions.setMaxTime(maxDuration);

        } catch (NumberFormatException nfe) {
            // Empty body, either the property is not valid or we keep the
            // default duration
        }
    }
    /**
     * Returns the single instance.
     *
     * @return TransactionCache Class instance.
     */
    public static TransactionCache getInstance() {

        return TransactionCache.INSTANCE;
    }
    /**
     * Check the cache for the transaction
     *
     * @param transaction
     *        the transaction name ( full path );
     */
    public boolean checkForTransaction ( String transaction, User user ) {

        // The cache key always carries the .trx suffix, so the name is scrubbed before the lookup.
        // The file-system fallback below uses the raw name instead.
        boolean result = cachedTransactions.contains(TransactionManagerUtils.scrubTransactionName(transaction));

        if ( !result ) {

            // A transaction that is only stored on disk still counts as present. Any failure,
            // including Errors, is reported as absent rather than thrown.
            try { // lets check if its stored on the file sytem.
                if(TransactionManagerUtils.getFile(transaction, false, user) != null) {
                    result = true;
                }
            } catch (Throwable t) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Parses the supplied file and returns a new Transaction object of
     * the transaction.
     * @param transactionName - name of transaction to parse and return as a object
     * @param user - User requesting the transaction
     * @return Transaction - parsed object
     * @throws Exception if anything goes wrong
     */
    public Transaction getTransactionObject(String transactionName, User user) throws Exception{
        // Normalized first so the scrubbed name reaches the processor. This method always reparses
        // from the file and never reads or fills the cache.
        transactionName = TransactionManagerUtils.scrubTransactionName(transactionName);
        Transaction transaction = null;
        DBFile file = TransactionManagerUtils.loadTransactionFile(transactionName, user, false);
        Document doc = null;

        try {
            doc = XMLHandler.createDocument(file.getContent());
        } catch (Exception e) {
            // Only the stack trace of the parse failure is kept, not the cause or its message.
            TransactionLoadException tle = new TransactionLoadException("BLS_DOCUMENT_NOT_VALID");
            tle.setStackTrace(e.getStackTrace());
            throw tle;
        }
        DocumentProcessor parser = new LegacyDocumentProcessor(doc, file.getFileId(), true, transactionName, null);
        if(parser != null)
        {
            transaction = new Transaction(parser);
        }

        return transaction;
    }

    /**
     * Give a parsed Transaction object to be used in a runtime. Might be stored in the cached in several ways as defined by CACHING_METHOD
     * When retrieving an object, the same method must be used or the application might not function as expected
     *
     * @param transactionName
     *        : the name of the transaction to retrieve
     * @param isRuntime
     *        : is this a load time or run time parse.
     * @param debugLogger
     *        : possible debugger
     * @return a copy of the cached transaction, or null
     */
    public Transaction getCachedTransaction ( String transactionName, boolean isRuntime, ILogWriter debugLogger ) {

        EventTimer cacheTime = new EventTimer(false);
        cacheTime.start();

        if ( debugLogger != null ) {

            debugLogger.log(LogLevel.DEBUG, "Loading transaction from cache.");
        }

        Transaction trx = null;
        // The key is used as given, without scrubbing, so callers must pass the same form they
        // used in putCachedTransaction. An unknown CACHING_METHOD returns null.
        switch (CACHING_METHOD) {

            case DOCUMENT_CACHING:
                Document tDoc = (Document) cachedTransactions.getObject(transactionName);

                if ( tDoc != null ) {
                    try {
                        // The cached Document is shared between callers. Cloning keeps the
                        // processor from changing the cached copy. If cloning fails, the shared
                        // original is used.
                        if ( CLONE_DOCUMENT ) {

                            try {

                                tDoc =  XMLHandler.getClonedDocument(tDoc);
                            }
                            catch( TransformerException ex ) {

                                LOG.error("Could not clone document for " + transactionName, ex);
                            }
                        }

                        // Stored as a String by putCachedTransaction. If the metadata is missing,
                        // Long.valueOf(null) throws NumberFormatException, which is not caught
                        // here.
                        String fileId = (String) cachedTransactions.getMetadataProperty(transactionName, "fileId");
                        trx = TransactionManagerUtils.buildTransactionObject(tDoc, Long.valueOf(fileId), true, transactionName, debugLogger);
                        if (debugLogger != null) {
                            debugLogger.log(LogLevel.DEBUG, "Got transaction from cache [" + transactionName + "] "
                                    + cacheTime.getDuration());
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Got transaction from cache [" + transactionName + "] "
                                    + cacheTime.getDuration());
                        }
                    }
                    catch ( TransactionLoadException e ) {
                        // A build failure in document mode returns null at once. In object mode
                        // the failure is logged and null is returned through trx.
                        return null;
                    }
                }
                break;
            case OBJECT_CACHING:
                Transaction originalTrx = (Transaction) cachedTransactions.getObject(transactionName);
                if (originalTrx != null) {
                    try {

                        // Each caller gets its own copy made with the Transaction copy
                        // constructor, so the cached original is never handed out.
                        trx = TransactionManagerUtils.buildTransactionObject(originalTrx);

                        if (debugLogger != null) {
                            debugLogger.log(LogLevel.DEBUG, "Got transaction from cache [" + transactionName + "] "
                                    + cacheTime.getDuration());
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Got transaction from cache [" + transactionName + "] "
                                    + cacheTime.getDuration());
                        }
                        // A cleanup failure is only logged, and the copy is still returned.
                        try {
                            // clean up the XPath caches of the copied instance
                            trx.clearXPathCaches(debugLogger);
                        } catch(Exception pe) {
                            LOG.error("error during transaction instance cleanup from cache", pe);
                        }
                    } catch(TransactionLoadException tle) {
                        LOG.error("Could not clone transaction object for " + transactionName, tle);
                    }
                }
                break;
        }
        return trx;
    }

    /**
     * Put a parsed version of a transaction in the cache for other clients to use
     *
     * @param transactionName
     *        the transactions name
     * @param doc
     *        The parsed object of the transaction
     *
     * @param fileId
     *        the file id from the system db
     */
    public void putCachedTransaction ( String transactionName, Document doc, Transaction transaction, long fileId ) {

        // Zero means the transaction has never run. The time is stamped before caching so the
        // cached object carries it.
        if ( transaction.getLastRunTime() == 0L ) {

            transaction.setLastRunTime();
        }

        // Depending on the mode, doc or transaction is stored. The other argument is not stored,
        // but transaction is still dereferenced above and must not be null.
        switch ( CACHING_METHOD ) {

            case DOCUMENT_CACHING :
                cachedTransactions.putObject(transactionName, doc);
                break;
            case OBJECT_CACHING :
                cachedTransactions.putObject(transactionName, transaction);
                 break;
        }
        // The file id is always stored, because document mode needs it to rebuild the transaction.
        cachedTransactions.setMetadataProperty(transactionName, "fileId", String.valueOf(fileId));

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("adding to transaction cache " + transactionName + " cache(" + cachedTransactions + ")");
        }
    }

    /**
     * Wrapper Method to check the cache for any expired documents. These will get cleaned out based of the configurable property : TransactionCacheDuration.
     */
    public void cleanCache () {

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("before cache check (" + cachedTransactions + ")");
        }

        cachedTransactions.performCacheCheck();

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("after cache check (" + cachedTransactions + ")");
        }
    }

    /**
     * Method to forcibly clean entire cache.
     */
    public void forceCleanCache () {

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("before force clean cache (" + cachedTransactions + ")");
        }

        cachedTransactions.clear();

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("after force clean cache (" + cachedTransactions + ")");
        }
    }

    @Override
    public void clear ()  {

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("before clear (" + cachedTransactions + ")");
        }

        cachedTransactions.clear();

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("after clear (" + cachedTransactions + ")");
        }
    }

    /**
     * Remove a single object from the cache, name of the file is needed to remove it.
     *
     * @param file
     *        transaction name.
     */
    @Override
    public void remove ( String file ) {

       this.clearTransactionFromCache(file);
    }

    /**
     * This can be called from a cache manager, called when writing a new version of the document or
     * when cleanup of the cache is needed, notice that this method also obtains the transaction under a folder like /orpa/transfer/TRX/ which will wipe
     * all those transactions from the local cache.
     *
     * @param transaction
     *        : the name of the transaction
     */
    public void clearTransactionFromCache ( String transaction ) {

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("before clearTransactionFromCache " + transaction + " (" + cachedTransactions + ")");
        }

        // A name without .trx is treated as a folder path. Every .trx file under that folder is
        // evicted.
        boolean justTrx = TransactionManagerUtils.isJustTransaction(transaction);

        if ( !justTrx ) {

            try {

                String col[] = FileConstants.getPathAndName(transaction);
                String sRootFolder = col[0];
                // The pattern uses SQL LIKE-style %, so this matches every name ending in .trx.
                // Keys are rebuilt in scrubbed form so they match the stored keys.
                List < DBFileInfo > fileList = FileManager.searchFile(sRootFolder, "%.trx", "");
                if ( fileList != null ) {

                    for ( DBFileInfo fileInfo: fileList ) {

                        PathBasic path = fileInfo.getPath();
                        String fileName = fileInfo.getFileName();
                        String fullPath = FileConstants.getFullPath(path.getFullPath(), fileName);
                        fullPath = TransactionManagerUtils.scrubTransactionName(fullPath);

                        cachedTransactions.removeObject(fullPath);
                    }
                }
            }  catch ( Exception e ) {

                // A search failure leaves the cache as it was and is only logged.
                LOG.error("Error On Transaction Cache Clearing", e);
            }
        } else {

            // Removes both the raw and the scrubbed key. The name already ends with .trx, so
            // scrubbing returns the same value.
            cachedTransactions.removeObject(transaction);
            transaction = TransactionManagerUtils.scrubTransactionName(transaction);
            cachedTransactions.removeObject(transaction);
        }

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("after clearTransactionFromCache " + transaction + " (" + cachedTransactions + ")");
        }
    }

    /**
     * CacheViewer process view
     * @param builder
     * @param processSize - include the size column in the viewer metadata
     */
    public void processView ( IDataConsumer builder, boolean processSize ) {
        MetaData metaData[] = null;

        if ( processSize ) {
            // The Size column is declared in the metadata, but no size value is printed per row.
            metaData = MetaDataGenerator.generate(TransactionCache.COL_NAMES_1, TransactionCache.COL_TYPES_1);
        }
        else {
            metaData = MetaDataGenerator.generate(TransactionCache.COL_NAMES_2, TransactionCache.COL_TYPES_2);
        }

        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(metaData);
        for ( String entry : cachedTransactions.getKeys() ) {

            CacheMetadata meta = cachedTransactions.getMetaData(entry);
            // Used as LastRunTime: the time the entry was entered in the cache, not the
            // transaction's own run time.
            long last = meta.getTimeEntered();

            builder.DataBegin();
            builder.PrintString(entry);
            builder.PrintTimestamp(last);
            builder.PrintTimestamp(meta.getExpiration());
            builder.PrintLong(meta.getTimesUsed());
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.system.MIICache#startUp()
     */
    @Override
    public synchronized void startUp () {

        // LOG is created lazily, because shutDown nulls it and a later startUp must recreate it.
        if(LOG == null) {

            LOG = new Logger(TransactionCache.class, LogCategory.XACUTE);
        }
        if ( LOG.isDebugEnabled() ) {

            LOG.debug("transactionCache startUp");
        }
        if ( cachedTransactions == null ) {

            cachedTransactions = new GenericCache("TransactionCache", MAX_CACHE_SIZE, 1000 * 60 * 60, false);
            if ( LOG.isDebugEnabled() ) {

                LOG.debug("initialized cache object " + cachedTransactions);
            }
        }
        // Every startUp, including one after shutDown, begins with an empty cache.
        cachedTransactions.clear();
    }

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.system.MIICache#shutDown()
     */
    @Override
    public synchronized void shutDown () {

        if ( LOG != null && LOG.isDebugEnabled() ) {

            LOG.debug("transactionCache shutDown");
        }
        // Runs while LOG is still set, because forceCleanCache dereferences LOG. Calling any
        // logging method after shutDown and before startUp throws NullPointerException.
        forceCleanCache();

        // priority on potential clean up vs logging abilities
        LOG = null;
    }

    @Override
    public void performCacheCheck () {

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("before cache check (" + cachedTransactions + ")");
        }

        cachedTransactions.performCacheCheck();

        if ( LOG.isDebugEnabled() ) {

            LOG.debug("after cache check (" + cachedTransactions + ")");
        }
    }

    /**
     * Sends a message asking all instances to clear their transaction caches.
     */
    @Override
    public void clearInstanceCaches ( ) {
        try {
            // Asks every instance, through the service message channel, to clear its whole
            // transaction cache. A send failure is only logged.
            ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER",
                    "clear", "transaction");
        } catch (Exception e) {

            LOG.error(e);
        }
    }
    /**
     * Sends a message asking all instances to clear a single transaction from their caches.
     * @param transaction
     *        the name of the transaction
     */
    @Override
    public void clearInstanceCaches (String transaction ) {

        try {

            ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER",
                "clearTransaction", transaction);
        } catch (Exception e) {

            LOG.error(e);
        }
    }
    /*
     * (non-Javadoc)
     * @see com.sap.xmii.system.MIICache#currentState()
     */
    @Override
    public String currentState () {

        return cachedTransactions.toString();
    }
}
