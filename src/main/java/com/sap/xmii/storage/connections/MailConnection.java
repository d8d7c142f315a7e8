package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.executables.actions.mail.ByteArrayDataSource;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * MailConnection defines the connection to MAIL server
 * 
 */
public class MailConnection implements RemoteConnection {
	public RemoteConnectionType getConnectionType() {
		return RemoteConnectionType.MAIL;
	}

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = new Logger(MailConnection.class);

	private static final AtomicLong LAST_ATTACHMENT_TIME = new AtomicLong();

	private MailConnProperties properties = null;

	public MailConnection(MailConnProperties props) {
		this.properties = props;
	}

	/**
	 * Reads the mail messages from the mail account
	 * @param account The e-mail address
	 * @param password The password for the account
	 * @param readOnly If true, emails are not deleted after they are read
	 * @param attachmentFolder Folder path in which to save mail attachments
	 * @return The list of mail messages
	 * @throws Exception
	 */
	public List<MailMessage> readMail(String account, String password, boolean readOnly, String attachmentFolder) throws Exception {
		List<MailMessage> list = new ArrayList<MailMessage>();
		
		if(StringUtil.isNullOrEmpty(account)){
			throw new Exception("The Mail Account cannot be blank");
		}		
		
		// Reading always asks for an authenticated session; the account and password are passed to
		// connect below.
		Session session = getMailSession(true, true);
		if (session == null) {
			throw new Exception("Unable to create a session for reading mail");
		}

		Store store = null;
		Folder folder = null;
		boolean completed = false;

		try {

			store = session.getStore(properties.getProtocol());

			if (!StringUtil.isNullOrEmpty(properties.getServer())) {
				store.connect(properties.getServer(), properties.getPort(), account, password);
			} else {
				// Without a server, the store connects with whatever host and user the session
				// properties hold.
				store.connect();
			}

			// open the INBOX mail folder
			folder = store.getDefaultFolder();
			if (folder == null) {
				throw new Exception("No Default Folder Found");
			}

			folder = folder.getFolder("INBOX");
			if (folder == null) {
				throw new Exception("No Inbox folder found");
			}
			// With readOnly false the folder must be opened READ_WRITE, or setting the DELETED
			// flag below would fail.
			folder.open(readOnly ? Folder.READ_ONLY : Folder.READ_WRITE);

			// loop through each message
			Message[] msgs = folder.getMessages();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Retrieved " + msgs.length + " messages from INBOX");
			}
			int nMessages = msgs.length;
			for (int i = 0; i < nMessages; i++) {
				MailMessage message = convertMessage(msgs[i], attachmentFolder);
				list.add(message);
				if (LOG.isDebugEnabled()) {
					LOG.debug(message);
				}
				// the message is deleted from the mail server
				if (!readOnly) {
					// Marking only flags the message; it is expunged when the folder is closed
					// in the finally block, and only once every message has been converted.
					msgs[i].setFlag(Flags.Flag.DELETED, true);
				}
			}
			completed = true;
		} catch (AuthenticationFailedException e) {
			LOG.error("Could not authenticate mail account", e);
			// The original cause is logged above and not chained, so callers only see this
			// message.
			throw new Exception("Authentication failed");
		} finally {
			if (folder != null) {
				// close the folder, and the messages are actually deleted
				try {
					// Passing true expunges flagged messages; passing false would leave them on
					// the server.
					folder.close(completed);
				} catch (Exception e1) {
				}
			}
			if (store != null) {
				// close the store
				try {
					store.close();
				} catch (Exception e) {
				}
			}
		}

		return list;

	}

	/**
	 * Sends the mail message
	 * 
	 * @param message Mail message object
	 * @param authenticationRequired True if authentication required
	 * @return True if message sent successfully
	 * @throws Exception
	 */
	public boolean sendMail(MailMessage message, String username, String password, boolean authenticationRequired) throws Exception {
		boolean success = false;

		Session session = getMailSession(false, authenticationRequired);
		if (session == null) {
			throw new Exception("Unable to create a session for reading mail");
		}

		try {
			MimeMessage msg = new MimeMessage(session);

			InternetAddress[] toAddresses = InternetAddress.parse(message.getToAddress(), false);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Sending message to " + toAddresses.length + " recipients");
			}
			msg.setRecipients(javax.mail.Message.RecipientType.TO, toAddresses);

			if (!StringUtil.isNullOrEmpty(message.getCCAddress())) {
				InternetAddress[] ccAddresses = InternetAddress.parse(message.getCCAddress(), false);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Sending message to " + ccAddresses.length + " recipients");
				}
				msg.setRecipients(javax.mail.Message.RecipientType.CC, ccAddresses);
			}

			if (!StringUtil.isNullOrEmpty(message.getBCCAddress())) {
				InternetAddress[] bccAddresses = InternetAddress.parse(message.getBCCAddress(), false);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Sending message to " + bccAddresses.length + " recipients");
				}
				msg.setRecipients(javax.mail.Message.RecipientType.BCC, bccAddresses);
			}

			InternetAddress[] fromAddress = null;
			if (!StringUtil.isNullOrEmpty(message.getFromAddress())) {
				fromAddress = InternetAddress.parse(message.getFromAddress());
			} else {
				// When the message has no sender, falls back to the session's mail.from; only the
				// first parsed address is used.
				fromAddress = InternetAddress.parse((String) session.getProperties().get("mail.from"));
			}
			if (fromAddress.length > 0) {
				msg.setFrom(fromAddress[0]);
			}
			msg.setSubject(message.getSubject(), message.getCharset());

			if (!message.hasAttachments()) {
				// Non-plain bodies get an explicit data handler and headers so the charset and
				// quoted-printable encoding are declared; plain text goes through setText.
				if (!message.getMimeType().equals("text/plain")) {
					msg.setDataHandler(new DataHandler(new ByteArrayDataSource(message.getBody(), message.getMimeType(), message.getCharset())));
					msg.setHeader("Content-Type", message.getMimeType() + "; charset=" + message.getCharset());
					msg.setHeader("Content-Transfer-Encoding", "quoted-printable");
				} else {
					msg.setText(message.getBody(), message.getCharset());
				}
			} else {
				MimeMultipart multipart = new MimeMultipart();

				MimeBodyPart body = new MimeBodyPart();
				if (!message.getMimeType().equals("text/plain")) {
					body.setDataHandler(new DataHandler(new ByteArrayDataSource(message.getBody(), message.getMimeType(), message.getCharset())));
					body.setHeader("Content-Type", message.getMimeType() + "; charset=" + message.getCharset());
					body.setHeader("Content-Transfer-Encoding", "quoted-printable");
				} else {
					body.setText(message.getBody(), message.getCharset());
				}
				multipart.addBodyPart(body);

				addAttachmentParts(message.getAttachments(), multipart);

				msg.setContent(multipart);
			}

			msg.setSentDate(new Date());
			// saveChanges must run after all content and headers are set so the MIME headers are
			// updated before sending.
			msg.saveChanges();

			// send the message
			Transport tr = session.getTransport("smtp");
			// Credentials are only passed when a server is configured and authentication is
			// required; otherwise the session's host settings apply.
			if (!StringUtil.isNullOrEmpty(properties.getServer()) && authenticationRequired) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Connecting to server " + properties.getServer() + ", port " + properties.getPort() + " and user " + username);
				}
				tr.connect(properties.getServer(), properties.getPort(), username, password);
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Connecting using default properties");
				}
				tr.connect();
			}
			// Sends to TO, CC and BCC together, since getAllRecipients returns every recipient
			// type.
			tr.sendMessage(msg, msg.getAllRecipients());
			tr.close();

			if (LOG.isDebugEnabled()) {
				LOG.debug("Successfully sent email to " + message.getToAddress());
			}

		} catch (AuthenticationFailedException e) {
			LOG.error("Could not authenticate mail account", e);
			throw new Exception("Authentication failed");
		} catch (Exception e) {
			LOG.error("Unable to send email", e);
			throw e;
		}

		// Reached only when no exception was thrown, so false is never returned.
		success = true;

		return success;
	}

	/**
	 * Converts the mail message object into the XMII XML format
	 * 
	 * @param messages List of mail messges
	 * @return The XML document containing the data
	 */
	public Document toXML(List<MailMessage> messages) {
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "From", "From", Types.CHAR, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Date", "Date", Types.TIMESTAMP, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Subject", "Subject", Types.CHAR, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Body", "Body", Types.CHAR, 0.0, 0.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Attachment", "Attachment", Types.CHAR, 0.0, 0.0);

		for (MailMessage message : messages) {
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

			IllumXmlUtilities.addItem(doc, eRow, "From", message.getFromAddress());
			IllumXmlUtilities.addItem(doc, eRow, "Date", message.getDate());
			IllumXmlUtilities.addItem(doc, eRow, "Subject", message.getSubject());
			IllumXmlUtilities.addItem(doc, eRow, "Body", message.getBody());

			MailAttachment[] attachments = message.getAttachments();
			StringBuffer attachmentNames = new StringBuffer();
			// Attachment names are joined with commas, e.g. "a.pdf,b.txt"; an empty list gives an
			// empty string.
			for (int i = 0; i < attachments.length; i++) {
				if (attachmentNames.length() > 0) {
					attachmentNames.append(",");
				}
				attachmentNames.append(attachments[i].getName());
			}
			IllumXmlUtilities.addItem(doc, eRow, "Attachment", attachmentNames.toString());
		}

		return doc;
	}

	/**
	 * Lookup the default mail server from the NW JNDI context
	 * @param server The SMTP server name
	 * @return The SMTP host of the NW mail session, or null if it cannot be found
	 */
	public String getNWMailServer(String server) {
		String serverName = null;
		Session session = null;
		try {
			InitialContext ctx = new InitialContext();
			session = (Session) PortableRemoteObject.narrow(ctx.lookup("java:comp/env/mail/MailSession"), Session.class);
		} catch (Exception ex) {
			LOG.error("Cannot lookup NW mail session", ex);
		}
		if (session != null) {
			serverName = session.getProperties().getProperty("mail.smtp.host");
		}

		return serverName;
	}

	/**
	 * Creates a JavaMail session for reading or sending a message
	 */
	private Session getMailSession(boolean reading, boolean authenticationRequired) {
		Session session = null;
		Properties customProps = null;

		// first retrieve the NW mail session
		try {
			InitialContext ctx = new InitialContext();
			session = (Session) PortableRemoteObject.narrow(ctx.lookup("java:comp/env/mail/MailSession"), Session.class);
			if (session != null) {
				Properties sharedProps = session.getProperties();
				// Clone the properties so that we do not affect the shared mail session!
				customProps = new Properties();
				// Copies the shared session's properties so the timeout and auth settings below do
				// not change the container-wide session.
				customProps.putAll((Map) sharedProps.clone());
			}
		} catch (Exception ex) {
			LOG.error("Cannot lookup NW mail session", ex);
		}

		// default to standard JavaMail properties
		if (session == null) {
			// Without the container session, system properties are copied for the same reason.
			customProps = (Properties) System.getProperties().clone();
		}

		String protocol = reading ? properties.getProtocol() : "smtp";
		// The timeouts are configured in seconds and JavaMail expects milliseconds, e.g. 30
		// becomes "30000".
		customProps.setProperty("mail." + protocol + ".connectiontimeout", Integer.toString(properties.getConnectionTimeout() * 1000));
		customProps.setProperty("mail." + protocol + ".timeout", Integer.toString(properties.getReadTimeout() * 1000));

		if (authenticationRequired) {
			customProps.setProperty("mail." + protocol + ".auth", "true");
		} else {
			customProps.setProperty("mail." + protocol + ".auth", "false");
		}

		if (reading) {
			// For reading, the port and host are not set here because the store receives them in
			// connect.
			customProps.setProperty("mail." + protocol + ".forgettopheaders", "true");
		} else {
			customProps.setProperty("mail." + protocol + ".port", Integer.toString(properties.getPort()));
			customProps.setProperty("mail." + protocol + ".host", properties.getServer());
		}

		// A new session is created so the properties of this call always take effect.
		session = Session.getInstance(customProps);
		// the protocol trace would include the login credentials
		session.setDebug(false);

		return session;
	}

	/**
	 * Converts a mail message object into a MailMessage object
	 */
	private MailMessage convertMessage(Message msg, String attachmentFolder) throws Exception {
		MailMessage message = new MailMessage();

		Calendar cal = new GregorianCalendar();
		// Throws if the message has no sent date, since setTime needs a non-null date.
		cal.setTime(msg.getSentDate());
		message.setDate(TimeUtil.calendarToString(cal));

		Address[] sFrom = msg.getFrom();
		// Only the first sender is kept, and it must be an InternetAddress.
		message.setFromAddress(((InternetAddress) sFrom[0]).getAddress());

		// get the subject of the message
		message.setSubject(msg.getSubject());

		// get the content
		Object content = msg.getContent();
		if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			int nParts = multipart.getCount();

			// the first part is the description
			if (nParts > 0) {
				// The first part becomes the body; later parts are all treated as attachments.
				message.setBody(multipart.getBodyPart(0).getContent().toString());
			}

			// the rest are attachments
			// each of these parts represent an attachment
			for (int p = 1; p < nParts; p++) {
				try {
					Part part = multipart.getBodyPart(p);
					String attachmentName = saveAttachment(part, attachmentFolder);
					message.addAttachment(attachmentName, part.getContentType());
				} catch (Exception ex) {
					// log and continue
					LOG.error("Error processing attachment", ex);
				}
			}
		} else {
			message.setBody(content.toString());
		}

		return message;
	}

	/**
	 * Saves the attachment from the mail message and returns the file name used
	 */
	private String saveAttachment(Part part, String attachmentFolder) throws Exception {
		String contentType = part.getContentType();
		LOG.debug("Reading mail attachment, content type is " + contentType);

		// The millisecond timestamp prefix, made unique per attachment, keeps repeated
		// attachment names from overwriting earlier files.
		long timestamp = nextAttachmentTimestamp(LHUtilFunctions.now().getTime().getTime());

		// perform security checks if attaching file from file system
		if (!DbFileUtils.isDBFileURL(attachmentFolder)) {
			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
			attachmentFolder = fileSystemAccess.checkAndCorrectFilePath(attachmentFolder);
			if (!fileSystemAccess.isFilePathAccessAllowed(attachmentFolder)) {
				LOG.error("Access to the attachment folder " + attachmentFolder + " is not allowed");
				throw new Exception("Access to the attachment folder " + attachmentFolder + " is not allowed");
			}
		}

		String partFileName = part.getFileName();
		// keep only the last path segment so the attachment stays inside the folder
		if (partFileName != null) {
			// Cutting after the last '/' or '\' keeps the file in the folder, e.g. "../x/a.pdf"
			// becomes "a.pdf".
			partFileName = partFileName.substring(Math.max(partFileName.lastIndexOf('/'), partFileName.lastIndexOf('\\')) + 1);
		}
		String attachmentName = "ATT_" + timestamp + "_" + partFileName;
		// Adds a separator only when the folder path lacks one.
		if (attachmentFolder.endsWith("/") || attachmentFolder.endsWith("\\")) {
			attachmentName = attachmentFolder + attachmentName;
		} else {
			attachmentName = attachmentFolder + "/" + attachmentName;
		}
		LOG.debug("Saving mail attachment to " + attachmentName);

		// write the attachment to a file
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			is = part.getInputStream();
			fos = new FileOutputStream(attachmentName);
			byte bytes[] = new byte[1024];
			int numBytes = is.read(bytes);
			// read returns -1 at end of stream, which ends the copy loop.
			while (numBytes > 0) {
				fos.write(bytes, 0, numBytes);
				numBytes = is.read(bytes);
			}
			fos.close();
			is.close();

			return attachmentName;

		} catch (Exception ex) {
			throw ex;
		} finally {
			StringUtil.closeStream(is);
			StringUtil.closeStream(fos);
		}
	}

	/**
	 * Returns a timestamp not lower than now and greater than any returned before
	 */
	private static long nextAttachmentTimestamp(long now) {
		while (true) {
			long last = LAST_ATTACHMENT_TIME.get();
			long next = Math.max(now, last + 1);
			if (LAST_ATTACHMENT_TIME.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	/**
	 * Attach the files represented by the attachments to the multi part message
	 */
	private void addAttachmentParts(MailAttachment[] attachments, Multipart multipart) throws Exception {
		for (int i = 0; i < attachments.length; i++) {
			String filename = attachments[i].getName();
			if (StringUtil.isNullOrEmpty(filename)) {
				// Unnamed attachments get a generated name, e.g. index 2 gives "ATTACH2.TXT".
				filename = "ATTACH" + i + ".TXT";
			}

			// perform security checks if attaching file from file system
			if (!DbFileUtils.isDBFileURL(filename)) {
				IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
				filename = fileSystemAccess.checkAndCorrectFilePath(filename);
				if (!fileSystemAccess.isFilePathAccessAllowed(filename)) {
					LOG.error("Access to the attachment " + filename + " is not allowed");
					throw new Exception("Access to the attachment " + filename + " is not allowed");
				}
			}

			// extract the file name
			if (filename.lastIndexOf('\\') > 0) {
				filename = filename.substring(filename.lastIndexOf('\\') + 1);
			}
			if (filename.lastIndexOf('/') > 0) {
				filename = filename.substring(filename.lastIndexOf('/') + 1);
			}

			byte[] content = attachments[i].getContent();
			// With no inline content the bytes are loaded by the attachment's original name, not
			// the corrected path.
			if ((content == null) || (content.length == 0)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Loading content for " + attachments[i].getName() + " from the database");
				}
				content = DBFileActionHandler.getFile(attachments[i].getName());
			}

			// create and fill the attachment part
			MimeBodyPart part = new MimeBodyPart();
			ByteArrayDataSource bds = new ByteArrayDataSource(content, attachments[i].getMimeType());
			part.setDataHandler(new DataHandler(bds));
			part.setFileName(filename);
			multipart.addBodyPart(part);
		}

	}

}
