/*
 * Runs data and name queries against an InSQL historian database over a pooled connection, handing
 * the work to a Query that QueryFactory picks by exec mode. doProcessRequest rebuilds the
 * Parameters from the init properties and the request. It borrows a connection into a field that
 * the Query reads back through getConnection, and returns it in a finally block. For data queries,
 * an optional group or mask first adds matching tag names to the request's column list. One SQL
 * lookup then sorts every requested name into analog, discrete or string, and the Query runs once
 * per non-empty kind between a single QueryBegin and QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.lhcommon.sql.SQLUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InSQL extends AbstractConnector
{
    /**
     *  MetaData holder class
     *  allows us to split up our matadatacollection
     *  into multiple collections based of the type.
     *
     */
    public class TypeBoundCollection
    {
        /**
         * Holds the reference passed to the constructor, so addMetaData writes into that same
         * MetaDataCollection.
         */
        MetaDataCollection collection;
        /**
         * One of the InSQLColumnType codes; processDataQuery switches on it to pick the tag type
         * used for this collection.
         */
        int iType;

        public TypeBoundCollection(MetaDataCollection MD,int type)
        {
            collection=MD;
            iType=type;
        }
        public MetaDataCollection getCollection()
        {
            return collection;
        }
        public int getType()
        {
            return iType;
        }
        public void addMetaData(MetaData md)
        {
            collection.addMetaData(md);
        }
        /**
         * Number of MetaData entries added so far; processDataQuery sums these to decide whether
         * any tag was found at all.
         */
        public int Count()
        {
            return collection.getCount();
        }
    }//End TypeBoundCollection
    //---------------------------------------------------------------------
    private Parameters myParams;
    /**
     * Set only while doProcessRequest runs and cleared in its finally block, so getConnection
     * returns null between requests.
     */
    private Connection connection;
    //---------------------------------------------------------------------
    /**
     *  get the connection used by the current request
     *
     *   @return the current connection, or null outside a request.
     */
    protected Connection getConnection(){return connection;}
    //---------------------------------------------------------------------
    /**
     *  get profile based parameters
     *
     *   @return Parameters to this connector.
     */
    protected Parameters getParameters(){return myParams;}
    //---------------------------------------------------------------------
    public String[] getQueryModes()
    {
        // setUpQueryType rejects any mode that QueryFactory cannot build, so these are the only
        // usable exec modes.
        return QueryFactory.getModes();
    }
    public ConnectorStatus getStatus()
    {
        String name=null,type=null;
        // Both values come from the connector's init properties; the status also carries the
        // connection holder itself.
        name=PropertiesUtil.getPropertyValue(this.getInitParams(),"Name");
        type=PropertiesUtil.getPropertyValue(this.getInitParams(),"ConnectorType");
        return new ConnectorStatus(name,type,this.getConnectionHolder());
    }

    public void setNewParameters(QueryData data)
    {
        // Replaced on every request, so a Parameters object reflects only the init properties plus
        // the current QueryData.
        myParams=new Parameters(this.getInitParams(),data);
    }
    public void doProcessRequest(QueryData data)
    {
         // Without a holder no connection can be borrowed, so the request fails before any
         // parameters are built.
         ConnectionHolder holder=this.getConnectionHolder();
         if(holder==null)
         {
             throw new CommunicationException("NO_CONNECTION_ERROR");
         }
         // Parameters must exist before setUpQueryType, which reads the exec mode from them, and
         // before the data/name branch below.
         setNewParameters(data);
         Query query=setUpQueryType();
         // Stored in a field rather than passed down because the Query was given this connector
         // and reads the connection back via getConnection; lookupTagsinGroup and
         // lookupTagInformation also read the field.
         connection=holder.getConnection();
         try
         {
             if(myParams.isDataQuery())
             {
                 processDataQuery(query,data);
             }
             else
             {
                 processNameQuery(query,data);
             }
         }
         finally
         {
             // Runs even when the query throws, so the pooled connection is always handed back and
             // the field cleared.
             holder.releaseConnection(connection);
             connection=null;
         }
    }
    private void processDataQuery(Query query,QueryData data)
    {
        // A group or mask widens the request: matching tag names are appended to the request's
        // column names before they are classified below.
        if(myParams.getGroup()!=null || myParams.getMask()!=null)
        {
            lookupTagsinGroup(data);
        }
        // Always three collections in analog, discrete, string order; some or all of them may be
        // empty.
        TypeBoundCollection[] allData=lookupTagInformation(data);
        int realCount=0;
        for(int i=0;i<allData.length;i++)
        {
            TypeBoundCollection collection=allData[i];
            realCount +=collection.Count();
        }
        // Fails before QueryBegin, so no output is started when no requested name matched a tag of
        // the three handled kinds; two unknown names, for example, leave realCount at 0 here.
        if(realCount==0)
        {
            throw new LHException("NO_TAG_ERROR");
        }
        // One begin/complete pair wraps all per-type runs; one analog and one string tag, for
        // example, cause two processRequest calls on the same Query, first with AnalogTagType and
        // then with StringTagType.
        data.getBuilder().QueryBegin();
        for(int i=0,length=allData.length;i<length;i++)
        {
            TypeBoundCollection collection=allData[i];
            int type=collection.getType();
             switch(type)
             {
                 case InSQLColumnType.ANALOG_COL_TYPE:
                     {
                        AnalogTagType Atag=new AnalogTagType();
                        // Empty collections are skipped, so the Query is never run without tags.
                        if(collection.Count() > 0)
                        {
                            query.setTagType(Atag);
                            query.setMetaData(collection.getCollection().getMetaDataArray());
                            query.processRequest(data);
                        }
                        break;
                     }

                 case InSQLColumnType.DISCRETE_COL_TYPE:
                     {
                        DiscreteTagType Dtag=new DiscreteTagType();

                        if(collection.Count() > 0)
                        {
                            query.setTagType(Dtag);
                            query.setMetaData(collection.getCollection().getMetaDataArray());
                            query.processRequest(data);
                        }
                        break;
                     }
                 case InSQLColumnType.STRING_COL_TYPE:
                 {
                         StringTagType Stag=new StringTagType();
                        if(collection.Count() > 0)
                            {
                                query.setTagType(Stag);
                                query.setMetaData(collection.getCollection().getMetaDataArray());
                                query.processRequest(data);
                            }
                        break;
                 }
                }
        }
        data.getBuilder().QueryComplete();
    }
    private void processNameQuery(Query query,QueryData data)
    {
        // Name queries need no tag lookup; the Query handles the whole request inside one
        // begin/complete pair.
        data.getBuilder().QueryBegin();
        query.processRequest(data);
        data.getBuilder().QueryComplete();
    }
    private Query setUpQueryType()
    {
        String Emode=myParams.getExecMode();
        // QueryFactory returns null for an unrecognized mode, which becomes an
        // INVALID_EXECMODE_ERROR naming that mode.
        Query qtype=QueryFactory.createQueryType(Emode,this);
        if( qtype == null)
        {
            throw new LHException("INVALID_EXECMODE_ERROR", Emode );
        }
        return qtype;
    }
    private void lookupTagsinGroup(QueryData data)
    {
        DBQuery dbQuery = new DBQuery();
        String sChildGroup="";
        String sParentGroup="";
        String sRemainingGroup="";
        
        // Splits the group path on its last two slashes: Public/Area1/Line2 gives child Line2 and
        // parent Area1, Area1/Line2 gives parent Area1, and Line2 alone gives child Line2 with an
        // empty parent.
        String sGroup=myParams.getGroup();
        if ( sGroup!=null)
        {
            int nPos = sGroup.lastIndexOf("/");
            
            if(nPos>=0)
            {
                sChildGroup=sGroup.substring(nPos+1);
                sRemainingGroup = sGroup.substring(0,nPos);
                nPos = sRemainingGroup.lastIndexOf("/");
                if(nPos>=0)
                {
                    sParentGroup = sRemainingGroup.substring(nPos+1);
                }
                else
                {
                    sParentGroup = sRemainingGroup;
                }
            }
            else
            {
                sChildGroup=sGroup;
            }
        }
            try
            {

                // With no connection nothing is queried and no names are added.
                if(connection != null)
                {
                    int irows =0;
                    String sQuery=null;
                    // Three query shapes: no group searches every public group, a one-level group
                    // matches the child name in both public and private namespaces, and a deeper
                    // path matches child and parent together in one namespace.
                    if ( sGroup == null ) // no group - get tags from the public namespace
                    {
                        sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey";
                        if( myParams.getMask() != null)
                        {
                            // The mask sits inside a LIKE pattern, so its SQL wildcards keep their
                            // meaning; only quotes are escaped.
                            sQuery = sQuery.concat( " AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'" );
                        }
                    }
                    else if (sParentGroup.equals(""))
                    {
                        sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+escapeLiteral(sChildGroup)+"'";

                        if( myParams.getMask() != null)
                        {
                            sQuery = sQuery.concat( " AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'" );
                        }
                        // The mask condition is appended to each half of the UNION so it filters
                        // public and private tags alike.
                        sQuery = sQuery + " UNION SELECT distinct d.tagname FROM privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e WHERE a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+escapeLiteral(sChildGroup)+"'";
                        if( myParams.getMask() != null)
                        {
                            sQuery = sQuery.concat( " AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'" );
                        }
                    }
                    else
                    {
                        // Only a path starting with Public selects the public tables; any other
                        // first segment uses the private ones.
                        if(sGroup.startsWith("Public"))
                        {
                            sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+escapeLiteral(sChildGroup)+"' and e.name = '"+escapeLiteral(sParentGroup)+"'";
                        }
                        else
                        {
                            sQuery = "select distinct d.tagname from privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+escapeLiteral(sChildGroup)+"' and e.name = '"+escapeLiteral(sParentGroup)+"'";
                        }

                        if( myParams.getMask() != null)
                        {
                            sQuery = sQuery.concat( " AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'" );
                        }

                    }


                    // The ORDER BY follows the whole statement, including both halves of a UNION,
                    // so the names kept below are the first in tagname order.
                    sQuery = sQuery.concat(" ORDER BY d.tagname");

                    ResultSet  rs = dbQuery.query(sQuery,connection);
                    // A null result set is treated as a failed statement and reported with the SQL
                    // text.
                    if(rs == null)
                    {
                        throw new LHException("SQL_ERROR", sQuery.toString() );
                    }

                    // only the first 128 tags are taken
                    while(rs.next())
                    {
                        // Rows past the limit are still read but ignored; kept names go into the
                        // request's column list, where lookupTagInformation reads them next.
                        if(irows < 128)
                        {
                            String slabel=rs.getString(1);
                            MetaData MD=new MetaData(slabel);
                            data.getParameters().getColumnNames().addName(slabel);
                            irows++;
                        }
                    }
                }
            }
            catch (SQLException ex)
            {
                // SQL failures are rethrown as LHException; the finally block still closes the
                // DBQuery.
                throw new LHException("SQL_ERROR",
                        ex);
            }
            finally
            {
                dbQuery.close();
            }
    }
    /**
     *  Escape single quotes so a value can be placed inside a SQL string literal.
     */
    private static String escapeLiteral(String value)
    {
        // Doubling each quote keeps a value inside its literal, so O'Neil becomes O''Neil; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    private TypeBoundCollection[] lookupTagInformation(QueryData data)
    {

        // Each collection is tagged with its type code here so processDataQuery can pick the tag
        // type without inspecting the MetaData.
        TypeBoundCollection AnalogCollection=new TypeBoundCollection(
                new MetaDataCollection(),InSQLColumnType.ANALOG_COL_TYPE);
        TypeBoundCollection DiscreteCollection=new TypeBoundCollection(
                new MetaDataCollection(),InSQLColumnType.DISCRETE_COL_TYPE);
        TypeBoundCollection StringCollection=new TypeBoundCollection(
                new MetaDataCollection(),InSQLColumnType.STRING_COL_TYPE);

        DBQuery dbQuery = new DBQuery();
        // With no requested names the database is not queried and three empty collections are
        // returned, which processDataQuery turns into NO_TAG_ERROR.
        int size = data.getParameters().getColumnNames().size();
        if(size > 0)
        {
            try
            {
                // Parallel arrays with one slot per requested name, filled in result-set order;
                // slots no row reaches keep null or zero.
                String[] sNames=new String[size];
                String[] sDescs=new String[size];
                int[]    iTypes=new int[size];
                float[]  fMins=new float[size];
                float[]  fMaxs=new float[size];
                String sQuery=null;
                // The FULL JOIN keeps non-analog tags, whose mineu and maxeu come back as SQL
                // NULL; getFloat then returns 0, so such tags get range 0 to 0 and the 0.0/1.0
                // defaults below never survive.
                sQuery ="SELECT tag.tagname,tag.description,tag.tagtype,analogtag.mineu,analogtag.maxeu from tag " +
                        " FULL JOIN analogtag on (tag.tagname= analogtag.tagname) WHERE";
                // SQLUtil builds the WHERE condition on tag.tagname from the requested names.
                sQuery = sQuery.concat( SQLUtil.buildORSeparatedEqualString(
                    data.getParameters().getColumnNames().getNames() , "tag.tagname" , false ) );
                if(connection != null)
                {
                    ResultSet  rs = dbQuery.query(sQuery,connection);
                    if(rs != null)
                    {
                        int counter=0;
                        while(rs.next())
                        {
                            String sname=rs.getString(1);
                            String sTDesc=rs.getString(2);
                            int    iLocalType=rs.getInt(3);
                            float fmin =0.0f;
                            float fmax =1.0f;
                            fmin=rs.getFloat(4);
                            fmax=rs.getFloat(5);
                            sNames[counter]=sname;
                            sDescs[counter]=sTDesc;
                            iTypes[counter]=iLocalType;
                            fMins[counter]=fmin;
                            fMaxs[counter]=fmax;
                            counter ++;
                        }
                    }
                    else
                    {
                        // On a null result set the error goes to ErrorHandler instead of being
                        // thrown here, and the arrays keep their initial nulls and zeros.
                        ErrorHandler.handleError(  this, "SQL_ERROR", sQuery );
                    }
                }
                /*
                  Now I have to loop over the supplied name list
                 and determine if the names
                 are correct with case and stuff
                 */
                String[] originalNames=data.getParameters().getColumnNames().getNames();
                // Matching ignores case and stops at the first hit, so the MetaData carries the
                // database spelling; a null slot never matches, since equalsIgnoreCase returns
                // false for null.
                for(int i=0,max=originalNames.length;i<max;i++)
                {
                    String name1=originalNames[i];
                    int iType=0;
                    boolean isvalid=false;
                    for(int x=0;x < sNames.length;x++)
                    {
                        if(name1.equalsIgnoreCase(sNames[x]))
                        {
                            iType=iTypes[x];
                            MetaData MD=new MetaData(sNames[x]);
                            MD.setColumnDescription(sDescs[x]);
                            MD.setInternalDataType(iTypes[x]);
                            MD.setMinRange(fMins[x]);
                            MD.setMaxRange(fMaxs[x]);
                            /*
                                Once I know what I have I need to
                                assign it to the correct kind
                             */
                            switch(iType)
                            {
                                case InSQLColumnType.ANALOG_COL_TYPE:
                                {
                                    AnalogCollection.addMetaData(MD);
                                    break;
                                }
                                case InSQLColumnType.DISCRETE_COL_TYPE:
                                {
                                    DiscreteCollection.addMetaData(MD);
                                    break;
                                }
                                case InSQLColumnType.STRING_COL_TYPE:
                                {
                                    StringCollection.addMetaData(MD);
                                    break;
                                }
                            }
                            // Set for any matched name, including types outside the three cases
                            // above, which join no collection and produce no message.
                            isvalid=true;
                            break;
                        }
                    }
                    // Unknown names do not fail the request; each adds a localized
                    // INVALID_TAG_ERROR message followed by the name in parentheses.
                    if(!isvalid)
                    {
                        String msg = LocalizationManager.getErrorMessage("INVALID_TAG_ERROR", null) + " (" + name1 + ") ";
                        data.getMessageStore().addMessage(msg);
                    }
                }//End for
            }
            catch (SQLException ex)
            {
                throw new LHException("SQL_ERROR",
                        ex);
            }
            finally
            {
                dbQuery.close();
            }
        }
        TypeBoundCollection[]  collection={AnalogCollection,DiscreteCollection,StringCollection};
        return collection;
    }
    /**
     *  Hide the superclass's clone method to enforce descendant not cloning themselves.
     *  This is an intentional override to throw an exception to prevent the default
     *  scheme.
     *
     *   @return Always throws an exception
     *   @throws CloneNotSupportedException always
     */
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

}
