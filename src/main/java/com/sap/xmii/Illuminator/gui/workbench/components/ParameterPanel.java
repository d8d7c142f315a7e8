/*
 * Builds the Swing form for a template category. Each visible parameter becomes a label and editor
 * pair in a GridBagLayout, long lists wrap into a second column pair, and subcategories follow as
 * group panels placed one or two per row. setupPanel does the layout and calls
 * createGroupsWithParameters to fill each group and its nested subgroups. The constructor places
 * the result at the top of a BorderLayout and, when HostConnection reports accessibility, adds a
 * titled border and an accessible name. setSourceList later hands a source JList to every
 * parameter editor that implements SourceListListener.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.SourceListListener;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterList;
import com.sap.xmii.Illuminator.gui.workbench.core.SubPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.utils.ValueTypes;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Panel that contains the parameters of a template category.
 */
public class ParameterPanel extends com.sap.xmii.common.ui.focus.GroupPanel {

    /**
     * Shared spacing for every grid cell in the parameter form and its groups.
     */
    public static final Insets parameterPanelInsets = new Insets(4,3,4,3);
    /**
     * Assigned by the constructor before setupPanel runs. createGroupsWithParameters sets it as
     * each group parameter's parent category, and setSourceList reads its parameters.
     */
    private TemplateCategory category = null;
    List<Component> textFieldComponents = new ArrayList<Component>();

	/**
	 * Constructor ParameterPanel
	 * @param category
	 * @param contentsVertical
	 */
	public ParameterPanel(TemplateCategory category, boolean contentsVertical) {
        this.category = category;
        JComponent panel = setupPanel(category, contentsVertical);
        panel.setFocusable(false);
        // Neither panel takes focus unless the accessibility branch below turns the outer one back
        // on.
        setFocusable(false);
        setLayout(new BorderLayout());
        // PAGE_START keeps the form at its preferred height at the top instead of stretching it
        // vertically.
        add(panel, BorderLayout.PAGE_START);
        if (HostConnection.isAccessible()) {
        	setFocusable(true);
        	String name = "Template Parameter Panel - " + category.getName();
        	setBorder(BorderFactory.createTitledBorder(name)); 
        	getAccessibleContext().setAccessibleName("Template Parameter Panel - " + category.getName());
        }      
    }

    public JComponent setupPanel(TemplateCategory category, boolean contentsVertical) {
        // A null category yields an empty panel.
        if (category == null) {
            return new JPanel();
        }
        ParameterList paramList = category.getParameters();
        List<SubPanel> groups = category.getSubCategories();
        List<SubPanel> rowGroups = new ArrayList<SubPanel>();
        List<SubPanel> colGroups = new ArrayList<SubPanel>();
        // Subcategories flagged to occupy a whole row are stacked one per row; the rest are placed
        // two per row later.
        if (groups != null && groups.size() > 0) {
            for (SubPanel subPanel : groups) {
                if (subPanel.isOccupyEntireRow())
                    rowGroups.add(subPanel);
                else
                    colGroups.add(subPanel);
            }
        }
        int paramSize = paramList.size();
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = parameterPanelInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 0;
        GridBagConstraints gbConstraints1 = new GridBagConstraints(); // to handle the groups occupying a whole row
        gbConstraints1.insets = parameterPanelInsets;
        gbConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
        gbConstraints1.fill = GridBagConstraints.NONE;
        gbConstraints1.gridy = 0;
        gbConstraints1.gridx = 0;

        GridBagConstraints gbConstraints2 = new GridBagConstraints(); // to handle the groups laid out in columns
        gbConstraints2.insets = parameterPanelInsets;
        gbConstraints2.anchor = GridBagConstraints.FIRST_LINE_START;
        gbConstraints2.fill = GridBagConstraints.NONE;
        gbConstraints2.gridy = 0;
        gbConstraints2.gridx = 0;

        // marker is the row where the first column pair ends. With vertical contents, more than 16
        // parameters and wrapping allowed, it is half plus one: 20 parameters give 11, so rows 1
        // to 11 fill columns 0 and 1 and rows 1 to 9 fill columns 2 and 3. Hidden parameters count
        // toward the size but take no row.
        int marker = -1;
        if (contentsVertical && paramList.size() > 16 && !category.shouldNotWrap()) {
            marker = paramSize / 2 + 1;
        }

        // When groups exist and no wrap was chosen, marker becomes the parameter count, so the
        // groups start below every parameter row.
        if(groups != null && groups.size()>0 && marker== -1){
            marker = paramSize;
        }
		
		boolean secondRow = false;
        Iterator<Parameter> iter = paramList.iterator();
        while (iter.hasNext()) {
			Parameter parameter = iter.next();
			// Hidden parameters get no components in this panel.
			if (parameter.getDisplayTypeCode() != ValueTypes.HIDDEN) {
				JLabel label = parameter.getDisplayLabelComponent();
				JComponent param = parameter.getDisplayComponent();
				parameter.refreshComponents(parameter.getValue());
				// The row is incremented before placing, so the first parameter lands on row 1.
				c.gridy++;
				if (!secondRow) {
					c.gridx = 0;
				} 
				else {
					c.gridx = 2;
				}
				// A separator spans the label and editor columns and stretches across. gridwidth
				// is set back to 1 for normal pairs because c is reused.
				if (param instanceof JSeparator) {
					c.gridwidth = 2;
					c.weightx = 1.0;
					c.fill = GridBagConstraints.HORIZONTAL;
					p.add(param, c);
				} 
				else {
					c.gridwidth = 1;
					c.fill = GridBagConstraints.NONE;
					c.weightx = 0.1;
					p.add(label, c);
					c.gridx++;
					c.fill = GridBagConstraints.NONE;

                    // Editors in the first column pair take most of the extra width (0.9), and
                    // those in the second pair get 0.4.
                    if (!secondRow)
                        c.weightx = 0.9;
                    else
                        c.weightx = 0.4;

					p.add(param, c);
				}
				// Any label longer than 50 characters switches wrapping off for all later
				// parameters.
				if (label.getText().length() > 50) {
					contentsVertical = false;
				}                                                                                                        

				// Switches once to the second column pair when the row reaches marker, restarting
				// at row 0 so that the next parameter is on row 1.
				if (contentsVertical == true && marker > -1 && c.gridy >= marker && !secondRow) {
					c.gridy = 0;
					secondRow = true;
				}
			}
        }


        // Groups follow row marker, since c.gridy is incremented before each group is added.
        c.gridy = marker;

        // Each whole-row group is filled, then its subgroups are filled and added inside it one
        // row apart, each spanning two columns. gbConstraints1 is shared by all row groups, so its
        // row count keeps growing across them rather than restarting.
        for(int ind=1;ind<=rowGroups.size();ind++){
            SubPanel subPanel = rowGroups.get(ind-1);
            subPanel = createGroupsWithParameters(subPanel,gbConstraints1);
            for(SubPanel subP:subPanel.getSubGroups()){
                subP = createGroupsWithParameters(subP, gbConstraints1);
                gbConstraints1.gridx = 0;
                gbConstraints1.gridy++;
                gbConstraints1.gridwidth = 2;
                gbConstraints1.fill = GridBagConstraints.BOTH;
                gbConstraints1.weightx = 0.1;
                subPanel.add(subP, gbConstraints1);
            }
            c.gridx = 0;
            c.gridy++;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 0.1;
            p.add(subPanel, c);
        }



        // Column groups alternate: the 1st, 3rd and later odd ones start a new row at column 0,
        // and the even ones sit beside them at column 2. With three groups after row r, group 1
        // goes to (0, r+1), group 2 to (2, r+1) and group 3 to (0, r+2).
        for(int ind=1;ind<=colGroups.size();ind++){
            SubPanel subPanel = colGroups.get(ind-1);
            subPanel = createGroupsWithParameters(subPanel,gbConstraints2);
            for(SubPanel subP:subPanel.getSubGroups()){
                subP = createGroupsWithParameters(subP,gbConstraints2);
                gbConstraints2.gridx = 0;
                gbConstraints2.gridy++;
                gbConstraints2.gridwidth = 2;
                gbConstraints2.fill = GridBagConstraints.BOTH;
                gbConstraints2.weightx = 0.1;
                subPanel.add(subP,gbConstraints2);
            }
            if(ind%2==0){
                c.gridx = 2;
                c.gridy = c.gridy;
            }
            else {
                c.gridx = 0;
                c.gridy++;
            }
            c.gridwidth = 1;
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 0.1;
            p.add(subPanel, c);
        }                       

        WorkbenchUtils.setupFocusables(p);
        // Categories that ask for scroll bars get the form wrapped in a FastScrollPane.
        if (category.showScrollBars()) {
            return new FastScrollPane(p);
        } else
            return p;
    }

    /**
     * Fills a group panel with label and editor pairs using the caller's constraints, whose gridy
     * is advanced in place. More than 13 parameters wrap at half plus one rows counted from the
     * starting row: 14 give marker 8, so the first eight use rows start+1 to start+8, and then
     * columns 2 and 3 restart at start+1. Returns the same panel it received.
     */
    private SubPanel createGroupsWithParameters(SubPanel subPanel, GridBagConstraints gbConstraints){
        int marker = -1;
        if (subPanel.getParameters().size() > 13) {
            marker = subPanel.getParameters().size() / 2 + 1;
        }

        boolean secondRow = false;
        int startRow = gbConstraints.gridy;
        for(Parameter param:subPanel.getParameters()){
            gbConstraints.gridx = 0;
            // Every parameter, hidden or not, gets this panel's category as its parent.
            param.setParentCategory(category);
            if (param.getDisplayTypeCode() != ValueTypes.HIDDEN) {
                JLabel label = param.getDisplayLabelComponent();
                JComponent paramComponent = param.getDisplayComponent();
                // Ties the label to its editor for accessibility and mnemonics.
                label.setLabelFor(paramComponent);
                param.refreshComponents(param.getValue());
                gbConstraints.gridy++;
                if (!secondRow) {
                    gbConstraints.gridx = 0;
                }
                else {
                    gbConstraints.gridx = 2;
                }
                gbConstraints.gridwidth = 1;
                gbConstraints.fill = GridBagConstraints.NONE;
                gbConstraints.weightx = 0.15;
                subPanel.add(label, gbConstraints);
                gbConstraints.gridx++;
                gbConstraints.weightx = 0.35;
                subPanel.add(paramComponent, gbConstraints);

                if (marker > -1 && gbConstraints.gridy - startRow >= marker && !secondRow) {
                    gbConstraints.gridy = startRow;
                    secondRow = true;
                }
            }
        }
        return subPanel;
    }

    /**
     * Passes the list to each parameter editor that implements SourceListListener and skips
     * parameters without a display component; it needs a non-null category.
     */
    public void setSourceList(JList sourceList){
        ParameterList paramList = category.getParameters();
        Iterator<Parameter> iter = paramList.iterator();
        while(iter.hasNext()){
            Parameter param = iter.next();
            JComponent comp = param.getDisplayComponent();
            if(comp!=null){
                if(comp instanceof SourceListListener){
                    ((SourceListListener)comp).setSourceList(sourceList);
                }
            }
        }
    }
}
