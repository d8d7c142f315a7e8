package com.sap.xmii.pic.client.objects;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.sap.xmii.pic.client.objects package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sap.xmii.pic.client.objects
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetPropertyValueResponse }
     * 
     */
    public GetPropertyValueResponse createGetPropertyValueResponse() {
        // Each factory method only calls the no-argument constructor; nothing is filled in, and
        // list fields stay null until their getters run.
        return new GetPropertyValueResponse();
    }

    /**
     * Create an instance of {@link Group }
     * 
     */
    public Group createGroup() {
        // JAXB finds this registry through the @XmlRegistry annotation, so removing a create
        // method can stop the matching type being known when a context is built from this package.
        return new Group();
    }

    /**
     * Create an instance of {@link PropertyValue }
     * 
     */
    public PropertyValue createPropertyValue() {
        return new PropertyValue();
    }

    /**
     * Create an instance of {@link GetGroupDetailsResponse }
     * 
     */
    public GetGroupDetailsResponse createGetGroupDetailsResponse() {
        return new GetGroupDetailsResponse();
    }

    /**
     * Create an instance of {@link GroupSearchFilter }
     * 
     */
    public GroupSearchFilter createGroupSearchFilter() {
        // A bare filter with every field null; callers set only the criteria they want before
        // wrapping it in a SearchGroupsRequest.
        return new GroupSearchFilter();
    }

    /**
     * Create an instance of {@link GetTagDetailsRequest }
     * 
     */
    public GetTagDetailsRequest createGetTagDetailsRequest() {
        return new GetTagDetailsRequest();
    }

    /**
     * Create an instance of {@link TagSearchFilter }
     * 
     */
    public TagSearchFilter createTagSearchFilter() {
        return new TagSearchFilter();
    }

    /**
     * Create an instance of {@link BrowseGroupsRequest }
     * 
     */
    public BrowseGroupsRequest createBrowseGroupsRequest() {
        return new BrowseGroupsRequest();
    }

    /**
     * Create an instance of {@link GetObjectPropertiesResponse }
     * 
     */
    public GetObjectPropertiesResponse createGetObjectPropertiesResponse() {
        return new GetObjectPropertiesResponse();
    }

    /**
     * Create an instance of {@link BrowseGroupsResponse }
     * 
     */
    public BrowseGroupsResponse createBrowseGroupsResponse() {
        return new BrowseGroupsResponse();
    }

    /**
     * Create an instance of {@link CustomProperty }
     * 
     */
    public CustomProperty createCustomProperty() {
        return new CustomProperty();
    }

    /**
     * Create an instance of {@link GetObjectPropertiesRequest }
     * 
     */
    public GetObjectPropertiesRequest createGetObjectPropertiesRequest() {
        return new GetObjectPropertiesRequest();
    }

    /**
     * Create an instance of {@link ObjectPropertySetName }
     * 
     */
    public ObjectPropertySetName createObjectPropertySetName() {
        return new ObjectPropertySetName();
    }

    /**
     * Create an instance of {@link BrowseTagsRequest }
     * 
     */
    public BrowseTagsRequest createBrowseTagsRequest() {
        return new BrowseTagsRequest();
    }

    /**
     * Create an instance of {@link SearchGroupsRequest }
     * 
     */
    public SearchGroupsRequest createSearchGroupsRequest() {
        // Returns a request whose required filter is still null; it must be set before marshalling
        // for the element to be present.
        return new SearchGroupsRequest();
    }

    /**
     * Create an instance of {@link Property }
     * 
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link CatalogObject }
     * 
     */
    public CatalogObject createCatalogObject() {
        return new CatalogObject();
    }

    /**
     * Create an instance of {@link ObjectPropertyName }
     * 
     */
    public ObjectPropertyName createObjectPropertyName() {
        return new ObjectPropertyName();
    }

    /**
     * Create an instance of {@link GetCategoriesRequest }
     * 
     */
    public GetCategoriesRequest createGetCategoriesRequest() {
        return new GetCategoriesRequest();
    }

    /**
     * Create an instance of {@link SearchTagsRequest }
     * 
     */
    public SearchTagsRequest createSearchTagsRequest() {
        // Like the group search request, the filter starts null and must be set by the caller.
        return new SearchTagsRequest();
    }

    /**
     * Create an instance of {@link GetGroupDetailsRequest }
     * 
     */
    public GetGroupDetailsRequest createGetGroupDetailsRequest() {
        return new GetGroupDetailsRequest();
    }

    /**
     * Create an instance of {@link SearchTagsResponse }
     * 
     */
    public SearchTagsResponse createSearchTagsResponse() {
        return new SearchTagsResponse();
    }

    /**
     * Create an instance of {@link FetchAllCustomPropertiesRequest }
     * 
     */
    public FetchAllCustomPropertiesRequest createFetchAllCustomPropertiesRequest() {
        return new FetchAllCustomPropertiesRequest();
    }

    /**
     * Create an instance of {@link SearchGroupsResponse }
     * 
     */
    public SearchGroupsResponse createSearchGroupsResponse() {
        return new SearchGroupsResponse();
    }

    /**
     * Create an instance of {@link FetchAllCustomPropertiesResponse }
     * 
     */
    public FetchAllCustomPropertiesResponse createFetchAllCustomPropertiesResponse() {
        return new FetchAllCustomPropertiesResponse();
    }

    /**
     * Create an instance of {@link GetTagDetailsResponse }
     * 
     */
    public GetTagDetailsResponse createGetTagDetailsResponse() {
        return new GetTagDetailsResponse();
    }

    /**
     * Create an instance of {@link PropertySet }
     * 
     */
    public PropertySet createPropertySet() {
        return new PropertySet();
    }

    /**
     * Create an instance of {@link Category }
     * 
     */
    public Category createCategory() {
        return new Category();
    }

    /**
     * Create an instance of {@link GetPropertyValueRequest }
     * 
     */
    public GetPropertyValueRequest createGetPropertyValueRequest() {
        return new GetPropertyValueRequest();
    }

    /**
     * Create an instance of {@link Fault }
     * 
     */
    public Fault createFault() {
        return new Fault();
    }

    /**
     * Create an instance of {@link GetCategoriesResponse }
     * 
     */
    public GetCategoriesResponse createGetCategoriesResponse() {
        return new GetCategoriesResponse();
    }

    /**
     * Create an instance of {@link ObjectPropertyValues }
     * 
     */
    public ObjectPropertyValues createObjectPropertyValues() {
        return new ObjectPropertyValues();
    }

    /**
     * Create an instance of {@link BrowseTagsResponse }
     * 
     */
    public BrowseTagsResponse createBrowseTagsResponse() {
        return new BrowseTagsResponse();
    }

    /**
     * Create an instance of {@link Tag }
     * 
     */
    public Tag createTag() {
        // A new Tag starts with deadTagIndicator false from the boolean field default, and all
        // lists null until their getters are called.
        return new Tag();
    }

}
