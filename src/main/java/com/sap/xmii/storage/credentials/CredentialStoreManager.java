/*
 * Manages named credential aliases, each keyed by a name and a CredentialType, by turning
 * Credential objects into encrypted serialized bytes and saving them through CredentialStorageDAO.
 * Writes go serialize, then EncryptManager encrypt, then insert-or-update, and reads reverse this
 * in extract (decrypt, then deserialize). Access is decided by hasPermission from the private
 * flag, the creator name and the allowed role list. toXML and fromXML move credentials to and from
 * an XML export, optionally re-encrypting passwords with a caller-supplied Encryptor. fromXML only
 * builds CredentialInfo objects in the caller's list and never writes them to storage.
 */
package com.sap.xmii.storage.credentials;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CredentialStoreManager {

    private static final Logger LOG = new Logger(CredentialStoreManager.class);

    /**
     * Every member is static, so instances are never created.
     */
    private CredentialStoreManager() {
    }

    /**
     * Passes the info's stored data through unchanged, so it must already hold the encrypted
     * serialized bytes that extract can read back.
     */
    public static void store(CredentialInfo info, User user) throws CredentialStorageException {
        store(info.getName(), info.getType(), info.getData(), user, info.getRoleList(), info.isPrivate());
    }

    /**
     * Serializes the credential and then encrypts it, which is the reverse of the
     * decrypt-then-deserialize order in extract; swapping either order would make stored data
     * unreadable.
     */
    public static void store(String name, CredentialType type, Credential credential, User user, String[] roleList, boolean isPrivateAlias) throws CredentialStorageException {
        byte[] bytes = null;
        try {
            byte[] objbytes = Utils.serializeObject(credential);
            bytes = EncryptManager.getInstance().encrypt(objbytes);
        } catch (Exception e) {
            LOG.error("Unable to store credentials", e);
            throw new CredentialStorageException(e);
        }
        store(name, type, bytes, user, roleList, isPrivateAlias);
    }

    /**
     * Upsert keyed on the name and type pair: a missing alias is inserted with creation fields,
     * and an existing one is updated in place.
     */
    private static void store(String name, CredentialType type, byte[] data, User user, String[] roleList, boolean isPrivateAlias) throws CredentialStorageException {
        final Date now = new Date();
        try {
            CredentialInfo info = CredentialStorageDAO.get(name, type);
            if (info == null) {
                info = new CredentialInfo(name, type);
                info.setCreated(new Timestamp(now.getTime()));
                info.setCreatedBy(user.getName());
                info.setData(data);
                info.setPrivate(isPrivateAlias);
                info.setRoleList(roleList);
                CredentialStorageDAO.insert(info);
            } else {
                info.setModified(new Timestamp(now.getTime()));
                info.setModifiedBy(user.getName());
                info.setData(data);
                info.setPrivate(isPrivateAlias);
                info.setRoleList(roleList);
                CredentialStorageDAO.update(info);
            }
        } catch (Exception e) {
            LOG.error("Unable to store credentials", e);
            throw new CredentialStorageException(e);
        }
    }

    public static void remove(String name, CredentialType type) throws CredentialStorageException {
        try {
            // Any DAO failure is wrapped in CredentialStorageException so callers handle a single
            // exception type.
            CredentialStorageDAO.delete(name, type);
        } catch (Exception e) {
            LOG.error("Unable to delete credentials for alias " + name, e);
            throw new CredentialStorageException(e);
        }
    }

    /**
     * Returns null for a null info instead of throwing. The rethrown exception carries only a
     * fixed message, so the cause appears only in the log.
     */
    public static Credential extract(CredentialInfo info) throws CredentialStorageException {
        Credential credential = null;
        if (info != null) {
            try {
                byte[] bytes = EncryptManager.getInstance().decrypt(info.getData());
                credential = (Credential) Utils.getSerializedObject(bytes);
            } catch (Exception e) {
                LOG.error("Unable to decrypt credentials for alias " + info.getName(), e);
                throw new CredentialStorageException("Unable to decrypt crednetial information");
            }
        }
        return credential;
    }

    /**
     * Returns null when no alias matches. When one exists, it is decrypted and then checked with
     * hasPermission, and a NoCredentialPermissionException is thrown if the user is not allowed.
     * Only DAOException is wrapped here; exceptions from extract propagate as thrown.
     */
    public static Credential lookup(String name, CredentialType type, User user) throws CredentialStorageException {
        Credential credential = null;
        try {
            CredentialInfo info = CredentialStorageDAO.get(name, type);
            if (info != null) {
                credential = extract(info);
                if (!hasPermission(info, user)) {
                    throw new NoCredentialPermissionException("NO_AUTHORISATION_FOR_CREDENTIAL", new Object[] { info.getName() });
                }

            }
        } catch (DAOException e) {
            LOG.error("Unable to load credentials for alias " + name, e);
            throw new CredentialStorageException(e);
        }
        return credential;
    }

    /**
     * @deprecated DO not use this method it does not check for permissions
     */
    @Deprecated 
    public static Credential lookup(String name, CredentialType type) throws CredentialStorageException {
        Credential credential = null;
        try {
            CredentialInfo info = CredentialStorageDAO.get(name, type);
            if (info != null) {
                credential = extract(info);
            }
        } catch (DAOException e) {
            LOG.error("Unable to load credentials for alias " + name, e);
            throw new CredentialStorageException(e);
        }
        return credential;
    }

    /**
     * Unlike the other DAO wrappers, this passes any exception straight through without logging.
     */
    public static boolean exists(String name, CredentialType type) throws Exception {
        return CredentialStorageDAO.exists(name, type);
    }

    public static String[] getAliasNames(CredentialType type) throws DAOException {
        List<String> list = CredentialStorageDAO.getAliasNames(type);
        return list.toArray(new String[0]);
    }

    /**
     * The user-based filtering is left to the DAO; this method only converts the list to an array.
     */
    public static String[] getAliasNames(CredentialType type, User user) throws DAOException {
        List<String> list = CredentialStorageDAO.getAliasNames(type, user);
        return list.toArray(new String[0]);
    }

    /**
     * Returns whatever list the DAO gives; failures are logged with the type and wrapped.
     */
    public static List<CredentialInfo> list(CredentialType type) throws CredentialStorageException {
        List<CredentialInfo> list = null;
        try {
            list = CredentialStorageDAO.list(type);
        } catch (Exception e) {
            LOG.error("Unable to load list of credentials for type " + type, e);
            throw new CredentialStorageException(e);
        }
        return list;
    }

    public static List<CredentialInfo> list() throws CredentialStorageException {
        List<CredentialInfo> list = null;
        try {
            list = CredentialStorageDAO.list();
        } catch (Exception e) {
            LOG.error("Unable to load list of credentials", e);
            throw new CredentialStorageException(e);
        }
        return list;
    }

    /**
     * Builds a Credentials root stamped with the XML version and adds one Credential element per
     * entry, holding the alias, type, username, password, private flag, role list and a Properties
     * block. Each entry is decrypted through extract, so one unreadable entry aborts the whole
     * export with an exception.
     */
    public static Document toXML(List<CredentialInfo> list, Encryptor encryptor, boolean includePrivate) throws Exception {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("Credentials");
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        doc.appendChild(rootElement);
        for (CredentialInfo info : list) {
            // Private aliases are written only when includePrivate is true.
            if (info.isPrivate() && !includePrivate) {
                continue;
            }            
            Credential credential = extract(info);
            String password = credential.getPassword();
            // Without an encryptor, the password is written exactly as the Credential returns it.
            if (encryptor != null) {
                password = encryptor.encryptString(password);
            }
            boolean isPrivate = info.isPrivate();
            String[] allowedRoleList = info.getRoleList();
            // Roles are joined with commas, for example {"A","B"} becomes "A,B", and fromXML
            // splits on the same separator.
            String allowedRoles = StringUtil.expandList(allowedRoleList, ",");
            final Element element = doc.createElement("Credential");
            element.setAttribute("Alias", info.getName());
            element.setAttribute("Type", info.getType().getName());
            element.setAttribute("Username", credential.getUsername());
            element.setAttribute("Password", password);
            element.setAttribute("PrivateForUser", Boolean.toString(isPrivate));
            element.setAttribute("AllowedRoles", (StringUtil.isNullOrEmpty(allowedRoles)) ? "" : allowedRoles);
            final Element properties = doc.createElement("Properties");
            // Each property becomes a Property element with PropertyName and PropertyValue
            // children, in the order getPropertyNames returns.
            String[] propertyNames = credential.getPropertyNames();
            int n = propertyNames.length;
            for (int i = 0; i < n; i++) {
                Element eProperty = doc.createElement("Property");
                Element ePropertyName = doc.createElement("PropertyName");
                Element ePropertyValue = doc.createElement("PropertyValue");
                String value = credential.getProperty(propertyNames[i]);           
                XMLHandler.setNodeValue(ePropertyName, propertyNames[i]);
                XMLHandler.setNodeValue(ePropertyValue, value);
                eProperty.appendChild(ePropertyName);
                eProperty.appendChild(ePropertyValue);
                properties.appendChild(eProperty);
            }
            element.appendChild(properties);
            rootElement.appendChild(element);
        }
        return doc;
    }

    /**
     * Parses every /Credentials/Credential element into a new encrypted CredentialInfo appended to
     * the caller's list. It returns the collected per-alias error messages, one per line, or an
     * empty string when every element was accepted.
     */
    public static String fromXML(Document doc, Encryptor encryptor, List<CredentialInfo> list, boolean allowPrivate) throws Exception {
        // The list is required because results are returned only through it.
        if (list == null) {
            throw new IllegalArgumentException("WRONG_ARGUMENTS");
        }
        XPathEvaluator eval = new XPathEvaluator(doc);
        StringBuffer error = new StringBuffer();
        NodeList nodes = eval.selectList("/Credentials/Credential");
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only CredentialStorageException is caught per element, so a rejected alias is
            // skipped while the rest continue; any other exception ends the whole import.
            try {
                Element element = (Element) nodes.item(i);
                String name = element.getAttribute("Alias");
                String type = element.getAttribute("Type");
                String username = element.getAttribute("Username");
                String privateUser = element.getAttribute("PrivateForUser");
                // When private imports are not allowed, an alias is rejected if the XML marks it
                // private or if a private alias with the same name and type already exists in
                // storage.
                if (!allowPrivate) {                    
                    if (Boolean.parseBoolean(privateUser)) {
                        throw new CredentialStorageException("CANNOT_IMPORT_PRIVATE_CREDENTIAL", new Object[] { name });
                    }
                    CredentialInfo info = CredentialStorageDAO.get(name, CredentialType.lookup(type));
                    if (info != null && info.isPrivate()) {
                        throw new CredentialStorageException("PRIVATE_CREDENTIAL_EXISTS", new Object[] { name });
                    }
                }
                String allowedRoles = element.getAttribute("AllowedRoles");
                // Splits on commas, matching the join done in toXML.
                String[] allowedRoleList = StringUtil.parsetoArray(allowedRoles, ",");
                String password = element.getAttribute("Password");
                // The encryptor must match the one used by toXML, otherwise the password cannot be
                // decrypted.
                if (encryptor != null) {
                    password = encryptor.decryptString(password);
                }
                final Map<String, String> credentialPropertyMap = new HashMap<String, String>();
                // A missing Properties element simply yields a credential with no properties.
                Element properties = (Element) XMLHandler.selectSingleNodeNoError(element, "Properties");
                if (properties != null) {
                    NodeList propertyList = properties.getChildNodes();
                    int k = propertyList.getLength();
                    for (int j = 0; j < k; j++) {
                        // Skips text and other non-element children, such as whitespace between
                        // Property elements.
                        if (!(propertyList.item(j) instanceof Element)) {
                            continue;
                        }
                        Element eProperty = (Element) propertyList.item(j);
                        Element ePropertyName = XMLHandler.getElementByTagName(eProperty, "PropertyName");
                        Element ePropertyValue = XMLHandler.getElementByTagName(eProperty, "PropertyValue");
                        final String propertyName = XMLHandler.getNodeValue(ePropertyName);
                        final String propertyValue = XMLHandler.getNodeValue(ePropertyValue);
                        // Entries with an empty or null name are dropped; a repeated name keeps
                        // the last value seen.
                        if (!StringUtil.isNullOrEmpty(propertyName)) {
                            credentialPropertyMap.put(propertyName, propertyValue);
                        }
                    }
                }
                Credential credential = new Credential(username, password, credentialPropertyMap);
                // Same serialize-then-encrypt order as store, so extract can later read these
                // bytes.
                byte[] bytes = Utils.serializeObject(credential);
                byte[] encbytes = EncryptManager.getInstance().encrypt(bytes);
                // Creation and modification fields are left unset here.
                CredentialInfo info = new CredentialInfo(name, CredentialType.lookup(type));
                info.setPrivate(Boolean.parseBoolean(privateUser));                  
                info.setRoleList(allowedRoleList);
                info.setData(encbytes);                       
                list.add(info);
            } catch (CredentialStorageException ce) {
                LOG.error("Error while importing Credential " + ce.getMessage());
                // Collects the localized message so the caller can report every rejected alias at
                // once.
                error.append(ce.getLocalizedMessage() + "\n");
            }
        }
        return error.toString();
    }

    /**
     * Always looks up the alias under CredentialType.BLS, whatever the caller intends.
     */
    public static CredentialInfo getCredentialInfo(String aliasName) throws Exception {
        return CredentialStorageDAO.get(aliasName, CredentialType.BLS);
    }

    /**
     * Private aliases are allowed only for their creator, judged by name. Public aliases with no
     * roles are open to everyone; otherwise any one matching role is enough. For example, roles
     * {"A","B"} and user roles {"C","B"} match on "B" and return true.
     */
    public static boolean hasPermission(CredentialInfo info, User user) {
        try {
            // A null role list makes Arrays.asList throw, which the catch below turns into false.
            List<String> roles = Arrays.asList(info.getRoleList());
            // For private aliases the role list is not consulted at all.
            if (info.isPrivate()) {
                if (user.getName().equals(info.getCreatedBy())) {
                    return true;
                }
            } else {
                if (roles == null || roles.size() == 0) {
                    return true;
                }
                if (roles != null && roles.size() > 0) {
                    String[] userroles = user.getRoleNames();
                    // Stops at the first user role found in the alias's list; with no match the
                    // method falls through to false.
                    for (int i = 0; i < userroles.length; i++) {
                        if (roles.contains(userroles[i]))
                            return true;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to load permissions for Credential " + info.getName() + ", " + e);
            return false;
        }
        return false;
    }
}
