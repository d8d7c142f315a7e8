/*
 * Registry of no-argument factory methods for the request, response and data types of this
 * package. JAXB uses it to find and instantiate those types when a context is built for the
 * package. Each method only returns a new instance with no fields set, so callers fill it through
 * its setters or its live list getters.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	/**
	 * A public no-argument constructor is needed so that JAXB can instantiate the registry itself.
	 */
	public ObjectFactory() {
	}

	/**
	 * The list inside the returned object is created only on the first getPropertySet() call.
	 */
	public GetPropertySetsResponse createGetPropertySetsResponse() {
		return new GetPropertySetsResponse();
	}

	public AddPropertiesRequest createAddPropertiesRequest() {
		return new AddPropertiesRequest();
	}

	public DeletePropertiesRequest createDeletePropertiesRequest() {
		return new DeletePropertiesRequest();
	}

	public DeletePropertySet createDeletePropertySet() {
		return new DeletePropertySet();
	}

	public AddPropertiesInSet createAddPropertiesInSet() {
		return new AddPropertiesInSet();
	}

	public AddPropertiesResponse createAddPropertiesResponse() {
		return new AddPropertiesResponse();
	}

	public PropertySet createPropertySet() {
		return new PropertySet();
	}

	public DeleteProperty createDeleteProperty() {
		return new DeleteProperty();
	}

	public DeletePropertySetRequest createDeletePropertySetRequest() {
		return new DeletePropertySetRequest();
	}

	public EditPropertySetResponse createEditPropertySetResponse() {
		return new EditPropertySetResponse();
	}

	public CreatePropertySetResponse createCreatePropertySetResponse() {
		return new CreatePropertySetResponse();
	}

	public EditPropertySetRequest createEditPropertySetRequest() {
		return new EditPropertySetRequest();
	}

	public GetPropertySetsRequest createGetPropertySetsRequest() {
		return new GetPropertySetsRequest();
	}

	/**
	 * Like every other method here, this one returns a fresh instance, so objects are never shared
	 * between calls.
	 */
	public Fault createFault() {
		return new Fault();
	}

	public DeletePropertiesResponse createDeletePropertiesResponse() {
		return new DeletePropertiesResponse();
	}

	public CreatePropertySetRequest createCreatePropertySetRequest() {
		return new CreatePropertySetRequest();
	}

	public DeletePropertySetResponse createDeletePropertySetResponse() {
		return new DeletePropertySetResponse();
	}

	public Property createProperty() {
		return new Property();
	}

}
