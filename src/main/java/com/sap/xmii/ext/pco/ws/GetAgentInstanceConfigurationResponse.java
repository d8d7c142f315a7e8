/*
 * JAXB root element for the GetAgentInstanceConfigurationResponse reply, holding its one text
 * result.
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
    "getAgentInstanceConfigurationResult"
})
@XmlRootElement(name = "GetAgentInstanceConfigurationResponse")
public class GetAgentInstanceConfigurationResponse {

    // The result is a wrapped string; null here means the element was absent, while a wrapper
    // around a nil element still needs its getValue checked.
    @XmlElementRef(name = "GetAgentInstanceConfigurationResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<String> getAgentInstanceConfigurationResult;

    public JAXBElement<String> getGetAgentInstanceConfigurationResult() {
        return getAgentInstanceConfigurationResult;
    }

    public void setGetAgentInstanceConfigurationResult(JAXBElement<String> value) {
        this.getAgentInstanceConfigurationResult = value;
    }
}
