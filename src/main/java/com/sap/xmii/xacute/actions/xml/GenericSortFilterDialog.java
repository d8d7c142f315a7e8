/*
 * Edits a GenericSortFilter action through a Swing dialog with four sort lines (column, ascending
 * or descending, type) and four filter lines (column, condition, value, type) that share one
 * document source. The widgets are built in createLayoutObjects, arranged by layoutMainPanel and
 * its two panel helpers, loaded from the action by setAction and written back by performOK, so the
 * widget fields must exist before either of the last two runs. Column choices are not fixed:
 * FillColumns reads the columns of the document named in the source field and puts the same names
 * into all eight column boxes, both when the action is loaded and after the "..." button picks a
 * new source.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements ActionListener so the dialog itself handles the "..." source button; base-class
 * events are passed on first in actionPerformed.
 */
public class GenericSortFilterDialog extends AbstractActionDialog implements ActionListener {

	//Constants
	private static final String sortString = "Sort";
	/**
	 * Border and label texts for the sub-panels; these are fixed strings, and only the window
	 * title goes through the localizer.
	 */
	private static final String columnString = "Column:";
	private static final String documentSourceString = "Document Source:";
	private static final String orderString = "Order:";
	/**
	 * Shown on every ascending radio button; performOK does not write this text to the action but
	 * the separate literal "ASCENDING".
	 */
	private static final String ascendingString = "Ascending";
	private static final String descendingString = "Descending";
	private static final String typeString = "Type:";
	private static final String filterString = "Filter";
	private static final String conditionString = "Condition";
	private static final String valueString = "Value";

	//Layout Objects
	private JTextField documentSourceField;
	/**
	 * Opens an XmlObjectDialog to choose the document source; its click is the only event this
	 * class handles itself.
	 */
	private JButton xmlObjectButton;
	
	/**
	 * The four sort column boxes start empty and are only filled by FillColumns, with a blank
	 * entry first and then the document's column names.
	 */
	private JComboBox sortColumnBox1;
	private JComboBox sortColumnBox2;
	private JComboBox sortColumnBox3;
	private JComboBox sortColumnBox4;
	
	/**
	 * Fields ending in the same digit belong to the same sort line: column box, ascending and
	 * descending buttons, button group and type box with suffix 1 all describe sort key 1, and so
	 * on up to 4.
	 */
	private JRadioButton ascendingButton1;
	private JRadioButton ascendingButton2;
	private JRadioButton ascendingButton3;
	private JRadioButton ascendingButton4;
	
	private JRadioButton descendingButton1;
	private JRadioButton descendingButton2;
	private JRadioButton descendingButton3;
	private JRadioButton descendingButton4;
	
	/**
	 * Each group links the ascending and descending button of one line so at most one of the two
	 * can be selected at a time.
	 */
	private ButtonGroup sortOrderButtonGroup1;
	private ButtonGroup sortOrderButtonGroup2;
	private ButtonGroup sortOrderButtonGroup3;
	private ButtonGroup sortOrderButtonGroup4;
	
	private JComboBox sortTypeBox1;
	private JComboBox sortTypeBox2;
	private JComboBox sortTypeBox3;
	private JComboBox sortTypeBox4;

	/**
	 * Filter lines follow the same digit rule as the sort lines: column, condition, value and type
	 * with suffix 1 form filter 1.
	 */
	private JComboBox filterColumnBox1;
	private JComboBox filterColumnBox2;
	private JComboBox filterColumnBox3;
	private JComboBox filterColumnBox4;
	
	private JComboBox filterConditionBox1;
	private JComboBox filterConditionBox2;
	private JComboBox filterConditionBox3;
	private JComboBox filterConditionBox4;
	
	private JTextField filterValueField1;
	private JTextField filterValueField2;
	private JTextField filterValueField3;
	private JTextField filterValueField4;
	
	private JComboBox filterTypeBox1;
	private JComboBox filterTypeBox2;
	private JComboBox filterTypeBox3;
	private JComboBox filterTypeBox4;

	
	/**
	 * Both constructors only pass the owner window, action object, transaction and step to the
	 * base class; the widgets are created later in createLayoutObjects.
	 */
	public GenericSortFilterDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
		super(parentFrame, actionObject, transaction, selectedAction);
	}
	
	/**
	 * Same as the JFrame constructor, for a dialog opened from another dialog.
	 */
	public GenericSortFilterDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
		super(parentFrame, actionObject, transaction, selectedAction);
	}

	/**
	 * Sets the window to 800 by 600 pixels and takes the title from the localizer key
	 * XTIT_GEN_SORT_FILTER_CONFIG.
	 */
	@Override
	protected void prepareDialog() {
		this.setSize(800, 600);
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_GEN_SORT_FILTER_CONFIG"));
	}

	/**
	 * Creates every widget field; layoutMainPanel, setAction, performOK and FillColumns all
	 * dereference these fields, so this must run before any of them.
	 */
	@Override
	public void createLayoutObjects() {
	
		// The source field gets 20 columns as its preferred width; the layout later stretches it
		// horizontally.
		documentSourceField = new WorkbenchTextField(20);
		xmlObjectButton = new JButton("...");
		// Registers this dialog as the listener so actionPerformed sees the button as its event
		// source.
		xmlObjectButton.addActionListener(this);
		
		//setting up sort column boxes
		sortColumnBox1 = new JComboBox<>();
		// Column boxes are created without items because the column names depend on the chosen
		// document.
		sortColumnBox2 = new JComboBox<>();
		sortColumnBox3 = new JComboBox<>();
		sortColumnBox4 = new JComboBox<>();
		
		//setting up sort order button group
		ascendingButton1 = new JRadioButton(ascendingString);
		// Every row gets its own pair of buttons; one component cannot sit in several rows or
		// groups.
		ascendingButton2 = new JRadioButton(ascendingString);
		ascendingButton3 = new JRadioButton(ascendingString);
		ascendingButton4 = new JRadioButton(ascendingString);
		
		// Nothing is selected here, so a new line starts with neither order chosen until setAction
		// or the user picks one.
		descendingButton1 = new JRadioButton(descendingString);
		descendingButton2 = new JRadioButton(descendingString);
		descendingButton3 = new JRadioButton(descendingString);
		descendingButton4 = new JRadioButton(descendingString);
		
		// Without these groups both buttons of a row could be on at once, and performOK would then
		// always take the ascending branch.
		sortOrderButtonGroup1 = new ButtonGroup();
		sortOrderButtonGroup1.add(ascendingButton1);
		sortOrderButtonGroup1.add(descendingButton1);

		sortOrderButtonGroup2 = new ButtonGroup();
		sortOrderButtonGroup2.add(ascendingButton2);
		sortOrderButtonGroup2.add(descendingButton2);

		sortOrderButtonGroup3 = new ButtonGroup();
		sortOrderButtonGroup3.add(ascendingButton3);
		sortOrderButtonGroup3.add(descendingButton3);

		sortOrderButtonGroup4 = new ButtonGroup();
		sortOrderButtonGroup4.add(ascendingButton4);
		sortOrderButtonGroup4.add(descendingButton4);
		
		//setting up sort type boxes
		sortTypeBox1 = new JComboBox<>(GenericSortFilter.SORTTYPE_LIST);
		// Type boxes list GenericSortFilter.SORTTYPE_LIST; after creation the first entry is
		// selected, which performOK stores if setAction does not change it.
		sortTypeBox2 = new JComboBox<>(GenericSortFilter.SORTTYPE_LIST);
		sortTypeBox3 = new JComboBox<>(GenericSortFilter.SORTTYPE_LIST);
		sortTypeBox4 = new JComboBox<>(GenericSortFilter.SORTTYPE_LIST);
		
		//setting up filter column boxes
		filterColumnBox1 = new JComboBox<>();
		// Filled by FillColumns together with the sort column boxes, so sort and filter offer the
		// same names.
		filterColumnBox2 = new JComboBox<>();
		filterColumnBox3 = new JComboBox<>();
		filterColumnBox4 = new JComboBox<>();
		
		//setting up filter condition boxes 
		filterConditionBox1 = new JComboBox<>(GenericSortFilter.FILTERCONDITION_LIST);
		// Condition boxes list GenericSortFilter.FILTERCONDITION_LIST, whose selected string
		// performOK stores unchanged.
		filterConditionBox1.setAlignmentX(0.5f);
		filterConditionBox2 = new JComboBox<>(GenericSortFilter.FILTERCONDITION_LIST);
		filterConditionBox3 = new JComboBox<>(GenericSortFilter.FILTERCONDITION_LIST);
		filterConditionBox4 = new JComboBox<>(GenericSortFilter.FILTERCONDITION_LIST);
	
		//setting up filter value fields
		filterValueField1 = new WorkbenchTextField();
		// Free-text values; performOK stores whatever text is typed, empty included.
		filterValueField2 = new WorkbenchTextField();
		filterValueField3 = new WorkbenchTextField();
		filterValueField4 = new WorkbenchTextField();
		
		//setting up filter type boxes
		filterTypeBox1 = new JComboBox<>(GenericSortFilter.FILTERTYPE_LIST);
		// Filter types come from GenericSortFilter.FILTERTYPE_LIST, a list kept separate from the
		// sort types.
		filterTypeBox2 = new JComboBox<>(GenericSortFilter.FILTERTYPE_LIST);
		filterTypeBox3 = new JComboBox<>(GenericSortFilter.FILTERTYPE_LIST);
		filterTypeBox4 = new JComboBox<>(GenericSortFilter.FILTERTYPE_LIST);
		
	}

	/**
	 * Stacks five rows on the content pane: the source label, the source field with its button,
	 * the sort panel, the filter panel and the base class's okPanel.
	 */
	@Override
	public void layoutMainPanel() {
		
		//Overall Layout of the Dialog
		getContentPane().setLayout(new GridBagLayout());
		
		// One constraints object is reused for every row, so any value not set again carries over
		// from the row before.
		GridBagConstraints c = new GridBagConstraints();
		//add the xml source field and button to select
		c.gridy = 0;
		// gridx is never set, so it stays RELATIVE and each add in a row lands to the right of the
		// previous one.
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		getContentPane().add(new JLabel(documentSourceString), c);

		//weighting is set so that the text field takes up the maximum space
		c.gridy++;
		// Field and button share row 1; with weights 0.95 and 0.05, 95 percent of any extra width
		// goes to the field and 5 percent to the button.
		c.weightx = 0.95;
		c.anchor = GridBagConstraints.CENTER;
    	c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(documentSourceField, c);
		
		c.weightx = 0.05;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(xmlObjectButton, c);

		//Now add the sort and filter panels
		c.gridy++;
		// gridwidth 2 lets the panel span both columns of row 1, the field column and the button
		// column.
		c.weightx = 1.0;
		c.weighty = 0.4;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
    	c.fill = GridBagConstraints.BOTH;
		getContentPane().add(layoutSortPanel(), c);
		
		// Same settings as the sort panel, so both get weighty 0.4 and split extra height evenly.
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.4;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
    	c.fill = GridBagConstraints.BOTH;
		getContentPane().add(layoutFilterPanel(), c);

		// gridwidth 2 is kept from the panel rows; fill NONE with LINE_END keeps okPanel at its
		// own size on the trailing edge.
		c.gridy++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, c);

		
	}
	
	//create the panel containing line-items for sorting options
	private JPanel layoutSortPanel() {
		
		//Layout of the column selection
		JPanel columnPanel = new GroupPanel(new GridBagLayout());
		// Builds three titled sub-panels, for column, order and type, each with four rows at gridy
		// 0 to 3, so row N of every sub-panel belongs to sort key N and the rows line up across
		// the panel.
		columnPanel.setBorder(BorderFactory.createTitledBorder(columnString));
		
		// Each sub-panel gets a fresh constraints object so no value leaks in from the previous
		// sub-panel.
		GridBagConstraints sortConstraints = new GridBagConstraints();
		sortConstraints.insets = ActionUtilities.standardSquareInsets;
		sortConstraints.weightx = 1.0;
		sortConstraints.weighty = 0.1;
		sortConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		sortConstraints.gridy = 0;
		columnPanel.add(sortColumnBox1, sortConstraints);
		sortConstraints.gridy++;
		columnPanel.add(sortColumnBox2, sortConstraints);
		sortConstraints.gridy++;
		columnPanel.add(sortColumnBox3, sortConstraints);
		sortConstraints.gridy++;
		columnPanel.add(sortColumnBox4, sortConstraints);
		
		//Layout of the order selection
		JPanel orderPanel = new GroupPanel(new GridBagLayout());
		// Order sub-panel holds the radio buttons instead of combo boxes.
		orderPanel.setBorder(BorderFactory.createTitledBorder(orderString));

		sortConstraints = new GridBagConstraints();
		sortConstraints.insets = ActionUtilities.standardSquareInsets;
		sortConstraints.weightx = 1.0;
		sortConstraints.weighty = 0.1;
		sortConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		sortConstraints.gridy = 0;
		// Both buttons of a line use the same gridy, and with gridx left RELATIVE the descending
		// button sits to the right of the ascending one.
		orderPanel.add(ascendingButton1, sortConstraints);
		orderPanel.add(descendingButton1, sortConstraints);
		
		sortConstraints.gridy++;
		orderPanel.add(ascendingButton2, sortConstraints);
		orderPanel.add(descendingButton2, sortConstraints);
		
		sortConstraints.gridy++;
		orderPanel.add(ascendingButton3, sortConstraints);
		orderPanel.add(descendingButton3, sortConstraints);

		sortConstraints.gridy++;
		orderPanel.add(ascendingButton4, sortConstraints);
		orderPanel.add(descendingButton4, sortConstraints);
		
		//Layout of the type selection
		JPanel typePanel = new GroupPanel(new GridBagLayout());
		// Type sub-panel is laid out like the column sub-panel.
		typePanel.setBorder(BorderFactory.createTitledBorder(typeString));
		
		sortConstraints = new GridBagConstraints();
		sortConstraints.insets = ActionUtilities.standardSquareInsets;
		sortConstraints.weightx = 1.0;
		sortConstraints.weighty = 0.1;
		sortConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		sortConstraints.gridy = 0;
		typePanel.add(sortTypeBox1, sortConstraints);
		sortConstraints.gridy++;
		typePanel.add(sortTypeBox2, sortConstraints);
		sortConstraints.gridy++;
		typePanel.add(sortTypeBox3, sortConstraints);
		sortConstraints.gridy++;
		typePanel.add(sortTypeBox4, sortConstraints);
		
		//now add all three panels in one
		JPanel sortPanel = new GroupPanel(new GridBagLayout());
		// The outer panel holds the three sub-panels side by side at gridx 0, 1 and 2.
		sortPanel.setBorder(BorderFactory.createTitledBorder(sortString));

		// Equal weightx of 0.3 gives the three sub-panels equal shares of extra width; weighty 1.0
		// with BOTH fills the height.
		sortConstraints = new GridBagConstraints();
		sortConstraints.weightx = 0.3;
		sortConstraints.weighty = 1.0;
		sortConstraints.fill = GridBagConstraints.BOTH;
		
		sortConstraints.gridx = 0;
		sortPanel.add(columnPanel, sortConstraints);
		sortConstraints.gridx = 1;
		sortPanel.add(orderPanel, sortConstraints);
		sortConstraints.gridx = 2;
		sortPanel.add(typePanel, sortConstraints);
		
		return sortPanel;
		
	}
	
	//create the panel containing line-items for filtering options
	private JPanel layoutFilterPanel() {
		
		//Layout of the column selection
		JPanel columnPanel = new GroupPanel(new GridBagLayout());
		// Builds four titled sub-panels, for column, condition, value and type, each with four
		// rows at gridy 0 to 3, so row N in each is filter line N, then places them side by side
		// in one titled filter panel.
		columnPanel.setBorder(BorderFactory.createTitledBorder(columnString));

		// Same row constraints as the sort sub-panels, so filter rows match sort rows in spacing.
		GridBagConstraints filterConstraints = new GridBagConstraints();
		filterConstraints.insets = ActionUtilities.standardSquareInsets;
		filterConstraints.weightx = 1.0;
		filterConstraints.weighty = 0.1;
		filterConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		filterConstraints.gridy = 0;
		columnPanel.add(filterColumnBox1, filterConstraints);
		filterConstraints.gridy++;
		columnPanel.add(filterColumnBox2, filterConstraints);
		filterConstraints.gridy++;
		columnPanel.add(filterColumnBox3, filterConstraints);
		filterConstraints.gridy++;
		columnPanel.add(filterColumnBox4, filterConstraints);
		
		//Layout of the condition selection
		JPanel conditionPanel = new GroupPanel(new GridBagLayout());
		conditionPanel.setBorder(BorderFactory.createTitledBorder(conditionString));

		filterConstraints = new GridBagConstraints();
		filterConstraints.insets = ActionUtilities.standardSquareInsets;
		filterConstraints.weightx = 1.0;
		filterConstraints.weighty = 0.1;
		filterConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		filterConstraints.gridy = 0;
		conditionPanel.add(filterConditionBox1, filterConstraints);
		filterConstraints.gridy++;
		conditionPanel.add(filterConditionBox2, filterConstraints);
		filterConstraints.gridy++;
		conditionPanel.add(filterConditionBox3, filterConstraints);
		filterConstraints.gridy++;
		conditionPanel.add(filterConditionBox4, filterConstraints);
		
		//Layout of the value entry
		JPanel valuePanel = new GroupPanel(new GridBagLayout());
		valuePanel.setBorder(BorderFactory.createTitledBorder(valueString));
	
		filterConstraints = new GridBagConstraints();
		filterConstraints.insets = ActionUtilities.standardSquareInsets;
		filterConstraints.weightx = 1.0;
		filterConstraints.weighty = 0.1;
		filterConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		filterConstraints.gridy = 0;
		valuePanel.add(filterValueField1, filterConstraints);
		filterConstraints.gridy++;
		valuePanel.add(filterValueField2, filterConstraints);
		filterConstraints.gridy++;
		valuePanel.add(filterValueField3, filterConstraints);
		filterConstraints.gridy++;
		valuePanel.add(filterValueField4, filterConstraints);	
		
		//Layout of the type selection
		JPanel typePanel = new GroupPanel(new GridBagLayout());
		typePanel.setBorder(BorderFactory.createTitledBorder(typeString));
		
		filterConstraints = new GridBagConstraints();
		filterConstraints.insets = ActionUtilities.standardSquareInsets;
		filterConstraints.weightx = 1.0;
		filterConstraints.weighty = 0.1;
		filterConstraints.fill = GridBagConstraints.HORIZONTAL;
		
		filterConstraints.gridy = 0;
		typePanel.add(filterTypeBox1, filterConstraints);
		filterConstraints.gridy++;
		typePanel.add(filterTypeBox2, filterConstraints);
		filterConstraints.gridy++;
		typePanel.add(filterTypeBox3, filterConstraints);
		filterConstraints.gridy++;
		typePanel.add(filterTypeBox4, filterConstraints);
		
		//now add all four panels in one
		JPanel filterPanel = new GroupPanel(new GridBagLayout());
		// Unlike the sort panel, gridx is left RELATIVE, so each sub-panel goes right of the one
		// added before.
		filterPanel.setBorder(BorderFactory.createTitledBorder(filterString));
	
		// The column sub-panel takes weight 0.3 of extra width.
		filterConstraints = new GridBagConstraints();
		filterConstraints.weightx = 0.3;
		filterConstraints.weighty = 1.0;
		filterConstraints.fill = GridBagConstraints.BOTH;
		filterPanel.add(columnPanel, filterConstraints);
		
		// The condition sub-panel gets 0.1, so of extra width it receives 1 part in 10 (0.1 out of
		// a total of 1.0) against 3 parts each for column, value and type.
		filterConstraints.weightx = 0.1;
		filterPanel.add(conditionPanel, filterConstraints);
		
		// Value and type both reuse weight 0.3 without resetting the constraints.
		filterConstraints.weightx = 0.3;
		filterPanel.add(valuePanel, filterConstraints);
		filterPanel.add(typePanel, filterConstraints);
		
		return filterPanel;
	}
	
	/**
	 * Copies every widget into the GenericSortFilter returned by getAction(): source text, then
	 * the four sort lines, then the four filter lines, and then asks the action to build its
	 * sample output from the transaction. It returns true in every case, so the caller is never
	 * told to keep the dialog open.
	 */
	@Override
	public boolean performOK() {
	
		//source
		((GenericSortFilter) getAction()).setSource(documentSourceField.getText());
		
		//sort elements
		((GenericSortFilter) getAction()).setSortColumn1((String)sortColumnBox1.getSelectedItem());
		((GenericSortFilter) getAction()).setSortColumn2((String)sortColumnBox2.getSelectedItem());
		((GenericSortFilter) getAction()).setSortColumn3((String)sortColumnBox3.getSelectedItem());
		((GenericSortFilter) getAction()).setSortColumn4((String)sortColumnBox4.getSelectedItem());
		
		// Order is stored as "ASCENDING" or "DESCENDING"; if neither button of a line is selected,
		// no setter is called and the action keeps its earlier order for that line.
		if (ascendingButton1.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder1("ASCENDING");
		}
		else if (descendingButton1.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder1("DESCENDING");
		}
		
		if (ascendingButton2.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder2("ASCENDING");
		}
		else if (descendingButton2.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder2("DESCENDING");
		}
		
		if (ascendingButton3.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder3("ASCENDING");
		}
		else if (descendingButton3.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder3("DESCENDING");
		}
		
		if (ascendingButton4.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder4("ASCENDING");
		}
		else if (descendingButton4.isSelected()) {
			((GenericSortFilter) getAction()).setSortOrder4("DESCENDING");
		}		
		
		((GenericSortFilter) getAction()).setSortType1((String)sortTypeBox1.getSelectedItem());
		((GenericSortFilter) getAction()).setSortType2((String)sortTypeBox2.getSelectedItem());
		((GenericSortFilter) getAction()).setSortType3((String)sortTypeBox3.getSelectedItem());
		((GenericSortFilter) getAction()).setSortType4((String)sortTypeBox4.getSelectedItem());
		
		//filter elements
		((GenericSortFilter) getAction()).setFilterColumn1((String)filterColumnBox1.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterColumn2((String)filterColumnBox2.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterColumn3((String)filterColumnBox3.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterColumn4((String)filterColumnBox4.getSelectedItem());
		
		((GenericSortFilter) getAction()).setFilterCondition1((String)filterConditionBox1.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterCondition2((String)filterConditionBox2.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterCondition3((String)filterConditionBox3.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterCondition4((String)filterConditionBox4.getSelectedItem());
		
		((GenericSortFilter) getAction()).setFilterValue1(filterValueField1.getText());
		((GenericSortFilter) getAction()).setFilterValue2(filterValueField2.getText());
		((GenericSortFilter) getAction()).setFilterValue3(filterValueField3.getText());
		((GenericSortFilter) getAction()).setFilterValue4(filterValueField4.getText());
		
		((GenericSortFilter) getAction()).setFilterType1((String)filterTypeBox1.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterType2((String)filterTypeBox2.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterType3((String)filterTypeBox3.getSelectedItem());
		((GenericSortFilter) getAction()).setFilterType4((String)filterTypeBox4.getSelectedItem());
		
		//create the sample output before exiting the dialog
		((GenericSortFilter) getAction()).CreateSampleOutput(getTransaction());
		
		// The sample output is created after all setters above, so it reflects the values just
		// written.
		return true;
	}

	/**
	 * Loads the widgets from the action returned by getAction(); the obj parameter is not read.
	 * Order matters: the source text is set first, the column lists are rebuilt from it, and only
	 * then are the saved selections applied.
	 */
	@Override
	public void setAction(Object obj) {
		
		//source
		documentSourceField.setText(((GenericSortFilter) getAction()).getSource());

		// Must come before the column selections below: a JComboBox that is not editable ignores
		// setSelectedItem for a value not in its list, so with empty boxes every saved column
		// would be lost and the box would stay on its current item.
		FillColumns();
		
		//sort elements
		sortColumnBox1.setSelectedItem(((GenericSortFilter) getAction()).getSortColumn1());
		// Example: if the source document has columns A and B and the saved sort column 2 is "B",
		// box 2 holds "", "A", "B" and "B" becomes selected; a saved "C" leaves the box on the
		// blank entry.
		sortColumnBox2.setSelectedItem(((GenericSortFilter) getAction()).getSortColumn2());
		sortColumnBox3.setSelectedItem(((GenericSortFilter) getAction()).getSortColumn3());
		sortColumnBox4.setSelectedItem(((GenericSortFilter) getAction()).getSortColumn4());
		
		// The saved order string selects the matching radio button; any value other than
		// "ASCENDING" or "DESCENDING" falls to the last branch.
		if (((GenericSortFilter) getAction()).getSortOrder1().equals("ASCENDING")) {
			ascendingButton1.setSelected(true);
			descendingButton1.setSelected(false);
		}
		else if (((GenericSortFilter) getAction()).getSortOrder1().equals("DESCENDING")) {
			ascendingButton1.setSelected(false);
			descendingButton1.setSelected(true);
		}
		else {
			ascendingButton1.setSelected(false);
			descendingButton1.setSelected(false);
		}
		
		if (((GenericSortFilter) getAction()).getSortOrder2().equals("ASCENDING")) {
			ascendingButton2.setSelected(true);
			descendingButton2.setSelected(false);
		}
		else if (((GenericSortFilter) getAction()).getSortOrder2().equals("DESCENDING")) {
			ascendingButton2.setSelected(false);
			descendingButton2.setSelected(true);
		}
        else
		{
			ascendingButton2.setSelected(false);
			descendingButton2.setSelected(false);
		}
		
		if (((GenericSortFilter) getAction()).getSortOrder3().equals("ASCENDING")) {
			ascendingButton3.setSelected(true);
			descendingButton3.setSelected(false);
		}
		else if (((GenericSortFilter) getAction()).getSortOrder3().equals("DESCENDING")) {
			ascendingButton3.setSelected(false);
			descendingButton3.setSelected(true);
		}
		else
		{
			ascendingButton3.setSelected(false);
			descendingButton3.setSelected(false);
		}
		
		if (((GenericSortFilter) getAction()).getSortOrder4().equals("ASCENDING")) {
			ascendingButton4.setSelected(true);
			descendingButton4.setSelected(false);
		}
		else if (((GenericSortFilter) getAction()).getSortOrder4().equals("DESCENDING")) {
			ascendingButton4.setSelected(false);
			descendingButton4.setSelected(true);
		}
		else
		{
			ascendingButton4.setSelected(false);
			descendingButton4.setSelected(false);
		}
		
		// Type values are matched against the fixed SORTTYPE_LIST entries; a value not in the list
		// leaves the box on its current selection.
		sortTypeBox1.setSelectedItem(((GenericSortFilter) getAction()).getSortType1());
		sortTypeBox2.setSelectedItem(((GenericSortFilter) getAction()).getSortType2());
		sortTypeBox3.setSelectedItem(((GenericSortFilter) getAction()).getSortType3());
		sortTypeBox4.setSelectedItem(((GenericSortFilter) getAction()).getSortType4());
		
		//filter elements
		filterColumnBox1.setSelectedItem(((GenericSortFilter) getAction()).getFilterColumn1());
		// Filter columns rely on the same FillColumns call as the sort columns.
		filterColumnBox2.setSelectedItem(((GenericSortFilter) getAction()).getFilterColumn2());
		filterColumnBox3.setSelectedItem(((GenericSortFilter) getAction()).getFilterColumn3());
		filterColumnBox4.setSelectedItem(((GenericSortFilter) getAction()).getFilterColumn4());
		
		// Conditions are matched against FILTERCONDITION_LIST in the same way.
		filterConditionBox1.setSelectedItem(((GenericSortFilter) getAction()).getFilterCondition1());
		filterConditionBox2.setSelectedItem(((GenericSortFilter) getAction()).getFilterCondition2());
		filterConditionBox3.setSelectedItem(((GenericSortFilter) getAction()).getFilterCondition3());
		filterConditionBox4.setSelectedItem(((GenericSortFilter) getAction()).getFilterCondition4());
		
		// Value fields take the stored text as is.
		filterValueField1.setText(((GenericSortFilter) getAction()).getFilterValue1());
		filterValueField2.setText(((GenericSortFilter) getAction()).getFilterValue2());
		filterValueField3.setText(((GenericSortFilter) getAction()).getFilterValue3());
		filterValueField4.setText(((GenericSortFilter) getAction()).getFilterValue4());
		
		// Filter types are matched against FILTERTYPE_LIST.
		filterTypeBox1.setSelectedItem(((GenericSortFilter) getAction()).getFilterType1());
		filterTypeBox2.setSelectedItem(((GenericSortFilter) getAction()).getFilterType2());
		filterTypeBox3.setSelectedItem(((GenericSortFilter) getAction()).getFilterType3());
		filterTypeBox4.setSelectedItem(((GenericSortFilter) getAction()).getFilterType4());
		
	}
	
	/**
	 * Passes every event to the base class first, then handles only clicks on the "..." button;
	 * other sources are left to the base class.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Calling the base first means its own buttons keep working, since this method only reacts
		// to xmlObjectButton.
		super.actionPerformed(e);
		
		if (e.getSource() == xmlObjectButton) {
			//let the user pick the document source, then reload the column lists
			XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentSourceField.getText());
			// The current source text is handed to the picker so it can start from the present
			// choice; the code after show() reads wasOKPressed, so the picker has finished when it
			// runs.
			dialog.show();
			// If the picker is cancelled, the source field and column lists stay as they were.
			if (dialog.wasOKPressed()) {
				// The selected value is wrapped in a TokenizedReference and only its property part
				// is written into the source field.
				TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
				documentSourceField.setText(token.getProperty());
				
				// Rebuilds all eight column boxes from the new source; this clears any earlier
				// column selection, leaving each box on the blank first entry.
				FillColumns();
			}
		}
	}

	//Utility to fill column boxes
	private void FillColumns()
	{
        //now try to get the columns from the selected document source
		Document doc = null;
		// Rebuilds the item lists of all eight column boxes from the document named in the source
		// field: the box is emptied, a blank entry is added first, and then every column's Name
		// attribute follows in document order. Example: a source with columns Id and Qty gives
		// every box the items "", "Id", "Qty".
		try {
			// Any exception while resolving the source leaves doc null, so the boxes end up
			// holding only the blank entry.
			doc = TransactionUtilities.GetReferenceDocument(getTransaction(), TransactionUtilities.GetXmlObject(Globals.getInstance(), getTransaction(), documentSourceField.getText()));
		} catch (Exception e) { }
		
		//clear the boxes first so that entries are not added multiple times, then add a blank entry
		filterColumnBox1.removeAllItems();
		// Emptying first stops repeated calls, on load and after each source pick, from appending
		// the same names again.
		filterColumnBox2.removeAllItems();
		filterColumnBox3.removeAllItems();
		filterColumnBox4.removeAllItems();
		
		sortColumnBox1.removeAllItems();
		sortColumnBox2.removeAllItems();
		sortColumnBox3.removeAllItems();
		sortColumnBox4.removeAllItems();
		
		// The blank entry goes in before any name, so it is item 0 and is selected in the emptied
		// box, which lets a line be left with no column.
		filterColumnBox1.addItem("");
		filterColumnBox2.addItem("");
		filterColumnBox3.addItem("");
		filterColumnBox4.addItem("");
		
		sortColumnBox1.addItem("");
		sortColumnBox2.addItem("");
		sortColumnBox3.addItem("");
		sortColumnBox4.addItem("");
		
		// With no document, the loop is skipped and only the blank entries remain.
		if (doc != null) {
			// Each node in the column list is cast to Element and read for its Name attribute, so
			// the list is expected to hold elements only.
			NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
			int length = nodeList.getLength();
			// Each name goes into all eight boxes at once, so sort and filter boxes always offer
			// the same list in the same order.
			for (int j = 0; j < length; j++) {
				Element elem = (Element)nodeList.item(j);
				//filter column boxes
				filterColumnBox1.addItem(elem.getAttribute("Name"));
				filterColumnBox2.addItem(elem.getAttribute("Name"));
				filterColumnBox3.addItem(elem.getAttribute("Name"));
				filterColumnBox4.addItem(elem.getAttribute("Name"));
				
				//sort column boxes
				sortColumnBox1.addItem(elem.getAttribute("Name"));
				sortColumnBox2.addItem(elem.getAttribute("Name"));
				sortColumnBox3.addItem(elem.getAttribute("Name"));
				sortColumnBox4.addItem(elem.getAttribute("Name"));
			}
		}
		
	}

}
