/*
 * Converts alert definitions between AlertDefinition objects and XML documents, and builds the XML
 * that describes a raised alert or a watch-list entry. definitionToXML and xmlToDefinition mirror
 * each other: the writer emits a General block, a delivery transaction with its context items,
 * container properties and three role strings, and the reader looks up the same tag names.
 * getDesignTimeAlert loads a stored file through FileManager and parses it with xmlToDefinition.
 * convertObject copies a definition into an AlertDefinitionObject with trimmed strings. Every
 * method is static and keeps no state between calls.
 */
package com.sap.xmii.alerts.utils;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertDefinitionObject;
import com.sap.xmii.alerts.core.AlertValidationException;
import com.sap.xmii.alerts.core.AlertWatchListObject;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlertUtilities
{
	public static Logger LOG = new Logger( AlertUtilities.class );

	public AlertUtilities()
	{
	}

	/**
	 * converts AlertDefinition object to XML file having an Object
	 * structure as defined in AlertDefinition
	 * @param definition a Alert Definition which has to be converted
	 * @return an XML document representing the alert definition
	 * @throws Exception various validation Exceptions
	 */
	public static final Document definitionToXML( AlertDefinition definition ) throws Exception
	{
		Document doc = XMLHandler.createDocument();

		// A null definition is rejected with a plain Exception rather than producing an empty
		// AlertDefinition root.
		if( definition == null )
		{
			throw new Exception( "No definition found" );
		}

		// define definition node
		Element eDefinition = doc.createElement( "AlertDefinition" );
		doc.appendChild( eDefinition );

		Element eGeneral = doc.createElement( "General" );
		eDefinition.appendChild( eGeneral );

		// ShortText is appended even when the text is null or empty, so the reader always finds
		// each General child by tag name; an empty element simply carries no value.
		Element eShortText = doc.createElement( "ShortText" );
		if( !StringUtil.isNullOrEmpty( definition.getShortText() ) )
		{
			XMLHandler.setNodeValue( eShortText, definition.getShortText() );
		}
		eGeneral.appendChild( eShortText );

		Element eLongText = doc.createElement( "LongText" );
		if( !StringUtil.isNullOrEmpty( definition.getLongText() ) )
		{
			XMLHandler.setNodeValue( eLongText, definition.getLongText() );
		}
		eGeneral.appendChild( eLongText );

		Element eExpiration = doc.createElement( "Expiration" );
		// The int expiration is written as decimal text, e.g. 30 becomes "30", which
		// xmlToDefinitionGeneralTag reads back with Integer.parseInt; severity below is read back
		// with Short.parseShort.
		XMLHandler.setNodeValue( eExpiration, "" + definition.getExpiration() );
		eGeneral.appendChild( eExpiration );

		Element eSeverity = doc.createElement( "Severity" );
		XMLHandler.setNodeValue( eSeverity, "" + definition.getSeverity() );
		eGeneral.appendChild( eSeverity );

		Element eFollowUpElement = doc.createElement( "FollowUpActions" );
		eGeneral.appendChild( eFollowUpElement );

		//follow up actions
		Element eFollowUp;

		// Each follow-up entry becomes a FollowUpAction element with Name and Url attributes, and
		// null or empty parts are written as "" so both attributes are always present. The reader
		// drops entries whose Name is empty, so {"" -> "x"} is written but lost on read, while
		// {"Ack" -> null} round-trips as "Ack" -> "".
		for( Entry<String, String> entry : definition.getFollowUpActions().entrySet() )
		{
			eFollowUp = doc.createElement( "FollowUpAction" );
			if( !StringUtil.isNullOrEmpty( entry.getKey() ) )
			{
				eFollowUp.setAttribute( "Name", entry.getKey() );
			}
			else
			{
				eFollowUp.setAttribute( "Name", "" );
			}
			if( !StringUtil.isNullOrEmpty( entry.getValue() ) )
			{
				eFollowUp.setAttribute( "Url", entry.getValue() );
			}
			else
			{
				eFollowUp.setAttribute( "Url", "" );
			}
			eFollowUpElement.appendChild( eFollowUp );
		}

		// delivery action
		Element eDeliveryTransaction = doc.createElement( "DeliveryTransaction" );
		// Context items are written only when a delivery transaction name is set; the trimmed name
		// becomes the element's text and the items become its child elements.
		if( !StringUtil.isNullOrEmpty( definition.getDeliveryTransaction() ) )
		{
			XMLHandler.setNodeValue( eDeliveryTransaction, definition.getDeliveryTransaction().trim() );

			// Context items are saved into this separate document by ContextItem.saveToNode and
			// then deep-copied into doc with importNode, because DOM does not allow a node created
			// by one document to be appended to another.
			Document document = XMLHandler.createDocument();
			// context
			Context ctx = definition.getTransactionContext();
			Element eContextItem = null;
			Element importedCtxItem = null;
			Element eAlertXMLAssigned = null;

			for( int i = 0; i < ctx.size(); i++ )
			{
				eContextItem = getContextXML( document, ctx.getContextItem( i ) );
				importedCtxItem = ( Element ) doc.importNode( eContextItem, true );
				// AlertXMLAssigned stores the item's checkbox flag as "true" or "false";
				// getParameters uses the same flag to decide which items receive the alert XML.
				eAlertXMLAssigned = doc.createElement( "AlertXMLAssigned" );
				XMLHandler.setNodeValue( eAlertXMLAssigned, String.valueOf( ctx.getContextItem( i ).isCheckBoxSelected() ) );
				importedCtxItem.appendChild( eAlertXMLAssigned );
				eDeliveryTransaction.appendChild( importedCtxItem );
			}
		}
		eDefinition.appendChild( eDeliveryTransaction );

		// container properties
		Element eContainer = doc.createElement( "ContainerProperties" );
		eDefinition.appendChild( eContainer );

		Element eContainerProp;

		// Container properties follow the same pattern as follow-up actions, with Name and Value
		// attributes and "" for null or empty parts.
		for( Entry<String, String> entry : definition.getContainerProperties().entrySet() )
		{
			eContainerProp = doc.createElement( "ContainerProperty" );
			if( !StringUtil.isNullOrEmpty( entry.getKey() ) )
			{
				eContainerProp.setAttribute( "Name", entry.getKey() );
			}
			else
			{
				eContainerProp.setAttribute( "Name", "" );
			}
			if( !StringUtil.isNullOrEmpty( entry.getValue() ) )
			{
				eContainerProp.setAttribute( "Value", entry.getValue() );
			}
			else
			{
				eContainerProp.setAttribute( "Value", "" );
			}
			eContainer.appendChild( eContainerProp );
		}

		// Roles Mapping
		Element eRoleMapping = doc.createElement( "RoleMapping" );

		// The three role strings are each written as element text and the elements are appended
		// even when empty, matching the reader's lookups by tag name.
		if( !StringUtil.isNullOrEmpty( definition.getRolesAssigned() ) )
		{
			XMLHandler.setNodeValue( eRoleMapping, definition.getRolesAssigned() );
		}
		eDefinition.appendChild( eRoleMapping );

		// Reader Roles
		Element eReaderRoles = doc.createElement( "ReaderRoles" );

		if( !StringUtil.isNullOrEmpty( definition.getReaderRoles() ) )
		{
			XMLHandler.setNodeValue( eReaderRoles, definition.getReaderRoles() );
		}
		eDefinition.appendChild( eReaderRoles );

		// Writer Roles
		Element eWriterRoles = doc.createElement( "WriterRoles" );

		if( !StringUtil.isNullOrEmpty( definition.getWriterRoles() ) )
		{
			XMLHandler.setNodeValue( eWriterRoles, definition.getWriterRoles() );
		}
		eDefinition.appendChild( eWriterRoles );

		return doc;
	}

	/**
	 * Parses into a newly created definition.
	 */
	public static final AlertDefinition xmlToDefinition( Document doc ) throws Exception
	{
		return xmlToDefinition( doc, null );
	}

	/**
	 * converts XML representation of Alert Definition to Alert Defintion Object
	 * @param doc xml representation of Alert Definition
	 * @param definition the alert definition object whose value has to be set
	 * @return the definition passed with its values set
	 * @throws Exception various validation exceptions
	 */
	public static final AlertDefinition xmlToDefinition( Document doc, AlertDefinition definition ) throws Exception
	{
		String val = null;

		if( doc == null )
		{
			throw new Exception( "No document found" );
		}

		// When a definition is passed in it is updated in place: scalar fields are only
		// overwritten when the XML has a non-empty value, so absent values keep what the object
		// already held, while follow-ups and container properties are cleared and rebuilt.
		if( definition == null )
		{
			definition = new AlertDefinition();
		}

		// The root element's tag name is not checked; all data is located by child tag names
		// beneath it.
		Element eDefinition = doc.getDocumentElement();

		if( eDefinition == null )
		{
			throw new Exception( "No Alert Definition Elements Found" );
		}

		Element eGeneral;

		// General Node
		eGeneral = XMLHandler.getChildElementByTagName( eDefinition, "General" );
		definition = xmlToDefinitionGeneralTag( eGeneral, definition );

		Element eDeliveryTransaction;
		Element eRolesMapping;
		Element eReaderRoles;
		Element eWriterRoles;

		// Delivery Transaction
		eDeliveryTransaction = XMLHandler.getChildElementByTagName( eDefinition, "DeliveryTransaction" );
		val = XMLHandler.getNodeValue( eDeliveryTransaction );

		// The transaction context is only rebuilt when the delivery transaction has text;
		// otherwise the definition's existing transaction name and context are left as they were.
		if( !StringUtil.isNullOrEmpty( val ) )
		{
			definition.setDeliveryTransaction( val.trim() );

			// getElementsByTagName searches all descendants, so every ContextItem element below
			// DeliveryTransaction is collected in document order.
			NodeList contextList = eDeliveryTransaction.getElementsByTagName( "ContextItem" );

			// Existing items are cleared so the parsed items replace the context instead of being
			// appended to it.
			if( definition.getTransactionContext() != null )
			{
				definition.getTransactionContext().clear();
			}

			ContextItem item = null;

			for( int i = 0; i < contextList.getLength(); i++ )
			{
				// Each item is rebuilt from its element with the remote component catalog
				// instance, the counterpart of saveToNode in definitionToXML.
				item = ContextItem.CreateFromNode( ComponentCatalogManager.getRemoteInstance(), ( Element ) contextList.item( i ) );
				definition.getTransactionContext().add( item );
			}
		}

		// Container Properties Node
		Element nContainerElements = XMLHandler.getChildElementByTagName( eDefinition, "ContainerProperties" );

		NodeList containerPropList = nContainerElements.getElementsByTagName( "ContainerProperty" );
		String containerName = null, containerValue = null;

		// Properties with an empty Name are skipped; a repeated Name keeps the last Value because
		// put overwrites earlier entries.
		definition.getContainerProperties().clear();
		for( int i = 0; i < containerPropList.getLength(); i++ )
		{
			containerName = ( ( Element ) containerPropList.item( i ) ).getAttribute( "Name" );
			containerValue = ( ( Element ) containerPropList.item( i ) ).getAttribute( "Value" );
			if( !StringUtil.isNullOrEmpty( containerName ) )
			{
				definition.getContainerProperties().put( containerName, containerValue );
			}
		}

		// Roles Mapping
		eRolesMapping = XMLHandler.getChildElementByTagName( eDefinition, "RoleMapping" );
		val = XMLHandler.getNodeValue( eRolesMapping );

		// Role strings are stored untrimmed, unlike the General texts, and only when non-empty.
		if( !StringUtil.isNullOrEmpty( val ) )
		{
			definition.setRolesAssigned( val );
		}

		// Reader Roles
		eReaderRoles = XMLHandler.getChildElementByTagName( eDefinition, "ReaderRoles" );
		val = XMLHandler.getNodeValue( eReaderRoles );

		if( !StringUtil.isNullOrEmpty( val ) )
		{
			definition.setReaderRoles( val );
		}

		// Writer Roles
		eWriterRoles = XMLHandler.getChildElementByTagName( eDefinition, "WriterRoles" );
		val = XMLHandler.getNodeValue( eWriterRoles );

		if( !StringUtil.isNullOrEmpty( val ) )
		{
			definition.setWriterRoles( val );
		}

		return definition;

	}

	/**
	 * Helper function to convert Xml to Definition object
	 * @param eGeneralElement the General element of the definition XML
	 * @param definition the definition whose general values are set
	 * @return AlertDefinition
	 */
	public static final AlertDefinition xmlToDefinitionGeneralTag( Element eGeneralElement, AlertDefinition definition )
	{
		Element eShortText;
		Element eLongText;
		Element eExpiration;
		Element eSeverity;

		String val = XMLHandler.getNodeValue( eGeneralElement );
		eShortText = XMLHandler.getChildElementByTagName( eGeneralElement, "ShortText" );
		val = XMLHandler.getNodeValue( eShortText );

		// Text is trimmed before it is stored; whitespace-only text counts as empty and leaves the
		// existing value in place.
		if( !StringUtil.isNullOrEmpty( val.trim() ) )
		{
			definition.setShortText( val.trim() );
		}

		eLongText = XMLHandler.getChildElementByTagName( eGeneralElement, "LongText" );
		val = XMLHandler.getNodeValue( eLongText );

		if( !StringUtil.isNullOrEmpty( val.trim() ) )
		{
			definition.setLongText( val.trim() );
		}

		eExpiration = XMLHandler.getChildElementByTagName( eGeneralElement, "Expiration" );
		val = XMLHandler.getNodeValue( eExpiration );

		if( !StringUtil.isNullOrEmpty( val.trim() ) )
		{
			// Non-numeric text such as "30 min" makes parseInt throw NumberFormatException, which
			// this method does not catch and which reaches the caller.
			definition.setExpiration( Integer.parseInt( val.trim() ) );
		}

		eSeverity = XMLHandler.getChildElementByTagName( eGeneralElement, "Severity" );
		val = XMLHandler.getNodeValue( eSeverity );

		if( !StringUtil.isNullOrEmpty( val.trim() ) )
		{
			// Values outside the short range -32768 to 32767 make parseShort throw
			// NumberFormatException.
			definition.setSeverity( Short.parseShort( val.trim() ) );
		}

		// Follow up actions
		Element nFollowUpActions = XMLHandler.getChildElementByTagName( eGeneralElement, "FollowUpActions" );

		NodeList followUpList = nFollowUpActions.getElementsByTagName( "FollowUpAction" );

		String actionName = null, actionURL = null;

		// Follow-ups are cleared first so the XML fully replaces them; an action with an empty
		// Name is skipped and a repeated Name keeps its last Url.
		definition.getFollowUpActions().clear();
		for( int i = 0; i < followUpList.getLength(); i++ )
		{
			actionName = ( ( Element ) followUpList.item( i ) ).getAttribute( "Name" );
			actionURL = ( ( Element ) followUpList.item( i ) ).getAttribute( "Url" );
			if( !StringUtil.isNullOrEmpty( actionName ) )
			{
				definition.getFollowUpActions().put( actionName, actionURL );
			}
		}

		return ( definition );
	}

	/**
	 * method to substitute place holders(?) with the values
	 * @param originalStr the string containing place holders
	 * @param placeHolderValues the values substituted in order
	 * @return the substitute string with the place holders substituted by values(if any)
	 * @throws DataConversionException
	 */
	public static final String replacePlaceHolderValues( String originalStr, List<PrimitiveVariantData> placeHolderValues ) throws DataConversionException
	{
		String replacement = null;

		// Values are used in list order, one per "?". For "Value ? exceeded ?" with [5, 10] the
		// first pass gives "Value 5 exceeded ?" and the second "Value 5 exceeded 10". Surplus
		// values are ignored once no "?" remains, and surplus "?" stay in place when values run
		// out.
		for( int i = 0; i < placeHolderValues.size(); i++ )
		{
			if( originalStr.indexOf( "?" ) > -1 )
			{
				replacement = placeHolderValues.get( i ).toString();

				// replaceFirst treats "$" and "\" in the replacement as group references and
				// escapes, so a value like "$5" is quoted to be inserted literally.
				if( replacement.contains( "$" ) || replacement.contains( "\\" ) )
				{
					replacement = Matcher.quoteReplacement( replacement );
				}

				// The pattern escapes "?" because it is a regex quantifier. The search restarts
				// from the start of the string each time, so a "?" inside an already inserted
				// value, e.g. "a?b", is taken by the next value.
				originalStr = originalStr.replaceFirst( "\\?", replacement );
			}
		}
		return originalStr;
	}

	/**
	 * converts a map of variant values to a map of string values
	 * @param origMap the map to convert
	 * @return the map with the string values
	 * @throws DataConversionException 
	 */
	public static final Map<String, String> convertMap( Map<String, PrimitiveVariantData> origMap ) throws DataConversionException
	{
		// Builds a new HashMap with the same keys and each value's stringValue; a
		// DataConversionException from any value stops the conversion and propagates.
		Map<String, String> convertedMap = new HashMap<String, String>();
		for( Entry<String, PrimitiveVariantData> entry : origMap.entrySet() )
		{
			convertedMap.put( entry.getKey(), entry.getValue().stringValue() );
		}
		return convertedMap;
	}

	/**
	 * Convert a definition object to a object which can be serialized
	 * @param def the definition to convert
	 * @return the converted definition object
	 * @throws AlertValidationException
	 */
	public static AlertDefinitionObject convertObject( AlertDefinition def ) throws AlertValidationException
	{
		// Null texts are left unset on the new object and non-null ones are trimmed; expiration
		// and severity are copied unchanged and both maps go through trimMapEntries.
		AlertDefinitionObject defObj = new AlertDefinitionObject();

		if( def.getShortText() != null )
		{
			defObj.setShortText( def.getShortText().trim() );
		}

		if( def.getLongText() != null )
		{
			defObj.setLongText( def.getLongText().trim() );
		}

		defObj.setExpiration( def.getExpiration() );
		defObj.getContainerProperties().putAll( trimMapEntries( def.getContainerProperties() ) );
		defObj.getFollowUpActions().putAll( trimMapEntries( def.getFollowUpActions() ) );

		if( def.getRolesAssigned() != null )
		{
			defObj.setRolesAssigned( def.getRolesAssigned().trim() );
		}

		if( def.getReaderRoles() != null )
		{
			defObj.setReaderRoles( def.getReaderRoles().trim() );
		}

		if( def.getWriterRoles() != null )
		{
			defObj.setWriterRoles( def.getWriterRoles().trim() );
		}

		if( def.getDeliveryTransaction() != null )
		{
			defObj.setDeliveryTransaction( def.getDeliveryTransaction().trim() );
		}

		defObj.setSeverity( def.getSeverity() );

		return defObj;

	}

	/**
	 * Get the list of variant map for parameters used in the contextItems
	 * 
	 * @param doc the alert XML assigned to the selected context items
	 * @param ctx the transaction context
	 * @return the context as a variant map
	 */
	public static Map<String, VariantData> getParameters( Document doc, Context ctx )
	{
		ContextItem item = null;

		// The given context is changed in place: each selected item's value is replaced by a new
		// XMLDataType wrapping doc and written back with ctx.set before the whole context is
		// converted to a variant map.
		for( int i = 0; i < ctx.size(); i++ )
		{
			item = ctx.getContextItem( i );
			if( item.isCheckBoxSelected() )
			{
				XMLDataType alertXML = new XMLDataType( doc );
				item.setValue( new VariantData( alertXML, true ) );
				ctx.set( i, item );
			}
		}
		return ( TransactionActions.convertContextToVariantMap( ctx ) );
	}

	/**
	 * utility method which saves a context item as an element of the given document
	 * @param doc Document
	 * @param item ContextItem
	 * @return the element representing the context item
	 */
	private static Element getContextXML( Document doc, ContextItem item )
	{
		// The returned element belongs to doc, so callers that need it in another document must
		// import it.
		return ( item.saveToNode( doc ) );
	}

	/**
	 * 
	 * @param definition AlertDefinition
	 * @param alertId long
	 * @return Document
	 * @throws Exception
	 */
	public static Document getAlertInstanceXML( AlertDefinition definition, long alertId ) throws Exception
	{
		// Uses the same layout as definitionToXML under an Alert root with AlertId first, but
		// without the delivery transaction and the reader and writer roles; the assigned roles are
		// written as RecipientRoles.
		Document doc = XMLHandler.createDocument();

		if( definition == null )
		{
			throw new Exception( "No definition found" );
		}

		// define alert node
		Element eAlertInstance = doc.createElement( "Alert" );
		doc.appendChild( eAlertInstance );

		Element eAlertId = doc.createElement( "AlertId" );
		XMLHandler.setNodeValue( eAlertId, String.valueOf( alertId ) );
		eAlertInstance.appendChild( eAlertId );

		Element eShortText = doc.createElement( "ShortText" );
		if( !StringUtil.isNullOrEmpty( definition.getShortText() ) )
		{
			XMLHandler.setNodeValue( eShortText, definition.getShortText() );
		}
		eAlertInstance.appendChild( eShortText );

		Element eLongText = doc.createElement( "LongText" );
		if( !StringUtil.isNullOrEmpty( definition.getLongText() ) )
		{
			XMLHandler.setNodeValue( eLongText, definition.getLongText() );
		}
		eAlertInstance.appendChild( eLongText );

		Element eExpiration = doc.createElement( "Expiration" );
		XMLHandler.setNodeValue( eExpiration, "" + definition.getExpiration() );
		eAlertInstance.appendChild( eExpiration );

		Element eSeverity = doc.createElement( "Severity" );
		XMLHandler.setNodeValue( eSeverity, "" + definition.getSeverity() );
		eAlertInstance.appendChild( eSeverity );

		Element eFollowUpElement = doc.createElement( "FollowUpActions" );
		eAlertInstance.appendChild( eFollowUpElement );

		// follow up actions
		Element eFollowUp;

		for( Entry<String, String> entry : definition.getFollowUpActions().entrySet() )
		{
			eFollowUp = doc.createElement( "FollowUpAction" );
			if( !StringUtil.isNullOrEmpty( entry.getKey() ) )
			{
				eFollowUp.setAttribute( "Name", entry.getKey() );
			}
			else
			{
				eFollowUp.setAttribute( "Name", "" );
			}
			if( !StringUtil.isNullOrEmpty( entry.getValue() ) )
			{
				eFollowUp.setAttribute( "Url", entry.getValue() );
			}
			else
			{
				eFollowUp.setAttribute( "Url", "" );
			}
			eFollowUpElement.appendChild( eFollowUp );
		}

		// container properties
		Element eContainer = doc.createElement( "ContainerProperties" );
		eAlertInstance.appendChild( eContainer );

		Element eContainerProp;

		for( Entry<String, String> entry : definition.getContainerProperties().entrySet() )
		{
			eContainerProp = doc.createElement( "ContainerProperty" );
			if( !StringUtil.isNullOrEmpty( entry.getKey() ) )
			{
				eContainerProp.setAttribute( "Name", entry.getKey() );
			}
			else
			{
				eContainerProp.setAttribute( "Name", "" );
			}
			if( !StringUtil.isNullOrEmpty( entry.getValue() ) )
			{
				eContainerProp.setAttribute( "Value", entry.getValue() );
			}
			else
			{
				eContainerProp.setAttribute( "Value", "" );
			}
			eContainer.appendChild( eContainerProp );
		}

		// Recipient Roles
		Element eRoleMapping = doc.createElement( "RecipientRoles" );

		if( !StringUtil.isNullOrEmpty( definition.getRolesAssigned() ) )
		{
			XMLHandler.setNodeValue( eRoleMapping, definition.getRolesAssigned() );
		}
		eAlertInstance.appendChild( eRoleMapping );

		return doc;
	}

	/**
	 * 
	 * @param alertDetail alertDetail
	 * @return resultDoc
	 */
	public static Document getAlertWatchListInstanceXML( AlertWatchListObject alertDetail )
	{
		// Unlike definitionToXML, null fields are written as "" text and follow-ups and container
		// properties use child Name and Value elements instead of attributes, under the tags
		// FollowupActions and FollowupAction.
		Document resultDoc = XMLHandler.createDocument();
		Element eAlert = resultDoc.createElement( "Alert" );
		resultDoc.appendChild( eAlert );
		Element eId = resultDoc.createElement( "Id" );
		XMLHandler.setNodeValue( eId, alertDetail.getAlertId() + "" );
		eAlert.appendChild( eId );
		Element eFileName = resultDoc.createElement( "FileName" );

		if( alertDetail.getFullPath() != null )
		{
			// Keeps only the part after the last "/", e.g. "/Alerts/Plant/Overheat.xml" gives
			// "Overheat.xml"; a path without "/" gives lastIndexOf -1, so substring(0) keeps the
			// whole path.
			XMLHandler.setNodeValue( eFileName, alertDetail.getFullPath().substring( alertDetail.getFullPath().lastIndexOf( "/" ) + 1 ) );
		}
		else
		{
			XMLHandler.setNodeValue( eFileName, "" );
		}
		eAlert.appendChild( eFileName );
		Element eShortText = resultDoc.createElement( "ShortText" );

		if( alertDetail.getShortText() != null )
		{
			XMLHandler.setNodeValue( eShortText, alertDetail.getShortText() );
		}
		else
		{
			XMLHandler.setNodeValue( eShortText, "" );
		}
		eAlert.appendChild( eShortText );
		Element eLongText = resultDoc.createElement( "LongText" );

		if( alertDetail.getLongText() != null )
		{
			XMLHandler.setNodeValue( eLongText, alertDetail.getLongText() );
		}
		else
		{
			XMLHandler.setNodeValue( eLongText, "" );
		}
		eAlert.appendChild( eLongText );
		Element eSourceObject = resultDoc.createElement( "SourceObject" );

		if( alertDetail.getSourceObject() != null )
		{
			XMLHandler.setNodeValue( eSourceObject, alertDetail.getSourceObject() );
		}
		else
		{
			XMLHandler.setNodeValue( eSourceObject, "" );
		}
		eAlert.appendChild( eSourceObject );
		Element eStatus = resultDoc.createElement( "Status" );
		// Status and severity are stored as codes and mapped to display names through the
		// AlertStatus and AlertSeverity lookups.
		XMLHandler.setNodeValue( eStatus, AlertStatus.getEnumValue( alertDetail.getStatus() ).getName() );
		eAlert.appendChild( eStatus );
		Element eSeverity = resultDoc.createElement( "Severity" );
		XMLHandler.setNodeValue( eSeverity, AlertSeverity.getEnumValue( alertDetail.getSeverity() ).getName() );
		eAlert.appendChild( eSeverity );
		Element eRaisedOn = resultDoc.createElement( "RaisedOn" );

		if( alertDetail.getRaisedOn() != null )
		{
			String date = null;
			String raised = "yyyy/MM/dd HH:mm:ss";
			// A new SimpleDateFormat is made per call because the class is not thread-safe; the
			// date is formatted in the JVM default time zone, e.g. "2024/03/05 14:07:09".
			SimpleDateFormat form = new SimpleDateFormat( raised );
			date = form.format( alertDetail.getRaisedOn() );
			XMLHandler.setNodeValue( eRaisedOn, date );
		}
		else
		{
			XMLHandler.setNodeValue( eRaisedOn, "" );
		}
		eAlert.appendChild( eRaisedOn );
		Element eLastActionOn = resultDoc.createElement( "LastChangedOn" );

		if( alertDetail.getLastActionOn() != null )
		{
			String date = null;
			String lastChange = "yyyy/MM/dd HH:mm:ss";
			SimpleDateFormat form = new SimpleDateFormat( lastChange );
			date = form.format( alertDetail.getLastActionOn() );
			XMLHandler.setNodeValue( eLastActionOn, date );
		}
		else
		{
			XMLHandler.setNodeValue( eLastActionOn, "" );
		}
		eAlert.appendChild( eLastActionOn );
		Element eFollowUps = resultDoc.createElement( "FollowupActions" );
		eAlert.appendChild( eFollowUps );
		Map<String, String> map = alertDetail.getFollowUpActions();

		if( map != null )
		{
			Set<String> keys = map.keySet();
			// Elements appear in the order of the map's key set, which depends on the map
			// implementation the alert object returns.
			for( String key : keys )
			{
				Element eFollowUp = resultDoc.createElement( "FollowupAction" );
				eFollowUps.appendChild( eFollowUp );
				Element eName = resultDoc.createElement( "Name" );
				XMLHandler.setNodeValue( eName, key );
				eFollowUp.appendChild( eName );
				Element eValue = resultDoc.createElement( "Value" );
				XMLHandler.setNodeValue( eValue, map.get( key ) );
				eFollowUp.appendChild( eValue );
			}
		}
		Element eContainerProps = resultDoc.createElement( "ContainerProperties" );
		eAlert.appendChild( eContainerProps );
		Map<String, String> containerProps = alertDetail.getContainerProperties();

		if( containerProps != null )
		{
			Set<String> containerPropNames = containerProps.keySet();
			for( String containerPropName : containerPropNames )
			{
				Element eContainerProp = resultDoc.createElement( "ContainerProperty" );
				eContainerProps.appendChild( eContainerProp );
				Element ePropName = resultDoc.createElement( "Name" );
				XMLHandler.setNodeValue( ePropName, containerPropName );
				eContainerProp.appendChild( ePropName );
				Element ePropValue = resultDoc.createElement( "Value" );
				XMLHandler.setNodeValue( ePropValue, containerProps.get( containerPropName ) );
				eContainerProp.appendChild( ePropValue );
			}
		}
		return resultDoc;

	}

	/**
	 * 
	 * @param alertPath String
	 * @return AlertDefinition
	 * @throws SQLException
	 */
	public static AlertDefinition getDesignTimeAlert( String alertPath ) throws SQLException
	{
		DBFile file = null;
		Document doc = null;
		AlertDefinition def = null;

		// An empty path or a path with no stored file returns null instead of throwing.
		if( !StringUtil.isNullOrEmpty( alertPath ) )
		{
			file = FileManager.select( alertPath );
		}

		if( file != null )
		{
			try
			{
				doc = XMLHandler.createDocument( file.getContent() );
				def = AlertUtilities.xmlToDefinition( doc );
			}
			catch( Exception e )
			{
				throw new SQLException( "Alert definition not found" );
			}
		}

		return def;
	}

	/**
	 * Trim the keys and values of a Map
	 * @param map the map to trim
	 * @return a new map with trimmed keys and values
	 */
	private static Map<String, String> trimMapEntries( Map<String, String> map )
	{
		String key = null;
		String value = null;
		Map<String, String> trimmedMap = new HashMap<String, String>();

		// A null or empty map yields a new empty map; the input map is never modified.
		if( map != null && map.size() > 0 )
		{
			for( Entry<String, String> entry : map.entrySet() )
			{
				key = entry.getKey();

				if( key != null )
				{
					key = key.trim();
				}
				value = entry.getValue();

				if( value != null )
				{
					value = value.trim();
				}
				// Keys that differ only by surrounding whitespace, e.g. "Line " and "Line",
				// collapse into one entry, and the one iterated later wins; null keys and values
				// stay null.
				trimmedMap.put( key, value );
			}
		}
		return trimmedMap;
	}
	
}
