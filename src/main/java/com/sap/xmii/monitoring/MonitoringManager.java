/*
 * Registers one Monitor MBean with the server's MBean server, which it finds through a JNDI lookup
 * on "jmx", and removes it again; it also gathers statistics and login data for JMX consumers. The
 * singleton's mbs and monitorName fields carry state between calls. register fills both and
 * replaces any earlier bean under the same per-node name, and unregister passes the stored name on
 * and then clears both. getSchedulerNodes queries the monitor beans that match across the cluster
 * and counts those that report a running scheduler, retrying when a JMX call fails. The static
 * methods read from MonitoringDataManager and turn the results into ConfigurationList entries,
 * audit objects or string maps; they log failures instead of throwing them.
 */
package com.sap.xmii.monitoring;

import com.sap.engine.frame.RuntimeProperties;
import com.sap.jmx.ObjectNameFactory;
import com.sap.jmx.monitoring.api.ConfigurationList;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.system.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The monitoring manager can be used to register JMX beans into the server.
 *
 */
public class MonitoringManager {

	/**
	 * Public and static because the static statistics methods below log through it too.
	 */
	public static final Logger LOG = new Logger(MonitoringManager.class);
    /**
     * Passed as the application argument of every LicenseAuditObject built below.
     */
    private static final String MII_APPLICATION_ID = "640";
    /**
     * Passed as the unit argument of every LicenseAuditObject built below.
     */
    private static final String MII_UNIT = "640";

	/**
	 * Null until lookupMBeanServer succeeds. unregister resets it, and so does getSchedulerNodes
	 * when that call made the lookup itself.
	 */
	private MBeanServer mbs;

	/**
	 * Set only when register succeeds, and read by unregister. A failed registration leaves the
	 * value from any earlier call in place.
	 */
	private ObjectName monitorName;

	private static MonitoringManager instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static final MonitoringManager getInstance() {
		if (instance == null) {
			instance = new MonitoringManager();
		}
		return instance;
	}

	private MonitoringManager() {
		//nothing to do at present
	}

	/**
	 * If a MBeanServer is not already defined, a lookup on the
	 * name 'jmx' will be performed.  It then registers the monitor
	 * MBean with it.
	 *
	 * @throws NamingException if the MBeanServer lookup fails
	 *
	 */
	public void register() throws NamingException{
		// A NamingException from the lookup reaches the caller, so no bean is registered in that
		// case.
		lookupMBeanServer();
		// The lookup can bind null, which is reported here rather than causing a
		// NullPointerException later.
		if (mbs == null) {
			LOG.error("Unable to lookup MBean Server, MII management beans will not work");
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("MBean server default domain is " + mbs.getDefaultDomain());
			}
			// Any failure while building or registering the Monitor is logged and swallowed, so
			// register still returns normally.
			try {
				Monitor monitor = new Monitor();
				monitorName = registerObject(monitor, "MonitorMBean");
			} catch (Exception e) {
				//unable to register node details
				LOG.error("Unable to register monitor MBean", e);
			}
		}
	}

	/**
	 * Unregister each of the objects from the MBean Server
	 */
	public void unregister() {
		// Without a server nothing was registered, and unregisterObject would dereference a null
		// mbs.
		if (mbs == null) {
			return;
		}

		// unregisterObject ignores a null name and logs its own failures. Clearing both fields
		// afterwards makes the next register look the server up again.
		unregisterObject(monitorName);
		mbs = null;
		monitorName = null;
	}

	/**
	 * Generate a per node ObjectName for the MBean, using SAP cluster format,
	 * and register the object under it, replacing any existing registration
	 *
	 */
	private ObjectName registerObject(Object object, String name) throws MalformedObjectNameException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
		LOG.info("Register management bean " + name);
		// The bean name and the value from RuntimeProperties.get(4) go into a per-node application
		// resource name, so each cluster node gets its own ObjectName.
		ObjectName objectName = ObjectNameFactory.getNameForApplicationResourcePerNode(
				name, RuntimeProperties.get(4),
				"\"\"", "\"\"");
		LOG.debug(name + " [objectName=" + objectName + ",domain=" + objectName.getDomain() + ",keyprops=" + objectName.getKeyPropertyListString() + "]");
		try {
			// Removing any bean left under this name keeps registerMBean from failing with
			// InstanceAlreadyExistsException. The exception thrown when nothing is registered is
			// ignored on purpose.
			mbs.unregisterMBean(objectName);
		} catch (Exception e) {
			//not registered already
		}
		// Registration exceptions propagate to register, which logs them.
		mbs.registerMBean(object, objectName);
		LOG.info("Successfully registered management bean " + name);
		return objectName;
	}

	/**
	 * @param objectName
	 */
	private void unregisterObject(ObjectName objectName) {
		// The name is null when register never succeeded, and then there is nothing to remove.
		if (objectName == null) {
			return;
		}
		try {
			mbs.unregisterMBean(objectName);
			LOG.info("Successfully unregistered management bean " + objectName);
		} catch (Exception e) {
			// The failure is logged, not thrown, so unregister can still clear its fields.
			LOG.error("Unable to unregister management bean " + objectName + "," + e);
		}
	}

	/**
	 * Lookup the MBeanServer under 'jmx' if it is not already set
	 * @throws NamingException on a naming lookup error
	 */
	private void lookupMBeanServer() throws NamingException {
		// The lookup happens only once, and later calls reuse the cached server. If the object
		// bound under "jmx" is not an MBeanServer, the cast throws a ClassCastException.
		if (mbs == null) {
			InitialContext initCtx = new InitialContext();
			mbs = (javax.management.MBeanServer) initCtx.lookup("jmx");
		}
	}

    /**
     * Counts the matching monitor beans whose SchedulerNodeStatus attribute is Boolean true. Each
     * attempt recounts from zero. A JMX failure triggers another attempt, up to 11 in total, and
     * after that a SchedulerStatusException carrying the last error is thrown. A NamingException
     * from the lookup is not retried.
     */
    public int getSchedulerNodes() throws Exception {
    	int nodes = -1;
        // Records whether this call performs the lookup, so that the finally block can undo only
        // its own change.
        boolean clearReference = (mbs == null);
		try {
            lookupMBeanServer();
            Exception lastError = null;
            int count = 0;
            int retries = 10;
            boolean success = false;

            // count starts at 0 and the loop runs while count <= 10. A run that fails every time
            // makes attempts at counts 0 through 10, which is 11 tries, and leaves count at 11.
            while (!success && count <= retries) {
                try {
                    try {
                        ObjectName name = new ObjectName(
                                "com.sap.default:j2eeType=SAP_ApplicationResourcePerNode,name=MonitorMBean,SAP_J2EEApplicationPerNode=sap.com/xapps~xmii~ear,*");
                        // The trailing ",*" lets names with extra key properties match too, such
                        // as the per-node ones built by registerObject.
                        Set mbeans = mbs.queryMBeans(name, null);
                        Object obj[] = mbeans.toArray(new Object[0]);
                        // Resetting the count here means a partly counted failed attempt does not
                        // carry into the next one.
                        nodes = 0;
                        if (LOG.isDebug()) {
                            LOG.debug("mbeans scheduler query ran");
                        }
                        for (int j = 0, m = obj.length; j < m; j++) {
                            ObjectInstance oi = (ObjectInstance) obj[j];
                            ObjectName objectName = oi.getObjectName();
                            if (LOG.isDebug()) {
                                LOG.debug(" scheduler object name " + j + ": " + objectName);
                            }
                            Object value =
                                    mbs.getAttribute(objectName, "SchedulerNodeStatus");
                            if (LOG.isDebug()) {
                                LOG.debug("SchedulerNodeStatus for " + objectName + " is " + value);
                            }
                            // A null, a non-Boolean or a false value counts as a node without a
                            // scheduler.
                            boolean hasSchedulerThread = (value != null)
                                    && (value instanceof Boolean) && ((Boolean) value);
                            if (hasSchedulerThread) {
                                nodes++;
                            }

                        }
                        success = true;
                    } catch (Exception ex) {
                        LOG.error("could not perform JMX check of cluster for scheduler", ex);
                        // Only the latest failure is kept as the cause for the final exception.
                        lastError = ex;
                        success = false;
                    }

                } finally {
                    // The count is incremented after successful attempts as well, so it equals the
                    // number of attempts reported in the log below.
                    count++;
                }
            }
            if (!success) {
                LOG.error(
                        "SchedulerCheck was not able to run due to JMX failure.  " + count
                                + " attempts made, retry limit of " + retries
                )
                ;
                if (lastError != null) {
                    // The last JMX failure becomes the cause of the thrown exception.
                    throw new SchedulerStatusException(lastError);
                }
                else {
                    throw new SchedulerStatusException();
                }
            }
            if (LOG.isDebug()) {
                LOG.debug("nodes are at " + nodes);
            }
            return nodes;
       
        } finally {
            // Only a reference this call looked up is cleared, so a server cached by register
            // survives the call.
            if (clearReference) {
            	mbs = null;
            }			
		} 
	}
	
	/**
	 * Return a set of user MBean statistics, keyed by username.
	 *
	 * @return collection of user statistics, one entry per user.
	 */
	public static ConfigurationList getUserMBeanStats() {

		// A MonitoringException while fetching the data yields an empty list. A failure on one
		// user is logged and the loop goes on with the others.
		ConfigurationList list = new ConfigurationList();
		try {
			Calendar now = new GregorianCalendar();
			List<UserStats> statlist = MonitoringDataManager.getUserStats(null, now);
			for (UserStats stats : statlist) {
				try {
					list.setConfigurationParameter(stats.getUsername(), stats.toString());
				} catch (Exception e) {
					LOG.error("Unable to add stats for user " + stats.getUsername() + " to list", e);
				}
			}
		} catch (MonitoringException e) {
			LOG.error("Unable to build user stat information", e);
		}
		return list;
	}

	/**
	 * Return a set of server statistics, keyed by server name.
	 *
	 * @return collection of server statistics, one entry per server.
	 */
	public static ConfigurationList getServerMBeanStats() {

		ConfigurationList list = new ConfigurationList();
		try {
			Calendar now = new GregorianCalendar();
			List<ServerStats> statlist = MonitoringDataManager.getServerStats(null, now);
			for (ServerStats stats : statlist) {
				try {
					// Each entry's key is the server name and its value is the ServerStats
					// toString text.
					list.setConfigurationParameter(stats.getServerName(), stats.toString());
				} catch (Exception e) {
					LOG.error("Unable to add stats for server " + stats.getServerName() + " to list", e);
				}
			}
		} catch (MonitoringException e) {
			LOG.error("Unable to build user stat information", e);
		}
		return list;
	}

	/*
	 * Retrieves the message summary statistics, keyed by server name
	 */
	public static ConfigurationList getMessageMBeanStats() {
		// Only MonitoringException is caught here. An unchecked exception while adding an entry
		// ends the loop and reaches the caller, unlike the per-entry handling in the two methods
		// above.
		ConfigurationList list = new ConfigurationList();
		Calendar now = new GregorianCalendar();
		try {
			List<MessageStats> stats = MonitoringDataManager.getMessageSummary(null, now);
			for (MessageStats messageStats : stats) {
				// Each summary is also written to the system log before it is added.
				LOG.system(messageStats);
				list.setConfigurationParameter(messageStats.getServerName(), messageStats.toString());
			}
		} catch (MonitoringException e) {
			LOG.error("Unable to build message stats data", e);
		}
		return list;
	}

	/*
	 * Retrieves the login counts recorded for the supplied dates (yyyyMMdd).  If there is no data within, the list will return
	 * empty.
	 */
	public static LicenseAuditObject[] getLicenseAuditData(String fromDate, String toDate) {
		// Both arguments are parsed as yyyyMMdd. Any failure, such as a null or a badly formatted
		// date, is logged, and the method returns the entries built so far, which may be none.
		List<LicenseAuditObject> auditdata = new ArrayList<LicenseAuditObject>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar startDate = GregorianCalendar.getInstance();
			startDate.setTime(formatter.parse(fromDate));
			Calendar endDate = GregorianCalendar.getInstance();
			endDate.setTime(formatter.parse(toDate));
			List<LoginSummary> list = MonitoringDataManager.getLoginSummary(startDate, endDate);
			for (LoginSummary summary : list) {
				// The recorded day, formatted as yyyyMMdd, is used as both the start and the end
				// of the period.
				String period = formatter.format(summary.getRecordedTime());
				// A long total above Integer.MAX_VALUE does not fit, and the cast keeps only its
				// low 32 bits.
				int count = (int) summary.getTotalLogins();
				LicenseAuditObject data = new LicenseAuditObject(MII_APPLICATION_ID, MII_UNIT, period, period, count);
				auditdata.add(data);
			}
		} catch (Exception e) {
			LOG.error("Unable to build audit data", e);
		}

		return auditdata.toArray(new LicenseAuditObject[0]);
	}
	/*
	 * Retrieves the login counts recorded for the supplied dates (yyyyMMdd) as maps.  If there is no data within, the list will return
	 * empty.
	 */
	public static Map<String, String>[] getLicenseAuditDataMap(String fromDate, String toDate) {
		// Returns the same data as getLicenseAuditData, but as one string map per summary with the
		// keys applic, unit, obj_count, per_start and per_end.
		List<Map<String, String>> maps = new ArrayList<>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar startDate = GregorianCalendar.getInstance();
			startDate.setTime(formatter.parse(fromDate));
			Calendar endDate = GregorianCalendar.getInstance();
			endDate.setTime(formatter.parse(toDate));
			List<LoginSummary> list = MonitoringDataManager.getLoginSummary(startDate, endDate);
			for (LoginSummary summary : list) {
				Map<String, String> map = new HashMap<>();
				String period = formatter.format(summary.getRecordedTime());
				int count = (int) summary.getTotalLogins();
				// The LicenseAuditObject is built only so that its getters supply the map values.
				LicenseAuditObject data = new LicenseAuditObject(MII_APPLICATION_ID, MII_UNIT, period, period, count);
				map.put("applic", data.getApplic());
				map.put("unit", data.getUnit());
				map.put("obj_count", String.valueOf(data.getObj_count()));
				map.put("per_start", data.getPer_start());
				map.put("per_end", data.getPer_end());
				maps.add(map);
			}
		} catch (Exception e) {
			LOG.error("Unable to build audit data", e);
		}

		// Java cannot create a generic array directly, so the array is created as a raw HashMap
		// array.
		return maps.toArray(new HashMap[0]);
	}
	
	public static boolean getSchedulerStatus() {
		// Reports whether CronManager says the scheduler is running on this node. Boxing and
		// unboxing leave the value unchanged.
		return new Boolean(CronManager.getInstance().isRunningOnNode()).booleanValue();
	}
}
