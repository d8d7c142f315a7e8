package com.sap.xmii.tagcatalog.dao;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagSearchFilter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Builds the tag search as one dynamic SQL statement. Each optional filter appends a clause and
 * binds its parameter later, so the binding block must check the same conditions in the same order
 * as the clause-building block.
 */
public class ETCLiveDAO {
  private static Logger LOG = new Logger(ETCLiveDAO.class);

  /**
   * This method will search for the tags depending on the filter object passed.
   *
   * @param filter
   *          The filter object.
   * @param authCheckReq
   *          Whether it is required to check auth before returning list of tags
   * @return <code>ArrayList</code> of {@link Tag} objects.
   * @throws SQLException
   *           When any error occurs in executing the SQL query like missing
   *           tables or invalid columns.
   * @see Tag
   * @see TagSearchFilter
   * @throws ETCValidationException
   */
  public static ArrayList<Tag> searchTags(TagSearchFilter filter, boolean authCheckReq) throws SQLException,
      ETCValidationException {
    // Set up the result list; it stays empty when no row matches.
    ArrayList<Tag> tagList = new ArrayList<Tag>();
    // Dates in the year 2000 are treated as not set
    if (filter.getLastChangedSince() != null && filter.getLastChangedSince().getYear() == 100)
      filter.setLastChangedSince(null);
    if (filter.getCreatedSince() != null && filter.getCreatedSince().getYear() == 100)
      filter.setCreatedSince(null);
    if (filter.getAppliedOn() != null && filter.getAppliedOn().getYear() == 100)
      filter.setAppliedOn(null);
    if (filter.getApprovedOn() != null && filter.getApprovedOn().getYear() == 100)
      filter.setApprovedOn(null);
    // The filter object is changed in place below ("*" becomes "%", keywords get wrapped). The
    // binding phase reads those changed values, and the caller's filter keeps them after the call.
    StringBuffer sqlQuery = new StringBuffer();
    List<Long> propertySetIds = null;
    List<String> propNames = null;
    List<String> propValues = null;
    List<Property> propNamesAndValues = null;

    boolean useAnd = false;

    // SELECT part of the query
    sqlQuery
        .append("SELECT DISTINCT TAG.ID, TAG.NAME, TAG.DESCRIPTION, TAG.NAMESPACE, TAG.TAGGROUPID, TAG.SERVERNAME, TAG.TAGALIAS, TAG.SRCHTAGNAMESPACE, ");
    sqlQuery
        .append("TAG.SRCHKEYWORDS, TAG.CATEGORYID, TAG.CREATED, TAG.CREATEDBY, TAG.MODIFIED, TAG.MODIFIEDBY, TAG.ISINACTIVE, ");
    sqlQuery
        .append("TAG.APPROVEDON, TAG.APPROVEDBY, TAG.APPLIEDON, TAG.APPLIEDBY, TAG.MAPPINGTYPE, TAG.FULL_KPI_PATH,TAG.TRX_PATH FROM XMII_TAG_ACT TAG");
    // FROM part of the query
    boolean useTagUPTable = false;
    // The upper-case companion table is joined only when a text filter needs it. Its join
    // condition is written first, so every later clause can start with AND.
    if (!StringUtil.isNullOrEmpty(filter.getTagName()) || !StringUtil.isNullOrEmpty(filter.getNamespace())
        || !StringUtil.isNullOrEmpty(filter.getDescription())
        || !StringUtil.isNullOrEmpty(filter.getSearchKeyword()) || !StringUtil.isNullOrEmpty(filter.getApprovedBy())
        || !StringUtil.isNullOrEmpty(filter.getAppliedBy()) || !StringUtil.isNullOrEmpty(filter.getKpiObject())) {
      sqlQuery.append(", XMII_TAG_ACT_ST TAGUP");
      useTagUPTable = true;
    }
    // Only the first entry is checked for emptiness. A list whose first entry is empty adds
    // neither the table nor the clause.
    if (filter.getPropertySets() != null && filter.getPropertySets().size() > 0 &&
        !StringUtil.isEmpty(filter.getPropertySets().get(0))) {
      sqlQuery.append(", XMII_TAG_PSET_ACT TAGPROPSET");
    }
    if (filter.getProperties() != null && filter.getProperties().size() > 0 &&
        !StringUtil.isEmpty(filter.getProperties().get(0))) {
      sqlQuery.append(", XMII_TAGPROP_ACT TAGPROP");
    }

    // WHERE part of the query
    if (useTagUPTable) {
      sqlQuery.append(" WHERE TAG.ID = TAGUP.ID");
      useAnd = true;
    }
    // A lone "*" means "any" and adds no clause. Other "*" are turned into SQL "%" wildcards, and
    // LIKE is used only when a wildcard remains. For example, "PUMP*" becomes "PUMP%" with LIKE,
    // while "PUMP" uses "=".
    if (!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setTagName(filter.getTagName().replace("*", "%"));
      if (filter.getTagName().contains("%")) {
        sqlQuery.append(" TAGUP.NAMEUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.NAMEUP = ?");
      }
    }
    if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setNamespace(filter.getNamespace().replace("*", "%"));
      if (filter.getNamespace().contains("%")) {
        sqlQuery.append(" TAGUP.NAMESPACEUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.NAMESPACEUP = ?");
      }
    }

    // The description is matched both against the localized texts of the user's locale
    // and against the stored description itself.
    if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setDescription(filter.getDescription().replace("*", "%"));
      if (filter.getDescription().contains("%")) {
        sqlQuery
            .append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE LIKE ?) OR TAGUP.DESCRIPTIONUP LIKE ?)");
      } else {
        sqlQuery
            .append(" (TAGUP.DESCRIPTIONUP IN (SELECT KEYNAME FROM XMII_LOCALIZATION WHERE LOCALE=? AND TEXTVALUE = ?) or TAGUP.DESCRIPTIONUP = ?)");
      }
    }
    if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // The keyword always matches as a substring. For example, "pump" becomes "%pump%", and
      // "*pump" becomes "%pump%" too.
      filter.setSearchKeyword(filter.getSearchKeyword().replace("*", "%"));
      if (!filter.getSearchKeyword().startsWith("%"))
        filter.setSearchKeyword("%" + filter.getSearchKeyword());
      if (!filter.getSearchKeyword().endsWith("%"))
        filter.setSearchKeyword(filter.getSearchKeyword() + "%");
      sqlQuery.append(" TAGUP.SRCHKEYWORDSUP LIKE ?");
    }
    if (!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setKpiObject(filter.getKpiObject().replace("*", "%"));
      // The KPI path always uses LIKE, even when it holds no wildcard.
      sqlQuery.append(" TAGUP.FULL_KPI_PATH LIKE ?");
    }
    if (filter.getCreatedSince() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.CREATED >= ?");
    }
    if (filter.getLastChangedSince() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.MODIFIED >= ?");
    }
    if (filter.isInActiveTags()) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // The flag is bound as the string "true" in the binding block, not as a boolean.
      sqlQuery.append(" TAG.ISINACTIVE = ?");
    }
    if (filter.isIsVirtualTag()) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      // Bound to the short value 3 in the binding block.
      sqlQuery.append(" TAG.MAPPINGTYPE = ?");
    }
    if (filter.getApprovedOn() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.APPROVEDON >= ?");
    }
    // Unlike most other text filters, a lone "*" is not excluded here when the clause is built.
    if (!StringUtil.isNullOrEmpty(filter.getApprovedBy())) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setApprovedBy(filter.getApprovedBy().replace("*", "%"));
      if (filter.getApprovedBy().contains("%")) {
        sqlQuery.append(" TAGUP.APPROVEDBYUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.APPROVEDBYUP = ?");
      }
    }
    if (filter.getAppliedOn() != null) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.APPLIEDON >= ?");
    }

    if (!StringUtil.isNullOrEmpty(filter.getAppliedBy())) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      filter.setAppliedBy(filter.getAppliedBy().replace("*", "%"));
      if (filter.getAppliedBy().contains("%")) {
        sqlQuery.append(" TAGUP.APPLIEDBYUP LIKE ?");
      } else {
        sqlQuery.append(" TAGUP.APPLIEDBYUP = ?");
      }
    }

    if (!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      sqlQuery.append(" TAG.CATEGORYID = ?");
    }

    if (filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() && 
        !StringUtil.isEmpty(filter.getPropertySets().get(0))) {
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      propertySetIds = new ArrayList<Long>();
      // One "?" per requested set, separated by commas. For example, three sets give "IN (?, ?,
      // ?)". The ids are looked up now and bound later in list order.
      sqlQuery.append(" TAG.ID = TAGPROPSET.TAGID AND TAGPROPSET.PROPERTYSETID IN (");
      for (int i = 0; i < filter.getPropertySets().size(); i++) {
        propertySetIds.add(PropertySetManager.getPropertySetId(filter.getPropertySets().get(i)));
        sqlQuery.append("?");
        if (i != (filter.getPropertySets().size() - 1)) {
          sqlQuery.append(", ");
        }
      }
      sqlQuery.append(")");
    }
    if (filter.getProperties() != null && !filter.getProperties().isEmpty() && 
        !StringUtil.isEmpty(filter.getProperties().get(0))) {
      String property = null;
      propNames = new ArrayList<String>();
      propValues = new ArrayList<String>();
      propNamesAndValues = new ArrayList<Property>();
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      useAnd = true;
      Iterator<String> itrForProp = filter.getProperties().iterator();
      boolean isPropNameProvided = false;
      Property propObject = null;
      String propertyName = null;
      String propertyValue = null;

      // Each property is given as "name", "[value]" or "name=[value]"
      while (itrForProp.hasNext()) {
        property = itrForProp.next();

        if (property.startsWith("[")) {
          isPropNameProvided = false;
        } else {
          isPropNameProvided = true;
        }

        List<String> nameValueList = new ArrayList<String>(Arrays.asList(property.split("\\s*=\\s*\\[")));
        if (nameValueList.size() == 1) {
          if (isPropNameProvided) {
            propertyName = nameValueList.get(0);
            if (StringUtil.isNullOrEmpty(propertyName)) {
              nameValueList.remove(0);
              // empty property name -> nothing to search, so ignore such property
            }
          } else {
            propertyValue = nameValueList.get(0);
            if (!StringUtil.isNullOrEmpty(propertyValue)) {
              // A bare value still has both brackets, so the first and last characters are cut.
              // For example, "[kg]" becomes "kg".
              propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
            }
            if (StringUtil.isNullOrEmpty(propertyValue)) {
              nameValueList.remove(0);
              // empty property value -> ignore this property
            }
          }
        } else if (nameValueList.size() == 2) {
          propertyName = nameValueList.get(0);
          propertyValue = nameValueList.get(1);
          if (!StringUtil.isNullOrEmpty(propertyValue)) {
            // After the split only the closing "]" is left on the value. For example, "kg]"
            // becomes "kg".
            propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
          }
          if (StringUtil.isNullOrEmpty(propertyName) && StringUtil.isNullOrEmpty(propertyValue)) {
            nameValueList.clear();
            // neither property name nor value given -> ignore this property
          } else if (StringUtil.isNullOrEmpty(propertyName)) {

            // Only a value was given, so it is handled below as a value-only condition.
            nameValueList.remove(0);
            isPropNameProvided = false;

          } else if (StringUtil.isNullOrEmpty(propertyValue)) {
            nameValueList.remove(1);
            isPropNameProvided = true;
          }
        }
        // The pieces are read again from the list. A one-element list is a name-only or value-only
        // condition, and a two-element list is a name/value pair.
        if (nameValueList.size() == 1) {
          if (isPropNameProvided) {
            propertyName = nameValueList.get(0);
            // A name starting with "*" keeps its asterisks unchanged. Elsewhere in a name, "*"
            // becomes "%".
            if (propertyName.contains("*") && !propertyName.startsWith("*")) {
              propNames.add(propertyName.replace("*", "%"));
            } else {
              propNames.add(propertyName);
            }
          } else {
            propertyValue = nameValueList.get(0);
            if (!StringUtil.isNullOrEmpty(propertyValue)) {
              // The value-only element is cut a second time here. For example, "[kg]" was reduced
              // to "kg" in the earlier check, but this cut works on the list element, which still
              // has its brackets.
              propertyValue = propertyValue.substring(1, propertyValue.length() - 1);
            }
            if (propertyValue.contains("*")) {
              propValues.add(propertyValue.replace("*", "%"));
            } else {
              propValues.add(propertyValue);
            }
          }
        } else if (nameValueList.size() == 2) {
          propObject = new Property();
          propertyName = nameValueList.get(0);
          propertyValue = nameValueList.get(1);
          if (!StringUtil.isNullOrEmpty(propertyValue)) {
            propertyValue = propertyValue.substring(0, propertyValue.length() - 1);
          }
          if (propertyName.contains("*") && !propertyName.startsWith("*")) {
            propObject.setName(propertyName.replace("*", "%"));
          } else {
            propObject.setName(propertyName);
          }
          if (propertyValue.contains("*")) {
            propObject.setValue(propertyValue.replace("*", "%"));
          } else {
            propObject.setValue(propertyValue);
          }
          propNamesAndValues.add(propObject);
        }
      }
      // Each property condition gets its own alias of the property table, and all aliases are tied
      // to the same TAGID. Every condition must then hold for one tag. For one name and one value
      // the subquery is: SELECT alias_0.TAGID FROM XMII_TAGPROP_ACT alias_0, XMII_TAGPROP_ACT
      // alias_1 WHERE alias_0.PROPERTYNAMEUP LIKE ? AND alias_1.PROPSTRINGVALUEUP LIKE ? AND
      // alias_0.TAGID=alias_1.TAGID.
      if (propNames.size() > 0 || propValues.size() > 0 || propNamesAndValues.size() > 0) {
        // Self-join of the property table, one alias per property condition
        sqlQuery.append(" TAGPROP.TAGID IN (");

        // One counter runs across all three lists, so alias numbers are unique and follow the
        // order names, values, pairs. The binding block uses that same order.
        int tableIndex = 0;
        String alias = "alias_";
        String tableAlias = null;
        StringBuffer fromPart = new StringBuffer();
        StringBuffer wherePart = new StringBuffer(" WHERE ");
        List<String> aliasList = new ArrayList<String>();

        for (int i = 0; i < propNames.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ?");
          if (i < propNames.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        for (int i = 0; i < propValues.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            // The separator is needed only when earlier conditions were written. Otherwise this
            // alias opens the SELECT.
            if (propNames.size() > 0) {
              wherePart.append(" AND ");

              fromPart.append(",");
            } else {
              sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
            }
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          wherePart.append(tableAlias).append(".PROPSTRINGVALUEUP LIKE ?");
          if (i < propValues.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        for (int i = 0; i < propNamesAndValues.size(); i++) {
          tableAlias = alias + (tableIndex++);
          aliasList.add(tableAlias);
          if (i == 0) {
            if (propNames.size() > 0 || propValues.size() > 0) {
              wherePart.append(" AND ");

              fromPart.append(",");
            } else {
              sqlQuery.append("SELECT ").append(tableAlias).append(".TAGID FROM ");
            }
          }
          fromPart.append(" XMII_TAGPROP_ACT ").append(tableAlias);

          // A pair needs two parameters, the name first and then the value.
          wherePart.append(tableAlias).append(".PROPERTYNAMEUP LIKE ? AND ").append(tableAlias)
              .append(".PROPSTRINGVALUEUP LIKE ?");
          if (i < propNamesAndValues.size() - 1) {
            wherePart.append(" AND ");

            fromPart.append(",");
          }
        }

        // Chains neighbouring aliases (alias_0 to alias_1, alias_1 to alias_2, and so on). A
        // single alias adds nothing, because the WHERE part already ends without a trailing AND.
        if (aliasList.size() > 0) {
          for (int i = 0; i < aliasList.size(); i++) {

            if (i > 0) {
              wherePart.append(aliasList.get(i - 1)).append(".TAGID=").append(aliasList.get(i)).append(".TAGID");
            }
            if (i < aliasList.size() - 1) {
              wherePart.append(" AND ");
            }

          }
        }

        sqlQuery.append(fromPart).append(wherePart).append(")");

      }
      // This is appended even when every property entry was ignored and no subquery was written.
      sqlQuery.append(" AND TAGPROP.TAGID = TAG.ID");
    }

    // Limits results to tags whose tag group grants read permission. The group list is put into
    // the SQL text directly, not bound. When the user has no groups, only READPERM is checked.
    if (authCheckReq) {
      User user = UserCache.getInstance().getUserFromCache(UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
      if (useAnd) {
        sqlQuery.append(" AND");
      } else {
        sqlQuery.append(" WHERE");
      }
      sqlQuery
          .append(" EXISTS( SELECT TAGGROUPID FROM XMII_TAGG_AUTH_ACT TGA WHERE TGA.TAGGROUPID = TAG.TAGGROUPID AND READPERM = 'Y' ");
      String grpsAsStr = user.getGroupsAsStr();
      if (!StringUtil.isNullOrEmpty(grpsAsStr))
        sqlQuery.append(" AND USERGROUP IN (").append(grpsAsStr).append(")");
      sqlQuery.append(")");
    }

    // Orders results by id so repeated searches return tags in a stable order.
    sqlQuery.append(" ORDER BY ID");
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    int paramIndex = 1;
    try {
      connection = XMIIDataSource.getConnection();
      statement = connection.prepareStatement(sqlQuery.toString());
      // All text is upper-cased with Locale.ENGLISH to match the *UP columns. Using a fixed locale
      // avoids locale-specific case rules changing the pattern.
      if (!StringUtil.isNullOrEmpty(filter.getTagName()) && !filter.getTagName().equals("*")) {
        statement.setString(paramIndex++, filter.getTagName().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getNamespace()) && !filter.getNamespace().equals("*")) {
        statement.setString(paramIndex++, filter.getNamespace().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getDescription()) && !filter.getDescription().equals("*")) {
        statement.setString(paramIndex++, filter.getUserLocale());
        statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
        statement.setString(paramIndex++, filter.getDescription().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getSearchKeyword()) && !filter.getSearchKeyword().equals("*")) {
        statement.setString(paramIndex++, filter.getSearchKeyword().toUpperCase(Locale.ENGLISH));
      }
      if (!StringUtil.isNullOrEmpty(filter.getKpiObject()) && !filter.getKpiObject().equals("*")) {
        statement.setString(paramIndex++, filter.getKpiObject().toUpperCase(Locale.ENGLISH));
      }
      if (filter.getCreatedSince() != null) {
        statement.setTimestamp(paramIndex++, filter.getCreatedSince());
      }
      if (filter.getLastChangedSince() != null) {
        statement.setTimestamp(paramIndex++, filter.getLastChangedSince());
      }
      if (filter.isInActiveTags()) {
        statement.setString(paramIndex++, String.valueOf(true));
      }
      if (filter.isIsVirtualTag()) {
        statement.setShort(paramIndex++, (short) 3);
      }
      if (filter.getApprovedOn() != null) {
        statement.setTimestamp(paramIndex++, filter.getApprovedOn());
      }
      // This condition differs from the one used to build the clause for "*", so a lone "*" here
      // adds a clause but binds no parameter.
      if (!StringUtil.isNullOrEmpty(filter.getApprovedBy()) && !filter.getApprovedBy().equals("*")) {
        statement.setString(paramIndex, filter.getApprovedBy().toUpperCase(Locale.ENGLISH));
        paramIndex++;
      }
      if (filter.getAppliedOn() != null) {
        statement.setTimestamp(paramIndex++, filter.getAppliedOn());
      }
      if (!StringUtil.isNullOrEmpty(filter.getAppliedBy()) && !filter.getAppliedBy().equals("*")) {
        statement.setString(paramIndex, filter.getAppliedBy().toUpperCase(Locale.ENGLISH));
        paramIndex++;
      }
      //tag->categoryid=filter->categoryid
      if (!StringUtil.isNullOrEmpty(filter.getCategory()) && !filter.getCategory().equals("*")) {
        // The category name is turned into its id only at bind time.
        long id = CategoryManager.getCategoryId(filter.getCategory());
        statement.setLong(paramIndex++, id);
      }
      if (filter.getPropertySets() != null && !filter.getPropertySets().isEmpty() &&
          !StringUtil.isEmpty(filter.getPropertySets().get(0)) && propertySetIds != null && propertySetIds.size() > 0) {
        for (Long psId : propertySetIds) {
          statement.setLong(paramIndex++, psId);
        }
      }
      if (filter.getProperties() != null && !filter.getProperties().isEmpty() && 
          !StringUtil.isEmpty(filter.getProperties().get(0))) {
        // Bound in the same order as the aliases: names, then values, then name/value pairs.
        if (propNames != null && propNames.size() > 0) {
          for (String propertyName : propNames) {
            statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
          }
        }
        if (propValues != null && propValues.size() > 0) {
          for (String propertyName : propValues) {
            statement.setString(paramIndex++, propertyName.toUpperCase(Locale.ENGLISH));
          }
        }
        if (propNamesAndValues != null && propNamesAndValues.size() > 0) {
          for (Property propObject : propNamesAndValues) {
            statement.setString(paramIndex++, propObject.getName().toUpperCase(Locale.ENGLISH));
            statement.setString(paramIndex++, propObject.getValue().toString().toUpperCase(Locale.ENGLISH));
          }
        }
      }
      resultSet = statement.executeQuery();
      while (resultSet.next()) {
        Tag tagObject = populateTag(resultSet);
        tagList.add(tagObject);
      }

    } catch (ServiceLocatorException e) {
      LOG.error("Unable to connect to datasource", e);
      throw new SQLException("Unable to connect to datasource", e.getLocalizedMessage());
    } catch (SQLException e) {
      LOG.error("SQLException occurred in searchTags, ", e);
      throw e;
    } finally {
      // Connection, statement and result set are released on every path, including when
      // populateTag throws.
      XMIIDataSource.close(connection, statement, resultSet);
    }
    return tagList;
  }

}
