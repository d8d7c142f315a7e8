/*
 * Static facade over ConnectionStoreDAO that adds two things: it wraps stored properties in
 * type-specific ConnProperties objects, and it converts connection lists to and from XML. store
 * checks for a header row and then calls update or insert, recording the acting user's name. The
 * XML has a Connections root with a Version attribute and one Connection element per entry. CR
 * connections carry their properties as Property children with PName and PValue, while other types
 * carry them as attributes beside Alias and Type.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.system.VersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConnectionStoreManager {

	public static String[] getAliasNames(RemoteConnectionType type) throws DAOException {
		List<String> list = ConnectionStoreDAO.getAliasNames(type);
		return list.toArray(new String[0]);
	}

	public static List<ConnectionInfo> list() throws DAOException {
		return ConnectionStoreDAO.list();
	}

	/**
	 * Picks the ConnProperties subclass by type, and a type without a case yields null. The DAO
	 * returns an empty map for an unknown alias, so such a lookup still gives an object of the
	 * matching subclass, built from no properties.
	 */
	public static ConnProperties getConnProperties(String name, RemoteConnectionType type) throws DAOException {
		Map<String, String> properties = ConnectionStoreDAO.getProperties(name, type);
		if(properties == null) {
			return null;
		}
		switch (type) {
			case BC:
				return new BCConnProperties(properties);
			case WAS:
				return new WASConnProperties(properties);
			case JCO:
				return new JCOConnProperties(properties);
			case MAIL:
				return new MailConnProperties(properties);
			case JMS:
				return new JMSConnProperties(properties);
			case FTP:
				return new FTPConnProperties(properties);
			case EJB:
				return new EJBCallbackConnProperties(properties);
			case CR:
				return new CRConnProperties(properties);
			case HANA_SDA:
				return new HanaSdaConnProperties(properties);
			default :
				return null;
		}
	}

	public static Map<String, String> getProperties(String name, RemoteConnectionType type) throws DAOException {
		return ConnectionStoreDAO.getProperties(name, type);
	}

	public static boolean exists(String name, RemoteConnectionType type) throws DAOException {
		return ConnectionStoreDAO.exists(name, type);
	}

	/**
	 * Update is chosen when a header row exists, otherwise insert. A non-CR update merges into the
	 * stored properties, while a CR update replaces them. The user's name goes to CREATEDBY on
	 * insert and to MODIFIEDBY on a non-CR update. PASSWORD values in the map may be replaced by
	 * ciphertext.
	 */
	public static void store(String name, RemoteConnectionType type, Map<String, String> properties, User user) throws DAOException {
		if (ConnectionStoreDAO.exists(name, type)) {
			ConnectionStoreDAO.update(name, type, properties, user.getName());
		} else {
			ConnectionStoreDAO.insert(name, type, properties, user.getName());
		}
	}

	public static void remove(String name, RemoteConnectionType type) throws DAOException {
		ConnectionStoreDAO.delete(name, type);
	}


	/**
	 * Values are exported as stored, so PASSWORD values appear encrypted and values stored as
	 * empty appear empty.
	 */
	public static Document toXML(List<ConnectionInfo> list) throws Exception {
		Document doc = XMLUtil.createDocument();
		Element rootElement = doc.createElement("Connections");
		rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
		doc.appendChild(rootElement);
		for (Iterator<ConnectionInfo> it = list.iterator(); it.hasNext(); )
		{
			ConnectionInfo info = it.next();
			String aliasName = info.getName();
			String connType = info.getType().getName();
			Element element = doc.createElement("Connection");
			element.setAttribute("Alias", aliasName);
			element.setAttribute("Type", connType);
			if (connType.equalsIgnoreCase(RemoteConnectionType.CR.getName())) // for CR export all as child nodes(properties)
			{
				for (Entry<String, String> entry : info.getProperties().entrySet()) {
					Element property = doc.createElement("Property");
					Element propname = doc.createElement("PName");
					String pname = entry.getKey();
					propname.setTextContent(pname);
					property.appendChild(propname);

					Element propvalue = doc.createElement("PValue");
					String pvalue = entry.getValue();
					propvalue.setTextContent(pvalue);
					property.appendChild(propvalue);

					element.appendChild(property);
				}
			} else {
				// Each property name becomes an attribute name, so it must be a valid XML name. A
				// property named Alias or Type overwrites the attribute set above.
				for (Entry<String, String> entry : info.getProperties().entrySet()) {
					element.setAttribute(entry.getKey(), entry.getValue());
				}
			}
			rootElement.appendChild(element);
		}
		return doc;
	}

	/**
	 * Reverses toXML. Alias and Type are taken out of the attribute map. For non-CR types the
	 * remaining attributes become the properties. For CR types only the Property children are
	 * used, and any extra attributes are dropped.
	 */
	public static List<ConnectionInfo> fromXML(Document doc) throws Exception {
		List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
		XPathEvaluator eval = new XPathEvaluator(doc);
		NodeList nodes = eval.selectList("/Connections/Connection");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);

			Map map = XMLUtil.AttributesToProperties(element.getAttributes());
			String name = (String) map.remove("Alias");
			String type = (String) map.remove("Type");
			ConnectionInfo info = new ConnectionInfo(name, RemoteConnectionType.lookup(type));

			if (type.equalsIgnoreCase(RemoteConnectionType.CR.getName())) // for CR get properties from nodes.
			{
				NodeList proplist = element.getElementsByTagName("Property");
				String key = null;
				String value = null;
				Map<String, String> props = new HashMap<String, String>();
				for (int pIndex = 0; pIndex < proplist.getLength(); pIndex++) {
					Element property = (Element) proplist.item(pIndex);
					// A Property element without a PName or PValue child makes item(0) null, and
					// the read fails with NullPointerException. A repeated PName overwrites the
					// earlier value.
					key = property.getElementsByTagName("PName").item(0).getTextContent();
					value = property.getElementsByTagName("PValue").item(0).getTextContent();
					props.put(key, value);
				}

				info.putAllProperty(props);
			} else {
				info.putAllProperty(map);
			}
			list.add(info);
		}
		return list;
	}

	public static int updateAdapterStatus(int status, String connAlias, int connType) throws DAOException {
		return ConnectionStoreDAO.updateAdapterStatus(status, connAlias, connType);
	}

	/**
	 * Keys are aliases of HANA_SDA connections that have a STATUS row.
	 */
	public static Map<String, Integer> getAdapterStatusMap() throws DAOException {
		return ConnectionStoreDAO.getAdapterStatusMap();
	}

	public static boolean getAdapterStatus(String connAlias) throws DAOException {
		return ConnectionStoreDAO.getAdapterStatus(connAlias);
	}
}
