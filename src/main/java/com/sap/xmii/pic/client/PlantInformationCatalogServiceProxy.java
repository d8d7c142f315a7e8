/*
 * Wraps a JAX-WS port for the plant information catalog web service. The port is built from a WSDL
 * URL that also serves as the endpoint address, and basic credentials are attached both to the
 * request context and to an SAP consumer security authentication context. The constructor runs
 * this setup once, and setup failures are logged rather than thrown. Each service operation
 * rebuilds the port if it is null, then forwards the request unchanged. The static factory turns a
 * port still null after construction into a ConnectionException naming the host part of the URL.
 */
package com.sap.xmii.pic.client;

import com.sap.engine.services.wssec.srt.protocols.AuthenticationContextInterface;
import com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolFactory;
import com.sap.engine.services.wssec.srt.protocols.ConsumerSecurityProtocolInterface;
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
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ConnectionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.http.HTTPException;

public class PlantInformationCatalogServiceProxy implements
		PlantInformationCatalogService {

	private String _endpoint = null;
	/**
	 * Generated port; stays null unless setup reaches getPlantInformationCatalogService, and it is
	 * the only state the lazy rebuild checks.
	 */
	private PlantInformationCatalogService picWS = null;
	/**
	 * Username and password are read only during setup, so values changed through the setters
	 * reach the service only if the port is rebuilt later.
	 */
	private String username = null;
    private String password;
    private static Logger LOG = new Logger(PlantInformationCatalogServiceProxy.class);

    public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public PlantInformationCatalogServiceProxy(String endpoint, String username, String password) {
		_endpoint = endpoint;
		this.username = username;
		this.password = password;
		_initCatalogServicesProxy();
	}

	/**
	 * Builds the service from the endpoint, obtains the port and configures credentials on it; it
	 * never throws, reporting every failure through the log.
	 */
	private void _initCatalogServicesProxy() {
		try {
			// The same string is used as the WSDL location and, below, as the request endpoint
			// address, so the WSDL must be fetchable from it.
			URL wsdlURL = new URL(_endpoint);
			PlantInformationCatalogService_Service service = new PlantInformationCatalogService_Service(
					wsdlURL);
			picWS = service.getPlantInformationCatalogService();
			BindingProvider provider = (BindingProvider) picWS;

			Map<String, Object> context = provider
					.getRequestContext();
			context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, _endpoint);
			context.put(BindingProvider.USERNAME_PROPERTY, this.username);
			context.put(BindingProvider.PASSWORD_PROPERTY, this.password);
			
			// Credentials are applied a second time through the SAP security protocol of the port,
			// with false passed to setIgnoreSSLServerCertificate.
			ConsumerSecurityProtocolInterface cspi = ConsumerSecurityProtocolFactory
					.getSecurityProtocol(picWS);
			AuthenticationContextInterface aci = cspi
					.getClientAuthenticationContext();
			aci.setIgnoreSSLServerCertificate(false);
			
			aci.setUsername(this.username);
			aci.setPassword(this.password);

		} catch (MalformedURLException mfe) {
			// When setup fails before the port is obtained, picWS remains null, and that is what
			// getProxyInstance tests for.
			LOG.error("MalFormedURLException occurred :",mfe);
		} catch (IllegalArgumentException iae) {
			LOG.error("IllegalArgumentException occurred :",iae);
		} catch (HTTPException exception) {
			LOG.error("HTTPException occurred :",exception);
		} catch (Exception exception) {
			// Catches anything else, such as runtime errors from the security protocol factory, so
			// construction itself never fails.
			LOG.error("Unknown Exception occurred :",exception);
		}
	}

	public String getEndpoint() {
		return _endpoint;
	}

	/**
	 * Returns the port, retrying setup first if no port exists yet.
	 */
	public PlantInformationCatalogService getETCWS() {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS;
	}

	@Override
	public BrowseGroupsResponse browseGroups(BrowseGroupsRequest parameters1)
			throws FaultMessage {
		// This null check, repeated in every operation below, retries setup when the earlier
		// attempt left no port before delegating.
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.browseGroups(parameters1);
	}

	@Override
	public BrowseTagsResponse browseTags(BrowseTagsRequest parameters1)
			throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.browseTags(parameters1);
	}



	@Override
	public FetchAllCustomPropertiesResponse fetchAllCustomProperties(
			FetchAllCustomPropertiesRequest parameters1) throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.fetchAllCustomProperties(parameters1);
	}

	@Override
	public GetCategoriesResponse getCategories(GetCategoriesRequest parameters1)
			throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.getCategories(parameters1);
	}

	@Override
	public GetGroupDetailsResponse getGroupDetails(
			GetGroupDetailsRequest parameters) throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.getGroupDetails(parameters);
	}

	@Override
	public GetObjectPropertiesResponse getObjectProperties(
			GetObjectPropertiesRequest parameters1) throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.getObjectProperties(parameters1);
	}

	@Override
	public GetPropertyValueResponse getPropertyValue(
			GetPropertyValueRequest parameters1) throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.getPropertyValue(parameters1);
	}

	@Override
	public GetTagDetailsResponse getTagDetails(GetTagDetailsRequest parameters)
			throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.getTagDetails(parameters);
	}

	@Override
	public SearchGroupsResponse searchGroups(SearchGroupsRequest parameters1)
			throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.searchGroups(parameters1);
	}

	@Override
	public SearchTagsResponse searchTags(SearchTagsRequest parameters1)
			throws FaultMessage {
		if (picWS == null) {
			_initCatalogServicesProxy();
		}
		return picWS.searchTags(parameters1);
	}

	/**
	 * Preferred way to obtain a proxy: construction failures that the constructor only logs become
	 * a ConnectionException here.
	 */
	public static PlantInformationCatalogServiceProxy getProxyInstance(
			String url, String username, String password) throws ConnectionException {
		PlantInformationCatalogServiceProxy proxy = new PlantInformationCatalogServiceProxy(
				url, username, password);
		if (proxy.picWS == null) {
			String[] arguments = url.split(":");
			String systemName = (arguments.length > 1 && arguments[1].length() >= 2)
					? arguments[1].substring(2) : url;
			// The message key and the system name are passed as arguments for the exception's
			// message.
			throw new ConnectionException("XMSG_CONNECTION_FAILED",
					new Object[]  { systemName });
		}

		return proxy;
	}

}
