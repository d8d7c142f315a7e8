/*
 * Lays out and paints an SPC chart made of an upper chart area and an optional lower subchart,
 * each with its own x and y axis. The constructor builds one background, template x and y axes and
 * the two chart areas. The per-subchart axes are copied from the templates on the first layout and
 * kept until resetAxes clears them. Each paint runs drawChart, which first recomputes every bound
 * in rawCalculateChartLayout and then draws the parts. The layout calls itself again after each
 * small rotation of overlapping x-axis labels, until the overlap is gone or a rotation limit is
 * reached.
 */
package com.sap.xmii.applet.spcchart;

import com.sap.xmii.applet.chart.ChartConstants;
import com.sap.xmii.applet.messagebar.MessageBar;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MainSPCChartPanel extends JComponent {

	private LHSPCChartBackground chartBackground;
	
	private LHSPCChartArea chartAreaUpper;
	private LHSPCChartArea chartAreaLower;
	
	private LHSPCLabelAxis xAxis;
	private LHSPCAxis yAxis;
	private SPCChartComponent chart;
	
	/**
	 * Axis rectangles filled in by the layout; the lower ones are only assigned when a lower
	 * subchart exists and the matching axis is shown.
	 */
	private Rectangle rectUpperXAxis;
	private Rectangle rectLowerXAxis;
	private Rectangle rectUpperYAxis;
	private Rectangle rectLowerYAxis;
	private Rectangle rectUpperLegend;
	private Rectangle rectLowerLegend;
	
	/**
	 * Per-subchart axes copied from xAxis and yAxis; they are null until the first layout and
	 * again after resetAxes, which makes the next layout rebuild them from the templates.
	 */
	private LHSPCLabelAxis upperXAxis;
	private LHSPCAxis upperYAxis;
	private LHSPCLabelAxis lowerXAxis;
	private LHSPCAxis lowerYAxis;
	
	public MainSPCChartPanel(SPCChartComponent chart) {
		
		this.chart = chart;
		chartBackground = new LHSPCChartBackground(chart);
				
		xAxis = new LHSPCLabelAxis(chart);
		xAxis.setOrientation(2);		
				
		yAxis = new LHSPCAxis(chart);
		yAxis.setOrientation(0);
				
		chartAreaUpper = new LHSPCChartArea(chart, chart.getUpperDataset());
		
		chartAreaLower = new LHSPCChartArea(chart, chart.getLowerDataset());
		
		
	}
	
	/**
	 * Every paint recomputes the layout before drawing, so a change in panel size takes effect
	 * without a separate layout call.
	 */
	public void paint(Graphics g) {		
	    super.paint(g);
	    drawChart(g);
	}
	
	public void rawCalculateChartLayout(Graphics g){

		chart.getLogger().debug("CALCULATE CHART LAYOUT");
		
		if (upperXAxis == null) {
			upperXAxis = new LHSPCLabelAxis(xAxis);
			upperXAxis.setShowTicks(chart.isUpperShowTicks());
			upperXAxis.setShowLabels(chart.isUpperShowLabels());
		}
		
		if (lowerXAxis == null) {
			lowerXAxis = new LHSPCLabelAxis(xAxis);
			lowerXAxis.setShowTicks(chart.isLowerShowTicks());
			lowerXAxis.setShowLabels(chart.isLowerShowLabels());
		}
		
		if (upperYAxis == null) {
			upperYAxis = new LHSPCAxis(yAxis);
		}
		
		if (lowerYAxis == null) {
			lowerYAxis = new LHSPCAxis(yAxis);
		}
		
		// Datasets are set again on every layout, so the axes follow whatever datasets the chart
		// component currently returns.
		upperXAxis.setDataset(chart.getUpperDataset());
		upperYAxis.setDataset(chart.getUpperDataset());
		
		lowerXAxis.setDataset(chart.getLowerDataset());
		lowerYAxis.setDataset(chart.getLowerDataset());
		
		boolean hasChange = false;
		
		// Box-whisker charts never get an x axis, whatever isShowXAxis returns.
		boolean bEffectiveShowXAxis = chart.isShowXAxis() && chart.getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_CHART_TYPE;
		
		Dimension size = this.getSize();
		int nChartWidth = size.width;
		int nChartHeight = size.height;
		int nChartMargin = chart.getChartMargin();
		
		int xOffset = 0;
		int yOffset = 0;
		
		if (bEffectiveShowXAxis && upperXAxis != null){
			
			if (upperXAxis != null) {
				
				upperXAxis.buildAxisPoints(g);
				
				if (chart != null) 
					upperXAxis.checkForOverlap(chart.getXAxisLabelDepth());
				}
			
			if (lowerXAxis != null) {
				
				lowerXAxis.buildAxisPoints(g);
				
				if (chart != null) 
					lowerXAxis.checkForOverlap(chart.getXAxisLabelDepth());
			}
		}
		
		// The plot width loses the y-axis width when that axis is shown, otherwise a fixed 24
		// pixels with an x axis or 8 without. The same amount becomes xOffset below, so the areas
		// start just after that left gutter.
		if(chart.isShowYAxis()){
			
			nChartWidth -= yAxis.getDisplayWidth();		
			upperYAxis.buildAxisPoints(g);			
			lowerYAxis.buildAxisPoints(g);
			
		} else {
			
			if (bEffectiveShowXAxis) {
				nChartWidth -= 24;				
			}
			else {
				nChartWidth -= 8;
			}
			
		}
				
		// A further 16 pixels of width and 4 of height are always held back from the plot.
		nChartWidth -= 16;
		nChartHeight -= 4;
	
		if(chart.isShowYAxis()){
			
			xOffset = yAxis.getDisplayWidth();
			
		} else {
			
			if (bEffectiveShowXAxis) {
				
				xOffset = 24;
				
			} else {
				
				xOffset = 8;
			}
		}
		
		chartBackground.setBounds(new Rectangle(0, 0, getSize().width, getSize().height));
		// When labels have a non-negative rotation, a sixth of the widest label shape is taken
		// from the width to leave room for them.
		if (upperXAxis != null && upperXAxis.getLabelRotation() >= 0) {
			
			nChartWidth -= upperXAxis.getLargestShapeWidth() / 6;
			
		} else if (lowerYAxis != null && lowerXAxis.getLabelRotation() >= 0) {
			
			nChartWidth -= lowerXAxis.getLargestShapeWidth() / 6;
			
		}

		// With a lower subchart the height is split evenly between the two. For example, a height
		// of 400 with both axes 30 pixels tall gives (400 - 16 - 30 - 30) / 2 = 162 per subchart.
		// The lower area then starts 162 + 30 + 8 = 200 pixels below the upper one, which leaves
		// an 8-pixel gap under the upper axis.
		if (chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE) 
		{									
		
			if (chart.isShowTitle()) {
				
				int adjustment = chart.getTitleFont().getSize()/4;
				yOffset += adjustment;
				nChartHeight -= adjustment;
				
			}
			
			int nUpperAxisHeight = upperXAxis.getDisplayHeight();									
			int nLowerAxisHeight = lowerXAxis.getDisplayHeight();
			int nSubchartHeight;
			
			if (bEffectiveShowXAxis){				
								
				nSubchartHeight = (nChartHeight - 16 -  nUpperAxisHeight - nLowerAxisHeight) / 2;				
			}
				else {
				
				if(chart.isShowYAxis()){
										
					nSubchartHeight = (nChartHeight - 16 -  10) / 2;
					
				} else {
					
					nSubchartHeight = (nChartHeight - 16 -  8) / 2;
				}
			}
			
			int upperBorderAdjustment = chartAreaUpper.getBorderAdjustment();
			int lowerBorderAdjustment = chartAreaLower.getBorderAdjustment();
			
			chartAreaUpper.setBounds(new Rectangle(xOffset, yOffset, nChartWidth, nSubchartHeight));
			// Chart bounds are the area bounds inset by the chart margin on both sides and shrunk
			// by the area's border adjustment in width and height.
			chartAreaUpper.setChartBounds(new Rectangle(xOffset + nChartMargin, yOffset, nChartWidth - (2 * nChartMargin) - upperBorderAdjustment, nSubchartHeight-upperBorderAdjustment));
			
			chartAreaLower.setBounds(new Rectangle(xOffset,yOffset + nSubchartHeight + nUpperAxisHeight + 8, nChartWidth, nSubchartHeight));
			chartAreaLower.setChartBounds(new Rectangle(xOffset + nChartMargin, yOffset + nSubchartHeight + nUpperAxisHeight + 8, nChartWidth - (2 * nChartMargin) - lowerBorderAdjustment, nSubchartHeight-lowerBorderAdjustment));
									
			//Debug stmt for checking chartarea bounds
			chart.getLogger().debug("upper chart bounds: " + chartAreaUpper.getBounds());
			chart.getLogger().debug("lower chart bounds: " + chartAreaLower.getBounds());
		
			//Calculate the x and y axis bounds
			if (bEffectiveShowXAxis){
				
				// Axis rectangles match the chart bounds in width and are shifted by half the
				// border adjustment, so they sit under the bordered plot.
				rectUpperXAxis = new Rectangle(xOffset + nChartMargin + upperBorderAdjustment/2, yOffset + nSubchartHeight, nChartWidth - (2 * nChartMargin) - upperBorderAdjustment, nUpperAxisHeight);
				rectLowerXAxis = new Rectangle(xOffset + nChartMargin + lowerBorderAdjustment/2, yOffset + (2 * nSubchartHeight) + nUpperAxisHeight + 8, nChartWidth - (2 * nChartMargin) - lowerBorderAdjustment, nLowerAxisHeight);
			}
		
			if(chart.isShowYAxis()){
									
				rectUpperYAxis = new Rectangle(0, yOffset + upperBorderAdjustment/2, xOffset, nSubchartHeight - upperBorderAdjustment);
				rectLowerYAxis = new Rectangle(0, yOffset + nSubchartHeight + nUpperAxisHeight + 8 + lowerBorderAdjustment/2, xOffset, nSubchartHeight - lowerBorderAdjustment);
			}
			
		} else {
			
			// Without a lower subchart the upper area takes the whole height, less the x-axis
			// height, or less a fixed 10 or 8 pixels when no x axis is drawn.
			int nUpperAxisHeight = upperXAxis.getDisplayHeight();
			int nSubchartHeight = nChartHeight;
									
			if (bEffectiveShowXAxis) {
				
				nSubchartHeight -= upperXAxis.getDisplayHeight();				
			} else {
				
				if(chart.isShowYAxis()){
					
					nSubchartHeight -= 10;					
				} else {
					
					nSubchartHeight -= 8;
				}
			}
								
			int upperBorderAdjustment = chartAreaUpper.getBorderAdjustment();			
							
			// A shown title reserves half its maximum font height at the top. Without a title,
			// half the font size is still skipped at the top, but only a quarter is taken from the
			// height.
			if (chart.isShowTitle()) {
				
				int maxHeight = GUIUtilities.getMaxFontHeight(chart.getTitleFont());
				nSubchartHeight -= maxHeight/2;
				yOffset += maxHeight/2;
				
			} else {
				
				yOffset += chart.getTitleFont().getSize()/2;
				nSubchartHeight -= chart.getTitleFont().getSize()/4;
			}
			
			chartAreaUpper.setBounds(new Rectangle(xOffset, yOffset, nChartWidth, nSubchartHeight));
			chartAreaUpper.setChartBounds(new Rectangle(xOffset + nChartMargin, yOffset, nChartWidth - (2 * nChartMargin) - upperBorderAdjustment, nSubchartHeight-upperBorderAdjustment));
			
			if (bEffectiveShowXAxis) {
				
				rectUpperXAxis = new Rectangle(xOffset + nChartMargin + upperBorderAdjustment/2, yOffset + nSubchartHeight + upperBorderAdjustment/2, nChartWidth - (2 * nChartMargin) - upperBorderAdjustment, nUpperAxisHeight);
			}
		
			if(chart.isShowYAxis()){
				
				rectUpperYAxis = new Rectangle(0, yOffset + upperBorderAdjustment/2, xOffset, nSubchartHeight - upperBorderAdjustment);
								
			}
			
			//Debug stmt for checking chartarea bounds
			chart.getLogger().debug("upper chart bounds: " + chartAreaUpper.getBounds());
		}
		
		// Axes get their bounds only here, after the areas are placed; translatePoints is called
		// after setBounds and after the buildAxisPoints calls at the start of the layout.
		if (bEffectiveShowXAxis) {
			
			upperXAxis.setBounds(rectUpperXAxis);
			
			upperXAxis.translatePoints(g);
			
			if (rectLowerXAxis != null) {
				
				lowerXAxis.setBounds(rectLowerXAxis);
				
				lowerXAxis.translatePoints(g);
			}
		}
		
		if (chart.isShowYAxis() && upperYAxis != null) {
			
			upperYAxis.setBounds(rectUpperYAxis);
			
			upperYAxis.translatePoints(g);		
			
			if (rectLowerYAxis != null) {
				
				lowerYAxis.setBounds(rectLowerYAxis);
				
				lowerYAxis.translatePoints(g);		
			}
		}
		
		
		// Each layout pass rotates at most one axis by 0.05. The loop sets hasChange on the first
		// overlapping step and exits, and the recursive call at the end lays everything out again
		// with the new angle. Passes continue until no overlap remains or the angle reaches
		// ChartConstants.ROTATION_LIMIT.
		if (bEffectiveShowXAxis && upperXAxis.isShowLabels()) {
			
			double xAxisRotation = upperXAxis.getLabelRotation();
			
			while(!hasChange) {
				
				if (upperXAxis.checkForOverlap(chart.getXAxisLabelDepth()) && Math.abs(xAxisRotation) < ChartConstants.ROTATION_LIMIT) {
					xAxisRotation += .05;
					upperXAxis.setLabelRotation(xAxisRotation);
					hasChange = true;
				}
				else {
					break;
				}
			}
		}
		
		
		// The lower axis is only tried when the upper one did not change in this pass, because
		// hasChange is already true otherwise; it gets its turn in a later pass.
		if (bEffectiveShowXAxis && lowerXAxis.isShowLabels() && (chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE)) {
			
			double xAxisRotation = lowerXAxis.getLabelRotation();
			
			while(!hasChange) {
				
				if (lowerXAxis.checkForOverlap(chart.getXAxisLabelDepth()) && Math.abs(xAxisRotation) < ChartConstants.ROTATION_LIMIT) {
					xAxisRotation += .05;
					lowerXAxis.setLabelRotation(xAxisRotation);
					hasChange = true;
				}
				else {
					break;
				}
			}
		}
		
		//If a change has been made to how the chart looks (label orientation), redraw components
		//accordingly
		if(hasChange)
			rawCalculateChartLayout(g);
	}

	/**
	 * Synchronized on the panel, so two calls never run layout and drawing at the same time. The
	 * layout is computed in every repaint mode, but drawing only happens in REPAINT_ALL. g is
	 * disposed at the end, so the caller cannot draw with it afterwards.
	 */
	public synchronized void drawChart(Graphics g){

		rawCalculateChartLayout(g);
		
		boolean bEffectiveShowXAxis = chart.isShowXAxis() && chart.getEnumeratedChartType() != SPCChartComponent.BOXWHISKER_CHART_TYPE;
		
		//Redraw everything in response to "repaint all" tag
		if (chart.getRepaintMode() == SPCChartComponent.REPAINT_ALL) {
			
			chart.clearSelectionTargets();
						
			chartBackground.drawBackground(g);

			if(chart.isDataValid()){
			
				// Only the upper dataset's point count decides between drawing the subcharts and
				// showing the No Data Points message.
				if (chart.getUpperDataset().getNumberOfDataPoints() > 0){										
					
					if (chart.getEnumeratedUpperChartType() != SPCChartComponent.NO_SUBCHART_TYPE) {
						
						chartAreaUpper.drawBackground(g);												
						chartAreaUpper.drawChartData(g);
						
						if (bEffectiveShowXAxis && upperXAxis != null) upperXAxis.drawAxis(g);
						
						if (chart.isShowYAxis()) upperYAxis.drawAxis(g);
					}
	
					if (chart.getEnumeratedLowerChartType() != SPCChartComponent.NO_SUBCHART_TYPE) {
						
						chartAreaLower.drawBackground(g);
						chartAreaLower.drawChartData(g);
																		
						if (bEffectiveShowXAxis && lowerXAxis != null) lowerXAxis.drawAxis(g);					
						
						if (chart.isShowYAxis() && lowerXAxis != null) lowerYAxis.drawAxis(g);
					}
					
				} else {
					
					// When running as an applet, the message is also logged and shown in the
					// message bar if one exists.
					if (chart.isApplet()) {
						chart.getApplet().getLogger().debug("No Data Points");
						MessageBar bar = chart.getApplet().getMessageArea();
						if (bar != null) {
							bar.setMessage("No Data Points");
						}
					}
					
					chartBackground.drawInfoMessage(g, "No Data Points");				
				}
				
			} else {
				
				// Invalid data shows the chart's last error message in place of any chart content.
				chartBackground.drawInfoMessage(g, chart.getLastErrorMessage());
			}

		} 

		g.dispose();	
	}
	
	public LHSPCChartBackground getChartBackground() {
		return chartBackground;
	}

	public LHSPCChartArea getChartAreaUpper() {
		return chartAreaUpper;
	}

	public LHSPCChartArea getChartAreaLower() {
		return chartAreaLower;
	}
	
	public LHSPCLabelAxis getXAxis() {
		return xAxis;
	}
	
	public LHSPCAxis getYAxis() {
		return yAxis;
	}

	public LHSPCLabelAxis getUpperXAxis() {
		return upperXAxis;
	}
	
	public LHSPCAxis getUpperYAxis() {
		return upperYAxis;
	}

	public LHSPCLabelAxis getLowerXAxis() {
		return lowerXAxis;
	}
	
	public LHSPCAxis getLowerYAxis() {
		return lowerYAxis;
	}
	
	/**
	 * Zeroes the template rotations and drops the per-subchart axes, so the next layout copies new
	 * axes from the templates.
	 */
	public void resetAxisLabelRotations() {
		xAxis.setLabelRotation(0.0);
		yAxis.setLabelRotation(0.0);
		resetAxes();
	}
	
	/**
	 * The next rawCalculateChartLayout recreates these axes from xAxis and yAxis and applies the
	 * chart's tick and label flags to the x axes again.
	 */
	public void resetAxes() {
		upperYAxis = null;
		upperXAxis = null;
		lowerYAxis = null;
		lowerXAxis = null;
	}
}
