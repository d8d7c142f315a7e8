package com.sap.xmii.bls.engine.debugging;

import java.io.Serializable;

/**
 *  Container for a single status of a context variable.
 */
public class MemoryImage implements Serializable {
    /**
     * Serialized form identifier; changing it breaks reading previously serialized images.
     */
    private static final long serialVersionUID = -2011247985134869401L;

    /**
     * The stamp is stored as supplied; its clock and unit depend on the caller.
     */
    private final long stamp;
    private final String value;
    private final String name;
    private final String type;


    /**
     * Creates a new MemoryImage (internal representation of an instance of a variable).
     *
     * @param name Name of the variable.
     * @param stamp Timestamp of the memory update.
     * @param value Value of the variable.
     * @param type Type of the variable.
     */
    public MemoryImage (String name, long stamp, String value, String type) {
       // Values are kept as strings with a separate type name, so the original object is not
       // retained.
       this.name = name;
       this.stamp = stamp;
       this.value = value;
       this.type = type;
   }


    /**
     * Retrieves the name of the variable.
     *
     * @return Variable's name.
     */
    public String getName () {
       return this.name;
   }


    /**
     * Retrieves the variable's value.
     *
     * @return Variable's value.
     */
    public String getValue() {
       return this.value;
   }


    /**
     * Retrieves the timestamp of the recorded memory image.
     *
     * @return Timestamp of the memory image.
     */
    public long getStamp () {
       return this.stamp;
   }


    /**
     * Retrieves the type name of the variable.
     *
     * @return Variable's type.
     */
    public String getType() {
       return this.type;
   }
}
