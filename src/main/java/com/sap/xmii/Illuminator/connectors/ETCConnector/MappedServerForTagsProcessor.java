/*
 * Looks up which server name is mapped to each selected tag and writes one row per tag into the
 * request's builder under the MappedServerNames mode. Each row holds the tag path and that server
 * name. Tags arrive as one comma-separated parameter and are rewritten from the caller's delimiter
 * form to slash-separated paths for the lookup, then back again for output.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MappedServerForTagsProcessor extends Processor
{
	

	public MappedServerForTagsProcessor(CatalogConnector connector)
	{
		super(connector);
	}

	public String getMode()
	{
		return "MappedServerNames";
	}
	
	public void processRequest(QueryData pData) throws ETCQueryException {
		String selectedTagNames = pData.getParameters().getParameter("SelectedTags");
		String delimiter = pData.getParameters().getParameter("NamespaceDelimeter");
		String serverName = pData.getParameters().getParameter("Server");
		List<String> listOfTags = new ArrayList<String>();
		// A null or empty SelectedTags value throws NO_TAG_ERROR; a value of only commas splits to
		// an empty array, and then nothing is written.
		if(selectedTagNames!= null && selectedTagNames.length()>0) {
			String[] arrayOfTags = selectedTagNames.split(",");
			if(arrayOfTags!=null && arrayOfTags.length>0) {
				for(String tag : arrayOfTags) {
				  // Drops the first segment and turns the rest into a slash path: tag
				  // "Srv.Area.Tank1" with delimiter "." gives "Area/Tank1".
				  String tempName = tag.substring(tag.indexOf(delimiter)+delimiter.length()).replace(delimiter, "/");
				  listOfTags.add(tempName);
				}
				MetaData mydata[] = processMetaData();
				IDataConsumer myBuilder = pData.getBuilder();
		        myBuilder.QueryBegin();
		        myBuilder.DatasetStart();
		        myBuilder.ProcessMetaData(mydata);
		        try {
					Map<String, String> map = ETCLiveManager.getServerNamesForTags(listOfTags);
					Set<String> setOfTags = map.keySet();
					Iterator<String> itr1 = setOfTags.iterator();
					while(itr1.hasNext()) {
						String tagNamespace = itr1.next();
						myBuilder.DataBegin();
						// The reverse rewrite puts the Server parameter in front: server "Srv2"
						// and key "Area/Tank1" give "Srv2.Area.Tank1"; rows follow the map's key
						// iteration order.
						myBuilder.PrintString(serverName + delimiter + tagNamespace.replace("/", delimiter));
						myBuilder.PrintString(map.get(tagNamespace));
						myBuilder.DataEnd();
					}
			        myBuilder.DatasetEnd();
			        myBuilder.QueryComplete();
				} catch (Exception e) {
					// A failure in the lookup or the builder calls is rethrown as
					// ETCQueryException with its message and the original exception as cause.
					throw new ETCQueryException(e.getLocalizedMessage(), e);
				}
			}
		} else {
			throw new ETCQueryException("NO_TAG_ERROR");
		}
	}
	
	private MetaData[] processMetaData() {
  	MetaData myMetaData[] = null;
  	myMetaData = MetaDataGenerator.generate(new String[]{"Tag", "PCoConnector"}, new int[]{Types.CHAR, Types.CHAR});
	return myMetaData;	
  }
}
