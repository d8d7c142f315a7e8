/*
 * Swing tab for building the ordered list of group-by properties stored in a template's
 * SelectedGroupByProperties value. The available list is filled from one of three sources chosen
 * by radio buttons: category property paths from populateDBBasedLayoutObjects, [PE]-prefixed
 * columns of the PE chosen in the PE combo, or KPI dimensions loaded by a background worker from
 * the sibling tabs' templates. Arrow and move buttons edit the selected list, and a checkbox keeps
 * an [AWS] marker entry in it. The owner must inject the PE combo and sibling tabs through setters
 * before PE or KPI actions run; setSelectedSecondaryPropListToTemplate writes the list back.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.CommonPanelUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ListManipulatorButton;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

/**
 * PI Template Tab panel
 */
public class PICKPIMappingSecondaryTabPanel implements ActionListener
{

	// underlying file object
	private IFileInfo file;

	// GUI Objects
	private JRadioButton propDropDownRb;
	/**
	 * The three radio buttons are not in a ButtonGroup; their item listeners in
	 * initialLayoutObjects deselect the other two and reselect themselves when nothing else is
	 * selected, so one source stays chosen.
	 */
	private JRadioButton peDropDownRb;
	private JRadioButton kpiDimDropDownRb;
	/**
	 * Kept in step with the [AWS] entry of the selected list: its listener adds the marker entry
	 * when checked and removes it when unchecked, and the remove buttons uncheck it when that
	 * entry leaves the list.
	 */
	private JCheckBox shiftDropDownCb;
	/**
	 * Holds the keys of categoryListMap once populateDBBasedLayoutObjects has run; its selection
	 * drives resetAvailablePropList.
	 */
	private JComboBox nodeCategoryDropdown;
	/**
	 * Not created in this class; setPeInfoDropdown assigns it and registers its listener, so that
	 * setter must run before populatePEDropDownObjects, setSelectedSecondaryPropListToTemplate or
	 * the PE radio listener use it.
	 */
	private JComboBox peInfoDropdown;
	/**
	 * Source list whose whole model is replaced each time the source radio, category or PE
	 * changes.
	 */
	private ScrollableWorkbenchList availablePropList;
	/**
	 * Ordered result list; its rows are what setSelectedSecondaryPropListToTemplate writes to the
	 * template.
	 */
	private ScrollableWorkbenchList selectedPropList;
	private JButton addButton;
	private JButton addAllButton;
	private JButton removeButton;
	private JButton removeAllButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	/**
	 * Shown only after a KPI dimension load returns a non-empty Dimension list, and hidden again
	 * whenever the category or PE source is chosen.
	 */
	private TinyButton kpiDetailsButtion;
	/**
	 * Placed in the PE slot of the control panel in place of a combo box; it is never given text
	 * here.
	 */
	private JLabel peName;

	/**
	 * Category name to Category, replaced by populateDBBasedLayoutObjects; resetAvailablePropList
	 * looks up the combo selection in it.
	 */
	private Map<String, Category> categoryListMap = null;
	/**
	 * PE name to its column names, used by resetAvailablePEPropList to build [PE] entries.
	 */
	private Map<String, List<String>> peInfoListMap = null;
	/**
	 * The Path list of the last non-empty KPI dimension load, shown by the details dialog.
	 */
	private List<String> relatedKpis = null;

	/**
	 * Sibling tabs injected through setters; the KPI worker reads all three files and the PE
	 * checks use the analysis scope tab's expression and PE combo.
	 */
	private PICKPIMappingAnalysisScopeTabPanel analysisScopeTab;
	private PICKPIMappingTagSelectionTabPanel tagSelectionTab;
	private PICKPIMappingNodeSelectionTabPanel nodeSelectionTab;

	/**
	 * initialLayoutObjects must run first because populateFileBasedLayoutObjects writes into
	 * selectedPropList and shiftDropDownCb; the file is cast to TemplateInfo there.
	 */
	public PICKPIMappingSecondaryTabPanel(IFileInfo file)
	{
		super();
		this.file = file;
		initialLayoutObjects();
		populateFileBasedLayoutObjects();
	}

	private void initialLayoutObjects()
	{
		peName = new JLabel();
		propDropDownRb = new JRadioButton("", true);
		// Selecting the category source clears the other two radios, hides the KPI details button
		// and reloads the category's property paths.
		propDropDownRb.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (propDropDownRb.isSelected())
				{
					// The PE radio is only cleared while enabled, since populatePEDropDownObjects
					// disables it when no PE data exists.
					if (peDropDownRb.isEnabled())
					{
						peDropDownRb.setSelected(false);
					}

					kpiDimDropDownRb.setSelected(false);
					kpiDetailsButtion.setVisible(false);

					// Reset Propertyset Listbox based on default selection in category dropdown
					final String selectedItem = (String) nodeCategoryDropdown.getSelectedItem();
					resetAvailablePropList(selectedItem);
				}
				else
				{
					// Deselection happens when another radio is selected first; if neither of the
					// others is selected the button reselects itself, which blocks leaving all
					// three cleared.
					if (!peDropDownRb.isSelected() && !kpiDimDropDownRb.isSelected())
					{
						propDropDownRb.setSelected(true);
					}
				}
			}
		});

		peDropDownRb = new JRadioButton("");
		// Selecting the PE source loads the [PE] columns of whatever the PE combo currently shows.
		peDropDownRb.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (peDropDownRb.isSelected())
				{
					propDropDownRb.setSelected(false);
					kpiDimDropDownRb.setSelected(false);
					kpiDetailsButtion.setVisible(false);

					// Reset Propertyset Listbox based on current selection in PE dropdown
					final String selectedItem = (String) peInfoDropdown.getSelectedItem();
					resetAvailablePEPropList(selectedItem);

				}
				else
				{
					if (!propDropDownRb.isSelected() && !kpiDimDropDownRb.isSelected())
					{
						peDropDownRb.setSelected(true);
					}
				}
			}
		});

		kpiDimDropDownRb = new JRadioButton("");
		// Selecting the KPI source starts the background dimension load; the details button
		// becomes visible only when that load finishes with dimensions.
		kpiDimDropDownRb.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (kpiDimDropDownRb.isSelected())
				{
					propDropDownRb.setSelected(false);
					if (peDropDownRb.isEnabled())
					{
						peDropDownRb.setSelected(false);
					}

					// Load KPI dimensions into the available list
					resetAvailableKPIDimList();

				}
				else
				{
					if (!propDropDownRb.isSelected() && !peDropDownRb.isSelected())
					{
						kpiDimDropDownRb.setSelected(true);
					}
				}
			}
		});

		shiftDropDownCb = new JCheckBox("", false);
		// Checking adds the marker entry unless an [AWS] entry is already present, so repeated
		// checks do not duplicate it; unchecking removes the first [AWS] entry found.
		shiftDropDownCb.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (shiftDropDownCb.isSelected())
				{
					boolean isShiftSelected = false;
					for (int index = 0; index < selectedPropList.getList().getModel().getSize(); index++)
					{
						String name = (String) selectedPropList.getList().getModel().getElementAt(index);
						if (name.startsWith("[AWS]"))
						{
							isShiftSelected = true;
							break;
						}
					}
					if (!isShiftSelected)
					{
						((WorkbenchListModel) selectedPropList.getList().getModel()).add("[AWS]Analysis With Shift");
					}
				}
				else
				{
					// The loop stops after the first removal because removing shifts later
					// indices.
					for (int index = 0; index < selectedPropList.getList().getModel().getSize(); index++)
					{
						String name = (String) selectedPropList.getList().getModel().getElementAt(index);
						if (name.startsWith("[AWS]"))
						{
							((WorkbenchListModel) selectedPropList.getList().getModel()).remove(index);
							break;
						}
					}
				}

			}
		});

		nodeCategoryDropdown = new JComboBox();
		// No event state check is made, so this runs for both the deselect and select events of a
		// change; each call reads the combo's current selection and forces the category source.
		nodeCategoryDropdown.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				propDropDownRb.setSelected(true);
				peDropDownRb.setSelected(false);
				kpiDimDropDownRb.setSelected(false);
				kpiDetailsButtion.setVisible(false);

				final JComboBox source = (JComboBox) e.getSource();

				final String selectedItem = (String) source.getSelectedItem();
				resetAvailablePropList(selectedItem);
			}
		});

		availablePropList = new ScrollableWorkbenchList();
		// Preferred, minimum and maximum are all 350 by 600, so GridBagLayout cannot stretch or
		// shrink the list.
		availablePropList.setPreferredSize(new Dimension(350, 600));
		availablePropList.setMinimumSize(new Dimension(350, 600));
		availablePropList.setMaximumSize(new Dimension(350, 600));
		availablePropList.getList().setAllowChange(false);
		// Single-interval selection limits the add button to one contiguous run of properties.
		availablePropList.getList().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The loading model is shown until a reset method supplies real rows.
		availablePropList.getList().setModel(WorkbenchUtils.LOADING_LIST_MODEL);
		availablePropList.getList().setName("groupby_availProps");

		selectedPropList = new ScrollableWorkbenchList();
		selectedPropList.setPreferredSize(new Dimension(350, 600));
		selectedPropList.setMinimumSize(new Dimension(350, 600));
		selectedPropList.setMaximumSize(new Dimension(350, 600));
		selectedPropList.getList().setAllowChange(false);
		selectedPropList.getList().setName("groupby_selectProps");

		// All four transfer buttons and both move buttons share this object's actionPerformed,
		// which tells them apart by event source.
		addButton = new ListManipulatorButton(">");
		addAllButton = new ListManipulatorButton(">>");
		removeButton = new ListManipulatorButton("<");
		removeAllButton = new ListManipulatorButton("<<");
		addButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
		removeButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
		removeAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

		addButton.getAccessibleContext().setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_SINGLE"));
		addAllButton.getAccessibleContext()
				.setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_ADD_WITH_CHILDREN"));
		removeButton.getAccessibleContext()
				.setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_SELECTED"));
		removeAllButton.getAccessibleContext()
				.setAccessibleDescription(Workbench.getLocalizer().getLabel("XTOL_REMOVE_ALL"));

		addButton.addActionListener(this);
		addAllButton.addActionListener(this);
		removeButton.addActionListener(this);
		removeAllButton.addActionListener(this);

		moveUpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		moveUpButton.addActionListener(this);

		moveDownButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
		moveDownButton.addActionListener(this);

		categoryListMap = new HashMap<>();
		peInfoListMap = new HashMap<>();

		kpiDetailsButtion = new TinyButton("...");
		// Opens a dialog listing relatedKpis; the button is only visible after a load that set
		// that list.
		kpiDetailsButtion.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				WorkbenchOKCancelDialog dialog = new WorkbenchOKCancelDialog(WorkbenchFrame.getInstance());
				ScrollableWorkbenchList relatedKPIsComp = new ScrollableWorkbenchList();
				relatedKPIsComp.getList().setModel(new WorkbenchListModel(relatedKpis));

				dialog.setTitle(Workbench.getLocalizer().getLabel("XCOL_USED_KPI"));
				dialog.add(relatedKPIsComp);
				dialog.setSize(450, 180);
				dialog.show();
			}
		});
		kpiDetailsButtion.setVisible(false);
	}

	/**
	 * Restores the selected list from the template's SelectedGroupByProperties value, the same key
	 * setSelectedSecondaryPropListToTemplate writes.
	 */
	private void populateFileBasedLayoutObjects()
	{
		TemplateInfo template = (TemplateInfo) getFile();
		String selectedSecondaryPropertyStr = template.getValue("SelectedGroupByProperties");

		// A comma-separated value such as A.B.C,[AWS]Analysis With Shift becomes two rows.
		String[] selectedSecondaryPropertyArray = selectedSecondaryPropertyStr.split(",");
		selectedPropList.getList().setModel(new WorkbenchListModel(selectedSecondaryPropertyArray));

		for (int index = 0; index < selectedPropList.getList().getModel().getSize(); index++)
		{
			String name = (String) selectedPropList.getList().getModel().getElementAt(index);
			if (name.startsWith("[AWS]"))
			{
				// Checking the box fires its listener, which finds the [AWS] entry already present
				// and adds nothing.
				shiftDropDownCb.setSelected(true);
				break;
			}
		}
	}

	/**
	 * Three grid rows: the source controls, the two list captions, and the lists with the transfer
	 * buttons between them, weighted 0.4, 0.2 and 0.4 across.
	 */
	public JPanel getSecondaryPanel()
	{
		JPanel secondaryPanel = new JPanel(new GridBagLayout());
		secondaryPanel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.LINE_START;

		/****************** Control panel ***************/
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.4;
		c.weighty = 0;
		secondaryPanel.add(getControlPanel(), c);

		c.weightx = 0.2;
		secondaryPanel.add(new JLabel(""), c);

		c.weightx = 0.4;
		secondaryPanel.add(new JLabel(""), c);

		/****************** Label panel ***************/
		c.gridy = c.gridy + 1;
		c.weightx = 0.4;
		c.weighty = 0;
		secondaryPanel.add(Workbench.getLocalizer()
						.getJLabel("XLBL_AVAIL_NODE_CATE_PROP",
								                                availablePropList.getList()),
						c);

		c.weightx = 0.2;
		secondaryPanel.add(new JLabel(""), c);

		c.weightx = 0.4;
		secondaryPanel.add(Workbench.getLocalizer()
						.getJLabel("XLBL_SELECT_NODE_CATE_PROP",
								                                selectedPropList
										.getList()),
						c);

		/****************** List Panels panel ***************/
		c.gridy = c.gridy + 1;
		c.weightx = 0.4;
		c.weighty = 0.4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		secondaryPanel.add(availablePropList, c);

		c.weightx = 0.2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		secondaryPanel.add(CommonPanelUtil.createButtonsPanel(addButton, addAllButton, removeButton,
				removeAllButton), c);

		c.weightx = 0.4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		secondaryPanel.add(getSelectedPropPanel(), c);

		// Tab order runs from the category combo through the available list, transfer buttons and
		// selected list to the move buttons.
		List<Component> list = new ArrayList<>();
		list.add(nodeCategoryDropdown);
		list.add(availablePropList.getList());
		list.add(addButton);
		list.add(addAllButton);
		list.add(removeButton);
		list.add(removeAllButton);
		list.add(selectedPropList.getList());
		list.add(moveUpButton);
		list.add(moveDownButton);

		secondaryPanel.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list, ActionPanel.getActionTree(),
				moveDownButton));

		return secondaryPanel;
	}

	/**
	 * Lays out four source slots with spacer labels: category combo, PE name label, KPI details
	 * button and the shift checkbox.
	 */
	public JPanel getControlPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.20;
		c.weighty = 0;
		panel.add(getPropDropDownPanel("XLBL_AVAIL_NODE_CATE", nodeCategoryDropdown, propDropDownRb), c);

		c.weightx = 0.40;
		panel.add(new JLabel("   "), c);

		c.weightx = 0.20;
		panel.add(getPropDropDownPanel("XLBL_AVAIL_PE_NAME", peName, peDropDownRb), c);

		c.weightx = 0.40;
		panel.add(new JLabel("   "), c);

		c.weightx = 0.20;
		panel.add(getPropDropDownPanel("XLBL_AVAIL_KPI_DIM", kpiDetailsButtion, kpiDimDropDownRb), c);

		c.weightx = 0.40;
		panel.add(new JLabel("   "), c);

		c.weightx = 0.20;
		panel.add(getPropCheckBoxPanel("XLBL_ANALYSIS_WITH_SHIFT", shiftDropDownCb), c);
		return panel;

	}

	private Component getPropCheckBoxPanel(String labelStr, JCheckBox cb)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;

		c.gridy = 0;
		c.weightx = 0.1;
		c.weighty = 0;
		panel.add(new JLabel(""), c);

		c.weightx = 0.2;
		panel.add(new JLabel("   "), c);

		c.weightx = 0.7;
		panel.add(new JLabel(""), c);

		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0;
		panel.add(cb, c);

		c.weightx = 0.2;
		panel.add(Workbench.getLocalizer().getJLabel(labelStr, cb), c);

		c.weightx = 0.7;
		panel.add(new JLabel(""), c);

		return panel;
	}

	/**
	 * Two-row mini grid: the caption sits above the component, and the radio button sits to the
	 * component's left in the second row.
	 */
	public JPanel getPropDropDownPanel(String labelStr, JComponent dropDownCmp, JRadioButton rb)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;

		c.gridy = 0;
		c.weightx = 0.1;
		c.weighty = 0;
		panel.add(new JLabel(""), c);

		c.weightx = 0.2;
		panel.add(Workbench.getLocalizer().getJLabel(labelStr, dropDownCmp), c);
		c.weightx = 0.7;
		panel.add(new JLabel(""), c);

		c.gridy++;
		c.weightx = 0.1;
		c.weighty = 0;
		panel.add(rb, c);

		c.weightx = 0.2;
		panel.add(dropDownCmp, c);
		c.weightx = 0.7;
		panel.add(new JLabel(""), c);
		return panel;
	}

	private JPanel getSelectedPropPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(selectedPropList, c);

		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		panel.add(moveButtonPanel(), c);
		return panel;

	}

	/**
	 * Move up and move down share one row inside a raised bevel border below the selected list.
	 */
	private JPanel moveButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = new Insets(1, 1, 2, 1);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.CENTER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		buttonPanel.add(moveUpButton, c);
		buttonPanel.add(moveDownButton, c);

		buttonPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		return buttonPanel;
	}

	/**
	 * Does nothing for a null or empty map, keeping the previous categories and the available list
	 * as they were.
	 */
	public void populateDBBasedLayoutObjects(Map<String, Category> catListMap)
	{
		if (catListMap == null || catListMap.keySet().size() == 0)
		{
			return;
		}

		categoryListMap = catListMap;

		Object[] catList = catListMap.keySet().toArray();
		// A DefaultComboBoxModel built from a non-empty array starts with its first item selected,
		// so the available list is filled explicitly for that first key.
		nodeCategoryDropdown.setModel(new DefaultComboBoxModel(catList));

		if (catList != null && catList.length > 0)
		{
			resetAvailablePropList((String) catList[0]);
		}
	}

	/**
	 * With no PE data the PE combo and radio are disabled, so the radio listeners skip clearing
	 * the PE radio.
	 */
	public void populatePEDropDownObjects(Map<String, List<String>> peColsMap)
	{
		if (peColsMap == null || peColsMap.keySet().size() == 0)
		{
			peInfoDropdown.setEnabled(false);
			peDropDownRb.setEnabled(false);
			return;
		}

		peInfoListMap = peColsMap;

		if (selectedPropList.getList() != null)
		{
			for (int index = 0; index < selectedPropList.getList().getModel().getSize(); index++)
			{
				String name = (String) selectedPropList.getList().getModel().getElementAt(index);
				if (name.startsWith("[PE]"))
				{
					// An entry such as [PE]Oee.Shift becomes Oee.Shift and splits to Oee and
					// Shift; only the text before the first dot is used as the PE name.
					String[] peStr = name.replaceFirst("\\[PE\\]", "").split("\\.");
					peInfoDropdown.setEnabled(false);
					// Changing the selection can fire the listener registered in
					// setPeInfoDropdown, so the reset that follows decides what the available list
					// finally shows.
					peInfoDropdown.setSelectedItem(peStr[0]);

					Object[] catList = categoryListMap.keySet().toArray();
					if (catList != null && catList.length > 0)
					{
						resetAvailablePropList((String) catList[0]);
					}
					else
					{
						availablePropList.getList().setModel(new WorkbenchListModel());
					}

					break;
				}
			}
		}

	}

	/**
	 * Stores the currently selected properties in the template
	 */
	public void setSelectedSecondaryPropListToTemplate()
	{
		// The PE combos are unlocked unless the analysis scope expression already refers to a PE;
		// any [PE] entry below locks them again.
		if (!checkPeAnalysisScopeSelected())
		{
			peInfoDropdown.setEnabled(true);
			analysisScopeTab.getPeInfoDropdown().setEnabled(true);
		}

		// Get the selected properties from the selected list
		List<String> selectedSecondarPropObjects = new ArrayList<>();
		for (int index = 0; index < selectedPropList.getList().getModel().getSize(); index++)
		{
			String name = (String) selectedPropList.getList().getModel().getElementAt(index);
			selectedSecondarPropObjects.add(name);

			if (name.startsWith("[PE]"))
			{
				peInfoDropdown.setEnabled(false);

				// The analysis scope combo is copied and locked only while still enabled, so a PE
				// it already fixed is not overwritten.
				if (analysisScopeTab.getPeInfoDropdown().isEnabled())
				{
					String selectedItem = (String) peInfoDropdown.getSelectedItem();
					analysisScopeTab.getPeInfoDropdown().setSelectedItem(selectedItem);
					analysisScopeTab.getPeInfoDropdown().setEnabled(false);
				}
			}
		}

		// Set them to the template object
		TemplateInfo template = (TemplateInfo) getFile();
		// The joined string is read back by populateFileBasedLayoutObjects, which splits on
		// commas.
		final String selectedObjects = WorkbenchUtils.arrayToString(selectedSecondarPropObjects.toArray());
		template.setValue("SelectedGroupByProperties", selectedObjects);

	}

	/**
	 * True only when the analysis scope expression is non-empty and contains a double quote
	 * directly followed by [PE].
	 */
	private boolean checkPeAnalysisScopeSelected()
	{
		final String expr = analysisScopeTab.getPeColExpression().getText();

		if (!StringUtil.isEmpty(expr) && expr.indexOf("\"[PE]") != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds category.propertySet.property paths, skipping duplicates; a null or empty name leaves
	 * the list unchanged, and the name must be a key of categoryListMap.
	 */
	private void resetAvailablePropList(final String selectedValue)
	{
		if (StringUtil.isNullOrEmpty(selectedValue))
		{
			return;
		}

		List<String> props = new ArrayList<>();

		Category selectCat = categoryListMap.get(selectedValue);
		List<PropertySet> propSetList = selectCat.getPropertySets();

		for (PropertySet ps : propSetList)
		{
			for (Property prop : ps.getPropertiesList())
			{
				// For category Line, property set Quality and property Rate this gives
				// Line.Quality.Rate.
				String name = selectCat.getName().concat(".").concat(ps.getName()).concat(".").concat(prop.getName());
				if (!props.contains(name))
				{
					props.add(name);
				}
			}
		}
		availablePropList.getList().setModel(new WorkbenchListModel(props));
	}

	/**
	 * The PE name must be a key of peInfoListMap; every column becomes one entry in the map's
	 * order.
	 */
	private void resetAvailablePEPropList(final String selectedValue)
	{
		if (StringUtil.isNullOrEmpty(selectedValue))
		{
			return;
		}

		List<String> peProps = new ArrayList<>();

		List<String> peColList = peInfoListMap.get(selectedValue);
		for (String col : peColList)
		{
			// For PE Oee and column Shift this gives [PE]Oee.Shift, the form
			// populatePEDropDownObjects parses back.
			String peProp = "[PE]".concat(selectedValue).concat(".").concat(col);
			peProps.add(peProp);
		}

		availablePropList.getList().setModel(new WorkbenchListModel(peProps));
	}

	/**
	 * construct performs the lookup from the three sibling tabs' templates and returns null after
	 * logging any exception; finished reads that value through get and updates the list.
	 */
	private void resetAvailableKPIDimList()
	{
		ThreadCreator worker = new ThreadCreator()
		{
			@Override
			public Object construct()
			{
				Map<String, List<String>> result = null;
				try
				{
					result = ETCCategoryUtils.getAllKPIDims((TemplateInfo) tagSelectionTab.getFile(),
							(TemplateInfo) nodeSelectionTab.getFile(), (TemplateInfo) analysisScopeTab.getFile());
				}
				catch (Exception e)
				{
					ConsoleLogger.warn(e);
				}
				return result;
			}

			public void finished()
			{
				Map<String, List<String>> result = (Map<String, List<String>>) get();

				if (result != null)
				{
					// The result map carries the dimension names under Dimension and the related
					// KPI paths under Path.
					availablePropList.getList().setModel(new WorkbenchListModel(result.get("Dimension")));

					if (result.get("Dimension") != null && !result.get("Dimension").isEmpty())
					{
						kpiDetailsButtion.setVisible(true);
						relatedKpis = result.get("Path");
					}
				}
				else
				{
					// A failed or empty lookup leaves an empty available list rather than the
					// previous source's rows.
					availablePropList.getList().setModel(new WorkbenchListModel(new ArrayList<String>()));
				}
			}
		};
		worker.start();
	}

	/**
	 * Switches back to the category properties if KPI dimensions are currently shown
	 */
	public void resetKPIDimension()
	{
		// Performs the same steps as the category radio's listener, so the details button is
		// hidden and the current category's paths replace the KPI dimensions.
		if (kpiDimDropDownRb.isSelected())
		{
			propDropDownRb.setSelected(true);
			if (peDropDownRb.isEnabled())
			{
				peDropDownRb.setSelected(false);
			}
			kpiDimDropDownRb.setSelected(false);
			kpiDetailsButtion.setVisible(false);
			final String selectedItem = (String) nodeCategoryDropdown.getSelectedItem();
			resetAvailablePropList(selectedItem);
		}
	}

	/*
	 * Implement action listeners
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Adds the highlighted available rows to the end of the selected list.
		if (e.getSource() == addButton)
		{
			// Get selected properties
			Object[] selectedNodeProps = availablePropList.getList().getSelectedValues();
			// Add the selected object to the select list
			WorkbenchListModel selectedPropModel = ((WorkbenchListModel) selectedPropList.getList().getModel());
			selectedPropModel.add(selectedNodeProps);

		}
		else if (e.getSource() == addAllButton)
		{
			// Get all available properties
			List allNodeProps = availablePropList.getList().getWorkbenchListModel().getRows();
			// Add them to the select list
			WorkbenchListModel selectedPropModel = ((WorkbenchListModel) selectedPropList.getList().getModel());
			// Adds every row of the available list, whichever source filled it.
			selectedPropModel.add(allNodeProps.toArray());
		}
		else if (e.getSource() == removeButton)
		{
			// Nothing happens when no selected rows are highlighted.
			Object[] selectedObjects = selectedPropList.getList().getSelectedValues();
			if (selectedObjects != null && selectedObjects.length > 0)
			{
				WorkbenchListModel selectedPropModel = ((WorkbenchListModel) selectedPropList.getList().getModel());
				selectedPropModel.remove(selectedObjects);

				for (Object str : selectedObjects)
				{
					// Removing the marker entry unchecks the box; its listener then finds no [AWS]
					// entry and changes nothing more.
					if (str.equals("[AWS]Analysis With Shift") && shiftDropDownCb.isSelected())
					{
						shiftDropDownCb.setSelected(false);
						break;
					}
				}

			}
		}
		else if (e.getSource() == removeAllButton)
		{
			WorkbenchListModel selectedPropModel = ((WorkbenchListModel) selectedPropList.getList().getModel());
			selectedPropModel.clear();
			// The list is cleared first, so unchecking the box finds no marker to remove.
			if (shiftDropDownCb.isSelected())
			{
				shiftDropDownCb.setSelected(false);
			}
		}
		else if (e.getSource() == moveUpButton)
		{

			// Selected values arrive in ascending index order, and item i may move up only if its
			// target index is at least i, leaving room for the i items selected above it.
			Object[] selectedNodeProps = selectedPropList.getList().getSelectedValues();
			if (selectedNodeProps == null)
			{
				return;
			}
			int[] selectedIndices = new int[selectedNodeProps.length];

			List rows = ((WorkbenchListModel) selectedPropList.getList().getModel()).getRows();

			int oldIndex = 0;
			int newIndex = 0;

			for (int i = 0; i < selectedNodeProps.length; i++)
			{
				Object selectedItem = selectedNodeProps[i];
				oldIndex = rows.indexOf(selectedItem);

				newIndex = oldIndex - 1;

				// Example: rows at 0 and 2 selected; row 0 has target -1, below 0, and stays,
				// while row 2 has target 1, not below 1, and moves, giving selection 0 and 1.
				if (newIndex >= i)
				{
					selectedIndices[i] = ((WorkbenchListModel) selectedPropList.getList().getModel())
							.moveUp(selectedNodeProps[i]);
				}
				else
				{
					selectedIndices[i] = oldIndex;
				}
			}

			selectedPropList.getList().setSelectedIndices(selectedIndices);
		}
		else if (e.getSource() == moveDownButton)
		{
			Object[] selectedNodeProps = selectedPropList.getList().getSelectedValues();
			if (selectedNodeProps == null)
			{
				return;
			}
			int[] selectedIndices = new int[selectedNodeProps.length];

			List rows = ((WorkbenchListModel) selectedPropList.getList().getModel()).getRows();

			int oldIndex = 0;
			int newIndex = 0;

			// Works from the last selected item upward so items moved first never shift the ones
			// still to move.
			for (int i = selectedNodeProps.length - 1; i >= 0; i--)
			{
				Object selectedItem = selectedNodeProps[i];
				oldIndex = rows.indexOf(selectedItem);

				newIndex = oldIndex + 1;

				// Item i needs room below for the items selected after it: with 5 rows and rows 2
				// and 4 selected, row 4 stays at 4 and row 2 may reach 3, since 3 is at most 5 - 1
				// - 1.
				if (newIndex <= (rows.size() - 1 - (selectedNodeProps.length - 1 - i)))
				{
					((WorkbenchListModel) selectedPropList.getList().getModel()).moveDown(selectedNodeProps[i]);
					selectedIndices[i] = newIndex;
				}
				else
				{
					selectedIndices[i] = oldIndex;
				}
			}

			selectedPropList.getList().setSelectedIndices(selectedIndices);
		}
	}

	/*
	 * Getters and Setters
	 */
	public IFileInfo getFile()
	{
		return file;
	}

	public void setFile(IFileInfo file)
	{
		this.file = file;
	}

	public JComboBox getNodeCategoryDropdown()
	{
		return nodeCategoryDropdown;
	}

	public void setNodeCategoryDropdown(JComboBox nodeCategoryDropdown)
	{
		this.nodeCategoryDropdown = nodeCategoryDropdown;
	}

	public ScrollableWorkbenchList getAvailablePropList()
	{
		return availablePropList;
	}

	public void setAvailablePropList(ScrollableWorkbenchList availablePropList)
	{
		this.availablePropList = availablePropList;
	}

	public ScrollableWorkbenchList getSelectedPropList()
	{
		return selectedPropList;
	}

	public void setSelectedPropList(ScrollableWorkbenchList selectedPropList)
	{
		this.selectedPropList = selectedPropList;
	}

	public PICKPIMappingAnalysisScopeTabPanel getAnalysisScopeTab()
	{
		return analysisScopeTab;
	}

	public void setAnalysisScopeTab(PICKPIMappingAnalysisScopeTabPanel analysisScopeTab)
	{
		this.analysisScopeTab = analysisScopeTab;
	}

	public JRadioButton getPeDropDownRb()
	{
		return peDropDownRb;
	}

	public void setPeDropDownRb(JRadioButton peDropDownRb)
	{
		this.peDropDownRb = peDropDownRb;
	}

	public JComboBox getPeInfoDropdown()
	{
		return peInfoDropdown;
	}

	/**
	 * Each call registers another item listener on the new combo, so it is meant to run once per
	 * combo.
	 */
	public void setPeInfoDropdown(JComboBox peInfoDropdown)
	{
		this.peInfoDropdown = peInfoDropdown;
		this.peInfoDropdown.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// While the PE radio is disabled, changing the PE combo leaves the source and the
				// available list unchanged.
				if (peDropDownRb.isEnabled())
				{
					propDropDownRb.setSelected(false);
					peDropDownRb.setSelected(true);

					final JComboBox source = (JComboBox) e.getSource();

					final String selectedItem = (String) source.getSelectedItem();
					resetAvailablePEPropList(selectedItem);

				}
			}
		});
	}

	public JRadioButton getPropDropDownRb()
	{
		return propDropDownRb;
	}

	public void setPropDropDownRb(JRadioButton propDropDownRb)
	{
		this.propDropDownRb = propDropDownRb;
	}

	public JLabel getPeName()
	{
		return peName;
	}

	public void setPeName(JLabel peName)
	{
		this.peName = peName;
	}

	public PICKPIMappingTagSelectionTabPanel getTagSelectionTab()
	{
		return tagSelectionTab;
	}

	public void setTagSelectionTab(PICKPIMappingTagSelectionTabPanel tagSelectionTab)
	{
		this.tagSelectionTab = tagSelectionTab;
	}

	public PICKPIMappingNodeSelectionTabPanel getNodeSelectionTab()
	{
		return nodeSelectionTab;
	}

	public void setNodeSelectionTab(PICKPIMappingNodeSelectionTabPanel nodeSelectionTab)
	{
		this.nodeSelectionTab = nodeSelectionTab;
	}

	public JCheckBox getShiftDropDownCb()
	{
		return shiftDropDownCb;
	}

	public void setShiftDropDownCb(JCheckBox shiftDropDownCb)
	{
		this.shiftDropDownCb = shiftDropDownCb;
	}
}
