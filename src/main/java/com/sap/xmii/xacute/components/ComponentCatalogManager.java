/*
 * Manages the catalog of custom action components, organized as categories of components, and the
 * assembly and dependency jars behind them. One shared manager instance fills itself from the
 * database through ComponentDAO when local, or from the ComponentCatalog service when remote. Its
 * load step clears caches and the class loader, reads the categories, registers and writes out the
 * jars, and rebuilds the assembly and dependency indexes. Static upload, deploy, update and delete
 * methods validate archives against their catalog.xml before ComponentDAO stores or removes rows,
 * and most of them then reload the shared instance. Lookup methods resolve components by name,
 * class name or ID from the loaded category list.
 */
package com.sap.xmii.xacute.components;

import com.sap.lhcommon.exceptions.InvalidFileException;
import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.ZIP;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.engine.ICacheComponents;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.contentmanagement.deploy.exception.DeployException;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ListObjectReader;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.dao.reader.DatabaseObjectReaderCustomizer;
import com.sap.xmii.dao.reader.ObjectReader;
import com.sap.xmii.servlet.JNLPServlet;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.VirusChecker;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.sqlj.ComponentDAO;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Component Catalog Manager Class
 */
public class ComponentCatalogManager
{
	private static final Logger LOG = new Logger(ComponentCatalogManager.class, LogCategory.XACUTE); //$NON-NLS-1$

	/**
	 * Name of the archive entry whose presence marks a zip as an assembly; addArchive and
	 * deployPreparation look it up, and removeDeployedComponents searches for the same literal.
	 */
	public static final String CONFIG_FILE_NAME = "catalog.xml"; //$NON-NLS-1$

	/**
	 * Directory resolved through WebInfo.getRealPath where deployJARFile writes jar bytes and
	 * removeCachedJNLP deletes files ending in jnlp.
	 */
	public static final String WEBSTART_JAR_DIR = "CMSLogicEditor";

	/**
	 * Shared by every instance and by getActionInstance; clear() cleans it up and swaps in a new
	 * loader when the catalog had categories, so classes from an earlier load are not reused.
	 */
	private static ActionClassLoader actionClassLoader = new ActionClassLoader();

	/**
	 * The single shared manager; whichever of getLocalInstance or getRemoteInstance runs first
	 * fixes whether it reads from the database or the service.
	 */
	private static ComponentCatalogManager instance;

	/**
	 * Caches registered through registerCache; each one has clearCache called by clear(), which
	 * load() runs first.
	 */
	private static List<ICacheComponents> caches = new ArrayList<ICacheComponents>();

	/**
	 * Lets callers test for the manager without constructing it, since construction runs a full
	 * load.
	 */
	public static boolean isInstanceStarted()
	{
		return instance != null;
	}

	/**
	 * Synchronized so that two threads cannot build two managers. The first call constructs the
	 * instance in local mode and loads it. If a remote instance already exists, that same instance
	 * is returned after a warning is logged.
	 */
	public static synchronized ComponentCatalogManager getLocalInstance()
	{
		if (instance == null)
		{
			instance = new ComponentCatalogManager(true);
		}
		if (!instance.isLocal())
		{
			LOG.warn("Component catalog manager was loaded remote, local request received");
		}
		return instance;
	}

	/**
	 * Mirror of getLocalInstance. It creates a remote-mode instance when none exists, and
	 * otherwise returns the existing one, logging a warning if that one is local.
	 */
	public static synchronized ComponentCatalogManager getRemoteInstance()
	{
		if (instance == null)
		{
			instance = new ComponentCatalogManager(false);
		}
		if (instance.isLocal())
		{
			LOG.warn("Component catalog manager was loaded local, remote request received");
		}
		return instance;
	}

	/**
	 * Publishes a CATALOG "load" message with no payload through ServiceUpdateMessageSender.
	 */
	public static synchronized void sendReloadMessage() throws Exception
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Sending server update message for catalog RELOAD");
		}

		ServiceUpdateMessageSender.getInstance().sendMessage ("CATALOG", "load", null);
	}
    
    /**
     * Attaches extra dependency files to the stored assembly actAssemblyName. A jar is taken as
     * one file. A zip is exploded, and each file entry becomes a dependency. The full name list
     * goes back to ComponentDAO.updateDependency before the shared instance is reloaded.
     */
    public void addArchive(File file, String username, String actAssemblyName) throws Exception
    {
        List<File> files = new ArrayList<File>();
        // Names already stored for the assembly; new names are appended to this list, and the
        // whole list is written back by updateDependency.
        List<String> dependList = ComponentDAO.getDependenciesList(actAssemblyName);
        ZipFile zipFile = new ZipFile(file);
        try
        {
            // The name suffix alone decides the branch; a jar's name is appended even if the list
            // already holds it.
            if (file.getName().endsWith(".jar"))
            {//not a zip
                files.add(file);
                dependList.add(file.getName());
            } else
            {//zip
                // The extraction directory sits beside the upload and is named after it, e.g.
                // /tmp/libs.zip unpacks into /tmp/libs.zip.unzip.
                String path = file.getParent() + File.separatorChar + file.getName() + ".unzip";//$NON-NLS-1$
                // Every entry is checked before ZIP.unzip writes anything, so an archive with an
                // entry resolving outside the target directory fails without extracting.
                checkEntries(zipFile, path);
                ZIP.unzip(file, null, path);//explode
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements())//traverse contents
                {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    if (!entry.isDirectory())//we only process files
                    {
                        // Only the base file name is recorded, so an entry lib/a.jar is listed as
                        // a.jar, while the File still points into the subfolder.
                        File fEntry = new File(path + File.separatorChar + entry.getName());
                        if (!dependList.contains(fEntry.getName()))
                        {
                            dependList.add(fEntry.getName());
                        }
                        files.add(fEntry);
                    }
                }
            }
            ComponentDAO.updateDependency(files, actAssemblyName, username, dependList);
            // Both accessors return the shared instance; each reload rebuilds its categories,
            // class loader and jar indexes from the new data.
            getLocalInstance().load();
            getRemoteInstance().load();
        } finally
        {
            StringUtil.closeStream(zipFile);
        }
    }

    
    public static List<String> getDependenciesList(String assembly) throws Exception
    {
        return ComponentDAO.getDependenciesList(assembly);
    }

	/**
	 * Stores an uploaded assembly with no deploy component. A name already present among the
	 * custom assemblies fails with DUPLICATE_CUSTOM_ASSEMBLY before any file is checked. The
	 * catalog is not reloaded here.
	 */
	public static void addAssembly (File assembly, File[] dependencies, String username) throws Exception
	{
		Map map = ComponentDAO.getCustomAssemblyList();
		if (map.containsKey(assembly.getName()))
		{
			LOG.error("Unable to add assembly " + assembly.getName() + ", assembly already exists!");
			throw new LHException("DUPLICATE_CUSTOM_ASSEMBLY", assembly.getName());
		}

		// The returned categories already carry the ".jar" suffixes that deployPreparation
		// appends, and these are what insert stores.
		List catalog = deployPreparation(assembly, dependencies, false);
		ComponentDAO.insert(catalog, assembly, dependencies, username, null);


	}

    /**
     * Accepts either an assembly jar, recognized by a top-level catalog.xml, or a zip that bundles
     * one assembly jar with its dependency jars. The zip is exploded into a sibling ".unzip"
     * directory that is removed afterwards. Errors other than LHException reach the caller as
     * FILE_IO_ERROR.
     */
    public static void addArchive(File file, String username) throws Exception
    {
        LinkedList<File> dependencies = new LinkedList<File>();
        File assembly = null;
        ZipFile zip = null;
        ZipFile fZipEntry = null;
        String path = null;

        try
        {
            // Opening a file that is not a zip throws here, and the catch below reports it as
            // FILE_IO_ERROR.
            zip = new ZipFile(file);
            // is this a direct upload of assembly jar?
            if (zip.getEntry(CONFIG_FILE_NAME) != null)
            {
                assembly = file;
            }
            if (assembly == null)
            {// look for the catalog inside the archive's entries
                path = file.getParent() + File.separatorChar + file.getName() + ".unzip";//$NON-NLS-1$
                checkEntries(zip, path);
                ZIP.unzip(file, null, path);// explode
                File dir = new File(path);
                dir.list();
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements())
                // traverse contents
                {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    if (!entry.isDirectory())// we only process files
                    {
                        // Each extracted file is tried as a zip. The one containing catalog.xml
                        // becomes the assembly, and every other file, zip or not, is kept as a
                        // dependency. When several entries hold a catalog, the last one wins, and
                        // the earlier ones end up in neither list.
                        File fEntry = new File(path + File.separatorChar + entry.getName());
                        try {
                            fZipEntry = new ZipFile(fEntry);
                            if (fZipEntry.getEntry(CONFIG_FILE_NAME) != null)
                            {
                                assembly = fEntry;
                                fEntry = null;
                            }
                        } catch (ZipException e) {
                            // do nothing - continue with dependency jars processing
                        }
                        if (fEntry != null)
                            dependencies.add(fEntry);
                    }
                }
            }
            // verify assembly file
            if (assembly != null)
            {
                addAssembly(assembly, dependencies.toArray(new File[dependencies.size()]),// verify assembly
                        username);
            } 

        } catch (Exception e)
        {
            // LHException codes such as DUPLICATE_CUSTOM_ASSEMBLY or MISSING_DEPENDENCY_FILE reach
            // the caller unchanged. Any other failure, including a SQLException or ZipException,
            // is replaced by FILE_IO_ERROR naming the upload.
            if (e instanceof LHException) // keep this type of exception
            {
                throw e;

            } else
            {
                throw new LHException("FILE_IO_ERROR", file.getName());
            }

        } finally
        {// close resources
            if (zip != null)
            {
                zip.close();
            }
            if (fZipEntry != null)
            {
                fZipEntry.close();
            }
            // The path variable is only set in the exploded-zip case, so a direct jar upload
            // leaves no directory to delete.
            if (path != null)
            {
                FileUtil.deleteDirectory(path);
            }
        }
        // This runs after the finally block, so the extraction directory is already gone when the
        // missing-catalog error is raised.
        if (assembly == null)
        {// stop deploy - assembly was not found
            throw new InvalidFileException("MISSING_CATALOG_FILE", ComponentCatalogManager.CONFIG_FILE_NAME);
        }
    }

	/**
	 * Deploy-time variant of addAssembly that records deployComponent as the owner. The lookup key
	 * is the file name plus ".jar", e.g. a file named x.mii-actions is looked up as
	 * x.mii-actions.jar, which matches the names deployPreparation writes into the catalog.
	 */
	public static void deployAssembly(File assembly, File[] dependencies, String username, String deployComponent) throws Exception
	{
		Map map = ComponentDAO.getCustomAssemblyList();
		JarInfo info = (JarInfo)map.get(assembly.getName() + ".jar");
		if (info != null)
		{
			LOG.error("Unable to add assembly " + assembly.getName() + ", assembly already exists!");
			// The message tells an assembly uploaded by hand (empty deploy component) apart from
			// one owned by another deploy component.
			StringBuffer errorMessage = new StringBuffer("Assembly " + assembly.getName() + " for the deploy component " + deployComponent + " is already available in MII.");
			if (StringUtil.isNullOrEmpty(info.getDeployComponent()))
			{
				errorMessage.append("It was uploaded earlier.");
			}
			else
			{
				errorMessage.append("It was deployed with " + info.getDeployComponent() + " earlier.");
			}

			throw new DeployException(errorMessage.toString());
		}

		// Validation precedes insert, so a rejected archive leaves the stored catalog untouched;
		// the shared instance reloads only after a successful insert.
		List catalog = deployPreparation(assembly, dependencies, true);
		ComponentDAO.insert(catalog, assembly, dependencies, username, deployComponent);
		getLocalInstance().load();
		getRemoteInstance().load();
	}

	/**
	 * Replaces an assembly owned by deployComponent. An assembly not stored yet is simply added.
	 * One stored with an empty deploy component, or owned by another component, is refused with
	 * DeployException before anything is removed.
	 */
	public static void updateAssembly(File assembly, File[] dependencies, String username, String deployComponent) throws Exception
	{
		Map map = ComponentDAO.getCustomAssemblyList();
		String jar = assembly.getName() + ".jar";
		JarInfo info = (JarInfo)map.get(jar);
		if (info == null)
		{
			LOG.info("No info found for jar "+jar+", assembly file was likely not previously deployed.  Continuing update.");
		}
		if (info != null && StringUtil.isNullOrEmpty(info.getDeployComponent()))
		{
			LOG.error("Assembly already exists, and it has an undefined deploy component.  Stopping update.");
			throw new DeployException("Assembly " + assembly.getName() + " for the deploy component " + deployComponent + " is not already deployed as part of this deploy archive. You cannot update it.");
		}

		if (info != null && !info.getDeployComponent().equals(deployComponent))
		{
			LOG.error("Assembly already exists, and it has a mismatching deploy component.  Stopping update.");
			throw new DeployException("Assembly " + assembly.getName() + " for the deploy component " + deployComponent + " is not already deployed as part of this deploy archive. You cannot update it.");
		}

		// The new archive is checked before anything of the old deployment is removed.
		List catalog = deployPreparation(assembly, dependencies, true);
		// Deletes the old assembly rows and returns the stored dependency names that its old
		// catalog did not list; the result is null when the jar was not stored.
		List<String> uploadedDependencies = removeDeployedComponents(jar);
		// The kept names are joined with commas, e.g. [x.jar, y.jar] becomes "x.jar,y.jar"; a null
		// result becomes an empty string.
		String existingdependencies = uploadedDependencies == null?"":StringUtil.expandList(uploadedDependencies, ",");

		// Each new action keeps its own dependencies and gets the kept ones appended, e.g.
		// "a.mii-library.jar" plus "x.jar" gives "a.mii-library.jar,x.jar"; an action with none
		// gets only the kept list.
		for (int i = 0; i < catalog.size(); i++)
		{
			Category category = (Category)catalog.get(i);
			List actions = category.getComponents();
			for (int j = 0; j < actions.size(); j++)
			{
				ActionComponent action = (ActionComponent)actions.get(j);
				if (StringUtil.isNullOrEmpty(action.getDependencies()))
				{
					action.setDependencies(existingdependencies);
				}
				else if (StringUtil.isNullOrEmpty(existingdependencies))
				{
					action.setDependencies(action.getDependencies());
				}
				else
				{
					action.setDependencies(action.getDependencies() + "," + existingdependencies);
				}
			}
		}

		ComponentDAO.insert(catalog, assembly, dependencies, username, deployComponent);
		getLocalInstance().load();
		getRemoteInstance().load();
	}

	/**
	 * Removes a stored assembly during an update. The assembly and its dependencies are downloaded
	 * into a temporary zip and exploded. The dependency names listed in the old catalog are read
	 * from it, then the assembly is deleted together with those names. Returns the other stored
	 * dependency names so that updateAssembly can re-attach them.
	 */
	private static List<String> removeDeployedComponents(String assemblyName) throws Exception
	{
		Map map = ComponentDAO.getCustomAssemblyList();

		if (!map.containsKey(assemblyName))
		{
			return null;
		}

		// The temporary zip is only removed when the JVM exits, through deleteOnExit; the unzip
		// directory is created beside it.
		File downloadedAssembly = File.createTempFile(assemblyName + "temp", "download");
		downloadedAssembly.deleteOnExit();
		LOG.error("Parent File Name and size before:" + downloadedAssembly.getName() +":" + downloadedAssembly.getTotalSpace());
		// download writes the assembly and each stored dependency as separate entries named after
		// their stored jar names.
		download(assemblyName, downloadedAssembly.getAbsolutePath());
		LOG.error("Parent File Name and size after:" + downloadedAssembly.getName() +":" + downloadedAssembly.getTotalSpace());
		ZipFile outerZip = new ZipFile(downloadedAssembly);
		ZipFile innerZip =  null;
		InputStream in = null;

		try
		{
			File unzipDirectory = new File(downloadedAssembly.getParent() + File.separatorChar + downloadedAssembly.getName() + ".unzip");
			checkEntries(outerZip, unzipDirectory.getPath());
			ZIP.unzip(downloadedAssembly, null, unzipDirectory.getPath());
			LOG.error("Unzipped Name and size:" + unzipDirectory.getName() +":" + unzipDirectory.getTotalSpace());
			String[] unzippedFiles = unzipDirectory.list();

			// The first extracted file whose zip has a catalog.xml file entry supplies the stream.
			// An extracted file that cannot be opened as a zip makes ZipFile throw, which ends the
			// method.
			for (int i = 0; i < unzippedFiles.length; i++)
			{
				innerZip = new ZipFile(unzipDirectory.getPath() + File.separatorChar + unzippedFiles[i]);
				ZipEntry catalogEntry = innerZip.getEntry("catalog.xml");
                if (catalogEntry != null && !catalogEntry.isDirectory())
                {
					// get the input stream for the catalog for the assembly
					in = innerZip.getInputStream(catalogEntry);
					break;
				}
			}

			Set<String> dependenciesFromCatalog = new HashSet<String>();
                        if (in != null)
                        {
				Document doc = XMLHandler.getDocument(in);
				List catalog = parseXML(doc, null);

				Iterator i = catalog.iterator();
				while (i.hasNext())
				{
					Category category = (Category)i.next();
					Iterator j = category.getComponents().iterator();
					while (j.hasNext())
					{
						ActionComponent comp = (ActionComponent)j.next();
						String dep = comp.getDependencies();
						if (!StringUtil.isNullOrEmpty(dep))
						{
							String[] dependencyJarNames = dep.split(",");
							for (String dependencyJar: dependencyJarNames)
							{
								// Catalog names are trimmed and given ".jar", e.g. "
								// util.mii-library" becomes "util.mii-library.jar", to match the
								// names stored in the database.
								dependenciesFromCatalog.add(dependencyJar.trim() + ".jar");
							}
						}
					}
				}
			}
			// Stored names minus catalog names, e.g. stored [a.jar, b.jar, x.jar] with catalog
			// {a.jar, b.jar} returns [x.jar].
			List<String> addedDependencies = ComponentDAO.getDependenciesList(assemblyName);
			for (String dependencyName: dependenciesFromCatalog)
			{
				addedDependencies.remove(dependencyName);
			}
			if (dependenciesFromCatalog.size() > 0)
			{
                                //Delete assemblies and dependencies specified in the catalog for this assembly.  Save others because they are being shared by other assemblies.
				ComponentDAO.delete(assemblyName, dependenciesFromCatalog.toArray(new String[0]));
			}
			else
			{
                                //Delete everything because this assembly has no dependencies.
				ComponentDAO.delete(assemblyName, null);
			}
			return addedDependencies;
		}
		finally
		{
			StringUtil.closeStream(outerZip);
			StringUtil.closeStream(innerZip);
		}
	}

	/**
	 * Checks the uploaded assembly and dependency files before storing them. Every file goes
	 * through VirusChecker first. The catalog.xml in the assembly is then parsed, and the
	 * component assembly and dependency names are checked against the uploaded file names.
	 * Uploaded jars that no component names are only logged. Returns the parsed categories with
	 * ".jar" appended to the catalog names.
	 */
	private static List deployPreparation(File assembly, File[] dependencies, boolean isDeploying) throws Exception
	{
		// First validating the uploaded file
		VirusChecker.checkFile(assembly);
		if (dependencies != null)
		{
			int n = dependencies.length;
			for (int i = 0; i < n; i++)
			{
				VirusChecker.checkFile(dependencies[i]);
			}
		}

		// Check that the assembly and the dependencies named in the catalog
		// are present among the uploaded files
		ZipFile zip = new ZipFile(assembly);
		try
		{
			// An assembly without catalog.xml is rejected with MISSING_CATALOG_FILE before any
			// parsing.
			ZipEntry entry = zip.getEntry(CONFIG_FILE_NAME);
			if (entry == null)
			{
				LOG.error("No config file found in assembly archive " + assembly.getName());
				throw new LHException("MISSING_CATALOG_FILE", ComponentCatalogManager.CONFIG_FILE_NAME);
			}
			Document doc = XMLHandler.getDocument(zip.getInputStream(entry));
			List catalog = parseXML(doc, null);
			boolean bFoundAssembly = false;
			boolean bFoundDependencies = false;
			boolean bUnusedDependency = false;
			String missingAssemblyFile = null;
			String missingDependencyFile = null;
			String unusedDependencyFile = null;
			Map dependencyFileNameMap = new HashMap();
			// Every uploaded dependency starts as unused (false) and is flagged true once a
			// component names it; leftovers only produce log messages.
			for (int x = 0; x < dependencies.length; x++)
			{
				dependencyFileNameMap.put(dependencies[x].getName(), false);
			}
			Iterator i = catalog.iterator();
			while (i.hasNext())
			{
				Category category = (Category)i.next();
				Iterator j = category.getComponents().iterator();
				while (j.hasNext())
				{
					ActionComponent comp = (ActionComponent)j.next();
					String assemblyName = comp.getAssemblyName();
					String dep = comp.getDependencies();

					// Handling with Assembly Names
					if (assemblyName != null && assemblyName.length() > 0)
					{
						// Names are split on commas and compared exactly without trimming, so "a,
						// b" yields " b", which does not equal a file named b.
						String[] names = assemblyName.split(",");
						for (int x = 0; x < names.length; x++)
						{
							if (names[x].equals(assembly.getName()))
							{
								bFoundAssembly = true;
								break;
							}
							else
							{
								LOG.error("Could Not Find Assembly File " + names[x]);
								missingAssemblyFile = names[x];
							}
						}
					}
					
					// Handling with Dependency jar files
				
					if (dep == null || dep.length() == 0)
					{
						bFoundDependencies = true;
					}
					else
					{
						// Each listed dependency must equal an uploaded file name exactly; the
						// first name that is not found is recorded and ends the scan for that
						// component.
						String[] dependencyJarNames = dep.split(",");
						for (int x = 0; x < dependencyJarNames.length; x++)
						{
							if (dependencyFileNameMap.containsKey(dependencyJarNames[x]))
							{
								bFoundDependencies = true;
								dependencyFileNameMap.put(dependencyJarNames[x],true);
							}
							else
							{
								bFoundDependencies = false;
								LOG.error("Could Not Find Dependency File " + dependencyJarNames[x]);
								missingDependencyFile = dependencyJarNames[x];
								break;
							}
						}
					}
					// Append the ".jar" extension to assembly and dependency names in the catalog
					comp.setAssemblyName(comp.getAssemblyName().replaceAll(".mii-actions", ".mii-actions.jar"));
					comp.setDependencies(comp.getDependencies().replaceAll(".mii-library", ".mii-library.jar"));
				}
			}
			Iterator iter = dependencyFileNameMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry dependencyFileEntry = (Map.Entry)iter.next();
				boolean wasUsed = (Boolean)(dependencyFileEntry.getValue());
				if (!wasUsed)
				{
					LOG.error("Could Not Find Use For " + dependencyFileEntry.getKey());
					unusedDependencyFile = (String)(dependencyFileEntry.getKey());
                    LOG.warn("Dependency not defined for " + unusedDependencyFile);
				}
			}
			// A missing assembly is reported before a missing dependency; unused uploads never
			// cause a failure.
			if (!bFoundAssembly)
			{
				throw new LHException("MISSING_ASSEMBLY_FILE", missingAssemblyFile);
			}
			else if (!bFoundDependencies)
			{
				throw new LHException("MISSING_DEPENDENCY_FILE", missingDependencyFile);
			}

			return catalog;
		}
		finally
		{
			StringUtil.closeStream(zip);
		}
	}

	/**
	 * Removes an assembly without reloading. An unknown name is ignored. Only dependencies that no
	 * other stored assembly lists are deleted with it.
	 */
	public static void deleteAssembly(String name) throws SQLException
	{
		Map map = ComponentDAO.getCustomAssemblyList();
		if (!map.containsKey(name))
		{
			return;
		}

		String[] dependencies = getNonSharedDependencies(name);

		ComponentDAO.delete(name, dependencies);

	}

	/**
	 * Same removal as deleteAssembly, followed by a reload of the shared instance so that the
	 * removed components disappear from the loaded catalog.
	 */
	public static void undeployAssembly(String name) throws SQLException
	{
		Map map = ComponentDAO.getCustomAssemblyList();
		if (!map.containsKey(name))
		{
			return;
		}

		String[] dependencies = getNonSharedDependencies(name);

		ComponentDAO.delete(name, dependencies);

		getLocalInstance().load();
		getRemoteInstance().load();
	}

	/**
	 * Reads through DatabaseObjectReader with JarReaderCustomizer, which makes the SQL distinct
	 * and then runs the rows through postProcessCustomAssemblyList before the query filters are
	 * applied.
	 */
	public static ObjectList<JarInfo> getCustomAssemblyList(ObjectQuery<JarInfo> objectQuery)
			throws DAOException
	{
		ObjectReader<JarInfo> reader = new DatabaseObjectReader<JarInfo>(new JarReaderCustomizer());
		return reader.getObjects(objectQuery);
	}

	/**
	 * Returns the stored jar records enriched with load state from the local catalog.
	 */
	public static List getCustomAssemblyList() throws SQLException
	{
		// get raw results
		return postProcessCustomAssemblyList(ComponentDAO.getCustomAssemblyList());
	}

	/**
	 * Merges stored jar records with the locally loaded components. A non-core component whose jar
	 * has no record gets a new DELETED entry. An existing record gets an empty deploy component in
	 * place of null, and moves from NOT_DEPLOYED to DEPLOYED when the component can be
	 * instantiated. The passed map is changed in place, and calling this can construct and load
	 * the local instance.
	 */
	private static List<JarInfo> postProcessCustomAssemblyList(Map map)
	{
		// enhance JAR info with load state
		Category[] categories = ComponentCatalogManager.getLocalInstance().list();
		for( int i=0; i<categories.length; i++) {
			Iterator componentIterator = categories[i].getComponents().iterator();
			while (componentIterator.hasNext()) {
				ActionComponent comp = (ActionComponent) componentIterator.next();
				// don't check core actions/libraries
				if (comp.isCore()) {continue;}
				JarInfo info = (JarInfo)map.get(comp.getAssemblyName());
				if (info == null)
				{
					info = new JarInfo();
					info.setJarName(comp.getAssemblyName());
					info.setStatus(JarInfo.DELETED);
					info.setDeployComponent("");
					map.put(info.getJarName(), info);
				}
				else
				{
					if (info.getDeployComponent() == null)
					{
						info.setDeployComponent("");
					}
					Object obj = comp.createInstance();
					if (obj != null && info.getStatus() == JarInfo.NOT_DEPLOYED)
					{
						info.setStatus(JarInfo.DEPLOYED);
					}
				}
			}
		}

		return new ArrayList<JarInfo>(map.values());
	}


	/**
	 * Turns a catalog document into categories sorted by label. A service error reply
	 * (/Rowsets/FatalError) fails with its text. A document with no Category, or with categories
	 * but no Component at all, fails with COULD_NOT_PARSE_CATALOG. Any other exception is logged
	 * and wrapped in an LHException.
	 */
	public static List parseXML(Document doc, Localizer localizer) throws LHException
	{
		ArrayList categoryList = new ArrayList();

		XPathEvaluator xpath = new XPathEvaluator(doc);

		try
		{
			Element eError = (Element)xpath.select(doc, "/Rowsets/FatalError"); //$NON-NLS-1$

			if (eError != null)
			{
				throw new LHException("ActionComponent error: " + XMLHandler.getNodeValue(eError)); //$NON-NLS-1$
			}

			NodeList nlCategories = xpath.selectList(doc, "/ComponentCatalog/Category"); //$NON-NLS-1$

			int nCategories = nlCategories.getLength();
			if (nCategories == 0)
				throw new LHException("COULD_NOT_PARSE_CATALOG");

			boolean bComponentFound = false;

			for (int i = 0; i < nCategories; i++)
			{
				// Set attributes of category
				Element eCategory = (Element)nlCategories.item(i);
				Category cat = new Category();
				cat.setName(eCategory.getAttribute("Name")); //$NON-NLS-1$
				cat.setDescription(eCategory.getAttribute("Description")); //$NON-NLS-1$

				// get label string from descriptors.  if empty, use name
				String label = eCategory.getAttribute("Label"); //$NON-NLS-1$
				// With a localizer, the raw Label attribute, possibly empty, is looked up. Without
				// one, an empty Label falls back to the Name. Component labels below instead apply
				// the Name fallback before the lookup.
				if (localizer != null)
					cat.setLabel(localizer.getLabel(label));
				else
					cat.setLabel(StringUtil.isNullOrEmpty(label) ? cat.getName() : label);

				// create list of components for category
				NodeList nlComponents = xpath.selectList(eCategory, "Component"); //$NON-NLS-1$

				int nComponents = nlComponents.getLength();
				for (int j = 0; j < nComponents; j++)
				{
					Element eComponent = (Element)nlComponents.item(j);
					ActionComponent comp = new ActionComponent();

					// required attributes
					comp.setName(eComponent.getAttribute("Name")); //$NON-NLS-1$
					comp.setType(eComponent.getAttribute("Type")); //$NON-NLS-1$
					comp.setDescription(eComponent.getAttribute("Description")); //$NON-NLS-1$
					comp.setAssemblyName(eComponent.getAttribute("AssemblyName")); //$NON-NLS-1$
					comp.setCategory(cat.getName());
					comp.setClassName(eComponent.getAttribute("ClassName")); //$NON-NLS-1$

					// optional attributes
					label = (StringUtil.isNullOrEmpty(eComponent.getAttribute("Label")) ? comp.getName() : eComponent.getAttribute("Label"));  //$NON-NLS-1$ //$NON-NLS-2$
					if (localizer != null)
						comp.setLabel(localizer.getLabel(label));
					else
						comp.setLabel(label);

					comp.setHelpFileName(eComponent.getAttribute("HelpFileName")); //$NON-NLS-1$
					comp.setDependencies(eComponent.getAttribute("Dependencies")); //$NON-NLS-1$
					// Every parsed component is marked non-core, which is why configureClassLoader
					// and the custom-component lists treat catalog entries as custom.
					comp.setCore("N"); // //$NON-NLS-1$
					comp.setRequiresSecurity(eComponent.getAttribute("RequiresSecurity")); //$NON-NLS-1$
					if (!bComponentFound)
					{
						bComponentFound = true;
					}
					cat.addComponent(comp);
				}
				categoryList.add(cat);
			}

			if (!bComponentFound)
			{
				throw new LHException("COULD_NOT_PARSE_CATALOG");
			}
		}
		catch (LHException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			LOG.error("ActionComponent error: " + ex.getMessage()); //$NON-NLS-1$
			throw new LHException(ex);
		}

		// sort categories
		Collections.sort(categoryList, Category.LABEL_COMPARATOR);

		return categoryList;
	}

	/**
	 * Generate an XML representation of the component catalog list.
	 */
	public static Document generateXML(List categoryList)
	{
		// Each category serializes its own element under the ComponentCatalog root; getCatalog
		// caches the result until clear() resets it.
		Document catalog = XMLHandler.createDocument();

		Element eHead = catalog.createElement("ComponentCatalog"); //$NON-NLS-1$

		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category category = (Category)i.next();
			Element elem = category.toXMLElement(catalog);
			eHead.appendChild(elem);
		}
		catalog.appendChild(eHead);
		return catalog;
	}
	

	/**
	 * Loads through the current shared class loader; after a reload that replaced the loader, the
	 * newly loaded jars are used. newInstance needs an accessible no-argument constructor.
	 */
	public static Object getActionInstance(String className) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException
	{
		Class actionClass = actionClassLoader.loadClass(className);
		if (actionClass != null)
		{
			return actionClass.newInstance();
		}
		return null;
	}

	private boolean local = true;

	/**
	 * Cached XML form of categoryList, built lazily by getCatalog and set back to null by clear().
	 */
	private Document catalog = null;

	private List categoryList = new ArrayList();

	/**
	 * DeployedJarInfo entries built by buildJARList, one for each distinct entry across all
	 * components.
	 */
	private HashSet assemblyJARs = new HashSet();

	/**
	 * Maps an assembly name to its list of dependency names; assemblies without dependencies have
	 * no key.
	 */
	private HashMap dependencyJARMap = new HashMap();

	/**
	 * Loading in the constructor means the first getLocalInstance or getRemoteInstance call
	 * reaches the database or the service.
	 */
	private ComponentCatalogManager(boolean local)
	{
		this.local = local;
		load();
	}

	public synchronized boolean isLocal()
	{
		return local;
	}

	public synchronized Document getCatalog()
	{
		if (catalog == null)
		{
			catalog = generateXML(categoryList);
		}
		return catalog;
	}

	public synchronized int size()
	{
		return categoryList.size();
	}

	/**
	 * Returns a new array; the Category objects themselves are shared with the manager.
	 */
	public synchronized Category[] list()
	{
		return (Category[])categoryList.toArray(new Category[0]);
	}

	/**
	 * Keys non-core components by their numeric ID; a later component with the same ID replaces
	 * the earlier one.
	 */
	public synchronized Map getCustomComponents() throws SQLException
	{
		Map map = new HashMap();
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				if (!comp.isCore())
				{
					map.put(new Long(comp.getID()), comp);
				}
			}
		}
		return map;
	}

	/**
	 * Case-insensitive match, returning the first category in list order.
	 */
	public synchronized Category getCategory(String name)
	{
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			if (cat.getName().equalsIgnoreCase(name))
			{
				return cat;
			}
		}
		return null;
	}

	public synchronized Category getCategory(long id)
	{
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			if (cat.getID() == id)
			{
				return cat;
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match across categories in list order; a null name returns null
	 * without searching.
	 */
	public synchronized ActionComponent getComponent(String name)
	{
		if (name == null)
		{
			return null;
		}
		
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				if (comp.getName().equals(name))
				{
					return comp;
				}
			}
		}
		return null;
	}

	/**
	 * A NewActionWrapper reports its legacy name. Any other object is matched by its fully
	 * qualified class name against each component's ClassName.
	 */
	public String getComponentNameFromClass(Object o)
	{
		if (o instanceof NewActionWrapper)
		{
			NewActionWrapper wrapper = (NewActionWrapper)o;
			return wrapper.getLegacyActionName();
		}
		if (o == null)
		{
			return null;
		}
		String className = o.getClass().getName();
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				if (comp.getClassName().equals(className))
				{
					return comp.getName();
				}
			}
		}
		return null;
	}

    /**
     * Finds the component whose name equals the simple class name of the given object.
     */
    public String getComponentNameFromName(Object o)
    {
        if (o instanceof NewActionWrapper)
        {
            NewActionWrapper wrapper = (NewActionWrapper)o;
            return wrapper.getLegacyActionName();
        }
        if (o == null)
        {
            return null;
        }
        String  className = o.getClass().getName();
        int     lastIdx = className.lastIndexOf(".");
        // Keeps the text after the last dot, e.g. com.x.MyAction gives MyAction; for a class with
        // no package, lastIndexOf gives -1 and the whole name is kept.
        String  name    = className.substring(lastIdx+1, className.length()); 
        Iterator i = categoryList.iterator();
        while (i.hasNext())
        {
            Category cat = (Category)i.next();
            Iterator j = cat.getComponents().iterator();
            while (j.hasNext())
            {
                ActionComponent comp = (ActionComponent)j.next();
                if (comp.getName().equals(name))
                {
                    return comp.getName();
                }
            }
        }
        return null;
    }

	// Gets the legacy action name given only the class name without its package.
	public String getComponentNameFromPartialClassName(String className)
	{
		if (className == null)
		{
			return null;
		}
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category) i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent) j.next();
				// Strips the package from the stored class name, e.g. com.x.Foo becomes Foo,
				// before the exact comparison.
				int nPos = comp.getClassName().lastIndexOf('.');
				String PartialClassName = comp.getClassName().substring(nPos + 1);
				if (PartialClassName.equals(className))
				{
					return comp.getName();
				}
			}
		}
		return null;
	}

	// Gets an instance of the action given only the class name without its package.
	public Object getComponentInstanceFromPartialClassName(String ClassName)
	{
		Object obj = getActionClass(ClassName);
		if (obj instanceof IAction)
		{// only a new action
			return obj;
		}
		

		// A name that no component has gives null, and no wrapper is made of nothing.
		if (obj != null)
		{
			try
			{
				// wrap old version
				return new NewActionWrapper(obj, ClassName);	
			}
			catch (Exception e)
			{
				// Cannot create a wrapper for the class.
				ConsoleLogger.error("Unable to create Action Wrapper");
			}
		}

		String ComponentName = getComponentNameFromPartialClassName(ClassName);
		if (ComponentName != null)
		{
			ActionComponent comp = getComponent(ComponentName);
			if (comp != null)
			{
				return comp.createInstance();
			}
		}
		// Only reached when the partial-class lookup found no component; without an object from
		// the first attempt, there is nothing left to return.
		if (obj == null)
		{
			return null;
		}
		try
		{
			// wrap old version
			return new NewActionWrapper(obj, ClassName);
		}
		catch (Exception e)
		{
			// Cannot create a wrapper for the class.
			return null;
		}
	}

	/**
	 * Icons are only filled in by loadIcons, which runs during a service load, so the lookup
	 * returns null for components whose icon was never set.
	 */
	public Image getIconImage(String name)
	{
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				if (comp.getName().equals(name))
				{
					return comp.getIconImage();
				}
			}
		}
		return null;
	}

	public Image getIconImageFromObject(Object o)
	{
		// An unknown object yields a null name, which no component name equals, so the result is
		// null.
		String componentName = getComponentNameFromClass(o);
		return getIconImage(componentName);
	}

	public synchronized DeployedJarInfo[] getAssemblyList()
	{
		return (DeployedJarInfo[])assemblyJARs.toArray(new DeployedJarInfo[0]);
	}

	/**
	 * Returns null for an assembly that has no dependencies or is not loaded.
	 */
	public synchronized List getDependencies(String assembly)
	{
		return (List)dependencyJARMap.get(assembly);
	}

	/**
	 * Registered caches are cleared on every call. The category list, class loader, jar indexes
	 * and cached document are reset only when categories were loaded, so clearing an empty catalog
	 * keeps the current class loader.
	 */
	public synchronized void clear()
	{
		LOG.system("Clearing component catalog..."); //$NON-NLS-1$

		for (ICacheComponents cacher : caches)
		{
			cacher.clearCache();
		}

		if (categoryList.size() > 0)
		{
			categoryList.clear();

			if (actionClassLoader != null)
			{
				actionClassLoader.cleanup();
			}
			
			actionClassLoader = new ActionClassLoader();
			assemblyJARs.clear();
			dependencyJARMap.clear();
			catalog = null;
			
		}
	}

	/**
	 * Order matters: clear() must run first because loading appends to the existing lists and
	 * class loader. The source is chosen by the mode. The jar indexes are rebuilt last from
	 * whatever categories were loaded. Load failures are logged inside the loaders, leaving an
	 * empty catalog.
	 */
	public synchronized void load()
	{
		clear();
		if (local)
		{
			JNLPServlet.clearJnlpCache();
			loadFromDatabase();
		}
		else
		{
			loadFromService();
		}
		buildJARList(categoryList, assemblyJARs, dependencyJARMap);
	}

	/**
	 * Fetches Main.CAT from the ComponentCatalog service over the host connection. A failure is
	 * logged and leaves the catalog empty. The parsed categories are localized with the Workbench
	 * localizer, then get deprecation flags and icons.
	 */
	private void loadFromService()
	{
		Document doc = null;

		try
		{
			doc = ClientCatalogUtilities.GenericLoad (HostConnection.getServiceConnection(), "ComponentCatalog", "Main.CAT", false); //$NON-NLS-1$
		}
		catch (Exception ex)
		{
			LOG.error("Could Not Load Catalog", ex);
			doc = null;
		}

		if (doc == null)
		{
			return;
		}

		loadCategoryList(parseXML(doc, Workbench.getLocalizer()));
		checkForDeprecatedActions();
		loadIcons();
	}
	
	/**
	 * Probes the database by requesting the category list; only a SQLException counts as having no
	 * connection.
	 */
	public boolean hasConnection()
	{
		try
		{
			ComponentDAO.getCategoryList();
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	/**
	 * Copies each category's attributes into a new Category, but the components themselves are
	 * shared and not copied.
	 */
	private void loadCategoryList(List list)
	{
		categoryList.clear();

		Iterator i = list.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Category newCat = new Category();
			newCat.setDescription(cat.getDescription());
			newCat.setID(cat.getID());
			newCat.setLabel(cat.getLabel());
			newCat.setName(cat.getName());
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				newCat.addComponent(comp);
			}
			categoryList.add(newCat);
		}
	}

	/**
	 * Sets the deprecation flag from wrapped legacy actions; a component that fails to instantiate
	 * is logged and skipped so the rest still get checked.
	 */
	private void checkForDeprecatedActions()
	{
		if (categoryList == null)
		{
			return;
		}
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category category = (Category)i.next();
			Iterator j = category.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				try
				{
					Object obj = comp.createInstance();
					if (obj != null && obj instanceof NewActionWrapper)
					{
						NewActionWrapper wrapper = (NewActionWrapper)obj;
						comp.setDeprecated(wrapper.isDeprecated());
					}
				}
				catch (Exception ex)
				{
					LOG.warn("Could not set deprecated flag for "+comp.getName(), ex);
				}
			}
		}
	}

	/**
	 * The steps run in order: categories first, then the class loader built from them, then
	 * removal of cached JNLP files, then deprecation checks, which need the loader to instantiate
	 * actions. Any exception skips the remaining steps and is logged.
	 */
	private void loadFromDatabase()
	{
		if (LOG.isInfoEnabled())
		{
			LOG.info("Loading component catalog from database..."); //$NON-NLS-1$
		}

		try
		{
			loadCategoryList(ComponentDAO.getCategoryList());
			configureClassLoader();
			removeCachedJNLP();
			checkForDeprecatedActions();
		}
		catch (Exception e)
		{
			LOG.error("Unable to load component catalog", e); //$NON-NLS-1$
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Only components of Type "Action" are instantiated and cast to IAction. Throwable is caught
	 * so that a bad class, or a failed cast or link, only loses that one icon.
	 */
	private void loadIcons()
	{
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext())
			{
				ActionComponent comp = (ActionComponent)j.next();
				if (comp.getType().equals("Action"))
				{
					try
					{
						IAction action = (IAction)comp.createInstance();
						if (action != null)
						{
							comp.setIconImage(action.LoadIcon());
						}
					}
					catch (Throwable ex)
					{
						LOG.error("Error setting icon for component " + comp, ex);
						ConsoleLogger.error(ex);
					}
				}
			}
		}
	}

	/**
	 * Fetches each non-core component's assembly and dependency jars from the database. Each jar
	 * is added to the shared class loader and written to the web start directory. The deployedJARs
	 * list ensures each jar name is fetched only once per load. A failure for one component is
	 * logged and the loop continues with the next.
	 */
	private void configureClassLoader()
	{
		List deployedJARs = new ArrayList();
		Iterator i = categoryList.iterator();

		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator componentIterator = cat.getComponents().iterator();

			while (componentIterator.hasNext())
			{
				ActionComponent comp = (ActionComponent)componentIterator.next();
				String assemblyJAR = comp.getAssemblyName();
				String dependencyJARs = comp.getDependencies();
				if (!comp.isCore())
				{
					try
					{
						if (!deployedJARs.contains(assemblyJAR))
						{
							byte[] content = ComponentDAO.getJARFile(comp.getAssemblyName());
							actionClassLoader.addPathElement(comp.getAssemblyName(), content);
							deployJARFile(comp.getAssemblyName(), content);
							deployedJARs.add(assemblyJAR);
						}
						if (dependencyJARs != null && dependencyJARs.length() > 0)
						{
							// The dependency string is split on commas, e.g. "a.jar,b.jar" gives
							// two names, each fetched separately.
							List dependencies = StringUtil.makeList(dependencyJARs, ",");
							Iterator dependencyIterator = dependencies.iterator();
							while (dependencyIterator.hasNext())
							{
								String dependencyJAR = (String)dependencyIterator.next();
								if (!deployedJARs.contains(dependencyJAR))
								{
									byte[] content = ComponentDAO.getJARFile(dependencyJAR);
									actionClassLoader.addPathElement(dependencyJAR, content);
									deployJARFile(dependencyJAR, content);
									deployedJARs.add(dependencyJAR);
								}
							}
						}
						deployedJARs.add(assemblyJAR);
					}
					catch (Exception ex)
					{
						String errorMsg = "Unable to add jars for component " + comp + 
							" [assembly=" + assemblyJAR + 
							",dependencies=" + dependencyJARs + "]";

						LOG.error(errorMsg, ex);
						ConsoleLogger.error(errorMsg, ex);
					}
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. Adding the
	 * separator stops a sibling with a shared prefix from passing, e.g. /a/bc/x is not inside
	 * /a/b.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Rejects the whole archive before extraction if any entry would resolve outside path, e.g.
	 * "../x.jar" under /tmp/u.unzip canonicalizes to /tmp/x.jar and throws ZipException.
	 */
	private static void checkEntries(ZipFile zip, String path) throws IOException
	{
		File dir = new File(path);
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			if (!isInsideDirectory(dir, new File(path + File.separatorChar + entry.getName())))
			{
				throw new ZipException("Archive entry outside of target directory: " + entry.getName());
			}
		}
	}

	/**
	 * A name that would land outside the web start directory throws IOException, which
	 * configureClassLoader logs for that component. Write failures are only logged, so the class
	 * loader still gets the bytes even when the file copy fails.
	 */
	private void deployJARFile(String name, byte[] content) throws IOException
	{
		String jarDir = WebInfo.getRealPath(ComponentCatalogManager.WEBSTART_JAR_DIR);
		String filename = jarDir + File.separator + name;
		if (!isInsideDirectory(new File(jarDir), new File(filename)))
		{
			throw new IOException("Invalid JAR file name " + name);
		}

		// Deploying binary jar data to disk...
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Deploying JAR file to " + filename);
		}
		FileOutputStream fos = null;
		try
		{
			File file = new File(filename);
			fos = new FileOutputStream(file);
			fos.write(content);
		}
		// If there are any problems with this stuff, then don't ruin the initialization process
		// just log it if possible.
		catch (IOException ioe)
		{
			LOG.error("Unreleased Resource", ioe);
		}
		finally
		{
			StringUtil.closeStream(fos);
		}
	}

	/**
	 * Deletes every file whose name ends in "jnlp", with or without a dot. listFiles returns null
	 * when the directory does not exist, and the loop is skipped in that case.
	 */
	private void removeCachedJNLP() throws IOException
	{
		File webStartDir = new File(WebInfo.getRealPath(ComponentCatalogManager.WEBSTART_JAR_DIR));
		FilenameFilter filter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return (name.endsWith("jnlp"));
			}
		};
		File jnlpFiles[] = webStartDir.listFiles(filter);
		if (jnlpFiles != null)
		{
			for (int i = 0, n = jnlpFiles.length; i < n; i++)
			{
				File file = null;
				try
				{
					file = jnlpFiles[i];
					if (file.exists())
					{
						file.delete();
					}
				}
				catch (Exception ex)
				{
					LOG.error("Could Not Delete File " + file, ex);
				}
			}
		}
	}

	/**
	 * Builds one DeployedJarInfo for each component, adding it only when the set does not already
	 * contain an equal entry. The dependency map is keyed by assembly name, and a later component
	 * of the same assembly replaces the earlier list.
	 */
	private static void buildJARList(List categoryList, HashSet assemblyJARs, Map dependencyJARMap)
	{
		Iterator i = categoryList.iterator();
		while (i.hasNext())
		{
			Category cat = (Category)i.next();
			Iterator componentIterator = cat.getComponents().iterator();
			while (componentIterator.hasNext())
			{
				ActionComponent comp = (ActionComponent)componentIterator.next();
				String sJAR = comp.getAssemblyName();
				DeployedJarInfo jarInfo = new DeployedJarInfo();
				jarInfo.setJarName(sJAR);

				String sDependencies = comp.getDependencies();
				if (sDependencies != null && sDependencies.length() > 0)
				{
					dependencyJARMap.put(sJAR, StringUtil.makeList(sDependencies, ","));
					jarInfo.setDependencyList(sDependencies);
				}
				jarInfo.setRequiresSecurity(comp.requiresSecurity());
				if (!assemblyJARs.contains(jarInfo))
					assemblyJARs.add(jarInfo);
			}
		}
	}

	/**
	 * Finds the dependencies that only this assembly uses. The indexes are built from the stored
	 * categories, and every name listed by another assembly is removed, e.g. A:[x, y] and B:[y]
	 * leaves [x] for A. An assembly without dependencies gives an empty array.
	 */
	private static String[] getNonSharedDependencies(String assembly) throws SQLException
	{
		HashSet assemblyJARs = new HashSet();
		Map dependencyJARMap = new HashMap();

		List categoryList = ComponentDAO.getCategoryList();
		buildJARList(categoryList, assemblyJARs, dependencyJARMap);

		List dependencies = (List)dependencyJARMap.get(assembly);
		if (dependencies != null)
		{
			Iterator i = dependencyJARMap.keySet().iterator();
			while (i.hasNext())
			{
				String name = (String)i.next();
				if (name.equals(assembly))
				{
					continue;
				}
				List used = (List)dependencyJARMap.get(name);
				dependencies.removeAll(used);
			}

			return (String[])dependencies.toArray(new String[0]);
		}
		else
		{
			return new String[0];
		}
	}

	/**
	 * Caches added here are cleared at the start of every load through clear().
	 */
	public static synchronized void registerCache(ICacheComponents cache)
	{
		caches.add(cache);
	}

	public static synchronized void unregisterCache(ICacheComponents cache)
	{
		caches.remove(cache);
	}





	/**
	 * Create a new instance of the component matching the given action name.
	 * 
	 * @param name
	 *            The name of the action to instantiate.
	 * @return The new instance, or null if no such component exists.
	 */
	public Object getActionClass( String name)
	{
		// The component whose name equals the argument is found first, then looked up again by
		// that name and asked for a new instance through createNewInstance.
		String className = null;
		Iterator i = categoryList.iterator();
		while (i.hasNext() && className == null)
		{
			Category cat = (Category) i.next();
			Iterator j = cat.getComponents().iterator();
			while (j.hasNext() && className == null)
			{
				ActionComponent comp = (ActionComponent) j.next();
				if (name.equals(comp.getName()))
				{
					className = comp.getName();
				}
			}
		}
		ActionComponent comp = getComponent(className);
		if( comp != null)
			return comp.createNewInstance();
		else
			return null;
	}
	
	/**
	 * Passes the deploy component name straight to ComponentDAO and returns its result.
	 */
	public static String[] getDeployedAssembly(String componentName)
			throws Exception
	{
		return ComponentDAO.getDeployedAssembly(componentName);
	}
	
	/**
	 * Adapts the database reader for jar records. The SQL is made distinct, and the rows are
	 * collapsed by jar name, so the last duplicate wins. They are enriched by
	 * postProcessCustomAssemblyList, then filtered and sorted again in memory against the original
	 * query before being copied back into the caller's list.
	 */
	private static class JarReaderCustomizer implements
			DatabaseObjectReaderCustomizer<JarInfo>
	{
		private final ListObjectReader<JarInfo> m_engine = new ListObjectReader<JarInfo>();

		public void customize(ObjectQuery<JarInfo> objQuery)
		{
		}

		public void customize(Query sqlQuery)
		{
			sqlQuery.setDistinct(true);
		}

		public void customize(ObjectList<JarInfo> objList,
				ObjectQuery<JarInfo> objQuery)
		{
			List<JarInfo> objs = objList.getObjects();
			HashMap<String, JarInfo> map = new HashMap<String, JarInfo>();
			Iterator<JarInfo> jars = objs.iterator();
			while (jars.hasNext())
			{
				JarInfo jar = jars.next(); 
				map.put(jar.getJarName(), jar);
			}
			objs = ComponentCatalogManager.postProcessCustomAssemblyList(map);
			ObjectList<JarInfo> result = m_engine.executeQuery(objs, objQuery);
			m_engine.adaptOldObjectList(objList, result);
		}
	}

	/**
	 * Writes the assembly and every stored dependency as entries of a single zip. Empty or missing
	 * data is skipped, and errors are logged and passed on to the caller.
	 */
	public static void download(final String name, final String zipName) throws Exception
	{
		ZipOutputStream zos = null;
		try
		{
			// FileOutputStream truncates any existing file at zipName, so a previous download
			// there is overwritten.
			zos = new ZipOutputStream(new FileOutputStream(zipName));
			byte[] data = ComponentDAO.getJARFile(name);
			if (data != null && data.length > 0)
			{
				// Entries are named after the stored jar names with no folders, so exploding the
				// zip recreates the jars side by side, as removeDeployedComponents expects.
				ZipEntry entry = new ZipEntry(name);
				zos.putNextEntry(entry);
				zos.write(data);
			}
			List<String> dependenciesList = ComponentDAO.getDependenciesList(name);
			for (String dependency: dependenciesList)
			{
				byte[] dependencyData = ComponentDAO.getJARFile(dependency);
				if (dependencyData != null && dependencyData.length > 0)
				{
					ZipEntry dependencyEntry = new ZipEntry(dependency);
					zos.putNextEntry(dependencyEntry);
					zos.write(dependencyData);
				}
			}
			zos.flush();
		}
		catch (Exception e)
		{
			LOG.warn("Download error: ", e);
			throw e;
		}
		finally
		{
			StringUtil.closeStream(zos);
		}
	}
}
