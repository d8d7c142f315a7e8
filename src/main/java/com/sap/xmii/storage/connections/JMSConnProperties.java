/*
 * Holds the settings for a JMS connection reached through JNDI and converts them to and from a
 * string map. The no-argument constructor starts with defaults for the URL, context provider and
 * factory context. toMap writes those defaults back into any field found null, so reading the map
 * also changes the object.
 */
package com.sap.xmii.storage.connections;

import java.util.HashMap;
import java.util.Map;

public class JMSConnProperties
  implements ConnProperties
{
  private static final long serialVersionUID = 1L;
  public static final String URL_PROPERTY = "URL";
  public static final String JNDI_CONTEXT_PROVIDER_PROPERTY = "JNDI_CONTEXT_PROVIDER";
  public static final String JNDI_FACTORY_CONTEXT_PROPERTY = "JNDI_FACTORY_CONTEXT";
  public static final String DESCRIPTION = "DESCRIPTION";

  private String url = "localhost";
  private String description;
  private String jndiContextProvider = "com.sap.engine.services.jndi.InitialContextFactoryImpl";
  private String jndiFactoryContext = "jmsfactory/default/QueueConnectionFactory";

  public JMSConnProperties()
  {
  }

  /**
   * Reads the same keys as the public constants, written as literals. A missing key sets the field
   * to null and overrides its default; the next toMap or toString call restores the default.
   */
  public JMSConnProperties(Map<String, String> map)
  {
    this.description = map.get("DESCRIPTION");
    this.url = map.get("URL");

    this.jndiContextProvider = map.get("JNDI_CONTEXT_PROVIDER");

    this.jndiFactoryContext = map.get("JNDI_FACTORY_CONTEXT");
  }

  public String getURL() {
    return this.url;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getJNDIContextProvider() {
    return this.jndiContextProvider;
  }

  public void setJNDIContextProvider(String contextProvider) {
    this.jndiContextProvider = contextProvider;
  }

  public String getJNDIFactoryContext() {
    return this.jndiFactoryContext;
  }

  public void setJNDIFactoryContext(String factoryContext) {
    this.jndiFactoryContext = factoryContext;
  }

  /**
   * Has side effects: a null URL, context provider or factory context is reset to its default in
   * the field itself before being added. Only the description can be stored as a null value.
   */
  public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<String, String>();

    if (this.url == null)
      this.url = "localhost";
    map.put("URL", this.url);

    map.put("DESCRIPTION", this.description);

    if (this.jndiContextProvider == null)
      this.jndiContextProvider = "com.sap.engine.services.jndi.InitialContextFactoryImpl";
    map.put("JNDI_CONTEXT_PROVIDER", this.jndiContextProvider);

    if (this.jndiFactoryContext == null)
      this.jndiFactoryContext = "jmsfactory/default/QueueConnectionFactory";
    map.put("JNDI_FACTORY_CONTEXT", this.jndiFactoryContext);

    return map;
  }

  /**
   * Calls toMap, so printing the object also fills in any null fields with their defaults.
   */
  public String toString() {
    return toMap().toString();
  }
}
