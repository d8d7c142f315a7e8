// Stand-in for the SAP NetWeaver deploy controller API (com.sap.engine.services.dc.api.ClientFactory).
package com.sap.engine.services.dc.api;

import com.sap.engine.services.dc.api.explorer.RepositoryExplorer;
import com.sap.engine.services.dc.api.explorer.RepositoryExplorerFactory;
import com.sap.engine.services.dc.api.model.Sca;
import com.sap.engine.services.dc.api.model.Sdu;
import com.sap.engine.services.dc.api.model.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Opens sessions with the deploy controller. This server was not deployed by one: the session's
 * repository holds only the components that the build lists in the class path resource
 * sca.properties (vendor/name = version), with the versions the build gave them.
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
     * The session, its component manager and the explorer of the build's repository.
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

        /** Returns the component that sca.properties lists, or null. */
        public Sca findSca(String name, String vendor) {
            Properties built = new Properties();
            InputStream in = ClientFactory.class.getResourceAsStream("/sca.properties");
            try {
                if (in != null) {
                    built.load(in);
                    in.close();
                }
            } catch (IOException e) {
                return null;
            }
            final String version = built.getProperty(vendor + "/" + name);
            if (version == null) {
                return null;
            }
            return new Sca() {
                public String getName() {
                    return name;
                }

                public Version getVersion() {
                    return new Version() {
                        public String getVersionAsString() {
                            return version;
                        }
                    };
                }
            };
        }

        /** Returns an empty array: no component is deployed. */
        public Sdu[] findAll() {
            return new Sdu[0];
        }
    }
}
