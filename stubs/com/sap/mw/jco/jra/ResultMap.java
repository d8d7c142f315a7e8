// Stand-in for the SAP JCo resource adapter, JRA (com.sap.mw.jco.jra.ResultMap).
package com.sap.mw.jco.jra;

import java.util.Date;

import javax.resource.cci.MappedRecord;

/**
 * A JRA record of named fields.
 */
public interface ResultMap extends MappedRecord {

    String getString(String name);

    void updateDate(String name, Date value);
}
