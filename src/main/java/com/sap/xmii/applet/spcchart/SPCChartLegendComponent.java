/*
 * Builds and sizes a legend list for one SPC sub-chart. setLegend clears the shared list model,
 * appends one row per series or limit line that the sub-chart type and the chart area's show flags
 * allow, then fixes the cell height. getDisplayHeight and getDisplayWidth turn the font and either
 * the row count or the configured nLegendHeight/nLegendWidth into pixels. getIcon draws each row's
 * coloured marker, getItem joins limit values into the text shown beside a limit row, and a no-op
 * selection model keeps rows from being selected.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.chart.LHChartArea;
import com.sap.xmii.applet.legend.LegendComponent;
import com.sap.xmii.applet.legend.LegendItem;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class SPCChartLegendComponent extends LegendComponent {
	private SPCChartComponent chart;
	/**
	 * -1 means not yet measured; the first getDisplayHeight call stores the font height plus 3,
	 * and later calls keep that value even if the font changes.
	 */
	private int cellHeight = -1;

	/**
	 * getIcon draws the marker at half this size, and both width formulas add multiples of it.
	 */
	public static final int LEGEND_ICON_SIZE = 8;

	public SPCChartLegendComponent(CommonChartComponent chart) {
		// The cast throws ClassCastException unless an SPCChartComponent is passed; this field is
		// used by getDisplayHeight and getFormattedValue.
		this.chart = (SPCChartComponent)chart;
		// Swaps in the selection model below so clicks highlight no row.
		tagList.setSelectionModel(new SPCLegendListSelectionModel());
	}

	/**
	 * @see com.sap.xmii.applet.legend.LegendComponent#getDisplayHeight()
	 */
	public int getDisplayHeight() {
		checkScrollbars(chart);
		// Computed on every call but only used to fill cellHeight the first time.
		int	maxCellHeight = GUIUtilities.getMaxFontHeight(this.getFont())+3;
		int entries = 0;
		// A nonzero nLegendHeight overrides the row count, so the height follows the configured
		// size rather than the model.
		if (nLegendHeight == 0) {
			entries = tagList.getModel().getSize();
		} else {
			entries = nLegendHeight;
		}
		if (cellHeight == -1) cellHeight = maxCellHeight;
		// Example with a 12 px font (cell 15): no rows gives 15, one row gives 17, four rows give
		// 60.
		if (entries == 0) {
			return cellHeight;
		}
		if (entries == 1) {
			return cellHeight + 2;
		}
		 return entries * cellHeight;
	}

	/**
	 * @see com.sap.xmii.applet.legend.LegendComponent#getDisplayWidth()
	 */
	public int getDisplayWidth() {
		// Zero means width is derived from content: the widest value string times 6, plus 35. A
		// widest string of 10 px gives 60 + 32 + 3 = 95.
		if (nLegendWidth == 0) {
			Font font = getFont();
			int maxLength = 0;
			int n = tagList.getModel().getSize();
			for (int i = 0;i < n;i++) {
				LegendItem item = (LegendItem)tagList.getModel().getElementAt(i);
				int length = AppletUIUtilities.getStringWidth(font,String.valueOf(item.getValue()));
				if (length > maxLength ) maxLength = length;
			}
			return (maxLength * 6) + LEGEND_ICON_SIZE * 4 + 3;
		} else {
			// Configured width in characters: chars times average char width, plus 16, the font
			// height and 6. 10 chars of 7 px with a 12 px font give 70 + 16 + 12 + 6 = 104.
			int nLegendIconSize = FontUtils.getMaxFontHeight(this.getFont());
			int charSize = FontUtils.getAveFontWidth(getFont());
			return nLegendWidth * charSize + 2 * LEGEND_ICON_SIZE + nLegendIconSize + 6;
		}
	}

	protected ImageIcon getIcon(LegendItem item) {
		int width = 16;
		int height = 16;
		// An RGB image has no alpha, so the whole 16x16 area is painted with the list background
		// first to blend with the row.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D grap = img.createGraphics();
		grap.setBackground(tagList.getBackground());
		grap.setColor(tagList.getBackground());
		grap.fillRect(0, 0, width, height);
		grap.setColor(item.getColor());
		// Marker is centred at (8, 8) with size 4, in the item's colour and marker style.
		LHChartArea.drawMarker(grap,width/2,height/2,item.getMarkerStyle(), LEGEND_ICON_SIZE / 2,false);
		grap.dispose();
		return new ImageIcon(img);
	}

	/**
	 * Callers pass the chart and sub-chart area; the isUpper flag picks the upper or lower set of
	 * "show text" flags for every limit row.
	 */
	public void setLegend(SPCChartComponent chart, LHSPCChartArea chartArea,boolean isUpper) {
		setUsePenColor(true);
		checkScrollbars(chart);
		// The cast assumes the list still holds a DefaultListModel; clearing first keeps repeated
		// calls from piling up rows.
		DefaultListModel model = (DefaultListModel)tagList.getModel();
		model.clear();
		LegendItem item;
		String limitText=null;
		// Histogram and box-whisker sub-charts get their own rows further down, so the plain
		// series row and every limit section are skipped for them.
		if (chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
			/*
			 * get dummy value for measurement
			 */
			item = new SPCLegendItem(chartArea.getLineColor(), "Val" , "Desc" , 2 ,chartArea.getDataset().getChartType());
			model.addElement(item);
		}
		if (chartArea.isShowControlLimits() &&
			chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
                    // limitText is reused for each row, so it must be reset to null when the flag
                    // is off or the previous row's values would carry over.
                    if ((isUpper && chart.isShowUpperUCLText()) || (!isUpper && chart.isShowLowerUCLText())) {
                        // Limit values stored under key 1 become the text of the UCL row; keys 4
                        // and 7 feed CL and LCL the same way.
                        limitText = getItem(chartArea, 1);
                    }                    
                    else {
                        limitText = null;
                    }
			item = new SPCLegendItem(chartArea.getControlLimitColor(),"Val","Desc",2,"UCL",limitText);
			model.addElement(item);
                    if ((isUpper && chart.isShowUpperCLText()) || (!isUpper && chart.isShowLowerCLText())) {
                        limitText = getItem(chartArea, 4);
                    }                    
                    else {
                        limitText = null;
                    }
			model.addElement(new SPCLegendItem(chartArea.getCenterlineColor(),"Val","Desc",2,"CL",limitText));
                    if ((isUpper && chart.isShowUpperLCLText()) || (!isUpper && chart.isShowLowerLCLText())) {
                        limitText = getItem(chartArea, 7);
                    }                    
                    else {
                        limitText = null;
                    }
			model.addElement(new SPCLegendItem(chartArea.getControlLimitColor(),"Val","Desc",2,"LCL",limitText));
		}
		if (chartArea.isShowSpecificationLimits() &&
			chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
                    
                    if ((isUpper && chart.isShowUpperUSLText()) || (!isUpper && chart.isShowLowerUSLText())) {
                        limitText = getItem(chartArea, 8);
                    }                    
                    else {
                        limitText = null;
                    }
			model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"USL",limitText));
			// P, C, U and NP sub-charts show only the USL row from this section; Target and LSL
			// are added for the other types.
			if (chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.P_SUBCHART_TYPE &&
				chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.C_SUBCHART_TYPE &&
				chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.U_SUBCHART_TYPE &&
				chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.NP_SUBCHART_TYPE) {
                            
                            if ((isUpper && chart.isShowUpperTargetText()) || (!isUpper && chart.isShowLowerTargetText())) {
                                limitText = getItem(chartArea, 9);
                            }                    
                            else {
                                limitText = null;
                            }
                            
				model.addElement(new SPCLegendItem(chartArea.getTargetColor(),"Val","Desc",2,"Target",limitText));
                            if ((isUpper && chart.isShowUpperLSLText()) || (!isUpper && chart.isShowLowerLSLText())) {
                                limitText = getItem(chartArea, 10);
                            }                    
                            else {
                                limitText = null;
                            }
				model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"LSL",limitText));
			}
		}
                
		// User specification and user target rows follow, each gated by its own show flag and
		// reading keys 11, 12 and 13 of the limit map.
		if ( chartArea.isShowUserSpecificationLimits() &&
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
                    if ((isUpper && chart.isShowUpperUSLText()) || (!isUpper && chart.isShowLowerUSLText())) {
                        limitText = getItem(chartArea, 11);
                    }                    
                    else {
                        limitText = null;
                    }
                    
			 	model.addElement(new SPCLegendItem(chartArea.getUserSpecificationLimitColor(),"Val","Desc",2,"User USL",limitText));
		}
		if ( chartArea.isShowUserTarget() && 
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
                    if ((isUpper && chart.isShowUpperTargetText()) || (!isUpper && chart.isShowLowerTargetText())) {
                        limitText = getItem(chartArea, 12);
                    }                    
                    else {
                        limitText = null;
                    }
			 	model.addElement(new SPCLegendItem(chartArea.getUserTargetColor(),"Val","Desc",2,"User Target",limitText));
		}
		if ( chartArea.isShowUserSpecificationLimits() && 
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.HISTOGRAM_SUBCHART_TYPE &&
			 chartArea.getDataset().getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
                    if ((isUpper && chart.isShowUpperTargetText()) || (!isUpper && chart.isShowLowerTargetText())) {
                        limitText = getItem(chartArea, 13);
                    }                    
                    else {
                        limitText = null;
                    }
			 	model.addElement(new SPCLegendItem(chartArea.getUserSpecificationLimitColor(),"Val","Desc",2,"User LSL",limitText));
		}
		/*
		 * histogram has different legend
		 */
		if (chartArea.getDataset().getEnumeratedChartType() == SPCChartComponent.HISTOGRAM_SUBCHART_TYPE) {			 				
				// Histogram rows read mean and effective spec values from the chart itself,
				// formatted with the Y-axis pattern, e.g. "MEAN (12.35)".
				model.addElement(new SPCLegendItem(chartArea.getCenterlineColor(),"Val","Desc",2,"MEAN (" + getFormattedValue(chart.getMean())+ ")"));
				model.addElement(new SPCLegendItem(chartArea.getControlLimitColor(),"Val","Desc",2,"SIGMA LIMITS"));
			    // The three spec rows appear only when specification limits are shown; the mean
			    // and sigma rows always appear.
			    if (chartArea.isShowSpecificationLimits()) {
					model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"LSL (" + getFormattedValue(chart.getEffectiveLSL())+")"));
					model.addElement(new SPCLegendItem(chartArea.getTargetColor(),"Val","Desc",2,"Target (" + getFormattedValue(chart.getEffectiveTarget())+")"));
					model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"USL ("+ getFormattedValue(chart.getEffectiveUSL())+")"));
				}
		}
		if (chartArea.getDataset().getEnumeratedChartType() == SPCChartComponent.BOXWHISKER_SUBCHART_TYPE) {
			// Box bounds come from limit index 2, whiskers from index 3, the centre from CL index
			// 2 and target/spec limits from index 1 of the dataset.
			double dBoxLo = chartArea.getDataset().getLCLAt(2);
			double dBoxHi = chartArea.getDataset().getUCLAt(2);
			double dWhiskerLo = chartArea.getDataset().getLCLAt(3);
			double dWhiskerHi = chartArea.getDataset().getUCLAt(3);
			double dTarget = chartArea.getDataset().getTargetAt(1);
			double dLSL = chartArea.getDataset().getLSLAt(1);
			double dUSL = chartArea.getDataset().getUSLAt(1);
			double dCenter = chartArea.getDataset().getCLAt(2);
			model.addElement(new SPCLegendItem(chartArea.getCenterlineColor(),"Val","Desc",2,"CENTER (" + getFormattedValue(dCenter) + ")"));
			model.addElement(new SPCLegendItem(chartArea.getBarColor(),"Val","Desc",2,"BOXLO (" + getFormattedValue(dBoxLo) + ")"));
			model.addElement(new SPCLegendItem(chartArea.getBarColor(),"Val","Desc",2,"BOXHI (" + getFormattedValue(dBoxHi) + ")"));
			model.addElement(new SPCLegendItem(chartArea.getControlLimitColor(),"Val","Desc",2,"WHISKERLO (" + getFormattedValue(dWhiskerLo) + ")"));
			model.addElement(new SPCLegendItem(chartArea.getControlLimitColor(),"Val","Desc",2,"WHISKERHI (" + getFormattedValue(dWhiskerHi) + ")"));
			if (chartArea.isShowSpecificationLimits()) {
				model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"LSL (" + getFormattedValue(dLSL) + ")"));
				model.addElement(new SPCLegendItem(chartArea.getTargetColor(),"Val","Desc",2,"Target (" + getFormattedValue(dTarget) +")"));
				model.addElement(new SPCLegendItem(chartArea.getSpecificationLimitColor(),"Val","Desc",2,"USL (" + getFormattedValue(dUSL) + ")"));
			}
		}
		// -1 lets the JList size columns from its cell renderer instead of a fixed width.
		tagList.setFixedCellWidth(-1);
		// Measured after the model is filled so the row count matches the new rows.
		int height = getDisplayHeight();
		int	maxHeight = GUIUtilities.getMaxFontHeight(this.getFont())+3;
		// check the height
		if (this.isAutoDistributeLegendSpace() && tagList.getLayoutOrientation() == JList.VERTICAL && nLegendHeight == 0 && height > 0) {
			int entries = tagList.getModel().getSize();
			if (entries > 1) {
				// Example: 4 rows at a cached 15 px give height 60, so 60 / 4 - 1 = 14, which is
				// below 15 and becomes the fixed height.
				int cellHeight = (height / entries)-1;
				if (cellHeight<maxHeight) {
					tagList.setFixedCellHeight(cellHeight);
				}
				else {
					tagList.setFixedCellHeight(maxHeight);
				}
			}
			else {
				tagList.setFixedCellHeight(maxHeight);
			}
		}
		else {
			tagList.setFixedCellHeight(maxHeight);
		}
    	// Re-sets the same model object before repainting the list.
    	tagList.setModel(model);
		repaint();
	}

	protected String getFormattedValue(double dValue)
	{
		// With no Y-axis pattern the number format instance is forced to exactly two decimals, so
		// 3.14159 prints as 3.14 (grouping and separator follow that instance).
		NumberFormat nf = chart.getNumberFormatInstance();
		String strNumberFormat = chart.getYAxis().getNumberFormat();
		if (strNumberFormat.equals(""))
		{
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
		}
		else
		{
			// A non-empty pattern switches to the chart's DecimalFormat instance; the cast fails
			// if that method returns any other NumberFormat.
			nf = chart.getDecimalFormatInstance();
			((DecimalFormat) nf).applyPattern(strNumberFormat);
		}
		return nf.format(dValue);
	}



	/**
	 * Overrides the adding and setting methods as no-ops and the query methods as "nothing
	 * selected" (-1 or false), so the legend list never shows a selected row.
	 */
	private class SPCLegendListSelectionModel extends DefaultListSelectionModel
	{
		@Override
		public void addSelectionInterval(int index0, int index1) {
		}
		@Override
		public int getAnchorSelectionIndex() {
			return -1;
		}
		@Override
		public int getLeadSelectionIndex() {
			return -1;
		}
		@Override
		public int getMaxSelectionIndex() {
			return -1;
		}
		@Override
		public int getMinSelectionIndex() {
			return -1;
		}
		@Override
		public boolean isSelectedIndex(int index) {
			return false;
		}
		@Override
		public void moveLeadSelectionIndex(int leadIndex) {
		}
		@Override
		public void setAnchorSelectionIndex(int anchorIndex) {
		}
		@Override
		public void setLeadSelectionIndex(int leadIndex) {
		}
		@Override
		public void setSelectionInterval(int index0, int index1) {
		}
	}

    /**
     * Returns null when the chart area has no limit map or no entry for the key, so the row then
     * shows no value text.
     */
    private static String getItem(LHSPCChartArea chartArea, int itemType) {
        Map<Integer, List<LHSPCChartArea.LimitValueItem>> map = chartArea.getLimitValuesMap();
        if (map == null) return null;
        List<LHSPCChartArea.LimitValueItem> items = map.get(itemType);
        if (items != null) {
            StringBuffer text = new StringBuffer();
            int n = items.size();
            // Joins each item's sValue with commas and no spaces, e.g. "10.5,11.2"; an empty list
            // yields an empty string rather than null.
            for (int i=0; i<n; i++) {
                if (i>0) {
                    text.append(",");
                }
                LHSPCChartArea.LimitValueItem item = items.get(i);
                text.append(item.sValue);
            }
            return text.toString();
        }
        return null;
    }

}
