/*
 * Converts tag catalog categories between rowset XML documents and Category objects, loads all
 * group and tag categories, and asks the Catalog service for KPI dimensions and paths. parseToCats
 * reads the shape that buildCategoryDoc writes, sorting rows into group or tag maps by rowset
 * name. getAllKPIDims posts a form-encoded request, checks the reply for a fatal error and hands
 * the document to parseToKPIDims. The gcd and lcm helpers are independent integer arithmetic.
 */
package com.sap.xmii.tagcatalog.util;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/* Purpose: Utility class to implement some very common functionalities of category object 
 **/
public class ETCCategoryUtils {

	/**
	 * Parses the categories of the result doc into category objects.
	 * @param doc
	 * 	Document which contains all the categories to be accessed and parsed.
	 * @return group and tag categories, keyed by category name
	 */
	public static Map<String, Map<String, Category>> parseToCats(Document doc) {

		// The result always holds both keys, GroupCategory and TagCategory, even when the document
		// has no rowsets; the TreeMaps keep categories sorted by name.
		Map<String, Map<String, Category>> catListMap = new TreeMap<String, Map<String, Category>>();
		Map<String, Category> groupCatsMap = new TreeMap<String, Category>();
		Map<String, Category> tagCatsMap = new TreeMap<String, Category>();
		NodeList nRowsets = IllumXmlUtilities.getRowsetsFromDocument(doc);
		if (nRowsets != null) {
			Category category = null;
			for (int i = 0; i < nRowsets.getLength(); i++) {
				Element eRowset = (Element) nRowsets.item(i);

				NodeList nRows = IllumXmlUtilities.getRowsFromRowset(eRowset);
				for (int j = 0; j < nRows.getLength(); j++) {
					String catName = null;
					Element eRows = (Element) nRows.item(j);
					NodeList nItems = eRows.getChildNodes();
					category = new Category();
					for (int k = 0; k < nItems.getLength(); k++) {
						Element item = (Element) nItems.item(k);
						String nodeName = item.getNodeName();
						String nodeValue = item.getTextContent();
						// Item names are matched ignoring case; items with other names are
						// skipped.
						if ("CategoryName".equalsIgnoreCase(nodeName)) {
							category.setName(nodeValue);
							catName = nodeValue;
						} else if ("ETCObjectType".equalsIgnoreCase(nodeName)) {
							category.setETCObjectType(ETCObjectType
									.valueOf(nodeValue));
						} else if ("isDiscrete".equalsIgnoreCase(nodeName)) {
							category.setIsDiscrete(nodeValue);
						} else if ("PropertySets".equalsIgnoreCase(nodeName)) {
							PropertySet ps = null;

							NodeList nPropsets = item.getChildNodes();
							for (int x = 0; x < nPropsets.getLength(); x++) {
								Element propset = (Element) nPropsets.item(x);
								String propSetName = propset
										.getAttribute("Name");
								ps = new PropertySet();
								ps.setName(propSetName);
								NodeList props = propset.getChildNodes(); // Properties
								// The first child of a PropertySet is taken as its Properties
								// container and the text of each of its children becomes one
								// property name; a set with no children is not added to the
								// category.
								if (props.item(0) != null) {
									NodeList properties = props.item(0)
											.getChildNodes();
									Property prop = null;
									List<Property> propList = new ArrayList<Property>();
									for (int y = 0; y < properties.getLength(); y++) {
										prop = new Property();
										Element property = (Element) properties
												.item(y);
										prop.setName(property.getTextContent());
										propList.add(prop);
									}
									ps.setPropertiesList(propList);
									category.getPropertySets().add(ps);
								}
							}

						}
					}
					// Only a rowset named GroupCategory, ignoring case, fills the group map; every
					// other rowset name goes to the tag map, and a later row with the same
					// category name replaces an earlier one.
					if (("GroupCategory")
							.equalsIgnoreCase(eRowset.getAttribute("Name"))) {
						groupCatsMap.put(catName, category);
					} else {
						tagCatsMap.put(catName, category);
					}
				}
			}
		}
		catListMap.put("GroupCategory", groupCatsMap);
		catListMap.put("TagCategory", tagCatsMap);

		return catListMap;
	}

	// Get all categories from TagCat and GroupCat
	public static Map<String, List<Category>> getAllCategories()
			throws Exception {
		// Returns the group categories under GroupCatList and the tag categories under TagCatList,
		// as returned by CategoryManager.
		Map<String, List<Category>> catMap = new TreeMap<String, List<Category>>();
		List<Category> GroupCatList = CategoryManager.getTagGroupCategories("");
		List<Category> TagCatList = CategoryManager.getTagCategories("");
		catMap.put("GroupCatList", GroupCatList);
		catMap.put("TagCatList", TagCatList);
		return catMap;
	}

	/**
	 * Appends one rowset named by type to doc, with one row per category; passing GroupCategory as
	 * type makes parseToCats put these rows into its group map.
	 */
	public static void buildCategoryDoc(Document doc, List<Category> catList,
			String type) {

		Element eRowset = IllumXmlUtilities.addRowset(doc);
		eRowset.setAttribute("Name", type);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "CategoryName",
				"CategoryName", 1, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ETCObjectType",
				"ETCObjectType", 1, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "isDiscrete",
				"ETCObjectType", 1, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, "PropertySets",
				"PropertySets", 1, 0.0, 1.0);

		for (Category cat : catList) {
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, "CategoryName", cat.getName());
			IllumXmlUtilities.addItem(doc, eRow, "ETCObjectType",
					cat.getETCObjectType());
			IllumXmlUtilities
					.addItem(doc, eRow, "isDiscrete", cat.getIsDiscrete());
			// A PropertySets element is written only for categories that have property sets, but
			// each set gets a PropertySet element even when it has no properties.
			if (cat.getPropertySets() != null
					&& cat.getPropertySets().size() > 0) {
				Element ePropSets = doc.createElement("PropertySets");
				eRow.appendChild(ePropSets);
				for (PropertySet ps : cat.getPropertySets()) {
					Element ePropSet = doc.createElement("PropertySet");
					ePropSet.setAttribute("Name", ps.getName());
					ePropSets.appendChild(ePropSet);

					if (ps.getPropertiesList().size() > 0) {
						Element eProps = doc.createElement("Properties");
						ePropSet.appendChild(eProps);
						for (Property prop : ps.getPropertiesList()) {
							// Only properties whose analysis-relevant flag is T, ignoring case,
							// are written, so a Properties element can end up empty.
							if ("T".equalsIgnoreCase(prop
									.getAnalysisRelevant())) {
								IllumXmlUtilities.addItem(doc, eProps,
										"Property", prop.getName());
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Euclid's algorithm: the larger value is moved first, then remainders are taken until one
	 * divides. Example: gcd(12, 18) swaps to gcd(18, 12), 18 % 12 is 6 so gcd(12, 6), and 12 % 6
	 * is 0, giving 6.
	 */
	public static int gcd(int a, int b) {
		if (a < b) {
			return gcd(b, a);
		} else if (a % b == 0) {
			return b;
		} else {
			return gcd(b, a % b);
		}
	}

	/**
	 * Example: lcm(4, 6) is 24 divided by gcd 2, giving 12.
	 */
	public static int lcm(int a, int b) {
		return a * b / gcd(a, b);
	}

	/**
	 * Covers arr[start] to arr[end - 1], folding from the right, and needs end greater than start;
	 * with one element left it returns the lcm of that element with itself, which is the element.
	 * Example: [4, 6, 10] with 0 and 3 gives lcm(10, 10) = 10, lcm(6, 10) = 30, lcm(4, 30) = 60.
	 */
	public static int lcmofarray(int[] arr, int start, int end) {
		if (end - start == 1) {
			return lcm(arr[start], arr[end - 1]);
		} else {
			return lcm(arr[start], lcmofarray(arr, start + 1, end));
		}
	}

	/**
	 * Collects every Dimension item, prefixed with [DIM], and every Path item from all rows of all
	 * rowsets into two flat lists under keys Dimension and Path; both keys are present even when
	 * nothing matched.
	 */
	private static Map<String, List<String>> parseToKPIDims(Document doc) {

		Map<String, List<String>> kpiMap = new HashMap<String, List<String>>();
		NodeList nRowsets = IllumXmlUtilities.getRowsetsFromDocument(doc);
		List<String> kpiPath = new ArrayList<String>();
		List<String> dims = new ArrayList<String>();

		if (nRowsets != null) {
			for (int i = 0; i < nRowsets.getLength(); i++) {
				Element eRowset = (Element) nRowsets.item(i);

				NodeList nRows = IllumXmlUtilities.getRowsFromRowset(eRowset);
				for (int j = 0; j < nRows.getLength(); j++) {
					Element eRows = (Element) nRows.item(j);
					NodeList nItems = eRows.getChildNodes();
					for (int k = 0; k < nItems.getLength(); k++) {
						Element item = (Element) nItems.item(k);
						String nodeName = item.getNodeName();
						String nodeValue = item.getTextContent();
						if ("Dimension".equalsIgnoreCase(nodeName)) {
							dims.add("[DIM]" + nodeValue);
						} else if ("Path".equalsIgnoreCase(nodeName)) {
							kpiPath.add(nodeValue);
						}
					}
				}
			}
		}
		kpiMap.put("Dimension", dims);
		kpiMap.put("Path", kpiPath);
		return kpiMap;
	}

	/**
	 * Fetches dynamic list of dimensions which can be configured depending on
	 * objects involved: kpis, tagGroups, tags.
	 * 
	 * @param tagSelectionTabFile
	 * @param nodeSelectionTabFile
	 * @param analysisScopeTabFile
	 * @return dimensions and KPI paths, or null if the result could not be parsed
	 */

	public static Map<String, List<String>> getAllKPIDims(
			TemplateInfo tagSelectionTabFile,
			TemplateInfo nodeSelectionTabFile, TemplateInfo analysisScopeTabFile) {
		// Parameter values are URL encoded so that values with & or = stay within one parameter.
		StringBuffer sbContent = new StringBuffer();
		// The Content-Type pair goes first, followed by Mode and five encoded selection values
		// read from the three tab templates, joined with &.
		sbContent.append("Content-Type=text/xml&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("GetAllGroupByKPIDimensions");
		sbContent.append('&');

		sbContent.append("selectedTagCategory");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(tagSelectionTabFile
				.getValue("SelectedTagCategories")));
		sbContent.append('&');

		sbContent.append("selectedNodeCategory");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(nodeSelectionTabFile
				.getValue("SelectedGroupCategories")));
		sbContent.append('&');

		sbContent.append("propertyExpression");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(nodeSelectionTabFile
				.getValue("NodeSelectionExpression")));
		sbContent.append('&');

		sbContent.append("selectedNode");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(nodeSelectionTabFile.getValue("SelectedNodes")));
		sbContent.append('&');

		sbContent.append("scopePropertyExpression");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(analysisScopeTabFile
				.getValue("ScopePropertyExpression")));

		// The body is posted to the Catalog service over the host's service connection, and the
		// reply text is then parsed as XML.
		String result = ContentCatalogUtilities.postServiceConnection(
				HostConnection.getServiceConnection(), "Catalog", sbContent.toString());

		Map<String, List<String>> resultMap = null;

		try {
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

			// A fatal error in the reply is raised as an LHException carrying the error node's
			// text.
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			} else {
				resultMap = parseToKPIDims(doc);
			}

		} catch (LHException ex) {
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

}
