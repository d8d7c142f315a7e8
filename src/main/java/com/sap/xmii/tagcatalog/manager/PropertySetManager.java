/*
 * Validates, stores and reads catalog property sets and their properties, and pushes property
 * changes out to the tags and tag groups that use a set. The write methods each open a JTAHandler,
 * run name and datatype checks, call PropertySetDAO and PropertyDAO, and commit. On SQLException,
 * ServiceLocatorException and, where caught, ETCValidationException they roll back and rethrow.
 * Analysis-relevant properties get a generated column alias from a static counter that all callers
 * share through a synchronized method. update compares the stored properties with the incoming
 * ones before it writes, so that after commit it can post a queue message asking for a new
 * analysis run.
 */
package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.QueueMessageSender;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.PropertyDAO;
import com.sap.xmii.tagcatalog.dao.PropertySetDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PropertySetManager {

	private static Logger LOG = new Logger(PropertySetManager.class, LogCategory.TAG_CATALOG);
	
	/**
	 * Suffix counter for generated aliases. It runs from 0 to 99 and wraps to 0, and it is read
	 * and advanced only inside the synchronized generateAlias, so aliases made in the same
	 * millisecond differ unless more than 100 are made in it.
	 */
	private static int counterForPropertyAlias = 0;
	

	/**
	 * Validates the property set and its properties and inserts them if no
	 * property set with the same name exists.
	 * 
	 * @param propertySet
	 * @param username
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static PropertySet insert(PropertySet propertySet, User username) throws SQLException, ETCValidationException {

		// Stays 0 unless the set is actually written. When a set of the same name already exists,
		// nothing is inserted, the transaction still commits and the passed set is returned with
		// its ids untouched.
		long setid = 0l;
		JTAHandler trans = new JTAHandler();
		List<? extends Property> propertyList = propertySet.getPropertiesList();
		// Holds the trimmed names seen so far in this call, so "Temp" and " Temp " count as
		// duplicates. The alias list does the same for the aliases of properties flagged "T".
		List<String> propertyListToCompare = new ArrayList<String>();
		List<String> aliasNameListToCompare = new ArrayList<String>();
		String propName = null;
		String aliasName = null;
		try {
			trans.begin();
			// Every property is validated before anything is written: name present, free of '/',
			// '[', ']' and '->', unique, alias unique when analysis relevant, and value parseable
			// as its declared type. The first failure throws, and the catch below rolls back.
			for (Property currentProperty : propertyList) {

				propName = currentProperty.getName();
				if (!StringUtil.isNullOrEmpty(propName)) {
					if (!(propName.contains("/")) && !(propName.contains("[")) && !(propName.contains("]"))
							&& !propName.contains("->")) {

						if (!propertyListToCompare.contains(propName.trim())) {
							propertyListToCompare.add(propName.trim());
							// This flag check is case sensitive, while
							// validateForAnalysisAndSetAlias also accepts "t", so a lowercase flag
							// gets an alias there without passing this duplicate-alias check.
							if (currentProperty.getAnalysisRelevant().equals("T")) {
								aliasName = currentProperty.getAliasName();
								if (aliasNameListToCompare.contains(aliasName.trim())) {
									throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
								} else
									aliasNameListToCompare.add(aliasName.trim());
							}
						} else {
							throw new ETCValidationException("XMSG_DUPLICATE_PROPERTY", propName);
						}
					} else
						throw new ETCValidationException("XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
				} else
					throw new ETCValidationException("XMSG_PROP_NAME_CANNOT_BE_BLANK");

				// validateDataTypesForProperties returns true on a mismatch, and the declared
				// type, matched by name or numeric code, then picks the message. For example, type
				// INTEGER with value "12.5" fails parseInt and throws XMSG_INVALID_INT_VALUE.
				if (validateDataTypesForProperties(currentProperty)) {
					if (currentProperty.getType().toString().equalsIgnoreCase(PropertyType.BOOLEAN.getName())
							|| currentProperty.getType().equals(PropertyType.BOOLEAN.getNumericalValue())) {
						// Throw error for this property value is wrong Datatype
						throw new ETCValidationException("XMSG_INVALID_BOOLEAN_VALUE", propName);
					} else if (currentProperty.getType().toString().equalsIgnoreCase(PropertyType.DOUBLE.getName())
							|| currentProperty.getType().equals(PropertyType.DOUBLE.getNumericalValue())) {
						throw new ETCValidationException("XMSG_INVALID_DOUBLE_VALUE", propName);

					} else if (currentProperty.getType().toString().equalsIgnoreCase(PropertyType.INTEGER.getName())
							|| currentProperty.getType().equals(PropertyType.INTEGER.getNumericalValue())) {
						throw new ETCValidationException("XMSG_INVALID_INT_VALUE", propName);

					} else if (currentProperty.getType().toString().equalsIgnoreCase(PropertyType.STRING.getName())
							|| currentProperty.getType().equals(PropertyType.STRING.getNumericalValue()))
						throw new ETCValidationException("XMSG_INVALID_VALUE");
				}

			}
			// Generates a column name for the property.
			validateForAnalysisAndSetAlias(propertySet);
			// Aliases were generated just above, before the set name is checked, so a blank or
			// badly named set still advances the alias counter. The set name is held to the same
			// four banned character sequences as property names.
			if (!StringUtil.isNullOrEmpty(propertySet.getName())) {
				if (!(propertySet.getName().contains("/")) && !(propertySet.getName().contains("["))
						&& !(propertySet.getName().contains("]")) && !(propertySet.getName().contains("->"))) {
					// exists logs and swallows its own SQLException and reports false, so a failed
					// lookup lets the insert go ahead.
					if (!exists(propertySet.getName())) {
						// The set row is written first because its generated id is what each
						// PropertyDAO.insert below stores with its property.
						setid = PropertySetDAO.insert(propertySet, username.getName());
						propertySet.setSetid(setid);
						int propIndex = 0;
						for (Property property : propertySet.getPropertiesList()) {
							// indexOf finds the first element equal to this property, and set
							// writes this same reference back there. The ids have already been set
							// on the object itself.
							propIndex = propertySet.getPropertiesList().indexOf(property);
							final long propid = PropertyDAO.insert(setid, property, username.getName());
							property.setPropertyid(propid);
							property.setSetid(setid);

							((List<Property>) propertySet.getPropertiesList()).set(propIndex, property);
						}
					}

				} else
					throw new ETCValidationException("XMSG_PS_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
			} else
				throw new ETCValidationException("XMSG_PS_NAME_CANNOT_BE_BLANK");

			trans.commit();

		} catch (ServiceLocatorException e) {
			// A missing datasource is logged and rethrown as SQLException, so callers only see
			// SQLException or ETCValidationException.
			trans.rollback();
			LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to insert, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("Exception occurred in Insert :Unable to insert", e);
			throw e;
		} catch (ETCValidationException e) {
			trans.rollback();
			LOG.error("ETCValidationException occurred in insert :Unable to insert", e);
			throw e;
		}
		return propertySet;
	}

	/**
	 * Checks for the existence Property Set name in the database.
	 * 
	 * @param propertySetName
	 *            Name of the PropertySet
	 * @return <code>true</code> if the propertySet name exists in the database;
	 *         <code>false</code> otherwise.
	 * @throws SQLException
	 */
	public static boolean exists(String propertySetName) throws SQLException {

		// Any SQLException from the DAO is logged and turned into false, so false means either
		// that the name is absent or that the query failed.
		boolean isExists = false;
		try {
			isExists = (PropertySetDAO.exists(propertySetName)) ? true : false;
		} catch (SQLException e) {
			isExists = false;
			LOG.error("Unable to check for existence of Property Set ", e);
		}
		return isExists;
	}

	/**
	 * Checks for the existence Property Set description in the database.
	 * 
	 * @param description
	 *            Description of the PropertySet
	 * @return <code>true</code> if the propertySet description exists in the
	 *         database; <code>false</code> otherwise.
	 * @throws SQLException
	 */
	public static boolean descExists(String description) throws SQLException {

		// Same pattern as exists: false covers both an absent description and a failed query.
		boolean isExists = false;
		try {
			isExists = (PropertySetDAO.descExists(description)) ? true : false;
		} catch (SQLException e) {
			isExists = false;
			LOG.error("Unable to check for existence of Property Set ", e);
		}
		return isExists;
	}

	/**
	 * 
	 * @param propertySet
	 * @param userName
	 * @param propertyValueChanged
	 * @param selectedObj
	 * @param nonSeletedObj
	 * @param ObjWithNewChangeList
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean update(PropertySet propertySet, User userName, boolean propertyValueChanged,
			List<Object> selectedObj, List<Object> nonSeletedObj, List<Object> ObjWithNewChangeList)
					throws SQLException, ETCValidationException {
		// The result stays false unless the set row update touched at least one row and the
		// property work completed. Every catch forces it back to false before rethrowing.
		int rowCount = 0;
		boolean propertySetUpdated = false;
		JTAHandler trans = new JTAHandler();
		try {
			// A null set returns false before any transaction is opened.
			if (propertySet == null)
				return false;
			final String propsetName = propertySet.getName().trim();

			// A set id of 0 means the caller knows only the name, so the id is looked up before
			// anything that needs it.
			if (propertySet.getSetid() == 0) {
				propertySet.setSetid(PropertySetDAO.getPropertySetId(propsetName));
			}

			/*
			 * Fetch propertySet object from propertyset table update if all
			 * properties are deleted update property set Delete all properties
			 * for the set
			 */
			boolean runAnalysisRequired = runAnalysisRequired(propertySet);

			// runAnalysisRequired has already run, before this transaction deletes and reinserts
			// properties, because it compares the incoming list with what is still stored.
			trans.begin();
			// When no row matches the set, nothing else is written, and the method commits and
			// returns false.
			rowCount = PropertySetDAO.updatePropertySet(propertySet, userName.getName(), propertyValueChanged);
			if (rowCount > 0) {

				// Sets with the name prefix tested here keep their property rows: only the aliases
				// are regenerated, and the existing rows are updated in place.
				if (propsetName.startsWith("SAP_")) {
					validateForAnalysisAndSetAlias(propertySet);
					PropertyDAO.updatePropsOfPreshippedPropSets(propertySet, userName.getName());
					propertySetUpdated = true;
				} else {
					// Other sets are rewritten. All stored properties are deleted first, then the
					// incoming list is revalidated and reinserted, so a validation failure below
					// relies on the rollback in the catch to restore the deleted rows.
					PropertyDAO.isDeleteAll(propertySet.getSetid());
					List<String> propertyListToCompare = new ArrayList<String>();
					List<String> aliasNameListToCompare = new ArrayList<String>();
					for (Property property : propertySet.getPropertiesList()) {
						String propName = property.getName();
						if (StringUtil.isNullOrEmpty(propName)) {
							throw new ETCValidationException("XMSG_PROP_NAME_CANNOT_BE_BLANK");
						} else if ((propName.contains("/")) || (propName.contains("["))
								|| (propName.contains("]")) || propName.contains("->")) {
							throw new ETCValidationException("XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
						} else {
							if (!propertyListToCompare.contains(propName.trim())) {
								propertyListToCompare.add(propName.trim());
								if (property.getAnalysisRelevant().equals("T")) {
									String aliasName;
									aliasName = property.getAliasName();
									if (aliasNameListToCompare.contains(aliasName.trim())) {
										throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
									} else {
										aliasNameListToCompare.add(aliasName.trim());

									}

								}
							} else {
								throw new ETCValidationException("XMSG_DUPLICATE_PROPERTY", propName);
							}
							if (validateDataTypesForProperties(property)) {
								if (property.getType().toString().equalsIgnoreCase(PropertyType.BOOLEAN.getName())
										|| property.getType().equals(PropertyType.BOOLEAN.getNumericalValue())) {
									throw new ETCValidationException("XMSG_INVALID_BOOLEAN_VALUE", propName);
								} else if (property.getType().toString().equalsIgnoreCase(PropertyType.DOUBLE.getName())
										|| property.getType().equals(PropertyType.DOUBLE.getNumericalValue())) {
									throw new ETCValidationException("XMSG_INVALID_DOUBLE_VALUE", propName);
								} else if (property.getType().toString().equalsIgnoreCase(PropertyType.INTEGER.getName())
										|| property.getType().equals(PropertyType.INTEGER.getNumericalValue())) {
									throw new ETCValidationException("XMSG_INVALID_INT_VALUE", propName);
								} else if (property.getType().toString().equalsIgnoreCase(PropertyType.STRING.getName())
										|| property.getType().equals(PropertyType.STRING.getNumericalValue())) {
									throw new ETCValidationException("XMSG_INVALID_VALUE");
								}
							}
						}
					}
					// Aliases are assigned after the loop, so every name and value is valid before
					// the static counter advances. The insert loop then stores each property with
					// its alias.
					validateForAnalysisAndSetAlias(propertySet);
					for (Property property : propertySet.getPropertiesList()) {
						PropertyDAO.insert(propertySet.getSetid(), property, userName.getName());
					}
					propertySetUpdated = true;
					// A full rewrite always triggers an analysis run, whatever runAnalysisRequired
					// returned.
					runAnalysisRequired = true;

				}
			}
			// Tags and tag groups are touched only when the caller reports changed values.
			// updateGroupsAndTags opens its own JTAHandler while this transaction is still open.
			if (propertySetUpdated) {
				if (propertyValueChanged) {
					updateGroupsAndTags(propertySet, userName.getName(), selectedObj, nonSeletedObj,
							ObjWithNewChangeList);
				}
			}
			trans.commit();
			// The message is sent only after commit, so the analysis sees the new rows. A send
			// failure is only logged and does not change the return value.
			if (runAnalysisRequired) {
				try {
					QueueMessageSender.getInstance().sendMessage("PICAnalysisRunner", null, null);
				} catch (Exception e) {
					LOG.error("Exception while sending JMS message" + e.getMessage());
				}
			}
		} catch (ServiceLocatorException e) {
			propertySetUpdated = false;
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			propertySetUpdated = false;
			trans.rollback();
			LOG.error("Exception occurred in updatePropertySet :Unable to update", e);
			throw e;
		} catch (ETCValidationException e) {
			propertySetUpdated = false;
			trans.rollback();
			LOG.error("ETCValidationException occurred in updatePropertySet :Unable to update", e);
			throw e;
		}
		return propertySetUpdated;

	}

	/**
	 * Gives each property flagged "T" (in any case) a generated column alias and clears the alias
	 * of every other property. It then rejects the set when an alias or alias name is already in
	 * use, or when the live manager reports a property as not eligible for analysis. A null set, a
	 * negative set id or an empty property list returns without changes.
	 */
	private static void validateForAnalysisAndSetAlias(PropertySet propertySet)
			throws ETCValidationException, SQLException {
		if (propertySet == null || propertySet.getSetid() < 0)
			return;
		if (propertySet.getPropertiesList() == null || propertySet.getPropertiesList().isEmpty())
			return;

		List<? extends Property> propertyList = propertySet.getPropertiesList();
		// Both maps grow by one entry per relevant property, and the DAO lookups inside the loop
		// rerun with the whole map each time, so the third relevant property is checked together
		// with the first two. An exception from inside the loop names the property just added, not
		// the name the DAO returned.
		Map<String, String> propertyAliasMap = new HashMap<String, String>();
		Map<String, String> propAliasNameMap = new HashMap<String, String>();
		List<String> propNameList = new ArrayList<String>();
		for (Property property : propertyList) {
			String analysisRelevant = property.getAnalysisRelevant();
			String aliasName = property.getAliasName();
			String propName = property.getName();
			String columnName = null;

			if (!StringUtil.isNullOrEmpty(analysisRelevant) && analysisRelevant.equalsIgnoreCase("T")) {

				// The alias is set on the property before the 18-character check below, so a
				// property rejected for length still carries its new alias.
				columnName = generateAlias();
				if (StringUtil.isNullOrEmpty(columnName))
					throw new ETCValidationException("XMSG_PROP_ALIAS_CANNOT_BE_BLANK", propName);
				property.setPropertyAlias(columnName);
				if (columnName.length() > 18)
					throw new ETCValidationException("XMSG_ALIAS_TOO_LONG", propName);
				propertyAliasMap.put(propName, columnName);
				propAliasNameMap.put(propName, aliasName);
				propNameList.add(propName);
				if (!StringUtil.isNullOrEmpty(PropertyDAO.propertyAliasExists(propertyAliasMap)))
					throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
				if (!StringUtil.isNullOrEmpty(PropertyDAO.aliasNameExists(propAliasNameMap)))
					throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
			} else {
				// columnName is still null here, so properties not relevant for analysis lose any
				// alias they carried.
				property.setPropertyAlias(columnName);
			}
		}
		// A final check runs over the complete maps. Unlike the checks in the loop, the exception
		// here names the property that the DAO reported.
		if (!propertyAliasMap.isEmpty()) {
			String propName = PropertyDAO.propertyAliasExists(propertyAliasMap);
			if (!StringUtil.isNullOrEmpty(propName))
				throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
		}
		if (!propAliasNameMap.isEmpty()) {
			String propName = PropertyDAO.aliasNameExists(propAliasNameMap);
			if (!StringUtil.isNullOrEmpty(propName))
				throw new ETCValidationException("XMSG_DUPLICATE_ALIAS", propName);
		}

		// All relevant names are checked in one call. A non-null result is read as a property
		// name, a comma, then the namespaces to display: for example, "Level,ns1,ns2" yields
		// "Level" and "ns1,ns2".
		if (!propNameList.isEmpty()) {
			StringBuilder propNameSpaces = ETCLiveManager.getPropertyNotEligibleForAnalysis(propertySet.getSetid(),
					propNameList);
			if (propNameSpaces != null) {
				String nameSpaces = propNameSpaces.toString();
				int index = nameSpaces.indexOf(",");
				String propName = nameSpaces.substring(0, index);
				String nsForDisplay = nameSpaces.substring(index + 1, nameSpaces.length());

				if (!StringUtil.isNullOrEmpty(propNameSpaces.toString())) {
					ETCValidationException exc = new ETCValidationException("XMSG_PROP_NOT_RELEVANT_FOR_ANALYSIS",
							new String[] { propName, nsForDisplay }, true);
					throw exc;
				}
			}
		}
	}

	/**
	 * Builds "P_", the current time in milliseconds, "_" and the counter. With a 13-digit
	 * millisecond value that is at most 2+13+1+2 = 18 characters, the ceiling
	 * validateForAnalysisAndSetAlias enforces. synchronized keeps the read and the advance of the
	 * shared counter together for concurrent callers.
	 */
	private static synchronized String generateAlias() {
		String alias = "P_" + System.currentTimeMillis() + "_" + counterForPropertyAlias;
		// The counter goes 0, 1, …, 99 and then back to 0, so the suffix never exceeds two digits.
		if (counterForPropertyAlias < 99) {
			counterForPropertyAlias = counterForPropertyAlias + 1;
		} else {
			counterForPropertyAlias = 0;
		}
		return alias;
	}

	/**
	 * Decides whether an analysis run is needed by comparing the stored properties of the set with
	 * the incoming list. Adding or removing a property flagged "T", or changing the flag of a
	 * property matched by exact name, needs a run. When both lists are empty, no branch applies
	 * and the result is false.
	 */
	private static boolean runAnalysisRequired(PropertySet propertySet) throws SQLException {
		boolean runAnalysis = false;

		List<? extends Property> existingProps = getProperties(propertySet.getSetid());
		int nOldProps = existingProps.size();

		List<? extends Property> newProps = propertySet.getPropertiesList();
		// A null incoming list counts as empty.
		int nNewProps = (newProps == null) ? 0 : newProps.size();

		// All properties were removed: a run is needed only if a removed property was flagged.
		if (nNewProps == 0 && nOldProps != 0) {
			for (Property oldProp : existingProps) {
				if (oldProp.getAnalysisRelevant().equalsIgnoreCase("T")) {
					runAnalysis = true;
					break;
				}
			}

		} else if (nOldProps == 0 && nNewProps != 0) {
			// The set had no properties: a run is needed only if a new property is flagged.
			for (Property newProp : newProps) {
				if (newProp.getAnalysisRelevant().equalsIgnoreCase("T")) {
					runAnalysis = true;
					break;
				}
			}
		} else if (nNewProps > nOldProps) {
			// More properties than before, so the new list is walked. Old {A:T} with new {A:T,
			// B:F} needs no run, while new {A:F, B:F} needs one because A's flag changed. Old
			// names missing from the new list are not examined in this branch.
			Map<String, Property> oldPropMap = new HashMap<String, Property>();
			for (Property p : existingProps) {
				oldPropMap.put(p.getName(), p);
			}
			for (Property newProp : newProps) {
				String name = newProp.getName();
				Property oldProp = oldPropMap.get(name);
				if (oldProp != null) {
					if (!newProp.getAnalysisRelevant().equalsIgnoreCase(oldProp.getAnalysisRelevant())) {
						runAnalysis = true;
						break;
					}
				} else {
					if (newProp.getAnalysisRelevant().equalsIgnoreCase("T")) {
						runAnalysis = true;
						break;
					}
				}
			}
		} else if (nNewProps <= nOldProps && nNewProps != 0 && nOldProps != 0) {
			// The same number of properties or fewer, so the old list is walked. Old {A:T, B:F}
			// with new {A:T} needs no run, while old {A:F, B:T} with new {A:F} needs one because
			// flagged B was removed. New names absent from the old list are not examined in this
			// branch.
			Map<String, Property> newPropMap = new HashMap<String, Property>();
			for (Property p : newProps) {
				newPropMap.put(p.getName(), p);
			}
			for (Property oldProp : existingProps) {
				String name = oldProp.getName();
				Property newProp = newPropMap.get(name);
				if (newProp != null) {
					if (!newProp.getAnalysisRelevant().equalsIgnoreCase(oldProp.getAnalysisRelevant())) {
						runAnalysis = true;
						break;
					}
				} else {
					if (oldProp.getAnalysisRelevant().equalsIgnoreCase("T")) {
						runAnalysis = true;
						break;
					}
				}
			}

		}
		return runAnalysis;
	}

	/**
	 * Applies a set change to three caller-built lists, in order. Selected objects get the set
	 * reassigned. Objects with a new change list get EDIT and the user filled in where those
	 * fields are empty, and are saved with cascading. Non-selected objects are marked
	 * unsynchronized against the set. Each list may be null, and items other than Tag or TagGroup
	 * are skipped. ETCValidationException is not caught here, so it reaches the caller without a
	 * rollback in this method.
	 */
	public static void updateGroupsAndTags(PropertySet propertySet, String userName, List<Object> selectedObj,
			List<Object> nonSeletedObj, List<Object> ObjWithNewChangeList) throws SQLException, ETCValidationException {
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();

			if (selectedObj != null) {
				for (Iterator<Object> iter1 = selectedObj.iterator(); iter1.hasNext();) {

					Object obj = iter1.next();
					if (obj instanceof Tag) {
						Tag tag = (Tag) obj;
						ETCManager.updateTagPropertySet(tag.getId(), propertySet);
					} else if (obj instanceof TagGroup) {
						TagGroup group = (TagGroup) obj;
						ETCManager.updateTagGroupPropertySet(group.getId(), propertySet);
					}
				}
			}
			if (ObjWithNewChangeList != null) {
				for (Iterator<Object> iter2 = ObjWithNewChangeList.iterator(); iter2.hasNext();) {

					Object obj = iter2.next();
					if (obj instanceof Tag) {
						Tag tag = (Tag) obj;
						// Existing operation and lock values are kept; only empty ones get the
						// defaults.
						if (StringUtil.isNullOrEmpty(tag.getTagOperation()))
							tag.setTagOperation(ETCOperations.EDIT.getValue());
						if (StringUtil.isNullOrEmpty(tag.getLockedBy()))
							tag.setLockedBy(userName);
						ETCManager.updateTagForPropertySetCascading(tag, userName);
					} else if (obj instanceof TagGroup) {
						TagGroup group = (TagGroup) obj;
						if (StringUtil.isNullOrEmpty(group.getTagGroupOperation()))
							group.setTagGroupOperation(ETCOperations.EDIT.getValue());
						if (StringUtil.isNullOrEmpty(group.getLockedBy()))
							group.setLockedBy(userName);
						ETCManager.updateTagGroupForPropertySetCascading(group, userName);
					}
				}
			}
			if (nonSeletedObj != null) {
				for (Iterator<Object> iter3 = nonSeletedObj.iterator(); iter3.hasNext();) {
					Object obj = iter3.next();
					if (obj instanceof Tag) {
						Tag tag = (Tag) obj;

						// Only the set id and synchronized=false are filled in; the tag's own
						// property values are not passed.
						CatalogObjectPropertySet tagProp = new CatalogObjectPropertySet("Tag");
						tagProp.setSetid(propertySet.getSetid());
						tagProp.setSynchronized(false);
						ETCManager.updateTagSyncStatus(tag.getId(), tagProp);
					} else if (obj instanceof TagGroup) {
						TagGroup group = (TagGroup) obj;
						CatalogObjectPropertySet tagGroupProp = new CatalogObjectPropertySet("TagGroup");
						tagGroupProp.setSetid(propertySet.getSetid());
						tagGroupProp.setSynchronized(false);
						ETCManager.updateTagGroupSyncStatus(group.getId(), tagGroupProp);

					}
				}
			}
			trans.commit();

		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("Exception occurred in updatePropertySet :Unable to update", e);
			throw e;
		}
	}

	/**
	 * Deletes a property set together with its properties. Property sets whose
	 * name starts with "SAP_" are not deleted.
	 * 
	 * @param propertySetName
	 * @return
	 * @throws SQLException
	 */
	public static boolean delete(String propertySetName) throws SQLException {
		// Returns true only when the DAO reports the set row deleted. A blank name, the name
		// prefix tested below, or an unknown name (id -1) leaves it false, and the transaction
		// still commits.
		boolean flag = false;
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			if (!StringUtil.isNullOrEmpty(propertySetName) && !propertySetName.startsWith("SAP_")) {
				final long setId = PropertySetDAO.getPropertySetId(propertySetName);
				if (setId != -1) {
					// Properties are deleted before the set row and in the same transaction, so a
					// failure in either step rolls back both.
					PropertyDAO.isDeleteAll(setId);
					flag = PropertySetDAO.delete(setId);
				}
			}
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("Unable to connect to dataSource", e);
			throw new SQLException("Unable to connect to delete entries, " + e.getMessage());
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("Exception occurred in isDelete :Unable to delete entries", e);
			throw e;
		}
		return flag;

	}

	/**
	 * Logs and rethrows, so unlike the list readers below, a failure is not turned into an empty
	 * or partial result.
	 */
	public static PropertySet getPropertySet(long PropertySetId) throws SQLException {
		PropertySet propertySet = null;
		try {
			propertySet = PropertySetDAO.getPropertySet(PropertySetId);
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Property Set object", e);
			throw e;
		}
		return propertySet;
	}

	/**
	 * Looks the id up by name first. Unlike delete, no -1 check is made, so the id goes straight
	 * to PropertyDAO.getProperties.
	 */
	public static List<Property> getProperties(String propertySetName) throws SQLException {
		List<Property> list = new ArrayList<Property>();
		long setId = 0l;
		try {
			setId = PropertySetDAO.getPropertySetId(propertySetName);
			list = PropertyDAO.getProperties(setId);
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the properties", e);
			throw e;
		}
		return list;
	}

	// To fetch all Property Sets along with their Properties

	public static List<PropertySet> getAllPropertySets() throws SQLException {
		// Loads the sets, fills each with its properties and sorts them with the name comparator.
		// An SQLException is logged and not rethrown, so the caller gets either the empty starting
		// list or the DAO list, partly filled and unsorted.
		List<PropertySet> list = new ArrayList<PropertySet>();

		try {
			list = PropertySetDAO.getAllPropertySets();
			int setIndex = 0;
			for (PropertySet propertySet : list) {
				// indexOf and set put the same reference back into its slot; setPropertiesList has
				// already filled the object in place.
				setIndex = list.indexOf(propertySet);
				// The cast to ArrayList fails at run time if the DAO returns any other List type.
				final List<Property> propList = (ArrayList<Property>) PropertyDAO
						.getProperties(propertySet.getSetid());
				propertySet.setPropertiesList(propList);
				list.set(setIndex, propertySet);
			}
			Collections.sort(list, PropertySet.PROPERTY_SET_NAME_COMPARATOR);
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Property Sets", e);
		}
		return list;
	}
	
	public static final List<PropertySet> getUserDefinedPropertySets() throws SQLException {

		// Same fill pattern as getAllPropertySets, without sorting. Errors are logged, and the
		// partial or empty list is returned.
		List<PropertySet> list = new ArrayList<PropertySet>();

		try {
			list = PropertySetDAO.getUserDefinedPropertySets();
			int setIndex = 0;
			for (PropertySet propertySet : list) {
				setIndex = list.indexOf(propertySet);
				final List<Property> propList = (ArrayList<Property>) PropertyDAO
						.getProperties(propertySet.getSetid());
				propertySet.setPropertiesList(propList);
				list.set(setIndex, propertySet);
			}
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Property Sets", e);
		}
		return list;
	}
	
	public static final List<PropertySet> getPreDefinedPSWithPropRelevantForAnalysis() throws SQLException {

		// Fills each predefined set only with the properties that
		// PropertyDAO.getPropertiesForAnalysis returns, not its full list. Errors are logged and
		// swallowed.
		List<PropertySet> list = new ArrayList<PropertySet>();

		try {
			list = PropertySetDAO.getPreDefinedPSWithPropRelevantForAnalysis();
			int setIndex = 0;
			for (PropertySet propertySet : list) {
				setIndex = list.indexOf(propertySet);
				final List<Property> propList = (ArrayList<Property>) PropertyDAO
						.getPropertiesForAnalysis(propertySet.getSetid());
				propertySet.setPropertiesList(propList);
				list.set(setIndex, propertySet);
			}
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Property Sets", e);
		}
		return list;
	}

	/**
	 * Returns the user-defined sets exactly as the DAO gives them, with no property lookup and no
	 * error handling.
	 */
	public static final List<PropertySet> getUserDefinedPropertySetsWtihoutProperties() throws SQLException {
		return PropertySetDAO.getUserDefinedPropertySets();
			
	}

	/**
	 * Returns the tags and tag groups that use the named set. The check box is enabled on those
	 * whose status for this user is 0, 4 or 5, and tags must also be active. Items of other types
	 * are dropped, and an unknown name yields an empty list. addProperties and deleteProperties
	 * read these flags to choose which tags to change.
	 */
	public static final List<Object> getPropertySetWhereUsedList(String propertySetName, User userName)
			throws SQLException {
		List<Object> objectList = new ArrayList<Object>();
		List<Object> updatedobjectList = new ArrayList<Object>();
		try {
			final long psId = PropertySetDAO.getPropertySetId(propertySetName);
			if (psId != -1) {
				objectList = ETCManager.getPropertySetWhereUsedList(psId);

				for (Object ob : objectList) {
					if (ob instanceof Tag) {
						Tag tag = (Tag) ob;

						if (tag.getStatus(userName.getName()) == 0 || tag.getStatus(userName.getName()) == 4
								|| tag.getStatus(userName.getName()) == 5) {
							if (!tag.isInactive())
								tag.setCheckBoxEnabled(true);
						}
						updatedobjectList.add(tag);

					} else if (ob instanceof TagGroup) {

						TagGroup group = (TagGroup) ob;
						if (group.getStatus(userName.getName()) == 0 || group.getStatus(userName.getName()) == 4
								|| group.getStatus(userName.getName()) == 5) {
							group.setCheckBoxEnabled(true);
						}
						updatedobjectList.add(ob);
					}

				}
			}
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Where-Used list of tags", e);
			throw e;
		}
		return updatedobjectList;
	}

	/**
	 * A blank name returns -1 without a database call, the same not-found value that delete tests
	 * for.
	 */
	public static final long getPropertySetId(String propertySetName) throws SQLException {
		long propertySetId = -1;
		if (!StringUtil.isNullOrEmpty(propertySetName)) {
			propertySetId = PropertySetDAO.getPropertySetId(propertySetName);
		}
		return propertySetId;
	}

	/**
	 * Same fill pattern as getAllPropertySets, with the DAO filtering by name or description.
	 * Errors are logged, and the partial or empty list is returned.
	 */
	public static final List<PropertySet> getPropertySetsFromNameOrDescription(String propertySetName,
			String description) throws SQLException {
		List<PropertySet> propertySets = new ArrayList<PropertySet>();
		try {
			propertySets = PropertySetDAO.getPropertySetsFromNameOrDescription(propertySetName, description);
			int setIndex = 0;
			for (PropertySet propertySet : propertySets) {
				setIndex = propertySets.indexOf(propertySet);
				final List<Property> propList = (ArrayList<Property>) PropertyDAO
						.getProperties(propertySet.getSetid());
				propertySet.setPropertiesList(propList);
				propertySets.set(setIndex, propertySet);
			}
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the Property Sets list", e);
		}
		return propertySets;
	}

	/**
	 * 
	 * @param currentProperty
	 * @return true if property value is not having the datatype same as the
	 *         datatype mentioned false otherwise
	 */
	public static boolean validateDataTypesForProperties(Property currentProperty) {
		// The type is compared as text against both the numeric code and the name of each
		// PropertyType, so either form selects the checks below.
		String dataType = currentProperty.getType().toString();
		String value = null;
		if (currentProperty.getValue() != null)
			value = currentProperty.getValue().toString();
		// A null or empty value passes for every type, and any type other than boolean, integer or
		// double also passes.
		if (!StringUtil.isNullOrEmpty(value)) {
			if (dataType.equalsIgnoreCase(Integer.toString(PropertyType.BOOLEAN.getNumericalValue()))
					|| dataType.equalsIgnoreCase(PropertyType.BOOLEAN.getName())) {
				try {
					Boolean.parseBoolean(value);
					// Only "true" or "false", in any case, pass: "TRUE" passes, while "yes" or "1"
					// is a mismatch.
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
						return false;
					else
						return true;
				} catch (NumberFormatException e) {
					return true;
				}
			} else if (dataType.equalsIgnoreCase(Integer.toString(PropertyType.INTEGER.getNumericalValue()))
					|| dataType.equalsIgnoreCase(PropertyType.INTEGER.getName())) {
				try {
					// parseInt rejects decimals and values outside the int range, so "12.5" and
					// "3000000000" both count as mismatches.
					Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return true;
				}
			} else if (dataType.equalsIgnoreCase(Integer.toString(PropertyType.DOUBLE.getNumericalValue()))
					|| dataType.equalsIgnoreCase(PropertyType.DOUBLE.getName())) {
				try {
					// parseDouble accepts forms such as "1e3", "NaN" and values with surrounding
					// whitespace, so these pass.
					Double.parseDouble(value);
				} catch (NumberFormatException e) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Accepts only ASCII letters and digits, so accented letters, '_' and spaces return false. An
	 * empty string returns true, and null throws NullPointerException at toCharArray.
	 */
	public static boolean isAlphaNumeric(String s) {
		char[] chars = s.toCharArray();

		for (int x = 0; x < chars.length; x++) {
			char c = chars[x];
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				continue;
			}

			return false;
		}

		return true;
	}

	/**
	 * 
	 * @param propertySetList
	 * @param user
	 * @param changeList
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @throws ETCValidationException
	 */
	public static void addProperties(List<PropertySet> propertySetList, User user, ChangeList changeList)
			throws SQLException, ServiceLocatorException, ETCValidationException {
		// For each set, this updates the values of properties already stored, inserts the rest
		// after a name check and marks the set updated. When anything was inserted, it also pushes
		// every property of the set into the tags and tag groups using it, under the given change
		// list. All sets share one transaction, so an SQLException or ServiceLocatorException in a
		// later set rolls back the earlier ones.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			Iterator<PropertySet> itr = propertySetList.iterator();
			String propName = null;
			while (itr.hasNext()) {
				boolean propertyAdded = false;
				PropertySet propertySet = itr.next();
				long psId = getPropertySetId(propertySet.getName().trim());
				List<Property> existingPropertyList = getProperties(propertySet.getName());
				Iterator<? extends Property> iter = propertySet.getPropertiesList().iterator();
				while (iter.hasNext()) {
					Property property = iter.next();
					// Matching relies on Property equality against the stored list. Matched
					// properties only get their value updated, and their name is not checked
					// again.
					if (existingPropertyList.contains(property)) {
						PropertyDAO.updatePropertyValue(property, user.getName(), psId);

					} else {
						propName = property.getName();
						if (StringUtil.isNullOrEmpty(propName)) {
							throw new ETCValidationException("XMSG_PROP_NAME_CANNOT_BE_BLANK");
						} else if ((propName.contains("/")) || (propName.contains("["))
								|| (propName.contains("]")) || propName.contains("->")) {
							throw new ETCValidationException("XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
						} else {
							PropertyDAO.insert(psId, property, user.getName());
							propertyAdded = true;
						}
					}
					
					
				}
				// The third argument tells the DAO whether a property was inserted; value-only
				// updates pass false.
				PropertySetDAO.updatePropertySet(propertySet, user.getName(), propertyAdded);
				if (propertyAdded) {
					// The push covers every property in the incoming set, including those that
					// were only updated, and the where-used list is fetched again for each
					// property.
					Iterator<? extends Property> iterProperties = propertySet.getPropertiesList().iterator();
					while (iterProperties.hasNext()) {
						Property property = iterProperties.next();
						List<Object> tagAndTagGroupList = getPropertySetWhereUsedList(propertySet.getName(), user);
						if (tagAndTagGroupList != null && tagAndTagGroupList.size() > 0) {
							Iterator<Object> itr1 = tagAndTagGroupList.iterator();
							// Each property gets its own one-entry set for tags and another for
							// tag groups, both typed STANDARD.
							CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet("Tag");
							tagPropertySet.setSetid(psId);
							CatalogObjectProperty tagProperty = new CatalogObjectProperty("Tag");
							tagProperty.setSetid(psId);
							tagProperty.setName(property.getName());
							tagProperty.setType(property.getType());
							tagProperty.setValue(property.getValue());
							tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
							((List) tagPropertySet.getPropertiesList()).add(tagProperty);

							CatalogObjectPropertySet tagGroupPropSet = new CatalogObjectPropertySet("TagGroup");
							tagGroupPropSet.setSetid(psId);
							CatalogObjectProperty tagGroupProperty = new CatalogObjectProperty("TagGroup");
							tagGroupProperty.setSetid(psId);
							tagGroupProperty.setType(property.getType());
							tagGroupProperty.setName(property.getName());
							tagGroupProperty.setValue(property.getValue());
							tagGroupProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
							((List) tagGroupPropSet.getPropertiesList()).add(tagGroupProperty);
							while (itr1.hasNext()) {
								Object obj = itr1.next();
								if (obj instanceof Tag) {
									Tag tag = (Tag) obj;
									// Only tags enabled by getPropertySetWhereUsedList qualify.
									// Those with status 0 are changed, locked to this user and
									// tied to the change list. Others get the property only when
									// they already belong to the same change list.
									if (tag.isCheckBoxEnabled()) {
										if (tag.getStatus(user.getName()) == 0) {
											ETCManager.addPropertiesToTagPropertySet(tag.getId(), tagPropertySet);
											tag.setLockedBy(user.getName());
											tag.setTagOperation(ETCOperations.EDIT.getValue());
											tag.setChangeListObj(changeList);
											ETCManager.updateTagForPropertySetCascading(tag, user.getName());
										} else if (tag.getChangeListObj().getChangeListId() == changeList
												.getChangeListId()) {
											ETCManager.addPropertiesToTagPropertySet(tag.getId(), tagPropertySet);
										}
									}
								}
								// Groups are not filtered by the check box. Statuses 2 and 3 are
								// skipped, and the rest follow the same rule as tags: status 0, or
								// the same change list.
								if (obj instanceof TagGroup) {
									TagGroup tagGroup = (TagGroup) obj;
									if ((tagGroup.getStatus(user.getName()) == 2)
											|| (tagGroup.getStatus(user.getName()) == 3))
										continue;
									else if (tagGroup.getStatus(user.getName()) == 0) {
										ETCManager.addPropertiesToTagGroupPropertySet(tagGroup.getId(),
												tagGroupPropSet);
										tagGroup.setLockedBy(user.getName());
										tagGroup.setTagGroupOperation(ETCOperations.EDIT.getValue());
										tagGroup.setChangeListObj(changeList);
										ETCManager.updateTagGroupForPropertySetCascading(tagGroup, user.getName());
									} else if (tagGroup.getChangeListObj().getChangeListId() == changeList
											.getChangeListId()) {
										ETCManager.addPropertiesToTagGroupPropertySet(tagGroup.getId(),
												tagGroupPropSet);
									}

								}

							}
						}
					}
				}

			}
			trans.commit();

		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException : Exception occurred in addProperty :Unable to update", e);
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("ServiceLocatorException : Exception occurred in addProperty :Unable to update", e);
			throw e;
		}
	}

	/**
	 * Delete multiple properties from multiple properties set at a time
	 * 
	 * @param propertySetList : List of PropertySets to delete the property from
	 * @param user : the user
	 * @param changeList : the changelist
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void deleteProperties(List<PropertySet> propertySetList, User user, ChangeList changeList)
			throws SQLException, ServiceLocatorException {
		// For each set, this removes the named properties, marks the set updated, then strips
		// those properties from the tags and tag groups using the set. It follows the same check
		// box, status and change-list rules as addProperties. Tag entries carry only the name, set
		// id and STANDARD type, while group entries also carry the property's type and value.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			Iterator<PropertySet> itr1 = propertySetList.iterator();
			while (itr1.hasNext()) {
				boolean propertyDeleted = false;
				PropertySet propertySet = itr1.next();
				// These lists are created for each set, so only the properties of this set are
				// passed.
				List<CatalogObjectProperty> tagPropList = new ArrayList<CatalogObjectProperty>();
				List<CatalogObjectProperty> tagGroupPropList = new ArrayList<CatalogObjectProperty>();
				long psId = getPropertySetId(propertySet.getName().trim());
				List<Property> existingPropertyList = getProperties(propertySet.getName());
				List<Long> propertyIdList = new ArrayList<Long>();
				Iterator<? extends Property> iter = propertySet.getPropertiesList().iterator();
				while (iter.hasNext()) {
					Property property = iter.next();
					// The probe carries only the name, so the lookup depends on Property equality
					// matching by name.
					Property tempProp = new Property();
					tempProp.setName(property.getName());

					int index = existingPropertyList.indexOf(tempProp);
					if (index != -1) {
						propertyDeleted = true;
						long propertyId = existingPropertyList.get(index).getPropertyid();
						propertyIdList.add(propertyId);
						PropertyDAO.deleteProperty(property.getName(), psId);
					}
				
					PropertyDAO.deleteProperty(property.getName(), psId);
					propertyDeleted = true;
				}
				// propertyDeleted is true whenever the incoming set has at least one property,
				// since the loop sets it after every delete call.
				PropertySetDAO.updatePropertySet(propertySet, user.getName(), propertyDeleted);

				// Unlike addProperties, the where-used list is fetched once per set, and all
				// removed properties go to each object in a single call.
				List<Object> tagAndTagGroupList = getPropertySetWhereUsedList(propertySet.getName(), user);
				if (tagAndTagGroupList != null && tagAndTagGroupList.size() > 0) {
					CatalogObjectPropertySet tagPropertySet = new CatalogObjectPropertySet("Tag");
					CatalogObjectPropertySet tagGroupPropSet = new CatalogObjectPropertySet("TagGroup");
					Iterator<? extends Property> iterProperties = propertySet.getPropertiesList().iterator();
					while (iterProperties.hasNext()) {
						Property property = iterProperties.next();
						tagPropertySet.setSetid(psId);
						CatalogObjectProperty tagProperty = new CatalogObjectProperty("Tag");
						tagProperty.setSetid(psId);
						tagProperty.setName(property.getName());
						tagProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
						tagPropList.add(tagProperty);

						tagGroupPropSet.setSetid(psId);
						CatalogObjectProperty tagGroupProperty = new CatalogObjectProperty("TagGroup");
						tagGroupProperty.setSetid(psId);
						tagGroupProperty.setType(property.getType());
						tagGroupProperty.setName(property.getName());
						tagGroupProperty.setValue(property.getValue());
						tagGroupProperty.setPropType(ETCTagPropertyType.STANDARD.getValue());
						tagGroupPropList.add(tagGroupProperty);
					}
					Iterator<Object> itr2 = tagAndTagGroupList.iterator();
					while (itr2.hasNext()) {
						Object obj = itr2.next();
						if (obj instanceof Tag) {
							Tag tag = (Tag) obj;
							if (tag.isCheckBoxEnabled()) {
								if (tag.getStatus(user.getName()) == 0) {
									ETCManager.deletePropertiesFromTagPropertySet(tag.getId(), tagPropertySet,
											tagPropList);
									tag.setLockedBy(user.getName());
									tag.setTagOperation(ETCOperations.EDIT.getValue());
									tag.setChangeListObj(changeList);
									ETCManager.updateTagForPropertySetCascading(tag, user.getName());

								} else if (tag.getChangeListObj().getChangeListId() == changeList.getChangeListId()) {
									ETCManager.deletePropertiesFromTagPropertySet(tag.getId(), tagPropertySet,
											tagPropList);
								}
							}
						}
						if (obj instanceof TagGroup) {
							TagGroup tagGroup = (TagGroup) obj;

							if ((tagGroup.getStatus(user.getName()) == 2)
									|| (tagGroup.getStatus(user.getName()) == 3))
								continue;
							else if (tagGroup.getStatus(user.getName()) == 0) {
								ETCManager.deletePropertiesFromTagGroupPropertySet(tagGroup.getId(),
										tagGroupPropSet, tagGroupPropList);

								tagGroup.setLockedBy(user.getName());
								tagGroup.setTagGroupOperation(ETCOperations.EDIT.getValue());
								tagGroup.setChangeListObj(changeList);
								ETCManager.updateTagGroupForPropertySetCascading(tagGroup, user.getName());
							} else if (tagGroup.getChangeListObj().getChangeListId() == changeList.getChangeListId()) {
								ETCManager.deletePropertiesFromTagGroupPropertySet(tagGroup.getId(), tagGroupPropSet,
										tagGroupPropList);
							}

						}

					}
				}

			}
			trans.commit();
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException : Exception occurred in deleteProperties :Unable to Delete", e);
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("ServiceLocatorException : Exception occurred in deleteProperties :Unable to Delete", e);
			throw e;
		}
	}

	/**
	 * runAnalysisRequired uses this to read the stored properties before update rewrites them.
	 * Errors are logged and rethrown.
	 */
	public static List<Property> getProperties(long propertySetId) throws SQLException {
		List<Property> list = new ArrayList<Property>();
		try {
			list = PropertyDAO.getProperties(propertySetId);
		} catch (SQLException e) {
			LOG.error("Unable to retrieve the properties", e);
			throw e;
		}

		return list;
	}

	/**
	 * Inserts a set and its properties without an existence check or a transaction of its own. The
	 * set name is checked first, but each property name only when it is reached, after the set row
	 * and earlier properties have already gone to the DAO. Unlike insert, it does no datatype or
	 * alias handling.
	 */
	public static final void addPropertySet(PropertySet propertySet, String username)
			throws SQLException, ETCValidationException {

		String psName, propName;

		psName = propertySet.getName();
		propName = null;

		if (!StringUtil.isNullOrEmpty(psName)) {
			if (!(psName.contains("/")) && !(psName.contains("[")) && !(psName.contains("]"))
					&& !psName.contains("->")) {
				long psId = PropertySetDAO.insert(propertySet, username);
				propertySet.setSetid(psId);
				List<? extends Property> proplist = propertySet.getPropertiesList();

				for (Property prop : proplist) {
					propName = prop.getName();
					if (!StringUtil.isNullOrEmpty(propName)) {
						if (!(propName.contains("/")) && !(propName.contains("[")) && !(propName.contains("]"))
								&& !propName.contains("->")) {
							PropertyDAO.insert(psId, prop, username);
						} else
							throw new ETCValidationException("XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
					} else
						throw new ETCValidationException("XMSG_PROP_NAME_CANNOT_BE_BLANK");

				}
			} else
				throw new ETCValidationException("XMSG_PS_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
		} else
			throw new ETCValidationException("XMSG_PS_NAME_CANNOT_BE_BLANK");

	}
	
	/**
	 * This reader and the ones after it delegate straight to the DAOs, with no logging,
	 * transaction or validation.
	 */
	public static final List<PropertySet> getPropertySetsForGroup() throws SQLException{
		return PropertySetDAO.getPropertySetsForGroup();
	}
	
	public static final List<PropertySet> getPropertySetsForTag() throws SQLException{
		return PropertySetDAO.getPropertySetsForTag();
	}
	
	public static List<String> getPropsMarkedForAnalysis(long propSetId) throws SQLException{
		return PropertyDAO.getPropsMarkedForAnalysis(propSetId);
	}
	
	/**
	 * Each of the five master-property updates is a single DAO call, with no JTAHandler opened in
	 * this class.
	 */
	public static void updateMasterPropertiesWithAdditionalProperties() throws SQLException{
		PropertyDAO.updateMasterPropertiesWithAdditionalProperties();
	}
	
	public static void updateMasterPropertiesWithMEProperties() throws SQLException{
		PropertyDAO.updateMasterPropertiesWithMEProperties();
	}
	
	public static void updateMasterPropertiesWithOEEProperties() throws SQLException{
		PropertyDAO.updateMasterPropertiesWithOEEProperties();
	}
	
	public static void updateMasterPropertiesWithShiftProperties() throws SQLException{
		PropertyDAO.updateMasterPropertiesWithShiftProperties();
	}
	
	public static void updateMasterPropertiesWithTariffProperties() throws SQLException{
		PropertyDAO.updateMasterPropertiesWithTariffProperties();
	}
}
