package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.xacute.common.HostConnection;

import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <p><b>General Purpose Panel</b></p>
 * This Panel is used for generally overriding the behavior of the
 * default panel e.g. if focus is gained etc.
 */
public class WorkbenchPanel extends JPanel {

    public WorkbenchPanel(GridBagLayout layout) {
        super(layout);

        init();
    }

    public WorkbenchPanel() {
        init();
    }

    /**
     * The focus border appears only when HostConnection reports accessibility mode. Otherwise the
     * panel border is never touched.
     */
    protected void init() {
        this.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                if (HostConnection.isAccessible()) {
                    setBorder(BorderFactory.createTitledBorder("Focused Panel"));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (HostConnection.isAccessible()) {
                    setBorder(null);
                }
            }
        });
    }
}
