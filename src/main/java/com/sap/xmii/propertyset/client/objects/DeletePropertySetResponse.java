/*
 * JAXB-bound root element DeletePropertySetResponse that holds one optional succeeded flag.
 */
package com.sap.xmii.propertyset.client.objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"succeeded"})
@XmlRootElement(name = "DeletePropertySetResponse")
public class DeletePropertySetResponse {

    // An absent element leaves this field null rather than false, so isSucceeded() can return
    // null; check before unboxing.
    @XmlElement(defaultValue = "false")
    protected Boolean succeeded;

    public Boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(Boolean value) {
        this.succeeded = value;
    }

}
