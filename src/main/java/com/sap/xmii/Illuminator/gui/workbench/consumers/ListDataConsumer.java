/*
 * Collects the values of a query result into one flat list in the order they arrive, boxing each
 * primitive and turning timestamps into Date objects. QueryBegin empties the list so each query
 * starts fresh, while metadata, dataset boundaries, completion and errors are ignored, so the list
 * keeps no row or column structure.
 */
package com.sap.xmii.Illuminator.gui.workbench.consumers;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListDataConsumer implements IDataConsumer {

    private java.util.List list = new ArrayList();

    /**
     * Returns the live list, not a copy; the next QueryBegin clears it.
     */
    public List getList() {
        return list;
    }

    public void QueryBegin() {
        this.list.clear();
    }

    public void DataBegin() {
    }

    public void DatasetStart() {
    }

    public void DatasetEnd() {
    }

    public void DataEnd() {
    }

    public void QueryComplete() {
    }

    public void QueryError(String strError) {
    }

    public void ProcessMetaData(MetaData[] metaData) {
        int n = 0;
    }

    public void PrintByte(byte value) {
        list.add(new Byte(value));
    }

    public void PrintInteger(int value) {
        list.add(new Integer(value));
    }

    public void PrintFloat(float value) {
        list.add(new Float(value));
    }

    public void PrintDouble(double value) {
        list.add(new Double(value));
    }

    public void PrintLong(long value) {
        list.add(new Long(value));
    }

    public void PrintTimestamp(long value) {
        list.add(new Date(value));
    }

    public void PrintString(String text) {
        list.add(text);
    }

    public void PrintText(String text) {
        list.add(text);
    }
}
