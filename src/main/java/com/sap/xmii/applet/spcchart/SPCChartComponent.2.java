package com.sap.xmii.applet.spcchart;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.timebar.TimeBarEventListener;
import com.sap.xmii.applet.util.AppletUIUtilities;

/**
 * Scripting facade for an SPC chart. Analysis settings are kept in fields here, while limit-text
 * settings are forwarded to the upper and lower chart areas of the panel. Every limit-text
 * accessor dereferences panel, so it must not be called before panel is assigned.
 */
public class SPCChartComponent extends CommonChartComponent implements DisplayPropertyConsumer, TimeBarEventListener, SPCChartComponentJS {
    // reporting and analysis
    public LHSPCStatistics statistics = new LHSPCStatistics();

    // UCL Settings
    private String strUpperControlLimitSource;

    /**
     * Backing store for the 1-based UCL parameters 1 to 8. Slots that were never set stay null, so
     * getUpperControlLimitParam can return null for an in-range index, not only "".
     */
    private String[] strUpperControlLimitParams = new String[8];
    /**
     * Only stored and returned here. Nothing in this class acts on it.
     */
    private boolean bUpperCalculateControlLimits;

    private int nToleranceType;
    private String strAnalysisType;
    /**
     * Stored as given, with no range check on the value.
     */
    private double dLambda;// Exponentially Weighted Moving Average (EWMA) lambda
    /**
     * Accepted without validation. Zero and negative values are kept as they are.
     */
    private int nSampleSize;
    private String strBoxWhiskerType;
    private String strBoxWhiskerCenterType;
    private double dBoxLowerLimit;
    private double dBoxUpperLimit;
    private double dWhiskerLowerLimit;
    private double dWhiskerUpperLimit;
    private boolean bHistogramSigmaLimits;
    /**
     * Accepted without validation, like the sample size.
     */
    private int nHistogramCellCount;
    private String strMouseOverAttributeName;
    private String strHighlightAttributeName;
    private String strHighlightAttributeValue;

    // main chart panel holding the upper and lower chart areas
    private MainSPCChartPanel panel;

    /**
     * Reads the value the statistics object holds under the "STANDARDDEVIATION" key. It reflects
     * whatever was last computed there, not the current settings in this class.
     */
    public double getSigma(){
        return statistics.getItem("STANDARDDEVIATION");
    }
    // scripting getters and setters
    //****************************************************************************************************************************

    // Critical Chart Settings - JavaScript Accessors
    @Override
    public void setLambda(double newval) {
        this.dLambda = newval;
    }

    @Override
    public double getLambda() {
        return this.dLambda;
    }

    @Override
    public void setBoxUpperLimit(double newval) {
        this.dBoxUpperLimit = newval;
    }

    @Override
    public double getBoxUpperLimit() {
        return this.dBoxUpperLimit;
    }

    @Override
    public void setBoxLowerLimit(double newval) {
        this.dBoxLowerLimit = newval;
    }

    @Override
    public double getBoxLowerLimit() {
        return this.dBoxLowerLimit;
    }

    @Override
    public void setWhiskerUpperLimit(double newval) {
        this.dWhiskerUpperLimit = newval;
    }

    @Override
    public double getWhiskerUpperLimit() {
        return this.dWhiskerUpperLimit;
    }

    @Override
    public void setWhiskerLowerLimit(double newval) {
        this.dWhiskerLowerLimit = newval;
    }

    @Override
    public double   getWhiskerLowerLimit() {
        return this.dWhiskerLowerLimit;
    }

    @Override
    public void setSampleSize(int newval) {
        this.nSampleSize = newval;
    }

    @Override
    public int getSampleSize() {
        return this.nSampleSize;
    }

    public void setAnalysisType(String newval) {
        this.strAnalysisType = newval;
    }

    public String getAnalysisType() {
        return this.strAnalysisType;
    }

    @Override
    public void setToleranceType(int newval) {
        this.nToleranceType = newval;
    }

    @Override
    public int getToleranceType() {
        return this.nToleranceType;
    }

    @Override
    public void setHistogramCellCount(int newval) {
        this.nHistogramCellCount = newval;
    }

    @Override
    public int getHistogramCellCount() {
        return this.nHistogramCellCount;
    }

    @Override
    public void setHistogramSigmaLimits(boolean newVal) {
        this.bHistogramSigmaLimits = newVal;
    }

    @Override
    public boolean isHistogramSigmaLimits() {
        return this.bHistogramSigmaLimits;
    }

    @Override
    public void setBoxWhiskerType(String newval) {
        this.strBoxWhiskerType = newval;
    }

    @Override
    public String getBoxWhiskerType() {
        return this.strBoxWhiskerType;
    }

    @Override
    public void setBoxWhiskerCenterType(String newval) {
        this.strBoxWhiskerCenterType = newval;
    }

    @Override
    public String getBoxWhiskerCenterType() {
        return this.strBoxWhiskerCenterType;
    }

    // mouseover legend attribute
    @Override
    public void setMouseOverAttributeName(String newval) {
        this.strMouseOverAttributeName = newval;
    }

    @Override
    public String getMouseOverAttributeName() {
        return this.strMouseOverAttributeName;
    }

    // highlight settings
    @Override
    public void setHighlightAttributeName(String newval) {
        this.strHighlightAttributeName = newval;
    }

    @Override
    public String getHighlightAttributeName() {
        return this.strHighlightAttributeName;
    }

    @Override
    public void setHighlightAttributeValue(String newval) {
        this.strHighlightAttributeValue = newval;
    }

    @Override
    public String getHighlightAttributeValue() {
        return this.strHighlightAttributeValue;
    }


    // UCL properties
    @Override
    public void setUpperControlLimitSource(String newval) {
        this.strUpperControlLimitSource = newval;
    }

    @Override
    public String getUpperControlLimitSource() {
        return this.strUpperControlLimitSource;
    }

    /**
     * Stores a control limit parameter; the index is 1-based (1 to 8) and out-of-range
     * indices are ignored. A null value is stored as an empty string.
     */
    @Override
    public void setUpperControlLimitParam(int index, String strValue) {
        // Indices outside 1 to 8 are silently dropped, so a caller gets no signal that the write
        // was ignored.
        if((index < 1) || (index > 8)) {
            return;
        }

        // A null value is stored as "" so that later reads of this slot return a string rather
        // than null.
        if(strValue != null) {
            // Shift from the 1-based public index to the 0-based array slot. For example, index 1
            // goes to slot 0 and index 8 goes to slot 7.
            this.strUpperControlLimitParams[index-1] = strValue;
        } else {
            this.strUpperControlLimitParams[index-1] = "";
        }
    }

    @Override
    public String getUpperControlLimitParam(int index) {
        // Uses the same 1 to 8 bounds as the setter. An out-of-range index reads as "" instead of
        // throwing.
        if((index < 1) || (index > 8)) {
            return "";
        }
        return this.strUpperControlLimitParams[index-1];
    }

    @Override
    public void setUpperCalculateControlLimits(boolean newVal) {
        this.bUpperCalculateControlLimits = newVal;
    }

    @Override
    public boolean isUpperCalculateControlLimits() {
        return this.bUpperCalculateControlLimits;
    }


    //=========================================================================================
    // Upper - UCL Text Properties

    @Override
    public void setShowUpperUCLText(boolean val) {
        // Limit lines are addressed by a fixed slot number that each chart area shares: UCL is 1,
        // CL is 4, LCL is 7, USL is 8, Target is 10 for LSL and 9 for Target. Every accessor for
        // one limit must use the same number, or a getter will read a different line than its
        // setter wrote.
        this.panel.getChartAreaUpper().setShowLimitText(1, val);
    }

    @Override
    public boolean isShowUpperUCLText() {
        return this.panel.getChartAreaUpper().isShowLimitText(1);
    }

    @Override
    public void setUpperUCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(1, val);
    }

    @Override
    public String getUpperUCLHorizontalTextAlignment() {
        // The chart area stores the alignment in an internal form. It is turned back into a string
        // here, so the value read back may not match the exact text passed to the setter.
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(1));
    }

    @Override
    public void setUpperUCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(1, val);
    }

    @Override
    public String getUpperUCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(1));
    }

    @Override
    public void setUpperUCLFontSize(int val) {
        // The checked value replaces the argument before it is stored, so the area never receives
        // the raw input.
        val = integerValueCheck("setUpperUCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(1, val);
        // A redraw is requested only when the component is hosted in an applet and that applet has
        // finished its first update. Before that point, the first update is left to draw the new
        // font. The cast requires the host applet to be an SPCChartApplet.
        if(isApplet() && !getApplet().isFirstUpdate()) {
            ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
        }
    }

    @Override
    public int getUpperUCLFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(1);
    }

    @Override
    public void setUpperUCLFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(1, val);
        // Font style uses the same redraw rule as font size. Style changes for the other limits in
        // this class do not request a redraw.
        if(isApplet() && !getApplet().isFirstUpdate()) {
            ((SPCChartApplet)getApplet()).setRedrawOnUpdate();
        }
    }

    @Override
    public String getUpperUCLFontStyle() {
        // The style is read back as a string produced by AppletUIUtilities, which may differ from
        // the string passed in.
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(1));
    }

    @Override
    public void setUpperUCLReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(1, val);
    }

    @Override
    public boolean isUpperUCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(1);
    }

    // Upper - CL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperCLText(boolean val) {
        // Slot 4 is the center line in both the upper and the lower chart area.
        this.panel.getChartAreaUpper().setShowLimitText(4, val);
    }

    @Override
    public boolean isShowUpperCLText() {
        return this.panel.getChartAreaUpper().isShowLimitText(4);
    }

    @Override
    public void setUpperCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(4, val);
    }

    @Override
    public String getUpperCLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(4));
    }

    @Override
    public void setUpperCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(4, val);
    }

    @Override
    public String getUpperCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(4));
    }

    @Override
    public void setUpperCLFontSize(int val) {
        // Same check as the UCL font size, but no redraw is requested afterwards.
        val = integerValueCheck("setUpperCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(4, val);
    }

    @Override
    public int getUpperCLFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(4);
    }

    @Override
    public void setUpperCLFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(4, val);
    }

    @Override
    public String getUpperCLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(4));
    }

    @Override
    public void setUpperCLReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(4, val);
    }

    @Override
    public boolean isUpperCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(4);
    }

    // Upper - LCL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperLCLText(boolean val) {
        // Slot 7 is the lower control limit text.
        this.panel.getChartAreaUpper().setShowLimitText(7, val);
    }

    @Override
    public boolean isShowUpperLCLText() {
        return this.panel.getChartAreaUpper().isShowLimitText(7);
    }

    @Override
    public void setUpperLCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(7, val);
    }

    @Override
    public String getUpperLCLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(7));
    }

    @Override
    public void setUpperLCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(7, val);
    }

    @Override
    public String getUpperLCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(7));
    }

    @Override
    public void setUpperLCLFontSize(int val) {
        val = integerValueCheck("setUpperLCLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(7, val);
    }

    @Override
    public int getUpperLCLFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(7);
    }

    @Override
    public void setUpperLCLFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(7, val);
    }

    @Override
    public String getUpperLCLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(7));
    }

    @Override
    public void setUpperLCLReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(7, val);
    }

    @Override
    public boolean isUpperLCLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(7);
    }

    // Upper - USL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperUSLText(boolean val) {
        // Slot 8 is the upper specification limit text. Slots 2, 3, 5 and 6 are not reached from
        // this class.
        this.panel.getChartAreaUpper().setShowLimitText(8, val);
    }

    @Override
    public boolean isShowUpperUSLText() {
        return this.panel.getChartAreaUpper().isShowLimitText(8);
    }

    @Override
    public void setUpperUSLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(8, val);
    }

    @Override
    public String getUpperUSLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(8));
    }

    @Override
    public void setUpperUSLVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(8, val);
    }

    @Override
    public String getUpperUSLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(8));
    }

    @Override
    public void setUpperUSLFontSize(int val) {
        val = integerValueCheck("setUpperUSLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(8, val);
    }

    @Override
    public int getUpperUSLFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(8);
    }

    @Override
    public void setUpperUSLFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(8, val);
    }

    @Override
    public String getUpperUSLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(8));
    }

    @Override
    public void setUpperUSLReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(8, val);
    }

    @Override
    public boolean isUpperUSLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(8);
    }

    // Upper - Tgt Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperTargetText(boolean val) {
        // Slot 9 is the target line text.
        this.panel.getChartAreaUpper().setShowLimitText(9, val);
    }

    @Override
    public boolean isShowUpperTargetText() {
        return this.panel.getChartAreaUpper().isShowLimitText(9);
    }

    @Override
    public void setUpperTargetHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(9, val);
    }

    @Override
    public String getUpperTargetHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(9));
    }

    @Override
    public void setUpperTargetVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(9, val);
    }

    @Override
    public String getUpperTargetVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(9));
    }

    @Override
    public void setUpperTargetFontSize(int val) {
        val = integerValueCheck("setUpperTargetFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(9, val);
    }

    @Override
    public int getUpperTargetFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(9);
    }

    @Override
    public void setUpperTargetFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(9, val);
    }

    @Override
    public String getUpperTargetFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(9));
    }

    @Override
    public void setUpperTargetReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(9, val);
    }

    @Override
    public boolean isUpperTargetReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(9);
    }

    // Upper - LSL Text Properties
    //=========================================================================================

    @Override
    public void setShowUpperLSLText(boolean val) {
        // Slot 10 is the lower specification limit text. It is the highest slot used here.
        this.panel.getChartAreaUpper().setShowLimitText(10, val);
    }

    @Override
    public boolean isShowUpperLSLText() {
        return this.panel.getChartAreaUpper().isShowLimitText(10);
    }

    @Override
    public void setUpperLSLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setHorizontalAlignment(10, val);
    }

    @Override
    public String getUpperLSLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaUpper().getHorizontalAlignment(10));
    }

    @Override
    public void setUpperLSLVerticalTextAlignment(String val) {
        this.panel.getChartAreaUpper().setVerticalAlignment(10, val);
    }

    @Override
    public String getUpperLSLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaUpper().getVerticalAlignment(10));
    }

    @Override
    public void setUpperLSLFontSize(int val) {
        val = integerValueCheck("setUpperLSLFontSize", val, 1, 1);
        this.panel.getChartAreaUpper().setFontSize(10, val);
    }

    @Override
    public int getUpperLSLFontSize() {
        return this.panel.getChartAreaUpper().getFontSize(10);
    }

    @Override
    public void setUpperLSLFontStyle(String val) {
        this.panel.getChartAreaUpper().setFontStyle(10, val);
    }

    @Override
    public String getUpperLSLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaUpper().getFontStyle(10));
    }

    @Override
    public void setUpperLSLReverseColoring(boolean val) {
        this.panel.getChartAreaUpper().setReverseColor(10, val);
    }

    @Override
    public boolean isUpperLSLReverseColoring() {
        return this.panel.getChartAreaUpper().isReverseColor(10);
    }

    // ---------------------------------------------------------------------------------------

    // Lower - UCL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerUCLText(boolean val) {
        // The lower chart area uses the same slot numbers as the upper one. Only the area object
        // differs, so the two charts keep separate text settings.
        this.panel.getChartAreaLower().setShowLimitText(1, val);
    }

    @Override
    public boolean isShowLowerUCLText() {
        return this.panel.getChartAreaLower().isShowLimitText(1);
    }

    @Override
    public void setLowerUCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaLower().setHorizontalAlignment(1, val);
    }

    @Override
    public String getLowerUCLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(1));
    }

    @Override
    public void setLowerUCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaLower().setVerticalAlignment(1, val);
    }

    @Override
    public String getLowerUCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(1));
    }

    @Override
    public void setLowerUCLFontSize(int val) {
        // Checked the same way as the upper UCL font size, but with no redraw request.
        val = integerValueCheck("setLowerUCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(1, val);
    }

    @Override
    public int getLowerUCLFontSize() {
        return this.panel.getChartAreaLower().getFontSize(1);
    }

    @Override
    public void setLowerUCLFontStyle(String val) {
        this.panel.getChartAreaLower().setFontStyle(1, val);
    }

    @Override
    public String getLowerUCLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(1));
    }

    @Override
    public void setLowerUCLReverseColoring(boolean val) {
        this.panel.getChartAreaLower().setReverseColor(1, val);
    }

    @Override
    public boolean isLowerUCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(1);
    }

    // Lower - CL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerCLText(boolean val) {
        // Center line text on the lower chart area, slot 4.
        this.panel.getChartAreaLower().setShowLimitText(4, val);
    }

    @Override
    public boolean isShowLowerCLText() {
        return this.panel.getChartAreaLower().isShowLimitText(4);
    }

    @Override
    public void setLowerCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaLower().setHorizontalAlignment(4, val);
    }

    @Override
    public String getLowerCLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(4));
    }

    @Override
    public void setLowerCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaLower().setVerticalAlignment(4, val);
    }

    @Override
    public String getLowerCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(4));
    }

    @Override
    public void setLowerCLFontSize(int val) {
        val = integerValueCheck("setLowerCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(4, val);
    }

    @Override
    public int getLowerCLFontSize() {
        return this.panel.getChartAreaLower().getFontSize(4);
    }

    @Override
    public void setLowerCLFontStyle(String val) {
        this.panel.getChartAreaLower().setFontStyle(4, val);
    }

    @Override
    public String getLowerCLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(4));
    }

    @Override
    public void setLowerCLReverseColoring(boolean val) {
        this.panel.getChartAreaLower().setReverseColor(4, val);
    }

    @Override
    public boolean isLowerCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(4);
    }

    // Lower - LCL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerLCLText(boolean val) {
        // Lower control limit text on the lower chart area, slot 7.
        this.panel.getChartAreaLower().setShowLimitText(7, val);
    }

    @Override
    public boolean isShowLowerLCLText() {
        return this.panel.getChartAreaLower().isShowLimitText(7);
    }

    @Override
    public void setLowerLCLHorizontalTextAlignment(String val) {
        this.panel.getChartAreaLower().setHorizontalAlignment(7, val);
    }

    @Override
    public String getLowerLCLHorizontalTextAlignment() {
        return AppletUIUtilities.getHorizontalAlignmentString(this.panel.getChartAreaLower().getHorizontalAlignment(7));
    }

    @Override
    public void setLowerLCLVerticalTextAlignment(String val) {
        this.panel.getChartAreaLower().setVerticalAlignment(7, val);
    }

    @Override
    public String getLowerLCLVerticalTextAlignment() {
        return AppletUIUtilities.getVerticalAlignmentString(this.panel.getChartAreaLower().getVerticalAlignment(7));
    }

    @Override
    public void setLowerLCLFontSize(int val) {
        val = integerValueCheck("setLowerLCLFontSize", val, 1, 1);
        this.panel.getChartAreaLower().setFontSize(7, val);
    }

    @Override
    public int getLowerLCLFontSize() {
        return this.panel.getChartAreaLower().getFontSize(7);
    }

    @Override
    public void setLowerLCLFontStyle(String val) {
        this.panel.getChartAreaLower().setFontStyle(7, val);
    }

    @Override
    public String getLowerLCLFontStyle() {
        return AppletUIUtilities.getFontStyleString(this.panel.getChartAreaLower().getFontStyle(7));
    }

    @Override
    public void setLowerLCLReverseColoring(boolean val) {
        this.panel.getChartAreaLower().setReverseColor(7, val);
    }

    @Override
    public boolean isLowerLCLReverseColoring() {
        return this.panel.getChartAreaLower().isReverseColor(7);
    }

    // Lower - USL Text Properties
    //=========================================================================================

    @Override
    public void setShowLowerUSLText(boolean val) {
        // Upper specification limit text on the lower chart area, slot 8.
        this.panel.getChartAreaLower().setShowLimitText(8, val);
    }

    @Override
    public boolean isShowLowerUSLText() {
        return this.panel.getChartAreaLower().isShowLimitText(8);
    }
}
