/*
 * Carries a described variant value together with the schema location and schema element name it
 * refers to.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;

public class XmlSchemaVaraintData extends DescribedVariantData
{

	private static final long serialVersionUID = 1L;

	private String schemaUri;
	private String schemaElement;
	
	public XmlSchemaVaraintData(DescribedVariantData type, String schemaUri, String element)  throws DataConversionException
	{
		super(type);
		this.schemaUri = schemaUri;
		this.schemaElement = element;
	}

	/**
	 * Returns the schema location given at construction, unchanged.
	 */
	public String getSchemaUrl()
	{
		return this.schemaUri;
	}
	
	public String getSchemaElement()
	{
		return this.schemaElement;
	}
}
