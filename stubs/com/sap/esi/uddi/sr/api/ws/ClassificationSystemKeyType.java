// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ClassificationSystemKeyType).
package com.sap.esi.uddi.sr.api.ws;

import javax.xml.namespace.QName;

/**
 * The key of a classification system.
 */
public class ClassificationSystemKeyType {

    private String uddiKey;
    private QName qname;

    public String getUddiKey() {
        return uddiKey;
    }

    public void setUddiKey(String value) {
        uddiKey = value;
    }

    public QName getQname() {
        return qname;
    }

    public void setQname(QName value) {
        qname = value;
    }
}
