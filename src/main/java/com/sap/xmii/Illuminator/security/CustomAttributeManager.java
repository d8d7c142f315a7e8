/*
 * Static entry point for custom attribute definitions and for their per user or per role value
 * mappings. Reads and writes go to CustomAttributeDAO, and most methods that change stored data
 * then call checkAndClearCache so UMEManager clears its cache when attribute caching is on. It
 * also converts definitions and mappings to and from an XML document rooted at CustomAttributes,
 * with an Attributes section and a Mappings section. toXML writes the shape that fromXMLAttributes
 * and fromXMLMapping read back. The import methods only parse and return arrays; the caller
 * decides what to save.
 */
package com.sap.xmii.Illuminator.security;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.sqlj.CustomAttributeDAO;
import com.sap.xmii.migration.MigrationUtils;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.system.VersionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomAttributeManager {
	
	private static final Logger LOG = new Logger( CustomAttributeManager.class );
	
	/**
	 * Object type codes kept in CustomAttributeMapInfo.objectType and passed to the DAO to tell a
	 * user mapping from a role mapping.
	 */
	public static final int USER_TYPE = 0;
	public static final int ROLE_TYPE = 1;
	
	/**
	 * Field type codes held in CustomAttribute.fieldType and written to XML as plain numbers.
	 */
	public static final int TEXT_FIELD_TYPE = 0;
	public static final int DATE_FIELD_TYPE = 1;
	public static final int LIST_FIELD_TYPE = 2;
	public static final int RADIO_FIELD_TYPE = 3;
	
	/**
	 * Ends of the role priority range 0 to 100; fromXMLMapping clamps imported role priorities to
	 * these bounds.
	 */
	public static final int HIGHEST_PRIORITY = 0;
	public static final int LOWEST_PRIORITY = 100;
	public static final int DEFAULT_PRIORITY = 50;
	
	/**
	 * Validation codes held in CustomAttribute.fieldValidation; NONE is the value a new
	 * CustomAttribute starts with.
	 */
	public static final int NONE = 0;
	public static final int NUMERIC = 1;
	public static final int ALPHANUMERIC = 2;
	
	public static String[] getAttributeNames() throws Exception {
		return CustomAttributeDAO.getAttributeNames();
	}
	
	public static List<CustomAttribute> getAttributes() throws Exception {
		return CustomAttributeDAO.getAttributes();
	}
	
	public static List<CustomAttributeMapInfo> getAttributeMaps() throws Exception {
		return CustomAttributeDAO.getAttributeMaps();
	}
	
	public static List<CustomAttributeUsageInfo> getAttributeUsage(String attributeName) throws Exception {
		return CustomAttributeDAO.getAttributeUsage(attributeName);
	}
	
	public static CustomAttribute get(String name) throws Exception {
		return CustomAttributeDAO.get(name);
	}
	
	/**
	 * Saves a custom attribute. If the attribute already exists then it will
	 * be updated, otherwise it is inserted.
	 * 
	 * @param attribute The custom attribute
	 * @param createdBy user name who is saving the attribute
	 * @throws Exception
	 */
	public static void save( CustomAttribute attribute, String createdBy ) throws Exception {
        // Picks update or insert from a separate existence check by name, and passes the same user
        // name to either call.
        if( CustomAttributeDAO.exists( attribute.getName() ) ) {
            CustomAttributeDAO.update( attribute, createdBy );
        }
        else {
            CustomAttributeDAO.insert( attribute, createdBy );
        }
		// Runs only after the write returns, so if the DAO throws, the cache is left alone.
		checkAndClearCache();
	}
	
	/**
	 * Inserts a custom attribute.
	 * 
	 * @param attribute The custom attribute
	 * @param createdBy user name who is creating the attribute
	 * @throws Exception
	 */
	public static void insert( CustomAttribute attribute, String createdBy ) throws Exception {
        CustomAttributeDAO.insert( attribute, createdBy );
		checkAndClearCache();
	}
	
	/**
	 * Updates a custom attribute.
	 * 
	 * @param attribute
	 *            The custom attribute
	 * @param modifiedBy
	 *            user name who is modifying the attribute
	 * @throws Exception
	 */
	public static void update( CustomAttribute attribute, String modifiedBy ) throws Exception {
        CustomAttributeDAO.update( attribute, modifiedBy );
		checkAndClearCache();
	}
	
	public static void delete( String name, String user ) throws Exception {
		CustomAttributeDAO.delete( name );
		checkAndClearCache();
	}
	
	public static Map<String, String> getRequiredAttributeValues() throws Exception {
		return CustomAttributeDAO.getRequiredAttributeValues();
	}
	
	public static Map<String, String> getUserAttributes( String userName ) throws Exception {
		return CustomAttributeDAO.getUserAttributes( userName );
	}

	public static Role getRoleInfo(String roleName) throws Exception {
		return CustomAttributeDAO.getRoleInfo(roleName );
	}
	
	public static List<CustomAttribute> getMappingInfo(String objectName, int objectType) throws Exception {
		return CustomAttributeDAO.getMappingInfo(objectName, objectType);
	}
	
	public static void save(CustomAttributeMapInfo map) throws Exception {
		// The whole mapping goes to the DAO in one call built from the info's name, type, priority
		// and attribute map.
		CustomAttributeDAO.insert(map.getObjectName(), map.getObjectType(), map.getPriority(), map.getAttributes());
		checkAndClearCache();
	}
	
	public static void delete(String objectName, int objectType) throws Exception {
		CustomAttributeDAO.delete(objectName, objectType);
		checkAndClearCache();
	}
	
	public static CustomAttribute[] fromXMLAttributes(Document doc) throws Exception {
		List<CustomAttribute> attributes = new ArrayList<CustomAttribute>();
		// Each Attribute element under /CustomAttributes/Attributes becomes one CustomAttribute in
		// document order; with no such elements an empty array is returned.
		XPathEvaluator eval = new XPathEvaluator( doc );
		NodeList nodes = eval.selectList( "/CustomAttributes/Attributes/Attribute" );
		for( int i=0; i<nodes.getLength(); i++ ) {
			Element element = (Element) nodes.item( i );
			CustomAttribute attribute = new CustomAttribute();
			// DOM getAttribute returns an empty string, not null, for an absent attribute, so a
			// missing Name, Description, DefaultValue or FieldValues becomes "".
			attribute.setName( element.getAttribute( "Name" ) );
			attribute.setDescription( element.getAttribute( "Description" ) );
			// Boolean.valueOf gives true only for "true" in any case; an absent value or any other
			// text gives false.
			attribute.setRequired( Boolean.valueOf( element.getAttribute( "Required" ) ).booleanValue() );
			attribute.setDefaultValue( element.getAttribute( "DefaultValue" ) );
			// Integer.parseInt throws NumberFormatException for an absent or non-numeric
			// FieldType, FieldSize or FieldValidation, which ends the whole parse with no result.
			attribute.setFieldType( Integer.parseInt( element.getAttribute( "FieldType" ) ) );
			attribute.setFieldSize( Integer.parseInt( element.getAttribute( "FieldSize" ) ) );
			attribute.setFieldValues( element.getAttribute( "FieldValues" ) );
			attribute.setFieldValidation( Integer.parseInt( element.getAttribute( "FieldValidation" ) ) );
			attributes.add( attribute );
		}
		return attributes.toArray( new CustomAttribute[0] );
	}
	
	public static CustomAttributeMapInfo[] fromXMLMapping(Document doc) throws Exception {
		List<CustomAttributeMapInfo> map = new ArrayList<CustomAttributeMapInfo>();
		XPathEvaluator eval = new XPathEvaluator( doc );
		NodeList nodes = eval.selectList( "/CustomAttributes/Mappings/AttributeMap" );
		for( int i=0; i<nodes.getLength(); i++ ) {
			Element mapElement = (Element) nodes.item( i );
			String objectName = mapElement.getAttribute( "ObjectName" );
			// A missing or non-numeric ObjectType also ends the whole parse.
			int objectType = Integer.parseInt( mapElement.getAttribute( "ObjectType" ) );
			//add priority logic to read from XML
			int priority = -1;
			if(objectType == ROLE_TYPE){
				// The role name is converted before the UME check below, so UME is asked about the
				// converted name. A role map without a numeric Priority makes parseInt throw.
				objectName = MigrationUtils.convertRoleName(objectName);
				priority = Integer.parseInt( mapElement.getAttribute( "Priority" ) );
				
				// Clamps into 0 to 100 with a warning: for example 150 becomes 100 and -5 becomes
				// 0.
				if( priority < HIGHEST_PRIORITY ){
					LOG.warn("Priority "+ priority + " for "+ objectName +" is below minimum value of range [0-100], setting to 0");
					priority = HIGHEST_PRIORITY;
				}
				else if( priority > LOWEST_PRIORITY ){
					LOG.warn("Priority "+ priority + " for "+ objectName +" is above maximum value of range [0-100], setting to 100");
					priority = LOWEST_PRIORITY;
				}
			}
			//if user mapping then only import if user exists in UME!
			if (objectType == USER_TYPE && !(UMEManager.getInstance().userExists(objectName))) {
				LOG.warn("Will not import mappings for user " + objectName + ", object does not exist in UME");
			} // if role mapping then only import if role exists in UME!
			else if (objectType == ROLE_TYPE && !(UMEManager.getInstance().roleExists(objectName))) {
				LOG.warn("Will not import mappings for role " + objectName + ", object does not exist in UME");
			}
			else {
				CustomAttributeMapInfo info = new CustomAttributeMapInfo(objectType, objectName, priority);
				// getElementsByTagName matches Attribute elements at any depth under the
				// AttributeMap, not just its direct children.
				NodeList attribNodes = mapElement.getElementsByTagName( "Attribute" );
				for( int a=0; a<attribNodes.getLength(); a++ ) {
					Element attribElement = (Element) attribNodes.item( a );
					String attName = attribElement.getAttribute( "Name" );
					// An attribute named priority in any letter case is skipped, because a role's
					// priority comes from the Priority XML attribute; a repeated name overwrites
					// the earlier value.
					if(!(attName.equalsIgnoreCase("priority")))
						info.setAttribute( attName, attribElement.getAttribute( "Value" ) );				
				}
				map.add( info );
			}
		}
		return map.toArray( new CustomAttributeMapInfo[0] );
	}
	
	public static Document toXML(List<CustomAttribute> attributes, List<CustomAttributeMapInfo> attributeMappings) throws Exception {
		Document doc = XMLUtil.createDocument();
		Element rootElement = doc.createElement( "CustomAttributes" );
		// Stamps the root with the XML version from VersionInfo; the import methods here do not
		// read it.
		rootElement.setAttribute( "Version", VersionInfo.getXMLVersion() );
		doc.appendChild( rootElement );
		
		// The Attributes section is written before Mappings; an attribute's priority and audit
		// fields are not written.
		Element attributesElement = doc.createElement( "Attributes" );
		rootElement.appendChild( attributesElement );
		for( CustomAttribute attribute : attributes ) {
			Element attributeElement = doc.createElement( "Attribute" );
			attributesElement.appendChild( attributeElement );
			attributeElement.setAttribute( "Name", attribute.getName() );
			attributeElement.setAttribute( "Description", attribute.getDescription() );
			attributeElement.setAttribute( "Required", String.valueOf( attribute.isRequired() ) );
			attributeElement.setAttribute( "DefaultValue", attribute.getDefaultValue() );
			attributeElement.setAttribute( "FieldType", String.valueOf( attribute.getFieldType() ) );
			attributeElement.setAttribute( "FieldSize", String.valueOf( attribute.getFieldSize() ) );
			attributeElement.setAttribute( "FieldValues", attribute.getFieldValues());
			attributeElement.setAttribute( "FieldValidation", String.valueOf( attribute.getFieldValidation() ) );
		}
		
		Element mappingsElement = doc.createElement( "Mappings" );
		rootElement.appendChild( mappingsElement );
		for( CustomAttributeMapInfo info : attributeMappings ) {
			Element mapElement = doc.createElement( "AttributeMap" );
			mappingsElement.appendChild( mapElement );
			mapElement.setAttribute( "ObjectType", String.valueOf( info.getObjectType() ) );
			mapElement.setAttribute( "ObjectName", info.getObjectName() );
			// Priority is written for every mapping, user ones included, but on import it is read
			// only for roles.
			mapElement.setAttribute( "Priority", String.valueOf( info.getPriority() ) );
			Map<String, String> attrMap = info.getAttributes();
			// A mapping whose attribute map is null gets an AttributeMap element with no children.
			// Child order follows the map's iteration order, which for the default HashMap is not
			// fixed.
			if (attrMap != null){
				Set<Map.Entry<String, String>> attrSet = attrMap.entrySet();
				if (attrSet != null) {					
					for (Map.Entry<String, String> attrEntry : attrSet){
						Element mapAttrElement = doc.createElement( "Attribute" );
						mapElement.appendChild( mapAttrElement );
						mapAttrElement.setAttribute( "Name", attrEntry.getKey() );
						mapAttrElement.setAttribute( "Value", attrEntry.getValue() );	
					}
				}
			}
		}
		return doc;
	}
   
    public static String[] selectAllMappedObjectNames(int objectType)
            throws Exception {
        return CustomAttributeDAO.selectAllMappedObjectNames(objectType);
    }
    
    /**
     * Unlike the save and delete methods above, this and insertOrUpdateMapping do not call
     * checkAndClearCache.
     */
    public static final void deleteAllMappings(String objectName, int objectType)
            throws Exception {
        CustomAttributeDAO.deleteAllMappings(objectName, objectType);
    }
    
    public static String getAttributeValueByAttribName(String attributeName, String userName)
            throws Exception {
        return CustomAttributeDAO.getAttributeValueByAttribName(attributeName, userName);
    }
    
    public static void insertOrUpdateMapping(CustomAttributeMapInfo info)
            throws Exception {
        CustomAttributeDAO.insertOrUpdateMapping(info.getObjectName(), info
                .getObjectType(), info.getPriority(), info.getAttributes());
    }
	
	public static void checkAndClearCache() {
		// Calls the clear cache service only when UMEManager reports attribute caching as on;
		// otherwise it does nothing.
		if (UMEManager.isAttributeCaching()) {
			UMEManager.callClearCacheService();
		}
	}
}
