/*
 * Supplies Olingo with inline data for $expand while an entry or feed is written. For each
 * expanded navigation property it resolves the target entity set and asks OdataV2DataProvider for
 * the rows related to the current entry's key. It returns them with new write properties whose
 * callbacks come from the same provider, so nested expansions reach this class again one level
 * deeper. Both Olingo and other failures become ODataApplicationException.
 */
package com.sap.xmii.odatamodeller.processor.core;

import com.sap.xmii.odatamodeller.processor.impl.OdataV2DataProvider;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;
import org.apache.olingo.odata2.api.ep.callback.OnWriteEntryContent;
import org.apache.olingo.odata2.api.ep.callback.OnWriteFeedContent;
import org.apache.olingo.odata2.api.ep.callback.WriteEntryCallbackContext;
import org.apache.olingo.odata2.api.ep.callback.WriteEntryCallbackResult;
import org.apache.olingo.odata2.api.ep.callback.WriteFeedCallbackContext;
import org.apache.olingo.odata2.api.ep.callback.WriteFeedCallbackResult;
import org.apache.olingo.odata2.api.exception.ODataApplicationException;
import org.apache.olingo.odata2.api.exception.ODataException;

public class OdataV2CallBack implements OnWriteEntryContent, OnWriteFeedContent {

	private static Logger LOG = new Logger(OdataV2CallBack.class, LogCategory.OLINGOODATA);

	/**
	 * Reused for every nested write so inline links resolve against the same base.
	 */
	private URI serviceRoot;
	private OdataV2DataProvider dataProvider;

	public OdataV2CallBack(URI serviceRoot, OdataV2DataProvider dataProvider) {
		this.serviceRoot = serviceRoot;
		this.dataProvider = dataProvider;
	}

	@Override
	public WriteEntryCallbackResult retrieveEntryResult(WriteEntryCallbackContext context)
			throws ODataApplicationException {
		try {
			EdmEntitySet sourceEntitySet = context.getSourceEntitySet();
			// The navigation property being expanded decides which related entity set is fetched.
			EdmEntitySet targetEntitySet = sourceEntitySet.getRelatedEntitySet(context.getNavigationProperty());

			// Keys come from the entry being serialized, so each entry in a feed gets its own
			// related rows.
			List<Map<String, Object>> relatedData = retrieveNavigationData(sourceEntitySet, targetEntitySet,
					context.extractKeyFromEntryData());

			WriteEntryCallbackResult result = new WriteEntryCallbackResult();
			// A to-one navigation takes only the first row; with no rows an empty map is written
			// instead of failing.
			if (relatedData.isEmpty()) {
				result.setEntryData(Collections.<String, Object> emptyMap());
			} else {
				result.setEntryData(relatedData.get(0));
			}

			// Nested callbacks are built for the target type; when that type has no navigation
			// properties createCallBacks returns null, so nothing deeper is wired.
			EntityProviderWriteProperties properties = EntityProviderWriteProperties.serviceRoot(serviceRoot)
					.expandSelectTree(context.getCurrentExpandSelectTreeNode())
					.callbacks(dataProvider.createCallBacks(serviceRoot, targetEntitySet.getEntityType())).build();
			result.setInlineProperties(properties);

			return result;
		} catch (ODataException e) {
			// Olingo exceptions are wrapped without logging; other failures are logged first in
			// the next handler.
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);// NOSONAR
		} catch (Exception e) {
			LOG.error("Error while retrieving data for exand option",e);
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);
		}
	}

	@Override
	public WriteFeedCallbackResult retrieveFeedResult(WriteFeedCallbackContext context)
			throws ODataApplicationException {
		try {
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			EdmEntitySet sourceEntitySet = context.getSourceEntitySet();
			EdmEntitySet targetEntitySet = sourceEntitySet.getRelatedEntitySet(context.getNavigationProperty());

			List<Map<String, Object>> relatedData = retrieveNavigationData(sourceEntitySet, targetEntitySet,
					context.extractKeyFromEntryData());

			WriteFeedCallbackResult result = new WriteFeedCallbackResult();
			if (relatedData.isEmpty()) {
				// No related rows writes an empty inline feed.
				result.setFeedData(Collections.<Map<String, Object>> emptyList());
			} else {
				for (Map<String, Object> data : relatedData) {
					dataList.add(data);
				}
				result.setFeedData(dataList);
			}

			// Unlike the entry case, the feed also carries the navigation's self link.
			EntityProviderWriteProperties properties = EntityProviderWriteProperties.serviceRoot(serviceRoot)
					.expandSelectTree(context.getCurrentExpandSelectTreeNode())
					.callbacks(dataProvider.createCallBacks(serviceRoot, targetEntitySet.getEntityType()))
					.selfLink(context.getSelfLink()).build();
			result.setInlineProperties(properties);

			return result;
		} catch (ODataException e) {
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);// NOSONAR
		} catch (Exception e) {
			LOG.error("Error while retrieving data for exand option",e);
			throw new ODataApplicationException(e.getLocalizedMessage(), Locale.ROOT, e);
		}
	}

	/**
	 * Shared by both callbacks; keys are the source entry's key properties.
	 */
	private List<Map<String, Object>> retrieveNavigationData(EdmEntitySet sourceEntitySet,
			EdmEntitySet targetEntitySet, Map<String, Object> keys) throws Exception {

		return dataProvider.getRelatedData(keys, sourceEntitySet, targetEntitySet);

	}
}
