// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The indexes of a table.
 */
public class DbIndexes {

    private final List<DbIndex> indexes = new ArrayList<DbIndex>();

    DbIndexes() {
    }

    public void add(DbIndex index) {
        indexes.add(index);
    }

    List<DbIndex> list() {
        return indexes;
    }

    void writeXml(PrintWriter out, String offset) {
        out.println(offset + "<indexes>");
        for (int i = 0; i < indexes.size(); i++) {
            indexes.get(i).writeXml(out, offset + "  ");
        }
        out.println(offset + "</indexes>");
    }

    static DbIndexes readXml(XmlMap map) {
        DbIndexes indexes = new DbIndexes();
        List<XmlMap> list = map.getXmlMaps("index");
        for (int i = 0; i < list.size(); i++) {
            indexes.add(DbIndex.readXml(list.get(i)));
        }
        return indexes;
    }
}
