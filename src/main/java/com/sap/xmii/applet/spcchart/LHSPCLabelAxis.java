/*
 * Lays out and draws a category axis for SPC charts whose points are labelled by position, by a
 * named attribute of each data item, or, for histogram charts, by bin boundary values.
 * buildAxisPoints creates one AxisPoint per labelled position with placeholder coordinates.
 * translatePoints then gives each point its pixel location inside the axis bounds, and drawAxis
 * paints the labels and tick marks, so the shared axisPoints array must be built before the other
 * two run. Histograms get one more position than there are data points, so the closing boundary
 * can be labelled.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.chart.AxisPoint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class extends the LHSPCAxis class by adding the ability
 * to define axis points as any string from another column in a dataset.
 * This allows a unique label (for example date/time) to be used for each
 * axis point.
 */
public class LHSPCLabelAxis extends LHSPCAxis
{
  /**
   * Tick length in pixels; translatePoints leaves room for it when it places labels below the axis
   * line.
   */
  public static final int MAJOR_TICK_SIZE = 8;
  /**
   * Name of the item attribute used as label text; empty means labels show the 1-based point
   * number.
   */
  private String strLabelAttribute = "";

  public LHSPCLabelAxis(SPCChartComponent chart) {
    super(chart);
  }

  /**
   * Copy constructor that takes the chart, dataset and display settings of another axis.
   */
  public LHSPCLabelAxis(LHSPCLabelAxis axis) {
    super( axis.getChart() );

    setDataset(axis.getDataSet());
    setMin(axis.getMin());
    setMax(axis.getMax());
    setLabelColor(axis.getLabelColor());
    setTickColor(axis.getTickColor());
    setTickHighlightColor(axis.getTickHighlightColor());
    setFont(axis.getFont());
    setNumberFormat(axis.getNumberFormat());
    setAxisWidth(axis.getAxisWidth());
    setMajorTickCount(axis.getMajorTickCount());
    setMinorTickCount(axis.getMinorTickCount());
    setTicksPerLabel(axis.getTicksPerLabel());
    setLabelDepth(axis.getLabelDepth());
    setShowLabels(axis.isShowLabels());
    setShowTicks(axis.isShowTicks());
    setThreeD(axis.isThreeD());
    setLabelAttribute(axis.getLabelAttribute());
    setOrientation(axis.getOrientation());
    setLabelRotation(axis.getLabelRotation());
    setAutoRotateLabels(axis.isAutoRotateLabels());
    setShowAxisLabel(axis.isShowAxisLabel());
    setAxisLabel(axis.getAxisLabel());
  }

  public void setLabelAttribute( String newval )
  {
    strLabelAttribute = newval;
  }

  public String getLabelAttribute( )
  {
    return strLabelAttribute;
  }

  @Override
  protected void buildAxisPoints(Graphics g )
  {
    int nItems = 0;
    int i = 0;
    int y = -1;
    int x = -1;

    if ( getChart().getEnumeratedChartType()==SPCChartComponent.HISTOGRAM_CHART_TYPE ) {

      // n histogram bins have n+1 edges, so one extra axis position is made for the closing edge.
      nItems = getDataSet().getNumberOfDataPoints()+1;
      axisPoints = new AxisPoint[nItems];

      setMin(1);
      setMax(nItems);

      for (i=1;i<=nItems;i++) {

        int nOffset = 0;

        // A position gets a label when it is first, when it is the last of a series no longer than
        // ticksPerLabel, or when it starts a group of ticksPerLabel: with ticksPerLabel 3 and 7
        // positions, 1, 4 and 7 are labelled. getTicksPerLabel must not be zero, because it is
        // used as a modulus once i passes 1; unlabelled slots stay null.
        if (isShowLabels() && ( i == 1 || (i==nItems && nItems<=getTicksPerLabel()) ||
                         ( (i-1) % getTicksPerLabel() ) == 0 )) {

          double dValue ;

          // Edges before the last are labelled with each bin's LCL, and the last edge with the UCL
          // of the final bin.
          if (i<nItems)
            dValue = getDataSet().getLCLAt(i);
          else
            dValue = getDataSet().getUCLAt(i-1);

          String formattedValue = getFormattedValue( dValue );

          // x and y are left at -1 here; translatePoints sets the real position.
          axisPoints[i-1] = new AxisPoint( x, y, formattedValue, labelRotation, g, false, getFont() );

        }
      }

    }
    else {

      nItems = getDataSet().getNumberOfDataPoints();
      axisPoints = new AxisPoint[nItems];

      setMin(1);
      setMax(nItems);

      g.setFont( getFont() );

      for (i=1;i<=nItems;i++) {

        if (isShowLabels() && ( i == 1 || (i==nItems && nItems<=getTicksPerLabel()) ||
                         ( (i-1) % getTicksPerLabel() ) == 0 )) {

          String strLabel = Integer.toString(i);

          // When a label attribute is set, that attribute's value for the point replaces the
          // number.
          if ( strLabelAttribute.equals("") == false )
            strLabel = getDataSet().getAttributeAt( i, strLabelAttribute );

          axisPoints[i-1] = new AxisPoint( x, y, strLabel, labelRotation, g, false, getFont() );
        }
      }
    }

  }

  @Override
  public void translatePoints( Graphics g )
  {
    Rectangle rectLimits = getBounds();
    double dSpacing;
    int nOffset = 0;

    // Determine the best label alignment
    int nLabelHeight = FontUtils.getMaxFontHeight( getFont() );

    // Positions are spread evenly so the first sits at the starting edge of the bounds and the
    // last at the far edge.
    if ( isHorizontalAxis() )
      dSpacing = rectLimits.width / ( ( double )axisPoints.length - 1 );
    else
      dSpacing = rectLimits.height / ( ( double )axisPoints.length - 1 );

    int nItems = getDataSet().getNumberOfDataPoints();

    // Runs to nItems inclusive so the extra histogram edge is placed; the length check keeps the
    // non-histogram case from reading past the array.
    for (int i=0;i<=nItems;i++) {
      if ( i >=0 && i < axisPoints.length ) {

        AxisPoint pt = axisPoints[i];

        if (pt!=null) {

          // Labels are staggered over getLabelDepth rows: with depth 2 and a 12-pixel font, every
          // odd array index drops 16 pixels, so neighbouring labels sit on different rows.
          int nOffsets = i%getLabelDepth();

          nOffset = nOffsets * (nLabelHeight+4);

          int x = rectLimits.x + (int)(dSpacing * i);
          int y;

          // Labels start below the tick when ticks are shown (2 + 8 + 4 pixels) and 4 pixels below
          // the top otherwise.
          if (isShowTicks())
            y = rectLimits.y + 2 + MAJOR_TICK_SIZE + 4 + nOffset;
          else
            y = rectLimits.y + 4 + nOffset;

          pt.setX(x);
          pt.setY(y);
          // The label's rotated bounding area is stored on the point.
          pt.setShape( getRectangleArea(g, pt.getFormattedValue(), x, y, labelRotation) );
        }

      }
    }

  }

  @Override
  public void drawAxis(Graphics g)
  {
    if ( getChart().getEnumeratedChartType()==SPCChartComponent.HISTOGRAM_CHART_TYPE ) {

      int nItems = getDataSet().getNumberOfDataPoints()+1;
      double dSpacing;

      setMin(1);
      setMax(nItems);

      // A single position would divide by zero, so the full width is used as the spacing instead.
      if (nItems==1)
        dSpacing = getBounds().width;
      else
        dSpacing = ( ( double )( getBounds().width ) / ( double )( nItems - 1 ) );

      g.setFont( getFont() );

      for (int i=1;i<=nItems;i++) {

        int nOffset = 0;

        if (isShowLabels()) {
          int c = i-1;
          if ( c > -1 && c < axisPoints.length ) {
            AxisPoint pt = axisPoints[i-1];
            if (pt!=null) {
              drawAxisValue((Graphics2D)g, pt);
            }
          }
        }

        if (isShowTicks()) {

          g.setColor(getTickColor());
          // Ticks run from 3 pixels below the top of the bounds down to 2 + MAJOR_TICK_SIZE, at
          // the same spacing translatePoints uses for labels.
          g.drawLine(getBounds().x + (int)(dSpacing * (i - 1)), getBounds().y + 2 + 1, getBounds().x + (int)(dSpacing * (i - 1)), getBounds().y + 2 +
              MAJOR_TICK_SIZE + nOffset);

          // The 3D look adds a highlight line one pixel to the right of each tick.
          if (isThreeD()) {
            g.setColor(getTickHighlightColor());
            g.drawLine(getBounds().x + (int)(dSpacing * (i - 1)) + 1, getBounds().y + 2 + 1, getBounds().x + (int)(dSpacing * (i - 1)) + 1, getBounds().y + 2 +
                MAJOR_TICK_SIZE + nOffset);
          }
        }
      }

    }
    else {

      int nItems = getDataSet().getNumberOfDataPoints();

      setMin(1);
      setMax(nItems);

      int nLabelHeight = FontUtils.getMaxFontHeight( getFont() );
      double dSpacing;

      if (nItems==1)
        dSpacing = getBounds().width;
      else
        dSpacing = ( ( double )( getBounds().width ) / ( double )( nItems - 1 ) );

      g.setFont( getFont() );

      for (int i=1;i<=nItems;i++) {

        int nOffset = 0;

        if (isShowLabels()) {
          int c = i-1;
          if ( c > -1 && c < axisPoints.length ) {
            AxisPoint pt = axisPoints[i-1];
            if (pt!=null) {
              drawAxisValue((Graphics2D)g, pt);
            }
          }
        }

        if (isShowTicks()) {

          g.setColor(getTickColor());
          g.drawLine(getBounds().x + (int)(dSpacing * (i - 1)), getBounds().y + 2 + 1, getBounds().x + (int)(dSpacing * (i - 1)), getBounds().y + 2 +
              MAJOR_TICK_SIZE);

          if (isThreeD()) {
            g.setColor(getTickHighlightColor());
            g.drawLine(getBounds().x + (int)(dSpacing * (i - 1)) + 1, getBounds().y + 2 + 1, getBounds().x + (int)(dSpacing * (i - 1)) + 1, getBounds().y + 2 +
                MAJOR_TICK_SIZE);
          }
        }

      }


    }

  }

  @Override
  protected String getFormattedValue(double dValue) {
    String formattedValue = null;
    NumberFormat nf = chart.getNumberFormatInstance();
    String strNumberFormat = getNumberFormat();
    // With no pattern set, values show exactly two decimals; otherwise the pattern is applied to
    // the chart's decimal format instance, which the cast requires to be a DecimalFormat.
    if (strNumberFormat.equals("") ) {
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);
    }
    else {
      nf = chart.getDecimalFormatInstance();
      ((DecimalFormat) nf).applyPattern(strNumberFormat);
    }
    formattedValue = nf.format(dValue);
    return formattedValue;
  }
}
