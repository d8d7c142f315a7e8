/*
 * Gates user actions by asking SystemPermissionManager for a service, or a service plus a
 * permission. When it is refused, the gate throws UserSecurityException with the key
 * USER_DOES_NOT_HAVE_SERVICE, the user's name and a label. The file-write check chooses among
 * these gates by file class. For transactions and templates it loads the stored object and lets
 * TransactionManager or TemplateManager decide. The role helpers instead match plain role-name
 * arrays against comma-separated lists, falling back to defaults from XacuteXmlConstants, and the
 * class keeps no state.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TransactionManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class UserSecurityHelper {

	public static void checkForService(User user, String serviceName) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission(serviceName, user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), serviceName);
	}

	/**
	 * Asks for the read permission of the FileSystem service, but a refusal is reported under the
	 * label FileSystemReader rather than the service name.
	 */
	public static void checkFileSystemReader(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("FileSystem", "read", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "FileSystemReader");
	}
	
	public static void checkFileSystemWriter(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("FileSystem", "write", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "FileSystemWriter");
	}
	
	public static void checkFileBrowserService(User user) throws UserSecurityException {
	    if (!SystemPermissionManager.hasPermission("FileBrowserService", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "FileBrowserService");
	}

	/**
	 * This and the Workbench checks after it differ only in the permission asked for. Each reports
	 * a refusal as Workbench, so the message does not say which permission was missing.
	 */
	public static void checkContentDevelopment(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "content", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}
	
	public static void checkXacuteDevelopment(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "transaction", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}

	public static void checkXacuteRuntime(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "test", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
			
	}

	public static void checkTemplateEditor(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "templates", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}
	
	public static void checkDynamicGraphicsEditor(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "dyngraphic", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}
	
	public static void checkFileImport(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "import", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}
	
	public static void checkFileExport(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("Workbench", "export", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "Workbench");
	}

	/**
	 * Derives the file class from the name with FileConstants.getClass, then runs the
	 * four-argument check.
	 */
	public static void checkFileWritePermissions(Path path, String sFileName, User user)
		throws LHException {
			String sClass = FileConstants.getClass(sFileName);
			checkFileWritePermissions(path, sClass, sFileName, user);
	}

	public static void checkFileWritePermissions(Path path, String sClass, String sFileName, User user)
		throws LHException {
		try {
		    // A web path first demands content development rights, and the class then picks a
		    // second check, so a transaction on a web path must pass both.
		    if(path != null && path.isWebPath()){
		        checkContentDevelopment(user);
		    }
			// Transactions are judged from the stored file: its content is parsed into a DOM and
			// TransactionManager makes the decision.
			if (sClass.equalsIgnoreCase("Transaction")) {
				DBFile f = FileManager.select(path, sFileName);
				Document xml = XMLHandler.createDocument(f.getContent());
				TransactionManager.checkWritePermissions(xml, user);
			} else if (FileConstants.isTemplate(sClass)) {
				Template oTemplate = TemplateManager.get(path.getFullPath(), sFileName, user, false);
				TemplateManager.checkWritePermissions(oTemplate, user);
			} else if (sClass.equalsIgnoreCase("AnimatedObject")) {
				checkDynamicGraphicsEditor(user);
			} else {
				checkContentDevelopment(user);
			}
		} catch (LHException e) {
			// LHException passes through unchanged; anything else, such as a failed lookup or
			// parse, is wrapped so callers only deal with LHException.
			throw e;
		} catch (Exception e) {
			throw new LHException(e);
		}
	}
		
    public static boolean hasReadOnlyRole(HttpServletRequest request) {
        return hasReadOnlyRole(SessionHandler.getUser(request));
    }

    public static boolean hasReadOnlyRole(User user) {
        String[] roles = user.getRoleNames();
        // A null role array yields false, as does an empty one after the loop.
        if(roles == null)
            return false;
        for (int i = 0, n = roles.length; i < n; i++) 
            if (roles[i].equals("SAP_JAVA_NWADMIN_CENTRAL_READONLY"))
                return true;
        return false;
    }
    
    /**
     * Returns true on the first user role found in the writer list by exact match. Example:
     * writerRoles "Ops,QA" with roles {"QA"} gives true, with {"SAP_XMII_User"} false; an empty
     * role array gives false.
     */
    public static boolean compareWriteRoles(String writerRoles, String[] userRoleNames) {
    	boolean result = false;
    	
		List lWriterRoles = StringUtil.makeList(writerRoles, ",");

		// With no writers configured the default writer roles apply, so a user holding
		// SAP_XMII_Developer is accepted.
		if (lWriterRoles == null || lWriterRoles.size() == 0) {
			lWriterRoles = StringUtil.makeList(XacuteXmlConstants.DEFAULT_WRITER_ROLES, ",");
		}

		for (int i = 0, n = userRoleNames.length; i < n; i++) {
			if (lWriterRoles.contains(userRoleNames[i])) {
				result = true;
				break;
			}
		}
		
		return result;
    }
    
    /**
     * Readers are the union of both lists, so anyone listed as a writer also passes; a user
     * holding the read-only role name passes without being listed at all.
     */
    public static boolean compareReadRoles(String readerRoles, String writerRoles, String[] userRoleNames) {
    	boolean result = false;
		List lReaderRoles = StringUtil.makeList(readerRoles, ",");
		lReaderRoles.addAll(StringUtil.makeList(writerRoles, ","));

		if (lReaderRoles == null || lReaderRoles.size() == 0) {
			lReaderRoles = StringUtil.makeList(XacuteXmlConstants.DEFAULT_WRITER_ROLES, ",");
		}
		
		for (int i = 0, n = userRoleNames.length; i < n; i++) {
			if (lReaderRoles.contains(userRoleNames[i]) || userRoleNames[i].equals("SAP_JAVA_NWADMIN_CENTRAL_READONLY")){
				result = true;
				break;
			}
		}
		
		return result;
    }
	
	public static void checkSystemProprtiesReader(User user) throws UserSecurityException {
		if (!SystemPermissionManager.hasPermission("SystemProperties", "read", user))
			throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "SystemProperties");
	}
	
	/**
	 * Matches only against DEFAULT_ADMIN_ROLES: {"SAP_XMII_Developer"} gives false,
	 * {"SAP_XMII_Administrator"} gives true.
	 */
	public static boolean checkAdminRole(String[] userRoleNames) {
    	boolean result = false;
    	
		List lAdminRoles = StringUtil.makeList(XacuteXmlConstants.DEFAULT_ADMIN_ROLES, ",");

		for (int i = 0, n = userRoleNames.length; i < n; i++) {
			if (lAdminRoles.contains(userRoleNames[i])) {
				result = true;
				break;
			}
		}
		
		return result;
    }
}
