/*
 * JAXB root element for the GetAgentInstanceMetadataResponse reply, carrying the wrapped agent
 * metadata array.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getAgentInstanceMetadataResult"
})
@XmlRootElement(name = "GetAgentInstanceMetadataResponse")
public class GetAgentInstanceMetadataResponse {

    // Two levels of unwrapping reach the agents: getValue on this wrapper, then
    // getAgentInstanceMetadata on the array, which never returns null.
    @XmlElementRef(name = "GetAgentInstanceMetadataResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<ArrayOfAgentInstanceMetadata> getAgentInstanceMetadataResult;

    public JAXBElement<ArrayOfAgentInstanceMetadata> getGetAgentInstanceMetadataResult() {
        return getAgentInstanceMetadataResult;
    }

    public void setGetAgentInstanceMetadataResult(JAXBElement<ArrayOfAgentInstanceMetadata> value) {
        this.getAgentInstanceMetadataResult = value;
    }
}
