/*
 * A modal Swing dialog that edits a chart component's display settings. It covers per-pen options
 * for any of 32 pens, scaling and decimal options shared by all pens, and single-value editors for
 * colors, fonts, boolean features, text settings and numeric settings, each picked from a
 * dropdown. Every editor control is given a Swing name equal to the property key it currently
 * edits, and its listener stores each change in a pending map under that name. getValue and
 * getBooleanValue prefer a pending entry and otherwise ask TemplateObjectUtils for the component's
 * current value; saveToComponent later writes every pending entry back through
 * TemplateObjectUtils.setObjectValue. Listeners look up the control's name only when an event
 * fires, so a control must be renamed before it is filled, or the loaded value lands under the old
 * key.
 */
package com.sap.xmii.applet.chart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.localization.StringResources;
import com.sap.xmii.applet.chart.ChartApplet;
import com.sap.xmii.applet.chart.ChartComponent;
import com.sap.xmii.applet.common.ColorPanel;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.applet.util.TemplateObjectUtils;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registered as the item listener of eight combo boxes: the pen chooser, the five category
 * choosers, the line style combo and the Y axis orientation combo. All of their events arrive in
 * itemStateChanged.
 */
public class ChartPropertiesDialog extends AppletOKCancelDialog implements ItemListener {
    /**
     * Target whose properties are read and written by key; its logger also receives this dialog's
     * debug and error output.
     */
    private ChartComponent component;
    private JLabel lblColors, lblFonts, lblFeatures, lblMiscStrings, lblMiscValues;

    private JComboBox choiceColors =       new JComboBox();
    private JComboBox choiceFonts =        new JComboBox();
    private JComboBox choiceFeatures =     new JComboBox();
    private JComboBox choiceMiscStrings =  new JComboBox();
    private JComboBox choiceMiscValues =   new JComboBox();
    private JComboBox choicePens =         new JComboBox();

    private JCheckBox     itemFeature = new JCheckBox();
    private FontPanel				fontPanel = new FontPanel();
    private JTextField    itemMiscString = new JTextField(30);
    /**
     * One editor reused for whichever numeric setting choiceMiscValues has selected; its name is
     * switched to that setting's key.
     */
    private JNoFormatNumericTextField				itemMiscValue = new JNoFormatNumericTextField(0.0, 4, 10, false);

    private JLabel		  lblDecimals;
    /**
     * One-based pen number from 1 to 32, appended to per-pen keys; combo index 2 gives pen 3 and
     * keys such as MinRange.3.
     */
    private int 		  nSelectedPen;
    private JNoFormatNumericTextField				itfDecimals = new JNoFormatNumericTextField(0.0, 1, 5, false);
    private JNoFormatNumericTextField dtfMinRange = new JNoFormatNumericTextField(0.00, 8, 20, true);
    private JNoFormatNumericTextField dtfMaxRange = new JNoFormatNumericTextField(0.00, 8, 20, true);
    private JCheckBox cbAutoScale;
    private JCheckBox cbUseServerScaling;
    /**
     * Pen color editor. A listener in the constructor stores its button's new foreground color
     * under the panel's current name, such as PenColor.1.
     */
    private ColorPanel cpPenColor = null;
    private ColorPanel							itemColor = null;
    private JNoFormatNumericTextField			lineThicknessField = new JNoFormatNumericTextField(0.0, 4, 10, true);
    /**
     * The selected index, 0 to 2, is stored as the Integer LineStyle.n for the current pen, and
     * the same index is read back to select the entry.
     */
    private JComboBox							lineStyleField = new JComboBox(new String[] {"Solid", "Dashed", "Dotted"});

    private JLabel		  lblGlobal, lblGlobalDecimals;
    private JCheckBox	  cbGlobalAutoScale, cbGlobalServerScaling, cbZeroBasedScale, 
    												cbUseGlobalRanges, cbUseGlobalDecimals;
    private JNoFormatNumericTextField 	itfGlobalDecimals = new JNoFormatNumericTextField(0.0, 1, 5, false);
    private JNoFormatNumericTextField	dtfGlobalMinRange = new JNoFormatNumericTextField(0.00, 8, 20, true);
    private JNoFormatNumericTextField	dtfGlobalMaxRange = new JNoFormatNumericTextField(0.00, 8, 20, true);
    private JCheckBox	  cbShowYAxis;
    private JComboBox	  comboYAxisOrientation;
    private JCheckBox	  cbShowYAxisLabel;
    private JCheckBox	  cbUsePenForLabel;
    private JTextField	  tfYAxisLabel;

    /**
     * Property keys offered by the colors dropdown; the dropdown shows them from strSortedColors,
     * so in sorted order rather than this order.
     */
    private String[] strColors = {
    "ChartBackgroundColor",			/*   0 */
    "ChartBorderColor",				/*   1 */
    "CustomLabelColor", 			/*   2 */
    "HorizontalGridColor",			/*   3 */
    "LegendBackgroundColor",		/*   4 */
    "LegendBorderColor",			/*   5 */
    "LegendSelectionBorderColor",	/*   6 */
    "LegendLabelColor",				/*   7 */
    "MainBackgroundColor",			/*   8 */
    "MainBorderColor",				/*   9 */
    "TitleColor",					/*  10 */
    "VerticalGridColor",			/*  11 */
    "XAxisTickColor",				/*  12 */
    "XAxisTickHighlightColor",		/*  13 */
    "XAxisLabelColor",
    "YAxisTickColor",
    "YAxisTickHighlightColor",
    "YAxisLabelColor",
    };

    /**
     * Font prefixes, shown unsorted. Each one yields three keys by appending FontFace, FontStyle
     * and FontSize; for example, Title gives TitleFontSize.
     */
    private String[] strFonts = {
                       "Legend", "Title", "XAxis", "YAxis",
    };

    /**
     * Boolean property keys, edited one at a time through the itemFeature check box.
     */
    private String[] strFeatures = {
			   "LegendShowValues", "LegendShowTagName", "LegendShowTagDescription", "LegendOnTop", "LegendUsePenColor", "ThreeD", "XAxisThreeD",
			   "YAxisThreeD", 
			   "UseScreenResolution", "ZeroBasedCenterline", "InterpolateLines", "ShowTitle", "ShowLegend", "ShowHorizontalGrid", "ShowVerticalGrid", "ShowXAxis", "ShowYAxis",
			   "ShowTagDescription", 
			   "ShowTimeControl", "ShowMouseTracking", "ShowScooter", "ShowLines", "ShowAppToolBar", "ShowMessageArea", "ShowMouseTrackingBackground", 
			   "ShowMouseTrackingTagName", "ShowMouseTrackingXValue", "ShowMouseTrackingYValue", 
			   "ShowMouseTrackingValues", "ShowMouseTrackingDatalinkValue", "ShowValueByMarker", "UseLocaleFormat", "XAxisShowTicks",
			   "XAxisShowLabels", "XAxisLabelAutoRotation", "UsePenNameForXAxisLabel",
			   "YAxisShowTicks", "YAxisShowLabels", "YAxisUsePenColor", "YAxisLabelAutoRotation", "AllowMultipleYAxes", 
			   "AutoDistributePens", "UsePenNameForYAxisLabel", "UseLocaleFormat", "UseServerTimeZone", "UpdateDataOnZoom",
			   "FirstDatasetDeterminesLabels", "IncludeValueInLabel"
    };

    /**
     * Text property keys edited through itemMiscString; each value is stored as the raw field
     * text.
     */
    private String[] strMiscStrings = {
    		  "DateFormat", "XAxisDateFormat", "XAxisTimeFormat", "YAxisDateFormat", "YAxisTimeFormat", 
    		  "LegendDescriptionLabel", "Title", "XAxisNumberFormat", "XAxisLabel", "YAxisNumberFormat",
    		  "YAxisLabel"
    };

    /**
     * Numeric property keys edited through itemMiscValue.
     */
    private String[] strMiscValues = { 
    		"BarMarginSpacing", "BarGroupSpacing", "BarSpacing", "GaugeStartAngle", "GaugeSweepAngle",
			"HorizontalGridLineCount", "LegendWidth", "LegendHeight", "LegendOrientation", "MarkerSize", 
			"MarkerValueSpread", "VerticalGridLineCount", "XAxisLabelDepth", "XAxisMajorTickCount",
			"XAxisMinorTickCount", "XAxisRotationAngle", "XAxisTicksPerLabel", "XAxisWidth",
			"YAxisMajorTickCount", "YAxisMinorTickCount", "YAxisRotationAngle", 
			"YAxisTicksPerLabel", "YAxisWidth"
    };

    private String[] strPenFeatures = { 
			"ShowYAxis", "ShowYAxisLabel", "UsePenForLabel", 
			"UseServerScaling", "AutoScale"
    };

    private String[] strPenStrings = { 
			"Decimals", "MinRange", "MaxRange", "LineThickness", "YAxisOrientation", "YAxisLabel"
    };

    /**
     * Current selections of the category dropdowns, refreshed by show, updateToolTips and
     * itemStateChanged.
     */
    private String strSelectedColor;
    private String strSelectedFont;
    private String strSelectedFeature;
    private String strSelectedMiscString;
    private String strSelectedMiscValue;

    /**
     * Sorted copies of the key arrays. They are static, so they are built once and shared by every
     * instance of this dialog.
     */
    private static String[] strSortedFeatures = null;
    private static String[] strSortedColors = null;
    private static String[] strSortedMiscStrings = null;
    private static String[] strSortedMiscValues = null;

    /**
     * Fills each static sorted array the first time it is null, by copying the matching instance
     * array into a list and sorting it. The sort uses natural String order, which compares
     * case-sensitively character by character: ChartBackgroundColor comes before ChartBorderColor
     * because 'a' sorts before 'o'. Once an array is set, later calls leave it alone. This must
     * run before any dropdown model is built from these arrays.
     */
    private void prepareDropdowns() {
	if (strSortedFeatures == null) {
	    List<String> sortedFeatures = new ArrayList<String>();
	    for (int i = 0, n = strFeatures.length; i < n; ++i) {
		sortedFeatures.add(strFeatures[i]);	
	    }
	    Collections.sort(sortedFeatures);
	    strSortedFeatures = sortedFeatures.toArray(new String[0]);
	}

	if (strSortedColors == null) {
	    List<String> sortedFeatures = new ArrayList<String>();
	    for (int i = 0, n = strColors.length; i < n; ++i) {
		sortedFeatures.add(strColors[i]);	
	    }
	    Collections.sort(sortedFeatures);
	    strSortedColors = sortedFeatures.toArray(new String[0]);
	}

 	if (strSortedMiscStrings == null) {
	    List<String> sortedFeatures = new ArrayList<String>();
	    for (int i = 0, n = strMiscStrings.length; i < n; ++i) {
		sortedFeatures.add(strMiscStrings[i]);	
	    }
	    Collections.sort(sortedFeatures);
	    strSortedMiscStrings = sortedFeatures.toArray(new String[0]);
	}

	if (strSortedMiscValues == null) {
	    List<String> sortedFeatures = new ArrayList<String>();
	    for (int i = 0, n = strMiscValues.length; i < n; ++i) {
		sortedFeatures.add(strMiscValues[i]);	
	    }
	    Collections.sort(sortedFeatures);
	    strSortedMiscValues = sortedFeatures.toArray(new String[0]);
	}
    }

    /**
     * Builds every control and the layout but loads no values; show fills them later. The two
     * color panels are created first because buildGlobalPanel, called further down, already places
     * cpPenColor. Labels come from both the resource argument and the inherited localizer.
     */
    public ChartPropertiesDialog(ChartApplet parentApplet, ChartComponent component, StringResources resource) {
		super(LHUtilFunctions.getFrame(parentApplet), resource.getLabel("XTIT_CHART_PROPERTIES"), resource);
		cpPenColor = new ColorPanel(parentApplet.isAccessiblity());
		cpPenColor.getAccessibleContext().setAccessibleName(resource.getLabel("XTOL_PEN_COLOR"));
		itemColor = new ColorPanel(parentApplet.isAccessiblity());

		this.component = component;

		setLayout(new GridBagLayout());
		setFont(new Font("Dialog", Font.PLAIN, 11));

		lblColors =    new JLabel(localizer.getLabel("XFLD_COLORS"));
		lblFonts =     new JLabel(localizer.getLabel("XFLD_FONTS"));
		lblFeatures =  new JLabel(localizer.getLabel("XFLD_FEATURES"));
		lblMiscStrings = new JLabel(localizer.getLabel("XFLD_STRING_SETTINGS"));
		lblMiscValues  = new JLabel(localizer.getLabel("XFLD_NUMBER_SETTINGS"));
		lblGlobalDecimals = new JLabel(localizer.getLabel("XFLD_DECIMALS"));

		lblDecimals  = new JLabel(localizer.getLabel("XFLD_DECIMALS"));
		lblGlobal 	 = new JLabel(localizer.getLabel("XTIT_ALL_PENS"));
		lblGlobal.setFocusable(true);
		cbGlobalAutoScale = new JCheckBox(localizer.getLabel("XCKL_AUTO_SCALE"));
		cbGlobalServerScaling = new JCheckBox(localizer.getLabel("XCKL_SERVER_SCALE"));
		cbAutoScale  = new JCheckBox(localizer.getLabel("XCKL_AUTO_SCALE"));
		cbUseServerScaling = new JCheckBox(localizer.getLabel("XCKL_SERVER_SCALE"));
		cbZeroBasedScale = new JCheckBox(localizer.getLabel("XCKL_ZERO_BASED_SCALE"));
		cbUseGlobalRanges = new JCheckBox(localizer.getLabel("XCKL_USE"));
		cbUseGlobalDecimals = new JCheckBox(localizer.getLabel("XCKL_USE_GLOBAL_DECIMALS"));

		// Labels run from Pen 1 to Pen 32; throughout the dialog, combo index i stands for pen i +
		// 1.
		String[] pens = new String[32];
		for(int i = 0; i < 32; i++)
		    pens[i] = new String("Pen " + (i + 1));

		choicePens.setModel(new DefaultComboBoxModel(pens));
		// Changing the pen reloads every per-pen control through itemStateChanged.
		choicePens.addItemListener(this);
	
		itfDecimals.setMinimumSize(new Dimension(70, 23));
		itfGlobalDecimals.setMinimumSize(new Dimension(70, 23));

		cbShowYAxis = new JCheckBox(localizer.getLabel("XCKL_SHOW_Y_AXIS"));
		DefaultComboBoxModel model = new DefaultComboBoxModel(); 
		model.addElement("Left");
		model.addElement("Right");
		comboYAxisOrientation = new JComboBox(model);
		cbShowYAxisLabel = new JCheckBox(localizer.getLabel("XCKL_SHOW_Y_AXIS_LABEL"));
		cbUsePenForLabel = new JCheckBox(localizer.getLabel("XCKL_USE_PEN_FOR_LABEL"));
		tfYAxisLabel = new JTextField(20);
		// Every control the global panel places must exist before this call, including the Y axis
		// controls just created; otherwise Container.add would receive null.
		JPanel topPanel = buildGlobalPanel();

		GridBagConstraints x = new GridBagConstraints();
		x.gridy = 0;
		x.weightx = 1.0;
		x.fill = GridBagConstraints.HORIZONTAL;
		x.gridwidth = 2;
		x.insets = new Insets(2, 1, 2, 1);
		add(topPanel, x);

		JPanel middlePanel  = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// The sorted arrays have to exist before the models below are built from them.
		prepareDropdowns();		
	
		// The color, feature, string and value choosers show sorted keys, while the font chooser
		// keeps its declared order.
		choiceColors.setModel(new DefaultComboBoxModel(strSortedColors));
		choiceColors.addItemListener(this);

		choiceFonts.setModel(new DefaultComboBoxModel(strFonts));
		choiceFonts.addItemListener(this);

		choiceFeatures.setModel(new DefaultComboBoxModel(strSortedFeatures));
		choiceFeatures.addItemListener(this);

		choiceMiscStrings.setModel(new DefaultComboBoxModel(strSortedMiscStrings));
		choiceMiscStrings.addItemListener(this);

		choiceMiscValues.setModel(new DefaultComboBoxModel(strSortedMiscValues));
		choiceMiscValues.addItemListener(this);

		// Each check box and text field gets a listener that stores edits under the name the
		// control carries when the event fires. Renaming a control in setPen or show therefore
		// retargets its listener without registering a new one.
		assignBoxListeners(cbAutoScale);
		assignBoxListeners(cbZeroBasedScale);
		assignBoxListeners(cbUseServerScaling);
		assignBoxListeners(cbGlobalAutoScale);
		assignBoxListeners(cbGlobalServerScaling);
		assignBoxListeners(cbUseGlobalDecimals);
		assignBoxListeners(cbUseGlobalRanges);

		assignBoxListeners(itemFeature);
		assignBoxListeners(cbShowYAxis);
		assignBoxListeners(cbShowYAxisLabel);
		assignBoxListeners(cbUsePenForLabel);

		assignDocListeners(itemMiscString);
		assignDocListeners(itemMiscValue);
		assignDocListeners(itfDecimals);
		assignDocListeners(dtfMinRange);
		assignDocListeners(dtfMaxRange);
		assignDocListeners(itfGlobalDecimals);
		assignDocListeners(dtfGlobalMinRange);
		assignDocListeners(dtfGlobalMaxRange);
		assignDocListeners(lineThicknessField);
		assignDocListeners(tfYAxisLabel);
		
		comboYAxisOrientation.addItemListener(this);
		lineStyleField.addItemListener(this);
		
		// Stores a font change as three keys built from the event source's name. For example, a
		// source named Title yields TitleFontFace, TitleFontStyle and TitleFontSize.
		fontPanel.addPropertyChangeListener("selectedFont", new PropertyChangeListener() {
		    public void propertyChange(PropertyChangeEvent evt) {
			Font newFont = (Font) evt.getNewValue();
			String param = ((java.awt.Component) evt.getSource()).getName();
			
			String fontFace = newFont.getFontName();
			// The face is cut at the first dot, so a font name Dialog.plain is stored as Dialog; a
			// name without a dot is kept whole.
			int marker = fontFace.indexOf(".");
			if (marker > -1)
			    fontFace = fontFace.substring(0, marker);
				
			setTempValue(param + "FontFace", fontFace);
			setTempValue(param + "FontStyle", newFont.getStyle());
			setTempValue(param + "FontSize", newFont.getSize());
		    }
		});

	// Only the foreground property carries the picked color, and other property changes on the
	// button are ignored. The key is the panel's name, which itemStateChanged and show set to the
	// selected color key.
	itemColor.getButton().addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("foreground")) {
				setTempValue(itemColor.getName(), evt.getNewValue());
			}
		}
	});

	cpPenColor.getButton().addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("foreground")) {
				setTempValue(cpPenColor.getName(), evt.getNewValue());
			}
		}
	});

	// These calls run after buildGlobalPanel made the pen color field read-only, so both color
	// fields end up editable.
	itemColor.getField().setEditable(true);
	cpPenColor.getField().setEditable(true);

	itemColor.getField().setToolTipText(resource.getLabel("XTOL_ITEM_COLOR"));
	cpPenColor.getField().setToolTipText(resource.getLabel("XTOL_PEN_COLOR"));
	

		// gridx stays RELATIVE, so each row's label, chooser and editor fill successive cells of
		// that row, and gridy moves on to the next category.
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(2, 1, 2, 1);

		middlePanel.add(lblColors, c);
		lblColors.setLabelFor(itemColor);
		middlePanel.add(choiceColors, c);
		middlePanel.add(itemColor, c);
		c.gridy++;
		c.fill = GridBagConstraints.NONE;

		middlePanel.add(lblFeatures, c);
		lblFeatures.setLabelFor(itemFeature);
		middlePanel.add(choiceFeatures, c);
		middlePanel.add(itemFeature, c);
		c.gridy++;

		middlePanel.add(lblMiscStrings, c);
		lblMiscStrings.setLabelFor(itemMiscString);
		middlePanel.add(choiceMiscStrings, c);
		middlePanel.add(itemMiscString, c);
		c.gridy++;

		middlePanel.add(lblMiscValues, c);
		lblMiscValues.setLabelFor(itemMiscValue);
		middlePanel.add(choiceMiscValues, c);
		middlePanel.add(itemMiscValue, c);
		c.gridy++;

		middlePanel.add(lblFonts, c); 
		lblFonts.setLabelFor(choiceFonts);
		middlePanel.add(choiceFonts, c);
		middlePanel.add(fontPanel, c);

		// The dialog's own rows are the draw options panel at row 0, the chart properties panel at
		// row 1 and the button panel at row 2, anchored to the trailing edge.
		x.gridy++;
		x.gridwidth = 2;
		add(middlePanel, x);

		middlePanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_CHART_PROPERTIES")));

		x.gridy++;
		x.anchor = GridBagConstraints.FIRST_LINE_END;

		add(okPanel, x);
		// Runs last, so every dropdown already holds its model and has a selection to describe.
		updateToolTips();
    }
    /**
     * Lays out the draw options panel as two blocks that share columns 2 and 3: global settings in
     * rows 0 to 3, then per-pen settings below them. maxheight captures the row of the global
     * check boxes, which is 3. The pen block therefore starts at row 4, and the pen color panel
     * lands at column 4, row 5, beside the pen decimals field.
     */
    private JPanel buildGlobalPanel() {
		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 2, 1, 2);
		c.gridx = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0;
		c.weighty = 0.01;
		c.gridheight = 6;
		topPanel.add(lblGlobal, c);
		c.gridx = 1;
		topPanel.add(new JLabel(), c);
		c.weightx = 0.01;
	
		c.gridy = 0;
		c.gridx = 2;
		c.gridheight = 1;
		topPanel.add(lblGlobalDecimals, c);
		lblGlobalDecimals.setLabelFor(itfGlobalDecimals);
		c.gridx = 3;
		topPanel.add(itfGlobalDecimals, c);
		c.gridy++;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_SCALE_MIN", dtfGlobalMinRange), c);
		c.gridx = 3;
		topPanel.add(dtfGlobalMinRange, c);
		c.gridy++;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_SCALE_MAX", dtfGlobalMaxRange), c);
		c.gridx = 3;
		topPanel.add(dtfGlobalMaxRange, c);
		c.gridwidth = 3;
		c.gridx = 2;
		c.gridy++;
		topPanel.add(buildGlobalCheckBoxes(),c);
			int maxheight = c.gridy;
			c.gridx = 4;
			// The use-global check boxes sit in column 4, at row 0 beside the global decimals
			// field and at row 2 beside the scale max field. The empty label fills row 1 between
			// them.
			c.gridy = 0;
			c.gridheight = 1;
			c.gridwidth = 2;
			topPanel.add(cbUseGlobalDecimals,c);
			c.gridy++;
			topPanel.add(new JLabel(),c);
			c.gridy++;
			topPanel.add(cbUseGlobalRanges,c);

		c.insets = new Insets(12, 2, 4, 2);
		JLabel individualPensLabel = new JLabel(localizer.getLabel("XGRP_INDIVIDUAL_PENS"));
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = maxheight + 1;
		c.weightx = 0;
		c.weighty = 0.01;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		topPanel.add(individualPensLabel, c);
		individualPensLabel.setLabelFor(choicePens);
		c.insets = new Insets(1, 2, 1, 2);
		
		c.gridy++;
		topPanel.add(choicePens, c);
		JLabel selectedPenLabel = new JLabel("");
		c.gridx = 2;
		c.gridy = maxheight + 1;
		topPanel.add(selectedPenLabel, c);
		
		c.weightx = 0.01;

		c.gridy++;
		c.gridx = 2;
		c.gridheight = 1;
		topPanel.add(lblDecimals, c);
		lblDecimals.setLabelFor(itfDecimals);
		c.gridx = 3;
		topPanel.add(itfDecimals, c);
		c.gridy++;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_SCALE_MIN", dtfMinRange), c);
		c.gridx = 3;
		topPanel.add(dtfMinRange, c);
		c.gridy++;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_SCALE_MAX", dtfMaxRange), c);
		c.gridx = 3;
		topPanel.add(dtfMaxRange, c);
		c.gridwidth = 2;
		c.gridy++;
		c.gridx = 2;
		c.gridheight = 2;
		topPanel.add(buildIndividualPenCheckBoxPanel(), c);
		c.gridy++;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_ORIENTATION", comboYAxisOrientation),c);
		c.gridx = 3;
		topPanel.add(comboYAxisOrientation,c);
		c.gridy++;
		c.gridwidth = 2;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_YAXIS_LABEL", tfYAxisLabel),c);
		c.gridx = 3;
		topPanel.add(tfYAxisLabel,c);

		c.gridy++;
		c.gridwidth = 1;
		c.gridx = 2;
		topPanel.add(localizer.getJLabel("XFLD_LINE_THICKNESS", lineThicknessField),c);
		c.gridx = 3;
		topPanel.add(lineThicknessField,c);
		c.gridx = 4;
		c.gridwidth = 1;
		topPanel.add(localizer.getJLabel("XFLD_LINE_STYLE", lineStyleField),c);
		c.gridx = 5;
		topPanel.add(lineStyleField, c);
		c.gridx = 4;
		c.gridy = maxheight + 2;
		c.fill = GridBagConstraints.HORIZONTAL;

		cpPenColor.getField().setEditable(false);
		topPanel.add(cpPenColor, c);
		// The tooltip is set on the panel, its field and its button, so hovering any part of the
		// pen color editor shows it.
		cpPenColor.setToolTipText(localizer.getLabel("XTOL_PEN_COLOR"));
		cpPenColor.getField().setToolTipText(localizer.getLabel("XTOL_PEN_COLOR"));
		cpPenColor.getButton().setToolTipText(localizer.getLabel("XTOL_PEN_COLOR"));

		topPanel.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XTIT_DRAW_OPTIONS")));
		return topPanel;
    }

	/**
	 * Builds each chooser's tooltip by joining its localized label, the selected key, the
	 * one-based position, the literal word of, the item count and the literal word selected. It
	 * also refreshes the strSelected fields and sets each editor's tooltip to its selected key.
	 * itemStateChanged later replaces a chooser's tooltip with its bare label.
	 */
	private void updateToolTips() {
		choiceColors.setToolTipText(localizer.getLabel("XFLD_COLORS") + (String)choiceColors.getSelectedItem() + 
		(choiceColors.getSelectedIndex() + 1) + "of " + choiceColors.getItemCount() + " selected");
		choiceMiscStrings.setToolTipText(localizer.getLabel("XFLD_STRING_SETTINGS") + (String)choiceMiscStrings.getSelectedItem() + 
		(choiceMiscStrings.getSelectedIndex()+1) + "of" + choiceMiscStrings.getItemCount() + "selected");
		choiceMiscValues.setToolTipText(localizer.getLabel("XFLD_NUMBER_SETTINGS") + (String)choiceMiscValues.getSelectedItem() + 
		(choiceMiscValues.getSelectedIndex()+1) + "of" + choiceMiscValues.getItemCount() + "selected");
		choiceFeatures.setToolTipText(localizer.getLabel("XFLD_FEATURES") + (String)choiceFeatures.getSelectedItem() + 
		(choiceFeatures.getSelectedIndex() + 1) + "of" + choiceFeatures.getItemCount() + "selected");
		choiceFonts.setToolTipText(localizer.getLabel("XFLD_FONTS") + (String)choiceFonts.getSelectedItem() + 
		(choiceFonts.getSelectedIndex() + 1) + "of" + choiceFonts.getItemCount() + "selected");
		itemColor.setToolTipText((String) choiceColors.getSelectedItem());
		fontPanel.setToolTipText((String) choiceFonts.getSelectedItem());
		strSelectedFeature = (String) choiceFeatures.getSelectedItem();
		itemFeature.setToolTipText(strSelectedFeature);
		strSelectedMiscString= (String) choiceMiscStrings.getSelectedItem();
		itemMiscString.setToolTipText(strSelectedMiscString);
		strSelectedMiscValue= (String) choiceMiscValues.getSelectedItem();
		itemMiscValue.setToolTipText(strSelectedMiscValue);
	}
    /**
     * The three global check boxes sit side by side in one row: auto scale, zero based scale, then
     * server scaling.
     */
    private Component buildGlobalCheckBoxes() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(cbGlobalAutoScale, c);
		c.gridx ++;
		panel.add(cbZeroBasedScale, c);
		c.gridx ++;
		panel.add(cbGlobalServerScaling, c);
	return panel;
    }
    /**
     * Per-pen check boxes in two rows: the scaling boxes in column 0, the Y axis boxes in column
     * 1, and use-pen-for-label in column 2 spanning both rows.
     */
    private Component buildIndividualPenCheckBoxPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.1;
		c.weighty = 0.1;
		panel.add(cbAutoScale, c);
		c.gridy = 1;
		panel.add(cbUseServerScaling, c);
		c.gridx  = 1;
		c.gridy  = 0;
		panel.add(cbShowYAxis, c);
		c.gridy = 1;
		panel.add(cbShowYAxisLabel, c);
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 2;
		panel.add(cbUsePenForLabel, c);
		return panel;
    }
    /**
     * Dispatches on the event source without testing the state change, so a selection change that
     * delivers both a deselect and a select event runs the branch twice. Each run reads the
     * combo's current selection, so both runs load the same values.
     */
    public void itemStateChanged(ItemEvent evt) {
		// setPen renames the per-pen controls first, so the listeners fired by the following
		// setText and setSelected calls store the loaded values under the new pen's keys. Loading
		// can therefore copy those values into the pending map, and saveToComponent writes them
		// back unchanged.
		if (evt.getSource() == choicePens) {
		   nSelectedPen = choicePens.getSelectedIndex() + 1;
		   setPen(nSelectedPen);
		   // Each cast assumes the type stored for that key: Color for the pen color, Double for
		   // ranges and thickness, Integer for decimals and indexes, String for the label.
		   cpPenColor.setColor((Color) getValue("PenColor."+nSelectedPen));
		   dtfMinRange.setText(((Double)getValue("MinRange."+nSelectedPen)).doubleValue()); 
		   dtfMaxRange.setText(((Double)getValue("MaxRange."+nSelectedPen)).doubleValue());
		   itfDecimals.setText(((Integer) getValue("Decimals."+nSelectedPen)).intValue());
		   cbAutoScale.setSelected(getBooleanValue("AutoScale."+nSelectedPen));
		   cbUseServerScaling.setSelected(getBooleanValue("UseServerScaling."+nSelectedPen));
		   lineThicknessField.setText(((Double) getValue("LineThickness."+nSelectedPen)).doubleValue());
		   lineStyleField.setSelectedIndex(((Integer) getValue("LineStyle."+nSelectedPen)).intValue());
		   cbShowYAxis.setSelected(getBooleanValue("ShowYAxis."+nSelectedPen));
		   comboYAxisOrientation.setSelectedIndex(((Integer) getValue("YAxisOrientation."+nSelectedPen)).intValue());
		   cbShowYAxisLabel.setSelected(getBooleanValue("ShowYAxisLabel."+nSelectedPen));
		   cbUsePenForLabel.setSelected(getBooleanValue("UsePenForLabel."+nSelectedPen));
		   tfYAxisLabel.setText((String) getValue("YAxisLabel."+nSelectedPen));
		   
		} else if (evt.getSource() == choiceColors) {
			// Points the single color editor at the chosen key before loading its color, so later
			// picks from the button are filed under the new key.
			strSelectedColor = (String) choiceColors.getSelectedItem();
			itemColor.setName(strSelectedColor);
			itemColor.setColor((Color) getValue(strSelectedColor));
			choiceColors.setToolTipText(localizer.getLabel("XFLD_COLORS"));
			itemColor.setToolTipText(strSelectedColor);
		} else if (evt.getSource() == choiceFonts) {
	    	// Reads the three keys derived from the selected prefix, for example XAxisFontFace,
	    	// XAxisFontStyle and XAxisFontSize, and builds a Font from them. The panel's listeners
	    	// are off while setSelectedFont runs and are switched back on afterwards.
	    	fontPanel.disableListeners();
		    strSelectedFont = (String) choiceFonts.getSelectedItem();
	    	choiceFonts.setToolTipText(localizer.getLabel("XFLD_FONTS"));
		    String strFontFace = (String) getValue(strSelectedFont+"FontFace");
		    int nFontStyle = ((Integer) getValue(strSelectedFont+"FontStyle")).intValue();
		    int nFontSize  = ((Integer) getValue(strSelectedFont+"FontSize")).intValue();

		    component.getLogger().debug("Assigning font to panel: " + strFontFace + ", " + nFontStyle + ", " + nFontSize);
	    	fontPanel.setToolTipText(strSelectedFont);
		    fontPanel.setSelectedFont(strSelectedFont, new Font(strFontFace, nFontStyle, nFontSize));
	    	fontPanel.enableListeners();
		} else if (evt.getSource() == choiceFeatures) {
			// getBooleanValue yields false when there is neither a pending Boolean nor a readable
			// component value, so such a feature shows unchecked.
			strSelectedFeature = (String) choiceFeatures.getSelectedItem();
			itemFeature.setToolTipText(strSelectedFeature);
			itemFeature.setName(strSelectedFeature);
			itemFeature.setSelected(getBooleanValue(strSelectedFeature));
			choiceFeatures.setToolTipText(localizer.getLabel("XFLD_FEATURES"));
		} else if (evt.getSource() == choiceMiscStrings) {
			strSelectedMiscString = (String) choiceMiscStrings.getSelectedItem();
			itemMiscString.setToolTipText(strSelectedMiscString);
			// The field is renamed before setText, so the document listener stores the loaded text
			// under the new key.
			itemMiscString.setName(strSelectedMiscString);
			itemMiscString.setText((String) getValue(strSelectedMiscString));
			choiceMiscStrings.setToolTipText(localizer.getLabel("XFLD_STRING_SETTINGS"));
		} else if (evt.getSource() == choiceMiscValues) {
			strSelectedMiscValue = (String) choiceMiscValues.getSelectedItem();
			itemMiscValue.setToolTipText(strSelectedMiscValue);
			itemMiscValue.setName(strSelectedMiscValue);
			// Accepts any Number and shows its integer part; a stored 12.7 is shown as 12.
			itemMiscValue.setText(((Number) getValue(strSelectedMiscValue)).intValue());
			choiceMiscValues.setToolTipText(localizer.getLabel("XFLD_NUMBER_SETTINGS"));
		} else if (evt.getSource() == lineStyleField) {
			// The combo index is stored, autoboxed to an Integer, as the current pen's line style;
			// Dotted is stored as 2.
			setTempValue("LineStyle."+nSelectedPen, lineStyleField.getSelectedIndex());
		} else if (evt.getSource() == comboYAxisOrientation) {
			// Left is stored as 0 and Right as 1 for the current pen.
			setTempValue("YAxisOrientation."+nSelectedPen,comboYAxisOrientation.getSelectedIndex());
		}
		 
    }
    /**
     * Sets nSelectedPen and renames every per-pen control to its key with the pen number appended;
     * pen 5 names the minimum field MinRange.5. The line style and orientation combos are renamed
     * too, though their branches in itemStateChanged build keys from nSelectedPen directly.
     */
    private void setPen(int selectedPen) {
		nSelectedPen = selectedPen;
		cpPenColor.setName("PenColor."+nSelectedPen);
		dtfMinRange.setName("MinRange."+nSelectedPen);
		dtfMaxRange.setName("MaxRange."+nSelectedPen);
		itfDecimals.setName("Decimals."+nSelectedPen);
		cbAutoScale.setName("AutoScale."+nSelectedPen);
		cbUseServerScaling.setName("UseServerScaling."+nSelectedPen);
		lineThicknessField.setName("LineThickness."+nSelectedPen);
		lineStyleField.setName("LineStyle."+nSelectedPen);
		cbShowYAxis.setName("ShowYAxis."+nSelectedPen);
		comboYAxisOrientation.setName("YAxisOrientation."+nSelectedPen);
		cbShowYAxisLabel.setName("ShowYAxisLabel."+nSelectedPen);
		cbUsePenForLabel.setName("UsePenForLabel."+nSelectedPen);
		tfYAxisLabel.setName("YAxisLabel."+nSelectedPen);
    }
    /**
     * Stores an autoboxed Boolean under the box's name at the moment of the event. A check box
     * fires this only when its state actually changes, so setSelected with the current state
     * records nothing.
     */
    public void assignBoxListeners(final JCheckBox box) {
		box.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent e) {
				setTempValue(box.getName(), e.getStateChange() == ItemEvent.SELECTED ? true : false);
		    }
		});
    }
    /**
     * Stores the whole field text as a String under the field's current name after every
     * insertion, removal or attribute change. setText can fire a removal and then an insertion, so
     * the last event leaves the new text in the map.
     */
    public void assignDocListeners(final JTextField field) {
		field.getDocument().addDocumentListener(new DocumentListener() {
		    private void update(DocumentEvent e) {
			setTempValue(field.getName(), field.getText());
		    }

		    public void changedUpdate(DocumentEvent e) {
			update(e);
		    }

		    public void insertUpdate(DocumentEvent e) {
			update(e);
		    }
		    
		    public void removeUpdate(DocumentEvent e) {
			update(e);
		    }
		});
    }
    /**
     * Overload resolution picks this version for fields declared as JNoFormatNumericTextField. It
     * stores a Double when the field allows decimals and an Integer otherwise, converting the text
     * with the field's own getDouble or getInt.
     */
    public void assignDocListeners(final JNoFormatNumericTextField field) {
		field.getDocument().addDocumentListener(new DocumentListener() {
		    private void update(DocumentEvent e) {
			if(field.isAllowDecimals()){
				setTempValue(field.getName(), field.getDouble());
			}else{
				setTempValue(field.getName(), field.getInt());
			}
		    }

		    public void changedUpdate(DocumentEvent e) {
			update(e);
		    }

		    public void insertUpdate(DocumentEvent e) {
			update(e);
		    }
		    
		    public void removeUpdate(DocumentEvent e) {
			update(e);
		    }
		});
    }
    /**
     * Loads values for pen 1 and for every other editor, then packs the dialog and shows it at a
     * fixed size as a modal dialog. Because it is modal, the final super.show() returns only after
     * the dialog is hidden. Pending edits from an earlier show remain in vals, so getValue returns
     * them in place of the component's values.
     */
    public void show(ChartComponent newTarget) {
		nSelectedPen = 1;
		
		// Pen 1 is loaded the same way as the pen branch of itemStateChanged: rename first, then
		// fill.
		setPen(nSelectedPen);
		cpPenColor.setColor((Color) getValue("PenColor."+nSelectedPen));
		dtfMinRange.setText(((Double)getValue("MinRange."+nSelectedPen)).doubleValue()); 
		dtfMaxRange.setText(((Double)getValue("MaxRange."+nSelectedPen)).doubleValue());
		itfDecimals.setText(((Integer)getValue("Decimals."+nSelectedPen)).intValue());
		cbAutoScale.setSelected(getBooleanValue("AutoScale."+nSelectedPen));
		cbUseServerScaling.setSelected(getBooleanValue("UseServerScaling."+nSelectedPen));
		lineThicknessField.setText(((Double) getValue("LineThickness."+nSelectedPen)).doubleValue());
		lineStyleField.setSelectedIndex(((Integer) getValue("LineStyle."+nSelectedPen)).intValue());
		cbShowYAxis.setSelected(getBooleanValue("ShowYAxis."+nSelectedPen));
		comboYAxisOrientation.setSelectedIndex(((Integer) getValue("YAxisOrientation."+nSelectedPen)).intValue());
		cbShowYAxisLabel.setSelected(getBooleanValue("ShowYAxisLabel."+nSelectedPen));
		cbUsePenForLabel.setSelected(getBooleanValue("UsePenForLabel."+nSelectedPen));
		tfYAxisLabel.setText((String) getValue("YAxisLabel."+nSelectedPen));
		
		// The global controls are named only here, not in the constructor. The decimals field is
		// named before setText, so its listener records under GlobalDecimals. The min and max
		// fields and the use-global check boxes are filled before they are named, so any events
		// that filling fires are recorded under the name each control had before.
		itfGlobalDecimals.setName("GlobalDecimals");
		itfGlobalDecimals.setText( ((Integer)getValue("GlobalDecimals")).intValue());

		dtfGlobalMinRange.setText( ((Double)getValue("GlobalMinRange")).doubleValue());
		dtfGlobalMinRange.setName("GlobalMinRange");

		dtfGlobalMaxRange.setText(((Double)getValue("GlobalMaxRange")).doubleValue());
		dtfGlobalMaxRange.setName("GlobalMaxRange");

		cbGlobalAutoScale.setName("GlobalAutoScale");
		cbGlobalAutoScale.setSelected(getBooleanValue("GlobalAutoScale"));

		cbGlobalServerScaling.setName("GlobalServerScaling");
		cbGlobalServerScaling.setSelected(getBooleanValue("GlobalServerScaling"));

		cbUseGlobalRanges.setSelected(getBooleanValue("UseGlobalRanges"));
		cbUseGlobalRanges.setName("UseGlobalRanges");

		cbUseGlobalDecimals.setSelected(getBooleanValue("UseGlobalDecimals"));
		cbUseGlobalDecimals.setName("UseGlobalDecimals");
		cbZeroBasedScale.setSelected(getBooleanValue("ZeroBasedScale"));
		cbZeroBasedScale.setName("ZeroBasedScale");
		
		// The color, font, feature, string and number editors are pointed at each chooser's
		// current selection, which on a fresh dialog is the first entry, and then loaded.
		strSelectedColor = (String) choiceColors.getSelectedItem();
		itemColor.setName(strSelectedColor);
		itemColor.setColor((Color) getValue(strSelectedColor));

		strSelectedFont = (String) choiceFonts.getSelectedItem();
		String strFontFace = (String) getValue(strSelectedFont+"FontFace");
		int nFontStyle = ((Integer) getValue(strSelectedFont+"FontStyle")).intValue();
		int nFontSize  = ((Integer) getValue(strSelectedFont+"FontSize")).intValue();
		fontPanel.setSelectedFont(strSelectedFont, new Font(strFontFace, nFontStyle, nFontSize));

		strSelectedFeature = (String) choiceFeatures.getSelectedItem();
		itemFeature.setName(strSelectedFeature);
		itemFeature.setSelected(getBooleanValue(strSelectedFeature));

		strSelectedMiscString = (String) choiceMiscStrings.getSelectedItem();
		itemMiscString.setName(strSelectedMiscString);
		itemMiscString.setText((String) getValue(strSelectedMiscString));

		strSelectedMiscValue = (String) choiceMiscValues.getSelectedItem();
		itemMiscValue.setName(strSelectedMiscValue);
		itemMiscValue.setText(((Integer) getValue(strSelectedMiscValue)).intValue());

		addNotify();
		// The dialog is sized once from its components' preferred sizes and then locked against
		// resizing.
		pack();

		setResizable(false);
		setModal(true);
		super.show();
    }
    /**
     * Keys are full property names such as MinRange.3, TitleFontSize or GlobalDecimals. Values are
     * Boolean, String, Integer, Double or Color, depending on the control that stored them. As a
     * HashMap it accepts a null key, which setValue later skips.
     */
    private Map vals = new HashMap(); // hold unsaved changes
    private Object getTempValue(String key) {
		return vals.get(key);
    }
    /**
     * The last write wins, so a later edit of the same key replaces the earlier one; each write is
     * logged at debug level.
     */
    private void setTempValue(String key, Object val) {
		component.getLogger().debug("setTempValue: "+key+", "+val);
		vals.put(key,val);
    }
    /**
     * Pushes every pending entry to the component in the map's unspecified order. setValue catches
     * and logs failures per key, so one failing key does not stop the rest. The map is not
     * emptied, so a second call writes the same values again.
     */
    public void saveToComponent() {
		Map.Entry entry;
		for (Object obj : vals.entrySet()) {
			entry = (Map.Entry)obj;
		    setValue ( (String) entry.getKey(), entry.getValue());
		}
    }
    /**
     * A non-null pending entry wins over the component's value, and a pending null counts as
     * absent. If the lookup throws, the error is logged and Integer 0 is returned.
     */
    private Object getValue(String key) {
		try{
			Object tempVal = vals.get(key);
			if (tempVal != null)
			    return tempVal;
			return TemplateObjectUtils.getObjectValue(component, key, null);
		} catch (Exception e) {
		    component.getLogger().error(e);
		}
		return new Integer(0);
    }

    /**
     * Unlike getValue, only a pending Boolean counts here; a pending value of any other type falls
     * through to the component, which is read with false as its default. Any exception, such as a
     * non-Boolean component value failing the cast, is logged and yields false. For example, a
     * pending TRUE under AutoScale.2 returns true without touching the component.
     */
    private boolean getBooleanValue(String key) {
		try{
			Object tempVal = vals.get(key);
			if (tempVal != null && tempVal instanceof Boolean) {
			    return ((Boolean)tempVal).booleanValue();
			}
			Boolean bool = (Boolean) TemplateObjectUtils.getObjectValue(component, key, new Boolean(false));
			return bool.booleanValue();
		} catch (Exception e) {
		    component.getLogger().error(e);
		}
		return false;    	
    }
    /**
     * Entries with a null key are dropped here, so values recorded for a control that had no name
     * never reach the component. Other keys are written through TemplateObjectUtils, and any
     * failure is logged.
     */
    private void setValue(String key, Object value) {
		try {
			if (key == null)
			    return;
	
			TemplateObjectUtils.setObjectValue(component, key, value);
		} catch (Exception e) {
		    component.getLogger().error(e);
		}
    }

}
