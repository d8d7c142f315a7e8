/*
 * Holds the settings of one connection (credential store name, user, password, port and status)
 * and turns them into and back from a string map keyed by the public constants. The no-argument
 * constructor plus setters builds an instance by hand. The map constructor rebuilds an instance
 * from a map like the one toMap writes. toString prints that same map.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

public class HanaSdaConnProperties implements ConnProperties {

  private static final long serialVersionUID = 1L;

  public static final String CRED_STORE = "CREDENTIALSTORE";
  public static final String USER_PROPERTY = "USER";
  public static final String PASSWORD_PROPERTY = "PASSWORD";
  public static final String PORT_PROPERTY = "PORT";
  public static final String STATUS = "STATUS";

  private String user;
  /**
   * -1 marks a port that has not been set.
   */
  private int port = -1;
  private String password;
  private String credentialStore;
  private String status;

  public String getCredentialStore() {
    return credentialStore;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setCredentialStore(String credentialStore) {
    this.credentialStore = credentialStore;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public HanaSdaConnProperties() {
  }

  /**
   * @see com.sap.xmii.storage.connections.ConnProperties#toMap()
   */
  public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    map.put(CRED_STORE, this.credentialStore);
    map.put(USER_PROPERTY, this.user);
    map.put(PASSWORD_PROPERTY, this.password);
    // An unset port is written as "-1", which the map constructor reads back as -1, so a round
    // trip keeps it.
    map.put(PORT_PROPERTY, String.valueOf(this.port));
    map.put(STATUS, this.status);
    return map;
  }

  public String toString() {
    return toMap().toString();
  }

  public HanaSdaConnProperties(Map<String, String> map) {
    credentialStore = map.get(CRED_STORE);
    user = map.get(USER_PROPERTY);
    password = map.get(PASSWORD_PROPERTY);
    // -1 is the fallback handed to ConnPropUtils.parseInt, matching the field's own default.
    port = ConnPropUtils.parseInt(map.get(PORT_PROPERTY), -1);
    status = map.get(STATUS);
  }

}
