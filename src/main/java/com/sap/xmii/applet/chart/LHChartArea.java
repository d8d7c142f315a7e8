package com.sap.xmii.applet.chart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.chart.areas.IDetailsRenderer;
import com.sap.xmii.applet.chart.areas.RenderingException;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.applet.util.context.ContextRuleMatcher;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * <code>LHChartArea</code> enables to render a ChartComponent object.
 */

public class LHChartArea extends JPanel
{

	protected boolean bShowVerticalGrid;
	protected boolean bShowHorizontalGrid;
	protected int nVerticalGridLineCount, nHorizontalGridLineCount;
	protected Color colorBackground;
	protected Color colorBorder;
	protected Color colorHorizontalGrid;
	protected Color colorVerticalGrid;
	protected int nGaugeStartAngle;
	protected int nGaugeSweepAngle;
	protected int nBarGroupSpacing;
	protected int nBarSpacing;
	protected int nBarMarginSpacing;
	protected int nMarkerSize;
	protected int nMarkerStyle;
	protected boolean bShowLines;
	protected boolean bInterpolateLines;
	protected boolean bThreeD;
	private boolean showLimitType[]; // one value per limit type (supported are Upper, Center, Lower)
	private int horizontalTextAlignment[]; // one value per Limit type
	private int verticalTextAlignment[]; // one value per Limit type
	private int fontSize[]; // one value per Limit type
	private int fontStyle[]; // one value per Limit type
	private boolean reverseColor[]; // one value per Limit type
	private static final byte CHART_ITEMS = 3;
	public static final short UCL_ITEM = 0;
	public static final short CL_ITEM = 1;
	public static final short LCL_ITEM = 2;

	/**
	 * The Swing-Chart Implementation which depends on this implementation of
	 * the javax.swing.JComponent class.
	 */
	protected ChartComponent chart;
	
	private IDetailsRenderer detailRenderer = null;

	/** Basic Constructor.
	 * 
	 * @param chart
	 */
	public LHChartArea(ChartComponent chart)
	{
		super();
		this.chart = chart;
		buildRenderer();
	} // end LHChartArea()

	/** Method to get handle to the chart.
	 * 
	 * @return chart
	 */
	public ChartComponent getChart()
	{
		return this.chart;
	}
	
	/** Return a detailed Renderer for the current chart
	 * 
	 * @return a detail renderer for the current chart context
	 */
	public IDetailsRenderer getRenderer() {
		return detailRenderer;
	}
	
	/** Method to set the background color of the chart.
	 * 
	 * @param newVal Background color
	 */
	public void setBackgroundColor(Color newVal)
	{
		this.colorBackground = newVal;
	} // end setBackgroundColor(Color newVal)

	/** Method to return the background color of the chart.
	 * 
	 * @return colorBackground Background color
	 */
	public Color getBackgroundColor()
	{
		return this.colorBackground;
	} // end getBackgroundColor()

	/** Method to set the border color of the chart.
	 * 
	 * @param newVal Border color
	 */
	public void setBorderColor(Color newVal)
	{
		this.colorBorder = newVal;
	} // end setBorderColor(Color newVal)

	/** Method to return the border color of the chart.
	 * 
	 * @return colorBorder Border color
	 */
	public Color getBorderColor()
	{
		return this.colorBorder;
	} // end getBorderColor()

	/** Method to set the horizontal grid color of the chart.
	 * 
	 * @param newVal Horizontal grid color
	 */
	public void setHorizontalGridColor(Color newVal)
	{
		this.colorHorizontalGrid = newVal;
	} // end setHorizontalGridColor(Color newVal)

	/** Method to return the horizontal grid color of the chart.
	 * 
	 * @return colorHorizontalGrid Horizontal grid color
	 */
	public Color getHorizontalGridColor()
	{
		return this.colorHorizontalGrid;
	} // end getHorizontalGridColor()

	/** Method to set the vertical grid color of the chart.
	 * 
	 * @param newVal Vertical grid color
	 */
	public void setVerticalGridColor(Color newVal)
	{
		this.colorVerticalGrid = newVal;
	} // end setVerticalGridColor(Color newVal)

	/** Method to return the vertical grid color of the chart.
	 * 
	 * @return colorVerticalGrid Vertical grid color
	 */
	public Color getVerticalGridColor()
	{
		return this.colorVerticalGrid;
	} // end getVerticalGridColor()

	/** Method to set the vertical grid line count for the chart.
	 * 
	 * @param newVal the number of lines in vertical direction
	 */
	public void setVerticalGridLineCount(int newVal)
	{
		this.nVerticalGridLineCount = newVal;
	} // end setVerticalGridLineCount(int newVal)

	/** Method to return the vertical grid line count for the chart.
	 * 
	 * @return nVerticalGridLineCount the number of lines in vertical direction
	 */
	public int getVerticalGridLineCount()
	{
		return this.nVerticalGridLineCount;
	} // end getVerticalGridLineCount()

	/** Method to set the horizontal grid line count for the chart.
	 * 
	 * @param newVal the number of lines in horizontal direction
	 */
	public void setHorizontalGridLineCount(int newVal)
	{
		this.nHorizontalGridLineCount = newVal;
	} // end setHorizontalGridLineCount(int newVal)

	/** Method to return the horizontal grid line count for the chart.
	 * 
	 * @return nHorizontalGridLineCount the number of lines in horizontal direction
	 */
	public int getHorizontalGridLineCount()
	{
		return this.nHorizontalGridLineCount;
	} // end getHorizontalGridLineCount()

	/** Method to set whether the vertical grid should be shown for the chart.
	 * 
	 * @param newVal true if vertical grid lines should be shown, false otherwise
	 */
	public void setShowVerticalGrid(boolean newVal)
	{
		this.bShowVerticalGrid = newVal;
	} // end setShowVerticalGrid(boolean newVal)

	/** Method to return whether the vertical grid lines should be shown for a chart.
	 * 
	 * @return true if vertical grid lines should be shown, false otherwise
	 */
	public boolean isShowVerticalGrid()
	{
		return this.bShowVerticalGrid;
	} // end isShowVerticalGrid()

	/** Method to set whether the horizontal grid should be shown for the chart.
	 * 
	 * @param newVal true if horizontal grid lines should be shown, false otherwise
	 */
	public void setShowHorizontalGrid(boolean newVal)
	{
		this.bShowHorizontalGrid = newVal;
	} // end setShowHorizontalGrid(boolean newVal)

	/** Method to return whether the horizontal grid lines should be shown for a chart.
	 * 
	 * @return true if horizontal grid lines should be shown, false otherwise
	 */
	public boolean isShowHorizontalGrid()
	{
		return this.bShowHorizontalGrid;
	} // end isShowHorizontalGrid()

	/** Method to set whether the three-dimensional view of the chart.
	 * 
	 * @param newVal true if three-dimensional view should be shown, false otherwise
	 */
	public void setThreeD(boolean newVal)
	{
		this.bThreeD = newVal;
	} // end setThreeD(boolean newVal)

	/** Method to return whether the three-dimensional view should be shown for a chart.
	 * 
	 * @return true if the three-dimensional view should be shown, false otherwise
	 */
	public boolean isThreeD()
	{
		return bThreeD && (chart.getEnumeratedChartType() == ChartConstants.BAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.GROUPBAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.FLOATINGBAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.VARIABILITYBAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.STACKEDBAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.WATERFALL_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.CUSTOM_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_BAR_CHART_TYPE
				|| chart.getEnumeratedChartType() == ChartConstants.HORIZONTAL_GROUPBAR_CHART_TYPE);
	} // end isThreeD()

	/** Method to set the start angle of the gauge arc.
	 * 
	 * @param newVal the new start angle
	 */
	public void setGaugeStartAngle(int newVal)
	{
		this.nGaugeStartAngle = newVal;
	} // end setGaugeStartAngle(int newVal)

	/** Method to return the start angle of the gauge arc.
	 * 
	 * @return nGaugeStartAngle the start angle of the gauge arc
	 */
	public int getGaugeStartAngle()
	{
		return this.nGaugeStartAngle;
	} // end getGaugeStartAngle()

	/** Method to set the angle covered by a gauge arc
	 * 
	 * @param newVal the new sweep angle
	 */
	public void setGaugeSweepAngle(int newVal)
	{
		this.nGaugeSweepAngle = newVal;
	} // end setGaugeSweepAngle(int newVal)

	/** Method to return the angle covered by a gauge.
	 * 
	 * @return nGaugeSweepAngle the gauge sweep angle
	 */
	public int getGaugeSweepAngle()
	{
		return this.nGaugeSweepAngle;
	} // end getGaugeSweepAngle()

	/** Method to set the bar spacing for the chart.
	 * 
	 * @param newVal the new bar spacing value
	 */
	public void setBarSpacing(int newVal)
	{
		this.nBarSpacing = newVal;
	} // end setBarSpacing(int newVal)

	/** Method to return the bar spacing for the chart.
	 * 
	 * @return nBarSpacing the bar spacing
	 */
	public int getBarSpacing()
	{
		return this.nBarSpacing;
	} // end getBarSpacing()

	/** Method to set the group spacing for the chart.
	 * 
	 * @param newVal the new group spacing value
	 */
	public void setBarGroupSpacing(int newVal)
	{
		this.nBarGroupSpacing = newVal;
	} // end setBarGroupSpacing(int newVal)

	/** Method to return the group spacing for the chart.
	 * 
	 * @return nBarGroupSpacing the group spacing
	 */
	public int getBarGroupSpacing()
	{
		return this.nBarGroupSpacing;
	} // end getBarGroupSpacing()

	/** Method to set the margin spacing for the chart.
	 * 
	 * @param newVal the new margin spacing value
	 */
	public void setBarMarginSpacing(int newVal)
	{
		this.nBarMarginSpacing = newVal;
	} // end setBarMarginSpacing(int newVal)

	/** Method to return the margin spacing for the chart.
	 * 
	 * @return nBarMarginSpacing the margin spacing
	 */
	public int getBarMarginSpacing()
	{
		return this.nBarMarginSpacing;
	} // end getBarMarginSpacing()

	/** Method to set the marker size for the chart (in pixels).
	 * 
	 * @param newval The new marker size
	 */
	public void setMarkerSize(int newval)
	{
		this.nMarkerSize = newval;
	} // end setMarkerSize(int newval)

	/** Method to retrieve the marker size for the chart.
	 * 
	 * @return the number of pixels the marker gets displayed with
	 */
	public int getMarkerSize()
	{
		return this.nMarkerSize;
	} // end getMarkerSize()

	/** Method to set whether the lines should be shown for a chart.
	 * 
	 * @param newVal true if lines should be shown, false otherwise
	 */
	public void setShowLines(boolean newVal)
	{
		this.bShowLines = newVal;
	} // end setShowLines(boolean newVal)

	/** Method to return whether the lines should be shown for the chart.
	 * 
	 * @return true if lines should be shown, false otherwise
	 */
	public boolean isShowLines()
	{
		return this.bShowLines;
	} // end isShowLines()

	/** Method to set whether the lines should interpol between data items.
	 * 
	 * @param newVal true if lines interpolate for chart, false otherwise
	 */
	public void setInterpolateLines(boolean newVal)
	{
		this.bInterpolateLines = newVal;
	} // end setInterpolateLines(boolean newVal)

	/** Method to return whether the lines for a chart should interpolate.
	 * 
	 * @return true if lines interpolate for the chart, false otherwise
	 */
	public boolean isInterpolateLines()
	{
		return this.bInterpolateLines;
	} // end isInterpolateLines()

	/** Method to set the marker style for the chart.
	 * 
	 * @param newval the new marker style
	 */
	public void setMarkerStyle(int newval)
	{
		this.nMarkerStyle = newval;
	} // end setMarkerStyle(int newval)

	/** Method to retrieve the marker style for a chart.
	 * 
	 * @return nMarkerStyle The marker style value
	 */
	public int getMarkerStyle()
	{
		return this.nMarkerStyle;
	} // end getMarkerStyle()


	
	/** Initialize Limit Text fields. Will be called lazily, only if needed.
	 */
	private void initLimitTextFields()
	{
		this.showLimitType = new boolean[CHART_ITEMS];
		this.verticalTextAlignment = new int[CHART_ITEMS];
		this.horizontalTextAlignment = new int[CHART_ITEMS];
		this.reverseColor = new boolean[CHART_ITEMS];
		this.fontSize = new int[CHART_ITEMS];
		this.fontStyle = new int[CHART_ITEMS];
		int n = CHART_ITEMS;
		for (int i = 0; i < n; i++)
		{
			showLimitType[i] = true;
			verticalTextAlignment[i] = AppletUIUtilities.VERTICAL_ALIGNMENT_UP;
			horizontalTextAlignment[i] = AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT;
			reverseColor[i] = false;
			fontSize[i] = 10;
			fontStyle[i] = Font.PLAIN;
		}
	} // end initLimitTextFields()

	/** Method to return whether the given limit text should be shown in chart area visual.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return true if text should be displayed, false otherwise
	 */
	public boolean isShowLimitText(int limitType)
	{
		if (showLimitType == null)
			initLimitTextFields();
		return this.showLimitType[limitType];
	} // end isShowLimitText(int)

	/** Method set whether the given limit text should be shown in chart area visual.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value true if text should be displayed, false otherwise
	 */
	public void setShowLimitText(int limitType, boolean value)
	{
		if (showLimitType == null)
			initLimitTextFields();

		this.showLimitType[limitType] = value;
	} // end setShowLimitText(int, boolean)

	/** Method to return whether the text should be rendered with reversed color.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return true if text should be displayed with reversed color, false otherwise
	 */
	public boolean isReverseColor(int limitType)
	{
		if (reverseColor == null)
			initLimitTextFields();
		return this.reverseColor[limitType];
	}

	/** Method to set whether the text should be rendered with reversed color.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value true if text should be displayed with reversed color, false otherwise
	 */
	public void setReverseColor(int limitType, boolean value)
	{
		if (reverseColor == null)
			initLimitTextFields();
		this.reverseColor[limitType] = value;
	}

	/** Method to return the current vertical text alignment.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return vertical text alignment 
	 */
	public int getVerticalAlignment(int limitType)
	{
		if (verticalTextAlignment == null)
			initLimitTextFields();

		return this.verticalTextAlignment[limitType];
	}

	/** Method to set the vertical text alignment
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value vertical text alignment 
	 */
	public void setVerticalAlignment(int limitType, String value)
	{
		if (verticalTextAlignment == null)
			initLimitTextFields();
		
		int iValue = -1;
		if (StringUtil.isNullOrEmpty(value))
			iValue = -1;
		else if (value.equalsIgnoreCase("Auto"))
			iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_AUTO;
		else if (value.equalsIgnoreCase("U"))
			iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_UP;
		else if (value.equalsIgnoreCase("D"))
			iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_DOWN;
		else
			iValue = -1;
		this.verticalTextAlignment[limitType] = iValue;
	}

	/** Method to return the current horizontal text alignment
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return horizontal text alignment 
	 */
	public int getHorizontalAlignment(int limitType)
	{
		if (horizontalTextAlignment == null)
			initLimitTextFields();
		return this.horizontalTextAlignment[limitType];
	}

	/** Method to set the horizontal text alignment
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value horizontal text alignment 
	 */
	public void setHorizontalAlignment(int limitType, String value)
	{
		if (horizontalTextAlignment == null)
			initLimitTextFields();
		
		int iValue = -1;
		if (StringUtil.isNullOrEmpty(value))
			iValue = -1;
		else if (value.equalsIgnoreCase("L"))
			iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT;
		else if (value.equalsIgnoreCase("C"))
			iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_CENTER;
		else if (value.equalsIgnoreCase("R"))
			iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_RIGHT;
		this.horizontalTextAlignment[limitType] = iValue;
	}

	/** Method to retrieve the font size for a limit text.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return the font size value.
	 */
	public int getFontSize(int limitType)
	{
		if (fontSize == null)
			initLimitTextFields();

		return this.fontSize[limitType];
	}

	/** Method to set the font size for a limit text.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value the font size
	 */
	public void setFontSize(int limitType, int value)
	{
		if (fontSize == null)
			initLimitTextFields();

		this.fontSize[limitType] = value;
	}

	/** Method to retrieve the font style for a limit text.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @return font style
	 */
	public int getFontStyle(int limitType)
	{
		if (fontStyle == null)
			initLimitTextFields();

		return this.fontStyle[limitType];
	}

	/** Method to set the font style for a limit text.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value the font style, PLAIN is default
	 * @see java.awt.Font static members
	 */
	public void setFontStyle(int limitType, int value)
	{
		if (fontStyle == null)
			initLimitTextFields();

		this.fontStyle[limitType] = value;
	}

	/** Method to set the font style for a limit text.
	 * 
	 * @param limitType limit type UCL,CL,LCL
	 * @param value The font style e.g. Plain, Bold, Italic
	 */
	public void setFontStyle(int limitType, String value)
	{
		if (fontStyle == null)
			initLimitTextFields();

		if (StringUtil.isNull(value))
		{
			this.fontStyle[limitType] = Font.PLAIN;
		}
		else if (value.equalsIgnoreCase("Plain"))
		{
			this.fontStyle[limitType] = Font.PLAIN;
		}
		else if (value.equalsIgnoreCase("Bold"))
		{
			this.fontStyle[limitType] = Font.BOLD;
		}
		else if (value.equalsIgnoreCase("Italic"))
		{
			this.fontStyle[limitType] = Font.ITALIC;
		}
		else if (value.equalsIgnoreCase("Bold Italic"))
		{
			this.fontStyle[limitType] = Font.BOLD + Font.ITALIC;
		}
		else
		{
			this.fontStyle[limitType] = Font.PLAIN;
		}
	}

	/** Method to draw the chart's background.
	 * 
	 * @param g graphics context to draw on
	 */
	protected void drawBackground(Graphics g)
	{
		if (chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE
				&& chart.isAllowSpecificationLimitAlarm())
		{
			// Colour the Limit Chart regions
			colorLimitChartRegions(g);
		}
		else
		{
			g.setColor(this.colorBackground);
			g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);
		}
		if (this.isThreeD())
		{
			Color leftColor, bottomColor;
			if (colorBackground == Color.black)
			{
				leftColor = Color.darkGray;
				bottomColor = Color.lightGray.darker().darker();
			}
			else
			{
				leftColor = colorBackground.darker().darker();
				bottomColor = colorBackground.darker();
			}
			int[] xarr = new int[4];
			int[] yarr = new int[4];
			// left 3D Part
			g.setColor(leftColor);
			xarr[0] = getBounds().x;
			yarr[0] = getBounds().y + 32;
			xarr[1] = getBounds().x;
			yarr[1] = getBounds().y + getBounds().height;
			xarr[2] = getBounds().x + 32;
			yarr[2] = getBounds().y + getBounds().height - 32;
			xarr[3] = getBounds().x + 32;
			yarr[3] = getBounds().y;
			g.fillPolygon(xarr, yarr, 4);
			// bottom 3D Part
			g.setColor(bottomColor);
			xarr[0] = getBounds().x;
			yarr[0] = getBounds().y + getBounds().height;
			xarr[1] = getBounds().x + 32;
			yarr[1] = getBounds().y + getBounds().height - 32;
			xarr[2] = getBounds().x + getBounds().width;
			yarr[2] = getBounds().y + getBounds().height - 32;
			xarr[3] = getBounds().x + getBounds().width - 32;
			yarr[3] = getBounds().y + getBounds().height;
			g.fillPolygon(xarr, yarr, 4);
			// last border to be drawn
			g.setColor(this.colorBorder);
			g.drawRect(getBounds().x + 32, getBounds().y, getBounds().width - 32, getBounds().height - 32);
			g.drawLine(getBounds().x - 1, getBounds().y + 32 - 1, getBounds().x - 1, getBounds().y
					+ getBounds().height + 1);
			g.drawLine(getBounds().x - 1, getBounds().y + 32, getBounds().x - 1 + 32, getBounds().y);
			g.drawLine(getBounds().x - 1, getBounds().y + getBounds().height, getBounds().x - 1
					+ 32, getBounds().y + getBounds().height - 32);
			g.drawLine(getBounds().x - 1, getBounds().y + getBounds().height + 1, getBounds().x
					+ getBounds().width - 32 + 1, getBounds().y + getBounds().height + 1);
			g.drawLine(getBounds().x + getBounds().width - 32, getBounds().y + getBounds().height
					+ 1, getBounds().x + getBounds().width, getBounds().y + getBounds().height - 32
					+ 1);
		}
		else
		{
			g.setColor(this.colorBorder);
			g.drawRect(getBounds().x - 1, getBounds().y - 1,
					getBounds().width + 2, getBounds().height + 2);
		}
	} // end drawBackground(graphics g) 

	/** Method to Colour the regions between the limits using the respective limit colors. 
	 * Used only for X-bar charts.
	 * @param g - the graphics object
	 */
	private void colorLimitChartRegions(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		//First obtain the max and min values of the Y-Axis. Since Y-values of different tags 
		//can overwrite each other, obtain min and max values of all the Y-data sets.
		double dMinValue = Double.NaN;
		double dMaxValue = Double.NaN;
		for (int nTag = 1; nTag <= 32; nTag++)
		{
			if (chart.isTagAssigned(nTag))
			{
				if (Double.isNaN(dMinValue) || (chart.getYDataset(nTag).getEffectiveMinRange() < dMinValue))
				{
					dMinValue = chart.getYDataset(nTag).getEffectiveMinRange();
				}
				if (Double.isNaN(dMaxValue) || (chart.getYDataset(nTag).getEffectiveMaxRange() > dMaxValue))
				{
					dMaxValue = chart.getYDataset(nTag).getEffectiveMaxRange();
				}
			}
		}
		double dSpan = dMaxValue - dMinValue;
		double finalUpperLimit = chart.getFinalUpperLimit();
		double finalCenterLimit = chart.getFinalCenterLimit();
		double finalLowerLimit = chart.getFinalLowerLimit();
		//Initialize the locations of the limit lines.
		double UpperLimitLineY = -(Integer.MAX_VALUE + 1.0);
		double CenterLimitLineY = -(Integer.MAX_VALUE + 1.0);
		double LowerLimitLineY = -(Integer.MAX_VALUE + 1.0);
		byte linesCombination = 0;
		//Find the coordinates of the lines and determine the combination of lines to be drawn
		if (!Double.isNaN(finalUpperLimit) && !(finalUpperLimit < dMinValue || finalUpperLimit > dMaxValue))
		{
				double ratio =  1 - ((finalUpperLimit-dMinValue)/dSpan);
				UpperLimitLineY = this.getBounds().height * ratio;
				linesCombination += 4;
		}
		if (!Double.isNaN(finalCenterLimit) && !(finalCenterLimit < dMinValue || finalCenterLimit > dMaxValue))
		{
			double ratio =  1-((finalCenterLimit-dMinValue)/dSpan);
			CenterLimitLineY = this.getBounds().height * ratio;
			linesCombination += 2;
		}
		if (!Double.isNaN(finalLowerLimit) && !(finalLowerLimit < dMinValue || finalLowerLimit > dMaxValue))
		{
			double ratio = 1-((finalLowerLimit-dMinValue)/dSpan);
			LowerLimitLineY = this.getBounds().height * ratio;
			linesCombination ++;
		}
		Rectangle2D rect2D = null;
		//Colour the regions between the limit lines using the chart's region colours.
		switch(linesCombination)
		{
			case 0: 
				g.setColor(this.colorBackground);
				g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);
				break;
			case 1:
				// Color Region between Center line to Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, LowerLimitLineY);
				g2.setColor(chart.getCenterLineToLowerLimitRegionColor());
				g2.fill(rect2D);
				// Color Region Below Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+LowerLimitLineY, getBounds().width, getBounds().height-LowerLimitLineY);
				g2.setColor(chart.getBelowLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			case 2:
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, CenterLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				// Color Region between Center line to Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+CenterLimitLineY, getBounds().width, getBounds().height-CenterLimitLineY);
				g2.setColor(chart.getCenterLineToLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			case 3:
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, CenterLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				// Color Region between Center line to Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+CenterLimitLineY, getBounds().width, LowerLimitLineY-CenterLimitLineY);
				g2.setColor(chart.getCenterLineToLowerLimitRegionColor());
				g2.fill(rect2D);
				// Color Region Below Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+LowerLimitLineY, getBounds().width, getBounds().height-LowerLimitLineY);
				g2.setColor(chart.getBelowLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			case 4:
				// Color Region Above Upper Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, UpperLimitLineY);
				g2.setColor(chart.getAboveUpperLimitRegionColor());
				g2.fill(rect2D);
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+UpperLimitLineY, getBounds().width, getBounds().height-UpperLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				break;
			case 5:
				// Color Region Above Upper Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, UpperLimitLineY);
				g2.setColor(chart.getAboveUpperLimitRegionColor());
				g2.fill(rect2D);
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+UpperLimitLineY, getBounds().width, LowerLimitLineY-UpperLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				// Color Region Below Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+LowerLimitLineY, getBounds().width, getBounds().height-LowerLimitLineY);
				g2.setColor(chart.getBelowLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			case 6:
				// Color Region Above Upper Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, UpperLimitLineY);
				g2.setColor(chart.getAboveUpperLimitRegionColor());
				g2.fill(rect2D);
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+UpperLimitLineY, getBounds().width, CenterLimitLineY-UpperLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				// Color Region between Center line to Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+CenterLimitLineY, getBounds().width, getBounds().height-CenterLimitLineY);
				g2.setColor(chart.getCenterLineToLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			case 7:
				// Color Region Above Upper Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y, getBounds().width, UpperLimitLineY);
				g2.setColor(chart.getAboveUpperLimitRegionColor());
				g2.fill(rect2D);
				// Color Region between Upper Limit to Center Line
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+UpperLimitLineY, getBounds().width, CenterLimitLineY-UpperLimitLineY);
				g2.setColor(chart.getUpperLimitToCenterLineRegionColor());
				g2.fill(rect2D);
				// Color Region between Center line to Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+CenterLimitLineY, getBounds().width, LowerLimitLineY-CenterLimitLineY);
				g2.setColor(chart.getCenterLineToLowerLimitRegionColor());
				g2.fill(rect2D);
				// Color Region Below Lower Limit
				rect2D = new Rectangle2D.Double(getBounds().x, getBounds().y+LowerLimitLineY, getBounds().width, getBounds().height-LowerLimitLineY);
				g2.setColor(chart.getBelowLowerLimitRegionColor());
				g2.fill(rect2D);
				break;
			default:
				break;
		}
	}

	public Color determinePenColor(int nTag, double dYValue)
	{
		return determinePenColor(nTag, dYValue, null);
	}

	public Color determinePenColor(int nTag, double dYValue, Color defaultColor)
	{
		if (defaultColor == null)
		{
			defaultColor = chart.getPenColor(nTag);
		}

		Color penColor;

		if (chart.isUseColorContext())
		{
			ContextRuleMatcher matcher = chart.getContextMatcher();
			Color color = null;
			try
			{
				color = matcher.getMatchColor("Pen." + nTag, Double.valueOf(dYValue));
			}
			catch (ContextRuleException e)
			{
			}
			if (color == null)
			{
				penColor = chart.getPenColor(nTag);
			}
			else
			{
				penColor = color;
			}
		} 
		else
		{
			penColor = defaultColor;
		}

		return penColor;
	}

	public Rectangle drawBar(Graphics g, int iBarX, int iBarY, int iBarHeight, int iBarWidth, int nTag, double dYValue, Color penColor4Details, boolean bShowTop)
	{
		Color penColor = this.determinePenColor(nTag, dYValue, penColor4Details);

		// Set color and fill bar
		g.setColor(penColor);

		//We've always to handle negative bar heights and bar widths.
		if (iBarHeight < 0)
		{
			iBarY += iBarHeight;
			iBarHeight = -1 * iBarHeight;
		}
		if (iBarWidth < 0)
		{
			iBarX += iBarWidth;
			iBarWidth = -1 * iBarWidth;
		}

		//We don't want to have any zero heights or widths.
		//This is a bit strange (and still visible), but we don't want to provide
		//the information that an object on diagram won't exist.
		if (iBarHeight < 1)
		{
			iBarHeight = 1;
		}
		if (iBarWidth < 1)
		{
			iBarWidth = 1;
		}

		g.fillRect(iBarX, iBarY, iBarWidth, iBarHeight);

		//In case of three-dimension, we've to print out small additional bars for front, 
		//so that all bars have three-dimensional impact.
		if (this.isThreeD())
		{
			Color topColor, rightColor;

			if (penColor == Color.black)
			{
				topColor = Color.darkGray;
				rightColor = Color.lightGray;
			}
			else
			{
				topColor = (penColor.darker()).darker();
				rightColor = penColor.darker();
			}

			int[] xarr = new int[4];
			int[] yarr = new int[4];
			if (bShowTop)
			{
				//print out rectangle for bar's top
				g.setColor(topColor);
				xarr[0] = iBarX;
				yarr[0] = iBarY;
				xarr[1] = iBarX + 32;
				yarr[1] = iBarY - 32;
				xarr[2] = iBarX + iBarWidth + 32;
				yarr[2] = iBarY - 32;
				xarr[3] = iBarX + iBarWidth;
				yarr[3] = iBarY;
				g.fillPolygon(xarr, yarr, 4);
			}

			//print out rectangle for bar's right side
			g.setColor(rightColor);
			xarr[0] = iBarX + iBarWidth;
			yarr[0] = iBarY + iBarHeight;
			xarr[1] = iBarX + iBarWidth;
			yarr[1] = iBarY;
			xarr[2] = iBarX + iBarWidth + 32;
			yarr[2] = iBarY - 32;
			xarr[3] = iBarX + iBarWidth + 32;
			yarr[3] = iBarY + iBarHeight - 32;
			g.fillPolygon(xarr, yarr, 4);
		}

		return new Rectangle(iBarX, iBarY, iBarWidth, iBarHeight);
	} // end drawBar()

	public static Rectangle drawMarker(Graphics g, int iX, int iY, int nActiveMarkerStyle, int nActiveMarkerSize, boolean bSelected)
	{
		int[] xarr = new int[4];
		int[] yarr = new int[4];
		//draw the next marker
		switch (nActiveMarkerStyle)
		{
			case ChartConstants.MARKER_CIRCLE:
				// circle
				int x = iX - nActiveMarkerSize;
				int y = iY - nActiveMarkerSize;
				int width = 2 * nActiveMarkerSize;
				int height = 2 * nActiveMarkerSize;
				g.fillOval(x, y, width, height);
				break;
			case ChartConstants.MARKER_TRIANGLE:
				// triangle
				xarr[0] = iX - nActiveMarkerSize;
				yarr[0] = iY - nActiveMarkerSize;
				xarr[1] = iX;
				yarr[1] = iY + nActiveMarkerSize;
				xarr[2] = iX + nActiveMarkerSize;
				yarr[2] = iY - nActiveMarkerSize;
				g.fillPolygon(xarr, yarr, 3);
				break;
			case ChartConstants.MARKER_DIAMOND:
				// diamond
				xarr[0] = iX - nActiveMarkerSize;
				yarr[0] = iY;
				xarr[1] = iX;
				yarr[1] = iY + nActiveMarkerSize;
				xarr[2] = iX + nActiveMarkerSize;
				yarr[2] = iY;
				xarr[3] = iX;
				yarr[3] = iY - nActiveMarkerSize;
				g.fillPolygon(xarr, yarr, 4);
				break;
			case ChartConstants.MARKER_X:
				// diagonal cross
				g.drawLine(iX - nActiveMarkerSize, iY - nActiveMarkerSize, iX
						+ nActiveMarkerSize, iY + nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize - 1, iY - nActiveMarkerSize, iX
						+ nActiveMarkerSize - 1, iY + nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize + 1, iY - nActiveMarkerSize, iX
						+ nActiveMarkerSize + 1, iY + nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize, iY + nActiveMarkerSize, iX
						+ nActiveMarkerSize, iY - nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize - 1, iY + nActiveMarkerSize, iX
						+ nActiveMarkerSize - 1, iY - nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize + 1, iY + nActiveMarkerSize, iX
						+ nActiveMarkerSize + 1, iY - nActiveMarkerSize);
				break;
			case ChartConstants.MARKER_CROSS:
				// upright cross
				g.drawLine(iX - 1, iY - nActiveMarkerSize, iX - 1, iY + nActiveMarkerSize);
				g.drawLine(iX, iY - nActiveMarkerSize, iX, iY + nActiveMarkerSize);
				g.drawLine(iX + 1, iY - nActiveMarkerSize, iX + 1, iY + nActiveMarkerSize);
				g.drawLine(iX - nActiveMarkerSize, iY - 1, iX + nActiveMarkerSize, iY - 1);
				g.drawLine(iX - nActiveMarkerSize, iY, iX + nActiveMarkerSize, iY);
				g.drawLine(iX - nActiveMarkerSize, iY + 1, iX + nActiveMarkerSize, iY + 1);
				break;
			default:
				g.fillRect(iX - nActiveMarkerSize, iY - nActiveMarkerSize, 2 * nActiveMarkerSize,
						2 * nActiveMarkerSize);
		}

		//Draw marker for selection.
		if (bSelected)
		{
			g.drawRect(iX - nActiveMarkerSize - 2, iY - nActiveMarkerSize - 2, nActiveMarkerSize * 2 + 4,
					nActiveMarkerSize * 2 + 4);
		}

		return new Rectangle(iX - nActiveMarkerSize, iY - nActiveMarkerSize, nActiveMarkerSize * 2,
				nActiveMarkerSize * 2);
	} // end drawMarker()
	
	/**
	 * Paint the chart data of this area. 
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

		super.paintComponent(g);
		try
		{
			this.drawChartData(g);
		}
		catch (RenderingException e)
		{
			if (this.chart.isApplet())
			{
				this.chart.getLogger().error(e);
			}
		}
	} // end paintComponent(Graphics g)
	
	private void buildRenderer() {
		if (detailRenderer == null) {
			detailRenderer = DetailRendererFactory.getDetailsRenderer(chart, this);
		}
	}
	
	protected void drawChartData(Graphics g) throws RenderingException
	{
		if (detailRenderer == null) {
			detailRenderer = DetailRendererFactory.getDetailsRenderer(this.chart, this);
		}

		int nMaxRowCount = chart.determineMaxRowCount();
		if (chart.getTagCount() == 0 || nMaxRowCount == 0)
		{
			return;
		}

		Shape originalShape = g.getClip();

		//Set clip because we don't want to have the interpolated line outside the chart area.
		//(e.g. in case of a escalation, superdimensional values are possible)
		g.clipRect(getBounds().x, getBounds().y, getBounds().width + 1, getBounds().height + 1);

		try
		{
			detailRenderer.drawChartDetails(g, originalShape, nMaxRowCount);
		}
		catch (RenderingException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RenderingException(e);
		}

		g.setClip(originalShape); //set back the clip because of Dots (Markers), which are drawn outside the chart area.
	}

	/** Method to draw chart lines on graphics context.
	 * 
	 * @param g graphics context to draw on
	 */
	protected void drawGridLines(Graphics g)
	{
		// variable to know whether UCL,CL,LCL are required or not.
		boolean bAllowSpecificationLimitAlarm = false;
		if (chart.getEnumeratedChartType() == ChartConstants.LINE_CHART_TYPE)
		{
			bAllowSpecificationLimitAlarm = chart.isAllowSpecificationLimitAlarm();
		}
		// in case of a three dimensional view, paint the back lines (of the 3D-Impact)
		if (isThreeD())
		{
			Shape s; //saves the current clip
			s = g.getClip();
			//only allowed to draw in this area -> 3d impact
			g.clipRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

			//if we don't have to draw the grid lines, don't do it
			//draw back line for all horizontal/vertical grid lines
			if (this.bShowHorizontalGrid)
			{
				double dSpacing = (double) (getBounds().height - 32) / this.nHorizontalGridLineCount;
				g.setColor(this.colorHorizontalGrid);
				//stops at nHorizontalGridLineCount -1 because it is not necessary to draw the lines
				//on the x-axis
				for (int i = 1; i < this.nHorizontalGridLineCount; i++)
				{
					g.drawLine(getBounds().x + 32, getBounds().y + (int) (dSpacing * i), getBounds().x
							+ getBounds().width, getBounds().y + (int) (dSpacing * i));
				}
			} //end if bShowHorizontalGrid
			if (this.bShowVerticalGrid)
			{
				double dSpacing = (double) (getBounds().width - 32) / this.nVerticalGridLineCount;
				g.setColor(this.colorVerticalGrid);
				for (int i = 1; i < this.nVerticalGridLineCount; i++)
				{
					g.drawLine(getBounds().x + (int) (dSpacing * i) + 32, getBounds().y, getBounds().x
							+ (int) (dSpacing * i) + 32, getBounds().y + getBounds().height - 32);
				}
			} //end if bShowVerticalGrid
			g.setClip(s); // resets clip
		}
		else
		// chart is 2D only
		{
			//if we don't have to draw the grid lines, don't do it
			if (this.bShowHorizontalGrid)
			{
				double dSpacing = (double) getBounds().height / this.nHorizontalGridLineCount;
				g.setColor(this.colorHorizontalGrid);
				for (int i = 1; i < this.nHorizontalGridLineCount; i++)
				{
					g.drawLine(getBounds().x, getBounds().y + (int) (dSpacing * i), getBounds().x
							+ getBounds().width, getBounds().y + (int) (dSpacing * i));
				}
			} //end bShowHorizontalGrid
			if (this.bShowVerticalGrid)
			{
				double dSpacing = (double) getBounds().width / this.nVerticalGridLineCount;
				g.setColor(this.colorVerticalGrid);
				for (int i = 1; i < this.nVerticalGridLineCount; i++)
				{
					g.drawLine(getBounds().x + (int) (dSpacing * i), getBounds().y,
							getBounds().x + (int) (dSpacing * i), getBounds().y + getBounds().height);
				}
			} //end bShowVerticalGrid

			// Draw the UCL,CL,LCL ref lines only if required
			if (bAllowSpecificationLimitAlarm)
			{
				Stroke lineStroke = null;
				int lineStyle;
				float lineThickness;
				lineStyle = chart.getLimitLinesStyle();
				lineThickness = chart.getLimitLinesThickness();
				if (lineThickness <= 0)
				{
					// invalid thickness specified
					chart.getLogger().error("Invalid Limit Lines Thickness");
					lineThickness = 1.0f;
				}
				lineStroke = AppletUIUtilities.getLineStyle(lineStyle, lineThickness);
				Graphics2D g2 = (Graphics2D)g.create();
				g2.setStroke(lineStroke);
				//First obtain the max and min values of the Y-Axis. Since Y-values of different tags 
				//can overwrite each other, obtain min and max values of all the Y-data sets.
				double dMinValue = Double.NaN;
				double dMaxValue = Double.NaN;
				for (int nTag = 1; nTag <= 32; nTag++)
				{
					if (chart.isTagAssigned(nTag))
					{
						if (Double.isNaN(dMinValue) || (chart.getYDataset(nTag).getEffectiveMinRange() < dMinValue))
						{
							dMinValue = chart.getYDataset(nTag).getEffectiveMinRange();
						}
						if (Double.isNaN(dMaxValue) || (chart.getYDataset(nTag).getEffectiveMaxRange() > dMaxValue))
						{
							dMaxValue = chart.getYDataset(nTag).getEffectiveMaxRange();
						}
					}
				}
				double dSpan = dMaxValue - dMinValue;
				double finalUpperLimit = chart.getFinalUpperLimit();
				double finalCenterLimit = chart.getFinalCenterLimit();
				double finalLowerLimit = chart.getFinalLowerLimit();
				if (!Double.isNaN(finalUpperLimit) && !(finalUpperLimit < dMinValue || finalUpperLimit > dMaxValue))
				{
					double ratio =  1 - ((finalUpperLimit-dMinValue)/dSpan);
					double iY = this.getBounds().height * ratio;
					double lineY = this.getBounds().y + iY;
					Line2D line = new Line2D.Double(this.getBounds().x, lineY, this.getBounds().x + this.getBounds().width,lineY);
					g2.setColor(chart.getUpperLimitLineColor());
					g2.draw(line);
					drawLimitText(g2,finalUpperLimit,lineY,chart.getUpperLimitLineColor(), UCL_ITEM);
				}
				if (!Double.isNaN(finalCenterLimit) && !(finalCenterLimit < dMinValue || finalCenterLimit > dMaxValue))
				{
					double ratio =  1-((finalCenterLimit-dMinValue)/dSpan);
					double iY = this.getBounds().height * ratio;
					double lineY = this.getBounds().y + iY;
					Line2D line = new Line2D.Double(this.getBounds().x, lineY, this.getBounds().x + this.getBounds().width,lineY);
					g2.setColor(chart.getCenterLimitLineColor());
					g2.draw(line);
					drawLimitText(g2,finalCenterLimit,lineY,chart.getCenterLimitLineColor(), CL_ITEM);
				}
				if (!Double.isNaN(finalLowerLimit) && !(finalLowerLimit < dMinValue || finalLowerLimit > dMaxValue))
				{
					double ratio = 1-((finalLowerLimit-dMinValue)/dSpan);
					double iY = this.getBounds().height * ratio;
					double lineY = this.getBounds().y + iY;
					Line2D line = new Line2D.Double(this.getBounds().x, lineY, this.getBounds().x + this.getBounds().width,lineY);
					g2.setColor(chart.getLowerLimitLineColor());
					g2.draw(line);
					drawLimitText(g2,finalLowerLimit,lineY,chart.getLowerLimitLineColor(), LCL_ITEM);
				}
			}
		}
	} // end drawGridLines(graphics g)
	
	
	/** Method to draw chart limit line Text 
	 * @param g2 - the graphics2D of the chart area
	 * @param dYValue - value of the limit line
	 * @param lineStartY - y coordinate of the limit line
	 * @param penColor color of the pen used to draw the limit
	 * @param chartItem - type of the limit line
	 */
	private void drawLimitText(Graphics2D g2, double dYValue, double lineStartY, Color penColor, int chartItem)
	{
		boolean showLimitText = this.isShowLimitText(chartItem);
		boolean addLimitItem = false;
		if (showLimitText)
		{
			int horizontalAlignment = this.getHorizontalAlignment(chartItem);
			int verticalAlignment = this.getVerticalAlignment(chartItem);
			int fontSize = this.getFontSize(chartItem);
			int fontStyle = this.getFontStyle(chartItem);
			boolean reverseColor = this.isReverseColor(chartItem);
			// Use the font of the graphics context, and apply user specified size
			// and styles
			Font f = new Font(g2.getFont().getFontName(), fontStyle, fontSize);
			String sValue = null;
			java.text.NumberFormat format = this.chart.getNumberFormatInstance();
			if (format == null)
			{
				sValue = String.valueOf(dYValue);
			}
			else
			{
				sValue = format.format(dYValue);
			}
			double x = -1;
			double y = -1;
			// The actual x and y depend also on the font, so need to find the
			// desired width and height
			switch (horizontalAlignment)
			{
				case AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT:
					// left
					x = this.getBounds().x;
					break;
				case AppletUIUtilities.HORIZONTAL_ALIGNMENT_CENTER:
					// center
					x = this.getBounds().x + (this.getBounds().x + this.getBounds().width) / 2 - AppletUIUtilities.getStringWidth(f, sValue);
					break;
				case AppletUIUtilities.HORIZONTAL_ALIGNMENT_RIGHT:
					// right
					x = this.getBounds().x + this.getBounds().width - AppletUIUtilities.getStringWidth(f, sValue);
					break;
				default :
					// default to left
					chart.getLogger().error("invalid horizontal alignment, using default");
					x = this.getBounds().x;
			}
			switch (verticalAlignment)
			{
				case AppletUIUtilities.VERTICAL_ALIGNMENT_AUTO:
					// auto: above the line if there is room, else below
					int topY = this.getBounds().y;
					int bottomY = this.getBounds().y + this.getBounds().height;
					y = lineStartY - 2;
					if (y <= topY)
					{
                        int maxFontHeight = GUIUtilities.getMaxFontHeight(f);
						y = lineStartY + maxFontHeight;
						if (y >= bottomY)
						{
							// auto alignment fails, default to up
							chart.getLogger().error("could not draw limit text for " + sValue);
							y = lineStartY - maxFontHeight;
						}
					}
					break;
				case AppletUIUtilities.VERTICAL_ALIGNMENT_UP:
					// up
					y = lineStartY - 2;
					break;
				case AppletUIUtilities.VERTICAL_ALIGNMENT_DOWN:
					// down
                    y = lineStartY + GUIUtilities.getMaxFontHeight(f) - 2;
					break;
				default :
					// default to up
					chart.getLogger().error("invalid vertical alignment, using default");
					y = lineStartY - 1;
			}
			Color currentColor = g2.getColor();
			Color backgroundColor = this.getBackgroundColor();
			Font originalFont = g2.getFont();
			g2.setFont(f);
			if (reverseColor)
			{
				FontRenderContext frc = g2.getFontRenderContext();
				TextLayout mTextLayout = new TextLayout(sValue, f, frc);
				Shape s = mTextLayout.getLogicalHighlightShape(0, sValue.length());
				AffineTransform at = AffineTransform.getTranslateInstance(x, y);
				Shape highlight = at.createTransformedShape(s);
				g2.setPaint(penColor);
				g2.fill(highlight);
				g2.setPaint(backgroundColor);
				mTextLayout.draw(g2, (float)x, (float)y);
			}
			else
			{
				g2.setColor(penColor);
				g2.drawString(sValue, (float)x, (float)y);
				g2.setFont(originalFont);
				g2.setColor(currentColor);
			}
		}
	}
	
	public void clearDetailsRenderer() {
		detailRenderer = null;
   	}
}
