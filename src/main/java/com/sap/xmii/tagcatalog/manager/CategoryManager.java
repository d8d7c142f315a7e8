/*
 * Manages tag catalog categories: it creates, updates and deletes their rows through CategoryDAO,
 * keeps their localized names in LocalizationManager, and links property sets, tags and tag groups
 * to them. Write operations run inside their own JTAHandler transaction, which is begun first and
 * then committed, or rolled back when a handled exception occurs. Read operations fetch categories
 * from the DAO and then replace each name with its translation for the caller's locale.
 * Translations are keyed by the stored category name, so a rename must pass the old name along
 * with the new one.
 */
package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.CategoryDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCObjectType;
import com.sap.xmii.tagcatalog.util.ETCOperations;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing all related information to Category.
 * 
 */
public class CategoryManager {

	/**
	 * Shared by every static method here, so all log output from this class goes under the tag
	 * catalog category.
	 */
	private static Logger LOG = new Logger(CategoryManager.class,
			LogCategory.TAG_CATALOG);

	/**
	 * Logic for saving Category details to Database.
	 * 
	 * @param category
	 * @return Category.
	 */
	public static Category saveCategory(Category category,boolean propertySetChanged,List<Object> selectedObj,List<Object> nonSeletedObj,List<Object> ObjWithNewChangeList) throws ETCValidationException, SQLException, ServiceLocatorException {

		// An id of -1 marks a category that has not been stored yet, the same value getCategoryId
		// returns for a blank name; any other id is treated as an existing row and updated.
		if (category.getId() == -1) {
			return insertCategory(category);
		} else {
			// The three object lists and the propertySetChanged flag are used only on the update
			// path, and only when the flag is true.
			return updateCategory(category,propertySetChanged,selectedObj,nonSeletedObj,ObjWithNewChangeList);
		}
	}

	/**
	 * Method to delete category.
	 * 
	 * @param categoryId
	 * @return void.
	 * @exception SQLException
	 */
	public static void deleteCategory(long categoryId) throws SQLException,
			ServiceLocatorException {

		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			// The name is read by id before the row is deleted, because the translations are keyed
			// by that name and it could not be looked up by id afterwards.
			LocalizationManager.delete(CategoryDAO
					.getCategoryName(categoryId));
			CategoryDAO.deleteCategory(categoryId);
			// Both deletes sit in one transaction, so a failure in either rolls back both before
			// the exception is logged and rethrown.
			trans.commit();
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("ServiceLocatorException while Deleting the Category", e);
			throw e;
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException while Deleting the Category", e);
			throw e;
		}
	}

	/**
	 * Method to get all Categories
	 * 
	 * @return List<Category> 
	 * @exception SQLException,ServiceLocatorException
	 */
	public static List<Category> getAllCategories(String userLocale)
			throws SQLException, ServiceLocatorException {

		List<Category> list = new ArrayList<Category>();
		try {
			list = CategoryDAO.getAllCategories();
			for (Category category : list) {
				// The translation map is looked up with the stored name and attached before any
				// renaming, so it stays keyed by that stored name.
				Map<String, String> translationMap = getTranslations(category.getName());
				category.setTranslateMap(translationMap);
				// The locale is matched without regard to case and the first match wins; for
				// example, locale "de" with a map entry "DE" -> "Pumpen" turns a stored "Pumps"
				// into "Pumpen". A null or empty locale leaves every name unchanged.
				if (!StringUtil.isNullOrEmpty(userLocale)) {
					for (String key : translationMap.keySet()) {
						if (userLocale.equalsIgnoreCase(key)) {
							category.setName(translationMap.get(key));
							break;
						}
					}
				}
			}
			// Sorting runs after the renaming, so the order follows the displayed names rather
			// than the stored ones.
			Collections.sort(list, Category.CATEGORY_NAME_COMPARATOR);
			return list;
		} catch (SQLException e) {
			LOG.error("SQLException while Fetching the Categories", e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException while Fetching the Categories",
					e);
			throw e;
		}
	}

    /**
     * Method to get Tag Categories
     *
     * @return List<Category>
     * @exception SQLException,ServiceLocatorException
     */
    public static List<Category> getTagCategories(String userLocale)
            throws SQLException, ServiceLocatorException {

        List<Category> list = new ArrayList<Category>();
        try {
            // Only categories assigned to the tag object type are returned; the rest matches
            // getAllCategories.
            list = CategoryDAO.getObjectCategories(ETCObjectType.TAG.getNumericalValue());
            for (Category category : list) {
                Map<String, String> translationMap = getTranslations(category.getName());
                if (!StringUtil.isNullOrEmpty(userLocale)) {
                    for (String key : translationMap.keySet()) {
                        if (userLocale.equalsIgnoreCase(key)) {
                            category.setName(translationMap.get(key));
                            break;
                        }
                    }
                }
                // The map fetched with the stored name is kept, as in getTagGroupCategories and
                // getAllCategories, so it stays keyed by the stored name.
                category.setTranslateMap(translationMap);
            }
            Collections.sort(list, Category.CATEGORY_NAME_COMPARATOR);
            return list;
        } catch (SQLException e) {
            LOG.error("SQLException while Fetching the Categories", e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error("ServiceLocatorException while Fetching the Categories",
                    e);
            throw e;
        }
    }

    /**
     * Method to get tag group Categories
     *
     * @return List<Category>
     * @exception SQLException,ServiceLocatorException
     */
    public static List<Category> getTagGroupCategories(String userLocale)
            throws SQLException, ServiceLocatorException {

        List<Category> list = new ArrayList<Category>();
        try {
            // Same as getTagCategories, but for the tag group object type.
            list = CategoryDAO.getObjectCategories(ETCObjectType.TAGGROUP.getNumericalValue());
            for (Category category : list) {
                Map<String, String> translationMap = getTranslations(category.getName());
                if (!StringUtil.isNullOrEmpty(userLocale)) {
                    for (String key : translationMap.keySet()) {
                        if (userLocale.equalsIgnoreCase(key)) {
                            category.setName(translationMap.get(key));
                            break;
                        }
                    }
                }
                category.setTranslateMap(translationMap);
            }
            Collections.sort(list, Category.CATEGORY_NAME_COMPARATOR);
            return list;
        } catch (SQLException e) {
            LOG.error("SQLException while Fetching the Categories", e);
            throw e;
        } catch (ServiceLocatorException e) {
            LOG.error("ServiceLocatorException while Fetching the Categories",
                    e);
            throw e;
        }
    }

	/**
	 * Method to Insert Category.
	 * 
	 * @param category
	 * @return Category
	 * @exception SQLException,ETCValidationException
	 */
	private static Category insertCategory(Category category) throws ETCValidationException,
			SQLException, ServiceLocatorException {
		JTAHandler trans = new JTAHandler();
		try {

			// Opens one transaction that covers the duplicate check, the row insert and the
			// translations, so a failure in any of them undoes the insert.
			trans.begin();
			// The duplicate check runs inside the transaction; the validation exception is not
			// caught below, so the transaction is rolled back here before it leaves the method.
			if (CategoryDAO.doesCategoryNameExists(category.getName())) {
				trans.rollback();
				throw new ETCValidationException("CATEGORY_NAME_ALREADY_EXISTS");
			}
			long categoryId = CategoryDAO.insertCategory(category);
			// The generated id is written back into the caller's object, so the returned category
			// is the same instance that was passed in.
			category.setId(categoryId);
			// Translations are saved only when the map is non-null and non-empty, with the new
			// name given as both the key and the old description.
			if (category.getTranslateMap() != null
					&& category.getTranslateMap().size() > 0) {
				saveTranslations(category.getName(), category.getName(), category.getTranslateMap());
			}
			trans.commit();
			return category;
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException while Inserting the Category", e);
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("ServiceLocatorException while Inserting the Category", e);
			throw e;
		}

	}

	/**
	 * Method to Update Category details.
	 * 
	 * @param Category
	 * @return Category
	 * @exception SQLException,ServiceLocatorException,ETCValidationException
	 */
	private static Category updateCategory(Category category,boolean propertySetChanged,List<Object> selectedObj,List<Object> nonSeletedObj,List<Object> ObjWithNewChangeList) throws SQLException,
			ServiceLocatorException, ETCValidationException {
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			
			// Get existing categoryName using categoryId
			String existingTypeName = CategoryDAO
					.getCategoryName(category.getId());
			// The name is read before this update, so existingTypeName still holds the name from
			// before any rename.
			CategoryDAO.updateCategory(category);

			// The stored name is read before updateCategory runs, so the translation key passed
			// as old description is the name held before this update.
			if (category.getName().equals(existingTypeName)) {
				// Save translations if key and old description are equal
				saveTranslations(category.getName(), category.getName(),
						category.getTranslateMap());
			} else {
				// Save translations if key and old description are NOT equal
				saveTranslations(category.getName(), existingTypeName,
						category.getTranslateMap());
			}
			// Tag and tag group links are changed only when the property set selection changed;
			// otherwise the three lists are ignored.
			if(propertySetChanged)
				updateGroupsAndTags(category, selectedObj, nonSeletedObj, ObjWithNewChangeList);
			trans.commit();
			return category;
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException while Updating the Category ", e);
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG.error("ServiceLocatorException while Updating the Category ", e);
			throw e;
		} catch(Exception e){
			trans.rollback();
			LOG.error("Exception while Updating the Category ", e);
			throw new ETCValidationException("Exception while updating the Category in method : updateCategory");
		}
	}
	
	/**
	 * Applies a property set change to the objects linked to a category in three passes: selected
	 * objects are moved to the category and marked synchronized, changed objects get the change
	 * cascaded to them, and non-selected objects are marked unsynchronized. A null list skips its
	 * pass, and entries that are neither Tag nor TagGroup are ignored. A ServiceLocatorException
	 * is rolled back and rethrown as an SQLException that carries its message.
	 */
	public static void updateGroupsAndTags(Category category,
			List<Object> selectedObj, List<Object> nonSeletedObj,
			List<Object> ObjWithNewChangeList) throws SQLException,
			ETCValidationException {
		
		JTAHandler trans = new JTAHandler();
		try {
		trans.begin();

		if (selectedObj != null) {
			Iterator<Object> iter1 = selectedObj.iterator();
			while (iter1.hasNext()) {
				Object obj = iter1.next();
				if (obj instanceof Tag) {
					Tag tag = (Tag) obj;

					// set category synch property
					tag.setCategorySynchronized(true);
						
					// update category id in xmii_tag_cat_link table
					
					ETCManager.updateTagCategory(tag.getId(),category);
					// The category link has to be written before the sync flag is saved, so each
					// tag ends up both moved and marked synchronized.
					ETCManager.updateTagCategorySyncStatus(tag);
					
				} else if (obj instanceof TagGroup) {
					TagGroup group = (TagGroup) obj;

					// set category synch property
					group.setCategorySynchronized(true);
					ETCManager.updateTagGroupCategory(group.getId(),category,false);
					ETCManager.updateTagGroupCategorySyncStatus(group);

				}
			}
		}

		// / Update tags with new changes to category
		if (ObjWithNewChangeList != null) {
			Iterator<Object> iter2 = ObjWithNewChangeList.iterator();
			while (iter2.hasNext()) {
				Object obj = iter2.next();
				if (obj instanceof Tag) {
					Tag tag = (Tag) obj;

					// The EDIT operation and a lock by the category's modifier are filled in only
					// when those fields are blank, so an operation or lock the object already has
					// is kept.
					if (StringUtil.isNullOrEmpty(tag.getTagOperation()))
						tag.setTagOperation(ETCOperations.EDIT.getValue());
					if (StringUtil.isNullOrEmpty(tag.getLockedBy()))
						tag.setLockedBy(category.getModifiedBy());

					// update tag and change operation to Edit
					ETCManager.updateTagForPropertySetCascading(tag, category.getModifiedBy());
					
					
				} else if (obj instanceof TagGroup) {
					TagGroup group = (TagGroup) obj;

					if (StringUtil.isNullOrEmpty(group.getTagGroupOperation()))
						group.setTagGroupOperation(ETCOperations.EDIT.getValue());
					if (StringUtil.isNullOrEmpty(group.getLockedBy()))
						group.setLockedBy(category.getModifiedBy());

					// Update tag group
					ETCManager.updateTagGroupForPropertySetCascading(group, category.getModifiedBy());
					
				}
			}
		}

		if (nonSeletedObj != null) {
			Iterator<Object> iter3 = nonSeletedObj.iterator();
			while (iter3.hasNext()) {
				Object obj = iter3.next();
				if (obj instanceof Tag) {
					Tag tag = (Tag) obj;

					// set category synch property
					tag.setCategorySynchronized(false);
					// Only the sync flag is saved here; the object's category link is left as it
					// is.
					ETCManager.updateTagCategorySyncStatus(tag);
					

				} else if (obj instanceof TagGroup) {
					TagGroup group = (TagGroup) obj;

					// set category synch property
					group.setCategorySynchronized(false);
					
					ETCManager.updateTagGroupCategorySyncStatus(group);

				}
			}
		}
			
		trans.commit();
		
		} catch (ServiceLocatorException e) {
			trans.rollback();
			LOG
					.error("Unable to connect to dataSource",
							e);
			throw new SQLException("Unable to connect to datasource, "
					+ e.getMessage());
		} catch (SQLException e) {
			LOG.error(
					"Exception occurred in updatePropertySet :Unable to update",
					e);
			throw e;
		}
		
	}

	/**
	 * Method to save all translations.
	 * 
	 * @param newDesc
	 *            ,oldDesc,translations
	 * @return void
	 * @exception SQLException
	 */
	private static void saveTranslations(String newDesc, String oldDesc,
			Map<String, String> translateMap) throws SQLException {
		try {
			// newDesc is the key to store under and oldDesc is the key the translations were
			// previously stored under; on insert or when the name is unchanged, both are the same.
			LocalizationManager.saveTranslations(newDesc, oldDesc, translateMap);


		} catch (SQLException e) {
			LOG
					.error("SQLException while saving Localized Descriptions, ",
							e);
			throw e;
		}
	}
	/**
	 * Method to get all translations.
	 * 
	 * @param key
	 *            (categoryName)
	 * @return Map<String,String>
	 * @exception SQLException
	 */
	private static Map<String, String> getTranslations(String categoryName)
			throws SQLException {
		Map<String, String> translateMap = null;
		try {
			translateMap = LocalizationManager.getTranslationsForKey(categoryName);

			return translateMap;
		} catch (SQLException e) {
			LOG
					.error(
							"SQLException while Fetching Localized Descriptions, ",
							e);
			throw e;
		}
	}

	/**
	 * Method to get Localized Description of Category for given locale
	 * 
	 * @param keyName
	 *            ,userlocale
	 * @return String (Localized description)
	 * @exception SQLException
	 */
	public static String getLocalizedDescription(String keyName, String userlocale)
			throws SQLException {
		// Unlike the list methods, the locale here is matched exactly, with no case folding.
		Map<String, String> translationsForKey = LocalizationManager.getTranslationsForKey(keyName);
		if (translationsForKey != null) {
			String localizedDesc = translationsForKey.get(userlocale);
			// A missing or empty translation falls back to the entry for the system language,
			// which may itself be null. The method returns null when the key has no translation
			// map at all.
			if (StringUtil.isNullOrEmpty(localizedDesc)) {
				String systemLocale = SystemPropertyManager
						.getSystemProperties().getLanguage();
				return translationsForKey.get(systemLocale);
			} else {
				return localizedDesc;
			}

		}
		return null;
	}

	

	/**
	 * A non-empty name takes precedence and is looked up with id 0. The id is used only when the
	 * name is blank and the id is positive; when neither applies, null is returned without any DAO
	 * call.
	 */
	public static Category getTagGroupTypeDetails(String tagGroupTypeName,
			long tagGroupTypeId) throws SQLException {
		Category tagGroupType = null;
		try {
			if (!StringUtil.isNullOrEmpty(tagGroupTypeName)) {
				tagGroupType = CategoryDAO.getTagGroupTypeDetails(
						tagGroupTypeName, 0);
			} else if (tagGroupTypeId > 0) {
				tagGroupType = CategoryDAO.getTagGroupTypeDetails(null,
						tagGroupTypeId);
			}
		} catch (SQLException e) {
			LOG.error("Unable to connect to dataSource", e);
			throw e;
		}
		return tagGroupType;

	}

	public static String getCategoryName(long id) throws SQLException,
			ServiceLocatorException {
		return CategoryDAO.getCategoryName(id);

	}

	/**
	 * 
	 * @param categoryID
	 * @param userName
	 * @return
	 * @throws SQLException
	 */
	public static final List<Object> getCategoryWhereUsedList(long categoryID,
			String userName) throws SQLException {
		List<Object> objectList = new ArrayList<Object>();
		List<Object> updatedobjectList = new ArrayList<Object>();

		try {

			// An SQLException from here or from the loop below is logged and not rethrown, so the
			// caller gets the objects gathered so far, which may be none.
			objectList = ETCManager.getCategoryWhereUsedList(categoryID);
			for (Object ob : objectList) {
				if (ob instanceof Tag) {
					Tag tag = (Tag) ob;
					// The check box is enabled only when the object's status for this user is 0, 4
					// or 5, and for tags only when the tag is also not inactive. Objects that fail
					// the check are still returned, just with the check box left as it was.
					if (tag.getStatus(userName) == 0
							|| tag.getStatus(userName) == 4
							|| tag.getStatus(userName) == 5) {
						if (!tag.isInactive()) {
							tag.setCheckBoxEnabled(true);
						}

					}
					// Objects that are neither Tag nor TagGroup are dropped from the result.
					updatedobjectList.add(tag);
				} else if (ob instanceof TagGroup) {
					TagGroup group = (TagGroup) ob;
					if (group.getStatus(userName) == 0
							|| group.getStatus(userName) == 4
							|| group.getStatus(userName) == 5) {

						group.setCheckBoxEnabled(true);
					}
					updatedobjectList.add(ob);
				}

			}
		} catch (SQLException e) {

			LOG.error("Unable to retrieve the Where-Used list of tags", e);
		}
		return updatedobjectList;
	}

	public static void deletePropertySetsForCategory(long categoryId)
			throws SQLException, ServiceLocatorException {
		// Wraps a single DAO call in its own transaction; an SQLException rolls it back and is
		// logged and rethrown.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			CategoryDAO.deletePropertySetsForCategory(null,categoryId);
			trans.commit();
		} catch (SQLException sqe) {
			trans.rollback();
			LOG.error("Unable to delete property sets for category", sqe);
			throw sqe;
		}

	}

	public static void insertPropertySetsForCategory(long categoryId,
			List<PropertySet> propertySetIds) throws SQLException,
			ServiceLocatorException {
		// Like deletePropertySetsForCategory, this runs in a separate transaction, so replacing a
		// category's property sets with a delete followed by an insert takes two commits.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			CategoryDAO.insertPropertySetsForCategory(null, categoryId,
					propertySetIds);
			trans.commit();
		} catch (SQLException sqe) {
			trans.rollback();
			LOG.error("Unable to insert property sets for category", sqe);
			throw sqe;
		}

	}
	public static long getCategoryId(String categoryName)
			throws SQLException, ServiceLocatorException {
		// A null or empty name returns -1 without calling the DAO, the same value saveCategory
		// treats as a new category.
		if (StringUtil.isNullOrEmpty(categoryName))
			return -1;
		
		return CategoryDAO.getCategoryId(categoryName);

	}
	
	public static boolean doesCategoryNameExists(String categoryname)
			throws SQLException, ServiceLocatorException {
		return CategoryDAO.doesCategoryNameExists(categoryname);

	}

	/** 
	 * Adds a new category
	 * @param category
	 * @throws ServiceLocatorException 
	 * @throws SQLException 
	 */
	public static long addCategory(Category category) throws ServiceLocatorException, SQLException {
		// Unlike saveCategory, this inserts directly without a transaction, a duplicate name check
		// or saving translations; only the generated id is returned.
		return CategoryDAO.insertCategory(category);
	}
	
	/**
	 * This method is used to get the property set ids for the given category id
	 * 
	 * @param categoryId
	 * @return propertySetIds
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<Long> getPropertySetIdsForCategory(long categoryId)
			throws SQLException, ServiceLocatorException {
		try {
			// Errors of both kinds are logged and rethrown unchanged, with no transaction
			// involved.
			return CategoryDAO.getPropertySetIdsForCategory(categoryId);
		} catch (SQLException e) {
			LOG
					.error(
							"SQLException in getPropertySetIdsForCategory method while fetching the propertyset ids for the category",
							e);
			throw e;
		} catch (ServiceLocatorException e) {
			LOG
					.error(
							"ServiceLocatorException in getPropertySetIdsForCategory method while fetching the propertyset ids for the category",
							e);
			throw e;
		}
	}

	public static void updateCategoryDiscreteFlag() throws SQLException,
			ServiceLocatorException {
		// The flag update runs only when the DAO reports that the discrete column exists, so this
		// is a no-op when that column is absent.
		boolean hasDiscreteColumn = CategoryDAO.checkIsDiscreteColumnExist();
		if (hasDiscreteColumn) {
			CategoryDAO.updateIsDiscreteFlag();
		}
	}
}
