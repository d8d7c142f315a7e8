/*
 * Connector that answers queries from a simulator instance's tags and groups. initialize stores
 * the server-level properties, and processRequest must come after it. Each request resolves the
 * instance name, loads that instance's tag and group collections into shared fields, and builds a
 * Parameters object from the query. It then picks a Query by exec mode and runs it as either a
 * data query or a name query. Data queries narrow the tags to those requested, plus any group or
 * mask matches, before the query runs.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.PatternMatcher;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ColumnNames;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.GroupCollection;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.simulator.TagGroup;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Map;

public class Simulator implements Connector {

  private static final Logger LOG = new Logger(Simulator.class, LogCategory.CONNECTOR);
  /**
   * Set only by initialize; processRequest and getStatus read the connector name, type and
   * simulator instance name from it.
   */
  private Map serverProps = null;  //server level connector properties

  /**
   * Rebuilt on every processRequest, so it reflects only the most recent query.
   */
  private Parameters myParams;


  public static final String DEFAULT_SIMULATOR_NAME = "DefaultSimulator";
  private String simulatorName = DEFAULT_SIMULATOR_NAME;
  
  /**
   * Both collections stay null until the first processRequest loads them, and each later request
   * replaces them.
   */
  protected TagCollection tagCollection = null;
  protected GroupCollection groupCollection = null;


  @Override
  public void initialize(final Map parameters, ConnectionHolder holder) {
    serverProps=parameters;
  }

  protected Parameters getParameters() {
    return myParams;
  }

  @Override
  public String[] getQueryModes(){
    return QueryFactory.getModes();
  }

  /**
   *  This gets the status of the server.
   * @return the Status
   */
  @Override
  public ConnectorStatus getStatus(){
    final String name = PropertiesUtil.getPropertyValue(serverProps,"Name");
    final String type = PropertiesUtil.getPropertyValue(serverProps,"ConnectorType");
    return (new ConnectorStatus(name,type,true));
  }


  /**
   * This sets the parameters on a query that is run.
   * @param data the query data to build the parameters from.
   */
  public void setNewParameters(final QueryData data){
    myParams = new Parameters(data);
  }

  public GroupCollection getGroups() {
    return groupCollection;
  }

  public TagCollection getTags() {
    return tagCollection;
  }

  /**
   *  This is the main processing method in the class.  This sets
   *  up the parameters and executes them with the appropriate behaviors.
   *  @param data, the parameters and information on the execution call/
   */
  @Override
  public void processRequest(final QueryData data) {
    // A missing or empty SimulatorInstanceName property falls back to DEFAULT_SIMULATOR_NAME, so
    // each request resolves its instance again.
    simulatorName = PropertiesUtil.getPropertyValue(serverProps, "SimulatorInstanceName");
    if (StringUtil.isNullOrEmpty(simulatorName)) {
      simulatorName = DEFAULT_SIMULATOR_NAME;
    }
    // Parameters must be set before setUpQueryType, which reads the exec mode from them.
    setNewParameters(data);

    if (LOG.isDebugEnabled()) LOG.debug("Simulator tags are loading...");

    try {
      // Any failure while getting the instance or its collections is logged and rethrown as an
      // LHException, so no query runs on stale or null collections.
      final com.sap.xmii.Illuminator.simulator.Simulator simulator =
              SimulatorManager.get(simulatorName, true);
      tagCollection = simulator.getTagCollection();
      if (LOG.isDebugEnabled()) LOG.debug("Loaded " + tagCollection.getCount() + " simulator tags from database");
      groupCollection = simulator.getGroupCollection();
      if (LOG.isDebugEnabled()) LOG.debug("Loaded " + groupCollection.size() + " simulator groups from database");
    } catch (Exception e) {
      LOG.error(e);
      throw new LHException(e);
    }

    // A data query gets the tags narrowed for this request, while a name query gets the whole
    // loaded collection.
    final Query query = setUpQueryType();
    if (query.isDataQuery()) {
      processDataQuery(query, data);
    } else {
      processNameQuery(query, data);
    }
  }


  protected void processDataQuery(final Query query, final QueryData data) {
    // Requested tags are collected first, and group or mask matches are then added to the same
    // collection.
    final TagCollection TC = getQueryTags(data);
    if (myParams.getGroup()!=null || myParams.getMask()!=null)
      lookupTagsinGroup(TC);
    final int realCount = TC.getCount();
    // The check comes after the group and mask expansion, so a request naming no known tag can
    // still succeed through a group or mask.
    if (realCount==0) {
      throw new LHException("NO_TAG_ERROR");
    }
    // set the current time as the cached time
    if (data.isCached()) {
      data.setCachedTime(System.currentTimeMillis());
    }
    data.getBuilder().QueryBegin();
    query.doQuery(TC, data);
    data.getBuilder().QueryComplete();
  }


  protected void processNameQuery(final Query query, final QueryData data) {
    data.getBuilder().QueryBegin();
    query.doQuery(getTags(), data);
    data.getBuilder().QueryComplete();
  }

  /**
   * Sets up the query type based on the EXECMODE parameter
   */
  protected Query setUpQueryType(){
    final String Emode = myParams.getExecMode();
    final Query qtype = QueryFactory.createQueryType(Emode, this);
    if (qtype == null){
      ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR",Emode);
    }
    return qtype;
  }

  /**
   * This returns the sub-collection of tags that corresponds to the queries
   * @param data the query data holding the requested tag names
   */
  protected TagCollection getQueryTags(final QueryData data){
    final TagCollection TC = new TagCollection();
    final ColumnNames Names = data.getParameters().getColumnNames();

    String selectedTags = data.getParameters().getRequestProperties().get("SelectedTags");

    String [] names = null;
    if(null != selectedTags && !"".equalsIgnoreCase(selectedTags)){
      names = selectedTags.split(",");
    }else{
      names = Names.getNames();
    }
    String name;
    for (int i = 0; i < names.length; i++) {
      name = names[i];
      final Tag t = getTags().getTag(name);
      if (t!=null){
        TC.addTag(t);
      }
    }
    return TC;
  }

  /**
   * This returns the date time tag to be used in querying tags for
   * history, current and others.
   */
  protected DateTimeTag getDateTime() {
    final long lStart = myParams.getData().getQueryTimes().getStartTime();
    final long lEnd = myParams.getData().getQueryTimes().getEndTime();
    return getDateTime(lStart,lEnd);
  }

  protected DateTimeTag getDateTime(final long lStart, final long lEnd) {
    final DateTimeTag Datetag = new DateTimeTag();
    Datetag.setTimes(lStart,lEnd);
    return Datetag;
  }


  /**
   * The group's tags are added first and then all loaded tags that match the mask, skipping names
   * already present. The cap stops additions once the collection holds 128 tags, so with 120
   * requested tags at most 8 more are added.
   */
  private void lookupTagsinGroup(final TagCollection TC) {
    final String sGroup = myParams.getGroup();
    final String sMask = myParams.getMask();
    final TagGroup group = getGroups().get(sGroup);
    // An unknown group name adds nothing, and the mask step still runs.
    if (group != null) {
      final Tag[] tags = group.getTags();
      for (int i = 0; i < tags.length; i++) {
        if (TC.getTag(tags[i].getName()) == null && TC.getCount() < 128) {
          TC.addTag(tags[i]);
        }
      }
    }

    if (sMask != null) {
      final Tag[] allTags = getTags().getTags();
      final PatternMatcher pm = new PatternMatcher(sMask);
      for (int i = 0; i < allTags.length; i++) {
        if (pm.matches(allTags[i].getName()) &&
                TC.getTag(allTags[i].getName()) == null && TC.getCount() < 128) {
          TC.addTag(allTags[i]);
        }
      }
    }
  }

}
