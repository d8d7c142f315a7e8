package com.sap.xmii.applet.chart.dialogs;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for selecting a font name, style and size with a sample preview.
 */
public class FontPanel extends JPanel implements ItemListener, DocumentListener {
	/**
	 * Text shown in the preview label in the selected font.
	 */
	private static final String SAMPLE_STRING = "Xyz 1.2";

	private JComboBox fonts = new JComboBox();
	private JComboBox styles = new JComboBox();
	private JNoFormatNumericTextField size = new JNoFormatNumericTextField(4);
	private JLabel example = new JLabel();

	private Font font = null;
	@SuppressWarnings("unused")
	private boolean bIsDialogOpen = false;
	/**
	 * The order must match the Font style constants PLAIN=0, BOLD=1, ITALIC=2, BOLD|ITALIC=3,
	 * because selected indexes and style values are used interchangeably.
	 */
	private static final String[] STYLE_LIST = { "Plain", "Bold", "Italic",
			"Bold Italic" };

	/**
	 * Default constructor.
	 */
	public FontPanel() {
		fonts.setModel(new DefaultComboBoxModel(getToolkit().getFontList()));
		styles.setModel(new DefaultComboBoxModel(STYLE_LIST));
		example.setText(SAMPLE_STRING);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = .01;
		c.insets = new Insets(0, 0, 0, 2);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(fonts, c);
		c.insets = new Insets(0, 2, 0, 2);
		add(styles, c);
		add(size, c);
		c.weightx = 1;
		c.insets = new Insets(0, 20, 0, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		add(example, c);
		example.setMinimumSize(new Dimension(80, 48));
		example.setPreferredSize(new Dimension(160, 48));
		example.setMaximumSize(new Dimension(240, 48));
		// Run before enableListeners so the initial fill of the controls fires no change events.
		setFontLabel();
		enableListeners();
	}

	/**
	 * Updates the tool tip strings for all subcomponents.
	 */
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// Each subcomponent gets the panel's text plus a suffix naming its role.
		fonts.setToolTipText(text + " Font");
		styles.setToolTipText(text + " Font Style");
		size.setToolTipText(text + " Font Size");
		example.setToolTipText(text + " Font Example");
	}

	/**
	 * Sets the panel name and a certain font as the selected font for this
	 * font panel.
	 * 
	 * @param newfont
	 *            - The selected font.
	 */
	public void setSelectedFont(String name, Font newfont) {
		super.setName(name);
		this.font = newfont;
		setFontLabel();
	}

	public Font getSelectedFont() {
		return this.font;
	}

	/**
	 * Updates the controls and the sample from the current font.
	 */
	private void setFontLabel() {
		if (font == null) {
			return;
		}
		int separatorIdx;
		String fontName, sFontStyle = "";
		int fontStyle = font.getStyle();
		// Listeners are removed while the controls are filled from the font, otherwise every
		// setter would call updateExample and replace the font being shown.
		disableListeners();
		fontName = font.getName();
		// special handling for font names like "Arial.bold":
		// separate the font name and the style
		separatorIdx = fontName.indexOf(".");
		if (separatorIdx > -1) {
			sFontStyle = fontName.substring(separatorIdx + 1, fontName.length());
			fontName = fontName.substring(0, separatorIdx);
		}
		fonts.setSelectedItem(fontName);
		size.setText(font.getSize());
		// A style of -1 together with a suffix taken from the name, e.g. "Arial.bold", selects the
		// lowercased suffix as the style item; otherwise the style value is used directly as the
		// combo index.
		if (fontStyle == -1 && !StringUtil.isNullOrEmpty(sFontStyle)) {
			sFontStyle = sFontStyle.toLowerCase(Locale.ENGLISH);
			styles.setSelectedItem(sFontStyle);
		} else {
			styles.setSelectedIndex(fontStyle);
		}
		example.setFont(font);
		enableListeners();

	}

	/**
	 * Updates the font sample label.
	 */
	private void updateExample() {
		// Builds a new font from the current control values and publishes it as the "selectedFont"
		// property, with null as the old value so the event is always fired.
		font = new Font((String) fonts.getSelectedItem(),
				styles.getSelectedIndex(), size.getInt());
		firePropertyChange("selectedFont", null, font);
		example.setFont(font);
	}

	/**
	 * Listener callback when item is changed in the combo boxes.
	 */
	public void itemStateChanged(ItemEvent e) {
		updateExample();
	}

	/**
	 * Listener callback when the document is changed.
	 */
	public void changedUpdate(DocumentEvent e) {
		updateExample();
	}

	/**
	 * Listener callback when text is inserted in the document.
	 */
	public void insertUpdate(DocumentEvent e) {
		updateExample();
	}

	/**
	 * Listener callback when text is removed from the document.
	 */
	public void removeUpdate(DocumentEvent e) {
		updateExample();
	}

	/**
	 * Adds the listeners that update the selected font on changes.
	 */
	public void enableListeners() {
		// Called once from the constructor and again after each disableListeners; calling it twice
		// in a row would register this panel twice.
		fonts.addItemListener(this);
		styles.addItemListener(this);
		size.getDocument().addDocumentListener(this);
	}

	/**
	 * Removes the listeners from the FontPanel, so as to avoid making any
	 * selections.
	 */
	public void disableListeners() {
		fonts.removeItemListener(this);
		styles.removeItemListener(this);
		size.getDocument().removeDocumentListener(this);
	}

}
