/*
 * Scroll pane whose scroll bars can stop notifying adjustment listeners while their models keep
 * changing. JScrollPane builds its bars through the two create methods, so both bars are
 * ControllableEventScrollBar instances. Each bar's model change listener fires value-changed
 * events only while a per-bar flag is set. enableScrollEvents and disableScrollEvents on the pane
 * flip that flag on both bars together.
 */
package com.sap.xmii.applet.grid.util;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ControllableEventScrollPane extends JScrollPane {
    public ControllableEventScrollPane() {}

    public ControllableEventScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public ControllableEventScrollPane(Component view) {
        super(view);
    }

    public ControllableEventScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    /**
     * JScrollPane calls this when it builds its bars, so overriding it is what installs the
     * switchable bar; the vertical factory below does the same.
     */
    public JScrollBar createHorizontalScrollBar() {
        return new ControllableEventScrollBar(JScrollBar.HORIZONTAL);
    }

    public JScrollBar createVerticalScrollBar() {
        return new ControllableEventScrollBar(JScrollBar.VERTICAL);
    }

    public void enableScrollEvents() {
        JScrollBar bar = getHorizontalScrollBar();
        // A bar installed later through setHorizontalScrollBar may be a plain JScrollBar; such
        // bars are skipped and keep reporting events.
        if (bar instanceof ControllableEventScrollBar) {
            ((ControllableEventScrollBar) (bar)).enableScrollEvents();
        }
        bar = getVerticalScrollBar();
        if (bar instanceof ControllableEventScrollBar) {
            ((ControllableEventScrollBar) (bar)).enableScrollEvents();
        }
    }

    /**
     * The flags stay off until enableScrollEvents runs. In between, the model values still change;
     * only AdjustmentListeners on the bars are not notified.
     */
    public void disableScrollEvents() {
        JScrollBar bar = getHorizontalScrollBar();
        if (bar instanceof ControllableEventScrollBar) {
            ((ControllableEventScrollBar) (bar)).disableScrollEvents();
        }
        bar = getVerticalScrollBar();
        if (bar instanceof ControllableEventScrollBar) {
            ((ControllableEventScrollBar) (bar)).disableScrollEvents();
        }
    }

    protected class ControllableEventScrollBar extends JScrollPane.ScrollBar {

        /**
         * Gate read by the replacement listener; it starts true so a new bar reports like a normal
         * one.
         */
        private boolean enableEvents;

        public ControllableEventScrollBar(int orientation) {
            super(orientation);
            enableEvents = true;
            BoundedRangeModel model = getModel();
            if (model instanceof DefaultBoundedRangeModel) {
                // Only DefaultBoundedRangeModel exposes getChangeListeners, hence the type check.
                // With another model the bar keeps its standard listener and the flag has no
                // effect.
                ChangeListener[] listeners = ((DefaultBoundedRangeModel) getModel()).getChangeListeners();

                // replace the scroll bar's own model listener with one that can be switched off
                getModel().removeChangeListener(listeners[1]);

                getModel().addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        Object obj = e.getSource();
                        // Every model change is reported as ADJUSTMENT_VALUE_CHANGED of type
                        // TRACK, carrying the model's current value, whatever kind of change it
                        // was.
                        if (obj instanceof BoundedRangeModel) {
                            int id = AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED;
                            int type = AdjustmentEvent.TRACK;
                            BoundedRangeModel model = (BoundedRangeModel) obj;
                            int value = model.getValue();
                            if (enableEvents) {
                                fireAdjustmentValueChanged(id, type, value);
                            }
                        }
                    }
                });
            }
        }

        public void enableScrollEvents() {
            enableEvents = true;
        }

        public void disableScrollEvents() {
            enableEvents = false;
        }

    }
}
