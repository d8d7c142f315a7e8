/*
 * Answers a "RetrieveObjectType" query by turning the comma-separated SelectedObjects parameter
 * into slash-separated namespaces and looking them up with ETCLiveManager. It then writes one row
 * per key of the returned map, with the key converted back to delimited form and its value in the
 * ObjectType column. Builder calls follow a fixed order: QueryBegin, DatasetStart, metadata, rows,
 * DatasetEnd, QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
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

public class RetrieveObjectTypeProcessor extends Processor
{

  public RetrieveObjectTypeProcessor(CatalogConnector parent)
  {
    super(parent);
  }

  @Override
  public String getMode()
  {
    return "RetrieveObjectType";
  }

  @Override
  public void processRequest(QueryData data) throws ETCQueryException
  {

    //Need to get SelectedObjects, NamespaceDelimeter, Server parameters

    String selectedObjects = data.getParameters().getParameter("SelectedObjects");
    String delimeter = data.getParameters().getParameter("NamespaceDelimeter");
    String serverName = data.getParameters().getParameter("Server");

    // A null or empty selection returns before any builder call, so the consumer receives no
    // QueryBegin or QueryComplete at all.
    if (StringUtil.isNullOrEmpty(selectedObjects))
    {
      return;
    }
    String[] selectedObjectsArray = selectedObjects.split(",");

    List<String> namespaces = new ArrayList();
    for (int i = 0; i < selectedObjectsArray.length; i++)
    {
      String namespace = selectedObjectsArray[i];
      namespace = namespace.substring(namespace.indexOf(delimeter) + 1, namespace.length());
      namespace = StringUtil.replace(namespace, delimeter, "/", true);
      namespaces.add(namespace);
    }
    try
    {
      // The lookup and all output sit inside one try block, so any exception is rethrown as
      // ETCQueryException with the original as its cause.
      Map<String, String> objectTypeMap = ETCLiveManager.searchTagsAndGroupsByNamespaces(namespaces);

      MetaData[] mydata = processMetaData();

      IDataConsumer myBuilder = data.getBuilder();
      myBuilder.QueryBegin();
      myBuilder.DatasetStart();

      myBuilder.ProcessMetaData(mydata);
      // A null map still produces an empty dataset that carries the column metadata.
      if (objectTypeMap != null)
      {
        Set<String> setOfObjects = objectTypeMap.keySet();
        Iterator<String> itr1 = setOfObjects.iterator();
        while (itr1.hasNext())
        {
          String namespace = itr1.next();
          myBuilder.DataBegin();
          // Reverses the earlier conversion and uses the Server parameter as the prefix in place
          // of the one that was stripped. With Server "Srv" and ".", the key "Area/Tag1" prints as
          // "Srv.Area.Tag1".
          myBuilder.PrintString(serverName+delimeter+namespace.replace("/", delimeter));
          myBuilder.PrintString(objectTypeMap.get(namespace));
          myBuilder.DataEnd();
        }
      }

      myBuilder.DatasetEnd();
      myBuilder.QueryComplete();
    } catch (Exception e)
    {
      throw new ETCQueryException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Declares two character columns, SelectedETCObject and ObjectType, in the order the rows print
   * them.
   */
  private MetaData[] processMetaData()
  {

    MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"SelectedETCObject", "ObjectType"}, new int[]{Types.CHAR, Types.CHAR});

    return myMetaData;
  }

}
