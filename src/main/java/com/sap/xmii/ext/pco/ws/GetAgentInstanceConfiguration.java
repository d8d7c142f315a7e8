/*
 * JAXB root element carrying the instance argument of the GetAgentInstanceConfiguration operation.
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
    "instance"
})
@XmlRootElement(name = "GetAgentInstanceConfiguration")
public class GetAgentInstanceConfiguration {

    // The instance name is wrapped in a JAXBElement, so a null field omits the element while a
    // wrapper can send it as nil.
    @XmlElementRef(name = "instance", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<String> instance;

    public JAXBElement<String> getInstance() {
        return instance;
    }

    public void setInstance(JAXBElement<String> value) {
        this.instance = value;
    }
}
