/*
 * Answers an OData request for the properties of a tag catalog object and returns them as a nested
 * rowset. processRequest takes the query from the base class and hands it to getPropertiesList.
 * That method picks one of two lookup modes from the IgnoreDataType option and collects
 * CatalogObjectProperty items from ETCLiveManager. buildResponse then wraps the list in one outer
 * entity holding a single Rowset, whose inline links carry five fixed column descriptors and one
 * row per property. The column and row builders must stay in step, because each row fills the same
 * five fields the columns describe.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.PropertyType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

public class PropertiesListProcessor
  extends Processor
{
  public PropertiesListProcessor(QueryInfo infoObject, EdmEntitySet.Builder entitySetProperties, EdmEntitySet.Builder columnSetProperties, EdmEntitySet.Builder rowProperties, EdmEntitySet.Builder rowsetProperties, EdmEntitySet.Builder messageProperties)
  {
    super(infoObject, entitySetProperties, columnSetProperties, rowProperties, rowsetProperties, messageProperties);
  }
  
  /**
   * The query comes from getUrlParameters in the base class rather than from an argument, and
   * every exception from the catalog lookup reaches the caller unhandled.
   */
  public EntitiesResponse processRequest()
    throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException
  {
    return getPropertiesList(getUrlParameters());
  }
  
  private EntitiesResponse getPropertiesList(QueryInfo info)
    throws SQLException, ServiceLocatorException, IOException, ClassNotFoundException
  {
    // Boolean.parseBoolean gives true only for "true" in any case, so a missing or misspelled
    // IgnoreDataType selects the data-type lookup below.
    boolean ignoreDatatype = Boolean.parseBoolean(info.customOptions.get("IgnoreDataType"));
    
    List<CatalogObjectProperty> propertiesList = new ArrayList();
    // Data-type mode reads the properties of the tag at Namespace, filtered by DataType; the last
    // argument to getAllPropertiesForTag is false here and true in the other mode.
    if (!ignoreDatatype)
    {
      String tagNamespace = info.customOptions.get("Namespace");
      String dataType = info.customOptions.get("DataType");
      List<CatalogObjectProperty> tmpPropertiesList = null;
      // Integer and Double, matched case-insensitively, are mapped to PropertyType names before
      // the lookup; for example DataType=double queries with PropertyType.DOUBLE.getName().
      if ((!StringUtil.isNullOrEmpty(dataType)) && (dataType.equalsIgnoreCase("Integer")))
      {
        tmpPropertiesList = ETCLiveManager.getAllPropertiesForTag(tagNamespace, PropertyType.INTEGER.getName(), false);
        if (tmpPropertiesList != null) {
          propertiesList.addAll(tmpPropertiesList);
        }
      }
      else if ((!StringUtil.isNullOrEmpty(dataType)) && (dataType.equalsIgnoreCase("Double")))
      {
        tmpPropertiesList = ETCLiveManager.getAllPropertiesForTag(tagNamespace, PropertyType.DOUBLE.getName(), false);
        if (tmpPropertiesList != null) {
          propertiesList.addAll(tmpPropertiesList);
        }
      }
      else
      {
        // Any other DataType, including a missing one, is passed on unchanged, and the returned
        // list takes the place of the empty one instead of being copied into it.
        propertiesList = ETCLiveManager.getAllPropertiesForTag(tagNamespace, dataType, false);
      }
      tmpPropertiesList = null;
    }
    else
    {
      // Object-type mode: Namespace names the catalog object, Type says whether it is a tag or a
      // group, and no data type filter is passed.
      String namespace = info.customOptions.get("Namespace");
      String type = info.customOptions.get("Type");
      // With neither option given there is nothing to look up, so an empty rowset is returned at
      // once; if only one of them is given, the code goes on below.
      if ((StringUtil.isNullOrEmpty(namespace)) && (StringUtil.isNullOrEmpty(type)))
      {
        List<OEntity> objects = buildResponse(propertiesList);
        return Responses.entities(objects, getEntityTypeSet().build(), null, null);
      }
      // A missing Type, or Type values other than Tag, Group or TagGroup, fall through and
      // return an empty rowset.
      if ("Tag".equalsIgnoreCase(type))
      {
        List<CatalogObjectProperty> tmpPropertiesList = null;
        tmpPropertiesList = ETCLiveManager.getAllPropertiesForTag(namespace, null, true);
        if (tmpPropertiesList != null) {
          propertiesList.addAll(tmpPropertiesList);
        }
      }
      else if (("Group".equalsIgnoreCase(type)) || ("TagGroup".equalsIgnoreCase(type)))
      {
        List<CatalogObjectProperty> tmpPropertiesList = null;
        // Group and TagGroup are treated alike, and both read the group's properties through
        // getAllPropertiesForTagGroup.
        tmpPropertiesList = ETCLiveManager.getAllPropertiesForTagGroup(namespace, null, true);
        if (tmpPropertiesList != null) {
          propertiesList.addAll(tmpPropertiesList);
        }
      }
    }
    // Both modes end here; an empty list still yields the full outer entity, Rowset and column
    // structure, just with no rows.
    List<OEntity> objects = buildResponse(propertiesList);
    return Responses.entities(objects, getEntityTypeSet().build(), null, null);
  }
  
  /**
   * Builds the outermost level: one entity keyed "Rowset" in the main entity set, holding the
   * properties from buildSimpleRowsetsProperties and an inline link named Rowset to the entity
   * built below; the returned list always has exactly one element.
   */
  private List<OEntity> buildResponse(List<CatalogObjectProperty> propertiesList)
  {
    List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
    List<OEntity> rowsetEntities = buildRowsetEntitiesForProperties(propertiesList);
    
    List<OLink> rowsetsLinks = new ArrayList();
    rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset", rowsetEntities));
    
    List<OEntity> rowsets = new ArrayList();
    rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create(new Object[] { "Rowset" }), rowsetsProperties, rowsetsLinks));
    
    return rowsets;
  }
  
  /**
   * Builds the single Rowset entity with RowsetId 0, whose inline links go first to the column
   * descriptors and then to the rows.
   */
  private List<OEntity> buildRowsetEntitiesForProperties(List<CatalogObjectProperty> propertiesList)
  {
    List<OEntity> rowsetEntities = new ArrayList();
    
    List<OEntity> columnEntities = prepareColumnEntitiesForProperties();
    List<OEntity> rowEntities = prepareRowEntitiesForProperties(propertiesList);
    
    List<OLink> rowsetLinks = new ArrayList();
    rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset()/Column", columnEntities));
    rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", "Row", "Rowset()/Row", rowEntities));
    
    List<OProperty<?>> rowsetProperties = new ArrayList();
    rowsetProperties.add(OProperties.int32("RowsetId", Integer.valueOf(0)));
    rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create(new Object[] { "Rowset" }), rowsetProperties, rowsetLinks));
    
    return rowsetEntities;
  }
  
  /**
   * Makes one row entity per property, in the order of the list; a null value becomes an empty
   * string, and DataType holds the enum constant name of the property's type.
   */
  private List<OEntity> prepareRowEntitiesForProperties(List<CatalogObjectProperty> propertiesList)
  {
    List<OEntity> rowEntities = new ArrayList();
    List<OLink> links = new ArrayList();
    for (CatalogObjectProperty property : propertiesList)
    {
      List<OProperty<?>> rowPropertiesList = new ArrayList();
      
      rowPropertiesList.add(OProperties.string("PropertyName", property.getName()));
      rowPropertiesList.add(OProperties.string("PropertyDescription", property.getDescription()));
      rowPropertiesList.add(OProperties.string("PropertyValue", property.getValue() == null ? "" : property.getValue().toString()));
      rowPropertiesList.add(OProperties.string("DataType", property.getType().name()));
      rowPropertiesList.add(OProperties.string("PropertySetName", property.getPropSetName()));
      
      // Every row gets the same literal key "PropertyName", which does not vary with the property,
      // and all rows share the one empty links list made above.
      rowEntities.add(OEntities.create(getRowEntityTypeSet().build(), OEntityKey.create(new Object[] { "PropertyName" }), rowPropertiesList, links));
    }
    return rowEntities;
  }
  
  /**
   * Describes five columns in the same order in which prepareRowEntitiesForProperties adds its
   * fields: PropertyName, PropertyDescription, PropertyValue, DataType and PropertySetName. Each
   * descriptor repeats its name as Description and SourceColumn and sets both ranges to 0.
   */
  private List<OEntity> prepareColumnEntitiesForProperties()
  {
    List<OEntity> columnEntities = new ArrayList();
    List<OLink> links = new ArrayList();
    // A new property list is made for each column, so no two descriptors share one list, while all
    // five share the empty links list.
    List<OProperty<?>> columnPropertiesList = new ArrayList();
    
    columnPropertiesList.add(OProperties.string("Name", "PropertyName"));
    columnPropertiesList.add(OProperties.string("Description", "PropertyName"));
    columnPropertiesList.add(OProperties.int32("MaxRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("MinRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("SQLDataType", Integer.valueOf(12)));
    columnPropertiesList.add(OProperties.string("SourceColumn", "PropertyName"));
    columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create(new Object[] { "Name" }), columnPropertiesList, links));
    
    columnPropertiesList = new ArrayList();
    columnPropertiesList.add(OProperties.string("Name", "PropertyDescription"));
    columnPropertiesList.add(OProperties.string("Description", "PropertyDescription"));
    columnPropertiesList.add(OProperties.int32("MaxRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("MinRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("SQLDataType", Integer.valueOf(12)));
    columnPropertiesList.add(OProperties.string("SourceColumn", "PropertyDescription"));
    columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create(new Object[] { "Name" }), columnPropertiesList, links));
    
    columnPropertiesList = new ArrayList();
    columnPropertiesList.add(OProperties.string("Name", "PropertyValue"));
    columnPropertiesList.add(OProperties.string("Description", "PropertyValue"));
    columnPropertiesList.add(OProperties.int32("MaxRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("MinRange", Integer.valueOf(0)));
    // PropertyValue is the only column with SQLDataType 2004, while the other four use 12; its row
    // value is still sent as a string.
    columnPropertiesList.add(OProperties.int32("SQLDataType", Integer.valueOf(2004)));
    columnPropertiesList.add(OProperties.string("SourceColumn", "PropertyValue"));
    columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create(new Object[] { "Name" }), columnPropertiesList, links));
    
    columnPropertiesList = new ArrayList();
    columnPropertiesList.add(OProperties.string("Name", "DataType"));
    columnPropertiesList.add(OProperties.string("Description", "DataType"));
    columnPropertiesList.add(OProperties.int32("MaxRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("MinRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("SQLDataType", Integer.valueOf(12)));
    columnPropertiesList.add(OProperties.string("SourceColumn", "DataType"));
    columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create(new Object[] { "Name" }), columnPropertiesList, links));
    
    columnPropertiesList = new ArrayList();
    columnPropertiesList.add(OProperties.string("Name", "PropertySetName"));
    columnPropertiesList.add(OProperties.string("Description", "PropertySetName"));
    columnPropertiesList.add(OProperties.int32("MaxRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("MinRange", Integer.valueOf(0)));
    columnPropertiesList.add(OProperties.int32("SQLDataType", Integer.valueOf(12)));
    columnPropertiesList.add(OProperties.string("SourceColumn", "PropertySetName"));
    columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create(new Object[] { "Name" }), columnPropertiesList, links));
    
    return columnEntities;
  }
}
