/*
 * JAXB root element for the argument-free GetAgentInstanceMetadata request.
 */
package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * No fields, so it marshals as an empty element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "GetAgentInstanceMetadata")
public class GetAgentInstanceMetadata {
}
