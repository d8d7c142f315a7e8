package com.sap.xmii.bls.executables.actions.reference;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.schema.SchemaToXmlConverter;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.actions.reference.RefDocLoader;
import com.sap.xmii.xacute.actions.reference.RefSchemaLoader;
import com.sap.xmii.xacute.core.DBSchemaResolver;

import org.w3c.dom.Document;

public class ReferenceActions
{
	@Action(name = "RefDocLoader", icon = "/com/sap/xmii/bls/executables/actions/reference/icons/RefDocLoader.png")
	@Outputs(names = "XmlContent", types = VariantDataTypes.XML)
	@MimicLegacyConfiguration(actionClass = RefDocLoader.class)
	public static boolean docLoader(IActionInstance action,
									@Input(name = "LoadAtRuntime") boolean bLoad,
									@Input(name = "ReferenceDocumentName") String xml)
			throws InvalidVariableException, DataConversionException
	{
		boolean bResult = false;
		// With loading off, nothing is read and the step still reports success.
		if (bLoad)
		{
			XMLDataType result = null;
			try
			{
				if( xml !=null && ! xml.contains( "://" ) ){
					xml = "db://" + xml;
				}
				
				result = new XMLDataType(DbFileUtils.getFileAsDocument(xml, false));
				action.setActionResult("XmlContent", result);
				bResult = true;
			}
			catch (Exception ex)
			{
				action.log(LogLevel.ERROR, "RefDocLoader Error", ex);
			}
			
			// After an exception, result is still null, so an empty document is published and
			// false is returned.
			if (result == null)
				result = new XMLDataType();
			
			action.setActionResult("XmlContent", result);
		}
		else
		{
			bResult = true;
		}
		
		return bResult;
	}
	
	@Action(name = "RefSchemaLoader", icon = "/com/sap/xmii/bls/executables/actions/reference/icons/RefSchemaLoader.png")
	@Outputs(names = "XmlContent", types = VariantDataTypes.XML)
	@MimicLegacyConfiguration(actionClass = RefSchemaLoader.class)
	public static boolean schemaLoader(IActionInstance action,
									   @Input(name = "LoadAtRuntime") boolean bLoad,
									   @Input(name = "ReferenceSchemaName") String xsd,
									   @Input(name = "ElementName") String element)
			throws InvalidVariableException, DataConversionException
	{
		boolean bResult = false;
		if (bLoad)
		{
			Document result = null;
			try
			{
				// Same prefix rule as docLoader, applied before both the schema read and the
				// resolver path.
				if( xsd!=null && !xsd.contains( "://" ) ){
					xsd = "db://" + xsd;
				}
				
				Document doc = DBFileActionHandler.getFileAsDocument(xsd);
				// The resolver is built from FileConstants.getPath of the prefixed name and passed
				// to the converter with the parsed schema and element name. The generated XML text
				// is then parsed back into a Document.
				String xml = SchemaToXmlConverter.CreateInstanceContentFromSchema(new DBSchemaResolver(FileConstants.getPath( xsd )),
						doc, element);
				result = XMLHandler.createDocument(xml);
				bResult = true;
			}
			catch (Exception ex)
			{
				action.log(LogLevel.ERROR, "RefSchemaLoader Error", ex);
			}
			
			// A failure in reading, converting or parsing leaves result null, which yields the
			// empty fallback output.
			if (result != null)
			{
				action.setActionResult("XmlContent", new XMLDataType(result));
			}
			else
			{
				action.setActionResult("XmlContent", new XMLDataType());
			}
			
		}
		else
			bResult = true;
		
		return bResult;
	}
}
