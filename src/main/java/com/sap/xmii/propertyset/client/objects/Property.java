/*
 * JAXB-bound complex type Property that describes one property as text fields: name, description,
 * datatype, value, analysisRelevant and alias. Their XML order comes from propOrder, not from the
 * order of the accessors below.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property", propOrder = {"name", "description", "datatype", "value", "analysisRelevant", "alias"})
public class Property {

    // The schema marks this element as required, and a Property should not be sent without a name.
    @XmlElement(required = true)
    protected String name;
    protected String description;
    // This element is also required by the schema.
    @XmlElement(required = true)
    protected String datatype;
    // The value is kept as text whatever datatype says; nothing here converts it or checks it
    // against datatype.
    protected String value;
    // This flag is held as a String rather than a Boolean, so whatever text the XML carries is
    // passed through unchanged.
    protected String analysisRelevant;
    protected String alias;

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

	public String getDatatype() {
		return datatype;
	}

	public String getAlias() {
		return alias;
	}

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

	public String getAnalysisRelevant() {
		return analysisRelevant;
	}
	
	public void setAnalysisRelevant(String analysisRelevant) {
		this.analysisRelevant = analysisRelevant;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
