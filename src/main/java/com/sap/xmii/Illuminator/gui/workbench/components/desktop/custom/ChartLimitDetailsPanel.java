/*
 * Edits how the text of three chart limit lines (upper limit, center line, lower limit) is shown,
 * using a seven-column table backed by LayoutTableModel and its LimitDetail rows.
 * createLayoutObjects builds the table and must run before layoutObjects and populate, because
 * both use the table field. populate reads six template values per row into the LimitDetail at the
 * same index. The listener from setupTemplateUpdaters writes all six values of every row back to
 * the template whenever the model fires an event. Row index selects the template key prefix
 * through the UpperLimit/CenterLine/LowerLimit constants, so row order must match those constants.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontStylePopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class ChartLimitDetailsPanel extends AbstractCustomPanel {

	/**
	 * Only the length of this array is used, through LIMIT_AMOUNT, which sets the row count of 3
	 * for both populate and the template listener.
	 */
	private static final String[] limitList = { Workbench.getLocalizer().getLabel("XFLD_UPPER_LIMIT"),
			Workbench.getLocalizer().getLabel("XFLD_CENTER_LINE"), Workbench.getLocalizer().getLabel("XFLD_LOWER_LIMIT") };

	/**
	 * Choices for the column 2 combo editor; entry 0 is the starting value of every row in
	 * LayoutTableModel.
	 */
	private static final String hAlignments[] = { "L", "C", "R" }; //$NON-NLS-1$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * Choices for the column 3 combo editor; "AUTO" is each row's starting vertical alignment.
	 */
	private static final String vAlignments[] = { "AUTO", "U", "D" }; //$NON-NLS-1$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final int LIMIT_AMOUNT = limitList.length;
	/**
	 * Assigned in createLayoutObjects; every other method casts its model to LayoutTableModel.
	 */
	private JTable table;

	public ChartLimitDetailsPanel(ICategory category, IFileInfo file, String[] args) {
		super(category, file, args);
	}

	@Override
	protected void createLayoutObjects() {
		// The model's initializer already holds three rows and seven columns, so the editors below
		// can be attached by column index straight away.
		table = new WorkbenchTable(new LayoutTableModel());
		// Table settings
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// Table column editors
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(hAlignments)));
		// Column indexes here must follow the header order in LayoutTableModel: 2 is horizontal
		// and 3 is vertical alignment.
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBox(vAlignments)));

		FontStylePopulator populator = new FontStylePopulator();
		// The font style choices come from the current file, which must be a ValueHolder or this
		// cast throws ClassCastException.
		Object[] fontStyles = populator.get((ValueHolder) this.file, null, false);
		table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new JComboBox(fontStyles)));
		// The border and accessible name are added only when HostConnection reports accessibility
		// mode.
		if (HostConnection.isAccessible()) {
			String name = "Template Parameter Panel - Limit Chart Details";
			setFocusable(true);
			setBorder(BorderFactory.createTitledBorder(name));
			this.getAccessibleContext().setAccessibleName(name);
		}
	}

	@Override
	protected void layoutObjects() {
		JScrollPane pane = new JScrollPane(table);
		pane.setPreferredSize(new Dimension(300, 300));
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1.0d;
		// The label's text is reused as the table's accessible name, so a screen reader announces
		// the table with the visible caption.
		JLabel label = Workbench.getLocalizer().getJLabel("XTNT_LIMIT_TEXTS", table); //$NON-NLS-1$
		this.add(label, c);
		table.getAccessibleContext().setAccessibleName(label.getText());
		// Second grid row: the table stretches horizontally and takes half the vertical weight,
		// while the label above keeps its natural height.
		c.gridy++;
		c.weightx = 1.0d;
		c.weighty = 0.5d;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(pane, c);
	}

	@Override
	public void populate(ICategory category, IFileInfo file) {
		// populate requires a TemplateInfo and throws ClassCastException for any other file type.
		TemplateInfo template = ((TemplateInfo) file);
		int n = LIMIT_AMOUNT;
		for (int i = 0; i < n; i++) {
			String showText = ""; //$NON-NLS-1$
			String horizontalAlignment = ""; //$NON-NLS-1$
			String verticalAlignment = ""; //$NON-NLS-1$
			String fontSize = ""; //$NON-NLS-1$
			String fontStyle = ""; //$NON-NLS-1$
			String reverseColor = ""; //$NON-NLS-1$
			// detail is the live row object held by the model; its setters fire no table event, so
			// populate neither triggers the template listener nor repaints the table.
			LimitDetail detail = ((LayoutTableModel) table.getModel()).getRow(i);
			switch (i) {
			case UpperLimit: {
				showText = "ShowUpperLimitText"; //$NON-NLS-1$
				horizontalAlignment = "UpperLimitHorizontalTextAlignment"; //$NON-NLS-1$
				verticalAlignment = "UpperLimitVerticalTextAlignment"; //$NON-NLS-1$
				fontSize = "UpperLimitFontSize"; //$NON-NLS-1$
				fontStyle = "UpperLimitFontStyle"; //$NON-NLS-1$
				reverseColor = "UpperLimitReverseColoring"; //$NON-NLS-1$
				break;
			}
			case CenterLine: {
				showText = "ShowCenterLineText"; //$NON-NLS-1$
				horizontalAlignment = "CenterLineHorizontalTextAlignment"; //$NON-NLS-1$
				verticalAlignment = "CenterLineVerticalTextAlignment"; //$NON-NLS-1$
				fontSize = "CenterLineFontSize"; //$NON-NLS-1$
				fontStyle = "CenterLineFontStyle"; //$NON-NLS-1$
				reverseColor = "CenterLineReverseColoring"; //$NON-NLS-1$
				break;
			}
			case LowerLimit: {
				showText = "ShowLowerLimitText"; //$NON-NLS-1$
				horizontalAlignment = "LowerLimitHorizontalTextAlignment"; //$NON-NLS-1$
				verticalAlignment = "LowerLimitVerticalTextAlignment"; //$NON-NLS-1$
				fontSize = "LowerLimitFontSize"; //$NON-NLS-1$
				fontStyle = "LowerLimitFontStyle"; //$NON-NLS-1$
				reverseColor = "LowerLimitReverseColoring"; //$NON-NLS-1$
				break;
			}
			// Reached only if LIMIT_AMOUNT is ever raised above the three row constants.
			default: {
				throw new LHException("invalid type"); //$NON-NLS-1$
			}
			}

			// If booleanValue throws, the error is logged and the row keeps its previous show flag
			// instead of taking false.
			VariantData var = new VariantData(template.getValue(showText));
			try {
				boolean val = false;
				if (var != null) {
					val = var.booleanValue();
				}
				detail.setShowLimitType(val);
			} catch (Exception e) {
				ConsoleLogger.error(e);
			}
			// Alignment strings are copied as stored, with no check against hAlignments or
			// vAlignments.
			detail.setHAlign(template.getValue(horizontalAlignment));

			detail.setVAlign(template.getValue(verticalAlignment));

			// An unparsable font size falls back to 10, the same value new rows start with.
			String sFontSize = template.getValue(fontSize);
			try {
				detail.setFontSize(ConversionUtil.stringToInteger(sFontSize));
			} catch (DataConversionException e1) {
				detail.setFontSize(10);
			}

			detail.setFontStyle(template.getValue(fontStyle));

			// A conversion failure here is logged and leaves the row's reverse coloring flag as it
			// was.
			var = new VariantData(template.getValue(reverseColor));
			try {
				if (var != null) {
					detail.setReverseColoring(var.booleanValue());
				}
			} catch (Exception e) {
				ConsoleLogger.error(e);
			}
		}
	}

	@Override
	public void setupTemplateUpdaters() {
		final TemplateInfo template = (TemplateInfo) file;
		((LayoutTableModel) table.getModel()).addTableModelListener(new TableModelListener() {

			// The event's row and column are ignored: every change rewrites all 18 template
			// values, six keys for each of the three rows.
			@Override
			public void tableChanged(TableModelEvent e) {
				int n = LIMIT_AMOUNT;
				for (int i = 0; i < n; i++) {
					String showText;
					String horizontalAlignment;
					String verticalAlignment;
					String fontSize;
					String fontStyle;
					String reverseColor;

					switch (i) {
					case UpperLimit: {
						showText = "ShowUpperLimitText"; //$NON-NLS-1$
						horizontalAlignment = "UpperLimitHorizontalTextAlignment"; //$NON-NLS-1$
						verticalAlignment = "UpperLimitVerticalTextAlignment"; //$NON-NLS-1$
						fontSize = "UpperLimitFontSize"; //$NON-NLS-1$
						fontStyle = "UpperLimitFontStyle"; //$NON-NLS-1$
						reverseColor = "UpperLimitReverseColoring"; //$NON-NLS-1$
						break;
					}
					case CenterLine: {
						showText = "ShowCenterLineText"; //$NON-NLS-1$
						horizontalAlignment = "CenterLineHorizontalTextAlignment"; //$NON-NLS-1$
						verticalAlignment = "CenterLineVerticalTextAlignment"; //$NON-NLS-1$
						fontSize = "CenterLineFontSize"; //$NON-NLS-1$
						fontStyle = "CenterLineFontStyle"; //$NON-NLS-1$
						reverseColor = "CenterLineReverseColoring"; //$NON-NLS-1$
						break;
					}
					case LowerLimit: {
						showText = "ShowLowerLimitText"; //$NON-NLS-1$
						horizontalAlignment = "LowerLimitHorizontalTextAlignment"; //$NON-NLS-1$
						verticalAlignment = "LowerLimitVerticalTextAlignment"; //$NON-NLS-1$
						fontSize = "LowerLimitFontSize"; //$NON-NLS-1$
						fontStyle = "LowerLimitFontStyle"; //$NON-NLS-1$
						reverseColor = "LowerLimitReverseColoring"; //$NON-NLS-1$
						break;
					}
					default: {
						throw new LHException("invalid type"); //$NON-NLS-1$
					}
					}
					// Row i is paired with the key set that the switch chose for the same i.
					LimitDetail detail = ((LayoutTableModel) table.getModel()).getRow(i);
					// Flags and font size are passed as Boolean and Integer objects rather than
					// strings.
					template.setValue(showText, Boolean.valueOf(detail.isShowLimitType()));
					template.setValue(horizontalAlignment, detail.getHAlign());
					template.setValue(verticalAlignment, detail.getVAlign());
					template.setValue(fontSize, Integer.valueOf(detail.getFontSize()));
					template.setValue(fontStyle, detail.getFontStyle());
					template.setValue(reverseColor, Boolean.valueOf(detail.isReverseColoring()));
				}
			}
		});
	}

	private boolean listenersEnabled = true;

	/**
	 * Row indexes into LayoutTableModel.rows; they must match the order in which the initializer
	 * adds the rows.
	 */
	private static final int UpperLimit = 0;
	private static final int CenterLine = 1;
	private static final int LowerLimit = 2;

	private final class LayoutTableModel extends AbstractTableModel {
		/**
		 * Seven headers whose order fixes the column indexes used by getValueAt, setValueAt and
		 * the editors in createLayoutObjects.
		 */
		final String[] layoutColumns = { Workbench.getLocalizer().getLabel("XFLD_LIMIT_TYPE"), Workbench.getLocalizer().getLabel("XFLD_SHOW_LIMIT_TXT"), Workbench
				.getLocalizer().getLabel("XFLD_H_TEXT_ALIGN"), Workbench.getLocalizer().getLabel("XFLD_V_TEXT_ALIGN"),
				Workbench.getLocalizer().getLabel("XFLD_FONT_SIZE"), Workbench.getLocalizer().getLabel("XFLD_FONT_STYLE"),
				Workbench.getLocalizer().getLabel("XFLD_REVERSE_COLOR") };

		/**
		 * The instance initializer seeds three rows: shown, "L", "AUTO", size 10, "Plain", no
		 * reverse coloring.
		 */
		List<LimitDetail> rows = new ArrayList<LimitDetail>();
		{
			rows.add(new LimitDetail(Workbench.getLocalizer().getLabel("XFLD_UPPER_LIMIT"), true, hAlignments[0], vAlignments[0], 10, "Plain", false)); //$NON-NLS-1$
			rows.add(new LimitDetail(Workbench.getLocalizer().getLabel("XFLD_CENTER_LINE"), true, hAlignments[0], vAlignments[0], 10, "Plain", false)); //$NON-NLS-1$
			rows.add(new LimitDetail(Workbench.getLocalizer().getLabel("XFLD_LOWER_LIMIT"), true, hAlignments[0], vAlignments[0], 10, "Plain", false)); //$NON-NLS-1$
		}

		public LayoutTableModel() {
		}

		@Override
		public int getColumnCount() {
			return layoutColumns.length;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// The column class is taken from row 0, so JTable gets Boolean for columns 1 and 6
			// (check boxes) and Integer for column 4.
			Object value = getValueAt(0, columnIndex);
			return value == null ? Object.class : value.getClass();
		}

		@Override
		public String getColumnName(int idx) {
			return layoutColumns[idx];
		}

		/**
		 * No bounds check: an index outside 0 to 2 throws IndexOutOfBoundsException from the list.
		 */
		public LimitDetail getRow(int rowIdx) {
			return rows.get(rowIdx);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only column 0, the limit type label, is read-only.
			if (columnIndex == 0) {
				return false;
			}
			return true;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			LimitDetail limitDetail = rows.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return limitDetail.getLimitType();
			case 1:
				return limitDetail.isShowLimitType();
			case 2:
				return limitDetail.getHAlign();
			case 3:
				return limitDetail.getVAlign();
			case 4:
				return limitDetail.getFontSize();
			case 5:
				return limitDetail.getFontStyle();
			case 6:
				return limitDetail.isReverseColoring();

			}
			// A column index above 6 yields null.
			return null;
		}

		@Override
		public void setValueAt(Object obj, int rowIndex, int columnIndex) {
			LimitDetail limitDetail = rows.get(rowIndex);
			try {
				// VariantData converts the editor's value to each column's type; on
				// DataConversionException the error is logged, and the row is left unchanged with
				// no event fired.
				VariantData data = new VariantData(obj);
				switch (columnIndex) {
				case 0:
					limitDetail.setLimitType(data.stringValue());
					break;
				case 1:
					limitDetail.setShowLimitType(data.booleanValue());
					break;
				case 2:
					limitDetail.setHAlign(data.stringValue());
					break;
				case 3:
					limitDetail.setVAlign(data.stringValue());
					break;
				case 4:
					limitDetail.setFontSize(data.intValue());
					break;
				case 5:
					limitDetail.setFontStyle(data.stringValue());
					break;
				case 6:
					limitDetail.setReverseColoring(data.booleanValue());
					break;

				}
				// The same object is set back into the list; fireTableCellUpdated then notifies
				// listeners, which triggers the template writer from setupTemplateUpdaters.
				rows.set(rowIndex, limitDetail);
				fireTableCellUpdated(rowIndex, columnIndex);
			} catch (DataConversionException e) {
				ConsoleLogger.error("SetValueAt", e);
			}
		}
	}

	/**
	 * A mutable holder for one table row; its setters only assign fields and notify nobody.
	 */
	private class LimitDetail {
		private String limitType;
		private boolean showLimitType;
		private String hAlign;
		private String vAlign;
		private int fontSize;
		private String fontStyle;
		private boolean reverseColoring;

		public LimitDetail(String limitType, boolean showLimitType, String hAlign, String vAlign, int fontSize, String fontStyle, boolean reverseColoring) {
			this.limitType = limitType;
			this.showLimitType = showLimitType;
			this.hAlign = hAlign;
			this.vAlign = vAlign;
			this.fontSize = fontSize;
			this.fontStyle = fontStyle;
			this.reverseColoring = reverseColoring;
		}

		public String getLimitType() {
			return limitType;
		}

		public void setLimitType(String limitType) {
			this.limitType = limitType;
		}

		public boolean isShowLimitType() {
			return showLimitType;
		}

		public void setShowLimitType(boolean showLimitType) {
			this.showLimitType = showLimitType;
		}

		public String getHAlign() {
			return hAlign;
		}

		public void setHAlign(String align) {
			hAlign = align;
		}

		public String getVAlign() {
			return vAlign;
		}

		public void setVAlign(String align) {
			vAlign = align;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}

		public String getFontStyle() {
			return fontStyle;
		}

		public void setFontStyle(String fontStyle) {
			this.fontStyle = fontStyle;
		}

		public boolean isReverseColoring() {
			return reverseColoring;
		}

		public void setReverseColoring(boolean reverseColoring) {
			this.reverseColoring = reverseColoring;
		}
	}
}
