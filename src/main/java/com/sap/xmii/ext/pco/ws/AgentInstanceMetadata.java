/*
 * JAXB binding for one agent instance's metadata: description, list of endpoint URLs and name.
 * Field access maps each field to the element named in its annotation, and propOrder fixes their
 * order when marshalled. PCoManager reads getName().getValue() to identify agents in state and log
 * calls.
 */
package com.sap.xmii.ext.pco.ws;

import com.sap.xmii.ext.pco.ws.ms.array.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AgentInstanceMetadata", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "description",
    "endpointUrls",
    "name"
})
public class AgentInstanceMetadata {

    // Each field holds a JAXBElement rather than a bare value, so a null field means the element
    // is absent while a wrapper can also mark a nil element.
    @XmlElementRef(name = "Description", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> description;
    @XmlElementRef(name = "EndpointUrls", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<ArrayOfstring> endpointUrls;
    @XmlElementRef(name = "Name", namespace = "urn:sap.com:pco.contracts", type = JAXBElement.class)
    protected JAXBElement<String> name;

    public JAXBElement<String> getDescription() {
        return description;
    }

    public void setDescription(JAXBElement<String> value) {
        this.description = value;
    }

    // Endpoint URLs are a wrapped string array whose inner list is reached through getValue.
    public JAXBElement<ArrayOfstring> getEndpointUrls() {
        return endpointUrls;
    }

    public void setEndpointUrls(JAXBElement<ArrayOfstring> value) {
        this.endpointUrls = value;
    }

    public JAXBElement<String> getName() {
        return name;
    }

    public void setName(JAXBElement<String> value) {
        this.name = value;
    }
}
