/**
 * Places this package's root elements in one shared namespace while leaving nested elements
 * unqualified.
 */
@XmlSchema(namespace = "http://www.sap.com/MII", elementFormDefault = XmlNsForm.UNQUALIFIED)
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
