package com.sap.xmii.xacute.actions.web;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.ILog;

import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Example:
 *   pattern format: "<a href="{URL}">{Title}</a> {WS}{Text}
 *   Intended usage: Pattern is a search pattern the {} items are
 *   tokens on intereset to be output in a single XML document
 *   The token names may only contain digits, letters, , (comma),
 *   . (dot) or _ (underscore)
 *   
 *   These are combined with HTML to locate data on the surce page
 *   for example if the source data is:
 *   <a href="Alarms">Alarm</a>
 *		Welcome to the Alarm page
 *   then pattern should be:
 *    "<a href="{URL}">{Title}</a>\s*{Text}
 *  note that literal "\" must be exapanded to \\ and literal '"'
 *  must be escaped i.e. \" in Java code
 */

public class WebScraper extends ActionReflectionBase {

    private XMLDataType _output = new XMLDataType();
    private String _source = "";
    private String _pattern = "";
    /**
     * Captures the name between braces; the whole {name} is matched and group 1 is the name.
     * Matching is case-insensitive.
     */
    private static final String TOKEN_REGEX = "\\{([A-Z,a-z,0-9,.,-,_]+)\\}"; // used to retreive token info

    public String GetIconPath() {
        return null;
    }
    
    public XMLDataType getOutput() {
        return _output;
    }
    public void setOutput(XMLDataType value) {
        _output = value;
    }

    public String getSource() {
        return _source;
    }
    
    public void setSource(String value) {
        _source = value;
    }
    
    public String getPattern() {
        return _pattern;
    }
    
    /**
     * A new pattern also rebuilds the sample output document. Errors there are only logged, so the
     * pattern is kept even if that fails.
     */
    public void setPattern(String value) {
        _pattern = value;
        // Set the meta data information
        try
        {
        	SetSampleDocument();
        }
        catch ( Exception ex)
        {
        	LOG.systemWarning("error Setting Sample Doc in setPattern " + ex.getMessage() );
        }
    }
 
    /**
     * Builds the output shape for the current pattern: one metadata column per token except WS,
     * and one row holding the text "Value" in each column.
     */
    public void SetSampleDocument() {  // Replica of ParseDocument used to set the metadata for the a token set
        ArrayList alTokens = new ArrayList();
        
        // Set up some basic variables for parsing the xml
        Pattern tokenPattern = Pattern.compile(TOKEN_REGEX, Pattern.CASE_INSENSITIVE);
        // Build up collection of token names
        Matcher matcher = tokenPattern.matcher(_pattern);
 
        // Now we can start to build up the XML output
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now() );
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        
        while ( matcher.find() ) {
            String sToken = matcher.group(1);
            // WS is not an output column. It only stands for whitespace between other tokens.
            if (!sToken.equals("WS")) {
                IllumXmlUtilities.addMetaDataItem(doc, eRowset, sToken, sToken, Types.CHAR, 0.0, 1.0);
                alTokens.add(sToken);
            }
        }
        // Add the empty rows for the output
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        String[] sTokens = (String[])alTokens.toArray(new String[0]);
        for (int i = 0; i <sTokens.length; i++ ) {
            IllumXmlUtilities.addItem ( doc, eRow, sTokens[i], "Value" );            
        }
        _output = new XMLDataType(doc, false, false);
    }
 
    public boolean ParseDocument(ILog log) throws Exception {
        boolean match = false;
        // Set up some basic variables for parsing the xml
        ArrayList alTokens = new ArrayList();
        Pattern tokenPattern = Pattern.compile(TOKEN_REGEX, Pattern.CASE_INSENSITIVE);
 
        // Build up collection of token names
        Matcher matcher = tokenPattern.matcher(_pattern);
        
        // Now we can start to build up the XML output
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());

    	Element eRowset = IllumXmlUtilities.addRowset(doc, log);
        while ( matcher.find() ) {
            String sToken = matcher.group(1);
            if (!sToken.equals("WS")) {
                IllumXmlUtilities.addMetaDataItem(doc, eRowset, sToken, sToken, Types.CHAR, 0.0, 1.0, log);
                alTokens.add(sToken);
            }
        }
 
        // Now use the token names to replace with regular expression to pull the data
        String[] sTokens = (String[])alTokens.toArray(new String[0]);
 
        // Example: "<a href=\"{URL}\">{Title}</a>{WS}{Text}" becomes "...{Title}</a>\s*{Text}";
        // the two remaining tokens, with URL, become capture groups.
        String sRegexExpression = LHUtilFunctions.stringReplace(_pattern, "{WS}", "\\s*"); // Make the white spacing regex
        // Replace every remaining {token} in the expression with a capture group
        // that retrieves the value at that position. A token's group is named t and the token's
        // index, so that other brace pairs and groups of the pattern itself shift no column.
        int nStartPos = sRegexExpression.indexOf("{");
        int nEndPos = 0;
        int nToken = 0;
        while (nStartPos >=0) {
            // A "{" with no later "}" ends the loop, and the rest of the text is left unchanged.
            nEndPos = sRegexExpression.indexOf("}",nStartPos + 1);
            if (nEndPos > 0 ) {
                // The search starts again from the beginning, because the replaced text no longer
                // contains that brace.
                String sGroup = sRegexExpression.substring(nStartPos, nEndPos + 1).matches(TOKEN_REGEX) ? "(?<t" + nToken++ + ">" : "(";
                sRegexExpression = sRegexExpression.substring(0,nStartPos) + sGroup + "[\\x20-\\uF00C]+)" + sRegexExpression.substring(nEndPos + 1);
                nStartPos = sRegexExpression.indexOf("{");
            }
            else {
                nStartPos = -1; // exit out loop
            }
        }
  
 
        Pattern pData = Pattern.compile(sRegexExpression, Pattern.CASE_INSENSITIVE);
        Matcher mData = pData.matcher(_source); // read the data from the source
        
        int nGroups = 0;
                
        // Each find adds one row. The group named t plus i is written under token i, because
        // tokens and their groups are both taken left to right and WS produces neither.
        while ( mData.find() ) { // will move zero to n times
            nGroups = sTokens.length;
            // We will add one row to the rowset per match 
            Element eRow = IllumXmlUtilities.addRow(doc,eRowset,log);
            for (int i = 0; i < nGroups; i++ ) {
                IllumXmlUtilities.addItem(doc, eRow, sTokens[i], mData.group("t" + i), log);
                // true only when at least one match produced at least one token; no match still
                // leaves an output document with metadata and no rows.
                match = true;
            }
        }    
        _output = new XMLDataType(doc, false, false);
        return match;
    }
}
