package com.sap.xmii.storage.connections;

import com.sap.mw.jco.JCO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Static caches of JCO repositories; all mutating access goes through synchronized static methods
 * on this class.
 */
public class JCOCacheHelper {

    private static final Logger LOG = new Logger(JCOCacheHelper.class, LogCategory.XACUTE);

    private JCOCacheHelper() {
    }

    //This is a hastable of all the cached repositories (may be multiple per host system or stored 1 time but used against multiple sap systems
    private static HashMap<String, JCO.Repository> pooledRepositories = new HashMap<>();
    /**
     * Repositories bound to a single JCO.Client, keyed by system name; they are kept apart from
     * the pooled ones.
     */
    private static HashMap<String, JCO.Repository> clientRepositories = new HashMap<>();
    public final static String XMII_POOL_MANAGER = "com.sap.xmii.storage.connections.JCOCallHandler"; //$NON-NLS-1$
    private static transient JCO.PoolManager poolManager = null;

    static {
        // Creates the shared pool manager once, when the class loads.
        poolManager = getPoolManager();
    }

    /**
     * Not synchronized; the eager static initializer is what keeps two managers from being
     * created.
     */
    protected static JCO.PoolManager getPoolManager() {
        if (poolManager == null) {
            poolManager = JCO.createPoolManager(XMII_POOL_MANAGER);
            if (LOG.isDebugEnabled()) {
                LOG.debug("PoolManager " + XMII_POOL_MANAGER + " has been created"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return poolManager;
    }

    /**
     * Reset Repositories and Pools.
     */
    public synchronized static void resetAll() throws Exception {
        // This also clears pooledRepositories, so together with the next line both caches end up
        // empty.
        removeClientPools();

        // Reset Client Repos
        clientRepositories.clear();
    }

    /**
     * Reset JCO Client and Pooled Repositories (Reset Cache).
     * Note that this method is non-destructive on the JCO Pool.
     * This is why we add this comment to ensure that in the future we do not get confused.
     */
    public synchronized static void resetRepositories() {
        pooledRepositories.clear();
        clientRepositories.clear();
    }

    /**
     * Reset the cached client repositories.
     */
    public synchronized static void resetClientRepositories() {
        clientRepositories.clear();
    }

    /**
     * Get Cached ClientKeys.
     * @return String[] 
     */
    public synchronized static String[] getCachedClientKeys() {
        return clientRepositories.keySet().toArray(new String[0]);
    }

    /**
     * Get Cached (Pool) Keys.
     * @return String[]
     */
    public synchronized static String[] getCachedPooledKeys() {
        return pooledRepositories.keySet().toArray(new String[0]);
    }

    /**
     * Get Cached Pool name for the pooled repositories.
     * @return String[]
     */
    public synchronized static String[] getCachedPoolNames() {
        HashSet<String> list = new HashSet<>();
        String[] serverNames = pooledRepositories.keySet().toArray(new String[0]);

        for (int i = 0; i < serverNames.length ; i++) {
            JCO.Repository repository = pooledRepositories.get(serverNames[i]);

            List<String> poolNames = Arrays.asList(repository.getPoolNames());

            list.addAll(poolNames);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Clear all the client pools that have been established.
     */
    public synchronized static void removeClientPools() throws Exception {
        JCO.PoolManager poolManager = getPoolManager();

        String[] poolNames = poolManager.getPoolNames();

        if (poolNames == null) {
            LOG.warn("No JCO pools in the pool manager");
        } else {
            int n = poolNames.length;

            for (int i = 0; i < n ; i++) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Remove JCO client pool " + poolNames[i]); //$NON-NLS-1$
                }

                // The value returned by getPool is not used; removing the pool does not depend on
                // it.
                poolManager.getPool(poolNames[i]);
                poolManager.removeClientPool(poolNames[i]);
            }
        }

        // Only the pooled repositories are cleared here.
        pooledRepositories.clear();
    }

    /**
     * Clear Client Pool removing the repository for that system name as well
     * @param poolName
     * @throws Exception
     */
    public synchronized static void removeClientPool(String poolName) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Remove JCO client pool " + poolName); //$NON-NLS-1$
        }
        JCO.PoolManager poolManager = getPoolManager();

        poolManager.removeClientPool(poolName);
        String[] serverNames = pooledRepositories.keySet().toArray(new String[0]);

        for (int i = 0; i < serverNames.length ; i++) {
            JCO.Repository repository = pooledRepositories.get(serverNames[i]);

            List<String> poolNames = new ArrayList<>(Arrays.asList(repository.getPoolNames()));
            if (poolNames.contains(poolName)) {
                poolNames.remove(poolName);

                // A repository with no pool names left would have no way to reach a system, so it
                // is removed from the cache.
                if (poolNames.size() < 1) {//there are no instances remove the repository
                    pooledRepositories.remove(serverNames[i]);
                } else {
                    repository.setPoolNames(poolNames.toArray(new String[0]));
                }
            }
        }
    }

    /**
     * Builds a key like "host:800:00:EN:USER"; the parts are not escaped, so a colon inside any
     * part makes the key ambiguous.
     */
    public static String buildPoolName(String server, String client, String systemNumber, String language,
                                       String username) throws Exception {
        StringBuffer buf = new StringBuffer();

        buf.append(server);
        buf.append(":").append(client); //$NON-NLS-1$
        buf.append(":").append(systemNumber); //$NON-NLS-1$
        buf.append(":").append(language); //$NON-NLS-1$
        buf.append(":").append(username); //$NON-NLS-1$
        return buf.toString();
    }


    /**
     * Add Pool to the Cache.
     * @param sSystemName
     * @param poolName
     * @return JCO.Repository
     */
    public synchronized static JCO.Repository getRepositoryCache(String sSystemName, String poolName) {
        // The key is the system name and not the pool name, so pools for different users share one
        // repository.
        JCO.Repository mRepository = pooledRepositories.get(sSystemName);

        if (mRepository == null) {
            mRepository = new JCO.Repository("xMIIProxyGenerator", poolName, getPoolManager()); //$NON-NLS-1$
            pooledRepositories.put(sSystemName, mRepository);
        } else {//if repository exists and PoolName is different from previous repositories, update poolnames and continue
            List<String> poolNames = new ArrayList<>(Arrays.asList(mRepository.getPoolNames()));

            // Keeps the pool names free of duplicates when the same pool is registered again.
            if (!poolNames.contains(poolName)) {
                poolNames.add(poolName);
                mRepository.setPoolNames(poolNames.toArray(new String[0]));
            }
        }

        return mRepository;
    }

    /**
     * Add client to the Cache.
     * @param sSystemName
     * @param client
     * @return JCO.Repository
     */
    public synchronized static JCO.Repository getRepositoryCache(String sSystemName, JCO.Client client) {
        // The first client cached for a system name is reused for that repository; later clients
        // passed in are ignored.
        JCO.Repository mRepository = clientRepositories.get(sSystemName);

        if (mRepository == null) {
            mRepository = new JCO.Repository("xMIIProxyGenerator", client); //$NON-NLS-1$
            clientRepositories.put(sSystemName, mRepository);
        }
        return mRepository;
    }

    /**
     * Get a new, uncached Repository from JCO for the given client.
     * @param sSystemName
     * @param client
     * @return JCO.Repository
     */
    public static JCO.Repository getRepository(String sSystemName, JCO.Client client) {
        // Not cached and not synchronized; every call builds a fresh repository.
        return new JCO.Repository("xMIIProxyGenerator", client); //$NON-NLS-1$
    }
}
