/*
 * Builds and sends an HTML e-mail about a tag catalog change list, either when it is submitted for
 * approval or when its status changes. The constructor's url argument picks the recipient group
 * and whether the body carries a link. The mode picks the subject and body heading, and together
 * with the recipient group it picks the address lookup. sendMail gets the sender from the account
 * behind a stored credential alias and the recipients from the user management service. It builds
 * the body from the change list, including the last note in its XML remarks, then hands the
 * message to the mail handler.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.mailnotification.MailNotificationHandler;
import com.sap.xmii.storage.connections.MailMessage;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.ChangeList;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MailNotification {
  /**
   * Logs under the ETCManager class in the tag catalog category, so entries appear alongside the
   * manager's.
   */
  private static Logger LOG = new Logger(ETCManager.class, LogCategory.TAG_CATALOG);
  private ChangeList changeList = null;
  /**
   * Compared against "ChangeList" for a submission and "Approval" for a status change; any other
   * value still gets a status-change subject and body but an empty recipient string.
   */
  private String mode = null;
  private String url = null; 
  private final static String NOTE = "Note";
  /**
   * Either "Submitter" or "Approvers", set only by the three-argument constructor, which must be
   * used before sendMail because the no-argument constructor leaves this and mode null.
   */
  private String mailTo = null;
  /**
   * When true the body omits the access link.
   */
  private boolean ignoreURL = false;
  
  public MailNotification(){
    
  }
  
  /**
   * The url argument must be non-null. An exact "ChangeList" or "Approval" is a bare marker rather
   * than a link, so the body gets no link. Any other value is kept as the link; one ending in
   * "ChangeList" sends to the submitter, and any other ending sends to the approvers.
   */
  public MailNotification(String mode, ChangeList changeList,String url) {
    this.mode =  mode;
    this.changeList = changeList;
    this.url = url;
    if(url.equals("ChangeList")){
      mailTo = "Submitter";
      ignoreURL = true ;
    }
    else if(url.equals("Approval")){
      mailTo = "Approvers";
      ignoreURL = true;
    }
    else{
      if(url.endsWith("ChangeList"))
        mailTo = "Submitter";
      else
        mailTo = "Approvers";
      ignoreURL = false;
    }
    
  }
  
  /**
   * Every exception is caught and logged here, so a failed lookup or send never reaches the caller
   * and nothing is retried.
   */
  public void sendMail(){
    try {
      MailMessage mm = new MailMessage();
      mm.setFromAddress(getFromMailId());
      mm.setToAddress(populateToAddresses(mode,changeList,mailTo));
      if(mode.equals("ChangeList"))
        mm.setSubject("Tag Catalog Notification : Change List " + changeList.getName() + " has been submited for approval by " + changeList.getUserId());
      else
        mm.setSubject("Tag Catalog Notification : Change List " + changeList.getName() + " has been "+ changeList.getStatus() + " by " + changeList.getUserId()) ;
      mm.setBody(populateMailBody(mode,changeList));
      mm.setMimeType("text/html");
      mm.setCharset("UTF-8");
      LOG.error("Sending Mail To   "+ populateToAddresses(mode,changeList,mailTo));
      LOG.error("From Mail ID   " + getFromMailId());
      // The handler is created for each send under the TAG_CATALOG key and is given only the
      // prepared message.
      MailNotificationHandler handler = new MailNotificationHandler("TAG_CATALOG");
      handler.sendMail(null, null, null, mm);
    } catch (DAOException e) {
      LOG.error("Unable to load properties",e);
    } catch (CredentialStorageException e) {
      LOG.error("Unable to load credential alias",e);
    } catch (ETCValidationException e) {
      LOG.error("Unable to send mail",e);
    } catch(Exception e){
      LOG.error("Unable to send mail",e);
    }
    
  }
  
  /**
   * The sender is not the logged-in user but the account whose logon ID is stored under the
   * CHANGELIST_MAIL_ADMIN credential alias. The logged-in user is still required because it is
   * passed to that lookup. With no such credential the result is null, and user management or
   * credential store errors are rethrown wrapped in ETCValidationException.
   */
  private String getFromMailId() throws ETCValidationException {
    String mail = null;
    try {
      IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
      if(iUsr == null)
        throw new IllegalStateException("No logged in user"); 
      User loggedInUser = new UMEManager().convert(iUsr);
      IUserFactory userFact = UMFactory.getUserFactory();
      Credential credential = CredentialStoreManager.lookup("CHANGELIST_MAIL_ADMIN", CredentialType.BLS, loggedInUser);
      if(credential != null){
        
        IUser user = userFact.getUserByLogonID(credential.getUsername());
        mail = user.getEmail();
        if(StringUtil.isNullOrEmpty(mail)){
          throw new ETCValidationException("Unable to send mail notification.E-mail Id not specified in user account.");
        }      
      }
    } catch (UMException ex) {
      throw new ETCValidationException(ex ) ; 
    } catch (CredentialStorageException e) {
      throw new ETCValidationException(e) ; 
    }
    return mail;
  }
  /**
   * Submission with Submitter goes to the logged-in user, and submission with Approvers goes to
   * every user member of the SAP_XMII_Approver role. Status change with Submitter goes to the
   * change list's creator, and status change with Approvers goes to the logged-in user. Any
   * recipient without an e-mail aborts with ETCValidationException, and an unmatched mode gives an
   * empty string.
   */
  private String populateToAddresses(String mode, ChangeList changeList, String mailTo) throws ETCValidationException{
    List<String> addressList = new ArrayList<String>();
    IUserFactory myUF = UMFactory.getUserFactory();
    UMFactory.getGroupFactory();
    StringBuffer buffer = new StringBuffer();
    IRoleFactory rF = UMFactory.getRoleFactory();
    try {
      if(mode.equals("ChangeList")){
        if(mailTo.equals("Submitter")){
          IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
          if(iUsr == null)
            throw new IllegalStateException("No logged in user");
          String mail = iUsr.getEmail();
          if(StringUtil.isNullOrEmpty(mail)){
            throw new ETCValidationException("Unable to send mail notification.E-mail Id not specified in user account.");
          }
          buffer.append(mail);
          addressList.add(mail);
        }
        else if(mailTo.equals("Approvers")){
          IRole role = rF.getRoleByUniqueName("SAP_XMII_Approver"); 
          // Each approver address is prefixed with a comma, so approvers with addresses A and B
          // give ",A,B", and a single approver gives ",A".
          Iterator userMembers = role.getUserMembers(true);
          while(userMembers.hasNext())
          {
             // Role members are iterated as unique IDs, which is why getUser is used here rather
             // than getUserByLogonID.
             String userID = (String) userMembers.next();
             IUser usr = myUF.getUser(userID);
             
             String eMail =  usr.getEmail();
             if(StringUtil.isNullOrEmpty(eMail)){
                throw new ETCValidationException("Unable to send mail notification.E-mail Id not specified in user account.");
              }
             buffer.append("," + eMail);
             addressList.add(eMail);            
          }
        }
      }
      else if(mode.equals("Approval")){
        if(mailTo.equals("Submitter")){
          // The creator is stored as a logon ID, so it is resolved by logon rather than by unique
          // ID.
          String userID = changeList.getCreatedby(); 
          IUser usr =  myUF.getUserByLogonID(userID);
          String eMail = usr.getEmail();          
          if(StringUtil.isNullOrEmpty(eMail)){
            throw new ETCValidationException("Unable to send mail notification.E-mail Id not specified in user account.");
          }            
          addressList.add(eMail);
          buffer.append((eMail));
        }
        else if(mailTo.equals("Approvers")){
          IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser(); 
          if(iUsr == null)
            throw new IllegalStateException("No logged in user");
          String mail = iUsr.getEmail();
          if(StringUtil.isNullOrEmpty(mail)){
            throw new ETCValidationException("Unable to send mail notification.E-mail Id not specified in user account.");
          }             
          buffer.append(mail);
          addressList.add(mail);
        }      
      }
    }
    catch (UMException e) {
      e.printStackTrace();
    }
    return buffer.toString();
  }
  
  /**
   * Every value taken from the change list, and the link, passes through escapeHtml before
   * insertion, so markup in names or notes is shown as text. The description and note sections
   * appear only when they contain non-whitespace text, and the note is the last one in the remarks
   * XML.
   */
  private String populateMailBody(String mode, ChangeList changeList) throws Exception {
    String body = null;
    StringBuffer buffer = new StringBuffer();
    String desc = changeList.getDescription();
    String note = getLastUpdatedNote(changeList.getRemarks());
    buffer.append("<HTML>").append("<BODY>");;
    if(mode.equals("ChangeList"))
      buffer.append("<H4>Change List " + escapeHtml(changeList.getName()) + " has been submited for approval by " + escapeHtml(changeList.getUserId()) + "</H4>" );
    else      
      buffer.append("<H4>Change List " + escapeHtml(changeList.getName()) + " has been " + escapeHtml(changeList.getStatus()) + " by " + escapeHtml(changeList.getUserId()) + "</H4>") ;
    
    buffer.append("<B>Change List Name : </B> " + escapeHtml(changeList.getName()) );
    buffer.append("<BR/>");
    // getCreatedOn must be non-null here; toLocaleString formats it with the server's default
    // locale.
    buffer.append("<B>Created On : </B> " + escapeHtml(changeList.getCreatedOn().toLocaleString()));
    buffer.append("<BR/>");
    buffer.append("<B>Created By : </B> " + escapeHtml(changeList.getUserId()));
    
    if(desc != null && desc.trim().length() > 0){
      buffer.append("<BR/>");
      buffer.append("<B>Change List Description : </B> " + escapeHtml(desc));
    }
    if(note != null && note.trim().length() > 0){
      buffer.append("<BR/> <BR/>");
      buffer.append("<B>Note : </B> ");
      buffer.append("<p>" + escapeHtml(note) + "</p>"); 
    }
    buffer.append("<BR/> <BR/>");
    if(!ignoreURL)
      buffer.append("<I> To access the change list  <a href= \"" +" " + escapeHtml(url) +" " +"\">click here</a> </I>" );
    buffer.append("</BODY></HTML>");
    body = buffer.toString();
    return body;
  }
  
  /**
   * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b". A null
   * value becomes the text "null".
   */
  private static String escapeHtml(Object value){
    String s = String.valueOf(value);
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  /**
   * Formats with long date and time styles in English regardless of the server locale; null gives
   * null, and going through getTime drops any precision below a millisecond.
   */
  private String getLocalizedTimestamp(Timestamp ts){
    if (ts == null) return null;            
    return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.ENGLISH).format(new Date(ts.getTime()));
  }
  

  /**
   * Returns the text of the last Note element in the UTF-8 XML remarks, or null for missing or
   * empty remarks. A document with no Note element, or a Note with no child node, also gives
   * null.
   */
  private String getLastUpdatedNote(byte[] doc) throws Exception {
    String note = null;
    // The factory is created before the empty check, so it is built even when no parsing follows.
    DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
    try {
      if(doc == null || doc.length == 0)
        return null;
      DocumentBuilder builder  = factory.newDocumentBuilder();
      // The bytes are decoded as UTF-8 into a character stream, so an encoding declared in the XML
      // prolog does not change how they are read.
      InputSource is = new InputSource(new StringReader(new String(doc,"UTF-8")));
      Document document = builder.parse(is);
      NodeList noteList  = document.getElementsByTagName(NOTE);
      int size = noteList.getLength();
      // With no Note element the size is 0 and item(-1) returns null, which leads to the null
      // result below; with several, the one last in document order wins.
      Node node = noteList.item(size-1) ;
      if(node == null || node.getFirstChild() == null)
        return null;
      // Only the first child's value is read: text before any nested element is returned, and a
      // Note starting with an element gives null.
      note = node.getChildNodes().item(0).getNodeValue();
      return note;
    }  catch (ParserConfigurationException e) {
      throw e;
    } catch (SAXException e) {
      throw e;
    }   catch (IOException e) {
      throw e;
    }
  }
  
}
