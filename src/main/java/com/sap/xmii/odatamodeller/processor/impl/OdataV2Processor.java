/*
 * Serves OData V2 requests over tabular data that the data provider describes as MDODetails. Reads
 * turn the URI's key predicates and navigation segments into a chain of MDODetails and attach
 * $orderby and $filter to the last one. They then fetch rows as property maps, convert Boolean
 * columns and serialize the result with Olingo's EntityProvider. Creates, updates and deletes
 * parse the request body or keys and hand column-mapped values to the data provider. Failures pass
 * through checkCustomException, which maps known exceptions to status codes, and a batch change
 * set runs inside one JTA transaction. The locale and message catalog are fixed when the instance
 * is constructed.
 */
package com.sap.xmii.odatamodeller.processor.impl;

import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityAssociationLinks;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.OdataModellerManager;
import com.sap.xmii.odatamodeller.processor.core.EntryData;
import com.sap.xmii.odatamodeller.processor.core.FeedData;
import com.sap.xmii.odatamodeller.processor.core.MDODetails;
import com.sap.xmii.odatamodeller.processor.core.MDOKeyData;
import com.sap.xmii.odatamodeller.processor.core.OdataExpression;
import com.sap.xmii.odatamodeller.processor.core.OdataProcessorException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.xacute.common.UserSecurityException;

import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.batch.BatchHandler;
import org.apache.olingo.odata2.api.batch.BatchRequestPart;
import org.apache.olingo.odata2.api.batch.BatchResponsePart;
import org.apache.olingo.odata2.api.commons.HttpStatusCodes;
import org.apache.olingo.odata2.api.commons.InlineCount;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.edm.EdmLiteralKind;
import org.apache.olingo.odata2.api.edm.EdmNavigationProperty;
import org.apache.olingo.odata2.api.edm.EdmProperty;
import org.apache.olingo.odata2.api.edm.EdmSimpleType;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeException;
import org.apache.olingo.odata2.api.edm.EdmType;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderBatchProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderException;
import org.apache.olingo.odata2.api.ep.EntityProviderReadProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder;
import org.apache.olingo.odata2.api.ep.entry.ODataEntry;
import org.apache.olingo.odata2.api.ep.feed.ODataFeed;
import org.apache.olingo.odata2.api.exception.ODataApplicationException;
import org.apache.olingo.odata2.api.exception.ODataBadRequestException;
import org.apache.olingo.odata2.api.exception.ODataException;
import org.apache.olingo.odata2.api.exception.ODataMessageException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;
import org.apache.olingo.odata2.api.processor.ODataRequest;
import org.apache.olingo.odata2.api.processor.ODataResponse;
import org.apache.olingo.odata2.api.processor.ODataSingleProcessor;
import org.apache.olingo.odata2.api.uri.ExpandSelectTreeNode;
import org.apache.olingo.odata2.api.uri.KeyPredicate;
import org.apache.olingo.odata2.api.uri.NavigationSegment;
import org.apache.olingo.odata2.api.uri.UriParser;
import org.apache.olingo.odata2.api.uri.expression.ExpressionParserException;
import org.apache.olingo.odata2.api.uri.expression.FilterExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderByExpression;
import org.apache.olingo.odata2.api.uri.expression.OrderExpression;
import org.apache.olingo.odata2.api.uri.expression.PropertyExpression;
import org.apache.olingo.odata2.api.uri.info.DeleteUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityLinkUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetCountUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetLinksUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntitySetUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetEntityUriInfo;
import org.apache.olingo.odata2.api.uri.info.GetSimplePropertyUriInfo;
import org.apache.olingo.odata2.api.uri.info.PostUriInfo;
import org.apache.olingo.odata2.api.uri.info.PutMergePatchUriInfo;

public class OdataV2Processor extends ODataSingleProcessor {

	/**
	 * Source of entity metadata, row data, callbacks and write operations; every read and write in
	 * this processor goes through it.
	 */
	private OdataV2DataProvider dataProvider;

	private static Logger LOG = new Logger(OdataV2Processor.class, LogCategory.OLINGOODATA);
	/**
	 * Message catalog used to build error texts; created in setUserLocale and rebuilt with the
	 * same locale each time checkCustomException runs.
	 */
	private MessageCatalog catalog;
	/**
	 * Locale of the logged-in user captured at construction, falling back to English when the user
	 * has none.
	 */
	private Locale locale;
	/**
	 * Row buffer that readEntitySet, readEntity, the simple-property readers, readEntityLinks and
	 * countEntitySet each replace with a fresh list before filling it.
	 */
	private List<Map<String, Object>> dataList;

	/**
	 * Resolves the locale and catalog at construction, so error messages for the life of this
	 * instance use the user who was logged in when it was created.
	 */
	public OdataV2Processor(OdataV2DataProvider dataProvider) {
		this.dataProvider = dataProvider;
		setUserLocale();
	}

	@Override
	public ODataResponse readEntitySet(GetEntitySetUriInfo uriInfo, String contentType) throws ODataException {

		// Stays 0 unless getEntityData returns, and is only sent to the client when the request
		// asks for $inlinecount=allpages.
		int dataCount = 0;
		dataList = new ArrayList<Map<String, Object>>();
		try {
			// Passes every query option ($orderby, $filter, $top, $skip, $inlinecount) and keeps
			// all properties, because a feed needs full entries.
			dataCount = getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(),
					uriInfo.getNavigationSegments(), uriInfo.getTargetEntitySet(), uriInfo.getOrderBy(),
					uriInfo.getFilter(), uriInfo.getTop(), uriInfo.getSkip(), uriInfo.getInlineCount(), dataList, false);
			URI serviceRoot = getContext().getPathInfo().getServiceRoot();
			// getInlineCount yields null unless ALLPAGES was requested, so the count is only
			// written in that case.
			ODataEntityProviderPropertiesBuilder entryProperties = EntityProviderWriteProperties
					.serviceRoot(getContext().getPathInfo().getServiceRoot()).includeSimplePropertyType(true)
					.inlineCountType(uriInfo.getInlineCount())
					.inlineCount(getInlineCount(uriInfo.getInlineCount(), dataCount));
			EdmEntitySet targetEntitySet = uriInfo.getTargetEntitySet();
			// Callbacks from the data provider let the writer produce expanded navigation content
			// for the target entity type.
			Map<String, ODataCallback> callBacks = dataProvider.createCallBacks(serviceRoot,
					targetEntitySet.getEntityType());
			// The select/expand tree limits which properties and inline entries the feed writer
			// emits.
			ExpandSelectTreeNode selectExpandTreeNode = UriParser.createExpandSelectTree(uriInfo.getSelect(),
					uriInfo.getExpand());
			entryProperties.expandSelectTree(selectExpandTreeNode).callbacks(callBacks);
			return EntityProvider.writeFeed(contentType, targetEntitySet, dataList, entryProperties.build());
		} catch (Exception e) {
			LOG.error("Error while retrieving MDO data", e);
			// Rethrows known exception types with their own status; anything else falls through to
			// the generic retrieval error below.
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("DATA_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Reads one entity by fetching all rows the keys and navigation resolve to, with no ordering,
	 * filter or paging, and writes only the first row. An empty result skips the try's return and
	 * reaches the BAD_REQUEST "no data" error after the catch.
	 */
	@Override
	public ODataResponse readEntity(GetEntityUriInfo uriInfo, String contentType) throws ODataException {
		EdmEntitySet targetEntity = uriInfo.getTargetEntitySet();
		dataList = new ArrayList<Map<String, Object>>();
		try {
			getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(),
					uriInfo.getTargetEntitySet(), null, null, Integer.MAX_VALUE, 0, null, dataList, false);
			URI serviceRoot = getContext().getPathInfo().getServiceRoot();
			ODataEntityProviderPropertiesBuilder propertiesBuilder = EntityProviderWriteProperties
					.serviceRoot(serviceRoot).includeSimplePropertyType(true);
			// Callbacks and the select/expand tree are only built when a row exists, since there
			// is otherwise nothing to write.
			if (!dataList.isEmpty()) {
				Map<String, ODataCallback> callBacks = dataProvider.createCallBacks(serviceRoot,
						targetEntity.getEntityType());
				ExpandSelectTreeNode selectExpandTreeNode = UriParser.createExpandSelectTree(uriInfo.getSelect(),
						uriInfo.getExpand());
				propertiesBuilder.expandSelectTree(selectExpandTreeNode).callbacks(callBacks);
				return EntityProvider.writeEntry(contentType, targetEntity, dataList.get(0), propertiesBuilder.build());
			}

		} catch (Exception e) {
			LOG.error("Error during read entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("DATA_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
		// Outside the try block, so this error is not wrapped by the generic catch above.
		throw new ODataApplicationException(catalog.format("NO_DATA_FOR_ENTITY"), locale, HttpStatusCodes.BAD_REQUEST);
	}

	/**
	 * Resolves the MDODetails chain, applies query options to its last element and has the data
	 * provider fill dataList, returning the provider's count. When onlyKeys is set, each row is
	 * reduced to the target type's key properties, which is what link writers and deletion lookups
	 * need.
	 */
	@SuppressWarnings({ "null" })
	private int getEntityData(List<KeyPredicate> keyPredicates, EdmEntitySet startEntitySet,
			List<NavigationSegment> navigationSegments, EdmEntitySet targetEntitySet,
			OrderByExpression orderByExpression, FilterExpression filterExpression, Integer top, Integer skip,
			InlineCount inlineCount, List<Map<String, Object>> dataList, boolean onlyKeys) throws Exception {

		// The list always holds one entry for the start entity set plus one per navigation
		// segment, so the last element is the entity set being read.
		List<MDODetails> mdoDetailList = getMDODetailList(keyPredicates, startEntitySet, navigationSegments);
		MDODetails targetMDODetails = mdoDetailList.get(mdoDetailList.size() - 1);
		// handleQueryOptions stores order and filter on the target details and returns top plus
		// skip; for example $top=10&$skip=5 gives 15.
		int rowCount = handleQueryOptions(targetEntitySet, orderByExpression, filterExpression, top, skip,
				targetMDODetails);
		boolean isInlineCount = inlineCount != null;
		// Absent $top means no limit and absent $skip means start at row 0.
		int topValue = top != null ? top : Integer.MAX_VALUE;
		int skipValue = skip == null ? 0 : skip;
		// The inline-count flag only records whether $inlinecount was present at all;
		// getInlineCount later decides whether the count is written.
		int count = dataProvider.getEntityData(mdoDetailList, rowCount, isInlineCount, topValue, skipValue, dataList);
		// Must run before the key filtering below and before serialization, because the Edm
		// Boolean type cannot take the stored integer values.
		binaryToBooleanConvertion(dataList, targetEntitySet);
		// retainAll against the key names removes every non-key property from each row in place.
		if (onlyKeys) {
			List<String> keys = targetEntitySet.getEntityType().getKeyPropertyNames();
			for (Map<String, Object> data : dataList) {
				data.keySet().retainAll(keys);
			}
		}

		return count;
	}

	/**
	 * Replaces integer values of Edm Boolean properties with Java booleans in every row: a value
	 * of 0 or below becomes false and a positive value becomes true, so 1 gives true and 0 gives
	 * false. Null values are left untouched.
	 */
	private void binaryToBooleanConvertion(List<Map<String, Object>> dataList, EdmEntitySet targetEntitySet)
			throws EdmException {
		EdmEntityType targetEntityType = targetEntitySet.getEntityType();
		for (String prop : targetEntityType.getPropertyNames()) {
			EdmType propertyType = targetEntityType.getProperty(prop).getType();
			if (propertyType.getName().equalsIgnoreCase("Boolean")) {
				for (Map<String, Object> record : dataList) {
					if (record.get(prop) != null) {
						// The cast assumes the provider returns Boolean columns as integers.
						int binaryValueOfBool = (int) record.get(prop);
						if (binaryValueOfBool <= 0) {
							record.put(prop, false);
						} else {
							record.put(prop, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Creates an entity, including inline child feeds (deep insert), by grouping the parsed
	 * entries per table and passing them to the data provider in a single insert call. The
	 * response echoes the request's own properties.
	 */
	@Override
	public ODataResponse createEntity(PostUriInfo uriInfo, InputStream content, String requestContentType,
			String contentType) throws ODataException {
		try {
			EdmEntitySet targetEntity = uriInfo.getTargetEntitySet();
			// Merge semantics are off because a create must carry the full entry.
			EntityProviderReadProperties properties = EntityProviderReadProperties.init().mergeSemantic(false).build();

			ODataEntry entry = EntityProvider.readEntry(requestContentType, targetEntity, content, properties);
			// Maps each table name to the FeedData holding every entry that must be inserted into
			// that table, both parent and inline children.
			Map<String, FeedData> TableNameEntryMap = new HashMap<String, FeedData>();
			// Null details make parseEntryData look up the write details for the target entity set
			// itself.
			parseEntryData(entry.getProperties(), targetEntity, TableNameEntryMap, null);
			// The response body is built from the parsed request properties, not from what the
			// insert stored.
			@SuppressWarnings("deprecation")
			ODataResponse odataResponse = EntityProvider.writeEntry(contentType, targetEntity, entry.getProperties(),
					EntityProviderWriteProperties.serviceRoot(getContext().getPathInfo().getServiceRoot()).build());
			// The map stays empty only when the request carried no properties, in which case
			// nothing is inserted and 200 is returned instead of 201.
			if (!TableNameEntryMap.isEmpty()) {
				dataProvider.insertEntityData(TableNameEntryMap);
				return ODataResponse.fromResponse(odataResponse).status(HttpStatusCodes.CREATED).build();
			} else {
				return ODataResponse.fromResponse(odataResponse).status(HttpStatusCodes.OK).build();
			}
		} catch (EntityProviderException e) {
			LOG.error("Error while creating MDO data", e);
			// Payload parse errors become 400 with the underlying cause's message when one exists.
			if (e.getCause() != null)
				throw new ODataApplicationException(e.getCause().getMessage(), getUserLocale(),
						HttpStatusCodes.BAD_REQUEST);
			else
				throw new ODataApplicationException(e.getLocalizedMessage(), getUserLocale(),
						HttpStatusCodes.BAD_REQUEST);
		} catch (Exception e) {
			LOG.error("Error while creating MDO data", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_CREATION_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Splits the batch body into parts, lets the Olingo handler process each one in order (change
	 * sets come back through executeChangeSet) and writes all part responses as one batch
	 * response.
	 */
	@Override
	public ODataResponse executeBatch(BatchHandler handler, String contentType, InputStream content)
			throws ODataException {
		List<BatchResponsePart> batchResponse = new ArrayList<BatchResponsePart>();
		EntityProviderBatchProperties batchProperties = EntityProviderBatchProperties.init()
				.pathInfo(getContext().getPathInfo()).build();
		List<BatchRequestPart> batchRequestParts = EntityProvider.parseBatchRequest(contentType, content,
				batchProperties);
		for (BatchRequestPart request : batchRequestParts) {
			batchResponse.add(handler.handleBatchPart(request));
		}
		return EntityProvider.writeBatchResponse(batchResponse);

	}

	/**
	 * Reads one entity like readEntity and returns a single property of the first row; the
	 * property is the last element of the property path, so a complex path ends at the simple
	 * property being read.
	 */
	@SuppressWarnings({ "null" })
	@Override
	public ODataResponse readEntitySimpleProperty(GetSimplePropertyUriInfo uriInfo, String contentType)
			throws ODataException {
		dataList = new ArrayList<Map<String, Object>>();
		try {

			getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(),
					uriInfo.getTargetEntitySet(), null, null, Integer.MAX_VALUE, 0, null, dataList, false);
			if (!dataList.isEmpty()) {
				Map<String, Object> entityData1 = dataList.get(0);
				// Values are looked up by property name, as the rows are keyed by Edm property
				// names.
				EdmProperty edmProperty = uriInfo.getPropertyPath().get(uriInfo.getPropertyPath().size() - 1);
				Object value = entityData1.get(edmProperty.getName());
				return EntityProvider.writeProperty(contentType, edmProperty, value);
			}
		} catch (Exception e) {
			LOG.error("Error during read entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_PROP_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
		// Reached only when no row matched, producing a 400 "no data" error.
		throw new ODataApplicationException(catalog.format("NO_DATA_FOR_ENTITY"), locale, HttpStatusCodes.BAD_REQUEST);
	}

	/**
	 * Writes links ($links) for the navigation target, using key-only rows; $filter, $top, $skip
	 * and $inlinecount are honoured but $orderby is not passed on.
	 */
	@Override
	public ODataResponse readEntityLinks(GetEntitySetLinksUriInfo uriInfo, String contentType) throws ODataException {
		dataList = new ArrayList<Map<String, Object>>();
		try {

			// The last argument true strips every row down to its key properties, which is all
			// writeLinks needs to build the URIs.
			int count = getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(),
					uriInfo.getNavigationSegments(), uriInfo.getTargetEntitySet(), null, uriInfo.getFilter(),
					uriInfo.getTop(), uriInfo.getSkip(), uriInfo.getInlineCount(), dataList, true);
			ODataEntityProviderPropertiesBuilder entryProperties = EntityProviderWriteProperties
					.serviceRoot(getContext().getPathInfo().getServiceRoot()).inlineCountType(uriInfo.getInlineCount())
					.inlineCount(getInlineCount(uriInfo.getInlineCount(), count));
			return EntityProvider.writeLinks(contentType, uriInfo.getTargetEntitySet(), dataList,
					entryProperties.build());

		} catch (Exception e) {
			LOG.error("Error during read entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_LINKS_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Writes a single link for a key-addressed navigation target, using key-only rows and only the
	 * first one.
	 */
	@Override
	public ODataResponse readEntityLink(GetEntityLinkUriInfo uriInfo, String contentType) throws ODataException {
		// Uses a local list rather than the shared dataList field.
		List<Map<String, Object>> linkList = new ArrayList<Map<String, Object>>();

		try {
			getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(),
					uriInfo.getTargetEntitySet(), null, null, Integer.MAX_VALUE, 0, null, linkList, true);
			ODataEntityProviderPropertiesBuilder entryProperties = EntityProviderWriteProperties
					.serviceRoot(getContext().getPathInfo().getServiceRoot());
			if (!linkList.isEmpty()) {
				return EntityProvider.writeLink(contentType, uriInfo.getTargetEntitySet(), linkList.get(0),
						entryProperties.build());
			}
		} catch (Exception e) {
			LOG.error("Error during read entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_LINK_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
		// When no row matched, the result is a 404 not-found error rather than the 400 the other
		// single-entity readers use.
		throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
	}

	/**
	 * Updates one simple property from a property-format body. A non-empty parsed map triggers a
	 * non-merge update and returns 204; an empty map returns 200 without touching data.
	 */
	@SuppressWarnings({ "null", "unused" })
	@Override
	public ODataResponse updateEntitySimpleProperty(PutMergePatchUriInfo uriInfo, InputStream content,
			String requestContentType, String contentType) throws ODataException {
		try {
			List<EdmProperty> propertyPath = uriInfo.getPropertyPath();
			EdmProperty property = propertyPath.get(propertyPath.size() - 1);
			EntityProviderReadProperties properties = EntityProviderReadProperties.init().mergeSemantic(false).build();
			EdmEntitySet targetEntitySet = uriInfo.getTargetEntitySet();
			// readProperty returns a map from property name to parsed value, which is the shape
			// updateMDOData expects.
			Map<String, Object> dataFromRequest = EntityProvider.readProperty(requestContentType, property, content,
					properties);
			if (!dataFromRequest.isEmpty()) {
				updateMDOData(targetEntitySet, uriInfo.getFilter(), uriInfo.getKeyPredicates(), dataFromRequest, false);
				return ODataResponse.newBuilder().status(HttpStatusCodes.NO_CONTENT).build();
			} else {
				return ODataResponse.newBuilder().status(HttpStatusCodes.OK).build();
			}
		} catch (EntityProviderException ep) {
			LOG.error("Error while updating MDO data", ep);
			// Body parse failures are reported as 400 with the BODY message key.
			throw new ODataBadRequestException(ODataBadRequestException.BODY, ep);
		} catch (Exception e) {
			LOG.error("Error while updating MDO data", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_PROP_UPDATION_ERROR"), Locale.ENGLISH);
		}

	}

	/**
	 * Updates one simple property from its raw $value body, wrapping the parsed value in a
	 * one-entry map keyed by the property name so it follows the same update path as a full
	 * entity.
	 */
	@Override
	public ODataResponse updateEntitySimplePropertyValue(PutMergePatchUriInfo uriInfo, InputStream content,
			String requestContentType, String contentType) throws ODataException {
		try {
			List<EdmProperty> propertyPath = uriInfo.getPropertyPath();
			EdmProperty property = propertyPath.get(propertyPath.size() - 1);
			EdmEntitySet targetEntitySet = uriInfo.getTargetEntitySet();
			// A null result is answered with 200 and no update is made.
			Object dataFromRequest = EntityProvider.readPropertyValue(property, content);
			if (dataFromRequest != null) {
				Map<String, Object> data = new HashMap<String, Object>(1);
				data.put(property.getName(), dataFromRequest);
				updateMDOData(targetEntitySet, uriInfo.getFilter(), uriInfo.getKeyPredicates(), data, false);
				return ODataResponse.newBuilder().status(HttpStatusCodes.NO_CONTENT).build();
			} else {
				return ODataResponse.newBuilder().status(HttpStatusCodes.OK).build();
			}
		} catch (EntityProviderException ep) {
			LOG.error("Error while updating MDO data", ep);
			throw new ODataBadRequestException(ODataBadRequestException.BODY, ep);
		} catch (Exception e) {
			LOG.error("Error while updating MDO data", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_PROP_VALUE_UPDATION_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Same lookup as readEntitySimpleProperty but writes the bare value ($value) instead of a
	 * property document.
	 */
	@SuppressWarnings({ "null" })
	@Override
	public ODataResponse readEntitySimplePropertyValue(GetSimplePropertyUriInfo uriInfo, String contentType)
			throws ODataException {
		dataList = new ArrayList<Map<String, Object>>();
		try {

			getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(),
					uriInfo.getTargetEntitySet(), null, null, Integer.MAX_VALUE, 0, null, dataList, false);
			if (!dataList.isEmpty()) {
				Map<String, Object> entityData1 = dataList.get(0);
				EdmProperty edmProperty = uriInfo.getPropertyPath().get(uriInfo.getPropertyPath().size() - 1);
				Object value = entityData1.get(edmProperty.getName());
				return EntityProvider.writePropertyValue(edmProperty, value);
			}
		} catch (Exception e) {
			LOG.error("Error during read entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_PROP_VALUE_RETRIVAL_ERROR"), Locale.ENGLISH);
		}
		throw new ODataApplicationException(catalog.format("NO_DATA_FOR_ENTITY"), locale, HttpStatusCodes.BAD_REQUEST);
	}

	/**
	 * Deletes an entity and returns 204. A direct key address uses the URI keys as they are; a
	 * navigation path is first resolved to the target's key values, and only the first matching
	 * row is used.
	 */
	@Override
	public ODataResponse deleteEntity(DeleteUriInfo uriInfo, String contentType) throws ODataException {
		try {
			EdmEntitySet startEntitySet = uriInfo.getStartEntitySet();
			List<KeyPredicate> keyPredicates = uriInfo.getKeyPredicates();
			Map<String, MDOKeyData> MDOdetailsList = new LinkedHashMap<String, MDOKeyData>();
			// Without navigation segments the start entity set is the target, so its key
			// predicates already identify the row.
			if (uriInfo.getNavigationSegments().isEmpty()) {
				handleDeletion(startEntitySet, keyPredicates, MDOdetailsList);
			} else {
				List<Map<String, Object>> targetKeys = new ArrayList<Map<String, Object>>();
				// Key-only rows are fetched because only the key values of the navigated target
				// are needed.
				getEntityData(keyPredicates, startEntitySet, uriInfo.getNavigationSegments(),
						uriInfo.getTargetEntitySet(), null, null, Integer.MAX_VALUE, 0, null, targetKeys, true);
				// Thrown as OdataProcessorException so that checkCustomException turns it into a
				// localized 400 rather than the generic deletion error.
				if (targetKeys.isEmpty()) {
					throw new OdataProcessorException("NO_DATA_FOR_ENTITY");
				}
				dataProvider.getAssociationTobeDeleted(uriInfo.getTargetEntitySet().getName(), targetKeys.get(0),
						MDOdetailsList);
			}
			return ODataResponse.newBuilder().status(HttpStatusCodes.NO_CONTENT).build();
		} catch (Exception e) {
			LOG.error("Error during delete entity", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_DELETION_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Converts the URI key literals to typed values and passes them, with the start entity set
	 * name, to the data provider's deletion lookup.
	 */
	private void handleDeletion(EdmEntitySet startEntitySet, List<KeyPredicate> keyPredicates,
			Map<String, MDOKeyData> MDOdetailsList) throws Exception {

		dataProvider.getAssociationTobeDeleted(startEntitySet.getName(), getKeyValueMapping(keyPredicates),
				MDOdetailsList);
	}

	/**
	 * Answers $count as plain text. All matching rows are fetched with the filter applied and no
	 * paging, and the number of rows returned is written; no rows gives "0".
	 */
	@Override
	public ODataResponse countEntitySet(GetEntitySetCountUriInfo uriInfo, String contentType) throws ODataException {
	dataList = new ArrayList<Map<String, Object>>();
		int count = 0;
		try {

			getEntityData(uriInfo.getKeyPredicates(), uriInfo.getStartEntitySet(), uriInfo.getNavigationSegments(),
					uriInfo.getTargetEntitySet(), null, uriInfo.getFilter(), Integer.MAX_VALUE, 0,
					InlineCount.ALLPAGES, dataList, false);
			if (!dataList.isEmpty()) {
				count = dataList.size();
			}
		} catch (Exception e) {
			LOG.error("Error during countEntitySet", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ODATA_COUNT_ERROR"), locale);
		}
		return ODataResponse.fromResponse(EntityProvider.writeText(String.valueOf(count))).build();

	}

	@Override
	public ODataResponse updateEntity(PutMergePatchUriInfo uriInfo, InputStream content, String requestContentType,
			boolean merge, String contentType) throws ODataException {
		try {

			EdmEntitySet targetEntitySet = uriInfo.getTargetEntitySet();
			// The merge flag comes from the request method, so MERGE/PATCH reads a partial entry
			// while PUT reads a full one.
			EntityProviderReadProperties properties = EntityProviderReadProperties.init().mergeSemantic(merge).build();
			ODataEntry entry = EntityProvider.readEntry(requestContentType, targetEntitySet, content, properties);

			Map<String, Object> dataFromRequest = entry.getProperties();
			// Inline feeds are removed so only the entity's own properties reach the update.
			removeInlineFeed(dataFromRequest);
			// A body left empty after that step returns 200 without any update.
			if (!dataFromRequest.isEmpty()) {
				updateMDOData(targetEntitySet, uriInfo.getFilter(), uriInfo.getKeyPredicates(), dataFromRequest, merge);
				return ODataResponse.newBuilder().status(HttpStatusCodes.NO_CONTENT).build();
			} else {
				return ODataResponse.newBuilder().status(HttpStatusCodes.OK).build();
			}
		} catch (EntityProviderException ep) {
			LOG.error("Error while updating MDO data", ep);
			throw new ODataBadRequestException(ODataBadRequestException.BODY, ep);
		} catch (Exception e) {
			LOG.error("Error while updating MDO data", e);
			checkCustomException(e);
			throw new ODataApplicationException(catalog.format("ENTITY_UPDATION_ERROR"), Locale.ENGLISH);
		}
	}

	/**
	 * Looks up write details for the target entity set using the typed key values, attaches the
	 * $filter through handleQueryOptions and has the data provider apply the values; the row count
	 * returned by handleQueryOptions is not needed here.
	 */
	private void updateMDOData(EdmEntitySet targetEntitySet, FilterExpression filterExpression,
			List<KeyPredicate> keyPredicates, Map<String, Object> dataFromRequest, boolean merge) throws Exception {
		MDODetails mdoDetail = dataProvider.getMDODetails(targetEntitySet.getName(),
				getKeyValueMapping(keyPredicates), "Write ");
		handleQueryOptions(targetEntitySet, null, filterExpression, null, null, mdoDetail);
		dataProvider.updateEntityData(mdoDetail, dataFromRequest, merge);
	}

	/**
	 * Removes every property whose value is an inline feed, using the iterator so entries can be
	 * dropped while walking the map.
	 */
	private void removeInlineFeed(Map<String, Object> dataFromRequest) {
		Iterator<Entry<String, Object>> it = dataFromRequest.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();
			if (entry.getValue() instanceof ODataFeed)
				it.remove();
		}

	}

	/**
	 * Maps OdataProcessorException to 400 with a message localized for the stored locale, and
	 * UserSecurityException to 401. Any other exception returns normally so the caller can throw
	 * its own generic error, built from the catalog this method has just refreshed.
	 */
	private void checkCustomException(Exception e) throws ODataApplicationException {
		catalog = new MessageCatalog(locale, "bundles/ErrorMessages");
		if (e instanceof OdataProcessorException) {
			throw new ODataApplicationException(((OdataProcessorException) e).getLocalizedMessage(locale), locale,
					HttpStatusCodes.BAD_REQUEST);
		}
		if (e instanceof UserSecurityException) {
			throw new ODataApplicationException(((UserSecurityException) e).getLocalizedMessage(), locale,
					HttpStatusCodes.UNAUTHORIZED);
		}
	}

	/**
	 * Reads the locale of the currently logged-in user and builds the error catalog for it.
	 */
	private void setUserLocale() {
		IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
		locale = iUsr.getLocale();
		if (locale == null)
			locale = Locale.ENGLISH;
		catalog = new MessageCatalog(locale, "bundles/ErrorMessages");

	}

	/**
	 * Runs every request of a change set inside one JTA transaction, committing only when all
	 * succeed. A response with status 400 or higher ends processing and returns just that error
	 * response, marked as not a change set. SQL or service-lookup failures return a single 500
	 * response the same way.
	 */
	public BatchResponsePart executeChangeSet(BatchHandler handler, List<ODataRequest> requests) throws ODataException {
		List<ODataResponse> batchResponse = new ArrayList<ODataResponse>();
		List<ODataResponse> errorResponse = new ArrayList<ODataResponse>();
		ODataResponse response;
		// begin must run before any request is handled so that every write of the change set joins
		// the same transaction.
		JTAHandler transaction = new JTAHandler();
		try {
			transaction.begin();
			for (ODataRequest request : requests) {
				response = handler.handleRequest(request);
				// roll back the whole change set on the first failed request
				if (response.getStatus().getStatusCode() >= (HttpStatusCodes.BAD_REQUEST.getStatusCode())) {
					// Only the failing response is returned; the responses of earlier successful
					// requests are discarded.
					errorResponse.add(response);
					transaction.rollback();
					return BatchResponsePart.responses(errorResponse).changeSet(false).build();
				} else {
					batchResponse.add(response);
				}
			}
			// Reached only after every request returned a status below 400.
			transaction.commit();
		} catch (SQLException e) {
			LOG.error("Transaction failed", e);
			errorResponse.add(ODataResponse.status(HttpStatusCodes.INTERNAL_SERVER_ERROR).build());
			return BatchResponsePart.responses(errorResponse).changeSet(false).build();
		} catch (ServiceLocatorException e) {
			LOG.error("Transaction failed", e);
			errorResponse.add(ODataResponse.status(HttpStatusCodes.INTERNAL_SERVER_ERROR).build());
			return BatchResponsePart.responses(errorResponse).changeSet(false).build();
		}

		// On success the response part carries one response per request, in request order.
		return BatchResponsePart.responses(batchResponse).changeSet(true).build();
	}

	/**
	 * Turns one parsed entry into an EntryData of column values and registers it under its table
	 * name in the shared map, recursing into inline feeds so deep-insert children land in their
	 * own tables. An empty property map adds nothing.
	 */
	@SuppressWarnings("unchecked")
	private void parseEntryData(Map<String, Object> dataFromRequest, EdmEntitySet targetEntity,
			Map<String, FeedData> TableNameEntryMap, MDODetails targetMDODetails) throws EdmException, Exception {

		if (dataFromRequest.size() > 0) {
			// Only the top-level call passes null; recursive calls pass the details already
			// resolved for the navigation target.
			if (targetMDODetails == null) {
				targetMDODetails = dataProvider.getMDODetails(targetEntity.getName(), null, "Write ");
			}
			Map<String, String> columnsFromTable = targetMDODetails.getColumnMapping();
			EntryData odataEntry = new EntryData();
			// Entries for the same table are collected in one FeedData, so several children of one
			// type end up in a single group.
			if (TableNameEntryMap.containsKey(targetMDODetails.getTableName())) {
				FeedData feedData = TableNameEntryMap.get(targetMDODetails.getTableName());
				feedData.addEntry(odataEntry);
			} else {
				FeedData feedData = new FeedData();
				feedData.addEntry(odataEntry);
				TableNameEntryMap.put(targetMDODetails.getTableName(), feedData);
			}
			for (Entry<String, Object> columnData : dataFromRequest.entrySet()) {
				Object value = columnData.getValue();
				String key = columnData.getKey();
				// Plain values are stored under the table column that the property name maps to;
				// an unmapped name yields a null column key.
				if (!(value instanceof ODataFeed)) {
					odataEntry.addEntryData(columnsFromTable.get(key), value);
				} else {
					// Inline feeds are not stored as columns; each of their entries is parsed
					// recursively instead.
					populateInlineEntries(dataFromRequest, key, targetEntity, TableNameEntryMap);
				}
			}
		}
	}

	/**
	 * Handles one inline feed in a deep insert. It copies the parent's values for each association
	 * link into every child entry, under the child-side column name, so the children carry the
	 * join values. It then parses each child against the related entity set.
	 */
	private void populateInlineEntries(Map<String, Object> dataFromRequest, String navigationPropName,
			EdmEntitySet targetEntity, Map<String, FeedData> TableNameEntryMap) throws Exception {
		ODataFeed feed = (ODataFeed) dataFromRequest.get(navigationPropName);
		List<ODataEntry> entries = feed.getEntries();
		if (!entries.isEmpty()) {
			// Write details are looked up by the navigation property name and reused for every
			// entry in this feed.
			MDODetails targetMDODetails = dataProvider.getMDODetails(navigationPropName, null, "Write ");
			EntityDetail navigationDetails = OdataModellerManager.getNavigationFromSourceToTarget(targetEntity.getName(),
					navigationPropName);
			List<EntityAssociation> associations = navigationDetails.getAssociations();
			Map<String, Object> navigationPropValueMap = new HashMap<String, Object>(associations.size());
			// For each association link, the parent's value stored under the link's from-column
			// name is placed under its to-column name.
			for (EntityAssociation association : associations)
				for (EntityAssociationLinks link : association.getAssociationlinks())
					navigationPropValueMap.put(link.getToColumnName(), dataFromRequest.get(link.getFromColumnName()));
			for (ODataEntry odataEntry : entries) {
				Map<String, Object> entryData = odataEntry.getProperties();
				// putAll overwrites any value the child entry already had under those link column
				// names.
				entryData.putAll(navigationPropValueMap);
				EdmEntityType entityType = targetEntity.getEntityType();
				EdmNavigationProperty navigationProp = (EdmNavigationProperty) entityType
						.getProperty(navigationPropName);
				// The related entity set is resolved through the navigation property on the
				// parent's entity type.
				parseEntryData(entryData, targetEntity.getRelatedEntitySet(navigationProp), TableNameEntryMap,
						targetMDODetails);

			}
		}
	}

	/**
	 * Returns the row count only for $inlinecount=allpages and null otherwise (including NONE or
	 * absent), so the builder receives no count value in those cases.
	 */
	private Integer getInlineCount(InlineCount inlineCount, int count) {
		if (inlineCount != null && inlineCount == InlineCount.ALLPAGES) {
			return count;
		}
		return null;

	}

	/**
	 * Reads the logged-in user's locale at call time with no English fallback, unlike
	 * setUserLocale.
	 */
	private Locale getUserLocale() {
		IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
		return iUsr.getLocale();
	}

	/**
	 * Attaches $orderby and $filter to the target details in terms of table columns, and returns
	 * top plus skip as the number of rows to fetch. Both null gives 0, and $skip=5 alone gives 5.
	 * The column mapping is fetched at most once and only when order or filter is present.
	 */
	private int handleQueryOptions(EdmEntitySet edmEntitySet, OrderByExpression orderBy,
			FilterExpression filterExpression, Integer top, Integer skip, MDODetails targetMDODetails)
			throws ODataApplicationException, ExpressionParserException, ODataMessageException {
		int rowCount = 0;
		Map<String, String> columnMapping = null;
		if (orderBy != null) {
			columnMapping = targetMDODetails.getColumnMapping();
			List<OrderExpression> orderExpressions = orderBy.getOrders();
			Map<String, String> orderByClause = new LinkedHashMap<String, String>(orderExpressions.size());
			// Each order item must be a plain property; its name is mapped to a column and paired
			// with the sort order's enum name. A LinkedHashMap keeps the request's order, so
			// $orderby=A desc,B becomes column of A then column of B.
			for (OrderExpression expr : orderExpressions) {
				EdmProperty property = (EdmProperty) ((PropertyExpression) expr.getExpression()).getEdmProperty();
				orderByClause.put(columnMapping.get(property.getName()), expr.getSortOrder().name());
			}

			targetMDODetails.setOrderByClause(orderByClause);
		}
		if (filterExpression != null) {
			if (columnMapping == null)
				columnMapping = targetMDODetails.getColumnMapping();
			// The filter string is parsed again against the entity type, and the visitor turns the
			// expression tree into an OdataExpression whose property references use the mapped
			// column names.
			FilterExpression expression = UriParser.parseFilter(null, edmEntitySet.getEntityType(),
					filterExpression.getExpressionString());
			OdataExpression filterExp = (OdataExpression) expression
					.accept(new OdataV2ExpressionVisitor(columnMapping));
			targetMDODetails.setFilterExpression(filterExp);
		}
		// top is assigned before skip is added, so the sum covers the rows to skip plus the rows
		// to return.
		if (top != null) {
			rowCount = top;
		}
		if (skip != null) {
			rowCount = rowCount + skip;
		}

		return rowCount;
	}

	/**
	 * Converts each key predicate's URI literal to a typed value with its property's Edm simple
	 * type and facets, keyed by property name; for example Id=5 on an Edm.Int32 key becomes
	 * Integer 5. An empty predicate list yields an empty map.
	 */
	private Map<String, Object> getKeyValueMapping(List<KeyPredicate> keys)
			throws EdmSimpleTypeException, EdmException {
		Map<String, Object> keyValueMap = new HashMap<String, Object>(keys.size());
		for (KeyPredicate key : keys) {
			EdmProperty property = key.getProperty();
			EdmSimpleType type = (EdmSimpleType) property.getType();
			keyValueMap.put(property.getName(), type.valueOfString(key.getLiteral(), EdmLiteralKind.DEFAULT,
					property.getFacets(), type.getDefaultType()));
		}
		return keyValueMap;
	}

	/**
	 * Builds the read chain for a navigation path: the start entity set with its keys first, then
	 * one entry per navigation segment with that segment's keys. Each step stores on the previous
	 * element how it links to the next. For example Orders(1)/Items yields [Orders, Items] with
	 * the Orders details holding the mapping to Items.
	 */
	private List<MDODetails> getMDODetailList(List<KeyPredicate> keyPredicate, EdmEntitySet startEntitySet,
			List<NavigationSegment> navigationSegments) throws Exception {

		List<MDODetails> mdoDetailsList = new ArrayList<MDODetails>();
		mdoDetailsList
				.add(dataProvider.getMDODetails(startEntitySet.getName(), getKeyValueMapping(keyPredicate), "Read"));
		if (navigationSegments.size() > 0) {
			int j = navigationSegments.size();
			// Element i is always the source of segment i, since exactly one element was added
			// before each iteration.
			for (int i = 0; i < j; i++) {
				MDODetails sourceMDODetails = mdoDetailsList.get(i);
				NavigationSegment navigation = navigationSegments.get(i);
				String targetEntityName = navigation.getEntitySet().getName();
				EntityDetail entityDetail = OdataModellerManager
						.getNavigationFromSourceToTarget(sourceMDODetails.getEntityName(), targetEntityName);
				MDODetails targetMDODetails = dataProvider.getMDODetails(targetEntityName,
						getKeyValueMapping(navigation.getKeyPredicates()), "Read");
				// The navigation mapping is stored on the source, so the data provider can join
				// each level to the next when fetching rows.
				sourceMDODetails.setNavigationMapping(
						dataProvider.getNavigationMapping(entityDetail, sourceMDODetails, targetMDODetails));
				mdoDetailsList.add(targetMDODetails);
			}
		}

		return mdoDetailsList;
	}
	

}
