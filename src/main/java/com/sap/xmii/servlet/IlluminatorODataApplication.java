package com.sap.xmii.servlet;

import java.io.StringWriter;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ContextResolver;

import org.odata4j.core.ODataConstants;
import org.odata4j.core.OEntityKey;
import org.odata4j.format.FormatWriter;
import org.odata4j.format.FormatWriterFactory;
import org.odata4j.jersey.producer.resources.ODataApplication;
import org.odata4j.producer.BaseResponse;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.ODataProducer;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.resources.EntitiesRequestResource;
import org.odata4j.producer.resources.EntityRequestResource;
import org.odata4j.producer.resources.OptionsQueryParser;
import org.odata4j.producer.resources.PropertyRequestResource;

/**
 * The JAX-RS application of the OData servlet at /IlluminatorOData. It serves odata4j's own
 * resources, except that POST, PUT and DELETE on a namespace (for example
 * /IlluminatorOData/QueryTemplate?QueryTemplate=...&Mode=...) and on a navigation property go to
 * the methods of MIIODataProducer that take the query options, instead of the standard
 * ODataProducer methods that read the request body as an entity.
 */
public class IlluminatorODataApplication extends ODataApplication {

  @Override
  public Set<Class<?>> getClasses() {
    Set<Class<?>> classes = super.getClasses();
    classes.remove(EntitiesRequestResource.class);
    classes.remove(EntityRequestResource.class);
    classes.add(Entities.class);
    classes.add(Entity.class);
    return classes;
  }

  /**
   * Hands a modifying request to the producer: createEntity, updateEntity or deleteEntity for a
   * namespace, or getNavProperty with the HTTP method when a navigation property is named, and
   * writes the answer in the format that a GET gets.
   */
  static Response write(HttpHeaders httpHeaders, UriInfo uriInfo,
      ContextResolver<ODataProducer> producerResolver, String entitySetName, String id,
      String navProp, String method) {
    MultivaluedMap<String, String> options = uriInfo.getQueryParameters();
    QueryInfo info = new QueryInfo(OptionsQueryParser.parseInlineCount(options.getFirst("$inlinecount")),
        OptionsQueryParser.parseTop(options.getFirst("$top")),
        OptionsQueryParser.parseSkip(options.getFirst("$skip")),
        OptionsQueryParser.parseFilter(options.getFirst("$filter")),
        OptionsQueryParser.parseOrderBy(options.getFirst("$orderby")),
        OptionsQueryParser.parseSkipToken(options.getFirst("$skiptoken")),
        OptionsQueryParser.parseCustomOptions(uriInfo), null, null);
    MIIODataProducer producer = (MIIODataProducer) producerResolver.getContext(ODataProducer.class);
    BaseResponse response;
    if (navProp != null) {
      response = producer.getNavProperty(entitySetName, OEntityKey.parse(id), navProp, info, method);
    } else if (method.equals("POST")) {
      response = producer.createEntity(entitySetName, info);
    } else if (method.equals("PUT")) {
      response = producer.updateEntity(entitySetName, info);
    } else {
      response = producer.deleteEntity(entitySetName, info);
    }
    FormatWriter<EntitiesResponse> writer = FormatWriterFactory.getFormatWriter(EntitiesResponse.class,
        httpHeaders.getAcceptableMediaTypes(), options.getFirst("$format"), options.getFirst("$callback"));
    StringWriter out = new StringWriter();
    writer.write(uriInfo, out, (EntitiesResponse) response);
    return Response.ok(out.toString(), writer.getContentType())
        .header(ODataConstants.Headers.DATA_SERVICE_VERSION, ODataConstants.DATA_SERVICE_VERSION_HEADER)
        .build();
  }

  /** A namespace: GET as odata4j serves it; POST, PUT and DELETE through {@link #write}. */
  @Path("{entitySetName}{optionalParens: ((\\(\\))?)}")
  public static class Entities extends EntitiesRequestResource {

    @Override
    public Response createEntity(HttpHeaders httpHeaders, UriInfo uriInfo,
        ContextResolver<ODataProducer> producerResolver, String entitySetName, String payload) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, null, null, "POST");
    }

    @PUT
    public Response updateEntities(@Context HttpHeaders httpHeaders, @Context UriInfo uriInfo,
        @Context ContextResolver<ODataProducer> producerResolver,
        @PathParam("entitySetName") String entitySetName) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, null, null, "PUT");
    }

    @DELETE
    public Response deleteEntities(@Context HttpHeaders httpHeaders, @Context UriInfo uriInfo,
        @Context ContextResolver<ODataProducer> producerResolver,
        @PathParam("entitySetName") String entitySetName) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, null, null, "DELETE");
    }
  }

  /** An entity: as odata4j serves it, but its navigation properties are {@link NavProperty}. */
  @Path("{entitySetName}{id: \\(.+?\\)}")
  public static class Entity extends EntityRequestResource {
    @Context
    private HttpHeaders httpHeaders;
    @Context
    private UriInfo uriInfo;

    @Override
    public PropertyRequestResource getNavProperty() {
      return new NavProperty(httpHeaders, uriInfo);
    }

    @Override
    public PropertyRequestResource getSimpleNavProperty() {
      return new NavProperty(httpHeaders, uriInfo);
    }
  }

  /** A navigation property: GET as odata4j serves it; PUT, POST and DELETE through {@link #write}. */
  public static class NavProperty extends PropertyRequestResource {
    private final HttpHeaders httpHeaders;
    private final UriInfo uriInfo;

    NavProperty(HttpHeaders httpHeaders, UriInfo uriInfo) {
      this.httpHeaders = httpHeaders;
      this.uriInfo = uriInfo;
    }

    @Override
    public Response updateEntity(ContextResolver<ODataProducer> producerResolver,
        String entitySetName, String id, String navProp) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, id, navProp, "PUT");
    }

    @Override
    public Response mergeEntity(HttpHeaders httpHeaders, UriInfo uriInfo,
        ContextResolver<ODataProducer> producerResolver, String entitySetName, String id,
        String navProp, String payload) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, id, navProp, "POST");
    }

    @Override
    public Response deleteEntity(ContextResolver<ODataProducer> producerResolver,
        String entitySetName, String id, String navProp) {
      return write(httpHeaders, uriInfo, producerResolver, entitySetName, id, navProp, "DELETE");
    }
  }
}
