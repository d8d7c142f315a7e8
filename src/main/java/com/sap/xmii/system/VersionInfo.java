package com.sap.xmii.system;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Utility bean to store versions and make comparisons between versions. The
 * beans include major, minor, service pack, and patch elements.
 */
public class VersionInfo implements Comparable<VersionInfo>, Serializable {

	/**
	 * Generated id
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = new Logger(VersionInfo.class);
	/**
	 * Attribute for storing version information
	 */
	public static final String VERSION_ATTRIBUTE = "Version";

	/**
	 * Long display format for human consumption. Also includes build date
	 */
	private static final MessageFormat LONG_VERSION = new MessageFormat(
			"{0}.{1} SP{2} Patch {3} ({4})");
	/**
	 * Long display format for human consumption. Build date is omitted.
	 */
	private static final MessageFormat LONG_VERSION_NO_DATE = new MessageFormat(
			"{0}.{1} SP{2} Patch {3}");
	/**
	 * Dot separated format for computer consumption
	 */
	private static final MessageFormat XML_VERSION = new MessageFormat(
			"{0}.{1}.{2}.{3}");

	/**
	 * Simple stash of the system version
	 */
	public static VersionInfo SYSTEM_VERSION = null;
	
	/**
	 * Simple stash of the NW UI5 version
	 */
	public static String NW_SERVER_VERSION = null;

	/**
	 * Load static initializes
	 */
	static {
		// Runs once when the class loads. A failure is only logged, so SYSTEM_VERSION and
		// NW_SERVER_VERSION can still be null afterwards, and callers must allow for that.
		try {
			loadSystemVersion();
			loadNWServerVersion();
		} catch (Exception ex) {
			LOG.error("Could not load versioning details", ex);
		}
	}

	/**
	 * Try to load the versioning details from a variety of sources
	 * 
	 */
	private static void loadSystemVersion() {
		// The SCA loader is looked up by name and called through reflection, so this class loads
		// even where that loader or its server libraries are missing. Any failure falls through to
		// the Workbench source.
		try {
			Class claz = Class
					.forName("com.sap.xmii.system.VersionSCALoader");
			Method method = claz.getMethod("getXMIIVersion", (Class[]) null);
			// Passing null as the target is valid because getXMIIVersion is static. A null return
			// is also possible, since the loader returns null on its own errors, and that leads to
			// the fallback below.
			SYSTEM_VERSION = (VersionInfo) method.invoke(null, null);
		} catch (Exception ex) {
			LOG.warn("Failed to get the version from SCA", ex);
		}
		try {
			// The Workbench is asked only when the SCA lookup left no version, so the SCA value
			// always takes precedence.
			if (SYSTEM_VERSION == null) {
				SYSTEM_VERSION = Workbench.getVersion();
			}
		} catch (Exception ex) {
			LOG.warn("Could not load version from Workbench", ex);
		}
	}

	/**
	 * Try to load the component map from SCA
	 * 
	 */
	public static Map<String, VersionInfo> loadComponentMap() {
		try {
			Class claz = Class
					.forName("com.sap.xmii.system.VersionSCALoader");
			Method method = claz.getMethod("loadComponentMap", (Class[]) null);
			// The result can be null either when the reflective call fails or when the loader
			// itself returns null. Callers must check for both.
			return (Map<String, VersionInfo>) method.invoke(null, null);
		} catch (Exception ex) {
			LOG.warn("Failed to get the version from SCA", ex);
		}
		return null;
	}
	
	/**
	 * Try to load the versioning details for NW UI5 from SCA
	 * 
	 */
	private static void loadNWServerVersion() {
		try {
			Class claz = Class.forName("com.sap.xmii.system.VersionSCALoader");
			Method method = claz.getMethod("getNWServerVersion", (Class[]) null);
			// This stays null on any failure. When the SCA is simply absent, the loader returns a
			// marker string instead of null.
			NW_SERVER_VERSION = (String) method.invoke(null, null);
		} catch (Exception ex) {
			// Logged only at debug level, so a missing UI5 version is treated as routine rather
			// than as an error.
			LOG.debug("Failed to get the version from SCA", ex);
		}
	}

	/**
	 * Returns a statically accessible long format string for the version of the
	 * system. The format looks something like this: 14.1 SP1 Patch 1
	 * (11/17/2008)
	 * 
	 * @return the full version string
	 */
	public static final String getFullVersion() {
		// A failed static load is retried on each call until one succeeds. Once a version is found
		// it is never reloaded.
		if (SYSTEM_VERSION == null) {
			loadSystemVersion();
		}

		if (SYSTEM_VERSION == null) {
			throw new RuntimeException(
					"Versioning details could not be determined, check logs for more details");
		}

		return SYSTEM_VERSION.getFullFormat();
	}

	/**
	 * Returns a statically accessible XML format string for the version of the
	 * system. The format looks something like this: 14.1.1.1.
	 * 
	 * @return the xml version number
	 */
	public static final String getXMLVersion() {
		// Uses the same lazy retry as getFullVersion, and also throws rather than returning null.
		if (SYSTEM_VERSION == null) {
			loadSystemVersion();
		}

		
		if (SYSTEM_VERSION == null) {
			throw new RuntimeException(
					"Versioning details could not be determined, check logs for more details");
		}

		return SYSTEM_VERSION.getXMLFormat();
	}

	/**
	 * Parses an XML formated version string into an object. A hash separates
	 * the optional build timestamp from the dot separated version elements.
	 * 
	 * @param text
	 *            the xml formated text
	 * @return the parsed object
	 */
	public static final VersionInfo parseXMLVersion(String text)
			throws Exception {
		LOG.debug("Parsing version : " + text);
		String[] main = text.split("#");

		// see if we have extended the new version format with a timestamp
		// at the end of the version
		if (main.length > 1) {
			// Elements beyond the fourth are ignored. A non-numeric element throws
			// NumberFormatException.
			String[] elements = main[0].split("\\.");

			if (elements.length < 4) {
				throw new Exception("Not a valid XML version format");
			}

			Date buildDate = null;
			int major = Integer.parseInt(elements[0]);
			int minor = Integer.parseInt(elements[1]);
			int subminor = Integer.parseInt(elements[2]);
			int build = Integer.parseInt(elements[3]);

			// parse out the build date
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				// SimpleDateFormat is created per call because it is not thread safe. A date that
				// cannot be parsed fails the whole parse rather than dropping the date.
				buildDate = sdf.parse(main[1]);
				return new VersionInfo(major, minor, subminor, build, buildDate);
			} catch (Exception e) {
				LOG.debug("Unable to parse date in version");
				throw e;
			}
		} else {
			// A text such as "14.1.1" has only three elements and is rejected here.
			String[] elements = text.split("\\.");

			if (elements.length < 4) {
				throw new Exception("Not a valid XML version format");
			}

			int major = Integer.parseInt(elements[0]);
			int minor = Integer.parseInt(elements[1]);
			int subminor = Integer.parseInt(elements[2]);
			int build = Integer.parseInt(elements[3]);

			return new VersionInfo(major, minor, subminor, build);
		}
	}

	/**
	 * Parses a JVM formated version string into an object. The first three
	 * dot separated elements must be numbers.
	 * 
	 * @param text
	 *            the jvm formated text
	 * @return the parsed object
	 */
	public static final VersionInfo parseJVMVersion(String text)
			throws Exception {
		// Only the leading digits of the third element count, so that "1.8.0_45" gives
		// major 1, minor 8 and build 0, and "17.0.9+9" gives major 17, minor 0 and build 9.
		String[] elements = text.split("\\.");

		if (elements.length < 3) {
			throw new Exception("Not an expected JVM version format");
		}

		int major = Integer.parseInt(elements[0]);
		int minor = Integer.parseInt(elements[1]);
		// subminor is negligible in this case
		int subminor = 0;
		// build is taken from the third element
		int build = Integer.parseInt(elements[2].split("\\D", 2)[0]);

		return new VersionInfo(major, minor, subminor, build);
	}

	// major version number generally indicating an extremeley large shift in
	// version
	private int major = -1;
	// minor version number generally indicating feature set shift
	private int minor = -1;
	// the subminor number often considered the service pack level
	private int subminor = -1;
	// the final is a build or patch version
	private int build = -1;
	// date that the build was released
	private Date buildDate;

	/**
	 * Instantiates a new set of information citing the version elements.
	 * 
	 * @param major
	 *            the major version number generally indicating an extremley
	 *            large shift in version
	 * @param minor
	 *            the minor version number generally indicating feature set
	 *            shift
	 * @param subminor
	 *            the subminor number often considered the service pack level
	 * @param build
	 *            the final is a build or patch version
	 */
	public VersionInfo(int major, int minor, int subminor, int build) {
		// No range checks are made, so negative values are accepted. The -1 field defaults are
		// always overwritten, because every constructor comes through here.
		this.major = major;
		this.minor = minor;
		this.subminor = subminor;
		this.build = build;
	}

	/**
	 * Instantiates a new set of information citing the version elements.
	 * 
	 * @param major
	 *            the major version number generally indicating an extremley
	 *            large shift in version
	 * @param minor
	 *            the minor version number generally indicating feature set
	 *            shift
	 * @param sp
	 *            the subminor number often considered the service pack level
	 * @param patch
	 *            the final is a build or patch version
	 * @param date
	 *            the date that the build was created or released
	 */
	public VersionInfo(int major, int minor, int sp, int patch, Date date) {
		this(major, minor, sp, patch);
		this.buildDate = date;
	}

	/**
	 * Returns the major version number. This generally indicates an extremely
	 * large shift in version.
	 * 
	 * @return the major version number
	 */
	public int getMajor() {
		return major;
	}

	/**
	 * Returns the minor version number. This generally indicates an incremental
	 * shift in feature set.
	 * 
	 * @return the minor version number
	 */
	public int getMinor() {
		return minor;
	}

	/**
	 * Returns the subminor or "service pack" level number. Considered an
	 * incremental fix set or change with backward compatibility even if
	 * elements of the system are shifted or rewritten.
	 * 
	 * @return the service pack level
	 */
	public int getSubminor() {
		return subminor;
	}

	/**
	 * Returns the build or patch version number. In general they should be
	 * considered as a set of minor changes to the software.
	 * 
	 * @return the minor changes to the software
	 */
	public int getBuild() {
		return build;
	}

	/**
	 * Returns version information in a format that is best suited for use in
	 * xml or other data files. The format looks like this: 14.1.1.1. The build
	 * date is not included.
	 * 
	 * @return the xml version format
	 */
	public String getXMLFormat() {
		// MessageFormat applies locale number formatting, so a value of 1000 or more may render
		// with a grouping separator, for example "1,000". That output would not parse back through
		// parseXMLVersion.
		Object[] arguments = { major, minor, subminor, build };
		return XML_VERSION.format(arguments);
	}

	/**
	 * Returns version information in a format expected to be parsed and/or
	 * interpreted by a human being. The format isn't meant to be parsed/but
	 * rather comprehended and looks like this: 14.1 SP1 Patch 1 (11/17/2008).
	 * The date is optional... if it is null then it will be omitted. This
	 * method should be used in-lieu of the toString method.
	 * 
	 * @return the long version format
	 */
	public String getFullFormat() {
		String result = null;
		if (buildDate == null) {
			Object[] arguments = { major, minor, subminor, build };
			result = LONG_VERSION_NO_DATE.format(arguments);
		} else {
			// The date is rendered with the default locale's date style, so this output varies by
			// locale and is meant for display only.
			Object[] arguments = { major, minor, subminor, build,
					DateFormat.getDateInstance().format(buildDate) };
			result = LONG_VERSION.format(arguments);
		}

		return result;
	}

	/**
	 * Compares versions first by major, then minor, then subminor, finally
	 * build. Normal / Java style returns
	 * 
	 * @param version
	 *            the versionto test against
	 * @return the resulting order indicator. -1 indicates this is less than
	 *         parameter. 0 indicates it is equal (can't just be equaled via
	 *         major version... can't just be equalled via build number). 1
	 *         indicates the parameter is less than this
	 */
	@Override
	public int compareTo(VersionInfo version) {
		// A null argument throws NullPointerException here, unlike compareRelease. The build date
		// never affects ordering, so versions differing only in date compare as 0.
		if (this.major < version.getMajor()) {
			return -1;
		} else if (this.major > version.getMajor()) {
			return 1;
		} else if (this.minor < version.getMinor()) {
			return -1;
		} else if (this.minor > version.getMinor()) {
			return 1;
		} else if (this.subminor < version.getSubminor()) {
			return -1;
		} else if (this.subminor > version.getSubminor()) {
			return 1;
		} else if (this.build < version.getBuild()) {
			return -1;
		} else if (this.build > version.getBuild()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Compares versions by major, then minor only. Subminor (sp) and build
	 * (patch) are ignored. Normal / Java style returns
	 * 
	 * @param version
	 *            the versionto test against
	 * @return the resulting order indicator. -1 indicates this is less than
	 *         parameter. 0 indicates major and minor are equal. 1 indicates
	 *         the parameter is less than this or is null
	 */
	public int compareRelease(VersionInfo version) {
		// A null argument sorts below any version.
		if (version == null)
			return 1;

		if (this.major < version.getMajor()) {
			return -1;
		} else if (this.major > version.getMajor()) {
			return 1;
		} else if (this.minor < version.getMinor()) {
			return -1;
		} else if (this.minor > version.getMinor()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the verison info in XML format for interoperability.
	 */
	@Override
	public String toString() {
		// Returns the dot form so that output can be parsed back with parseXMLVersion.
		return getXMLFormat();
	}
}
