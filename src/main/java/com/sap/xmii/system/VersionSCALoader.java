package com.sap.xmii.system;

import com.sap.engine.lib.security.Principal;
import com.sap.engine.services.dc.api.Client;
import com.sap.engine.services.dc.api.ClientFactory;
import com.sap.engine.services.dc.api.ComponentManager;
import com.sap.engine.services.dc.api.explorer.RepositoryExplorer;
import com.sap.engine.services.dc.api.model.Sca;
import com.sap.engine.services.dc.api.model.Sdu;
import com.sap.engine.services.dc.api.model.Version;
import com.sap.security.api.IGroup;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.IUser;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;

import java.security.PrivilegedExceptionAction;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * Reached only through reflection from VersionInfo, which keeps the server deployment and user
 * management libraries off that class's load path.
 */
public class VersionSCALoader {

	/**
	 * Generated id
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = new Logger(VersionSCALoader.class);

	
	/**
	 * Retrieves the XMII version name and vendor from within the SCA contained
	 * meta-data from the Sap DC client.
	 * 
	 * @return the SCA retrieved system version
	 */
	public static VersionInfo getXMIIVersion() {
		final String scaName = "XMII";
		final String vendor = "sap.com";

		return loadVersion(scaName, vendor);
	}

	/**
	 * Retrieves the NW Server name and vendor from within the SCA contained
	 * meta-data from the Sap DC client.
	 * 
	 * @return the SCA retrieved NW server version
	 */
	public static String getNWServerVersion() {
		final String scaName = "UISAPUI5_JAVA";
		final String vendor = "sap.com";

		return loadNWSCAVersion(scaName, vendor);
	}

	/**
	 * Reads and parses the version of an SCA as an admin user.
	 * 
	 * @param name
	 *            the name of the sca from which we want the version
	 * @param vendor
	 *            the vendor of the SCA
	 * @return the SCA retrieved system version
	 */
	private static VersionInfo loadVersion(final String name,
			final String vendor) {
		try {
			// look up an admin user to run the query as
			String userName = lookupUserName();

			final Principal principal = new Principal(userName);
			final Subject subject = new Subject();
			subject.getPrincipals().add(principal);

			// The repository query runs as the Subject of an administrator user. If lookupUserName
			// returns null, Principal gets null and the failure lands in the catch, so the method
			// returns null.
			String versionStr = (String) Subject.doAs(subject,
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							ClientFactory cFactory = ClientFactory
									.getInstance();
							Client client = cFactory.createClient();

							ComponentManager compMgr = client
									.getComponentManager();
							RepositoryExplorer rexplorer = compMgr
									.getRepositoryExplorerFactory()
									.createRepositoryExplorer();

							// findSca may return null when the SCA is not deployed. The resulting
							// NullPointerException is caught below, so the method returns null.
							Sca sca = rexplorer.findSca(name, vendor);
							Version version = sca.getVersion();
							String versionStr = version.getVersionAsString();

							return versionStr;
						}
					});

			LOG.info("version string is " + versionStr);

			// A string that cannot be parsed also gives null, because parseVersionDetails swallows
			// its own errors.
			return parseVersionDetails(versionStr);
		} catch (Exception e) {
			LOG.error("Failed to get the version", e);
			LOG.info("Failed to get the version" + e.getMessage());
			return null;
		}
	}

	/**
	 * Reads the raw version string of an SCA as an admin user.
	 * 
	 * @param name
	 *            the name of the sca from which we want the version
	 * @param vendor
	 *            the vendor of the SCA
	 * @return the SCA retrieved NW server version
	 */
	private static String loadNWSCAVersion(final String name,
			final String vendor) {
		try {
			// look up an admin user to run the query as
			String userName = lookupUserName();

			final Principal principal = new Principal(userName);
			final Subject subject = new Subject();
			subject.getPrincipals().add(principal);

			String versionStr = (String) Subject.doAs(subject,
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							ClientFactory cFactory = ClientFactory
									.getInstance();
							Client client = cFactory.createClient();

							ComponentManager compMgr = client
									.getComponentManager();
							RepositoryExplorer rexplorer = compMgr
									.getRepositoryExplorerFactory()
									.createRepositoryExplorer();

							Sca sca = rexplorer.findSca(name, vendor);

							String versionStr = null;

							// A missing SCA returns the marker "sapui5IsNotDeployed" rather than
							// null. In this method, null means only that the lookup itself failed.
							if (sca != null) {
								Version version = sca.getVersion();
								versionStr = version.getVersionAsString();
							} else {
								versionStr = "sapui5IsNotDeployed";
							}

							return versionStr;
						}
					});

			if (LOG.isDebug()) {
				LOG.debug("Version: " + versionStr);
			}

			return versionStr;
		} catch (Exception e) {
			LOG.error("Failed to get the version", e);
			return null;
		}
	}

	/**
	 * Loads the versions of all deployed scas. No results in an empty map.
	 * 
	 * @return a map where the key is the name and the value is the version
	 *         information
	 */
	public static Map<String, VersionInfo> loadComponentMap() {
		try {
			// look up an admin user to run the query as
			String userName = lookupUserName();
			if (LOG.isDebug()) {
				LOG.debug("User: " + userName);
			}
			final Principal principal = new Principal(userName);
			final Subject subject = new Subject();
			subject.getPrincipals().add(principal);

			Map<String, VersionInfo> versionMap = (Map<String, VersionInfo>) Subject
					.doAs(subject, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							Map<String, VersionInfo> versionMap = new HashMap<String, VersionInfo>();

							ClientFactory cFactory = ClientFactory
									.getInstance();
							Client client = cFactory.createClient();

							ComponentManager compMgr = client
									.getComponentManager();
							RepositoryExplorer rexplorer = compMgr
									.getRepositoryExplorerFactory()
									.createRepositoryExplorer();

							// Only Sca entries are mapped, and entries of other Sdu types are
							// skipped. Two SCAs with the same name keep only the last one found,
							// and a value can be null when its version string fails to parse.
							Sdu[] all = rexplorer.findAll();
							if (all != null) {
								for (int i = 0, n = all.length; i < n; i++) {
									if (all[i] instanceof Sca) {
										Sca sca = (Sca) all[i];
										Version version = sca.getVersion();

										versionMap
												.put(sca.getName(),
														parseVersionDetails(version
																.getVersionAsString()));
									}
								}
							}

							return versionMap;
						}
					});

			// This is empty when nothing is deployed and null on failure.
			return versionMap;
		} catch (Exception e) {
			LOG.error("Failed to get the version list", e);
		}

		return null;
	}

	/**
	 * Looks up the default admin user on the system for querying the SCA store.
	 * 
	 * @return the user name of an account that should be able to query the SCA
	 *         store
	 */
	private static String lookupUserName() throws UMException {
		String userName = null;
		try {
			// Direct user members of the Administrator role are tried first. Only if there are
			// none are the role's groups searched, and the first user found in any group is taken.
			String role_un = "ROLE.UME_ROLE_PERSISTENCE.un:Administrator";
			IRoleFactory roleFactory = UMFactory.getRoleFactory();
			IRole role = roleFactory.getRole(role_un);

			Iterator<String> users = (Iterator<String>) role
					.getUserMembers(true);

			if (users.hasNext()) {
				userName = users.next();
				if (LOG.isDebug()) {
					LOG.debug("userName = " + userName);
				}
			}

			if (userName == null) {
				Iterator groups = role.getGroupMembers(true);
				if (LOG.isDebug()) {
					LOG.debug("groups : " + groups);
				}
				if (groups != null) {
					while (groups.hasNext()) {
						String groupName = (String) groups.next();
						if (LOG.isDebug()) {
							LOG.debug("Group: " + groupName);
						}
						IGroup group = UMFactory.getGroupFactory().getGroup(
								groupName);

						Iterator mem = group.getUserMembers(true);

						if (mem.hasNext()) {
							userName = (String) mem.next();
						}

						if (userName != null) {
							break;
						}
					}
				}
			}

		} catch (Exception ex) {
			// Lookup errors are logged and swallowed, so the caller receives null instead of an
			// exception.
			LOG.error("Failed to get admin user: " + ex.getMessage(), ex);
		}

		if (userName != null) {
			// The raw member entry is resolved to the user's logon name, which is what the
			// Principal is built from.
			IUser user = UMFactory.getUserFactory().getUser(userName);
			userName = user.getName();
		}

		return userName;
	}

	/**
	 * Parses the version details from an expected string format perpetuated by
	 * SAP DC clients.
	 * 
	 * @param versionStr
	 *            the string representation of the version with elements
	 *            dot-delimeted, the build date being the element after the
	 *            patch level
	 * @return the version details was the buildDate as determined by the SAP DC
	 *         plus the supported major.minor.sp.patch elements. null will be
	 *         returned in the case of an error in parsing or occurrence of an
	 *         exception
	 */
	protected static VersionInfo parseVersionDetails(String versionStr) {
		if (LOG.isDebug()) {
			LOG.debug("Version: " + versionStr);
		}

		try {
			// The first token is skipped. For example, "1000.14.1.1.0.20081117…" gives major 14,
			// minor 1, SP 1, patch 0 and the date token "20081117…".
			StringTokenizer st = new StringTokenizer(versionStr, ".");

			String token = st.nextToken();
			token = st.nextToken();
			int major = Integer.parseInt(token);

			token = st.nextToken();
			int minor = Integer.parseInt(token);

			// the next element is the service pack level
			token = st.nextToken();
			int sp = Integer.parseInt(token);

			// the next element is the patch or version level
			token = st.nextToken();
			int patch = Integer.parseInt(token);

			// the date of the sca version follows the patch level
			String date = st.nextToken();

			// a date element shorter than eight characters is left out and
			// only the version elements are kept
			Calendar cal = null;
			// Only the first eight characters are read as yyyyMMdd. The time of day is kept from
			// Calendar.getInstance(), so it reflects the current time rather than the build.
			if (date.length() >= 8) {
				cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));

				// january is month 0 in java
				cal.set(Calendar.MONTH,
						Integer.parseInt(date.substring(4, 6)) - 1);

				cal.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(date.substring(6, 8)));
			}
			return new VersionInfo(major, minor, sp, patch,
					(cal == null) ? null : cal.getTime());
		} catch (Exception e) {
			LOG.error("Error in parseVersionDetails", e);
		}

		return null;
	}
}
