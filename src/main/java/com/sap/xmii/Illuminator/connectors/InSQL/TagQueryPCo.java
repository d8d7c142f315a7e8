/*
 * Runs the same group- and mask-driven tag list query as TagQuery, but writes the rows itself
 * through the request's IDataConsumer using four columns: Name, Description, Source and
 * NativeSource. processRequest splits the group path into child and parent names, picks one of
 * three query shapes, adds the mask filter and tag name ordering, and runs the query. process then
 * streams each row to the builder and also applies the RowCount parameter. processMetaData
 * supplies the column layout that process announces before any rows.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 *  This class defines the query for retrieving Tag List from InSQL Database.  
 */
public final class TagQueryPCo extends Query implements IRequestProcessor
{
   public TagQueryPCo(InSQL insql) {
      super(insql);
   }

   /** Main driver method for retrieving & processing data from the database
    */
   public void processRequest(QueryData data){
      DBQuery      dbQuery = new DBQuery();
      Connection   connection = getConnector().getConnection();

      String   sChildGroup=""; //Group names from the input query
      String   sParentGroup="";
      String   sRemainingGroup = "";

      
      String sGroup=insql.getParameters().getGroup();

      // Further cases: "Group1" alone gives an empty parent, and "plant1/Group1" takes parent
      // plant1 from the fallback branch because the remainder has no slash.
      if(sGroup!=null) {   //Example: sGroup="P35/plant1/Group1"
         int nPos=sGroup.lastIndexOf("/");
         if(nPos>=0) {
            sChildGroup=sGroup.substring(nPos+1); //sChildGroup= Group1
            sRemainingGroup=sGroup.substring(0,nPos); //sRemainingGroup="P35/plant1"
            nPos=sRemainingGroup.lastIndexOf("/");
            if(nPos>=0) {
               sParentGroup=sRemainingGroup.substring(nPos+1); //sParentGroup=plant1
            }
            else {
                sParentGroup=sRemainingGroup; //sParentGroup=plant1
            }
         }
         else{
                sChildGroup=sGroup; //sChildGroup=Plant
         }
      }
      String sQuery = null;
      if(sGroup==null) {

         sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey";

         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");            
         }
      }else if(sParentGroup.equals("")) {

         // With no parent to join on, both the public and private namespaces are searched by the
         // child name and their results are combined.
         sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+sqlQuote(sChildGroup) +"'";

         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
         }

         //Get Tags underneath Private Tree
         sQuery=sQuery+" UNION SELECT distinct d.tagname,d.description FROM privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e WHERE a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '"+ sqlQuote(sChildGroup) +"'";

         // The mask is repeated because the second SELECT of the UNION has its own WHERE clause.
         if(insql.getParameters().getMask()!=null) {
            sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
         }

      } else {
         // This test is case-sensitive; any path not starting with exactly "Public" reads the
         // private tables.
         if(sGroup.startsWith("Public")){
            sQuery = "select distinct d.tagname,d.description from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+sqlQuote(sChildGroup) +"' and e.name = '"+sqlQuote(sParentGroup)+"'";
         }else{
            sQuery = "select distinct d.tagname,d.description from privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '"+sqlQuote(sChildGroup) +"' and e.name = '"+sqlQuote(sParentGroup)+"'";
         }

		if(insql.getParameters().getMask()!=null){
			sQuery = sQuery.concat(" AND d.tagname LIKE '" + sqlQuote(insql.getParameters().getMask()) + "'");
		}

      }

      // This is added after the UNION, so it orders the combined rows by tag name.
      sQuery=sQuery.concat(" ORDER BY d.tagname");


      try{
           // A null result set means no builder calls at all, not even DatasetStart.
           ResultSet rs = dbQuery.query(sQuery,connection,insql.getParameters().getRowCount());
           if (rs != null) {
              //process the result set
              process(rs,processMetaData(),data);
           }
      }catch(SQLException ex){
        ErrorHandler.handleError(this, ex);
      }finally{
        // The DBQuery is closed whether the query succeeded or threw.
        dbQuery.close();
      }
   }

   /** Doubles single quotes so a value can be embedded in a SQL string literal.
    */
   private static String sqlQuote(String s){
      // Example: O'Brien becomes O''Brien. Only non-null values reach here: the group names start
      // as empty strings and the mask is checked first.
      return s.replace("'", "''");
   }



   /** Method to generate retrieved tags for the algorithim (PCo Specific)
    *
    * @param rs ResultSet with data to be processed
    * @param meta MetaData describing the output columns
    * @param data QueryData providing the builder and the RowCount parameter
    */

   private void process(ResultSet rs, MetaData[]meta, QueryData data){
      // Note: This method is in this class because of the different MetaData for PCo.

      int      nRows = 0;
      // No limit is the default, and it is kept when RowCount is missing, unparsable or zero.
      int      nMaxRows=Integer.MAX_VALUE;
      String sRows=data.getParameters().getParameter("RowCount");

      try{
         // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text.
         // Example: "5" caps output at 5 rows, while "0", "abc" or a missing value allow all rows.
         nMaxRows=Integer.parseInt(sRows);
         if(nMaxRows==0) { nMaxRows=Integer.MAX_VALUE; }
      }catch(NumberFormatException e)   {
            nMaxRows=Integer.MAX_VALUE;
      }

      try{
         IDataConsumer  builder   = data.getBuilder();

         // The calls go in this order: DatasetStart, the metadata, then DataBegin, the values and
         // DataEnd for each row, and finally DatasetEnd.
         builder.DatasetStart();
         builder.ProcessMetaData(meta);

         // rs.next() is evaluated first, then the cap; once nRows equals nMaxRows the loop ends.
         while (rs.next() && nRows<nMaxRows){
            nRows++;
            builder.DataBegin();

            String sName=rs.getString(1);
            String sDesc=rs.getString(2);

            // Names with a leading blank are trimmed on both ends and prefixed with an underscore,
            // so "  T1 " becomes "_T1"; other names are sent unchanged.
            if(sName.startsWith(" ")) {
               sName="_"+sName.trim();
            }

            // A null description is sent as an empty string, so every row still carries four
            // values.
            if(sDesc==null) {
               sDesc="";
            }

            // These four values follow processMetaData's column order, with the tag name repeated
            // as Source and NativeSource.
            builder.PrintString(sName);
            builder.PrintString(sDesc);
            builder.PrintString(sName);
            builder.PrintString(sName);

            builder.DataEnd();
         }
         builder.DatasetEnd();

      }catch(SQLException ex){
         // After a SQLException the error is logged and then handled, and DatasetEnd is skipped
         // for this dataset.
         LOG.fatal(ex);
             ErrorHandler.handleError(this, ex);
      }

   }


   /** MetaData creation for consumer
    * Columns: Name, Description, Source, NativeSource
    */
   public MetaData[] processMetaData(){
      String s[]={"Name","Description","Source","NativeSource"};

      // There are four CHAR columns, all stored as strings, in the order that process prints them.
      int[] types = {Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR};      // respective to above fields
      MetaData[] myMetaData = MetaDataGenerator.generate(s, types);

      //set data types as necessary
      myMetaData[0].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);
      myMetaData[1].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);
      myMetaData[2].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);
      myMetaData[3].setInternalDataType(InSQLColumnType.STRING_COL_TYPE);

      return myMetaData;
   }
}
