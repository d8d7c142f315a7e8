/*
 * Lists the three JMS acknowledgement modes, each with a display name and a numeric code. Each
 * lookup scans values() in declaration order and returns null when nothing matches.
 */
package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.List;

public enum JMSAckType {
  AUTO("Automatic", 1), 
  CLIENT("Client", 2), 
  DUPS_OK("Duplicates OK", 3);
  
  private final String name;
  private final int value;

  JMSAckType(String name, int value)
  {
    this.name = name;
    this.value = value;
  }

  public final int value()
  {
    return this.value;
  }

  public final String getName()
  {
    return this.name;
  }

  public final String toString()
  {
    return this.name;
  }

  /**
   * Returns null for an unknown code, for example 4 or 0.
   */
  public static final JMSAckType lookup(int value)
  {
    JMSAckType[] ackTypes = values();

    for (JMSAckType type : ackTypes) {
      if (type.value() == value) {
        return type;
      }
    }

    return null;
  }

  /**
   * Compares against the display names only, ignoring case. So "duplicates ok" finds DUPS_OK, but
   * the constant name "DUPS_OK" returns null.
   */
  public static final JMSAckType lookup(String name)
  {
    if (name == null) {
      return null;
    }

    JMSAckType[] ackTypes = values();

    for (JMSAckType type : ackTypes) {
      if (type.getName().equalsIgnoreCase(name)) {
        return type;
      }
    }

    return null;
  }

  /**
   * The names come back in declaration order: "Automatic", "Client", "Duplicates OK".
   */
  public static final String[] getNames() {
    List<String> names = new ArrayList<String>();
    JMSAckType[] ackTypes = values();

    for (JMSAckType type : ackTypes) {
      names.add(type.getName());
    }

    return names.toArray(new String[0]);
  }
}
