/*
 * A Swing editor panel that binds a KPI query template to form controls: dimension lists, a filter
 * expression area, a granularity combo box and three checkboxes. The constructor builds the
 * controls, lays them out, loads them from the template and only then attaches listeners, so each
 * later user change is written back into the same template object. Two background workers fetch
 * the available dimensions and the granularity choices from the server, and their finished
 * callbacks fill the controls. The listenersEnabled flag mutes the granularity listener while the
 * combo box is being filled, so items added there are not written back as the chosen granularity.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.LogicButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.TemplateDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.KPIAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.applet.dialogs.ListManipulatorPanel;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CustomPanel for KPI SelectQueryBuilder
 */
public class KPISelectQueryBuilderPanel extends AbstractCustomPanel {
	
	/**
	 * Choices come from the server in populateGranularity; the selected entry is stored under the
	 * GRANULARITY template key.
	 */
	private JComboBox granularityBox;
	
	/**
	 * Template keys shared by populate, the listeners and the granularity worker.
	 */
	private static final String FILTER_EXPR = "FilterExpr";
	
	private static final String GRANULARITY = "Granularity";
	
	private static final String ADDITIONAL_TIME_DIMENSIONS = "AdditionalTimeDimensions";

	/**
	 * Fetches the KPI attributes shown as available dimensions; populateDBInfo recreates it if it
	 * is null.
	 */
	private IlluminatorPopulator attributeListPopulator = new KPIAttributeListPopulator();

	private ScrollableWorkbenchList availableAttributeList = null;
	private ScrollableTextArea filterArea = null;
	private LogicButtonPanel filterButtonPanel = null;
	private ScrollableWorkbenchList selectedAttributeList = null;
	private JCheckBox additionalTimeDimensions = null;
	private JCheckBox addKPIDetails = null;
	private JCheckBox includeTimestamp = null;
	

    
    /**
     * When false, the granularity action listener ignores events.
     */
    private boolean listenersEnabled = true;

	/**
	 * The order matters: populate must set values before setupTemplateUpdaters attaches listeners,
	 * or loading would write every value straight back into the template.
	 */
	public KPISelectQueryBuilderPanel(ICategory category, IFileInfo file, String[] actionParameters) {
		setCategory(category);
		setFile(file);

		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();
	}

	protected void createLayoutObjects() {

		// First create the objects to contain the information.
		availableAttributeList = new ScrollableWorkbenchList();
		// Available items are read-only and not draggable; they move to the selected list through
		// the ListManipulatorPanel built in getListPanel.
		availableAttributeList.getList().setAllowChange(false);
		availableAttributeList.getList().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		availableAttributeList.getList().setDragEnabled(false);
		selectedAttributeList = new ScrollableWorkbenchList();
		selectedAttributeList.getList().setAllowChange(false);
		selectedAttributeList.getList().setDragEnabled(true);
		// Add double click listener
		selectedAttributeList.getList().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click inserts the selected dimension into the filter expression at the
				// caret (see handleEdit).
				if (e.getClickCount() == 2) {
					handleEdit();
				}
			}
		});
		// Preferred, minimum and maximum size are all 480x150, so the layout never stretches or
		// shrinks the filter area.
		filterArea = new ScrollableTextArea(4, 7);
		filterArea.setPreferredSize(new Dimension(480, 150));
		filterArea.setMinimumSize(new Dimension(480, 150));
		filterArea.setMaximumSize(new Dimension(480, 150));
		// The logic buttons write into the filter text area itself.
		filterButtonPanel = new LogicButtonPanel(filterArea.getTextArea(), LogicButtonPanel.HORIZONTAL_WRAP);

		granularityBox = new JComboBox();
		additionalTimeDimensions = new JCheckBox();
		includeTimestamp = new JCheckBox();
		addKPIDetails = new JCheckBox();
	}

	protected void layoutObjects() {
		// Create inner panel
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());

		// Create constraints
		GridBagConstraints c = new GridBagConstraints();
		c.ipadx = 4;
		c.ipady = 4;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = ParameterPanel.parameterPanelInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 2;
		c.weightx = 0.3;
		c.weighty = 1;

		// Add the dimensions label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DIMENSIONS"), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(getListPanel(), c);
		c.gridx = 0;
		c.gridy++;
		
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;
		// Add the filter expression label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILTER_EXP", filterArea), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(filterArea, c);
		// gridx is not reset, so the button panel sits in the field column directly under the
		// filter area.
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(filterButtonPanel, c);
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;

		// Add the granularity chooser label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_GRANULARITY", granularityBox), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(granularityBox, c);
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;

		// Add the additional time dimension label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ADDITIONAL_TIME_DIMS", additionalTimeDimensions), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(additionalTimeDimensions, c);

		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;

		// Add the add KPI details label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ADD_KPI_DETAILS", addKPIDetails), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(addKPIDetails, c);

		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.3;

		// Add the include timestamp label
		innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_INCLUDE_TIMESTAMP", includeTimestamp), c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.7;
		innerPanel.add(includeTimestamp, c);
		
		// Finally, add the inner panel to the outer panel.
		setLayout(new BorderLayout());
		// PAGE_START keeps the form at the top instead of centring it in spare height.
		add(innerPanel, BorderLayout.PAGE_START);
	}

	/**
	 * This method returns the panel for the available and selected dimension lists with buttons.
	 *
	 * @return JPanel reference to left column panel
	 */
	private JPanel getListPanel() {
		// Used only for the bottom row holding the move buttons and the paste button panel.
		Insets panelInsets = new Insets(2, 4, 12, 4); // top, left, bottom, right
		// Create the left panel
		JPanel leftPanel = new JPanel(new GridBagLayout());
		leftPanel.setMinimumSize(new Dimension(412, 400));

		// Initialize the constraints
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;

		// Add the available and selected labels
		leftPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_DIMENSIONS", availableAttributeList.getList()), c);
		leftPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SELECTED_DIMENSIONS", selectedAttributeList.getList()), c);

		// Moves items between the available list and the selected list.
		ListManipulatorPanel tablePanel = new ListManipulatorPanel(availableAttributeList.getList(), selectedAttributeList.getList(), Workbench.getLocalizer(), false, false, SwingConstants.HORIZONTAL, true);

		// Update the constraints for the next row.
		c.gridy++;
		// Both lists get weight 0.5 and fill BOTH, so they share the row's extra space equally.
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;

		// Add the available and selected lists
		leftPanel.add(availableAttributeList, c);
		leftPanel.add(selectedAttributeList, c);

		// Update the constraints for the next row.
		c.insets = panelInsets;
		c.gridy++;
		c.gridwidth = 2;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		leftPanel.add(tablePanel, c);
		c.gridx = 1;
		c.insets = panelInsets; // t,l,b,r
		c.anchor = GridBagConstraints.FIRST_LINE_END;
		c.fill = GridBagConstraints.NONE;
		// Placed in column 1 and anchored at the end of the line, so it sits at the right of the
		// move buttons; it gets the filter text area and both lists.
		leftPanel.add(new MDOPasteButtonPanel(filterArea.getTextArea(), selectedAttributeList.getList(), availableAttributeList.getList(), null, null), c);
		return leftPanel;

	}

	@Override
	public void populate(ICategory category, IFileInfo file) {
		setFile(file);

		// Only query templates are handled; any other file is logged and the controls keep their
		// current contents.
		if (file == null || file.getType() != IFileInfo.QUERY_TEMPLATE_TYPE) {
			ConsoleLogger.error("Could not populate " + getClass().getName());
			return;
		}

		TemplateInfo template = (TemplateInfo) file;

		filterArea.getTextArea().setText(template.getValue(FILTER_EXPR));

		// Both calls start background workers and return at once; the lists and combo box fill in
		// later.
		populateDBInfo(template);
		populateGranularity(template);

		
		boolean addKPIDetailsValue = false;

		// A value that converts is written back as a boolean; if conversion throws, the checkbox
		// and the template both default to true.
		try {
			addKPIDetailsValue = ConversionUtil.stringToBoolean(template.getValue("AddKPIDetails"));
			addKPIDetails.setSelected(addKPIDetailsValue);
			template.setValue("AddKPIDetails", addKPIDetailsValue);
		} catch (DataConversionException e) {
			addKPIDetails.setSelected(true);
			template.setValue("AddKPIDetails", true);
		}
		
		boolean includeTimestampValue = false;

		try {
			includeTimestampValue = ConversionUtil.stringToBoolean(template.getValue("IncludeTimestamp"));
			includeTimestamp.setSelected(includeTimestampValue);
			template.setValue("IncludeTimestamp", includeTimestampValue);
		} catch (DataConversionException e) {
			includeTimestamp.setSelected(true);
			template.setValue("IncludeTimestamp", true);
		}
		
		// setupTemplateUpdaters attaches its data listener to this model, so it has to run after
		// this line.
		ListModel model = WorkbenchUtils.stringToListModel(template.getValue("Attributes"));
		selectedAttributeList.getList().setModel(model);

	}

	@SuppressWarnings("unchecked")
	public void setupTemplateUpdaters() {

		// Enable a document listener on the logic area.
		filterArea.getTextArea().getDocument().addDocumentListener(new TemplateDocumentListener(FILTER_EXPR, getFile()));
		
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is false while populateGranularity adds items, so those additions don't
				// overwrite the stored granularity.
				if (e.getSource() == granularityBox && isListenersEnabled()) {
					String granularity = WorkbenchUtils.getStringForObject(granularityBox.getSelectedItem());
					((TemplateInfo) getFile()).setValue(GRANULARITY, granularity);
					// NONE or RAW, compared without case, clears and disables the extra time
					// dimensions; clearing a checked box fires its item listener, which stores
					// false.
					if(granularity.equalsIgnoreCase(KPIGranularity.NONE.getName()) || 
					   granularity.equalsIgnoreCase(KPIGranularity.RAW.getName()) ){
						additionalTimeDimensions.setSelected(false);
						additionalTimeDimensions.setEnabled(false);
					}
					else
						additionalTimeDimensions.setEnabled(true);
				}
			}
		};
		granularityBox.addActionListener(l);
		
		
		additionalTimeDimensions.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if(e.getSource() == additionalTimeDimensions){
					((TemplateInfo) getFile()).setValue(ADDITIONAL_TIME_DIMENSIONS, Boolean.valueOf(additionalTimeDimensions.isSelected()));
				}
			}
			
		});
		
		addKPIDetails.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if(e.getSource() == addKPIDetails){
					((TemplateInfo) getFile()).setValue("AddKPIDetails", Boolean.valueOf(addKPIDetails.isSelected()));
				}
			}
			
		});
		
		includeTimestamp.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if(e.getSource() == includeTimestamp){
					((TemplateInfo) getFile()).setValue("IncludeTimestamp", Boolean.valueOf(includeTimestamp.isSelected()));
				}
			}
			
		});
		
		// Any add, remove or change rewrites the whole list into both the Attributes and the
		// SelectedDimensions keys, so the two always hold the same text.
		selectedAttributeList.getList().getModel().addListDataListener(new ListDataListener() {
			private void updateTemplate(ListModel listModel) {
				String val = WorkbenchUtils.listModelToString(listModel, true);
				((TemplateInfo) getFile()).setValue("Attributes", val);
				((TemplateInfo) getFile()).setValue("SelectedDimensions", val);
			}

			public void contentsChanged(ListDataEvent e) {
				ListModel model = (ListModel) e.getSource();
				updateTemplate(model);
			}

			public void intervalAdded(ListDataEvent e) {
				updateTemplate((ListModel) e.getSource());
			}

			public void intervalRemoved(ListDataEvent e) {
				updateTemplate((ListModel) e.getSource());
			}
		});
	}


	/**
	 * Asks the server for the KPI's granularity list in the background, then fills the combo box
	 * and restores the stored selection.
	 */
	private void populateGranularity(final TemplateInfo template) {
		if (template == null)
			return;
		
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				Result result = new Result();

				try {
					
					StringBuilder parameters = new StringBuilder();
					// With Server value S and KPI value K this builds
					// "Server=S&Content-Type=text/xml&Mode=GranularityList&KPI=K".
					parameters.append("Server=").append(template.getValue("Server")).append("&");
					parameters.append("Content-Type").append("=").append("text/xml").append("&");
					parameters.append("Mode").append("=").append("GranularityList").append("&");
					parameters.append("KPI").append("=").append(template.getValue("KPI"));
					
					String content = ClientCatalogUtilities.postServiceConnection(WorkbenchFrame.getServiceConnection(), "Illuminator", parameters.toString());
					// A null or empty reply counts as a failure and goes to the catch below.
					if (content == null || content.length() == 0)
						throw new Exception("No Response From Server");

					Document doc = XMLHandler.createDocument(content);

					// A fatal error in the reply becomes the exception message, with the
					// connect-exception prefix stripped: "java.net.ConnectException: Connection
					// refused" becomes "Connection refused".
					Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
					if (eError != null) {
						String errorText = XMLHandler.getNodeValue(eError);
						String connectText = "java.net.ConnectException: ";
						if (errorText.startsWith(connectText))
							errorText = errorText.substring(connectText.length(), errorText.length());
						throw new Exception(errorText);
					}

					NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);

					Collection<Object> collection = new ArrayList<Object>();
					int n = rows.getLength();
					for (int i = 0; i < n; i++) {
						// The text of each row's first child is taken as one granularity name.
						Node row = rows.item(i);
						Node name = row.getFirstChild();
						String granularity = XMLHandler.getNodeValue(name);
						collection.add(granularity);
					}
					result.list = collection.toArray();
				} catch (Exception ex) {
					// On any failure the combo box gets no items and finished shows the message as
					// a warning.
					result.list = WorkbenchUtils.emptyList;
					result.ex = ex;
				}

				return result;
			}

			public void finished() {
				// get() returns the Result that construct built.
				Result result = (Result) get();
				if (result.ex != null)
					WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), result.ex.getMessage());

				Object[] granularitiesList = result.list;

				// Adding the first item to an empty combo box selects it and fires an action
				// event; with the flag off, that item is not stored as the granularity.
				setListenersEnabled(false);

				//controlling field
				for (Object granularity : granularitiesList) {				
					granularityBox.addItem(granularity);
				}

				String granularity = template.getValue(GRANULARITY);
				// The flag is back on before the selection is made, so setSelectedItem runs the
				// listener, which stores the value and applies the NONE/RAW rule.
				setListenersEnabled(true);
				if (!StringUtil.isNullOrEmpty(granularity))
					granularityBox.setSelectedItem(granularity);
				else {
					// With no stored value, NONE is both selected and written into the template.
					granularityBox.setSelectedItem(KPIGranularity.NONE.getName());
					template.setValue(GRANULARITY,KPIGranularity.NONE.getName());					
				}
				
				// Applies the same NONE/RAW rule as the combo listener, but from the stored
				// template value.
				if(template.getValue(GRANULARITY).equalsIgnoreCase(KPIGranularity.NONE.getName()) || 
						   template.getValue(GRANULARITY).equalsIgnoreCase(KPIGranularity.RAW.getName()) ){
						additionalTimeDimensions.setSelected(false);
						additionalTimeDimensions.setEnabled(false);
					}
					else
						additionalTimeDimensions.setEnabled(true);
				
				// A stored true checks the box (its listener then stores true), a stored false
				// leaves it as it is, and a value that can't be converted clears it.
				try {
					//controlled field
					if (ConversionUtil.stringToBoolean(template
							.getValue(ADDITIONAL_TIME_DIMENSIONS))) {
						additionalTimeDimensions.setSelected(true);
					}
				} catch (Exception e) {
					additionalTimeDimensions.setSelected(false);
				}
				
			}
		};
		worker.start();
	}

	/**
	 * Recreates the populator if it is null, then starts the asynchronous load of the available
	 * dimensions.
	 */
	public void populateDBInfo(TemplateInfo template) {
		if (template == null)
			return;

		if (attributeListPopulator == null)
			attributeListPopulator = new KPIAttributeListPopulator();

		populateTableList(template);
	}

	/**
	 * Loads the KPI attributes in the background, keeping only DescribedItem entries and dropping
	 * the one named "TimeStamp".
	 */
	private void populateTableList(final TemplateInfo template) {
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				Result result = new Result();
				try {
					// Runs inside the worker, so a slow server call doesn't block the form.
					Object[] list = attributeListPopulator.get(template, null, false);
					Collection collection = new ArrayList();
					for(Object o : list){
						if(o instanceof DescribedItem){
							DescribedItem item = (DescribedItem) o;
							if(!item.getName().equals("TimeStamp")){
								collection.add(item);
							}
						}
					}
					result.list = collection.toArray();
				} catch (Exception ex) {
					result.list = WorkbenchUtils.emptyList;
					result.ex = ex;
				}

				return result;
			}

			public void finished() {
				Result result = (Result) get();
				if (result.ex != null)
					WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), result.ex.getMessage());

				Object[] tableList = result.list;
				// On failure the list shows WorkbenchUtils.emptyList after the warning.
				availableAttributeList.getList().setModel(new WorkbenchListModel(tableList));
			}
		};

		// The loading placeholder is set before the worker starts and is replaced when finished
		// runs.
		availableAttributeList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();
	}

	/**
	 * Handle double click on list.
	 */
	private void handleEdit() {
		// Only String values are inserted; any other kind of selected value makes the double click
		// do nothing.
		Object selectedValue = selectedAttributeList.getList().getSelectedValue();
		if (selectedValue instanceof String) {
			String text = (String)selectedValue;
			int caretPos = filterArea.getTextArea().getCaretPosition();
			try {
				// Adds a space before or after the name unless one is already there. In "a=1" with
				// the caret at 3, the character before is "1", so a leading space is added;
				// reading at offset 3 throws, so none is added after, giving "a=1 Area". At caret
				// 0, reading at -1 throws and no leading space is added.
				String beforeChar = filterArea.getTextArea().getText(caretPos -1 , 1);
				if (!beforeChar.equals(" ")) {
					text = " " + text;
				}
			} catch (BadLocationException e) {
				// Ignore
			}
			try {
				String afterChar = filterArea.getTextArea().getText(caretPos, 1);
				if (!afterChar.equals(" ")) {
					text = text + " ";
				}
			} catch (BadLocationException e) {
				// Ignore
			}

			// With no selection the text goes in at the caret and the area takes focus; with a
			// selection, the selection is replaced.
			if (filterArea.getTextArea().getSelectionEnd() == filterArea.getTextArea().getSelectionStart()) {
				if (filterArea.getTextArea() instanceof JTextArea)
					filterArea.getTextArea().insert(text, caretPos);
				else
					filterArea.getTextArea().setText(text);

				filterArea.getTextArea().requestFocusInWindow();

			} else {
				filterArea.getTextArea().replaceSelection(text);
			}
		}
	}

    public boolean isListenersEnabled() {
    	return listenersEnabled;
    }

	public void setListenersEnabled(boolean listenersEnabled) {
    	this.listenersEnabled = listenersEnabled;
    }
}
