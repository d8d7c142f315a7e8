/*
 * Answers a catalog browse request with tag groups and tags, shaped as one nested rowset.
 * processRequest passes the URL's custom options to handleTagBrowseQuery. That method picks groups
 * and tags from the live catalog manager depending on whether a tag name, group or namespace was
 * given, and hands them to buildResponse. The result is one top-level Rowset entity, which inlines
 * a single rowset entity, which inlines a fixed list of column descriptors and one row per group
 * and per tag. Tag rows also draw data type, unit and icon path from their standard property sets,
 * and host, port and SSL settings from servers looked up by name and cached for one request.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.SQLDataTypes;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCConstants;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
 * Has no fields of its own, so every request builds a new entity tree from what the catalog
 * manager returns at that moment.
 */
public class ObjectListProcessor extends Processor {

	/**
	 * All six builders go straight to the superclass; the build methods below reach them only
	 * through the superclass getters, so the builders must be set before processRequest runs.
	 */
	public ObjectListProcessor(QueryInfo infoObject, EdmEntitySet.Builder entity, EdmEntitySet.Builder column,
			EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message) {
		super(infoObject, entity, column, row, rowset, message);

	}

	@Override
	public EntitiesResponse processRequest() throws ETCValidationException, SQLException, ServiceLocatorException {
		// The query options come from getUrlParameters rather than from a parameter, so this entry
		// point takes no arguments.
		return handleTagBrowseQuery(getUrlParameters());
	}

	/**
	 * Exceptions from the catalog manager are not caught here; only the server lookup in
	 * prepareRowEntitiesForCatalog catches its own SQLException.
	 */
	protected EntitiesResponse handleTagBrowseQuery(final QueryInfo info)
			throws ETCValidationException, SQLException, ServiceLocatorException {

		// Each option is read from the custom query options by exact key and is null when absent;
		// Group, Namespace and Tag together choose which of the branches below runs.
		String groupName = info.customOptions.get("Group");
		String namespace = info.customOptions.get("Namespace");
		String tagName = info.customOptions.get("Tag");
		String dataServer = info.customOptions.get("DataServer");
		String permission = info.customOptions.get("Permission");
		// A missing or empty Permission option becomes "read", so the manager calls below never
		// receive a null or empty permission.
		if (StringUtil.isNullOrEmpty(permission)) {
			permission = "read";
		}
		List<TagGroup> tagGroups = new ArrayList<>();
		List<Tag> tags = new ArrayList<>();
		// With no Tag option this is a browse: groups are always fetched, and tags only when Group
		// or Namespace is set. With both unset, for example at the catalog root, the response
		// holds group rows only.
		if (StringUtil.isNullOrEmpty(tagName)) {
			tagGroups = ETCLiveManager.fetchGroups(groupName, namespace);
			if ((!StringUtil.isNullOrEmpty(groupName)) || (!StringUtil.isNullOrEmpty(namespace))) {
				tags = ETCLiveManager.fetchTags(groupName, namespace, dataServer, permission);
			}
		} else {
			// A single-tag lookup leaves tagGroups empty, so the response has at most one row; a
			// null result (no such tag) gives a rowset with columns and no rows.
			Tag tagDetails = ETCLiveManager.getTagDetails(tagName, namespace, permission);
			if (tagDetails != null) {
				tags.add(tagDetails);
			}
		}
		// Both lists may be empty, and buildResponse still returns exactly one top-level entity.
		List<OEntity> objects = buildResponse(tagGroups, tags);
		// The inline count and skip token are passed as null, so the response carries neither.
		return Responses.entities(objects, getEntityTypeSet().build(), null, null);
	}

	/**
	 * Wraps the catalog rowset in the outer Rowsets level and returns a one-element list.
	 */
	protected List<OEntity> buildResponse(List<TagGroup> tagGroups, List<Tag> tags) {

		// The outer entity's own properties come from the superclass helper; only the inline link
		// below is specific to the catalog.
		List<OProperty<?>> rowsetsProperties = buildSimpleRowsetsProperties();
		List<OEntity> rowsetEntities = buildRowsetEntitiesForCatalog(tagGroups, tags);

		List<OLink> rowsetsLinks = new ArrayList<OLink>();
		// The link's title "Rowset" and href "Rowsets/Rowset" name the nested level that clients
		// follow to reach the rowset entity built above.
		rowsetsLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Rowset", "Rowset", "Rowsets/Rowset",
				rowsetEntities));
		List<OEntity> rowsets = new ArrayList<OEntity>();

		// The outer entity is built from the same entity set passed to Responses.entities in
		// handleTagBrowseQuery, so the response's set and its single entity agree.
		rowsets.add(OEntities.create(this.getEntityTypeSet().build(), OEntityKey.create("Rowset"), rowsetsProperties,
				rowsetsLinks));
		return rowsets;
	}

	/**
	 * Builds the single rowset entity: column descriptors and rows are built first, then attached
	 * as two inline links under one entity.
	 */
	protected List<OEntity> buildRowsetEntitiesForCatalog(List<TagGroup> tagGroups, List<Tag> tags) {
		List<OEntity> rowsetEntities = new ArrayList<OEntity>();
		// Columns are a fixed list that does not depend on the input, while rows are built from
		// the groups and tags passed in.
		List<OEntity> columnEntities = prepareColumnEntitiesForCatalog();
		List<OEntity> rowEntities = prepareRowEntitiesForCatalog(tagGroups, tags);

		List<OLink> rowsetLinks = new ArrayList<OLink>();

		// The Column link is added before the Row link, so clients that read links in order see
		// the column metadata before the data rows.
		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Column", "Column", "Rowset()/Column",
				columnEntities));

		rowsetLinks.add(OLinks.relatedEntitiesInline(
				"http://schemas.microsoft.com/ado/2007/08/dataservices/related/Row", "Row", "Rowset()/Row",
				rowEntities));
		List<OProperty<?>> rowsetProperties = new ArrayList<OProperty<?>>();
		// There is only one rowset, so its id is always 0.
		rowsetProperties.add(OProperties.int32("RowsetId", 0));

		// Returns a one-element list because the Rowset link in buildResponse takes a list of
		// entities.
		rowsetEntities.add(OEntities.create(this.getRowsetEntityTypeSet().build(), OEntityKey.create("Rowset"),
				rowsetProperties, rowsetLinks));

		return rowsetEntities;
	}

	/**
	 * Builds sixteen column descriptors in a fixed order. Each one has the same name for Name,
	 * Description and SourceColumn, zero MaxRange and MinRange, and VARCHAR as its SQL type,
	 * including ports, flags and paths. The order of the list is the column order of the rowset.
	 */
	protected List<OEntity> prepareColumnEntitiesForCatalog() {
		List<OEntity> columnEntities = new ArrayList<OEntity>();

		// This one empty link list is shared by every column entity and nothing is ever added to
		// it.
		List<OLink> links = new ArrayList<OLink>();
		List<OProperty<?>> columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "Name"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "Name"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "Name"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		// A new property list starts for every column; if the old one were appended to, each
		// column would also carry every property of the columns before it.
		columnPropertiesList = new ArrayList<OProperty<?>>();
		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "TagAlias"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "TagAlias"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "TagAlias"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = new ArrayList<OProperty<?>>();
		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "Namespace"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "Namespace"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "Namespace"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "ObjectType"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "ObjectType"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "ObjectType"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "Description"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "Description"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "Description"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "DataType"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "DataType"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "DataType"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));
		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "UnitOfMeasure"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "UnitOfMeasure"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "UnitOfMeasure"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "ServerHost"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "ServerHost"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "ServerHost"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "WebSocketPort"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "WebSocketPort"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "WebSocketPort"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "ServerNamespace"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "ServerNamespace"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "ServerNamespace"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "UseSSL"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "UseSSL"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "UseSSL"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "Category"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "Category"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "Category"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "IconPath"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "IconPath"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "IconPath"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "KpiPath"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "KpiPath"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "KpiPath"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "TransactionPath"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "TransactionPath"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "TransactionPath"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		columnPropertiesList = new ArrayList<OProperty<?>>();

		// Column Name
		columnPropertiesList.add(OProperties.string("Name", "VirtualExpression"));

		// Column Description
		columnPropertiesList.add(OProperties.string("Description", "VirtualExpression"));

		// Column MaxRange
		columnPropertiesList.add(OProperties.int32("MaxRange", 0));

		// Column MinRange
		columnPropertiesList.add(OProperties.int32("MinRange", 0));

		// Column SQLDataType
		columnPropertiesList.add(OProperties.int32("SQLDataType", Types.VARCHAR));

		// Source Column
		columnPropertiesList.add(OProperties.string("SourceColumn", "VirtualExpression"));

		columnEntities.add(OEntities.create(getColumnEntityTypeSet().build(), OEntityKey.create("Name"),
				columnPropertiesList, links));

		return columnEntities;
	}

	/**
	 * Builds one row per group, then one row per tag, keeping the order of each input list. Group
	 * rows set the tag-only fields to typed nulls. Tag rows set fields such as IsInactive,
	 * DataServer and IsVirtualMeter that group rows leave out.
	 */
	protected List<OEntity> prepareRowEntitiesForCatalog(List<TagGroup> tagGroups, List<Tag> tags) {
		List<OEntity> rowEntities = new ArrayList<OEntity>();
		// Maps each server name to the Server found for it during this call, so tags on the same
		// server trigger only one ServerManager lookup; the map is discarded when the method
		// returns.
		Map<String, Server> cachedServerMap = new HashMap<>();

		// Like the column links, this empty list is shared by every row entity.
		List<OLink> links = new ArrayList<OLink>();
		for (TagGroup tagGroup : tagGroups) {
			List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();

			// Group Id
			rowProperties.add(OProperties.decimal("Id", tagGroup.getId()));

			// Group Name
			rowProperties.add(OProperties.string("Name", tagGroup.getName()));

			// Group namespace
			rowProperties.add(OProperties.string("Namespace", tagGroup.getNamespace()));

			// ObjectType
			rowProperties.add(OProperties.string("ObjectType", "TagGroup"));

			// Description
			rowProperties.add(OProperties.string("Description", tagGroup.getDescription()));

			// DataType
			rowProperties.add(OProperties.null_("DataType", EdmSimpleType.STRING));

			// Server Host
			rowProperties.add(OProperties.null_("ServerHost", EdmSimpleType.STRING));

			// WebSocket Port
			rowProperties.add(OProperties.null_("WebSocketPort", EdmSimpleType.STRING));

			// Tag Alias
			rowProperties.add(OProperties.null_("TagAlias", EdmSimpleType.STRING));

			// Category
			rowProperties.add(OProperties.string("Category", tagGroup.getTagGroupTypeName()));

			// Icon path resolution for groups: the first "Node Icon Path" property in the first
			// matching commons property set wins. If it is absent or empty, the group's category
			// icon is used; if that is empty too, IconPath is null.
			String iconPath = null;
			boolean returnOut = false;
			for (CatalogObjectPropertySet propertySet : tagGroup.getStandardPropSetList()) {
				// Group property set names and property names are both matched without regard to
				// case; the tag loop below matches set names with exact case.
				if (propertySet.getName().equalsIgnoreCase("SAP_Commons")) {
					for (Object obj : propertySet.getPropertiesList()) {
						Property property = (Property) obj;
						if (property.getName().equalsIgnoreCase("Node Icon Path")) {
							iconPath = property.getValue() == null ? null : property.getValue().toString();
							// The flag lets the outer loop stop too, so a later matching set
							// cannot override the first icon found.
							returnOut = true;
							break;
						}
					}
				}
				if (returnOut) {
					break;
				}
			}
			// An empty string from the property counts as missing, so the category icon also
			// replaces "".
			if (StringUtil.isNullOrEmpty(iconPath) && !StringUtil.isNullOrEmpty(tagGroup.getCategoryIcon()))
				iconPath = tagGroup.getCategoryIcon();
			// An empty result is written as a typed null rather than "", so clients see the same
			// null as for the other group-only fields.
			if (StringUtil.isNullOrEmpty(iconPath)) {
				rowProperties.add(OProperties.null_("IconPath", EdmSimpleType.STRING));
			} else {
				rowProperties.add(OProperties.string("IconPath", iconPath));
			}

			rowEntities.add(OEntities.create(getRowEntityTypeSet().build(),
					OEntityKey.create("Namespace"), rowProperties, links));
		}

		// Tag rows are appended after all group rows, so a mixed browse lists groups first.
		for (Tag tag : tags) {
			List<OProperty<?>> rowProperties = new ArrayList<OProperty<?>>();

			// Tag ID

			rowProperties.add(OProperties.decimal("Id", tag.getId()));

			// Tag Name
			rowProperties.add(OProperties.string("Name", tag.getName()));

			// Tag namespace
			rowProperties.add(OProperties.string("Namespace", tag.getNamespace()));

			// ObjectType
			rowProperties.add(OProperties.string("ObjectType", "Tag"));

			// Description
			rowProperties.add(OProperties.string("Description", tag.getDescription()));

			// IsInactive
			rowProperties.add(OProperties.string("IsInactive", String.valueOf(tag.isInactive())));

			// DataServer
			rowProperties.add(OProperties.string("DataServer", tag.getServername()));

			// IsVirtualMeter
			if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED) {
				// Only the mapping type equal to the virtual-meter constant gives "true"; every
				// other mapping type gives "false".
				rowProperties.add(OProperties.string("IsVirtualMeter", String.valueOf(true)));
			} else {
				rowProperties.add(OProperties.string("IsVirtualMeter", String.valueOf(false)));
			}
			// DataType
			String dataType = null;
			// UOM
			String unitOfMeasure = null;
			// Unlike the group loop, this loop never breaks: if a tag has several matching sets or
			// properties, the last value read wins for data type, unit and icon path.
			String iconPath = null;
			List<CatalogObjectPropertySet> propertySets = tag.getStandardPropSetList();
			for (CatalogObjectPropertySet propertySet : propertySets) {
				// The metadata set is matched with exact case, while the property names inside it
				// are matched without regard to case.
				if (propertySet.getName().equals("SAP_PCo Metadata")) {
					for (Object obj : propertySet.getPropertiesList()) {
						CatalogObjectProperty property = (CatalogObjectProperty) obj;
						if (property.getName().equalsIgnoreCase("Data Type")) {
							// The raw value is a numeric SQL type code or text;
							// findingExactDataType turns it into the name written to the row.
							dataType = property.getValue().toString();
						}

						if (property.getName().equalsIgnoreCase("Unit of Measure")) {
							unitOfMeasure = property.getValue().toString();
						}
					}
				}

				else if (propertySet.getName().equals("SAP_Commons")) {
					for (Object obj : propertySet.getPropertiesList()) {
						CatalogObjectProperty property = (CatalogObjectProperty) obj;
						if (property.getName().equalsIgnoreCase("Node Icon Path")) {
							iconPath = property.getValue() == null ? null : property.getValue().toString();

						}
					}
				}
			}
			// The fallback works as for groups: an empty or missing icon path is replaced by the
			// tag's category icon when that is non-empty.
			if (StringUtil.isNullOrEmpty(iconPath) && !StringUtil.isNullOrEmpty(tag.getCategoryIcon()))
				iconPath = tag.getCategoryIcon();
			// dataType property of odata resource
			dataType = findingExactDataType(dataType);
			// A missing data type stays null and is written as a null string property; any other
			// value is turned into a name by findingExactDataType.
			rowProperties.add(OProperties.string("DataType", dataType));

			// UnitOfMeasure Property
			rowProperties.add(OProperties.string("UnitOfMeasure", unitOfMeasure));

			// ServerNameSpace
			rowProperties.add(OProperties.string("ServerNamespace", tag.getServerNameSpace()));

			// Tag Alias
			rowProperties.add(OProperties.string("TagAlias", tag.getTagAlias()));

			// Category
			rowProperties.add(OProperties.string("Category", tag.getCategoryName()));

			// KPI path, and the transaction path only when there is no KPI path
			rowProperties.add(OProperties.string("KpiPath", tag.getKpiPath()));
			if (StringUtil.isNullOrEmpty(tag.getKpiPath()))
				rowProperties.add(OProperties.string("TransactionPath", tag.getTransactionPath()));

			// Virtual Expression
			rowProperties.add(OProperties.string("VirtualExpression", tag.getVirtualExpression()));

			// server host
			// port
			// SSL

			Server pCoServer = null;
			// Host, port and SSL come from the tag's server record; a tag with no server name gets
			// only a null ServerHost and no WebSocketPort or UseSSL.
			try {

				if (!StringUtil.isNullOrEmpty(tag.getServername())) {
					// containsKey is checked rather than a null result from get, so a name the
					// manager did not resolve is cached as null and not looked up again for later
					// tags on the same server.
					if (cachedServerMap.containsKey(tag.getServername())) {
						pCoServer = cachedServerMap.get(tag.getServername());
					} else {
						// When the lookup returns null, the row gets no ServerHost, WebSocketPort
						// or UseSSL properties at all.
						pCoServer = ServerManager.get(tag.getServername());
						cachedServerMap.put(tag.getServername(), pCoServer);
					}
					if (pCoServer != null) {
						// The agent address becomes the host when it is non-empty.
						String agentIP = pCoServer.getProperty("AgentIP");
						if (!(StringUtil.isNullOrEmpty(agentIP))) {
							rowProperties.add(
									OProperties.string("ServerHost", pCoServer.getProperty("AgentIP")));

						} else {
							// With an empty agent address, the simulator server name, matched
							// without regard to case, is written as its own host; any other server
							// gets the agent value as read.
							if (tag.getServername().equalsIgnoreCase("PCoSimulator")) {
								rowProperties.add(OProperties.string("ServerHost", "PCoSimulator"));
							} else {
								rowProperties.add(
										OProperties.string("ServerHost", pCoServer.getProperty("AgentIP")));
							}
						}

						// Port and SSL are copied as plain strings from the server record; no
						// number or boolean check is made.
						rowProperties.add(
								OProperties.string("WebSocketPort", pCoServer.getProperty("WebSocketPort")));
						rowProperties.add(OProperties.string("UseSSL", pCoServer.getProperty("UseSSL")));
					}
				} else {
					rowProperties.add(OProperties.null_("ServerHost", EdmSimpleType.STRING));
				}
			} catch (SQLException e) {
				// A SQLException from the server lookup does not fail the request; the tag is
				// still listed with a null ServerHost.
				rowProperties.add(OProperties.null_("ServerHost", EdmSimpleType.STRING));
			}
			// The icon path is added last, after the server fields, and an empty value is written
			// as a typed null.
			if (StringUtil.isNullOrEmpty(iconPath)) {
				rowProperties.add(OProperties.null_("IconPath", EdmSimpleType.STRING));
			} else {
				rowProperties.add(OProperties.string("IconPath", iconPath));
			}

			rowEntities.add(OEntities.create(getRowEntityTypeSet().build(),
					OEntityKey.create("Namespace"), rowProperties, links));
		}
		// Rows are not sorted or deduplicated, so a tag returned twice by the manager appears
		// twice.
		return rowEntities;
	}

	/**
	 * Turns a data type value into a name. Text that is not an integer, such as "Double", is
	 * returned unchanged. Types.BOOLEAN (16) becomes "boolean". The ten numeric JDBC codes become
	 * the lower-cased name of the SQLDataTypes constant for that code. Any other integer, such as
	 * Types.VARCHAR (12), becomes "string".
	 */
	private String findingExactDataType(String dataType) {
		// Null and "" are returned as given, so the caller writes them unchanged.
		if (StringUtil.isNullOrEmpty(dataType)) {
			return dataType;
		}
		try {
			// A NumberFormatException here is caught below, which is how non-numeric values pass
			// through unchanged.
			int numberDataType = Integer.parseInt(dataType);
			if (numberDataType == Types.BOOLEAN) {
				return "boolean";
			}

			else if (numberDataType == Types.BIT || numberDataType == Types.TINYINT
					|| numberDataType == Types.SMALLINT || numberDataType == Types.INTEGER
					|| numberDataType == Types.BIGINT || numberDataType == Types.FLOAT
					|| numberDataType == Types.REAL || numberDataType == Types.DOUBLE
					|| numberDataType == Types.NUMERIC || numberDataType == Types.DECIMAL) {
				// Locale.ENGLISH keeps the lower-casing independent of the server's default
				// locale, where some letters would otherwise lower-case differently.
				SQLDataTypes thisDataType = SQLDataTypes.getEnumType(numberDataType);
				return thisDataType.toString().toLowerCase(Locale.ENGLISH);
			} else {
				return "string";
			}
		} catch (Exception e) {
			// Any exception, not only a failed parse, leads here; for example a numeric code with
			// no SQLDataTypes constant makes toString throw, and the original string is returned.
			return dataType;
		}

	}

}
