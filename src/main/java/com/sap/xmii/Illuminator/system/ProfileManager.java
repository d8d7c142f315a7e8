/*
 * Reads, writes and deletes navigation profiles in two stores: USER and ROLE profiles kept as XML
 * through ProfileDAO, and per-project role files named role.nav in the project's META-INF/Profiles
 * directory, handled through PathsDAO, FileDAO and FileManager. Profiles read from ProfileDAO pass
 * through localizeDocument, which replaces placeholder labels using the shared static locale, or
 * the JVM default when none is set. Depending on the method, a missing profile yields a default
 * document or null, and failures are either logged and reported as false or null, or rethrown as
 * LHException.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.sqlj.ProfileDAO;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileManager
{
    private static final Logger LOG = new Logger(ProfileManager.class);
    /**
     * Shared by all callers rather than kept per user; setLocale changes the language used by
     * every later profile read until it is set again.
     */
    private static Locale locale = null;

    private ProfileManager()
    {
    }

    public static Locale getLocale()
    {
        return locale;
    }

    public static void setLocale(Locale l)
    {
        locale = l;
    }

    /**
     * Looks up a USER profile first and only then a ROLE profile of the same name; returns null
     * when neither exists or both reads fail, since readProfile logs errors and returns null.
     */
    public static Document getProfile(String username)
    {
        Document d = null;
        d = readProfile("USER", username);
        if (d == null)
            d = readProfile("ROLE", username);
        return d;
    }

    /**
     * Unlike the one-argument form, a missing profile yields a default UserInfo or RoleInfo
     * document; a type other than USER or ROLE returns null, and a null type throws inside the try
     * and comes back as LHException.
     */
    public static Document getProfile(String username, String type)
    {
        Document d = null;
        try
        {
            if (type.equalsIgnoreCase("USER"))
            {
                d = readProfile("USER", username);
                if (d == null)
                    d = IllumXmlUtilities.buildDefaultProfile("UserInfo");
            }
            else if (type.equalsIgnoreCase("ROLE"))
            {
                d = readProfile("ROLE", username);
                if (d == null)
                    d = IllumXmlUtilities.buildDefaultProfile("RoleInfo");
            }

        }
        catch (Exception e)
        {
            throw new LHException(e);
        }
        return d;
    }

    public static boolean saveProfile(String username, String stype, Document doc, String modifiedBy)
    {
        return writeProfile(stype, username, doc, modifiedBy);
    }

    public static boolean exists(String type, String name) throws SQLException
    {
        return ProfileDAO.get(type, name) != null;
    }

    public static ProfileInfo[] getProfiles() throws SQLException
    {
        return ProfileDAO.select();
    }


    private static Document readProfile(String type, String username)
    {
        Document doc = null;
        try
        {
            byte[] xml = ProfileDAO.get(type, username);
            if (xml != null)
                doc = localizeDocument(XMLHandler.createDocument(new String(xml, "UTF-8")));
        }
        catch (Exception ex)
        {
            LOG.error("Unable to load " + type + " profile for " + username, ex);
        }
        return doc;
    }


    private static Document localizeDocument(Document doc)
    {
        UserLocalizer userLocalizer = (getLocale() != null) ? new UserLocalizer(getLocale()) : new UserLocalizer(Locale.getDefault());

        NodeList elementsByTagName = doc.getElementsByTagName("NavigationItem");

        // For example a label "{##HOME}" becomes the key "HOME": substring drops the
        // three-character prefix and the single last character. If the lookup comes back empty,
        // the original label is written back unchanged.
        for (int i = 0; i < elementsByTagName.getLength(); i++)
        {
            Node item = elementsByTagName.item(i);
            // getNamedItem returns null when an item has no label attribute, so getNodeValue then
            // throws; readProfile catches that and the whole profile reads as missing.
            String nodeValue = item.getAttributes().getNamedItem("label").getNodeValue();
            if (!StringUtil.isNullOrEmpty(nodeValue))
            {
                if (nodeValue.startsWith("{##"))
                {
                    String localizedString = userLocalizer.getLocalizedString(nodeValue.substring(3, nodeValue.length() - 1));
                    if (!StringUtil.isNullOrEmpty(localizedString))
                        nodeValue = localizedString;
                    item.getAttributes().getNamedItem("label").setNodeValue(nodeValue);
                }
            }
        }
        return doc;
    }

    private static boolean writeProfile(String type, String username, Document doc, String modifiedBy)
    {
        boolean success = true;
        try
        {
            String xml = XMLHandler.outputXMLDoc(doc);
            // An existing row is updated and a new one inserted; both store the XML as UTF-8 bytes
            // with modifiedBy as the editor. Any failure is logged and reported as false rather
            // than thrown.
            if (exists(type, username))
            {
                ProfileDAO.update(type, username, xml.getBytes("UTF-8"), modifiedBy);
            }
            else
            {
                ProfileDAO.insert(type, username, xml.getBytes("UTF-8"), modifiedBy);
            }
        }
        catch (Exception e)
        {
            success = false;
            LOG.error("Unable to save " + type + " profile for " + username, e);
        }
        return success;
    }

    /**
     * Failures are logged and turned into false; callers get no exception.
     */
    public static boolean deleteProfile(String type, String username)
    {
        boolean success = true;
        try
        {
            ProfileDAO.delete(type, username);
        }
        catch (Exception e)
        {
            success = false;
            LOG.error("Unable to delete " + type + " profile for " + username, e);
        }
        return success;
    }

    public static String[] getProfileUsers() throws Exception
    {
        return ProfileDAO.getProfileRolesOrUsers("USER");
    }

    public static String[] getProfileRoles() throws Exception
    {
        return ProfileDAO.getProfileRolesOrUsers("ROLE");
    }


    /**
     * Lists the nav files in the project's profile directory and returns one name per file, passed
     * through FileConstants.getFileName. An empty or null project name, or a directory PathsDAO
     * does not find, gives an empty array.
     */
    public static String[] getProfileRolesForProject(String projectName) throws Exception
    {

        List<String> list = new ArrayList();
        if (!StringUtil.isNullOrEmpty(projectName))
        {
            String profileDirectory = projectName + "/META-INF/Profiles";
            Path path = PathsDAO.getPath(profileDirectory);
            if (path != null)
            {
                List<DBFile> fileList = FileDAO.selectAll(path, "nav");
                for (DBFile file : fileList)
                {
                    String profileName = FileConstants.getFileName(file.getFileName());
                    list.add(profileName);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * The role becomes a file name by appending ".nav", so role "Admin" in project "Demo" reads
     * Admin.nav from Demo/META-INF/Profiles. A missing file, or an empty project or role, gives a
     * default RoleInfo profile; read or parse errors are rethrown as LHException.
     */
    public static Document getProjectProfileDocument(String projectName, String role)
    {
        Document profile = null;

        if (!StringUtil.isNullOrEmpty(projectName) && !StringUtil.isNullOrEmpty(role))
        {
            String profileDirectory = projectName + "/META-INF/Profiles";
            role = role + "." + "nav";

            try
            {
                DBFile file = FileDAO.select(profileDirectory, role);
                if (file != null)
                {
                    profile = XMLHandler.createDocument(file.getContent());
                }
                else
                {
                    profile = IllumXmlUtilities.buildDefaultProfile("RoleInfo");
                }
            }
            catch (Exception ex)
            {
                throw new LHException(ex);
            }
        }
        else
        {
            profile = IllumXmlUtilities.buildDefaultProfile("RoleInfo");
        }
        return profile;
    }

    public static List<Document> getAllProjectProfileDocuments(String role)
    {
        List<Document> docList = new ArrayList();
        if (!StringUtil.isNullOrEmpty(role))
        {
            // An empty or null role gives an empty list; otherwise each file FileDAO returns for
            // this pattern directory and role.nav is parsed, and any failure is rethrown as
            // LHException.
            String profileDirectory = "%/META-INF/Profiles";
            role = role + "." + "nav";

            try
            {
                List<DBFile> fileList = FileDAO.getAllProjectProfileDocuments(profileDirectory, role);
                for (DBFile file : fileList)
                {
                    docList.add(XMLHandler.createDocument(file.getContent()));
                }
            }
            catch (Exception ex)
            {
                throw new LHException(ex);
            }
        }
        return docList;
    }


    /**
     * Writes role.nav into the project's profile directory as UTF-8 XML via FileManager with a new
     * ContentResourceInfo. It returns true on success; a failure surfaces as LHException rather
     * than as a false result.
     */
    public static boolean saveProjectProfile(String role, String projectName, Document doc, String modifiedBy)
    {
        boolean success = true;
        try
        {
            String profileDirectory = projectName + "/META-INF/Profiles";
            Path path = PathsDAO.getPath(profileDirectory);
            role = role + "." + "nav";

            String xml = XMLHandler.outputXMLDoc(doc);
            FileManager.save(path, role, xml.getBytes("UTF-8"), modifiedBy, new ContentResourceInfo());
        }
        catch (Exception ex)
        {
            success = false;
            throw new LHException(ex);
        }
        return success;
    }

    /**
     * Unlike saveProjectProfile, failures here are logged and reported as false instead of being
     * thrown.
     */
    public static boolean deleteProjectProfile(String projectName, String role)
    {
        boolean success = true;
        try
        {
            String profileDirectory = projectName + "/META-INF/Profiles";
            Path path = PathsDAO.getPath(profileDirectory);
            role = role + "." + "nav";
            FileDAO.delete(path, role);
        }
        catch (Exception e)
        {
            success = false;
            LOG.error("Unable to delete " + role + " profile for project " + projectName, e);
        }
        return success;
    }
}
