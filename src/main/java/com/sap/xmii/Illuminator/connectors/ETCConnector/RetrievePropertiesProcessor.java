/*
 * Emits property values for a comma-separated list of selected objects, each optionally prefixed
 * "Tag:" or "Group:". The properties to read come from the ETCQueryPropertiesInfo XML, which holds
 * a set per object and a set for all objects. Without it, only an empty dataset is written. For
 * each object and property, getPropertyForObject supplies one seven-column row. The displayed name
 * is the alias at the same position in SelectedAliases, or else the object without its prefix.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.ETCPropertyObject;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public class RetrievePropertiesProcessor extends Processor
{

  public RetrievePropertiesProcessor(CatalogConnector parent)
  {
    super(parent);
  }

  @Override
  public String getMode()
  {
    return "RetrieveProperties";
  }

  @Override
  public void processRequest(QueryData data) throws ETCQueryException
  {

    /*Need to get SelectedObjects, NamespaceDelimeter, SelectedAliases parameters*/
    String selectedObjects = data.getParameters().getParameter("SelectedObjects");
    String delimiter = data.getParameters().getParameter("NamespaceDelimeter");
    String selectedAliases = data.getParameters().getParameter("SelectedAliases");

    // Unlike RetrieveObjectType, an empty selection is an error here, and it is raised before any
    // builder call.
    if (StringUtil.isNullOrEmpty(selectedObjects))
    {
      throw new ETCQueryException("NO_OBJECT_ERROR");
    }

    String etcQueryPropertiesInfoString = data.getParameters().getParameter("ETCQueryPropertiesInfo");
    ETCQueryPropertiesInfo etcQueryPropertiesInfo = null;
    // The XML is parsed once, before QueryBegin, so a malformed document fails without starting
    // any output.
    if (!StringUtil.isNullOrEmpty(etcQueryPropertiesInfoString))
    {
      try
      {
        Document document = XMLHandler.createDocument(etcQueryPropertiesInfoString);
        etcQueryPropertiesInfo = ETCXMLUtil.createETCQueryPropertiesInfoFromXML(document);
      } catch (Exception e)
      {
        throw new ETCQueryException(e.getLocalizedMessage(), e);
      }
    }

    MetaData[] mydata = processMetaData();
    IDataConsumer myBuilder = data.getBuilder();
    myBuilder.QueryBegin();
    myBuilder.DatasetStart();

    myBuilder.ProcessMetaData(mydata);

    // Keyed by the raw selected entry, prefix included. It is filled only inside the per-object
    // loop, so the for-all loop sees an alias only for objects that also had per-object
    // properties.
    Map<String, String> nameAliasMap = new HashMap<String, String>();

    String[] selectedObjectsArray = selectedObjects.split(",");
    for (int j = 0; j < selectedObjectsArray.length; j++)
    {
      String selectedObject = selectedObjectsArray[j];
      try
      {
        String tempSelectedObj = selectedObject;
        // The type prefix is removed only to build the namespace. The prefixed selectedObject is
        // still used as the key into the properties info and the alias map.
        if (selectedObject.startsWith("Tag:"))
        {
          tempSelectedObj = selectedObject.substring(4);
        } else if (selectedObject.startsWith("Group:"))
        {
          tempSelectedObj = selectedObject.substring(6);
        }
        // Skips the whole delimiter length, so multi-character delimiters work. For example,
        // "Tag:Srv::A::T" with "::" becomes "Srv::A::T", the index is 3, and adding 2 gives
        // "A::T", which becomes "A/T".
        String objectNamespace = tempSelectedObj.substring(tempSelectedObj.indexOf(delimiter) + delimiter.length(), tempSelectedObj.length());
        objectNamespace = StringUtil.replace(objectNamespace, delimiter, "/", true);

        Set<ETCPropertyObject> propertiesForObject = null;
        Set<ETCPropertyObject> propertiesForAll = null;

        if (etcQueryPropertiesInfo != null)
        {
          // The per-object lookup uses the full entry with its prefix, so the XML must name
          // objects the same way.
          propertiesForObject = etcQueryPropertiesInfo.getPropertyListForObject(selectedObject);
          propertiesForAll = etcQueryPropertiesInfo.getListOfPropSelectedForAll();
        }

        if (propertiesForObject != null)
        {

          Iterator<ETCPropertyObject> itr1 = propertiesForObject.iterator();
          while (itr1.hasNext())
          {
            ETCPropertyObject property = itr1.next();

            String objectType = null;
            String objNameToPrint = selectedObject;
            String alias = null;

            int nSelectedObjects = selectedObjects.split(",").length;
            int nSelectedAliases = 0;

            if (selectedAliases != null)
            {
              nSelectedAliases = selectedAliases.split(",").length;
            }

            // Picks the alias by position. No aliases gives null, a position past the alias count
            // gives "", and otherwise the j-th alias is used. For example, with objects
            // "Tag:A,Tag:B,Tag:C" and aliases "x,y", j=2 yields "", so C prints as "A"-style bare
            // name "C".
            if (isAliasEmpty(selectedAliases))
            {
              alias = null;
            } else if (j >= nSelectedAliases && nSelectedObjects > nSelectedAliases)
            {
              alias = "";
            } else
            {
              alias = selectedAliases.split(",")[j];
            }

            nameAliasMap.put(selectedObjects.split(",")[j], alias);
            // An alias spelled "null" is treated like no alias. When an alias is used, the type
            // still comes from the prefix, but the printed name is the alias.
            if (!StringUtil.isNullOrEmpty(nameAliasMap.get(selectedObject)) && !nameAliasMap.get(selectedObject).equals("null"))
            {
              if (objNameToPrint.startsWith("Tag:"))
              {
                objectType = "Tag";
              }
              if (objNameToPrint.startsWith("Group:"))
              {
                objectType = "Group";
              }
              objNameToPrint = nameAliasMap.get(selectedObject);
            } else if (objNameToPrint.startsWith("Tag:"))
            {
              objectType = "Tag";
              objNameToPrint = objNameToPrint.substring(4);
            } else if (objNameToPrint.startsWith("Group:"))
            {
              objectType = "Group";
              objNameToPrint = objNameToPrint.substring(6);
            }

            // An entry without a Tag: or Group: prefix passes a null objectType. Rows are written
            // only when a property is found.
            CatalogObjectProperty propObject = ETCLiveManager.getPropertyForObject(objectNamespace, objectType, property.getPropertyName(), property.getPropertySetName());
            if (propObject != null)
            {
              myBuilder.DataBegin();
              myBuilder.PrintString(objNameToPrint);
              myBuilder.PrintString(propObject.getObjectType());
              myBuilder.PrintString(property.getPropertyName());
              myBuilder.PrintString(property.getPropertySetName());
              myBuilder.PrintString(propObject.getType().getName());
              // The DefaultValue column carries the property's old value, or an empty string when
              // there is none.
              if (propObject.getPropertyOldValue() != null)
              {
                myBuilder.PrintString(propObject.getPropertyOldValue().toString());
              } else
              {
                myBuilder.PrintString("");
              }
              myBuilder.PrintString(propObject.getValue().toString());
              myBuilder.DataEnd();
            }
          }
        }

        if (propertiesForAll != null)
        {
          Iterator<ETCPropertyObject> itr2 = propertiesForAll.iterator();
          while (itr2.hasNext())
          {
            ETCPropertyObject property = itr2.next();

            String objectType = null;
            String objNameToPrint = selectedObject;

            // Repeats the name and type choice for the properties selected for all objects,
            // reusing the alias recorded in the per-object loop.
            if (!StringUtil.isNullOrEmpty(nameAliasMap.get(selectedObject)) && !nameAliasMap.get(selectedObject).equals("null"))
            {
              if (objNameToPrint.startsWith("Tag:"))
              {
                objectType = "Tag";
              }
              if (objNameToPrint.startsWith("Group:"))
              {
                objectType = "Group";
              }
              objNameToPrint = nameAliasMap.get(selectedObject);
            } else if (objNameToPrint.startsWith("Tag:"))
            {
              objectType = "Tag";
              objNameToPrint = objNameToPrint.substring(4);
            } else if (objNameToPrint.startsWith("Group:"))
            {
              objectType = "Group";
              objNameToPrint = objNameToPrint.substring(6);
            }

            CatalogObjectProperty propObject = ETCLiveManager.getPropertyForObject(objectNamespace, objectType, property.getPropertyName(), property.getPropertySetName());
            if (propObject != null)
            {
              myBuilder.DataBegin();
              myBuilder.PrintString(objNameToPrint);
              myBuilder.PrintString(propObject.getObjectType());
              myBuilder.PrintString(property.getPropertyName());
              myBuilder.PrintString(property.getPropertySetName());
              myBuilder.PrintString(propObject.getType().getName());
              if (propObject.getPropertyOldValue() != null)
              {
                myBuilder.PrintString(propObject.getPropertyOldValue().toString());
              } else
              {
                myBuilder.PrintString("");
              }
              myBuilder.PrintString(propObject.getValue().toString());
              myBuilder.DataEnd();
            }
          }
        }

      } catch (Exception e)
      {
        // A failure on any object stops the whole query after its earlier rows were written, and
        // DatasetEnd and QueryComplete are never sent.
        throw new ETCQueryException(e.getLocalizedMessage(), e);
      }
    }

    myBuilder.DatasetEnd();
    myBuilder.QueryComplete();
  }

  private MetaData[] processMetaData()
  {

    MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"ObjectName", "ObjectType", "PropertyName", "PropertySetName", "DataType", "DefaultValue", "PropertyValue"}, new int[]{Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR});

    return myMetaData;
  }

  /**
   * The result equals StringUtil.isNullOrEmpty(selectedAliases), because both inner branches also
   * return true.
   */
  private boolean isAliasEmpty(String selectedAliases)
  {
    if (StringUtil.isNullOrEmpty(selectedAliases))
    {
      if (selectedAliases != null)
      {
        if (selectedAliases.split(",").length == 0 || selectedAliases.equals("null"))
        {
          return true;
        }
      }
      return true;
    }
    return false;
  }
}
