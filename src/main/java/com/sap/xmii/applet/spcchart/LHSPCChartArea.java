/*
 * Paints the plot area of one SPC sub-chart: background and border, shaded zones, data and limit
 * lines, point markers with alarm and comment flags, a violation border and limit-value labels. It
 * also registers clickable selection targets with the owning chart. Setters store colours,
 * visibility flags, user limits and per-item label styles, and the line-style and thickness
 * setters rebuild cached strokes. drawChartData reads points from the LHSPCDataset and maps them
 * through an LHSPCTransformer after calculateScaling. It then branches on the dataset's chart type
 * into histogram, box-and-whisker or line-chart drawing. Limit labels are collected per item in
 * limitValuesMap during the pass, drawn last, and published through a property change.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.applet.common.LHSelectionTarget;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Painting is driven from outside: the owning chart calls drawBackground and drawChartData with
 * its own Graphics. The inherited Component facility this class calls is firePropertyChange, and
 * it replaces getBounds and setBounds(Rectangle) with its own plot-rectangle storage.
 */
public class LHSPCChartArea extends Component {
   /**
    * These offsets equal the radius deltas drawPoint applies to the chart's marker size (alarm -3,
    * suppression +1, highlight +3). drawPoint uses its own literals, so changing these constants
    * does not change drawPoint.
    */
   public static final int ALARM_MARKER_OFFSET = -3;
   public static final int SUPPRESSION_MARKER_OFFSET = 1;
   public static final int HIGHLIGHTED_MARKER_OFFSET = 3;
   /**
    * Same sizes as the 6-pixel pole and the 6 by 4 flag rectangle that drawPoint draws for
    * commented points, where they are also written as literals.
    */
   public static final int FLAG_MARKER_LENGTH = 6;
   public static final int FLAG_MARKER_WIDTH = 6;
   public static final int FLAG_MARKER_HEIGHT = 4;
   /**
    * Same value as the literal 4 passed as the dash length to drawDashedLine and drawLimitLine.
    * Both methods take their actual pattern and width from specLimitLineStroke.
    */
   public static final int DASH_WIDTH = 4;
   /**
    * Number of drawable items. It sizes the per-item label arrays and bounds the item loop in
    * drawChartData, so it must stay one more than the highest item index below, which is 13.
    */
   private static final int CHART_ITEMS = 14;
   /**
    * Item indices 0 to 13 index the label-style arrays, key limitValuesMap and set the drawing
    * order of the line-chart loop. Later items paint over earlier ones, so the data line, index 0,
    * lies underneath every limit line.
    */
   protected static final int VALUE_ITEM = 0;
   protected static final int UCL_ITEM = 1;
   protected static final int UWARNING_ITEM = 2;
   protected static final int UINNER_ITEM = 3;
   protected static final int CL_ITEM = 4;
   protected static final int LINNER_ITEM = 5;
   protected static final int LWARNING_ITEM = 6;
   protected static final int LCL_ITEM = 7;
   protected static final int USL_ITEM = 8;
   protected static final int TARGET_ITEM = 9;
   protected static final int LSL_ITEM = 10;
   protected static final int USER_USL_ITEM = 11;
   protected static final int USER_TARGET_ITEM = 12;
   protected static final int USER_LSL_ITEM = 13;
   /**
    * Colours have no defaults in this class; each comes only from its setter and is applied as-is
    * when the matching element is painted.
    */
   private Color colorBackground;
   private Color colorBorder;
   private Color colorLine;
   private Color colorBar;
   private Color colorMarker;
   private Color colorHighlightedMarker;
   private Color colorSelectedMarker;
   private Color colorInnerLimit;
   private Color colorWarningLimit;
   private Color colorControlLimit;
   private Color colorCenterline;
   private Color colorSpecificationLimit;
   private Color colorTarget;
   private Color colorAlarms;
   private Color colorUserSpecificationLimit;
   private Color colorUserTarget;
   /**
    * Visibility flags. The specification-limit getters also override the stored flag by chart
    * type. drawChartData mostly goes through the getters, but reads bShowRegions directly.
    */
   private boolean bShowControlLimits;
   private boolean bShowSpecificationLimits;
   private boolean bShowWarningLimits;
   private boolean bShowInnerLimits;
   private boolean bShowRegions;
   private boolean bShowUserSpecificationLimits;
   private boolean bShowUserTarget;
   private boolean bCenterControlLimitLines;
   /**
    * User-defined limits in data units. Line charts draw them as constant horizontal lines;
    * histograms place them as vertical lines against the bin range.
    */
   private double dUserLSL;
   private double dUserTarget;
   private double dUserUSL;
   /**
    * rectLimits is the outer plot rectangle used for background, clip, violation border and
    * clamping. rectChartLimits is the inner area that all data coordinates are mapped into, with y
    * flipped as top + height - transformed value.
    */
   private Rectangle rectLimits;
   private Rectangle rectChartLimits;
   private SPCChartComponent chart;
   private LHSPCDataset dataset;
   /**
    * Shared coordinate mapper. calculateScaling must run for the current branch before any
    * transformX or transformY call in the same paint, because the branches scale differently.
    */
   private LHSPCTransformer transformer;
   /**
    * The violation border is drawn around rectLimits only when a plotted point in the line-chart
    * branch has alarms. getBorderAdjustment reports its thickness in whole pixels.
    */
   private boolean showViolationBorder;
   private double violationBorderLineThickness;
   private Color violationBorderColor;
   /**
    * Style and thickness pairs are combined into the cached strokes by their setters. baseStroke
    * serves the data line, the histogram curve and the box outline; specLimitLineStroke serves
    * every dashed and limit line. Both are null until one of their setters runs.
    */
   private int lineStyle;
   private int specLimitLineStyle;
   private float lineThickness;
   private float specLimitLineThickness;
   private Stroke baseStroke;
   private Stroke specLimitLineStroke;
   /**
    * Per-item label styles, created together by initLimitTextFields on first access and indexed by
    * the item constants.
    */
   private boolean[] showLimitType;
   private int[] horizontalTextAlignment;
   private int[] verticalTextAlignment;
   private int[] fontSize;
   private int[] fontStyle;
   private boolean[] reverseColor;
   /**
    * Alarm label settings used by drawPoint. When rule numbers are displayed, each alarmed point
    * shows them joined by alarmTextDelimiter, with an abbreviation replacing a number where one is
    * set.
    */
   private boolean displayWECORuleNumbers;
   private Color alarmTextColor;
   private Color alarmBackgroundColor;
   private boolean alarmReverseColor;
   private int alarmFontSize;
   private int alarmFontStyle;
   private String alarmTextDelimiter;
   /**
    * Holds ten entries indexed by rule number. A rule number outside 0 to 9 throws
    * ArrayIndexOutOfBoundsException in drawPoint and in the accessors.
    */
   private String[] alarmTextAbbreviations;
   /**
    * Limit labels collected during the current drawChartData pass, keyed by item index, each list
    * in order of value change. It is null until the first paint with data, then cleared and
    * refilled on every such paint.
    */
   private Map<Integer, List<LimitValueItem>> limitValuesMap;

   /**
    * Defaults set here: solid data line and dashed spec-limit style, both at thickness 1; a red
    * violation border of 2; rule numbers shown; red-on-white plain 10-point alarm text with a
    * comma delimiter. The strokes themselves are built only once a style or thickness setter runs.
    */
   public LHSPCChartArea(SPCChartComponent chart, LHSPCDataset chartdataset) {
      this.bCenterControlLimitLines = false;
      this.showViolationBorder = true;
      this.violationBorderLineThickness = 2.0;
      this.violationBorderColor = Color.RED;
      this.lineStyle = AppletUIUtilities.SOLID_LINE_STYLE;
      this.specLimitLineStyle = AppletUIUtilities.DASHED_LINE_STYLE;
      this.lineThickness = 1.0F;
      this.specLimitLineThickness = 1.0F;
      this.displayWECORuleNumbers = true;
      this.alarmTextColor = Color.RED;
      this.alarmBackgroundColor = Color.WHITE;
      this.alarmReverseColor = false;
      this.alarmFontSize = 10;
      this.alarmFontStyle = Font.PLAIN;
      this.alarmTextDelimiter = ",";
      this.alarmTextAbbreviations = new String[]{"", "", "", "", "", "", "", "", "", ""};
      this.limitValuesMap = null;
      this.chart = chart;
      this.dataset = chartdataset;
      // The transformer holds both the chart and this area, so every drawing branch shares the
      // scaling set by its latest calculateScaling call.
      this.transformer = new LHSPCTransformer(chart, this);
      // This final assignment leaves ten null entries. drawPoint passes each entry through
      // StringUtil.isNullOrEmpty before choosing between an abbreviation and the bare number.
      this.alarmTextAbbreviations = new String[10];
   }

   /**
    * Overrides Component.setBounds(Rectangle) to only record the plot rectangle. The component's
    * own location and size stay unchanged, and the rectangle is kept by reference, so later
    * changes by the caller show up in painting.
    */
   public void setBounds(Rectangle r) {
      this.rectLimits = r;
   }

   public LHSPCDataset getDataset() {
      return this.dataset;
   }

   /**
    * Swaps the source read by every paint and by the chart-type-dependent visibility getters,
    * which need it non-null.
    */
   public void setDataset(LHSPCDataset set) {
      this.dataset = set;
   }

   /**
    * Returns the stored plot rectangle itself, not Component geometry, and null before setBounds.
    * drawChartData outlines this rectangle for the violation border.
    */
   public Rectangle getBounds() {
      return this.rectLimits;
   }

   /**
    * Inner chart rectangle into which data coordinates are mapped; drawChartData needs it set
    * before the first paint.
    */
   public void setChartBounds(Rectangle r) {
      this.rectChartLimits = r;
   }

   public Rectangle getChartBounds() {
      return this.rectChartLimits;
   }

   public void setBackgroundColor(Color newVal) {
      this.colorBackground = newVal;
   }

   public Color getBackgroundColor() {
      return this.colorBackground;
   }

   public void setBorderColor(Color newVal) {
      this.colorBorder = newVal;
   }

   public Color getBorderColor() {
      return this.colorBorder;
   }

   public void setInnerLimitColor(Color newVal) {
      this.colorInnerLimit = newVal;
   }

   public Color getInnerLimitColor() {
      return this.colorInnerLimit;
   }

   public void setWarningLimitColor(Color newVal) {
      this.colorWarningLimit = newVal;
   }

   public Color getWarningLimitColor() {
      return this.colorWarningLimit;
   }

   public void setControlLimitColor(Color newVal) {
      this.colorControlLimit = newVal;
   }

   public Color getControlLimitColor() {
      return this.colorControlLimit;
   }

   public void setCenterlineColor(Color newVal) {
      this.colorCenterline = newVal;
   }

   public Color getCenterlineColor() {
      return this.colorCenterline;
   }

   public void setLineColor(Color newVal) {
      this.colorLine = newVal;
   }

   public Color getLineColor() {
      return this.colorLine;
   }

   public void setBarColor(Color newVal) {
      this.colorBar = newVal;
   }

   public Color getBarColor() {
      return this.colorBar;
   }

   public void setMarkerColor(Color newVal) {
      this.colorMarker = newVal;
   }

   public Color getMarkerColor() {
      return this.colorMarker;
   }

   public void setSelectedMarkerColor(Color newVal) {
      this.colorSelectedMarker = newVal;
   }

   public Color getSelectedMarkerColor() {
      return this.colorSelectedMarker;
   }

   public void setHighlightedMarkerColor(Color newVal) {
      this.colorHighlightedMarker = newVal;
   }

   public Color getHighlightedMarkerColor() {
      return this.colorHighlightedMarker;
   }

   public void setAlarmsColor(Color newVal) {
      this.colorAlarms = newVal;
   }

   public Color getAlarmsColor() {
      return this.colorAlarms;
   }

   public void setSpecificationLimitColor(Color newVal) {
      this.colorSpecificationLimit = newVal;
   }

   public Color getSpecificationLimitColor() {
      return this.colorSpecificationLimit;
   }

   public void setTargetColor(Color newVal) {
      this.colorTarget = newVal;
   }

   public Color getTargetColor() {
      return this.colorTarget;
   }

   public void setUserSpecificationLimitColor(Color newVal) {
      this.colorUserSpecificationLimit = newVal;
   }

   public Color getUserSpecificationLimitColor() {
      return this.colorUserSpecificationLimit;
   }

   public void setUserTargetColor(Color newVal) {
      this.colorUserTarget = newVal;
   }

   public Color getUserTargetColor() {
      return this.colorUserTarget;
   }

   public void setUserLSL(double newval) {
      this.dUserLSL = newval;
   }

   public double getUserLSL() {
      return this.dUserLSL;
   }

   public void setUserTarget(double newval) {
      this.dUserTarget = newval;
   }

   public double getUserTarget() {
      return this.dUserTarget;
   }

   public void setUserUSL(double newval) {
      this.dUserUSL = newval;
   }

   public double getUserUSL() {
      return this.dUserUSL;
   }

   public void setShowControlLimits(boolean newval) {
      this.bShowControlLimits = newval;
   }

   public boolean isShowControlLimits() {
      return this.bShowControlLimits;
   }

   public void setShowUserSpecificationLimits(boolean newval) {
      this.bShowUserSpecificationLimits = newval;
   }

   public boolean isShowUserSpecificationLimits() {
      // Forced false for moving-range, range and standard-deviation subcharts whatever the stored
      // flag; every other chart type returns the stored flag.
      return this.dataset.getEnumeratedChartType() != SPCChartComponent.MR_SUBCHART_TYPE && this.dataset.getEnumeratedChartType() != SPCChartComponent.RANGE_SUBCHART_TYPE && this.dataset.getEnumeratedChartType() != SPCChartComponent.SDEV_SUBCHART_TYPE ? this.bShowUserSpecificationLimits : false;
   }

   public void setShowUserTarget(boolean newval) {
      this.bShowUserTarget = newval;
   }

   public boolean isShowUserTarget() {
      return this.bShowUserTarget;
   }

   public void setShowSpecificationLimits(boolean newval) {
      this.bShowSpecificationLimits = newval;
   }

   public boolean isShowSpecificationLimits() {
      // Same chart-type override as the user limits. The histogram branch of drawChartData
      // bypasses this getter and asks the chart's isUpperShowSpecificationLimits instead.
      return this.dataset.getEnumeratedChartType() != SPCChartComponent.MR_SUBCHART_TYPE && this.dataset.getEnumeratedChartType() != SPCChartComponent.RANGE_SUBCHART_TYPE && this.dataset.getEnumeratedChartType() != SPCChartComponent.SDEV_SUBCHART_TYPE ? this.bShowSpecificationLimits : false;
   }

   public void setShowWarningLimits(boolean newval) {
      this.bShowWarningLimits = newval;
   }

   public boolean isShowWarningLimits() {
      return this.bShowWarningLimits;
   }

   public void setShowInnerLimits(boolean newval) {
      this.bShowInnerLimits = newval;
   }

   public boolean isShowInnerLimits() {
      return this.bShowInnerLimits;
   }

   public void setShowRegions(boolean newval) {
      this.bShowRegions = newval;
   }

   public boolean isShowRegions() {
      return this.bShowRegions;
   }

   public Color getViolationBorderColor() {
      return this.violationBorderColor;
   }

   public void setViolationBorderColor(Color violationBorderColor) {
      this.violationBorderColor = violationBorderColor;
   }

   public boolean isShowViolationBorder() {
      return this.showViolationBorder;
   }

   public void setShowViolationBorder(boolean showViolationBorder) {
      this.showViolationBorder = showViolationBorder;
   }

   public double getViolationBorderLineThickness() {
      return this.violationBorderLineThickness;
   }

   public void setViolationBorderLineThickness(double violationBorderLineThickness) {
      this.violationBorderLineThickness = violationBorderLineThickness;
   }

   public float getLineThickness() {
      return this.lineThickness;
   }

   public void setLineThickness(float lineThickness) {
      this.lineThickness = lineThickness;
      // Rebuilds baseStroke from the current style, so the new thickness takes effect on the next
      // paint.
      this.baseStroke = AppletUIUtilities.getLineStyle(this.lineStyle, lineThickness);
   }

   public float getSpecLimitLineThickness() {
      return this.specLimitLineThickness;
   }

   public void setSpecLimitLineThickness(float dashedLineThickness) {
      this.specLimitLineThickness = dashedLineThickness;
      // Rebuilds specLimitLineStroke with the current style, so every dashed and limit line picks
      // up the new thickness.
      this.specLimitLineStroke = AppletUIUtilities.getLineStyle(this.specLimitLineStyle, this.specLimitLineThickness);
   }

   /**
    * Creates all six label arrays at once, so any accessor that finds its own array null
    * initialises the rest too. Defaults: labels hidden, up and left alignment, normal colours,
    * plain 10-point text.
    */
   private void initLimitTextFields() {
      this.showLimitType = new boolean[CHART_ITEMS];
      this.verticalTextAlignment = new int[CHART_ITEMS];
      this.horizontalTextAlignment = new int[CHART_ITEMS];
      this.reverseColor = new boolean[CHART_ITEMS];
      this.fontSize = new int[CHART_ITEMS];
      this.fontStyle = new int[CHART_ITEMS];
      int n = CHART_ITEMS;

      for (int i = 0; i < n; i++) {
         this.showLimitType[i] = false;
         this.verticalTextAlignment[i] = AppletUIUtilities.VERTICAL_ALIGNMENT_UP;
         this.horizontalTextAlignment[i] = AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT;
         this.reverseColor[i] = false;
         this.fontSize[i] = 10;
         this.fontStyle[i] = Font.PLAIN;
      }
   }

   /**
    * limitType must be one of the item indices 0 to 13. Any other value throws
    * ArrayIndexOutOfBoundsException after the arrays are created.
    */
   public boolean isShowLimitText(int limitType) {
      if (this.showLimitType == null) {
         this.initLimitTextFields();
      }

      return this.showLimitType[limitType];
   }

   public void setShowLimitText(int limitType, boolean value) {
      if (this.showLimitType == null) {
         this.initLimitTextFields();
      }

      this.showLimitType[limitType] = value;
   }

   public boolean isReverseColor(int limitType) {
      if (this.reverseColor == null) {
         this.initLimitTextFields();
      }

      return this.reverseColor[limitType];
   }

   public void setReverseColor(int limitType, boolean value) {
      if (this.reverseColor == null) {
         this.initLimitTextFields();
      }

      this.reverseColor[limitType] = value;
   }

   public int getVerticalAlignment(int limitType) {
      if (this.verticalTextAlignment == null) {
         this.initLimitTextFields();
      }

      return this.verticalTextAlignment[limitType];
   }

   /**
    * Maps the codes Auto, U and D, ignoring case, to AppletUIUtilities constants. Empty, null or
    * unknown codes store -1; if that matches no case in drawChartData, the label is logged and
    * placed as for U.
    */
   public void setVerticalAlignment(int limitType, String value) {
      if (this.verticalTextAlignment == null) {
         this.initLimitTextFields();
      }

      int iValue = -1;
      if (StringUtil.isNullOrEmpty(value)) {
         iValue = -1;
      } else if (value.equalsIgnoreCase("Auto")) {
         iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_AUTO;
      } else if (value.equalsIgnoreCase("U")) {
         iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_UP;
      } else if (value.equalsIgnoreCase("D")) {
         iValue = AppletUIUtilities.VERTICAL_ALIGNMENT_DOWN;
      } else {
         iValue = -1;
      }

      this.verticalTextAlignment[limitType] = iValue;
   }

   public int getHorizontalAlignment(int limitType) {
      if (this.horizontalTextAlignment == null) {
         this.initLimitTextFields();
      }

      return this.horizontalTextAlignment[limitType];
   }

   /**
    * Maps L, C and R, ignoring case; there is no Auto option. Other input stores -1, which
    * drawChartData logs and places at the segment start when it matches no case.
    */
   public void setHorizontalAlignment(int limitType, String value) {
      if (this.horizontalTextAlignment == null) {
         this.initLimitTextFields();
      }

      int iValue = -1;
      if (StringUtil.isNullOrEmpty(value)) {
         iValue = -1;
      } else if (value.equalsIgnoreCase("L")) {
         iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT;
      } else if (value.equalsIgnoreCase("C")) {
         iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_CENTER;
      } else if (value.equalsIgnoreCase("R")) {
         iValue = AppletUIUtilities.HORIZONTAL_ALIGNMENT_RIGHT;
      }

      this.horizontalTextAlignment[limitType] = iValue;
   }

   public int getFontSize(int limitType) {
      if (this.fontSize == null) {
         this.initLimitTextFields();
      }

      return this.fontSize[limitType];
   }

   public void setFontSize(int limitType, int value) {
      if (this.fontSize == null) {
         this.initLimitTextFields();
      }

      this.fontSize[limitType] = value;
   }

   public int getFontStyle(int limitType) {
      if (this.fontStyle == null) {
         this.initLimitTextFields();
      }

      return this.fontStyle[limitType];
   }

   public void setFontStyle(int limitType, int value) {
      if (this.fontStyle == null) {
         this.initLimitTextFields();
      }

      this.fontStyle[limitType] = value;
   }

   /**
    * Routes through getFontStyleForString, so style names and numeric strings are both accepted.
    */
   public void setFontStyle(int limitType, String value) {
      if (this.fontStyle == null) {
         this.initLimitTextFields();
      }

      this.fontStyle[limitType] = this.getFontStyleForString(value);
   }

   /**
    * Accepts Plain, Bold, Italic and Bold Italic ignoring case, otherwise parses an integer style.
    * Bold Italic yields BOLD + ITALIC = 3, and "2" yields 2. Unparseable text is logged through
    * the chart's logger and becomes PLAIN; a parsed integer is not range-checked.
    */
   private int getFontStyleForString(String value) {
      int retVal = Font.PLAIN;
      if (StringUtil.isNull(value)) {
         retVal = Font.PLAIN;
      } else if (value.equalsIgnoreCase("Plain")) {
         retVal = Font.PLAIN;
      } else if (value.equalsIgnoreCase("Bold")) {
         retVal = Font.BOLD;
      } else if (value.equalsIgnoreCase("Italic")) {
         retVal = Font.ITALIC;
      } else if (value.equalsIgnoreCase("Bold Italic")) {
         retVal = Font.BOLD + Font.ITALIC;
      } else {
         try {
            retVal = Integer.parseInt(value);
         } catch (NumberFormatException ex) {
            this.chart.getLogger().error("Invalid Font Style: " + value);
            retVal = Font.PLAIN;
         }
      }

      return retVal;
   }

   /**
    * The fill extends one pixel past width and height, and the border is drawn one pixel outside
    * it on every side. For x 10 and width 100 the fill covers pixels 10 to 110, and the border
    * columns are 9 and 111.
    */
   protected void drawBackground(Graphics g) {
      g.setColor(this.colorBackground);
      g.fillRect(this.rectLimits.x, this.rectLimits.y, this.rectLimits.width + 1, this.rectLimits.height + 1);
      g.setColor(this.colorBorder);
      g.drawRect(this.rectLimits.x - 1, this.rectLimits.y - 1, this.rectLimits.width + 2, this.rectLimits.height + 2);
   }

   /**
    * Draws a straight segment with the cached baseStroke. The previous stroke is restored
    * afterwards so later plain Graphics calls keep their width, but the colour is left changed.
    */
   private void drawLine(Graphics g, int iX, int iY, int iX2, int iY2, Color penColor) {
      Graphics2D g2 = (Graphics2D)g;
      Stroke originalStroke = g2.getStroke();
      g2.setStroke(this.baseStroke);
      g2.setColor(penColor);
      Line2D line = new Line2D.Double((double)iX, (double)iY, (double)iX2, (double)iY2);
      g2.draw(line);
      g2.setStroke(originalStroke);
   }

   /**
    * Draws with specLimitLineStroke, so dashing and width come from setSpecLimitLineStyle and
    * setSpecLimitLineThickness. The stroke is restored afterwards and the pen colour stays set.
    */
   private void drawDashedLine(Graphics g, int iX, int iY, int iX2, int iY2, int nDashLength, Color penColor) {
      g.setColor(penColor);
      Graphics2D g2 = (Graphics2D)g;
      Stroke originalStroke = g2.getStroke();
      g2.setStroke(this.specLimitLineStroke);
      g2.setColor(penColor);
      Line2D line = new Line2D.Double((double)iX, (double)iY, (double)iX2, (double)iY2);
      g2.draw(line);
      g2.setStroke(originalStroke);
   }

   /**
    * Same drawing as drawDashedLine; the line-chart loop uses it for flat limit segments.
    */
   private void drawLimitLine(Graphics g, int iX, int iY, int iX2, int iY2, int nDashLength, Color penColor) {
      g.setColor(penColor);
      Graphics2D g2 = (Graphics2D)g;
      Stroke originalStroke = g2.getStroke();
      g2.setStroke(this.specLimitLineStroke);
      g2.setColor(penColor);
      Line2D line = new Line2D.Double((double)iX, (double)iY, (double)iX2, (double)iY2);
      g2.draw(line);
      g2.setStroke(originalStroke);
   }

   /**
    * Labels are painted against the area's background colour, so a reversed label shows
    * background-coloured text on a box in the item's colour.
    */
   private void drawLimitValueItem(Graphics g, LHSPCChartArea.LimitValueItem item) {
      this.drawText(g, item.font, item.x, item.y, item.sValue, item.reverseColor, item.color, this.getBackgroundColor());
   }

   /**
    * Fills the text's logical highlight box, translated to the baseline point (x, y), with the
    * background colour, then draws the glyphs on top so labels stay readable over lines.
    * reverseColor swaps the two colours. Font and colour are restored afterwards. sValue must be
    * non-empty, because TextLayout rejects an empty string.
    */
   private void drawText(Graphics g, Font font, float x, float y, String sValue, boolean reverseColor, Color targetColor, Color background) {
      Graphics2D g2 = (Graphics2D)g;
      Color currentColor = g2.getColor();
      Font originalFont = g2.getFont();
      g2.setFont(font);
      Color fgColor = null;
      Color bgColor = null;
      if (reverseColor) {
         fgColor = background;
         bgColor = targetColor;
      } else {
         fgColor = targetColor;
         bgColor = background;
      }

      FontRenderContext frc = g2.getFontRenderContext();
      TextLayout mTextLayout = new TextLayout(sValue, font, frc);
      Shape s = mTextLayout.getLogicalHighlightShape(0, sValue.length());
      AffineTransform at = AffineTransform.getTranslateInstance((double)x, (double)y);
      Shape highlight = at.createTransformedShape(s);
      g2.setPaint(bgColor);
      g2.fill(highlight);
      g2.setPaint(fgColor);
      mTextLayout.draw(g2, x, y);
      g2.setFont(originalFont);
      g2.setColor(currentColor);
   }

   /**
    * Layers from bottom to top: highlight disc, suppression cross, main marker in the selected or
    * normal colour, inner alarm dot with rule text, then the comment flag. Radii derive from the
    * chart's marker size: size 5 gives highlight 8, suppression 6 and alarm 2, while size 4 gives
    * alarm 1, raised to the floor of 2.
    */
   private void drawPoint(
      Graphics g, int iX, int iY, boolean bSelected, boolean bHighlighted, boolean bAlarms, boolean bSuppressed, boolean bHasComments, Integer[] ruleNumbers, boolean orientation
   ) {
      int MARKER_RADIUS = this.chart.getMarkerSize();
      int HIGHLIGHTED_MARKER_RADIUS = MARKER_RADIUS + 3;
      int SUPPRESSION_MARKER_RADIUS = MARKER_RADIUS + 1;
      int ALARM_MARKER_RADIUS = MARKER_RADIUS - 3;
      if (ALARM_MARKER_RADIUS < 2) {
         ALARM_MARKER_RADIUS = 2;
      }

      if (bHighlighted) {
         g.setColor(this.colorHighlightedMarker);
         g.fillOval(
            iX - HIGHLIGHTED_MARKER_RADIUS,
            iY - HIGHLIGHTED_MARKER_RADIUS,
            2 * HIGHLIGHTED_MARKER_RADIUS,
            2 * HIGHLIGHTED_MARKER_RADIUS
         );
      }

      // Each diagonal is drawn twice, the second copy one pixel to the left, giving a
      // two-pixel-wide X in the alarm colour that reaches one pixel beyond the marker radius.
      if (bSuppressed) {
         g.setColor(this.colorAlarms);
         g.drawLine(
            iX - SUPPRESSION_MARKER_RADIUS,
            iY - SUPPRESSION_MARKER_RADIUS,
            iX + SUPPRESSION_MARKER_RADIUS,
            iY + SUPPRESSION_MARKER_RADIUS
         );
         g.drawLine(
            iX - SUPPRESSION_MARKER_RADIUS - 1,
            iY - SUPPRESSION_MARKER_RADIUS,
            iX + SUPPRESSION_MARKER_RADIUS - 1,
            iY + SUPPRESSION_MARKER_RADIUS
         );
         g.drawLine(
            iX - SUPPRESSION_MARKER_RADIUS,
            iY + SUPPRESSION_MARKER_RADIUS,
            iX + SUPPRESSION_MARKER_RADIUS,
            iY - SUPPRESSION_MARKER_RADIUS
         );
         g.drawLine(
            iX - SUPPRESSION_MARKER_RADIUS - 1,
            iY + SUPPRESSION_MARKER_RADIUS,
            iX + SUPPRESSION_MARKER_RADIUS - 1,
            iY - SUPPRESSION_MARKER_RADIUS
         );
      }

      // The main marker is filled after the highlight and the cross, so it covers their centre and
      // leaves only their outer parts visible.
      if (bSelected) {
         g.setColor(this.colorSelectedMarker);
      } else {
         g.setColor(this.colorMarker);
      }

      g.fillOval(iX - MARKER_RADIUS, iY - MARKER_RADIUS, 2 * MARKER_RADIUS, 2 * MARKER_RADIUS);
      // The alarm dot reuses colorAlarms. Text is added only when rule numbers were passed, which
      // drawChartData does only while displayWECORuleNumbers is set.
      if (bAlarms) {
         g.setColor(this.colorAlarms);
         g.fillOval(iX - ALARM_MARKER_RADIUS, iY - ALARM_MARKER_RADIUS, 2 * ALARM_MARKER_RADIUS, 2 * ALARM_MARKER_RADIUS);
         if (ruleNumbers != null) {
            int rnLength = ruleNumbers.length;
            if (rnLength > 0) {
               String sValue = "";

               // Builds the label in rule order. For numbers {1, 4} with no abbreviations and
               // delimiter "," the text is "1,4"; an abbreviation "T" set for rule 4 gives "1,T".
               for (int i = 0; i < rnLength; i++) {
                  if (i > 0) {
                     sValue = sValue + this.alarmTextDelimiter;
                  }

                  String text = this.alarmTextAbbreviations[ruleNumbers[i]];
                  if (StringUtil.isNullOrEmpty(text)) {
                     sValue = sValue + ruleNumbers[i];
                  } else {
                     sValue = sValue + text;
                  }
               }

               // The alarm font keeps the current font family but takes the configured style and
               // size.
               Font originalFont = g.getFont();
               Font font = new Font(originalFont.getFontName(), this.alarmFontStyle, this.alarmFontSize);
               int maxFontHeight = GUIUtilities.getMaxFontHeight(font);
               int stringWidth = AppletUIUtilities.getStringWidth(font, sValue);
               int alarmTextY = -1;
               int alarmTextX = -1;
               // Text is centred horizontally on the point. It sits below the point when a comment
               // flag occupies the space above, otherwise it straddles the point's centre: with
               // font height 12 and point y 100 the baseline is 112 with comments and 94 without.
               alarmTextX = iX - stringWidth / 2;
               if (bHasComments) {
                  alarmTextY = iY + maxFontHeight;
               } else {
                  alarmTextY = iY - maxFontHeight / 2;
               }

               this.drawText(g, font, (float)alarmTextX, (float)alarmTextY, sValue, this.alarmReverseColor, this.alarmTextColor, this.alarmBackgroundColor);
            }
         }
      }

      // A 6-pixel pole rises from the top of the highlight radius, and a 6 by 4 filled flag
      // extends right from its top. With marker size 5 and point y 100, the pole runs from 92 to
      // 86 and the flag covers 86 to 89.
      if (bHasComments) {
         g.setColor(this.colorAlarms);
         g.drawLine(iX, iY - HIGHLIGHTED_MARKER_RADIUS, iX, iY - HIGHLIGHTED_MARKER_RADIUS - 6);
         g.fillRect(iX, iY - HIGHLIGHTED_MARKER_RADIUS - 6, 6, 4);
      }
   }

   /**
    * Draws a vertical dashed line through the full chart height at the previous point's x position
    * when two consecutive values differ and the chart enables transitions. Point 1 never qualifies
    * because it is not greater than minPoint. For UCL values 10, 10, 12 at points 1 to 3, only
    * point 3 triggers, drawing at point 2's x. The comparison is exact, so any floating difference
    * counts.
    */
   protected void checkLimitTransition(Graphics g, int nPoint, double dOldValue, double dNewValue, Color c) {
      if (this.chart.isShowLimitTransitions()) {
         int minPoint = 1;
         if (nPoint > minPoint && dOldValue != dNewValue) {
            int iX = this.transformer.transformX((double)(nPoint - 1));
            this.drawDashedLine(
               g,
               this.rectChartLimits.x + iX,
               this.rectChartLimits.y,
               this.rectChartLimits.x + iX,
               this.rectChartLimits.y + this.rectChartLimits.height,
               4,
               c
            );
         }
      }
   }

   /**
    * Scans points 1 to getNumberOfDataPoints and stops at the first with a positive alarm count;
    * returns false for an empty dataset.
    */
   protected boolean hasAlarms() {
      boolean bHasAlarms = false;

      for (int i = 1; i <= this.dataset.getNumberOfDataPoints(); i++) {
         if (!bHasAlarms) {
            bHasAlarms = this.dataset.getAlarmCount(i) > 0;
         }

         if (bHasAlarms) {
            break;
         }
      }

      return bHasAlarms;
   }

   /**
    * Thickness is truncated to whole pixels, so 2.7 reports 2. Returns 0 when the border is off or
    * no point has alarms.
    */
   public int getBorderAdjustment() {
      return this.showViolationBorder && this.hasAlarms() ? (int)this.violationBorderLineThickness : 0;
   }

   /**
    * Does nothing for an empty dataset, leaving the clip, limitValuesMap and listeners untouched.
    * Otherwise it clips to the plot rectangle, resets the labels, draws the branch for the chart
    * type, then the violation border and the labels, restores the clip and fires limitValues.
    * Selection targets are added to the chart on every call: one per bar, one per valid point, or
    * three for a box chart.
    */
   protected void drawChartData(Graphics g) {
      int nMaxRowCount = 0;
      boolean bDraw = false;
      Color penColor = Color.black;
      nMaxRowCount = this.dataset.getNumberOfDataPoints();
      if (nMaxRowCount != 0) {
         Shape s = g.getClip();
         // The clip is intersected with the plot rectangle extended by one pixel so the right and
         // bottom edges are included. The saved shape s restores the caller's clip at the end.
         g.clipRect(this.rectLimits.x, this.rectLimits.y, this.rectLimits.width + 1, this.rectLimits.height + 1);
         int nItemCount = this.dataset.getNumberOfDataPoints();
         int nChartType = this.dataset.getEnumeratedChartType();
         boolean bGlobalHasAlarms = false;
         // The map instance is reused across paints. Clearing it here makes it hold only this
         // pass's labels, and the same instance is what property listeners receive.
         if (this.limitValuesMap == null) {
            this.limitValuesMap = new HashMap<>();
         } else {
            this.limitValuesMap.clear();
         }

         switch (nChartType) {
            case SPCChartComponent.HISTOGRAM_SUBCHART_TYPE:
               // Histogram x runs from 1 to n + 1 so bar i spans i to i + 1; y runs from 0 to the
               // dataset's effective maximum.
               this.transformer.calculateScaling(1.0, nItemCount + 1, 0.0, this.dataset.getEffectiveMaxRange());
               if (nItemCount > 0) {
                  // Bar width divides the chart width into n + 1 slots by integer division: 400
                  // pixels and 9 bins give 40-pixel bars.
                  int nBarWidth = this.rectChartLimits.width / (nItemCount + 1);
                  int nTotalCount = 0;

                  int i;
                  for (i = 1; i <= nItemCount; i++) {
                     double dYValue = this.dataset.getDataValueAt(i);
                     // Each bin's value is a count. It is truncated to int and summed into
                     // nTotalCount, which later scales the expected curve.
                     nTotalCount += (int)dYValue;
                     this.dataset.getLCLAt(i);
                     this.dataset.getUCLAt(i);
                     int iX = this.transformer.transformX((double)i);
                     int iY = this.transformer.transformY(dYValue);
                     this.transformer.transformY(0.0);
                     // Each bar grows upward from the bottom edge: chart top 20, height 200 and a
                     // transformed height of 50 give a rectangle from y 170 with height 50.
                     Rectangle pt = new Rectangle(this.rectChartLimits.x + iX, this.rectChartLimits.y + this.rectChartLimits.height - iY, nBarWidth, iY);
                     g.setColor(this.colorBar);
                     g.fillRect(pt.x, pt.y, pt.width, pt.height);
                     g.setColor(this.colorLine);
                     g.drawRect(pt.x, pt.y, pt.width, pt.height);
                     // Each bar becomes a selection target with its 1-based index; getValues is
                     // indexed from 0, hence i - 1.
                     this.chart
                        .addSelectionTarget(new LHSelectionTarget(this.dataset.getValues().elementAt(i - 1), pt, i, 0));
                  }

                  // The x range for mean, sigma and limit lines runs from the first bin's lower
                  // bound, stored as its LCL, to the last bin's upper bound, stored as its UCL. A
                  // zero span divides by zero in every position computed below.
                  double dMinValue = this.dataset.getLCLAt(1);
                  double dMaxValue = this.dataset.getUCLAt(nItemCount);
                  double dSpan = dMaxValue - dMinValue;
                  double dMean = this.chart.getMean();
                  double dSigma = this.chart.getSigma();
                  double dLSL = this.chart.getEffectiveLSL();
                  double dTarget = this.chart.getEffectiveTarget();
                  double dUSL = this.chart.getEffectiveUSL();
                  if (this.isShowControlLimits()) {
                     // Vertical lines map a data value to x proportionally: width 400, range 0 to
                     // 100 and mean 25 give 100 pixels from the chart's left edge.
                     int iX = (int)((double)this.rectChartLimits.width * (dMean - dMinValue) / dSpan);
                     g.setColor(this.colorCenterline);
                     this.drawDashedLine(
                        g,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorCenterline
                     );

                     // Sigma lines at mean plus and minus 1 to 6 sigma. Each is drawn only when it
                     // falls inside the bin range, so narrow data shows fewer lines.
                     for (int x = 1; x <= 6; x++) {
                        double dValue = dMean + x * dSigma;
                        if (dValue >= dMinValue && dValue <= dMaxValue) {
                           iX = (int)((double)this.rectChartLimits.width * (dValue - dMinValue) / dSpan);
                           g.setColor(this.colorControlLimit);
                           this.drawDashedLine(
                              g,
                              this.rectChartLimits.x + iX,
                              this.rectChartLimits.y,
                              this.rectChartLimits.x + iX,
                              this.rectChartLimits.y + this.rectChartLimits.height,
                              4,
                              this.colorControlLimit
                           );
                        }

                        dValue = dMean - x * dSigma;
                        if (dValue >= dMinValue && dValue <= dMaxValue) {
                           iX = (int)((double)this.rectChartLimits.width * (dValue - dMinValue) / dSpan);
                           this.drawDashedLine(
                              g,
                              this.rectChartLimits.x + iX,
                              this.rectChartLimits.y,
                              this.rectChartLimits.x + iX,
                              this.rectChartLimits.y + this.rectChartLimits.height,
                              4,
                              this.colorControlLimit
                           );
                        }
                     }
                  }

                  // Specification and target lines use the chart's effective values and its own
                  // flag. Each x is clamped into rectLimits, so an out-of-range limit sits on the
                  // nearest plot edge instead of being clipped away.
                  if (this.chart.isUpperShowSpecificationLimits()) {
                     int iX = (int)((double)this.rectChartLimits.width * (dLSL - dMinValue) / dSpan);
                     int iiX = this.rectChartLimits.x + iX;
                     if (iiX < this.rectLimits.x) {
                        iiX = this.rectLimits.x;
                     }

                     if (iiX > this.rectLimits.x + this.rectLimits.width) {
                        iiX = this.rectLimits.x + this.rectLimits.width;
                     }

                     g.setColor(this.colorSpecificationLimit);
                     this.drawDashedLine(
                        g,
                        iiX,
                        this.rectChartLimits.y,
                        iiX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorSpecificationLimit
                     );
                     iX = (int)((double)this.rectChartLimits.width * (dUSL - dMinValue) / dSpan);
                     iiX = this.rectChartLimits.x + iX;
                     if (iiX < this.rectLimits.x) {
                        iiX = this.rectLimits.x;
                     }

                     if (iiX > this.rectLimits.x + this.rectLimits.width) {
                        iiX = this.rectLimits.x + this.rectLimits.width;
                     }

                     g.setColor(this.colorSpecificationLimit);
                     this.drawDashedLine(
                        g,
                        iiX,
                        this.rectChartLimits.y,
                        iiX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorSpecificationLimit
                     );
                     iX = (int)((double)this.rectChartLimits.width * (dTarget - dMinValue) / dSpan);
                     iiX = this.rectChartLimits.x + iX;
                     if (iiX < this.rectLimits.x) {
                        iiX = this.rectLimits.x;
                     }

                     if (iiX > this.rectLimits.x + this.rectLimits.width) {
                        iiX = this.rectLimits.x + this.rectLimits.width;
                     }

                     g.setColor(this.colorTarget);
                     this.drawDashedLine(
                        g, iiX, this.rectChartLimits.y, iiX, this.rectChartLimits.y + this.rectChartLimits.height, 4, this.colorTarget
                     );
                  }

                  // User limits and the user target are positioned the same way but without
                  // clamping, so values outside the bin range land outside the clip.
                  if (this.isShowUserSpecificationLimits()) {
                     int iX = (int)((double)this.rectChartLimits.width * (this.dUserLSL - dMinValue) / dSpan);
                     g.setColor(this.colorUserSpecificationLimit);
                     this.drawDashedLine(
                        g,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorUserSpecificationLimit
                     );
                     iX = (int)((double)this.rectChartLimits.width * (this.dUserUSL - dMinValue) / dSpan);
                     g.setColor(this.colorUserSpecificationLimit);
                     this.drawDashedLine(
                        g,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorUserSpecificationLimit
                     );
                  }

                  if (this.isShowUserTarget()) {
                     int iX = (int)((double)this.rectChartLimits.width * (this.dUserTarget - dMinValue) / dSpan);
                     g.setColor(this.colorUserTarget);
                     this.drawDashedLine(
                        g,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y,
                        this.rectChartLimits.x + iX,
                        this.rectChartLimits.y + this.rectChartLimits.height,
                        4,
                        this.colorUserTarget
                     );
                  }

                  // Seeds the previous expected count. A curve segment is drawn only once
                  // GUIUtilities.isValid accepts the previous value.
                  double dLastYPos = Double.MIN_VALUE;

                  // expected count per bin, using a polynomial approximation of the normal distribution
                  for (i = 1; i <= nItemCount; i++) {
                     double dRangeMinValue = this.dataset.getLCLAt(i);
                     double dRangeMaxValue = this.dataset.getUCLAt(i);
                     // z is the bin bound in sigma units. The polynomial gives pValue, the
                     // cumulative share below |z|, and for negative z the mirror 1 - pValue gives
                     // the share below z. At z = 0 the power term is 1, so pValue is 0.5 and
                     // dMinPct is 0.5.
                     double zValue = (dRangeMinValue - dMean) / dSigma;
                     double tValue = Math.abs(zValue);
                     double pValue = 1.0
                        - Math.pow(
                              1.0
                                 + tValue
                                    * (
                                       0.049867347
                                          + tValue
                                             * (
                                                0.0211410061
                                                   + tValue
                                                      * (
                                                         0.0032776263
                                                            + tValue * (3.80036E-5 + tValue * (4.88906E-5 + tValue * 5.383E-6))
                                                      )
                                             )
                                    ),
                              -16.0
                           )
                           / 2.0;
                     double dMinPct = zValue > 0.0 ? pValue : 1.0 - pValue;
                     zValue = (dRangeMaxValue - dMean) / dSigma;
                     tValue = Math.abs(zValue);
                     pValue = 1.0
                        - Math.pow(
                              1.0
                                 + tValue
                                    * (
                                       0.049867347
                                          + tValue
                                             * (
                                                0.0211410061
                                                   + tValue
                                                      * (
                                                         0.0032776263
                                                            + tValue * (3.80036E-5 + tValue * (4.88906E-5 + tValue * 5.383E-6))
                                                      )
                                             )
                                    ),
                              -16.0
                           )
                           / 2.0;
                     double dMaxPct = zValue > 0.0 ? pValue : 1.0 - pValue;
                     // Expected count is the probability mass between the bin bounds times the
                     // total count: cumulative shares 0.84 and 0.50 with 200 observations give 68.
                     double dValue = (dMaxPct - dMinPct) * (double)nTotalCount;
                     if (GUIUtilities.isValid(dLastYPos)) {
                        // Each segment joins the centre of the previous bar (i - 0.5) to the
                        // centre of this bar (i + 0.5). It is drawn with baseStroke in the target
                        // colour.
                        int iX = this.transformer.transformX((double)i + 0.5);
                        int iY = this.transformer.transformY(dValue);
                        int iLastX = this.transformer.transformX((double)i - 0.5);
                        int iLastY = this.transformer.transformY(dLastYPos);
                        this.drawLine(
                           g,
                           this.rectChartLimits.x + iLastX,
                           this.rectChartLimits.y + this.rectChartLimits.height - iLastY,
                           this.rectChartLimits.x + iX,
                           this.rectChartLimits.y + this.rectChartLimits.height - iY,
                           this.colorTarget
                        );
                     }

                     dLastYPos = dValue;
                  }
               }
               break;
            // Reads fixed dataset rows: row 2 holds the box bounds and centre in its LCL, UCL and
            // CL, row 3 the whisker bounds, and row 1 the target and specification limits. This
            // branch therefore needs at least three points.
            case SPCChartComponent.BOXWHISKER_SUBCHART_TYPE: {
               this.dataset.getLCLAt(1);
               this.dataset.getUCLAt(1);
               double dBoxLo = this.dataset.getLCLAt(2);
               double dBoxHi = this.dataset.getUCLAt(2);
               double dWhiskerLo = this.dataset.getLCLAt(3);
               double dWhiskerHi = this.dataset.getUCLAt(3);
               // Target and specification limits come from row 1 only, unlike the line chart,
               // which reads them per point.
               double dTarget = this.dataset.getTargetAt(1);
               double dLSL = this.dataset.getLSLAt(1);
               double dUSL = this.dataset.getUSLAt(1);
               double dCenter = this.dataset.getCLAt(2);
               // Box charts scale y over the effective minimum and maximum. Only y positions
               // matter here, because every shape spans the full chart width.
               this.transformer.calculateScaling(1.0, nItemCount, this.dataset.getEffectiveMinRange(), this.dataset.getEffectiveMaxRange());
               int iUserTarget = this.transformer.transformY(this.dUserTarget);
               int iUserLSL = this.transformer.transformY(this.dUserLSL);
               int iUserUSL = this.transformer.transformY(this.dUserUSL);
               int iTarget = this.transformer.transformY(dTarget);
               int iLSL = this.transformer.transformY(dLSL);
               int iUSL = this.transformer.transformY(dUSL);
               int iCenter = this.transformer.transformY(dCenter);
               int iWhiskerLo = this.transformer.transformY(dWhiskerLo);
               int iWhiskerHi = this.transformer.transformY(dWhiskerHi);
               int iBoxLo = this.transformer.transformY(dBoxLo);
               int iBoxHi = this.transformer.transformY(dBoxHi);
               // The box is filled and outlined with baseStroke. Its height iBoxHi - iBoxLo
               // expects the upper bound to map above the lower one. The stroke is restored before
               // the whiskers so they keep the plain width.
               Graphics2D g2 = (Graphics2D)g;
               Stroke originalStroke = g2.getStroke();
               g2.setStroke(this.baseStroke);
               g2.setColor(this.colorBar);
               g2.fillRect(
                  this.rectChartLimits.x,
                  this.rectChartLimits.y + this.rectChartLimits.height - iBoxHi,
                  this.rectChartLimits.width,
                  iBoxHi - iBoxLo
               );
               g2.setColor(this.colorLine);
               g2.drawRect(
                  this.rectChartLimits.x,
                  this.rectChartLimits.y + this.rectChartLimits.height - iBoxHi,
                  this.rectChartLimits.width,
                  iBoxHi - iBoxLo
               );
               g2.setStroke(originalStroke);
               // Whiskers are horizontal lines at both bounds joined by a vertical line at the
               // horizontal centre, drawn in the control-limit colour.
               g.setColor(this.colorControlLimit);
               g.drawLine(
                  this.rectChartLimits.x,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerLo,
                  this.rectChartLimits.x + this.rectChartLimits.width,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerLo
               );
               g.drawLine(
                  this.rectChartLimits.x,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerHi,
                  this.rectChartLimits.x + this.rectChartLimits.width,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerHi
               );
               g.drawLine(
                  this.rectChartLimits.x + this.rectChartLimits.width / 2,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerLo,
                  this.rectChartLimits.x + this.rectChartLimits.width / 2,
                  this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerHi
               );
               // The centre line is always drawn. Specification, user-limit and user-target lines
               // follow their visibility getters.
               this.drawDashedLine(
                  g,
                  this.rectChartLimits.x,
                  this.rectChartLimits.y + this.rectChartLimits.height - iCenter,
                  this.rectChartLimits.x + this.rectChartLimits.width,
                  this.rectChartLimits.y + this.rectChartLimits.height - iCenter,
                  4,
                  this.colorCenterline
               );
               if (this.isShowSpecificationLimits()) {
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iLSL,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iLSL,
                     4,
                     this.colorSpecificationLimit
                  );
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUSL,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUSL,
                     4,
                     this.colorSpecificationLimit
                  );
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iTarget,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iTarget,
                     4,
                     this.colorTarget
                  );
               }

               if (this.isShowUserSpecificationLimits()) {
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserLSL,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserLSL,
                     4,
                     this.colorUserSpecificationLimit
                  );
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserUSL,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserUSL,
                     4,
                     this.colorUserSpecificationLimit
                  );
               }

               if (this.isShowUserTarget()) {
                  this.drawDashedLine(
                     g,
                     this.rectChartLimits.x,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserTarget,
                     this.rectChartLimits.x + this.rectChartLimits.width,
                     this.rectChartLimits.y + this.rectChartLimits.height - iUserTarget,
                     4,
                     this.colorUserTarget
                  );
               }

               // Three selection targets: the whole chart rectangle for row 1, the whisker span
               // for row 3 and the box for row 2, added in that order with their 1-based row
               // indices.
               this.chart
                  .addSelectionTarget(
                     new LHSelectionTarget(
                        this.dataset.getValues().elementAt(0),
                        new Rectangle(this.rectChartLimits.x, this.rectChartLimits.y, this.rectChartLimits.width, this.rectChartLimits.height),
                        1,
                        0
                     )
                  );
               this.chart
                  .addSelectionTarget(
                     new LHSelectionTarget(
                        this.dataset.getValues().elementAt(2),
                        new Rectangle(
                           this.rectChartLimits.x, this.rectChartLimits.y + this.rectChartLimits.height - iWhiskerHi, this.rectChartLimits.width, iWhiskerHi - iWhiskerLo
                        ),
                        3,
                        0
                     )
                  );
               this.chart
                  .addSelectionTarget(
                     new LHSelectionTarget(
                        this.dataset.getValues().elementAt(1),
                        new Rectangle(this.rectChartLimits.x, this.rectChartLimits.y + this.rectChartLimits.height - iBoxHi, this.rectChartLimits.width, iBoxHi - iBoxLo),
                        2,
                        0
                     )
                  );
               break;
            }
            default: {
               // Line charts scale x over points 1 to n and y over the dataset's effective range,
               // then draw zones, item lines and markers in that order, so each layer covers the
               // one before.
               this.transformer.calculateScaling(1.0, nItemCount, this.dataset.getEffectiveMinRange(), this.dataset.getEffectiveMaxRange());
               // Shaded zones are built column by column between consecutive points. A point with
               // an invalid centre line restarts the run, so no band bridges a gap.
               if (this.bShowRegions) {
                  boolean bFirst = true;
                  int iLastX = 0;
                  int iX = 0;
                  int iLCLY = 0;
                  int iCLY = 0;
                  int iUCLY = 0;
                  int iLSLY = 0;
                  int iUSLY = 0;

                  for (int i = 1; i <= nItemCount; i++) {
                     double dLCLValue = this.dataset.getLCLAt(i);
                     double dCLValue = this.dataset.getCLAt(i);
                     double dUCLValue = this.dataset.getUCLAt(i);
                     double dLSLValue = this.dataset.getLSLAt(i);
                     double dUSLValue = this.dataset.getUSLAt(i);
                     double dXValue = (double)i;
                     if (!GUIUtilities.isValid(dCLValue)) {
                        bFirst = true;
                     }

                     // The first valid point of a run only records its x; fills begin at the
                     // second point and cover the step back to it.
                     if (bFirst) {
                        if (GUIUtilities.isValid(dCLValue)) {
                           iX = this.transformer.transformX(dXValue);
                           iLastX = iX;
                           bFirst = false;
                        }
                     } else {
                        // The specification band fills between USL and LSL. The sign test lets the
                        // rectangle start from whichever limit maps lower on screen, so reversed
                        // limits still fill. Chart top 20, height 200, iLSLY 40 and iUSLY 160 give
                        // height 120 starting at y 60.
                        if (GUIUtilities.isValid(dLSLValue) && this.isShowSpecificationLimits()) {
                           iX = this.transformer.transformX(dXValue);
                           iUSLY = this.transformer.transformY(dUSLValue);
                           iLSLY = this.transformer.transformY(dLSLValue);
                           penColor = this.colorSpecificationLimit;
                           g.setColor(penColor);
                           int iHeight = iUSLY - iLSLY;
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iLSLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(this.rectChartLimits.x + iLastX, this.rectChartLimits.y + this.rectChartLimits.height - iLSLY, iX - iLastX, -iHeight);
                           }
                        }

                        if (!GUIUtilities.isValid(dCLValue)) {
                           continue;
                        }

                        iX = this.transformer.transformX(dXValue);
                        iCLY = this.transformer.transformY(dCLValue);
                        iUCLY = this.transformer.transformY(dUCLValue);
                        iLCLY = this.transformer.transformY(dLCLValue);
                        // Control bands are filled from the centre line outward. Top 20, height
                        // 200, iCLY 80 and iUCLY 140 give a 60-pixel rectangle from y 80 to 140,
                        // exactly between the UCL and CL screen rows.
                        if (this.isShowControlLimits()) {
                           penColor = this.colorControlLimit;
                           g.setColor(penColor);
                           int iHeight = iUCLY - iCLY;
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }

                           iHeight = iLCLY - iCLY;
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }
                        }

                        // Warning and inner bands cover two thirds and one third of the
                        // centre-to-limit distance in pixels, truncated. They are painted after
                        // the wider bands so they stack as nested zones: a 60-pixel control band
                        // gives 40 and 20 pixels.
                        if (this.isShowWarningLimits()) {
                           penColor = this.colorWarningLimit;
                           g.setColor(penColor);
                           int iHeight = (int)(2.0 * (double)(iUCLY - iCLY) / 3.0);
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }

                           iHeight = (int)(2.0 * (double)(iLCLY - iCLY) / 3.0);
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }
                        }

                        if (this.isShowInnerLimits()) {
                           penColor = this.colorInnerLimit;
                           g.setColor(penColor);
                           int iHeight = (int)(1.0 * (double)(iUCLY - iCLY) / 3.0);
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }

                           iHeight = (int)(1.0 * (double)(iLCLY - iCLY) / 3.0);
                           if (iHeight > 0) {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY - iHeight,
                                 iX - iLastX,
                                 iHeight
                              );
                           } else {
                              g.fillRect(
                                 this.rectChartLimits.x + iLastX,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iCLY,
                                 iX - iLastX,
                                 -iHeight
                              );
                           }
                        }

                        // iLastX advances only after the fills, so each band covers exactly the
                        // step from the previous point.
                        iLastX = iX;
                     }
                  }
               }

               // Draws every item in index order as a series over the points. dLastYValue is reset
               // per item, so transitions are detected only within one item's own series.
               for (int chartItem = 0; chartItem < CHART_ITEMS; chartItem++) {
                  double dLastYValue = Double.MIN_VALUE;
                  double dCenterYValue = Double.MIN_VALUE;
                  switch (chartItem) {
                     case VALUE_ITEM:
                        bDraw = true;
                        penColor = this.colorLine;
                        break;
                     case UCL_ITEM:
                        bDraw = this.isShowControlLimits();
                        penColor = this.colorControlLimit;
                        break;
                     case UWARNING_ITEM:
                        bDraw = this.isShowWarningLimits();
                        penColor = this.colorWarningLimit;
                        break;
                     case UINNER_ITEM:
                        bDraw = this.isShowInnerLimits();
                        penColor = this.colorInnerLimit;
                        break;
                     case CL_ITEM:
                        bDraw = this.isShowControlLimits();
                        penColor = this.colorCenterline;
                        break;
                     case LINNER_ITEM:
                        bDraw = this.isShowInnerLimits();
                        penColor = this.colorInnerLimit;
                        break;
                     case LWARNING_ITEM:
                        bDraw = this.isShowWarningLimits();
                        penColor = this.colorWarningLimit;
                        break;
                     case LCL_ITEM:
                        bDraw = this.isShowControlLimits();
                        penColor = this.colorControlLimit;
                        break;
                     case USL_ITEM:
                        bDraw = this.isShowSpecificationLimits();
                        penColor = this.colorSpecificationLimit;
                        break;
                     case TARGET_ITEM:
                        bDraw = this.isShowSpecificationLimits();
                        // Target and LSL lines are suppressed for P, C, U and NP subcharts even
                        // when specification limits are shown; USL is not.
                        if (this.dataset.getEnumeratedChartType() == SPCChartComponent.P_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.C_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.U_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.NP_SUBCHART_TYPE) {
                           bDraw = false;
                        }

                        penColor = this.colorTarget;
                        break;
                     case LSL_ITEM:
                        bDraw = this.isShowSpecificationLimits();
                        if (this.dataset.getEnumeratedChartType() == SPCChartComponent.P_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.C_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.U_SUBCHART_TYPE
                           || this.dataset.getEnumeratedChartType() == SPCChartComponent.NP_SUBCHART_TYPE) {
                           bDraw = false;
                        }

                        penColor = this.colorSpecificationLimit;
                        break;
                     case USER_USL_ITEM:
                        bDraw = this.isShowUserSpecificationLimits();
                        penColor = this.colorUserSpecificationLimit;
                        break;
                     case USER_TARGET_ITEM:
                        bDraw = this.isShowUserTarget();
                        penColor = this.colorUserTarget;
                        break;
                     case USER_LSL_ITEM:
                        bDraw = this.isShowUserSpecificationLimits();
                        penColor = this.colorUserSpecificationLimit;
                  }

                  if (bDraw) {
                     boolean bFirst = true;
                     int iLastX = 0;
                     int iLastY = 0;
                     int iX = 0;
                     int iY = 0;

                     for (int i = 1; i <= nItemCount; i++) {
                        double dYValue = Double.MIN_VALUE;
                        switch (chartItem) {
                           case VALUE_ITEM:
                              dYValue = this.dataset.getDataValueAt(i);
                              break;
                           case UCL_ITEM:
                              dYValue = this.dataset.getUCLAt(i);
                              // Limit items pass their current and previous values to
                              // checkLimitTransition, then remember the current one for the next
                              // point.
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case UWARNING_ITEM:
                              // Derived zones: with CL 10, UCL 16 and LCL 4, the upper warning is
                              // 14, upper inner 12, lower inner 8 and lower warning 6.
                              dYValue = this.dataset.getCLAt(i) + 2.0 * (this.dataset.getUCLAt(i) - this.dataset.getCLAt(i)) / 3.0;
                              break;
                           case UINNER_ITEM:
                              dYValue = this.dataset.getCLAt(i) + (this.dataset.getUCLAt(i) - this.dataset.getCLAt(i)) / 3.0;
                              break;
                           case CL_ITEM:
                              dYValue = this.dataset.getCLAt(i);
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case LINNER_ITEM:
                              dYValue = this.dataset.getCLAt(i) - (this.dataset.getCLAt(i) - this.dataset.getLCLAt(i)) / 3.0;
                              break;
                           case LWARNING_ITEM:
                              dYValue = this.dataset.getCLAt(i) - 2.0 * (this.dataset.getCLAt(i) - this.dataset.getLCLAt(i)) / 3.0;
                              break;
                           case LCL_ITEM:
                              dYValue = this.dataset.getLCLAt(i);
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case USL_ITEM:
                              dYValue = this.dataset.getUSLAt(i);
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case TARGET_ITEM:
                              dYValue = this.dataset.getTargetAt(i);
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case LSL_ITEM:
                              dYValue = this.dataset.getLSLAt(i);
                              this.checkLimitTransition(g, i, dYValue, dLastYValue, this.colorCenterline);
                              dLastYValue = dYValue;
                              break;
                           case USER_USL_ITEM:
                              // User values are identical at every point, producing a flat line
                              // across the whole chart.
                              dYValue = this.dUserUSL;
                              dLastYValue = dYValue;
                              break;
                           case USER_TARGET_ITEM:
                              dYValue = this.dUserTarget;
                              dLastYValue = dYValue;
                              break;
                           case USER_LSL_ITEM:
                              dYValue = this.dUserLSL;
                              dLastYValue = dYValue;
                        }

                        double dXValue = (double)i;
                        // An invalid value breaks the series: the next valid point starts a new
                        // run instead of joining across the gap.
                        if (!GUIUtilities.isValid(dYValue)) {
                           bFirst = true;
                        }

                        if (bFirst) {
                           if (GUIUtilities.isValid(dYValue)) {
                              iX = this.transformer.transformX(dXValue);
                              iY = this.transformer.transformY(dYValue);
                              if (i > 0) {
                                 switch (chartItem) {
                                    case VALUE_ITEM:
                                       break;
                                    default:
                                       // A limit's first valid point draws a one-step stub back to
                                       // the previous x position, so a limit that begins here is
                                       // still visible. The data line only records its start.
                                       int y = this.rectChartLimits.y + this.rectChartLimits.height - iY;
                                       int previousXMark = this.transformer.transformX((double)(i - 1));
                                       if (previousXMark > -1 && iX - previousXMark > -1) {
                                          int x1 = this.rectChartLimits.x + previousXMark;
                                          int x2 = this.rectChartLimits.x + iX;
                                          // When the stub's two ends map to the same pixel, x1
                                          // falls back to the plot width divided by the point
                                          // count (400 and 10 give x2 - 40). If that starts left
                                          // of 0 or not before x2, the transformer's x span is
                                          // used instead.
                                          if (x1 == x2) {
                                             x1 = x2 - this.rectLimits.width / nItemCount;
                                             int min = x2 - (int)this.transformer.getSpanX();
                                             if (x1 < 0 || x1 >= x2) {
                                                x1 = min;
                                             }
                                          }

                                          // Centring shifts the segment right by half its length,
                                          // so a 100 to 140 segment becomes 120 to 160.
                                          if (this.bCenterControlLimitLines) {
                                             int lineLength = x2 - x1;
                                             int adj = lineLength / 2;
                                             x1 += adj;
                                             x2 += adj;
                                          }

                                          this.drawDashedLine(g, x1, y, x2, y, 4, penColor);
                                       }
                                 }
                              }

                              iLastX = iX;
                              iLastY = iY;
                              bFirst = false;
                           }
                        } else if (GUIUtilities.isValid(dYValue)) {
                           iX = this.transformer.transformX(dXValue);
                           iY = this.transformer.transformY(dYValue);
                           switch (chartItem) {
                              case VALUE_ITEM:
                                 // Data points are joined by sloped segments drawn with
                                 // baseStroke.
                                 this.drawLine(
                                    g,
                                    this.rectChartLimits.x + iLastX,
                                    this.rectChartLimits.y + this.rectChartLimits.height - iLastY,
                                    this.rectChartLimits.x + iX,
                                    this.rectChartLimits.y + this.rectChartLimits.height - iY,
                                    penColor
                                 );
                                 break;
                              default:
                                 // Limits draw a flat segment at the current value starting from
                                 // the previous x, which turns a changing limit into steps.
                                 int lineStartY = this.rectChartLimits.y + this.rectChartLimits.height - iY;
                                 int lineEndY = this.rectChartLimits.y + this.rectChartLimits.height - iY;
                                 int lineStartX = this.rectChartLimits.x + iLastX;
                                 int lineEndX = this.rectChartLimits.x + iX;
                                 if (this.bCenterControlLimitLines) {
                                    int lineLength = lineEndX - lineStartX;
                                    int adj = lineLength / 2;
                                    lineStartX += adj;
                                    lineEndX += adj;
                                 }

                                 this.drawLimitLine(g, lineStartX, lineStartY, lineEndX, lineEndY, 4, penColor);
                                 // A label is added only when the item's value differs from its
                                 // last label, compared exactly: UCL 10, 10, 12 yields labels for
                                 // 10 and 12, each at the segment where that value first appears.
                                 // Items with hidden labels create no list.
                                 boolean showLimitText = this.isShowLimitText(chartItem);
                                 List<LHSPCChartArea.LimitValueItem> items = this.limitValuesMap.get(chartItem);
                                 boolean addLimitItem = false;
                                 if (showLimitText) {
                                    LHSPCChartArea.LimitValueItem lastItem = null;
                                    if (items == null) {
                                       items = new ArrayList<>();
                                    } else {
                                       lastItem = items.get(items.size() - 1);
                                    }

                                    if (lastItem != null) {
                                       if (lastItem.value != dYValue) {
                                          addLimitItem = true;
                                       }
                                    } else {
                                       addLimitItem = true;
                                    }
                                 }

                                 if (addLimitItem) {
                                    int horizontalAlignment = this.getHorizontalAlignment(chartItem);
                                    int verticalAlignment = this.getVerticalAlignment(chartItem);
                                    int fontSize = this.getFontSize(chartItem);
                                    int fontStyle = this.getFontStyle(chartItem);
                                    boolean reverseColor = this.isReverseColor(chartItem);
                                    // The label font keeps the current family with the item's size
                                    // and style. The value is formatted with the chart's
                                    // NumberFormat when present, otherwise with String.valueOf,
                                    // which prints 12.0 for twelve.
                                    Font f = new Font(g.getFont().getFontName(), fontStyle, fontSize);
                                    String sValue = null;
                                    NumberFormat format = this.chart.getNumberFormatInstance();
                                    if (format == null) {
                                       sValue = String.valueOf(dYValue);
                                    } else {
                                       sValue = format.format(dYValue);
                                    }

                                    LHSPCChartArea.LimitValueItem item = new LHSPCChartArea.LimitValueItem();
                                    item.color = penColor;
                                    item.value = dYValue;
                                    item.sValue = sValue;
                                    item.reverseColor = reverseColor;
                                    item.hAlign = horizontalAlignment;
                                    item.vAlign = verticalAlignment;
                                    item.font = f;
                                    // Left labels sit at the segment start. Centre and right
                                    // labels are placed against the chart rectangle rather than
                                    // the segment.
                                    switch (horizontalAlignment) {
                                       case AppletUIUtilities.HORIZONTAL_ALIGNMENT_LEFT:
                                          item.x = (float)lineStartX;
                                          break;
                                       case AppletUIUtilities.HORIZONTAL_ALIGNMENT_CENTER:
                                          // Centre alignment uses x + width / 2 - text width / 2.
                                          // Example: x 50, width 400, text 40 gives
                                          // 50 + 200 - 20 = 230.
                                          item.x = (float)(
                                             this.rectChartLimits.x
                                                + this.rectChartLimits.width / 2
                                                - AppletUIUtilities.getStringWidth(f, sValue) / 2
                                          );
                                          break;
                                       case AppletUIUtilities.HORIZONTAL_ALIGNMENT_RIGHT:
                                          // Right alignment ends the text at the chart's right
                                          // edge: x 50, width 400 and text width 40 give 410.
                                          item.x = (float)(this.rectChartLimits.x + this.rectChartLimits.width - AppletUIUtilities.getStringWidth(f, sValue));
                                          break;
                                       default:
                                          this.chart.getLogger().error("invalid horizontal alignment, using default");
                                          item.x = (float)lineStartX;
                                    }

                                    // Auto puts the baseline one pixel above the line. If that
                                    // touches the top edge, it moves one font height below the
                                    // line; if that in turn reaches the bottom, it logs and places
                                    // the text one font height above the line. Top 20 and a line
                                    // at y 20 with font height 12 give 19, then 32.
                                    switch (verticalAlignment) {
                                       case AppletUIUtilities.VERTICAL_ALIGNMENT_AUTO:
                                          int topY = this.rectChartLimits.y;
                                          int bottomY = this.rectChartLimits.y + this.rectChartLimits.height;
                                          item.y = (float)(lineStartY - 1);
                                          if (item.y <= topY) {
                                             int maxFontHeight = GUIUtilities.getMaxFontHeight(f);
                                             item.y = (float)(lineStartY + maxFontHeight);
                                             if (item.y >= bottomY) {
                                                this.chart.getLogger().error("could not draw limit text for " + sValue);
                                                item.y = (float)(lineStartY - maxFontHeight);
                                             }
                                          }
                                          break;
                                       case AppletUIUtilities.VERTICAL_ALIGNMENT_UP:
                                          item.y = (float)(lineStartY - 1);
                                          break;
                                       case AppletUIUtilities.VERTICAL_ALIGNMENT_DOWN:
                                          // Down places the baseline one font height minus one
                                          // pixel below the line, so the text hangs under it.
                                          item.y = (float)(lineStartY + GUIUtilities.getMaxFontHeight(f) - 1);
                                          break;
                                       default:
                                          this.chart.getLogger().error("invalid vertical alignment, using default");
                                          item.y = (float)(lineStartY - 1);
                                    }

                                    // The list is put back on every add, so a newly created list
                                    // is registered; an existing list simply replaces itself.
                                    items.add(item);
                                    this.limitValuesMap.put(chartItem, items);
                                 }
                           }

                           iLastX = iX;
                           iLastY = iY;
                        }
                     }
                  }
               }

               // Markers are drawn after all lines so they sit on top. The selection square uses
               // the highlight radius, so the whole highlight disc is clickable.
               int MARKER_RADIUS = this.chart.getMarkerSize();
               int HIGHLIGHTED_MARKER_RADIUS = MARKER_RADIUS + 3;

               for (int i = 1; i <= nItemCount; i++) {
                  double dYValue = this.dataset.getDataValueAt(i);
                  double dXValue = (double)i;
                  if (GUIUtilities.isValid(dYValue)) {
                     int iX = this.transformer.transformX(dXValue);
                     int iY = this.transformer.transformY(dYValue);
                     boolean bHighlighting = false;
                     // Highlighting is off when the highlight attribute name is empty. Otherwise
                     // the point's attribute is compared with the highlight value, ignoring case.
                     if (!this.chart.getHighlightAttributeName().equals("")) {
                        String sCurrentAttributeValue = this.dataset.getAttributeAt(i, this.chart.getHighlightAttributeName());
                        if (sCurrentAttributeValue.equalsIgnoreCase(this.chart.getHighlightAttributeValue())) {
                           bHighlighting = true;
                        }
                     }

                     LHSPCDataItem dataItem = this.dataset.getDataItemAt(i);
                     boolean bHasAlarms = dataItem.getAlarmCount() > 0;
                     boolean bSuppressed = dataItem.isSuppressed();
                     Integer[] ruleNumbers = null;
                     boolean bHasComments = dataItem.isHasComments();
                     // Any alarmed point turns on the violation border drawn after the switch.
                     if (!bGlobalHasAlarms && bHasAlarms) {
                        bGlobalHasAlarms = true;
                     }

                     // Comment flags appear only when the chart enables them, regardless of the
                     // point's own comment state.
                     if (!this.chart.isShowCommentFlag()) {
                        bHasComments = false;
                     }

                     if (this.displayWECORuleNumbers) {
                        ruleNumbers = dataItem.getRuleNumbers();
                     }

                     // getSelectedPoint is compared with the 1-based index, so exactly one point
                     // at most gets the selected colour.
                     if (i == this.dataset.getSelectedPoint()) {
                        this.drawPoint(
                           g,
                           this.rectChartLimits.x + iX,
                           this.rectChartLimits.y + this.rectChartLimits.height - iY,
                           true,
                           bHighlighting,
                           bHasAlarms,
                           bSuppressed,
                           bHasComments,
                           ruleNumbers,
                           true
                        );
                     } else {
                        this.drawPoint(
                           g,
                           this.rectChartLimits.x + iX,
                           this.rectChartLimits.y + this.rectChartLimits.height - iY,
                           false,
                           bHighlighting,
                           bHasAlarms,
                           bSuppressed,
                           bHasComments,
                           ruleNumbers,
                           true
                        );
                     }

                     // The target square is centred on the point and one pixel wider than the
                     // highlight diameter: marker size 5 gives a 17-pixel square starting 8 pixels
                     // up and left.
                     this.chart
                        .addSelectionTarget(
                           new LHSelectionTarget(
                              this.dataset.getValues().elementAt(i - 1),
                              new Rectangle(
                                 this.rectChartLimits.x + iX - HIGHLIGHTED_MARKER_RADIUS,
                                 this.rectChartLimits.y + this.rectChartLimits.height - iY - HIGHLIGHTED_MARKER_RADIUS,
                                 2 * HIGHLIGHTED_MARKER_RADIUS + 1,
                                 2 * HIGHLIGHTED_MARKER_RADIUS + 1
                              ),
                              i,
                              0
                           )
                        );
                  }
               }
               break;
            }
         }

         // The border is drawn after the data so it lies over the plot edge, as a solid stroke of
         // the configured thickness around rectLimits. Only the line-chart branch sets
         // bGlobalHasAlarms.
         if (this.showViolationBorder && bGlobalHasAlarms) {
            g.setColor(this.violationBorderColor);
            Stroke originalStroke = ((Graphics2D)g).getStroke();
            Stroke stroke = AppletUIUtilities.getLineStyle(AppletUIUtilities.SOLID_LINE_STYLE, (float)this.violationBorderLineThickness);
            ((Graphics2D)g).setStroke(stroke);
            Rectangle rect = this.getBounds();
            ((Graphics2D)g).draw(rect);
            ((Graphics2D)g).setStroke(originalStroke);
         }

         // Labels are drawn last, above lines, markers and border. HashMap iteration does not fix
         // the order between items, so overlapping labels of different items may stack either way.
         for (Map.Entry<Integer, List<LHSPCChartArea.LimitValueItem>> entry : this.limitValuesMap.entrySet()) {
            entry.getKey().intValue();
            List<LHSPCChartArea.LimitValueItem> values = entry.getValue();

            for (LimitValueItem value : values) {
               this.drawLimitValueItem(g, value);
            }
         }

         // Restores the caller's clip saved before drawing.
         g.setClip(s);
         // The old value is null, so Component.firePropertyChange delivers the event on every
         // paint even though the map instance never changes. Listeners receive the live map, which
         // the next paint clears.
         this.firePropertyChange("limitValues", (Object)null, this.limitValuesMap);
      }
   }

   public int getLineStyle() {
      return this.lineStyle;
   }

   /**
    * Rebuilds baseStroke with the current thickness, so the new style applies to the data line and
    * box outline on the next paint.
    */
   public void setLineStyle(int lineStyle) {
      this.lineStyle = lineStyle;
      this.baseStroke = AppletUIUtilities.getLineStyle(this.lineStyle, this.lineThickness);
   }

   public int getSpecLimitLineStyle() {
      return this.specLimitLineStyle;
   }

   /**
    * Rebuilds specLimitLineStroke with the current thickness, so every dashed and limit line
    * changes pattern.
    */
   public void setSpecLimitLineStyle(int specLimitLineStyle) {
      this.specLimitLineStyle = specLimitLineStyle;
      this.specLimitLineStroke = AppletUIUtilities.getLineStyle(specLimitLineStyle, this.specLimitLineThickness);
   }

   public boolean isCenterControlLimitLines() {
      return this.bCenterControlLimitLines;
   }

   /**
    * Affects only limit segments in the line-chart branch, shifting them half a step to the right.
    */
   public void setCenterControlLimitLines(boolean val) {
      this.bCenterControlLimitLines = val;
   }

   public Color getAlarmTextColor() {
      return this.alarmTextColor;
   }

   public void setAlarmTextColor(Color alarmTextColor) {
      this.alarmTextColor = alarmTextColor;
   }

   public Color getAlarmBackgroundColor() {
      return this.alarmBackgroundColor;
   }

   public void setAlarmBackgroundColor(Color alarmBackgroundColor) {
      this.alarmBackgroundColor = alarmBackgroundColor;
   }

   public boolean isAlarmReverseColor() {
      return this.alarmReverseColor;
   }

   public void setAlarmReverseColor(boolean alarmReverseColor) {
      this.alarmReverseColor = alarmReverseColor;
   }

   public int getAlarmFontSize() {
      return this.alarmFontSize;
   }

   public void setAlarmFontSize(int alarmFontSize) {
      this.alarmFontSize = alarmFontSize;
   }

   public int getAlarmFontStyle() {
      return this.alarmFontStyle;
   }

   /**
    * Accepts a style name or a numeric string via getFontStyleForString; unknown text is logged
    * and falls back to plain.
    */
   public void setAlarmFontStyle(String alarmFontStyle) {
      this.alarmFontStyle = this.getFontStyleForString(alarmFontStyle);
   }

   public void setAlarmFontStyle(int alarmFontStyle) {
      this.alarmFontStyle = alarmFontStyle;
   }

   public String getAlarmTextDelimiter() {
      return this.alarmTextDelimiter;
   }

   public void setAlarmTextDelimiter(String alarmTextDelimiter) {
      this.alarmTextDelimiter = alarmTextDelimiter;
   }

   /**
    * ruleIdx must be 0 to 9; entries not yet set return null.
    */
   public String getAlarmTextAbbreviations(int ruleIdx) {
      if (this.alarmTextAbbreviations == null) {
         this.alarmTextAbbreviations = new String[10];
      }

      return this.alarmTextAbbreviations[ruleIdx];
   }

   /**
    * Null text is stored as an empty string, so an entry written through this setter is never
    * null.
    */
   public void setAlarmTextAbbreviations(int ruleIdx, String text) {
      if (this.alarmTextAbbreviations == null) {
         this.alarmTextAbbreviations = new String[10];
      }

      if (text == null) {
         text = "";
      }

      this.alarmTextAbbreviations[ruleIdx] = text;
   }

   public boolean isDisplayWECORuleNumbers() {
      return this.displayWECORuleNumbers;
   }

   /**
    * Switches whether drawChartData hands rule numbers to drawPoint. Alarm dots are drawn either
    * way.
    */
   public void setDisplayWECORuleNumbers(boolean displayWECORuleNumbers) {
      this.displayWECORuleNumbers = displayWECORuleNumbers;
   }

   /**
    * Returns the live map, null before the first paint with data, whose contents change on every
    * paint.
    */
   protected Map<Integer, List<LHSPCChartArea.LimitValueItem>> getLimitValuesMap() {
      return this.limitValuesMap;
   }

   /**
    * One limit label. value is the raw number used to detect changes, sValue is its formatted
    * text, and x and y are the text baseline origin already resolved from the alignments.
    */
   protected class LimitValueItem {
      double value;
      String sValue;
      float x;
      float y;
      Color color;
      Font font;
      boolean reverseColor;
      int hAlign;
      int vAlign;
   }
}
