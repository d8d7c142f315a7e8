/*
 * Implements every IDataConsumer callback as a no-op, so all query lifecycle events, metadata and
 * printed values are discarded. It can stand in wherever a consumer is required but the results
 * are not needed, or serve as a base whose subclasses override only some callbacks.
 */
package com.sap.xmii.Illuminator.gui.workbench.consumers;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;

public class DefaultDataConsumer implements IDataConsumer {

    public void QueryBegin() {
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
    }

    public void PrintByte(byte value) {
    }

    public void PrintInteger(int value) {
    }

    public void PrintFloat(float value) {
    }

    public void PrintDouble(double value) {
    }

    public void PrintLong(long value) {
    }

    public void PrintTimestamp(long value) {
    }

    public void PrintString(String text) {
    }

    public void PrintText(String text) {
    }
}
