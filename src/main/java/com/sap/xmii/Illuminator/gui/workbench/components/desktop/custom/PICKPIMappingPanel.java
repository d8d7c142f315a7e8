/*
 * Hosts a four-tab editor (tag selection, node selection, analysis scope, secondary dimension) for
 * a PI/KPI mapping template and keeps the template's values in sync with what the user picks. The
 * constructor builds the tab objects, lays them out, wires drag-and-drop and mouse listeners, then
 * starts two server fetches whose finished callbacks fill the tabs with categories and
 * production-event columns. Each tab is given references to the others, so edits in one tab can
 * reset or refresh another. Listeners write each change straight into the TemplateInfo returned by
 * getFile(). Drops are routed by the target component's type and name, and pressing on an
 * available list first registers the matching destination as a drop target.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TagWithUOMTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTree;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.pe.util.ProductionEventUtil;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PICKPIMappingPanel  extends AbstractCustomPanel implements ActionListener, ChangeListener, DropTargetListener, MouseListener{

	/**
	 * Created in createTabbedPane; stays null until layoutObjects runs.
	 */
	private JTabbedPane tabbedPane = null;

	private PICKPIMappingTagSelectionTabPanel tagSelectionTab;
	private PICKPIMappingNodeSelectionTabPanel nodeSelectionTab;
	private PICKPIMappingAnalysisScopeTabPanel analysisScopeTab;
	private PICKPIMappingSecondaryTabPanel secondaryTab;
	
	/**
	 * Category maps keyed by "GroupCategory" and "TagCategory"; replaced wholesale by the category
	 * fetch's finished callback, which may set it to null when the fetch fails.
	 */
	private Map<String,Map<String,Category>> categoryListMap = null;
	/**
	 * Lets anonymous listener classes pass the outer panel as a DropTargetListener, since `this`
	 * inside them is the inner instance.
	 */
	private PICKPIMappingPanel myPanel = this;

	/**
	 * Constructor.
	 * @param category Category of the file loaded.
	 * @param file The file to configure.
	 * @param args Any params.
	 */
	public PICKPIMappingPanel(ICategory category, IFileInfo file, String[] args) {
		super();
		// The tabs must exist before layoutObjects, because createTabbedPane takes its panels from
		// them.
		tagSelectionTab = new PICKPIMappingTagSelectionTabPanel(file);
		nodeSelectionTab = new PICKPIMappingNodeSelectionTabPanel(file);
		analysisScopeTab = new PICKPIMappingAnalysisScopeTabPanel(file);
		secondaryTab = new PICKPIMappingSecondaryTabPanel(file);

		setCategory(category);
		setFile(file);
		
		createLayoutObjects();
		layoutObjects();
		// Only the tag table gets a drop target up front; the other targets are registered in
		// mousePressed when a drag starts from a matching source.
		new DropTarget(tagSelectionTab.getSelectTagCategoryTable(), this);
		nodeSelectionTab.getAvailableCatList().getList().addMouseListener(this);
		nodeSelectionTab.getAvailablePropList().getList().addMouseListener(this);
		nodeSelectionTab.getETCTree().getTree().addMouseListener(this);
		analysisScopeTab.getAvailablePropList().getList().addMouseListener(this);
		secondaryTab.getAvailablePropList().getList().addMouseListener(this);
		
		// Starts the asynchronous PE-column and category fetches; the tabs show their data only
		// once those fetches finish.
		populate(category, file);
		setupTemplateUpdaters();
		
		// Cross-links the tabs: the scope and secondary tabs know all three others, the tag tab
		// knows scope and secondary, and the node tab gets no links.
		analysisScopeTab.setSecondaryTab(secondaryTab);
		analysisScopeTab.setTagSelectionTab(tagSelectionTab);
		analysisScopeTab.setNodeSelectionTab(nodeSelectionTab);
		secondaryTab.setAnalysisScopeTab(analysisScopeTab);
		secondaryTab.setTagSelectionTab(tagSelectionTab);
		secondaryTab.setNodeSelectionTab(nodeSelectionTab);
		tagSelectionTab.setSecondaryTab(secondaryTab);
		tagSelectionTab.setAnalysisScopeTab(analysisScopeTab);
		categoryListMap = new HashMap<String, Map<String,Category>>();
		
		tagSelectionTab.getPeInfoDropdown().addItemListener(new ItemListener(){

			// A null or empty PE selection forces both tabs back to property mode: the property
			// expression becomes editable, the PE column and dimension expressions become
			// read-only, and the secondary PE radio is disabled. Any other selection only enables
			// the PE radios and leaves the current radio choice alone.
			public void itemStateChanged(ItemEvent e) {
				JComboBox source = (JComboBox) e.getSource();
				String selectedItem = (String)source.getSelectedItem();
				analysisScopeTab.getPeName().setText(selectedItem);
				secondaryTab.getPeName().setText(selectedItem);
				if(StringUtil.isNullOrEmpty(selectedItem)){
					analysisScopeTab.getPropDropDownRb().setSelected(true);
					analysisScopeTab.getPeDropDownRb().setSelected(false);
					analysisScopeTab.getPropertyExpression().getTextArea().setEditable(true);
					analysisScopeTab.getPeColExpression().getTextArea().setEditable(false);
					analysisScopeTab.getDimExpression().getTextArea().setEditable(false);
					secondaryTab.getPropDropDownRb().setSelected(true);
					secondaryTab.getPeDropDownRb().setSelected(false);
					secondaryTab.getPeDropDownRb().setEnabled(false);
				}else{
					analysisScopeTab.getPeDropDownRb().setEnabled(true);
					secondaryTab.getPeDropDownRb().setEnabled(true);
				}	
			}
			
		});
	}
	
	
	/**
	 * Restores which production event the saved template used and locks both PE dropdowns to it.
	 * The scope PE column expression wins; the group-by property list is used only when that
	 * expression is empty or has no quoted [PE] reference. Either way, both tabs end with the
	 * property radio selected.
	 */
	private void populatePELogic(IFileInfo file) {
		TemplateInfo template = (TemplateInfo)getFile();
		String peColExpStr = template.getValue("ScopePeColExpression");
		String selectedSecondaryPropertyStr = template.getValue("SelectedGroupByProperties");
		
		// Example: the expression "[PE]Batch.Qty" > 5 split on quotes gives "", "[PE]Batch.Qty"
		// and " > 5". The middle part loses its [PE] prefix, giving "Batch.Qty", and its first
		// dot-separated part "Batch" is selected.
		if (!StringUtil.isEmpty(peColExpStr) && peColExpStr.indexOf("\"[PE]") != -1 ) {
			String[] str = peColExpStr.split("\"");
			if (str.length > 1) {
				for(String value:str) {
					if (value.trim().startsWith("[PE]")) {
						String[] peCol = value.replaceFirst("\\[PE\\]", "").split("\\.");
						// A reference without a dot gives a single part and is skipped; the loop
						// stops at the first usable reference.
						if (peCol.length > 1) {
							String peInfoName = peCol[0];
							analysisScopeTab.getPeInfoDropdown().setEnabled(false);
							analysisScopeTab.getPeInfoDropdown().setSelectedItem(peInfoName);
							secondaryTab.getPeInfoDropdown().setSelectedItem(peInfoName);
							secondaryTab.getPeInfoDropdown().setEnabled(false);
							break;
						}
					}
				}
			}
		} else if (!StringUtil.isEmpty(selectedSecondaryPropertyStr)) {
			
			// Example: "[PE]Batch.Qty,Plant" selects "Batch". Items are not trimmed, so a space
			// before [PE] stops a match, and with no break the last [PE] item wins.
			String[] selectedSecondaryPropertyArray =  selectedSecondaryPropertyStr.split(",");
			
			for(String prop : selectedSecondaryPropertyArray) {
				if(prop.startsWith("[PE]")) {
				
					// No dot check here, so "[PE]Batch" selects "Batch" as a whole.
					String[] peStr =prop.replaceFirst("\\[PE\\]", "").split("\\.");
					secondaryTab.getPeInfoDropdown().setEnabled(false);
					secondaryTab.getPeInfoDropdown().setSelectedItem(peStr[0]);
					analysisScopeTab.getPeInfoDropdown().setEnabled(false);
					analysisScopeTab.getPeInfoDropdown().setSelectedItem(peStr[0]);
				}
			}
		}
		
		analysisScopeTab.getPropDropDownRb().setSelected(true);
		secondaryTab.getPropDropDownRb().setSelected(true);
		
	}

	/**
	 * Components are built by the tab objects in the constructor, so there is nothing to create
	 * here.
	 */
	protected void createLayoutObjects() {
		
	}

	/**
	 * Layout of objects.
	 */
	protected void layoutObjects() {
		// The tabbed pane is the only child and takes all extra space in both directions.
		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		add(createTabbedPane(),c);
	}
	
	private Component createTabbedPane() {
		tabbedPane = new JTabbedPane();

		// Tab order here fixes the index of each tab: 0 tag selection, 1 node selection, 2
		// analysis scope, 3 secondary dimension.
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XLBL_TAG_SELECTION"), createTagSelectionPanel());
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XLBL_NODE_SELECTION"), createNodeSelectionPanel());
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XLBL_ANALYSIS_SCOPE"), createAnalysisScopePanel());
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XLBL_SECONDARY_DIMENSION"), createSecondaryPanel());
		// The first tab is selected before the change listener is added, so this initial selection
		// does not reach stateChanged.
		tabbedPane.setSelectedIndex(0);
		tabbedPane.addChangeListener(this);
		return tabbedPane;
	}
	
	private Component createTagSelectionPanel() {
		return tagSelectionTab.getTagCatPanel();
	}

	private Component createNodeSelectionPanel() {
		return nodeSelectionTab.getNodeCatPanel();
	}

	private Component createAnalysisScopePanel(){
		// Wraps the scope tab's panel in a filling GridBagLayout so it stretches with the tab.
		JPanel panel = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(analysisScopeTab.getAnalysisScopePanel(),c);
		return panel;
	}
	
	private Component createSecondaryPanel(){
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		
		panel.add(secondaryTab.getSecondaryPanel(), c);
		return panel;
	}
	
	/**
	 * The category fetch runs in construct and is applied in finished through get(). Any exception
	 * is logged and becomes a null result.
	 */
	private void refreshAvailableCatList(){
		ThreadCreator worker = new ThreadCreator(){
			public Object construct() {
				Map<String,Map<String,Category>> catList = null;
				try {
					catList = getAllCategories();
				} catch (Exception e) {
					ConsoleLogger.warn(e);
				}
				return catList;
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void finished() {
				Map<String,Map<String,Category>> catList = (Map) get();
				categoryListMap = catList;
				// On a failed fetch the tabs keep whatever they already showed.
				if (categoryListMap == null) {
					return;
				}
				// Group categories feed the node, scope and secondary tabs; tag categories feed
				// only the tag-selection tab.
				nodeSelectionTab.refreshAvailableCatList((Map)categoryListMap.get("GroupCategory"));
				analysisScopeTab.refreshAvailableCatList((Map)categoryListMap.get("GroupCategory"));
				tagSelectionTab.populateDBBasedLayoutObjects((Map)categoryListMap.get("TagCategory"));
				secondaryTab.populateDBBasedLayoutObjects((Map)categoryListMap.get("GroupCategory"));
			}
			
		};
		worker.start();
	}

	/**
	 * Fetches production-event info, a map of names to column lists, and hands it to all three
	 * PE-aware tabs.
	 */
	private void refreshAvailablePEList(){
		ThreadCreator worker = new ThreadCreator(){
			public Object construct() {
				Map<String,List<String>> peColsMap = null;
				try {
					peColsMap = getAllPECols();
				} catch (Exception e) {
					ConsoleLogger.warn(e);
				}
				return peColsMap;
			}
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void finished() {
				
				Map<String,List<String>> peColsMap = (Map)get();
				if(peColsMap != null){
					// The tag tab is filled first because its dropdown is then given to the scope
					// and secondary tabs before they fill their own PE objects.
					tagSelectionTab.populatePEDropDownObjects(peColsMap);
					analysisScopeTab.setPeInfoDropdown(tagSelectionTab.getPeInfoDropdown());
					secondaryTab.setPeInfoDropdown(tagSelectionTab.getPeInfoDropdown());
					analysisScopeTab.populatePEDropDownObjects(peColsMap);
					secondaryTab.populatePEDropDownObjects(peColsMap);
					String currentSelectedPeName = (String)tagSelectionTab.getPeInfoDropdown().getSelectedItem();
					analysisScopeTab.getPeName().setText(currentSelectedPeName);
					secondaryTab.getPeName().setText(currentSelectedPeName);
					// Only an empty string disables the secondary PE radio here; a null selection
					// leaves it as it was.
					if("".equals(currentSelectedPeName)){
						secondaryTab.getPeDropDownRb().setEnabled(false);
					}
				}	
				// Runs even when the fetch returned null, so the saved PE selection is still
				// restored and both property radios are still selected.
				populatePELogic(PICKPIMappingPanel.this.file);
			}
			
		};
		worker.start();
	}
	
	/**
	 * Posts Mode=GetAllCategories to the "Catalog" service and parses the XML reply into category
	 * maps.
	 */
	private Map<String,Map<String,Category>> getAllCategories() {
		// Build the content to post.
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=text/xml&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("GetAllCategories");

		String result = ContentCatalogUtilities.postServiceConnection(HostConnection
				.getServiceConnection(), "Catalog", sbContent.toString());
		
		Map<String,Map<String,Category>> catListMap = null;
		
		try
		{
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			// A fatal-error element in the reply is raised as an LHException, which passes on to
			// the caller. Any other parse failure is printed, and null is returned.
			if (eError != null)
			throw new LHException(XMLHandler.getNodeValue(eError));

			catListMap = ETCCategoryUtils.parseToCats(doc);
		}
		catch (LHException ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return catListMap;
	}

	/**
	 * Same request pattern as getAllCategories, but sends Mode=getAllPEInfoForWB to the
	 * "EventTemplate" service and parses the reply into lists of PE columns keyed by PE name.
	 */
	private Map<String,List<String>> getAllPECols() {
		// Build the content to post.
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=text/xml&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("getAllPEInfoForWB");
	
		String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "EventTemplate", sbContent.toString());
		
		Map<String,List<String>> peColMap = null;
		
		try
		{
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null)
			throw new LHException(XMLHandler.getNodeValue(eError));

			peColMap = ProductionEventUtil.parseToPeInfo(doc);
		}
		catch (LHException ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return peColMap;
	}
	
	/**
	 * The category argument is not used; the file is set before the fetches so their callbacks
	 * read the new template.
	 */
	public void populate(ICategory category, IFileInfo file) {
		
		setFile(file);
		refreshAvailablePEList();
		refreshAvailableCatList();
		
	}
	
	/**
	 * Handle action events.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Only the additional-time-dimensions checkbox is handled; its state is stored as the
		// string "true" or "false".
		TemplateInfo template = (TemplateInfo) getFile();
		
		if (e.getSource() == tagSelectionTab.getAdditionalTimeDimensions())
		{
			template.setValue("AdditionalTimeDimensions", String.valueOf(tagSelectionTab.getAdditionalTimeDimensions().isSelected()));	
		}
	}

	/**
	 * Setup listeners to update template file.
	 */
	public void setupTemplateUpdaters()
	{
		
		// Adds another drop target for the tag table each time its panel is resized.
		tagSelectionTab.getSelectTagCategoryPanel().addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				new DropTarget(tagSelectionTab.getSelectTagCategoryTable(), myPanel);
			}
			
		});
		
		tagSelectionTab.getGranularityBox().addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				String selectedItem = (String)tagSelectionTab.getGranularityBox().getSelectedItem();
				((TemplateInfo)getFile()).setValue("Granularity", selectedItem);
			}
			
		});
		
		tagSelectionTab.getAdditionalTimeDimensions().addActionListener(this);
		// Any add, remove or change in the selected category list writes the whole list to the
		// template and resets the KPI dimension in both dependent tabs.
		nodeSelectionTab.getSelectedCatList().getList().getModel().addListDataListener(new ListDataListener(){

			public void intervalRemoved(ListDataEvent e) {
				nodeSelectionTab.setSelectedCatListToTemplate();
				resetKPIDimension();
			}

			public void intervalAdded(ListDataEvent e) {
				nodeSelectionTab.setSelectedCatListToTemplate();
				resetKPIDimension();
			}

			public void contentsChanged(ListDataEvent e) {
				nodeSelectionTab.setSelectedCatListToTemplate();
				resetKPIDimension();
			}
			
		});
		
		// Same behaviour as the category list listener, applied to the selected node list.
		nodeSelectionTab.getSelectedNodeList().getList().getModel().addListDataListener(new ListDataListener(){

			public void intervalRemoved(ListDataEvent e) {
				nodeSelectionTab.setSelectedNodeListToTemplate();
				resetKPIDimension();
			}

			public void intervalAdded(ListDataEvent e) {
				nodeSelectionTab.setSelectedNodeListToTemplate();
				resetKPIDimension();
			}

			public void contentsChanged(ListDataEvent e) {
				nodeSelectionTab.setSelectedNodeListToTemplate();
				resetKPIDimension();
			}
			
		});
		
		// These listeners hold the file returned by getFile() now, so a later setFile does not
		// change where they write.
		nodeSelectionTab.getPropertyExpression().getTextArea().getDocument().addDocumentListener(new PicDocumentListener("NodeSelectionExpression", getFile()));
		
		analysisScopeTab.getPropertyExpression().getTextArea().getDocument().addDocumentListener(new PicDocumentListener("ScopePropertyExpression", getFile()));
		
		analysisScopeTab.getPeColExpression().getTextArea().getDocument().addDocumentListener(new PicDocumentListener("ScopePeColExpression", getFile()));
		
		// The dimension expression uses the shared TemplateDocumentListener, so editing it
		// triggers none of the KPI resets or checkbox refreshes that PicDocumentListener does.
		analysisScopeTab.getDimExpression().getTextArea().getDocument().addDocumentListener(new TemplateDocumentListener("ScopeDimColExpression", getFile()));
		
		// Changes to the secondary group-by selection update both the template and the tag table's
		// checkboxes.
		secondaryTab.getSelectedPropList().getList().getModel().addListDataListener(new ListDataListener(){

			public void intervalRemoved(ListDataEvent e) {
				updateTemplateFileAndCheckboxes();
			}

			public void intervalAdded(ListDataEvent e) {
				updateTemplateFileAndCheckboxes();
			}

			public void contentsChanged(ListDataEvent e) {
				updateTemplateFileAndCheckboxes();
				
			}
			
		});
		
	}
	
	/**
	 * Writes a text area's full contents into one template field on every edit, then runs side
	 * effects for that field. ScopePropertyExpression resets the KPI dimension and refreshes the
	 * tag checkboxes, NodeSelectionExpression only resets, and ScopePeColExpression only
	 * refreshes.
	 */
	private final class PicDocumentListener implements DocumentListener{
		
		private String templateField = "";

		private IFileInfo file = null;
		
		private PicDocumentListener(String field, IFileInfo iFileInfo){
			this.templateField = field;
			this.file = iFileInfo;
		}
		
		public void insertUpdate(DocumentEvent e) {
			updateTemplate(e);
		}
		

		public void removeUpdate(DocumentEvent e) {
			updateTemplate(e);
		}

		public void changedUpdate(DocumentEvent e) {
			updateTemplate(e);
		}
		
		private void updateTemplate(DocumentEvent e){
			try{
				if (file == null){
					ConsoleLogger.warn("TemplateDocumentListener: file is null");
					return;
				}
				String text = "";
				// The whole document is read each time, not only the changed range, so the field
				// always holds the complete expression.
				text = e.getDocument().getText(0, e.getDocument().getLength());
				if (text == null){
					ConsoleLogger.warn("TemplateDocumentListener: text is null");
					text = "";
				}
				((TemplateInfo)file).setValue(templateField, text);
				
				if(templateField.equals("ScopePropertyExpression") || templateField.equals("NodeSelectionExpression")){
					resetKPIDimension();
				}
				if(templateField.equals("ScopePropertyExpression") || templateField.equals("ScopePeColExpression")){
					tagSelectionTab.updateTableCheckBoxes();
				}	
			}
			catch (Exception ex){
				// getText can throw for a bad range; the error is logged and the template keeps
				// its previous value.
				ConsoleLogger.error(ex);
				}

			}
	}
	
	
	 private void updateTemplateFileAndCheckboxes() {
	    secondaryTab.setSelectedSecondaryPropListToTemplate();
		tagSelectionTab.updateTableCheckBoxes();
	 }

	
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == tabbedPane)
		{
			tabbedPane.getSelectedIndex();
		}
	}
	
	/**
	 * The dropped string only shows that the drag carried text. The items actually added are the
	 * current selections in the matching source list, chosen by the target's type and name.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		Object dropValue = null;
		try {
			dropValue = transfer.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e1) {
			ConsoleLogger.error(e1);
		} catch (IOException e1) {
			ConsoleLogger.error(e1);
		}
		// An unsupported flavor or an I/O failure leaves dropValue null, so the drop is ignored.
		if (dropValue == null)
		{
			return;
		}
		
		DropTarget eventSource = (DropTarget)dtde.getSource();	
		//tag selection area		
		Component targetComp = eventSource.getComponent();
		// After rows are added, the KPI dimension is reset and the panel is laid out again so the
		// table shows the new rows.
		if (targetComp instanceof TagWithUOMTable) {
		Object[] selectedTagCategories = tagSelectionTab.getAvailableTagCategoryList().getList().getSelectedValues();
			tagSelectionTab.addRowsToTable(selectedTagCategories);
			resetKPIDimension();
			invalidate();
			repaint();
			validate();
		} else if (targetComp instanceof WorkbenchList) {
			WorkbenchList workbenchComp = (WorkbenchList)targetComp;
			//node selection area selected categories
			if ("nodeSelect_selectCats".equals(workbenchComp.getName())) {
			Object[] selectedNodeCategories = nodeSelectionTab.getAvailableCatList().getList().getSelectedValues();
				((WorkbenchListModel)nodeSelectionTab.getSelectedCatList().getList().getModel()).add(selectedNodeCategories);
			}//node selection area selected nodes
			else if ("nodeSelect_selectNode".equals(workbenchComp.getName())) {
				nodeSelectionTab.addSelectedObjectsFromTreeToList();
			} else if ("groupby_selectProps".equals(workbenchComp.getName())) {
				Object[] selectedNodeProps = secondaryTab.getAvailablePropList().getList().getSelectedValues();
				((WorkbenchListModel)secondaryTab.getSelectedPropList().getList().getModel()).add(selectedNodeProps);
			}
		} else if(targetComp instanceof CustomTextArea) {
			CustomTextArea textareaComp = (CustomTextArea)targetComp;
			//node selection property expression
			if ("nodeSelect_selectProps".equals(textareaComp.getName())) {
				// Each selected item is appended wrapped in quotes and spaces. Example: text A
				// with item X becomes A "X" (with a trailing space).
				Object[] selectedPS = nodeSelectionTab.getAvailablePropList().getList().getSelectedValues();
				for (Object propSet:selectedPS) {
					nodeSelectionTab.getPropertyExpression().setText(nodeSelectionTab.getPropertyExpression().getText()+" "+"\""+propSet+"\""+" ");
				}
			} else if ("scope_selectProps".equals(textareaComp.getName())){
				Object[] selectedPS = analysisScopeTab.getAvailablePropList().getList().getSelectedValues();
				for (Object propSet:selectedPS) {
					// Scope expressions are appended to only while editable, which the PE dropdown
					// listener toggles between property and PE mode.
					if (analysisScopeTab.getPropertyExpression().getTextArea().isEditable())
						analysisScopeTab.getPropertyExpression().setText(analysisScopeTab.getPropertyExpression().getText() + " " + "\"" + propSet + "\" ");
				}
			} else if ("scope_selectPeCols".equals(textareaComp.getName())){
				// PE column and dimension drops also take their items from the scope tab's
				// available property list.
				Object[] selectedPS = analysisScopeTab.getAvailablePropList().getList().getSelectedValues();
				for (Object propSet:selectedPS) {
					if (analysisScopeTab.getPeColExpression().getTextArea().isEditable())
						analysisScopeTab.getPeColExpression().setText(analysisScopeTab.getPeColExpression().getText() + " " + "\"" + propSet + "\" ");
				}
			} else if ("scope_selectDimCols".equals(textareaComp.getName())){
				Object[] selectedPS = analysisScopeTab.getAvailablePropList().getList().getSelectedValues();
				for (Object propSet:selectedPS) {
					if (analysisScopeTab.getDimExpression().getTextArea().isEditable())
						analysisScopeTab.getDimExpression().setText(analysisScopeTab.getDimExpression().getText() + " " + "\"" + propSet + "\" ");
				}
			}
		
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dragExit(DropTargetEvent dte) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Pressing on an available list makes its destination a drop target before the drag reaches
	 * it; the scope list arms all three scope text areas at once, and the node tree arms the
	 * selected node list.
	 */
	public void mousePressed(MouseEvent event) {
		if (event.getSource() instanceof WorkbenchList) {
			WorkbenchList list = (WorkbenchList)event.getSource();
			if ("nodeSelect_availCats".equals(list.getName())) {
				new DropTarget(nodeSelectionTab.getSelectedCatList().getList(), myPanel);
			} else if ("nodeSelect_availProps".equals(list.getName())) {
				new DropTarget(nodeSelectionTab.getPropertyExpression().getTextArea(), myPanel);
			}else if ("scope_availProps".equals(list.getName())) {
				new DropTarget(analysisScopeTab.getPeColExpression().getTextArea(), myPanel);
				new DropTarget(analysisScopeTab.getPropertyExpression().getTextArea(), myPanel);
				new DropTarget(analysisScopeTab.getDimExpression().getTextArea(), myPanel);
			} else if ("groupby_availProps".equals(list.getName())) {
				new DropTarget(secondaryTab.getSelectedPropList().getList(), myPanel);
			}
		} else if (event.getSource() instanceof WorkbenchTree) {
			new DropTarget(nodeSelectionTab.getSelectedNodeList().getList(), myPanel);
		}
	}

	public void mouseReleased(MouseEvent event) {
	}
	
	/**
	 * Clears the KPI dimension in the secondary tab first, then in the analysis scope tab.
	 */
	private void resetKPIDimension() {
		secondaryTab.resetKPIDimension();
		analysisScopeTab.resetKPIDimension();
		
	}
}
