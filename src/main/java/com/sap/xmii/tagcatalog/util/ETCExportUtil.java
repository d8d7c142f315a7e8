/*
 * Builds DOM and XML exports of catalog content: a tree of tag groups and tags, the property sets,
 * or the categories. For the tree, convertToDOM resets a shared static document and turns the root
 * group into the document element. It then walks child groups and tags depth-first, nesting one
 * Group or Tag element per node with its attributes, property sets, custom properties,
 * translations and access lists. convertToXML then writes that same static document to a UTF-8
 * file. The property-set and category exports build their own local documents and leave the static
 * fields untouched.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.tagcatalog.exceptions.ExportException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.PropertyType;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Util class which interacts with the objects in ETC, process the objects and
 * creates the XML representation for the objects. <br>
 * 
 * 
 */
public class ETCExportUtil {

	/**
	 * Builder that initialize creates anew on every tree export. It is only used there, to create
	 * the shared document.
	 */
	private static DocumentBuilder documentBuilder = null;
	/**
	 * Target of every element the tree export creates. initialize replaces it, so it holds only
	 * the latest convertToDOM result, and convertDomToXML writes whatever it holds at the time of
	 * the call.
	 */
	private static Document document = null;
	/**
	 * Set by convertDomToXML and returned by convertToXML, so it points to the file of the most
	 * recent write.
	 */
	private static File resultFile = null;
	/**
	 * Suffix added to every name given to convertToXML, so callers pass the name without it.
	 */
	private static String xmlFileExtn = ".xml";
	private static Logger LOG = new Logger(ETCExportUtil.class, LogCategory.TAG_CATALOG);

	/**
	 * Converts the given tag group structure to DOM and writes it to an XML file
	 * 
	 * @param fileName
	 * @param tagGroup
	 * @return
	 * @throws ExportException
	 */
	public static File convertToXML(String fileName, TagGroup tagGroup) throws ExportException {
		// Order matters: convertToDOM fills the static document and convertDomToXML writes that
		// document. Calling them the other way round would write whatever the previous export left
		// behind.
		convertToDOM(tagGroup);
		convertDomToXML(fileName);
		// Returns the file named by fileName plus ".xml", e.g. "groups" gives groups.xml. When
		// closing the stream fails, the error is only logged, so a file is returned in that case
		// too.
		return resultFile;
	}

	/**
	 * 
	 * @param tagGroup
	 * @return
	 * @throws ExportException
	 */
	public static Document convertToDOM(TagGroup tagGroup) throws ExportException {
		try {
			// A null root is rejected before initialize runs, so the document from any earlier
			// export is not replaced.
			if (null == tagGroup) {
				LOG.error("Selected Group for Export is NULL");
				throw new ExportException("XMSG_ETC_EXP_INT_ERR");
			} else {
				// Creates a fresh empty document. It must run before any element is created,
				// because every helper builds its nodes from the static document.
				initialize();
				// With a null parent, the root group becomes the document element. A DOM document
				// holds only one document element, so this is the only call that passes null.
				Element tagGrpReprsntn = convertTagGroupToXMLReprsn(tagGroup, null);
				// Descends the tree under the root, adding nested Group and Tag elements below the
				// element just created.
				convertStructureRecursively(tagGroup, tagGrpReprsntn);
			}
		} catch (ExportException ex) {
			throw ex;
		}

		// The returned object stays intact after a later export, because initialize assigns a new
		// document instead of clearing this one.
		return document;
	}

	/**
	 * Method to convert the DOM document created to XML file
	 * 
	 * @param fileName
	 * @throws ExportException
	 */
	private static void convertDomToXML(String fileName) throws ExportException {

		// Adds the extension, e.g. "out/etc" becomes "out/etc.xml". A relative name resolves
		// against the process working directory.
		fileName = fileName + xmlFileExtn;
		resultFile = new File(fileName);
		// The factory comes from FactoryManager. A Transformer created without a stylesheet copies
		// the DOM to the stream unchanged.
		TransformerFactory tFactory = FactoryManager.createTransformerFactory();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(resultFile);
			// The writer encodes characters as UTF-8, and the ENCODING output property set below
			// makes the XML declaration name the same charset.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
			Transformer transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(outputStreamWriter);
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(source, result);
			// An IOException from this close is only logged, so the method still returns normally
			// and the caller receives the file.
			fos.close();
		} catch (TransformerException te) {
			// Transform, encoding and file-open failures are logged with their stack trace, then
			// rethrown as ExportException carrying only the cause's message.
			LOG.error("Error while converting the DOM content to XML", te);
			throw new ExportException(te.getMessage());
		} catch (UnsupportedEncodingException e) {
			LOG.error("Error while converting the DOM content to XML", e);
			throw new ExportException(e.getMessage());
		} catch (FileNotFoundException e) {
			LOG.error("Error while converting the DOM content to XML", e);
			throw new ExportException(e.getMessage());
		} catch (IOException e) {
			LOG.error("Not able to close output stream while converting the DOM content to XML", e);
		} finally {
			// Runs on every path, including after a transform failure, so the file handle is
			// released. A close error here is logged and not rethrown.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LOG.error("Not able to close output stream while converting the DOM content to XML", e);
				}
			}
		}
	}

	/**
	 * Initializes the document builder and creates a new document object
	 * 
	 * @throws ExportException
	 */
	private static void initialize() throws ExportException {

		// Debug messages are guarded, so no string is built when debug logging is off. The same
		// pattern recurs throughout.
		if (LOG.isDebugEnabled())
			LOG.debug("Initializing DocumentBuilderFactory.");
		/**
		 * Create a Document.
		 */
		try {
			// A new builder is made for each export. A ParserConfigurationException becomes an
			// ExportException, and the old document then stays as it was.
			documentBuilder = FactoryManager.createXMLDocumentBuilderFactory().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOG.error("Error while initializing the DocumentBuilderFactory", e);
			throw new ExportException(e.getMessage());
		}
		document = documentBuilder.newDocument();

		if (LOG.isDebugEnabled())
			LOG.debug("DocumentBuilderFactory Initialization complete.");
	}

	/**
	 * Method which converts the TagGroup structure into an XML structure
	 * 
	 * @param tagGroup
	 * @param parent
	 * @return
	 */
	private static Element convertTagGroupToXMLReprsn(TagGroup tagGroup, Element parent) {

		// Stays null when tagGroup is null. The caller then gets null, and nothing is added to the
		// document.
		Element tagGrpElement = null; //variable used to return created tag group element
		String tagGrpNodeName = "Group";

		if (null != tagGroup) {

			if (LOG.isDebugEnabled()) {
				LOG.debug("Group is " + tagGroup.toString());
			}

			/**
			 * Assigning tag group properties to variables *
			 */
			String tagGroupName = tagGroup.getName();
			String desc = tagGroup.getDescription();
			String namespace = tagGroup.getNamespace();
			// The Category attribute takes the group's type name, not a separate category field.
			String category = tagGroup.getTagGroupTypeName();
			String srchKeyWords = tagGroup.getSearchKeywords();
			tagGroup.getTagGroupOperation();
			tagGroup.isCategorySynchronized();

			/** Translate */
			Map<String, String> translationInfoForTagGrp = tagGroup.getTranslateMap();

			/** Property Sets */
			List<CatalogObjectPropertySet> standardPropSetList = tagGroup.getStandardPropSetList();

			/** Custom Properties */
			List<CatalogObjectProperty> customPropertiesList = tagGroup.getCustomPropertiesList();

			/** Managed Admin */

			List<NodeAdmin> nodeAdminList = tagGroup.getNodeAdmin();

			/** Node Authorization */
			List<TagGroupAuthorization> nodeAuthorizationList = tagGroup.getNodeAuthorization();

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Group DOM Element.");

			// Elements must come from the static document, because a node created by another
			// document cannot be appended to this tree.
			tagGrpElement = document.createElement(tagGrpNodeName);

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Attribute NAME for Group DOM Element.");

			// Name, Description, SearchKeyWords, Namespace and Category are set on every Group
			// element before any child element is added.
			Attr nAttr = document.createAttribute("Name");
			nAttr.setValue(tagGroupName);
			tagGrpElement.setAttributeNode(nAttr);

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Attribute DESCRIPTION for Group DOM Element.");

			Attr dAttr = document.createAttribute("Description");
			dAttr.setValue(desc);
			tagGrpElement.setAttributeNode(dAttr);

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Attribute SRCHKEYWORDS for Group DOM Element.");

			Attr srchKeyWordsAttr = document.createAttribute("SearchKeyWords");
			srchKeyWordsAttr.setValue(srchKeyWords);
			tagGrpElement.setAttributeNode(srchKeyWordsAttr);

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Attribute NAMESPACE for Group DOM Element.");

			Attr namespaceAttr = document.createAttribute("Namespace");
			namespaceAttr.setValue(namespace);
			tagGrpElement.setAttributeNode(namespaceAttr);

			if (LOG.isDebugEnabled())
				LOG.debug("Creating Attribute CATEGORY for Group DOM Element.");

			Attr catAttr = document.createAttribute("Category");
			catAttr.setValue(category);
			tagGrpElement.setAttributeNode(catAttr);

			if (LOG.isDebugEnabled())
				LOG.debug("Populating PropertySets Info for Group DOM Element.");

			/**
			 * Populating PropertySet info for the current tag group
			 */

			if (null != standardPropSetList && standardPropSetList.size() > 0) {
				/** Create PropertySet Element */
				Element PropertySetsElement = document.createElement("PropertySets");

				// The PropertySets wrapper is added only when the group has at least one standard
				// set. A null or empty list adds no element at all.
				tagGrpElement.appendChild(PropertySetsElement);

				for (PropertySet tgpropset : standardPropSetList) {
					// Removing the space gives the element name "PropertySet", since XML element
					// names cannot contain spaces.
					Element PropertySetElement = document.createElement("Property Set".replaceAll(" ", ""));
					Attr propsetName = document.createAttribute("Name");
					propsetName.setValue(tgpropset.getName());
					PropertySetElement.setAttributeNode(propsetName);
					PropertySetsElement.appendChild(PropertySetElement);

					// The cast treats each set's list as CatalogObjectProperty items. The group
					// path writes Name, DataType and Value per property, without the PCoMetadata
					// attribute that tags get.
					List<CatalogObjectProperty> tgpropsetlist = (List<CatalogObjectProperty>) tgpropset
							.getPropertiesList();
					/**
					 * Populating properties info for the each of the propertySets that exist for a
					 * tag group
					 */

					populatePropertyInfo(PropertySetElement, tgpropsetlist);
					/**
					 * End of PropertySet property info population
					 */

				}

			}

			if (LOG.isDebugEnabled())
				LOG.debug("Populating CustomProperty Info for Group DOM Element.");

			/**
			 * Populating CustomProperties info for the current tag group
			 */
			if (null != customPropertiesList && customPropertiesList.size() > 0) {
				/** Create CustomProperty Element */
				Element CustomPropertyElement = document.createElement("Custom Property".replaceAll(" ", ""));

				// Custom properties sit, in list order, under a single CustomProperty element that
				// follows the PropertySets wrapper.
				tagGrpElement.appendChild(CustomPropertyElement);

				populatePropertyInfo(CustomPropertyElement, customPropertiesList);

			}

			if (LOG.isDebugEnabled())
				LOG.debug("Populating Translation Info for Group DOM Element.");

			/**
			 * Populating translation info for the current tag group
			 */
			if (null != translationInfoForTagGrp && translationInfoForTagGrp.size() > 0) {
				/** Create Translate Element */
				Element translateElement = document.createElement("Translate");

				// One Language child is added per map entry, in the map's key iteration order.
				tagGrpElement.appendChild(translateElement);

				/**
				 * Populating translation info Name and Description Attributes for each Language
				 * element
				 */

				populateTranslationInfo(translateElement, translationInfoForTagGrp);

			}

			if (LOG.isDebugEnabled())
				LOG.debug("Populating Managed Admin user groups.");

			if (null != nodeAdminList && nodeAdminList.size() > 0) {
				/** Create NodeAdmin Element */
				Element manageAdminElement = document.createElement("NodeAdmins");

				// NodeAdmins holds one AdminGroup per entry, each with its name and propagation
				// flag.
				tagGrpElement.appendChild(manageAdminElement);

				populateManageAdminInfo(manageAdminElement, nodeAdminList);

			}

			if (LOG.isDebugEnabled())
				LOG.debug("Populating Node Authorization user groups.");

			if (null != nodeAuthorizationList && nodeAuthorizationList.size() > 0) {
				/** Create Node Authorization Element */
				Element nodeAuthElem = document.createElement("NodeAuthorizationUserGroups");

				// NodeAuthorizationUserGroups holds one UserGroup per authorization entry.
				tagGrpElement.appendChild(nodeAuthElem);

				populateNodeAuthorizationInfo(nodeAuthElem, nodeAuthorizationList);

			}
			// The element is attached only after its own sub-elements are built. A non-null parent
			// nests it under the enclosing Group; otherwise it becomes the document root.
			if (parent != null)
				parent.appendChild(tagGrpElement);
			else
				document.appendChild(tagGrpElement);
		}
		if (LOG.isDebugEnabled())
			LOG.debug("Group DOM Element creation successful.");

		// Returned so convertStructureRecursively can hang this group's tags and subgroups beneath
		// it. Those children therefore follow the PropertySets, CustomProperty, Translate and
		// access elements.
		return tagGrpElement;

	}

	/**
	 * @param parentElement
	 * @param nodeAuthorizationList
	 */
	private static void populateNodeAuthorizationInfo(Element parentElement,
			List<TagGroupAuthorization> nodeAuthorizationList) {
		// Callers already check for a non-empty list, so the log branch runs only when this is
		// called directly with null or empty input.
		if (null != nodeAuthorizationList && nodeAuthorizationList.size() > 0) {
			Iterator<TagGroupAuthorization> iterator = nodeAuthorizationList.iterator();
			while (iterator.hasNext()) {
				// Each UserGroup carries the group name and six permission attributes, taken as
				// strings straight from the entry with no conversion.
				Element nodeAuthElement = document.createElement("UserGroup");
				TagGroupAuthorization userGroup = iterator.next();

				Attr userGroupName = document.createAttribute("Name");
				userGroupName.setValue(userGroup.getUserGroup());
				nodeAuthElement.setAttributeNode(userGroupName);

				Attr userGroupRead = document.createAttribute("Read");
				userGroupRead.setValue(userGroup.getReadPerm());
				nodeAuthElement.setAttributeNode(userGroupRead);

				Attr userGroupWrite = document.createAttribute("Write");
				userGroupWrite.setValue(userGroup.getWritePerm());
				nodeAuthElement.setAttributeNode(userGroupWrite);

				Attr userGroupDelete = document.createAttribute("Delete");
				userGroupDelete.setValue(userGroup.getDeletePerm());
				nodeAuthElement.setAttributeNode(userGroupDelete);

				Attr userGroupExecute = document.createAttribute("Execute");
				userGroupExecute.setValue(userGroup.getExecutePerm());
				nodeAuthElement.setAttributeNode(userGroupExecute);

				Attr userGroupTransport = document.createAttribute("Transport");
				userGroupTransport.setValue(userGroup.getTransportPerm());
				nodeAuthElement.setAttributeNode(userGroupTransport);

				Attr userGroupPropagate = document.createAttribute("PropagateToChildren");
				userGroupPropagate.setValue(userGroup.getPropagate());
				nodeAuthElement.setAttributeNode(userGroupPropagate);

				parentElement.appendChild(nodeAuthElement);
			}
		} else {
			LOG.info("Node Authorization info not available for this Element.");
		}
	}

	/**
	 * @param parentElement
	 * @param nodeAdminList
	 */
	private static void populateManageAdminInfo(Element parentElement, List<NodeAdmin> nodeAdminList) {
		if (null != nodeAdminList && nodeAdminList.size() > 0) {
			Iterator<NodeAdmin> iterator = nodeAdminList.iterator();
			while (iterator.hasNext()) {
				Element adminGroupElement = document.createElement("AdminGroup");
				NodeAdmin nodeAdmin = iterator.next();
				Attr adminGroupName = document.createAttribute("Name");
				adminGroupName.setValue(nodeAdmin.getAdminGroup());
				adminGroupElement.setAttributeNode(adminGroupName);

				Attr adminGroupPropagate = document.createAttribute("PropagateToChildren");
				// PropagateToChildren is filled from getIsInherited, so the exported propagation
				// flag is the node's inherited flag.
				adminGroupPropagate.setValue(nodeAdmin.getIsInherited());
				adminGroupElement.setAttributeNode(adminGroupPropagate);
				parentElement.appendChild(adminGroupElement);
			}
		} else {
			LOG.info("Managed Admin info not available for this Element.");
		}
	}

	/**
	 * @param parentElement
	 * @param customPropertiesList
	 */
	private static void populatePropertyInfo(Element parentElement, List<CatalogObjectProperty> customPropertiesList) {
		if (null != customPropertiesList && customPropertiesList.size() > 0) {

			// Each property becomes a Property element with Name, DataType and Value, in list
			// order. Duplicate entries produce duplicate elements.
			for (Property property : customPropertiesList) {
				/** Create Property Element */
				Element customproperty = document.createElement("Property");

				/** Property Name Attribute */
				String name = property.getName();
				Attr propName = document.createAttribute("Name");
				propName.setValue(name);
				customproperty.setAttributeNode(propName);

				/** Property DataType Attribute */
				PropertyType propType = property.getType();
				// DataType is the name of the property's PropertyType, not the Java class of its
				// value.
				String datatype = propType.getName();
				Attr propDataType = document.createAttribute("DataType");
				propDataType.setValue(datatype);
				customproperty.setAttributeNode(propDataType);

				Object value = property.getValue();
				String typValue = null;
				// A null value stays null instead of becoming the text "null". Otherwise toString
				// supplies the text, e.g. an Integer 42 becomes "42".
				if (value != null) {
					typValue = value.toString();
				}
				Attr propValue = document.createAttribute("Value");
				propValue.setValue(typValue);
				customproperty.setAttributeNode(propValue);
				/**
				 * appending property Element to corresponding Parent Element under tagGrpElement
				 * on the DOM Document
				 */
				parentElement.appendChild(customproperty);

			}

		} else {
			LOG.info("Translation info not available for this Element."
					+ "NOTE:If the translations"
					+ "are available in the ETC and not present in the ExportContent,"
					+ "then the Element Description could be missing");
		}

	}

	/**
	 * Method to populate the translation info
	 * 
	 * @param parentElement
	 * @param translationInfo
	 */
	private static void populateTranslationInfo(Element parentElement, Map<String, String> translationInfo) {
		if (null != translationInfo && translationInfo.size() > 0) {
			// Iterates the keys and looks each value up again. Language elements follow the map's
			// key order, so a HashMap gives no fixed order.
			Iterator iterator = translationInfo.keySet().iterator();

			while (iterator.hasNext()) {
				/** Create Language Element */
				Element language = document.createElement("Language");

				/** Language Name and Description Attributes */
				String langName = (String) iterator.next();
				// The key becomes the Language Name, and the value it maps to becomes the
				// Description.
				String langDesc = translationInfo.get(langName);
				Attr languageName = document.createAttribute("Name");
				languageName.setValue(langName);
				language.setAttributeNode(languageName);

				Attr languageDesc = document.createAttribute("Description");
				languageDesc.setValue(langDesc);
				language.setAttributeNode(languageDesc);
				parentElement.appendChild(language);
			}

		} else {
			LOG.info("Translation info not available for this Element."
					+ "NOTE:If the translations"
					+ "are available in the ETC and not present in the ExportContent,"
					+ "then the Element Description could be missing");
		}

	}

	/**
	 * Method to populate the KPI dimension info
	 * 
	 * @param parentElement
	 * @param dimensionInfo
	 */
	private static void populateDimensionInfo(Element parentElement, List<ETCKpiDimension> dimensionInfo) {
		if (null != dimensionInfo && dimensionInfo.size() > 0) {
			/** Create Dimensions Element */
			Element dimensions = document.createElement("Dimensions");
			// The Dimensions wrapper is made only for a non-empty list, so a KPI without
			// dimensions produces a KPIObject with just its Path.
			parentElement.appendChild(dimensions);
			for (int i = 0; i < dimensionInfo.size(); i++) {
				Element dimension = document.createElement("Dimension");
				/** Dimension Name */
				String dimensionName = dimensionInfo.get(i).getName();
				Attr dimensionNameAttr = document.createAttribute("Name");
				dimensionNameAttr.setValue(dimensionName);
				dimension.setAttributeNode(dimensionNameAttr);

				/** Dimension Type * */
				Attr dimensionType = document.createAttribute("Type");
				// Every dimension gets the constant type "1". Only Name and Value come from the
				// list entry.
				dimensionType.setValue("1");// Hard-coded dimension type
				dimension.setAttributeNode(dimensionType);

				/** Dimension Value * */
				Attr dimensionValueAttr = document.createAttribute("Value");
				dimensionValueAttr.setValue(dimensionInfo.get(i).getValue());
				dimension.setAttributeNode(dimensionValueAttr);

				dimensions.appendChild(dimension);

			}

		} else {
			LOG.info("Dimension info not available for this Element."
					+ "NOTE: if the dimension does not exist in target system, will will be skipped.");
		}

	}

	/**
	 * Method to populate the virtual tag transaction info
	 * 
	 * @param parentElement
	 * @param paramInfo
	 */
	private static void populateVirtualTagTransactionParams(Element parentElement,
			List<VirtualTagTransactionParameter> paramInfo) {
		if (null != paramInfo && paramInfo.size() > 0) {
			/** Create TransactionParameters Element */
			Element parameters = document.createElement("TransactionParameters");
			// Parameters keep list order, and each entry supplies its Name, Type and Value strings
			// unchanged.
			parentElement.appendChild(parameters);
			for (int i = 0; i < paramInfo.size(); i++) {
				Element param = document.createElement("Parameter");
				/** Parameter Name */
				String paramName = paramInfo.get(i).getParamName();
				Attr paramNameAttr = document.createAttribute("Name");
				paramNameAttr.setValue(paramName);
				param.setAttributeNode(paramNameAttr);

				/** Parameter Type * */
				String paramType = paramInfo.get(i).getParamType();
				Attr paramTypeAttr = document.createAttribute("Type");
				paramTypeAttr.setValue(paramType);
				param.setAttributeNode(paramTypeAttr);

				/** Parameter Value * */
				String paramvalue = paramInfo.get(i).getParamValue();
				Attr paramValueAttr = document.createAttribute("Value");
				paramValueAttr.setValue(paramvalue);
				param.setAttributeNode(paramValueAttr);

				parameters.appendChild(param);

			}

		} else {
			LOG.info("Transaction info not present for this Element."
					+ "NOTE: if the transaction does not exist in target system, this will be skipped.");
		}

	}

	/**
	 * @param tagGroup
	 * @param reprsntnForTagGroup
	 * @throws ExportException
	 */
	private static void convertStructureRecursively(TagGroup tagGroup, Element reprsntnForTagGroup)
			throws ExportException {

		/** To list the child nodes for the current group */
		Collection<Object> children = tagGroup.getChildrenCollection();
		// Children are plain objects of mixed kinds, so each one is handled by its runtime type.
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) {
			/** current child node */
			Object currChild = iterator.next();

			// A subgroup is first turned into a Group element under the current one, then walked
			// with that new element as parent. For example, root R holding group A, which holds
			// tag t1, followed by tag t2, gives Group R containing Group A (containing Tag t1) and
			// then Tag t2.
			if (currChild instanceof TagGroup) {
				TagGroup tGrp = (TagGroup) currChild;
				Element convertedXMLElementForTGrp = convertTagGroupToXMLReprsn(tGrp, reprsntnForTagGroup);
				convertStructureRecursively(tGrp, convertedXMLElementForTGrp);
			}

			else if (currChild instanceof Tag) {
				Tag tag = (Tag) currChild;
				convertTagToXMLReprsn(reprsntnForTagGroup, tag);
			}
		}

	}

	/**
	 * @param tagGrp
	 * @param tag
	 */
	private static void convertTagToXMLReprsn(Element tagGrp, Tag tag) throws ExportException {
		String tName = tag.getName();
		String desc = tag.getDescription();
		String dataServer = tag.getServername();
		String serverNameSpace = tag.getServerNameSpace();
		String tagAlias = tag.getTagAlias();
		tag.getTagOperation();
		String tagSrchKeyWords = tag.getSearchKeywords();
		String category = tag.getCategoryName();
		String tagNameOnServer = "";
		String tagServerNameSpace = tag.getServerNameSpace();
		tag.getServername();
		// The short mapping type is written as decimal text, e.g. 2 becomes "2".
		String mappingType = Short.toString(tag.getMappingType());
		String virtualExpression = tag.getVirtualExpression();
		String transactionPath = tag.getTransactionPath();
		List<VirtualTagTransactionParameter> transactionParamList = tag.getVirtualTagTransactionParameters();
		String kpiPath = tag.getKpiPath();
		List<ETCKpiDimension> dimensionList = tag.getKpiDimensions();
		tag.isCategorySynchronized();
		tag.isInactive();

		String datatype = "";
		/** Translate */
		Map<String, String> tagTranslationInfo = tag.getTranslateMap();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating Tag DOM Element.");
		}
		/**
		 * Create Tag Element
		 */
		Element tagElmnt = document.createElement("Tag");
		// The Tag element is attached before its attributes are set. DOM allows this, and the
		// output matches attaching it afterwards.
		tagGrp.appendChild(tagElmnt);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating Attributes for Tag Element.");
		}

		/**
		 * Adding Attributes to the Tag Element
		 */

		/** Tag Name Attribute */
		Attr nAttr = document.createAttribute("Name");
		nAttr.setValue(tName);
		tagElmnt.setAttributeNode(nAttr);

		/** Tag Description Attribute */
		Attr descAttr = document.createAttribute("Description");
		descAttr.setValue(desc);
		tagElmnt.setAttributeNode(descAttr);

		/** Tag Data Server Attribute */
		Attr dataServerAttr = document.createAttribute("DataServer");
		dataServerAttr.setValue(dataServer);
		tagElmnt.setAttributeNode(dataServerAttr);

		/** Server NameSpace of tag attribute */
		Attr serverNameSpaceAttr = document.createAttribute("ServerNameSpace");
		serverNameSpaceAttr.setValue(serverNameSpace);
		tagElmnt.setAttributeNode(serverNameSpaceAttr);

		/** Tag Alias Attribute */
		Attr aliasAttr = document.createAttribute("SourceTag");
		// The alias is written under the attribute name SourceTag.
		aliasAttr.setValue(tagAlias);
		tagElmnt.setAttributeNode(aliasAttr);

		/** Search Key Words Attribute */
		Attr tagSrchKeyWordAttr = document.createAttribute("SearchKeyWords");
		tagSrchKeyWordAttr.setValue(tagSrchKeyWords);
		tagElmnt.setAttributeNode(tagSrchKeyWordAttr);

		/** NameSpace Attribute */
		Attr tagNameSpaceAttr = document.createAttribute("ServerNameSpace");
		// ServerNameSpace is set a second time, with the value from the same getter.
		// setAttributeNode replaces the earlier attribute of that name, so the element ends up
		// with a single one.
		tagNameSpaceAttr.setValue(tagServerNameSpace);
		tagElmnt.setAttributeNode(tagNameSpaceAttr);

		/** Mapping Type Attribute */
		Attr tagMappingType = document.createAttribute("MappingType");
		tagMappingType.setValue(mappingType);
		tagElmnt.setAttributeNode(tagMappingType);
		
		/** Virtual Expression Type Attribute */
		Attr tagVirtualExpr= document.createAttribute("Expression");
		// Expression is written for every tag, whatever its mapping type.
		tagVirtualExpr.setValue(virtualExpression);
		tagElmnt.setAttributeNode(tagVirtualExpr);

		/** Category Attribute */
		if (LOG.isDebugEnabled()) {
			LOG.debug("Creating Attribute CATEGORY for Tag DOM Element.");
		}
		Attr catAttr = document.createAttribute("Category");
		catAttr.setValue(category);
		tagElmnt.setAttributeNode(catAttr);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Attributes creation for Tag Element successful.");
		}

		List<CatalogObjectPropertySet> standardPropSetList = tag.getStandardPropSetList();

		/** Custom Properties */
		List<CatalogObjectProperty> customPropertiesList = tag.getCustomPropertiesList();
		/**
		 * Populating PropertySet info for the current tag
		 */

		if (LOG.isDebugEnabled())
			LOG.debug("Populating PropertySets Info for Tag DOM Element.");

		// Same layout as for groups, but properties go through populateTagPropertyInfo, which also
		// writes PCoMetadata.
		if (null != standardPropSetList && standardPropSetList.size() > 0) {
			/** Create PropertySet Element */
			Element PropertySetsElement = document.createElement("PropertySets");

			tagElmnt.appendChild(PropertySetsElement);

			for (PropertySet tpropset : standardPropSetList) {
				Element PropertySetElement = document.createElement("Property Set".replaceAll(" ", ""));
				Attr propsetName = document.createAttribute("Name");
				propsetName.setValue(tpropset.getName());
				PropertySetElement.setAttributeNode(propsetName);
				PropertySetsElement.appendChild(PropertySetElement);

				List<CatalogObjectProperty> tgpropsetlist = (List<CatalogObjectProperty>) tpropset.getPropertiesList();
				/**
				 * Populating properties info for the each of the propertySets that exist for a
				 * tag
				 */

				populateTagPropertyInfo(PropertySetElement, tgpropsetlist);
				/**
				 * End of PropertySet property info population
				 */

			}

		}

		if (LOG.isDebugEnabled())
			LOG.debug("Populating CustomProperty Info for Tag DOM Element.");

		/**
		 * Populating CustomProperties info for the current tag
		 */
		if (null != customPropertiesList && customPropertiesList.size() > 0) {
			/** Create CustomProperty Element */
			Element CustomPropertyElement = document.createElement("Custom Property".replaceAll(" ", ""));

			tagElmnt.appendChild(CustomPropertyElement);

			populateTagPropertyInfo(CustomPropertyElement, customPropertiesList);

		}

		if (LOG.isDebugEnabled())
			LOG.debug("Populating Translation Info for Tag DOM Element.");

		/**
		 * Populating translation info for the current tag
		 */
		if (null != tagTranslationInfo && tagTranslationInfo.size() > 0) {
			/** Create Translate Element */
			Element translate = document.createElement("Translate");

			tagElmnt.appendChild(translate);

			/**
			 * Populating translation info Name and Description Attributes for each Language
			 * element
			 */
			populateTranslationInfo(translate, tagTranslationInfo);
		}
		
		if (LOG.isDebugEnabled())
			LOG.debug("Populating KPIObject for Tag DOM Element.");
		 
		// KPIObject is added only for a non-empty KPI path, and dimensions are written only inside
		// it. A tag's dimensions therefore appear only when it also has a path.
		if (!StringUtil.isNullOrEmpty(kpiPath)) {
			/*
			 * KPI PATH And Dimensions
			 */

			/** Create KPI Element */
			Element kpiObject = document.createElement("KPIObject");

			tagElmnt.appendChild(kpiObject);

			/**
			 * Populating KPI Path for the KPIObject Element
			 */
			Attr kpiPathAttr = document.createAttribute("Path");
			kpiPathAttr.setValue(kpiPath);
			kpiObject.setAttributeNode(kpiPathAttr);

			/**
			 * Populate KPI Object dimensions
			 */
			populateDimensionInfo(kpiObject, dimensionList);
			
		}
		 
		/**
		 * Populating TransactionObject info
		 */
		if (!StringUtil.isNullOrEmpty(transactionPath)) {

			/**
			 * Create Transaction Object Element
			 */
			Element trxObject = document.createElement("TransactionObject");
			// Follows the same rule as KPIObject: only a non-empty transaction path brings the
			// TransactionObject and its parameters into the output, after any KPIObject.
			tagElmnt.appendChild(trxObject);

			/**
			 * Populating Transaction Path
			 */
			Attr trxPathAttr = document.createAttribute("TransactionPath");
			trxPathAttr.setValue(transactionPath);
			trxObject.setAttributeNode(trxPathAttr);

			/**
			 * Populate Transaction parameters
			 */
			populateVirtualTagTransactionParams(trxObject, transactionParamList);
		}
	}

	/**
	 * @param parentElement
	 * @param customPropertiesList
	 */
	private static void populateTagPropertyInfo(Element parentElement,
			List<CatalogObjectProperty> customPropertiesList) {
		// Both callers check for a non-empty list first, so the log branch is reached only on
		// direct null or empty input.
		if (null != customPropertiesList && customPropertiesList.size() > 0) {

			for (Property property : customPropertiesList) {
				/** Create Property Element */
				Element customproperty = document.createElement("Property");

				/** Property Name Attribute */
				String name = property.getName();
				Attr propName = document.createAttribute("Name");
				propName.setValue(name);
				customproperty.setAttributeNode(propName);

				/** Property DataType Attribute */
				PropertyType propType = property.getType();
				String datatype = propType.getName();
				Attr propDataType = document.createAttribute("DataType");
				propDataType.setValue(datatype);
				customproperty.setAttributeNode(propDataType);

				Object propertyValue = property.getValue();
				String value = null;
				if (propertyValue != null) {
					value = propertyValue.toString();
				}
				Attr propValue = document.createAttribute("Value");
				propValue.setValue(value);
				customproperty.setAttributeNode(propValue);
				
				/** PCo metadata name Attribute */
				String pcoMetadata = ((CatalogObjectProperty)property).getPcoMetaDataName();
				Attr pcoMetadataValue = document.createAttribute("PCoMetadata");
				pcoMetadataValue.setValue(pcoMetadata);
				customproperty.setAttributeNode(pcoMetadataValue);

				/**
				 * appending property Element to corresponding Parent Element under tagGrpElement
				 * on the DOM Document
				 */
				parentElement.appendChild(customproperty);

			}

		} else {
			LOG.info("Translation info not available for this Element."
					+ "NOTE:If the translations"
					+ "are available in the ETC and not present in the ExportContent,"
					+ "then the Element Description could be missing");
		}

	}

	/**
	 * This method creates the DOM representation of the data available in ETC
	 * 
	 * @throws Exception
	 * @return Document
	 */
	public static Document toXML() throws Exception {
		// Passes the id 1 as the starting node to ETCManager, which returns the tree handed to
		// convertToDOM.
		Long rootElmntId = new Long(1L);
		try {
			return ETCExportUtil.convertToDOM(ETCManager.getTagAndTagGroupsForExport(rootElmntId));
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
			throw new ExportException(ex.getMessage());
		}
	}

	/**
	 * This method creates the DOM representation of the data available in the live ETC
	 * 
	 * @return Document
	 * @throws Exception
	 */
	public static Document toXMLLiveETC() throws Exception {
		Long rootElmntId = new Long(1L);
		try {
			// Same flow as toXML, except that the tree comes from ETCLiveManager.
			return ETCExportUtil.convertToDOM(ETCLiveManager.getTagsAndTagGroupsForExport(rootElmntId));
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
			throw new ExportException(ex.getMessage());
		}
	}

	/**
	 * This method creates the DOM representation of the property sets available in ETC
	 * 
	 * @return Document
	 * @throws ExportException
	 */
	public static Document toXMLPropertySets() throws ExportException {

		Document psdocument = null;

		try {

			// Builds a separate document, so this export neither reads nor changes the static
			// document used by the tree export.
			psdocument = XMLUtil.createDocument();
			Element rootElement = psdocument.createElement("PropertySets");
			// The root's Version attribute records the XML version reported by VersionInfo.
			rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
			psdocument.appendChild(rootElement);
			List<PropertySet> pslist = PropertySetManager.getPreDefinedPSWithPropRelevantForAnalysis();
			// Predefined sets come first and user-defined sets follow, because the second list is
			// appended into the list the manager returned.
			pslist.addAll(PropertySetManager.getUserDefinedPropertySets());
			for (PropertySet propset : pslist) {
				// Removing the space gives the element name PropertySet, the same name the tree
				// export uses.
				Element propSetElement = psdocument.createElement("Property Set".replace(" ", ""));
				propSetElement.setAttribute("Name", propset.getName());
				propSetElement.setAttribute("Description", propset.getDescription());
				rootElement.appendChild(propSetElement);

				List<? extends Property> proplist = propset.getPropertiesList();
				for (Property prop : proplist) {
					Element propertyElement = psdocument.createElement("Property");
					propertyElement.setAttribute("DataType", prop.getType().getName());
					propertyElement.setAttribute("Name", prop.getName());
					propertyElement.setAttribute("Description", prop.getDescription());

					Object typVal = prop.getValue();
					if (typVal != null) {
						// TypicalValue is the value's toString text, e.g. a Double 3.5 gives
						// "3.5".
						propertyElement.setAttribute("TypicalValue", typVal.toString());
					} else {
						propertyElement.setAttribute("TypicalValue", null);
					}
					// AnalysisRelevant, Alias and AliasName are written exactly as the property
					// returns them.
					propertyElement.setAttribute("AnalysisRelevant", prop.getAnalysisRelevant());
					propertyElement.setAttribute("Alias", prop.getPropertyAlias());
					propertyElement.setAttribute("AliasName", prop.getAliasName());
					propSetElement.appendChild(propertyElement);
				}
			}

			return psdocument;

		} catch (SQLException e) {
			// SQL and parser failures are logged and rewrapped as ExportException carrying only
			// their message.
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		} catch (ParserConfigurationException e) {
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		}
	}

	/**
	 * Exports every category as a Category element under a Categories root, with its property-set
	 * names and translations. It uses its own document, separate from the tree export's static
	 * one.
	 */
	public static Document toXMLCategories() throws ExportException {

		Document categorydocument = null;

		try {

			categorydocument = XMLUtil.createDocument();
			Element rootElement = categorydocument.createElement("Categories");

			categorydocument.appendChild(rootElement);

			// The order of the returned list sets the order of the Category elements.
			List<Category> catlist = CategoryManager.getAllCategories(null);
			for (Category category : catlist) {
				Element categoryElement = categorydocument.createElement("Category");

				categoryElement.setAttribute("Name", category.getName());
				// ETCObjectType is written as the decimal text of its numeric value, not as a
				// name.
				categoryElement.setAttribute("ETCObjectType",
						String.valueOf(category.getETCObjectType().getNumericalValue()));
				categoryElement.setAttribute("IconPath", category.getIconPath());
				categoryElement.setAttribute("IsDiscrete", category.getIsDiscrete());
				rootElement.appendChild(categoryElement);
				// Both size checks call getPropertySets and getTranslateMap without a null test,
				// so these must return a list and a map. Empty ones add no wrapper element.
				if (category.getPropertySets().size() > 0) {
					List<PropertySet> pslist = category.getPropertySets();

					Element propertysetsElement = categorydocument.createElement("PropertySets");
					categoryElement.appendChild(propertysetsElement);

					for (PropertySet propset : pslist) {
						// Only the set name is written here; the properties of each set are
						// exported by toXMLPropertySets.
						Element propertysetElement = categorydocument.createElement("Property Set".replace(" ", ""));
						propertysetElement.setAttribute("Name", propset.getName());
						propertysetsElement.appendChild(propertysetElement);
					}
				}
				if (category.getTranslateMap().size() > 0) {
					Element translateElement = categorydocument.createElement("Translate");
					categoryElement.appendChild(translateElement);

					Map<String, String> transMap = category.getTranslateMap();

					// Walks the entries, so each Language gets its key and value in one pass, in
					// the map's iteration order.
					for (Map.Entry<String, String> entry : transMap.entrySet()) {
						Element languageElement = categorydocument.createElement("Language");
						languageElement.setAttribute("Name", entry.getKey());
						languageElement.setAttribute("Description", entry.getValue());
						translateElement.appendChild(languageElement);
					}

				}

			}

			return categorydocument;

		} catch (ParserConfigurationException e) {
			// Parser, SQL and service-lookup failures are each logged and rewrapped as
			// ExportException carrying only the message.
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		} catch (SQLException e) {
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		} catch (ServiceLocatorException e) {
			LOG.error(e.getMessage());
			throw new ExportException(e.getMessage());
		}
	}

}
