/*
 * Turns help keys stored through HelpLinkDAO into full help URLs. Each getLink looks up one key
 * and passes the stored relative path to a private buildLink, and getHelpLinks does this for every
 * stored entry. The two-argument forms build under a fixed base help URL, while the three-argument
 * forms use the caller's versionLocation as the base. Only the language "de" gets its own folder,
 * and any other or missing language falls back to "en". An empty key or an empty stored path
 * yields the bare base.
 */
package com.sap.xmii.help;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.sqlj.HelpLinkDAO;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HelpLinkManager {
    private static final Logger LOG = new Logger(HelpLinkManager.class);

    /** Get the help link for a specific key
     * 
     * @param key
     * @param language
     * @return
     * @throws SQLException 
     */
    public static String getLink(String key, String language) throws SQLException {
        String link = "http://help.sap.com/saphelp_mii151sp03/helpdata";
        if (!StringUtil.isNullOrEmpty(key)) {
            // If the lookup gives a null or empty path, buildLink returns the bare base URL
            // instead of a keyed one.
            link = buildLink(HelpLinkDAO.select(key), language);
        }
        return link;
    }
    
    /**
    * Get the help link for a specific key and location
    * @param key Unique textual ID
    * @param language Language
    * @param versionLocation Location
    * @return Help Link
    * @throws SQLException
    */
    
    public static String getLink(String key, String language, String versionLocation) throws SQLException {
        // With an empty key, the caller's versionLocation is returned unchanged, even when it is
        // null.
        String link = versionLocation;
        if (!StringUtil.isNullOrEmpty(key)) {
            link = buildLink(HelpLinkDAO.select(key), language, versionLocation);
        }
        return link;
    }
    
    /** Get a map with all help links
     * 
     * @param language
     * @return
     * @throws SQLException 
     */
    public static Map getHelpLinks(String language) throws SQLException {
        Map links = HelpLinkDAO.select();
        Map builtLinks = new HashMap();
        Iterator iterator = links.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry helpLinkEntry = (Map.Entry)iterator.next();
            builtLinks.put((String)helpLinkEntry.getKey(), buildLink((String)helpLinkEntry.getValue(), language));
        }
        return builtLinks;
    }
    
    private static String buildLink (String link, String language) {
        String helpLanguage = "en";
        String builtLink = "http://help.sap.com/saphelp_mii151sp03/helpdata";
        if (!StringUtil.isNullOrEmpty(link)) {
            if (!StringUtil.isNullOrEmpty(language))
                helpLanguage = language;
            // helpLanguage only affects the German branch, so language "fr" with link "a/b.htm"
            // gives the base plus "/en/a/b.htm".
            if ("de".equals(language)) {
                builtLink = "http://help.sap.com/saphelp_mii151sp03/helpdata/" + helpLanguage + "/" + link;
            } else {
                builtLink = "http://help.sap.com/saphelp_mii151sp03/helpdata/en/" + link;
            }
        }
        return builtLink;
    }
    
    private static String buildLink(String link, String language, String versionLocation) {
        String helpLanguage = "en";
        String builtLink = versionLocation;
        if (!StringUtil.isNullOrEmpty(link)) {
            if (!StringUtil.isNullOrEmpty(language))
                helpLanguage = language;
            if ("de".equals(language)) {
                // For example, versionLocation "V", language "de" and link "x.htm" give
                // "V/de/x.htm"; a null versionLocation becomes the text "null" in the result.
                builtLink = versionLocation + "/" + helpLanguage + "/" + link;
            } else {
                builtLink = versionLocation + "/en/" + link;
            }
        }
        return builtLink;
    }
}
