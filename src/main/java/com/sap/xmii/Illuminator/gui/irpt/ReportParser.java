package com.sap.xmii.Illuminator.gui.irpt;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Parses Illuminator Report files.
 */
public class ReportParser {

    /**
     * Tracing
     */
    private static final Logger LOG = new Logger( ReportParser.class );

    /**
     * Private HTML Tags
     */
    private static final String SERVLET_TAG = "<Servlet";
    private static final String CLOSING_SERVLET_TAG = "</Servlet>";
    private static final String SCRIPT_TAG = "<Script";
    private static final String CLOSING_SCRIPT_TAG = "</Script>";
    private static final String STYLE_TAG = "<Style";
    private static final String CLOSING_STYLE_TAG = "</Style>";
    private static final String PARAM_TAG = "<Param";
    private static final String LOCALIZED_STRING_MARKER = "##";
    private static final String NAME_PARAMETER = "name";
    private static final String VALUE_PARAMETER = "value";

    /**
     * Tags that get special processing by this parser
     */
    private static final String[] tags = { SERVLET_TAG, SCRIPT_TAG, STYLE_TAG };

    /**
     * Basic HTML tags
     */
    private static final String[] htmlTags = { "<!DOCTYPE ", // Beginning of HTML 4.01/5.0
                                               // page
        "<HTML", // html element is the root element of an HTML document
        "<HEAD", // head element contains metadata for the HTML document, which may be
                 // used by search engines and other web services.
        "<TITLE", // title element will be shown in the browser's title bar or in the
                  // page's tab
        "<BODY", // body of the HTML document
        "<Param", // required to pass parameter name-value pairs from a parent page to
                  // an applet or other embedded object < param>
        "<APPLET ", // <applet> deprecated in HTML 4.01, removed from new HTML5 specs
        "<INPUT ", // specify a field where the user can enter data.
        "<p", // paragraphs
        "<h1", // H1 through H6 are used for HTML headings
        "<h2", // H1 through H6 are used for HTML headings
        "<h3", // H1 through H6 are used for HTML headings
        "<h4", // H1 through H6 are used for HTML headings
        "<h5", // H1 through H6 are used for HTML headings
        "<h6", // H1 through H6 are used for HTML headings
        "<a", // anchor element defines a hyperlink
        "<b", // bold font = < b>
        "<!--", // comments. Note that the < !DOCTYPE declaration is not an HTML tag.
        "<abbr", // abbreviation = < abbr title="the 50 United States">
        "<acronym", // < acronym> deprecated in HTML 4.01, removed from new HTML5
                    // specs
        "<address", // address = < address>
        "<area", // the HTML area element defines the clickable regions in the image map
                 // = < area>
        "<base", // base element specifies a website's fallback base URL for relative
                 // URLs
        "<basefont", // specifies the arial font, blue color, and 3 explicit size for
                     // all the text in the document if the font is on the machine
                     // <basefont>
        "<bdo", // HTML bidirectional override element = < bdo>
        "<big", // big text = < big>bigger text< /big>
        "<blockquote", // < blockquote> block quote = define an extended quotation from
                       // another source
        "<br", // line break = < br>
        "<button", // button = < button>
        "<caption", // caption = < caption> captioning information in a table
        "<center", // center = < center>
        "<cite", // title of a citation, the name of a work (e.g. book, document, or
                 // song)=
                 // (< cite></cite>)
        "<code", // used to display the tag = < code></code>
        "<col", // col defines attribute value pairs for columns in a column group
                // defined by colgroup
        "<colgroup", // grouping multiple columns in a structural unit
        "<dd", // denotes a description of a term in a definition list < dd >
        "<del", // deleted =< del>< /del>
        "<dfn", // defining term = < dfn>
        "<dir", // deprecated in HTML5
        "<div", // used to divide a HTML document into multiple structural elements =
                // < div>< /div>
        "<dl", // definition list
        "<dt", // term in a definition list =< dt>
        "<em", // for emphasized text =< em>
        "<fieldset", // < fieldset></fieldset> to group elements
        "<font", // deprecated in HTML5
        "<form", // single form to collect information from user and send to a web
                 // server
        "<frame", // used in frameset =< frame></frame>
        "<frameset", // used to define the size of the frames within the browser window
        "<hr", // horizontal line = < hr></hr>
        "<i", // italic font = < i></i>
        "<iframe", // used to inline a document inside an HTML document =
                   // < iframe></iframe>
        "<img", // used to embed an image in a web page = < img></img>
        "<ins", // the text that is inserted into the document since the last version
        "<isindex", // single line input field
        "<kbd", // used for designating text that a user is supposed to enter =
                // < kbd></kbd>
        "<label", // the < label></label> is a caption for an input element
        "<legend", // label to fieldset
        "<li", // the li element is used to define each item in a an ol or ul list
        "<link", // links in the head element as a foreign presentation
        "<map", // map element is the container for the clickable image map
        "<menu", // menu list
        "<meta", // information about the document, such as keywords, authoring tool,
                 // date of last modification
        "<noframes", // non frame browser support
        "<noscript", // use browsers that don't recognize a < script> tag.
        "<object", // embed multimedia, images, Applets, and other object in a web
                   // page
        "<ol", // ordered list
        "<optgroup", // option group
        "<option", // within the select element
        "<pre", // pre element keeps text format and displays it with a monaspaced font
        "<q", // q = short quotation
        "<s", // strikethru text
        "<samp", // sample output of a computer program
        "<Script", // client-side script
        "<select", // selection list
        "<small", // smaller text
        "<span", // span element provides no representation by itself
        "<strike", // strikethru text
        "<strong", // strong text
        "<Style", // css defines colors, fonts, padding, borders, and visibility.
        "<sub", // subscripts text
        "<sup", // superscripts text
        "<table", // defines an HTML table =< table></table
        "<tbody", // defines the body of the table
        "<td", // defines a cell of the table =< td></td>
        "<textarea", // multi line text =< textarea></textarea>
        "<tfoot", // footer of the table
        "<th", // header columns within the table
        "<thead", // defines the head of the table
        "<tr", // row within the table
        "<tt", // typewriter style font =< tt></tt>
        "<u", // underline font =< u></u>
        "<ul", // unordered list =< ul></ul>
        "<var" // variable =< var></var>
    };

    /**
     * I18N services
     */
    private Localizer localizer;
    private UserLocalizer userLocalizer;
    
    /**
     * Request and response
     */
    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * Output stream
     */
    private ServletOutputStream output;

    /**
     * Aggregation of request and session parameters
     */
    private Map params;

    /**
     * Name of current Illuminator project
     */
    private String projectName = null;

    /**
     * Constructor
     */
    public ReportParser( HttpServletRequest request, HttpServletResponse response ) {
        localizer = null;
        userLocalizer = null;

        this.request = request;
        this.response = response;
        this.localizer = SessionHandler.getLocalizer( request );
        this.userLocalizer = new UserLocalizer( this.localizer.getLanguage() );

        params = mergeParameters();
    }

    /**
     * Parses the contents of a file and replaces custom and standard tags where
     * appropriate
     * 
     * @param filename
     *            the path of the file
     * @throws IOException
     */
    public void parse( String filename ) throws IOException {

        StringBuffer errMsg = new StringBuffer(), rc = new StringBuffer( 3 );

        // read the file
        byte[] file = getFile( filename, rc );

        if( file == null ) {
            if( LOG.isDebugEnabled() ) {
                LOG.debug( "result code is " + rc.toString() );
            }
            response.sendError( Integer.parseInt( rc.toString() ), filename );
            return;
        }

        // get the current project name
        int cmIndex = filename.indexOf( "/CM/" );
        String fileProject = filename.substring( cmIndex + "/CM/".length() );
        int projectIndex = fileProject.indexOf( "/" );
        projectName = fileProject.substring( 0, projectIndex );

        // write the file, replacing the tags where applicable
        output = response.getOutputStream();

        parseFile( file, errMsg );

        output.flush();
        output.close();
    }

    /**
     * Parses the contents of a file and replaces proprietary and standard
     * tags where appropriate
     * 
     * @param file
     *            The contents of the file
     */
    private void parseFile( byte[] file, StringBuffer errMsg ) throws IOException {

        String fileStr = new String( file, "8859_1" );
        int pos = 0;
        boolean inScriptTag = false;

        while( pos < file.length ) {

            StringBuffer nextTag = new StringBuffer( 8 );
            String sLine = null;
            // get the next tag to replace
            int begin = getNextTag( pos, nextTag, fileStr );

            // no tags left
            if( begin < 0 ) {
                sLine = bindProperties( "---", new String( file, pos, file.length
                        - pos, "UTF-8" ), false, false );
                // write until end of file and return
                output.write( sLine.getBytes( "UTF-8" ) );
                pos = file.length;
                break;
            }

            // write all the stuff until the tag and replace properties
            sLine = bindProperties( "---", new String( file, pos, begin - pos,
                                                      "UTF-8" ), false, false );
            output.write( sLine.getBytes( "UTF-8" ) );

            pos = begin;

            // replace the tag
            if( nextTag.toString().equalsIgnoreCase( SERVLET_TAG ) ) {
                pos = parseServletTag( begin, file, fileStr );
            }
            else if( nextTag.toString().equalsIgnoreCase( SCRIPT_TAG ) ) {
                pos = parseScriptTag( begin, file, fileStr );
            }
            else if( nextTag.toString().equalsIgnoreCase( STYLE_TAG ) ) {
                pos = parseStyleTag( begin, file, fileStr );
            }
            else {
                try {
                    pos = parseCustomTag( begin, fileStr );
                }
                catch( FileNotFoundException fne ) {
                    output.write( fne.getMessage().getBytes( "UTF-8" ) );
                    return;
                }
            }
        }
    }

    private int parseCustomTag( int begin, String fileStr ) throws IOException {
        String strTagXML = null;
        String tagName = null;
        int closingIndexWithNesting = fileStr.indexOf( ">", begin );
        int spaceIndex = fileStr.indexOf( " ", begin );
        int closingIndexWithoutNesting = fileStr.indexOf( "/>", begin );

        if( closingIndexWithNesting > -1 ) {
            if( spaceIndex > -1 ) {
                if( closingIndexWithNesting < spaceIndex ) {
                    tagName = fileStr.substring( begin + 1, closingIndexWithNesting );
                }
                else if( closingIndexWithNesting > spaceIndex )
                    tagName = fileStr.substring( begin + 1, spaceIndex );
            }
            else
                tagName = fileStr.substring( begin + 1, closingIndexWithNesting );
        }
        else if( spaceIndex > -1 && spaceIndex < closingIndexWithoutNesting ) {
            tagName = fileStr.substring( begin + 1, spaceIndex );
        }
        else if( closingIndexWithoutNesting > -1 ) {
            tagName = fileStr.substring( begin + 1, closingIndexWithoutNesting );
        }

        if( !StringUtil.isNullOrEmpty( tagName ) && CustomTagManager.isCustomTag( tagName ) ) {
            try {
                if( closingIndexWithoutNesting + 1 != closingIndexWithNesting
                        && fileStr.indexOf( tagName, closingIndexWithNesting ) > -1 ) {
                    strTagXML = fileStr.substring( begin, fileStr.indexOf( tagName,
                                                                         closingIndexWithNesting )
                            + tagName.length() + 2 );
                    CustomTagParser.getInstance().generateHTML( strTagXML, request,
                                                                response );
                    return fileStr.indexOf( tagName, closingIndexWithNesting )
                            + tagName.length() + 1;
                }
                else {
                    strTagXML = fileStr.substring( begin, fileStr.indexOf( "/>", begin )
                            + 2 );
                    CustomTagParser.getInstance().generateHTML( strTagXML, request,
                                                                response );
                    return fileStr.indexOf( "/>", begin ) + 2;
                }
            }
            catch( FileNotFoundException fne ) {
                throw new FileNotFoundException( fne.getMessage() );
            }
            catch( Exception e ) {
                output.write( bindProperties( "---",
                                              fileStr.substring( begin, closingIndexWithNesting ),
                                              false, false ).getBytes( "UTF-8" ) );
                return closingIndexWithNesting;
            }
        }
        else {
            // Write the the html text as usual based on the unmatched '<' character.
            output.write( bindProperties( "---",
                                          fileStr.substring( begin, closingIndexWithNesting ),
                                          false, false ).getBytes( "UTF-8" ) );
            return closingIndexWithNesting;
        }
    }

    private int getNextTag( int pos, StringBuffer nextTag, String fileStr ) {
        // Look for Servlet, Script and Style tags first.
        boolean bisCustomTag = false;
        for( int nextpos = pos; ( nextpos = fileStr.indexOf( '<', nextpos ) ) != -1; ++nextpos ) {
            nextpos = eliminateCommentedTags( nextpos, fileStr );
            for( int i = 0; i < tags.length; ++i ) {
                if( fileStr.regionMatches( true, nextpos, tags[i], 0, tags[i].length() ) ) {
                    nextTag.append( tags[i] );
                    return nextpos;
                }
            }

            // Parsing for any other tags that do not match standard html tags.
            for( int i = 0; i < htmlTags.length; ++i ) {
                if( fileStr.regionMatches( true, nextpos, htmlTags[i], 0,
                                          htmlTags[i].length() )
                        || fileStr.charAt( nextpos + 1 ) == '/' ) {
                    bisCustomTag = false;
                    break;
                }
                else {
                    bisCustomTag = true;
                }
            }

            if( bisCustomTag )
                return nextpos;
        }
        return -1;
    }

    private int parseServletTag( int begin, byte[] file, String fileStr )
            throws IOException {
        int endTag = fileStr.indexOf( '>', begin + SERVLET_TAG.length() );
        if( endTag > 0 ) {
            String name = null;
            String servletStr = fileStr
                    .substring( begin + SERVLET_TAG.length(), endTag );
            for( int oldpos = 0, newpos = 0; oldpos < servletStr.length(); ) {
                newpos = servletStr.indexOf( '=', oldpos );
                if( newpos == -1 ) {
                    break;
                }
                String n = servletStr.substring( oldpos, newpos ).trim();
                oldpos = newpos + 1;
                while( oldpos < servletStr.length() && servletStr.charAt( oldpos ) == ' ' ) {
                    ++oldpos;
                }
                if( oldpos == servletStr.length() ) {
                    break;
                }
                char endChar = ' ';
                if( servletStr.charAt( oldpos ) == '"' ) {
                    ++oldpos;
                    endChar = '"';
                }
                else if( servletStr.charAt( oldpos ) == '\'' ) {
                    ++oldpos;
                    endChar = '\'';
                }
                String v;
                newpos = servletStr.indexOf( endChar, oldpos );
                if( newpos == -1 ) {
                    v = servletStr.substring( oldpos );
                    oldpos = servletStr.length();
                }
                else {
                    v = servletStr.substring( oldpos, newpos );
                    oldpos = newpos + 1;
                }
                if( n.equalsIgnoreCase( NAME_PARAMETER ) ) {
                    name = v;
                }
            }
            if( name == null ) {
                output.write( file, begin, endTag - begin + 1 );
                return endTag + 1;
            }

            int end = 1;
            int pos = endTag + 1;
            while( end > 0 ) {
                end = fileStr.indexOf( "</", pos );
                if( end > 0 ) {
                    if( fileStr.substring( end, end + CLOSING_SERVLET_TAG.length() )
                            .equalsIgnoreCase( CLOSING_SERVLET_TAG ) ) {
                        break;
                    }
                    pos = end + 2;
                }
            }
            if( end > 0 ) {
                processServletRequest( name, extractParameters( fileStr.substring( endTag + 1, end ) ) );
                return end + CLOSING_SERVLET_TAG.length();
            }
        }
        output.write( file, begin, SERVLET_TAG.length() );
        return begin + SERVLET_TAG.length();
    }

    private int parseScriptTag( int begin, byte[] file, String fileStr )
            throws IOException {
        int endTag = fileStr.indexOf( '>', begin + SCRIPT_TAG.length() );
        if( endTag > 0 ) {
            int end = 1;
            int pos = endTag + 1;
            while( end > 0 ) {
                end = fileStr.indexOf( "</", pos );
                if( end > 0 ) {
                    if( fileStr.substring( end, end + CLOSING_SCRIPT_TAG.length() )
                            .equalsIgnoreCase( CLOSING_SCRIPT_TAG ) ) {
                        break;
                    }
                    pos = end + 2;
                }
            }
            if( end > 0 ) {
                String sLine = bindProperties( "---", new String( file, begin, end
                        + CLOSING_SCRIPT_TAG.length() - begin, "UTF-8" ), false, true );
                output.write( sLine.getBytes( "UTF-8" ) );
                return end + CLOSING_SCRIPT_TAG.length();
            }
        }
        output.write( file, begin, SCRIPT_TAG.length() );
        return begin + SCRIPT_TAG.length();
    }

    private int parseStyleTag( int begin, byte[] file, String fileStr )
            throws IOException {
        int endTag = fileStr.indexOf( '>', begin + STYLE_TAG.length() );
        if( endTag > 0 ) {
            int end = 1;
            int pos = endTag + 1;
            while( end > 0 ) {
                end = fileStr.indexOf( "</", pos );
                if( end > 0 ) {
                    if( fileStr.substring( end, end + CLOSING_STYLE_TAG.length() )
                            .equalsIgnoreCase( CLOSING_STYLE_TAG ) ) {
                        break;
                    }
                    pos = end + 2;
                }
            }
            if( end > 0 ) {
                output.write( file, begin, end + CLOSING_STYLE_TAG.length() - begin );
                return end + CLOSING_STYLE_TAG.length();
            }
        }
        output.write( file, begin, STYLE_TAG.length() );
        return begin + STYLE_TAG.length();
    }

    /**
     * Reads the file and returns its contents as a byte array. On failure the HTTP
     * status code is appended to rc and null is returned.
     * 
     * @param filename
     *            the filename
     * @return the file contents as byte array
     */
    private byte[] getFile( String filename, StringBuffer rc ) {
        File f = new File( filename );
        if( f.exists() && f.isFile() ) {
            if( f.canRead() ) {
                return readFile( rc, f );
            }

            LOG.error( "Access Forbidden: (file = " + filename + ")" );
            rc.append( HttpServletResponse.SC_FORBIDDEN );
            return null;
        }

        LOG.error( "File Not Found: (file = " + filename + ")" );
        rc.append( HttpServletResponse.SC_NOT_FOUND );
        return null;
    }

    private byte[] readFile( StringBuffer rc, File f ) {

        byte[] file = null;

        // read the file
        InputStream in = null;
        try {
            if( f.length() > 0 ) {
                int len = (int)f.length();
                in = new FileInputStream( f );
                file = new byte[len];
                int num = 0;
                for( int left = len; left > 0; left -= num ) {
                    num = in.read( file, len - left, left );
                    if( num == -1 ) {
                        break;
                    }
                }
                in.close();
            }
            else {
                LOG.error( "No content in IRPT file" );
                rc.append( 204 );
                return null;
            }
        }
        catch( IOException e ) {
            LOG.error( "readFile failed", e );
            rc.append( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            return null;
        }
        finally {
            StringUtil.closeStream( in );
        }

        return file;
    }

    /**
     * Merges all request and session parameters into the parameter map
     */
    private Map mergeParameters() {
        // get the parameters
        Map<String, String> pParams = new HashMap<String, String>();

        Map attributes = SessionHandler.getAttributes( request );

        // merge session attributes with parameter hash
        Locale locale = localizer.getLocale();

        for( Iterator i = attributes.entrySet().iterator(); i.hasNext(); ) {

            Map.Entry entry = (Map.Entry)i.next();

            if( entry.getValue() instanceof String ) {
                pParams.put( entry.getKey().toString().toLowerCase( locale ),
                             ( entry.getValue() == null ? "" : entry.getValue().toString() ) );
            }
        }

        // and the request parameters
        Enumeration e = request.getParameterNames();
        if( e != null ) {
            while( e.hasMoreElements() ) {
                String sParamName = (String)e.nextElement();
                String[] sValues = request.getParameterValues( sParamName );
                if( sValues.length > 0 ) {
                    if( sValues[0] == null ) {
                        pParams.put( sParamName.toLowerCase( locale ), "" );
                    }
                    else {
                        pParams.put( sParamName.toLowerCase( locale ), sValues[0] );
                    }
                }
            }
        }

        // Adding request-scoped attributes
        Enumeration eAttr = request.getAttributeNames();
        if( eAttr != null ) {
            while( eAttr.hasMoreElements() ) {
                String sAttrName = (String)eAttr.nextElement();
                if( request.getAttribute( sAttrName ) instanceof String ) {
                    String sAttrValue = (String)request.getAttribute( sAttrName );
                    if( sAttrValue == null ) {
                        pParams.put( sAttrName.toLowerCase( locale ), "" );
                    }
                    else {
                        pParams.put( sAttrName.toLowerCase( locale ), sAttrValue );
                    }
                }
            }
        }

        return pParams;
    }

    private Properties extractParameters( String paramStr ) {
        Properties parameters = new Properties();
        if( paramStr != null && paramStr.length() > 0 ) {
            int pos = 0;
            while( pos >= 0 ) {
                String name, value;
                // find opening brace and "Param"
                int beginpos = paramStr.indexOf( '<', pos );
                beginpos = eliminateCommentedTags( beginpos, paramStr );

                if( beginpos < 0
                        || !paramStr.substring( beginpos, beginpos + PARAM_TAG.length() )
                                .equalsIgnoreCase( PARAM_TAG ) ) {
                    if( beginpos == -1 ) {
                        break;
                    }
                    pos = beginpos + 1;
                    continue;
                }
                // find "=" to check that this is the "name" parameter
                int npos = paramStr.indexOf( '=', beginpos + PARAM_TAG.length() );
                if( npos <= 0
                        || !paramStr.substring( beginpos + PARAM_TAG.length(), npos )
                                .trim().equalsIgnoreCase( NAME_PARAMETER ) ) {
                    break;
                }
                // find next "=" to extract the name value
                int vpos = paramStr.indexOf( '=', npos + 1 );
                if( vpos <= 0 ) {
                    break;
                }
                String temp = paramStr.substring( npos + 1, vpos ).trim();
                int nposend; // get the position of the end of the name parameter value
                if( temp.charAt( 0 ) == '"' ) {
                    nposend = temp.indexOf( '"', 1 );
                }
                else if( temp.charAt( 0 ) == '\'' ) {
                    nposend = temp.indexOf( '\'', 1 );
                }
                else {
                    nposend = temp.indexOf( ' ' );
                }

                // the name value must be followed by the "value" attribute
                if( nposend <= 0
                        || !temp.substring( nposend + 1 ).trim()
                                .equalsIgnoreCase( VALUE_PARAMETER ) ) {
                    break;
                }
                // find the end of varname tag
                boolean insquote = false;
                boolean indquote = false;
                int endpos = vpos + 1;
                while( endpos < paramStr.length() ) {
                    if( paramStr.charAt( endpos ) == '\''
                            && !indquote ) { // single quote
                        if( insquote ) {
                            insquote = false;
                        }
                        else {
                            insquote = true;
                        }
                    }
                    else if( paramStr.charAt( endpos ) == '"'
                            && !insquote ) { // double quote
                        if( indquote ) {
                            indquote = false;
                        }
                        else {
                            indquote = true;
                        }
                    }
                    // outside of quotes, '>' or '/' ends the tag
                    else if( !insquote
                            && !indquote && paramStr.charAt( endpos ) == '>' ) {
                        break;
                    }
                    else if( !insquote
                            && !indquote && paramStr.charAt( endpos ) == '/' ) {
                        break;
                    }
                    endpos++;
                }
                if( endpos >= paramStr.length() ) {
                    break;
                }

                // got the end tag, now get the name and value
                if( temp.charAt( 0 ) == '"' || temp.charAt( 0 ) == '\'' ) {
                    name = temp.substring( 1, nposend );
                }
                else {
                    name = temp.substring( 0, nposend );
                }
                value = paramStr.substring( vpos + 1, endpos ).trim();
                if( value.startsWith( "\"" ) && value.endsWith( "\"" )
                        || value.startsWith( "'" ) && value.endsWith( "'" ) ) {
                    value = value.substring( 1, value.length() - 1 );
                }

                // Check for placeholders specified in the value
                value = bindProperties( name, value, false );

                parameters.put( name, value );
                pos = endpos + 1;
            }
            return parameters;
        }
        return parameters;
    }

    private void processServletRequest( String servletName, Properties params )
            throws IOException {

        try {

            Map parameters;
            parameters = new TreeMap();

            Enumeration e = params.propertyNames();
            while( e.hasMoreElements() ) {
                String key = (String)e.nextElement();
                parameters.put( key,
                                IllumWebUtil.urlEncode( params.getProperty( key ) ) );
            }

            if( parameters.get( "SSI" ) == null ) {
                parameters.put( "SSI", "true" );
            }

            // Remove session tokens from the request parameters.
            parameters.remove( "ticket" );
            parameters.remove( "sniffer" );

            byte[] data = ServletRunner.run( request, servletName, parameters );
            output.write( data, 0, data.length );
            output.flush();
        }
        catch( Exception e ) {
            LOG.error( "Illuminator Report Servlet couldn't access run servlet "
                                    + servletName, e );
            response.setStatus( HttpServletResponse.SC_NOT_FOUND );
            output.print( "*** ERROR RUNNING SERVLET : (" + servletName + ") ***" );
        }
    }

    /**
     * Returns a localized string for the provided message key.
     *
     * @param key
     *            a message key
     * @return a localized string
     */
    private String getLocalizedString( String key ) {
        // Looks first for project specific localization.
        String value = userLocalizer.getLocalizedString( this.projectName, key );
        // Looks for default localization.
        if( value == null ) {
            value = localizer.getMessage( key );
        }
        return value;
    }

    /**
     * Replaces all the properties between {} and [] in the string with the matching
     * parameter from a map.
     * 
     * @param propName
     *            PropName which can be * or an actual name
     * @param s
     *            the string
     * @param bindUnMatched
     *            Defines if unmatched parameters should be taken out
     * @return the input string where all properties have been substituted
     */
    private String bindProperties( String propName, String s, boolean bindUnMatched,
                                   boolean inScriptTag ) {
        if( s == null ) {
            return "";
        }
        String input = s;
        // Do first HTML style {}, then XML style []
        input = bindProperties( propName, input, bindUnMatched, "{", "}", inScriptTag, true );
        input = bindProperties( propName, input, bindUnMatched, "[", "]", inScriptTag, true );
        return input;

    }

    /**
     * Replaces all the properties between {} and [] in the string with the matching
     * parameter from a map. Unmatched {} properties are taken out, unmatched []
     * properties are kept.
     * 
     * @param propName
     *            PropName which can be * or an actual name
     * @param s
     *            the string
     * @param inScriptTag
     *            if true, only localized strings are bound
     * @return the input string where all properties have been substituted
     */
    private String bindProperties( String propName, String s, boolean inScriptTag ) {
        if( s == null ) {
            return "";
        }

        String input = s;
        // Do first HTML style {}, then XML style []
        input = bindProperties( propName, input, true, "{", "}", inScriptTag );
        input = bindProperties( propName, input, false, "[", "]", inScriptTag );

        return input;
    }

    /**
     * Replaces all the properties between bindPrefix and bindSuffix Booleans specify if
     * property values that were not found in parameter list should be left in original
     * form as placeholder or taken out. A property named '*' is replaced by the value
     * for PropName.
     * 
     * @param propName
     *            PropName, which can be * or an actual name
     * @param input
     * @param bindUnMatched
     *            Defines if unmatched parameters should be taken out
     * @param bindPrefix
     * @param bindSuffix
     * @param inScriptTag
     * @return input
     */
    private String bindProperties( String propName, String input, boolean bindUnMatched,
                                   String bindPrefix, String bindSuffix,
                                   boolean inScriptTag ) {
        return bindProperties( propName, input, bindUnMatched, bindPrefix, bindSuffix,
                               inScriptTag, false );
    }

    /**
     * Replaces all the properties between bindPrefix and bindSuffix, optionally
     * HTML-encoding the parameter values that are inserted.
     * 
     * @param propName
     *            PropName, which can be * or an actual name
     * @param input
     * @param bindUnMatched
     *            Defines if unmatched parameters should be taken out
     * @param bindPrefix
     * @param bindSuffix
     * @param inScriptTag
     * @param htmlEncode
     *            if true, parameter values are HTML-encoded before insertion
     * @return input
     */
    private String bindProperties( String propName, String input, boolean bindUnMatched,
                                   String bindPrefix, String bindSuffix,
                                   boolean inScriptTag, boolean htmlEncode ) {

        int startPos = -1;
        int endPos = -1;
        boolean completeTag = false;
        boolean replaced = false;

        startPos = input.indexOf( bindPrefix );
        while( startPos >= 0 ) {
            if( startPos >= 0 ) {

                completeTag = false;
                endPos = input.indexOf( bindSuffix, startPos );
                // make sure we have a real matching and not nesting
                while( !completeTag && endPos != -1 ) {
                    int lookAhead = input.indexOf( bindPrefix, startPos + 1 );
                    if( lookAhead != -1 && lookAhead < endPos ) {
                        startPos = lookAhead;

                        endPos = input.indexOf( bindSuffix, startPos + 1 );
                        completeTag = false;
                    }
                    else {
                        completeTag = true;
                    }
                }

                if( endPos > -1 ) {
                    String token = input.substring( startPos + 1, endPos );
                    // Token can be * every thing matches w/o actual name. avoid * in
                    // params.
                    if( token.equals( "*" ) ) {
                        token = propName;
                    }

                    // Replacing resource strings and other params as well.
                    String rep = null;
                    if( token.startsWith( LOCALIZED_STRING_MARKER ) ) {
                        rep = getLocalizedString( token.substring( LOCALIZED_STRING_MARKER.length() ) );
                    }
                    else if( !inScriptTag ) {
                        rep = (String)params.get( token.toLowerCase( localizer.getLocale() ) );
                        if( rep != null && htmlEncode ) {
                            rep = encodeHtml( rep );
                        }
                    }

                    String theToken = bindPrefix + token + bindSuffix;

                    // If the replacement parameter does not exist in the parameter list
                    // take it out as if it was an empty string
                    if( rep == null && bindUnMatched ) {
                        rep = "";
                    }
                    else if( rep == null ) {
                        rep = theToken;
                    }

                    if( !theToken.equals( rep ) ) {
                        input = StringUtil.replace( input, theToken, rep, true,
                                                   startPos );
                        replaced = true;
                    }
                    else {
                        replaced = false;
                    }

                    int adjEndPos = endPos;

                    if( replaced && rep != null ) {
                        int length = rep.length();

                        if( length == 0 ) {
                            adjEndPos = startPos;
                        }
                        else {
                            adjEndPos = startPos + length;
                        }
                    }

                    // Move on to the next match in the string.
                    startPos = input.indexOf( bindPrefix, adjEndPos );

                }
                else {
                    startPos = -1;
                }
            }
        }
        return input;
    }

    /**
     * HTML-encodes a text value.
     */
    private static String encodeHtml( String s ) {
        StringBuilder sb = new StringBuilder( s.length() + 16 );
        for( int i = 0; i < s.length(); ++i ) {
            char c = s.charAt( i );
            switch( c ) {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * This method iterates over commented tags and returns the position of tag after the
     * commented out tags are eliminated.
     * 
     * @param nextpos
     *            The position of the tag found so far
     * @param htmlString
     *            The string to search the tags in
     * @return the position of the next tag that is not commented out, or -1
     */
    private int eliminateCommentedTags( int nextpos, String htmlString ) {

        int startPos = -1;
        int length = htmlString.length();

        // Check if this tag is the start of a comment
        if( nextpos != -1
                && length - nextpos >= 4
                && htmlString.charAt( nextpos ) == '<'
                && htmlString.charAt( nextpos + 1 ) == '!'
                && htmlString.charAt( nextpos + 2 ) == '-'
                && htmlString.charAt( nextpos + 3 ) == '-' ) {

            startPos = htmlString.indexOf( "<!--", nextpos );
        }

        // If tag is commented out by wrapping it in <!-- --> then scan for end
        // of this tag set that tag start as next insertion point
        if( startPos != -1 && startPos < htmlString.length() ) {
            // There may be consecutive comment tags, so skip past all of them
            while( htmlString.substring( startPos ).contains( "-->" ) ) {
                startPos = htmlString.indexOf( "-->", startPos ) + 3;
                int nextValidPos = -1;
                if( ( nextValidPos = htmlString.indexOf( "<", startPos ) ) != -1 ) {

                    // A < not followed by ! is not a comment, so stop here.
                    if( htmlString.charAt( nextValidPos + 1 ) != '!' ) {
                        break;
                    }
                    if( htmlString.charAt( nextValidPos + 1 ) == '/' ) {
                        startPos = htmlString.indexOf( '>', startPos ) + 1;
                        continue;
                    }
                    // Another comment follows; continue from its start.
                    startPos = nextValidPos;
                }
            }
        }

        // If the end of the commented tags is found, use it as the
        // nextpos, else fall back to original next position found
        if( startPos != -1 && startPos < htmlString.length() ) {
            nextpos = startPos;
        }

        // Move nextpos to the next tag start.
        if( nextpos != -1 ) {
            nextpos = htmlString.indexOf( '<', nextpos );
        }
        return nextpos;
    }
}
