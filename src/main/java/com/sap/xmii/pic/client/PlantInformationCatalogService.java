/*
 * Declares the SOAP contract of the plant information catalog web service as a JAX-WS service
 * endpoint interface. Each of the ten operations sends one request bean as the entire SOAP body
 * and receives one response bean back, all in the MII namespace. A service fault surfaces as
 * FaultMessage carrying the Fault detail. The proxy class implements this interface by forwarding
 * to a generated port of the same type, so adding an operation here requires a matching method
 * there.
 */
package com.sap.xmii.pic.client;

import com.sap.xmii.pic.client.objects.BrowseGroupsRequest;
import com.sap.xmii.pic.client.objects.BrowseGroupsResponse;
import com.sap.xmii.pic.client.objects.BrowseTagsRequest;
import com.sap.xmii.pic.client.objects.BrowseTagsResponse;
import com.sap.xmii.pic.client.objects.FetchAllCustomPropertiesRequest;
import com.sap.xmii.pic.client.objects.FetchAllCustomPropertiesResponse;
import com.sap.xmii.pic.client.objects.GetCategoriesRequest;
import com.sap.xmii.pic.client.objects.GetCategoriesResponse;
import com.sap.xmii.pic.client.objects.GetGroupDetailsRequest;
import com.sap.xmii.pic.client.objects.GetGroupDetailsResponse;
import com.sap.xmii.pic.client.objects.GetObjectPropertiesRequest;
import com.sap.xmii.pic.client.objects.GetObjectPropertiesResponse;
import com.sap.xmii.pic.client.objects.GetPropertyValueRequest;
import com.sap.xmii.pic.client.objects.GetPropertyValueResponse;
import com.sap.xmii.pic.client.objects.GetTagDetailsRequest;
import com.sap.xmii.pic.client.objects.GetTagDetailsResponse;
import com.sap.xmii.pic.client.objects.SearchGroupsRequest;
import com.sap.xmii.pic.client.objects.SearchGroupsResponse;
import com.sap.xmii.pic.client.objects.SearchTagsRequest;
import com.sap.xmii.pic.client.objects.SearchTagsResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Document/literal with bare parameters means the request bean is marshalled directly as the
 * body's root element, named by WebParam, rather than wrapped in an element named after the
 * operation; the response is unmarshalled the same way using the WebResult name.
 */
@WebService(name = "PlantInformationCatalogService", targetNamespace = "http://www.sap.com/MII")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public interface PlantInformationCatalogService {

	/**
	 * Every operation declares the same SOAPAction value, so the action header does not tell
	 * operations apart; the root element name of the request body is what identifies the call.
	 */
	@WebMethod(operationName = "BrowseGroups", action = "http://www.sap.com/MII")
	@WebResult(name = "BrowseGroupsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public BrowseGroupsResponse browseGroups(
			@WebParam(name = "BrowseGroupsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") BrowseGroupsRequest parameters1)
			throws FaultMessage;

	/**
	 * The Java method name is not sent on the wire, but operationName and the element names in the
	 * annotations are, so renaming the method stays local while renaming those strings changes the
	 * messages.
	 */
	@WebMethod(operationName = "BrowseTags", action = "http://www.sap.com/MII")
	@WebResult(name = "BrowseTagsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public BrowseTagsResponse browseTags(
			@WebParam(name = "BrowseTagsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") BrowseTagsRequest parameters1)
			throws FaultMessage;

	/**
	 * As with the other operations, a SOAP fault whose detail matches the Fault bean is rethrown
	 * as FaultMessage, while other failures such as transport errors reach the caller as JAX-WS
	 * runtime exceptions.
	 */
	@WebMethod(operationName = "GetPropertyValue", action = "http://www.sap.com/MII")
	@WebResult(name = "GetPropertyValueResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public GetPropertyValueResponse getPropertyValue(
			@WebParam(name = "GetPropertyValueRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") GetPropertyValueRequest parameters1)
			throws FaultMessage;

	@WebMethod(operationName = "GetCategories", action = "http://www.sap.com/MII")
	@WebResult(name = "GetCategoriesResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public GetCategoriesResponse getCategories(
			@WebParam(name = "GetCategoriesRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") GetCategoriesRequest parameters1)
			throws FaultMessage;

	/**
	 * The Java parameter is named parameters here and parameters1 elsewhere; only the WebParam
	 * name and partName reach the SOAP message, so the difference has no effect on the wire.
	 */
	@WebMethod(operationName = "GetGroupDetails", action = "http://www.sap.com/MII")
	@WebResult(name = "GetGroupDetailsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public GetGroupDetailsResponse getGroupDetails(
			@WebParam(name = "GetGroupDetailsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") GetGroupDetailsRequest parameters)
			throws FaultMessage;

	@WebMethod(operationName = "GetTagDetails", action = "http://www.sap.com/MII")
	@WebResult(name = "GetTagDetailsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public GetTagDetailsResponse getTagDetails(
			@WebParam(name = "GetTagDetailsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") GetTagDetailsRequest parameters)
			throws FaultMessage;

	@WebMethod(operationName = "SearchTags", action = "http://www.sap.com/MII")
	@WebResult(name = "SearchTagsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public SearchTagsResponse searchTags(
			@WebParam(name = "SearchTagsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") SearchTagsRequest parameters1)
			throws FaultMessage;

	@WebMethod(operationName = "SearchGroups", action = "http://www.sap.com/MII")
	@WebResult(name = "SearchGroupsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public SearchGroupsResponse searchGroups(
			@WebParam(name = "SearchGroupsRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") SearchGroupsRequest parameters1)
			throws FaultMessage;

	@WebMethod(operationName = "FetchAllCustomProperties", action = "http://www.sap.com/MII")
	@WebResult(name = "FetchAllCustomPropertiesResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public FetchAllCustomPropertiesResponse fetchAllCustomProperties(
			@WebParam(name = "FetchAllCustomPropertiesRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") FetchAllCustomPropertiesRequest parameters1)
			throws FaultMessage;

	/**
	 * Element names and the namespace here must match those the server uses, because the request
	 * and response beans are marshalled and unmarshalled under exactly these names.
	 */
	@WebMethod(operationName = "GetObjectProperties", action = "http://www.sap.com/MII")
	@WebResult(name = "GetObjectPropertiesResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
	public GetObjectPropertiesResponse getObjectProperties(
			@WebParam(name = "GetObjectPropertiesRequest", targetNamespace = "http://www.sap.com/MII", partName = "parameters") GetObjectPropertiesRequest parameters1)
			throws FaultMessage;

}
