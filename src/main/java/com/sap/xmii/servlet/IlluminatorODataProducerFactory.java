package com.sap.xmii.servlet;

import java.util.Properties;

import org.odata4j.producer.ODataProducer;
import org.odata4j.producer.ODataProducerFactory;

/**
 * Gives the OData servlet at /IlluminatorOData its producer. The servlet names this class in its
 * "odata4j.producerfactory" init parameter.
 */
public class IlluminatorODataProducerFactory implements ODataProducerFactory {

  public ODataProducer create(Properties properties) {
    return new IlluminatorOData();
  }
}
