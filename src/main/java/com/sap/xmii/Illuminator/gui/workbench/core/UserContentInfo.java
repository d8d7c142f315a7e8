/*
 * Wraps one catalog "Content" object, such as a web page, script, XML file or image, for the
 * workbench editor. load() fetches the object as a Rowsets document: row 2 holds the type and row
 * 3 holds the Base64 payload, which is decoded into the content string. getFilePanel() builds the
 * editor only once, choosing a special editor, a syntax editor or an image view, and a document
 * listener copies each edit back into content. save() and saveAs() Base64-encode that string and
 * post it back to the catalog. Loading (or createNewFile) must run before the panel is built,
 * because a null content produces only the shared empty panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.NavigationEditor;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.IBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.AppletScriptPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileEditorTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.GraphicsPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.HyperLinkPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ReportPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScriptAssistantPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSyntaxPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.ToolsMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.UserContentHelper;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.properties.editors.ProjectInfoPanel;
import com.sap.xmii.xacute.properties.editors.RolesPanel;
import com.sap.xmii.xacute.scheduler.template.ScheduleTemplateEditorPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tracks edit state through hasChanges: load() and a successful save() clear it, while
 * createNewFile() and every edit set it.
 */
public class UserContentInfo extends AbstractFileInfo
{

	public static final int TEXT_TYPE = 1;
	public static final int IMAGE_TYPE = 2;

	/**
	 * Holds TEXT_TYPE, IMAGE_TYPE or -1; it stays -1 until load() or createNewFile() runs, and a
	 * value of -1 is also used for PDF, which gets only a message panel.
	 */
	private int contentType = - 1;
	/**
	 * Kept only when the payload is typed; getFilePanel needs it to decode images, while text
	 * reads the already decoded content.
	 */
	private Document contentDocument = null;
	private String content = null;
	private String objType = null;
	/**
	 * The editor is built lazily and cached, so repeated getFilePanel calls return the same
	 * component until destroy() clears it.
	 */
	private JComponent filePanelComponent = null;
	private ContentListener contentListener = null;

	public UserContentInfo(WorkbenchFolder folder, String name, String docType)
	{
		setFileName(name);
		setFolder(folder);
		objType = docType;
		init();
	}

	public UserContentInfo(final WorkbenchFolder folder, final String name, final int _type, final String doctype)
	{
		setFileName(name);
		setFolder(folder);
		setType(_type);
		objType = doctype;
		init();
	}

	/**
	 * Unlike the other constructors, this one takes a full catalog path instead of a folder and a
	 * short name.
	 */
	public UserContentInfo(final String fullName, final int _type, final String doctype)
	{
		setFullName(fullName);
		setType(_type);
		objType = doctype;
		init();
	}

	private void init(){}

	@Override
	public java.util.List loadProperties()
	{
		// Exposes the syntax editor's Edit menu items as properties; any other panel, or a panel
		// not yet built, yields an empty list.
		java.util.List propList = new ArrayList();

		if(filePanelComponent != null && filePanelComponent instanceof WorkbenchSyntaxPanel)
		{
			JMenu editMenu = ((WorkbenchSyntaxPanel)filePanelComponent).getEditMenu();
			int n = editMenu.getItemCount();
			for(int i = 0; i < n; i++)
			{
				JMenuItem item = editMenu.getItem(i);
				// JMenu.getItem returns null for entries that are not menu items, such as
				// separators, so those are skipped.
				if(item != null)
				{
					propList.add(item);
				}
			}
		}

		return propList;
	}

	/**
	 * Maps a type string to a content type, ignoring case: "jpg" gives IMAGE_TYPE (2), "pdf" gives
	 * -1 (no viewer), and anything else, such as "css", gives TEXT_TYPE (1). The argument must be
	 * non-null.
	 */
	public static int determineContentType(String objType)
	{
		int contentType;

		if(objType.equalsIgnoreCase("PNG") || objType.equalsIgnoreCase("JPEG") || objType.equalsIgnoreCase(
				"JPG") || objType.equalsIgnoreCase("GIF"))
		{
			contentType = IMAGE_TYPE;
		}
		else if(objType.equalsIgnoreCase("PDF"))
		{
			contentType = - 1;
		}
		else
		{
			contentType = TEXT_TYPE;
		}

		return contentType;
	}

	@Override
	public void createNewFile() throws Exception
	{
		// loadDefaultContent() runs before objType is overwritten with "TXT", so the template is
		// picked by the type given at construction.
		contentType = TEXT_TYPE;
		content = loadDefaultContent();
		objType = "TXT";
		setHasChanges(true);
	}

	/**
	 * Fetches the predefined default content for the current object type from the catalog;
	 * returns an empty string if it cannot be loaded.
	 */
	private String loadDefaultContent()
	{
		String result = null;
		// For example, an objType of "HTML" requests "Predefined/WEB/Default.html"; only the
		// object name is URL-encoded, since the other keys and values are fixed.
		String fullPath = "Predefined/WEB/Default." + objType.toLowerCase(Locale.ENGLISH);

		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode");
		sbURL.append('=');
		sbURL.append("New");
		sbURL.append('&');
		sbURL.append("Class");
		sbURL.append('=');
		sbURL.append("Content");
		sbURL.append('&');
		sbURL.append("ObjectName");
		sbURL.append('=');
		sbURL.append(WebUtil.encode(fullPath));
		sbURL.append('&');
		sbURL.append("Content-Type=text/xml");

		try
		{
			result = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Catalog", sbURL.toString());
			Document docnew = ClientCatalogUtilities.convert(result);
			IllumXmlUtilities.checkFatalError(docnew);
			// The reply uses the same Rowsets layout as a load, so the template text is the
			// decoded payload in row 3.
			result = getPayloadAsString(docnew);
		}
		catch(Exception e)
		{
			result = "";
		}
		return result;
	}

	@Override
	public void load() throws Exception
	{
		ResultHandler result = new ResultHandler();
		Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), getClassType(), getFullName(), isTemporary());
		IllumXmlUtilities.checkFatalError(doc);

		// A null type means the reply had no typed row 2, which is the case for a plain XML
		// object.
		objType = getType(doc);

		if(objType == null)
		{
			// In that case the whole returned document is serialized and edited as XML text, and
			// contentDocument stays null.
			contentType = TEXT_TYPE;
			objType = "XML";
			content = XMLHandler.outputXMLDoc(doc);
		}
		else
		{
			contentType = determineContentType(objType);
			contentDocument = doc;
			// getPayloadAsString throws if row 3 has no Value, so load() fails without clearing
			// hasChanges.
			content = getPayloadAsString(doc);
		}
		result.setSuccess(true);
		setHasChanges(false);
		ConsoleLogger.debug("finished loading user content " + getFullName());
	}

	/**
	 * Reads the Value of row 2 (XPath positions start at 1); any missing node or parse failure is
	 * caught and returns null instead of throwing.
	 */
	public static String getType(Document doc) throws Exception
	{
		String rowValue = null;
		try
		{
			Element row = (Element)XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Rowsets/Rowset/Row[2]");
			Object val = XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");
			if(val == null)
			{
				return null;
			}
			rowValue = String.valueOf(val);
			return rowValue;
		}
		catch(Throwable t)
		{
			return null;
		}
	}

	/**
	 * The caller chooses the row; a missing row or a missing Value is logged as a warning and null
	 * is returned, so callers get the still-encoded text or null, never an exception.
	 */
	public static String getPayloadAsEncodedString(Document doc, int rowNumber) throws Exception
	{
		try
		{
			Element row = (Element)XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Rowsets/Rowset/Row["+ rowNumber + "]");
			if(row == null)
			{
				throw new Exception("Could Not Find Payload");
			}

			Object rowValue = XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");
			if(rowValue == null)
				throw new Exception("Could Not Find Payload");
			
			return  String.valueOf(rowValue);
		}
		catch(Exception ex)
		{
			ConsoleLogger.warn(ex);
			return null;
		}
	}
	
	/**
	 * Unlike getType, this throws when the Value is absent; a present Value is Base64-decoded into
	 * a string.
	 */
	public static String getPayloadAsString(Document doc) throws Exception
	{
		
		Element row = (Element)XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Rowsets/Rowset/Row[3]");
		Object rowValue = XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");
		if(rowValue == null)
			throw new Exception("Could Not Find Payload");
		
		return Base64Util.decodeString(String.valueOf(rowValue));
	}

	/**
	 * Applies the same fallback as load(): an untyped document is returned as its own serialized
	 * XML, and a typed one as its decoded row-3 payload.
	 */
	public static String getPayLoad(Document doc) throws Exception
	{
		String objType = getType(doc);
		if(objType == null)
		{
			return XMLHandler.outputXMLDoc(doc);
		}
		return getPayloadAsString(doc);
	}

	protected static byte[] getPayloadAsBytes(Document doc) throws Exception
	{
		Element row = (Element)XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Rowsets/Rowset/Row[3]");
		Object rowValue = XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");

		// Reads the same row 3 as getPayloadAsString but returns raw bytes, which suits binary
		// payloads that should not be decoded as text.
		return Base64Util.decode(String.valueOf(rowValue));
	}

	public static BufferedImage getPayloadAsImage(Document doc) throws Exception
	{
		Element row = (Element)XMLHandler.selectSingleNode(doc.getDocumentElement(), "/Rowsets/Rowset/Row[3]");
		Object rowValue = XMLHandler.getChildElementValueByTagNameWithNull(row, "Value");

		// The row-3 text is handed to ImageUtilities still encoded; getFilePanel treats a failure
		// here, or a null image, by showing a placeholder.
		return (ImageUtilities.StringToImage(String.valueOf(rowValue)));
	}

	@Override
	public void save() throws Exception
	{
		// Checks run in order: read-only host, then image content, then folder location; each one
		// refuses by throwing before anything is sent.
		if(HostConnection.isReadOnly())
		{
			throw new LHException("READONLY_ACCESS_ERROR");
		}

		if(contentType == IMAGE_TYPE)
		{
			throw new LHException("CANNOT_SAVE_IMAGES");
		}

		// Content is saved only in a web or meta folder that is not itself a project; any other
		// location is rejected with FILETYPE_INVALID_FOR_LOC.
		if(! getFolder().isProject() && (getFolder().isWebFolder() || getFolder().isMetaFolder()))
		{
		    String saveResult = "";
		    
		    // Navigation files under the meta profiles path are saved by their NavigationEditor.
		    // This needs getFilePanel() to have run, because the editor is found inside the cached
		    // scroll pane.
		    if(Path.isMetaProfilesPath(getParentFullPath().split("/"))
		            && getName().endsWith("nav")) {
		        JScrollPane pane = (JScrollPane)this.getFocusableComponent();
		        Component comp = pane.getViewport().getView();
		        
		        if(comp instanceof NavigationEditor) {
		            saveResult = ((NavigationEditor)comp).processFinalSave();
		        }
		    } else {
			    String encodedString = Base64Util.encodeString(content);
			    saveResult = ClientCatalogUtilities.GenericSaveBinary(WorkbenchFrame.getServiceConnection(), getClassType(), getFullName(), encodedString, false,false);
		    }
		    // Both save routes report success as an empty string; any other text is treated as the
		    // error message and thrown, leaving hasChanges set.
		    if(saveResult.length()==0){
		        setHasChanges(false);
		    }else{
		        throw new Exception(saveResult);
		    }
		}
		else
		{
			throw new LHException("FILETYPE_INVALID_FOR_LOC");
		}
	}

	/**
	 * Saves a copy of this content under the given path and returns the path actually used
	 */
	@Override
	public String saveAs(String targetFullPath) throws Exception
	{
		if(HostConnection.isReadOnly())
		{
			throw new LHException("READONLY_ACCESS_ERROR");
		}


		// The helper may return a different path than the one asked for, and that returned path is
		// both used for the copy and returned to the caller.
		targetFullPath=  WorkbenchUtils.checkExistsAndRename(getClassType(),
				 getIcon(),
				  targetFullPath);


		// The factory must return a UserContentInfo for this type; the copy gets this object's
		// current in-memory text, so unsaved edits are written to the target while this object
		// keeps its own hasChanges flag.
		UserContentInfo newUserContent = (UserContentInfo)FileInfoFactory.getFileObject(targetFullPath, getType(), objType);
		newUserContent.setContent(getContent());
		newUserContent.setObjType(getObjType());
		newUserContent.save();


		return targetFullPath;

	}

	@Override
	public void delete() throws Exception
	{
		super.delete();
	}

	@Override
	public void test() throws Exception
	{
		if(hasChanges())
		{
			// Unsaved edits are saved only when the user confirms; if they decline, the last saved
			// version is opened.
			int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("RUN_NOW_CONFIRMATION"));
			if(result == JOptionPane.YES_OPTION)
			{
				save(); //if there are changes in the content we save first
				// After saving, the folder is passed to Blowout on the server, followed by a short
				// pause before the page is requested.
				ClientCatalogUtilities.Blowout(HostConnection.getServiceConnection(), getFolder().FolderPath);
				Thread.sleep(100);
			}
		}
		try
		{
			String webURL = "web://" + getFullPath();
			StringBuffer contentURL = new StringBuffer(DBFileUtils.getContentURL(webURL));

			URL url = new URL(contentURL.toString());
			// Splitting the URL into parts and rebuilding it through URI lets the URI constructor
			// quote characters such as spaces in the path, which URL accepts unescaped.
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL();
			contentURL = new StringBuffer(url.toString());


			// Host user info is appended as a query string; any failure while building or opening
			// the URL is only logged.
			contentURL.append("?");
			HostConnection.appendUserInfo(contentURL);


			JavaWebStartUtilities.showDocument(contentURL.toString());
		}
		catch(Exception e){ConsoleLogger.warn(e);}
	}

	@Override
	public String getClassType()
	{
		return "Content";
	}


	@Override
	public Icon getIcon()
	{
		return WorkbenchIcons.PLAIN_DOCUMENT_ICON;
	}

	@Override
	public int getType()
	{
		return IFileInfo.USER_CONTENT_TYPE;
	}

	@Override
	public Object getFileListener(final String listener)
	{
		return null;
	}

	@Override
	public JComponent getFilePanel()
	{
		// The empty panel is not cached, so a later call after loading still builds the real
		// editor.
		if(content == null)
		{
			return WorkbenchUtils.emptyPanel;
		}

		if(filePanelComponent == null)
		{
			if(contentType == TEXT_TYPE)
			{

				String version = System.getProperty("java.version");
				ConsoleLogger.debug("java.version: "+version);

				JTextComponent editorComponent = null;
				// On a 1.4 runtime, content of 32767 characters or more gets a plain scrollable
				// text area after a warning message, instead of the syntax editor.
				if(version.startsWith("1.4") && content.length() >= 32767)
				{
					//use a scrollable text area
					WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getMessage("JRE_BUG_FOR_CONTENT_MSG"));
					ScrollableTextArea area = new ScrollableTextArea(4,8);
					editorComponent = area.getTextArea();
					filePanelComponent = area;
				}
				else if(Path.isMetaPath(getParentFullPath().split("/")) && getName().equals("ProjectInfo.xml"))
				{
					JScrollPane pane = new JScrollPane(new ProjectInfoPanel(this));
					filePanelComponent = pane;
				}
				else if(Path.isMetaPath(getParentFullPath().split("/")) && getName().equals("Roles.xml"))
                {
                    JScrollPane pane = new JScrollPane(new RolesPanel(this));
                    filePanelComponent = pane;
                }
				else if(Path.isMetaPath(getParentFullPath().split("/")) && getName().equals("jobsconfig.xml"))
				{
					JScrollPane pane = new JScrollPane(new ScheduleTemplateEditorPanel(this));
					filePanelComponent = pane;
				}
				else if(Path.isMetaProfilesPath(getParentFullPath().split("/")) && getName().endsWith("nav"))
				{
					JScrollPane pane = new JScrollPane(new NavigationEditor(1,this));
					filePanelComponent = pane;
				}
				else
				{
				//use the syntax panel
				String mode = UserContentHelper.getModeForFilename(this);
					WorkbenchSyntaxPanel panel = new WorkbenchSyntaxPanel(mode);
					panel.getSyntaxPanel().setWordWrap(false);
					editorComponent = panel.getEditor();
					filePanelComponent = panel;
					final CentralDisplay cDisplay = CentralDisplay.getInstance();
					// Any tabbed panel already registered for this file is removed before the five
					// script helper panels are added, which keeps a rebuilt editor from stacking
					// extra panels.
					cDisplay.removeTabbedPanel(this);
					IBottomPanel scriptAssistantPanel = new ScriptAssistantPanel((ActionListener)null,panel);
					IBottomPanel appletPanel = new AppletScriptPanel((ActionListener)null, panel);
					IBottomPanel graphicsPanel = new GraphicsPanel((ActionListener)null, panel);
					IBottomPanel hyperlinkPanel = new HyperLinkPanel((ActionListener)null, panel);
					IBottomPanel reportPanel = new ReportPanel((ActionListener)null, panel);
					cDisplay.addBottomPanel(this, scriptAssistantPanel);
					cDisplay.addBottomPanel(this, appletPanel);
					cDisplay.addBottomPanel(this, graphicsPanel);
					cDisplay.addBottomPanel(this, hyperlinkPanel);
					cDisplay.addBottomPanel(this, reportPanel);
				}

				if(editorComponent != null)
				{
					if(!(Path.isMetaPath(getParentFullPath().split("/")) && getName().equals("ProjectInfo.xml")) && !(Path.isMetaProfilesPath(getParentFullPath().split("/")) && getName().endsWith("nav")) && !(Path.isMetaPath(getParentFullPath().split("/")) && getName().endsWith("Roles.xml")))
					{
						// The listener is attached before setText, so it is turned off while the
						// loaded text is filled in; otherwise the initial fill would set
						// hasChanges and rewrite content.
						contentListener = new ContentListener();
						editorComponent.getDocument().addDocumentListener(contentListener);

						//assign global keystrokes
						WorkbenchTransferHandler.assignTextActions(editorComponent);

						editorComponent.setTransferHandler(new FileEditorTransferHandler());

						if(contentListener != null)
						{
							contentListener.setEnabled(false);
						}
						//assign the content
						editorComponent.setText(content);
						editorComponent.setCaretPosition(0);

						if(filePanelComponent instanceof WorkbenchSyntaxPanel)
						{
							WorkbenchSyntaxPanel wsp = (WorkbenchSyntaxPanel)filePanelComponent;
							 // Clearing undo history after the fill stops the first Undo from
							 // removing the whole loaded text.
							 wsp.clearUndoHistory();
						}


						if(contentListener != null)
						{
							contentListener.setEnabled(true);
						}
					}
				}
			}
			else if(contentType == IMAGE_TYPE)
			{
				BufferedImage image = null;
				try
				{
					image = getPayloadAsImage(contentDocument);
				}
				catch(Throwable _t)
				{
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), _t);
				}

				if(image == null)
				{
					// A 1x1 blank image stands in when decoding fails or yields null, after the
					// error dialog, so a panel is still returned.
					image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				}
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new WorkbenchScrollPane(new JLabel(new ImageIcon(image))), BorderLayout.CENTER);
				filePanelComponent = panel;
			}
			else
			{
				// Reached for content type -1, for example PDF, and shows a localized message that
				// the type is not supported.
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new JLabel(Workbench.getLocalizer().getMessage("CANNOT_SUPPORT_OBJ_TYPE")), BorderLayout.CENTER);
				filePanelComponent = panel;
			}
		}

		return filePanelComponent;
	}

	@Override
	public JComponent getFocusableComponent()
	{
		// Returns the cached panel as is, so it is null until getFilePanel() has built it; save()
		// casts it to JScrollPane for navigation files.
		return filePanelComponent;
	}

	/**
	 * Keeps content in step with the text editor by copying the whole document text on every
	 * insert, removal or attribute change.
	 */
	private final class ContentListener implements javax.swing.event.DocumentListener
	{
		//ctor
		public ContentListener(){}

		private boolean enabled = true;
		public void setEnabled(boolean val)
		{
			enabled = val;
		}


		//update code
		private void updateTemplate(javax.swing.event.DocumentEvent e)
		{
			try
			{
				// Events are ignored while the listener is disabled during the initial fill, and
				// also when the event has zero length at offset zero.
				if(! enabled || (e.getLength() == 0 && e.getOffset() == 0)) //nothing entered yet
				{
					return;
				} //if
				String text = "";
				text = e.getDocument().getText(0, e.getDocument().getLength());

				if(text == null)
				{
					text = "";
				}

				// The full text is copied, not just the changed range, so content always equals
				// the editor's current text.
				setContent(text);
				setHasChanges(true);
			}
			catch(Exception ex)
			{
				ConsoleLogger.warn(ex);
			}
		}

		//DocumentListener implementation
		@Override
		public void changedUpdate(javax.swing.event.DocumentEvent e)
		{
			updateTemplate(e);
		}

		@Override
		public void insertUpdate(javax.swing.event.DocumentEvent e)
		{
			updateTemplate(e);
		}

		@Override
		public void removeUpdate(javax.swing.event.DocumentEvent e)
		{
			updateTemplate(e);
		}
	}

	public String getContent()
	{
		return content;
	}

	public String getObjType()
	{
		return objType;
	}

	public int getContentType()
	{
		return contentType;
	}

	public void setContent(final String _content)
	{
		content = _content;
	}

	public void setObjType(final String _objType)
	{
		objType = _objType;
	}

	@Override
	public void destroy()
	{
		contentListener = null;
		content = null;
		objType = null;
		contentDocument = null;
		filePanelComponent = null;

	}

	@Override
	public String getActionComponentName()
	{
		// A name with no extension falls back to XmlLoader, as XML-family extensions do; unknown
		// extensions fall through to TextLoader.
		String extension = FileConstants.getExtension(getFileName());
		if(extension == null)
		{
			return "XmlLoader";
		}

		if(extension.equalsIgnoreCase("XML") || extension.equalsIgnoreCase("XSD") || extension.equalsIgnoreCase("XSLT") || extension.equalsIgnoreCase("XSL"))
		{
			return "XmlLoader";
		}

		// IRPT is matched ignoring case, like the other extensions, so any case form maps
		// to HTMLLoader.
		if(extension.equalsIgnoreCase("HTML") || extension.equalsIgnoreCase("HTM") || extension.equalsIgnoreCase("IRPT"))
		{
			return "HTMLLoader";
		}

		if(extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("gif"))
		{
			return "ImageLoader";
		}

		//TEXT is default
		return "TextLoader";
	}


	@Override
	public javax.swing.JComponent getActionPanel(ActionTree actionTree)
	{
		// The action panel has a single Properties tab filled from this object.
		HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
		handlePropertiesPanel.refreshComponent(this);

		JTabbedPane tabbedPane = new JATabbedPane();
		tabbedPane.add(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"), handlePropertiesPanel);
		tabbedPane.setSelectedIndex(0);
		return tabbedPane;
	}

	@Override
	public List getMenus()
	{
		List menuList = new ArrayList();
		EditMenuCreator editMenuCreator = new EditMenuCreator();
		JMenu menuEdit = editMenuCreator.createEditMenu(null);
		//Tools menu
		ToolsMenuCreator toolsMenuCreator = new ToolsMenuCreator(null);
		JMenu menuTools = toolsMenuCreator.createToolsMenu();
		//View menu
		if(filePanelComponent instanceof WorkbenchSyntaxPanel)
		{
			menuList.add(((WorkbenchSyntaxPanel)filePanelComponent).getEditMenu());
			menuList.add(menuTools);
			menuList.add(((WorkbenchSyntaxPanel)filePanelComponent).getViewMenu());
		}
		else if(filePanelComponent instanceof  com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea)
		{
			final com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea area = (com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea)filePanelComponent;
			//View menu
			JMenuItem formatTextItem = null;
			formatTextItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FORMAT_TEXT"));
			formatTextItem.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The formatted text replaces the area's text in place; the menus are rebuilt
					// on each call, so the listener captures the current area.
					String formatText = UserContentHelper.format(area.getText()) ;
					area.setText(formatText);
				}
			});

			JMenu menuView = new JMenu(Workbench.getLocalizer().getLabel("XMEN_EDITOR"));
			menuView.add(formatTextItem);

			menuList.add(menuEdit);
			menuList.add(menuTools);
			menuList.add(menuView);

		}
		else
		{
			menuList.add(menuEdit);
			menuList.add(menuTools);
		}
		return menuList;
	}

	@Override
	public String getHelpFileName()
	{
		String fileName = getFileName();
		// Only a ProjectInfo.xml with non-empty content is parsed; a root element named
		// ExportManifest selects the localization help topic, and all other cases, including parse
		// errors, use the general topic.
		if(!StringUtil.isNullOrEmpty(fileName) && fileName.equals("ProjectInfo.xml") && !StringUtil.isNullOrEmpty(content)){
			try{
				Document doc = XMLHandler.createDocument(content);
				String nodeName = doc.getDocumentElement().getNodeName();
				if(StringUtil.isNullOrEmpty(nodeName) || !nodeName.equals("ExportManifest")) return "wb_xmii_appl_workbench";
				return "wb_xmii_appl_help_project_localization";
			}catch(Exception e){
				ConsoleLogger.error(e);
				return "wb_xmii_appl_workbench";
			}
		}
		return "wb_xmii_appl_workbench";
	}

	/**
	 * Counts an item as present if it equals a menu component or, for menu items, has the same
	 * label ignoring case; a null menu or item gives false.
	 */
	public static boolean menuContains(JMenu menu, Component item){
		boolean val = false;
		if(menu == null || item == null) return val;
		Component[] menuComponents = menu.getMenuComponents();
		int n = menuComponents.length;
		for(int i = 0; i <n; i++){
			Component iter = menuComponents[i];
			if(iter != null && iter.equals(item)) {
				val = true;
				break;
			}else if(iter instanceof JMenuItem
					&& item instanceof JMenuItem
					&& ((JMenuItem)item).getText().equalsIgnoreCase(((JMenuItem)iter).getText())){
				val = true;
				break;
			}

		}
		return val;
	}

	/**
	 * This sets the content type without reloading, so it should match what content holds before
	 * getFilePanel() builds the panel.
	 */
	public void setContentType(int type){
		this.contentType = type;
	}


}
