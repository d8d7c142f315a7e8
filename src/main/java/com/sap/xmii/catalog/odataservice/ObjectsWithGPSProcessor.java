/*
 * Answers an ObjectsWithGPS request by searching the catalog for tag groups and tags under the
 * requested namespace and its sub-namespaces, then keeping only the objects that carry both a
 * longitude and a latitude. processRequest hands the URL parameters to handleObjectsGPSQuery,
 * which runs both searches and passes the results to buildResponse. The response is a three-level
 * OData tree: one Rowsets entity links inline one Rowset entity, which in turn links seven fixed
 * Column entities and one Row entity per located object. All entity sets come from the builders
 * handed to the constructor, and nothing is cached between requests.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OLink;
import org.odata4j.core.OLinks;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmSimpleType;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

/**
 * Class to create the <tt>EntitySet</tt> for GPS Enabled Objects URL. A user can specify what objects 
 * to return in the request through a namespace. URL format: 
 * <p>
 * <a href="http://localhost:8080/XMII/XMILLUMINATOR?Content-Type=text/xml&amp;Mode=ObjectsWithGPS&amp;Namespace=default">
 * http://localhost:8080/XMII/XMILLUMINATOR?Content-Type=text/xml&amp;Mode=ObjectsWithGPS&amp;Namespace=default</a>
 * </p>
 * 
 */
public class ObjectsWithGPSProcessor extends Processor {

	/**
	 * Constructs a <tt>ObjectsWithGPSProcessor</tt> object with the following parameters.
	 * @param infoObject
	 * 			urlParameters
	 * @param entity
	 * 			Rowsets Entity
	 * @param column
	 * 			Columns Entity
	 * @param row
	 * 			Rows Entity
	 * @param rowset
	 * 			Rowset Entity
	 * @param message
	 * 			Messages Entity
	 */
	public ObjectsWithGPSProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column,
			EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) {
		// The parameter types must match the six-argument constructor that ProcessFactory looks up
		// by reflection; if they differ, the factory's lookup fails and it returns null for this
		// mode.
		super(infoObject, entity, column, row, rowset, message);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.xmii.catalog.odataservice.Processor#processRequest()
	 */
	@Override
	public EntitiesResponse processRequest() throws Exception {

		// Any ETCValidationException or SQLException from the catalog searches passes straight
		// through to the caller.
		return handleObjectsGPSQuery(getUrlParameters());
	}

	/**
	 * @param info
	 * 			urlParameters
	 * @return An <tt>EntitiesResponse</tt>
	 * @throws ETCValidationException
	 * 			if the catalog search fails validation.
	 * @throws SQLException
	 * 			if there was an issue with internal database.
	 */
	private EntitiesResponse handleObjectsGPSQuery(QueryInfo info) throws ETCValidationException, SQLException{

		List<Tag> tags = new ArrayList<Tag>();
		List<TagGroup> tagGroups = new ArrayList<TagGroup>();
		//Search objects of the given namespace and its sub-namespaces
		String namespace = info.customOptions.get("Namespace");

		// Upper-casing with Locale.ENGLISH keeps the result independent of the server's default
		// locale, where rules such as the Turkish dotless i would otherwise change the namespace
		// string.
		tags = ETCLiveManager.searchTagsInGroupAndSubGroups(namespace.toUpperCase(Locale.ENGLISH), "%");

		// Groups are searched separately from tags with the same upper-cased namespace, so each
		// row can later be labelled TagGroup or Tag and read its category from the matching
		// getter.
		tagGroups = ETCLiveManager.searchTagGroupsInGroupAndSubGroupsIncludeCurrent(namespace.toUpperCase(Locale.ENGLISH), "%");

		// Rows for tag groups are added before rows for tags, so the response lists all located
		// groups first.
		List<OEntity> objects = buildResponse(tagGroups,tags);

		// The two nulls are the inline count and the skip token, so the client gets the whole
		// result in one response with no paging.
		return Responses.entities(objects, getEntityTypeSet().build(), null, null);// no inline count
	}

	/**
	 * Builds the Rowsets entity holding the GPS enabled objects.
	 * @param tagGroups
	 * 			Tag Groups
	 * @param tags
	 * 			Tags
	 * @return list of OEntities for Rowsets
	 */
	private List<OEntity> buildResponse(List<TagGroup> tagGroups, List<Tag> tags){
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();

		List<OEntity> rowsetEntities = buildRowsetEntitiesForGPSEnabledObjects(tagGroups,tags);
		List<OLink> rowsetsLinks = new ArrayList <OLink>();

		// Embedding the Rowset entities inline under the Rowset navigation name makes the response
		// a single nested document, so the client needs no follow-up requests.
		rowsetsLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset",
				"Rowset","Rowsets/Rowset",rowsetEntities));
		List<OEntity> rowsets = new ArrayList<OEntity>();
		// The returned list always holds exactly one Rowsets entity, even when no object has
		// coordinates; the inner Row list is then empty.
		rowsets.add(OEntities.create(getEntityTypeSet().build(), OEntityKey.create("Rowset"),
				rowsetsProperties, rowsetsLinks));
		return rowsets;
	}

	/**
	 * This method populates the Rowset Object for GPS Enabled Objects.
	 * @param tagGroups
	 * 			Tag Groups
	 * @param tags
	 * 			Tags
	 * @return entityset
	 * 			list of OEntities for Rowset
	 */
	private List<OEntity> buildRowsetEntitiesForGPSEnabledObjects(List<TagGroup> tagGroups, List<Tag> tags){
		List<OEntity> rowsetEntities = new ArrayList<OEntity>();

		// Column definitions do not depend on the data, so an empty result still describes its
		// schema.
		List<OEntity> columnEntities = prepareColumnEntitiesForGPSEnabledObjects();

		List<OEntity> rowEntities = prepareRowEntitiesForGPSEnabledObjects(tagGroups,tags);
		List<OLink> rowsetLinks = new ArrayList<OLink>();
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column",
				"Column","Rowset()/Column", columnEntities ));
		rowsetLinks.add(OLinks.relatedEntitiesInline("http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row",
				"Row","Rowset()/Row", rowEntities));
		List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
		// There is only ever one Rowset, so its id is fixed at 0.
		rowsetProperties.add(OProperties.int32("RowsetId", 0));
		rowsetEntities.add(OEntities.create(getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"),
				rowsetProperties, rowsetLinks));

		return rowsetEntities;
	}

	/**
	 * Builds the column definitions of the Rowset.
	 * @return columnEntities
	 */
	private List<OEntity> prepareColumnEntitiesForGPSEnabledObjects(){

		List<OEntity> columnEntities = new ArrayList<OEntity>();
		// This empty links list is shared by every column entity, since columns have no navigation
		// links of their own.
		List<OLink> links = new ArrayList<OLink>();
		List<OProperty<?>> columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "Name"));
			columnPropertiesList.add(OProperties.string("Description", "Name"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "Name"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));
		
			// A fresh list is started for each column instead of clearing the previous one,
			// because the entity just created was built from that earlier list.
			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "Id"));
			columnPropertiesList.add(OProperties.string("Description", "Id"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "Id"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));

			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "Namespace"));
			columnPropertiesList.add(OProperties.string("Description", "Namespace"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "Namespace"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));


			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "ObjectType"));
			columnPropertiesList.add(OProperties.string("Description", "ObjectType"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "ObjectType"));			
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));

			// The GPS column carries the text built in the row method, longitude first, then
			// latitude, then 0.
			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "GPS"));
			columnPropertiesList.add(OProperties.string("Description", "GPS"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "GPS"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));

			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "Category"));
			columnPropertiesList.add(OProperties.string("Description", "Category"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "Category"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));

			// In rows this column may hold a null string when neither the object nor its category
			// supplies an icon.
			columnPropertiesList = new ArrayList<OProperty<?>>();
			columnPropertiesList.add(OProperties.string("Name", "IconPath"));
			columnPropertiesList.add(OProperties.string("Description", "IconPath"));
			columnPropertiesList.add(OProperties.int32("MaxRange", 0));
			columnPropertiesList.add(OProperties.int32("MinRange", 0));
			columnPropertiesList.add(OProperties.int32("SQLDataType", 12)); // 12 -- VARCHAR, 6 -- FLOAT
			columnPropertiesList.add(OProperties.string("SourceColumn", "IconPath"));
			columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
					columnPropertiesList, links));
			

		return columnEntities;
	}

	/**
	 * Builds one Row per tag group and per tag that has both coordinates; objects lacking either
	 * one are left out with no error. Each row has the properties Id, Name, Namespace, ObjectType,
	 * Description, Category, IconPath and GPS.
	 */
	private List<OEntity> prepareRowEntitiesForGPSEnabledObjects(List<TagGroup> tagGroups, List<Tag> tags){
		List<OEntity> rowEntities = new ArrayList<OEntity>();
		List<OLink> links = new ArrayList<OLink>();

			// Coordinates and icon path are reset for each group, so values found on one group
			// never carry over to the next.
			for(TagGroup tagGroup : tagGroups){

				String iconPath = null;
				Double longitude =null;
				Double latitude = null;

				// Only standard property sets are read, and both set and property names are
				// compared ignoring case; if several sets match, later values overwrite earlier
				// ones.
				for (CatalogObjectPropertySet propertySet : tagGroup.getStandardPropSetList())
				{

					if (propertySet.getName().equalsIgnoreCase("SAP_GeoLocation")) {

						for(Property property : propertySet.getPropertiesList()) {

							if(property.getName().equalsIgnoreCase("Longitude (WGS84)")) {

								   // A null value leaves the longitude as it was, which is null
								   // unless an earlier matching property set it.
								   if(property.getValue() != null) {

									   try{
										   // A value that is not a Double, such as a String,
										   // throws ClassCastException here and is treated as
										   // missing.
										   longitude = (Double) property.getValue();
										   // Out-of-range values are discarded: a longitude of
										   // 200.0 becomes null, so the group gets no row.
										   if(longitude > 180.0 || longitude < -180.0) {
											   longitude = null;
										   }
									   }

									   catch(Exception e){

										   longitude = null;
									   }
								   }

							}

							if(property.getName().equalsIgnoreCase("Latitude (WGS84)")) {

								if(property.getValue() != null) {

									   try{
										   latitude = (Double) property.getValue();
										   
										   // Valid latitudes lie between -90 and 90 inclusive; for
										   // example -95.0 becomes null and drops the group.
										   if(latitude > 90.0 || latitude < -90.0) {
											   latitude = null;
									   		}
										   
									   }

									   catch(Exception e){

										   latitude = null;
									   }
								   }
							}

						}
					}

					// The icon search runs for each matching set, so a later SAP_Commons set can
					// replace an icon path found earlier.
					if(propertySet.getName().equalsIgnoreCase("SAP_Commons")){

						for(Property property : propertySet.getPropertiesList()) {

							   if (property.getName().equalsIgnoreCase("Node Icon Path")){
								   // The first matching property ends the search. A null value
								   // leaves the icon path unset, so the category icon is used.
								   iconPath = property.getValue() == null ? null : property.getValue().toString();
								   break;
							   }
						}
					}
				}
				// Both coordinates are required: a group with longitude 8.6 but no latitude
				// produces no row.
				if (longitude != null && latitude != null){
					List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();
						rowProperties.add(OProperties.decimal("Id", tagGroup.getId()));
						rowProperties.add(OProperties.string("Name", tagGroup.getName()));
						rowProperties.add(OProperties.string("Namespace", tagGroup.getNamespace()));
						rowProperties.add(OProperties.string("ObjectType", "TagGroup"));
						rowProperties.add(OProperties.string("Description", tagGroup.getDescription()));
						rowProperties.add(OProperties.string("Category", tagGroup.getTagGroupTypeName()));

			

						// The object's own Node Icon Path wins; when it is null or empty and the
						// category icon is set, the category icon is used instead.
						if (StringUtil.isNullOrEmpty(iconPath) && !StringUtil.isNullOrEmpty(tagGroup.getCategoryIcon())) {

							iconPath = tagGroup.getCategoryIcon();
						}

						// An empty icon path is written as a typed null rather than an empty
						// string.
						if (StringUtil.isNullOrEmpty(iconPath)) {
							rowProperties.add(OProperties.null_("IconPath", EdmSimpleType.STRING));
						} else {
							rowProperties.add(OProperties.string("IconPath", iconPath));
						}
	
						// For longitude 8.65 and latitude 49.29 this yields "8.65;49.29;0"; the
						// trailing 0 is a fixed third field.
						rowProperties.add(OProperties.string("GPS", longitude + ";" + latitude +";0"));
			
					rowEntities.add(OEntities.create(getRowEntityTypeSet().build(), OEntityKey.create("Namespace"),
							rowProperties, links));
				}
			}

			// Tags follow the same steps as groups, but they are labelled Tag and take their
			// category from getCategoryName.
			for (Tag tag : tags) {

				String iconPath = null;
				Double longitude =null;
				Double latitude = null;

				List<CatalogObjectPropertySet> propertySets = tag.getStandardPropSetList();

				for (CatalogObjectPropertySet propertySet : propertySets)
				{

					if (propertySet.getName().equalsIgnoreCase("SAP_GeoLocation")) {

						for(Property property : propertySet.getPropertiesList()) {

							if(property.getName().equalsIgnoreCase("Longitude (WGS84)")) {

								   if(property.getValue() != null) {

									   try{
										   // As for groups, a value that is not a Double makes the
										   // cast throw and is treated as missing.
										   longitude = (Double) property.getValue();
									   }

									   catch(Exception e){

										   longitude = null;
									   }
								   }

							}

							if(property.getName().equalsIgnoreCase("Latitude (WGS84)")) {

								if(property.getValue() != null) {

									   try{
										   latitude = (Double) property.getValue();
									   }

									   catch(Exception e){

										   latitude = null;
									   }
								   }
							}

						}
					}

					if(propertySet.getName().equalsIgnoreCase("SAP_Commons")){

						for(Property property : propertySet.getPropertiesList()) {

							   if (property.getName().equalsIgnoreCase("Node Icon Path")){

								   // As with groups, a null icon path value leaves the icon path unset.
								   iconPath = property.getValue() == null ? null : property.getValue().toString();
								   break;
							   }
						}
					}
				}
				// As for groups, a row is added only when both coordinates were found.
				if (longitude != null && latitude != null){
					List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();
						rowProperties.add(OProperties.decimal("Id", tag.getId()));
						rowProperties.add(OProperties.string("Name", tag.getName()));
						rowProperties.add(OProperties.string("Namespace", tag.getNamespace()));
						rowProperties.add(OProperties.string("ObjectType", "Tag"));
						rowProperties.add(OProperties.string("Description", tag.getDescription()));
						rowProperties.add(OProperties.string("Category", tag.getCategoryName()));

		

						if (StringUtil.isNullOrEmpty(iconPath) && !StringUtil.isNullOrEmpty(tag.getCategoryIcon())) {

							iconPath = tag.getCategoryIcon();
						}

						if (StringUtil.isNullOrEmpty(iconPath)) {
							rowProperties.add(OProperties.null_("IconPath", EdmSimpleType.STRING));
						} else {
							rowProperties.add(OProperties.string("IconPath", iconPath));
						}
	
						// Same "longitude;latitude;0" format as the group rows, so clients can
						// parse both kinds alike.
						rowProperties.add(OProperties.string("GPS", longitude + ";" + latitude +";0"));
					rowEntities.add(OEntities.create(getRowEntityTypeSet().build(),
							OEntityKey.create("Namespace"), rowProperties, links));
				}
				
			}

		// The list is empty when no group or tag had both coordinates.
		return rowEntities;
	}
}
