/*
 * Lists the property names of one catalog object as rows of PropertyName and PropertySetName. It
 * converts SelectedETCObject into a slash namespace and fetches either TagGroup or Tag details. It
 * collects standard property names into a map keyed by property set name and keeps custom property
 * names in a separate list. Output writes standard properties first and custom ones after, each
 * with an empty set name.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetrievePropertiesNameProcessor extends Processor
{

  /*Constructor*/
  public RetrievePropertiesNameProcessor(CatalogConnector parent)
  {
    super(parent);
  }

  @Override
  public String getMode()
  {
    return "RetrievePropertiesName";
  }

  /*Code to process the request*/
  @Override
  public void processRequest(QueryData data) throws ETCQueryException
  {

    // Keyed by property set name. A repeated set name replaces the earlier list, and because this
    // is a HashMap the sets are output in no defined order.
    Map<String, List<String>> propertySets = new HashMap<>();
    List<String> customProperties = new ArrayList<>();
    String selectedObject = data.getParameters().getParameter("SelectedETCObject");
    String delimeter = data.getParameters().getParameter("NamespaceDelimeter");
    String objectTypeReqParam = data.getParameters().getParameter("ObjectType");
    // When ObjectType is missing it defaults to "Group". Any other value, not only "Tag", takes
    // the tag branch.
    String objectType = StringUtil.isNullOrEmpty(objectTypeReqParam) ? "Group" : objectTypeReqParam;

    // This runs before the try block, so a missing SelectedETCObject or delimiter fails here
    // without being wrapped as ETCQueryException. For example, "Srv.Line1.Temp" with "." becomes
    // "Line1/Temp".
    String objectNamespace = selectedObject.substring(selectedObject.indexOf(delimeter) + 1, selectedObject.length());
    objectNamespace = StringUtil.replace(objectNamespace, delimeter, "/", true);

    try
    {
      if (objectType.equals("Group"))
      {
        TagGroup tagGroup = null;
        tagGroup = ETCLiveManager.getTagGroupDetails(null, objectNamespace);
        // An unknown group produces an empty dataset, whereas an unknown tag in the else branch
        // throws OBJECT_NOT_FOUND.
        if (tagGroup != null)
        {
          List<CatalogObjectPropertySet> listOfPSets = tagGroup.getStandardPropSetList();
          if (listOfPSets != null)
          {
            Iterator<CatalogObjectPropertySet> itr1 = listOfPSets.iterator();
            while (itr1.hasNext())
            {
              PropertySet propSet = itr1.next();
              List<CatalogObjectProperty> listOfProp = (List<CatalogObjectProperty>) propSet.getPropertiesList();
              // A set whose property list is null is left out of the map entirely, so it produces
              // no rows.
              if (listOfProp != null)
              {
                List<String> properties = new ArrayList();
                Iterator<CatalogObjectProperty> itr2 = listOfProp.iterator();
                while (itr2.hasNext())
                {
                  Property property = itr2.next();
                  properties.add(property.getName());
                }
                propertySets.put(propSet.getName(), properties);
              }
            }
          }

          // Custom properties are kept apart from the set map because they have no set name to be
          // keyed by.
          List<CatalogObjectProperty> listOfCustomProp = tagGroup.getCustomPropertiesList();
          if (listOfCustomProp != null)
          {
            Iterator<CatalogObjectProperty> itr2 = listOfCustomProp.iterator();
            while (itr2.hasNext())
            {
              Property property = itr2.next();
              customProperties.add(property.getName());
            }
          }
        }
      } else
      {
        Tag tag = ETCLiveManager.getTagDetails(null, objectNamespace);
        if (tag == null)
        {
          // This message passes through the catch below, which rewraps it as a new
          // ETCQueryException with the same text.
          throw new ETCQueryException("OBJECT_NOT_FOUND");
        }
        List<CatalogObjectPropertySet> listOfPSets = tag.getStandardPropSetList();
        if (listOfPSets != null)
        {
          Iterator<CatalogObjectPropertySet> itr1 = listOfPSets.iterator();
          while (itr1.hasNext())
          {
            CatalogObjectPropertySet propSet = itr1.next();
            List<CatalogObjectProperty> listOfProps = propSet.getPropertiesList();
            if (listOfProps != null)
            {
              List<String> properties = new ArrayList();
              Iterator<CatalogObjectProperty> itr2 = listOfProps.iterator();
              while (itr2.hasNext())
              {
                Property property = itr2.next();
                properties.add(property.getName());
              }
              propertySets.put(propSet.getName(), properties);
            }
          }
        }

        List<CatalogObjectProperty> listOfCustomProp = tag.getCustomPropertiesList();
        if (listOfCustomProp != null)
        {
          Iterator<CatalogObjectProperty> itr2 = listOfCustomProp.iterator();
          while (itr2.hasNext())
          {
            Property property = itr2.next();
            customProperties.add(property.getName());
          }
        }
      }
      MetaData[] mydata = processMetaData();
      IDataConsumer myBuilder = data.getBuilder();
      myBuilder.QueryBegin();
      myBuilder.DatasetStart();

      myBuilder.ProcessMetaData(mydata);
      // Emits one row per property name, repeating its set name. A set with an empty list
      // therefore adds no rows.
      Set<String> propertySetNames = propertySets.keySet();
      Iterator<String> itr3 = propertySetNames.iterator();
      while (itr3.hasNext())
      {
        String propertySetName = itr3.next();
        List<String> properties = propertySets.get(propertySetName);
        if (properties != null)
        {
          Iterator<String> itr4 = properties.iterator();
          while (itr4.hasNext())
          {
            String property = itr4.next();
            myBuilder.DataBegin();
            myBuilder.PrintString(property);
            myBuilder.PrintString(propertySetName);
            myBuilder.DataEnd();
          }
        }
      }

      Iterator<String> itr5 = customProperties.iterator();
      while (itr5.hasNext())
      {
        String property = itr5.next();
        myBuilder.DataBegin();
        myBuilder.PrintString(property);
        // An empty PropertySetName is what distinguishes a custom property row from a standard
        // one.
        myBuilder.PrintString("");
        myBuilder.DataEnd();
      }

      myBuilder.DatasetEnd();
      myBuilder.QueryComplete();
    } catch (Exception e)
    {
      throw new ETCQueryException(e.getLocalizedMessage(), e);
    }
  }

  private MetaData[] processMetaData()
  {

    // The column order must match the two PrintString calls per row: the name first, then the set.
    MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"PropertyName", "PropertySetName"}, new int[]{Types.CHAR, Types.CHAR});

    return myMetaData;
  }
}
