/*
 * Manages custom tag groups: it accepts uploaded archives, extracts and validates their
 * metadata.xml, turns it into CustomTagGroup objects and stores them through CustomTagDAO. Deploy
 * and upload follow one path: duplicate check, virus check, extraction by processInsertionRequest,
 * validation and parsing by deployPreparation, namespace check, then the DAO insert. All methods
 * share the static customTagClassLoader map, which holds one ActionClassLoader per namespace
 * prefix. getTagInstance and isCustomTag resolve "prefix:Name" tags through that map and fill an
 * empty loader from jar bytes held in the database. reload, clear and clearClassLoader replace or
 * drop loaders, and sendReloadMessage broadcasts these changes to other servers.
 */
package com.sap.xmii.xacute.components;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.contentmanagement.deploy.exception.DeployException;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ListObjectReader;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.dao.reader.DatabaseObjectReaderCustomizer;
import com.sap.xmii.dao.reader.ObjectReader;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.VirusChecker;
import com.sap.xmii.xacute.sqlj.CustomTagDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomTagManager {
	private static final Logger LOG = new Logger(CustomTagManager.class);

	public static final String CONFIG_FILE_NAME = "metadata.xml";

	/**
	 * Keyed by namespace prefix, the text before ':' in a tag name. load and reload add entries
	 * and clearClassLoader removes them. CustomTagGroupCustomizer reports a group's status from
	 * whether its key is present here.
	 */
	private static Map<String, ActionClassLoader> customTagClassLoader = new HashMap<String, ActionClassLoader>();
	private static CustomTagManager instance;
	/**
	 * Only deployAssembly and insertAssembly are called on this instance; every other DAO call
	 * goes through static methods.
	 */
	private static CustomTagDAO customTagDAO = new CustomTagDAO();

	/**
	 * Private constructor; use getInstance() to obtain the instance.
	 */
	private CustomTagManager() {
	}

	public static synchronized CustomTagManager getInstance() {
		// Create the single instance of CTM if needed
		if (instance == null) {
			instance = new CustomTagManager();
		}
		return instance;
	}

	/**
	 * Rebuilds the map from scratch with one empty loader per stored tag group. The loaders get no
	 * classpath here; getTagInstance or isCustomTag fills each one on first use. If the query
	 * fails, the error is logged and the map stays empty.
	 */
	public static void load() {
		customTagClassLoader.clear();
		try {
			ArrayList<CustomTagGroup> arrCtg = CustomTagDAO.getTagGroups();
			for (CustomTagGroup ctg : arrCtg) {
				ActionClassLoader classLoader = new ActionClassLoader();
				customTagClassLoader.put(ctg.getNameSpace(), classLoader);
			}
		} catch (SQLException e) {
			LOG.error("Unable to get tag groups", e);
		}
	}

	/**
	 * For "reload" in any letter case the group ID is sent as the payload, otherwise the prefix is
	 * sent. For example, deleteCustomTagGroups passes "clear", so the namespace goes out.
	 */
	public static synchronized void sendReloadMessage(String tagPrefix, String groupID, String strFunctionName)
			throws Exception {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Sending server update message for tag RELOAD/DELETE");
		}
		if (strFunctionName.equalsIgnoreCase("reload")) {
			ServiceUpdateMessageSender.getInstance().sendMessage("TAG_RELOAD", strFunctionName, groupID);
		} else {
			ServiceUpdateMessageSender.getInstance().sendMessage("TAG_RELOAD", strFunctionName, tagPrefix);
		}
	}

	/**
	 * Rejects an archive whose file name is already recorded. Otherwise it extracts, validates and
	 * persists the archive under the given deploy component and returns the new group ID once a
	 * fresh loader is installed.
	 */
	public static long deployAssembly(File uploadedComponents, String username, String deployComponent) throws Exception {
		Map map = CustomTagDAO.getDeployedTagsList();
		JarInfo info = (JarInfo) map.get(uploadedComponents.getName());
		if (info != null) {

			LOG.error("Unable to add assembly " + uploadedComponents.getName() + ", assembly already exists!");
			StringBuffer errorMessage = new StringBuffer("Assembly " + uploadedComponents.getName() + " for the deploy tag group "
					+ deployComponent + " is already available in MII.");
			// An empty deploy component on the existing record marks a plain upload through
			// addArchive rather than a deploy.
			if (StringUtil.isNullOrEmpty(info.getDeployComponent())) {
				errorMessage.append("It was uploaded earlier.");
			} else {
				errorMessage.append("It was deployed with " + info.getDeployComponent() + " earlier.");
			}
			throw new DeployException(errorMessage.toString());
		}
		// The virus check runs before the archive is opened as a zip.
		VirusChecker.checkFile(uploadedComponents);
		ZipFile metaDataXMLJar = null;
		ZipFile zippedContents = new ZipFile(uploadedComponents);
		List<File> fileList = new ArrayList<File>();
		try {
			// Fills fileList with every extracted file and returns the inner archive that holds
			// metadata.xml.
			metaDataXMLJar = processInsertionRequest(zippedContents, fileList);
			List<CustomTagGroup> catalog = deployPreparation(metaDataXMLJar, fileList);
			// check namespace For existence against live system.
			List<String> existingNamespaces = CustomTagDAO.getDeployedNameSpaces();
			// A single prefix that collides with a stored one aborts the deploy before the DAO is
			// called, so nothing of the archive is stored.
			for (CustomTagGroup tagGroup : catalog) {

				if (existingNamespaces.contains(tagGroup.getNameSpace())) {
					LOG.error("Unable to add tag group," + tagGroup.getNameSpace() + " namespace already exists");
					throw new LHException("DUPLICATE_CUSTOM_TAG", tagGroup.getNameSpace());
				}
			}

			long goupid = customTagDAO.deployAssembly(uploadedComponents.getName(), catalog, fileList, username, deployComponent);

			// reload swaps in an empty loader for the new group's namespace, so the next tag
			// lookup loads classes from the newly stored jars.
			return reload(goupid);
		} finally {

			if (metaDataXMLJar != null) {
				metaDataXMLJar.close();
			}
			if (zippedContents != null) {
				zippedContents.close();
			}
		}
	}

	/**
	 * Replaces an assembly only when the stored record for this file name carries the same deploy
	 * component. Unlike deployAssembly, it runs no namespace collision check after the old
	 * assembly is undeployed.
	 */
	public static long updateAssembly(File uploadedComponents, String username, String deployComponent) throws Exception {
		Map map = CustomTagDAO.getDeployedTagsList();
		// The deployed-tags map is keyed by the archive file name, as deployAssembly stores it,
		// while undeployAssembly below matches on the deploy component instead. Only an assembly
		// that was deployed by the same deploy component may be replaced.
		JarInfo info = (JarInfo) map.get(uploadedComponents.getName());
		if (info != null && !StringUtil.isNullOrEmpty(info.getDeployComponent())
				&& info.getDeployComponent().equals(deployComponent)) {
			// undeployAssembly finds the assembly to remove by deploy component, not by file name.
			undeployAssembly(deployComponent);
			VirusChecker.checkFile(uploadedComponents);
			ZipFile metaDataXMLJar = null;
			ZipFile zippedContents = new ZipFile(uploadedComponents);
			try {
				List<File> fileList = new ArrayList<File>();
				metaDataXMLJar = processInsertionRequest(zippedContents, fileList);
				List<CustomTagGroup> catalog = deployPreparation(metaDataXMLJar, fileList);
				long goupid = customTagDAO.deployAssembly(uploadedComponents.getName(), catalog, fileList, username,
						deployComponent);

				return reload(goupid);
			} finally {

				if (metaDataXMLJar != null) {
					metaDataXMLJar.close();
				}
				if (zippedContents != null) {
					zippedContents.close();
				}
			}
		} else {
			// Reached when no record exists for this file name, or when the record came from a
			// plain upload or from another deploy component.
			LOG.error("Unable to add assembly " + uploadedComponents.getName() + ", assembly already exists!");
			throw new DeployException("Assembly " + uploadedComponents.getName() + " for the deploy component " + deployComponent
					+ " is not already deployed as part of this deploy archive. You cannot update it.");
		}
	}

	/*
	 * This method will perform following operations on zip file: 1. Validates
	 * the xml against schema 2. Parse the xml into a list of CustomTagGroup
	 * objects 3. Check if all required libraries (specified as dependencies in
	 * xml) are present among the extracted files
	 */
	private static List deployPreparation(ZipFile assembly, List<File> dependencies) throws Exception {
		// metadata.xml must sit at the root of the archive returned by processInsertionRequest.
		ZipEntry entry = assembly.getEntry(CONFIG_FILE_NAME);
		if (entry == null) {
			LOG.error("No config file found in assembly archive " + assembly.getName());
			throw new Exception("MISSING_CATALOG_FILE " + CONFIG_FILE_NAME);
		}
		String strAssemblyName = assembly.getName();
		try {
			// The JAXP schema properties name CustomTagsSchema.xsd. The parsed document is thrown
			// away, and a SAXException is reported as an invalid metadata.xml.
			DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", "CustomTagsSchema.xsd");

			DocumentBuilder parser = factory.newDocumentBuilder();
			parser.parse(assembly.getInputStream(entry));
		} catch (SAXException invalidXMLException) {
			LOG.error("Invalid metadata.xml file");
			throw new Exception("Invalid metadata.xml");
		}

		// A second stream is opened on the entry because the validating parse already consumed the
		// first one.
		Document doc = XMLHandler.getDocument(assembly.getInputStream(entry));
		List<CustomTagGroup> catalog = parseXML(doc, null, strAssemblyName);

		// check if dependencies are satisfied ...

		for (CustomTagGroup customTagGroup : catalog) {
			List<String> dependencylist = customTagGroup.getDependencyList();
			for (String strDependency : dependencylist) {
				boolean found = false;
				for (int x = 0; x < dependencies.size(); x++) {
					if (strDependency.equalsIgnoreCase(dependencies.get(x).getName())) {
						found = true;
						break;
					}
				}
				if (!found) {
					throw new Exception("Required dependency not found");
				}
			}
		}

		return catalog;
	}

    /**
     * Undeploys the assembly that was deployed with the given deploy component.
     *
     * @param assemblyName deploy component name of the assembly.
     *
     * @return namespace of the undeployed tag group, or null if nothing was deployed.
     *
     * @throws SQLException on db error.
     */
	public static String undeployAssembly(String assemblyName) throws SQLException {
		// The map is keyed by archive file name. The match here is on the deploy component,
		// ignoring case, so entries with an empty component never match.
		Map<String, JarInfo> map = CustomTagDAO.getDeployedTagsList();
		Set<String> mapKeySet = map.keySet();
		Iterator<String> iterator = mapKeySet.iterator();
		boolean isDeployed = false;
		JarInfo jarInfo = null;
		while (iterator.hasNext()) {
			String key = iterator.next();
			jarInfo = map.get(key);
			if (!StringUtil.isNullOrEmpty(jarInfo.getDeployComponent()) && jarInfo.getDeployComponent().equalsIgnoreCase(assemblyName)) {
				isDeployed = true;
				break;
			}

		}

		// No matching deploy component means nothing is removed and null is returned.
		if (isDeployed == false) {
			return null;
		}

		long groupID = CustomTagDAO.getTagGroupIDByAssemblyName(jarInfo.getJarName());
		// Dependencies are read from the database before CustomTagDAO.undeploy removes the group's
		// rows. clear drops the in-memory loader and returns the namespace.
		String[] dependencies = CustomTagManager.getDependencies(groupID);
		String undeployedTags = CustomTagManager.clear(groupID);
		CustomTagDAO.undeploy(groupID, dependencies);
		return undeployedTags;
	}

	/**
	 * Gets custom tag group infos.
	 *
	 * @param objectQuery
	 *            objectQuery.
	 *
	 * @return List of objects satisfied.
	 *
	 * @throws com.sap.xmii.dao.DAOException
	 *             on DB error.
	 */
	public static ObjectList<CustomTagGroup> getCustomTagGroupInfos(ObjectQuery<CustomTagGroup> objectQuery) throws DAOException {
		// The customizer sets DISTINCT on the SQL query and marks each group's loaded status after
		// the read.
		ObjectReader<CustomTagGroup> reader = new DatabaseObjectReader<CustomTagGroup>(new CustomTagGroupCustomizer());

		return reader.getObjects(objectQuery);
	}

	/**
	 * Gets custom tag group.
	 *
	 * @param id
	 *            id.
	 *
	 * @return customtagGroup
	 *
	 * @throws com.sap.xmii.dao.DAOException
	 *             on DB error.
	 */
	public static CustomTagGroup getCustomTagGroup(long id) throws DAOException {
		CustomTagGroup customTagGroup = null;
		try {
			customTagGroup = CustomTagDAO.getTagGroupByID(id);
			return customTagGroup;
		} catch (SQLException e) {
			// Only the SQLException message is kept in the DAOException.
			throw new DAOException(e.getMessage());
		}
	}

	/**
	 * For each group, dependencies are read first, then the loader is dropped and the rows
	 * deleted. Last, a "clear" message with the namespace tells other servers to drop their
	 * loader.
	 */
	public static void deleteCustomTagGroups(List<Long> groupIDs) throws Exception {
		for (Iterator<Long> i = groupIDs.iterator(); i.hasNext();) {
			long groupID = i.next().longValue();
			String[] dependencies = CustomTagManager.getDependencies(groupID);
			String namespace = CustomTagManager.clear(groupID);
			CustomTagDAO.delete(groupID, dependencies);
			sendReloadMessage(namespace, Long.toString(groupID), "clear");

		}
	}

	public static void deployCustomTagGroups(List<Long> groupIDs) throws Exception {
		for (Iterator<Long> i = groupIDs.iterator(); i.hasNext();) {
			long groupID = i.next().longValue();
			reload(groupID);
			// The prefix argument is left empty because a reload message carries the group ID.
			sendReloadMessage("", Long.toString(groupID), "reload");
		}
	}

	/**
	 * Upload a custom tag group.
	 *
	 * @param file
	 *            file.
	 * @param username
	 *            username.
	 *
	 * @throws Exception on error.
	 */
	public static void addArchive(File file, String username) throws Exception {
		// Uses the same duplicate, virus, parse and namespace checks as deployAssembly, but keys
		// the duplicate check on the file name alone.
		Map tagGroupMap = CustomTagDAO.getDeployedTagsList();
		if (tagGroupMap.containsKey(file.getName())) {
			LOG.error("Unable to add tag group " + file.getName() + ", bundle already exists");
			throw new LHException("DUPLICATE_CUSTOM_TAG_FILE", file.getName());
		}

		ZipFile zippedContents = null;
		ZipFile metaDataXMLJar = null;
		try {
			VirusChecker.checkFile(file);
			zippedContents = new ZipFile(file);
			List<File> dependencyFiles = new ArrayList<File>();
			metaDataXMLJar = processInsertionRequest(zippedContents, dependencyFiles);
			List<CustomTagGroup> catalog = deployPreparation(metaDataXMLJar, dependencyFiles);
			List<String> existingNamespaces = CustomTagDAO.getDeployedNameSpaces();
			for (CustomTagGroup tagGroup : catalog) {

				if (existingNamespaces.contains(tagGroup.getNameSpace())) {
					LOG.error("Unable to add tag group " + tagGroup.getNameSpace() + ", namespace already exists");
					throw new LHException("DUPLICATE_CUSTOM_TAG", tagGroup.getNameSpace());
				}
			}

			// The group is stored with a null deploy component and no reload is done. No loader
			// exists for the new namespace until load or deployCustomTagGroups runs.
			customTagDAO.insertAssembly(file.getName(), catalog, dependencyFiles, username, null);
		} finally {

			if (zippedContents != null) {
				zippedContents.close();
			}
			if (metaDataXMLJar != null) {
				metaDataXMLJar.close();
			}
		}
	}

	/**
	 * Parse the XML.
	 *
	 * @param doc
	 *            doc.
	 * @param localizer
	 *            localizer.
	 * @param assemblyName
	 *            name of the assembly the tag groups belong to.
	 *
	 * @return list of tag groups.
	 *
	 * @throws Exception
	 *             on error.
	 */
	public static List<CustomTagGroup> parseXML(Document doc, Localizer localizer, String assemblyName) throws Exception {
		ArrayList<CustomTagGroup> custTagGroupList = new ArrayList<CustomTagGroup>();

		XPathEvaluator xpath = new XPathEvaluator(doc);

		try {
			// A document rooted at Rowsets with a FatalError child is treated as an error result
			// and rejected with that node's text.
			Element eError = (Element) xpath.select(doc, "/Rowsets/FatalError");
			if (eError != null) {
				throw new LHException("Invalid metadata xml error: " + XMLHandler.getNodeValue(eError));
			}

			NodeList tagGroup = xpath.selectList(doc, "/Tag-group");
			int tagGroupLength = tagGroup.getLength();

			if (tagGroupLength == 0)
				throw new LHException("NO_TAG_GROUP_DEFINED");
			CustomTagGroup custTagGroup;
			for (int i = 0; i < tagGroupLength; i++) {
				custTagGroup = new CustomTagGroup();
				String strNamespace = ((Element) tagGroup.item(i)).getAttribute("prefix");
				// The group's name is the assembly name. configureClassLoader later uses it to
				// look up the group ID.
				custTagGroup.setStrName(assemblyName);
				custTagGroup.setNameSpace(strNamespace);

				NodeList tagDefinitions = xpath.selectList(tagGroup.item(i), "Tag");
				int nTagCount = tagDefinitions.getLength();

				ArrayList<CustomTag> custTagList = new ArrayList<CustomTag>();

				for (int j = 0; j < nTagCount; j++) {
					Element eTag = (Element) tagDefinitions.item(j);
					CustomTag tag = new CustomTag();
					tag.setGroupName(strNamespace);
					tag.setName(eTag.getAttribute("Name"));
					tag.setClassName(eTag.getAttribute("class"));
					NodeList nlAttributes = xpath.selectList(tagDefinitions.item(j), "Attributes/Attribute");
					int nAttribute = nlAttributes.getLength();

					for (int k = 0; k < nAttribute; k++) {
						Element eAttribute = (Element) nlAttributes.item(k);
						// Attribute is an inner class, so it needs an enclosing CustomTag. A
						// separate throwaway CustomTag is used for that, not the tag being built.
						CustomTag.Attribute attribute = (new CustomTag()).new Attribute();
						attribute.setAttributeName(eAttribute.getAttribute("Name"));
						// Boolean.valueOf yields true only for "true" in any case. A missing
						// attribute reads as "" and gives false.
						attribute.setType(Boolean.valueOf(eAttribute.getAttribute("required")));
						tag.addAttribute(attribute);
					}
					custTagList.add(tag);
				}
				custTagGroup.setCustomTagList(custTagList);
				// The Dependencies text is split on commas without trimming, so "a.jar, b.jar"
				// yields "a.jar" and " b.jar".
				String strDependencyList = xpath.getValue(tagGroup.item(i), "Dependencies");
				if (strDependencyList != null) {
					// parse dependencies and then initialize the value ...
					StringTokenizer strDependencies = new StringTokenizer(strDependencyList, ",");

					while (strDependencies.hasMoreElements()) {
						String dependency = strDependencies.nextToken();
						custTagGroup.getDependencyList().add(dependency);
					}

				}
				custTagGroupList.add(custTagGroup);
			}
		} catch (Exception ex) {
			LOG.error("Tag error: " + ex.getMessage());
			// Every failure, including the LHExceptions above, reaches the caller as a plain
			// Exception whose cause is the original.
			throw new Exception(ex);
		}
		return custTagGroupList;
	}

	/**
	 * Creates a new object of the custom tag class specified by the tag name
	 * argument.
	 *
	 * @param tagName
	 *            fully qualified tag name to instantiate.
	 *
	 * @return tagInstance tag class instance.
	 *
	 * @exception Exception
	 *                if not a class
	 */
	public static Object getTagInstance(String tagName) throws Exception {
		try {
			String strNameSpace = tagName.substring(0, tagName.indexOf(':'));
			ActionClassLoader tagClassLoader = customTagClassLoader.get(strNameSpace);

			// An empty classpath means the loader was created by load or reload and not yet
			// filled. It is filled here from the group's stored jars.
			if (tagClassLoader.getClasspath().length() == 0) {
				// try and re-configure again ...
				CustomTagGroup customTagGroup = CustomTagDAO.getTagsList(0L, strNameSpace);
				configureClassLoader(customTagGroup, tagClassLoader);
			}
			String strClassName = CustomTagDAO.getTagClassName(strNameSpace, tagName.substring(tagName.indexOf(':') + 1));
			Class tagClass = tagClassLoader.loadClass(strClassName);
			return tagClass.newInstance();
		} catch (Exception e) {
			LOG.error("Unable to instantiate the tag (check if custom tags zip is deployed) " + e.getLocalizedMessage());
			throw new Exception("Unable to instantiate the tag (check if custom tags zip is deployed)");
		}
	}

	/**
	 * Checks if the tag name is a valid custom tag.
	 *
	 * @param tagName
	 *            fully qualified tag name to check for.
	 *
	 * @return true if valid custom tag, else false.
	 */
	public static boolean isCustomTag(String tagName) {
		try {
			String strNameSpace = tagName.substring(0, tagName.indexOf(':'));
			ActionClassLoader tagClassLoader = customTagClassLoader.get(strNameSpace);

			if (tagClassLoader.getClasspath().length() == 0) {
				// try and re-configure again ...
				CustomTagGroup customTagGroup = CustomTagDAO.getTagsList(0L, strNameSpace);
				configureClassLoader(customTagGroup, tagClassLoader);
			}

			String strClassName = CustomTagDAO.getTagClassName(strNameSpace, tagName.substring(tagName.indexOf(':') + 1));
			Class tagClass = tagClassLoader.loadClass(strClassName);

			return tagClass != null;
		} catch (Exception e) {
			if (LOG.isDebug()) {
				LOG.debug("Unable to instantiate the tag (check if custom tags zip is deployed) " + e.getLocalizedMessage());
			}
			return false;
		}
	}

	/**
	 * Drops the group's current loader and installs an empty one under the same prefix. The jars
	 * are added lazily on the next lookup. The input ID is returned unchanged.
	 */
	public static synchronized long reload(long tagGroupID) {
		String clearedGroupPrefix = "";
		try {
			clearedGroupPrefix = clear(tagGroupID);

			// create a new one
			ActionClassLoader classLoader = new ActionClassLoader();
			// clear returns an empty string when it fails, in which case the new loader is stored
			// under the empty key.
			customTagClassLoader.put(clearedGroupPrefix, classLoader);

		} catch (Exception e) {
			LOG.error("Unable to find tag group with assembly name", e);
		}
		return tagGroupID;
	}

	/**
	 * Returns the group's namespace after cleaning up its registered loader, if there is one. Any
	 * failure, including a group that cannot be read, is logged and yields an empty string.
	 */
	public static String clear(long tagGroupID) {
		try {
			CustomTagGroup custTagGroup = CustomTagDAO.getTagGroupByID(tagGroupID);
			if (custTagGroup != null && customTagClassLoader.get(custTagGroup.getNameSpace()) != null) {
				clearClassLoader(custTagGroup.getNameSpace());
			}
			return custTagGroup.getNameSpace();
		} catch (Exception e) {
			LOG.error("Unable to find tag group with assembly name", e);
			return "";
		}

	}

	/**
	 * cleanup is called on the loader before its entry is removed. A null prefix does nothing.
	 */
	public static synchronized void clearClassLoader(String tagPrefix) {
		if (tagPrefix == null) {
			return;
		}

		ActionClassLoader cl = customTagClassLoader.get(tagPrefix);
		if (cl != null) {
			cl.cleanup();
		}
		customTagClassLoader.remove(tagPrefix);
	}

	/**
	 * Adds each dependency jar of the group to the loader, with the bytes read from the database
	 * under the jar's name. The first failure stops the loop, and jars already added remain in the
	 * loader.
	 */
	private static void configureClassLoader(CustomTagGroup customTagGroup, ActionClassLoader classLoader) throws Exception {
		List<String> dependencyJars = customTagGroup.getDependencyList();
		long groupId = CustomTagDAO.getTagGroupIDByAssemblyName(customTagGroup.getStrName());
		for (String jarname : dependencyJars) {
			try {
				byte[] content = CustomTagDAO.getJARFile(jarname, groupId);
				classLoader.addPathElement(jarname, content);
			} catch (Exception ex) {
				throw new Exception("Unable to configure class loader " + ex.getMessage());
			}

		}
	}

	/**
	 * Reads the group with a null namespace, so the lookup goes by ID.
	 */
	private static String[] getDependencies(long groupID) throws SQLException {
		String dependencyArray[] = new String[0];
		CustomTagGroup tagGroup = CustomTagDAO.getTagsList(groupID, null);
		dependencyArray = tagGroup.getDependencyList().toArray(new String[0]);
		return dependencyArray;
	}

	/**
	 * Tries every registered loader and skips those that lack the class. When several loaders have
	 * it, the one visited last wins, and HashMap order is not specified. Returns null if no loader
	 * has the class.
	 */
	public static Object getClassInstance(String className) throws Exception {
		Class actionClass = null;
		Object instance = null;

		Set<String> keySet = customTagClassLoader.keySet();
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			try {
				actionClass = customTagClassLoader.get(iterator.next()).loadClass(className);
			} catch (ClassNotFoundException e) {
				// not in this class loader, try the next one
			}
		}

		if (actionClass != null) {
			try {
				instance = actionClass.newInstance();
			} catch (Exception e) {
				throw new Exception("Class could not be instantiated");
			}
		}

		return instance;
	}

	/**
	 * "abc:MyTag" splits into "abc" and "MyTag". A name without ':' has no second token, and
	 * nextToken throws NoSuchElementException.
	 */
	public static List<String> getAttributeList(String strFullyQualifiedName) throws SQLException {
		StringTokenizer strTokens = new StringTokenizer(strFullyQualifiedName, ":");
		String strNameSpace = strTokens.nextToken();
		String strTagName = strTokens.nextToken();

		List<String> attribList = CustomTagDAO.getTagAttributes(strNameSpace, strTagName);

		return attribList;
	}

	/**
	 * Writes every entry of the upload to a file of the same name under the working directory,
	 * then opens each file as an archive. The last one containing metadata.xml is returned. Every
	 * extracted file goes into fileList, including that archive. An entry that is not itself a zip
	 * or jar makes the ZipFile constructor throw.
	 */
	public static ZipFile processInsertionRequest(ZipFile zip, List<File> fileList) throws Exception {
		ZipFile metaDataXMLJar = null;
		ZipFile dependencyJar = null;
		InputStream zipInputStream = null;
		FileOutputStream jarFileWriter = null;
		try {
			File jarFile = null;
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

				jarFile = resolveEntryFile(entry.getName());

				zipInputStream = zip.getInputStream(entry);
				jarFileWriter = new FileOutputStream(jarFile);

				byte[] buffer = new byte[1024];
				int len;
				// read returns -1 only at the end of the stream, so the loop copies until then.
				while ((len = zipInputStream.read(buffer)) >= 0)
					jarFileWriter.write(buffer, 0, len);

				// Entries read from a JarFile are JarEntry instances, so the extracted file is
				// reopened as a JarFile in that case.
				if (entry instanceof JarEntry) {
					dependencyJar = new JarFile(jarFile);
				} else {
					dependencyJar = new ZipFile(jarFile);
				}

				if (dependencyJar.getEntry(CONFIG_FILE_NAME) != null) {
					metaDataXMLJar = dependencyJar;

				}

				fileList.add(jarFile);
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("dependency file array is " + fileList.size() + " files big");
			}

			// The else-if runs whatever the debug level, so a missing metadata archive always
			// throws.
			if (LOG.isDebugEnabled() && (metaDataXMLJar != null)) {
				LOG.debug("Assembly file name is " + metaDataXMLJar.getName());
			} else if (metaDataXMLJar == null) {
				LOG.debug("Unable to find meta data XML");
				throw new Exception("Metadata XML not found");
			}
		} finally {
			StringUtil.closeStream(jarFileWriter);
			StringUtil.closeStream(zipInputStream);
		}
		return metaDataXMLJar;
	}

	/**
	 * Accepts an entry only if its canonical path lies under the working directory. With base
	 * "/srv/app/", "lib/a.jar" gives "/srv/app/lib/a.jar" and is accepted, while "../x.jar" gives
	 * "/srv/x.jar" and is rejected. The trailing separator stops "/srv/app2/x" from passing as a
	 * prefix match.
	 */
	private static File resolveEntryFile(String entryName) throws IOException {
		String basePath = new File(".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		String targetPath = new File(entryName).getCanonicalPath();
		if (!targetPath.startsWith(basePath)) {
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
		// The returned file is relative, so it resolves against the working directory when it is
		// written.
		return new File(entryName);
	}

	/**
	 * After the database read, each group gets status 1 if a loader is registered for its
	 * namespace, else 0. The object query is then applied again in memory, and the result is
	 * written back into the list.
	 */
	private static class CustomTagGroupCustomizer implements DatabaseObjectReaderCustomizer<CustomTagGroup> {

		private final ListObjectReader<CustomTagGroup> m_engine = new ListObjectReader<CustomTagGroup>();

		/**
		 * The object query is passed through unchanged.
		 */
		public void customize(ObjectQuery<CustomTagGroup> objQuery) {

		}

		public void customize(Query sqlQuery) {
			sqlQuery.setDistinct(true);
		}

		public void customize(ObjectList<CustomTagGroup> objList, ObjectQuery<CustomTagGroup> objQuery) {
			List<CustomTagGroup> objs = objList.getObjects();

			for (CustomTagGroup group : objs) {
				if (!customTagClassLoader.containsKey(group.getNameSpace())) {
					group.setStatus(0);
				} else {
					group.setStatus(1);
				}
			}

			ObjectList<CustomTagGroup> result = m_engine.executeQuery(objs, objQuery);

			m_engine.adaptOldObjectList(objList, result);
		}
	}

	/**
	 * Populates the data from Database to File
	 */
	public static void download(String name, String zipName, String userName) throws Exception {
		ZipOutputStream zos = null;
		String[] dependencies = new String[0];
		byte[] data = null;
		long groupId = 0;
		try {
			groupId = CustomTagDAO.getTagGroupIDByAssemblyName(name);
			dependencies = getDependencies(groupId);
			zos = new ZipOutputStream(new FileOutputStream(zipName));
			if (!StringUtil.isNullOrEmpty(dependencies[0])) {
				for (int i = 0; i < dependencies.length; i++) {
					data = CustomTagDAO.getJARFile(dependencies[i], groupId);
					ZipEntry entry = new ZipEntry(dependencies[i]);
					zos.putNextEntry(entry);
					zos.write(data);
					zos.closeEntry();

				}
			}

		} catch (Throwable t) {
			LOG.warn("Download error: ", t);
		} finally {
			// clean up
			StringUtil.closeStream(zos);
		}

	}

}
