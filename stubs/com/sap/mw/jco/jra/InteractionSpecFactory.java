// Stand-in for the SAP JCo resource adapter, JRA (com.sap.mw.jco.jra.InteractionSpecFactory).
package com.sap.mw.jco.jra;

import javax.resource.cci.InteractionSpec;

/**
 * A JRA connection factory that makes interaction specs. This machine has no JRA resource
 * adapter: nothing implements it, so no connection factory is found.
 */
public interface InteractionSpecFactory {

    InteractionSpec createInteractionSpec();
}
