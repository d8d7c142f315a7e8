/*
 * JAXB wrapper for a sequence of AgentInstanceMetadata elements. The list is created lazily, so
 * the getter never returns null.
 */
package com.sap.xmii.ext.pco.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAgentInstanceMetadata", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "agentInstanceMetadata"
})
public class ArrayOfAgentInstanceMetadata {

    @XmlElement(name = "AgentInstanceMetadata", namespace = "urn:sap.com:pco.contracts", nillable = true)
    protected List<AgentInstanceMetadata> agentInstanceMetadata;

    // Returns the live list, not a copy: adding to it changes this object. Nil entries in the XML
    // can appear as null elements.
    public List<AgentInstanceMetadata> getAgentInstanceMetadata() {
        if (agentInstanceMetadata == null) {
            agentInstanceMetadata = new ArrayList<>();
        }
        return agentInstanceMetadata;
    }
}
