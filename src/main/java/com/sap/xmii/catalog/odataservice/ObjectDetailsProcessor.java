/*
 * Answers an OData request for the details of one catalog object, named by the "Namespace" custom
 * query option. The namespace is first resolved as a tag and, if that yields null, as a tag group.
 * The result is wrapped in nested entities: one top-level "Rowset" entity links inline to a single
 * rowset entity, which links inline to five fixed column descriptions and to zero or one data row.
 * The column list and the row properties use the same five names (Name, Namespace, ObjectType,
 * Description, Category), so a change to one must be made to the other.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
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

/**
 * Request handler whose entity set builders are passed to the base Processor, which supplies them
 * through the get...EntityTypeSet methods used below.
 */
public class ObjectDetailsProcessor extends Processor
{
    public ObjectDetailsProcessor(QueryInfo infoObject,
    		EdmEntitySet.Builder entity, EdmEntitySet.Builder column,
    		EdmEntitySet.Builder row,EdmEntitySet.Builder rowset, EdmEntitySet.Builder message)
    {
        super(infoObject, entity, column, row, rowset,message);
     }
    
    public EntitiesResponse processRequest() throws Exception
    {
		// The whole request is driven by the query options returned by getUrlParameters.
		return getObjectDetails(this.getUrlParameters());
    }

    private EntitiesResponse getObjectDetails(QueryInfo info) throws SQLException, IOException, ClassNotFoundException
	{
    	// A missing option gives a null namespace, which is passed straight to both resolve calls.
    	String namespace = info.customOptions.get("Namespace");
    	Tag tagFound = ETCLiveManager.resolveTagDetails(namespace);
    	// A tag match takes precedence, so a namespace that resolves as a tag is never looked up
    	// as a tag group.
    	if(null == tagFound)
    	{
    		// Not a tag: look the namespace up as a tag group instead
    		TagGroup groupFound = ETCLiveManager.resolveTagGroupDetails(namespace);
    		// groupFound may be null when the namespace matches neither kind;
    		// prepareRowEntitiesForCatalog then adds no row, so the response still carries the
    		// column list but an empty row list.
    		List<OEntity> objects = buildResponse("TagGroup", groupFound);
    		return Responses.entities(objects, getEntityTypeSet().build(), null, null);
    	}
    	else 
    	{
    		// tagFound is known to be non-null here, which is why the "Tag" branch of
    		// prepareRowEntitiesForCatalog can cast and read it without a null check.
    		List<OEntity> objects = buildResponse("Tag", tagFound);
    		return Responses.entities(objects, getEntityTypeSet().build(), null, null);
    	}
	}
	
	/**
	 * The type string selects how picObject is read: "Tag" means a Tag, "TagGroup" means a
	 * TagGroup or null, compared without regard to case.
	 */
	private List<OEntity> buildResponse(String type,Object picObject ) 
	{
		// The top-level properties come from the base class; only the inline link to the rowset
		// below is added here.
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
		List<OEntity> rowsetEntities = buildRowsetEntitiesForCatalog(type,picObject);
		
		List<OLink> rowsetsLinks = new ArrayList<OLink>();
		
		// Embeds the rowset entities inline under the "Rowset" navigation name, so a client
		// receives the whole tree in one response instead of following links.
		rowsetsLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset",
				"Rowset", "Rowsets/Rowset", rowsetEntities));
		
		List<OEntity> rowsets = new ArrayList<OEntity>();
		// The outer entity is built from the same entity set as the response in getObjectDetails
		// and always has the key "Rowset".
		rowsets.add(OEntities.create(getEntityTypeSet().build(),
				OEntityKey.create("Rowset"), rowsetsProperties,rowsetsLinks));

		return rowsets;
	}
	
	/**
	 * Always returns a list of exactly one rowset entity, whose Column and Row links hold the
	 * lists built by the two prepare methods.
	 */
	protected List<OEntity> buildRowsetEntitiesForCatalog(String type,Object picObject ) 
	{
		List<OEntity> rowsetEntities = new ArrayList<OEntity>();
		List<OEntity> columnEntities = prepareColumnEntitiesForCatalog();
		List<OEntity> rowEntities = prepareRowEntitiesForCatalog(type,picObject);
		List<OLink> rowsetLinks = new ArrayList<OLink>();
		
		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column",
				"Column",
				"Rowset()/Column", columnEntities));
		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row",
				"Row", "Rowset()/Row",
				rowEntities));
		
		List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
		// RowsetId is fixed at 0 because each response holds only this one rowset.
		rowsetProperties.add(OProperties.int32("RowsetId", 0));
		rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(),
				OEntityKey.create("Rowset"), rowsetProperties,
				rowsetLinks));
		
		return rowsetEntities ;
	}
	
	/**
	 * Builds five column descriptors in a fixed order; each is a VARCHAR with MaxRange and
	 * MinRange set to 0 and a SourceColumn equal to its Name, matching a row property of the same
	 * name.
	 */
	protected List<OEntity> prepareColumnEntitiesForCatalog() 
	{
		List<OEntity> columnEntities = new ArrayList<OEntity>();
        List<OLink> links =  new ArrayList<OLink>();
        List<OProperty<?>> columnPropertiesList = new ArrayList<OProperty<?>>();
        columnPropertiesList.add(OProperties.string("Name","Name"));
        columnPropertiesList.add(OProperties.string("Description","Name"));
        columnPropertiesList.add(OProperties.int32("MaxRange",0));
        columnPropertiesList.add(OProperties.int32("MinRange",0));
        // Types.VARCHAR is the JDBC type code, reported as a plain int32 value.
        columnPropertiesList.add(OProperties.int32("SQLDataType",Types.VARCHAR));
        columnPropertiesList.add(OProperties.string("SourceColumn","Name"));
        columnEntities.add(OEntities.create(
        		getColumnEntityTypeSet().build(),
        		                                                          OEntityKey.create("Name"),
        		                                                                                                        columnPropertiesList,links));
        // A fresh property list is needed for each column, because the previous list now belongs
        // to the entity just created; the empty links list is shared by all five.
        columnPropertiesList = new ArrayList<OProperty<?>>();
        columnPropertiesList.add(OProperties.string("Name","Namespace"));
        columnPropertiesList.add(OProperties.string("Description","Namespace"));
        columnPropertiesList.add(OProperties.int32("MaxRange",0));
        columnPropertiesList.add(OProperties.int32("MinRange",0));
        columnPropertiesList.add(OProperties.int32("SQLDataType",Types.VARCHAR));
        columnPropertiesList.add(OProperties.string("SourceColumn","Namespace"));
        columnEntities.add(OEntities.create(
        		           getColumnEntityTypeSet().build(),
        		                                                          OEntityKey.create("Name"),
        		                                                                                                        columnPropertiesList,links));
        
        columnPropertiesList = new ArrayList<OProperty<?>>();
        columnPropertiesList.add(OProperties.string("Name","ObjectType"));
        columnPropertiesList.add(OProperties.string("Description","ObjectType"));
        columnPropertiesList.add(OProperties.int32("MaxRange",0));
        columnPropertiesList.add(OProperties.int32("MinRange",0));
        columnPropertiesList.add(OProperties.int32("SQLDataType",Types.VARCHAR));
        columnPropertiesList.add(OProperties.string("SourceColumn","ObjectType"));
        columnEntities.add(OEntities.create(
        		getColumnEntityTypeSet().build(),
        		                                                          OEntityKey.create("Name"),
        		                                                                                                        columnPropertiesList,links));
        columnPropertiesList = new ArrayList<OProperty<?>>();
        columnPropertiesList.add(OProperties.string("Name","Description"));
        columnPropertiesList.add(OProperties.string("Description","Description"));
        columnPropertiesList.add(OProperties.int32("MaxRange",0));
        columnPropertiesList.add(OProperties.int32("MinRange",0));
        columnPropertiesList.add(OProperties.int32("SQLDataType",Types.VARCHAR));
        columnPropertiesList.add(OProperties.string("SourceColumn","Description"));
        columnEntities.add(OEntities.create(
        		            getColumnEntityTypeSet().build(),
        		                                                          OEntityKey.create("Name"),
        		                                                                                                        columnPropertiesList,links));
        columnPropertiesList = new ArrayList<OProperty<?>>();
        columnPropertiesList.add(OProperties.string("Name","Category"));
        columnPropertiesList.add(OProperties.string("Description","Category"));
        columnPropertiesList.add(OProperties.int32("MaxRange",0));
        columnPropertiesList.add(OProperties.int32("MinRange",0));
        columnPropertiesList.add(OProperties.int32("SQLDataType",Types.VARCHAR));
        columnPropertiesList.add(OProperties.string("SourceColumn","Category"));
        columnEntities.add(OEntities.create(
        		            getColumnEntityTypeSet().build(),
        		                                                          OEntityKey.create("Name"),
        		                                                                                                        columnPropertiesList,links));
        return columnEntities;
	}
	
	/**
	 * Returns one row for a tag, one row for a non-null tag group, and an empty list otherwise,
	 * including for any type string other than "Tag" or "TagGroup".
	 */
	protected List<OEntity> prepareRowEntitiesForCatalog(String type,Object picObject) {
		List<OEntity> rowEntities = new ArrayList<OEntity>();
        List<OLink> links =  new ArrayList<OLink>();
        if(type.equalsIgnoreCase("Tag"))
        {
        	// No null check in this branch: getObjectDetails only passes "Tag" together with a
        	// resolved tag.
        	Tag tag = (Tag)picObject;
	        List<OProperty<?>> rowProperties = new  ArrayList<OProperty<?>>();
	        rowProperties.add(OProperties.string("Name",tag.getName()));
	        rowProperties.add(OProperties.string("Namespace",tag.getNamespace()));
	        // ObjectType is the literal type name, letting a client tell tag rows from tag group
	        // rows, since both kinds share the same five columns.
	        rowProperties.add(OProperties.string("ObjectType","Tag"));
	        rowProperties.add(OProperties.string("Description",tag.getDescription()));
	        // For a tag, the Category column holds the tag's category name.
	        rowProperties.add(OProperties.string("Category",tag.getCategoryName()));
	        rowEntities.add(OEntities.create(
	                                              getRowEntityTypeSet().build(),
	                          OEntityKey.create("Namespace"),rowProperties,links));
	         
        }
        else if(type.equalsIgnoreCase("TagGroup"))
        {
        	// Guards the case where the namespace resolved to neither a tag nor a tag group.
        	if(null != picObject)
        	{
        		TagGroup tagGroup = (TagGroup)picObject ;
		        List<OProperty<?>> rowProperties = new  ArrayList<OProperty<?>>();
		        rowProperties.add(OProperties.string("Name",tagGroup.getName()));
		        rowProperties.add(OProperties.string("Namespace",tagGroup.getNamespace()));
		        rowProperties.add(OProperties.string("ObjectType","TagGroup"));
		        rowProperties.add(OProperties.string("Description",tagGroup.getDescription()));
		        // For a tag group, the Category column holds the group's type name instead of a
		        // category.
		        rowProperties.add(OProperties.string("Category",tagGroup.getTagGroupTypeName()));
		        rowEntities.add(OEntities.create(
		                                          getRowEntityTypeSet().build(),
		                          OEntityKey.create("Namespace"),rowProperties,links));
        	}
        }
		// Empty when no object was resolved; the caller still wraps it in the rowset.
		return rowEntities ;
	}
	
}
