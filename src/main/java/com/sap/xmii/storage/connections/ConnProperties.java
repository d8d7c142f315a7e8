/*
 * Contract for connection settings that can be serialized and exported as a string map.
 */
package com.sap.xmii.storage.connections;

import java.io.Serializable;
import java.util.Map;

public interface ConnProperties extends Serializable
{
    public Map<String, String> toMap();
}
