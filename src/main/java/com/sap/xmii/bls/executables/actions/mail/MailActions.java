/*
 * Provides two workflow actions, one that reads mail and one that sends it, each a static method
 * the action framework calls with its declared inputs. Both build connection settings from a
 * stored connection alias when it resolves, and otherwise from their own server, port and timeout
 * inputs. They take a credential from a credential alias when one is given, and otherwise from the
 * account and password inputs. A MailConnection built from those settings does the reading or
 * sending. Errors inside each try block are logged and reported as a false return rather than
 * thrown.
 */
package com.sap.xmii.bls.executables.actions.mail;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.executables.actions.mail.dialogs.ReadMailDialog;
import com.sap.xmii.bls.executables.actions.mail.dialogs.SendMailDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.MailAttachment;
import com.sap.xmii.storage.connections.MailConnProperties;
import com.sap.xmii.storage.connections.MailConnection;
import com.sap.xmii.storage.connections.MailMessage;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.storage.credentials.NoCredentialPermissionException;
import com.sap.xmii.xacute.core.NameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

public class MailActions
{
  /**
   * Reads messages through the resolved connection and publishes them as an XML document under the
   * "Messages" output; returns true only after that result has been set.
   */
  @Action(name="ReadMail", icon="/com/sap/xmii/bls/executables/actions/mail/icons/ReadMail.png")
  @Outputs(names={"Messages"}, types={VariantDataTypes.XML})
  @ConfigurationDialog(dialogClass=ReadMailDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean read(IActionInstance action, @Input(name="ConnPropAlias") String connAlias, @Input(name="CredentialAlias") String credentialAlias, @Input(name="MailProtocol", defaultValue="pop3") String protocol, @Input(name="MailServer") String server, @Input(name="MailAccount") String account, @Input(name="MailAccountPassword") PasswordData password, @Input(name="AttachmentFolder") String attachmentFolder, @Input(name="ConnectionTimeout", defaultValue="60") int connectionTimeout, @Input(name="ReadTimeout", defaultValue="300") int readTimeout, @Input(name="Port", defaultValue="110") int port, @Input(name="ReadOnly", defaultValue="false") boolean readOnly)
    throws InvalidVariableException
  {
    boolean succeeded = false;
    
    // A null result covers three cases: no alias, an alias that does not exist, or a load failure.
    // Each is treated alike here, so a bad alias is only logged and the individual inputs are used
    // instead.
    MailConnProperties props = getMailConnectionProperties(connAlias, action);
    if (props == null) {
      props = new MailConnProperties();
      props.setProtocol(protocol);
      props.setServer(server);
      props.setPort(port);
      props.setConnectionTimeout(connectionTimeout);
      props.setReadTimeout(readTimeout);
    }
    try {
      // Unlike the connection alias, a credential alias that cannot be found throws, and the catch
      // below ends the action with false instead of falling back to the account and password.
      Credential credential = getCredentials(credentialAlias, action);
      if (credential == null) {
        // A null password input makes this call throw, which the catch below logs as a failed
        // read.
        credential = new Credential(account, password.getValue());
      }
      MailConnection conn = new MailConnection(props);
      List<MailMessage> list = conn.readMail(credential.getUsername(), credential.getPassword(), readOnly, attachmentFolder);
      
      Document doc = conn.toXML(list);
      action.setActionResult("Messages", new XMLDataType(doc, false, false));
      succeeded = true;
    } catch (Exception e) {
      action.log(LogLevel.ERROR, "Unable to read mail", e);
    }
    return succeeded;
  }
  
  /**
   * Builds one message with optional attachments and sends it; the return value is whatever the
   * connection's send reports, or false if any step throws.
   */
  @Action(name="SendMail", icon="/com/sap/xmii/bls/executables/actions/mail/icons/SendMail.png")
  @ConfigurationDialog(dialogClass=SendMailDialog.class, localizationType=ConfigurationDialogLabelLocalizationType.BUILT_IN)
  public static boolean send(IActionInstance action, @Input(name="ConnPropAlias") String connAlias, @Input(name="CredentialAlias") String credentialAlias, @Input(name="MailServer") String server, @Input(name="MailAccount") String account, @Input(name="MailAccountPassword") PasswordData password, @Input(name="Attachment") String attachmentName, @Input(name="AttachmentContent") String attachmentContent, @Input(name="AttachmentMimeType", defaultValue="text/plain") String attachmentMimeType, @Input(name="ConnectionTimeout", defaultValue="60") int connectionTimeout, @Input(name="SendTimeout", defaultValue="300") int sendTimeout, @Input(name="Port", defaultValue="25") int port, @Input(name="ToAddress") String toAddress, @Input(name="CCAddress") String ccAddress, @Input(name="BCCAddress") String bccAddress, @Input(name="FromAddress") String fromAddress, @Input(name="Subject") String subject, @Input(name="Message") String message, @Input(name="MessageMimeType", defaultValue="text/plain") String messageMimeType, @Input(name="Charset", defaultValue="UTF-8") String charset, @Input(name="AuthenticationRequired", defaultValue="true") boolean authenticationRequired)
  {
    boolean succeeded = false;
    
    MailConnProperties props = getMailConnectionProperties(connAlias, action);
    if (props == null) {
      props = new MailConnProperties();
      props.setServer(server);
      props.setPort(port);
      props.setConnectionTimeout(connectionTimeout);
      // The send timeout travels in the read-timeout property. No protocol is set here, unlike in
      // the read action.
      props.setReadTimeout(sendTimeout);
    }
    try {
      Credential credential = getCredentials(credentialAlias, action);
      if (credential == null) {
        credential = new Credential(account, password.getValue());
      }
      MailConnection conn = new MailConnection(props);
      MailMessage mm = new MailMessage();
      mm.setFromAddress(fromAddress);
      mm.setToAddress(toAddress);
      mm.setBCCAddress(bccAddress);
      mm.setCCAddress(ccAddress);
      mm.setSubject(subject);
      mm.setBody(message);
      mm.setCharset(charset);
      mm.setMimeType(messageMimeType);
      List<String> attachmentNames = new ArrayList();
      List<String> attachmentMimeTypes = new ArrayList();
      List<NameValuePair> attachments = new ArrayList();
      if (!StringUtil.isNullOrEmpty(attachmentName)) {
        if (attachmentName.contains(",")) {
          // Splits on commas and trims the spaces around them, so "a.pdf , b.png" becomes
          // ["a.pdf", "b.png"].
          attachmentNames = Arrays.asList(attachmentName.split("\\s*,\\s*"));
        } else
          attachmentNames.add(attachmentName);
        // An empty MIME type input leaves this list empty, so the size check below fails and no
        // attachment is added at all.
        if (!StringUtil.isNullOrEmpty(attachmentMimeType)) {
          if (attachmentMimeType.contains(",")) {
            attachmentMimeTypes = Arrays.asList(attachmentMimeType.split("\\s*,\\s*"));
          } else {
            attachmentMimeTypes.add(attachmentMimeType);
          }
        }
        // Names and types are paired by position only when the counts match. For example, two
        // names with the single type "text/plain" give sizes 2 and 1, so the message is sent with
        // no attachments and nothing is logged.
        if (attachmentNames.size() == attachmentMimeTypes.size()) {
          for (int i = 0; i < attachmentNames.size(); i++) {
            NameValuePair pair = new NameValuePair(attachmentNames.get(i), 
              attachmentMimeTypes.get(i));
            attachments.add(pair);
          }
        }
        MailAttachment attachment;
        for (int i = 0; i < attachments.size(); i++) {
          NameValuePair pair = attachments.get(i);
          attachment = new MailAttachment(pair.getName(), pair.getValue());
          // The same content string is applied to every attachment. When it is empty, each
          // attachment is still added but gets no content.
          if (!StringUtil.isNullOrEmpty(attachmentContent))
          {
            // For types such as "image/png" or "application/pdf", the content input is expected to
            // be Base64 text and is decoded to bytes.
            if ((pair.getValue().startsWith("image")) || 
              (pair.getValue().startsWith("application"))) {
              attachment.setContent(Base64Util.decode(attachmentContent));
            }
            else if (pair.getValue().equals("text/csv (With Byte Order Mark)")) {
              attachment.setMimeType("text/csv");
              attachment.setContent(("\ufeff" + attachmentContent).getBytes("UTF-8"));
            } else {
              // Other types are encoded as UTF-8 no matter what the Charset input says, since that
              // input only sets the message body charset.
              attachment.setContent(attachmentContent.getBytes("UTF-8"));
            }
          }
          mm.addAttachment(attachment);
        }
      }
      succeeded = conn.sendMail(mm, credential.getUsername(), credential.getPassword(), authenticationRequired);
      // Logged after any sendMail call that returns normally, including one that returned false.
      action.log(LogLevel.INFO, "SendMail: Successfully Sent Message To " + toAddress);
    } catch (Exception e) {
      action.log(LogLevel.ERROR, "Unable to send mail", e);
    }
    return succeeded;
  }
  
  /**
   * Returns null for an empty alias, an unknown alias or a storage error, logging the last two.
   * Both actions read null as "use the individual inputs".
   */
  private static MailConnProperties getMailConnectionProperties(String alias, ILogWriter writer) {
    MailConnProperties props = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      try {
        props = (MailConnProperties)ConnectionStoreManager.getConnProperties(alias, RemoteConnectionType.MAIL);
        if (props == null)
          writer.log(LogLevel.ERROR, "Connection properties alias '" + alias + "' does not exist");
      }
      catch (DAOException e) {
        writer.log(LogLevel.ERROR, "Unable to load connection properties for alias " + alias);
      }
    }
    return props;
  }
  
  /**
   * Returns null only when no alias is given. Otherwise it looks up a BLS credential on behalf of
   * the action's user and throws when the lookup yields nothing, so callers fall back to their own
   * inputs only in the no-alias case.
   */
  private static Credential getCredentials(String alias, IActionInstance action)
    throws CredentialStorageException
  {
    Credential credential = null;
    if (!StringUtil.isNullOrEmpty(alias)) {
      credential = CredentialStoreManager.lookup(alias, CredentialType.BLS, action.getUser());
      if (credential == null) {
        throw new NoCredentialPermissionException("CREDENTIAL_NOT_FOUND", new Object[] { alias });
      }
    }
    return credential;
  }
}
