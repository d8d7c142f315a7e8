/*
 * Builds a Swing panel for choosing a query template and a display template, each as a folder in a
 * tree plus a file in a list beside it, and then opening the server's generated page or chart
 * image in a browser. The constructor fills the label-and-mask tables, then lays out the controls.
 * Choosing a tree folder or a combo filter fills the matching list through fillListWithObjects,
 * which asks the catalog for files. The buttons check the selection and then build a servlet URL
 * from both template paths and the size fields. The panel listens to its own combos, trees and
 * buttons, and shares one label-to-subtype map with the display list's listener.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.ObjectTreeRenderer;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateTypeListener;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Dynamic Page Generator's panel.
 */
@SuppressWarnings("serial")
public class DynamicPageGenerator	extends JPanel
									implements ActionListener, TreeSelectionListener, TemplateTypeListener
{
	/**
	 * Each tree shows only folders. The list next to it holds that folder's files, so a template
	 * path is always built from a tree folder plus a list entry.
	 */
	private FileTree						treeQueries = null;
	private FileTree						treedisplaytemplate = null;
	private WorkbenchList					queriesList = null;
	private WorkbenchList					displayTypeList = null;

	private JButton btnGeneratePage = null;
	private JButton btnGenerateImage = null;
	private JButton btnHelp = null;

	/**
	 * Filter combos whose item indexes match the entries of queriesDesc and displayDesc one for
	 * one.
	 */
	private WorkbenchComboBox				comboQueries = null;
	private WorkbenchComboBox				comboDisplay = null;

	/**
	 * The JPG and PNG buttons are mutually exclusive and can be moved between with the arrow keys.
	 * The group's selection decides the image content type.
	 */
	private ButtonGroup imageTypesGroup = null;
	private JRadioButton rbtnJPG = null;
	private JRadioButton rbtnPNG = null;

	/**
	 * Image size fields, which start at 640 by 400. validateSelection checks that both are
	 * integers and not negative before any URL is built.
	 */
	private JTextField						tfWidth = null;
	private JTextField						tfheight = null;

	private Localizer localizer = Workbench.getLocalizer();

	/**
	 * Type masks in the same order as the combo items. A combo's selected index picks the mask
	 * sent to the catalog, so the two must be kept in step.
	 */
	private ArrayList<DescribedItem> queriesDesc = null;
	private ArrayList<DescribedItem> displayDesc = null;
	/**
	 * Maps a display template file name to its subtype. It is rebuilt only when a list is filled
	 * with the "Display" mask, and between rebuilds it keeps the last such listing.
	 */
	private Map<String, String> displayTemplateType = null;

	/**
	 * initData must run first. Inside the layout, selecting the first tree row fires valueChanged,
	 * which already reads queriesDesc.
	 */
	public DynamicPageGenerator()
	{
		setSize(550, 400);
		initData();
		layoutDialogObjects();
	}

	/**
	 * Builds every control, wires the listeners and arranges three rows: the query group, the
	 * display group, and the size, image type and button area.
	 */
	private void layoutDialogObjects()
	{
		// For right-to-left text, each combo's renderer is cast to JLabel and right-aligned. This
		// relies on the renderer being a label.
		boolean isLTR = localizer.isTextLefttoRight();

		comboQueries = new WorkbenchComboBox();
		if (!isLTR)
		{
			((JLabel) comboQueries.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		comboQueries.addItem(localizer.getLabel("XRBL_ALL_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_TAG_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_ALARM_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_SQL_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_XML_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_BLS_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_OLAP_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_AGGREGATE_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_OBJECT_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_PCO_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_KPI_QUERIES"));
		comboQueries.addItem(localizer.getLabel("XRBL_CATALOG_QUERIES"));
		// The listener is added only after all items are in. The first addItem selects an item,
		// and the handler would then run before the lists and buttons exist.
		comboQueries.addActionListener(this);

		comboDisplay = new WorkbenchComboBox();
		if (!isLTR)
		{
			((JLabel) comboDisplay.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		}
		comboDisplay.addItem(localizer.getLabel("XRBL_ALL_DISPLAY_TEMPLATES"));
		comboDisplay.addItem(localizer.getLabel("XRBL_CHARTS"));
		comboDisplay.addItem(localizer.getLabel("XRBL_SPC_CHARTS"));
		comboDisplay.addItem(localizer.getLabel("XRBL_GRIDS"));
		comboDisplay.addItem(localizer.getLabel("XRBL_BROWSERS"));
		comboDisplay.addItem(localizer.getLabel("XRBL_TICKERS"));
		comboDisplay.addItem(localizer.getLabel("XRBL_COMMANDS"));
		comboDisplay.addItem(localizer.getLabel("XLST_I5CHARTS"));
		comboDisplay.addItem(localizer.getLabel("XLST_I5GRIDS"));
		comboDisplay.addItem(localizer.getLabel("XLST_I5SPCCHARTS"));
		comboDisplay.addActionListener(this);

		imageTypesGroup = new KeyButtonGroup();
		rbtnJPG = new JRadioButton(localizer.getLabel("XLBL_JPG"));
		rbtnPNG = new JRadioButton(localizer.getLabel("XLBL_PNG"));

		imageTypesGroup.add(rbtnJPG);
		imageTypesGroup.add(rbtnPNG);

		// JPG starts selected, so the image branch of actionPerformed always finds one of the two
		// models selected.
		imageTypesGroup.setSelected(rbtnJPG.getModel(), true);

		tfWidth = new WorkbenchTextField();
		tfWidth.setPreferredSize(new Dimension(50, 20));
		tfWidth.setText("640");
		tfheight = new WorkbenchTextField();
		tfheight.setPreferredSize(new Dimension(50, 20));
		tfheight.setText("400");

		// Both trees hide files and show only content folders. No worker threads are used, so
		// setupModel in createNodes loads each tree in place.
		treeQueries = new FileTree(FileTree.HIDE_FILES, FileTree.NO_THREADS, FileConstants.SHOW_ONLY_CONTENT_FOLDERS, null);
		treeQueries.setShowPopup(false);
		treeQueries.setShowsRootHandles(true);
		// The renderer gets this panel as its TemplateTypeListener, and setTemplateType ignores
		// what it reports.
		treeQueries.setCellRenderer(new ObjectTreeRenderer(this));

		treedisplaytemplate = new FileTree(FileTree.HIDE_FILES, FileTree.NO_THREADS, FileConstants.SHOW_ONLY_CONTENT_FOLDERS, null);
		treedisplaytemplate.setShowPopup(false);
		treedisplaytemplate.setShowsRootHandles(true);
		treedisplaytemplate.setCellRenderer(new ObjectTreeRenderer(this));

		createNodes();

		queriesList = new WorkbenchList();
		displayTypeList = new WorkbenchList();

		// Only acts while the display combo shows all templates. It looks up the chosen file's
		// subtype and turns image generation off for the three i5 subtypes, because images are
		// made only for chart templates. For a name not in the map, or with no map at all, the
		// controls are switched on.
		displayTypeList.addListSelectionListener(new ListSelectionListener()
		{

			public void valueChanged(ListSelectionEvent e) {
				if (comboDisplay.getSelectedItem().toString().equals(localizer.getLabel("XRBL_ALL_DISPLAY_TEMPLATES")))
					if ((displayTypeList != null) && (displayTypeList.getSelectedValue() != null) && (displayTypeList.getSelectedValue().toString() != null)) {
						String selectedFileName = displayTypeList.getSelectedValue().toString();
						if ((displayTemplateType != null) && (("i5Chart".equals(displayTemplateType.get(selectedFileName))) || ("i5Grid".equals(displayTemplateType.get(selectedFileName))) || ("i5SPCChart".equals(displayTemplateType.get(selectedFileName))))) {
							btnGenerateImage.setEnabled(false);
							rbtnJPG.setEnabled(false);
							rbtnPNG.setEnabled(false);
						} else {
							btnGenerateImage.setEnabled(true);
							rbtnJPG.setEnabled(true);
							rbtnPNG.setEnabled(true);
						}
					}
			}
		});
		// Single selection, so getSelectedFolder and getSelectedValue refer to one item that
		// becomes part of a path.
		treeQueries.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treedisplaytemplate.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		queriesList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		displayTypeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		treeQueries.addTreeSelectionListener(this);
		treedisplaytemplate.addTreeSelectionListener(this);

		// All four scroll panes share one 300 by 250 preferred size, so the two groups line up.
		Dimension dim = new Dimension(300, 250);
		WorkbenchScrollPane treeQueriesScrollPanel = new WorkbenchScrollPane(treeQueries);
		treeQueriesScrollPanel.setPreferredSize(dim);

		WorkbenchScrollPane treedisplayTemplateScrollPane1 = new WorkbenchScrollPane(treedisplaytemplate);
		treedisplayTemplateScrollPane1.setPreferredSize(dim);

		WorkbenchPanel queriesPane = new WorkbenchPanel();
		queriesPane.add(comboQueries);

		WorkbenchScrollPane queriesListScrollPane = new WorkbenchScrollPane(queriesList);
		queriesListScrollPane.setPreferredSize(dim);

		WorkbenchScrollPane displayTemplateListScrollPane = new WorkbenchScrollPane(displayTypeList);
		displayTemplateListScrollPane.setPreferredSize(dim);

		// Selecting the first row fires valueChanged through the listener added above. If the tree
		// reports a selected folder, the query list is filled with that folder's files using the
		// first mask, "Query".
		treeQueries.setSelectionRow(0);

		JPanel queriesPanel = new GroupPanel();
		queriesPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_QUERY")));
		queriesPanel.setLayout(new GridBagLayout());
		// This one constraints object is reused for every cell in the query group. Each add copies
		// only the values set at that moment.
		GridBagConstraints c4 = new GridBagConstraints();

		c4.gridx = 0;
		c4.gridy = 0;
		c4.fill = GridBagConstraints.HORIZONTAL;
		c4.ipadx = 2;
		c4.ipady = 2;
		c4.weightx = 2;
		c4.weighty = 2;
		c4.insets = new Insets(5, 5, 5, 5);
		c4.anchor = GridBagConstraints.FIRST_LINE_START;

		queriesPanel.add(comboQueries, c4);

		c4.gridx = 0;
		c4.gridy = 1;
		c4.ipadx = 2;
		c4.ipady = 2;
		c4.weightx = 2;
		c4.weighty = 2;
		c4.insets = new Insets(5, 5, 5, 5);
		c4.anchor = GridBagConstraints.FIRST_LINE_START;

		queriesPanel.add(treeQueriesScrollPanel, c4);


		c4.gridx = 1;
		c4.gridy = 1;
		c4.ipadx = 2;
		c4.ipady = 2;
		c4.weightx = 2;
		c4.weighty = 2;
		c4.insets = new Insets(5, 5, 5, 5);

		queriesPanel.add(queriesListScrollPane, c4);

		// The display group has the same three cells: the combo on top, then the tree and the list
		// side by side.
		JPanel displayTypePanel = new GroupPanel();
		displayTypePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_DISPLAY")));
		displayTypePanel.setLayout(new GridBagLayout());

		GridBagConstraints c3 = new GridBagConstraints();
		c3 = new GridBagConstraints();

		c3.gridx = 0;
		c3.gridy = 0;
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.insets = new Insets(5, 5, 5, 5);
		c3.anchor = GridBagConstraints.FIRST_LINE_START;

		displayTypePanel.add(comboDisplay, c3);

		c3.gridx = 0;
		c3.gridy = 1;
		c4.ipadx = 2;
		c4.ipady = 2;
		c4.weightx = 2;
		c4.weighty = 2;
		c3.insets = new Insets(5, 5, 5, 5);
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.anchor = GridBagConstraints.FIRST_LINE_START;

		displayTypePanel.add(treedisplayTemplateScrollPane1, c3);

		c3.gridx = 1;
		c3.gridy = 1;
		c4.ipadx = 2;
		c4.ipady = 2;
		c4.weightx = 2;
		c4.weighty = 2;
		c3.insets = new Insets(5, 5, 5, 5);
		c3.fill = GridBagConstraints.HORIZONTAL;
		c3.anchor = GridBagConstraints.FIRST_LINE_START;
		displayTypePanel.add(displayTemplateListScrollPane, c3);

		GridBagConstraints c = new GridBagConstraints();

		// The outer layout stacks the two groups and the image/button area in column 0. The groups
		// fill horizontally and the last row stays centered at its preferred size.
		setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		this.add(queriesPanel, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		this.add(displayTypePanel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		this.add(getImageAndButtonPanel(), c);
	}

	/**
	 * Builds the bottom area: the size fields and the image type buttons side by side, each 150 by
	 * 90, with the buttons below spanning both. The call to getButtonPanel creates the three
	 * buttons, so the listeners that enable or disable btnGenerateImage can only run safely after
	 * this.
	 */
	private Component getImageAndButtonPanel() {
		JLabel widthlabel = new JLabel(localizer.getLabel("XLBL_WIDTH"));
		widthlabel.setLabelFor(tfWidth);
		JLabel heightlabel = new JLabel(localizer.getLabel("XLBL_HEIGHT"));
		heightlabel.setLabelFor(tfheight);

		JPanel sizePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// gridx is left at its default of RELATIVE, so each label and its field sit next to each
		// other in the same row.
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		sizePanel.add(widthlabel, c);
		sizePanel.add(tfWidth, c);
		c.gridy++;
		sizePanel.add(heightlabel, c);
		sizePanel.add(tfheight, c);

		JPanel imageTypePanel = new JPanel(new GridBagLayout());

		c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);
		c.gridy = 0;
		imageTypePanel.add(rbtnJPG, c);
		c.gridy++;
		imageTypePanel.add(rbtnPNG, c);

		Component buttonPanel = getButtonPanel();

		Dimension prefSize = new Dimension(150, 90);
		sizePanel.setPreferredSize(prefSize);
		imageTypePanel.setPreferredSize(prefSize);

		JPanel imageAndButtonPanel = new JPanel(new GridBagLayout());

		c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
		c.gridwidth = 1;
		imageAndButtonPanel.add(sizePanel, c);
		imageAndButtonPanel.add(imageTypePanel, c);

		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		imageAndButtonPanel.add(buttonPanel, c);

		return imageAndButtonPanel;
	}

	/**
	 * Fills both label-to-mask tables. Index k of each table matches item k of its combo. For
	 * example, query index 3 gives "SQLQuery", and display index 0 gives "Display", which stands
	 * for all display templates.
	 */
	private void initData()
	{
		queriesDesc = new ArrayList<DescribedItem>();
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_ALL_QUERIES"), "Query", "Query"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_TAG_QUERIES"), "TagQuery", "TagQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_ALARM_QUERIES"), "AlarmQuery", "AlarmQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_SQL_QUERIES"), "SQLQuery", "SQLQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_XML_QUERIES"), "XMLQuery", "XMLQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_BLS_QUERIES"), "XacuteQuery", "XacuteQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_OLAP_QUERIES"), "OLAPQuery", "OLAPQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_AGGREGATE_QUERIES"), "AggregateQuery", "AggregateQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_OBJECT_QUERIES"), "MDOQuery", "MDOQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_PCO_QUERIES"), "PCoQuery", "PCoQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_KPI_QUERIES"), "KPIQuery", "KPIQuery"));
		queriesDesc.add(new DescribedItem(localizer.getLabel("XRBL_CATALOG_QUERIES"), "CatalogQuery", "CatalogQuery"));

		displayDesc = new ArrayList<DescribedItem>();
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_ALL_DISPLAY_TEMPLATES"), "Display", "Display"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_CHARTS"), "iChart", "iChart"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_SPC_CHARTS"), "iSPCChart", "iSPCChart"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_GRIDS"), "iGrid", "iGrid"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_BROWSERS"), "iBrowser", "iBrowser"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_TICKERS"), "iTicker", "iTicker"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XRBL_COMMANDS"), "iCommand", "iCommand"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XLST_I5CHARTS"), "i5Chart", "i5Chart"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XLST_I5GRIDS"), "i5Grid", "i5Grid"));
		displayDesc.add(new DescribedItem(localizer.getLabel("XLST_I5SPCCHARTS"), "i5SPCChart", "i5SPCChart"));
	}

	/**
	 * Creates the three buttons with this panel as their listener and puts them in a centered flow
	 * row.
	 */
	private Component getButtonPanel()
	{
		btnGeneratePage = new JButton(localizer.getLabel("XBUT_GENERATE_PAGE"));
		btnGenerateImage = new JButton(localizer.getLabel("XBUT_GENERATE_IMAGE"));
		btnHelp = new JButton(localizer.getLabel("XBUT_HELP"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		Dimension dButton = new Dimension(80, 24);
		btnGeneratePage.setSize(dButton);
		btnGeneratePage.addActionListener(this);
		btnGenerateImage.setSize(dButton);
		btnGenerateImage.addActionListener(this);
		btnHelp.setSize(dButton);
		btnHelp.addActionListener(this);
		btnGeneratePage.setMinimumSize(dButton);
		btnGenerateImage.setMinimumSize(dButton);
		btnHelp.setMinimumSize(dButton);

		buttonPanel.add(btnGeneratePage);
		buttonPanel.add(btnGenerateImage);
		buttonPanel.add(btnHelp);

		return buttonPanel;
	}

	/**
	 * Loads the folder models of both trees. It must run after both trees exist and before the
	 * first row is selected.
	 */
	private void createNodes()
	{
		treeQueries.setupModel();
		treedisplaytemplate.setupModel();
	}

	/**
	 * Opens the dynamic page for the chosen templates in a browser. Parameter values are appended
	 * raw, and then the whole URL is passed through WebUtil.encodeURI. Any Throwable is logged and
	 * shown as an error dialog instead of leaving the action handler.
	 */
	private void callPageService(ServiceConnection conn,
								 String queryTemplate,
								 String displayTemplate,
								 String displayType)
	{
		try
		{
			StringBuffer target = new StringBuffer(HostConnection.getBaseURL());
			// The fixed btnGeneratePage parameter is part of the query, followed by the Height,
			// Width, QueryTemplate, DisplayTemplate and Applet pairs in that order.
			target.append("/XMII/DynamicPageServlet?btnGeneratePage=Generate+Page&Height=");
			target.append(tfheight.getText());
			target.append('&');
			target.append("Width");
			target.append('=');
			target.append(tfWidth.getText());
			target.append('&');
			target.append("QueryTemplate");
			target.append('=');
			target.append(queryTemplate);
			target.append('&');
			target.append("DisplayTemplate");
			target.append('=');
			target.append(displayTemplate);
			target.append('&');
			target.append("Applet");
			target.append('=');
			target.append(displayType);

			// The user details are added before encoding, so anything this call appends is encoded
			// along with the rest.
			HostConnection.appendUserInfo(target);

			String targetURL = WebUtil.encodeURI(target.toString());

			JavaWebStartUtilities.showDocument(targetURL);
		}
		catch (Throwable t)
		{
			ConsoleLogger.error(t);
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t.getLocalizedMessage());
		}
	}

	/**
	 * Opens a chart image. Each template path and the content type are URL-encoded one by one, and
	 * the finished string is not encoded again. With the defaults the query ends in
	 * Height=400&Width=640&QueryTemplate=...&DisplayTemplate=...&Applet=iChart&Content-Type=image%2Fjpeg,
	 * assuming urlEncode escapes the slash.
	 */
	private void callChartService(ServiceConnection conn,
								  String queryTemplate,
								  String displayTemplate,
								  String contentType) {
		try
		{
			StringBuffer target = new StringBuffer(HostConnection.getBaseURL());
			target.append("/XMII/ChartServlet?btnGenerateGIFChart=Generate+Image&Height=");
			target.append(tfheight.getText());
			target.append('&');
			target.append("Width");
			target.append('=');
			target.append(tfWidth.getText());
			target.append('&');
			target.append("QueryTemplate");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(queryTemplate));
			target.append('&');
			target.append("DisplayTemplate");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(displayTemplate));
			target.append('&');
			target.append("Applet");
			target.append('=');
			// This literal sets Applet to iChart and also starts the Content-Type pair, whose
			// value follows the next '='.
			target.append("iChart&Content-Type");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(contentType));

			HostConnection.appendUserInfo(target);

			JavaWebStartUtilities.showDocument(target.toString());
		}
		catch (Throwable t)
		{
			ConsoleLogger.error(t);
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t.getLocalizedMessage());
		}
	}

	/**
	 * Same as callChartService, but it targets the SPC chart servlet and sets Applet to iSPCChart.
	 */
	private void callSPCChartService(ServiceConnection conn,
			  String queryTemplate,
			  String displayTemplate,
			  String contentType)
	{
		try
		{
			StringBuffer target = new StringBuffer(HostConnection.getBaseURL());
			target.append("/XMII/SPCChartServlet?btnGenerateGIFChart=Generate+Image&Height=");
			target.append(tfheight.getText());
			target.append('&');
			target.append("Width");
			target.append('=');
			target.append(tfWidth.getText());
			target.append('&');
			target.append("QueryTemplate");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(queryTemplate));
			target.append('&');
			target.append("DisplayTemplate");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(displayTemplate));
			target.append('&');
			target.append("Applet");
			target.append('=');
			target.append("iSPCChart&Content-Type");
			target.append('=');
			target.append(IllumWebUtil.urlEncode(contentType));

			HostConnection.appendUserInfo(target);

			JavaWebStartUtilities.showDocument(target.toString());
		}
		catch (Throwable t)
		{
			ConsoleLogger.error(t);
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t.getLocalizedMessage());
		}
	}

	/**
	 * Single handler for the buttons and the combos, chosen by event source. The finally block
	 * turns the hourglass cursor off on every path, including early returns.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource().equals(btnGeneratePage)) {
				if (!validateSelection()) {
					return;
				}
				// With no service connection, nothing happens and no message is shown.
				if (HostConnection.getServiceConnection() != null) {
					// A template path is the selected folder's full path, a slash and the selected
					// list entry. Folder P and file N give "P/N".
					String queryTemplate = treeQueries.getSelectedFolder().getFullPath() + "/" + queriesList.getSelectedValue();

					String displayTemplate = treedisplaytemplate.getSelectedFolder().getFullPath() + "/" + displayTypeList.getSelectedValue();

					String displayType = displayDesc.get(comboDisplay.getSelectedIndex()).getValue();

					// When the combo shows all templates, the applet type is the selected file's
					// subtype, taken from the map that the last "Display" listing filled.
					if (displayType.equals("Display")) {
						displayType = displayTemplateType.get(displayTypeList.getSelectedValue());
					}
					callPageService(HostConnection.getServiceConnection(), queryTemplate, displayTemplate, displayType);
				}
			} else if (e.getSource().equals(btnGenerateImage)) {
				if (!validateSelection()) {
					return;
				}
				if (HostConnection.getServiceConnection() != null) {
					// Any combo index other than 0, 1 or 2 is rejected with the charts-only
					// message. Those indexes are all templates, charts and SPC charts in
					// displayDesc.
					if ((treeQueries.getSelectedFolder() == null) || (treedisplaytemplate.getSelectedFolder() == null)) {
						return;
					}
					String queryTemplate = treeQueries.getSelectedFolder().getFullPath() + "/" + queriesList.getSelectedValue();

					String displayTemplate = treedisplaytemplate.getSelectedFolder().getFullPath() + "/" + displayTypeList.getSelectedValue();

					String contentType = null;

					if (imageTypesGroup.getSelection().equals(rbtnJPG.getModel()))
						contentType = "image/jpeg";
					else if (imageTypesGroup.getSelection().equals(rbtnPNG.getModel())) {
						contentType = "image/png";
					}

					if ((comboDisplay.getSelectedIndex() != 0) && (comboDisplay.getSelectedIndex() != 1) && (comboDisplay.getSelectedIndex() != 2)) {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("_IMG_GEN_VALID_FOR_CHARTS_ONLY"));
						return;
					}

					// The subtype recorded for the file is preferred. If the file has no entry,
					// the combo's own mask is used. For example, index 2 gives "iSPCChart".
					String selectedType = (displayTemplateType == null) ? null : displayTemplateType.get(displayTypeList.getSelectedValue());
					if (selectedType == null) {
						selectedType = displayDesc.get(comboDisplay.getSelectedIndex()).getValue();
					}
					// iChart is matched ignoring case, while iSPCChart must match exactly. Any
					// other subtype, such as iGrid under "all templates", gets the charts-only
					// error.
					if ((selectedType.equalsIgnoreCase("iChart")) || (selectedType.equals("iSPCChart"))) {
						if (selectedType.equals("iSPCChart")) {
							callSPCChartService(HostConnection.getServiceConnection(), queryTemplate, displayTemplate, contentType);
						} else
							callChartService(HostConnection.getServiceConnection(), queryTemplate, displayTemplate, contentType);
					} else {
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("_IMG_GEN_VALID_FOR_CHARTS_ONLY"));
					}
				}
			}
			else if (e.getSource().equals(comboQueries)) {
				// Changing the query filter lists the current folder's files again with the new
				// mask. Without a selected folder the list keeps its old contents.
				if (treeQueries.getSelectedFolder() != null) {
					String folder = treeQueries.getSelectedFolder().getFullPath();
					String mask = queriesDesc.get(comboQueries.getSelectedIndex()).getValue();
					DefaultListModel model = fillListWithObjects(folder, mask);
					queriesList.setModel(model);
				}
			} else if (e.getSource().equals(comboDisplay)) {
				// Compares the localized item text. Choosing any i5 filter turns image generation
				// off, and any other filter turns it back on.
				if ((comboDisplay.getSelectedItem().toString().equals(localizer.getLabel("XLST_I5CHARTS"))) || (comboDisplay.getSelectedItem().toString().equals(localizer.getLabel("XLST_I5GRIDS"))) || (comboDisplay.getSelectedItem().toString().equals(localizer.getLabel("XLST_I5SPCCHARTS"))))
				{
					btnGenerateImage.setEnabled(false);
					rbtnJPG.setEnabled(false);
					rbtnPNG.setEnabled(false);
				} else {
					btnGenerateImage.setEnabled(true);
					rbtnJPG.setEnabled(true);
					rbtnPNG.setEnabled(true);
				}

				if (treedisplaytemplate.getSelectedFolder() != null) {
					String folder = treedisplaytemplate.getSelectedFolder().getFullPath();
					String mask = displayDesc.get(comboDisplay.getSelectedIndex()).getValue();
					DefaultListModel model = fillListWithObjects(folder, mask);
					displayTypeList.setModel(model);
				}
			} else if (e.getSource().equals(btnHelp)) {
				if (HostConnection.getServiceConnection() != null)
					HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "adm_dynamicpagegen");
			}
		}
		finally {
			GUIUtils.turnOffHourglass(this);
		}
	}

	/**
	 * Part of TemplateTypeListener. The body is empty, so reported template types change nothing
	 * in this panel.
	 */
	public void setTemplateType(String val) {
	}

	/**
	 * Asks the catalog for the files in folder that match mask, and returns their names in catalog
	 * order. For the "Display" mask it also replaces displayTemplateType with a fresh map of name
	 * to subtype for each file of display template type. Duplicate names keep the last subtype. No
	 * files gives an empty model.
	 */
	private DefaultListModel fillListWithObjects(String folder, String mask) {
		DefaultListModel model = new DefaultListModel();

		AbstractFileInfo[] files = ClientCatalogUtilities.LoadFileList(HostConnection.getServiceConnection(), mask, folder, mask, true, "List");

		if (mask.equalsIgnoreCase("Display")) {
			displayTemplateType = new HashMap();
		}
		for (int i = 0; i < files.length; i++) {
			model.addElement(files[i].getName());
			if ((files[i].getType() == IFileInfo.DISPLAY_TEMPLATE_TYPE) && (mask.equalsIgnoreCase("Display"))) {
				String temp = files[i].getSubType();
				displayTemplateType.put(files[i].getName(), temp);
			}
		}

		return model;
	}

	/**
	 * Refills the list beside whichever tree changed, using that group's current combo mask.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (e.getSource().equals(treeQueries)) {
			if (treeQueries.getSelectedFolder() != null) {
				String folder = treeQueries.getSelectedFolder().getFullPath();
				String mask = queriesDesc.get(comboQueries.getSelectedIndex()).getValue();
				DefaultListModel model = fillListWithObjects(folder, mask);
				queriesList.setModel(model);
			}
		} else if (e.getSource().equals(treedisplaytemplate)) {
			if (treedisplaytemplate.getSelectedFolder() != null) {
				String mask = displayDesc.get(comboDisplay.getSelectedIndex()).getValue();
				String folder = treedisplaytemplate.getSelectedFolder().getFullPath();
				DefaultListModel model = fillListWithObjects(folder, mask);
				// setModel clears the list selection. With the all-templates filter, the image
				// controls are switched back on until a file is picked and the list listener
				// checks its subtype again.
				displayTypeList.setModel(model);
				if (comboDisplay.getSelectedItem().toString().equals(localizer.getLabel("XRBL_ALL_DISPLAY_TEMPLATES"))) {
					btnGenerateImage.setEnabled(true);
					rbtnJPG.setEnabled(true);
					rbtnPNG.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Checks in order: a folder and a file chosen in both groups, then both size fields integers,
	 * then neither below zero. The first failure shows one error and returns false. Zero passes,
	 * since only values below zero are refused.
	 */
	private boolean validateSelection()	{
		boolean validated = true;
		if ((treeQueries.getSelectedFolder() != null) && (queriesList.getSelectedValue() != null)) {
			if ((treedisplaytemplate.getSelectedFolder() != null) && (displayTypeList.getSelectedValue() != null))
			{
				if ((!StringUtil.isInteger(tfheight.getText())) || (!StringUtil.isInteger(tfWidth.getText())))
				{
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("PLEASE_SPECIFY_POSITIVE_VALUES"));
					validated = false;
				}
				else if ((Integer.parseInt(tfheight.getText()) < 0) || (Integer.parseInt(tfWidth.getText()) < 0)) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("PLEASE_SPECIFY_POSITIVE_VALUES"));
					validated = false;
				}

			}
			else
			{
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("_PLEASE_SPECIFY_BOTH_TEMPLATES"));
				validated = false;
			}
		}
		else
		{
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), localizer.getMessage("_PLEASE_SPECIFY_BOTH_TEMPLATES"));
			validated = false;
		}

		return validated;
	}

	/**
	 * Button group that lets the Up and Down keys move the selection between its buttons, wrapping
	 * at either end.
	 */
	private class KeyButtonGroup extends ButtonGroup
	{
		private KeyListener listener = null;

		public KeyButtonGroup()
		{
			super();
		}

		/**
		 * One KeyListener is created on the first add and shared by every button added later. It
		 * reads the group's protected buttons vector, so it always sees the current members.
		 */
		public void add(AbstractButton b)
		{
			super.add(b);
			if (listener == null)
			{
				listener = new KeyListener()
				{
					public void keyTyped(KeyEvent e) {}
					// With JPG at 0 and PNG at 1: Up on JPG gives idx 0, which wraps to PNG, and
					// Down on PNG gives idx 1, equal to size minus 1, which wraps to JPG. A source
					// not in the group gives -1 and nothing changes.
					public void keyPressed(KeyEvent e) {
						AbstractButton b = (AbstractButton)e.getSource();
						Vector<AbstractButton> group = buttons;
						AbstractButton targetButton = null;
						if (e.getKeyCode() == KeyEvent.VK_UP) {
							int idx = group.indexOf(b);
							if (idx == 0) {
								targetButton = group.elementAt(group.size() - 1);
							} else if (idx < 0) {
								targetButton = null;
							} else {
								targetButton = group.elementAt(idx - 1);
							}
						} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
							int idx = group.indexOf(b);
							if (idx == group.size() - 1) {
								targetButton = group.elementAt(0);
							} else if (idx < 0) {
								targetButton = null;
							} else {
								targetButton = group.elementAt(idx + 1);
							}
						}

						if (targetButton != null) {
							// Selecting through the button lets the group clear the other button.
							// Focus then follows, so the next key press starts from the new
							// button.
							targetButton.setSelected(true);
							targetButton.requestFocusInWindow();
						}
					}
					public void keyReleased(KeyEvent e) {
					}
				};
			}
			b.addKeyListener(listener);
		}
	}
}
