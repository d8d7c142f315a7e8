/*
 * Searches the tag catalog by name for tags and tag groups and returns the matches through the
 * response building inherited from ObjectListProcessor. handleTagBrowseQuery normalizes the Name
 * option, picks a search limited to a namespace or one over the whole catalog, and passes both
 * result lists to buildResponse.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.odata4j.core.OEntity;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;
import org.odata4j.producer.Responses;

public class SearchCatalogProcessor
  extends ObjectListProcessor
{
  public SearchCatalogProcessor(QueryInfo infoObject, EdmEntitySet.Builder entitySetProperties, EdmEntitySet.Builder columnSetProperties, EdmEntitySet.Builder rowProperties, EdmEntitySet.Builder rowsetProperties, EdmEntitySet.Builder messageProperties)
  {
    super(infoObject, entitySetProperties, columnSetProperties, rowProperties, rowsetProperties, messageProperties);
  }
  
  /**
   * Without a Name option neither branch runs, both lists stay empty, and the response holds no
   * tags or groups.
   */
  protected EntitiesResponse handleTagBrowseQuery(QueryInfo info)
    throws ETCValidationException, SQLException
  {
    String searchInput = info.customOptions.get("Name");
    String dataServer = info.customOptions.get("DataServer");
    if (!StringUtil.isNullOrEmpty(searchInput)) {
      // Stars become percent signs and the text is upper-cased with the English locale, so that
      // case mapping does not depend on the server's locale; for example pump* becomes PUMP%.
      searchInput = searchInput.replaceAll("\\*", "%").toUpperCase(Locale.ENGLISH);
    }
    List<Tag> tags = new ArrayList();
    List<TagGroup> tagGroups = new ArrayList();
    String groupName = info.customOptions.get("Group");
    String namespace = info.customOptions.get("Namespace");
    String onlyGroup = info.customOptions.get("OnlyGroup");
    // Group only has to be present and its value is not used; the search is rooted at the
    // upper-cased Namespace instead.
    if ((!StringUtil.isNullOrEmpty(groupName)) && (!StringUtil.isNullOrEmpty(searchInput)) && (!StringUtil.isNullOrEmpty(namespace)))
    {
      // Boolean.valueOf gives false for a missing OnlyGroup, so tags are searched too unless it is
      // "true".
      if (Boolean.valueOf(onlyGroup).booleanValue()) {
        tagGroups = ETCLiveManager.searchTagGroupsInGroupAndSubGroupsExcludeCurrent(namespace.toUpperCase(Locale.ENGLISH), searchInput);
      } else {
        tags = ETCLiveManager.searchTagsInGroupAndSubGroups(namespace.toUpperCase(Locale.ENGLISH), searchInput);
        tagGroups = ETCLiveManager.searchTagGroupsInGroupAndSubGroupsExcludeCurrent(namespace.toUpperCase(Locale.ENGLISH), searchInput);
      }
    }
    else if (!StringUtil.isNullOrEmpty(searchInput)) {
      if (Boolean.valueOf(onlyGroup).booleanValue())
      {
        tagGroups = ETCLiveManager.searchTagGroups(searchInput);
      }
      else
      {
        // Only this catalog-wide tag search is narrowed by DataServer, which may be null.
        tags = ETCLiveManager.searchTagsForDataserver(searchInput, dataServer);
        tagGroups = ETCLiveManager.searchTagGroups(searchInput);
      }
    }
    List<OEntity> objects = buildResponse(tagGroups, tags);
    return Responses.entities(objects, getEntityTypeSet().build(), null, null);
  }
}
