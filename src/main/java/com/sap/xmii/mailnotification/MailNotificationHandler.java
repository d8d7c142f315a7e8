/*
 * Sends one e-mail to the combined membership of named roles, groups and users, resolving each
 * through the user management API. sendMail hands the work to sendMailNotification. That method
 * first fills one address list from the role, group and user lookups and merges in the message's
 * own To addresses. Only then does it load the MII_MAIL_CONFIG connection and the MII_MAIL_ADMIN
 * credential. The sender address is the e-mail of the user whose logon ID matches the credential's
 * username, and failures during the send are logged rather than thrown.
 */
package com.sap.xmii.mailnotification;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.MailConnProperties;
import com.sap.xmii.storage.connections.MailConnection;
import com.sap.xmii.storage.connections.MailMessage;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for sending mail notification to users.
 */
public class MailNotificationHandler {

	/**
	 * Static, so shared by all instances; each constructor resets it, and the last handler built
	 * decides the category every instance logs under.
	 */
	private static Logger LOG = null;
	/**
	 * Read only by initializeLogger; null or an unrecognised name gives a logger without a
	 * category.
	 */
	private String callingApplication ;
	private static User user;

	public MailNotificationHandler(){

		initializeLogger();
	}

	public MailNotificationHandler(String applnName){
		callingApplication = applnName;
		initializeLogger();
	}


	/**
	 * 	This method starts a new thread & initiates the mail sending process.
	 * 
	 *  @param roles List of role names
	 *  @param groups List of group names
	 *  @param users List of user names
	 *  @param mailMessage Mail message object
	 */
	public void sendMail(final List<String> roles,final List<String> groups,final List<String> users,final MailMessage mailMessage){

		// construct performs the lookup and send; because sendMailNotification catches its own
		// failures, the caller of sendMail does not receive them and sees the outcome only in the
		// log.
		ThreadCreator sendMail = new ThreadCreator(){
			public Object construct(){
				sendMailNotification(roles, groups,users, mailMessage);
				return null;
			}
			public void finish(){
				LOG.info("Mail sent");
			}           
		};
		sendMail.start();
	}

	/**
	 * Send Mail
	 * 
	 * @param roles List of role names
	 * @param groups List of group names
	 * @param users List of user names
	 * @param mailMessage Mail message object
	 */
	private void sendMailNotification(final List<String> roles,final List<String> groups,final List<String> users,MailMessage mailMessage) {
		// Addresses are collected in the order roles, groups, users, then the message's To list,
		// and each step skips ones already present. For example, a role member a@x plus To
		// "a@x,b@x" yields a@x,b@x.
		List<String> toAddresses 	= new ArrayList<String>();
		try {
			getEmailIdsFromRoles(roles, toAddresses);
			getEmailIdsFromGroups(groups, toAddresses);
			getEmailIdsForUsers(users, toAddresses);
			checkDuplicateDefaultAddresses(mailMessage.getToAddress(), toAddresses);


			// Thrown here so the generic catch logs it; no connection or credential is loaded when
			// no address was resolved.
			if (toAddresses.size() == 0) {
				throw new Exception("Mail cannot be sent in space, please provide destination addresses");
			}
			// Missing configuration ends the send with an error log instead of an exception.
			MailConnProperties mailProps = (MailConnProperties) ConnectionStoreManager.getConnProperties(
					"MII_MAIL_CONFIG", RemoteConnectionType.MAIL);
			if (mailProps == null) {
				LOG.error(
						"Unknown or no connection properties defined. Create a connection with MII_MAIL_CONFIG as name");
				return;
			}

			Credential credential = CredentialStoreManager.lookup("MII_MAIL_ADMIN", CredentialType.BLS);
			if (credential == null) {
				LOG.error(
						"Unknown or no credential alias found. Create a credential alias with MII_MAIL_ADMIN as name");
				return;
			}

			// The credential's user must have an e-mail in user management; otherwise
			// getSenderMailId throws and the generic catch logs the failure.
			mailMessage.setFromAddress(getSenderMailId());
			LOG.info("From Mail ID   " + getSenderMailId());

			// The message's To field is overwritten with the merged list, joined by commas.
			mailMessage.setToAddress(StringUtil.expandList(toAddresses.toArray(), ","));
			LOG.info("Sending Mail To   " + StringUtil.expandList(toAddresses.toArray(), ","));

			// Defaults apply only when the caller left these unset, so an explicit text/plain is
			// kept.
			if (mailMessage.getMimeType() == null) {
				mailMessage.setMimeType("text/html");
			}

			if (mailMessage.getCharset() == null) {
				mailMessage.setCharset("UTF-8");
			}
			MailConnection conn = new MailConnection(mailProps);

			// The same credential that named the sender also authenticates the connection.
			conn.sendMail(mailMessage, credential.getUsername(), credential.getPassword(), false);
		}
		catch (DAOException e) {
			LOG.error("Unable to load mail connection properties", e);
		}
		catch (UMException e) {
			LOG.error("Unable to get users", e);
		}
		catch (CredentialStorageException e) {
			LOG.error("Unable to load credential alias", e);
		}
		catch (Exception e) {
			// Also reached for the empty-address and missing-sender-e-mail cases raised above,
			// which share this message.
			LOG.error("Unable to send mail", e);
		}
	}

	/**
	 * Fetches Email Id of role members from UME.
	 * 
	 * @param roles List of role names
	 * @param toAddresses collected addresses
	 * @throws UMException
	 */
	private void getEmailIdsFromRoles(List<String> roles, List<String> toAddresses)
			throws UMException {
		// A null or empty list adds nothing, so any of the three recipient lists may be omitted.
		if ((roles == null) || (roles.size() == 0)) {
			return;
		}
		IUser usr = null;

		IUserFactory userFactory = UMFactory.getUserFactory();
		IRoleFactory roleFactory = UMFactory.getRoleFactory();
		for (String role : roles) {

			// Each member ID of the role is resolved to a user and that user's e-mail. Members
			// without one are logged and left out, and an address already collected is not added
			// twice.
			IRole iRole = roleFactory.getRoleByUniqueName(role);
			Iterator userMembers = iRole.getUserMembers(true);

			while (userMembers.hasNext()) {

				String userID = (String) userMembers.next();
				usr= userFactory.getUser(userID);
				String eMail = usr.getEmail();
				if (StringUtil.isNullOrEmpty(eMail))
					LOG.error(
							"Unable to send mail notification.E-mail Id not specified for the user account"
									+ userID);
				if (!toAddresses.contains(eMail) && !StringUtil.isNullOrEmpty(eMail)) {
					toAddresses.add(eMail);
				}
			}
		}
	}

	/**
	 * Fetches Email Id of group members from UME.
	 * 
	 * @param groups list of group names 
	 * @param toAddresses collected addresses
	 * @throws UMException
	 * @throws Exception
	 */
	private void getEmailIdsFromGroups(List<String> groups, List<String> toAddresses)
			throws UMException, Exception {
		if ((groups == null) || (groups.size() == 0)) {
			return;
		}
		IUser usr = null;

		IUserFactory userFactory = UMFactory.getUserFactory();
		IGroupFactory groupFactory = UMFactory.getGroupFactory();
		for (String group : groups) {

			// Same resolution as for roles, applied to group members; addresses found through
			// roles keep their earlier position.
			IGroup iGroup = groupFactory.getGroupByUniqueName(group);
			Iterator userMembers = iGroup.getUserMembers(true);

			while (userMembers.hasNext()) {

				String userID = (String) userMembers.next();
				usr= userFactory.getUser(userID);
				String eMail = usr.getEmail();
				if (StringUtil.isNullOrEmpty(eMail))
					LOG.error(
							"Unable to send mail notification.E-mail Id not specified for the user account"
									+ userID);
				if (!toAddresses.contains(eMail) && !StringUtil.isNullOrEmpty(eMail)) {
					toAddresses.add(eMail);
				}
			}

		}

	}

	/**
	 * Fetches Email Id of users from UME.
	 * 
	 * @param users list of user names 
	 * @param toAddresses collected addresses
	 * @throws UMException
	 * @throws Exception
	 */
	private void getEmailIdsForUsers(List<String> users, List<String> toAddresses)
			throws UMException, Exception {
		if ((users == null) || (users.size() == 0)) {
			return;
		}
		IUser usr = null;

		IUserFactory userFactory = UMFactory.getUserFactory();

		for (String user : users) {

			// Entries here are passed straight to getUser, unlike getSenderMailId, which looks
			// users up by logon ID.
			usr= userFactory.getUser(user);
			String eMail = usr.getEmail();
			if (StringUtil.isNullOrEmpty(eMail))
				LOG.error(
						"Unable to send mail notification.E-mail Id not specified for the user account"
								+ user);
			if (!toAddresses.contains(eMail) && !StringUtil.isNullOrEmpty(eMail)) {
				toAddresses.add(eMail);
			}


		}

	}

	/**
	 * Add individual addresses
	 * 
	 * @param mailAddresses comma separated addresses
	 * @param toAddresses collected addresses
	 */
	private void checkDuplicateDefaultAddresses(String mailAddresses, List<String> toAddresses)
	{
		// Splits the message's original To field on commas and appends entries not yet collected;
		// empty pieces are skipped.
		if (!StringUtil.isNullOrEmpty(mailAddresses)) {
			List<String> defaultAddresses = StringUtil.makeList(mailAddresses,",");
			for (String address : defaultAddresses) {
				if (!toAddresses.contains(address) && !StringUtil.isNullOrEmpty(address)) {
					toAddresses.add(address);
				}
			}
		}
	}

	/**
	 * Fetch From Address from credential
	 * 
	 * @return e-mail address of the mail admin user, or null if no credential exists
	 * @throws Exception
	 */
	private String getSenderMailId() throws Exception {
		// Returns null when no credential exists, though sendMailNotification calls this only
		// after confirming one exists; UM and storage failures are wrapped in a plain Exception.
		String fromID = null;
		try {
			IUserFactory userFact = UMFactory.getUserFactory();

			Credential credential = CredentialStoreManager.lookup("MII_MAIL_ADMIN", CredentialType.BLS);
			if(credential != null){
				// Looks the user up by the credential's logon ID and requires that account to
				// carry an e-mail.
				IUser user = userFact.getUserByLogonID(credential.getUsername());
				fromID = user.getEmail();
				if (StringUtil.isNullOrEmpty(fromID)) {
					throw new Exception("Unable to send mail notification.E-mail Id not specified in user account.");
				}
			}

			return fromID;
		} catch (UMException ex) {
			throw new Exception(ex);
		} catch (CredentialStorageException e) {
			throw new Exception(e);
		}
	}
	
	private void initializeLogger(){
		// Case-insensitive match: "ALERT" and "TAG_CATALOG" select their log categories, and
		// anything else falls back to the uncategorised logger.
		if (callingApplication==null)
			LOG = new Logger(MailNotificationHandler.class);
		else if(callingApplication.equalsIgnoreCase("ALERT"))
			LOG = new Logger(MailNotificationHandler.class,LogCategory.ALERT);
		else if(callingApplication.equalsIgnoreCase("TAG_CATALOG"))
			LOG = new Logger(MailNotificationHandler.class,LogCategory.TAG_CATALOG);
		else LOG = new Logger(MailNotificationHandler.class);

	}
}
