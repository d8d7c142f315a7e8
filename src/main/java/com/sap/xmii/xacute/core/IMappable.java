package com.sap.xmii.xacute.core;

/**
 * The IMappable interface defines methods that are needed to
 * fill in the objects that are processed in custom built actions.
 * The methods are used to retrieve the appropriate values from the
 * context. However this is not a requirement. 
 */
public interface IMappable {

    void Set(Transaction t, String name, Object value);
    Object Get(Transaction t, String name);
    String[] Inputs(Transaction t);
    String[] Outputs(Transaction t);
    TypeInfo GetTypeInfo(Transaction t, String name);
}
