package com.sap.xmii.xacute.core;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.ftp.dialogs.FTPGetFileListDialog;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

import java.io.IOException;
import java.io.Serializable;
import java.text.Collator;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A ContextItem is an object that represents a named value. ContextItems
 * have a human understandable name and a description, and represent primitive values, XmlDocuments or
 * serializable objects. In addition, there is information concerning validation, ranges, and read/write
 * properties based upon the type of data being held.
 *
 */

public class ContextItem extends TypeInfo implements Comparable, Serializable
{
	/**
	 * The id stays at -1 until setId is called, and saveToNode does not persist it.
	 */
	private long id = -1;

	private Object _value;
	
    private boolean _readonly = false;

	private boolean validateOnExecution = true;
    
    private boolean isCheckBoxSelected = false;

    // action types whose dynamic inputs and outputs are saved as well
    private static final Set<String> ALLOW_DYNAMIC_ELEMENT_SAVES = new HashSet<String>();
    
    static {
    	ALLOW_DYNAMIC_ELEMENT_SAVES.add("WebServiceAction");
    	ALLOW_DYNAMIC_ELEMENT_SAVES.add("WebServiceXIAction");
    	ALLOW_DYNAMIC_ELEMENT_SAVES.add("DynamicTransactionCall");
    }
    
	/**
	 * Default ContextItem Constructor
	 * 
	 */
	public ContextItem() {
		// The no-argument constructors start with an empty string and not null, so getType and
		// saveToNode see a String.
		_value = "";
	}

	/**
	 * Convenience ContextItem Constructor
	 * 
	 * @param name the name of the ContextItem
	 */
	public ContextItem(String name) {
		setName(name);
		_value = "";
	}

	/**
	 * Convenience ContextItem Constructor
	 * 
	 * @param name the name of the ContextItem
	 * @param value the value of the ContextItem
	 */
	public ContextItem(String name, Object value) {
		setName(name);
		setValue(value);
	}

	public int compareTo(Object o) {
		// Names are ordered with the default-locale Collator, so the sort order depends on the JVM
		// locale. A null name, or an argument that is not a ContextItem, throws here.
		return Collator.getInstance().compare(getName(), ((ContextItem) o).getName());
	}


	/**
	 * Constructor for an xml ContextItem
	 *
	 * @param Name the name of the ContextItem
	 * @param Description a description of the ContextItem
	 * @param xsdURL the URL of the XML Schema
	 * @param xsdElementName the root element name in the XML Schema
	 * @param validateOnExecution specifies whether to validate the xml document prior to execution
	 * @param MinRange the minimum xml node count as specified in the XML Schema
	 * @param MaxRange the maximum xml node count as specified in the XML Schema
	 * @param ReadOnly specifies whether or not this ContextItem can be edited
	 * @param value the value of this ContextItem
	 */
	public ContextItem(String Name, String Description, String xsdURL, String xsdElementName, boolean validateOnExecution, double MinRange, double MaxRange, boolean ReadOnly, Object value) {
		setName(Name);
		setDescription(Description);
		setXsdURL(xsdURL);
		setXsdElementName(xsdElementName);
		setValidateOnExecution(validateOnExecution);
		setMinRange(MinRange);
		setMaxRange(MaxRange);
		setReadOnly(ReadOnly);
		setValue(value);
	}

	/**
	 * Constructor for a ContextItem which is not Xml
	 * 
	 * @param Name the name of the ContextItem
	 * @param Description a description of the ContextItem
	 * @param MinRange the minimum value of the range
	 * @param MaxRange the maximum value of the range
	 * @param ReadOnly specifies whether or not this ContextItem can be edited
	 * @param value the value of this ContextItem
	 */
	public ContextItem(String Name, String Description, double MinRange, double MaxRange, boolean ReadOnly, Object value) {
		setName(Name);
		setDescription(Description);
		setMinRange(MinRange);
		setMaxRange(MaxRange);
		setReadOnly(ReadOnly);
		setValue(value);
	}


	/**
	 * Gets the value of this ContextItem
	 * 
	 * @return returns the value of this ContextItem
	 */
	public Object getValue() {
		return _value;
	}

	/**
	 * Sets the value of this ContextItem
	 * 
	 * @param value the value the ContextItem to be set to
	 */
	public void setValue(Object value) {
		_value = value;
	}

	/**
	 * Returns whether or not this ContextItem can be edited
	 * 
	 * @return true if this ContextItem is read only
	 */
	public boolean isReadOnly() {
		return _readonly;
	}

	/**
	 * Sets whether or not this ContextItem can be edited
	 * 
	 * @param value a boolean flag specifying whether or not this ContextItem is read only
	 */
	public void setReadOnly(boolean value) {
		_readonly = value;
	}


	/**
	 * Gets whether or not this xml ContextItem is to be validated at execution.
	 *
	 * @return value specifying whether or not this xml ContextItem is to be validated at execution.
	 */
	public boolean isValidateOnExecution() {
		return validateOnExecution;
	}

	/**
	 * Sets whether or not this xml ContextItem is to be validated at execution.
	 * 
	 * @param val a boolean flag specifying whether or not this xml ContextItem is to be validated at
	 * execution.
	 */
	public void setValidateOnExecution(boolean val) {
		validateOnExecution = val;
	}

	/**
	 * Gets the java type associated with the value of this ContextItem
	 *
	 * @return the java Type associated with the value of this ContextItem
	 */
	public Class getType()
	{
		// A null value has no type. Callers such as isXml then compare null against a class.
		if (_value == null)
		{
			return null;
		}
		return _value.getClass();
	}

	/**
	 * Saves the contents of this ContextItem as a node of the passed in document. This is used as the primary
	 * mechanism for serializing ContextItems.
	 * 
	 * @param doc the document used to create the nodes of this ContextItem
	 * @return the Node that represents this ContextItem
	 */
	public Element saveToNode(Document doc) {
		Element eContextItem = doc.createElement("ContextItem");
		Element eName = doc.createElement("Name");
		XMLHandler.setNodeValue(eName, getName());
		eContextItem.appendChild(eName);
		Element eDescription = doc.createElement("Description");
		String desc = getDescription();
		if (desc==null) {
			XMLHandler.setNodeValue(eDescription, "");
		} else {
			XMLHandler.setNodeValue(eDescription, desc);	
		}
		eContextItem.appendChild(eDescription);

		Element eMinRange = doc.createElement("MinRange");
		XMLHandler.setNodeValue(eMinRange, DataTypes.objectToString(new Double(getMinRange())));
		eContextItem.appendChild(eMinRange);
		Element eMaxRange = doc.createElement("MaxRange");
		XMLHandler.setNodeValue(eMaxRange, DataTypes.objectToString(new Double(getMaxRange())));
		eContextItem.appendChild(eMaxRange);

		// The schema block is written only when the raw value maps to the schema name Xml. The
		// XML-specific branches below append SchemaURI, SchemaElement and ValidateXMLOnExecution
		// again, so an XML item can carry these elements twice. CreateFromNode reads only the
		// first of each.
		if (DataTypes.getSchemaDataType(getValue()).equals("Xml")) {

			Element eXsdURL = doc.createElement("SchemaURI");
			String xsdUrl = getXsdURL();
			if (xsdUrl == null) {
				XMLHandler.setNodeValue(eXsdURL, "");
			} else {
				XMLHandler.setNodeValue(eXsdURL, xsdUrl);
			}
			eContextItem.appendChild(eXsdURL);
	
	
			Element eXsdElement = doc.createElement("SchemaElement");
			String xsdElement = getXsdElementName();
			if (xsdElement == null) {
				XMLHandler.setNodeValue(eXsdElement, "");
			} else {
				XMLHandler.setNodeValue(eXsdElement, xsdElement);
			}
			eContextItem.appendChild(eXsdElement);
	
			Element eValidateOnExec = doc.createElement("ValidateXMLOnExecution");
			boolean isValidateOnExec = isValidateOnExecution();
			XMLHandler.setNodeValue(eValidateOnExec, ConversionUtil.booleanToString(isValidateOnExec));
			eContextItem.appendChild(eValidateOnExec);
		}

		Element eValue = doc.createElement("Value");

		String schemaType=null;
		//need to store the data type in this case, this could easily happen if list/map/binary
		//variant might be empty however.
		if (getValue() instanceof VariantData) {
			schemaType = ((VariantData)getValue()).getType().getSchemaName();
		} else {
			schemaType = DataTypes.getSchemaDataType(getValue());		
		}
		// An unknown value type, or a null value, is stored as string. On reload it then comes
		// back as text.
		if (schemaType == null)
		{	
			//fall back to string
			schemaType = "string";
		}
		
		// CreateFromNode reads the item's type back from this xsi:type attribute. Changing the
		// names written here breaks the loading of saved items.
		eValue.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", schemaType);

		eContextItem.appendChild(eValue);

		
		if (DataTypes.isBuiltInDataType(getValue())) {
			//if builtin type, just write it out.
			//special case if is xml to write ref doc source out.
			if (getValue() instanceof com.sap.lhcommon.xml.XMLDataType) {
				 //special case if is xml to write ref doc source out.
				com.sap.lhcommon.xml.XMLDataType xmlObj = (com.sap.lhcommon.xml.XMLDataType)getValue();
		
				Element eRefDocSource = doc.createElement("ReferenceDocumentSource");
				XMLHandler.setNodeValue(eRefDocSource, xmlObj.getReferenceDocumentSource());
				eValue.appendChild(eRefDocSource);			
		    	// A document with no root element writes only the ReferenceDocumentSource child
		    	// and leaves the value text empty.
		    	if (xmlObj.getDocument().getDocumentElement() != null) 
		    	{
		    		// The reference source child is appended before the content is set.
		    		// CreateFromNode reads it back by tag name, apart from the text.
		    		XMLHandler.setNodeValue(eValue, xmlObj.getFormattedContent());
		    	}
				Element eXsdURL = doc.createElement("SchemaURI");
				String xsdUrl = getXsdURL();
				if (xsdUrl == null) {
					XMLHandler.setNodeValue(eXsdURL, "");
				} else {
					XMLHandler.setNodeValue(eXsdURL, xsdUrl);
				}
				eContextItem.appendChild(eXsdURL);
		
		
				Element eXsdElement = doc.createElement("SchemaElement");
				String xsdElement = getXsdElementName();
				if (xsdElement == null) {
					XMLHandler.setNodeValue(eXsdElement, "");
				} else {
					XMLHandler.setNodeValue(eXsdElement, xsdElement);
				}
				eContextItem.appendChild(eXsdElement);
		
				Element eValidateOnExec = doc.createElement("ValidateXMLOnExecution");
				boolean isValidateOnExec = isValidateOnExecution();
				XMLHandler.setNodeValue(eValidateOnExec, ConversionUtil.booleanToString(isValidateOnExec));
				eContextItem.appendChild(eValidateOnExec);
			}
			else	
			{
				XMLHandler.setNodeValue(eValue, DataTypes.objectToString(getValue()));
			}
		} else if (getValue() instanceof VariantData) {
			//NOTE: for variants here, we are storing the attribute according to schema types.
			VariantData var = (VariantData)getValue();
			VariantDataTypes varType = var.getType();
			switch (varType) {
				case XML:
				{
					//special case if is xml to write ref doc source out.
					XMLDataType xmlObj=null;
					try {
						xmlObj = var.xmlValue();
					} catch (DataConversionException e) {
						ConsoleLogger.error("Error Setting XML Value", e);
					}
					if (xmlObj!=null) {
						Element eRefDocSource = doc.createElement("ReferenceDocumentSource");
						XMLHandler.setNodeValue(eRefDocSource, xmlObj.getReferenceDocumentSource());
						eValue.appendChild(eRefDocSource);			
				    	if (xmlObj.getDocument().getDocumentElement() != null) 
				    	{
				    		XMLHandler.setNodeValue(eValue, xmlObj.getFormattedContent());
				    	}
					}
					Element eXsdURL = doc.createElement("SchemaURI");
					String xsdUrl = getXsdURL();
					if (xsdUrl == null) {
						XMLHandler.setNodeValue(eXsdURL, "");
					} else {
						XMLHandler.setNodeValue(eXsdURL, xsdUrl);
					}
					eContextItem.appendChild(eXsdURL);
			
			
					Element eXsdElement = doc.createElement("SchemaElement");
					String xsdElement = getXsdElementName();
					if (xsdElement == null) {
						XMLHandler.setNodeValue(eXsdElement, "");
					} else {
						XMLHandler.setNodeValue(eXsdElement, xsdElement);
					}
					eContextItem.appendChild(eXsdElement);
			
					Element eValidateOnExec = doc.createElement("ValidateXMLOnExecution");
					boolean isValidateOnExec = isValidateOnExecution();
					XMLHandler.setNodeValue(eValidateOnExec, ConversionUtil.booleanToString(isValidateOnExec));
					eContextItem.appendChild(eValidateOnExec);
					
					break;
				}
				case BINARY:
				{
					BinaryData bData;
					try {
						bData = var.binaryValue();
						String encoding = bData.getEncoding();
						String mimeType=bData.getMime();
						// The bytes are Base64-encoded so binary data can live in XML text.
						// Encoding and MimeType become child elements that CreateFromNode reads
						// back by name.
						String encodedString = new String(Base64Util.encode(bData.getData()),"UTF-8");
						// Null encoding and mime type are written as empty strings, so the child
						// elements are always present.
						if (encoding==null) {
							encoding="";
						}
						if (mimeType==null) {
							mimeType="";
						}

						Element eEncoding = doc.createElement("Encoding");
						Element eMimeType = doc.createElement("MimeType");

						XMLHandler.setNodeValue(eEncoding,encoding);
						XMLHandler.setNodeValue(eMimeType,mimeType);
						
						eValue.appendChild(eEncoding);
						eValue.appendChild(eMimeType);

						XMLHandler.setNodeValue(eValue, encodedString);
							
						//TODO: do we want to validate the mimetype?
					} catch (Exception e) {
						ConsoleLogger.error("Error Setting Binary Value", e);
					} 
					
					break;
				}
				case LIST:
				{
					try {
						List list = var.listValue();
						String strList = ConversionUtil.listToString(list);
						XMLHandler.setNodeValue(eValue, strList);
					} catch (DataConversionException e) {
						ConsoleLogger.error("Error Setting List Value", e);
					}
					
					break;
				}
				case MAP:
				{
					try {
						Map map = var.mapValue();
						String str = ConversionUtil.mapToString(map);
						XMLHandler.setNodeValue(eValue, str);
					} catch (DataConversionException e) {
						ConsoleLogger.error("Error Setting Map Value", e);
					}
					break;
				}
				case PASSWORD:
				{
					try {
						PasswordData pwdf = var.passwordValue();
						
						// Only the encoded form of the password is written. CreateFromNode and
						// populateValue rebuild it from that encoded form.
						XMLHandler.setNodeValue(eValue, pwdf.getEncodedValue());
						
					} catch (Exception e) {
						ConsoleLogger.error("Error Setting Password Value", e);
					}
					
					break;
				}
				default:
				{
					try {
						String str = null;
						// A null variant is written as an empty string and is not dropped.
						if (!var.isNull())
						{
							str = var.stringValue();
						}
						if (str == null)
						{
							str = "";
						}
						XMLHandler.setNodeValue(eValue, str);
					} catch (DataConversionException e) {
						ConsoleLogger.error("Error Setting Node Value", e);
					}
					break;
				}
			}		
		} else {
			Object oValue = getValue();
			if (oValue!=null) {
				try
				{
					String[] sInputs = null;
					// Any value that is not built in and not a variant is treated as a component.
					// Each declared input becomes a child element of Value, named after the input,
					// and the reload path matches children by the same names.
					sInputs = IntrospectionUtilities.GetInputs(oValue);
					int nInputs = sInputs.length;
					for (int i = 0; i < nInputs; i++) {
						String sInputName = sInputs[i];

						// A failure on one input is logged and skipped, so the remaining inputs
						// are still written.
						try
						{ 
							Element eInput = doc.createElement(sInputName);
							
							eValue.appendChild(eInput);
			
							if (eInput != null)
							{
								//component value --- set type as well, grab first type of set and get that.
								TypeInfo ti = IntrospectionUtilities.GetTypeInfo(oValue, sInputName);
		
								if (ti==null){
									//no type info, write it as a string
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								} else if (ti.getType() == com.sap.lhcommon.xml.XMLDataType.class) {
									
									Object retValue = IntrospectionUtilities.Get(oValue, sInputName);
									XMLDataType xmlObj = null;
									if (retValue instanceof XMLDataType)
									{
										xmlObj = (XMLDataType)retValue;
									}
									else if (retValue instanceof String)
									{
										String sValue = (String)retValue;
										if (StringUtil.isNullOrEmpty(sValue))
										{
											xmlObj = new XMLDataType();
										}
										else
										{
											xmlObj = new XMLDataType((String)retValue);
										}
									}
									//special case if is xml to write ref doc source out.
									Element eRefDocSource = doc.createElement("ReferenceDocumentSource");
									if (xmlObj == null)
									{
										XMLHandler.setNodeValue(eRefDocSource, "");
									}
									else
									{
										XMLHandler.setNodeValue(eRefDocSource, xmlObj.getReferenceDocumentSource());
									}
									eInput.appendChild(eRefDocSource);			
							    	if (xmlObj != null && xmlObj.getDocument().getDocumentElement() != null) 
							    	{
							    		XMLHandler.setNodeValue(eInput, xmlObj.getFormattedContent());
							    	}
									Element eXsdURL = doc.createElement("SchemaURI");
									String xsdUrl = getXsdURL();
									if (xsdUrl == null) {
										XMLHandler.setNodeValue(eXsdURL, "");
									} else {
										XMLHandler.setNodeValue(eXsdURL, xsdUrl);
									}
									// The schema elements for an XML-typed component input go on
									// the ContextItem element, not the input. They also use this
									// item's XSD settings rather than anything on the input.
									eContextItem.appendChild(eXsdURL);
							
							
									Element eXsdElement = doc.createElement("SchemaElement");
									String xsdElement = getXsdElementName();
									if (xsdElement == null) {
										XMLHandler.setNodeValue(eXsdElement, "");
									} else {
										XMLHandler.setNodeValue(eXsdElement, xsdElement);
									}
									eContextItem.appendChild(eXsdElement);
							
									Element eValidateOnExec = doc.createElement("ValidateXMLOnExecution");
									boolean isValidateOnExec = isValidateOnExecution();
									XMLHandler.setNodeValue(eValidateOnExec, ConversionUtil.booleanToString(isValidateOnExec));
									eContextItem.appendChild(eValidateOnExec);		
									
								} else if (ti.getType() == Integer.class) {
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								} else if (ti.getType() == Double.class) {
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								} else if (ti.getType() == Boolean.class) {
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								} else if (ti.getType() == Calendar.class) {
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								} else if (ti.getType() == Context.class) {
									Context ctx = (Context)IntrospectionUtilities.Get(oValue, sInputName);
									// The placeholder element is replaced by the element the
									// Context or list writes for itself under the same name. That
									// keeps populateValue's by-name lookup working.
									eValue.removeChild(eInput);
									Element eContext = ctx.saveToNode(doc, sInputName);
									eValue.appendChild(eContext);
								} else if (ti.getType() == NameValuePairList.class) {
									NameValuePairList nvlist = (NameValuePairList)IntrospectionUtilities.Get(oValue, sInputName);
									eValue.removeChild(eInput);
									Element eNameValuePairList = nvlist.saveToNode(doc, sInputName);
									eValue.appendChild(eNameValuePairList);
								}
								else
								if (ti.getType()==PasswordData.class)
								{
									Object get = IntrospectionUtilities.Get(oValue, sInputName);
									// A null password input throws here. The per-input catch logs
									// it and continues.
									XMLHandler.setNodeValue(eInput,((PasswordData)get).getEncodedValue());
								}
								else
								{
									XMLHandler.setNodeValue(eInput, DataTypes.objectToString(IntrospectionUtilities.Get(oValue, sInputName)));
								}
		
							} //input != null
						}
						catch (Exception ex)
						{ 
							ConsoleLogger.error("error Serializing Context Item Input:" +sInputName, ex);
						}
					}
					
					// Dynamic inputs and outputs are saved only for the action types listed in
					// ALLOW_DYNAMIC_ELEMENT_SAVES. For other actions they are not written, so a
					// reload cannot recover them.
					if (oValue instanceof NewActionWrapper) {
						NewActionWrapper action = (NewActionWrapper)oValue;
	            		String type = action.getActionType();
	            		if (!StringUtil.isNullOrEmpty(type) && ALLOW_DYNAMIC_ELEMENT_SAVES.contains(type))
	            		{
		            		List<String> inputNames = action.getDynamicInputNames();
		            		if (inputNames!=null && inputNames.size() > 0) {
		            			Element eInputs = doc.createElement("Inputs");
			            		for (String inputName : inputNames) {
			            			VariantData inputValue = action.getDynamicValue(inputName);
			            			// Each dynamic value is wrapped in a nested ContextItem, and
			            			// saveToNode is called recursively. CreateFromNode reads these
			            			// back from the Inputs and Outputs children.
			            			ContextItem item = new ContextItem(inputName,inputValue);
			            			Element eInput = item.saveToNode(doc);
			            			eInputs.appendChild(eInput);
			            		}
			            		eValue.appendChild(eInputs);
		            		}
		            		
		            		List<String> outputNames = action.getDynamicOutputNames();
		            		if (outputNames!=null && outputNames.size() > 0) {
		            			Element eOutputs = doc.createElement("Outputs");
		            			
			            		for (String outputName : outputNames) {
			            			VariantData outputValue = action.getDynamicValue(outputName);
			            			ContextItem item = new ContextItem(outputName,outputValue);
			            			Element eOutput = item.saveToNode(doc);
			            			eOutputs.appendChild(eOutput);
			            		}
			            		eValue.appendChild(eOutputs);
		            		}
	            		}
	            	}
				}
				catch (Exception ex)
				{
					ConsoleLogger.error("error Serializing Context Item", ex);
				}
			}	
		}

		Element eReadOnly = doc.createElement("ReadOnly");
		// ReadOnly and AlertXMLAssigned are always written last, whatever happened to the value
		// above.
		XMLHandler.setNodeValue(eReadOnly, DataTypes.objectToString(new Boolean(isReadOnly())));
		eContextItem.appendChild(eReadOnly);
		
		Element eAssignXML = doc.createElement("AlertXMLAssigned");
		XMLHandler.setNodeValue(eAssignXML, DataTypes.objectToString(new Boolean(isCheckBoxSelected())));
		eContextItem.appendChild(eAssignXML);
 		return eContextItem;
	} 

	
	/**
	 * Constructs a ContextItem object by parsing a Node for get specific values.
	 *
	 * @param catalog the catalog used to instantiate component values
	 * @param node the Node that represents this ContextItem object
	 * @return the ContextItem, or null if the node has no name
	 */
	public static ContextItem CreateFromNode(ComponentCatalogManager catalog, Element node) {
		String sName = XMLHandler.getElementValueByTagName(node, "Name");
		String sDescription = XMLHandler.getElementValueByTagName(node, "Description");
		String sXsdURL = null;
		String sXSDElementName = null;
		String sValidateOnExecution = null;
		
		double dMinRange = XMLHandler.getDoubleElementValueByTagName(node, "MinRange");
		double dMaxRange = XMLHandler.getDoubleElementValueByTagName(node, "MaxRange");
		boolean bReadOnly = XMLHandler.getBooleanElementValueByTagName(node, "ReadOnly");
		
		Element eValue = XMLHandler.getElementByTagName(node, "Value");
		String sValue = XMLHandler.getElementValueByTagName(node, "Value");
		String sType = XMLHandler.getSchemaDataType(eValue);
		String isXMLAssigned = XMLHandler.getElementValueByTagName(node, "AlertXMLAssigned");
		ContextItem ctxItem = null;
		
		Object oValue=null;

		// The typed-variant path is tried first. Any exception leaves oValue null, and the item
		// then falls through to the legacy type-name parsing below instead of failing.
		if (VariantDataTypes.isTypeFromSchema(sType))
		{
			try
			{
				VariantDataTypes type = VariantDataTypes.getTypeFromSchema(sType);
				oValue = VariantData.createVariantDataByType(type, sValue);
			}
			catch (Exception e)
			{
				
			}
		}

		if (oValue != null) 
		{
			//special case if is xml to write ref doc source out.
			if (oValue instanceof VariantData)
			{
				if (((VariantData)oValue).getType() == VariantDataTypes.XML)
				{
					try
					{
						XMLDataType xmlObj = ((VariantData)oValue).xmlValue();
						xmlObj.setReferenceDocumentSource(XMLHandler.getElementValueByTagName(eValue, "ReferenceDocumentSource"));
					}
					catch (DataConversionException e)
					{
						ConsoleLogger.error("Create from node", e);
					}
				}
			}
		}
		else
		{
			// This is the default when no branch matches. It is only reached from the component
			// branch if the catalog lookup is skipped, which never happens, so in practice every
			// branch replaces it.
			oValue = sValue;
			
			// sType is dereferenced without a null check. A Value element with no xsi:type
			// attribute, or a missing Value element, depends on what getSchemaDataType returns for
			// that case.
			if (sType.equals("String")) {
				oValue = sValue;
			} else
			if (sType.equals("Boolean")) {
				oValue = DataTypes.parseBoolean(sValue);
			} else
			if (sType.equals("Integer"))
			{
				oValue = DataTypes.parseInteger(sValue);
			} else
			if (sType.equals("Double"))
			{
				oValue = DataTypes.parseDouble(sValue);
			} else
			if (sType.equals("DateTime"))
			{
				oValue = DataTypes.parseDateTime(sValue);
			} else
			if (sType.equals("Binary"))
			{
				// If Base64 decoding fails, the empty byte array remains as the value rather than
				// a BinaryData.
				oValue = new byte[0];
				String encoding = XMLHandler.getElementValueByTagName(eValue, "Encoding");
				String mimeType = XMLHandler.getElementValueByTagName(eValue, "MimeType");
				try
				{
					oValue = new BinaryData(Base64Util.decode(sValue),mimeType,encoding);
				} catch (IOException e)
				{
					ConsoleLogger.error(e);
				}
	
			} else
			if (sType.equals("List"))
			{
				oValue = DataTypes.parseList(sValue);
			} else
			if (sType.equals("Map"))
			{
				oValue = DataTypes.parseMap(sValue);
	
			} 
			else
			if (sType.equals("Xml") || sType.equals("4096"))
			{
				XMLDataType xmlObj = new XMLDataType();
				
				// The content is trimmed because saveToNode writes formatted content. Leading
				// whitespace would otherwise reach the XML parser.
				xmlObj.assignXml(sValue.trim());
				xmlObj.setReferenceDocumentSource(XMLHandler.getElementValueByTagName(eValue, "ReferenceDocumentSource"));

				oValue = xmlObj;
				} 
				 else 
				 {
					// Any type name not listed above is treated as a component class name to be
					// looked up in the catalog.
					oValue = catalog.getComponentInstanceFromPartialClassName( sType);
					if (oValue==null)
					{
						ConsoleLogger.error("Unable to deserialize action : " +sType);
					}
					else
					{
						try
						{ 
							String[] sInputs = null;
							String[] sOutputs=null;
							sInputs = IntrospectionUtilities.GetInputs(oValue);
							sOutputs = IntrospectionUtilities.GetOutputs(oValue);
							Set<String> inputsSet=new LinkedHashSet<String>();
							if (sInputs != null)
							{
								int n = sInputs.length;
								for (int i = 0; i < n; i++)
								{
									inputsSet.add(sInputs[i]);
								}
							}
							Set<String> outputSet = new LinkedHashSet<String>();
							if (sOutputs != null)
							{
								int n = sOutputs.length;
								for (int i = 0; i < n; i++)
								{
									outputSet.add(sOutputs[i]);
								}
							}
							// FileList is seeded with the sample document before the stored
							// children are applied. A stored FileList child therefore overwrites
							// it, and an item saved without one keeps the sample.
							if ("FTPGetFileList".equals(sType)) {
								Document fileListDoc = FTPGetFileListDialog.getSampleDocument();
								IntrospectionUtilities.RawSet(oValue, "FileList", new XMLDataType(fileListDoc));
							}
							NodeList childNodes = eValue.getChildNodes();
							int n = childNodes.getLength();
							for (int i=0;i<n;i++) {
								Node childNode = childNodes.item(i);
								if (childNode instanceof Element) {
									Element eChild = (Element)childNode;
								
									String nodeName = eChild.getNodeName();
									String sInputName = nodeName;
									if (!StringUtil.isNullOrEmpty(nodeName)) {
										
										// Inputs and Outputs are reserved wrapper names for
										// dynamic values. A declared component property with
										// either name would never be restored from its own
										// element.
										if (!nodeName.equals("Inputs") && !nodeName.equals("Outputs")) {
											// Only names declared by the component are restored.
											// When a name appears in both the inputs and the
											// outputs, it is treated as an input. Unknown child
											// elements are ignored silently.
											if (inputsSet.contains(nodeName)){

												//					component value --- set type as well, grab first type of set and get that.
												TypeInfo ti = IntrospectionUtilities.GetTypeInfo(oValue, sInputName);
												Object setValue = null;
												if (ti!=null){
													setValue = populateValue(oValue, sInputName, eChild, catalog, ti.getType());
													
												} else {
													ConsoleLogger.error("Could Not Populate Value "+sInputName+" "+sName);
												}
												// RawSet is still called when the type info is
												// missing, so the property is set to null rather
												// than left at its component default.
												IntrospectionUtilities.RawSet(oValue, sInputName, setValue);
											}else	
											if (outputSet.contains(nodeName)){
												TypeInfo ti = IntrospectionUtilities.GetTypeInfo(oValue, sInputName);
												Object setValue=null;
												if (ti!=null){
													setValue =  populateValue(oValue, sInputName, eChild, catalog, ti.getType());

												} else {
													ConsoleLogger.error("Could Not Populate Value "+sInputName+" "+sName);
												}
												IntrospectionUtilities.RawSet(oValue, sInputName, setValue);
											}
										} else {
											boolean isInput = nodeName.equals("Inputs");
											if (oValue instanceof NewActionWrapper)
											{
												NewActionWrapper action = (NewActionWrapper)oValue;
							            		NodeList contextItemNodes = eChild.getChildNodes();
							            		int k = contextItemNodes.getLength();
												
												for (int j=0;j<k;j++) {
													Node contextItemNode = contextItemNodes.item(j);
													if (!(contextItemNode instanceof Element)) {
														continue;
													}
													
													// Each element child of an Inputs or Outputs element
													// is parsed recursively; other nodes are skipped. A
													// null item coming back from a child without a Name
													// would make the outer catch abandon the remaining
													// dynamic values.
													ContextItem item = CreateFromNode(catalog, (Element)contextItemNode);
													// The dynamic value is cast to VariantData. A child
													// whose stored type did not yield a variant, such as
													// a component value, raises a ClassCastException
													// here, and the whole component load falls into the
													// outer catch.
													action.setDynamicValue(item.getName(),(VariantData)item.getValue(),isInput);
												}
												// This flag is set only after every dynamic child
												// has been applied. If any child throws, the flag
												// stays unset.
												action.setLoadedDynamics(true);
												
							            	}
										}
									}
								}
							}
							
						} catch (Exception ex) {
							ConsoleLogger.error("Create from node", ex);
						} 
					}

				}			
		}

		// A node without a Name yields null even when the value was parsed successfully, so
		// callers must handle a null result.
		if (sName != null)
		{
		 sXsdURL = XMLHandler.getElementValueByTagName(node, "SchemaURI");
			sXSDElementName = XMLHandler.getElementValueByTagName(node, "SchemaElement");
			sValidateOnExecution = XMLHandler.getElementValueByTagName(node, "ValidateXMLOnExecution");
			// The XML form of the constructor is chosen only when both schema elements are
			// present. saveToNode writes them only for XML values, so non-XML items take the plain
			// constructor below.
			if (sXsdURL != null && sXSDElementName != null)
			{
				//validate on execution defaults to true if missing or unparsable.
				boolean validateOnExec = true;
				if (StringUtil.isNullOrEmpty(sValidateOnExecution))
				{
					validateOnExec = true;
				}
				else
				{
					try
					{
						validateOnExec = ConversionUtil.stringToBoolean(sValidateOnExecution);
					}
					catch (DataConversionException e)
					{
						validateOnExec = true;
					}
				}
				ctxItem = new ContextItem(sName, sDescription, sXsdURL, sXSDElementName, validateOnExec, dMinRange, dMaxRange, bReadOnly, oValue);
				// An absent AlertXMLAssigned element leaves the flag at its default of false. Any
				// text other than a case-insensitive "true" clears it.
				if (!StringUtil.isNullOrEmpty(isXMLAssigned))
				{
					if (Boolean.parseBoolean(isXMLAssigned))
					{
						ctxItem.setCheckBoxSelected(true);
					}
					else
					{
						ctxItem.setCheckBoxSelected(false);
					}
				}
				return ctxItem;
			}
			 ctxItem =  new ContextItem(sName, sDescription, dMinRange, dMaxRange, bReadOnly, oValue);
			if (!StringUtil.isNullOrEmpty(isXMLAssigned))
			{
				if (Boolean.parseBoolean(isXMLAssigned))
				{
					ctxItem.setCheckBoxSelected(true);
				}
				else
				{
					ctxItem.setCheckBoxSelected(false);
				}
			}
			return ctxItem;
		}

		return null;
	}

	public String toString() {
		return getName();
	}


	public long getId() {
		return id;
	}

	public void setId(long i) {
		this.id = i;
	}
	
	/**
	 * Duplicates a ContextItem. Since values may themselves be composite objects 
	 * the only way to fully duplicate it is to save/reload it. This is very inefficient. 
	 * It is best to directly instatiate a ContextItem and provide the object you wish 
	 * to store within it rather than attempting to reuse an existing ContextItem unless 
	 * you really know what you are doing.
	 * @param orig The ContextItem to be duplicated
	 * @return A Reference to the duplicated ContextItem
	 */
	public static ContextItem copy(ContextItem orig) {
		// A null original yields a fresh empty item instead of null.
		if (orig == null) {
			return new ContextItem();
		}
		// The copy is a full save and reload. Anything saveToNode does not write, such as the id,
		// is not carried over, and values that fail to serialize are lost in the copy.
		Document doc = com.sap.lhcommon.xml.XMLHandler.createDocument();
		Element elem = orig.saveToNode( doc);
		return CreateFromNode(ComponentCatalogManager.getRemoteInstance(), elem);
	}

	public boolean isXml() {
		if (_value instanceof VariantData) {
			return ((VariantData)_value).getType() == VariantDataTypes.XML;
		} else {
			return getType() == XMLDataType.class;
		}
	}
	
	
	/**
	 * This rebuilds one component input from its child element according to the declared target
	 * class. Unrecognized classes get the element's raw text.
	 */
	private static Object populateValue(Object oValue,String sInputName,Element eChild,ComponentCatalogManager catalog, Class targetClass)
	{
		if (targetClass == null)
		{
			ConsoleLogger.error("No Type Found For " + sInputName);
			return null;
		}
		if (targetClass==com.sap.lhcommon.xml.XMLDataType.class) {
			String sXmlValue = XMLHandler.getNodeValue(eChild);
			XMLDataType xmlObj = new XMLDataType();
			// The text is trimmed before parsing, just as the top-level XML value is in
			// CreateFromNode.
			xmlObj.assignXml(sXmlValue.trim());
			xmlObj.setReferenceDocumentSource(XMLHandler.getChildElementValueByTagName(eChild, "ReferenceDocumentSource"));
			return xmlObj;
		} else if (targetClass==Integer.class){
			return DataTypes.parseInteger(XMLHandler.getNodeValue(eChild));
		} else if (targetClass==Long.class){
			return DataTypes.parseLong(XMLHandler.getNodeValue(eChild));
		} else if (targetClass==Double.class){
			return DataTypes.parseDouble(XMLHandler.getNodeValue(eChild));
		} else if (targetClass==Boolean.class){
			return DataTypes.parseBoolean(XMLHandler.getNodeValue(eChild));
		} else if (targetClass==Calendar.class){
			return DataTypes.parseDateTime(XMLHandler.getNodeValue(eChild));
		} else if (targetClass==NameValuePairList.class){
			NameValuePairList nvlist = new NameValuePairList();
			nvlist.LoadFromNode(eChild);
			return nvlist;
		} else if (targetClass==Context.class){
			Context ctx = new Context();
			ctx.LoadFromNode(catalog, eChild);
			return ctx;
		} else if (List.class.isAssignableFrom(targetClass)) {
			//This is a list
			return DataTypes.parseList(XMLHandler.getNodeValue(eChild));
		} else if (Map.class.isAssignableFrom(targetClass)) {
			//This is a map
			return DataTypes.parseMap(XMLHandler.getNodeValue(eChild));
			
		} 
		else if (targetClass==PasswordData.class)
		{
			String encodedValue = XMLHandler.getNodeValue(eChild);
			PasswordData pass = new PasswordData();
			try
			{
				// The value is first read as an already-encoded password. If that fails, it is
				// reused as a plain value and the error is logged, so a password is still
				// returned.
				pass = new PasswordData(encodedValue,true);
			}
			catch (Exception ex)
			{
				pass = new PasswordData(encodedValue);
				ConsoleLogger.error(ex);
			}
			return pass;
		} 
		else
		{
			return XMLHandler.getNodeValue(eChild);
		}
	}

	/**
	 * @return Returns the isCheckBoxSelected.
	 */
	public boolean isCheckBoxSelected() {
		return isCheckBoxSelected;
	}

	/**
	 * @param isCheckBoxSelected The isCheckBoxSelected to set.
	 */
	public void setCheckBoxSelected(boolean isCheckBoxSelected) {
		this.isCheckBoxSelected = isCheckBoxSelected;
	}
}
