/*
 * Builds an OData V2 entity data model in the MIIODataV2 namespace from the entity details
 * returned by OdataModellerManager, and serves it to Olingo. The constructor loads those details
 * once. It turns each entity into an entity type, an entity set, and that entity's associations
 * and association sets, all held in one schema with a single default container. The lookup
 * overrides then search that stored schema by name, so they can only return what was built at
 * construction. Association roles are named FROM_ROLE_ or TO_ROLE_ plus the association name, and
 * navigation properties reuse the same names to point at their association.
 */
package com.sap.xmii.odatamodeller.processor.impl;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.OdataModellerManager;
import com.sap.xmii.odatamodeller.util.OdataModellerUtils;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmMultiplicity;
import org.apache.olingo.odata2.api.edm.FullQualifiedName;
import org.apache.olingo.odata2.api.edm.provider.Association;
import org.apache.olingo.odata2.api.edm.provider.AssociationEnd;
import org.apache.olingo.odata2.api.edm.provider.AssociationSet;
import org.apache.olingo.odata2.api.edm.provider.AssociationSetEnd;
import org.apache.olingo.odata2.api.edm.provider.EdmProvider;
import org.apache.olingo.odata2.api.edm.provider.EntityContainer;
import org.apache.olingo.odata2.api.edm.provider.EntityContainerInfo;
import org.apache.olingo.odata2.api.edm.provider.EntitySet;
import org.apache.olingo.odata2.api.edm.provider.EntityType;
import org.apache.olingo.odata2.api.edm.provider.Facets;
import org.apache.olingo.odata2.api.edm.provider.Key;
import org.apache.olingo.odata2.api.edm.provider.NavigationProperty;
import org.apache.olingo.odata2.api.edm.provider.Property;
import org.apache.olingo.odata2.api.edm.provider.PropertyRef;
import org.apache.olingo.odata2.api.edm.provider.Schema;
import org.apache.olingo.odata2.api.edm.provider.SimpleProperty;
import org.apache.olingo.odata2.api.exception.ODataException;

public class OdataV2EdmProvider extends EdmProvider {
	private static Logger LOGGER = new Logger(OdataV2EdmProvider.class,
			LogCategory.OLINGOODATA);
	private static final String NAMESPACE = "MIIODataV2";
	private static final String ENTITY_CONTAINER = "MIIODataV2Container";
	/**
	 * Entity descriptions loaded by buildSchemaData; each one becomes an entity type, an entity
	 * set and its associations.
	 */
	private List<EntityDetail> entityDetailInfo;

	/**
	 * Role name prefixes shared by association ends, association set ends and navigation
	 * properties, which all build a role as prefix plus association name, so these three must stay
	 * in step.
	 */
	private static final String TO_ROLE = "TO_ROLE_";
	private static final String FROM_ROLE = "FROM_ROLE_";
	/**
	 * Multiplicity names compared by getMultiplicity; any other text maps to zero-to-one.
	 */
	private static final String MANY = "Many";
	private static final String ONE = "One";

	/**
	 * Built in the constructor and read by every lookup method.
	 */
	private Schema schema;

	public OdataV2EdmProvider() throws ODataException {
		// Any failure while building is logged and not rethrown, so the provider is still created
		// and the schema keeps only what was set before the failure.
		try {
			getSchemaDetails();
		} catch (Exception ex) {
			LOGGER.error("Error while retrieveing schema details", ex);
		}
	}

	private void getSchemaDetails() throws Exception {
		schema = new Schema();
		schema.setNamespace(NAMESPACE);
		buildSchemaData();
		// With no entities the schema keeps only its namespace, with no types and no container.
		if (entityDetailInfo.size() > 0) {
			// Defining Entity types.
			List<EntityType> entityTypes = new ArrayList<EntityType>();

			List<EntitySet> entitySets = new ArrayList<EntitySet>();

			List<Association> associations = new ArrayList<Association>();
			List<AssociationSet> associationSets = new ArrayList<AssociationSet>();
			// Fills all four lists in one pass over the entities.
			getEntityData(entityTypes, entitySets, associations, associationSets);
			schema.setEntityTypes(entityTypes);

			// Associations and association sets are set only when present, so a model without
			// relationships leaves them unset.
			if (associations.size() > 0) {
				schema.setAssociations(associations);
			}
			// Defining Entity Container details for schema.
			List<EntityContainer> entityContainers = new ArrayList<EntityContainer>();
			EntityContainer entityContainer = new EntityContainer();
			entityContainer.setName(ENTITY_CONTAINER).setDefaultEntityContainer(
					true);
			entityContainer.setEntitySets(entitySets);
			if (associationSets.size() > 0) {
				entityContainer.setAssociationSets(associationSets);
			}
			entityContainers.add(entityContainer);
			schema.setEntityContainers(entityContainers);
		}
	}

	@Override
	public List<Schema> getSchemas() throws ODataException {
		List<Schema> schemas = new ArrayList<Schema>();
		schemas.add(schema);
		return schemas;
	}

	/**
	 * Matches by simple name only; the namespace of the requested name is not compared. Returns
	 * null when no type matches or the schema has no types.
	 */
	@Override
	public EntityType getEntityType(FullQualifiedName entityName)
			throws ODataException {
		List<EntityType> entityTypes = schema.getEntityTypes();
		if (entityTypes != null) {
			for (EntityType entityType : entityTypes) {
				if (StringUtil.equals(entityName.getName(),
						entityType.getName())) {
					return entityType;
				}
			}
		}
		return null;
	}

	@Override
	public EntitySet getEntitySet(String entityContainer, String name)
			throws ODataException {

		// Only the first container is searched, whatever container name is passed in.
		List<EntityContainer> containers = schema.getEntityContainers();

		if (containers != null && !containers.isEmpty()) {

			EntityContainer container = containers.get(0);

			List<EntitySet> entitySets = container.getEntitySets();

			if (entitySets != null) {
				for (EntitySet entitySet : entitySets) {

					if (StringUtil.equals(name, entitySet.getName())) {
						return entitySet;

					}
				}
			}

		}

		return null;
	}

	@Override
	public EntityContainerInfo getEntityContainerInfo(String name)
			throws ODataException {
		// A null name asks for the default container, so null and the fixed container name give
		// the same info; any other name gives null.
		if (name == null
				|| StringUtil.equals(ENTITY_CONTAINER,
						name)) {
			return new EntityContainerInfo().setName(ENTITY_CONTAINER)
					.setDefaultEntityContainer(true);
		}
		return null;
	}

	@Override
	public Association getAssociation(FullQualifiedName associationName)
			throws ODataException {
		// Only names in this provider's namespace are searched; others give null.
		if (NAMESPACE.equals(associationName.getNamespace())) {
			List<Association> associations = schema.getAssociations();
			for (Association association : associations) {
				if (StringUtil.equals(association.getName(),
						associationName.getName())) {
					return association;
				}
			}
		}
		return null;
	}

	@Override
	public AssociationSet getAssociationSet(String entityContainer,
			FullQualifiedName association, String sourceEntitySetName,
			String sourceEntitySetRole) throws ODataException {
		// Matches on the association name alone, because each association set carries its
		// association's name; the source set name and role are not used.
		if (ENTITY_CONTAINER.equals(entityContainer)) {
			EntityContainer container = schema.getEntityContainers().get(0);
			List<AssociationSet> associationSets = container
					.getAssociationSets();
			for (AssociationSet associationSet : associationSets) {
				if (StringUtil.equals(association.getName(),
						associationSet.getName())) {
					return associationSet;
				}
			}

		}
		return null;
	}

	private void getEntityData(List<EntityType> entityTypes,
			List<EntitySet> entitySets, List<Association> associations,
			List<AssociationSet> associationSets) throws ODataException {
		// The order of the entities fixes the order of types and sets in the schema.
		for (EntityDetail entityDetail : entityDetailInfo) {
			entityTypes.add(getEntityType(entityDetail));
			entitySets.add(getEntitySet(entityDetail));
			getAssociation(entityDetail, associations);
			getAssociationSet(entityDetail, associationSets);
		}
	}

	/**
	 * Adds one set per distinct association name of this entity, running from this entity's set to
	 * the target set. The map holds only names seen within this entity, so a name that also
	 * appears in another entity's list is added again there.
	 */
	private void getAssociationSet(EntityDetail entityDetail,
			List<AssociationSet> associationSets) {
		List<EntityAssociation> associationInfo = entityDetail
				.getAssociations();
		if (associationInfo != null) {
			Map<String, EntityAssociation> assoctnMap = new HashMap<>();
			String associationName = "";
			for (EntityAssociation assoInfo : associationInfo) {
				associationName = assoInfo.getAssociationName();
				// The first entry wins for a repeated name: two entries named A give one set,
				// built from the first.
				if (!assoctnMap.containsKey(associationName)) {
					FullQualifiedName associationQualifiedName = new FullQualifiedName(
							NAMESPACE, associationName);
					associationSets
							.add(new AssociationSet()
									.setName(associationName)
									.setAssociation(associationQualifiedName)
									.setEnd1(
											new AssociationSetEnd()
													.setRole(
															FROM_ROLE
																	+ associationName)
													.setEntitySet(
															entityDetail
																	.getEntityName()))
									.setEnd2(
											new AssociationSetEnd()
													.setRole(
															TO_ROLE
																	+ associationName)
													.setEntitySet(
															assoInfo.getToEntityName())));
					assoctnMap.put(associationName, assoInfo);
				}
			}
		}

	}

	/**
	 * Builds one association per distinct name in this entity's list, running from this entity's
	 * type to the target type, with the same first-entry-wins rule as the set builder.
	 */
	private void getAssociation(EntityDetail entityDetail,
			List<Association> associations) {
		List<EntityAssociation> associationInfo = entityDetail
				.getAssociations();
		if (associationInfo != null) {
			FullQualifiedName fromEntityType = new FullQualifiedName(
					NAMESPACE, entityDetail.getEntityName());
			Map<String, EntityAssociation> assoctnMap = new HashMap<>();
			String associationName = "";
			for (EntityAssociation assoInfo : associationInfo) {
				associationName = assoInfo.getAssociationName();
				if (!assoctnMap.containsKey(associationName)) {
					FullQualifiedName toEntityType = new FullQualifiedName(
							NAMESPACE, assoInfo.getToEntityName());
					// The source end takes the configured multiplicity, while the target end is
					// always many.
					associations
							.add(new Association()
									.setName(associationName)
									.setEnd1(
											new AssociationEnd()
													.setType(fromEntityType)
													.setRole(
															FROM_ROLE
																	+ associationName)
													.setMultiplicity(
															getMultiplicity(assoInfo
																	.getMultiplicity()
																	.getName())))
									.setEnd2(
											new AssociationEnd()
													.setType(toEntityType)
													.setRole(
															TO_ROLE
																	+ associationName)
													.setMultiplicity(EdmMultiplicity.MANY)));
					assoctnMap.put(associationName, assoInfo);
				}
			}
		}
	}

	/**
	 * Maps the multiplicity name: "Many" gives MANY, "One" gives ONE, and anything else, e.g.
	 * "ZeroToOne", falls through to ZERO_TO_ONE.
	 */
	private EdmMultiplicity getMultiplicity(String multiplicity) {
		if (StringUtil.equals(MANY, multiplicity)) {
			return EdmMultiplicity.MANY;
		} else if (StringUtil.equals(ONE, multiplicity)) {
			return EdmMultiplicity.ONE;
		} else {
			return EdmMultiplicity.ZERO_TO_ONE;
		}
	}

	/**
	 * Names the set after the entity and types it with the entity type of the same name in this
	 * namespace, which is how sets and types are paired.
	 */
	public EntitySet getEntitySet(EntityDetail entityDetail)
			throws ODataException {
		FullQualifiedName entitySetName = new FullQualifiedName(NAMESPACE,
				entityDetail.getEntityName());
		return new EntitySet().setName(entityDetail.getEntityName())
				.setEntityType(entitySetName);
	}

	/**
	 * Adds one navigation property per association entry, named by its navigation name, whose
	 * relationship and roles point at the association built for the same association name.
	 */
	private void populateNavigationProperties(EntityDetail entityDetail,
			List<NavigationProperty> navigationProperties) {
		List<EntityAssociation> associations = entityDetail.getAssociations();
		if (associations != null) {
			for (EntityAssociation association : associations) {
				String associationName = association.getAssociationName();
				FullQualifiedName relationShipName = new FullQualifiedName(
						NAMESPACE, associationName);
				navigationProperties.add(new NavigationProperty()
						.setName(association.getNavigationName())
						.setRelationship(relationShipName)
						.setFromRole(FROM_ROLE + associationName)
						.setToRole(TO_ROLE + associationName));
			}

		}

	}

	/**
	 * Turns each column into a property whose EDM type is derived from the column's SQL type and
	 * whose nullability follows isNull. Key columns are also added as key references, so an entity
	 * with no key columns gets an empty key list. Property order follows the column map's
	 * iteration order.
	 */
	private void populatePropertiesAndKeys(EntityDetail entityDetail,
			List<Property> properties, List<PropertyRef> keyProperties) {
		Map<String, EntityColumnInfo> columnsInfo = entityDetail
				.getColumnsInfo();
		for (Map.Entry<String, EntityColumnInfo> info : columnsInfo.entrySet()) {
			EntityColumnInfo column = info.getValue();
			properties.add(new SimpleProperty().setName(column.getName())
					.setType(OdataModellerUtils.getEdmTypes(column.getSqlType()))
					.setFacets(
							new Facets().setNullable(Boolean.valueOf(column
									.isNull()))));
			if (column.isKey()) {
				keyProperties.add(new PropertyRef().setName(column.getName()));
			}
		}
	}

	public EntityType getEntityType(EntityDetail entityDetail)
			throws ODataException {
		// Defining the entity type with its properties, keys and navigation properties.
		List<Property> properties = new ArrayList<Property>();

		List<PropertyRef> keyProperties = new ArrayList<PropertyRef>();
		List<NavigationProperty> navigationProperties = new ArrayList<NavigationProperty>();
		Key key = new Key().setKeys(keyProperties);
		populatePropertiesAndKeys(entityDetail, properties, keyProperties);
		populateNavigationProperties(entityDetail, navigationProperties);
		EntityType type = new EntityType().setName(entityDetail.getEntityName())
				.setProperties(properties).setKey(key);
		// Navigation properties are set only when the entity has associations.
		if (navigationProperties.size() > 0) {
			type.setNavigationProperties(navigationProperties);
		}
		return type;
	}

	/**
	 * Loads the entity list that getSchemaDetails needs before it builds any list.
	 */
	private void buildSchemaData() throws Exception {
		    entityDetailInfo = OdataModellerManager.getSchemaDetails();
	}
}
