/*
 * Imports a plant tag catalog from XML into the catalog store. The source is either a zip archive
 * holding property-set, category and catalog documents, or a single DOM document placed under a
 * chosen element. The XML is first turned into in-memory TagGroup and Tag trees, with slash-joined
 * namespaces built from the parent path, and only then persisted depth-first by persistGroupAndTag
 * inside one JTA transaction that is rolled back on any exception. Tags mapped as virtual meters
 * with a KPI path are inserted with their KPI data blanked, then restored and written again by
 * updateTagList after commit. Both public fromXML overloads return a localized message and import
 * nothing when no change list is found for the user.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.PropertyDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless holder of static import helpers; the only shared state is the constant-like static
 * fields below, so calls from different threads share nothing but the logger.
 */
public class ETCImportUtil {
	
	/**
	 * A single space, not an empty string; blank names, descriptions, server names and aliases
	 * read from the XML are replaced with this value before being stored.
	 */
	private static String EMPTY_STRING = " ";
	
	/**
	 * Joins a parent namespace and a child name, e.g. "Root" and "Line1" give "Root/Line1".
	 */
	private static String NAMESPACE_SEPERATOR = "/";
	private static Logger LOG = new Logger(ETCImportUtil.class,LogCategory.TAG_CATALOG);
	
	/**
	 * Element name of a tag group in the catalog XML, compared case-insensitively wherever it is
	 * used.
	 */
	private static String GROUP ="Group";

	/**
	 * 
	 * @param file
	 *            zip file to process
	 * @return list of errors if any
	 * @throws Exception
	 */
	public static List<String> fromXML(ZipFile file, User loggedinuser) throws Exception {

		// Replaced by the category import's message list further down, so only category messages
		// or the state and change-list messages below are ever returned from this overload.
		List<String> errorlist = new ArrayList<String>();

		// Without this entry nothing is imported and the empty list is returned, so no change-list
		// or state check happens either.
		ZipEntry catentry = file.getEntry("PlantCatalog/Catalog.xml");
		if (catentry != null) {
			Document doc = XMLUtilities.getDocumentFromIS(file.getInputStream(catentry));

			// Id under which top-level groups are attached; top-level tags get the same id 1 in
			// parseCatalogXML, so both land under the catalog root.
			Long rootElmntId = new Long(1);
			String user = loggedinuser.getName();

			ChangeList clForUser = null;

			clForUser = ETCChangeListManager.getDefaultChangeList(user);
			Locale locale = loggedinuser.getLocale();
			// The locale is used only for messages and translation parsing; the JVM default stands
			// in when the user has none.
			if (locale == null) {
				locale = Locale.getDefault();
			}
			if (clForUser != null) {
				// check if etc is open or marked for delete state
				if (ETCManager.isETCInOpenOrMarkedForDeleteState()) {
					// Property sets, categories, groups, tags and the state change all run in this
					// one transaction, so a failure in any step undoes the earlier ones.
					JTAHandler trans = new JTAHandler();
					try {
						
							trans.begin();
							/**
							 * PropertySets 
							 */
							ZipEntry subentry = file.getEntry("PlantCatalog/PropertySets.xml");
							Document subdoc = XMLUtilities.getDocumentFromIS(file.getInputStream(subentry));
							createPropertySetsRepFromDoc(subdoc,loggedinuser);

							/**
							 * Categories
							 */
							subentry = file.getEntry("PlantCatalog/Categories.xml");
							subdoc = XMLUtilities.getDocumentFromIS(file.getInputStream(subentry));
							// Category problems such as unknown property-set names are only
							// collected here; they do not stop the import or roll it back.
							errorlist = createCategoryRepFromDoc(subdoc,loggedinuser);

							// A null namespace makes every top-level element's namespace start
							// from "Root", e.g. a group named "Line1" becomes "Root/Line1".
							HashMap<String, List> impContent = parseCatalogXML(doc, clForUser, locale,null);
							List<TagGroup> grpList =impContent.get("Group");
							List<Tag> updateTagList = new ArrayList<Tag>();
							List<Tag> tagList= impContent.get("Tag");
							// Each top-level group is inserted before its children so that
							// persistGroupAndTag can read its id and use it as the children's
							// parent id.
							for (TagGroup tg : grpList) {
								tg.setParentId(rootElmntId);
								ETCManager.insertTagGroup(tg,user);
								persistGroupAndTag(tg,user,updateTagList);
							}
							
							for (Tag tag : tagList) {
								String kpiPath = tag.getKpiPath();
								List<ETCKpiDimension> dimensionList = tag.getKpiDimensions();
								String vritualExpression = tag.getVirtualExpression();

								// Virtual-meter tags with a KPI path are inserted with empty KPI
								// path, dimensions and expression; the saved values are put back
								// after the insert and applied by updateTagList once the group and
								// tag rows exist.
								if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(tag.getKpiPath())) {
									tag.setKpiPath("");
									tag.setKpiDimensions(new ArrayList<ETCKpiDimension>());
									tag.setVirtualExpression("");
								}

								long tId = ETCManager.insertTag(tag, user);
								// Reread after insert to copy the lock owner and pending operation
								// the store assigned, so the later update sees the same values as
								// the stored row.
								Tag updateTag = ETCManager.getTagDetails(tId);
								tag.setId(tId);
								tag.setKpiPath(kpiPath);
								tag.setKpiDimensions(dimensionList);
								tag.setVirtualExpression(vritualExpression);
								tag.setTagOperation(updateTag.getTagOperation());
								tag.setLockedBy(updateTag.getLockedBy());
								// The test runs on the restored KPI path, so only tags that
								// actually carried a path are queued for the second write.
								if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(tag.getKpiPath())) {
									updateTagList.add(tag);
								}
							}
							// Runs inside the transaction, so the state change is committed
							// together with the imported objects or not at all.
							ETCManager.updateETCToMarkedForDeleteState(user,clForUser.getChangeListId());
							trans.commit();
							// Runs after commit and outside the transaction, so a failure here
							// leaves the committed import in place and only stops the remaining
							// KPI updates.
							updateTagList(updateTagList,user);
						
					} catch (ServiceLocatorException e) {
						// Every failure, including an ETCValidationException from parsing which
						// falls into the last branch, is rolled back and rethrown as one import
						// error carrying the original message.
						trans.rollback();
						LOG.error("Error while importing catalog", e);
						throw new ETCValidationException("XMSG_ETC_IMP_ERR", e.getMessage());
					} catch (SQLException e) {
						trans.rollback();
						LOG.error("Error while importing catalog", e);
						throw new ETCValidationException("XMSG_ETC_IMP_ERR", e.getMessage());
					} catch (Exception e) {
						trans.rollback();
						LOG.error("Error while importing catalog", e);
						throw new ETCValidationException("XMSG_ETC_IMP_ERR", e.getMessage());
					}
				} else {
					// The state check failed; nothing was started, so no rollback is needed and
					// the text is returned as a plain error.
					errorlist.add("Import cannot be done as Catalog is not in open state");
				}

			} else {
				// No default change list for the user; the message is localized with the user's
				// name as its argument.
				errorlist.add(new Localizer(locale).getError("XMSG_IMPORT_CL_NOTAVAILABLE", new Object[] { user }));
			}
		}

		return errorlist;
	}
	
	/**
	 * Walks the in-memory tree depth-first and inserts every child under grp, whose id the caller
	 * has already set by inserting grp just before; each queued virtual-meter tag is added to
	 * updateTagList for the post-commit update.
	 */
	private static void persistGroupAndTag(TagGroup grp,String user,List<Tag> updateTagList)throws Exception {
		Collection<Object> childrenList = grp.getChildrenCollection();
		if (childrenList != null && childrenList.size() > 0) {
			Iterator iterator = childrenList.iterator();
			while(iterator.hasNext()){
				Object cElmnt = iterator.next();
				if (cElmnt instanceof TagGroup) {
					TagGroup tgrp = (TagGroup) cElmnt;
					// The child's parent id must be set before setParentGroups, which reads the
					// parent's admin and authorization rows by that id.
					tgrp.setParentId(grp.getId());
					setParentGroups(tgrp);
					// The group is inserted before recursing so that its own id is available as
					// the parent id of its children.
					ETCManager.insertTagGroup(tgrp,user);
					Collection<Object> childElements = tgrp.getChildrenCollection();
					if (null != childElements && childElements.size() > 0) {
						// Recursion depth equals the nesting depth of groups in the XML.
						persistGroupAndTag(tgrp,user,updateTagList);
					}
				} else {
					if (cElmnt instanceof Tag) {
						Tag cTag = (Tag) cElmnt;
						// The parent group's id becomes the tag's group id, so the group must
						// already be inserted.
						cTag.setTagGroupId(grp.getId());
						String kpiPath = cTag.getKpiPath();
						List<ETCKpiDimension> dimensionList = cTag.getKpiDimensions();
						String vritualExpression = cTag.getVirtualExpression();
						// Same blank-then-restore handling as for top-level tags: KPI fields are
						// cleared for the insert and restored afterwards for the queued update.
						if (cTag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(cTag.getKpiPath())) {
							cTag.setKpiPath("");
							cTag.setKpiDimensions(new ArrayList<ETCKpiDimension>());
							cTag.setVirtualExpression("");
						}
						long tId = ETCManager.insertTag(cTag, user);
						Tag newTag = ETCManager.getTagDetails(tId);
						cTag.setId(tId);
						cTag.setLockedBy(newTag.getLockedBy());
						cTag.setTagOperation(newTag.getTagOperation());

						cTag.setKpiPath(kpiPath);
						cTag.setKpiDimensions(dimensionList);
						cTag.setVirtualExpression(vritualExpression);
						if (cTag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(cTag.getKpiPath())) {
							updateTagList.add(cTag);
						}
					}

				}
			}
		}
	}
	
	/**
	 * Scans the document's child nodes for one whose Name attribute is "Root" (any case) and turns
	 * each direct Group child into a TagGroup tree and each direct Tag child into a Tag. The
	 * result map has exactly two keys, "Group" and "Tag", each holding a list, possibly empty.
	 */
	private static HashMap<String, List> parseCatalogXML(Document doc, ChangeList clForUser, Locale locale,String nameSpace)
			throws ETCValidationException {
		List<TagGroup> toImprtTagGrpColln = new ArrayList<TagGroup>();
		List<Tag> toImprtTagColln = new ArrayList<Tag>();
		HashMap<String, List> impContent = new HashMap<String, List>();
		NodeList childNodes = doc.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node node = childNodes.item(j);
			Node nameAttrNode = node.getAttributes().getNamedItem("Name");
			String nameAttr = null ;
			if (nameAttrNode != null) {
				nameAttr = nameAttrNode.getNodeValue();
				// Only a root-named element is read; a document whose top element has another name
				// yields two empty lists.
				if (nameAttr.equalsIgnoreCase("Root")) {
					NodeList rootChildNodes = node.getChildNodes();
					for (int k = 0; k < rootChildNodes.getLength(); k++) {
						Node cNode = rootChildNodes.item(k);
						String cNodeName = cNode.getNodeName();
						if (cNodeName.equalsIgnoreCase(GROUP)) {
							TagGroup tagGrpReprs = createTagGroupReps(cNode,nameSpace, clForUser, locale);
							tagGrpReprs.setChangeListObj(clForUser);
							// Builds the whole subtree in memory; nothing is written to the store
							// during parsing.
							importChildNodesRecursively(cNode, tagGrpReprs, clForUser, locale);
							toImprtTagGrpColln.add(tagGrpReprs);
						} else if (cNodeName.equalsIgnoreCase("Tag")) {
							try{
							Tag tagReprs = createTagReprsntn(cNode,nameSpace, clForUser, locale);
							tagReprs.setChangeListObj(clForUser);
							// Top-level tags belong to the group with id 1, the same id used for
							// the catalog root on import.
							tagReprs.setTagGroupId(1L);
							toImprtTagColln.add(tagReprs);
							}catch(ETCValidationException etc){
								// Logged and rethrown unchanged, so the caller's transaction
								// handling decides what happens next.
								LOG.error("Error while parsing catalog xml" + etc.getStackTrace());
								throw etc;
							}
						}
					}
				}

			}
		}
		impContent.put("Group", toImprtTagGrpColln);
		impContent.put("Tag", toImprtTagColln);
		return impContent;
	}
	
	/**
	 * Parses every PropertySet element of the document, at any depth, into
	 * CatalogObjectPropertySet objects first, then imports them. An existing set is replaced
	 * property by property, a preshipped set only has its property values updated, and an unknown
	 * name creates a new set.
	 */
	private static void createPropertySetsRepFromDoc(Document doc,User loggedinuser) throws SQLException, ServiceLocatorException, ETCValidationException{
		List<? super CatalogObjectPropertySet> propsetlist = new ArrayList<CatalogObjectPropertySet>();
		Element propsetsel = doc.getDocumentElement();

		// getElementsByTagName searches all descendants, so nested PropertySet elements are picked
		// up as well as direct children.
		NodeList propsetnodes = propsetsel.getElementsByTagName("PropertySet");
		for (int i = 0; propsetnodes != null && i < propsetnodes.getLength(); i++) {
			Element propsetel = (Element) propsetnodes.item(i);
			CatalogObjectPropertySet ps = new CatalogObjectPropertySet();
			String name = propsetel.getAttribute("Name");
			ps.setName(name);

			String desc = propsetel.getAttribute("Description");
			// DOM getAttribute returns an empty string for a missing attribute, so missing and
			// empty descriptions both become null.
			desc = StringUtil.isEmpty(desc) ? null : desc;
			ps.setDescription(desc);

			NodeList proplist = propsetel.getElementsByTagName("Property");
			List<Property> propertylist = new ArrayList<Property>();
			for (int j = 0; j < proplist.getLength(); j++) {
				Element propnodeel = (Element) proplist.item(j);
				Property p = new Property();
				String pname = propnodeel.getAttribute("Name");
				p.setName(pname);

				String pdesc = propnodeel.getAttribute("Description");
				pdesc = StringUtil.isEmpty(pdesc) ? null : pdesc;
				p.setDescription(pdesc);

				String datatype = propnodeel.getAttribute("DataType");
				PropertyType type = PropertyType.getEnumValue(datatype);
				p.setType(type);

				String value = propnodeel.getAttribute("TypicalValue");
				p.setValue(value);

				String analysisRelevant = propnodeel.getAttribute("AnalysisRelevant");
				// A missing or blank flag defaults to "F"; any other text is stored as given
				// without checking.
				if (analysisRelevant != null && analysisRelevant.trim().length() == 0) {
					analysisRelevant = "F";
				}
				p.setAnalysisRelevant(analysisRelevant);

				String alias = propnodeel.getAttribute("Alias");
				String aliasName = propnodeel.getAttribute("AliasName");

				// Empty aliases are stored as null rather than as empty strings.
				if (StringUtil.isNullOrEmpty(alias)) {
					alias = null;
				}
				p.setPropertyAlias(alias);

				if (StringUtil.isNullOrEmpty(aliasName)) {
					aliasName = null;
				}
				p.setAliasName(aliasName);

				propertylist.add(p);
			}
			ps.setPropertiesList(propertylist);
			propsetlist.add(ps);
		}
		// Do the import
		for (Object psobj : propsetlist) {
			if (psobj instanceof CatalogObjectPropertySet) {
				CatalogObjectPropertySet ps = (CatalogObjectPropertySet) psobj;
				long psId = -1;
				String user= loggedinuser.getName();
				boolean update = PropertySetManager.exists(ps.getName());

				if (update) {
					String psName = ps.getName();
					psId = PropertySetManager.getPropertySetId(psName);
					ps.setSetid(psId);
					// Preshipped sets, recognised by their name prefix, keep their definition;
					// only the property values are updated and the replace logic below is skipped.
					if (psName != null && psName.startsWith("SAP_")) {// update of properties possible for preshipped propertysets
						PropertyDAO.updatePropsOfPreshippedPropSets(ps, user);
						continue;
					}
					// Replace semantics: every stored property of the set is deleted, then the
					// XML's properties are inserted, so properties absent from the XML are lost.
					List<? extends Property> plist = PropertySetManager.getProperties(psId);
					for (Property p : plist) {
						PropertyDAO.deleteProperty(p.getName(), psId);
					}
					List<? extends Property> xmllist = ps.getPropertiesList();
					for (Property p : xmllist) {
						PropertyDAO.insert(psId, p, user);
					}
				} else {
					// A new set is added with its properties in one call; its id comes from the
					// store, which is why psId stays -1 on this path.
					PropertySetManager.addPropertySet(ps, user);
				}

			}
		}
	}
	
	/**
	 * Parses every Category element of the document into a Category, resolving property-set names
	 * to ids, then imports them. A name lookup that finds no property set adds a localized message
	 * to the returned list instead of failing, and the set is still attached without an id.
	 */
	@SuppressWarnings("rawtypes")
	private static List<String> createCategoryRepFromDoc(Document doc, User user) throws SQLException, ServiceLocatorException{
		List<String> errorlist = new ArrayList<String>();
		List<Category> categorylist = new ArrayList<Category>();

		Element categoriesElement = doc.getDocumentElement();
		Timestamp now = null;
		String username = user.getName();
		NodeList categoryNodes = categoriesElement.getElementsByTagName("Category");
		for (int i = 0; categoryNodes != null && i < categoryNodes.getLength(); i++) {
			Category category = new Category();
			Element categoryel = (Element) categoryNodes.item(i);
			String name = categoryel.getAttribute("Name");
			String iconPath = categoryel.getAttribute("IconPath");
			String categoryType = categoryel.getAttribute("ETCObjectType");
			String isDiscrete = categoryel.getAttribute("IsDiscrete");

			// With no object type attribute the category applies to all object types; a
			// non-numeric value makes parseShort throw NumberFormatException, which ends the
			// import.
			ETCObjectType objectType = ETCObjectType.ALL;
			if (!StringUtil.isNullOrEmpty(categoryType)) {
				short categType = Short.parseShort(categoryType);
				objectType = ETCObjectType.getEnumValue(categType);
			}
			category.setName(name);
			category.setCreatedBy(username);
			category.setIconPath(iconPath);
			category.setETCObjectType(objectType);
			category.setIsDiscrete(isDiscrete);
			// Each category gets its own creation time, taken while parsing rather than when it is
			// stored.
			now = new Timestamp(new Date().getTime());
			category.setCreatedOn(now);

			NodeList propsetslist = categoryel.getElementsByTagName("PropertySets");
			if (propsetslist != null) {
				// Only the first PropertySets element of the category is read; further ones are
				// ignored.
				Element propsetsel = (Element) propsetslist.item(0);
				if (propsetsel != null) {
					NodeList propsetlist = propsetsel.getElementsByTagName("PropertySet");
					List<PropertySet> pslist = null;
					if (propsetlist != null && propsetlist.getLength() > 0) {
						pslist = new ArrayList<PropertySet>();
						for (int j = 0; j < propsetlist.getLength(); j++) {
							PropertySet ps = new PropertySet();
							Element psel = (Element) propsetlist.item(j);
							String psname = psel.getAttribute("Name");
							ps.setName(psname);
							long id = PropertySetManager.getPropertySetId(psname);
							// A lookup id of zero or below is taken to mean that the set does not
							// exist; the message names the set.
							if (id <= 0) {
								errorlist.add(new Localizer(user.getLocale()).getError("XMSG_PS_DOESNT_EXIST",ps.getName()));
							} else {
								ps.setSetid(id);
							}
							pslist.add(ps);
						}
					}
					category.setPropertySets(pslist);
				}
			}
			NodeList translate = categoryel.getElementsByTagName("Translate");
			if (translate != null) {
				// As with property sets, only the first Translate element is used; an empty
				// description maps the language to null.
				Element translateel = (Element) translate.item(0);
				if (translateel != null) {
					NodeList translatelist = translateel.getElementsByTagName("Language");
					HashMap<String, String> translateMap = null;
					if (translatelist != null && translatelist.getLength() > 0) {
						translateMap = new HashMap<String, String>();
						for (int j = 0; j < translatelist.getLength(); j++) {
							Element langel = (Element) translatelist.item(j);
							String lname = langel.getAttribute("Name");
							String ldesc = langel.getAttribute("Description");
							ldesc = StringUtil.isEmpty(ldesc) ? null : ldesc;
							translateMap.put(lname, ldesc);
						}
					}
					category.setTranslateMap(translateMap);
				}
			}
			categorylist.add(category);
		}

		// Do the import
		for (Category category : categorylist) {
			String categoryname = category.getName();
			boolean update = CategoryManager.doesCategoryNameExists(categoryname);
			// An existing category keeps its id and its stored name, icon, type and translations;
			// only its property-set links are dropped and re-created from the XML.
			if (update) {// Update (replace existing)
				long id = CategoryManager.getCategoryId(categoryname);
				category.setId(id);
				// Just delete property sets & links, keep id
				CategoryManager.deletePropertySetsForCategory(id);
				CategoryManager.insertPropertySetsForCategory(id, category.getPropertySets());
			}
			else {
				// A new category is added with everything parsed above, including translations and
				// property sets.
				CategoryManager.addCategory(category);
			}
		}
		return errorlist;
	}
	

	
	/**
	 * Imports a catalog document from the catalog UI. changelistId -1 selects the user's default
	 * change list. A document whose top element is named "Root" is imported like the zip catalog
	 * under id 1, with top-level groups lacking admins getting full rights for Everyone; any other
	 * document must be a single group, which goes under the selected element with its namespace
	 * prefixed by selectedElementNameSpace.
	 */
	public static List<String> fromXML(long selectedElmntId, long changelistId, String selectedElementNameSpace,
			Document doc, User loggedinuser) throws Exception {

		InputStream ISschemaFile = null;
		String user = loggedinuser.getName();
		Locale locale = loggedinuser.getLocale();
		ChangeList clForUser = null;

		if (changelistId != -1L) {// If a specific load request
			clForUser = ETCChangeListManager.getChangeList(changelistId);
		} else {// Default

			clForUser = ETCChangeListManager.getDefaultChangeList(user);
		}

		List<String> errorlist = new ArrayList<String>();
		List<Tag> updateTagList = new ArrayList<Tag>();
		if (clForUser != null) {
			// The returned list is non-empty when the selected group is marked for deletion or is
			// locked as a new group; the import then does not run and these messages are returned.
			errorlist = checkIfImportFromETCUIIsPossible(selectedElmntId, selectedElementNameSpace, loggedinuser);

			boolean importPossible = (errorlist != null ? (errorlist.size() == 0 ? true : false) : false);
			if (importPossible) {
				JTAHandler trans = new JTAHandler();
				try {
					trans.begin();

					// Only the first child node of the document is inspected; it must carry a Name
					// attribute to be classified.
					Node node = doc.getChildNodes().item(0);
					Node nameAttrNode = node.getAttributes().getNamedItem("Name");
					String nameAttr = nameAttrNode.getNodeValue();
					if (nameAttr.equalsIgnoreCase("Root")) {
						HashMap<String, List> impContent = parseCatalogXML(doc, clForUser, locale,null);
						List<TagGroup> grpList = impContent.get("Group");
						List<Tag> tagList= impContent.get("Tag");
						for (TagGroup tg :grpList) {
							tg.setParentId(1L);
							// A top-level group without admin entries gets an Everyone admin and
							// an Everyone authorization with all permissions and propagation set
							// to "Y"; its nested groups then inherit these through
							// setParentGroups.
							if(tg.getNodeAdmin() == null || tg.getNodeAdmin().size()==0){
								setNodeAdminAndNodeAuth(tg);
							}
							ETCManager.insertTagGroup(tg,user);
							persistGroupAndTag(tg,user,updateTagList);
						}
						
						for (Tag tag : tagList) {
							String kpiPath = tag.getKpiPath();
							List<ETCKpiDimension> dimensionList = tag.getKpiDimensions();
							String vritualExpression = tag.getVirtualExpression();
							if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(tag.getKpiPath())) {
								tag.setKpiPath("");
								tag.setKpiDimensions(new ArrayList<ETCKpiDimension>());
								tag.setVirtualExpression("");
							}
							// Same blank-then-restore handling for virtual-meter KPI data as in
							// the zip import.
							long tId = ETCManager.insertTag(tag, user);
							tag.setId(tId);
							Tag newTag = ETCManager.getTagDetails(tId);
							tag.setLockedBy(newTag.getLockedBy());
							tag.setTagOperation(newTag.getTagOperation());

							tag.setKpiPath(kpiPath);
							tag.setKpiDimensions(dimensionList);
							tag.setVirtualExpression(vritualExpression);
							if (tag.getMappingType() == ETCConstants.VIRTUAL_METER_MAPPED && !StringUtil.isNullOrEmpty(tag.getKpiPath())) {
								updateTagList.add(tag);
							}
						}
						
					} else {
						// The selected element's namespace becomes the prefix, e.g. selected
						// "Root/Plant" and group "Line1" give "Root/Plant/Line1".
						TagGroup tg = parseCatalogXMLGroup(doc, clForUser, locale,selectedElementNameSpace);
						tg.setParentId(selectedElmntId);// Importing to selected element
						// Called after setting the parent id because it reads the selected
						// element's admin and authorization rows to fill in empty lists.
						setParentGroups(tg);
						// Insert
						ETCManager.insertTagGroup(tg,user);
						persistGroupAndTag(tg,user,updateTagList);
					}
					trans.commit();
					// KPI updates run after commit, so a failure here does not undo the imported
					// groups and tags.
					updateTagList(updateTagList,user);
				} catch (ETCValidationException etcexp) {
					// Each failure type is rolled back and rethrown unchanged, unlike the zip
					// import, which wraps every failure.
					trans.rollback();
					throw etcexp;
				} catch (SQLException sqle) {
					trans.rollback();
					throw sqle;
				} catch (Exception e) {
					trans.rollback();
					throw e;
				}
			}
		} else {
			errorlist.add(new Localizer(locale).getError("XMSG_IMPORT_CL_NOTAVAILABLE", new Object[] { user }));
		}
		return errorlist;
	}
	
	/**
	 * Fills empty admin and authorization lists of the group with the inherited entries of its parent.
	 */
	private static void setParentGroups(TagGroup tg) throws SQLException {
		// A null list is left as null; only a present but empty list is filled, using the parent
		// whose id must already be set on tg.
		if(tg.getNodeAdmin() != null && tg.getNodeAdmin().size()==0){
			List<NodeAdmin> nodeAdminList = new ArrayList<NodeAdmin>();
			for (Iterator<NodeAdmin> nodeAdminItr = NodeAdminDAO.getNodeAdmin(tg.getParentId()).iterator(); nodeAdminItr.hasNext();) {
				NodeAdmin nodeAdmin = nodeAdminItr.next();
				// Only parent admins whose inheritance flag is "Y" (any case) are copied down.
				if("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())){
					nodeAdminList.add(nodeAdmin);
				}
			}
			tg.setNodeAdmin(nodeAdminList);
		}
		if(tg.getNodeAuthorization() != null && tg.getNodeAuthorization().size()==0){
			List<TagGroupAuthorization> tagGroupAuthorizationList = new ArrayList<TagGroupAuthorization>();
			for (Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = TagGroupAuthorizationDAO.getTagGroupAuthorization(tg.getParentId()).iterator(); tagGroupAuthorizationItr
					.hasNext();) {
				TagGroupAuthorization tagGroupAuthorization = tagGroupAuthorizationItr.next();
				// Only authorizations whose propagate flag is "Y" are copied; the parent's read,
				// write and other rights are kept as they are.
				if("Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())){
					tagGroupAuthorizationList.add(tagGroupAuthorization);
				}
			}
			tg.setNodeAuthorization(tagGroupAuthorizationList);
		}
		
	}

	/**
	 * Gives a group one admin entry and one authorization entry, both for the Everyone group, with
	 * every permission and the inherit and propagate flags set to "Y". It replaces any lists the
	 * group already had; the node id is whatever id tg holds at that moment.
	 */
	private static void setNodeAdminAndNodeAuth(TagGroup tg) {
		NodeAdmin admin = new NodeAdmin();
		admin.setAdminGroup("Everyone");
		admin.setIsInherited("Y");
		admin.setNodeId(tg.getId());
		List<NodeAdmin> adminList = new ArrayList<NodeAdmin>();
		adminList.add(admin);
		tg.setNodeAdmin(adminList);
		
		TagGroupAuthorization userAuth = new TagGroupAuthorization();
		userAuth.setUserGroup("Everyone");
		userAuth.setReadPerm("Y");
		userAuth.setWritePerm("Y");
		userAuth.setDeletePerm("Y");
		userAuth.setExecutePerm("Y");
		userAuth.setTransportPerm("Y");
		userAuth.setPropagate("Y");
		List<TagGroupAuthorization> userAuthList = new ArrayList<TagGroupAuthorization>();
		userAuthList.add(userAuth);
		tg.setNodeAuthorization(userAuthList);
	}

	/**
	 * Builds the tree for a document whose first child is a Group element not named "Root".
	 * Returns null when that child has another element name, lacks a Name attribute or is named
	 * Root.
	 */
	private static TagGroup parseCatalogXMLGroup(Document doc, ChangeList clForUser, Locale locale,String nameSpace) throws ETCValidationException {
		TagGroup toImprt = null;
		NodeList childNodes = doc.getChildNodes();

		Node node = childNodes.item(0);
		String nodeName = node.getNodeName();

		Node nameAttrNode = node.getAttributes().getNamedItem("Name");
		String nameAttr = null;

		if (nameAttrNode != null) {
			nameAttr = nameAttrNode.getNodeValue();
			if (nodeName.equalsIgnoreCase(GROUP) && !nameAttr.equalsIgnoreCase("Root")) {
				toImprt = createTagGroupReps(node, nameSpace, clForUser, locale);

				toImprt.setChangeListObj(clForUser);
				importChildNodesRecursively(node, toImprt, clForUser, locale);
			}
		}
		return toImprt;
	}
	
	/**
	 * Checks the selected group before a UI import. A group marked for deletion (looked up by
	 * namespace) yields a deletion message. A locked group (looked up by id and user) yields a
	 * lock message only when its pending operation is NEW; locks for other operations allow the
	 * import.
	 */
	private static List<String> checkIfImportFromETCUIIsPossible(Long idOfSelectedElement, String slctdElmntNameSpace,
			User loggedinuser) throws ETCValidationException {
		List<String> errorlist = new ArrayList<String>();

		boolean isSelectedTagGroupLocked = false;
		boolean isSelectedTagGroupMarkedForDelete = false;
		// check if currently selected tag group is locked and is new
		// check if tag group was marked for deletion
		String user = loggedinuser.getName();
		try {
			isSelectedTagGroupLocked = ETCManager.isTagGroupLocked(idOfSelectedElement, user);
			isSelectedTagGroupMarkedForDelete = ETCManager.isTagGroupDeleted(slctdElmntNameSpace);
			if (isSelectedTagGroupMarkedForDelete) {
				errorlist.add(new Localizer(loggedinuser.getLocale()).getError("XMSG_IMPORT_TAGGROUP_DELETED"));
			} else {
				if (isSelectedTagGroupLocked) {
					String operation = ETCManager.getTagGroupOperation(idOfSelectedElement);
					if (operation != null) {
						if (operation.equalsIgnoreCase(ETCOperations.NEW.getValue())) {
							errorlist.add(new Localizer(loggedinuser.getLocale()).getError("XMSG_IMPORT_TAGGROUP_LOCKED"));
						}
					}
				}
			}

		} catch (SQLException sql) {
			String errorMsg = "Error during Import" + sql.getMessage();
			LOG.error(errorMsg);
			// Database failures are logged and turned into the generic import error rather than
			// returned as messages.
			throw new ETCValidationException("XMSG_ETC_IMP_ERR", sql.getMessage());
		}
		return errorlist;

	}

	/**
	 * Builds a TagGroup from a Group element without its children: name, description, namespace,
	 * search keywords, category name, translations, admins and authorizations. The Name attribute
	 * must be present; blank name and description become a single space.
	 */
	private static TagGroup createTagGroupReps(Node tagGrpNode, String nameSpace, ChangeList clForUser, Locale locale) throws ETCValidationException {
		TagGroup nTagGroup = new TagGroup();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating the TagGroup representation from the XML Content.");
		}
		String name = tagGrpNode.getAttributes().getNamedItem("Name").getNodeValue();
		if (StringUtil.isNullOrEmpty(name)) {
			name = EMPTY_STRING;
		}
		nTagGroup.setName(name);

		String description = ((Element) tagGrpNode).getAttribute("Description");
		if (StringUtil.isNullOrEmpty(description)) {
			description = EMPTY_STRING;
		}
		nTagGroup.setDescription(description);
		StringBuffer nSpace = new StringBuffer();
		// A null parent namespace starts the path at "Root", so top-level groups get
		// "Root/<name>".
		nameSpace= StringUtil.isNull(nameSpace)? "Root": nameSpace;
		nSpace.append(nameSpace);
		nSpace.append(NAMESPACE_SEPERATOR);
		nSpace.append(name);
		String namespace = nSpace.toString();
		if (StringUtil.isNullOrEmpty(namespace)) {
			namespace = EMPTY_STRING;
		}
		nTagGroup.setNamespace(namespace);
		String searchkeywords = ((Element) tagGrpNode).getAttribute("SearchKeyWords");

		nTagGroup.setSearchKeywords(searchkeywords);

		// Only the category name is stored here; resolving it to an id is left to later code.
		String category = ((Element) tagGrpNode).getAttribute("Category");
		nTagGroup.setTagGroupTypeName(category);
		// Blank descriptions were replaced by a space above, so this test passes for every group
		// and the translations are always read.
		if (!description.equalsIgnoreCase("")) {
			nTagGroup.setPreviousDesc(description);
			nTagGroup.setTranslateMap(getLanguageDetilsForElement(tagGrpNode));
		}// Update of description
		nTagGroup.setNodeAdmin(getManageAdminDetailsForElement(tagGrpNode));
		nTagGroup.setNodeAuthorization(getNodeAuthorizationDetailsForElement(tagGrpNode));
		nTagGroup.setChangeListObj(clForUser);
		return nTagGroup;
	}
	
	/**
	 * Collects one TagGroupAuthorization per UserGroup element found among the grandchildren of
	 * the group element, i.e. inside any of its direct child elements. Each missing permission
	 * attribute defaults to "N" and a missing Name to null.
	 */
	private static List<TagGroupAuthorization> getNodeAuthorizationDetailsForElement(Node tagGrpNode) {
		NodeList paramList = tagGrpNode.getChildNodes();
		List<TagGroupAuthorization> userGroupList = new ArrayList<TagGroupAuthorization>();
		for (int j = 0; j < paramList.getLength(); j++) {
			Node paramNode = paramList.item(j);
			if (paramNode != null) {

				NodeList paramNodes = paramNode.getChildNodes();
				// Children without their own child nodes cannot hold UserGroup elements and are
				// skipped.
				if (paramNodes.getLength() > 0) {
					NodeList childNodes = paramNode.getChildNodes();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node item = childNodes.item(i);
						String nodeName = item.getNodeName();
							if (nodeName.equalsIgnoreCase("UserGroup")) {
							NamedNodeMap paramAttr = item.getAttributes();
							if (paramAttr != null) {

								Node nameNode = paramAttr.getNamedItem("Name");
								Node readNode = paramAttr.getNamedItem("Read");
								Node writeNode = paramAttr.getNamedItem("Write");
								Node deleteNode = paramAttr.getNamedItem("Delete");
								Node executeNode = paramAttr.getNamedItem("Execute");
								Node transportNode = paramAttr.getNamedItem("Transport");
								Node propagateNode = paramAttr.getNamedItem("PropagateToChildren");

								String nodeValue = null, readValue = "N", writeValue = "N", deleteValue = "N", executeValue = "N", transportValue = "N", propagateValue = "N";
								if (nameNode != null) {
									nodeValue = nameNode.getNodeValue();
								}
								if (readNode != null) {
									readValue = readNode.getNodeValue();
								}
								if (writeNode != null) {
									writeValue = writeNode.getNodeValue();
								}
								if (deleteNode != null) {
									deleteValue = deleteNode.getNodeValue();
								}
								if (executeNode != null) {
									executeValue = executeNode.getNodeValue();
								}
								if (transportNode != null) {
									transportValue = transportNode.getNodeValue();
								}
								if (propagateNode != null) {
									propagateValue = propagateNode.getNodeValue();
								}
								userGroupList.add(new TagGroupAuthorization(nodeValue, readValue, writeValue, deleteValue, transportValue, executeValue,
										propagateValue));
							}

						}
					}

				}
			}

		}
		return userGroupList;
	}

	/**
	 * Collects one NodeAdmin per AdminGroup element among the grandchildren of the group element;
	 * a missing Name or PropagateToChildren attribute is passed as null.
	 */
	private static List<NodeAdmin> getManageAdminDetailsForElement(Node tagGrpNode) {
		NodeList paramList = tagGrpNode.getChildNodes();
		List<NodeAdmin> adminGroupList = new ArrayList<NodeAdmin>();
		for (int j = 0; j < paramList.getLength(); j++) {
			Node paramNode = paramList.item(j);
			if (paramNode != null) {

				NodeList paramNodes = paramNode.getChildNodes();
				if (paramNodes.getLength() > 0) {
					NodeList childNodes = paramNode.getChildNodes();

					for (int i = 0; i < childNodes.getLength(); i++) {
						Node item = childNodes.item(i);
						String nodeName = item.getNodeName();
						if (nodeName.equalsIgnoreCase("AdminGroup")) {
							NamedNodeMap paramAttr = item.getAttributes();
							if (paramAttr != null) {
								Node nameNode = paramAttr.getNamedItem("Name");
								Node propagateNode = paramAttr.getNamedItem("PropagateToChildren");
								String nameValue = null, propagateValue = null;
								if (nameNode != null) {
									nameValue = nameNode.getNodeValue();
								}
								if (propagateNode != null) {
									propagateValue = propagateNode.getNodeValue();
								}
								adminGroupList.add(new NodeAdmin(nameValue, propagateValue));
							}

						} 
					}

				}
			}

		}
		return adminGroupList;
	}

	/**
	 * Builds a Tag from a Tag element: attributes first, then its PropertySets, CustomProperty,
	 * KPIObject and TransactionObject children. When no property set named as the preshipped
	 * metadata set is among the tag's sets, that set is appended with the typical values of its
	 * stored properties.
	 */
	private static Tag createTagReprsntn(Node tagNode, String nameSpace, ChangeList clForUser, Locale locale) throws ETCValidationException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating a Tag Representation from the XML Content.");
		}
		Tag tag = new Tag();
		NamedNodeMap tagAttrs = tagNode.getAttributes();
		String tagName = null;
		String description = null;
		String dataServerName = null;

		String serverNameSpace = null;
		String tagAlias = null;
		short mappingType = 0;
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating the attributes for the Tag representation from the XML Content.");
		}
		if (tagAttrs != null) {
			Node nameNode = tagAttrs.getNamedItem("Name");
			if (nameNode != null) {
				tagName = nameNode.getNodeValue();
			}
			// Blank name, description, data server, server namespace and source tag are replaced
			// by a single space.
			if (StringUtil.isNullOrEmpty(tagName)) {
				tagName = EMPTY_STRING;
			}
			tag.setName(tagName);

			Node descNode = tagAttrs.getNamedItem("Description");
			if (descNode != null) {
				description = descNode.getNodeValue();
			}
			if (StringUtil.isNullOrEmpty(description)) {
				description = EMPTY_STRING;
			}
			tag.setDescription(description);
			StringBuffer nSpace = new StringBuffer();
			// A tag named "T1" under group namespace "Root/Line1" gets "Root/Line1/T1"; without a
			// parent namespace it gets "Root/T1".
			nameSpace= StringUtil.isNull(nameSpace)? "Root": nameSpace;
			nSpace.append(nameSpace);
			nSpace.append(NAMESPACE_SEPERATOR);
			nSpace.append(tagName);
			String namespace = nSpace.toString();
			if (StringUtil.isNullOrEmpty(namespace)) {
				namespace = EMPTY_STRING;
			}
			tag.setNamespace(namespace);

			Node dataServerNode = tagAttrs.getNamedItem("DataServer");
			if (null != dataServerNode) {
				dataServerName = dataServerNode.getNodeValue();

			}
			if (StringUtil.isNullOrEmpty(dataServerName)) {
				dataServerName = EMPTY_STRING;
			}
			tag.setServername(dataServerName);

			Node serverNameSpaceNode = tagAttrs.getNamedItem("ServerNameSpace");
			if (serverNameSpaceNode != null) {
				serverNameSpace = serverNameSpaceNode.getNodeValue();
			}
			if (StringUtil.isNullOrEmpty(serverNameSpace)) {
				serverNameSpace = EMPTY_STRING;
			}
			tag.setServerNameSpace(serverNameSpace);

			Node tagAliasNode = tagAttrs.getNamedItem("SourceTag");
			if (null != tagAliasNode) {
				tagAlias = tagAliasNode.getNodeValue();
			}
			if (StringUtil.isNullOrEmpty(tagAlias)) {
				tagAlias = EMPTY_STRING;
			}
			tag.setTagAlias(tagAlias);

			String category = ((Element) tagNode).getAttribute("Category");
			tag.setCategoryName(category);

			Node searchkeywordsNode = tagAttrs.getNamedItem("SearchKeyWords");
			String srchkeywords = null;
			if (searchkeywordsNode != null) {
				srchkeywords = searchkeywordsNode.getNodeValue();
			}
			if (StringUtil.isNullOrEmpty(srchkeywords)) {
				srchkeywords = "";
			}
			tag.setSearchKeywords(srchkeywords);

			// Overrides the server namespace set above with the raw attribute or an empty string,
			// so a blank or missing attribute ends as "" rather than a space.
			Node tagServerNameSpaceNode = tagAttrs.getNamedItem("ServerNameSpace");
			if (tagServerNameSpaceNode != null) {
				tag.setServerNameSpace((tagServerNameSpaceNode.getNodeValue()));
			} else {
				tag.setServerNameSpace("");
			}

			tag.setChangeListObj(clForUser);

			Node tagMappingTypeNode = tagAttrs.getNamedItem("MappingType");
			if (tagMappingTypeNode != null) {
				// Short.valueOf throws NumberFormatException for non-numeric text, which ends the
				// import; without the attribute the mapping type keeps the Tag's own default.
				tag.setMappingType(Short.valueOf(tagMappingTypeNode.getNodeValue()));
			}

			Node tagVirtualExpr = tagAttrs.getNamedItem("Expression");
			if (tagVirtualExpr != null) {
				tag.setVirtualExpression(tagVirtualExpr.getNodeValue());
			}

			// The description is never empty at this point, so translations are read for every
			// tag.
			if (!description.equalsIgnoreCase("")) {

				tag.setPreviousDesc(description);
				tag.setTranslateMap(getLanguageDetilsForElement(tagNode));

			}// Update of description
		}

		boolean preshippedpropsetPresent = false;
		NodeList childNodeOfTags = tagNode.getChildNodes();

		for (int i = 0; i < childNodeOfTags.getLength(); i++) {
			Node cNode = childNodeOfTags.item(i);
			String nodeName = cNode.getNodeName();

			if (nodeName.equalsIgnoreCase("PropertySets")) {
				NodeList propsetNodes = cNode.getChildNodes();
				String psName = null;
				List<CatalogObjectPropertySet> proplist = new ArrayList<CatalogObjectPropertySet>();
				for (int j = 0; j < propsetNodes.getLength(); j++) {
					CatalogObjectPropertySet tgpropset = new CatalogObjectPropertySet("Tag");
					Node currpropset = propsetNodes.item(j);
					NamedNodeMap propAttrs = currpropset.getAttributes();
					if (propAttrs != null) {
						Node psnameAttrNode = propAttrs.getNamedItem("Name");

						if (psnameAttrNode != null) {
							psName = psnameAttrNode.getNodeValue();
							// Seeing the preshipped metadata set here stops the default copy of
							// that set from being appended at the end.
							if (psName.equalsIgnoreCase("SAP_PCo Metadata")) {
								preshippedpropsetPresent = true;
							}

						}
						tgpropset.setName(psName);
						tgpropset.setAssociatedCategoryId(tag.getTagGroupId());
						tgpropset.setPropertiesList(addTagPropertyNode(currpropset, locale));
						proplist.add(tgpropset);
					}

				}
				tag.setStandardPropSetList(proplist);
			} else if (nodeName.equalsIgnoreCase("Custom Property".replaceAll(" ", ""))) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Creating the Custom Properties for the Tag representation from the XML Content.");
				}
				tag.setCustomPropertiesList(addTagPropertyNode(cNode, locale));
			} else if (nodeName.equalsIgnoreCase("KPIObject")) {
				NamedNodeMap kpiAttrs = cNode.getAttributes();
				if (null != kpiAttrs) {
					Node kpiPathAttr = kpiAttrs.getNamedItem("Path");
					String kpiPath = null != kpiPathAttr ? kpiPathAttr.getNodeValue() : null;

					boolean isKpiExist = false;
					try {
						// A KPI path is kept only if the catalog knows that KPI; a lookup error is
						// logged and treated as an unknown KPI.
						isKpiExist = null != kpiPathAttr && ETCManager.isTagKpiExisted(kpiPath);
					} catch (SQLException e) {
						LOG.error(e);
					}

					if (null != kpiPathAttr && isKpiExist) {
						tag.setKpiPath(kpiPath);
						// parse dimension as well

						NodeList dimensionList = cNode.getChildNodes();
						List<ETCKpiDimension> dimensions = new ArrayList<ETCKpiDimension>();
						// Each child element that has its own children replaces the dimension
						// list, so the result comes from the last such element.
						for (int j = 0; j < dimensionList.getLength(); j++) {
							Node dimensionsNode = dimensionList.item(j);
							if (dimensionsNode != null) {
								NodeList dimensionNodes = dimensionsNode.getChildNodes();
								if (dimensionNodes.getLength() > 0) {
									dimensions = getKpiDimensionForElement(dimensionNodes, kpiPath);
								}
							}
						}
						if (dimensions != null) {
							tag.setKpiDimensions(dimensions);
						} else {
							tag.setKpiDimensions(null);
						}
					} else if (!isKpiExist) {
						// An unknown KPI, or a failed lookup, leaves the tag with an empty KPI
						// path; a KPIObject without a Path attribute leaves the tag's path
						// untouched.
						tag.setKpiPath("");
					}
				}
			} else if (nodeName.equalsIgnoreCase("TransactionObject")) {
				NamedNodeMap trxAttrs = cNode.getAttributes();
				if (null != trxAttrs) {
					Node trxPathAttr = trxAttrs.getNamedItem("TransactionPath");
					String trxPath = null != trxPathAttr ? trxPathAttr.getNodeValue() : null;
					// Only a TransactionObject with a TransactionPath attribute sets the path and
					// parameters.
					if (null != trxPathAttr) {
						tag.setTransactionPath(trxPath);
						// parse parameters as well

						NodeList paramList = cNode.getChildNodes();
						List<VirtualTagTransactionParameter> params = new ArrayList<VirtualTagTransactionParameter>();
						for (int j = 0; j < paramList.getLength(); j++) {
							Node paramNode = paramList.item(j);
							if (paramNode != null) {
								NodeList paramNodes = paramNode.getChildNodes();
								if (paramNodes.getLength() > 0) {
									// As with dimensions, the last child element that has children
									// supplies the parameter list.
									params = getTransactionParamsForElement(paramNodes, trxPath);
								}
							}
						}
						if (params != null) {
							tag.setVirtualTagTransactionParameters(params);
						} else {
							tag.setVirtualTagTransactionParameters(null);
						}
					}
				}
			}

		}
		// Appends the preshipped set to the tag's standard property sets, creating the list when
		// the XML had no PropertySets element.
		if (!preshippedpropsetPresent) {
			List<CatalogObjectPropertySet> psList = tag.getStandardPropSetList();
			CatalogObjectPropertySet preshippedPS = getPreShippedPropertySet();
			if (psList == null) {
				psList = new ArrayList<>();
			}
			psList.add(preshippedPS);
			tag.setStandardPropSetList(psList);
		}
		return tag;
	}
	
	/**
	 * @return the preshipped PCo metadata property set with its properties
	 */
	private static CatalogObjectPropertySet getPreShippedPropertySet() {
		List<CatalogObjectProperty> tagproplist = new ArrayList<CatalogObjectProperty>();
		CatalogObjectPropertySet tgpropset = new CatalogObjectPropertySet("Tag");
		try {
			long propsetId = PropertySetManager.getPropertySetId("SAP_PCo Metadata");
			tgpropset.setName("SAP_PCo Metadata");
			tgpropset.setSetid(propsetId);

			List<? extends Property> prop = PropertySetManager.getProperties(propsetId);
			for (Property p : prop) {
				CatalogObjectProperty tagprop = new CatalogObjectProperty("Tag");
				tagprop.setPropType(ETCTagPropertyType.STANDARD.getValue());
				tagprop.setSetid(p.getSetid());
				tagprop.setName(p.getName());
				tagprop.setValue(p.getValue());
				tagprop.setType(p.getType());

				tagproplist.add(tagprop);
			}
			tgpropset.setPropertiesList(tagproplist);
		} catch (SQLException sqe) {
			LOG.error(sqe.getStackTrace());
		}
		return tgpropset;
	}

	/**
	 * Returns a map from language code to description for the Language elements inside the node's
	 * Translate children. Only languages whose Name equals a configured locale's language ignoring
	 * case are kept, keyed by the locale's own spelling, e.g. Name "DE" with a configured German
	 * locale gives the key "de". An empty description is stored as null.
	 */
	private static HashMap<String, String> getLanguageDetilsForElement(Node node) {
		// get Locales configured for system
		Locale[] localesOfETC = LocalizationManager.getLocales();

		HashMap<String, String> translateMap = new HashMap<String, String>();
		// check the translate node
		NodeList cNodesOfTagGroup = node.getChildNodes();

		for (int i = 0; i < cNodesOfTagGroup.getLength(); i++) {
			Node cNode = cNodesOfTagGroup.item(i);
			if (cNode.getNodeName().equalsIgnoreCase("Translate")) {
				NodeList langChildNodes = cNode.getChildNodes();
				for (int j = 0; j < langChildNodes.getLength(); j++) {
					Node currLanguage = langChildNodes.item(j);
					NamedNodeMap langAttrs = currLanguage.getAttributes();
					if (null != langAttrs) {
						Node langAttrNode = langAttrs.getNamedItem("Name");
						String langName = null;
						String description = null;
						if (null != langAttrNode) {
							langName = langAttrNode.getNodeValue();
							if (langName.equalsIgnoreCase("")) {
								langName = null;
							}
						}

						Node descNode = langAttrs.getNamedItem("Description");
						if (null != descNode) {
							description = descNode.getNodeValue();
							if (description.equalsIgnoreCase("")) {
								description = null;
							}
						}
						for (int k = 0; k < localesOfETC.length; k++) {
							String aLanguage = localesOfETC[k].getLanguage();
							// A language that matches no configured locale is dropped; an empty
							// Name was turned into null and never matches.
							if (langName != null && langName.equalsIgnoreCase(aLanguage)) {
								translateMap.put(aLanguage, description);
							}
						}
					}

				}
			}
		}
		return translateMap;
	}

	/**
	 * Turns each attributed node of the list into an ETCKpiDimension of Name and Value, keeping
	 * only dimensions that exist for kpiPath; a runtime failure of the check is logged and that
	 * dimension is dropped.
	 */
	private static List<ETCKpiDimension> getKpiDimensionForElement(NodeList nodeList, String kpiPath) {
		List<ETCKpiDimension> dimensionList = new ArrayList<ETCKpiDimension>();
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node dimensionNode = nodeList.item(i);

			NamedNodeMap dimAttr = dimensionNode.getAttributes();
			if (null != dimAttr) {

				Node dimNode = dimAttr.getNamedItem("Name");
				String dimensionName = null;
				String dimensionValue = null;

				if (null != dimNode) {
					dimensionName = dimNode.getNodeValue();
				}

				Node valueNode = dimAttr.getNamedItem("Value");
				if (null != valueNode) {
					dimensionValue = valueNode.getNodeValue();
				}
				try {
					boolean isKpiDimExist = ETCManager.isImportedTagKpiDimensionExisited(dimensionName, kpiPath);
					if (isKpiDimExist) {
						dimensionList.add(new ETCKpiDimension(dimensionName, dimensionValue));
					}

				} catch (KPIMonitorRuntimeException e) {
					LOG.error(e);
				}

			}
		}
		return dimensionList;
	}
	
	/**
	 * Turns each attributed node into a VirtualTagTransactionParameter from its Name, Type and
	 * Value attributes, with null for any missing attribute; no check against the transaction is
	 * made.
	 */
	private static List<VirtualTagTransactionParameter> getTransactionParamsForElement(NodeList nodeList,String trxPath) {
		List<VirtualTagTransactionParameter> paramList = new ArrayList<VirtualTagTransactionParameter>();
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node paramNode = nodeList.item(i);

			NamedNodeMap paramAttr = paramNode.getAttributes();
			if (null != paramAttr) {
				
				String paramName = null;
				String paramValue = null;
				String paramType = null;
				
				Node nameNode = paramAttr.getNamedItem("Name");
				if (null != nameNode) {
					paramName = nameNode.getNodeValue();
				}
				
				Node valueNode = paramAttr.getNamedItem("Value");
				if (null != valueNode) {
					paramValue = valueNode.getNodeValue();
				}
				Node typeNode = paramAttr.getNamedItem("Type");
				if(null != typeNode){
					paramType = typeNode.getNodeValue();
				}
				paramList.add(new VirtualTagTransactionParameter(paramName, paramType, paramValue));
			}
		}
		return paramList;
	}

	/**
	 * Converts value to the Java type matching the property type: "2.5" with DOUBLE gives 2.5 as a
	 * Double, "7" with INTEGER gives 7 as an Integer. Empty or null text gives null. When parsing
	 * fails, e.g. "abc" with INTEGER, or when type is null, the exception is caught and the
	 * original string is returned.
	 */
	private static Object getDataTypeSpecificPropertyValue(PropertyType type, String value) {

		if (StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		try {
			if (type.getName().equalsIgnoreCase(PropertyType.DOUBLE.getName())) {
				double newValue = Double.parseDouble(value);
				return newValue;
			} else if (type.getName().equalsIgnoreCase(PropertyType.BOOLEAN.getName())) {
				boolean newValue = ConversionUtil.stringToBoolean(value);
				return newValue;
			} else if (type.getName().equalsIgnoreCase(PropertyType.INTEGER.getName())) {
				int newValue = Integer.parseInt(value);
				return newValue;
			} else {
				return value;
			}
		} catch (Exception e) {
			return value;
		}

	}

	/**
	 * Reads every attributed child of childNode as a tag property with Name, Value, DataType and
	 * PCoMetadata attributes. Children of a CustomProperty element become custom properties, all
	 * others standard ones, and the value is converted to the Java type of its data type.
	 */
	private static List<CatalogObjectProperty> addTagPropertyNode(Node childNode, Locale locale) throws ETCValidationException {
		NodeList propertyChildNodes = childNode.getChildNodes();
		List<CatalogObjectProperty> propertiesList = new ArrayList<CatalogObjectProperty>();
		String childnnodeName = childNode.getNodeName();
		boolean bCustType = false;
		if (childnnodeName.equalsIgnoreCase("Custom Property".replaceAll(" ", ""))) {
			bCustType = true;
		} else if (childnnodeName.equalsIgnoreCase("Property Set".replaceAll(" ", ""))) {
		}
		for (int j = 0; j < propertyChildNodes.getLength(); j++) {
			Node currProperty = propertyChildNodes.item(j);

			NamedNodeMap propAttrs = currProperty.getAttributes();
			if (null != propAttrs) {
				CatalogObjectProperty prop = new CatalogObjectProperty("Tag");
				Node propNameAttrNode = propAttrs.getNamedItem("Name");
				String propName = null, value = null, datatypeName = null,pcoMetadata = null;
				PropertyType proptype = null;
				if (bCustType) {
					prop.setPropType(ETCTagPropertyType.CUSTOM.getValue());
				} else {
					prop.setPropType(ETCTagPropertyType.STANDARD.getValue());
				}
				if (propNameAttrNode != null) {
					propName = propNameAttrNode.getNodeValue();
				}
				Node valNode = propAttrs.getNamedItem("Value");
				if (valNode != null) {
					value = valNode.getNodeValue();
				}

				Node datatypeNode = propAttrs.getNamedItem("DataType");
				if (datatypeNode != null) {
					datatypeName = datatypeNode.getNodeValue();
					// A missing DataType leaves the type null, which makes the conversion below
					// return the raw string.
					proptype = PropertyType.getEnumValue(datatypeName);
				}
				Node pcoMetadataNode = propAttrs.getNamedItem("PCoMetadata");
				if (pcoMetadataNode != null) {
					pcoMetadata = pcoMetadataNode.getNodeValue();
					// A blank metadata name is stored as null.
					if(StringUtil.isNullOrEmpty(pcoMetadata)){
						pcoMetadata=null;
					}
				}
				prop.setName(propName);
				prop.setValue(getDataTypeSpecificPropertyValue(proptype, value));
				prop.setType(proptype);
				prop.setPcoMetaDataName(pcoMetadata);
				propertiesList.add(prop);
			}
		}
		return propertiesList;
	}
	
	/**
	 * Like addTagPropertyNode but builds TagGroup properties and reads no metadata name. The
	 * result list is created only when the node is named CustomProperty or PropertySet; for any
	 * other name it stays null.
	 */
	private static List<CatalogObjectProperty> addTagGroupPropertyNode(Node childNode, Locale locale) throws ETCValidationException {
		NodeList propertyChildNodes = childNode.getChildNodes();
		ArrayList<CatalogObjectProperty> propertiesList = null ;
		String childnnodeName = childNode.getNodeName();
		boolean bCustType = false;
		if (childnnodeName.equalsIgnoreCase("Custom Property".replaceAll(" ", ""))) {
			propertiesList = new ArrayList<CatalogObjectProperty>();
			bCustType = true;
		} else if (childnnodeName.equalsIgnoreCase("Property Set".replaceAll(" ", ""))) {
			propertiesList = new ArrayList<CatalogObjectProperty>();
		}
		for (int j = 0; j < propertyChildNodes.getLength(); j++) {
			Node currProperty = propertyChildNodes.item(j);

			NamedNodeMap propAttrs = currProperty.getAttributes();
			if (null != propAttrs) {
				CatalogObjectProperty prop = new CatalogObjectProperty("TagGroup");
				Node propNameAttrNode = propAttrs.getNamedItem("Name");
				String propName = null, value = null, datatypeName = null;
				PropertyType proptype = null;
				if (bCustType) {
					prop.setPropType(ETCTagPropertyType.CUSTOM.getValue());
				} else {
					prop.setPropType(ETCTagPropertyType.STANDARD.getValue());
				}
				if (propNameAttrNode != null) {
					propName = propNameAttrNode.getNodeValue();
				}
				Node valNode = propAttrs.getNamedItem("Value");
				if (valNode != null) {
					value = valNode.getNodeValue();
				}

				Node datatypeNode = propAttrs.getNamedItem("DataType");
				if (datatypeNode != null) {
					datatypeName = datatypeNode.getNodeValue();
					proptype = PropertyType.getEnumValue(datatypeName);
				}
				prop.setName(propName);
				prop.setValue(getDataTypeSpecificPropertyValue(proptype, value));
				prop.setType(proptype);
				propertiesList.add(prop);
			}
		}
		return propertiesList;
	}
	
	/**
	 * Dispatches each child element of a group element by name: nested groups and tags are built
	 * and attached as children of tagGroup, CustomProperty and PropertySets fill its property
	 * lists, and Translate fills its translation map. Other child nodes, including text nodes, are
	 * ignored.
	 */
	private static void importChildNodesRecursively(Node childNode, TagGroup tagGroup, ChangeList clForUser, Locale locale)
			throws ETCValidationException {
		NodeList childNodes = childNode.getChildNodes();
		if (null != childNodes) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node currNode = childNodes.item(i);
				String tagName = currNode.getNodeName();
				if (tagName.equalsIgnoreCase(GROUP)) {
					// Recursion continues through addTagGroupChildNode, so nested groups are built
					// to any depth.
					addTagGroupChildNode(currNode, tagGroup, clForUser, locale);
				} else if (tagName.equalsIgnoreCase("Tag")) {
					addTagChildNode(currNode, tagGroup, clForUser, locale);
				} else if (tagName.equalsIgnoreCase("Custom Property".replaceAll(" ", ""))) {
					List<CatalogObjectProperty> propertiesList = addTagGroupPropertyNode(currNode, locale);
					tagGroup.setCustomPropertiesList(propertiesList);
				} else if (tagName.equalsIgnoreCase("PropertySets")) {
					NodeList propsetNodes = currNode.getChildNodes();
					String psName = null;
					List<CatalogObjectPropertySet> proplist = new ArrayList<CatalogObjectPropertySet>();
					for (int j = 0; j < propsetNodes.getLength(); j++) {
						CatalogObjectPropertySet tgpropset = new CatalogObjectPropertySet("TagGroup");
						Node currpropset = propsetNodes.item(j);
						NamedNodeMap propAttrs = currpropset.getAttributes();
						if (propAttrs != null) {
							Node psnameAttrNode = propAttrs.getNamedItem("Name");
							if (psnameAttrNode != null) {
								psName = psnameAttrNode.getNodeValue();
							}
							// Only a name equal to a single space, the blank-value marker, is
							// turned into null.
							if (psName.equalsIgnoreCase(EMPTY_STRING)) {
								psName = null;
							}
							tgpropset.setName(psName);
							// The sets are linked to the group's type id, taken from whatever the
							// TagGroup holds at parse time.
							tgpropset.setAssociatedCategoryId(tagGroup.getTagGroupTypeId());
							tgpropset.setPropertiesList(addTagGroupPropertyNode(currpropset, locale));
							proplist.add(tgpropset);
						}
					}
					tagGroup.setStandardPropSetList(proplist);
				} else if (tagName.equalsIgnoreCase("Translate")) {
					// Passes the group element rather than the Translate element, because
					// getLanguageDetilsForElement itself looks for Translate among the node's
					// children.
					tagGroup.setTranslateMap(getLanguageDetilsForElement(childNode));
				}
			}
		}
	}

	/**
	 * Builds the child group with the parent's namespace as prefix, attaches it to the parent
	 * before filling it, and then recurses into its own children.
	 */
	private static TagGroup addTagGroupChildNode(Node childNode, TagGroup tagGrp, ChangeList clForUser, Locale locale) throws ETCValidationException {
		TagGroup currTagGroup = null;
		currTagGroup = createTagGroupReps(childNode,tagGrp.getNamespace(), clForUser, locale);
		tagGrp.setChild(currTagGroup);

		importChildNodesRecursively(childNode, currTagGroup, clForUser, locale);
		return currTagGroup;
	}

	private static void addTagChildNode(Node childNode, TagGroup parentGroup, ChangeList clForUser, Locale locale) throws ETCValidationException {

		// calls create tag representation here
		Tag currTag = null;
		// The tag's namespace is built from the parent group's namespace, e.g. "Root/Line1" and
		// tag "T1" give "Root/Line1/T1".
		currTag = createTagReprsntn(childNode,parentGroup.getNamespace(), clForUser, locale);
		parentGroup.setChild(currTag);
	}

	/**
	 * Compiles a W3C XML Schema from the given stream and validates the DOM document against it. A
	 * schema or document violation is reported as a fixed structure message without the parser's
	 * detail, and a read failure as an exception carrying only the I/O message.
	 */
	private static void validateXML(Document xml, InputStream ISschemaFile) throws Exception {
		try {
			// 1. Lookup a factory for the W3C XML Schema language
			Source schemaFile = new StreamSource(ISschemaFile);
			String xmlNameSpace = "http://www.w3.org/2001/XMLSchema";
			SchemaFactory sFactory = SchemaFactory.newInstance(xmlNameSpace);
			// 2. Compile the schema.
			Schema catalogSchema = sFactory.newSchema(schemaFile);
			// 3. Get a validator from the schema.
			Validator validator = catalogSchema.newValidator();
			// 4. Parse the document you want to check.
			Source source = new DOMSource(xml);
			// 5. Check the document
			validator.validate(source);

		} catch (SAXException e) {
			String errorMsg = "XML Document does not adhere to the required structure \nPlease refer the logs to correct the XML.";
			throw new Exception(errorMsg);
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Writes the restored KPI path, dimensions and expression of each queued tag one by one, each
	 * in its own call outside the import transaction. The first failure is rethrown and the
	 * remaining tags are not updated.
	 */
	private static void updateTagList(List<Tag> updateTagList, String user) throws Exception{
		
		for (Tag updateTag : updateTagList) {
			try {
				ETCManager.updateTagDetails(updateTag, user);
			} catch (ETCValidationException e) {
				throw e;
			} catch (SQLException e) {
				throw e;
			}
		}
	}

}
