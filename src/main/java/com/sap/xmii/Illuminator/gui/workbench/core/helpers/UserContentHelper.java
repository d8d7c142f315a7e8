/*
 * Supplies static helpers for the workbench text editor: choosing a syntax mode from a file's
 * folder and extension, pretty-printing XML text, and sorting the entries of a properties file in
 * place. format parses the text as XML and falls back to a whitespace-stripped copy if parsing
 * fails. sortKeys reads the editor's text as Properties and writes it back sorted and escaped.
 * sortKeys expects the file's panel to be a WorkbenchSyntaxPanel and casts to it both when reading
 * and when writing.
 */
package com.sap.xmii.Illuminator.gui.workbench.core.helpers;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSyntaxPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.FileConstants;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class UserContentHelper {
    /** Get the mime type for automatic coloring */
    public static String getModeForFilename(AbstractFileInfo file) {
        // A file with no folder gets text/plain. A file in a non-web folder or in a project folder
        // gets text/xml whatever its extension. Only web files are mapped by extension, and an
        // unknown extension such as css keeps text/plain.
        String mode="text/plain";
        WorkbenchFolder parentFolder=file.getFolder();
        if(parentFolder==null) {
            mode="text/plain";
        }else if(!parentFolder.isWebFolder() || parentFolder.isProject()) {
            mode="text/xml";
        }else{
            String ext=FileConstants.getExtension(file.getFileName());
            if(ext==null) {
                mode="text/plain";
            }else if (    ext.equalsIgnoreCase("xml")
                    || ext.equalsIgnoreCase("xsl")
                    || ext.equalsIgnoreCase("xsd")
                    || ext.equalsIgnoreCase("svg")
                    || ext.equalsIgnoreCase("wsdl")) {
                mode="text/xml";
            } else if (    ext.equalsIgnoreCase("htm")
                    || ext.equalsIgnoreCase("html")
                    || ext.equalsIgnoreCase("irpt")) {
                mode="text/html";
            } else if(ext.equalsIgnoreCase("jsp")) {
                mode="text/jsp";
            } else if(ext.equalsIgnoreCase("java")) {
                mode="text/java";
            }
        }
        return mode;
    }

    /** format contents to make them look better */
    public static String format(String content) {
        if(content==null) {
            return "";
        }
        //replace any linebreaks and tabs
        content = content.replaceAll("\n","");
        content = content.replaceAll("\t","");
        content = content.replaceAll("\r","");
        //replace any whitespace between tags
        content = content.replaceAll("\\>(\\s+?)\\<","\\>\\<");
        Document doc=null;
        try {
            doc=XMLHandler.createDocument(content.trim());
        }catch (Exception ex) {
            ConsoleLogger.warn("Could not parse content for formatting: "+ex.getLocalizedMessage());
        }
        if(doc==null) {
            //if content could not be parsed, return unformatted one
            //this is useful even for non XML content
            return content;
        }

        try {
            // Only a parsed document reaches this point; if formatting throws, the stripped but
            // unformatted content is returned, not the caller's original string.
            String formatted=XMLUtil.format(doc);
            return formatted.trim();
        }catch(Exception ex) {
            ConsoleLogger.error("Error parsing content: "+ex.getLocalizedMessage());
            return content;
        }

    }

    /** sort key-value pairs by their name */
    public static void sortKeys(UserContentInfo contentHandle) throws Throwable
    {

        // Properties.load drops comment and blank lines and keeps the last value of a repeated
        // key, so the rewritten text holds one line per distinct key.
        Properties prop = new Properties();
        try
        {
            prop.load(new StringReader(((WorkbenchSyntaxPanel) contentHandle.getFilePanel()).getEditor().getText()));
        }
        catch (IOException ioex)
        {
            ConsoleLogger.error("Cannot load the contents in Properties file: " + ioex.getLocalizedMessage());
            throw ioex;
        }
        TreeMap sortedKeyMap = new TreeMap(ComparatorUtils.keysComparator);
        // The TreeMap orders entries with ComparatorUtils.keysComparator; the String casts below
        // hold because load stores only String keys and values.
        sortedKeyMap.putAll(prop);
        //get the sorted properties and store them back to the content area
        StringBuffer tempBuffer = new StringBuffer();
        Set tempSet = sortedKeyMap.entrySet();
        Iterator itr = tempSet.iterator();
        while (itr.hasNext())
        {
            Map.Entry e = (Map.Entry) itr.next();
            if (e != null)
            {
                tempBuffer.append(escape((String) e.getKey(), true));
                tempBuffer.append("=");
                tempBuffer.append(escape((String) e.getValue(), false));
                tempBuffer.append("\n");
            }
        }
        // If the text held no entries, the editor is left as it was and is not marked as changed.
        if (tempBuffer.length() > 0)
        {
            ((WorkbenchSyntaxPanel) contentHandle.getFilePanel()).getEditor().setText(tempBuffer.toString());
            contentHandle.setHasChanges(true);
        }
    }

    /**
     * Escapes a key or value so that a Properties file reads it back unchanged: backslashes and
     * line breaks always, separators, blanks and comment marks in a key, leading blanks in a value.
     */
    private static String escape(String text, boolean isKey)
    {
        StringBuffer escaped = new StringBuffer();
        // For example, key "a b" becomes "a\ b" and value " x=1" becomes "\ x=1": a key escapes
        // the separator characters, and a value escapes only a blank at position 0.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\n')
                escaped.append("\\n");
            else if (c == '\r')
                escaped.append("\\r");
            else if (c == '\\' || (isKey && "=: \t\f#!".indexOf(c) > -1) || (i == 0 && " \t\f".indexOf(c) > -1))
                escaped.append('\\').append(c);
            else
                escaped.append(c);
        }
        return escaped.toString();
    }

}
