/*
 * JAXB root element for the GetAgentInstanceLogResponse reply, whose result is a wrapped string
 * array.
 */
package com.sap.xmii.ext.pco.ws;

import com.sap.xmii.ext.pco.ws.ms.array.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getAgentInstanceLogResult"
})
@XmlRootElement(name = "GetAgentInstanceLogResponse")
public class GetAgentInstanceLogResponse {

    // The log lines are reached through getValue and then the array type's list. A null field
    // means the element was absent.
    @XmlElementRef(name = "GetAgentInstanceLogResult", namespace = "urn:sap.com:pco.management", type = JAXBElement.class)
    protected JAXBElement<ArrayOfstring> getAgentInstanceLogResult;

    public JAXBElement<ArrayOfstring> getGetAgentInstanceLogResult() {
        return getAgentInstanceLogResult;
    }

    public void setGetAgentInstanceLogResult(JAXBElement<ArrayOfstring> value) {
        this.getAgentInstanceLogResult = value;
    }
}
