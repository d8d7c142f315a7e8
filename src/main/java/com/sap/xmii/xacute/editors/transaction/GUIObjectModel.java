/*
 * Wraps a Transaction that is being edited and keeps a set of selected steps (sequences and
 * actions) next to it, mirroring that selection onto the transaction's layout items by step name.
 * Each editing command first checks how many steps are selected and what kind they are. It then
 * either opens a dialog (properties, links, configuration, sample generation) or restructures the
 * step tree, keeping three stores in step: the parent's step or action list, the layout list and
 * the transaction's action context items. Structural edits notify change listeners and repaint the
 * owning frame, while selection changes go to separate selection listeners. A marked sequence is
 * kept as the source for a later MoveSequence, and cut, copy and paste are handed to a
 * CopyPasteHandler together with this model.
 */
package com.sap.xmii.xacute.editors.transaction;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.bls.executables.controls.Catch;
import com.sap.xmii.bls.executables.controls.Conditional;
import com.sap.xmii.bls.executables.controls.ForNextRepeater;
import com.sap.xmii.bls.executables.controls.Repeater;
import com.sap.xmii.bls.executables.controls.Switch;
import com.sap.xmii.bls.executables.controls.WhileLoop;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.legacy.NewControlWrapper;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.actions.animation.AnimatedObjectRenderer;
import com.sap.xmii.xacute.actions.logic.TransactionCall;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionList;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Assign;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.IConfigurable;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Steps;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.ActionPropertiesDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.SequencePropertiesDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorDialog;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.engine.ConsoleILog;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Provides an object-based model interface for a transaction object and the GUI visualization of that object.  This
 * is used when an object is edited, to provide a nominal wrapper between the GUI and the document model.
 */
public class GUIObjectModel {
    ///////////////////////////////////////////////////////////////////////////
    /////////////////////// Constants /////////////////////////////////////////
    public static final String SEQUENCE_ELEMENT = Workbench.getLocalizer().getLabel("XMEN_SEQUENCE");


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////// Member Variables ////////////////////////////////////
    private JFrame parentFrame;
    /**
     * Current selection. getSelectedObjects hands out this same instance, so callers that add to
     * or remove from it directly change the model's selection without the layout items' selected
     * flags being updated. setTransaction swaps in a new empty instance, while DeselectAllObjects
     * clears it in place.
     */
    private Steps SelectedObjects;
    /**
     * Transaction being edited; its layout, top-level steps and action context items are the
     * stores every structural method below reads and updates.
     */
    private Transaction m_transaction;
    /**
     * Source sequence for MoveSequence, set and toggled by MarkSequence; null means nothing is
     * marked. It is cleared after a successful move, but setTransaction leaves it as it is.
     */
    private Sequence seqMarked = null;
    /**
     * Created lazily by addChangeListener; while it is null, fireChangeEvent and
     * removeChangeListener treat the model as having no listeners.
     */
    private List<ITransactionChanged> changeListeners = null;
    /**
     * Created once per model; every cut, copy and paste call passes this model to it.
     */
    private CopyPasteHandler copyPasteHandler= null;


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////// Constructors + Initializers /////////////////////////

    /**
     * Creates an object model (for the layout view) for a specified transaction.
     *
     * @param transaction The transaction to associate with this object model.
     */
    public GUIObjectModel(JFrame frame, Transaction transaction) {
        // The frame is the owner handed to every dialog and message box opened here and the target
        // of refreshFrame, which skips its repaint when the frame is null.
        this.parentFrame = frame;
        this.SelectedObjects = new Steps();
        m_transaction = transaction;
        copyPasteHandler = new CopyPasteHandler();
    }

    /**
     * Calls every registered change listener in registration order, with no details about what
     * changed. It is called after structural edits and after a dialog closed with OK; selection
     * changes alone never reach these listeners.
     */
    public void fireChangeEvent() {
        if (changeListeners != null) {
            Iterator<ITransactionChanged> i = changeListeners.iterator();
            while (i.hasNext()) {
                ITransactionChanged obj = i.next();
                obj.TransactionContentChanged();
            }
        }
    }

    /**
     * Adds a transaction change listener.
     *
     * @param chg Added as change listener for object.
     */
    public void addChangeListener(ITransactionChanged chg) {
        // The list is only created when the first listener arrives, so a model nobody listens to
        // keeps the field null.
        if (changeListeners == null) {
            changeListeners = new ArrayList<ITransactionChanged>();
        }
        // The contains check uses equals, so a listener registered twice is stored once and gets
        // exactly one call per change event.
        if (!changeListeners.contains(chg))
            changeListeners.add(chg);
    }

    /**
     * Removing from a model that never had a listener is a no-op; an unknown listener is likewise
     * ignored.
     */
    public void removeChangeListener(ITransactionChanged chg) {
        if (changeListeners == null)
            return;
        if (changeListeners.contains(chg))
            changeListeners.remove(chg);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////// Operations //////////////////////////////////////////

    /**
     * Gets the currently associated transaction.
     *
     * @return The associated transaction.
     */
    public Transaction getTransaction() {
        return m_transaction;
    }

    /**
     * Sets the currently associated transaction and clears the selection.
     *
     * @param value The transaction to associate with this model.
     */
    public void setTransaction(Transaction value) {
        // The old selection belongs to the previous transaction, so it is discarded rather than
        // cleared; layout items of the previous transaction keep whatever selected flag they had.
        SelectedObjects = new Steps();
        m_transaction = value;
    }

    /**
     * Gets the currently selected objects on the transaction.
     *
     * @return The collection (possibly empty) of selected items.
     */
    public Steps getSelectedObjects() {
        // Live collection, not a copy; see the note on the field about changing it directly.
        return SelectedObjects;
    }

    /**
     * Most commands act only when exactly one step is selected; this and isHasSelections express
     * the two size tests they use.
     */
    public boolean isHasSingleSelection() {
        return getSelectedObjects().size() == 1;
    }

    public boolean isHasSelections() {
        return getSelectedObjects().size() > 0;
    }

    /**
     * Selects an object in the transaction.
     *
     * @param elem Object to select.
     */
    public void SelectObject(com.sap.xmii.xacute.core.Step elem) {
        // A null step clears the whole selection instead of adding anything; in that case no
        // selection listener is told and no repaint happens here.
        if (elem == null) {
            DeselectAllObjects();
            return;
        }
        // The step is appended to the existing selection, so callers wanting a single selection
        // call DeselectAllObjects first, as AddAction, AddSequence and ToggleSequenceSelection do.
        getSelectedObjects().add(elem);
        // The layout item is found by step name; a step without one still joins the model's
        // selection, only its visual selected flag is skipped.
        GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(elem.getName());
        if (layoutItem != null) layoutItem.setSelected(true);
        // Selection listeners learn about the new step before the frame is revalidated and
        // repainted.
        fireSelectedObjectChanged(elem);
        refreshFrame();
    }


    /**
     * Passes the transaction and the newly selected step to each selection listener; does nothing
     * if no listener was ever added, since the list is created lazily further down.
     */
    public void fireSelectedObjectChanged(com.sap.xmii.xacute.core.Step elem) {
        if (selectionObjectListeners == null)
            return;
        Iterator<ISelectedObjectListener> i = selectionObjectListeners.iterator();
        while (i.hasNext()) {
            ISelectedObjectListener l = i.next();
            l.fireSelectedObjectChanged(m_transaction, elem);
        }
    }

    /**
     * Prompts the user to edit the specified sequence.
     *
     * @param elem The sequence to edit.  See SequencePropertiesDialog.
     * @return True if the user updated the properties on the sequence (by selecting OK); false otherwise.
     */
    public boolean EditSequence(Sequence elem) {
        // The OK flag is read right after show returns; only an OK press fires a change event and
        // repaints, while cancelling returns false with neither.
        SequencePropertiesDialog dialog = new SequencePropertiesDialog(parentFrame, m_transaction, elem);
        dialog.show();
        if (dialog.bWasOKPressed) {
            fireChangeEvent();
            refreshFrame();
            return true;
        }
        return false;
    }

    /**
     * Prompts the user to edit the specified action.
     *
     * @param elem The action to modify.  See ActionPropertiesDialog.
     * @return True if the user updated the properties on the action (by selecting OK); false otherwise.
     */
    public boolean EditAction(Action elem) {
        // Same flow as EditSequence: the dialog edits the action in place and only its OK flag
        // decides whether listeners are notified and true is returned.
        ActionPropertiesDialog dialog = new ActionPropertiesDialog(parentFrame, elem, m_transaction, elem);
        dialog.show();
        if (dialog.bWasOKPressed) {
            fireChangeEvent();
            refreshFrame();
            return true;
        }
        return false;
    }

    /**
     * Returns the action object of the currently selected element.
     *
     * @return If a single action is selected, returns the action object of the selected object; otherwise, returns
     * <code>null</code>.
     */
    public Action GetSelectedAction() {
        // Gives an action only when exactly one step is selected and that step is an action; no
        // selection, several steps or a selected sequence all give null.
        // DoesSelectedActionHaveBreakpoint relies on this.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (TransactionUtilities.IsAction(elem)) {
                return (Action) elem;
            }
        }
        return null;
    }

    /**
     * Prompts the user to modify the currently selected element.  If one sequence is selected, the user is prompted
     * to edit the sequence; if one action is selected, the user is prompted to update the action properties.
     *
     * @return True if the object was modified, false otherwise (ambiguous or invalid selection, or cancel).
     */
    public boolean EditSelectedObject() {
        // Dispatches on the type of the single selected step; the called methods repeat the size
        // check and read the same step. A single step that is neither an action nor a sequence
        // falls through to false without any message.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);

            if (TransactionUtilities.IsAction(elem)) {
                return EditSelectedAction();
            } else if (TransactionUtilities.IsSequence(elem)) {
                return EditSelectedSequence();
            }
        } else if (getSelectedObjects().size() == 0) {
            // The two warnings separate an empty selection from a selection of several steps; both
            // end in false.
            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer().getMessage("NO_OBJECT_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_OBJECT"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame, Workbench.getLocalizer()
                .getMessage("PLEASE_SELECT_ONLY_ONE_OBJECT"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_OBJECT"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * For an action, the executable target is looked up in the transaction by the step's name and
     * asked whether it is configurable; a non-action step is never configurable. The target is
     * cast to IConfigurable, so a target of another type raises ClassCastException.
     */
    public boolean IsObjectConfigurable(com.sap.xmii.xacute.core.Step step) {
        if (TransactionUtilities.IsAction(step)) {
            IConfigurable action = (IConfigurable) TransactionUtilities.GetActionTarget(m_transaction, step.getName());
            // A name with no target shows a warning and counts as not configurable.
            if (action == null) {
                WorkbenchOptionPane.showWarningDialog(parentFrame, Workbench.getLocalizer().getError("INVALID_ACTION"));
                return false;
            }
            return action.isConfigurable();
        }
        return false;
    }


    /**
     * Returns whether the currently selected object is configurable (calls the isConfigurable() method on the target)
     *
     * @return True if unclear or the selected object is configurable.
     */
    public boolean IsSelectedObjectConfigurable() {
        // Only a single selected step is actually checked; with zero or several selected steps the
        // answer is true, matching the documented "unclear" case.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            return IsObjectConfigurable(elem);
        }
        return true;
    }

    /**
     * Same target lookup as IsObjectConfigurable, but without a cast: only a target that
     * implements IGenerateSample and reports supportsDocumentGeneration yields true; any other
     * target quietly gives false.
     */
    public boolean CanObjectGenerateSample(com.sap.xmii.xacute.core.Step step) {
        if (TransactionUtilities.IsAction(step)) {
            Object action = TransactionUtilities.GetActionTarget(m_transaction, step.getName());
            if (action == null) {
                WorkbenchOptionPane.showWarningDialog(parentFrame, Workbench.getLocalizer().getError("INVALID_ACTION"));
                return false;
            }
            boolean value = false;
            if (action instanceof IGenerateSample) {
                IGenerateSample generater = (IGenerateSample) action;
                value = generater.supportsDocumentGeneration();
            }
            return value;
        }
        return false;
    }

    /**
     * Returns whether the currently selected object supports IGenerateSample (calls the supportsDocumentGeneration() method on the target)
     *
     * @return True if unclear or the selected object supports sampling.
     */
    public boolean CanSelectedObjectGenerateSample() {
        // As in IsSelectedObjectConfigurable, anything but exactly one selected step answers true.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            return CanObjectGenerateSample(elem);
        }
        return true;
    }


    /**
     * Prompts the user to modify the links of the currently selected action.
     *
     * @return True if the object was modified, false otherwise (link configuration not applicable or cancel).
     */
    public boolean EditSelectedActionLinks(Globals globals) {
        // Flow for one selected action: a NewActionWrapper target whose legacy name is
        // TransactionCall or DynamicTransactionCall may first reload changes on request; then the
        // link editor opens for the step. The result is true only if the editor reports changes.
        // The globals argument is not read here.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsAction(elem)) {
                    if (isHasSelections()) {
                        Object obj = TransactionUtilities.GetActionTarget(m_transaction, elem.getName());
                        if (obj instanceof NewActionWrapper) {
                            NewActionWrapper target = (NewActionWrapper) obj;
                            String type = target.getLegacyActionName();

                            // compareToIgnoreCase returning 0 means equality ignoring case, so
                            // "transactioncall" matches as well.
                            if (type.compareToIgnoreCase("TransactionCall") == 0
                                || type.compareToIgnoreCase("DynamicTransactionCall") == 0) {
                                // The default button is NO, so only an explicit YES reloads the
                                // target; this box is owned by the workbench frame instance rather
                                // than by parentFrame.
                                int confirm = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(),
                                    Workbench.getLocalizer().getMessage("DO_YOU_WISH_TO_LOAD_CHANGES"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.NO_OPTION);

                                if (confirm == JOptionPane.YES_OPTION) {
                                    // The target refreshes itself with parentFrame as owner for
                                    // any dialog it needs, before the link editor reads its state.
                                    target.refreshChanges(parentFrame);
                                }
                            }
                        }

                        // The editor works on the current transaction and the selected step; its
                        // change state is read only after show returns.
                        LinkEditorDialog linkEditor = new LinkEditorDialog(parentFrame, getTransaction(),
                            elem);
                        // The centering point is computed from the dialog's current size, and
                        // validate lays the dialog out before it is shown.
                        linkEditor.setLocation(ActionUtilities.getCenteringPoint(linkEditor.getSize()));
                        linkEditor.validate();
                        linkEditor.show();
                        // Closing the editor without changes returns false and fires no event;
                        // with changes, listeners are notified and the frame repainted.
                        if (linkEditor.getLinkEditor().hasChanges()) {
                            fireChangeEvent();
                            refreshFrame();
                            return true;
                        }
                        return false;
                    } else {
                        WorkbenchOptionPane.showMessageDialog(parentFrame,
                            Workbench.getLocalizer().getMessage("ACTION_MUST_BE_SELECTED_FOR_LINK"),
                            Workbench.getLocalizer().getLabel("XTIT_LINK_EDITOR"), JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    // Reached when the single selected step is a sequence or another non-action
                    // step.
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_ACTION"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Prompts the user to modify the specified action, assuming it accepts configuration.
     */
    public boolean ConfigureAction(Action action) {
        // The configuration dialog counts as a modification only when it returns 0; any other
        // value gives false. No change event is fired here either way, so callers must notify
        // listeners themselves if needed.
        Object obj = TransactionUtilities.GetActionTarget(m_transaction, action.getName());
        // Casting a null reference succeeds, so a missing target returns false silently, unlike
        // IsObjectConfigurable which warns.
        IConfigurable target = (IConfigurable) obj;
        if (target != null) {
            return (target.ShowConfigurationDialog(parentFrame, m_transaction, action) == 0);
        }
        return false;
    }

    /**
     * Prompts the user to modify the currently selected action, assuming the selected object is an action.
     *
     * @return True if the object was modified, false otherwise (ambiguous or invalid selection, or cancel).
     */
    public boolean ConfigureSelectedAction() {
        // Same selection rules and warnings as EditSelectedAction, but routes the single selected
        // action to ConfigureAction.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsAction(elem)) {

                    return ConfigureAction((Action) elem);
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_ACTION"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Generates a sample for the selected Action within the Transaction
     *
     * @return True if the action supports sample generation, false otherwise (ambiguous or invalid selection).
     */
    public boolean GenerateSampleForAction() {
        // For one selected action, the sample dialog opens only when the target implements
        // IGenerateSample and reports support for document generation. The return value reports
        // that support, not whether the user completed the dialog; a missing or unsupported target
        // gives false without a message.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsAction(elem)) {
                    Action action = (Action) elem;
                    Object target = TransactionUtilities.GetActionTarget(m_transaction, action.getName());
                    if (target == null || !(target instanceof IGenerateSample)) {
                        return false;
                    }

                    boolean value = false;
                    if (target instanceof IGenerateSample) {
                        IGenerateSample generater = (IGenerateSample) target;
                        value = generater.supportsDocumentGeneration();
                    }

                    // The sample dialog gets the parent frame and the transaction so it can work
                    // on the target's sample document.
                    if (value) {
                        ((IGenerateSample) target).ShowGenerateSampleDocument(parentFrame, m_transaction);
                    }

                    return value;
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_ACTION"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Clears the sample for the selected Action within the Transaction
     *
     * @return True if the action supports sample generation, false otherwise (ambiguous or invalid selection).
     */
    public boolean ClearSampleForAction() {
        // Same gate as GenerateSampleForAction, but the target's stored sample is cleared instead
        // of shown; no change event or repaint follows.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsAction(elem)) {
                    Action action = (Action) elem;
                    Object target = TransactionUtilities.GetActionTarget(m_transaction, action.getName());
                    if (target == null || !(target instanceof IGenerateSample)) {
                        return false;
                    }

                    boolean value = false;
                    if (target instanceof IGenerateSample) {
                        IGenerateSample generater = (IGenerateSample) target;
                        value = generater.supportsDocumentGeneration();
                    }

                    // Clearing happens only when the target supports document generation;
                    // otherwise nothing is touched and false is returned.
                    if (value) {
                        ((IGenerateSample) target).ClearSampleDocument();
                    }

                    return value;
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_ACTION"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    /**
     * Prompts the user to modify the currently selected action.
     *
     * @return True if the object was modified, false otherwise (ambiguous or invalid selection, or cancel).
     */
    public boolean EditSelectedAction() {
        // Checks the selection and hands a single selected action to EditAction; every other case
        // warns and returns false.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsAction(elem)) {
                    return EditAction((Action) elem);
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_ACTION_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_ACTION"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }


    /**
     * Prompts the user to modify the currently selected sequence.
     *
     * @return True if the object was modified, false otherwise (ambiguous or invalid selection, or cancel).
     */
    public boolean EditSelectedSequence() {
        // Counterpart of EditSelectedAction for sequences: a single selected sequence goes to
        // EditSequence, anything else warns.
        if (getSelectedObjects().size() == 1) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (elem != null) {
                if (TransactionUtilities.IsSequence(elem)) {

                    return EditSequence((Sequence) elem);
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                        Workbench.getLocalizer().getLabel("XTIT_EDIT_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                }
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_SEQUENCE"),
                Workbench.getLocalizer().getLabel("XTIT_EDIT_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }


    /**
     * Deselects a specified object in the transaction.
     *
     * @param elem Object to deselect.
     */
    public void DeselectObject(Step elem) {
        // The step must have a layout item: unlike SelectObject there is no null check on the
        // lookup. No selection listener is told and no repaint happens here.
        getSelectedObjects().remove(elem);
        GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(elem.getName());
        layoutItem.setSelected(false);
    }

    /**
     * Clears all objects currently selected; i.e. resets the selection to an empty state.
     */
    public void DeselectAllObjects() {
        // Clears the model selection, then the selected flag of every layout item, not only the
        // ones that were selected. No listener or repaint follows; callers do that themselves,
        // usually by selecting something new.
        getSelectedObjects().clear();
        int nItems = m_transaction.getLayout().size();
        for (int i = 0; i < nItems; i++) {
            GUILayoutItem elem = m_transaction.getLayout().getGUILayoutItem(i);
            elem.setSelected(false);
        }
    }


    /**
     * Marks the currently selected subsequence if there is one (prompts the user if any other cases), or deselects the
     * mark if there is already one sequence that is currently marked.
     */
    public void MarkSequence() {
        // Toggles the mark: marking the already marked sequence unmarks it, marking a different
        // one replaces the mark. The root sequence (no parent) cannot be marked. Only a repaint
        // follows, since the tree itself is unchanged.
        if (isHasSelections()) {
            if (getSelectedObjects().size() == 1 && TransactionUtilities.IsSequence(getSelectedObjects().getStep(0))) {
                Sequence seq = (Sequence) getSelectedObjects().getStep(0);
                Sequence parent = (Sequence) seq.getParent();
                if (parent != null) {
                    // Compared with equals, so a sequence equal to the marked one also counts as
                    // already marked.
                    if (seqMarked != null && seqMarked.equals(seq)) {
                        seqMarked = null;
                    } else {
                        seqMarked = seq;
                    }
                    refreshFrame();
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("CANNOT_MARK_ROOT_SEQUENCE"),
                        Workbench.getLocalizer().getLabel("XTIT_MARK_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                }
            } else {
                WorkbenchOptionPane.showMessageDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                    Workbench.getLocalizer().getLabel("XTIT_MARK_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_MARK_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Returns the sequence that is currently marked.
     *
     * @return The marked sequence.
     */
    public Sequence getMarkedSequence() {
        return seqMarked;
    }

    /**
     * Returns true if the parent sequence is an ancestor of the child sequence.
     *
     * @param seqChild  The child sequence.
     * @param seqParent The possible ancestor sequence.
     * @return True if seqParent is an ancestor of seqChild, false otherwise.
     */
    public boolean IsAncestorOf(Sequence seqChild, Sequence seqParent) {
        // Walks up the parent chain from seqChild's parent until it meets seqParent (by identity)
        // or runs out. Example with root R holding A holding B: IsAncestorOf(B, R) visits A, then
        // R and returns true; IsAncestorOf(A, B) visits R, then null and returns false. A sequence
        // is never its own ancestor here.
        Sequence parent = (Sequence) seqChild.getParent();
        while (parent != null && parent != seqParent)
            parent = (Sequence) parent.getParent();

        if (parent != null) return true;
        return false;
    }

    /**
     * Moves the currently marked sequence to be a child of the specified (currently selected) sequence, assuming the
     * move operation is valid.
     */
    public void MoveSequence() {
        // The single selected sequence is the destination, and the marked sequence is moved under
        // it. The checks, in order, are: a mark exists, it is not the destination, it is not the
        // root, and the destination is not inside the marked subtree, since moving it there would
        // make the tree contain itself.
        if (isHasSelections()) {
            if (getSelectedObjects().size() == 1 && TransactionUtilities.IsSequence(getSelectedObjects().getStep(0))) {
                Sequence seq = (Sequence) getSelectedObjects().getStep(0);
                if (seqMarked != null) {
                    if (!seqMarked.equals(seq)) {
                        Sequence parent = (Sequence) seqMarked.getParent();
                        if (parent != null) {

                            if (!IsAncestorOf(seq, seqMarked)) {
                                // Detach from the old parent, append at the end of the
                                // destination's steps, point the parent reference at the
                                // destination, then clear the mark. Only a repaint follows; no
                                // change event is fired.
                                parent.getSteps().remove(seqMarked);
                                seq.getSteps().add(seqMarked);
                                seqMarked.setParent(seq);
                                seqMarked = null;
                                refreshFrame();
                            } else {
                                WorkbenchOptionPane.showMessageDialog(parentFrame,
                                    Workbench.getLocalizer().getMessage("CANNOT_MOVE_TO_CHILD_MARKED_SEQ"),
                                    Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame,
                                Workbench.getLocalizer().getMessage("CANNOT_MOVE_ROOT_SEQUENCE"),
                                Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                        }
                    } else {
                        WorkbenchOptionPane.showMessageDialog(parentFrame,
                            Workbench.getLocalizer().getMessage("CANNOT_MOVE_SEQ_TO_ITSELF"),
                            Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("NO_SEQUENCE_MARKED"),
                        Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
                }
            } else {
                WorkbenchOptionPane.showMessageDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                    Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Swaps the currently selected sequence with its left sibling.  If the sequence is the root sequence or already
     * the first child, nothing is moved.
     */
    public void MoveSequenceLeft() {
        // Swaps the selected sequence with the step before it in its parent's list. Its index is
        // found by identity. Example: parent steps [S0, S1, S2] with S2 selected gives myStep 2
        // and then [S0, S2, S1].
        if (isHasSelections()) {
            if (getSelectedObjects().size() == 1 && TransactionUtilities.IsSequence(getSelectedObjects().getStep(0))) {
                Sequence seq = (Sequence) getSelectedObjects().getStep(0);
                Sequence parent = (Sequence) seq.getParent();
                // A selected root sequence has no parent, so nothing moves and the method ends
                // without a message or repaint.
                if (parent != null) {

                    int nSteps = parent.getSteps().size();
                    int myStep = -1;
                    for (int i = 0; i < nSteps; i++) {
                        if (parent.getSteps().getStep(i) == seq) {
                            myStep = i;
                            break;
                        }
                    }
                    // Index 0 (already first) or -1 (not found) leaves the list unchanged, but the
                    // frame is still repainted. No change event is fired for a swap.
                    if (myStep > 0) {
                        Step temp = parent.getSteps().getStep(myStep - 1);
                        parent.getSteps().set(myStep - 1, seq);
                        parent.getSteps().set(myStep, temp);
                    }

                    refreshFrame();
                    return;
                }
            } else {
                WorkbenchOptionPane.showMessageDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                    Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Swaps the currently selected sequence with its right sibling.  If the sequence is the root sequence or already
     * the last child, nothing is moved.
     */
    public void MoveSequenceRight() {
        // Mirror of MoveSequenceLeft: the selected sequence trades places with the step after it
        // in its parent's list.
        if (isHasSelections()) {
            if (getSelectedObjects().size() == 1 && TransactionUtilities.IsSequence(getSelectedObjects().getStep(0))) {
                Sequence seq = (Sequence) getSelectedObjects().getStep(0);
                Sequence parent = (Sequence) seq.getParent();
                if (parent != null) {

                    int nSteps = parent.getSteps().size();
                    int myStep = -1;
                    for (int i = 0; i < nSteps; i++) {
                        if (parent.getSteps().getStep(i) == seq) {
                            myStep = i;
                            break;
                        }
                    }
                    // The last index is nSteps - 1. Example: [S0, S1, S2] with S0 selected gives
                    // myStep 0, then [S1, S0, S2]; with S2 selected, 2 is not below 2, so nothing
                    // moves.
                    if (myStep < nSteps - 1) {
                        Step temp = parent.getSteps().getStep(myStep + 1);
                        parent.getSteps().set(myStep + 1, seq);
                        parent.getSteps().set(myStep, temp);
                    }

                    refreshFrame();
                    return;
                }
            } else {
                WorkbenchOptionPane.showMessageDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                    Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_SEQUENCE_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_MOVE_SEQUENCE"), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Adds a new, uniquely named sequence under the currently selected sequence (or under the parent sequence of the
     * selected action).
     */
    public void AddSequence() {
        // Passing null makes the overload generate a new ActionSequence with the first free
        // default name.
        AddSequence(null);
    }

    /**
     * Adds a specified sequence under the currently selected sequence (or under the parent sequence of the selected
     * action).  Nothing is added unless exactly one object is selected.
     *
     * @param newSequence The sequence to add; if null, a new sequence with a unique name is created.
     */
    public void AddSequence(Sequence newSequence) {
        // A generated name is the localized label plus "_" and the first index from 0 to 255 with
        // no layout item of that name. Example: if label_0 and label_1 exist, label_2 is used. If
        // all 256 are taken the loop ends on label_255, which is used anyway.
        if (newSequence == null) {
            newSequence = new ActionSequence();
            String sTempName = SEQUENCE_ELEMENT;
            for (int i = 0; i < 256; i++) {
                sTempName = SEQUENCE_ELEMENT + "_" + Integer.toString(i);
                GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(sTempName);
                if (layoutItem == null) break;
            }
            newSequence.setName(sTempName);
            newSequence.setDescription("");
        }

        // The sequence is attached only with exactly one selected step; a selected action
        // contributes its parent sequence. Otherwise nothing is added, but the change event and
        // repaint below still fire.
        if (isHasSingleSelection()) {
            com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
            if (TransactionUtilities.IsAction(elem)) elem = elem.getParent();
            Sequence parent = (Sequence) elem;
            AppendSequence(parent, newSequence);
            // The new sequence becomes the only selection.
            DeselectAllObjects();
            SelectObject(newSequence);
        }
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Wraps the currently selected sequence (or the parent sequence of the selected action) in a new sequence placed
     * at its position.
     */
    public void InsertSequence() {
        // Wraps the selected sequence, or the parent of a selected action, in a new
        // ActionSequence. The new sequence takes its place in the parent's list, or in the
        // transaction's top-level steps for the root, and the old sequence becomes its single
        // child.
        if (isHasSingleSelection()) {
            Step elem = getSelectedObjects().getStep(0);
            if (TransactionUtilities.IsAction(elem)) elem = elem.getParent();

            ActionSequence elemNew = new ActionSequence();
            Sequence parent = (Sequence) elem.getParent();
            String sTempName = SEQUENCE_ELEMENT;
            for (int i = 0; i < 256; i++) {
                // Unlike AddSequence, candidates join the label and index with a space and pass
                // through xmlEncodeName; the same limit of 256 tries applies, with the last
                // candidate kept if all are taken.
                sTempName = LHUtilFunctions.xmlEncodeName(SEQUENCE_ELEMENT + " " + Integer.toString(i));
                GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(sTempName);
                if (layoutItem == null)
                    break;
            }
            elemNew.setName(sTempName);
            elemNew.setDescription("");
            if (parent != null) {
                // The slot is located by the wrapped sequence's name and overwritten, so the
                // wrapper keeps its position among its siblings.
                parent.getSteps().set(parent.getSteps().indexOf(elem.getName()), elemNew);
                elemNew.setParent(parent);
            } else {
                // For the root, the wrapper replaces it among the top-level steps and keeps no
                // parent, so it becomes the new root.
                m_transaction.getSteps().set(m_transaction.getSteps().indexOf(elem.getName()), elemNew);
            }

            // Only the wrapper needs a new layout item; the wrapped sequence keeps its own.
            m_transaction.getLayout().add(new GUILayoutItem(elemNew));
            // The old sequence is re-parented only after its slot was replaced, so it is never
            // listed in two places at once.
            elem.setParent(elemNew);
            elemNew.getSteps().add(elem);
            DeselectAllObjects();
            SelectObject(elemNew);
            fireChangeEvent();
        }
        // The frame is repainted even when the selection was not a single step and nothing
        // changed.
        refreshFrame();
    }

    /**
     * The sequence is added to the parent's steps unless a step with the same name is already
     * there. With a null parent nothing is added, yet the parent reference and layout item are
     * still set.
     */
    public void AppendSequence(Sequence parent, Sequence sequence) {
        if (parent != null && !parent.getSteps().contains(sequence.getName())) {
            parent.getSteps().add(sequence);
        }
        Step targetParent = parent;
        // When the parent is an ActionSequence that already holds actions, the parent reference is
        // taken from its first action rather than from the parent argument.
        if (parent instanceof ActionSequence) {
            ActionList list = ((ActionSequence) parent).getActions();
            if (list != null && list.size() > 0) {
                Action action = list.get(0);
                targetParent = action.getParent();
            }
        }
        sequence.setParent(targetParent);
        // A layout item is added on every call, without the name check AppendAction uses.
        m_transaction.getLayout().add(new GUILayoutItem(sequence));
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Adds a new action under the currently selected sequence (or under the parent sequence of the selected action).
     *
     * @param Description The description to assign to the action.
     * @param comp        A reference to the action component that should be instantiated by default.
     * @return The action that was created, or null if the component could not be instantiated.
     */
    public Action AddAction(String Description, ActionComponent comp) {
        // Delegates with no suggested name, leaving naming to the Action constructor.
        return AddAction(null, Description, comp);
    }

    /**
     * The Action object is created before any checks. With one selected step, the component is
     * instantiated and attached to that sequence, or to the parent of a selected action; a failed
     * instantiation returns null. With no or several selected steps a warning is shown and the
     * unattached action is returned, not null.
     */
    public Action AddAction(String suggestedName, String Description, ActionComponent comp) {
        Action action = new Action(m_transaction, comp, suggestedName, Description);
        if (isHasSingleSelection()) {
            Object oTarget = comp.createInstance();
            if (oTarget != null) {
                com.sap.xmii.xacute.core.Step elem = getSelectedObjects().getStep(0);
                if (TransactionUtilities.IsAction(elem))
                    elem = elem.getParent();
                // The selected step, or the parent of a selected action, is cast to
                // ActionSequence, so it must be one.
                ActionSequence parent = (ActionSequence) elem;

                return AddAction(parent, action, oTarget);
            } else {
                return null;
            }
        } else if (getSelectedObjects().size() == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("NO_OBJECT_SELECTED"),
                Workbench.getLocalizer().getLabel("XTIT_ADD_ACTION"), JOptionPane.WARNING_MESSAGE);
        } else {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("PLEASE_SELECT_ONLY_ONE_OBJECT"),
                Workbench.getLocalizer().getLabel("XTIT_ADD_ACTION"), JOptionPane.WARNING_MESSAGE);
        }
        return action;
    }

    /**
     * Adds an existing action to a specified sequence.
     *
     * @param parentSequence The parent sequence of the sequence to add.
     * @param action         The action object to add.
     * @param oTarget        The executable object to associate with the action object.
     * @return The action object that was added (for chaining purposes).
     */
    public Action AddAction(ActionSequence parentSequence, Action action, Object oTarget) {
        // Regular adds pass false for paste, which keeps the empty-sequence rule for logic actions
        // in force.
        return AddAction(parentSequence, action, oTarget, false);
    }

    /**
     * A logic action turns its sequence into a control: the parent is replaced by a
     * NewControlWrapper chosen by legacy name. A special sequence that is still empty becomes a
     * plain ActionSequence before use. Runtime errors are logged, the frame repaints in every
     * case, and the action is always returned.
     */
    public Action AddAction(ActionSequence parentSequence, Action action, Object oTarget, boolean paste) {
        try {
            if (TransactionUtilities.IsLogicAction(oTarget)) {
                // Outside of pasting, a logic action may only go into a sequence without actions;
                // otherwise it is refused and returned unattached.
                if (!paste && parentSequence.getActions().size() > 0) {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("ACTION_CAN_ONLY_BE_ADD_EMPTY_SEQ"),
                        Workbench.getLocalizer().getLabel("XTIT_ADD_ACTION"), JOptionPane.WARNING_MESSAGE);
                    return action;
                }
                NewActionWrapper naWrapper = (NewActionWrapper) oTarget;
                String legacyActionName = naWrapper.getLegacyActionName();
                ActionSequence elemNew = null;

                // Each legacy logic action name maps to one control type: repeater, for-next
                // repeater, while loop, conditional, switch, catch or iterator.
                if ("RepeaterAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new Repeater());
                } else if ("ForNextRepeaterAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new ForNextRepeater());
                } else if ("WhileRepeaterAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new WhileLoop());
                } else if ("ConditionalAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new Conditional());
                } else if ("SwitcherAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new Switch());
                } else if ("CatchAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new Catch());
                } else if ("IteratorAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new com.sap.xmii.bls.executables.controls.Iterator());
                } else if ("IteratorAction".equals(legacyActionName)) {
                    elemNew = new NewControlWrapper(new com.sap.xmii.bls.executables.controls.Iterator());
                }
                // ReplaceSequence moves name, description, position and child sequences over to
                // the control sequence, which then receives the action.
                ReplaceSequence(parentSequence, elemNew);
                parentSequence = elemNew;
            } else if (TransactionUtilities.IsSpecialSequence(parentSequence)) {
                // A special sequence only takes an action while it has none; otherwise a warning
                // is shown and the action is returned unattached.
                if (parentSequence.getActions().size() != 0) {
                    WorkbenchOptionPane.showMessageDialog(parentFrame,
                        Workbench.getLocalizer().getMessage("CANNOT_ADD_ACTIONS_HERE"),
                        Workbench.getLocalizer().getLabel("XTIT_ADD_ACTION"), JOptionPane.WARNING_MESSAGE);
                    return action;
                }

                ActionSequence elemNew = new ActionSequence();
                ReplaceSequence(parentSequence, elemNew);
                parentSequence = elemNew;
            }

            // AppendAction sets the parent again; the action ends up as the only selection and
            // listeners are notified.
            action.setParent(parentSequence);
            AppendAction(parentSequence, action, oTarget);
            DeselectAllObjects();
            SelectObject(action);
            fireChangeEvent();
        } catch (RuntimeException e) {
            ConsoleLogger.error(e);
        } finally {
            refreshFrame();
        }
        return action;
    }

    /**
     * Registers an action in three stores, each guarded by its name: the parent's action list, the
     * layout list and the transaction's action context items. An action already known under that
     * name in one store is not added there again.
     */
    public void AppendAction(ActionSequence parent, Action action, Object target) {
        if (!parent.getActions().contains(action.getName())) {
            parent.getActions().add(action);
        }
        action.setParent(parent);
        if (!m_transaction.getLayout().contains(action.getName())) {
            GUILayoutItem layout = new GUILayoutItem(action);
            // The layout item copies the wrapper's deprecated flag so the view can mark deprecated
            // actions.
            if (target instanceof NewActionWrapper) {
                NewActionWrapper wrapper = (NewActionWrapper) target;
                layout.setDeprecated(wrapper.isDeprecated());
            }
            m_transaction.getLayout().add(layout);
        }

        // The context item ties the action's name to its executable target; if the name is already
        // registered, the existing item and its target stay in place and this one is dropped.
        ContextItem ctxitem = new ContextItem(action.getName(), target);
        if (!m_transaction.getActions().contains(action.getName())) {
            m_transaction.getActions().add(ctxitem);
        }
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Removes a specified action from the transaction objects and from its parent sequence.
     *
     * @param action The action to remove.
     */
    public void RemoveAction(Action action) {
        // Reverses AppendAction: the layout item and context item are found by name and removed,
        // then the action leaves its parent's list. The parent must be an ActionSequence. The
        // action's own parent reference is left as it was, which DeleteSelectedObjects reads
        // afterwards.
        GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(action.getName());
        m_transaction.getLayout().remove(layoutItem);
        ContextItem ctxitem = m_transaction.getActions().getContextItem(action.getName());
        // The change event fires only when a context item was found; the repaint below happens
        // regardless.
        if (ctxitem != null) {
            m_transaction.getActions().remove(ctxitem);
            fireChangeEvent();
        }

        ((ActionSequence) action.getParent()).getActions().remove(action);
        refreshFrame();
    }


    /**
     * Removes all actions of a sequence and of its descendant sequences from the transaction.
     *
     * @param sequence The sequence to operate against.
     */
    private void RemoveAllChildObjects(Sequence sequence) {
        // Depth-first over the sequence tree. In each action or special sequence, every action's
        // layout and context items are removed and the action list is cleared. Only actions are
        // removed; the sequences themselves stay in the tree with their layout items.
        if (TransactionUtilities.IsActionSequence(sequence) || TransactionUtilities.IsSpecialSequence(sequence)) {
            ActionSequence seq = (ActionSequence) sequence;

            int nActions = seq.getActions().size();
            for (int i = 0; i < nActions; i++) {
                Action action = seq.getActions().getAction(i);
                GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(action.getName());
                m_transaction.getLayout().remove(layoutItem);
                ContextItem ctxitem = m_transaction.getActions().getContextItem(action.getName());
                if (ctxitem != null) m_transaction.getActions().remove(ctxitem);
            }
            // One change event per sequence that holds actions, fired before its list is cleared;
            // the frame repaints once per visited sequence.
            fireChangeEvent();
            seq.getActions().clear();
        }

        int nSteps = sequence.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            Step child = sequence.getSteps().getStep(i);
            if (TransactionUtilities.IsSequence(child)) {
                RemoveAllChildObjects((Sequence) child);
            }
        }
        refreshFrame();
    }

    /**
     * Removes the specified sequence from its parent, together with all of its child objects.
     *
     * @param sequence The sequence to remove.
     */
    public void RemoveSequence(Sequence sequence) {
        // Clears the whole subtree's actions first, then removes this sequence's layout item and
        // detaches it. The sequence must have a parent; DeleteSelectedObjects checks HasParent
        // before calling.
        RemoveAllChildObjects(sequence);
        GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(sequence.getName());
        m_transaction.getLayout().remove(layoutItem);
        ((Sequence) sequence.getParent()).getSteps().remove(sequence);
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Removes the specified sequence and its actions; its child sequences are moved up to its parent at the
     * position of the removed sequence.
     *
     * @param sequence The sequence to remove.
     */
    public void DeleteSequence(Sequence sequence) {
        // Deletes a sequence but keeps its child sequences: its own actions are removed, then each
        // child sequence is inserted at the deleted sequence's position, and finally the sequence
        // is detached. A root's children go into the transaction's top-level steps starting at
        // index 0.
        Sequence parent = (Sequence) sequence.getParent();
        int nSteps = sequence.getSteps().size();
        int nIndexOfSequence = 0;

        if (parent != null) {

            nIndexOfSequence = parent.getSteps().indexOf(sequence.getName());
        } else if (parent == null && nSteps == 0) {
            WorkbenchOptionPane.showMessageDialog(parentFrame,
                Workbench.getLocalizer().getMessage("CANNOT_DELETE_ROOT_SEQUENCE"),
                Workbench.getLocalizer().getLabel("XTIT_OBJECT_DELETE"), JOptionPane.WARNING_MESSAGE);
        }

        if (TransactionUtilities.IsActionSequence(sequence) || TransactionUtilities.IsSpecialSequence(sequence)) {
            ActionSequence seq = (ActionSequence) sequence;
            int nActions = seq.getActions().size();
            for (int i = 0; i < nActions; i++) {
                Action action = seq.getActions().getAction(i);

                GUILayoutItem layoutItem = m_transaction.getLayout().getGUILayoutItem(action.getName());
                m_transaction.getLayout().remove(layoutItem);

                ContextItem ctxitem = m_transaction.getActions().getContextItem(action.getName());
                if (ctxitem != null) m_transaction.getActions().remove(ctxitem);
            }

            seq.getActions().clear();
        }


        // Insertion keeps the children's order. Example: parent [A, S, B] with S holding [C, D]
        // starts at index 1; C goes to 1 giving [A, C, S, B], D goes to 2 giving [A, C, D, S, B],
        // and removing S leaves [A, C, D, B].
        for (int i = 0; i < nSteps; i++) {
            Step child = sequence.getSteps().getStep(i);
            if (TransactionUtilities.IsSequence(child)) {
                if (parent == null) {

                    child.setParent(null);
                    m_transaction.getSteps().add(nIndexOfSequence, child);
                } else {

                    child.setParent(parent);
                    parent.getSteps().add(nIndexOfSequence, child);
                }
            }
            // The index advances for every child, including steps that are not sequences and were
            // not moved.
            nIndexOfSequence++;
        }
        // The sequence's own layout item goes last, after its children have been rehomed, and it
        // is then removed from whichever list held it.
        GUILayoutItem seqLayoutItem = m_transaction.getLayout().getGUILayoutItem(sequence.getName());
        m_transaction.getLayout().remove(seqLayoutItem);

        if (parent == null) {
            m_transaction.getSteps().remove(sequence);
        } else {
            parent.getSteps().remove(sequence);
        }
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Replaces an existing sequence within a transaction with a new sequence.  The new sequence will inherit the name
     * and description of the old sequence, as well as all child sequences of the old sequence.  If the old sequence's
     * parent is <b>null</b>, it is assumed the parent is the base, and the new sequence will be placed as the base
     * instead.
     *
     * @param sequenceOld Existing sequence to replace
     * @param sequenceNew Sequence to add at the original position.
     */
    public void ReplaceSequence(Sequence sequenceOld, Sequence sequenceNew) {
        // The new sequence takes over name, description and parent, then the old one's slot. A
        // root replacement clears the top-level steps entirely and leaves only the new sequence.
        // Only child sequences are carried over, not actions.
        sequenceNew.setName(sequenceOld.getName());
        sequenceNew.setDescription(sequenceOld.getDescription());
        sequenceNew.setParent(sequenceOld.getParent());
        Sequence parent = (Sequence) sequenceNew.getParent();

        if (parent == null) {
            m_transaction.getSteps().clear();
            m_transaction.getSteps().add(sequenceNew);
        } else {
            // The slot is found by the old sequence's name in the parent's list and overwritten,
            // so the position is kept.
            parent.getSteps().set(parent.getSteps().indexOf(sequenceOld.getName()), sequenceNew);
        }


        int nSteps = sequenceOld.getSteps().size();
        for (int i = 0; i < nSteps; i++) {
            Step child = sequenceOld.getSteps().getStep(i);
            if (TransactionUtilities.IsSequence(child)) {

                child.setParent(sequenceNew);
                sequenceNew.getSteps().add(child);
            }
        }

        // The lookup must come before the new layout item is added: both sequences now share one
        // name, so the order decides which item is found and removed.
        GUILayoutItem seqLayoutItem = m_transaction.getLayout().getGUILayoutItem(sequenceOld.getName());
        m_transaction.getLayout().remove(seqLayoutItem);
        m_transaction.getLayout().add(new GUILayoutItem(sequenceNew));
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Creates a default action for a specified target and assigns that action to the specified parent sequence.  The
     * name of the action is determined based on the assigned target name, minus the file path.
     *
     * @param targetSequence An Sequence object representing the target sequence to add the action (or the source of
     *                       the drag transfer).
     * @param droppedObject  The object that was dropped on the sequence: a file, an action component or the name of
     *                       an action component.
     */
    public void DropActionComponent(Step targetSequence, Object droppedObject) {
        // Resolves an action component from the dropped object: a file supplies its component name
        // plus its path and file name, an ActionComponent is used as is, and a String is looked up
        // in the catalog. The action is then added to the drop target. For file drops the new
        // target is set up from the file path according to its legacy type.
        com.sap.lhcommon.logging.ConsoleLogger.debug("DropActionComponent");

        ComponentCatalogManager catalog = ComponentCatalogManager.getRemoteInstance();
        String droppedFileName = null;
        String droppedFullPath = null;
        ActionComponent comp = null;

        // A null drop is only logged; nothing is selected or added.
        if (droppedObject == null) {
            ConsoleLogger.error("Could Not Drop, Obj Was Null");
            return;
        }

        if (droppedObject instanceof IFileInfo) {
            IFileInfo file = (IFileInfo) droppedObject;
            droppedFullPath = file.getFullName();
            droppedFileName = file.getFileName();
            com.sap.lhcommon.logging.ConsoleLogger.debug("File Component Name: " + file.getActionComponentName());
            comp = catalog.getComponent(file.getActionComponentName());
        } else if (droppedObject instanceof ActionComponent) {
            comp = (ActionComponent) droppedObject;
        } else if (droppedObject instanceof String) {
            comp = catalog.getComponent((String) droppedObject);
        }

        // Any other dropped type, or a name unknown to the catalog, ends with a message and a log
        // entry.
        if (comp == null) {
            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
                Workbench.getLocalizer().getMessage("NO_DROP_COMPONENT"));
            com.sap.lhcommon.logging.ConsoleLogger.warn("No Drop Component for " + Utils.getFinalClassName(droppedObject));
            return;
        }

        // The drop target becomes the only selection, so AddAction attaches the new action there
        // and then selects the action instead.
        DeselectAllObjects();
        SelectObject(targetSequence);

        String sDescription = comp.getDescription();
        // The action is named after the dropped file when there is one; the component's
        // description becomes the action's description.
        Action action = AddAction(FileConstants.getFileName(droppedFileName), sDescription, comp);

        if (droppedFullPath != null) {
            Object target = null;
            // The target is found through the context item that AppendAction registered under the
            // action's name; if AddAction did not attach the action, no item exists and the setup
            // below is skipped.
            ContextItem ctxitem = getTransaction().getActions().getContextItem(action.getName());
            if (ctxitem != null) {
                target = ctxitem.getValue();
            }

            if (target != null) {
                if (target instanceof NewActionWrapper) {
                    final NewActionWrapper node = (NewActionWrapper) target;

                    String typeName = node.getLegacyActionName();
                    // Each of the query-object legacy types takes the dropped path as its
                    // QueryTemplate property.
                    if (typeName.equals("IlluminatorTagQueryObject")
                        || typeName.equals("IlluminatorSQLQueryObject")
                        || typeName.equals("IlluminatorXMLQueryObject")
                        || typeName.equals("IlluminatorAlarmQueryObject")
                        || typeName.equals("IlluminatorOLAPQueryObject")
                        || typeName.equals("IlluminatorAggregateQueryObject")
                        || typeName.equals("IlluminatorMDOQueryObject")
                        || typeName.equals("IlluminatorPCoQueryObject")
                        || typeName.equals("IlluminatorKPIQueryObject")
                        || typeName.equals("IlluminatorCatalogQueryObject")) {
                        node.Set(m_transaction, "QueryTemplate", droppedFullPath);
                    } else if (typeName.equals("IlluminatorChart") || typeName.equals("IlluminatorSPCChart")) {
                        // Chart types take the path as DisplayTemplate. For a dropped
                        // TemplateInfo, a ThreadCreator worker loads the template in construct,
                        // and finished reads the result through get() and copies its
                        // MappedQueryTemplate into QueryTemplate.
                        node.Set(m_transaction, "DisplayTemplate", droppedFullPath);
                        if (droppedObject instanceof TemplateInfo) {
                            final TemplateInfo file = (TemplateInfo) droppedObject;
                            ThreadCreator worker = new ThreadCreator() {

                                public Object construct() {

                                    try {
                                        file.load();

                                        return file.getValue("MappedQueryTemplate");
                                    } catch (Throwable e) {
                                        // A load failure is logged and null is returned, so
                                        // finished leaves QueryTemplate as it was.
                                        ConsoleLogger.error(e);
                                    }
                                    return null;
                                }

                                /**
                                 * Once the operation has been completed, this method is called to update the interface
                                 */
                                public void finished() {
                                    String queryTemplateName = (String) get();
                                    if (queryTemplateName != null) {
                                        node.Set(m_transaction, "QueryTemplate", queryTemplateName);
                                    }
                                }
                            };
                            worker.start();
                        }
                    } else if (typeName.equals("TransactionCall")) {
                        // A dropped transaction becomes the TransactionName. The worker then loads
                        // the called transaction's details over this transaction's service
                        // connection.
                        node.Set(m_transaction, "TransactionName", droppedFullPath);

                        ThreadCreator worker = new ThreadCreator() {

                            public Object construct() {
                                try {
                                    Object obj = node.getLegacyAction();
                                    if (obj instanceof TransactionCall) {
                                        ((TransactionCall) obj).LoadTransactionDetails(m_transaction.getServiceConnection());
                                    }
                                    return null;
                                } catch (Throwable t) {
                                    // Errors are returned instead of thrown so that finished can
                                    // show them in an error dialog; a null result means success.
                                    return t;
                                }
                            }

                            public void finished() {
                                Object obj = get();
                                if (obj != null && (obj instanceof Throwable)) {
                                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable) obj);
                                }
                            }
                        };
                        worker.start();

                    } else if (typeName.equals("AnimatedObjectRenderer")) {
                        // Same pattern for an animated object: the name is set, then the worker
                        // updates the renderer target over the service connection, and any
                        // Throwable is shown by finished.
                        node.Set(m_transaction, "AnimatedObjectName", droppedFullPath);

                        ThreadCreator worker = new ThreadCreator() {

                            public Object construct() {
                                try {
                                    Object obj = node.getLegacyAction();
                                    if (obj instanceof AnimatedObjectRenderer) {
                                        ((AnimatedObjectRenderer) obj).updateTarget(m_transaction.getServiceConnection());
                                    }
                                    return null;
                                } catch (Throwable t) {
                                    return t;
                                }
                            }

                            public void finished() {
                                Object obj = get();
                                if (obj != null && (obj instanceof Throwable)) {
                                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable) obj);
                                }
                            }
                        };
                        worker.start();

                    } else if (typeName.equals("RefDocLoader")) {
                        // Reference document and schema loaders take the dropped path as their
                        // document or schema name.
                        node.Set(m_transaction, "ReferenceDocumentName", droppedFullPath);
                    } else if (typeName.equals("RefSchemaLoader")) {
                        node.Set(m_transaction, "ReferenceSchemaName", droppedFullPath);
                    } else if (typeName.equals("HTMLLoader")
                        || typeName.equals("XmlLoader")
                        || typeName.equals("TextLoader")
                        || typeName.equals("ImageLoader")) {
                        node.Set(m_transaction, "SourceUrl", "db://" + droppedFullPath);
                    }
                }
                // Any target that supports document generation gets a sample document right away;
                // a failure is shown in an error dialog and does not undo the drop.
                if (target instanceof IGenerateSample) {
                    IGenerateSample sampleGen = (IGenerateSample) target;
                    if (sampleGen.supportsDocumentGeneration()) {
                        try {
                            sampleGen.GenerateSampleDocument(getTransaction(), ConsoleILog.getInstance(),
                                false);
                        } catch (Exception ex) {
                            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
                        }
                    }
                }
            }
        }


        // Listeners are notified and the frame repainted for every resolved drop, file-based or
        // not.
        fireChangeEvent();
        refreshFrame();
    }

    /**
     * Acts on the first selected step only. A sequence needs a confirmation; if it has child
     * steps, a second question decides between RemoveSequence (yes: the subtree's actions go too)
     * and DeleteSequence (no: child sequences move up). An action needs one confirmation.
     * Afterwards the parent is usually selected.
     */
    public void DeleteSelectedObjects() {
        if (isHasSelections()) {
            Step elem = getSelectedObjects().getStep(0);

            if (TransactionUtilities.IsSequence(elem)) {
                if (WorkbenchOptionPane.showConfirmDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("DELETE_THIS_SEQUENCE"),
                    Workbench.getLocalizer().getLabel("XTIT_SEQUENCE_DELETE"),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION) == JOptionPane.YES_OPTION) {
                    if (((Sequence) elem).getSteps().size() > 0) {
                        if (WorkbenchOptionPane.showConfirmDialog(parentFrame,
                            Workbench.getLocalizer().getMessage("DELETE_CHILD_STEPS"),
                            Workbench.getLocalizer().getLabel("XTIT_SEQUENCE_DELETE"),
                            JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION) == JOptionPane.YES_OPTION) {
                            // The root sequence cannot be removed with its children; it gets a
                            // warning instead.
                            if (elem.HasParent()) {
                                Sequence parent = (Sequence) elem.getParent();
                                RemoveSequence((Sequence) elem);
                                DeselectAllObjects();
                                SelectObject(parent);
                            } else {
                                WorkbenchOptionPane.showMessageDialog(parentFrame,
                                    Workbench.getLocalizer().getMessage("CANNOT_DELETE_ROOT_SEQUENCE"),
                                    Workbench.getLocalizer().getLabel("XTIT_OBJECT_DELETE"), JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            if (elem.HasParent()) {
                                Sequence parent = (Sequence) elem.getParent();
                                DeleteSequence((Sequence) elem);
                                DeselectAllObjects();
                                SelectObject(parent);
                            } else if (((Sequence) elem).getSteps().size() == 1) {
                                Sequence parent = (Sequence) elem.getParent();
                                DeleteSequence((Sequence) elem);
                                DeselectAllObjects();
                            } else {
                                WorkbenchOptionPane.showMessageDialog(parentFrame,
                                    Workbench.getLocalizer().getMessage("CANNOT_DELETE_ROOT_SEQUENCE"),
                                    Workbench.getLocalizer().getLabel("XTIT_OBJECT_DELETE"), JOptionPane.WARNING_MESSAGE);
                            }

                        }
                    } else {
                        // A sequence without child steps is deleted through DeleteSequence, which
                        // here only drops its actions and itself.
                        if (elem.HasParent()) {
                            Sequence parent = (Sequence) elem.getParent();
                            DeleteSequence((Sequence) elem);
                            DeselectAllObjects();
                            SelectObject(parent);
                        } else {
                            WorkbenchOptionPane.showMessageDialog(parentFrame,
                                Workbench.getLocalizer().getMessage("CANNOT_DELETE_ROOT_SEQUENCE"),
                                Workbench.getLocalizer().getLabel("XTIT_OBJECT_DELETE"), JOptionPane.WARNING_MESSAGE);
                        }
                    }

                }
            } else {
                if (WorkbenchOptionPane.showConfirmDialog(parentFrame,
                    Workbench.getLocalizer().getMessage("DELETE_THIS_ACTION"),
                    Workbench.getLocalizer().getLabel("XTIT_ACTION_DELETE"),
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION) == JOptionPane.YES_OPTION) {
                    // A selected step that is neither a sequence nor an action is confirmed but
                    // nothing is removed.
                    if (TransactionUtilities.IsAction(elem)) {
                        Sequence parent = (Sequence) elem.getParent();
                        RemoveAction((Action) elem);
                        Action action = (Action) elem;
                        DeselectAllObjects();
                        // RemoveAction leaves the action's parent reference set, so the old parent
                        // can still be read. A special sequence left behind is replaced by a plain
                        // ActionSequence, which is then selected; otherwise the parent is
                        // selected.
                        if (TransactionUtilities.IsSpecialSequence(action.getParent())) {
                            ActionSequence elemNew = new ActionSequence();
                            ReplaceSequence((ActionSequence) action.getParent(), elemNew);
                            SelectObject(elemNew);
                        } else {
                            SelectObject(parent);
                        }

                    }
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    public void refreshFrame() {
        // Revalidates the root pane's layout before repainting it; with no frame nothing happens.
        if (parentFrame != null) {
            parentFrame.getRootPane().revalidate();
            parentFrame.getRootPane().repaint();
        }
    }


    /**
     * Created lazily by addSelectionObjectListener; fireSelectedObjectChanged skips notification
     * while it is null.
     */
    private java.util.List<ISelectedObjectListener> selectionObjectListeners = null;

    public void addSelectionObjectListener(ISelectedObjectListener l) {
        // Duplicates, compared with equals, are stored once, so each listener gets one call per
        // selection.
        if (selectionObjectListeners == null) selectionObjectListeners = new ArrayList<ISelectedObjectListener>();
        if (!selectionObjectListeners.contains(l))
            selectionObjectListeners.add(l);
    }

    /**
     * Removing before any listener exists creates an empty list and returns, so a later add reuses
     * that list.
     */
    public void removeSelectionObjectListener(ISelectedObjectListener l) {
        if (selectionObjectListeners == null) {
            selectionObjectListeners = new ArrayList<ISelectedObjectListener>();
            return;
        }

        if (selectionObjectListeners.contains(l)) {
            selectionObjectListeners.remove(l);
        }
    }

    /**
     * Selects the root sequence if nothing is selected, the first action of a selected sequence, or the parent
     * sequence of a selected action.
     *
     * @return The newly selected step, or null if the selection was not changed.
     */
    public Step ToggleSequenceSelection() {
        // Only the first selected step is consulted. With nothing selected, the root is selected.
        // A sequence with actions gives way to its first action, as listed by GetActions, as the
        // only selection. An action gives way to its parent sequence. A sequence without actions
        // leaves the selection unchanged and returns null.
        if (getSelectedObjects().size() == 0) {
            Sequence rootSequence = getTransaction().getRoot();
            SelectObject(rootSequence);
            return rootSequence;
        } else {
            Step elem = getSelectedObjects().getStep(0);

            if (TransactionUtilities.IsSequence(elem)) {
                Sequence seq = (Sequence) elem;
                ArrayList actionList = TransactionUtilities.GetActions(seq);
                if (actionList != null && actionList.size() > 0) {
                    DeselectAllObjects();
                    Step selStep = (Step) actionList.get(0);
                    SelectObject(selStep);
                    return selStep;
                }
            } else if (TransactionUtilities.IsAction(elem)) {
                Action action = (Action) elem;
                Sequence parent = (Sequence) elem.getParent();
                DeselectAllObjects();
                SelectObject(parent);
                return parent;
            }
        }
        return null;
    }

    /**
     * Rewrites both ends of every incoming and outgoing link of the action, passing the To and
     * From expressions through stringReplace with the old and new names. Neither listeners nor the
     * frame are notified here.
     */
    public void updateActionLinks(Action action, String oldName, String newName) {
        Assign assign;
        int n = action.getIncomingLinks().size();
        for (int count = 0; count < n; count++) {
            assign = action.getIncomingLinks().getAssign(count);
            assign.setTo(LHUtilFunctions.stringReplace(assign.getTo(), oldName, newName));
            assign.setFrom(LHUtilFunctions.stringReplace(assign.getFrom(), oldName, newName));
        }
        int n1 = action.getOutgoingLinks().size();
        for (int count = 0; count < n1; count++) {
            assign = action.getOutgoingLinks().getAssign(count);
            assign.setTo(LHUtilFunctions.stringReplace(assign.getTo(), oldName, newName));
            assign.setFrom(LHUtilFunctions.stringReplace(assign.getFrom(), oldName, newName));
        }
    }


    /**
     * Returns the owning frame typed as Component; it may be null if the model was built without a
     * frame.
     */
    public Component getParentFrame() {
        return parentFrame;
    }

    /**
     * Cut, copy and paste are handled by the shared handler, which receives this model as its
     * context.
     */
    public void CutObject() {
        copyPasteHandler.CutObject(this);
    }

    public void CopyObject() {
        copyPasteHandler.CopyObject(this);
    }

    /**
     * The paste source arrives as an AWT Transferable and goes to the handler unchanged.
     */
    public void PasteObject(Transferable t) {
        copyPasteHandler.PasteObject(this,t);
    }
    
    
    /**
     * The debug flag is read from the transaction each time, not cached here.
     */
    public boolean isDebugMode() {
    	return m_transaction.isDebugMode();
    }
    
    
    /**
     * True only when exactly one action is selected and the transaction has a breakpoint
     * registered under its name.
     */
    public boolean DoesSelectedActionHaveBreakpoint() {
    	Action action = GetSelectedAction();
		if (action != null) {
			return m_transaction.getBreakpoint(action.getName()) != null;
		}
    	return false;
    }
    
}
