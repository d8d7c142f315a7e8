/*
 * Parses an XML fragment of custom report tags, turns each top-level element and its direct
 * children into CustomTag objects, and writes the HTML of each renderable tag to the response.
 * Child tags that implement ICustomTagConnection call back into callback, which stores credential
 * or connection properties in customTagParams. Those properties are then merged into the parent
 * tag's attribute map before the parent's getHTMLContent runs. A "path" attribute is resolved
 * against the request URI to a file that must exist under the web application root. Each instance
 * keeps per-request state, and getInstance returns a new one on every call.
 */
package com.sap.xmii.Illuminator.gui.irpt;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.URIUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialInfo;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.xacute.components.CustomTag;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CustomTagParser implements ICallbackHandler {
	private static final Logger LOG = new Logger(ReportParser.class);
	private static final String httpRequest = "request";
	private static final String httpResponse = "response";
	private static final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Maps each callback parameter name to its resolved properties. It stays null until the first
	 * connection child tag is seen, and it is shared between getHTMLContentFromTagManager and
	 * callback.
	 */
	private Map<String, Map<String, String>> customTagParams = null;
	/**
	 * The logged-on user, captured when the object is built, so that callback can check credential
	 * permissions.
	 */
	private User cUser = null;

	public CustomTagParser() {
		this.cUser = new UMEManager().convert(UMFactory.getLogonAuthenticator().getLoggedInUser());
	}

	public static CustomTagParser getInstance() {
		return new CustomTagParser();
	}

	public void generateHTML(String strTagXML, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> tagNameAttrMap = new HashMap<String, Object>();
		try {
			// The header is prepended so the fragment parses as a document, and newline characters
			// are removed so they do not appear in text children; spaces and tabs are kept.
			String strXML = xmlHeader + strTagXML;
			strXML = strXML.replaceAll("\n", "");
			DocumentBuilderFactory docBuilderFactory = FactoryManager.createXMLDocumentBuilderFactory();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new InputSource(new StringReader(strXML)));
			// For well-formed input these are the single root element plus any top-level comments
			// or processing instructions.
			NodeList nodeList = doc.getChildNodes();
			ArrayList<CustomTag> tags = new ArrayList<CustomTag>();
			for (int x = 0; x < nodeList.getLength(); x++) {
				Node childNode = nodeList.item(x);
				String tagName = childNode.getNodeName();
				CustomTag parentCustomTag = new CustomTag();
				parentCustomTag.setName(tagName);
				NamedNodeMap attributeMap = childNode.getAttributes();
				Map<String, Object> tagAttributeMap = new HashMap<String, Object>();
				for (int y = 0; y < attributeMap.getLength(); y++) {
					Node attribute = attributeMap.item(y);
					String attrName = attribute.getNodeName();
					Object attrValue = attribute.getNodeValue();
					// The name is matched ignoring case. The attribute map gets the resolved
					// filesystem path, while the CustomTag.Attribute built below keeps the raw
					// attribute value.
					if (attrName.equalsIgnoreCase("path")) {
						String rptfilepath = attrValue.toString();
						attrValue = getFilePath(rptfilepath, request);
						if (!new File(attrValue.toString()).exists()) {
							LOG.error("Report file " + attrValue.toString() + " not found");
							// The log names the resolved path, but the thrown message names the
							// path as written in the tag.
							throw new FileNotFoundException("Report file " + rptfilepath + " not found");
						}
					}
					tagAttributeMap.put(attrName, attrValue);
					CustomTag.Attribute cAttr = (new CustomTag()).new Attribute();
					cAttr.setAttributeName(attribute.getNodeName());
					cAttr.setValue(attribute.getNodeValue());
					parentCustomTag.addAttribute(cAttr);
				}
				parentCustomTag.setAttributeMap(tagAttributeMap);
				// Required names are checked with a case-sensitive containsKey, unlike the
				// case-insensitive "path" match above.
				List<String> reqAttributes = CustomTagManager.getAttributeList(tagName);
				for (String attribName : reqAttributes) {
					if (!tagAttributeMap.containsKey(attribName)) {
						LOG.error("Unable to find required attribute " + attribName);
						throw new Exception("Unable to find required attribute " + attribName);
					}
				}
				tags.add(parentCustomTag);
				// Only direct children become CustomTags, and deeper elements are not read. Text
				// children are included too, with names such as "#text".
				NodeList childNodesForParentTag = childNode.getChildNodes();
				int childNodesLength = childNodesForParentTag.getLength();
				if (childNodesLength > 0) {
					for (int i = 0; i < childNodesLength; i++) {
						CustomTag childTag = getTagBasicDetails(childNodesForParentTag.item(i), tagNameAttrMap);
						parentCustomTag.addChildElement(childTag);
					}
				}
			}
			getHTMLContentFromTagManager(tags, request, response);
			return;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Example: for the URI "/XMII/Reports/Sales/view.irpt", uri becomes "Reports/Sales". Each loop
	 * pass drops strPath up to and including its first "../" and moves uri up one level, so
	 * "../Common/a.irpt" gives uri "Reports" and strPath "Common/a.irpt".
	 */
	private String getFilePath(String strPath, HttpServletRequest request) {
		String uri = request.getRequestURI().substring(request.getRequestURI().indexOf('/', 1) + 1,
				request.getRequestURI().lastIndexOf('/'));
		for (; strPath.indexOf("../") > -1; strPath = strPath.substring(strPath.indexOf("../") + 3))
			uri = uri.indexOf('/') > -1 || uri.isEmpty() ? uri.substring(0, uri.lastIndexOf('/')) : "";

		ServletContext ctx = request.getSession().getServletContext();
		// Decoding happens after the walk up, so percent-encoded folder names map to real
		// directory names.
		uri = URIUtil.decode(uri);
		String path = ctx.getRealPath("");
		String fullPath = (new StringBuilder(String.valueOf(path))).append(File.separator)
				.append(uri.replace('/', File.separatorChar)).append(File.separator).append(strPath).toString();
		// Both paths are normalized before the comparison, so a path that escapes the real root
		// after ".." segments are resolved is rejected. The IllegalArgumentException propagates
		// out of generateHTML.
		Path basePath = Paths.get(String.valueOf(path)).toAbsolutePath().normalize();
		if (!Paths.get(fullPath).toAbsolutePath().normalize().startsWith(basePath)) {
			throw new IllegalArgumentException("Report file " + strPath + " is outside the web application");
		}
		return fullPath;
	}

	/**
	 * Nodes with no attributes, such as text nodes, return a tag that has only its name and no
	 * attribute map set.
	 */
	private CustomTag getTagBasicDetails(Node tagNode, Map<String, Object> tagNamedAttrMap) {
		String tagName = tagNode.getNodeName();

		CustomTag cTag = new CustomTag();
		cTag.setName(tagName);

		NamedNodeMap attributeMap = tagNode.getAttributes();
		if (attributeMap != null) {
			Map<String, Object> tagAttributeMap = new HashMap<String, Object>();
			for (int y = 0; y < attributeMap.getLength(); y++) {
				Node attribute = attributeMap.item(y);
				tagAttributeMap.put(attribute.getNodeName(), attribute.getNodeValue());
				CustomTag.Attribute cAttr = (new CustomTag()).new Attribute();
				cAttr.setAttributeName(attribute.getNodeName());
				cAttr.setValue(attribute.getNodeValue());
				cTag.addAttribute(cAttr);
			}
			cTag.setAttributeMap(tagAttributeMap);
		}
		return cTag;
	}

	/**
	 * For each top-level tag, its connection children run first so that callback can fill
	 * customTagParams before the parent renders. Output from several tags is written one after
	 * another.
	 */
	private void getHTMLContentFromTagManager(ArrayList<CustomTag> tags, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			for (CustomTag currentTag : tags) {
				String cTagName = currentTag.getName();
				ArrayList<CustomTag> childTagElements = currentTag.getChildTagElements();
				for (CustomTag currentchildTag : childTagElements) {
					String childTagName = currentchildTag.getName();
					Object custTagObj = CustomTagManager.getTagInstance(childTagName);
					if (custTagObj instanceof ICustomTagConnection) {
						ICustomTagConnection connection = (ICustomTagConnection) custTagObj;
						// A new map is created before each resolveParameter call, and callback
						// writes into it.
						customTagParams = new HashMap<String, Map<String, String>>();
						connection.resolveParameter(childTagName, this, currentchildTag.getAttributeMap());
					}
				}
				Object tagInstance = CustomTagManager.getTagInstance(cTagName);
				if (tagInstance instanceof ICustomReportTag) {
					ICustomReportTag reportTag = (ICustomReportTag) tagInstance;
					Map<String, Object> attributeMap = currentTag.getAttributeMap();
					// The request and response are put after the XML attributes, and the resolved
					// parameters after those, so a later put with the same key replaces the
					// earlier value.
					attributeMap.put(httpRequest, request);
					attributeMap.put(httpResponse, response);
					if (customTagParams != null) {
						for (Map.Entry<String, Map<String, String>> entry : customTagParams.entrySet()) {
							attributeMap.put(entry.getKey(), entry.getValue());
						}
					}
					String htmlContent = reportTag.getHTMLContent(attributeMap);
					LOG.info("Got htmlContent");
					response.getOutputStream().write(htmlContent.getBytes("UTF-8"));
				}
			}

		} catch (Exception e) {
			// A failure stops the remaining tags and sends the exception message as the response
			// body instead of rethrowing.
			response.getOutputStream().write(e.getMessage().getBytes("UTF-8"));

		}
	}

	@Override
	public String callback(String tagName, String paramName, String paramValue) {
		final String CONN_NAME_CONSTNT = "connectionName";
		final String CONN_CREDENTIAL_ALIAS = "credentialAlias";
		HashMap<String, String> customTagParamMap = new HashMap<String, String>();
		if (paramName.equalsIgnoreCase(CONN_CREDENTIAL_ALIAS)) {
			try {
				final CredentialInfo credInfo = CredentialStoreManager.getCredentialInfo(paramValue);
				// The username and password are added only when cUser has permission on the alias
				// and extraction returns a credential.
				if (CredentialStoreManager.hasPermission(credInfo, cUser)) {
					Credential cred = CredentialStoreManager.extract(credInfo);
					if (null != cred) {
						customTagParamMap.put("username", cred.getUsername());
						customTagParamMap.put("password", cred.getPassword());
					}
				}
			} catch (Exception e) {
				if (LOG.isDebugEnabled())
					LOG.debug("Exception in CustomTagParser while resolving Alias:callback()");
			}
		}

		else if (paramName.equalsIgnoreCase(CONN_NAME_CONSTNT)) {
			try {
				// The connection properties are read as the CR connection type and copied entry by
				// entry.
				Map<String, String> connProps = ConnectionStoreManager.getProperties(paramValue, RemoteConnectionType.CR);
				for (Map.Entry<String, String> entry : connProps.entrySet()) {
					customTagParamMap.put(entry.getKey(), entry.getValue());
				}
			} catch (DAOException de) {
				if (LOG.isDebugEnabled())
					LOG.debug("DAOException in CustomTagParser while resolving connection:callback()");
			}
		}
		if (null != customTagParamMap) {
			this.customTagParams.put(paramName, customTagParamMap);
		}
		return null;
	}
}
