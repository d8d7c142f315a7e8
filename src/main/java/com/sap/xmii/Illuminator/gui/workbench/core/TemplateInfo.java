/*
 * Represents one editable template in the workbench and carries its edits through loading, saving
 * and testing. The template's properties live in a ClientPropertyManager that init creates, and
 * all value reads and writes go through setRawValue and getRawValue. Joins, cache-scheduling tasks
 * and the two ETC info objects are held in separate fields: load fills them from the manager, and
 * save writes them back just before the manager saves. test chooses display or query testing by
 * type; both build parameter strings for server servlets. When a changed query template is tested
 * through the browser path, or through the exec overload that takes a file, a copy is first saved
 * under a generated TMP name so the server runs the unsaved edits.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.QueryResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.TestQueryResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AutoQueryCachingPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.DisplayTemplateTestResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestDisplayTemplateDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestTemplateDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestTemplatePanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TokenDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.ToolsMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.templates.ETCQueryInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPropertiesInfo;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.mdo.gui.MDOJoinTableValidationDialog;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.components.UnitConversionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.scheduler.QueryCachingSchedulerPanel;
import com.sap.xmii.xacute.scheduler.ScheduleEditorPanel;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Templates in Workbench
 */

public class TemplateInfo extends AbstractFileInfo implements ValueHolder
{
	/**
	 * Passed as the second argument of every ParameterPanel that getFilePanel builds for a
	 * category with no custom panel name.
	 */
	public static final boolean wrapDefaultParamPanel = true;

	// File type
	private int type = -1;
	/**
	 * Cached doc type. getDocType refreshes it from the property manager while it is null or
	 * equals "Display", so the value set by a constructor may be replaced later.
	 */
	private String docType = null;
	/**
	 * Holds every template property. init creates it and destroy sets it to null; the value
	 * accessors check for null, log an error and return instead of throwing.
	 */
	private ClientPropertyManager propertyManager = null;
	/**
	 * Set from outside through setAutoQueryCachingPanel. When present and holding tasks, save
	 * validates those tasks and writes them to the manager.
	 */
	private AutoQueryCachingPanel queryCachingPanel;
	/**
	 * load replaces this list when the manager has one. save does not write this field back; it
	 * writes the caching panel's tasks instead.
	 */
	private List<TaskInfo> taskList = new ArrayList<TaskInfo>();
	/**
	 * Validated and written to the manager on every save, and serialized into the request when a
	 * query in Join mode is tested. saveAs hands the same list object to the copy.
	 */
	private List<Join> joins=new ArrayList<Join>();
	/**
	 * init sets a fresh empty instance, so queryTemplateTest can read it before any load. load
	 * replaces it only when the manager returns a non-null one.
	 */
	private ETCQueryInfo etcQueryInfo;
	private ETCQueryPropertiesInfo etcQueryPropertiesInfo;
	
	//keep track of temp file name 
	private String tempFileName =null;

	/**
	 * Main constructor
	 * @param f
	 * @param name
	 * @param type
	 * @param doctype
	 */
	public TemplateInfo(WorkbenchFolder f, String name, int type, String doctype)
	{
		setFileName(name);
		setFolder(f);
		this.type = type;
		this.docType = doctype;
		// init runs last in each constructor, so the property manager exists before any accessor
		// is used. The type and doc type passed in are starting values only.
		init();
	}

	/**
	 * Main constructor
	 * @param fullName
	 * @param type
	 * @param doctype
	 */
	public TemplateInfo(String fullName, int type, String doctype)
	{
		setFullName(fullName);
		this.type = type;
		this.docType = doctype;
		init();
	}

	/**
	 * Minimum constructor - other properties are retrieved from the model
	 * @param fullName
	 */
	public TemplateInfo(String fullName)
	{
		// Leaves type at -1 and docType null. getDocType then asks the manager, and getIcon and
		// getHelpFileName use their default branches until setType is called.
		setFullName(fullName);
		init();
	}

	/**
	 * Returns the doc type of the file
	 * @return String 
	 */
	public String getClassType()
	{
		// Returns the field directly, without the lazy lookup in getDocType, so it can still be
		// null or "Display" where getDocType would not be.
		return docType;
	}

	/**
	 * Get the path to the sub-type for the given class type
	 * @return the sub-type child path
	 */
	public String getSubType()
	{
		// Goes through getDocType, so the sub-type benefits from the lazy refresh.
		return getDocType();
	}

	/**
	 * Prefers the icon registered for the doc type. Only when there is none does it fall back to
	 * the numeric type. For example, type -1 with an unregistered doc type gives the plain
	 * document icon.
	 */
	public Icon getIcon()
	{
		Icon icon = null;

		String thisDocType = getDocType();

		if (thisDocType != null)
		{
			icon = WorkbenchUtils.getIconForFileType(thisDocType);
		}

		if (icon == null)
		{
			// 2 = query, 1 = display
			if (type == 2)
			{
				icon = WorkbenchIcons.QUERY_ICON;
			}
			else if (type == 1)
			{
				icon = WorkbenchIcons.DISPLAY_ICON;
			}
			else
			{
				icon = WorkbenchIcons.PLAIN_DOCUMENT_ICON;
			}
		}

		return icon;
	}

	/**
	 * Each call builds a new manager on the frame's service connection and replaces both ETC info
	 * objects with empty ones. When load or loadDefault re-run it after destroy, those fields
	 * start from scratch.
	 */
	private void init()
	{
		propertyManager = new ClientPropertyManager(WorkbenchFrame.getServiceConnection());

		// Registers the property name MDO with the new manager's listener mechanism; what reacts
		// to it is inside ClientPropertyManager.
		propertyManager.addPropertyChangeListener("MDO");

		etcQueryInfo = new ETCQueryInfo();
		etcQueryPropertiesInfo=new ETCQueryPropertiesInfo();
	}

	public ClientPropertyManager getPropertyManager()
	{
		return propertyManager;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Returns the type of this template.
	 * The DocType is lazily loaded from the property manager.
	 */
	public String getDocType()
	{
		// A cached "Display" is treated as unresolved: each call asks the manager again until it
		// returns something else. Once destroy has set the manager to null, the cached value is
		// returned unchanged.
		if ((docType == null || docType.equals("Display"))&& propertyManager!= null)
		{
			docType = propertyManager.getDocType();
		}
		return docType;
	}

	/**
	 * Loads the categories for the TemplateInfo from the predefined categories of its doc type.
	 */
	protected List loadProperties()
	{
		//before we get started, validate the doctype if it is already loaded
		List categoryList = new CategoryList();
		// Without a manager there is nothing to read categories from, so the load is reported as
		// failed under this file's name.
		if (propertyManager == null)
		{
			throw new LHException("COULD_NOT_LOAD_FILE", getFileName());
		}
		// The manager's doc type must equal the cached field. checkDoctypeMatch either returns
		// true or throws, so a null value on either side, a mismatch, or a manager value of
		// "Rowsets" aborts here.
		String localDocType = propertyManager.getDocType();
		checkDoctypeMatch(localDocType, docType);

		// After the match check the value is non-null, so only an empty doc type on both sides
		// reaches this test false; that yields an empty category list.
		if ( (localDocType != null && localDocType.length() > 0))
		{
			// get this category since it's predefined
			CategoryList predefinedCategories = WorkbenchFrame.getTemplateDefinition().getCategories(localDocType);
			if (predefinedCategories == null)
			{
				// The template definition has no categories for this doc type, so the file cannot
				// be shown as that type.
				throw new LHException("FILE_TYPE_MISMATCH", localDocType, getFileName());
			}
			Iterator i = predefinedCategories.iterator();
			while (i.hasNext())
			{
				TemplateCategory predefinedCategory = (TemplateCategory) i.next();
				// Each predefined category is passed, together with this template, to a new
				// TemplateCategory. The returned list holds categories bound to this template
				// rather than the definitions themselves.
				categoryList.add(new TemplateCategory(this, predefinedCategory));
			}
		}

		return categoryList;
	}

	/**
	 * For a new template, loads category list defaults (but does not load the file)
	 */
	public void createNewFile() throws Exception
	{
		// Every operation that touches the server repository (create, loadDefault, load) first
		// requires the host template permission.
		if (!HostConnection.hasTemplatePermission())
		{
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getUserName(), "templates");
		}

		// The full name is the doc type only while loadDefault runs; it is then replaced by the
		// localized untitled label, so a new template shows as untitled.
		setFullName(getDocType());
		loadDefault();
		setFullName(Workbench.getLocalizer().getLabel("XDSC_UNTITLED"));
	}

	/**
	 * For a new template, loads category list defaults (but does not load the file)
	 */
	public void loadDefault() throws Exception
	{
		if (!HostConnection.hasTemplatePermission())
		{
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getUserName(), "templates");
		}

		// The manager may have been cleared by destroy; init rebuilds it, along with fresh ETC
		// info objects.
		if (propertyManager == null)
		{
			init();
		}

		// Uses the docType field directly. When called from createNewFile, getDocType has already
		// resolved it one line earlier.
		propertyManager.loadDefault(docType);
		// An empty name set means no defaults were delivered, which is reported as a load failure
		// with the file name.
		if (propertyManager.getNames().size() > 0)
		{
			// Create categories, and store in tree
			setPropertyList(getProperties());
			// Freshly loaded defaults are not user edits, so the change flag is cleared after the
			// property list is built.
			setHasChanges(false);
			ConsoleLogger.debug("finished loading template " + getFullName());
		}
		else
		{
			throw new Exception("Undefined error during load.  No properties loaded for " + getFullName());
		}
	}

	/**
	 * Loads the template properties
	 */
	public void load() throws Exception
	{
		setUntitled(false);
		if (!HostConnection.hasTemplatePermission())
		{
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getUserName(), "templates");
		}

		if (propertyManager == null)
		{
			init();
		}

		// isTemporary is passed through, so the manager can load temporary files as well as stored
		// ones.
		propertyManager.load(getFullName(), isTemporary());
		if (propertyManager.getNames().size() > 0)
		{
			// Create categories, and store in tree
			setPropertyList(getProperties());
			// Joins are taken only in Join mode. In any other mode this template keeps its current
			// list, which is empty for a new instance.
			String mode = (String)propertyManager.getCurrentValue("Mode");
			if(("Join".equals(mode)) &&(propertyManager.getJoinList()!=null)){
				setJoinList(propertyManager.getJoinList());
	        }
			// Each side structure is replaced only when the manager returns one; otherwise the
			// value from init or from an earlier load stays.
			if(propertyManager.getTaskList()!=null){
				setTaskList(propertyManager.getTaskList());
			}
			if(propertyManager.getEtcQueryInfo()!=null){
				setEtcQueryInfo(propertyManager.getEtcQueryInfo());
			}
			if(propertyManager.getEtcQueryPropertiesInfo()!=null){
				setEtcQueryPropertiesInfo(propertyManager.getEtcQueryPropertiesInfo());
			}	
			// Cleared after every setter above, so populating the template does not count as an
			// edit.
			setHasChanges(false);
			ConsoleLogger.debug("finished loading template " + getFullName());
		}
		else
		{
			// A load that produced no property names is treated as a failure, not as an empty
			// template.
			throw new LHException("UNKNOWN_ERROR");
		}
	}

	/**
	 * Save the document
	 */
	public void save() throws Exception
	{	
		String mode = (String)propertyManager.getCurrentValue("Mode");
		List<String> errorMessages = new ArrayList<String>();
		// Joins are validated whenever any exist. Their errors block the save only when Mode is
		// "Join"; in other modes they are ignored.
		if(getJoinList().size()>0){
			errorMessages = MDOUtilities.validateJoins(getJoinList());
		}

		if(("Join".equals(mode)) && errorMessages.size()>0){
			MDOJoinTableValidationDialog dialog = new MDOJoinTableValidationDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer());
			dialog.populate(errorMessages);
			dialog.setSize(new Dimension(700,300));
			dialog.setVisible(true);
			// After the user has seen the join errors, this exception stops the save without
			// writing anything.
			throw new CancelActionException();
		}else{
			// this template can be saved
			checkValidTemplate(this);
		}

		// Checks in order: read-only session, folder equal to "Defaults", then web or meta folder
		// outside a project. The first match throws and nothing is written.
		if (HostConnection.isReadOnly())
		{
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		else if ( getFolder().equals("Defaults") )
		{
			throw new LHException("DEFAULTS_CANNOT_OVERWRITE");
		}
		else if ( ( getFolder().isWebFolder() || getFolder().isMetaFolder()) && !getFolder().isProject() )
		{
			throw new LHException("FILETYPE_INVALID_FOR_LOC");
		}
		else
		{
			// Tasks come from the caching panel only when a panel is attached and returns tasks.
			// validateTasks runs before any write, so an exception it raises aborts the save.
			if(getAutoQueryCachingPanel()!=null && getAutoQueryCachingPanel().getPanel().getTasks()!=null){         
				   ScheduleEditorPanel queryPanel = getAutoQueryCachingPanel().getPanel();
				   ((QueryCachingSchedulerPanel)queryPanel).validateTasks();
				   propertyManager.setTaskList(queryPanel.getTasks());
			}
			// The side structures are handed to the manager right before its save call, so the
			// save sees the current in-memory state.
			propertyManager.setJoinList(getJoinList());	
			propertyManager.setEtcQueryInfo(getEtcQueryInfo());
			propertyManager.setEtcQueryPropertiesInfo(getEtcQueryPropertiesInfo());
			// Result -1 throws, and 0 clears the change flag. Any other value leaves the flag set,
			// so the template still shows as modified. updateRawMap runs after the save whatever
			// the result.
			int saveResult = propertyManager.save(getFullName());
			propertyManager.updateRawMap();
			if (saveResult == -1)
			{
				throw new LHException("UNKNOWN_ERROR");
			}
			else if (saveResult == 0)
			{
				setHasChanges(false);
			}

		}
	}

	/**
	 * Save the document under a new name (we assume the saveDialog has already 
	 * prompted for the filename) - returns the path the file was saved to
	 */
	public String saveAs(String targetFilePath) throws Exception
	{
		// The parent class returns the final path, which may differ from the one requested;
		// everything below uses the returned value.
		targetFilePath = super.saveAs(targetFilePath);
		String newFullName = targetFilePath;

		// run through each value and store it under the new name
		TemplateInfo newTemplate = (TemplateInfo) FileInfoFactory.getFileObject(newFullName, getType(), getDocType());
		
		// Names beginning with TMP are the generated test copies, so the copy records its own name
		// as its temporary file name.
		if(targetFilePath.startsWith("TMP"))
			newTemplate.setTempFileName(targetFilePath);
		
		// The doc type is set on the copy's manager before any value is copied.
		newTemplate.getPropertyManager().setDocType(getDocType());
		// Every property name is copied through getValue, so values arrive as strings: empty
		// values become "", and DocType falls back to the resolved doc type. setValue marks the
		// copy as changed.
		Collection rawNames = propertyManager.getNames();

		Iterator e = rawNames.iterator();
		while (e.hasNext())
		{	    
			String name = (String) e.next();
			Object value = getValue(name);
			newTemplate.setValue(name, value);
		}
		// The copy receives the same join list and ETC objects, not duplicates, so later edits to
		// one template are visible in the other.
		newTemplate.setJoinList(getJoinList());
		newTemplate.setEtcQueryInfo(getEtcQueryInfo());
		newTemplate.setEtcQueryPropertiesInfo(getEtcQueryPropertiesInfo());
		// The copy goes through the full save, including join validation, the audit role check and
		// the folder checks. This template's change flag is not touched.
		newTemplate.save();
		return targetFilePath;
		
	}

	/**
	 * Test the document and pop up the template test dialog
	 */
	public void test() throws Exception
	{

		// Testing is refused for read-only sessions, before any dialog opens.
		if (HostConnection.isReadOnly())
		{
			throw new LHException("READONLY_ACCESS_ERROR");
		}

		// Display and value-help templates share the display test. Any type other than these and
		// the query type does nothing.
		if (getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE || getType() == IFileInfo.VALUE_HELP_TYPE)
		{
			displayTemplateTest();
		}
		else if (getType() == IFileInfo.QUERY_TEMPLATE_TYPE)
		{
			queryTemplateTest();
		}
	}

	private void displayTemplateTest() throws Exception
	{
		/* Show a dialog for the user to choose which query template to use */
		String queryTemplateName = getValue("MappedQueryTemplate");
		// The dialog opens with the query template already mapped to this display template.
		TestDisplayTemplateDialog dialog = new TestDisplayTemplateDialog(queryTemplateName, getDocType());
		dialog.show();
		if (dialog.wasOKPressed())
		{
			String setQueryTemplateName;

			// iCalendar takes no query template. Its query name stays null, so the URLs below
			// leave out the QueryTemplate parameter.
			if (!getDocType().equals("iCalendar"))
			{
				setQueryTemplateName = dialog.getQueryTemplate();
				// The choice is stored in the template before it is checked, so an empty choice is
				// also saved into MappedQueryTemplate before the exception.
				setValue("MappedQueryTemplate", setQueryTemplateName);
				if (setQueryTemplateName == null || setQueryTemplateName.length() == 0)
				{
					throw new LHException("NO_QUERY_SELECTED");
				}
			}
			else
				setQueryTemplateName = null;

			final int height = dialog.getHeightAmt();
			final int width = dialog.getWidthAmt();
			final String generate = dialog.getGenerationType();

			/* We've got a query template to use -- make the beast go */
			String useDocType;
			/* figure out what content type */
			final String imageType = dialog.getImageType();
			// Only iChart and iGrid let the dialog choose a conversion doc type. That value is
			// used only as the Applet parameter of the page URL; the image URL always uses
			// getDocType.
			if (getDocType().equalsIgnoreCase("iChart") || getDocType().equalsIgnoreCase("iGrid"))
			{
				useDocType = dialog.getDocTypeForConversion();
			}
			else
			{
				useDocType = getDocType();
			}

			// Copied into a final local so the anonymous worker below can use it.
			final String conversionDocType = useDocType;
			// construct builds the request URL and performs the image fetch or the page launch;
			// finished presents the image. Both run only after start is called at the end of the
			// method.
			ThreadCreator worker = new ThreadCreator()
			{
				// Decided once from the dialog's generation type: "Image" fetches and previews an
				// image, and any other value opens a page.
				boolean imageGen = generate.equals("Image");

				public Object construct()
				{
					if (imageGen)
					{
						StringBuffer generateImageURL = new StringBuffer(HostConnection.getBaseURL());
						// Only iChart and iSPCChart add a servlet path here; for any other doc
						// type the parameters follow the base URL directly.
						if (getDocType().equals("iChart"))
						{
							generateImageURL.append("/XMII/ChartServlet?");
						}
						else if (getDocType().equals("iSPCChart"))
						{
							generateImageURL.append("/XMII/SPCChartServlet?");
						}
						generateImageURL.append("btnGenerateGIFChart=Generate+Image");
						generateImageURL.append("&Height=" + height);
						generateImageURL.append("&Width=" + width);
						if (setQueryTemplateName != null)
						{
							generateImageURL.append("&QueryTemplate=");
							generateImageURL.append(IllumWebUtil.urlEncode(setQueryTemplateName));
						}
						// Unsaved or untitled templates send their full property string inline.
						// Otherwise only the stored name is sent, and the server reads the saved
						// version.
						if (hasChanges() || isUntitled())
						{
							generateImageURL.append("&").append(
							propertyManager.getDisplayTestString(getFullName(), isUntitled()));
						}
						else
						{
							generateImageURL.append("&DisplayTemplate=").append(IllumWebUtil.urlEncode(getFullName()));
						}
						generateImageURL.append("&Applet=");
						generateImageURL.append(IllumWebUtil.urlEncode(getDocType()));
						generateImageURL.append("&Content-Type=" + IllumWebUtil.urlEncode(imageType));
						/* generate the image */
						Image displayTemplateImage = null;
						try
						{
							// A failed fetch is logged, not thrown, so the image stays null and
							// finished reports it to the user.
							displayTemplateImage = getDisplayImage(generateImageURL.toString());
						}
						catch (Exception ex)
						{
							ConsoleLogger.warn(ex.getLocalizedMessage() + " for URL " + generateImageURL.toString());
						}
						// Returns the image and the URL as a pair; finished reads index 0 as the
						// image and index 1 as the URL.
						return new Object[] { displayTemplateImage, generateImageURL.toString() };
					}
					else
					{ // if the generation is for page, then do not preview.
						// Page generation opens the URL in an authenticated browser and returns
						// null; finished does nothing in this mode.
						StringBuffer generatePageURL = new StringBuffer(HostConnection.getBaseURL());
						generatePageURL.append("/XMII/DynamicPageServlet?");
						generatePageURL.append("btnGeneratePage=Generate+Page");
						generatePageURL.append("&Height=" + height);
						generatePageURL.append("&Width=" + width);
						if (setQueryTemplateName != null)
						{
							generatePageURL.append("&QueryTemplate=");
							generatePageURL.append(IllumWebUtil.urlEncode(setQueryTemplateName));
						}
						if (hasChanges() || isUntitled())
						{
							generatePageURL.append("&").append(
							propertyManager.getDisplayTestString(getFullName(), isUntitled()));
						}
						else
						{
							generatePageURL.append("&DisplayTemplate=").append(IllumWebUtil.urlEncode(getFullName()));
						}
						generatePageURL.append("&Applet=");
						generatePageURL.append(IllumWebUtil.urlEncode(conversionDocType));
						generatePageURL.append("&Content-Type=" + IllumWebUtil.urlEncode(imageType));

						JavaWebStartUtilities.showDocumentWithAuthentication(generatePageURL);
					}
					return null;
				}

				public void finished()
				{
					if (imageGen)
					{
						// get returns what construct produced. A null array or a null image, which
						// ImageIO.read also returns when no reader can decode the stream, ends in
						// a warning dialog.
						Object[] tempObjArray = (Object[]) get();
						if (tempObjArray == null || tempObjArray[0] == null)
						{
							WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError(
							"CANNOT_DISPLAY_IMAGE"));
							return;
						}
						Image displayTemplateImage = (Image) tempObjArray[0];
						String generateImageURL = (String) tempObjArray[1];
						DisplayTemplateTestResultsDialog resultsDialog = null;

						resultsDialog = new DisplayTemplateTestResultsDialog(getFullName(), new ImageIcon(
						displayTemplateImage), Integer.valueOf(width), Integer.valueOf(height), generateImageURL,
						getDocType());

						resultsDialog.show();
						resultsDialog.requestFocus();
					}
				}

			};

			worker.start();
		}
	}

	private void queryTemplateTest() throws Exception
	{
		TestTemplateDialog dialog = new TestTemplateDialog();
		dialog.show();
		if (dialog.wasOKPressed())
		{
			String sTargetContentType = dialog.getContentType();
			boolean bUseGet = dialog.getUseGet();
			int execType = dialog.getExecType();
			boolean bLimitRowcount = dialog.getLimitRowcount();

			// The extension defaults to .xml and changes only for HTML or CSV. It is used only by
			// the browser path's POST branch.
			String sTargetExtension = ".xml";

			if (sTargetContentType.equals("text/html"))
			{
				sTargetExtension = ".html";
			}
			else if (sTargetContentType.equals("text/csv"))
			{
				sTargetExtension = ".csv";
			}

			// For a changed template this string starts with only the IsTesting flag; the edited
			// properties reach the server through the temporary copy saved later.
			StringBuffer testContent = getQueryTestString(this, bLimitRowcount);
			String mode = (String)propertyManager.getCurrentValue("Mode");
			if("Join".equals(mode)){
				Document doc = XMLHandler.createDocument();
				Element eRoot = doc.createElement("root");
				Element eJoins = doc.createElement("Joins");
				for (Join join:getJoinList()){
					eJoins.appendChild(join.toXml(doc));
				}
				eRoot.appendChild(eJoins);
				doc.appendChild(eRoot);
				String stringDoc=XMLHandler.outputXMLDoc(doc);
				stringDoc=stringDoc.replaceAll("=","@");
				testContent.append("&Joins=").append(stringDoc);
				// The serialized join XML is sent as a raw parameter, so every '=' is swapped for
				// '@' so it cannot be read as a parameter separator; the escaped angle brackets in
				// the whole test string are rewritten the same way, '&lt;' to '@lt;' and '&gt;' to
				// '@gt;', so their '&' does not split the query string.
				testContent.replace(0, testContent.length(), testContent.toString().replaceAll("&lt;", "@lt;").replaceAll("&gt;", "@gt;"));
			}

			// ETC server info is added, URL-encoded, only when at least one server is listed.
			if (etcQueryInfo != null && etcQueryInfo.getAllETCServers()!= null && etcQueryInfo.getAllETCServers().size()>0)
			{
				Document document = XMLHandler.createDocument();
				Element etcServers = ETCXMLUtil.createXMLForETCQueryInfo(etcQueryInfo,document);

				document.appendChild(etcServers);
				String etcQueryInfoString = XMLHandler.outputXMLDoc(document);
				testContent.append("&ETCQueryInfo=").append(IllumWebUtil.urlEncode(etcQueryInfoString));
			}

			// ETC property info is added when either the shared property list or the per-object
			// list is non-empty.
			if (etcQueryPropertiesInfo != null && ((etcQueryPropertiesInfo.getListOfPropSelectedForAll()!= null && etcQueryPropertiesInfo.getListOfPropSelectedForAll().size()>0) || (etcQueryPropertiesInfo.getListOfETCObjects() != null && etcQueryPropertiesInfo.getListOfETCObjects().size()>0)))
			{
				Document document = XMLHandler.createDocument();
				Element etcObjects = ETCXMLUtil.createXMLForETCQueryPropertiesInfo(etcQueryPropertiesInfo,document);

				document.appendChild(etcObjects);
				String etcQueryPropertiesInfoString = XMLHandler.outputXMLDoc(document);
				testContent.append("&ETCQueryPropertiesInfo=").append(IllumWebUtil.urlEncode(etcQueryPropertiesInfoString));
			}

			// getQueryTestString always appends IsTesting, so with that value true this branch
			// depends on whether the template has unsaved changes.
			String isTesting = LHUtilFunctions.getParamValue(testContent.toString(), "IsTesting");
			if(isTesting != null && ConversionUtil.safeStringToBoolean(isTesting, false) && hasChanges() )
			{
				// A new unique TMP name is generated for each test run and stored on this
				// template. exec and the browser path read it back to save the copy under that
				// name.
				String tempFileName = "TMP"+UniqueIdentifier.makeUniqueIdentifier();
				setTempFileName(tempFileName);
				testContent = testContent.append("&QueryTemplate="+tempFileName);
			}

			// DIALOG opens a results window, BROWSER goes to an external browser, and any other
			// value shows the results in a panel at the bottom of the central display.
			switch (execType)
			{
				case TestTemplatePanel.DIALOG:
				{
					/**
           * Workbench browser
           */
					String launchContent = new String(testContent.toString());
					// Entire response gets displayed as shown below.
					launchContent = launchContent + "&Content-Type=" + WebUtil.encode(sTargetContentType);

					// Table needs xml to populate table. Content-Type kills that.
					testContent.append("&Content-Type=" + WebUtil.encode("text/xml"));

					TestQueryResultsDialog frame = new TestQueryResultsDialog();
					StringBuffer launchURL = new StringBuffer();
					launchURL.append(HostConnection.getBaseURL());
					launchURL.append("/XMII/Illuminator");
					launchURL.append("?");
					launchURL.append(launchContent);

					// The window receives the launch URL carrying the user's content type and,
					// separately, the XML-typed content together with this template, which the
					// file-taking exec can use to save the temporary copy.
					frame.executeTemplate(launchURL.toString(), bUseGet, testContent.toString(), this);
					frame.setTitle("Query Results - " + getFullName());
					frame.setSize(600, 500);
					frame.setVisible(true);
					break;
				}
				case TestTemplatePanel.BROWSER:
				{
					/**
           * Separate Browser Window
           */
					testContent.append("&Content-Type=" + WebUtil.encode(sTargetContentType));
					StringBuffer sb = new StringBuffer();
					sb.append(HostConnection.getBaseURL());
					sb.append("/XMII/Illuminator");
					
					// The temporary copy must exist on the server before the browser request names
					// it in QueryTemplate, so it is saved first.
					if(isTesting != null && ConversionUtil.safeStringToBoolean(isTesting, false) && hasChanges())
					{
						saveAs(getTempFileName());
					}

					// GET puts all parameters in the URL, with a trailing '&', and opens it. POST
					// hands the content, content type and file extension to displayQuery.
					if (bUseGet)
					{
						sb.append("?");
						sb.append(testContent);
						sb.append("&");
						JavaWebStartUtilities.showDocumentWithAuthentication(sb);
					}
					else
					{
						JavaWebStartUtilities.displayQuery(sb.toString(), testContent.toString(), sTargetContentType,
						sTargetExtension);
					}
					break;
				}
				default:
				{
					/**
           * Query Results tab
           */
					QueryResultsPanel panel = new QueryResultsPanel(null);
					panel.setTitle(panel.getTitle() + " - " + getFullName());
					CentralDisplay.getInstance().addBottomPanel(this, panel);

					// Entire response gets displayed as shown below.
					String launchContent = new String(testContent.toString());

					launchContent = launchContent + "&Content-Type=" + WebUtil.encode(sTargetContentType);

					// Table needs xml to populate table. Content-Type kills that.
					testContent.append("&Content-Type=" + WebUtil.encode("text/xml"));

					StringBuffer launchURL = new StringBuffer();
					launchURL.append(HostConnection.getBaseURL());
					launchURL.append("/XMII/Illuminator");
					launchURL.append("?");
					launchURL.append(launchContent);

					panel.executeTemplate(launchURL.toString(), bUseGet, testContent.toString(), this);
					break;
				}
			}
		}
	}

	/**
	 * Builds the parameters for a test run. The manager's full test string is included only for
	 * unchanged templates, and IsTesting=T always comes last. Example: an unchanged template with
	 * RowCount 5 gives its test string plus "&IsTesting=T", while a changed one gives only
	 * "IsTesting=T".
	 */
	public static StringBuffer getQueryTestString(TemplateInfo template, boolean bLimitRowcount)
	{
		StringBuffer testContent = new StringBuffer();

		if (bLimitRowcount)
		{
			// try to fix rowcount to no more than 10
			Object originalRowcount = template.getValue("RowCount");
			// RowCount must parse as an integer. A missing value, which getValue returns as "", or
			// a non-numeric one raises NumberFormatException.
			int iOriginalRowcount = Integer.valueOf(String.valueOf(originalRowcount));

			if (iOriginalRowcount > 10)
			{
				// Example: RowCount 500 on an unchanged template. Setting "10" marks a change, the
				// test string is built with 10, 500 is restored, and the saved flag puts the
				// change state back to unchanged.
				boolean tHasChanges = template.hasChanges();
				template.setValue("RowCount", "10");
				if (!tHasChanges)
				{
					testContent.append(template.getPropertyManager().getTestString(template.getFullName(),
					template.isUntitled()));
				}
				template.setValue("RowCount", originalRowcount);
				template.setHasChanges(tHasChanges);
			}
			else
			{
				if (!template.hasChanges())
				{
					testContent.append(template.getPropertyManager().getTestString(template.getFullName(),
					template.isUntitled()));
				}
			}
		}
		else
		{
			if (!template.hasChanges())
			{
				testContent.append(template.getPropertyManager().getTestString(template.getFullName(),
				template.isUntitled()));
			}
		}

		// The '&' is added only when a test string precedes it, so a changed template's content
		// starts with IsTesting.
		if (testContent.length() > 0)
		{
			testContent.append('&');
		}

		testContent.append("IsTesting");
		testContent.append('=');
		testContent.append(WebUtil.encode("T"));

		return testContent;
	}

	/**
	 * Only used with a TemplateInfo: the cast runs whenever IsTesting is true. That template's
	 * temporary name must already be set, for example by queryTemplateTest, before the copy is
	 * saved under it.
	 */
	public static Document exec(ServiceConnection conn, String content, boolean useGet, AbstractFileInfo fileInfo) throws Exception{
		String returnString = "";

		String isTesting = LHUtilFunctions.getParamValue(content, "IsTesting");
		if(isTesting != null && ConversionUtil.safeStringToBoolean(isTesting, false) && ((TemplateInfo)fileInfo).hasChanges())
		{
			TemplateInfo template = (TemplateInfo) fileInfo;
			String tempFileName = template.getTempFileName();
			((TemplateInfo)fileInfo).saveAs(tempFileName);
			// With a saved temporary copy, QueryTemplate names the copy and the request always
			// uses POST, whatever useGet says.
			content = new StringBuilder().append(content).append('&').append("QueryTemplate").append('=').append(tempFileName).toString();

			returnString = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", content);
		}
		else if (useGet)
		{
			returnString = ClientCatalogUtilities.getServiceConnection(conn, "Illuminator", content);
		}
		else
		{
			returnString = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", content);
		}

		// An empty reply becomes a fatal-error document instead of going to the XML parser.
		if (returnString == null || returnString.length() == 0)
		{
			return IllumXmlUtilities.createFatalErrorDocument(Workbench.getLocalizer().getError("LOADED_CONTENT_WAS_EMPTY"));
		}
		else
		{
			return XMLHandler.createDocument(returnString);
		}
	}
	
	/**
	 * Executes a command against the server using the content
	 */
	public static Document exec(ServiceConnection conn, String content, boolean useGet) throws Exception
	{
		String returnString = "";

		// Same request as the overload above, but with no temporary copy.
		if (useGet)
		{
			returnString = ClientCatalogUtilities.getServiceConnection(conn, "Illuminator", content);
		}
		else
		{
			returnString = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", content);
		}

		if (returnString == null || returnString.length() == 0)
		{
			return IllumXmlUtilities.createFatalErrorDocument(Workbench.getLocalizer().getError("LOADED_CONTENT_WAS_EMPTY"));
		}
		else
		{
			return XMLHandler.createDocument(returnString);
		}
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setRawValue(String name, Object value)
	{
		// By default, numeric comparison is on and a real change marks the template as modified.
		setRawValue(name, value, true, true);
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setRawValue(String name, Object value, boolean checkForNumberValue, boolean fireFileChange)
	{
		if (propertyManager == null)
		{
			ConsoleLogger.error("PropertyManager Is Null");
			return;
		}
		// The current value is read before the new one is compared, so unchanged values are never
		// rewritten.
		Object originalValue = propertyManager.getCurrentValue(name);

		// When both values parse as numbers and differ, compare and store the parsed numbers
		if (checkForNumberValue)
			try
			{
				// Example: original "5" and new "7" both parse and differ, so Integer 7 is stored.
				// Original "5" and new "05" parse as equal, so both stay strings, differ as text,
				// and "05" is stored.
				Integer nval = Integer.parseInt(String.valueOf(value));
				Integer oval = Integer.parseInt(String.valueOf(originalValue));

				if (oval.intValue() != nval.intValue())
				{
					originalValue = oval;
					value = nval;
				}
			}
			catch (NumberFormatException ef)
			{
				try
				{

					// Reached when either value is not an integer. Example: "1.5" and "2" become
					// doubles that differ, so Double 2.0 is stored; "1.5" and "1.50" parse as
					// equal and are then compared as text.
					Double nval = Double.parseDouble(String.valueOf(value));
					Double oval = Double.parseDouble(String.valueOf(originalValue));

					if (oval.doubleValue() != nval.doubleValue())
					{
						originalValue = oval;
						value = nval;
					}
				}
				catch (NumberFormatException ed)
				{
					//not a double either  
				}
			}

		// A property with no current value is added whenever the name is non-empty.
		if (originalValue == null && name != null && !name.equals(""))
		{
			propertyManager.addValue(name, value);
			if (fireFileChange)
			{
				// Callers pass fireFileChange false to update the model without the template
				// showing as modified.
				setHasChanges(true);
			}
		}
		else if (!originalValue.equals(value))
		{
			// An existing value is replaced only when it differs, so setting the same value leaves
			// the change flag as it was.
			propertyManager.addValue(name, value);
			if (fireFileChange)
			{
				setHasChanges(true);
			}
		}
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setValue(String name, String value)
	{
		setRawValue(name, value);
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setValue(String name, DescribedItem value)
	{
		// Only the item's value is stored, not its description.
		setValue(name, value.getValue());
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setValue(String name, Object value)
	{
		setValue(name, value, true);
	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setValue(String name, Object value, boolean checkForNumberValue)
	{

		setValue(name, value, checkForNumberValue, true);

	}

	/**
	 * Sets a property in the model
	 * @param name
	 * @param value
	 */
	public void setValue(String name, Object value, boolean checkForNumberValue, boolean fireFileChange)
	{
		// null is stored as an empty string through the two-argument setValue, which uses the
		// default flags for both checks.
		if (value == null)
		{
			setValue(name, "");
			return;
		}

		// Non-null values are converted to their string form before comparison; setRawValue may
		// then store a parsed number instead.
		setRawValue(name, WorkbenchUtils.getStringForObject(value), checkForNumberValue, fireFileChange);
	}

	/**
	 * Gets a property from the model; empty values are returned as null
	 * @param name
	 */
	public Object getRawValue(String name)
	{
		if (propertyManager == null)
		{
			ConsoleLogger.error("PropertyManager Is Null");
			return null;
		}
		
		// The manager's current value wins, and its raw value is used only when there is none. An
		// empty string is returned as null, so callers cannot tell an empty property from a
		// missing one.
		Object value = propertyManager.getValue(name);

		if (value == null)
		{
			value = propertyManager.getRawValue(name);
		}

		if (value != null && value.equals(""))
		{
			value = null;
		}

		return value;
	}

	/**
	 * Gets a property in the model and returns a string representation
	 * @param name
	 * @return the value requested
	 */
	public String getValue(String name)
	{	    
		Object value = getRawValue(name);
		if (value == null)
		{
			// A missing DocType falls back to the resolved doc type; any other missing property
			// reads as "".
			if (name.equals("DocType"))
			{
				return getDocType();
			}
			return "";
		}
		else if (value instanceof String)
		{
			return (String) value;
		}
		else
		{
			return WorkbenchUtils.getStringForObject(value);
		}
	}

	/**
	 * Gets a property object using the specified URL and gets its corresponding
	 * representation within the Workbench UI.  The URL will be parsed by the period
	 * character ('.') and the first part of the URL is expected to be the ICategory
	 * name containing the property, and the last part is expected to be the property 
	 * name.  An object found at this URL will be one of either the ICategory or 
	 * IParameter object corresponding to the URL.
	 * @param URL
	 * @return the corresponding file window listener
	 */
	public Object getFileListener(String URL)
	{
		try
		{
			// The URL is split on periods. Until a category is found, each part is tried as a
			// category name, then each later part as a parameter name. Example: "General.RowCount"
			// returns the RowCount parameter of category General. "X.General" also resolves to
			// General, and parts after the parameter are ignored.
			CategoryList categoryList = (CategoryList) getProperties();

			TemplateCategory category = null;
			Parameter param = null;

			String[] nodes = URL.split("\\.");
			for (int m = 0, j = nodes.length; m < j; m++)
			{
				if (category == null)
				{
					category = (TemplateCategory) categoryList.getCategory(nodes[m]);
				}
				else if (param == null)
				{
					param = category.getParameterList().getParameter(nodes[m]);
				}
			}

			if (param != null)
			{
				return param;
			}
			else if (category != null)
			{
				return category;
			}
			else
			{
				return null;
			}

		}
		catch (Exception ex)
		{
			// Any lookup failure, including a failed cast, is logged and ends in null.
			ConsoleLogger.logStackTrace(ex);
		}

		return null;
	}

	/**
	 * Determine query type from document info
	 * @param docType
	 * @return 2 for a query, 1 for a display, -1 otherwise
	 */
	public static int determineType(String docType)
	{
		// The query list is searched first, and any match returns at once, so a doc type in both
		// lists counts as a query. A null or unlisted doc type gives -1.
		int returnType = -1;

		if (docType != null)
		{
			for (int i = 0, n = WorkbenchUtils.QUERY_DOCTYPE_LIST.length; i < n; i++)
			{
				if (docType.equals(WorkbenchUtils.QUERY_DOCTYPE_LIST[i]))
				{
					returnType = IFileInfo.QUERY_TEMPLATE_TYPE;
				}
			}

			if (returnType > -1)
			{
				return returnType;
			}

			for (int i = 0, n = WorkbenchUtils.DISPLAY_DOCTYPE_LIST.length; i < n; i++)
			{
				if (docType.equals(WorkbenchUtils.DISPLAY_DOCTYPE_LIST[i]))
				{
					returnType = IFileInfo.DISPLAY_TEMPLATE_TYPE;
				}
			}
		}

		return returnType;
	}

	public Collection getNames()
	{
		// After destroy there is no manager, and null is returned rather than an empty collection.
		if (propertyManager == null)
		{
			return null;
		}

		return propertyManager.getNames();
	}

	/**
	 * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo#getFilePanel()
	 */
	public JComponent getFilePanel()
	{
		// Templates have no single file panel; each category's panel comes from the overload
		// below.
		return WorkbenchUtils.emptyPanel;
	}
    
	/**
	 * The panel most recently returned by getFilePanel(category); destroy clears it.
	 */
	JComponent displayPanel = null;
	
	/**
	 * Returns the panel for the given category
	 */
	public JComponent getFilePanel(TemplateCategory category)
	{
		/* 
		 * Check for the custom panel class name.  If it is non-null,
		 * use it instead of the default panel, and pass it the 
		 * templateinfo and the category
		 */

		String customPanelName = category.getCustomPanelName();

		// A name with a period is a fully qualified class. A bare name is looked up in the custom
		// panel package, for example "AutoQueryCachingPanel" becomes that class in
		// components.desktop.custom.
		if (!StringUtil.isNullOrEmpty(customPanelName))
		{
			AbstractCustomPanel customPanel = null;
			try
			{
				Class customPanelClass = null;
				if (customPanelName.indexOf(".") > -1)
				{
					customPanelClass = Class.forName(customPanelName);
				}
				else
				{
					customPanelClass = Class
					.forName("com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom." + customPanelName);
				}

				// A custom panel class needs a public constructor taking (ICategory, IFileInfo,
				// String[]); otherwise getConstructor throws and the error path below runs.
				Class[] getConstructorArgs = { ICategory.class, IFileInfo.class, String[].class };
				Constructor panelConstructor = customPanelClass.getConstructor(getConstructorArgs);
				Object[] constructorArgs = { category, this, category.getCustomPanelArgs() };

				customPanel = (AbstractCustomPanel) panelConstructor.newInstance(constructorArgs);
				WorkbenchUtils.setupFocusables(customPanel);
				if (customPanel instanceof TransactionSecurityPanel)
				{
					((TransactionSecurityPanel) customPanel).setupFocusPolicy(WorkbenchTabbedPane.getInstance(), WorkbenchFrame
					.getStatusBar().getMessageBox());
				}
			}

			catch (Throwable ex)
			{
				// Any failure, including class-loading errors, is shown to the user, and the
				// shared empty panel takes the custom panel's place.
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				customPanel = null;
			}

			if (customPanel != null)
			{
				focusableComp = customPanel;
				if (HostConnection.shouldScrollCustomPanels())
				{
					displayPanel = new FastScrollPane(focusableComp);
				}
				else
				{
					displayPanel = focusableComp;
				}

			}
			else
			{
				focusableComp = WorkbenchUtils.emptyPanel;
				displayPanel = focusableComp;
			}

		}
		else
		{
			JPanel panel = new ParameterPanel(category, wrapDefaultParamPanel);
			panel.setFocusable(false);
			// focusableComp keeps the unwrapped panel, so focus lookup searches the content rather
			// than the scroll pane around it.
			focusableComp = panel;
			displayPanel = panel;
		}

		/* check for component orientation methods */
		GUIUtilities.checkAndApplyOrientation(displayPanel, Workbench
		.getLocalizer().getLocale());
		// FastScrollPane is a JScrollPane (getActionPanel assigns one to that type), so every
		// panel this method returns is a JScrollPane.
		if(!(displayPanel instanceof JScrollPane)){
			displayPanel =  new FastScrollPane(displayPanel);
			displayPanel.setFocusable(false);
		}

		return displayPanel;	
	}

	/**
	 * The content panel last built by getFilePanel(category); getFocusableComponent falls back to
	 * the empty panel when none has been built.
	 */
	JComponent focusableComp = null;
	/**
	 * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo#getFocusableComponent()
	 */
	public JComponent getFocusableComponent()
	{
		if (focusableComp == null)
		{
			focusableComp = getFilePanel();
		}

		return WorkbenchUtils.getFirstActionComponent(focusableComp);
	}

	/**
	 * Returns the tabbed pane holding the category list and the properties panel
	 */
	public JComponent getActionPanel(ActionTree actionTree)
	{
		// For templates build up the handle properties panel
		// as well.
		HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
		// The properties panel is refreshed with this template before the tabs are built.
		handlePropertiesPanel.refreshComponent(this);

		actionTree.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"));
		actionTree.setDragEnabled(false);
		actionTree.getAccessibleContext().setAccessibleName("Action Browser");

		// Added Jtabbed pane for categories and property editor.
		JScrollPane pane = new FastScrollPane(actionTree);
		pane.getViewport().setViewSize(new Dimension(100, 300));

		JTabbedPane tabbedPane = new JATabbedPane();

		// Tab 0 is the category tree in a scroll pane and tab 1 the handle properties; the method
		// selects index 0 so the tree shows first.
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XTOL_CATEGORY_LIST"), pane);
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), handlePropertiesPanel);

		// By default select the category list tab
		tabbedPane.setSelectedIndex(0);
		return tabbedPane;
	}

	/**
	 * Returns a preview of the image
	 * @param sURL
	 * @return the image read from the URL
	 * @throws Exception
	 */
	private Image getDisplayImage(String sURL) throws Exception
	{
		// The session cookies are forwarded so the image request runs in the user's server
		// session.
		Cookie[] cookiesReq = HostConnection.getSessionCookies();
		HTTPConnection hConn = new HTTPConnection();
		if (cookiesReq != null)
		{
			hConn.setCookieHeader(WebUtil.getCookieHeader(cookiesReq));
		}

		
		URLConnection urlConn = hConn.createConnection(sURL);
		int statusCode = hConn.getStatusCode();

		// Codes below 400 or at 600 and above are read as an image. A 4xx or 5xx status throws
		// with the server's status message.
		if (statusCode < 400 || statusCode >= 600)
		{
			InputStream is = null;
			try
			{
				is = hConn.getResponseStream(urlConn);
				return ImageIO.read(is);
			}
			finally
			{
				// Errors while closing the stream are ignored, so they cannot replace the image or
				// the exception already produced.
				try
				{
					if (is != null)
						is.close();
				}
				catch (Throwable e)
				{}
			}
		}
		else
		{
			throw new Exception("Status (" + statusCode + "): " + hConn.getStatusMessage());
		}
	}

	/**
	 * Destroy this model
	 */
	public void destroy()
	{
		// After this, value accessors log an error and return null, while load and loadDefault
		// call init again to create a new manager.
		propertyManager = null;
		displayPanel = null;
	}

	public String getActionComponentName()
	{
		// Example: "iGrid" gives "IlluminatoriGridObject"; only iChart and iSPCChart use fixed
		// names.
		String docType = getDocType();

		if (docType.equals("iChart"))
		{
			return "IlluminatorChart";
		}
		else if (docType.equals("iSPCChart"))
		{
			return "IlluminatorSPCChart";
		}
		else
		{
			return "Illuminator" + docType + "Object";
		}
	}

	public List getMenus()
	{

		//---------------------
		// Create the Edit menu
		//---------------------
		EditMenuCreator editMenuCreator = new EditMenuCreator();
		JMenu menuEdit = editMenuCreator.createEditMenu(null);

		//---------------------
		// Create the Tools menu
		//---------------------
		ToolsMenuCreator toolsMenuCreator = new ToolsMenuCreator(null);
		JMenu menuTools = toolsMenuCreator.createToolsMenu();

		//--------------------------
		// Create the Editor menu
		//--------------------------
		JMenu menuView = new JMenu(Workbench.getLocalizer().getLabel("XMEN_EDITOR"));
		JMenuItem tokenMenuItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_TOKENS"));
		// Each click opens a new token dialog bound to this template.
		tokenMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				TokenDialog dialog = new TokenDialog(WorkbenchFrame.getInstance(), TemplateInfo.this);
				dialog.show();
			}
		});
		menuView.add(tokenMenuItem);
				
		//--------------------------
		// Create the Globals menu
		//---------------------------
		JMenu menuGlobals = new JMenu(Workbench.getLocalizer().getLabel("XMIT_GLOBALS"));
		JMenuItem miUnitConversion = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_UNIT_CONVERSIONS"));
		menuGlobals.add(miUnitConversion);
		miUnitConversion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{			    		    
				UnitConversionDialog f = new UnitConversionDialog(WorkbenchFrame.getInstance(),
				Workbench.getLocalizer().getLabel("XTIT_UNIT_CONVERSIONS"), true, false);
				f.setSize(400, 300);
				f.setResizable(false);
				f.setVisible(true);
			}
		});

		// Menus are added in the order Edit, Tools, Editor, Globals, and mnemonics are set on each
		// one after it is added.
		List menuList = new ArrayList();
		menuList.add(menuEdit);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuEdit);
		menuList.add(menuTools);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuTools);
		menuList.add(menuView);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuView);
		
		menuList.add(menuGlobals);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuGlobals);
		
		return menuList;

	}

	/**
	 * Help menu items for this file; there are none.
	 * @return null
	 */
	public List getHelpMenuItems()
	{
		// Returns null rather than an empty list.
		return null;
	}

	/**
	 * Return the mapped help book for the file open.  This way, we know which
	 * thumbnail of pages we should be showing in the help browser.
	 * @return the help key
	 */
	public String getHelpFileName()
	{
		String helpKey = "";
		String thisDocType = getDocType();

		if (thisDocType != null)
		{
			// Uses the raw type field, with 2 for query and 1 for display, matching getIcon.
			// Example: type 1 with "iTicker" gives the iTicker key, while type 2 with "iGrid"
			// falls through to the default key.
			if (type == 2)
			{
				if (thisDocType.equals("SQLQuery"))
				{
					helpKey = "wb_xmii_appl_query_sql";
				}
				else if (thisDocType.equals("TagQuery"))
				{
					helpKey = "wb_xmii_appl_query_tag";
				}
				else if (thisDocType.equals("AlarmQuery"))
				{
					helpKey = "wb_xmii_appl_query_alarm";
				}
				else if (thisDocType.equals("AggregateQuery"))
				{
					helpKey = "wb_xmii_appl_query_aggregate_query";
				}
				else if (thisDocType.equals("XacuteQuery"))
				{
					helpKey = "wb_xmii_appl_query_xacute";
				}
				else if (thisDocType.equals("OLAPQuery"))
				{
					helpKey = "wb_xmii_appl_query_olap";
				}
				else if (thisDocType.equals("XMLQuery"))
				{
					helpKey = "wb_xmii_appl_query_xml";
				}
				else if (thisDocType.equals("TemplateQuery"))
				{
					helpKey = "wb_xmii_appl_query_template";
				}
				else if (thisDocType.equals("PCoQuery"))
				{
					helpKey = "wb_xmii_pcoquery";
				}
				else if (thisDocType.equals("KPIQuery"))
				{
					helpKey = "wb_xmii_appl_query_kpi";
				}
				else if (thisDocType.equals("MDOQuery"))
				{
					helpKey = "wb_xmii_appl_query_mdo";
				}
				else if (thisDocType.equals("CatalogQuery"))
				{
					helpKey = "wb_xmii_appl_query_catalog";
				}
			}
			else if (type == 1)
			{
				if (thisDocType.equals("iChart"))
				{
					helpKey = "wb_xmii_appl_help_ichart";
				}
				else if (thisDocType.equals("iGrid"))
				{
					helpKey = "wb_xmii_appl_help_igrid";
				}
				else if (thisDocType.equals("iTicker"))
				{
					helpKey = "wb_xmii_appl_help_iticker";
				}
				else if (thisDocType.equals("iCommand"))
				{
					helpKey = "wb_xmii_appl_help_icommand";
				}
				else if (thisDocType.equals("iBrowser"))
				{
					helpKey = "wb_xmii_appl_help_ibrowser";
				}
				else if (thisDocType.equals("iSPCChart"))
				{
					helpKey = "wb_xmii_appl_help_ispcchart";
				}
				/* by default all other help ids go to the same document page */
			}
		}

		// Any doc type or type without its own entry shares the template editor help page.
		if (helpKey == null || helpKey.length() == 0)
		{
			helpKey = "wb_xmii_appl_help_template_editor";
		}

		return helpKey;
	}

	
	/**
	 * just does a small check on template to validate command audit fields
	 * @param temp
	 * @return false for a null template, true otherwise
	 */
	public static boolean checkValidTemplate(TemplateInfo temp) throws LHException
	{
		// Only iCommand templates with CommandAudit set to "true" (in any letter case) are
		// checked, and they need a non-empty CommandRole1. save calls this and ignores the
		// returned value, relying on the exception.
		if (temp == null)
		{
			return false;
		}

		if (temp.getDocType().equals("iCommand"))
		{
			String cmdAudit = temp.getValue("CommandAudit");
			if (cmdAudit != null && cmdAudit.equalsIgnoreCase(String.valueOf(true)))
			{
				String role1 = temp.getValue("CommandRole1");
				if (role1 == null || role1.length() == 0)
				{
					throw new LHException("DEFINE_COMMAND_AUDIT_ROLE1");
				}
			}
		}

		return true;
	}

	/**
	 * Scratch values kept beside the property model; save never writes them.
	 */
	Map tempValues = new HashMap();
	/**
	 * Last tree selection, stored and returned as is.
	 */
	private TreePath path;

	public void setTempValue(Object key, Object value)
	{
		tempValues.put(key, value);
	}

	/**
	 * Returns the stored value's string form, or null for a null key or a missing entry.
	 */
	public String getTempValue(Object key)
	{
		if (key == null)
		{
			return null;
		}
		Object val = tempValues.get(key);
		if (val == null)
		{
			return null;
		}

		return WorkbenchUtils.getStringForObject(val);
	}

	/**
	 * Same lookup as getTempValue but returns the stored object itself.
	 */
	public Object getTempValueAsObject(Object key)
	{
		if (key == null)
		{
			return null;
		}
		Object val = tempValues.get(key);
		if (val == null)
		{
			return null;
		}

		return val;
	}

	/**
	 * Returns true only when both values are equal and not "Rowsets". Two nulls, one null,
	 * "Rowsets" or a mismatch all throw, and only the null case throws without naming the two
	 * types.
	 */
	private static boolean checkDoctypeMatch(String docTypeA, String docTypeB) throws LHException
	{
		if ( (docTypeA == null || docTypeB == null))
		{
			throw new LHException("FILE_TYPE_MISMATCH");
		}
		if (docTypeA.equals("Rowsets"))
		{
			//ok will check for rowset doctype
			throw new LHException("FILE_TYPE_MISMATCH", docTypeA, docTypeB);
		}
		else if (docTypeA.equals(docTypeB))
		{
			return true;
		}

		throw new LHException("FILE_TYPE_MISMATCH", docTypeA, docTypeB);
	}

	public TreePath getLastSelectedTreePath()
	{
		return path;

	}

	public void setLastSelectedTreePath(TreePath path)
	{
		this.path = path;
	}
	
	
	public List<TaskInfo> getTaskList() 
	{
		return taskList;
	}
	
	
	public void setTaskList(List<TaskInfo> taskList) 
	{
		this.taskList = taskList;
	}

	
	/**
	 * @return A reference to the AutoQueryCachingPanel contained within the TemplateInfo
	 */
	public AutoQueryCachingPanel getAutoQueryCachingPanel()
	{
		return queryCachingPanel;
	}
	
	/**
	 * @param queryCachingPanel additional setter for the AutoQueryCachingPanel 
	 */
	public void setAutoQueryCachingPanel(AutoQueryCachingPanel queryCachingPanel)
	{
		this.queryCachingPanel = queryCachingPanel;
	}
	
	/**
	 * Indicates whether the TemplateInfo has any schedulerPanel
	 * @return boolean value of the condition hasSchedulerPanel
	 */
	public boolean hasSchedulerPanel()
	{
		// Every template reports that it has a scheduler panel.
		return true;
	}
	
	/**
	 *Called when the user decides to manually configure scheduling 
	 *instructions for the TemplateInfo .
	 *
	 */
	public void displaySchedulerPanel()
	{
	   List<ICategory> categories = getProperties();
	    
	   // Selects each category named "Schedule For Caching" in the action tree; if there is none,
	   // nothing happens.
	   for(ICategory category : categories)
	   {
	     if(category.getName().equals("Schedule For Caching"))
	     {
	       ActionPanel.getActionTree().handleCategorySelection((TemplateCategory)category);	     
	     }
	   }
	   
	}
	
	/**
	 * convenience call to allow schedule actions to refresh the scheduler parameter
	 * location
	 * @return string array of servers to use in the server combo
	 */
	public String[] getServerList()
	{
		String[] serverList = null;
		// Reads the manager's current value first and its raw value second, as getRawValue does,
		// but without turning an empty string into null. Either value is cast to String.
		Object value = propertyManager.getValue("Server");
		if (value != null)
		{	
			serverList = WorkbenchUtils.stringToArray((String) value);
		}
		else
		{
			value = propertyManager.getRawValue("Server");
			serverList = WorkbenchUtils.stringToArray((String) value);
		}

		return serverList;
	}

	public List<Join> getJoinList() {
		return joins;
	}

	/**
	 * Stores the given list object itself, so the caller and this template share one list.
	 */
	public void setJoinList(List<Join> joins) {
		this.joins = joins;
	}
	
	
	public ETCQueryInfo getEtcQueryInfo()
	{
		return etcQueryInfo;
	}

	public void setEtcQueryInfo(ETCQueryInfo etcQueryInfo)
	{
		this.etcQueryInfo = etcQueryInfo;
	}

	public ETCQueryPropertiesInfo getEtcQueryPropertiesInfo()
	{
		return etcQueryPropertiesInfo;
	}

	public void setEtcQueryPropertiesInfo(ETCQueryPropertiesInfo etcQueryPropertiesInfo)
	{
		this.etcQueryPropertiesInfo = etcQueryPropertiesInfo;
	}
	
	
	/**
	 * Set by queryTemplateTest for a changed template, or on a TMP copy made by saveAs. Read back
	 * by exec and the browser path to save the temporary copy.
	 */
	public String getTempFileName() {
		return tempFileName;
	}


	public void setTempFileName(String tempFileName) {
		this.tempFileName = tempFileName;
	}

}
