/*
 * Hosts a query-caching schedule editor for a template file and keeps that template's task list in
 * step with it. The constructor builds the scheduler panel from the template's tasks, lays it out
 * under a tasks label, registers itself on the template, then attaches a list-data listener. Edits
 * in the editor's task list model are copied back into whichever TemplateInfo is current. Task
 * change events mark that file as changed, and populate swaps in another template without
 * rebuilding the panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.scheduler.QueryCachingSchedulerPanel;
import com.sap.xmii.xacute.scheduler.ScheduleEditorPanel;
import com.sap.xmii.xacute.scheduler.TaskInfoEvent;
import com.sap.xmii.xacute.scheduler.TaskListChangeListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AutoQueryCachingPanel extends AbstractCustomPanel implements TaskListChangeListener
{
    private ScheduleEditorPanel panel = null;
    private JLabel taskLable;
    /**
     * The file must be a TemplateInfo, or the casts in createLayoutObjects and the constructor
     * throw ClassCastException; args is not read.
     */
    public AutoQueryCachingPanel(ICategory category, IFileInfo file, String[] args)
    {
        setCategory(category);
        setFile(file);
        // Must run before layoutObjects and setupTemplateUpdaters, which use panel and taskLable
        // and would otherwise meet null.
        createLayoutObjects();
        layoutObjects();
        ((TemplateInfo)getFile()).setAutoQueryCachingPanel(this);
        setupTemplateUpdaters();
    }

    public void createLayoutObjects()
    {        
        panel = new QueryCachingSchedulerPanel();
        panel.setTasks(((TemplateInfo)getFile()).getTaskList());
        panel.addTaskListChangeListener(this);
        taskLable = Workbench.getLocalizer().getJLabel("XMIT_TASKS");
    }

    public void layoutObjects()
    {
        // Clearing first lets layoutObjects run again without adding duplicate children.
        this.removeAll();
        this.setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        GridBagConstraints c = new GridBagConstraints();

        JPanel tasksPanel = new JPanel(new GridBagLayout());
        tasksPanel.setPreferredSize(new Dimension(50,20));
        c.insets = ActionUtilities.smallSquareInsets;
        tasksPanel.add(taskLable, c);
        
        //adding the task     
        d = new GridBagConstraints();
        d.gridy = 0;
        d.insets = ActionUtilities.standardSquareInsets;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        d.weighty = 0.1;
        d.weightx = 0.5;
        d.fill = GridBagConstraints.NONE;
        this.add(tasksPanel, d);
      //adding the time panel
        d.insets = new Insets(1,0,1,0);
        // Moving gridy from 0 to 1 puts the scheduler below the label row; weighty 0.9 against 0.1
        // gives it most of the spare height.
        d.gridy++;
        d.weightx = 0.5;
        d.weighty = 0.9;
        panel.setPreferredSize(new Dimension(1000,1000));
 
        this.add(panel, d);
    }
     public ScheduleEditorPanel getPanel()
    {
        return panel;
    }

    /**
     * Any task change marks the current file dirty; the event itself is not inspected.
     */
    public void taskChanged(TaskInfoEvent e)
    {
        this.getFile().setHasChanges(true);
    } 
    public void populate(ICategory category, IFileInfo file)
    {
        // A null or non-template file is ignored, so the previous category, file and tasks stay in
        // place.
        if (file!=null&&file instanceof TemplateInfo)
        {
            TemplateInfo info = (TemplateInfo)file;
            setCategory(category);
            setFile(file);
            panel.setTasks(info.getTaskList());
        }
    }
    
    public void setupTemplateUpdaters(){
        // The listener writes into the panel's current file, so later file switches retarget it.
        ((ActionableListModel)panel.getUITaskList().getModel()).addListDataListener(new ListDataListener(){
            // Every add, remove or content change replaces the whole task list with the model's
            // rows, whatever range the event reports.
            private void update(ListDataEvent e){
                ((TemplateInfo)getFile()).setTaskList(((ActionableListModel)panel.getUITaskList().getModel()).getRows());
            }
            public void contentsChanged(ListDataEvent e) {
                                update(e);
                            }


            public void intervalAdded(ListDataEvent e) {
                update(e);
            }


            public void intervalRemoved(ListDataEvent e) {
                update(e);
            }
        });
    }

}
