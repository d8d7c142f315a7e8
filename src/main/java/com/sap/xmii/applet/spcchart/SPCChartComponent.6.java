package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.timebar.TimeBarEventListener;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

public class SPCChartComponent extends CommonChartComponent
    implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS
{
  /**
   * The indexes in this array are relied on by resetChartType and are handed to the datasets as
   * the enumerated subchart type. Index 0 means no subchart.
   */
  public static final String[] SUBCHART_TYPES =
  {
    "NONE", "XBAR", "MR", "RANGE", "SDEV", "EWMA", "MEDIAN", "HISTOGRAM", "BOXWHISKER", "P", "NP", "C", "U", "INDIVIDUALS"
  };

  public LHSPCDataset datasetUpper = new LHSPCDataset();
  public LHSPCDataset datasetLower = new LHSPCDataset();

  private String strChartType;
  private int nChartType;
  private String strChartName;
  private boolean bShowSuppressedPoints;
  private boolean bShowCommentFlag;
  private String strUpperChartType;
  private int nUpperChartType;
  private String strLowerChartType;
  private int nLowerChartType;

  private Vector<LHSelectionTarget> vTargetItems = new Vector<LHSelectionTarget>();

  private boolean bShowMouseTracking;
  private boolean bLowerShowTicks;
  private boolean bLowerShowLabels;

  private Component parentComponent;

  private MainSPCChartPanel panel;

  /**
   * The lower colour and display accessors reach through panel, so they need the panel to be set
   * first.
   */
  @Override
  public Color getLowerBarColor()
  {
    return panel.getChartAreaLower().getBarColor();
  }

  @Override
  public void setLowerMarkerColor(Color newVal)
  {
    panel.getChartAreaLower().setMarkerColor(newVal);
  }

  @Override
  public Color getLowerMarkerColor()
  {
    return panel.getChartAreaLower().getMarkerColor();
  }

  @Override
  public void setLowerSelectedMarkerColor(Color newVal)
  {
    panel.getChartAreaLower().setSelectedMarkerColor(newVal);
  }

  @Override
  public Color getLowerSelectedMarkerColor()
  {
    return panel.getChartAreaLower().getSelectedMarkerColor();
  }

  @Override
  public void setLowerHighlightedMarkerColor(Color newVal)
  {
    panel.getChartAreaLower().setHighlightedMarkerColor(newVal);
  }

  @Override
  public Color getLowerHighlightedMarkerColor()
  {
    return panel.getChartAreaLower().getHighlightedMarkerColor();
  }

  @Override
  public void setLowerAlarmsColor(Color newVal)
  {
    panel.getChartAreaLower().setAlarmsColor(newVal);
  }

  @Override
  public Color getLowerAlarmsColor()
  {
    return panel.getChartAreaLower().getAlarmsColor();
  }

  @Override
  public void setLowerSpecificationLimitColor(Color newVal)
  {
    panel.getChartAreaLower().setSpecificationLimitColor(newVal);
  }

  @Override
  public Color getLowerSpecificationLimitColor()
  {
    return panel.getChartAreaLower().getSpecificationLimitColor();
  }

  @Override
  public void setLowerTargetColor(Color newVal)
  {
    panel.getChartAreaLower().setTargetColor(newVal);
  }

  @Override
  public Color getLowerTargetColor()
  {
    return panel.getChartAreaLower().getTargetColor();
  }

  @Override
  public void setLowerUserSpecificationLimitColor(Color newVal)
  {
    panel.getChartAreaLower().setUserSpecificationLimitColor(newVal);
  }

  @Override
  public Color getLowerUserSpecificationLimitColor()
  {
    return panel.getChartAreaLower().getUserSpecificationLimitColor();
  }

  @Override
  public void setLowerUserTargetColor(Color newVal)
  {
    panel.getChartAreaLower().setUserTargetColor(newVal);
  }

  @Override
  public Color getLowerUserTargetColor()
  {
    return panel.getChartAreaLower().getUserTargetColor();
  }
  
  @Override
  public void setLowerShowUserSpecificationLimits(boolean newVal)
  {
    panel.getChartAreaLower().setShowUserSpecificationLimits(newVal);
  }
  
  @Override
  public boolean isLowerShowUserSpecificationLimits()
  {
    return panel.getChartAreaLower().isShowUserSpecificationLimits();
  }

  @Override
  public void setLowerShowUserTarget(boolean newVal)
  {
    panel.getChartAreaLower().setShowUserTarget(newVal);
  }
  
  @Override
  public boolean isLowerShowUserTarget()
  {
    return panel.getChartAreaLower().isShowUserTarget();
  }

  @Override
  public void setLowerUserUSL(double newval)
  {
    panel.getChartAreaLower().setUserUSL(newval);
  }

  @Override
  public double getLowerUserUSL()
  {
    return panel.getChartAreaLower().getUserUSL();
  }

  @Override
  public void setLowerUserTarget(double newval)
  {
    panel.getChartAreaLower().setUserTarget(newval);
  }

  @Override
  public double getLowerUserTarget()
  {
    return panel.getChartAreaLower().getUserTarget();
  }

  @Override
  public void setLowerUserLSL(double newval)
  {
    panel.getChartAreaLower().setUserLSL(newval);
  }

  @Override
  public double getLowerUserLSL()
  {
    return panel.getChartAreaLower().getUserLSL();
  }
  
  @Override
  public void setLowerShowControlLimits(boolean newval)
  {
    panel.getChartAreaLower().setShowControlLimits(newval);
  }

  @Override
  public boolean isLowerShowControlLimits()
  {
    return panel.getChartAreaLower().isShowControlLimits();
  }

  @Override
  public void setLowerShowSpecificationLimits(boolean newval)
  {
    panel.getChartAreaLower().setShowSpecificationLimits(newval);
  }

  @Override
  public boolean isLowerShowSpecificationLimits()
  {
    return panel.getChartAreaLower().isShowSpecificationLimits();
  }

  @Override
  public void setLowerShowInnerLimits(boolean newval)
  {
    panel.getChartAreaLower().setShowInnerLimits(newval);
  }

  @Override
  public boolean isLowerShowInnerLimits()
  {
    return panel.getChartAreaLower().isShowInnerLimits();
  }

  @Override
  public void setLowerShowWarningLimits(boolean newval)
  {
    panel.getChartAreaLower().setShowWarningLimits(newval);
  }

  @Override
  public boolean isLowerShowWarningLimits()
  {
    return panel.getChartAreaLower().isShowWarningLimits();
  }

  /**
   * Lower ticks and labels are kept on this component, unlike the other lower display flags, which
   * go to the panel's lower chart area.
   */
  @Override
  public void setLowerShowTicks(boolean newVal)
  {
    bLowerShowTicks = newVal;
  }

  @Override
  public boolean isLowerShowTicks()
  {
    return bLowerShowTicks;
  }

  @Override
  public void setLowerShowLabels(boolean newVal)
  {
    bLowerShowLabels = newVal;
  }

  @Override
  public boolean isLowerShowLabels()
  {
    return bLowerShowLabels;
  }

  @Override
  public void setLowerShowRegions(boolean newVal)
  {
    panel.getChartAreaLower().setShowRegions(newVal);
  }

  @Override
  public boolean isLowerShowRegions()
  {
    return panel.getChartAreaLower().isShowRegions();
  }

  //===========
  // upper dataset delegates
  //===========

  @Override
  public void setUpperMinRange(double newVal)
  {
    datasetUpper.setMinRange(newVal);
  }

  @Override
  public double getUpperMinRange()
  {
    return datasetUpper.getMinRange();
  }

  @Override
  public void setUpperMaxRange(double newVal)
  {
    datasetUpper.setMaxRange(newVal);
  }

  @Override
  public double getUpperMaxRange()
  {
    return datasetUpper.getMaxRange();
  }

  @Override
  public void setUpperLCL(double newval)
  {
    datasetUpper.setLCL(newval);
  }

  @Override
  public double getUpperLCL()
  {
    return datasetUpper.getLCL();
  }

  @Override
  public void setUpperCL(double newval)
  {
    datasetUpper.setCL(newval);
  }

  @Override
  public double getUpperCL()
  {
    return datasetUpper.getCL();
  }

  @Override
  public void setUpperUCL(double newval)
  {
    datasetUpper.setUCL(newval);
  }

  @Override
  public double getUpperUCL()
  {
    return datasetUpper.getUCL();
  }

  /**
   * The effective range is computed by the dataset, which may differ from the min and max range
   * set here.
   */
  public double getUpperEffectiveMinRange()
  {
    return datasetUpper.getEffectiveMinRange();
  }

  public double getUpperEffectiveMaxRange()
  {
    return datasetUpper.getEffectiveMaxRange();
  }

  @Override
  public int getUpperNumberOfDataPoints()
  {
    return datasetUpper.getNumberOfDataPoints();
  }

  @Override
  public void setUpperUseServerScaling(boolean newVal)
  {
    datasetUpper.setUseServerScaling(newVal);
  }

  @Override
  public boolean isUpperUseServerScaling()
  {
    return datasetUpper.isUseServerScaling();
  }

  @Override
  public void setUpperAutoScale(boolean newVal)
  {
    datasetUpper.setAutoScale(newVal);
  }

  @Override
  public boolean isUpperAutoScale()
  {
    return datasetUpper.isAutoScale();
  }

  @Override
  public void setUpperZeroBasedScale(boolean newVal)
  {
    datasetUpper.setZeroBasedScale(newVal);
  }

  @Override
  public boolean isUpperZeroBasedScale()
  {
    return datasetUpper.isZeroBasedScale();
  }

  @Override
  public double getUpperDataValueAt(int dataindex)
  {
    return datasetUpper.getDataValueAt(dataindex);
  }

  @Override
  public String getUpperIDAt(int dataindex)
  {
    return datasetUpper.getID(dataindex);
  }

  @Override
  public double getUpperLCLAt(int dataindex)
  {
    return datasetUpper.getLCLAt(dataindex);
  }

  @Override
  public double getUpperCLAt(int dataindex)
  {
    return datasetUpper.getCLAt(dataindex);
  }

  @Override
  public double getUpperUCLAt(int dataindex)
  {
    return datasetUpper.getUCLAt(dataindex);
  }

  @Override
  public double getUpperLSLAt(int dataindex)
  {
    return datasetUpper.getLSLAt(dataindex);
  }

  @Override
  public double getUpperTargetAt(int dataindex)
  {
    return datasetUpper.getTargetAt(dataindex);
  }

  @Override
  public double getUpperUSLAt(int dataindex)
  {
    return datasetUpper.getUSLAt(dataindex);
  }

  @Override
  public int getUpperAttributeCount()
  {
    return datasetUpper.getAttributeCount();
  }
  @Override
  public String getUpperAttributeValueAt(int dataindex, int attrindex)
  {
    return datasetUpper.getAttributeValueAt(dataindex, attrindex);
  }

  @Override
  public String getUpperAttributeNameAt(int attrindex)
  {
    return datasetUpper.getAttributeNameAt(attrindex);
  }

  @Override
  public String getUpperAttributeAt(int dataindex, String sName)
  {
    return datasetUpper.getAttributeAt(dataindex, sName);
  }

  @Override
  public int getUpperAlarmCount(int dataindex)
  {
    return datasetUpper.getAlarmCount(dataindex);
  }

  @Override
  public String getUpperAlarmAt(int dataindex, int alarmindex)
  {
    return datasetUpper.getAlarmAt(dataindex, alarmindex);
  }

  @Override
  public boolean isUpperHasComments(int dataindex)
  {
    return datasetUpper.isHasComments(dataindex);
  }

  //==========================
  // lower dataset delegates
  //==========================

  @Override
  public void setLowerMinRange(double newVal)
  {
    datasetLower.setMinRange(newVal);
  }

  @Override
  public double getLowerMinRange()
  {
    return datasetLower.getMinRange();
  }

  @Override
  public void setLowerMaxRange(double newVal)
  {
    datasetLower.setMaxRange(newVal);
  }

  @Override
  public double getLowerMaxRange()
  {
    return datasetLower.getMaxRange();
  }

  @Override
    public void setLowerLCL(double newval)
  {
    datasetLower.setLCL(newval);
  }

  @Override
  public double getLowerLCL()
  {
    return datasetLower.getLCL();
  }

  @Override
  public void setLowerCL(double newval)
  {
    datasetLower.setCL(newval);
  }

  @Override
  public double getLowerCL()
  {
    return datasetLower.getCL();
  }

  @Override
  public void setLowerUCL(double newval)
  {
    datasetLower.setUCL(newval);
  }

  @Override
  public double getLowerUCL()
  {
    return datasetLower.getUCL();
  }

  @Override
  public double getLowerLCLAt(int dataindex)
  {
    return datasetLower.getLCLAt(dataindex);
  }

  @Override
  public double getLowerCLAt(int dataindex)
  {
    return datasetLower.getCLAt(dataindex);
  }

  @Override
  public double getLowerUCLAt(int dataindex)
  {
    return datasetLower.getUCLAt(dataindex);
  }

  @Override
  public double getLowerLSLAt(int dataindex)
  {
    return datasetLower.getLSLAt(dataindex);
  }

  @Override
  public double getLowerTargetAt(int dataindex)
  {
    return datasetLower.getTargetAt(dataindex);
  }

  @Override
  public double getLowerUSLAt(int dataindex)
  {
    return datasetLower.getUSLAt(dataindex);
  }

  public double getLowerEffectiveMinRange()
  {
    return datasetLower.getEffectiveMinRange();
  }

  public double getLowerEffectiveMaxRange()
  {
    return datasetLower.getEffectiveMaxRange();
  }

  @Override
  public int getLowerNumberOfDataPoints()
  {
    return datasetLower.getNumberOfDataPoints();
  }

  @Override
  public void setLowerUseServerScaling(boolean newVal)
  {
    datasetLower.setUseServerScaling(newVal);
  }

  @Override
  public boolean isLowerUseServerScaling()
  {
    return datasetLower.isUseServerScaling();
  }

  @Override
  public void setLowerAutoScale(boolean newVal)
  {
    datasetLower.setAutoScale(newVal);
  }

  @Override
  public boolean isLowerAutoScale()
  {
    return datasetLower.isAutoScale();
  }

  @Override
  public void setLowerZeroBasedScale(boolean newVal)
  {
    datasetLower.setZeroBasedScale(newVal);
  }

  @Override
  public boolean isLowerZeroBasedScale()
  {
    return datasetLower.isZeroBasedScale();
  }

  @Override
  public double getLowerDataValueAt(int dataindex)
  {
    return datasetLower.getDataValueAt(dataindex);
  }

  @Override
  public String getLowerIDAt(int dataindex)
  {
    return datasetLower.getID(dataindex);
  }

  @Override
  public int getLowerAttributeCount()
  {
    return datasetLower.getAttributeCount();
  }

  @Override
  public String getLowerAttributeValueAt(int dataindex, int attrindex)
  {
    return datasetLower.getAttributeValueAt(dataindex, attrindex);
  }

  @Override
  public String getLowerAttributeNameAt(int attrindex)
  {
    return datasetLower.getAttributeNameAt(attrindex);
  }

  @Override
  public String getLowerAttributeAt(int dataindex, String sName)
  {
    return datasetLower.getAttributeAt(dataindex, sName);
  }

  @Override
  public int getLowerAlarmCount(int dataindex)
  {
    return datasetLower.getAlarmCount(dataindex);
  }

  @Override
  public String getLowerAlarmAt(int dataindex, int alarmindex)
  {
    return datasetLower.getAlarmAt(dataindex, alarmindex);
  }

  @Override
  public boolean isLowerHasComments(int dataindex)
  {
    return datasetLower.isHasComments(dataindex);
  }


  //==========================
  // upper/lower chart properties
  //==========================

  @Override
  public void setChartName(String newVal)
  {
    strChartName = newVal;
  }

  @Override
  public String getChartName()
  {
    return strChartName;
  }

  @Override
  public void setShowSuppressedPoints(boolean newVal)
  {
    bShowSuppressedPoints = newVal;
  }

  @Override
  public boolean isShowSuppressedPoints()
  {
    return bShowSuppressedPoints;
  }

  @Override
  public void setShowCommentFlag(boolean newVal)
  {
    bShowCommentFlag = newVal;
  }

  @Override
  public boolean isShowCommentFlag()
  {
    return bShowCommentFlag;
  }

  /**
   * sets chart type sub chart types based on chart type
   */
  public void resetChartType(String newVal)
  {
    // An unmatched name leaves strChartType empty but keeps the previous nChartType. The switch
    // below then reapplies the old type's subcharts instead of falling to the default case.
    strChartType = "";
    for(int i=0; i<CHART_TYPES.length; i++)
    {
      if(CHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        strChartType = CHART_TYPES[i];
        nChartType = i;
        break;
      }
    }

    // Each chart type index picks a fixed pair of upper and lower subcharts plus an analysis type.
    // Reordering CHART_TYPES or SUBCHART_TYPES silently changes every pairing here, because the
    // cases use indexes, not names.
    switch(nChartType)
    {
      case 0:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      case 1:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[2]);
          setAnalysisType("VAR");
          break;
        }
      case 2:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      case 3:
        {
          setUpperChartType(SUBCHART_TYPES[1]);
          setLowerChartType(SUBCHART_TYPES[4]);
          setAnalysisType("VAR");
          break;
        }
      case 4:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      case 5:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      case 6:
        {
          setUpperChartType(SUBCHART_TYPES[5]);
          setLowerChartType(SUBCHART_TYPES[4]);
          setAnalysisType("VAR");
          break;
        }
      case 7:
        {
          setUpperChartType(SUBCHART_TYPES[6]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      case 8:
        {
          setUpperChartType(SUBCHART_TYPES[6]);
          setLowerChartType(SUBCHART_TYPES[3]);
          setAnalysisType("VAR");
          break;
        }
      case 9:
        {
          setUpperChartType(SUBCHART_TYPES[7]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      case 10:
        {
          setUpperChartType(SUBCHART_TYPES[8]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
      case 11:
        {
          // Cases 11 to 14 pair an upper subchart with no lower one and switch analysis to "ATTR".
          // Every other case uses "VAR".
          setUpperChartType(SUBCHART_TYPES[9]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      case 12:
        {
          setUpperChartType(SUBCHART_TYPES[10]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      case 13:
        {
          setUpperChartType(SUBCHART_TYPES[11]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      case 14:
        {
          setUpperChartType(SUBCHART_TYPES[12]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("ATTR");
          break;
        }
      case 15:
        {
          // Case 15 is the only one, besides case 1, that pairs a lower subchart at
          // SUBCHART_TYPES[2] with a non-"XBAR" upper chart.
          setUpperChartType(SUBCHART_TYPES[13]);
          setLowerChartType(SUBCHART_TYPES[2]);
          setAnalysisType("VAR");
          break;
        }
      // Reached only if nChartType falls outside 0 to 15. Then both subcharts are "NONE".
      default:
        {
          setUpperChartType(SUBCHART_TYPES[0]);
          setLowerChartType(SUBCHART_TYPES[0]);
          setAnalysisType("VAR");
          break;
        }
    }
  }

  @Override
  public void setChartType(String newVal)
  {
    // resetChartType runs only when the name differs exactly, case included. A name differing only
    // in case re-runs it, and the stored name becomes the CHART_TYPES spelling. Repeating the same
    // name keeps any subchart types set by hand.
    if ( strChartType == null ||
        strChartType.equals(newVal) == false) {
          resetChartType(newVal);
    }
  }

  public int getEnumeratedChartType()
  {
    return nChartType;
  }

  @Override
  public String getChartType()
  {
    return strChartType;
  }

  public void setUpperChartType(String newVal)
  {
    // An unmatched name resets the index to 0 ("NONE") but leaves strUpperChartType at its
    // previous value. The dataset can then receive a name and an index that disagree.
    nUpperChartType = 0;
    for(int i=0; i<SUBCHART_TYPES.length; i++)
    {
      if(SUBCHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        // The caller's spelling is stored, not the canonical one, so "xbar" stays lowercase.
        strUpperChartType = newVal;
        nUpperChartType = i;
        break;
      }
    }

    // set on dataset
    datasetUpper.setChartType(strUpperChartType);
    datasetUpper.setEnumeratedChartType(nUpperChartType);
  }

  @Override
  public String getUpperChartType()
  {
    return strUpperChartType;
  }

  public int getEnumeratedUpperChartType()
  {
    return nUpperChartType;
  }

  @Override
  public void setLowerChartType(String newVal)
  {
    // Same rule as the upper subchart: an unmatched name gives index 0 but keeps the previous
    // name.
    nLowerChartType = 0;
    for(int i=0; i<SUBCHART_TYPES.length; i++)
    {
      if(SUBCHART_TYPES[i].equalsIgnoreCase(newVal))
      {
        // The caller's spelling is stored as given.
        strLowerChartType = newVal;
        nLowerChartType = i;
        break;
      }
    }

    // set on dataset
    datasetLower.setChartType(strLowerChartType);
    datasetLower.setEnumeratedChartType(nLowerChartType);
  }

  @Override
  public String getLowerChartType()
  {
    return strLowerChartType;
  }

  public int getEnumeratedLowerChartType()
  {
    return nLowerChartType;
  }

  //=========
  // applet property delegates
  //========

  @Override
  public void setShowMouseTracking(boolean newVal)
  {
    // Outside an applet the value is ignored, so the flag keeps whatever it held before.
    if(isApplet())
    {
      bShowMouseTracking = newVal;
    }
  }

  @Override
  public boolean isShowMouseTracking()
  {
    // Reports false whenever not running as an applet, whatever was stored.
    if(isApplet())
    {
      return bShowMouseTracking;
    }

    else
    {
      return false;
    }
  }

  //==========
  // selection targets
  //==========

  public Vector<LHSelectionTarget> getTargetItemsVector()
  {
    // Returns the live vector, not a copy, so caller changes affect this component's targets.
    return vTargetItems;
  }

  /**
   * Duplicates and nulls are stored as given. Vector adds no checks.
   */
  public void addSelectionTarget(LHSelectionTarget t)
  {
    vTargetItems.addElement(t);
  }

  public void clearSelectionTargets()
  {
    vTargetItems.removeAllElements();
  }

  //================================
  // timebar delegate methods
  //=================================

  /**
   * Zooms the time range by the given factor around its centre.
   * @param dFactor the factor to zoom the time range by
   */
  public void zoomTime(double dFactor)
  {
		// Only time-based queries are zoomed. Otherwise the call does nothing.
		if (isTimeBasedQuery())
		{
			double dWidth = getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate();
			double dStart = getQueryObject().getLongStartDate();
			double dEnd = getQueryObject().getLongEndDate();
			// The centre is computed before scaling, so the zoom stays centred. For example, start
			// 1 000 and end 3 000 with factor 0.5 gives centre 2 000 and width 1 000, so the new
			// range is 1 500 to 2 500. A factor above 1 widens the range.
			double dCenter = dStart + (dWidth / 2);

			// Make the current width the specified factor of the current width.
			dWidth = dWidth * dFactor;
			// The casts truncate toward zero, so odd widths can lose a millisecond at either end.
			query.syncDates((long)(dCenter - (dWidth / 2)),
					(long)(dCenter + (dWidth/2)));

			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * resets scaling on the subcharts e.g. for use with timebar
   */
  public void rescale()
  {
    // Recalculates the ranges of both datasets, upper first, so each axis matches the current
    // data.
    datasetUpper.calculateRanges();
    datasetLower.calculateRanges();
  }

  /**
   * Calculates and returns the number of milliseconds being
   * shown in the chart.
   * @return the width of the shown time range in milliseconds
   */
  @Override
  public long getChartWidth()
  {
		// The end minus the start in milliseconds. It can be zero or negative if the query's dates
		// are like that.
		return (getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate());
  }

    /**
   * Updates the start date of the chart for a time bar.
   * @param lDate the new start date
   */
  public void updateStartDate(long lDate)
  {
		// Ignored for queries that are not time based, and the time selection stays untouched in
		// that case.
		if (isTimeBasedQuery())
		{
			query.syncStartDate(lDate);
			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * Updates the end date of the chart for a time bar.
   * @param lDate the new end date
   */
  public void updateEndDate(long lDate)
  {
		// Ignored for queries that are not time based, like updateStartDate.
		if (isTimeBasedQuery())
		{
			query.syncEndDate(lDate);
			// Reset the time selection to none
			query.resetTimePeriod();
		}
  }

  /**
   * Returns the current start date of the data source in the component.
   * @return the start date of the component
   */
  public long currentStartDate()
  {
		return getQueryObject().getLongStartDate();
  }

  /**
   * Returns the current end date of the data source in the component.
   * @return the end date of the component
   */
  public long currentEndDate()
  {
		return getQueryObject().getLongEndDate();
  }

  /**
   * asks the parent applet, if there is one, to update its contents
   */
  public void updateContents()
  {
    // Does nothing unless the parent is an SPCChartApplet. That includes a null parent, since
    // instanceof is false for null.
    if ( parentComponent instanceof SPCChartApplet ) {

    ((SPCChartApplet) parentComponent).update(true);
    }
  }

  /**
   * shifts the time range of the chart by the given percentage of its width
   * @param percentage - percentage to scroll
   */
  public void scrollDate(double percentage)
  {
		// Calculate the offset for percentage
		long lOffset = (long)((percentage * (getQueryObject().getLongEndDate() - getQueryObject().getLongStartDate())) / 100);
		// Both ends get the same offset, so the width is preserved apart from rounding.
		long lStartDate = getQueryObject().getLongStartDate() + lOffset;
		long lEndDate = getQueryObject().getLongEndDate() + lOffset;
		query.syncDates(lStartDate, lEndDate);

		// Reset the time selection to none
		query.resetTimePeriod();
  }
}
