/*
 * Builds an editor for per-pen chart parameters in which each template parameter is one shared
 * edit slot that gets renamed to point at a single numbered entry at a time. The constructor reads
 * the value columns, the chart type and the axis flags from the template. createLayoutObjects
 * builds the two drop-downs and their listeners. populate then places the parameters' components
 * under the drop-downs in innerPanel, and the constructor adds innerPanel to the panel. Choosing a
 * value column renames each PenType parameter to PenType.N, and choosing a pen ID renames every
 * other parameter to Name.ID before refreshing its components.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.util.StringUtil;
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
 * This panel is used as a custom editor for chart template pen details.
 * A drop-down lists the ValueColumns (and ValueColumns2 for custom time series
 * charts with dual Y axis) and selects which PenType parameter is edited.
 * A second drop-down lists the pen IDs and selects which of the other pen
 * parameters are edited.
 *
 */

public class DataSeriesIDPanel extends AbstractCustomPanel {

    /**
     * Comma-split ValueColumns; followed by valueColumns2, these give the data series drop-down
     * its entries in order.
     */
    String valueColumns[] = null;
    /**
     * Stays null unless the chart type is Custom and both TimeSeries and DualYAxis are true.
     */
    String valueColumns2[] = null;
    String chartType;
    String dualYAxis;
    String timeSeries;
    JLabel titleLabel;
    JComboBox dataSeriesDropDown;
    JComboBox  penDetailsDropDown;
    JPanel innerPanel;
    /**
     * Highest pen ID offered; it holds -1 only until the constructor reads args[0].
     */
    int maxObjects=-1;

	/**
	 * Public constructor
	 *
	 * @param category
	 *            : the Category to which the template file belongs to
	 * @param file
	 *            : the current file object being editing
	 * @param args
	 *            : additional arguments specific to customization
	 */
	public DataSeriesIDPanel(ICategory category, IFileInfo file, String[] args) {
		setCategory(category);
		setFile(file);
		// args must have a numeric first entry; a null, empty or non-numeric args throws here,
		// before any component is built.
		maxObjects = Integer.valueOf(args[0]);

		TemplateInfo template = (TemplateInfo) file;
		// Get the Value Columns
		valueColumns = template.getValue("ValueColumns").split(",");
		// Get the Chart Type
		chartType = template.getValue("ChartType");
		// Get if Dual Y Axis is required or not
		dualYAxis = template.getValue("DualYAxis");
		// Get if Time Series is required or not
		timeSeries = template.getValue("TimeSeries");


		// All three tests ignore case, so "CUSTOM" or "TRUE" also load the second column list;
		// createLayoutObjects repeats this same test before it reads valueColumns2.
		if (chartType.equalsIgnoreCase("Custom") && timeSeries.equalsIgnoreCase("true") && dualYAxis.equalsIgnoreCase("true") ) {
			valueColumns2 = template.getValue("ValueColumns2").split(",");
		}


		// Order matters: populate reads the selections of the drop-downs made in
		// createLayoutObjects, and the add below needs the innerPanel that populate creates.
		createLayoutObjects();
		layoutObjects();
		populate(category, file);
		setupTemplateUpdaters();

		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = .1;
		c.weighty = .1;
		// With fill NONE and small weights, innerPanel keeps its preferred size and sits in the
		// top-left corner instead of stretching.
		c.fill = GridBagConstraints.NONE;
		this.add(innerPanel, c);
	}

	/**
	 * Creates the components
	 */
	@Override
	protected void createLayoutObjects() {

		titleLabel = new JLabel(Workbench.getLocalizer().getLabel("XTNT_PEN_DETAILS"));

		List<String> dataSeriesItems = new ArrayList<String>();
		List<String> penItems = new ArrayList<String>();

		for (int i = 0; i <= valueColumns.length - 1; i++) {
			dataSeriesItems.add(valueColumns[i]);
		}

		if (chartType.equalsIgnoreCase("Custom") && timeSeries.equalsIgnoreCase("true") && dualYAxis.equalsIgnoreCase("true") ) {
			for (int i = 0; i <= valueColumns2.length - 1; i++) {
				dataSeriesItems.add(valueColumns2[i]);
			}
		}

		// Pen IDs are the strings "1" to maxObjects, so 3 gives "1", "2", "3"; a value of zero or
		// less leaves the list empty.
		for (int j = 1; j <= maxObjects; j++) {
			penItems.add(String.valueOf(j));
		}

		dataSeriesDropDown = new JComboBox<String>(dataSeriesItems.toArray(new String[0]));
		dataSeriesDropDown.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Runs on every item event, including the deselect event; both passes use the
				// current selection, so the names end up the same.
				Iterator<Parameter> i = ((TemplateCategory) getCategory()).getParameterList().iterator();
				while (i.hasNext()) {
					Parameter p = i.next();
					String name = p.getName();
					// Only the text before the first dot is kept as the base name, so a suffix
					// from an earlier choice, such as PenType.2, is replaced rather than added to.
					int markerIndex = name.indexOf(".");
					if (markerIndex > -1) {
						name = name.substring(0, markerIndex);
					}
					if ("PenType".equalsIgnoreCase(name)) {
						// IDs are 1-based: selecting the third column (index 2) renames the
						// parameter to PenType.3.
						int targetParam = dataSeriesDropDown.getSelectedIndex() + 1;
						if (targetParam == -1) {
							targetParam = 1;
						}
						p.setName(name + "." + targetParam);
						p.refreshComponents(p.getValue());
					}
				}
			}
		});

		penDetailsDropDown = new JComboBox<String>(penItems.toArray(new String[0]));
		penDetailsDropDown.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Iterator<Parameter> i = ((TemplateCategory) getCategory()).getParameterList().iterator();
				while (i.hasNext()) {
					Parameter p = i.next();
					String name = p.getName();
					int markerIndex = name.indexOf(".");
					if (markerIndex > -1) {
						name = name.substring(0, markerIndex);
					}
					// Every parameter other than PenType follows the pen ID, including ones that
					// populate did not place on screen.
					if (!("PenType".equalsIgnoreCase(name))) {
						String targetParam = (String) penDetailsDropDown.getSelectedItem();
						// An empty or missing selection, as when maxObjects yields no pen IDs,
						// falls back to pen 1.
						if (StringUtil.isNullOrEmpty(targetParam))
							targetParam = "1";
						p.setName(name + "." + targetParam);
						p.refreshComponents(p.getValue());
					}
				}
			}
		});
	}

	@Override
	protected void layoutObjects() {
		// No code needed
	}

	/**
	 * Fills out the content based on the template parameters
	 *
	 * @param category
	 *            : the category to which the file belongs to
	 * @param file
	 *            : the current file object being editing
	 */
	@Override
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

		// Sorts the parameters into typePanel and pensPanel, giving each its current numbered name
		// before its label and component are fetched and refreshed.
		Iterator<Parameter> i = ((TemplateCategory) category).getParameterList().iterator();
		while (i.hasNext()) {
			Parameter p = i.next();
			String paramName = p.getName();
			int markerIndex = paramName.indexOf(".");
			if (markerIndex > -1) {
				paramName = paramName.substring(0, markerIndex);
			}
			// PenType rows go to typePanel. Other parameters go to pensPanel only when chartType
			// is exactly Custom or Line (case-sensitive, unlike the constructor) or when the base
			// name is PenColor; the rest are not shown.
			if ("PenType".equalsIgnoreCase(paramName)) {
				int targetParam = dataSeriesDropDown.getSelectedIndex() + 1;
				if (targetParam == -1) {
					targetParam = 1;
				}
				p.setName(paramName + "." + targetParam);
				JLabel label = p.getDisplayLabelComponent();
				JComponent comp = p.getDisplayComponent();
				label.setLabelFor(comp);
				p.refreshComponents(p.getValue());
				gbc.gridx = 0;
				// gridy starts at GridBagConstraints.RELATIVE (-1), so the first increment puts
				// the first row at 0 and each later parameter one row lower.
				gbc.gridy++;
				gbc.weightx = .1;
				gbc.fill = GridBagConstraints.NONE;
				typePanel.add(label, gbc);
				gbc.gridx = 1;
				gbc.weightx = .9;
				gbc.fill = GridBagConstraints.NONE;
				typePanel.add(comp, gbc);
			}else if ("Custom".equals(chartType) || "Line".equals(chartType)
						|| "PenColor".equalsIgnoreCase(paramName)) {
				String targetParam = (String) penDetailsDropDown.getSelectedItem();
				if (StringUtil.isNullOrEmpty(targetParam))
					targetParam = "1";
				p.setName(paramName + "." + targetParam);
				JLabel label = p.getDisplayLabelComponent();
				JComponent comp = p.getDisplayComponent();
				label.setLabelFor(comp);
				p.refreshComponents(p.getValue());
				d.gridx = 0;
				d.gridy++;
				d.weightx = .1;
				d.fill = GridBagConstraints.NONE;
				pensPanel.add(label, d);
				d.gridx = 1;
				d.weightx = .9;
				d.fill = GridBagConstraints.NONE;
				pensPanel.add(comp, d);

			}
		}

		innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ParameterPanel.parameterPanelInsets;
		// The value column row and typePanel appear only for Custom charts, using rows 0 to 3;
		// other charts show just the pen ID row and pensPanel, in rows 0 and 1.
		if ("Custom".equals(chartType)) {
			JLabel valueColumnsLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_VALUE_COLUMNS"));
			valueColumnsLabel.setLabelFor(dataSeriesDropDown);
			innerPanel.add(valueColumnsLabel, c);
			c.fill = GridBagConstraints.NONE;
			dataSeriesDropDown.setPreferredSize(new Dimension(100, 23));
			// gridx is left RELATIVE, so each drop-down sits to the right of its label in the same
			// row.
			innerPanel.add(dataSeriesDropDown, c);
			c.gridy++;
			c.gridwidth = 2;
			innerPanel.add(typePanel, c);
			c.gridy++;
			c.gridwidth = 1;
		}

		JLabel idLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_PEN_ID"));
		idLabel.setLabelFor(penDetailsDropDown);
		innerPanel.add(idLabel, c);
		c.fill = GridBagConstraints.NONE;
		penDetailsDropDown.setPreferredSize(new Dimension(100, 23));
		innerPanel.add(penDetailsDropDown, c);
		c.gridy++;
		c.gridwidth = 2;
		// gridwidth 2 lets the parameter panel span both the label column and the drop-down
		// column.
		innerPanel.add(pensPanel, c);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setupTemplateUpdaters() {
		// No Code needed
	}


}
