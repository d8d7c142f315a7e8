/*
 * Fixed set of the four quarter labels Q1 to Q4; getQuarters returns them as a new string array in
 * declaration order.
 */
package com.sap.xmii.kpi.utils;

import java.util.ArrayList;
import java.util.List;

public enum KPIQuarters {
    Q1("Q1"),
    Q2("Q2"),
    Q3("Q3"),
    Q4("Q4");

    private final String name;

    KPIQuarters(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static final String[] getQuarters(){
        List<String> names = new ArrayList<>();
        for(KPIQuarters type: values()){
            names.add(type.getName());
        }
        return names.toArray(new String[0]);
    }
}
