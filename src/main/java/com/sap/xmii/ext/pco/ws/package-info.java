/**
 * Sets the default XML namespace for this package and makes element names namespace-qualified.
 */
@XmlSchema(namespace = "urn:sap.com:pco.management", elementFormDefault = XmlNsForm.QUALIFIED)
package com.sap.xmii.ext.pco.ws;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
