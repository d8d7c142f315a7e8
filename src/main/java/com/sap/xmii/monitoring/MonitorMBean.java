package com.sap.xmii.monitoring;

import com.sap.jmx.monitoring.api.ConfigurationList;

import java.util.Map;

/**
 * Management interface for Monitor; the JMX naming convention pairs Monitor with MonitorMBean, so
 * renaming either breaks registration.
 */
public interface MonitorMBean {
	/**Returns the server usage statistics.
	 * @return ConfigurationList containing the server usage statistics
	 */
	public ConfigurationList getServerMBeanStats();
	
	/**Returns the user usage statistics.
	 * @return ConfigurationList containing the user usage statistics
	 */
	public ConfigurationList getUserMBeanStats();

	/**Returns the message usage and flow statistics.
	 * @return ConfigurationList containing the message usage and flow statistics
	 */
	public ConfigurationList getMessageMBeanStats();
	
	/**Returns the number of expired entries in Data Storage.
	 * @return the number of expired entries.
	 */
	public long getExpiredEntryCount();
	
	/**Returns whether the scheduler is running on the current node.
	 * @return true if the scheduler is running on the current node, false otherwise.
	 */
	public boolean getSchedulerNodeStatus();

	/**
	 * Returns the license audit data for a given timeframe.
	 *
	 * @param dayFrom
	 *            The date from when the data needs to be retrieved.
	 * @param dayTo
	 *            The date up to when the data needs to be retrieved.
	 * @return The license audit data array for the given dates.
	 */
	public LicenseAuditObject[] retrieveLicenseAuditData(String dayFrom, String dayTo);
	
    /**
     * Returns the license audit data for a given timeframe.
     *
     * @param dayFrom
     *            The date from when the data needs to be retrieved.
     * @param dayTo
     *            The date up to when the data needs to be retrieved.
     * @return The license audit data array for the given dates, one map per entry.
     */
    public Map<String, String>[] retrieveLicenseAuditDataMap(String dayFrom, String dayTo);
	
    
}
