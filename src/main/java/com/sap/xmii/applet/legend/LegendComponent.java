/*
 * A Swing scroll pane that shows chart legend entries as a single-selection list, with subclasses
 * supplying each entry's icon and the display size. The constructor puts a SelectableList in the
 * viewport and installs an inner renderer. At paint time the renderer reads the outer component's
 * font, label color, pen-color flag and selection-border color, so changes to those fields show on
 * the next repaint. The font setters keep face, style and size in step and rebuild the Font from
 * them. checkScrollbars copies the chart's scrollbar choice onto both scroll bar policies.
 */
package com.sap.xmii.applet.legend;

import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.util.AppletUIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

abstract public class LegendComponent extends JScrollPane {
	public static final int ORIENTATION_AUTO = 0; 
	public static final int ORIENTATION_HORIZONTAL_WRAP = 1; 
	public static final int ORIENTATION_VERTICAL = 2; 
		
	public static final int MIN_LEGEND_WIDTH = 23;
	public static final int MAX_LEGEND_WIDTH = 100;
	public static final int MIN_LEGEND_HEIGHT = 23;
	public static final int MAX_LEGEND_HEIGHT = 100;
	public static final int LEGEND_PADDING = 8;
	public static final int LEGEND_VERTICAL_PADDING = 6;
	
	private Font font = new Font("Helvetica",Font.PLAIN,12);
	private String strFontFace;
	private int nFontStyle;
	private int nFontSize;
	/**
	 * These hold ScrollPaneConstants policy values despite the b prefix; here they are only stored
	 * and returned, while checkScrollbars sets the policies actually in use.
	 */
	private int bShowVerticalScrollBar = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
	private int bShowHorizontalScrollBar = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;

	/**
	 * Kept at zero or above by setLegendWidth and setLegendHeight.
	 */
	protected int nLegendWidth;
	protected int nLegendHeight;
	
	private boolean bLegendShowValues;
	private boolean bLegendShowTagName;
	private boolean bLegendShowTagDescription;	
	private boolean bUsePenColor;
	private Color colorBorder = Color.white;
	
	private Color colorSelectionBorder = Color.GRAY;
	
	private Color colorLabel = Color.black;
	private String strDescriptionLabel = "";	

	protected SelectableList tagList;
	
	public LegendComponent() {
		super();				
		setMinimumSize(new Dimension(MIN_LEGEND_WIDTH, MIN_LEGEND_HEIGHT));
		setMaximumSize(new Dimension(MAX_LEGEND_WIDTH, MAX_LEGEND_HEIGHT));		
	  
		tagList = new SelectableList(new DefaultListModel());
		tagList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A count of -1 lets a wrapping JList layout fit as many cells per row or column as the
		// visible area allows.
		tagList.setVisibleRowCount(-1);
		tagList.setCellRenderer(new LegendListRenderer());

		setViewportView(tagList);        
		
	}
	
	/**
	 * For tag "T1" with a null description and both flags on, the result is "T1 : ---". With only
	 * the description shown and "Flow", it is "Flow " with a trailing space. With both flags off
	 * it is the empty string.
	 */
	protected String buildLabelString(String strTagName,String strTagDescription,int idx) {
		String strLabel = "";					
		if (strTagDescription == null) strTagDescription = "---";
		if (bLegendShowTagName)
			strTagDescription = " : " + strTagDescription;
		else
			strTagDescription = strTagDescription + " ";
		
		if (bLegendShowTagName) {
			strLabel += strTagName;
		}
		if (bLegendShowTagDescription) {
			strLabel += strTagDescription;
		}				
				
		return strLabel;
	}

	abstract protected ImageIcon getIcon(LegendItem item);
	
    private class LegendListRenderer extends DefaultListCellRenderer {
  	
		public LegendListRenderer() {
	        super();
	        setOpaque(true);
	    }		
					
	    /**
	     * Return a component that has been configured to display the specified
	     * message.
	     */
	    public Component getListCellRendererComponent(
	        JList list,
	        Object value,            // value to display
	        int index,               // cell index
	        boolean isSelected,
	        boolean cellHasFocus)
	    {
	        // The superclass call sets default text, colors and icon. The lines below then
	        // override them for legend entries.
	        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	        Color bg = list.getBackground();
	        setFont(font);
	        
	        // On a list marked not selectable, the selected flag is cleared, so no selection
	        // border is drawn.
	        if(list instanceof SelectableList) {
	        	boolean trgt = ((SelectableList)list).isSelectable();		        	
	        	if(!trgt) {
	        		isSelected = false;
	        	}
	        }
	        
	        setHorizontalAlignment(JLabel.LEADING);
	        setVerticalAlignment(JLabel.CENTER);
	        
	        
	        if(value instanceof LegendItem) {
	            LegendItem item = (LegendItem)value;            
	            // String.valueOf turns a null text into the string "null" rather than failing.
	            String txt = String.valueOf(item.getText());
	            setText(txt);
	            setIcon(LegendComponent.this.getIcon(item));
	            
	            Color lblColor = null;
	            if(bUsePenColor) lblColor = item.getColor();
	            else lblColor = colorLabel;
	       		
	            // The background always follows the list, so the border alone marks the selected
	            // entry.
	            setBackground(bg);
	            setForeground(lblColor);		            
	       		        	
	            // A null selection-border color turns off the selected look even for the selected
	            // cell.
	            setBorder(isSelected && colorSelectionBorder != null ? getSelectionBorder(colorSelectionBorder) : getEmptyBorder());
	       		
	       		
	       		setToolTipText(item.getToolTipText());	       		
	        }
	        else {
	            // Any value that is not a LegendItem falls back to plain text with red/white
	            // selection colors.
	            setText(value.toString());
	       setBackground(isSelected ? Color.red : Color.white);
	       setForeground(isSelected ? Color.white : Color.black);
	        }	        
	        
	        try
	        {
	        	// Example: text 40 px, icon 12 px, gap 4 px gives 40 + 12 + 4 + 8 = 64. If the
	        	// icon is null, the exception is swallowed and the preferred size from the
	        	// previous cell stays on this reused renderer.
	        	int width = AppletUIUtilities.getStringWidth(getFont(), getText()) + getIcon().getIconWidth() + getIconTextGap() + LEGEND_PADDING;
	        	int height =  FontUtils.getMaxFontHeight(getFont()) + LEGEND_VERTICAL_PADDING + 2; 
	        	
	        	setPreferredSize(new Dimension(width, height));
	        }
	        catch (Throwable e)	        
	        {
	        }
	        return this;
	    }
		
	    /**
	     * The 1 px matte plus the 5 px empty inset gives 6 px top and bottom and 2 px on the left.
	     * This matches getEmptyBorder, so selecting a cell does not change its size.
	     */
	    private Border getSelectionBorder(Color colorSelectionBorder)  {
	    	
	    	final int vSize = LEGEND_PADDING - 3;
	    	return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, colorSelectionBorder)
	    			, BorderFactory.createEmptyBorder(vSize, 1, vSize, 0));
		}
	    
	    private Border getEmptyBorder()  {
	    	final int vSize = LEGEND_VERTICAL_PADDING;
	    	return BorderFactory.createEmptyBorder(vSize, 2, vSize, 0);
		}
	    

	}	
    
    public void addLegendSelectionListener(ListSelectionListener l) {
    	tagList.addListSelectionListener(l);
    }
    
    public int getSelectedIndex() {    	
    	return tagList.getSelectedIndex();
    }

	
	/**
	 * Does not call the superclass; the font is kept in this class's fields, where the renderer
	 * and getFont read it.
	 */
	public void setFont(Font newVal) {
		font = newVal;
		nFontSize = font.getSize();
		nFontStyle = font.getStyle();
		strFontFace = font.getName();
	}
	
	public Font getFont() {
		return font;
	}
	
	/**
	 * Each part setter rebuilds the Font from the three stored parts, so they only take effect on
	 * the next render.
	 */
	public void setFontSize(int newVal) {
		nFontSize = newVal;
		font = new Font(strFontFace,nFontStyle,nFontSize);
	}
	
	public int getFontSize() {
		return nFontSize;
	}
	
	public void setFontStyle(int newVal) {
		nFontStyle = newVal;
		font = new Font(strFontFace,nFontStyle,nFontSize);
	}
	
	public int getFontStyle() {
		return nFontStyle;
	}
	
	public void setFontFace(String newVal) {
		strFontFace = newVal;
		font = new Font(strFontFace,nFontStyle,nFontSize);
	}
	
	public String getFontFace() {
		return strFontFace;
	}
	
	/**
	 * Any call made while the superclass constructor runs comes before tagList is assigned, which
	 * is why the list is guarded by a null check.
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		if(tagList != null) tagList.setBackground(color);
	}
	
	public void setBorderColor(Color newVal) {
		colorBorder = newVal;
		// Applies a one-pixel line border to the scroll pane at once, not just on the next render.
		setBorder(BorderFactory.createLineBorder(newVal));
	}
	
	public Color getBorderColor() {
		return colorBorder;
	}
	
	
	public Color getSelectionBorderColor() {
		return colorSelectionBorder;
	}

	public void setSelectionBorderColor(Color newVal) {
		colorSelectionBorder = newVal;
	}
	public void setLegendShowValues(boolean newVal) {
		bLegendShowValues = newVal;
	}
	
	public boolean isLegendShowValues() {
		return bLegendShowValues;
	}
	
	public void setLegendShowTagName(boolean newVal) {
		bLegendShowTagName = newVal;
	}
	
	public boolean isLegendShowTagName() {
		return bLegendShowTagName;
	}
	
	public void setLegendShowTagDescription(boolean newVal) {
		bLegendShowTagDescription = newVal;
	}
	
	public boolean isLegendShowTagDescription() {
		return bLegendShowTagDescription;
	}
		
	public void setDescriptionLabel(String newVal) {
		strDescriptionLabel = newVal;
	}

	
	public String getDescriptionLabel() {
		return strDescriptionLabel;
	}
		
	public void setLegendWidth(int newVal) {
		// Negative sizes are clamped to zero.
		if (newVal < 0) newVal = 0;
		nLegendWidth = newVal;
	}
	
	public int getLegendWidth() {
		return nLegendWidth;
	}
	
	public void setLegendHeight(int newVal) {
		if (newVal < 0) newVal = 0;
		nLegendHeight = newVal;
	}
	
	public int getLegendHeight() {
		return nLegendHeight;
	}
	
	public abstract int getDisplayHeight();
	
	public abstract int getDisplayWidth();

	public void setUsePenColor(boolean newVal) {
		bUsePenColor = newVal;
	}
	
	public boolean isUsePenColor() {
		return bUsePenColor;
	}

    public void setLabelColor(Color newVal) {
        colorLabel = newVal;
    }

    public Color getLabelColor() {
        return colorLabel;
    }
    /**
     * The value is passed to JList as its layout orientation. The row count is reset so wrapping
     * layouts refill the available space.
     */
    public void setLayoutOrientation(int orientation) {
		tagList.setLayoutOrientation(orientation);
		tagList.setVisibleRowCount(-1);
	}

	public LegendItem getSelectedValue() {		
		Object ret = tagList.getSelectedValue();
		// Returns null when nothing is selected or the selected value is not a LegendItem.
		if(ret != null && ret instanceof LegendItem) {
			return ((LegendItem)ret);
		}			
		return null;			
	}

	/**
	 * Registers the listener on the list too, because the list fills the viewport and would
	 * otherwise receive the clicks.
	 */
	public void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
		
		tagList.addMouseListener(l);
	}

	public void setSelectable(boolean val) {
		tagList.setSelectable(val);
	}
	
	/**
	 * A JList whose sel flag controls both the renderer's selected look and the repeat event in
	 * setSelectedIndex.
	 */
	protected class SelectableList extends JList  {		
	
		boolean sel = true;
		
		public SelectableList(boolean on) {
			sel = on;
		}

		public SelectableList(DefaultListModel defaultListModel) {
			super(defaultListModel);			
		}
		/**
		 * JList fires no event when the selection does not change. Example: if index 2 is selected
		 * and setSelectedIndex(2) is called while selectable, this fires a change for 2..2, so
		 * listeners still react.
		 */
		public void setSelectedIndex(int index) {			
			int currentIdx = super.getSelectedIndex();
			super.setSelectedIndex(index);
			if(sel) {
				if(index == currentIdx) {
					
					super.fireSelectionValueChanged(index, index, false);
				}
			}
		}
		public void setSelectedIndices(int[] indices) {	
			super.setSelectedIndices(indices);
		}
		
		public void setSelectedValue(Object anObject, boolean shouldScroll) {
			super.setSelectedValue(anObject, shouldScroll);			
		}
		public void addSelectionInterval(int anchor, int lead) {
			super.addSelectionInterval(anchor, lead);		
		}

		public void setSelectable(boolean val) {
			sel = val;			
		}
		
		public boolean isSelectable() {
			return sel;
		}
	}
	
	/**
	 * @return the showVerticalScrollBar
	 */
	public int getShowVerticalScrollBar() {
		return bShowVerticalScrollBar;
	}

	/**
	 * @param showVerticalScrollBar the showVerticalScrollBar to set
	 */
	public void setShowVerticalScrollBar(int showVerticalScrollBar) {
		this.bShowVerticalScrollBar = showVerticalScrollBar;
	}

	/**
	 * @return the showHorizontalScrollBar
	 */
	public int getShowHorizontalScrollBar() {
		return bShowHorizontalScrollBar;
	}

	/**
	 * @param showHorizontalScrollBar the showHorizontalScrollBar to set
	 */
	public void setShowHorizontalScrollBar(int showHorizontalScrollBar) {
		this.bShowHorizontalScrollBar = showHorizontalScrollBar;
	}
	
	
	/**
	 * Only stored and returned here.
	 */
	private boolean autoDistributeLegendSpace = true;
	
	/**
	 * @return the autoDistributeLegendSpace
	 */
	public boolean isAutoDistributeLegendSpace() {
		return autoDistributeLegendSpace;
	}
	/**
	 * @param autoDistributeLegendSpace the autoDistributeLegendSpace to set
	 */
	public void setAutoDistributeLegendSpace(boolean autoDistributeLegendSpace) {
		this.autoDistributeLegendSpace = autoDistributeLegendSpace;
	}
	
	/**
	 * Returns true only when the chart asks for legend scrollbars; then both bars appear as
	 * needed, otherwise both are hidden. A null chart returns false and leaves the policies
	 * unchanged.
	 */
	protected boolean checkScrollbars(CommonChartComponent chart) {
		if(chart == null) return false;
		
		if(chart.isLegendUseScrollbars()) {
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);			
			return true;
		}
		else { 
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);	
			return false;
		}
	}
}
