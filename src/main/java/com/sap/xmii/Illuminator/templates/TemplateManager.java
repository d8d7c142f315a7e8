package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.PropertyContext;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TemplateTaskInfo;

import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads, saves and secures the query, display and object templates of the content store.
 * <p>
 * A template is a file in XMII_FILES whose extension names its type. Its document has the type
 * name as root element (for example &lt;SQLQuery&gt;) and the template properties as attributes;
 * the attributes Description, ReaderRoles and WriterRoles describe the template itself, and the
 * child elements Joins and Tasks hold its MDO joins and its query caching tasks. A catalog query
 * carries its ETC server and property selections as the XML text of the ETCQueryInfo and
 * ETCQueryPropertiesInfo attributes. Properties the document does not set take the values of the
 * default template of the type (XMII_TMPLTS).
 * </p>
 * Loaded templates are kept in the {@link TemplateCache} by full name while caching is enabled.
 */
public class TemplateManager
{
	private static final Logger LOG = new Logger(TemplateManager.class);

	private static final String READER_ROLES = TemplateConstants.READER_ROLES;
	private static final String WRITER_ROLES = TemplateConstants.WRITER_ROLES;
	private static final String ETC_QUERY_INFO = "ETCQueryInfo";
	private static final String ETC_QUERY_PROPERTIES_INFO = "ETCQueryPropertiesInfo";

	/**
	 * Attributes that describe the template rather than configure it; getMap puts them back from
	 * the template's own fields.
	 */
	private static final List<String> NON_PROPERTIES = Arrays.asList(new String[] { TemplateConstants.DESCRIPTION,
			READER_ROLES, WRITER_ROLES, TemplateConstants.DOCTYPE_NAME, TemplateConstants.ID, TemplateConstants.PATHID,
			ETC_QUERY_INFO, ETC_QUERY_PROPERTIES_INFO });

	private static boolean useCache = true;

	/**
	 * The default template of each type, keyed by type name; read from the database on first use.
	 */
	private static Map<String, Template> defaultTemplates = null;

	private TemplateManager()
	{
	}

	public static void setCacheEnabled(boolean enabled)
	{
		useCache = enabled;
		if (!enabled)
		{
			TemplateCache.INSTANCE.clear();
		}
	}

	/**
	 * Loads a template by full name; the extension may be left out. Returns null when no such
	 * template exists and throws UserSecurityException when the user may not read it.
	 */
	public static Template get(String fullName, User user)
	{
		Template template = useCache ? TemplateCache.INSTANCE.getTemplate(fullName) : null;
		if (template == null)
		{
			DBFile file;
			try
			{
				file = FileManager.select(fullName);
			}
			catch (SQLException e)
			{
				throw new LHException(e);
			}
			if (file == null)
			{
				LOG.warn("No template found for " + fullName);
				return null;
			}
			template = load(file);
			if (useCache)
			{
				TemplateCache.INSTANCE.putTemplate(fullName, template);
			}
		}
		checkReadPermissions(template, user);
		return template;
	}

	/**
	 * Loads a template from a folder, or from the temporary files when temporaryFile is set, and
	 * checks that the user may read it. Returns null when there is no such template.
	 */
	public static Template get(String path, String name, User user, boolean temporaryFile)
	{
		Template template;
		if (temporaryFile)
		{
			template = loadTemporary(name);
		}
		else
		{
			PathBasic folder = FileManager.getBasicPath(path);
			if (folder == null)
			{
				throw new LHException("OBJECT_PATH_NOT_FOUND");
			}
			DBFile file;
			try
			{
				file = FileManager.select(folder, name);
			}
			catch (SQLException e)
			{
				throw new LHException(e);
			}
			template = (file == null) ? null : load(file);
		}
		if (template != null)
		{
			checkReadPermissions(template, user);
		}
		return template;
	}

	/**
	 * The template a test run of the Workbench names: the unsaved copy kept as a temporary file
	 * under that name if there is one, otherwise the saved template.
	 */
	public static Template getTestingTemplate(String name, User user)
	{
		Template template = loadTemporary(name);
		if (template == null)
		{
			return get(name, user);
		}
		checkReadPermissions(template, user);
		return template;
	}

	/**
	 * The default template of a type, or null for an unknown type name.
	 */
	public static synchronized Template getDefaultTemplate(String typeName)
	{
		if (defaultTemplates == null || defaultTemplates.isEmpty())
		{
			try
			{
				defaultTemplates = TemplateDAO.getDefaultTemplates();
			}
			catch (SQLException e)
			{
				throw new LHException(e);
			}
		}
		return defaultTemplates.get(typeName);
	}

	public static List<PropertyContext> getPropertyContextList() throws SQLException, ServiceLocatorException
	{
		return TemplateDAO.getPropertyContextList();
	}

	public static List<String> getUniqueParamNames() throws SQLException, ServiceLocatorException
	{
		return TemplateDAO.getUniqueParamNames();
	}

	/**
	 * Lists the templates in a folder. The class is a template type name, Query, Display or
	 * ValueHelp for one kind, or Template for all kinds.
	 */
	public static List<DBFileInfo> getTemplates(String folder, String sClass) throws Exception
	{
		Path path = FileManager.getPath(folder);
		if (path == null)
		{
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}
		// Query and Display stay the mask: the file list maps them to the extensions tq% and td%.
		String mask = sClass;
		if (TemplateType.VALUE_HELP.equals(sClass))
		{
			mask = TemplateConstants.VALUE_HELP;
		}
		else if (TemplateType.OBJECT.equals(sClass) || TemplateConstants.TEMPLATE_ELEMENT.equals(sClass))
		{
			// A comma separated list of extensions selects every file with one of them.
			StringBuffer buf = new StringBuffer();
			for (TemplateType tt : TemplateType.list())
			{
				if (TemplateConstants.TEMPLATE_ELEMENT.equals(sClass) || sClass.equals(tt.getKind()))
				{
					buf.append(tt.getExtension()).append(',');
				}
			}
			mask = buf.toString();
		}
		return FileManager.getFileList(path, mask);
	}

	/**
	 * The file names of the templates of one kind in a folder.
	 */
	public static List<String> getTemplateNames(String folder, String kind) throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (DBFileInfo file : getTemplates(folder, kind))
		{
			names.add(file.getFileName());
		}
		return names;
	}

	/**
	 * Saves a template document. With checkPermissions the user must be a template editor and a
	 * writer of both the new and the stored template; imports and deployments pass false. The
	 * query caching tasks of the template are scheduled.
	 */
	public static void save(String fullName, String content, User user, ContentResourceInfo info, boolean checkPermissions)
		throws Exception
	{
		String username = user.getName();
		Path path = CatalogUtilities.getPathForFile(fullName, username, true);
		if (path == null)
		{
			throw new LHException("OBJECT_PATH_NOT_FOUND");
		}
		if (!path.isRoot() && (path.isMDOPath() || path.isWebPath() || path.isMetaPath()))
		{
			throw new LHException("INVALID_PATH_FOR_FILE_TYPE");
		}
		String fileName = CatalogUtilities.getFinalName(fullName);
		if (checkPermissions)
		{
			UserSecurityHelper.checkTemplateEditor(user);
			checkWritePermissions(content, user);
			DBFile old = FileManager.select(path, fileName);
			if (old != null)
			{
				checkWritePermissions(old.getContent(), user);
			}
		}
		FileManager.save(path, fileName, content.getBytes("UTF-8"), username, info);
		removeFromCache(path.getFullPath() + "/" + fileName);

		List<TaskInfo> tasks = getTaskList(XMLHandler.createDocument(content).getDocumentElement());
		if (!tasks.isEmpty())
		{
			long fileId = FileManager.getFileID(path, fileName);
			scheduleTasks(tasks, fileId, path.getFullPath() + "/" + fileName, user);
		}
	}

	public static void rename(DBFile file, String newFileName, User user, boolean overwrite) throws Exception
	{
		UserSecurityHelper.checkTemplateEditor(user);
		checkWritePermissions(file.getContent(), user);
		FileManager.rename(file, newFileName, user, overwrite);
		removeFromCache(file.getPath().getFullPath() + "/" + file.getFileName());
		removeFromCache(file.getPath().getFullPath() + "/" + newFileName);
	}

	/**
	 * The template as a document of the form it is stored in.
	 */
	public static Document toXML(Template template, User user)
	{
		Document doc = XMLHandler.createDocument();
		Element root = doc.createElement(template.getTypeName());
		doc.appendChild(root);
		for (Map.Entry<String, String> entry : template.getProperties().entrySet())
		{
			root.setAttribute(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		if (template.getDescription() != null)
		{
			root.setAttribute(TemplateConstants.DESCRIPTION, template.getDescription());
		}
		root.setAttribute(READER_ROLES, StringUtil.expandList(template.getReaders().toArray(new String[0]), ","));
		root.setAttribute(WRITER_ROLES, StringUtil.expandList(template.getWriters().toArray(new String[0]), ","));
		if (!template.getJoins().isEmpty())
		{
			Element eJoins = doc.createElement("Joins");
			for (Join join : template.getJoins())
			{
				eJoins.appendChild(join.toXml(doc));
			}
			root.appendChild(eJoins);
		}
		if (!template.getTaskList().isEmpty())
		{
			Element eTasks = doc.createElement("Tasks");
			for (TaskInfo task : template.getTaskList())
			{
				try
				{
					eTasks.appendChild(task.toXml(doc));
				}
				catch (Exception e)
				{
					LOG.error("Unable to write task " + task.getName() + " of template " + template.getFullname(), e);
				}
			}
			root.appendChild(eTasks);
		}
		return doc;
	}

	/**
	 * Reads every Join element below the given element, such as the Joins of a template or the
	 * Joins parameter of an MDO query.
	 */
	public static List<Join> getJoinsList(Element element)
	{
		List<Join> joins = new ArrayList<Join>();
		NodeList nodes = element.getElementsByTagName("Join");
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Join join = new Join();
			join.fromXml((Element) nodes.item(i));
			joins.add(join);
		}
		return joins;
	}

	public static void checkReadPermissions(String content, User user) throws LHException
	{
		checkReadPermissions(parse(content), user);
	}

	/**
	 * Readers and writers may read a template; the local admin user reads every template.
	 */
	private static void checkReadPermissions(Template template, User user)
	{
		if (user == SessionHandler.LOCAL_ADMIN_USER)
		{
			return;
		}
		if (user == null)
		{
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", (Object) null);
		}
		String readers = StringUtil.expandList(template.getReaders().toArray(new String[0]), ",");
		String writers = StringUtil.expandList(template.getWriters().toArray(new String[0]), ",");
		if (!UserSecurityHelper.compareReadRoles(readers, writers, user.getRoleNames()))
		{
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}
	}

	public static void checkWritePermissions(String content, User user) throws LHException
	{
		checkWritePermissions(parse(content), user);
	}

	public static void checkWritePermissions(Template template, User user)
	{
		String writers = StringUtil.expandList(template.getWriters().toArray(new String[0]), ",");
		if (!UserSecurityHelper.compareWriteRoles(writers, user.getRoleNames()))
		{
			throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
		}
	}

	private static void removeFromCache(String fullName)
	{
		TemplateCache.INSTANCE.remove(fullName);
		// Names are cached as requested, often without the extension.
		TemplateCache.INSTANCE.remove(FileConstants.getFileName(fullName));
		TemplateCache.INSTANCE.clearInstanceCaches(fullName);
	}

	private static Template loadTemporary(String name)
	{
		try
		{
			byte[] content = TempFileManager.get(name);
			if (content == null)
			{
				return null;
			}
			Template template = parse(new String(content, "UTF-8"));
			template.setName(name);
			return template;
		}
		catch (LHException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new LHException(e);
		}
	}

	/**
	 * Builds the template of a stored file; the file's id, folder, name and change history become
	 * the template's.
	 */
	private static Template load(DBFile file)
	{
		Template template = parse(file.getContent());
		template.setId(file.getFileId());
		template.setPath(file.getPath().getPathId(), file.getPath().getFullPath());
		template.setName(file.getFileName());
		if (template.getDescription() == null)
		{
			template.setDescription(file.getDescription());
		}
		template.setCreated(file.getCreated(), file.getCreatedBy());
		template.setModified(file.getModified(), file.getModifiedBy());
		return template;
	}

	private static Template parse(String content)
	{
		Document doc;
		try
		{
			doc = XMLHandler.createDocument(content);
		}
		catch (Exception e)
		{
			throw new LHException(e);
		}
		Element root = doc.getDocumentElement();
		Map<String, String> attributes = XMLUtil.namedNodeMapToMap(root.getAttributes());
		TemplateType type = TemplateType.get(root.getNodeName());
		if (type == null)
		{
			type = TemplateType.get(attributes.get(TemplateConstants.DOCTYPE_NAME));
		}
		if (type == null)
		{
			throw new LHException("INVALID_TEMPLATE_TYPE", root.getNodeName());
		}

		Template template = new Template();
		template.setType(type);
		Map<String, String> properties = new TreeMap<String, String>();
		Template defaults = getDefaultTemplate(type.getName());
		if (defaults != null)
		{
			properties.putAll(defaults.getProperties());
		}
		for (Map.Entry<String, String> entry : attributes.entrySet())
		{
			if (!NON_PROPERTIES.contains(entry.getKey()))
			{
				properties.put(entry.getKey(), entry.getValue());
			}
		}
		template.setProperties(properties);
		template.setDescription(attributes.get(TemplateConstants.DESCRIPTION));
		template.setReaders(new HashSet<String>(StringUtil.makeList(attributes.get(READER_ROLES), ",")));
		template.setWriters(new HashSet<String>(StringUtil.makeList(attributes.get(WRITER_ROLES), ",")));
		template.setSuppressionPoints(attributes.get(TemplateConstants.POINT_SUPPRESSION_ROLES));
		template.setEditComments(attributes.get(TemplateConstants.COMMENT_EDITING_ROLES));
		template.setJoins(getJoinsList(root));
		template.setTaskList(getTaskList(root));
		if (type.intValue() == TemplateType.ETC_QUERY)
		{
			template.setEtcQueryInfo(ETCXMLUtil.createETCQueryInfoFromXML(etcDocument(doc, attributes.get(ETC_QUERY_INFO))));
			template.setEtcQueryPropertiesInfo(ETCXMLUtil.createETCQueryPropertiesInfoFromXML(
					etcDocument(doc, attributes.get(ETC_QUERY_PROPERTIES_INFO))));
		}
		return template;
	}

	/**
	 * The document holding ETC selections: the XML text of the attribute when it is set (URL
	 * encoded, as the catalog query applet stores it, or plain), else the template document itself.
	 */
	private static Document etcDocument(Document doc, String text)
	{
		if (StringUtil.isNullOrEmpty(text))
		{
			return doc;
		}
		try
		{
			if (!text.trim().startsWith("<"))
			{
				text = URLDecoder.decode(text, "UTF-8");
			}
			return XMLHandler.createDocument(text);
		}
		catch (Exception e)
		{
			throw new LHException(e);
		}
	}

	private static List<TaskInfo> getTaskList(Element root)
	{
		List<TaskInfo> tasks = new ArrayList<TaskInfo>();
		Element eTasks = XMLHandler.getChildElementByTagName(root, "Tasks");
		if (eTasks == null)
		{
			return tasks;
		}
		for (Node node = eTasks.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				TaskInfo task = new TemplateTaskInfo();
				try
				{
					task.fromXml((Element) node, false);
					tasks.add(task);
				}
				catch (Exception e)
				{
					LOG.error("Unable to read query caching task", e);
				}
			}
		}
		return tasks;
	}

	/**
	 * Adds a scheduler job for each task that has no matching job for the file yet.
	 */
	private static void scheduleTasks(List<TaskInfo> tasks, long fileId, String fullName, User user) throws Exception
	{
		List<Job> jobs = CronManager.getJobList(fileId);
		for (TaskInfo task : tasks)
		{
			Job job = task.getJob(fileId, fullName, user);
			if (job != null && CronManager.getMatchingJob(jobs, job) == null)
			{
				task.setRuntimeId(CronManager.add(job, user.getName(), false));
			}
		}
	}
}
