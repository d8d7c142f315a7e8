/*
 * Job work contract: an init step taking task parameters, plus pre-execute, execute and
 * post-execute hooks.
 */
package com.sap.xmii.scheduler;

import java.util.Map;

public interface Worker {

  void init( Map taskParameters ) throws Exception;

  void preExecute() throws Exception;

  void execute() throws Exception;

  void postExecute() throws Exception;

}
