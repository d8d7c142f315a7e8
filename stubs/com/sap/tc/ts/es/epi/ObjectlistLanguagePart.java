// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.epi.ObjectlistLanguagePart).
package com.sap.tc.ts.es.epi;

/**
 * The text of a listed object in one language.
 */
public abstract class ObjectlistLanguagePart {
}
