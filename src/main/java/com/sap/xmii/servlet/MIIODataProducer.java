package com.sap.xmii.servlet;

import org.odata4j.core.OEntityKey;
import org.odata4j.edm.EdmDataServices;
import org.odata4j.producer.BaseResponse;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.ODataProducer;
import org.odata4j.producer.QueryInfo;

/**
 * An OData producer that also answers requests addressed to a namespace as a whole (the query
 * options name the query template to run), builds its metadata from the query options, and
 * follows navigation properties for a given HTTP method.
 */
public interface MIIODataProducer extends ODataProducer {

  EntitiesResponse createEntity(String nameSpace, QueryInfo info);

  EntitiesResponse updateEntity(String nameSpace, QueryInfo info);

  EntitiesResponse deleteEntity(String nameSpace, QueryInfo info);

  EdmDataServices getMetadata(QueryInfo urlParameters);

  BaseResponse getNavProperty(String parent, OEntityKey key, String child, QueryInfo info, String method);
}
