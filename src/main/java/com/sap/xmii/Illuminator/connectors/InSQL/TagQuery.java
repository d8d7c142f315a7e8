/*
 * Builds a SQL query that lists tag names and descriptions from the InSQL group tables, runs it on
 * the connector's connection and hands the rows to a TagListProcessor together with the two-column
 * metadata from processMetaData. The group path and tag mask decide the query's shape. With no
 * group, every tag in the public group tree is listed. A one-level group is looked up by name in
 * both the public and the private namespaces. A deeper path is matched on its last two segments in
 * either the public or the private tables.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** This class defines the query for retrieving Tag List from InSQL Database.
 */
public final class TagQuery extends Query implements IRequestProcessor
{
   public TagQuery(InSQL insql) {
      super(insql);
   }

   /** Main driver method for retrieving & processing data from the database
    */
   public void processRequest(QueryData data){
      DBQuery      dbQuery = new DBQuery();
      Connection   connection = getConnector().getConnection();

      String sChildGroup=""; //Group names from the input query
      String sParentGroup="";
      String sRemainingGroup = "";

      String sGroup=insql.getParameters().getGroup();

      TagListProcessor TP = new TagListProcessor(data);


      if(sGroup!=null) {   //Example: sGroup="P35/plant1/Group1"
         int nPos=sGroup.lastIndexOf("/");
         if(nPos>=0) {
            sChildGroup=sGroup.substring(nPos+1); //sChildGroup= Group1
            sRemainingGroup=sGroup.substring(0,nPos); //sRemainingGroup="P35/plant1"
            // Only the segment just above the child is kept; higher levels such as P35 never reach
            // the query.
            nPos=sRemainingGroup.lastIndexOf("/");
            if(nPos>=0) {
               sParentGroup=sRemainingGroup.substring(nPos+1); //sParentGroup=plant1
            }
            else {
                sParentGroup=sRemainingGroup; //sParentGroup=plant1
            }
         }
         else{
                // With no slash, the parent stays empty, and the branch below that combines public
                // and private results is chosen.
                sChildGroup=sGroup; //sChildGroup=Plant
         }
      }

      String sQuery = null;
      if(sGroup==null) {

         sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey";

         // The mask is used as a LIKE pattern, so SQL wildcards in it pass through unchanged; only
         // single quotes are escaped.
         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");            
         }
      }else if(sParentGroup.equals("")) {

         // With only a child name there is no parent to join on, so both namespaces are searched
         // by name. UNION then merges the two results and drops rows found in both.
         sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+sqlQuote(sChildGroup) +"'";

         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
         }

         //Get Tags underneath Private Tree
         sQuery=sQuery+" UNION SELECT distinct d.tagname,d.description FROM privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e WHERE a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+ sqlQuote(sChildGroup) +"'";

         // The mask is appended again because the second SELECT of the UNION has its own WHERE
         // clause and would otherwise return unfiltered rows.
         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
         }

      } else {
         // The prefix test is case-sensitive: a path beginning with "Public" reads the public
         // tables, and any other path, including one starting with "public", reads the private
         // tables.
         if(sGroup.startsWith("Public")){
            sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+sqlQuote(sChildGroup) +"' and e.name = '"+sqlQuote(sParentGroup)+"'";
         }else{
            sQuery = "select distinct d.tagname,d.description from privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+sqlQuote(sChildGroup) +"' and e.name = '"+sqlQuote(sParentGroup)+"'";
         }

		if(insql.getParameters().getMask()!=null){
			sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
		}

      }

      // This is appended last, so in the UNION case it sorts the combined result by tag name.
      sQuery=sQuery.concat(" ORDER BY d.tagname");

      try{
           // The row count is passed to DBQuery as a limit; a null result set means nothing is
           // sent to the processor.
           ResultSet rs = dbQuery.query(sQuery,connection,insql.getParameters().getRowCount());
           if (rs != null) {
              //process the result set
              TP.processData(rs,processMetaData());
           }
      }catch(SQLException ex){
        ErrorHandler.handleError(this, ex);
      }finally{
        // The DBQuery is closed on both the success path and the SQLException path.
        dbQuery.close();
      }
   }

   /** Doubles single quotes so a value can be embedded in a SQL string literal.
    */
   private static String sqlQuote(String s){
      // Example: O'Brien becomes O''Brien. Callers pass only non-null values, since a null s would
      // throw NullPointerException.
      return s.replace("'", "''");
   }


   /** MetaData creation for consumer.
    * The MetaData used is built as per the Illuminator MetaData
    * Specifications.
    */
   public MetaData[] processMetaData(){
      String s[]={"TagName","Description"};

      // Both columns are CHAR and stored as strings, in the same order as the tagname, description
      // select list.
      int[] types = {Types.CHAR,Types.CHAR};      // respective to above fields
      MetaData[] myMetaData = MetaDataGenerator.generate(s, types);

      //set data types as necessary
      myMetaData[0].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);
      myMetaData[1].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);

      return myMetaData;
   }
}
