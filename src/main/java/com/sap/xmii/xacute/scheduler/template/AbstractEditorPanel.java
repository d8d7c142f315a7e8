package com.sap.xmii.xacute.scheduler.template;

import com.sap.xmii.scheduler.Job;

import javax.swing.JPanel;

/**
 * Base for the extra panels a schedule template editor shows for one job type. Subclasses keep the
 * panel in step with the selected job's parameter map.
 */
public abstract class AbstractEditorPanel extends JPanel {

    public AbstractEditorPanel() {
        super();
    }

    /**
     * When these panels are instantiated, they should be passed
     * a handle back to the original schedule template editor
     * panel such that they can inform the template that changes
     * have been made.
     *
     * @param panel The editor panel instantiating this panel
     */
    public abstract void setup(ScheduleTemplateEditorPanel panel);
    /**
     * Enable or disable the extra panel.  Editors that need to toggle only some of
     * their UI elements can override this method.
     *
     * @param val <code>true</code> to enable the panel
     */
    public void setExtraPanelEnabled(boolean val) {
        // Only this component is toggled here. Subclasses that own child widgets override
        // setEnabled so the children follow.
        setEnabled(val);
    }
    /**
     * Sets the Associated File for this panel.
     *
     * @param file The associated file, which could be a transaction or component instance.
     */
    public abstract void setAssociatedFile(String file);

    /**
     * Sync's the parameters of the job to the information that is displayed by the
     * Panel.
     *
     * @param job The job.
     */
    public abstract void setJobMap(Job job);
}
