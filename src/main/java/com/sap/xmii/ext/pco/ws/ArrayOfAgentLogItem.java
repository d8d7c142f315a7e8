/*
 * JAXB wrapper for a sequence of AgentLogItem elements. PCoManager hands its list directly to
 * AgentLog.
 */
package com.sap.xmii.ext.pco.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfAgentLogItem", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "agentLogItem"
})
public class ArrayOfAgentLogItem {

    @XmlElement(name = "AgentLogItem", namespace = "urn:sap.com:pco.contracts", nillable = true)
    protected List<AgentLogItem> agentLogItem;

    // Creates an empty list on first access, so a reply without items gives an empty, mutable
    // list.
    public List<AgentLogItem> getAgentLogItem() {
        if (agentLogItem == null) {
            agentLogItem = new ArrayList<>();
        }
        return agentLogItem;
    }
}
