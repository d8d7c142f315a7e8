package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * UI which would allow us to specify which Y-axis - if there are
 * two - this series should be plotted against.
 */
public class DualYAxisPanel extends AbstractCustomPanel {
	
    String[] valueColumns = null;
    String chartType;
    String dualYAxis;
    String compMode;
    String timeSeries;
    
    JLabel titleLabel;
    JComboBox dualYAxisDropDown;
    JPanel innerPanel;
    
    int maxObjects = -1;
    
    public DualYAxisPanel(ICategory category, IFileInfo file, String[] args) {
        setCategory(category);
        setFile(file);
        // args must hold at least one element, and args[0] must be an integer string; otherwise
        // construction throws.
        maxObjects = Integer.valueOf(args[0]).intValue();
        TemplateInfo template = (TemplateInfo)file;
        // The template must supply ValueColumns, or split throws; the values are comma-separated.
        valueColumns = template.getValue("ValueColumns").split(",");
        chartType = template.getValue("ChartType");
        dualYAxis = template.getValue("DualYAxis");
        compMode = template.getValue("CompatibilityMode");
        timeSeries = template.getValue("TimeSeries");
        //suppress DualYAxis in compatibility mode or if its not a 2D chart
        if( (compMode != null && compMode.equalsIgnoreCase("true")) ||
            chartType.equalsIgnoreCase("Pie") || 
            chartType.equalsIgnoreCase("Gauge") ||
            chartType.equalsIgnoreCase("Scatter") ||
            chartType.equalsIgnoreCase("Bubble") ||
            chartType.equalsIgnoreCase("Donut")) 
        {
            // Forcing "false" limits the axis drop-down to a single "Y-Axis 1" item.
            dualYAxis = "false";
        }
        //suppress DualYAxis if its a Custom chart with its timeseries property set to false
        if (chartType.equalsIgnoreCase("Custom") && timeSeries.equalsIgnoreCase("false")) {
            dualYAxis = "false";
        }
        
        // Order matters. createLayoutObjects builds the combo box, which populate reads and places
        // into innerPanel, and innerPanel is only added to this panel afterwards.
        createLayoutObjects();
        layoutObjects();
        populate(category, file);
        setupTemplateUpdaters();
        
        //add to the dualYAxisPanel
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = .1;
        c.weighty = 0.1;
        c.fill = GridBagConstraints.NONE;
        add(innerPanel, c);
        
        
    }
    
    protected void createLayoutObjects() {
        titleLabel = new JLabel(Workbench.getLocalizer().getLabel("XTNT_YAXIS"));
        List<String> dualYAxisItems = new ArrayList<String>();
        
        // dualYAxis must be non-null here; it comes from the template unless forced above.
        if (dualYAxis.equalsIgnoreCase("true")) {
        	dualYAxisItems.add("Y-Axis 1");
        	dualYAxisItems.add("Y-Axis 2");
        } else {
        	dualYAxisItems.add("Y-Axis 1");	
        }

        dualYAxisDropDown = new JComboBox(dualYAxisItems.toArray(new String[0]));
        // On every axis change, every parameter is renamed. The name is cut at its first '.', and
        // the axis number is appended for axis 2. For example, "Pen" becomes "Pen.2", and "Pen.2"
        // becomes "Pen" again for axis 1.
        dualYAxisDropDown.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            	// get all parameters from template.
            	Iterator<Parameter> i = ((TemplateCategory)getCategory()).getParameterList().iterator();
                while(i.hasNext()) {
                	Parameter p = i.next();
                	// Get the parameter name
                	String name = p.getName();
                	// length of name without .i suffix
                	int markerIndex = name.indexOf(".");
                	// if .i suffix exists trim it off, else use the name as is.
                	if (markerIndex > -1 ) 
                		name = name.substring(0,markerIndex);
                	// Get the y axis index from the drop down box.
                	int targetParam = dualYAxisDropDown.getSelectedIndex()+1;
                	// adjustment for indexing
                	if (targetParam==-1) targetParam = 1;
                	// set new name
                	if (targetParam == 1) p.setName(name);
                	else p.setName(name+"."+Integer.toString(targetParam));
                	// refresh the parameter component
                    p.refreshComponents(p.getValue());
                }
            }
        });
    }

    protected void layoutObjects() {
    	
    } 
    
    public void populate(ICategory category, IFileInfo file) {
        JPanel pensPanel = new JPanel(new GridBagLayout());
        pensPanel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints d = new GridBagConstraints();
        d.anchor = GridBagConstraints.LINE_START;
        d.insets = ParameterPanel.parameterPanelInsets;
        
        JPanel typePanel = new JPanel(new GridBagLayout());
        typePanel.setBorder(BorderFactory.createEtchedBorder());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = ParameterPanel.parameterPanelInsets;
        // get all parameters from template.
    	Iterator<Parameter> i = ((TemplateCategory)category).getParameterList().iterator();
        while(i.hasNext()) {
        	Parameter p = i.next();        
        	// Get the parameter name
        	String paramName = p.getName();
        	// length of name without .i suffix
        	int markerIndex = paramName.indexOf(".");
        	// if .i suffix exists trim it off, else use the name as is.
        	if (markerIndex > -1) 
        		paramName = paramName.substring(0,markerIndex);
        	// Get the y axis index from the drop down box.
        	int targetParam = dualYAxisDropDown.getSelectedIndex()+1;
        	// adjustment for indexing
        	if (targetParam==-1) targetParam = 1;
        	// set new name
        	if (targetParam == 1) p.setName(paramName);
        	else p.setName(paramName+"."+Integer.toString(targetParam));
        	
            JLabel label = p.getDisplayLabelComponent();
            JComponent comp = p.getDisplayComponent();
            label.setLabelFor(comp);
            p.refreshComponents(p.getValue());
            //Add the label and component to the panel for display.
            gbc.gridx = 0;
            // gridy starts at GridBagConstraints.RELATIVE (-1), so the first parameter lands in
            // row 0 and each later one in the next row.
            gbc.gridy = gbc.gridy + 1;
            gbc.weightx = .1;
            gbc.fill = GridBagConstraints.NONE;
            typePanel.add(label, gbc);
            gbc.gridx = 1;
            gbc.weightx = .9;
            gbc.fill = GridBagConstraints.NONE;
            typePanel.add(comp, gbc);
        }
        
        // innerPanel is rebuilt on every call. Only the instance built during construction is
        // added to this panel.
        innerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ParameterPanel.parameterPanelInsets;

        // The label and combo box share row 0. The parameter panel below spans two columns in row
        // 1.
        JLabel idLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_YAXIS_ID"));
        idLabel.setLabelFor(dualYAxisDropDown);
        innerPanel.add(idLabel, c);
        c.fill = GridBagConstraints.NONE;
        dualYAxisDropDown.setPreferredSize(new Dimension(100,23));
        innerPanel.add(dualYAxisDropDown, c); 
        c.gridy = c.gridy + 1;
        c.gridwidth = 2;
        innerPanel.add(typePanel,c);
        
    }

    public void setupTemplateUpdaters() {
    }
}
