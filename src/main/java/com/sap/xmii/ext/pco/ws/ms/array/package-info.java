/**
 * Places every JAXB-mapped element in this package in the namespace given, with elements
 * qualified.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sap.xmii.ext.pco.ws.ms.array;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
