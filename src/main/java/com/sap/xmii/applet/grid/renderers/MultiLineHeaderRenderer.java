/*
 * Renders a column header as a styled text pane beside an icon label, so header text can wrap over
 * several lines. Font and foreground changes are copied into one shared attribute set and applied
 * to the pane's document, and the same set carries the paragraph alignment. Each render call takes
 * font, colors and text from the table's header and stretches the preferred height to the header's
 * height.
 */
package com.sap.xmii.applet.grid.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class MultiLineHeaderRenderer extends JPanel implements
		TableCellRenderer, Alignable {

	private static final long serialVersionUID = 1L;
	private JTextPane textPane = new JTextPane();
	private JLabel iconPanel = new JLabel();
	/**
	 * Shared by font, color and alignment settings; each apply replaces the document's attributes
	 * with all of them together.
	 */
	private SimpleAttributeSet attribs = new SimpleAttributeSet();

	public MultiLineHeaderRenderer() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(UIManager
				.getBorder("TableHeader.cellBorder"));
		textPane.setOpaque(false);
		iconPanel.setOpaque(false);
		add(textPane);
		add(iconPanel);
		// Headers start centered, matching getDefaultHorizontalAlignment.
		StyleConstants.setAlignment(attribs, StyleConstants.ALIGN_CENTER);
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Expects a non-null table with a header.
		JTableHeader header = table.getTableHeader();
		setFont(header.getFont());
		setBackground(header.getBackground());
		setForeground(header.getForeground());
		// Null values show as an empty header.
		setValue(getValue(value));

		int h = header.getHeight();
		// Only the height is forced, and only once the header has a size; the width stays as
		// computed.
		if (h > 0) {
			Dimension d = getPreferredSize();
			d.height = header.getHeight();
			setPreferredSize(d);
		}
		return this;
	}

	private String getValue(Object value) {
		return value == null ? "" : value.toString();
	}

	public void setIcon(Icon icon) {
		iconPanel.setIcon(icon);
	}

	public void setFont(Font f) {
		super.setFont(f);
		// textPane is null while the JPanel constructor sets the initial font and colors, before
		// field initializers run.
		if (textPane != null) {
			StyledDocument doc = textPane.getStyledDocument();
			if (doc != null && f != null) {
				StyleConstants.setFontFamily(attribs, f.getFamily());
				StyleConstants.setFontSize(attribs, f.getSize());
				StyleConstants.setBold(attribs, f.isBold());
				StyleConstants.setItalic(attribs, f.isItalic());
				// The extra position reaches the document's final implicit newline.
				doc.setCharacterAttributes(0, doc.getLength() + 1, attribs, true);
			}
		}
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (textPane != null) {
			StyledDocument doc = textPane.getStyledDocument();
			if (doc != null && fg != null) {
				StyleConstants.setForeground(attribs, fg);
				// Applying paragraph attributes here is also what moves any stored alignment into
				// the document.
				doc.setParagraphAttributes(0, doc.getLength() + 1, attribs, true);
			}
		}
	}

	public void setValue(Object value) {
		
		textPane.setText(value.toString());
	}

	/**
	 * Only updates the shared attributes; the document sees it on the next setForeground.
	 */
	public void setHorizontalAlignment(int alignment) {
		StyleConstants.setAlignment(attribs, convertJLabelAlign(alignment));
	}

	/**
	 * Convert JLabel align to StyledDocument align
	 */
	private int convertJLabelAlign(int align) {
		int alignConstant = StyleConstants.ALIGN_LEFT;
		// Codes not listed fall back to ALIGN_LEFT.
		switch (align) {
			case JLabel.LEFT:
			case JLabel.LEADING:
				alignConstant = StyleConstants.ALIGN_LEFT;
				break;
			case JLabel.CENTER:
				alignConstant = StyleConstants.ALIGN_CENTER;
				break;
			case JLabel.RIGHT:
			case JLabel.TRAILING:
				alignConstant = StyleConstants.ALIGN_RIGHT;
				break;
		}

		return alignConstant;
	}

	protected int getDefaultHorizontalAlignment() {
		return SwingConstants.CENTER;
	}

	public void resetAlignment() {
		setHorizontalAlignment(getDefaultHorizontalAlignment());
	}

	public void setAlignment(int align) {
		setHorizontalAlignment(align);
	}

	public void setAlignment(String align) {
		if (align == null)
			return;
		else if (align.equalsIgnoreCase("R"))
			setHorizontalAlignment(SwingConstants.TRAILING);
		else if (align.equalsIgnoreCase("C"))
			setHorizontalAlignment(SwingConstants.CENTER);
		else if (align.equalsIgnoreCase("L"))
			setHorizontalAlignment(SwingConstants.LEADING);

	}

}
