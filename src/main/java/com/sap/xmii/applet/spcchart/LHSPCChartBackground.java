/*
 * Paints the SPC chart's frame and its text overlays. drawBackground fills and outlines the
 * rectangle from setBounds, so setBounds must come first. getTrackingHeight computes and stores
 * the tracking-strip height that drawCurrentLocation later reads; until it has been called that
 * height stays 0 and the strip has no height. drawInfoMessage centers a message in the upper and
 * lower chart areas. showCurrentValue formats a data item's value and control limits into one line
 * of text.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LHSPCChartBackground
{
  private static final int TITLE_PADDING = 8;
  private static final int TRACKING_PADDING = 4;

  private Color colorBackground;
  private Color colorBorder;
  private int nTrackingHeight = 0;

  private Rectangle rectLimits;
  private SPCChartComponent chart;

  /**
  * Construct a LHSPCChartBackground object.
  */
  public LHSPCChartBackground(SPCChartComponent applet)
  {
    chart = applet;
  }

  /**
  * Set the boundaries of the background rectangle.
  * @param r Rectangle containing the chart.
  */
  public void setBounds(Rectangle r)
  {
    rectLimits = r;
  }

  /**
   * Gets the height of the space reserved for the tracking information.
   * @return The tracking area height.
   */
  public int getTrackingHeight()
  {
    // The height is recomputed on every call from the X axis font, for example a maximum font
    // height of 15 gives 19.
    nTrackingHeight = GUIUtilities.getMaxFontHeight(chart.getXAxis().getFont()) + TRACKING_PADDING;

    return nTrackingHeight;
  }

  public void setBackgroundColor(Color newVal)
  {
    colorBackground = newVal;
  }

  public Color getBackgroundColor()
  {
    return colorBackground;
  }

  public void setBorderColor(Color newVal)
  {
    colorBorder = newVal;
  }

  public Color getBorderColor()
  {
    return colorBorder;
  }

  public void drawBackground(Graphics g)
  {
    g.setColor(colorBackground);
    // Fill and outline both use width-1 and height-1, so the border's right and bottom edges stay
    // inside the given bounds.
    g.fillRect(rectLimits.x, rectLimits.y, rectLimits.width - 1, rectLimits.height - 1);

    g.setColor(colorBorder);
    g.drawRect(rectLimits.x, rectLimits.y, rectLimits.width-1, rectLimits.height-1);
  }

  protected void drawInfoMessage(Graphics g, String strMessage)
  {
    // Show info message, if set

  	if(StringUtil.isNullOrEmpty(strMessage))
          return;

    Color colorTitle = chart.getTitleColor();
    if (colorTitle == null)
        colorTitle = Color.black;

    g.setFont(chart.getTitleFont());
    FontMetrics fm = g.getFontMetrics();

    Rectangle uppBounds = null;
    if(chart.getUpperChartArea() != null)
    {
      uppBounds = chart.getUpperChartArea().getBounds();

      // Center the message in the chart area
      int iX = uppBounds.x + uppBounds.width/2 - fm.stringWidth(strMessage)/2;
      // The baseline is put half the max ascent below the area's middle, so the text looks
      // vertically centered; for y 0, height 200 and ascent 12 the baseline is 106.
      int iY = uppBounds.y + uppBounds.height/2 + fm.getMaxAscent()/2;

      g.setColor(colorTitle);
      g.drawString(strMessage, iX, iY);
    }

    // The lower area gets the message only when an upper area also exists, because its placement
    // uses the upper area's width and height.
    if(chart.getLowerChartArea() != null && uppBounds != null)
    {
      Rectangle lowBounds = chart.getLowerChartArea().getBounds();
      if(lowBounds != null)
      {
        int iX = lowBounds.x + uppBounds.width/2 - fm.stringWidth(strMessage)/2;
        int iY = lowBounds.y + uppBounds.height/2 + fm.getMaxAscent()/2;

        g.setColor(colorTitle);
        g.drawString(strMessage, iX, iY);
      }
    }
  }

  protected void drawCurrentLocation(Graphics g, String sMessage, boolean bUpdateTrackingWidth)
  {
    int x = 1;
    int y = 1;

    g.setColor(colorBackground);
    // The strip is refilled with the background color first, so earlier tracking text doesn't show
    // through the new text.
    g.fillRect(x, y, rectLimits.width - 4, nTrackingHeight);

    Font f = chart.getXAxis().getFont();
    g.setFont(f);

    g.setColor(chart.getYAxis().getLabelColor());
    // With a tracking height of 19, the baseline is at 1 + 19 - 2 = 18.
    g.drawString(sMessage, x + TRACKING_PADDING, y + nTrackingHeight - TRACKING_PADDING/2);
  } // drawCurrentLocation

  protected void showCurrentValue(LHSPCDataset ds, LHSPCDataItem item)
  {
    NumberFormat  nf = chart.getNumberFormatInstance();
    // An empty Y axis format means two fraction digits, so 3.14159 shows as 3.14. Any other value
    // is applied as a DecimalFormat pattern.
    if(chart.getYAxisNumberFormat().equals(""))
    {
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);
    }
    else
    {
      nf = chart.getDecimalFormatInstance();
      ((DecimalFormat)nf).applyPattern(chart.getYAxisNumberFormat());
    }

    double dValue = item.getValue();

    // The text takes the form "type (position) : value [attribute] <LCL : CL : UCL>". Any invalid
    // number is written as NA, and the bracketed attribute is added only when a mouse-over
    // attribute name is set.
    String strMessage = ds.getChartType() + " (" + Integer.toString(item.getPosition()) + ") : ";
    if(GUIUtilities.isValid(dValue) == false)
      strMessage += "NA";
    else
      strMessage += nf.format(dValue);

    if(!chart.getMouseOverAttributeName().equals(""))
    {
      strMessage +=" [";
      strMessage += item.getAttributeValue(chart.getMouseOverAttributeName());
      strMessage +=  "]";
    }
    strMessage += " <";

    dValue = item.getLCL();
    if(GUIUtilities.isValid(dValue) == false)
      strMessage += "NA";
    else
      strMessage += nf.format(dValue);

    strMessage += " : ";

    dValue = item.getCL();
    if(GUIUtilities.isValid(dValue) == false)
      strMessage += "NA";
    else
      strMessage += nf.format(dValue);

    strMessage += " : ";

    dValue = item.getUCL();
    if(GUIUtilities.isValid(dValue) == false)
      strMessage += "NA";
    else
      strMessage += nf.format(dValue);

    strMessage += ">";
  }

}
