/*
 * Walks every stored file by ID and parses transactions and templates as XML. Each document goes
 * to the matching migrator, and the rewritten content is saved under the user's name only when
 * that migrator reports a change. Files with null or empty bytes, and files of other types, are
 * skipped. An error while migrating one file is logged and the loop continues; an error outside
 * the per-file blocks ends the pass with a fatal log.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Initiates the migration of files and transaction
 *
 */
public class FileMigrator {
  private final static Logger LOG = new Logger(FileMigrator.class);

  public static void migrate(User user) 
  {
    // One instance of each migrator serves all files in the loop.
    TransactionMigrator transactionMigrator = new TransactionMigrator();
    TemplateMigrator    templateMigrator    = new TemplateMigrator();    
    DBFile              file                = null;
    boolean             migrated            = false;
    Document            doc                 = null;

    try{
      List<Long> ids = FileManager.getFileIDS();
      LOG.system(ids.size() + " files will be migrated");

      for(Long fileID : ids)
      {
        file = FileManager.select(fileID.longValue());
        // if there is no bytes in the file then continue
        if(file.getBytes() == null)
          continue;

        if(file.getBytes().length < 1)
          continue;

        // The comparison is exact and case-sensitive, so only the type string "Transaction" takes
        // this branch.
        if(file.getFileType().equals("Transaction"))
        {
          try{
            doc = XMLHandler.createDocument(file.getContent());
            migrated = transactionMigrator.migrate(doc,user);
            // A true result means the migrator changed doc in place; only then is it serialized
            // back and saved, so unchanged files are not rewritten.
            if(migrated)
            {
              file.setContent(XMLHandler.outputXMLDoc(doc));
              FileManager.save(file, user.getName());
            }
          }catch(Throwable e)
          {
            // Catching Throwable here keeps one bad transaction from stopping the remaining files.
            LOG.error( "Unable to migrate transaction " + file + ", " + e.getLocalizedMessage());
          }
        }
        else if(FileConstants.isTemplate(file.getFileType()))
        {          
          try
          {
            doc = XMLHandler.createDocument(file.getContent());
            migrated = templateMigrator.migrate(doc);
            if(migrated)
            {
              file.setContent(XMLHandler.outputXMLDoc(doc));
              FileManager.save(file, user.getName());
            }
          }catch(Throwable e)
          {
            LOG.error( "Unable to migrate template " + file + ", " + e.getLocalizedMessage());
          }
        }
      }
    }catch(Throwable e)
    {
      // Reached when listing the IDs fails, or when a step outside the inner try blocks throws.
      LOG.fatal("File migration failed", e);
    }
  }
}
