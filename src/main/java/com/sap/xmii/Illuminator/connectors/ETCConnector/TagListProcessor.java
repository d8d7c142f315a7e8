/*
 * Answers a "TagList" query with one row per tag, giving name, description, namespace and server.
 * With a Mask, it searches by group and mask. Otherwise it fetches all tags when neither group nor
 * namespace is set, or tags filtered by the group and namespace given. Any failure is rethrown as
 * LHException carrying only the message.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.Tag;

import java.sql.Types;
import java.util.List;

public class TagListProcessor extends Processor {

	/*Constructor*/
	public TagListProcessor(CatalogConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) {
		
		try{
			// QueryBegin and the metadata are sent before the parameters are read, so a lookup
			// failure comes after output has started.
			data.getBuilder().QueryBegin();

			List<Tag> tagList = null;
			MetaData[] mydata = processMetaData();
			IDataConsumer myBuilder = data.getBuilder();
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(mydata);
			
			/*A Group parameter containing "/" is treated as the namespace*/
			String groupName = data.getParameters().getParameter("Group");
			String namespace = data.getParameters().getParameter("NameSpace");
			
			// For example, "Plant/Line1/Tank" becomes the namespace "Plant/Line1/Tank" and the
			// group name "Tank", which overrides any NameSpace parameter.
			if(groupName != null && groupName.contains("/")) {
				namespace = groupName;
				groupName = groupName.substring(groupName.lastIndexOf("/")+1);
			}

			String mask = data.getParameters().getParameter("Mask");
			if(StringUtil.isNullOrEmpty(mask)) {
				if(StringUtil.isNullOrEmpty(groupName) && StringUtil.isNullOrEmpty(namespace)) {
					tagList = ETCLiveManager.fetchAllTags();
				} else {
					// Here either groupName or namespace is provided (both may also be provided). 
					tagList = ETCLiveManager.fetchTags(groupName, namespace, null);
				}
			} else {
				// The mask path passes only the group name, so the namespace has no effect on it.
				tagList = ETCLiveManager.searchTags(groupName, mask);
			}
			// A null list produces zero rows instead of failing.
			int size = tagList == null?0 : tagList.size();
			
            for (int i = 0; i < size; i++) {
                myBuilder.DataBegin();
                Tag tag = tagList.get(i);
                myBuilder.PrintString(tag.getName());
                myBuilder.PrintString(tag.getDescription());
                myBuilder.PrintString(tag.getNamespace());
                myBuilder.PrintString(tag.getServername());
                myBuilder.DataEnd();
            }
            myBuilder.DatasetEnd();
            data.getBuilder().QueryComplete();
        }catch(Exception e){
            // Only the message is kept, and the original exception is not attached as a cause.
            throw new LHException(e.getLocalizedMessage());
        }
		
	}

	public MetaData[] processMetaData(){
		MetaData[] myMetaData = MetaDataGenerator.generate(
				new String[]{"TagName","Description","NameSpace",
						"Server"},
				new int[] {Types.CHAR,Types.CHAR,Types.CHAR,Types.CHAR});

		// All four columns get internal data type 1 on top of their SQL CHAR type.
		myMetaData[0].setInternalDataType(1);
		myMetaData[1].setInternalDataType(1);
		myMetaData[2].setInternalDataType(1);
		myMetaData[3].setInternalDataType(1);
		return myMetaData;
	}

	@Override
	public String getMode() {
		return "TagList";
	}
}
