// Stand-in for the SAP NetWeaver deploy controller API (com.sap.engine.services.dc.api.ClientFactory).
package com.sap.engine.services.dc.api;

import com.sap.engine.services.dc.api.explorer.RepositoryExplorer;
import com.sap.engine.services.dc.api.explorer.RepositoryExplorerFactory;
import com.sap.engine.services.dc.api.model.Sca;
import com.sap.engine.services.dc.api.model.Sdu;

/**
 * Opens sessions with the deploy controller. This server was not deployed by one, so the
 * session sees an empty repository: no component is found.
 */
public class ClientFactory {

    private static final ClientFactory INSTANCE = new ClientFactory();

    private ClientFactory() {
    }

    public static ClientFactory getInstance() {
        return INSTANCE;
    }

    public Client createClient() {
        return new EmptyRepository();
    }

    /**
     * The session, its component manager and the explorer of its empty repository.
     */
    private static class EmptyRepository implements Client, ComponentManager, RepositoryExplorerFactory, RepositoryExplorer {

        public ComponentManager getComponentManager() {
            return this;
        }

        public RepositoryExplorerFactory getRepositoryExplorerFactory() {
            return this;
        }

        public RepositoryExplorer createRepositoryExplorer() {
            return this;
        }

        /** Returns null: no component is deployed. */
        public Sca findSca(String name, String vendor) {
            return null;
        }

        /** Returns an empty array: no component is deployed. */
        public Sdu[] findAll() {
            return new Sdu[0];
        }
    }
}
