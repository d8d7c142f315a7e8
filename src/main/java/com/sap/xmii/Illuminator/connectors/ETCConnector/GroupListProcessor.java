/*
 * Writes the tag catalog's group list into the request's builder as one dataset under the
 * GroupList mode. processRequest chooses among three paths: a simplified list for the requesting
 * user headed by a synthetic Root row, a lazy-load list filtered by group and namespace with seven
 * columns, or the full group list with four columns. processMetaData supplies the column metadata,
 * and each path prints values in the same order as those columns. Any exception on the way is
 * rethrown as LHException.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.sql.Types;
import java.util.List;

public class GroupListProcessor extends Processor {
  public GroupListProcessor(CatalogConnector connector) {
    super(connector);
  }

  public void processRequest(QueryData pData) {
  	String isSimplifiedGroup = pData.getParameters().getParameter("isSimplifiedGroup");
  	// Only the exact text "true" selects the simplified path; any other value, or none, falls
  	// through to the lazy or full listing.
  	if("true".equals(isSimplifiedGroup)) {
  		try {
        List<TagGroup> groupList = null;
        String method = pData.getParameters().getParameter("Method");
        MetaData mydata[] = processMetaData(method);
        IDataConsumer myBuilder = pData.getBuilder();
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(mydata);
        groupList = ETCLiveManager.fetchAllSimplifiedGroups(pData.getUser());
        int iSize = groupList.size();
        // A non-empty list is headed by a Root row (name, description and namespace all Root,
        // parent null); an empty list yields metadata and no rows.
        if(iSize > 0) {
        	myBuilder.DataBegin();
        	myBuilder.PrintString(RootString);
        	myBuilder.PrintString(null);
      	  myBuilder.PrintString(RootString);
      	  myBuilder.PrintString(RootString);
      	  myBuilder.DataEnd();
        }
        for (int i= 0;  i<iSize; i++) {
          TagGroup group = groupList.get(i);
          // The group with id 1 gets no row of its own; each other group gives name, parent name,
          // description and namespace, in that order.
          if(1 != group.getId()) {
	          myBuilder.DataBegin();
	          myBuilder.PrintString(group.getName());
	          // The parent name costs one lookup per group, made here with the requesting user.
	          myBuilder.PrintString(ETCLiveManager.getGroupName(group.getParentId(), pData.getUser()));
	          myBuilder.PrintString(group.getDescription());
	          myBuilder.PrintString(group.getNamespace());
	          myBuilder.DataEnd();
          }
        }
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
      } catch (Exception e) { 
        // Only the localized message text of the caught exception travels in the LHException; the
        // cause itself is not attached.
        throw new LHException(e.getLocalizedMessage());
      }
  	} else {
	    try {
	        List<TagGroup> groupList = null;
	        String method = pData.getParameters().getParameter("Method");
	        MetaData mydata[] = processMetaData(method);
	        IDataConsumer myBuilder = pData.getBuilder();
	        myBuilder.QueryBegin();
	        myBuilder.DatasetStart();
	        myBuilder.ProcessMetaData(mydata);
	        // Method is compared to "lazy load" ignoring case, the same test processMetaData uses,
	        // so rows and columns agree.
	        if (method != null && method.equalsIgnoreCase(LAZY_MODE)) {
		        String groupName = pData.getParameters().getParameter("Group");
		        String namespace = pData.getParameters().getParameter("NameSpace");
		        groupList = ETCLiveManager.fetchGroups(groupName, namespace);
		        int iSize = groupList.size();
		        for (int i=0;  i<iSize; i++) {
			        myBuilder.DataBegin();
			        TagGroup group = groupList.get(i);
			        myBuilder.PrintString(group.getName());
			        myBuilder.PrintString(group.getDescription());
			        // Column order here is name, description, parent name, namespace, id, parent
			        // id, type, which differs from the full listing below.
			        myBuilder.PrintString(ETCLiveManager.getGroupName(group.getParentId()));
			        myBuilder.PrintString(group.getNamespace());
			        // Both ids are printed as long values into the columns declared as
			        // Types.INTEGER.
			        myBuilder.PrintLong(group.getId());
			        myBuilder.PrintLong(group.getParentId());
			        myBuilder.PrintString(ETCLiveManager.getTagGroupType(group.getTagGroupTypeId()));
			        myBuilder.DataEnd();
		        }
	        } else {
		        groupList = ETCLiveManager.fetchAllGroups();
		        int iSize = groupList.size();
		        for (int i=0;  i<iSize; i++) {
			        myBuilder.DataBegin();
			        TagGroup group = groupList.get(i);
			        myBuilder.PrintString(group.getName());
			        myBuilder.PrintString(ETCLiveManager.getGroupName(group.getParentId()));
			        myBuilder.PrintString(group.getDescription());
			        myBuilder.PrintString(group.getNamespace());
			        myBuilder.DataEnd();
		        }
	        }
	        myBuilder.DatasetEnd();
	        myBuilder.QueryComplete();
	      } catch (Exception e) { 
	        throw new LHException(e.getLocalizedMessage());
	      }
  	}
  }
  public MetaData[] processMetaData(String method) {
  	MetaData myMetaData[] = null;
  	if (method != null && method.equalsIgnoreCase(LAZY_MODE)) {
          myMetaData = MetaDataGenerator.generate(new String[]{"GroupName", "Description", "ParentGroupName", "NameSpace", "TagGroupId", "ParentId", "TagGroupType"}, new int[]{Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.INTEGER, Types.INTEGER, Types.CHAR});
          // The internal types set here, 1 for text and 4 for the two id columns, equal the
          // java.sql.Types codes of CHAR and INTEGER used above.
          myMetaData[0].setInternalDataType(1);
          myMetaData[1].setInternalDataType(1);
          myMetaData[2].setInternalDataType(1);
          myMetaData[3].setInternalDataType(1);
          myMetaData[4].setInternalDataType(4);
          myMetaData[5].setInternalDataType(4);
          myMetaData[6].setInternalDataType(1);
      }
      else {
      	myMetaData = MetaDataGenerator.generate(new String[]{"GroupName", "NameSpace", "Server"}, new int[]{Types.CHAR, Types.CHAR, Types.CHAR});
        // These four columns match the print order of both the simplified rows and the full
        // listing rows.
        myMetaData = MetaDataGenerator.generate(new String[]{"GroupName", "ParentGroupName", "Description", "NameSpace"}, new int[]{Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR});
      	myMetaData[0].setInternalDataType(1);
	      myMetaData[1].setInternalDataType(1);
	      myMetaData[2].setInternalDataType(1);
	      myMetaData[3].setInternalDataType(1);
    }
  	return myMetaData;	
  }
  public String getMode() { return mode; }

  private static final String LAZY_MODE = "lazy load";
  private static final String mode = "GroupList";
  private static final String RootString = "Root";
}
