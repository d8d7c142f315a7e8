/*
 * Answers a help-link request with a two-column table of property names and values, using the
 * session user's language to pick the links. With no "key" parameter it writes one row for each
 * entry of the map from HelpLinkManager.getHelpLinks; otherwise it writes a single row holding the
 * key and its link. The rows go to the request's builder in a fixed order: query and dataset
 * start, column metadata, rows, then dataset end and query complete.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.help.HelpLinkManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

public class HelpLinkService implements IService, ErrorAcceptor {

    private final static Logger LOG = new Logger( HelpLinkService.class );

    /**
     * Replaced on every processRequest call and returned by getDataWrapper, so it always holds the
     * latest request handled by this instance.
     */
    private QueryData datawrapper;

    public String getServiceName() {
        return "HelpLinkService";
    }

    public boolean isListable() {
        return false;
    }

    public void processRequest( QueryData data ) {
        datawrapper = data;

        String key = data.getParameters().getParameter( "key" );

        IDataConsumer builder = data.getBuilder();

        // Both columns are CHAR, so every row below must print exactly two strings: the name, then
        // the value.
        MetaData[] myMetaData = MetaDataGenerator.generate( new String[]{"PropertyName","PropertyValue"}, new int[]{ Types.CHAR,Types.CHAR } );


        // Start Generating the result...
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData( myMetaData );

        try {

            // A null or empty key selects every link; any other key returns one row.
            if ( StringUtil.isNullOrEmpty( key ) ) {
                // DEFAULT > Push all records...
                Map links = HelpLinkManager.getHelpLinks( SessionHandler.getUser( data.getRequest() ).getLocale().getLanguage() );
                Iterator i = links.entrySet().iterator();
                while ( i.hasNext() ) {

                    // The map is raw, so keys and values are cast to String; a value of another
                    // type throws ClassCastException, which the SQLException handler does not
                    // catch.
                    Map.Entry entry = (Map.Entry) i.next();

                    String propName = (String) entry.getKey();
                    String propValue = (String) entry.getValue();

                    builder.DataBegin();
                    builder.PrintString( propName );
                    builder.PrintString( propValue );
                    builder.DataEnd();
                }
            }
            else {
                builder.DataBegin();
                builder.PrintString( key );
                builder.PrintString( HelpLinkManager.getLink( key, SessionHandler.getUser( data.getRequest() ).getLocale().getLanguage() ) );
                builder.DataEnd();
            }
        } catch ( SQLException err ) {
            // A lookup failure is only logged, and the dataset is still closed below, so the
            // caller gets a well-formed table that may be partial or empty.
            LOG.warn( err );
        }

        builder.DatasetEnd();
        builder.QueryComplete();

    }

    /* * @see com.sap.xmii.Illuminator.services.handlers.IService#getDataWrapper() */
    public QueryData getDataWrapper() {
        return datawrapper;
    }

}
