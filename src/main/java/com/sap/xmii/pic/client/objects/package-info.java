/**
 * Places this package's JAXB types in one XML namespace, with local elements unqualified.
 */
@XmlSchema(namespace = "http://www.sap.com/MII", elementFormDefault = XmlNsForm.UNQUALIFIED)
package com.sap.xmii.pic.client.objects;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
