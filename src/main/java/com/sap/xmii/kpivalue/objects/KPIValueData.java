/*
 * Holds one timestamped reading that Gson maps to the JSON keys TimeStamp and Value; the field-key
 * accessors expose the timestamp and the field-value accessors the float.
 */
package com.sap.xmii.kpivalue.objects;

import com.google.gson.annotations.SerializedName;

public class KPIValueData {
    @SerializedName("TimeStamp")
    private String timeStamp;
    @SerializedName("Value")
    private Float value;

    public String getFieldKey(){
        return timeStamp;
    }

    public void setFieldKey(String timeStamp){
        this.timeStamp = timeStamp;
    }

    public Float getFieldValue(){
        return value;
    }

    public void setFieldValue(Float value){
        this.value = value;
    }
}
