package com.sap.xmii.bls.engine.cache;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.processors.DocumentProcessor;
import com.sap.xmii.bls.processors.LegacyDocumentProcessor;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;

import org.w3c.dom.Document;

public class TransactionManagerUtils {

    private static final Logger LOG = new Logger(TransactionManagerUtils.class, LogCategory.XACUTE);

    protected static final long HOURS_TO_MILLISECOND_CONVERSION = 3600 * 1000;

    /**
     * Transactions require a .trx extension on the path name; it is appended if missing.
     *
     * @param sFile
     *        the file name, with or without a .trx extension
     * @return String the file name
     */
    public static String scrubTransactionName(String sFile){
        // Appends .trx unless the name already ends with it, so applying it twice is harmless. For
        // example, "a/b" becomes "a/b.trx", and "a/b.trx" stays unchanged. A null name throws
        // NullPointerException.
        if(!isJustTransaction(sFile)){
                    sFile = sFile + ".trx";
                }

        return sFile;
    }

    /**
     * Checks if the server message is the transaction file or just the name
     *
     * @param sName
     *        transactions name
     * @return boolean if it is a just a trx or not.
     */
    public static boolean isJustTransaction ( String sName ) {

        // Case-sensitive, so a name ending in ".TRX" gets a second suffix.
        return sName.endsWith(".trx");
    }

    /**
     * Takes the name of a transaction and retrievals it from the database.
     *
     * @param transactionName
     *          - The transaction name
     * @param user
     *          - The user whose name is used to resolve the file path
     * @param isTemp
     *          - Is the file a temp file or not
     * @exception TransactionLoadException
     */
    public static DBFile loadTransactionFile ( String transactionName, User user, boolean isTemp ) throws TransactionLoadException {
        if ( LOG.isDebugEnabled() ) {

            LOG.debug("Loading the transaction from the file [" + transactionName + "]");
        }
        DBFile file = null;

        try {

            // Any failure becomes a TransactionLoadException. A file that is missing or empty
            // comes back as null without an exception, so callers must check for null.
            file = getFile(transactionName, isTemp, user);
            return file;
        }  catch ( Exception e ) {

            throw new TransactionLoadException("BLS_UNABLE_TO_FIND_DOCUMENT", e);
        }
    }

    /**
     * Builds a parsed version of a transaction based on the documents version.
     *
     * @param doc
     *        - The Document from which to build the internal transaction object
     * @param fileID
     *        - The id of the DBFile which the document was retrieved from
     * @param isRuntime
     *        - whether this transaction is being built during runtime
     * @param transactionName
     *        - The transaction name
     * @param logger
     *        - logger in case we need it
     * @throws TransactionLoadException
     */
    public static Transaction buildTransactionObject ( Document doc, long fileID, boolean isRuntime, String transactionName, ILogWriter logger )
            throws TransactionLoadException {

        // A constructor never returns null, so the check below never throws.
        DocumentProcessor parser = new LegacyDocumentProcessor(doc, fileID, isRuntime, transactionName, logger);
        if ( parser == null ) {

            throw new TransactionLoadException("BLS_INVALID_TRANSACTION_VERSION");
        }

        return new Transaction(parser);
    }
/**
    * Builds a copy of an already parsed transaction.
    *
    * @param doc
    *        - The Transaction to copy
    * @throws TransactionLoadException
    */
    public static Transaction buildTransactionObject ( Transaction doc )
            throws TransactionLoadException {

        // The copy constructor lets every caller work on its own Transaction instead of the cached
        // one.
        return new Transaction(doc);
    }
    /**
     * Finds a DBFile either temp or real and makes sure the contents are properly loaded into bytes.
     *
     * @param sObjectName
     *        the file name
     * @param temporaryFile
     *        is this a temp path or not
     * @param user
     *        whose name is used to resolve the file path.
     * @return DBFile - the real version of the file
     * @throws Exception
     *         - file not found most likely
     */
    public static DBFile getFile ( String sObjectName, boolean temporaryFile, User user ) throws Exception {

        DBFile file = null;
        // With no user, an empty user name is passed to the path lookup.
        String username = "";

        if ( user != null ) {

            username = user.getName();
        }

        if ( temporaryFile ) {

            file = new DBFile(sObjectName);
            // Temporary files are read from TempFileManager, not the database, and no path lookup
            // is done.
            file.setBytes( TempFileManager.get(sObjectName) );
        } else {

            Path filePath = null;

            // A null or empty name leaves filePath null, which ends in the OBJECT_PATH_NOT_FOUND
            // exception below.
            if ( !StringUtil.isNullOrEmpty(sObjectName) ) {

                filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);
            }

            if ( filePath == null ) {

                throw new BlsException("OBJECT_PATH_NOT_FOUND");
            }

            // The file name is the text after the last slash. With no slash, lastIndexOf gives -1
            // and the whole name is used. For example, "A/B/x.trx" gives "x.trx".
            int filenameMarker = sObjectName.lastIndexOf("/");
            String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());
            file = FileManager.select(filePath, filename);
            if ( file == null ) {

                LOG.warn("Could not find the document: " + filePath + " " + filename);
                return null;
            }
        }

        // A file whose contents were not loaded is reported as not found (null), the same as a
        // missing file.
        if ( !file.hasBytes() ) {

            LOG.warn("Could not load the contents for: " + sObjectName);
            return null;
        }
        return file;
    }
}
