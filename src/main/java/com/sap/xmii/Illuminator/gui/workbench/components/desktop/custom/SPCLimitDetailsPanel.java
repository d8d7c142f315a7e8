/*
 * Edits how the text of twelve SPC limit lines is shown: six limits for an upper chart and six for
 * a lower one, each with a show-text checkbox, a font size field and a font style combo. When the
 * file's class type is iSPCChart, each row also gets horizontal and vertical alignment combos and
 * a reverse-color checkbox. createLayoutObjects fills the per-limit control arrays, and
 * layoutObjects places them in two titled sub-panels. populate copies template values into the
 * controls, and setupTemplateUpdaters attaches listeners that write each change back under the
 * parameter names chosen for the limit index. The other methods index arrays that only
 * createLayoutObjects fills, so it must run before them.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Implements the base panel's hooks for building controls, laying them out, loading values and
 * wiring updates; every hook uses the same limit index (0 to 11) into the parallel control arrays
 * below.
 */
public class SPCLimitDetailsPanel extends AbstractCustomPanel {

	/**
	 * Items offered by every horizontal alignment combo; populate selects the template value among
	 * them.
	 */
	private static final String[] hAlignments = { "L", "C", "R" };

	/**
	 * Items offered by every vertical alignment combo, filled and read the same way as
	 * hAlignments.
	 */
	private static final String[] vAlignments = { "AUTO", "U", "D" };

	/**
	 * Each control array below is indexed by the limit constants at the end of the class, so index
	 * 6 is always the lower chart's UCL row.
	 */
	private JCheckBox[] showLimitTextBox;

	/**
	 * Stays null unless the class type is iSPCChart, so every access to it sits behind that same
	 * check.
	 */
	private JComboBox[] horizontalTextAlignmentBox;

	private JComboBox[] verticalTextAlignmentBox;

	private JNoFormatNumericTextField[] fontSizeField;

	private JComboBox[] fontStyleBox;

	private JCheckBox[] reverseColorBox;

	/**
	 * Total number of limit rows; the upper chart uses indices 0 to 5 and the lower chart 6 to 11,
	 * split at LIMIT_AMOUNT / 2.
	 */
	private static final int LIMIT_AMOUNT = 12;

	private String fileType = null;

	/**
	 * Replaced on each layoutPanel call, so after layout these fields hold the lower panel's
	 * labels; layoutSubcomponents compares row labels against their text.
	 */
	private JLabel uclLabel = new JLabel();
	private JLabel clLabel = new JLabel();
	private JLabel lclLabel = new JLabel();
	private JLabel uslLabel = new JLabel();
	private JLabel targetLabel = new JLabel();
	private JLabel lslLabel = new JLabel();

	public SPCLimitDetailsPanel(ICategory category, IFileInfo file, String[] args) {
		super(category, file, args);
	}

	@Override
	protected void createLayoutObjects() {
		// The array type is JCheckBox, but each slot holds a WorkbenchCheckBox.
		showLimitTextBox = new WorkbenchCheckBox[LIMIT_AMOUNT];
		// The class-type test ignores case; only for iSPCChart are the alignment and reverse-color
		// arrays created, and the later code repeats the test before touching them.
		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			horizontalTextAlignmentBox = new JComboBox[LIMIT_AMOUNT];
			verticalTextAlignmentBox = new JComboBox[LIMIT_AMOUNT];
		}
		fontSizeField = new JNoFormatNumericTextField[LIMIT_AMOUNT];
		fontStyleBox = new JComboBox[LIMIT_AMOUNT];
		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			reverseColorBox = new WorkbenchCheckBox[LIMIT_AMOUNT];
		}

		// The style list is fetched once and the same array seeds all twelve style combos; the
		// cast requires file to also be a ValueHolder, or it throws ClassCastException.
		final FontStylePopulator populator = new FontStylePopulator();
		Object[] fontStyles = populator.get((ValueHolder) file, null, false);

		for (int i = 0; i < LIMIT_AMOUNT; i++) {
			showLimitTextBox[i] = new WorkbenchCheckBox();
			if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
				horizontalTextAlignmentBox[i] = new JComboBox<String>(hAlignments);
				verticalTextAlignmentBox[i] = new JComboBox<String>(vAlignments);
			}
			// A three-column field starting at 10, which populate overwrites with the template's
			// value.
			fontSizeField[i] = new JNoFormatNumericTextField(3);
			fontSizeField[i].setText(10);
			fontStyleBox[i] = new JComboBox<Object>(fontStyles);
			if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
				reverseColorBox[i] = new WorkbenchCheckBox();
			}
		}

	}

	@Override
	protected void layoutObjects() {
		// Splits the twelve rows in half: the upper panel starts at index 0 and the lower panel at
		// index 6.
		JPanel upperPanel = layoutPanel("XGRP_UPPER_CHART", 0, LIMIT_AMOUNT / 2);
		JPanel lowerPanel = layoutPanel("XGRP_LOWER_CHART", LIMIT_AMOUNT / 2, LIMIT_AMOUNT);

		// Both sub-panels share column 0 with weighty 0.5 each, so they are stacked and split any
		// extra height evenly.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumSquareInsets;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		add(upperPanel, c);

		c.gridy = 1;
		add(lowerPanel, c);
	}

	/**
	 * Builds one titled group: a header row at gridy 0, then six limit rows starting at index
	 * begin. gridx stays RELATIVE, so each add lands in the next column of the current row, and
	 * the order of adds decides which header sits over which control.
	 */
	private JPanel layoutPanel(String borderLabel, int begin, int end) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel(borderLabel)));

		GridBagConstraints c = new GridBagConstraints();

		// Only these three headers (show text, font size, font style) are used to name the row
		// controls for accessibility.
		JLabel[] columnLabels = new JLabel[3];

		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;

		c.anchor = GridBagConstraints.CENTER;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_LIMIT_TYPE"), c);

		JLabel show = Workbench.getLocalizer().getJLabel("XFLD_SHOW_LIMIT_TXT");
		columnLabels[0] = show;
		show.setHorizontalTextPosition(SwingConstants.CENTER);
		show.getAccessibleContext().setAccessibleName(show.getText());
		show.getAccessibleContext().setAccessibleDescription(show.getText());
		panel.add(show, c);

		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			String hAlignLbl = Workbench.getLocalizer().getLabel("XFLD_H_TEXT_ALIGN");
			String vAlignLbl = Workbench.getLocalizer().getLabel("XFLD_V_TEXT_ALIGN");
			// Turns each space into an HTML line break so a multi-word header stacks one word per
			// line; a label such as "Text Alignment" becomes "Text<BR>Alignment" inside the html
			// tags.
			hAlignLbl = hAlignLbl.replaceAll(" ", "<BR>");
			vAlignLbl = vAlignLbl.replaceAll(" ", "<BR>");
			JLabel hAlign = new JLabel("<html>" + hAlignLbl + "</html>");
			hAlign.setVerticalTextPosition(SwingConstants.CENTER);
			hAlign.setHorizontalAlignment(SwingConstants.CENTER);
			hAlign.setVerticalAlignment(SwingConstants.TOP);
			panel.add(hAlign, c);

			JLabel vAlign = new JLabel("<html>" + vAlignLbl + "</html>");
			vAlign.setVerticalTextPosition(SwingConstants.CENTER);
			vAlign.setHorizontalAlignment(SwingConstants.CENTER);
			vAlign.setVerticalAlignment(SwingConstants.TOP);
			panel.add(vAlign, c);
		}

		// Stored in slot 1 and used as a column header, in the same way as the show-text label.
		JLabel fontSize = Workbench.getLocalizer().getJLabel("XFLD_FONT_SIZE");
		columnLabels[1] = fontSize;
		fontSize.setHorizontalTextPosition(SwingConstants.CENTER);
		fontSize.getAccessibleContext().setAccessibleName(fontSize.getText());
		fontSize.getAccessibleContext().setAccessibleDescription(fontSize.getText());
		panel.add(fontSize, c);

		JLabel fontStyle = Workbench.getLocalizer().getJLabel("XFLD_FONT_STYLE");
		columnLabels[2] = fontStyle;
		fontStyle.setHorizontalTextPosition(SwingConstants.CENTER);
		fontStyle.getAccessibleContext().setAccessibleName(fontStyle.getText());
		fontStyle.getAccessibleContext().setAccessibleDescription(fontStyle.getText());
		panel.add(fontStyle, c);

		// This header closes the row, matching the reverse-color checkbox that layoutSubcomponents
		// adds last.
		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			JLabel reverse = Workbench.getLocalizer().getJLabel("XFLD_REVERSE_COLOR");
			reverse.setHorizontalTextPosition(SwingConstants.CENTER);
			panel.add(reverse, c);
		}

		// New label instances replace the field values on every call, so the upper panel's labels
		// are not shared with the lower one.
		uclLabel = Workbench.getLocalizer().getJLabel("XFLD_UCL");
		clLabel = Workbench.getLocalizer().getJLabel("XFLD_CENTER_LINE");
		lclLabel = Workbench.getLocalizer().getJLabel("XFLD_LCL");
		uslLabel = Workbench.getLocalizer().getJLabel("XFLD_USL");
		targetLabel = Workbench.getLocalizer().getJLabel("XFLD_TARGET");
		lslLabel = Workbench.getLocalizer().getJLabel("XFLD_LSL");

		// Rows follow UCL, center line, LCL, USL, target, LSL, the same order as the constants.
		// For the lower panel begin starts at 6, so the rows use indices 6 to 11.
		c.gridy = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(uclLabel, c);
		layoutSubcomponents(panel, c, begin, uclLabel, columnLabels);

		c.gridy++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(clLabel, c);
		begin++;
		layoutSubcomponents(panel, c, begin, clLabel, columnLabels);

		c.gridy++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(lclLabel, c);
		begin++;
		layoutSubcomponents(panel, c, begin, lclLabel, columnLabels);

		c.gridy++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(uslLabel, c);
		begin++;
		layoutSubcomponents(panel, c, begin, uslLabel, columnLabels);

		c.gridy++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(targetLabel, c);
		begin++;
		layoutSubcomponents(panel, c, begin, targetLabel, columnLabels);

		// Here begin is incremented before the label is added rather than after, but the index
		// still reaches begin + 5 for the LSL row.
		c.gridy++;
		begin++;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		panel.add(lslLabel, c);
		layoutSubcomponents(panel, c, begin, lslLabel, columnLabels);

		return panel;
	}

	/**
	 * Adds the controls of limit i to the current row in header order: show text, the two
	 * alignments (iSPCChart only), size, style, and reverse color (iSPCChart only). It also gives
	 * the show, size and style controls accessible names built from the row and column labels.
	 */
	private void layoutSubcomponents(JPanel panel, GridBagConstraints c, int i, JLabel label, JLabel[] columnLabels) {
		c.anchor = GridBagConstraints.CENTER;
		JCheckBox showLimitCheckBox = showLimitTextBox[i];
		JTextField fontSize = fontSizeField[i];
		JComboBox fontStyle = fontStyleBox[i];

		// These labels are not added to the panel; each only carries composed text and is tied by
		// setLabelFor to its control.
		JLabel rowLabelShowLimitText = new JLabel();
		JLabel rowLabelFontSize = new JLabel();
		JLabel rowLabelFontStyle = new JLabel();

		// Each of the three tests picks the header whose text equals one localized header. For a
		// row labeled UCL and the font size header, the composed text is the UCL text, a space,
		// then the font size text.
		for (int l = 0; l < columnLabels.length; l++) {

			if ((label.getText() == uclLabel.getText() || label.getText() == lclLabel.getText() || label.getText() == uslLabel.getText()
					|| label.getText() == lslLabel.getText() || label.getText() == clLabel.getText() || label.getText() == lslLabel.getText())
					&& columnLabels[l].getText() == Workbench.getLocalizer().getJLabel("XFLD_SHOW_LIMIT_TXT").getText()) {
				rowLabelShowLimitText.setText(label.getText() + " " + columnLabels[l].getText());
				rowLabelShowLimitText.getAccessibleContext().setAccessibleName(rowLabelShowLimitText.getText());
				rowLabelShowLimitText.getAccessibleContext().setAccessibleDescription(rowLabelShowLimitText.getText());
				rowLabelShowLimitText.setLabelFor(showLimitCheckBox);
			}

			if ((label.getText() == uclLabel.getText() || label.getText() == lclLabel.getText() || label.getText() == uslLabel.getText()
					|| label.getText() == lslLabel.getText() || label.getText() == clLabel.getText() || label.getText() == lslLabel.getText())
					&& columnLabels[l].getText() == Workbench.getLocalizer().getJLabel("XFLD_FONT_SIZE").getText()) {
				rowLabelFontSize.setText(label.getText() + " " + columnLabels[l].getText());
				rowLabelFontSize.getAccessibleContext().setAccessibleName(rowLabelFontSize.getText());
				rowLabelFontSize.getAccessibleContext().setAccessibleDescription(rowLabelFontSize.getText());
				rowLabelFontSize.setLabelFor(fontSize);
			}

			if ((label.getText() == uclLabel.getText() || label.getText() == lclLabel.getText() || label.getText() == uslLabel.getText()
					|| label.getText() == lslLabel.getText() || label.getText() == clLabel.getText() || label.getText() == lslLabel.getText())
					&& columnLabels[l].getText() == Workbench.getLocalizer().getJLabel("XFLD_FONT_STYLE").getText()) {
				rowLabelFontStyle.setText(label.getText() + " " + columnLabels[l].getText());
				rowLabelFontStyle.getAccessibleContext().setAccessibleName(rowLabelFontStyle.getText());
				rowLabelFontStyle.getAccessibleContext().setAccessibleDescription(rowLabelFontStyle.getText());
				rowLabelFontStyle.setLabelFor(fontStyle);
			}

		}

		// These adds must keep the same order as the headers in layoutPanel, or controls would sit
		// under the wrong column.
		panel.add(showLimitCheckBox, c);

		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			panel.add(horizontalTextAlignmentBox[i], c);
			panel.add(verticalTextAlignmentBox[i], c);
		}

		panel.add(fontSize, c);
		panel.add(fontStyle, c);
		if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
			panel.add(reverseColorBox[i], c);
		}
	}

	/**
	 * Loads stored values into the twelve rows, mapping each index to its six parameter names
	 * through the switch. If setupTemplateUpdaters has already run, these setters fire its
	 * listeners, which write the values back while listenersEnabled is true.
	 */
	@Override
	public void populate(ICategory category, IFileInfo file) {
		TemplateInfo template = (TemplateInfo) file;
		int n = LIMIT_AMOUNT;

		for (int i = 0; i < n; i++) {

			// Starting values so that every name is assigned before use; each case below
			// overwrites all six.
			String showText = "", horizontalAlignment = "", verticalAlignment = "", fontSize = "", fontStyle = "", reverseColor = "";

			// Each case maps one limit index to its parameter names; with n fixed at LIMIT_AMOUNT,
			// i never reaches the default branch.
			switch (i) {
			case UpperUCL:

				showText = "ShowUpperUCLText";
				horizontalAlignment = "UpperUCLHorizontalTextAlignment";
				verticalAlignment = "UpperUCLVerticalTextAlignment";
				fontSize = "UpperUCLFontSize";
				fontStyle = "UpperUCLFontStyle";
				reverseColor = "UpperUCLReverseColoring";

				break;

			case UpperCL:

				showText = "ShowUpperCLText";
				horizontalAlignment = "UpperCLHorizontalTextAlignment";
				verticalAlignment = "UpperCLVerticalTextAlignment";
				fontSize = "UpperCLFontSize";
				fontStyle = "UpperCLFontStyle";
				reverseColor = "UpperCLReverseColoring";

				break;

			case UpperLCL:

				showText = "ShowUpperLCLText";
				horizontalAlignment = "UpperLCLHorizontalTextAlignment";
				verticalAlignment = "UpperLCLVerticalTextAlignment";
				fontSize = "UpperLCLFontSize";
				fontStyle = "UpperLCLFontStyle";
				reverseColor = "UpperLCLReverseColoring";

				break;

			case UpperUSL:

				showText = "ShowUpperUSLText";
				horizontalAlignment = "UpperUSLHorizontalTextAlignment";
				verticalAlignment = "UpperUSLVerticalTextAlignment";
				fontSize = "UpperUSLFontSize";
				fontStyle = "UpperUSLFontStyle";
				reverseColor = "UpperUSLReverseColoring";

				break;

			case UpperTarget:

				showText = "ShowUpperTargetText";
				horizontalAlignment = "UpperTargetHorizontalTextAlignment";
				verticalAlignment = "UpperTargetVerticalTextAlignment";
				fontSize = "UpperTargetFontSize";
				fontStyle = "UpperTargetFontStyle";
				reverseColor = "UpperTargetReverseColoring";

				break;

			case UpperLSL:

				showText = "ShowUpperLSLText";
				horizontalAlignment = "UpperLSLHorizontalTextAlignment";
				verticalAlignment = "UpperLSLVerticalTextAlignment";
				fontSize = "UpperLSLFontSize";
				fontStyle = "UpperLSLFontStyle";
				reverseColor = "UpperLSLReverseColoring";

				break;

			case LowerUCL:

				showText = "ShowLowerUCLText";
				horizontalAlignment = "LowerUCLHorizontalTextAlignment";
				verticalAlignment = "LowerUCLVerticalTextAlignment";
				fontSize = "LowerUCLFontSize";
				fontStyle = "LowerUCLFontStyle";
				reverseColor = "LowerUCLReverseColoring";

				break;

			case LowerCL:

				showText = "ShowLowerCLText";
				horizontalAlignment = "LowerCLHorizontalTextAlignment";
				verticalAlignment = "LowerCLVerticalTextAlignment";
				fontSize = "LowerCLFontSize";
				fontStyle = "LowerCLFontStyle";
				reverseColor = "LowerCLReverseColoring";

				break;

			case LowerLCL:

				showText = "ShowLowerLCLText";
				horizontalAlignment = "LowerLCLHorizontalTextAlignment";
				verticalAlignment = "LowerLCLVerticalTextAlignment";
				fontSize = "LowerLCLFontSize";
				fontStyle = "LowerLCLFontStyle";
				reverseColor = "LowerLCLReverseColoring";

				break;

			case LowerUSL:

				showText = "ShowLowerUSLText";
				horizontalAlignment = "LowerUSLHorizontalTextAlignment";
				verticalAlignment = "LowerUSLVerticalTextAlignment";
				fontSize = "LowerUSLFontSize";
				fontStyle = "LowerUSLFontStyle";
				reverseColor = "LowerUSLReverseColoring";

				break;

			case LowerTarget:

				showText = "ShowLowerTargetText";
				horizontalAlignment = "LowerTargetHorizontalTextAlignment";
				verticalAlignment = "LowerTargetVerticalTextAlignment";
				fontSize = "LowerTargetFontSize";
				fontStyle = "LowerTargetFontStyle";
				reverseColor = "LowerTargetReverseColoring";

				break;

			case LowerLSL:

				showText = "ShowLowerLSLText";
				horizontalAlignment = "LowerLSLHorizontalTextAlignment";
				verticalAlignment = "LowerLSLVerticalTextAlignment";
				fontSize = "LowerLSLFontSize";
				fontStyle = "LowerLSLFontStyle";
				reverseColor = "LowerLSLReverseColoring";

				break;

			default:
				throw new LHException("invalid type");
			}

			// The stored value is wrapped and read as a boolean; if booleanValue throws, the error
			// is logged and the checkbox keeps its current state.
			VariantData var = new VariantData(template.getValue(showText));
			try {
				boolean val = false;
				if (var != null)
					val = var.booleanValue();
				showLimitTextBox[i].setSelected(val);
			} catch (Exception e) {
				ConsoleLogger.error(e);
			}

			// On a non-editable JComboBox, setSelectedItem with a value that is not among its
			// items leaves the current selection as it was.
			if (this.file.getClassType().equalsIgnoreCase("iSPCChart")) {
				horizontalTextAlignmentBox[i].setSelectedItem(template.getValue(horizontalAlignment));
				verticalTextAlignmentBox[i].setSelectedItem(template.getValue(verticalAlignment));
			}

			// The stored value replaces the field's starting 10; the style is then selected among
			// the shared font style items.
			fontSizeField[i].setText(template.getValue(fontSize));
			fontStyleBox[i].setSelectedItem(template.getValue(fontStyle));
			if (this.file.getClassType().equalsIgnoreCase("iSPCChart")) {
				// Read like the show-text value: a failed conversion is logged and the checkbox is
				// left unchanged.
				var = new VariantData(template.getValue(reverseColor));
				try {
					if (var != null)
						reverseColorBox[i].setSelected(var.booleanValue());
				} catch (Exception e) {
					ConsoleLogger.error(e);
				}
			}

		}
	}

	/**
	 * Attaches one write-back listener to each control of every row. Each call adds listeners
	 * rather than replacing them, so a second call would write every change twice.
	 */
	@Override
	public void setupTemplateUpdaters() {
		TemplateInfo template = (TemplateInfo) file;
		int n = LIMIT_AMOUNT;

		for (int i = 0; i < n; i++) {

			// Declared final so the anonymous listeners below can capture them; every non-throwing
			// path through the switch must assign each exactly once.
			final String showText, horizontalAlignment, verticalAlignment, fontSize, fontStyle, reverseColor;

			// Uses the same index-to-name mapping as populate; a change in one switch must be made
			// in the other, or loading and saving would use different parameters.
			switch (i) {
			case UpperUCL:

				showText = "ShowUpperUCLText";
				horizontalAlignment = "UpperUCLHorizontalTextAlignment";
				verticalAlignment = "UpperUCLVerticalTextAlignment";
				fontSize = "UpperUCLFontSize";
				fontStyle = "UpperUCLFontStyle";
				reverseColor = "UpperUCLReverseColoring";

				break;

			case UpperCL:

				showText = "ShowUpperCLText";
				horizontalAlignment = "UpperCLHorizontalTextAlignment";
				verticalAlignment = "UpperCLVerticalTextAlignment";
				fontSize = "UpperCLFontSize";
				fontStyle = "UpperCLFontStyle";
				reverseColor = "UpperCLReverseColoring";

				break;

			case UpperLCL:

				showText = "ShowUpperLCLText";
				horizontalAlignment = "UpperLCLHorizontalTextAlignment";
				verticalAlignment = "UpperLCLVerticalTextAlignment";
				fontSize = "UpperLCLFontSize";
				fontStyle = "UpperLCLFontStyle";
				reverseColor = "UpperLCLReverseColoring";

				break;

			case UpperUSL:

				showText = "ShowUpperUSLText";
				horizontalAlignment = "UpperUSLHorizontalTextAlignment";
				verticalAlignment = "UpperUSLVerticalTextAlignment";
				fontSize = "UpperUSLFontSize";
				fontStyle = "UpperUSLFontStyle";
				reverseColor = "UpperUSLReverseColoring";

				break;

			case UpperTarget:

				showText = "ShowUpperTargetText";
				horizontalAlignment = "UpperTargetHorizontalTextAlignment";
				verticalAlignment = "UpperTargetVerticalTextAlignment";
				fontSize = "UpperTargetFontSize";
				fontStyle = "UpperTargetFontStyle";
				reverseColor = "UpperTargetReverseColoring";

				break;

			case UpperLSL:

				showText = "ShowUpperLSLText";
				horizontalAlignment = "UpperLSLHorizontalTextAlignment";
				verticalAlignment = "UpperLSLVerticalTextAlignment";
				fontSize = "UpperLSLFontSize";
				fontStyle = "UpperLSLFontStyle";
				reverseColor = "UpperLSLReverseColoring";

				break;

			case LowerUCL:

				showText = "ShowLowerUCLText";
				horizontalAlignment = "LowerUCLHorizontalTextAlignment";
				verticalAlignment = "LowerUCLVerticalTextAlignment";
				fontSize = "LowerUCLFontSize";
				fontStyle = "LowerUCLFontStyle";
				reverseColor = "LowerUCLReverseColoring";

				break;

			case LowerCL:

				showText = "ShowLowerCLText";
				horizontalAlignment = "LowerCLHorizontalTextAlignment";
				verticalAlignment = "LowerCLVerticalTextAlignment";
				fontSize = "LowerCLFontSize";
				fontStyle = "LowerCLFontStyle";
				reverseColor = "LowerCLReverseColoring";

				break;

			case LowerLCL:

				showText = "ShowLowerLCLText";
				horizontalAlignment = "LowerLCLHorizontalTextAlignment";
				verticalAlignment = "LowerLCLVerticalTextAlignment";
				fontSize = "LowerLCLFontSize";
				fontStyle = "LowerLCLFontStyle";
				reverseColor = "LowerLCLReverseColoring";

				break;

			case LowerUSL:

				showText = "ShowLowerUSLText";
				horizontalAlignment = "LowerUSLHorizontalTextAlignment";
				verticalAlignment = "LowerUSLVerticalTextAlignment";
				fontSize = "LowerUSLFontSize";
				fontStyle = "LowerUSLFontStyle";
				reverseColor = "LowerUSLReverseColoring";

				break;

			case LowerTarget:

				showText = "ShowLowerTargetText";
				horizontalAlignment = "LowerTargetHorizontalTextAlignment";
				verticalAlignment = "LowerTargetVerticalTextAlignment";
				fontSize = "LowerTargetFontSize";
				fontStyle = "LowerTargetFontStyle";
				reverseColor = "LowerTargetReverseColoring";

				break;

			case LowerLSL:

				showText = "ShowLowerLSLText";
				horizontalAlignment = "LowerLSLHorizontalTextAlignment";
				verticalAlignment = "LowerLSLVerticalTextAlignment";
				fontSize = "LowerLSLFontSize";
				fontStyle = "LowerLSLFontStyle";
				reverseColor = "LowerLSLReverseColoring";

				break;

			default:
				throw new LHException("invalid type");
			}

			// Stores the checkbox state as a boolean under this limit's show-text name.
			showLimitTextBox[i].addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (!listenersEnabled)
						return;
					// SELECTED writes true; DESELECTED writes false.
					template.setValue(showText, e.getStateChange() == ItemEvent.SELECTED ? true : false);
				}
			});

			// Both alignment combos write their selected item under this limit's alignment names.
			if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
				horizontalTextAlignmentBox[i].addItemListener(new ParamComboBoxListener(template, horizontalAlignment));
				verticalTextAlignmentBox[i].addItemListener(new ParamComboBoxListener(template, verticalAlignment));
			}

			// Every insert or remove writes the field's full text, so typing 12 into an empty
			// field writes 1, then 12.
			fontSizeField[i].getDocument().addDocumentListener(new ParamDocListener(template, fontSize));
			fontStyleBox[i].addItemListener(new ParamComboBoxListener(template, fontStyle));
			if (file.getClassType().equalsIgnoreCase("iSPCChart")) {
				// Stores the reverse-color checkbox state as a boolean, gated by listenersEnabled
				// like the show-text checkbox.
				reverseColorBox[i].addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						if (!listenersEnabled)
							return;
						template.setValue(reverseColor, e.getStateChange() == ItemEvent.SELECTED ? true : false);
					}
				});
			}

		}
	}

	/**
	 * Checked first by every listener in this class; while it is false, control changes are not
	 * written to the template.
	 */
	private boolean listenersEnabled = true;

	/**
	 * Writes a combo's selection to one template parameter. A selection change fires a DESELECTED
	 * event for the old item and a SELECTED event for the new one; both read getSelectedItem from
	 * the source, so the new value is written twice.
	 */
	private class ParamComboBoxListener implements ItemListener {

		private TemplateInfo template;

		private String param;

		public ParamComboBoxListener(TemplateInfo template, String param) {
			this.template = template;
			this.param = param;
		}

		public void itemStateChanged(ItemEvent e) {
			if (!listenersEnabled)
				return;
			// The value comes from the combo itself rather than the event's item, so both events
			// write the current selection.
			Object val = ((JComboBox) e.getSource()).getSelectedItem();
			template.setValue(param, val);
		}

	}

	/**
	 * Copies the whole text of a field's document into one template parameter after each edit.
	 */
	private class ParamDocListener implements DocumentListener {

		private TemplateInfo template;

		private String param;

		public ParamDocListener(TemplateInfo template, String param) {
			this.template = template;
			this.param = param;
		}

		private void update(DocumentEvent e) {
			if (!listenersEnabled)
				return;
			Document doc = e.getDocument();
			// If reading the text fails, txt keeps its empty starting value and that empty text is
			// written.
			String txt = "";
			try {
				txt = doc.getText(0, doc.getLength());
			} catch (BadLocationException e1) {
			}
			template.setValue(param, txt);
		}

		/**
		 * All three callbacks route to update, so any kind of document change writes the current
		 * text.
		 */
		public void changedUpdate(DocumentEvent e) {
			update(e);
		}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}

	}

	/**
	 * These indices are both the switch cases and the array positions, and must follow the row
	 * order in layoutPanel. Each lower constant equals its upper counterpart plus 6, so LowerUCL
	 * (6) is UpperUCL (0) plus 6.
	 */
	private static final int UpperUCL = 0;

	private static final int UpperCL = 1;

	private static final int UpperLCL = 2;

	private static final int UpperUSL = 3;

	private static final int UpperTarget = 4;

	private static final int UpperLSL = 5;

	private static final int LowerUCL = 6;

	private static final int LowerCL = 7;

	private static final int LowerLCL = 8;

	private static final int LowerUSL = 9;

	private static final int LowerTarget = 10;

	private static final int LowerLSL = 11;

}
