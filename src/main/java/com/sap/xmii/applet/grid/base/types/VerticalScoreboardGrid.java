package com.sap.xmii.applet.grid.base.types;

import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;

/**
 * A scoreboard grid tag class, an alternate form of the vertical grid
 */
public class VerticalScoreboardGrid extends VerticalGrid {
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new vertical scoreboard grid.
     *
     * @param parent
     *            - the parent GridComponent
     */
    public VerticalScoreboardGrid(GridComponent parent) {
        super(parent);
    }

    /**
     * Runs all context rules for this vertical scoreboard grid and sets the matching colors on the grid cells.
     */
    @Override
    protected void doRunContextRules() {
        Object[] keys = this.ruleMatcher.getKeys();
        Color c = null;
        for (int keyCount = 0; keyCount < keys.length; ++keyCount) {
            // Each key names a source column, and that column is a row here. Each of its cells is
            // colored on its own, unlike the column-wide coloring in VerticalGrid.
            int rowIdx = this.theModel.getColumnIndex(keys[keyCount].toString());
            if (rowIdx != -1) {
                for (int cols = 0; cols < this.getColumnCount(); ++cols) {
                    Object value = this.theModel.getValueAt(rowIdx, cols);
                    if (value instanceof CellValue) {
                        // The object value is matched, not the context value that VerticalGrid
                        // uses.
                        value = ((CellValue) value).getObjectValue();
                    }

                    if (value instanceof String) {
                        value = ((String) value).trim();
                    }

                    if (this.ruleMatcher.hasRules(keys[keyCount])) {
                        try {
                            // If matching throws, c keeps the color from the previous cell, or
                            // null on the first cell, and that color is still applied below.
                            c = this.ruleMatcher.getMatchColor(keys[keyCount], value);
                        } catch (ContextRuleException e) {
                        }

                        if (this.getGridParent().isDynamicBackground()) {
                            this.setCellBackgroundColor(c, rowIdx, cols);
                        } else {
                            this.setCellForegroundColor(c, rowIdx, cols);
                        }
                    }
                }
            }
        }

    }

    @Override
    public String getType() {
        return "VerticalScoreboard";
    }
}
