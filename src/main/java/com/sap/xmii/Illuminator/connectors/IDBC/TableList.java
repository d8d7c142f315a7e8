package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class returns the list of tables of a Database 
 */
public final class TableList
{
    /** Logger instance */
    protected static final Logger LOG = new Logger( TableList.class, LogCategory.CONNECTOR );
    
    /** IDBC variable */
    protected IDBC connector;

    /**
     * Constructor.
     *
     * @param parent the <code>IDBC</code> object that creates this instance
     */
    protected TableList( IDBC parent )
    {
      connector = parent;
    }

    /**
     * Reads the list with the names and catalog associated to the tables.
     *
     * @return a <code>ResultSet</code> object with the table list
     */
    protected ResultSet getData()
    {
        ResultSet rs = null;
        
        try
        {
            Connection connection = connector.getConnection();

            if( connector.getParameters().getColGroup() != null )
                {
                    String[] aColGroup = new String[1];
                    aColGroup[0] = connector.getParameters().getColGroup();
                    rs = connection.getMetaData().getTables(null,null,connector.getParameters().getMask(),aColGroup);
                }
            else
                {
                    String[] aColGroup = new String[2];
                    aColGroup[0] = "TABLE";
                    aColGroup[1] = "VIEW";
                    rs = connection.getMetaData().getTables(null,null,connector.getParameters().getMask(),aColGroup);
                } 			 		
        }
        catch( SQLException ex )
        {
            LOG.fatal( ex );
            ErrorHandler.handleError( this, ex );
        }
        return rs;
    }
}
