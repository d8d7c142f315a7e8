package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEventListener;

import java.awt.Color;

/**
 * Chart component for an SPC chart with an upper and a lower plot. Each plot has its own legend
 * and its own Western Electric alarm switches, while alarm limits and lengths are shared by both
 * plots. Most display setters ask the owning applet to redraw on its next update.
 */
public class SPCChartComponent extends CommonChartComponent implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Member variables
    //
    ///////////////////////////////////////////////////////////////////////////
    protected String       strNumberFormat;
    private String         strChartName;

  // ------------------------ Western Electric Alarm Properties ---------------
    private boolean        bUpperWEControlLimitAlarmEnabled;
    private boolean        bUpperWESpecificationLimitAlarmEnabled;
    private boolean        bUpperWEAlternatingAlarmEnabled;
    private boolean        bUpperWERunAlarmEnabled;
    private boolean        bUpperWETrendAlarmEnabled;
    private boolean        bUpperWEZoneAAlarmEnabled;
    private boolean        bUpperWEZoneBAlarmEnabled;
    private boolean        bUpperWEInsideZoneCAlarmEnabled;
    private boolean        bUpperWEOutsideZoneCAlarmEnabled;
    private boolean        bUpperWESigmaDifferentAlarmEnabled;

    private boolean        bLowerWEControlLimitAlarmEnabled;
    private boolean        bLowerWESpecificationLimitAlarmEnabled;
    private boolean        bLowerWEAlternatingAlarmEnabled;
    private boolean        bLowerWERunAlarmEnabled;
    private boolean        bLowerWETrendAlarmEnabled;
    private boolean        bLowerWEZoneAAlarmEnabled;
    private boolean        bLowerWEZoneBAlarmEnabled;
    private boolean        bLowerWEInsideZoneCAlarmEnabled;
    private boolean        bLowerWEOutsideZoneCAlarmEnabled;
    private boolean        bLowerWESigmaDifferentAlarmEnabled;

    /**
     * Limit and length values are single settings that apply to both plots. Changing one affects
     * the upper and the lower chart alike.
     */
    private int            nWEControlLimitAlarmLimit;
    private int            nWEControlLimitAlarmLength;
    private int            nWESpecificationLimitAlarmLimit;
    private int            nWESpecificationLimitAlarmLength;
    private int            nWEAlternatingAlarmLimit;
    private int            nWEAlternatingAlarmLength;
    private int            nWERunAlarmLimit;
    private int            nWERunAlarmLength;
    private int            nWETrendAlarmLimit;
    private int            nWETrendAlarmLength;
    private int            nWEZoneAAlarmLimit;
    private int            nWEZoneAAlarmLength;
    private int            nWEZoneBAlarmLimit;
    private int            nWEZoneBAlarmLength;
    private int            nWEInsideZoneCAlarmLimit;
    private int            nWEInsideZoneCAlarmLength;
    private int            nWEOutsideZoneCAlarmLimit;
    private int            nWEOutsideZoneCAlarmLength;
    private int            nWESigmaDifferentAlarmLimit;
    private int            nWESigmaDifferentAlarmLength;

  // ----------------------------- Display Properties -------------------------
    private boolean        bShowTitle;   //Draw chart title Y/N
    private boolean        bShowLegend;  //Draw graph legend Y/N
    private boolean        bShowTimeControl;
    private boolean        bShowXAxis;   //Draw X axis Y/N
    private boolean        bShowYAxis;   //Draw Y axis Y/N
    private boolean        bShowLimitTransitions;
    private boolean        bReversePointOrder;
    private int            nChartMargin;
    private int            nMarkerSize; // Size of data point marker

    /**
     * Both legends always receive the same font, colour and visibility settings. Getters read the
     * upper legend as the representative.
     */
    private SPCChartLegendComponent upperLegend;
    private SPCChartLegendComponent lowerLegend;

    /**
     * Axis, background and border settings are delegated to this panel rather than stored in
     * fields.
     */
    private MainSPCChartPanel panel;

    @Override
    public boolean toggleLowerSuppressionFlag(int nPosition) {
        // A chart name is required before any point can be suppressed. With an empty name the call
        // logs an error (only when running as an applet) and returns false without touching the
        // dataset.
        if (strChartName.equals(""))
        {
            if (isApplet())
                getApplet().getLogger().error("Point not suppressed, no chart name specified");
            return false;
        }
        // The point ID is looked up by position in the lower dataset. An empty ID means the point
        // cannot be addressed, so nothing is changed and false is returned.
        String strPointID = getLowerDataset().getID(nPosition);
        if (strPointID.equals(""))
        {
            if (isApplet())
                getApplet().getLogger().error("Point not suppressed, no ID for selected point");
            return false;
        }

        // This is a toggle, not a set. The new flag is the inverse of the current suppression
        // state at this position, so calling twice restores the original state.
        boolean bState = getLowerDataset().isSuppressed(nPosition);
        return setSuppressionFlag( strPointID, !bState);
    }

    @Override
    public void setUpperWESpecificationLimitAlarmEnabled(boolean newVal)
    {
        // The upper and lower alarm switches below only store their flag. Unlike the display
        // setters, they do not request a redraw.
        bUpperWESpecificationLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWESpecificationLimitAlarmEnabled()
    {
        return bUpperWESpecificationLimitAlarmEnabled;
    }

    @Override
    public void setUpperWEAlternatingAlarmEnabled(boolean newVal)
    {
        bUpperWEAlternatingAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEAlternatingAlarmEnabled()
    {
        return bUpperWEAlternatingAlarmEnabled;
    }

    @Override
    public void setUpperWERunAlarmEnabled(boolean newVal)
    {
        bUpperWERunAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWERunAlarmEnabled()
    {
        return bUpperWERunAlarmEnabled;
    }

    @Override
    public void setUpperWEControlLimitAlarmEnabled(boolean newVal)
    {
        bUpperWEControlLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEControlLimitAlarmEnabled()
    {
        return bUpperWEControlLimitAlarmEnabled;
    }

    @Override
    public void setUpperWEZoneBAlarmEnabled(boolean newVal)
    {
        bUpperWEZoneBAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEZoneBAlarmEnabled()
    {
        return bUpperWEZoneBAlarmEnabled;
    }

    @Override
    public void setUpperWEInsideZoneCAlarmEnabled(boolean newVal)
    {
        bUpperWEInsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEInsideZoneCAlarmEnabled()
    {
        return bUpperWEInsideZoneCAlarmEnabled;
    }

    @Override
    public void setUpperWEOutsideZoneCAlarmEnabled(boolean newVal)
    {
        bUpperWEOutsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEOutsideZoneCAlarmEnabled()
    {
        return bUpperWEOutsideZoneCAlarmEnabled;
    }

    @Override
    public void setUpperWETrendAlarmEnabled(boolean newVal)
    {
        bUpperWETrendAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWETrendAlarmEnabled()
    {
        return bUpperWETrendAlarmEnabled;
    }

    @Override
    public void setUpperWEZoneAAlarmEnabled(boolean newVal)
    {
        bUpperWEZoneAAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWEZoneAAlarmEnabled()
    {
        return bUpperWEZoneAAlarmEnabled;
    }

    @Override
    public void setUpperWESigmaDifferentAlarmEnabled(boolean newVal)
    {
        bUpperWESigmaDifferentAlarmEnabled=newVal;
    }

    @Override
    public boolean isUpperWESigmaDifferentAlarmEnabled()
    {
        return bUpperWESigmaDifferentAlarmEnabled;
    }

    @Override
    public void setLowerWESpecificationLimitAlarmEnabled(boolean newVal)
    {
        bLowerWESpecificationLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWESpecificationLimitAlarmEnabled()
    {
        return bLowerWESpecificationLimitAlarmEnabled;
    }

    @Override
    public void setLowerWEAlternatingAlarmEnabled(boolean newVal)
    {
        bLowerWEAlternatingAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEAlternatingAlarmEnabled()
    {
        return bLowerWEAlternatingAlarmEnabled;
    }

    @Override
    public void setLowerWERunAlarmEnabled(boolean newVal)
    {
        bLowerWERunAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWERunAlarmEnabled()
    {
        return bLowerWERunAlarmEnabled;
    }

    @Override
    public void setLowerWEControlLimitAlarmEnabled(boolean newVal)
    {
        bLowerWEControlLimitAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEControlLimitAlarmEnabled()
    {
        return bLowerWEControlLimitAlarmEnabled;
    }

    @Override
    public void setLowerWEZoneBAlarmEnabled(boolean newVal)
    {
        bLowerWEZoneBAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEZoneBAlarmEnabled()
    {
        return bLowerWEZoneBAlarmEnabled;
    }

    @Override
    public void setLowerWEInsideZoneCAlarmEnabled(boolean newVal)
    {
        bLowerWEInsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEInsideZoneCAlarmEnabled()
    {
        return bLowerWEInsideZoneCAlarmEnabled;
    }

    @Override
    public void setLowerWEOutsideZoneCAlarmEnabled(boolean newVal)
    {
        bLowerWEOutsideZoneCAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEOutsideZoneCAlarmEnabled()
    {
        return bLowerWEOutsideZoneCAlarmEnabled;
    }

    @Override
    public void setLowerWETrendAlarmEnabled(boolean newVal)
    {
        bLowerWETrendAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWETrendAlarmEnabled()
    {
        return bLowerWETrendAlarmEnabled;
    }

    @Override
    public void setLowerWEZoneAAlarmEnabled(boolean newVal)
    {
        bLowerWEZoneAAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWEZoneAAlarmEnabled()
    {
        return bLowerWEZoneAAlarmEnabled;
    }

    @Override
    public void setLowerWESigmaDifferentAlarmEnabled(boolean newVal)
    {
        bLowerWESigmaDifferentAlarmEnabled=newVal;
    }

    @Override
    public boolean isLowerWESigmaDifferentAlarmEnabled()
    {
        return bLowerWESigmaDifferentAlarmEnabled;
    }


    @Override
    public void setWEControlLimitAlarmLimit(int newVal)
    {
        // Limit and length setters store the value as given, with no range check and no redraw
        // request.
        nWEControlLimitAlarmLimit=newVal;
    }

    @Override
    public int getWEControlLimitAlarmLimit()
    {
        return nWEControlLimitAlarmLimit;
    }

    @Override
    public void setWEControlLimitAlarmLength(int newVal)
    {
        nWEControlLimitAlarmLength=newVal;
    }

    @Override
    public int getWEControlLimitAlarmLength()
    {
        return nWEControlLimitAlarmLength;
    }

    @Override
    public void setWESpecificationLimitAlarmLimit(int newVal)
    {
        nWESpecificationLimitAlarmLimit=newVal;
    }

    @Override
    public int getWESpecificationLimitAlarmLimit()
    {
        return nWESpecificationLimitAlarmLimit;
    }

    @Override
    public void setWESpecificationLimitAlarmLength(int newVal)
    {
        nWESpecificationLimitAlarmLength=newVal;
    }

    @Override
    public int getWESpecificationLimitAlarmLength()
    {
        return nWESpecificationLimitAlarmLength;
    }

    @Override
    public void setWEAlternatingAlarmLimit(int newVal)
    {
        nWEAlternatingAlarmLimit=newVal;
    }

    @Override
    public int getWEAlternatingAlarmLimit()
    {
        return nWEAlternatingAlarmLimit;
    }

    @Override
    public void setWEAlternatingAlarmLength(int newVal)
    {
        nWEAlternatingAlarmLength=newVal;
    }

    @Override
    public int getWEAlternatingAlarmLength()
    {
        return nWEAlternatingAlarmLength;
    }

    @Override
    public void setWERunAlarmLimit(int newVal)
    {
        nWERunAlarmLimit=newVal;
    }

    @Override
    public int getWERunAlarmLimit()
    {
        return nWERunAlarmLimit;
    }

    @Override
    public void setWERunAlarmLength(int newVal)
    {
        nWERunAlarmLength=newVal;
    }

    @Override
    public int getWERunAlarmLength()
    {
        return nWERunAlarmLength;
    }

    @Override
    public void setWETrendAlarmLimit(int newVal)
    {
        nWETrendAlarmLimit=newVal;
    }

    @Override
    public int getWETrendAlarmLimit()
    {
        return nWETrendAlarmLimit;
    }

    @Override
    public void setWETrendAlarmLength(int newVal)
    {
        nWETrendAlarmLength=newVal;
    }

    @Override
    public int getWETrendAlarmLength()
    {
        return nWETrendAlarmLength;
    }

    @Override
    public void setWEZoneAAlarmLimit(int newVal)
    {
        nWEZoneAAlarmLimit=newVal;
    }

    @Override
    public int getWEZoneAAlarmLimit()
    {
        return nWEZoneAAlarmLimit;
    }

    @Override
    public void setWEZoneAAlarmLength(int newVal)
    {
        nWEZoneAAlarmLength=newVal;
    }

    @Override
    public int getWEZoneAAlarmLength()
    {
        return nWEZoneAAlarmLength;
    }

    @Override
    public void setWEZoneBAlarmLimit(int newVal)
    {
        nWEZoneBAlarmLimit=newVal;
    }

    @Override
    public int getWEZoneBAlarmLimit()
    {
        return nWEZoneBAlarmLimit;
    }

    @Override
    public void setWEZoneBAlarmLength(int newVal)
    {
        nWEZoneBAlarmLength=newVal;
    }

    @Override
    public int getWEZoneBAlarmLength()
    {
        return nWEZoneBAlarmLength;
    }

    @Override
    public void setWEInsideZoneCAlarmLimit(int newVal)
    {
        nWEInsideZoneCAlarmLimit=newVal;
    }

    @Override
    public int getWEInsideZoneCAlarmLimit()
    {
        return nWEInsideZoneCAlarmLimit;
    }

    @Override
    public void setWEInsideZoneCAlarmLength(int newVal)
    {
        nWEInsideZoneCAlarmLength=newVal;
    }

    @Override
    public int getWEInsideZoneCAlarmLength()
    {
        return nWEInsideZoneCAlarmLength;
    }

    @Override
    public void setWEOutsideZoneCAlarmLimit(int newVal)
    {
        nWEOutsideZoneCAlarmLimit=newVal;
    }

    @Override
    public int getWEOutsideZoneCAlarmLimit()
    {
        return nWEOutsideZoneCAlarmLimit;
    }

    @Override
    public void setWEOutsideZoneCAlarmLength(int newVal)
    {
        nWEOutsideZoneCAlarmLength=newVal;
    }

    @Override
    public int getWEOutsideZoneCAlarmLength()
    {
        return nWEOutsideZoneCAlarmLength;
    }

    @Override
    public void setWESigmaDifferentAlarmLimit(int newVal)
    {
        nWESigmaDifferentAlarmLimit=newVal;
    }

    @Override
    public int getWESigmaDifferentAlarmLimit()
    {
        return nWESigmaDifferentAlarmLimit;
    }

    @Override
    public void setWESigmaDifferentAlarmLength(int newVal)
    {
        nWESigmaDifferentAlarmLength=newVal;
    }

    @Override
    public int getWESigmaDifferentAlarmLength()
    {
        return nWESigmaDifferentAlarmLength;
    }

  /**
   * Controls whether the data is displayed in reverse order
   * @param newVal true to display points in reverse order
   */
  @Override
  public void setReversePointOrder(boolean newVal)
  {
    // Only the flag is stored here. No redraw is requested, so the new order appears on the next
    // redraw triggered by something else.
    bReversePointOrder = newVal;
  }

  @Override
  public boolean isReversePointOrder()
  {
    return bReversePointOrder;
  }


  @Override
  public void setShowLegend(boolean newVal)
  {
    boolean oldval = bShowLegend;
    bShowLegend = newVal;
    // Visibility is applied to both legends together, so the two plots never disagree.
    upperLegend.setVisible(bShowLegend);
    lowerLegend.setVisible(bShowLegend);
    // Unlike the other display setters, this one asks for a redraw only when the value actually
    // changes. Setting the same value again causes no redraw. The legends' visibility is still
    // reapplied every time.
    if (oldval!=newVal && isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowLegend()
  {
    return bShowLegend;
  }

  @Override
  public void setShowLimitTransitions(boolean newVal)
  {
    bShowLimitTransitions = newVal;
    // This pattern repeats in the display setters below. No redraw is requested before the
    // applet's first update, because the values set at that stage are drawn by the first update
    // anyway. After that, every call marks the chart for redraw, even if the value is unchanged.
    // The cast assumes the owning applet is an SPCChartApplet.
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowLimitTransitions()
  {
    return bShowLimitTransitions;
  }

  @Override
  public void setShowTitle(boolean newVal)
  {
    bShowTitle=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowTitle()
  {
    return bShowTitle;
  }

  @Override
  public void setShowXAxis(boolean newVal)
  {
    // Stored and redrawn on the next update, following the same first-update rule as the other
    // display setters.
    bShowXAxis=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowXAxis()
  {
    return bShowXAxis;
  }

  @Override
  public void setShowYAxis(boolean newVal)
  {
    bShowYAxis=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowYAxis()
  {
    return bShowYAxis;
  }

  @Override
  public void setShowTimeControl(boolean newVal)
  {
    // Stored and redrawn on the next update, following the same first-update rule as the other
    // display setters.
    bShowTimeControl=newVal;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isShowTimeControl()
  {
    return bShowTimeControl;
  }

  @Override
  public void setNumberFormat(String newString)
  {
    // The format string is stored as given. Changing it triggers a redraw after the first update,
    // so existing labels are reformatted.
    strNumberFormat=newString;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public String getNumberFormat()
  {
    return strNumberFormat;
  }

  @Override
  public void setMainBackgroundColor(Color newVal)
  {
    // Both the component itself and the chart panel's background get the new colour, so the area
    // around the panel and the panel match.
    setBackground(newVal);
    panel.getChartBackground().setBackgroundColor(newVal);

    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public Color getMainBackgroundColor()
  {
    // Reads from the chart panel's background, not from the component's own background.
    return panel.getChartBackground().getBackgroundColor();
  }

  @Override
  public void setMainBorderColor(Color newVal)
  {
    if (isApplet())
    {
        // This setter forwards the colour to the applet rather than to the chart panel, and it
        // requests a redraw even before the first update. It does nothing when the component is
        // not running as an applet.
        getApplet().setBorderColor(newVal);
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
    }
  }

  @Override
  public Color getMainBorderColor()
  {
    // The value is read from the chart background, not from the applet the setter writes to.
    return panel.getChartBackground().getBorderColor();
  }

  @Override
  public void setChartMargin(int newval)
  {
    // The margin is stored without a range check.
    nChartMargin=newval;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getChartMargin()
  {
    return nChartMargin;
  }

  @Override
  public void setMarkerSize(int newval)
  {
    // The marker size is stored without a range check.
    nMarkerSize=newval;
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getMarkerSize()
  {
    return nMarkerSize;
  }

  @Override
  public void setLegendFontSize(int newVal)
  {
    // The value goes through integerValueCheck before use, and both legends receive the checked
    // value rather than the raw argument.
    newVal = integerValueCheck("setLegendFontSize", newVal, 1, 1);
    upperLegend.setFontSize(newVal);
    lowerLegend.setFontSize(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getLegendFontSize()
  {
    // Only the upper legend is read. The setters always write the same value to both legends, so
    // either legend gives the same answer.
    return upperLegend.getFontSize();
  }

  @Override
  public void setLegendFontStyle(int newVal)
  {
    // The style is passed unchecked to both legends.
    upperLegend.setFontStyle(newVal);
    lowerLegend.setFontStyle(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getLegendFontStyle()
  {
    // Only the upper legend is read; the setter keeps both legends in step.
    return upperLegend.getFontStyle();
  }

  @Override
  public void setLegendFontFace(String newVal)
  {
    // The face name is passed unchecked to both legends.
    upperLegend.setFontFace(newVal);
    lowerLegend.setFontFace(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public String getLegendFontFace()
  {
    // Only the upper legend is read; the setter keeps both legends in step.
    return upperLegend.getFontFace();
  }

  @Override
  public java.awt.Color getLegendBackgroundColor()
  {
    // Only the upper legend is read; the setter keeps both legends in step.
    return upperLegend.getBackground();
  }

  @Override
  public void setLegendBackgroundColor(java.awt.Color bl)
  {
    // Both legends get the same background so that they stay visually identical.
    upperLegend.setBackground(bl);
    lowerLegend.setBackground(bl);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public java.awt.Color getLegendBorderColor()
  {
    // Only the upper legend is read; the setter keeps both legends in step.
    return upperLegend.getBorderColor();
  }

  @Override
  public void setLegendBorderColor(java.awt.Color bl)
  {
    // Both legends get the same border colour, matching the other legend setters.
    upperLegend.setBorderColor(bl);
    lowerLegend.setBorderColor(bl);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public void setYAxisShowTicks(boolean newVal)
  {
    // Tick visibility lives on the panel's Y axis; this component keeps no copy.
    panel.getYAxis().setShowTicks(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isYAxisShowTicks()
  {
    return panel.getYAxis().isShowTicks();
  }

  @Override
  public void setYAxisShowLabels(boolean newVal)
  {
    // Label visibility lives on the panel's Y axis; this component keeps no copy.
    panel.getYAxis().setShowLabels(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public boolean isYAxisShowLabels()
  {
    return panel.getYAxis().isShowLabels();
  }

  @Override
  public void setYAxisMajorTickCount(int newVal)
  {
    // The Y axis count is passed straight through, without the integerValueCheck used for the X
    // axis.
    panel.getYAxis().setMajorTickCount(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getYAxisMajorTickCount()
  {
    return panel.getYAxis().getMajorTickCount();
  }

  @Override
  public void setXAxisMajorTickCount(int newVal)
  {
    // The tick count goes through integerValueCheck before it reaches the X axis. Only the checked
    // value is stored.
    newVal = integerValueCheck("setXAxisMajorTickCount", newVal, 0, 0);
    panel.getXAxis().setMajorTickCount(newVal);
    if (isApplet() && !getApplet().isFirstUpdate())
        ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
  }

  @Override
  public int getXAxisMajorTickCount()
  {
    return panel.getXAxis().getMajorTickCount();
  }
}
