package com.sap.xmii.applet.dialogs;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ">", ">>", "<" and "<<" buttons that move entries between a source list (the available
 * entries) and a target list (the chosen ones). Entries are added through the lists' models,
 * which are IActionableListModels or DefaultListModels; the models are read at each press, so a
 * list may get a new model at any time. Buttons are only enabled when they have something to do.
 */
public class ListManipulatorPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private JList sourceList;
    private JList targetList;

    /** True to take the entries out of the list they come from, false to copy them. */
    private boolean moveItems;

    private boolean buttonsEnabled = true;
    private boolean readOnly = false;

    private JButton addButton;
    private JButton addAllButton;
    private JButton removeButton;
    private JButton removeAllButton;
    private List<Component> buttons = new ArrayList<Component>();

    /**
     * Vertical panel with all four buttons.
     */
    public ListManipulatorPanel(JList sourceList, JList targetList, CommonLocalizer localizer,
            boolean doubleClickMoves, boolean moveItems)
    {
        this(sourceList, targetList, localizer, doubleClickMoves, moveItems, SwingConstants.VERTICAL, true);
    }

    /**
     * @param doubleClickMoves true to move an entry to the other list by double-clicking it
     * @param moveItems        true to take entries out of the list they come from, false to copy
     *                         them into the target (and only delete them from it)
     * @param orientation      SwingConstants.VERTICAL (1) for a column of buttons between the
     *                         lists, HORIZONTAL (0) for a row below them
     * @param showAllButtons   whether the ">>" and "<<" buttons are shown
     */
    public ListManipulatorPanel(JList sourceList, JList targetList, CommonLocalizer localizer,
            boolean doubleClickMoves, boolean moveItems, int orientation, boolean showAllButtons)
    {
        this.sourceList = sourceList;
        this.targetList = targetList;
        this.moveItems = moveItems;

        addButton = createButton(ListManipulatorButton.addRightLabel, localizer.getLabel("XTOL_ADD_SELECTED"));
        addAllButton = createButton(ListManipulatorButton.addAllRightLabel, localizer.getLabel("XTOL_ADD_ALL"));
        removeButton = createButton(ListManipulatorButton.addLeftLabel, localizer.getLabel("XTOL_REMOVE_SELECTED"));
        removeAllButton = createButton(ListManipulatorButton.addAllLeftLabel, localizer.getLabel("XTOL_REMOVE_ALL"));

        buttons.add(addButton);
        if (showAllButtons)
        {
            buttons.add(addAllButton);
        }
        buttons.add(removeButton);
        if (showAllButtons)
        {
            buttons.add(removeAllButton);
        }

        if (orientation == SwingConstants.HORIZONTAL)
        {
            setLayout(new GridLayout(1, buttons.size(), 5, 5));
        }
        else
        {
            setLayout(new GridLayout(buttons.size(), 1, 5, 5));
        }
        for (int i = 0; i < buttons.size(); i++)
        {
            add(buttons.get(i));
        }

        ListWatcher watcher = new ListWatcher();
        watch(sourceList, watcher);
        watch(targetList, watcher);

        if (doubleClickMoves)
        {
            sourceList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2 && isActive())
                    {
                        addSelected();
                    }
                }
            });
            targetList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2 && isActive())
                    {
                        removeSelected();
                    }
                }
            });
        }
        updateButtonState();
    }

    private JButton createButton(String label, String toolTip)
    {
        JButton button = new ListManipulatorButton(label);
        button.setToolTipText(toolTip);
        button.getAccessibleContext().setAccessibleDescription(toolTip);
        button.addActionListener(this);
        return button;
    }

    private void watch(JList list, ListWatcher watcher)
    {
        list.addListSelectionListener(watcher);
        list.addPropertyChangeListener("model", watcher);
        list.getModel().addListDataListener(watcher);
    }

    /**
     * The buttons shown, in their order, for focus set-up.
     */
    public List<Component> getButtons()
    {
        return buttons;
    }

    /**
     * Enables or disables all buttons; enabled buttons still depend on the lists' content.
     */
    public void enableDisableButtons(boolean enable)
    {
        this.buttonsEnabled = enable;
        updateButtonState();
    }

    /**
     * Lets the buttons follow the lists: they are enabled only while both lists are.
     */
    public void enableDisableButtons()
    {
        enableDisableButtons(sourceList.isEnabled() && targetList.isEnabled());
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
        updateButtonState();
    }

    private boolean isActive()
    {
        return buttonsEnabled && !readOnly;
    }

    /**
     * Enables each button when it has something to move.
     */
    public void updateButtonState()
    {
        boolean active = isActive();
        addButton.setEnabled(active && !sourceList.isSelectionEmpty());
        addAllButton.setEnabled(active && sourceList.getModel().getSize() > 0);
        removeButton.setEnabled(active && !targetList.isSelectionEmpty());
        removeAllButton.setEnabled(active && targetList.getModel().getSize() > 0);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!isActive())
        {
            return;
        }
        if (e.getSource() == addButton)
        {
            addSelected();
        }
        else if (e.getSource() == addAllButton)
        {
            transfer(getAll(sourceList), sourceList, targetList, moveItems, true);
        }
        else if (e.getSource() == removeButton)
        {
            removeSelected();
        }
        else if (e.getSource() == removeAllButton)
        {
            transfer(getAll(targetList), targetList, sourceList, true, moveItems);
        }
        updateButtonState();
    }

    private void addSelected()
    {
        transfer(sourceList.getSelectedValues(), sourceList, targetList, moveItems, true);
        updateButtonState();
    }

    private void removeSelected()
    {
        transfer(targetList.getSelectedValues(), targetList, sourceList, true, moveItems);
        updateButtonState();
    }

    private static Object[] getAll(JList list)
    {
        ListModel model = list.getModel();
        Object[] values = new Object[model.getSize()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = model.getElementAt(i);
        }
        return values;
    }

    /**
     * Takes the values out of one list and puts them into the other, each step only if asked.
     */
    private static void transfer(Object[] values, JList from, JList to, boolean takeOut, boolean putIn)
    {
        if (values == null || values.length == 0)
        {
            return;
        }
        ListModel toModel = to.getModel();
        if (putIn && toModel instanceof IActionableListModel && !((IActionableListModel) toModel).validateAdd(values))
        {
            return;
        }
        for (int i = 0; i < values.length; i++)
        {
            if (putIn)
            {
                addValue(toModel, values[i]);
            }
            if (takeOut)
            {
                removeValue(from.getModel(), values[i]);
            }
        }
        from.clearSelection();
    }

    private static void addValue(ListModel model, Object value)
    {
        if (model instanceof IActionableListModel)
        {
            ((IActionableListModel) model).add(value);
        }
        else if (model instanceof DefaultListModel && !((DefaultListModel) model).contains(value))
        {
            ((DefaultListModel) model).addElement(value);
        }
    }

    private static void removeValue(ListModel model, Object value)
    {
        if (model instanceof IActionableListModel)
        {
            ((IActionableListModel) model).remove(value);
        }
        else if (model instanceof DefaultListModel)
        {
            ((DefaultListModel) model).removeElement(value);
        }
    }

    /**
     * Keeps the button state current when a selection, a model or a model's content changes.
     */
    private class ListWatcher implements ListSelectionListener, PropertyChangeListener, ListDataListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            updateButtonState();
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getOldValue() instanceof ListModel)
            {
                ((ListModel) evt.getOldValue()).removeListDataListener(this);
            }
            if (evt.getNewValue() instanceof ListModel)
            {
                ((ListModel) evt.getNewValue()).addListDataListener(this);
            }
            updateButtonState();
        }

        public void intervalAdded(ListDataEvent e)
        {
            updateButtonState();
        }

        public void intervalRemoved(ListDataEvent e)
        {
            updateButtonState();
        }

        public void contentsChanged(ListDataEvent e)
        {
            updateButtonState();
        }
    }
}
