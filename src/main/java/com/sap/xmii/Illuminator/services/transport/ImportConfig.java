/*
 * Restores configuration areas from an uploaded backup zip. The areas come from
 * BackupManager.checkPermissions for the session user, the Algorithm parameter picks the
 * decryptor, and Encoded selects how TransportUtil reads the upload into a temporary file.
 * BackupManager.restore then returns error strings, each reported as a normal message, or the
 * message Successful is added when there are none. An empty query is emitted after success or
 * failure and the temporary file is deleted.
 */
package com.sap.xmii.Illuminator.services.transport;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.Base64Encryptor;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.BackupManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * ImportConfig
 * processRequest imports a configuration backup from the uploaded .zip file
 * 
 */
public class ImportConfig implements IRequestProcessor {
    private static final Logger LOG = new Logger(ExportConfig.class, LogCategory.SERVICE);

    /**
     * processRequest imports a configuration backup from the uploaded .zip file
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        User user = SessionHandler.getUser(data.getRequest());
        String algorithm = data.getParameters().getParameter("Algorithm");
        String passphrase = data.getParameters().getParameter("Passphrase");
        // Boolean.parseBoolean yields true only for a case-insensitive true, so a missing Encoded
        // parameter means a binary upload.
        boolean encoded = Boolean.parseBoolean(data.getParameters().getParameter("Encoded"));

        File zip = null;
        Encryptor encryptor = null;
        try {
            String[] configs = BackupManager.checkPermissions(user);
            if (configs.length < 1) {
                throw new Exception("Not authorized to import configuration information");
            } else if (LOG.isDebugEnabled()) {
            {                            
            	LOG.debug( "Import configuration of the following: " + Arrays.toString(configs));
            }
            }
            if (StringUtil.isNullOrEmpty(algorithm)) {
                throw new Exception("Invalid Parameters, no algorithm specified");
            }
		
            // Unlike ExportConfig, Base64 is accepted here and needs no passphrase; every other
            // algorithm requires one.
            if("Base64".equalsIgnoreCase(algorithm)){
              encryptor = new Base64Encryptor();
            }else {
              if (StringUtil.isNullOrEmpty(passphrase)) {
                throw new Exception("Invalid Parameters, no passphrase specified");
              }
              encryptor = EncryptUtils.getPassphraseEncryptor(algorithm, passphrase);
            }

            if (encoded) {
                zip = TransportUtil.processEncodedInput(data.getRequest(), "IMPORTCONFIG");
            } else {
                zip = TransportUtil.processBinaryInput(data.getRequest(), "IMPORTCONFIG");
            }
            // The permitted areas are passed on so the restore works from the same list that was
            // checked above.
            List<String> errors = BackupManager.restore(zip, user, configs, encryptor);
            // A null or empty error list counts as success.
            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    data.getMessageStore().addMessage(error);
                }
            } else {
                data.getMessageStore().addMessage("Successful");
            }
        } catch (Exception e) {
            LOG.error("Unable to process configuration import", e);
            data.getMessageStore().addFatalMessage("Unable to process zip file, " + e.getLocalizedMessage());
        }
        // The empty query is written after both success and failure, so the response is completed
        // the same way in each outcome.
        data.getBuilder().QueryBegin();
        data.getBuilder().QueryComplete();

        try {
            if (zip != null) {
                zip.delete();
            }
        } catch (Exception e) {
            LOG.warn("Unable to delete temporary file " + zip.getAbsolutePath());
        }
    }

}
