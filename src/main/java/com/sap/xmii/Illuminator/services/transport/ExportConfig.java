/*
 * Streams the configuration areas the current user may back up as an encrypted zip download.
 * BackupManager.checkPermissions yields the permitted areas, the request's Algorithm and
 * Passphrase pick a passphrase encryptor, BackupManager.backup writes to a temporary file, and
 * that file is copied to the servlet response. On any failure a fatal message is recorded and an
 * empty QueryBegin/QueryComplete pair is emitted instead of the file; the temporary file is
 * deleted after success or failure.
 */
package com.sap.xmii.Illuminator.services.transport;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.BackupManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * ExportConfig
 * processRequest exports the configuration into a .zip file
 * 
 */
public class ExportConfig implements IRequestProcessor {
    private static final Logger LOG = new Logger(ExportConfig.class, LogCategory.SERVICE);

    /**
     * processRequest exports the configuration into a .zip file
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        String algorithm = data.getParameters().getParameter("Algorithm");
        String passphrase = data.getParameters().getParameter("Passphrase");

        User user = SessionHandler.getUser(data.getRequest());

        File f = null;
        Encryptor encryptor = null;
        FileInputStream fis = null;
        OutputStream out = null;
        try {
            String[] configs = BackupManager.checkPermissions(user);
            // An empty list of permitted areas means the user may export nothing, so the request
            // stops before any file is made.
            if (configs.length < 1) {
                throw new Exception("Not authorized to export configuration information");
            }

            if (StringUtil.isNullOrEmpty(algorithm)) {
                throw new Exception("Invalid Parameters, no algorithm specified");
            }
            
            // Base64 is not accepted for configuration export
            if("Base64".equalsIgnoreCase(algorithm)){
             LOG.error("Base64 encryption has been disabled for configuration export.");
             throw new Exception("Base64 encryption has been disabled for configuration export.");
            } else {
              if (StringUtil.isNullOrEmpty(passphrase)) {
                throw new Exception("Invalid Parameters, no passphrase specified");
              }
              encryptor = EncryptUtils.getPassphraseEncryptor(algorithm, passphrase);
            }

            HttpServletResponse response = data.getResponse();
            out = response.getOutputStream();
            f = File.createTempFile("xmiiconfig", "backup");
            // The backup is written completely to the temporary file before any header is set or
            // any byte is sent to the client.
            BackupManager.backup(
                f.getAbsolutePath(),
                SessionHandler.getUser(data.getRequest()),
                configs,
                encryptor);
            fis = new FileInputStream(f);

            response.addHeader("Content-Disposition", "attachment; filename=xmiibackup.zip");
            response.setContentType("application/x-zip");
            // Content length is taken from available() on the freshly opened stream, before any
            // byte is read.
            response.setContentLength(fis.available());
            //flush out the file
            for (int b = fis.read(); b != -1; b = fis.read()) {
                out.write(b);
            }
            out.flush();

        } catch (Exception e) {
            data.getMessageStore().addFatalMessage("Unable to build zip file, " + e.getLocalizedMessage());
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        } finally {
            // Both streams are closed here whether the copy succeeded or not; the temporary file
            // is deleted only after this, once nothing holds it open.
            StringUtil.closeStream(out);
            StringUtil.closeStream(fis);
        }

        //Delete the temporary file
        try {
            if (f != null) {
                f.delete();
            }
        } catch (Exception e) {
            LOG.warn("Unable to delete temporary file " + f.getAbsolutePath());
        }
    }
}
