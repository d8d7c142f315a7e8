/*
 * JAXB wrapper for a sequence of PCoRuntimeInfo elements. PCoManager reads it to build the
 * name-to-status map.
 */
package com.sap.xmii.ext.pco.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPCoRuntimeInfo", namespace = "urn:sap.com:pco.contracts", propOrder = {
    "pCoRuntimeInfo"
})
public class ArrayOfPCoRuntimeInfo {

    @XmlElement(name = "PCoRuntimeInfo", namespace = "urn:sap.com:pco.contracts", nillable = true)
    protected List<PCoRuntimeInfo> pCoRuntimeInfo;

    // Lazily creates the list, so callers can iterate without a null check. The returned list is
    // the live backing list.
    public List<PCoRuntimeInfo> getPCoRuntimeInfo() {
        if (pCoRuntimeInfo == null) {
            pCoRuntimeInfo = new ArrayList<>();
        }
        return pCoRuntimeInfo;
    }
}
