// Stand-in for the SAP NetWeaver destination service (com.sap.security.core.server.destinations.api.DestinationService).
package com.sap.security.core.server.destinations.api;

/**
 * The destination service, looked up in JNDI by name. This machine has no destination service:
 * nothing implements it, so the lookup fails.
 */
public interface DestinationService {
}
