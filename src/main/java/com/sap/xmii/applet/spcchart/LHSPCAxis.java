package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.AxisPoint;
import com.sap.xmii.applet.chart.RotationalAxis;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Value axis for an SPC chart. Its range comes from the dataset's effective min and max, and
 * labels are only built for the first tick, the last tick and every nTicksPerLabel-th tick in
 * between.
 */
public class LHSPCAxis
  extends RotationalAxis
{
  public static final int   MAJOR_TICK_SIZE = 10;
  public static final int   MINOR_TICK_SIZE = 5;
  public static final int   AXIS_SPACING = 2;
  public static final int   AXIS_PADDING = 4;

  protected int       nMajorTickCount;
  protected int       nMinorTickCount;
  protected int       nTicksPerLabel;
  protected int       nLabelDepth;

  private Font        font;
  private String      strFontFace;
  private int         nFontStyle;
  private int         nFontSize;
  private int         nAxisWidth;
  private Color       colorTick;
  private Color       colorTickHighlight;
  private Color       colorLabel;
  private boolean     bThreeD;
  private boolean     bShowLabels = true;
  private boolean     bShowTicks = true;
  private double      dMin;
  private double      dMax;
  private double      dSpan;
  private String      strNumberFormat;
  private LHSPCDataset
                      dataset;

  /**
  * The maximum number of axis labels.
  */
  public static final int   MAX_LABELS = 256;

  protected SPCChartComponent   chart;

  /**
  * Construct a LHSPCAxis object.
  */
  public LHSPCAxis(SPCChartComponent applet)
  {
    // The chart supplies the logger and the number format instances, so it must be set before any
    // axis points are built or drawn.
    chart = applet;

    // setFont also fills in the size, style and face fields, so the font setters that rebuild the
    // font have values to start from.
    setFont(new Font("Helvetica", Font.PLAIN, 12));
  }

  /**
  * Copy constructor.
  * @param axis Source object.
  */
  public LHSPCAxis(LHSPCAxis axis)
  {
    chart = axis.getChart();
    // The copy shares the same dataset and chart references as the source axis rather than
    // duplicating them.
    dataset = axis.getDataSet();

    // setMin and setMax each recompute dSpan, so once both have run the span matches the copied
    // range.
    setMin (axis.getMin());
    setMax (axis.getMax());
    setLabelColor(axis.getLabelColor());
    setTickColor(axis.getTickColor());
    setTickHighlightColor(axis.getTickHighlightColor());
    setFont (axis.getFont());
    setNumberFormat(axis.getNumberFormat());
    setAxisWidth (axis.getAxisWidth());
    setMajorTickCount(axis.getMajorTickCount());
    setMinorTickCount (axis.getMinorTickCount());
    setTicksPerLabel(axis.getTicksPerLabel());
    setLabelDepth(axis.getLabelDepth());
    setShowLabels(axis.isShowLabels());
    setShowTicks(axis.isShowTicks());
    setThreeD(axis.isThreeD());
    setOrientation(axis.getOrientation());
    setLabelRotation(axis.getLabelRotation());
    setAutoRotateLabels(axis.isAutoRotateLabels());
    setShowAxisLabel(axis.isShowAxisLabel());
    setAxisLabel(axis.getAxisLabel());
  }

  public SPCChartComponent getChart()
  {
  	return chart;
  }

  public void setChart(SPCChartComponent chart)
  {
    this.chart = chart;
  }

  public LHSPCDataset getDataSet()
  {
  	return dataset;
  }

  public void setDataset(LHSPCDataset ds)
  {
  	dataset = ds;
  }

  public int getDisplayWidth()
  {
    int   nWidth = AXIS_SPACING + AXIS_PADDING;

    // space for the ticks
    if(bShowTicks)
      nWidth += MAJOR_TICK_SIZE + AXIS_SPACING;

    if(bShowLabels)
    {
      // A negative largestShapeWidth means no label shape has been measured yet. Until
      // getRectangleArea records a real width, the estimate is nAxisWidth average-width
      // characters; for example, 6 characters at 7 px gives 42.
      if(largestShapeWidth < 0)
      {
        largestShapeWidth = nAxisWidth * GUIUtilities.getAveFontWidth(font);
      }

      nWidth += largestShapeWidth;
    }

    // Orientations 0 and 1 are laid out vertically, so the axis title adds to the width.
    // Orientation 2 adds to the height instead, in getDisplayHeight.
    if(showAxisLabel && (nOrientation == 0 || nOrientation == 1))
    {
      nWidth += GUIUtilities.getMaxFontHeight(getFont());
    }

    return nWidth;
  }

  public int getDisplayHeight()
  {
    int   nHeight = AXIS_PADDING;

    // space for the ticks
    if(bShowTicks)
      nHeight += MAJOR_TICK_SIZE + AXIS_SPACING;

    if(bShowLabels)
    {
      if(labelRotation == 0) //if the orientation is straight up/down
      {
        // With no rotation, each row of labels adds one label height. For example, 2 rows of 15 px
        // labels add 30.
        nHeight += (nLabelDepth * largestShapeHeight);
      }
      else //if the axis is rotated.
      {
        //calculate the length of the rotated axis labels.  Take the last axis point.
        double sin = Math.sin(labelRotation);
        double cos = Math.cos(labelRotation);
        int textLength = 0;
        
        // The last label is used as the sample length for rotated text. If no points have been
        // built yet, it falls back to the widest measured shape, or to one average character
        // width.
        AxisPoint pt = getLastAxisPoint();
        if(pt != null)
          textLength = AppletUIUtilities.getStringWidth(getFont(),pt.getFormattedValue());

        if(textLength == 0)
        {
          if(this.largestShapeWidth > 0)
            textLength = this.largestShapeWidth;
          else
            textLength = GUIUtilities.getAveFontWidth(getFont());
        }

        //the height is measured relative to the bottom left corner of the label.  Need to account for the extra space above it
        //since the text length is matched along the x axis when the labels are projected onto the y axis.
        if(this.isHorizontalAxis())
          nHeight += Math.abs(textLength * sin * nLabelDepth) + (largestShapeHeight / 2);
        else
          nHeight += (largestShapeHeight * sin * nLabelDepth) + 2;
      }
    }

    if(showAxisLabel && nOrientation == 2)
    {
      nHeight += GUIUtilities.getMaxFontHeight(getFont());
    }

    chart.getLogger().debug("displayHeight: " + nHeight);

    return nHeight;
  }

  public void setMin(double min)
  {
    dMin = min;
    // dSpan must always equal dMax - dMin because value interpolation in buildAxisPoints depends
    // on it.
    dSpan = dMax - dMin;
  }

  public double getMin()
  {
    return dMin;
  }

  public void setMax(double max)
  {
    dMax = max;
    dSpan = dMax - dMin;
  }

  public double getMax()
  {
    return dMax;
  }

  public double getSpan()
  {
    return dSpan;
  }

  public void setTickColor(Color newVal)
  {
    colorTick = newVal;
  }

  public Color getTickColor()
  {
    return colorTick;
  }

  public void setTickHighlightColor(Color newVal)
  {
    colorTickHighlight = newVal;
  }

  public Color getTickHighlightColor()
  {
    return colorTickHighlight;
  }


  public void setLabelColor(Color newVal)
  {
    colorLabel = newVal;
  }

  public Color getLabelColor()
  {
    return colorLabel;
  }

  /**
  * Set the number format.
  * @param newString Either a Java-style number format
  * or an empty string, "", which is interpreted to mean
  * 0.00 or 2 digits following the decimal point.
  */
  public void setNumberFormat(String newString)
  {
    strNumberFormat = newString;
  }
  /**
  * Get the number format.
  * @return Either a Java-style number format
  * or an empty string, "", which is interpreted to mean
  * 0.00 or 2 digits following the decimal point.
  */
  public String getNumberFormat()
  {
    return strNumberFormat;
  }

  /**
   * Assigning a font also overwrites the cached size, style and face. A null font throws here.
   */
  @Override
  public void setFont(Font newVal)
  {
    font = newVal;
    nFontSize = font.getSize();
    nFontStyle = font.getStyle();
    strFontFace = font.getName();
  }

  @Override
  public Font getFont()
  {
    return font;
  }

  public void setFontSize(int newVal)
  {
    nFontSize = newVal;
    // Rebuilds the font from the cached face and style, so individual changes to size, style or
    // face carry over into one another.
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }

  public int getFontSize()
  {
    return nFontSize;
  }

  public void setFontStyle(int newVal)
  {
    nFontStyle = newVal;
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }

  public int getFontStyle()
  {
    return nFontStyle;
  }

  public void setFontFace(String newVal)
  {
    strFontFace = newVal;
    font = new Font(strFontFace, nFontStyle, nFontSize);
  }

  public String getFontFace()
  {
    return strFontFace;
  }

  public void setAxisWidth(int newVal)
  {
    nAxisWidth = newVal;
  }

  public int getAxisWidth()
  {
    return nAxisWidth;
  }

  public void setMajorTickCount(int newVal)
  {
    nMajorTickCount = newVal;
  }

  public int getMajorTickCount()
  {
    return nMajorTickCount;
  }

  public void setMinorTickCount(int newVal)
  {
    nMinorTickCount = newVal;
  }

  public int getMinorTickCount()
  {
    return nMinorTickCount;
  }

  public void setTicksPerLabel(int newVal)
  {
    nTicksPerLabel = newVal;
  }

  public int getTicksPerLabel()
  {
    return nTicksPerLabel;
  }

  public void setLabelDepth(int newVal)
  {
    nLabelDepth = newVal;
  }

  /**
  * @return An int value containing the number of rows of labels.
  * This is used for rows of labels to avoid label overlap.
  * For example, a value of 1 will display 1 row of labels,
  * a value of 2 will display 2 rows of labels.
  */
  public int getLabelDepth()
  {
    return nLabelDepth;
  }

  public void setShowLabels(boolean newVal)
  {
    bShowLabels = newVal;
  }

  public boolean isShowLabels()
  {
    return bShowLabels;
  }

  public void setShowTicks(boolean newVal)
  {
    bShowTicks = newVal;
  }
  
  /**
  * @return a boolean value.
  * True: Show the tick marks ( | ) , False: Do not show them.
  */
  public boolean isShowTicks()
  {
    return bShowTicks;
  }

  public void setThreeD(boolean newVal)
  {
    bThreeD = newVal;
  }

  public boolean isThreeD()
  {
    return bThreeD;
  }

  /**
  * Build the axis points for the labelled tick marks and their associated values.
  * @param g Graphics object to use.
  */
  @Override
  protected void buildAxisPoints(Graphics g)
  {
    //1st create the points object to hold all the computed axis points.
    axisPoints = new AxisPoint[nMajorTickCount + 1];

    setMin(dataset.getEffectiveMinRange());
    setMax(dataset.getEffectiveMaxRange());

    g.setFont(font);
    
    // A zero value would cause division by zero in the modulo below and in translatePoints. Any
    // value of zero or less is reset to 1, and the setting stays changed.
    if(nTicksPerLabel <= 0)
    {
      chart.getLogger().error("Invalid TicksPerLabel setting, zero or below.  Defaulting to 1");
      nTicksPerLabel = 1;
    }

    //the strategy is to only create points for the axis marks which have labels, so all of this is used in calculating the points.
    for (int i=1; i<=nMajorTickCount+1; i++) // + 1 since those are the number of ticks we want as opposed to the number of intervals
    {
      //label logic - essentially build the label at each tick interval
      if ((i == 1 || i == (nMajorTickCount + 1) || ((i-1) % nTicksPerLabel == 0)) && bShowLabels)
      {
        // Interpolates the value at tick i. For example, with 4 major ticks over 0 to 100, tick 3
        // gives a percentage of 0.5 and a value of 50.
        double dPct = (i-1.0) / nMajorTickCount;
        double dValue = dMin + dPct * dSpan;

        String formattedValue = getFormattedValue(dValue);

        // The -1 coordinates are placeholders; translatePoints assigns the real position.
        int y = -1;   //this will be recalculated in translatePoints() later on.
        int x = -1;

        axisPoints[i - 1] = new AxisPoint(x,y,formattedValue,labelRotation,g,false,getFont());
      }
    }
  }

  @Override
  public void translatePoints(Graphics g)
  {
    Rectangle   rectLimits = getBounds();
    int   y = -1;
    
    double dSpacing = 0; //the spacing of the points along the axis.
    if(isHorizontalAxis())
      dSpacing = ((double) rectLimits.width) / nMajorTickCount;
    else
      dSpacing = ((double)rectLimits.height) / nMajorTickCount;
      
    int   nLabelHeight = GUIUtilities.getMaxFontHeight(getFont());
    int i = 0;
    for(AxisPoint pt : axisPoints)
    {
      if(pt != null)
      {
        int x;
        switch(nOrientation)
        {
          case 0:
            if(bShowTicks)
              x = rectLimits.width - AXIS_SPACING - MAJOR_TICK_SIZE - AXIS_PADDING;
            else
              x = rectLimits.width - AXIS_PADDING;

            // Vertical axes count up from the bottom edge, so the first label sits at the bottom.
            y = rectLimits.y + rectLimits.height - (int) (dSpacing * i);

            break;

          case 1:
            int sWidth = AppletUIUtilities.getStringWidth(getFont(), pt.getFormattedValue());

            if(bShowTicks)
              x = rectLimits.x + AXIS_SPACING + MAJOR_TICK_SIZE + AXIS_PADDING + sWidth; //shift over to the right to account for the label width.
            else
              x = rectLimits.x + AXIS_PADDING + sWidth;

            y = rectLimits.y + rectLimits.height - (int) (dSpacing * i);

            y += nLabelHeight / 2;

            break;

          case 2:

            x = rectLimits.x + ((int) (dSpacing * i));

            if(bShowTicks)
              y = rectLimits.y + AXIS_SPACING + MAJOR_TICK_SIZE + AXIS_PADDING;
            else
              y = rectLimits.y + AXIS_PADDING;

            // Rotated labels are lowered by a quarter of the label height instead of a half, since
            // the rotated text already extends downward.
            if(labelRotation > 0)
              y += nLabelHeight / 4;
            else
              y += nLabelHeight / 2;
            break;

          default:

            // other orientations are not positioned
            x = 0;
            y = 0;
        }
        
        pt.setX(x);
        pt.setY(y);                                   
        pt.setShape(getRectangleArea(g,pt.getFormattedValue(),x,y,labelRotation));
        
      }
      // The spacing index advances for every tick slot, so each label sits on its own tick.
      i++;
    }
  }

  protected Shape getRectangleArea(Graphics g,String text,int x,int y,double theta)
  {
    // The extra pixel in height and the padding in width leave a small margin around the label's
    // hit rectangle.
    int nHeight = GUIUtilities.getMaxFontHeight(g.getFont()) + 1;
    int nWidth = AppletUIUtilities.getStringWidth(g.getFont(),text) + AXIS_PADDING;

    Rectangle r = new Rectangle(x,y,nWidth,nHeight);
    AffineTransform af = new AffineTransform();

    //rotate about the label's anchor point
    af.rotate(theta, x, y);

    // For negative angles the box is shifted left by its own width, so the text ends at the anchor
    // instead of starting there.
    if(theta < 0)
      af.translate(-1 * nWidth,0);

    //this is used elsewhere.  Set it here so it won't have to be called after.  A little hackish.
    if(largestShapeHeight < r.getHeight())
    {
      largestShapeHeight = (int) r.getHeight();
    }
    if(largestShapeWidth < r.getWidth())
    {
      largestShapeWidth = (int) r.getWidth();
    }

    return af.createTransformedShape(r);
  }

  /**
  * Draw the axis on the specified Graphics object.
  * @param g Graphics object in which to draw.
  */
  public void drawAxis(Graphics g)
  {
    Rectangle   rectLimits = getBounds();
    setMin(dataset.getEffectiveMinRange());
    setMax(dataset.getEffectiveMaxRange());

    int   nLabelHeight = GUIUtilities.getMaxFontHeight(font);
    // Ticks always run down the right edge of the bounds, one major interval per height slice. For
    // example, 200 px with 4 major ticks gives 50 px, and 5 minor ticks give 10 px each.
    double dSpacing = ((double) rectLimits.height/(double)nMajorTickCount);
    double dMinorSpacing = dSpacing/(double)nMinorTickCount;

    g.setFont(font);

    if(nTicksPerLabel <= 0)
    {
      chart.getLogger().error("Invalid TicksPerLabel setting, zero or below.  Defaulting to 1");
      nTicksPerLabel = 1;
    }

      
    int drawnValueCounter = 0; //number of axis values drawn so far.
    for (int i=1; i<=nMajorTickCount + 1;i++) // + 1 since those are the number of ticks we want as opposed to the number of intervals
    {
      // Uses the same 1-based index as buildAxisPoints, so axisPoints[i-1] matches tick i. Null
      // slots produce no label.
      if(bShowLabels && drawnValueCounter > -1 && drawnValueCounter < axisPoints.length)
      {
        //Add labels to the axes.
        AxisPoint pt = axisPoints[i-1]; //we actually want to start at zero, with the way it is set up we want the first axispoint to cover line 0 to line 1, i.e. (0,1)
        if(pt != null)
        {
          drawAxisValue((Graphics2D)g,pt);
          drawnValueCounter++;
        }
      }

      if (bShowTicks)
      {
        //draw the ticks
        g.setColor(colorTick);

        g.drawLine( rectLimits.x + rectLimits.width - AXIS_SPACING - MAJOR_TICK_SIZE,
                    rectLimits.y + ((int) (dSpacing * (i -1))),
                    rectLimits.x + rectLimits.width - AXIS_SPACING - 1,
                    rectLimits.y + ((int) (dSpacing * (i -1))));

        if (this.bThreeD)
        {
          // Draw the highlight tick line

          g.setColor(colorTickHighlight);
          g.drawLine( rectLimits.x + rectLimits.width - AXIS_SPACING - MAJOR_TICK_SIZE,
                      rectLimits.y + ((int) (dSpacing * (i -1))) + 1, // +1 provided by the 3D highlighting
                      rectLimits.x + rectLimits.width - AXIS_SPACING - 1,
                      rectLimits.y + ((int) (dSpacing * (i -1))) + 1);
        }
        // The last major tick closes the axis, so no minor ticks are drawn below it.
        if (i<nMajorTickCount+1) // no minor ticks for last one
        {
          //draw the minor ticks that appear between each of the principal axis ticks.
          for (int j=1; j<nMinorTickCount; j++)
          {
            g.setColor(colorTick);
            g.drawLine( rectLimits.x + rectLimits.width - AXIS_SPACING - MINOR_TICK_SIZE,
                        rectLimits.y + ((int) (dSpacing * (i -1))) + ((int) (dMinorSpacing * j)),
                        rectLimits.x + rectLimits.width - AXIS_SPACING - 1,
                        rectLimits.y + ((int) (dSpacing * (i -1))) + ((int) (dMinorSpacing * j)));

            if (this.bThreeD)
            {
              // Draw the highlight tick line

              g.setColor(colorTickHighlight);
              g.drawLine( rectLimits.x + rectLimits.width - AXIS_SPACING - MINOR_TICK_SIZE,
                          rectLimits.y + ((int) (dSpacing * (i -1))) +((int) (dMinorSpacing * j)) + 1, // +1 provided by the 3D highlighting
                          rectLimits.x + rectLimits.width - AXIS_SPACING - 1,
                          rectLimits.y + ((int) (dSpacing * (i -1)))+((int) (dMinorSpacing * j)) + 1);
            }
          }
        }
      }
    }
    drawAxisLabelText(g, colorLabel, font);
  }

  /**
  * Draw a custom axis value.  This does all of the text orientation math,
  * and font work.
  */
  protected void drawAxisValue(Graphics g, AxisPoint pt)
  {
    String strLabel = pt.getFormattedValue();

    g.setColor(colorLabel);

    int   nLabelHeight = GUIUtilities.getMaxFontHeight(font);

    if(labelRotation == 0) //if the axis doesn't need to be rotated
    {
      // Unrotated labels are centred under the tick on a horizontal axis, right-aligned to the
      // tick on a vertical one, and lowered by half a label height in both cases. This changes the
      // stored point each time it is drawn.
      if(isHorizontalAxis())
      {
        pt.setX(pt.getX() - (AppletUIUtilities.getStringWidth(font,strLabel)/2));
        pt.setY(pt.getY() + nLabelHeight/2);
      }
      else
      {
        pt.setX(pt.getX() - (AppletUIUtilities.getStringWidth(font,strLabel)));
        pt.setY(pt.getY() + nLabelHeight/2);
      }
    }

    //Note: the x, and y positions are set in translatePoints()
    paintDiagonalText(g,pt,labelRotation,true);
  }

   
  /**
  * Format a numeric axis value.
  * @param dValue The number to be formatted.
  * @return A String containing the formatted number.
  */
  protected String getFormattedValue(double dValue)
  {
    NumberFormat  nf = chart.getNumberFormatInstance();

    // Get user-defined numeric display format
    // or set default
    if(strNumberFormat.equals(""))
    {
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);
    }
    else
    {
      nf = chart.getDecimalFormatInstance();
      ((DecimalFormat)nf).applyPattern(strNumberFormat);
    }

    return nf.format(dValue);
  }

  @Override
  protected int getTickAndSpacingSize()
  {
    // aggregate the space for the ticks
    return MAJOR_TICK_SIZE + AXIS_SPACING + AXIS_PADDING;
  }
}
