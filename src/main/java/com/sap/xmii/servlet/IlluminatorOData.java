/*
 * Serves OData V2 requests by running plant queries and shaping their XML results as entities. For
 * the KPI, Catalog and MDO namespaces, getEntities hands the request to a processor built from the
 * current entity sets. Every other request runs a query template through a servlet request bound
 * to the logged-in user, and the resulting Rowsets/Rowset/Columns/Row/Messages document becomes
 * entities. Each request first calls prepareMetadata, which rebuilds the shared type and set
 * builders and the metaData model, adds one Row property per result column, and returns the
 * query's document so it can be reused. Before a template runs, the user needs the ODataService
 * permission, and the request's Mode must appear in a static per-method table for the query's
 * document type. In the entity paths a failure becomes a single Rowsets entity carrying FatalError
 * text, and unsupported operations throw NotImplementedException.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpServletResponse;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.connectors.AlarmSuite.QueryFactory;
import com.sap.xmii.Illuminator.connectors.OLAP.OLAP;
import com.sap.xmii.Illuminator.connectors.XML.ModeQuery;
import com.sap.xmii.Illuminator.connectors.Xacute.XacuteConnector;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.bls.executables.actions.illuminator.QueryType;
import com.sap.xmii.catalog.odataservice.ProcessFactory;
import com.sap.xmii.catalog.odataservice.Processor;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.kpi.odataservice.KPIProcessFactory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.system.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.odata4j.core.NamedValue;
import org.odata4j.core.ODataVersion;
import org.odata4j.core.OEntities;
import org.odata4j.core.OEntity;
import org.odata4j.core.OEntityId;
import org.odata4j.core.OEntityKey;
import org.odata4j.core.OFunctionParameter;
import org.odata4j.core.OLink;
import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmAssociation;
import org.odata4j.edm.EdmAssociationEnd;
import org.odata4j.edm.EdmAssociationSet;
import org.odata4j.edm.EdmAssociationSetEnd;
import org.odata4j.edm.EdmComplexType;
import org.odata4j.edm.EdmDataServices;
import org.odata4j.edm.EdmEntityContainer;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.edm.EdmEntityType;
import org.odata4j.edm.EdmFunctionImport;
import org.odata4j.edm.EdmMultiplicity;
import org.odata4j.edm.EdmNavigationProperty;
import org.odata4j.edm.EdmProperty;
import org.odata4j.edm.EdmSchema;
import org.odata4j.edm.EdmSimpleType;
import org.odata4j.producer.BaseResponse;
import org.odata4j.producer.CountResponse;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.EntityIdResponse;
import org.odata4j.producer.EntityQueryInfo;
import org.odata4j.producer.EntityResponse;
import org.odata4j.producer.InlineCount;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;
import org.odata4j.producer.edm.MetadataProducer;
import org.odata4j.producer.exceptions.NotImplementedException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The builder fields and metaData always describe the model from the latest prepareMetadata call
 * on this instance. Every request method calls prepareMetadata before it reads them.
 */
public class IlluminatorOData implements MIIODataProducer {
  private static final Logger LOG = new Logger(IlluminatorOData.class);

  /**
   * Entity-type builders for the Messages, Rowsets, Rowset, Column and Row types. entityType is
   * the Rowsets type, the root entity that getEntities and error responses return. prepareMetadata
   * replaces all five on each call, and the Row type's properties differ per template.
   */
  private EdmEntityType.Builder messageEntityType;
  private EdmEntityType.Builder entityType;
  private EdmEntityType.Builder rowsetEntityType;
  private EdmEntityType.Builder columnEntityType;
  private EdmEntityType.Builder rowEntityType;

  /**
   * Entity-set builders over those types. They are passed to the namespace processors and to
   * IlluminatorODataResponseBuilder, so built entities name the sets of the current model. build()
   * is called on them only when a response is made.
   */
  private EdmEntitySet.Builder entityTypeSet;
  private EdmEntitySet.Builder columnEntityTypeSet;
  private EdmEntitySet.Builder rowEntityTypeSet;
  private EdmEntitySet.Builder rowsetEntityTypeSet;
  private EdmEntitySet.Builder messageEntityTypeSet;

  /**
   * Model assembled by the latest prepareMetadata call and returned by both getMetadata overloads.
   */
  private EdmDataServices metaData;
  /**
   * Replaced with a fresh list each time message elements are turned into entities in
   * getNavProperty or getNavPropertyCount. Only the latest request's messages are held.
   */
  private List<OEntity> messageEntities = new ArrayList<>();

  /**
   * getEntities compares namespaces to these names ignoring case. QUERY_TEMPLATE is also the name
   * of the custom option, the composite-key part and the Rowsets key property that name the
   * template to run.
   */
  private static String QUERY_TEMPLATE = "QueryTemplate";
  private static String CATALOG = "Catalog";
  private static String KPI = "KPI";
  private static String MDO = "MDO";

  /**
   * Localised error texts, loaded once with the JVM default locale. Every NotImplementedException
   * and FatalError message comes from here.
   */
  private static MessageCatalog catalog =
      new MessageCatalog(Locale.getDefault(), "bundles/ErrorMessages");

  /**
   * Allowed Mode values per upper-cased document type, one table per HTTP method, filled once by
   * the static block. A document type with no entry allows no mode for that method. For example,
   * only the KPI and MDO types have DELETE entries, so a DELETE on any other type fails
   * validation.
   */
  private static Map<String, List<String>> validationDataForGet =
      new HashMap<String, List<String>>();
  private static Map<String, List<String>> validationDataForPut =
      new HashMap<String, List<String>>();
  private static Map<String, List<String>> validationDataForPost =
      new HashMap<String, List<String>>();
  private static Map<String, List<String>> validationDataForDelete =
      new HashMap<String, List<String>>();

  /**
   * Request-type codes that select a validation table. findCorrectTypeOfRequest maps every
   * unrecognised method name to GET.
   */
  private static final int GET = 1;
  private static final int PUT = 2;
  private static final int POST = 3;
  private static final int DELETE = 4;
  /**
   * Template name taken from a navigation key. GET metadata builds on this instance use it when
   * the request's options name no template, and it stays set across later calls.
   */
  private String strQueryTemplate = null;

  static {
    // The tables must be filled before any instance validates a mode, so they are built in the
    // static initialiser.
    prepareDataForGet();
    prepareDataForPut();
    prepareDataForPost();
    prepareDataForDelete();
  }

  /**
   * Function imports are not offered, so every call throws with the localised not-implemented
   * text.
   */
  public BaseResponse callFunction(
      EdmFunctionImport functionImport,
      Map<String, OFunctionParameter> parameters,
      QueryInfo queryInfo) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  /**
   * Holds no resources, so there is nothing to release.
   */
  public void close() {}

  @Override
  public EntityResponse createEntity(String entitySetName, OEntity entity) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  public EntityResponse createEntity(
      String entitySetName, OEntityKey key, String navProperty, OEntity entity) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  public void createLink(OEntityId sourceId, String navProperty, OEntityId targetId) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  @Override
  public void deleteEntity(String entitySetName, OEntityKey key) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  public void deleteLink(OEntityId sourceId, String navProperty, OEntityKey targetKey) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  /**
   * Dispatches by namespace, ignoring case. KPI, Catalog and MDO each rebuild the model under
   * their own namespace and delegate to a processor from their own factory. Any other namespace is
   * treated as a query-template request: the template is run for GET by prepareMetadata, and the
   * resulting document is passed on so handleExecution can reuse it. That template comes from the
   * QueryTemplate option or the stored template, not from the namespace string.
   */
  @Override
  public EntitiesResponse getEntities(String nameSpace, QueryInfo info) {
    if (nameSpace.equalsIgnoreCase(KPI)) {
      // Must come before createProcessor, because the set fields passed to it are only assigned by
      // prepareMetadata.
      prepareMetadata(KPI, info);
      Processor modeProcessor = null;
      try {
        modeProcessor =
            KPIProcessFactory.createProcessor(
                info,
                entityTypeSet,
                columnEntityTypeSet,
                rowEntityTypeSet,
                rowsetEntityTypeSet,
                messageEntityTypeSet);
        return modeProcessor.processRequest();
      } catch (Exception e) {
        return buildErrorResponse(nameSpace, e, 0, null, null);
      }
    } else if (nameSpace.equalsIgnoreCase(CATALOG)) {
      prepareMetadata(CATALOG, info);
      // The processor is created outside the try, so an exception from the factory propagates
      // instead of becoming a FatalError response.
      Processor modeProcessor =
          ProcessFactory.createProcessor(
              info,
              entityTypeSet,
              columnEntityTypeSet,
              rowEntityTypeSet,
              rowsetEntityTypeSet,
              messageEntityTypeSet);
      try {
        // Catalog access needs the LiveETC read permission of the logged-in user, not the
        // ODataService permission used for query templates. Without it, the FatalError text names
        // the catalog service.
        if (hasCatalogPermission()) {
          return modeProcessor.processRequest();
        } else {
          String message =
              catalog.formatMessage(
                  "UNAUTHORIZED_SERVICE_ACCESS", new String[] {"Plant Information Catalog"});
          return buildErrorResponse(CATALOG, null, 0, null, message);
        }
      } catch (Exception e) {
        return buildErrorResponse(nameSpace, e, 0, null, null);
      }
    } else if (nameSpace.equalsIgnoreCase(MDO)) {
      prepareMetadata(MDO, info);
      Processor processor =
          com.sap.xmii.mdo.odataservice.ProcessFactory.createProcessor(
              info,
              entityTypeSet,
              columnEntityTypeSet,
              rowEntityTypeSet,
              rowsetEntityTypeSet,
              messageEntityTypeSet);
      try {
        return processor.processRequest();

      } catch (Exception e) {
        return buildErrorResponse(nameSpace, e, 0, null, null);
      }
    }

    // doc is null when the metadata run was skipped or failed; executeQuery then runs the query
    // itself with the merged parameters.
    Document doc = prepareMetadata(QUERY_TEMPLATE, info);
    return handleExecution(nameSpace, info, GET, doc);
  }

  @Override
  public EntitiesResponse updateEntity(String nameSpace, QueryInfo info) {
    Document doc = prepareMetadata(QUERY_TEMPLATE, info, PUT);
    return handleExecution(nameSpace, info, PUT, doc);
  }

  @Override
  public EntitiesResponse createEntity(String nameSpace, QueryInfo info) {
    if (nameSpace.equalsIgnoreCase(CATALOG)) {
      prepareMetadata(CATALOG, info);
      Processor modeProcessor =
          ProcessFactory.createProcessor(
              info,
              entityTypeSet,
              columnEntityTypeSet,
              rowEntityTypeSet,
              rowsetEntityTypeSet,
              messageEntityTypeSet);
      try {
        if (hasCatalogPermission()) {
          return modeProcessor.processRequest();
        } else {
          String message =
              catalog.formatMessage(
                  "UNAUTHORIZED_SERVICE_ACCESS", new String[] {"Plant Information Catalog"});
          return buildErrorResponse(CATALOG, null, 0, null, message);
        }
      } catch (Exception e) {
        return buildErrorResponse(nameSpace, e, 0, null, null);
      }
    } else {
      Document doc = prepareMetadata(QUERY_TEMPLATE, info, POST);
      return handleExecution(nameSpace, info, POST, doc);
    }
  }

  @Override
  public EntitiesResponse deleteEntity(String nameSpace, QueryInfo info) {
    Document doc = prepareMetadata(QUERY_TEMPLATE, info, DELETE);
    return handleExecution(nameSpace, info, DELETE, doc);
  }

  @Override
  public CountResponse getEntitiesCount(String namespace, QueryInfo info) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  public EntityIdResponse getLinks(OEntityId entityId, String navProperty) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  @Override
  public EdmDataServices getMetadata() {
    prepareMetadata(QUERY_TEMPLATE, null);
    return this.metaData;
  }

  @Override
  public EdmDataServices getMetadata(QueryInfo urlParameters) {
    prepareMetadata(QUERY_TEMPLATE, urlParameters);
    return this.metaData;
  }

  @Override
  public MetadataProducer getMetadataProducer() {
    return null;
  }

  /**
   * The value, as text, of the part of a composite key with the given name (matched ignoring
   * case), or null when the key is a single value or has no such part.
   */
  private static String complexKeyValue(OEntityKey key, String name) {
    // For a key (QueryTemplate='Plant/Query', RowsetId='1') and the name "querytemplate", this
    // returns "Plant/Query". A single-value key returns null without its value being read.
    if (key.getKeyType() == OEntityKey.KeyType.COMPLEX)
      for (NamedValue<?> value : key.asComplexValue())
        if (value.getName().equalsIgnoreCase(name))
          return value.getValue().toString();
    return null;
  }

  @Override
  public BaseResponse getNavProperty(
      String parent, OEntityKey key, String child, QueryInfo info, String method) {
    // Declared before the try so both catch blocks can pass whatever parameters were gathered to
    // the error response.
    Map<String, String> overriddenQueryParams = new HashMap<String, String>();
    try {

      // A template named in the key is stored on the instance so later calls on this instance
      // build metadata for that template when the request gives no QueryTemplate option.
      if (info.customOptions != null
          && StringUtil.isNullOrEmpty(info.customOptions.get(IlluminatorOData.QUERY_TEMPLATE))
          && complexKeyValue(key, IlluminatorOData.QUERY_TEMPLATE) != null) {
        setStrQueryTemplate(complexKeyValue(key, IlluminatorOData.QUERY_TEMPLATE));
      }
      // The metadata is built by running the query of the key's template, the one that is run
      // below, so that its document serves both and a command is not run twice.
      String keyTemplate = key.getKeyType() == OEntityKey.KeyType.SINGLE
          ? key.asSingleValue().toString() : complexKeyValue(key, QUERY_TEMPLATE);
      // The method is mapped the same way as for the check below, so the metadata run is validated
      // against the same mode table. A composite key with no QueryTemplate part gives a null
      // keyTemplate, and prepareMetadata then relies on the request option alone.
      Document metadataDoc =
          prepareMetadata(QUERY_TEMPLATE, info, findCorrectTypeOfRequest(method), keyTemplate);
      ByteArrayOutputStream oStream = new ByteArrayOutputStream();
      // RowsetId is 1-based. rowsetId stays 0 when the key has no RowsetId part, and a RowsetId
      // that is not an integer, such as 'x', becomes 1.
      int rowsetId = 0;
      // Rowset keys are composite: QueryTemplate names the template, RowsetId picks which Rowset
      // of the result to use, and other parts are ignored. Any other parent is read as a
      // single-value key holding the template name.
      if (parent.equalsIgnoreCase("Rowset")) {
        @SuppressWarnings("unchecked")
        Iterator<NamedValue<?>> values =
            key.asComplexValue().iterator();
        while (values.hasNext()) {
          NamedValue<?> value = values.next();
          if (value.getName().equalsIgnoreCase(QUERY_TEMPLATE))
            overriddenQueryParams.put(QUERY_TEMPLATE, value.getValue().toString());
          else if (value.getName().equalsIgnoreCase("RowsetId"))
            try {
              rowsetId = Integer.parseInt(value.getValue().toString());
            } catch (NumberFormatException ex) {
              rowsetId = 1;
            }
        }
      } else {
        String queryTemplate = key.asSingleValue().toString();
        overriddenQueryParams.put(QUERY_TEMPLATE, queryTemplate);
      }
      // The request carries a session for the logged-in user. Its IllegalStateException, when
      // nobody is logged in, is caught below and reported as a FatalError.
      MockHttpServletRequest request = prepareMockRequest();
      // A QueryTemplate request option overrides the key's template, because the custom options
      // are put over the key values. Both override the template's stored parameters.
      overriddenQueryParams = prepareQueryParams(info, request, overriddenQueryParams);
      User user = SessionHandler.getUser(request);
      // Running a template requires the ODataService system permission for the session user.
      if (!checkPermissions(user)) {
        String message =
            catalog.formatMessage(
                "UNAUTHORIZED_SERVICE_ACCESS", new String[] {"ODataService"});
        return buildErrorResponse(QUERY_TEMPLATE, null, 0, overriddenQueryParams, message);
      }
      int type = findCorrectTypeOfRequest(method);
      // Mode must be listed for the document type in this method's table. A request with neither
      // DocType nor Server throws, and the outer catch reports the exception text.
      boolean valid = validateRequestMode(overriddenQueryParams, type);
      if (!valid) {
        return buildErrorResponse(QUERY_TEMPLATE, null, type, overriddenQueryParams, null);
      }
      try {
        // The query runs here only when prepareMetadata did not run it.
        Document doc = metadataDoc;
        // doc is null when prepareMetadata skipped the run (no template or server, a failed check)
        // or failed. The query then runs here, writing XML into oStream, which is parsed as UTF-8.
        if (doc == null) {
          QueryData data = prepareQueryData(overriddenQueryParams, oStream, request);
          MockHttpServletResponse response = new MockHttpServletResponse();
          data.setResponse(response);
          ServiceManager.run(data, data.getBuilder(), false);

          doc = XMLHandler.createDocument((oStream.toString("UTF-8")));
        }
        IlluminatorODataResponseBuilder builder =
            new IlluminatorODataResponseBuilder(
                entityTypeSet,
                columnEntityTypeSet,
                rowEntityTypeSet,
                rowsetEntityTypeSet,
                messageEntityTypeSet);
        List<OEntity> rowsetEntities = null;
        // info.skip becomes the builder's offset; -1 tells it that no skip was requested.
        if (info.skip != null) {
          rowsetEntities =
              builder.buildColumnsAndRowsProperties(
                  doc,
                  QUERY_TEMPLATE,
                  overriddenQueryParams.get(QUERY_TEMPLATE),
                  info.skip,
                  info.orderBy,
                  info.filter);
        } else {
          rowsetEntities =
              builder.buildColumnsAndRowsProperties(
                  doc,
                  QUERY_TEMPLATE,
                  overriddenQueryParams.get(QUERY_TEMPLATE),
                  -1,
                  info.orderBy,
                  info.filter);
        }
        // The count of the returned entities is given when all pages' count is requested.
        boolean countRequested = info.inlineCount == InlineCount.ALLPAGES;
        List<OEntity> rowEntities;
        if (parent.equalsIgnoreCase("Rowset") && child.equalsIgnoreCase("Row")) {
          // RowsetId is 1-based: with two Rowsets in the result, 2 picks the second and 3 is
          // rejected with INVALID_ROWSET_ID.
          if (rowsetId > rowsetEntities.size()) {
            throw new Exception(catalog.format("INVALID_ROWSET_ID"));
          }
          // Each Rowset entity reaches its rows and columns through links titled Row and Column.
          // If no Row link exists the empty list is returned, and if several match the last one
          // wins.
          List<OLink> rowsetLinks = rowsetEntities.get(rowsetId - 1).getLinks();
          rowEntities = new ArrayList<OEntity>();
          for (OLink rowsetLink : rowsetLinks) {
            if (rowsetLink.getTitle().equalsIgnoreCase("Row")) {
              rowEntities = rowsetLink.getRelatedEntities();
            }
          }

          return Responses.entities(
              rowEntities, rowEntityTypeSet.build(),
              countRequested ? Integer.valueOf(rowEntities.size()) : null, info.skipToken);
        } else if (parent.equalsIgnoreCase("Rowset") && child.equalsIgnoreCase("Column")) {
          if (rowsetId > rowsetEntities.size()) {
            throw new Exception(catalog.format("INVALID_ROWSET_ID"));
          }
          List<OLink> rowsetLinks = rowsetEntities.get(rowsetId - 1).getLinks();
          List<OEntity> columnEntities = new ArrayList<OEntity>();
          for (OLink rowsetLink : rowsetLinks) {
            if (rowsetLink.getTitle().equalsIgnoreCase("Column")) {
              columnEntities = rowsetLink.getRelatedEntities();
            }
          }

          return Responses.entities(
              columnEntities, columnEntityTypeSet.build(),
              countRequested ? Integer.valueOf(columnEntities.size()) : null, info.skipToken);
        } else if (parent.equalsIgnoreCase("Rowsets") && child.equalsIgnoreCase("Rowset")) {
          return Responses.entities(
              rowsetEntities, rowsetEntityTypeSet.build(),
              countRequested ? Integer.valueOf(rowsetEntities.size()) : null, info.skipToken);
        } else if (parent.equalsIgnoreCase("Rowsets") && child.equalsIgnoreCase("Messages")) {

          // Messages are read straight from the document rather than from the built Rowset
          // entities. Each message node's text becomes one Messages entity, and all of them share
          // the key value "Message".
          messageEntities = new ArrayList<OEntity>();
          List<OProperty<?>> messageProperties = new ArrayList<OProperty<?>>();
          NodeList eMessages = IllumXmlUtilities.getMessagesFromDocument(doc);
          if (eMessages != null) {
            for (int i = 0; i < eMessages.getLength(); i++) {
              Node message = eMessages.item(i);
              String text = XMLHandler.getNodeValue(message);
              messageProperties = new ArrayList<OProperty<?>>();
              messageProperties.add(OProperties.string("Message", text));
              List<OLink> links = new ArrayList<OLink>();
              messageEntities.add(
                  OEntities.create(
                      messageEntityTypeSet.build(),
                      OEntityKey.create("Message"),
                      messageProperties,
                      links));
            }
          }
          return Responses.entities(
              messageEntities, messageEntityTypeSet.build(),
              countRequested ? Integer.valueOf(messageEntities.size()) : null, info.skipToken);
        } else {
          // Any other parent/child pair, such as Rowsets to Column, throws here. The catch below
          // turns that into a FatalError response.
          throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
        }
      } catch (Exception e) {

        // The inner catch covers running the query and building entities, and the outer one covers
        // setup. Both produce the same FatalError Rowsets entity under the QueryTemplate
        // namespace.
        return buildErrorResponse(QUERY_TEMPLATE, e, 0, overriddenQueryParams, null);
      }
    } catch (Exception e) {

      return buildErrorResponse(QUERY_TEMPLATE, e, 0, overriddenQueryParams, null);
    }
  }

  @Override
  public BaseResponse getNavProperty(
      String parent, OEntityKey key, String child, QueryInfo info) {
    // Navigation without a method is treated as GET for both metadata and mode validation.
    return getNavProperty(parent, key, child, info, "GET");
  }

  @Override
  public EntityResponse getEntity(
      String entitySetName, OEntityKey key, EntityQueryInfo queryInfo) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  @Override
  public CountResponse getNavPropertyCount(
      String parent, OEntityKey key, String child, QueryInfo info)  {
    MIICountResponse cr = new MIICountResponse();
    Map<String, String> overriddenQueryParams = new HashMap<String, String>();
    try {
      // Builds the model for GET with the stored template, not the key's template.
      prepareMetadata(QUERY_TEMPLATE, info);
      ByteArrayOutputStream oStream = new ByteArrayOutputStream();
      int rowsetId = 0;
      if (parent.equalsIgnoreCase("Rowset")) {
        @SuppressWarnings("unchecked")
        Iterator<NamedValue<?>> values =
            key.asComplexValue().iterator();
        while (values.hasNext()) {
          NamedValue<?> value = values.next();
          if (value.getName().equalsIgnoreCase(QUERY_TEMPLATE))
            overriddenQueryParams.put(QUERY_TEMPLATE, value.getValue().toString());
          else if (value.getName().equalsIgnoreCase("RowsetId"))
            try {
              rowsetId = Integer.parseInt(value.getValue().toString());
            } catch (NumberFormatException ex) {
              rowsetId = 1;
            }
        }
      } else {
        String queryTemplate = key.asSingleValue().toString();
        overriddenQueryParams.put(QUERY_TEMPLATE, queryTemplate);
      }
      MockHttpServletRequest request = prepareMockRequest();

      overriddenQueryParams = prepareQueryParams(info, request, overriddenQueryParams);
      User user = SessionHandler.getUser(request);
      if (!checkPermissions(user)) {
        String message =
            catalog.formatMessage(
                "UNAUTHORIZED_SERVICE_ACCESS", new String[] {"ODataService"});
        throw new Exception(message);
      }
      // Counting is always validated against the GET table, whatever method the caller used.
      int type = findCorrectTypeOfRequest("GET");
      boolean valid = validateRequestMode(overriddenQueryParams, type);
      if (!valid) {
        throw new Exception("bad");
      }
      try {
        QueryData data = prepareQueryData(overriddenQueryParams, oStream, request);
        MockHttpServletResponse response = new MockHttpServletResponse();
        data.setResponse(response);
        Document doc = null;
        ServiceManager.run(data, data.getBuilder(), false);

        doc = XMLHandler.createDocument((oStream.toString("UTF-8")));
        int offset = -1;
        // The offset only affects the fallback entity builds; the XPath counts cover every element
        // regardless of skip.
        if (info != null && info.skip != null) offset = info.skip;
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();

        if (parent.equalsIgnoreCase("Rowset") && child.equalsIgnoreCase("Row")) {
          int count = -1;
          try {
            // The expression counts Row elements across every Rowset in the document, not just the
            // one RowsetId picks. With two Rowsets of 3 and 4 rows it gives 7.
            XPathExpression xpr = xpath.compile("count(/Rowsets/Rowset/Row)");
            Object obj = xpr.evaluate(doc, XPathConstants.NUMBER);
            // Any failure to compile, evaluate or parse leaves count at -1, which sends the code
            // to the entity-building branch below.
            count = Integer.valueOf(String.valueOf(obj));
          } catch (Exception e) {
            // IGNORE
          }
          // A zero count also falls through to building entities, whose list size is then
          // reported.
          if (count > 0) cr.setCount(count);
          else {
            IlluminatorODataResponseBuilder builder =
                new IlluminatorODataResponseBuilder(
                    entityTypeSet,
                    columnEntityTypeSet,
                    rowEntityTypeSet,
                    rowsetEntityTypeSet,
                    messageEntityTypeSet);
            List<OEntity> rowsetEntities =
                builder.buildColumnsAndRowsProperties(
                    doc,
                    QUERY_TEMPLATE,
                    overriddenQueryParams.get(QUERY_TEMPLATE),
                    offset,
                    info.orderBy,
                    info.filter);
            List<OEntity> rowEntities;

            // Same 1-based RowsetId bound as in getNavProperty; the exception is reported through
            // the count's error.
            if (rowsetId > rowsetEntities.size()) {
              throw new Exception(catalog.format("INVALID_ROWSET_ID"));
            }
            List<OLink> rowsetLinks = rowsetEntities.get(rowsetId - 1).getLinks();
            rowEntities = new ArrayList<OEntity>();
            for (OLink rowsetLink : rowsetLinks) {
              if (rowsetLink.getTitle().equalsIgnoreCase("Row")) {
                rowEntities = rowsetLink.getRelatedEntities();
              }
            }

            cr.setCount(rowEntities.size());
          }

        } else if (parent.equalsIgnoreCase("Rowset") && child.equalsIgnoreCase("Column")) {
          int count = -1;
          try {
            XPathExpression xpr =
                xpath.compile("count(/Rowsets/Rowset/Columns/Column)");
            Object obj = xpr.evaluate(doc, XPathConstants.NUMBER);
            count = Integer.valueOf(String.valueOf(obj));
          } catch (Exception e) {
            // IGNORE
          }
          if (count > 0) cr.setCount(count);
          else {
            IlluminatorODataResponseBuilder builder =
                new IlluminatorODataResponseBuilder(
                    entityTypeSet,
                    columnEntityTypeSet,
                    rowEntityTypeSet,
                    rowsetEntityTypeSet,
                    messageEntityTypeSet);
            List<OEntity> rowsetEntities =
                builder.buildColumnsAndRowsProperties(
                    doc,
                    QUERY_TEMPLATE,
                    overriddenQueryParams.get(QUERY_TEMPLATE),
                    offset,
                    info.orderBy,
                    info.filter);

            if (rowsetId > rowsetEntities.size()) {
              throw new Exception(catalog.format("INVALID_ROWSET_ID"));
            }
            List<OLink> rowsetLinks = rowsetEntities.get(rowsetId - 1).getLinks();
            List<OEntity> columnEntities = new ArrayList<OEntity>();
            for (OLink rowsetLink : rowsetLinks) {
              if (rowsetLink.getTitle().equalsIgnoreCase("Column")) {
                columnEntities = rowsetLink.getRelatedEntities();
              }
            }
            cr.setCount(columnEntities.size());
          }
        } else if (parent.equalsIgnoreCase("Rowsets") && child.equalsIgnoreCase("Rowset")) {
          int count = -1;
          try {
            // Counts Rowset elements directly under the root Rowsets element.
            XPathExpression xpr = xpath.compile("count(/Rowsets/Rowset)");
            Object obj = xpr.evaluate(doc, XPathConstants.NUMBER);
            count = Integer.valueOf(String.valueOf(obj));
          } catch (Exception e) {
            // IGNORE
          }
          if (count > 0) cr.setCount(count);
          else {
            IlluminatorODataResponseBuilder builder =
                new IlluminatorODataResponseBuilder(
                    entityTypeSet,
                    columnEntityTypeSet,
                    rowEntityTypeSet,
                    rowsetEntityTypeSet,
                    messageEntityTypeSet);
            List<OEntity> rowsetEntities =
                builder.buildColumnsAndRowsProperties(
                    doc,
                    QUERY_TEMPLATE,
                    overriddenQueryParams.get(QUERY_TEMPLATE),
                    offset,
                    info.orderBy,
                    info.filter);
            cr.setCount(rowsetEntities.size());
          }
        } else if (parent.equalsIgnoreCase("Rowsets") && child.equalsIgnoreCase("Messages")) {
          int count = -1;
          try {
            // Counts elements named Messages that are children of the root, not the individual
            // message nodes the fallback reads.
            XPathExpression xpr = xpath.compile("count(/Rowsets/Messages)");
            Object obj = xpr.evaluate(doc, XPathConstants.NUMBER);
            count = Integer.valueOf(String.valueOf(obj));
          } catch (Exception e) {
            // IGNORE
          }
          if (count > 0) cr.setCount(count);
          else {
            // The entities are built and kept in messageEntities, but only the number of message
            // nodes is reported.
            messageEntities = new ArrayList<OEntity>();
            List<OProperty<?>> messageProperties = new ArrayList<OProperty<?>>();
            NodeList eMessages = IllumXmlUtilities.getMessagesFromDocument(doc);
            if (eMessages != null) {
              for (int i = 0; i < eMessages.getLength(); i++) {
                Node message = eMessages.item(i);
                String text = XMLHandler.getNodeValue(message);
                messageProperties = new ArrayList<OProperty<?>>();
                messageProperties.add(OProperties.string("Message", text));
                List<OLink> links = new ArrayList<OLink>();
                messageEntities.add(
                    OEntities.create(
                        messageEntityTypeSet.build(),
                        OEntityKey.create("Message"),
                        messageProperties,
                        links));
              }
            }
            cr.setCount(eMessages.getLength());
          }
        } else {
          throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
        }
      } catch (Exception e) {
        // Rethrown so the outer catch records it on the count response.
        throw e;
      }
    } catch (Exception e) {
      // -1 marks the count as failed, and the cause is carried on the response's error.
      cr.setCount(-1);
      cr.setError(e);
    }
    return cr;
  }

  @Override
  public void mergeEntity(String entitySetName, OEntity entity) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  @Override
  public void updateEntity(String entitySetName, OEntity entity) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  public void updateLink(
      OEntityId sourceId, String navProperty, OEntityKey sourceKey, OEntityId targetId) {
    throw new NotImplementedException(catalog.format("METHOD_NOT_IMPLEMENTED"));
  }

  /**
   * Shared path for query-template requests from getEntities, updateEntity, createEntity and
   * deleteEntity. Parameters come only from the request's options and the template they name,
   * never from a key. After the ODataService permission and the mode check for type, it returns
   * the Rowsets entities from executeQuery, reusing doc when it is not null.
   */
  private EntitiesResponse handleExecution(
      String nameSpace, QueryInfo info, int type, Document doc) {
    Map<String, String> overriddenQueryParams = new HashMap<String, String>();
    try {
      MockHttpServletRequest request = prepareMockRequest();

      overriddenQueryParams = prepareQueryParams(info, request, new HashMap<String, String>());
      User user = SessionHandler.getUser(request);
      if (!checkPermissions(user)) {
        String message =
            catalog.formatMessage(
                "UNAUTHORIZED_SERVICE_ACCESS", new String[] {"ODataService"});
        return buildErrorResponse(nameSpace, null, 0, overriddenQueryParams, message);
      }

      boolean valid = validateRequestMode(overriddenQueryParams, type);
      if (!valid) {
        // type is passed so the error text can list the modes valid for this method and document
        // type.
        return buildErrorResponse(nameSpace, null, type, overriddenQueryParams, null);
      }
      try {
        List<OEntity> entities =
            executeQuery(overriddenQueryParams, nameSpace, request, doc);
        return Responses.entities(entities, entityTypeSet.build(), null, null);

      } catch (Exception e) {
        return buildErrorResponse(nameSpace, e, 0, overriddenQueryParams, null);
      }
    } catch (Exception e) {
      return buildErrorResponse(nameSpace, e, 0, overriddenQueryParams, null);
    }
  }

  /**
   * Runs the query only when no document was passed in, then turns the whole document into Rowsets
   * entities with IlluminatorODataResponseBuilder. The row offset comes from the $skip text that
   * prepareQueryParams stored.
   */
  private List<OEntity> executeQuery(
      Map<String, String> overriddenQueryParams,
      String nameSpace,
      MockHttpServletRequest request,
      Document doc)
      throws Exception {
    if (doc == null) {
      ByteArrayOutputStream oStream = new ByteArrayOutputStream();
      QueryData data = prepareQueryData(overriddenQueryParams, oStream, request);
      MockHttpServletResponse response = new MockHttpServletResponse();
      data.setResponse(response);
      ServiceManager.run(data, data.getBuilder(), false);

      doc = XMLHandler.createDocument((oStream.toString("UTF-8")));
    }
    IlluminatorODataResponseBuilder builder =
        new IlluminatorODataResponseBuilder(
            entityTypeSet,
            columnEntityTypeSet,
            rowEntityTypeSet,
            rowsetEntityTypeSet,
            messageEntityTypeSet);
    int offset = -1;
    // prepareQueryParams stores String.valueOf(info.skip), so an absent skip arrives as the text
    // "null". That text fails to parse and leaves offset at -1, while "20" gives 20.
    String sOffset = overriddenQueryParams.get("$skip");
    if (!StringUtil.isNullOrEmpty(sOffset))
      try {
        offset = Integer.valueOf(sOffset);
      } catch (Exception e) {
        // IGNORE
      }
    return builder.buildResponse(
        doc, QUERY_TEMPLATE, overriddenQueryParams.get(QUERY_TEMPLATE), offset);
  }

  /**
   * Merges parameters in rising precedence: the stored template's own parameters, then
   * customParams (the caller's values overwritten by the request's custom options), then $top,
   * $skip and $skipToken from info. For example, a template saved with Mode=Select and a request
   * option Mode=Info runs with Mode=Info. customParams is modified in place. When
   * TemplateManager.get returns null for the session user, only the request values are used.
   */
  private Map<String, String> prepareQueryParams(
      QueryInfo info, HttpServletRequest request, Map<String, String> customParams) {
    customParams.putAll(info.customOptions);
    User user = SessionHandler.getUser(request);
    Map<String, String> overriddenQueryParams = new HashMap<String, String>();
    String templateName = customParams.get("QueryTemplate");
    if (!StringUtil.isNullOrEmpty(templateName)) {
      Template template = TemplateManager.get(templateName, user);
      if (template != null) {
        overriddenQueryParams = template.getMap();
      }
    }
    overriddenQueryParams.putAll(customParams);
    // Absent paging values become the text "null". executeQuery relies on that text failing to
    // parse for $skip.
    overriddenQueryParams.put("$top", String.valueOf(info.top));
    overriddenQueryParams.put("$skip", String.valueOf(info.skip));
    overriddenQueryParams.put("$skipToken", String.valueOf(info.skipToken));
    return overriddenQueryParams;
  }

  /**
   * Builds a request addressed to the local host URL and attaches a session created for the
   * logged-in user, so the services it reaches see that user. Throws IllegalStateException when
   * nobody is logged in.
   */
  private MockHttpServletRequest prepareMockRequest() throws Exception {
    MockHttpServletRequest request = null;

    request = new MockHttpServletRequest(IllumWebUtil.getLocalHostURL(), "UTF-8");

    User user = null;
    IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();
    if (iUsr == null) {
      throw new IllegalStateException("No logged in user");
    }

    user = new UMEManager().convert(iUsr);
    request.setHttpSession(SessionHandler.create(request, user, false));

    return request;
  }

  /**
   * Wraps the parameters as query input and directs the query's output to oStream. The request is
   * attached here; callers set the response before ServiceManager.run.
   */
  private QueryData prepareQueryData(
      Map<String, String> queryParams, OutputStream oStream, MockHttpServletRequest request) {
    InputParams params = new InputParams(queryParams);
    QueryData data = new QueryData(params, oStream);
    data.setRequest(request);
    return data;
  }

  /**
   * Finds the document type from DocType, or, when DocType is absent, from the named server's
   * connector type followed by "Query". The result is upper-cased with the English locale so
   * lookups do not depend on the default locale; for example, a connector type "Xacute" gives
   * "XACUTEQUERY", the key prepareDataForGet stores. Mode is then checked against that type's list
   * for the request type. A type code matching no case returns false.
   */
  private boolean validateRequestMode(Map<String, String> queryParams, int type)
      throws SQLException, Exception {
    boolean response = false;
    String queryType = queryParams.get("DocType");
    if (queryType == null) {
      if (queryParams.get("Server") == null) {
        throw new Exception(
            "Query does not exist. If you are using a dynamic query please specify valid server name");
      } else {
        Server server = ServerManager.get(queryParams.get("Server"));
        queryType = server.getConnectorType() + "Query";
        queryType = queryType.toUpperCase(Locale.ENGLISH);
      }
    } else {
      queryType = queryType.toUpperCase(Locale.ENGLISH);
    }
    switch (type) {
      case GET:
        response = validate(IlluminatorOData.validationDataForGet.get(queryType), queryParams);
        break;
      case PUT:
        response = validate(IlluminatorOData.validationDataForPut.get(queryType), queryParams);
        break;
      case POST:
        response = validate(IlluminatorOData.validationDataForPost.get(queryType), queryParams);
        break;
      case DELETE:
        response = validate(IlluminatorOData.validationDataForDelete.get(queryType), queryParams);
        break;
    }
    return response;
  }

  /**
   * True only when the list exists, is not empty and contains Mode. The comparison is
   * case-sensitive, so "select" does not match "Select".
   */
  private boolean validate(List<String> validModes, Map<String, String> queryParams) {
    if (validModes == null || validModes.size() <= 0) return false;
    else if (validModes.contains(queryParams.get("Mode"))) {
      return true;
    }
    return false;
  }

  /**
   * Metadata for a GET, which also applies the template stored by getNavProperty.
   */
  private Document prepareMetadata(String namespace, QueryInfo info) {
    return prepareMetadata(namespace, info, GET);
  }

  /**
   * Only GET requests fall back to the stored template; other methods pass none.
   */
  private Document prepareMetadata(String namespace, QueryInfo info, int requestType) {
    return prepareMetadata(
        namespace, info, requestType, requestType == GET ? getStrQueryTemplate() : null);
  }

  /**
   * As above, for the given template (none when null) where the request's options name none.
   */
  private Document prepareMetadata(
      String namespace, QueryInfo info, int requestType, String queryTemplate) {
    List<EdmProperty.Builder> queryRowProperties = new ArrayList<EdmProperty.Builder>();
    Document doc = null;
    if (info != null) {
      Map<String, String> overriddenQueryParams = new HashMap<String, String>();
      try {

        MockHttpServletRequest request = prepareMockRequest();

        HashMap<String, String> customParams = new HashMap<String, String>();
        // Falls back to the given template when no QueryTemplate option is given.
        if (queryTemplate != null)
          customParams.put(QUERY_TEMPLATE, queryTemplate);

        // Request options override the fallback template, as in prepareQueryParams.
        overriddenQueryParams = prepareQueryParams(info, request, customParams);
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        QueryData data = prepareQueryData(overriddenQueryParams, oStream, request);
        // The checks run in this order, so permission and mode are examined only once the
        // parameters name a template or server. An exception from validateRequestMode is caught
        // and logged below.
        if (data.hasTemplateOrServer()
            && checkPermissions(SessionHandler.getUser(request))
            && validateRequestMode(overriddenQueryParams, requestType)) {
          MockHttpServletResponse response = new MockHttpServletResponse();
          data.setResponse(response);
          ServiceManager.run(data, data.getBuilder(), false);

          doc = XMLHandler.createDocument((oStream.toString("UTF-8")));

          NodeList columnList = IllumXmlUtilities.getColumnListFromDocument(doc);
          for (int i = 0; i < columnList.getLength(); i++) {
            Node colNode = columnList.item(i);
            // Only element nodes are read, so text nodes between the columns are skipped.
            if (colNode != null && colNode.getNodeType() == Node.ELEMENT_NODE) {
              NamedNodeMap attribs = colNode.getAttributes();
              String columnName = null;
              VariantDataTypes type = null;
              Node attrib = attribs.getNamedItem("Name");
              if (attrib != null && attrib.getNodeType() == Node.ATTRIBUTE_NODE) {
                Attr attr = (Attr) attrib;
                columnName = attr.getValue();
              }
              attrib = attribs.getNamedItem("SQLDataType");
              // The type is read only for named columns. A non-numeric SQLDataType throws and ends
              // the scan, and the catch below keeps the properties gathered up to that column.
              if (columnName != null && attrib != null && attrib.getNodeType() == Node.ATTRIBUTE_NODE) {
                Attr attr = (Attr) attrib;
                type = VariantDataTypes.getTypeFromSqlType(Integer.parseInt(attr.getValue()));
              }
              // A column whose SQL type code has no variant type is left out of the Row type. For
              // example, Name="Temp" with a code that maps to DOUBLE becomes a Row property Temp
              // of type Edm.Double.
              if (columnName != null && type != null) {
                queryRowProperties.add(
                    EdmProperty.newBuilder(columnName).setType(resolveEdmTypeFromVariantDataType(type)));
              }
            }
          }
        } else {
          // Reached when no template or server is named, the permission is missing or the mode is
          // not valid for this method. The model is still built, but without query columns.
          LOG.warn(
              "building metadata document was not possible for "
                  + namespace
                  + ", "
                  + info.customOptions);
        }
      } catch (Exception e) {
        LOG.error("building metadata document is incomplete", e);
      }
    }

    List<EdmEntityType.Builder> entityTypes = new ArrayList<EdmEntityType.Builder>();
    List<EdmComplexType.Builder> complexList = new LinkedList<EdmComplexType.Builder>();

    // The Column type describes result columns and is keyed by Name.
    List<EdmProperty.Builder> columnProperties = new ArrayList<EdmProperty.Builder>();
    columnProperties.add(EdmProperty.newBuilder("Description").setType(EdmSimpleType.STRING));
    columnProperties.add(EdmProperty.newBuilder("MaxRange").setType(EdmSimpleType.DECIMAL));
    columnProperties.add(EdmProperty.newBuilder("MinRange").setType(EdmSimpleType.DECIMAL));
    columnProperties.add(EdmProperty.newBuilder("Name").setType(EdmSimpleType.STRING));
    columnProperties.add(EdmProperty.newBuilder("SQLDataType").setType(EdmSimpleType.INT32));
    columnProperties.add(EdmProperty.newBuilder("SourceColumn").setType(EdmSimpleType.STRING));
    List<String> columnKeys = new ArrayList<String>();
    columnKeys.add("Name");
    columnEntityType =
        EdmEntityType.newBuilder()
            .setNamespace(namespace)
            .setName("Column")
            .addProperties(columnProperties)
            .addKeys(columnKeys);

    // Row is keyed by RowId, and the query's columns follow it. This makes the Row type differ per
    // template while the other types stay fixed.
    List<String> rowKeys = new ArrayList<String>();
    rowKeys.add("RowId");
    List<EdmProperty.Builder> rowProperties = new ArrayList<EdmProperty.Builder>();
    rowProperties.add(EdmProperty.newBuilder("RowId").setType(EdmSimpleType.STRING));
    if (queryRowProperties.size() > 0) {
      rowProperties.addAll(queryRowProperties);
    }
    rowEntityType =
        EdmEntityType.newBuilder()
            .setNamespace(namespace)
            .setName("Row")
            .addProperties(rowProperties)
            .addKeys(rowKeys);

    // Messages entities are keyed by their Message text.
    List<EdmProperty.Builder> messagesProperties = new ArrayList<EdmProperty.Builder>();
    messagesProperties.add(EdmProperty.newBuilder("Message").setType(EdmSimpleType.STRING));
    List<String> messageKeys = new ArrayList<String>();
    messageKeys.add("Message");
    messageEntityType =
        EdmEntityType.newBuilder()
            .setNamespace(namespace)
            .setName("Messages")
            .addProperties(messagesProperties)
            .addKeys(messageKeys);

    // Rowset has only RowsetId as a property but is keyed by RowsetId and QueryTemplate, the
    // composite key getNavProperty parses.
    List<EdmProperty.Builder> rowsetTypeProperties = new ArrayList<EdmProperty.Builder>();
    rowsetTypeProperties.add(EdmProperty.newBuilder("RowsetId").setType(EdmSimpleType.STRING));
    List<String> rowsetKeys = new ArrayList<String>();
    rowsetKeys.add("RowsetId");
    rowsetKeys.add(QUERY_TEMPLATE);

    rowsetEntityType =
        EdmEntityType.newBuilder()
            .setNamespace(namespace)
            .setName("Rowset")
            .addProperties(rowsetTypeProperties)
            .addKeys(rowsetKeys);

    // Every association end is many-valued. Their role names are repeated by the association-set
    // ends below.
    EdmAssociationEnd.Builder columnEnd =
        EdmAssociationEnd.newBuilder()
            .setType(columnEntityType)
            .setMultiplicity(EdmMultiplicity.MANY)
            .setRole("ColumnRole");
    EdmAssociationEnd.Builder rowEnd =
        EdmAssociationEnd.newBuilder()
            .setType(rowEntityType)
            .setMultiplicity(EdmMultiplicity.MANY)
            .setRole("RowRole");
    EdmAssociationEnd.Builder rowsetEnd =
        EdmAssociationEnd.newBuilder()
            .setType(rowsetEntityType)
            .setMultiplicity(EdmMultiplicity.MANY)
            .setRole("RowsetRole");
    EdmAssociationEnd.Builder messageEnd =
        EdmAssociationEnd.newBuilder()
            .setType(messageEntityType)
            .setMultiplicity(EdmMultiplicity.MANY)
            .setRole("MessagesRole");
    // Column and Row lead from a Rowset, while Rowset and Message (built below) lead from Rowsets.
    EdmNavigationProperty.Builder navPropertyColumn =
        EdmNavigationProperty.newBuilder("Column")
            .setFromTo(rowsetEnd, columnEnd)
            .setName("Column");
    EdmNavigationProperty.Builder navPropertyRow =
        EdmNavigationProperty.newBuilder("Row")
            .setFromTo(rowsetEnd, rowEnd)
            .setName("Row");

    // Rowsets, the root type, carries the run's header: FatalError, which buildErrorResponse
    // fills; the three dates; Version; and QueryTemplate, which is its key.
    List<EdmProperty.Builder> rowSetsTypeProperties = new ArrayList<EdmProperty.Builder>();
    rowSetsTypeProperties.add(
        EdmProperty.newBuilder("FatalError").setType(EdmSimpleType.STRING).setNullable(true));
    rowSetsTypeProperties.add(EdmProperty.newBuilder("DateCreated").setType(EdmSimpleType.DATETIME));
    rowSetsTypeProperties.add(EdmProperty.newBuilder("EndDate").setType(EdmSimpleType.DATETIME));
    rowSetsTypeProperties.add(EdmProperty.newBuilder("StartDate").setType(EdmSimpleType.DATETIME));
    rowSetsTypeProperties.add(EdmProperty.newBuilder("Version").setType(EdmSimpleType.STRING));
    rowSetsTypeProperties.add(
        EdmProperty.newBuilder(QUERY_TEMPLATE).setType(EdmSimpleType.STRING));
    List<String> keys = new ArrayList<String>();
    keys.add(QUERY_TEMPLATE);
    entityType =
        EdmEntityType.newBuilder()
            .setNamespace(namespace)
            .setName("Rowsets")
            .addKeys(keys)
            .addProperties(rowSetsTypeProperties);
    EdmAssociationEnd.Builder rowsetsEnd =
        EdmAssociationEnd.newBuilder()
            .setType(entityType)
            .setMultiplicity(EdmMultiplicity.MANY)
            .setRole("RowsetsRole");
    EdmNavigationProperty.Builder navPropertyRowset =
        EdmNavigationProperty.newBuilder("Rowset")
            .setFromTo(rowsetsEnd, rowsetEnd)
            .setName("Rowset");
    EdmNavigationProperty.Builder navPropertyMessage =
        EdmNavigationProperty.newBuilder("Message")
            .setFromTo(rowsetsEnd, messageEnd)
            .setName("Message");

    List<EdmEntitySet.Builder> entitySets = new ArrayList<EdmEntitySet.Builder>();
    // Each set is named like its type. These fields are what the processors and the response
    // builder receive.
    entityTypeSet = EdmEntitySet.newBuilder().setName("Rowsets").setEntityType(entityType);

    columnEntityTypeSet =
        EdmEntitySet.newBuilder().setName("Column").setEntityType(columnEntityType);

    rowEntityTypeSet = EdmEntitySet.newBuilder().setName("Row").setEntityType(rowEntityType);
    rowsetEntityTypeSet =
        EdmEntitySet.newBuilder().setName("Rowset").setEntityType(rowsetEntityType);
    messageEntityTypeSet =
        EdmEntitySet.newBuilder().setName("Messages").setEntityType(messageEntityType);
    entitySets.add(entityTypeSet);
    entitySets.add(columnEntityTypeSet);
    entitySets.add(rowEntityTypeSet);
    entitySets.add(rowsetEntityTypeSet);
    entitySets.add(messageEntityTypeSet);

    // Association-set ends bind each role to its entity set for the pairs Rowsets-Rowset,
    // Rowset-Row, Rowset-Column and Rowsets-Messages.
    EdmAssociationSetEnd.Builder entitySetEnd =
        EdmAssociationSetEnd.newBuilder()
            .setEntitySet(entityTypeSet)
            .setRole(rowsetsEnd)
            .setRoleName("RowsetsRole");
    EdmAssociationSetEnd.Builder rowSetEnd =
        EdmAssociationSetEnd.newBuilder()
            .setEntitySet(rowEntityTypeSet)
            .setRole(rowEnd)
            .setRoleName("RowRole");
    EdmAssociationSetEnd.Builder columnSetEnd =
        EdmAssociationSetEnd.newBuilder()
            .setEntitySet(columnEntityTypeSet)
            .setRole(columnEnd)
            .setRoleName("ColumnRole");
    EdmAssociationSetEnd.Builder rowsetSetEnd =
        EdmAssociationSetEnd.newBuilder()
            .setEntitySet(rowsetEntityTypeSet)
            .setRole(rowsetEnd)
            .setRoleName("RowsetRole");

    EdmAssociationSetEnd.Builder messagesSetEnd =
        EdmAssociationSetEnd.newBuilder()
            .setEntitySet(messageEntityTypeSet)
            .setRole(messageEnd)
            .setRoleName("MessagesRole");

    EdmAssociation.Builder columnAssociation =
        EdmAssociation.newBuilder()
            .setEnds(rowsetEnd, columnEnd)
            .setName("ColumnAssociation")
            .setNamespace(namespace);
    EdmAssociation.Builder rowAssociation =
        EdmAssociation.newBuilder()
            .setEnds(rowsetEnd, rowEnd)
            .setName("RowAssociation")
            .setNamespace(namespace);
    EdmAssociation.Builder rowsetAssociation =
        EdmAssociation.newBuilder()
            .setEnds(rowsetsEnd, rowsetEnd)
            .setName("RowsetAssociation")
            .setNamespace(namespace);

    EdmAssociation.Builder messageAssociation =
        EdmAssociation.newBuilder()
            .setEnds(rowsetsEnd, messageEnd)
            .setName("MessagesAssociation")
            .setNamespace(namespace);
    List<EdmAssociation.Builder> associations = new ArrayList<EdmAssociation.Builder>();
    associations.add(columnAssociation);
    associations.add(rowAssociation);
    associations.add(rowsetAssociation);
    associations.add(messageAssociation);

    EdmAssociationSet.Builder rowsetAssociationSet =
        EdmAssociationSet.newBuilder()
            .setEnds(entitySetEnd, rowsetSetEnd)
            .setAssociation(rowsetAssociation)
            .setName("RowsetsTORowset");
    EdmAssociationSet.Builder rowAssociationSet =
        EdmAssociationSet.newBuilder()
            .setEnds(rowsetSetEnd, rowSetEnd)
            .setAssociation(rowAssociation)
            .setName("RowsetTORow");
    EdmAssociationSet.Builder columnAssociationSet =
        EdmAssociationSet.newBuilder()
            .setEnds(rowsetSetEnd, columnSetEnd)
            .setAssociation(columnAssociation)
            .setName("RowsetTOColumn");
    EdmAssociationSet.Builder messageAssociationSet =
        EdmAssociationSet.newBuilder()
            .setEnds(entitySetEnd, messagesSetEnd)
            .setAssociation(messageAssociation)
            .setName("RowsetsTOMessages");

    List<EdmAssociationSet.Builder> associationSets = new ArrayList<EdmAssociationSet.Builder>();
    associationSets.add(rowsetAssociationSet);
    associationSets.add(rowAssociationSet);
    associationSets.add(columnAssociationSet);
    associationSets.add(messageAssociationSet);

    // Only the Rowset and Message navigations get a relationship name, the text QueryTemplate
    // followed by a dot.
    navPropertyRowset
        .setRelationship(rowsetAssociation)
        .setRelationshipName(QUERY_TEMPLATE + ".");
    navPropertyMessage
        .setRelationship(messageAssociation)
        .setRelationshipName(QUERY_TEMPLATE + ".");
    navPropertyColumn.setRelationship(columnAssociation);
    navPropertyRow.setRelationship(rowAssociation);

    // Navigation properties are attached after their relationships are set, and only to the
    // Rowsets and Rowset types.
    entityType
        .addNavigationProperties(navPropertyRowset)
        .addNavigationProperties(navPropertyMessage);
    rowsetEntityType
        .addNavigationProperties(navPropertyColumn)
        .addNavigationProperties(navPropertyRow);

    entityTypes.add(entityType);
    entityTypes.add(columnEntityType);
    entityTypes.add(rowEntityType);
    entityTypes.add(rowsetEntityType);
    entityTypes.add(messageEntityType);

    // The container is named from the namespace, e.g. "QueryTemplateEntities" for templates or
    // "KPIEntities" for KPI requests, and is marked as the default.
    EdmEntityContainer.Builder container =
        EdmEntityContainer.newBuilder()
            .setName(namespace + "Entities")
            .setIsDefault(true)
            .addEntitySets(entitySets)
            .setLazyLoadingEnabled(Boolean.FALSE)
            .addAssociationSets(associationSets);

    // and finally generate the metadata.
    EdmSchema.Builder modelSchema =
        EdmSchema.newBuilder()
            .setNamespace(namespace)
            .addEntityTypes(entityTypes)
            .addEntityContainers(container)
            .addComplexTypes(complexList)
            .addAssociations(associations);

    // The model is fixed at OData version 2 and replaces the previous one held by this instance.
    this.metaData = EdmDataServices.newBuilder()
        .addSchemas(modelSchema)
        .setVersion(ODataVersion.V2)
        .build();
    return doc;
  }

  /**
   * Fills the GET table, keyed by each query type's default template type upper-cased in English,
   * plus the literal XACUTEQUERY. Connector-defined lists are copied into new lists so the
   * removals below affect only this table. For PCo, OLAP and SQL, some connector modes are
   * removed: DBFixedQuery, DBCommandQuery, TagStoreQuery, the OLAP query mode, FixedQuery and
   * FixedQueryWithOutput.
   */
  private static void prepareDataForGet() {
    List<String> modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("KPIList");
    modes.add("Select");
    modes.add("AttributeList");
    modes.add("Info");

    validationDataForGet.put(QueryType.KPI.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("Select");
    modes.add("AttributeList");
    modes.add("MDOList");
    modes.add("Info");

    validationDataForGet.put(QueryType.MDO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.ETCConnector.ProcessFactory.getModes()));
    // Tag queries take the ETC connector's modes, the same list used for ETC below.
    validationDataForGet.put(QueryType.TAG.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("Query");

    validationDataForGet
        .put(QueryType.AGGREGATE.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(XacuteConnector.MODES));
    // Xacute is keyed by a literal name rather than a QueryType value.
    validationDataForGet.put("XacuteQuery".toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(ModeQuery.getModes()));
    validationDataForGet.put(QueryType.XML.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.ETCConnector.ProcessFactory.getModes()));
    validationDataForGet.put(QueryType.ETC.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();

    modes.addAll(Arrays.asList(QueryFactory.getModes()));
    validationDataForGet.put(QueryType.ALARM.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(com.sap.xmii.Illuminator.connectors.PCo.ProcessFactory.getModes()));
    // remove drops the first matching entry and leaves the list unchanged when the name is absent.
    modes.remove("DBFixedQuery");
    modes.remove("DBCommandQuery");
    modes.remove("TagStoreQuery");
    validationDataForGet.put(QueryType.PCO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(OLAP.MODES));
    modes.remove(OLAP.QUERY_MODE);
    validationDataForGet.put(QueryType.OLAP.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.IDBC.ProcessFactory.getModes()));
    modes.remove("FixedQuery");
    modes.remove("FixedQueryWithOutput");
    validationDataForGet.put(QueryType.SQL.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
  }

  /**
   * PUT is allowed only for MDO queries in Update mode.
   */
  private static void prepareDataForPut() {
    List<String> modes = new ArrayList<String>();
    modes.add("Update");

    validationDataForPut.put(QueryType.MDO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
  }

  /**
   * POST accepts wider lists than GET. KPI and MDO add Insert and Delete, MDO also adds Update,
   * and PCo, OLAP and SQL keep the connector modes that GET removes.
   */
  private static void prepareDataForPost() {
    List<String> modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("KPIList");
    modes.add("AttributeList");
    modes.add("Insert");
    modes.add("Select");
    modes.add("Info");
    modes.add("Delete");

    validationDataForPost.put(QueryType.KPI.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("Select");
    modes.add("AttributeList");
    modes.add("MDOList");
    modes.add("Info");
    modes.add("Insert");
    modes.add("Delete");
    modes.add("Update");

    validationDataForPost.put(QueryType.MDO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.ETCConnector.ProcessFactory.getModes()));
    validationDataForPost.put(QueryType.TAG.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.add("ModeList");
    modes.add("Query");
    validationDataForPost
        .put(QueryType.AGGREGATE.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(XacuteConnector.MODES));
    validationDataForPost.put("XacuteQuery".toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(ModeQuery.getModes()));
    validationDataForPost.put(QueryType.XML.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.ETCConnector.ProcessFactory.getModes()));
    validationDataForPost.put(QueryType.ETC.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(QueryFactory.getModes()));
    validationDataForPost.put(QueryType.ALARM.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(com.sap.xmii.Illuminator.connectors.PCo.ProcessFactory.getModes()));
    validationDataForPost.put(QueryType.PCO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(Arrays.asList(OLAP.MODES));
    validationDataForPost.put(QueryType.OLAP.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
    modes = new ArrayList<String>();
    modes.addAll(
        Arrays.asList(com.sap.xmii.Illuminator.connectors.IDBC.ProcessFactory.getModes()));
    validationDataForPost.put(QueryType.SQL.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
  }

  /**
   * DELETE is allowed only in Delete mode, and only for KPI and MDO queries.
   */
  private static void prepareDataForDelete() {
    List<String> modes = new ArrayList<String>();
    modes.add("Delete");

    validationDataForDelete.put(QueryType.KPI.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);

    modes = new ArrayList<String>();
    modes.add("Delete");

    validationDataForDelete.put(QueryType.MDO.getDefaultTemplateType().toUpperCase(Locale.ENGLISH), modes);
  }

  /**
   * Builds the single Rowsets entity returned on failure. The text is chosen in order: the
   * exception's localised message, else fatalErrorMessage, else a bad-request message listing the
   * modes valid for type and DocType. The three dates are set to the current time and Version to
   * the full version string. For example, a failed mode check with type 0, or with a document type
   * missing from the table, gives BAD_REQUEST_TYPE_NO_MODE.
   */
  private EntitiesResponse buildErrorResponse(
      String nameSpace,
      Exception e,
      int type,
      Map<String, String> queryParams,
      String fatalErrorMessage) {
    List<OProperty<?>> rowsetsProperties = new ArrayList<OProperty<?>>();
    String text = "";
    if (e != null) text = e.getLocalizedMessage();
    else if (!StringUtil.isNullOrEmpty(fatalErrorMessage)) {
      text = fatalErrorMessage;
    } else {
      // Reached only for mode failures, where callers pass the merged parameters and the request
      // type. A missing DocType (a server-based query) gives a null key, no modes and the no-mode
      // message.
      String docType = queryParams.get("DocType");
      // the validation maps are keyed by the upper-cased document type
      if (docType != null) docType = docType.toUpperCase(Locale.ENGLISH);
      List<String> validModesList = findValidModes(type, docType);
      String validModes = StringUtil.expandList(validModesList, ", ");
      if (StringUtil.isNullOrEmpty(validModes)) {
        text = catalog.format("BAD_REQUEST_TYPE_NO_MODE");
      } else {
        text = catalog.formatMessage("BAD_REQUEST_TYPE", new String[] {validModes});
      }
    }

    rowsetsProperties.add(OProperties.string("FatalError", text));
    Calendar currentDate = new GregorianCalendar();
    rowsetsProperties.add(OProperties.datetime("DateCreated", currentDate));
    rowsetsProperties.add(OProperties.datetime("EndDate", currentDate));
    rowsetsProperties.add(OProperties.datetime("StartDate", currentDate));
    rowsetsProperties.add(OProperties.string("Version", VersionInfo.getFullVersion()));

    List<OEntity> entities = new ArrayList<OEntity>();
    List<OLink> links = new ArrayList<OLink>();
    // The key value is the literal "Rowset" and the entity has no links, so no Rowset, Row or
    // Column data accompanies an error.
    entities.add(
        OEntities.create(
            entityTypeSet.build(),
            entityType.build(),
            OEntityKey.create("Rowset"),
            rowsetsProperties,
            links));
    return Responses.entities(entities, entityTypeSet.build(), null, null);
  }

  /**
   * Picks the table the same way validateRequestMode does. An unknown type or document type yields
   * an empty list, never null, so the caller can join it safely.
   */
  private List<String> findValidModes(int type, String docType) {
    List<String> modes = null;
    switch (type) {
      case GET:
        modes = validationDataForGet.get(docType);
        break;
      case PUT:
        modes = validationDataForPut.get(docType);
        break;
      case POST:
        modes = validationDataForPost.get(docType);
        break;
      case DELETE:
        modes = validationDataForDelete.get(docType);
        break;
    }
    if (modes != null) return modes;
    // there are no modes defined for the requested service type
    return new ArrayList<String>();
  }

  /**
   * A null user, such as a session without one, is refused without consulting the permission
   * manager.
   */
  private boolean checkPermissions(User user) {
    if (user == null) return false;
    if (!SystemPermissionManager.hasPermission("ODataService", user)) {
      return false;
    }
    return true;
  }

  /**
   * Matches ignoring case. Any other method, e.g. MERGE, is treated as GET.
   */
  private int findCorrectTypeOfRequest(String method) {
    if (method.equalsIgnoreCase("GET")) {
      return GET;
    } else if (method.equalsIgnoreCase("PUT")) {
      return PUT;
    } else if (method.equalsIgnoreCase("POST")) {
      return POST;
    } else if (method.equalsIgnoreCase("DELETE")) {
      return DELETE;
    } else {
      return GET;
    }
  }

  /**
   * Reads the logged-in user from the authenticator directly, not from a request session, and asks
   * for the LiveETC read action.
   */
  private static boolean hasCatalogPermission() {
    IUser user = UMFactory.getAuthenticator().getLoggedInUser();
    return user.hasPermission(new UMEPermissionActionManager("LiveETC", "read"));
  }

  /**
   * Compares types by name. FLOAT widens to Edm.Double, CALENDAR becomes Edm.DateTime, and every
   * type not listed becomes Edm.String.
   */
  private EdmSimpleType resolveEdmTypeFromVariantDataType(VariantDataTypes columnType) {
    if (columnType.getName().equals(VariantDataTypes.BINARY.getName())) {
      return EdmSimpleType.BINARY;
    } else if (columnType.getName().equals(VariantDataTypes.BOOLEAN.getName())) {
      return EdmSimpleType.BOOLEAN;
    } else if (columnType.getName().equals(VariantDataTypes.BYTE.getName())) {
      return EdmSimpleType.BYTE;
    } else if (columnType.getName().equals(VariantDataTypes.CALENDAR.getName())) {
      return EdmSimpleType.DATETIME;
    } else if (columnType.getName().equals(VariantDataTypes.DOUBLE.getName())) {
      return EdmSimpleType.DOUBLE;
    } else if (columnType.getName().equals(VariantDataTypes.FLOAT.getName())) {
      return EdmSimpleType.DOUBLE;
    } else if (columnType.getName().equals(VariantDataTypes.INTEGER.getName())) {
      return EdmSimpleType.INT32;
    } else if (columnType.getName().equals(VariantDataTypes.LONG.getName())) {
      return EdmSimpleType.INT64;
    } else if (columnType.getName().equals(VariantDataTypes.SHORT.getName())) {
      return EdmSimpleType.INT16;
    } else {
      return EdmSimpleType.STRING;
    }
  }

  /**
   * Template stored by getNavProperty, or null. GET metadata builds read it.
   */
  public String getStrQueryTemplate() {
    return strQueryTemplate;
  }

  /**
   * Set from a navigation key; it stays in force for later calls on this instance until set again.
   */
  public void setStrQueryTemplate(String strQueryTemplate) {
    this.strQueryTemplate = strQueryTemplate;
  }
}
