/*
 * Answers a request for content maps as a four-column dataset of name, description, roles and
 * target. processRequest either lists the maps unfiltered or filters them by a role list that
 * getRoles derives from the Group parameter and the session user. It then streams one row per map
 * into the request's builder, between the query and dataset begin and end calls. Any exception
 * during selection or output goes to ErrorHandler instead of being rethrown.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.system.ContentMapManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;

import java.sql.Types;

/**
 * List content resources
 */
public class ContentList implements IRequestProcessor {
  	private static final Logger LOG = new Logger(ContentList.class);

	public ContentList() {
	}

   /*
    * (non-Javadoc)
    * 
    * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
    */
   public void processRequest(QueryData data) {
      String name = data.getParameters().getParameter("Group");
      try{
          ContentMap[] contents = null;
          // An absent or empty Group means no filtering, so every map that
          // ContentMapManager.list() returns is sent.
          if(StringUtil.isNullOrEmpty(name)){
              contents = ContentMapManager.list();
          }else{
              User user = SessionHandler.getUser(data.getRequest());
              String[] roles = getRoles(name, user);
              contents = ContentMapManager.list(roles);
          }
          
         Localizer localizer=SessionHandler.getLocalizer(data.getRequest());
         // Column labels come from the session's localizer, and all four columns are typed CHAR;
         // their order must match the order of the PrintString calls below.
         MetaData[] myMetaData= MetaDataGenerator.generate(new String[]{
               localizer.getLabel("XCOL_NAME"),localizer.getLabel("XCOL_DESCRIPTION"),localizer.getLabel("XFLD_ROLES"), localizer.getLabel("XFLD_TARGET")},
               new int[]{Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR});
         IDataConsumer builder=data.getBuilder();
         builder.QueryBegin();
         builder.DatasetStart();
         builder.ProcessMetaData(myMetaData);
         for (int i=0;i<contents.length;i++){
             builder.DataBegin();
             builder.PrintString(contents[i].getName());
             // A null description is written as an empty string, so this cell holds text for every
             // row.
             builder.PrintString(contents[i].getDescription()==null?"":contents[i].getDescription());
             builder.PrintString(StringUtil.expandList(contents[i].getRoles(),","));
             builder.PrintString(contents[i].getTarget());
             builder.DataEnd();
         }
         builder.DatasetEnd();
         builder.QueryComplete();
      }
      catch (Exception e){
         ErrorHandler.handleError(data, e);
      }

   }

    /**
     * Turns the Group value into role names. A value equal to the user's name, ignoring case,
     * yields that user's roles; any other value yields UMEManager's role names for 0. If either
     * source gives null, or the UME lookup throws (which is only logged), the value itself becomes
     * the single role, e.g. Group=Operators with no result gives {"Operators"}.
     */
    private String[] getRoles(String name, User user){
        String roles[] = null;
        UMEManager ume = UMEManager.getInstance();
        // if user asks for himself
        if(user.getName().equalsIgnoreCase(name)){
            roles = user.getRoleNames();
        }else{ // get all roles
            try {
                roles = ume.getRoleNames(0);
            } catch (Exception e) {
                LOG.error(e);
            }
        }
        // if not possible => Role
        if(roles == null){
            roles = new String[1];
            roles[0] = name;
        }
        return roles;
    }

}
