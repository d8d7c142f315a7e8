package com.sap.xmii.applet.chart.server;

import com.sap.xmii.applet.chart.CommonChartComponent;
import com.sap.xmii.applet.messagebar.MessageBar;
import com.sap.xmii.common.ui.HeadlessPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

/**
 * Class to display Chart for Server Side
 */
public class ServerChartDisplay extends HeadlessPanel {

    private MessageBar titleBar = null;

    /**
     * Create the chart display
     */
    public ServerChartDisplay() {
        super();
        titleBar = new MessageBar("title", MessageBar.CENTER);
    }

    /**
     * Updates the display with new or updated chart component.
     *
     * @param r The Chart Component
     * @return The bounds of the chart component
     */
    public Rectangle updateChart(CommonChartComponent r) {
        removeAll();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;

        if (r.isShowTitle()) {
            titleBar.setMessage(r.getTitle());
            titleBar.setTitleFont(r.getTitleFont());
            titleBar.setTitleBackgroundColor(r.getMainBackgroundColor());
            titleBar.setTitleForegroundColor(r.getTitleColor());
            add(titleBar, c);
        }

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 1;
        add(r, c);
        return r.getBounds();
    }
}
